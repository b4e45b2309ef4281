package com.sap.support.connectivity.b1.UI;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * ScrollPane without border, with a transparent viewport and B1 styled
 * scrollbars.
 */
@SuppressWarnings("serial")
public class B1ScrollPane extends JScrollPane {

	/**
	 * Constructor for scrollpane without content. Set content later during
	 * runtime.
	 */
	public B1ScrollPane() {
		// The pane and its viewport are both non-opaque, so the parent's background shows through.
		setOpaque(false);
		setAlignmentX(JComponent.LEFT_ALIGNMENT);
		setBorder(BorderFactory.createEmptyBorder());
		setViewportBorder(null);

		// Each scroll bar needs its own UI instance, so the two do not share one.
		this.getVerticalScrollBar().setUI(new B1ScrollBarUI());
		this.getHorizontalScrollBar().setUI(new B1ScrollBarUI());
		this.getViewport().setOpaque(false);
	}

	/**
	 * Constructor to set scrollpane with predefined content.
	 * 
	 * @param comp - the component to be shown within the scrollpane
	 */
	public B1ScrollPane(Component comp) {
		this();
		setViewportView(comp);
	}
}
