/*
 * Holds the success flag and per-command log texts from a multi-command run, and can pick out the
 * failed commands.
 */
package com.sap.support.connectivity.b1.util;

import java.util.HashMap;
import java.util.Map;

public class CmdResultMap {

	private final boolean success;
	private final Map<String, String> output;
	private Map<String, String> errors = new HashMap<String, String>();
	/**
	 * Must equal the marker CMDCommands writes, or getErrors finds nothing.
	 */
	private static final String ERROR = "Exit value is:";

	public CmdResultMap(boolean success, Map<String, String> cmdReturnOutput) {
		this.success = success;
		this.output = cmdReturnOutput;
	}

	public boolean succeed() {
		return success;
	}

	public Map<String, String> getOutput() {
		return output;
	}

	/**
	 * Adds each output containing the exit marker to the errors field, which keeps entries from
	 * earlier calls and is returned itself.
	 */
	public Map<String, String> getErrors() {
		for (Map.Entry<String, String> cmd : output.entrySet()) {
			if (cmd.getValue().contains(ERROR)) {
				errors.put(cmd.getKey(), cmd.getValue());
			}
		}
		return errors;
	}
}
