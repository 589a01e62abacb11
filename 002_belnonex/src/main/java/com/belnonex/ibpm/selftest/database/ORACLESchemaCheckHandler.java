package com.belnonex.ibpm.selftest.database;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.Column;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * ORACLESchemaCheckHandler - This class helps to check and compare ORACLE Schema
 * Should be able to check Table,column,Foreign Key and Index. 
 */
public class ORACLESchemaCheckHandler extends DbSchemaCheckHandler{
	//Debug variable
	private DebugLog dLog = new DebugLog("ORACLESchemaCheckHandler");
	/**
	 * Function: ORACLESchemaCheckHandler
	 * Purpose: To pass the connection and environment variables to the base handler
	 */
	protected ORACLESchemaCheckHandler(Connection conn, DbSchemaChecker.SchemaCheckEnv env) {
		// Hands the connection and env to the base handler; the env's exception list is where
		// findings are recorded.
		super(conn, env);
		dLog.prn(2,"ORACLESchemaCheckHandler(): Inside Constructor");
	}

	/**
	 * Function: initialize
	 * Purpose:  No initialization is needed for ORACLE.
	 */
	public void initialize() {

	}
	/**
	 * Function: doesSupportRowLocking
	 * Purpose:  Return single boolean value which checks and returns status
	 * @return true - Does support row locking
	 */
	public boolean doesSupportRowLocking() {
		// Always reports row locking as supported; no query is made.
		return true;
	}
	/**
	 * Function: doesTableExist
	 * Purpose:  To check and return table existence 
	 * @param table
	 * @return true if the table exists
	 */
	public boolean doesTableExist(Table table) throws SQLException {
		dLog.prn(2,"doesTableExist(): Started");

		boolean result = true;
		// USER_ views cover only objects owned by the connected user. UPPER matches names stored
		// in upper case, so a mixed-case name created with quotes would not be found.
		String sql = new StringBuffer().append("SELECT COUNT(*) FROM USER_TABLES WHERE TABLE_NAME = UPPER('")
		.append(table.getName())
		.append("')").toString();
		result = (getCount(sql) > 0);

		dLog.prn(2,"doesTableExist(): Completed");
		return result;
	}
	/**
	 * Function: doesFKConstraintExist
	 * Purpose:  To get and verify the foreign key and return the existence.
	 * @param fKey
	 * @return true if the foreign key constraint exists
	 */
	public boolean doesFKConstraintExist(ForeignKey fKey) throws SQLException {
		dLog.prn(2,"doesFKConstraintExist(): Started");

		boolean result = true;
		// CONSTRAINT_TYPE 'R' restricts the match to referential (foreign key) constraints on the
		// source table.
		String sql = 
			new StringBuffer().append("SELECT COUNT(*) FROM USER_CONSTRAINTS WHERE ")
			.append("CONSTRAINT_NAME = UPPER('")
			.append(fKey.getName())
			.append("') ")
			.append("AND CONSTRAINT_TYPE = 'R' ")
			.append("AND TABLE_NAME = UPPER('").append(fKey.getSourceTableName()).append("')").toString();
		result = (getCount(sql) > 0);

		dLog.prn(2,"doesFKConstraintExist(): Completed");
		return result;
	}
	/**
	 * Function: doesColumnExistForTable
	 * Purpose:To check whether column exists in database or not.
	 * @param tableName
	 * @param columnName
	 * @return true if the column exists
	 */
	public boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException {
		dLog.prn(2,"doesColumnExistForTable(" + tableName + ", " + columnName + "): Started");

		boolean result = true;
		String sql = new StringBuffer().append("SELECT COUNT(*) FROM USER_TAB_COLUMNS WHERE TABLE_NAME = UPPER('")
		.append(tableName)
		.append("') ")
		.append("AND COLUMN_NAME = UPPER('")
		.append(columnName)
		.append("')").toString();
		result = (getCount(sql) > 0);

		dLog.prn(2,"doesColumnExistForTable(): Completed");
		return result;
	}
	/**
	 * Function: doesIndexExist
	 * Purpose: To check the index existence and return 
	 * @param index
	 * @return true if the index exists
	 */
	public boolean doesIndexExist(Index index) throws SQLException {
		dLog.prn(2,"doesIndexExist(): Started");
		boolean result = true;

		// The index must belong to the named table; an index of the same name on another table
		// does not count.
		String sql = new StringBuffer().append("SELECT COUNT(*) FROM USER_INDEXES WHERE TABLE_NAME = UPPER('")
		.append(index.getTableName())
		.append("') ")
		.append("AND INDEX_NAME = UPPER('")
		.append(index.getName())
		.append("')").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesIndexExist(): Completed");
		return result;
	}

	public boolean doesViewExist(String viewName) throws SQLException {
		dLog.prn(2,"doesViewExist(" + viewName + "): Started");
		boolean result = true;

		String sql = new StringBuffer().append("SELECT COUNT(*) FROM USER_VIEWS WHERE VIEW_NAME = UPPER('")
		.append(viewName)
		.append("') ").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesViewExist(): Completed");
		return result;
	}

	public boolean doesProcedureExist(String procName) throws SQLException {
		dLog.prn(2,"doesProcedureExist(" + procName + "): Started");
		boolean result = true;

		// Matches by OBJECT_NAME only, so any object listed in USER_PROCEDURES under that name
		// satisfies the check.
		String sql = new StringBuffer().append("SELECT COUNT(*) FROM USER_PROCEDURES WHERE OBJECT_NAME = UPPER('")
		.append(procName)
		.append("') ").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesProcedureExist(): Completed");
		return result;
	}

	public String getCurrentTypeForColumn(String tableName, Column column) throws SQLException {
		dLog.prn(2,"getCurrentTypeForColumn(" + tableName + "): Started");

		StringBuffer sql = new StringBuffer("SELECT ");

		// Appends the declared character length when present, e.g. VARCHAR2 with length 255 gives
		// "VARCHAR2(255)". A NULL or 0 length, as for NUMBER, gives the bare type name.
		sql.append("DATA_TYPE || DECODE(CHAR_COL_DECL_LENGTH, NULL, '', 0, '', '(' || CHAR_COL_DECL_LENGTH || ')')");
		sql.append(" FROM USER_TAB_COLUMNS ");
		sql.append(" WHERE TABLE_NAME = UPPER('").append(tableName).append("') ");
		sql.append(" AND COLUMN_NAME = UPPER('").append(column.getName()).append("')");

		dLog.prn(2,"getCurrentTypeForColumn(): Completed");
		return getString(sql.toString());
	}

	public boolean isColumnNullable(String tableName, Column column) throws SQLException {
		dLog.prn(2,"isColumnNullable(" + tableName + "): Started");

		String sql = new StringBuffer().append("SELECT NULLABLE FROM USER_TAB_COLUMNS WHERE TABLE_NAME = UPPER('")
		.append(tableName)
		.append("') ")
		.append("AND COLUMN_NAME = UPPER('")
		.append(column.getName())
		.append("')").toString();
		// No row means the column was not found, and that is reported as not nullable. "Y" means
		// nullable.
		String result = getString(sql);
		if (result != null) {
			dLog.prn(2,"isColumnNullable(): Completed");
			return "Y".equalsIgnoreCase(result);
		}

		dLog.prn(2,"isColumnNullable(): Completed");
		return false;
	}

	public boolean areBaseTypesEqual(String tableName, Column column) throws SQLException {
		dLog.prn(2,"areBaseTypesEqual(" + tableName + "): Started");
		// Unlike the MS SQL version, the full string with its length is compared exactly and
		// case-sensitively, so "VARCHAR2(255)" and "VARCHAR2(200)" differ. typeMapping must
		// contain the column's type.
		String existingType = getCurrentTypeForColumn(tableName, column);
		String definedType = (String)typeMapping.get(column.getDataType());
		dLog.prn(2,"areBaseTypesEqual(): Completed");

		return (definedType.equals(existingType));

	}
	public String getDataType(Column column) {
		return (String)typeMapping.get(column.getDataType());
	}
}
