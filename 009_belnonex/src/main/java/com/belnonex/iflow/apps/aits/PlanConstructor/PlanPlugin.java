/*
 * Declares what a plan-construction back end must provide, grouped as connection and login, plan
 * properties, timers and forms, nodes, data items and arrows, property retrieval, removal, then
 * save, edit, commit and logout operations. Every method returns void and none declares a checked
 * exception, so callers get no result or status back through return values. Multi-valued inputs
 * such as timer and form lists are passed as raw Vectors.
 */
package com.belnonex.iflow.apps.aits.PlanConstructor;

import java.util.Vector;

/**
 * Declared without public, so only types in the PlanConstructor package can implement or refer to
 * it; every method is implicitly public and abstract, so an implementing class must supply all of
 * them.
 */
interface PlanPlugin
{

	// Methods used for initialization
	public abstract void setInfo(String serverName, String userName, int routerPort, String password);
	public abstract void logIn(String userName, String password, String directory, String errorDir);
	public abstract void initPlan();

	// Plan methods
	public abstract void setName(String value);
	public abstract void setDesc(String value);
	public abstract void setTitle(String value);
	public abstract void setCommitScript(String value);
	public abstract void setInitScript(String value);
	public abstract void setPlanId(String value);
	public abstract void setProcOwnerRole(String value);
	public abstract void setProcOwnerRoleScript(String value);

	public abstract void addPlanListener(String value);
	public abstract void removePlanListener(String value);
	public abstract void addPlanTimer(String name, String descrip, String starttime, String endtime,
			String interval, String interval_unit, String count, String script,
			String trigger, String eventTypes, String eventProcId, String eventNodeId, String dataBlock);
	/**
	 * The six Vectors line up by name with the first six parameters of addPlanTimer, and the list
	 * form carries no count, script, trigger, event or data block values. Raw Vectors let the
	 * compiler check neither element types nor that all lists have the same length.
	 */
	public abstract void addPlanTimerList(Vector names, Vector descs, Vector sTimes, Vector eTimes,
			Vector intervals, Vector units);
	public abstract void addNodeTimer(String nodeId, String name, String descrip, String starttime, String endtime,
			String interval, String interval_unit, String count, String script, String trigger, String eventType,
			String eventParam, String eventProcId, String eventNodeId, String eventExpr, String dataBlock,
			boolean reset);
	/**
	 * Like addPlanTimerList but scoped to nodeId, with an extra eBlocks list and one reset flag
	 * shared by every timer in the call, where addNodeTimer takes reset for a single timer.
	 */
	public abstract void addNodeTimerList(String nodeId, Vector names, Vector descs, Vector sTimes, Vector eTimes,
			Vector intervals, Vector units, Vector eBlocks, boolean reset);
	public abstract void addForm(String id, String theFormName, String screenName, boolean hidden);
	public abstract void setForms(String nodeId, Vector formNames, Vector screenNames, boolean hidden);

	// Node methods
	public abstract void addStartNode(String id, String label, int xco, int yco);
	public abstract void addActivityNode(String id, String label, String description, int xco, int yco, String role, String priority, String resources);
	public abstract void addConditionNode(String id, String label, int xco, int yco, String description, String routing, String payload);
	public abstract void addAndNode(String id, String label, int xco, int yco, String description);
	public abstract void addOrNode(String id, String label, int xco, int yco, String description);
	public abstract void addDelayNode(String id, String label, int xco, int yco, String delayType, String delayValue);
	/**
	 * addSubProcessNode and addChainedProcessNode share an identical parameter list, so a call
	 * compiles against either and only the method name selects the node kind.
	 */
	public abstract void addSubProcessNode(String id, String label, int xco, int xci, String procId, String routing, String payload);
	public abstract void addChainedProcessNode(String id, String label, int xco, int xci, String procId, String routing, String payload);
	public abstract void addExitNode(String id, String label, int x, int y);
	/**
	 * addNode is the generic form: the node kind arrives as the nodeTypeName and nodeTypeId
	 * strings rather than through a dedicated method, and configurable is passed as a String.
	 */
	public abstract void addNode(String nodeId, String nodeTypeName, String nodeName, int x, int y, String nodeTypeId,
			String planProcId, String objClass, String keyName, String configurable, String workType);
	public abstract void setPlanPluginBranchSpec(String nId, String bId, String label, String script);

	// Data methods
	public abstract void addDataItem(String id, String name, String description);
	public abstract void addDataMapElement(String itemId, Vector elements);

	// Arrow data
	public abstract void addArrow(String id, String arrowType, String label, String sourceNodeId, int sourcePointNum, int sourceDockNum, int targetNodeId, int targetPointNum, boolean defaultRouting);

	//###################################################################

	// Plan retrieval methods
	public abstract void getPlanProp(String n, String d, String t, String i, String m, String c, String e, String p, Vector r);

	// Node retrieval methods
	public abstract void getStartNodeProp(String o, String t, int x, int y, String s, Vector fn, Vector fid);
	public abstract void getAndNodeProp(String n, String e, int x, int y, String p, String d);
	public abstract void getOrNodeProp(String n, String e, int x, int y, String p, String d);
	public abstract void getDelayNodeProp(String n, String e, int x, int y, String p, String t, String de, Vector ignore);
	public abstract void getActivityNodeProp(String n, String e, int x, int y, String p, String t, String r, String a, String ir, Vector ec, Vector op, Vector ft);
	public abstract void getNodeProp(String n, String t, int x, int y, String p, String name, String desc, String type, String planProId,
									 Vector objectClass, Vector keyName, Vector state, Vector configurable, Vector workType, String format, String status, Vector fn);
	public abstract void getSubProcessNodeProp(String n, String tt, int x, int y, String p, String nme, String pid, Vector fn, String arrowScript);
	public abstract void getChainedProcessNodeProp(String n, String tt, int x, int y, String p, String nme, String pid, Vector fn, String arrowScript);
	public abstract void getConditionNodeProp(String n, String l, int x, int y, String p, String script, String default_routing, String s);	
	public abstract void getExitNodeProp(String n, String t, int x, int y, String f);

	// Data item and arrow retrieval methods
	public void getDataItemRefProp(String itemId, String itemName, String xface);
	public abstract void getArrowProp(String id, String start, String end, String label, int sourcePoNum, int sourceDoNum, int targetPoNum,
			int targetDoNum);

	//###################################################################
	
	// Delete methods
	public abstract void removePlanTimer(String timerId, String nodeId);
	public abstract void removeNodeTimer(String nodeId, String timerId);
	public abstract void removeNodeForm(String nodeId, String formId);
	public abstract void removePlanArrow(String id);
	public abstract void removeNodeArrow(String nodeId, String arrowId);
	public abstract void removeNode(String id);
	public abstract void removeDataItem(String id);
	public abstract void removeAllDataItems();
	public abstract void removeDataMapping(String itemId, String elementName);

	// Commit, Save and Cancel methods
	public abstract void saveAs(String filename);
	/**
	 * The edit methods take no arguments, so the plan they start, cancel or commit is whatever the
	 * implementing object holds from earlier calls.
	 */
	public abstract void startEdit();
	public abstract void cancelEdit();
	public abstract void commitEdit();
	public abstract void createProcessDef();
	
	// Methods used for termination
	public abstract void logOut();
	public abstract void setErrFileName(String errf);
};
