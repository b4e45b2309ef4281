/*
 * Shows the SAProuter start options as a read-only form of labels and fields. getOptionsPanel
 * turns each option array from SAPRouterCommands.getStartOptions into a label and a disabled or
 * non-editable input, sorts the pairs by label text and lays them out in two GroupLayout columns.
 * reRead rebuilds the whole form, and both refresh and focus call it, so the tab shows the options
 * as they are read at that moment.
 */
package com.sap.support.connectivity.b1.rcsc.pane;

import com.sap.support.connectivity.b1.UI.B1Panel;
import com.sap.support.connectivity.b1.UI.B1ScrollPane;
import com.sap.support.connectivity.b1.util.SAPRouterCommands;
import com.sap.support.connectivity.b1.wizard.ButtonSetting;
import com.sap.support.connectivity.b1.wizard.Navigator;
import com.sap.support.connectivity.b1.wizard.NavigatorTabAction;

import java.awt.Dimension;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Options tab of the B1 wizard 
 * 
 */
public class OptionsPane extends ControlPane implements NavigatorTabAction {

	/**
	 * Each entry is read as name, label, type and current value at indexes 0 to 3; the value may
	 * be null.
	 */
	private List<String[]> startOptions;

	private B1ScrollPane	scroll;
	private final String COLON = ":";

	public OptionsPane(){		
		add(new B1ScrollPane(getOptionsPanel()));
	}

	private B1Panel getOptionsPanel() {	

		// Sorted by label text so the form is alphabetical; two options with equal label text
		// share one row, with the later field replacing the earlier one.
		Map<JLabel, JComponent> labelFieldList = new TreeMap<JLabel, JComponent>(new Comparator<JLabel>(){
			public int compare(JLabel o1, JLabel o2){
				return o1.getText().compareTo(o2.getText());
			}
		}); 

		JLabel 			tmpLabel;
	
		JComponent		tmpInput;

		JCheckBox 		tmpCheckBox;

		startOptions = SAPRouterCommands.getStartOptions();

		B1Panel panel = new B1Panel("");

		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		layout.setAutoCreateGaps(true);		

		GroupLayout.SequentialGroup hGroup = layout.createSequentialGroup();
		GroupLayout.Group yLabelGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		hGroup.addGroup(yLabelGroup);
		GroupLayout.Group yFieldGroup = layout.createParallelGroup(GroupLayout.Alignment.LEADING);	
		hGroup.addGroup(yFieldGroup);
		layout.setHorizontalGroup(hGroup);		


		GroupLayout.SequentialGroup vGroup = layout.createSequentialGroup();
		layout.setVerticalGroup(vGroup);

		// Fixes each field at its preferred size so GroupLayout neither stretches nor shrinks it.
		int size = GroupLayout.PREFERRED_SIZE;

		for (Iterator<String[]> iterator = startOptions.iterator(); iterator.hasNext();){				
			String[] option = iterator.next();		

			// The type at index 2 selects the widget; any type other than the three named cases
			// gets a 10-column text field.
			switch(option[2]){
			case "text":							
				labelFieldList.put(tmpLabel = new JLabel(option[1] + COLON), 
						tmpInput = new JTextField(option[3] != null ? option[3] : "", 40));
				tmpInput.setName(option[0]);
				((JTextField) tmpInput).setEditable(false);
				break;
			case "int int": 				
				
				B1Panel minMaxPanel = new B1Panel();
				minMaxPanel.setLayout(new BoxLayout(minMaxPanel, BoxLayout.LINE_AXIS));
				minMaxPanel.setBorder(BorderFactory.createEmptyBorder());
				minMaxPanel.setAlignmentX(LEFT_ALIGNMENT);
				minMaxPanel.add(new JLabel("From: "));
				// The value holds both bounds separated by a space, so "10 20" shows From 10 and
				// To 20.
				minMaxPanel.add(tmpInput = new JTextField(option[3] != null ? option[3].split(" ")[0] : "", 5));
				((JTextField) tmpInput).setEditable(false);
				minMaxPanel.add(new JLabel(" To: "));
				minMaxPanel.add(tmpInput = new JTextField(option[3] != null ? option[3].split(" ")[1] : "", 5));
				((JTextField) tmpInput).setEditable(false);
				labelFieldList.put(tmpLabel = new JLabel(option[1] + COLON), minMaxPanel);
				// The label is made at least as tall as its widget so that the rows line up on the
				// baseline.
				tmpLabel.setMinimumSize(new Dimension(tmpLabel.getPreferredSize().width, minMaxPanel.getPreferredSize().height));
				minMaxPanel.setName(option[0]);
				break;
			case "boolean":
				labelFieldList.put(tmpLabel = new JLabel(option[1] + COLON), tmpCheckBox = new JCheckBox());
				tmpCheckBox.setName(option[0]);
				// A null value leaves the box unchecked, and any value other than "true" unchecks
				// it.
				if (option[3] != null) tmpCheckBox.setSelected(option[3].equals("true"));
				tmpCheckBox.setEnabled(false);
				tmpCheckBox.setHorizontalTextPosition(SwingConstants.RIGHT);
				tmpLabel.setMinimumSize(new Dimension(tmpLabel.getPreferredSize().width, tmpCheckBox.getPreferredSize().height));
				break;
			default:
				labelFieldList.put(tmpLabel = new JLabel(option[1] + COLON), tmpInput = new JTextField(option[3] != null ? option[3] : "", 10));
				tmpInput.setName(option[0]);
				((JTextField) tmpInput).setEditable(false);
			}	
		}	

				
		
		// Each label goes into the leading column and its field into the second, and each pair
		// becomes one baseline-aligned row in the vertical sequence.
		for (Map.Entry<JLabel, JComponent> labelFieldSet : labelFieldList.entrySet()){
			yLabelGroup.addComponent(labelFieldSet.getKey());
			yFieldGroup.addComponent(labelFieldSet.getValue(), size, size, size);
			vGroup.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
					addComponent(labelFieldSet.getKey()).addComponent(labelFieldSet.getValue(), size, size, size));
		}	

		return panel;
	}	
	
	private void reRead(){
		setCursorWait();
		// Drops the old scroll pane before adding the rebuilt one, so the tab holds a single form.
		removeAll();
		add(new B1ScrollPane(getOptionsPanel()));
		revalidate();
		setCursorDefault();
	}

	@Override
	public void prevAction() { 
		super.prevAction();
	}
	@Override
	public void applyUpdateAction() {
	super.applyUpdateAction();
	}


	@Override
	public void refreshRetrieveAction() {
		reRead();	
	}

	@Override
	public void closeAction() {
	}
	
	@Override
	public void undoAction() {
		super.undoAction();
	}
	
	@Override
	public void initTab() {
		Navigator.setButtons(ButtonSetting.INIT_TAB);
	}

	@Override
	public void getFocus() {
		reRead();
	}
	
}
