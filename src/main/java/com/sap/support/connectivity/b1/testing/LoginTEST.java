/*
 * Login page variant that builds its parent with the flag true and lets Next always pass after
 * resetting the cursor, with no checks.
 */
package com.sap.support.connectivity.b1.testing;

import com.sap.support.connectivity.b1.wizard.Login;

import java.io.UnsupportedEncodingException;

public class LoginTEST extends
		Login {
	

	public LoginTEST() throws UnsupportedEncodingException {
		// Forward up
		super(true);
	}

	// Wrappercall
	@Override
	protected final boolean doNext() {
		setCursorDefault();
		return true;
	}

	

}
