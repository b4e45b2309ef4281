package com.sap.support.connectivity.b1.util;

/**
 * Checks IPv4 addresses (also zero padded, as the IP field shows them) and
 * IPv6 addresses (eight groups, or shortened by one "::"). The all-zero
 * address of an untouched field is not valid.
 */
public class IPValidator {

	private static final String IP4 = "((25[0-5]|2[0-4]\\d|[01]?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d?\\d)";
	private static final String HEX = "[0-9a-fA-F]{1,4}";
	private static final String IP6 = "(" + HEX + ":){7}" + HEX;
	private static final String IP6SHORT = "((" + HEX + ":)*" + HEX + ")?::((" + HEX + ":)*" + HEX + ")?";

	public static final boolean isValidIP(final String ip) {
		if (ip == null || ip.matches("[0.:]*")) {
			return false;
		}
		if (ip.matches(IP4) || ip.matches(IP6)) {
			return true;
		}
		return ip.matches(IP6SHORT) && ip.split(":", -1).length <= 8;
	}
}
