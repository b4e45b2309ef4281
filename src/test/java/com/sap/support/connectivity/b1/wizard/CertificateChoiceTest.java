package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.connection.CertificateDialog;
import com.sap.support.connectivity.b1.rcso.SystemSelectionRCSO;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

import org.junit.Test;

/** B1RCSO's login with an empty password where the Windows store holds two certificates for the backend. */
public class CertificateChoiceTest {

	@Test
	public void theChosenCertificateLogsInAsItsUser() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		CertificateLoginTest.store("S0001", "S0002");
		LoginTest.login("", "", "");
		// Cancel chooses none, and the login asks for user and password
		Apps.click(dialog(), "Cancel");
		assertTrue(Apps.answer("OK").contains("Enter your password."));
		// the next time, a double-click on the partner's row chooses it
		LoginTest.login("", "", "");
		CertificateDialog dialog = dialog();
		EventQueue.invokeAndWait(() -> {
			JTable table = Apps.find(dialog, JTable.class);
			assertEquals(2, table.getRowCount());
			for (int row = 0; row < table.getRowCount(); row++) {
				if (((CertificateDialog.CertificateSheet) table.getValueAt(row, 0)).displayText.contains("S0002")) {
					table.setRowSelectionInterval(row, row);
					Rectangle cell = table.getCellRect(row, 0, true);
					table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1));
				}
			}
		});
		// the partner's page, and the partner in the login's S-user field
		Apps.page(SystemSelectionRCSO.class);
		assertEquals("S0002", Login.sUser.getText());
	}

	static CertificateDialog dialog() throws Exception {
		CertificateDialog[] dialog = new CertificateDialog[1];
		Apps.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof CertificateDialog && w.isShowing()) {
					dialog[0] = (CertificateDialog) w;
				}
			}
			return dialog[0] != null;
		});
		return dialog[0];
	}
}
