/*
 * A wizard message panel whose only addition is setting its name to the localised "Summary" text.
 */
package com.sap.support.connectivity.b1.rcsc;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.wizard.MessagePanel;

/**
 * <code>Summary</code> summary panel
 */
public class Summary extends MessagePanel {
	public Summary() {
		super();
		setName(Context.GUIi18n.getString("Summary"));
	}
}
