package com.sap.support.connectivity.b1.wizard;

/**
 * Per-tab hooks that run in addition to the standard button handling; validatePane returning false
 * marks the tab invalid.
 */
public interface NavigatorTabAction {

	/**
	 * Intercept all buttons with individual action for every tab.
	 * 
	 * @return true = tab is valid
	 */
	public boolean validatePane();

	/**
	 * Function for previous button in addition to standard action.
	 */
	public void prevAction();

	/**
	 * Function for apply update button in addition to standard action.
	 */
	public void applyUpdateAction();

	/**
	 * Function for refresh retrieve button in addition to standard action.
	 */
	public void refreshRetrieveAction();

	/**
	 * Function for closing the tab.
	 * 
	 * @see Navigator#FINISH
	 */
	public void closeAction();

	public void undoAction();

	/** customize tab */
	public void initTab();

	/**
	 * put focus on first control if tab panel is activated
	 */
	public void getFocus();


	/** whether the tab holds edits that can be applied; tabs without edits keep the default */
	public default boolean isChangeable() {
		return true;
	}
}
