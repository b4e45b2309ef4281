package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1ModalDialog;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcsc.SystemSelectionTable;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Dialog for picking a system number from a table; getSystemNumber builds it and returns the
 * choice.
 */
public class SystemSelectDialog extends B1ModalDialog {

	static final Logger LOGGER = Logger.getLogger("global");

	private SystemSelectionTable systemTable;

	/**
	 * Static and reset by each constructor, so it reflects only the latest dialog.
	 */
	private static String buttonSelection;

	private B1ScrollPane sp;

	/**
	 * Constructor for popup containing System number table.
	 * 
	 * @throws IOException
	 * @throws ODataException
	 * @throws NoDataException
	 */
	public SystemSelectDialog() throws IOException, ODataException, NoDataException {

		super("System Selection");

		// Preset to OK, so closing the window without pressing a button counts as OK.
		buttonSelection = Context.GUIi18n.getString("OK");

		setLayout(new BorderLayout());

		// The sort and filter hints are queued before the MessagePanel below is created to display
		// them.
		Context.resetHTMLmessage(false);
		Context.addHTMLMessage("<B>left mouse click</B> on column header to <B>sort</B>");
		Context.addHTMLMessage("<B>right mouse click</B> on column header to <B>filter</B>");

		// table of systems no and first item
		add(sp = new B1ScrollPane(systemTable = new SystemSelectionTable(this, false, true, false, Context.isSIW())), BorderLayout.CENTER);

		MessagePanel mp = new MessagePanel();
		// show the info messages about sorting and filtering
		mp.showHTMLMessageHeader(false);

		add(mp, BorderLayout.NORTH);

		// set minimum dialog size
		if (systemTable != null) {
			// The width is the table's preferred width plus 30, e.g. 400 becomes 430. The height
			// comes from b1.ui.size.popup.height, which must parse as an integer.
			setMinimumSize(new Dimension(systemTable.getPreferredSize().width + 30, Integer.parseInt(Context.B1PROPERTIES
					.getString("b1.ui.size.popup.height"))));
		}

		sp.setBorder(B1Panel.getEmptyBorder5555());
		sp.setOpaque(false);

		add(new ButtonPanel(), BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(Context.getWizardDialog());

		// show the panel
		setVisible(true);
	}

	/** @return 1 if OK was pressed, otherwise 2. */
	public static int getButtonSelection() {
		// Any label other than the localized OK, including Cancel, yields 2.
		return buttonSelection.equals(Context.GUIi18n.getString("OK")) ? 1 : 2;
	}

	/**
	 * Panel with buttons.
	 * 
	 */
	private final class ButtonPanel extends B1Panel {

		/** Constructor has flow layout with button OK and Cancel. */
		public ButtonPanel() {
			setBorder(getEmptyBorder5555());
			setOpaque(false);
			setLayout(new FlowLayout(FlowLayout.RIGHT));

			add(new Button(Context.GUIi18n.getString("OK")));
			add(new Button(Context.GUIi18n.getString("Cancel")));

		}
	}

	/**
	 * Button of ButtonPane.
	 * 
	 */
	private final class Button extends B1Button {

		/**
		 * Constructor sets title and add listener to close the dialog.
		 * 
		 * @param text
		 *            of label
		 */
		public Button(String text) {
			super(text);
			// add close listener
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// Stores the pressed button's label, which getButtonSelection compares with
					// the localized OK text.
					buttonSelection = ((Button) ae.getSource()).getText();
					dispose();
				}
			});
		}
	}

	/**
	 * Shows a second user interface where you can choose a systemNo.
	 * 
	 * @return string selected system number, empty if cancelled
	 * @throws ODataException
	 * @throws IOException
	 * @throws NoDataException
	 */
	public static String getSystemNumber() throws NoDataException, IOException, ODataException {

		// retrieve system nos
		SystemSelectDialog pop = new SystemSelectDialog();

		// OK pressed ?
		if (getButtonSelection() == 2) {
			// Cancel yields an empty string, not null.
			return "";
		}

		return pop.systemTable.getSelectedSystem();
	}
}
