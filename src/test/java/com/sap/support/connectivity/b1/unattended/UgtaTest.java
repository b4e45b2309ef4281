package com.sap.support.connectivity.b1.unattended;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.siw.SiwTest;
import com.sap.support.connectivity.b1.testing.PhoneCode;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.Converter;
import com.sap.support.connectivity.b1.wizard.Login;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** UGTA: this PC registered for unattended support, its customer server, observer and tray; B1TEST talks to it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UgtaTest {

	private static final int PORT = 24842;
	private static String refused;
	private static StatusPanel status;

	/** the UGTA login with the Windows fields; the seeded system 654321 has B1GTAU booked, 123456 not */
	static void login(String systemNumber) throws Exception {
		Apps.page(Login.class);
		Apps.assertWhole(Context.getWizardDialog());
		EventQueue.invokeAndWait(() -> LoginUGTA.getWindowsPassword().setText("win#pw%1"));
		LoginTest.login("S0001", "customer-pw", systemNumber);
	}

	static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** a command to the customer server, text up to a 0 byte; returns its answer */
	static String send(String command) throws Exception {
		try (Socket s = new Socket("127.0.0.1", PORT)) {
			s.getOutputStream().write((command + "\0").getBytes());
			return Converter.streamToString(new DataInputStream(s.getInputStream()), new byte[1]);
		}
	}

	static String windows(String name) throws Exception {
		java.nio.file.Path p = Paths.get(System.getenv("B1_HOME"), "windows", name);
		return Files.exists(p) ? new String(Files.readAllBytes(p)) : "";
	}

	@BeforeClass
	public static void logIn() throws Exception {
		Apps.start("-app", "UGTA", "-url", Apps.backend());
		login("123456");
		refused = Apps.answer("OK");
		// no customer server without the booked service
		assertFalse(listening(PORT));
		login("654321");
		status = Apps.page(StatusPanel.class);
		Apps.waitFor(() -> listening(PORT));
		serverWaits();
	}

	/**
	 * waits until the customer server has answered the last connection and waits for the next. On Linux a
	 * process that the program starts just then can hold the port a moment longer (Windows hands no sockets to
	 * child processes), so the server's new bind fails: its error dialog is closed, and it binds again.
	 */
	static void serverWaits() throws Exception {
		String waiting = "------------------------\n" + Context.GUIi18n.getString("GTA3") + " " + PORT + " ...";
		String bindError = MessageFormat.format(Context.MESSAGES.getString("CustServer12"), "");
		boolean[] failed = new boolean[1];
		Apps.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				failed[0] |= w.isShowing() && Apps.text(w).contains(bindError);
			}
			return failed[0] || Apps.find(status, JTextArea.class).getText().trim().endsWith(waiting);
		});
		if (failed[0]) {
			Apps.answer(Context.GUIi18n.getString("Cancel"));
			serverWaits();
		}
	}

	@Test
	public void sessionStartFromB1TestFetchesThePhoneCodeAndStartsObserverAndSession() throws Exception {
		String code = new String(new URL(Apps.backend().replace("B1SERVICESRV01", "admin/phonecode?sysnr=654321")).openStream().readAllBytes());
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// B1TEST's page; its own window would take this program's wizard from the customer server's side
			JFrame b1test = new JFrame();
			EventQueue.invokeAndWait(() -> {
				b1test.add(new PhoneCode());
				b1test.pack();
				b1test.setVisible(true);
			});
			Apps.click(b1test, "Start");
			Apps.waitFor(() -> printed.toString().contains("read PhoneCode"));
		} finally {
			System.setOut(out);
		}
		Apps.waitFor(() -> Apps.text(status).contains(code));
		// the session of the COM start type: lock screen, the generated PowerShell script, screen blanking
		Apps.waitFor(() -> windows("powershell.json").contains(code));
		assertFalse(windows("locks.json").isEmpty());
		assertFalse(SiwTest.run("pgrep", "-f", "--", "-app OBS -ObsPort").trim().isEmpty());
	}

	@Test
	public void pageHidesAndTheTrayOpensIt() throws Exception {
		EventQueue.invokeAndWait(() -> Context.getWizardDialog().setVisible(true));
		Apps.click(status.getTopLevelAncestor(), "Hide");
		Apps.waitFor(() -> !status.isShowing());
		Apps.tray(Context.GUIi18n.getString("Tray7"));
		Apps.waitFor(() -> status.isShowing());
	}

	@Test
	public void loginRegistersThisPcAndTheServerAnswersTheClientVersion() throws Exception {
		assertTrue(refused.contains(Context.MESSAGES.getString("LoginUGTA1")));
		// the computer name and Windows credentials of this PC
		Apps.waitForBackendState("\"654321\": [", LoginUGTA.getComputerName(), "win#pw%1");
		assertEquals("4.8.0.1695", send(".version"));
	}

	@Test
	public void trayExitStopsServerAndObserver() throws Exception {
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			serverWaits();
			Apps.tray(Context.GUIi18n.getString("Tray4"));
			Apps.answer("Yes");
			Apps.waitFor(() -> exit[0] == 0);
		} finally {
			System.setSecurityManager(null);
		}
		Apps.waitFor(() -> SiwTest.run("pgrep", "-f", "--", "-app OBS -ObsPort").trim().isEmpty());
		assertEquals(0, java.awt.SystemTray.getSystemTray().getTrayIcons().length);
	}
}
