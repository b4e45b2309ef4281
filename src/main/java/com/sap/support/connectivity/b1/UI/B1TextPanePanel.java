/*
 * Shows a string in a read-only, non-focusable, transparent text pane that sits in a bordered
 * panel inside a scroll pane.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JTextPane;

public class B1TextPanePanel extends B1Panel {
	public B1TextPanePanel(String text, String contentType) {
		this.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		this.setAlignmentX(Component.LEFT_ALIGNMENT);

        B1TextPane textPane = new B1TextPane(contentType);
        
        // The prefix is added to every text, whatever contentType is given.
        text = Context.HTMLDEFAULTFONTSIZE + text;
    	
        textPane.setText(text);
        		
        B1Panel panel = new B1Panel();
		panel.setLayout(new BorderLayout());
		panel.add(textPane, BorderLayout.CENTER);

		panel.setBorder(getEmptyBorder0505());
		panel.setOpaque(false);

        B1ScrollPane scrollPane = new B1ScrollPane(panel);
		
		this.add(scrollPane);
	}

	private class B1TextPane extends JTextPane {	
        public B1TextPane(String contentType) {
            // Must come before setText, which parses the text with the editor kit for this content
            // type, such as HTML.
            setContentType(contentType);
            setEditable(false);
            setFocusable(false);
            setOpaque(false);
        }
    }
}
