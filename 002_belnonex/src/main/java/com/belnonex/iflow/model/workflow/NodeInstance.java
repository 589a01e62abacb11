package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Date;
import java.util.Properties;

/**
 * Node instance represents a node's runtime identifier. It presents a node running on the iFlow Server engine.
 */
public interface NodeInstance extends Node {

    /** Initial state */
    final static int STATE_INITIAL = 0;
    /** Running (waiting for user input) state */
    final static int STATE_RUNNING = 3;
    /** Waiting on sub-process to be completed or chained-process to be started */
    final static int STATE_WAITING_ON_SUB_PROCESS = 4;
    /** Completed state */
    final static int STATE_COMPLETED = 5;
    /** Error occurred state */
    final static int STATE_ERROR = 10;
    /** Aborted state */
    final static int STATE_ABORTED = 6;
    /** Suspended by debugger */
    final static int STATE_SUSPENDED = 11;

    /** @return Node instance identifier */
    long getNodeInstanceId();

    /** 
     * Returns the node instance's state
     * @return the node instance's state. One of those as follows: 
     * <li> STATE_INITIAL 
     * <li> STATE_RUNNING 
     * <li> STATE_WAITING_ON_SUB_PROCESS 
     * <li> STATE_COMPLETED
     * <li> STATE_ERROR
     */
    int getState();

    /**
     * Obtains the top-level process instance.
     * @return the process instance 
     * @throws ModelException if a system exception occurs.
     */
    ProcessInstance getProcessInstance() throws ModelException;

    /**
     * Obtains an array of incoming arrow instances.
     * @return an array of incoming arrow instances for this node
     */
    ArrowInstance[] getIncomingArrowInstances();

    /**
     * Obtains an array of outgoing arrow instances.
     * @return an array of outgoing arrow instances for this node
     */
    ArrowInstance[] getOutgoingArrowInstances();

    /**
     * Activates this node.
     * The current node must be in the "initial" state.
     * @throws ModelException if a system exception occurs
     */
    void activate() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Resets the node.
     * The current node must be in any state other than "waiting", "running", and "completed".
     * @throws WFServerException if a system exception occurs
     */
    void reset() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Obtains the sub-process instance. 
     * If the node has a role associated, this method returns the process instance 
     * regardless whether or not the sub-process instance has participants.
     * @return the sub-process instance.
     * @throws ModelException if a system exception occurs
     */
    ProcessInstance getSubProcessInstance() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Handles a completion of a sub-process.
     * @param outputVariable the name of data mapped to the top-level process
     * @param values the Properties object containing data values of which the sub-process is completed.
     * @throws ModelException if a system exception occurs
     */
    public void subProcessCompleted(String outputVariable, Properties values) throws ModelException;

    /**
     * Returns the timer statuses for this node instance.
     * @return an array of timer statuses defined for this node instance
     * @throws ModelException if a system exception occurs
     */
    TimerStatus[] getStatusOfTimers() throws ModelException;

    /**
     * Removes the timer with the specified identifier for this node instance.
     * @param timerStatusId the identifier of the timer with the specified identifier.
     * @throws ModelException if a system exception occurs
     */
    void removeTimer(long timerStatusId) throws ModelException;

    /**
     * For activity nodes, returns the due date of the timer associated with the currently awaiting work item.
     * Returns null if the node instance is not in the running state or the due date is not defined for the node.
     * @return Due date for the activity node or null
     * @throws ModelException if a system exception occurs
     */
    Date getDueDate() throws ModelException;

    /**
     * Obtains the chained-process instance for this node instance. 
     * If the node does not have a chained process, it returns null
     * @return the chained-process instance
     * @throws ModelException if a system exception occurs.
     */
    ProcessInstance getChainedProcessInstance() throws ModelInternalException;

    /**
     * Returns the current timer instances for this node instance.
     * @return an array of timer instances currently triggered for this node instance.
     * @throws ModelException if a system exception occurs
     */
    TimerInstance[] getCurrentTimerInstances() throws ModelException;

    /**
     * Returns all the timer instances for this node instance.
     * @return an array of all timer instances created for this node instance.
     * @throws ModelException if a system exception occurs
     */
    TimerInstance[] getAllTimerInstances() throws ModelException;

    /**
     * Returns all the timer instances with the specified timer status identifier for this node instance.
     * @param timerStatusId the identifier of the timer for which this method returns all timer instances.
     * @return an array of all timer instances created for this node instance.
     * @throws ModelException if a system exception occurs
     */
    TimerInstance[] getTimerInstances(long timerStatusId) throws ModelException;

    /**
     * Adds a comment to the node instance. The comment must have at least one character.
     * @param comment the comment text string to add.
     * @return the comment object added.
     * @throws ModelException if a system exception occurs
     */
    Comment addComment(String comment) throws ModelException;

    /**
     * Obtains comments associated with the node instance.
     * @return an array of comment objects defined for this node instance.
     * @throws ModelException if a system exception occurs
     */
    Comment[] getComments() throws ModelException;

    /**
     * Deletes a comment with the specified identifier defined for the node instance.
     * @param index the comment identifier.
     * @throws ModelException if a system exception occurs
     */
    void deleteComment(long index) throws ModelException;

    /**
     * Obtain the order number of the node instance 
     * @return the order number of the node instance.
     * @throws ModelException if a system exception occurs
     */
    int getIteratorIndex() throws ModelException;

    /**
     * Obtain the parent node instance of the given node instance.
     * @return parent node instance of the given node instance.
     */
    NodeInstance getParentNodeInstance();

    /**
     * Add a dynamic node(instance) under the given parent node instance. 
     * @param name Dynamic node name
     * @param assignee Specifies who is the assignee of this dynamic node. Assignee specification can be either group or role.
     * @return the added dynamic node instance.
     * @throws ModelException if a system exception occurs
     */
    NodeInstance addChildDynamicNodeInstance(String name, String assignee[]) throws ModelException;

    /**
     * Return assignee(s) of dynamic activity node
     * @return assignee(s) of the dynamic activity node: it can be group or role
     * @throws ModelException if a system exception occurs
     */
    String[] getAssignees() throws ModelException;

    /**
     * Return child node instances of given node instance.
     * @return child node instances of given node instance.
     * @throws ModelException if a system exception occurs
     */
    NodeInstance[] getChildNodeInstances() throws ModelException;

    /**
     * Return owner of the node instance
     * @return owner of the the node instance 
     * @throws ModelException if a system exception occurs
     */
    String getOwner() throws ModelException;

    /**
     * Return execution order; used for Chained node/Dynamic node
     * @return execution order; used for Chained node/Dynamic node
     * @throws ModelException if a system exception occurs
     */
    int getOrder() throws ModelException;

    /**
     * Set execution order; used for Chained node/Dynamic node
     * @param orderNo execution order to change
     * @throws ModelException if a system exception occurs
     */
    void setOrder(int orderNo) throws ModelException;

    /**
     * Set a due date, information is stored. Same as node due date definition. Used for Dynamic node
     * @param dueDate the due date to set
     * @throws ModelException if a system exception occurs
     */
    void setDueDate(Date dueDate) throws ModelException;

    /**
     * Abort a node instance, waiting for execution of epilogue script
     * @throws ModelException if a system exception occurs
     */
    void abort() throws ModelException;

    /**
     * Return all history of node
     * @param sort The sorting order of result of iflow objects
     *			Ex) new int { Order.ORDER_USERGROUP DESCEDING, Order.ORDER_XXXX ASCENDING}
     * @return all history of node
     * @throws ModelException if a system exception occurs
     */
    IflowEnumeration getHistory(int[] sort) throws ModelException;

    /**
     * Mark node instance as ERROR.
     * @param cause the cause of error
     * @throws ModelException if a system exception occurs
     */
    void markAsError(Exception cause) throws ModelException;

    /*
     * For internal use
     */
    public int getDebugState() throws ModelException;

    /**
     * Takes an int state code for the debug session; getDebugState reads the current code. Among
     * the constants above, STATE_SUSPENDED (11) is the one described as suspended by the debugger.
     */
    void resumeDebug(int newState) throws ModelException;

    /**
     * Like resumeDebug it takes a new state code as an int. It declares only ModelException, not
     * the server exceptions that activate and reset declare.
     */
    public void changeDebugMode(int newState) throws ModelException;

}
