package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Basic Panel with helpers for standard borders, titled borders and the wait cursor
 * 
 */
public class B1Panel extends JPanel {
	private TitledBorder border = null;

	/**
	 * sets the background
	 * 
	 */
	public B1Panel() {
		// The Border-only constructor skips this call, so it keeps the default background.
		this.setBackground(Color.WHITE);

	}

	public B1Panel(LayoutManager layout) {
		this();
		setLayout(layout);
	}
	/**
	 * Construct a panel with the given border.
	 * 
	 * @param border
	 */
	public B1Panel(Border border) {
		setBorder(border);
	}

	/**
	 * Construct a panel with the given border and layout, containing the given component.
	 * 
	 * @param border
	 * @param comp 
	 * @param layout
	 * @param constraints
	 */
	public B1Panel(Border border, Component comp,LayoutManager layout,String constraints) {
		this(border);
		setLayout(layout);
		add(comp, constraints);
	}
	
	
	
	/**b1:
	 * 
	 * with a Titleborder and a Font
	 * @param Titelfont
	 * @param Titel
	 */
	public B1Panel(String Titel, Font Titelfont)
	{
		this();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setAlignmentX(LEFT_ALIGNMENT);

		// A null or empty title gets only the 5-pixel spacer, and border stays null.
		if (Titel == null || Titel.isEmpty())
			// No Titel available, then set up a spacer only
			this.setBorder(getEmptyBorder5555());

		else {
			// set up a border with titelline and a standard spacer

			this.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), border = BorderFactory.createTitledBorder(Titel)));
			// The font is applied to the titled border itself, not to the panel.
			border.setTitleFont(Titelfont);
		}

	   }

	/**
	 * b1:
	 * 
	 * define standard borders for a frame
	 * 
	 * @return
	 */
	public static final Border getEmptyBorder5555() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

	public static final Border getEmptyBorder0505() {
		return BorderFactory.createEmptyBorder(0, 5, 0, 5);
	}

	/**with a Titleborder and a Font
	 * @param Titel
	 */
	public B1Panel(String Titel){
		this(Titel,Context.B1Font);


	}

	/**
	 * b1:
	 * 
	 * determine the width of the Titled border
	 * 
	 * @return
	 */
	public int getTitleBorderWidth() {
		Insets insets = getInsets();
		// This requires construction with a non-empty title. Otherwise border is null and the call
		// throws NullPointerException.
		return border.getMinimumSize(this).width + insets.left + insets.right;

	}

	public void setMinimumWidth(int width) {
		// This uses the current height, which is 0 before the panel has been laid out.
		setMinimumSize(new Dimension(width, this.getHeight()));

	}

	/**
	 * b1:
	 * 
	 * Darstellung potenziell längerer Aktionen mit dem Wait-Cursor über die Glass-Pane. Das Panel wird dabei nicht
	 * auf disabled gesetzt.
	 */
	public void setCursorWait() {

		int cursorType = Cursor.WAIT_CURSOR;
		// This requires the panel to sit in a window whose top-level ancestor is a
		// RootPaneContainer (JFrame, JDialog and so on). It throws ClassCastException or
		// NullPointerException otherwise.
		Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		// The cursor only shows while the glass pane is visible, so WAIT turns the pane on.
		glassPane.setVisible(cursorType != Cursor.DEFAULT_CURSOR);

	}

	/**
	 * b1:
	 * 
	 * Entfernen der Wait-Darstellung
	 */
	public void setCursorDefault() {
		int cursorType = Cursor.DEFAULT_CURSOR;

		Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		// DEFAULT hides the glass pane again, which ends the wait cursor.
		glassPane.setVisible(cursorType != Cursor.DEFAULT_CURSOR);

	}
	

	
}
