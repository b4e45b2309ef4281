/*
 * Wizard page that shows the bookable services in a scrollable list and saves the user's choices
 * over OData when Next is pressed. addServices must run before the page is used, because building
 * its nested panel is what assigns the services field that the validator and doNext both read.
 * doNext asks partners to confirm, calls updateServices, writes the booking list and queues
 * success lines for the message page that follows.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollBarUI;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.ContextHTMLMessageType;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.MessagePanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.apache.olingo.odata2.api.exception.ODataException;

public class ServiceBooking extends WizardPanel {

  final static  Logger    LOGGER = Logger.getLogger("global");
  /**
   * Assigned only when the inner ServicesPanel is constructed, so it stays null until addServices
   * has succeeded.
   */
  private       ServicesListPanel services;

  /**
   * Panel holds ScrollPane, whose viewport holds ServicesPanel, which holds the list. Exceptions
   * from the list's constructor pass out through each level to addServices.
   */
  private final class Panel extends B1Panel {

    private final class ScrollPane extends JScrollPane {
      private final class ServicesPanel extends B1Panel {

        public ServicesPanel() throws UnknownHostException, ParseException {
          setDefaultBorderLayoutAlignment(this);
          // Sets a scroll step of 16 for each arrow click or wheel notch.
          getVerticalScrollBar().setUnitIncrement(16);
          add(services = new ServicesListPanel());
        }
      }
      public ScrollPane() throws UnknownHostException, ParseException {
        setAlignmentX(0);
        setBorder(BorderFactory.createEmptyBorder());
        setViewportView(new ServicesPanel());
        setViewportBorder(null);
        // Both scroll bars use the same custom UI.
        getVerticalScrollBar().setUI(new B1ScrollBarUI());
        getHorizontalScrollBar().setUI(new B1ScrollBarUI());
      }
    }
    public Panel() throws UnknownHostException, ParseException {
      setDefaultBorderLayoutAlignment(this);
      add(new ScrollPane());
    }
  }

  public ServiceBooking() {
    super();
    setName(Context.GUIi18n.getString("Services"));    
    addInputValidator(new InputValidator() {
      @Override
      public String validate(){
        // Each invalid field name the list reports is put on its own line.
        String fieldInformation = "";
        for (final String invalidServiceField : services.validateServices()) {
          fieldInformation += invalidServiceField + "\n";
        } 
        // With no invalid fields the validator returns the literal "1". Otherwise it returns the
        // collected lines followed by three extra line breaks.
        if (fieldInformation.isEmpty()) {
          return "1";  // Validation successful
        }
        return fieldInformation + "\n\n\n";
      }
    });
  }

  @Override
  protected final boolean doNext() {
    // Partners must confirm before anything is written, and answering "No" keeps the wizard on
    // this page.
    if (Context.isPartner()) {
      String ret;
      ret = B1OptionPane.showQuestionInformationDialog("SysSelect1");
      if (ret.equals("No")) {
        return false;
      }
    }

    setCursorWait();
    services.updateServices();
    try {
      B1OdataServices.writeBookingList();
      // The queue gets an empty success line first, then two bold lines in the HTML font at size
      // 5, and only then is showHTMLMessage called on the next page.
      Context.addMessage(ContextHTMLMessageType.SUCCESS,"");
      Context.addMessage(ContextHTMLMessageType.SUCCESS,
                        "<font face=\"" + Context.getHtmlfont() + "\" size=\"5\"><b>" + Context.GUIi18n.getString("Odata1") + " </b></font>");
      Context.addMessage(ContextHTMLMessageType.SUCCESS,
                        "<font face=\"" + Context.getHtmlfont() + "\" size=\"5\"><b>" + Context.GUIi18n.getString("Odata2") + " </b></font>");
      ((MessagePanel)getNextPanel()).showHTMLMessage();
    } catch (ODataException | IOException e) {
      // A failed write leaves no success lines queued, because they are added only after
      // writeBookingList returns.
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      setCursorDefault();
      B1OptionPane.showErrorSupportDialog("ServiceBooking1");
      return false;
    }
    LOGGER.log(Level.INFO, "Remote Setup, Server, Ports & Service Types updated");
    setCursorDefault();
    return true;
  }

  @Override
  public final void setButtonInformation() {
    Navigator.setButtonsEnable(3, true, false, true, true);
  }

  /**
   * @return false if the page could not be built; the user has been told
   */
  public final boolean addServices() throws ParseException {
    try {
      // The page is cleared first, so a repeated call replaces the services panel instead of
      // adding a second one.
      removeAll();
      // Constructing Panel builds the services list and sets services. An UnknownHostException
      // from that build is reported here and the method returns false, while a ParseException is
      // passed on to the caller.
      add(new Panel(), BorderLayout.CENTER);
      revalidate();
    } catch (final UnknownHostException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      B1OptionPane.showErrorSupportDialog("ServiceBooking2");
      return false;
    }
    return true;
  }
}
