/*
 * Wizard page that passes a code between the two sides of an unattended session, with the side
 * chosen by Context.isuGTASAPSide(). On the SAP side the page shows a text field, and Next sends
 * its text through an SAPClient to a fixed host and port. On the customer side the page stays
 * empty, and Next starts a CustomerServer that is given a new StatusPanel. Cancel stops that
 * server if one was started.
 */
package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

public class PhoneCode extends WizardPanel {

	static final Logger LOGGER = Logger.getLogger("global");
	private JTextField code;
	private SAPClient client;
	private CustomerServer customerServer;

	final class Panel extends B1Panel {

		public Panel() {
			setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
			// Sets the outer code field. The Panel is built only on the SAP side, so code stays
			// null on the customer side, and only the SAP branch of doNext reads it.
			PhoneCode.this.code = new JTextField(20);
			this.add(PhoneCode.this.code);
		}
	}

	public PhoneCode() {
		this.setName(Context.GUIi18n.getString(Context.isuGTASAPSide() ? "SAP" : "Customer"));
		if (Context.isuGTASAPSide()) {
			this.add(new Panel(), BorderLayout.CENTER);
		}
	}

	@Override
	protected final boolean doNext() {
		setCursorDefault();
		if (Context.isuGTASAPSide()) {
			try {
				this.client = new SAPClient("10.88.165.54", 24842);
				this.client.send(code.getText());
				this.client.stop();
				this.doCancel();
			} catch (IOException | InterruptedException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
			}
		} else {
			try {
				this.customerServer = new CustomerServer(new StatusPanel());
			} catch (URISyntaxException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
			} catch (IOException e) {
				LOGGER.log(Level.SEVERE, e.getMessage(), e);
				B1OptionPane.showErrorDialog("MessageIDString", e.getMessage());
			}
		}
		// Failures are only logged and shown in a dialog, so Next returns true on both sides
		// whatever happened.
		return true;
	}

	@Override
	protected final boolean doCancel() {
		if (this.customerServer != null) {
			this.customerServer.stop();
		}
		return true;
	}

	@Override
	public final void setButtonInformation() {
		Navigator.setButtonsEnable(4, false, false, false, true);
	}
}
