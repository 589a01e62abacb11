/*
 * Inserts one archived process definition row through the statement handler inherited from
 * DbArchivedProcessDefinition. It binds the id, the label, a lowercased copy of the label, the XML
 * text as a LOB and the application container id, then runs a single update. The XML is passed
 * through a DataTransferObject that records the row id column and the LOB bytes. Any failure is
 * rethrown as SQLException, and the statement is closed in every case.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ArchivedProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.impl.DbArchivedProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
 * Class encapsulating SQL operations on the
 * ArchivedProcessDefinition table.
 */
public final class SYMFOArchivedProcessDefinition extends DbArchivedProcessDefinition {

  	public static DebugLog dLog = new DebugLog("SYMFOArchivedProcessDefinition");
	
  
  private static final String SQL_CREATE =
      "INSERT INTO ArchivedProcessDefinition(" +
          " id," +
          " label," +
          " labelLower," +
          " xmlString," +
          " applicationContainerId" +
      ") VALUES(?,?,?,?,?)";

	/**
	 * Create an DbArchivedProcessDefinition. This instantiates
	 * an object to interact with the ArchivedProcessDefinition table in the
	 * database.
	 */
	public SYMFOArchivedProcessDefinition(StatementHandler stmtHandler) {
		super(stmtHandler);
	}

	/**
	 * Make instances of this APD definition structure persistent.
	 */
	public void create (ArchivedProcessDefinitionStruct archivedPDs)
		throws SQLException 
	{
		dLog.prn(2,"create(archivedPDs)");
		_stmtHandler.setStatement(SQL_CREATE);
		DataTransferObject _data = new DataTransferObject(tableName);
		

		try {
			_stmtHandler.setLong(1, archivedPDs.id);
			_stmtHandler.setString(2, archivedPDs.label);
			// A null label is bound as an empty string in labelLower, so toLowerCase is never
			// called on null.
			if(archivedPDs.label==null)
				_stmtHandler.setString(3, "");
			else		
				_stmtHandler.setString(3, archivedPDs.label.toLowerCase());
			// The DataTransferObject needs the row id as a string alongside the LOB, so the LOB
			// can be tied to the row being inserted.
			_data.setColumnDetails(idColumnName, 2, archivedPDs.id+"");
            // A null xmlString throws NullPointerException here, and the catch below turns it into
            // an SQLException.
            _data.setLOBDetails(lobColumnName, 2005, archivedPDs.xmlString.getBytes("UTF-8"));
            _data.addRow();
            _stmtHandler.setClob(4, _data);
			_stmtHandler.setLong(5, archivedPDs.applicationContainerId);
			_stmtHandler.executeUpdate();
		}
		catch (Exception e) 
		{
			DbUtilities.catchAndThrowAsSQLException(e,"create");
		}
		finally 
		{
			_stmtHandler.closeStatement();
			_data = null;
		}
	}
}
