/*
 * Puts a read-only, transparent text area in a panel whose minimum, maximum and preferred sizes
 * all equal the panel's computed preferred size, so box layouts neither stretch nor shrink it. The
 * constructors chain, each adding a font, a background or a border to the one before.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class B1TextAreaPanel extends B1Panel {
	private Text textArea;

	public B1TextAreaPanel(String text) {
		setBorder(getEmptyBorder5555());
		setOpaque(false);
        setFocusable(false);

 		add(textArea = new Text(text));

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.setAlignmentX(Component.LEFT_ALIGNMENT);
	}
	
	public B1TextAreaPanel(String text, Font font) {
		this(text);
		textArea.setFont(font);
	}

	public B1TextAreaPanel(String text, Font font,  Color bkcolor) {
		this(text, font);
		
		this.setBackground(bkcolor);
		// Opaque is turned back on so the background colour is painted.
		this.setOpaque(true);
	}

	public B1TextAreaPanel(String text, Font font,  Border border) {
		this(text, font);
		// Replaces the border from getEmptyBorder5555 set by the base constructor.
		this.setBorder(border);
	}
	
	final public void addtext(String text) {
		// Appends to the current text, and revalidate lets the fixed sizes follow the new
		// preferred size.
		textArea.setText(textArea.getText() + text);
		this.revalidate();
	}
	
	final class Text extends JTextArea {
		public Text(String text) {
			super(text);

			// Without a highlighter, selected text is not painted as selected.
			this.setHighlighter(null);
			this.setEditable(false);
			this.setEditable(false);
			this.setOpaque(false);
		}
	}

	@Override
	public final Dimension getMaximumSize() { return getPreferredSize(); }

	@Override
	public final Dimension getMinimumSize() { return getPreferredSize(); }

	@Override
	public final Dimension getPreferredSize() {
		return new Dimension(super.getPreferredSize().width, super.getPreferredSize().height);
	}
}
