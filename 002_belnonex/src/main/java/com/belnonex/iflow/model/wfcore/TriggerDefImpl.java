package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.dataobjects.TriggerMapKey;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.TriggerMappingElement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * @TriggerDefImpl<BR>
 * Class that implements trigger definition.
 */
public abstract class TriggerDefImpl implements TriggerDef {

    // Instance variables
    /** the ID of the trigger for this implementation */
    protected long id = -1L;
    /** the node ID */
    protected long nodeId = -1L;
    /** the plan that this trigger belongs to */
    protected PlanImpl plan = null;

    /**
     * Converts this object into a string.
     * @return string representing the object
     */
    public String toString() {
        Log.println(2, "TriggerDefImpl.toString(): Started");
        String ss = null;
        try {
            // Never throws, so it is usable in logging even when the trigger can't be found;
            // failures come back as a message string.
            ss = getMyStruct().toString();
        } catch (Exception e) {
            ss = "Failed to convert to string: " + e;
        }
        Log.println(2, "TriggerDefImpl.toString(): Completed");
        return ss;
    }

    private void initialize() throws ModelException {
        Log.println(2, "TriggerDefImpl.initialize(): Started");
        // Reading and writing back at once makes construction fail with 21031 when the id is not
        // in the plan, and stores the helper's converted form of the definition in the plan from
        // the start.
        TriggerHelperStruct tds = getMyStruct();
        setMyStruct(tds);
        Log.println(2, "TriggerDefImpl.initialize(): Completed");
    }

    TriggerDefImpl(Plan plan, long id) throws ModelException {
        Log.println(2, "TriggerDefImpl(plan, " + id + "): Inside Constructor");
        // id and plan must be set before initialize(), because getMyStruct reads both; nodeId
        // stays -1, which marks a plan-level trigger.
        this.id = id;
        this.plan = (PlanImpl) plan;
        initialize();
    } // TriggerDefImpl

    TriggerDefImpl(Node node, long id) throws ModelException {
        Log.println(2, "TriggerDefImpl(node, " + id + "): Inside Constructor");
        // nodeId is set before initialize() so that getMyStruct searches this node's activity
        // rather than the plan-level list.
        this.nodeId = node.getNodeId();
        this.id = id;
        this.plan = (PlanImpl) node.getPlan();
        initialize();
    } // TriggerDefImpl

    /**
    *Returns the trigger type.
          @return  trigger type.
          */
    public int getType() throws ModelException {
        return getMyStruct().type;
    } // getType

    /**
    *Returns the identifier that uniquely identifies the trigger.  Identifiers are unique within a plan.
          @return  identifier for the trigger.
          */
    public long getId() {
        return id;
    } // getId

    /**
    *Method removed from use - no function! Always throws a ModelException.
          @param newState new state of the trigger.
          */
    public int setState(int newState) throws ModelException {
        Log.println(2, "TriggerDefImpl.setState(" + newState + ")");
        // Always throws 10350 and never changes state; the state is only readable through
        // getState.
        throw new ModelException(10350);
    } // setState


    /**
     * Returns the number of active process instances for the given plan.
     */
    protected int getActiveProcessCount(long planID) throws ModelException {
    	Log.println(2, "TriggerDefImpl.getActiveProcessCount(" + planID + "): Started");
        // Counts active instances for the planID passed in, which need not be this trigger's plan;
        // an empty array gives 0.
        long piCountArr[] = plan.getActiveInstancesForPD(planID);
        Log.println(2, "TriggerDefImpl.getActiveProcessCount(): Completed");
        return piCountArr.length;
    }

    /**
     * Returns the state of the trigger.
     */
    public int getState() throws ModelException {
        return getMyStruct().state;
    } // getState

     
    /**
     * No longer supported; always throws a ModelException.
     */
    public boolean isActive() throws ModelException {
        Log.println(2, "TriggerDefImpl.isActive()");
        // Always throws 10350.
        throw new ModelException(10350);
    } // isActive

    /**
     *The name of the trigger as displayed on the plan screen.
     */
    public void setName(String name) throws ModelException {
    	Log.println(2, "TriggerDefImpl.setName(" + name + "): Started");
        // The edit-mode check comes first, so outside edit mode every name gives 20016, whether
        // valid or not.
        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.setName: " + sof);
            throw sof;
        }
        // check validity of label name
        if ((name == null) || (name.trim().length() == 0)) {
            ModelException sof = new ModelException(21039);
            sof.setParam(0, "ibpm21039.param.1");
            sof.setParam(1, name);
            throw sof;
        } else if (name.length() > 64) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.16");
            sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64)); 
            Log.println(0, "TriggerImpl.setName: " + sof);
            throw sof;
        } else {
            TriggerHelperStruct trigStruct = getMyStruct();
            trigStruct.label = name;
            setMyStruct(trigStruct);
            Log.println(2, "TriggerDefImpl.setName(): Completed");
            return;
        }
    } // setName

    /**
    * Returns the label name for this trigger as displayed on screen
          @return label name for trigger.
          */
    public String getName() throws ModelException {
    	return getMyStruct().label;
    } // getName


    /**
     *The description of the trigger.
     */
    public void setDescription(String description) throws ModelException {
        Log.println(2, "TriggerDefImpl.setDescription(" + description + "): Started");
        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.setDescription: " + sof);
            throw sof;
        }
        // check validity of description string
        if (description == null) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.2");
            me.setParam(1, description);
            throw me;
        } else if (description.length() > 256) {
            ModelException me = new ModelException(18043);
            me.setParam(0, "ibpm18043.param.24");
            me.setParam(1, description);
            me.setParam(2, Integer.toString(256));
            Log.println(0, "TriggerDefImpl.setDescription: " + me);
            throw me;
        } else {
            TriggerHelperStruct trigStruct = getMyStruct();
            trigStruct.desc = description;
            setMyStruct(trigStruct);
            Log.println(2, "TriggerDefImpl.setDescription(): Completed");
            return;
        }
    } // setDescription

    /**
     * Returns the description for this trigger as displayed on screen
          @return description.
          */
    public String getDescription() throws ModelException {
        return getMyStruct().desc;
    } // getDescription

    /**
          Adds a new fixed condition to the list of conditions for this trigger.
          @param condition a new fixed condition, not null and not empty.
          @return index that can be used to access this condition.
          */
    public int addControlCondition(String condition) throws ModelException {
        Log.println(2, "TriggerDefImpl.addControlCondition(" + condition + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.addControlCondition: " + sof);
            throw sof;
        }

        if ((condition == null) || (condition.trim().length() == 0)) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.3");
            me.setParam(1, condition);
            throw me;
        }

        // no maximum length defined for condition

        TriggerHelperStruct trigStruct = getMyStruct();
        trigStruct.controlConditions.addElement(condition);
        // Returns the position of the appended condition: with 3 existing conditions it returns 3.
        int index = trigStruct.controlConditions.size() - 1;
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.addControlCondition(): Completed");
        return index;

    } // addControlCondition

    /**
     * Inserts the supplied condition at the specified position.  Throws a
     * ModelException if the index is not a valid position (i.e. index not between
     * 0 and array length, or the condition is non-valid.
    @param index position to insert the condition at.
    @param condition control condition to insert.
     */
    public void insertControlCondition(int index, String condition) throws ModelException {
        Log.println(2, "TriggerDefImpl.insertControlCondition(" + index + ", " + condition + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.insertControlCondition: " + sof);
            throw sof;
        }

        // The condition is validated before the index, so a blank condition at a bad index reports
        // the condition.
        if ((condition == null) || (condition.trim().length() == 0)) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.3");
            me.setParam(1, condition);
            throw me;
        }

        // no maximum length defined for condition

        TriggerHelperStruct trigStruct = getMyStruct();
        // index may equal the size, which appends; with 2 conditions the values 0 to 2 are valid.
        if (index < 0 || index > trigStruct.controlConditions.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, index);
            throw me;
        }
        trigStruct.controlConditions.insertElementAt(condition, index);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.insertControlCondition(): Completed");
        return;
    } // insertControlCondition


    /**
    Adds the fixed conditions to the list of conditions for this trigger.
          @param condition array of Strings to be used as a new control conditions
          */
    public void setControlConditions(String condition[]) throws ModelException {
        Log.println(2, "TriggerDefImpl.setControlConditions(): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.setControlConditions: " + sof);
            throw sof;
        }

        // An empty array is rejected, so this can't be used to clear all conditions. The error
        // parameter is "0" for an empty array and null for a null one.
        if ((condition == null) || (condition.length == 0)) {
            String sCond = "0"; // Cater for null arguments
            if (condition == null) {
                sCond = null;
            }
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.3");
            me.setParam(1, sCond);
            throw me;
        }

        // Every entry is validated before anything is written, so one blank entry leaves the
        // existing list untouched.
        Vector newConditions = new Vector(condition.length);
        for (int i = 0; i < condition.length; i++) {
            if ((condition[i] == null) || (condition[i].trim().length() == 0)) {
                ModelException me = new ModelException(21039);
                me.setParam(0, "ibpm21039.param.3");
                me.setParam(1, condition[i]);
                throw me;
            }
            // no maximum length defined for condition
            newConditions.addElement(condition[i]);
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        trigStruct.controlConditions = (Vector) newConditions.clone();
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.setControlConditions(): Completed");
        return;
    } // setControlConditions


    /**
    Deletes the fixed condition at the index position.
          @param index position of condition to be deleted.
          */
    public void deleteControlCondition(int index) throws ModelException {
        Log.println(2, "TriggerDefImpl.deleteControlCondition(" + index + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.deleteControlCondition: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // Valid indexes are 0 to size-1; an empty list rejects every index.
        if (index < 0 || index >= trigStruct.controlConditions.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, Integer.toString(index));
            throw me;
        }

        trigStruct.controlConditions.removeElementAt(index);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.deleteControlCondition(): Completed");
        return;
    } // deleteControlCondition


    /**
    Returns all the fixed conditions for this trigger.
          @return array of all fixed conditions, in the order they were listed.
          */
    public String[] getControlConditions() throws ModelException {
        Log.println(2, "TriggerDefImpl.getControlConditions(): Started");
        TriggerHelperStruct trigStruct = getMyStruct();
        String[] controls = null;

        // Never returns null; the result is a new array, so the caller changing it does not change
        // the trigger.
        if (trigStruct.controlConditions.size() == 0) {
            Log.println(2, "TriggerDefImpl.getControlConditions(): Completed");
            return new String[0];
        }

        controls = new String[trigStruct.controlConditions.size()];
        trigStruct.controlConditions.copyInto(controls);
        Log.println(2, "TriggerDefImpl.getControlConditions(): Completed");
        return controls;

    } // getControlConditions


    /**
    Returns the fixed condition at the position specified by index.
          @param index position of required condition.
          @return control condition at specified position.
          */
    public String getControlCondition(int index) throws ModelException {
        Log.println(2, "TriggerDefImpl.getControlCondition(" + index + "): Started");
        TriggerHelperStruct trigStruct = getMyStruct();
        if (index < 0 || index >= trigStruct.controlConditions.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, Integer.toString(index));
            throw me;
        }
        Log.println(2, "TriggerDefImpl.getControlCondition(): Completed");
        return (String) trigStruct.controlConditions.elementAt(index);
    } // getControlCondition


    /**
     *Adds an entry to the correlation mapping table.
     */
    public String addCorrelationMap(String dataElementName, String eventDataIdentifier) throws ModelException {
        Log.println(2, "TriggerDefImpl.addCorrelationMap(" + dataElementName + ", " + eventDataIdentifier + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.addCorrelationMap: " + sof);
            throw sof;
        }

        if (dataElementName == null || dataElementName.trim().length() == 0) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.5");
            me.setParam(1, dataElementName);
            throw me;
        }

        // no maximum length defined for dataElementName

        if (eventDataIdentifier == null || eventDataIdentifier.trim().length() == 0) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.6");
            me.setParam(1, eventDataIdentifier);
            throw me;
        }

        // no maximum length defined for eventDataIdentifier

        TriggerHelperStruct trigStruct = getMyStruct();
        // Hashtable.put replaces any mapping for the same data element and returns the previous
        // identifier, or null if there was none.
        String oldIdentifier = (String) trigStruct.corrMap.put(dataElementName, eventDataIdentifier);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.addCorrelationMap(): Completed");
        return oldIdentifier;
    } // addCorrelationMap

    /**
     *Deletes a correlation map entry for a dataElement.
     */
    public void deleteCorrelationMap(String dataElementName) throws ModelException {
        Log.println(2, "TriggerDefImpl.deleteCorrelationMap(" + dataElementName + "): Started");

        // A null name returns before the edit-mode check, so it is a silent no-op even when the
        // plan is not editable.
        if (dataElementName == null) {
            Log.println(2, "TriggerDefImpl.deleteCorrelationMap(): Completed");
            return;
        }

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.deleteCorrelationMap: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // Removing a name that is not mapped changes nothing, but the struct is still written
        // back.
        trigStruct.corrMap.remove(dataElementName);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.deleteCorrelationMap(): Completed");
        return;
    } // deleteCorrelationMap

    /**
    Returns the event correlation identifier for a data element.
          @param dataElementName name of data element.
          @return event correlation identifier for specified data element.
          */
    public String getCorrelationEventElement(String dataElementName) throws ModelException {
        Log.println(2, "TriggerDefImpl.getCorrelationEventElement(" + dataElementName + "): Started");

        if (dataElementName == null) {
            Log.println(2, "TriggerDefImpl.getCorrelationEventElement(): Completed");
            return null;
        }

        Log.println(2, "TriggerDefImpl.getCorrelationEventElement(): Completed");
        return (String) getMyStruct().corrMap.get(dataElementName);
    } // getCorrelationEventElement


    /**
    Returns the data element associated with an event correlation identifier.
          @param eventDataIdentifier identifier for an event data element.
          @return data element that is associated with the event correlation identifier.
          */
    public String getCorrelationDataElement(String eventDataIdentifier) throws ModelException {
        Log.println(2, "TriggerDefImpl.getCorrelationDataElement(" + eventDataIdentifier + "): Started");

        if (eventDataIdentifier == null) {
            Log.println(2, "TriggerDefImpl.getCorrelationDataElement(): Completed");
            return null;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // Quick exit when no data element maps to this identifier; contains checks values. When
        // several map to it, the loop returns whichever the enumeration reaches first.
        if (!trigStruct.corrMap.contains(eventDataIdentifier)) {
            Log.println(2, "TriggerDefImpl.getCorrelationDataElement(): Completed");
            return null;
        }
        for (Enumeration e = trigStruct.corrMap.keys(); e.hasMoreElements();) {
            String dataElement = (String) e.nextElement();
            if (((String) trigStruct.corrMap.get(dataElement)).equals(eventDataIdentifier)) {
                Log.println(2, "TriggerDefImpl.getCorrelationDataElement(): Completed");
                return dataElement;
            }
        }
        Log.println(2, "TriggerDefImpl.getCorrelationDataElement(): Completed");
        return null;

    } // getCorrelationDataElement

    /**
          Returns the Hashtable object associated with this trigger contain mappings between UDA elements and Event data.
          @return contains the hashtable containing the key/value pairs of  the mappings between UDA elements and Event data.
          */
    public Hashtable getCorrelationMap() throws ModelException {
        // The helper's own table is returned with no edit-mode check and no setMyStruct call, so
        // this class does not pass edits made to it on to the plan.
        TriggerHelperStruct trigStruct = getMyStruct();
        return trigStruct.corrMap;
    } // getCorrelationMap


    /**
          remove all correlation mapping entries.
          */
    public void clearCorrelationMap() throws ModelException {
    	Log.println(2, "TriggerDefImpl.clearCorrelationMap(): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.clearCorrelationMap: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        trigStruct.corrMap.clear();
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.clearCorrelationMap(): Completed");
        return;
    } // clearCorrelationMap


    /**
    Inserts an action at the specified position.
          @param index position in list to insert action.
          @param param action parameter.
          @param condition condition associated with this action.
          */
    public void insertAction(int index, String param, String condition) throws ModelException {
        Log.println(2, "TriggerDefImpl.insertAction(" + index + ", " + param + ", " + condition + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.insertAction: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
	    // A non-blank param is required only when getActionParamCount() reports exactly 1;
	    // otherwise null or blank params are accepted here.
	    if ((getActionParamCount() == 1) && (param == null || param.trim().length() == 0)) {
			ModelException me = new ModelException(21039);
	        me.setParam(0, "ibpm21039.param.7");
	        me.setParam(1, param);
	        throw me;
		}
        if ((condition == null) || (condition.trim().length() == 0)) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.3");
            me.setParam(1, condition);
            throw me;
        }

        // The bound is checked against actionConditions. index may equal the size to append, so
        // with 2 actions the values 0 to 2 are valid.
        if (index < 0 || index > trigStruct.actionConditions.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, index);
            throw me;
        }

        // Params and conditions are parallel vectors; both get the insert at the same index so
        // that action i keeps its own condition.
        trigStruct.actionParams.insertElementAt(param, index);
        trigStruct.actionConditions.insertElementAt(condition, index);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.insertAction(): Completed");
        return;
    } // insertAction


    /**
    Appends an action to the list of actions for this trigger.
          @param param action parameter, validated as an arrow name.
          @param condition condition associated with this action.
          @return index associated with this action.
          */
    public int addAction(String param, String condition) throws ModelException {
        Log.println(2, "TriggerDefImpl.addAction(" + param + ", " + condition + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.addAction: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        ArrowImpl.validateArrowName(param);

        if ((condition == null) || (condition.trim().length() == 0)) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.3");
            me.setParam(1, condition);
            throw me;
        }
        // Both vectors are appended together to stay aligned. The returned index is the new size
        // minus one, so with 3 existing actions it is 3.
        trigStruct.actionParams.addElement(param);
        trigStruct.actionConditions.addElement(condition);
        int index = trigStruct.actionParams.size() - 1;
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.addAction(): Completed");
        return index;
    } // addAction

    /**
          Returns the number of actions associated with this trigger.
          @return number of actions associated with this trigger.
          */
    public int getActionCount() throws ModelException {
    	Log.println(2, "TriggerDefImpl.getActionCount(): Started");
        TriggerHelperStruct trigStruct = getMyStruct();
        int actionCount = 0;
        // A null params vector is reported as zero actions instead of failing.
        if (trigStruct.actionParams != null) {
            actionCount = trigStruct.actionParams.size();
        }
        Log.println(2, "TriggerDefImpl.getActionCount(): Completed");
        return actionCount;
    } // getActionCount


    /**
          Deletes an action.
          @param index position of action to be deleted.
          */
    public void deleteAction(int index) throws ModelException {
        Log.println(2, "TriggerDefImpl.deleteAction(" + index + "): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.deleteAction: " + sof);
            throw sof;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // The bound is checked against actionParams, then the same index is removed from both
        // vectors to keep them aligned.
        if (index < 0 || index >= trigStruct.actionParams.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, Integer.toString(index));
            throw me;
        }
        trigStruct.actionParams.removeElementAt(index);
        trigStruct.actionConditions.removeElementAt(index);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.deleteAction(): Completed");
        return;
    } // deleteAction

    /**
          Returns the list of parameters for an action.
          @param index index of action within list.
          @return list of action parameters.
          */
	public String[] getActionParams(int index) throws ModelException {
		// Always a one-element array, since each action holds a single param; an index out of
		// range fails exactly as in getActionParam.
		return new String[] { getActionParam(index) };
	} // getActionParams


    /**
          Returns the parameters associated with an action
        @param index index of action within list.
        @return action parameters.
          */
    public String getActionParam(int index) throws ModelException {
    	Log.println(2, "TriggerDefImpl.getActionParam(" + index + "): Started");
        TriggerHelperStruct trigStruct = getMyStruct();
        if (index < 0 || index >= trigStruct.actionParams.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, Integer.toString(index));
            throw me;
        }
        Log.println(2, "TriggerDefImpl.getActionParam(): Completed");
        return (String) trigStruct.actionParams.elementAt(index);
    } // getActionParam

    /**
          Returns the condition for action at specified index.
          @param index index of action within list.
          @return condition associated with the action.
          */
    public String getActionCondition(int index) throws ModelException {
    	Log.println(2, "TriggerDefImpl.getActionCondition(" + index + "): Started");
        TriggerHelperStruct trigStruct = getMyStruct();
        if (index < 0 || index >= trigStruct.actionConditions.size()) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.4");
            me.setParam(1, Integer.toString(index));
            throw me;
        }
        Log.println(2, "TriggerDefImpl.getActionCondition(): Completed");
        return (String) trigStruct.actionConditions.elementAt(index);
    } // getActionCondition


    /**
          Sets the hint text for this trigger.  The hint is a brief descriptive message which provides some feedback on the trigger's state
          @param hint hint for this trigger.
          */
    public void setHint(String hint) throws ModelException {
    	Log.println(2, "TriggerDefImpl.setHint(" + hint + "): Started");

        // Null and length are checked before edit mode, so an invalid hint gives 19508 or 18043
        // even when the plan is not editable. An empty hint is accepted.
        if (hint == null) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "TriggerDefImpl.setHint: " + sof);
            throw sof;
        }

        // The limit is 2000 characters; 2000 passes and 2001 fails.
        if (hint.length() > 2000) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.25");
            sof.setParam(1, hint);
            sof.setParam(2, Integer.toString(2000));
            Log.println(0, "TriggerDefImpl.setHint: " + sof);
            throw sof;
        }

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.setHint: " + sof);
            throw sof;
        }
        TriggerHelperStruct trigStruct = getMyStruct();
        trigStruct.hint = hint;
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.setHint(): Completed");
        return;
    } // setHint

    /**
          Returns the hint string for this trigger.  The hint is a brief descriptive message which
          provides some feedback on the trigger's state
          @return hint for trigger.
          */
    public String getHint() throws ModelException {
        TriggerHelperStruct trigStruct = getMyStruct();
        return trigStruct.hint;
    } // getHint


    /**
    Adds an entry to the data mapping table.
          @param dataElementName process data element name.
          @param eventDataIdentifier event data identifier.
          @return String containing the old event mapping value, if there was one.
          */
    public String addDataMap(String dataElementName, String eventDataIdentifier) throws ModelException {
    	// A null XPath makes this a whole-element mapping, the only kind that getDataMap and
    	// getDataElement report.
    	return addDataMap(dataElementName, null, eventDataIdentifier);
    } // addDataMap

    /**
         Deletes a mapping to one data element.
          @param dataElementName Name of data element for which the mapping to an event data item will be deleted.
          */
    public void deleteDataMap(String dataElementName) throws ModelException {
    	Log.println(2, "TriggerDefImpl.deleteDataMap(" + dataElementName + "): Started");
        // Removes only the whole-element mapping (null XPath); mappings for the same element with
        // an XPath remain.
        deleteDataMap(dataElementName, null);
        Log.println(2, "TriggerDefImpl.deleteDataMap(): Completed");
    } // deleteDataMap


    /**
    Returns the event data element associated with the process data element.
          @param dataElementName process data element name.
          @return event data identifier.
          */
    public String getEventElement(final String dataElementName) throws ModelException {
        // Finds only the whole-element mapping; use the two-argument form for XPath mappings.
        return getEventElement(dataElementName, null);    
    } // getEventElement

    /**
    Returns the data element associated with an event data identifier, or null if none is mapped.
          @param eventDataIdentifier event data identifier.
          @return data element.
          */
    public String getDataElement(String eventDataIdentifier) throws ModelException {
    	Log.println(2, "TriggerDefImpl.getDataElement(" + eventDataIdentifier + "): Started");

        if (eventDataIdentifier == null) {
            Log.println(2, "TriggerDefImpl.getDataElement(): Completed");
            return null;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // Hashtable.contains tests values, not keys, and this includes XPath mappings. An
        // identifier mapped only with an XPath passes this check, yet the loop below still returns
        // null.
        if (!trigStruct.dataMapp.contains(eventDataIdentifier)) {
            Log.println(2, "TriggerDefImpl.getDataElement(): Completed");
            return null;
        }
        for (Enumeration e = trigStruct.dataMapp.keys(); e.hasMoreElements();) {
            TriggerMapKey eventElement = (TriggerMapKey) e.nextElement();
            // Only whole-element mappings (null XPath) count here. If several data elements map to
            // the same identifier, the one returned depends on Hashtable enumeration order.
            if (eventElement.getUdaXPath() == null 
            	&& ((String) trigStruct.dataMapp.get(eventElement)).equals(eventDataIdentifier)) {
                Log.println(2, "TriggerDefImpl.getDataElement(): Completed");
                return eventElement.getUdaName();
            }
        }
        Log.println(2, "TriggerDefImpl.getDataElement(): Completed");
        return null;

    } // getDataElement

    /**
    * Returns the Hashtable object associated with this trigger containing 
    * mappings between UDA elements and Event data.
    */
    public Hashtable getDataMap() throws ModelException {
    	Log.println(2, "TriggerDefImpl.getDataMap(): Started");
    	Hashtable returnValue = new Hashtable();
    	// The result is a new table keyed by plain UDA name, and XPath mappings are left out.
    	// Editing it has no effect on the trigger; use addDataMap or deleteDataMap instead.
    	Hashtable tempValue = getMyStruct().dataMapp;
    	for (Enumeration keys = tempValue.keys() ; keys.hasMoreElements() ;) {
    		TriggerMapKey mk = (TriggerMapKey) keys.nextElement();
    		if(mk.getUdaXPath() == null) {
    			returnValue.put(mk.getUdaName(), tempValue.get(mk)); 
    		}
    	}
    	Log.println(2, "TriggerDefImpl.getDataMap(): Completed");
        return returnValue;
    } // getDataMap


    /**
         remove data element mapping entries.
          */
    public void clearDataMap() throws ModelException {
        Log.println(2, "TriggerDefImpl.clearDataMap(): Started");

        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.clearDataMap: " + sof);
            throw sof;
        }
        TriggerHelperStruct trigStruct = getMyStruct();
        trigStruct.dataMapp.clear();
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.clearDataMap(): Completed");
        return;
    } // clearDataMap

    /**
     *Returns the identifier that uniquely identifies the plan that the trigger belongs to.
          @return  identifier for the plan.
     */
    public long getPlanId() throws ModelException {
        return plan.getId();
    } // getPlanId


    /**
     *Returns the identifier that uniquely identifies the  activity /node that the trigger belongs to (if the trigger belongs to an activty. Identifiers are unique within a plan
          @return activity /node identifier for the activity.  If this trigger is not part of a node (i.e. the plan trigger), then -1 is returned.
     */
    public long getActivityId() throws ModelException {
        // Returns -1 for a trigger created with the plan constructor.
        return nodeId;
    } // getActivityId
	
	/**
     * Internal use only.
     */
    protected TriggerHelperStruct getMyStruct() throws ModelException {
    	// Builds a new helper on every call by finding this trigger's definition in the plan's
    	// current process definition, so callers always see the plan's latest state. Every mutator
    	// below follows the same pattern of getMyStruct, change the helper, then setMyStruct;
    	// dropping the setMyStruct call means the change never reaches the plan's definition
    	// array.
    	Log.println(2, "TriggerDefImpl.getMyStruct(): Started");
    	ProcessDefinitionStruct pds = null;
    	TriggerHelperStruct helper = null;
        try {
	        pds = plan.getMyStruct();
	        DataSetDefinitionElementStruct[] udas = pds.dataset.elements;
	        // A nodeId of -1, which the plan constructor leaves in place, selects the plan-level
	        // trigger list; any other value searches the triggers of the activity with that id.
	        if (nodeId > -1) {
		        int lenth = pds.activityDefinitions.length;
				for (int i = 0; i < lenth; i++) {
					if (pds.activityDefinitions[i].activityDefinitionId == nodeId) {
		        		 TriggerDefinitionStruct[] triggers = pds.activityDefinitions[i].triggerDefinitions;
		        		 if (triggers != null && triggers.length > 0) {
				            int trigCount = triggers.length;
				            for (int j = 0; j < trigCount; j++) {
				                // There is no break here, so if an activity holds two triggers
				                // with the same id, the last one wins, whereas the plan-level
				                // search below keeps the first.
				                if (triggers[j].id == this.id) {
				            	    helper = new TriggerHelperStruct(triggers[j], udas);
				            	}
				            }
				         }
				         // The search stops at the first activity whose id matches, even if none
				         // of its triggers matched; helper then stays null and the 21031 check
				         // below fires.
				         break;
		        	}
		        }
	        }
	        else {
		        TriggerDefinitionStruct[] triggers = pds.triggerDefinitions;
		        if (triggers != null && triggers.length > 0) {
		            int trigCount = triggers.length;
		            for (int j = 0; j < trigCount; j++) {
		                if (triggers[j].id == this.id) {
		                   helper = new TriggerHelperStruct(triggers[j], udas);
		                   break;
		                }
		            }
		         }
	        }
        }
        catch (Exception e) {
        	// Any failure while walking the definition is reported as 21033, carrying the process
        	// definition id only if the plan's struct was already fetched.
        	ModelException me = new ModelException(21033, e);
            me.setParam(0, "ibpm21033.param.2");
            if (pds != null) me.setParam(1, pds.processDefinitionId);
            throw me;
        }
        // This check sits outside the try, so a trigger that is simply absent is reported as 21031
        // with its id rather than being wrapped as 21033.
        if (helper == null) {
        	ModelException me = new ModelException(21031);
            me.setParam(0, id);
            throw me;
        }
        Log.println(2, "TriggerDefImpl.getMyStruct(): Completed");
		return helper;
	} // getMyStruct
	
	/**
     * Internal use only.
     */
	protected void setMyStruct(final TriggerHelperStruct helper) throws ModelException {
		Log.println(2, "TriggerDefImpl.setMyStruct(): Started");
		// Writes the helper back by replacing the matching array entry with the struct the helper
		// produces. The branch is chosen from the struct's activityDefinitionId, not from this
		// object's nodeId. If nothing matches, the plan's definition is left unchanged and no
		// error is raised.
		TriggerDefinitionStruct newTds = helper.getTriggerDefinitionStruct();
		ProcessDefinitionStruct pds = plan.getMyStruct();
		if (newTds.activityDefinitionId > -1) {
	        int lenth = pds.activityDefinitions.length;
	        for (int i = 0; i < lenth; i++) {
					if (pds.activityDefinitions[i].activityDefinitionId == newTds.activityDefinitionId) {
		        		 TriggerDefinitionStruct[] triggers = pds.activityDefinitions[i].triggerDefinitions;
		        		 if (triggers != null && triggers.length > 0) {
					        int trigCount = triggers.length;
				            for (int j = 0; j < trigCount; j++) {
				                // Node triggers are matched on this object's id, plan triggers on
				                // the new struct's id; both are the same only while the helper
				                // keeps the id it was read with.
				                if (triggers[j].id == this.id) {
				            	    triggers[j] = newTds;
				            	}
				            }
				         }
		        		 break;
		        	}
	        }
        }
        else {
           for (int i = 0; i < pds.triggerDefinitions.length; i++) {
		        TriggerDefinitionStruct tds = pds.triggerDefinitions[i];
		        if (tds.id == newTds.id) {
		        	pds.triggerDefinitions[i] = newTds;
		        	break;
		        }
	       }
        }
        Log.println(2, "TriggerDefImpl.setMyStruct(): Completed");
        return;
	} // setMyStruct
	
	
	/**
     * Intended for internal use only.
     */
    public static TriggerDefinitionStruct updateIds(final TriggerDefinitionStruct tds,
    												final long planId,
    												final long nodeId,
    												final DataSetDefinitionElementStruct[] udas) throws ModelException {
        Log.println(2, "TriggerDefImpl.updateIds(" + planId + ", " + nodeId + "): Started");
        
        // nodeId is not checked, so -1 yields a plan-level definition; only planId must be 0 or
        // more.
        if (tds == null) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.8");
            throw me;
        }
        
        if (planId <= -1) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.9");
            me.setParam(1, planId);
            throw me;
        }
        TriggerHelperStruct helper = null;
        TriggerDefinitionStruct newTds = null;
        // Any failure converting the struct is rethrown as a ModelException, so callers only need
        // to handle that type.
        try {        
	        helper = new TriggerHelperStruct(tds, udas);
	        helper.planId = planId;
	        helper.nodeId = nodeId;
	        newTds = helper.getTriggerDefinitionStruct();
        }
        catch (Exception e) {
        	throw new ModelException(e);
        }
        Log.println(2, "TriggerDefImpl.updateIds(): Completed");
		return newTds;
	} // updateIds

    /**
     * @see com.belnonex.iflow.model.workflow.TriggerDef#addDataMap(String, String, String)
     */
	public String addDataMap(String dataElementName, String dataElementXPath,
			String eventDataIdentifier) throws ModelException {
		Log.println(2, "TriggerDefImpl.addDataMap(" + dataElementName + ", " + dataElementXPath 
				+ ", " + eventDataIdentifier + "): Started");
        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.addDataMap: " + sof);
            throw sof;
        }
		if (dataElementName == null || dataElementName.trim().length() == 0) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.5");
            me.setParam(1, dataElementName);
            throw me;
        }
        if (eventDataIdentifier == null || eventDataIdentifier.trim().length() == 0) {
            ModelException me = new ModelException(21039);
            me.setParam(0, "ibpm21039.param.6");
            me.setParam(1, eventDataIdentifier);
            throw me;
        }

        TriggerHelperStruct trigStruct = getMyStruct();
        // The name and XPath pair forms the key, so the same element may have one whole-element
        // mapping and separate XPath mappings. Returns the replaced identifier or null.
        String oldElem = (String) trigStruct.dataMapp.put(new TriggerMapKey(dataElementName, dataElementXPath)
        		, eventDataIdentifier);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.addDataMap(): Completed");
        return oldElem;
	}

	/**
     * @see com.belnonex.iflow.model.workflow.TriggerDef#deleteDataMap(String, String)
     */
	public void deleteDataMap(String dataElementName, String dataXPathExpression)
			throws ModelException {
    	Log.println(2, "TriggerDefImpl.deleteDataMap(" + dataElementName + ", " 
    			+ dataXPathExpression + "): Started");
        // As in deleteCorrelationMap, null returns before the edit-mode check and never fails.
        if (dataElementName == null) {
            Log.println(2, "TriggerDefImpl.deleteDataMap(): Completed");
            return;
        }
        if (!plan.isInEditMode()) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "TriggerImpl.deleteDataMap: " + sof);
            throw sof;
        }
        TriggerHelperStruct trigStruct = getMyStruct();
        // The key is built the same way addDataMap builds it, so a null XPath removes only the
        // whole-element mapping for that name.
        TriggerMapKey removeKey = new TriggerMapKey(dataElementName, dataXPathExpression);
        trigStruct.dataMapp.remove(removeKey);
        setMyStruct(trigStruct);
        Log.println(2, "TriggerDefImpl.deleteDataMap(): Completed");
        return;
	}

	/**
     * @see com.belnonex.iflow.model.workflow.TriggerDef#getDataMappings()
     */
	public TriggerMappingElement[] getDataMappings() throws ModelException {
		Log.println(2, "TriggerDefImpl.getDataMappings(): Started");
    	// Unlike getDataMap, every mapping is returned, including those with an XPath. The array
    	// order follows Hashtable key iteration.
    	Hashtable dm = getMyStruct().dataMapp;
    	Iterator iterator = dm.keySet().iterator();
    	List dataMappings = new ArrayList();
    	while (iterator.hasNext()) {
    		TriggerMapKey mk = (TriggerMapKey) iterator.next();
    		dataMappings.add(new TriggerMappingElement(mk.getUdaName(), mk.getUdaXPath(), (String) dm.get(mk)));
    	}
    	Log.println(2, "TriggerDefImpl.getDataMappings(): Completed");
		return (TriggerMappingElement[])
    	dataMappings.toArray(new TriggerMappingElement[dataMappings.size()]);
	}

	/**
     * @see com.belnonex.iflow.model.workflow.TriggerDef#getDataElementInformation(String)
     */
	public TriggerMappingElement getDataElementInformation(
			String eventDataIdentifier) throws ModelException {
	   	Log.println(2, "TriggerDefImpl.getDataElementInformation(" + eventDataIdentifier + "): Started");
        if (eventDataIdentifier == null) {
            Log.println(2, "TriggerDefImpl.getDataElementInformation(): Completed");
            return null;
        }
        TriggerHelperStruct trigStruct = getMyStruct();
        if (!trigStruct.dataMapp.contains(eventDataIdentifier)) {
            Log.println(2, "TriggerDefImpl.getDataElementInformation(): Completed");
            return null;
        }
        // Unlike getDataElement, XPath mappings are included here, and the first match in
        // Hashtable enumeration order is returned with its XPath.
        for (Enumeration e = trigStruct.dataMapp.keys(); e.hasMoreElements();) {
            TriggerMapKey evtEl = (TriggerMapKey) e.nextElement();
            if (((String) trigStruct.dataMapp.get(evtEl)).equals(eventDataIdentifier)) {
                Log.println(2, "TriggerDefImpl.getDataElementInformation(): Completed");
                return new TriggerMappingElement(evtEl.getUdaName(), evtEl.getUdaXPath(), eventDataIdentifier);
            }
        }
        Log.println(2, "TriggerDefImpl.getDataElementInformation(): Completed");
        return null;
	}
	
	/**
     * @see com.belnonex.iflow.model.workflow.TriggerDef#getEventElement(String, String)
     */
    public String getEventElement(final String dataElementName, final String dataElementXPath) throws ModelException {
    	Log.println(2, "TriggerDefImpl.getEventElement(" + dataElementName +
    			", " + dataElementXPath + "): Started");
        if (dataElementName == null) {
            Log.println(2, "TriggerDefImpl.getEventElement(): Completed");
            return null;
        }
        Log.println(2, "TriggerDefImpl.getEventElement(): Completed");
        // The lookup uses the same name and XPath pair as addDataMap's key.
        return (String) getMyStruct().dataMapp.get(new TriggerMapKey(dataElementName, dataElementXPath));
	}
}
