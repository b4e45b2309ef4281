/*
 * Gives the tab panes a vertical box layout, no-op defaults for every navigator action, and a
 * shared validation step. A subclass registers one InputValidator, and validatePane runs it. The
 * string "1" counts as success; any other string is shown in an information dialog and the pane is
 * reported invalid. The size overrides fix each pane's height at 420 pixels.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.InputValidator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 * Base class for all panels symbolizing one of the tabulator on the main window
 */
public class ControlPane extends B1Panel implements NavigatorTabAction {

	private static final Logger LOGGER = Logger.getLogger("global");
	/**
	 * Static, so setChangeable on any pane changes isChangeable for every pane that does not
	 * override it.
	 */
	private static boolean changeable = true;
	protected InputValidator inputValidator;


	public ControlPane() {
		super();
		setAlignmentX(Component.LEFT_ALIGNMENT);
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
	}

	/**
	 * Replaces any earlier validator; only one is kept.
	 */
	public void addInputValidator(final InputValidator inputValidator) {
		this.inputValidator = inputValidator;
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#isChangeable()
	 */
	@Override
	public boolean isChangeable() {
		return changeable;
	}

	public void setChangeable(final boolean change) {
		changeable = change;
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#prevAction()
	 */
	@Override
	public void prevAction() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#applyUpdateAction()
	 */
	@Override
	public void applyUpdateAction() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#refreshRetrieveAction()
	 */
	@Override
	public void refreshRetrieveAction() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#closeAction()
	 */
	@Override
	public void closeAction() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#undoAction()
	 */
	@Override
	public void undoAction() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#initTab()
	 */
	@Override
	public void initTab() {
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.wizard.NavigatorTabAction#validatePane()
	 */
	@Override
	public boolean validatePane() {
		// addInputValidator must have been called first. Any string other than "1", even an empty
		// one, is shown to the user and counts as failure.
		final String message = inputValidator.validate();
		return message.equals("1") ? true : openErrorMessage(message);
	}

	@Override
	public void getFocus() {
	}

	/**
	 * Always returns false so that validatePane can return its result directly.
	 */
	private final boolean openErrorMessage(final String message) {
		LOGGER.log(Level.FINE, message);
		B1OptionPane.showInformationDialog("WizPanel1", message);
		return false;
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.UI.B1Panel#getMaximumSize()
	 */
	@Override
	public final Dimension getMaximumSize() {
		// Minimum and maximum both equal the preferred size, so a box-layout parent neither
		// stretches nor shrinks the pane.
		return getPreferredSize();
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.UI.B1Panel#getMinimumSize()
	 */
	@Override
	public final Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/* (non-Javadoc)
	 * @see com.sap.support.connectivity.b1.UI.B1Panel#getPreferredSize()
	 */
	@Override
	public final Dimension getPreferredSize() {
		// Keeps the width the superclass computes and fixes the height: a preferred size of 600 by
		// 300 becomes 600 by 420.
		return new Dimension(super.getPreferredSize().width, 420);
	}
}
