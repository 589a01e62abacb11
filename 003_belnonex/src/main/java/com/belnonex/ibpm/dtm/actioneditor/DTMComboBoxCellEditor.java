/*
 * Edits a table cell through a wide-popup combo box filled once from a fixed list of strings. When
 * editing starts, a null or empty cell selects the first entry and any other value is selected as
 * an item. The selected item is the value handed back to the table. Action and focus listeners
 * passed in go straight onto that same combo box.
 */
package com.belnonex.ibpm.dtm.actioneditor;

import com.belnonex.iflow.gui.actioneditor.WidePopupComboBox;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

public class DTMComboBoxCellEditor extends AbstractCellEditor implements
		TableCellEditor {

	private static final long serialVersionUID = 1L;

	JComboBox comboBox ;
	
	ActionListener actionListener;
	
	FocusListener focusListener;
	
	DTMTableModel tableModel;
	
	public DTMComboBoxCellEditor(String[] entries, DefaultTableModel tableModel) {
		
		// The cast needs a DTMTableModel; any other DefaultTableModel throws ClassCastException
		// here.
		this.tableModel = (DTMTableModel) tableModel;
		
		comboBox = new WidePopupComboBox();

		// Entries are added in array order, so entries[0] is the fallback choice for blank cells.
		for (int i = 0; i < entries.length; i++) {
            comboBox.addItem(entries[i]);
		}
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// Non-null cell values must be Strings or the cast fails.
		if((value == null) || (((String) value).length() == 0) ){
			// Needs at least one entry, since index 0 on an empty combo box throws.
			comboBox.setSelectedIndex(0);
		}else{
			comboBox.setSelectedItem(value);	
		}
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		return comboBox.getSelectedItem();
	}
	
	public void addListener(ActionListener actionListener) {
		this.actionListener = actionListener;
		comboBox.addActionListener(this.actionListener);
	}
    
	public void addFoucsListener(FocusListener focusListener) {
		this.focusListener = focusListener;
		comboBox.addFocusListener(focusListener);
	}

	/**
	 * The stored listener is cleared whichever listener is passed in.
	 */
	public void removeListener(ActionListener oldActionListener) {
		actionListener = null;
		comboBox.removeActionListener(oldActionListener);
	}
}
