/*
 * Extends a Swing table with type-ahead search in the selected column and per-column regex row
 * filters. Typed keys go to SearchingKeyAdapter, which joins keys that arrive close together into
 * one search string and calls search. search scans the visible rows from the one below the
 * selection, wrapping around, for a case-insensitive prefix match, and selects the match through
 * setSelection. Filters are kept in filterPatterns by column, and addFilter rebuilds one AND row
 * filter from all of them, swaps that column's header renderer and attaches the shared sorter,
 * which sort also drives. When filter support is on, a right click on the header opens
 * B1TableFilterPopup.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.rcso.util.MultiLineHeaderRenderer;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * B1Table enables filters for columns and a prefix search in the selected column.
 */
public class B1Table extends JTable {
	
	private final static Logger LOGGER = Logger.getLogger("global");
	private boolean isModified = false;
    private TableRowSorter<DefaultTableModel> sorter;
    private Map <Integer, String> filterPatterns = new HashMap<> ();
    /**
     * Read once per table from the properties, and only the exact string "true" turns
     * case-sensitive filtering on, so "TRUE" leaves it off.
     */
    private boolean filterCaseSensitiv = Context.B1PROPERTIES.getString("sap.table.filter.casesensitiv").equals("true");
    private boolean filterSupport = false;
    private boolean searchKeySupport = false; 
    /**
     * Captured from column 0 at construction; addFilter puts it back on any column whose filter is
     * cleared.
     */
    private TableCellRenderer defaultHeaderRenderer ;
    
    public B1Table(DefaultTableModel tm, boolean multiLineHeader, boolean showGrid, boolean filterSupport) {
        this(tm, multiLineHeader, showGrid);
        setFilterSupport(filterSupport);
    }
    
    public B1Table(DefaultTableModel tm, boolean multiLineHeader, boolean showGrid) {
    	super(tm);
        setShowGrid(showGrid);

        // Runs before defaultHeaderRenderer is captured, so with multi-line headers the restored
        // renderer is the MultiLineHeaderRenderer.
        if(multiLineHeader)
            setMultilineHeader();

        setBorder(BorderFactory.createLineBorder(getGridColor()));

        // statically set Options
        setColumnSelectionAllowed(false);
        // With reordering off, view column indexes stay equal to model column indexes, which
        // searchColumn and addFilter rely on when they pass one column number to both.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(false);

        // Needs at least one column, because getColumn(0) throws on an empty column model.
        defaultHeaderRenderer =  getColumnModel().getColumn(0).getHeaderRenderer();

        setDragEnabled(false);

        setIntercellSpacing(new Dimension(1, 1));


        ((DefaultCellEditor)getDefaultEditor(Object.class)).setClickCountToStart(1);
        setRowHeight( 25);

        // Built here but not attached to the table until addFilter calls setRowSorter, so sort
        // changes nothing on screen before the first filter is added.
        sorter = new TableRowSorter<>(tm);
        // Always installed; keyTyped returns at once unless searchKeySupport is set.
        addKeyListener(new SearchingKeyAdapter(this));
        setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS );
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    private final void setMultilineHeader() {
    	
        for (Enumeration<TableColumn> e=getColumnModel().getColumns() ; e.hasMoreElements() ;)
            e.nextElement().setHeaderRenderer(new MultiLineHeaderRenderer());
    }
    
    protected final void setColumn(int column, TableCellEditor cellEditor, TableCellRenderer cellRenderer) {
        getColumnModel().getColumn(column).setCellEditor(cellEditor);
        getColumnModel().getColumn(column).setCellRenderer(cellRenderer);
    }

    public void search(String search) {
        // A row and a column must both be selected, and the scan starts one row below the
        // selection, so repeating a search steps to the next match.
        if (getSelectedColumn() > -1 && getSelectedRow() > -1) {
            this.searchColumn(search, getSelectedColumn(), getSelectedRow()+1);
        }
    }

    /**
     * startRow is a view index, and each visited view row is turned into a model index before its
     * value is read. The first match ends the scan; with no match or no rows the selection is
     * unchanged, and the empty loop means the modulo never divides by zero.
     */
    public void searchColumn(String search, int column, int startRow) {
        TableModel model = getModel();
        int selectedColumn = column;
        String value;

        // iterates over the visible rows, starting at startRow and wrapping around
        for (int row = 0; row < getRowCount(); row ++) {
            // Example: with 5 visible rows and startRow 4, the view rows visited are 4, 0, 1, 2,
            // 3, so the selected row itself is checked last.
            int searchRow = convertRowIndexToModel(( row + startRow ) % getRowCount());
    
            // Null cells are skipped and values are cast to String; an empty search matches the
            // first non-null cell.
            if (((value = (String) model.getValueAt(searchRow, selectedColumn)) != null) && value.toLowerCase().startsWith(search.toLowerCase())) {
                setSelection(searchRow, selectedColumn);
                break;
            }
        }
    }

    /**
     * row is a model index and is converted to a view index for selecting and scrolling; column is
     * used as given.
     */
    protected final void setSelection(int row, int column)  {
        getSelectionModel().clearSelection();
        getColumnModel().getSelectionModel().clearSelection();
        setRowSelectionInterval(convertRowIndexToView(row), convertRowIndexToView(row));
        setColumnSelectionInterval(column, column);
        scrollRectToVisible(new Rectangle(getCellRect(convertRowIndexToView(row), column, true)));
    }

    /**
     * Keeps the typed-key buffer and the time of the last key between events.
     */
    private class SearchingKeyAdapter extends KeyAdapter {
        private final B1Table table;
        Long lastkeyPressedTime = 0L;
        Long keyPressedTime = 0L;
        String keyString =  "";

        public SearchingKeyAdapter(B1Table table) {
            this.table = table;
        }
        
        public void reset() {
            lastkeyPressedTime = 0L;
            keyPressedTime = 0L;
            keyString =  "";
        }

        @Override
        public void keyTyped(KeyEvent e) {
        	if(searchKeySupport==false) return;

            String key = String.valueOf(e.getKeyChar());
            keyPressedTime = System.currentTimeMillis();
            // lastkeyPressedTime starts at 0, so the first key gives a large difference and begins
            // a new search string.
            long difference = keyPressedTime - lastkeyPressedTime;
            lastkeyPressedTime = keyPressedTime;
            
            try {
	            // combines the keys to a string
	            table.search(keyString = (difference <= Integer.valueOf(Context.B1PROPERTIES.getString("sap.table.searchkey.reset.time")) && ! keyString.isEmpty()
	                                ? keyString + key
	                                : key));
            } catch (NumberFormatException ex) {
            	// A non-numeric reset time is logged and shown as a warning, and that key does not
            	// search.
            	LOGGER.log(Level.SEVERE, ex.getMessage());
            	B1OptionPane.showWarningDialog("SysSelectTab1", ex.getMessage());
            }
        }
    }
 
    /**
     * The sorter stays attached, so later sort calls still take effect.
     */
    public final void resetFilter() {
        sorter.setRowFilter(null);
        filterPatterns.clear();
    }
    
    /**
     * A negative column, which columnAtPoint gives outside every column, and a column without a
     * pattern both give "".
     */
    public final String getRowFilter(int column) {
    	if(column >= 0)
    		return ( filterPatterns.get(column) == null) ? "" : filterPatterns.get(column);
    	else
    		return "";
    }
    
     public final void addFilter(String filter, int column) {
    	// Cleared first, so if the new pattern fails the method leaves every row visible.
    	sorter.setRowFilter(null);
    	
        String caseSensitivePattern = filterCaseSensitiv ? "" : "(?i)";
        List<RowFilter<Object,Object>> filters = new ArrayList<>(getColumnCount());
        // If the pattern fails to compile, it is dropped and the method returns with no row
        // filter set. All rows then show and the header icon is unchanged.
        try {
        	// An empty filter removes only this column's pattern; patterns on other columns stay
        	// in force.
        	if(filter.isEmpty()) {
        		filterPatterns.remove(column);
        	} else {
        		filterPatterns.put(column, filter);
        	}

            for (Map.Entry<Integer, String> f : filterPatterns.entrySet()) {
                // regexFilter tests with find, so a pattern matches anywhere in the cell unless
                // anchored. Example: "ab" on column 1 and "^x" on column 3 keep only rows whose
                // column 1 contains "ab" and whose column 3 starts with x.
                filters.add(RowFilter.regexFilter(caseSensitivePattern + f.getValue(), f.getKey()));
            }
        } catch (PatternSyntaxException e) {
            /* Current expression doesn't parse, don't update. */
        	filterPatterns.remove(column);
        	return;
        }
        
        // Only this column's header changes; the other columns keep their renderers.
        getColumnModel().getColumn(column).setHeaderRenderer(filter.isEmpty() ? defaultHeaderRenderer :  new FilterIconHeaderRenderer());
        getTableHeader().repaint();
        // When every pattern has been cleared, the AND over an empty list accepts every row.
        sorter.setRowFilter(RowFilter.andFilter(filters));
        
        setRowSorter(sorter);
    }
    
    public boolean isFilterCaseSensitiv() {
		return filterCaseSensitiv;
	}

    /**
     * Replaces any earlier sort keys with a single key for this column.
     */
    public void sort(int column, SortOrder sortOrder) {
    	List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
    
    	sortKeys.add(new RowSorter.SortKey(column, sortOrder));
        sorter.setSortKeys(sortKeys);
        sorter.sort();
    }

	public void setFilterCaseSensitiv(boolean filterCaseSensitiv) {
		this.filterCaseSensitiv = filterCaseSensitiv;
	}
  
  /**
   * Draws a header cell as HTML with the filter image to the left of the column name, and hands it
   * to the header's default renderer so the cell keeps the usual header look.
   */
  class FilterIconHeaderRenderer implements TableCellRenderer {
		  // Header cells
		private final URL url = getClass().getResource("/resources/Filter.png");
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			  TableCellRenderer r = table.getTableHeader().getDefaultRenderer();
			  // A null header value is shown as empty text.
			  final String str = Objects.toString(value, ""); 
			  final String html = String.format("<html><table><td><img src='%s'/><td>%s", url, str);
		      	
			  return r.getTableCellRendererComponent(table, html, isSelected, hasFocus, row, column);
		  }
  }

	public boolean isFilterSupport() {
		return filterSupport;
	}

	/**
	 * With support on, a right click on the header opens the filter popup at the clicked point.
	 */
	public final void setFilterSupport(boolean filterSupport) {
		this.filterSupport = filterSupport;

        for(int i = 0; i < getColumnModel().getColumnCount(); i++) {
            getColumnModel().getColumn(i);
        }

        getTableHeader().addMouseListener( filterSupport ? new MouseAdapter(){
			@Override
			public void mouseClicked(final MouseEvent me) {
                if (SwingUtilities.isRightMouseButton(me)) {
                     // The popup shows itself from its constructor, so no reference is kept.
                     new B1TableFilterPopup(B1Table.this, me);
				}
			}
		} : null);
		
	}

	public boolean isSearchKeySupport() {
		return searchKeySupport;
	}

	public void setSearchKeySupport(boolean searchKeySupport) {
		this.searchKeySupport = searchKeySupport;
	}
}
