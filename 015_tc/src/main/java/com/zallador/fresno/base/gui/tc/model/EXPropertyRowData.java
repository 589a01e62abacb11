package com.zallador.fresno.base.gui.tc.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the representation of the data for a row within the
 * table view.
 */
public class EXPropertyRowData {
	/**
	 * @param data a <code>List</code> value of <code>EXPropertyColumnData</code> objects.
	 * @param helpText a <code>String</code> value.
	 * @param required a <code>boolean</code> value.
	 */
	public EXPropertyRowData(List data, String helpText, boolean required, boolean isEmpty) {
		// Rows built with this constructor are never marked as inserted default rows.
		this(data, false, helpText, required, isEmpty);
	}

	/**
	 * @param data a <code>List</code> of <code>EXPropertyColumnData</code> objects.
	 * @param defaultRow a <code>boolean</code> value.
	 * @param helpText a <code>String</code> value.
	 * @param required a <code>boolean</code> value.
	 */
	public EXPropertyRowData(List data, boolean defaultRow, String helpText,
			boolean required, boolean isEmpty) {
			
		// The list is stored as given, not copied, so later changes the caller makes to it show up
		// in this row. Every element must be an EXPropertyColumnData, because getColumnAt casts
		// each one.
		this._columnData = data;
		this._isDefaultRowInserted = defaultRow;
		this._helpText= helpText;
		this._isRequired = required;
		this._isEmpty = isEmpty;
	}
	
	/**
	 * Method to get the List of column data items for this row.
	 * @return a <code>List</code> value.
	 */
	public List getColumnData () {
	    return this._columnData;
	}
	
	/**
	 * Method to get a <code>EXPropertyColumnData</code> value at the index specified.
	 * @param index an <code>int</code> value.
	 * @return a <code>EXPropertyColumnData</code> value.
	 */
	public EXPropertyColumnData getColumnAt (int index) {
	    return (EXPropertyColumnData)this._columnData.get(index);
	}
	
	/**
	 * This method returns the value of whether the row is required to  
	 * have data or not.
	 * @return a <code>boolean</code> value.  If true, then user must
	 * fill in the value.
	 */
	
	public boolean isRequired () {
	    return this._isRequired;
	}
	/**
	 * This method indicates if any of the row columns is editable.
	 * @return a <code>boolean</code> value.
	 */
	public boolean isEditable () {
	    // Stops at the first editable column; a row with no columns is not editable.
	    boolean editable = false;
	    int size = this._columnData.size();
	    for (int i = 0; i < size; i++) {
	        EXPropertyColumnData data = this.getColumnAt(i);
	        editable = editable || data.isEditable();
	        if (editable) {
	            break;
	        }
	    }
	    return editable;
	}
	
	/**
	 * This method is an indication as to whether the row was inserted
	 * as a default value.
	 * @return a <code>boolean</code> value.
	 */
	public boolean isDefaultRowInserted () {
	    return this._isDefaultRowInserted;
	}
	
	/**
	 * A row is modified as soon as any column is; a row with no columns is unmodified.
	 */
	public boolean isModified () {
	    boolean modified = false;
	    int size = _columnData.size();
	    for (int i = 0; i < size; i++) {
	        EXPropertyColumnData data = getColumnAt (i);
	        modified = modified || data.isModified();
	    	if (modified) {
	    	    break;
	    	}
	    }
	    return modified;
	}
	
	public String getHelpText() {
	    return _helpText;
	}
	
	/**
	 * Always a one-element list, which holds null when no help text was given.
	 */
	public List getHelpTexts() {
		List list = new ArrayList();
		list.add(_helpText);
	    return list;
	}	

	/**
	 * Clears the empty flag of this row; the argument is ignored.
	 * The flag relates to whether this row contains any empty mandatory field.
	 * see EXPropertyData for detail.
	 */
	public void setEmpty(boolean empty) {
		// Once cleared, isEmpty stays false; only the constructor can make it true.
		this._isEmpty = false;
	}     
	
	/**
	 * Return if this row has empty fields.		     
	 */
	public boolean isEmpty() {
		return this._isEmpty;
	}


	/**
	 * Set this row has empty or not.
	 * This may relate to indicate this row doesn't contain any value for this column.
	 */
	public void setHasEmpty(boolean empty) {
		// This flag is independent of _isEmpty, starts false, and only this setter changes it.
		this._hasEmpty = empty;
	}     
    
	/**
	 * Return if this row has empty fields.		     
	 */
	public boolean hasEmpty() {
		return this._hasEmpty;
	}
	
	
    
	private List _columnData;
	private boolean _isDefaultRowInserted; 
	private boolean _isRequired;
	private String  _helpText;
	private boolean _isEmpty;
	private boolean _hasEmpty;
              
}
