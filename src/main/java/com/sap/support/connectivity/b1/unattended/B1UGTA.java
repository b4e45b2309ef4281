package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.UnsupportedEncodingException;

/**
 * Unattended support on this PC: login and registration, then the status of
 * the customer server.
 */
public class B1UGTA extends WizardDialog {

	public B1UGTA(final String[] args) {
		super(args, "UGTA");
	}

	@Override
	protected void applyWizardPanels() throws UnsupportedEncodingException {
		WizardPanel[] wp = { new LoginUGTA(), new StatusPanel() };
		addPanels(wp);
	}
}
