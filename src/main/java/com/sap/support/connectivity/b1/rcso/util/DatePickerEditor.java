package com.sap.support.connectivity.b1.rcso.util;

import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cell editor of the start date and time; picks through DatePicker.
 */
public class DatePickerEditor extends PickerCellEditor {

	private static final Logger LOGGER = Logger.getLogger("global");

	@Override
	protected Object pick() {
		try {
			return new DatePicker(this).getPickedDate();
		} catch (ParseException e) {
			LOGGER.log(Level.FINEST, e.getMessage(), e);
			return currentValue;
		}
	}
}
