package com.belnonex.iflow.dbadapteree.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.IBPMInternalProperties;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.AnalyticEventMessageStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.impl.BatchQueryExecutor;
import com.belnonex.iflow.dbadapter.impl.DbActiveUser;
import com.belnonex.iflow.dbadapter.impl.DbAnalyticEventMessage;
import com.belnonex.iflow.dbadapter.impl.DbApplicationErrorNodes;
import com.belnonex.iflow.dbadapter.impl.DbComment;
import com.belnonex.iflow.dbadapter.impl.DbIBPMProperties;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbTenant;
import com.belnonex.iflow.dbadapter.impl.DbUserProfileCache;
import com.belnonex.iflow.dbadapter.impl.DbWorkItem;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// Database operations for application error nodes, active users, batch queries, work items,
// analytic events, comments, properties, user profile cache and tenants, retrying on SQL errors.
public class DbServiceImpl implements DbService {

  protected DebugLog                dLog                  = new DebugLog("DbServiceImpl");
  /**
   * Every method dereferences this factory to obtain a statement handler, so it must be non-null
   * before any database call is made.
   */
  private StatementHandlerFactory   _stmtHandlerFactory   = null;


  /**
   * Each SQLException counts as one attempt. The loop has no break, so it ends only by returning
   * the node names or by an exception thrown out of handleSQLException.
   */
  public String[] applicationNodeErrorExists(long applicationContainerId,int _targetState) throws DbOperationFailed
  {
    dLog.prn(2, "applicationNodeErrorExists(): Started");
    // Built once per call and reused by every retry, so all attempts in this call share one
    // statement handler.
    DbApplicationErrorNodes ape = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dLog.prn(2, "applicationNodeErrorExists(): Completed");
        String[] nodeNames = ape.entryAlreadyExists(applicationContainerId,_targetState);
        return nodeNames;
      }
      catch (SQLException ex)
      {
        String msg = "applicationNodeErrorExists: ";
        // The counter is raised before the call, so the first failure reports attempt 1 and the
        // second reports attempt 2. handleSQLException decides from this count whether the loop
        // runs again.
        i++;
        handleSQLException(i, msg,14708, ex);

      }
    }
  }//method

  public int deleteApplicationNodeError(long applicationContainerId,String nodeName,boolean flag) throws DbOperationFailed
  {
    dLog.prn(2, "deleteApplicationNodeError(): Started");
    DbApplicationErrorNodes ape = new DbApplicationErrorNodes(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dLog.prn(2, "deleteApplicationNodeError(): Completed");
        int delete = ape.delete(applicationContainerId,nodeName,flag);
        return delete;
      }
      catch (SQLException ex)
      {
        String msg = "deleteApplicationNodeError: ";
        i++;
        handleSQLException(i, msg,14707, ex);

      }
    }
  }//method

  /**
  * Create record to register a new active user
  */
   public void createActiveUser(long clientId, byte[] data, String serverName, long tenantId) throws DbOperationFailed
  {
    dLog.prn(2, "createActiveUser(): Started");
        DbActiveUser dbActiveUser = new DbActiveUser(_stmtHandlerFactory.createStatementHandler());
        // Single attempt with no retry loop. The count 0 goes to handleSQLException, and if that
        // returns without throwing, the completion log below still runs.
        try 
        {
          dbActiveUser.create(clientId, data, serverName, tenantId);
        } 
        catch(SQLException e) 
        {
            String tmpstr = "createActiveUser: ";
            handleSQLException(0, tmpstr, 11013, e);
        }
        dLog.prn(2, "createActiveUser(): Completed");
  }

  /**
  * Delete active user records for a server node
  */
  public void deleteActiveUserForServerNode(String serverNode) throws DbOperationFailed
  {
    dLog.prn(2, "deleteActiveUserForServerNode(): Started");
        DbActiveUser dbActiveUser = new DbActiveUser(_stmtHandlerFactory.createStatementHandler());
        // Single attempt with no retry loop. The count 0 goes to handleSQLException, and if that
        // returns without throwing, the completion log below still runs.
        try 
        {
          dbActiveUser.deleteForServerNode(serverNode);
        } 
        catch(SQLException e) 
        {
            String tmpstr = "deleteActiveUserForServerNode: ";
            handleSQLException(0, tmpstr, 11017, e);
        }
        dLog.prn(2, "deleteActiveUserForServerNode(): Completed");
  }
  
  /**
   * Batch read with no retry. The first SQLException becomes DbOperationFailed 10075 at once. On
   * success the executor's map replaces this empty one, so the caller gets whatever the executor
   * returned.
   */
  public Map getUDADataForAllProcessInstances(long pIIds[], long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getUDADataForAllProcessInstances(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getUDADataForAllProcessInstances(pIIds, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10075, e);
    }
    dLog.prn(2, "getUDADataForAllProcessInstances(): Completed");
    return resultMap;
  }
  
  /**
   * Same shape as getUDADataForAllProcessInstances, with an owner name added to the query. The
   * first SQLException is wrapped as 10075 with no retry.
   */
  public Map getUDADataForProcessInstancesForOwner(long pIIds[], String ownerName, long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getUDADataForProcessInstancesForOwner(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getUDADataForProcessInstancesForOwner(pIIds, ownerName, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10075, e);
    }
    dLog.prn(2, "getUDADataForProcessInstancesForOwner(): Completed");
    return resultMap;
  }
  
  /**
   * Batch read with no retry. The first SQLException becomes DbOperationFailed 10627, and the
   * executor's map is returned as is.
   */
  public Map getChoicesForWorkItems(long[] workItemIds, long ownerContainerId) throws DbOperationFailed
  {
    dLog.prn(2, "getChoicesForWorkItems(): Started");
    Map resultMap = new HashMap();
    final BatchQueryExecutor bQueryExecutor = new BatchQueryExecutor(_stmtHandlerFactory.createStatementHandler());
     try{
        resultMap = bQueryExecutor.getChoicesForWorkItems(workItemIds, ownerContainerId);
    } catch (SQLException e) {
          throw new DbOperationFailed(10627, e);
    }
    dLog.prn(2, "getChoicesForWorkItems(): Completed");
    return resultMap;
  }

  /**
   * Retries the priority update until it succeeds or handleSQLException throws.
   */
  public void updateWorkitemPriorityForActivityInstance(long activityInstanceId, int newPriority) throws DbOperationFailed
  {
    dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Started");

    final DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());


    int noOfTries = 0;


    while (true)
    {
      try
      {
        dbWorkItem.updateWorkitemPriorityForActivityInstance(activityInstanceId, newPriority);
  
        dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Completed");
  
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateWorkitemPriorityForActivityInstance: ";

        // The pre-increment passes 1 on the first failure, 2 on the second, and so on, matching
        // the i++ pattern in the other methods.
        handleSQLException(++noOfTries, msg, 10434, ex);
      }
    }
  }

    /**
     * Retries the name update until it succeeds or handleSQLException throws. It uses the same
     * error code as the priority update.
     */
    public void updateWorkitemNameForActivity(long nodeActivityId, String name) throws DbOperationFailed
  {
    dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Started");

    final DbWorkItem dbWorkItem = DbObjectFactory.getDbWorkItem(_stmtHandlerFactory.createStatementHandler());


    int noOfTries = 0;


    while (true)
    {
      try
      {
        dbWorkItem.updateWorkitemNameForActivity(nodeActivityId, name);
  
        dLog.prn(2, "updateWorkitemPriorityForActivityInstance(): Completed");
  
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateWorkitemPriorityForActivityInstance: ";

        handleSQLException(++noOfTries, msg, 10434, ex);
      }
    }
  }

    
  /**
   * Returns the stored value unchanged. It is turned into a Date only for the log line, read as
   * milliseconds since the epoch; for example, 86400000 logs as one day after 1970-01-01 UTC.
   */
  public long getOldestAnalyticEventMessageStoredDate() throws DbOperationFailed 
  {
    dLog.prn(2, "getOldestAnalyticEventMessageStoredDate(): Started");
    long earliest_date = 0;
    DbAnalyticEventMessage dbEventMessage = new DbAnalyticEventMessage(_stmtHandlerFactory.createStatementHandler());
    
    int i = 0;
    
    while (true) {
      try {
        earliest_date = dbEventMessage.getOldestEventMessageStoredDate();
        Date dt = new Date(earliest_date);
        dLog.prn(2, "getOldestAnalyticEventMessageStoredDate(): Completed: result: "+dt.toString()+" ("+earliest_date+")");        
        return earliest_date;
       }
      catch (SQLException ex) 
      {
        String msg = "getOldestAnalyticEventMessageStoredDate: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Inserts one event message per call, retrying on SQLException until it succeeds or
   * handleSQLException throws.
   */
  public void createAnalyticEventMessage(AnalyticEventMessageStruct messageStruct) throws DbOperationFailed
  {
    DbAnalyticEventMessage dbEventMessage = new DbAnalyticEventMessage(_stmtHandlerFactory.createStatementHandler());
    dLog.prn(2, "createAnalyticEventMessage(): Started");
    int i = 0;
    while (true)
    {
      try
      {
        dbEventMessage.create(messageStruct);
        dLog.prn(2, "createAnalyticEventMessage(): Started");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createAnalyticEventMessage: ";
        i++;
        handleSQLException(i, msg, 14705, ex);

      }
    }
  }

  /**
   * Inserts one comment, retrying on SQLException until it succeeds or handleSQLException throws.
   */
  public void createComment(CommentStruct comment) throws DbOperationFailed
  {
    dLog.prn(2, "createComment(comment "+comment+"): Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        dbcomment.createComment(comment);
        dLog.prn(2, "createComment(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createComment: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns the array produced by DbComment for the given scope, retrying on SQLException.
   */
  public CommentStruct[] getComments(long scope) throws DbOperationFailed
  {
    dLog.prn(2, "getComments(consumerId"+scope+"): Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          CommentStruct commentStruct[] =dbcomment.getComments(scope);
          dLog.prn(2, "getComments(): Completed");
          return commentStruct;
      }
      catch (SQLException ex)
      {
        String msg = "getComments: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Deletes the given comment, retrying on SQLException until it succeeds or handleSQLException
   * throws.
   */
  public void deleteComment(CommentStruct comment) throws DbOperationFailed
  {
    dLog.prn(2, "deleteComment(comment"+comment+"): " + "Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          dbcomment.deleteComment(comment);
          dLog.prn(2, "deleteComment(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "deleteComment: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Returns all comments DbComment finds for the process instance id, retrying on SQLException.
   */
  public CommentStruct[] getAllComments(long piId) throws DbOperationFailed
  {
    dLog.prn(2, "getAllComments(piId"+piId+"): " + "Started");
    DbComment dbcomment = new DbComment(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
          CommentStruct commentStruct[] =dbcomment.getAllComments(piId);
          dLog.prn(2, "getAllComments(): Completed");
          return commentStruct;
      }
      catch (SQLException ex)
      {
        String msg = "getAllComments: ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }
  
  /**
   * Returns the value DbIBPMProperties yields for the tenant and name, retrying on SQLException.
   */
  public String getIBPMProperty(long tenantId, String propName) throws DbOperationFailed
  {
    dLog.prn(2, "getIBPMProperty(): Started");
    DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true)
    {
      try
      {
        String val = dbIBPMProperties.getProperty(tenantId, propName);
        dLog.prn(2, "getIBPMProperty(): Completed");
        return val;
      }
      catch (SQLException ex)
      {
        String msg = "getIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 14709, ex);
      }
    }
  }
  
  /**
   * Writes the new value together with the internal-property flag, retrying on SQLException.
   */
  public void updateIBPMProperty(long tenantId, String propName, String newValue) throws DbOperationFailed
  {
    dLog.prn(2, "updateIBPMProperty(): Started");
    final DbIBPMProperties dbIBPMProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    // Set once before the loop, so every retry writes the same flag. It is 1 when
    // IBPMInternalProperties reports propName as internal, otherwise 0.
    int isSystem = 0;
    if(IBPMInternalProperties.isInternalProperties(propName)) {
      isSystem = 1;
    }
    while (true)
    {
      try
      {
        dbIBPMProperties.updateProperty(tenantId, propName, newValue, isSystem);
        dLog.prn(2, "updateIBPMProperty(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "updateIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * The user profile cache methods share one shape: a handler from DbObjectFactory, a retry loop,
   * and error code 10434 on every failure.
   */
  public void createUserProfileCache(UsersProfileStruct up) throws DbOperationFailed 
  {
    dLog.prn(2, "createUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.create(up);
        dLog.prn(2, "createUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "createUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Updates the cached profile, retrying on SQLException until it succeeds or handleSQLException
   * throws.
   */
  public void updateUserProfileCache(UsersProfileStruct up) throws DbOperationFailed {
    dLog.prn(2, "updateUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.update(up);
        dLog.prn(2, "updateUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "updateUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Removes every cached profile for the tenant in one call, retrying on SQLException.
   */
  public void deleteUserProfileCacheForTenant(long tenantId) throws DbOperationFailed {
    dLog.prn(2, "deleteUserProfileCacheForTenant(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.deleteForTenant(tenantId);
        dLog.prn(2, "deleteUserProfileCacheForTenant(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "deleteUserProfileCacheForTenant: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Removes one user's cached profile within the tenant, retrying on SQLException.
   */
  public void deleteUserProfileCache(long tenantId, String user) throws DbOperationFailed {
    dLog.prn(2, "deleteUserProfileCache(): Started");
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        dbUserProfileCache.delete(tenantId, user);
        dLog.prn(2, "deleteUserProfileCache(): Completed");
        return;
      } catch (SQLException ex) {
        String msg = "deleteUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns what the cache yields for the tenant and user, retrying on SQLException.
   */
  public UsersProfileStruct getUserProfileCache(long tenantId, String user) throws DbOperationFailed 
  {
    dLog.prn(2, "getUserProfileCache(): Started");
    UsersProfileStruct up = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        up = dbUserProfileCache.get(tenantId, user);
        dLog.prn(2, "getUserProfileCache(): Completed");
        return up;
      } catch (SQLException ex) {
        String msg = "getUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }

  }

  /**
   * Returns the attribute values the cache holds for one user and attribute name, retrying on
   * SQLException.
   */
  public String[] getAttributeValuesFormUserProfileCache(long tenantId, String user, String attrName) throws DbOperationFailed 
  {
    dLog.prn(2, "getAttributeValuesFormUserProfileCache(): Started");
    String[] upAttrValues = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        upAttrValues = dbUserProfileCache.getAttributeValues(tenantId, user,attrName);
        dLog.prn(2, "getAttributeValuesFormUserProfileCache(): Completed");
        return upAttrValues;
      } catch (SQLException ex) {
        String msg = "getAttributeValuesFormUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns the users whose cached attribute matches the given value, retrying on SQLException.
   */
  public String[] findUsersFormUserProfileCache(long tenantId, String attrName, String attrValue) throws DbOperationFailed {
    dLog.prn(2, "findUsersFormUserProfileCache(): Started");
    String[] upFoundedUsers = null;
    DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(_stmtHandlerFactory.createStatementHandler());
    int i = 0;
    while (true) {
      try {
        upFoundedUsers = dbUserProfileCache.findUsers(tenantId, attrName, attrValue);
        dLog.prn(2, "findUsersFormUserProfileCache(): Completed");
        return upFoundedUsers;
      } catch (SQLException ex) {
        String msg = "findUsersFormUserProfileCache: ";
        i++;
        handleSQLException(i, msg, 10434, ex);
      }
    }
  }

  /**
   * Returns DbTenant's result for the name directly, retrying on SQLException. It logs no
   * completion line, and its error text carries the tenant name.
   */
  public TenantStruct getTenant(String tenantName) throws DbOperationFailed 
  {
    dLog.prn(2, "getTenant("+tenantName+"): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenant = null;
    int i = 0;

    while (true)
    {
      try
      {
        tenant = dbTenant.get(tenantName);
        return tenant;
      }
      catch (SQLException ex)
      {
        String msg = "getTenant( "+tenantName+")";
        i++;
        handleSQLException(i, msg, 14708, ex);
    }
    }
  }

  /**
   * Returns DbTenant's result for the id directly, retrying on SQLException. Its error text
   * carries the tenant id.
   */
  public TenantStruct getTenant(long tenantId) throws DbOperationFailed 
  {
    dLog.prn(2, "getTenant("+tenantId+"): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenant = null;
    int i = 0;

    while (true)
    {
      try
      {
        tenant = dbTenant.get(tenantId);
        return tenant;
      }
      catch (SQLException ex)
      {
        String msg = "getTenant( "+tenantId+")";
        i++;
        handleSQLException(i, msg, 14708, ex);
    }
    }

  }
  
  /**
   * Passes false to getAll and returns the resulting array, retrying on SQLException.
   */
  @Override
  public TenantStruct[] getAllTenants() throws DbOperationFailed {
    dLog.prn(2, "getAllTenants(): Started");

    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    TenantStruct tenants[] = null;
    int i = 0;

    while (true) {
      try {
        tenants = dbTenant.getAll(false);
        dLog.prn(2, "getAllTenants(): Completed");
        return tenants;
      } catch (SQLException ex) {
        String msg = "getAllTenants(): ";
        i++;
        handleSQLException(i, msg, 14708, ex);
      }
    }
  }

  /**
   * Creates the tenant record, retrying on SQLException until it succeeds or handleSQLException
   * throws.
   */
  public void createTenant(TenantStruct tenantStruct) throws DbOperationFailed 
  {
    dLog.prn(2, "createTenant(): Started");
    DbTenant dbTenant = DbObjectFactory.getDbTenant(_stmtHandlerFactory.createStatementHandler());
    int i = 0;

    while (true)
    {
      try
      {
        dbTenant.create(tenantStruct);
        dLog.prn(2, "createTenant(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createTenant: ";
        i++;
        handleSQLException(i, msg, 14705, ex);
      }
    }
  }

  public void createIBPMProperty(IBPMPropStruct[] ibpmProperties) throws DbOperationFailed 
  {
    dLog.prn(2, "createIBPMProperty(): Started");
    DbIBPMProperties dbIbpmProperties = new DbIBPMProperties(_stmtHandlerFactory.createStatementHandler());
    int i = 0;

    while (true)
    {
      try
      {
        // The whole array goes to create in a single call, so each retry resubmits every property
        // in it.
        dbIbpmProperties.create(ibpmProperties);
        dLog.prn(2, "createIBPMProperty(): Completed");
        return;
      }
      catch (SQLException ex)
      {
        String msg = "createIBPMProperty: ";
        i++;
        handleSQLException(i, msg, 14705, ex);
      }
    }

  }

}
