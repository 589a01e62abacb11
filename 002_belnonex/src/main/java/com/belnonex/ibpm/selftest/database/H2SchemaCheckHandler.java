package com.belnonex.ibpm.selftest.database;

import java.sql.Connection;

/**
 * H2SchemaCheckHandler - checks an H2 database in Oracle compatibility mode, which stands in for
 * Oracle. The Oracle checks apply (the Oracle dictionary views come from
 * data/h2-oracle-dictionary.sql); H2 has no stored procedures, as none are created on it by
 * dbadapter.impl.upgrade.H2ActionHandler, so the server runs with DBUseDBProcedures=false.
 */
public class H2SchemaCheckHandler extends ORACLESchemaCheckHandler {

	protected H2SchemaCheckHandler(Connection conn, DbSchemaChecker.SchemaCheckEnv env) {
		super(conn, env);
	}

	/**
	 * No stored procedures exist in H2.
	 * @return true
	 */
	public boolean doesHaveRequiredProcedures(String[] procedures) {
		return true;
	}
}
