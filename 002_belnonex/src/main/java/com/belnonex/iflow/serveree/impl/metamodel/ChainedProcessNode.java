/*
 * Enacts a workflow activity node that starts one or more child process instances of another
 * process definition and then closes itself within the same call. When an event arrives in state 0
 * or 5, handleEvent runs the optional body script and Java actions and resolves the child
 * definition. It then creates as many child instances as the iterator count gives, each tagged
 * with parent-link fields and optionally mapped data. Each child gets a stored start event and an
 * audit record, and its pending enactments and notifications are merged into the returned
 * EventSet. The node then runs its epilogue, records state 5, posts a state-change notification
 * and audit event, and passes an activation event to each outgoing arrow through a new Arrow
 * handler.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Activity type whose behaviour lives in handleEvent; the remaining methods only report its meta
 * type and the activity type code 9.
 */
public class ChainedProcessNode extends ActivityType
{

	/**
	 * Logger tagged with the class name and shared by every handleEvent call on this instance.
	 */
	private DebugLog dLog = new DebugLog("ChainedProcessNode");
	
    /**
     * It is the constructor method of the class
     * 
     * @param name The name of the type instance
     * @param type The type of the type instance
     * @param description The description for the type instance
     * @param hasWorkItem <code>true</code> if and only if work items
     *  are associated with this activity type
     * @param hasBodyScript <code>true</code> if and only if this activity
     *  type has a body script
     * @param hasEpilogScript <code>true</code> if and only if this activity
     *  type has an epilogue script
     */
    public ChainedProcessNode(final String name, 
        final int type, final String description, final boolean hasWorkItem, 
        final boolean hasBodyScript, final boolean hasEpilogScript)
    {
        // All flags go unchanged to ActivityType; this class adds no state of its own apart from
        // the logger.
        super(name, type, description, hasWorkItem, 
            hasBodyScript, hasEpilogScript);
    }

    /**
     * Handles an event for this activity: creates the chained sub processes,
     * closes the activity and activates its outgoing arrows.
     */
    public EventSet handleEvent(TWFEvent event, DbService dbConnection) throws ServerOperationFailed 
    {
    	dLog.prn(2,"handleEvent(): Started");
        EventSet enactmentResult = new EventSet();
        ProcessInstanceER procInst = null;
        ProcessDefinitionER processDefinitionER = null;
        ActivityInstanceStruct actInst = null;
        ActivityDefinitionStruct actDef = null;
        ArrowInstanceStruct[] expts = null;
        int i = -1;
        // Every exception raised in this block is caught at the end and rethrown wrapped as code
        // 10456, including the ServerOperationFailed instances thrown on purpose below.
        try
        {
        	procInst = event.getProcInst();
        	processDefinitionER = LookupService.getProcessDefinition(procInst.getProcDefId());
        	actInst = procInst.getActivityInstance(event.getConsumerId());
        	
        	//A delayed event for a child activity is ignored
        	if(isDelayedEventForChildAct(procInst,actInst,event))
        	{
                //Set the history event to ignored as we ignore this event
				event.setIsHandled(2);
				// The handled flag is written to the history row before an empty EventSet is
				// returned, so the stored event shows it was ignored.
				dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(),event.getIsHandled());
				dLog.prn(2, "handleEvent(): Completed");
			    return enactmentResult;
        	}
        	
        	// The search leaves i at the index of the expectation whose label matches the event
        	// type, or at expts.length when none matches. For example, three expectations and no
        	// match leave i = 3, which the state 0/5 branch checks.
        	expts = procInst.getExpectations(actInst.getActivityInstanceId());
        	for (i =0; i < expts.length; i++)
        		if (event.getEventType().equals(expts[i].label))
        			break;
        	switch (actInst.getState())
        	{
        		// States 0 and 5 both enter enactment; any other state falls to default and fails
        		// with 10080.
        		case 0:
        		case 5:
        			
        			// __EditActivate is accepted even when no expectation matches; any other
        			// unmatched event type is rejected.
        			if (!(i < expts.length) && !event.getEventType().equals ("__EditActivate"))
        				throw new ServerOperationFailed(10456, "Illegal event : " + event.getEventType());
        			
        			//Before continuing with the enactment check whether we need to 
        			//first activate the compound activity when an action is opened
        			if (event.getEventType().equals ("__EditActivate") && actInst.getParentActInstanceId() > 0)
        			{                    	   
        				// Runs only for __EditActivate on a node nested in a parent activity
        				// (parent id above 0), and adds its events to the same enactmentResult.
        				activateCompoundActivity (event, dbConnection, enactmentResult, actInst);
        			}
        			
        			actDef = dbConnection.getActivityDefinition(actInst.getActivityDefinitionId());
        			// The same context object is used for both the body and the epilogue
        			// evaluation below.
        			ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, actInst.getActivityInstanceId());
        			
        			if (ActivityFlags.hasBodyScript (actInst.getFlags()))
        				sec.evaluateScript(actDef.bodyScript, ScriptTypesEnum.from_int(1).toString());
        			
        			if (ActivityFlags.hasBodyJAction (actInst.getFlags()))
        				JavaActionEngine.executeJavaActionSet (actDef.bodyJavaActionSet,
        										procInst.getProcessDefinition().getErrorActionSet(),
        										sec);

        			// Get subprocess definition.
        			ProcessDefinitionStruct pdsParent = processDefinitionER.getAllDetails();
        			// A negative id skips the whole creation-and-close block and reaches the 18312
        			// failure after it.
        			long subProcId = SubProcessActivity.getSubProcessID(dbConnection, actDef.subProcessDefinitionId,
        												actDef.subProcessDefinitionName,
                                        				pdsParent);
        			
        			// Get number of iterations.
        			int iteratorCount = 1;
        			if (subProcId >=0)
        			{
        				// A count of zero or less creates no children: the node is closed, its
        				// arrows are activated and the result is returned early, without running
        				// the rest of this block.
        				iteratorCount = procInst.getIteratorCount(actDef, actDef.activityDefinitionId);
        				if (iteratorCount <= 0)
        				{
        					//close this activity and activate all outgoing arrows
        					closeActivityAndActivateOutgoingArrows(event, actInst, enactmentResult, dbConnection);
        					return enactmentResult;
        				}


        				AnalyticEventListener   analyticEventLstnr = AnalyticEventListenerFactory.getInstance (event.getProcInst().getTenantId());
        				ProcessDefinitionER procDef = procInst.getProcessDefinition();
        				ProcessDefinitionER chProcDef = LookupService.getProcessDefinition(subProcId);
        				ProcessDefinitionStruct pds = null;
        				// Falls back to the instance's own definition details when it has no
        				// definition object; pds supplies the parent definition name below.
        				if (procDef == null)
        				{
        					pds = procInst.getProcessDefinitionDetails();
        				}
        				else
        				{
        					pds = procDef.getAllDetails ();
        				}

        				// Slots 1 to 6 hold fixed parent-link values shared by every child; slot 0
        				// (ParentId) is filled inside the loop, and the same array is passed to
        				// each create call.
        				ProcessInstanceAVLElement[] procInstAvl = new ProcessInstanceAVLElement[7];

        				ProcessInstanceAVLElement procInstAvlElement = new ProcessInstanceAVLElement();
        				procInstAvlElement.fieldId = ProcessInstanceFieldsEnum.ParentId;

        				ValueElement ve1 = new ValueElement(procInst.getLabel(),1);
        				ProcessInstanceAVLElement procInstAvlElement1 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPIName,ve1);

        				ValueElement ve2 = new ValueElement(Long.toString(actDef.processDefinitionId),4);
        				ProcessInstanceAVLElement procInstAvlElement2 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPDId,ve2);

        				ValueElement ve3 = new ValueElement(pds.label,1);
        				ProcessInstanceAVLElement procInstAvlElement3 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentPDName,ve3);

        				ValueElement ve4 = new ValueElement(Long.toString(actDef.activityDefinitionId),1);
        				ProcessInstanceAVLElement procInstAvlElement4 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActDefId,ve4);

        				ValueElement ve5 = new ValueElement(actDef.label, 1);
        				ProcessInstanceAVLElement procInstAvlElement5 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActDefName,ve5);

        				ValueElement ve6 = new ValueElement(Long.toString(actInst.getActivityInstanceId()),4);
        				ProcessInstanceAVLElement procInstAvlElement6 = new ProcessInstanceAVLElement(ProcessInstanceFieldsEnum.ParentActInstId,ve6);

        				procInstAvl[1]= procInstAvlElement1;
        				procInstAvl[2]= procInstAvlElement2;
        				procInstAvl[3]= procInstAvlElement3;
        				procInstAvl[4]= procInstAvlElement4;
        				procInstAvl[5]= procInstAvlElement5;
        				procInstAvl[6]= procInstAvlElement6;

        				// One child instance is created per iteration, so an iterator count of 3
        				// yields three children of the same definition.
        				for (int iteratorIndex = 0; iteratorIndex<iteratorCount; iteratorIndex++)
        				{

	        				//Get data mapping if it exists
        					ChainedProcessPD privateData = null;
        					DataMapping dataMap = null;        				
        					// Private data is parsed as UTF-8 XML again on every pass; empty
        					// private data means no mapping and a null value list for the child.
        					if (actDef.privateData.length > 0)
        					{       						
        						privateData = ChainedProcessPD.convertFromXML(new String(actDef.privateData, "UTF-8"));
        						dataMap = privateData.getDataMapping();
        					}

        					ProcessInstanceER chProcInst = null;
        					NameValueStruct[] avlList=null;
        					if (dataMap != null)
        					{
        						//Resolve the data mapping
        						Vector dataMapElemList = dataMap.getDataMappingElements();
        						// Collects each mapping element's source identifier so that only
        						// those parent data elements are fetched for resolution.
        						String[] sourceNames = new String[dataMapElemList.size()];
        						for (int j=0; j<dataMapElemList.size(); j++)
        						{
        							sourceNames[j] = ((DataMappingElement)dataMapElemList.elementAt(j)).sourceDataSetElementIdentifier;
        						}
        						// The last argument is 1-based: with iteratorCount 3 the calls
        						// pass 1, 2 and 3. The parent side uses procDef when present,
        						// otherwise the definition looked up at the start.
        						avlList = procInst.resolveDataMapping(dataMap, (procDef != null ? procDef : processDefinitionER).getProcessDataSetDefinition(), procInst.getProcessDataSetElementsById(sourceNames), 
        								chProcDef.getProcessDataSetDefinition(), true, iteratorIndex+1);
        						if (DebugLog.TRACE_INF) dLog.prn("done data mapping");
        					}
        					ValueElement ve = new ValueElement();

        					// ParentId carries the parent instance's element id; the same element
        					// object gets a new, identical value on each pass.
        					ve.value = Long.toString(procInst.getTWFElementId());

        					ve.type = 4;
        					procInstAvlElement.ve = ve;
        					procInstAvl[0] = procInstAvlElement;
        					// The child is created with the parent-link fields and the mapped data
        					// list, which is null when there is no mapping.
        					chProcInst = chProcDef.createProcessWithData (procInstAvl , null, avlList);        				

        					// The same consumer activity is written on every pass, so after
        					// several iterations the activity row and the in-memory instance both
        					// hold the last child's id.
        					dbConnection.updatePFSubProcId (DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), ((TWFElement)chProcInst).getTWFElementId());
        					procInst.setActivitySubProcId(event.getConsumerId(),((TWFElement)chProcInst).getTWFElementId());

        					// Start event whose producer, consumer and process are set to the
        					// activity's sub-process instance id; it is stored in history with
        					// isHandled 0 and queued in the result.
        					TWFEvent evt1 = new TWFEvent();
        					evt1.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
        					evt1.setEventType("__Start");
        					evt1.setEventCode(HistoryEventCodeValues.getFromInt(0).value());
        					evt1.setEventData(WFElement.DEFAULT_BINARY_DATA);
        					evt1.setTimeStamp(new Date().getTime());
        					evt1.setResponsible (procInst.getInitiator());
        					evt1.setIsHandled(0);
        					evt1.setProducerType(WFElement.METATYPE_PROCESS);
        					evt1.setProducerId(actInst.getSubProcessInstanceId());
        					evt1.setConsumerType(WFElement.METATYPE_PROCESS);
        					evt1.setConsumerId(actInst.getSubProcessInstanceId());
        					evt1.setProcessInstanceId(actInst.getSubProcessInstanceId());
        					evt1.setApplicationContainerId(procInst.getApplicationContainerId());  
        					evt1.updateDBObj();
        					dbConnection.createHistory(evt1.getDBObj());

        					enactmentResult.addEnactmentEvent(evt1);

        					long procInstId = procInst.getTWFElementId();

        					// Add audit trail event for the sub process creation
        					TWFEvent evt = new TWFEvent();

        					evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
        					// Audit record that names the child id in its event type, for example
        					// Create-Sub-Process:4711 for child 4711; it is stored with isHandled
        					// 4 but not queued in the result.
        					evt.setEventType("Create-Sub-Process"+":"+chProcInst.getTWFElementId());
        					evt.setEventCode(7);
        					evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
        					evt.setTimeStamp(System.currentTimeMillis());
        					evt.setResponsible (event.getResponsible());
        					evt.setIsHandled(4);
        					evt.setProducerType(WFElement.METATYPE_PROCESS);
        					evt.setProducerId(procInstId);
        					evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
        					evt.setConsumerId(actInst.getActivityInstanceId());
        					evt.setProcessInstanceId(procInstId);
        					evt.setApplicationContainerId(procInst.getApplicationContainerId());
        					evt.updateDBObj();
        					dbConnection.createHistory(evt.getDBObj());

        					// Reports the child creation to the tenant's analytics listener using
        					// the stored audit event.
        					analyticEventLstnr.createSubProcessCreatedEvent(dbConnection, evt, actInst, procInst);

        					// Add enactmentsToPost to eventSet.
        					Enumeration ene = chProcInst.getEnactmentsToPost().elements();
        					while (ene.hasMoreElements())
        						enactmentResult.addEnactmentEvent((TWFEvent)ene.nextElement());
        					enactmentResult.addNotificationEvents(chProcInst.getNotificationsToPost());
        				}
        			// Emitted once, after all children exist, with -1 as the id argument.
        			analyticEventLstnr.createNodeActivatedEvent(dbConnection,event, actInst, -1L, BaseSystemEnvironment.vServerHost, procInst);

        			ArrowInstanceStruct[] oblgs = null;
        			// Outgoing arrows are read before the epilogue and the state change; each one
        			// receives an activation event at the end.
        			oblgs = procInst.getObligations(actInst.getActivityInstanceId());
        			
        			if (ActivityFlags.hasEpilogScript (actInst.getFlags()))
        				sec.evaluateScript(actDef.epilogueScript, ScriptTypesEnum.from_int(2).toString());
        			
        			// The error action set here comes from the definition details, whereas the
        			// body call above uses getErrorActionSet.
        			if (ActivityFlags.hasEpilogJAction (actInst.getFlags()))        				
        				JavaActionEngine.executeJavaActionSet (actDef.epilogueJavaActionSet,
        										procInst.getProcessDefinition().getAllDetails().errorJavaActionSet,
        										sec);
        			
        			// State 5 and handled flag 1 are written to the database and then mirrored on
        			// the in-memory instance, so both agree before the arrows are activated.
        			procInst.updateForEnactment();
        			dbConnection.updatePFState(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), 5);
        			event.setIsHandled(1);
					dbConnection.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(), event.getIsHandled());
        			procInst.setActivityState(event.getConsumerId(), 5);

        			//Post a notification indicating the activity has been closed.
        			AINotificationData aind = new AINotificationData();
        			// Tells listeners that this activity instance moved to state 5, scoped to its
        			// application container and tenant.
        			aind.eventType = NotificationTypeEnum.StateChange.value();
        			aind.eventClass = NotificationClassEnum.ActivityInstance.value();
        			aind.activityInstanceId = actInst.getActivityInstanceId();
        			aind.processInstanceId = actInst.getProcessInstanceId();
        			aind.activityInstanceState = 5L;
        			aind.applicationContainerId = procInst.getApplicationContainerId();
        			aind.tenantId = procInst.getTenantId();
        			enactmentResult.addNotificationEvent(aind);

        			//Generate an audit trail event stating that the chained process node is closed
        			TWFEvent nodeClosedEvent = createNodeClosedAuditEvent (dbConnection, procInst, actInst, "__NodeClosed");
        			// Closure analytics use the listener for the instance's tenant together with
        			// the audit event created just before.
        			AnalyticEventListener analyticEventLstnr1 = AnalyticEventListenerFactory.getInstance (procInst.getTenantId());
        			analyticEventLstnr1.createNodeClosedEvent(dbConnection,nodeClosedEvent,actInst, procInst);

        			for (i = 0; i < oblgs.length; i++)
        			{
        				// Each synthetic __Activate event targets one arrow instance, carries the
        				// node's transaction flag and is handled at once by a new Arrow handler
        				// that appends its output to enactmentResult.
        				TWFEvent evt = new TWFEvent();
        				evt.setEventType("__Activate");
        				evt.setEventCode(0);
        				evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
        				evt.setTimeStamp(new Date().getTime());
        				evt.setResponsible ("__process");
        				evt.setIsHandled(0);
        				evt.setProducerType(WFElement.METATYPE_ACTIVITY);
        				evt.setProducerId(event.getConsumerId());
        				evt.setConsumerType(WFElement.METATYPE_ARROW);
        				evt.setConsumerId(oblgs[i].arrowInstanceId);

        				evt.setProcessInstanceId(event.getProcessInstanceId());
        				evt.setProcInst(event.getProcInst());
        				evt.setInTxn(actInst.isInTxn());
        				evt.setApplicationContainerId(event.getApplicationContainerId());
        				ArrowType arrwType = new Arrow ("Arrow", 0, "Arrow", false, true, true);
        				arrwType.handleEvent (evt, dbConnection, enactmentResult);
        			}
        			break;
        			}
        			// Reached only when the sub-process id is negative; the catch below wraps this
        			// exception as 10456.
        			throw new ServerOperationFailed(18312, "activity Id: " + event.getConsumerId());
        		default:
        			throw new ServerOperationFailed(10080);

        	}
        }
        catch(Exception e)
        {
        	// The cause is kept inside the wrapper and logged before it is rethrown to the caller.
        	ServerOperationFailed sof = new ServerOperationFailed(10456, e);
        	dLog.prnEx(sof,"handleEvent(): ");
        	throw sof;
        }
        
        dLog.prn(2,"handleEvent(): Completed");
        return enactmentResult;
    }

    public int getMetaType ()
    {
    	// Always the activity meta type, as for other activity nodes.
    	return WFElement.METATYPE_ACTIVITY.value();
    }

    public int getType ()
    {
    	// Numeric form of getActivityType, so both always agree on code 9.
    	return getActivityType().value();
    }

    public ActivityTypeValues getActivityType()
    {
       return ActivityTypeValues.getFromInt(9);
    }

}
