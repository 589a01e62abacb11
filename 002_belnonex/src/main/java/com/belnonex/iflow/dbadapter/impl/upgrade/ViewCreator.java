/*
 * Builds seven reporting views over the workflow tables (WorkItem, ProcessInstance,
 * ProcessDefinition, ActivityInstance, ProcessDataSet, History and related tables) by running one
 * CREATE VIEW statement per view on a caller-supplied JDBC connection. createAllViews runs the
 * seven creator methods in the same order as the names in the views array, and getAllViews hands
 * out that array so callers know which view names this class produces. Each creator builds its SQL
 * as a string, opens a Statement, records the object with the ChangeLog, executes, and closes the
 * Statement in a finally block. The Connection and ChangeLog given to the constructor are shared
 * by every method and must be set before any creator runs.
 */
package com.belnonex.iflow.dbadapter.impl.upgrade;

import com.belnonex.iflow.common.DebugLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creating all views for iFlow
 * 
 */
public class ViewCreator {

	/**
	 * Connection every creator uses to open its Statement; this class closes only the Statements
	 * it opens and never closes or commits the connection itself.
	 */
	protected Connection conn = null;

	/**
	 * Change log told about each view just before its CREATE VIEW runs; shared by all seven
	 * creator methods.
	 */
	protected ChangeLog cLog = null;

    /**
     * Debug logger; every message in this class is written at level 2 and marks the start or end
     * of a method.
     */
    private DebugLog dLog = new DebugLog("ViewCreator");

    // All the views
    public static final String[] views = { 	"WorkItemView", "WorkItemListView", "DeclinedWorkItemListView",
    		                             	"ProcessInstanceListView", "ProcessDefinitionListView", "CompletedWorkItem",
    		                             	"CompletedWorkItemForOwner"};
    
    /**
     * Creating the ViewCreator object
     * 
     * @param conn
     *            Used for connect to the data base.
     */
    public ViewCreator(Connection conn, ChangeLog cLog) {
    	// Neither argument is checked here, so a null connection or change log only shows up as a
    	// NullPointerException when a creator method first uses it.
    	dLog.prn(2, "ViewCreator(): Inside Constructor");
    	this.conn = conn;
    	this.cLog = cLog;
    }

    /**
     * Creating all views in the data base.
     *
     * @throws SQLException
     */
    public void createAllViews() throws SQLException {
    	// The seven creators run one after another with no catch in between, so an SQLException
    	// from one stops the rest; statements that ran earlier have already been executed on the
    	// connection by then.
    	dLog.prn(2, "createAllViews(): Started");
    	// None of these views selects from another of them, only from base tables, so their
    	// relative order does not matter for the SQL to succeed; the order matches the views
    	// array.
    	createWorkItemView();
    	createWorkItemListView();
    	createDeclinedWorkItemListView();
    	createProcessInstanceListView();
    	createProcessDefinitionListView();
    	createCompletedWorkItem();
    	createCompletedWorkItemForOwner();
    	
    	// Reached only when all seven CREATE VIEW statements executed without throwing.
    	dLog.prn(2, "createAllViews(): Completed");    	
    }

    /**
     * Returns the same static array object, not a copy, so any change a caller makes to its
     * elements is seen by every later caller.
     */
    public static String[] getAllViews() {
    	return views;
    }
    /**
     * Creating the WorkItemView
     *
     * @throws SQLException
     */
    protected void createWorkItemView() throws SQLException {
    	dLog.prn(2, "createWorkItemView(): Started");
        // The parenthesized column list names the view's 16 columns by position, so it must list
        // exactly as many names as the SELECT returns, in the same order; adding a column means
        // editing both lists at the same place. Inner joins mean a work item whose process
        // instance or process definition row is missing does not appear in the view.
        String query = 
	       	"CREATE VIEW WorkItemView " +
	       	" (workItemId, activityInstanceId, responsible, state, label, createdTime, priority, processInstanceId, choice, responsibleUser, processInstanceLabel, processInstanceTitle, processDefinitionLabel, templateIdentifier, processTypeId, applicationContainerId) " +
	       	"AS (" +
	        "SELECT WorkItem.workItemId, WorkItem.activityInstanceId, WorkItem.responsible, WorkItem.state, " +
	        "WorkItem.label, WorkItem.createdTime, WorkItem.priority, WorkItem.processInstanceId, WorkItem.choice, WorkItem.responsibleUser, " +
	       	" ProcessInstance.label AS processInstanceLabel, ProcessInstance.title AS processInstanceTitle, " +
	       	"ProcessDefinition.label AS processDefinitionLabel, ProcessDefinition.templateIdentifier, ProcessDefinition.processTypeId, ProcessInstance.applicationContainerId AS applicationContainerId " +
	       	"FROM WorkItem, ProcessInstance, ProcessDefinition " +
	       	"WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
	        "AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId" +
	        ")";

        // The Statement is created before the try block, so if createStatement itself throws there
        // is nothing to close and the exception goes straight to the caller.
        Statement stmt = conn.createStatement();
        // The change log is called before execute, so it is reached even when the CREATE VIEW then
        // fails, for example because a view of that name already exists in the database.
        cLog.createdObject("view", "createWorkItemView");
        // The finally block closes the Statement whether execute succeeds or throws; an
        // SQLException from execute still propagates to the caller.
        try {
            stmt.execute(query);
        } finally {
            //Close statement
            stmt.close();
        }

        dLog.prn(2, "createWorkItemView(): Completed");
    }

    /**
     * Creating the WorkItemListView
     *
     * @throws SQLException
     */
    protected void createWorkItemListView() throws SQLException {
    	dLog.prn(2, "createWorkItemListView(): Started");
        // Joins five tables with inner joins, so a work item only appears when its process
        // instance, process definition, activity instance and process data set rows all exist. The
        // column list has 23 names matching the 23 selected expressions one to one;
        // ProcessDataSet.workItemUdas is exposed under the name udaStringValue and
        // ActivityInstance.dueDateExpireTime as activityDueDate.
        String query =
            "CREATE VIEW WorkItemListView (" +
                                "processDefinitionId, " +
                                " processDefinitionLabel, processDefinitionIdentifier, processTypeId, " +
                                "processInstanceId, processInstanceState, processInstanceLabel, " +
                                "processInstanceTitle, processInstanceInitiator, processInstancePriority, " +
                                "processInstanceCreatedTime, workItemId, workItemResponsible, " +
                                "workItemState, workItemCreatedTime, workItemPriority, workItemLabel, " +
                                "workItemActivityInstanceId, workItemChoice, workItemResponsibleUser, activityDueDate, " +
                                " udaStringValue, applicationContainerId" +
                                ") AS (SELECT " +
                                "ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                "ProcessDefinition.label AS processDefinitionLabel, " +
                                "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                "ProcessDefinition.processTypeId AS processTypeId, " +
                                "ProcessInstance.processInstanceId AS processInstanceId, " +
                                "ProcessInstance.state AS processInstanceState, " +
                                "ProcessInstance.label AS processInstanceLabel, " +
                                "ProcessInstance.title AS processInstanceTitle, " +
                                "ProcessInstance.initiator AS processInstanceInitiator, " +
                                "ProcessInstance.priority AS processInstancePriority, " +
                                "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
                                "WorkItem.workItemId AS workItemId, " +
                                "WorkItem.responsible AS workItemResponsible, " +
                                "WorkItem.state AS workItemState, " +
                                "WorkItem.createdTime AS workItemCreatedTime, " +
                                "WorkItem.priority AS workItemPriority, " +
                                "WorkItem.label AS workItemLabel, " +
                                " WorkItem.activityInstanceId AS workItemActivityInstanceId, " +
                                "WorkItem.choice AS workItemChoice, " +
                                "WorkItem.responsibleUser AS workItemResponsibleUser, " +
                                "ActivityInstance.dueDateExpireTime AS activityDueDate, " +
                                "ProcessDataSet.workItemUdas AS udaStringValue, " +
                                " ProcessInstance.applicationContainerId AS applicationContainerId " +
                                " FROM WorkItem, ProcessDefinition, ProcessInstance, ActivityInstance, ProcessDataSet " +
                                " WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
                                " AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId " +
                                "AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId " +
                                " AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId)";
        // Same create, log, execute, close sequence as the other creators; the Statement is local
        // and never reused.
        Statement stmt = conn.createStatement();
        cLog.createdObject("view", "createWorkItemListView");
        try {
            stmt.execute(query);
        } finally {
            //Close statement
            stmt.close();
        }

        dLog.prn(2, "createWorkItemListView(): Completed");
    }


    /**
     * Creating the DeclinedWorkItemListView
     *
     * @throws SQLException
     */
    protected void createDeclinedWorkItemListView() throws SQLException {
    	dLog.prn(2, "createDeclinedWorkItemListView(): Started");
        // Same 23 columns as WorkItemListView plus workItemOperation and workItemOperator, giving
        // 25 names that must line up with the SELECT. WorkItem is left outer joined to
        // WorkItemOperations on activityInstanceId, so a work item with no operation row still
        // appears with null operation and operator, while an activity with two operation rows
        // makes its work item appear twice, once per operation.
        String query =
            "CREATE VIEW DeclinedWorkItemListView (" +
                                "processDefinitionId, " +
                                " processDefinitionLabel, processDefinitionIdentifier, processTypeId, " +
                                "processInstanceId, processInstanceState, processInstanceLabel, " +
                                "processInstanceTitle, processInstanceInitiator, processInstancePriority, " +
                                "processInstanceCreatedTime, workItemId, workItemResponsible, " +
                                "workItemState, workItemCreatedTime, workItemPriority, workItemLabel, " +
                                "workItemActivityInstanceId, workItemChoice, workItemResponsibleUser, activityDueDate, " +
                                "udaStringValue, workItemOperation, workItemOperator, applicationContainerId" +
                                ") AS (SELECT " +
                                "ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                "ProcessDefinition.label AS processDefinitionLabel, " +
                                "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                "ProcessDefinition.processTypeId AS processTypeId, " +
                                "ProcessInstance.processInstanceId AS processInstanceId, " +
                                "ProcessInstance.state AS processInstanceState, " +
                                "ProcessInstance.label AS processInstanceLabel, " +
                                "ProcessInstance.title AS processInstanceTitle, " +
                                "ProcessInstance.initiator AS processInstanceInitiator, " +
                                "ProcessInstance.priority AS processInstancePriority, " +
                                "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
                                "WorkItem.workItemId AS workItemId, " +
                                "WorkItem.responsible AS workItemResponsible, " +
                                "WorkItem.state AS workItemState, " +
                                "WorkItem.createdTime AS workItemCreatedTime, " +
                                "WorkItem.priority AS workItemPriority, " +
                                "WorkItem.label AS workItemLabel, " +
                                " WorkItem.activityInstanceId AS workItemActivityInstanceId, " +
                                "WorkItem.choice AS workItemChoice, " +
                                "WorkItem.responsibleUser AS workItemResponsibleUser, " +
                                "ActivityInstance.dueDateExpireTime AS activityDueDate, " +
                                "ProcessDataSet.workItemUdas AS udaStringValue, " +
                                " WorkItemOperations.operation AS workItemOperation, " +
                                " WorkItemOperations.operator AS workItemOperator, " +
                                " ProcessInstance.applicationContainerId AS applicationContainerId " +
                                " FROM ProcessDefinition, ProcessInstance, ActivityInstance, ProcessDataSet, " +
                                "WorkItem LEFT OUTER JOIN WorkItemOperations " +
                                " ON WorkItem.activityInstanceId = WorkItemOperations.activityInstanceId " +
                                " WHERE ProcessInstance.processInstanceId = WorkItem.processInstanceId " +
                                " AND ProcessDefinition.processDefinitionId = ProcessInstance.processDefinitionId " +
                                "AND WorkItem.activityInstanceId = ActivityInstance.activityInstanceId " +
                                " AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId)";
        // The Statement is closed in finally, so a failed CREATE VIEW does not leave it open.
        Statement stmt = conn.createStatement();
        cLog.createdObject("view", "createDeclinedWorkItemListView");
        try {
            stmt.execute(query);
        } finally {
            //Close statement
            stmt.close();
        }

        dLog.prn(2, "createDeclinedWorkItemListView(): Completed");
    }

    /**
     * Creating the ProcessDefinitionListView
     *
     * @throws SQLException
     */
    protected void createProcessDefinitionListView() throws SQLException {
    	dLog.prn(2, "createProcessDefinitionListView(): Started");
        // Reads only ProcessDefinition with no WHERE clause, so the view has exactly one row per
        // process definition row; it simply renames nine columns, for example templateIdentifier
        // to processDefinitionIdentifier and label to processDefinitionLabel.
        String query =
            "CREATE VIEW ProcessDefinitionListView (" +
                                "processDefinitionId, " +
                                "processDefinitionLabel, " +
                                "processDefinitionOwner, " +
                                "processDefinitionState, " +
                                "processDefinitionIdentifier, " +
                                "processDefinitionMajorVersion, " +
                                "processDefinitionMinorVersion, " +
                                "applicationContainerId, " +
                                "processTypeId" +
                                ") AS (SELECT " +
                                " ProcessDefinition.processDefinitionId AS processDefinitionId, " +
                                "ProcessDefinition.label AS processDefinitionLabel, " +
                                "ProcessDefinition.owner AS processDefinitionOwner, " +
                                "ProcessDefinition.state AS processDefinitionState, " +
                                "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
                                "ProcessDefinition.majorVersion AS processDefinitionMajorVersion, " +
                                "ProcessDefinition.minorVersion AS processDefinitionMinorVersion, " +
                                "ProcessDefinition.applicationContainerId AS applicationContainerId, " +
                                "ProcessDefinition.processTypeId AS processTypeId " +
                                "FROM ProcessDefinition)";

        // Executed exactly once per call; calling the method a second time against the same
        // database reruns a plain CREATE VIEW for a name that now exists.
        Statement stmt = conn.createStatement();
        cLog.createdObject("view", "createProcessDefinitionListView");
        try {
            stmt.execute(query);
        } finally {
            //And close statement
            stmt.close();
        }

        dLog.prn(2, "createProcessDefinitionListView(): Completed");
    }


    /**
     * Creates the CompletedWorkItem view from History rows joined to the activity instance they
     * refer to, then to that instance's process instance and process definition.
     */
    protected void createCompletedWorkItem() throws SQLException {
    	dLog.prn(2, "createCompletedWorkItem(): Started");
        // No column list is given, so the view's column names come from the AS aliases; the SELECT
        // is not wrapped in parentheses here. Only History rows whose eventCode equals 2 are kept,
        // and History.consumerId is matched against ActivityInstance.activityInstanceId, so each
        // qualifying History row yields at most one row, and none when the activity, process
        // instance or definition row is missing.
        String query =
			"CREATE VIEW CompletedWorkItem AS SELECT " +
			"History.historyId AS historyId, History.eventType AS eventType, " +
	        "History.eventCode AS eventCode, History.responsible AS responsible, " +
	        "History.createdTime AS histCreatedTime, History.producerType AS producerType, " +
	        "ActivityInstance.processInstanceId AS processInstanceId, ActivityInstance.activityInstanceId AS activityInstanceId, " +
	        "ActivityInstance.dueDateExpireTime AS dueDate, ActivityInstance.label AS adLabel, " +
	        "ActivityInstance.activityTypeId AS activityTypeId, ActivityInstance.priority AS aiPriority, " +
	        "ProcessInstance.priority AS piPriority, ProcessInstance.label AS piLabel, ProcessInstance.title AS title, " +
	        "ProcessInstance.initiator AS initiator, ProcessInstance.state AS piState, ProcessInstance.createdTime AS piCreatedTime, " +
	        "ProcessInstance.applicationContainerId AS applicationContainerId, " +
	        "ProcessDefinition.label AS planName, ProcessDefinition.templateIdentifier AS planIdentifier, " +
	        "ProcessDefinition.processTypeId AS processTypeId " +
	        "FROM History, ActivityInstance, ProcessInstance, ProcessDefinition " +
	        "WHERE History.eventCode = 2 " +
	        "AND History.consumerId = ActivityInstance.activityInstanceId " +
	        "AND ActivityInstance.processInstanceId = ProcessInstance.processInstanceId " +
	        "AND ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId";

        // As in the other creators, logging happens before execution and the Statement is closed
        // even if execute throws.
        Statement stmt = conn.createStatement();
        cLog.createdObject("view", "createCompletedWorkItem");
        try {
            stmt.execute(query);
        } finally {
            //Close statement
            stmt.close();
        }

        dLog.prn(2, "createCompletedWorkItem(): Completed");
    }


    /**
     * Creates CompletedWorkItemForOwner, the same History based selection as CompletedWorkItem
     * with an extra join to ProcessInstanceOwner that adds an owner column.
     */
    protected void createCompletedWorkItemForOwner() throws SQLException {
    	dLog.prn(2, "createCompletedWorkItemForOwner(): Started");
        // Because ProcessInstanceOwner is an inner join, a completion event for a process instance
        // with two owner rows appears twice, once per owner, and one with no owner row does not
        // appear at all. Every other column matches CompletedWorkItem, including the eventCode
        // equals 2 filter.
        String query =
			"CREATE VIEW CompletedWorkItemForOwner AS SELECT " +
			"History.historyId AS historyId, History.eventType AS eventType, " +
	        "History.eventCode AS eventCode, History.responsible AS responsible, " +
	        "History.createdTime AS histCreatedTime, History.producerType AS producerType, " +
	        "ActivityInstance.processInstanceId AS processInstanceId, ActivityInstance.activityInstanceId AS activityInstanceId, " +
	        "ActivityInstance.dueDateExpireTime AS dueDate, ActivityInstance.label AS adLabel, " +
	        "ActivityInstance.activityTypeId AS activityTypeId, ActivityInstance.priority AS aiPriority, " +
	        "ProcessInstance.priority AS piPriority, ProcessInstance.label AS piLabel, ProcessInstance.title AS title, " +
	        "ProcessInstance.initiator AS initiator, ProcessInstance.state AS piState, ProcessInstance.createdTime AS piCreatedTime, " +
	        "ProcessInstance.applicationContainerId AS applicationContainerId, " +
	        "ProcessInstanceOwner.owner AS owner, " +
	        "ProcessDefinition.label AS planName, ProcessDefinition.templateIdentifier AS planIdentifier, " +
	        "ProcessDefinition.processTypeId AS processTypeId " +
	        "FROM History, ActivityInstance, ProcessInstance, ProcessInstanceOwner, ProcessDefinition " +
	        "WHERE History.eventCode = 2 " +
	        "AND History.consumerId = ActivityInstance.activityInstanceId " +
	        "AND ActivityInstance.processInstanceId = ProcessInstance.processInstanceId " +
	        "AND ProcessInstanceOwner.processInstanceId = ProcessInstance.processInstanceId " +
	        "AND ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId";

        // Statement handling follows the same pattern: create before the try, record with the
        // change log, execute, then close in finally.
        Statement stmt = conn.createStatement();
        cLog.createdObject("view", "createCompletedWorkItemForOwner");
        try {
            stmt.execute(query);
        } finally {
            //Close statement
            stmt.close();
        }

        dLog.prn(2, "createCompletedWorkItemForOwner(): Completed");
    }
    /**
     * Creating the ProcessInstanceListView
     *
     * @throws SQLException
     */

    private void createProcessInstanceListView() throws SQLException {
		  // The private creator is reached only through createAllViews, where it runs fourth,
		  // after DeclinedWorkItemListView and before ProcessDefinitionListView.
		  dLog.prn(2, "createProcessInstanceListViewWithDueDate(): Started");

	     // The 18 names in the column list correspond by position to the 18 selected expressions.
	     // Inner joins to ProcessInstanceOwner and ProcessDataSet mean one row per owner row of
	     // each process instance, and an instance with no owner row or no process data set row is
	     // left out; processDueDate comes from ProcessInstance.dueDateExpireTime and
	     // udaStringValue from ProcessDataSet.workItemUdas.
	     String newQuery =
	         "CREATE VIEW ProcessInstanceListView (" +
	                                 "processDefinitionId, " +
	                                 "processDefinitionLabel, " +
	                                 "processDefinitionIdentifier, " +
	                                 "processTypeId, " +
	                                 "processInstanceId, " +
	                                 "processInstanceState, " +
	                                 "processInstanceInitiator, " +
	                                 " processInstancePriority, " +
	                                 "processInstanceCreatedTime, " +
	                                 "processInstanceClosedTime, " +
	                                 "processInstanceLabel, " +
	                                 "processInstanceTitle, " +
	                                 "processInstanceDescription, " +
	                                 "processInstanceParentId, " +
	                                 "processInstanceOwner, " +
	                                 "processDueDate, " +
	                                 "udaStringValue, " +
	                                 "applicationContainerId" +
	                                 ") AS (SELECT " +
	                                 " ProcessDefinition.processDefinitionId AS processDefinitionId, " +
	                                 "ProcessDefinition.label AS processDefinitionLabel, " +
	                                 "ProcessDefinition.templateIdentifier AS processDefinitionIdentifier, " +
	                                 "ProcessDefinition.processTypeId AS processTypeId, " +
	                                 "ProcessInstance.processInstanceId AS processInstanceId, " +
	                                 "ProcessInstance.state AS processInstanceState, " +
	                                 "ProcessInstance.initiator AS processInstanceInitiator, " +
	                                 "ProcessInstance.priority AS processInstancePriority, " +
	                                 "ProcessInstance.createdTime AS processInstanceCreatedTime, " +
	                                 "ProcessInstance.closedTime AS processInstanceClosedTime, " +
	                                 "ProcessInstance.label AS processInstanceLabel, " +
	                                 "ProcessInstance.title AS processInstanceTitle, " +
	                                 "ProcessInstance.description as processInstanceDescription, " +
	                                 "ProcessInstance.parentId AS processInstanceParentId, " +
	                                 "ProcessInstanceOwner.owner AS processInstanceOwner, " +
	                                 "ProcessInstance.dueDateExpireTime AS processDueDate, " +
	                                 "ProcessDataSet.workItemUdas as udaStringValue, " +
	                                 "ProcessInstance.applicationContainerId AS applicationContainerId " +
	                                 "FROM ProcessInstance, ProcessDefinition, ProcessInstanceOwner, ProcessDataSet " +
	                                 "WHERE ProcessInstance.processDefinitionId = ProcessDefinition.processDefinitionId " +
	                                 "AND ProcessInstanceOwner.processInstanceId = ProcessInstance.processInstanceId " +
	                                 "AND ProcessInstance.processInstanceId = ProcessDataSet.processInstanceId)";
	     // This Statement is local to the method like the others; it is opened once and closed in
	     // the finally block below.
	     Statement newStmt = conn.createStatement();
	     // The change log receives the name createProcessInstanceListViewWithDueDate for this
	     // view, and is called before the CREATE VIEW executes.
	     cLog.createdObject("view", "createProcessInstanceListViewWithDueDate");
	     // Any SQLException from execute leaves this method after the Statement is closed, so
	     // createAllViews stops before creating ProcessDefinitionListView and the two History
	     // based views.
	     try {
	         newStmt.execute(newQuery);
	     } finally {
	         newStmt.close();
	     }
	     dLog.prn(2, "updateProcessInstanceListViewWithDueDate(): Completed");
		}
}
