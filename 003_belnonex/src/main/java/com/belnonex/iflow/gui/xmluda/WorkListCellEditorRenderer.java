/*
 * Supplies both the editor and the renderer for a boolean table column. Each row's type is checked
 * through XPathTableUtil.isTypeXML on the column named by typeColumnName, so XML rows get a
 * non-editable cell whether rendered or edited. Other rows edit with the checkbox passed to the
 * constructor, centred, and are drawn by the table's default Boolean renderer.
 */
package com.belnonex.iflow.gui.xmluda;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Creates the JCheckBox and handles click events.
 */
public class WorkListCellEditorRenderer extends DefaultCellEditor implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private final String typeColumnName;
    
	public WorkListCellEditorRenderer(JCheckBox checkBox, String typeColumnName) {
        super(checkBox);
        this.typeColumnName=typeColumnName;
	}

    /**
     * Returns a non-editable cell if the selected UDA is XML type.
     * Otherwise, calls super method, which returns JCheckBox for non-XML type.
     */
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		if (XPathTableUtil.isTypeXML(table,typeColumnName,row)) {
			return XPathTableUtil.createNonEditableCell(table, isSelected);
		} 

		// The superclass returns the editor component wrapped around the constructor's checkbox,
		// loaded with this cell's value.
		Component component =  super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if(component instanceof JCheckBox){
			JCheckBox lvCheckBox=(JCheckBox) component;
			// Centring is set on every call so the editing checkbox sits where the default Boolean
			// renderer draws its centred box.
			lvCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		}
			
		return component;
	}
	
	/**
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(
	        JTable table,
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) {
		
		if (XPathTableUtil.isTypeXML(table,typeColumnName,row)) {
			return XPathTableUtil.createNonEditableCell(table, isSelected);
		} else {
		    // Delegating keeps non-XML rows drawn exactly like any other Boolean column of the
		    // same table, including selection colours.
		    TableCellRenderer renderer  = 
		        table.getDefaultRenderer(Boolean.class);	
		    Component component=renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return component;
		}
	}
}
