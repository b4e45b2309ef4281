package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.wizard.IPAddressPanel;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

/**
 * B1HostName.
 * <ul><li>
 *  B1 Host name container panel,
 *  it creates a panel that contains a text field for the host name.
 * </li></ul>
 *
 */
public class B1HostName extends B1Panel {
    /** InetAddress as string .*/
    private String ipstring = null;
    /** Logger object.*/
    private static final Logger LOGGER = Logger.getLogger("global"); //$NON-NLS-1$

    /** button group for radio buttons.*/
    private ButtonGroup buttonGroup;
    /** mask formatter for ip panel.*/
    private MaskFormatter ipFormatter;
    /** selectedIPType setting.*/
    private String selectedIPType = ""; //$NON-NLS-1$
    /** isModified setting.*/
    private boolean isModified = false;
    /** host radio button.*/
    private JRadioButton hostButton;
    /** isHostModified setting.*/
    private boolean isHostModified = false;
    /** host name.*/
    private String hostName;
    /** Host Panel.*/
    private HostPanel hp;
    /** IPAddress panel.*/
    private IPAddressPanel ipPanel;

    
    /**
     * Host selection panel.
     *
     */
    public class HostPanel extends B1Panel {
        /** old text string.*/
        private String oldtext;

        /** host radio button.*/
        private JRadioButton hostRButton;

        /**
         * Host field.
         *
         */
        public class HostField extends JTextField {
            /**
             * Consstructor.
             * @throws ParseException parse exception
             */
            public HostField() throws ParseException {
                // Wraps the field's own border in the panel's empty border, which keeps the
                // look-and-feel border inside.
                this.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), this.getBorder()));
                // Takes the outer hostName. B1HostName therefore has to assign hostName before it
                // creates HostPanel.
                this.setText(hostName);
                this.setColumns(50);
                this.addFocusListener(new FocusListener() {

                    /**
                     * focus lost.
                     * @param e focus event
                     */
                    public void focusLost(final FocusEvent e) {
                        // Compares the text at focus gain with the text at focus loss. Returning
                        // to the original text clears the flag again.
                        isHostModified = !oldtext.equals(getText());
                        hostName = getText();
                    }

                    /**
                     * focus gained.
                     * @param e focus event
                     */
                    public void focusGained(final FocusEvent e) {
                        // Records the text that focusLost compares against.
                        oldtext = getText();
                    }
                });
                this.addActionListener(new ActionListener() {
                    /**
                     * action performed.
                     * @param e action event
                     */
                    public void actionPerformed(final ActionEvent e) {
                        // Enter marks the host as modified even when the text is unchanged.
                        isHostModified = true;
                        hostName = getText();
                    }
                });
            }
        }
        /** host field.*/
        private HostField host;

        /**
         * Host panel.
         * @throws ParseException parse exception
         */
        public HostPanel() throws ParseException, UnknownHostException {
            // The field is created here, so it reads hostName as it stands at this moment.
            this.add(host = new HostField());
        }
        /**
         * return host as string.
         * @return host as string.
         */
        public String getHost() {
            return host.getText();
        }
        /**
         * set host string.
         * @param hostName as a string
         */
        public void setHost(final String hostName) {
        	// Setting the text from code does not touch isHostModified or oldtext.
        	this.host.setText(hostName);
        }
    }

    /**
     * Constructor.
     * Creates a panel containing a host name text field.
     * @throws UnknownHostException
     * @throws ParseException
     */
    public B1HostName(final String hostname) throws UnknownHostException, ParseException {
        // Three grid rows, but only the host panel is added here.
        this.setLayout(new GridLayout(3, 1)); // vertical listing
        // Must come before the HostPanel below, which reads hostName for its initial text.
        this.hostName = hostname;
        this.buttonGroup = new ButtonGroup();
        this.add(hp = new HostPanel());
    }

    /**
     * is modified.
     * @return true or false;
     */
    public boolean isModified() {
        return this.isModified;
    }

    /**
     * is host modified.
     * @return true or false;
     */
    public boolean isHostModified() {
        return this.isHostModified;
    }

    /**
     * get host name.
     * @return host name
     */
    public String getHostName() {
        // Returns the live field text. This can differ from hostName until focus leaves the field
        // or Enter is pressed.
        return hp.getHost();
    }

    /**
     * set host name.
     * @param hostName host name
     */
    public void setHostName(final String hostName) {
        // Updates both the stored name and the visible field, so later focus checks start from the
        // same text.
        this.hostName = hostName;
        hp.setHost(hostName);
        
    }

    /**
     * get ipstring.
     * @return ipstring
     */
    public Object getIPString() {
        // No IP panel is added to this panel, so there is no address to give.
        return this.ipPanel != null ? this.ipPanel.getIPString() : "";
    }
}
