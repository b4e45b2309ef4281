package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.rciw.B1RCIW;
import com.sap.support.connectivity.b1.rcsc.B1RCSC;
import com.sap.support.connectivity.b1.rcsc.SAProuterTrayIcon;
import com.sap.support.connectivity.b1.rcso.B1RCSO;
import com.sap.support.connectivity.b1.siw.B1SIW;
import com.sap.support.connectivity.b1.testing.B1TEST;
import com.sap.support.connectivity.b1.unattended.B1OBS;
import com.sap.support.connectivity.b1.unattended.B1UGTA;
import com.sap.support.connectivity.b1.unattended.UnattendedTrayIcon;
import com.sap.support.connectivity.b1.uninstall.UnInstall;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Network;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Launcher dialog; main starts the one application chosen by the -app parameter.
 */
public class StartApp extends WizardDialog {

	private static final Logger LOGGER = Logger.getLogger("global");

	public StartApp(String[] args, String name) {
		super(args, name);
	}

	/**
	 * Main entry point. Starts the application selected by the command line
	 * parameter <code>-app</code>.
	 * 
	 * @param args
	 *            parameter from command line
	 */
	public static void main(final String[] args) {
		run(args);
	}

	/**
	 * Execute startup runnable. Afterwards the network interfaces are listed;
	 * an error message is shown if this fails.
	 * 
	 * @param args
	 *            parameter from command line
	 */
	public static void run(final String[] args) {

		// Everything, including argument parsing, runs on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {

				try {
					// flow logic
					readAppParameter(args);

					// App names are matched case-insensitively in separate checks; an unknown name
					// starts nothing.
					if (Context.getAppName().equalsIgnoreCase("B1RCSO")) {

						new B1RCSO(args);
						LOGGER.log(Level.INFO, "B1RCSO Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("B1RCIW")) {

						new B1RCIW(args);
						LOGGER.log(Level.INFO, "B1RCIW Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("B1SIW")) {

						new B1SIW(args);
						LOGGER.log(Level.INFO, "B1SIW Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("UNINSTALL")) {

						new UnInstall(args);
						LOGGER.log(Level.INFO, "UNINSTALL Application started");
					}

					// For B1RCSC, the tray icon is created before the application itself.
					if (Context.getAppName().equalsIgnoreCase("B1RCSC")) {

						// create tray icon
						SAProuterTrayIcon.createTrayIcon();

						new B1RCSC(args);
						LOGGER.log(Level.INFO, "B1RCSC Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("B1TEST")) {

						new B1TEST(args);
						LOGGER.log(Level.INFO, "B1TEST Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("UGTA")) {

						// create tray icon
						UnattendedTrayIcon.createTrayIcon();

						new B1UGTA(args);
						LOGGER.log(Level.INFO, "UGTA Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("OBS")) {

						new B1OBS(args);
						LOGGER.log(Level.INFO, "UGTA Observer Application started");
					}

					if (Context.getAppName().equalsIgnoreCase("B1SYSTRAY")) {
						SAProuterTrayIcon.createTrayIcon(args);
					}

				} catch (Exception e) {

					// Any startup exception is logged and shown in a support dialog; the network
					// check below still runs afterwards.
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("StartApp1", e.getMessage());
				}

				try {
					// are there networks currently connected to the host?
					Network.displayInterfaceInformation();

				} catch (SocketException se) {

					LOGGER.log(Level.SEVERE, se.getMessage(), se);
					// OptionPane: Error message
					B1OptionPane.showErrorDialog("MessageIDString", se.getMessage());
				}
			}
		});
	}

	/**
	 * Read startup parameters from command line. Only <code>-app name</code>
	 * is evaluated; reading stops at the first argument not starting with '-'.
	 * 
	 * @param args
	 *            parameter from command line
	 * @throws IllegalArgumentException
	 *             if args is illegal
	 * @throws UnsupportedEncodingException
	 */
	protected static void readAppParameter(String[] args) throws IllegalArgumentException, UnsupportedEncodingException {

		// Only leading "-" options are read; the first argument not starting with '-' ends
		// parsing, so a later -app is ignored.
		int i = 0;

		// Business One application name given by '-app'
		while (i < args.length && args[i].startsWith("-")) {
			try {
				String arg = args[i++];
				// Other options are skipped one token at a time, so a value after them stops
				// parsing. Example: in "-x foo -app B1SIW", "foo" ends the loop and no app is set.
				if (arg.equals("-app")) {
					// A trailing "-app" with no value throws here; i has already passed the end,
					// so after the dialog the loop stops.
					Context.setBaseParameters(arg, args[i++]);
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				B1OptionPane.showErrorSupportDialog("StartApp2");
			}
		}
	}
}
