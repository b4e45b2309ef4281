package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcsc.ConfigurationScreen;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.util.Unzip;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * 
 * Class to display the current SAProuter route table which
 * defines current access services
 *
 */
public class RouteTabPane extends ControlPane implements NavigatorTabAction {

	/**
	 * Shared by all instances. readSAPRouteTable replaces it on every read.
	 */
	private static EditorPanel editor 					= null;									

	private static final Logger LOGGER 					= Logger.getLogger("global");

	
	private static final int MAXLOOP 					= 10;

	private static final String TRACETAB				= "Trace";

	/**
	 * Milliseconds passed to Thread.sleep, so each wait lasts 10 s.
	 */
	private static final int SLEEPSEC					= 10000;

	public RouteTabPane(){

		setAlignmentX(LEFT_ALIGNMENT);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));

		readSAPRouteTable(this);

	}
	

	/**
	 * Method reads the saprouttab file
	 * @param panel Panel to add the files output
	 */
	private static final void readSAPRouteTable(B1Panel panel){
		try {
			if(editor != null) panel.remove(editor); 
			// The uninstall path is concatenated directly, so it must end with a path separator.
			editor = new EditorPanel(Context.getUninstallPath() + "saprouttab", null, false);
			editor.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(),
					(BorderFactory.createTitledBorder(
							Context.GUIi18n.getString("File")+ " " + Context.getUninstallPath() + "saprouttab"))));
			panel.add(editor);
		}	catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showWarningDialog("Config7",  e.getMessage());
		}
	}

	/**
	 * 
	 * Method downloads the ZIP file with the saprouttab from the support backend,
	 * extracts the saprouttab to disk, re-reads the route table in SAProuter,
	 * refreshes the trace tab and shows the new saprouttab.
	 * Only ODATA / IO / interrupt related exceptions are caught here.
	 * 
	 */
	@Override
	public final void applyUpdateAction() {
		LOGGER.log(Level.INFO, "download sabrouttab");
		try {
			B1OdataServices.downloadSAProuterZipSIW();
			Unzip unzip = new Unzip(Context.getSAProuterZipString(), 
					SAPRouterCommands.getInstallLocationFromRegistry());
			unzip.extractSaprouttabToDisk();

			// Set route table entry if needed
			if (Context.B1PROPERTIES.getString("sap.routtab.server").equals("true")) SAPRouterCommands.insertSAPsapRouter();
			// The router re-reads its table only after the new file has been extracted. The trace
			// tab and the view are refreshed after that.
			SAPRouterCommands.reReadRoutTab();
			ConfigurationScreen.getTabPaneComponent(TRACETAB).refreshRetrieveAction();
			readSAPRouteTable(this);
		} catch (IOException | ODataException | InterruptedException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showWarningDialog("PreInstallScreen16");
		}
	}

	@Override
	public final void refreshRetrieveAction() {
		readSAPRouteTable(this);	
	}
	
	private final boolean isPWIncluded(final char[] pw){
		// A plain substring check against the displayed file text.
		return editor.getText().contains(new String(pw));
	}
	
	// Downloads the route table repeatedly until it contains the new password or the retries run out
	public final void retrieveRouteTabWithNewPW(final char[] pw){
		retrieveRouteTabUntil(() -> isPWIncluded(pw));
	}
	
	private final boolean isServicesIncluded(final String[] services){
		// Always true, so retrieveRouteTabWithNewServices makes exactly one sleep and download.
		return true;
	}
	
	public final void retrieveRouteTabWithNewServices(final String[] services){
		retrieveRouteTabUntil(() -> isServicesIncluded(services));
	}

	private final void retrieveRouteTabUntil(final BooleanSupplier included){
		// Each pass sleeps before downloading. maxLoop counts down from 10 and the loop continues
		// while it is >= 0, so there are up to 11 downloads over roughly 110 s. Interrupts are
		// ignored. The waiting runs on a thread of its own, so the window stays usable, and each
		// download runs on the UI thread.
		new Thread(() -> {
			int maxLoop = MAXLOOP;
			do {
				try {
					Thread.sleep(SLEEPSEC);
				} catch (InterruptedException e) {
					// do Nothing
				}
				try {
					SwingUtilities.invokeAndWait(this::applyUpdateAction);
				} catch (InterruptedException | InvocationTargetException e) {
					LOGGER.log(Level.SEVERE, e.getMessage(), e);
				}
				maxLoop--;
			} while (!included.getAsBoolean() && maxLoop >= 0);
		}).start();
	}
	
	@Override
	public void prevAction() {
		// No action	
	}
	
	@Override
	public void closeAction() {
		// No action
	}
	
	@Override
	public void undoAction() {
		// No action
	}
	
	@Override
	public void getFocus() {
		// No Action
	}

	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_TAB_ROUTTAB);
	}




}
