package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.rcso.OpenConnections;
import com.sap.support.connectivity.b1.util.Context;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** -log LEVEL writes the app's HTML log file, which reaches the backend when its version answer asks for it. */
public class LogFileTest {

	@Test
	public void logFileAtTheLevelGoesToTheBackend() throws Exception {
		Apps.start("-app", "B1RCSO", "-log", "FINE", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		Apps.page(OpenConnections.class);
		String log = new String(Files.readAllBytes(Paths.get(Context.getLogfile())));
		assertTrue(log.contains("<tr>") && log.contains("FINE </td>"));
		assertFalse(log.contains("FINEST") || log.contains("FINER"));

		Apps.click(Context.getWizardDialog(), "Cancel");
		// the sent HTML log, as the state file writes it
		String state = Apps.waitForBackendState("\\u003ctr\\u003e");
		java.util.List<?> logs = (java.util.List<?>) new com.google.gson.Gson().fromJson(state, java.util.Map.class).get("logs");
		java.util.List<?> sent = (java.util.List<?>) logs.get(0);
		assertTrue(sent.get(2).equals("RCSO") && sent.get(3).toString().contains("FINE </td>"));
	}
}
