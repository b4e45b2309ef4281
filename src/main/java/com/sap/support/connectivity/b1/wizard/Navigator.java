package com.sap.support.connectivity.b1.wizard;

import com.sap.support.connectivity.b1.UI.B1Button;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class to handle all movements between different wizardpanels by clicking
 * these four buttons: [previous] [next] [finished] [cancel]
 * 
 */
public class Navigator implements ActionListener {

	/**
	 * Shared "global" logger; button presses are logged at FINE, except Next, which is logged at
	 * FINEST.
	 */
	static final Logger LOGGER = Logger.getLogger("global");

	/** button text */
	public static final String NEXT = "Next";
	/** button text */
	public static final String FINISH = "Finish";

	/** panel which hold the buttons [previous] [next] [finished] [cancel] */
	private static B1Panel navPanel = null;
	/**
	 * oldPanel which has to be replaced by newPanel in method show()
	 */
	private static B1Panel oldPanel = null;
	/** previous button attribute - singleton for any wizardpanel */
	private static B1Button prevButton = null;
	/** next button attribute - singleton for any wizardpanel */
	private static B1Button nextButton = null;
	/** cancel button attribute - singleton for any wizardpanel */
	private static B1Button cancelledButton = null;
	/** finished button attribute - singleton for any wizardpanel */
	private static B1Button finishedButton = null;
	/** reference to the dialog which the buttons belong to */
	private static WizardDialog parentFrame = null;
	/** currently shown wizard panel */
	private static WizardPanel currentWizPanel = null;

	/**
	 * Set to "Cancel", "Finish", "Previous" or "Next" before the panel's doCancel or doNext runs,
	 * so those callbacks can read which button triggered them.
	 */
	private static String lastAction;

	/**
	 * When false, show() no longer calls setButtonInformation, so a panel keeps whatever button
	 * state was set before it was shown.
	 */
	private static boolean defaultBehaviour = true;

	/**
	 * constructor, shows the first panel of the wizard dialog
	 */
	public Navigator(WizardDialog dialog) {

		// All navigator state is static, so only one wizard is driven at a time; a second
		// Navigator replaces the dialog and restarts at panel 0.
		parentFrame = dialog;
		currentWizPanel = WizardDialog.getPanels().elementAt(0);
		this.show(currentWizPanel);
	}

	/**
	 * return parent wizard dialog.
	 * 
	 */
	private static final WizardDialog getParent() {
		return parentFrame;
	}

	/**
	 * do action of <Cancel> Button
	 */
	private static final void doActionCancel() {

		setLastAction("Cancel");
		LOGGER.log(Level.FINE, "Cancel Button");
		/*
		 * if default button action is called and no additional action for close
		 * is necessary, dispose dialog. this is the default behaviour for this
		 * button.
		 */
		if (!currentWizPanel.doCancel()) {
			// return to app
			return;
		}

		// Only reached when doCancel returns true, which is the WizardPanel default.
		getParent().dispose();
	}

	/**
	 * do action of <Finished> Button
	 */
	private static final void doActionFinished() {

		// Finish does not close the dialog; like Next, it validates, calls doNext and advances
		// only if both succeed.
		setLastAction("Finish");
		LOGGER.log(Level.FINE, "Finish Button");
		/**
		 * check input since the finished button behaves like a next button
		 */
		if (currentWizPanel.validateInfo()) {
			/*
			 * stay on the current panel unless the panel's next action
			 * succeeded.
			 */
			if (!currentWizPanel.doNext()) {
				// return to app
				return;
			}

			// we use nextPanel of current wizPanel; the content of the wizard
			// dialog is only replaced in show(). The last panel has none and stays.
			if (WizardDialog.getWizPanel(currentWizPanel).getNextPanel() != null)
				currentWizPanel = WizardDialog.getWizPanel(currentWizPanel).getNextPanel();

			// After finishing, only Previous and Cancel stay usable, and Cancel gets its localized
			// label back.
			nextButton.setEnabled(false);
			finishedButton.setEnabled(false);
			cancelledButton.setText(Context.GUIi18n.getString("Cancel"));
		}
	}

	/**
	 * do action of <Previous> Button
	 */
	private static final void doActionPrevious() {

		setLastAction("Previous");
		LOGGER.log(Level.FINE, "Previous Button");
		// we use prevPanel of current wizPanel; the content of the wizard
		// dialog is only replaced in show().
		currentWizPanel = WizardDialog.getWizPanel(currentWizPanel).getPrevPanel();
		// skip the pre install message
		if (currentWizPanel.getClass().getSimpleName().equals("PreInstallMessage")) {
			// The PreInstallMessage panel is never returned to; Previous jumps one step
			// further back.
			currentWizPanel = WizardDialog.getWizPanel(currentWizPanel).getPrevPanel();
		}

		// Previous is disabled when the new panel has no predecessor; otherwise its state is left
		// as it was.
		prevButton.setEnabled(currentWizPanel.getPrevPanel() == null ? false : prevButton.isEnabled());
		// As after Next, Finish is offered on the last and the second-to-last panel.
		if (currentWizPanel.getNextPanel() == null) {
			nextButton.setEnabled(false);
			finishedButton.setEnabled(true);
		} else {
			finishedButton.setEnabled(false);
			if (currentWizPanel.getNextPanel().getNextPanel() == null) {
				nextButton.setEnabled(false);
				finishedButton.setEnabled(true);
			}
		}
	}

	/**
	 * do action of <Next> Button
	 */
	private static final void doActionNext() {

		setLastAction("Next");
		LOGGER.log(Level.FINEST, "Next Button");
		// If validation fails, the panel stays, but the button states below are still recomputed
		// for it.
		if (currentWizPanel.validateInfo()) {
			/*
			 * stay on the current panel unless the panel's next action
			 * succeeded.
			 */
			if (!currentWizPanel.doNext()) {
				// return to app
				return;
			}
			currentWizPanel = WizardDialog.getWizPanel(currentWizPanel).getNextPanel();
		}

		// Previous is enabled here unconditionally, even when validation kept the panel in place.
		prevButton.setEnabled(true);
		// Finish is offered on the last and the second-to-last panel. Example: with chain A→B→C,
		// on B the next of C is null, so Next is disabled and Finish enabled.
		if (currentWizPanel.getNextPanel() == null) {
			nextButton.setEnabled(false);
			finishedButton.setEnabled(true);
		} else {
			finishedButton.setEnabled(false);
			if (currentWizPanel.getNextPanel().getNextPanel() == null) {
				nextButton.setEnabled(false);
				finishedButton.setEnabled(true);
			}
		}

	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		// Dispatch goes by action command, not by button object; an unknown command changes
		// nothing but still re-shows the panel.
		if (e.getActionCommand().equals("Cancel")) {
			doActionCancel();

		} else if (e.getActionCommand().equals(Navigator.FINISH)) {
			doActionFinished();

		} else if (e.getActionCommand().equals("Previous")) {
			doActionPrevious();

		} else if (e.getActionCommand().equals(Navigator.NEXT)) {
			doActionNext();
		}
		/*
		 * show the (possibly changed) currentWizPanel
		 */
		show(currentWizPanel);
	}

	/**
	 * set for all buttons the enable state, if all buttons are not null.
	 * 
	 * @param buttonEnable
	 *            array of 4 boolean, combined to previous button, next
	 *            button, finished button, cancel button in this order.
	 */
	public static final void setButtonsEnable(boolean... buttonEnable) {

		// The four buttons exist only after getView has run; before that, every setter here
		// returns without effect.
		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null) {
			return;
		}

		// buttonEnable needs at least four entries, in the order previous, next, finish, cancel.
		prevButton.setEnabled(buttonEnable[0]);
		nextButton.setEnabled(buttonEnable[1]);
		finishedButton.setEnabled(buttonEnable[2]);
		cancelledButton.setEnabled(buttonEnable[3]);
	}

	/**
	 * set all text and action of buttons.
	 */
	public static final void setButtons(ButtonSetting buttonSetting) {

		// set enable of buttons
		setButtonsEnable(buttonSetting.getEnables());

		// set visibility
		setButtonsVisible(buttonSetting.getVisibles());

		// set labels
		setButtonsText(buttonSetting.getLabels());

		// set default button to press 'return' and request focus to panel
		setButtonFocus(buttonSetting.getFocus());

	}

	/**
	 * integer representation.
	 * 
	 * @param i
	 *            0=previous; 1=next; 2=finished; 3=cancelled
	 */
	public static final void doButtonClick(int i) {
		// Indices here run 0 to 3, unlike setButtonFocus, which counts 1 to 4; any other value
		// clicks nothing.
		if (i == 0) {
			prevButton.doClick();
		}
		if (i == 1) {
			nextButton.doClick();
		}
		if (i == 2) {
			finishedButton.doClick();
		}
		if (i == 3) {
			cancelledButton.doClick();
		}

	}

	/**
	 * get current button enable states.
	 * 
	 * @return in order [previous] [next] [finish] [cancel]
	 */
	public static final boolean[] getButtonsEnable() {

		// Must not be called before getView has created the buttons.
		boolean[] isEnabled = new boolean[4];
		isEnabled[0] = prevButton.isEnabled();
		isEnabled[1] = nextButton.isEnabled();
		isEnabled[2] = finishedButton.isEnabled();
		isEnabled[3] = cancelledButton.isEnabled();

		return isEnabled;
	}

	/**
	 * set for all buttons the enable state and the focused button, if all
	 * buttons are not null.
	 * 
	 * @param buttonNumber
	 *            1=previous; 2=next; 3=finished; 4=cancelled; 0=no focus
	 * @param buttonEnable
	 *            array of 4 boolean for previous, next, finished and cancel
	 *            button in this order.
	 */
	public static final void setButtonsEnable(int buttonNumber, boolean... buttonEnable) {

		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null) {
			return;
		}

		prevButton.setEnabled(buttonEnable[0]);
		nextButton.setEnabled(buttonEnable[1]);
		finishedButton.setEnabled(buttonEnable[2]);
		cancelledButton.setEnabled(buttonEnable[3]);

		setButtonFocus(buttonNumber);
	}

	/**
	 * set for all buttons the visibility, if all buttons are not null.
	 * 
	 * @param buttonEnable
	 *            array of 4 boolean for previous, next, finished and cancel
	 *            button in this order.
	 */
	public static final void setButtonsVisible(boolean... buttonEnable) {

		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null) {
			return;
		}

		prevButton.setVisible(buttonEnable[0]);
		nextButton.setVisible(buttonEnable[1]);
		finishedButton.setVisible(buttonEnable[2]);
		cancelledButton.setVisible(buttonEnable[3]);

		navPanel.revalidate();
	}

	/**
	 * set for all buttons the label, if all buttons are not null. The next
	 * button gets the focus.
	 * 
	 * @param text
	 *            labels for previous, next, finished and cancel button in this
	 *            order; null keeps the current label.
	 */
	public static final void setButtonsText(String... text) {

		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null) {
			return;
		}

		// After the labels are set, focus and the default button always go to Next; the overload
		// taking buttonNumber lets the caller choose.
		setButtonText(prevButton, text[0]);
		setButtonText(nextButton, text[1]);
		setButtonText(finishedButton, text[2]);
		setButtonText(cancelledButton, text[3]);

		// next button is default button
		setButtonFocus(2);
	}

	/**
	 * set for all buttons the label and the focused button, if all buttons are
	 * not null.
	 * 
	 * @param buttonNumber
	 *            1=previous; 2=next; 3=finished; 4=cancelled; 0=no focus
	 * @param text
	 *            labels for previous, next, finished and cancel button in this
	 *            order; null keeps the current label.
	 */
	public static final void setButtonsText(int buttonNumber, String... text) {

		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null) {
			return;
		}

		setButtonText(prevButton, text[0]);
		setButtonText(nextButton, text[1]);
		setButtonText(finishedButton, text[2]);
		setButtonText(cancelledButton, text[3]);

		setButtonFocus(buttonNumber);
	}

	/**
	 * @param buttonNumber
	 *            press with 'return' and request focus to panel
	 */
	private static final void setButtonFocus(final int buttonNumber) {

		// buttonNumber 1 to 4 selects previous, next, finish or cancel; 0, negative values and
		// values above 4 leave focus and the default button unchanged.
		if (prevButton == null || nextButton == null || finishedButton == null || cancelledButton == null
				|| buttonNumber > 4) {
			return;
		}

		switch (buttonNumber) {
			case 1 :
				// The default button is the one the Enter key presses in the dialog's root pane.
				getParent().getRootPane().setDefaultButton(prevButton);
				prevButton.requestFocus();
				break;

			case 2 :
				getParent().getRootPane().setDefaultButton(nextButton);
				nextButton.requestFocus();
				break;

			case 3 :
				getParent().getRootPane().setDefaultButton(finishedButton);
				finishedButton.requestFocus();
				break;

			case 4 :
				getParent().getRootPane().setDefaultButton(cancelledButton);
				cancelledButton.requestFocus();
				break;

			default :
				break;
		}
	}

	/**
	 * set text of button, if text is null, no change here.
	 * 
	 * @param text
	 *            label of button; its first character is the mnemonic, or the
	 *            third one if the label begins with '<'
	 */
	public static final void setButtonText(B1Button button, String text) {

		if (text == null) {
			return;
		}
		button.setText(text);
		// The mnemonic is the first character, or the third if the label starts with '<'. For
		// example, "Next" gives 'N' and "< Back" gives 'B'. A null label is ignored, but a label
		// too short for this throws StringIndexOutOfBoundsException.
		button.setMnemonic(text.charAt(0) == '<' ? text.charAt(2) : text.charAt(0));
	}

	/**
	 * get operation buttons
	 * 
	 */
	protected final B1Panel getView() {

		// The panel and buttons are built once and shared by every wizard panel; later calls
		// return the same panel.
		if (navPanel == null) {
			navPanel = new B1Panel();

			navPanel.setLayout(new FlowLayout());

			// create the shared buttons
			prevButton = new B1Button(Context.GUIi18n.getString("Previous"));
			nextButton = new B1Button(Context.GUIi18n.getString("Next"));
			finishedButton = new B1Button(Context.GUIi18n.getString("Finish"));
			cancelledButton = new B1Button(Context.GUIi18n.getString("Cancel"));

			getParent().getRootPane().setDefaultButton(nextButton);
			// add buttons to panel
			addButtonToPanel(prevButton, "Previous", false);
			// Initially only Next and Cancel are enabled.
			addButtonToPanel(nextButton, Navigator.NEXT, true);
			addButtonToPanel(finishedButton, Navigator.FINISH, false);
			addButtonToPanel(cancelledButton, "Cancel", true);

			// next button is default button
			setButtonFocus(2);
			/*
			 * the login panel sets its button information once the buttons
			 * exist.
			 */
			if (currentWizPanel.getName() == Context.GUIi18n.getString("Login")) {
				// The button setters ignore calls while the buttons are null, so the login panel's
				// button information is applied again here once they exist.
				currentWizPanel.setButtonInformation();
			}

		}

		return navPanel;
	}

	/** @param button added to the navigation panel */
	private final void addButtonToPanel(B1Button button, String action, boolean enabled) {

		// Re-applies the existing label only to derive its mnemonic.
		setButtonText(button, button.getText());
		button.setActionCommand(action);
		button.addActionListener(this);
		button.setEnabled(enabled);
		navPanel.add(button);
	}

	/**
	 * set size of the navigation panel
	 * 
	 * @param w
	 *            width of panel
	 * @param h
	 *            height of panel
	 */
	protected final void setSize(int w, int h) {
		getView().setSize(w, h);
	}

	/**
	 * adding the current panel to ContentPane of WizardDialog
	 */
	private static final void show(WizardPanel wp) {

		// The panel added last time is removed first, so the CENTER region holds only one wizard
		// panel.
		if (oldPanel != null) {
			getParent().getContentPane().remove(oldPanel);
		}
		// show the panel ...
		WizardPanel newPanel = currentWizPanel;
		// ... but read wizard information
		WizardPanel.setWizardDialog(getParent());

		// The panel shown is always currentWizPanel and the argument is not read, so callers must
		// update currentWizPanel first.
		getParent().getContentPane().add(newPanel, BorderLayout.CENTER);
		getParent().setWizardTitle(newPanel.getName());

		if (isDefaultBehaviour()) {
			currentWizPanel.setButtonInformation();
		}

		getParent().repaint();
		// Remembered so that the next call can remove it.
		oldPanel = newPanel;
		newPanel.setVisible(true);

	}

	/**
	 * return the last button action
	 * 
	 * @return String value
	 */
	public static String getLastAction() {
		return lastAction;
	}

	/**
	 * set the last button action
	 * 
	 * @param lastAction
	 *            String value
	 */
	public static void setLastAction(String lastAction) {
		Navigator.lastAction = lastAction;
	}

	/**
	 * If default behaviour, the button information of a panel is set whenever
	 * the panel is shown.
	 * 
	 * @param defaultBehaviour
	 */
	public static void setDefaultBehaviour(boolean defaultBehaviour) {
		Navigator.defaultBehaviour = defaultBehaviour;
	}

	public static boolean isDefaultBehaviour() {
		return defaultBehaviour;
	}

	/**
	 * reset wizdialog to login dialog at index 0. 
	 */
	public static void setToLogin() {
		// Panel 0 of WizardDialog.getPanels() is treated as the login panel.
		currentWizPanel = WizardDialog.getPanels().elementAt(0);
		show(currentWizPanel);
	}

}
