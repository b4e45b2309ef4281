/*
 * Builds the RCSC wizard dialog from the command-line arguments and the key "RCSC", then supplies
 * its two panels: the login step first and the configuration screen second.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class B1RCSC extends WizardDialog {
	private static final Logger LOGGER = Logger.getLogger("global");

	public B1RCSC(String[] args) {
		super(args, "RCSC");
	}

	/**
	 * Sets the <code>WizardPanels</code>
	 * @throws UnsupportedEncodingException 
	 */
	@Override
	protected void applyWizardPanels() throws UnsupportedEncodingException {
		// Keep this order, because LoginRCSC.doNext casts its next panel to ConfigurationScreen
		// and ConfigurationScreen.doCancel casts its previous panel to LoginRCSC.
		WizardPanel[] panels = { new LoginRCSC(), new ConfigurationScreen() };
		addPanels(panels);
	}

}
