package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

public class Index {
	//********************************
	//	members
	//********************************
	private String name;
	private String table;
	private String columns;
	private boolean forCaseInsensitive = false;
	private DatabaseType targetDB = null;
	private DebugLog dLog = new DebugLog("Index");
	
	public Index(String name, String table, String columns, String targetDB, boolean forCaseInsensitive) {
		dLog.prn(2, "Index(): Inside Constructor");
		// Only the name is upper-cased, so a null name throws NullPointerException. Table and
		// column strings are kept as given.
		this.name = name.toUpperCase();
		this.table = table;
		this.columns = columns;
		
		// If no target database is given, targetDB stays null, so getTargetDB() returns null when
		// the TARGETDB property is absent.
		if(targetDB != null) {
			this.targetDB = DatabaseType.getFromString(targetDB);
		}
		
		this.forCaseInsensitive = forCaseInsensitive;
	}
	
	/**
	 * returns the name of the index
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * return the name of the table on which the index is created
	 */
	public String getTableName() {
		return this.table;
	}
	
	/**
	 * return the columns covered by the index as string
	 */
	public String getColumns() {
		return this.columns;
	}

	/**
	 * returns the desired target database
	 */
	public DatabaseType getTargetDB() {
		return targetDB;
	}
	
	/**
	 * returns true if the index should be created for a case insensitive column
	 */
	public boolean indexForCIColumnRequired() {
		return forCaseInsensitive;
	}
}
