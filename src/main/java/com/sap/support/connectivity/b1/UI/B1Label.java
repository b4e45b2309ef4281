package com.sap.support.connectivity.b1.UI;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * B1Label.
 * 
 */
public class B1Label extends JLabel {
    /**
     * Constructor.
     */
    public B1Label() {
        this(""); //$NON-NLS-1$
    }

    /**
     * Constructor.
     * @param text String
     */
    public B1Label(final String text) {
        // Text is left-aligned unless the alignment constructor is used.
        super(text, SwingConstants.LEFT);
    }

    /**
     * Constructor.
     * @param text Sting
     * @param border border
     */
    public B1Label(final String text, final Border border) {
        this(text);
        // The given border replaces the label's default border.
        setBorder(border);
    }

	/**
	 * Constructor.
	 *
	 * @param text
	 *            String
	 * @param alignment
	 *            alignment
	 */
	public B1Label(final String text, final int alignment) {
		// alignment takes a SwingConstants horizontal value.
		super(text, alignment);
	}

}
