/*
 * Starts the RCSO wizard on the Swing event thread and sets its page order: login, system
 * selection, open connections and a closing message page.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.WizardDialog;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.EventQueue;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * B1RCSO.class main program class, starts the RCSO wizard
 *
 */
public class B1RCSO extends WizardDialog {
    private static final Logger LOGGER = Logger.getLogger("global");

    public B1RCSO(final String[] args) {
        super(args, "RCSO");
    }

    public static void main(final String[] args) {
        // The dialog is built inside invokeLater so construction happens on the event dispatch
        // thread; an exception from the constructor is logged at FINEST and shown in the support
        // error dialog under key B1RCSO1.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    B1RCSO frame = new B1RCSO(args);
                } catch (final Exception e) {
                    LOGGER.log(Level.FINEST, e.getMessage(), e);
                    B1OptionPane.showErrorSupportDialog("B1RCSO1", e.getMessage());
                }
            }
        });
    }

    @Override
    protected void applyWizardPanels() throws UnsupportedEncodingException {
        // Array order is page order; the doNext methods cast getNextPanel() to concrete panel
        // types, so a reorder has to keep those casts valid.
        WizardPanel[] wp = new WizardPanel[]{new LoginRCSO(), new SystemSelectionRCSO(), new OpenConnections(), new MessagePanel()};
        addPanels(wp);
    }
}
