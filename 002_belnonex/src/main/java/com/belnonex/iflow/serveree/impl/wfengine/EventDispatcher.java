package com.belnonex.iflow.serveree.impl.wfengine;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ApplicationStateException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.ApplicationStateCheck;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.ProcessType;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * EventDispatcher is responsible for dispatching events to the process type and collecting the events
 * produced by their enactment.
 */
public class EventDispatcher
{
	public static final int		MAX_RETRY			= 3;
	public static final int		TRANSIENT_EVENT		= 1; //Event with consumer def or inst does not exist.
	public static final int		LOST_PI_EVENT		= 2; //Event with processinstance doesnt exist.
	
	/**
	 * Milliseconds. Example: 10000 gives a batch window of 10 s in handleEvents.
	 */
	private static int			MAX_BATCH_TIME		= 10000;

	private static DebugLog		dLog				= new DebugLog("EventDispatcher");
	
	/**
	 * Handle the event passed in.
	 * 
	 * @param event
	 * @param dbs
	 * @param returnEnactments
	 * @param returnNotifications
	 * @param returnVms
	 * @param returnTimer
	 * @throws ServerOperationFailed
	 */
	public static void handleEvent(TWFEvent event, DbService dbs, Vector returnEnactments, Vector returnNotifications, Vector returnVms, Vector returnTimer) throws ServerOperationFailed
	{
		dLog.prn(2, "handleEvent(): Started");
		if (dLog.TRACE_INF) dLog.prn("handleEvent()- event.processInstanceId = " + event.getProcessInstanceId());
		
		try
		{		
			// Collects instances that need future work items, keyed by process instance id. They
			// are generated only after all inline handling, so each instance gets one generated
			// event.
			Map fwiProcs = new HashMap();
			
			handleEventInternal(event, dbs, returnEnactments, returnNotifications, returnVms, returnTimer, fwiProcs);
			generateFutureWorkItems(fwiProcs, dbs);
		}
		catch (Exception e)
		{
			// An incoming ServerOperationFailed is rethrown as is, keeping its code and params.
			// Only other exceptions are wrapped with code 10456.
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "handleEvent(): ");
			if (e instanceof ServerOperationFailed)
			{
				throw (ServerOperationFailed)e;
			}
			throw sof;
		}

		dLog.prn(2, "handleEvent(): Completed");
	}
	
	
	/**
	 * Handles one event on the instance attached to it. The history row is left pending (8) when
	 * the tenant is not ready or the application is not running, and set to dropped (2) when the
	 * process is closed or aborted. It throws 10019 wrapping 23068 when the enactment lock cannot
	 * be taken or the instance is locked for edit. It is also reached from handleEventsInline for
	 * in-transaction events aimed at another instance.
	 */
	private static void handleEventInternal(TWFEvent event, DbService dbs, Vector returnEnactments, Vector returnNotifications, Vector returnVms, Vector returnTimer, Map fwiProcs) throws ServerOperationFailed
	{
		dLog.prn(2, "handleEvent(): Started");
		if (dLog.TRACE_INF) dLog.prn("handleEvent()- event.processInstanceId = " + event.getProcessInstanceId());
		
		boolean piLockedByMe = false;
		
		long applicationContainerId = event.getApplicationContainerId();	
		long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);

		try
		{

			
			try
			{			
				ProcessType procType = FlowEngine.getProcessTypeObject(0L);				
				
				try 
				{
					// Checks the tenant and only if the tenant is online it cuurently runs
					TenantUtils.checkTenantReady(tenantId);
					
				} catch (ServerOperationFailed sof) 
				{
					if (dLog.TRACE_INF) dLog.prn("Not handling event because tenant is not active");
										
					// Mark this event as pending			
					dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 8);
					
					// Terminate this task.
					return;
				}
				
				try 
				{		
					// Uses the container id of the attached process instance, not the one read
					// from the event at 87. The event must already carry its instance.
					ApplicationStateCheck.checkApplicationState(event.getProcInst().getApplicationContainerId());
				
				} catch (ApplicationStateException ase)
				{
					if (dLog.TRACE_INF) dLog.prn("Not handling event because application is not running");
					
					//Mark this event as pending only if application is inactive itself.
					dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 8);
					
					dLog.prn(2, "handleEvent(): Completed");
					return;
				}

				long pState = 0;

				// The state check below runs only once this lock is held.
				if (!event.getProcInst().lockForEnactment())
				{
					ServerOperationFailed innerSof = new ServerOperationFailed(23068);
					innerSof.setParam(0, event.getEventType());
					innerSof.setParam(1, event.getConsumerId());
					innerSof.setParam(2, event.getProcessInstanceId());
					String sConsumerType = null;
					if (event.getConsumerType() != null)
						sConsumerType = event.getConsumerType().toString();
					innerSof.setParam(3, sConsumerType);
					ServerOperationFailed sof = new ServerOperationFailed(10019, innerSof);
					dLog.prnEx(sof, "handleEvent(): ");
					throw sof;
				}
				pState = event.getProcInst().getState();
				if (pState == 8L || pState == 11L)
				{
					//We should not process these kind of activation. Just mark it as dropped.
				    if (dLog.TRACE_INF) dLog.prn("Ignoring event since this process has already been closed or aborted.");
				    dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), 2);
				    dLog.prn(2, "handleEvent(): Completed");
				    return;
				}
				// Events whose type starts with "__Edit" skip the edit-lock check and leave
				// piLockedByMe false. handleEventsInline then neither writes the instance back nor
				// updates their history row.
				if(!event.getEventType().startsWith("__Edit"))
				{
					// Even when passed through this branch, the event still sets piLockedByMe to
					// true below.
					if (event.getEventType().startsWith("__SubProcessEvent:") && event.getConsumerType() == WFElement.METATYPE_ACTIVITY)
					{
						//Let through, regardless of edit lock status. Used to close off a subprocess dialog
					}
					else if (event.getProcInst().isLockedForEdit(null))
					{		
						ServerOperationFailed innerSof = new ServerOperationFailed(23068);
						innerSof.setParam(0, event.getEventType());
						innerSof.setParam(1, event.getConsumerId());
						innerSof.setParam(2, event.getProcessInstanceId());
						String sConsumerType = null;
						if (event.getConsumerType() != null)
							sConsumerType = event.getConsumerType().toString();
						innerSof.setParam(3, sConsumerType);
						ServerOperationFailed sof = new ServerOperationFailed(10019, innerSof);
						dLog.prnEx(sof, "handleEvent(): ");
						throw sof;	
					}
					piLockedByMe = true;
				}
				
				/*
				 * In case the event caused an enactment process to post 
				 * events to its self/brothers/parents.  handleEventsInline gives
				 * the process type the chance to consume internal events as they
				 * are produced without returning to the event queue.
				 */

				handleEventsInline(event, dbs, procType, piLockedByMe, returnEnactments, returnNotifications, returnVms, returnTimer, fwiProcs);
				// Cleared only on normal return, so the finally sees true only when an exception
				// escaped after 174.
				piLockedByMe = false;
			}
			catch (Exception e)
			{
				ServerOperationFailed sof = new ServerOperationFailed(10456, e);
				dLog.prnEx(sof, "handleEvent(): ");
				if (e instanceof ServerOperationFailed)
				{
					throw (ServerOperationFailed)e;
				}
				throw sof;
			}
		}
		finally
		{
			//if someone didnt update the process already, lets undo any work finished on it, must be in finally to cover exceptions
			//(such as tread death) in the above section
			if (piLockedByMe)
			{
				piLockedByMe = false;
			}
		}

		dLog.prn(2, "handleEvent(): Completed");
	}



	/**
	 * Handle the list of events passed in.
	 * 
	 * @param events
	 * @param returnEnactments
	 * @param returnNotifications
	 * @param returnVms
	 * @param returnSQ
	 * @param returnTimer
	 * @throws ServerOperationFailed
	 */
	public static void handleEvents(TWFEvent[] events, Vector returnEnactments, Vector returnNotifications, Vector returnVms, Vector returnSQ,Vector returnTimer) throws ServerOperationFailed
	{
		dLog.prn(2, "handleEvents(): Started");

		// Counts only events passed to procType.handleEvent. Events that are skipped, dropped or
		// left pending do not count toward the limit of 21.
		int eventsProcessed = 0;
		boolean piLockedByMe = false;
		Vector eventsToHandle = new Vector();
		EventSet enactmentResult = null;

	
		if (dLog.TRACE_INF) dLog.prn("handleEvents(events[]), array size : " +  events.length);
		try
		{
			// keep the events in a vector
			for (int i = 0 ; i < events.length ; i++)
			{
				TWFEvent evt = events[i];
				if (evt == null)
				{
					if (dLog.TRACE_INF) dLog.prn("posted event is NULL, ignoring");
					continue;
				}
				else
				{
					eventsToHandle.addElement(evt);
				}
			} // End of for  
			
			Map fwiProcs = new HashMap();
			
			// The batch stops at the first of three limits: the queue is empty, MAX_BATCH_TIME has
			// passed, or 21 events have been enacted. Time is checked only between events, so one
			// long enactment can run past the limit. Example: 30 fast events give 21 handled and 9
			// appended to returnEnactments after the loop.
			long quitTime = System.currentTimeMillis() + MAX_BATCH_TIME;
			while((eventsToHandle.size() > 0) && System.currentTimeMillis() < (quitTime) && eventsProcessed < 21)
			{
				// Keep the VM events of the previous event before the result is reset.
				if (enactmentResult != null && enactmentResult.getVmEvents() != null)
				{
					returnVms.addAll(enactmentResult.getVmEvents());
				}
				enactmentResult = null; //lets init for this loop for null handles.
				Object obj = eventsToHandle.firstElement(); // get the first event
				TWFEvent currentEvent = (TWFEvent)obj;
				
				ProcessType procType = null;
				DbService dbs = null;
				
				long applicationContainerId = currentEvent.getApplicationContainerId();
				
				// A container id of 0 on the event is resolved from the process instance before
				// the tenant lookup.
				if (applicationContainerId==0)
				{
					long processInstanceId = currentEvent.getProcessInstanceId();
					ProcessInstanceER procInstER = LookupService.getProcessInstance(processInstanceId);					
					applicationContainerId = procInstER.getApplicationContainerId();					
				}
				
				long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(applicationContainerId);
				
				
				try 
				{
				
					//Acquire connection
					dbs = LookupService.getDbService();
					
					try
					{
					    // The instance is loaded again for every event and replaces any instance
					    // the event already carried. A lookup failure is logged with severity 2
					    // and ends the batch.
					    currentEvent.setProcInst(LookupService.getProcessInstance(currentEvent.getProcessInstanceId()));					    
					}
					catch(ServerOperationFailed fe)
					{
						//WHWN error notification as a procinstance has been lost
					    fe.severity = 2;
					    dLog.prnEx(fe, "handleEvents(): ");
					    throw fe;
					}
					
					procType = FlowEngine.getProcessTypeObject(0L);

					long id = currentEvent.getProcInst().getProcessDefinitionId();
					
					HistoryStruct his = dbs.getHistory(currentEvent.getHistoryId()); 					

					// check tenant is deployed and active
					try 
					{
						TenantUtils.checkTenantReady(tenantId);

					} catch (ServerOperationFailed sof)
					{
						if (dLog.TRACE_INF) dLog.prn("Not handling event because tenant is not active");
						
						// Mark this event as pending 
						dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 8);
						
						//Remove event from eventToHandle
						eventsToHandle.removeElement(obj);
						
						// And finish processing this event.
						continue;
					}
										
					// check application is running				

					try
					{
						ApplicationStateCheck.checkApplicationStateForProcessDefinition(id, dbs);
						// When the application is running again, a row left pending (8) by an
						// earlier pass is reset to 0. Without this the check at 358 would reject
						// it.
						if (his.isHandled == 8)
						{
							his.isHandled = 0;
							dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), his.isHandled);
						}
						
					} catch (ApplicationStateException ase)
					{
						if (dLog.TRACE_INF) dLog.prn("Not handling event because application is not running");						
						//Mark this event as pending only if application is inactive itself.
						dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 8);
						eventsToHandle.removeElement(obj);
						continue;
					}					
					
					long pState = 0;

					if (!currentEvent.getProcInst().lockForEnactment())
					{
						ServerOperationFailed innerSof = new ServerOperationFailed(23068);
						innerSof.setParam(0, currentEvent.getEventType());
						innerSof.setParam(1, currentEvent.getConsumerId());
						innerSof.setParam(2, currentEvent.getProcessInstanceId());
						String sConsumerType = null;
						if (currentEvent.getConsumerType() != null)
							sConsumerType = currentEvent.getConsumerType().toString();
						innerSof.setParam(3, sConsumerType);
						ServerOperationFailed sof = new ServerOperationFailed(10019, innerSof);
						dLog.prnEx(sof, "handleEvents(): ");
						throw sof;								
					}

					//Get the event lastest history status from the database. If the event was marked as droped/error by other servers.
					//then do not process it 					
					if (!((his.isHandled == 0) || (his.isHandled == 6)))
					{
						//in case a recovery was done remove the event from to be processed.
						if (dLog.TRACE_INF) dLog.prn("Ignoring Event of HistoryId:" + currentEvent.getHistoryId() + "isHandled: " + currentEvent.getIsHandled() + " does not match with History in Database. History: " + his);
						eventsToHandle.removeElement(obj);
						continue;
					}
										
					//Check if the event is already marked as error. If it is, run the process level error actions and terminate the process.
					if(currentEvent.isMarkedAserror())
					{
						if (dLog.TRACE_INF) dLog.prn("Event with HistoryId: " + currentEvent.getHistoryId() + " is markedAserror = "+ currentEvent.isMarkedAserror());
						ProcessInstanceER procInst = currentEvent.getProcInst(); 
						// -1 is passed as the activity instance id when the consumer is not an
						// activity.
						long actInstId = -1;
						if (currentEvent.getConsumerType() == WFElement.METATYPE_ACTIVITY)
						{
							ActivityInstanceStruct actInst = procInst.getActivityInstance(currentEvent.getConsumerId());
							actInstId = actInst.getActivityInstanceId();
						}
						
						ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInstId);
						
						//Invoke error handler for the process.					
						//Terminate the process so that lot of process definition related work can be removed.

						try
						{
							JavaActionEngine.executeProcessLevelErrorJavaActionSet(procInst.getProcessDefinition().getErrorActionSet(), sec);
						}
						catch (ServerOperationFailed sof)
						{
							dLog.prnEx(sof, "Execution of ErrorJavaActions on process level failed: ");
						}
						
						enactmentResult = procType.terminate(currentEvent, dbs, currentEvent.getException());
						
						Vector notificationEvents = enactmentResult.getNotificationEvents();
						if (notificationEvents  != null && !notificationEvents.isEmpty())
						{
							returnNotifications.addAll(notificationEvents);
						}
						Vector sqNotificationEvents =  enactmentResult.getSQNotificationEvents();
						if(sqNotificationEvents != null && !sqNotificationEvents.isEmpty())
						{
							returnSQ.addAll(sqNotificationEvents);
						}
						
						eventsToHandle.removeElement(obj);
						
						try
						{
							//Do early release of process instance
						    try{
							    if (enactmentResult == null)
							        //in case we received a procinst modified notify doesnt generate enactmentresult.
							        //causing null pointer exceptions for the invocation done in release of procinst
							        enactmentResult = new EventSet();
							    
							    currentEvent.getProcInst().smartUpdateForEnactment(currentEvent.getConsumerType(), enactmentResult.getModifiedIds());
								piLockedByMe = false;
						    }	
						    catch (Exception re)					
							{
							    ServerOperationFailed innerSof = new ServerOperationFailed(23068);
								innerSof.setParam(0, currentEvent.getEventType());
								innerSof.setParam(1, currentEvent.getConsumerId());
								innerSof.setParam(2, currentEvent.getProcessInstanceId());
								String sConsumerType = null;
								if (currentEvent.getConsumerType() != null)
									sConsumerType = currentEvent.getConsumerType().toString();
								innerSof.setParam(3, sConsumerType);
								ServerOperationFailed sof = new ServerOperationFailed(10456, innerSof);
								dLog.prnEx(sof, "handleEvents(): ");
								throw sof;
							}
							
							
						}
						finally
						{
							//if someone didnt update the process already, lets undo any work finished on it, must be in finally to cover exceptions
							//(such as tread death) in the above section
							if (piLockedByMe)
							{
								piLockedByMe = false;
							}
						}
						
						populateEventsFromProcInst(currentEvent, returnEnactments, returnNotifications, returnVms, returnSQ);
						
						continue;
					}

					pState = currentEvent.getProcInst().getState();
										
					if (pState == 8L || pState == 11L)
					{
						//We should not process these kind of activation. Just mark it as dropped.
						if (dLog.TRACE_INF) dLog.prn("Ignoring event with HistoryId: " + currentEvent.getHistoryId() + " since this process has already been closed or aborted.");
						dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 2);
						eventsToHandle.removeElement(obj);
						continue;
					}
					else if (pState == 12L)
					{
						//While the process is frozen, timer events are bypassed and only resume events are processed
						if (currentEvent.getEventType().equals("__TimerEvent"))
						{
							dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 5);
							eventsToHandle.removeElement(obj);
							continue;
						}
						else if (!currentEvent.getEventType().equals("__Resume"))
						{
							// A "__Complete" or "__SubProcessAbort" coming from another process
							// element is held back (5) like a timer event and posted again on resume.
							if (currentEvent.getProducerType().equals(WFElement.METATYPE_PROCESS) &&
									currentEvent.getConsumerId() != currentEvent.getProducerId() &&
									(currentEvent.getEventType().equals("__Complete") || 
											currentEvent.getEventType().equals("__SubProcessAbort")))
							{
								//In case we are frozen with some async activity pending, this activity may also complete and post
								//a _Complete to its parent. We may have to deal with this happening a lot when dealing with a blocking
								//activity within a loop. So lets just skip it.
								
								//hold it back until the process is resumed
								dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 5);
								eventsToHandle.removeElement(obj);
								continue;
							}

							//If the process is frozen, and we have not recived a resume. We can only 
							//proces timeout.
							dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 3);
							throw new ServerOperationFailed(10554);
						}
					}
					

					if(currentEvent.getProcInst().isLockedForEdit(null))
					{	
						ServerOperationFailed innerSof = new ServerOperationFailed(23068);
						innerSof.setParam(0, currentEvent.getEventType());
						innerSof.setParam(1, currentEvent.getConsumerId());
						innerSof.setParam(2, currentEvent.getProcessInstanceId());
						String sConsumerType = null;
						if (currentEvent.getConsumerType() != null)
							sConsumerType = currentEvent.getConsumerType().toString();
						innerSof.setParam(3, sConsumerType);
						ServerOperationFailed sof = new ServerOperationFailed(10019, innerSof);
						dLog.prnEx(sof, "handleEvents(): ");
						throw sof;						
					}
					// From here, an exception leaves this flag true until one of the finally
					// blocks resets it.
					piLockedByMe = true;
											
					if (currentEvent != null)
					{
						if (dLog.TRACE_INF) dLog.prn("Handling event with HistoryId: " + currentEvent.getHistoryId());
						
						//Call ProcessType.handleEvent
						enactmentResult = procType.handleEvent(currentEvent, dbs);
						eventsProcessed++;
					}


					Vector timerEvent = null;
					Vector tmpEnactEvents = null;
					Vector notificationEvents = null;

					
					if(enactmentResult!=null)
					{	
						timerEvent = enactmentResult.getTimerEvents(); 
						if (timerEvent != null && !timerEvent.isEmpty())
						{
							for(int i = 0;i<timerEvent.size();i++)
							{
								returnTimer.add(timerEvent.elementAt(i));
							}
						}
						
						tmpEnactEvents = enactmentResult.getEnactmentEvents();
						if (tmpEnactEvents != null && !tmpEnactEvents.isEmpty())
						{
							for(int i = 0;i<tmpEnactEvents.size();i++)
							{
								returnEnactments.add(tmpEnactEvents.elementAt(i));
							}
						}
						
						// Notification queue
						notificationEvents = enactmentResult.getNotificationEvents();						
						if (notificationEvents  != null && !notificationEvents.isEmpty())
						{
							returnNotifications.addAll(notificationEvents);
						}
					}
										
					// Values 2 (dropped), 3 and 5 may be set on the event during enactment. They
					// are kept, and only other values are overwritten with 1.
					if ((currentEvent.getIsHandled() != 2) && (currentEvent.getIsHandled() != 3 ) && (currentEvent.getIsHandled() != 5))
					{
						//Dont change the value of database if it is marked as droped.
						//may happen in the instance of the proc type.
						dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 1);
					}	
					

					/* Only write out if the lock is still active */					
					if (piLockedByMe)
					{
					    try
						{
					        if (enactmentResult == null)
					            enactmentResult = new EventSet();
							currentEvent.getProcInst().smartUpdateForEnactment(currentEvent.getConsumerType(), enactmentResult.getModifiedIds());
							piLockedByMe = false;
						}
						catch (Exception re)
						{
						    ServerOperationFailed innerSof = new ServerOperationFailed(23068, re);
							innerSof.setParam(0, currentEvent.getEventType());
							innerSof.setParam(1, currentEvent.getConsumerId());
							innerSof.setParam(2, currentEvent.getProcessInstanceId());
							String sConsumerType = null;
							if (currentEvent.getConsumerType() != null)
								sConsumerType = currentEvent.getConsumerType().toString();
							innerSof.setParam(3, sConsumerType);
							ServerOperationFailed sof = new ServerOperationFailed(10456, innerSof);
							dLog.prnEx(sof, "handleEvents(): ");
							throw sof;
						}
						finally
						{
							//if someone didnt update the process already, lets undo any work finished on it, must be in finally to cover exceptions
							//(such as tread death) in the above section
							if (piLockedByMe)
							{
								piLockedByMe = false;
							}
						}
					}
				}
				catch (Exception sof)
				{
					eventsToHandle.removeElement(obj);					
					dLog.prn(0, "handleEvents(HistoryId:" + currentEvent.getHistoryId() + ")" + sof);
					dLog.prnEx(sof, "handleEvents(): ");
					if (sof instanceof ServerOperationFailed)
					{
						throw (ServerOperationFailed)sof;
					}
					throw sof;
				}
				finally
				{
					//if someone didnt update the process already, lets undo any work finished on it, must be in finally to cover exceptions
					//(such as tread death) in the above section
					if (piLockedByMe)
					{
						piLockedByMe = false;
					}

					// This runs for every event, including ones left by continue, since continue
					// still passes through finally. Each event therefore uses its own connection,
					// taken at 280.
					LookupService.releaseConnectionLogErrors(dbs);
					dbs = null;
					
				}

				//Populate events from procInst to MDP objects
				populateEventsFromProcInst(currentEvent, returnEnactments, returnNotifications, returnVms, returnSQ);

				//Remove the event from the eventTohandle List.
				eventsToHandle.removeElement(obj);
				
				// The map is keyed by process instance id, so several events on one instance lead
				// to one generated event.
				if (enactmentResult.isMarkedForCreateFutureWorkitems())  // Only if event changes work item def.
				{
					fwiProcs.put(new Long(currentEvent.getProcessInstanceId()), currentEvent.getProcInst());
				}
				

			} // End of while loop

			/*
			 * If Any events are in error or if they are not processed in time, it will rollback the db and will retry
			 * Though the queue has messages. So set this events again to the return object so that it will be processed by jmsmanager
			 */
			if (eventsToHandle != null && !eventsToHandle.isEmpty())
			{
				for(int i = 0;i<eventsToHandle.size();i++)
				{					
					returnEnactments.add(eventsToHandle.elementAt(i));
				}
			}

			eventsToHandle.clear();
			eventsToHandle = null;
			if(enactmentResult != null)
			{
				Vector tmpVMEvent = enactmentResult.getVmEvents();
				if( tmpVMEvent != null && !tmpVMEvent.isEmpty())
				{
					for (int i = 0 ; i < tmpVMEvent.size() ; i++)
					{
						returnVms.addElement(tmpVMEvent.elementAt(i));
					}
				}
			}
			
			// Future work items use a fresh connection, taken after every per-event connection has
			// been released.
			DbService dbs = null;
			try
			{
			    dbs = LookupService.getDbService();
			    generateFutureWorkItems(fwiProcs, dbs);
			}
			finally
			{
				//And close the connection
				LookupService.releaseConnectionLogErrors(dbs);
				dbs = null;
			}
		}
		catch (Exception e)
		{
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
			dLog.prnEx(sof, "handleEvents(): ");
			if (e instanceof ServerOperationFailed)
			{
				throw (ServerOperationFailed)e;
			}
			throw sof;
		}

		dLog.prn(2, "handleEvents(): Completed");
	}



		
	/**
	 * Copies the instance's pending enactment, notification, VM and SQ events into the return
	 * vectors. The instance's own lists are only read here.
	 */
	private static void populateEventsFromProcInst(TWFEvent currentEvent, Vector returnEnactments, Vector returnNotifications, Vector returnVms, Vector returnSQ) throws Exception
	{
		Vector tmpENEvents = currentEvent.getProcInst().getEnactmentsToPost();
		if (tmpENEvents != null && !tmpENEvents.isEmpty())
		{
			for(int i = 0;i<tmpENEvents.size();i++)
			{
				returnEnactments.add(tmpENEvents.elementAt(i));
			}
		}
		Vector tmpNTEvents = currentEvent.getProcInst().getNotificationsToPost();
		if (tmpNTEvents != null && !tmpNTEvents.isEmpty())
		{
			for(int i = 0;i<tmpNTEvents.size();i++)
			{
				returnNotifications.add(tmpNTEvents.elementAt(i));
			}
		}
		Vector tmpVMEvents = currentEvent.getProcInst().getVmsToPost();
		if (tmpVMEvents != null && !tmpVMEvents.isEmpty())
		{
			for(int i = 0;i<tmpVMEvents.size();i++)
			{
				returnVms.add(tmpVMEvents.elementAt(i));
			}
		}
		Vector tmpSQEvents = currentEvent.getProcInst().getSQNotificationsToPost();
		if(tmpSQEvents != null && !tmpSQEvents.isEmpty())		
		{
			for(int i = 0; i<tmpSQEvents.size();i++)
			{
				returnSQ.add(tmpSQEvents.elementAt(i));
			}
		}
	}
	
	/**
	 * Enacts one event. The instance is written back, and the row set to 1 unless it is 2, 3 or 5,
	 * only when piLockedByMe is true. Notification, VM and timer events are gathered. Enactment
	 * events outside the transaction go to returnEnactments for posting, and ones inside it are
	 * handled at once, recursing once per generation of produced events.
	 */
	private static void handleEventsInline(TWFEvent evt, DbService dbs, ProcessType procType, boolean piLockedByMe, Vector returnEnactments, Vector returnNotifications, Vector returnVms, Vector returnTimer, Map fwiProcs) throws ServerOperationFailed
	{
		
		EventSet enactmentResult = new EventSet();
		enactmentResult  = procType.handleEvent(evt, dbs);
		if (piLockedByMe)
		{
			try
			{
				if(enactmentResult != null)
					evt.getProcInst().smartUpdateForEnactment(evt.getConsumerType(), enactmentResult.getModifiedIds());
				if (evt.getIsHandled() != 2 && evt.getIsHandled() != 3 && evt.getIsHandled() != 5)
					dbs.updatePFisHandled(DbObjectTypeEnum.History, evt.getHistoryId(), 1);
			}
			catch (Exception ex)
			{
				throw new ServerOperationFailed(10456,ex);
			}

		}
		// A null result becomes an empty set so the getters below can be called.
		if (enactmentResult == null)
			enactmentResult = new EventSet();

		if (enactmentResult.isMarkedForCreateFutureWorkitems())  // Only if event changes work item def.
		{
			fwiProcs.put(new Long(evt.getProcessInstanceId()), evt.getProcInst());
		}
		
		//Get the NtfxEvents		
		Vector resultNtfx = enactmentResult.getNotificationEvents();
		if( resultNtfx != null && !resultNtfx.isEmpty())
		{
			returnNotifications.addAll(resultNtfx);
		}
		
		//	 Do VMEvents		
		Vector returnVms1 = enactmentResult.getVmEvents();
		if( returnVms1 != null && !returnVms1.isEmpty())
		{
			for(int j= 0;j<returnVms1.size();j++)
			{
				returnVms.add(returnVms1.elementAt(j));
			}
		}

		// Do TimerEvents
		Vector timerEvents = enactmentResult.getTimerEvents();
		if( timerEvents != null && !timerEvents.isEmpty())
		{
			for(int j= 0;j<timerEvents.size();j++)
			{
				returnTimer.add(timerEvents.elementAt(j));
			}
		}
			

		Vector result = enactmentResult.getEnactmentEvents();

		if(result.size() <= 0)
		{
			dLog.prn(2, "handleEventsInline(): Completed");
			return;
		}

		if(result != null && result.size()> 0)
		{
			for(int i = 0;i < result.size();i++)
			{
				TWFEvent tmpEvt = (TWFEvent)result.get(i);
				if(!tmpEvt.isInTxn())
				{
					if (dLog.TRACE_INF) dLog.prn(" Event NOT In the same transaction Post to JMS");
					returnEnactments.add(tmpEvt);
					
				}
				else
				{
					if (tmpEvt.getProcInst() == null)
					{
						// An event on the same instance reuses the object already locked here
						// instead of loading a second copy.
						if (tmpEvt.getProcessInstanceId() == evt.getProcessInstanceId())
							tmpEvt.setProcInst(evt.getProcInst());
						else
							tmpEvt.setProcInst(LookupService.getProcessInstance(tmpEvt.getProcessInstanceId()));
					}
				
					// Another instance goes through handleEventInternal, which repeats the tenant,
					// application and lock checks for it. The same instance recurses here with the
					// caller's lock flag.
					if (tmpEvt.getProcessInstanceId() != evt.getProcessInstanceId())
					{
						
						handleEventInternal(tmpEvt, dbs, returnEnactments, returnNotifications, returnVms, returnTimer, fwiProcs);
						
					}
					else
						handleEventsInline(tmpEvt, dbs, procType, piLockedByMe, returnEnactments, returnNotifications, returnVms, returnTimer, fwiProcs);
					if (dLog.TRACE_INF) dLog.prn(" Event In the same transaction handle it Inline");
				}
			}
		}
	}
	
	
	/**
	 * Builds one process-to-itself event per collected instance, with a new history id, code 25
	 * and isHandled 0, and passes it straight to procType.handleEvent. No lock or history update
	 * is done here, and the returned EventSet is not used. An empty map makes no calls.
	 */
	private static void generateFutureWorkItems(Map procsMap, DbService dbs) throws ServerOperationFailed
	{
		ProcessType procType = FlowEngine.getProcessTypeObject(0L);
		
		Iterator itr = procsMap.values().iterator();
		
		while (itr.hasNext())
		{
			ProcessInstanceER procInst = (ProcessInstanceER)itr.next();
			TWFEvent event = new TWFEvent();
			event.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
			event.setEventType("__GenerateFutureWrokItems");
			event.setEventCode(25);
			event.setEventData(WFElement.DEFAULT_BINARY_DATA);
			event.setTimeStamp(System.currentTimeMillis());
			event.setIsHandled(0);
			event.setResponsible("__process");
			event.setProducerType(WFElement.METATYPE_PROCESS);
			event.setProducerId(procInst.getTWFElementId());
			event.setConsumerType(WFElement.METATYPE_PROCESS);
			event.setConsumerId(procInst.getTWFElementId());
			event.setProcessInstanceId(procInst.getTWFElementId());
			event.setProcInst(procInst);
			event.setApplicationContainerId(procInst.getApplicationContainerId());
			procType.handleEvent(event, dbs);
		}
	}

}
