/*
 * Checks whether tables, columns, foreign keys, indexes, views and procedures exist in Microsoft
 * SQL Server, and reads column types and nullability. Each method builds a query on the
 * sysobjects, syscolumns, sysindexes or systypes catalog tables, puts the given names into it as
 * quoted literals, and turns the single value it returns into a boolean or a type name.
 * DbSchemaChecker creates this handler with its connection and shared SchemaCheckEnv when the
 * product name maps to MSSQL, calls initialize, and then calls the base class's doesHaveRequired
 * methods and version, unicode and row-locking checks.
 */
package com.belnonex.ibpm.selftest.database;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.Column;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * MSSQLSchemaCheckHandler - 
 * This class helps performing schema checks for MS SQL database.
 * Should be able to check Table,column,Foreign Key and Index existence.
 */
public class MSSQLSchemaCheckHandler extends DbSchemaCheckHandler{

	private DebugLog dLog = new DebugLog("MSSQLSchemaCheckHandler");

	/**
	 * Passes the connection and the shared environment to the base handler. The constructor is
	 * protected, so DbSchemaChecker.initialize creates the handler from inside this package.
	 */
	protected MSSQLSchemaCheckHandler(Connection conn, DbSchemaChecker.SchemaCheckEnv env) {
		super(conn, env);
		dLog.prn(2,"MSSQLSchemaCheckHandler(): Inside Constructor");
	}
	/**
	 * Function:initialize
	 * Purpose: No initialization is needed for MS SQL.
	 */
	public void initialize() {}

	/**
	 * Function: doesSupportRowLocking
	 * Purpose:  To return single boolean value which specifies is supporting or not.
	 * @return true- Supporting the row locking
	 */
	public boolean doesSupportRowLocking() {
		// Reports row locking as supported without querying the database.
		return true;
	}

	/**
	 * Function  : doesTableExist
	 * Purpose   : To check whether table exists in database or not
	 * @param table
	 * @return true if the table exists
	 */
	public boolean doesTableExist(Table table) throws SQLException {
		dLog.prn(2,"doesTableExist(): Started");
		// Type 'U' limits the match to user tables, so a view or procedure with the same name
		// gives a count of 0.
		StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM sysobjects ");
		statement.append("WHERE name = '").append(table.getName()).append("' ");
		statement.append("AND type = 'U'");
		dLog.prn(2,"doesTableExist(): Completed");
		return (getCount(statement.toString()) > 0);
	}

	/**
	 * Function: doesColumnExistForTable
	 * Purpose:  To check whether column exists in database or not
	 * @param tableName
	 * @param columnName
	 * @return true if the column exists
	 */
	public boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException {
		dLog.prn(2,"doesColumnExistForTable(" + tableName + ", " + columnName + "): Started");
		StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM syscolumns ");
		statement.append("WHERE name = '").append(columnName).append("' ");
		// The table's id is looked up by name alone, with no type filter, unlike doesTableExist.
		statement.append("AND id = (SELECT id FROM sysobjects ");
		statement.append("WHERE name = '").append(tableName).append("')");
		dLog.prn(2,"doesColumnExistForTable(): Completed");
		return (getCount(statement.toString()) > 0);
	}

	/**
	 * Function: doesFKConstraintExist
	 * Purpose:  To check whether foreign key of the table exists in data base or not.
	 * @param fKey
	 * @return true if the foreign key constraint exists
	 */
	public boolean doesFKConstraintExist(ForeignKey fKey) throws SQLException {
		dLog.prn(2,"doesFKConstraintExist(): Started");
		boolean result = true;
		// Joins sysobjects to itself. A is the user table and B is a foreign key object (type 'F')
		// whose parent_obj is A's id. A key with the right name therefore counts only when it
		// belongs to the named source table.
		String sql = new StringBuffer()
		.append("SELECT count(*) FROM sysobjects A, sysobjects B ")
		.append("WHERE A.id = B.parent_obj AND B.type='F' AND A.name = '")
		.append(fKey.getSourceTableName())
		.append("' ")
		.append("AND A.type='U' AND B.name='")
		.append(fKey.getName())
		.append("'").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesFKConstraintExist(): Completed");
		return result;
	}
	
	public boolean doesIndexExist(Index index) throws SQLException {
		dLog.prn(2,"doesIndexExist(): Started");
		boolean result = true;

		// The join on id ties each index row to its owning object. Index IX on table T1 gives a
		// positive count for T1 but 0 when another table name is given.
		String sql = new StringBuffer()
		.append("SELECT count(*) FROM sysindexes ")
		.append("INNER JOIN sysobjects ON sysobjects.id = sysindexes.id ")
		.append("WHERE sysobjects.name = '")
		.append(index.getTableName())
		.append("' ")
		.append("AND sysindexes.name = '")
		.append(index.getName())
		.append("'").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesIndexExist(): Completed");
		return result;
	}

	public boolean doesViewExist(String viewName) throws SQLException {
		dLog.prn(2,"doesViewExist(" + viewName + "): Started");
		boolean result = true;

		// object_id resolves the name to an id, and OBJECTPROPERTY IsView = 1 keeps only views, so
		// a table with the same name gives 0.
		String sql = new StringBuffer()
		.append("SELECT count(*) from sysobjects where id = object_id('")
		.append(viewName)
		.append("') ")
		.append(" and OBJECTPROPERTY(id, N'IsView') = 1 ").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesViewExist(): Completed");
		return result;
	}

	public boolean doesProcedureExist(String procName) throws SQLException {
		dLog.prn(2,"doesProcedureExist(" + procName + "): Started");
		boolean result = true;

		// Same pattern as doesViewExist, except that IsProcedure = 1 keeps only stored procedures.
		String sql = new StringBuffer()
		.append("SELECT count(*) from sysobjects where id = object_id('")
		.append(procName)
		.append("') ")
		.append(" and OBJECTPROPERTY(id, N'IsProcedure') = 1 ").toString();

		result = (getCount(sql) > 0);

		dLog.prn(2,"doesProcedureExist(): Completed");
		return result;
	}

	public String getCurrentTypeForColumn(String tableName, Column column) throws SQLException {
		dLog.prn(2,"getCurrentTypeForColumn(" + tableName + "): Started");

		// Nested lookups work inside out: the user table's id, then the column's xusertype, then
		// the matching name in systypes. The result is a bare type name with no length.
		StringBuffer statement = new StringBuffer("SELECT name FROM systypes WHERE xusertype = ");
		statement.append("(SELECT xusertype FROM syscolumns WHERE name = '").append(column.getName()).append("' ");
		statement.append("AND id = ").append("(SELECT id FROM sysobjects ");
		statement.append("WHERE name = '").append(tableName).append("' AND type = 'U'))");

		dLog.prn(2,"getCurrentTypeForColumn(): Completed");
		return getString(statement.toString());
	}

	public boolean isColumnNullable(String tableName, Column column) throws SQLException {
		dLog.prn(2,"isColumnNullable(" + tableName + "): Started");
		StringBuffer statement = new StringBuffer("SELECT isnullable FROM syscolumns ");
		statement.append("WHERE name = '").append(column.getName()).append("' ");
		statement.append("AND id = (SELECT id FROM sysobjects ");
		statement.append("WHERE name = '").append(tableName).append("' AND type = 'U')");

		dLog.prn(2,"isColumnNullable(): Completed");
		// A nonzero isnullable means the column allows NULL, and 0 means NOT NULL.
		return ((getInt(statement.toString()) != 0) ? true : false);
	}

	public boolean areBaseTypesEqual(String tableName, Column column) throws SQLException {
		dLog.prn(2,"areBaseTypesEqual(" + tableName + "): Started");

		// Maps the column's declared type to its SQL Server text and cuts it at "(", so
		// "varchar(255)" becomes "varchar", because systypes names carry no length. A type missing
		// from typeMapping leaves null here, and indexOf then throws NullPointerException.
		String desiredDataType = (String)typeMapping.get(column.getDataType());
		int pos = desiredDataType.indexOf("(");
		if(pos!=-1)
			desiredDataType = desiredDataType.substring(0, pos);

		// Matches by xtype, not by the column's own type name. The count is positive when a
		// systypes row has the column's xtype and the desired base name, so a user-defined type
		// built on that base counts as equal.
		StringBuffer statement = new StringBuffer("SELECT COUNT(*) FROM systypes A ");
		statement.append("WHERE xtype = ");
		statement.append("(SELECT B.xtype FROM syscolumns B, sysobjects C ");

		statement.append("WHERE B.name = '").append(column.getName()).append("' ");
		statement.append("AND B.id = C.id AND C.name = '").append(tableName).append("' ");
		statement.append("AND C.type = 'U') AND ");
		statement.append("A.name = '").append(desiredDataType).append("'");

		dLog.prn(2,"areBaseTypesEqual(): Completed");
		return (getInt(statement.toString()) > 0);
	}

	/**
	 * Returns the mapped type text unchanged, including any length in parentheses.
	 */
	public String getDataType(Column column) {
		return (String)typeMapping.get(column.getDataType());
	}
}
