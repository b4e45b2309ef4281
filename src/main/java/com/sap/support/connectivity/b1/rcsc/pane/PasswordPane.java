/*
 * Shows and edits the SAProuter password. The constructor loads SAProuter data from the backend
 * before building the password panel, and any failure there propagates so the pane is not built.
 * On update, a valid password is stored in Context, written to the backend and passed to the
 * route-table tab to poll for; undo reloads the panel from Context.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcsc.ConfigurationScreen;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * 
 * Class to display the SAProuter password
 *
 */
public class PasswordPane extends ControlPane implements NavigatorTabAction {

	private static final Logger LOGGER 				= Logger.getLogger("global");

	private static final String ROUTETABLETAB			= "RouteTable";

	/**
	 * Static, so it holds the panel of the most recently built PasswordPane and backs the static
	 * getPassword.
	 */
	private static B1SAProuterPasswordPanel	sapRouterPWPanel;

	public PasswordPane() throws UnsupportedEncodingException, IOException, ODataException{

		B1OdataServices.getSAProuterData();

		sapRouterPWPanel = new B1SAProuterPasswordPanel();
		sapRouterPWPanel.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), sapRouterPWPanel.getBorder()));
		add(sapRouterPWPanel);
	}

	@Override
	public boolean isChangeable() {
		return true;
	}
	
	@Override
	public void applyUpdateAction() {	

		if (sapRouterPWPanel.isValidPassword()){
			// Stored in Context before the write, so Context holds the new password even if the
			// write fails.
			Context.setSapRouterPW(sapRouterPWPanel.getPassword());
			try {
				B1OdataServices.writeSAProuterPW();	
			} catch (IOException | ODataException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showWarningDialog("Config8");
			}
			// Runs even if the write failed. The cast requires the "RouteTable" tab to be a
			// RouteTabPane. The route table is then polled for the new password in the background.
			final RouteTabPane rtp = (RouteTabPane) ConfigurationScreen.getTabPaneComponent(ROUTETABLETAB);
			rtp.retrieveRouteTabWithNewPW(sapRouterPWPanel.getPassword());
		} else{
			// An invalid password is neither stored nor written; only an information dialog
			// appears.
			B1OptionPane.showInformationDialog("Config8");
		}

	}

	@Override
	public void prevAction() {
	}

	@Override
	public void refreshRetrieveAction() {
		// No action	
	}

	@Override 
	public void closeAction() {
		// No action	
	}

	@Override
	public void undoAction() {
		// Puts back the password last stored in Context, dropping unsaved edits.
		sapRouterPWPanel.setSapRouterPW(Context.getSapRouterPW());		
	}

			

	@Override
	public void getFocus() {
	}

	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_ODATA_NO_RERIEVE);
	}

	public static char[] getPassword() {
		// Before any pane has been built this returns an empty array instead of failing.
		return sapRouterPWPanel != null ? 
				sapRouterPWPanel.getPassword() : "".toCharArray();
	}

	
}
