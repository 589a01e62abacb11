package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

/** This class does represent a column in a specific table */
public final class Column {

	/** The name of this column */
	private String name = null;

	/** The column's data type */
	private String dataType = null;

	/** Is NULL values allowed in this column? */
	private boolean nullable = false;

	/** Has the constraint been changed */
	private boolean changedConstraint = false;

	/** Does the value have to be moved */
	private boolean toBeMoved = false;

	/** Does the column need a default value? */
	private boolean toSetDefault = false;

	/** The default value to set */
	private String defaultValue = null;

	/** Is the column case-insensitive */
	private boolean caseInsensitive = false;

	/** The ChangeLog object to log to */
	private ChangeLog cLog = null;

	/** For logging */
	private DebugLog dLog = new DebugLog ("Column");
	
	/**
	 * Instantiates a new Column with the details that are referred to as 
	 * attributes of the object.
	 * @param name The name of the column.
	 * @param dataType The column's data type.
	 * @param nullable Is NULL values allowed in this column?
	 * @param cLog The log this column should log to.
	 */
	public Column (String name, String dataType, boolean nullable, ChangeLog cLog) {
		// changedConstraint defaults to false. The delegated constructor does all validation, so
		// its exit on an invalid type applies here too.
		this (name, dataType, nullable, false, cLog);
		dLog.prn (2, "Column(): Inside Constructor");
		}
	
	/**
	 * Instantiates a new Column with the details that are referred to as 
	 * attributes of the object.
	 * @param name The name of the column.
	 * @param dataType The column's data type.
	 * @param nullable Is NULL values allowed in this column?
	 * @param changedConstraint Has the constraint been changed
	 * @param cLog The log this column should log to.
	 */
	public Column (String name, String dataType, boolean nullable,
			boolean changedConstraint, ChangeLog cLog) {
		dLog.prn (2, "Column(): Inside Constructor");
		this.name = name;
		this.dataType = dataType;
		this.nullable = nullable;
		this.changedConstraint = changedConstraint;
		this.cLog = cLog;
		
		// The type is accepted when it equals any entry of DbActionHandler.allNewDataTypes,
		// ignoring case. A null dataType throws NullPointerException here.
		boolean isValidType = false;

		// Check the data type passed in.
		for (int i = 0; i < DbActionHandler.allNewDataTypes.length; i++) {
			if (DbActionHandler.allNewDataTypes [i].toUpperCase().
					equalsIgnoreCase (dataType.toUpperCase())) {
				isValidType = true;
				}
			}
		
		// An unknown type ends the process with status 1. When a ChangeLog is given, the error is
		// written and the logs are closed first so their buffered output reaches disk. No Column
		// with an unlisted type is ever returned.
		if (!isValidType) {
			if (this.cLog != null) {
				Exception e = new Exception ("Invalid data type specified for column " + name);
				this.cLog.logException (e);
				this.cLog.close();
				}
			System.exit (1);
			}
		}

	/**
	 * Passes in the information of wether this column is to be moved to 
	 * another column to fullfill a foreign key constraint.
	 * @param move Does the value/column need to be moved?
	 */
	public void setToBeMoved (boolean move) {
		toBeMoved = move;
		}

	/**
	 * Passes in the information of wether this column needs to be updated to 
	 * a default value.
	 * @param setDefault Must the column updated to the specified default 
	 * value?
	 */
	public void setToSetDefault (boolean setDefault) {
		toSetDefault = setDefault;
		}

	/**
	 * Sets the default value to use for the column.
	 * @param defaultValue The default value.
	 */
	public void setDefaultValue (String defaultValue) {
		this.defaultValue = defaultValue;
		}

	/**
	 * Sets if the column is to be part of an "case-insensitive"-index.
	 * @param caseInsensitive Should the column be indexed case-insensitive?
	 */
	public void setCaseInsensitive (boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
		}

	/**
	 * Retrieves the column's name.
	 * @return The column's name.
	 */
	public String getName () {
		return name;
		}

	/**
	 * Retrieves the column's data type.
	 * @return The column's data type.
	 */
	public String getDataType () {
		return dataType;
		}

	/**
	 * Is the column able to contain NULL values.
	 * @return The nullable state.
	 */
	public boolean isNullable () {
		return nullable;
		}

	/**
	 * Was the columns constraint changed?
	 * @return Was the constraint changed.
	 */
	public boolean changedConstraint () {
		return changedConstraint;
		}

	/**
	 * Has the value of this column to be moved to another column to fullfill 
	 * a foreign key constraint.
	 * @return If the value of this column needs to be moved.
	 */
	public boolean isToBeMoved () {
		return toBeMoved;
		}

	/**
	 * Does the column needs to be updated to a default value first.
	 * @return If the column needs to set to a default value first.
	 */
	public boolean isToSetDefault () {
		return toSetDefault;
		}

	/**
	 * Returns the default value the column should be set to.
	 * @return The default value, or null, if no default is specified.
	 */
	public String getDefaultValue () {
		return defaultValue;
		}

	/**
	 * Should the column be part of an "case-insensitive"-index.
	 * @return Should the column be indexed case-insensitive?
	 */
	public boolean isCaseInsensitive () {
		return caseInsensitive;
		}
	}
