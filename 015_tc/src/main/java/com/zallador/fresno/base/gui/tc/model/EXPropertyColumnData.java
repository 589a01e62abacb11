package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.util.StringUtils;

import javax.swing.table.TableCellEditor;

/**
 * This class represents the data of a column in a row.  It is also the
 * value for each cell in a row.
 */
public class EXPropertyColumnData {
    /**
     * @param value an <code>Object</code> value.
     * @param editor a <code>TableCellEditor</code> value.
     * @param isEditable a <code>boolean</code> value.
     */
    public EXPropertyColumnData (Object value, TableCellEditor editor, boolean isEditable) {
        // Delegates with width 0, which getWidth then reports when no width was given.
        this (value, editor, 0, isEditable);
    }
    /**
     * @param value an <code>Object</code> value.
     * @param editor a <code>TableCellEditor</code> value.
     * @param displayName a <code>String</code> value.
     * @param isEditable a <code>boolean</code> value.
     */
    public EXPropertyColumnData (Object value, TableCellEditor editor, String displayName, boolean isEditable) {
        this (value, editor, 0, isEditable);
        // Set after delegation because the width constructor leaves the display name null; a null
        // display name makes getDisplayName fall back to the value's text.
        this._displayName = displayName;
    }

    /**
     * @param value an <code>Object</code> value.
     * @param editor a <code>TableCellEditor</code> value.
     * @param width an <code>int</code> value.
     * @param isEditable a <code>boolean</code> value.
     */
    public EXPropertyColumnData (Object value, TableCellEditor editor, int width, boolean isEditable) {
    	// trim already drops line breaks at either end, so removing NEW_LINE_CHAR only affects
    	// characters embedded in the text.
    	if(value instanceof String) {
			String tmpValue = (String)value;
			tmpValue = tmpValue.trim(); 
			tmpValue = StringUtils.remove(tmpValue, NEW_LINE_CHAR);
			tmpValue = StringUtils.remove(tmpValue, '\n');
			value = tmpValue;
    	}
	    // Non-String values, including null, are stored unchanged.
	    this._value = value;
	    this._editor = editor;
	    this._width = width;
	    this._isEditable = isEditable;
	}
	
	/**
	 * Method to return the value for the column in the row.
	 */
	public Object getValue () {
	    return _value;
	}
	
	/**
	 * Method to set the value for the column.
	 * @param value an <code>Object</code> value.
	 */
	public void setValue (Object value){
    	// This is the same normalization as in the constructor, so values set later match values
    	// given at construction.
    	if(value instanceof String) {
			String tmpValue = (String)value;
			tmpValue = tmpValue.trim(); 
			tmpValue = StringUtils.remove(tmpValue, NEW_LINE_CHAR);
			tmpValue = StringUtils.remove(tmpValue, '\n');
			value = tmpValue;
    	}
	    _value = value;
	    // Any call marks the cell modified, even when the new value equals the old one; the
	    // constructors leave the flag false.
	    _isModified = true;
	}
	
	
	/**
	 * Method to get the table cell editor that is associated with a column.
	 */
	public TableCellEditor getCellEditor () {
	    return _editor;
	}
	
	/**
	 * Method to set the table cell editor that is associated with a column.
	 * @param editor a <code>TableCellEditor</code> value.
	 */
	public void setCellEditor (TableCellEditor editor) {
	    _editor = editor;
	}
	
	/**
	 * Method to specify if the implemented cell editor for a column is
	 * editable.
	 */
	public boolean isEditable () {
	    return _isEditable;
	}
	
	/**
	 * Set the flag to determine if the implemented cell editor for a column 
	 * is editable.
	 * @param editable a <code>boolean</code> value.
	 */
	public void setEditable (boolean editable) {
	    _isEditable = editable;
	}
	
	/**
	 * Method to obtain the string value of the column.
	 * In the case of the null value, return an empty string.
	 */
	public String getStringValue () {
	    return (_value == null ? "" : _value.toString());
	}
	
	/**
	 * Method to get the width of a column, if it has been specified.
	 * @return an <code>int</code> value.
	 */
	public int getWidth() {
		return _width;
	}
	
	/** 
	 * Set if this column cell value is the default.  This information is
	 * used for the hidden columns
	 * @param defaultValue a <code>boolean</code> value.
	 */
	public void setDefault(boolean defaultValue) {
	    _isDefault = defaultValue;
	}
	
	/**
	 * Method to determine if this column cell value is a default value.
	 * @return <code>boolean</code> value.
	 */
	public boolean isDefault() {
	    return _isDefault;
	}

	
	/**
	 * Method to set if the column cell value has been modified by the user.
	 * @param modified a <code>boolean</code> value.
	 */
	public void setModified(boolean modified) {
	    _isModified = modified;
	}

	/**
	 * Method to determine if the column cell value has been modified by the user.
	 * @return a <code>boolean</code> value.
	 */
	public boolean isModified() {
	    return _isModified;
	}
	
	/**
	 * Get the columns Display Name which is a user friendly name.
	 * @return a <code>String</code> value.
	 */
	public String getDisplayName() {
	    // Without a display name, the value's text is shown, which is empty for a null value.
	    if (_displayName != null) {
	        return _displayName;
	    }
	    return getStringValue ();
	}
	
	private String _displayName;
	private Object _value;
	private TableCellEditor _editor;
	/**
	 * This default is always overwritten, because every constructor passes an explicit editable
	 * flag.
	 */
	private boolean _isEditable = true;
	private boolean _isDefault = false;
	private boolean _isModified = false;
	/**
	 * Only the first character of the platform line separator is used. On a platform using "\r\n",
	 * this is '\r'; '\n' is removed from string values separately.
	 */
	public static final char NEW_LINE_CHAR = 
		System.getProperty("line.separator").charAt(0);
	
	private int _width;
}
