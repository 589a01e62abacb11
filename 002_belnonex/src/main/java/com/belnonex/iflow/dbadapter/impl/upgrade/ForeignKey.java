package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

/**
 * Represents a foreign key constraint
 */
public class ForeignKey {

	//***************** MEMBERS *******************
	private String name = null;
	private String sourceTable = null;
	private String sourceColumn = null;
	private String targetTable = null;
	private String targetColumn = null;
	/**
	 * Initializer sets this from the DC property. Any value other than "true" (ignoring case)
	 * gives false, and so does an absent key.
	 */
	private boolean deleteCascadeConstraint = false;
	private DebugLog dLog = new DebugLog("ForeignKey");
	

	// ********************************************
	// Constructors
	// ********************************************

	/**
	 * Constructor - creates a new ForeignKey 
	 * 
	 * @param name name of the foreign key
	 * @param sourceTable name of the source table
	 * @param sourceColumn name of the source column
	 * @param targetTable name of the target table
	 * @param targetColumn name of the target column
	 * @param deleteCascadeConstraint  true if a delete cascade constraint should be created
	 */
	public ForeignKey(String name, String sourceTable, String sourceColumn, String targetTable, String targetColumn, boolean deleteCascadeConstraint) {
		// The name is stored upper-cased, so getName() returns no lower-case letters, and a null
		// name throws NullPointerException here. Table and column names are kept exactly as given.
		this.name = name.toUpperCase();
		this.sourceTable = sourceTable;
		this.sourceColumn = sourceColumn;
		this.targetTable = targetTable;
		this.targetColumn = targetColumn;
		this.deleteCascadeConstraint = deleteCascadeConstraint;
		dLog.prn(2, "ForeignKey(): Inside Constructor");
	}
	
	//*******************************
	// Methods
	//*******************************
	
	/**
	 * return the name of the source table
	 */
	public String getSourceTableName() {
		return sourceTable;
	}
	
	/**
	 * return the name of the source column
	 */
	public String getSourceColumnName() {
		return sourceColumn;
	}
		
	/**
	 * return the name of the target table
	 */
	public String getTargetTableName() {
		return targetTable;
	}
	
	/**
	 * return the name of the target column
	 */
	public String getTargetColumnName() {
		return targetColumn;
	}
	
	/**
	 * returns true if the foreign key should be created with ON DELETE CASCADE
	 */
	public boolean isOnDeleteCascade() {
		return deleteCascadeConstraint;
	}
	
	/**
	 * returns the name of the foreign key
	 */
	public String getName() {
		return this.name;
	}
	
}
