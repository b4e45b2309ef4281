/*
 * Manages a single system tray icon for the unattended mode, held in static fields shared by every
 * instance. createTrayIcon builds the icon with a popup menu of Open and Exit items and adds it to
 * the tray. The display methods then show balloon messages whose text is looked up in
 * Context.MESSAGES by key. The menu items act on the wizardDialog shared through WizardPanel, and
 * removeTrayIcon takes the icon back off the tray.
 */
package com.sap.support.connectivity.b1.unattended;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.AWTException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class UnattendedTrayIcon extends WizardPanel {

	private static final Logger LOGGER = Logger.getLogger("global");
	private static TrayMenuItem openItem;
	private static TrayMenuItem exitItem;
	private static TrayIcon trayIcon;
	private static String[] args;

	private static final SystemTray tray = SystemTray.getSystemTray();

	static final class TrayMenuItem extends MenuItem {

		public TrayMenuItem(String label) {
			super(label);
		}

		/**
		 * Builds through the two-argument constructor and then replaces the label with key, so the
		 * label shown is key and the label argument is overwritten.
		 */
		public TrayMenuItem(String name, String label, String key) {
			this(name, label);
			this.setLabel(key);
		}

		public TrayMenuItem(String name, String label) {
			this(label);
			this.setName(name);
		}
	}

	static final class TrayMenu extends PopupMenu {

		public TrayMenu() {
			this.add(openItem = new TrayMenuItem("openItem", Context.GUIi18n.getString("Tray7")));
			openItem.setEnabled(true);
			openItem.addActionListener(new ActionListener() {

				@Override
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					// When there is no dialog to show, Open removes the icon from the tray
					// instead.
					if (wizardDialog != null) {
						wizardDialog.setVisible(true);
					} else {
						tray.remove(trayIcon);
					}
				}
			});
			this.addSeparator();
			this.add(exitItem = new TrayMenuItem("exitItem", Context.GUIi18n.getString("Tray4")));
			exitItem.setEnabled(true);
			exitItem.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Only an exact "Yes" answer from the question dialog leads to UGTAExit; any
					// other answer does nothing.
					if (B1OptionPane.showQuestionInformationDialog("UGTATray1").equals("Yes")) {
						if (wizardDialog != null) {
							wizardDialog.UGTAExit();
						}
					}
				}
			});
		}
	}

	public static final void createTrayIcon() {
		// Without tray support the method returns before trayIcon is assigned. The display methods
		// dereference trayIcon, so they need an earlier call on a platform that supports the tray.
		if (!SystemTray.isSupported()) {
			return;
		}
		trayIcon = new TrayIcon(new ImageIcon(SingleLight.class.getResource("/resources/rsplogo.jpg")).getImage(),
				Context.GUIi18n.getString("UGTA"));
		trayIcon.setPopupMenu(new TrayMenu());
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
	}

	public final void displayWarningMessage(String mkey) {
		trayIcon
				.displayMessage(Context.MESSAGES.getString(mkey), "Warning", TrayIcon.MessageType.WARNING);
	}

	public final void displayInfoMessage(String mkey) {
		trayIcon.displayMessage(Context.MESSAGES.getString(mkey), "Information", TrayIcon.MessageType.INFO);
	}

	public final void displayErrorMessage(String mkey) {
		trayIcon.displayMessage(Context.MESSAGES.getString(mkey), "Error", TrayIcon.MessageType.ERROR);
	}

	public final void createTrayIcon(String[] args) {
		UnattendedTrayIcon.args = args;
		createTrayIcon();
	}

	public static final void removeTrayIcon() {
		if (tray != null) {
			tray.remove(trayIcon);
		}
	}
}
