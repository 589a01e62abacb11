package com.belnonex.iflow.gui.planview;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over a caller-owned array; edits are written straight into that array.
 */
class EditableTableModel extends AbstractTableModel {
    String[] columnTitles1;
    Object[][] dataEntries1;
    int rowCount;

    /**
     * Creates an EditableTableModel consisting of columnTitles and dataEntries.
     */
    public EditableTableModel(String[] columnTitles, Object[][] entries) {
        super();
        this.columnTitles1 = columnTitles;
        if (entries != null) 
            dataEntries1 = entries;
        else
            dataEntries1 = new Object[0][];
    }
    
    /**
     * Returns the number of rows in the model.
     */
    public int getRowCount() { 
        return dataEntries1.length;
    }

    /**
     * Returns the number of columns in the model.
     */
    public int getColumnCount() { 
        // One fewer column than titles: 5 titles give 4 columns, and the last title is never
        // shown.
        return columnTitles1.length-1;
    }

    /**
     * Returns the value of table cell specified by the (rowIndex, columnIndex) coordinate.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        return dataEntries1[rowIndex][columnIndex];
    }

    public String getColumnName(int column) {
        return columnTitles1[column];
    }

    public Class getColumnClass(int column) {
        // Every column reports String, whatever objects the cells hold.
        return String.class;
    }
    
    /**
     * Returns true if the cell at (rowIndex, columnIndex) is editable.
     * Columns 1 to 3 are read-only.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Columns 1, 2 and 3 are read-only; column 0 and any column from 4 up are editable.
        if((columnIndex==1)||(columnIndex==2)||(columnIndex==3)) return false;
    	else return true;        
    }

    /**
     * Changes the object value at (rowIndex, columnIndex) to aValue.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        dataEntries1[rowIndex][columnIndex] = aValue;
    }
}
