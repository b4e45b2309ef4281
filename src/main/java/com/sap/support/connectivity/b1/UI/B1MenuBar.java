/*
 * A menu bar that serves as the title bar of an undecorated window and lets the user drag that
 * window. A press stores the pointer position in pX and pY, and each drag moves the window by the
 * pointer's displacement from that position.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;

/**
 * B1MenuBar.
 * 
 */
public class B1MenuBar extends JMenuBar {

	/** B1Titlebar. */
	private B1Titlebar tb;

	/**
	 * Constructor.
	 */
	public B1MenuBar(final Window w, final String title) {
		setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		this.setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder());
		this.add(tb = new B1Titlebar(title, false, true, false));

		// set the frame moveable
		this.addMouseListener(new MouseAdapter() {

			public void mousePressed(final MouseEvent me) {
				// get coordinates for window
				pX = me.getX();
				pY = me.getY();
			}
		});

		this.addMouseMotionListener(new MouseAdapter() {
			public void mouseDragged(final MouseEvent me) {
				// For example, a press at (10,5) and a drag event at (30,8) move the window by
				// (20,3). Since the bar moves with the window, later events are measured against
				// the same offset.
				w.setLocation(w.getLocation().x + me.getX() - pX, w.getLocation().y + me.getY() - pY);
			}
		});

	}

	public void setTitle(String title) {
		tb.setTitle(title);
		
	}

	/** variables for coordinates. */
	int pX, pY;

}
