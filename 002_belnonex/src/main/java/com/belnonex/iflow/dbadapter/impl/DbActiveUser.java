package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
* Class for holding info about a particular active user
*/
public class DbActiveUser{

  /**
   * Logging is per instance, not static, so each DbActiveUser creates its own DebugLog.
   */
  public DebugLog dLog = new DebugLog("DbActiveUser");
	private static final String CREATE = 	"INSERT INTO ActiveUser (id, longRaw, serverName,tenantId) " +
											"VALUES (?,?,?,?)";
  private static final String DELETE_FOR_SERVERNODE = "DELETE FROM ActiveUser " +
                                                          "WHERE serverName = ?";
  private static final String DELETE_FOR_TENANT = "DELETE FROM ActiveUser " +
    "WHERE tenantId = ?";

	static private final String TABLE_NAME = "ActiveUser";
	private static final String ID_COLUMN_NAME = "id";
	private static final String LOB_COLUMN_NAME = "longRaw";

  private StatementHandler stmtHandler;

	public DbActiveUser(StatementHandler stmtHandler){
	  this.stmtHandler = stmtHandler;
	}

  /**
   * Method to delete all ActiveUser information for a particular server
   * node.
   *
   * @param serverName The name of the server for which active user
   * information should be removed.
   */
  public void deleteForServerNode(String serverName) throws SQLException{
    dLog.prn(2,"deleteForServerNode(serverName: " + serverName + ")");
    stmtHandler.setStatement(DELETE_FOR_SERVERNODE);
	  try{
      stmtHandler.setString(1, serverName);
      stmtHandler.executeUpdate();
    }finally{
      // Runs even when the update throws, so the shared handler is released on every path that got
      // past setStatement.
      stmtHandler.closeStatement();
    }
  }

  /**
   * Inserts one active-user row. The bind order 1..4 must match the CREATE column list: id,
   * longRaw, serverName, tenantId.
   */
  public void create(long clientId, byte[] data, String serverName,
                     long tenantId) throws SQLException{
    dLog.prn(2, "create(clientId: " + clientId + ", serverName: " + serverName + ")");
	  stmtHandler.setStatement(CREATE);
	  // The BLOB is bound through a DataTransferObject that carries both the id column and the LOB
	  // column, not through the raw byte array.
	  DataTransferObject dto = new DataTransferObject(TABLE_NAME);
		try{
	    stmtHandler.setLong(1, clientId);
		  dto.setColumnDetails( ID_COLUMN_NAME,  java.sql.Types.NUMERIC, String.valueOf(clientId));
		  dto.setLOBDetails( LOB_COLUMN_NAME, java.sql.Types.BLOB, data);
		  dto.addRow();
		  stmtHandler.setBlob( 2, dto);
      stmtHandler.setString(3, serverName);
      stmtHandler.setLong(4, tenantId);
      stmtHandler.executeUpdate();
    }finally{
      stmtHandler.closeStatement();
    }
  }

  /**
   * Method to delete all ActiveUser information for a particular tenant.
   *
   * @param tenantId The tenant id for which active user
   * information should be removed.
   */
  public void deleteForTenant(long tenantId) throws SQLException{
    dLog.prn(2,"deleteForTenant(" + tenantId + ")");
  	try{
	    // Here setStatement is inside the try, so closeStatement also runs if preparing the
	    // statement fails.
	    stmtHandler.setStatement(DELETE_FOR_TENANT);
      stmtHandler.setLong(1, tenantId);
      stmtHandler.executeUpdate();
    }finally{
      stmtHandler.closeStatement();
    }
  }


}
