/*
 * Login page for the uninstall wizard that runs the inherited login step and restores the default
 * cursor only when that step succeeds.
 */
package com.sap.support.connectivity.b1.uninstall;

import com.sap.support.connectivity.b1.wizard.Login;

import java.io.UnsupportedEncodingException;

public class LoginUnInstall extends Login {

	/**
	 * @throws UnsupportedEncodingException
	 *
	 */
	public LoginUnInstall() throws UnsupportedEncodingException {
	}

	@Override
	protected final boolean doNext() {
		if (super.doNext()) {
			this.setCursorDefault();
			return true;
		}
		return false;
	}
}
