/*
 * Hosts the configuration tabs, whose components are cast to ControlPane, and forwards each
 * NavigatorTabAction call to the pane of the selected tab. A vetoable selection model guards tab
 * switches. Before the selection moves, isValidTab checks the tab being left, and if it holds
 * unapplied edits, it asks the user to save them; any answer but Yes vetoes the switch. After each
 * accepted switch, a change listener calls getFocus on the newly selected pane.
 * getTabPaneComponent lets other code find a tab's component by its title.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1OptionPane;
import com.sap.support.connectivity.b1.rcsc.ConfigurationScreen;
import com.sap.support.connectivity.b1.util.Context;
import com.sap.support.connectivity.b1.util.VetoableSingleSelectionModel;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The tabbed pane which manages the additional tab panes.
 */

public class TabbedPane extends JTabbedPane implements NavigatorTabAction
{

	/**
	 * Return the tab pane component.
	 * @param title the tab title
	 * @return returns the tab pane component
	 */
    public final Component getTabPaneComponent(final String title)
	{
		// A linear search by title: the first tab whose title matches wins, and null comes back
		// when none matches, so callers must handle a missing tab.
		for (int i = 0; i < getTabCount(); i++)
		{
			getTitleAt(i);
			if (getTitleAt(i).equals(title))
			{
				return getComponentAt(i);
			}
		}
		return null;
	}

	public TabbedPane()
	{
		super(JTabbedPane.TOP);
		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		setBorder(BorderFactory.createEmptyBorder());
		final VetoableSingleSelectionModel model = new VetoableSingleSelectionModel();
		final VetoableChangeListener validator = new VetoableChangeListener()
		{
		    public void vetoableChange(final PropertyChangeEvent evt) throws PropertyVetoException
		    {
	            // The old value is the index of the tab being left; -1 means no tab was selected
	            // yet, so the first selection is never vetoed.
	            int oldTabIndex = ((Integer) evt.getOldValue()).intValue();
		        
		        if (oldTabIndex != -1 && !isValidTab(oldTabIndex))
		        {
		            // Throwing the veto keeps the current tab selected.
		            throw new PropertyVetoException("change not valid", evt);
		        }
		    }
		};
		model.addVetoableChangeListener(validator);
		setModel(model);
		
        ChangeListener changeListener = new ChangeListener()
        {
            public void stateChanged(ChangeEvent changeEvent)
            {
                // Runs after the selection has changed, so it reaches the newly shown pane.
                getFocus();
            }
        };
        addChangeListener(changeListener);
	}

	public final boolean isValidTab(final int tabIndex)
	{
	    int i = tabIndex;

        // getComponent reads the container's child list, not the tab list. Under scroll tab
        // layout, the code takes the tab's content to be three positions further on, so the index
        // is shifted by 3.
        if (getTabLayoutPolicy() == SCROLL_TAB_LAYOUT)
	    {
	        i += 3;
	    }

        ControlPane cp = (ControlPane) getComponent(i);
        ConfigurationScreen cs = (ConfigurationScreen) SwingUtilities.getAncestorOfClass(ConfigurationScreen.class, cp);
	    // A pane that is not changeable holds unapplied edits; TracePane, for example, clears this
	    // flag when one of its radio buttons is clicked.
	    if (!cp.isChangeable())
	    {
            String action = B1OptionPane.showSaveChangesDialog("Config10");
            
            cs.setCursorWait();
            
            // Only the localized Yes answer applies the edits. Any other answer undoes them and
            // still refuses the switch, so the user stays on the tab in its restored state.
            if (action.equals(Context.GUIi18n.getString("Yes")))
            {
            	cp.applyUpdateAction();
                cs.setCursorDefault();
            }
            else
            {
            	cp.undoAction();
                cs.setCursorDefault();
	            return false;
            }
	    }
	    
	    // Marks the pane clean again, whether its edits were just applied or it had none.
	    cp.setChangeable(true);
	    
	    return true;
	}

	//**********************************************************************************************************************

	/**
	 * Perform the previous action of the currently visible pane.
	 */
    @Override
    public final void prevAction()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).prevAction();
    }

	/**
	 * Perform the apply and update action of the currently visible pane.
	 */
    @Override
    public final void applyUpdateAction()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).applyUpdateAction();
    }

	/**
	 * Perform the refresh and retrieve action of the currently visible pane.
	 */
    @Override
    public final void refreshRetrieveAction()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).refreshRetrieveAction();
    }

	/**
	 * Perform the close action of the currently visible pane.
	 */
    @Override
    public final void closeAction()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).closeAction();
    }

    /**
     * Undo the last changes of the currently visible pane.
     */
    @Override
    public void undoAction()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).undoAction();
    }

    /**
     * Init the currently visible tab pane.
     */
    @Override
    public void initTab()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).initTab();
    }

    /**
     * Validate the currently visible tab pane.
     */
	@Override
	public boolean validatePane()
	{
		// Like the other action methods, this forwards to the ControlPane of the selected tab. It
		// needs a selected tab whose component is a ControlPane; otherwise getComponentAt or the
		// cast throws.
		return ((ControlPane) getComponentAt(getSelectedIndex())).validatePane();
	}

    /**
     * Called by the change listener on every tab switch.
     */
    @Override
    public void getFocus()
    {
        ((ControlPane) getComponentAt(getSelectedIndex())).getFocus();
    }

	//**********************************************************************************************************************
}
