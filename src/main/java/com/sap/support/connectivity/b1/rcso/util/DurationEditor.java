package com.sap.support.connectivity.b1.rcso.util;

/**
 * Cell editor of the duration; picks through DurationPicker.
 */
public class DurationEditor extends PickerCellEditor {

	@Override
	protected Object pick() {
		return new DurationPicker(this).getDuration();
	}
}
