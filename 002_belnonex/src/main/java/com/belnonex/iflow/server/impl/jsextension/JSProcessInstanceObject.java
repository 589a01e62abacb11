package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.server.impl.metamodel.WFElement;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredEvent;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceIntf;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Node;

/**
 * 
 * This class JSProcessInstanceObject defines a JS wrapper around 
 * ProcessInstance class.
 * Methods in this class are used for reading & writing
 * process data fields from JS trigger. 
 * For this class object ie pi0 note that UDAs are reached
 * through the uda property of the pi0 reference
 * like 
 * var employeename = pi0.uda.employeename;
 * This is implemented by the get function in this class
 * 
 * 
 * The process instance id can be read through 
 * getProcInstId code like 
 * var param0 = pi0.jsFunction_getProcInstId();
 * jsFunction_setProcInst needs to be called before uda reference
 * so you might do like following
 * 	pi0.jsFunction_setProcInst(param0);
 * 	Set the process instance attributes
	pi0.uda.employeename = "some value";
	Check the process instance attribute values
	iflow.info(pi0.uda.employeename);
 * 
 */
public class JSProcessInstanceObject extends ScriptableObject {
	private static final long serialVersionUID = 1L;
    protected DebugLog dLog = new DebugLog("JSProcessInstanceObject");
    
    protected ArrayList lstnrs = new ArrayList();
    private static String UDA_PROPERTY_NAME = "uda";
    
    protected BaseProcessInstanceIntf procInst = null;
    /**
     * Stays -1 until jsFunction_setProcInst succeeds.
     */
    long procInstId = -1;
    JSUDAObject udaObject =  null;
    /**
     * Baseline for UDA change tracking in jsFunction_makeChoice. Initialize sets it, and each
     * written tracking event moves it to the values that event recorded.
     */
    private NameValueStruct[] previousUdaList = null;
    private ServerEnactmentContextImpl sec = null;
    
    /**
     * Constructor for JSProcessInstanceObject 
     */
    public JSProcessInstanceObject() {
    	dLog.prn(2, "JSProcessInstanceObject(): Inside Constructor");
    }
    
    /**
     * This private method is used for initialization
     * 
     * @param processInstanceIdObj
     */
    private void initialize(Double processInstanceIdObj) throws Exception{
    	// Any fractional part of the id is dropped here, so "12.9" selects instance 12.
    	procInstId = (processInstanceIdObj).longValue();
    	
    	// The located instance must exist before the context and the UDA snapshot are built,
    	// because both read from it.
    	procInst = locateProcessInstance(procInstId); 
    	sec = new ServerEnactmentContextImpl(procInst, -1);
    	udaObject = new JSUDAObject();
        udaObject.setEnactmentContext(sec);
        // remember the UDA values as loaded, for later change tracking
        previousUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();
    }
    
    /** This method can be implemented by subclasses to find the ProcessInstance.
     * @param procInstId
     * @return
     * @throws ServerOperationFailed
     */
    protected BaseProcessInstanceIntf locateProcessInstance(long procInstId) throws ServerOperationFailed {
    	// Subclasses supply the instance. initialize needs a non-null result because it reads the
    	// instance details right away.
    	return null;
    }
  
    /**
     * Function to get the process instance id
     * @return
     */
    public Double jsFunction_getProcInstId() {
    	// Returns -1 until jsFunction_setProcInst has run.
    	return new Double(Long.toString(procInstId));
    }
    
    /**
     * Function to set the process instance object
     * This should be called immediately soon after getting 
     * process instance id
     * 
     * @param procInstId
     * @throws Exception
     */
    public void jsFunction_setProcInst(String procInstId) throws Exception{
    	dLog.prn(2, "Inside jsFunction_setProcInst(" + procInstId + ")");
    	// The id string is parsed as a Double, so a non-numeric argument throws
    	// NumberFormatException before any state is changed.
    	initialize(new Double(procInstId));
    }
    
    /**
     * This method is used for setting UDA value against an XPath
     * 
     * @param udaName
     * @param value
     * @param udaXPath
     */
    public void jsFunction_setUdaValueWithXPath(String udaName, String value, String udaXPath) throws Exception {
		dLog.prn(2, "jsFunction_setUdaValueWithXPath(" + udaName + ", "
					+ value + ", " + udaXPath + "): Started");

		// The current UDA value is read as an XML string to find what kind of node the XPath
		// selects.
		int nodeType = XMLConversions.getNodeType((String)udaObject.jsFunction_get(udaName), udaXPath);
		// Attribute and text nodes receive the value as plain text. Any other node type has its
		// substructure replaced by the value.
		if(nodeType == Node.ATTRIBUTE_NODE || nodeType == Node.TEXT_NODE) {
            sec.setProcessXMLAttributeElementValue(udaName, udaXPath, value);
    	} else {
    		sec.setProcessXMLAttributeSubstructure(udaName, udaXPath, value);
    	}
		dLog.prn(2, "jsFunction_setUdaValueWithXPath(): Completed");
	}
    
    /**
     * This method is used for setting UDA value
     * 
     * @param udaName
     * @param value
     */
    public void jsFunction_setUdaValue(String udaName, Object value) throws Exception{
    	dLog.prn(2, "Inside jsFunction_setUdaValue(Name: " + udaName + ", Value: " + value + ")");
    	udaObject.jsFunction_set(udaName, value);
    }
    
    /**
     * This method is used for getting UDA value
     * 
     * @param udaName
     * @return
     */
    public Object jsFunction_getUdaValue(String udaName) throws Exception{
    	return udaObject.jsFunction_get(udaName);
    }
    
    /**
     * This method is used for making the choice from JS Trigger implementation (from pi0.jsFunction_makeChoice())
     * Parameters: activityDefinitionId- This is ID, and not the NAME, of the activity whose 
     * outgoing Arrow is "CHOICE" type
     * ChoiceName- This is the label of the "CHOICE" arrow, and not the Arrow ID
     * 
     * @param activityDefinitionId
     * @param choiceName
     */
    public void jsFunction_makeChoice(Double activityDefinitionId, String choiceName) throws Exception{
    	dLog.prn(2, "jsFunction_makeChoice(actDefId = " + activityDefinitionId + ", choiceName=:" + choiceName + "): Started");
    	DbService dbservice = null;
    	try {
    		ProcessDefinitionStruct pdStruct = procInst.getProcessDefinitionDetails();
    		// The UDAs are read again from the instance so that changes made by the script since
    		// initialize show up in the comparison.
    		NameValueStruct[] currentUdaList = NameValueSet.convertFromByteArray(procInst.getAllDetails(null).dataSet.value).getAll();
    		HistoryEventDataStruct histEventDataStruct = new HistoryEventDataStruct(
        			previousUdaList, currentUdaList, pdStruct.owner, -1, null, -1, null);
    		TrackedUDARecord[] udaRecord = histEventDataStruct.getTrackedUDARecord();
        	// record a tracking event only when tracked UDAs changed
        	if(udaRecord != null && udaRecord.length > 0) {
        		// A connection is taken only when a tracking event is written. The finally block
        		// releases it only in that case.
        		dbservice = LookupService.getDbService();
        		
        		// write UDA tracking event
        		TWFEvent eventForUDATrack = new TWFEvent();
        		eventForUDATrack.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
        		eventForUDATrack.setEventType("__UDATracking");
        		eventForUDATrack.setEventCode(0);
        		eventForUDATrack.setEventData(HistoryEventDataStruct.convertToByteArray(histEventDataStruct));
        		eventForUDATrack.setTimeStamp((new Date()).getTime());
        		eventForUDATrack.setResponsible("iflowTrigger");
        		eventForUDATrack.setIsHandled(1);
        		eventForUDATrack.setProducerType(WFElement.METATYPE_PROCESS);
        		eventForUDATrack.setProcessInstanceId(procInstId);
        		eventForUDATrack.setConsumerType(WFElement.METATYPE_PROCESS);
        		eventForUDATrack.setConsumerId(procInstId);
        		eventForUDATrack.setProcessInstanceId(procInstId);
        		eventForUDATrack.setApplicationContainerId(pdStruct.applicationContainerId);
        		eventForUDATrack.updateDBObj();
        		dbservice.createHistory(eventForUDATrack.getDBObj());
                // create analytic events for the update
                AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(pdStruct.tenantId);
                analyticEventLstnr.createProcessModifiedEvent(dbservice, eventForUDATrack, (ProcessInstanceIntf)procInst, null, null);
                previousUdaList = currentUdaList;
        	}
        	
    		ProcessInstanceStruct piStruct = procInst.getAllDetails(null);
    		long actDefId = activityDefinitionId.longValue();
    		long actInstId = getActInstId(actDefId, piStruct);
    		// No work item is involved, so -1 is passed when the choice is made from a trigger.
    		long workItemId = -1;
    		long arrowInstId = getArrowInstId(actInstId, choiceName);
		
    		dLog.prn(2, "Data for makeChoice, workItemId = " + workItemId + ", actInstId = " + actInstId
    				+ ", arrowInstId = " + arrowInstId);
    		// commit any outstanding process edits before making the choice
    		if (procInst.isLockedForEdit(null)) {
    		    ProcessEditStruct pes = new ProcessEditStruct();
    		    pes.procInstStruct = piStruct;
    		    pes.dataSetModified = true;
    		    // The pending edit is committed with the whole instance struct and the data set
    		    // marked modified. This way the UDA changes are in place before the instance moves
    		    // along the chosen arrow.
    		    procInst.commitEditForEnactment(null, pes);
    		}
    		procInst.connectormakeChoice(workItemId, actInstId, arrowInstId, getServerInternalContext("iflowTrigger"));
    		// Listeners are told only after connectormakeChoice returns. An exception from a
    		// listener still reaches the catch below and runs the rollback.
    		fireTriggerFiredEvent(piStruct.processInstanceId, actInstId, choiceName);
    	} catch (Exception ex) {
    		try {
    		    CompensateJavaActions cja = CompensateJavaActions.getInstance();
    		    // This undoes compensable Java actions. A failure during rollback is logged as
    		    // error 18117 and does not replace the original exception, which is rethrown.
    		    cja.rollback();
    		} catch (Exception ex2) {
    			ServerOperationFailed exptn = new ServerOperationFailed(18117, ex2);
    			dLog.prnEx(exptn, "jsFunction_makeChoice(): ");
    		}
    		dLog.prnEx(ex, "jsFunction_makeChoice(): Failed to make choice.");
    		throw ex;
    	} finally {
    		if (dbservice != null) {
    			LookupService.releaseConnectionLogErrors(dbservice);
    		}
    		dLog.prn(2, "jsFunction_makeChoice(): Completed");
    	}
    }
    
    /**
     * Returns null here. Subclasses provide the context passed to connectormakeChoice.
     */
    protected String getServerInternalContext(String someName) throws ServerOperationFailed {
        return null;
    }

    /**
     * Get function 
     * Used for getting process data fields
     * In JS trigger one need to access process datafields using 
     * pi0.uda.emp_Id
     * pi0 is the class variable, uda is a property in it,
     * then the actual uda value property
     * 
     */
    public Object get(String name, Scriptable start){
        dLog.prn(2, "get(Name: " + name + "): Started");
        /* If UDA reference name match, than caller is asking for 
         * reference of UDA object. Return refrence to UDA object
         */
        Object val = null;
    	// Only the name "uda" is intercepted. Before jsFunction_setProcInst udaObject is null, so
    	// "uda" also falls through to the normal property lookup.
    	if (name.equals(UDA_PROPERTY_NAME)) {
            val = udaObject;
        }
    	
        if (val != null) {
        	dLog.prn(2, "get(): Completed");
            return val;
        }
    	dLog.prn(2, "get(): Completed");
        return super.get(name, start);
    }

    /**
     * Put function, logs the property and stores it
     * @param name
     * @param start
     * @param value
     */
    public void put(String name, Scriptable start, Object value) {
        dLog.prn(2, "put(Name: " + name + " Value: " + value + ")");
        super.put(name, start, value);
    }

    /**
     * Get the arrow instance that falls in given activity instance and 
     * whose label matches the given arrow label
     * If arrow not found, an exception is thrown
     * @param actInstId
     * @param arrowLabel
     * @return long
     */
    private long getArrowInstId(long actInstId, String arrowLabel) throws Exception{
    	long arrowInstId = -1;
    	// Only arrows of the CHOICE type for this activity instance are searched. Labels must
    	// match exactly and case-sensitively, and the first match wins.
    	ArrowInstanceStruct[] arrowInsts = procInst.getChoiceArrowInstances(actInstId, null);
    	for (int index = 0; index < arrowInsts.length; index++) {
    		if (arrowInsts[index].label.equals(arrowLabel)) {
    			arrowInstId = arrowInsts[index].arrowInstanceId;
    			break;
    		}
    	}
    	// -1 marks "not found", so an arrow with that id could not be told apart from a miss.
    	if (arrowInstId == -1) {
    		dLog.prn(0, "Failed to find arrow instance id for activity instance id " + actInstId);
    		throw new Exception("Failed to find arrow instance id for activity instance id " + actInstId);
    	}
    	return arrowInstId;
    }

    /**
     * Get the activity instance id for given activity definition id
     * If activity not found, and exception is thrown
     * @param actDefId
     * @param piStruct
     * @return long
     */
    private long getActInstId(long actDefId, ProcessInstanceStruct piStruct) throws Exception{
    	long actInstId = -1;
    	// If the definition has several activity instances, for example in a loop, the first one
    	// in the array is used.
    	for(int index = 0; index < piStruct.activities.length; index++) {
    		if(piStruct.activities[index].getActivityDefinitionId() == actDefId) {
        		dLog.prn(2, "Found activity instance id : " + piStruct.activities[index].getActivityInstanceId() +
        				" for activity definition id : " + actDefId);
        		actInstId = piStruct.activities[index].getActivityInstanceId();
        		break;
    		}
    	}
    	if (actInstId == -1) {
    		dLog.prn(0, "Failed to find activity instance id for activity definition id " + actDefId);
    		throw new Exception("Failed to find activity instance id for activity definition id " + actDefId);
    	}
    	return actInstId;
    }

    /**
     * 
     * @param lstnr
     */
    public void addTriggerFiredListener(TriggerFiredListener lstnr) {
        // Null is ignored. Duplicates are kept, so a listener added twice is notified twice.
        if (lstnr != null) {
            lstnrs.add(lstnr);
        }
    }

    /**
     * 
     * @param lstnr
     */
    public void removeTriggerFiredListener(TriggerFiredListener lstnr) {
        if (lstnr != null) {
            // ArrayList.remove drops only the first matching entry.
            lstnrs.remove(lstnr);
        }
    }

    /**
     * 
     * @param procInstId
     * @param activityInstanceId
     * @param choice
     */
    private void fireTriggerFiredEvent(long procInstId, long activityInstanceId, String choice) {
        if (lstnrs.size() > 0) {
            // A single event object is shared by all listeners. They are called in registration
            // order on the calling thread.
            TriggerFiredEvent evt = new TriggerFiredEvent(this, procInstId, activityInstanceId, choice);
            Iterator itr = lstnrs.iterator();
            while (itr.hasNext()) {
                ((TriggerFiredListener)itr.next()).choiceMade(evt);
            }
        }
    }

	@Override
	public String getClassName() {
		return null;
	}

}
