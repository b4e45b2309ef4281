/*
 * Lists open support services and secure-area connections in a table and writes changes back
 * through B1OdataServices. The constructor builds one ServicePanel, wrapped in a
 * B1PartnerSplitPane for partners, and ServicePanel loads the backend lists and creates the
 * services table through its inner ScrollPane. applyUpdateAction validates, copies the router
 * password into the table and writes it, while refresh and undo re-read the table. The router
 * password in Context is saved before backend reads and put back afterwards.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1HtmlModalDialog;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1PartnerSplitPane;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcso.B1ServiceOpenerTable;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.BorderLayout;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * 
 * Class to display RCSC odata open services and secure area connections 
 * (SIW services) to the support ovc hub, and display/update the current status 
 *
 */

public class OpenServicesPane extends ControlPane implements NavigatorTabAction {

	private static final Logger LOGGER 			= Logger.getLogger("global");

	private static final String[] TABLEHEADER = new String[] {"System Nr", "Customer Name"};

	/**
	 * Assigned when ServicePanel's ScrollPane is built; the validator and the update and refresh
	 * actions all work on this field.
	 */
	public B1ServiceOpenerTable services;

	private ServicePanel servicePanel;
	private B1PartnerSplitPane splitPane;

	
	public OpenServicesPane(){

		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setAlignmentX(LEFT_ALIGNMENT);
		setDoubleBuffered(true);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		if (Context.isPartner()){
			try {
				// For partners the panel goes into a split pane and servicePanel stays null; a
				// failure while building the split pane is logged and shown in an error dialog,
				// and the tab gets no content.
				add(splitPane = new B1PartnerSplitPane(new ServicePanel()));
			} catch (NoDataException | IOException | ODataException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString",  e.getMessage());
			}
		} else{
			add(servicePanel = new ServicePanel());
		}	
	}

	private final class ServicePanel extends B1Panel{
		
		private final class ScrollPane extends JScrollPane{

			public ScrollPane(){

				
				setBorder(BorderFactory.createEmptyBorder());

				setViewportView(services = new B1ServiceOpenerTable());
				setViewportBorder(null);
				
				getVerticalScrollBar().setUI(new B1ScrollBarUI());
				getHorizontalScrollBar().setUI(new B1ScrollBarUI());

			}
		}

		public ServicePanel(){
			super(getEmptyBorder5555());
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);

			// The open-services read sets each window's router password in Context; the Password
			// tab's stored password is kept.
			final char[] routerPW = Context.getSapRouterPW();
			try {
				// The three reads run in this order, and each failure only logs and shows its own
				// warning, so the later reads still run and the panel is still built.
				B1OdataServices.getEUDPRestrictions();
			} catch (IOException | ODataException  e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showWarningSupportDialog("LoginRCSO3");
			}

			try {
				B1OdataServices.readBookingList();
				LOGGER.log(Level.INFO, "Read booked Service list");
			} catch (IOException | ODataException e) {   
				LOGGER.log(Level.FINEST, e.getMessage(), e);     
				B1OptionPane.showWarningSupportDialog("LoginRCSO1");
			}

			try {
				B1OdataServices.readOpenConList();
				LOGGER.log(Level.INFO, "Read open services");
			} catch (IOException | ODataException | ParseException e) {   
				LOGGER.log(Level.FINEST, e.getMessage(), e);       
				B1OptionPane.showWarningSupportDialog("LoginRCSO2");
			}	

			OpenServicesPane.this.addInputValidator(new InputValidator() {
				@Override
				public final String validate() {
					String header = "Missing data in required field: \n";
					String fieldInformation = services.validateFields();
					// Returns "1" when validateFields reports nothing, otherwise the header, the
					// missing-field text and trailing blank lines.
					return fieldInformation.isEmpty() ? "1" : header + fieldInformation + "\n\n\n";
				}
			});

			add(new ScrollPane(), BorderLayout.CENTER);
			// Restored after the table is in place, undoing any change the reads above made to the
			// password in Context.
			Context.setSapRouterPW(routerPW);

		}
	}
	
	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public void prevAction() {

	}

	@Override
	public void applyUpdateAction() {
		
		// When validatePane fails, nothing is adjusted or written.
		if (!validatePane()) return;
		
		// The stored SAProuter password is copied into the table entries before they are written.
		services.adjustPW(Context.getSapRouterPW());
	
		try {
			
			setCursorWait();
			
			Context.resetHTMLmessage(false);
			
			B1OdataServices.writeOpenConList();
			setCursorDefault();
			
			new B1HtmlModalDialog("Update Information", Context.getHTMLMessageNoHeader());	
		} catch (IOException | ODataException | ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showWarningDialog("OpenConnections2");
		}
		LOGGER.log(Level.INFO, "Open services and secure area is updated");
	}

	@Override
	public void refreshRetrieveAction() {
		
		try {
			setCursorWait();
			final char[] routerPW = Context.getSapRouterPW();
			// Partners skip the table re-read; the password is saved and restored around it
			// because the read can replace it in Context.
			if (!Context.isPartner()) services.read();
			Context.setSapRouterPW(routerPW);
			setCursorDefault();
		} catch (IOException | ODataException | ParseException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showWarningDialog("RCSC2");
		}
	}

	@Override
	public void closeAction() {

	}

	@Override
	public void undoAction() {
		// Undo discards local edits by reloading the table from the backend.
		refreshRetrieveAction();
		
	}

	@Override
	public void getFocus() {
	}

	@Override
	public void initTab() {
		setCursorDefault();
		// Sets the buttons for an OData-backed tab and revalidates the pane so the layout reflects
		// the table.
		Navigator.setButtons(ButtonSetting.INIT_ODATA);
		revalidate();
		setCursorDefault();
	
	}

}
