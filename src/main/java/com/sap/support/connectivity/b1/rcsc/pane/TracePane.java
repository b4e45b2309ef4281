/*
 * Lets the user choose the SAP router trace level with four radio buttons and shows the router's
 * dev_rout trace file below them. Clicking a button stores the chosen RouterTraceLevel in the
 * static field level and marks the pane as having unapplied changes, which TabbedPane checks
 * before a tab switch. applyUpdateAction writes that level through SAPRouterCommands and reloads
 * the file view. undoAction reselects the button of the level that SAPRouterCommands reports. The
 * editor, level and buttons fields are static, so all TracePane instances share them, and building
 * a new pane replaces them.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.RouterTraceLevel;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.EditorPanel;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class TracePane extends ControlPane implements NavigatorTabAction
{
	private static final Logger LOGGER = Logger.getLogger("global");
	
	/**
	 * The current trace file view, kept so that readTraceFile can remove it before adding its
	 * replacement.
	 */
	private static EditorPanel editor = null;

	private static final String DISABLE = "Disable";

	private static final String LEVEL1 = "Level 1";

	private static final String LEVEL2 = "Level 2";

	private static final String LEVEL3 = "Level 3";
	
	/**
	 * The level chosen in the UI; it can differ from the router's own level until
	 * applyUpdateAction writes it.
	 */
	private static RouterTraceLevel level = null;

	private static final class Group extends ButtonGroup
	{
		/**
		 * Puts all the given buttons into one ButtonGroup, so selecting one deselects the others.
		 */
		public Group(final ArrayList<RButton> buttons)
		{
			for (final RButton rButton: buttons)
			{
				add(rButton);
			}
		}
	}
	
	private static class RButton extends JRadioButton
	{
		public RButton(String name, int key)
		{
			super(name);
			// The label doubles as the action command, which the listener below maps to a trace
			// level.
			setActionCommand(name);
			setMnemonic(key);
			setFocusable(false);
			addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    // Finds the enclosing TracePane and marks it as having unapplied changes; a
                    // button outside a TracePane only updates the navigator and the level.
                    Container cp = SwingUtilities.getAncestorOfClass(TracePane.class, (Component) e.getSource());
                    if (cp != null)
                        ((ControlPane) cp).setChangeable(false);
                    Navigator.setButtonsEnable(2, false, true, true, true);
                    // Maps the label to a level: for example, Level 2 gives V2, and any label
                    // other than the first three gives V3.
                    level = (e.getActionCommand().equalsIgnoreCase(DISABLE) ? RouterTraceLevel.V0
                            : e.getActionCommand().equalsIgnoreCase(LEVEL1) ? RouterTraceLevel.V1
                            : e.getActionCommand().equalsIgnoreCase(LEVEL2) ? RouterTraceLevel.V2
                            : RouterTraceLevel.V3);
                }
            });
		}
	}

	private final static class ButtonPanel extends B1Panel
	{
	    public ButtonPanel()
	    {
	        super(Context.GUIi18n.getString("SCC3"));
	        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
	        // add standard buttons
	        buttons = new ArrayList<RButton>();
	        buttons.add(new RButton(DISABLE, KeyEvent.VK_0));
	        buttons.add(new RButton(LEVEL1, KeyEvent.VK_1));
	        buttons.add(new RButton(LEVEL2, KeyEvent.VK_2));
	        buttons.add(new RButton(LEVEL3, KeyEvent.VK_3));
	        // The buttons are added in level order, so index 0 to 3 matches the integer trace
	        // level; the router's current level selects its button and must lie in that range.
	        buttons.get(SAPRouterCommands.getTraceLevelAsInt()).setSelected(true);
	        new Group(buttons);
	        for (final RButton rButton: buttons)
	        {
	            add(rButton);
	        }
	    }
	}
	
	/**
	 * Set by each new ButtonPanel; undoAction uses it to reselect a button.
	 */
	private static ArrayList<RButton> buttons;

	private static final void readTraceFile(final B1Panel panel)
	{
		// read dev_rout
		try
		{
			// Removes the previous view first, so repeated reads replace it instead of stacking
			// editors in the panel.
			if (editor != null)
			{
				panel.remove(editor);
			}
			
			editor = new EditorPanel(Context.getUninstallPath() + "dev_rout", "ERROR", false); 
			editor.setBorder(BorderFactory.createCompoundBorder(getEmptyBorder5555(), BorderFactory.createTitledBorder(Context.GUIi18n.getString("TraceFile") + " " + Context.getUninstallPath() + "dev_rout")));
			// The view is hidden while the chosen level is V0, the Disable button; this follows
			// the level last clicked, whether it has been applied or not.
			editor.setVisible(level != RouterTraceLevel.V0);
			panel.add(editor);
		}
		catch (IOException e)
		{
			// A read failure is logged and shown as a warning, and the panel is left without a
			// file view, since the old one was already removed.
			LOGGER.log(Level.SEVERE, e.getMessage(), e);
			B1OptionPane.showWarningDialog("Config6", e.getMessage()); 
		}
	}

	public TracePane() throws NoSuchFileException, IOException, InterruptedException
	{
		super();
		// Reads the router's level before the file view is built, so the view's visibility matches
		// the current setting.
		level = SAPRouterCommands.getTraceLevel();

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(LEFT_ALIGNMENT);
        add(new ButtonPanel());

		readTraceFile(this);
	}

	//**********************************************************************************************************************

	/**
	 * Perform the apply and update action of this pane.
	 */
	@Override
	public final void applyUpdateAction()
	{
		// Writes the chosen level first, then reloads the file so that its content and visibility
		// reflect the new setting. It then resets the navigator buttons and marks the pane clean.
		SAPRouterCommands.setTraceLevel(level);
		readTraceFile(this);
		initTab();
		setChangeable(true);
	}

	/**
	 * Perform the refresh and retrieve action of this pane.
	 */
	@Override
	public final void refreshRetrieveAction()
	{
		readTraceFile(this);
	}

	/**
	 * Undo the last changes of this pane.
	 */
	@Override
	public final void undoAction()
	{
		// Selects the button of the level the router currently reports, then resets the navigator
		// buttons and marks the pane clean.
		buttons.get(SAPRouterCommands.getTraceLevelAsInt()).setSelected(true);
		initTab();
		setChangeable(true);
	}

	/**
	 * This method has no implementation.
	 */
	@Override
	public void prevAction()
	{
		// nothing to do
	}

	/**
	 * This method has no implementation.
	 */
	@Override
	public void closeAction()
	{
		// nothing to do
	}

	/**
	 * This method initiates the button on this tab.
	 */
	@Override
	public void initTab()
	{
		Navigator.setButtons(ButtonSetting.INIT_TAB);
	}

	/**
	 * Runs each time this tab becomes selected through TabbedPane's change listener, and reloads
	 * the trace file under a wait cursor.
	 */
	@Override
	public void getFocus()
	{
		setCursorWait();
		readTraceFile(this);
		setCursorDefault();
	}

	//**********************************************************************************************************************
}
