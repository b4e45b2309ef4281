/*
 * Swing number formatter for port fields. It accepts whole numbers from 0 to 65534 as Integer,
 * shows null or -1 as an empty field and turns an empty field back into null.
 */
package com.sap.support.connectivity.b1.util;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

public class PortFormatter extends NumberFormatter {
	public PortFormatter() {
		super(new DecimalFormat("#####"));
		this.setMinimum(0);
		this.setMaximum(65534);
		this.setValueClass(Integer.class);
	}

	@Override
	public String valueToString(Object iv) throws ParseException {
		// -1 marks "no port" and shows as blank; a value that is not an Integer fails the cast.
		if ((null == iv) || ( ((Integer) iv).intValue() == -1))
			return "";
		return super.valueToString(iv);
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		if ("".equals(text))
			return null;

		return super.stringToValue(text);
	}
}
