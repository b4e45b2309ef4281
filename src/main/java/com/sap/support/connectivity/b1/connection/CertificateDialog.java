/*
 * Shows a dialog listing X509 certificates, one row per alias, and reports which alias the user
 * picked. getSelectedCertName skips the dialog for zero or one certificate. Otherwise it presets
 * the shared buttonSelection to the Cancel text, builds the dialog, and after the constructor
 * returns reads buttonSelection and the selected row of the static table. Each certificate becomes
 * a CertificateSheet holding preformatted HTML, which CertTableModel serves as its single column
 * and CertCellRenderer draws through one reused CertificateCellPanel. The OK and Cancel buttons
 * and a double-click on a row each write buttonSelection and dispose the dialog.
 */
package com.sap.support.connectivity.b1.connection;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1ModalDialog;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CertificateDialog extends B1ModalDialog {
  private final static Logger LOGGER = Logger.getLogger("global");

  // Data structure to store all required cert details for CertTable

  public class CertificateSheet {
    public String            issuer; // from X509Certificate.getIssuerX500Principal().getName()
    public String            dn;     // from getSubjectX500Principal().getName()
    public String            validFrom;
    public String            validExpires;
    public String            displayText;
    private Map<String, String> detailMap;

    private String           alias;

    public CertificateSheet(String alias, X509Certificate cert) {
      this.alias = alias;

      issuer = getIssuer(cert);
      dn = getDN(cert);
      validFrom = getValidFrom(cert);
      validExpires = getValidExpire(cert);
      detailMap = getDetails();

      // display text content in the pane
      displayText = Context.HEADERTAGBEGIN + alias + " </b></font><br> ";
      displayText += Context.GUIi18n.getString("Cert1") + ": " + issuer + "<br> ";
      displayText += Context.GUIi18n.getString("Cert2") + ": " + dn + "<br> ";
      displayText += MessageFormat.format(Context.GUIi18n.getString("Cert3"), validFrom, validExpires);
    }
  }

  /*
   * Constructor for CertificateDialog. Call this method to open the modal
   * dialog.
   */
  public CertificateDialog(Map<String, X509Certificate> certsMap) {
    super(Context.GUIi18n.getString("Cert4"));
    setLayout(new BorderLayout());
    add(new CertTablePanel(certsMap, this), BorderLayout.CENTER);
    add(new ButtonPanel(), BorderLayout.SOUTH);
    pack();
    // getSelectedCertName reads buttonSelection and table as soon as this constructor returns, so
    // the user's choice has to be made before setVisible(true) returns.
    setLocationRelativeTo(Context.getWizardDialog());
    setVisible(true);
  }

  public CertificateDialog(Principal[] principalArray) {
    // Looks up the certificates for the given issuers and opens the dialog even when there are
    // zero or one of them; CertTable's preselection of row 0 needs at least one row.
    this(WindowsKeystoreManager.getAllValidCertsForIssuer(principalArray));
  }

  /**
   * Static, so the result outlives the disposed dialog; it holds the localized label of the last
   * button pressed, which getButtonSelection compares against the localized Cancel text.
   */
  private static String buttonSelection = "";

  private final class Button extends B1Button {
    // the basic builder with string input
    public Button(String text) {
      super(text);

      addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          // Stores the label rather than an index, so the check in getButtonSelection works in
          // whatever language the labels are shown.
          buttonSelection = ((Button) ae.getSource()).getText();
          dispose();
        }
      });

    }

  }

  // Two buttons for "OK" and "Cancel"
  private final class ButtonPanel extends B1Panel {
    public ButtonPanel() {
      setBorder(this.getEmptyBorder5555());
      setOpaque(false);
      setLayout(new FlowLayout(FlowLayout.RIGHT));
      add(new Button(Context.GUIi18n.getString("OK")));
      add(new Button(Context.GUIi18n.getString("Cancel")));
    }
  }

  private static String getIssuer(X509Certificate x509cert) {
    return x509cert.getIssuerX500Principal().getName();
  }

  private static String getDN(X509Certificate x509cert) {
    return x509cert.getSubjectX500Principal().getName();
  }

  private static String getValidFrom(X509Certificate x509cert) {
    // SHORT style for both date and time, formatted in the default locale.
    final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    final Date date = x509cert.getNotBefore();
    return df.format(date);
  }

  private static String getValidExpire(X509Certificate x509cert) {
    final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    final Date date = x509cert.getNotAfter();
    return df.format(date);
  }

  private static HashMap<String, String> getDetails() {
    return new HashMap<String, String>();
  }

  /**
   * Static so getSelectedCertName can still read the selection after the dialog is disposed; each
   * new CertTablePanel replaces it.
   */
  private static CertTable table;

  // Keep track of each table entry, include this table into a scroll panel
  private final class CertTablePanel extends B1Panel {
    public CertTablePanel(Map<String, X509Certificate> certsMap, final CertificateDialog dialog) {
      final List<Object> certsData = new ArrayList<Object>();

      for (Map.Entry<String, X509Certificate> cert : certsMap.entrySet()) {
        final CertificateSheet certItem = new CertificateSheet(cert.getKey(), cert.getValue());
        certsData.add(certItem);
      }

      // The static table is assigned here, before the listener below is attached, because that
      // registration reaches it through dialog.table.
      add(new B1ScrollPane(table = new CertTable(new CertTableModel(certsData))));
      dialog.table.addMouseListener(new MouseListener() {
        @Override
        public void mouseClicked(MouseEvent e) {
          // A double-click on a row picks it as OK does.
          if (e.getClickCount() == 2 && dialog.table.getSelectedRow() > -1) {
            buttonSelection = Context.GUIi18n.getString("OK");
            dialog.dispose();
          }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }
      });
    }
  }

  // Table showing one certificate sheet per row
  private final class CertTable extends JTable {

    public CertTable(TableModel dm) {
      super(dm);

      setDefaultRenderer(CertificateSheet.class, new CertCellRenderer());
      // A fixed 130-pixel row leaves room for the 80-pixel text pane plus the cell panel's borders
      // and scroll pane.
      setRowHeight(130);
      // Preselects the first row so pressing OK without clicking returns the first alias; with no
      // rows JTable throws IllegalArgumentException here.
      setRowSelectionInterval(0, 0);
    }
  }

  // Data model class for CertTable
  public class CertTableModel extends AbstractTableModel {
    List<Object> certSheet;

    public CertTableModel(List<Object> certSheet) {
      super();
      this.certSheet = certSheet;
    }

    /**
     * Reporting CertificateSheet for the column is what sends every cell to the CertCellRenderer
     * registered for that class.
     */
    @Override
    public Class<CertificateSheet> getColumnClass(int columnIndex) {
      return CertificateSheet.class;
    }

    @Override
    public int getColumnCount() {
      return 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return "";
    }

    @Override
    public int getRowCount() {
      // A null list is treated as empty, giving zero rows.
      return (certSheet == null) ? 0 : certSheet.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      return (certSheet == null) ? null : certSheet.get(rowIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
    }
  }

  // Component for table cell renderer. Include all contents of a table cell
  @SuppressWarnings("serial")
  public class CertificateCellPanel extends B1Panel {
    CertPanePanel certPanel          = null;
    CertificateSheet certSheet        = null;
    B1Button            showButton;

    // Panel holding the text pane of the cell
    @SuppressWarnings("serial")
    private class CertPanePanel extends B1Panel {

      CertTextPane text;

      // Text pane that model the content of the cell
      @SuppressWarnings("serial")
      private class CertTextPane extends JTextPane {
        public CertTextPane() {
          super();
          setContentType("text/html");
          setEditable(false);
          setFocusable(false);
          setOpaque(false);
          setResizable(false);
        }

        /**
         * Minimum, maximum and preferred size all return the preferred size, so the BoxLayout of
         * the cell panel cannot stretch or shrink the pane; the height stays at 80 while the width
         * follows the HTML content.
         */
        @Override
        public final Dimension getMaximumSize() {
          return getPreferredSize();
        }

        @Override
        public final Dimension getMinimumSize() {
          return getPreferredSize();
        }

        @Override
        public final Dimension getPreferredSize() {
          return new Dimension(super.getPreferredSize().width, 80);
        }

      }

      public CertPanePanel() {
        super();
        setLayout(new BorderLayout());
        add(text = new CertTextPane(), BorderLayout.CENTER);
        setBorder(this.getEmptyBorder0505());
        setOpaque(false);
      }

      public final void setText(String s) {
        text.setText(s);
      }
    }

    public CertificateCellPanel() {
      super();
      setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
      setAlignmentX(Component.LEFT_ALIGNMENT);
      // Puts a 5-pixel empty margin outside a light-gray line border around the stacked content.
      setBorder(BorderFactory.createCompoundBorder(this.getEmptyBorder5555(), BorderFactory.createLineBorder(Color.LIGHT_GRAY)));
      showButton = new B1Button(Context.GUIi18n.getString("Details"));
      // The handler reads the certSheet set by the most recent updateData call, not a sheet bound
      // at construction.
      showButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          JOptionPane.showMessageDialog(null, "Reading " + certSheet.issuer);
        }
      });
      add(new B1ScrollPane(certPanel = new CertPanePanel()));
    }

    // Update component based on data type CertificateSheet
    public void updateData(CertificateSheet certSheet, boolean isSelected, JTable table) {
      this.certSheet = certSheet;
      certPanel.setText(certSheet.displayText);
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    }
  }

  // Implementation of TableCellRenderer interface
  @SuppressWarnings("serial")
  public class CertCellRenderer implements TableCellRenderer {
    CertificateCellPanel certCellComponent;

    public CertCellRenderer() {
      super();
      // The panel is created once and reconfigured for each cell, since Swing only paints the
      // returned component and does not keep it.
      certCellComponent = new CertificateCellPanel();
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      certCellComponent.updateData((CertificateSheet) value, isSelected, table);
      return certCellComponent;
    }
  }

  // Implmentation of TableCellEditor interface
  @SuppressWarnings({ "serial", "unused" })
  public class CertCellEditor extends AbstractCellEditor implements TableCellEditor, ItemListener {
    CertificateCellPanel certCellComponent;

    public CertCellEditor() {
      super();
      certCellComponent = new CertificateCellPanel();
    }

    @Override
    public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      certCellComponent.updateData((CertificateSheet) value, true, table);
      setBackground((isSelected) ? table.getSelectionBackground() : table.getBackground());
      setForeground((isSelected) ? table.getSelectionForeground() : table.getForeground());
      return certCellComponent;
    }

    @Override
    public Object getCellEditorValue() {
      return null;
    }

    @Override
    public final boolean stopCellEditing() {
      return super.stopCellEditing();
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
      // Any item event delivered to this listener ends editing through fireEditingStopped.
      super.fireEditingStopped();
    }
  }

  // Return the alias of the highlighted certificate in the CertTable.
  // If only one certificate exists, simply return that certificate. Otherwise,
  // open
  // the modal dialog. Return an empty string if the user selects "cancel" button.
  public static int getButtonSelection() {
    // Returns JOptionPane.CANCEL_OPTION when the recorded label equals the localized Cancel text,
    // and 1 for any other label, including OK.
    return buttonSelection.equals(Context.GUIi18n.getString("Cancel")) ? JOptionPane.CANCEL_OPTION : 1;
  }

  /**
   * Returns "" for a null or empty map without showing anything, and the only key for a single
   * entry: a map holding just "A" returns "A". Two or more entries open the dialog.
   */
  public static String getSelectedCertName(Map<String, X509Certificate> certsMap) {
    if (certsMap == null || certsMap.isEmpty())
    {  return "";
	}

    // If there is only one certificate present there is no need to show the
    // dialog
    if (certsMap.size() == 1) {
      return certsMap.entrySet().iterator().next().getKey();
    }

    // Open modal dialog; closing it by its window button counts as Cancel
    buttonSelection = Context.GUIi18n.getString("Cancel");
    new CertificateDialog(certsMap);

    // Cancel, and OK with no row selected, both return ""; the row index comes from the static
    // table after the dialog is already gone.
    if (getButtonSelection() == JOptionPane.CANCEL_OPTION || table.getSelectedRow() < 0)
    	return "";

    // The view row is used directly as the model row because no sorter is set on the table; column
    // 0 holds the CertificateSheet.
    String certAlias = ((CertificateSheet) table.getValueAt(table.getSelectedRow(), 0)).alias;
    
    // Only this dialog path writes the alias into the login panel's user field; the
    // single-certificate shortcut above does not.
    WizardDialog.getLoginPanel().setSUser(certAlias);
    return certAlias;
  }

  // Shortcut method which allow to call the return the name of
  // the selected certificates just searching for the certificates in the Windows
  // key store
  public static String getSelectedCertName(Principal[] principalArray)
  {
	  // Switches Context to the certificate URL before the lookup, even when no certificate is
	  // then found.
	  Context.switchToCertURL();
	  return getSelectedCertName(WindowsKeystoreManager.getAllValidCertsForIssuer(principalArray));
  }
}
