package com.sap.support.connectivity.b1.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs the raw content of the OData requests at FINEST.
 */
public class PrintHelper {

	private static final Logger LOGGER = Logger.getLogger("global");

	/**
	 * Reads the stream completely, logs it between prefix and postfix and
	 * returns a copy that stays readable after the stream is closed.
	 */
	public static final InputStream logRawContent(final String prefix, final InputStream content, final String postfix) throws IOException {
		byte[] buffer = Converter.streamToArray(content);
		print(prefix + new String(buffer, Context.B1PROPERTIES.getString("encoding")) + postfix); //$NON-NLS-1$
		return new ByteArrayInputStream(buffer);
	}

	public static final void print(final String text) {
		LOGGER.log(Level.FINEST, text);
	}
}
