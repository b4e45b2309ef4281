package com.sap.support.connectivity.b1.util;

import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;

import javax.swing.DefaultSingleSelectionModel;

/**
 * Selection model whose listeners may veto a change of the selected index;
 * old and new index are handed on as Integer.
 */
public class VetoableSingleSelectionModel extends DefaultSingleSelectionModel {

	private final VetoableChangeSupport vetoSupport = new VetoableChangeSupport(this);

	public void addVetoableChangeListener(final VetoableChangeListener listener) {
		vetoSupport.addVetoableChangeListener(listener);
	}

	@Override
	public void setSelectedIndex(final int index) {
		try {
			vetoSupport.fireVetoableChange("selectedIndex", Integer.valueOf(getSelectedIndex()), Integer.valueOf(index)); //$NON-NLS-1$
		} catch (PropertyVetoException e) {
			return;
		}
		super.setSelectedIndex(index);
	}
}
