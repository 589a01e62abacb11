package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.impl.symfo.SYMFOLobHandlerImpl;
import com.belnonex.iflow.dbadapter.intf.LobHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Provides DataHandlerFactory for getting different types of LobHandlers
 * based on the database used 
 */



public class DbDataHandlerFactory {
  /**
   * Cached for the life of the class, so the first connection's database product decides the
   * handler for all later callers.
   */
  private static LobHandler _lobHandler = null;
  
  private DbDataHandlerFactory() {
  }
  
  private static DebugLog dLog =
    new DebugLog("DbDataHandlerFactory");
  
  /**
   * Returns the LobHandler.
   * 
   * The handler is created on first use without synchronization.
   */
  static LobHandler getLobHandler(Connection conn) {
    if (_lobHandler == null) {
      try {
        // Case-sensitive substring match on the product name. Any other database gets the default
        // handler.
        if (conn.getMetaData().getDatabaseProductName().indexOf("SymfoWARE") != -1) {
          _lobHandler = new SYMFOLobHandlerImpl();
        } else {
          _lobHandler = new LobHandlerImpl();
        }
      } catch (SQLException sqe) {
        dLog.prn(0, "Unable to set the LobHandler, using the default LobHandler " + sqe);
        dLog.prnEx(sqe, "getLobHandler");
        // The fallback is cached too, so a metadata failure is not retried on later calls.
        _lobHandler = new LobHandlerImpl();
      }
    }
    return _lobHandler;
  }
}
