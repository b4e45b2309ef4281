/*
 * Fills and submits the wizard's login page through static helpers that other tests call. Its own
 * tests check that a wrong password keeps the wizard on the login page. They also check that a
 * partner user with no system number reaches system selection.
 */
package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.rcso.OpenConnections;
import com.sap.support.connectivity.b1.rcso.SystemSelectionRCSO;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.EventQueue;

import org.junit.Test;

/** The login of B1RCSO against the backend stand-in. */
public class LoginTest {

	public static void login(String user, String password, String systemNumber) throws Exception {
		Apps.page(Login.class);
		// The fields are Swing components, so they are set on the event dispatch thread;
		// invokeAndWait returns only once they hold the values, before Next is clicked.
		EventQueue.invokeAndWait(() -> {
			Login.sUser.setText(user);
			Login.pwTextField.setText(password);
			Login.systemNumber.setText(systemNumber);
		});
		Apps.click(Context.getWizardDialog(), "Next");
	}

	/** the login of the installation: with the public IP address and a new router password */
	public static void loginWithIp(String user, String password, String systemNumber, String ip, String routerPassword) throws Exception {
		// Sets the IP address and router password first, then delegates to login, which fills the
		// other fields and clicks Next.
		Login login = Apps.page(Login.class);
		EventQueue.invokeAndWait(() -> {
			login.ipAddressPanel.setIP(ip);
			Login.sapRouterPWPanel.setSapRouterPW(routerPassword.toCharArray());
		});
		login(user, password, systemNumber);
	}

	@Test
	public void wrongPasswordWarnsAndStaysOnLogin() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		login("S0001", "wrong", "123456");
		// The warning names the user whose login failed.
		assertTrue(Apps.answer("OK").contains("S0001"));
		// still the login page: a right password goes on
		login("S0001", "customer-pw", "123456");
		Apps.page(OpenConnections.class);
	}

	@Test
	public void partnerGoesToSystemSelection() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		login("S0002", "partner-pw", "");
		Apps.page(SystemSelectionRCSO.class);
		assertTrue(Context.isPartner());
	}
}
