/*
 * Names four message kinds: default, success, failed and bold.
 */
package com.sap.support.connectivity.b1.util;

public enum ContextHTMLMessageType {
	DEFAULT, SUCCESS, FAILED, BOLD
};
