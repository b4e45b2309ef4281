package com.sap.support.connectivity.b1.rcso.util;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that shows a header text split at "\n" as centred lines;
 * the header's default renderer draws it.
 */
public class MultiLineHeaderRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		StringBuilder sb = new StringBuilder("<html><center>");
		String[] lines = value == null ? new String[0] : value.toString().split("\n");
		for (int i = 0; i < lines.length; i++) {
			sb.append(i > 0 ? "<br>" : "").append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		sb.append("</center></html>");
		return table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, sb.toString(), isSelected, hasFocus, row, column);
	}
}
