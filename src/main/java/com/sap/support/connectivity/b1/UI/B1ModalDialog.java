/*
 * A base for the application's modal dialogs: owned by the wizard dialog, undecorated, with a
 * B1MenuBar as its draggable title bar. The popup width and height are read from B1PROPERTIES as
 * integer strings, and they set both the minimum size and the centred starting position.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

/**
 * this class uses for implement a B1ModalDialog.
 * 
 */

public class B1ModalDialog extends JDialog {

    /** Log. */
    private static final Logger LOGGER = Logger.getLogger("global"); //$NON-NLS-1$

    /** B1MenuBar. */
    private B1MenuBar mb;
    
    /**
     * Constructor.
     * @param title String
     */
    public B1ModalDialog(final String title) {
        super(Context.getWizardDialog(), title, true);

        final Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Toolkit.getDefaultToolkit().setDynamicLayout(true);

        // Integer.parseInt throws NumberFormatException if either property is not an integer, so
        // construction fails.
        setMinimumSize(new Dimension(Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.popup.width")), //$NON-NLS-1$
                Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.popup.height")))); //$NON-NLS-1$

        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent e) {
                setSize(new Dimension(getWidth(), getHeight()));
                super.componentResized(e);
            }
        });

        // This centres the dialog using the configured size. On a 1920x1080 screen with a 600x400
        // popup, the origin is (660,340). The width comes from the preferred size, not the
        // configured width.
        this.setBounds(dimension.width / 2
                - Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.popup.width")) / 2, //$NON-NLS-1$
            dimension.height / 2
                    - Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.popup.height")) / 2, //$NON-NLS-1$
            this.getPreferredSize().width,
            Integer.parseInt(Context.B1PROPERTIES.getString("b1.ui.size.popup.height"))); //$NON-NLS-1$

        this.getRootPane().setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
        this.getContentPane().setLayout(new BorderLayout(0, 0));
        // setUndecorated only works before the dialog becomes displayable, and the menu bar then
        // takes the place of the native title bar.
        setUndecorated(true);
        this.setJMenuBar(mb = new B1MenuBar(this, title));

    }

}
