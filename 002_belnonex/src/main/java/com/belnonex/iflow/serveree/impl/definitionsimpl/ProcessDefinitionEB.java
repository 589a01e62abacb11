/*
 * Container-managed entity bean that stores one process definition and its activities, arrows,
 * timers and dataset values through a DbService connection. ejbCreate replaces the client's local
 * ids with server-allocated ids, writes the definition to the database and the ProcDefAccess
 * cache, and queues a create notification. ejbLoad refills the inherited pds struct from
 * ObjectCache by primary key. ejbStore rewrites child rows only when isPDStructureModified is set
 * and then clears the per-transaction notification lists. ejbRemove either moves the definition to
 * state 4 or deletes it with its closed instances. setEntityContext must run before ejbActivate
 * and ejbLoad, which read the primary key from the stored context.
 */
package com.belnonex.iflow.serveree.impl.definitionsimpl;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.dataobjects.ProcessDefinitionStateValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionStructHelper;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.cache.CachedObjectTypeEnum;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.common.DataSetValues;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.TWFElementPK;

import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Fields such as pds, procDefId, dLog, entityContext, oldName, isPDStructureModified and the
 * returnEnacts/returnNotifs/returnSQNotifs lists are not declared here and are inherited; every
 * EJB callback below reads or resets them.
 */
public class ProcessDefinitionEB extends ProcessDefinitionImpl implements EntityBean {

	private static final long serialVersionUID = 3884179816612515809L;

	/**
	 * The logger is built here so callbacks that run before ejbActivate can log; ejbPassivate
	 * later sets it to null, which is why several callbacks re-create it when null.
	 */
	public ProcessDefinitionEB(){
		dLog = new DebugLog("ProcessDefinitionEB");
		dLog.prn(2,"ProcessDefinitionEB(): Inside Constructor");
	}

	/********************************************************************
	 * EJB Method : ejbPostCreate.
	 * Does nothing.
     */
	public void ejbPostCreate(ProcessDefinitionStruct procDefStruct, int procDefState, String name, String clientContext){}

	/***************************************************************
	 * EJB Method : ejbCreate( )...
	 * Creates a new EntityBean Process Definition with the given input arguments
	 *
	 */
	public TWFElementPK ejbCreate(ProcessDefinitionStruct procDefStruct, int procDefState, String name,
			String clientContext) throws CreateException, ServerOperationFailed {
		// A pooled instance may reach ejbCreate after ejbPassivate has cleared the logger.
		if(dLog == null){
			dLog = new DebugLog("ProcessDefinitionEB");
		}
		dLog.prn(2,"ejbCreate("+ name +"): Started");
	    DbService pdDBS = null;

	    // The connection is released in the finally block; the catch branch releases it first and
	    // sets pdDBS to null so the finally block does not release the same connection a second
	    // time.
	    try{
	    	pdDBS = LookupService.getDbService();

		    // A null struct is refused with code 10002 before any id is allocated.
		    if (procDefStruct == null) {
		         throw new ServerOperationFailed(10002,"no id");
		    }

            // The lists are re-created here because ejbStore sets them to null at the end of each
            // store.
            if ( returnEnacts == null && returnNotifs == null ) {
                returnEnacts = new Vector<>();
                returnNotifs = new Vector<>();
                returnSQNotifs = new Vector<>();
            }
		    // A null or zero-length label is refused with code 10002.
		    if (procDefStruct.label == null || procDefStruct.label.length() <= 0) {
		        throw new ServerOperationFailed(10002,"no name");
		    }
		    // State and owner always come from the arguments, overwriting whatever the struct
		    // carried.
		    procDefStruct.state = procDefState;
		    procDefStruct.owner = name;

		    // This is for allocating sub element ids
		    Document planExtAttrsDoc = null;
		    Element  planExtAttrsEle = null;
		    Document nodeExtAttrsDoc = null;
		    Element  nodeExtAttrsEle = null;

		    // The plan-level attributes are parsed once so each activity's id change is applied to
		    // the same DOM, which is serialized back only after the loop.
		    if(procDefStruct.extendedAttributes != null && procDefStruct.extendedAttributes.length() > 0) {
		        planExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.extendedAttributes, false, false);
		    }

		    if(planExtAttrsDoc != null) {
		        planExtAttrsEle = planExtAttrsDoc.getDocumentElement();
		    }

		    //Replacing srcActivityDefinitionId and targetActivityDefinitionId values from local id to global ids (As the ids for activities, arrows and timers will be assigned at server-side and are sent as negative values from client-side)
		    for (int j = 0; j < procDefStruct.arrowDefinitions.length; j++) {
		        // Arrow endpoints are negated before any activity is renumbered. Example: an
		        // activity sent with id -5 and an arrow with source -5; the source becomes 5, and
		        // at the match below 5 == -(-5), so it is replaced with the activity's new global
		        // id.
		        procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = -procDefStruct.arrowDefinitions[j].srcActivityDefinitionId;
		        procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = -procDefStruct.arrowDefinitions[j].targetActivityDefinitionId;
		    }

		    for(int i=0; i<procDefStruct.activityDefinitions.length; i++){
		        // The client id is kept because arrows, association and artifact ids, and child
		        // parentActDefId values still refer to it after the activity gets its global id.
		        long clientAssignedId = procDefStruct.activityDefinitions[i].activityDefinitionId;
		        // changing activityDefinitionId from local PID to global PID
		        procDefStruct.activityDefinitions[i].activityDefinitionId = LookupService
			            .getDbObjectId(DbObjectTypeEnum.ActivityDefinition);

		        // Reset for each activity so the previous activity's parsed attributes are not
		        // written into this one.
		        nodeExtAttrsDoc = null;
		        nodeExtAttrsEle = null;
		        if(procDefStruct.activityDefinitions[i].extendedAttributes != null && procDefStruct.activityDefinitions[i].extendedAttributes.length() > 0) {
		            nodeExtAttrsDoc = DOMUtils.convertStringToDocument(procDefStruct.activityDefinitions[i].extendedAttributes, false, false);
		        }

		        if(nodeExtAttrsDoc != null) {
		            nodeExtAttrsEle = nodeExtAttrsDoc.getDocumentElement();
		        }

		        //Code to change ids of associations and artifacts
		        ProcessDefinitionStructHelper.changeAssociationAndArtifactIDs(clientAssignedId, procDefStruct.activityDefinitions[i].activityDefinitionId, planExtAttrsEle, nodeExtAttrsEle);

		        // Attributes are written back only when they were parsed; a null or empty
		        // attribute string is left unchanged.
		        if (nodeExtAttrsDoc != null) {
		            procDefStruct.activityDefinitions[i].extendedAttributes = DOMUtils.convertDomToString(nodeExtAttrsDoc);
		        }
		        // changing processDefinitionId in activity reference
		        procDefStruct.activityDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;

		        // changing activityDefinitionId in arrow reference
		        for(int j=0; j<procDefStruct.arrowDefinitions.length; j++){
		            // Compared against the negated client id because arrow endpoints were negated
		            // above; endpoints that match no activity keep their negated value.
		            if(procDefStruct.arrowDefinitions[j].srcActivityDefinitionId == -clientAssignedId){
		                procDefStruct.arrowDefinitions[j].srcActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId ;
		            }
		            if(procDefStruct.arrowDefinitions[j].targetActivityDefinitionId == -clientAssignedId){
		                procDefStruct.arrowDefinitions[j].targetActivityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId ;
		            }
		        }

		        // Trigger definitions draw ids from the ActivityTimer sequence, the same one used
		        // for activity timer definitions further down.
		        for(int k=0; k<procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++){
		            procDefStruct.activityDefinitions[i].triggerDefinitions[k].id = LookupService.getDbObjectId(DbObjectTypeEnum.ActivityTimer);
		            procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId = procDefStruct.processDefinitionId;
		            procDefStruct.activityDefinitions[i].triggerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[i].activityDefinitionId;
		        }
		        /*
		         * While changing the activityDefinitionId
		         * if other activities have this as parent, we should also change the parentActDefId
		         * useful while paste operation for subprocess node
		         */
		        if (procDefStruct.activityDefinitions[i].activityTypeId == 13) {
		            // Every activity is scanned, including ones already processed, because the
		            // comparison is on parentActDefId, which still holds the client id regardless
		            // of where the child sits in the array.
		            for(int l=0; l<(procDefStruct.activityDefinitions).length; l++){
		                if(procDefStruct.activityDefinitions[l].parentActDefId == clientAssignedId){
		                    procDefStruct.activityDefinitions[l].parentActDefId = procDefStruct.activityDefinitions[i].activityDefinitionId;
		                }
		            }
		        }
		    }

		    // Serialized only after every activity has updated the shared plan DOM.
		    if (planExtAttrsDoc != null) {
		        procDefStruct.extendedAttributes = DOMUtils.convertDomToString(planExtAttrsDoc);
		    }

		    // Activity timers are handled in a separate pass and take the owning activity's global
		    // id.
		    for(int j=0; j<procDefStruct.activityDefinitions.length; j++){
		        for(int k=0; k<procDefStruct.activityDefinitions[j].timerDefinitions.length; k++){
		            procDefStruct.activityDefinitions[j].timerDefinitions[k].timerDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ActivityTimer);
		            procDefStruct.activityDefinitions[j].timerDefinitions[k].activityDefinitionId = procDefStruct.activityDefinitions[j].activityDefinitionId;
		        }
		    }

		    // Arrow ids are allocated after every endpoint has been remapped, and each arrow is
		    // tied to the process definition id.
		    for (int i = 0; i < procDefStruct.arrowDefinitions.length; i++) {
		        procDefStruct.arrowDefinitions[i].arrowDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ArrowDefinition);
		        // changing processDefinitionId in arrow reference
		        procDefStruct.arrowDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
		    }

		    // Process-level timers use the ProcessTimer id type, unlike the activity timers above.
		    for(int i=0; i<procDefStruct.timerDefinitions.length; i++){
		        procDefStruct.timerDefinitions[i].timerDefinitionId = LookupService.getDbObjectId(DbObjectTypeEnum.ProcessTimer);
		        procDefStruct.timerDefinitions[i].processDefinitionId = procDefStruct.processDefinitionId;
		    }

		    // The process definition id is not allocated here; it is taken from the struct as
		    // supplied, and was already copied into activities and triggers above.
		    procDefId = procDefStruct.processDefinitionId;

		    procDefStruct.sequenceId = 1;
		    // The dataset values XML is built from the struct before the row is created, then
		    // stored only after the row and its cache entry exist.
		    DataSetValues dsv = getDSV(procDefStruct);
		    String xmlStr = null;
		    xmlStr = DataSetValues.convertToXML(dsv);
		    // Order is create row, cache the serialized struct under ProcDefAccess, then store
		    // dataset values; a failure at any step leads to the catch with code 10400.
		    pdDBS.createProcessDefinition(procDefStruct);
		    // Put procdef in procdef access cache
		    pdDBS
		    .addCachedValue(CachedObjectTypeEnum.ProcDefAccess
		            .toString(), procDefStruct.processDefinitionId, ObjectCache
		            .convertObjectToBytes(procDefStruct));
		    pdDBS.createDataSetDefinitionValues(procDefStruct.processDefinitionId, xmlStr);
		    // The create notification is only appended to returnNotifs here; nothing in this class
		    // sends it.
		    PDNotificationData nd = new PDNotificationData();
		    nd.eventType = NotificationTypeEnum.Create.value();
		    nd.eventClass = NotificationClassEnum.ProcessDefinition
		    .value();
		    nd.procDefId = procDefId;
		    nd.procDefLabel = procDefStruct.label;
		    nd.procDefOwner = procDefStruct.owner;
		    nd.procDefState = procDefStruct.state;
		    nd.procDefMajorVersion = procDefStruct.majorVersion;
		    nd.procDefMinorVersion = procDefStruct.minorVersion;
		    nd.applicationContainerId = procDefStruct.applicationContainerId;
		    nd.tenantId = procDefStruct.tenantId;
		    returnNotifs.addElement(nd);
		    // Log under the newly assigned process definition id
		    dLog = new DebugLog("ProcessDefinitionEB(pdid="
		            + procDefStruct.processDefinitionId + "):"
		            + this.hashCode());

	      }catch(Exception e){
	          // Any failure, including the 10002 checks above, is rewrapped as code 10400 with the
	          // original as cause.
	          LookupService.releaseConnectionLogErrors(pdDBS);
	          pdDBS = null;
	          ServerOperationFailed sof = new ServerOperationFailed(
	                  10400, e);
	          dLog.prnEx(sof, "ejbCreate(): ");
	          throw sof;
	      }finally{
	          LookupService.releaseConnectionLogErrors(pdDBS);
	      }

		// pds is set only after the try block completes; on failure the exception leaves before
		// this point.
		pds = procDefStruct;
		dLog.prn(2,"ejbCreate(): Completed");
		// The key pairs the definition id with the caller's client context.
		return new TWFElementPK( procDefId, clientContext );
	}

/***************************************************************************/
/*************EJB Method : ejbFindByPrimaryKey(TWFElementPK)****************/

    public TWFElementPK ejbFindByPrimaryKey(TWFElementPK procDefPK)
	    		throws javax.ejb.FinderException {

		if(dLog == null){
			dLog = new DebugLog("ProcessDefinitionEB()");
		}
		// Only checks that the row exists and returns the same key; the struct itself is fetched
		// later in ejbLoad.
		dLog.prn(2,"ejbFindByPrimaryKey("+ procDefPK.getElementId() +"): Started");
    	DbService findDb = null;
    	boolean recFound = false;
    	try{
    	    findDb = LookupService.getDbService();

			recFound = findDb.isProcessDefinitionExists(procDefPK.getElementId());
    	}catch(Exception ex){
    	    dLog.prnEx(ex, "ejbFindByPrimaryKey(): ");
			// Database errors become a FinderException carrying only the message text.
			throw new FinderException(ex.getMessage());
    	}finally{
    	    // Released only if a connection was obtained.
    	    if(findDb != null) {
    	        LookupService.releaseConnectionLogErrors(findDb);
    	    }
    	}
    	// A missing row is also reported as a FinderException naming the id.
    	if(!recFound){
    		throw new FinderException( "ProcessDefinition with id "+ procDefPK.getElementId()
    				+ " does not exists.");
    	}
    	dLog.prn(2,"ejbFindByPrimaryKey(): Completed");
    	return procDefPK;
	}



/***********************EJB Method : setEntityContext()*********************/
	 public void setEntityContext(EntityContext context){
		if(dLog == null){
			dLog = new DebugLog("ProcessDefinitionEB");
		}
		dLog.prn(2,"Inside setEntityContext()");
		// Kept for ejbActivate and ejbLoad, which cast its primary key to TWFElementPK.
		entityContext = context;
	}

/*********************EJB Method : unsetEntityContext()*******************/
    public void unsetEntityContext() {
		if(dLog == null){
			dLog = new DebugLog("ProcessDefinitionEB");
		}
		dLog.prn(2,"Inside unsetEntityContext()");
		entityContext = null;
    }

/***************************EJB Method : ejbActivate()********************/
    public void ejbActivate(){

	// The logger name includes the element id and the instance hash code so log lines from
	// different pooled instances of the same definition can be told apart.
	dLog = new DebugLog("ProcessDefinitionEB("+
			((TWFElementPK)entityContext.getPrimaryKey()).getElementId()+
			"):"+this.hashCode());
	dLog.prn(2,"ejbActivate(): Started");

	// A negative element id is refused with message 10410 before the instance becomes active.
	if(((TWFElementPK)entityContext.getPrimaryKey()).getElementId() < 0){
	    EJBException sof = new EJBException(ErrorMessage.getInstance().getString(10410) );
	    dLog.prnEx(sof, "ejbActivate(): ");
	    throw sof;
	}

	dLog.prn(2,"ejbActivate(): Completed");

    }

/*********************EJB Method : ejbPassivate()*************************/
    public void ejbPassivate(){
		// The logger is dropped here and rebuilt by ejbActivate; procDefId -1 marks the instance
		// as holding no definition.
		dLog.prn(2,"Inside ejbPassivate(): ");
		dLog = null;
		procDefId = -1;
    }


/**************************EJB Method : ejbLoad()**************************/
    public void ejbLoad() {
		dLog.prn(2,"ejbLoad(): Started");
		// procDefId is re-read from the primary key on every load, and pds is then fetched through
		// ObjectCache with that id.
		super.procDefId = ((TWFElementPK)entityContext.getPrimaryKey()).getElementId();
        // Re-created because ejbStore sets these lists to null after each store.
        if ( returnEnacts == null && returnNotifs == null ) {
            returnEnacts = new Vector<>();
            returnNotifs = new Vector<>();
            returnSQNotifs = new Vector<>();
        }

		DbService pdDBS = null;

    	try{
    		pdDBS = LookupService.getDbService();
    		LookupService.releaseConnectionLogErrors(pdDBS);
    		pdDBS = null;
    		pdDBS = LookupService.getDbService();
    		pds = ObjectCache.getProcessDefinition(procDefId, pdDBS);
    	}catch ( Exception so ) {
    		dLog.prnEx(so, "ejbLoad(): ");
    		// Load failures are thrown as EJBException so the container sees a system error.
    		throw new EJBException( so );
    	}finally{
    		LookupService.releaseConnectionLogErrors(pdDBS);
    		dLog.prn(2,"ejbLoad(): Completed");
    	}
    }


/*************************EJB Method : ejbStore()**************************/
    public void ejbStore(){
		dLog.prn(2,"ejbStore(): Started");
		DbService pdDBS = null;

		// Without the flag only the lists at the end are cleared; no database write happens.
		if(isPDStructureModified) {
		    try{
		        pdDBS = LookupService.getDbService();

		        /* treating timer, activity and arrow definitions */
		        pdDBS.deleteAllProcessTimerDefinitions(pds.processDefinitionId);

		        for (int len =0; len < pds.timerDefinitions.length; len++) {
		            pdDBS.createProcessTimerDefinition(pds.timerDefinitions[len]);
		        }

		        pdDBS.deleteAllActivityDefinitions(pds.processDefinitionId);
		        pdDBS.deleteAllArrowDefinitions(pds.processDefinitionId);

		        for(int i=0; i<pds.activityDefinitions.length; i++){
		            pdDBS.createActivityDefinition(pds.activityDefinitions[i]);
		        }

		        for (int i = 0; i < pds.arrowDefinitions.length; i++) {
		            pdDBS.createArrowDefinition(pds.arrowDefinitions[i]);
		        }


		        //treating Dataset definition and Dataset Field definitions
		        pdDBS.deleteProcessDataSetDefinition(pds.processDefinitionId);
		        // The dataset definition is always keyed by the process definition id before it is
		        // recreated.
		        pds.dataset.definitionId = pds.processDefinitionId;
		        pdDBS.createProcessDataSetDefinition(pds.dataset);
		        String xmlString = null;

		        // Values are recomputed from the current pds and stored with an update, since the
		        // row was created in ejbCreate.
		        DataSetValues dsv = getDSV(pds);

		        xmlString = DataSetValues.convertToXML(dsv);
		        pdDBS.updateDataSetDefinitionValues(pds.processDefinitionId, xmlString);

		        // Handle label change
		        if (oldName != null && !oldName.equals(pds.label)) {
		            boolean versionExists = false;
		            String newName = pds.label;
		            ProcessDefinitionVersionStruct pdVer = null;

		            // A result other than -1 means a version record for the new name already
		            // exists in the same application container.
		            if (pdDBS.getPDMajorVersionWithLock(newName, pds.applicationContainerId) != -1) {
		                versionExists = true;
		            }

		            pdVer = pdDBS.getProcessDefinitionVersionStruct(newName, pds.applicationContainerId);
		            pdVer.label = newName;

		            // Example: latest major version 3 for the new name gives this definition major
		            // version 4; a latest of 0 gives 1 and clears parentVersion.
		            if (pdVer.latestMajorVersion > 0) {
		                pds.majorVersion = pdVer.latestMajorVersion + 1;
		            }
		            else {
		                pds.majorVersion = 1;
		                pds.parentVersion = "";
		            }

		            // If version doesnt exists
		            if (!versionExists) {
		                ProcessDefinitionVersionStruct newPdVersion = new ProcessDefinitionVersionStruct();
		                newPdVersion.label = pds.label;
		                newPdVersion.publishedProcessDefinitionId = -1;
		                newPdVersion.latestMajorVersion = pds.majorVersion;
		                newPdVersion.latestMinorVersion = pds.minorVersion;
		                newPdVersion.latestProcessDefinitionId = pds.processDefinitionId;
		                newPdVersion.applicationContainerId = pds.applicationContainerId;

		                // Add it
		                pdDBS.createProcessDefinitionVersion(newPdVersion, pds.label);
		            }
		        }

		        // Unlike the create notification, this update notification is sent over JMS right
		        // away, and only when the generator returns one.
		        SQNotificationData sqnd = ObjectCache.generateSQNtfxForPDUpdate(pds, pdDBS);

		        if (sqnd != null) {
		            JmsMessagePoster.sendObjectMessage(sqnd);
		        }

		        // Cleared only after every write succeeded; on an exception the flag stays set.
		        isPDStructureModified = false;

		    }
	 		catch(Exception e){
		        // Store failures are wrapped as code 10007 inside an EJBException.
		        ServerOperationFailed sof =  new ServerOperationFailed(10007, e);
		        dLog.prnEx(sof, "ejbStore(): ");
		        throw new EJBException(sof);
		    }
		    finally{
		        LookupService.releaseConnectionLogErrors(pdDBS);

                dLog.prn(2,"ejbStore(): Completed");
		    }
		}
		// Dropped after every store, modified or not; ejbCreate, ejbLoad and ejbRemove re-create
		// them.
		returnEnacts = null;
		returnNotifs = null;
        returnSQNotifs = null;
    }


/**********************EJB Method : ejbRemove()****************************/
    public void ejbRemove() throws javax.ejb.RemoveException {
		dLog.prn(2,"ejbRemove(): Started");
        try {
            if ( returnEnacts == null && returnNotifs == null ) {
                returnEnacts = new Vector<>();
                returnNotifs = new Vector<>();
                returnSQNotifs = new Vector<>();
            }
            // procDefId is set to -1 whenever doRemove returns normally, including the path that
            // only changes the state to 4 without deleting.
            doRemove();
            super.procDefId = -1;
        } catch(ServerOperationFailed sofe) {
            // The cause is kept so the original failure stays in the stack trace.
            RemoveException sof = new RemoveException(sofe.toString());
            sof.initCause( sofe );
            dLog.prnEx(sof, "ejbRemove(): ");
            throw sof;
        }
        dLog.prn(2,"ejbRemove(): Completed");
    }

    /*
     * doRemove: marks the process definition as archived, or deletes it
     * together with its closed process instances.
     */
    private void doRemove() throws ServerOperationFailed {
        if( DebugLog.TRACE_INF ){
			dLog.prn("deleteProcessDefinition(" +
			"procDefId = "+procDefId+" )");
		}

		int curState = -1;
		DbService pdDBS = null;

    	try{
    		pdDBS = LookupService.getDbService();
    		boolean isPlanArchived = false;
    		// If the archive check throws, isPlanArchived stays false and removal continues on
    		// that basis.
    		try {
    		    isPlanArchived = pdDBS.isPlanArchived(pds.processDefinitionId);
    		} catch (Exception ex) {}

			curState = pds.state;

			// Worked cases: state 1 or 3 and not archived moves to state 4 and returns; state 1 or
			// 3 and archived falls through to deletion; state 4 and not archived fails with 10418;
			// state 4 and archived, and any other state, go on to the deletion checks.
			switch (curState) {
			    case 1 :
			    case 3 : {
		            if(! isPlanArchived ) {
			            int pdState = 4;
			            // From state 1 or 3 this change passes every check in setProcDefState,
			            // since 4 is not a refused target and the current state is neither 2 nor
			            // 4.
			            setProcDefState(procDefId, pdState);
			            return;
		            } else {
		                // delete this plan
		                break;
		            }
                }

			    case 4 : {
			        // only an archived plan may be deleted
			        if(! isPlanArchived ) {
			            throw new ServerOperationFailed(10418, pds.label);
			        } else {
			            break;
			        }
			    }
			    default :
			        break;
			}

			// Refuse deleting if there is active process instance.
			int activeProcCount = pdDBS.getActiveProcessCount(procDefId);
			// The error names the definition id and the count of active instances; deletion stops
			// before any instance is removed.
			if (activeProcCount != 0) {
				ServerOperationFailed sof = new ServerOperationFailed(10420);
				sof.setParam(0, Long.toString(procDefId));
				sof.setParam(1, Integer.toString(activeProcCount));
				dLog.prnEx(sof, "doRemove(): ");
				throw sof;
			}

			// Delete all closed instances.
			long[] closedProcInstIds = pdDBS.getClosedProcessInstanceIds(procDefId);
			ProcessInstanceER procInst;
			for (int i=0; i<closedProcInstIds.length; i++) {
				procInst = LookupService.getProcessInstance(closedProcInstIds[i]);
				procInst.remove();
			}

        		pdDBS.deleteProcessDefinition(procDefId);
    	}
	    catch(Exception e){
	        // Every failure in the block, including the 10418 and 10420 errors thrown above, is
	        // rewrapped here as code 10406 carrying the label.
	        ServerOperationFailed sof =  new ServerOperationFailed(10406 , e , pds.label);
	        dLog.prnEx(sof, "doRemove(): ");
	        throw sof;
	    }
	    finally{
	        LookupService.releaseConnectionLogErrors(pdDBS);
	    }
	}

    /**
     * Returns the state held before the call. Rules: equal states return at once without any
     * write; targets 0 and 2 are refused; 0 to 3 is refused; any change from 2 or 4 is refused.
     * Example: current 4, new 1 is refused with 10417.
     */
    private int setProcDefState(long procDefId, int newState) throws ServerOperationFailed {

        int curState = -1;
        String procDefName = null;

        DbService pdDBS = null;
        try {
            // Obtained before the checks; the finally block releases it even on the early return.
            pdDBS = LookupService.getDbService();

            procDefName = pds.label;
            curState = pds.state;

            // nothing to do if the state doesn't change
            if(newState == curState) return curState;

            // invalid state change
            if(   (newState == 0)
               || (newState == 2)
               || ((newState == 3)&&(curState == 0)) ) {
                ServerOperationFailed sof = new ServerOperationFailed(10417);
                sof.setParam(0, procDefName);
                sof.setParam(1, ProcessDefinitionStateValues.getFromInt(curState).getPropertyKey());
                sof.setParam(2, ProcessDefinitionStateValues.getFromInt(newState).getPropertyKey());
                dLog.prnEx(sof, "setProcDefState(): ");
                // This error, like the one below, is caught by the catch further down and rethrown
                // as a new 10417 with it as cause.
                throw sof;
            }

            // invalid state change
            if(   (curState == 2)
                    || (curState == 4) ) {
                ServerOperationFailed sof = new ServerOperationFailed(10417);

                sof.setParam(0, procDefName);
                sof.setParam(1, ProcessDefinitionStateValues.getFromInt(curState).getPropertyKey());
                sof.setParam(2, ProcessDefinitionStateValues.getFromInt(newState).getPropertyKey());
                dLog.prnEx(sof, "setProcDefState(): ");
                throw sof;
            }

            // Set new state in cache and persistence store
            ObjectCache.updatePFState(DbObjectTypeEnum.ProcessDefinition, procDefId, newState, pds, pdDBS, returnSQNotifs);
        }
        catch(Exception ex) {
            ServerOperationFailed sof =  new ServerOperationFailed(10417, ex);

            sof.setParam(0, procDefName);
            sof.setParam(1, ProcessDefinitionStateValues.getFromInt(curState).getPropertyKey());
            sof.setParam(2, ProcessDefinitionStateValues.getFromInt(newState).getPropertyKey());
            dLog.prnEx(sof, "setProcDefState(): ");
            throw sof;
        }
        finally{
            LookupService.releaseConnectionLogErrors(pdDBS);
        }
        // The previous state is returned after a successful change.
        return curState;
    }

}
