/*
 * Tests the B1RCSC control center against a router installed once for the whole class. setUp
 * installs it through SiwTest, stops the router service and logs in, answering Yes to the offer to
 * start it; stopRouter stops the service at the end. All tests share that one window and router,
 * so settings applied in one test remain for the tests that follow. The helpers read the service's
 * ImagePath from the registry, read files in the router folder, and read the window text after
 * switching tabs; running reads the sc.exe query output.
 */
package com.sap.support.connectivity.b1.rcsc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.rciw.RciwTest;
import com.sap.support.connectivity.b1.rcsc.pane.TabbedPane;
import com.sap.support.connectivity.b1.siw.SiwTest;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JPasswordField;
import javax.swing.table.TableModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** B1RCSC: the control center of a router that B1SIW installed, one test a tab's job. */
public class RcscTest {

	/**
	 * The router service's registry key; its ImagePath value holds the start command whose
	 * switches the tests check.
	 */
	static final String SERVICE = "HKLM\\SYSTEM\\CurrentControlSet\\Services\\SAPRouter";
	/**
	 * Text of the start question answered in installAndLogIn, checked later by
	 * loginStartsTheStoppedRouterWhenAsked.
	 */
	private static String question;

	/** installs the router, stops it and logs in to the control center, which offers to start it */
	public static void installAndLogIn() throws Exception {
		SiwTest.install();
		Context.setRunSCC(false);
		// Closes the installer's window on the event thread before the control center is started
		// in its place.
		EventQueue.invokeAndWait(() -> Context.getWizardDialog().dispose());
		// Stopping the service makes the control center find it down at login and offer to start
		// it.
		SiwTest.run("sc.exe", "stop", "SAPRouter");
		Apps.start("-app", "B1RCSC", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		question = Apps.answer("Yes");
		Apps.page(ConfigurationScreen.class);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		installAndLogIn();
	}

	@AfterClass
	public static void stopRouter() throws Exception {
		SiwTest.run("sc.exe", "stop", "SAPRouter");
	}

	public static boolean running() throws Exception {
		// True only while the sc.exe output contains RUNNING, so a stopping or stopped service
		// counts as false.
		return SiwTest.run("sc.exe", "query", "SAPRouter").contains("RUNNING");
	}

	static String imagePath() throws Exception {
		return SiwTest.run("reg", "query", SERVICE, "/v", "ImagePath");
	}

	static String file(String name) throws Exception {
		// Decodes with the platform's default charset, and a file that is absent makes
		// readAllBytes throw.
		return new String(Files.readAllBytes(Paths.get(Context.SAPROUTERPATH, name)));
	}

	/** shows the tab of that GUI text key and returns what the window shows */
	static String tab(String key) throws Exception {
		TabbedPane tabs = Apps.find(Context.getWizardDialog().getContentPane(), TabbedPane.class);
		// Options is used as the tab title as it stands; every other key is first translated
		// through GUIi18n.
		String title = key.equals("Options") ? key : Context.GUIi18n.getString(key);
		// The selection is made on the event thread, and waitFor holds until the selected title
		// matches, so the returned text comes from the tab now shown.
		EventQueue.invokeLater(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
		Apps.waitFor(() -> title.equals(tabs.getTitleAt(tabs.getSelectedIndex())));
		return Apps.text(Context.getWizardDialog());
	}

	static void click(String text) throws Exception {
		Apps.click(Context.getWizardDialog(), text);
	}

	/** waits until the window shows the text, with the event queue idle */
	static void shows(String text) throws Exception {
		Apps.waitFor(() -> Apps.text(Context.getWizardDialog()).contains(text));
	}

	@Test
	public void loginStartsTheStoppedRouterWhenAsked() throws Exception {
		assertTrue(question.contains(Context.MESSAGES.getString("LoginRCSC1")));
		assertTrue(running());
	}

	@Test
	public void generalStopsAndStartsTheRouterAndShowsTheCertificate() throws Exception {
		// The certificate end date lies a year ahead, so the text must contain the current year
		// plus one.
		assertTrue(tab("General").contains(String.valueOf(java.time.Year.now().getValue() + 1)));
		Apps.assertWhole(Context.getWizardDialog());
		click("Stop Service");
		// The button text turns to Start Service once the stop has taken effect, so the service
		// query comes after that.
		shows("[Start Service]");
		assertFalse(running());
		// the tray's menu follows
		assertTrue(Apps.trayItem(Context.GUIi18n.getString("Tray2")) != null);
		click("Start Service");
		shows("[Stop Service]");
		assertTrue(running());
	}

	@Test
	public void generalAppliesStartSwitchesAndAutostart() throws Exception {
		tab("General");
		// the install set -6; it is taken away, -E added
		assertTrue(imagePath().contains(" -6"));
		click(Context.GUIi18n.getString("SCC5"));
		click(Context.GUIi18n.getString("SCC4"));
		click(Context.GUIi18n.getString("SCC24"));
		// Apply restarts the router, so the Stop Service label is awaited before ImagePath is
		// read.
		click("Apply");
		shows("[Stop Service]");
		String imagePath = imagePath();
		assertFalse(imagePath.contains(" -6"));
		assertTrue(imagePath.contains(" -E"));
		assertTrue(running());
		// The Run key entry RCSCenter starts the tray app with the logged-in user and system
		// number.
		assertTrue(SiwTest.run("reg", "query", "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Run", "/v", "RCSCenter").contains("-app B1SYSTRAY -login S0001 123456"));
	}

	@Test
	public void generalWritesBuffersToTraceAndFlushesThem() throws Exception {
		tab("General");
		click(Context.GUIi18n.getString("SCC21"));
		click(Context.GUIi18n.getString("SCC22"));
		// dev_rout is polled because both lines need not be written yet when the clicks return.
		Apps.waitFor(() -> file("dev_rout").contains("buffers written to trace") && file("dev_rout").contains("buffers flushed"));
	}

	@Test
	public void generalTestsTheConnection() throws Exception {
		tab("General");
		click("Test Connection");
		assertTrue(Apps.answer("OK").contains(Context.MESSAGES.getString("ConnectionButton3")));
	}

	@Test
	public void generalSchedulesTheNewVersionCheckDaily() throws Exception {
		tab("General");
		click("Daily");
		click("Apply");
		// The program's own log file records the new daily schedule of the version check.
		Apps.waitFor(() -> new String(Files.readAllBytes(Paths.get(Context.getLogfile()))).contains("new Scheduled to 1 Days"));
	}

	@Test
	public void generalInstallStartsTheInstaller() throws Exception {
		tab("General");
		click(Context.GUIi18n.getString("SCC12"));
		// The match needs at least one PID in the pgrep output, so empty output keeps waiting. The
		// -- stops pgrep from reading the pattern's leading dash as an option.
		Apps.waitFor(() -> SiwTest.run("pgrep", "-f", "--", "-app B1SIW -login S0001 123456").trim().matches("[0-9\\s]+"));
		// Ends the installer started here so that it does not outlive the test.
		SiwTest.run("pkill", "-f", "--", "-app B1SIW -login S0001 123456");
	}

	@Test
	public void optionsShowTheRouterStartOptions() throws Exception {
		String options = tab("Options");
		// The start options show the port 3299 and the route table's full path in the router
		// folder.
		assertTrue(options.contains("3299"));
		assertTrue(options.contains(Context.SAPROUTERPATH + "saprouttab"));
	}

	@Test
	public void routeTableRetrieveReplacesTheLocalFileAndTheRouterRereadsIt() throws Exception {
		tab("RouteTable");
		// The local file is changed first, and Refresh must show that edit before Retrieve
		// replaces it.
		Files.write(Paths.get(Context.SAPROUTERPATH, "saprouttab"), "# edited here\n".getBytes());
		click("Refresh");
		shows("edited here");
		// Counts the mentions of "route table" in dev_rout through the split length. For example,
		// two mentions inside the text give 3 pieces, while a trailing mention adds no empty
		// piece, so only a later increase is compared.
		int reads = file("dev_rout").split("route table").length;
		click("Retrieve");
		// The retrieved table begins with this header, and the local edit must be gone from the
		// file.
		shows("# saprouttab of ");
		assertFalse(file("saprouttab").contains("edited here"));
		Apps.waitFor(() -> file("dev_rout").split("route table").length > reads);
	}

	@Test
	public void traceLevelIsAppliedAndTheTraceShown() throws Exception {
		tab("Trace");
		click("Level 2");
		click("Apply");
		// Level 2 turns into the -V2 switch of the start command, and the service runs again
		// afterwards.
		shows("level 2");
		assertTrue(imagePath().contains(" -V2"));
		assertTrue(running());
	}

	@Test
	public void logTabShowsTheRouterLogOnceLoggingIsApplied() throws Exception {
		tab("General");
		click(Context.GUIi18n.getString("SCC6"));
		click("Apply");
		shows("[Stop Service]");
		// SCC6 switches logging on: -G joins the start command, and the Log tab then shows the
		// router's start line.
		assertTrue(imagePath().contains(" -G"));
		assertTrue(tab("Log").contains("SAProuter started"));
	}

	@Test
	public void ipIsCheckedAndStoredAndAnInvalidOneRefused() throws Exception {
		// The tab first shows the address stored at install time.
		assertTrue(tab("IPStatic").contains("127.000.000.001"));
		IPAddressPanel ip = Apps.find(Context.getWizardDialog(), IPAddressPanel.class);
		EventQueue.invokeAndWait(() -> ip.setIP("300.000.000.001"));
		click("Update");
		// The refusal names the rejected address, and the stored address stays unchanged.
		assertTrue(Apps.answer("OK").contains("300.000.000.001"));
		EventQueue.invokeAndWait(() -> ip.setIP("127.000.000.002"));
		click("Update");
		Apps.waitForBackendState("\"ip\": \"127.0.0.2\"");
	}

	@Test
	public void passwordIsChangedAndTheRouteTableRetrievedWithIt() throws Exception {
		tab("Password");
		B1SAProuterPasswordPanel panel = Apps.find(Context.getWizardDialog(), B1SAProuterPasswordPanel.class);
		// Each of the panel's first two children holds one of the two password fields.
		JPasswordField[] fields = { Apps.find((java.awt.Container) panel.getComponent(0), JPasswordField.class), Apps.find((java.awt.Container) panel.getComponent(1), JPasswordField.class) };
		// the new password replaces what the fields hold
		EventQueue.invokeAndWait(() -> {
			fields[0].setText("router7");
			fields[1].setText("router8");
		});
		// router7 and router8 differ, so Update is refused with the Config8 message; once both
		// fields hold router7 the change goes through.
		click("Update");
		assertTrue(Apps.answer("OK").contains(Context.MESSAGES.getString("Config8")));
		EventQueue.invokeAndWait(() -> fields[1].setText("router7"));
		click("Update");
		Apps.waitForBackendState("\"password\": \"router7\"");
		// The route table retrieved afterwards carries the new password.
		Apps.waitFor(() -> file("saprouttab").contains("router7"));
	}

	@Test
	public void bookedServicesAreUpdatedInTheBackend() throws Exception {
		tab("BookedServices");
		// Uses the booking helpers on this tab; after Update and Retrieve reload the models, SAP
		// HANA Database must read back unbooked.
		RciwTest.toggle(RciwTest.service(Context.getWizardDialog(), "SAP HANA Database"));
		click("Update");
		Apps.answer("OK");
		click("Retrieve");
		Apps.waitFor(() -> Boolean.FALSE.equals(RciwTest.model("SAP HANA Database").getValueAt(0, 0)));
	}

	@Test
	public void openServicesAreOpenedInTheBackend() throws Exception {
		tab("OpenServices");
		EventQueue.invokeAndWait(() -> {
			// Fills row 0 the way RcsoTest does: column 0 is the on/off button, 2 the service
			// user, 3 the password and 6 the duration.
			TableModel tm = Context.getOpenServices();
			((B1RedGreenButton) tm.getValueAt(0, 0)).setSelected(true);
			tm.setValueAt("support0", 0, 2);
			tm.setValueAt("pw0", 0, 3);
			tm.setValueAt("Days: 1 Hours: 2 Minutes: 30", 0, 6);
		});
		click("Update");
		Apps.answer("OK");
		click("Retrieve");
		// Retrieve reloads the table, so the check polls until row 0 comes back with its user and
		// switched on.
		Apps.waitFor(() -> "support0".equals(Context.getOpenServices().getValueAt(0, 2)) && ((B1RedGreenButton) Context.getOpenServices().getValueAt(0, 0)).isSelected());
	}
}
