package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Util class to browse the database tables and their columns,
 * get the class for a column and create a data item for a column.
 */
public class JdbcBrowser {
	/**
	 * A single connection is opened lazily and reused by every lookup until close.
	 */
	private Connection conn;
	private String dburl;
	private String dbuser;
	private String dbpwd;

	/**
	 * Ctor
	 * @param driverClsName The jdbc driver class name
	 * @param dbUrl The jdbc database URL to use
	 */
	public JdbcBrowser(String driverClsName,
					   String dbUrl,
					   String dbUser,
					   String dbPwd) throws Exception {
		// Loading the driver class here lets DriverManager find it. No connection is opened yet.
		Class.forName(driverClsName) ; // load the driver
		conn = null;
		dburl = dbUrl;
		this.dbuser = dbUser;
		this.dbpwd = dbPwd;
	}

	/**
	 * Get connection to the database.  Returns a connection
	 * if one already exists.
	 * @return Connection
	 * @throws SQLException If SQL exception occurs
	 */
	protected Connection getConn () throws SQLException {
		if (this.conn == null) {
			try {
				// A null or blank user means connecting with the URL alone, and the password is
				// not used.
				if(this.dbuser == null || this.dbuser.trim().length() == 0)
					this.conn = DriverManager.getConnection(dburl) ;
				else
					this.conn = DriverManager.getConnection(dburl, dbuser, dbpwd);
			}
			catch (SQLException sqle) {
				// The user sees the URL in a dialog, and the caller still receives the exception.
				WindowUtil.errDlg(21067, dburl);
				throw sqle ;
			}
		}

		return this.conn ;
	}
	
	public String[] getSchemas() throws SQLException {
		ArrayList schemaList = new ArrayList();
		
		DatabaseMetaData metaData = getConn().getMetaData();
		ResultSet rs = metaData.getSchemas();
		
		try {
			while (rs.next()) {
				String schemaName = rs.getString("TABLE_SCHEM");
				schemaList.add(schemaName) ;
			}
		} finally {
			rs.close();
		}
		
		// No schemas gives null, while getTableNames gives an empty array and geColumnNames gives
		// null, so callers must handle each case differently.
		if(schemaList.size() == 0) {
			return null;
		}
		
		String[] schemaNameList = (String[])schemaList.toArray(new String[schemaList.size()]);
		Arrays.sort(schemaNameList, String.CASE_INSENSITIVE_ORDER);
		
		return schemaNameList;
	}

	/**
	 * Get the names of the table in this database
	 * @return String[] of table names
	 * @throws SQLException If SQL exception occurs
	 */
	public String[] getTableNames(String schema) throws SQLException {
		ArrayList tList = new ArrayList() ;

		DatabaseMetaData metaData = getConn().getMetaData();
		// A null catalog and null types match every table type, and a null schema does not filter
		// by schema.
		ResultSet rs = metaData.getTables(null, schema, null, null) ;

		try {
			while (rs.next()) {
				String tabName = rs.getString("TABLE_NAME") ;
				tList.add(tabName) ;
			}
		} finally {
			rs.close();
		}
		
		if (tList.size() == 0)  
			return new String[0] ;

		// sort case insensitive
		String[] tableNames = (String[]) tList.toArray(new String[tList.size()]) ;
		// Case-insensitive ordering puts "items" before "Orders", while natural order would put
		// the upper-case name first.
		Arrays.sort(tableNames, String.CASE_INSENSITIVE_ORDER) ;

		return tableNames ;
	}
	
	/**
	 * Get names of columns for the given table
	 * @param tabName The table name
	 * @return String[] of column names
	 * @throws SQLException
	 */
	public String[] geColumnNames(String schema, String tabName) throws SQLException {
		ArrayList colList = new ArrayList() ;

		DatabaseMetaData metaData = getConn().getMetaData();
		ResultSet rs = metaData.getColumns(null, schema, tabName, null) ;

		try {
			while (rs.next()) {
				String colName = rs.getString("COLUMN_NAME") ;
				colList.add(colName) ;
			}
		} finally {
			rs.close();
		}
		
		if (colList.size() == 0)  
			return null ;

		// sort case insensitive
		String[] colNames = (String[]) colList.toArray(new String[colList.size()]) ;
		Arrays.sort(colNames, String.CASE_INSENSITIVE_ORDER) ;

		return colNames ;
	}

	/**
	 * Close connection
	 */
	public void close() throws SQLException {
		if (this.conn != null)
			this.conn.close() ;
	}
	
	/**
	 * Find the scale of the given TABLE_NAME and COLUMN_NAME
	 * @param schemaPattern The schema name
	 * @param tabName The table name
	 * @param colName The column name
	 * @return column scale
	 */
	public int getDataTypeScaleForColumn(String schemaPattern,
									 	 String tabName,
									 	 String colName) throws SQLException {
		int scale = 0;
												
		DatabaseMetaData metaData = getConn().getMetaData();
		// Get columns for this table
		ResultSet rs = metaData.getColumns(null, schemaPattern, tabName, colName) ;
	
		try {
			if (rs.next()) {
				scale = rs.getInt("DECIMAL_DIGITS");
			}
		} finally {
			rs.close();
		}
		return scale;
	}

	/**
	 * Find the UDA data types for the given TABLE_NAME and COLUMN_NAME
	 * @param schemaPattern The schema name
	 * @param tabName The table name 
	 * @param colName The column name
	 * @return UDA data types
	 */
	public String[] getDataItemRefTypeForColumn(String schemaPattern,
												String tabName,
												String colName) throws SQLException, ModelException {
		DatabaseMetaData metaData = getConn().getMetaData();
		// Get columns for this table
		ResultSet rs = metaData.getColumns(null, schemaPattern, tabName, colName) ;
		// -1 has no entry in the map, so a missing column yields null types.
		int i = -1; //dataType : -1 is not used on java.sql.types
		int scale = 0;
		int colSize = 0;
	
		try {
			if (rs.next()) {
				i = rs.getInt("DATA_TYPE") ; //Jdbc type can't be null
				scale = rs.getInt("DECIMAL_DIGITS");
				colSize = rs.getInt("COLUMN_SIZE");
			}
		} finally {
			rs.close();
		}
		
		// A fresh map is built on each call because the DOUBLE, NUMERIC and DECIMAL lists depend
		// on this column's size and scale.
		return SqlTypeToUdaTypeMap.getInstance(colSize, scale).getUdaDataTypes(i) ;
	}

	/**
	 * Create a data item for the given column
	 * @param schemaPattern The schema name
	 * @param tabName The table name
	 * @param colName The column name
	 * @param itemName The item name
	 * @param p The plan
	 * @return DataItemRef
	 */
	public DataItemRef createNewDataItemRefForElement(String schemaPattern,
													  String tabName,
													  String colName,
													  String itemName,
													  Plan p) throws SQLException, ModelException {
		DatabaseMetaData metaData = getConn().getMetaData();
		// Get columns for this table
		ResultSet rs = metaData.getColumns(null, schemaPattern, tabName, colName) ;

		int i = -1 ;  //uses impossible datatype, thus unknown error
		int scale = 0; 
		int colSize = 0;
		try {
			if (rs.next()) {
				i = rs.getInt("DATA_TYPE") ; //Jdbc type can't be null
				scale = rs.getInt("DECIMAL_DIGITS");
				colSize = rs.getInt("COLUMN_SIZE");
			}
		} finally {
			rs.close();
		}
		
		// get UDA type 
		String newClsName = SqlTypeToUdaTypeMap.getInstance(colSize, scale).getNewUdaDataType(i);
		
		// Create new data item
		DataItemRef nDir = p.addDataItemRef(itemName, newClsName) ;
		
		// The default value carries one zero per scale digit: scale 2 gives "0.00" and scale 0
		// gives "0.".
		if (newClsName.equalsIgnoreCase("BIGDECIMAL")) {
			StringBuffer buffer = new StringBuffer("0.");
			for (int j = 0; j < scale; j++) {
				buffer.append('0');	
			}
			nDir.setValue(buffer.toString());
		}
		return nDir ;
	}

	/** mapping from JDBC type java.sql.Types to UDA types.
	 *  0..N UDA types are returned. JDBC type is typically numeric
	 *  then DECIMAL can be returned as Big decimal.
	 *  Where JDBC type is char/varchar, both UDA INTEGER and STRING are allowed.
	 */
	protected static class SqlTypeToUdaTypeMap extends HashMap {
		private static SqlTypeToUdaTypeMap me = null ;
		
		//column scale
		private int colScale = -1;
		//column size
		private int colSize = 0;
	
		private SqlTypeToUdaTypeMap(int sz, int scale) {
			// Sixteen holds the nineteen JDBC types below after resizing.
			super(16) ;
			colScale = scale;
			colSize = sz;
			
			// BOOLEAN
			String[] boolean_UDA = { "BOOLEAN", "STRING"} ;
			this.put(new Integer(java.sql.Types.BIT), boolean_UDA) ;
			this.put(new Integer(java.sql.Types.BOOLEAN), boolean_UDA) ;
			
			// STRING
			String[] string_UDA = { "STRING", "BIGDECIMAL", "INTEGER", "LONG"} ;
			this.put(new Integer(java.sql.Types.CHAR), string_UDA) ;
			this.put(new Integer(java.sql.Types.VARCHAR), string_UDA) ;
						
			// DATE
			String[] date_UDA = { "DATE", "STRING"} ;
			this.put(new Integer(java.sql.Types.DATE), date_UDA) ;
			// TIME maps only to STRING.
			this.put(new Integer(java.sql.Types.TIME), new String[] {"STRING"}) ;
			this.put(new Integer(java.sql.Types.TIMESTAMP), date_UDA) ;
			
			// INTEGER
			String[] int_UDA = { "INTEGER", "BIGDECIMAL", "STRING", "LONG", "FLOAT"} ;
			this.put(new Integer(java.sql.Types.BIGINT), int_UDA) ;
			this.put(new Integer(java.sql.Types.INTEGER), int_UDA) ;
			this.put(new Integer(java.sql.Types.TINYINT), int_UDA) ;
			this.put(new Integer(java.sql.Types.SMALLINT), int_UDA) ;
			
			// FLOAT
			String[] float_UDA = { "FLOAT", "BIGDECIMAL", "STRING"} ;
			this.put(new Integer(java.sql.Types.REAL), float_UDA) ;
			this.put(new Integer(java.sql.Types.FLOAT), float_UDA) ;
			String[] double_UDA = null;
			
			// A whole-number column of up to 10 digits may also map to INTEGER. For example, size
			// 10 and scale 0 give BIGDECIMAL, STRING and INTEGER, while size 12 and scale 2 give
			// only BIGDECIMAL and STRING.
			if (colSize <= 10 && colScale == 0) { //most probably we are dealing with oracle number column 
				double_UDA = new String[] {"BIGDECIMAL","STRING", "INTEGER",} ;
			} else {
				double_UDA = new String[] {"BIGDECIMAL","STRING",} ;
			}
			this.put(new Integer(java.sql.Types.DOUBLE), double_UDA) ;
			this.put(new Integer(java.sql.Types.NUMERIC), double_UDA) ;	
			this.put(new Integer(java.sql.Types.DECIMAL), double_UDA) ;		
		}
		
		/**
		 * Each call builds a new map, so size and scale from one column never leak into another.
		 */
		static SqlTypeToUdaTypeMap getInstance(int colSize, int colScale) {
			return new SqlTypeToUdaTypeMap(colSize, colScale) ;
		}
		
		/**
		 * Get Uda data types for an Sql typed fields, data type -1 used as unknown for jdbc,
		 * thus means error, jdbc should never use it.
		 * @param jdbcType The jdbc type
		 * @return UDA types
		 */
		String[] getUdaDataTypes(int jdbcType){ 
			// Returns null for a JDBC type that has no entry.
			return (String[]) get(new Integer(jdbcType)) ; 
		}
		
		/**
		 * Get first UDA type of possible list of mapping
		 * @param jdbcType
		 * @return String
		 */
		String getNewUdaDataType(int jdbcType){ 
			String[] udaTypes = getUdaDataTypes(jdbcType) ;
			// An unmapped type gives null, which the plan refuses as a data item type.
			return udaTypes == null ? null : udaTypes[0] ;
		}
	}
}
