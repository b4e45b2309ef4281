package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Titlebar;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.unattended.UnattendedTrayIcon;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.LOGFormatter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

/**
 * The window of every app: title bar, the current wizard panel (CENTER) and the
 * navigator buttons (SOUTH). The panels are static, so one wizard runs per JVM.
 */
public class WizardDialog extends JFrame {

	private static final Logger LOGGER = Logger.getLogger("global");

	/** wizard panels in page order; index 0 is the login panel */
	private static Vector<WizardPanel> panels = new Vector<WizardPanel>();

	private final B1Titlebar titlebar;

	/** writes the app's log file as HTML rows, at the level Context holds when a record comes */
	private FileHandler logHandler;

	/** variables for coordinates of a drag on the title bar */
	private int pX, pY;

	public WizardDialog(String[] args, String name) {
		panels = new Vector<WizardPanel>();
		try {
			readParameters(args);
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
		// written after the parameters, since -app sets the app name too
		new Context(name);
		Context.setWizardDialog(this);
		try {
			logHandler = new FileHandler(Context.getLogfile());
			logHandler.setFormatter(new LOGFormatter());
			logHandler.setFilter(record -> record.getLevel().intValue() >= Context.getLogLevel().intValue());
			LOGGER.addHandler(logHandler);
			LOGGER.setLevel(Level.ALL);
		} catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
		}

		setUndecorated(true);
		getRootPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(titlebar = new B1Titlebar(), BorderLayout.NORTH);
		titlebar.addMouseListener(new MouseAdapter() {
			public void mousePressed(final MouseEvent me) {
				pX = me.getX();
				pY = me.getY();
			}
		});
		titlebar.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(final MouseEvent me) {
				setLocation(getLocation().x + me.getX() - pX, getLocation().y + me.getY() - pY);
			}
		});

		try {
			applyWizardPanels();
		} catch (UnsupportedEncodingException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
		}
		if (!panels.isEmpty()) {
			getContentPane().add(new Navigator(this).getView(), BorderLayout.SOUTH);
		}
		pack();
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Read the startup parameters of the apps without their own parameter
	 * list.
	 */
	protected void readParameters(String[] args) throws IllegalArgumentException, UnsupportedEncodingException {
		readBaseParameters(args);
	}

	/** the base parameters into Context; also read by B1SYSTRAY, which has no window */
	public static void readBaseParameters(String[] args) throws UnsupportedEncodingException {
		int i = 0;
		try {
			while (i < args.length) {
				final String arg = args[i++];
				if (arg.matches("-app|-log|-url|-ObsPort")) { // ONE VALUE
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.matches("-proxy|-login")) { // TWO VALUES
					Context.setBaseParameters(arg, args[i++], args[i++]);
				} else if (arg.startsWith("-")) {
					Context.setBaseParameters(arg);
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			B1OptionPane.showErrorDialog("Context5");
		}
	}

	/** add the wizard panels of the app; apps without pages add none */
	protected void applyWizardPanels() throws UnsupportedEncodingException {
	}

	/** append the panels in array order and link them front to back */
	protected void addPanels(WizardPanel[] wp) {
		for (int k = 0; k < wp.length; k++) {
			panels.add(wp[k]);
			if (k > 0) {
				wp[k - 1].setNextPanel(wp[k], wp[k - 1]);
			}
		}
	}

	public static Vector<WizardPanel> getPanels() {
		return panels;
	}

	/** the panels are linked to each other, so a panel is its own entry */
	public static WizardPanel getWizPanel(WizardPanel wp) {
		return wp;
	}

	public static Login getLoginPanel() {
		return (Login) panels.elementAt(0);
	}

	/**
	 * Customers have no system selection: the login panel is linked to the
	 * panel after it.
	 */
	public static void removePartnerPanel() {
		if (panels.size() > 1 && panels.elementAt(1) instanceof B1SystemSelectionPanel) {
			WizardPanel partner = panels.remove(1);
			panels.elementAt(0).setNextPanel(partner.getNextPanel(), panels.elementAt(0));
			for (int k = 1; k < panels.size(); k++) {
				panels.elementAt(k).setPrevPanel(panels.elementAt(k - 1));
			}
		}
	}

	/**
	 * The title of the page that Navigator shows. A window smaller than the
	 * page grows to it, within the screen, centred on it.
	 */
	void setWizardTitle(String title) {
		titlebar.setTitle(title);
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		Dimension page = getPreferredSize();
		Dimension size = new Dimension(Math.min(Math.max(getWidth(), page.width), screen.width), Math.min(Math.max(getHeight(), page.height), screen.height));
		if (!size.equals(getSize())) {
			setSize(size);
			setLocationRelativeTo(null);
		}
		validate();
	}

	/**
	 * The wizard ends: the log goes to the backend when it asked for it, and
	 * after an installation the control center starts when the user chose so.
	 */
	@Override
	public void dispose() {
		boolean ending = isDisplayable();
		super.dispose();
		if (ending && logHandler != null) {
			LOGGER.removeHandler(logHandler);
			logHandler.close();
			if (Context.isSendLog()) {
				B1OdataServices.logUpdate();
			}
			if (Context.isRunSCC()) {
				try {
					InstallAndUninstall.startControlCenter();
				} catch (InterruptedException e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
				}
			}
		}
	}

	/** Exit of the unattended tray icon: stop the customer server, remove the icon and end. */
	public void UGTAExit() {
		if (Context.getCustomerServer() != null) {
			Context.getCustomerServer().observerProcessStop();
			Context.getCustomerServer().stop();
		}
		UnattendedTrayIcon.removeTrayIcon();
		dispose();
		System.exit(0);
	}
}
