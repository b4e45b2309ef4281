/*
 * Starts the wizard on the Swing event thread with the command-line arguments. The overrides
 * supply the six wizard panels and parse options into Context.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class B1SIW extends WizardDialog {
	private final static Logger LOGGER = Logger.getLogger("global");

	public B1SIW(final String[] args) {
		super(args, "SIW");
	}

	/**
	 * Construction is queued to the event thread. Any exception is logged at FINEST and reported
	 * through a support error dialog.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					new B1SIW(args);
				} catch (final Exception e) {
					LOGGER.log(Level.FINEST, e.getMessage(), e);
					B1OptionPane.showErrorSupportDialog("B1SIW1");
				}
			}
		});
	}

	@Override
	protected void applyWizardPanels() throws UnsupportedEncodingException{
		// The panels are passed to addPanels in the order of the numbered comments.
		WizardPanel[] wp = {
				/* 1 */ new LoginSIW(),
				/* 2 */ new SystemSelectionSIW(),
				/* 3 */ new PreInstallMessage(),
				/* 4 */ new PreInstallScreen(),
				/* 5 */ new InstallScreen(),
				/* 6 */ new SuccessScreen()
		};
		this.addPanels(wp);
	}

	@Override
	protected void readParameters(final String[] args) throws IllegalArgumentException, UnsupportedEncodingException {
		int i = 0;
		try {
			// i is advanced inside the branches for each value an option takes. For example, with
			// "-proxy h 8080 -save", i moves 0→1→3→4.
			while(i < args.length) {
				final String arg = args[i++];
				// matches needs the whole argument to equal one of the alternatives, not just
				// contain it.
				if (arg.matches("-app|-log|-ip6|-ip4|-url")) { // ONE VALUE
					Context.setBaseParameters(arg, args[i++]);
				} else if (arg.matches("-proxy|-login")){ // TWO VALUES
					Context.setBaseParameters(arg, args[i++], args[i++]);
				} else if (arg.equals("-keystore")) { // FOUR VALUES
					Context.setBaseParameters(arg, args[i++], args[i++], args[i++], args[i++]);
				} else if (arg.equals("-help")) { // FLAG WITHOUT VALUE
					B1OptionPane.showInformationDialog("SIWHELPSTRING");
				} else if (arg.equals("-save")) { // FLAG WITHOUT VALUE
					Context.setSaveIt(true);
				} else if (arg.startsWith("-")) {
					B1OptionPane.showInformationDialog("B1SIW2", arg, Context.MESSAGES.getString("SIWHELPSTRING"));
					throw new IllegalArgumentException("Unknown Command Line Parameter");
				}
			}
		} catch (final ArrayIndexOutOfBoundsException e) {
			B1OptionPane.showErrorDialog("B1SIW3");
		}
	}
}
