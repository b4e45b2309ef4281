package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcsc.SystemSelectionTable;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.Dimension;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Wizard panel for selecting a system from a table.
 */
@SuppressWarnings("serial")
public class B1SystemSelectionPanel extends WizardPanel {

	final static Logger LOGGER = Logger.getLogger("global");

	/**
	 * The system table.
	 */
	protected static SystemSelectionTable systemTable;

	/** The sp. */
	protected B1ScrollPane sp;

	/**
	 * Instantiates a new b1 system selection panel.
	 */
	public B1SystemSelectionPanel() {
		setName(Context.GUIi18n.getString("SystemSelection"));
		setAlignmentX(JComponent.LEFT_ALIGNMENT);
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// Order matters: the two hints are added after this reset and before the EditorPanel is
		// built, and the messages are reset again right after.
		Context.resetHTMLmessage(false);
		Context.addHTMLMessage("<B>left mouse click</B> on column header to <B>sort</B>");
		Context.addHTMLMessage("<B>right mouse click</B> on column header to <B>filter</B>");
		EditorPanel ep = new EditorPanel(false);
		// A minimum height of 140 keeps the editor visible in the vertical BoxLayout once the
		// table pane is added below it.
		ep.setMinimumSize(new Dimension(ep.getPreferredSize().width, 140));
		add(ep);
		Context.resetHTMLmessage(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.support.connectivity.b1.wizard.WizardPanel#doNext()
	 */
	@Override
	protected boolean doNext() {
		setCursorWait();
		Context.createRouterName();
		Context.log();
		setCursorDefault();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.support.connectivity.b1.wizard.WizardPanel#
	 * setButtonInformation()
	 */
	@Override
	public final void setButtonInformation() {
		Navigator.setButtons(ButtonSetting.PARTNER_SYSTEM_SELECTION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sap.support.connectivity.b1.wizard.WizardPanel#initDoNext() remove
	 * scrollpane if exists, create a new system selection table and add a new
	 * scrollpane with the table.
	 */
	@Override
	public void initDoNext() {
		try {
			// Removing the old pane first stops repeated calls from stacking several tables in the
			// panel.
			if (sp != null)
				remove(sp);
			// systemTable is static, so getSystemTable returns the table built most recently by
			// any instance. If construction throws, the old pane stays removed and systemTable
			// keeps its previous value.
			sp = new B1ScrollPane(systemTable = new SystemSelectionTable(this,
					false, true, false, Context.isSIW()));

			sp.setBorder(getEmptyBorder5555());
			sp.setOpaque(false);

			add(sp);
			// The panel may already be on screen, so the layout has to be redone after adding the
			// pane.
			revalidate();
		} catch (NoDataException | IOException | ODataException ex) {
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			B1OptionPane
					.showErrorDialog("SysSelect3", ex.getMessage());
		}
	}

	/**
	 * Gets the system selection table.
	 * 
	 * @return the system selection table
	 */
	public static SystemSelectionTable getSystemTable() {
		return systemTable;
	}
}
