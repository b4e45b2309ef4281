package com.sap.support.connectivity.b1.siw;

import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.Login;

/**
 * Login of the installation wizard: the ip variant with the public IP address
 * and the new SAProuter password.
 */
public class LoginSIW extends Login {

	public LoginSIW() {
		super(true);
	}

	@Override
	protected final boolean doNext() {
		if (!super.doNext()) {
			return false;
		}
		// Partners choose their customer systems first; customers go on to the pre-install page.
		if (Context.isPartner()) {
			((B1SystemSelectionPanel) getNextPanel()).initDoNext();
		} else {
			((PreInstallMessage) getNextPanel()).renewEditPanel();
		}
		setCursorDefault();
		return true;
	}
}
