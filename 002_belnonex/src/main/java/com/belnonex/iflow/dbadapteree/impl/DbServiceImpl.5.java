package com.belnonex.iflow.dbadapteree.impl;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.impl.DbActivityDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArrowDefinition;
import com.belnonex.iflow.dbadapter.impl.DbArrowInstance;
import com.belnonex.iflow.dbadapter.impl.DbDashboardKPI;
import com.belnonex.iflow.dbadapter.impl.DbHistory;
import com.belnonex.iflow.dbadapter.impl.DbKPIDefinition;
import com.belnonex.iflow.dbadapter.impl.DbObjectFactory;
import com.belnonex.iflow.dbadapter.impl.DbProcessDefinition;
import com.belnonex.iflow.dbadapter.impl.DbProcessInstance;
import com.belnonex.iflow.dbadapter.impl.DbTimerInstance;
import com.belnonex.iflow.dbadapter.impl.DbUtilities;
import com.belnonex.iflow.dbadapter.impl.DbWLUdaValues;
import com.belnonex.iflow.dbadapter.impl.StatementHandlerFactory;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Database service implementation: service methods for UDA values,
 * arrow and activity definitions, history, timers, process lookups and dashboard KPIs.
 * A failed SQL call is passed to handleSQLException, which throws a DbOperationFailed.
 */
public class DbServiceImpl implements DbService 
{

    protected DebugLog dLog = new DebugLog("DbServiceImpl");

    protected Connection _connection;
    
    /**
     * Static, so one value is shared by every instance of this class.
     */
    protected static int connectionCount = 0;

    /**
     * Every service method dereferences this factory, so it must be assigned before any of them
     * runs. Each call takes a fresh statement handler from it, except the dashboard methods, which
     * reuse dbKPI.
     */
    private StatementHandlerFactory _stmtHandlerFactory = null;
    
    /**
     * Created by the first dashboard call and then shared by all later dashboard calls on this
     * instance. It is never reset, not even after a query fails.
     */
    private DbDashboardKPI dbKPI = null;
    
	public Hashtable getAllCachedValue(String attr, long type) throws DbOperationFailed
	{
		dLog.prn(2, "getAllCachedValue(): Started");
		int count=0;

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
	    Hashtable contents = null;

	    // handleSQLException throws on every path, so this loop body runs only once. It either
	    // returns the result or lets DbOperationFailed propagate. The same holds for every
	    // while(true) loop in this class.
	    while(true)
	    {
	      try
	      {
		contents = dbUtil.getAllCachedValue(attr,type);
		dLog.prn(2, "getAllCachedValue(): Completed");
		return contents;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllCachedValue: ";
		   // count is pre-incremented, so the first failure is reported as number 1.
		   handleSQLException(++count,message,14712,ex);  
	      }
	    }    
	}

	public void removeCachedValue(String attr, long type) throws DbOperationFailed
	{
		dLog.prn(2, "removeCachedValue(): Started");
		int count=0;

	    DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());

	    while(true)
	    {
	      try
	      {
		dbUtil.removeCachedValue(attr,type);
		dLog.prn(2, "removeCachedValue(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "removeCachedValue: ";
		   handleSQLException(++count,message,14712,ex);  
	      }
	    }    
	}
    
    
    public void createUdaValues (long piId,NameValueStruct[] udaArray) throws DbOperationFailed
    {
    	dLog.prn(2, "createUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.create(piId,udaArray);
		dLog.prn(2, "createUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "createUdaValues: ";
		   handleSQLException(++count,message,14705,ex);  
	      }
	    }
    }

    
    /*----------------------------------------------------------------------*/

    public void deleteUdaValues (long paId, NameValueStruct[] udaArray) throws DbOperationFailed {
    	dLog.prn(2, "deleteUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.delete(paId, udaArray);
		dLog.prn(2, "deleteUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteUdaValues: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }

    /*----------------------------------------------------------------------*/

    public void updateUdaValues (long paId, NameValueStruct[] udaArray) throws DbOperationFailed {
    	dLog.prn(2, "updateUdaValues(): Started");
    	DbWLUdaValues dbUdaValues =
	    DbObjectFactory.getDbWLUdaValues(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbUdaValues.update(paId, udaArray);
		dLog.prn(2, "updateUdaValues(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "updateUdaValues: ";
		   handleSQLException(++count,message,10434,ex);  
	      }
	    }
    }
    
    
    /*----------------------------------------------------------------------*/

    public ArrowInstanceStruct[] getChoiceArrowInstances(long actID) throws DbOperationFailed
    {
    	dLog.prn(2, "getChoiceArrowInstances(): Started");
        DbArrowInstance dbArrowInst = new DbArrowInstance(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		ArrowInstanceStruct[] arrInstStruct = dbArrowInst.getChoicesForActInst(actID);
		dLog.prn(2, "getChoiceArrowInstances(): Completed");
		return arrInstStruct;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getChoiceArrowInstances: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
    }
    
    /*----------------------------------------------------------------------*/

    public void deleteAllActivityDefinitions(long pdId) throws DbOperationFailed {
    	dLog.prn(2, "deleteAllActivityDefinitions(): Started");
    	DbActivityDefinition dbActivityDef = new DbActivityDefinition(_stmtHandlerFactory.createStatementHandler());

    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbActivityDef.deleteForProcessDefinition(pdId);
		dLog.prn(2, "deleteAllActivityDefinitions(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteAllActivityDefinitions: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }
    
    /*----------------------------------------------------------------------*/

    public void deleteAllArrowDefinitions(long pdId) throws DbOperationFailed {
    	dLog.prn(2, "deleteAllArrowDefinitions(): Started");
    	DbArrowDefinition dbArrowDef = new DbArrowDefinition(_stmtHandlerFactory.createStatementHandler());
	
    	int count=0;

	    while (true)
	    {
	      try
	      {
		dbArrowDef.deleteForProcessDefinition(pdId);
		dLog.prn(2, "deleteAllArrowDefinitions(): Completed");
		return;
	      }
	      catch (SQLException ex)
	      {
		   String message = "deleteAllArrowDefinitions: ";
		   handleSQLException(++count,message,14707,ex);  
	      }
	    }
    }
    
    /**
     * Returns the field as it is; this is null until _connection is assigned.
     */
    public Connection getConnection()
    {
    	return(_connection);
    }


    /**
     * The loop counter is named allcount because count is the parameter passed through to
     * getByState.
     */
    public HistoryStruct[] getHistoryByState(int[] state, int count) throws DbOperationFailed{
    	dLog.prn(2, "getHistoryByState(): Started");
    	DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

    	int allcount=0;
	    while (true)
	    {
	      try
	      {
	    	  HistoryStruct[] histStruct = dbHistory.getByState(state, count);
	    	  dLog.prn(2, "getHistoryByState(): Completed");
	    	  return histStruct;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getHistoryByState: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
    }

    /** Returns the timer instances in the given states. */
    public TimerInstanceStruct[] getTimerInstanceByState(int[] state, int count)
            throws DbOperationFailed {
    	dLog.prn(2, "getTimerInstanceByState(): Started");
        DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());

        int allcount = 0;
        
        while (true) {
            try {
            	TimerInstanceStruct[] tis = dbTimer.getByState(state, count);
            	dLog.prn(2, "getTimerInstanceByState(): Completed");
                return(tis);
            } catch (SQLException ex) {
                String message = "getTimerInstanceByState: ";
                handleSQLException(++allcount, message,
                        14708, ex);
            }
        }
    }
    

	/**
	 * pis must not be null, because its processInstanceId is read for the log line before any
	 * query runs.
	 */
	public int getPiSequenceForUpdate(ProcessInstanceStruct pis) throws DbOperationFailed {
		dLog.prn(2, "getPiSequenceForUpdate(" + pis.processInstanceId +"): Started");
		
		int seqId = -1;
		int count=0;
		
		DbProcessInstance dbProcInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());
		while(true)
		{
			try{
				seqId = dbProcInst.getSequenceForUpdate(pis);
				dLog.prn(2, "getPiSequenceForUpdate(): Completed");
				return(seqId);
			}
			catch(SQLException e)
			{
				String message = "getPiSequenceForUpdate: ";
				handleSQLException(++count,message,14708,e);
			}
		}
	}

	
	public HistoryStruct[] getUnhandledProcessHistory(long piid,int[] states) throws DbOperationFailed {
		dLog.prn(2, "getUnhandledProcessHistory(piid = "+piid+"): Started");
        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int allcount=0;
	    while (true)
	    {
	      try
	      {
			HistoryStruct[] histStruct = dbHistory.getForProcessInstance(piid, states);
			dLog.prn(2, "getUnhandledProcessHistory(): Completed");
			return(histStruct);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getUnhandledProcessHistory: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
	}
	
	public Vector getUniquePiidFromHistory(int[] states) throws DbOperationFailed {
		dLog.prn(2, "getUniquePiidFromHistory(): Started");
        DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());

        int allcount=0;
	    while (true)
	    {
	      try
	      {
	    	  Vector idTable = dbHistory.getUniqueProcessId(states);
	    	  dLog.prn(2, "getUniquePiidFromHistory(): Completed");
	    	  return (idTable);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getUniquePiidFromHistory: ";
		   handleSQLException(++allcount,message,14708,ex);  
	      }
	    }
	}


	/**
	 * This method never returns normally. The listed vendor codes produce error 14701 with the
	 * message, the SQL error code and curCount as params 0 to 2. Any other code produces the
	 * caller's errCode with only params 0 and 1.
	 */
	public void handleSQLException(int curCount, String message, int errCode, SQLException ex)
														throws DbOperationFailed 
	{
		// Only the vendor error code decides the classification; the SQLState is not consulted.
		int sqlErr = ex.getErrorCode();
		String errMsg = null;

		// 1. handle exceptions
		//1.1 - SQL exceptions: deadlock and lock timeout codes are reported as retryable
		if (
				(sqlErr == 1204) || 
				(sqlErr == 1205) ||
				(sqlErr == 60) ||
				(sqlErr == -911) ||
				(sqlErr == -2099)
			)
		{
			// This text, including the retry number, goes only to the level-1 log. The exception
			// carries the same values as separate params.
			errMsg = message + ex + " (SQL Error Code: " + ex.getErrorCode() + ", Retry Number: "+curCount+")";
			
			dLog.prn(1, "handleSQLException: " + errMsg);


			DbOperationFailed sof = new DbOperationFailed(14701, ex);
			sof.setParam(0, message);
			sof.setParam(1, ex.getErrorCode());
			sof.setParam(2, curCount);
			throw sof;
		}
		
		//1.2 	if not a retry SQL
		//		exception throw
		DbOperationFailed sof = new DbOperationFailed(errCode, ex);
		sof.setParam(0, message);
		sof.setParam(1, ex.getErrorCode());
		throw sof;
	}



	public int getSequence(String tableName, long sequence) throws DbOperationFailed 
	{
		dLog.prn(2, "getSequence(): Started");
		int count=0;
		
		int value = -1; 
		
		while(true)
		{
			try{
				
				DbUtilities dbUtil = new DbUtilities(_stmtHandlerFactory.createStatementHandler());
				
				value = dbUtil.getSequence(tableName,sequence);
				dLog.prn(2, "getSequence(): Completed");
				return(value);
			}
			catch(SQLException e)
			{
				String message = "getSequence: ";
				handleSQLException(++count,message,14708,e);
			}
		}
	}

	public long[] getAllProcessDefinitionIds() throws DbOperationFailed{
		dLog.prn(2, "getAllProcessDefinitionIds(): Started");
		DbProcessDefinition dbProcessDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		// This empty array is never returned. It is either replaced by the query result or the
		// method throws.
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessDef.getIds();
	    	  dLog.prn(2, "getAllProcessDefinitionIds(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessDefinitionIds: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	

	/**
	 * Returns an array containing the process definition ids for the
	 * given application container id.
	 * @param appid [in] The application container id.
	 */
	public long[] getAllProcessDefinitionIdsForAppId(long appid) throws DbOperationFailed{
		dLog.prn(2, "getAllProcessDefinitionIdsForAppId(): Started");
		DbProcessDefinition dbProcessDef = DbObjectFactory.getDbProcessDefinition(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessDef.getIdsForAppId(appid);
	    	  dLog.prn(2, "getAllProcessDefinitionIdsForAppId(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessDefinitionIdsForAppId: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	
	public long[] getAllProcessInstanceIdsForAppId(long appid) throws DbOperationFailed{
		dLog.prn(2, "getAllProcessInstanceIdsForAppId(): Started");
		DbProcessInstance dbProcessInst = DbObjectFactory.getDbProcessInstance(_stmtHandlerFactory.createStatementHandler());

		int count=0;
		long[] ids = new long[0];
	    while (true)
	    {
	      try
	      {
	    	  ids = dbProcessInst.getIdsForAppId(appid);
	    	  dLog.prn(2, "getAllProcessInstanceIdsForAppId(): Completed");
		return ids;
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllProcessInstanceIdsForAppId: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    }
	}
	
	
	/**
	 * Maps the JDBC isolation constant to its name followed by the number. For example,
	 * TRANSACTION_READ_COMMITTED gives "TRANSACTION_READ_COMMITTED:2", and an unknown level gives
	 * the bare number, such as "8". Returns null when the driver call fails, and logs that failure
	 * only when TRACE_INF is set.
	 */
	private String getTransactionIsolationLevel(Connection _conn)
	{
		String tranSt = null;

		try
		{
			int tran = _conn.getTransactionIsolation();

			switch (tran)
			{
				case Connection.TRANSACTION_NONE:
					tranSt = "TRANSACTION_NONE:" + tran;
					break;
	
				case Connection.TRANSACTION_READ_COMMITTED:
					tranSt = "TRANSACTION_READ_COMMITTED:" + tran;
					break;
	
				case Connection.TRANSACTION_READ_UNCOMMITTED:
					tranSt = "TRANSACTION_READ_UNCOMMITTED:" + tran;
					break;
	
				case Connection.TRANSACTION_REPEATABLE_READ:
					tranSt = "TRANSACTION_REPEATABLE_READ:" + tran;
					break;
	
				case Connection.TRANSACTION_SERIALIZABLE:
					tranSt = "TRANSACTION_SERIALIZABLE:" + tran;
					break;
					
				default:
					tranSt =  String.valueOf(tran);
			}
		}
		catch(Exception e)
		{
			if (DebugLog.TRACE_INF)
			{							
				dLog.prn("getTransactionIsolationLevel() Failed: " + e.getMessage());						
			}
		}
		return tranSt;
	}

	//
	// Moves the unhandled enact events of a failed server to a new server
	//
	public void updateUnhandledEnactEvents (String oldSrvName, String newSrvName) throws DbOperationFailed {
    	dLog.prn(2, "updateUnhandledEnactEvents(): Started");
    	DbHistory dbHistory = DbObjectFactory.getDbHistory(_stmtHandlerFactory.createStatementHandler());
	    // There is no loop here and curCount is fixed at 1. A listed deadlock or lock-timeout code
	    // is reported as 14701 with retry number 1; any other failure is reported as 10434.
	    try
	    {
	    	dbHistory.updateUnhandledEnactEvents(oldSrvName, newSrvName);
	    }
	    catch (SQLException ex)
	    {
	    	String message = "updateUnhandledEnactEvents: ";
	    	handleSQLException(1,message,10434,ex);  
	    }
	}

	//
	// Moves the unhandled timer events of a failed server to a new server
	//
	public void updateUnhandledTimerEvents (String oldSrvName, String newSrvName) throws DbOperationFailed {
    	dLog.prn(2, "updateUnhandledTimerEvents(): Started");
    	DbTimerInstance dbTimer = new DbTimerInstance(_stmtHandlerFactory.createStatementHandler());
	    // Same single-attempt handling as updateUnhandledEnactEvents, with 10434 for codes not in
	    // the list.
	    try
	    {
	    	dbTimer.updateUnhandledTimerEvents(oldSrvName, newSrvName);
	    }
	    catch (SQLException ex)
	    {
	    	String message = "updateTimerInstance: ";
	    	handleSQLException(1,message,10434,ex);  
	    }
	}
	
	/**
	 * Method get the number of open database connections
	 * @return The number of open database connections
	 */
	public static int getOpenConnectionCount() {

        // Reads the shared static counter, so the result covers all instances rather than this
        // one.
        return connectionCount;
	}
	
	/*-------------------------------------------*/
	// Dashboard functions
	/*-------------------------------------------*/
	
	private DbDashboardKPI getDashboardKPI() throws DbOperationFailed
	{
		return new DbDashboardKPI(_stmtHandlerFactory.createStatementHandler());
	}
	
	public WorkItemStruct[] getAllActiveWorkitems(long procDefId, int actInstState) throws DbOperationFailed
	{
		dLog.prn(2, "getAllActiveWorkitems(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	// A failure while creating the helper leaves dbKPI null, so the next dashboard call
	    	// tries to create it again.
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}

	    	dLog.prn(2, "getAllActiveWorkitems(): Completed");
	        return dbKPI.getAllActiveWorkitems(procDefId, actInstState);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllActiveWorkitems: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	public HistoryStruct getActivityCompletedTime(long actInstId) throws DbOperationFailed
	{
		dLog.prn(2, "getActivityCompletedTime(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getActivityCompletedTime(): Completed");
	        return dbKPI.getActivityCompletedTime(actInstId);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getActivityCompletedTime: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	public ProcessInstanceStruct[] getAllRunningProcesses(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllRunningProcesses(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllRunningProcesses(): Completed");
	        return dbKPI.getAllRunningProcesses(procDefId);
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllRunningProcesses: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	public ProcessInstanceStruct[] getAllClosedProcesses(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllClosedProcesses(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllClosedProcesses(): Completed");
	    	return dbKPI.getAllClosedProcesses(procDefId);
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllClosedProcesses: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	public Hashtable getAllTemplates() throws DbOperationFailed
	{
		dLog.prn(2, "getAllTemplates(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllTemplates(): Completed");
	    	return dbKPI.getAllTemplates();
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllTemplates: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	public Hashtable getAllActivities(long procDefId) throws DbOperationFailed
	{
		dLog.prn(2, "getAllActivities(): Started");
		
	    int count=0;

	    while (true)
	    {
	      try
	      {
	    	if (dbKPI == null)
	    	{
	    		dbKPI = getDashboardKPI();
	    	}
	    	
	    	dLog.prn(2, "getAllActivities(): Completed");
	    	return dbKPI.getAllActivities(procDefId);
	    	  
	      }
	      catch (SQLException ex)
	      {
		   String message = "getAllActivities: ";
		   handleSQLException(++count,message,14708,ex);  
	      }
	    } 
	}
	
	
	public void createKPI(KPIDefinitionStruct kpiDef) throws DbOperationFailed
	{
		dLog.prn(2, "createKPI(): Started");

		DbKPIDefinition dbKPIDef =
	    		  new DbKPIDefinition(_stmtHandlerFactory.createStatementHandler());
	      
	  
	      int count=0;

	      while (true)
	      {
		try
		{
		  dbKPIDef.create(kpiDef);
		  dLog.prn(2, "createKPI(): Completed");
		  return;
		}
		catch (SQLException ex)
		{
	  		     String message = "createKPI: ";
	  		     handleSQLException(++count,message,14705,ex);  
		}
	      }
	}
	
	

	
}
