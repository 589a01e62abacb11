package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * This class is a utility class for the consistency of UDA between old and new.
 * In this class, all the high-level UI are dealed with. Only public methods 
 * are set.
 * Only methods to be used in several parts are set.
 *
 */
public class UDAConsistencyKeeperInPropertiesView {
    private Plan plan;

    /**
     * Constructor.
     * Initialize Plan on which processes are executed.
     */
    public UDAConsistencyKeeperInPropertiesView(Plan p) {
        plan = p;
    }

    /**
     * Get the list of properties referring UDA.
     * Search is tried for udaName in plan and nodes.
     * @param udaName UDA's name modified or deleted.
     * @param properties LocationsOfUDA.  
     */
    public void getReferringPropertiesForPropertyView(String udaName, Set properties) {
        // Search on plan & nodes.
        UDAConsistencyKeeper.getReferringPropertiesForPlan(udaName, properties, plan);
        // Unlike the dialog variant, the plan is always searched and no node is skipped.
        Node nodes[] = plan.getNodes();
        for(int i=0; i<nodes.length; ++i) {
            UDAConsistencyKeeper.getReferringPropertiesForNode(udaName, properties, nodes[i]);
        }
    }


    /**
     * Check if the UDA is referred to from other properties.
     * @param udaName UDA's name which is examined for search.
     * @return true if UDA is internally used.
     */
    public boolean isInternallyUDAs(String udaName) {
        // Plan timers are checked before nodes, and the first hit returns. A ModelException
        // anywhere gives false, even if a later node would match.
        try {
            if (isInternallyUDAsForPlan(udaName)) { return true; }
        
            Node[] allNodes = plan.getNodes();
            for (int i = 0; i < allNodes.length; i++) {
                Node aNode = allNodes[i];
                if (isInternallyUDAsForNode(udaName, aNode)) { return true; }
            }
        } catch (ModelException mex) { return false; }

        return false;
    }
    
    /**
     * Check if UDA is set in plan.
     * @param udaName UDA's name which is examined for search.
     * @return true if UDA is internally used.
     */
    private boolean isInternallyUDAsForPlan(String udaName) throws ModelException {
        // A missing plan due date is skipped.
        TimerDef duedef = plan.getDueDateDef();
        if (duedef != null) {
            if (isInternallyUDAsForTimer(udaName, duedef)) { return true; }
        }

        TimerDef[] ptimers = plan.getTimers();
        for (int i = 0; i < ptimers.length; ++i) {
            if (isInternallyUDAsForTimer(udaName, ptimers[i])) { return true; }
        }
        return false;
    }

    
    
    
/*==================================================================
#
#   Process of checking if UDA is set internally        
#
==================================================================*/

    /**
     * Check if UDA is set in node.
     * @param udaName UDA's name which is examined for search.
     * @param aNode Node on which search is executed.
     * @return true if UDA is internally used
     */
    public static boolean isInternallyUDAsForNode(String udaName, Node aNode) throws ModelException{
        
        // Each kind of setting is read only when the node supports it.
        if (UDAConsistencyKeeper.isSupportDueDate(aNode)) {
            TimerDef duedef = aNode.getDueDateDef();
            if (duedef != null) { 
                if (isInternallyUDAsForTimer(udaName, duedef)) { return true; }
            }
        }

        if (aNode.supportTimer()) {
            TimerDef[] timers = aNode.getTimers();
            for (int j = 0; j < timers.length; ++j) {
                if (isInternallyUDAsForTimer(udaName, timers[j])) { return true; }
            }
        }

        if (aNode.supportConditionSpec()) {
            ConditionSpec spec = aNode.getConditionSpec();
            if (spec != null) {
                String tuda = spec.getConditionAttribute();
                // The attribute name must match, and
                // UDAConsistencyKeeper.isInternallyUDAsForCondition must also accept the node.
                if (tuda != null && tuda.equals(udaName)
                &&  UDAConsistencyKeeper.isInternallyUDAsForCondition(aNode)){
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if UDA is set in timer
     * @param udaName UDA's name which is examined for search.
     * @param timerDef TimerDef on which search is executed.
     * @return true if UDA is internally used
     */
    private static boolean isInternallyUDAsForTimer(String udaName, TimerDef timerDef)
        throws ModelException {

        // A timer counts if its time is taken from the UDA or if any of its actions uses it.
        if (UDAConsistencyKeeper.hasTimeToUDA(udaName, timerDef)) { return true; }

        TimerAction tas[] = timerDef.getTimerActions();
        for (int j = 0; j < tas.length; ++j) {
            if (UDAConsistencyKeeper.isInternallyUDAsForTimer(udaName, tas[j])) { return true; } 
        }
        return false;
    }

    
    
/*==================================================================
#
#   Check if UDA is set outside except node        
#
==================================================================*/

    /**
     * Check if the UDA is referred from outside the node.
     * i.e. the UDA is set in other than the node's properties view.
     * @param udaName UDA's name which is examined for search.
     * @param node of which properties view is examined for search.
     * @return boolean true if UDA is set on other.
     */
    public boolean isUDAReferredFromOthers(String udaName, Node node) {

        // This sets the static ID that every later JavaScript search uses, not just this one. When
        // the plan has no such UDA, the name itself becomes the ID.
        UDAConsistencyKeeperForJavaScript.setUDAID(getID(udaName));

        // Only the count is used; the location texts are discarded.
        Set locations = new LinkedHashSet();  
        // this node is the plan when this function isn't called from nodes.
        if (node != null) { UDAConsistencyKeeper.getReferringPropertiesForPlan(udaName, locations, plan); }

        // Search on plan & nodes except for this node.
        // If parameter node is null, search is carried out in all the nodes.
        Node nodes[] = plan.getNodes();
        // Plan-level locations are added only when a node is given. Nodes are compared by ID, and
        // a null node means every node is searched.
        for(int i=0; i<nodes.length; ++i) {
            if (node == null || nodes[i].getNodeId() != node.getNodeId()) {
                UDAConsistencyKeeper.getReferringPropertiesForNode(udaName, locations, nodes[i]);
            }
        }

        if (locations.size() > 0) { return true; }
        return false;
    }
    
    /**
     * Returns the identifier of the UDA, or the name when the plan has no UDA by that name.
     */
    private String getID(String udaName) {
        DataItemRef d = plan.getDataItemRef(udaName);
        if (d != null) return d.getIdentifier();
        return udaName;
    }
}
