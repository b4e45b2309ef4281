package com.sap.support.connectivity.b1.rciw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Border that paints a component (a check box) in the title line of another
 * border and hands the clicks on it to that component. The component is not
 * a child of the container.
 */
public class TableTitledBorder implements Border {

	private static final String FORWARDER = "TableTitledBorder.forwarder";
	private static final int OFFSET = 5;

	private final JComponent comp;
	private final Container container;
	private final Border border;
	private final Rectangle rect = new Rectangle();

	public TableTitledBorder(JComponent comp, Container container, Border border) {
		this.comp = comp;
		this.container = container;
		this.border = border;

		MouseAdapter forwarder = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (rect.contains(me.getPoint()) && TableTitledBorder.this.comp.isEnabled()) {
					((AbstractButton) TableTitledBorder.this.comp).doClick(0);
					TableTitledBorder.this.container.repaint();
				}
			}
		};
		// a new border for the same container replaces the forwarder of the old one
		if (container instanceof JComponent) {
			JComponent jc = (JComponent) container;
			Object old = jc.getClientProperty(FORWARDER);
			if (old instanceof MouseAdapter) {
				jc.removeMouseListener((MouseAdapter) old);
			}
			jc.putClientProperty(FORWARDER, forwarder);
		}
		container.addMouseListener(forwarder);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Insets borderInsets = border.getBorderInsets(c);
		int shift = Math.max(0, (getBorderInsets(c).top - borderInsets.top) / 2);
		border.paintBorder(c, g, x, y + shift, width, height - shift);
		Dimension size = comp.getPreferredSize();
		rect.setBounds(x + OFFSET, y, size.width, size.height);
		SwingUtilities.paintComponent(g, comp, (Container) c, rect);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		Insets insets = border.getBorderInsets(c);
		return new Insets(Math.max(insets.top, comp.getPreferredSize().height), insets.left, insets.bottom, insets.right);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
