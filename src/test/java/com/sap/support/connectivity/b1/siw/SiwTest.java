/*
 * Drives the B1SIW installer wizard and checks its effects through Windows commands: the router
 * service state, files in the router folder and registry entries. run executes a command and
 * returns its combined output. install walks a customer's first install up to the success page,
 * and the control center and tray tests reuse both. After each test of this class the router
 * service is stopped.
 */
package com.sap.support.connectivity.b1.siw;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/** B1SIW: install the router on the stand-ins. */
public class SiwTest {

	/** the output of a Windows command of the stand-ins */
	public static String run(String... command) throws Exception {
		// Standard error is merged into standard output, so error text ends up in the returned
		// string.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// The output is read to the end before waitFor, so a full pipe cannot stall the process;
		// it is decoded with the default charset.
		String out = new String(p.getInputStream().readAllBytes());
		// The exit code is not returned, so callers judge the result by the output text alone.
		p.waitFor();
		return out;
	}

	@After
	public void stopRouter() throws Exception {
		run("sc.exe", "stop", "SAPRouter");
	}

	/** a first install as the seeded customer, up to the success page */
	public static SuccessScreen install() throws Exception {
		Apps.start("-app", "B1SIW", "-url", Apps.backend());
		// Logs in with the router's address and password in one step, before the pre-install
		// message page.
		LoginTest.loginWithIp("S0001", "customer-pw", "123456", "127.000.000.001", "router9");
		Apps.page(PreInstallMessage.class);
		Apps.click(Context.getWizardDialog(), "Verify");
		Apps.page(PreInstallScreen.class);
		Apps.click(Context.getWizardDialog(), "Install");
		Apps.page(InstallScreen.class);
		// no copy of the route table kept: the folder chooser is cancelled
		Apps.answer("Cancel");
		Apps.click(Context.getWizardDialog(), "Finish");
		// Returns the success page so that callers can read its text or click on it.
		return Apps.page(SuccessScreen.class);
	}

	@Test
	public void customerInstallsTheRouter() throws Exception {
		SuccessScreen success = install();
		// the certificate end date, a year ahead, and the connection test to the running router
		Apps.waitFor(() -> Apps.text(success).contains(String.valueOf(java.time.Year.now().getValue() + 1)));
		Apps.click(success, "Test Connection");
		Apps.answer("OK");
		// The light is polled because it need not be green yet when the OK is answered.
		Apps.waitFor(() -> Apps.find(success, com.sap.support.connectivity.b1.wizard.SingleLight.class).isGreen());
		assertTrue(run("sc.exe", "query", "SAPRouter").contains("RUNNING"));
		assertTrue(Files.exists(Paths.get(Context.SAPROUTERPATH, "saprouttab")));
		assertTrue(Files.exists(Paths.get(Context.SAPROUTERPATH, "sapcrypto.dll")));
		assertTrue(run("reg", "query", "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\SAProuter", "/v", "InstallLocation").contains(Context.SAPROUTERPATH));
	}

	@Test
	public void partnerMapsTwoCustomerSystemsToItsRouter() throws Exception {
		Apps.start("-app", "B1SIW", "-url", Apps.backend());
		LoginTest.loginWithIp("S0002", "partner-pw", "", "127.000.000.001", "router5");
		Apps.page(SystemSelectionSIW.class);
		EventQueue.invokeAndWait(() -> {
			JTable table = B1SystemSelectionPanel.getSystemTable();
			for (int row = 0; row < table.getModel().getRowCount(); row++) {
				// Columns start at 1 and the click goes to column 0, the check box column, for any
				// row holding either system number.
				for (int column = 1; column < table.getModel().getColumnCount(); column++) {
					Object system = table.getModel().getValueAt(row, column);
					if ("223344".equals(system) || "334455".equals(system)) {
						// a user's click on its check box: pressed, released and clicked at the cell
						java.awt.Rectangle cell = table.getCellRect(table.convertRowIndexToView(row), 0, true);
						for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
							table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
									cell.x + cell.width / 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
					}
				}
			}
		});
		Apps.click(Context.getWizardDialog(), "Next");
		Apps.page(PreInstallMessage.class);
		// a new router, not a synchronisation
		Apps.click(Context.getWizardDialog(), "Verify");
		Apps.answer("Yes");
		Apps.page(PreInstallScreen.class);
		Apps.click(Context.getWizardDialog(), "Install");
		Apps.page(InstallScreen.class);
		Apps.answer("Cancel");
		Apps.click(Context.getWizardDialog(), "Finish");
		Apps.page(SuccessScreen.class);
		String state = Apps.waitForBackendState("\"partnerRouters\"");
		// Cuts the state from the partnerRouters key up to the next closing brace, so that only
		// this object is searched for both router entries.
		String routers = state.substring(state.indexOf("\"partnerRouters\""), state.indexOf("}", state.indexOf("\"partnerRouters\"")));
		assertTrue(routers, routers.contains("\"200200\"") && routers.contains("\"300300\""));

		// a synchronisation afterwards restarts the router
		String router = run("pgrep", "-f", "saprouter service");
		Apps.start("-app", "B1SIW", "-url", Apps.backend());
		LoginTest.loginWithIp("S0002", "partner-pw", "", "127.000.000.001", "router5");
		Apps.page(SystemSelectionSIW.class);
		Apps.click(Context.getWizardDialog(), "Next");
		Apps.page(PreInstallMessage.class);
		Apps.click(Context.getWizardDialog(), "Synchronize");
		Apps.answer("Yes");
		Apps.page(PreInstallScreen.class);
		Apps.click(Context.getWizardDialog(), "Next");
		Apps.page(InstallScreen.class);
		Apps.answer("Cancel");
		Apps.click(Context.getWizardDialog(), "Finish");
		Apps.page(SuccessScreen.class);
		assertTrue(run("sc.exe", "query", "SAPRouter").contains("RUNNING"));
		// A different PID list shows that the router process was restarted and is not the old one.
		assertFalse(router.equals(run("pgrep", "-f", "saprouter service")));
	}

	@Test
	public void invalidIpIsRefused() throws Exception {
		Apps.start("-app", "B1SIW", "-url", Apps.backend());
		// The first part of the address, 300, is above 255, so the login is refused with the
		// Login5 message and the login page stays.
		LoginTest.loginWithIp("S0001", "customer-pw", "123456", "300.000.000.001", "router9");
		assertTrue(Apps.answer("OK").contains(Context.GUIi18n.getString("Login5")));
		Apps.page(com.sap.support.connectivity.b1.wizard.Login.class);
	}
}
