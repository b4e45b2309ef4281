package com.sap.support.connectivity.b1.util;

// Interface to validate a string input
public interface InputValidator {
	
	/** Validate the input and return the result as a string.
	 */
	String validate();
	
	}
