/*
 * Holds an in-memory description of one table: its name, its columns in the order added, and its
 * primary-key column names as one comma-separated string. Columns are created here with the
 * table's ChangeLog, and the new Column is returned so the caller can configure it further.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class Table {
	
    private DebugLog dLog = new DebugLog("Table");
    
	private ArrayList Columns = new ArrayList();
	private String name = null;
	/**
	 * Counts addColumn calls; nothing removes columns, so it always equals Columns.size().
	 */
	private int length = 0;
	private int noPKColumns = 0;
	private String columnPKNames = null;
	private ChangeLog cLog = null;
	
	
	public  Table (String name, String columnPKNames, ChangeLog cLog) {
	    dLog.prn(2, "Table(): Inside Constructor");

		StringTokenizer stk;
		
		this.name = name;
		this.columnPKNames = columnPKNames;
		stk = new StringTokenizer(columnPKNames,",");
		// Example: "id,version" gives 2, "a,,b" also gives 2 because empty tokens are skipped, and
		// "" gives 0; a null columnPKNames makes StringTokenizer throw NullPointerException.
		noPKColumns = stk.countTokens();
		this.cLog = cLog;
	}
	
	
	public Column addColumn(String columnName, String dataType, boolean nullable, boolean changedConstraint) {
	    dLog.prn(2, "addColumn(): Started");
	    
		Column temp = new Column(columnName, dataType, nullable, changedConstraint, cLog);
		Columns.add(temp);
		length ++;
		
	    dLog.prn(2, "addColumn(): Completed");
	    
		return temp;
	}

	
	public Column addColumn(String columnName, String dataType, boolean nullable) {
	    dLog.prn(2, "addColumn(): Started");
		
	    Column temp = new Column(columnName, dataType, nullable, cLog);
		Columns.add(temp);
		length ++;

	    dLog.prn(2, "addColumn(): Completed");

	    
		return temp;
	}
	
	
	public int getColumnCount() {
		return length;
	}
	
	
	public Column[] getColumns() {
		return (Column[])this.Columns.toArray(new Column[Columns.size()]);
	}
	
	
	public String getName() {
		return name;
	}
	
	
	public String getPKColumns() {
		return this.columnPKNames;
	}
	
	
	public int getNumberOfPKColumns() {
		return this.noPKColumns;
	}
	
	
	//looks for column in this table with the given name, ignoring case
	public Column getColumn(String name) {
		// Linear scan; if two columns differ only by case the first one added wins, and null means
		// none matched.
		for (int i = 0; i <this.Columns.size(); i++) {
			Column column = (Column) this.Columns.get(i);
			
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}
}
