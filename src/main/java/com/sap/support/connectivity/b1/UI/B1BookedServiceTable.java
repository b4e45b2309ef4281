package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.rcso.util.CheckBoxTableCellRenderer;
import com.sap.support.connectivity.b1.rcso.util.MultiLineHeaderRenderer;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Dimension;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.olingo.odata2.api.exception.ODataException;

/**
 * Table listing the booked services.
 */
public class B1BookedServiceTable extends JTable {

    /** logger object.*/
    private static final Logger LOGGER 
    	= Logger.getLogger("global"); //$NON-NLS-1$

    /** services.*/
    private List<DefaultTableModel> services;

    /**
     * Constructor.
     */
    public B1BookedServiceTable() {

        // readBookingList runs before the services are read from Context. On IOException or
        // ODataException the table keeps its default model and the setup below still runs.
        try {
            B1OdataServices.readBookingList();
            services = Context.getServices();

            // initial the table with the first row of every service model
            final DefaultTableModel model = 
            		new DefaultTableModel(null, Context.BOOKEDSERVCIETABLEHEADER);

            // Each service model gives only its first row, so every model must hold at least one
            // row, or data[0] throws.
            for (final DefaultTableModel defaultTableModel : services) {
                final Object[] data = defaultTableModel.getDataVector().toArray();
                final Object line = data[0];

                model.addRow((Vector) data[0]);
            }

            this.setModel(model);

        } catch (IOException | ODataException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            B1OptionPane.showErrorDialog("MessageIDString"); //$NON-NLS-1$
        }

        this.setShowGrid(true);
        Enumeration<TableColumn> e;

        // Only columns that exist at this point get the multi-line header renderer. Columns from a
        // later setModel keep the default header.
        e = getColumnModel().getColumns();

        while (e.hasMoreElements()) {
            e.nextElement().setHeaderRenderer(new MultiLineHeaderRenderer());
        }

        // Column 0 holds the checkbox. Its 25-pixel maximum width matches the 25-pixel row height.
        // A table whose booking list could not be read has no columns.
        if (getColumnCount() > 0) {
            setColumn(0, getCheckboxCellEditor(), new CheckBoxTableCellRenderer());
            getColumnModel().getColumn(0).setMaxWidth(25);
        }

        this.setRowHeight(25);

        setCellSelectionEnabled(false);
        setColumnSelectionAllowed(false);
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);
        setDragEnabled(false);
        setIntercellSpacing(new Dimension(1, 1));
        setBorder(BorderFactory.createLineBorder(getGridColor()));

        // With no row sorter, view row indexes stay equal to model row indexes.
        this.setRowSorter(null);
        ((DefaultCellEditor) getDefaultEditor(Object.class)).setClickCountToStart(1);
        setAutoCreateRowSorter(false);
        this.setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);

        // Ends a running cell edit when the table loses focus.
        this.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$

    }

    /**
     * Create a editor for checkbox.
     * @return DefaultCellEditor
     */
    private final DefaultCellEditor getCheckboxCellEditor() {
        final JCheckBox jb = new JCheckBox();
        jb.setHorizontalAlignment(SwingConstants.CENTER);
        jb.setVerticalAlignment(SwingConstants.CENTER);
        jb.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(getGridColor(), 2),
            BorderFactory.createEmptyBorder(0, 3, 0, 3)));

        return new DefaultCellEditor(jb);
    }

    /**
     * No cell is ever editable, so the checkbox editor and the click-count-of-one setting never
     * start an edit from the UI. The checkboxes only show state.
     */
    @Override
    public final boolean isCellEditable(final int row, final int column) {
        return false;
    }

    /**
     * set a columns cell editor and cell renderer.
     *
     * @param column column to use
     * @param e cell editor
     * @param r cell renderer
     */
    private final void setColumn(final int column, final TableCellEditor e, final TableCellRenderer r) {
        setColumnEditor(column, e);
        setColumnRenderer(column, r);
    }

    /**
     * set a columns cell editor.
     * @param column column number
     * @param e celleditor to set
     */
    private final void setColumnEditor(final int column, final TableCellEditor e) {
        getColumnModel().getColumn(column).setCellEditor(e);
    }

    /**
     * set a columns cell renderer.
     * @param column column number
     * @param r cell renderer
     */
    private final void setColumnRenderer(final int column, final TableCellRenderer r) {
        getColumnModel().getColumn(column).setCellRenderer(r);
    }

}
