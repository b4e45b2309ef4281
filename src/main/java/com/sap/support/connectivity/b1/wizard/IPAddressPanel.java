/*
 * Builds a titled row holding an IPv4 and an IPv6 sub-panel, each pairing a radio button in one
 * shared ButtonGroup with a masked address field. Both fields share the outer ipstring field. It
 * seeds their initial text, takes a field's text when that field loses focus or becomes editable,
 * and on a real change sets isModified. Selecting a radio button runs SelectedItemListener, which
 * makes only that sub-panel's field editable and records its type. getIPString, setIP and
 * isValidIP act on whichever sub-panel's button is selected, scanning the children in order.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.IPValidator;
import com.sap.support.connectivity.b1.util.Network;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.MaskFormatter;

public class IPAddressPanel extends B1Panel {

  /**
   * If this is null or empty when a field is built, the field derives its text from the local host
   * address; otherwise every field shows this string verbatim.
   */
  private String                                ipstring         = null;
  private static final Logger                   LOGGER           = Logger.getLogger("global");
  private javax.swing.ButtonGroup               buttonGroup;
  private javax.swing.text.MaskFormatter        ipFormatter;
  private SelectedItemListener                  listener         = new SelectedItemListener();
  /**
   * Set first by the field's setIP during construction, then by the listener whenever an enabled
   * button fires.
   */
  private String                                selectedIPType   = "";
  /**
   * Only ever set to true, when focus leaves a field whose text differs from ipstring; nothing
   * shown resets it.
   */
  private boolean                               isModified       = false;

  private IPAddressPanel.IPRadioButton hostButton;

  /**
   * The label doubles as the action command, and the button never takes focus, so tabbing goes
   * between the address fields.
   */
  private class IPRadioButton extends JRadioButton {

    public IPRadioButton(String iptype, boolean rbselected) {
      super(iptype);
      this.addItemListener(listener);
      setActionCommand(iptype);
      setSelected(rbselected);
      setFocusable(false);
      setBackground(UIManager.getColor("RadioButton.background"));
    }

    /**
     * Maximum and minimum sizes are pinned to the preferred size so BoxLayout neither stretches
     * nor squeezes the button.
     */
    @Override public final Dimension getMaximumSize() {
      return getPreferredSize();
    }

    @Override public final Dimension getMinimumSize() {
      return getPreferredSize();
    }

    @Override public final Dimension getPreferredSize() {
      return new Dimension(
          super.getPreferredSize().width,
          super.getPreferredSize().height);
    }
  }

  private class B1IPPanel extends B1Panel {

    private IPRadioButton               ipButton;
    private IPAddress                   ipAddress;
    private String                      type;

    /**
     * Any type other than "IPv4" gets the eight-group hex mask, while "IPv4" gets four three-digit
     * groups; unfilled mask positions show '0'.
     */
    private final class IPMaskFormatter extends MaskFormatter {

      public IPMaskFormatter(String iptype) throws ParseException {
        super(iptype.equals("IPv4") ? "###.###.###.###" : "AAAA:AAAA:AAAA:AAAA:AAAA:AAAA:AAAA:AAAA");

        this.setPlaceholderCharacter('0');
        this.setValidCharacters(
            iptype.equals("IPv4") ? "0123456789" : "0123456789abcdefABCDEF");
      }
    }

    /**
     * The field starts editable only when its radio button starts selected.
     */
    private class IPAddress extends JFormattedTextField {

      public IPAddress(String iptype, boolean editable) throws UnknownHostException, ParseException {
        super(new IPMaskFormatter(iptype));
        this.setEditable(editable);
        setIP(iptype);

        this.addFocusListener(new FocusListener() {

          public void focusGained(FocusEvent e) {
          }

          public void focusLost(FocusEvent e) {
            IPAddress ipa = (IPAddress) e.getSource();
            // Comparing with the shared string before overwriting it makes isModified flag only
            // real edits, not mere focus changes.
            if (!ipstring.equals(ipa.getText())) {
              isModified = true;
            }
            ipstring = ipa.getText();
          }
        });
      }

      @Override public final Dimension getMaximumSize() {
        return getPreferredSize();
      }

      @Override public final Dimension getMinimumSize() {
        return getPreferredSize();
      }

      /**
       * Five extra pixels of width; since minimum and maximum follow this value, the field keeps a
       * fixed width in BoxLayout.
       */
      @Override public final Dimension getPreferredSize() {
        return new Dimension(
            super.getPreferredSize().width + 5,
            super.getPreferredSize().height);
      }

      public String convertIPv4toIPv6(String ip) {
        String[] octets = ip.split("\\.");
        StringBuffer hex = new StringBuffer();
        hex.append("000000000000000000000000");


        for (String string : octets) {
          int i = new Integer(string);
          string = Integer.toHexString(i);
          if (string.length() == 1)
            string = "0" + string;
          hex.append(string);
        }
        return hex.toString();
      }

      public final void setIP(String iptype) throws UnknownHostException {
        if ((ipstring == null || ipstring.equals(""))) {
          selectedIPType = iptype;
          // A 4-byte raw address means the host is IPv4, which fills only the IPv4 field here.
          if (Network.getLocalRawIPAddress().length == 4 && iptype.equals("IPv4")) {
            ipstring = "";
            // Pad each segment with leading zeros to fit the input mask
            String[] segs = Network.getLocalIPAddress().split(Pattern.quote("."));
            for (String string : segs) {
              if (string.length() == 2)
                string = "0" + string;
              else if (string.length() == 1) string = "00" + string;
              ipstring += string + ".";
            }
            // Drops the trailing separator added by the loop.
            ipstring = ipstring.substring(0, ipstring.length() - 1);
            setText(ipstring);
          } else {
            // A 16-byte raw address fills the IPv6 field, with each group left-padded to four hex
            // digits, e.g. "1" becomes "0001".
            if (Network.getLocalRawIPAddress().length == 16 && iptype.equals("IPv6")) {
              ipstring = "";
              String[] segs = Network.getLocalIPAddress().split(Pattern.quote(":"));
              for (String string : segs) {
                if (string.length() == 3)
                  string = "0" + string;
                else if (string.length() == 2) string = "00" + string;
                else if (string.length() == 1) string = "000" + string;
                ipstring += string + ":";
              }
              ipstring = ipstring.substring(0, ipstring.length() - 1);
              setText(ipstring);
            } else if (iptype.equals("IPv6")) {
              // Reached when the local address is IPv4 and this field is IPv6. An IPv4 field on
              // an IPv6 host stays empty.
              setText(convertIPv4toIPv6(Network.getLocalIPAddress()));
            }
          }
        } else {
          // A preset string is shown unchanged in both fields, whatever their type.
          setText(ipstring);
        }
      }
    }

    /**
     * ippselected sets both the button's initial selection and the field's initial editability.
     */
    public B1IPPanel(String iptype, ButtonGroup bg, boolean ippselected) throws UnknownHostException, ParseException {
      super();
      type = iptype;
      setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
      setAlignmentX(Component.LEFT_ALIGNMENT);
      ipButton = new IPRadioButton(iptype, ippselected);
      add(ipButton);
      bg.add(ipButton);
      ipAddress = new IPAddress(iptype, ippselected);
      add(ipAddress);
    }

    /**
     * Making the field editable copies its text into the shared ipstring, so the next focus-loss
     * comparison starts from what this field shows.
     */
    public void setIPEditable(boolean set) {
      ipAddress.setEditable(set);
      if (set) {
        ipstring = ipAddress.getText();
      }
    }
  }

  /**
   * Fires on both selection and deselection, so the deselected field turns read-only and the
   * selected one editable.
   */
  class SelectedItemListener implements ItemListener {

    @Override
    public void itemStateChanged(ItemEvent e) {
      boolean selected = e.getStateChange() == ItemEvent.SELECTED;
      AbstractButton button = (AbstractButton) e.getItemSelectable();
      // The radio button's constructor calls setSelected before the button is added to its
      // sub-panel, so that first event sees a null parent and is skipped.
      B1IPPanel ipp = (B1IPPanel) button.getParent();
      if (ipp != null) {
        if (button.isEnabled()) {
          selectedIPType = ipp.type;
        }
        ipp.setIPEditable(selected);
      }
    }
  }

  /**
   * Returns the text of the first sub-panel whose button is selected, or null when none is.
   */
  public final String getIPString() {
    Component[] components = getComponents();
    for (Component component : components) {
      if (component instanceof B1IPPanel) {
        ((B1IPPanel) component).ipButton.isSelected();
        if (((B1IPPanel) component).ipButton.isSelected()) {
          return ((B1IPPanel) component).ipAddress.getText();
        }
      }
    }
    return null;
  }
  
  /**
   * Writes only the selected field's text; the shared ipstring is left unchanged.
   */
  public final void setIP(String ip) {
    Component[] components = getComponents();
    for (Component component : components) {
      if (component instanceof B1IPPanel) {
        ((B1IPPanel) component).ipButton.isSelected();
        if (((B1IPPanel) component).ipButton.isSelected()) {
          ((B1IPPanel) component).ipAddress.setText(ip);
        }
      }
    }
  }

  public String getSelectedIPType() {
    return selectedIPType;
  }

  public final void setIPString(String ipstring) {
    this.ipstring = ipstring;
  }

  public final boolean isValidIP() {
    return IPValidator.isValidIP(getIPString());
  }

  /**
   * The IPv4 sub-panel starts selected, and ipstring is null, so both fields are filled from the
   * local address.
   */
  public IPAddressPanel() throws UnknownHostException, ParseException {
    this.setBorder(BorderFactory.createTitledBorder(Context.GUIi18n.getString("IPAddress")));
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    setAlignmentX(Component.LEFT_ALIGNMENT);
    ButtonGroup bg = new ButtonGroup();
    add(new B1IPPanel("IPv4", bg, true));
    add(new B1IPPanel("IPv6", bg, false));
  }

  public IPAddressPanel(String ip) throws UnknownHostException, ParseException {
    this.ipstring = ip;
    this.setBorder(BorderFactory.createTitledBorder(Context.GUIi18n.getString("IPAddress")));
    setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    setAlignmentX(Component.LEFT_ALIGNMENT);
    buttonGroup = new ButtonGroup();
    add(new B1IPPanel("IPv4", buttonGroup, !ipstring.contains(":")));
    add(new B1IPPanel("IPv6", buttonGroup, ipstring.contains(":")));
  }

  /**
   * The title is used only when border is null; setIP false blanks the selected (IPv4) field to
   * all zeros.
   */
  public IPAddressPanel(String title, Border border, boolean setIP) throws UnknownHostException, ParseException {
    this();
    this.setBorder(border == null ? BorderFactory.createTitledBorder(title) : border);
    if (!setIP)
      setIP("000.000.000.000");
  }

  /**
   * After the delegated constructor, the selected field is written with ip again.
   */
  public IPAddressPanel(String ip, String title, Border border) throws UnknownHostException, ParseException {
    this(ip);
    this.setBorder(border == null ? BorderFactory.createTitledBorder(title) : border);
    setIP(ip);
  }

  /**
   * false strips the titled border the delegated constructor set.
   */
  public IPAddressPanel(String ip, boolean border) throws UnknownHostException, ParseException {
    this(ip);
    if (!border)
      this.setBorder(null);
  }

  public boolean isModified() {
    return isModified;
  }

}
