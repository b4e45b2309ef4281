package com.sap.support.connectivity.b1.rcso.util;

import com.sap.support.connectivity.b1.UI.B1Button;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor shown as a button with the cell's text; a click opens the
 * picker, which reads currentValue from this editor, and the picked value ends
 * the edit.
 */
abstract class PickerCellEditor extends B1Button implements TableCellEditor, ActionListener {

	/** value of the cell being edited; read by the pickers */
	Object currentValue;

	PickerCellEditor() {
		super("");
		addActionListener(this);
	}

	/** open the picker and return the picked value */
	protected abstract Object pick();

	@Override
	public final void actionPerformed(ActionEvent e) {
		currentValue = pick();
		stopCellEditing();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		currentValue = value;
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		return this;
	}

	@Override
	public final Object getCellEditorValue() {
		return currentValue;
	}

	@Override
	public final boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	@Override
	public final boolean shouldSelectCell(EventObject anEvent) {
		return true;
	}

	@Override
	public final boolean stopCellEditing() {
		ChangeEvent ce = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingStopped(ce);
		}
		return true;
	}

	@Override
	public final void cancelCellEditing() {
		ChangeEvent ce = new ChangeEvent(this);
		for (CellEditorListener l : listenerList.getListeners(CellEditorListener.class)) {
			l.editingCanceled(ce);
		}
	}

	@Override
	public final void addCellEditorListener(CellEditorListener l) {
		listenerList.add(CellEditorListener.class, l);
	}

	@Override
	public final void removeCellEditorListener(CellEditorListener l) {
		listenerList.remove(CellEditorListener.class, l);
	}
}
