package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.rcso.OpenConnections;
import com.sap.support.connectivity.b1.util.Context;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * B1RCSO's login with an empty password: the client certificate of the Windows store (the stand-in
 * of stubs/mscapi). The store is read once a JVM, so the tests run in order: first without one.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CertificateLoginTest {

	/** a fresh Windows store with certificates of these users (stubs/usercert.sh USER [-self]) */
	static void store(String... users) throws Exception {
		new File(System.getenv("B1_HOME"), "Windows-MY.p12").delete();
		for (String user : users) {
			assertEquals(0, new ProcessBuilder((Apps.BASEDIR + "/stubs/usercert.sh " + user).split(" ")).inheritIO().start().waitFor());
		}
	}

	@Test
	public void a_withoutCertificateTheMessageShowsAndAPasswordStillLogsIn() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		store();
		LoginTest.login("", "", "123456");
		assertTrue(Apps.answer("OK").contains("could not be used"));
		assertTrue(Apps.answer("OK").contains("Enter your password."));
		LoginTest.login("S0001", "customer-pw", "123456");
		Apps.page(OpenConnections.class);
	}

	@Test
	public void b_theOneCertificateOfTheBackendsIssuerLogsInAsItsUser() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		// the partner's certificate is signed by itself: not one the backend asks for
		store("S0001", "S0002 -self");
		LoginTest.login("", "", "123456");
		Apps.page(OpenConnections.class);
		assertEquals("S0001", Context.getSelectedCertName());
		assertEquals(2, Context.getOpenServices().getRowCount());
	}
}
