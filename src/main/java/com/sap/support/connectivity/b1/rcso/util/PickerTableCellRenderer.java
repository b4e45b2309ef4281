/*
 * Shows each table cell's value as centered text in the table's font, through one shared label.
 * For column index 6 it also looks the cell text up as a restriction key and uses the matching
 * description as the tooltip.
 */
package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Label;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class PickerTableCellRenderer extends B1Label implements TableCellRenderer {
	/**
	 * The EUDP restriction keys and their corresponding description texts
	 */
	private static final Map<String, String> restrictionMap = new HashMap<>();

	static {
		// Keys are restriction key texts and values are description texts. These are the same
		// three pairs the picker dialog builds.
		restrictionMap.put(Context.GUIi18n.getString("EUDP7"), Context.GUIi18n.getString("EUDP2")); //$NON-NLS-1$ //$NON-NLS-2$
		restrictionMap.put(Context.GUIi18n.getString("EUDP8"), Context.GUIi18n.getString("EUDP3")); //$NON-NLS-1$ //$NON-NLS-2$
		restrictionMap.put(Context.GUIi18n.getString("EUDP9"), Context.GUIi18n.getString("EUDP4")); //$NON-NLS-1$ //$NON-NLS-2$
	}


	@Override
	public Component getTableCellRendererComponent(final JTable table, Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {
		// Turning null into an empty string lets the toString calls below run without throwing.
		if (value == null) {
			value = ""; //$NON-NLS-1$
		}
		if (column == 6) {
			// A text that is not a key gives null here, and a null tooltip text removes the
			// tooltip.
			setToolTipText(restrictionMap.get(value.toString()));
		}

		setFont(table.getFont());
		setHorizontalAlignment(SwingConstants.CENTER);
		setText(value.toString());

		// The same label instance is returned for every cell, so all of its state is set again on
		// each call.
		return this;
	}
}
