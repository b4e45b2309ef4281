/*
 * Empty WizardPanel subclass that adds nothing to its parent.
 */
package com.sap.support.connectivity.b1.testing;

import com.sap.support.connectivity.b1.wizard.WizardPanel;

public class TestPanel extends WizardPanel {

}
