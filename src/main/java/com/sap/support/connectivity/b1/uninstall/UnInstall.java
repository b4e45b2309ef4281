/*
 * Wizard dialog started in "UNINSTALL" mode that supplies its four pages in a fixed order.
 */
package com.sap.support.connectivity.b1.uninstall;

import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class UnInstall extends WizardDialog {

	private static final Logger LOGGER = Logger.getLogger("global");

	public UnInstall(String args[]) {
		super(args, "UNINSTALL");
	}

	/**
	 * @throws UnsupportedEncodingException
	 */
	@Override
	protected void applyWizardPanels() throws UnsupportedEncodingException {
		// Order matters here: UninstallMessage.doNext casts its next panel to UninstallScreen, so
		// UninstallScreen must directly follow it.
		WizardPanel wp[] = {
				new LoginUnInstall(), new UninstallMessage(), new UninstallScreen(), new MessagePanel()
		};
		this.addPanels(wp);
	}
}
