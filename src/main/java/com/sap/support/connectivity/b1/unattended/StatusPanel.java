/*
 * Wizard page that keeps a running log of status lines in a scrollable text area. PhoneCode hands
 * a StatusPanel to CustomerServer. addMessage writes each line to the global logger at INFO,
 * appends it with a trailing newline and revalidates the scroll pane. The button row is relabelled
 * so that the fourth button reads Hide.
 */
package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextArea;

public class StatusPanel extends WizardPanel {

	static final Logger LOGGER = Logger.getLogger("global");
	private JTextArea status;
	private ScrollPane sp;

	private final class ScrollPane extends B1ScrollPane {

		public ScrollPane() {
			this.setAlignmentX(Component.LEFT_ALIGNMENT);
			this.setBorder(B1Panel.getEmptyBorder5555());
			// The text area is created and assigned inside the scroll pane constructor. So status
			// is set only once the StatusPanel constructor has built sp, and addMessage depends on
			// both being set.
			this.setViewportView(StatusPanel.this.status = new JTextArea());
			this.setViewportBorder(null);
			this.getVerticalScrollBar().setUI(new B1ScrollBarUI());
			this.getHorizontalScrollBar().setUI(new B1ScrollBarUI());
		}
	}

	public StatusPanel() {
		this.setName(Context.GUIi18n.getString("Status"));
		this.add(this.sp = new ScrollPane());
	}

	public void addMessage(String info) {
		LOGGER.log(Level.INFO, info);
		this.status.append(info + "\n");
		this.sp.revalidate();
	}

	@Override
	protected final boolean doCancel() {
		// The Cancel button carries the "Hide" label. Hide only hides the dialog. Returning false keeps the wizard on this page.
		wizardDialog.setVisible(false);
		return false;
	}

	@Override
	public final void setButtonInformation() {
		Navigator.setButtonsEnable(4, false, false, false, true);
		Navigator.setButtonsText(new String[] {
			null, null, null, "Hide"
		});
	}
}
