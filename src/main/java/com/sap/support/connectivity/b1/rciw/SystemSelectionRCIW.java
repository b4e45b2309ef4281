/*
 * Runs the system-selection step of the wizard. An input validator stores the selected system
 * number in Context and reports when no system is chosen. Once the base step succeeds, doNext
 * loads the supported services, the system data and the booking list, applies command-line service
 * parameters, then has the next panel add its services. Each failure logs the error, restores the
 * default cursor, shows a dialog and returns false.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Wizard panel for selecting the system
 */
@SuppressWarnings({ "serial", "nls" })

public class SystemSelectionRCIW extends B1SystemSelectionPanel {
	/* logger */
	final static Logger LOGGER = Logger.getLogger("global");

	public SystemSelectionRCIW() {

		/*
		 * Initialize an inputValidator that checks for a not empty selection
		 */
		addInputValidator(new InputValidator() {
			@Override
			public String validate() {

				String fieldInformation = "";
				String sysNr = "";

				// The selection is written to Context even when it is empty, so Context always
				// holds the latest choice after validation.
				Context.setSystemNumber(sysNr = B1SystemSelectionPanel.getSystemTable().getSelectedSystem());
				fieldInformation = sysNr.isEmpty() ? "No system is selected!"
						: "";

				// A valid selection returns "1", while an error returns the message padded with
				// blank lines.
				if (fieldInformation.isEmpty())
					return "1";

				fieldInformation += "\n\n\n";
				return fieldInformation;
			}
		});

	}

	/**
	 * extend the default next function by reading the system information and
	 * the booked services
	 */
	@Override
	protected final boolean doNext() {

		if (!super.doNext()) {
			return false;
		}

		// The wait cursor stays up during the remote reads, and every failure below restores it
		// before returning.
		setCursorWait();

		{
			try {
				B1OdataServices.getSupportedServices();
				
			} catch (IOException | ODataException e1) {
				LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
				setCursorDefault();
				B1OptionPane.showWarningDialog("Login5");
				return false;
			}
		}
		
		try {
			
			B1OdataServices.readSystemData();
			LOGGER.log(Level.INFO, "Read System Data"); //$NON-NLS-1$
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			setCursorDefault();
			B1OptionPane.showErrorSupportDialog("LoginRCIW1");//$NON-NLS-1$
			return false;

		}

		try {
			
			B1OdataServices.readBookingList();

			LOGGER.log(Level.INFO, "Read booked services"); //$NON-NLS-1$
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			setCursorDefault();
			B1OptionPane.showErrorSupportDialog("LoginRCIW2");//$NON-NLS-1$
			return false;
		}
		
		/*
		 * apply the service parameters from the command line if they are given
		 */
		
		Context.applyCMDServiceParameters();

		try {
			// The next panel is cast to ServiceBooking. Its addServices works from the data just
			// loaded and the applied parameters, and a false result keeps the wizard on this step.
			if (!((ServiceBooking) getNextPanel()).addServices()) {
				setCursorDefault();
				return false;
			}
		} catch (ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showErrorSupportDialog("LoginRCIW3", e.getMessage());
			setCursorDefault();
			return false;
		}

		setCursorDefault();
		return true;

	}
}
