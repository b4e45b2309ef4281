/*
 * Hosts the tabbed configuration step that follows login. Constructing the screen builds a
 * ConfigPanel, which creates the one static TabbedPane and a change listener that records the
 * selected tab's title and initialises that tab. LoginRCSC calls init once, guarded by
 * isInitialized, and init adds the tabs. After that, the wizard's Next, Finish and Cancel handling
 * and the NavigatorTabAction methods all forward to the same static tabbedPane. Because
 * configPanel and tabbedPane are static, the most recently constructed screen is the one that
 * init, the static lookup getTabPaneComponent and closeAll work with.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.UI.B1ConnectionButtonPanel;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.rcsc.pane.BookedServicesPane;
import com.sap.support.connectivity.b1.rcsc.pane.ControlPane;
import com.sap.support.connectivity.b1.rcsc.pane.GeneralPane;
import com.sap.support.connectivity.b1.rcsc.pane.IPPane;
import com.sap.support.connectivity.b1.rcsc.pane.LogPane;
import com.sap.support.connectivity.b1.rcsc.pane.OpenServicesPane;
import com.sap.support.connectivity.b1.rcsc.pane.OptionsPane;
import com.sap.support.connectivity.b1.rcsc.pane.PasswordPane;
import com.sap.support.connectivity.b1.rcsc.pane.RouteTabPane;
import com.sap.support.connectivity.b1.rcsc.pane.TabbedPane;
import com.sap.support.connectivity.b1.rcsc.pane.TracePane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import org.apache.olingo.odata2.api.exception.ODataException;

public class ConfigurationScreen extends WizardPanel {
	private static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Assigned in the constructor and used by init and doNext, so a second ConfigurationScreen
	 * redirects both to its own panel.
	 */
	static ConfigPanel configPanel;
	private static B1ConnectionButtonPanel connectionPanel;
	private static final String SCCTAB = "SCC8";
	/**
	 * Adds every given button to one ButtonGroup, so selecting one deselects the others; an empty
	 * array gives an empty group.
	 */
	private static final class Group extends ButtonGroup {
		public Group(final AbstractButton[] buttons) {
			for (int i = 0; i < buttons.length; i++) {
				add(buttons[i]);
			}
		}
	}

	/**
	 * Replaced whenever a ConfigPanel is constructed; the navigation actions, doCancel,
	 * setButtonInformation and getTabPaneComponent all go through it.
	 */
	private static TabbedPane tabbedPane;
	/**
	 * Forwards prev, apply/update, refresh/retrieve and close to the shared tabbedPane, while
	 * undoAction, initTab and getFocus do nothing and validatePane always returns false.
	 */
	static final class ConfigPanel extends B1Panel implements NavigatorTabAction {
		private static String currentTabName;

		@Override
		public final void prevAction() {
			tabbedPane.prevAction();
		}

		@Override
		public final void applyUpdateAction() {
			tabbedPane.applyUpdateAction();
		}

		@Override
		public final void refreshRetrieveAction() {
			tabbedPane.refreshRetrieveAction();
		}

		@Override
		public final void closeAction() {
			tabbedPane.closeAction();
		}

		public ConfigPanel() throws UnknownHostException {
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);

			tabbedPane = new TabbedPane();
			// The anonymous UI only calls the superclass defaults, so the tabs get the basic
			// tabbed-pane UI rather than the one the current look and feel would supply.
			tabbedPane.setUI(new BasicTabbedPaneUI() {

				@Override
				protected void installDefaults() {
					super.installDefaults();
				}
			});
			tabbedPane.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent ce) {
					TabbedPane sourceTabbedPane = (TabbedPane) ce.getSource();
					// The title stored here is what getTabName returns afterwards, so it always
					// names the most recently selected tab.
					setTabName(sourceTabbedPane.getTitleAt(sourceTabbedPane.getSelectedIndex()));
					tabbedPane.initTab();
				}
			});

			add(tabbedPane);
		}

		/**
		 * Static, so it can be read without a panel instance; it returns null until the first
		 * selection change.
		 */
		protected static final String getTabName() {
			return ConfigPanel.currentTabName;
		}

		protected final void setTabName(final String tabName) {
			ConfigPanel.currentTabName = tabName;
		}

		/**
		 * Adds the tabs in a fixed order, with the Options title as a literal rather than a
		 * resource string. One try block covers every addTab, so if, for example, TracePane's
		 * constructor throws an IOException, the Config3 warning is shown and Log, IPStatic,
		 * Password and the service tabs are never added. Nothing is rethrown, so init still marks
		 * the screen initialised.
		 */
		public final void addTabs() throws ParseException, ODataException {
			try {
				tabbedPane.addTab(Context.GUIi18n.getString("General"), new GeneralPane());
				tabbedPane.addTab("Options", new OptionsPane());
				tabbedPane.addTab(Context.GUIi18n.getString("RouteTable"), new RouteTabPane());
				tabbedPane.addTab(Context.GUIi18n.getString("Trace"), new TracePane());
				tabbedPane.addTab(Context.GUIi18n.getString("Log"), new LogPane());
				tabbedPane.addTab(Context.GUIi18n.getString("IPStatic"), new IPPane());
				tabbedPane.addTab(Context.GUIi18n.getString("Password"), new PasswordPane());
				// Partners get neither the booked-services tab nor the open-services tab.
				if (!Context.isPartner())
				tabbedPane.addTab(Context.GUIi18n.getString("BookedServices"),
					new BookedServicesPane());
				if (!Context.isPartner())
				tabbedPane.addTab(Context.GUIi18n.getString("OpenServices"), new OpenServicesPane());
			} catch (IOException | InterruptedException ex) {
				LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
				B1OptionPane.showWarningDialog("Config3");
			} catch (NumberFormatException nfe) {
				LOGGER.log(Level.SEVERE, nfe.getMessage(), nfe);
				B1OptionPane.showWarningDialog("Config12");
			}
		}

    @Override
    public void undoAction() {
      // Do nothing
    }

    @Override
    public void initTab() {
      // Do nothing
    }

    @Override
    public boolean validatePane() {
      // Do nothing
      return false;
    }

    @Override
    public void getFocus() {
      // Do nothing
    }
	}
	/**
	 * Set only by init, and only after addTabs returns, so LoginRCSC adds the tabs a single time.
	 */
	private boolean isInit = false;

	public ConfigurationScreen() {
		setName(Context.GUIi18n.getString("SCC1"));
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		setAlignmentX(Component.LEFT_ALIGNMENT);
		try {
			// If the ConfigPanel constructor throws, the error dialog is shown and configPanel
			// keeps its earlier value, which is null for the first screen.
			add(configPanel = new ConfigPanel());
		} catch (UnknownHostException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			B1OptionPane.showErrorDialog("Config2");
		}

		// This validator returns the same value "1" on every call, whatever the fields contain.
		addInputValidator(new InputValidator() {
			@Override
			public final String validate() {
				return "1";
			}
		});
	}

	public final boolean isInitialized() {
		return isInit;
	}

	/**
	 * Requires configPanel to have been built by a constructor; it is called from
	 * LoginRCSC.doNext.
	 */
	public final void init() throws UnsupportedEncodingException, IOException, ODataException, ParseException {
		configPanel.addTabs();
		isInit = true;
	}

	@Override
	protected final boolean doNext() {
		setCursorWait();
		// The last Navigator action chooses the step: "Next" applies the tabs' updates, "Finish"
		// refreshes them, and any other action does neither. The fourth button is relabelled Close
		// in every case.
		if (Navigator.getLastAction().equals("Next"))
			configPanel.applyUpdateAction();
		if (Navigator.getLastAction().equals("Finish"))
			configPanel.refreshRetrieveAction();

		setCursorDefault();
		Navigator.setButtonsText(new String[] {null, null, null, Context.GUIi18n.getString("Close")});

		return false;
	}

	@Override
	protected final boolean doCancel() {
		// The result of isValidTab is not used here.
		tabbedPane.isValidTab(tabbedPane.getSelectedIndex());
		// On logout-on-close, the login panel's password is cleared, only the first two buttons
		// are shown and enabled, and button 0 is clicked. The dialog is then hidden whether or not
		// this branch runs.
		if (GeneralPane.isLogoutOnClose()) {
			LoginRCSC loginPanel = (LoginRCSC) getPrevPanel();
			loginPanel.resetPassword();
			Navigator.setButtonsVisible(true, true, false, false);
			Navigator.setButtonsEnable(true, true, false, false);
			Navigator.doButtonClick(0);
			loginPanel.setButtonInformation();
		}

		wizardDialog.setVisible(false);
			
		return false;
	}

	@Override
	public final void setButtonInformation() {
		tabbedPane.initTab();
	}
	
	/**
	 * Called from the tray's exit item; it stops the version search even when no dialog was ever
	 * opened.
	 */
	public static final void closeAll() {
		GeneralPane.stopVersionSearch();
		if (wizardDialog != null)
			wizardDialog.dispose();
	}
	
	/**
	 * Takes a resource key, not a displayed title, and resolves it through GUIi18n before the
	 * lookup; the Options tab is added under the literal "Options".
	 */
	public static final ControlPane getTabPaneComponent(String compName) {
		return (ControlPane) tabbedPane.getTabPaneComponent(Context.GUIi18n.getString(compName));
	}
}
