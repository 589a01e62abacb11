/*
 * Rebuilds analytics events for a time window from stored workflow history rows and comment
 * records. A caller sets the window with the setters and then calls retrieveEventBatch, which
 * validates it and runs getMissedEvents. That method pages history rows through a
 * MissedEventReader and classifies each with getEventType, then addAnalyticsEvent builds the
 * matching event, looking up process, tenant and activity details and decoding the row's event
 * data through small helper parsers. Comment events are appended after the history rows and the
 * list is sorted by occurrence time. The bean keeps the window, the highest history id recorded
 * and the current reader in instance fields between calls, and passes that id to every history
 * read.
 */
package com.belnonex.ibpm.analytics.eventretrieval;

import com.belnonex.ibpm.analytics.dataobjects.UDAInformation;
import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.ibpm.analytics.eventsimpl.CommentAdded;
import com.belnonex.ibpm.analytics.eventsimpl.CommentDeleted;
import com.belnonex.ibpm.analytics.eventsimpl.CommonInformation;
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
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.serveree.impl.metamodel.WFElement;

import java.awt.Point;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Holds the window and the history cursor in instance fields, so what a call returns depends on
 * what earlier calls on the same instance recorded; the EJB lifecycle callbacks are empty and
 * reset nothing.
 */
public class MissedEventProvider implements SessionBean {

  private static final long serialVersionUID = 1L;

  private DebugLog dLog = new DebugLog("MissedEventProvider", 1);

  /**
   * Separates names in owner lists and in the new-assignee part of a reassignment event type.
   */
  private static final String COMMA_DELIMITER = ",";

  /**
   * The colon splits event type strings: its presence separates work item from process suspend and
   * resume and marks outgoing-arrow events; text before the last colon is the arrow name, text
   * after it the new assignees.
   */
  private static final String COLON_DELIMITER = ":";

  /**
   * Row count asked of the reader per read and the point at which the history loop stops
   * converting rows; the returned array can still hold more, because one row may add several
   * events and comment events are appended after the cap check.
   */
  private static final int BATCH_SIZE = 500;

  /**
   * Start of the window; a value of 0 or less counts as unset, and retrieveEventBatch rejects it
   * only when the end is unset too.
   */
  private long startTime = -1L;

  /**
   * End of the window; when it is 0 or less at retrieval it is replaced by the current time and
   * that value is stored, so later calls reuse it instead of a fresh clock reading.
   */
  private long endTime = -1L;

  /**
   * Highest history id recorded so far, starting at -1; it is passed to every history read and
   * only grows (see recordHistoryId). Setting a new time range does not reset it.
   */
  private long historyId = -1L;
  
  /**
   * Reader for the running getMissedEvents call; addAnalyticsEvent and getEventType read through
   * it, so they only work while that call runs and before its connection is closed.
   */
  private MissedEventReader reader = null;
  
  /**
   * Sets both bounds in one call; validation is deferred to retrieveEventBatch.
   */
  public void setTimeRange(long startTime, long endTime) throws RemoteException {
    this.startTime = startTime;
    this.endTime = endTime;
  }

  public void setStartTime(long startTime) throws RemoteException {
    this.startTime = startTime;
  }

  public void setEndTime(long endTime) throws RemoteException {
    this.endTime = endTime;
  }

  /**
   * Validates the window and returns the next batch. Example: start 0 and end 0 fails with 30200;
   * start 1000 and end 0 sets the end to the current time and proceeds; start 5000 and end 4000
   * fails with 30201. A start of 0 or less with a positive end is accepted.
   */
  public CommonEvent[] retrieveEventBatch() throws java.rmi.RemoteException, ServerOperationFailed { // NOSONAR

    dLog.prn(2, "retrieveEventBatch(): Started");

    ServerOperationFailed sof = null;

    if (startTime <= 0 && endTime <= 0) {
      sof = new ServerOperationFailed(30200);
      dLog.prnEx(sof, "retrieveEventBatch: ");
      throw sof;
    }

    if (endTime <= 0) {
      endTime = System.currentTimeMillis();
    }

    // Checked after the end is filled in, so a start in the future with an unset end is rejected
    // against the current time.
    if (startTime > endTime) {
      sof = new ServerOperationFailed(30201);
      dLog.prnEx(sof, "retrieveEventBatch: ");
      throw sof;
    }
    dLog.prn(2, "retrieveEventBatch(): Completed");
    return getMissedEvents();

  }

  /**
   * Runs the paging loop. Each pass reads up to BATCH_SIZE history rows, converts them until the
   * event list reaches BATCH_SIZE, appends comment events for the window and sorts the list by
   * time. Another pass runs only when the read returned a full batch and the list is still under
   * the cap, so a short read ends the loop. DbOperationFailed from the reader becomes
   * ServerOperationFailed 30202; conversion failures leave addAnalyticsEvent already wrapped.
   */
  private CommonEvent[] getMissedEvents() throws ServerOperationFailed {

    dLog.prn(2, "getMissedEvents(): Started");

    CommonEvent[] missedEvents = null;
    HistoryStruct[] historyArray = null;
    Vector events = new Vector();
    long activityDefId = -1;
    long activityInstId = -1;
    MissedEventReader.ProcessDetailsStruct procStruct = null;
    CommonEvent analyticsEvent = null;
    MissedEventReader.TenantDetailsStruct tenantStruct = null;
    try {
      // A new reader is created on every call. The connection is closed when the loop ends,
      // whether it completes or ends by an exception.
      this.reader = new MissedEventReader();
      try {
      do {
        // Passes the highest id recorded so far as the position to continue from; because
        // recordHistoryId runs before each conversion, that id covers every row handled in earlier
        // passes and earlier calls.
        historyArray = this.reader.getMissedEventsFromDB(startTime, endTime, historyId, BATCH_SIZE);
        if (historyArray != null) {
          for (int i = 0; i < historyArray.length; i++) {
            // Stops converting once the cap is reached; rows skipped here are not recorded in
            // historyId, so the cursor stays at the last row converted.
            if (events.size() >= BATCH_SIZE) {
              break;
            }

            HistoryStruct history = historyArray[i];
            // The cursor moves before conversion, so a row whose conversion throws is still
            // recorded as processed on this instance.
            recordHistoryId(history.historyId);
            addAnalyticsEvent(history, events);

          }
        }

        // retrieve comment events (added and deleted)

        CommentStruct[] commentStruct = this.reader.getCommentEvents(startTime, endTime, BATCH_SIZE, events);
        // Comments are fetched on every pass for the whole window, with the list built so far
        // handed to the reader. Type 1 marks a comment on an activity: its consumer id is the
        // activity instance, whose definition id is looked up; any other type carries -1 for both
        // activity ids.
        for (int i = 0; i < commentStruct.length; i++) {
          if (commentStruct[i].getType() == 1) {
            MissedEventReader.ActivityDetailsStruct actStruct = this.reader.getActivityDetails(commentStruct[i].getConsumerId());
            activityDefId = actStruct.activityDefinitionId;
            activityInstId = commentStruct[i].getConsumerId();
          } else {
            activityDefId = -1;
            activityInstId = -1;
          }

          // Process and tenant details are looked up for each comment, the tenant through the
          // process's application container id.
          procStruct = this.reader.getProcessDetails(commentStruct[i].getProcessInstanceId());
          tenantStruct = this.reader.getTenantDetails(procStruct.applicationContainerId);

          // A deletion timestamp other than -1 adds a CommentDeleted event in addition to the
          // CommentAdded below; CommentAdded is produced for every comment, deleted or not.
          if (commentStruct[i].getDeletedTimestamp() != -1) {
            /* GENERATE COMMENTDELETED EVENT */
            analyticsEvent = new CommentDeleted(commentStruct[i].getCommentId(), commentStruct[i].getProcessInstanceId(), commentStruct[i].getDeletedTimestamp(), commentStruct[i].getUserId(), procStruct.procDefName, procStruct.applicationName, procStruct.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
            if (analyticsEvent != null) {
              events.addElement(analyticsEvent);
            }
          }

          // activityDefId and activityInstId are reassigned for each comment, so a process comment
          // never carries the ids of an earlier activity comment.
          analyticsEvent = new CommentAdded(commentStruct[i].getCommentId(), commentStruct[i].getProcessInstanceId(), commentStruct[i].getAddedTimestamp(), commentStruct[i].getUserId(), procStruct.procDefName, procStruct.applicationName, procStruct.procDefId, activityDefId, activityInstId, commentStruct[i].getComment(), commentStruct[i].getType(), procStruct.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          if (analyticsEvent != null) {
            events.addElement(analyticsEvent);
          }

        }
        // Sorts ascending by occurrence time; Collections.sort is stable, so events with equal
        // times keep their relative order.
        MissedHistorySort missedHistorySort = new MissedHistorySort();
        Collections.sort(events, missedHistorySort);

      } while (historyArray != null && historyArray.length == BATCH_SIZE && events.size() < BATCH_SIZE);
      } finally {
        this.reader.closeConnection();
      }

    } catch (DbOperationFailed dbf) {
      ServerOperationFailed sof = new ServerOperationFailed(30202, dbf);
      dLog.prnEx(sof, "getMissedEvents: ");
      throw sof;
    }

    // The target array is typed CommonInformation[], so each collected event must be an instance
    // of CommonInformation or the copy throws ArrayStoreException; an empty list gives an empty
    // array.
    missedEvents = (CommonEvent[]) events.toArray(new CommonInformation[events.size()]);

    dLog.prn(2, "getMissedEvents(): Completed");

    return missedEvents;

  }

  /**
   * Converts one history row into zero or more events appended to events. Process details of the
   * row's instance and the tenant of its application container are read before the switch, for
   * every row, including rows mapped to -1. A DbOperationFailed becomes 30202, any other exception
   * 31529, and a null row adds nothing.
   */
  private void addAnalyticsEvent(HistoryStruct history, Vector events) throws ServerOperationFailed {
    dLog.prn(2, "addAnalyticsEvent(): Started");
    long targetDefId = -1;
    Collection udas = null;
    MissedEventReader.ProcessDetailsStruct procStruct = null;
    MissedEventReader.ActivityDetailsStruct actStruct = null;
    Point actULPoint = null;
    MissedEventReader.TenantDetailsStruct tenantStruct = null;

    CommonEvent analyticsEvent = null;
    if (history != null) {
      // Classification may itself query the reader for arrow names and activity details.
      int eventType = getEventType(history);
      try {

        procStruct = this.reader.getProcessDetails(history.processInstanceId);
        tenantStruct = this.reader.getTenantDetails(history.applicationContainerId);
        switch (eventType) {

        // Process creation takes its tracked UDA values from the row's event data.
        case 1:
          udas = getTrackedUdas(history.eventData);

          analyticsEvent = new ProcessCreated(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, procStruct.procDefId, procStruct.procInstName, udas, procStruct.processInstanceType, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          // A local parent has a parent process id and no parent URI and is described from its own
          // process details; a remote parent has id -1 and a non-empty URI, which is parsed
          // instead. With neither, no parent is set.
          if (procStruct.parentProcId != -1 && (procStruct.parentProcessURI == null || procStruct.parentProcessURI.length() == 0)) {

            MissedEventReader.ProcessDetailsStruct parentProcStruct = this.reader.getProcessDetails(procStruct.parentProcId);
            // The activity that started this instance is found by this instance's id; its
            // definition and instance ids become the parent activity fields, and this row's server
            // name is used as the parent server.
            MissedEventReader.ActivityDetailsStruct actDetailStruct = this.reader.getActivityFromSubProc(history.processInstanceId);

            ((ProcessCreated) analyticsEvent).setParentInformation(actDetailStruct.activityDefinitionId, actDetailStruct.activityDefinitionName, parentProcStruct.procDefName, procStruct.parentProcId, parentProcStruct.procInstName, history.serverName, parentProcStruct.procDefId, actDetailStruct.activityInstanceId);

          } else if (procStruct.parentProcId == -1 && procStruct.parentProcessURI != null && procStruct.parentProcessURI.length() > 0) {

            //Parent process is a remote process known only by its URI
            setParentInformationForRemoteProc(procStruct.parentProcessURI, analyticsEvent);

          }
          addEvent(analyticsEvent, events);
          break;

        case 2:

          // Process start also carries the process due date from the process details.
          analyticsEvent = new ProcessStarted(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, procStruct.procDefId, procStruct.procInstName, procStruct.dueDate, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 3:

          // A sub-process creation row names the spawning activity as its consumer, so the
          // consumer id is read as an activity instance.
          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new SubProcessCreated(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 4:

          analyticsEvent = new ProcessClosed(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 5:

          analyticsEvent = new ProcessAborted(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 6:

          analyticsEvent = new ProcessSuspended(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 7:

          analyticsEvent = new ProcessResumed(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 9:
          // UDA changes and the owner list are decoded from the event data in separate parses;
          // owners are null, not an empty array, when the data holds none.
          udas = getTrackedUdas(history.eventData);
          String commaSeparatedOwners = getCommaSeparatedOwners(history.eventData);
          String [] newOwners = getOwners(commaSeparatedOwners);
          analyticsEvent = new ProcessModified(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, newOwners, udas, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 8:

          // Explicit terminate rows become ProcessError; the check after the switch excludes this
          // code so such a row is not reported twice.
          analyticsEvent = new ProcessError(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 10:
          // The event data may list several activated activity instances, each producing its own
          // NodeActivated with the row's shared fields. When the data cannot be decoded or holds
          // no list, the row's consumer id is the only activity.
          long[] activatedActivityIds = null;
          try {
            HistoryEventDataStruct eventData = HistoryEventDataStruct.convertFromByteArray(history.eventData);
            activatedActivityIds = eventData.getActivatedActivityIds();
          } catch (Exception e) {
            // ignore the exception. We can continue to get ActivityId from consumerId
          }
          if (activatedActivityIds == null) {
            activatedActivityIds = new long[1];
            activatedActivityIds[0] = history.consumerId;
          }
          
          for (int i = 0; i < activatedActivityIds.length; i++) {
            actStruct = this.reader.getActivityDetails(activatedActivityIds[i]);
            // A local sub-process (id other than -1) takes this row's server name; a non-empty
            // sub-process URI overrides both with the URI host and the id parsed from it, which is
            // -1 if the URI has neither recognised form.
            String subProcessServerName = "";
            long subProcessId = actStruct.subProcessId;
            if (subProcessId != -1) {
              subProcessServerName = history.serverName;
            }
            
            if (actStruct.subProcURI != null && actStruct.subProcURI.length() > 0) {
              String subProcessURI = actStruct.subProcURI;
              subProcessServerName = getSubProcessServerName(subProcessURI, "");
              subProcessId = getSubProcessId(subProcessURI);
            }
            analyticsEvent = new NodeActivated(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, actStruct.dueDate, subProcessServerName, subProcessId, actStruct.activityInstanceId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
            addEvent(analyticsEvent, events);
          }
          break;

        case 11:
        case 27:

          // Codes 11 and 27 both yield NodeClosed for the row's activity instance.
          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new NodeClosed(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 12:

          // Choice on an outgoing arrow: work time and target activity come from the event data,
          // and the arrow name is the event type up to its last colon, so "Approve:x" gives
          // "Approve".
          long workTime = getWorkTime(history.eventData);
          targetDefId = getTargetActDefId(history.eventData);
          String targetActivityDefinitionName = getTargetActDefName(history.eventData);
          String arrowName = getArrowName(history.eventType);
          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new NodeMakeChoice(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, arrowName, targetDefId, targetActivityDefinitionName, workTime, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;
          
        case 13:
          
            // Reached only when validateVotingEvent found a target activity in the event data;
            // carries the same arrow and target fields as a choice but no work time.
            targetDefId = getTargetActDefId(history.eventData);
            targetActivityDefinitionName = getTargetActDefName(history.eventData);
            actStruct = this.reader.getActivityDetails(history.consumerId);
            arrowName = getArrowName(history.eventType);
            analyticsEvent = new NodeVotingResult(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, arrowName, targetDefId, targetActivityDefinitionName, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
            addEvent(analyticsEvent, events);
            break; 
            
        case 14:

          // Rows named __StartWork map here and record the work time held in their event data.
          actStruct = this.reader.getActivityDetails(history.consumerId);
          workTime = getWorkTime(history.eventData);
          analyticsEvent = new NodeRecordWorkTime(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, workTime, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 15:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new WorkItemAccepted(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 16:

          // The former assignee comes from the event data, the new assignees from the event type
          // after its last colon.
          actStruct = this.reader.getActivityDetails(history.consumerId);
          String formerAssignee = getFormerAssignee(history.eventData);
          String[] newAssignees = getNewAssignees(history.eventType);
          analyticsEvent = new WorkItemReassigned(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, formerAssignee, newAssignees, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 17:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new WorkItemDeclined(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 18:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new WorkItemSuspended(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 19:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new WorkItemResumed(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionId, actStruct.activityDefinitionName, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 21:

          // Sub-process error and abort are reported on the activity that owns the sub-process, so
          // the consumer id is read as an activity instance.
          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new SubProcessError(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 20:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new SubProcessAborted(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 22:

          actStruct = this.reader.getActivityDetails(history.consumerId);
          analyticsEvent = new NodeRecall(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.consumerId, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        case 25:

          // Activity details come from the dynamic-activity lookup; name, description, owner,
          // order, priority, due date, position and parent instance come from the decoded event
          // data. A decoding failure is not caught here and surfaces as 31529.
          actStruct = this.reader.getDynamicActivityDetails(history.consumerId);
          byte[] eventDataPrivateDate = history.eventData;
          HistoryEventDataStruct eventData = HistoryEventDataStruct.convertFromByteArray(eventDataPrivateDate);

          actULPoint = new Point(eventData.getActInstPosX(), eventData.getActInstPosY());
          analyticsEvent = new NodeCreated(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.consumerId, eventData.getActInstName(), eventData.getActInstDesc(), eventData.getActInstOwner(), eventData.getActInstOrder(), eventData.getActInstPriority(), eventData.getActInstDueDate(), actULPoint, eventData.getParentActInstId(), history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);

          addEvent(analyticsEvent, events);
          break;

        case 26:

          // A dynamic node edit mirrors creation without the owner and parent instance fields.
          actStruct = this.reader.getDynamicActivityDetails(history.consumerId);
          eventDataPrivateDate = history.eventData;
          eventData = HistoryEventDataStruct.convertFromByteArray(eventDataPrivateDate);

          actULPoint = new Point(eventData.getActInstPosX(), eventData.getActInstPosY());
          analyticsEvent = new NodeModified(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, actStruct.activityDefinitionName, actStruct.activityDefinitionId, history.consumerId, eventData.getActInstName(), eventData.getActInstDesc(), eventData.getActInstOrder(), eventData.getActInstPriority(), eventData.getActInstDueDate(), actULPoint, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);
          addEvent(analyticsEvent, events);
          break;

        // Rows classified as -1 produce no event, although the process and tenant lookups above
        // have already run.
        case -1:
           break;      
        }

      } catch (DbOperationFailed dbf) {
        ServerOperationFailed sof = new ServerOperationFailed(30202, dbf);
        dLog.prnEx(sof, "addAnalyticsEvent: ");
        throw sof;
      } catch (Exception e) {
        ServerOperationFailed sof = new ServerOperationFailed(31529, e);
        dLog.prnEx(sof, "addAnalyticsEvent: ");
        throw sof;
      }

      //Terminate is treated as error for analytics purpose
      if (analyticsEvent != null && eventType != 8 && history.isHandled == 3) {
        CommonEvent terminateEvent = new ProcessError(history.historyId, history.processInstanceId, history.timestamp, history.responsible, procStruct.procDefName, procStruct.applicationName, history.applicationContainerId, tenantStruct.tenantName, tenantStruct.tenantId);

        addEvent(terminateEvent, events);
      }

    }
    dLog.prn(2, "addAnalyticsEvent(): Completed");
  }

  public long  getSubProcessId(String subProcessURI) {

    dLog.prn(2, "getSubProcessId(): Started");
    long subProcessId = -1;

    try {
      int index1 = subProcessURI.indexOf("/_wfxml/");
      if (index1 != -1) {
        // Searching for "/service/p" only after "/_wfxml/" ignores any earlier occurrence in the
        // host or path.
        String part = subProcessURI.substring(index1);
        String serviceIdentifier = "/service/p";
        int index2 = part.indexOf(serviceIdentifier);
        if (index2 != -1) {
          part = part.substring(index2 + serviceIdentifier.length());
          int index3 = part.indexOf("?");
          if (index3 != -1) {
            part = part.substring(0, index3);
            try {
              subProcessId = Long.parseLong(part);
            } catch (NumberFormatException nfe) {
              dLog.prnEx(nfe, "getSubProcessId: ");
            }
          }
        }
      } else {
        String procInstIdentifier = "/ProcInst.jsp?pid=";
        int index4 = subProcessURI.indexOf(procInstIdentifier);
        if (index4 != -1) {
          String part = subProcessURI.substring(index4 + procInstIdentifier.length());
          try {
            subProcessId = Long.parseLong(part);
          } catch (NumberFormatException nfe) {
            dLog.prnEx(nfe, "getSubProcessId: ");
          }
        }
      }
    } catch (StringIndexOutOfBoundsException e) {
      dLog.prnEx(e, "getSubProcessId: ");
    }

    dLog.prn(2, "getSubProcessId(): Completed");

    return subProcessId;
  }

  /**
   * Skips null so callers can pass an event without checking it.
   */
  private void addEvent(CommonEvent analyticsEvent, Vector events) {

    dLog.prn(2, "addEvent(): Started");

    if (analyticsEvent != null) {
      events.addElement(analyticsEvent);
    }

    dLog.prn(2, "addEvent(): Completed");

  }

  // Maps the history event type to the numeric codes handled in addAnalyticsEvent
  private int getEventType(HistoryStruct history) {

    dLog.prn(2, "getEventType(): Started");

    // Test order matters because startsWith also matches longer names: __StartWork (14) and
    // __SuspendWork (-1, ignored) are tested before __Start and __Suspend. The result is -1 for a
    // null row, a null event type, or a name no branch claims.
    int intEventType = -1;
    String eventType = "";
    if (history != null && history.eventType != null) {
      eventType = history.eventType;

      if (eventType.startsWith("__ProcessCreated")) {
       
        intEventType = 1;

      } else if (eventType.startsWith("__StartWork")) {

        intEventType = 14;

      } else if (eventType.startsWith("__SuspendWork")){ 
          intEventType = -1;
      
      } else if (eventType.startsWith("__Start")) {

        intEventType = 2;
         
      } else if (eventType.startsWith("__Close")) {
        
        intEventType = 4;

      } else if (eventType.startsWith("__Abort")) {
        
        intEventType = 5;

      } else if (eventType.startsWith("__Suspend")) {
        
        //Process vs WorkItem suspend
        if (eventType.indexOf(COLON_DELIMITER) == -1) {

          intEventType = 6;

        } else {

          intEventType = 18;

        }
        
      } else if (eventType.startsWith("__Resume")) {

        //Process vs WorkItem resume
        if (eventType.indexOf(COLON_DELIMITER) == -1) {
          
          intEventType = 7;
          
        } else {

          intEventType = 19;

        }

      } else if (eventType.startsWith("__CommitEdit") || 
                 eventType.startsWith("__EditMigrate") || 
                 eventType.startsWith("__UDATracking")||
                 eventType.startsWith("__JavaActionExecuted")) {
          
        intEventType = 9;
        
      } else if (eventType.startsWith("__Accept")) {

        intEventType = 15;
        
      } else if (eventType.startsWith("__Reassign")) {

        intEventType = 16;

      } else if (eventType.startsWith("__Decline")) {

       
        intEventType = 17;

      }  else if(eventType.startsWith("Create-Sub-Process") ||
                 eventType.startsWith("Create-Remote-Sub-Process")) {

        intEventType = 3;

      } else if ((eventType.startsWith("__Activate") || eventType.startsWith("__EditActivate"))
          && history.consumerType.equals(WFElement.METATYPE_ACTIVITY)) {

          intEventType = 10;

      } else if (eventType.startsWith("__Terminate")) {

        intEventType = 8;
        
      } else if (eventType.startsWith("__SubprocessError")) {

        intEventType = 21;
        
      } else if (eventType.startsWith("__SubProcessAbort")) {

        // A sub-process abort counts only when reported on an activity; on a process or any other
        // consumer type the result stays -1.
        if (history.consumerType.equals(WFElement.METATYPE_ACTIVITY)) {
          intEventType = 20;
        } else if (history.consumerType.equals(WFElement.METATYPE_PROCESS)) {
          intEventType = -1;
        }
        
      } else if ((eventType.startsWith("__NodeClosed")) || 
                 ((eventType.startsWith("__ActivityAbort")))) {

        intEventType = 11;

      } else if (eventType.startsWith("__RecallActivate")) {
        
        intEventType = 22;

      } else if (eventType.startsWith("__DynamicNodeInstanceCreated")) {
        
        intEventType = 25;

      } else if (eventType.startsWith("__DynamicNodeInstanceEdited")) {
        
        intEventType = 26;

      // remaining activity events are named after an arrow
      } else if (history.consumerType.equals(WFElement.METATYPE_ACTIVITY) && !isStandardEvent(eventType)) {

        // a colon marks an outgoing arrow, otherwise the arrow is incoming
        int index = eventType.indexOf(COLON_DELIMITER);
        // The name must begin with one of the activity's outgoing arrow names, and the activity
        // type then decides: types 2, 14 and 13 give a choice (12); type 10 gives a voting result
        // (13) only when the event data names a target activity; other types stay -1.
        if (index != -1) {
          try {
            String[] arrows = this.reader.getOutGoingArrows(history.consumerId);
            if (verifyArrowNameInEventType(eventType, arrows)) {
              MissedEventReader.ActivityDetailsStruct actStruct = this.reader.getActivityDetails(history.consumerId);

              if (actStruct.activityType == 2L || 
                  actStruct.activityType == 14L || 
                  actStruct.activityType == 13L) {
                intEventType = 12;
              } else if (actStruct.activityType == 10L && validateVotingEvent(history)){
                intEventType = 13;
              }
            }
          } catch (DbOperationFailed dbf) {
            // A lookup failure is only logged and leaves -1, so the row is dropped instead of
            // failing the batch.
            dLog.prnEx(dbf, "getEventType: ");
          }
        } else {
          try {
            // A match against the activity's incoming arrow names counts as an activation (10).
            String[] arrows = this.reader.getIncomingArrows(history.consumerId);
            if (verifyArrowNameInEventType(eventType, arrows)) {
              intEventType = 10;
            }
          } catch (DbOperationFailed dbf) {
            dLog.prnEx(dbf, "getEventType: ");
          }
        }
      }
      dLog.prn(2, "getEventType(): Completed");
    }
    return intEventType;
  }
  
  /**
   * Lists the engine's own event prefixes so that only names outside the list are tried as arrow
   * names; a listed prefix that getEventType does not handle earlier, such as __Read, __Complete
   * or __TimerEvent, maps to -1.
   */
  private boolean isStandardEvent(String eventType) {

    dLog.prn(2, "isStandardEvent(): Started");

    boolean stdEvent = false;

    // contains most common event types with history
    if (eventType.startsWith("__TimerEvent") || 
        eventType.startsWith("__Accept") || 
        eventType.startsWith("__EditActivate") ||
        eventType.startsWith("__EditDeActivate") ||
        eventType.startsWith("__Decline") ||
        eventType.startsWith("__Read") ||
        eventType.startsWith("__Reassign") ||
        eventType.startsWith("__EditReset") ||
        eventType.startsWith("__Resume") || 
        eventType.startsWith("__Complete") || 
        eventType.startsWith("__SubProcessAbort") || 
        eventType.startsWith("__SubProcessEvent") ||
        eventType.startsWith("__Suspend") || 
        eventType.startsWith("__Activate") || 
        eventType.startsWith("__StartWork")|| 
        eventType.startsWith("__SuspendWork")||
        eventType.startsWith("Create-Remote-Sub-Process")||
        eventType.startsWith("Create-Sub-Process")||
        eventType.startsWith("__SubprocessError")||
        eventType.startsWith("__UDATracking")||
        eventType.startsWith("__Activate")||
        eventType.startsWith("__Deactivate")||
        eventType.startsWith("__Start")||
        eventType.startsWith("__CommitEdit")||
        eventType.startsWith("__ProcessCreated")||
        eventType.startsWith("__Close")||
        eventType.startsWith("__Suspend")||
        eventType.startsWith("__Resume")||
        eventType.startsWith("__Abort")||
        eventType.startsWith("__Terminate")||
        eventType.startsWith("__EditMigrate")||
        eventType.startsWith("__JavaActionExecuted") ||
        eventType.startsWith("__DynamicNodeInstanceCreated") ||
        eventType.startsWith("__DynamicNodeInstanceEdited") ||
        eventType.startsWith("__ActivityAbort")) {
      
      stdEvent = true;
    }

    dLog.prn(2, "isStandardEvent(): Completed");

    return stdEvent;
  }

  /**
   * True when the event type starts with any given arrow name; a null argument gives false.
   * Example: arrows {"Approve", "Reject"} and event "Reject:x" match on the second name.
   */
  private boolean verifyArrowNameInEventType(String eventType, String[] arrowNames) {

    dLog.prn(2, "verifyArrowNameInEventType(): Started");

    boolean nodeEvent = false;

    if (eventType != null && arrowNames != null) {
      for (int i = 0; i < arrowNames.length; i++) {
        if (eventType.startsWith(arrowNames[i])) {
          nodeEvent = true;
          break;
        }
      }
    }

    dLog.prn(2, "verifyArrowNameInEventType(): Completed");
    return nodeEvent;

  }
  

  /**
   * Fills the parent fields of a ProcessCreated event, the only type accepted, from a remote
   * parent URI. A leading "asap:" or "swap:" is stripped. The path segment
   * "/service/a<aid>/p<pid>" before the query gives activity and process instance ids, the host
   * gives the server name, and the query parameters pid, piname, pdid, pdname, actdefid,
   * actdefname and aid set or override the rest. Unset fields stay -1 or "".
   */
  private void setParentInformationForRemoteProc(String parentURI, CommonEvent analyticsEvent) {

    dLog.prn(2, "setParentInformationForRemoteProc(): Started");

    long parentProcessInstanceId = -1;
    String parentProcessInstanceName = "";
    String parentProcessDefinitionName = "";
    long parentProcessDefinitionId = -1;
    long parentActivityDefinitionId = -1;
    long parentActivityInstanceId = -1;
    String parentActivityDefinitionName = "";
    String parentServerName = "";
    int index = parentURI.indexOf(COLON_DELIMITER);
    String parentProcessURI = parentURI;
    if (parentURI.substring(0,index).equals("asap") || parentURI.substring(0,index).equals("swap"))
      parentProcessURI = parentURI.substring(index+1);
   
    java.net.URI parentProcURI = null;
    String parentInfo = null;
    int index1 = parentProcessURI.indexOf("?");
    if (index1 != -1) {
      String subProcessURI = parentProcessURI.substring(0, index1);
      String serviceIdentifier = "/service/a";
      int index2 = subProcessURI.indexOf(serviceIdentifier);
      if (index2 != -1) {
        String part = subProcessURI.substring(index2 + serviceIdentifier.length());
        int index3 = part.indexOf("/p");
        if (index3 != -1) {
          String actIdStr = part.substring(0, index3);
          // Example: part "12/p34" has "/p" at index 2, giving activity instance 12 and process
          // instance 34.
          String piIdStr = part.substring(index3+2);
          try {
            parentActivityInstanceId = Long.parseLong(actIdStr);
            parentProcessInstanceId = Long.parseLong(piIdStr);
          } catch (NumberFormatException nfe) {
            dLog.prnEx(nfe, "setParentInformationForRemoteProc: ");
          }
        }
      }
    }
    // If the URI does not parse, the error is logged and no query parameters are applied; ids
    // taken from the path still stand.
    try {
      if (parentProcessURI != null)
        parentProcURI = new java.net.URI(parentProcessURI);
      
      String rawQuery = parentProcURI.getRawQuery();
      if (rawQuery != null)
        parentInfo = rawQuery;
    } catch (URISyntaxException e) {
      dLog.prnEx(e, "setParentInformationForRemoteProc: ");
    }
    parentServerName = getSubProcessServerName(parentProcessURI, "");
    
    
    // Parameters apply in query order, so a later pid or aid replaces the path value or an earlier
    // duplicate; name values are decoded as UTF-8, unknown keys and tokens without "=" are
    // skipped, and a non-numeric id throws NumberFormatException, which the caller wraps as 31529.
    if (parentInfo != null && parentInfo.length() != 0) {
      StringTokenizer st = new StringTokenizer(parentInfo, "&");
      while(st.hasMoreElements()) {
        String ele = st.nextToken();
        int index2 = ele.indexOf("=");
        if (index2 == -1) continue;
        String chk = ele.substring(0,index2);
        if (chk.equals("pid"))
          parentProcessInstanceId = Long.parseLong(ele.substring(index2+1));
        else if (chk.equals("piname"))
          parentProcessInstanceName = URLDecoder.decode(ele.substring(index2+1), StandardCharsets.UTF_8);
        else if (chk.equals("pdid"))
          parentProcessDefinitionId = Long.parseLong(ele.substring(index2+1));
        else if (chk.equals("pdname"))
          parentProcessDefinitionName = URLDecoder.decode(ele.substring(index2+1), StandardCharsets.UTF_8);
        else if (chk.equals("actdefid"))
          parentActivityDefinitionId = Long.parseLong(ele.substring(index2+1));
        else if (chk.equals("actdefname"))
          parentActivityDefinitionName = URLDecoder.decode(ele.substring(index2+1), StandardCharsets.UTF_8);
        else if (chk.equals("aid"))
          parentActivityInstanceId = Long.parseLong(ele.substring(index2+1));
         
      }
    }
   
    
    ((ProcessCreated) analyticsEvent).setParentInformation(parentActivityDefinitionId, parentActivityDefinitionName, parentProcessDefinitionName, parentProcessInstanceId, parentProcessInstanceName, parentServerName, parentProcessDefinitionId, parentActivityInstanceId);
    

    dLog.prn(2, "setParentInformationForRemoteProc(): Completed");

  }

  /**
   * Decodes the event data and turns each non-null tracked UDA record into a UDAInformation,
   * converting its type with DataItemRefImpl.convTypeModelToServer. Data that decodes to null or
   * holds no records gives an empty collection; any failure becomes ServerOperationFailed 10435.
   */
  private Collection getTrackedUdas(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getTrackedUdas(): Started");

    Collection udas = new ArrayList();
    HistoryEventDataStruct hs = null;
    TrackedUDARecord[] udaRecord = null;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        udaRecord = hs.getTrackedUDARecord();
        if (udaRecord != null) {
          for (int i = 0; i < udaRecord.length; i++) {
            TrackedUDARecord uda = udaRecord[i];
            if (uda != null) {
              udas.add(new UDAInformation(uda.getName(), DataItemRefImpl.convTypeModelToServer(uda.getType()), uda.getNewValue(), uda.getUDAOperation()));
            }
          }
        }
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getTrackedUdas: ");
      throw sof;
    }
    dLog.prn(2, "getTrackedUdas(): Completed");
    return udas;
  }

  /**
   * Each helper below decodes the event data on its own and returns one field, a null or -1
   * default when decoding yields null, and ServerOperationFailed 10435 on any failure. This one
   * returns the process owners as one comma-separated string.
   */
  private String getCommaSeparatedOwners(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getCommaSeparatedOwners(): Started");

    HistoryEventDataStruct hs = null;
    String processOwners = null;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        processOwners = hs.getProcessOwners();
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getCommaSeparatedOwners: ");
      throw sof;
    }
    dLog.prn(2, "getCommaSeparatedOwners(): Completed");
    return processOwners;
  }

  /**
   * Name of the target activity of the chosen arrow, null when absent.
   */
  private String getTargetActDefName(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getTargetActDefName(): Started");

    HistoryEventDataStruct hs = null;
    String targetActDefName = null;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        targetActDefName = hs.getTargetActDefinitionName();
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getTargetActDefName: ");
      throw sof;
    }
    dLog.prn(2, "getTargetActDefName(): Completed");
    return targetActDefName;
  }

  /**
   * Definition id of the target activity, -1 when the data decodes to null.
   */
  private long getTargetActDefId(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getTargetActDefId(): Started");

    HistoryEventDataStruct hs = null;
    long targetActDefId = -1;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        targetActDefId = hs.getTargetActDefinitionId();
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getTargetActDefId: ");
      throw sof;
    }
    dLog.prn(2, "getTargetActDefId(): Completed");
    return targetActDefId;
  }

  /**
   * Recorded work time, -1 when the data decodes to null.
   */
  private long getWorkTime(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getWorkTime(): Started");

    HistoryEventDataStruct hs = null;
    long wokTime = -1;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        wokTime = hs.getWorkTime();
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getWorkTime: ");
      throw sof;
    }
    dLog.prn(2, "getWorkTime(): Completed");
    return wokTime;
  }

  /**
   * Assignee before the reassignment, null when the data decodes to null.
   */
  private String getFormerAssignee(byte[] eventData) throws ServerOperationFailed {

    dLog.prn(2, "getFormerAssignee(): Started");

    HistoryEventDataStruct hs = null;
    String formerAssignee = null;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(eventData);
      if (hs != null) {
        formerAssignee = hs.getFormerAssignee();
      }
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10435, e);
      dLog.prnEx(sof, "getFormerAssignee: ");
      throw sof;
    }
    dLog.prn(2, "getFormerAssignee(): Completed");
    return formerAssignee;
  }

  /**
   * Returns the event type up to its last colon, or null when there is none. Example: "a:b:c"
   * gives "a:b".
   */
  private String getArrowName(String eventType) {

    dLog.prn(2, "getArrowName(): Started");

    String arrowName = null;
    if (eventType != null) {
      int index = eventType.lastIndexOf(COLON_DELIMITER);
      if (index > -1) {
        arrowName = eventType.substring(0, index);
      }
    }
    dLog.prn(2, "getArrowName(): Completed");
    return arrowName;
  }

  /**
   * Splits the text after the last colon on commas, dropping blank tokens but not trimming the
   * kept ones. Example: "__Reassign:alice, bob" gives {"alice", " bob"}. No colon, or nothing
   * after it, gives an empty array, never null.
   */
  private String[] getNewAssignees(String eventType) {

    dLog.prn(2, "getNewAssignees(): Started");

    String[] newAssignees = null;
    Vector users = new Vector();
    if (eventType != null) {
      int index = eventType.lastIndexOf(COLON_DELIMITER);
      if (index > -1) {
        String commaSeparatedUsers = eventType.substring(index + 1); //Skip colon
        if (commaSeparatedUsers != null && commaSeparatedUsers.trim().length() > 0) {
          StringTokenizer tokenizer = new StringTokenizer(commaSeparatedUsers, COMMA_DELIMITER);
          while (tokenizer.hasMoreTokens()) {
            String user = tokenizer.nextToken();
            if (user != null && user.trim().length() > 0) {
              users.addElement(user);
            }
          }
        }
      }
    }

    newAssignees = new String[users.size()];
    newAssignees = (String[]) users.toArray(newAssignees);

    dLog.prn(2, "getNewAssignees(): Completed");
    return newAssignees;

  }

  /**
   * Keeps historyId at the largest id seen; a smaller or equal id leaves it unchanged, so rows
   * read out of order cannot move the cursor back.
   */
  private void recordHistoryId(long id) {

    dLog.prn(2, "recordHistoryId(): Started");

    if (id > historyId) {
      historyId = id;
    }

    dLog.prn(2, "recordHistoryId(): Completed");
  }

  /**
   * Orders events ascending by occurrence time and returns 0 on ties; comparing with < and >
   * avoids the overflow that subtracting two longs could cause.
   */
  private class MissedHistorySort implements Comparator { // NOSONAR

    public int compare(Object o1, Object o2) {
      if (((CommonEvent) o1).getOccurrenceTime() < ((CommonEvent) o2).getOccurrenceTime())
        return -1;
      else if (((CommonEvent) o1).getOccurrenceTime() > ((CommonEvent) o2).getOccurrenceTime())
        return 1;
      else
        return 0;
    }

  }
  
  /**
   * Splits a comma-separated owner list into an array sized by countTokens; null or empty input
   * gives null instead of an empty array, and tokens are not trimmed. Example: "ann,bob" gives
   * {"ann", "bob"}.
   */
  private String[] getOwners(String owners) { 

    dLog.prn(2, "getOwners(): Started");

    String[] newOwners  = null;

    if (owners!=null && owners.length() > 0) { 
      StringTokenizer st = new StringTokenizer(owners, COMMA_DELIMITER);
      newOwners = new String[st.countTokens()];
      for (int i=0; i<newOwners.length; i++) {
        newOwners[i] = st.nextToken();
      }
    } 
    dLog.prn(2, "getOwners(): Completed");
    return newOwners;
  }
  
  /**
   * Accepts a voting event only when its event data names a target activity with an id of 0 or
   * more and a non-empty name; a decoding failure is logged and rejects the event, so getEventType
   * leaves the row at -1.
   */
  private boolean validateVotingEvent(HistoryStruct history) {

    dLog.prn(2, "validateVotingEvent(): Started");

    long targetActDefId = -1;
    String targetActDefName = null;
    HistoryEventDataStruct hs = null;
    try {
      hs = HistoryEventDataStruct.convertFromByteArray(history.eventData);
      if (hs != null) {
        targetActDefId = hs.getTargetActDefinitionId();
        targetActDefName = hs.getTargetActDefinitionName();
      }
    } catch (Exception e) {
      dLog.prnEx(e, "validateVotingEvent:");
    }
    if (targetActDefId > -1 && targetActDefName != null && targetActDefName.length() > 0) {
      dLog.prn(2, "validateVotingEvent(): Completed");
      return true;
    }

    dLog.prn(2, "validateVotingEvent(): Completed");
    return false;
  }
  
  /**
   * Returns the host of a non-blank URI, else the fallback name if non-blank, else "".
   * java.net.URI gives a null host when the URI has no authority, and that null is returned as is.
   * A parse failure is logged and yields "". The shown callers pass "" as the fallback.
   */
  private String getSubProcessServerName(String subProcessURI, String subProcessServerName) {

    dLog.prn(2, "getSubProcessServerName(): Started");

    String subProcName = "";
    try {
      if (subProcessURI != null && subProcessURI.trim().length() > 0) {
        java.net.URI uri = new java.net.URI(subProcessURI);
        subProcName = uri.getHost();
      } else if (subProcessServerName != null && subProcessServerName.trim().length() > 0) {
        subProcName = subProcessServerName;
      }
    } catch (URISyntaxException e) {
      dLog.prnEx(e, "getSubProcessServerName: ");
    }
    dLog.prn(2, "getSubProcessServerName(): Completed");
    return subProcName;
  }

  /**
   * Creation, activation, passivation and removal touch none of the fields, and setSessionContext
   * does not keep the context.
   */
  public void ejbCreate() throws javax.ejb.EJBException, java.rmi.RemoteException {
    
  }

  public void ejbActivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
    

  }

  public void ejbPassivate() throws javax.ejb.EJBException, java.rmi.RemoteException {
    

  }

  public void ejbRemove() throws javax.ejb.EJBException, java.rmi.RemoteException {
    

  }

  public void setSessionContext(javax.ejb.SessionContext sessionContext) throws javax.ejb.EJBException, java.rmi.RemoteException {
   
  }

}
