package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.Set;

/**
 * This class is a utility class for the consistency of UDA between old and new.
 * In this class, all the high-level UI are dealed with. Only public methods 
 * are set.
 *
 */
public class UDAConsistencyKeeperInDialog {
    /**
     * The node being edited in the dialog. It is null when the UDA is changed from the model view.
     */
    private Node that;
    private Plan plan;
    private UDAManipulator dialog;

    /**
     * Constructor.
     * Initialize Node, Plan on which processes are executed.
     */
    public UDAConsistencyKeeperInDialog(UDAManipulator dialog, 
        Plan plan, Node node) {

        this.plan = plan;
        this.dialog = dialog;
        this.that = node;
    }

    /**
     * Get the list of properties referring UDA.
     * Search is tried for udaName in plan and nodes.
     * The LocationsOfUDA of node on which processes are executed 
     * is got by UDAManipulator custom part.
     * It is input in a set as the LocationsOfUDA.
     * @param udaName UDA's name modified or deleted.
     * @param properties LocationsOfUDA.  
     */
    public void getReferringProperties(String udaName, Set properties) {

        // call custom part.
        dialog.getReferringProperties(udaName, properties, "");
        
        // the LocationsOfUDA of node on which processes are executed
        // is got by UDAConsistencyKeeper in util package.
        // It is input in a set as a LocationsOfUDA.
        // if node is null, the search is carried out
        // in the case where UDA's name is modified or deleted from model view.
        if (that != null) { UDAConsistencyKeeper.getReferringPropertiesForPlan(udaName, properties, plan); }

        // Search on plan & nodes except for node on which processes are executed.
        // when node is null search is carried out.
        Node nodes[] = plan.getNodes();
        // The edited node is skipped by ID, because the dialog's own part already reported it.
        // With a null node, every node is searched. Plan-level locations are added only when a
        // node is given.
        for(int i=0; i<nodes.length; ++i) {
            if (that != null && that.getNodeId() == nodes[i].getNodeId()) { continue; }
            UDAConsistencyKeeper.getReferringPropertiesForNode(udaName, properties, nodes[i]);
        }
    }
}
