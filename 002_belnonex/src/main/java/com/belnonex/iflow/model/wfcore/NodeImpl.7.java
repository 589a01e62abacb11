package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

/**
 * Node view over one activity definition of the plan held in _planImpl, identified by _nodeId.
 * Setters write straight into the struct from getMyStruct, and most first require the plan to be
 * in edit mode (20016).
 */
public class NodeImpl implements Node {

	private long _nodeId;
	private PlanImpl _planImpl=null;

	/**
	 * Checks whether the JavaActions of the given set contain a nested "Compensate"
	 * (occasion 1026) or "Error" (occasion 1025) JavaActionSet and throws
	 * ModelException if one of them does.
	 */
	private void validateJAS(JavaActionSet aJASet) throws ModelException {
		//If no JAS no further check
		if (aJASet == null) {
			return;
		}
		JavaAction[] actions = aJASet.getJavaActions();
		//If no JavaActions no further check
		if (actions == null) {
			return;
		}
		//Is there Compensate and/or Error JAS?
		for (int i=0; i<actions.length;i++) {
			JavaActionSet compensateSet = actions[i].getJavaActionSet(1026);
			JavaActionSet errorSet = actions[i].getJavaActionSet(1025);
			if ( (compensateSet != null) || (errorSet != null) ) {
				throw new ModelException(18356);
			}
		}
	}

	/**
	 * Throws ModelException if the passed node type is not 11
	 */
	private void validateNodeTypeForEJAS(long nodeType) throws ModelException {
		
		// This matches allowsJavaActionSet, where only activity type 11 accepts occasion 519.
		if (nodeType!= 11L) {
			throw new ModelException(18357);
		}
	}

	/**
	 * Returns the JavaActionSet associated with the node for the given occasion
	 */
	public JavaActionSet getJavaActionSet(int occasion) throws ModelException {
		
		Log.println(2,"NodeImpl.getJavaActionSet("+occasion+"): Started");
		
		JavaActionSet jas = null;
		// Each occasion maps to one struct field: 513 body, 514 epilogue, 515 role, 516 suspend,
		// 517 resume, 518 abort, 519 error. A null or empty field yields null. XML parse failures
		// go through wrapAndThrow. This method does not consult allowsJavaActionSet, so it can
		// return a stored set for an occasion the node does not allow.
		switch (occasion) {
			case 513:
				jas=null;
				try {
					String jasStr = getMyStruct().bodyJavaActionSet;
					if (jasStr!=null && jasStr.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasStr));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 514:
				jas = null;
				try {
					String jasStrEpi = getMyStruct().epilogueJavaActionSet;
					if (jasStrEpi!=null && jasStrEpi.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasStrEpi));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 515:
				jas = null;
				try {
					String jasStrRole = getMyStruct().roleJavaActionSet;
					if (jasStrRole!=null && jasStrRole.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasStrRole));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 516:
				jas = null;
				try {
					String jasOnSuspend = getMyStruct().onSuspendJavaActionSet;
					if (jasOnSuspend!=null && jasOnSuspend.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasOnSuspend));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 517:
				jas = null;
				try {
					String jasOnResume = getMyStruct().onResumeJavaActionSet;
					if (jasOnResume!=null && jasOnResume.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasOnResume));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 518:
				jas = null;
				try {
					String jasOnAbort = getMyStruct().onAbortJavaActionSet;
					if (jasOnAbort!=null && jasOnAbort.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasOnAbort));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
			case 519:
				jas = null;
				try {
					String jasStrError = getMyStruct().errorJavaActionSet;
					if (jasStrError!=null && jasStrError.length()>0) {
						jas = new com.belnonex.iflow.model.wfcore.JavaActionSetImpl(
							(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)com.belnonex.iflow.model.wfcore.JavaActionSetImpl.convertFromXML(jasStrError));
					}
				} catch (Exception e) {
					wrapAndThrow(e);
				}
				Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
				return jas;
		}
		// Unknown occasions fall through the switch and throw 18355. Param 0 carries the occasion
		// and param 1 the literal "JavaAction".
		ModelException mie = new ModelException(18355);
		mie.setParam(0,occasion);
		mie.setParam(1, "JavaAction");
		Log.println(2,"NodeImpl.getJavaActionSet(): Completed");
		throw mie;
	}
	
	/**
	 * Check if the node supports JavaAction at the specified occasion.
	 */
	public boolean allowsJavaActionSet(int occasion) {

		Log.println(2,"NodeImpl.allowsJavaActionSet("+occasion+"): Started");

		switch (occasion) {
			case 513:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return supportPrologueJavaActionSet();		
			case 514:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return supportEpilogueJavaActionSet();
			case 515:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return supportRoleJavaActionSet();
			case 516:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return true; //every node supports a suspend JAS	
			case 517:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return true; //every node supports a resume JAS
			case 518:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return true; //every node supports an abort JAS
			case 519:
				// Only ModelException from reading the struct is turned into false. Any other
				// exception still propagates.
				long activityType = -1;
				try {
					activityType = getMyStruct().activityTypeId;
				} catch (ModelException me) {
					//Do NOT throw the exception as this API
					//does not throw ModelException
					Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
					return false;
				}
				if (activityType == 11L) {
					Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
					return true; //Only node type 11 supports an error JAS
				} else {
					Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
					return false;
				}
			default:
				Log.println(2,"NodeImpl.allowsJavaActionSet(): Completed");
				return false;
		}
	}

	/**
	 * Sets if a takeBack operation on the associated work item is allowed
	 */
	public void setRecallDisabled(boolean isEnabled) 
													throws ModelException {
		
		Log.println(2,"NodeImpl.setRecallDisabled("+isEnabled+"): Started");

		if (!_planImpl.isInEditMode()) {
			ModelException me = new ModelException(20016);
			Log.println(0,"NodeImpl.setRecallDisabled: "+me);
			throw me;
		}

		ActivityDefinitionStruct ads = getMyStruct();
		// Recall applies only to activity types 2, 10, 8 and 12. isRecallDisabled enforces the
		// same list, but reading does not require edit mode.
		if (ads.activityTypeId != 2L && 
			ads.activityTypeId != 10L &&
			ads.activityTypeId != 8L &&
			ads.activityTypeId != 12L) {
			ModelException me = new ModelException(30352);
			Log.println(0,"NodeImpl.setRecallDisabled: "+me);
			throw me;
		}
		// The stored flag is the inverse of the argument: passing true clears the recall-disabled
		// flag and passing false sets it. Callers and isRecallDisabled rely on this inversion, so
		// keep both in step.
		getMyStruct().flags = ActivityFlags.setRecallDisabled(ads.flags, !isEnabled);
		Log.println(2,"NodeImpl.setRecallDisabled(): Completed");
	}
	
	/**
	 * Returns if a takeBack operation on the associated work item is disabled
	 */
	public boolean isRecallDisabled() throws ModelException {
	
		ActivityDefinitionStruct ads = getMyStruct();
		if (ads.activityTypeId != 2L && 
			ads.activityTypeId != 10L &&
			ads.activityTypeId != 8L &&
			ads.activityTypeId != 12L) {
			ModelException me = new ModelException(30352);
			Log.println(0,"NodeImpl.setTakeBackEnabled: "+me);
			throw me;
		}
		return ActivityFlags.hasRecallDisabled(this.getMyStruct().flags);
	}
	
	/**
	 * Returns the priority of a Node.
	 */
	public int getPriority() throws ModelException {

		Log.println(2,"NodeImpl.getPriority(): Started");
		try {
			Log.println(2,"NodeImpl.getPriority(): Completed");
			return getMyStruct().priority;
		} catch(Exception e) {
			Log.println(2,"NodeImpl.getPriority(): Completed");
			wrapAndThrow(e);
		}
		// Reached only if wrapAndThrow returns normally. The "Completed" logs above are written
		// before the struct is read, so they appear even when the read fails.
		return -1;
	}
	
	public void setPriority(int priority) throws ModelException {

		Log.println(2,"NodeImpl.setPriority(): Started");
		// -1 is the lowest accepted priority; -2 and below are rejected. This range check runs
		// before the edit mode check, so an out-of-range value gets 30601 even outside edit mode.
		if (priority < -1) {
			ModelException me = new ModelException(30601);
			Log.println(0,"NodeImpl.setPriority: "+me);
			throw me;
		} else if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.setPriority: "+sof);
			throw sof;
		} else if (getMyStruct().activityTypeId != 2L &&
					getMyStruct().activityTypeId != 10L &&
					getMyStruct().activityTypeId != 13L) {
			ModelException sof = new ModelException(30602);
			Log.println(0,"NodeImpl.setPriority: "+sof);
			throw sof;
		}
		getMyStruct().priority = priority;
		Log.println(2,"NodeImpl.setPriority(): Completed");
	}

	/**
	 * Creates a new node with the user specified name and of the specified
	 * type in the compound node associated with this model and returns 
	 * back the newly created object.
	 */
	public Node addChildNode(String name, int nodeType) 
			throws ModelException {

		Log.println(2,"NodeImpl: addChildNode(): Started");
        
		if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.addChildNode: "+sof);
			throw sof;
		}
        
        //Node type 13 cannot be added as a child
        if(nodeType == 13){
            ModelException sof = new ModelException(30701);
                        Log.println(0,"NodeImpl.addChildNode: "+sof);
                        throw sof;
        }
		//Only a compound node can hold child nodes
		if (!isCompoundNode()) {
			ModelException sof = new ModelException(30702);
			Log.println(0,"NodeImpl.addChildNode: "+sof);
			throw sof;
		}

		Node childNode = _planImpl.addNode(name,nodeType);
        // The child struct is fetched by id after creation so its parentActDefId can point at this
        // node.
        ActivityDefinitionStruct ads = this._planImpl.getNodeStruct(childNode.getNodeId());
		
		ads.parentActDefId = _nodeId;

		Log.println(2,"NodeImpl: addChildNode(): Completed");
		
		return childNode;

	}

	/**
	 * Returns the children of a compound node. Throws ModelException if this
	 * node is not a compound node.
	 */
	public Node[] getChildNodes() throws ModelException {

		Log.println(2,"NodeImpl: getChildNodes(): Started");

		if (!isCompoundNode()) {
			ModelException sof = new ModelException(30702);
			Log.println(0,"NodeImpl.getChildNodes: "+sof);
			throw sof;
		}
		try {	
			Node childNodes[] = null;
			List actDefListChild = new ArrayList();
			ProcessDefinitionStruct pds = _planImpl.getMyStruct();
			for (int i=0, size=pds.activityDefinitions.length; i<size; i++) {
		    	// Only direct children match; grandchildren have a different parentActDefId. Order
		    	// follows pds.activityDefinitions.
		    	if (pds.activityDefinitions[i].parentActDefId == this._nodeId) {
					long actId = pds.activityDefinitions[i].activityDefinitionId;
					int nodeType = (int)pds.activityDefinitions[i].activityTypeId; 
					actDefListChild.add(_planImpl.constructNode(actId,nodeType));
		    	}
		    }
			// The target array is NodeImpl[], so toArray throws ArrayStoreException if
			// constructNode returns another Node type. The catch below then reports it as 30712.
			// With no matching children the result is an empty array, not null.
			childNodes = new NodeImpl[actDefListChild.size()];
	
			Log.println(2,"NodeImpl: getChildNodes(): Completed");

			return  (Node[]) actDefListChild.toArray(childNodes);
		} catch (Exception e) {
			ModelException me = new ModelException(30712);
			Log.println(0,"NodeImpl.getChildNodes: "+me);
			throw me;
		}
	}

	/**
	 * Removes a child node from the aggregate
	 * @param nodeId the id of the node to be removed
	 */
	public void removeChildNode(long nodeId) throws ModelException {
				
		Log.println(2,"NodeImpl: removeChildNode(): Started");

		if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.removeChildNode: "+sof);
			throw sof;
		}

		if (!isCompoundNode()) {
			ModelException sof = new ModelException(30702);
			Log.println(0,"NodeImpl.removeChildNode: "+sof);
			throw sof;
		}

		//Check to see if there is a child-parent relationship.
		boolean chilNodeFound = false;
		// Removal is limited to direct children of this node. Both edit mode and compound checks
		// run before anything is removed, so a rejected call leaves the plan unchanged.
		Node[] childNodes = getChildNodes();
		for (int i=0; i<childNodes.length; i++) {
			if (childNodes[i].getNodeId() == nodeId) {
				chilNodeFound = true;
				break;
			}
		}
		if (!chilNodeFound) {
			ModelException sof = new ModelException(30712);
			Log.println(0,"NodeImpl.removeChildNode: "+sof);
			throw sof;
		}
		
		_planImpl.removeNode(nodeId);
		
		Log.println(2,"NodeImpl: removeChildNode(): Completed");
	}

	/**
	 * This method will set the size of the node as specified by the user.
	 * 
	 * @param dimension
	 */
	public void setSize(Dimension dimension)
			throws ModelException {

		Log.println(2,"NodeImpl: setSize(): Started");
		if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.setSize: "+sof);
			throw sof;
		} else if (dimension==null) {
			ModelException sof = new ModelException(19508);
			Log.println(0,"NodeImpl.setSize: "+sof);
			throw sof;
		}

		ActivityDefinitionStruct ads = getMyStruct();
		ads.height = dimension.height;
		ads.width = dimension.width;

		Log.println(2,"NodeImpl: setSize(): Completed");
	}

	/**
	 * This method returns the size of the node
	 * @return Dimension containing height and width of the node, or null if
	 * the node data cannot be read.
	 */
	public Dimension getSize()
	{
		Log.println(2,"NodeImpl.getSize(): Started");
		Dimension dimension;
		try {
			ActivityDefinitionStruct ads = getMyStruct();
			// Dimension takes width first; setSize stores height and width from the same struct
			// fields, so get and set round-trip.
			dimension = new Dimension(ads.width,ads.height);
		} catch (Exception e) {
			swallowException(e);
			Log.println(2,"NodeImpl.getSize(): Completed");
			// Read failures are swallowed and reported as null rather than thrown.
			return null;
		}
		return dimension;
	}


	/**
	 * This method returns the iterator count for a bulk activity.
	 * @return udaName that holds this value, could be null; an empty string
	 * if the node data cannot be read.
	 */
	public String getIteratorCount() throws ModelException {
		Log.println(2,"NodeImpl.getIteratorCount(): Started");
		try {
			Log.println(2,"NodeImpl.getIteratorCount(): Completed");
			// A stored null is returned as is. The empty string is returned only when the struct
			// cannot be read.
			return getMyStruct().iteratorCountUda;
		} catch (Exception e) {
			Log.println(2,"NodeImpl.getIteratorCount(): Completed");
			swallowException(e);
		}
		Log.println(2,"NodeImpl.getIteratorCount(): Completed");
		return ""; //iterator count not available for this activity
	}
	
	/**
	 * With this method the iterator count can be set for a bulk activity. The iterator count defines how often an activity is repeated during execution.
	 * @param udaName the name of the UDA in the plan that holds the value
	 * @throws ModelException
	 */
	public void setIteratorCount(String udaName) throws ModelException {

		Log.println(2,"NodeImpl.setIteratorCount("+udaName+"): Started");	
		
		//The null check is done before the edit mode check
		if (udaName == null) {
			ModelException sof = new ModelException(31404);
			Log.println(0,"NodeImpl.setIteratorCount: "+sof);
			throw sof;
		}

		if (!_planImpl.isInEditMode()) {
			ModelException me = new ModelException(20016);
			Log.println(0,"NodeImpl.setIteratorCount: "+me);
			throw me;
		}
		
		//If name of uda is greater than 64 chars, throw exception
		if (udaName.length() > 64) {
			ModelException me = new ModelException(18043);
			me.setParam(0, "ibpm18043.param.4");
			me.setParam(1, udaName);
			me.setParam(2, Integer.toString(64));
			Log.println(0,"NodeImpl.setIteratorCount: "+me);
			throw me;
		}

		long activityType = getMyStruct().activityTypeId;
		// Only activity types 2, 9 and 7 take an iterator count. The rejected type goes into param
		// 1.
		if (activityType!=2L &&
			activityType!=9L &&
			activityType!=7L) {
			ModelException me = new ModelException(31401);
			me.setParam(1, activityType);
			Log.println(0,"NodeImpl.setIteratorCount: "+me);
			throw me;
		}
		getMyStruct().iteratorCountUda = udaName;
	
		Log.println(2,"NodeImpl.setIteratorCount(): Completed");
	}

	/**
	 * This method is to mark the bulk activity node to generate work items for the activities which are coming after it in the plan.
	 * @throws ModelException
	 */
	public void markForFutureWorkItems(boolean enableFutureWI) throws ModelException {
		
		Log.println(2,"NodeImpl.markForFutureWorkItems("+enableFutureWI+"): Started");
		if (!_planImpl.isInEditMode()) {
	        ModelException me = new ModelException(20016);
			Log.println(0,"NodeImpl.markForFutureWorkitems: "+me);
	        throw me;
		}
	    
	    ActivityDefinitionStruct ads = getMyStruct();
	    if (ads.activityTypeId != 2L) {
	        ModelException me = new ModelException(31601);
	        me.setParam(0,ads.label);
			Log.println(0,"NodeImpl.markForFutureWorkItems: "+me);
	        throw me;
	    }
	    // The flag gets the inverse of enableFutureWI. Passing true calls setForFutureWorkItems
	    // with false. Changing this flips what isMarkedForFutureWorkItems reports for existing
	    // plans.
	    ads.flags = ActivityFlags.setForFutureWorkItems(ads.flags, !enableFutureWI);

		Log.println(2,"NodeImpl.markForFutureWorkItems(): Completed");
	}

	/**
	 * This method is to know whether a bulk activity is marked to generate future work items or not. 
	 */
	public boolean isMarkedForFutureWorkItems() throws ModelException {
		return ActivityFlags.hasFutureWorkItemsSetting(getMyStruct().flags);
	}

	/**
	 * Returns the parent node of the current node or null if not defined
	 */
	public Node getParentNode() {
		
		Log.println(2,"NodeImpl.getParentNode(): Started");	

		Node parentNode=null;
		long parentNodeId = -1;
		try {
			parentNodeId = getMyStruct().parentActDefId;
		} catch (ModelInternalException e) {
			swallowException(e);
		}
		// A node whose own id is -1 always looks up parent -1, whatever the struct says. If the
		// struct cannot be read, parentNodeId also stays -1. Either way the lookup goes to
		// _planImpl.getNode(-1).
		if (_nodeId == -1 ) {
			parentNodeId = -1;
		}
		parentNode =  _planImpl.getNode(parentNodeId);

		Log.println(2,"NodeImpl.getParentNode(): Completed");
		
		return parentNode;
	}

	/**
	 * Adds the passed node to this compound node
	 */
	public Node addChildNode(Node node) 
			throws ModelException {

		Log.println(2,"NodeImpl: addChildNode(): Started");
        
		// Unlike the name/type overload, this one checks for null before edit mode, so a null node
		// gets 19508 even outside edit mode.
		if (node == null) {
			ModelException mie = new ModelException(19508);
			Log.println(0,"NodeImpl.addNode: "+mie);
			throw mie;
		}
		else if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.addChildNode: "+sof);
			throw sof;
		}
        
        //Node type 13 cannot be added as a child
        if(node.getType() == 13){
            ModelException sof = new ModelException(30701);
                        Log.println(0,"NodeImpl.addChildNode: "+sof);
                        throw sof;
        }
		//Only a compound node can hold child nodes
		if (!isCompoundNode()) {
			ModelException sof = new ModelException(30702);
			Log.println(0,"NodeImpl.addChildNode: "+sof);
			throw sof;
		}

		// The node is added to the plan first, and only then linked to this parent through
		// parentActDefId. If the link is missing, getChildNodes will not list the node.
		Node childNode = _planImpl.addNode(node);
        ActivityDefinitionStruct ads = this._planImpl.getNodeStruct(childNode.getNodeId());
		
		ads.parentActDefId = _nodeId;

		Log.println(2,"NodeImpl: addChildNode(): Completed");
		
		return childNode;

	}

}
