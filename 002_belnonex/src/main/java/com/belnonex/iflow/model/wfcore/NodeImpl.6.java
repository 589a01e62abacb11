package com.belnonex.iflow.model.wfcore;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.dataobjects.TriggerTypeValues;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Node backed by the ActivityDefinitionStruct from getMyStruct(). Most setters only change that
 * struct, but triggers are added and deleted through the plan's ProcessDefinitionProxy. Setters
 * that check edit mode fail with 20016 when the plan is not editable.
 */
public class NodeImpl implements Node {

    /** The id of this node. */
    private long              _nodeId;

    /** The workflow this node belongs to. */
    private PlanImpl          _planImpl           = null;


    /**
     * Retrieve the CustomNodeType name from the node-ActivityDefinitionStruct
     * @see com.belnonex.iflow.model.workflow.Node#getCustomNodeType
     * @return the custom node type name
     */
    public String getCustomNodeType() throws ModelInternalException {
        return getMyStruct().customNodeType;
    }

    
    /**
     * Tels whether the node is of a custom node type
     * @see com.belnonex.iflow.model.workflow.Node#isCustomNodeType
     * @return true if the node has a custom node type, false otherwise
     */
    public boolean isCustomNodeType() {
        Log.println(2, "NodeImpl.isCustomNodeType(): Started");
        try {
            // A name that is only whitespace counts as not custom, so "  " returns false.
            // getCustomNodeType is read twice, and each read goes through getMyStruct.
            if ( getCustomNodeType()!= null && getCustomNodeType().trim().length()>0 ) {
                // The given node is a "Custom" node
                Log.println(2, "NodeImpl.isCustomNodeType(): Completed");
                return true;
            } else {
                // The given node is a not a "Custom" node
                Log.println(2, "NodeImpl.isCustomNodeType(): Completed");
                return false;
            }
        } catch (ModelException swallowEx) {
            swallowException(swallowEx);
        }
        Log.println(2, "NodeImpl.isCustomNodeType(): Completed");
        return false;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#setCustomNodeType
     */
    public void setCustomNodeType(String customNodeType) throws ModelInternalException {
        Log.println(2, "NodeImpl.setCustomNodeType(" + customNodeType + "): Started");

        // customNodeType must not be null.
        if (customNodeType == null) {
            final ModelInternalException sof = new ModelInternalException(19508);
            Log.println(0, "NodeImpl.setCustomNodeType: "+sof);
            throw sof;
        }

        // check field size
        if (customNodeType.length() > 256) {
            final ModelInternalException sof = new ModelInternalException(
                18043);
            sof.setParam(0, "ibpm18043.param.15"); // %1 custom node type
            sof.setParam(1, customNodeType); // %2 current value
            sof.setParam(2, Integer.toString(256)); // %3
                                                    // maximum
                                                    // chars
            Log.println(0, "NodeImpl.setCustomNodeType: "+sof);
            throw sof;
        }

        // Workflow must be in edit mode
        if (!_planImpl.isInEditMode()) {
            final ModelInternalException sof = new ModelInternalException(20016);
            Log.println(0, "NodeImpl.setCustomNodeType: "+sof);
            throw sof;
        }
        
        // Set the Custom Node Type
        getMyStruct().customNodeType = customNodeType;
        Log.println(2, "NodeImpl.setCustomNodeType(): Completed");
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#supportTrigger
     */
    public boolean supportTrigger() {
        Log.println(2, "NodeImpl.supportTrigger(): Started");
        try {
            long type = getMyStruct().activityTypeId;
            // Only activity type ids 2 and 12 answer true. addTrigger also refuses trigger type 0
            // on type 12.
            if (type == 2L ||
                type == 12L) {
                // Only these two activity types support triggers.
                Log.println(2, "NodeImpl.supportTrigger(): Completed");
                return true;
            } else {
                Log.println(2, "NodeImpl.supportTrigger(): Completed");
                return false;
            }
        } catch (Exception e) {
            swallowException(e);
            Log.println(2, "NodeImpl.supportTrigger(): Completed");
            return false;
        }
    }


    /*******************************************************************************
     * Create the appropriate TriggerDef class given the trigger type, where
     * the Trigger Definition Id relates to the unique ID within the database.
     * @return A true TriggerDef with all relevant information, i.e. not a dummy.
     */
    TriggerDef constructTrigger(long trgDefId, int trgType)
        throws ModelException {
        Log.println(2, "NodeImpl.constructTrigger(" + trgDefId
            + ", " + trgType + "): Started");

        TriggerDef trigger = null;

        // Specialise on the trigger type
        switch (trgType) {
            case 1: {
                trigger = new MakeChoiceTriggerDefImpl(this, trgDefId);
                Log.println(2, "NodeImpl.constructTrigger(): Completed");
                return trigger;
            }
            default:
                break;
        }
        // Unsupported trigger type, therefore throw an exception.
        final ModelException me = new ModelException(21030);
        me.setParam(0, TriggerTypeValues.getFromInt(trgType).getPropertyKey());
        me.setParam(1, "ibpm21030.param.1");
        throw me;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#addTrigger
     */
    public TriggerDef addTrigger(String name, int type) throws ModelException {
        Log.println(2, "NodeImpl.addTrigger("+name+", "+type+"): Started");
        try {
            // Plan must be in edit mode.
            if (!_planImpl.isInEditMode()) {
                final ModelException me = new ModelException(20016);
                Log.println(0, "NodeImpl.addTrigger: "+me);
                throw me;
            }

            // check trigger name is valid/well-formed
            if (name == null || name.length() == 0) {
                final ModelException mie = new ModelException(19508);
                Log.println(0, "NodeImpl.addTrigger: "+mie);
                throw mie;
            }
            if (name.length() > 64) {
                final ModelException mie = new ModelException(18043);
                mie.setParam(0, "ibpm18043.param.16"); // %1 trigger label %2
                                                       // current value %3
                                                       // maximum chars
                mie.setParam(1, name);
                mie.setParam(2, Integer.toString(64));
                Log.println(0, "NodeImpl.addTrigger: "+mie);
                throw mie;
            }

            // Check that we are allowed to have some triggers on this node.
            if (!supportTrigger() || 
                 (getMyStruct().activityTypeId == 12L &&
                            type == 0) ) {
                final ModelException innerSof = new ModelException(
                    23516);
                final ModelException sof = new ModelException(
                    23300, innerSof);
                Log.println(0, "NodeImpl.addTrigger: "+sof);
                throw sof;
            }

            // Add the TriggerDef in the data store, i.e. as a TriggerDefinitionStruct
            final ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            final TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
            tds.label = name;
            tds.typeId = type;
            // The definition is stored through the proxy first. The returned id then keys the
            // TriggerDef that is built next.
            final long trgDefId = pdProxy.addTriggerDefinition(tds, _nodeId, null);

            // Construct the actual trigger, i.e. the cast TriggerDef
            final TriggerDef trigger = constructTrigger(trgDefId, type);
            Log.println(2, "NodeImpl.addTrigger(): Completed");
            return trigger;
        }
        catch (Exception e) {
            wrapAndThrow(e);
            Log.println(2, "NodeImpl.addTrigger(): Completed");
            return null;
        }
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getTrigger
     */
    public TriggerDef getTrigger(long triggerId) throws ModelException {
        Log.println(2, "NodeImpl.getTrigger(" + triggerId + "): Started");
        // Searches for the trigger in the data struct
        final ActivityDefinitionStruct ads = getMyStruct();
        // Linear search by id. The first definition with a matching id wins.
        for (int i = 0; i < ads.triggerDefinitions.length; i++) {
            // When the trigger is found, construct and return it
            if (ads.triggerDefinitions[i].id == triggerId) {

                // Now figure out the trigger type
                final int trgType = ads.triggerDefinitions[i].typeId;
                Log.println(2, "NodeImpl.getTrigger(): Completed");
                // A found id can still fail if its stored type is not one constructTrigger
                // supports.
                return constructTrigger(triggerId, trgType);
            }
        }

        // The trigger could not be found, therefore throw exception
        Log.println(2, "NodeImpl.getTrigger(): Completed");
        // No match gives ModelException 21031, with the id as text.
        throw new ModelException(21031L,
            Long.toString(triggerId));
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#getTriggers
     */
    public TriggerDef[] getTriggers() throws ModelException {
        Log.println(2, "NodeImpl.getTriggers(): Started");
        TriggerDef[] triggers = null; // Java array of TriggeDef to be returned
        // Data struct for this node's triggers
        final ActivityDefinitionStruct ads = getMyStruct();
        final int size = ads.triggerDefinitions.length;
        // The array's runtime type is TriggerDefImpl[], so every element stored must be a
        // TriggerDefImpl, or Java throws ArrayStoreException. No definitions give an empty array.
        triggers = new TriggerDefImpl[size];

        // Cycle through data struct for all the triggers of this node
        for (int i = 0; i < size; i++) {
            // Now figure out the trigger type and id
            final long triggerId = ads.triggerDefinitions[i].id;
            final int trgType = ads.triggerDefinitions[i].typeId;

            // Construct the specialised TriggerDef with its details
            triggers[i] = constructTrigger(triggerId, trgType);
        }
        Log.println(2, "NodeImpl.getTriggers(): Completed");
        return triggers;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#getTriggers(int)
     */
    public TriggerDef[] getTriggers(int type) throws ModelException {
        Log.println(2, "NodeImpl.getTriggers("+type+"): Started");
        TriggerDef[] triggers = null; // Java array of TriggeDef to be returned
        // Data struct for this node's triggers
        final ActivityDefinitionStruct ads = getMyStruct();
        final int size = ads.triggerDefinitions.length;
        int trgType;
        final Vector v = new Vector();
        // Cycle through data struct for all the triggers of this node
        for (int i = 0; i < size; i++) {
            // Use only those trigger having a matching type
            trgType = ads.triggerDefinitions[i].typeId;
            // Only definitions of the requested type are built, so an unsupported type elsewhere
            // on the node does not matter here. Order follows the struct.
            if (trgType == type) {
                // Now figure out the trigger id
                final long triggerId = ads.triggerDefinitions[i].id;

                // Construct the specialised TriggerDef with its details and add
                // to vector
                v.addElement(constructTrigger(triggerId, trgType));
            }
        }
        // Allocate array with the matching amount of triggers
        triggers = new TriggerDefImpl[v.size()];
        v.copyInto(triggers);
        Log.println(2, "NodeImpl.getTriggers(): Completed");
        return triggers;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#removeTrigger(long)
     */
    public void removeTrigger(long triggerId) throws ModelException {
        Log.println(2, "NodeImpl.removeTrigger(" + triggerId + "): Started");
        TriggerDef trigger = null;

        try {
            // Fails if no trigger with this id exists on the node
            final ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            // Looking the trigger up first makes an unknown id fail before anything is deleted.
            trigger = getTrigger(triggerId);

            // Deletion goes straight to the proxy with the node id.
            pdProxy.deleteTriggerDefinition(triggerId, _nodeId, null);
        }
        catch (Exception e) {
            throw new ModelException(e);
        }
        Log.println(2, "NodeImpl.removeTrigger(): Completed");
    }


    /** 
     * @see com.belnonex.iflow.model.workflow.Node#removeTriggers()
     */
    public void removeTriggers() throws ModelException {
        Log.println(2, "NodeImpl.removeTriggers(): Started");
        try {
            final ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            // Deletes every trigger definition of this node in one proxy call. A node without
            // triggers is passed through as is.
            pdProxy.deleteAllTriggerDefinitions(_nodeId);
        }
        catch (Exception e) {
            throw new ModelException(e);
        }
        Log.println(2, "NodeImpl.removeTriggers(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#setDueDateDef(com.belnonex.iflow.model.workflow.TimerDef)
     */
    public TimerDef setDueDateDef(final TimerDef dd) throws ModelException {
        Log.println(2, "NodeImpl.setDueDateDef(): Started");
        // Check that we are allowed to have a due date on this node.
        final long type = getMyStruct().activityTypeId;
        // Activity type 8 cannot carry a due date. The error is 18618 with 23031 as its cause.
        if (type == 8L) {
            final ModelException innerSof = new ModelException(
                23031);
            final ModelException sof = new ModelException(
                18618, innerSof);
            Log.println(0, "NodeImpl.setDueDateDef: "+sof);
            throw sof;
        }
        // A due date must be a one-shot timer, so periodic timers are refused. Null is allowed and
        // means "clear the due date".
        if (dd != null && dd.isPeriodic()) {
        	throw new ModelException(21701);
        }
        ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;

        // The old due date is removed before the new one is added. Only the first timer flagged
        // isDueDate is handled.
        if (timerDefs.length > 0) {
            for (int i = 0; i < timerDefs.length; i++) {
                if (timerDefs[i].isDueDate) {
                    this.removeTimer(this.getTimer(timerDefs[i].timerDefinitionId));
                    // re-use the id of the removed due date if the new one has no id yet
                    if (dd != null && dd.getId() == -1) {
                    	((TimerDefImpl)dd).setId(timerDefs[i].timerDefinitionId);
                    }
                    break;
                }
            }
        }
        // With null, the old due date, if any, is gone and nothing is added.
        if (dd == null) {
        	Log.println(2, "NodeImpl.setDueDateDef(): Completed");
        	return null;
        }
        
        // add the due date to this node
        TimerDef timerAdded = this.addTimer(dd);
        // mark the added timer as the due date
        timerDefs = getMyStruct().timerDefinitions;

        if (timerDefs.length > 0) {
            for (int i = 0; i < timerDefs.length; i++) {
                // The timer is matched by the id addTimer returned. Only that entry gets the
                // due-date flag.
                if (timerDefs[i].timerDefinitionId == timerAdded.getId()) {
                    timerDefs[i].isDueDate = true;
                    break;
                }
            }
        }
        Log.println(2, "NodeImpl.setDueDateDef(): Completed");
        return timerAdded;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#getDueDateDef()
     */
    public TimerDef getDueDateDef() throws ModelException {
        Log.println(2, "NodeImpl.getDueDateDef(): Started");
        final ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
        // The first timer flagged isDueDate is returned. If none is flagged, the result is null.
        for (int i = 0; i < timerDefs.length; i++) {
            if (timerDefs[i].isDueDate) {
                Log.println(2, "NodeImpl.getDueDateDef(): Completed");
                return this.getTimer(timerDefs[i].timerDefinitionId);
            }
        }
        Log.println(2, "NodeImpl.getDueDateDef(): Completed");
        return null;
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#getExtendedAttributes
     */
    public Document getExtendedAttributes() throws ModelException {
        Log.println(2, "NodeImpl.getExtendedAttributes(): Started");
        try {
            // Convert extended attributes string to DOM document
            Document extendedAttrs = null;
            final String strExtendedAttrs = getMyStruct().extendedAttributes;
            // A null or empty stored string gives a null Document, not an empty one.
            if (strExtendedAttrs != null && strExtendedAttrs.length() > 0) {
                try {
                    // The first parse uses the last flag set to true. Any failure retries once
                    // with it set to false. A second failure is wrapped as 22201.
                    extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs, false, true);
                } catch (Exception se) {
                    // retry the conversion with the last flag turned off
                    extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs, false, false);
                }
            }
            Log.println(2, "NodeImpl.getExtendedAttributes(): Completed");
            return extendedAttrs;
        } catch (Exception e) {
            Log.println(2, "NodeImpl.getExtendedAttributes(): Completed");
            throw new ModelException(22201, e);
        }
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#setExtendedAttributes
     */
    public void setExtendedAttributes(Document attrs) throws ModelException {
        Log.println(2, "NodeImpl.setExtendedAttributes(): Started");

        // The edit-mode check sits inside the try, so 20016 reaches the caller as the cause of
        // 22202.
        try {
            // Plan must be in edit mode.
            if (!_planImpl.isInEditMode()) {
                throw new ModelException(20016);
            }

            // Parameter checking
            if (attrs == null) {
                final ModelException mie = new ModelException(19508);
                Log.println(0, "NodeImpl.setExtendedAttributes: "+mie);
                throw mie;
            }
            final Element attrRoot = attrs.getDocumentElement();
            // The root's local name must be "ExtendedAttributes", and each direct child element
            // must be "ExtendedAttribute". Children whose local name is null are let through.
            if (!DOMUtils.getLocalName(attrRoot).equals("ExtendedAttributes")) {
                throw new ModelException(22202);
            }
            Enumeration childElements = DOMUtils.getChildElements(attrRoot);
            while(childElements.hasMoreElements()) {
                Element element = (Element) childElements.nextElement();
                if (DOMUtils.getLocalName(element) != null && !DOMUtils.getLocalName(element).equals("ExtendedAttribute")) {
                    throw new ModelException(22202);
                }
            }

            // No further validation done, just fail in case of
            // unexpected/missing elements.
            // Convert XML to string representation & store to database
            final String str = DOMUtils.convertDomToString(attrs);
            getMyStruct().extendedAttributes = str;
        } catch (Exception e) {
            // don't swallow Exception e.
            throw new ModelException(22202, e);
        }
        Log.println(2, "NodeImpl.setExtendedAttributes(): Completed");
    }


    /*************************************************************************
     * @see com.belnonex.iflow.model.workflow.Node#getUpperLeftPoint
     */
    public Point getUpperLeftPoint() throws ModelException {
        Log.println(2, "NodeImpl.getUpperLeftPoint(): Started");
        try {
            // convert the node position to the upper left point of the activity
            Log.println(2, "NodeImpl.getUpperLeftPoint(): Completed");
            // Converts the stored node position to the activity's upper-left corner, using data
            // from this node's struct. setUpperLeftPoint applies the reverse conversion.
            return UpperLeftPointConverter.getUpperLeftPoint(
                getPosition(), this.getMyStruct());
        }
        catch (Exception e) {
            Log.println(2, "NodeImpl.getUpperLeftPoint(): Completed");
            throw new ModelException(23215, e);
        }
    }


    /*************************************************************************
     * @see com.belnonex.iflow.model.workflow.Node#setUpperLeftPoint
     */
    public void setUpperLeftPoint(Point point) throws ModelException {
        Log.println(2, "NodeImpl.setUpperLeftPoint(): Started");
        try {
            // convert the upper left point of the activity back to the
            // node position
            Point offsetPoint = UpperLeftPointConverter.getOffsetPoint(
                point, this.getMyStruct());
            // The point is stored as a position, not as given. A round trip through
            // getUpperLeftPoint depends on the converter being symmetric.
            this.setPosition(offsetPoint);
        }
        catch (Exception e) {
            throw new ModelException(23216, e);
        }
        Log.println(2, "NodeImpl.setUpperLeftPoint(): Completed");
    }


    /***
     * Adds a DataItemMapping to the subprocess or chainedprocess private data
     *
     * @param parentDataItemRefName The name of the field in the parent process to map from
     * @param childDataItemRefName  The name of the field in the child process to map to
     * @param direction             The direction the mapping takes place IN, OUT, IN and OUT.
     *
     * @return the data mapping element
     */
    public DataItemMappingElement addDataMappingElement(
        String parentDataItemRefName, String xPathForParentDataItem,
        String childDataItemRefName, String xPathForChildDataItem, int direction)
        throws ModelException {

        Log.println(2, "NodeImpl.addDataMappingElement("+parentDataItemRefName+", "+
            xPathForParentDataItem+", "+childDataItemRefName+", "+
            xPathForChildDataItem+"): Started");

        // Workflow must be in edit mode
        if (!_planImpl.isInEditMode()) {
            final ModelException innerSof = new ModelException(20016);
            final ModelException sof = new ModelException(18096, innerSof);
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }

        // this mapping only meaningful for Subprocesses and Chained Processes
        if (!supportSubProcess() && !supportChainedProcess() && !supportRemoteSubProcess()) {
            final ModelException sof = new ModelException(18236L, parentDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }

        // parameter checking
        if (parentDataItemRefName == null || childDataItemRefName == null ) {
            final ModelException innerSof = new ModelException(19508);
            final ModelException sof = new ModelException(23030,innerSof);
            sof.setParam(0,parentDataItemRefName);
            sof.setParam(1,childDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }
        // Up to 64 characters pass and 65 fail. Both the parent and the child check use the same
        // message key "ibpm18043.param.4".
        if (parentDataItemRefName.length() > 64) {
            final ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.4"); // %1 data item parent
                                                  // name %2 current value %3
                                                  // maximum chars
            sof.setParam(1, parentDataItemRefName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }
        if (childDataItemRefName.length() > 64) {
            final ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.4"); // %1 data item name
            sof.setParam(1, childDataItemRefName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }

        DataItemMappingElement dime = null;
        // Get appropriate dataobject mapping from the direction of mapping
        switch (direction) {
            case 1 :
                dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, childDataItemRefName, xPathForChildDataItem, true, false);
                break;
            case 2 :
                dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, childDataItemRefName, xPathForChildDataItem, false, true);
                break;
            case 3 :
                dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, childDataItemRefName, xPathForChildDataItem, true, true);
                break;
            default :
                // Not an input, output or input and output : throw
                // exception
                final ModelException sof = new ModelException(18124);
                sof.setParam(0, direction);
                Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
                throw sof;
        }

        // Create dataobject mapping from direction
        Vector dataMappings = null;
        // Convert private data to a vector of dataMappings
        if (supportSubProcess() || supportRemoteSubProcess()) {
            dataMappings = convertPrivateDataToSubProcessNode();
        } else if (supportChainedProcess()) {
            dataMappings = convertPrivateDataToChainedProcessNode();
        }
        // Workout whether mapping exists already
        boolean mappingExists = mappingExists(dataMappings, dime);
        if (mappingExists) {
            final ModelException sof = new ModelException(18125L, parentDataItemRefName);
            Log.println(0, "NodeImpl.addDataMappingElement: "+sof);
            throw sof;
        }
        // Add new entry
        dataMappings.addElement(dime);
        // Now convert back to data and assign to DB
        if (supportSubProcess() || supportRemoteSubProcess()) {
            getMyStruct().privateData = convertSubProcessNodeToPrivateData(dataMappings);
        } else if (supportChainedProcess()) {
            getMyStruct().privateData = convertChainedProcessNodeToPrivateData(dataMappings);
        }
        Log.println(2, "NodeImpl.addDataMappingElement(): Completed");
        return dime;
    }

    /**
     * Sets the Java action set to be executed whenever this occasion occurs
     */
    public void setJavaActionSet(
        com.belnonex.iflow.model.workflow.JavaActionSet javaActionSet, int occasion)
        throws ModelException {
        
        Log.println(2, "NodeImpl.setJavaActionSet("+occasion+"): Started");
        // Workflow must be in edit mode
        if (!_planImpl.isInEditMode()) {
            final ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setJavaActionSet: "+sof);
            throw sof;
        }

        // Check if this type of Java Action is allowed on this node
        if (!allowsJavaActionSet(occasion)) {
            final ModelException mie =
                new ModelException(18355);
            mie.setParam(0, "JavaAction type "+occasion);
            mie.setParam(1, "Activity");
            throw mie;
        }

        switch (occasion) {
            // Null clears the slot to "" rather than null. A non-null set is stored as XML and
            // must be the common.server privatedata JavaActionSet type; anything else fails the
            // cast and is wrapped.
            case 513 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().bodyJavaActionSet = "";
                    } else {
                        getMyStruct().bodyJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            case 514 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().epilogueJavaActionSet = "";
                    } else {
                        getMyStruct().epilogueJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            case 515 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().roleJavaActionSet = "";
                    } else {
                        getMyStruct().roleJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            case 516 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().onSuspendJavaActionSet = "";
                    } else {
                        getMyStruct().onSuspendJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            case 517 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().onResumeJavaActionSet = "";
                    } else {
                        getMyStruct().onResumeJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            case 518 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().onAbortJavaActionSet = "";
                    } else {
                        getMyStruct().onAbortJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            // Only the error occasion checks the set and the node type before storing it, and only
            // when the set is non-null, so clearing it never fails those checks.
            case 519 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().errorJavaActionSet = "";
                    } else {
                        validateJAS(javaActionSet);
                        validateNodeTypeForEJAS(getMyStruct().activityTypeId);
                        getMyStruct().errorJavaActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet);
                    }
                } catch (Exception e) {
                    wrapAndThrow(e);
                }
                break;
            default :
                final ModelException mie = new ModelException(18355);
                mie.setParam(0, occasion);
                mie.setParam(1, "JavaAction");
                throw mie;
        }

        Log.println(2, "NodeImpl.setJavaActionSet(): Completed");
    }

}
