/*
 * Tests the B1RCSO wizard, which opens booked services. openAll fills every row of the
 * open-services table in Context, sets a router password and presses Finish. assertAllOpen, run
 * after a fresh start and login, checks that each row reads back as open. Customers reach the
 * services page directly; partners first choose a system through select, which RciwTest uses too.
 * The last test follows the connection light against a local listener on port 3299.
 */
package com.sap.support.connectivity.b1.rcso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.UI.B1SAProuterPasswordPanel;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;
import com.sap.support.connectivity.b1.wizard.LoginTest;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.SingleLight;

import java.awt.EventQueue;
import java.net.ServerSocket;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.Test;

/** B1RCSO: open booked services for a time window. */
public class RcsoTest {

	/**
	 * The duration written into column 6 of each row, which must read back unchanged.
	 */
	static final String DURATION = "Days: 1 Hours: 2 Minutes: 30";

	/** switches every row on with a service user, password and the duration, then Finish */
	static void openAll() throws Exception {
		OpenConnections page = Apps.page(OpenConnections.class);
		EventQueue.invokeAndWait(() -> {
			// Column 0 holds the row's on/off button, 2 the service user, 3 its password and 6 the
			// duration. The row number keeps users apart, so row 0 gets support0 and pw0.
			TableModel tm = Context.getOpenServices();
			for (int row = 0; row < tm.getRowCount(); row++) {
				((B1RedGreenButton) tm.getValueAt(row, 0)).setSelected(true);
				tm.setValueAt("support" + row, row, 2);
				tm.setValueAt("pw" + row, row, 3);
				tm.setValueAt(DURATION, row, 6);
			}
			// The router password is set on the page's panel within the same event-thread task,
			// before Finish.
			Apps.find(page, B1SAProuterPasswordPanel.class).setSapRouterPW("router2".toCharArray());
		});
		Apps.click(Context.getWizardDialog(), "Finish");
	}

	static void assertAllOpen(int rows) throws Exception {
		Apps.page(OpenConnections.class);
		TableModel tm = Context.getOpenServices();
		// The row count must match exactly; both callers pass 2.
		assertEquals(rows, tm.getRowCount());
		for (int row = 0; row < rows; row++) {
			assertTrue(((B1RedGreenButton) tm.getValueAt(row, 0)).isSelected());
			assertEquals("support" + row, tm.getValueAt(row, 2));
			assertEquals(DURATION, tm.getValueAt(row, 6));
		}
	}

	@Test
	public void customerOpensServicesAndSeesThemAgain() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		// as it opens, the page shows every row of the services table with all its columns, and the rest whole
		OpenConnections page = Apps.page(OpenConnections.class);
		boolean[] rowsShow = new boolean[1];
		EventQueue.invokeAndWait(() -> {
			JTable table = Apps.find(page, B1ServiceOpenerTable.class);
			// The union of the first row's first cell and the last row's last cell spans the whole
			// table. The visible rectangle must contain it, so no row or column is cut off.
			rowsShow[0] = table.getVisibleRect().contains(table.getCellRect(0, 0, true).union(table.getCellRect(table.getRowCount() - 1, table.getColumnCount() - 1, true)));
		});
		assertTrue("the services table shows its rows whole", rowsShow[0]);
		Apps.assertWhole(Context.getWizardDialog());
		// a row switched on without service user is refused, and the page stays
		EventQueue.invokeAndWait(() -> ((B1RedGreenButton) Context.getOpenServices().getValueAt(0, 0)).setSelected(true));
		Apps.click(Context.getWizardDialog(), "Finish");
		assertTrue(Apps.answer("OK").contains("Missing data"));
		openAll();
		Apps.page(MessagePanel.class);

		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		assertAllOpen(2);
	}

	@Test
	public void partnerOpensServicesOfChosenSystemAndStartsNew() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		LoginTest.login("S0002", "partner-pw", "");
		Apps.page(SystemSelectionRCSO.class);
		// no system chosen: refused
		Apps.click(Context.getWizardDialog(), "Next");
		Apps.answer("OK");
		choose("223344");
		openAll();
		// The partner's Finish asks a question; the test only requires that it has some text.
		assertTrue(Apps.answer("Yes").length() > 0);
		Apps.page(MessagePanel.class);
		// New goes back to the login page in the same wizard, without a restart.
		Apps.click(Context.getWizardDialog(), "New");
		Apps.page(Login.class);

		LoginTest.login("S0002", "partner-pw", "");
		choose("223344");
		assertAllOpen(2);
		// the page built again holds one router password box, the one that is checked
		openAll();
		assertTrue(Apps.answer("Yes").length() > 0);
		Apps.page(MessagePanel.class);
	}

	static void choose(String system) throws Exception {
		Apps.page(SystemSelectionRCSO.class);
		select(system);
	}

	/** selects the system's row in the system selection table and goes on */
	public static void select(String system) throws Exception {
		EventQueue.invokeAndWait(() -> {
			JTable table = B1SystemSelectionPanel.getSystemTable();
			for (int row = 0; row < table.getRowCount(); row++) {
				// The System column is found by its header, so its position does not matter.
				// setRowSelectionInterval replaces the selection, so if several rows match, the
				// last one stays selected.
				if (system.equals(table.getValueAt(row, table.getColumnModel().getColumnIndex("System")))) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
		// Next is clicked even when no row matched, which lets the wizard's own refusal show.
		Apps.click(Context.getWizardDialog(), "Next");
	}

	@Test
	public void connectionTestLightFollowsTheRouter() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		OpenConnections page = Apps.page(OpenConnections.class);
		SingleLight light = Apps.find(page, SingleLight.class);
		// While the listener on 3299 is open, the test succeeds and the light turns green. Once
		// the try block closes it, the next test fails, the message names the port, and the light
		// is no longer green.
		try (ServerSocket router = new ServerSocket(3299)) {
			Apps.click(page, "Test Connection");
			Apps.answer("OK");
			assertTrue(light.isGreen());
		}
		Apps.click(page, "Test Connection");
		assertTrue(Apps.answer("OK").contains("3299"));
		assertFalse(light.isGreen());
	}
}
