/*
 * Shows the SAProuter log file in an editor panel inside a vertical box. readLogFile swaps out the
 * single static editor, so each call replaces the previous view, and the editor is visible only
 * while GeneralPane reports logging as on. The constructor loads the file only when
 * SAPRouterCommands says a log exists, while refresh and focus reload it unconditionally.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

/**
 *
 * Class used to show the SAProuter log file
 *
 */
public class LogPane extends ControlPane implements NavigatorTabAction {

	private static final Logger LOGGER = Logger.getLogger("global");
	
	/**
	 * Static, so it is shared by all LogPane instances; readLogFile uses it to find the child to
	 * remove from the panel.
	 */
	private static EditorPanel 	editor 							= null;
	
	private static String GENERALTAB							= "General";
	
	public LogPane() {	
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		setAlignmentX(LEFT_ALIGNMENT);
		
		if(SAPRouterCommands.isLog()) readLogFile(this);	
		
	}
	// Reading SAProuter log file
	private static final void readLogFile(B1Panel panel){	
		try {
			// The old editor is removed before the new one is built, so if building it fails the
			// panel is left with no log view.
			if(editor != null) panel.remove(editor);
			editor = new EditorPanel(SAPRouterCommands.getLogFilePath(), "ERROR", false);
			editor.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(),
					(BorderFactory.createTitledBorder(
							Context.GUIi18n.getString("LogFile") + " " + SAPRouterCommands.getLogFilePath()))));				
			editor.setVisible(GeneralPane.isLogging());
			panel.add(editor);
		}	catch (IOException e) {
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showWarningDialog("Config9",  e.getMessage());

		}
	}
	@Override
	public final void refreshRetrieveAction(){
		readLogFile(this);
	}

	@Override
	public void prevAction() {

	}

	@Override
	public void applyUpdateAction() {

	} 

	@Override
	public void closeAction() {

	}

	@Override
	public void undoAction() {
		// No action		
	}

	@Override
	public void getFocus() {	
		// The wait cursor wraps the file read, because the tab reloads the file on every focus.
		setCursorWait();
		readLogFile(this);
		setCursorDefault();
	}

	@Override
	public void initTab() {		
		Navigator.setButtons(ButtonSetting.INIT_TAB_NO_APPLY);
		
	}

}
