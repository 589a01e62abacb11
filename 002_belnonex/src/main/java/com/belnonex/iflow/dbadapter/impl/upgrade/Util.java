/*
 * Gives the upgrade code lookups over the type names in DbActionHandler.allNewDataTypes and over
 * arrays of desired tables, indexes and foreign keys. An instance maps each listed type name to
 * one of the labels number, date, string or blob, and builds that map once in its constructor. The
 * static helpers scan the arrays passed to them, match names ignoring case, and keep no state of
 * their own.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Util {

	/**
	 * Filled only by populateMap, with keys stored in the exact case they have in allNewDataTypes.
	 */
	private Hashtable dbTypeToJavaType = null;
	
    private static DebugLog dLog = new DebugLog("Util");
    
    
    public Util() {
    	dLog.prn(2, "Util(): Inside Constructor");
    	populateMap();
    }
    
    
    private void populateMap() {
    	dLog.prn(2, "populateMap(): Started");
    	
    	String currentKey = null;
    	dbTypeToJavaType = new Hashtable();
    	
    	// Only names in the array are mapped, and only when they match one of the tests below
    	// ignoring case; any other entry gets no mapping, and a null entry throws from
    	// equalsIgnoreCase.
    	for (int i=0; i<DbActionHandler.allNewDataTypes.length; i++) {
    		currentKey = DbActionHandler.allNewDataTypes[i];
    		
        	// The tests are separate ifs, but a name equals at most one of them, so each entry is
        	// put at most once.
        	if (currentKey.equalsIgnoreCase("UDTBOOLEAN")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTID")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTTYPE")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTPOSITION")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTINTDATA")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTDECDATA")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTVERSION")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	if (currentKey.equalsIgnoreCase("UDTFLOAT")) {
        		dbTypeToJavaType.put(currentKey, "number");
        	}
        	// UDTDATE is the only type mapped to date.
        	if (currentKey.equalsIgnoreCase("UDTDATE")) {
        		dbTypeToJavaType.put(currentKey, "date");
        	}
        	// UDTTIMES maps to string, not date.
        	if (currentKey.equalsIgnoreCase("UDTTIMES")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTLABEL")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTUSER")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTSCRIPT")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTJAVAACTION")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTDESCRIPTION")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTTEXT")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTTEXTDATA")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTTITLE")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	if (currentKey.equalsIgnoreCase("UDTSTRING")) {
        		dbTypeToJavaType.put(currentKey, "string");
        	}
        	// UDTOBJECT is the only type mapped to blob.
        	if (currentKey.equalsIgnoreCase("UDTOBJECT")) {
        		dbTypeToJavaType.put(currentKey, "blob");
        	}
    	}
    	dLog.prn(2, "populateMap(): Completed");
    }
    
    
    public String getBaseTypeForDbType(String dbType) {
        
    	// The lookup is case-sensitive on the stored key, unlike the matching in populateMap, so
    	// "udtid" finds nothing when the array holds "UDTID". Unmapped names return null, and a
    	// null dbType makes Hashtable throw NullPointerException.
    	return (String) dbTypeToJavaType.get(dbType);
    }
	
    
    public static Table getTableForName(String tableName, Table[] desiredTables) {
    	dLog.prn(2, "getTableForName(): Started");
    	
    	// Returns the first table whose name matches ignoring case, or null when none does.
    	for (int i = 0; i < desiredTables.length; i++) {
    		if (desiredTables[i].getName().equalsIgnoreCase(tableName)) {
    			dLog.prn(2, "getTableForName(): Completed");
    			return desiredTables[i];
    		}
    	}
    	dLog.prn(2, "getTableForName(): Completed");

    	return null;
    }

    
    //gets indices with the given table name from the given list of iFlow required indices
    public static Index[] getIndicesForTable(String tableName, Index[] desiredIndices) {
    	dLog.prn(2, "getIndicesForTable(): Started");
    	
    	List hits = new ArrayList(); 
    	
    	// Keeps every matching index, in array order.
    	for (int i = 0; i < desiredIndices.length; i++) {
    		if (desiredIndices[i].getTableName().equalsIgnoreCase(tableName)) {
    			hits.add(desiredIndices[i]);
    		}
    	}
    	dLog.prn(2, "getIndicesForTable(): Completed");

    	return (Index[]) hits.toArray(new Index[hits.size()]);
    }

    
    //gets foreign keys with the given table name (as source or target table) from the given list of desired foreign keys
    public static ForeignKey[] getForeignKeysForTable(String tableName, ForeignKey[] desiredKeys) {
    	dLog.prn(2, "getForeignKeysForTable(): Started");
    	
    	List hits = new ArrayList(); 
    	
    	for (int i = 0; i < desiredKeys.length; i++) {
    		// A single or-test adds a key once even when both its source and its target are this
    		// table.
    		if (desiredKeys[i].getSourceTableName().equalsIgnoreCase(tableName) || desiredKeys[i].getTargetTableName().equalsIgnoreCase(tableName)) {
    			hits.add(desiredKeys[i]);
    		}
    	}
    	dLog.prn(2, "getForeignKeysForTable(): Completed");

    	return (ForeignKey[]) hits.toArray(new ForeignKey[hits.size()]);

    }
    
    
	public static boolean indexIsRequiredForDbs(Index index, DbActionHandler handler) {

		// A null target database means the index is wanted on every database; otherwise it applies
		// only when getTargetDB() is == to the handler's supported database.
		return (index.getTargetDB() == null || index.getTargetDB() == handler.getSupportedDatabase());
	}

	
    public static Index getIndexForName(String indName, Index[] desiredIndexes) {
    	dLog.prn(2, "getIndexForName(): Started");
    	
    	// The first name that matches ignoring case wins; null means no index has that name.
    	for (int i = 0; i < desiredIndexes.length; i++) {
    		if (desiredIndexes[i].getName().equalsIgnoreCase(indName)) {
    			dLog.prn(2, "getIndexForName(): Completed");
    			return desiredIndexes[i];
    		}
    	}
    	dLog.prn(2, "getIndexForName(): Completed");
    	
    	return null;
    }
}
