/*
 * Login page that loads what the later pages need after the parent login succeeds. For partners it
 * initialises the system-selection page. For everyone else it reads the system data and the
 * booking list over OData, applies the command-line service parameters and builds the service
 * page. Each failure resets the cursor, shows a support error with its own key and returns false,
 * which keeps the wizard on this page.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public final class LoginRCIW extends Login {

  final static Logger LOGGER = Logger.getLogger("global");

  /* (non-Javadoc)
   * @see com.sap.support.connectivity.b1.wizard.Login#doNext()
   */
  @Override
  protected final boolean doNext() {
    if (!super.doNext()){
      return false;
    }
    setCursorWait();
    // Partners skip all of the OData reads below.
    if (Context.isPartner()) {
      // Init Partner system selection panel
      ((B1SystemSelectionPanel) getNextPanel()).initDoNext();
      setCursorDefault();
      return true;
    }
    try {
      B1OdataServices.readSystemData();
      LOGGER.log(Level.INFO, "Read System Data");
    } catch (IOException | ODataException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      setCursorDefault();
      B1OptionPane.showErrorSupportDialog("LoginRCIW1");
      return false;
    }
    try {
      B1OdataServices.readBookingList();
      LOGGER.log(Level.INFO, "Read booked services");
    } catch (IOException | ODataException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      setCursorDefault();
      B1OptionPane.showErrorSupportDialog("LoginRCIW2");
      return false;
    }
    // Runs only after both reads have succeeded.
    Context.applyCMDServiceParameters();
    try {
      // addServices shows its own error dialog before returning false, so only the cursor is reset
      // here.
      if (!((ServiceBooking) getNextPanel()).addServices()) {
        setCursorDefault();
        return false;
      }
    } catch (ParseException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      setCursorDefault();
      B1OptionPane.showErrorSupportDialog("LoginRCIW3", e.getMessage());
      return false;
    }
    setCursorDefault();
    return true;
  }
}
