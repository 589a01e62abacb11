package com.belnonex.ibpm.selftest.database;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.upgrade.Column;
import com.belnonex.iflow.dbadapter.impl.upgrade.ForeignKey;
import com.belnonex.iflow.dbadapter.impl.upgrade.Index;
import com.belnonex.iflow.dbadapter.impl.upgrade.Table;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The DB2 schema checker. Every catalog lookup is limited to the schema named after the connecting
 * database user.
 */
public class DB2SchemaCheckHandler extends DbSchemaCheckHandler 
{
	private DebugLog dLog = new DebugLog(DB2SchemaCheckHandler.class.getSimpleName());
	private String schemaName = null;

    /**
     * No setup is needed here, since the schema name is fixed in the constructor.
     */
    @Override
    public void initialize() {
    }
    
    protected DB2SchemaCheckHandler(Connection conn, DbSchemaChecker.SchemaCheckEnv env) {
    	
    	super(conn, env);
    	dLog.prn(2,"DB2SchemaCheckHandler(): Inside Constructor");
    	// Catalog names are matched by exact string equality, so the schema is upper-cased to line
    	// up with DB2's catalog form of unquoted identifiers. The environment must supply a
    	// non-null database user.
    	schemaName = env.getDbUser().toUpperCase();
    }
    
    @Override
    public boolean doesSupportRowLocking() {
    	return true;
    }
    
    /**
     * Method to check the existence of a table in DB2 database
     * @param table Table to be checked 
     * @return <b>Boolean</b> value indicating whether the given table exist or not
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    @Override
    public boolean doesTableExist(Table table) throws SQLException {
    	
    	dLog.prn(2,"doesTableExist(): Started");
    	boolean result = true;
    	
       	StringBuffer sb = new StringBuffer();
    	// The table name is used exactly as given, unlike view and procedure names. It must
    	// already be in catalog case to be found.
    	sb.append("SELECT COUNT(*) FROM SYSCAT.TABLES WHERE TABNAME = '");
    	sb.append(table.getName()).append("' AND TABSCHEMA = '").append(schemaName);
    	sb.append("'");
    	
    	int count = getInt(sb.toString());
    	// A count of zero means the table is absent. Any positive count means it exists in this
    	// schema.
    	result = (count > 0);

    	dLog.prn(2,"doesTableExist(): Completed");
    	return result;
    }

    /**
     * Method to check the existence of a Foreign key constraint in DB2 database
     * @param fKey ForeignKey to be checked 
     * @return <b>Boolean</b> value indicating whether the given foreign key exist or not
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    @Override
    public boolean doesFKConstraintExist(ForeignKey fKey) throws SQLException {
    	
    	dLog.prn(2,"doesFKConstraintExist(): Started");
    	boolean result = true;
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT COUNT(*) FROM SYSCAT.REFERENCES ");
       	// The constraint is looked up by its source table, meaning the table that holds the
       	// foreign key, not the one it references.
       	sb.append(" WHERE TABNAME = '").append(fKey.getSourceTableName()).append("' ");
       	sb.append(" AND TABSCHEMA = '").append(schemaName).append("' ");
    	sb.append(" AND CONSTNAME ='").append(fKey.getName()).append("' ");

    	result = (getCount(sb.toString()) > 0);

    	dLog.prn(2,"doesFKConstraintExist(): Completed");
    	return result;
    }
    
    /**
     * Method to check the existence of a column for a provided table in DB2 database
     * @param tableName Table name of which the column to be checked 
     * @param columnName Column name to be checked
     * @return <b>Boolean</b> value indicating whether the given column corresponding to the table exist or not 
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    @Override
    public boolean doesColumnExistForTable(String tableName, String columnName) throws SQLException {
    	
    	dLog.prn(2,new StringBuffer().append("doesColumnExistForTable(").append(tableName).append(", ").append(columnName).append("): Started").toString());
    	boolean result = true;
    	
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT COUNT(*) FROM SYSCAT.COLUMNS WHERE TABNAME = '").append(tableName);
    	sb.append("' AND TABSCHEMA = '").append(schemaName).append("' AND COLNAME = '").append(columnName).append("'");
    	
    	int count = getInt(sb.toString());
    	
    	result = (count > 0);

    	dLog.prn(2,"doesColumnExistForTable(): Completed");
    	return result;
    }
    
    
    /**
     * Method to check the existence of an index provided in DB2 database
     * @param index An <b>Index</b> object to be checked 
     * @return <b>Boolean</b> value indicating whether the provided index exist or not
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    @Override
    public boolean doesIndexExist(Index index) throws SQLException {
    	
    	dLog.prn(2,"doesIndexExist(): Started");
    	boolean result = true;
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT COUNT(*) FROM SYSCAT.INDEXES ");
       	sb.append(" WHERE INDNAME = '").append(index.getName()).append("' ");
       	sb.append(" AND TABNAME = '").append(index.getTableName()).append("' ");
       	sb.append(" AND TABSCHEMA = '").append(schemaName).append("' ");
       	// Only indexes with USER_DEFINED = 1 count, so a system-generated index with the same name
       	// and table does not make this return true.
       	sb.append(" AND USER_DEFINED = 1");
       
    	result = (getCount(sb.toString()) > 0);

    	dLog.prn(2,"doesIndexExist(): Completed");
    	return result;
    }

    /**
     * Method to check the existence of a view in DB2 database
     * @param viewName View name to be checked 
     * @return <b>Boolean</b> value indicating whether the provided view exist or not
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    @Override
    public boolean doesViewExist(String viewName) throws SQLException {
    	
    	dLog.prn(2,new StringBuffer().append("doesViewExist(").append(viewName).append("): Started").toString());
    	boolean result = true;
    	
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT COUNT(*) FROM SYSCAT.VIEWS ");
    	sb.append(" WHERE VIEWSCHEMA = '").append(schemaName).append("'");
    	// The view name is upper-cased, so a mixed-case name still matches how unquoted names are
    	// stored.
    	sb.append(" AND VIEWNAME = '").append(viewName.toUpperCase()).append("'");
    	
    	result = (getCount(sb.toString()) > 0);

    	dLog.prn(2,"doesViewExist(): Completed");
    	return result;
    }
   
    /**
     * Method to check the existence of a procedure in DB2 database
     * @param procName Procedure name to be checked 
     * @return <b>Boolean</b> value indicating whether the provided procedure exist or not
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    
    @Override
    public boolean doesProcedureExist(String procName) throws SQLException {
    	
    	dLog.prn(2,new StringBuffer().append("doesProcedureExist(").append(procName).append("): Started").toString());
    	boolean result = true;
    	
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT count(*) FROM SYSCAT.PROCEDURES ");
    	sb.append(" WHERE PROCSCHEMA = '").append(schemaName).append("' ");
    	// The procedure name is upper-cased for the same reason as view names.
    	sb.append(" AND PROCNAME = '").append(procName.toUpperCase()).append("'");

    	result = (getCount(sb.toString()) > 0);
    	
    	dLog.prn(2,"doesProcedureExist(): Completed");
    	return result;
    }
    
    /**
     * Method to get the type of the given column corresponding to a table from DB2
     * @param tableName Table name of which the column type is be checked 
     * @param column Column for which the type is to be retrieved
     * @return Datatype associated with the provided column
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    public String getCurrentTypeForColumn(String tableName, Column column) throws SQLException {
    
    	dLog.prn(2,new StringBuffer().append("getCurrentTypeForColumn(").append(tableName).append("): Started").toString());
    	   	
       	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT TYPENAME FROM SYSCAT.COLUMNS WHERE TABSCHEMA = '").append(schemaName);
    	sb.append("' AND TABNAME = '").append(tableName).append("' AND COLNAME = '");
    	sb.append(column.getName()).append("'");
    	
    	dLog.prn(2,"getCurrentTypeForColumn(): Completed");
    	// Returns only the base type name from the catalog, without length or precision.
    	// areBaseTypesEqual relies on this.
    	return getString(sb.toString());
    }
    
    /**
     * Method to check whether a given column in the table is nullable or not
     * @param tableName Table name of which the column is to be checked 
     * @param column Column to be checked
     * @return <b>Boolean</b> value indicating whether the provided column is nullable or not
     * 			If the column can be null return <b>true</b>, else <b>false</b>
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    public boolean isColumnNullable(String tableName, Column column) throws SQLException {
    	
    	dLog.prn(2,new StringBuffer().append("isColumnNullable(").append(tableName).append("): Started").toString());
       	String result = "";

    	StringBuffer sb = new StringBuffer();
    	sb.append("SELECT NULLS FROM SYSCAT.COLUMNS WHERE TABSCHEMA = '").append(schemaName);
    	sb.append("' AND TABNAME = '").append(tableName).append("' AND COLNAME = '");
    	sb.append(column.getName()).append("'");

    	result = getString(sb.toString());
    	
    	// NULLS holds "Y" for nullable columns. Any other value, including an empty one, counts as
    	// not nullable.
    	if (result.equalsIgnoreCase("Y")) {
    		dLog.prn(2,"isColumnNullable(): Completed");
    		return true;
    	}
    	dLog.prn(2,"isColumnNullable(): Completed");
    	return false;
    }
    
    /**
     * Method to compare the desired base type of the given column with its type in the database
     * @param tableName Table name of which one column is to be matched
     * @param column Column for which the type is matched with
     * @return <b>Boolean</b> value indicating whether the base types are the same or not
     * 			If the base types are same return <b>true</b>, else <b>false</b>
     * 
     * @exception <b>SQLException</b> if any error occurs during the database verification.
     */
    public boolean areBaseTypesEqual(String tableName, Column column) throws SQLException {
    	
    	dLog.prn(2,new StringBuffer().append("areBaseTypesEqual(").append(tableName).append("): Started").toString());
    	   	
    	// Get the column type that is desired
    	String desiredDataType = (String) typeMapping.get(column.getDataType());

    	// Check to see if the type has a size associated with it... if so, just get the name part
    	int pos = desiredDataType.indexOf("(");     
    	// The mapped type may carry a size, which the catalog TYPENAME never includes. For
    	// example, "VARCHAR(255)" has "(" at index 7 and becomes "VARCHAR". A type without "(" is
    	// left unchanged.
    	if (pos != -1) {  
    		desiredDataType = desiredDataType.substring(0, pos);
    	}
    	 
    	// Get the existing column type as defined in the database
    	String existingDataType = getCurrentTypeForColumn(tableName, column);
    	
    	dLog.prn(2,"areBaseTypesEqual(): Completed");
    	// The case-insensitive comparison lets a lower-case mapped name still match the upper-case
    	// catalog name.
    	return (desiredDataType.equalsIgnoreCase(existingDataType));
    }
    
    
    /**
     * Method to get the datatype of a provided column
     * @param column Column for which the type is to be retrieved
     * @return Column datatype as a string 
     * 
     */
    public String getDataType(Column column) {
    	// Returns the full mapped type, including any size suffix, unlike the stripped name
    	// compared in areBaseTypesEqual.
    	return (String) typeMapping.get(column.getDataType());
    }
    
}
