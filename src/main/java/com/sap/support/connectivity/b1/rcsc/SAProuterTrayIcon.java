/*
 * Puts a system-tray icon on screen whose popup menu opens the control center or the RCSC wizard,
 * starts or stops the router service, tests the connection, and exits. All state is static.
 * createTrayIcon(args) stores the arguments, reads the base parameters, then builds the icon and
 * menu, which sets trayIcon and the menu items. The display*Message methods and statusSync need
 * that to have happened on a supported tray. The start/stop label shows Tray1 while the service
 * runs and Tray2 while it is stopped, both in the menu handler and in statusSync.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.rcsc.pane.GeneralPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.SingleLight;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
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

public class SAProuterTrayIcon extends WizardPanel {
  private static String RCSCargs[];
  private static final Logger LOGGER = Logger.getLogger("global");
  private static TrayIcon trayIcon;
  
  /**
   * Stored by createTrayIcon(String[]) so that the Open item can pass the same arguments to a new
   * B1RCSC.
   */
  private static String[] args;
  /**
   * Evaluated at class load. getSystemTray throws UnsupportedOperationException where no tray
   * exists, so there it stays null and createTrayIcon returns at its isSupported check.
   */
  final private static SystemTray tray = SystemTray.isSupported() ? SystemTray.getSystemTray() : null;
  /**
   * These items are assigned only while a TrayMenu is constructed, so they stay null until
   * createTrayIcon builds the menu.
   */
  private static TrayMenuItem openItem;
  private static TrayMenuItem exitItem;
  private static TrayMenuItem startstopItem;
  private static TrayMenuItem connectionItem;
  private static TrayMenuItem reStartItem;
  
  static final class TrayMenuItem extends MenuItem {
	public TrayMenuItem(String label){
	  super(label);
	}

	/**
	 * The name is set first, then shownLabel replaces label, so shownLabel is the text shown.
	 */
	public TrayMenuItem(String name, String label, String shownLabel){
	  this(name, label);
	  setLabel(shownLabel);
	}

	/**
	 * The label constructor runs first, then the component name is set, so name and label can
	 * differ.
	 */
	public TrayMenuItem(String name, String label){
	  this(label);
	  setName(name);
	}
  }
  
  static final class TrayMenu extends PopupMenu {
	public TrayMenu(){
	 /*OPEN ITEM*/
	add(openItem = new TrayMenuItem("openItem", Context.GUIi18n.getString("Tray3")));
	openItem.setEnabled(true);
	openItem.addActionListener(new ActionListener() {
	  @Override
	  public void actionPerformed(ActionEvent e) {
		// Under the B1SYSTRAY app name, the control center is started and the tray icon removed;
		// an interruption is ignored and leaves the icon in place. Otherwise an existing wizard
		// dialog is shown again, or a new B1RCSC is created once none exists.
		if (Context.getAppName().equals("B1SYSTRAY"))
		  try {
		    InstallAndUninstall.startControlCenter();
			tray.remove(trayIcon);
		  } catch (@SuppressWarnings("unused") InterruptedException ex) {
			
		  }
		else
		  if (wizardDialog != null)
			wizardDialog.setVisible(true);
		  else {
			new B1RCSC(args);
			LOGGER.log(Level.INFO, "B1RCSC Application started");
		  }
	    }
	  });

	/*SEPARATOR*/
	addSeparator();
	
	/*START_STOP ITEM*/
	add(startstopItem = new TrayMenuItem("startstopItem", Context.GUIi18n.getString("Tray1"), (SAPRouterCommands.isServiceRunning()) ? Context.GUIi18n.getString("Tray1") : Context.GUIi18n.getString("Tray2")));
	startstopItem.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
		// The new label is set from the action taken rather than by querying the service again;
		// GeneralPane.statusSync then updates the configuration pane too.
		if (SAPRouterCommands.isServiceRunning()) {
		  SAPRouterCommands.stopService();
		  startstopItem.setLabel(Context.GUIi18n.getString("Tray2"));
		} else {
		  SAPRouterCommands.startService();
		  startstopItem.setLabel(Context.GUIi18n.getString("Tray1"));
		}
					
		GeneralPane.statusSync();
		}
	});

	//CONNECTION ITEM
	add(connectionItem = new TrayMenuItem(Context.GUIi18n.getString("TestConnection")));
	connectionItem.addActionListener(new ActionListener() {
	  @Override
	  public void actionPerformed(ActionEvent e) {
	    // A result of "X" gives an INFO balloon with the ConnectionButton3 text; any other string
	    // is shown as the body of an ERROR balloon.
	    String message = SAPRouterCommands.testConnection();
	    trayIcon.displayMessage(message.equals("X") ? Context.MESSAGES.getString("Information") : Context.MESSAGES.getString("Error"),
				  		   	message.equals("X") ? Context.MESSAGES.getString("ConnectionButton3") : message,
				  		   	message.equals("X") ? TrayIcon.MessageType.INFO : TrayIcon.MessageType.ERROR);
	  }
	});
	
	/*SEPARATOR*/
	addSeparator();
	
	/*EXIT ITEM*/
	add(exitItem = new TrayMenuItem("exitItem", Context.GUIi18n.getString("Tray4")));
	exitItem.setEnabled(true);
	exitItem.addActionListener(new ActionListener() {
	  @Override
	  public void actionPerformed(@SuppressWarnings("unused") ActionEvent e) {
	    // On Yes, the dialog is closed and the icon removed; any other answer leaves both in
	    // place.
	    if ((B1OptionPane.showQuestionInformationDialog("Tray1")).equals("Yes")) {
		  ConfigurationScreen.closeAll();
		  tray.remove(trayIcon);
		}
	  }
	});
	}
  }
  
  public SAProuterTrayIcon(ConfigurationScreen panel) {
  }
   
  public static final void createTrayIcon() {
    // Matches the check that left tray null, so tray.add is never reached without a tray.
    if (! SystemTray.isSupported()) 
	  return;
   
    trayIcon = new TrayIcon(new ImageIcon(SingleLight.class.getResource("/resources/rsplogo.jpg")).getImage(), Context.GUIi18n.getString("RCSC"));
    trayIcon.setPopupMenu(new TrayMenu());

    try {
      // An AWTException is only logged at FINEST, so trayIcon and the menu items stay set even
      // though no icon was added.
      tray.add(trayIcon);
    } catch (AWTException ex){
      LOGGER.log(Level.FINEST, ex.getMessage(), ex);
	  }
  }
   
  /**
   * Display Warning
   */ 
  public static final void displayWarningMessage(String mkey) {
    // The literal is the caption and the resolved mkey the body. This needs
    // createTrayIcon to have run, otherwise trayIcon is null.
    trayIcon.displayMessage("Warning", Context.MESSAGES.getString(mkey), TrayIcon.MessageType.WARNING);
  }
  
  /**
   * Display Info
   */
  public static final void displayInfoMessage(String mkey) {
    trayIcon.displayMessage("Information", Context.MESSAGES.getString(mkey), TrayIcon.MessageType.INFO);
  }
  
  /**
   * Display Error
   */
  public static final void displayErrorMessage(String mkey) {
    trayIcon.displayMessage("Error", Context.MESSAGES.getString(mkey), TrayIcon.MessageType.ERROR);
  }

  public static final void createTrayIcon(String args[]) throws java.io.UnsupportedEncodingException {
	// The arguments are stored before the icon is built, so the Open handler always has them.
	SAProuterTrayIcon.args = args;
	WizardDialog.readBaseParameters(args);
    createTrayIcon();
  }
  
  public static final void statusSync() {
    // Needs startstopItem, which exists only after createTrayIcon built the menu on a supported
    // tray.
    startstopItem.setLabel(Context.GUIi18n.getString(SAPRouterCommands.isServiceRunning() ? "Tray1" : "Tray2"));
  }
}
