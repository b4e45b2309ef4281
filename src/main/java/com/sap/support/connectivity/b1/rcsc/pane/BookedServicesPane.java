/*
 * Builds the booked-services tab and writes booking changes back through the OData service. In
 * partner mode the ServicePanel is wrapped in a B1PartnerSplitPane; otherwise it is added
 * directly. The ServicePanel reads system data and the booking list, then creates the
 * ServicesListPanel kept in services and registers the pane's validator. applyUpdateAction tests
 * services for null before validatePane, because the validator is registered only together with
 * services. It then writes the booking list and refreshes the route table and open services tabs.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1HtmlModalDialog;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1PartnerSplitPane;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rciw.ServicesListPanel;
import com.sap.support.connectivity.b1.rcsc.ConfigurationScreen;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Color;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

import org.apache.olingo.odata2.api.exception.ODataException;

public class BookedServicesPane extends ControlPane implements NavigatorTabAction {

	private static final Logger LOGGER = Logger.getLogger("global");

	private static final String[] TABLEHEADER = { "System Nr", "Customer Name" };

	private static final String ROUTTABLETAB = "RouteTable";

	private static final String OPENSERVICETAB = "OpenServices";

	private ServicesListPanel services;

	private ServicePanel servicePanel;

	private B1PartnerSplitPane splitPane;

	public BookedServicesPane() {
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setAlignmentX(LEFT_ALIGNMENT);
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		if (Context.isPartner())
			try {
				this.add(this.splitPane = new B1PartnerSplitPane(new ServicePanel()));
			} catch (NoDataException | IOException | ODataException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
			}
		else
			this.add(this.servicePanel = new ServicePanel());
	}

	private final class ServicePanel extends B1Panel {

		public ServicePanel() {

			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);
			setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
			// If either read throws, neither the list panel nor the validator is created, so
			// services stays null and inputValidator stays unset.
			try {

				// read system data info for all systems
				B1OdataServices.readSystemData();

				// read the booking information
				B1OdataServices.readBookingList();

				// create the ServicesListPanel
				if (Context.isPartner())
					add(new B1ScrollPane(BookedServicesPane.this.services = new ServicesListPanel(450)));
				else
					add(new B1ScrollPane(BookedServicesPane.this.services = new ServicesListPanel()));

				BookedServicesPane.this.addInputValidator(new InputValidator() {

					@Override
					public String validate() {
						// Returns "1", which ControlPane.validatePane treats as success, when no
						// field is invalid; otherwise it returns one invalid field per line
						// followed by blank lines for the message dialog.
						String fieldInformation = "";
						for (final String invalidServiceField : services.validateServices())
							fieldInformation += invalidServiceField + "\n";
						return fieldInformation.isEmpty() ? "1" : fieldInformation + "\n\n\n";
					}
				});
			} catch (final IOException | ODataException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorSupportDialog("LoginRCIW2");
			} catch (final ParseException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showWarningSupportDialog("LoginRCIW3", e.getMessage());
			}
		}
	}

	/**
	 * Always true, so this pane ignores the flag shared through ControlPane.setChangeable.
	 */
	@Override
	public boolean isChangeable() {
		return true;
	}

	@Override
	public void prevAction() {
		// not in use
	}

	@Override
	public void applyUpdateAction() {
		setCursorWait();
		// The cursor is reset on every exit path. A pane whose services could not be read has
		// nothing to apply.
		if (services == null || !validatePane()) {
			setCursorDefault();
			return;
		}
		services.updateServices();

		String writeList = "";
		try {
			// Context's HTML message is reset before the write and read after it, and that text is
			// what the final dialog shows.
			Context.resetHTMLmessage(false);
			B1OdataServices.writeBookingList();
			writeList = Context.getHTMLMessageNoHeader();
		} catch (final ODataException | IOException e) {
			// On a failed write the method returns before the other tabs are refreshed, so they
			// keep their previous contents.
			setCursorDefault();
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showWarningSupportDialog("ServiceBooking1");
			return;
		}

		LOGGER.log(Level.INFO, "Remote Setup, Server, Ports & Service Types updated");

		// update route table copy to get newest bookings in route table
		((RouteTabPane) ConfigurationScreen.getTabPaneComponent(ROUTTABLETAB)).retrieveRouteTabWithNewServices(services.getBookedServiceNamesWithoutGTA());

		// refresh open services table
		ConfigurationScreen.getTabPaneComponent(OPENSERVICETAB).refreshRetrieveAction();

		// The dialog opens only after both tabs have been refreshed and the cursor has been reset.
		setCursorDefault();
		new B1HtmlModalDialog("Update Information", writeList);
	}

	@Override
	public void refreshRetrieveAction() {
		try {
			setCursorWait();
			// Partner mode never re-reads the services list here, nor does a pane whose services
			// could not be read.
			if (!Context.isPartner() && services != null)
				services.read();
			setCursorDefault();
		} catch (UnknownHostException | ParseException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showWarningDialog("RCSC1");
		}
	}

	@Override
	public void closeAction() {
		// not used
	}

	@Override
	public void undoAction() {
		// Undo is a re-read and follows the same partner-mode and null rules as refresh.
		refreshRetrieveAction();
	}

	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_ODATA);
	}
}
