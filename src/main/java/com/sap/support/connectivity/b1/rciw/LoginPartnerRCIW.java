/*
 * Login page for partners that prepares the following system-selection page once the parent login
 * succeeds, before letting the wizard advance.
 */
package com.sap.support.connectivity.b1.rciw;

import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.wizard.LoginPartner;

import java.util.logging.Logger;

public class LoginPartnerRCIW extends LoginPartner {

  final static Logger LOGGER = Logger.getLogger("global");
    
  public LoginPartnerRCIW() {
    super(false);
  }

  /* (non-Javadoc)
   * @see com.sap.support.connectivity.b1.wizard.LoginPartner#doNext()
   */
  @Override
  protected final boolean doNext() {
    // A failed parent login returns here, before the next page is touched.
    if (!super.doNext()) {
      return false;
    }
    setCursorWait();
    // Init Partner system selection panel
    ((B1SystemSelectionPanel) getNextPanel()).initDoNext();
    setCursorDefault();
    return true;
  }
}
