package com.sap.support.connectivity.b1.util;

/**
 * String helpers.
 */
public class StringHelper {

	/**
	 * @return the text between the first start and the next end after it, or ""
	 *         if either is missing
	 */
	public static final String getStringBetween(final String text, final String start, final String end) {
		int from = text == null ? -1 : text.indexOf(start);
		if (from < 0) {
			return ""; //$NON-NLS-1$
		}
		from += start.length();
		int to = text.indexOf(end, from);
		return to < 0 ? "" : text.substring(from, to); //$NON-NLS-1$
	}

	public static final String escapeHTML(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
	}
}
