/*
 * Edits table cells whose value is itself a B1RedGreenButton. That same button is shown as the
 * editor, and toggling it ends the edit right away. The button is then handed back as the cell's
 * new value.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1RedGreenButton;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class RedGreenButtonEditor extends DefaultCellEditor implements ItemListener {

	private B1RedGreenButton button;



	public RedGreenButtonEditor(final JCheckBox checkBox) {

		super(checkBox);

		checkBox.setFocusPainted(false);
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setVerticalAlignment(SwingConstants.CENTER);
	}

	@Override
	public final Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column) {

		// A null cell gets no editor component.
		if (value == null) {
			return null;
		}

		button = (B1RedGreenButton)value;
		// The listener is added at the start of each edit and removed in getCellEditorValue, so
		// listeners do not pile up across edits.
		button.addItemListener(this);
		button.setFocusPainted(false);

		return button;
	}

	@Override
	public final Object getCellEditorValue() {

		button.removeItemListener(this);
		return button;
	}

	@Override
	public final boolean stopCellEditing() {

		return super.stopCellEditing();
	}

	@Override
	public final void itemStateChanged(final ItemEvent e) {

		// Ends the edit on the first toggle, so the table then fetches the value from
		// getCellEditorValue.
		super.fireEditingStopped();
	}
}
