package com.zallador.fresno.base.gui.tc.model;

import com.zallador.fresno.base.gui.tc.custom.TCHelpProvider;

import java.util.List;

import javax.swing.table.TableCellEditor;

import org.w3c.dom.Node;

/**
 * This interface holds the information required for drawing the
 * table and interacting with it by the user.
 */
public interface EXPropertyData extends TCHelpProvider {

	/**
	 * Method to get the header columns as a <code>List</code> of <code>String</code> values.
	 * @return a <code>List</code> of <code>String</code> objects.
	 */
	List getHeaderColumns();

	/**
	 * Method to get the number of columns to be associated with this
	 * property data.
	 * @return an <code>int</code> value.
	 */
	int getNumberOfColumns();
	
	/**
	 * Method to get the table cell editor to be associated with the column
	 * specified.
	 * @param columnName the name of the comumn to be associated with the cell editor.
	 * @return a <code>TableCellEditor</code> value.
	 */
	TableCellEditor getCellEditor(String columnName);
	
	/**
	 * Method to get the table cell editor to be associated with the column
	 * specified.
	 * @param columnName the name of the comumn to be associated with the cell editor.
	 * @param value the value of this column in the row.
	 * @return a <code>TableCellEditor</code> value.
	 */
	TableCellEditor getCellEditor(String columnName, String value);	

	/**
	 * This method gets the <code>List</code> of data that is to be displayed
	 * in this property view.
	 * @return a <code>List</code> of <code>EXPropertyRowData</code> values.
	 */
	List getData();
	
	/**
	 * This method sets data for this editor type.
	 * 
	 * @param data is the node data cast as a <code>List</code> of rows
	 * of <code>EXPropertyRowData</code>.
	 */
	void setData(List data);
	

	/**
	 * This method sets data for this editor type.
	 */
	void setData();

	
	/**
	 * This method creates a row from a given column name and value.
	 * The simple form of the row contains 2 columns, key, value.
	 * 
	 * @param name
	 *            a <code>String</code> value.
	 * @param value
	 *            a <code>String</code> value.
	 */
	EXPropertyRowData createRow(String name, String value);

	/**
	 * This method creates a row from a given column name, value, description.
	 * The full form of the row contains 3 columns, key, value, description.
   *
	 * @param name a <code>String</code> value.
	 * @param value a <code>String</code> value.
	 * @param description a <code>String</code> value.
	 */
	EXPropertyRowData createRow(String name, String value, String description);
	
	/**
	 * This method removes a <code>EXPropertyColumnData</code> object from the 
	 * <code>EXPropertyData</code> list of columns.
	 * @param row a <code>EXPropertyRowData</code> value.
	 */
	EXPropertyRowData deleteRow(EXPropertyRowData row);
	
	/**
	 * This method removes the <code>EXPropertyColumnData</code> located at the
	 * specified index number.
	 * @param index an <code>int</code> value.
	 */
	EXPropertyRowData deleteRow(int index);
	
	/**
	 * This method adds a <code>EXPropertyColumnData</code> value to the 
	 * <code>EXPropertyData</code> columns list.
	 * @param row a <code>EXPropertyRowData</code> value.
	 */
	void addRow(EXPropertyRowData row);
	
	/**
	 * This method returns a <code>EXPropertyColumnData</code> value at the
	 * specified index.
	 * @param index and <code>int</code> value.
	 * @return a <code>EXPropertyRowData</code> value.
	 */
	EXPropertyRowData getRowAt (int index);
	
	/**
   * This method sees if this property is already present in rows.
   * If this property is already part of one of the rows, return true.
   * @param name is the name of this property.
   * @return true or false.
   */
  boolean isRowExist(String name);
  
	/**
   * This method creates a row from the given name and value for this property.
   * If this property is already part of one of the rows, update its value to new. 
   * A simple row consists of key, value only.
   * For instance, this method is called for name and value pair to apply for this property.
   * If this property is already part of one of the rows, <code>updateRow</code> method will be called
   * with this name and value.
   * 
   * @param name a <code>String</code> value.
   * @param value a <code>String</code> value.
   * @return <code>EXPropertyRowData</code> which is the created row.
   */
  EXPropertyRowData updateRow(String name, String value);
  
	/**
	 * This method returns the column data of the cell at the given position.
	 * @param columnIndex an <code>int</code> value.
	 * @param rowIndex an <code>int</code> value.
	 * @return a <code>EXPropertyColumnData</code> value.
	 */
	EXPropertyColumnData getColumnAt(int columnIndex, int rowIndex);
	
	/**
	*	This method returns an instance of Assistant supported by the given tool specific view.
	*/
	Assistant getAssistant();

	/**
	 * Return the node that has a <code>EXPropertyData</code> instance.
	 * @return a <code>Node</code> value.
	 */
	Node getNode();

	/**
	 * This method will be called to see if an argument node can be added to the row.
	 * If false is returned, the argument add button will be disabled.
	 * @return <code>true</code> if you can add arguments, <code>false</code> if you can't <b>add</b> arguments.
	 */
	boolean canAddArguments();

	/**
	 * This method to be used to update the cell editor for the passed property row.
	 * The cell editor will be assigned from the getCellEditor method. To create a cell
	 * editor for this row, the cell editor for the row should be returned from the above getCellEditor method.
	 * @param row a <code>EXPropertyRowData</code> value.
	 */
	void updateCellEditor (EXPropertyRowData row);

        
  /**
   * This reports editability of the property data as a whole. EXPropertyRowData.isEditable
   * separately derives a row's editability from its columns.
   */
  boolean isEditable(); 

  /**
   * Clear all the data that is in this property data object.
   *
   */
  void clear();
  
  /**
   * Set empty value.if the row has empty column. (flag = true return)
   * this is used when adding default property row.
   */
  void setEmptyValue(EXPropertyRowData row);
  
}
