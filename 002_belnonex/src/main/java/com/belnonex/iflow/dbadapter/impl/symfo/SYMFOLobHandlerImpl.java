/*
 * Adapts LobHandlerImpl for Symfoware by treating CLOB columns as BLOBs: text is read through
 * getBlobValue and decoded, and it is written through setBlobValue.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DataTransferObject;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.LobHandlerImpl;
import com.belnonex.iflow.dbadapter.intf.LobHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SYMFOLobHandlerImpl extends LobHandlerImpl implements LobHandler {


  private static DebugLog dLog = new DebugLog("LobHandlerImpl");

  /*
  *  For Symfoware, CLOB data is fetched/updated as a byte array stream.
  */

  @Override
  public String getClobValue(ResultSet rs, String colName)
    throws SQLException {
    dLog.prn(2, "getClobValue(): Started");

  // The column's bytes are decoded as UTF-8; if decoding throws, the return at the end decodes the
  // same bytes with the platform default charset.
  byte[] bytes=    getBlobValue(rs, colName);
         try {
         dLog.prn(2, "getClobValue(): Completed");
         return new String(bytes,"UTF-8");
         } catch (Exception e) {
           dLog.prn(2, "getClobValue(): Completed");
         }
  return new String(bytes);
  }

  @Override
  public void setClobValue(PreparedStatement stmt, int colIndex,
                           DataTransferObject data)
    throws SQLException {
    dLog.prn(2, "setClobValue(): Started");

    try {
      // Writing reuses the BLOB path, so the CLOB content in data reaches the column as bytes; any
      // failure is rethrown as an SQLException.
      setBlobValue(stmt,colIndex,data);
    } catch (Exception e) {
      DbUtilities.catchAndThrowAsSQLException(e, "SYMFOLobHandlerImpl.setClobValue");
    }

   dLog.prn(2, "setClobValue(): Completed");

  }





}
