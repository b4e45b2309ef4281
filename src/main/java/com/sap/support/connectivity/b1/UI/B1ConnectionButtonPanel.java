package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.SwingWorker;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * this class contains connect test button and a traffic light.
 *
 */
public class B1ConnectionButtonPanel extends B1Panel {

    /** Logger object.*/
    static final Logger LOGGER
    		= Logger.getLogger("global");
    

    /**
     * Constructor.
     *
     */
    public B1ConnectionButtonPanel() {
        this.setAlignmentX(0);

        this.setBorder(BorderFactory.createCompoundBorder(B1Panel.getEmptyBorder5555(),
            BorderFactory.createTitledBorder(Context.GUIi18n.getString("SCC15")))); //$NON-NLS-1$
        
        // light is static, so every new panel replaces the light that the buttons of all instances
        // read and swap.
        light = new SingleLight();
        add(light);
        add(new ConnectionButtom());

    }

    /**
     * Do not allow height to exceed preferred.
     * @return dimension
     */
    @Override
    public final Dimension getMaximumSize() {
        // Maximum and minimum equal the preferred size, so layouts neither stretch nor shrink the
        // panel.
        return getPreferredSize();
    }


	@Override
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}

    /**
     * Set a preferred size for the panel.
     * @return dimension
     */
    @Override
    public final Dimension getPreferredSize() {
        // Width is fixed at 240. Height follows the layout of the light and the button.
        return new Dimension(240, super.getPreferredSize().height);
    }
    
    private static SingleLight light;
    
    /**
     * Connection check button.
     */
    private class ConnectionButtom extends B1Button {

        /**
         * Constructor.
         */
        public ConnectionButtom() {
            super(Context.GUIi18n.getString("TestConnection")); //$NON-NLS-1$
            this.setFocusable(false);
            this.addActionListener(new ActionListener() {
                /**
                 * Try an initial connection test to the service entry points.
                 * and show the result.
                 * not quiet threadsafe, but sufficient for a user input handling.
                 */
                public void actionPerformed(final ActionEvent e) {
                    B1ConnectionButtonPanel.this.setCursorWait();

                    try {
                        // The light is turned to not-green before the check, so a failed or
                        // throwing check never leaves an earlier green showing.
                        if (light.isGreen()) {
                            light.swap();
                        }
                        // Runs on the event thread, so the UI waits until the check returns. That
                        // is why the wait cursor is set first.
                        final String ok = B1OdataServices.e2eCheck();
                        // Only "X", in any case, counts as success. Any other reply is logged and
                        // shown in the warning.
                        if (ok.equalsIgnoreCase("X")) { //$NON-NLS-1$

                            if (!light.isGreen()) {
                                light.swap();
                            }
                            // The cursor is reset on every path, and before any dialog is shown.
                            B1ConnectionButtonPanel.this.setCursorDefault();

                            final ConnectionSuccessMessage sl = new ConnectionSuccessMessage();
                            // The success dialog is shown from the worker's background thread, so
                            // this listener returns without waiting for it.
                            sl.execute();
                        } else {
                            LOGGER.log(Level.INFO, "E2ECheck: " + ok); //$NON-NLS-1$

                            B1OptionPane.showWarningDialog("ConnectionButton1", ok); //$NON-NLS-1$
                            B1ConnectionButtonPanel.this.setCursorDefault();

                        }
                    } catch (IOException | ODataException ex) {
                        LOGGER.log(Level.FINEST, ex.getMessage(), ex);
                        B1ConnectionButtonPanel.this.setCursorDefault();
                        B1OptionPane.showErrorSupportDialog("ConnectionButton2"); //$NON-NLS-1$
                    }
                }
            });
        }
    }

    /**
     * Connection success message.
     */
    private class ConnectionSuccessMessage extends SwingWorker<Integer, Integer> {
        /**
         * non-Javadoc
         * @see javax.swing.SwingWorker#doInBackground()
         * @return Integer
         * @exception Exception - if the dialog fails
         */
        protected Integer doInBackground() throws Exception {
            B1OptionPane.showInformationDialog("ConnectionButton3"); //$NON-NLS-1$
            return 1;
        }

        /**
         * The result 1 is never used.
         */
        @Override
        protected void done() {
        }
    }
}
