/*
 * Declares what a process-enactment back end must provide: server setup and login, creating a
 * process from a plan name, then setting and checking process, plan, attachment, form, data item,
 * work item, node instance, timer and arrow state, with edit and structural edit brackets and log
 * file, init file and server setters. Many operations come in two forms, one direct and one routed
 * through a work item or node instance. Every method returns void, so validate and print methods
 * give the caller nothing back through a return value; only createProcess and setCurrentWorkitem
 * declare a checked exception.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;

import java.util.Vector;

/**
 * Declared without public, so only types in the ProcessEnactor package can implement or use it;
 * its methods are implicitly public and abstract.
 */
interface ProcessPlugin {

	/**
	 * initialize takes the server name and an error file besides the credentials, while logIn
	 * takes the credentials again with a directory and an error directory.
	 */
	public abstract void initialize(String serverName,String userName,String password,String errorFile);
	public abstract void logIn(String userName,String password,String directory, String errDir);
	public abstract void logOut();
	/**
	 * One of the two methods declaring throws Exception, so every caller must catch or propagate
	 * it.
	 */
	public abstract void createProcess(String PlanName) throws Exception;
	public abstract void setProcessProperties(String name, String desc, String priority, String type);
	public abstract void validateProcessState(String expectedState);
	public abstract void validateProcessMode(String expectedMode);
	public abstract void validateProcessProperties(String planName, String ownerName, String customerBlock, String name,
			String description, String type, String state, Vector attributes, String vendorBlock,
			String instanceBlock, String procInstanceBlock);
    /**
     * The ThruWorkItem variant takes only plan name, owner, priority and customer block, a
     * different set from validateProcessProperties; pairs such as addAttachments and
     * addAttachmentsThruWorkItem, by contrast, share one parameter list.
     */
    public abstract void validateProcessPropertiesThruWorkItem(String planName, String ownerName, String priority,
			String customerBlock);
	public abstract void validateProcessPriorityThruWorkItem(String expectedPriority);
	public abstract void validatePlanProperties(String expectedTitle, String expectedDescp, String expectedFileName);
	public abstract void validatePlanPropertiesThruWorkItem(String expectedTitle, String expectedDescp, String expectedFileName);
	public abstract void addAttachments(Vector fileNames,Vector types);
	public abstract void addAttachmentsThruWorkItem(Vector fileNames,Vector types);
	public abstract void removeAttachment(String value);
	public abstract void removeAttachmentThruWorkItem(String value);
	public abstract void validateAttachments(Vector names,Vector expectedValues);
	public abstract void validateAttachmentsThruWorkItem(Vector expectedTitles,Vector expectedBlocks);
	public abstract void addForms(Vector names,Vector isRequireds);
	public abstract void addFormsThruNodeInstance(Vector names,Vector isRequireds);
	/**
	 * removeForm takes a name and a value, but removeFormThruNodeInstance only a value.
	 */
	public abstract void removeForm(String name,String value);
	public abstract void removeFormThruNodeInstance(String value);
	public abstract void validateFormsThruNodeInstance(Vector expectedFormIds,Vector expectedChecking);
	public abstract void validateFormsThruWorkItem(Vector expectedFormIds,Vector expectedCheckings);
	public abstract void printNodeInstanceForms(NodeInstance processFormId,FormRef[] processForms,Vector formIds,Vector checkings);
	public abstract void addDataItems(Vector names,Vector reads,Vector writes);
	public abstract void removeDataItem(String value);
	public abstract void setDataItemValues(Vector names,Vector dataSets);
	public abstract void setDataItemValuesThruWorkItem(Vector names,Vector dataSets);
	public abstract void validateDataItemType(String name,String expectedValue);
	public abstract void validateDataItemValuesThruWorkItem(Vector expectedNames,Vector expectedValues);
	/**
	 * setCurrentWorkitem can throw; the work item methods after it take no work item argument, so
	 * which work item they act on is left to state kept by the implementing object.
	 */
	public abstract void setCurrentWorkitem(String value) throws Exception;
	public abstract void actOnWorkitem(String value,String dataBlock);
	public abstract void makeChoiceOnWorkitem(String choice);
	public abstract void validateAssignee(String expectedName);
	public abstract void validateOwners(Vector expectedOwners);
	public abstract void validateWorkItemInitiator(String expectedInitiator);
	public abstract void validateWorkItemNodeInstance(String expectedName);
	public abstract void validateWorkItemState(String expectedState);
	public abstract void validateWorkItemChoices(String expectedChoices);
	/**
	 * setCurrentNodeInstance takes a node id and a value, while setNodeInstanceState,
	 * actionOnNodeInstance and the ThruNodeInstance methods take no node instance argument at all.
	 */
	public abstract void setCurrentNodeInstance(String nodeId,String value);
	public abstract void setNodeInstanceState(String state);
	public abstract void actionOnNodeInstance(String action);
    /**
     * configurable and rerunnable are ints here, whereas PlanPlugin.addNode passes configurable as
     * a String.
     */
    public abstract void addNodeInstance(
			String name,
			String description,
			int configurable,
			int rerunnable,
			String deadline);
    public abstract void removeNodeInstance(String value);
	public abstract void activateNodeInstance(String value);
	public abstract void activateNodeInstanceThruNodeInstance();
	public abstract void deactivateNodeInstanceThruNodeInstance();
	public abstract void resetNodeInstance(String value);
	public abstract void resetNodeInstanceThruNodeInstance();
	public abstract void validateNodeInstanceState(String expectedState);
	/**
	 * Takes the same thirteen Strings in the same order as PlanPlugin.addPlanTimer, so an argument
	 * list can be carried from one to the other unchanged.
	 */
	public abstract void addTimer( String name, String descrip, String starttime,
		String endtime, String interval, String interval_unit, String count, String script,
		String trigger, String eventTypes, String eventProcId, String eventNodeId, String dataBlock);
	public abstract void removeTimer(String name);
	public abstract void removeTimerInstance(String value);
	public abstract void validateTimers(Vector expectedNames);
	public abstract void removeTimerThruNodeInstance(String value);
	public abstract void validateTimerStatusThruNodeInstance(Vector expectedNames,Vector expectedValues);
	public abstract void printTimerStatus(TimerStatus[] procTimerId,Vector expectedNames,Vector expectedValues);
	public abstract void removeDataMappingElementThruWorkItem(Vector elementNames,Vector fromItemNames,Vector resultItemNames);
    public abstract void mapDataToSubProcess(String itemName,Vector elementNames,Vector subElementNames,Vector subItemNames);
	public abstract void createSubProcessThruWorkitem(
			String name,
            Vector elementNames,
            Vector fromItemNames,
            Vector resultItemNames,
            String context,
            boolean noArrowMapping);
	public abstract void enactSubProcess(String value1,String value2,String value3);
	/**
	 * Takes the process instance as a long, the same type ProcessEnactor keeps for its process
	 * instance id.
	 */
	public abstract void setProcessToEnact(long pi);
	public abstract void addArrowInstance(String arrowId,String fromId,String endId);
	public abstract void removeArrowInstance(String arrowId);
	public abstract void setArrowSourceNodeInstance(String arrowId,String value);
	public abstract void setArrowTargetNodeInstance(String arrowId,String value);
	public abstract void printArrows(ArrowInstance[] arrowIds);
	public abstract void validateArrowInstance(String arrowId,String label,String fromId,String state,String endId);
	public abstract void waitSecond(String value);

	/**
	 * These names start with a capital letter, unlike PlanPlugin's startEdit, cancelEdit and
	 * commitEdit, and Java treats them as different methods; only the structural edit has a cancel
	 * here.
	 */
	public abstract void StartEdit();
	public abstract void CommitEdit();
	public abstract void StartStructuralEdit();
	public abstract void CommitStructuralEdit();
	public abstract void CancelStructuralEdit();

	public abstract void setFinalLogFile(String errorFile);

	public abstract void setInitFileName(String initFile);

	public abstract void setServerName(String serverName);
}
