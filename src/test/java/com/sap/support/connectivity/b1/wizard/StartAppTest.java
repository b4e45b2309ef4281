/*
 * Checks that an app started by its -app name, without a backend URL, opens the wizard on its own
 * first page.
 */
package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.rcso.LoginRCSO;

import org.junit.Test;

public class StartAppTest {

	@Test
	public void rcsoStartsOnItsLoginPage() throws Exception {
		// Apps.start returns the wizard dialog, whose content must hold the RCSO login panel.
		WizardDialog dialog = Apps.start("-app", "B1RCSO");
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertNotNull(Apps.find(dialog.getContentPane(), LoginRCSO.class));
	}

	@Test
	public void b1testStartsOnItsPage() throws Exception {
		Apps.start("-app", "B1TEST");
		Apps.page(com.sap.support.connectivity.b1.testing.PhoneCode.class);
	}
}
