/*
 * Tests the tray menu of a B1RCSC process that uses RcscTest's install and login. The methods run
 * in name order, which puts closeAsks first and withExitTheProgramEnds, the test that ends the
 * program, last. balloons reads the AWT Label texts of showing windows that have no Swing root
 * pane, to catch tray messages. stopAndStart, which SystrayTest also calls, toggles the router
 * service through the menu.
 */
package com.sap.support.connectivity.b1.rcsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.siw.SiwTest;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.SystemTray;
import java.awt.Window;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tray icon of a B1RCSC process: its menu works on the control center and the router service; Exit comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrayTest {

	@BeforeClass
	public static void setUp() throws Exception {
		RcscTest.installAndLogIn();
	}

	@AfterClass
	public static void stopRouter() throws Exception {
		SiwTest.run("sc.exe", "stop", "SAPRouter");
	}

	/** the texts of the tray's message balloons that show */
	static String balloons() {
		StringBuilder text = new StringBuilder();
		for (Window w : Window.getWindows()) {
			// Dialogs with a Swing root pane are skipped, so only windows without one, such as
			// balloons, are searched.
			if (w.isShowing() && !(w instanceof javax.swing.RootPaneContainer)) {
				labels(w, text);
			}
		}
		return text.toString();
	}

	private static void labels(Container c, StringBuilder text) {
		for (Component child : c.getComponents()) {
			if (child instanceof Label) {
				// Each label's text goes on its own line, and other containers are searched
				// recursively.
				text.append(((Label) child).getText()).append('\n');
			} else if (child instanceof Container) {
				labels((Container) child, text);
			}
		}
	}

	@Test
	public void closeAsksAboutEditsLogsOffAndHidesAndTrayOpenShowsTheLogin() throws Exception {
		// SCC9 ticks an option and leaves it unapplied, so Close has an edit to ask about.
		Apps.click(Context.getWizardDialog(), Context.GUIi18n.getString("SCC9"));
		Apps.click(Context.getWizardDialog(), "Close");
		// applied: with "No" the tick would be undone
		assertTrue(Apps.answer("Yes").contains(Context.MESSAGES.getString("Config10")));
		// Close hides the window, and the Tray3 item shows it again at the login page.
		Apps.waitFor(() -> !Context.getWizardDialog().isVisible());
		Apps.tray(Context.GUIi18n.getString("Tray3"));
		Apps.waitFor(() -> Context.getWizardDialog().isVisible());
		Apps.page(Login.class);
		LoginTest.login("S0001", "customer-pw", "123456");
		Apps.page(ConfigurationScreen.class);
	}

	/** the tray's Stop, then its Start: the service and the item's label follow */
	static void stopAndStart() throws Exception {
		Apps.tray(Context.GUIi18n.getString("Tray1"));
		// After Stop the item's label turns from Tray1 to Tray2, and waiting for that label means
		// the service is down before sc.exe is asked.
		Apps.waitFor(() -> Apps.trayItem(Context.GUIi18n.getString("Tray2")) != null);
		assertFalse(RcscTest.running());
		Apps.tray(Context.GUIi18n.getString("Tray2"));
		Apps.waitFor(() -> Apps.trayItem(Context.GUIi18n.getString("Tray1")) != null);
		assertTrue(RcscTest.running());
	}

	@Test
	public void startStopChangesTheServiceAndTheLabel() throws Exception {
		stopAndStart();
	}

	@Test
	public void testConnectionShowsItsResult() throws Exception {
		Apps.tray(Context.GUIi18n.getString("TestConnection"));
		// The result shows in a balloon rather than a dialog, so its labels are polled.
		Apps.waitFor(() -> balloons().contains(Context.MESSAGES.getString("ConnectionButton3")));
	}

	@Test
	public void withExitTheProgramEnds() throws Exception {
		Apps.tray(Context.GUIi18n.getString("Tray4"));
		assertTrue(Apps.answer("Yes").contains(Context.MESSAGES.getString("Tray1")));
		// Once the exit is confirmed, no tray icon is left.
		assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
		// nothing is left that keeps the program running: no window, no version check, the event queue ends
		for (int i = 0; i < 300 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !t.isDaemon() && t != Thread.currentThread() && !t.getName().startsWith("surefire")); i++) {
			Thread.sleep(100);
		}
		// Lists the names of any threads that remain, so a failure shows what kept the program
		// alive; [] means none.
		assertEquals("[]", Thread.getAllStackTraces().keySet().stream().filter(t -> !t.isDaemon() && t != Thread.currentThread() && !t.getName().startsWith("surefire")).map(Thread::getName).toList().toString());
	}
}
