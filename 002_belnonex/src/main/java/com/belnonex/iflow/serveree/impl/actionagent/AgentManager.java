/*
 * Runs action agents against assigned work items of process instances: it finds the agent
 * responsible for a work item, invokes it, and either turns the returned label into an arrow
 * choice on the process instance or schedules a retry timer. Agents are cached per application
 * container in a static map shared by every instance, and a cache miss reloads that application's
 * agents through the agent provider. Retry timers are kept per work item id in timerList, and each
 * new timer takes the retry map and try count from the one it replaces. When invocation fails, or
 * retries reach the agent's escalation interval, the activity is terminated and the resulting
 * events are gathered into the returned EventSet.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkflowApplicationStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandlerIntf;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCacheIntf;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.ProcessType;
import com.belnonex.iflow.serveree.impl.metamodel.RegularProcess;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.wfengine.FlowEngine;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AgentManager extends AgentManagerBase 
{
	static public final String businessMethod = "invokeService";
	
	static public final String agentDir = "agents";
	static public final String configFileName = "agentsConfig.xml";

	/**
	 * Responsible value put on the dummy work item notification posted by
	 * postAllApplicationWorkItems, together with work item id -1, in place of a real agent name.
	 */
	static public final String PROCESS_ALL = "_processAll";

	private DebugLog dLog = new DebugLog("AgentManager");
	/**
	 * Source of the per-application agent maps: getInstance sets a tenant-specific
	 * ActionAgentParser, the package constructor takes any provider.
	 */
	private AgentProviderIntf agentParser;
	
	//this is a list where we maintain list of agent for different application 
	//Here the key is an ApplicationContainerId and entry is the list of ActionAgents available for that application, identified by agentNames
	private static Map applicationAgentsList = new HashMap();
	
	//List of timers so that I can stop the timers if needed
	private Map timerList = new HashMap(); 
	/**
	 * Set only by getInstance; the package constructor leaves it 0. It is passed to the
	 * accept-required check, the analytics listener and each retry timer.
	 */
	private long tenantId;
	
	private ApplicationResourceHandlerIntf resourceHandler;
	
	private ApplicationStateCacheIntf applicationStateCache;
	
    /**
     * Builds a new AgentManager on every call rather than returning a shared one, and returns null
     * when agent notification is disabled, so callers must check for null. The agent cache itself
     * is static, so all returned instances see the same agents.
     */
    public static synchronized AgentManager getInstance (long tenantId) throws ServerOperationFailed
    {
    	AgentManager instance = null;
    	if (BaseSystemEnvironment.vAgentNotificationEnabled) {
    		instance = new AgentManager();
    		instance.tenantId = tenantId;
    		instance.agentParser= new ActionAgentParser(tenantId);
    		instance.applicationStateCache = ApplicationStateCache.getInstance();
    	}
    	return instance;
    }
    
	/**
	 * Leaves every field unset; getInstance fills tenantId, agentParser and applicationStateCache
	 * afterwards.
	 */
	AgentManager()	{}
	
	/**
	 * @param agentProvider
	 * @param rsHandler
	 * @param appStateCache
	 * @throws ServerOperationFailed
	 */
	AgentManager(AgentProviderIntf agentProvider, ApplicationResourceHandlerIntf rsHandler, ApplicationStateCacheIntf appStateCache) throws ServerOperationFailed	
	{
		dLog.prn (2, "AgentManager(): Inside Constructor");
		
		resourceHandler = rsHandler;
		
		agentParser = agentProvider;

		applicationStateCache = appStateCache;
		// Replaces the static map shared by every instance with the provider's map of all
		// applications, so agents that other instances loaded earlier are no longer reachable
		// through it.
		applicationAgentsList = agentParser.getAllApplicationAgents();
	}

	/**
	 * Processes every work item of all agents in the application that is
	 * in state ASSIGNED.
	 * 
	 * @param applicationContainerId
	 * @throws Exception
	 */
	public void processAllWorkItems(long applicationContainerId) throws Exception
	{
    	dLog.prn(2,"processAllWorkItems(): Started");
    	// Only work items in state 3 (assigned) are fetched. Items are handled one after another,
    	// and an exception escaping processWorkItem ends the loop for the items that remain.
    	WorkItemStruct[] wiStruct = getWiListForAllAgents(applicationContainerId, "All Agents");
		if (wiStruct != null) {
			for (int i=0; i < wiStruct.length; i++) {
				processWorkItem(wiStruct[i]);
			}
		}
		dLog.prn (-1, "Completed processing of all the WorkItems for agent at the Server startup");
    	dLog.prn(2,"processAllWorkItems(): Completed");
    }		
	/**
	 * agentName is used only for logging; the agent is taken from the work item's responsible
	 * field inside processWorkItem.
	 */
	public EventSet processWorkItemForAgent(String agentName, long workItemId) throws Exception
	{
    	dLog.prn(2,"processWorkItemForAgent("+agentName+","+workItemId+"): Started");
    	DbService piDbService = LookupService.getDbService();
		WorkItemStruct wiStruct = null;
		try {
			// The connection is released before processing starts, so processWorkItem opens its
			// own connections; a null work item leads processWorkItem to return an empty EventSet.
			wiStruct = piDbService.getWorkItemWIId(workItemId);
		} finally {
	        try {
	        	LookupService.releaseConnection(piDbService);
	        	piDbService=null;
	        } catch (Exception e) {
	        	dLog.prnEx(e,"processWorkItemForAgent(): ");
	        }			
		}
		dLog.prn(2,"processWorkItemForAgent(): Completed");
		return processWorkItem(wiStruct);
	}
    /**
     * @param wiStruct
     * @throws Exception
     */
    public EventSet processWorkItem(WorkItemStruct wiStruct) throws Exception 
    {
    	dLog.prn(2,"processWorkItem("+(wiStruct == null ? "null" : wiStruct.responsible+","+wiStruct.workItemId)+"): Started");
    	// During server shutdown the item is left untouched and an empty EventSet is returned
    	// after logging error 36001.
    	if (BaseSystemEnvironment.vAppServerShutdownStarted) {
			ServerOperationFailed sof = new ServerOperationFailed (36001);
			dLog.prn (-1, sof.getMessage());
			dLog.prn(2,"processWorkItem(): Completed");
			return new EventSet();
    	}
		EventSet enactResult = new EventSet();
    	ActionAgent agent = null;
    	// state 3: work item assigned
    	if ((wiStruct != null) && (wiStruct.state == 3)) {
    		// Reached only for a non-null work item in state 3 (assigned); any other item falls
    		// through to the empty result at the end.
    		ProcessInstanceER procInst = LookupService.getProcessInstance(wiStruct.processInstanceId);
    		ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst,wiStruct.activityInstanceId);
			boolean needTimer = false;
			// Stays null if agent.invoke throws, so terminate then writes an event type of only
			// ":" plus the work item id.
			String choice = null;
    		try {
				//1. Find the agent associated with the current workitem
    			agent = getActionAgent(wiStruct.responsible, wiStruct.applicationContainerId);	
    			// A missing agent or process instance is thrown here and caught below, which wraps
    			// it as 19707 and terminates the activity.
    			if (agent == null) {
    				throw new ServerOperationFailed(19700, " :Agent(" + wiStruct.responsible + ")" + "Not Found");
    			}
    			if (procInst == null) {
    				throw new ServerOperationFailed(10409,"not found");
    			}	// check if the max unhandled events exceed - not to proceed 
				// When too many unhandled history events are pending, isExceedMaxEventsLimit has
				// already scheduled a retry timer, so the agent is not invoked and the empty
				// result is returned.
				if (isExceedMaxEventsLimit(wiStruct)) {
					dLog.prn(2,"processWorkItem(): Completed");
					return enactResult;
				}
				// Snapshot of the data set values taken before the agent runs, so
				// createTrackingEvent can record old against new values.
				NameValueStruct[] oldUdaValues = procInst.getAllDataSetElements();
				//2. Has it been successful complete execution (no assertion)	
    			choice = agent.invoke(agent, sec);
				// A null or empty choice means the agent did not finish and must be retried; any
				// other value must match an outgoing arrow label.
				if ((choice == null) || (choice.length() == 0)) {
					needTimer = true;
				} else {
					//- yes, make the choice
					makeChoice(wiStruct.responsible, wiStruct, choice, enactResult); 
				}
				//3. If there is a problem, schedule another timer
				if (timerList == null)
					timerList = new HashMap();
				AgentTimerTask task = null;
				Map retryMap = new HashMap(); 
				int tryCount = 0;
				// Takes over an existing timer for this work item: it is cancelled, its retry map
				// and try count are carried forward, and its entry is removed, so at most one
				// timer per work item id stays in timerList.
				if (agent != null && timerList.containsKey(new Long(wiStruct.workItemId))) {
					synchronized (timerList) {
						task = (AgentTimerTask) timerList.get(new Long (wiStruct.workItemId));
					}
					if (task != null) {
						task.cancel();		// cancel any previous timer
						retryMap = task.getRetryMap();
						tryCount = task.getNoOfTry(wiStruct);
						synchronized (timerList) {
							timerList.remove(new Long (wiStruct.workItemId));
							task = null;
						}						
					}
				}
				if (needTimer) {
					
					//schedule timer
					task = new AgentTimerTask(agent, wiStruct);
					task.setRetryMap(retryMap);
					task.setNoOfTry(tryCount + 1, wiStruct, tenantId);
					synchronized (timerList) {
						timerList.put(new Long (wiStruct.workItemId), task);
					}		
					if ((tryCount + 1) >= agent.getEscalationInterval()) {	
						throw new ServerOperationFailed (19707);
					}
				} else {
					// On success a tracking history event is written and the work item's entries
					// are dropped from the retry map (keyed by the id as a string) and from
					// timerList.
					createTrackingEvent(oldUdaValues, procInst, wiStruct.responsible);
					retryMap.remove(String.valueOf(wiStruct.workItemId));
					if (timerList.containsKey(new Long (wiStruct.workItemId))) {
						synchronized (timerList) {
							timerList.remove(new Long (wiStruct.workItemId));
						}
					}
				} 
			} catch (Exception e) {
				// Every failure in the block, including escalation, agent lookup and choice
				// errors, is wrapped as 19707 carrying the agent name, work item, activity and
				// process instance ids.
				ServerOperationFailed sof = new ServerOperationFailed (19707,e);
				sof.setParam(0, wiStruct.responsible);
				sof.setParam(1, wiStruct.workItemId);
				sof.setParam(2, wiStruct.activityInstanceId);
				sof.setParam(3, wiStruct.processInstanceId);
				dLog.prnEx(sof, "processWorkItem(): ");	
				//Server is shutting down
				if (BaseSystemEnvironment.vAppServerShutdownStarted) {
					sof = new ServerOperationFailed (36001);
					dLog.prn(-1, sof.getMessage());
					dLog.prn(2,"processWorkItem(): Completed");
					throw sof;
				}
				terminate(choice, wiStruct, sof, enactResult);			
			}
			dLog.prn (2,"processWorkItem(): Completed");
			return enactResult;
		}
		dLog.prn(2,"processWorkItem(): Completed");
		return enactResult;
	}	
    	
    /**
     * @param oldUdaValues
     * @param procInst
     * @param responsible
     */
	private void createTrackingEvent(NameValueStruct[] oldUdaValues,
			ProcessInstanceER procInst, String responsible) throws Exception
	{
		// Reads the data set values after the agent ran and builds a "__JavaActionExecuted"
		// history event holding old and new values, with the process element as both producer and
		// consumer.
		NameValueStruct[] modifiedUDAs = procInst.getAllDataSetElements();
    	TWFEvent evt = new TWFEvent();
   		evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
   		evt.setEventType("__JavaActionExecuted");
   		evt.setEventCode(0);
        HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(
                oldUdaValues, modifiedUDAs, null, -1, null, -1, null);
        evt.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
   		evt.setTimeStamp(System.currentTimeMillis());
   		evt.setResponsible(responsible);
   		long id = procInst.getTWFElementId();
   		evt.setIsHandled(4);
   		evt.setProducerType (WFElement.METATYPE_PROCESS);
   		evt.setProducerId (id);
   		evt.setConsumerType (WFElement.METATYPE_PROCESS);
   		evt.setConsumerId (id);
   		evt.setProcessInstanceId(id);
   		evt.setProcInst(procInst);
   		evt.setApplicationContainerId(procInst.getApplicationContainerId());
   		evt.updateDBObj();

        DbService piDbService = null;
        try {
        	piDbService = LookupService.getDbService();
   	    	piDbService.createHistory(evt.getDBObj());
            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(tenantId);
            analyticEventLstnr.createProcessModifiedEvent(piDbService, evt, procInst, null, null);

   	    	// Releasing here and nulling the reference keeps the finally block from releasing the
   	    	// same connection a second time.
   	    	LookupService.releaseConnection(piDbService);
	    	piDbService=null;
   	    	return;
        } catch (Exception e){
        	// Failures are logged and swallowed, except that an exception whose message contains
        	// "deadlock" after its first character is rethrown to the caller.
        	e.printStackTrace();
        	dLog.prnEx (e, "createTrackingEvent: ");
        	String msg = e.getMessage();
		    if(msg != null && msg.indexOf("deadlock") > 0) {
		    	dLog.prnEx(e,"createTrackingEvent(): ");
		    	throw e;
		    }
        } finally 	{
          try{
	        if ((piDbService != null) ){
	            LookupService.releaseConnection(piDbService);
	            piDbService=null;
	        }
          } catch(Exception db)	{
		    dLog.prn(0, 10434, db);
          }
        }
	}
	
	
	/**
	 * @param applicationContainerId
	 * @param agentName
	 * @throws Exception
	 */
	private WorkItemStruct[] getWiListForAllAgents(long applicationContainerId, String agentName) throws Exception 
	{ 
		if (DebugLog.TRACE_INF) 
			dLog.prn ("getWiListForAgent("+agentName+")");
        // The connection is released in the finally block even when the query throws; the query
        // exception still propagates.
        DbService piDbService =  LookupService.getDbService();
        WorkItemStruct[] wiStruct = null;

		try {	    
			// State 3 selects only assigned work items.
			int[] states = {3};
			wiStruct = piDbService.getAgentWorkItems(applicationContainerId, agentName, states);
		} finally {
	    	try {
	    		LookupService.releaseConnection(piDbService);
	    		piDbService=null;
	    	} catch(Exception e) {
	    		dLog.prn(0, 10434, e);
	    	}	
		} 
		return wiStruct;
	}	

	/**
	 * @param agentName
	 * @throws ServerOperationFailed 
	 */
	private void makeChoice(String agentName, WorkItemStruct wiStruct, String choice, EventSet enactResult) throws ServerOperationFailed
	{ 
		if (DebugLog.TRACE_INF) 
			dLog.prn ("makeChoice("+agentName + ")");
		try {
			ProcessInstanceER procInst = LookupService.getProcessInstance(wiStruct.processInstanceId);
			if (procInst == null) {
				throw new ServerOperationFailed(10409,"not found");
			}
			// Compares the agent's choice case-insensitively with the labels of the activity's
			// choice arrows, and the first match wins; for example a returned "approve" selects an
			// arrow labelled "Approve". With no match, arrowId stays -1 and error 18106 carries
			// the choice.
			long arrowId = -1;
			ArrowInstanceStruct[] aiStruct = procInst.getChoiceArrowInstances(
					wiStruct.activityInstanceId, null);	
			for (int i=0; i < aiStruct.length; i++) {
				if (aiStruct[i].label.equalsIgnoreCase(choice)) {
					arrowId = aiStruct[i].arrowInstanceId;
					break;
				}
			}
			if (arrowId == -1) {
				ServerOperationFailed sof = new ServerOperationFailed(18106);
				sof.setParam(0, choice);
				throw sof;
			}

			// When the tenant requires acceptance, the work item is accepted in the agent's name
			// before the choice is made.
			if (TenantEnvironment.getServerAcceptRequired(tenantId)) {
				procInst.acceptWorkItem(wiStruct.workItemId, agentName);
			}
			procInst.makeChoice(wiStruct.workItemId, arrowId, agentName, -1);

            // Copies everything the process instance queued while making the choice (enactments,
            // notifications, SQ, VM and timer events) into enactResult, each null or empty list
            // being skipped, as updateEvents does.
            Vector tmpEnact = procInst.getEnactmentsToPost();
            if (tmpEnact != null && tmpEnact.isEmpty() == false) {
                for (int i=0; i<tmpEnact.size(); i++) {
                    enactResult.addEnactmentEvent((TWFEvent) tmpEnact.elementAt(i));
                }
            }
            Vector tmpNtfx = procInst.getNotificationsToPost();
            if (tmpNtfx != null && tmpNtfx.isEmpty() == false) {
                enactResult.addNotificationEvents(tmpNtfx);  
            }
            Vector tmpSQ = procInst.getSQNotificationsToPost();
            if (tmpSQ != null && tmpSQ.isEmpty() == false) {
                for (int i=0; i<tmpSQ.size(); i++) {
                    enactResult.addSQEvent((SQNotificationData) tmpSQ.elementAt(i)); 
                }
            }
            Vector tmpVM = procInst.getVmsToPost();
            if (tmpVM != null && tmpVM.isEmpty() == false) {
                for (int i=0; i<tmpVM.size(); i++) {
                    enactResult.addVmEvent((VMEvent) tmpVM.elementAt(i));
                }
            }
            Vector tmpTimer = procInst.getTimerInstanceToPost();
            if (tmpTimer != null && tmpTimer.isEmpty() == false) {
                for (int i=0; i<tmpTimer.size(); i++) {
                    enactResult.addTimerEvent((TimerInstanceStruct) tmpTimer.elementAt(i));
                }
            }

		} catch (Exception e) {
			// Any failure, including an unmatched label, reaches the caller as 10022 with the
			// choice as parameter.
			ServerOperationFailed sof = new ServerOperationFailed (10022,e,choice);
			dLog.prnEx(sof,"makeChoice(): ");
			throw sof;
		}
	}
	
	/**
	 * Writes a history event for the failed work item, runs termination through a RegularProcess
	 * type, and merges the resulting events and the process instance's queued events into
	 * enactResult.
	 */
	protected void terminate(String choice, WorkItemStruct wis, Exception exception, EventSet enactResult) throws Exception
	{
		dLog.prn(2,"terminate("+choice+"): Started");
		DbService piDbService = null;
		try{
			ProcessInstanceER procInst = LookupService.getProcessInstance (wis.processInstanceId);
			piDbService = LookupService.getDbService();
			TWFEvent evt = new TWFEvent ();
			evt.setHistoryId(LookupService.getDbObjectId (DbObjectTypeEnum.History));
			// Example: choice "approve" on work item 42 gives event type "approve:42"; a null
			// choice gives ":42".
			if (choice != null)
			evt.setEventType(choice + ":" + wis.workItemId);
			else
			evt.setEventType(":" + wis.workItemId);
			evt.setEventCode (2);
			evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
			evt.setTimeStamp(new Date().getTime());
			evt.setResponsible(wis.responsible);
			evt.setIsHandled(3);
			evt.setProducerType (WFElement.METATYPE_PROCESS);
			evt.setProducerId (wis.processInstanceId);
			evt.setConsumerType (WFElement.METATYPE_ACTIVITY);
			// The event goes from the process instance to the activity instance of the work item,
			// which is the element being terminated.
			evt.setConsumerId (wis.activityInstanceId);
			evt.setProcessInstanceId (wis.processInstanceId);
			evt.setProcInst(procInst);
			evt.updateDBObj ();
			piDbService.createHistory (evt.getDBObj());

			ProcessType procType = new RegularProcess("RegularProcess", 0, "RegularProcess", true, true, true);
			FlowEngine.getProcessTypeObject(0L);
			EventSet eventSet =
				procType.terminate (evt, piDbService, exception);
			enactResult.add(eventSet); 
			// Refreshes the process instance for the ids the termination modified before its
			// queued events are collected.
			procInst.smartUpdateForEnactment(evt.getConsumerType(), eventSet.getModifiedIds()); 
	        updateEvents(procInst, enactResult);

			// Released inside the try and nulled so the finally block only releases when an
			// exception interrupted this path.
			LookupService.releaseConnection(piDbService);
			piDbService = null;
		}catch(Exception e) 
		{
			// Errors are logged and swallowed, so a failed termination does not reach
			// processWorkItem, except a message containing "deadlock" after its first character,
			// which is rethrown.
			e.printStackTrace();
			dLog.prnEx(e, "terminate: ");
			String msg = e.getMessage();
			if(msg != null && msg.indexOf("deadlock") > 0) {
				dLog.prnEx(e,"terminate(): ");
				throw e;
			}
		}finally {
			if ((piDbService != null)) {
				try {
					LookupService.releaseConnection(piDbService);
					piDbService = null;
				} catch(Exception db) {
					dLog.prn(0, 10434, db);  
				}
			}
		}	
		dLog.prn(2,"terminate(): Completed");
	}


	/**
	 * Returns true when the count of history records in state 0 has reached
	 * BaseSystemEnvironment.vServerMaxUnhandledEvents, for example 1000 pending against a limit of
	 * 1000. In that case a retry timer is scheduled here just as processWorkItem does, but without
	 * the escalation check, so each deferral still raises the try count by one.
	 */
	private boolean isExceedMaxEventsLimit(WorkItemStruct wiStruct) throws Exception
	{
		DbService dbServiceSR = null;
		int unhandledEvents = 0;
		try {
 		    dbServiceSR = LookupService.getDbService();
			int[] states = new int[1];
			states[0] = 0;
		    unhandledEvents = dbServiceSR.getHistoryCount(states);
		} finally {
			// The connection is released even when counting fails, and the count exception
			// propagates to processWorkItem.
			LookupService.releaseConnectionLogErrors(dbServiceSR);
			dbServiceSR = null;
		}
		
		if (unhandledEvents < BaseSystemEnvironment.vServerMaxUnhandledEvents) {
			return false;
		} 
        dLog.prn(1,"Agent WorkItem:"+ wiStruct.workItemId +" will be tried later, No. of Unhandled Events:"+unhandledEvents+" exceed maximum  Limit:"+BaseSystemEnvironment.vServerMaxUnhandledEvents);			
		AgentTimerTask task = null;
		Map retryMap = new HashMap(); 
		int tryCount = 0;
		if (timerList == null)
			timerList = new HashMap();
		// Called from processWorkItem only after its agent lookup succeeded, so the agent given to
		// the timer has already been found once.
		ActionAgent agent = getActionAgent(wiStruct.responsible, wiStruct.applicationContainerId);	

		if (timerList.containsKey(new Long(wiStruct.workItemId))) {
			synchronized (timerList) {
				task = (AgentTimerTask) timerList.get(new Long (wiStruct.workItemId));
			}
			if (task != null) {
				task.cancel();		// cancel any previous timer
				retryMap = task.getRetryMap();
				tryCount = task.getNoOfTry(wiStruct);
				synchronized (timerList) {
					timerList.remove(new Long (wiStruct.workItemId));
					task = null;
				}						
			}
		}
		task = new AgentTimerTask(agent, wiStruct);
		task.setRetryMap(retryMap);
		task.setNoOfTry(tryCount + 1, wiStruct, tenantId);
		synchronized (timerList) {
			timerList.put(new Long (wiStruct.workItemId), task);
		}
		return true;
	}
	
	/* Actions here: Get the Agent */
	public ActionAgent getActionAgent(String agentName, long applicationContainerId) throws Exception
	{		 
		// A cache miss reloads only this application's agents from the provider and looks up once
		// more; null is returned if the agent is still absent.
		ActionAgent agent = getActionAgentInternal(agentName, applicationContainerId);
		if (agent == null)
		{
			updateApplicationAgents(applicationContainerId);
			agent = getActionAgentInternal(agentName, applicationContainerId);
		}
		return agent;
	}
	
	/**
	 * The lock covers only fetching the application's map from the shared cache; the agent lookup
	 * in that map happens outside it.
	 */
	private ActionAgent getActionAgentInternal(String agentName, long applicationContainerId)
	{
		Map agents = null;
		synchronized (applicationAgentsList) {
			agents = (Map)applicationAgentsList.get(new Long(applicationContainerId));
		}
		
		ActionAgent agent = null;
		if (agents != null) agent = (ActionAgent)agents.get(agentName);
		return agent;
	}

	/**
	 * Lookup or reload failures are logged and reported as false rather than thrown.
	 */
	public boolean isAgent(String agentName, long applicationContainerId)
	{
		boolean result = false;
		try
		{
			ActionAgent agent = getActionAgent(agentName, applicationContainerId);
			result = (agent!=null);
		}
		catch(Exception e)
		{
			dLog.prn(e);
		}
		return result;
	}
	
	/**
	 * Reloads the agents of the given Workflow Application and stores them
	 * in the agent list.
	 * 
	 * @param applicationContainerId
	 * @throws ServerOperationFailed
	 */
	public void updateApplicationAgents(long applicationContainerId) throws ServerOperationFailed
	{
		// Replaces the cache entry for this application with a freshly loaded map, discarding any
		// agents cached before for it.
		dLog.prn(2,"updateApplicationAgents("+applicationContainerId+"): Started");
		Map agents = agentParser.getApplicationAgents(applicationContainerId);
		synchronized (applicationAgentsList) {
			applicationAgentsList.put(new Long(applicationContainerId),agents);
		}
		dLog.prn(2,"updateApplicationAgents(): Completed");
	}
	
	/**
	 * Posts one dummy work item notification over JMS for the whole application, with work item id
	 * -1 and PROCESS_ALL as responsible in place of a real work item.
	 */
	public void postAllApplicationWorkItems(long applicationContainerId, long tenantId) throws ServerOperationFailed
	{
		WINotificationData wnd = new WINotificationData();
		wnd.workItemId = -1L;
		wnd.responsible = PROCESS_ALL;
		wnd.tenantId = tenantId;
		wnd.applicationcontainerId = applicationContainerId;
		JmsMessagePoster.postDummyWINtfxEventForAgent(wnd);		
	}
	
	/**
	 * Posts one such notification for each of the tenant's applications whose application state
	 * equals 2, and skips all others.
	 */
	public void postAllTenantWorkItems(long tenantId) throws ServerOperationFailed
	{
		DbAccessHelperSR dbah = LookupService.getDbAccessHelper();
		WorkflowApplicationStruct[] workflowApplicationStruct = dbah.getAllApplicationForTenant(tenantId);
		for (int i=0; i<workflowApplicationStruct.length;i++)
		{
			if (workflowApplicationStruct[i].getApplicationState() == 2)
			{
				long applicationContainerId = workflowApplicationStruct[i].getApplicationContainerId();
				postAllApplicationWorkItems(applicationContainerId, tenantId);
			}
		}
	}

	/**
	 * Empties the agent cache shared by all instances; later lookups reload each application
	 * through getActionAgent.
	 */
	public static void clearAll()
	{
		synchronized (applicationAgentsList)
		{
			applicationAgentsList.clear();	
		}		
	}
	
	/**
	 * Removes one application's agents from the shared cache so that the next lookup reloads them.
	 */
	public static void clearCache(long applicationContainerId) 
	{
		synchronized (applicationAgentsList)
		{
			applicationAgentsList.remove(new Long(applicationContainerId));				
		}
	}

	/**
	 * Moves the events the process instance queued during termination into enactResult; each null
	 * or empty list is skipped.
	 */
	private void updateEvents(ProcessInstanceER procInst, EventSet enactResult) throws ServerOperationFailed {
		Vector tmpEnact = procInst.getEnactmentsToPost();
		if (tmpEnact != null && tmpEnact.isEmpty() == false) {
		    for (int i=0; i<tmpEnact.size(); i++) {
                enactResult.addEnactmentEvent((TWFEvent) tmpEnact.elementAt(i));				
		    }
		}
	    Vector tmpNtfx = procInst.getNotificationsToPost();
	    if (tmpNtfx != null && tmpNtfx.isEmpty() == false) {
        	enactResult.addNotificationEvents(tmpNtfx); 
	    }
	    Vector tmpSQ = procInst.getSQNotificationsToPost();
	    if (tmpSQ != null && tmpSQ.isEmpty() == false) {
		    for (int i=0; i<tmpSQ.size(); i++) {
				enactResult.addSQEvent((SQNotificationData) tmpSQ.elementAt(i));				
		    }
	    }
	    Vector tmpVM = procInst.getVmsToPost();
	    if (tmpVM != null && tmpVM.isEmpty() == false) {
		    for (int i=0; i<tmpVM.size(); i++) {
				enactResult.addVmEvent((VMEvent) tmpVM.elementAt(i));				
		    }
	    }
	    Vector tmpTimer = procInst.getTimerInstanceToPost();
	    if (tmpTimer != null && tmpTimer.isEmpty() == false) {
		    for (int i=0; i<tmpTimer.size(); i++) {
				enactResult.addTimerEvent((TimerInstanceStruct) tmpTimer.elementAt(i));				
		    }
	    }

	}}
