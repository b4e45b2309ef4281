/*
 * Draws the scroll bar with a light grey thumb on a white track. Both arrow buttons are replaced
 * by buttons of zero size.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Flat scroll bar without arrow buttons; one instance per scroll bar.
 */
public class B1ScrollBarUI extends BasicScrollBarUI {

	@Override
	protected void configureScrollBarColors() {
		thumbColor = Color.LIGHT_GRAY;
		trackColor = Color.WHITE;
	}

	@Override
	protected JButton createDecreaseButton(int orientation) {
		return createZeroButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation) {
		return createZeroButton();
	}

	/**
	 * A new button on each call, with its preferred, minimum and maximum sizes all zero, so the
	 * layout gives the arrows no room.
	 */
	private static JButton createZeroButton() {
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		button.setMinimumSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		return button;
	}
}
