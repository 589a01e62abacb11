package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Plan represents a blueprint description of the runtime structure of workflow operations. An abstract node 
 * in the plan definition time is called a node. A node in the runtime is called a node instance.
 */
public interface Plan {


    /** Draft state */
    final static int STATE_DRAFT = 0;
    /** Published state */
    final static int STATE_PUBLISHED = 1;
    /** Private state */
    final static int STATE_PRIVATE = 2;
    /** Obsolete state */
    final static int STATE_OBSOLETE = 3;
    /** Deleted state (internal) */
    final static int STATE_DELETED = 4;

    /** Maximum number of characters that can be set to a plan name*/
    public static final int MAX_PLAN_NAME_LENGTH = 64;

    /** Maximum number of characters that can be set to a plan description*/
    public static final int MAX_PLAN_DESCRIPTION_LENGTH = 256;

    /** Maximum number of characters that can be set to a plan title*/
    public static final int MAX_PLAN_TITLE_LENGTH = 128;

    /** Maximum number of characters that can be set to a plan identifier*/
    public static final int MAX_PLAN_IDENTIFIER_LENGTH = 256;

    /** Maximum number of characters that can be set to an application identifier*/
    public static final int MAX_APPLICATION_IDENTIFIER_LENGTH = 32;

    /** Maximum number of characters that can be set to a process owner name*/
    public static final int MAX_OWNER_NAME_LENGTH = 256;

    /** Plan priorities */
    public static final int PRIORITY_LOW = 0;
    /**
     * Plan priorities use the same numbers as Node.PRIORITY_LOW, PRIORITY_MEDIUM and PRIORITY_HIGH
     * (0, 8, 16). Plan has no counterpart to Node.PRIORITY_UNDEFINED, so -1 is not among the
     * values setPriority lists for a plan.
     */
    public static final int PRIORITY_MEDIUM = 8;
    /**
     * Highest plan priority; a larger number means a higher priority, with steps of 8 between
     * levels.
     */
    public static final int PRIORITY_HIGH = 16;

    /**
     * @return the plan identifier 
     */
    long getId();

    /**
     * @return the plan name
     */
    public String getName();

    /**
     * @return the plan title
     */
    public String getTitle();

    /**
     * @return the plan description
     */
    public String getDesc();

    /**
     * Sets a plan name
     * The maximum number of characters allowed is: <em>MAX_PLAN_NAME_LENGTH</em>
     * @param name the plan name
     * @throws ModelException if a system exception occurs.
     */
    void setName(String name) throws ModelInternalException;

    /**
     * Sets a plan description
     * The maximum number of characters allowed is: <em>MAX_PLAN_DESCRIPTION_LENGTH</em>
     * @param description the plan description
     * @throws ModelException if a system exception occurs.
     */
    void setDesc(String description) throws ModelInternalException;

    /**
     * Returns the owner name. 
     * If no owner is specified, null is returned.
     * @return owner name.
     * @throws ModelException if a system exception occurs.
     */
    String getOwner() throws ModelException;

    /**
     * Sets the title of the plan.
     * The maximum number of characters allowed is: <em>MAX_PLAN_TITLE_LENGTH</em> characters.
     * @param title The plan title to set.
     * @throws ModelException if a system exception occurs.
     */
    void setTitle(String title) throws ModelInternalException;

    /** 
     * Obtains a lock and starts editing the plan. If an invalid identifier is specified, which
     * indicates a plan does not exist, a ModelInternalException is thrown. If the plan is locked and is being edited
     * by another user, a WFServerException with PLAN_ALREADY_LOCKED is thrown.
     * @throws WFServerException if a system exception occurs.
     */
    void startEdit() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Cancel editing a node by releasing the lock and exiting the process definition in a transaction. 
     * This method removes any changes made to a single process definition.
     * @throws ModelException if a system exception occurs.
     */
    void cancelEdit() throws ModelInternalException, WFServerException, WFInternalException;

    /**
     * Save a plan, commit the plan, and release the lock. The database is updated with the
     * latest copy of the plan.
     * By saving a process definition, a newer version of this definition is created. To commit the 
     * changes to the database, use the commitEdit method.
     * @throws ModelException if a system exception occurs.
     */
    void commitEdit() throws ModelInternalException, WFServerException, WFInternalException;

    /**
     * Determines whether a plan is already opened for editing.
     * @return true if a plan has been opened for editing, otherwise false.
     */
    boolean isInEditMode();

    /** 
     * Determines if the plan is currently locked by another agent.
     * @return true if a plan is currently locked by another agent, otherwise false.
     * @throws ModelException if a system exception occurs.
     */
    boolean isLockedByOthers() throws ModelException;

    /**
     * Returns true if the plan is changed from the database.
     * @return true if the plan is changed, otherwise false.
     */
    boolean isPlanChanged() throws ModelInternalException, WFServerException, WFInternalException;

    /**
     * Saves the plan under different name with the changes without locking it. Other plan information, such as 
     * comments or versions, are not copied.
     * @param newName the name of the plan to save as.
     * @return the plan that is newly created by saving the changes.
     * @throws ModelException if a system exception occurs.
     */
    public Plan saveAs(String newName) throws ModelInternalException, WFInternalException, WFServerException;


    /**
     * Adds a plan modification listener.
     * @param listener the listener to add.
     * @throws ModelException if a system exception occurs.
     */
    public void addPlanListener(PlanListener listener) throws WFInternalException, WFServerException, ModelInternalException;

    /**
     * Removes a plan modification listener.
     * @param listener The listener to remove.
     */
    public void removePlanListener(PlanListener listener);

    /**
     * Creates a link from a source node to a target node.
     * @param name The name of the link.
     * @param from The source node to link.
     * @param to The target node to link.
     * @return the created Arrow for the link.
     * @throws ModelException if a system exception occurs
     */
    Arrow addArrow(String name, Node from, Node to) throws ModelException;

    /**
     * Obtains an arrow by its identifier.
     * @param arrowID The identifier of the arrow to find.
     * @return the arrow found in the process, otherwise null.
     */
    Arrow getArrow(long arrowID);

    /**
     * Obtains an array of all arrows defined for the plan.
     * @return an array of all arrows defined in the plan.
     */
    Arrow[] getArrows();

    /**
     * Removes an arrow from the process.
     * @param arrowID The identifier of the arrow to remove.
     */
    void removeArrow(long arrowID) throws ModelInternalException, WFServerException, WFInternalException;

    /**
     * Adds a node to the plan.
     * The maximum number of characters allowed is: <em>MAX_NODE_NAME_LENGTH</em>.
     * @param nodeName The name of the node.
     * @param type The type of node to add. 
     * The possible node type are defined as follows:
     * <li> TYPE_ACTIVITY 
     * <li> TYPE_AND
     * <li> TYPE_OR
     * <li> TYPE_START
     * <li> TYPE_EXIT 
     * <li> TYPE_CONDITION 
     * <li> TYPE_SUB_PROCESS 
     * <li> TYPE_DELAY 
     * If a custom node type is known by the client side, the node has a TYPE_ACTIVITY node type.
     * @return a reference to a node instance.
     * @throws ModelException if a system exception occurs
     */
    Node addNode(String nodeName, int type) throws ModelInternalException, WFServerException, WFInternalException;

    /**
     * Adds a node to the plan.
     * Note: Supports only nodes whose node type is TYPE_ACTIVITY
     * @param node, which has no parent, having a node type of TYPE_ACTIVITY
     * @return a reference to a node instance.
     * @throws ModelException if a system exception occurs
     */
    Node addNode(Node node) throws ModelException;

    /**
     * Obtains an array of all nodes defined for the plan.
     * @return an array of all nodes defined for this plan.
     */
    Node[] getNodes();

    /**	
     * Obtains a node by its identifier.
     * @param nodeID The identifier of the node to find.
     * @return the node with the given identifier, or null if not found.
     */
    Node getNode(long nodeID);

    /**
     * Removes a node from the process.
     * @param nodeID The identifier of the node to remove.
     * @throws ModelException if a system exception occurs.
     */
    void removeNode(long nodeID) throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Adds a process data item to the plan.
     * @param name The name of the data item.
     * @param variableType The type of the data item. 
     * The following variable type are defined as follows:
     * <li>TYPE_INTEGER 
     * <li>TYPE_FLOAT
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRef(String name, String variableType) throws ModelInternalException;

    /**
     * Adds a local variable to the plan.
     * @param name The name of the data item.
     * @param variableType The type of the data item. 
     * The following variable types are supported:
     * <li>DataTypes.TYPE_STRING/<li>DataTypes.TYPE_BOOL
     * @param initValue The value used to initialize the data item.
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRef(String name, String variableType, String initValue) throws ModelInternalException;

    /**
     * Adds a local variable to the plan.
     * @param name The name of the data item.
     * @param variableType The type of the data item. The following variable types are supported:
     * <li>DataTypes.TYPE_STRING
     * <li>DataTypes.TYPE_BOOL
     * <li>DataTypes.TYPE_INTEGER
     * @param initValue The value used to initialize the data item.
     * @param mandatory true if this data item is mandatory for state transition, otherwise false. 
     * @param hidden true if this data item is hidden, otherwise false. 
     * @param format The format string for this data item.
     * @param description The description string for this data item.
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRef(String name, String variableType, String initValue, boolean mandatory, boolean hidden, String format, String description)
            throws ModelInternalException;

    /**
     * Adds a process data item to the plan. 
     * @param name The name of the data item.
     * @param variableType The type of the data item. The following data types are supported:
     * <li>DataTypes.TYPE_STRING
     * <li>DataTypes.TYPE_DOUBLE
     * <li>DataTypes.TYPE_INTEGER
     * @param id The identifier of the data item.
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRefWithId(String name, String variableType, String id) throws ModelException;

    /**
     * Adds a local variable to the plan.
     * @param name The name of the data item.
     * @param variableType The type of the data item. The following data types are supported: 
     * <li>TYPE_STRING
     * <li>TYPE_DOUBLE
     * <li>TYPE_INTEGER
     * @param id The identifier of the data item.
     * @param initValue The value used to initialize the data item.
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRefWithId(String name, String variableType, String id, String initValue) throws ModelException;

    /**
     * Adds a local variable to the plan.
     * @param name The name of the data item.
     * @param variableType The type of the data item. The following variable types are supported:
     * <li>TYPE_STRING
     * <li>TYPE_DOUBLE
     * <li>TYPE_INTEGER
     * @param id The identifier of the data item.
     * @param initValue The value used to initialize the data item.
     * @param mandatory true if this data item is mandatory for state transition, otherwise false. 
     * @param hidden true if this data item is hidden, otherwise false.
     * @param format The format string for this data item.
     * @param description The description string for this data item
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRefWithId(String name, String variableType, String id, String initValue, boolean mandatory, boolean hidden,
            String format, String description) throws ModelException;

    /**
     * Checks whether the plan identifier is unique or not.
     * @param identifier the data item identifier to be checked for the uniqueness
     * @return true if the identifier is unique, otherwise false.
     */
    boolean isIdentifierUnique(String identifier);

    /**
     * Returns the data item with the specified data item identifier.
     * @param name The identifier of the data item.
     * @return the data item defined in the plan with the given identifier and variable type, otherwise null.
     */
    DataItemRef getDataItemRef(String name);

    /**
     * Obtains a data item with the specified identifier.
     * @param dataItemId The identifier of the data item to obtain.
     * @return the data item defined in the plan with the given identifier, otherwise null.
     */
    DataItemRef getDataItemRefById(String dataItemId) throws ModelException;

    /**
     * Returns an array of data items declared for the plan.
     * @return an array of data items defined in the plan.
     */
    DataItemRef[] getDataItemRefs();

    /**
     * Removes a data item from the plan. All data items with the same variable name are removed.
     * @param name The name of the data item.
     * @throws ModelException if a system exception occurs.
     */
    void removeDataItemRef(String name) throws ModelInternalException;

    /**
     * Removes the data items with the specified data item identifier.
     * @param dataItemId the identifier of the data item to remove.
     * @throws ModelException if a system exception occurs.
     */
    void removeDataItemRefById(String dataItemId) throws ModelException;

    /**
     * Removes all data items defined in the plan.
     * @throws ModelException if a system exception occurs.
     */
    void removeAllDataItemRefs() throws ModelInternalException;

    /**
     * Returns the valid partner role for this plan.
     * @return the valid partner role as a string.
     * @throws ModelException if a system exception occurs.
     */
    String validateProcessDef() throws WFInternalException, WFServerException, ModelException;

    /**
     * Validates a plan and its nodes.
     * @return an array of validation result objects containing vendor-specific error codes for each node. If the plan is valid, this array is empty.
     * @throws ModelException
     */
    ValidationResult[] validatePlan() throws ModelException;

    /** Creates a plan instance for a plan definition.
     * @return a plan instance corresponding to this plan.
     * @throws ModelException if a system exception occurs.
     */
    Plan createProcessDef() throws WFInternalException, WFServerException, ModelInternalException;

    /**
     * Creates a plan instance for a plan definition.
     * @return a plan instance for a plan definition.
     * @throws ModelException if a system exception occurs.
     */
    ProcessInstance createProcessInstance() throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Obtains the commit script for this plan.
     * @return the commit script to obtain.
     */
    String getCommitScript();

    /**
     * Specifies a commit script for this plan. 
     * The commit script is executed when the runtime plan containing this node instance terminates.
     * The script may be specified in any script language supported by the system.
     * @param commitScript the commit script to set.
     */
    void setCommitScript(String commitScript);

    /**
     * Obtains the initialization script for this plan.
     * @return the initialization script to obtain.
     */
    String getInitScript();

    /**
     * Defines the initialization script for this plan. 
     * The initialization script is executed when the runtime plan containing this instance starts. 
     * The script may be specified in any script language supported by the system.
     * @param initScript the initialization script to set.
     */
    void setInitScript(String initScript);

    /**
     * Returns the owner script of this plan.
     * @return the owner script returned as a string.
     */
    String getProcOwnerRoleScript();

    /**
     * Sets the owner script for a plan.
     * The owner script must be a valid script either in JavaScript or VBScript and must contain
     * only one statement. The script must return a valid string for a plan owner.
     * For example, if a value is given to a string variable owner,
     * the script to evaluate the owner must be the followings:
     * owner - a script resource storing the evaluated owner script results.
     * @param script the owner script to set.
     */
    void setProcOwnerRoleScript(String script);

    /**
     * Determines whether the same version of the sub-plan is referred or not.
     * If it is set on "true", and the plan is modified from the plan,
     * the plan refers to the most recent version of the sub-plan in
     * the execution. Otherwise, the version set at the sub-plan definition
     * time is referred.
     * @param isSame <code>true</code> to refer to the most recent version;
     * <code>false</code> to refer to the sub-plan version defined on the time of the creation
     * @throws ModelException if a system exception occurs.
     */
    void setSameSubPlanVersion(boolean isSame) throws ModelException;

    /**
     * Returns whether the same version of the sub plan is referred or not.
     * @return true if referring the same version, otherwise false.
     * @throws ModelException
     */
    boolean isSameSubPlanVersion() throws ModelException;

    /**
     * Returns the proc owner role of this plan.
     * @return the proc owner role.
     */
    String getProcOwnerRole();

    /**
     * Obtains the identifier passed to this plan.
     * @return the identifier of this plan
     */
    String getPlanIdentifier();

    /**
     * Specifies the owner of this plan. The owner is returned from the owner script
     * either in JavaScript or VBScript. An empty string can be set as a plan owner only if it is
     * specified as the owner expression.
     * @param ownerExpression The owner expression to be specified.
     */
    void setOwner(String ownerExpression) throws ModelException;

    /**
     * Set the proc owner role (script).
     * @param procOwnerRole Specify the proc owner role in either VB or JavaScript.
     * The proc owner role must be a valid script and does not end with a semicolon.
     * There are no output parameters as follows: 
     * owner - a string variable to return the proc owner role.
     */
    void setProcOwnerRole(String procOwnerRole);

    /**
     * Sets the plan identifier. If a plan with the specified identifier exists already, 
     * the EJB container raise an exception. An exception is raised if the specified identifier is null.
     * If no identifier is assigned, the EJB container creates a unique plan identifier automatically.
     * @param planIdentifier the user defined identifier for this plan.
     */
    void setPlanIdentifier(String planIdentifier);

    /**
     * Returns the state of this plan.
     * @return the state constant as defined in below:
     */
    int getState();

    /**
     * @param wfSession
     */
    void setWFSession(WFSession wfSession);

    /**
     * Sets the timer definitions. Only user define timers can be set by this method.
     * @param timers the timers to set for the plan.
     * @throws ModelException if a system exception occurs.
     */
    void setTimers(TimerDef[] timers) throws ModelException;

    /**
     * Adds a timer to the plan.
     * @param timerDef the timer definition to add.
     * @return the added timer definition.
     * @throws ModelException if a system exception occurs.
     */
    TimerDef addTimer(TimerDef timerDef) throws ModelException;

    /**
     * Returns the timers defined for the plan.
     * @return an array of timer definitions defined for the plan.
     * @throws ModelException if a system exception occurs.
     */
    TimerDef[] getTimers() throws ModelException;

    /**
     * Returns the timer defined for the plan.
     * @param timerId the identifier of the timer which the user wants to get as a timer definition object.
     * @return a timer definitions defined for the plan.
     * @throws ModelException if a system exception occurs.
     */
    TimerDef getTimer(long timerId) throws ModelException;

    /**
     * Removes a timer from the plan.
     * @param timerDef the timer definition to remove.
     * @throws ModelException if a system exception occurs.
     */
    void removeTimer(TimerDef timerDef) throws ModelException;

    /**
     * Updates the execution order of the timers in the plan.
     * @param reorderedTimers an array of timer Ids sorted in the execution order.
     * @throws ModelException if a system exception occurs.
     */
    void reorderTimers(TimerDef[] reorderedTimers) throws ModelException;

    /**
     * Returns the version of this plan.
     * @return the plan version.
     */
    String getVersion();

    /**
     * Obtains the initialization script defined as a Java Action Set for this plan.
     * @return the JavaActionSet to obtain.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet getInitJavaActionSet() throws ModelException;

    /**
     * Obtains the commit script defined as a Java Action Set for this plan.
     * @return the JavaActionSet to obtain.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet getCommitJavaActionSet() throws ModelException;

    /**
     * Returns the process owner script as a Java Action Set. 
     * @return the process owner role Java Action Set to obtain.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet getProcOwnerRoleJavaActionSet() throws ModelException;

    /**
     * Sets the initialization script defined as a Java Action Set for this plan.
     * An exception is raised if an action set with the same name exists.
     * @param jaSet the initialization script to set.
     * @throws ModelException if a system exception occurs.
     */
    void setInitJavaActionSet(JavaActionSet jaSet) throws ModelException;

    /**
     * Defines the commit script defined as a Java Action Set for this plan. 
     * An exception is raised if an action set with the same name exists. 
     * @param jaSet the commit script to set.
     * @throws ModelException if a system exception occurs.
     */
    void setCommitJavaActionSet(JavaActionSet jaSet) throws ModelException;

    /**
     * Sets the owner script defined as a Java Action Set for a plan.
     * An exception is raised if an action set with the same name exists.
     * @param jaSet a Java Action Set that contains a script to specify a plan owner. 
     * The returned value is used as a plan owner. An exception is thrown if a null or empty string is returned. 
     * @throws ModelException if a system exception occurs.
     */
    void setProcOwnerRoleJavaActionSet(JavaActionSet jaSet) throws ModelException;

    /**
     * Removes the initialization script defined as a Java Action Set for this plan.
     * @return JavaActionSet removed by this method. If no Java Action Set to remove, null is returned.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet removeInitJavaActionSet() throws ModelException;

    /**
     * Removes the commit script defined as a Java Action Set for this plan.
     * @return JavaActionSet removed by this method. If no Java Action Set to remove, null is returned.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet removeCommitJavaActionSet() throws ModelException;

    /**
     * Removes the process owner script defined as a Java Action Set.
     * @return JavaActionSet removed by this method. If no Java Action Set to remove, null is returned.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet removeProcOwnerRoleJavaActionSet() throws ModelException;

    /**
     * Adds a trigger to the plan.
     * @param triggerClass the trigger class to add.
     * @param triggerType  the type of the trigger defined as follows:
     * <li> TriggerType.START_PROCESS 
     * <li> TriggerType.TERMINATE_PROCESS 
     * <li> TriggerType.TERMINATE_PROCESS_TXN 
     * @return a trigger added to the plan.
     * @throws ModelException if a system exception occurs.
     */
    TriggerDef addTrigger(String triggerClass, int triggerType) throws ModelException;

    /**
     * Returns a trigger with the specified identifier.
     * @param triggerID the trigger identifier to obtain.
     * @return a trigger defined for the plan with the specified identifier.
     * @throws ModelException if a system exception occurs.
     */
    TriggerDef getTrigger(long triggerID) throws ModelException;

    /**
     * Obtains triggers defined for the plan.
     * @return an array of triggers defined for the plan.
     * @throws ModelException if a system exception occurs.
     */
    TriggerDef[] getTriggers() throws ModelException;

    /**
     * Obtains triggers with the specified trigger type defined for the plan.
     * @param triggerType The type of the triggers.
     * @return an array of triggers defined for the plan.
     * @throws ModelException if a system exception occurs.
     */
    TriggerDef[] getTriggers(int triggerType) throws ModelException;

    /**
     * Removes a trigger with the specified identifier.
     * @param triggerID The identifier of the trigger to remove.
     * @throws ModelException if a system exception occurs.
     */
    void removeTrigger(long triggerID) throws ModelException;

    /**
     * Removes all triggers defined for the plan.
     * @throws ModelException if a system exception occurs.
     */
    void removeTriggers() throws ModelException;

    /**
     * Converts the plan to a string in the XPDL format.
     * @param os the output stream for which the converted XPDL will be written.
     * @param conversionOptions the conversion options passed to the iFlow EJB server to 
     * configure how a process definition is exported as an XPDL file.
     * @throws ModelException if a system exception occurs.
     */
    void convertToXPDL(OutputStream os, Properties conversionOptions) throws ModelException;

    /**
     * Converts the plan to a string in the XPDL format.
     * @param os the output stream for which the converted XPDL will be written.
     * @throws ModelException if a system exception occurs.
     */
    void convertToXPDL(OutputStream os) throws ModelException;

    /**
     * Converts a plan to BPEL format.
     * @param os the output stream for which the converted BPEL will be written.
     * @throws ModelException if a system exception occurs
     */
    void convertToBPEL(OutputStream os) throws ModelException;

    /**
     * Converts a plan to a Document in the BPEL Document Object Model (DOM) format.
     * @return the BPEL representation of the plan, in the BPEL DOM format.
     * @throws ModelException if a system exception occurs
     */
    Document convertToBPELDom() throws ModelException;

    /**
     * Converts a plan to a Document in the XPDL 2.0 Document Object Model (DOM) format.
     * @param conversionOptions the optional parameter passing the conversion options to 
     * the iFlow EJB server, to configure how a process definition is exported as an XPDL file.
     * @return the XPDL representation of the plan, in the XPDL 2.0 DOM format.
     * @throws ModelException if a system exception occurs
     */
    Document convertToXPDLDom(Properties conversionOptions) throws ModelException;

    /**
     * Converts a plan to a Document in the XPDL 2.0 Document Object Model (DOM) format.
     * @return the XPDL representation of the plan, in the XPDL 2.0 DOM format.
     * @throws ModelException if a system exception occurs
     */
    Document convertToXPDLDom() throws ModelException;

    /**
     * Converts a string in the XPDL format to a plan.
     * @param is the input stream providing the string in the XPDL format.
     * @throws ModelException if a system exception occurs.
     */
    void convertFromXPDL(InputStream is) throws ModelException;

    /**
     * Converts a string in BPEL format to a plan.
     * @param is the input stream providing the string in the BPEL format.
     * @throws ModelException if a system exception occurs
     */
    void convertFromBPEL(InputStream is) throws ModelException;

    /**
     * Converts a Document in the BPEL Document Object Model (DOM) format to a plan.
     * @param doc the BPEL Document in the DOM format.
     * @throws ModelException if a system exception occurs
     */
    void convertFromBPELDom(Document doc) throws ModelException;

    /**
     * Converts a Document in the XPDL 2.0 Document Object Model (DOM) format to a plan object.
     * @param xpdlDom the Document in the XPDL 2.0 DOM format to convert to the plan  object.
     * @throws ModelException if a system exception occurs.
     */
    void convertFromXPDLDom(Document xpdlDom) throws ModelException;

    /**
     * Returns the noun ConceptCode consisting of the URI scheme identifier 
     * contextURI, iflow core protocol identifier, plan name, 
     * plan name hash, node name, and node name hash.
     * @return a noun URI as a string.
     * @throws ModelException if a system exception occurs.
     */
    String getPlanURI() throws ModelException;

    /**
     * Returns extended attributes assigned to the plan.
     * @return an arbitrary XML document assigned to the plan.
     * @throws ModelException if a system exception occurs.
     */
    Document getExtendedAttributes() throws ModelException;

    /**
     * Sets an arbitrary XML document to the plan.
     * The document must have the following schema:
     * <br>{@code <EdipExtendedAttributes:ExtendedAttributes xmlns:EdipExtendedAttributes="http://<server name>/wf/schemas/1/EdipExtendedAttributes">}
     * <br>{@code <EdipExtendedAttribute Name="<attribute name representing a key of this attribute>"><attribute value></EdipExtendedAttribute>}
     * <br>{@code ..}
     * <br>{@code</ EdipExtendedAttributes:ExtendedAttributes>}
     *<br> 
     * <p>See the getExtendedAttributes() method sample.
     * @param extendedAttributes the arbitrary XML document to assign to the plan.
     * @throws ModelException if a system exception occurs.
     */
    void setExtendedAttributes(Document extendedAttributes) throws ModelException;

    /**
     * Sets a Java Action Set for the given appear type.
     * @param jaSet a Java Action Set
     * @param appearType the appear type to set a Java Action Set. 
     * <code>JavaAction.INIT</code>, <code>JavaAction.COMMIT</code>, <code>JavaAction.OWNER_ROLE</code> are available.
     * @throws ModelException if a system exception occurs.
     */
    void setJavaActionSet(JavaActionSet jaSet, int appearType) throws ModelException;

    /**
     * Returns a Java Action Set of the given script type
     * @param appearType the appear type of the Java Action Set. 
     * <code>JavaAction.INIT</code>, <code>JavaAction.COMMIT</code>, <code>JavaAction.OWNER_ROLE</code> are available.
     * @return the JavaActionSet to obtain.
     * @throws ModelException if a system exception occurs.
     */
    JavaActionSet getJavaActionSet(int appearType) throws ModelException;

    /**
     * Returns true a Java Action Set of the given script type can be set.
     * @param appearType the script type to check its support.
     * @return true if a Java Action Set of the script type is set, otherwise return false
     */
    boolean allowsJavaActionSet(int appearType);

    /**
     * Adds a global data item to the plan.
     * @param name The name of the data item.
     * @param doc The data holder for the data item.
     * @return a reference to the data item created in the plan.
     * @throws ModelException if a system exception occurs.
     */
    DataItemRef addDataItemRef(String name, Document doc) throws ModelException;

    /**
     * Sets the application identifier for the plan.
     * @param appId The application identifier to set. If exists, the application identifiers are replaced by this entry.
     * @throws ModelException if a system exception occurs.
     */
    void setApplicationIdentifier(String appId) throws ModelException;

    /**
     * Returns the application identifier set to the plan.
     * @return the application identifier set to the plan.
     * @throws ModelException if a system exception occurs.
     */
    String getApplicationIdentifier() throws ModelException;

    /**
     * Returns the priority of this plan.
     * Available values are PRIORITY_LOW (0), PRIORITY_MEDIUM (8) and PRIORITY_HIGH (16).
     * @return the priority of this plan should take.
     * @throws ModelException if a system exception occurs.
     */
    int getPriority() throws ModelException;

    /**
     * Sets a priority to this plan.
     * Available values are PRIORITY_LOW (0) , PRIORITY_MEDIUM (8) and PRIORITY_HIGH (16).
     * @param priority the priority this plan should take.
     */
    void setPriority(int priority) throws ModelException;

    /**
     * Define the parameters for setting a due date to a process instance.
     * If the given parameter is null, the configured due date is removed from the process.
     * If the process instance due date is already set, the process instance due date is
     * updated with the parameter timer definition.
     * @param timerDef the process instance due date definition to set
     * @return the timer definition set
     * @throws ModelException if a system exception occurs.
     * @see TimerDef
     */
    TimerDef setDueDateDef(TimerDef timerDef) throws ModelException;

    /**
     * Obtain a process due date or null
     * @return null or the timer definition configured in the process definition
     * @throws ModelException if a system exception occurs.
     */
    TimerDef getDueDateDef() throws ModelException;

    /**
     * Specifies whether this plan is instantiatable by group.<br>
     * If instantiators are associated with the plan, and the following parameter
     * is specified as a valid group, only the users within the group are able
     * to start the process.<br>
     *
     * @param instantiatorGroup grop name, can be null
     * @throws ModelException
     */
    void setInstantiatorGroup(String instantiatorGroup) throws ModelException;

    /**
     * Returns an instantiable group for this plan.<br>
     * An empty string or null means that no instantiable group is set.
     * @return an instantiator group, can be null
     * @throws ModelException
     */
    String getInstantiatorGroup() throws ModelException;

    /**
     * Returns the property to disable starting duplicate (same name and same parameters) processes.
     * @return <code>true</code> if starting duplicate processes is disabled
     * @throws ModelException
     */
    boolean isStartingMultiProcessDisabled() throws ModelException;

    /**
     * Set the property to disable starting duplicate (same name and same parameters) processes.
     * Duplicate processes are disabled if their state is
     * STATE_STARTING, STATE_STARTING_ON_WORK_REASSIGNMENT or STATE_RUNNING.
     * @param startMultiProcessDisabled <code>true</code> to disable duplicate processes
     * @throws ModelException
     */
    void setStartingMultiProcessDisabled(boolean startMultiProcessDisabled) throws ModelException;

}
