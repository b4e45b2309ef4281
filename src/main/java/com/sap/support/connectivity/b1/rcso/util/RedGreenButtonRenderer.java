/*
 * One shared button, starting red, copies the selected state of the cell value into its own icon.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1RedGreenButton;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the state of the cell's B1RedGreenButton.
 */
public class RedGreenButtonRenderer extends B1RedGreenButton implements TableCellRenderer {

	public RedGreenButtonRenderer() {
		super(false);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Any value that is not a B1RedGreenButton, null included, renders red.
		setSelected(value instanceof B1RedGreenButton && ((B1RedGreenButton) value).isSelected());
		return this;
	}
}
