/*
 * Login page variant that hides the system number and adds a validator that collects every input
 * problem into one message. Validation runs first: it resets the certificate name, records empty
 * user and password flags, saves the inputs to Context, and may load a certificate when the
 * password is blank. doNext then opens the OData service and checks the version, and returns true
 * only if both succeed.
 */
package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public class LoginPartner extends Login {

  static final Logger LOGGER = Logger.getLogger("global");

  public LoginPartner() {
    this(false);
  }

  /**
   * Two stages: constructing B1OdataServices checks connectivity and credentials, then
   * checkB1Version compares versions; each failure path restores the default cursor and returns
   * false.
   */
  @Override protected boolean doNext() {
    setCursorWait();
    try {
      new B1OdataServices();
      LOGGER.log(Level.INFO, "Connected to ODATA Service");
    } catch (IOException | RuntimeException | ODataException  e) {
      // Some exceptions carry no message, so toString is logged instead.
      if (e.getMessage() != null) {
        LOGGER.log(Level.SEVERE, e.getMessage(), e);
      } else {
        LOGGER.log(Level.SEVERE, "Exception: " + e.toString());
      }
      B1OptionPane.showWarningDialog("Login2", Context.getSUser());
      setCursorDefault();
      return false;
    }

    try {
      if (B1OdataServices.checkB1Version()) {
        LOGGER.log(Level.CONFIG, "Version OK");
        return true;
      } else {
        B1OptionPane.showWarningDialog("Login3", Context.getCurrentVersion(), Context.getVersion());
        setCursorDefault();
        return false;
      }
    } catch (IOException | ODataException e) {
      LOGGER.log(Level.FINEST, e.getMessage(), e);
      B1OptionPane.showWarningDialog("Login4");
      setCursorDefault();
      return false;
    }

  }

  /**
   * The ip flag is stored and enables the router password and IP address checks in validation.
   */
  public LoginPartner(boolean ip) {
    super(ip);
    this.ip = ip;
    this.systemNumberPanel.setVisible(false);
    setFocusable(false);

    addInputValidator(new InputValidator() {

      /**
       * Returns "1" if all fields are filled out correctly, otherwise an error
       * message listing the fields that are not correctly filled out
       */

      @Override public String validate() {

        // Reset the selected certificate name
        Context.setSelectedCertName("");

        // Is S-User empty
        Context.setSUserEmpty(sUser.getText().isEmpty());

        // Are the password fields empty
        Context.setPwEmpty(pwTextField.getPassword().length == 0);

        // buffer the values from the input dialog
        saveContext();

        // Each failed check appends one newline-prefixed localized line.
        String fieldInformation = "";

        // Check certificates
        if (Context.isPwEmpty()) {
          // A blank password switches to certificate login; the certificate name reset above
          // ensures that a stale name cannot satisfy the checks below.
          setCursorWait();
          B1OdataServices.setCertificateToSSLContext();
          setCursorDefault();
        }

        // Without a selected certificate, an S-user is required.
        if (Context.getSelectedCertName().isEmpty() && sUser.getText().isEmpty()) {
          fieldInformation += "\n" + Context.GUIi18n.getString("Login2");
        }

        // The password is demanded only when no certificate was chosen and the field is enabled.
        if (Context.getSelectedCertName().isEmpty() && pwTextField.isEnabled() && pwTextField.getPassword().length == 0) {
          fieldInformation += "\n" + Context.GUIi18n.getString("Login3");
        }

        if (ip) {
          // Check the sapRouterPWPanel

          if (!sapRouterPWPanel.isValidPassword()) {
            fieldInformation += "\n" + Context.GUIi18n.getString("Login4");
          }

          // Check the ipAddressPanel
          if (!ipAddressPanel.isValidIP()) {
            fieldInformation += "\n" + Context.GUIi18n.getString("Login5");
          } else {
            // Only a valid address is stored in Context.
            Context.setIPAddressSIW(ipAddressPanel.getIPString());
          }
        }

        // Check the proxy fields if the checkbox is selected
        if (useProxy.isSelected() && proxyHostName.getText().isEmpty()) {
          fieldInformation += "\n" + Context.GUIi18n.getString("Login6");
        }

        // Login6 is reused for a missing port, so an empty host and an empty port add the same
        // line twice.
        if (useProxy.isSelected() && proxyPort.getText().isEmpty()) {
          fieldInformation += "\n" + Context.GUIi18n.getString("Login6");
        }

        // "1" is the success marker; otherwise a localized header precedes the collected lines.
        return fieldInformation.isEmpty() ? "1" : Context.GUIi18n.getString("Login1") + "\n" + fieldInformation + "\n\n";
      }
    });
  }
}
