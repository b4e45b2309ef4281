/*
 * Login page for the RCSO wizard. After the inherited login succeeds, partners go straight to
 * system selection. For everyone else, the EUDP restrictions, booked services, open connections
 * and SAProuter data are loaded through the OData service, and the next page is then rebuilt from
 * that data. Each failed load shows its own support dialog key and returns false, so the wizard
 * stays on this page.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public final class LoginRCSO extends Login {
		static final Logger LOGGER = Logger.getLogger("global");
		public LoginRCSO() throws UnsupportedEncodingException {
		}

		@Override
		protected final boolean doNext() {
			if (!super.doNext())
				return false;
			// Partners skip all the loads here; the else covers only the restrictions call.
			if (Context.isPartner()) {
				((B1SystemSelectionPanel) this.getNextPanel()).initDoNext();
				this.setCursorDefault();
				return true;
			} else
				try {
					B1OdataServices.getEUDPRestrictions();
				} catch (final IOException |ODataException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("LoginRCSO3");
					return false;
				}
		
			try {
				B1OdataServices.readBookingList();
				LOGGER.log(Level.INFO, "Read booked Service list");
			} catch (final IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("LoginRCSO1");
				return false;
			}
			// Mandatory to get open services
			try {
				// Has to come before addServices, which builds the services table from
				// Context.getOpenServices(). The later cast assumes that for non-partners the next
				// page is OpenConnections.
				B1OdataServices.readOpenConList();
				LOGGER.log(Level.INFO, "Read open services");
			} catch (final IOException | ODataException | ParseException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("LoginRCSO2");
				return false;
			}
			// Receive the SAP router PW from the odata service
			try {
				String[] routerData = B1OdataServices.getSAProuterData();
				// Only the first element of the returned data is used; it is stored in Context as
				// the router password.
				Context.setSapRouterPW(routerData[0].toCharArray());
			} catch (final IOException | ODataException e) {
				B1OptionPane.showErrorSupportDialog("LoginRCSO4");
				return false;
			}
			
			((OpenConnections) this.getNextPanel()).addServices();
			LOGGER.log(Level.INFO, "Opened services and secure area retrieved.");
			this.setCursorDefault();
			return true;
		}
	}
