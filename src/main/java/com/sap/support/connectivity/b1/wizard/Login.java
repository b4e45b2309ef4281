/*
 * Builds the login step of a wizard, checks its input, and then signs in to the OData support
 * service. The constructor builds a tabbed form whose nested panel constructors assign the shared
 * static text fields. The InputValidator added at the end of the constructor reads those fields
 * and copies them into Context through saveContext. doNext then connects, reads the partner system
 * list, checks the version and supported services, and in IP mode tests the SMP connection. The
 * Context flags set along the way decide which later wizard panels remain and whether the step may
 * advance.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.UI.B1TabbedPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.util.Network;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

import org.apache.olingo.odata2.api.exception.ODataException;

@SuppressWarnings("serial")
public class Login extends WizardPanel {

	/**
	 * Shared logger used for every failure on this panel; many failures are also shown to the user
	 * through B1OptionPane.
	 */
	static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Seven column headers for the open-services table model built in doNext: an empty first
	 * column, the literal "Service", then five localized headers. The one-row data array in doNext
	 * has the same seven cells, so both must change together.
	 */
	protected static final String[] OPENSERVCIETABLEHEADER = { "", "Service",
			Context.GUIi18n.getString("HUserService"), Context.GUIi18n.getString("HPasswordService"),
			Context.GUIi18n.getString("HPasswordSAProuter"), Context.GUIi18n.getString("HStartDateTime"),
					Context.GUIi18n.getString("HDuration") };

	/**
	 * Selects IP mode. When true, the form adds an IP address panel and a SAProuter password
	 * panel, the validator checks both, and doNext builds the open-services table and tests the
	 * SMP connection.
	 */
	protected boolean ip = false;

	/**
	 * Static because the UseProxy checkbox listener, deep in the nested panels, toggles tab index
	 * 1 (the Proxy tab) through it.
	 */
	private static B1TabbedPane tabbedPane;

	/**
	 * These static fields are assigned by the constructors of the nested panels. They stay null
	 * until a Login has been built, and a later Login replaces them.
	 */
	protected static JTextField sUser;
	static JPasswordField pwTextField;
	private static JPasswordField sapRouterPW;

	protected static JTextField WindowDomainUser;
	protected static JTextField computerName;
	protected static JPasswordField WindowPassword;

	/**
	 * Created only in IP mode; getSAProuterPW and the IP branches of the validator and doNext read
	 * it.
	 */
	protected static B1SAProuterPasswordPanel sapRouterPWPanel;
	IPAddressPanel ipAddressPanel;

	protected static JTextField systemNumber;
	protected static JTextField customerNumber;

	JTextField proxyHostName;
	JTextField proxyPort;
	private JTextField proxyUser;
	private static JPasswordField proxyPassword;
	JCheckBox useProxy;

	/**
	 * Set by the ProxyPassword constructor when it fills the field with asterisks in place of the
	 * stored proxy password. saveContext uses it to avoid writing the placeholder back.
	 */
	private boolean isProxyPwDummy = false;

	private boolean isPwDummy = false;

	protected static SystemNumberPanel systemNumberPanel;

	/**
	 * Default constructor: builds the panel in non-IP mode.
	 */
	public Login() {
		this(false);
		setFocusable(false);
	}

	/**
	 * Copies the form into Context. It runs from the validator before any check, so Context holds
	 * the typed values even when validation then fails. In IP mode the IP address is written to
	 * whichever of IPv6 or IPv4 Context already holds, and IPv6 is tried first.
	 */
	protected final void saveContext() {
		Context.setLogin(getSUser().trim(), getSystemNumber().trim());

		if (ip) {
			if (Context.getIp6() != null) {
				Context.setIp6(getIpAddress());
			} else if (Context.getIp4() != null) {
				Context.setIp4(getIpAddress());
			}
		}

		// Proxy data is saved only while the checkbox is ticked, so a cleared checkbox leaves the
		// earlier Context proxy values in place.
		if (isUseProxy()) {
			Context.setProxy(getProxyHostName().trim(), getProxyPort());
			Context.setProxyUser(getProxyUser());
			// Writes the password unless the field still shows the placeholder of the stored
			// length. For example, a stored 6-char password shows as "******"; if that text is
			// unchanged it is not written, and any edit makes it the new password.
			if (!isProxyPwDummy || !Arrays.equals(getProxyPassword(), getPasswordDummy(Context.getProxyPassword().length).toCharArray())) {
				Context.setProxyPassword(getProxyPassword());
			}
		}

	}

	/**
	 * Runs when the user presses Next, after validation has passed. It returns true only when each
	 * remote check allows the wizard to advance, and returns false after showing a dialog for the
	 * first failing check.
	 */
	@Override
	protected boolean doNext() {
		setCursorWait();
		try {
			// Creating the service object is the connection test; the object itself is not used.
			// Any IO, OData or runtime failure here is reported as the user-not-found warning.
			@SuppressWarnings("unused")
			B1OdataServices odata = new B1OdataServices();
			Context.log();
			LOGGER.log(Level.INFO, "Connected to ODATA Service");
		} catch (IOException | RuntimeException | ODataException e) {
			if (e.getMessage() != null) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
			} else {
				LOGGER.log(Level.SEVERE, "Exception: " + e.toString());
			}
			// Warning if available user was not found in system
			B1OptionPane.showWarningDialog("Login2", Context.getSUser());

			setCursorDefault();
			return false;
		}
		
		// Assumes a partner user until reading the system list fails. Context.isPartner() below
		// decides which branch runs.
		Context.setPartner(true);
		
		try {
			B1OdataServices.readSystemList(false);
		} catch (NumberFormatException | IOException | ODataException | NoDataException e) {
			Context.setPartner(false);
			
			// A failed system-list read is fatal only when no system number was entered. Otherwise
			// the user continues as a non-partner with the typed number.
			if (Context.getSystemNumber().isEmpty()) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("Login11", e.getMessage());
				return false;
			}
		}

		// Non-partner: derive the router name from Context and drop the partner panel from the
		// wizard. Partner: the system number is chosen later, so both the field and Context are
		// cleared.
		if (!Context.isPartner()) {
			Context.createRouterName();

			// No partner user, so no partner panel needed.
			WizardDialog.removePartnerPanel();
		} else {
			// Always clear system number for a partner user
			systemNumber.setText("");
			//Clear Context.
			Context.setSystemNumber("");
		}

		try {
			// A false result means the installed version differs from the required one; both
			// versions are shown in the warning.
			if (!B1OdataServices.checkB1Version()) {
				B1OptionPane.showWarningDialog("Login3", Context.getCurrentVersion(), Context.getVersion());
				return false;
			}
			LOGGER.log(Level.CONFIG, "Version OK");

		} catch (IOException | ODataException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showWarningDialog("Login4");
			setCursorDefault();
			return false;
		}

		try {
			B1OdataServices.getSupportedServices();
		} catch (IOException | ODataException e1) {
			LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
			B1OptionPane.showWarningDialog("Login5");
			return false;
		}

		// Outside IP mode the step ends here. In IP mode one row is seeded whose fifth cell holds
		// the SAProuter password typed on this panel, matching the header order above.
		if (ip) {
			Object[][] data = {{ "", "", "", "", sapRouterPWPanel.getPassword(), "", "" }};

			Context.setOpenServices(new DefaultTableModel(data, OPENSERVCIETABLEHEADER));
		} else 
		{
			return true;
		}
		
		// With a new router certificate the SMP connection test is skipped.
		if (Context.isNewRouterCertificate()) {
			return true;
		} else {
			try {
				if (!B1OdataServices.testSMPConnection()) {
					B1OptionPane.showWarningDialog("Login6", Context.getSUser());
					setCursorDefault();
					return false;
				}
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showWarningSupportDialog("Login7");
				setCursorDefault();
				return false;
			}
		}

		return true;
	}

	/**
	 * Builds a mask of '*' of the given length, used both to fill the proxy password field and to
	 * recognize it unchanged in saveContext. Example: 4 gives "****"; 0 gives an empty string.
	 */
	final static String getPasswordDummy(int length) {
		char[] c = new char[length];
		Arrays.fill(c, '*');
		return new String(c);
	}

	/**
	 * Full constructor: stores the IP flag before building the form, because the Authentication
	 * panel reads ip while it is built. It then registers the validator.
	 */
	public Login(boolean ip) {
		super();

		setName(Context.GUIi18n.getString("Login"));
		
		Context.checkWindowsVersion();
		
		setFocusable(false);
		this.ip = ip;

		try {
			// Building Panel assigns the static fields and ipAddressPanel. If a host lookup or
			// encoding error stops it, an error dialog is shown and the form is left incomplete.
			add(new Panel(), BorderLayout.CENTER);
		} catch (UnknownHostException | UnsupportedEncodingException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			B1OptionPane.showErrorSupportDialog("Login8");
		}

		addInputValidator(new InputValidator() {

			@Override
			public String validate() {

				// Clears any earlier certificate choice so that the checks below see only a
				// certificate chosen during this run.
				Context.setSelectedCertName("");

				Context.setSUserEmpty(sUser.getText().isEmpty());
				Context.setPwEmpty(pwTextField.getPassword().length == 0);
				saveContext();

				String error = "";

				// No password entered: try to use a certificate instead
				if (Context.isPwEmpty()) {
					setCursorWait();
					B1OdataServices.setCertificateToSSLContext();
					setCursorDefault();
				} 

				if (Context.getSelectedCertName().isEmpty() && sUser.getText().isEmpty()) {
					error += "\n" + Context.GUIi18n.getString("Login2");
				}

				if (Context.getSelectedCertName().isEmpty() && pwTextField.isEnabled() && pwTextField.getPassword().length == 0) {
					error += "\n" + Context.GUIi18n.getString("Login3");
				}

				// Checks if ip based

				if (ip) {
					if (!sapRouterPWPanel.isValidPassword()) {
						error += "\n" + Context.GUIi18n.getString("Login4");
					}
					if (!ipAddressPanel.isValidIP()) {
						error += "\n" + Context.GUIi18n.getString("Login5");
					} else {
						Context.setIPAddressSIW(ipAddressPanel.getIPString());						
					}
				}

				// Checks the fields for Windows authentication
				if (Context.isGTAU()) {
					if (WindowDomainUser.getText().isEmpty()) {
						error += "\n" + Context.GUIi18n.getString("Login11");
					}
					if (WindowPassword.getPassword().length == 0) {
						error += "\n" + Context.GUIi18n.getString("Login12");
					}
					if (computerName.getText().isEmpty()) {
						error += "\n" + Context.GUIi18n.getString("Login13");
					}
				}

				// A missing proxy host and a missing proxy port both use key Login6, so a ticked
				// checkbox with both empty shows that message twice.
				if (useProxy.isSelected() && proxyHostName.getText().isEmpty()) {
					error += "\n" + Context.GUIi18n.getString("Login6");
				}

				if (useProxy.isSelected() && proxyPort.getText().isEmpty()) {
					error += "\n" + Context.GUIi18n.getString("Login6");
				}

				// Returns "1" when no check failed; otherwise the Login1 heading followed by the
				// collected lines. Example: empty user and no certificate gives the heading, a
				// blank line, then the Login2 text.
				return error.isEmpty() ? "1"
						: Context.GUIi18n.getString("Login1") + "\n" + error + "\n\n";

			}
		});
	}

	/**
	 *
	 * SystemNumberPanel
	 */
	final class SystemNumberPanel extends B1Panel {

		/**
		 * Text field for the system number, pre-filled from Context. Minimum and maximum sizes
		 * both equal the preferred size, so BoxLayout neither stretches nor shrinks it; the other
		 * field classes below use the same pattern.
		 */
		private class SystemNumber extends JTextField {

			public SystemNumber() throws ParseException {
				super();
				setColumns(18);
				setText(Context.getSystemNumber().trim());
			}

			@Override
			public final Dimension getMaximumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getPreferredSize() {
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
			}
		}

		public SystemNumberPanel() {
			super();

			setBorder(getEmptyBorder5555());
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);

			// Row layout: fixed-width label, field, and a hint label shown only when Windows
			// authentication is off.
			add(new FieldLabel(Context.GUIi18n.getString("SystemNumber")));

			try {
				systemNumber = new SystemNumber();
				add(systemNumber);
				if (!Context.isGTAU()) {
					B1Label lab =  new B1Label(Context.GUIi18n.getString("SystemNumberText"));
					lab.setBorder(getEmptyBorder0505());
				
					add(lab);
				}
			} catch (ParseException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
			}
		}
	}

	/**
	 *
	 * Panel
	 */
	final class Panel extends B1Panel {

		public Panel() throws UnsupportedEncodingException, UnknownHostException {
			setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			// Assigns the static tabbedPane so the proxy checkbox can reach it later.
			tabbedPane = new TabbedPane();
			tabbedPane.setUI(new BasicTabbedPaneUI() {
				@Override
				protected void installDefaults() {
					super.installDefaults();
				}
			});

			setLayout(new BorderLayout());
			add(tabbedPane);
		}

		/**
		 *
		 * TabbedPane
		 */
		private final class TabbedPane extends B1TabbedPane {
			public TabbedPane() throws UnsupportedEncodingException, UnknownHostException {

				super(SwingConstants.TOP);
				
				setBorder(BorderFactory.createEmptyBorder());
				addTab(Context.GUIi18n.getString("Login"), new Authentication());
				addTab(Context.GUIi18n.getString("ProxySettings"), new Proxy());
				// Tab 1 (Proxy) starts enabled only when Context already has a proxy host.
				// UseProxy applies the same test to its initial tick, so both start in the same
				// state.
				setEnabledAt(1, !Context.getProxyHost().isEmpty());
			}

			/**
			 *
			 * Authentication
			 */
			private final class Authentication extends B1Panel {

				/**
				 *
				 * SUserPanel
				 */
				private final class SUserPanel extends B1Panel {

					/**
					 * Field for the S-user, pre-filled from Context. The Runnable posted to the
					 * event queue has an empty body.
					 */
					private final class SUSer extends JTextField {

						public SUSer() {
							super(10);
							setText(Context.getSUser());

							SwingUtilities.invokeLater(new Runnable(){
								@Override
                                public void run() {
                                }
							});
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public SUserPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel("S-User:"));
						add(sUser = new SUSer());
					}
				}

				/**
				 * 
				 * PasswordPanel
				 */
				private final class PasswordPanel extends B1Panel {

					private final class Password extends JPasswordField {

						public Password() throws UnsupportedEncodingException {
							super();
							setColumns(20);

							// When a password is given through the B1pw environment variable or
							// the B1key system property, asterisks are shown in its place instead
							// of the value.
							if (System.getenv("B1pw") != null) {
								setText("***********");
							} else if (System.getProperty("B1key") != null) {
								setText("***********");
							}

							addFocusListener(new FocusListener() {
								@Override
								public void focusLost(FocusEvent e) {
								}

								@Override
								public void focusGained(FocusEvent e) {
									// The first focus gain drops the externally supplied password
									// from Context and clears the placeholder. The listener then
									// removes itself, so later focus changes keep what the user
									// typed.
									Context.setB1pw(null);
									setText("");
									removeFocusListener(this);
								}
							});
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public PasswordPanel() throws UnsupportedEncodingException {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Password")));
						add(pwTextField = new Password());
					}
				}

				/**
				 *
				 * Domain user field text panel
				 */
				private final class WindowDomainUserPanel extends B1Panel {

					private final class DomainUser extends JTextField {

						public DomainUser() {
							// Defaults to the USERDOMAIN and USERNAME environment variables joined
							// by "//".
							super(System.getenv("USERDOMAIN") + "//" + System.getenv("USERNAME"), 30);
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public WindowDomainUserPanel() {
						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Domainuser")));
						add(WindowDomainUser = new DomainUser());
					}
				}

				/**
				 *
				 * Computer name
				 */
				private final class ComputerNamePanel extends B1Panel {

					private final class Computer extends JTextField {

						public Computer(String host) {
							super(host, 30);
						}


						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ComputerNamePanel() {
						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Computername")));
						try { 
							// Prefers the host name from Network; if lookup fails, it falls back
							// to the COMPUTERNAME environment variable.
							add(computerName = new Computer(Network.getHostName()));
							
						} catch (UnknownHostException e) {
							add(computerName = new Computer(System.getenv("COMPUTERNAME")));
						}
					}
				}

				/**
				 *
				 * WindowPasswordPanel
				 */
				private final class WindowPasswordPanel extends B1Panel {

					private final class Password extends JPasswordField {

						public Password() {
							super(20);

						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public WindowPasswordPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Windowpw")));
						add(WindowPassword = new Password());
					}
				}

				/**
				 *
				 * Use Proxy
				 */
				private final class ProxyUseProxyPanel extends B1Panel {

					private final class UseProxy extends JCheckBox {
						private final class ImplementedActionListener implements ActionListener {
							@Override
							public final void actionPerformed(final ActionEvent event) {
								// Flips the tab state instead of copying isSelected(). This stays
								// in step only because the constructor's setSelected call fires no
								// action event and the tab starts in the matching state.
								tabbedPane.setEnabledAt(1, !tabbedPane.isEnabledAt(1));
								Context.setUseProxy(isSelected());
							}
						}

						public UseProxy() {
							super(Context.GUIi18n.getString("useproxy"));

							setBackground(Color.WHITE);
							addActionListener(new ImplementedActionListener());

							// Initial state mirrors the stored proxy host: non-empty host ticks
							// the box and marks the proxy used in Context.
							if (!Context.getProxyHost().isEmpty()) {
								setSelected(true);
								Context.setUseProxy(true);
							} else {
								Context.setUseProxy(false);
							}
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ProxyUseProxyPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(useProxy = new UseProxy());
					}
				}

				public Authentication() throws UnsupportedEncodingException, UnknownHostException {
					super();
					setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					setAlignmentX(LEFT_ALIGNMENT);

					add(new SUserPanel());
					add(new PasswordPanel());
					add(systemNumberPanel = new SystemNumberPanel());

					// IP mode adds the public IP field and the SAProuter password. The IPv6
					// address is shown unless it equals the all-zero IPv6 literal, in which case
					// the IPv4 address is used.
					if (ip) {
						try {
							// Ipv6 has precedence
							ipAddressPanel = Context.getIp6().equals("0000:0000:0000:0000:0000:0000:0000:0000")
									? new IPAddressPanel(Context.getIp4(), Context.GUIi18n.getString("PublicIP"),
											null)
									: new IPAddressPanel(Context.getIp6(), Context.GUIi18n.getString("PublicIP"),
											null);
						} catch (ParseException e) {
							LOGGER.log(Level.SEVERE, e.getMessage(), e);
						}
						// If the IPAddressPanel constructor throws, ipAddressPanel stays null and
						// is still added.
						add(ipAddressPanel);
						add(sapRouterPWPanel = new B1SAProuterPasswordPanel());
					}

					// Add Windows authentication fields
					if (Context.isGTAU()) {
						add(new WindowDomainUserPanel());
						add(new WindowPasswordPanel());
						add(new ComputerNamePanel());
					}

					add(new ProxyUseProxyPanel());
				}
			}

			/**
			 *
			 * Proxy
			 */
			private class Proxy extends B1Panel {
				/**
				 *
				 * ProxyAddressPanel
				 */
				private final class ProxyAddressPanel extends B1Panel {
					/**
					 * Field for the proxy host, pre-filled from Context; getProxyHostName trims
					 * it.
					 */
					private final class ProxyAddress extends JTextField {

						public ProxyAddress() {
							super();
							setColumns(10);
							setText(Context.getProxyHost());
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ProxyAddressPanel() {
						super();
						setFocusable(false);
						setBorder(getEmptyBorder0505());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Hostname")));
						add(proxyHostName = new ProxyAddress());
					}
				}

				/**
				 *
				 * ProxyPortPanel
				 */
				private final class ProxyPortPanel extends B1Panel {

					private final class ProxyPort extends JFormattedTextField {

						public ProxyPort(MaskFormatter portFormatter) {
							super(portFormatter);
							setValue(Context.getProxyPort());
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ProxyPortPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Port")));
						// Five mask positions that accept digits or spaces, so a port up to five
						// characters fits. getProxyPort trims the spaces, e.g. "8080 " becomes
						// "8080". If the mask cannot be built, no field is added and proxyPort
						// stays null.
						String formatterString = "#####";
						String validCharacters = " 0123456789";
						try {
							MaskFormatter portFormatter = new MaskFormatter(formatterString);
							portFormatter.setValidCharacters(validCharacters);
							add(proxyPort = new ProxyPort(portFormatter));
						} catch (ParseException e) {
							LOGGER.log(Level.FINEST, e.getMessage(), e);
						}
					}
				}

				private final class ProxyUserPanel extends B1Panel {

					private final class ProxyUser extends JTextField {

						public ProxyUser() {
							super();
							setColumns(10);
							setText(Context.getProxyUser());
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ProxyUserPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("User")));
						add(proxyUser = new ProxyUser());
					}
				}

				/**
				 *
				 * ProxyPasswordPanel
				 */
				private final class ProxyPasswordPanel extends B1Panel {

					private final class ProxyPassword extends JPasswordField {

						public ProxyPassword() {
							super();
							setColumns(20);
							// A stored password longer than one character is shown as the same
							// number of asterisks and the dummy flag is set, so saveContext can
							// tell it apart from a new entry.
							if (Context.getProxyPassword().length > 1) {
								isProxyPwDummy = true;
								setText(getPasswordDummy(Context.getProxyPassword().length));
							}
						}

						@Override
						public final Dimension getMaximumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getMinimumSize() {
							return getPreferredSize();
						}

						@Override
						public final Dimension getPreferredSize() {
							return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
						}
					}

					public ProxyPasswordPanel() {
						super();

						setBorder(getEmptyBorder5555());
						setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
						setAlignmentX(LEFT_ALIGNMENT);

						add(new FieldLabel(Context.GUIi18n.getString("Password")));
						add(proxyPassword = new ProxyPassword());
					}
				}

				/**
				 *
				 * Proxy
				 */
				public Proxy() {
					super();
					setFocusable(false);
					setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
					setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
					setAlignmentX(LEFT_ALIGNMENT);

					add(new ProxyAddressPanel());
					add(new ProxyPortPanel());
					add(new ProxyUserPanel());
					add(new ProxyPasswordPanel());
				}
			}
		}
	}

	/**
	 *
	 * FieldLabel
	 */
	private final class FieldLabel extends B1Label {

		public FieldLabel(String text) {
			super(text);
		}

		@Override
		public final Dimension getMaximumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getMinimumSize() {
			return getPreferredSize();
		}

		@Override
		public final Dimension getPreferredSize() {
			// Labels have a fixed width of 120 pixels so the fields in each row line up in one
			// column.
			return new Dimension(120, super.getPreferredSize().height);
		}
	}



	/**
	 * Each text getter below returns an empty string when its field was never built, and otherwise
	 * trims the text.
	 */
	private final String getProxyUser() {
		return proxyUser != null ? proxyUser.getText().trim() : "";
	}

	private final String getSUser() {
		return sUser.getText().trim();
	}

	/**
	 * Returns the field's own char array, so the caller can clear it after use.
	 */
	public final char[] getPassword() {
		return pwTextField.getPassword();
	}

	public static final char[] getSAProuterPW() {
		return sapRouterPWPanel.getPassword();

	}

	private final String getIpAddress() {
		return ipAddressPanel != null ? ipAddressPanel.getIPString() : "";
	}

	private final String getSystemNumber() {
		return systemNumber != null ? systemNumber.getText().trim() : "";
	}

	private final String getProxyHostName() {
		return proxyHostName != null ? proxyHostName.getText().trim() : "";
	}

	private final String getProxyPort() {
		return proxyPort != null ? proxyPort.getText().trim() : "";
	}

	/**
	 * Returns null, not an empty array, when the proxy password field does not exist.
	 */
	private static final char[] getProxyPassword() {
		return proxyPassword != null ? proxyPassword.getPassword() : null;
	}

	private final boolean isUseProxy() {
		return useProxy.isSelected();
	}

	/**
	 * Sets the wizard navigation buttons for the initial login state.
	 */
	@Override
	public final void setButtonInformation() {
		Navigator.setButtons(ButtonSetting.INIT_LOGIN_PANEL);
	}

	public boolean loginSteps() {
		return false;
	}

	/**
	 * Clears user, password and system number on screen; Context keeps its values until the
	 * validator next calls saveContext.
	 */
	public final void resetLoginData() {

		pwTextField.setText("");
		sUser.setText("");
		systemNumber.setText("");
	}

	public final void resetPassword() {
		pwTextField.setText("");
	}

	public void setSUser(String user) {

		sUser.setText(user);

	}
}
