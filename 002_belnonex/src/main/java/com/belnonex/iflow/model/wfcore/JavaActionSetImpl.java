package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

/**
 * Implements com.belnonex.iflow.model.workflow.JavaActionSet. Models a
 * JavaActionSet within a workflow plan. <br>
 * 
 */
public class JavaActionSetImpl extends JavaActionSet implements com.belnonex.iflow.model.workflow.JavaActionSet {

    /**
     * While this is null, setMyData() registers nothing.
     */
    private Plan _plan = null;

    /**
     * -1 means no node, and setMyData() then treats the set as belonging to the plan itself.
     */
    private long _nodeId = -1;

    /**
     * -1 matches no case in setMyData(). Registering before setType() therefore raises error
     * 20012, which is logged and swallowed.
     */
    private int _actionType = -1;
    
    /**
	 * Set to true when setJavaActions() stores an array of actions, and reset
	 * to false when createJavaActions() creates new ones.
	 */
	private boolean setAction = false;

    /**
     * Constructs a JavaActionSet from a base JavaActionSet passed in.
     * 
     * @param commonJas
     *            The JavaActionSet to be used to create a new JavaActionSet.
     */
    public JavaActionSetImpl(JavaActionSet commonJas) {
        super(commonJas);
        Log.println(2, "JavaActionSetImpl(commonJas): Inside Constructor");
    }

    /**
     * Constructs a new JavaActionSet.
     * 
     * @param name
     *            The name of the JavaActionSet.
     * @param description
     *            The description of the JavaActionSet.
     */
    public JavaActionSetImpl(String name, String description) {
        super(name, description);
        Log.println(2, "JavaActionSetImpl(" + name + ", " + description
                + "): Inside Constructor");
    }

    /**
     * Constructs a new JavaActionSet.
     * 
     * @param name
     *            The name of the JavaActionSet.
     * @param description
     *            The description of the JavaActionSet.
     * @param javaActions
     *            An array of JavaActions.
     */
    public JavaActionSetImpl(String name, String description,
            JavaAction[] javaActions) {
        // The elements are copied into a JavaActionImpl[]; each must be a JavaActionImpl, or the
        // copy throws ArrayStoreException.
        super(name, description, javaActions == null ? null : java.util.Arrays.copyOf(javaActions, javaActions.length, JavaActionImpl[].class));
        Log
                .println(2, "JavaActionSetImpl(" + name + ", " + description
                        + ", javaActions): Inside Constructor");
    }

    /**
     * Constructs a new (empty) JavaActionSet.
     */
    public JavaActionSetImpl() {
        Log.println(2, "JavaActionSetImpl(): Inside Constructor");
    }

    /**
     * Returns an array of JavaActions that belong to this JavaActionSet.
     * 
     * @return array of JavaAction objects.
     */
    public JavaAction[] getJavaActions() {
        Log.println(2, "JavaActionSetImpl.getJavaActions(): Started");

        com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] commonJavaActions = null;
        commonJavaActions = getJavaActionsArray();
        // Each call returns new JavaActionImpl wrappers with no container, so results of two calls
        // are never the same instances.
        JavaAction[] javaActions = new JavaAction[commonJavaActions.length];
        for (int i = 0; i<(commonJavaActions.length); i++) {
            javaActions[i] = new JavaActionImpl(commonJavaActions[i]);
        }

        Log.println(2, "JavaActionSetImpl.getJavaActions(): Completed");
        return javaActions;
    }

    /**
     * Sets the JavaActions in this JavaActionSet.
     * 
     * @param javaActions
     *            Array of JavaAction objects.
     */
    public void setJavaActions(JavaAction[] javaActions) {
        Log.println(2, "JavaActionSetImpl.setJavaActions(): Started");

        if (javaActions == null) {
            Log.println(2, "JavaActionSetImpl.setJavaActions(): Completed");
            return;
        }

        // A single null element rejects the whole array. Nothing is stored, setAction is unchanged
        // and the set is not registered.
        for (int i = 0; i < javaActions.length; i++) {
            if (javaActions[i] == null) {
                Log.println(2, "JavaActionSetImpl.setJavaActions(): Completed");
                return;
            }
        }

        com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[] actions = null;
        actions = new com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction[javaActions.length];

        for (int i = 0; i < javaActions.length; i++) {
            // Each element must extend the common JavaAction, as JavaActionImpl does, or the cast
            // throws ClassCastException before anything is stored.
            actions[i] = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction) javaActions[i];
        }
        super.setJavaActionsArray(actions);
		// The flag is set before registration, so anything reading isActionSet() during
		// setMyData() already sees true.
		setAction = true;
        setMyData();
        Log.println(2, "JavaActionSetImpl.setJavaActions(): Completed");
    }

    /**
     * Creates new JavaActions that belong to this JavaActionSet.
     * 
     * @param count
     *            the number of JavaActions to create (0 to 371). These
     *            JavaActions can later be set to the JavaActionSet using
     *            setJavaAction() method.
     * @return the JavaAction[] array of number of count, or null if count is
     *         out of range
     */
    public JavaAction[] createJavaActions(int count) {
        Log.println(2, "JavaActionSetImpl.createJavaActions(" + count + "): Started");
        // Bounds are inclusive: 0 gives an empty array and 371 is allowed. Values of -1 or 372
        // give null and leave setAction unchanged.
        if (count < 0 || count > 371) {
            Log.println(2, "JavaActionSetImpl.createJavaActions(): Completed");
            return null;
        }

        JavaAction[] actions = new JavaActionImpl[count];
        for (int i = 0; i < count; i++) {
            // Each new action gets this set as its container. The actions are not added to the
            // set's own array.
            actions[i] = new JavaActionImpl(this);
        }
		setAction = false;
        Log.println(2, "JavaActionSetImpl.createJavaActions(): Completed");
        return actions;
    }

    synchronized void setPlan(Plan plan) {
        _plan = plan;
    }

    synchronized void setNodeId(long nodeId) {
        _nodeId = nodeId;
    }

    synchronized void setType(int actionType) {
        _actionType = actionType;
    }

    /**
     * Registers this set with its plan (no node id) or with the node, according
     * to the action type.
     */
    private void setMyData() {

        try {
            if (contained()) {
                // Types 0 to 2 attach the set to the plan and need node id -1. Types 3 to 5 attach
                // it to a node. Any other type raises error 20012, with the plan id and node id as
                // parameters.
                if (_nodeId == -1) {
                    switch (_actionType) {
                    case 0:
                        _plan.setInitJavaActionSet(this);
                        break;
                    case 1:
                        _plan.setCommitJavaActionSet(this);
                        break;
                    case 2:
                        _plan.setProcOwnerRoleJavaActionSet(this);
                        break;
                    default:
                        ModelInternalException mie = new ModelInternalException(
                                20012);
                        mie.setParam(0, _plan.getId());
                        mie.setParam(1, _nodeId);
                        throw mie;
                    }
                } else {
                    Node node = _plan.getNode(_nodeId);
                    switch (_actionType) {
                    case 3:
                        node.setRoleJavaActionSet(this);
                        break;
                    case 4:
                        node.setPrologueJavaActionSet(this);
                        break;
                    case 5:
                        node.setEpilogueJavaActionSet(this);
                        break;
                    default:
                        ModelInternalException mie = new ModelInternalException(
                                20012);
                        mie.setParam(0, _plan.getId());
                        mie.setParam(1, _nodeId);
                        throw mie;
                    }
                }
            }
        } catch (Exception e) {
            // Every exception from registration is logged at level 0 and swallowed, so callers
            // never see a failure. This includes error 20012 below and a NullPointerException if
            // getNode() yields no node.
            swallowException(e, "setMyData()");
        }
    }

    private void swallowException(Exception e, String methodName) {
        Log.println(0, "JavaActionSetImpl.swallowException: " + methodName + e);
    }

    private boolean contained() {

        if (_plan != null) {
            return true;
        } else

            return false;
    }

	/**
	 * Returns true if the actions were last stored with setJavaActions(), and
	 * false if they were last created with createJavaActions().
	 * 
	 * @return isSet
	 */
	public boolean isActionSet() {
		return setAction;
	}

	/**
	 * Method setJavaAction.
	 * 
	 * @param javaAction
	 */
	public void setJavaAction(JavaAction javaAction) {
		Log.println(2, "JavaActionSetImpl.setJavaAction(): Started");

		// Matching is by action name, and only the first match is replaced. If no name matches,
		// the array is unchanged but setMyData() still runs. A null argument, or a null name on
		// it, throws NullPointerException. setAction is not changed.
		int count = javaActions.length;
		String actionName = javaAction.getActionName();

		for (int i = 0; i < count; i++) {
			if (actionName.equals(javaActions[i].getActionName())) {
				javaActions[i] = (com.belnonex.iflow.common.server.privatedata.javaaction.JavaAction) javaAction;
				break;
			}
		}

		setMyData();
		Log.println(2, "JavaActionSetImpl.setJavaAction(): Completed");
	}

}
