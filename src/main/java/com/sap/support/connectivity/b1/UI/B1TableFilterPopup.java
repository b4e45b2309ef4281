/*
 * Shows a one-line popup with a text field at the header point that was right-clicked, filled with
 * that column's current pattern. On each key release the whole text of the field goes to addFilter
 * for the column under the original click, so the table refilters as the user types and an emptied
 * field clears the filter.
 */
package com.sap.support.connectivity.b1.UI;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

public class B1TableFilterPopup extends JPopupMenu {
	private JTextField tf;
	private JTable jt;
	private B1Button filterButton;
    private MouseEvent me;
    
    public B1TableFilterPopup(final B1Table jt, final MouseEvent me) {
        this.jt = jt;
        this.me = me;
    
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));

        add(new Label("Filter:"));
        add(tf = new JTextField(20));

        // The column comes from the saved click point; outside every column it is -1, which gives
        // empty text.
        tf.setText(jt.getRowFilter(jt.getTableHeader().columnAtPoint(me.getPoint())));
        
        tf.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			// keyReleased is used so the field already holds the new character; the column is
			// found again from the same point each time.
			public void keyReleased(KeyEvent e) { jt.addFilter(tf.getText(), jt.getTableHeader().columnAtPoint(me.getPoint())); }
			public void keyPressed(KeyEvent e) {}
		});

        // The minimum height is taken from the popup's preferred height at this point.
        tf.setMinimumSize(new Dimension(100, getPreferredSize().height));
    
        show(jt.getTableHeader(), me.getX(), me.getY());
        // Focus is requested after show, so typing goes into the field.
        tf.requestFocus();
    }
}
