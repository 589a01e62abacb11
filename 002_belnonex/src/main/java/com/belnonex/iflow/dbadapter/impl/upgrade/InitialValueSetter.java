package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Set's initial values after server installation.
 */
public class InitialValueSetter {
	private Connection conn = null;
	private DebugLog dLog = new DebugLog("InitialValueSetter");
	
	/**
	 * Constructor.
	 *
	 * @param conn Connection that should be used
	 */
	public InitialValueSetter(Connection conn) {
		super();
		this.conn = conn;
		dLog.prn(2, "InitialValueSetter(): Inside Constructor");
	}
	
	/**
	 * If initial value were not set already, they will be set now
	 */
	public void setInitialValuesForMaxId() throws SQLException {
		dLog.prn(2, "setInitialValuesForMaxId(): Started");
		int count = 0;
		String query = "SELECT COUNT(*) FROM MaxId";
		Statement stmt = conn.createStatement();
		try {
			ResultSet rs = stmt.executeQuery(query);
			while (rs.next()) {
				count = rs.getInt(1);
			}
			rs.close();
		} finally {
			stmt.close();
		}
			
	
		// Only an empty MaxId table is seeded, so a rerun never adds duplicate rows. If even one
		// row exists, no missing object type is added.
		if (count == 0) {
			insertInitialValues();
		}
		dLog.prn(2, "setInitialValuesForMaxId(): Completed");
	}	
	
	private void insertInitialValues() throws SQLException {
		dLog.prn(2, "insertInitialValues(): Started");
		// Each object type gets its own starting nextId. The rows are inserted one at a time, so
		// if one fails partway, whether the earlier rows stay depends on the connection's commit
		// mode.
		String[] statements = {
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ArrowType',2)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ArrowDefinition',1)",		
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ArrowInstance',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ActivityType',10)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ActivityDefinition',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ActivityInstance',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ProcessType',2)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ProcessDefinition',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ProcessInstance',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('History',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('WorkItem',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ActivityTimer',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ProcessTimer',0)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('ServerTimer',1)",
				"INSERT INTO MaxId (objectType, nextId) VALUES ('TimerInstance',1)"
				};

		Statement stmt = conn.createStatement();
		
		for (int i = 0; i < statements.length; i++) {
			stmt.execute(statements[i]);
		}

		stmt.close();
		dLog.prn(2, "insertInitialValues(): Completed");
	}
	
	/**
	 * Sets the version information of the actual version
	 * 
	 * @param product	current product release	
	 * @param build 	current build
	 * @param schemaId	current database schema id
	 * @param schemaBuild current database schema build id
	 */
	public void setVersionInformation(String product, String build, int schemaId, int schemaBuild) throws SQLException {
		dLog.prn(2, "setVersionInformation(): Started");		
		Statement stmt = conn.createStatement();
		
		// delete old values from Version table
		String query = "DELETE FROM Version";		
		// Clearing the table first leaves Version with exactly one row after the insert below.
		stmt.execute(query);
		
		// insert new version information
		PreparedStatement pstmt = conn.prepareStatement(
			"INSERT INTO Version (product, build, schemaId, schemaBuild) VALUES (?, ?, ?, ?)");
		// String.valueOf turns a null product or build into the text "null", not SQL NULL.
		pstmt.setString(1, String.valueOf(product));
		pstmt.setString(2, String.valueOf(build));
		pstmt.setInt(3, schemaId);
		pstmt.setInt(4, schemaBuild);
		pstmt.execute();
		pstmt.close();
		
		stmt.close();
		dLog.prn(2, "setVersionInformation(): Completed");
	}
	
	/**
	 * setInitialValuesForTenant inserts initial default tenant, having id 'id' into the Tenant table of database.
	 * 
	 * @param id	Default tenantId
	 * @throws SQLException
	 */
	public void setInitialValuesForTenant( long id ) throws SQLException {
		dLog.prn(2, "getInitialValuesForTenantId(): Started");		
		Statement stmt = conn.createStatement();
		
		// The long id is concatenated into the SQL, so it always forms a numeric literal. Name,
		// description and state are fixed. A second call inserts another Default row or fails,
		// depending on the table's keys.
		String[] statements = {
				new StringBuffer().append("INSERT INTO Tenant (tenantId, name, description, state) VALUES (").append(id).append(", 'Default', 'This is a default tenant. Server internally uses this tenant.', 1)").toString()
				};
		try {
	
		for (int i = 0; i < statements.length; i++) {
			stmt.execute(statements[i]);
		}
		
		} finally {
			stmt.close();
		}
		dLog.prn(2, "getInitialValuesForTenantId(): Completed");
	}
}
