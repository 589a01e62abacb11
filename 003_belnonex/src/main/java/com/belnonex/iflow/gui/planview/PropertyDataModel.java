/*
 * Holds the name/value rows of a two-column property table that callers can add to, delete from
 * and reorder. Rows live in obj, but rowCount, not obj.length, is the number of rows shown,
 * because deleting shifts rows up without shrinking the array. Values entered in the value column
 * are kept only if LocaleUtil accepts them for the UDA type and locale.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.LocaleUtil;

import java.util.Locale;

import javax.swing.table.AbstractTableModel;

/**
 * Data Model for the properties dialog attributes table
 */
public class PropertyDataModel
  extends AbstractTableModel {

  public static final int COL_NAME  = 0;
  public static final int COL_VALUE = 1;
  protected  String[] columnTitleKeys = {
    "col.property.name.text",
    "col.property.value.text"
  };
  
  protected Object[][] obj = null;
  /**
   * Rows at index rowCount and beyond are leftovers from deletes and are never shown.
   */
  protected int rowCount;
  private MessageCatalog msgCat =  new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
  private String udaType = null;
  private Locale locale = null;
  
  public PropertyDataModel() {
  }
  
  public PropertyDataModel(Object[][] values, String udaType, Locale locale){
    if(values!=null) {
      obj = values;
      rowCount = values.length;
    }
    else {
      obj = null;
      rowCount = 0;
    }
    this.udaType = udaType;
    this.locale = locale;
  }

  public int getRowCount() {
    return (obj != null) ? rowCount :0;
  }

  public int getColumnCount() {
    return (columnTitleKeys != null) ? columnTitleKeys.length:0;
  }

  public Object getValueAt(int i, int i0) {
    if(obj==null) {
      return null;
    }
    return obj[i][i0];
  }
  
  /*values in the value column are only stored if valid for the UDA type*/
  public void setValueAt(Object value, int row, int col) {
  	// The name column is always stored; a value LocaleUtil rejects is dropped without any message,
  	// so the cell keeps its old value.
  	if (col != COL_VALUE || LocaleUtil.isValidValue(udaType, (String)value, locale)) {
  		obj[row][col] = value;
  	}
  }

	public String getColumnName(int col) {
	  switch ( col ) {
	    case COL_NAME: return msgCat.getMsg(columnTitleKeys[COL_NAME]);
	    case COL_VALUE: return msgCat.getMsg(columnTitleKeys[COL_VALUE]);
	  }
	  return "";
	}
	
	
	/*define class type for each cell in the table dataModel*/
	public Class getColumnClass(int c) {
		  switch( c ) {
		    case COL_NAME:   return String.class;	    
		    case COL_VALUE:  return String.class;	    
	    }
	    return String.class;
	}
  
	public boolean isCellEditable(int r, int c) {
	  return true;
	}
	
	
	public void addRow(Object[] newObj) {
    // Only the first rowCount rows are copied, so leftover rows from earlier deletes are dropped:
    // with obj of length 3 and rowCount 2, the new array has 3 rows and the new row lands at index
    // 2.
    Object[][] dataObj = new Object[getRowCount() + 1][getColumnCount()];
    if(getRowCount() != 0){
      for(int i = 0; i < getRowCount(); i++) {
        dataObj[i] = obj[i];
      }
    }
    dataObj[getRowCount()] = newObj;
    rowCount++;
    obj = dataObj;
    
    fireTableRowsInserted(rowCount - 1, rowCount - 1);
  }
    
	public void deleteRow(int selectedRow) {
		int i, j;
    j=selectedRow;
    // A negative index, such as -1 for no selection, does nothing. Deleting the last row only
    // lowers rowCount; otherwise every row below moves up one place.
    if(j>=0) {
      if(j == getRowCount()-1) {
        rowCount = rowCount -1;
      }else {
        for(i = j; i<rowCount-1; i++){
          obj[i]= obj[i+1];
        }
        rowCount = rowCount -1;
      }
      fireTableRowsDeleted(j, j);
    }
  }
  
  public void moveDown(int selectedRow) {
    // Swaps row references with the next row, so the caller must pass a row that has one below it;
    // moveUp likewise needs a row above.
    Object[]data = obj[selectedRow];
		obj[selectedRow] = obj[selectedRow+1];
    obj[selectedRow+1] = data;
    fireTableStructureChanged();
  }
  
  public void moveUp(int selectedRow) {
    Object[]newObj = obj[selectedRow];
    obj[selectedRow] = obj[selectedRow-1];
    obj[selectedRow-1] = newObj;
    fireTableStructureChanged();
	}
  
  
}
