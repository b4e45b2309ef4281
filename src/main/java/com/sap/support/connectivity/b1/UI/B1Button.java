/*
 * A Swing button that never takes keyboard focus and never paints a focus ring. The text
 * constructors keep the look-and-feel border, while the icon constructor uses a white background
 * and foreground and a 5-pixel empty border around the icon.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * B1Button.
 */
public class B1Button extends JButton {
    /**
     * Default constructor for button.
     *
     */
    public B1Button() {
        // Delegates with an empty label so this button gets the same focus and opacity settings as
        // a labelled one.
        this(""); //$NON-NLS-1$
    }

    /**
     * Method B1Button.
     *
     * @param label String
     */
    public B1Button(final String label) {
        super(label);
        this.setFocusable(false);
        setFocusPainted(false);
        this.setOpaque(true);
    }

    /**
     * Method B1Button.
     *
     * @param singleIcon ImageIcon
     */
    public B1Button(final ImageIcon singleIcon) {
        super(singleIcon);
        setForeground(Color.WHITE);
        setBackground(Color.WHITE);
        setFocusable(false);
        setBorder(new EmptyBorder(5, 5, 5, 5));
        this.setOpaque(true);
        setFocusPainted(false);
    }

}
