package com.sap.support.connectivity.b1.rcso.util;

/**
 * Cell editor of the EUDP restriction; picks through EUDPPicker.
 */
public class EUDPPickerEditor extends PickerCellEditor {

	@Override
	protected Object pick() {
		return new EUDPPicker(this).getRestriction();
	}
}
