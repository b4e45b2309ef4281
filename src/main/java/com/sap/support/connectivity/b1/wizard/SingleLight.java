package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;

/**
 * class for status display
 * 
 * This class shows a single traffic light.
 *
 */
public class SingleLight extends B1Panel {

	/**
	 * Padding by traffic light.
	 * 
	 */
	private static final class LightPanel extends B1Panel {

		/** light which switches colors */
		private final Light light = new Light();

		/** button without focus and border and with changeable color indicator */
		private static class Light extends B1Button {

			/**	red indicator icon.	*/
			static final ImageIcon iconRed = new ImageIcon(SingleLight.class.getResource("/resources/Disconnected.png"));
			/** green indicator icon. */
			static final ImageIcon iconGreen = new ImageIcon(SingleLight.class.getResource("/resources/Connected.png"));

			/**
			 * constructor
			 */
			public Light() {

				// Every light starts red; it turns green only through swap.
				setIcon(iconRed);
				setFocusable(false);
				setFocusPainted(false);
				setContentAreaFilled(false);
				setBorder(B1Panel.getEmptyBorder5555());
				setBackground(new Color(240, 240, 240));
			}

			/** @return true if traffic light is green */
			public final boolean isGreen() {
				// The colour is judged by identity against the shared static icons, not by
				// comparing images.
				return getIcon() == iconGreen;
			}

			/** switch icon from red to green or vice versa */
			public final void swap() {

				setIcon(getIcon() == iconRed ? iconGreen : iconRed);
				repaint();
			}

			@Override
			public final Dimension getMaximumSize() {
				// Maximum and minimum equal the preferred size, so BoxLayout never stretches or
				// shrinks the light.
				return getPreferredSize();
			}

			@Override
			public final Dimension getMinimumSize() {
				return getPreferredSize();
			}

			@Override
			public final Dimension getPreferredSize() {
				// Returns a fresh Dimension on each call, so callers can change it without
				// affecting the button.
				return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
			}
		}

		/** constructor */
		public LightPanel() {
			setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
			add(light);
		}
	}

	/** this traffic light's own pane */
	private final LightPanel lightPanel = new LightPanel();

	/** switch traffic light from red to green or vice versa */
	public final void swap() {
		lightPanel.light.swap();
	}

	/** @return true if traffic light is green */
	public final boolean isGreen() {
		return lightPanel.light.isGreen();
	}

	/** set traffic light to green */
	public final void setGreen() {
		if (!isGreen()) {
			swap();
		}
	}

	/** set traffic light to red */
	public final void setRed() {
		if (isGreen()) {
			swap();
		}
	}

	/** Constructor has vertical box layout and adds the traffic light pane. */
	public SingleLight() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		add(lightPanel);
	}

	/**
	 * Constructor has vertical box layout and adds the traffic light pane.
	 * 
	 * @param on
	 *            green (= true) or red
	 */
	public SingleLight(boolean on) {
		
		this();
		// Swaps only when the current colour differs from the requested one.
		if (!isGreen() && on || isGreen() && !on) {
			swap();
		}
	}
}
