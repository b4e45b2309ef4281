package com.sap.support.connectivity.b1.UI;

import javax.swing.JComboBox;

/**
 * B1 combo box that joins the strings of each item with " - " and uses a
 * sorted combo box model.
 *
 */
public class B1StringArrayComboBox<E> extends JComboBox<String> {

	public B1StringArrayComboBox(String[][] items) {
		super();
		addItemList(items);
	}

	public final void addItemList(String[][] items) {
		String[] itemlist = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			StringBuilder sb = new StringBuilder();
			for (int j = 0; j < items[i].length; j++) {
				// The separator goes only between parts: {"A", "B", "C"} becomes "A - B - C", and
				// an empty inner array gives "".
				sb.append((j < items[i].length - 1) ? items[i][j] + " - "
						: items[i][j]);
			}
			itemlist[i] = sb.toString();
		}

		// This replaces the model, so items from earlier calls are dropped.
		setModel(new SortedComboBoxModel<>(itemlist));
	}
}
