/*
 * Test wizard page that sends text commands to a customer server whose host and port come from the
 * properties. Each button and Next opens a new SAPClient and stores it in the client field. Start
 * sends ".start", then reads one reply and closes; Stop and Wrong send their text and close at
 * once; Send Nothing only opens a connection. Next sends the contents of the text field and closes
 * the connection.
 */
package com.sap.support.connectivity.b1.testing;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.unattended.CustomerServer;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class PhoneCode extends WizardPanel {

	final class Panel extends B1Panel {

		public Panel() {

			// Basic layout
			setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

			B1Button stop = new B1Button("Stop");
			stop.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					writeToGTAU(".stop");
				}
			});

			B1Button start = new B1Button("Start");
			start.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					writeToGTAU(".start");
					// Reads from the client that writeToGTAU has just opened and left open, since
					// ".start" is the only command it does not close.
					readFromGTAU();
				}
			});

			B1Button nothing = new B1Button("Send Nothing");
			nothing.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Opens a new connection and stores it in client without sending anything or
					// closing it here.
					client = newClient();
				}
			});
			
			B1Button wrong = new B1Button("Wrong");
			wrong.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					writeToGTAU(".sch...");
				}
			});
			
			add(code = new JTextField(10));
			add(stop);
			add(start);
			add(nothing);
			add(wrong);
		}

		protected void readFromGTAU() {
			client.read();
			client.stop();
		}

		protected void writeToGTAU(String cmd) {
			try {

				client = newClient();
				client.send(cmd);

				if (cmd.equals(".start")) {
				} else if (cmd.equals(".stop")) {
				}
				// Every command except ".start" closes the connection at once; ".start" leaves it
				// open for the reply.
				if (!cmd.equals(".start")) {
					client.stop();
				}
			} catch (IOException | InterruptedException e1) {
				LOGGER.log(Level.SEVERE, e1.getMessage(), e1);
				B1OptionPane.showErrorDialog("MessageIDString", e1.getMessage());
			}
		}
    }

	static final Logger LOGGER = Logger.getLogger("global");
	private JTextField code;
	private SAPClient client;
	private CustomerServer customerServer;
	
	public PhoneCode() {

		// Set panel title
		setName(Context.GUIi18n.getString(Context.isuGTASAPSide() ? "SAP" : "Customer")); 

		// Compilation of the center panel
		add(new Panel(), BorderLayout.CENTER);
			
	}

	/** a connection to the customer server that the settings name */
	private static SAPClient newClient() {
		// Integer.parseInt throws a NumberFormatException if the port property is not a decimal
		// integer.
		return new SAPClient(Context.B1PROPERTIES.getString("gta.unattended.test.server"), Integer.parseInt(Context.B1PROPERTIES.getString("gta.unattended.test.port")));
	}

	@Override
	protected final boolean doNext() {
		setCursorDefault();
		
		try {
			client = newClient();
			client.send(code.getText());
			client.stop();
			// In this class doCancel only returns true.
			doCancel();
		} catch (IOException | InterruptedException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("MessageIDString", e.getMessage() );
		}
		return true;
	}

	
	@Override
	protected final boolean doCancel() {
		return true;
	}

	@Override
	public final void setButtonInformation() {
			Navigator.setButtonsEnable(4, false, false, false, true);
	}

}
