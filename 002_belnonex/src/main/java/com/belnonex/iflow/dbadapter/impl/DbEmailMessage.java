package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.EmailMessageStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Description:
 * Adapter YPDB_EmailMessage table
 *
 * */
public class DbEmailMessage {

  //debug log
  public DebugLog dLog = new DebugLog("DbEmailMessage");
  /**
   * The StatementHandler used for sql creation and execution
   * furthermore can create sql result set for extraction values
   */
  protected StatementHandler _stmtHandler = null;

  //SQL strings for performing DB operations
  private static final String SQL_CREATE = "INSERT INTO EmailMessage (msgId, serverName, subject, dateSent, fromAddress, isProcessed, tenantId) VALUES (?, ?, ?, ?, ?, ?, ?)";
  /**
   * Messages are identified by msgId plus lower-cased server name. tenantId is not part of the
   * lookup.
   */
  private static final String SQL_IS_MESSAGE_EXISTS = "SELECT msgId FROM EmailMessage WHERE msgId = ? AND serverName = ?";
  /**
   * Strict less-than, so a message sent exactly at the given time is kept.
   */
  private static final String SQL_DELETE = "DELETE FROM EmailMessage WHERE tenantId = ? AND dateSent < ? ";
  private static final String SQL_DELETE_FOR_TENANT = "DELETE FROM EmailMessage WHERE tenantId = ? ";

  /**
   * Constructor.
   * Takes as a parameter StatementHandler which will be used
   * for database access
   * @param stmtHandler StatementHandler used to create and execute sql statements
   */
  public DbEmailMessage(StatementHandler stmtHandler) {
    this._stmtHandler = stmtHandler;
  }

  /**
   * Searches for the message in the YPDB_EmailMessage
   * @param ems emailMessage to be checked
   * @return true if message exists
   */
  public boolean isMessageExists(EmailMessageStruct ems) throws SQLException {
    //A null message is reported as not existing
    if(ems == null) {
        dLog.prn(2,"isMessageExists(null)");
        return false;
    } 
    dLog.prn(2,"isMessageExists(" +ems.getUID()+ ", " +ems.getServerName() + ")");
    ResultSet rs = null;
    boolean result = false;
    try {
        // get statement
        _stmtHandler.setStatement(SQL_IS_MESSAGE_EXISTS);
        // set message UID and server name in statement
        _stmtHandler.setString(1, ems.getUID());
        // a missing server name is stored as empty string by create()
        if(ems.getServerName() == null) {
            _stmtHandler.setString(2, "");
        } else {
            // Lower-cased to match the form create stores, so server names differing only in case
            // count as the same message.
            _stmtHandler.setString(2, ems.getServerName().toLowerCase());
        }

        rs = _stmtHandler.executeQuery();

        String fetchedUid = null;
        //Fetch the result and return true if result is not null
        while (rs.next()) {
            fetchedUid = rs.getString("msgId");
        }
        if (fetchedUid == null) {
            result = false;
        } else {
            result = true;
        }
    } catch (Exception ex) {
        // Every failure, including a null UID from the message, reaches the caller as
        // SQLException.
        DbUtilities.catchAndThrowAsSQLException(ex, "DbEmailMesage.isMessageExists");
    } finally {
        // The result set is closed before the statement that produced it.
        if (rs != null) {
            rs.close();
        }
        _stmtHandler.closeStatement();
    }
    return result;
  }

  /**
   * Inserts the emailMessage data into YPDB_EmailMessage table.
   * @param ems emailMessage
   * @exception SQLException
   */
  public void create(EmailMessageStruct ems) throws SQLException {

    dLog.prn(2,"create()");
    // dateSent must be non-null, since getTime() is called on it. A null ems or dateSent is
    // wrapped as SQLException. isProcessed is always inserted as 0.
    try {
        // set statement
        _stmtHandler.setStatement(SQL_CREATE);
        // insert email message UID into YPDB_EmailMessage table 
        _stmtHandler.setString(1, ems.getUID());
        // a missing server name is stored as empty string
        if(ems.getServerName() == null) {
            _stmtHandler.setString(2, "");
        } else {
            _stmtHandler.setString(2, ems.getServerName().toLowerCase());
        }
        // insert email message subject into YPDB_EmailMessage table
        _stmtHandler.setString(3, ems.getSubject());
        // insert email message date into YPDB_EmailMessage table
        java.sql.Timestamp timestamp = new java.sql.Timestamp(ems.getDateSent().getTime());
        _stmtHandler.setTimestamp(4, timestamp);
        // insert email message from into YPDB_EmailMessage table
        _stmtHandler.setString(5, ems.getFrom());
        // insert email message isProcessed into YPDB_EmailMessage table
        _stmtHandler.setInt(6, 0);
        // insert tenantId into the YPDB_EmailMessage table.
        _stmtHandler.setLong(7, ems.getTenantId());
        //Execute the insert
        _stmtHandler.executeUpdate();
    } catch (Exception ex) {
        DbUtilities.catchAndThrowAsSQLException(ex, "DbEmailMessage.create");
    } finally {
        _stmtHandler.closeStatement();
    }
  }

  /**
   * Deletes the records from YPDB_EmailMessage which is older than given date by'timeStamp'
   * @param tenantId tenant id
   * @param timeStamp messages sent before this time are deleted
   * @exception SQLException
   */
  public void delete(long tenantId, long timeStamp) throws SQLException {
    dLog.prn(2,"delete( tenantId : " + tenantId +")");
    // String for sql statement
    _stmtHandler.setStatement(SQL_DELETE);
    try {
        //set prepared statement
        _stmtHandler.setLong(1, tenantId);
        // timeStamp is milliseconds since the epoch, as the java.sql.Timestamp(long) constructor
        // expects.
        java.sql.Timestamp timestamp = new java.sql.Timestamp(timeStamp);
        _stmtHandler.setTimestamp(2, timestamp);
        // The deleted-row count is only logged, not returned.
        int noOfRecs = _stmtHandler.executeUpdate();
        dLog.prn(2,"delete() - No of records deleted : " + noOfRecs);
    } finally {
        _stmtHandler.closeStatement();
    }
  }

  /**
   * Deletes all the emailMessage contains with this tenantId from YPDB_EmailMessage table.
   * @param tenantId DbTenant primary key
   * @exception SQLException
   */
  public void deleteForTenant(long tenantId) throws SQLException {
      dLog.prn(2,"deleteForTenant(" + tenantId + ")");
      // Removes all of the tenant's messages regardless of dateSent.
      try {
          // String for sql statement
          _stmtHandler.setStatement(SQL_DELETE_FOR_TENANT);
          // set tenantId to the prepared statement
          _stmtHandler.setLong(1, tenantId);
          _stmtHandler.executeUpdate();
      } finally {
          // close statement
          _stmtHandler.closeStatement();
      }
  }
}
