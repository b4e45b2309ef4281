package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.InputValidator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * The wizard panel defines a tab panel which holds the information.
 * 
 */
public class WizardPanel extends B1Panel {

	/** logger for exceptions */
	private static final Logger LOGGER = Logger.getLogger("global");

	/** input validator attribute */
	private InputValidator inputValidator;

	/** panel attribute which points to next panel within tree */
	private WizardPanel nextpanel;

	/** panel attribute which points to previous panel within tree */
	private WizardPanel prevpanel;

	/** name of the panel */
	public String panelname;
	
	/** helpfile of this panel */
	private String helpfile;

	/** proxy button flag */
	protected final boolean proxyButton = false;

	/** wizard dialog the panels belong to */
	protected static WizardDialog wizardDialog;

	/**
	 * Default behaviour of button next. The method is called at navigator level
	 * on click if button is enabled. Override this method and return true to
	 * let the wizard move to the next panel.
	 * 
	 * @return true if the wizard moves to the next panel
	 * @see #doCancel()
	 */
	protected boolean doNext() {
		// By default this refuses to advance; a panel must override it and return true for Next or
		// Finish to move on.
		return false;
	}

	/**
	 * Default behaviour of button cancel. The method is called at navigator
	 * level on click if button is enabled. Let button be enabled and
	 * disposeDialog on click with default return true. Override this method if
	 * additional actions must be performed when button was clicked.
	 * 
	 * @return true if parent dialog must be disposed
	 * @see #doNext()
	 */
	protected boolean doCancel() {
		// Returning true lets Navigator dispose the whole dialog; return false to keep it open.
		return true;
	}

	/**
	 * validate the wizard panel
	 * 
	 * @param inputValidator
	 */
	public void addInputValidator(InputValidator inputValidator) {
		this.inputValidator = inputValidator;
	}

	/** set mouse cursor of parent dialog to wait (watch) */
	@Override
	public final void setCursorWait() {

		int cursorType = Cursor.WAIT_CURSOR;
		// The panel must already sit in a window whose top-level ancestor is a RootPaneContainer.
		Component glassPane = ((RootPaneContainer) getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		// The glass pane is shown only for the wait cursor; setCursorDefault hides it again.
		glassPane.setVisible(cursorType != Cursor.DEFAULT_CURSOR);
	}

	/** set mouse cursor of parent dialog to default */
	@Override
	public final void setCursorDefault() {

		int cursorType = Cursor.DEFAULT_CURSOR;
		Component glassPane = ((RootPaneContainer) getTopLevelAncestor()).getGlassPane();
		glassPane.setCursor(Cursor.getPredefinedCursor(cursorType));
		glassPane.setVisible(cursorType != Cursor.DEFAULT_CURSOR);
	}

	/** Tab panels for wizard are layouted with BorderLayout. */
	public WizardPanel() {

		// 200-pixel vertical gap between BorderLayout regions. The border adds 30/10/10/5 pixels
		// of empty space plus a 1-pixel light grey line on the left.
		setLayout(new BorderLayout(0, 200));
		// top, left, bottom, right
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(30, 10, 10, 5), BorderFactory
				.createMatteBorder(0, 1, 0, 0, Color.LIGHT_GRAY)));
	}

	/**
	 * Validate the wizard panel. This method is generically called at button
	 * action level.
	 * 
	 * @return true if no InputValidator was added or the validator returns
	 *         "1", otherwise open information dialog with error message
	 *         and return false;
	 * @see #addInputValidator(InputValidator)
	 */
	public final boolean validateInfo() {

		// Without a validator, every panel passes.
		if (inputValidator == null) {
			return true;
		}

		String message = inputValidator.validate();

		// The validator signals success with the string "1"; any other text is shown as the error
		// message, so it must not return null.
		return message.equals("1") ? true : openErrorMessage(message);

	}

	/**
	 * open error message and return false.
	 * 
	 */
	private final boolean openErrorMessage(String message) {

		LOGGER.log(Level.FINE, message);
		B1OptionPane.showInformationDialog("WizPanel1", message);
		// Always false, so validateInfo can return this result directly.
		return false;
	
	}

	/**
	 * set name of panel
	 * 
	 * @param name
	 *            name of panel
	 */
	@Override
	public final void setName(String name) {
		// The name is kept in panelname rather than the Component name; Navigator compares it when
		// choosing panels and titles.
		this.panelname = name;
	}

	/**
	 * get name of panel
	 * 
	 * @return name of panel
	 */
	@Override
	public final String getName() {
		return this.panelname;
	}

	// General management interface

	/**
	 * set next panel for wizard panel and relink the previous panels of the
	 * following panels.
	 * 
	 * @param next
	 *            next wizardpanel
	 * @param pPanel
	 *            panel set as previous panel of the next panel
	 */
	public final void setNextPanel(WizardPanel next, WizardPanel pPanel) {
		nextpanel = next;
		if (nextpanel != null) {
			// pPanel, not this, becomes the predecessor of next, so Previous can lead to a
			// different panel than the one linking forward.
			nextpanel.setPrevPanel(pPanel);
			// link previous panels
			WizardPanel prevpanel = nextpanel;
			WizardPanel i = nextpanel.getNextPanel();
			// setting of previous panel in panel tree
			while (i != null) {
				i.setPrevPanel(prevpanel);
				if (prevpanel != null) {
					prevpanel = i;
				}
				i = i.getNextPanel();
			}
		}
	}

	/**
	 * get next wizardpanel
	 * 
	 * @return next wizardpanel
	 */
	public final WizardPanel getNextPanel() {
		return this.nextpanel;
	}

	/**
	 * set previous panel for wizard panel
	 * 
	 * @param prevpanel
	 *            previous wizardpanel
	 */
	public final void setPrevPanel(WizardPanel prevpanel) {
		this.prevpanel = prevpanel;
	}

	/**
	 * get previous wizardpanel
	 * 
	 * @return previous wizardpanel
	 */
	public final WizardPanel getPrevPanel() {
		return this.prevpanel;
	}

	/**
	 * custom information of over view. If necessary overrides this method!
	 * 
	 */
	public void setButtonInformation() {

	}

	/**
	 * set wizard dialog to which panels belong to
	 * 
	 * @param wizardDialog
	 *            wizarddialog
	 */
	public static final void setWizardDialog(WizardDialog wizardDialog) {
		// Static: all panels share one dialog reference, which Navigator sets each time it shows a
		// panel.
		WizardPanel.wizardDialog = wizardDialog;
	}

	/** set border and layout and alignment of wizard panel */
	protected static void setDefaultBorderLayoutAlignment(JComponent comp) {

		comp.setBorder(B1Panel.getEmptyBorder5555());
		comp.setLayout(new BoxLayout(comp, BoxLayout.PAGE_AXIS));
		comp.setAlignmentX(Component.LEFT_ALIGNMENT);
	}

	/** override this method with distinct action by new wizard panel. */
	public void initDoNext() {
	}
	
}
