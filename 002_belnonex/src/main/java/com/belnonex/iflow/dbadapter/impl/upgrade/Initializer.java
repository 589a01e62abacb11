package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Represents initial values for Tables, Colums and Indexes
 * retrieved from the initial values from property files.
 */
public class Initializer {
	//***************** MEMBERS *******************
	private static DebugLog dLog = new DebugLog("Initializer");
	/**
	 * Each instance has its own path; the two-argument constructor prepends its directory to
	 * "data/".
	 */
	private String pathToPropFiles = "data/";

	// property file parameters
	private static final String tablePropFile="Tables.properties";
	private static final String foreignKeyPropFile="ForeignKeys.properties";
	private static final String indexPropFile="Indexes.properties";
	
	// property file keywords. 
	private static final String tableKey = "TABLE";
	private static final String columnKey = "COLUMN";
	private static final String typeKey = "TYPE";
	private static final String nullableKey = "NULLABLE";
	private static final String changedConstraintKey = "CHC";
	private static final String PKKey = "PK";
	private static final String ActionKey = "ACTION";
	private static final String ActionMove = "move";
	private static final String ActionSetDefault = "setdefault";
	private static final String DefaultValueKey = "DEFAULT";
	private static final String caseInsensitiveKey = "CI";
	
	private static final String fkKey = "FK";	
	private static final String fkNameKey = "NAME";
	private static final String fkSourceTableKey = "ST";
	private static final String fkSourceColumnKey = "SC";
	private static final String fkTargetTableKey = "TT";
	private static final String fkTargetColumnKey = "TC";
	private static final String fkDeleteCascadeKey = "DC";
	
	private static final String idxKey = "INDEX";
	private static final String idxNameKey = "NAME";
	private static final String idxTableKey = "TABLE";
	private static final String idxColumnsKey = "COLUMNS";
	private static final String idxTargetDBKey = "TARGETDB";
	private static final String idxForCIColumnKey = "CICOL";
	
	private ChangeLog cLog=null;
	private Table[] tables;
	private ForeignKey[] foreignKeys;
	private Index[] indexes;
	
	/**
	 * Constructor
	 * 
	 * @param cLog	ChangeLog needed to write which actions were performed into logfile
	 */
	public Initializer(ChangeLog cLog) {
		this.cLog = cLog;
		dLog.prn(2, "Initializer(): Inside Constructor");
	}

	/**
	 * Constructor.
	 * 
	 * @param cLog	ChangeLog needed to write which actions were performed into logfile
	 * @param pathToDataFiles path to property files
	 */
	public Initializer(ChangeLog cLog, String pathToDataFiles) {
		this(cLog);
		dLog.prn(2, "Initializer(): Inside Constructor");
		// For example, pathToDataFiles "conf/" gives "conf/data/".
		pathToPropFiles = new StringBuffer()
			.append(pathToDataFiles)
			.append(pathToPropFiles).toString();
	}
	
	
	//*********************************************
	// METHODS
	//*********************************************
	
	/**
	 * Parses indexes from property file.
	 */
	private void initializeIndexes() throws IOException {
		dLog.prn(2, "initializeIndexes(): Started");
		Properties prop = new Properties();
		ArrayList idxList = new ArrayList();
		int i = 1;
		// Entries are numbered from 1: INDEX1_NAME, INDEX1_TABLE, INDEX1_COLUMNS, INDEX1_TARGETDB,
		// INDEX1_CICOL.
		String currentIdxKey = new StringBuffer().append(idxKey).append(String.valueOf(i)).toString();		
		
		// Class.getResourceAsStream resolves the path relative to this class's package unless it
		// starts with "/". A missing file yields null, and prop.load then throws
		// NullPointerException.
		InputStream fin = this.getClass().getResourceAsStream(new StringBuffer()
			.append(pathToPropFiles)
			.append(indexPropFile)
			.toString());
		try {
			prop.load(fin);
		} finally {
			if (fin != null) fin.close();
		}
	
		// get name of first index
		String idxName = prop.getProperty(new StringBuffer()
			.append(currentIdxKey)
			.append("_")
			.append(idxNameKey).toString());
		
		// The loop stops at the first missing INDEXn_NAME, so a gap in the numbering (INDEX1,
		// INDEX3) drops every later entry. Other properties of an entry may be absent and are
		// passed on as null.
		while (idxName!=null) {
			String idxTable = prop.getProperty(new StringBuffer()
				.append(currentIdxKey)
				.append("_")
				.append(idxTableKey).toString());			

			String idxColumns = prop.getProperty(new StringBuffer()
			.append(currentIdxKey)
			.append("_")
			.append(idxColumnsKey).toString());

			String idxTargetDB = prop.getProperty(new StringBuffer()
			.append(currentIdxKey)
			.append("_")
			.append(idxTargetDBKey).toString());	
			
			boolean idxForCIColumn = false;
			String idxForCIColumnProp = prop.getProperty(new StringBuffer()
			.append(currentIdxKey)
			.append("_")
			.append(idxForCIColumnKey).toString());

			// An absent CICOL means false. Boolean.valueOf gives true only for "true", ignoring
			// case.
			if(idxForCIColumnProp != null) {
				idxForCIColumn = Boolean.valueOf(idxForCIColumnProp).booleanValue();
			}
			
			idxList.add(new Index(idxName, idxTable, idxColumns, idxTargetDB, idxForCIColumn));
			
			i++;
			currentIdxKey = new StringBuffer().append(idxKey).append(String.valueOf(i)).toString();	
			
			idxName = prop.getProperty(new StringBuffer()
			.append(currentIdxKey)
			.append("_")
			.append(idxNameKey).toString());			
		}
		
		// An empty file gives an empty array, not null, so getDesiredIndexes does not parse the
		// file again.
		indexes = (Index[])idxList.toArray(new Index[idxList.size()]);
		dLog.prn(2, "initializeIndexes(): Completed");
	}
	
	/**
	 * Parses foreign keys from property file.
	 */
	private void initializeForeignKeys() throws IOException {
		dLog.prn(2, "initializeForeignKeys(): Started");
		
		Properties prop = new Properties();
		ArrayList fkList = new ArrayList();
		int i = 1;
		
		InputStream fin = this.getClass().getResourceAsStream(new StringBuffer()
			.append(pathToPropFiles)
			.append(foreignKeyPropFile)
			.toString());
		
		try {
			prop.load(fin);
		} finally {
			if (fin != null) fin.close();
		}
		// Keys follow the pattern FK1_NAME, FK1_ST, FK1_SC, FK1_TT, FK1_TC, FK1_DC, numbered from
		// 1 with no gaps allowed.
		String currentFKKey = new StringBuffer().append(fkKey).append(String.valueOf(i)).toString();

		// get name of first fk
		String fkName = prop.getProperty(new StringBuffer()
			.append(currentFKKey)
			.append("_")
			.append(fkNameKey).toString());
		
		while (fkName!=null) {
			String fkSourceTable = prop.getProperty(new StringBuffer()
				.append(currentFKKey)
				.append("_")
				.append(fkSourceTableKey).toString());			

			String fkSourceColumn = prop.getProperty(new StringBuffer()
			.append(currentFKKey)
			.append("_")
			.append(fkSourceColumnKey).toString());

			String fkTargetTable = prop.getProperty(new StringBuffer()
			.append(currentFKKey)
			.append("_")
			.append(fkTargetTableKey).toString());

			String fkTargetColumn = prop.getProperty(new StringBuffer()
				.append(currentFKKey)
				.append("_")
				.append(fkTargetColumnKey).toString());	

			// Boolean.valueOf(null) is false, so a missing DC means no ON DELETE CASCADE.
			boolean fkDeleteCascade = Boolean.valueOf(prop.getProperty(new StringBuffer()
					.append(currentFKKey)
					.append("_")
					.append(fkDeleteCascadeKey).toString())).booleanValue();
			
			fkList.add(new ForeignKey(fkName, fkSourceTable, fkSourceColumn, fkTargetTable, fkTargetColumn, fkDeleteCascade));
			
			i++;
			currentFKKey = new StringBuffer().append(fkKey).append(String.valueOf(i)).toString();	
			
			fkName = prop.getProperty(new StringBuffer()
			.append(currentFKKey)
			.append("_")
			.append(fkNameKey).toString());			
		}
		
		foreignKeys = (ForeignKey[])fkList.toArray(new ForeignKey[fkList.size()]);
		
		dLog.prn(2, "initializeForeignKeys(): Completed");
	}
	
	/**
	 * Parses tables from property file.
	 */
	private void initializeTables() throws Exception {
		dLog.prn(2, "initializeTables(): Started");
		ArrayList tableList = new ArrayList();
		Properties prop = new Properties();
		
		InputStream fin = this.getClass().getResourceAsStream(new StringBuffer()
				.append(pathToPropFiles)
				.append(tablePropFile)
				.toString());
		try {
			prop.load(fin);
		} finally {
			if (fin != null) fin.close();
		}
		
		// declaration of some needed objects and variables
		Table currentTable = null;
		String currentTableKey = null;
		String currentColumnKey = null;
		String currentTablePKKey = null;
		int tableCount = 0;
		int columnCount = 0;
		String tableName = null;
		String columnName = null;
		String type = null;
		String nullableProp = null;
		String changedConstraintProp = null;
		String tablePKColumns = null;
		String actionToPerform = null;
		String defaultValue = null;
		boolean nullable = false;
		boolean changedConstraint = false;
			
		// as long as we found a tablename, we look for table information
		currentTableKey = new StringBuffer().append(tableKey).append(String.valueOf(tableCount + 1)).toString();
		tableName = prop.getProperty(currentTableKey);
		Column currentColumn = null;
		
		while(tableName != null) {
			// tableCount counts every TABLEn key, obsolete ones included, so the numbering
			// continues past skipped tables. Key pattern: TABLE1, TABLE1_PK, TABLE1_COLUMN1, then
			// TABLE1_COLUMN1_TYPE, _NULLABLE, _CHC, _ACTION, _DEFAULT and _CI.
			tableCount++;
			
			// if current table does not exists anymore we can skip it
			if(!isTableObsolete(tableName)) {
				//Start of Table
				currentTablePKKey = new StringBuffer().append(currentTableKey).append("_").append(PKKey).toString();
				// Obsolete tables are skipped entirely: no Table is created and their column keys
				// are never read. An absent PK passes null to Table.
				tablePKColumns = prop.getProperty(currentTablePKKey);
				currentTable = new Table(tableName, tablePKColumns, cLog);
				tableList.add(currentTable);
				
				//Start of Table Column
				currentColumnKey = new StringBuffer().append(currentTableKey).append("_").append(columnKey).append(String.valueOf(columnCount + 1)).toString();
				columnName = prop.getProperty(currentColumnKey);
				
				// as long as we found a column name for a table we look for column properties
				while(columnName != null) {
					columnCount++;
					
					// get data type for a column
					type = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(typeKey).toString());
					
					// TYPE and NULLABLE are required for every column. If either is missing, the
					// whole parse is aborted and tables stays null, so the next getter call parses
					// again.
					if(type == null) {
						throw new Exception(new StringBuffer()
							.append("No data type found for table ")
							.append(tableName.toUpperCase())
							.append(" column ")
							.append(columnName.toUpperCase())
							.toString());
					}
					
					// get constraint information
					nullableProp = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(nullableKey).toString());
					
					if(nullableProp == null) {
						throw new Exception(new StringBuffer()
							.append("No constraint information found for table ")
							.append(tableName.toUpperCase())
							.append(" column ")
							.append(columnName.toUpperCase())
							.toString());
					}
					
					// Any NULLABLE value other than "true" makes the column NOT NULL.
					nullable = Boolean.valueOf(nullableProp).booleanValue();
					
					// add Column to table - depending on if constraint changed information was set or not
					changedConstraintProp = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(changedConstraintKey).toString());

					// Without CHC, the three-argument addColumn is used.
					if(changedConstraintProp == null) {
						currentColumn = currentTable.addColumn(columnName, type, nullable);
					} else {
						changedConstraint = Boolean.valueOf(changedConstraintProp).booleanValue();
						currentColumn = currentTable.addColumn(columnName, type, nullable,changedConstraint);
					}
					
					// if constraint changed information was set and changed constraint is true and
					// constraint of column should be changed to nullable=false, we need to get the 
					// desired action that should be performed in case of nulls
					if(changedConstraintProp != null && changedConstraint && !nullable) {
						// This is reached only when CHC is present and true and the column becomes
						// NOT NULL. The CHC presence check matters because changedConstraint is
						// not reset and keeps the previous column's value. ACTION must be "move"
						// or "setdefault" (ignoring case), otherwise an exception is thrown.
						actionToPerform = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(ActionKey).toString());
															
						if(actionToPerform==null) {
							throw new Exception(new StringBuffer()
								.append("There is not specified how to handle changes for column ")
								.append(currentColumn.getName())
								.append(" of table ")
								.append(tableName)
								.toString());
						} else {											
							if(actionToPerform.equalsIgnoreCase(ActionMove)) {
								currentColumn.setToBeMoved(true);
							} else if(actionToPerform.equalsIgnoreCase(ActionSetDefault)) {
									// for this action, we need a default value to be set
									currentColumn.setToSetDefault(true);
									
									// "setdefault" also requires a DEFAULT value; without it the
									// parse is aborted.
									defaultValue = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(DefaultValueKey).toString());
									if(defaultValue==null) {
										throw new Exception(new StringBuffer()
											.append("Default value for column ")
											.append(currentColumn.getName())
											.append(" of table ")
											.append(tableName)
											.append(" is not specified!")
											.toString());
									} else {
										currentColumn.setDefaultValue(defaultValue);
									}
							} else {
								throw new Exception(new StringBuffer()
									.append("Invalid action specified for column ")
									.append(currentColumn.getName())
									.append(" of table ")
									.append(tableName)
									.toString());
							}
						}
					}
					
					// get data about case insensitivity
					String caseInsensitiveProp = prop.getProperty(new StringBuffer().append(currentColumnKey).append("_").append(caseInsensitiveKey).toString());
					// If CI is absent, setCaseInsensitive is not called at all.
					if(caseInsensitiveProp != null) {
						boolean caseInsensitive = Boolean.valueOf(caseInsensitiveProp).booleanValue();
						currentColumn.setCaseInsensitive(caseInsensitive);
					}
											
					// obtain next column name for current table
					currentColumnKey = new StringBuffer().append(currentTableKey).append("_").append(columnKey).append(String.valueOf(columnCount + 1)).toString();
					columnName = prop.getProperty(currentColumnKey);					
				}
			}
			// get next table name
			columnCount = 0;
			currentTableKey = new StringBuffer().append(tableKey).append(String.valueOf(tableCount + 1)).toString();
			tableName = prop.getProperty(currentTableKey);						
		}
		tables = (Table[])tableList.toArray(new Table[tableList.size()]);
				
		dLog.prn(2, "initializeTables(): Completed");
						
	}
	
	/**
	 * Checks if a table is obsolete
	 * 
	 * @param tableName	name of table that should be checked
	 * @return 			true if table is obsolete, false otherwise
	 */
	private static boolean isTableObsolete(String tableName) {
		dLog.prn(2, "isTableObsolete(): Started");
		// The match ignores case, and the loop checks every entry instead of stopping at the first
		// hit.
		boolean isObsolete = false;
		
		for(int i=0;i<DbActionHandler.obsoleteTables.length;i++) {
			if(DbActionHandler.obsoleteTables[i].toUpperCase().equalsIgnoreCase(tableName)) { 
				isObsolete = true;
			}
		}
		dLog.prn(2, "isTableObsolete(): Completed");
		return isObsolete;
	}
	
	
	//************************************************
	// getters/setters
	//************************************************
	
	/**
	 * getter for desired tables array.
	 */
	public Table[] getDesiredTables() throws Exception {
		dLog.prn(2, "getDesiredTables(): Started");
		// The file is parsed once per instance, on the first call. Later calls return the same
		// array.
		if(tables==null) {
			initializeTables();
		}
		dLog.prn(2, "getDesiredTables(): Completed");
		return tables;
	}

	/**
	 * getter for desired foreign keys array.
	 */
	public ForeignKey[] getDesiredForeignKeys() throws Exception {
		dLog.prn(2, "getDesiredForeignKeys(): Started");
		if(foreignKeys == null) {
			initializeForeignKeys();
		}
		dLog.prn(2, "getDesiredForeignKeys(): Completed");
		return foreignKeys;
	}
	
	/**
	 * getter for desired indexes array.
	 */	
	public Index[] getDesiredIndexes() throws Exception {
		dLog.prn(2, "getDesiredIndexes(): Started");
		if(indexes == null) {
			initializeIndexes();
		}
		dLog.prn(2, "getDesiredIndexes(): Completed");
		return indexes;
	}
}
