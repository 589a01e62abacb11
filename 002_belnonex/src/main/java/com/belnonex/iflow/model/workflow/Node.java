package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.awt.Dimension;
import java.awt.Point;

import org.w3c.dom.Document;

/**
 * This interface represents a <code>Node</code> on the workflow 
 * server.<br><br>It represents one of the defined nodes of a 
 * <code>Plan</code> (e.g. <code>activities</code>).
 */
public interface Node {
	/**
	 * NODE type constant identifying a <code><b>START</b></code> node.
	 */
	static final int TYPE_START              = 0;
	
	/**
	 * NODE type constant identifying an <code><b>EXIT</b></code> node.
	 */
	static final int TYPE_EXIT               = 1;
	
	/**
	 * NODE type constant identifying a <code><b>Regular</b></code> activity node.
	 */
	static final int TYPE_ACTIVITY           = 2;

	/**
	 * NODE type constant identifying an <code><b>AND</b></code> join/split node.
	 */
	static final int TYPE_AND                = 4;
	
	/**
	 * NODE type constant identifying a <code><b>CONDITION</b></code> node.
	 */
	static final int TYPE_CONDITION          = 5;
	
	/**
	 * NODE type constant identifying an <code><b>OR</b></code> join/split node.
	 */
	static final int TYPE_OR                 = 6;
	
	/**
	 * NODE type constant identifying an embedded <code><b>Sub-Plan</b></code> node.
	 */
	static final int TYPE_SUB_PROCESS        = 7;
	
	/**
	 * NODE type constant identifying a <code><b>Delay</b></code> node.
	 */
	static final int TYPE_DELAY              = 8;
	
	/**
	 * NODE type constant identifying a <code><b>Chained Sub-Plan</b></code>
	 * node.
	 */
	static final int TYPE_CHAINED_PROCESS    = 9;

	/**
	 * NODE type constant identifying a <code><b>Voting Activity</b></code>
	 * node.
	 */
	static final int TYPE_VOTING_ACTIVITY    = 10;

    /**
     * NODE type constant identifying a <code><b>Remote Sub-Plan</b></code> node.
     */
    static final int TYPE_REMOTE_SUB_PROCESS    = 11;

    /**
     * Type values are not contiguous: no constant here uses 3. Code that maps types should switch
     * on the constants rather than treat 0 to 14 as a dense range.
     */
    static final int TYPE_EVENT_ACTIVITY = 12;

    static final int TYPE_COMPOUND_ACTIVITY = 13;
    
    /**
     * Dynamic activity is the node type on which setIteratorCount, getIteratorCount, addChildNode
     * and markForFutureWorkItems may be called. Its children report it through getParentNode, and
     * it lists them through getChildNodes.
     */
    static final int TYPE_DYNAMIC_ACTIVITY = 14;
	
	/**
	 * Maximum number of characters allowed for a node name.
	 */
	static final int MAX_NODE_NAME_LENGTH = 64;
	
	/**
	 * Maximum number of characters allowed for a node description.
	 */
	static final int MAX_NODE_DESCRIPTION_LENGTH = 256;

    /**
     * Maximum number of characters allowed for a custom node type
     */
    public final static int MAX_CUSTOM_NODE_TYPE_LENGTH = 256;    

    /**
     * Maximum number of characters allowed for a local plan URI
     */
    static final int MAX_PLAN_URI_LENGTH = 2000;
    
  //Vote trigger
    public static final int ON_EVERY_VOTE 						= 101;
    /**
     * The vote trigger values 101 and 102 overlap neither the node types 0 to 14 nor the
     * priorities -1 to 16.
     */
    public static final int WHEN_ALL_VOTES_ARE_CAST 			= 102;

    /**
     * Indicates that the work item priority on a node is not defined.  
     */
    public static final int PRIORITY_UNDEFINED                  = -1;
    /**
     * Indicates that the work items of a node will get a LOW priority.
     */
    public static final int PRIORITY_LOW                        = 0;
    /**
     * Indicates that the work items of a node will get a MEDIUM priority.
     */
    public static final int PRIORITY_MEDIUM                     = 8;
    /**
     * Indicates that the work items of a node will get a HIGH priority.
     */
    public static final int PRIORITY_HIGH                       = 16;

    /**
     * Returns <code>true</code> if this node supports a condition specification.
     */
    boolean supportConditionSpec();

    /**
     * Returns <code>true</code> if this node supports an epilogue script.
     */
    boolean supportEpilogueScript();

    /**
     * Returns <code>true</code> if this node supports forms.
     */
    boolean supportForm();

    /**
     * Returns <code>true</code> if this node supports a prologue script.
     */
    boolean supportPrologueScript();

    /**
     * Returns <code>true</code> if this node supports a role.
     */
    boolean supportRole();

    /**
     * Returns <code>true</code> if this node supports a role script.
     */
    boolean supportRoleScript();

    /**
     * Returns <code>true</code> if this node supports a local sub-plan model.
     */
    boolean supportSubProcess();

    /**
     * Returns <code>true</code> if this node supports a link to an external 
     * chained plan.
     */
    boolean supportChainedProcess();

    /**
     * Returns <code>true</code> if this node supports a delay.
     */
    boolean supportDelay();

    /**
     * Returns <code>true</code> if this node supports timers.
     */
    boolean supportTimer();
    
    /**
     * Returns <code>true</code> if this node supports a link to an external sub-plan.
     * @throws ModelException
     * 
     */
    boolean supportRemoteSubProcess() throws ModelException;

    /**
     * Returns the ID of this node.
     */
    long getNodeId();
    
    /**
     * Returns the name of this node.
     */
    String getName();
    
    /**
     * Returns the description of this node.
     */
    String getDesc();
    
    /**
     * Returns the type of this node. this will define the actual type of this 
     * node, which could be any of the following:
     * <p/>
     * Node types:<br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_START</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_EXIT</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_ACTIVITY</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_AND</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_CONDITION</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_OR</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_SUB_PROCESS</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_DELAY</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_CHAINED_PROCESS</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_VOTING_ACTIVITY</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_REMOTE_SUB_PROCESS</b></code><br>
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_EVENT_ACTIVITY</b></code><br>  
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_COMPOUND_ACTIVITY</b></code><br> 
     *       &nbsp;&nbsp;&nbsp;&nbsp;<code><b>TYPE_DYNAMIC_ACTIVITY</b></code><br>
     *
     */
    int getType();

    /**
     * Sets the name property of the node. There is a limitation of 64 
     * characters for the name of a node.
     */
    void setName(String name) throws ModelInternalException;
    
    /**
     * Sets the desc property of the node.
     */
    void setDesc(String desc) throws ModelInternalException;
    
    /**
     * Sets the transactional status of this node.
     */
    void setNodeInTxn(boolean nodeInTxn) throws ModelInternalException;
    
    /**
     * Returns the transactional status of this node on the server.
     */
    boolean getNodeTxnStatus() throws ModelInternalException;

    /**
     * Adds a form reference for a specific node.
     */
    FormRef addForm(String formName, String formFileOnClient)
        throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Retrieves a form reference.
     */
    FormRef getForm(String formName);
    
    /**
     * Returns the forms of this node.
     */
    FormRef[] getForms() throws ModelInternalException;

    /**
     * Sets the list of forms of this node.
     */
    void setForms(FormRef[] forms) throws ModelInternalException;

    /**
     * Removes the given form from this node.
     */
    void removeForm(String formName)
        throws WFServerException, WFInternalException, ModelInternalException;
    
    /**
     * Returns the model to which this node belongs.
     */
    Plan getPlan();

    /**
     * Returns the position of this node.
     */
    Point getPosition();

    /**
     * Sets the position of this node.
     */
    void setPosition(Point point);

    /**
     * Returns the epilogue script of this node.
     */
    String getEpilogueScript() throws ModelInternalException;

    /**
     * Sets the epilogue script of this node.
     */
    void setEpilogueScript(String epilogueScript)
                                        throws ModelInternalException;

    /**
     * Returns the prologue script of this node.
     */
    String getPrologueScript() throws ModelInternalException;

    /**
     * Sets the prologue script of this node.
     */
    void setPrologueScript(String prologueScript)
                                        throws ModelInternalException;

    /**
     * Returns the role assigned to this node.
     */
    String getRole() throws ModelInternalException;

    /**
     * Sets a role to the node.
     */
    void setRole(String roleName) throws ModelInternalException;

    /**
     * Marks the groups for expansion.
     * @param mark
     * @throws ModelException
     */
    void markForExpandGroups(boolean mark) throws ModelException;

    /**
     * Returns if this node needs the expansion of groups.
     * @return
     * @throws ModelException
     */
    boolean isMarkedForExpandGroups() throws ModelException;

    /**
     * Returns role script.
     */
    String getRoleScript() throws ModelInternalException;

    /**
     * Sets the role script.
     */
    void setRoleScript(String name) throws ModelInternalException;

    /**
     * Adds an arrow to this node. The source node is this node.
     */
    Arrow addArrow(String name, Node targetNode) throws ModelException;

    /**
     * Returns an array of <code>IncomingArrows</code>.
     */
    Arrow[] getIncomingArrows();

    /**
     * Returns an array of <code>OutgoingArrows</code>.
     */
    Arrow[] getOutgoingArrows();

    /**
     * Removes arrow with the given ID.
     */
    void removeArrow(long arrowId)
        throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Returns the condition spec of this node.
     */
    ConditionSpec getConditionSpec() throws ModelInternalException;

    /**
     * Sets the timer definitions of this node.
     */
    void setTimers(TimerDef[] timers) throws ModelException;

    /**
     * Adds a timer definition to this node.
     */
    TimerDef addTimer(TimerDef timerDef) throws ModelException;

    /**
     * Returns the array of timer definitions. 
     */
    TimerDef[] getTimers() throws ModelException;

    /**
     * Removes a timer definition from this node.
     */
    void removeTimer(TimerDef timer) throws ModelException;

    /**
     * Modifies the order of the timer objects.
     */
    void reorderTimers(TimerDef[] timers) throws ModelException;

    /**
     * Sets the sub-plan ID of this node.
     */
    void setSubPlanId(long subPlanId)
        throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Returns the sub-plan ID of this node.
     */
    long getSubPlanId() throws ModelInternalException;

    /**
     * Sets the sub-plan name of this sub-plan node.
     */
    void setSubPlanName(String subPlanName)
        throws WFServerException, WFInternalException, ModelInternalException;

    /**
     * Returns the sub-plan name of this sub-plan node.
     */
    String getSubPlanName() throws ModelInternalException;

    /**
     * Sets the URI of the remote sub-plan.
     * 
     * @param subPlanURI
     * @throws ModelException
     */
    void setSubPlanURI(String subPlanURI) throws ModelException;

    /**
     * Returns the URI of the remote sub-plan.
     * 
     * @return
     * @throws ModelException
     */
    String getSubPlanURI() throws ModelException;

    /**
     * Adds a data mapping element to this node.
     */
    DataItemMappingElement addDataMappingElement(String sourceDataName, 
            String destDataName, int direction) throws ModelException;

    /**
     * Returns the array of data mapping elements for a subProcess or a chained
     * sub-plan.
     */
    DataItemMappingElement[] getDataMappingElements() throws ModelException;

    /**
     * Removes one of the data mapping elements of this subProcess or chained
     * subProcess.
     */
    void removeDataMappingElement(DataItemMappingElement dataItemMappingElement) 
        throws ModelException;
        
    /**
     * Sets the chained Plan ID.
     * @param processId
     * @throws WFServerException
     * @throws WFInternalException
     * @throws ModelInternalException
     */
    public void setChainedPlanId(long processId) throws 
    		WFServerException, WFInternalException, ModelInternalException;

    /**
     * Returns the Plan ID value.
     * @return long
     * @throws ModelInternalException
     */    
    public long getChainedPlanId() throws ModelInternalException;

    /**
     * Sets the process name.  
     * @param processName
     * @throws WFServerException
     * @throws WFInternalException
     * @throws ModelInternalException
     */    
    public void setChainedPlanName(String processName) throws 
    		WFServerException, WFInternalException, ModelInternalException;

    /**
     * Returns the process name.  
     * @return String
     * @throws ModelInternalException
     */    
    public String getChainedPlanName() throws ModelInternalException;
    
	/**
	 * Returns true if the node supports a prologue java action script
	 */	
	public boolean supportPrologueJavaActionSet();
    
	/**
	 * Returns true if the node supports an epilogue java action script
	 */	
	public boolean supportEpilogueJavaActionSet();
    
	/**
	 * Returns true if the node supports a role java action script
	 */	
	public boolean supportRoleJavaActionSet();

	/**
	 * Returns the epilogue java action script
	 * @throws ModelInternalException  
	 */	
    public JavaActionSet getEpilogueJavaActionSet() throws ModelInternalException;
	/**
	 * Sets the epilogue java action script
	 * @param javaActionSet java action
	 * @throws ModelInternalException  
	 */	
    public void setEpilogueJavaActionSet(JavaActionSet javaActionSet) throws ModelInternalException;
	/**
	 * Returns the prologue java action script
	 * @throws ModelInternalException  
	 */	
    public JavaActionSet getPrologueJavaActionSet() throws ModelInternalException;
	/**
	 * Sets the prologue java action script
	 * @param javaActionSet java action 
	 * @throws ModelInternalException  
	 */	
    public void setPrologueJavaActionSet(JavaActionSet javaActionSet) throws ModelInternalException;
	/**
	 * Returns the role java action script
	 * @throws ModelInternalException  
	 */	
    public JavaActionSet getRoleJavaActionSet() throws ModelInternalException;
	/**
	 * Sets the role java action script
	 * @param javaActionSet java action
	 * @throws ModelInternalException  
	 */	
    public void setRoleJavaActionSet(JavaActionSet javaActionSet) throws ModelInternalException;
    /**
     * removes the role java action script
     * @return
     * @throws ModelInternalException
     */
    public JavaActionSet removeRoleJavaActionSet() throws ModelInternalException;
    /**
     * removes the prologue java action script
     * @return
     * @throws ModelInternalException
     */
    public JavaActionSet removePrologueJavaActionSet() throws ModelInternalException;
    /**
     * removes the epilogue java action script
     * @return
     * @throws ModelInternalException
     */
    public JavaActionSet removeEpilogueJavaActionSet() throws ModelInternalException;
    
    /**
     * Returns true if the node supports voting related specifications
     */
    public boolean supportVoting();
    
    /**
     * Sets the mode in which the voting rules are evaluated.
     */
    public void setEvaluateRulesMode(int mode) throws ModelException;

    /**
     * Returns the mode in which the voting rules are evaluated.
     */
    public int getEvaluateRulesMode() throws ModelException;

    /**
     * Sets the default voting choice.
     */
    public void setDefaultChoice(String defaultChoice) throws ModelException;

    /**
     * Returns the default voting choice.
     */
    public String getDefaultChoice() throws ModelException;

    /**
     * Sets the voting rule for the given choice.
     */
    public void setVotingRule(String choice, int minVotesNeeded, int quorum)
            throws ModelException;

    /**
     * Returns the voting rule for the given choice.
     */
    public VotingRule getVotingRule(String choice) throws ModelException;

    /**
     * Returns all voting rules of this node.
     */
    public VotingRule[] getVotingRules() throws ModelException;

    /**
     * Sets the order of evaluation of the voting rules for this activity node in 
     * the form of an array of strings which can contain the values for any of 
     * the static choices defined in an activity. 
     * 
     * @param evaluatiOrder The array of strings should represent the order of evaluation of 
     * the choices.
     * @throws ModelException
     */
    public void setEvaluationOrder(String[] evaluatiOrder)
            throws ModelException;

    /**
     * Gets the order of evaluation of the voting rules for this activity node 
     * in the form of an array of strings which can contain the values for any of 
     * the static choices defined in the activity. 
     * 
     * @return The array of strings represents the order of evaluation of the 
     * choices.
     * @throws ModelException
     */
    public String[] getEvaluationOrder() throws ModelException;

    /**
     * Gets the custom node type as a string.
     * 
     * @throws ModelInternalException
     */
    String getCustomNodeType() throws ModelInternalException;

    /**
     * @return <code>true</code> if the node is an extended type as opposed to 
     * one of the builtin types, otherwise <code>false</code>
     */
    boolean isCustomNodeType();

    /**
     * Sets the custom node type as a string.
     * 
     * @throws ModelInternalException
     */
    void setCustomNodeType(String customNodeType) throws ModelInternalException;
    
    /**
     * Returns true if the node supports triggers
     */
    boolean supportTrigger(); 

    /**
     * Adds a trigger to the node of type <code>triggerType</code> and with name
     * <code>name</code>
     * 
     * @param triggerType
     *            the type of the trigger. It should be one of the static types
     *            available to customers in {@link Trigger}
     * @param name
     *            name of the trigger
     * @return the newly added trigger
     * @throws ModelException
     */
    TriggerDef addTrigger(String name, int triggerType) throws ModelException;

    /**
     * Gets the trigger whose dbid is <code>id</code>
     * 
     * @param id
     *            Id of the trigger to retrieve
     * @return the Trigger
     */
    TriggerDef getTrigger(long id) throws ModelException;

    /**
     * Gets all the triggers added to that node 
     * 
     * @return an array of all of the current triggers associated to that node
     * @throws ModelException
     */
    TriggerDef[] getTriggers() throws ModelException;

    /**
     * Gets all the triggers of type triggerType added to that node
     * 
     * @param triggerType
     *            the type of the trigger to retrieve. It should be one of the
     *            static types available to customers in {@link Trigger}
     * @return an array of the triggers of type triggerType associated to that
     *         node
     * @throws ModelException
     */
    TriggerDef[] getTriggers(int triggerType) throws ModelException;

    /**
     * Removes a trigger from the triggers list for that node
     * 
     * @param id
     *            id of the trigger to be removed
     * @throws ModelException
     */
    void removeTrigger(long id) throws ModelException;

    /**
     * Removes All the trigger from that node
     * 
     * @throws ModelException
     */
    void removeTriggers() throws ModelException;
    
    /**
     * Sets the due date def object to the node
     * 
     * @param timer Timer object to be set against node due date 
     * @return new due date def
     */
    TimerDef setDueDateDef(TimerDef timer) throws ModelException;
	    
    /**
     * Returns the due date definition stored by setDueDateDef. That setter returns a new due date
     * def, so the object a caller passed in is not necessarily the one returned here.
     */
    TimerDef getDueDateDef() throws ModelException;
    
    /**
     * Returns the extended attributes of the node. Extended attributes of the 
     * node is any Map structure, which maps key value pairs to a DOM 
     * representation of that Map. 
     * 
     * </br>Examples </br>{Pool=D1,Role=Clerk} : the extended attribute should 
     * have name Pool with value D1 and name Role with value Clerk.
     */
    Document getExtendedAttributes() throws ModelException;

    /** 
     * sets extended attribute for that node. The input should be a DOM 
     * representation of a Map structure, which maps key value pairs to a DOM 
     * representation of that Map. 
     * 
     * </br> Examples </br>{Pool=D1,Role=Clerk} : if the extended attribute 
     * should have name Pool with value D1 and name Role with value Clerk.
     */
    void setExtendedAttributes(Document extendedAttributes) 
    		throws ModelException;
    

    /**
     * Returns the upper left corner of the node.
     * @return the upper left corner of the node.
     * @throws ModelException
     */
    Point getUpperLeftPoint() throws ModelException;

    /**
     * Sets the upper left corner of the node.
     * 
     * @param point
     * @throws ModelException
     */
    void setUpperLeftPoint(Point point) throws ModelException;

    /**
     * Adds a data mapping element to this node.
     */
    DataItemMappingElement addDataMappingElement(
    		String sourceDataCube, 
    		String sourceDataName,
            String destDataCube, 
            String destDataName,            
            int direction) throws ModelException;

    /**
     * Sets the Java action set for one scriptType. allowsJavaActionSet reports whether this node
     * accepts that type, so check it first.
     */
    public void setJavaActionSet(JavaActionSet script, int scriptType)  throws ModelException;
    /**
     * Returns the Java action set stored for scriptType.
     */
    public JavaActionSet getJavaActionSet(int scriptType) throws ModelException;
    /**
     * Returns true if a particular node implementation supports the specified  
     * JavaActionSet type. Returns false otherwise.
     */
	public boolean allowsJavaActionSet(int scriptType);

	/**
     * Setting value for recall capability on activity node. Valid for Activity type nodes.
     * 
     * @param recallDisabled
     * @throws ModelException
     */
    public void setRecallDisabled(boolean recallDisabled) throws ModelException;

    /**
     * Getting value for recall capability on activity node. 
     * 
     * @return
     * @throws ModelException
     */
    public boolean isRecallDisabled() throws ModelException;	
    
    /**
     * Returns one of the PRIORITY_ values. LOW 0, MEDIUM 8 and HIGH 16 rise with importance, so
     * they compare numerically. UNDEFINED is -1 and would sort below LOW, so test for it before
     * ranking nodes.
     */
    int getPriority() throws ModelException;
    
    /**
     * Takes a plain int, so nothing at compile time keeps it to the PRIORITY_ constants. -1 leaves
     * the work item priority undefined.
     */
    void setPriority(int priority) throws ModelException;
    
    /**
     * Sets the iterator count for the node. This version of the method may 
     * only be called on Dynamic Activity nodes.
     * 
     * @param iterateCount a String representing an integer &gt; 0. 
     * @throws ModelException if the node is not a Dynamic Activity Node or if 
     * the iterateCount is not &gt; 0 
     */
    public void setIteratorCount(String iterateCount)  throws ModelException;
    
    /**
     * Gets the iterator count for a node. This version of the method may only 
     * be called on Dynamic Activity nodes.
     * 
     * @return Iterator Count for the node
     * @throws ModelException
     */
    public String getIteratorCount()  throws ModelException;

    /**
     * Returns the loop condition script of a loop node; empty when the node does not loop.
     */
    public String getLoopCondition() throws ModelException;

    /**
     * Returns the maximum loop count of a loop node: a number, uda.get("name") or uda.id;
     * empty when there is no maximum.
     */
    public String getMaxLoopCount() throws ModelException;

    /**
     * Adds a child node to this node. This method may only be called on a 
     * Dynamic Activity node.
     * 
     * @param nodeName The child node name
     * @param nodeType The child node type
     * @return the new child node
     */
    public Node addChildNode(String nodeName, int nodeType)
            throws ModelException;
    
    /**
     * Convenience method for adding a child node to a Dynamic Activity node.
     * Only Activity nodes should be passed into this method. 
     * 
     * @param childNode the child activity node
     * @return the child activity node
     */
    public Node addChildNode(Node childNode)
            throws ModelException;
    
    /**
     * Returns the parent node, this would be the Dynamic Activity node if it 
     * exists which this node is a child to.
     * 
     * @return the parent node, if one exists
     */
    public Node getParentNode();
    
    /**
     * Returns an array of all the child nodes of this node, if this node is
     * a dynamic activity node.
     *  
     * @return an array of all child nodes
     */
    public Node[] getChildNodes()  throws ModelException;
    
    /**
     * Removes child node from this dynamic activity.
     * 
     * @param id
     * @throws ModelException
     */
    public void removeChildNode(long id)  throws ModelException;
    
    /**
     * Sets the node's size as a java.awt.Dimension. Unlike this setter, getSize declares no
     * checked exception.
     */
    public void setSize(Dimension size) throws ModelException;
	
	/**
	 * Returns the size set by setSize.
	 */
	public Dimension getSize();
	
	/**
     * Marks a Dynamic Activity Node for Future Work Items
     */
    public void markForFutureWorkItems(boolean future) throws ModelException;
	
	/**
     * Returns true if a Dynamic Activity is marked for Future Work Items
     */
    public boolean isMarkedForFutureWorkItems() throws ModelException;

}
