/*
 * Turns workflow engine callbacks into analytics event objects and hands each one to an
 * AnalyticEventMessageSender. Each create method follows the same pattern. It collects
 * process-level values (instance id, definition name, application id, tenant id and tenant name)
 * through private helpers that return -1 or an empty string when the process instance is null or
 * the server call fails. It then fills one event from the TWFEvent and the activity data and
 * passes it to sendMessage, which catches any exception from the sender. The process-created path
 * also reads parent-process fields, or a parent URI, to attach parent information to the event.
 */
package com.belnonex.ibpm.analytics.eventlistener;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;
import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.ibpm.analytics.eventsimpl.CommentAdded;
import com.belnonex.ibpm.analytics.eventsimpl.CommentDeleted;
import com.belnonex.ibpm.analytics.eventsimpl.NodeActivated;
import com.belnonex.ibpm.analytics.eventsimpl.NodeClosed;
import com.belnonex.ibpm.analytics.eventsimpl.NodeCreated;
import com.belnonex.ibpm.analytics.eventsimpl.NodeMakeChoice;
import com.belnonex.ibpm.analytics.eventsimpl.NodeModified;
import com.belnonex.ibpm.analytics.eventsimpl.NodeRecall;
import com.belnonex.ibpm.analytics.eventsimpl.NodeRecordWorkTime;
import com.belnonex.ibpm.analytics.eventsimpl.NodeVotingResult;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessAborted;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessClosed;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessCreated;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessError;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessModified;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessResumed;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessStarted;
import com.belnonex.ibpm.analytics.eventsimpl.ProcessSuspended;
import com.belnonex.ibpm.analytics.eventsimpl.SubProcessAborted;
import com.belnonex.ibpm.analytics.eventsimpl.SubProcessCreated;
import com.belnonex.ibpm.analytics.eventsimpl.SubProcessError;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemAccepted;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemDeclined;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemReassigned;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemResumed;
import com.belnonex.ibpm.analytics.eventsimpl.WorkItemSuspended;
import com.belnonex.ibpm.analytics.eventtransport.AnalyticEventMessageSender;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionIntf;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;

import java.awt.Point;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The only fields are the sender and the log. Each callback builds a new event object and keeps
 * nothing from earlier calls, so no call order between the create methods is required.
 */
public class AnalyticEventMessageGenerator implements AnalyticEventListener{
	
	/**
	 * Set only by the constructor and used by sendMessage for every event. If it is null, each
	 * send throws inside sendMessage's try block, so the failure is only logged.
	 */
	AnalyticEventMessageSender eventSender = null;
	
	/**
	 * Used by every method for trace lines and for logging exceptions that the helpers catch and
	 * do not rethrow.
	 */
	private final DebugLog dLog = new DebugLog("AnalyticEvents", 1);
    
	/**
	 * Separator for the owner list that getOwners splits in createProcessModifiedEvent.
	 */
	private static final String COMMA_DELIMITER = ",";

	/**
	 * constructor
	 */
	public AnalyticEventMessageGenerator(AnalyticEventMessageSender msgsender) {
		dLog.prn(2, "AnalyticEventMessageGenerator(): Inside Constructor");
		// The sender is stored exactly as given and is not checked here; any problem shows up on
		// the first send.
		eventSender = msgsender;
	}
	
	/**
	 * Builds a node-activated event. Besides the common process fields, it carries the activity's
	 * subprocess instance id and the server that runs the subprocess, if there is one.
	 */
	@Override
	public void createNodeActivatedEvent(DbService dbService, TWFEvent evt,
			                             ActivityInstanceStruct actInst, long dueDate, String subProcessServerName, ProcessInstanceIntf procInst ) {
		dLog.prn(2, "createNodeActivatedEvent(): Started");

		long processInstanceId = getProcessInstanceId(procInst);
		// Returns -1 when actInst is null; otherwise returns the subprocess instance id recorded
		// on the activity.
		long subProcessInstanceId = getSubProcId(actInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		subProcessServerName = getSubProcessServerName(getSubProcURI(actInst), subProcessServerName);
		String applicationName = getApplicationName(procInst);
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		CommonEvent event = null;
		event = new NodeActivated(evt.getHistoryId(), processInstanceId,
				             evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				             actInst.getActivityLabel(),  actInst.getActivityDefinitionId(),
				             dueDate, subProcessServerName, subProcessInstanceId, actInst.getActivityInstanceId(),
				             procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createNodeActivatedEvent: ");
		dLog.prn(2, "createNodeActivatedEvent(): Completed");
		return;

	}
	
	/**
	 * Builds a node-created event from the activity instance and its private data. It carries
	 * description, owner, order, priority, due date, position and the parent activity instance.
	 */
	@Override
	public void createNodeCreatedEvent(DbService dbService, TWFEvent evt, 
			                           ActivityInstanceStruct actInst, ProcessInstanceIntf procInst ) {
		dLog.prn(2, "createNodeCreatedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		// No definition lookup is done on this path, so the definition id and name always go out
		// as -1 and an empty string. Only the instance-level fields come from actInst.
		long activityDefinitionId = -1;
		String activityDefinitionName = "";
		
		// Description, owner, order and position each come from a separate helper that decodes the
		// activity's private data again. On null data or a decode failure, each falls back: empty
		// string, empty string, -1 and null.
		String activityInstanceDescription = getActivityInstanceDescription(actInst);
		long activityInstanceId = actInst.getActivityInstanceId();
		String activityInstanceName = actInst.getActivityLabel();
		String activityInstanceOwner = getActivityInstanceOwner(actInst);
		int activityInstanceOrder = getActivityInstanceOrder(actInst);
		int activityInstancePriority = actInst.getPriority();
		Point activityInstanceUpperLeftPoint = getActivityInstancePoint(actInst);
		long activityInstanceDueDate = actInst.getDueDateExpirationTime();
		// Parent activity instance id as stored on the activity. This field appears only on the
		// created event, not on the modified one.
		long parentActivityInstanceId = actInst.getParentActInstanceId();
		
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		CommonEvent event = null;
		
				
		event = new NodeCreated(evt.getHistoryId(), processInstanceId,
	                evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName, activityDefinitionName, activityDefinitionId,
	                activityInstanceId, activityInstanceName, activityInstanceDescription, activityInstanceOwner, activityInstanceOrder,activityInstancePriority,
	                activityInstanceDueDate, activityInstanceUpperLeftPoint, parentActivityInstanceId, procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createNodeCreatedEvent: ");
		dLog.prn(2, "createNodeCreatedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a node-modified event with the same instance fields as the created event except owner
	 * and parent activity id. The definition id and name are again fixed at -1 and an empty
	 * string.
	 */
	@Override
	public void createNodeModifiedEvent(DbService dbService, TWFEvent evt, 
            ActivityInstanceStruct actInst, ProcessInstanceIntf procInst ) {
				dLog.prn(2, "createNodeModifiedEvent(): Started");
	long processInstanceId = getProcessInstanceId(procInst);
	String processDefinitionName = getProcessDefinitionName(procInst);
	String applicationName = getApplicationName(procInst);
	long activityDefinitionId = -1;
				String activityDefinitionName = "";
				
				String activityInstanceDescription = getActivityInstanceDescription(actInst);
				long activityInstanceId = actInst.getActivityInstanceId();
				String activityInstanceName = actInst.getActivityLabel();
				int activityInstanceOrder = getActivityInstanceOrder(actInst);
				int activityInstancePriority = actInst.getPriority();
				Point activityInstanceUpperLeftPoint = getActivityInstancePoint(actInst);
				// The due date is the activity's expiration time, passed on without conversion.
				long activityInstanceDueDate = actInst.getDueDateExpirationTime();
	
	long tenantId = getTenantId(procInst);
	String tenantName = getTenantName(procInst);
				CommonEvent event = null;
				
				
				event = new NodeModified(evt.getHistoryId(), processInstanceId,
       evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName, activityDefinitionName, activityDefinitionId,
       activityInstanceId, activityInstanceName, activityInstanceDescription, activityInstanceOrder, activityInstancePriority,
       activityInstanceDueDate, activityInstanceUpperLeftPoint, procInst.getApplicationContainerId(), tenantName, tenantId);
				sendMessage(dbService, event, "createNodeModifiedEvent: ");
				dLog.prn(2, "createNodeModifiedEvent(): Completed");
	return;
	}
	
	/**
	 * Builds a node-closed event. The label, definition id and instance id are read straight from
	 * actInst, with no lookup through the event's consumer id.
	 */
	@Override
	public void createNodeClosedEvent(DbService dbService, TWFEvent evt,
			                          ActivityInstanceStruct actInst, ProcessInstanceIntf procInst  ) {
		dLog.prn(2, "createNodeClosedEvent(): Started");

		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new NodeClosed(evt.getHistoryId(), processInstanceId,
				             evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				             actInst.getActivityLabel(), actInst.getActivityDefinitionId(), actInst.getActivityInstanceId(),
				             procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createNodeClosedEvent: ");
		dLog.prn(2, "createNodeClosedEvent(): Completed");
		return;
	}

	/**
	 * Builds an event for a choice made at a node. The arrow name comes from the event type, and
	 * the target activity is found through the arrow instance.
	 */
	@Override
	public void createNodeMakeChoiceEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct actInst,
										  long occurrenceTime, long workTime, ProcessInstanceIntf procInst, long arrowInstId) {

		dLog.prn(2, "createNodeMakeChoiceEvent(): Started");

		long processInstanceId = getProcessInstanceId(procInst); 
		long targetActivityDefinitionId = -1;
		String targetActivityDefinitionName = "";
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		// The event type with its last ":" and anything after it removed. For example,
		// "Approve:12" gives "Approve", and a type with no colon is used whole.
		String arrowName = getEventType(evt);
		// Resolves the activity that the chosen arrow leads to. It is null when the process
		// instance or the arrow is missing, when the arrow has no target (-1), or when the lookup
		// fails.
		ActivityInstanceStruct targetAct = getActivityInstance(procInst, arrowInstId);
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// Without a target activity, the target fields stay at -1 and an empty string, and the
		// event is still sent.
		if(targetAct != null) {
			targetActivityDefinitionId = targetAct.getActivityDefinitionId();
			if (targetAct.getActivityLabel() != null) {
				// the target node may have no label
				targetActivityDefinitionName = targetAct.getActivityLabel();
			}
		}

		CommonEvent event = null;
		// The event time is the caller's occurrenceTime, not the TWFEvent timestamp that the other
		// node events use, and the caller's workTime is attached.
		event = new NodeMakeChoice(evt.getHistoryId(), processInstanceId, 
				occurrenceTime, evt.getResponsible(), processDefinitionName, applicationName,
				actInst.getActivityDefinitionId(), actInst.getActivityLabel(), arrowName, targetActivityDefinitionId, targetActivityDefinitionName,
				workTime, actInst.getActivityInstanceId(), procInst.getApplicationContainerId(), tenantName, tenantId);
		
		sendMessage(dbService, event, "createNodeMakeChoiceEvent: ");
		dLog.prn(2, "createNodeMakeChoiceEvent(): Completed");
		return;
	}
	
	/**
	 * Builds an event that records time worked on an activity. The work time is supplied by the
	 * caller, and the timestamp and user come from the TWFEvent.
	 */
	@Override
	public void createNodeRecordWorkTime(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst,
										 ActivityInstanceStruct actInst, long workTime) {
		
		dLog.prn(2, "createNodeRecordWorkTime(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);		
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new NodeRecordWorkTime(evt.getHistoryId(), processInstanceId, 
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				actInst.getActivityDefinitionId(), actInst.getActivityLabel(), workTime,
				actInst.getActivityInstanceId(), procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createNodeRecordWorkTime: ");
		dLog.prn(2, "createNodeRecordWorkTime(): Completed");
		return;		
	}
	
	/**
	 * Builds a voting-result event. Unlike the make-choice path, the arrow name is supplied by the
	 * caller rather than derived from the event type, and the TWFEvent timestamp is used.
	 */
	@Override
	public void createNodeVotingResultEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct actInst,
											String arrowName, ProcessInstanceIntf procInst, long arrowInstId) {

		dLog.prn(2, "createNodeVotingResultEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		long targetActivityDefinitionId = -1;
		String targetActivityDefinitionName = "";
		String applicationName = getApplicationName(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);		
		// Same target resolution as the make-choice path: a missing arrow, an arrow without a
		// target, or a failed lookup leaves the target id at -1 and the name empty.
		ActivityInstanceStruct targetAct = getActivityInstance(procInst, arrowInstId);
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);

		if(targetAct != null) {
			targetActivityDefinitionId = targetAct.getActivityDefinitionId();
			if (targetAct.getActivityLabel() != null) {
				// the target node may have no label
				targetActivityDefinitionName = targetAct.getActivityLabel();
			}
		}

		CommonEvent event = null;
		event = new NodeVotingResult(evt.getHistoryId(), processInstanceId, 
				evt.getTimeStamp() , evt.getResponsible(), processDefinitionName, applicationName,
				actInst.getActivityDefinitionId(), actInst.getActivityLabel(), 
				arrowName, targetActivityDefinitionId, targetActivityDefinitionName, actInst.getActivityInstanceId(),
				procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createNodeVotingResultEvent: ");
		dLog.prn(2, "createNodeVotingResultEvent(): Completed");
		return;
	}

	/**
	 * Builds a process-aborted event that carries only the common process and tenant fields.
	 */
	@Override
	public void createProcessAbortedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createProcessAbortedEvent(): Started");
		String processDefinitionName = getProcessDefinitionName(procInst);
		long processInstanceId = getProcessInstanceId(procInst);
		String applicationName = getApplicationName(procInst);		
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessAborted(evt.getHistoryId(), processInstanceId, evt.getTimeStamp(),
				evt.getResponsible(), processDefinitionName, applicationName, procInst.getApplicationContainerId(),
				tenantName, tenantId );
		sendMessage(dbService, event, "createProcessAbortedEvent: ");
		dLog.prn(2, "createProcessAbortedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-closed event with the same fields as the aborted event.
	 */
	@Override
	public void createProcessClosedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) {
		dLog.prn(2, "createProcessClosedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessClosed(evt.getHistoryId(), processInstanceId,
				             evt.getTimeStamp(), evt.getResponsible(), processDefinitionName,
				             applicationName, procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createProcessClosedEvent: ");
		dLog.prn(2, "createProcessClosedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-created event with its tracked UDAs. When the attribute list marks the
	 * process as a subprocess or as started from a remote parent, it also attaches the parent's
	 * ids, names and server.
	 */
	@Override
	public void createProcessCreatedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst, ProcessInstanceAVLElement[] procInstAvl) {
		dLog.prn(2, "createProcessCreatedEvent(): Started");
		String processDefinitionName = getProcessDefinitionName(procInst);
		long processInstanceId = getProcessInstanceId(procInst);
		long processDefinitionId = getProcessDefinitionId(procInst);
		String processInstanceName = getProcessInstanceName(procInst);
		String applicationName = getApplicationName(procInst);				
		// Decoded from the event data. The result is empty, not null, when there is no data or
		// decoding fails.
		Collection udas = getUDAS(evt);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// The event is built before the parent scan so that setParentInformation can fill it
		// afterwards. If no parent marker is found, it is sent without parent data.
		event = new ProcessCreated(evt.getHistoryId(), processInstanceId,
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName, processDefinitionId, processInstanceName, udas,
				procInst.getTypeId(), procInst.getApplicationContainerId(), tenantName, tenantId);

		// A null attribute array skips all parent handling.
		if(procInstAvl != null) {
	        boolean remoteProcess = false;
	        boolean subProcess = false;
	        String ParentURI = "";
	        // This first pass only decides which kind of parent exists. If the parent URI field
	        // appears more than once, the last occurrence wins.
	        for(int i=0 ; i < procInstAvl.length; i++) {
	        	if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.PifParentProcessURI)){
	        		remoteProcess = true;
	        		ParentURI = procInstAvl[i].ve.value;
	        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentId)) {
	        		subProcess = true;
	        	} 
	        }
	        // ParentId marks a parent on this server, and the parent URI field marks a remote one.
	        // When both are present, the remote branch is taken.
	        if (remoteProcess || subProcess) {
	        	// collect the parent process information
	        	long parentProcessInstanceId = -1;
	        	String parentProcessInstanceName = "";
	        	String parentProcessDefinitionName = "";
	        	long parentProcessDefinitionId = -1;
	        	long parentActivityDefinitionId = -1;
	        	long parentActivityInstanceId = -1;
	        	String parentActivityDefinitionName = "";

	        	String parentServerName = "";
	        	// Local parent: each parent field is copied from the attribute array, and ids are
	        	// parsed as longs. Any field that is absent keeps its -1 or empty default.
	        	if( ! remoteProcess) {
		        	// parent runs on this server
		        	for(int i=0 ; i < procInstAvl.length; i++) {
			        	if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentId)) {
			        		// Parses the attribute value as a long.
			        		parentProcessInstanceId = Long.parseLong(procInstAvl[i].ve.value);
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentPIName)) {
			        		parentProcessInstanceName = procInstAvl[i].ve.value.toString();
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentPDName)) {
			        		parentProcessDefinitionName = procInstAvl[i].ve.value.toString();
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentPDId)) {
			        		parentProcessDefinitionId = Long.parseLong(procInstAvl[i].ve.value);
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentActDefId)) {
			        		parentActivityDefinitionId = Long.parseLong(procInstAvl[i].ve.value);
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentActDefName)) {
			        		parentActivityDefinitionName = procInstAvl[i].ve.value;
			        	} else if(procInstAvl[i].fieldId.equals(ProcessInstanceFieldsEnum.ParentActInstId)) {
			        		parentActivityInstanceId = Long.parseLong(procInstAvl[i].ve.value);
			        	}
		        	}
		        	// A local parent runs on this server, so this server's host name is recorded.
		        	parentServerName = BaseSystemEnvironment.vServerHost;
	        	} else {
	        		
	        		// Position of the first ":", used to test for a scheme prefix that has to be
	        		// removed before the rest can be parsed as a URI.
	        		int index = ParentURI.indexOf(":");
	        		String parentProcessURI = ParentURI;
	        		if ( ParentURI.substring(0, index).equals("asap") || ParentURI.substring(0, index).equals("swap")){
	        			// strip the asap/swap scheme prefix
	        			parentProcessURI = ParentURI.substring(index+1);
	        		} 
        		
		    		URI parentURI = null;
		    		String parentInfo = null;
		    		int index1 = parentProcessURI.indexOf("?");
		    		if ( index1!= -1){
		    			String subProcessURI = parentProcessURI.substring(0,index1);
		    			String serviceIdentifier = "/service/a";
		    			int index2 = subProcessURI.indexOf(serviceIdentifier);
		    			// Without "/service/a" or "/p" in the path, or without a query at all, the
		    			// path gives no ids and the defaults stay.
		    			if (index2 != -1){
		    				String part = subProcessURI.substring(index2+serviceIdentifier.length());
		    				int index3 = part.indexOf("/p");
		    				if (index3 != -1){
		    					String actIdStr = part.substring(0,index3);
		    					String piIdStr = part.substring(index3+2);
		    					try{ 
		    						// If the activity id fails to parse, neither id is set. If
		    						// only the process id fails, the activity id is already
		    						// stored.
		    						parentActivityInstanceId = Long.parseLong(actIdStr);
		    						parentProcessInstanceId = Long.parseLong(piIdStr);
		    					} catch(NumberFormatException nfe){
		    				        dLog.prnEx(nfe, "createProcessCreatedEvent: ");
		    					}
		    				}
		    			}
		    		}
		    		// The raw query is split first and each name is URL-decoded as UTF-8 after, so an
		    		// encoded "&" or "=" in a name stays part of it. On a URI syntax error, or with no
		    		// query, parentInfo stays null, so only the ids taken from the path are used.
		    		try{
		    			if (parentProcessURI != null){
		    				parentURI = new URI(parentProcessURI);
		    			}
		    			if (parentURI != null) {
		    				parentInfo = parentURI.getRawQuery();
		    			}
		    		}
		    		catch (URISyntaxException e) {
		    			dLog.prnEx(e, "createProcessCreatedEvent: ");
		    		}

		    		// Server name is the host of the URI after its prefix is removed; a URI that
		    		// fails to parse gives an empty string.
		    		parentServerName = getSubProcessServerName(parentProcessURI, "");
		    		// The query is split into key=value pairs on "&". Only pid, piname,
		    		// pdid, pdname, actdefid, actdefname and aid are read, and other keys are
		    		// ignored. Any of these keys overrides the ids taken from the path above. For
		    		// example, "pid=42&piname=Order" sets the parent instance id to 42 and its
		    		// name to "Order".
		    		if ( parentInfo != null && parentInfo.length() != 0) {
		    			StringTokenizer st = new StringTokenizer(parentInfo, "&");
		    			while(st.hasMoreElements()) {
		    				String ele = st.nextToken();
		    				// The pair index reuses the prefix variable. Tokens without "=" are
		    				// skipped, and keys are compared case-sensitively.
		    				index = ele.indexOf("=");
		    				if (index == -1) continue;
		    				String chk = ele.substring(0, index);
		    				if (chk.equals("pid")){
		    					// Only the three name values are URL-decoded; the id values are
		    					// parsed as they appear.
		    					parentProcessInstanceId = Long.parseLong(ele.substring(index+1));
		    				} else if (chk.equals("piname")){
		    					parentProcessInstanceName = URLDecoder.decode(ele.substring(index+1), StandardCharsets.UTF_8);
		    				} else if (chk.equals("pdid")){
		    					parentProcessDefinitionId = Long.parseLong(ele.substring(index+1));
		    				} else if (chk.equals("pdname")){
		    					parentProcessDefinitionName = URLDecoder.decode(ele.substring(index+1), StandardCharsets.UTF_8);
		    				} else if (chk.equals("actdefid")){
		    					parentActivityDefinitionId = Long.parseLong(ele.substring(index+1));
		    				} else if (chk.equals("actdefname")){
		    					parentActivityDefinitionName = URLDecoder.decode(ele.substring(index+1), StandardCharsets.UTF_8);
		    				} else if (chk.equals("aid")){
		    					parentActivityInstanceId = Long.parseLong(ele.substring(index+1));
		    				}
		    			}
		    		}
	        	}
	        	// now set the value.
        		((ProcessCreated)event).setParentInformation(
        			parentActivityDefinitionId,
        			parentActivityDefinitionName,
        			parentProcessDefinitionName,
        			parentProcessInstanceId,
        			parentProcessInstanceName,
        			parentServerName,
        			parentProcessDefinitionId, 
        			parentActivityInstanceId
        		);
	        }		
		}
		sendMessage(dbService, event, "createProcessCreatedEvent: ");
		dLog.prn(2, "createProcessCreatedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-error event. The process instance is taken from the TWFEvent itself, since
	 * no instance is passed in.
	 */
	@Override
	public void createProcessErrorEvent(DbService dbService, TWFEvent evt) {
		dLog.prn(2, "createProcessErrorEvent(): Started");
		ProcessInstanceIntf procInst = evt.getProcInst();
		
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// Fields are the common process and tenant values only.
		event = new ProcessError(evt.getHistoryId(), processInstanceId,
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createProcessErrorEvent: ");
		dLog.prn(2, "createProcessErrorEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-resumed event, taking the process instance from the TWFEvent like the error
	 * and suspended paths.
	 */
	@Override
	public void createProcessResumedEvent(DbService dbService, TWFEvent evt) {
		dLog.prn(2, "createProcessResumedEvent(): Started");
		ProcessInstanceIntf procInst = evt.getProcInst();
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		long processInstanceId = getProcessInstanceId(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessResumed(evt.getHistoryId(), processInstanceId, evt.getTimeStamp(),
				               evt.getResponsible(), processDefinitionName, applicationName,
				               procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createProcessResumedEvent: ");
		dLog.prn(2, "createProcessResumedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-started event. It adds the definition id, the instance name and the process
	 * due date to the common fields.
	 */
	@Override
	public void createProcessStartedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) {
		dLog.prn(2, "createProcessStartedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);	
		String processDefinitionName = getProcessDefinitionName(procInst);
		long processDefinitionId = getProcessDefinitionId(procInst);
		String processInstanceName = getProcessInstanceName(procInst);
		String applicationName = getApplicationName(procInst);	
		// Read from the instance details. It stays -1 when the instance is null or the server call
		// fails.
		long processDueDate = getProcessDueDate(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessStarted(evt.getHistoryId(), processInstanceId,
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				processDefinitionId, processInstanceName, processDueDate,
				procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createProcessStartedEvent: ");
		dLog.prn(2, "createProcessStartedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a process-suspended event from the process instance carried by the TWFEvent.
	 */
	@Override
	public void createProcessSuspendedEvent(DbService dbService, TWFEvent evt) {
		dLog.prn(2, "createProcessSuspendedEvent(): Started");
		ProcessInstanceIntf procInst = evt.getProcInst();
		String processDefinitionName = getProcessDefinitionName(procInst);
		long processInstanceId = getProcessInstanceId(procInst);
		String applicationName = getApplicationName(procInst);		
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessSuspended(evt.getHistoryId(), processInstanceId,
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createProcessSuspendedEvent: ");
		dLog.prn(2, "createProcessSuspendedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a subprocess-aborted event. It names the parent-side activity through its label and
	 * definition id, with no activity instance id.
	 */
	@Override
	public void createSubProcessAbortedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createSubProcessAbortedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);				
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new SubProcessAborted(evt.getHistoryId(), processInstanceId, evt.getTimeStamp(),
				              evt.getResponsible(), processDefinitionName, applicationName, 
				              actInst.getActivityLabel(), 
				              actInst.getActivityDefinitionId(), procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createSubProcessAbortedEvent: ");
		dLog.prn(2, "createSubProcessAbortedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a subprocess-created event with the same activity fields as the aborted event.
	 */
	@Override
	public void createSubProcessCreatedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createSubProcessCreatedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);		
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new SubProcessCreated(evt.getHistoryId(), processInstanceId, evt.getTimeStamp(),
				                      evt.getResponsible(), processDefinitionName, applicationName,
				                      actInst.getActivityLabel(), actInst.getActivityDefinitionId(),
				                      procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createSubProcessCreatedEvent: ");
		dLog.prn(2, "createSubProcessCreatedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a subprocess-error event. Only ids are given, so the process instance and the
	 * activity that started the subprocess are looked up.
	 */
	@Override
	public void createSubProcessErrorEvent(DbService dbService, TWFEvent evt, long subProcessInstanceId) {

		dLog.prn(2, "createSubProcessErrorEvent(): Started");
		// The id comes from the event, so it is still sent even when the instance lookup below
		// returns null.
		long processInstanceId = evt.getProcessInstanceId();
		// Looked up only for positive ids. It is null for ids of zero or less, or when the lookup
		// fails, and the helpers below then return their defaults.
		ProcessInstanceIntf procInst = getProcessInstance(processInstanceId);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		long activityDefinitionId = -1; // Invalid value
		String activityDefinitionName = "";
		// Activity in this process that owns the given subprocess instance. When it is missing,
		// the name stays empty and the id stays -1.
		ActivityInstanceStruct parentActivity = getParentActivity(procInst, subProcessInstanceId);
		if (parentActivity != null) {
			activityDefinitionId = parentActivity.getActivityDefinitionId();
			if (parentActivity.getActivityLabel() != null) {
				activityDefinitionName = parentActivity.getActivityLabel();
			}
		}
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// When the instance lookup failed, the container id comes from the event instead of the
		// process instance.
		event = new SubProcessError(evt.getHistoryId(), processInstanceId, evt.getTimeStamp(),
                evt.getResponsible(), processDefinitionName, applicationName, activityDefinitionName,
                activityDefinitionId, procInst != null ? procInst.getApplicationContainerId() : evt.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createSubProcessErrorEvent: ");
		dLog.prn(2, "createSubProcessErrorEvent(): Completed");
		return;		
	}
	
	/**
	 * Builds a work-item-accepted event. When the caller passes no activity, it is resolved from
	 * the event's consumer id.
	 */
	@Override
	public void createWorkItemAcceptedEvent(DbService dbService, TWFEvent evt,	ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createWorkItemAcceptedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
			
		// Fallback: the event's consumer id is used as the activity instance id in the process
		// instance.
		if(actInst == null) {
			actInst = getActivityStruct(procInst, evt);
		}
	
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// If the activity is still missing, the definition id and instance id are sent as -1 and
		// the label as an empty string.
		event = new WorkItemAccepted(evt.getHistoryId(), processInstanceId,
				                     evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				                     actInst != null ? actInst.getActivityDefinitionId() : -1, actInst != null ? actInst.getActivityLabel() : "",
				                     actInst != null ? actInst.getActivityInstanceId() : -1,procInst.getApplicationContainerId(), tenantName,  tenantId);
		sendMessage(dbService, event, "createWorkItemAcceptedEvent: ");
		dLog.prn(2, "createWorkItemAcceptedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a work-item-declined event, with the same activity fallback and defaults as the
	 * accepted event.
	 */
	@Override
	public void createWorkItemDeclinedEvent(DbService dbService, TWFEvent evt,	ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createWorkItemDeclinedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		
		if(actInst == null) {
			actInst = getActivityStruct(procInst, evt);
		}

		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new WorkItemDeclined(evt.getHistoryId(), processInstanceId,
				                     evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				                     actInst != null ? actInst.getActivityDefinitionId() : -1, actInst != null ? actInst.getActivityLabel() : "",
				                     actInst != null ? actInst.getActivityInstanceId() : -1, procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createWorkItemDeclinedEvent: ");
		dLog.prn(2, "createWorkItemDeclinedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a work-item-reassigned event. It records the previous assignee and the array of new
	 * assignees as passed in.
	 */
	@Override
	public void createWorkItemReassignedEvent(DbService dbService, TWFEvent evt,
			                                  ActivityInstanceStruct actInst, String formerAssignee, String newAssignees[], ProcessInstanceIntf procInst) {
					dLog.prn(2, "createWorkItemReassignedEvent(): Started");
					long processInstanceId = getProcessInstanceId(procInst);
					String processDefinitionName = getProcessDefinitionName(procInst);
					String applicationName = getApplicationName(procInst);
					CommonEvent event = null;
				    long tenantId = getTenantId(procInst);
				    String tenantName = getTenantName(procInst);
					// The activity fields are read straight from actInst; there is no consumer-id
					// lookup on this path.
					event = new WorkItemReassigned(evt.getHistoryId(), processInstanceId,
							              evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
							              actInst.getActivityDefinitionId(), actInst.getActivityLabel(), formerAssignee,
							              newAssignees, actInst.getActivityInstanceId(), procInst.getApplicationContainerId(), tenantName, tenantId);
					sendMessage(dbService, event, "createWorkItemReassignedEvent: ");
					dLog.prn(2, "createWorkItemReassignedEvent(): Completed");
					return;
	}
	
	/**
	 * Builds a work-item-resumed event from the given activity without any fallback lookup.
	 */
	@Override
	public void createWorkItemResumedEvent(DbService dbService, TWFEvent evt, ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createWorkItemResumedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;		
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		
		event = new WorkItemResumed(evt.getHistoryId(), processInstanceId,
				                    evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				                    actInst.getActivityDefinitionId(), actInst.getActivityLabel(),
				                    actInst.getActivityInstanceId(), procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createWorkItemResumedEvent: ");
		dLog.prn(2, "createWorkItemResumedEvent(): Completed");
		return;
	}
	
	/**
	 * Builds a work-item-suspended event, with the same consumer-id fallback and -1/empty defaults
	 * as the accepted and declined events.
	 */
	@Override
	public void createWorkItemSuspendedEvent(DbService dbService, TWFEvent evt,	ActivityInstanceStruct actInst, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createWorkItemSuspendedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);				
		
		if(actInst == null) {
			actInst = getActivityStruct(procInst, evt);
		}
		
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new WorkItemSuspended(evt.getHistoryId(), processInstanceId,
				evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				actInst != null ? actInst.getActivityDefinitionId() : -1, actInst != null ? actInst.getActivityLabel() : "",
				actInst != null ? actInst.getActivityInstanceId() : -1, procInst.getApplicationContainerId(), tenantName, tenantId);
		sendMessage(dbService, event, "createWorkItemSuspendedEvent: ");
		dLog.prn(2, "createWorkItemSuspendedEvent(): Completed");
		return;
	}

	/**
	 * Builds a process-modified event that carries the new owner list and the UDAs changed in this
	 * event.
	 */
	@Override
	public void createProcessModifiedEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst, String owners, String processDefinitionName) {
		dLog.prn(2, "createProcessModifiedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		// A definition name given by the caller wins; it is looked up only when none is passed.
		if (processDefinitionName == null) {
			processDefinitionName = getProcessDefinitionName(procInst);
		}
		String applicationName = getApplicationName(procInst);
		Collection udas = getUDAS(evt);
		// A null owner string gives a null array. Otherwise the owners are split on commas, so
		// "a,b" gives two entries.
		String[] newOwners = getOwners(owners);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new ProcessModified(evt.getHistoryId(), processInstanceId,
									evt.getTimeStamp(), evt.getResponsible(), processDefinitionName,
									applicationName, newOwners, udas, procInst.getApplicationContainerId(),
									tenantName, tenantId);
		sendMessage(dbService, event, "createProcessModifiedEvent: ");
		dLog.prn(2, "createProcessModifiedEvent(): Completed");
		return;		
	}
	
	/**
	 * Sends a constructed event through the event sender.
	 * Any failure is logged and not rethrown.
	 */
	
	protected void sendMessage(DbService dbService, CommonEvent event, String methodName) {
		dLog.prn(2, "sendMessage(): Started");
		try {
			eventSender.sendMessage(dbService, event);
		} catch(Exception e) {
			// The log text joins the caller's label with the event's string form, so
			// "createNodeClosedEvent: " is followed by the event's details.
			dLog.prnEx(e, new StringBuffer().append("sendMessage: ").append(methodName).append(event.toString()).toString());
		}
		dLog.prn(2, "sendMessage(): Completed");
		return;
	}
	
	/**
	 * Label from the definition's full details. This helper, getApplicationName and getTenantName
	 * each fetch the definition and its details on their own, so one create call fetches them
	 * three times.
	 */
	private String getProcessDefinitionName(ProcessInstanceIntf procInst) {
		String processDefinitionName = "";
		try{
			if(procInst != null) {
				ProcessDefinitionIntf procDef = procInst.getProcessDefinition();
				if(procDef != null) {
				 processDefinitionName = procDef.getAllDetails().label;
				}
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getProcessDefinitionName: ");
		}	
		return processDefinitionName;
	}
	/**
	 * Picks a server name: first the host of the URI, then the given name, then an empty string.
	 * Note that getHost can return null for a URI that has no host part.
	 */
	private String getSubProcessServerName(String subProcessURI, String subProcessServerName) {
		String subProcName = "";
		try{
			if (subProcessURI != null && subProcessURI.trim().length() > 0){
				URI uri = new URI(subProcessURI);
				subProcName = uri.getHost();
			} else if(subProcessServerName != null && subProcessServerName.trim().length() > 0){
				subProcName = subProcessServerName;
			}
		}catch (URISyntaxException e) {
			
			dLog.prnEx(e, "getSubProcessServerName: ");
		}
		return subProcName;
	}

	/**
	 * Follows an arrow instance to its target activity instance. It returns null when there is no
	 * process, no arrow, a -1 target or a server failure.
	 */
	private ActivityInstanceStruct getActivityInstance(ProcessInstanceIntf procInst, long arrowInstId){
		ActivityInstanceStruct targetAct = null;
		try{
			if(procInst != null) {
				// get the arrow instance
				ArrowInstanceStruct arrowInst = procInst.getArrowInstance(arrowInstId);
				if(arrowInst != null) {
					long targetActInstId = arrowInst.targetActivityInstanceId;
					if (targetActInstId == -1) {
						// arrow has no target activity
						targetAct = null;
					} else {
						targetAct = procInst.getActivityInstance(targetActInstId);
					}
				}
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getActivityInstance: ");
		}
		return targetAct;
	}
	
	/**
	 * Decodes the event's history data and turns each non-null tracked UDA record into a
	 * UDAInformation. It always returns a list, never null.
	 */
	private Collection getUDAS(TWFEvent evt) {
		Collection udas = new ArrayList();
	    try {
	    	byte[] eventData = evt.getEventData();
	    	if(eventData != null) {
		    	HistoryEventDataStruct hs = HistoryEventDataStruct.convertFromByteArray(eventData);
		    	if(hs != null) {		    		
			   		TrackedUDARecord[] udaRecord = hs.getTrackedUDARecord();
					if(udaRecord != null) {
						for(int i=0;i<udaRecord.length;i++) {
							TrackedUDARecord uda = udaRecord[i];
							if(uda != null) {
								// The type is converted to its server form, and the operation code
								// is reduced to 1–6 or 0.
								udas.add(new UDAInformation(uda.getName(), DataItemRefImpl.convTypeModelToServer(uda.getType()), uda.getNewValue(), this.getUDAOperationType(uda.getUDAOperation())));
							}
						}
					}
		    	}
	    	}
		}catch (Exception e) {
			
			dLog.prnEx(e, "getUDAS: ");
		}
		return udas;
	}
	
	private String[] getOwners(String owners) {
		String[] newOwners = null;
		if(owners == null) return newOwners;
		StringTokenizer st = new StringTokenizer(owners, COMMA_DELIMITER);
		// StringTokenizer skips empty entries, so "a,,b" yields two owners
		newOwners = new String[st.countTokens()];
		for(int i=0;i < newOwners.length;i++) {
			newOwners[i] = st.nextToken();
		}
		return newOwners;
	}
	
	/**
	 * Uses the instance's element id. It is -1 for a null instance or a failed server call.
	 */
	private long getProcessInstanceId(ProcessInstanceIntf procInst) {
		long processInstanceId = -1;
		try{
			if(procInst != null) {
				processInstanceId = procInst.getTWFElementId();
			}
		} catch (ServerOperationFailed e) {
			dLog.prnEx(e, "getProcessInstanceId: ");
		} 
		return processInstanceId;
	}
	
	/**
	 * -1 when no process instance is given.
	 */
	private long getProcessDefinitionId(ProcessInstanceIntf procInst) {
		long processDefinitionId = -1;
		if(procInst != null) {
			processDefinitionId = procInst.getProcessDefinitionId();
		}
		return processDefinitionId;
	}
	
	/**
	 * Resolves the definition id of one activity instance in the process. It is used for comments
	 * attached to an activity.
	 */
	private long getActivityDefinitionId(ProcessInstanceIntf procInst, long actInstId) {
		
		long activityDefinitionId = -1; //Invalid
		try{
			if(procInst != null) {
				ActivityInstanceStruct ais = procInst.getActivityInstance(actInstId);
				activityDefinitionId = ais.getActivityDefinitionId();
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getActivityDefinitionId: ");
		}
		
		return activityDefinitionId;
	}
	
	/**
	 * Empty when no process instance is given; otherwise the instance's process name.
	 */
	private String getProcessInstanceName(ProcessInstanceIntf procInst) {
		String processInstanceName = "";
		if(procInst != null) {
			processInstanceName = procInst.getProcessName();
		}
		return processInstanceName;
	}
	
	/**
	 * Application id from the definition details, or an empty string on a null instance, a missing
	 * definition or a failed call.
	 */
	private String getApplicationName(ProcessInstanceIntf procInst) {
		String applicationName = "";
		try{
			if(procInst != null) {
				ProcessDefinitionIntf procDef = procInst.getProcessDefinition();
				if(procDef != null) {
					applicationName = procDef.getAllDetails().getApplicationId();
				}
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getApplicationName: ");
		}
		return applicationName;
	}
	
	/**
	 * Loads a process instance through LookupService. Non-positive ids return null without calling
	 * it.
	 */
	private ProcessInstanceIntf getProcessInstance(long procInstId) {
		ProcessInstanceIntf processInstance = null;
		try {
			if(procInstId > 0) {
				processInstance = LookupService.getProcessInstance(procInstId);
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getProcessInstance: ");
		} 
		return processInstance;
	}
	
	/**
	 * Asks the process instance for the activity that started the given subprocess instance. It is
	 * null when there is no instance or the call fails.
	 */
	private ActivityInstanceStruct getParentActivity(ProcessInstanceIntf procInst, long subProcessInstanceId) {
		ActivityInstanceStruct activityInst = null;
		try {
			if(procInst != null) {
				activityInst = procInst.getParentActivity(subProcessInstanceId);
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getParentActivity: ");
		} 
		return activityInst;
	}
	
	/**
	 * Removes the last ":" and what follows. "a:b:c" gives "a:b", and a type without a colon is
	 * returned unchanged.
	 */
	private String getEventType(TWFEvent evt) {
		String eventType = "";
		if(evt.getEventType().lastIndexOf(":") != -1)
			eventType = evt.getEventType().substring(0,evt.getEventType().lastIndexOf(":"));
		else
			eventType = evt.getEventType();
		return eventType;
	}
	
	/**
	 * -1 when actInst is null.
	 */
	private long getSubProcId(ActivityInstanceStruct actInst) {
		long subProcId = -1;
		if(actInst != null) subProcId = actInst.getSubProcessInstanceId();
		return subProcId;
	}
	
	/**
	 * Null rather than empty when actInst is null, so getSubProcessServerName then falls back to
	 * the given server name.
	 */
	private String getSubProcURI(ActivityInstanceStruct actInst) {
		String subProcURI = null;
		if(actInst != null) subProcURI = actInst.getSubProcessInstanceURI();
		return subProcURI;
	}
	
	/**
	 * Treats the event's consumer id as an activity instance id in the given process. It is null
	 * when there is no process or the lookup fails.
	 */
	private ActivityInstanceStruct getActivityStruct(ProcessInstanceIntf procInst, TWFEvent evt) {
		ActivityInstanceStruct actInst = null;
		long actInstId = evt.getConsumerId();
		try {
			if(procInst != null) {
				actInst = procInst.getActivityInstance(actInstId);
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getActivityStruct: ");
		} 
		return actInst;
	}
	/**
	 * Passes operation codes 1 to 6 through unchanged and maps any other value to 0. For example,
	 * 4 stays 4 and 7 becomes 0.
	 */
	private int getUDAOperationType(int udaOperation)
	{
		int type = 0;
		if(udaOperation ==  1)
			return 1;
		else if(udaOperation ==  2)
			return 2;
		else if(udaOperation ==  3)
			return 3;
		else if(udaOperation ==  4)
			return 4;
		else if(udaOperation ==  5)
			return 5;
		else if(udaOperation ==  6)
			return 6;		
		return type;
	}
	
	
	public void commitTxn(List messages) {
	}
	
	private long getActivityInstanceId(ProcessInstanceIntf procInst, long actInstId) {
		long activityInstanceId = -1; //Invalid
		try{
			if(procInst != null) {
				ActivityInstanceStruct ais = procInst.getActivityInstance(actInstId);
				activityInstanceId = ais.getActivityInstanceId();
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getActivityInstanceId: ");
		}
		return activityInstanceId;
	}	
	
	/**
	 * The description stored in the activity's private data. It is empty when actInst is null,
	 * decoding yields nothing or any exception is raised.
	 */
	private String getActivityInstanceDescription(ActivityInstanceStruct actInst) {
	    
		String activityInstanceDescription = "";
		
		try {
			
			  if(actInst != null) {
		         DynamicActivityIPD da = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData());
		         if(da != null) {
		        	 activityInstanceDescription = da.getDescription();
		         }
			  }
		} catch(Exception ex) {
			dLog.prnEx(ex, "getActivityInstanceDescription: ");
		}
		
		return activityInstanceDescription;
			 
	}
	
	/**
	 * Owner from the activity's private data, with the same empty-string fallback as the
	 * description.
	 */
	private String getActivityInstanceOwner(ActivityInstanceStruct actInst) {
		    
			String activityInstanceOwner = "";
			
			try {
				
				 if(actInst != null) {
			          DynamicActivityIPD da = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData());
			         if(da != null) {
			        	 activityInstanceOwner = da.getOwner();
			         }
				 }
			} catch(Exception ex) {
				dLog.prnEx(ex, "getActivityInstanceOwner: ");
			}
			
			return activityInstanceOwner;
				 
	}
	
	/**
	 * Order from the activity's private data. It is -1 when unavailable.
	 */
	private int getActivityInstanceOrder(ActivityInstanceStruct actInst) {
	    
		int activityInstanceOrder = -1;
		
		try {
			
			if(actInst != null) {
	            DynamicActivityIPD da = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData());
		        if(da != null) {
		        	activityInstanceOrder = da.getOrder();
		        }
			}
		} catch(Exception ex) {
			dLog.prnEx(ex, "getActivityInstanceOrder: ");
		}
		
		return activityInstanceOrder;
			 
	}
	
	/**
	 * Upper-left position built from the stored x and y. It is null, not (0,0), when there is no
	 * private data or decoding fails.
	 */
	private Point getActivityInstancePoint(ActivityInstanceStruct actInst) {
		    
			Point activityInstancePoint = null ;
			
			try {
				
				if(actInst != null) {
			    DynamicActivityIPD da = DynamicActivityIPD.convertFromByteArray(actInst.getPrivateData());
			      if(da != null) {
			  	   activityInstancePoint = new Point(da.getPosX(),da.getPosY()) ;
			      }
				}	
			} catch(Exception ex) {
				dLog.prnEx(ex, "getActivityInstancePoint: ");
			}
			
			return activityInstancePoint;
				 
	}
	
	/**
	 * Builds a node-recall event. The activity always comes from the event's consumer id, and no
	 * activity is passed in.
	 */
	@Override
	public void createNodeRecallEvent(DbService dbService, TWFEvent evt, ProcessInstanceIntf procInst) {

		dLog.prn(2, "createNodeRecallEvent(): Started");
		       
		// The lookup here is unconditional, unlike the work-item events, which look up the
		// activity only when none is given.
		ActivityInstanceStruct actInst = getActivityStruct(procInst, evt);	
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		event = new NodeRecall(evt.getHistoryId(), processInstanceId,    
				             evt.getTimeStamp(), evt.getResponsible(), processDefinitionName, applicationName,
				             actInst.getActivityLabel(),  actInst.getActivityDefinitionId(), actInst.getActivityInstanceId(),
				             procInst.getApplicationContainerId(), tenantName, tenantId);
				             
		sendMessage(dbService, event, "createNodeRecallEvent: ");
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener#createCommentAddedEvent(com.belnonex.iflow.dbadapter.intf.DbService, com.belnonex.iflow.serveree.intf.ProcessInstanceIntf, com.belnonex.iflow.dbadapter.dataobjects.CommentStruct)
	 */
	@Override
	public void createCommentAddedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) {
		// This trace line includes the argument values, unlike the other methods' start lines.
		dLog.prn(2, new StringBuffer().append("createCommentAddedEvent(dbService, ").append(dbService).append("procInst, ").append(procInst).append("commentStruct ").append(commentStruct).append("): Started").toString());
		long processInstanceId = getProcessInstanceId(procInst);
		long processDefinitionId = getProcessDefinitionId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		long activityDefinitionId = -1;
		long actInstId = -1;
		int commentType = commentStruct.getType();
		// type 1: comment attached to an activity
		if(commentType == 1) {
			// For activity comments, the consumer id is the activity instance id. For example,
			// consumer 17 gives actInstId 17 and that activity's definition id, while other
			// comment types leave both at -1.
			activityDefinitionId = getActivityDefinitionId(procInst, commentStruct.getConsumerId());
			actInstId = commentStruct.getConsumerId();
		}
		String applicationName = getApplicationName(procInst);
		CommonEvent event = null;
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		// The comment id takes the place of the history id, and the comment's added time and user
		// replace the event time and responsible user.
		event = new CommentAdded(commentStruct.getCommentId(), 
								processInstanceId, 
								commentStruct.getAddedTimestamp(),
								commentStruct.getUserId(), 
								processDefinitionName, 
								applicationName, 
								processDefinitionId, 
								activityDefinitionId,
								actInstId, 
								commentStruct.getComment(),
								commentType,
								procInst.getApplicationContainerId(), 
								tenantName, 
								tenantId);
		sendMessage(dbService, event, "CommentAddedEvent: ");
		dLog.prn(2, "createCommentAddedEvent(): Completed");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener#createCommentDeletedEvent(com.belnonex.iflow.dbadapter.intf.DbService, com.belnonex.iflow.serveree.intf.ProcessInstanceIntf, com.belnonex.iflow.dbadapter.dataobjects.CommentStruct)
	 */
	@Override
	public void createCommentDeletedEvent(DbService dbService, ProcessInstanceIntf procInst, CommentStruct commentStruct) {
		dLog.prn(2, "createCommentDeletedEvent(): Started");
		long processInstanceId = getProcessInstanceId(procInst);
		String processDefinitionName = getProcessDefinitionName(procInst);
		String applicationName = getApplicationName(procInst);
		long tenantId = getTenantId(procInst);
		String tenantName = getTenantName(procInst);
		CommonEvent event = null;
		// Uses the comment's added timestamp and author. No deletion time or deleting user is
		// available here.
		event = new CommentDeleted(
				commentStruct.getCommentId(), 
				processInstanceId,
				commentStruct.getAddedTimestamp(), 
				commentStruct.getUserId(), 
				processDefinitionName, 
				applicationName,
				procInst.getApplicationContainerId(), 
				tenantName,
				tenantId);
		sendMessage(dbService, event, "CommentDeletedEvent: ");
		dLog.prn(2, "createCommentDeletedEvent(): Completed");
	}
	
	/**
	 * Due date from the instance details, fetched with a null argument. It is -1 on a null
	 * instance or a failed call.
	 */
	private long getProcessDueDate (ProcessInstanceIntf procInst) {
		long processDueDate = -1;
		try {
			if(procInst != null) {
	     		  processDueDate = procInst.getAllDetails(null).dueDateExpirationTime;		         
			}
		}
		catch (ServerOperationFailed e) {
			dLog.prnEx(e, "getDueDateExpirationTime:");
		}
		return processDueDate;
	}
	
	/**
	 * -1 when no process instance is given.
	 */
	private long getTenantId(ProcessInstanceIntf procInst) {
		long tenantId = -1;
		if(procInst != null) {
			tenantId = procInst.getTenantId();
		}
		return tenantId;
	}

	/**
	 * Tenant name from the definition details. It is empty when the instance or definition is
	 * missing or the call fails.
	 */
	private String getTenantName(ProcessInstanceIntf procInst) {
		String tenantName = "";
		try {
			if(procInst != null) {
				ProcessDefinitionIntf procDef = procInst.getProcessDefinition();
				if(procDef != null) {
					tenantName = procDef.getAllDetails().tenantName;
				}
			}
		} catch (ServerOperationFailed e) {
			
			dLog.prnEx(e, "getTenantName: ");
		}
		return tenantName;
	}
}
