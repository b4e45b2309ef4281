/*
 * Shows a panel titled with the localized SCCInstall1 text and one button that starts the
 * installer tool through InstallAndUninstall.startTool. Minimum, maximum and preferred size are
 * all the same, so layouts keep the panel fixed.
 */
package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.InstallAndUninstall;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InstallButtonPanel extends B1Panel {

	public InstallButtonPanel(String label) {
		super(Context.GUIi18n.getString("SCCInstall1"));
		
		this.setLayout(new FlowLayout());

		add(new Button(label));
	}

	private final class Button extends B1Button {
		public Button(String label) {
			super(label);

			// The arguments are built when the button is made, so later changes to the user,
			// system number or partner flag in Context do not reach a click; a non-partner still
			// passes an empty string as the sixth argument.
			final String[] args = new String[] {"-app", "B1SIW", "-login", Context.getSUser(), Context.getSystemNumber(), (Context.isPartner() ? "-partner" : "") };

			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					InstallAndUninstall.startTool(args);
				}
			});
		}
	}

	@Override
	public final Dimension getMaximumSize() { return getPreferredSize(); }

	@Override
	public final Dimension getMinimumSize() { return getPreferredSize(); }

	@Override
	public final Dimension getPreferredSize() {
		// Width comes from getTitleBorderWidth. Minimum and maximum equal the preferred size, so
		// layouts keep it fixed.
		return new Dimension(getTitleBorderWidth(), super.getPreferredSize().height);
	}
}
