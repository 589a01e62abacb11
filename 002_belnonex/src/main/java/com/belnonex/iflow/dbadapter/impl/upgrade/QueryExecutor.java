/*
 * Runs the SQL and JDBC metadata lookups used by the upgrade code over one Connection supplied by
 * the caller, and reports executed commands and constructor failures to a ChangeLog. Write methods
 * log each statement before running it. Read methods each open a Statement, reduce the ResultSet
 * to one value, an array or a Hashtable, and close the Statement in a finally block. The
 * DatabaseMetaData read in the constructor is shared by the primary-key and index lookups.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class QueryExecutor {
    
    private DebugLog dLog = new DebugLog("QueryExecutor");

    Connection conn = null;
    /**
     * Metadata of conn, read in the constructor and read again by getIndexesForTable; isPKIndex
     * uses whatever this field holds at the time.
     */
    DatabaseMetaData dbmd = null;
	ChangeLog cLog = null;
    
	
	public QueryExecutor(Connection conn, ChangeLog cLog) {
		this.conn = conn;
		this.cLog = cLog;
		
	    dLog.prn(2, "QueryExecutor(): Inside Constructor");
	    
		try {
			dbmd = this.conn.getMetaData();	
		} catch (SQLException e) {
			cLog.logException(e);
			cLog.close();
			System.exit(1);
		}
	}

	
	/**
	 * Same result as getInt: the first column of the last row, or 0 when the query returns no
	 * rows.
	 */
	protected int getCount(String statement) throws SQLException {
		return getInt(statement);
	}
	
	
	/**
	 * The command is logged before it runs, so a statement that fails still appears in the change
	 * log before the SQLException propagates.
	 */
	protected void exQuery(String statement) throws SQLException {
	    dLog.prn(2, "exQuery(): Started");
		
	    //Log the executed statement
	    cLog.logExecutedCommand(statement);
	    
		Statement stmt = conn.createStatement();
		try {
			stmt.execute(statement);
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "exQuery(): Completed");
	}
	
	
	protected void exQueryPS(String statement, byte[] ba) throws SQLException {
	    dLog.prn(2, "exQueryPS(): Started");
		
	    //Log the executed statement
	    cLog.logExecutedCommand(statement);
	    
		PreparedStatement ps = conn.prepareStatement(statement);
		try {
			// The bytes are bound to parameter index 1, so the statement needs a placeholder
			// there; ba must not be null because its length is read.
			ps.setBinaryStream(1, new ByteArrayInputStream(ba), ba.length);
			ps.execute();
		} finally {
			ps.close();
		}
		
	    dLog.prn(2, "exQueryPS(): Completed");
	}
	
	
	public String getString(String query) throws SQLException {
	    dLog.prn(2, "getString(): Started");
	    
	    String result = null;
		Statement stmt = conn.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(query);
		
		// Each row overwrites result, so rows 'a' then 'b' give 'b'; with no rows the method
		// returns null.
		while (rs.next()) {
			result = rs.getString(1);
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getString(): Completed");
		
		return result;
	}
	
	
	public Connection getConnection() {
		return conn;
	}
	
	
	public int getInt(String query) throws SQLException {
	    dLog.prn(2, "getInt(): Started");
	    
	    // Stays 0 when there are no rows, so an empty result looks the same as a stored 0; getInt
	    // also reads SQL NULL as 0.
	    int result = 0;
		Statement stmt = conn.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(query);
		
		
		while (rs.next()) {
			result = rs.getInt(1);
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getInt(): Completed");
		
		return result;
	}
	
	
	public Long[] getLongIds(String query) throws SQLException {
	    dLog.prn(2, "getLongIds(): Started");
	    
		Statement stmt = conn.createStatement();
		
		ArrayList ids = new ArrayList();	
		try {
	    ResultSet rs = stmt.executeQuery(query);
		
		while (rs.next()) {
			// Keeps every row in order, duplicates included; getLong reads SQL NULL as 0.
			ids.add(new Long(rs.getLong(1)));
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getLongIds(): Completed");
		
		return (Long[])ids.toArray(new Long[ids.size()]);
	}
	
	
	public byte[] getBytes(String query) throws SQLException {
	    dLog.prn(2, "getBytes(): Started");
	    
		Statement stmt = conn.createStatement();
		byte[] bytes = null;
		try {
        ResultSet rs = stmt.executeQuery(query);
		
		// The last row wins, and null comes back when there are no rows.
		while (rs.next()) {
			bytes = rs.getBytes(1);
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getBytes(): Completed");
		
		return bytes;
	}
	
	
	public Hashtable getActDefIdFlags(String query) throws SQLException {
	    dLog.prn(2, "getActDefIdFlags(): Started");
	    
		Statement stmt = conn.createStatement();
		Hashtable hash = new Hashtable();
		long actDefId, flags;
		try {
		ResultSet rs = stmt.executeQuery(query);
		
		// The query must return columns labelled activityDefinitionId and flags; a repeated id
		// keeps the flags of its last row, because put replaces the earlier value.
		while (rs.next()) {
			actDefId = rs.getLong("activityDefinitionId");
			flags = rs.getLong("flags");
			hash.put(new Long(actDefId), new Long(flags));
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getActDefIdFlags(): Completed");
		
		return hash;
	}
	
	
	public String[] getStrings(String query) throws SQLException {
	    dLog.prn(2, "getStrings(): Started");
	    
		ArrayList strings = new ArrayList();
		Statement stmt = conn.createStatement();
		try {
		ResultSet rs = stmt.executeQuery(query);
		while (rs.next()) {
			// Unlike getLongIds, SQL NULLs stay as null entries in the returned array.
			strings.add(rs.getString(1));
		}
		rs.close();
		} finally {
			stmt.close();
		}
		
	    dLog.prn(2, "getStrings(): Completed");
		
		return (String[])strings.toArray(new String[strings.size()]);
	}
	
	
	public String getPKForTableColumn(String tableName, String columnName, String schema) throws SQLException {
	    dLog.prn(2, "getPKForTableColumn(): Started");
	    
		// The table name is uppercased here, while schema is passed as given; a null catalog tells
		// JDBC not to narrow by catalog. The first key column matching columnName ignoring case
		// supplies the constraint name, and null means the column is not in the primary key.
		ResultSet rs = dbmd.getPrimaryKeys(null, schema, tableName.toUpperCase());
		String PKName = null;
		
		while (rs.next()) {
		    if (rs.getString("COLUMN_NAME").equalsIgnoreCase(columnName)) {
		        PKName = rs.getString("PK_NAME");
		        break;
		    }
		}
		rs.close();
		
	    dLog.prn(2, "getPKForTableColumn(): Completed");

		return PKName;
	}
	
	
	public String[] getIndexesForTable(String tableName, String schema) throws SQLException {
	    dLog.prn(2, "getIndexesForTable(): Started");
	    
	    //get indexes for one table only, not those related to primary keys, from the database with the given name
		ArrayList indexes = new ArrayList();
		String tempName = null;
		
		// Stores fresh metadata in the shared field, which the isPKIndex calls below then use.
		dbmd = conn.getMetaData();
		// unique=false asks for all indexes rather than only unique ones; the table name is not
		// uppercased here. A multi-column index yields one row per column, which is why the same
		// name can repeat.
		ResultSet rs = dbmd.getIndexInfo(null, schema, tableName, false, false);
		//This method gets index information for one table only, so only info for that table is contained in the ResultSet
		while (rs.next()) {
		    tempName = rs.getString("INDEX_NAME");
		    if (!indexes.contains(tempName) && (tempName != null) && !(isPKIndex(tempName, tableName, schema))) { //skip duplicates, null names and primary key indexes
		        indexes.add(tempName);
		    }
		}
		rs.close();
		
	    dLog.prn(2, "getIndexesForTable(): Completed");
		
		return (String[])indexes.toArray(new String[indexes.size()]);
	}

	
	/**
	 * Runs one getPrimaryKeys query per call; because of the order of the tests in
	 * getIndexesForTable, that happens only for new non-null names. A name equal to a primary-key
	 * constraint name, ignoring case, counts as a key index.
	 */
	private boolean isPKIndex(String tempName, String tableName, String schema) throws SQLException {
	    dLog.prn(2, "isPKIndex(): Started");

		//we need to determine if an entry from a getIndexInfo call is really an index or just a primary key name
	    ResultSet rs = dbmd.getPrimaryKeys(null, schema, tableName);
	    while (rs.next()) {
	        if (tempName.equalsIgnoreCase(rs.getString("PK_NAME"))) {
	            rs.close();
	    	    dLog.prn(2, "isPKIndex(): Completed");
	            return true;
	        }
	    }
	    rs.close();
	    
	    dLog.prn(2, "isPKIndex(): Completed");
	    return false;
	}
}
