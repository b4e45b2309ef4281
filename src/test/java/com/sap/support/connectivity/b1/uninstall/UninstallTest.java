/*
 * Installs a router through the SIW test, then runs the uninstall app for system 123456. It checks
 * that the Windows service, the uninstall registry key, the router folder and the backend's router
 * entry are gone. A second run must report that nothing is installed.
 */
package com.sap.support.connectivity.b1.uninstall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.siw.SiwTest;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** UNINSTALL: remove the router installed by B1SIW and its backend data. */
public class UninstallTest {

	/**
	 * Used by both runs below; logs in as customer S0001, whose system is 123456.
	 */
	static void uninstall() throws Exception {
		Apps.start("-app", "UNINSTALL", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		// the page offers the local router (chosen) and the backend data
		Apps.page(UninstallMessage.class);
		Apps.click(Context.getWizardDialog(), Context.GUIi18n.getString("Uninstal7"));
		Apps.click(Context.getWizardDialog(), "Uninstall");
	}

	@Test
	public void removesTheRouterThenFindsNothingInstalled() throws Exception {
		SiwTest.install();

		uninstall();
		Apps.page(UninstallScreen.class);
		Apps.click(Context.getWizardDialog(), "Finish");
		Apps.waitFor(() -> Apps.text(Context.getWizardDialog()).replaceAll("\\s+", " ").contains(Context.GUIi18n.getString("Uninstal8")));
		// sc.exe reports error 1060 when no service of that name exists, so the SAPRouter service
		// was deleted.
		assertTrue(SiwTest.run("sc.exe", "query", "SAPRouter").contains("1060"));
		assertTrue(SiwTest.run("reg", "query", "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SAProuter").contains("ERROR"));
		assertFalse(Files.exists(Paths.get(Context.SAPROUTERPATH)));
		// The backend state is parsed as JSON; its routers map is keyed by system number.
		java.util.Map<?, ?> routers = (java.util.Map<?, ?>) new com.google.gson.Gson().fromJson(Apps.waitForBackendState("routers"), java.util.Map.class).get("routers");
		assertFalse(routers.containsKey("123456"));

		// run again: nothing is installed, and the page says so
		uninstall();
		// With nothing installed, a dialog carrying the Uninstall3 message appears and is answered
		// with Cancel.
		assertTrue(Apps.answer("Cancel").contains(Context.MESSAGES.getString("Uninstall3")));
	}
}
