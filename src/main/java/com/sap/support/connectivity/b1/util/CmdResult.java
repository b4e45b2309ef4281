/*
 * Pairs one command's success flag with its log text, which is null when an exception stopped the
 * run.
 */
package com.sap.support.connectivity.b1.util;

public class CmdResult {

	private final boolean success;
	private String output;

	public CmdResult(boolean success, String output) {
		this.success = success;
		this.output = output;
	}

	public boolean succeed() {
		return success;
	}

	public String getOutput() {
		return output;
	}
}
