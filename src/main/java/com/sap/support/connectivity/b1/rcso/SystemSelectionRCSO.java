/*
 * Runs the system-selection step of a panel sequence. A validator stores the chosen system in
 * Context and rejects the step when no system is selected or the system has no booked services.
 * doNext then performs five OData reads in a fixed order, and any failure stops the step with its
 * own dialog. Only when all five succeed does it hand the services to the OpenConnections panel
 * that comes next.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.odataservices.B1OdataServices;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.io.IOException;
import java.text.ParseException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.olingo.odata2.api.exception.ODataException;

public class SystemSelectionRCSO extends B1SystemSelectionPanel {

    static final Logger                         LOGGER       = Logger.getLogger("global");

    public SystemSelectionRCSO() {
        addInputValidator(new InputValidator() {

            @Override
            public String validate() {
                String sysNr = "";
                // Stores the selection in Context on every validation, even one that fails; an
                // empty string means no system is selected.
                Context.setSystemNumber(sysNr = getSystemTable().getSelectedSystem());
                String fieldInformation = sysNr.isEmpty() ? "No system is selected!" : "";
                // Both messages are collected, so a missing selection and missing booked services
                // can be reported together.
                fieldInformation += getSystemTable().hasNoBookedServices() ? "System has no booked services!  " : "";
                // Returns "1" when both checks pass; otherwise it returns the collected messages
                // followed by three newlines.
                if (fieldInformation.isEmpty()) {
                    return "1";
                } else {
                    return fieldInformation + "\n\n\n";
                }
            }
        });
    }

    @Override
    protected final boolean doNext() {
        // The parent's step runs first; if it refuses, none of the remote reads below are made.
        if (! super.doNext()) {
            return false;
        }
        // Each caught failure below resets the cursor before showing its dialog, so the wait
        // cursor does not outlast a failed step.
        setCursorWait();

        // check if supported services interface exists
        try {
            // This is the only failure here logged at SEVERE and shown as a warning; the later
            // reads log at FINEST and show a support dialog.
            B1OdataServices.getSupportedServices();
        } catch (IOException | ODataException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            setCursorDefault();
            B1OptionPane.showWarningDialog("Login5");
            return false;
        }
        try {
            B1OdataServices.getEUDPRestrictions();
        } catch (IOException | ODataException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            setCursorDefault();
            B1OptionPane.showErrorSupportDialog("LoginRCSO3");
            return false;
        }
        try {
            B1OdataServices.readBookingList();
            LOGGER.log(Level.INFO, "Read booked Service list");
        } catch (IOException | ODataException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            setCursorDefault();
            B1OptionPane.showErrorSupportDialog("LoginRCSO1");
            return false;
        }
        try {
            B1OdataServices.readOpenConList();
            LOGGER.log(Level.INFO, "Read open services");
        } catch (IOException | ODataException | ParseException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            setCursorDefault();
            B1OptionPane.showErrorSupportDialog("LoginRCSO2");
            return false;
        }
        try {
            // Only the first element of the returned router data is used, and it is stored in
            // Context as the router password.
            String[] routerData = B1OdataServices.getSAProuterData();
            // TODO for multiple services..
            Context.setSapRouterPW(routerData[0].toCharArray());
        } catch (IOException | ODataException e) {
            setCursorDefault();
            B1OptionPane.showErrorSupportDialog("LoginRCSO4");
            return false;
        }
        ((OpenConnections) getNextPanel()).addServices();
        LOGGER.log(Level.INFO, "Opened services and secure area retrieved.");
        setCursorDefault();
        return true;
    }
}
