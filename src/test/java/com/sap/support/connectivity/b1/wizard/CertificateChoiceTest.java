package com.sap.support.connectivity.b1.wizard;

import static org.junit.Assert.assertEquals;

import com.sap.support.connectivity.b1.Apps;
import com.sap.support.connectivity.b1.connection.CertificateDialog;
import com.sap.support.connectivity.b1.rcso.SystemSelectionRCSO;

import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JTable;

import org.junit.Test;

/** B1RCSO's login with an empty password where the Windows store holds two certificates for the backend. */
public class CertificateChoiceTest {

	@Test
	public void theChosenCertificateLogsInAsItsUser() throws Exception {
		Apps.start("-app", "B1RCSO", "-url", Apps.backend());
		CertificateLoginTest.store("S0001", "S0002");
		LoginTest.login("", "", "");
		CertificateDialog[] dialog = new CertificateDialog[1];
		Apps.waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof CertificateDialog && w.isShowing()) {
					dialog[0] = (CertificateDialog) w;
				}
			}
			return dialog[0] != null;
		});
		EventQueue.invokeAndWait(() -> {
			JTable table = Apps.find(dialog[0], JTable.class);
			assertEquals(2, table.getRowCount());
			for (int row = 0; row < table.getRowCount(); row++) {
				if (((CertificateDialog.CertificateSheet) table.getValueAt(row, 0)).displayText.contains("S0002")) {
					table.setRowSelectionInterval(row, row);
				}
			}
		});
		Apps.click(dialog[0], "OK");
		// the partner's page, and the partner in the login's S-user field
		Apps.page(SystemSelectionRCSO.class);
		assertEquals("S0002", Login.sUser.getText());
	}
}
