package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.wizard.SingleLight;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Toggle shown red when off and green when on, with the pictures of SingleLight.
 */
public class B1RedGreenButton extends JRadioButton {

	static final ImageIcon iconRed = new ImageIcon(SingleLight.class.getResource("/resources/Disconnected.png"));
	static final ImageIcon iconGreen = new ImageIcon(SingleLight.class.getResource("/resources/Connected.png"));

	public B1RedGreenButton(boolean selected) {
		super(iconRed, selected);
		setSelectedIcon(iconGreen);
		setHorizontalAlignment(SwingConstants.CENTER);
		setFocusPainted(false);
	}
}
