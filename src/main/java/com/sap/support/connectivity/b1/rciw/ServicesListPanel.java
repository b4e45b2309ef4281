package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.PortValidator;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Panel that shows one editable row per service. Each service comes from a one-row
 * DefaultTableModel: column 0 is the booked flag (Boolean), column 1 the service name, column 2
 * the IP address or URL, and columns 3 onward the ports.
 */
@SuppressWarnings("serial")
public final class ServicesListPanel extends B1Panel {

	/*
	 * list of services in the system. 
	 */
	private List<DefaultTableModel> servicesList;
	/*
	 * the panel with IP Addresses of services list  
	 */
	private Services servicesPanel;
	/*
	 * true, if the user has changed the IP Address panel of the service,
	 *  making a server reboot necessary 
	 */
	private boolean isHTTPModified = false;
	private boolean isHostModified = false;
	/**
	 * A value of -1 lets the HTTP field keep its natural 60-column width. Any other value is used
	 * as a fixed pixel width.
	 */
	private int HTTPFILEDLIMIXSIZE = -1;
	/**
	 * Fixed width of the GTAU port panel, whatever its content.
	 */
	private int GTAUMINIMUMSWIDTH = 600;

	/*
	 * logger for this panel
	 */
	final private static Logger LOGGER = Logger
			.getLogger("global");

	/**
	 * the panel with buttons to toggle single services
	 */
	private final class Services extends B1Panel {

		/*
		 * a service panel with IP Address and Ports or with special content,
		 * where is service book button in the corner.
		 */
		private final class Service extends B1Panel {

			/*
			 * the panel with services ports and IP address
			 */
			private class ServicePanel extends B1Panel {

				/*
				 * the panel with IP address
				 */
				private class IPAddressTextFieldPanel extends B1Panel {

					/**
					 * Initialize the text field panel with the UI elements and
					 * the setting from the model.
					 */
					public IPAddressTextFieldPanel(DefaultTableModel model)
							throws UnknownHostException, ParseException {
						setLayout(new FlowLayout(FlowLayout.LEFT));
						setAlignmentX(LEFT_ALIGNMENT);
						add(ipAddress = new IPAddressPanel(
								(String) model.getValueAt(0, 2)));
					}

					/**
					 * Check if the input validates
					 * 
					 * @return error string or an empty string if valid
					 */
					public String validateIP() {
						// Validation also records the change. An edited IP address is only
						// reported by isModified() after this method has run.
						if (ipAddress.isModified()) {
							isHTTPModified = true;
						}
						// A disabled panel (service not booked) always passes, even with an
						// invalid address.
						if (!ipAddress.isValidIP() && isEnabled()) {
							/* The IP is not valid */
							return Context.GUIi18n.getString("InstListPan1");
						}

						return "";
					}

					/**
					 * update the values
					 */
					public void update() {
						// Writes back into row 0, column 2 of the enclosing Service's model.
						model.setValueAt(ipAddress.getIPString(),
								0, 2);
					}

				}

				/*
				 * the panel with text field for HTTP service
				 */
				private class HTTPPanel extends B1Panel {
					/*
					 * the HTTP field
					 */

					HTTPField http;

					private class HTTPField extends JTextField {
						/* the text before the field got the focus */
						private String oldtext;

						/* the text field for the service URL */
						public HTTPField(String text) {
							super(text);
							setColumns(60);
							addFocusListener(new FocusListener() {
								public void focusLost(FocusEvent e) {
									// ORs with the flag, so focusing and leaving the field without a
									// change keeps an earlier edit's flag.
									isHTTPModified = isHTTPModified || !oldtext.equals(getText());
								}

								public void focusGained(FocusEvent e) {
									oldtext = getText();
								}
							});

							this.addActionListener(new ActionListener() {

								public void actionPerformed(
										java.awt.event.ActionEvent e) {
									// Pressing Enter counts as a modification even if the text is
									// unchanged.
									isHTTPModified = true;
								}

							});
						}

						/**
						 * @return the expected max size of the component.
						 */
						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						/**
						 * @return the expected min size of the component.
						 */
						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						/**
						 * @return the compulsory component size.
						 */
						@Override
						public final Dimension getPreferredSize() {

							// Height always stays natural. Because minimum, maximum and preferred
							// size are equal, BoxLayout cannot stretch or shrink the field.
							return new Dimension(
									(HTTPFILEDLIMIXSIZE == -1) ? super
											.getPreferredSize().width
											: HTTPFILEDLIMIXSIZE,
									super.getPreferredSize().height);
						}

						/**
						 * Check if the field has a valid value.
						 * 
						 * @return the error message or an empty string if valid
						 */
						public String validateURL() {
							if (isEnabled()) { // just validate if enabled
								/* check the URL */
								try {
									// This only checks the URL syntax with java.net.URL and opens
									// no connection. Text without a protocol, such as "host:8080",
									// is rejected.
									new URL(getText());
								} catch (MalformedURLException e) {
									/* could not read as URL */
									return Context.GUIi18n
											.getString("InstListPan2");
								}
							}
							return "";
						}
					}

					/**
					 * @param model
					 *            the model to create the GUI from
					 */
					public HTTPPanel(DefaultTableModel model) {
						setLayout(new FlowLayout(FlowLayout.LEFT));
						setAlignmentX(LEFT_ALIGNMENT);
						add(new FieldLabel("URL")); //$NON-NLS-1$
						add(http = new HTTPField(model.getValueAt(0, 2)
								.toString()));
					}

					/**
					 * Updates the value of model taken from HTTP field.
					 */
					public void update() {
						// The trimmed text is stored, so surrounding spaces never reach the model.
						model.setValueAt(http.getText().trim(),
								0, 2);
					}
					
					/**
					 * check if the component is correct
					 * 
					 * @return error message for this component or an empty string
					 */
					public String validateHTTPPanel() {
						return http.validateURL();
					}
				}

				/* a label for the text fields */
				private class FieldLabel extends B1Label {

					/**
					 * @param text
					 *            just the label String, will be appended by ':'
					 */
					public FieldLabel(String text) {
						// The label gets ": " appended, so "URL" is shown as "URL: ".
						super(text + ": "); //$NON-NLS-1$
						setBorder(B1Panel.getEmptyBorder5555());
					}

					/**
					 * @return the expected max size of the component.
					 */
					@Override
					public final Dimension getMaximumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the expected min size of the component.
					 */
					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the compulsory component size.
					 */
					@Override
					public final Dimension getPreferredSize() {

						return new Dimension(super.getPreferredSize().width,
								super.getPreferredSize().height);
					}
				}

				/*
				 * a panel for the GTAU service, with its ports only
				 */
				public class GTAUPanel extends B1Panel {

					/**
					 * @param model
					 *            the table model
					 * @throws UnknownHostException
					 * @throws ParseException
					 */
					public GTAUPanel(DefaultTableModel model)
							throws ParseException, UnknownHostException {
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);
						add(new PortPanel(model));
					}

					public void update() {
					}

					/**
					 * @return the expected max size of the component.
					 */
					@Override
					public final Dimension getMaximumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the expected min size of the component.
					 */
					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the compulsory component size.
					 */
					@Override
					public final Dimension getPreferredSize() {

						// Width is the fixed GTAUMINIMUMSWIDTH (600), and height follows the
						// content.
						return new Dimension(GTAUMINIMUMSWIDTH,
								super.getPreferredSize().height);
					}
				}

				/**
				 * Text field for a port value
				 * 
				 */
				public class PortField extends JTextField {

					String portLabelText;

					/**
					 * @param text
					 *            the port value
					 * @param label
					 *            the port name
					 */
					public PortField(String text, String label)
							throws ParseException {
						portLabelText = label; // the port name
						setText(text);
						setColumns(5);
					}

					/**
					 * Checks if the field input is valid.
					 * 
					 * @return error message of invalid input or an empty string
					 */
					public String validatePort() {
						// A disabled field always passes. The message starts with the port's
						// column name.
						if (!PortValidator.isValidPort(getText())
								&& isEnabled()) {
							/* the port is not valid */
							return portLabelText
									+ Context.GUIi18n.getString("InstListPan3");
						}

						return "";

					}
					
					/**
					 * @return the expected max size of the component.
					 */
					@Override
					public final Dimension getMaximumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the expected min size of the component.
					 */
					@Override
					public final Dimension getMinimumSize() {
						return getPreferredSize();
					}

					/**
					 * @return the compulsory component size.
					 */
					@Override
					public final Dimension getPreferredSize() {

						return new Dimension(super.getPreferredSize().width,
								super.getPreferredSize().height);
					}
				}

				/*
				 * the panel with TCP Ports of the services
				 */
				public class PortPanel extends B1Panel {

					/**
					 * @param model
					 *            the setting model
					 */
					public PortPanel(DefaultTableModel model)
							throws ParseException {

						setBorder((BorderFactory.createCompoundBorder(
								getEmptyBorder0505(),
								BorderFactory.createTitledBorder(Context.GUIi18n
										.getString("Ports")))));

						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);
						// Port columns start at index 3, after flag, name and address. Each column
						// adds a label then a field, and the column name serves as both label and
						// error prefix.
						for (int i = 3; i < model.getColumnCount(); i++) {
							add(new FieldLabel(model.getColumnName(i)));
							add(new PortField(model.getValueAt(0, i)
									.toString(), model.getColumnName(i)));
						}
					}

					/**
					 * Checks if the panel contains some invalid information
					 * 
					 * @return list of error message for each wrong field
					 */
					public ArrayList<String> validatePortPanel() {

						ArrayList<String> wrong = new ArrayList<String>();
						Component[] components = this.getComponents();
						for (Component component : components) {
							if (component instanceof PortField) {
								// Collects the non-empty messages only, one per invalid port
								// field.
								if (!((PortField) component).validatePort()
										.isEmpty()
										&& ((PortField) component)
												.validatePort() != null) {
									wrong.add(((PortField) component)
											.validatePort());
								}
							}
						}
						return wrong;
					}

					/**
					 * update the model with the panel value
					 */
					public void update() {
						Component[] components = this.getComponents();
						// Relies on the port fields being children in the same order the
						// constructor added them, one per column from 3. Labels are skipped by the
						// instanceof test.
						int i = 3;
						for (Component component : components) {
							if (component instanceof PortField) {
								String value = ((PortField) component)
										.getText().trim();
								model.setValueAt(value, 0, i);
								i++;
							}
						}
					}
				}

				public ServicePanel(DefaultTableModel model)
						throws UnknownHostException, ParseException {
					setBorder(B1Panel.getEmptyBorder5555());
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					// The content depends on the long name. HTTP gets a URL field, GTA gets
					// nothing, any other known host service except GTAU gets address and ports,
					// and everything else gets the GTAU port panel.
					if (getServicename().equalsIgnoreCase(
							Context.getServiceLongName("B1HTTP"))) {
						add(new HTTPPanel(model));
					} else if (getServicename().equalsIgnoreCase(
							Context.getServiceLongName("B1GTA"))) {
						// No children are added, so GTA has nothing to edit, validate or write
						// back.
						setLayout(null);
					} else if (Context.containsServiceLongHostName(getServicename())
							&& !getServicename().equalsIgnoreCase(
									Context.getServiceLongName("B1GTAU"))) {
						setAlignmentX(LEFT_ALIGNMENT);
						add(new IPAddressTextFieldPanel(model));
						add(new PortPanel(model));

					} else {
						add(new GTAUPanel(model));

					}
				}

				/**
				 * Checks if the panel contains some invalid information
				 * 
				 * @return list of error message for each wrong field or null
				 */
				public ArrayList<String> validatePanel() {

					ArrayList<String> wrong = new ArrayList<String>();
					Component[] components = this.getComponents();

					for (Component component : components) {
						if (component instanceof IPAddressTextFieldPanel) {
							if (((IPAddressTextFieldPanel) component)
									.validateIP() != null
									&& !((IPAddressTextFieldPanel) component)
											.validateIP().isEmpty()) {
								// Messages are prefixed with the service name, for example "name:
								// message".
								wrong.add(serviceName
										+ ": "
										+ ((IPAddressTextFieldPanel) component)
												.validateIP());
							}
						}
						if (component instanceof PortPanel) {
							if (((PortPanel) component).validatePortPanel() != null
									&& !((PortPanel) component)
											.validatePortPanel().isEmpty()) {
								for (String ports : ((PortPanel) component)
										.validatePortPanel()) {
									wrong.add(serviceName + ": " + ports);
								}
							}
						}
						if (component instanceof HTTPPanel) {
							if (((HTTPPanel) component).validateHTTPPanel() != null
									&& !((HTTPPanel) component)
											.validateHTTPPanel().isEmpty()) {
								wrong.add(serviceName
										+ ": "
										+ ((HTTPPanel) component)
												.validateHTTPPanel());

							}
						}
					}
					// Returns null, not an empty list, when everything is valid.
					// Services.validateServices checks for null before adding.
					return (wrong.isEmpty()) ? null : wrong;
				}

				/**
				 * update the model with the panel value
				 */
				public void update() {
					Component[] components = this.getComponents();
					for (Component component : components) {
						if (component instanceof IPAddressTextFieldPanel) {
							((IPAddressTextFieldPanel) component).update();
						}
						if (component instanceof HTTPPanel) {
							((HTTPPanel) component).update();
						}
						if (component instanceof PortPanel) {
							((PortPanel) component).update();
						}
						if (component instanceof GTAUPanel) {
							((GTAUPanel) component).update();
						}
					}
				}
			}

			/**
			 * Deselect the given service and disable its components.
			 * 
			 * @param s
			 *            the service to disable
			 */
			private final void disableServiceComponents(final Service s) {
				// JCheckBox.setSelected fires no ActionEvent, so the other service's listener does
				// not run. Its content is therefore disabled here directly.
				s.serviceCheckBox.setSelected(false);
				Component[] sComp = s.getComponents();
				// sComp[0] is the ServicePanel, the first and only child added by the Service
				// constructor.
				s.setAllSubComponentsEnabled(sComp[0], false);

			}

			private final void disableService(final String name) {
				// Searches the sibling Service panels in the parent Services panel, matching the
				// long name case-insensitively.
				Component[] component = this.getParent().getComponents();
				for (int i = 0; i < component.length; i++) {
					if (component[i] instanceof Service) {
						Service s = (Service) component[i];

						if (s.getServicename().equalsIgnoreCase(
								Context.getServiceLongName(name))) {
							disableServiceComponents(s);

						}
					}
				}
			}

			/*
			 * the MSSQL and HANA services exclude each other
			 */
			private final void checkIfToggleRequired() {
				// Only selecting a database service disables the other. Deselecting one does not
				// re-enable its counterpart.
				if (serviceCheckBox.isSelected()) {
					if (serviceCheckBox.getText().equalsIgnoreCase(
							Context.getServiceLongName("B1MSSQL"))) {
						disableService("B1HANA");
					}
					if (serviceCheckBox.getText().equalsIgnoreCase(
							Context.getServiceLongName("B1HANA"))) {
						disableService("B1MSSQL");
					}
				}
			}

			// the service name
			private String serviceName;
			/* the model for the table */
			private DefaultTableModel model;
			/* the panel with IP address of the service */
			private IPAddressPanel ipAddress;
			/* the toggle button on top */
			public JCheckBox serviceCheckBox;
			public TableTitledBorder componentBorder;

			private final boolean checkIfGTA(String name) {
				return Context.getServiceLongName("B1GTA").equals(name);
			}

			/**
			 * load all information from model
			 * 
			 * @param model
			 * @throws UnknownHostException
			 * @throws ParseException
			 */

			private Service(DefaultTableModel model)
					throws UnknownHostException, ParseException {
				// Must be set before the ServicePanel is built, because the inner panels' update
				// methods write into this model.
				this.model = model; // initialize the class field
				// A name in column 1 that is not a known host name is treated as the GTAU service.
				if (Context.containsServiceLongHostName(model.getValueAt(0, 1)
						.toString())) {
					setServicename(model.getValueAt(0, 1).toString()); 					
				} else {
					// otherwise it is the GTAU service
					setServicename(Context.getServiceNameByHostname("B1GTAU"));
				}

				// toggle button, the GTA check box is always selected
				serviceCheckBox = checkIfGTA(serviceName) ? new JCheckBox(
						getServicename(), true) : new JCheckBox(
						getServicename(), ((Boolean) model.getValueAt(0, 0))
								.booleanValue());
				// Clicking a non-GTA box enables or disables its content and may deselect the
				// excluded database service.
				serviceCheckBox.setFocusPainted(false);
				if (!checkIfGTA(serviceName)) {

					serviceCheckBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {

							Component[] comp = getComponents();

							setAllSubComponentsEnabled(comp[0],
									serviceCheckBox.isSelected());

							checkIfToggleRequired();

						}
					});
				} else {

					// Re-selects the GTA box after every click, so GTA can never be unbooked,
					// whatever the model says.
					serviceCheckBox.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {

							serviceCheckBox.setSelected(true);

						}

					});
				}
				setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

				setAlignmentX(LEFT_ALIGNMENT);
				add(new ServicePanel(model));
				// comp[0] is the ServicePanel just added, so it must stay the first child.
				Component[] comp = getComponents();
				// the content is enabled only if the toggle button is selected
				setAllSubComponentsEnabled(comp[0], serviceCheckBox.isSelected());

			}

			/**
			 * Recursively set all subcomponents of the containing service to
			 * the enabled value.
			 * 
			 * @param component
			 *            the component in the loop
			 * @param enabled
			 *            true if the subcomponents are enabled
			 */
			void setAllSubComponentsEnabled(Component component, boolean enabled) {

				// Every call, including each recursive step, rebuilds this Service's titled border
				// with the check box. The constructor depends on this, since it sets no border
				// itself.
				setBorder(new TableTitledBorder(serviceCheckBox, this,
						BorderFactory.createTitledBorder("")));
				component.setEnabled(enabled);
				if (component instanceof Container)
					for (Component child : ((Container) component)
							.getComponents())
						setAllSubComponentsEnabled(child, enabled);

			}

			/**
			 * @return the serviceName
			 */
			public String getServicename() {
				return serviceName;
			}

			/**
			 * @param servicename
			 *            the serviceName to set
			 */
			public void setServicename(String servicename) {
				this.serviceName = servicename;
			}

			/**
			 * Check if the content of the panel is valid.
			 * 
			 * @return err message of invalid input err string or null
			 */
			public ArrayList<String> validateService() {
				Component[] components = this.getComponents();
				for (Component component : components) {
					if (component instanceof ServicePanel) {
						return ((ServicePanel) component).validatePanel();
					}
				}
				return null;
			}

			/**
			 * write the value of the service into the object model
			 * 
			 * @return the model
			 */
			public DefaultTableModel update() {
				for (Component component : this.getComponents()) {
					if (component instanceof ServicePanel) {
						((ServicePanel) component).update();
					}
					// Column 0 receives the check box state. The write sits inside the loop and
					// repeats once per child, with the same value each time.
					model.setValueAt(serviceCheckBox.isSelected(), 0, 0);
				}

				return model;
			}
		}

		/**
		 * Initialize by reading all services
		 */
		public Services() throws UnknownHostException, ParseException {
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);
			// Services is an inner class that reads the outer servicesList. The outer code must
			// assign it before constructing this, and null gives an empty panel.
			if (servicesList == null)
				return;

			/* reads the services */
			for (DefaultTableModel service : servicesList) {
				// One Service per model, in list order.
				add(new Service(service));
			}
		}

		/**
		 * Check if the content of the panel is valid.
		 * 
		 * @return list of error messages of invalid input
		 */
		public ArrayList<String> validateServices() {

			ArrayList<String> invalidInput = new ArrayList<String>();
			Component[] components = this.getComponents();
			for (Component component : components) {
				if (component instanceof Service) {
					if (((Service) component).validateService() != null) {
						invalidInput.addAll(((Service) component)
								.validateService());
					}
				}
			}
			return invalidInput;

		}

		/**
		 * update data model from the Gui
		 */
		public void update() {
			List<DefaultTableModel> updatedservices = new ArrayList<DefaultTableModel>();
			for (Component component : this.getComponents()) {
				if (component instanceof Service) {
					updatedservices.add(((Service) component).update());
				}
			}
			// Stores the same model objects, already updated in place and in panel order, back
			// into Context.
			Context.setServices(updatedservices);

		}
	}

	/**
	 * Forwards to the other constructor without a width limit for the HTTP
	 * field.
	 * 
	 * @throws ParseException
	 * @throws UnknownHostException
	 */
	public ServicesListPanel() throws UnknownHostException, ParseException {
		// -1 means no width limit for the HTTP field.
		this(-1);
	}

	public ServicesListPanel(int HttpFieldLimitation)
			throws UnknownHostException, ParseException {
		HTTPFILEDLIMIXSIZE = HttpFieldLimitation;
		setBorder(BorderFactory.createEmptyBorder());
		setAlignmentX(LEFT_ALIGNMENT);
		// Must come before new Services(), which reads servicesList.
		servicesList = Context.getServices();
		add(servicesPanel = new Services());
	}

	/**
	 * Check if the contents of all services in the panel are valid.
	 * 
	 * @return list of error messages of invalid input
	 */
	public final ArrayList<String> validateServices() {

		for (Component component : this.getComponents()) {
			if (component instanceof Services) {
				return ((Services) component).validateServices();
			}
		}
		// Returns an empty list, never null, when no Services panel is present.
		return new ArrayList<String>();
	}

	/**
	 * store all entries in Context
	 */
	public final void updateServices() {
		for (Component component : this.getComponents()) {
			if (component instanceof Services) {
				((Services) component).update();
			}
		}

	}

	/**
	 * Reads the models in servicesList. Service.update writes into these same objects, so the GUI
	 * check boxes are only reflected after updateServices().
	 */
	public final String[] getBookedServiceNamesWithoutGTA() {
		List<String> bookedServices = new ArrayList<String>();
		for (DefaultTableModel defaultTableModel : servicesList) {
			// Column 0 must hold a Boolean. GTA is left out by a case-insensitive name match.
			if ((Boolean) defaultTableModel.getValueAt(0, 0)) {
				String service = (String) defaultTableModel.getValueAt(0, 1);
				if (!Context.getServiceNameByHostname("B1GTA").equalsIgnoreCase(
						service)) {
					bookedServices.add((String) defaultTableModel.getValueAt(0,
							1));
				}
			}
		}
		return bookedServices.toArray(new String[0]);
	}

	/**
	 * Reads the information about services to hold in GUI.
	 * 
	 * @throws UnknownHostException
	 * @throws ParseException
	 */
	public final void read() throws UnknownHostException, ParseException {
		// Each read failure is only logged and shown in a dialog. The panel is still rebuilt from
		// whatever Context holds afterwards.
		try {
			B1OdataServices.readSystemData();
			LOGGER.log(Level.INFO, "Read System Data"); //$NON-NLS-1$
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showErrorSupportDialog("LoginRCIW1");//$NON-NLS-1$
		}

		try {

			B1OdataServices.readBookingList();

			LOGGER.log(Level.INFO, "Read booked services"); //$NON-NLS-1$
		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showErrorSupportDialog("LoginRCIW2");//$NON-NLS-1$
		}
		servicesList = Context.getServices();
		// The old Services panel is replaced, and the new one rebuilds every Service from the
		// fresh list.
		remove(servicesPanel);
		add(servicesPanel = new Services());

	}

	/**
	 * If true, an HTTP field or IP address was changed.
	 * 
	 * @return the isHTTPModified
	 */
	public final boolean isModified() {
		// Reflects only HTTP and IP edits, not port changes or booking toggles.
		return isHTTPModified;
	}
}
