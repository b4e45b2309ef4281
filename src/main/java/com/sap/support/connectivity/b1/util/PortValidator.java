/*
 * Checks that a port lies in 0..65535, given as an int or as text. Text is trimmed first, and
 * anything that does not parse as an int is invalid.
 */
package com.sap.support.connectivity.b1.util;

public class PortValidator {
    public static final boolean isValidPort(final int port) {
        if (port < 65536 && port > -1)
            return true;
        return false;
    }

    public static final boolean isValidPort(final String port) {

        try {
            final int iport = Integer.parseInt(port.trim());
            return isValidPort(iport);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
