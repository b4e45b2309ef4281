package com.sap.support.connectivity.b1.rcsc;

import static org.junit.Assert.assertEquals;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.siw.SiwTest;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.StartApp;

import java.awt.EventQueue;

import org.junit.After;
import org.junit.Test;

/** B1SYSTRAY, as the autostart entry starts it: only the tray icon. */
public class SystrayTest {

	@After
	public void stop() throws Exception {
		SiwTest.run("pkill", "-f", "--", "-app B1RCSC -login S0001 123456");
		SiwTest.run("sc.exe", "stop", "SAPRouter");
	}

	@Test
	public void startStopWorksAndOpenStartsTheControlCenterWithTheLogin() throws Exception {
		SiwTest.install();
		Context.setRunSCC(false);
		EventQueue.invokeAndWait(() -> Context.getWizardDialog().dispose());
		StartApp.main(new String[] { "-app", "B1SYSTRAY", "-login", "S0001", "123456" });
		// the router of the install is running: no General pane to follow here
		TrayTest.stopAndStart();
		// the control center gets the user and system number of the autostart entry
		assertEquals("S0001", Context.getSUser());
		Apps.tray(Context.GUIi18n.getString("Tray3"));
		Apps.waitFor(() -> !SiwTest.run("pgrep", "-f", "--", "-app B1RCSC -login S0001 123456").trim().isEmpty());
		Apps.waitFor(() -> java.awt.SystemTray.getSystemTray().getTrayIcons().length == 0);
	}
}
