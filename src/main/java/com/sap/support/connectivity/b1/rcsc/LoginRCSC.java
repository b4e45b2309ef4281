/*
 * Extends the login step. Once the base login succeeds, it offers to start the router service if
 * that service is stopped, and syncs the tray label. It then makes sure the configuration screen
 * has its tabs, adding them only once, before the wizard may advance.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public class LoginRCSC extends Login {
	private static final Logger LOGGER = Logger.getLogger("global");

	public LoginRCSC() throws UnsupportedEncodingException {
		super();
	}

	@Override
	protected final boolean doNext() {
		// When the base login fails, nothing below runs and the wizard stays on this step.
		if (! super.doNext())
			return false;

		if ( (!SAPRouterCommands.isServiceRunning()) &&
		((B1OptionPane.showQuestionInformationDialog("LoginRCSC1")).equals("Yes"))) {
			SAPRouterCommands.startService();
			// the tray's start/stop label follows the service
			SAProuterTrayIcon.statusSync();
		}

		try {
			ConfigurationScreen config = ((ConfigurationScreen) getNextPanel());
			// When uninstall is not possible, the screen stays uninitialised and login does not
			// advance, so the check runs again on the next attempt.
			if (! config.isInitialized()) {
        if (!InstallAndUninstall.isUninstallPossible())
          return false;
				config.init();
			}
			config.setButtonInformation();
		} catch (IOException | InterruptedException | ODataException | ParseException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			B1OptionPane.showErrorDialog("Config2", ex.getMessage());
			return false;
		}
		setCursorDefault();
	    return true;
	}
}
