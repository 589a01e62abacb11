package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Performs the database operations for the WLUdaValues table.
 *
 *
 */
public class DbWLUdaValues
{
/* DebugLog for this class. */
private DebugLog dLog = new DebugLog("DbWLUdaValues");

/* StatementHandler for accessing db. */
protected StatementHandler _stmtHandler;

/**
 * Constructor - initialize with StatementHandler object.
 * @param stmtHandler StatementHandler
 */
public DbWLUdaValues(StatementHandler stmtHandler)
{
	
	_stmtHandler = stmtHandler;
	
}

/* SQL statements */
private static final String SQL_CREATE =
	"INSERT INTO WLUdaValues (processInstanceId, udaName, udaId, udaType, bigdecimalValue, stringValue, intValue, longValue, dateValue, booleanValue, floatValue)" +																					   
	" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

/**
 * Removes every Uda row of the instance, whatever its name; delete(long, NameValueStruct[])
 * removes only the named ones.
 */
private static final String SQL_DELETE_FOR_PROCESS =
	"DELETE FROM WLUdaValues WHERE processInstanceId = ?";

/**
 * The seven value columns come first, in the order getTypeForUdaColumnPosition lists them, so
 * setUdaValueInStatement fills indexes 1 to 7; the key columns follow at 8 and 9.
 */
private static final String SQL_UPDATE =
	"UPDATE WLUdaValues SET bigdecimalValue = ?, stringValue = ?, intValue = ?, longValue = ?, dateValue = ?, booleanValue = ?, floatValue = ?" +
	" WHERE processInstanceId = ? AND udaName = ?";

/**
 * getUdaValue reads by these column positions: 1 udaName, 2 udaType, 3 bigdecimalValue and so on
 * up to 9 floatValue.
 */
private static final String SQL_GET =
    "SELECT udaName, udaType, bigdecimalValue, stringValue, intValue, longValue, dateValue, booleanValue, floatValue" +
	" FROM WLUdaValues WHERE processInstanceId = ?";
	
	private static final String SQL_GET_UDALIST =
    "SELECT "+
	"udaId, udaName" +
	" FROM WLUdaValues WHERE processInstanceId = ?";	
/**
 * This function is used to delete the given UdaValues
 * for a particular processInstanceId.
 *
 * @param processInstanceId the processInstanceId value of the
 * following WLUdaValues record to be deleted
 * @param nvs the Udas to be deleted, identified by name
 * @throws SQLException any database related exceptions will be thrown.
 */
public void delete(long processInstanceId, NameValueStruct nvs[])
throws SQLException
{
	dLog.prn(2, "delete(" + "" + processInstanceId + ")");
	String SQL_DELETE =
	"DELETE FROM WLUdaValues WHERE processInstanceId = ? AND udaName = ?";
		
		
	
	_stmtHandler.setStatement(SQL_DELETE);
	try
	{
		// Both parameters are bound again for every name, so one prepared delete serves each row.
		// An empty array deletes nothing.
		for(int i=0;i<nvs.length;i++)
		{	
			_stmtHandler.setLong(1, processInstanceId);
                        _stmtHandler.setString(2, nvs[i].name);

			_stmtHandler.executeBatchSQL(false); 
		}
		_stmtHandler.clearBatchSQL(false);
		
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}

/**
 * This function is used to modify/update the UdaValues
 * for a particular processInstanceId.
 * @param processInstanceId  the processInstanceId of the Uda
 * @param nvs the Udas with their new values
 * @throws SQLException any database related exceptions will be thrown.
 * @throws DbOperationFailed If a particular Uda value has an unsupported type
 * then this exception will be thrown.
 */
public void update(long processInstanceId, NameValueStruct nvs[]) 
throws SQLException, DbOperationFailed
{
	dLog.prn(2, "update(" + "" + processInstanceId + ")");
		
	_stmtHandler.setStatement(SQL_UPDATE);
	try
	{
		for(int i=0;i<nvs.length;i++)
		{	
			// Value columns take indexes 1 to 7 and the keys follow at 8 and 9. udaType is not
			// rewritten, so getUdaValue reads the new value back only if it has the type the row
			// was created with.
			setUdaValueInStatement(_stmtHandler, nvs[i], 1);
			_stmtHandler.setLong(8, processInstanceId);
			_stmtHandler.setString(9, nvs[i].name);

			_stmtHandler.executeBatchSQL(false); 
		}
		_stmtHandler.clearBatchSQL(false);
        }
	finally
	{
		_stmtHandler.closeStatement();
	}
}


/**
 * This function is used to delete all Uda values for a processInstance
 * corresponding to its processInstanceId.
 *
 * @param processInstanceId the processInstanceId value of the
 * following WLUdaValues record to be deleted
 * @throws SQLException any database related exceptions will be thrown.
 */
void deleteForProcessInstance(long processInstanceId)
throws SQLException
{
	dLog.prn(2, "deleteForProcessInstance(" + processInstanceId + ")");
	_stmtHandler.setStatement(SQL_DELETE_FOR_PROCESS);
	try
	{
		_stmtHandler.setLong(1, processInstanceId);
		_stmtHandler.executeUpdate();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}

/**
 * This function is used to create the Uda values
 * in the database per processInstanceId.
 *
 * @param processInstanceId the processInstanceId of the following
 * WLUdaValues record to be created
 * @param nvs the Udas for which the executeBatchSQL
 * statement needs to be performed on the WLUdaValues table.
 * @throws SQLException any database related exceptions will be thrown.
 * @throws DbOperationFailed if a Uda value has an unsupported type.
 */
public void create(long processInstanceId, NameValueStruct nvs[])
throws SQLException, DbOperationFailed
{
	dLog.prn(2, "create(" + processInstanceId + ")");
	try
	{
		String query = SQL_CREATE;
		_stmtHandler.setStatement(query);
		for (int i=0; i < nvs.length; i++)
		{
			NameValueStruct nv = nvs[i];
			// UdaType at index 4 is what getUdaValue later switches on, and the value columns
			// start at index 5 right after it.
			_stmtHandler.setLong(1, processInstanceId);
			_stmtHandler.setString(2, nv.name);
			/* UdaId */
			_stmtHandler.setString(3, nv.id);
			/* UdaType */
			_stmtHandler.setInt(4, nv.ve.type);
			/* specific Uda stuff: */
			setUdaValueInStatement(_stmtHandler, nv, 5);
			_stmtHandler.executeBatchSQL(false);
		}
		_stmtHandler.clearBatchSQL(false);
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
}

/**
 * Read the Uda values of a specific processinstance from database.
 * @param processInstanceId the processInstanceId of the Udas
 * @return the Uda values keyed by Uda name
 * @throws SQLException any database related exceptions will be thrown
 * @throws DbOperationFailed Exceptions thrown if a Uda type is not supported.
 */
public Hashtable get(long processInstanceId)
throws SQLException, DbOperationFailed
{
	dLog.prn(2, "get(processinstanceId = "+processInstanceId+")");

	// read Uda's
        Hashtable udas = new Hashtable ();
	_stmtHandler.setStatement(SQL_GET);
	try
	{
		_stmtHandler.setLong(1, processInstanceId);

		ResultSet rs = _stmtHandler.executeQuery();
		// getUdaValue never returns null, so Hashtable.put accepts the value. A null udaName makes
		// put throw NullPointerException, and a repeated name keeps the last row read.
		while (rs.next())
		{
				Object value = getUdaValue(rs);
		                udas.put(rs.getString(1), value);				
		}
		rs.close();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
        return udas;
}

/**
 * Read the uda list of a specific processinstance
 * @param processInstanceId the processInstanceId of the Udas
 * @return the Uda names keyed by Uda id
 * @throws SQLException any database related exceptions will be thrown
 * @throws DbOperationFailed Exceptions thrown
 */
public Hashtable getUdaList(long processInstanceId)
throws SQLException, DbOperationFailed
{
	dLog.prn(2, "getUdaList(processinstanceId = "+processInstanceId+")");

	// read Uda's
        Hashtable udas = new Hashtable ();
	_stmtHandler.setStatement(SQL_GET_UDALIST);
	try
	{
		_stmtHandler.setLong(1, processInstanceId);

		ResultSet rs = _stmtHandler.executeQuery();
		// The map is keyed by udaId with udaName as the value. A null in either column makes
		// Hashtable.put throw NullPointerException, and a repeated id keeps the last row's name.
		while (rs.next())
		{
				Object value = rs.getString(2);
		                udas.put(rs.getString(1), value);				
		}
		rs.close();
	}
	finally
	{
		_stmtHandler.closeStatement();
	}
        return udas;
}

/**
 * Utility function to access result set object
 * @param rs ResultSet to retrieve from
 * @return property
 * @throws SQLException any database related exceptions will be thrown
 * @throws DbOperationFailed Exceptions thrown if the Uda type is not supported
 */
private Object getUdaValue(ResultSet rs)
throws SQLException, DbOperationFailed
{
	Object property = null;
	// udaType selects the single value column that was filled at insert; the other value columns
	// hold NULL.
	int udaType = rs.getInt(2);
	
	switch(udaType)
	{
	case 1: // string
		{
			String val = rs.getString(4);
			
			// A NULL string column is returned as an empty string, so the map never receives null.
			if(val==null)
				val="";
			
			property = val;
			break;
		}
	// For SQL NULL, JDBC getLong, getInt, getFloat and getBoolean return 0, 0.0 or false, so those
	// types never yield null.
	case 4: // long
		{
			property = new Long(rs.getLong(6));
			break;
		}
	case 2: // int
		{
			property = new Integer(rs.getInt(5));
			break;
		}
	case 8: // big decimal
		{
			// Stored as text. NULL or blank text reads as zero: "12.50" gives 12.50, "  " gives 0.
			property = new BigDecimal(0.0);
			String val = rs.getString(3);
			if(val!=null && val.trim().length()>0)
				property = new BigDecimal(val);
			break;
		}
	case 3: // float
		{
			property = new Float(rs.getFloat(9));
			break;
		}
	case 9: // date
		{
			// dateValue holds epoch milliseconds, as written by setUdaValueInStatement; NULL reads
			// as 0, the epoch itself.
			property = new java.util.Date(rs.getLong(7));
			break;
		}
	case 0: // boolean
		{
			property = new Boolean(rs.getBoolean(8));
			break;
		}
	default:
		{
			DbOperationFailed sof = new DbOperationFailed(23204);
			sof.setParam(0,udaType);
			throw sof;
		}
	}
	
	return property;
}
/**
 * Utility function to set the generic column (UDA-column) in an query.<br>
 * The column matching the Uda type gets the value, all others are set to null.
 * @param handler StatementHandler to store into
 * @param nv nv contains the uda data to store
 * @param startIndexInQuery <i>where</i> to store the (next) column(s) in the query:
 * the index of the first Uda value column
 * @throws DbOperationFailed Exceptions thrown
 */
private void setUdaValueInStatement
  (StatementHandler handler, NameValueStruct nv, int startIndexInQuery)
  throws DbOperationFailed, SQLException
{
  boolean validType = false;
  // There are seven value columns. A start of 5 (create) binds 5 to 11, and a start of 1 (update)
  // binds 1 to 7.
  int endIndex = startIndexInQuery + 6; // # of columns - 1
  for ( int i = startIndexInQuery; i <= endIndex ; i++ )
  {
    int type = nv.ve.type;
    // All seven columns are bound on every call. The matching one gets the value and the rest get
    // NULL of their own SQL type, so no parameter keeps a value from the previous row. For
    // example, an int Uda (type 2) at start 5 sets index 7 and nulls 5, 6, 8, 9, 10 and 11.
    int columnType = getTypeForUdaColumnPosition(i-startIndexInQuery);
    
    if(columnType==type)
    {
    validType = true;
    switch (type)
    {
    case 1: // string
      handler.setString(i, nv.ve.value);
      break;
      
    case 4: // long
      // Text that Long, Integer or Float cannot parse throws NumberFormatException. Boolean gives
      // true only for "true" in any case and false for anything else.
      handler.setLong(i, new Long(nv.ve.value).longValue());
      break;

    case 2: // int
      handler.setInt(i, new Integer(nv.ve.value).intValue());
      break;

    case 8: // big decimal, stored as string
      handler.setString(i, nv.ve.value);
      break;

    case 3: // float
      handler.setFloat(i, new Float(nv.ve.value).floatValue());
      break;

    case 9: // date, stored as milliseconds
      handler.setLong(i, new Long(nv.ve.value).longValue());
      break;

    case 0: // boolean
      handler.setBoolean(i, new Boolean(nv.ve.value).booleanValue());
      break;

    default:
      throw new DbOperationFailed(19508);
    }
  }
    else 
    {        
     try
      {
        handler.setNull(i, DataTypeEnum.getMappingToSQLDataType(columnType));
      }
      catch(ServerOperationFailed e) {
        throw new DbOperationFailed(19508, e);
      }
    }
  }
  /* no column matched the uda type */
  if ( !validType )
    throw new DbOperationFailed(19508);
}

/**
 * Utility function: get the type of column for given index
 * in generic columns for Uda "query operations".
 */
protected int getTypeForUdaColumnPosition(int position)
	throws DbOperationFailed 
{
	// This order must match the value columns in SQL_CREATE and SQL_UPDATE; changing one means
	// changing the others.
	switch (position)
	{
 		case 0: return 8; // bigdecimalValue
		case 1: return 1; // stringValue
		case 2: return 2; // intValue
		case 3: return 4; // longValue
		case 4: return 9; // dateValue
		case 5: return 0; // booleanValue
		case 6: return 3; // floatValue
		default: throw new DbOperationFailed(19508);
	}
}

}
