package com.belnonex.iflow.serveree.impl.triggerimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ApplicationStateException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.exceptions.TenantStateException;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.wfcore.TriggerResultImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.impl.JavaScriptUtil;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredEvent;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCacheIntf;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.common.ApplicationStateCheck;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.NotificationPoster;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.SessionContext;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.mozilla.javascript.Scriptable;

/**The implementation class for processing triggers. This implements TriggerFiredListener and
 * provides the Tx callbacks.
 */

public class TriggerHandler 
implements TriggerFiredListener {
	public DebugLog dLog = new DebugLog("TriggerHandler");

	/**
	 * Messages waiting to be sent after commit, shared by every call on this handler.
	 * updateEventVector appends to them, and afterCompletion posts and clears them.
	 */
	protected Vector returnEnacts = new Vector();
	protected Vector returnNotifs = new Vector();
	protected Vector returnVms = new Vector();
	protected Vector returnSQNotifs = new Vector();
	protected boolean bPost = false;

	/**
	 * This must be set before processEvent or startProcessForKPI, because both take their
	 * UserTransaction from it.
	 */
	public SessionContext context;
	
	Scriptable globalJsScope = null;
	Scriptable eventData = null;
	
	private TriggerResultImpl trigResult;

	private ApplicationStateCacheIntf applicationStateCache;


	public TriggerHandler()
	{
		dLog.prn( 2, "TriggerHandler(): Inside Constructor");
		applicationStateCache = ApplicationStateCache.getInstance();
	}
	
	/**
	 * Process the input file for trigger events.
	 * @param fileName the name of the trigger event file.
	 * @return an instance of TriggerResult containing a list of process engine ids generated as a result of
	 * processing this file.
	 */
	public TriggerResult processFile(String fileName, long applicationContainerId) throws ServerOperationFailed
	{
		if(DebugLog.TRACE_INF)
			dLog.prn("processFile(" + fileName + ")");

		return processEvent(fileName, null, applicationContainerId);
	}

	/**
	 * Process the input xml string for trigger events.
	 * @param eventXml the input xml string containing the trigger event definition.
	 * @return an instance of TriggerResult containing a list of process engine ids generated as a result of
	 * processing this file.
	 */
	public TriggerResult processEventXml(String eventXml, long applicationContainerId) throws ServerOperationFailed
	{
		if(DebugLog.TRACE_INF){
			dLog.prn("processEventXml(" + eventXml + ")");
		}
		return processEvent(null, eventXml, applicationContainerId);
	}

	/** Process the event file or event xml string for trigger events. One of  the input string parameter 
	 * is valid and the other should be null. This method will be called by other two methods.
	 * @param eventFileName the input file name conatining the trigger event definition.
	 * @param eventXml the input xml string containing the trigger event definition.
	 * @return an instance of TriggerResult containing a list of process engine ids generated as a result of
	 * processing this file.
	 */
	private TriggerResult processEvent(String eventFileName,
			String eventXml, long applicationContainerId) throws ServerOperationFailed
	{
		dLog.prn( 2, "processEvent(" + eventFileName + 
				", " + eventXml + "): Started");

		// We have to checkAndPost() as explicitely as we don't want to 
		// check anything in the context without a transaction.
		UserTransaction ut = null;

		// trigResult is replaced on each call. This handler is passed to each JavaScriptUtil as
		// its listener, so the processStarted and choiceMade callbacks fill the object returned
		// here.
		trigResult = new TriggerResultImpl();
		Vector allTriggerDefs = new Vector(); 
		Hashtable appToTrigerDefs = ObjectCache.getAllTriggerDef();
		
		String appName = null;
		try 
		{
			// -1 selects every application container in the trigger cache. A state exception for
			// a container skips only that container, and the other containers are still gathered.
			if (applicationContainerId == -1){				
				Set applicationcontainerIds = appToTrigerDefs.keySet();
				Iterator iterator = applicationcontainerIds.iterator();				
				while (iterator.hasNext())
				{
					// The key is parsed from its string form, so any key type that prints as a
					// number is accepted.
					long appId = Long.parseLong(iterator.next().toString());
					appName = applicationStateCache.getApplicationIDForApplicationContainer(appId);
					
					// Perform TenantState and OMEApplicationState checks and ignore Trigger processing
					// for this application definition if either are FALSE
					try {
						TenantUtils.checkTenantStateForApplication(appId);
						ApplicationStateCheck.checkApplicationState(appId);
					} catch (TenantStateException tenanStateExceeption) {
						dLog.prn("Ignoring Processing trigger  for Application definition "+appName +" because application is not online.");
						continue;
					} catch (ApplicationStateException applicationStateException) {
						dLog.prn("Ignoring Processing trigger  for Application definition "+appName +" because application is not online.");
						continue;
					}
	
					Vector allProcDef = (Vector) appToTrigerDefs.get(new Long(appId));
					allTriggerDefs.addAll(allProcDef);
				}
			}else{
				appName = applicationStateCache.getApplicationIDForApplicationContainer(applicationContainerId);
								
				// Perform TenantState and OMEApplicationState checks and ignore Trigger processing
				// for this application definition if either are FALSE
				TenantUtils.checkTenantStateForApplication(applicationContainerId);
				ApplicationStateCheck.checkApplicationState(applicationContainerId);
				
				// This takes the cached vector itself, not a copy.
				allTriggerDefs = (Vector) appToTrigerDefs.get(new Long(applicationContainerId));
			}
		} catch (TenantStateException tenanStateExceeption) {
			dLog.prn("Ignoring Processing trigger  for Application definition "+appName +" because application is not online.");
		} catch (ApplicationStateException applicationStateException) {
			dLog.prn("Ignoring Processing trigger  for Application definition "+appName +" because application is not online.");
		}catch (ServerOperationFailed e) {
			dLog.prnEx(e, "TriggerHandler.processEvent()");
			this.trigResult.setTriggerEvaluationError(true);			
			trigResult.exceptionList.add(e);
		}
		
		
		// When all containers are processed, the trace is started with tenant id -1.
		long tenantId = -1;
		if(applicationContainerId != -1){
			tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);
		}
		
		ThreadMonitor.startTrace(tenantId);
		
		try{
			 
			for(int i = 0; i < allTriggerDefs.size(); i++)
			{
				// A connection is taken for each trigger definition and released in the finally
				// below, so none is held while the script runs.
				DbService dbs = LookupService.getDbService();
				TriggerDefinitionStruct tds = 
					(TriggerDefinitionStruct)allTriggerDefs.elementAt(i);

				// The ProcessDefinition is needed for its application container id.
				ProcessDefinitionStruct pds = null;
				try {
					pds = 
						ObjectCache.getProcessDefinition(
								tds.processDefinitionId, dbs);
				} catch (ServerOperationFailed se) {
					// On failure the error is recorded and this trigger definition is skipped.
					dLog.prnEx(se, "processEvent: Failed to get ProcessDefinitionStruct; ");
					this.trigResult.setTriggerEvaluationError(true);
					trigResult.exceptionList.add(se);
					continue;
				} 

				finally{
					LookupService.releaseConnectionLogErrors(dbs);
					dbs = null;
				}

				// Conditions and actions are joined with no separator and evaluated as one script.
				String finalRuntimeTriggerScript = tds.conditions + tds.actions ;
				// What this definition queues is dropped again if its transaction fails.
				int nEnacts = returnEnacts.size(), nNotifs = returnNotifs.size(), nSQNotifs = returnSQNotifs.size(), nVms = returnVms.size();

				try{

					try {

						JavaScriptUtil jsu = null; 
						// Any failure here returns at once. Later trigger definitions are not
						// evaluated and afterCompletion is not called.
						try {
							jsu = new JavaScriptUtil(eventFileName, 
									eventXml, this, pds.applicationContainerId);

						} catch(Exception e){
							dLog.prnEx(e, 
							"processEvent: Failed to create JavaScriptUtil object; ");
							this.trigResult.setTriggerEvaluationError(true);	
							
							ServerOperationFailed sof = new ServerOperationFailed(0 ,"Failed to create JavaScriptUtil object");							
							trigResult.exceptionList.add(sof);
							return trigResult;	
						}
						
						// Each trigger definition runs in its own user transaction. A failure
						// rolls back only that definition's work, and the loop moves on to the
						// next one.
						ut = context.getUserTransaction();
						ut.begin();

						jsu.setIdsForTrigger(tds.processDefinitionId, 
								tds.activityDefinitionId);
						jsu.evaluateScript(finalRuntimeTriggerScript
								,"Trigger Script");
						
						
						ut.commit();
						// Setting ut to null after commit tells the catch block that there is no
						// transaction left to roll back.
						ut = null;

					} catch (Throwable e) {
						
						// Throwable is caught so that any script failure, an Error included, is
						// recorded as code 21041 and the next definition still runs.
						dLog.prn(0,"Failed to evaluate script. Exception:" + e.getMessage());						

						if(ut != null){
							try {
								dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
								// Rollback is attempted only while the transaction manager still
								// reports a transaction.
								if (ut.getStatus() != Status.STATUS_NO_TRANSACTION){
									ut.rollback();
								}								
							} catch (Exception inner_e) {
								dLog.prnEx(inner_e, "EnactmentMB.onMessage Rollback failure" );
							}

							ut = null;
						}
						returnEnacts.setSize(nEnacts);
						returnNotifs.setSize(nNotifs);
						returnSQNotifs.setSize(nSQNotifs);
						returnVms.setSize(nVms);
						
						this.trigResult.setTriggerEvaluationError(true);	
						ServerOperationFailed sof = new ServerOperationFailed(21041, e.getMessage());							
						trigResult.exceptionList.add(sof);
						ut = null;						
					}
				}
				finally{
					if(ut!=null){
						ut = null;
					}
				}
			}
		}
		finally{
			ThreadMonitor.endTrace();
		}



		// This is invoked directly rather than by a transaction manager. It posts what the
		// committed definitions queued in the return vectors, and then clears them.
		afterCompletion(true);

		dLog.prn( 2, "processEvent() " +
				"TriggerResult: " + trigResult.toString() + 
				" : Completed");

		return trigResult;
	}

	/**
	 * Start a new instance of a process definition for a key performance indicator.
	 * @param pdId the id of the process definition to be started.
	 * @param datas the name-value pair for the new process to be started.
	 */
	public void startProcessForKPI(long pdId, NameValueStruct [] datas){

		// Starts the process in one user transaction and queues its messages. afterCompletion
		// posts them once the commit has happened.
		dLog.prn( 2, "startProcessForKPI(" + pdId + "): Started");
		// The failure below is recorded in a result of this call, as processEvent does.
		trigResult = new TriggerResultImpl();

		// We have to checkAndPost() as explicitely as we don't want to 
		// check anything in the context without a transaction.
		UserTransaction ut = null;

		long piId = -1;
		boolean committed = false;

		try{			
			ut = context.getUserTransaction();
			ut.begin();


			ProcessDefinitionER pDef = 
				LookupService.getProcessDefinition(pdId);

			// Instantiate the new process
			ProcessInstanceER pi = (ProcessInstanceER)
			pDef.startNewProcessWithData(null, datas, null,
					ActiveUsers.getServerInternalContext("iflowTrigger"));
			
			piId = pi.getTWFElementId();

			// Collect the notifications and enactments so that they can be
			// posted after the commit.
			// The ProcesDef Impl adds the Notifications/enactments to it internal vector

			updateEventVector(pDef.getNotificationsToPost(), pDef.getEnactmentsToPost(), 
					null, pDef.getSQNotificationsToPost());  			
			// The Process Instance might have added some enactments to it vector
			// Add that also.
			updateEventVector(pi.getNotificationsToPost(), pi.getEnactmentsToPost(), 
					null, pi.getSQNotificationsToPost());
			ut.commit();
			committed = true;

			ut = null;

			//Since successful commit has happened, compensation actions need to be deleted.			
			CompensateJavaActions cja = CompensateJavaActions.getInstance();
			// Compensating Java actions are discarded once the work is committed. On failure they
			// are rolled back instead.
			cja.deleteCompensateActions();
		}catch(Exception e)
		{
			try{
				CompensateJavaActions cja = CompensateJavaActions.getInstance();
				cja.rollback();
			}
			catch(Exception ex)
			{
				ServerOperationFailed sof = new ServerOperationFailed(18117, ex);			
				dLog.prnEx(sof, "startProcessForKPI(): ");
			}
			dLog.prnEx(e, "Failed to start the Process For KPI:startProcessForKPI(): " );

			if(ut != null){
				try {
					dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
					if (ut.getStatus() != Status.STATUS_NO_TRANSACTION){
						ut.rollback();
					}					
				} catch (Exception inner_e) {
					dLog.prnEx(inner_e, "EnactmentMB.onMessage Rollback failure" );
				}

				ut = null;
			}
			ServerOperationFailed sof = new ServerOperationFailed(21041, e.getMessage());							
			trigResult.exceptionList.add(sof);
			ut = null;
		}
		finally{
			if(ut !=null){
				ut = null;
			}

		}
		afterCompletion(committed);

		dLog.prn(2, "startProcessForKPI(): Completed");	
	}

	// TriggerFiredListener  callbacks
	public void processStarted(TriggerFiredEvent evt)
	{
		dLog.prn( 2, "processStarted(): Started");
		dLog.prn("Trigger Started Process id=" + evt.getProcessInstanceId());

		trigResult.addStartedProcessId(evt.getProcessInstanceId());

		dLog.prn( 2, "processStarted(): Completed");
	}
	public void choiceMade(TriggerFiredEvent evt)
	{
		dLog.prn( 2, "choiceMade(): Started");
		dLog.prn("Trigger performed make Choice piid="
				+evt.getProcessInstanceId() + " activity id :" +
				evt.getActivityInstanceId() + " choice = " + evt.getChoiceMade());

		trigResult.addChoiceMade(
				evt.getProcessInstanceId(),
				evt.getActivityInstanceId(),
				evt.getChoiceMade());
		dLog.prn( 2, "choiceMade(): Completed");
	}

	// JTA callbacks
	public void afterBegin(){}
	public void beforeCompletion(){}

	/**
	 * Events are posted only when committed is true. The vectors are cleared either way, so the
	 * next call starts empty.
	 */
	public void afterCompletion(boolean committed)
	{
		dLog.prn(2, "afterCompletion(" + committed + "): Started");

		if(DebugLog.TRACE_INF)
			dLog.prn("Received the afterCompletion callback "
					+ "commited: " + committed);

		try
		{
			if(committed)
			{
				checkAndPost();
			}
		}
		finally	
		{
			returnEnacts.clear();
			returnNotifs.clear();
			returnSQNotifs.clear();
			returnVms.clear();
		}
		dLog.prn( 2, "afterCompletion(): Completed");
	}

	protected void checkAndPost()
	{
		dLog.prn( 2, "checkAndPost(): Started");

		try 
		{
			// Posting order is enactments, then notifications, then SQ notifications, then VMs. A
			// failure in one step skips the later ones and is only logged, never thrown to the
			// caller.
			postEvents(returnEnacts);
			postNotifications(returnNotifs);
			postSQNotifications(returnSQNotifs);
			// Vms are only posted when an analytics server is configured
			if ((BaseSystemEnvironment.vAnalyticsServerName != null) &&
					(BaseSystemEnvironment.vAnalyticsServerName.trim().length() > 0))
				postVms(returnVms);
		} 
		catch(Exception e) 
		{
			dLog.prnEx( e, "checkAndPost(): ");
		}

		dLog.prn( 2, "checkAndPost(): Completed");
	}

	/**
	 * Appends every element of each non-null, non-empty vector to the matching pending vector,
	 * keeping order and duplicates. Null or empty arguments are ignored. Note that the VM vector
	 * is the third argument, not the last.
	 */
	public void updateEventVector(Vector ntfx, Vector enact, Vector vme, Vector sqntfx)
	{
		dLog.prn( 2, "updateEventVector(): Started");

		if (ntfx != null && !ntfx.isEmpty())
		{
			for (int i=0; i<ntfx.size(); i++)
				returnNotifs.add(ntfx.elementAt(i));
		}

		if (sqntfx != null && !sqntfx.isEmpty())
		{
			for (int i=0; i<sqntfx.size(); i++)
				returnSQNotifs.add(sqntfx.elementAt(i));
		}

		if (enact != null && !enact.isEmpty())
		{
			for (int i=0; i<enact.size(); i++)
				returnEnacts.add(enact.elementAt(i));
		}

		if (vme != null && !vme.isEmpty())
		{
			for (int i=0; i<vme.size(); i++)
				returnVms.add(vme.elementAt(i));
		}

		dLog.prn( 2, "updateEventVector(): Completed");
		return;
	}

	/**
	 * Only TWFEvent elements are sent, and other objects are dropped. The events go out together
	 * as one array in a single JMS message.
	 */
	private void postEvents(Vector vEvents) throws ServerOperationFailed
	{
		dLog.prn( 2, "postEvents(): Started");

		try
		{    	
			if (vEvents != null && vEvents.size() > 0)
			{
				// Before posting the enactmentEvents the ProcessInstance should
				// be set to null. This is because it will not be needed if these
				// are externally dispatched and maintaining this live pointer in
				// potentially already stale state is not desirable.
				Vector tmpEvtVector = new Vector();
				for (int i=0; i<vEvents.size(); i++)
				{
					Object tmpObj = vEvents.get(i);
					if (tmpObj instanceof TWFEvent)
					{
						TWFEvent tmpEvt = (TWFEvent) tmpObj;
						// This changes the queued event objects themselves, not copies.
						tmpEvt.setProcInst(null);
						tmpEvtVector.add(tmpEvt);
					}
				}

				// Now dispatch the Events via JMS
				if (!tmpEvtVector.isEmpty())
				{
					TWFEvent[] events = new TWFEvent[tmpEvtVector.size()];
					tmpEvtVector.copyInto(events);
					JmsMessagePoster.sendObjectMessage(events);

				}
			}
		} 
		catch(Exception e) 
		{			
			// A ServerOperationFailed is rethrown unchanged, and anything else is wrapped with
			// code 10545. The methods below follow the same pattern with code 11011.
			ServerOperationFailed sof = new ServerOperationFailed(10545,e);			
			dLog.prnEx(sof, "postEvents(): ");			
			if (e instanceof ServerOperationFailed)
				throw ((ServerOperationFailed) e);			
			else
				throw (sof);					
		}
		finally
		{
			// The argument is the pending field itself, so clearing here empties it even when
			// sending fails. Setting the parameter to null affects only this method.
			if (vEvents != null)
			{
				vEvents.clear();
				vEvents = null;
			}
			dLog.prn( 2, "postEvents(): Completed");
		}
	}

	private void postNotifications(Vector vNotifs) throws ServerOperationFailed  
	{
		try 
		{
			if(vNotifs != null && 	vNotifs.size() > 0){

				int numNotifs = vNotifs.size();

				if(DebugLog.TRACE_INF)
					dLog.prn("postNotifs:numNotifs = " + numNotifs);

				// The whole vector is handed over in one call.
				NotificationPoster.sendObjectMessage(vNotifs);          
			}

		}
		catch(Exception e)
		{			
			ServerOperationFailed sof = new ServerOperationFailed(11011,e);			
			dLog.prnEx(sof, "postNotifications(): ");			
			if (e instanceof ServerOperationFailed)
				throw ((ServerOperationFailed) e);			
			else
				throw (sof);					

		}
		finally
		{
			if (vNotifs != null)
			{
				vNotifs.clear();
				vNotifs = null;
			}
		}
	}

	private void postVms(Vector vVms) throws ServerOperationFailed
	{
		try 
		{    
			if(vVms != null && vVms.size() > 0){

				int numVms = vVms.size();

				if (DebugLog.TRACE_INF)
					dLog.prn("postVms: = " + numVms);

				// Each VMEvent is sent as its own message. An element of another type fails the
				// cast and is reported as code 11011, and the elements after it are not sent.
				Enumeration e = vVms.elements();
				while(e.hasMoreElements())
				{
					//  Use JMS to post the VMEvent
					JmsMessagePoster.sendObjectMessage((VMEvent)e.nextElement());
				}
			}
		}
		catch (Exception e)
		{		    
			ServerOperationFailed sof = new ServerOperationFailed(11011,e);			
			dLog.prnEx(sof, "postVms()");			
			if (e instanceof ServerOperationFailed)
				throw ((ServerOperationFailed) e);			
			else
				throw (sof);					
		}
		finally
		{
			if (vVms != null)
			{
				vVms.clear();
				vVms = null;
			}
		}
	}

	private void postSQNotifications(Vector vSQNotifs) throws ServerOperationFailed  
	{
		try 
		{
			if(vSQNotifs != null && 	vSQNotifs.size() > 0){

				int numSQNotifs = vSQNotifs.size();

				if(DebugLog.TRACE_INF)
					dLog.prn("postSQNotifs:numSQNotifs = " + numSQNotifs);

				// Each SQNotificationData is sent as its own message, in vector order.
				Enumeration e = vSQNotifs.elements();
				while(e.hasMoreElements())
				{
					//  Use JMS to post the SQ notification
					SQNotificationData sqNotifData = (SQNotificationData)e.nextElement();
					JmsMessagePoster.sendObjectMessage(sqNotifData);
				}

			}

		}
		catch(Exception e)
		{			
			ServerOperationFailed sof = new ServerOperationFailed(11011,e);			
			dLog.prnEx(sof, "postSQNotifications()");			
			if (e instanceof ServerOperationFailed)
				throw ((ServerOperationFailed) e);			
			else
				throw (sof);					
		}
		finally
		{    
			if (vSQNotifs != null)
			{
				vSQNotifs.clear();
				vSQNotifs = null;
			}
		}
	}
}
