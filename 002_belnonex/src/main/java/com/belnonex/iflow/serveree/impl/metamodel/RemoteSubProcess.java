/*
 * Drives an activity that runs as a sub process on a remote engine, reacting to each workflow
 * event aimed at that activity. handleEvent loads the process instance, definition and activity
 * instance, checks the event against the activity's state and expected arrows, and branches. On
 * activation, createRemoteSubProcess sends the create request, records history and moves the
 * activity to state 4. On a completion event, completeRemoteSubProcess maps returned data into the
 * process data set, runs epilogue logic, sets state 5 and activates the outgoing arrow named in
 * the event. The process instance, the activity instance and the DbService are all updated in
 * step, and notifications are collected in the shared EventSet.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.AsapUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.AINotificationData;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCacheIntf;
import com.belnonex.iflow.serveree.impl.cache.ObjectCache;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Activity type for remote sub processes; its work happens in handleEvent, and the private helpers
 * share the caller's EventSet so that every notification ends up in the one returned result.
 */
public class RemoteSubProcess extends ActivityType
{
    /**
     * Per-instance logger; every failure path below logs its wrapped ServerOperationFailed here
     * before rethrowing it.
     */
    private DebugLog dLog = new DebugLog(("RemoteSubProcess"));

    // Cached class of ServerOperationFailed, loaded lazily by name
    static Class serverOperationFailedClass;

    /**
     * Constructor that sets all required parameters
     */
    public RemoteSubProcess(String name,
                            int type,
                            String description,
                            boolean hasWorkItem,
                            boolean hasBodyScript,
                            boolean hasEpilogScript)
    {
        // Passes the name, type, description and the work item, body script and epilog script
        // flags straight to ActivityType; this class adds no state of its own.
        super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
    }

    /**
     * Creates the remote sub process and updates process and activity instance states and creates history events
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    private EventSet createRemoteSubProcess(final ProcessInstanceER procInst,
                                            final ProcessDefinitionER procDef,
                                            final ActivityInstanceStruct actInst,
                                            final ActivityDefinitionStruct actDef,
                                            final TWFEvent event,
                                            final DbService dbs,
                                            EventSet enactmentResult)
        throws ServerOperationFailed
    {
        // Declared outside the try blocks so the second catch can attach the swap linkage user to
        // the error; it stays null if the first lookup fails.
        String tenantSwapLinkageUser = null;
        ProcessDefinitionStruct pds = null;
        long tenantId;
        try
        {
            pds = procInst.getProcessDefinitionDetails();
            tenantId = pds.tenantId;
            tenantSwapLinkageUser = TenantEnvironment.getSwapLinkageUserName(tenantId);
        }
        catch (Exception e)
        {
            // Only parameter 0 is set here, because the swap user may not have been resolved when
            // this block fails.
            ServerOperationFailed sof = new ServerOperationFailed(10092,e);
            sof.setParam(0, actDef.subProcessDefinitionURI);
            dLog.prnEx(sof, "createRemoteSubProcess(): ");
            throw sof;
        }
        
        // Every failure from here to the return, including the remote call, history write and
        // state updates, is wrapped as error 10092 carrying both the definition URI and the swap
        // user.
        try
        {
            // Get tenant name
            String tenantName = dbs.getTenant(tenantId).getName();

            // Get application ID
            ApplicationStateCacheIntf appStateCache = ApplicationStateCache.getInstance();
            // The application ID is resolved from the process definition's application container
            // through the shared ApplicationStateCache and sent with the remote request.
            String applicationId = appStateCache.getApplicationIDForApplicationContainer(pds.applicationContainerId);

            // Get swap password
            String tenantSwapLinkagePassword = TenantEnvironment.getSwapLinkagePassword(tenantId);

            // Send request to create remote sub process instance
            if(actDef.subProcessDefinitionURI.startsWith("swap:"))
            {
                actInst.setSubProcessInstanceURI(sendSwapCreateRemoteSubProcess(actDef.subProcessDefinitionURI.substring(5), procInst,
                        procDef, actInst, actDef, event.getProcessInstanceId(), tenantName, applicationId,
                        tenantSwapLinkageUser, tenantSwapLinkagePassword));
            }
            else
            {
                // Defaults to the full URI; only an "asap:" prefix is cut off below.
                String uri = actDef.subProcessDefinitionURI;
                if(actDef.subProcessDefinitionURI.startsWith("asap:"))
                    uri = uri.substring(5);
                actInst.setSubProcessInstanceURI(sendAsapCreateRemoteSubProcess(uri, procInst, procDef, actInst,
                        actDef, event.getProcessInstanceId(), tenantName, applicationId, tenantSwapLinkageUser, tenantSwapLinkagePassword));
            }

            // create History event of creation of remote sub process
            TWFEvent evt = new TWFEvent();
            // Builds a history record whose event type embeds the new sub process instance URI, so
            // the URI must already be set on actInst before this point.
            evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
            evt.setEventType(new StringBuffer().append("Create-Remote-Sub-Process:").append(actInst.getSubProcessInstanceURI()).toString());
            evt.setEventCode(7);
            evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
            evt.setTimeStamp(System.currentTimeMillis());
            evt.setResponsible(event.getResponsible());
            evt.setIsHandled(4);
            evt.setProducerType(WFElement.METATYPE_PROCESS);
            evt.setProducerId(event.getProcessInstanceId());
            evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
            evt.setConsumerId(actInst.getActivityInstanceId());
            evt.setProcessInstanceId(event.getProcessInstanceId());
            evt.setApplicationContainerId(event.getApplicationContainerId());
            // The event's fields are copied into its DB object first, otherwise createHistory
            // would persist stale data.
            evt.updateDBObj();
            dbs.createHistory(evt.getDBObj());

            // Call AnalyticsEventListener to update analytics server
            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            // The analytics event is created from the history event just written, so this must
            // follow createHistory.
            analyticEventLstnr.createSubProcessCreatedEvent(dbs, evt, actInst, procInst);

            // Remote process instance URI needs to be set to activity instance
            procInst.updateForEnactment();
            // The instance URI is written to the activity instance row, where completion events
            // can later be matched to it.
            dbs.updatePFSubProcURI(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), actInst.getSubProcessInstanceURI());

            // Update states as per enactment algorithm
            // set state to running
            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(),
                    4);
            // also set it in the local process instance
            procInst.setActivityState(event.getConsumerId(), 4);
            // And also in the actInst
            actInst.setState(4);

            // Create notification
            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId = actInst.getProcessInstanceId();
            aind.activityInstanceState = actInst.getState();
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();
            
            // Add it to the enactmentResult
            enactmentResult.addNotificationEvent(aind);

            return enactmentResult;
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10092, e);
            sof.setParam(0, actDef.subProcessDefinitionURI);
            sof.setParam(1, tenantSwapLinkageUser);
            dLog.prnEx(sof, "createRemoteSubProcess(): ");
            throw sof;
        }
    }

    /**
     * Entry point for every event consumed by this activity; errors from any branch are wrapped as
     * 10456 after the definition's error Java actions have run.
     */
    @Override
    public EventSet handleEvent(
            TWFEvent event,
            DbService dbs) throws ServerOperationFailed
    {
        // Debug that the event handling has started
        dLog.prn(2, "handleEvent(): Started");
        
        // Returned as is for ignored and duplicate events, so those paths yield no notifications.
        EventSet enactmentResult = new EventSet();
        ProcessInstanceER procInst = null;
        ProcessDefinitionER procDef = null;
        ActivityInstanceStruct actInst = null;
        ActivityDefinitionStruct actDef = null;
        ArrowInstanceStruct[] expts = null;
        // After the loop, i < expts.length means the event type matched the label of expected
        // arrow i; i == expts.length means no match, which is also the outcome when there are no
        // expectations.
        int i = -1;

        try
        {
            procInst = event.getProcInst();
            procDef = procInst.getProcessDefinition();
            // Without a process definition no activity or arrow definition can be resolved, so
            // processing stops with error 10003.
            if (procDef == null)
                throw new ServerOperationFailed(10003);

            actInst = procInst.getActivityInstance(event.getConsumerId());

            // Ignore delayed events for child activities
            if (isDelayedEventForChildAct(procInst, actInst, event))
            {
                // Delayed events for child activities are marked handled with value 2 and
                // persisted, so they are not delivered again, and no state changes.
                event.setIsHandled(2);
                dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(),
                        event.getIsHandled());
                dLog.prn(2, "handleEvent(): Completed");
                return enactmentResult;
            }

            actDef = procDef.getActivityDefinition(actInst.getActivityDefinitionId());
            expts = procInst.getExpectations(actInst.getActivityInstanceId());

            // Check that the event is legal
            for(i=0;i<expts.length;i++)
            {
                // Each expectation's arrow definition is looked up and its label compared with the
                // event type; the first match ends the loop.
                ArrowDefinitionStruct arwDef = null;
                arwDef = procDef.getArrowDefinition(expts[i].arrowDefinitionId);
                if(event.getEventType().equals(arwDef.label))
                    break;
            }
            switch (actInst.getState())
            {
                // States 0 and 5 both accept activation: a matching arrow label or either edit
                // event is legal, anything else throws "Illegal event".
                case 0:
                case 5:
                    // __EditDeActivate passes this check too, but takes the same path as
                    // activation, so it also creates the remote sub process.
                    if ((i < expts.length) ||
                        event.getEventType().equals("__EditActivate") ||
                        event.getEventType().equals("__EditDeActivate"))
                    {
                        // The event is legal
                        if(event.getEventType().equals("__EditActivate") && actInst.getParentActInstanceId() > 0)
                            activateCompoundActivity(event, dbs, enactmentResult, actInst);

                        // The enactment context binds scripts and Java actions to this process
                        // instance and activity instance.
                        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl
                        (
                            procInst,
                            actInst.getActivityInstanceId()
                        );
                        // The body script and then the body Java action set run before the remote
                        // create, so they can change process data that the remote call may send.
                        if (ActivityFlags.hasBodyScript(actInst.getFlags()))
                            sec.evaluateScript ( actDef.bodyScript,
                                    ScriptTypesEnum.from_int(1).toString());

                        if (ActivityFlags.hasBodyJAction(actInst.getFlags()))
                            JavaActionEngine.executeJavaActionSet(actDef.bodyJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);

                        // The helper adds its notification to enactmentResult and returns the same
                        // set.
                        enactmentResult = createRemoteSubProcess(procInst,
                                                                  procDef,
                                                                  actInst,
                                                                  actDef,
                                                                  event,
                                                                  dbs,
                                                                  enactmentResult);

                        // Call AnalyticsEventListener to update analytics server
                         AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
                         // The node-activated analytics event is sent only after the remote create
                         // has succeeded, with -1 and an empty string as its fixed extra
                         // arguments.
                         analyticEventLstnr.createNodeActivatedEvent(dbs, event, actInst, -1L, "", procInst);

                    }
                    else
                        throw new ServerOperationFailed(10456,
                                "Illegal event : " + event.getEventType());
                    break;

                // In state 4 an event matching an expected arrow label is treated as a duplicate:
                // it is marked handled with value 2 and ignored.
                case 4:
                    if ((i < expts.length))
                    {
                        dLog.prn(1, "Received duplicate event: " + event.getEventType()
                                + ", id: " + event.getProducerId());
                        event.setIsHandled(2);
                        dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(),
                                event.getIsHandled());
                        return enactmentResult;
                    }
                    else if((event.getEventType().startsWith("__Complete") || event.getEventType().equals("__EditDeActivate")))
                    {
                        if(event.getEventType().equals("__EditDeActivate"))
                        {
                            // Deactivation moves straight to state 5 without mapping returned
                            // data, running the epilogue or activating any outgoing arrow.
                            procInst.setActivityState(event.getConsumerId(), 5);
                            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(), 5);

                            // Handled value 1 marks the event as processed, unlike the value 2
                            // used for ignored events.
                            event.setIsHandled(1);
                            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(),
                                    event.getIsHandled());

                            AINotificationData aind = new AINotificationData();
                            aind.eventType  = NotificationTypeEnum.StateChange.value();
                            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
                            aind.activityInstanceId = actInst.getActivityInstanceId();
                            aind.processInstanceId  = actInst.getProcessInstanceId();
                            aind.activityInstanceState = 5L;
                            aind.applicationContainerId = procInst.getApplicationContainerId();
                            aind.tenantId = procInst.getTenantId();
                            
                            // Add it to the enactmentResult
                            enactmentResult.addNotificationEvent(aind);

                            // Create the node closed audit event and notify the analytics server
                            TWFEvent nodeCloseEvent = createNodeClosedAuditEvent( dbs,   procInst, actInst, "__NodeClosed");

                            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
                            analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent, actInst, procInst);

                            return enactmentResult;
                        }
                        else
                        {
                            // Normal completion: data mapping, epilogue, state 5 and activation of
                            // the chosen outgoing arrow all happen inside the helper.
                            enactmentResult = completeRemoteSubProcess(procInst,
                                                                        actInst,
                                                                        actDef,
                                                                        event,
                                                                        enactmentResult,
                                                                        dbs);
                         }
                    }
                    else
                        throw new ServerOperationFailed(10456,
                                "Illegal event : " + event.getEventType());
                    break;

                // Only states 0, 4 and 5 are handled; any other state fails immediately.
                default:
                    throw new ServerOperationFailed(10456,
                            "Activity state unknown");
            }
        }
        catch (Exception e)
        {
            // Built first, but logged and thrown only after the error Java actions have run
            // successfully.
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);

            // Execute the error Java Actions
            try{
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl
            (
                procInst,
                actInst.getActivityInstanceId()
            );
            // Compares class names so that a ServerOperationFailed wrapping another exception
            // exposes the wrapped cause to the error actions; any other exception, or a
            // ServerOperationFailed without an Exception cause, is passed as is. The Class object
            // is loaded once and cached in the static field.
            if ( e.getClass().getName().equals ((serverOperationFailedClass==null?( serverOperationFailedClass=classForName("com.belnonex.iflow.common.exceptions.ServerOperationFailed")):serverOperationFailedClass).getName()) && e.getCause() instanceof Exception)
                sec.setLastException((Exception)e.getCause());
            else
                sec.setLastException(e);

            // If the error Java actions themselves fail, error 18117 is thrown in place of the
            // original 10456, which is then neither logged nor rethrown.
            JavaActionEngine.executeErrorJavaActionSet(actDef.errorJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);
            }
            catch (Exception ex) {
                ServerOperationFailed executeErrorJAFaild= new ServerOperationFailed(18117, ex);
                dLog.prnEx(executeErrorJAFaild, "handleEvent(): ");
                throw executeErrorJAFaild;
            }

            dLog.prnEx(sof, "handleEvent(): ");

            throw sof;
        }

        // Debug that the event handling has completed
        dLog.prn(2, "handleEvent(): Completed");

        return enactmentResult;
    }


    /**
     * Reports this element as an activity in the workflow meta model.
     */
    @Override
    public int getMetaType()
    {
        return WFElement.METATYPE_ACTIVITY.value();
    }

    /**
     * Derived from getActivityType so the int type code and the enum value cannot disagree.
     */
    @Override
    public int getType()
    {
        return getActivityType().value();
    }

    /**
     * Fixed activity type value 7, looked up through ActivityTypeValues.
     */
    @Override
    public ActivityTypeValues getActivityType()
    {
       return ActivityTypeValues.getFromInt(7);
    }

    /**
     * This method is called when the process has completed and takes care of updating the
     * process DataSetValue and also sends the __Activate event to the arrow which is next
     * to the activity which is currently being worked on
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    private  EventSet completeRemoteSubProcess(ProcessInstanceER procInst,
                                               ActivityInstanceStruct actInst,
                                               ActivityDefinitionStruct actDef,
                                               TWFEvent event,
                                               EventSet enactmentResult,
                                               DbService dbs)
            throws ServerOperationFailed
    {
        // Filled only after the data set and epilogue work, just before the activity state
        // changes.
        ArrowInstanceStruct[] oblgs = null;

        // Any failure in this method, including the missing-arrow error below, is rewrapped as
        // 10094.
        try
        {
            // Get data item values map
            Object obj = ObjectCache.convertBytesToObject(event.getEventData());
            Properties dataItemProperties = (Properties)obj;

            // Get data mapping from activity definition PD
            SubProcessPD privateData = null;
            DataMapping dataMap = null;
            // Private data is parsed from UTF-8 XML only when present and non-empty; with no
            // mapping the list stays empty and only "_custom" items reach the data set.
            if(actDef.privateData !=null && actDef.privateData.length !=0)
            {
                privateData = SubProcessPD.convertFromXML(new String(actDef.privateData,"UTF-8"));
                dataMap = privateData.getDataMapping();
            }
            Vector dataMapElemList = (dataMap != null) ? dataMap.getDataMappingElements() : new Vector();

            // sourceNames and targetNames are parallel to dataMapElemList: index i in each refers
            // to the same mapping element.
            String[] sourceNames = new String[dataMapElemList.size()];
            String[] targetNames = new String[dataMapElemList.size()];


            // Create lists of source and target data item IDs from data map
            for(int i = 0; i< dataMapElemList.size() ;i++)
            {
                sourceNames[i] = ((DataMappingElement)dataMapElemList.elementAt(i)).sourceDataSetElementIdentifier;
                targetNames[i] = ((DataMappingElement)dataMapElemList.elementAt(i)).targetDataSetElementIdentifier;
            }

            // Create a Vector to save temporarily the NameValueStructs with
            // modified data
            Vector temp = new  java.util.Vector();
            // Create a NameValueStruct to use later in the loop
            NameValueStruct tempNvs = null;

            // For every returned data item that is mapped back from the target, find the
            // process data item by the source name and collect its new value.
            Enumeration returnedDataItems = dataItemProperties.keys();

            // The current process data set is decoded once, looked up while mapping and written
            // back after all changes are applied.
            NameValueSet nvs = NameValueSet.convertFromByteArray(procInst.getDataSetValue());
            while(returnedDataItems.hasMoreElements())
            {
                String dataItemId = (String) returnedDataItems.nextElement();
                // Custom data items are taken over as they are
                if (dataItemId.startsWith("_custom")){
                    tempNvs = new NameValueStruct();
                    tempNvs.name = dataItemId;
                    tempNvs.id = dataItemId;
                    tempNvs.ve.value = (String) dataItemProperties.get(dataItemId);
                    temp.add(tempNvs);
                    continue;
                }
                // Every mapping element with this target is checked without stopping at the first,
                // so one returned item can feed several process data items.
                for(int i =0; i<targetNames.length; i++)
                {
                    if(dataItemId.equals(targetNames[i]))
                    {
                        DataMappingElement dme = (DataMappingElement) dataMapElemList.elementAt(i);

                        // Only elements flagged fromTarget copy data back into the calling
                        // process.
                        if(dme.fromTarget)
                        {
                            // The process data item is found by ID first and by name as a
                            // fallback, so the mapping's source identifier may hold either.
                            NameValueStruct piDataItem = nvs.getById(sourceNames[i]);
                            if(piDataItem == null)
                                piDataItem = nvs.get(sourceNames[i]);

                            tempNvs = new NameValueStruct();
                            String valueToSet = (String) dataItemProperties.get(dataItemId);

                            //evaluate dataset value if xpath expression is specified
                            valueToSet = evaluateXPathOnXML(dme, valueToSet);
                            tempNvs.ve.value = valueToSet;
                            if(piDataItem!=null)
                            {
                                tempNvs.id = piDataItem.id;
                                // The mapped entry takes the process item's ID and name, so the
                                // later modify call writes to the existing process item.
                                tempNvs.name = piDataItem.name;
                            }

                            // if current iflow dataitem is of Date type convert the value to iflow date
                            // format
                            if (piDataItem != null && piDataItem.ve.type == 9)
                            {
                                // Date-typed process items receive the value converted from XSD
                                // date form into the engine's date format.
                                tempNvs.ve.value = AsapUtils.convXsdDateToIflowDate(tempNvs.ve.value);
                            }

                            // if necessary, then data needs to be embedded into XML structure before
                            //  storing to process data set
                            tempNvs.ve.value = setValueInXMLStructure(dme, tempNvs.ve.value, piDataItem);
                            
                            // Changes are collected here and applied only after every returned
                            // item has been examined.
                            temp.add(tempNvs);
                        }
                    }
                }
            }

            // Apply the collected values to the process data set
            for(int k=0;k<temp.size();k++)
            {
                // Applied by name in collection order, so when two entries share a name the later
                // one wins.
                NameValueStruct uda = (NameValueStruct) temp.elementAt(k);
                nvs.modify(uda.name,uda.ve.value);
            }
            
            // The modified set is serialized back onto the process instance; it reaches the
            // database through updateForEnactment below.
            procInst.setDataSetValue(NameValueSet.convertToByteArray(nvs));


            // Executing Epilogue Script / Java Action Set
            ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl
            (
                procInst,
                actInst.getActivityInstanceId()
            );
            // Check if the activity has any Epilogue Script
            if (ActivityFlags.hasEpilogScript(actInst.getFlags()))
                sec.evaluateScript ( actDef.epilogueScript,
                        ScriptTypesEnum.from_int(2).toString());
            
            if (actDef.epilogueJavaActionSet != null && actDef.epilogueJavaActionSet.length() > 0)
                JavaActionEngine.executeJavaActionSet(actDef.epilogueJavaActionSet, procInst.getProcessDefinition().getErrorActionSet(), sec);

            // The outgoing arrow name is the text after the first colon: "__Complete:Approve"
            // gives "Approve". Without a colon indexOf returns -1, so the whole type, such as
            // "__Complete", is used as the arrow name.
            int index =  event.getEventType().indexOf(":");
            String choiceArrow = event.getEventType().substring(index+1);
            boolean choiceArrowFound = false;

            // Get obligations of the activity instance
            oblgs = procInst.getObligations(actInst.getActivityInstanceId());

            // Update the procInst before updating the db Object

            //PI.Update with the new dataset
            procInst.updateForEnactment();

            // Update state in db
            dbs.updatePFState(DbObjectTypeEnum.ActivityInstance, event.getConsumerId(),
                    5);

            event.setIsHandled(1);
            dbs.updatePFisHandled(DbObjectTypeEnum.History, event.getHistoryId(),
                    event.getIsHandled());
            
            // update state in memory
            procInst.setActivityState(event.getConsumerId(),
                                      5);

            AINotificationData aind = new AINotificationData();
            aind.eventType = NotificationTypeEnum.StateChange.value();
            aind.eventClass = NotificationClassEnum.ActivityInstance.value();
            aind.activityInstanceId = actInst.getActivityInstanceId();
            aind.processInstanceId  = actInst.getProcessInstanceId();
            aind.activityInstanceState = 5L;
            aind.applicationContainerId = procInst.getApplicationContainerId();
            aind.tenantId = procInst.getTenantId();            
            // Add it to the enactmentResult
            enactmentResult.addNotificationEvent(aind);

            // Create the node closed audit event and notify the analytics server
            TWFEvent nodeCloseEvent   = createNodeClosedAuditEvent( dbs, procInst, actInst, "__NodeClosed");
            AnalyticEventListener analyticEventLstnr = AnalyticEventListenerFactory.getInstance(procInst.getTenantId());
            analyticEventLstnr.createNodeClosedEvent(dbs, nodeCloseEvent, actInst, procInst);

            // In this case an Activate event needs to be sent to the arrow after the current activity
            for (int s=0; s < oblgs.length; s++)
            {

                // Only the first obligation whose label equals the chosen arrow name is activated.
                if(choiceArrow.equals(oblgs[s].label))
                {
                    choiceArrowFound = true;

                    // Builds an "__Activate" event from this activity to the arrow instance,
                    // carrying over the process instance, transaction flag and application
                    // container from the incoming event.
                    TWFEvent evt = new TWFEvent();
                    evt.setEventType("__Activate");
                    evt.setEventCode(0);
                    evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
                    evt.setTimeStamp(new Date().getTime());
                    evt.setResponsible("__process");
                    evt.setIsHandled(0);
                    evt.setProducerType(WFElement.METATYPE_ACTIVITY);
                    evt.setProducerId(event.getConsumerId());
                    evt.setConsumerType(WFElement.METATYPE_ARROW);
                    evt.setConsumerId(oblgs[s].arrowInstanceId);
                    evt.setProcessInstanceId(event.getProcessInstanceId());
                    evt.setProcInst(event.getProcInst());
                    evt.setInTxn(actInst.isInTxn());
                    evt.setApplicationContainerId(event.getApplicationContainerId());

                    // Call the Activate event that will activate the next activity in the process
                    ArrowType arrwType = new Arrow("Arrow", 0,"Arrow",false,true,true);
                    arrwType.handleEvent(evt,dbs,enactmentResult);

                    break;
                }
            }
            // No matching label raises 10089 naming the arrow and activity instance; the outer
            // catch rewraps it as 10094. The state and notification steps above have already run
            // on dbs by then.
            if(!choiceArrowFound)
            {
                ServerOperationFailed sof = new ServerOperationFailed(10089);
                sof.setParam(0, choiceArrow);
                sof.setParam(1, actInst.getActivityInstanceId());
        
                dLog.prnEx(sof, "completeRemoteSubProcess(): ");
                throw sof;
            }

        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10094,e);
            dLog.prnEx(sof, "completeRemoteSubProcess(): ");
            throw sof;
        }
        
        return enactmentResult;
    }

    
    /**
     * Places a returned value into the process item's XML when the mapping has a source XPath;
     * otherwise the value is returned unchanged.
     */
    private String setValueInXMLStructure(DataMappingElement dme, String valueToSet,
                                          NameValueStruct piDataItem) throws Exception
    {
        if (dme.getXPathForSourceDataSetElement() != null)
        {
            // check that current data item is the XML type
            if (piDataItem.ve.type == 11)
            {
                // first find out what type of node we are storing into
                int nodeType = XMLConversions.getNodeType(piDataItem.ve.value, dme.getXPathForSourceDataSetElement());
                Document resultDoc = null;
                // Attribute and text nodes get the value as plain text; any other node type has
                // the value embedded as an XML substructure.
                if(nodeType == Node.ATTRIBUTE_NODE || nodeType == Node.TEXT_NODE)
                {
                    // simply set value
                    resultDoc = XMLConversions.setElementValue(piDataItem.ve.value,
                                                               dme.getXPathForSourceDataSetElement(),
                                                               valueToSet);
                }
                else
                {
                    // embed element into current structure
                    resultDoc = XMLConversions.setSubstructureInDocument(piDataItem.ve.value,
                                                                         dme.getXPathForSourceDataSetElement(),
                                                                         valueToSet);
                }
                // The whole updated document is serialized and becomes the new value of the
                // process item.
                return XMLConversions.convertDomToString(resultDoc, false);
            }
            else
            {
                // non XML data item has XPath expression in map!
                throw new ModelException(30305);
            }
        }
        // value set directly without modifying data item
        return valueToSet;
    }


    /**
     * With a target XPath, reduces the returned XML to the addressed part: the string value for an
     * attribute or text node, or the serialized node otherwise. Without one the value passes
     * through unchanged.
     */
    private String evaluateXPathOnXML(DataMappingElement dme, String valueToSet)
        throws Exception, ModelException, TransformerException, UnsupportedEncodingException
    {
        if (dme.getXPathForTargetDataSetElement() != null)
        {
            int nodeType = XMLConversions.getNodeType(valueToSet, dme.getXPathForTargetDataSetElement());
            if(nodeType == Node.ATTRIBUTE_NODE || nodeType == Node.TEXT_NODE)
            {
                valueToSet = XMLConversions.getElementValue(valueToSet, dme.getXPathForTargetDataSetElement());
            }
            else
            {
                valueToSet = XMLConversions.convertDomToString(XMLConversions.getNodeFromDocument(valueToSet,
                                                                     dme.getXPathForTargetDataSetElement()), false);
            }
        }

        // return value to set
        return valueToSet;
    }
   
 /**
  * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called inside
  * the handleEvent condition without a checked handler.
  */
 static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
