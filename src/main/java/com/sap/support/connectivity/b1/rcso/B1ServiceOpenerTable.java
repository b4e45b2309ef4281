/*
 * Swing table of services a user can open, one row per service, where the red/green switch in
 * column 0 gates editing of the rest of the row. Its model comes from Context.getOpenServices().
 * init() gives each column an editor and a renderer, then hides the SAProuter password column, so
 * from the start time onward view indices run one lower than model indices. read() reloads the
 * data through the OData service and reruns init(). validateFields() and adjustPW() work on model
 * indices.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1RedGreenButton;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcso.util.DatePickerEditor;
import com.sap.support.connectivity.b1.rcso.util.DurationEditor;
import com.sap.support.connectivity.b1.rcso.util.EUDPPickerEditor;
import com.sap.support.connectivity.b1.rcso.util.MultiLineHeaderRenderer;
import com.sap.support.connectivity.b1.rcso.util.PasswordFieldTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.PickerTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.RedGreenButtonEditor;
import com.sap.support.connectivity.b1.rcso.util.RedGreenButtonRenderer;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.olingo.odata2.api.exception.ODataException;

public class B1ServiceOpenerTable extends JTable {
		private static final Logger LOGGER = Logger.getLogger("global");
		private static final String EMPTYDURATIONSTRING = Context.GUIi18n.getString("EMPTYDURATIONSTRING");
		/**
		 * Set by tableChanged. JTable's constructor already calls setModel, which fires
		 * tableChanged before this initializer runs, so a new table starts false. A later setModel
		 * with a different model sets it true.
		 */
		private boolean isModified = false;

		/*
		 * Private methods to configure the Table
		 */
		public B1ServiceOpenerTable() {
			this(Context.getOpenServices());
		}
		
		private final void setColumnEditor(int column, TableCellEditor cellEditor) {
		    getColumnModel().getColumn(column).setCellEditor(cellEditor);
		}

		private final void setColumnRenderer(int column, TableCellRenderer cellRenderer) {
		    getColumnModel().getColumn(column).setCellRenderer(cellRenderer);
		}

		private final void setColumn(int column, TableCellEditor cellEditor, TableCellRenderer cellRenderer) {
			setColumnEditor(column, cellEditor);
			setColumnRenderer(column, cellRenderer);
		}

		/**
		 * Expects the fresh column set that a new model gives. setModel with a different model
		 * rebuilds the TableColumns and drops their editors, renderers and the hidden column,
		 * which is why read() calls this again.
		 */
		private final void init() {
			setShowGrid(true);

	        Enumeration<TableColumn> e = getColumnModel().getColumns();
	        while(e.hasMoreElements()) {
	        	e.nextElement().setHeaderRenderer(new MultiLineHeaderRenderer());
	        }
	        
	        // 1. Column Switch
			setColumn(0, new RedGreenButtonEditor(new JCheckBox()), new RedGreenButtonRenderer());
			getColumnModel().getColumn(0).setMaxWidth(25);

			// 2.Column Service
			// - nothing to do -

			// 3.Column Service User
			setColumn(2, new DefaultCellEditor(new JTextField()), new DefaultTableCellRenderer());

			// 4.Column Service User PW
			setColumn(3, new DefaultCellEditor(new JPasswordField()), new PasswordFieldTableCellRenderer());

			// 5.Column SAProuter PW
			setColumn(4, new DefaultCellEditor(new JPasswordField()), new PasswordFieldTableCellRenderer());

			// 6.Column Earliest Start Time
			setColumn(5, new DatePickerEditor(), new PickerTableCellRenderer());

			// 7.Column Max Duration
			setColumn(6, new DurationEditor(), new PickerTableCellRenderer());

			// 8.Column EUDP certificate
			if (Context.isRestrictedSystem() && getColumnModel().getColumnCount() > 7)  
				setColumn(7, new EUDPPickerEditor(), new PickerTableCellRenderer());

			// Table properties
			setCellSelectionEnabled(false);
			setColumnSelectionAllowed(false);
			getTableHeader().setReorderingAllowed(false);
			getTableHeader().setResizingAllowed(false);
			setDragEnabled(false);
			setIntercellSpacing(new Dimension(1, 1));
			setBorder(BorderFactory.createLineBorder(getGridColor()));
			setRowSorter(null);
			((DefaultCellEditor) getDefaultEditor(Object.class)).setClickCountToStart(1);
			setAutoCreateRowSorter(false);
			setFirstEditableCell();
			setRowHeight(25);
			setAutoResizeMode(AUTO_RESIZE_OFF);
			putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
			// Kept last because the setColumn calls above use model-order positions. After this
			// removal, view column 4 is Earliest Start Time and view column 6 is the EUDP column,
			// which isCellEditable relies on.
			removeColumn(getColumnModel().getColumn(4)); // Hide the SAProuter PW column from the view
		}

		/*
		 * Constructor
		 */
		public B1ServiceOpenerTable(final DefaultTableModel tm) {
			super(tm);
			LOGGER.log(Level.FINE, "B1ServiceOpenerTable B1ServiceOpenerTable()");
			init();
		}

		/**
		 * Scans column by column, top to bottom, and starts editing the first cell that
		 * isCellEditable allows; if no cell is editable, nothing happens. editCellAt first stops
		 * any running editor, so callers use this to commit a pending edit to the model.
		 */
		public final void setFirstEditableCell() {
			LOGGER.log(Level.FINE, "B1ServiceOpenerTable setFirstEditableCell()");
			for (int i = 0; i < this.getColumnCount(); i++)
				for (int j = 0; j < this.getRowCount(); j++)
					if (isCellEditable(j, i))
						if (editCellAt(j, i)) {
							this.getEditorComponent().requestFocusInWindow();
							return;
						}
		}

		/*
		 * Overridden methods
		 */
		@Override
		public final void tableChanged(final TableModelEvent e) {
			LOGGER.log(Level.FINE, "B1ServiceOpenerTable tableChanged()");
			isModified = true;
			super.tableChanged(e);
			repaint();
		}

		@Override
		public final void changeSelection(int row, int column, boolean toggle, boolean extend) {
			LOGGER.log(Level.FINE, "B1ServiceOpenerTable changeSelection()");
			// Only editable cells can be selected, and selecting one opens its editor at once.
			// Together with a click count of 1 this gives single-click editing, and clicks on
			// locked cells are ignored.
			if (isCellEditable(row, column)) {
				super.changeSelection(row, column, toggle, extend);
				editCellAt(row, column);
			}
		}

		@Override
		public final boolean isCellEditable(int row, int column) {
			// Checks run in order on view indices. With the switch off, only column 0 can pass.
			// The service name is never editable. Null cells are locked. B1GTAU rows lock user and
			// password. View column 4, the start time, can be read-only. View column 6, EUDP,
			// needs restriction authority on restricted systems. Example: with the switch off,
			// column 3 returns false at the first check.
			if ((getValueAt(row, 0) instanceof B1RedGreenButton) && ((!((B1RedGreenButton)getValueAt(row, 0)).isSelected()) && column > 1))
				return false;
			if (column == 1) // Don't edit Names
				return false;
			if (getValueAt(row, column) == null) // Don't edit empty cells
				return false;
			if (getValueAt(row, 1).equals(Context.getServiceLongName("B1GTAU")) && (column == 2 || column == 3))
					return false;
			if (Context.isReadOnlyStartDateTime() && column == 4)
					return false;
			if (Context.isRestrictedSystem() && !Context.isRestrictionAuthority() && column == 6)
					return false;
			return true;
		}

		@Override
		public final Component prepareRenderer(final TableCellRenderer renderer, int row, int column) {
			// Background and border are reset on every call because renderer components are shared
			// between cells. With the switch off, columns past 1 paint disabled, and B1GTAU user
			// and password cells get a light grey background that matches their locked state.
			JComponent jc = (JComponent) super.prepareRenderer(renderer, row, column);
			jc.setBackground(Color.WHITE);
			jc.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
			if (getValueAt(row, 0) instanceof B1RedGreenButton) {
				B1RedGreenButton t = (B1RedGreenButton)getValueAt(row, 0);
				jc.setEnabled(t.isSelected() || column <= 1);
			}
			if (getValueAt(row, 1).equals(Context.getServiceLongName("B1GTAU")) && (column == 2 || column == 3)) 
				jc.setBackground(Color.decode("#f7f7f7"));
			if (getValueAt(row, column) == null) {
				if (getColumnName(column).equals("Service"))
						jc.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
				else if (getColumnName(column).equals(Context.GUIi18n.getString("HUserService"))){
					jc.setBackground(Color.WHITE);
				}
			}
			TableColumn tableColumn = getColumnModel().getColumn(column);
			// Widens the column to the widest content rendered so far plus the 1 px intercell
			// spacing; the width never shrinks.
			tableColumn.setPreferredWidth(Math.max(jc.getPreferredSize().width + getIntercellSpacing().width, tableColumn.getPreferredWidth()));
			return jc;
		}

		/**
		 * Returns an empty string when every selected row is complete, otherwise one formatted
		 * message per problem, joined together. Works on model indices: a column 6 duration equal
		 * to EMPTYDURATIONSTRING, ignoring case, counts as missing. Each row needs a
		 * B1RedGreenButton in column 0 and Strings in the checked columns, or the casts fail. The
		 * first call commits a pending edit.
		 */
		public final String validateFields() {
			setFirstEditableCell();
			String fieldInformation = "";
			int i;
			TableModel tm = getModel();

			// Mandatory - Check if a duration is chosen
			for (i = 0; i < tm.getRowCount(); i++)
				if (((B1RedGreenButton)tm.getValueAt(i, 0)).isSelected()) // Mandatory - Check only rows where the toggle button is active
					if (((String)tm.getValueAt(i, 6)).equalsIgnoreCase(EMPTYDURATIONSTRING))
							fieldInformation += MessageFormat.format(Context.MESSAGES.getString("ServiceOpenTable2"), (String)tm.getValueAt(i, 1));

			// Mandatory when Service User Password is required - Check if Service User and Pasword is valid
			if (Context.isUserPwRequired()) {
				// User and password are checked only when Context requires them, and never for the
				// B1GTA and B1GTAU rows. An empty value in a selected row adds a ServiceOpenTable1
				// message.
				for (i = 0; i < tm.getRowCount(); i++)
					if (!tm.getValueAt(i, 1).equals(Context.getServiceLongName("B1GTA")))
						if (!tm.getValueAt(i, 1).equals(Context.getServiceLongName("B1GTAU")))
							if (((B1RedGreenButton)tm.getValueAt(i, 0)).isSelected()) // Check only rows where the toggle button is active
								if (((String)tm.getValueAt(i, 2)).isEmpty() || ((String)tm.getValueAt(i, 3)).isEmpty()) 
										fieldInformation += MessageFormat.format(Context.MESSAGES.getString("ServiceOpenTable1"), (String)tm.getValueAt(i, 1));
			}
			return fieldInformation;
		}
	   /*
	    * Sets the given SAPRouter Password for all rows
	    */
	   public final void adjustPW(final char[] pw) {
	      setFirstEditableCell();
	      int i;
	      TableModel tm = getModel();
	      for (i = 0; i < tm.getRowCount(); i++)   // find first selected service
	         if (((B1RedGreenButton)tm.getValueAt(i, 0)).isSelected())
	            if (!String.valueOf(tm.getValueAt(i, 4)).isEmpty())  // check if password is not empty
	               break;
	      // Writes the same char array into model column 4, the hidden SAProuter password column,
	      // of every row, whether its switch is on or off.
	      for (i = 0; i < tm.getRowCount(); i++)    // set the password
	         tm.setValueAt(pw, i, 4);
	   }

	   /*
	    * Read data form odata service, initializes the table
		*/
		public final void read() throws IOException, ODataException, ParseException {
			// Refreshes Context from the OData service. An exception stops the method before
			// setModel, so the table keeps its current model.
			B1OdataServices.getEUDPRestrictions();
			B1OdataServices.readBookingList();
			B1OdataServices.readOpenConList();
			// Set Model and configure the table
			setModel(Context.getOpenServices());
			init();
		}

		public boolean isModified() {
			return isModified;
		}
	}
