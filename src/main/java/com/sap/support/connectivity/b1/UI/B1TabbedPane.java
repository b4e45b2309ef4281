package com.sap.support.connectivity.b1.UI;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Class B1 tabbed pane.
 */
@SuppressWarnings("serial")
public class B1TabbedPane extends JTabbedPane {

	/**
	 * The constructor for the class B1TabbedPane.
	 *
	 * @param top            the top
	 */
	public B1TabbedPane(int top) {
		// top is a tab placement value as accepted by JTabbedPane.
		super(top);
	}

	/**
	 * Gets the tab pane component.
	 *
	 * @param title            the title
	 * @return the tab pane component
	 */
	public final Component getTabPaneComponent(String title) {
		// Returns the first tab whose title equals the given one exactly, or null if no tab
		// matches.
		for (int i = 0; i < getTabCount(); i++) {
			getTitleAt(i);
			if (getTitleAt(i).equals(title)) {
				return getComponentAt(i);
			}
		}
		return null;
	}
}
