/*
 * Shows the system list read from the OData service in a sortable, filterable, single-selection
 * table and records the user's choice. Every constructor chains to the seven-argument one, which
 * loads the rows, keeps the caller and the display flags, and then runs init to install editors
 * and renderers, size the columns and sort by customer. In SIW mode column 0 becomes a checkbox
 * column driven by a Select All / Deselect All popup, and several columns are hidden.
 * saveCheckedSystems and getOverwriteCustomer read the checked rows by model index. The Booked
 * column, compared with the string "0", drives graying, editability and hasNoBookedServices.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.UI.B1Table;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.odataservices.NoDataException;
import com.sap.support.connectivity.b1.rcso.util.CheckBoxTableCellRenderer;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.SystemSelectDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.olingo.odata2.api.exception.ODataException;

public class SystemSelectionTable extends B1Table {

	private static final Logger LOGGER = Logger.getLogger("global");
	private static final int DEFAULT_TOGGLE_SORT_ORDER = 0;

	private boolean isModified;
	private boolean onlyUnbooked;
	private SystemSelectDialog systemSelectDialog;
	private Object object;

	/**
	 * When true and not in SIW mode, prepareRenderer draws rows whose Booked value is "0" in light
	 * gray.
	 */
	private boolean grayoutUnbooked;

	/**
	 * When true, isCellEditable allows editing only in rows whose Booked value is not "0"; when
	 * false, no cell is editable.
	 */
	private boolean disableUnbooked;

	public SystemSelectionTable(final Object comp, final boolean multiLineHeader, final boolean showGrid) throws IOException, ODataException, NoDataException {
		this(comp, multiLineHeader, showGrid, false, false);
	}

	public SystemSelectionTable(final Object comp, final boolean multiLineHeader, final boolean showGrid, final boolean onlyUnbooked) throws IOException, ODataException, NoDataException {
		this(comp, multiLineHeader, showGrid, onlyUnbooked, false);
	}

	public SystemSelectionTable(final Object comp, final boolean multiLineHeader, final boolean showGrid, final boolean onlyUnbooked, final boolean bookedCheckBox)
			throws NoDataException, IOException, ODataException {
		this(comp, multiLineHeader, showGrid, onlyUnbooked, bookedCheckBox, false, false);
	}

	/**
	 * The rows are read before anything else because the super call must come first, and
	 * onlyUnbooked goes straight into that read. A comp that is not a SystemSelectDialog leaves
	 * systemSelectDialog null, which the click handler in init checks.
	 */
	public SystemSelectionTable(final Object comp, final boolean multiLineHeader, final boolean showGrid, final boolean onlyUnbooked, final boolean bookedCheckBox,
			final boolean grayoutUnbooked, final boolean disableUnbooked) throws IOException, ODataException, NoDataException {
		super(B1OdataServices.readSystemList(onlyUnbooked), multiLineHeader, showGrid);
		if (comp instanceof SystemSelectDialog)
			this.systemSelectDialog = (SystemSelectDialog) comp;
		else
			this.object = comp;
		this.onlyUnbooked = onlyUnbooked;
		this.grayoutUnbooked = grayoutUnbooked;
		this.disableUnbooked = disableUnbooked;
		init();
	}

	public final String getSelectedSystem() {
		return getValueAt(0, getColumn("System").getModelIndex()) == null ? "" : getValueAt(getSelectedRow(), getColumn("System").getModelIndex()).toString();
	}

	private void init() {
		// Every column first gets a text-field editor and the padded renderer, and in SIW mode
		// column 0 is then overridden with the checkbox pair, so this order matters.
		for (int i = 0; i < getColumnCount(); i++)
			setColumn(i, new DefaultCellEditor(new JTextField()), new BoardTableCellRenderer());
		if (Context.isSIW()) {
			final JCheckBox cb = new JCheckBox();
			cb.setHorizontalAlignment(SwingConstants.CENTER);
			setColumn(0, new DefaultCellEditor(cb), new CheckBoxTableCellRenderer());
			getColumnModel().getColumn(0).setMaxWidth(25);
			setComponentPopupMenu(new SystemSelectionPopupMenu());
		}
		if (Context.isSIW())
			hideColumns();
		// The sorter must exist before getRowSorter is called below, or that call returns null.
		setAutoCreateRowSorter(true);
		setColumnSelectionAllowed(false);
		requestFocus();
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resizeColumnWidth();
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		setFilterSupport(true);
		setSearchKeySupport(true);
		// Sorts by Customer and then selects view row 0; with toggle true and nothing selected
		// yet, changeSelection selects the row rather than deselecting it.
		getRowSorter().toggleSortOrder(getColumn("Customer").getModelIndex());
		changeSelection(DEFAULT_TOGGLE_SORT_ORDER, DEFAULT_TOGGLE_SORT_ORDER, true, false);
		final MouseListener l = new MouseListener() {

			@Override
			public void mouseReleased(final MouseEvent e) {
			}

			@Override
			public void mousePressed(final MouseEvent e) {
			}

			@Override
			public void mouseExited(final MouseEvent e) {
			}

			@Override
			public void mouseEntered(final MouseEvent e) {
			}

			@Override
			public void mouseClicked(final MouseEvent e) {
				// Only outside a SystemSelectDialog and only in the RCSC application does a click
				// copy the selected system into Context.
				if (getSelectedRow() > -1 && (systemSelectDialog == null) && Context.getAppName().equals("RCSC"))
					Context.setSystemNumber(getSelectedSystem());

				if (e.getClickCount() == 2 && !Context.isSIW()) {
					if (getSelectedRow() > -1)
						Navigator.doButtonClick(1);
				}
			}
		};
		addMouseListener(l);
	}

	/**
	 * Writes the flag into column 0 of every model row, including rows hidden by a filter, and
	 * each write reaches tableChanged. Writing to the model bypasses isCellEditable.
	 */
	protected void selectAll(final boolean select) {
		final TableModel tm = getModel();
		final int rows = tm.getRowCount();
		for (int i = 0; i < rows; i++)
			tm.setValueAt(select, i, 0);
	}

	/**
	 * Removing view column 3 shifts the next column into its place, so five removals at 3 take out
	 * the columns originally at 3 to 7. That leaves 0, 1, 2, 8, 9 and onward, and removing index 4
	 * then takes out the one originally at 9; model indices are unaffected.
	 */
	private void hideColumns() {
		final int[] cols = { 3, 3, 3, 3, 3, 4 };
		for (int i = 0; i < cols.length; i++) {
			final TableColumn tc = getColumnModel().getColumn(cols[i]);
			getColumnModel().removeColumn(tc);
		}
	}

	/**
	 * The border is set after the superclass call, which installs its own focus or no-focus
	 * border, so the 5-pixel padding replaces that border; resizeColumnWidth measures through
	 * prepareRenderer and so includes these 10 extra pixels.
	 */
	class BoardTableCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int col) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			return this;
		}

	}

	private class SystemSelectionPopupMenu extends JPopupMenu {

		public SystemSelectionPopupMenu() {
			super();
			JMenuItem item;
			add(item = new JMenuItem("Select All"));
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					SystemSelectionTable.this.selectAll(true);
				}
			});
			add(item = new JMenuItem("Deselect All"));
			item.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					SystemSelectionTable.this.selectAll(false);
				}
			});
		}
	}

	/**
	 * Each column's preferred width is the largest of its header width and every cell's rendered
	 * width, each plus 10, capped by the sap.table.systems.column.width.max property. For example,
	 * a 60-pixel header and a widest cell of 120 give 130, and a cap of 100 lowers that to 100.
	 */
	private void resizeColumnWidth() {
		final Integer maxColumnWidth = Integer.valueOf(Context.B1PROPERTIES.getString("sap.table.systems.column.width.max"));
		final TableColumnModel columnModel = getColumnModel();
		// width minimum 10 pixel more than preferred width

		for (int column = 0; column < getColumnCount(); column++) {
			final int delta = 10;
			int width = delta;
			final TableColumn tableColumn = columnModel.getColumn(column);

			// set column width of table header
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if (renderer == null)
				renderer = getTableHeader().getDefaultRenderer();
			final Component component = renderer.getTableCellRendererComponent(this, tableColumn.getHeaderValue(), false, false, -1, column);
			width += component.getPreferredSize().width;

			// set column width of table columns
			for (int row = 0; row < getRowCount(); row++) {
				renderer = getCellRenderer(row, column);
				final Component comp = prepareRenderer(renderer, row, column);
				width = Math.max(comp.getPreferredSize().width + delta, width);
			}
			// check column width. Maybe the width of column contents is too big.
			// in this case set column width is maximum of table.

			if (width > maxColumnWidth)
				width = maxColumnWidth;
			// Outside SIW mode the Booked column ignores its cells and the cap and takes its
			// header width plus 10.
			if (!Context.isSIW())
				if ((getColumn("Booked").getModelIndex()) == column)
					width = component.getPreferredSize().width + delta;
			columnModel.getColumn(column).setPreferredWidth(width);
		}
	}

	/**
	 * The row is converted to a model index because sorting and filtering reorder view rows. The
	 * column is not consulted, so a whole row is either editable or not.
	 */
	@Override
	public final boolean isCellEditable(final int row, final int column) {
		if (Context.isSIW())
			return false;
		if (disableUnbooked)
			return !getModel().getValueAt(convertRowIndexToModel(row), getColumn("Booked").getModelIndex()).equals("0");
		else
			return false;
	}

	@Override
	public final Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		final Component comp = super.prepareRenderer(renderer, row, column);
		// The color follows the row's Booked value looked up in the model, so it stays with its
		// row after sorting.
		if (grayoutUnbooked && !Context.isSIW()) {
			final String value = (String) getModel().getValueAt(convertRowIndexToModel(row), getColumn("Booked").getModelIndex());
			comp.setForeground(value.equals("0") ? Color.lightGray : Color.BLACK);
			return comp;
		} else
			return comp;
	}

	/**
	 * Any model change, including selectAll writes and the deletions in saveCheckedSystems, sets
	 * isModified before JTable handles the event; the repaint shows new values at once.
	 */
	@Override
	public final void tableChanged(final TableModelEvent e) {
		this.isModified = true;
		super.tableChanged(e);
		repaint();
	}

	@SuppressWarnings("unused")
	private int returnRowIndexForValue(final String value) {
		for (int i = 0; i < getRowCount(); i++)
			if (getValueAt(i, 2).equals(value))
				return i;
		return -1;
	}

	public boolean hasNoBookedServices() {
		return getValueAt(getSelectedRow(), getColumn("Booked").getModelIndex()).equals("0");
	}

	public boolean isGrayoutUnbooked() {
		return grayoutUnbooked;
	}

	public void setGrayoutUnbooked(final boolean grayoutUnbooked) {
		this.grayoutUnbooked = grayoutUnbooked;
	}

	public void setDisableUnbooked(final boolean disableUnbooked) {
		this.disableUnbooked = disableUnbooked;
	}

	/**
	 * Scans the model rows from the bottom so that deleting row i never shifts a row still to be
	 * visited. A row is kept only if it is checked and its column-4 value differs from that of the
	 * last kept row. Example: (checked C1), (checked C1), (unchecked C2), (checked C2) keeps rows
	 * 1 and 3, so only adjacent equal values collapse. Removal goes through the data vector
	 * directly, so fireTableRowsDeleted is needed to inform the view and the sorter.
	 */
	public void saveCheckedSystems() {
		final DefaultTableModel checkedModel = (DefaultTableModel) this.getModel();
		String customerNumber = "";
		for (int i = checkedModel.getRowCount() - 1; i >= 0; i--) {
			if ((Boolean) checkedModel.getValueAt(i, 0) && !((String) checkedModel.getValueAt(i, 4)).equals(customerNumber))
				customerNumber = (String) checkedModel.getValueAt(i, 4);
			else {
				checkedModel.getDataVector().remove(i);
				checkedModel.fireTableRowsDeleted(i, i);
			}
		}
	}

	/**
	 * Concatenates, in model order and with no separator, the column-1 values of checked rows
	 * whose column-8 value is non-empty and differs from Context's router name. Example: with
	 * router R, checked rows (A, R), (B, ""), (C, S) give "C".
	 */
	public String getOverwriteCustomer() {
		final StringBuilder sb = new StringBuilder();
		final String routerName = Context.getRouterName();
		for (int i = 0; i < getModel().getRowCount(); i++)
			if ((Boolean) getModel().getValueAt(i, 0)) {
				final String customerRouterName = (String) getModel().getValueAt(i, 8);
				if (!customerRouterName.isEmpty() && !customerRouterName.equals(routerName))
					sb.append((String) getModel().getValueAt(i, 1));
			}
		return sb.length() > 0 ? sb.toString() : "";
	}
}
