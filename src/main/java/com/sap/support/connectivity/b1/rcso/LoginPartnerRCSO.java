/*
 * Partner login page for the RCSO wizard: when the inherited login step succeeds, it starts the
 * next page (cast to a system selection panel) through initDoNext and restores the default cursor;
 * otherwise it stays on this page.
 */
package com.sap.support.connectivity.b1.rcso;

import com.sap.support.connectivity.b1.UI.B1SystemSelectionPanel;
import com.sap.support.connectivity.b1.wizard.LoginPartner;

import java.io.UnsupportedEncodingException;
import java.util.logging.Logger;

public class LoginPartnerRCSO extends LoginPartner {
		static final Logger LOGGER = Logger.getLogger("global");

		public LoginPartnerRCSO() throws UnsupportedEncodingException {
			super(false);
		}

		@Override
		protected final boolean doNext() {
			if (!super.doNext())
				return false;
			((B1SystemSelectionPanel) getNextPanel()).initDoNext();
			this.setCursorDefault();
			return true;
		}
	}
