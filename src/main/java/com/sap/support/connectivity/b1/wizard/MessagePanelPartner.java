/*
 * Partner summary page that always shows new and close buttons, and on next clears the system
 * number and returns to login, whatever Context.isPartner says.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.util.Context;

public class MessagePanelPartner extends MessagePanel {

  @Override protected final boolean doNext() {
    Context.setSystemNumber("");
    Navigator.setToLogin();
    return false;
  }

  @Override public void setButtonInformation() {
    Navigator.setButtons(ButtonSetting.PARTNER_NEW_CLOSE);
  }

}
