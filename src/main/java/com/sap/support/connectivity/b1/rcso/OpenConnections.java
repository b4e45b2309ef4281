/*
 * Wizard page where the user switches services on, fills in credentials and times, and enters a
 * SAProuter password, then writes the result back through the OData service. The page stays empty
 * until addServices() builds an information panel, a scrolling B1ServiceOpenerTable and a router
 * panel from Context. The router password panel sits in a static field that the input validator,
 * doNext() and getSapRouterPW() share, and all three need addServices() to have run. doNext()
 * copies the router password into every row, writes the list and queues success messages for the
 * following MessagePanel.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1ConnectionButtonPanel;
import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.UI.B1TextAreaPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.ContextHTMLMessageType;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

import org.apache.olingo.odata2.api.exception.ODataException;

/*
 * The Main Panel of the tool
 */
public class OpenConnections extends WizardPanel {
		static final Logger LOGGER = Logger.getLogger("global");
		private B1ServiceOpenerTable serviceTable;
		private OpenServicePanel osp;
		private InformationPanel informationPanel;
		private SapRouterPanel sapRouterPanel;
	    private static B1SAProuterPasswordPanel sapRouterPWPanel;
	    @SuppressWarnings("unused")
		private static char[] sapRouterPw = "".toCharArray();
		/**
		 * Holds pairs of localized EUDP strings that appear as "key - value" lines in the
		 * information panel. It is a HashMap, so the line order is not fixed.
		 */
		private final static Map<String, String> restrictionMap = new HashMap<>();
		private static B1TextAreaPanel openTextPanel, restrictionTextPanel;

		static {
			restrictionMap.put(Context.GUIi18n.getString("EUDP7"), Context.GUIi18n.getString("EUDP2"));
			restrictionMap.put(Context.GUIi18n.getString("EUDP8"), Context.GUIi18n.getString("EUDP3"));
			restrictionMap.put(Context.GUIi18n.getString("EUDP9"), Context.GUIi18n.getString("EUDP4"));
		}

		private final class InformationPanel extends B1Panel {

			private final class InfoLabel extends B1Label {
				public InfoLabel() {
					setFont(Context.B1FontLarge);
				}

			}

			public InformationPanel() {
				String rt = "";
				setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
				setAlignmentX(LEFT_ALIGNMENT);
				setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
				
				// On restricted systems, an orange warning panel is added above the general text,
				// with an extra note for users who lack restriction authority. The legend lines go
				// into rt, which prefixes the general text; on other systems rt stays empty.
				if (Context.isRestrictedSystem()) {
					restrictionTextPanel = new B1TextAreaPanel(Context.GUIi18n.getString("OpenCon3") + " " + Context.getRestrictionText(), Context.B1Font, Color.ORANGE); 
					if (!Context.isRestrictionAuthority())
						restrictionTextPanel.addtext(Context.GUIi18n.getString("OpenCon4"));
					for (Map.Entry<String, String> set : restrictionMap.entrySet()) 
						rt += set.getKey() + " - " + set.getValue() + "\n";
					rt += "\n";
					add(restrictionTextPanel);
				}
				// Build information Panel
				add(openTextPanel = new B1TextAreaPanel(rt + 
						Context.GUIi18n.getString("OpenCon1") + "\n" +
						Context.GUIi18n.getString("OpenCon2"), 
						Context.B1Font, 
						BorderFactory.createEmptyBorder(5, 5, 0, 5)));
			}
		}

		private final class SapRouterPanel extends B1Panel {
			public SapRouterPanel() {
				// The panel is still built when hidden, so sapRouterPWPanel is set for partners
				// too, and the validator and doNext can use it.
				if (Context.isPartner()) // Do not show SAP router password panel for partners 
					setVisible(false);
				setAlignmentX(LEFT_ALIGNMENT);
				add(sapRouterPWPanel = new B1SAProuterPasswordPanel());
				add(new B1ConnectionButtonPanel());
				sapRouterPWPanel.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), sapRouterPWPanel.getBorder()));
			}

			/**
			 * Maximum and minimum follow the preferred size so that BoxLayout does not stretch or
			 * squeeze the router panel.
			 */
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

		private final class OpenServicePanel extends B1Panel {
			private final class ScrollPane extends JScrollPane {
				public ScrollPane() {
					setBorder(getEmptyBorder5555());
					// Each ScrollPane creates a new table and stores it in the outer serviceTable,
					// so after addServices the field points to the table on screen.
					setViewportView(serviceTable = new B1ServiceOpenerTable());
					setViewportBorder(null); // default
					getVerticalScrollBar().setUI(new B1ScrollBarUI());
					getHorizontalScrollBar().setUI(new B1ScrollBarUI());
				}

			}

			private class ConnectionSuccessMessage extends SwingWorker<Integer, Integer> {
				@Override
				protected Integer doInBackground() throws Exception {
					B1OptionPane.showInformationDialog("OpenConnections1");
					return 1;
				}
				@Override
				protected void done(){
				}
			}

			public OpenServicePanel() {
				this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
				this.setAlignmentX(LEFT_ALIGNMENT);
				this.setBorder(getEmptyBorder5555());
				this.add(new ScrollPane());
				this.revalidate();
			}
		}
	    public OpenConnections() {
			setName(Context.GUIi18n.getString("Services"));
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			setAlignmentX(LEFT_ALIGNMENT);
			/*
			 * Validates the table for required fields
			 */
			addInputValidator(new InputValidator() {
				// Returns the string "1" when nothing is missing. Otherwise it returns a header,
				// the table's messages and a router note if the password panel rejects its
				// password. serviceTable and sapRouterPWPanel must already be set by addServices.
				@Override
				public final String validate() {
					final String header = "Missing data in required field: \n";
					String fieldInformation = serviceTable.validateFields();
					if (!sapRouterPWPanel.isValidPassword())
						fieldInformation += "\nSAProuter Password is not valid or confirmed!";
					if (fieldInformation.isEmpty())
						return "1";
					else
						return header + fieldInformation + "\n\n\n";
				}
			});
		}

		@Override
		protected final boolean doNext() {
			/*
			 * Confirm open service request for partners
			 */
			String ret;
        	// Partners must confirm the request; any answer other than the exact string "No"
        	// continues.
        	if (Context.isPartner()) {
        		ret = B1OptionPane.showQuestionInformationDialog("SysSelect1");
        		if (ret.equals("No"))
        			return false;
        	}
			// Wait cursor
			setCursorWait();
			/*
			 * Sets the SAProuter Password of the password panel in all rows
			 */
			serviceTable.adjustPW(sapRouterPWPanel.getPassword()); 
			/*
			 * Write Service List from Table to OData and prepare Output Message Panel for next step
			 */
			try {
				// Runs after adjustPW, so the written list carries the router password in every
				// row. The queued messages are rendered by the next page, which must be a
				// MessagePanel.
				B1OdataServices.writeOpenConList();
				Context.addMessage(ContextHTMLMessageType.SUCCESS, "");
				Context.addMessage(ContextHTMLMessageType.BOLD, Context.GUIi18n.getString("OpenCon5"));
				Context.addMessage(ContextHTMLMessageType.BOLD, Context.GUIi18n.getString("OpenCon6"));
				((MessagePanel)getNextPanel()).showHTMLMessage();
			} catch (final IOException | ODataException | ParseException e) {
				LOGGER.log(Level.FINEST, e.getMessage(), e);
				B1OptionPane.showErrorDialog("OpenConnections2");
				return false;
			}
			LOGGER.log(Level.INFO, "Open services and secure area is updated");
			// Default cursor
			setCursorDefault();
			return true;
		}

		private final void adjustPW() {
			serviceTable.setFirstEditableCell();
			int i;
			TableModel tm = serviceTable.getModel();
			for (i = 0; i < tm.getRowCount(); i++)
				if (((B1RedGreenButton)tm.getValueAt(i, 0)).isSelected())
					if (!String.valueOf(tm.getValueAt(i, 4)).isEmpty())
						break;
			for (i = 0; i < tm.getRowCount(); i++)
				tm.setValueAt(sapRouterPWPanel.getPassword(), i, 4);
		}

		@Override
		public final void setButtonInformation() {
			Navigator.setButtons(ButtonSetting.INIT_PANEL_FINISH);
		}

		/**
		 * Rebuilds the page from Context after login. The earlier information, service and router
		 * panels are removed first so repeated calls don't stack them. The add order sets the
		 * top-to-bottom layout.
		 */
		public final void addServices() {
			if (osp != null)
				remove(osp);
			if (informationPanel != null)
				remove(informationPanel);
			if (sapRouterPanel != null)
				remove(sapRouterPanel);
			// On restricted systems the page title gets a suffix: "Services - " followed by the
			// localized Restricted text.
			setName(((Context.isRestrictedSystem())) ? (Context.GUIi18n.getString("Services") + " - " + Context.GUIi18n.getString("Restricted")) : Context.GUIi18n.getString("Services"));
			add(informationPanel = new InformationPanel());
			add(osp = new OpenServicePanel());
			add(sapRouterPanel = new SapRouterPanel());
			// Lays out the page again after its children changed, so the new panels show without
			// waiting for another event.
			this.validate();
		}
		/**
		 * Reads the live router password from the static panel; this requires addServices to have
		 * run, because the panel is unset before that.
		 */
		public static char[] getSapRouterPW() { return sapRouterPWPanel.getPassword(); }
	}
