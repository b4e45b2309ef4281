/*
 * Shows the system list from Context as a read-only, sortable two-column table and turns a row
 * selection into the current system number. One static model is built from Context.getSystemList()
 * when the class loads, and every instance shares it. read() replaces that model and runs init()
 * again to reapply the column, size, selection and sort setup. When the user picks a row, the
 * selection listener stores that row's system number in Context and asks the OpenServices and
 * BookedServices tabs of ConfigurationScreen to refresh, so those tabs follow the selected system.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1Table;
import com.sap.support.connectivity.b1.rcsc.ConfigurationScreen;
import com.sap.support.connectivity.b1.rcso.util.MultiLineHeaderRenderer;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * The table which lists the systems.
 */

public class SystemTable extends B1Table
{

	private static final String[] TABLEHEADER = { "System Number", "Customer Name" }; 

	private static final String OPENSERVICETAB = "OpenServices";

	private static final String BOOKEDSERVICETAB = "BookedServices";

	/**
	 * Static, so all SystemTable instances start from the same model; read() reassigns it with
	 * fresh data.
	 */
	private static DefaultTableModel model = new DefaultTableModel(Context.getSystemList(), TABLEHEADER); 

	private static final int SYSTEMNUMBER_COLUMN_WIDTH = 90;

	// Index of the column whose sort order is toggled initially.
	private static final int DEFAULT_TOGGLE_SORT_ORDER = 1;

    public SystemTable(boolean multiLineHeader, boolean showGrid)
    {
        super(model, false, showGrid);
        setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        requestFocus();
        // This runs before the selection listener below is added, so nothing it changes reaches
        // that listener or triggers a tab refresh.
        setToSystemNumber();
        // Keeps the existing column model when read() installs a new model, so the columns are not
        // rebuilt from it.
        setAutoCreateColumnsFromModel(false);
        init();
        getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {

            public void valueChanged(ListSelectionEvent e)
            {
                ListSelectionModel lsm = (ListSelectionModel) e.getSource();
                // Acts only on a settled, non-empty selection; events sent while the selection is
                // still adjusting are ignored.
                if (!lsm.isSelectionEmpty())
                    if (!e.getValueIsAdjusting())
                    {
                        // Because init() sets SINGLE_SELECTION, this loop finds at most one
                        // selected row.
                        for (int i = lsm.getMinSelectionIndex(); i <= lsm.getMaxSelectionIndex(); i++)
                            if (lsm.isSelectedIndex(i))
                            {
                                // Reaches the table through its viewport, so the table must sit
                                // inside a scroll pane. getValueAt takes a view row, which JTable
                                // maps through the sorter, so column 0 gives the system number
                                // shown in that row even after sorting.
                                SystemTable p = ((SystemTable) ((JViewport) getParent()).getView());
                                Context.setSystemNumber((String) p.getValueAt(i, 0));
                                // set the model of the services according to the current system Number
                                ConfigurationScreen.getTabPaneComponent(OPENSERVICETAB).refreshRetrieveAction();
                                ConfigurationScreen.getTabPaneComponent(BOOKEDSERVICETAB).refreshRetrieveAction();
                            }

                    }
            }
        });
    }

    private void init()
    {
        // Equal min and max widths fix the System Number column at 90 pixels, and the rest of the
        // width goes to Customer Name.
        getColumnModel().getColumn(0).setMinWidth(SYSTEMNUMBER_COLUMN_WIDTH);
        getColumnModel().getColumn(0).setMaxWidth(SYSTEMNUMBER_COLUMN_WIDTH);
        setAutoCreateRowSorter(true);
        // Caps the width at 250 pixels while keeping the current preferred height.
        setMaximumSize(new Dimension(250, getPreferredSize().height));
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A single toggle of column 1 on an unsorted sorter sorts by Customer Name in ascending
        // order.
        getRowSorter().toggleSortOrder(DEFAULT_TOGGLE_SORT_ORDER);
    }

    /******************************************************************************************************************/

    /**
     * Set the focus to the selected System Number.
     */
    public final void setToSystemNumber()
    {
        searchColumn(Context.getSystemNumber(), 0, 0);
    }

    /**
     * Set the multiline header renderer for all columns.
     */
    @SuppressWarnings("unused")
    private final void setMultilineHeader(boolean mh)
    {
        // for all columns
        Enumeration<TableColumn> e = getColumnModel().getColumns();
        while (e.hasMoreElements())
            // set MultiLineHeaderRenderer
            e.nextElement().setHeaderRenderer(new MultiLineHeaderRenderer());
    }

    @Override
    public final boolean isCellEditable(int row, int column)
    {
        // Every cell is read-only, so the table serves only for selection.
        return false;
    }

    /**
     * Read (refresh) the table data.
     */
    public final void read()
    {
        // Rebuilds the model from the current system list and stores it back in the static field.
        // A new row sorter is set because the old one is bound to the previous model, and init()
        // then reapplies the widths, selection mode and initial sort.
        setModel(model = new DefaultTableModel(Context.getSystemList(), TABLEHEADER));
        setRowSorter(new TableRowSorter<>(model));
        init();
    }

    /******************************************************************************************************************/

}
