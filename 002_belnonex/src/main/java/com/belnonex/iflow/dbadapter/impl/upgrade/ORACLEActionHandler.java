package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

/**
 * This action handler is used for Oracle Databases.
 * <br><br>
 * @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler
 *
 */
public class ORACLEActionHandler extends DbActionHandler {
	/**
	 * Without a leading slash the path is resolved relative to this class's package.
	 */
	private static String propFileName = "data/ORACLE.properties";

	private static DebugLog dLog = new DebugLog("ORACLEActionHandler");

	//maps each data type of the upgrade to its Oracle base type.
	//is set once on initialisation
	private static TreeMap typeMapping = new TreeMap();
	
	private String schemaName = null;

	/**
	 * This method is used during the upgrade to read out the properties file
	 * containing the Information  of actual current Datatype to corresponding
	 * future Datatype for the choosen database.
	 * @exception Exception
	 */
	public void initialize() throws Exception {
		dLog.prn(2, "initialize(): Started");

		Properties prop = new Properties();
		String baseType = null;
		// The resource must be present; a null stream makes Properties.load throw a
		// NullPointerException.
		InputStream fin = this.getClass().getResourceAsStream(propFileName);
		
		try {
			prop.load(fin);
		} finally {
			if (fin != null) {
				fin.close();
			}
		}

		// Every entry of allNewDataTypes needs a property under its upper-case name, otherwise
		// initialisation stops with an exception naming that key. typeMapping keys keep their
		// original case while values are upper-cased, so they compare directly with dictionary
		// type names and the literals used here. The map is static and shared by all instances; a
		// repeated call overwrites the same entries.
		for (int i = 0; i < allNewDataTypes.length; i++) {
			baseType =
				prop.getProperty(allNewDataTypes[i].toUpperCase());
			if (baseType == null) {
				throw new Exception(
					"Entry for property "
						+ allNewDataTypes[i].toUpperCase()
						+ " is missing!");
			}

			//put data type and its upper case base type
			//into the mapping.
			typeMapping.put(allNewDataTypes[i],
					baseType.toUpperCase());
		}
		dLog.prn(2, "initialize(): Completed");
	}

	//========================== Public methods ==========================

	/**
	* @param conn
	* @param changeLog
	* @param schemaName
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#ActionHandler(Connection, ChangeLog)
	*/
	protected ORACLEActionHandler(Connection conn, ChangeLog changeLog, String schemaName) {
		super(conn, changeLog);
		// Upper-cased to match the form Oracle keeps unquoted schema names in; a null schemaName
		// throws a NullPointerException here.
		this.schemaName = schemaName.toUpperCase();
		dLog.prn(2, "ORACLEActionHandler(): Inside Constructor");
	}

	/**
	 * Implementation of the abstract method from ActionHandler
	 * converts all LOB columns to native LOB datatypes of Oracle
	 * by letting Oracle convert them.
	 * <br><br>
	 * This method is called when the user chooses the option "Initialize DB"
	 * for an upgrade.
	 * 
	 * @param tables Tables to convert
	 */
	public void initDb(Table[] tables) throws SQLException {
		dLog.prn(2, "initDb(): Started");
		
		// Each table is rebuilt through a temporary copy in this order: converted copy out,
		// foreign keys into the table dropped, rows deleted, LOB columns dropped and re-added with
		// their target type, rows copied back, copy dropped. Tables with nothing to convert, or
		// that do not exist yet, are skipped.
		for (int index = 0; index < tables.length; index++) {

			Table table = tables[index];
			if (containsColumnToBeConverted(table)
					&& doesTableExist(table.getName())) {
				String tempTableName =
						table.getName() + "_TEMP";

				// A copy left over from an earlier run is dropped first, otherwise creating a
				// table of the same name would fail.
				if (doesTableExist(tempTableName)) {
					dropTable(tempTableName);
				}

				cLog.createdObject("table", tempTableName);
				
				//CREATE A COPY OF THE CURRENT TABLE
				createOutsourcingTable(table, tempTableName);

				StringBuffer originalColumns = new StringBuffer();
				StringBuffer tempColumnsWithConversion = new StringBuffer();

				buildColumnsForConversion(
					table,
					originalColumns,
					tempColumnsWithConversion);

				cLog.copyData(table.getName(), tempTableName);
				// TO_LOB is only accepted in the select list of an INSERT ... SELECT, which is why
				// LONG data is converted on its way into the temporary table, whose columns
				// already have the target types.
				String sql =
					"INSERT INTO "
						+ tempTableName
						+ "("
						+ originalColumns.toString()
						+ ") "
						+ "(SELECT "
						+ tempColumnsWithConversion
						+ " FROM "
						+ table.getName()
						+ ")";

				executor.exQuery(sql);

				//DELETE ALL FKs AND CONTENT OF THE CURRENT TABLE
				dropForeignKeysToTable(tables[index].getName());

				// The foreign keys of other tables pointing into this one were dropped just above,
				// so referencing rows do not block the DELETE. They are not re-created here.
				sql =
					"DELETE FROM "
						+ table.getName();

				cLog.deleteDataFromTable(table.getName());
				executor.exQuery(sql);

				//DROP ALL COLUMNS THAT HAVE TO BE CONVERTED
				for (int colIndex = 0;
					colIndex < table.getColumns().length;
					colIndex++) {

					// The table is empty at this point, so a NOT NULL column can be added without
					// existing rows violating it. Re-added columns end up after the remaining
					// ones, which is why both INSERT statements name their columns instead of
					// relying on column order.
					Column column = table.getColumns()[colIndex];
					if (isLobColumn(column)) {
						cLog.deletedObject("column", table.getName(), column.getName());
						dropColumn(table.getName(), column.getName());

						cLog.addedObject("column", table.getName(), column.getName());
						

						//CREATE LOB COLUMNS
						addColumnToTable(table.getName(), column);
					}
				}

				//NOW convert and write data back into
				//the current table

				sql =
					"INSERT INTO "
						+ table.getName()
						+ "("
						+ originalColumns.toString()
						+ ") "
						+ " (SELECT "
						+ originalColumns.toString()
						+ " FROM "
						+ tempTableName
						+ ")";
				
				cLog.copyData(tempTableName, table.getName());
				
				// The copy-back needs no conversion because the temporary columns already hold the
				// target types.
				executor.exQuery(sql);
				//delete temp table.
				sql =
					"DROP TABLE " + tempTableName + " CASCADE CONSTRAINTS";

				cLog.deletedTable(tempTableName);
				
				executor.exQuery(sql);
			}
		}
		dLog.prn(2, "initDb(): Completed");
	}

	/**
	 * Checks for every column if it corresponds to the expected datatype
	 * and returns true if any missmatch appears.
	 * <br><br>
	 * @param Table table
	 * @return boolean
	 */
	private boolean containsColumnToBeConverted(Table table)
		throws SQLException {
		dLog.prn(2, "containsColumnToBeConverted(): Started");
		for (int index = 0; index < table.getColumns().length; index++) {
			Column column = table.getColumns()[index];
			
			String currentType = getCurrentTypeForColumn(table.getName(), column);
			// A column currently declared VARCHAR2(4000) also triggers a rebuild, whether or not
			// its target is a LOB.
			if ((isLobColumn(column) && !isLobType(currentType))
				|| "VARCHAR2(4000)".equals(currentType)) {
				dLog.prn(2, "containsColumnToBeConverted(): Completed");
				return true;
			}
		}
		dLog.prn(2, "containsColumnToBeConverted(): Completed");
		return false;
	}

	/**
	 * Checks if the expected datatype (in bpm) of the column is a LOB
	 * datatype. For instance text would be a CLOB datatype.
	 * <br><br>
	 * @param Column column
	 * @return boolean
	 */
	private boolean isLobColumn(Column column) {
		dLog.prn(2, "isLobColumn(): Started");
		//get the expected database datatype
		String typeBaseType = (String) typeMapping.get(column.getDataType());
		dLog.prn(2, "isLobColumn(): Completed");
		return isLobType(typeBaseType);
	}

	/**
	 * @param dataType
	 * @return true if dataType is NCLOB, CLOB or BLOB
	 */
	private boolean isLobType(String dataType) {
		dLog.prn(2, "isLobType(): Started");		
		// The comparison is case-sensitive; typeMapping values are upper-cased in initialize and
		// dictionary type names are upper case.
		if ("NCLOB".equals(dataType)
				|| "CLOB".equals(dataType)
				|| "BLOB".equals(dataType)) {
			dLog.prn(2, "isLobType(): Completed");
			return true;
		}
		dLog.prn(2, "isLobType(): Completed");
		return false;
	}

	/**
	 * Builds and returns a String for the column names for
	 * a select and insert statement to convert LOB to
	 * native Oracle LOB datatype.
	 * <br>
	 * In addition this creates the needed conversions
	 * statements so that old LOB datatypes will stay as they are
	 * and VARCHAR2 Datatypes will also stay as they are.
	 * @param Table table
	 * @param originalColumns
	 * @param tempColumnsWithConversion
	 * @throws SQLException
	 */
	private void buildColumnsForConversion(
		Table table,
		StringBuffer originalColumns,
		StringBuffer tempColumnsWithConversion)
		throws SQLException {
		
		dLog.prn(2, "buildColumnsForConversion(): Started");
		// Both buffers must arrive empty, since separators are written only between entries. They
		// receive the same columns in the same order, so the INSERT column list and the SELECT
		// list line up position by position. Example: ID (NUMBER) and NOTE (target CLOB, currently
		// LONG) give "ID, NOTE" and "ID, TO_LOB(NOTE) AS NOTE".
		for (int index = 0; index < table.getColumns().length; index++) {
			if (index != 0) {
				originalColumns.append(", ");
				tempColumnsWithConversion.append(", ");
			}

			originalColumns.append(table.getColumns()[index].getName());

			//get the expected database datatype
			String type = (String) typeMapping.get(
					table.getColumns()[index].getDataType());
			
			String currentType = getCurrentTypeForColumn(table.getName(), 
					table.getColumns()[index]);
			// Checked before the target type, so a column that already is a LOB is copied
			// unchanged.
			if (isLobType(currentType)) { //for instance a CLOB has to stay a CLOB
				tempColumnsWithConversion.append(table.getColumns()[index].getName());
			}
			else if ("NCLOB".equals(type)
					|| "CLOB".equals(type)) { //LONG CAN BE CONVERTED INTO
												//a (N)CLOB.
				
				//a LONG column is converted with TO_LOB
				if ("LONG".equalsIgnoreCase(currentType)) {
					tempColumnsWithConversion.append("TO_LOB(").append(
							table.getColumns()[index].getName())
							.append(")");
					//for instance TO_LOB(first_name) AS first_name
					tempColumnsWithConversion.append(" AS ").append(
							table.getColumns()[index].getName());
				}
				//other character columns are converted
				//with TO_NCLOB or TO_CLOB
				else {
					//if it should be converted into a NCLOB...
					if ("NCLOB".equals(type)) {
						tempColumnsWithConversion.append("TO_NCLOB(").append(
								table.getColumns()[index].getName())
								.append(")");
						//alt TO_NCLOB(first_name) as first_name
						tempColumnsWithConversion.append(" AS ").append(
								table.getColumns()[index].getName());
					}
					else { //if it should be converted into a CLOB....
						tempColumnsWithConversion.append("TO_CLOB(").append(
								table.getColumns()[index].getName())
								.append(")");
						//alt TO_CLOB(first_name) as first_name
						tempColumnsWithConversion.append(" AS ").append(
								table.getColumns()[index].getName());
					}
				}

			}
			//binary columns are converted with TO_LOB
			else if ("BLOB".equals(type)) {
					tempColumnsWithConversion.append("TO_LOB(").append(
							table.getColumns()[index].getName())
							.append(")");
					//for instance TO_LOB(first_name) AS first_name
					tempColumnsWithConversion.append(" AS ").append(
							table.getColumns()[index].getName());
			}
			else {
				tempColumnsWithConversion.append(
						table.getColumns()[index].getName());
			}
		}
		dLog.prn(2, "buildColumnsForConversion(): Completed");
	}

	/**
	* @return
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#areDataTypesSupported()
	*/
	public boolean areDataTypesSupported() {
		// This handler uses Oracle base types from typeMapping directly, so there are no
		// user-defined data types to check or create.
		return false;
	}

	/**
	* @param typeName
	* @return
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dataTypeExists(String)
	*/
	public boolean dataTypeExists(String typeName) throws SQLException {
		return false;
	}

	/**
	* @param typeName
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#createDataType(String)
	*/
	public void createDataType(String typeName) throws SQLException {
	}

	/**
	 * Checks if table as specified in the table parameter exists
	 * and returns true if it does and false if not.
	 * @param String tableName Name of table that should be checked to existence
	 * @return boolean
	 */
	public boolean doesTableExist(String tableName) throws SQLException {
		dLog.prn(2, "doesTableExist(): Started");
		// UPPER is used because Oracle stores unquoted identifiers upper case in the data
		// dictionary; the other dictionary lookups in this class rely on the same rule.
		String sql =
			"SELECT COUNT(*) FROM USER_TABLES "
				+ "WHERE TABLE_NAME = UPPER('"
				+ tableName
				+ "')";
		dLog.prn(2, "doesTableExist(): Completed");
		return executor.getCount(sql) > 0;
	}

	/**
	* @param tableName
	* @param columnName
	* @return
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#doesColumnExistForTable(String, String)
	*/
	public boolean doesColumnExistForTable(String tableName, String columnName)
		throws SQLException {
			dLog.prn(2, "doesColumnExistForTable(): Started");	
		String sql =
			"SELECT COUNT(*) FROM USER_TAB_COLUMNS "
				+ "WHERE TABLE_NAME = UPPER('"
				+ tableName
				+ "') "
				+ "AND COLUMN_NAME = UPPER('"
				+ columnName
				+ "')";
		dLog.prn(2, "doesColumnExistForTable(): Completed");
		return executor.getCount(sql) > 0;
	}

	/**
	 * Adds the new entry (shown in the columnInfo) to the table.
	 * <br>
	 * This also ensures, that the column to be added has the correct
	 * DataType as defined while upgrading.
	 * @param String tableName Name of table to which the column should be added
	 * @param Column columnToAdd The column that has to be created
	 */
	public void addColumnToTable(String tableName, Column columnToAdd)
		throws SQLException {
		dLog.prn(2, "addColumnToTable(): Started");
		String defaultValue = getColumnDefaultValue(tableName, columnToAdd.getName());

		if (defaultValue != null) {
			// A found default becomes "DEFAULT value "; without one, a nullable NOTE with target
			// CLOB on table T gives ALTER TABLE T ADD NOTE CLOB NULL.
			defaultValue = "DEFAULT " + defaultValue + " ";
		} else {
			defaultValue = "";
		}

		String query =
			"ALTER TABLE "
				+ tableName.toUpperCase()
				+ " ADD "
				+ columnToAdd.getName()
				+ " "
				+ typeMapping.get(columnToAdd.getDataType())
				+ " "
				+ defaultValue
				+ (columnToAdd.isNullable()?"NULL":"NOT NULL");
		executor.exQuery(query);
		dLog.prn(2, "addColumnToTable(): Completed");
	}

	/**
	 * Gets current Datatype of a column.
	 * that returns the Datatype of the corresponding column.
	 * @param String tableName
	 * @param Column column
	 * @return String containing Datatype
	 * @exception SQLException
	 */
	public String getCurrentTypeForColumn(String tableName, Column column)
		throws SQLException {
		dLog.prn(2, "getCurrentTypeForColumn(): Started");
		StringBuffer sql = new StringBuffer("SELECT ");
		// CHAR_COL_DECL_LENGTH is NULL or 0 for non-character columns, so only character types
		// carry a length: a VARCHAR2 declared with 4000 gives "VARCHAR2(4000)", a NUMBER column
		// gives just "NUMBER". Callers compare against this exact form.
		sql.append("DATA_TYPE || DECODE(CHAR_COL_DECL_LENGTH, NULL, '', 0, '', '(' || "
				+ "CHAR_COL_DECL_LENGTH || ')')");
		sql.append(" FROM USER_TAB_COLUMNS ");
		sql.append(" WHERE TABLE_NAME = UPPER('").append(tableName).append("') ");	
		sql.append(" AND COLUMN_NAME = UPPER('")
		.append(column.getName()).append("')");
		dLog.prn(2, "getCurrentTypeForColumn(): Completed");
		return executor.getString(sql.toString());
	}

	public void upgradeibpmpropertiesTable() throws SQLException{
		dLog.prn(2, "upgradeibpmpropertiesTable(): Started");
		String updateValue = "ALTER TABLE ibpmproperties RENAME COLUMN value TO propertyValue";
		// Renaming fails once the column has been renamed, so this step can run only once per
		// database.
		executor.exQuery(updateValue);
		dLog.prn(2, "upgradeibpmpropertiesTable(): Completed");
	}
	
	/**
	 * Changes Datatype of a Column. This could be a change from varCHAR
	 * to INT, etc.
	 * @param String tableName
	 * @param Column column to change Datatype for.
	 * @return always true
	 */
	public boolean changeDataTypeForColumn(String tableName, Column column)
		throws SQLException {
		dLog.prn(2, "changeDataTypeForColumn(): Started");

		//get the expected database datatype
		String typeBaseType =
			(String) typeMapping.get(column.getDataType());

		boolean isNullable = isColumnNullable(tableName, column);
		String currentType = getCurrentTypeForColumn(tableName, column);

		String nullConstraint = "";
		boolean constraintHasToChanged = false;
		if (isNullable && !column.isNullable()) {
			nullConstraint = "NOT NULL";
			constraintHasToChanged = true;
		} 
		else if (!isNullable && column.isNullable()){
			nullConstraint = "NULL";
			constraintHasToChanged = true;
		}

		
		// When nullability and type both change, the type is modified on its own first, then again
		// together with the NULL or NOT NULL clause. When nullability already matches,
		// nullConstraint stays empty and only the type is restated.
		if (constraintHasToChanged && !(typeBaseType.equals(currentType))){
			String query = "ALTER TABLE " + tableName + " "
					+ "MODIFY ("
					+ column.getName() + " "
					+ typeBaseType + ")";
			executor.exQuery(query);

			query = "ALTER TABLE " + tableName + " "
					+ "MODIFY ("
					+ column.getName() + " "
					+ typeBaseType + " "
					+ nullConstraint + ")";
			executor.exQuery(query);
		}
		else {
			String query = "ALTER TABLE " + tableName + " "
			+ "MODIFY ("
			+ column.getName() + " "
			+ typeBaseType + " "
			+ nullConstraint + ")";
			executor.exQuery(query);
		}

		dLog.prn(2, "changeDataTypeForColumn(): Completed");
		return true;
	}

	/**
	* @param tableName
	* @param column
	* @return
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#isColumnNullable(String, Column)
	*/
	public boolean isColumnNullable(String tableName, Column column)
		throws SQLException {
			dLog.prn(2, "isColumnNullable(): Started");
		String sql =
			"SELECT NULLABLE FROM USER_TAB_COLUMNS "
				+ "WHERE TABLE_NAME = UPPER('"
				+ tableName
				+ "') "
				+ "AND COLUMN_NAME = UPPER('"
				+ column.getName()
				+ "')";

		String result = executor.getString(sql);
		if (result != null) {
			dLog.prn(2, "isColumnNullable(): Completed");
			// NULLABLE holds 'Y' or 'N'; a column that is not found gives null and is reported as
			// not nullable.
			return "Y".equalsIgnoreCase(result);
		}
		dLog.prn(2, "isColumnNullable(): Completed");
		return false;
	}

	/**
	* @param tableName
	* @return
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dropForeignKeysToTable(String)
	*/
	public String[] dropForeignKeysToTable(String tableName)
		throws SQLException {
			dLog.prn(2, "dropForeignKeysToTable(): Started");
		// Finds foreign keys of any user table whose referenced constraint belongs to tableName,
		// i.e. keys pointing into this table. Each is dropped on the table that owns it, looked up
		// separately. The dropped names are returned; an empty array means nothing referenced the
		// table.
		String sql =
			"SELECT DISTINCT UC1.CONSTRAINT_NAME FROM USER_CONSTRAINTS UC1, "
				+ "USER_CONSTRAINTS UC2 "
				+ "WHERE UC1.R_CONSTRAINT_NAME = "
				+ "UC2.CONSTRAINT_NAME "
				+ "AND UC1.CONSTRAINT_TYPE = 'R' "
				+ "AND UC2.TABLE_NAME = UPPER('"
				+ tableName
				+ "')";

		String[] fksToDelete = executor.getStrings(sql);
		for (int index = 0; index < fksToDelete.length; index++) {

			//GET FKs table name
			sql =
				"SELECT UC.TABLE_NAME FROM "
					+ "USER_CONSTRAINTS UC WHERE "
					+ "UC.CONSTRAINT_NAME = '"
					+ fksToDelete[index]
						+ "'";

			String fkTableName = executor.getString(sql);

			sql =
				"ALTER TABLE "
					+ fkTableName
					+ " DROP CONSTRAINT "
					+ fksToDelete[index];

			executor.exQuery(sql);
		}

		dLog.prn(2, "dropForeignKeysToTable(): Completed");
		return fksToDelete;
	}

	/**
	* @param tableName
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dropTable(String)
	*/
	public void dropTable(String tableName) throws SQLException {
	dLog.prn(2, "dropTable(): Started");	
	// CASCADE CONSTRAINTS also removes foreign keys of other tables that reference this one, so
	// they do not block the drop.
	String sql = "DROP TABLE " + tableName + " CASCADE CONSTRAINTS";
		executor.exQuery(sql);
		dLog.prn(2, "dropTable(): Completed");	
	}

	/**
	* @param tableName
	* @param columnName
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dropColumn(String, String)
	*/
	public void dropColumn(String tableName, String columnName)
		throws SQLException {
			dLog.prn(2, "dropColumn(): Started");	
		String sql =
			"ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
		executor.exQuery(sql);
		dLog.prn(2, "dropColumn(): Completed");
	}

	/**
	* @param tableName
	* @param oldColumnName
	* @param newColumnName
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#renameColumn(String, String, String)
	*/
	public void renameColumn(
		String tableName,
		String oldColumnName,
		String newColumnName)
		throws SQLException {
			dLog.prn(2, "renameColumn(): Started");
		String sql =
			"ALTER TABLE "
				+ tableName
				+ " "
				+ "RENAME COLUMN "
				+ oldColumnName
				+ " "
				+ "TO "
				+ newColumnName;

		executor.exQuery(sql);
		dLog.prn(2, "renameColumn(): Completed");
	}

	/**
	* @param tableName
	* @param columnToCheck
	* @return
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#areBaseTypesEqual(String, Column)
	*/
	public boolean areBaseTypesEqual(String tableName, Column columnToCheck)
		throws SQLException {
			dLog.prn(2, "areBaseTypesEqual(): Started");
		String existingType =
			getCurrentTypeForColumn(tableName, columnToCheck);
		String definedType =
			(String) typeMapping.get(columnToCheck.getDataType());
		dLog.prn(2, "areBaseTypesEqual(): Completed");
		// Both sides must be in the form of getCurrentTypeForColumn, including any length, such as
		// "VARCHAR2(4000)", for columns of that kind to compare equal.
		return definedType.equals(existingType);
	}

	/**
	* @param tableName
	* @param column
	* @return
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#getPKForTable(String, Column)
	*/
	public String getPKConstraintNameForColumn(String tableName, Column column)
		throws SQLException {
	return executor.getPKForTableColumn(tableName, column.getName(), schemaName);
	}

	/**
	* Deletes Primary key Constraint with name pkConstraintName from table
	* with tableName.
	*
	* @param tableName
	* @param pkConstraintName
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#deletePKConstraint(String, String)
	*/
	public void deletePKConstraint(String tableName, String pkConstraintName)
		throws SQLException {
			dLog.prn(2, "deletePKConstraint(): Started");
		String sql =
			"ALTER TABLE "
				+ tableName
				+ " "
				+ "DROP CONSTRAINT "
				+ pkConstraintName;
		executor.exQuery(sql);
		dLog.prn(2, "deletePKConstraint(): Completed");
	}

	/**
	 * Creates Primary Key for the table with table specified in the Table
	 * object
	 * @param table
	 * @throws SQLException
	 */
	public void createPKForTable(Table table, String PKName)
		throws SQLException {
			dLog.prn(2, "createPKForTable(): Started");
		String sql =
			"ALTER TABLE "
				+ table.getName()
				+ " "
				+ "ADD CONSTRAINT "
				+ PKName
				+ " PRIMARY KEY ("
				+ table.getPKColumns()
				+ ")";
		executor.exQuery(sql);
		dLog.prn(2, "createPKForTable(): Completed");
	}

	/**
	* @param table
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dropIndexesForTable(Table)
	*/
	public void dropIndexesForTable(Table table) throws SQLException {
			dLog.prn(2, "dropIndexesForTable(): Started");
		String[] indexNames =
			executor.getIndexesForTable(table.getName().toUpperCase(), schemaName);
		for (int i = 0; i < indexNames.length; i++) {
			String sql = "DROP INDEX " + indexNames[i];
			executor.exQuery(sql);
		}
		dLog.prn(2, "dropIndexesForTable(): Completed");
	}

	/**
	 * Drops the foreign Key constraints for the columns of a table.
	 *
	 * @param table
	 * @throws SQLException
	 */
	public void dropForeignKeysForTable(Table table) throws SQLException {
	dLog.prn(2, "dropForeignKeysForTable(): Started");
	// Unlike dropForeignKeysToTable, this drops the keys owned by this table, those pointing out
	// of it.
	String sql =
			"SELECT DISTINCT UC.CONSTRAINT_NAME FROM USER_CONSTRAINTS UC WHERE "
				+ "UC.TABLE_NAME = UPPER('"
				+ table.getName()
				+ "') "
				+ "AND CONSTRAINT_TYPE = 'R'";

		String[] fksToDelete = executor.getStrings(sql);
		for (int index = 0; index < fksToDelete.length; index++) {
			sql =
				"ALTER TABLE "
					+ table.getName()
					+ " DROP CONSTRAINT "
					+ fksToDelete[index];

			executor.exQuery(sql);
		}
		dLog.prn(2, "dropForeignKeysForTable(): Completed");
	}

	/**
	 * Drops all views from the Database.
	 *
	 * @throws SQLException
	 */
	public void dropAllViews() throws SQLException {
			dLog.prn(2, "dropAllViews(): Started");
		String sql = "SELECT VIEW_NAME FROM USER_VIEWS";
		String[] viewsToDelete = executor.getStrings(sql);
		for (int i = 0; i < viewsToDelete.length; i++) {
			sql = "DROP VIEW " + viewsToDelete[i];
			cLog.deletedObject("view", viewsToDelete[i]);
			executor.exQuery(sql);
		}
		dLog.prn(2, "dropAllViews(): Completed");
	}

	/**
	 * Drops view specified by parameter of the user views.
	 * @param viewName
	 * @throws SQLException
	 */
	public void dropView(String viewName) throws SQLException {
		dLog.prn(2, "dropView(): Started");
		
		//need to check if string exists due to problem in
		//oracle connection plugin in idx studio
		//it does not allow to use upper or lower to get
		//data from table
		String viewNamesInDb = "SELECT VIEW_NAME FROM USER_VIEWS";
		// If no stored name matches, viewName is kept as given and the exact-case count below
		// decides whether anything is dropped.
		String[] views = executor.getStrings(viewNamesInDb);
		for (int i = 0; i < views.length; i++) {
			if (viewName.equalsIgnoreCase(views[i])) {
				viewName = views[i];
				break;
			}
		}
		
		String query =
			"SELECT COUNT(*) FROM USER_VIEWS WHERE "+
			"VIEW_NAME = '"+viewName+"'";
		//view name could start with lower case characters-> all bets are off
		int count = executor.getCount(query);
		if (count > 0) {
		query = "DROP VIEW "+viewName;
		executor.exQuery(query);
		}
	dLog.prn(2, "dropView(): Completed");
	}

	/**
	 * Creates a table that serves as an outsourcing Table in which
	 * the content of a table that contains LONG columns is outsourced
	 * and later copied back to the table for which this table serves
	 * as outsource.
	 *
	 * @param table
	 * @param tempTableName
	 * @throws SQLException
	 */
	public void createOutsourcingTable(Table table, String tempTableName)
		throws SQLException {
		dLog.prn(2, "createOutsourcingTable(): Started");
		Column[] columns = table.getColumns();
		String query = "CREATE TABLE " + tempTableName + " (";
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Every column is created NULL with its target type and without defaults or a primary
			// key, so any source row, including ones with NULLs, can be stored. Example: ID and
			// NOTE with targets NUMBER and CLOB give CREATE TABLE X_TEMP (ID NUMBER NULL, NOTE
			// CLOB NULL).
			String futureType = (String) typeMapping.get(columns[i].getDataType());
			query = query + columns[i].getName() + " " + futureType + " NULL";
			if (i < table.getColumnCount() - 1) {
				query = query + ", ";
			}
		}
		query = query + ")";

		executor.exQuery(query);
		dLog.prn(2, "createOutsourcingTable(): Completed");
	}

	/**
	 * Moves all rows of table in which the column contains a null value
	 * to the outsourcing table.
	 *
	 * @param table
	 * @param column
	 * @param outTableName
	 * @throws SQLException
	 */
	public void moveNullEntriesFromTable(
		Table table,
		Column column,
		String outTableName)
		throws SQLException {
		dLog.prn(2, "moveNullEntriesFromTable(): Started");
		StringBuffer colNames = new StringBuffer();
		StringBuffer colPreps = new StringBuffer();
		//get columns for select and insert statement
		for (int index = 0; index < table.getColumns().length; index++) {
			if (index != 0) {
				colNames.append(", ");
				colPreps.append(", ");
			}

			colNames.append(table.getColumns()[index].getName());
			colPreps.append("?");
		}

		//select all content with tne NULL entries
		//from the current table.
		StringBuffer query = new StringBuffer();
		query.append("SELECT ").append(colNames);
		query.append(" FROM ").append(table.getName());
		query.append(" WHERE ").append(column.getName());
		query.append(" IS NULL");

		Connection conn     = executor.getConnection();
		Connection connWrite = null;
		Statement  stmt     = null;
		ResultSet  rs       = null;
		PreparedStatement pstmt = null;

		try {
		  // Rows are read through the executor's connection and written through a separate one
		  // with auto-commit off, so the inserts become visible only with the commit below, after
		  // the DELETE.
		  connWrite = DbUpgrade.getConnection();
		  connWrite.setAutoCommit(false);

		  stmt = conn.createStatement();
		  rs = stmt.executeQuery(query.toString());

		  //insert all values into the outsourcing table.
		  String insertQuery = "INSERT INTO "+outTableName
	                         +"("+colNames.toString()+") "
	                         +"VALUES ("+colPreps.toString()+")";

		  pstmt = connWrite.prepareStatement(insertQuery);

		  // JDBC column and parameter indexes start at 1, hence index + 1; both statements list
		  // the columns in table order, so the same index serves for reading and writing.
		  while (rs.next()) {
			  for (int index = 0; index < table.getColumns().length;
			          index++) {
				  String colType = table.getColumns()[index].getDataType();
				  String dataType = (String) typeMapping.get(colType);
				  // LONG RAW data is read completely before binding, so it can be bound as a
				  // stream with its exact length. An empty or NULL value is bound as NULL.
				  if ("LONG RAW".equals(dataType)) {
					  InputStream is = null;

					  try {
						  is = rs.getBinaryStream(index + 1);
						  byte[] ba = getBytesFromStream(is);

						  if (ba.length > 0) {
							  pstmt.setBinaryStream(index + 1, new ByteArrayInputStream(ba),
								  ba.length);
						  }
						  else {
							  try {
								  pstmt.setNull(index + 1, Types.VARBINARY);
							  }
							  catch (Exception e) {
								  // some weird drivers fail because they are not able
								  // to cope with Types.VARBINARY
								  pstmt.setNull(index + 1, Types.BLOB);
							  }
						  }
					  } catch (IOException e) {
						  throw new SQLException(e.getMessage());
					  } finally {
						  if (is != null) {
							  try {
								  is.close();
							  } catch (Exception e) {
								  //$JL-EXC$
								  //do nothing
							  }
						  }
					  }
				  }
				  else if ("LONG".equals(dataType)) {
						  String data = rs.getString(index + 1);

						  // An empty string is bound as NULL, the same as a missing value.
						  if (data != null && data.length() > 0) {
							  pstmt.setCharacterStream(index + 1, new StringReader(data),
									  data.length());
						  } else {
							  pstmt.setNull(index + 1, Types.LONGVARCHAR);
						  }
				  }
				  else {
					  pstmt.setObject(index + 1, rs.getObject(index + 1));
				  }
			  }

			  pstmt.addBatch();
		  }

		  pstmt.executeBatch();

		  // Uses the same IS NULL condition that selected the copied rows.
		  String deleteStmt = "DELETE FROM "+table.getName()+" WHERE "+
		                      column.getName()+" IS NULL";
		  executor.exQuery(deleteStmt);

		  connWrite.commit();
		}
		catch (Exception e) {
		  if (connWrite != null) {
		    try {
              connWrite.rollback();
            }
		    catch (Exception e2) {
              //$JL-EXC$
              //do nothing
            }
		  }
		  if (e instanceof SQLException) {
			  throw (SQLException) e;
		  }
		  throw new SQLException(e.getMessage());
		}
		finally {
		  if (rs != null) {
			  try {
		        rs.close();
			  } catch (Exception e) {
				  //$JL-EXC$
				  //do nothing
			  }
		  }
		  if (stmt != null) {
			  try {
		        stmt.close();
			  } catch (Exception e) {
				  //$JL-EXC$
				  //do nothing
			  }
		  }
		  if (pstmt != null) {
			  try {
		        pstmt.close();
			  } catch (Exception e) {
				  //$JL-EXC$
				  //do nothing
			  }
		  }
		  if (connWrite != null) {
			  try {
				  connWrite.close();
			  } catch (Exception e) {
				  //$JL-EXC$
				  //do nothing
			  }
		  }
		}
		dLog.prn(2, "moveNullEntriesFromTable(): Completed");
	}

	/**
	 * @param is
	 * @return all bytes of the stream, an empty array if is is null
	 */
	private static byte[] getBytesFromStream(InputStream is)
	  throws IOException {
		dLog.prn(2, "getBytesFromStream(): Started");
	  if (is == null) {
		  dLog.prn(2, "getBytesFromStream(): Completed");
	    return new byte[0];
	  }

	  InputStream in = null;
	  byte[]      buf = null;
	  // Example: a 40000-byte stream read in full chunks yields 16384, 16384 and 7232 bytes,
	  // joined into one 40000-byte array. A read may return fewer bytes than asked, so each chunk
	  // is copied at its actual length.
	  int         bufLen = 16384;

	  try {
	    in = new BufferedInputStream(is);

	    // read in chunks, as we do not know the
	    // real size of the stream
	    buf = new byte[bufLen];

	    byte[] tmp = null;
	    int    len = 0;
	    List   data = new ArrayList(24);

	    while ((len = in.read(buf, 0, bufLen)) != -1) {
	      tmp = new byte[len];
	      System.arraycopy(buf, 0, tmp, 0, len);
	      data.add(tmp);
	    }

	    // get the real length
	    len = 0;

	    // A single chunk is returned as is. An empty stream gives no chunks and falls through to a
	    // zero-length array.
	    if (data.size() == 1) {
	    	dLog.prn(2, "getBytesFromStream(): Completed");
			return (byte[]) data.get(0);
		}

	    // join all array into a single one
	    for (int i = 0; i < data.size(); i++) {
	      len = len + ((byte[]) data.get(i)).length;
	    }

	    buf = new byte[len];
	    len = 0;

	    for (int i = 0; i < data.size(); i++) {
	      tmp = (byte[]) data.get(i);
	      System.arraycopy(tmp, 0, buf, len, tmp.length);
	      len = len + tmp.length;
	    }

	  } finally {
	    // Closing the buffered wrapper also closes the given stream.
	    if (in != null) {
	      try {
	        in.close();
	      } catch (Exception e) {
	    	  //$JL-EXC$
	          // do nothing
	      }
	    }
	  }
	  dLog.prn(2, "getBytesFromStream(): Completed");
	  return buf;
	}

	/**
	 * For every filed (corresponding to the column with the not null
	 * constraint) that has a null value a default value (corresponding to
	 * the datatype of the column) is stored
	 *
	 * @param table
	 * @param column
	 * @throws SQLException
	 */
	public void insertDefaultNumberIntoColumn(Table table, Column column)
		throws SQLException {
		dLog.prn(2, "insertDefaultNumberIntoColumn(): Started");
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("UPDATE ").append(table.getName()).append(" SET ");
		stringBuf.append(column.getName()).append("=");
		// The default is written into the SQL text unquoted, so it must already be a valid numeric
		// literal. Only rows where the column is NULL are updated.
		stringBuf.append(column.getDefaultValue()).append(" WHERE ");
		stringBuf.append(column.getName()).append(" IS NULL");

		executor.exQuery(stringBuf.toString());
		dLog.prn(2, "insertDefaultNumberIntoColumn(): Completed");
	}

	/**
	 * For every filed (corresponding to the column with the not null
	 * constraint) that has a null value a default value (corresponding to
	 * the datatype of the column) is stored
	 *
	 * @param table
	 * @param column
	 * @throws SQLException
	 */
	public void insertDefaultStringIntoColumn(Table table, Column column)
		throws SQLException {
		dLog.prn(2, "insertDefaultStringIntoColumn(): Started");
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("UPDATE ").append(table.getName());
		stringBuf
			.append(" SET ")
			.append(column.getName())
			.append("='")
			.append(column.getDefaultValue())
			.append("'");
		stringBuf.append(" WHERE ").append(column.getName()).append(" IS NULL");

		executor.exQuery(stringBuf.toString());
		dLog.prn(2, "insertDefaultStringIntoColumn(): Completed");
	}

	/**
	 * for every date value with a null entry for a column with a not null
	 * constraint a default value (1970-01-01 00:00:00)
	 * is stored.
	 *
	 * @param table
	 * @param column
	 * @throws SQLException
	 */
	public void insertDefaultDateIntoColumn(Table table, Column column)
		throws SQLException {
		dLog.prn(2, "insertDefaultDateIntoColumn(): Started");
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("UPDATE ").append(table.getName());
		stringBuf.append(" SET ").append(column.getName()).append("=");
		// The explicit format mask keeps the result independent of the session's date format
		// settings.
		stringBuf.append("TO_DATE('1970-01-01 00:00:00', 'YYYY-MM-DD HH24:MI:SS')");
		stringBuf.append(" WHERE ").append(column.getName()).append(" IS NULL");

		executor.exQuery(stringBuf.toString());
		dLog.prn(2, "insertDefaultDateIntoColumn(): Completed");
	}

	/**
	* Creates a foreign key constraint with the name and columns specified
	* in the ForeignKey instance.
	
	* @param key
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#createForeignKey(lib.util.ForeignKey)
	*/
	public void createForeignKey(ForeignKey key) throws SQLException {
		dLog.prn(2, "createForeignKey(): Started");
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("ALTER TABLE ").append(key.getSourceTableName());
		stringBuf.append(" ADD CONSTRAINT ").append(key.getName());
		stringBuf.append(" FOREIGN KEY (").append(key.getSourceColumnName());
		stringBuf.append(" ) REFERENCES ").append(key.getTargetTableName());
		stringBuf.append("(").append(key.getTargetColumnName()).append(")");
		if (key.isOnDeleteCascade()) {
			stringBuf.append(" ON DELETE CASCADE");
		}

		executor.exQuery(stringBuf.toString());
		dLog.prn(2, "createForeignKey(): Completed");
	}

	/**
	 * All source entries that reference a non existant target entry are
	 * written from their table to the table that is passed as parameter
	 * and then deleted from the source table.
	 * @param key
	 * @param table
	 */
	public void moveOrphanEntries(
		ForeignKey key,
		Table table,
		String tableNameSuffix)
		throws SQLException {
			dLog.prn(2, "moveOrphanEntries(): Started");
		//first the insert into outsourcing table
		StringBuffer stringBuf = new StringBuffer();
		// The outsourcing table is named by appending tableNameSuffix to the source table name;
		// table must describe the source table, as its column list is used on both sides.
		stringBuf
			.append("INSERT INTO ")
			.append(key.getSourceTableName())
			.append(tableNameSuffix)
			.append(" (");
		for (int i = 0; i < table.getColumnCount(); i++) {
			stringBuf.append(table.getColumns()[i].getName());
			if (i < table.getColumnCount() - 1) {
				stringBuf.append(", ");
			}
		}

		stringBuf.append(") (SELECT ");

		for (int i = 0; i < table.getColumnCount(); i++) {
			stringBuf.append("a.").append(table.getColumns()[i].getName());
			if (i < table.getColumnCount() - 1) {
				stringBuf.append(", ");
			}
		}

		stringBuf
			.append(" FROM ")
			.append(key.getSourceTableName())
			.append(" a WHERE a.");
		// Standard NOT IN semantics apply: source rows with a NULL key are never selected, and if
		// the target column holds any NULL no row is selected at all.
		stringBuf.append(key.getSourceColumnName()).append(" NOT IN (SELECT b.");
		stringBuf
			.append(key.getTargetColumnName())
			.append(" FROM ");
		stringBuf.append(key.getTargetTableName()).append(" b ))");

		// The copy runs before the DELETE, which uses the same condition, so the deleted rows are
		// those just copied.
		executor.exQuery(stringBuf.toString());

		StringBuffer stringBuf2 = new StringBuffer();
		stringBuf2.append("DELETE FROM ").append(key.getSourceTableName());
		stringBuf2.append(" WHERE ").append(key.getSourceColumnName());
		stringBuf2.append(" NOT IN (SELECT b.").append(key.getTargetColumnName());
		stringBuf2.append(" FROM ").append(key.getTargetTableName()).append(" b )");

		executor.exQuery(stringBuf2.toString());
		dLog.prn(2, "moveOrphanEntries(): Completed");
	}

	/**
	 * Returns number of entries of the source table that
	 * reference a non existant target table entry.
	 *
	 * @param key
	 * @return number of entries referencing non existant target table enry.
	 */
	public int getOrphanEntryCount(ForeignKey key) throws SQLException {
		dLog.prn(2, "getOrphanEntryCount(): Started");
		int count = 0;
		StringBuffer stringBuf = new StringBuffer();
		// Uses the same NOT IN condition as moveOrphanEntries, so this counts the rows that method
		// would move.
		stringBuf.append("SELECT COUNT(*) FROM ").append(key.getSourceTableName());
		stringBuf.append(" a WHERE a.").append(key.getSourceColumnName());
		stringBuf.append(" NOT IN (SELECT b.").append(key.getTargetColumnName());
		stringBuf.append(" FROM ").append(key.getTargetTableName());
		stringBuf.append(" b )");
		count = executor.getInt(stringBuf.toString());

		dLog.prn(2, "getOrphanEntryCount(): Completed");
		return count;
	}

	/**
	* Creates an index specified by it's name, table name and columns. This
	* Database supports function based indexes, so they can be created.
	*
	* @param index
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#createIndex(lib.util.Index)
	*/
	public void createIndex(Index index) throws SQLException {
			dLog.prn(2, "createIndex(): Started");
			
			// Indexes that Util reports as not needed for this database are skipped without error.
			if (!Util.indexIsRequiredForDbs(index, this)) {
				dLog.prn(2, "createIndex(): Completed");
				return;
			}
			
		//this database support function based indices
		StringBuffer stringBuf = new StringBuffer();
		stringBuf.append("CREATE INDEX ").append(index.getName());
		stringBuf.append(" ON ").append(index.getTableName());
		// The column text is used as given, so it may hold expressions for a function-based index.
		stringBuf.append(" (").append(index.getColumns()).append(")");

		executor.exQuery(stringBuf.toString());
		dLog.prn(2, "createIndex(): Completed");
	 }

	/**
	 * Tables are not created in a tempTableSpace.
	 *
	 * @param index
	 */
	public void createIndex(Index index, boolean createForTempTable) throws SQLException {
		dLog.prn(2, "createIndex(): Started");
		// createForTempTable changes nothing for this database.
		createIndex(index);
		dLog.prn(2, "createIndex(): Completed");
	}

	/**
	 * Creates the table with its columns and its primary key.
	 *
	 * @throws SQLException
	 */
	public void createTable(Table table) throws SQLException {
		dLog.prn(2, "createTable(): Started");
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE ").append(table.getName()).append(" (");

		for (int i = 0; i < table.getColumnCount(); i++) {
			sb.append(table.getColumns()[i].getName()).append(" ");
			sb.append(typeMapping.get(table.getColumns()[i].getDataType()))
				.append(" ");

			//add default value if available
			String defaultValue = getColumnDefaultValue(table.getName(), table.getColumns()[i].getName());
			if (defaultValue != null) {
				sb.append("DEFAULT " + defaultValue + " ");
			}
			
			if (table.getColumns()[i].isNullable()) {
				sb.append("NULL");
			} else {
				sb.append("NOT NULL");
			}

			//always append ", " as the primary key clause follows
			sb.append(", ");
		}

		// Every column is followed by ", ", so the PRIMARY KEY clause always closes the list; for
		// one column ID this gives CREATE TABLE T (ID NUMBER NOT NULL,  PRIMARY KEY (ID)). The key
		// column text is used as given.
		sb.append(" PRIMARY KEY (").append(table.getPKColumns()).append("))");

		executor.exQuery(sb.toString());
		dLog.prn(2, "createTable(): Completed");
	}

	/**
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#moveAllTableContent()
	*/
	public void moveAllTableContent(Table[] desiredTables) throws SQLException {
	}

	/**
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#moveDataTypes()
	*/
	public void deleteObsoleteDataTypes() throws SQLException {
	}

	/**
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#dropAllProcedures()
	*/
	public void dropAllProcedures() throws SQLException {
		dLog.prn(2, "dropAllProcedures(): Started");
		StringBuffer sb = new StringBuffer();
		String query = "SELECT OBJECT_NAME FROM "
				+ "USER_PROCEDURES";
		String[] procedures = executor.getStrings(query);
		// Each procedure is dropped with its own statement; the buffer is cleared after each one.
		if (procedures.length > 0) {
			for (int i = 0; i < procedures.length; i++) {
				sb.append("DROP PROCEDURE ");
				sb.append(procedures[i]);
				cLog.deletedObject("procedure", procedures[i]);
				executor.exQuery(sb.toString());
				sb.setLength(0);
			}
		}
		dLog.prn(2, "dropAllProcedures(): Completed");
	}

	/**
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#createAllProcedures()
	*/
	public void createAllProcedures() throws SQLException {
			// CREATE OR REPLACE lets this run again over procedures that already exist.
			dLog.prn(2, "createAllProcedures(): Started");

		// Each owner in p_owners is expected after a comma plus one more character, and the first
		// owner after one leading character, as the +2 offsets skip both. For example ' alice,
		// bob' inserts 'alice' and then 'bob'; a string without commas inserts everything after
		// its first character. A comma as the very last character adds no further owner.
		String createProcedureStatement =
					"CREATE OR REPLACE PROCEDURE "
						+ "CREATEPROCESSOWNERS(p_processInstanceId IN NUMBER, "
						+ "p_owners IN VARCHAR2)"
						+ "IS "
						+ "    p_len NUMBER; "
						+ "    p_startIndex NUMBER; "
						+ "    p_prevStart NUMBER; "
						+ "    p_endIndex NUMBER; "
						+ "BEGIN "
						+ "    p_len := LENGTHB(p_owners); "
						+ "    p_startIndex := INSTRB(p_owners, ','); "
						+ "    p_prevStart := 0; "
						+ "    p_endIndex := 0; "
						+ "    IF (p_startIndex = 0) THEN "
						+ "        insert into processinstanceowner values( "
						+ "            SUBSTRB(p_owners, p_startIndex+2, p_len-(p_startIndex+2)+1), "
						+ "            p_processInstanceId); "
						+ "    ELSE "
						+ "        WHILE (p_startIndex > 0) LOOP "
						+ "            p_endIndex := INSTRB(p_owners, ',', p_startIndex+1); "
						+ "            insert into processinstanceowner values( "
						+ "                SUBSTRB(p_owners, p_prevStart+2, (p_startIndex-(p_prevStart+2))), "
						+ "                p_processInstanceId); "
						+ "            p_prevStart := p_startIndex; "
						+ "            IF (p_endIndex > 0) THEN "
						+ "                p_startIndex := p_endIndex; "
						+ "                p_endIndex := 0; "
						+ "            ELSE "
						+ "            BEGIN "
						+ "                if (p_startIndex < p_len) THEN "
						+ "                    insert into processinstanceowner values( "
						+ "                        SUBSTRB(p_owners, p_startIndex+2), "
						+ "                        p_processInstanceId); "
						+ "                END IF; "
						+ "                p_startIndex := 0; "		
						+ "            END; "				
						+ "            END IF; " 
						+ "        END LOOP; "
						+ "    END IF; "
						+ "END createProcessOwners;";
		cLog.createdObject("procedure", "CreateProcessOwners");
		executor.exQuery(createProcedureStatement);

		// Splits p_workItemId and p_responsibles in step, pairing the n-th id with the n-th
		// responsible, in the same layout as CREATEPROCESSOWNERS. The loop follows only the commas
		// of p_responsibles, so both lists need the same number of entries. Values are inserted by
		// position, so the WorkItem column order must match the argument order.
		createProcedureStatement =
				"CREATE OR REPLACE PROCEDURE CREATEWORKITEMS "
			+   "(p_workItemId IN VARCHAR2, "
			+   "p_activityInstanceId IN NUMBER, "
			+   "p_responsibles IN VARCHAR2, "
			+   "p_state IN NUMBER, "
			+   "p_createdTime IN DATE, "
			+   "p_priority IN NUMBER, "
			+   "p_label IN VARCHAR2, "
			+   "p_processInstanceId IN NUMBER, "
			+   "p_choice IN VARCHAR, "
			+   "p_responsibleUser IN VARCHAR2, "
			+   "p_applicationContainerId IN NUMBER) "
			+   "IS "
			+   "    wi_prevStart NUMBER; "
			+   "    wi_startIndex NUMBER; "
			+   "    wi_endIndex NUMBER; "
			+   "    wi_len NUMBER; "
			+   "    p_prevStart NUMBER; "
			+   "    p_startIndex NUMBER; "
			+   "    p_endIndex NUMBER; "
			+   "    p_len NUMBER; "
			+   "BEGIN "
			+   "    wi_prevStart := 0; "
			+   "    wi_endIndex := 0; "
			+   "    wi_startIndex := INSTRB(p_workItemId, ','); "
			+   "    wi_len := LENGTHB(p_workItemId); "
			+   "    p_prevStart := 0; "
			+   "    p_endIndex := 0; "
			+   "    p_startIndex := INSTRB(p_responsibles, ','); "
			+   "    p_len := LENGTHB(p_responsibles); "
			+   "    IF (p_startIndex = 0) THEN "
			+   "        insert into WorkItem values ( "
			+   "            TO_NUMBER(SUBSTRB(p_workItemId, wi_startIndex+2, (wi_len-(wi_startIndex+2)+1))), "
			+   "            p_activityInstanceId, "
			+   "            SUBSTRB(p_responsibles, p_startIndex+2, (p_len-(p_startIndex+2)+1)), "
			+   "            p_state, "
			+   "            p_createdTime, "
			+   "            p_priority, "
			+   "            p_label, "
			+   "            p_processInstanceId, "
			+   "            p_choice, "
			+   "            p_responsibleUser, "
			+   "            p_applicationContainerId); "
			+   "    ELSE "
			+   "    BEGIN "
			+   "        WHILE (p_startIndex > 0) LOOP "
			+   "            wi_endIndex := INSTRB(p_workItemId, ',', wi_startIndex+1); "
			+   "            p_endIndex := INSTRB(p_responsibles, ',', p_startIndex+1); "
			+   "            insert into WorkItem values ( "
			+   "                TO_NUMBER(SUBSTRB(p_workItemId, wi_prevStart+2, (wi_startIndex-(wi_prevStart+2)))), "
			+   "                p_activityInstanceId, "
			+   "                SUBSTRB(p_responsibles, p_prevStart+2, (p_startIndex-(p_prevStart+2))), "
			+   "                p_state, "
			+   "                p_createdTime, "
			+   "                p_priority, "
			+   "                p_label, "
			+   "                p_processInstanceId, "
			+   "                p_choice, "
			+   "                p_responsibleUser, "
			+   "                p_applicationContainerId); "
			+   "            wi_prevStart := wi_startIndex; "
			+   "            p_prevStart := p_startIndex; "
			+   "            IF (p_endIndex > 0) THEN "
			+   "                wi_startIndex := wi_endIndex; "
			+   "                wi_endIndex := 0; "
			+   "                p_startIndex := p_endIndex; "
			+   "                p_endIndex := 0; "
			+   "            ELSE "
			+   "            BEGIN "
			+   "                IF (p_startIndex < p_len) THEN "
			+   "                    insert into WorkItem values ( "
			+   "                        TO_NUMBER(SUBSTRB(p_workItemId, wi_startIndex+2)), "
			+   "                        p_activityInstanceId, "
			+   "                        SUBSTRB(p_responsibles, p_startIndex+2), "
			+   "                        p_state, "
			+   "                        p_createdTime, "
			+   "                        p_priority, "
			+   "                        p_label, "
			+   "                        p_processInstanceId, "
			+   "                        p_choice, "
			+   "                        p_responsibleUser, "
			+   "                        p_applicationContainerId); "
			+   "                END IF; "
			+   "                p_startIndex := 0; "
			+   "            END; "
			+   "            END IF; "
			+   "        END LOOP; "
			+   "    END; "
			+   "    END IF; "				
			+   "END createWorkitems;";
		cLog.createdObject("procedure", "CreateWorkItems");
		executor.exQuery(createProcedureStatement);

		// Returns SQL text, not a date: a value X becomes TO_DATE(SUBSTR('X' , 1, 19) ,
		// 'YYYY-MM-DD HH24:MI:SS'). Nineteen characters is exactly the length of that format mask,
		// so anything after the seconds is cut off.
		createProcedureStatement =
				"CREATE OR REPLACE PROCEDURE GETDBDATE ( name in out varchar) "
			+   "IS "
			+   "BEGIN "
			+   "    name := 'TO_DATE(SUBSTR(''' || name || ''' , 1, 19) , ''YYYY-MM-DD HH24:MI:SS'')'; "
			+   "END getDBDate;";
		cLog.createdObject("procedure", "getDBDate");
		executor.exQuery(createProcedureStatement);

		// Reserves p_HowMany ids by advancing nextId; it does not commit, so the caller's
		// transaction decides when the reservation becomes visible.
		createProcedureStatement =
				"CREATE OR REPLACE PROCEDURE GETMAXID (p_ObjectType IN VARCHAR2, p_HowMany IN NUMBER) "
			+   "IS "
			+   "BEGIN "
			+   "    update maxid set nextId = nextId + p_HowMany WHERE objectType = p_ObjectType; "
			+   "END GETMAXID;";
		cLog.createdObject("procedure", "getMaxId");
		executor.exQuery(createProcedureStatement);
		
		dLog.prn(2, "createAllProcedures(): Completed");
	}

	/**
	* @throws SQLException
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#createTemporaryTables()
	*/
	public void createTemporaryTables(Table[] desiredTables)
		throws SQLException {	
	}

	/**
	 * Creates the check table like any other table.
	 *
	 * @param checkTable
	 */
	public void createCheckTable(Table checkTable) throws SQLException {
			dLog.prn(2, "createCheckTable(): Started");
			createTable(checkTable);
			dLog.prn(2, "createCheckTable(): Completed");
	}

	/**
	* @param column
	* @return
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#getDataType()
	*/
	public String getDataType(Column column) {
		return (String) typeMapping.get(column.getDataType());
	}

	/**
	* @return
	* @see com.belnonex.iflow.dbadapter.impl.upgrade.ActionHandler#getSupportedDatabase()
	*/
	public DatabaseType getSupportedDatabase() {
		return DatabaseType.ORACLE;
	}

	/**
	 * For all the columns that are not required any more.
	 */
	public void dropColumnsForTable(
		Table table,
		String[] columnNames,
		Index[] indicesForTable,
		ForeignKey[] foreignKeysForTable)
		throws SQLException {
			dLog.prn(2, "dropColumnsForTable(): Started");
		String tableName = table.getName();

		//first mark the columns as UNUSED COLUMN, then drop
		//all unused columns in one statement.
		//in the drop unused columns staement referential constraints are dropped also.
		for (int i = 0; i < columnNames.length; i++) {
			// DROP UNUSED COLUMNS also removes columns marked unused earlier, and it still runs
			// when columnNames is empty.
			executor.exQuery(
				"ALTER TABLE "
					+ tableName
					+ " SET UNUSED COLUMN "
					+ columnNames[i]);
		}

		StringBuffer query =new StringBuffer("ALTER TABLE ");
		query.append(tableName).append(" DROP UNUSED COLUMNS");
		
		executor.exQuery(query.toString());
		dLog.prn(2, "dropColumnsForTable(): Completed");
	}

	/**
	 * Creates a not null constraint by modifying column.
	 */
	public void createNotNullConstraint(
		String tableName,
		Column column,
		boolean nullable)
		throws SQLException {
			dLog.prn(2, "createNotNullConstraint(): Started");
		// Always adds NOT NULL, restating the target type from typeMapping.
		String sql =
			"ALTER TABLE "
				+ tableName
				+ " "
				+ "MODIFY"
				+ " "
				+ column.getName()
				+ " "
				+ getDataType(column)
				+ " NOT NULL";

		executor.exQuery(sql);
		dLog.prn(2, "createNotNullConstraint(): Completed");
	}

	public void deleteFromTable(String tableName) throws SQLException {
		dLog.prn(2, "deleteFromTable(): Started");
		String sql = "DELETE FROM " + tableName;
		executor.exQuery(sql);
		dLog.prn(2, "deleteFromTable(): Completed");
	}

	/**
	 * Creates the cycling sequence used for the analytics event data.
	 * 
	 * @throws SQLException     
	 */
	public void supplementAnalyticsEventMsgItem() throws SQLException {
		dLog.prn(2, "supplementAnalyticsEventMsgItem(): Started");
		
		// With CYCLE the sequence restarts at its minimum value, 1 for an ascending sequence,
		// after reaching 999999999999999999. Creating it fails if the sequence already exists.
		String sql = "CREATE SEQUENCE seq_analytic_event_data MAXVALUE 999999999999999999 CYCLE ";
		executor.exQuery(sql);
		
		dLog.prn(2, "supplementAnalyticsEventMsgItem(): Completed");
	}

}
