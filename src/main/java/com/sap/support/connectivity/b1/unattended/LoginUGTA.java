package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPasswordField;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Login of the unattended support: besides the S-user it takes the Windows
 * domain user, password and computer name, registers this PC in the backend
 * and starts the customer server on the port of the booked B1GTAU service.
 */
public class LoginUGTA extends Login {

	static final Logger LOGGER = Logger.getLogger("global");

	public static String getComputerName() {
		return computerName.getText();
	}

	public static String getWindowsUser() {
		return WindowDomainUser.getText();
	}

	public static JPasswordField getWindowsPassword() {
		return WindowPassword;
	}

	public static void clearWindowPassword() {
		WindowPassword.setText(""); //$NON-NLS-1$
	}

	@Override
	protected final boolean doNext() {
		if (!super.doNext()) {
			return false;
		}
		StatusPanel status = (StatusPanel) getNextPanel();
		try {
			B1OdataServices.readBookingList();
			// also takes the booked port of the service as server port
			if (!Context.isServiceBooked("B1GTAU")) { //$NON-NLS-1$
				setCursorDefault();
				B1OptionPane.showWarningDialog("LoginUGTA1"); //$NON-NLS-1$
				return false;
			}
			B1OdataServices.writeGTAUSystemAndSecureData();
			status.addMessage("System " + Context.getSystemNumber() + " registered for unattended support"); //$NON-NLS-1$ //$NON-NLS-2$
			Context.setCustomerServer(new CustomerServer(status));
		} catch (IOException | ODataException | URISyntaxException | RuntimeException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			setCursorDefault();
			B1OptionPane.showErrorDialog("MessageIDString", e.getMessage()); //$NON-NLS-1$
			return false;
		}
		setCursorDefault();
		return true;
	}
}
