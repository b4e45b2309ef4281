/*
 * Starts the remote-connection wizard on the Swing event thread and defines its four pages in
 * order: login, system selection, service booking and a message page. The parent dialog receives
 * the command-line arguments and the name "RCIW", and readParameters turns each recognised flag
 * and the values that follow it into Context settings. Any exception while building the dialog is
 * logged and reported to the user as a support error.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A wizard with UI for logging in, selecting a system and booking services.
 */
public class B1RCIW extends WizardDialog {
	private final static Logger	LOGGER	= Logger.getLogger("global");
	private        SystemSelectionRCIW systemSelect;
	
	/**
	 * @param args
	 */
	public static void main(final String[] args) {
		// Building the dialog on the event dispatch thread keeps Swing work off the main thread,
		// and any exception from the constructor is caught inside run.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					@SuppressWarnings("unused")
					final B1RCIW dialog = new B1RCIW(args);
				} catch (final Exception e) {
					// Logged only at FINEST, so the trace shows up just with fine logging; the
					// user sees the support dialog keyed "B1RCIW1".
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("B1RCIW1");
				}
			}
		});
	}

	public B1RCIW(final String[] args) {
		super(args, "RCIW");
	}

	@Override
	protected final void applyWizardPanels() {
		// The array order is the page order, and LoginRCIW and ServiceBooking cast getNextPanel()
		// to specific page types, so reordering these pages breaks those casts.
		final WizardPanel[] wp = new WizardPanel[] { new LoginRCIW(),
				new SystemSelectionRCIW(),
				new ServiceBooking(),
				new MessagePanel() };
		addPanels(wp);
	}


	@Override
	protected void readParameters(final String[] args)
			throws IllegalArgumentException, UnsupportedEncodingException {
		// Each flag advances i past its own values inside the loop. For example, with {"-proxy",
		// "host", "8080", "-help"}, -proxy reads host and 8080 and leaves i at 3, so -help is read
		// next.
		int i = 0;
		try {
			while (i < args.length) {
				final String arg = args[i++];
				if (arg.matches("-app|-log|-http|-url|-ssh")) {
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.matches("-proxy|-login|-mssql|-wtsnla|-wts")) {
					Context.setBaseParameters(arg, args[i++], args[i++]);
				} else if (arg.matches("-keystore|-hana")) {
					// -keystore and -hana consume four following values each, and -wdg consumes
					// three.
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-help")) {
					B1OptionPane.showInformationDialog("RCIWHELPSTRING");
				} else if (arg.equals("-wdg")) {
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++]);
				} else if (arg.matches("-mssqlx|-hanax|-wtsx|-wdgx|-httpx|-gtax|-gta|-wtsnlax|-sshx")) {
					// The flags ending in x take no value and are stored with an empty string.
					Context.setBaseParameters(arg, "");
				}else if (arg.startsWith("-")){
					B1OptionPane.showInformationDialog("B1RCIW2", arg, Context.MESSAGES.getString("RCIWHELPSTRING"));
					throw new IllegalArgumentException("Unknown Command Line Parameter");					
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			B1OptionPane.showErrorDialog("B1RCIW3");
		}
	}


}
