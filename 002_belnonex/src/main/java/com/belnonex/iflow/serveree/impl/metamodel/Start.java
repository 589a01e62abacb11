/*
 * Handles the activation event of a start node and passes control on to its outgoing arrows.
 * handleEvent loads the activity instance named by the event's consumer id. It then returns early
 * for delayed child events, activates the enclosing compound activity when an edit activates a
 * child start node, and runs the process definition's init script and Java actions for a top-level
 * start. After that it records analytics, updates process and activity state, and builds one
 * activate event per outgoing arrow. Each arrow event is handled at once by a new Arrow, which
 * adds its results to the one EventSet that is returned.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

/**
 * Start-node activity type; it adds the start-node event handling and fixed type values to
 * ActivityType.
 */
public class Start extends ActivityType 
{
	private DebugLog dLog = new DebugLog("Start");
    /** 
     *	Constructor
     */    
    public Start(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript,
            boolean hasEpilogScript )
    {
    	super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }
    
    @SuppressWarnings("unchecked")
    public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed { 

		dLog.prn(2 ,"handleEvent(): Started");  
   
        ProcessInstanceER procInst = null;
        ActivityInstanceStruct actInst = null;
		ArrowInstanceStruct arwInsts[];
        EventSet enactmentResult = new EventSet();
        boolean isChildStartNode = false;
        
    	try {
                procInst = event.getProcInst(); 
                // The event's consumer id is the activity instance id within the event's process
                // instance.
                actInst = procInst.getActivityInstance(event.getConsumerId());
                if(actInst == null){
                    
    				// A missing activity instance fails with code 10214 before any state is
    				// touched.
    				throw(new ServerOperationFailed(10214));
                }
				// A delayed event for a child activity is only marked with isHandled 2 and written
				// straight to its history record; nothing is activated and the returned set is
				// empty.
				if(isDelayedEventForChildAct( procInst    , actInst, event)) 
				{
					event.setIsHandled(2);
					dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
					dLog.prn(2 ,"handleEvent(): Completed");
					return enactmentResult;
				}
                // A positive parent activity instance id marks this start node as the entry of a
                // compound activity; zero or a negative id is treated as a top-level start.
                if(actInst.getParentActInstanceId() > 0L) {
                    isChildStartNode = true;
                }
                
                // Only an edit-driven activation of a child start node activates the enclosing
                // compound activity first.
                if(event.getEventType().equals(ACTIVATE_EVENT_FROM_EDIT) && 
                		isChildStartNode){
                	
                	activateCompoundActivity(event, dbConnection,
                			enactmentResult, actInst);

                }

                
                
                //Execute the initScript and JavaActionSet
                ProcessDefinitionStruct procDefStruct = null;
                long piFlags = procInst.getFlags();
                // Init script and init Java actions run only for a top-level start node and only
                // when the process instance flags ask for them, so the process definition is
                // loaded only in that case.
                if(!isChildStartNode && 
                        (ProcessFlags.hasInitScript(piFlags)||
                        ProcessFlags.hasInitJAction(piFlags))){
                    ProcessDefinitionER processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());                        
                    procDefStruct = processDefinitionER.getAllDetails();
                    
                    // The context binds the process instance, this activity instance and the
                    // definition's application container id.
                    ServerEnactmentContextImpl enactmentContext = new ServerEnactmentContextImpl(procInst,actInst.getActivityInstanceId(),procDefStruct.applicationContainerId);
                    if(ProcessFlags.hasInitScript(piFlags)){
                        // When both flags are set, the script runs before the Java action set.
                        enactmentContext.evaluateScript(procDefStruct.initScript, ScriptTypesEnum.from_int(0).toString());
                    }
                    if(ProcessFlags.hasInitJAction(piFlags)){
                        // The error action set is passed along with the init set to the Java
                        // action engine.
                        JavaActionEngine.executeJavaActionSet(procDefStruct.initJavaActionSet, 
                            procDefStruct.errorJavaActionSet, 
                            enactmentContext);
                    }
                    
                }
                // The listener is chosen by tenant, and the node-activated record is written
                // before any state changes.
                AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
                analyticEventLstnr.createNodeActivatedEvent(dbConnection, event, actInst, -1L, "", procInst);
                
                //Create Start-Node-Activate arrows for all forward arrows of the Start activity.
				//create a copy of the event to send to the activate and change the arrowInstanceId
				
				if((arwInsts=procInst.getObligations(event.getConsumerId()))==null)
				{
					// A null obligation list fails with code 10018, while an empty array passes
					// and simply activates no arrows.
					throw(new ServerOperationFailed(10018));
				}
				
                //update the activity state to complete
                if (!isChildStartNode) {
                    // update the process instance state only when, not a subprocess.
                    procInst.setProcessState(7);
                }
				// The activity state is set to 5 only after the obligations were found, so a
				// failure above leaves the states unchanged.
				procInst.setActivityState(event.getConsumerId(), 5);
				
				// The handled flag is set only on the in-memory event here, unlike the delayed
				// path above, which writes it to the database itself.
				event.setIsHandled(1);

                // The node-closed audit event is created before the arrows are activated, so it is
                // recorded ahead of any downstream activity.
                TWFEvent nodeCloseEvent = createNodeClosedAuditEvent(dbConnection, procInst,actInst, NODE_CLOSED);
                analyticEventLstnr.createNodeClosedEvent(dbConnection, nodeCloseEvent, actInst, procInst);
                
				// Each outgoing arrow gets its own new event; with three arrows, three activate
				// events go to three Arrow handlers in array order.
				for				(int i=0; i<arwInsts.length; i++)
				{		                
                    TWFEvent evt=new TWFEvent(); 
					evt.setEventType(ACTIVATE_EVENT);  
                    evt.setEventCode(HistoryEventCodeValues.getFromInt(1).value());
					evt.setEventData(DEFAULT_BINARY_DATA);
					evt.setTimeStamp(new Date().getTime());
					evt.setResponsible(event.getResponsible());
					evt.setIsHandled(0);
					evt.setProducerType(METATYPE_ACTIVITY);
					// The producer is this start activity and the consumer is the arrow instance,
					// so the arrow sees which node activated it.
					evt.setProducerId(event.getConsumerId()); 
					evt.setConsumerType(METATYPE_ARROW);         
					evt.setConsumerId(arwInsts[i].arrowInstanceId);
                    evt.setProcessInstanceId(event.getProcessInstanceId());
                    // The arrow event shares the same process instance object, so arrow handling
                    // sees the state changes made above.
                    evt.setProcInst(event.getProcInst());	 
                    evt.setInTxn(event.isInTxn());	
                    evt.setApplicationContainerId(event.getApplicationContainerId());
                    
                    // A new Arrow handler is built for every arrow, and it appends its resulting
                    // events to the shared enactmentResult.
                    ArrowType arrwType = new Arrow("Arrow", ArrowTypeValues.getFromInt(0).value(), "Arrow", false, true ,true);
					arrwType.handleEvent(evt, dbConnection, enactmentResult);
				}
			
			
		} catch(Exception e) { 
			// The wrapper with code 10456 is always logged, but a ServerOperationFailed is
			// rethrown unchanged and only other exceptions are replaced by the wrapper.
			ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prnEx(sof, "handleEvent(): ");
            if (e instanceof ServerOperationFailed) {
                throw (ServerOperationFailed) e;
            }

            throw sof;
		}	
		procInst = null;
		dLog.prn(2 ,"handleEvent(): Completed");
        return enactmentResult;
	
	}



	/**
	* get the meta type of this element
	* @return INT activity meta type value 
	*/
	public int getMetaType() {
		return METATYPE_ACTIVITY.value();
	}
	
	
	/**
	* get the ValueObject ActivityType 'iflow activity type value object'
	* @return INT iflow activity type value object 
	*/
	public int getType() {
		// The type comes from ActivityTypeValues.getFromInt(0), not from the type argument given
		// to the constructor.
		return ActivityTypeValues.getFromInt(0).value();
	}
	
	
	/**
	* get the ValueObject ActivityType 'iflow activity type value object'
	* @return iflow activity type value object 
	*/
	public ActivityTypeValues getActivityType() {
		// Returns the same value object whose int value getType returns.
		return ActivityTypeValues.getFromInt(0);
	}
		
	
    

}
