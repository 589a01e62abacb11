package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;
import java.util.Hashtable;

/**
 * Represents a Workflow Process Instance.  An object of this type represents one process instance at run time.
 * <p>
 * For a process instance, child process and parent process are each represented by an object of ProcessInstance type.
 * The process instance type is obtained by getType() on ProcessInstance.</p>
 * 
 */
public interface ProcessInstance extends DataAccessor, XDataInternal {

	/**
	 * Priority high constant which can be set for a process.  Tasks relieved for this process are added to the worklist based on this priority.  
	 * The priority of the process is default to medium priority
	 */
	public static final int PRIORITY_HIGH = 16;

	/**
	 * Priority medium constant which can be set for a process.  Tasks relieved for this process are added to the worklist based on this priority.
	 * The priority of the process is default to medium priority
	 */
	public static final int PRIORITY_MEDIUM = 8;

	/**
	 * Priority low constant which can be set for a process.  Tasks relieved for this process are added to the worklist based on this priority.
	 * The priority of the process is default to medium priority
	 */
	public static final int PRIORITY_LOW = 0;

	/** Process is STATE_OPEN **/
	public static final int STATE_OPEN = 0;

	/** Process is STATE_CREATED.  The Process is System Created **/
	public static final int STATE_CREATED = 3;

	/** Process is STATE_RUNNING **/
	public static final int STATE_RUNNING = 7;

	/** Process is STATE_CLOSED **/
	public static final int STATE_CLOSED = 8;

	/** Process is STATE_SUSPENDED **/
	public static final int STATE_SUSPENDED = 12;

	/** Process is STATE_ERROR **/
	public static final int STATE_ERROR = 10;

	/** Process is STATE_ABORTED **/
	public static final int STATE_ABORTED = 11;

	/** The maximum length allowed for the initiator of a process instance **/
	public static final int MAX_PROCESS_INSTANCE_INITIATOR_LENGTH = 30;

	/** The maximum length of the name of a process in the plan **/
	public static final int MAX_PROCESS_NAME_LENGTH = 64;

	/** The maximum length of the title of a process in the plan **/
	public static final int MAX_PROCESS_TITLE_LENGTH = 128;

	/** The maximum length of the description of a process in the plan **/
	public static final int MAX_PROCESS_DESCRIPTION_LENGTH = 256;

	/** The Id of the event in process instance history **/
	public static final int HISTORY_ID = 30;

	/** The time stamp of the event in process instance history **/
	public static final int HISTORY_TIME_STAMP = 31;

	/** The event type of the event in process instance history **/
	public static final int HISTORY_EVENT_TYPE = 32;

	/** The responsible user of the event in process instance history **/
	public static final int HISTORY_RESPONSIBLE = 33;

	/** The Producer type of the event in process instance history **/
	public static final int HISTORY_PRODUCER_TYPE = 34;

	/** The producer id of the event in process instance history **/
	public static final int HISTORY_PRODUCER_ID = 35;

	/** The consumer type of the event in process instance history **/
	public static final int HISTORY_CONSUMER_TYPE = 36;

	/** The consumer id of the event in process instance history **/
	public static final int HISTORY_CONSUMER_ID = 37;

	/** The processinstance id of the event in process instance history **/
	public static final int HISTORY_PROCESSINSTANCE_ID = 38;

	/** The is-handled data item of the event in process instance history **/
	public static final int HISTORY_ISHANDLED = 39;

	/** The event data of the event in process instance history **/
	public static final int HISTORY_EVENTDATA = 40;

	/** The error message of the event in process instance history **/
	public static final int HISTORY_ERROR_MESSAGE = 43;

	/** The Modified Tracked UDAs of the event in process instance history **/
	public static final int HISTORY_MODIFIED_TRACKEDUDAS = 44;

	/** The event code of the event in process instance history **/
	public static final int HISTORY_EVENT_CODE = 45;

	/** The is-handled code of the event in process instance history **/
	public static final int HISTORY_ISHANDLED_CODE = 46;

	/** Process instance is structured **/
	public static final int TYPE_STRUCTURED_PROCESS_INSTANCE = 0;

	/** Process instance is dynamic **/
	public static final int TYPE_DYNAMIC_PROCESS_INSTANCE = 1;
	/** The additional information of the event in process instance history **/
	public static final int HISTORY_ADDITIONAL_INFO = 55;
	/**
	 * Upper bound for the additional history information passed to setAdditionalHistoryInfo, which
	 * ends up in the history field HISTORY_ADDITIONAL_INFO. The history field ids for getHistory
	 * are not contiguous: they run 30 to 40, then 43 to 46, then 55. A selectedFields array
	 * therefore has to list the constants one by one and cannot be built from a numeric range.
	 */
	public static final int MAX_ADDITIONAL_HISTORY_INFO_SIZE = 4096;

	/**
	 * Reports whether the instance is currently in an edit mode. The structural edit javadocs say
	 * an instance can be set in one of several modes. This check is not tied by name to the
	 * structural one, so do not treat it as interchangeable with isInStructuralEditMode.
	 */
	public boolean isInEditMode();

	/**
	 * Reports whether the tree is in the structural edit mode that startStructuralEdit enters and
	 * that commitStructuralEdit or cancelStructuralEdit leave.
	 */
	public boolean isInStructuralEditMode();

	/**
	 * Puts the process instance tree into structural edit mode.  This does not deleted or insert any datamembers.
	 * <p>
	 * A plan "Source Plan" can be changed without effecting the process instances running on that plan.  The instances are derived from a snapshot of the plan taken at the time the process is started.
	 *
	 * The following rules apply:  
	 * The source plan of a process instance cannot be changed once the process is started (the plan can be changed but the instances will always be derived from the snapshot plan)
	 * All members of a derived process instance are derived from the source plan
	 * The process instances can be set in one of several modes, depending on whether and how the process instance structure can be edited.
	 * </p>
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void startStructuralEdit() throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Commits the structural edits to process instance.  This creates the ProcessInstance in the data source
	 * <p>
	 * A plan "Source Plan" can be changed without effecting the process instances running on that plan.  The instances are derived from a snapshot of the plan taken at the time the process is started.
	 *
	 * The following rules apply:  
	 * The source plan of a process instance cannot be changed once the process is started (the plan can be changed but the instances will always be derived from the snapshot plan)
	 * All members of a derived process instance are derived from the source plan
	 * The process instances can be set in one of several modes, depending on whether and how the process instance structure can be edited.
	 * </p>
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void commitStructuralEdit() throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Cancels the edit in progress on the structure.  Any changes made since the structure started are not saved.
	 * This does not delete any objects in the data source.
	 * <p>
	 * A plan "Source Plan" can be changed without effecting the process instances running on that plan.  The instances are derived from a snapshot of the plan taken at the time the process is started.
	 *
	 * The following rules apply:  
	 * The source plan of a process instance cannot be changed once the process is started (the plan can be changed but the instances will always be derived from the snapshot plan)
	 * All members of a derived process instance are derived from the source plan
	 * The process instances can be set in one of several modes, depending on whether and how the process instance structure can be edited.
	 * </p>
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void cancelStructuralEdit() throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Getting the Id of an object
	 * @return An Id to represent the object
	 */
	public long getId();

	/**
	 * Getting the Id of the parent process
	 * @return The ID of the parent Process Instance
	 */
	public long getParentProcessId();

	/**
	 *  Gets the URI of the parent process instance
	 *  The URI is of the form imflow://ProcessInstance/[ProcessInstanceId]
	 * @return URI of the parent process instance
	 * @throws ModelException if a exception occurs.
	 */
	public String getParentProcessURI() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Getting the ProcessInstance Type
	 * @return The ProcessInstance type, either TYPE_STRUCTURED_PROCESS_INSTANCE or TYPE_DYNAMIC_PROCESS_INSTANCE
	 */
	public int getType();

	/**
	 * Add a process instance observer to the process instance.
	 * This method adds an entry to the notification table on the server (ifmnotify).
	 * Each time the process instance record changes, and the events specified in the 'eventmask'
	 * occur then the observer is notified.
	 * @param observer - the observer name
	 * @param eventmask - the events one is interested in
	 * @throws ModelException if a general exception occurs.
	 */
	public void addObserver(String observer, int eventmask) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Remove a process instance observer from the process instance.
	 * This method updates the notification table (ifmnotify) to remove the subscription
	 * to the notifier.  If no notifyEvents are left after removing the event, then
	 * the notifier entry is removed.
	 * @param observer - the observer name
	 * @param eventmask - the events one is interested in
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeObserver(String observer, int eventmask) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Getting a Process Instance`s name
	 * @return a String which represents Process Instance`s name
	 */
	public String getName();

	/**
	 * Getting a Process Instance`s description
	 * @return a String which represents Process Instance`s description
	 */
	public String getDescription();

	/**
	 * Getting a Process Instance`s title
	 * @return a String which represents Process Instance`s title
	 */
	public String getTitle();

	/**
	 * Sets the process name of the process instance.
	 * 
	 * @param name the name to set
	 */
	public void setName(String name);

	/**
	 * Sets the process description for the given process instance
	 * @param description a description of the process instance
	 */
	public void setDescription(String description);

	/**
	 * Sets the process title for the given process instance
	 * @param title the title for the process instance
	 */
	public void setTitle(String title);

	/**
	 * Initiates the processinstance.  This will schedule all operations within the started process model instance.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void start() throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Aborts the process model instance.  This will go through all running activities and callback to the adaptors.  Then mark the process model instance
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void abort() throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Suspend the process instance.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void suspend() throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Resume the work on process instance.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void resume() throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/** Add ProcessInstanceListener PCS event notification service to this process instance object.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void addProcessInstanceListener(com.belnonex.iflow.model.event.ProcessInstanceListener pcsListener) throws WFServerException, WFInternalException, ModelInternalException;

	/** Remove PCS event notification service for this process instance.
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void removeProcessInstanceListener(com.belnonex.iflow.model.event.ProcessInstanceListener pcsListener) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Adds the node instance object which is corresponding to the given node into the process instance.
	 * @param nodeName the name of the node instance.
	 * @param nodeType the type of the node instance.
	 * @return NodeInstance.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public NodeInstance addNodeInstance(String nodeName, int nodeType) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Gets the node instance specified by a id.
	 * 
	 * @param id the id of the instance
	 * 
	 * @return The node instance with the specified id; will return null if this cannot be found.
	 */
	public NodeInstance getNodeInstance(long id) throws ModelInternalException;

	/**
	 * Gets the node instance object related to the specified node in the plan.
	 * 
	 * @param node The node of which the instance is needed
	 * 
	 * @return The node instance for the specified node within the same branch of the plan; 
	 * will return null if a node instance for the specified node cannot be found.
	 */
	public NodeInstance getNodeInstance(Node node) throws ModelInternalException;

	/**
	 * Remove the node instance object specified by the node instance id from the process instance
	 * @param nodeinstanceid the id of the NodeInstance object to remove or delete
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws ModelInternalException if an internal exception occurs.
	 */
	public void removeNodeInstance(long nodeinstanceid) 
	throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Adds the ArrowInstance object which is corresponding to the given arrow into the process instance.
	 * @param arrowName the name of the arrow instance to be added.
	 * @param source the source NodeInstance of the arrow instance.
	 * @param target the target NodeInstance of the arrow instance.
	 * @return an ArrowInstance object to add to
	 * @throws ModelException if a general exception occurs.
	 */
	public ArrowInstance addArrowInstance(String arrowName, NodeInstance source, NodeInstance target) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * This method returns an ArrowInstance object given the arrow Id
	 * @param id - Arrow Id of the required ArrowInstance
	 * @return ArrowInstance object
	 */
	public ArrowInstance getArrowInstance(long id);

	/**
	 * Removes the arrow instance with the given arrow Id
	 * @param arrowid Arrow ID of the arrow instance to be removed
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws ModelInternalException if an internal exception occurs.
	 */
	public void removeArrowInstance(long arrowid) 
	throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Sets the Forms for the Process Instance
	 * @param refs An array of FormRef which needs to be set
	 * @param node forms get set for the node, if forms need to be set to task, node should be null, else node contains the node id which needs to be set with forms
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void setForms(FormRef[] refs, NodeInstance node) throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * Creates an attachment reference object.
	 * @param attachmentName The attachment name
	 * @param refstr The reference string of the attachment
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public AttachmentRef addAttachment(String attachmentName, String refstr) 
	throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Gets the attachment reference.
	 * @param attachmentName the attachment name
	 * @return AttachmentRef
	 */
	public AttachmentRef getAttachment(String attachmentName) throws ModelInternalException;

	/**
	 *Sets the attachments associated with a process instance. This method is useful
	 *to set the attachments that may be applicable for the process instance.
	 *
	 * @param attachRefs The list of attachments which are to be associated with this process
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void setAttachments(AttachmentRef[] attachRefs) 
	throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Removes the given attachment name from the process instance
	 * @param attachmentName - Attachment name to be removed
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void removeAttachment(String attachmentName) 
	throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Adds a data item in this plan/process instance.  A new data item is added to this plan/process instance and the data item attribute values are
	 * initialised with the parameter values being passed.
	 * @param name The name of the new data item
	 * @param type The type of the new data item
	 * @param stringValue The string representation of the value to be initialised
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public DataItem addDataItem(String name, String type, String stringValue) throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Adds a data item in this process instance with a specified ID.  A new data item is added to this process instance and the data item attribute
	 * values are initialised with the parameter values being passed.
	 * @param dataItemId The specified ID of the new data item
	 * @param name The name of the new data item
	 * @param type The type of the new data item
	 * @param stringValue The string representation of the value to be initialised
	 * @throws com.belnonex.iflow.model.util.ModelException if any failure occurs
	 */
	public DataItem addDataItemWithId(String dataItemId, String name, String type, String stringValue) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Sets the DataItems for ProcessInstance.
	 * @param items - An array of DataItem to set
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void setDataItems(DataItem[] items) throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Removes the given DataItem from the process instance
	 * @param name - Data Item name to be removed
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public void removeDataItem(String name) 
	throws com.belnonex.iflow.model.util.WFServerException, com.belnonex.iflow.model.util.WFInternalException, ModelInternalException;

	/**
	 * Removes the given DataItem by ID from the process instance
	 * @param id - ID of the data item to be removed
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeDataItemById(String id) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the creation timestamp of the process instance
	 * @return Returns the creation time as a long in java.lang.System.currentTimeMillis () format
	 */
	public long getCreationTime();

	/**
	 * Gets the closed timestamp of the process instance
	 * @return Returns the closed time as a long in java.lang.System.currentTimeMillis () format
	 */
	public long getClosedTime();

	/**
	 * Gets the process instance initiator.
	 * @return The name of the initiator.
	 */
	public String getInitiator();

	/**
	 * Gets the process instance owners.
	 * @return The names of the owners.
	 */
	public String[] getOwners();

	/**
	 * Gets the process instance priority.
	 * @return The priority of the process instance.
	 */
	public int getPriority();

	/**
	 *  Sets the process instance priority.
	 * @param priority to set
	 */
	public void setPriority(int priority);

	/**
	 * Sets the process instance owner
	 * @param strings - value to set for owner
	 * @throws WFInternalException if a general workflow exception occurs.
	 * @throws WFServerException if a workflow server side exception occurs.
	 */
	public void setOwners(String[] strings) throws WFInternalException, WFServerException, ModelInternalException;

	/**
	 * Returns the History of ProcessInstance specified by particular selected fields
	 * @param selectedFields - The Fields for which we want the history
	 * @return An enumeration of PlanHistoryReplyElement objects
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public IflowEnumeration getHistory(int[] selectedFields) 
	throws com.belnonex.iflow.model.util.WFInternalException, com.belnonex.iflow.model.util.WFServerException, ModelInternalException;

	/**
	 * Returns the processInstance state
	 * @return the ProcessInstance State
	 */
	public int getState();

	/**
	 * Gets the plan associated with this processinstance.
	 * @return Plan associated with the process instance.
	 * @throws WFServerException if a workflow server side exception occurs.
	 * @throws WFInternalException if a general workflow exception occurs.
	 */
	public Plan getPlan() throws WFServerException, WFInternalException, ModelInternalException;

	/**
	 * Gets an array of NodeInstance objects within the process instance tree.
	 * 
	 * @return An array of NodeInstance objects, if none are found then returns an empty array.
	 * @throws ModelException if a general exception occurs.
	 */
	public NodeInstance[] getMemberNodeInstances() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of ArrowInstance objects within the process instance tree.
	 * 
	 * @return An array of ArrowInstance objects, if none are found then returns an empty array.
	 * @throws ModelException if a general exception occurs.
	 */
	public ArrowInstance[] getMemberArrowInstances() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of ArrowInstance objects related to the incoming arrows of the specified node instance of the process instance .
	 * 
	 * @param nodeInstanceId The id of the node instance to retrieve the arrow instances
	 * 
	 * @return An array of ArrowInstance objects, if none are found then returns an empty array.
	 * @throws ModelException if a general exception occurs.
	 */
	public ArrowInstance[] getInArrowInstances(long nodeInstanceId) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of ArrowInstance objects related to the outgoing arrows of the specified node instance of the process instance .
	 * 
	 * @param nodeInstanceId The id of the node instance to retrieve the arrow instances
	 * 
	 * @return An array of ArrowInstance objects, if none are found then returns an empty array.
	 * @throws ModelException if a general exception occurs.
	 */
	public ArrowInstance[] getOutArrowInstances(long nodeInstanceId) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the attachments related to the process instance
	 *
	 * @return The list of attachments which are associated with this process
	 * @throws ModelException if a general exception occurs.
	 */
	public AttachmentRef[] getProcessAttachments() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Returns the status of the timers set on the process.
	 * This will include the status of the timers on the node instances as well 
	 * (they are nodes within the process).
	 * TimerStatus object is constructed using the timer id and the remaining timer value.
	 * @return timer status array
	 * @throws ModelException if a general exception occurs.
	 */
	public TimerStatus[] getStatusOfTimers() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Adds the TimerDef object whose settings are defined by the TimerDef parameter.
	 * @param timerDef TimerDef defines the timer settings
	 * @throws ModelException if a general exception occurs.
	 */
	public TimerDef addTimer(TimerDef timerDef) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Removes the given TimerDef object from the process instance.
	 * @param timerDef TimerDef object
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeTimer(TimerDef timerDef) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Removes the TimerDef object from the process instance.
	 * @param timerID timerDef ID
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeTimer(long timerID) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets all the timers that are set for the process instance.  
	 * This will include the timers set on the node instances as well (they are nodes within the process).
	 * @return an array of TimerDef objects
	 * @throws ModelException if a general exception occurs.
	 */
	public TimerDef[] getTimers() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the timer specified by the id.
	 * @return TimerDef object
	 * @param id the timer id
	 * @throws ModelException if a general exception occurs.
	 */
	public TimerDef getTimer(long id) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of all currently active/running timer instances on this process.
	 *
	 * @return the current active running timer instances and if none are found
	 * then returns an empty array.
	 */
	public TimerInstance[] getCurrentTimerInstances() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * All timer instances on this process.
	 *
	 * @return the all TimerInstance objects on this process and if none are found
	 * then returns an empty array.
	 */
	public TimerInstance[] getAllTimerInstances() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets all the timer instances of the processinstance given the timer defn
	 *
	 * @param timerdefId Id of the timer defn
	 * @return an array of TimerInstance objects
	 * @throws ModelException if a general exception occurs.
	 */
	public TimerInstance[] getTimerInstances(long timerdefId) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * This method returns the Process Instance Sequence Id
	 * @return an integer that represents the sequence Id of the Process Instance.
	 */
	public int getSequenceId() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Adds a trigger to the current list of triggers in the process instance and
	 * returns the added trigger
	 * @param name - Name of the trigger to add
	 * @param type - trigger type
	 * @return the TriggerDef object
	 * @throws ModelException if a general exception occurs.
	 */
	public TriggerDef addTrigger(String name, int type) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the trigger specified by the id.
	 *
	 * @param id - the trigger Id
	 * @return the trigger with the id
	 * @throws ModelException if a general exception occurs.
	 */
	public TriggerDef getTrigger(long id) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets all the triggers defined on this processinstance.
	 *
	 * @return an array of trigger objects
	 * @throws ModelException if a general exception occurs.
	 */
	public TriggerDef[] getTriggers() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets all the triggers defined with the type, on that processinstance.
	 *
	 * @param type - trigger type
	 * @return an array of trigger objects with the specified type
	 * @throws ModelException if a general exception occurs.
	 */
	public TriggerDef[] getTriggers(int type) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Removes the trigger with the id, from that processinstance
	 *
	 * @param id of the trigger
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeTrigger(long id) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Removes all the triggers from that processinstance
	 *
	 * @throws ModelException if a general exception occurs.
	 */
	public void removeTriggers() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets the URI of the plan associated with this process instance.
	 * The URI is of the form imflow://Plan/[PlanId]
	 * @return URI of the plan
	 * @throws ModelException if a exception occurs.
	 */
	public String getProcessURI() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of worklist data items (DataItem objects) associated with the process
	 * instance.
	 * @return DataItem[], if none are found then returns null
	 */
	public DataItem[] getWorklistDataItems() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Creates and adds a data item with the supplied xml object in this process instance
	 * @param name - name of the data item
	 * @param doc - XML Object of the data item to be added
	 * @return the DataItem object
	 * @throws ModelException if a general error occurs
	 */
	public DataItem addDataItem(String name, org.w3c.dom.Document doc) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Creates and adds a comment with the supplied text in this process instance
	 * @param text A string of text containing the comments
	 * @return the Comment object
	 * @throws ModelException if a general error occurs
	 */
	public Comment addComment(String text) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of comment objects. These comment objects are the most basic collection of data representing
	 * a comment. The attributes contained in each of the objects are noted below.
	 * <p>ID</p>
	 * <p>Text</p>
	 * <p>CreationDate</p> 
	 *
	 * @return the Comment[] array of comment for the process instance; an empty array if there no comments associated with this process instance
	 */
	public Comment[] getComments() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Gets an array of comment objects. These comment objects are the most basic collection of data representing
	 * a comment. The attributes contained in each of the objects are noted below.
	 * <p>ID</p>
	 * <p>Text</p>
	 * <p>CreationDate</p> 
	 *
	 * @return the Comment[] array of comment for the workitem or processinstance; an empty array if there no comments associated with this objectId
	 */
	public Comment[] getAllComments() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Deletes a comments associated with its id from the process instance
	 * Note: If there is only one single comment or no comment present for the process instance id, 
	 * this operation will not be performed and an Exception is thrown otherwise the comment will be removed
	 *
	 * @param id of the comment
	 */
	public void deleteComment(long id) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Retrieves due date of a process instance
	 * @return Date it returns due date of a process instance
	 * @throws ModelException
	 */
	public Date getDueDate() throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Sets Additional History information for the processinstance to be added in Process history under Addition_information.
	 * @param additionalInfo a <code>Hashtable</code> object which contains additional history information to be added against ProcessInstance 
	 * @throws ModelException if it is called for any other object other than ProcessInstance or invalid parameters have been passed 
	 */
	public void setAdditionalHistoryInfo(Hashtable additionalInfo) throws com.belnonex.iflow.model.util.ModelException;

	/**
	 * Returns the data item with the given UDA identifier, or null if there is none.
	 * @param identifier the UDA identifier
	 * @throws ModelException if the data items cannot be read.
	 */
	public DataItem getDataItemById(String identifier) throws com.belnonex.iflow.model.util.ModelException;
}
