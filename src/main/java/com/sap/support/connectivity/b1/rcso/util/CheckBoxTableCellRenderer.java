/*
 * A single check box serves every cell. Each call resets its state and colours, so nothing from
 * the previous cell carries over.
 */
package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Boolean cell as a centred check box.
 */
public class CheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	public CheckBoxTableCellRenderer() {
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Only Boolean.TRUE ticks the box; null, false or any other type shows it empty.
		setSelected(Boolean.TRUE.equals(value));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		return this;
	}
}
