/*
 * Drives the B1RCIW booking page through its Swing components, then checks the stored result by
 * starting the wizard again and reading the service models in Context. service finds a service
 * panel by its check box text and scrolls until that box is painted. toggle clicks the box drawn
 * in the panel's border, and setIpAndPort fills the address and port on the event thread. Each
 * booking test runs the wizard twice: once to book and press Finish, and once to read the state
 * back.
 */
package com.sap.support.connectivity.b1.rciw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.rcso.RcsoTest;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.IPAddressPanel;
import com.sap.support.connectivity.b1.wizard.LoginTest;
import com.sap.support.connectivity.b1.wizard.MessagePanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** B1RCIW: book support services. */
public class RciwTest {

	/** the panel of the service with that long name; its check box is painted in its border */
	static JComponent service(String name) throws Exception {
		return service(Apps.page(ServiceBooking.class), name);
	}

	/** the panel of the service with that long name in that page */
	public static JComponent service(Container page, String name) throws Exception {
		// A one-element array lets the polling lambda hand the found panel back out.
		JComponent[] found = new JComponent[1];
		Apps.waitFor(() -> {
			for (Component c : all(page)) {
				if (c instanceof JCheckBox && name.equals(((JCheckBox) c).getText())) {
					// The check box sits two levels below the service panel, so its grandparent is
					// the panel returned.
					found[0] = (JComponent) c.getParent().getParent();
					return true;
				}
			}
			// not painted yet: scroll on
			for (Component c : all(page)) {
				// Scrolling each address panel makes the page lay out and paint more. A panel with
				// an empty visible rectangle is scrolled to its bounds; otherwise an empty
				// rectangle is passed.
				if (c instanceof IPAddressPanel) {
					((JComponent) c).scrollRectToVisible(((JComponent) c).getVisibleRect().isEmpty() ? ((JComponent) c).getBounds() : new java.awt.Rectangle());
				}
			}
			page.repaint();
			// Returning false makes waitFor poll again after the repaint.
			return false;
		});
		return found[0];
	}

	/**
	 * Collects every descendant depth-first, each parent before its children; the container itself
	 * is left out.
	 */
	static java.util.List<Component> all(Container c) {
		java.util.List<Component> list = new java.util.ArrayList<>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container) {
				list.addAll(all((Container) child));
			}
		}
		return list;
	}

	/** a click on the check box in the title of the service's border */
	public static void toggle(JComponent service) throws Exception {
		// A single click at (8, 4) in the panel's own coordinates, which lands on the check box
		// painted into the border title. invokeAndWait returns only after the event thread has
		// handled it.
		EventQueue.invokeAndWait(() -> service.dispatchEvent(new MouseEvent(service, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 8, 4, 1, false)));
	}

	static void setIpAndPort(JComponent service, String ip, String port) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Apps.find(service, IPAddressPanel.class).setIP(ip);
			for (Component c : all(service)) {
				// The port field is matched by the simple class name PortField, and only the first
				// one in the panel is set.
				if (c.getClass().getSimpleName().equals("PortField")) {
					((JTextField) c).setText(port);
					break;
				}
			}
		});
	}

	/**
	 * Matches the name against row 0, column 1 of each service model, and an unknown name fails
	 * the test with that name as its message.
	 */
	public static DefaultTableModel model(String name) {
		for (DefaultTableModel m : Context.getServices()) {
			if (name.equals(m.getValueAt(0, 1))) {
				return m;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void customerBooksAndUnbooks() throws Exception {
		Apps.start("-app", "B1RCIW", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		JComponent debug = service("Windows Remote Debug");
		toggle(debug);
		// an invalid address is refused with the page's message
		setIpAndPort(debug, "300.000.000.001", "4018");
		Apps.click(Context.getWizardDialog(), "Finish");
		assertTrue(Apps.answer("OK").contains(Context.GUIi18n.getString("InstListPan1")));
		// A valid address and port replace the refused ones before the second Finish.
		setIpAndPort(debug, "127.000.000.002", "4020");
		toggle(service("SAP HANA Database"));
		Apps.click(Context.getWizardDialog(), "Finish");
		Apps.page(MessagePanel.class);

		Apps.start("-app", "B1RCIW", "-url", Apps.backend());
		LoginTest.login("S0001", "customer-pw", "123456");
		Apps.page(ServiceBooking.class);
		assertEquals(Boolean.TRUE, model("Windows Remote Debug").getValueAt(0, 0));
		assertEquals("127.000.000.002", model("Windows Remote Debug").getValueAt(0, 2));
		// The port reads back as a number, 4020, not as the text that was typed.
		assertEquals(4020, model("Windows Remote Debug").getValueAt(0, 3));
		assertEquals(Boolean.FALSE, model("SAP HANA Database").getValueAt(0, 0));
		// JDBC/ODBC, left untouched in this test, reads back as booked.
		assertEquals(Boolean.TRUE, model("JDBC/ODBC Connection").getValueAt(0, 0));
	}

	@Test
	public void partnerBooksForChosenSystem() throws Exception {
		Apps.start("-app", "B1RCIW", "-url", Apps.backend());
		// The partner logs in with an empty system number and has to choose a system before the
		// booking page appears.
		LoginTest.login("S0002", "partner-pw", "");
		choose("334455");
		JComponent wts = service("WTS Connect with NLA");
		toggle(wts);
		setIpAndPort(wts, "127.000.000.003", "3390");
		Apps.click(Context.getWizardDialog(), "Finish");
		// The partner's Finish raises a question that must be answered Yes before the message
		// page.
		Apps.answer("Yes");
		Apps.page(MessagePanel.class);

		Apps.start("-app", "B1RCIW", "-url", Apps.backend());
		LoginTest.login("S0002", "partner-pw", "");
		choose("334455");
		Apps.page(ServiceBooking.class);
		assertEquals(Boolean.TRUE, model("WTS Connect with NLA").getValueAt(0, 0));
		assertEquals(3390, model("WTS Connect with NLA").getValueAt(0, 3));
	}

	/**
	 * Waits for the RCIW system page, then uses the RCSO selection helper, which also clicks Next.
	 */
	static void choose(String system) throws Exception {
		Apps.page(SystemSelectionRCIW.class);
		RcsoTest.select(system);
	}
}
