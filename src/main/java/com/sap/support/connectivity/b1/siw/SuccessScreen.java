/*
 * Shows the closing wizard page: an HTML summary with the certificate end date, then a row with a
 * status light and a button that runs an end-to-end check, then an optional check box that records
 * whether the SCC is to be started. showHTMLMessage rebuilds the summary and all three sub-panels
 * on each call. The light and the check box are kept in static fields, so the button acts on the
 * light of the most recently built StatusPanel. The check box writes its state to Context on every
 * click.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

public class SuccessScreen extends MessagePanel {

	static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Assigned by each StatusPanel constructor and read by the button handler; being static, it is
	 * shared by every SuccessScreen instance.
	 */
	private static SingleLight light;

	/**
	 * Assigned only when the property enables the check box; otherwise it keeps its previous
	 * value, null at first.
	 */
	private static JCheckBox start;

	// Panel with 2 elements, the button and the status light
	private class StatusPanel extends B1Panel {

		private class Light extends SingleLight
		{

		}

		private class ConnectionButtom extends B1Button {

			public ConnectionButtom() {

				super(Context.GUIi18n.getString("TestConnection"));
				setFocusable(false);

				addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						StatusPanel.this.setCursorWait();
						try{
							// The light is first set to non-green, so it turns green only if this
							// check succeeds; swap toggles the state, which is why each call is
							// guarded.
							if (light.isGreen()) {
								light.swap();
							}
							String messageFromE2ECheck = B1OdataServices.e2eCheck();
							// Check returns with success
							if (messageFromE2ECheck.equalsIgnoreCase("X")) {
								if (!light.isGreen()) {
									light.swap();
								}
								StatusPanel.this.setCursorDefault();
								// The confirmation dialog is opened from the SwingWorker's
								// background thread, after the cursor has been reset.
								ConnectionSuccessMessage worker = new ConnectionSuccessMessage();
								worker.execute();
								// Error or Warning: show a warning window
							} else {
								LOGGER.log(Level.INFO, "E2ECheck: " + messageFromE2ECheck);
								B1OptionPane.showWarningDialog("SuccessScreen1", messageFromE2ECheck);
								StatusPanel.this.setCursorDefault();
							}
						}catch(IOException | ODataException ex){
							LOGGER.log(Level.FINEST, ex.getMessage(), ex);
							StatusPanel.this.setCursorDefault();
							B1OptionPane.showErrorSupportDialog("SuccessScreen2");
						}
					}

				});

			}

		}

		public StatusPanel() {

			setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 10, 10, 10));

			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			add(light = new Light());
			add(new ConnectionButtom());
			setSize(100, super.getPreferredSize().height);

		}

	}

	// Panel with the option to start the SCC, shown depending on the properties
	private class StartPanel extends B1Panel {

		private class StartBox extends JCheckBox {

			private final class ImplementedActionListener implements ActionListener {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The Context flag follows every click, so it always matches the box's last
					// state.
					Context.setRunSCC(((JCheckBox) e.getSource()).isSelected());
				}
			}

			public StartBox(String string, boolean b) {

				super(string, b);

				addActionListener(new ImplementedActionListener());

			}
		}

		public StartPanel() {

			setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 170, 10));
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			setAlignmentX(Component.LEFT_ALIGNMENT);
			if (Context.B1PROPERTIES.getString("b1.ui.siw.startscc").equals("true")) {
				add(start = new StartBox(Context.GUIi18n.getString("Success1"), false));
			}
			setSize(100, super.getPreferredSize().height);
		}
	}

	// Constructor of the main panel
	public SuccessScreen() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		setName(Context.GUIi18n.getString("Summary") );
	}

	// HTML message of the panel
	@Override
	public void showHTMLMessage() {

		Context.resetHTMLmessage(false);

		addHTMLMessage(Context.GUIi18n.getString("InstalSum1") );
		addHTMLMessage("");
		// If reading the certificate end date fails with an I/O error or an interruption, the bold
		// line is written without a date.
		try {
			MessagePanel.addBoldMessage(Context.GUIi18n.getString("InstalSum4") + " "
					+ SAPRouterCommands.getCertificateEndDate());
		} catch (IOException | InterruptedException e) {
			MessagePanel.addBoldMessage(Context.GUIi18n.getString("InstalSum4") );
		}
		addHTMLMessage("");
		addHTMLMessage(Context.GUIi18n.getString("InstalSum2") );
		addHTMLMessage(Context.GUIi18n.getString("InstalSum3") );

		// The editor, status and start panels are replaced on every call. With the BoxLayout set
		// in the constructor, the CENTER constraint has no effect and the add order sets the
		// vertical order.
		removeAll();

	    EditorPanel editorPanel= new EditorPanel();
	    add(editorPanel, BorderLayout.CENTER);

	    // button and light status panel
		add(new StatusPanel(), BorderLayout.CENTER);

		// selectable panel for somebody wants to start the SCC
		add(new StartPanel(), BorderLayout.CENTER);

		// Needed because children were removed and added while the panel may already be visible,
		// so the layout must be recomputed.
		revalidate();

	}



	/**
	 * The returned 1 is never used, since done is empty.
	 */
	private class ConnectionSuccessMessage extends SwingWorker<Integer, Integer> {

		@Override
		protected Integer doInBackground() throws Exception {
			B1OptionPane.showInformationDialog("SuccessScreen3");
			return 1;
		}

		@Override
		protected void done() {
		}
	}

}
