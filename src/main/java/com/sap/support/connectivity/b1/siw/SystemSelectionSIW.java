/*
 * Wizard page for choosing systems from a table. initDoNext builds a fresh SystemSelectionTable in
 * a scroll pane, and a click in the first column flips that row's check box. For partners, doNext
 * prepares the next page and asks for confirmation when the table reports customers to be
 * overwritten; cancelling keeps the user on this page. The table and the scroll pane are held in
 * the inherited fields systemTable and sp.
 */
package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.UI.B1TextAreaPanel;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcsc.SystemSelectionTable;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.olingo.odata2.api.exception.ODataException;

public class SystemSelectionSIW extends B1SystemSelectionPanel {

	static final Logger LOGGER = Logger.getLogger("global");

	// Wrappercall
	@Override
	protected final boolean doNext() {
		// Non-partners skip straight to resetting the cursor and always proceed.
		if (Context.isPartner() ) {
			// The next panel must be a PreInstallMessage, or this cast throws a
			// ClassCastException.
			PreInstallMessage np = (PreInstallMessage) getNextPanel();
			np.renewEditPanel();
			// For partner: Show the information on which systems (SLD) the
			// customer wants to be overwritten
			String ownCustomer = systemTable.getOverwriteCustomer();
			// An empty string means no customer is to be overwritten, so no dialog appears.
			if(!ownCustomer.isEmpty()){
				// Only an answer equal to the localized "Cancel" label stops navigation; any other
				// answer continues.
				if (B1OptionPane.showQuestionWarningDialog(
									new B1TextAreaPanel(systemTable.getOverwriteCustomer()),
									"SysSelect2").equals(Context.GUIi18n.getString("Cancel")) ) {	
					return false;
				}
			}
		}
		setCursorDefault();
		return true;
	}

	// Initialization of the system selection table
	@Override
	public void initDoNext() {
		try {
			// Removing the old scroll pane keeps repeated calls from stacking several tables in
			// the panel.
			if (sp != null) {
				remove(sp);
			}
			add(sp = new B1ScrollPane(
					systemTable = new SystemSelectionTable(this, false, true, false, true, false, false)), BorderLayout.CENTER);
			

			// Table model listener without action
			systemTable.getModel().addTableModelListener(new TableModelListener() {

				@Override
				public void tableChanged(TableModelEvent e) {
				}
			});

			// Toggle the check box in the first column on click
			systemTable.addMouseListener(new MouseListener() {

				private boolean onlyOnce = true;

				@Override
				public void mouseReleased(MouseEvent e) {
				}
				@Override
				public void mousePressed(MouseEvent e) {
				}
				@Override
				public void mouseExited(MouseEvent e) {
				}
				@Override
				public void mouseEntered(MouseEvent e) {
				}
				@Override
				public void mouseClicked(MouseEvent e) {

					if (systemTable.columnAtPoint(e.getPoint()) == 0) {

						// Row to be worked on
						int row = systemTable.rowAtPoint(e.getPoint());
						// The view row is converted to a model row so that the toggle reaches the
						// right system when the table is sorted or filtered.
						row = systemTable.convertRowIndexToModel(row);

						// Current value
						boolean value = (Boolean) systemTable.getModel().getValueAt(row, 0);
						systemTable.getModel().setValueAt(!value, row, 0);

					}  
				}
			});

		} catch (NoDataException | IOException | ODataException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showErrorDialog("SysSelect3", e.getMessage());
		}
		sp.setBorder(B1Panel.getEmptyBorder5555());
		sp.setOpaque(false);
	}

}
