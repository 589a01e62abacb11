/*
 * Implements the lifecycle of a bean-managed entity bean for one process instance, on top of state
 * inherited from ProcessInstanceImpl (procInstStruct, PIPD, nvset, the return vectors, dLog).
 * ejbCreate builds a new ProcessInstanceStruct from a ProcessDefinitionStruct: it gives the
 * instance and each activity and arrow a fresh id, links activities to their compound parent, and
 * applies caller-supplied fields and dataset values. It then resolves the initiator and owners and
 * writes the struct to the database and the cache. ejbFindByPrimaryKey only checks that the
 * instance exists. ejbLoad fetches the struct for the context's key, and ejbStore writes it back
 * only when isStructureModified is set. ejbStore then clears the struct and the return vectors, so
 * every use needs a fresh ejbLoad.
 */
package com.belnonex.iflow.serveree.impl.instancesimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityInstanceStateValues;
import com.belnonex.iflow.common.dataobjects.ProcessInstanceStateValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.common.ServerConstants;
import com.belnonex.iflow.server.impl.metamodel.instancedata.ProcessInstancePD;
import com.belnonex.iflow.serveree.impl.cache.CachedObjectTypeEnum;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serveree.intf.TWFElementPK;
import com.belnonex.iflow.utilities.Util;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * ProcessInstanceEB is a bean-managed entity bean.
 * <br> The ProcessInstance is the runtime representation of a Process in iFlow.
 */

public class ProcessInstanceEB extends ProcessInstanceImpl implements EntityBean{

	private static final long serialVersionUID = 8521400814692325937L;
  
	/**
	 * The constructor creates dLog, but ejbCreate, ejbFindByPrimaryKey and setEntityContext still
	 * recreate it when it is null before their first log call.
	 */
	public ProcessInstanceEB() {
        dLog       = new DebugLog("ProcessInstanceEB()");
        dLog.prn(2,"ProcessInstanceEB(): Inside Constructor");
    }
   
   //EntityBean Methods
   /**
    * Post process instance creation EJB callback method
    */
   public void ejbPostCreate(ProcessDefinitionStruct procDefStruct,
                             ProcessInstanceAVLElement[] procInstAVLList,
                             NameValueStruct[] attachments,
                             NameValueStruct[] dataSetAVL,
                             String clientContext
   ){
   }

   /**
    * Create the Process Instance. Add to the DB.
    */
   public TWFElementPK ejbCreate (ProcessDefinitionStruct procDefStruct,
                               ProcessInstanceAVLElement[] procInstAVLList,
                               NameValueStruct[] attachments,
                               NameValueStruct[] dataSetAVL,
                               String clientContext
   ) throws CreateException, ServerOperationFailed {
      if (dLog == null) {
          dLog       = new DebugLog("ProcessInstanceEB");
      }
      dLog.prn(2,"ejbCreate(): Started");

      // A non-null client context marks the request as coming from a client; with a null context,
      // isServerRequest keeps its inherited value.
      if(clientContext != null) isServerRequest = false; //request initiated from client

      // Declared outside the try block so that both the catch and the finally block can release
      // the connection.
      DbService piDbService = null;
      try {
          piDbService = LookupService.getDbService();

          // First Check if there is valid ProcessDefinition or ProcessTemplate exists
          if(procDefStruct.processDefinitionId < 0){
              // A negative definition id is rejected with code 10410, and the catch block rethrows
              // it unchanged because it is already a ServerOperationFailed.
              throw new ServerOperationFailed(10410,
                                              "Invalid template id "+ procDefStruct.processDefinitionId);
          }
          
          // The vectors are created only when both enacts and notifs are null, so vectors that
          // already exist are kept. returnVms is created only when an analytics server name is set
          // and is not blank; otherwise it keeps its current value.
          if (returnEnacts == null && returnNotifs==null){
              returnEnacts = new Vector<>();
              returnNotifs = new Vector<>();
              returnSQNotifs = new Vector<>();
              returnTimerInstance = new Vector<>();
              if(BaseSystemEnvironment.vAnalyticsServerName !=null && BaseSystemEnvironment.vAnalyticsServerName.trim().length()>0)
                  returnVms = new Vector<>();
          }

          // nvset first collects the definition's dataset elements, with their attributes and XML
          // schema, to build the instance's initial serialized dataset.
          nvset = new NameValueSet();

          procInstStruct = new ProcessInstanceStruct();
          procInstStruct.typeId      = procDefStruct.processTypeId;
          procInstStruct.applicationContainerId = procDefStruct.applicationContainerId; 
          procInstStruct.tenantId    = procDefStruct.tenantId;
          // This new id is reused as the dataset's instanceId, as each activity's and arrow's
          // processInstanceId, and in the returned primary key.
          procInstStruct.processInstanceId  = LookupService.getDbObjectId(DbObjectTypeEnum.ProcessInstance);
          procInstStruct.processDefinitionId = procDefStruct.processDefinitionId;
          /*Initialize Parent Id to -1 to denote fresh process instance.
           */
          procInstStruct.parentId    = -1;
          procInstStruct.state       = ProcessInstanceStateValues.getFromInt(3)
                                                                               .value();

          // createdTime is set in milliseconds, while closedTime starts at -1, the same marker
          // used for parentId.
          procInstStruct.createdTime = System.currentTimeMillis();
    
          procInstStruct.closedTime = -1;
          procInstStruct.priority = procDefStruct.priority;
      
          for (int i=0;i< procDefStruct.dataset.elements.length; ++i) {
              nvset.add (procDefStruct.dataset.elements[i].name,
                     procDefStruct.dataset.elements[i].id,
                     procDefStruct.dataset.elements[i].value,
                     procDefStruct.dataset.elements[i].type,
                     procDefStruct.dataset.elements[i].attribute,
                     procDefStruct.dataset.elements[i].extendedAttributes,
                     procDefStruct.dataset.elements[i].getXMLSchema());
          } // for
          procInstStruct.dataSet = new DataSetInstanceStruct();
          procInstStruct.dataSet.instanceId = procInstStruct.processInstanceId;
          // This serialized value is kept only when dataSetAVL is null; otherwise it is replaced
          // at the rebuild further down.
          procInstStruct.dataSet.value = NameValueSet.convertToByteArray (nvset);
          // udaIdMap maps each definition element id to its name; a repeated id keeps the last
          // name.
          procInstStruct.udaIdMap = new Hashtable<Long, String>();
          //Delete all the locally added Process Instance attributes.
          //Unique Data Attributes are stored with their Ids
          //and names.
          for(int i=0;i < procDefStruct.dataset.elements.length; ++i){
              String name = procDefStruct.dataset.elements[i].name;
              procInstStruct.udaIdMap.put(procDefStruct.dataset.elements[i].id,procDefStruct.dataset.elements[i].name);
              // Deleting each definition name from nvset after serializing leaves nvset free of
              // those elements, so the dataSetAVL merge below starts without stale defaults.
              nvset.delete (name);
          }

          //complete the struct with the other details
          procInstStruct.label = procDefStruct.label;
          procInstStruct.title = procDefStruct.title;
          procInstStruct.description = procDefStruct.description;
          procInstStruct.flags = procDefStruct.flags;

          //initialise the other default values
          procInstStruct.attachments = new byte[0];
          // Every activity gets the same defaults: the empty binary data, empty attachments, no
          // timers and the shared default custom fields.
          procInstStruct.customFields = WFElement.DEFAULT_CUSTOM_FIELDS;
          procInstStruct.timers = new TimerInstanceStruct[0];
          
          //activities conversion
          procInstStruct.activities = new ActivityInstanceStruct [procDefStruct.activityDefinitions.length];
          //Compound activity mappings
          Map<Long,Long> compActInstMap = new HashMap<Long,Long>();
          // Linking takes two maps because a compound activity may come after its children in
          // definition order. childActInstMap maps a child's new instance id to its parent's
          // definition id. compActInstMap maps each compound definition id to the new instance id
          // of that compound.
          Map<Long,Long> childActInstMap = new HashMap<Long,Long>();
          // procInstStruct.activities is filled index for index with activityDefinitions, so
          // position i in one matches position i in the other.
          for (int i=0; i < procDefStruct.activityDefinitions.length;++i) {
              //initiate activity temp
              ActivityInstanceStruct ais = new ActivityInstanceStruct();
              //take assignments from definition
              ais.setActivityInstanceId(LookupService.getDbObjectId(DbObjectTypeEnum.ActivityInstance));
              ais.setProcessInstanceId(procInstStruct.processInstanceId);
              ais.setSubProcessInstanceId(-1);
              ais.setActivityDefinitionId(procDefStruct.activityDefinitions [i].activityDefinitionId);
              ais.setTypeId(procDefStruct.activityDefinitions[i].activityTypeId);
              ais.setActivityLabel(procDefStruct.activityDefinitions[i].label);
              ais.setFlags(procDefStruct.activityDefinitions[i].flags);
              //initalize default values
              ais.setState(ActivityInstanceStateValues.getFromInt(0)
                                                      .value());
              ais.setPrivateData(WFElement.DEFAULT_BINARY_DATA);
              // The data set is built with the activity id and default data, and both fields are
              // then assigned again with the same values.
              ais.setDataSet(new DataSetInstanceStruct(ais.getActivityInstanceId(), WFElement.DEFAULT_BINARY_DATA));
              ais.getDataSet().instanceId = ais.getActivityInstanceId();
              ais.getDataSet().value =  WFElement.DEFAULT_BINARY_DATA;
              ais.setCustomFields(WFElement.DEFAULT_CUSTOM_FIELDS);
              ais.setAttachments(new byte[0]);
              ais.setTimers(new TimerInstanceStruct[0]);
              //get the in transactional info from the activity definition
              ais.setInTxn (procDefStruct.activityDefinitions[i].inTxn);
              ais.setPriority (procDefStruct.activityDefinitions[i].priority);

              //remember the parent definition of activities inside a compound activity
              long parentActDefId = procDefStruct.activityDefinitions[i].parentActDefId;
              // A parentActDefId of -1 means the activity is not inside a compound activity, so it
              // is not recorded.
              if(parentActDefId != -1){
            	  Long actInstLong = new Long(ais.getActivityInstanceId());
            	  Long parentActDefIdLong = new Long(parentActDefId);
            	  childActInstMap.put(actInstLong,parentActDefIdLong);
              }
              
              // Only activities of type 13 are recorded as compound parents, keyed by their
              // definition id.
              long actType = procDefStruct.activityDefinitions[i].activityTypeId;
              long actDefId = procDefStruct.activityDefinitions[i].activityDefinitionId;
              //Only Compound Activities
              if(actType == 13){
           	   Long actDefIdLong = new Long(actDefId);
           	   Long actInstIdLong = new Long(ais.getActivityInstanceId());
           	   compActInstMap.put(actDefIdLong,actInstIdLong);
              }
              //put activity copy in struct
              procInstStruct.activities [i] = ais;
          }
          
          //link child activities to the instance of their compound activity
          for(int j=0;j < procInstStruct.activities.length;++j){
       	   // Example: child instance 501 has parentActDefId 20, and compound definition 20
       	   // received instance 507, so 507 becomes the child's parentActInstanceId. If definition
       	   // 20 was not of type 13, the child is left unlinked.
       	   long childActInstId = procInstStruct.activities[j].getActivityInstanceId();
       	   long parentActDefId = -1;
       	   if(childActInstMap.containsKey(new Long(childActInstId))){
       		   parentActDefId = childActInstMap.get(new Long(childActInstId));
       	   }
       	   
       	   if(parentActDefId != -1){
       		   Object actInstIdObj = compActInstMap.get(new Long(parentActDefId));
       		   if(actInstIdObj != null){
       			 Long parentActInstId = (Long)actInstIdObj;
           		 procInstStruct.activities[j].setParentActInstanceId(parentActInstId);
       		   }
       	   }
          }
          
          //arrows conversion
          procInstStruct.arrows = new ArrowInstanceStruct [procDefStruct.arrowDefinitions.length];
          // Each arrow definition becomes one arrow instance with a fresh id and state 0, stored
          // at the same index.
          for(int i=0;i < procDefStruct.arrowDefinitions.length; ++i) {
              //initiate arrow temp
              ArrowInstanceStruct ais = new ArrowInstanceStruct();
              //take assignments from definition
              ais.arrowInstanceId      = LookupService.getDbObjectId(DbObjectTypeEnum.ArrowInstance);
              ais.processInstanceId    = procInstStruct.processInstanceId;
              ais.arrowDefinitionId    = procDefStruct.arrowDefinitions[i].arrowDefinitionId;
              ais.state                = 0;
              //The arrowdefinitionstruct has the activitydefinition ids. Now get the
              //source and target activity instance ids corresponding to the activity
              //definition ids. The activityinstance ids are known, since the activitydefinitionstruct
              //was converted into the activityinstancestruct.
              long src = procDefStruct.arrowDefinitions[i].srcActivityDefinitionId;
              // The source and target scans go through every activity and keep the last match.
              // When no activity has the definition id, the instance id field is left at the
              // struct's default.
              for(int j=0;j < procInstStruct.activities.length;++j){
                  if(procInstStruct.activities[j].getActivityDefinitionId() == src){
                      ais.srcActivityInstanceId = procInstStruct.activities[j].getActivityInstanceId();
                  }
              }
              long target = procDefStruct.arrowDefinitions[i].targetActivityDefinitionId;
              for(int j=0;j < procInstStruct.activities.length;++j){
                  if(procInstStruct.activities[j].getActivityDefinitionId() == target){
                      ais.targetActivityInstanceId = procInstStruct.activities[j].getActivityInstanceId();
                  }
              }
              ais.label                = procDefStruct.arrowDefinitions [i].label;
              ais.typeId               = procDefStruct.arrowDefinitions [i].arrowTypeId;
              //put arrow copy in struct
              procInstStruct.arrows[i] = ais;
          }
          // Caller-supplied fields override what the definition set, chosen by fieldId: 1 parent
          // id, 4 priority, 6 label, 7 title, 8 description, 10 parent process URI. A non-numeric
          // value for 1 or 4 throws NumberFormatException, which the catch wraps as code 10033.
          if(procInstAVLList != null) {
              for(int i=0; i < procInstAVLList.length; ++i) {
                  switch(procInstAVLList[i].fieldId.value()) {
                      case 1:
                          //means process instance has been invoked by activity in parent process
                          procInstStruct.parentId = Long.parseLong(procInstAVLList[i].ve.value);
                          break;
                      case 4:
                          //settting priority as passed by client if any
                          procInstStruct.priority = Integer.parseInt(procInstAVLList[i].ve.value);
                          break;
                      case 6:
                          procInstStruct.label = procInstAVLList[i].ve.value;
                          break;
                      case 7:
                          procInstStruct.title = procInstAVLList[i].ve.value;
                          break;
                      case 8:
                          procInstStruct.description = procInstAVLList[i].ve.value;
                          break;
                      case 10:
                           procInstStruct.parentProcessURI  = procInstAVLList[i].ve.value;
                           break;
                      default:
                          break;
                  }  // switch
              } // for
          } // if procInstAVLList != null
          // For process type 1, only the first activity of type 14 takes the instance label. This
          // runs after the overrides, so a label supplied by the caller is the one copied.
          if(procDefStruct.processTypeId == 1){ //iflow process
              for(int i=0;i < procInstStruct.activities.length;++i){
                  if(procInstStruct.activities[i].getTypeId() == 14){//view activity
                      procInstStruct.activities[i].setActivityLabel(procInstStruct.label);
                      break;
                  }
              }
          }

          // The initiator comes from the client context's login name if a context is given.
          // Otherwise a fresh instance (parentId still -1) is SERVER_OWNED. A child instance, with
          // parentId set through field 1, copies the initiator of its parent, looked up by
          // parentId.
          if(clientContext != null) procInstStruct.initiator = ActiveUsers.getClientLoginNameFromContext(clientContext);
          else if(procInstStruct.parentId == -1)
                  procInstStruct.initiator = ServerConstants.SERVER_OWNED;
          else {
                  ProcessInstanceER procInstER = null;
                  procInstER = LookupService.getProcessInstance(procInstStruct.parentId);
                  procInstStruct.initiator = procInstER.getInitiator();
          }
	
          // A new PIPD receives only the caller's attachments, each added with 0L and an empty
          // string as the last two arguments.
          PIPD = new ProcessInstancePD();
    
          /*All the attachments passed from the client process
           * are added to the Process Instance Persistent Data. 
           * The ARA attachments from the Process Template should 
           * not be added to the Process Instance PD. 
           */

          if (attachments != null) {
              for (int i = 0; i < attachments.length; ++i) {
                  PIPD.attachments.add (attachments[i].name, 
                                        attachments[i].id,
                                        attachments[i].ve.value,
                                        attachments[i].ve.type,
                                        0L, "");
              } // for
          }  // if attachments != null

          // Serializing PIPD replaces the empty attachments array set earlier, even when no
          // attachments were passed.
          procInstStruct.attachments = ProcessInstancePD.convertToByteArray(PIPD);
    
          if(dataSetAVL != null){
              for(int i=0;i<dataSetAVL.length;++i){
                  // a value given by name only (KPI alarms) takes the id of the definition's element
                  for (int j=0;dataSetAVL[i].id == null && j<procDefStruct.dataset.elements.length; ++j)
                      if (procDefStruct.dataset.elements[j].name.equals(dataSetAVL[i].name)) dataSetAVL[i].id = procDefStruct.dataset.elements[j].id;
                  nvset.add (dataSetAVL[i].name,
                             dataSetAVL[i].id,
                             dataSetAVL[i].ve.value,
                             dataSetAVL[i].ve.type,
                             dataSetAVL[i].attribute,
                             dataSetAVL[i].extendedAttributes,
                             dataSetAVL[i].getXMLSchema());
              }
              // Example: the definition has A and B, and dataSetAVL holds A=5. nvset gets A=5,
              // then the scan over dataSetAVL finds no B, so B is added with its definition
              // default, giving {A=5, B}. k is declared outside the loop so the empty-bodied scan
              // leaves its stop position for the test.
              int k = 0;
              for (int j=0;j<procDefStruct.dataset.elements.length; ++j) {
                  for(k=0 ;k < dataSetAVL.length && !procDefStruct.dataset.elements[j].name.equals(dataSetAVL[k].name); ++k);
                  if (k >= dataSetAVL.length) {
                      nvset.add (procDefStruct.dataset.elements[j].name,
                                 procDefStruct.dataset.elements[j].id,
                                 procDefStruct.dataset.elements[j].value,
                                 procDefStruct.dataset.elements[j].type,
                                 procDefStruct.dataset.elements[j].attribute,
                                 procDefStruct.dataset.elements[j].extendedAttributes,
                                 procDefStruct.dataset.elements[j].getXMLSchema());
                  } // if (k >= dataSetAVL.length)
              }
              // This overwrites the dataset serialized earlier with the merged values.
              procInstStruct.dataSet.value = NameValueSet.convertToByteArray (nvset);
              //Delete all the locally added dataset elements.
              for(int i=0;i < procDefStruct.dataset.elements.length; ++i){
                  String name = procDefStruct.dataset.elements[i].name;
                  nvset.delete (name);
              }
          }//if dataSetAVL

          /*
           * If a process owner role is defined, its members become the owners;
           * otherwise, in case of iFlow Process, the initiator is the owner.
           * getMembers Useful function of type conversion - 
           * JavaString[] Member -> CommaString (No Duplication of Owners) 
           */
          procInstStruct.owners = null;                    
          // The owner role counts only when it is not null, not empty and not a single space; its
          // members are joined into a comma string.
          if(procDefStruct.processOwnerRole != null && !procDefStruct.processOwnerRole.equals("") && !procDefStruct.processOwnerRole.equals(" ")){
              procInstStruct.owners = Util.convertToCommaString(getMembers(procDefStruct.processOwnerRole));
          } else {
              // Without a usable role, only process type 1 takes the initiator as owner. For other
              // types owners stays null and falls through to the definition's owner below.
              if(procDefStruct.processTypeId == 1)
                  procInstStruct.owners = procInstStruct.initiator;
          }
          //If none of them work take the owner from the process definition its self
          if(procInstStruct.owners == null || procInstStruct.owners.length() <= 0)
              procInstStruct.owners = procDefStruct.owner;

          procInstStruct.sequenceId = 1;

          //Write this to database
          piDbService.createProcessInstance(procInstStruct);
          procInstId = procInstStruct.processInstanceId;
    
          // add created instance object to cache
    	  piDbService.addCachedValue(CachedObjectTypeEnum.ProcInstAccess.toString(),
    	                             procInstId, 
    	                             ObjectCache.convertObjectToBytes(procInstStruct));

          // dLog is replaced with a log tagged with the new instance id and this bean's hash code.
          dLog = new DebugLog("ProcessInstance("+procInstStruct.processInstanceId+"):"+this.hashCode());
          if(DebugLog.TRACE_INF) dLog.prn("Created ProcessInstance, id: "+procInstId);
          getCommaSeparatedOwners();
          // createUdaValues uses the same connection, which is still open at this point because
          // the finally block releases it only afterwards.
          createUdaValues(piDbService);
      } catch (Exception e) {

          // The catch block releases the connection and then nulls it, so the finally block passes
          // null instead of releasing the same connection again.
          if (piDbService != null) {
              LookupService.releaseConnectionLogErrors(piDbService);
              piDbService = null;
          } // if (piDbService != null)

          dLog.prnEx(e,"ejbCreate(): ");

          // A ServerOperationFailed keeps its own code, such as 10410. Any other exception is
          // wrapped with code 10033 and logged twice, once raw and once wrapped.
          if (e instanceof ServerOperationFailed) {

              throw (ServerOperationFailed) e;

          } // if client exception

          ServerOperationFailed sof = new ServerOperationFailed(10033,
                                                                e);
          dLog.prnEx(sof,"ejbCreate(): ");
          throw sof;
      }finally{
          LookupService.releaseConnectionLogErrors(piDbService);
      }

      dLog.prn(2,"ejbCreate(): Completed");
      // The returned key pairs the new instance id with the caller's client context, which may be
      // null.
      return new TWFElementPK (procInstId,clientContext);
   }

   /**
    * Method to find ProcessInstance with given ProcessInstance id
    */
   public TWFElementPK  ejbFindByPrimaryKey (TWFElementPK procDefPK)  throws FinderException{
      if (dLog == null) {
          dLog       = new DebugLog("ProcessInstanceEB()");
      }
      dLog.prn(2,"ejbFindByPrimaryKey("+procDefPK.getElementId()+"): Started");
      boolean recFound = false;
      DbService findDb = null;
      try {

         findDb = LookupService.getDbService();
         recFound = findDb.isProcessInstanceExists(procDefPK.getElementId());
      } catch (Exception ex) {
         dLog.prnEx(ex,"ejbFindByPrimaryKey(): ");
         // A database error becomes a FinderException that carries only the original message.
         throw new FinderException(ex.getMessage()); 
      } finally {  // try-catch-finally
          if(findDb != null) LookupService.releaseConnectionLogErrors(findDb);
      }

      // An absent record also ends in a FinderException, thrown after the connection has been
      // released.
      if (!recFound) {
         throw new FinderException("ProcessInstance with id "+procDefPK.getElementId()+" does not exists.");
      } 
      dLog.prn(2,"ejbFindByPrimaryKey(): Completed");
      return procDefPK;
   }

   /**
    * set the entity context
    */
   public void setEntityContext(EntityContext context){
      if (dLog == null) {
          dLog       = new DebugLog("ProcessInstanceEB()");
      }
      dLog.prn(2,"Inside setEntityContext()"); 
      // ejbActivate and ejbLoad read the primary key from this context, so it must be set before
      // either of them runs.
      entityContext = context;
   }

   public void unsetEntityContext(){   
      // Unlike setEntityContext, this method logs without first checking dLog for null.
      dLog.prn(2,"Inside unsetEntityContext()");          
      entityContext = null;
   }

   /**
    * EJB callback method.
    */
   public void ejbActivate(){
      // Both the id and the client context are read from the same primary key in the entity
      // context.
      long pkId = ((TWFElementPK)entityContext.getPrimaryKey()).getElementId();
      String pkCtx = ((TWFElementPK)entityContext.getPrimaryKey()).getClientContext();


      dLog = new DebugLog("ProcessInstanceEB("+pkId+"):"+this.hashCode());

      dLog.prn(2,"ejbActivate("+pkId+":"+pkCtx+"):"+this.hashCode()+": Started");
       // A negative id, such as the -1 that ejbRemove sets on the inherited field, makes
       // activation fail with an EJBException carrying id and context.
       if(pkId < 0){
           EJBException sof= new EJBException(pkId+":"+pkCtx);
           dLog.prnEx(sof,"ejbActivate(): ");
           throw sof;
       }

       dLog.prn(2,"ejbActivate(): Completed");
   }

   /**
    * EJB callback method.
    */
   public void ejbPassivate(){
   }

   /**
    * EJB callback method.
    */
   public void ejbLoad(){
      dLog.prn(2,"ejbLoad(): Started");
      DbService piDbService = null;
      try{    
        piDbService = LookupService.getDbService();

        // The id comes from the entity context on every load, not from the inherited field, so it
        // matches the key the container is using.
        procInstId = ((TWFElementPK)entityContext.getPrimaryKey()).getElementId();
        //get the process instance for the given id
        procInstStruct = ObjectCache.getProcessInstance(procInstId, piDbService);
        getCommaSeparatedOwners();
        // bLocked is reset on each load, and makePIPD runs last, after the struct and owners are
        // in place.
        bLocked = false;
        makePIPD();
      }catch(Exception e){
          EJBException sof =  new EJBException(e);
          dLog.prnEx(sof,"ejbLoad(): ");
          throw sof;
      }finally{
         LookupService.releaseConnectionLogErrors(piDbService);
         dLog.prn(2,"ejbLoad(): Completed");
      }
   }
   /**
    * EJB callback method.
    */
   public void ejbStore(){
      dLog.prn(2,"ejbStore(): Started");
      DbService dbs = null;
      try{
          // The database is touched only when the structure was modified. PIPD is serialized back
          // into attachments first, so attachment changes are saved, and the cache is updated
          // after the database.
          if(isStructureModified) {

              //get the dbservice
              dbs = LookupService.getDbService();    
              if (PIPD != null) 
            	  procInstStruct.attachments = ProcessInstancePD.convertToByteArray(PIPD);
              dbs.updateProcessInstance (procInstStruct,null,null);
              ObjectCache.updateCachedStruct(CachedObjectTypeEnum.ProcInstAccess.toString(), procInstStruct.processInstanceId, procInstStruct, dbs);

          }
          //clear out the return elements
          returnEnacts        = null;
          returnNotifs        = null;
          returnSQNotifs      = null;
          returnVms           = null;
          returnTimerInstance = null;
          //Clear up the procinstStruct 
          procInstStruct = null;
          isStructureModified = false;
      } catch(Exception e){
          // A failed store is wrapped as code 10007 and then in an EJBException, as the container
          // callback signature requires.
          ServerOperationFailed sof =  new ServerOperationFailed(10007, e);
          dLog.prnEx(sof,"ejbStore(): ");
          throw new EJBException(sof);
      } finally {
         LookupService.releaseConnectionLogErrors(dbs);
         dLog.prn(2,"ejbStore(): Completed");
      }
   }

   /**
    * EJB callback method.
    */
   public void ejbRemove() throws RemoveException{
      dLog.prn(2,"ejbRemove(): Started");
      try {
          // Removal only sets the inherited instance id to -1; nothing is deleted from the
          // database here.
          super.procInstId = -1;
      } catch (Exception e) {
         RemoveException sof =  new RemoveException(e.toString());
         dLog.prnEx(sof,"ejbRemove(): ");
         throw sof;
      }
      dLog.prn(2,"ejbRemove(): Completed");
   }
}
