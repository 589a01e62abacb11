/*
 * Creates a tenant-scoped group row after checking that no group with the same name already exists
 * for that tenant. The lookup uses the inherited get. A hit throws an SQLException built from
 * error message 14372 and the quoted name, so no insert is attempted. Otherwise it binds the name,
 * a lowercased copy of the name, the description, the readOnly flag and the tenant id, then
 * executes the insert.
 */
package com.belnonex.iflow.dbadapter.impl.symfo;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.impl.DbGroup;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;

import java.sql.SQLException;

/**
 * Class encapsulating SQL operations on the Groups table.
 */
public class SYMFOGroup extends DbGroup {

  public DebugLog dLog = new DebugLog("SYMFOGroup");
  
  
  private static final String SQL_CREATE =
      "INSERT INTO Groups (" +
          "groupName," +
          " groupNameLower," +
          " groupDescription," +
          " readOnly," +
          " tenantId" +
          ") VALUES (?, ?, ?, ?, ?)";

  /**
   * Creates an object to manipulate the Groups table.
   */
  public SYMFOGroup(StatementHandler stmtHandler) {
    super(stmtHandler);
    
    dLog.prn(2,"SYMFOGroup(): Inside Constructor");
  }

  /**
   * Creates a group; fails if a group with the same name already
   * exists for the tenant.
   */
  public void create (GroupStruct groupStruct) throws SQLException {
    dLog.prn(2,"create(groupStruct)");
    try {
      // The duplicate check runs before setStatement, so the lookup can use the handler before the
      // insert statement is set on it.
      GroupStruct dbGroupStruct = get(groupStruct.name, groupStruct.tenantId, false);
      if (dbGroupStruct != null) {
        throw new SQLException(ErrorMessage.getInstance().getString(14372) + ": '" +  groupStruct.name + "'");
      }
      _stmtHandler.setStatement(SQL_CREATE);
      _stmtHandler.setString(1, groupStruct.name);
  	  
        // A null name is bound as an empty string in groupNameLower rather than calling
        // toLowerCase on null.
        if(groupStruct.name==null)
  	    	_stmtHandler.setString(2, "");
        else
  	    	_stmtHandler.setString(2, groupStruct.name.toLowerCase());
  	
      _stmtHandler.setString(3, groupStruct.description);
      _stmtHandler.setBoolean(4, groupStruct.readOnly);
      _stmtHandler.setLong(5, groupStruct.tenantId);
  	  
  	  _stmtHandler.executeUpdate();
  	  
    } catch (Exception ex) {
      DbUtilities.catchAndThrowAsSQLException(ex, "SYMFOGroup.create");
    } finally {
      _stmtHandler.closeStatement();
    }
  }

}
