/*
 * Checks how switches on the B1RCIW command line fill the service booking page, and what happens
 * when a switch lacks its value. The first test starts with -mssql, -wdg and -wdgx, logs in and
 * reads the service models that Context keeps. The second starts on a background thread so that
 * the test thread stays free to answer the dialog the start raises.
 */
package com.sap.support.connectivity.b1.rciw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.LoginTest;

import org.junit.Test;

/** B1RCIW's command-line service parameters (kept in Context for the whole JVM). */
public class RciwParametersTest {

	@Test
	public void commandLinePrefillsAndSwitchesOff() throws Exception {
		Apps.start("-app", "B1RCIW", "-url", Apps.backend(), "-mssql", "127.0.0.1", "1433", "-wdg", "127.0.0.1", "4018", "4019", "-wdgx");
		LoginTest.login("S0001", "customer-pw", "123456");
		Apps.page(ServiceBooking.class);
		// Column 0 of a service model holds its booked flag and column 2 its address, so -mssql
		// books JDBC/ODBC with 127.0.0.1.
		assertEquals(Boolean.TRUE, RciwTest.model("JDBC/ODBC Connection").getValueAt(0, 0));
		assertEquals("127.0.0.1", RciwTest.model("JDBC/ODBC Connection").getValueAt(0, 2));
		assertEquals(Boolean.FALSE, RciwTest.model("SAP HANA Database").getValueAt(0, 0));
		// The trailing -wdgx leaves Windows Remote Debug unbooked, even though -wdg gave it an
		// address and two ports.
		assertFalse((Boolean) RciwTest.model("Windows Remote Debug").getValueAt(0, 0));
	}

	@Test
	public void flagWithoutValueShowsItsError() throws Exception {
		new Thread(() -> {
			try {
				Apps.start("-app", "B1RCIW", "-url", Apps.backend(), "-http");
			} catch (Exception e) {
				// Wrapping the checked exception lets the lambda fit Runnable, and a failure then
				// ends only this thread.
				throw new RuntimeException(e);
			}
		}).start();
		// -http comes with no value, and the text of the dialog answered with Cancel must hold the
		// B1RCIW3 message.
		assertTrue(Apps.answer("Cancel").contains(Context.MESSAGES.getString("B1RCIW3")));
	}
}
