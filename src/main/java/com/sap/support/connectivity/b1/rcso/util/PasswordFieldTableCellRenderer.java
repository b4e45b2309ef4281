/*
 * A single password field is reused for every cell, taking the table's font on each call.
 */
package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a password cell (String or char[]) masked.
 */
public class PasswordFieldTableCellRenderer extends JPasswordField implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Null shows as empty, a char[] becomes a String, and any other value uses toString.
		setText(value == null ? "" : value instanceof char[] ? new String((char[]) value) : value.toString());
		setFont(table.getFont());
		return this;
	}
}
