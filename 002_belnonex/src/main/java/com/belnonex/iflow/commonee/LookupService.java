/*
 * Hands out remote handles to the workflow engine's server-side beans, and JDBC-backed DbService
 * objects, through static helpers. Each bean home is looked up once through JNDI, narrowed with
 * PortableRemoteObject, cached in a static field and then reused, while each call still creates or
 * finds a fresh remote object on that home. initalize sets up the shared InitialContext and tries
 * to preload the homes. Getters fall back to a lazy lookup when a home is still null, but they all
 * read initialContext, so initalize has to run first. Checked failures are logged and rethrown as
 * ServerOperationFailed carrying a numeric code.
 */
package com.belnonex.iflow.commonee;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSH;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSH;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.EmailMsgHandlerSH;
import com.belnonex.iflow.serveree.intf.EmailMsgHandlerSR;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionEH;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceEH;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.TWFElementPK;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSH;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;
import com.belnonex.iflow.serveree.intf.UserAgentSH;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSH;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

public class LookupService 
{
	/**
	 * Shared JNDI context used by every home lookup except the DataSource lookup. It stays null
	 * until initalize succeeds, and a lookup through it before then throws NullPointerException,
	 * which the callers catch and wrap.
	 */
	private static Context initialContext = null;	
	private static DebugLog dLog = new DebugLog("LookupService");
	/**
	 * Cached home interfaces, one per bean kind. Null means not yet looked up; once set, each is
	 * reused for the life of the class.
	 */
	private static UserAgentServiceSH uaServiceSH = null;
	private static ProcessInstanceEH piServiceEH = null;		
	private static ProcessDefinitionEH procdefServiceEH = null;	
	private static UserAgentSH userAgentSH = null;
	private static ConnectorUserAgentSH connectorUserAgentSH = null;
	private static TriggerHandlerSH trigghSH = null;
	private static EmailMsgHandlerSH emailMsgHandlerSH = null;
	private static DbAccessHelperSH dbAccessHelperSH = null;
	/**
	 * DataSource cached after the first successful getDbService call; every later call draws a new
	 * connection from it.
	 */
	private static DataSource ibpmDS = null;
	
	/**
	 * Any exception from creating the context or preloading is only logged, so a failed start
	 * leaves initialContext null or some homes unset, and this shows only when a getter later
	 * runs.
	 */
	public static void initalize()
	{
		try
		{
			initialContext = new InitialContext();
			// Must follow the context assignment because loadAllHomeIntf reads initialContext.
			loadAllHomeIntf();
			if ( DebugLog.TRACE_INF )dLog.prn("initalize(): LookupService: initialContext initialized:"+initialContext);			
		}
		catch ( Exception e )
		{
			dLog.prnEx(e,"initalize: ");
		}			
	}

	/**
	 * Looks up the DataSource once, under the configured name, through a short-lived
	 * InitialContext. It then wraps a new JDBC connection in a DbServiceImpl on every call. The
	 * caller owns that connection and should hand the result back to releaseConnection.
	 */
	public static DbService getDbService() throws ServerOperationFailed
	{
		dLog.prn(2, "getDbService()");
		DbServiceImpl dbServImpl = null;
		try
		{
			// Only the first call, or a call after an earlier failed lookup, goes to JNDI; later
			// calls reuse ibpmDS.
			if(ibpmDS == null)
			{
				Context jndiContext = new InitialContext();
				ibpmDS = (DataSource)jndiContext.lookup(BaseSystemEnvironment.vDBDataSource);
				jndiContext.close();
			}
			// The cluster flag from the environment is passed along with the connection. A failing
			// getConnection surfaces as SQLException and is rethrown below as
			// ServerOperationFailed.
			dbServImpl = new DbServiceImpl(ibpmDS.getConnection(),
					                       BaseSystemEnvironment.vServerInCluster);
		}
		catch(NamingException nex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(nex);
			throw sof;
		}
		catch (DbOperationFailed dbOp)
		{
			ServerOperationFailed sof = new ServerOperationFailed(dbOp);
			throw sof;
		}
		catch (SQLException e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(e);
			throw sof;
		}
		return dbServImpl;
	}

	/**
	 * If preloading did not set the home, it is looked up lazily, and create() then yields a new
	 * remote object on each call. Any exception, including one caused by a null context, becomes
	 * ServerOperationFailed 10450 with a fixed message and is logged before the rethrow.
	 */
	public static UserAgentServiceSR getUserAgentService() throws ServerOperationFailed
	{
		dLog.prn(2,"getUserAgentService()");
	 	try
	 	{
			if( uaServiceSH ==  null )
			{
				Object obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentServiceName);
				// The target Class is resolved on first use and kept in userAgentServiceSHClass;
				// the ternary assigns it only while the field is still null. narrow checks the
				// JNDI object and converts it to the home type.
				uaServiceSH = (UserAgentServiceSH)PortableRemoteObject.narrow(obj, (userAgentServiceSHClass == null) ? (userAgentServiceSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass);	
			}
			return uaServiceSH.create();
		}						
		catch (Exception ex)
	 	{
	 		ServerOperationFailed sof = new ServerOperationFailed(
																  10450,
																  ex,
																  "service not available");
	 		dLog.prnEx(sof,"getUserAgentService: ");
	 		throw sof;
		}
	}

	/**
	 * Follows the getUserAgentService pattern on the trigger handler home; failures are wrapped as
	 * code 21041.
	 */
	public static TriggerHandlerSR getTriggerHandler() throws ServerOperationFailed
	{
		dLog.prn(2,"getTriggerHandler()");
		try
		{
			if( trigghSH ==  null )
			{
			 	Object obj = initialContext.lookup(BaseSystemEnvironment.vTriggerHandlerName);	   	
				trigghSH = (TriggerHandlerSH) PortableRemoteObject.narrow(obj, (triggerHandlerSHClass == null) ? (triggerHandlerSHClass = classForName("com.belnonex.iflow.serveree.intf.TriggerHandlerSH")) : triggerHandlerSHClass);	
			}
			return trigghSH.create();
		}
		catch (Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(21041,
																  ex,
															      "Ejb not available");
			dLog.prnEx(sof,"getTriggerHandler: ");
			throw sof;
		}
	}

	/**
	 * Same lazy lookup and create pattern for the e-mail message handler; failures are wrapped as
	 * code 10127.
	 */
	public static EmailMsgHandlerSR getEmailMsgHandler() throws ServerOperationFailed
	{		
		dLog.prn(2,"getEmailMsgHandler()");
		
		try
		{
			if( emailMsgHandlerSH ==  null )
			{			
				Object obj = initialContext.lookup(BaseSystemEnvironment.vEmailMsgHandlerName);			
		   		emailMsgHandlerSH = (EmailMsgHandlerSH) PortableRemoteObject.narrow(obj, (emailMsgHandlerSHClass == null) ? (emailMsgHandlerSHClass = classForName("com.belnonex.iflow.serveree.intf.EmailMsgHandlerSH")) : emailMsgHandlerSHClass);
	    	}
			return emailMsgHandlerSH.create();
		}
		catch (Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10127,
																  ex,			                                                       
																  "Ejb not available");
			dLog.prnEx(sof,"getEmailMsgHandler: ");
			throw sof;
		}
	}

	/**
	 * Same lazy lookup and create pattern for the DB access helper; failures are wrapped as code
	 * 10229 with no extra message text.
	 */
	public static DbAccessHelperSR getDbAccessHelper() throws ServerOperationFailed
	{		
		dLog.prn(2,"getDbAccessHelper()");
		
		try
		{
			if( dbAccessHelperSH ==  null )
			{			
				Object obj = initialContext.lookup(BaseSystemEnvironment.vDbAccessHelperName);			
		   		dbAccessHelperSH = (DbAccessHelperSH) PortableRemoteObject.narrow(obj, (dbAccessHelperSHClass == null) ? (dbAccessHelperSHClass = classForName("com.belnonex.iflow.serveree.intf.DbAccessHelperSH")) : dbAccessHelperSHClass);
	    	}
			return dbAccessHelperSH.create();
		}
		catch (Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10229, ex);			
			dLog.prnEx(sof,"getDbAccessHelper: ");
			throw sof;
		}
	}

	/**
	 * Only makes sure userAgentSH is loaded. It returns nothing, and userName appears only in the
	 * log line.
	 */
	private static void getUserAgentHandle(String userName) throws ServerOperationFailed
	{
		dLog.prn(2, "getUserAgentHandle("+userName+")");
		try
		{			
			
			if(userAgentSH  ==  null)
			{
				Object obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentName);
				userAgentSH = (UserAgentSH)PortableRemoteObject.narrow(obj, (userAgentSHClass == null) ? (userAgentSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentSH")) : userAgentSHClass);
			}
		}
		catch (Exception ex)
		{
			 ServerOperationFailed sof = new ServerOperationFailed(10450,
																   ex);
			 dLog.prnEx(sof,"getUserAgentHandle: ");
			 throw sof;
		}
	}

	/**
	 * Shared worker for the three public user agent getters, which differ only in tenant and role
	 * value. It loads the home first, then creates the agent with three new empty Hashtables, so
	 * no table is shared between agents. CreateException and RemoteException are left to the
	 * public callers to wrap. The log line prints the word password, not the argument.
	 */
	private static UserAgentSR getUserAgent(String userName, String psword, long clientID, String tenantCode, int role,boolean bIsUserSuspended) throws CreateException,RemoteException, ServerOperationFailed
	{
		dLog.prn(2, "getUserAgent("+userName+", "+"password"+", "+ clientID +")" );
				
		// Must come before the create call below, which would otherwise dereference a null home
		// when preloading failed.
		getUserAgentHandle(userName);
		Hashtable iteratorTable = new Hashtable();
		Hashtable procdDefTable = new Hashtable();
		Hashtable procInstTable = new Hashtable();	
		return userAgentSH.create(iteratorTable,procdDefTable, procInstTable, userName, psword, clientID, tenantCode, role, bIsUserSuspended);
	}

	/**
	 * Ordinary user agent: passes role value 2 with the caller's tenant. Every failure, including
	 * CreateException and RemoteException from the worker, becomes code 10450 with the user name
	 * as its parameter.
	 */
	public static UserAgentSR getUserAgent(String userName, String psword, long clientID, String tenantCode,boolean bIsUserSuspended) throws ServerOperationFailed
	{
		dLog.prn(2, "getUserAgent("+userName+", "+ "password"+", "+ clientID +")" + ": Started");
		
		try
		{	
			return (getUserAgent(userName,psword,clientID,tenantCode,2,bIsUserSuspended));			
		}	
			
		catch (Exception ex)
		{							 		
	 		ServerOperationFailed sof = new ServerOperationFailed(
														  10450,
														  ex,
														  userName);
	 		dLog.prnEx(sof,"getUserAgent: ");
	 		throw sof;
	 	}	
	}

	/**
	 * Returns a UserAgent handle logged on to the "_System" tenant with role value 0.
	 */
	public static UserAgentSR getSuperUserAgent(String userName,
												 String psword,
												 long clientID,
												 boolean bIsUserSuspended) throws ServerOperationFailed
	{
		dLog.prn(2,
				 "getSuperUserAgent("+userName+", "+ "password"+", "+ clientID +", "+ ")");
		try
		{
			// Tenant and role are fixed here rather than supplied by the caller.
			return (getUserAgent(userName, 
						 		 psword, 
						 		 clientID, 
						 		 "_System",
						 		 0,
						 		 bIsUserSuspended));
		}
			
		catch (Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(
																  10450,
																  ex,
																  userName);
			dLog.prnEx(sof,"getSuperUserAgent: ");
			throw sof;
		}	
	}


	/**
	 * Returns a UserAgent handle for an administrator (role value 1) of the given tenant.
	 */
	public static UserAgentSR getAdminUserAgent(String userName,
												 String psword,
												 long clientID,
		                                         String tenantCode,
		                                         boolean bIsUserSuspended) throws ServerOperationFailed
	{
		dLog.prn(2, "getAdminUserAgent("+userName+", "+ "password"+", "+
				 clientID +", "+ tenantCode +")");
			
		try
		{	
			// Same as the ordinary getter, with role value 1 in place of 2.
			return (getUserAgent(userName,
								 psword,
								 clientID,
								 tenantCode,
								 1, bIsUserSuspended));			
		}	
			
		catch (Exception ex)
		{							 		
	 		ServerOperationFailed sof = new ServerOperationFailed(10450,
																  ex,
																  userName);
	 		dLog.prnEx(sof,"getAdminUserAgent: ");
	 		throw sof;
	 	}	
	}

	/**
	 * Validates the process definition label and creates a new ProcessDefinition,
	 * returning a remote handle to it.
	 */
	 public static ProcessDefinitionER createProcessDefinition(ProcessDefinitionStruct procdefPerm ,
			 												   int procdefState, 
			 												   String ownerName,
			 												   String clientContext) throws ServerOperationFailed
	 {
		 dLog.prn(2, "createProcessDefinition("+procdefState+", "+ ownerName +", "+ clientContext +")");
		 ProcessDefinitionER procDefER = null;
				
		try
		{
			// Runs before the home lookup, so a reserved label is rejected without touching JNDI.
			// The ServerOperationFailed 31519 it throws is caught below and wrapped again as
			// 10400. A null procdefPerm, or a null label with state 0, raises NullPointerException
			// here, which is also wrapped as 10400.
			checkValidProcDefName(procdefPerm.label,procdefState);
		
		 	if( procdefServiceEH ==  null )
		 	{
				Object obj = initialContext.lookup(BaseSystemEnvironment.vProcDefName);
				procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, (processDefinitionEHClass == null) ? (processDefinitionEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH")) : processDefinitionEHClass);
		  	}
			
			// The state, owner and client context are passed through unchanged to the home's
			// create.
			procDefER = procdefServiceEH.create(procdefPerm, 
												procdefState, 
												ownerName, 
												clientContext);
		} 
		catch (Exception ex)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10400,  
			ex);
		 	dLog.prnEx(sof, "createProcessDefinition: ");
		 	throw sof;
		}
		return procDefER;
	 }

	/**
	 * Locates an existing process definition and returns a remote handle on it.
	 */
	public static ProcessDefinitionER getProcessDefinition(long procdefID) throws ServerOperationFailed
	{
		// Passes a null tenant code into the lookup key.
		return getProcessDefinition(procdefID, null);
	}
	
	/**
	 * Locates an existing process definition and returns a remote handle on it;
	 * throws if the process definition does not exist.
	 */
	public static ProcessDefinitionER getProcessDefinition(long procdefID,
					                                       String tenantCode) throws ServerOperationFailed
	{
		dLog.prn(2, "getProcessDefinition("+procdefID+", "+tenantCode+")");
	
		ProcessDefinitionER procdefER = null;
		try
		{
		 	if( procdefServiceEH ==  null)
		 	{
			   	Object obj =  initialContext.lookup(BaseSystemEnvironment.vProcDefName);
				procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, (processDefinitionEHClass == null) ? (processDefinitionEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH")) : processDefinitionEHClass);
		  	}
		 	// findByPrimaryKey uses a key built from the ID and tenant code. A missing definition
		 	// or any lookup error is wrapped as code 10002 with the ID as text, so ID 42 gives the
		 	// parameter "42".
		 	procdefER = procdefServiceEH.findByPrimaryKey(new TWFElementPK(procdefID,tenantCode));
	 	}
	 	catch (Exception ex)
	  	{
		 	ServerOperationFailed sof = new ServerOperationFailed(10002, ex, Long.toString(procdefID));
		 	dLog.prnEx(sof, "getProcessDefinition: ");
		 	throw sof;
	 	}
		 return procdefER;	
	}

	/**
	 * Creates a new ProcessInstance and returns the remote handle to it.
	 */
	public static ProcessInstanceER createProcessInstance(ProcessDefinitionStruct procdefPerm,
										 		   ProcessInstanceAVLElement[] procInstAVLList,
										 		   NameValueStruct[] attachments,
										 		   NameValueStruct[] dataSetAVL,	
										 		   String tenantCode) throws ServerOperationFailed
	{
		dLog.prn(2, "createProcessInstance("+tenantCode+")");
		ProcessInstanceER procinstER = null;
		try
		{
			if( piServiceEH ==  null)
			{	
				Object obj = initialContext.lookup(BaseSystemEnvironment.vProcInstName);
			    piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, (processInstanceEHClass == null) ? (processInstanceEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")) : processInstanceEHClass);
			 }
			
			procinstER = piServiceEH.create(procdefPerm, 
												  procInstAVLList, 
												  attachments, 
												  dataSetAVL,
												  tenantCode);
			
		}	
	 	catch (Exception ex)
		{
	 		// A ServerOperationFailed raised inside the try is rethrown as it is. Its own code
	 		// survives instead of being wrapped as 10114 and logged a second time.
	 		if(ex instanceof ServerOperationFailed)
	 		{
	 			throw (ServerOperationFailed)ex;
	 		}
			
	 		ServerOperationFailed sof = new ServerOperationFailed(10114, ex);
	 		dLog.prnEx(sof,"createProcessInstance: ");
				throw sof;
	 	}
	 	return procinstER;
	}

	/**
	 * Variant with the tenant first and no extra data: it passes null for attachments and data
	 * set, and maps other failures to 10033 rather than 10114.
	 */
	public static ProcessInstanceER createProcessInstance(String tenantCode,
														  ProcessDefinitionStruct procdefPerm,
	 													  ProcessInstanceAVLElement[] procInstAVLList) throws ServerOperationFailed
	{
		dLog.prn(2, "createProcessInstance("+tenantCode+")");
	 	ProcessInstanceER procinstER = null;
	 	try
	 	{
	 		if( piServiceEH ==  null)
	 		{
	 			Object obj = initialContext.lookup(BaseSystemEnvironment.vProcInstName);
	 			piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, (processInstanceEHClass == null) ? (processInstanceEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")) : processInstanceEHClass);
	 		}
	 		procinstER = piServiceEH.create(procdefPerm,
	 										  procInstAVLList, 
	 										  null,
	 										  null,
	 										  tenantCode);
	  	} 		
	 	catch (Exception ex)
	 	{
	 		if(ex instanceof ServerOperationFailed)
	 		{
	 			throw (ServerOperationFailed)ex;
	 		}	 		
	 		ServerOperationFailed sof = new ServerOperationFailed(10033, ex);
	 		dLog.prnEx(sof,"createProcessInstance: ");
	 		throw sof;	 		
	 	}
	 	return procinstER;	  		
	}
	
	/**
	 * Creates a new ProcessInstance without a client context and returns the remote handle to it.
	 */
	public static ProcessInstanceER createProcessInstance(ProcessDefinitionStruct procdefPerm,
										 		   ProcessInstanceAVLElement[] procInstAVLList,
										 		   NameValueStruct[] attachments,
										 		   NameValueStruct[] dataSetAVL) throws ServerOperationFailed
	{
		dLog.prn(2, "createProcessInstance()");
		ProcessInstanceER procinstER = null;
		try
		{
			if( piServiceEH ==  null)
			{	
				Object obj = initialContext.lookup(BaseSystemEnvironment.vProcInstName);
			    piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, (processInstanceEHClass == null) ? (processInstanceEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")) : processInstanceEHClass);
			 }
			
			// The tenant code is passed as null. Apart from that it matches the five-argument
			// variant, except that other failures map to 10033.
			procinstER = piServiceEH.create(procdefPerm, 
												  procInstAVLList, 
												  attachments, 
												  dataSetAVL,
												  null);
		}	
	 	catch (Exception ex)
		{
	 		if(ex instanceof ServerOperationFailed)
	 		{
	 			throw (ServerOperationFailed)ex;
	 		}
			
	 		ServerOperationFailed sof = new ServerOperationFailed(10033, ex);
	 		dLog.prnEx(sof,"createProcessInstance: ");
	 		throw sof;
	 	}
	 	return procinstER;
	}

	/**
	 * Given a process instance's ID, retrieves a handle on it.
	 */
	public static ProcessInstanceER getProcessInstance(long procinstID) throws ServerOperationFailed
	{
		// Delegates with a null tenant code in the lookup key.
		return getProcessInstance(procinstID, null);
	}
	
	/**
	 * Given a process instance's ID, retrieves a handle on it.
	 */
	public static ProcessInstanceER getProcessInstance(long procinstID,
													   String tenantCode) throws ServerOperationFailed
	{
		dLog.prn(2, "getProcessInstance("+procinstID+", "+tenantCode+")");
	
	 	ProcessInstanceER procinstER = null;
	 	try
	 	{
	 	 	if( piServiceEH ==  null)
	 	 	{
	 			Object obj =  initialContext.lookup(BaseSystemEnvironment.vProcInstName);
				piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, (processInstanceEHClass == null) ? (processInstanceEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")) : processInstanceEHClass);
		  	}
	 	 	procinstER = piServiceEH.findByPrimaryKey(new TWFElementPK(procinstID,tenantCode));
	 	}
	 	catch (Exception ex)
	 	{
	 		ServerOperationFailed sof = new ServerOperationFailed(10114, ex);
			// The original exception, not the wrapper, is what gets logged; the caller still
			// receives code 10114.
			dLog.prnEx(ex,"getProcessInstance: ");
			throw sof;
	 	}
	 	return procinstER;
	}

	/**
	 * Closes the connection held by a DbService, such as one from getDbService; null is ignored.
	 * Any failure, runtime exceptions included, is logged and becomes DbOperationFailed 14700.
	 */
	public static void releaseConnection( DbService dbs ) throws DbOperationFailed
	{
		dLog.prn(2, "releaseConnection()");
		try
		{
			if(dbs !=  null)
			{
				dbs.closeConnection();
			}
		}
		catch(Exception e)
		{
			DbOperationFailed dbof = new DbOperationFailed(14700,e);
			dLog.prnEx(dbof,"releaseConnection: ");
			throw dbof;
		} 
	}
	
	// Same as releaseConnection, but only logs errors instead of throwing them.
	public static void releaseConnectionLogErrors(DbService dbs)
	{
		try
		{
			if(dbs !=  null)
			{
				releaseConnection(dbs);
			}
		}
		catch(Exception e)
		{
			// Swallowing here means a failed close never propagates, so this can run in cleanup
			// code that must not throw.
			dLog.prnEx(e,"releaseConnectionLogErrors: ");
		} 	
	}

	// Returns a unique DB object id.
	public static long getDbObjectId(DbObjectTypeEnum dbObjectType) throws ServerOperationFailed
	{
		// The type argument does not affect the ID and is only named in the trace line. The
		// initial -1 is replaced by the factory result before any use.
		long retId = -1;
		retId = ObjectIDFactory.getDBObjectID();
		
		if(DebugLog.TRACE_INF)
			dLog.prn("getDbObjectId(): Object ID for "+dbObjectType+" is "+retId);
		
		return retId;
	}
	
	/**
	 * Connector variant of the user agent: lazy home lookup, then create with the credentials and
	 * tenant but no role or suspension flag. Any failure becomes code 10129. The log prints the
	 * word password rather than the argument.
	 */
	public static ConnectorUserAgentSR getConnectorUserAgent( String userId,
                                                              String password,
                                                              long clientId,
                                                              String tenantCode) throws ServerOperationFailed
	{
		dLog.prn(2, "getConnectorUserAgent("+ userId + ", " + "password" + ", " + clientId + ", " + tenantCode+")");
		
		try
		{
			if( connectorUserAgentSH ==  null)
			{
				Object obj =  initialContext.lookup(BaseSystemEnvironment.vConnectorUserAgentName);
				connectorUserAgentSH = (ConnectorUserAgentSH)PortableRemoteObject.narrow(obj, 
						(connectorUserAgentSHClass == null) ? (connectorUserAgentSHClass = classForName("com.belnonex.iflow.serveree.intf.ConnectorUserAgentSH")) : connectorUserAgentSHClass);
			}
			return connectorUserAgentSH.create(userId, password, clientId, tenantCode);
		}
		catch( Exception ex )
		{
			ServerOperationFailed sof = new ServerOperationFailed(10129, ex );
			dLog.prnEx(sof,"getConnectorUserAgent: ");
			throw sof;
		}
	}

	/**
	 * Initializes all home interface objects through JNDI lookups.
	 * Errors are only logged.
	 */
	private static void loadAllHomeIntf()
	{
		Object obj = null;
		
		try
		{
			// The seven homes are looked up in a fixed order inside one try, so the first failure
			// stops the rest. If the trigger handler lookup fails, for example, the e-mail and DB
			// access homes stay null and are looked up lazily later. The connector user agent home
			// is not preloaded here.
			obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentServiceName);
			uaServiceSH = (UserAgentServiceSH)PortableRemoteObject.narrow(obj, (userAgentServiceSHClass == null) ? (userAgentServiceSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentServiceSH")) : userAgentServiceSHClass);	
			
			obj = initialContext.lookup(BaseSystemEnvironment.vProcInstName);
			piServiceEH = (ProcessInstanceEH) PortableRemoteObject.narrow(obj, (processInstanceEHClass == null) ? (processInstanceEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessInstanceEH")) : processInstanceEHClass);
			
			obj = initialContext.lookup(BaseSystemEnvironment.vProcDefName);
			procdefServiceEH = (ProcessDefinitionEH) PortableRemoteObject.narrow(obj, (processDefinitionEHClass == null) ? (processDefinitionEHClass = classForName("com.belnonex.iflow.serveree.intf.ProcessDefinitionEH")) : processDefinitionEHClass);
				 
			obj = initialContext.lookup(BaseSystemEnvironment.vUserAgentName);
			userAgentSH = (UserAgentSH)PortableRemoteObject.narrow(obj, (userAgentSHClass == null) ? (userAgentSHClass = classForName("com.belnonex.iflow.serveree.intf.UserAgentSH")) : userAgentSHClass);

		 	obj = initialContext.lookup(BaseSystemEnvironment.vTriggerHandlerName);
			trigghSH = (TriggerHandlerSH) PortableRemoteObject.narrow(obj, (triggerHandlerSHClass == null) ? (triggerHandlerSHClass = classForName("com.belnonex.iflow.serveree.intf.TriggerHandlerSH")) : triggerHandlerSHClass);

		 	obj = initialContext.lookup(BaseSystemEnvironment.vEmailMsgHandlerName);
			emailMsgHandlerSH = (EmailMsgHandlerSH) PortableRemoteObject.narrow(obj, (emailMsgHandlerSHClass == null) ? (emailMsgHandlerSHClass = classForName("com.belnonex.iflow.serveree.intf.EmailMsgHandlerSH")) : emailMsgHandlerSHClass);

			obj = initialContext.lookup(BaseSystemEnvironment.vDbAccessHelperName);			
			dbAccessHelperSH = (DbAccessHelperSH) PortableRemoteObject.narrow(obj, (dbAccessHelperSHClass == null) ? (dbAccessHelperSHClass = classForName("com.belnonex.iflow.serveree.intf.DbAccessHelperSH")) : dbAccessHelperSHClass);
			 
		}
		catch(Exception e)
		{
			// Only the exception's text is logged, at level 2, with no stack trace.
			dLog.prn(2,"loadAllHomeIntf: "+e);
		}
	}

	// Checks the name validity of a process definition being created; throws if the name is reserved.
	private static void checkValidProcDefName(String pdLabel, int ProcDefState)throws ServerOperationFailed
	{
		// Only state 0 is checked, and the comparison ignores case. So "<__systemprocdef>" with
		// state 0 is rejected, while the same label with state 1 passes. Because &&
		// short-circuits, a null label throws only for state 0.
		if ( ProcDefState == 0 && 
			 pdLabel.equalsIgnoreCase("<__SystemProcDef>") )
		{
			// The label goes into parameter slot 0 of the error.
			ServerOperationFailed sof = new ServerOperationFailed(31519);
			sof.setParam(0, pdLabel);			
			throw sof;
		}
	}
	
	/**
	 * Class objects for the home interfaces, filled on first use through classForName in the
	 * ternaries above and reused afterwards; package-private.
	 */
	static Class userAgentServiceSHClass;
	static Class triggerHandlerSHClass;
	static Class emailMsgHandlerSHClass;
	static Class dbAccessHelperSHClass;
	static Class userAgentSHClass;
	static Class processDefinitionEHClass;
	static Class processInstanceEHClass;
	static Class connectorUserAgentSHClass;

	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError. Because that is an
	 * Error, the catch (Exception) blocks in the getters do not catch it, so it reaches their
	 * callers unwrapped.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
