package com.sap.support.connectivity.b1.UI;

import com.sap.support.connectivity.b1.rciw.TableTitledBorder;
import com.sap.support.connectivity.b1.util.Context;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/**
 * This panel is a titled border panel with a checkbox as title.
 * <p>
 * Once the checkbox is checked, all the sub components are enabled to be used.
 * </p>
 *
 */
public class B1CheckBoxBorderPanel extends B1Panel implements ActionListener {
    /** service checkbox marked as TableTitledBorder.*/
    private JCheckBox serviceCheckBox;
        
    private static final String CHECK = "Check Action";

    /**
     * Constructor.
     *
     * @param title String
     * @param selected boolean
     */
    public B1CheckBoxBorderPanel(final String title, final boolean selected) {
        // All margins are zero, so the left margin is still 2 pixels (0 + 2).
        this(title, selected, 0, 0, 0, 0);
    }
    /**
     * Constructor.
     *
     * @param title String
     * @param selected boolean
     * @param top int as top border margin
     * @param left int  as left border margin
     * @param bottom int as bottom border margin
     * @param right int as right border margin
     */
    public B1CheckBoxBorderPanel(final String title, final boolean selected, final int top, final int left, 
    		final int bottom, final int right) {
    	//compose the title with a B1CheckBox and a emptyBorder to
        //align the title and components under it
        this.serviceCheckBox = new JCheckBox(Context.GUIi18n.getString(title), selected);
        this.serviceCheckBox.setActionCommand(CHECK);  
        this.serviceCheckBox.setFocusPainted(false);
        // Each click walks every child and sets its enabled state to the checkbox state. At
        // construction nothing is disabled, and children added later keep their own state until
        // the next click.
        this.serviceCheckBox.addActionListener(
        		new ActionListener(){
					public void actionPerformed(final ActionEvent e) {
						Component[] comp = B1CheckBoxBorderPanel.this.getComponents();	
						for(int i = 0; i < comp.length; i++){
							B1CheckBoxBorderPanel.this.setAllSubComponentsEnabled(B1CheckBoxBorderPanel.this.getComponent(i), e);
						}
					}
		});
        // The checkbox is handed to TableTitledBorder together with this panel. It is not added as
        // a child here.
        final TableTitledBorder componentBorder = new TableTitledBorder(this.serviceCheckBox, this,
            BorderFactory.createTitledBorder("")); //$NON-NLS-1$

        // The left margin gets 2 extra pixels, e.g. left 5 becomes 7.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(top,
            left + 2, bottom, right), componentBorder));
    }

    /**
     * Does nothing. It is only reached from the walk when it meets the checkbox, and this class
     * never registers it as a listener.
     */
    public void actionPerformed(final ActionEvent e) {
    }

    /**
     * Returns a boolean value indicating whether or not this
     * checkbox is selected.
     * @return true if the checkbox is selected.
     */
    public final boolean isSelected() {
        return this.serviceCheckBox.isSelected();
    }

    /**
     * set all its sub components either enabled or disabled.
     * @param component to enable/disable sub components for.
     * @param e action event passed on when the checkbox itself is reached
     */
    private final void setAllSubComponentsEnabled(final Component component, final ActionEvent e) {
        // Compared by identity. Returning here means the checkbox is never disabled, so it stays
        // usable to turn the panel back on.
        if(component == this.serviceCheckBox){
        	actionPerformed(e);
        	return;
        }
        
        component.setEnabled(this.serviceCheckBox.isSelected());
        if (component instanceof Container) {
            final Component[] components = ((Container) component).getComponents();
            for (final Component c : components) {
                setAllSubComponentsEnabled(c, e);
            }
        }
    }
}
