package com.belnonex.iflow.apps.aits.PlanConstructor;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * This class builds nodes into the current plan p. Each model call is logged by its API number,
 * and failures are written to the log rather than thrown, so every add method returns normally,
 * whether or not the node was created.
 */
public class PlanPluginImpl
implements PlanPlugin, PlanListener, WFObjectListListener, NtfxListener {

	/** Session used to look up plans */
	private WFSession wfSession;

	/** Current Plan where node has to be added */
	private Plan p = null;

	/** Ids of the child plans referenced by sub process and chained process nodes */
	private Vector childPlanId = new Vector();

	/** Used for getting Plan Object of Sub Process Object */
	private WFObjectList wfol = null;
	
    /** Used to Maintain the API number of Log file */
    private Stack stck = new Stack();

    /**
     * This method will add a ACTIVITY node at preview Plan.
     * 
     * @param Name PlanName
     * @param Desc PlanDescription
     * @param Role PlanRole
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for ACTIVITY node
     * @param epiScript Epilogue for ACTIVITY node
     * @param roleScript for node
     */  
    public void addActivityNode(String Name, String Desc, String Role,int x, int y, String proScript, String epiScript,String roleScript){
        Node an = null;
        int tmpType = 0;

        // p must be set before any add method is called. If p is null, addNode throws, and the
        // failure is only logged by dumpUserException.
        try {
            dumpCheckpoint(5);

            dumpAPIName(21);
            // Type 2 is ACTIVITY, the same code getType returns for TYPE_ACTIVITY. The name is
            // passed here and set again below only when it is not null.
            an = p.addNode(Name,2);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(87);
                an.setName(Name); // Name of the activity node.
                dumpAPISetValidate(87, true);
            }

            if(Desc != null) {
                dumpAPIName(84);
                an.setDesc(Desc); // Desc of the activity node.
                dumpAPISetValidate(84, true);
            }

            if(Role != null) {
                dumpAPIName(90);
                an.setRole(Role); // Role of the activity node.
                dumpAPISetValidate(90, true);
            }

            // The position is applied only when at least one coordinate is positive. (0,5) is set,
            // while (0,0) and (-3,-4) leave the node where addNode put it.
            if(x > 0 || y > 0) {
                dumpAPIName(88);
                an.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(88, true);
            }

            if(proScript != null) {
                dumpAPIName(89);
                an.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(89, true);
            }

            if(epiScript != null) {
                dumpAPIName(85);
                an.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(85, true);
            }

            if(roleScript != null) {
                dumpAPIName(91);
                an.setRoleScript(roleScript); // RoleScript
                dumpAPISetValidate(91, true);
            }

            // The node is registered only after all the setters above have succeeded. If any of
            // them throws, it is never recorded.
            addToVector(Name,an);
            addToValVector(Name,an.getPlan(),an.getNodeId());

            dumpCheckpoint(31,an.getName(),an.getNodeId());

            // stck is emptied only after every call has succeeded, so the next method's catch
            // block cannot pop numbers left over from this one.
            stck.removeAllElements();

        }catch(ModelException me) {
            // A failed call leaves its API number on top of stck, so the first entry popped is
            // logged as failed and any entries popped after it are logged as passed. The loop
            // bound i <= len - i stops partway: with 4 entries it runs for i = 0, 1 and 2, popping
            // 3 of them.
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a CONDITION node at preview Position.
     *
     * @param Name condition node name
     * @param Desc condition node description
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Condition node
     * @param epiScript Epilogue for Condition node
     * @param condAttr attribute the condition is evaluated on
     */
    public void addConditionNode(String Name, String Desc,int x,int y, String proScript, String epiScript, 
            								String condAttr){
        Node cn 	    = null;
        ConditionSpec cs 	= null;
        try {

            dumpCheckpoint(56);

            dumpAPIName(21);
            // Type 5 is CONDITION, as in getType.
            cn = p.addNode(Name,5);
            dumpAPISetValidate(21, true);

            if(Name != null) {
                dumpAPIName(130);
                cn.setName(Name); // Name of the node.
                dumpAPISetValidate(130, true);
            }

            if(Desc != null) {
                dumpAPIName(129);
                cn.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(129, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(132);
                cn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(132, true);
            }

            if(proScript != null) {
                dumpAPIName(133);
                cn.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(133, true);
            }

            if(epiScript != null) {
                dumpAPIName(131);
                cn.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(131, true);
            }

            // The condition spec is fetched from the node and changed only when an attribute is
            // given. Otherwise the node keeps the spec that addNode created.
            if(condAttr != null) { 
                dumpAPIName(120);
                cs = cn.getConditionSpec();
                dumpAPISetValidate(120, true);
                
                dumpAPIName(269);
                cs.setConditionAttribute(condAttr);
                dumpAPISetValidate(269, true);
                
                dumpAPIName(346);
                dumpAPISetValidate(346, true);
            }
            
            addToVector(Name,cn);
            addToValVector(Name,cn.getPlan(),cn.getNodeId());

            dumpCheckpoint(35,cn.getName(),cn.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            // This is the same unwind as in addActivityNode: the top API number is logged as
            // failed, and the others popped by the loop as passed.
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a AND node at preview Position.
     * 
     * @param Name  AndNodeName.
     * @param Desc AndNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param epiScript Epilogue for And node
     */  
    public void addAndNode(String Name, String Desc,int x, int y, String epiScript){
        Node an = null;
        try {

            dumpCheckpoint(7);

            dumpAPIName(21);
            // Type 4 is AND, as in getType.
            an = p.addNode(Name,4);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(106);
                an.setName(Name); // Name of the node.
                dumpAPISetValidate(106, true);
            }

            if(Desc != null) {
                dumpAPIName(104);
                an.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(104, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(107);
                an.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(107, true);
            }

            if(epiScript != null) {
                dumpAPIName(105);
                an.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(105, true);
            }

            addToVector(Name,an);
            addToValVector(Name,an.getPlan(),an.getNodeId());

            dumpCheckpoint(32,an.getName(),an.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            dumpUserException(e);
        }
    }

    /**
     * This method will add a OR node at preview Position.
     * 
     * @param Name OrNodeName.
     * @param Desc OrNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param epiScript Epilogue for Or node
     */
    public void addOrNode(String Name, String Desc, int x, int y, String epiScript){
        Node on = null;
        try {

            dumpCheckpoint(6);

            dumpAPIName(21);
            // Type 6 is OR, as in getType.
            on = p.addNode(Name,6);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(118);
                on.setName(Name); // Name of the node.
                dumpAPISetValidate(118, true);
            }

            if(Desc != null) {
                dumpAPIName(116);
                on.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(116, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(119);
                on.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(119, true);
            }

            if(epiScript != null) {
                dumpAPIName(117);
                on.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(117, true);
            }

            addToVector(Name,on);
            addToValVector(Name,on.getPlan(),on.getNodeId());

            dumpCheckpoint(33,on.getName(),on.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a DELAY node at preview Position.
     * 
     * @param Name  DelayNodeName.
     * @param Desc DelayNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Delay node
     * @param epiScript Epilogue for Delay node
     */
    public void addDelayNode(String Name, String Desc,int x, int y, String proScript,String epiScript){
        Node dn = null;
        int tmpType = 0;
        try {
            dumpCheckpoint(8);

            dumpAPIName(21);
            // Type 8 is DELAY, as in getType.
            dn = p.addNode(Name,8);
            dumpAPISetValidate(21, true);


            if(Name != null) {
                dumpAPIName(145);
                dn.setName(Name); // Name of the node.
                dumpAPISetValidate(145, true);
            }

            if(Desc != null) {
                dumpAPIName(144);
                dn.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(144, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(147);
                dn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(147, true);
            }

            if(proScript != null) {
                dumpAPIName(148);
                dn.setPrologueScript(proScript); // PrologueScript
                dumpAPISetValidate(148, true);
            }

            if(epiScript != null) {
                dumpAPIName(146);
                dn.setEpilogueScript(epiScript); // EpilogueScript
                dumpAPISetValidate(146, true);
            }

            addToValVector(Name,dn.getPlan(),dn.getNodeId());
            addToVector(Name,dn);

            dumpCheckpoint(34,dn.getName(),dn.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * Get the id of the child plan with the given name.
     * 
     * @param planName child plan name.
     * @return id of the child plan, 0 if it could not be found
     */
    public long getSubPlanId(String planName){
        Plan tempPlan   = null;
        Plan childPlan  = null;
        long chId       = 0;

        try {
            dumpAPIName(319);
            // A new list is taken from the session on every lookup and replaces the one held in
            // wfol.
            wfol = WFObjectFactory.getWFObjectList(wfSession);
            dumpAPISetValidate(319, true);

            dumpAPIName(312);
            wfol.openBatchedList(8);
            dumpAPISetValidate(312, true);

            dumpAPIName(311);
            Object obj[] = wfol.getNextBatch(20);
            dumpAPISetValidate(311, true);

            // stop at the first plan with the given name
            search:
            while( obj !=null ) {
                // A match leaves both loops through the search label, with tempPlan holding that
                // plan. Otherwise the next batch of up to 20 is fetched, until getNextBatch
                // returns null.
                for( int i = 0; i < obj.length; i++ ) {
                    tempPlan = (Plan)obj[i];					
                    if(tempPlan.getName().equals(planName))
                        break search;
                }
                obj = wfol.getNextBatch(20);
            }

            dumpAPIName(314);
            // The plan found in the list is fetched again by its id through the factory. The id
            // returned is taken from this object, not from the list entry.
            childPlan = WFObjectFactory.getPlan(tempPlan.getId(), wfSession);
            dumpAPISetValidate(314, true);

            dumpAPIName(47);
            // The id of the plan matched by name goes into childPlanId before it is known whether
            // getPlan returned a plan.
            childPlanId.addElement(new Long(tempPlan.getId()));
            dumpAPISetValidate(47, true);

            // A null from getPlan is reported to the caller as id 0.
            if(childPlan != null) {
                dumpAPIName(47);
                chId = childPlan.getId();
                dumpAPISetValidate(47, true);

                stck.removeAllElements();

                return chId;
            }else {
                chId = 0;

                stck.removeAllElements();

                return chId;
            }
        }catch(ModelException me) {
            // A failure during the lookup is logged through the same stck unwind as in the add
            // methods, and chId is then returned from the end of the method.
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
        // This is reached only after an exception has been logged. It returns chId, which is 0
        // unless it was set before the failure.
        return chId;
    }

    /**
     * This method will add a SUB_PROCESS node at preview Position.
     * 
     * @param Name  SubProcessNodeName.
     * @param Desc SubProcessNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for SubProcess node
     * @param epiScript Epilogue for SubProcess node
     * @param planName name of the child plan
     */
    public void addSubProcessNode(String Name, String Desc,int x, int y, String proScript,String epiScript,String planName){
        Node spn = null;
        int tmpType = 0;
        Plan childPlan = null;
        long pId = 0;

        try {
            if(planName != null) {

                dumpCheckpoint(15);

                // getSubPlanId logs its own failures and returns 0 instead of throwing, so this
                // method carries on after a failed lookup.
                pId = getSubPlanId(planName);
                // The test is >= 0, so a returned 0 still lets the sub process node be created.
                // The node refers to its child only by name through setSubPlanName, never by this
                // id.
                if( pId >= 0) {
                    childPlanId.addElement(new Long(pId));
                    dumpAPIName(21);
                     
                    dumpCheckpoint(9);
                     
                    // Type 7 is SUB_PROCESS, as in getType.
                    spn = p.addNode(Name,7);
                    dumpAPISetValidate(21, true);


                    dumpAPIName(224);
                    spn.setSubPlanName(planName); // ChildPlanName
                    dumpAPISetValidate(224, true);

                }
            }

            // spn stays null when planName is null or the id test fails. Then nothing is added or
            // registered, and only the error line below is written.
            if(spn != null) {
                if(Name != null) {
                    dumpAPIName(221);
                    spn.setName(Name); // Name of the node.
                    dumpAPISetValidate(221, true);
                }

                if(Desc != null) {
                    dumpAPIName(219);
                    spn.setDesc(Desc); // Desc of the node.
                    dumpAPISetValidate(219, true);
                }

                if(x > 0 || y > 0) {
                    dumpAPIName(222);
                    spn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                    dumpAPISetValidate(222, true);
                }

                if(proScript != null) {
                    dumpAPIName(223);
                    spn.setPrologueScript(proScript); // PrologueScript
                    dumpAPISetValidate(223, true);
                }

                if(epiScript != null) {
                    dumpAPIName(220);
                    spn.setEpilogueScript(epiScript); // EpilogueScript
                    dumpAPISetValidate(220, true);
                }

                addToVector(Name,spn);
                addToValVector(Name,spn.getPlan(),spn.getNodeId());

                dumpCheckpoint(36,spn.getName(),spn.getNodeId());

            }else {
                Log.println(0, "ERROR  : Child Plan :-" + planName + " Does not Exist");
            }
            // stck is also emptied when the child plan is missing, since no model call failed on
            // that path.
            stck.removeAllElements();
        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a CHAINED_PROCESS node at preview Position.
     * 
     * @param Name  ChainedNodeName.
     * @param Desc ChainedNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     * @param proScript Prologue for Chained node
     * @param epiScript Epilogue for Chained node
     * @param planName name of the chained plan
     */
    public void addChainedProcessNode(String Name, String Desc,int x, int y, String proScript,String epiScript,String planName) {
        Node chn = null;
        int tmpType = 0;
        long pId = 0;

        try {

            if(planName != null) {
                dumpCheckpoint(15);

                pId = getSubPlanId(planName);
                // Here the id must be positive, because it is stored on the node by
                // setChainedPlanId. When getSubPlanId returns 0, no chained node is created.
                if( pId >0) {
                    childPlanId.addElement(new Long(pId));

                    dumpCheckpoint(10);

                    dumpAPIName(21);
                    // Type 9 is CHAINED_PROCESS, as in getType.
                    chn = p.addNode(Name,9);
                    dumpAPISetValidate(21, true);


                    dumpAPIName(237);
                    chn.setChainedPlanId(pId); // ChildPlanId
                    dumpAPISetValidate(237, true);

                }
            }

            // As with the sub process node, chn is null unless the plan lookup and addNode both
            // ran, and then only the error line is written.
            if(chn != null) {
                if(Name != null) {
                    dumpAPIName(240);
                    chn.setName(Name); // Name of the node.
                    dumpAPISetValidate(240, true);
                }

                if(Desc != null) {
                    dumpAPIName(238);
                    chn.setDesc(Desc); // Desc of the node.
                    dumpAPISetValidate(238, true);
                }

                if(x > 0 || y > 0) {
                    dumpAPIName(241);
                    chn.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                    dumpAPISetValidate(241, true);
                }

                if(proScript != null) {
                    dumpAPIName(242);
                    chn.setPrologueScript(proScript); // PrologueScript
                    dumpAPISetValidate(242, true);
                }

                if(epiScript != null) {
                    dumpAPIName(239);
                    chn.setEpilogueScript(epiScript); // EpilogueScript
                    dumpAPISetValidate(239, true);
                }

                addToVector(Name,chn);
                addToValVector(Name,chn.getPlan(),chn.getNodeId());

                dumpCheckpoint(36,chn.getName(),chn.getNodeId());

            }else {
                Log.println(0, "ERROR  : Child Plan :-" + planName + " Does not Exist");
            }

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will add a EXIT node at preview Position.
     * 
     * @param Name  ExitNodeName.
     * @param Desc ExitNodeDesc.
     * @param x    x Coordinate
     * @param y    y Coordinate
     */
    public void addExitNode(String Name, String Desc,int x, int y) {
        Node en = null;

        try {
            dumpAPIName(21);
            dumpCheckpoint(11);
            // Type 1 is EXIT, as in getType.
            en = p.addNode(Name,1);
            dumpAPISetValidate(21, true);


            if(Name != null) {  
                dumpAPIName(250);
                en.setName(Name); // Name of the node.
                dumpAPISetValidate(250, true);
            }
            if(Desc != null) {
                dumpAPIName(249);
                en.setDesc(Desc); // Desc of the node.
                dumpAPISetValidate(249, true);
            }

            if(x > 0 || y > 0) {
                dumpAPIName(251);
                en.setPosition(new Point(x,y));// x,y Coordinate of node on iFlow Studio
                dumpAPISetValidate(251, true);
            }
            addToVector(Name,en);
            addToValVector(Name,en.getPlan(),en.getNodeId());

            dumpCheckpoint(38,en.getName(),en.getNodeId());

            stck.removeAllElements();

        }catch(ModelException me) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpIflowException(me);
        }catch(Exception e) {
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }

            dumpUserException(e);
        }
    }

    /**
     * This method will return the type of node accordingly.
     * 
     * @param nType this is the name of node type.
     * @return type It will return the Integer values of node type.
     *              i.e. If START       then 0.
     *                   If EXIT        then 1.
     *                   If ACTIVITY    then 2.
     *                   If AND         then 4.
     *                   If CONDITION   then 5.
     *                   If OR          then 6.
     *                   If SUB_PROCESS then 7.
     *                   If DELAY       then 8.
     *                   If CHAINED_PROCESS then 9.
     */
    public int getType(String nType){
        // 0 is also the value returned on every error path.
        int type = 0;
        try {
            // Matching ignores case, so "type_exit" gives 1. A null nType throws here and is
            // caught, and an unknown name goes to dumpToolError(16). Both return 0, the same as
            // TYPE_START.
            if(nType.equalsIgnoreCase("TYPE_START"))
                type = 0;
            else if(nType.equalsIgnoreCase("TYPE_ACTIVITY"))
                type = 2;
            else if(nType.equalsIgnoreCase("TYPE_AND"))
                type = 4;
            else if(nType.equalsIgnoreCase("TYPE_OR"))
                type = 6;
            else if(nType.equalsIgnoreCase("TYPE_DELAY"))
                type = 8;
            else if(nType.equalsIgnoreCase("TYPE_CONDITION"))
                type = 5;
            else if(nType.equalsIgnoreCase("TYPE_SUB_PROCESS"))
                type = 7;
            else if(nType.equalsIgnoreCase("TYPE_CHAINED_PROCESS"))
                type = 9;
            else if(nType.equalsIgnoreCase("TYPE_EXIT"))
                type = 1;
            else
                dumpToolError(16);
        }catch(Exception ee) {
            // The only exception expected here is from a null nType. No API number is pushed in
            // this method, so stck holds only what an earlier caller left on it.
            int cApi = 0, len = stck.size();
            for(int i = 0; i <= (len - i); i++) {
                cApi = ((Integer)stck.pop()).intValue();
                if(i == 0) {
                    dumpAPISetValidate(cApi, false);
                }else {
                    dumpAPISetValidate(cApi, true);
                }
            }
            dumpUserException(ee);
        }
        return type;
    }
}
