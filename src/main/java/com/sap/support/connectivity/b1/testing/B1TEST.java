/*
 * Test wizard dialog that shows a PhoneCode page followed by a plain MessagePanel, passing the
 * command-line arguments and the label "TEST" to WizardDialog.
 */
package com.sap.support.connectivity.b1.testing;

import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.UnsupportedEncodingException;

public class B1TEST extends WizardDialog {

	public B1TEST(String[] args) {
		// Call super
		super(args, "TEST");

	}

	@Override
	protected void applyWizardPanels() throws UnsupportedEncodingException {
		// SetWizard-Panels
		WizardPanel[] wp = { new PhoneCode() , new MessagePanel() };
		addPanels(wp);
	}


}
