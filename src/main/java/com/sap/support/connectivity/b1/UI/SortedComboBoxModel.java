/*
 * The constructor sorts a copy, so the caller's array keeps its order; later additions are placed
 * by a linear scan.
 */
package com.sap.support.connectivity.b1.UI;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model that keeps its items in their natural order.
 */
public class SortedComboBoxModel<E extends Comparable<? super E>> extends DefaultComboBoxModel<E> {

	public SortedComboBoxModel(E[] items) {
		E[] sorted = items.clone();
		Arrays.sort(sorted);
		for (E item : sorted) {
			super.addElement(item);
		}
	}

	@Override
	public void addElement(E element) {
		int i = 0;
		// Skips every item not greater than the new one, so a duplicate lands after its equals:
		// adding 2 to [1,2,3] inserts at index 2.
		while (i < getSize() && getElementAt(i).compareTo(element) <= 0) {
			i++;
		}
		insertElementAt(element, i);
	}
}
