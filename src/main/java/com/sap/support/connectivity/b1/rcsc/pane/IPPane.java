/*
 * Shows the public IP address that the OData service returns for this SAProuter in an editable
 * panel, after padding it to fixed-width parts and storing it in Context. On apply, the edited
 * address is stored in Context and checked by the service. A warning dialog shows for any result
 * other than "X", and an error dialog shows on I/O or OData failure.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;

import org.apache.olingo.odata2.api.exception.ODataException;

public class IPPane extends ControlPane implements NavigatorTabAction {

	private static final Logger LOGGER = Logger.getLogger("global");
	private static IPAddressPanel ipPanel;

	public IPPane() throws NumberFormatException, ParseException, UnsupportedEncodingException, IOException, ODataException {
		// Element 1 of the router data holds the IP address; the padded form goes to Context
		// before the panel is built.
		String[] routerData = B1OdataServices.getSAProuterData();
		String ip = fillIP(routerData[1]);
		Context.setIPAddressSIW(ip);
		ipPanel = new IPAddressPanel(ip, Context.GUIi18n.getString("PublicIP"), null);
		ipPanel.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), ipPanel.getBorder()));
		add(ipPanel);
	}

	private final static String fillIP(String ip) throws NumberFormatException {

		if (ip.isEmpty()) {
			return "";
		}

		// IPv4 parts are padded to three decimal digits, IPv6 parts to four hex digits.
		String regex = ip.contains(":") ? ":" : ".";
		String ipfill = "";
		String[] iparray = ip.split(regex.equals(":") ? ":" : "\\.");
		for (int i = 0; i != iparray.length; i++) {
			// The IPv4 branch parses each part as an integer, so a non-numeric part throws
			// NumberFormatException to the caller.
			ipfill += regex.equals(":") ? String.format("%4s", iparray[i]).replace(' ', '0') : String.format("%03d", Integer.parseInt(iparray[i]));
			ipfill += i < iparray.length - 1 ? regex : "";
		}
		return ipfill;
	}

	@Override
	public final void applyUpdateAction() {
		try {
			String ipAddress = ipPanel.getIPString();
			// A null or empty address only shows a warning, and Context is left unchanged.
			if (ipAddress == null || ipAddress.isEmpty()) {
				B1OptionPane.showWarningDialog("PreInstallScreen19");
				return;
			}

			Context.setIPAddressSIW(ipAddress);
			String rc = B1OdataServices.checkIPAddressSIW();
			if (!rc.equals("X")) {
				LOGGER.log(Level.FINEST, "Check IP Address return code: " + rc);
				// Return code "E" selects message PreInstallScreen3; any other code except "X"
				// selects PreInstallScreen4.
				B1OptionPane.showWarningSupportDialog(rc.equals("E") ? "PreInstallScreen3" : "PreInstallScreen4", Context.getIPAddressSIW());
			}

		} catch (IOException | ODataException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("PreInstallScreen5");
		}
	}

	@Override
	public void prevAction() {
	}

	@Override
	public void refreshRetrieveAction() {
	}

	@Override
	public void closeAction() {
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_ODATA_NO_RERIEVE);
	}

}
