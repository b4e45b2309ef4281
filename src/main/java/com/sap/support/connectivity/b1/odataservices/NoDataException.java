/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.sap.support.connectivity.b1.odataservices;

@SuppressWarnings("serial")
public class NoDataException extends RuntimeException {

	public NoDataException() {
	}

	/**
	 * @param exception
	 */
	public NoDataException(String exception) {
		super(exception);
	}
}
