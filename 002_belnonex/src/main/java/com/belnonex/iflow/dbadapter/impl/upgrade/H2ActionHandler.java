package com.belnonex.iflow.dbadapter.impl.upgrade;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This action handler is used for H2 databases in Oracle compatibility mode, which stand in for
 * Oracle. The Oracle column types (data/ORACLE.properties) and data dictionary queries apply;
 * data/h2-oracle-dictionary.sql provides the dictionary views. H2 has no stored procedures, so
 * none are created or dropped: the server runs with DBUseDBProcedures=false.
 */
public class H2ActionHandler extends ORACLEActionHandler {

	protected H2ActionHandler(Connection conn, ChangeLog changeLog, String schemaName) {
		super(conn, changeLog, schemaName);
	}

	/**
	 * No stored procedures exist in H2.
	 */
	public void createAllProcedures() throws SQLException {
	}

	/**
	 * No stored procedures exist in H2.
	 */
	public void dropAllProcedures() throws SQLException {
	}
}
