/*
 * Wraps one arrow instance of a process instance, and keeps only the parent process instance and
 * the arrow instance id. Most accessors look up their data again on every call: either this
 * arrow's struct in the parent's ProcessInstanceStruct, or a fresh ArrowImpl built over the
 * parent's internal plan from the struct's arrowDefinitionId. Most getters hand off to that
 * definition accessor and turn any failure into null, -1 or 0. Setters first require the parent to
 * be in structural edit mode, then change the accessor and write its struct back through the
 * parent's proxy with modifyArrow. The node-instance setters lock the parent's session
 * synchronizer and write a cloned definition struct with a new source or target activity
 * definition id.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.Point;

import org.w3c.dom.Document;

/**
 * The parent is cast to ProcessInstanceImpl throughout, so any ProcessInstance passed in must be
 * that class or most methods fail with ClassCastException, which is then wrapped or swallowed.
 */
public class ArrowInstanceImpl implements ArrowInstance {
    
    // parent process. 
    private ProcessInstance _pi;
    
    // the ArrowInstanceId in the database for this arrow.
    private long _aiId;
    
    /**
     * Package-private, and it only stores the two values, so an id missing from the parent's
     * struct goes unnoticed until a lookup: getMyStruct then returns null and getMyStructE throws
     * 10016.
     */
    ArrowInstanceImpl(ProcessInstance pi,
                      long aiId)
      throws ModelException {
        Log.println(2,
                    "ArrowInstanceImpl(pi, " + aiId + "): Inside Constructor");        
        _pi = pi;    
        _aiId = aiId;
        
    }
    
    /**
     * Looks up this arrow's struct in the parent process instance.
     * Returns null if it is not found.
     */
    private ArrowInstanceStruct getMyStruct() throws ModelInternalException {
        // Linear scan of the parent's arrows array on every call, returning the matching element
        // as held in the struct from getStruct; any failure on the way, such as the cast, goes
        // through wrapAndThrow.
        try {
            ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
            int last = pis.arrows.length;
            for (int i=0; i<last; i++) {
                if (pis.arrows[i].arrowInstanceId == _aiId)
                    return pis.arrows[i];
            }
            return null;
        }
        catch (Exception e) {
            wrapAndThrow(e);
        }
        // Reached only on paths the compiler cannot rule out, since wrapAndThrow always throws.
        return null;
    }

    /**
     * Looks up this arrow's struct in the parent process instance.
     * Throws a ModelException if it is not found.
     */
    private ArrowInstanceStruct getMyStructE() throws ModelException {
            // Same scan as getMyStruct, but without a try block: a failure from the cast or
            // getStruct propagates as it is rather than as a ModelInternalException.
            ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
            int last = pis.arrows.length;
            for (int i=0; i<last; i++) {
                if (pis.arrows[i].arrowInstanceId == _aiId)
                    return pis.arrows[i];
            }
            ModelException sof = new ModelException(10016);
            Log.println(0, "ArrowInstanceImpl.getMyStructE: " + sof);
            throw sof;
    }

    /**
     * Returns a copy of the arrow definition struct this instance is based on.
     */
    private ArrowDefinitionStruct getDefinitionStructE() throws ModelException {
        // Resolves the definition id from this instance's struct, fetches the full process
        // definition through the proxy and scans its arrowDefinitions; the clone lets callers edit
        // the struct before passing it to modifyArrow.
        try {
            long arrowDefId = this.getMyStructE().arrowDefinitionId;
            ProcessDefinitionProxy pdProxy =
              ((ProcessInstanceImpl) _pi).getProxy().getProcessDefinition();
            ProcessDefinitionStruct pds = pdProxy.getAllDetails(null);
            int len = pds.arrowDefinitions.length;
            for (int i=0; i<len; i++) {
                if (pds.arrowDefinitions[i].arrowDefinitionId == arrowDefId) {
                    return pds.arrowDefinitions[i].cloneStruct();
                }
            }
            ModelException sof = new ModelException(10207);
            Log.println(0, "ArrowInstanceImpl.getDefinitionStructE: " + sof);
            throw sof;
        }
        catch (Exception e) {
            ModelException sof = new ModelException(e);
            Log.println(0, "ArrowInstanceImpl.getDefinitionStructE: " + sof);
            throw sof;
        }
    }


    /**
     * Returns the Accessor of the underlying Arrow definition.
     */
    private ArrowImpl getMyDefinition() throws ModelException {
        // Runs before the try, so a 10016 from a missing struct reaches the caller as a plain
        // ModelException instead of passing through wrapAndThrow.
        ArrowInstanceStruct ais = getMyStructE();
        ProcessInstanceImpl pii = (ProcessInstanceImpl) _pi;
        try {
            if (pii instanceof ProcessInstanceImpl) {
                // Builds a new ArrowImpl on every call; the setters call this twice, once to apply
                // the change and once to read back the struct that is sent to modifyArrow.
                return new ArrowImpl( (PlanImpl) pii.
                                     getInternalPlan(),
                                     ais.arrowDefinitionId);
            }
            else {
                ModelException innerSof = new ModelException(18222);
                innerSof.setParam(0, _aiId);
                ModelException sof = new ModelException(18144,
                    innerSof);
                Log.println(0,
                            "ArrowImpl.getMyDefinition: " + sof);
                Log.println(2,
                            "ArrowImpl.getMyDefinition(): Completed");

                throw sof;
            }
        }
        catch (Exception e) {
            wrapAndThrow(e);
        }
        return null;
    }

    /**
     * Wraps any exceptions in a ModelInternalException and throws that object.
     * ModelInternalExceptions thrown should not be rewrapped.
     */
    private void wrapAndThrow(Exception e) throws ModelInternalException {
        ModelInternalException newEx = null;
        // ModelInternalException is tested first, so an already-internal exception is rethrown as
        // is rather than wrapped again.
        if (e instanceof ModelInternalException) {
            newEx = (ModelInternalException)e;
        }
        else if (e instanceof ModelException) {
            newEx = new ModelInternalException(e);
        }
        else if (e instanceof IflowException) {
            newEx = new ModelInternalException(e);
        }
        else {
            // Anything that is neither a model nor an iflow exception gets error code 18350 and an
            // empty parameter string; the method throws on every path.
            newEx = new ModelInternalException(e,
              18350, "");
        }

        throw newEx;
    }

    /**
     * Used to catch and swallow a failed exception.
     * @param e the exception to swallow.
     */
    private void swallowException(Exception e) {
        // Only the message is logged, at level 0; callers then return their default value, so the
        // exception's type and stack trace are not kept.
        Log.println(0,
                    "ArrowInstanceImpl.swallowException: " + e.getMessage());
    }
    
    public long getArrowId() {
        Log.println(2,
                    "ArrowInstanceImpl.getArrowId(): Started");
        try {
            // Arrows of dynamic process instances have no arrow id here: that case, like any
            // failure, falls through to -1.
            if (_pi.getType() != ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE) {
                Log.println(2,
                            "ArrowInstanceImpl.getArrowId(): Completed");
                return getMyDefinition().getArrowId();
            }
        }
        catch (Exception e) {
            swallowException(e);
        }
        Log.println(2,
                    "ArrowInstanceImpl.getArrowId(): Completed");
        return -1;
    }
    
    public String getName() {
        Log.println(2,
                    "ArrowInstanceImpl.getName(): Started");
        try {
            Log.println(2,
                        "ArrowInstanceImpl.getName(): Completed");
            // The name comes from the definition accessor and not from the label field of the
            // instance struct, even though setName writes both.
            return getMyDefinition().getName();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getName(): Completed");
            return null;
        }
    }

    public String getDesc() {
        Log.println(2,
                    "ArrowInstanceImpl.getDesc(): Started");
        try {
            Log.println(2,
                        "ArrowInstanceImpl.getDesc(): Completed");
            return getMyDefinition().getDesc();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getDesc(): Completed");
            return null;
        }
    }
        
    /**
     * Any failure, including the 18313 thrown when the parent is not in structural edit mode, is
     * wrapped once more in a new ModelInternalException before reaching the caller.
     */
    public void setName(String arrowName) throws ModelInternalException {
        Log.println(2,
                    "ArrowInstanceImpl.setName(" + arrowName + "): Started");
        try {
            if (_pi.isInStructuralEditMode() == false)
                throw new ModelInternalException(
                18313);
            // do the update to the Definition project
            getMyDefinition().setName(arrowName);
            // The label is written directly on the struct element found in the parent's arrows
            // array, after the definition has been updated.
            ArrowInstanceStruct ais = getMyStructE();
            ais.label = arrowName;

            // A second, fresh accessor supplies the struct that is written back through the proxy.
            ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ArrowInstanceImpl.setName: " + sof);
            throw sof;            
        }
        Log.println(2,
                    "ArrowInstanceImpl.setName(): Completed");
    }

    /**
     * Follows setName, but leaves the instance struct's label untouched and writes back only the
     * definition.
     */
    public void setDesc(String description) throws ModelInternalException {
        Log.println(2,
                    "ArrowInstanceImpl.setDesc(" + description + "): Started");
        try {
            if (_pi.isInStructuralEditMode() == false)
                throw new ModelInternalException(
                18313);
            // do the update to the Definition project
            getMyDefinition().setDesc(description);
            
            ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads); 
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ArrowInstanceImpl.setDesc: " + sof);
            throw sof;            
        }
        Log.println(2,
                    "ArrowInstanceImpl.setDesc(): Completed");
    }
        
    public Point getStartPoint() {
        Log.println(2,
                    "ArrowInstanceImpl.getStartPoint(): Started");

        try {
            Log.println(2,
                        "ArrowInstanceImpl.getStartPoint(): Completed");
            return getMyDefinition().getStartPoint();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getStartPoint(): Completed");
            return null;
        }
    }

    /**
     * Unlike setName and setPoints, any failure here, including not being in edit mode, is only
     * logged, so the caller cannot tell whether the point was stored.
     */
    public void setStartPoint(Point pos) {
        Log.println(2,
                    "ArrowInstanceImpl.setStartPoint(): Started");

        try {
            if (_pi.isInStructuralEditMode() == false)
            throw new ModelException(18313);
            // do the update to the Definition project
            getMyDefinition().setStartPoint(pos);
            ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }
        Log.println(2,
                    "ArrowInstanceImpl.setStartPoint(): Completed");
    }

    public Point getEndPoint() {
        Log.println(2,
                    "ArrowInstanceImpl.getEndPoint(): Started");

        try {
            Log.println(2,
                        "ArrowInstanceImpl.getEndPoint(): Completed");
            return getMyDefinition().getEndPoint();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getEndPoint(): Completed");
            return null;
        }
    }

    public void setEndPoint(Point pos) {
        Log.println(2,
                    "ArrowInstanceImpl.setEndPoint(): Started");

        try {
            // The edit-mode rejection here uses code 18313 and is swallowed like any other
            // failure.
            if (_pi.isInStructuralEditMode() == false)
            throw new ModelException(18313);
            // do the update to the Definition project
            getMyDefinition().setEndPoint(pos);
            // The write-back happens only after the accessor has accepted the new end point; if
            // setEndPoint throws, modifyArrow is never called.
            ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }
        Log.println(2,
                    "ArrowInstanceImpl.setEndPoint(): Completed");
    }

    /**
     * Yields null for a dynamic process instance, for a definition whose arrow id is -1, for a
     * source of type TYPE_DYNAMIC_ACTIVITY, or on any failure; for example, a source node of that
     * type is fetched and then replaced with null.
     */
    public Node getSourceNode() {
        Log.println(2,
                    "ArrowInstanceImpl.getSourceNode(): Started");
        Node sourceNode = null;
        try {
            Log.println(2,
                        "ArrowInstanceImpl.getSourceNode(): Completed");
            if (_pi.getType() == ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE) {
                sourceNode = null;
            }
            else {
                if (getMyDefinition().getArrowId()!= -1) {
                    sourceNode = getMyDefinition().getSourceNode();
                    // dynamic placeholder nodes are not reported as sources
                    if (sourceNode.getType() == Node.TYPE_DYNAMIC_ACTIVITY) {
                        sourceNode = null;
                    }
                }
            }
        }
        catch (Exception e) {
            swallowException(e);
        }
        Log.println(2,
                    "ArrowInstanceImpl.getSourceNode(): Completed");
        return (sourceNode);
    }

    /**
     * The dynamic-type check runs before the edit-mode check, so a dynamic node is rejected with
     * 31510 even outside edit mode; a null node fails at node.getType() and, like every failure
     * here, is only logged.
     */
    public void setSourceNode(Node node) {
        Log.println(2,
                    "ArrowInstanceImpl.setSourceNode(): Started");
        try {
          String methodName = "setSourceNode";
          this.checkDynamicNodeInstanceSupport(methodName, node.getType());
          
          // only do it if in construction mode!
          if (_pi.isInStructuralEditMode() == false)
              throw new ModelException(
                  18313);

          getMyDefinition().setSourceNode(node);
          ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
          setMyDefinition(ads);
        }
        catch (Exception e) {
            swallowException(e);
        }

        Log.println(2,
                    "ArrowInstanceImpl.setSourceNode(): Completed");

    }

    public Node getTargetNode() {
        Log.println(2, "ArrowInstanceImpl.getTargetNode(): Started");
        try {
            // Unlike getSourceNode, a target of type TYPE_DYNAMIC_ACTIVITY is returned as is; only
            // dynamic process instances and failures give null.
            if (_pi.getType() != ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE) {
               Log.println(2, "ArrowInstanceImpl.getTargetNode(): Completed");
               return getMyDefinition().getTargetNode();
            }
        } catch (Exception e) {
            swallowException(e);            
        }
        Log.println(2, "ArrowInstanceImpl.getTargetNode(): Completed");
        return null;
    }

    public void setTargetNode(Node node) {
        Log.println(2, "ArrowInstanceImpl.setTargetNode(): Started");
        
        // only do it if in construction mode!
        if (_pi.isInStructuralEditMode() == false) {
            Log.println(2, "ArrowInstanceImpl.setTargetNode(): Completed");
            return;
        }

        if (node == null) {
            Log.println(2, "ArrowInstanceImpl.setTargetNode(): Completed");
            return;
        }
        
        try {
          String methodName = "setTargetNode";
          this.checkDynamicNodeInstanceSupport(methodName, node.getType());

          getMyDefinition().setTargetNode(node);
          ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
          setMyDefinition(ads);
        } catch (Exception e) {
            swallowException(e);
        }
        Log.println(2, "ArrowInstanceImpl.setTargetNode(): Completed");
    }

    public Plan getPlan() {
        Log.println(2,
                    "ArrowInstanceImpl.getPlan(): Started");

        try {
            Log.println(2,
                        "ArrowInstanceImpl.getPlan(): Completed");
            // A plan named "<__SystemProcDef>" is reported as null; a null plan or plan name
            // causes an exception here, which is swallowed, so null is returned then too.
            if (getMyDefinition().getPlan().getName().equals("<__SystemProcDef>"))
                return null;
            return getMyDefinition().getPlan();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getPlan(): Completed");
            return null;
        }
    }

    public Point[] getPoints() {
        Log.println(2,
                    "ArrowInstanceImpl.getPoints(): Started");

        try {
            Log.println(2,
                        "ArrowInstanceImpl.getPoints(): Completed");
            return getMyDefinition().getPoints();
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getPoints(): Completed");
            return null;
        }
    }

    /**
     * Same sequence as setName without the label update; an edit-mode rejection comes back wrapped
     * in a second ModelInternalException.
     */
    public void setPoints(Point[] points) throws ModelInternalException {
        Log.println(2,
                    "ArrowInstanceImpl.setPoints(): Started");
        try {
            if (_pi.isInStructuralEditMode() == false)
                throw new ModelInternalException(
                18313);
            // do the update to the Definition project
            getMyDefinition().setPoints(points);
            ArrowDefinitionStruct ads = getMyDefinition().getMyStruct();
            setMyDefinition(ads);
        }
        catch (Exception e) {
            ModelInternalException sof = new ModelInternalException(e);
            Log.println(0, "ArrowInstanceImpl.setPoints: " + sof);
            throw sof;            
        }
        Log.println(2,
                    "ArrowInstanceImpl.setPoints(): Completed");
    }

    public int getPointCount() {
        Log.println(2,
                    "ArrowInstanceImpl.getPointCount(): Started");
        // 0 is also the result on failure, so a failed lookup looks the same as an arrow with no
        // points.
        int count = 0;
        try {
            count = getMyDefinition().
                         getPointCount();
        }
        catch (Exception e) {
            swallowException(e);
        }

        Log.println(2,
                    "ArrowInstanceImpl.getPointCount(): Completed");
        return count;
    }
    
    public long getArrowInstanceId() {
        Log.println(2,
                    "ArrowInstanceImpl.getArrowInstanceId");
        // Answered from the stored field alone, so it works even when the arrow is no longer in
        // the parent's struct.
        return _aiId;
    }
    
    public NodeInstance getSourceNodeInstance() {
        Log.println(2,
                "ArrowInstanceImpl.getSourceNodeInstance(): Started");
        try {
            Log.println(2,
                    "ArrowInstanceImpl.getSourceNodeInstance(): Completed");
            // The source comes from the instance struct's srcActivityInstanceId; if getMyStruct
            // finds nothing it returns null, the field access then throws, and null is returned.
            return _pi.getNodeInstance(getMyStruct().srcActivityInstanceId);
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getSourceNodeInstance(): Completed");
            return null;
        }
    }
    
    public void setSourceNodeInstance(NodeInstance sourceNodeInstance) {
        // The lock object comes from the parent, so arrow objects built on the same process
        // instance object are serialized together; setSourceNodeInstanceE takes the same monitor
        // again, which Java allows because intrinsic locks are reentrant.
        synchronized (this.getSynchronizer()) {
            Log.println(2,
                    "ArrowInstanceImpl.setSourceNodeInstance(): Started");
            
            // A null argument returns quietly here, so the 19508 check in setSourceNodeInstanceE
            // is never reached through this public method.
            if (sourceNodeInstance == null) {
                Log.println(2,
                        "ArrowInstanceImpl.setSourceNodeInstance(): Completed");
                return;
            }
            
            try {
              String methodName = "setSourceNodeInstance";
              this.checkDynamicNodeInstanceSupport(methodName, sourceNodeInstance.getType());
              
              this.setSourceNodeInstanceE(sourceNodeInstance);
            }
            catch (Exception e) {
                swallowException(e);
            }
            Log.println(2,
            "ArrowInstanceImpl.setSourceNodeInstance(): Completed");
        }
    }
    
    /**
     * Checks run in order: null, same process instance, edit mode, then node type. For example, an
     * arrow in process 7 given a node instance from process 9 gets error 18318 with parameters 7
     * and 9.
     */
    private void setSourceNodeInstanceE(NodeInstance sourceNodeInstance) throws ModelException {
        synchronized (this.getSynchronizer()) {

            try {
                // Parameter checking
                if (sourceNodeInstance == null) {
                    ModelException sof = new ModelException(19508);
                    sof.setParam(0, "ibpm19508.param.4");
                    Log.println(0, "ArrowInstanceImpl.setSourceNodeInstanceE: " + sof);
                    throw sof;
                }
    
                // Check that the node is in the same process instance as this arrow
                if (sourceNodeInstance.getProcessInstance().getId() != _pi.getId()) {
                    ModelException mie = new ModelException(18318);
                    mie.setParam(0, _pi.getId());
                    mie.setParam(1, sourceNodeInstance.getProcessInstance().getId());
                    throw mie;
                }
    
                if (_pi.isInStructuralEditMode() == false) {
                    ModelException sof = new ModelException(18313);
                    Log.println(0, "ArrowInstanceImpl.setSourceNodeInstanceE: " + sof);
                    throw sof;
                }
    
                // Rule: node type 1 is not allowed as a source
                if (sourceNodeInstance.getType() == Node.TYPE_EXIT) {
                    ModelException sof =
                            new ModelException(18079);
                    Log.println(0,
                            "ArrowInstanceImpl.setSourceNodeInstanceE: " + sof);
                    throw sof;
                }
                // Only the definition changes: the source becomes the node instance's node id in a
                // cloned definition struct, and this instance's own srcActivityInstanceId is not
                // written here.
                ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
                ArrowDefinitionStruct adsCopy = this.getDefinitionStructE();
                adsCopy.srcActivityDefinitionId = sourceNodeInstance.getNodeId();
                piProxy.modifyArrow(adsCopy);
            } catch (Exception e) {
                ModelException sof = new ModelException(e);
                Log.println(0, "ArrowInstanceImpl.setSourceNodeInstanceE: " + sof);
                throw sof;
            }
        }
    }
 
    
    public NodeInstance getTargetNodeInstance() {
        Log.println(2,
                    "ArrowInstanceImpl.getTargetNodeInstance(): Started");

        try {
            Log.println(2,
                        "ArrowInstanceImpl.getTargetNodeInstance(): Completed");
            // When the instance struct's typeId is 2, no target node instance is reported;
            // getMyStruct is scanned twice on the other path.
            if (getMyStruct().typeId == 2L)
                return null;
            return _pi.getNodeInstance(getMyStruct().targetActivityInstanceId);
        }
        catch (Exception e) {
            swallowException(e);
            Log.println(2,
                        "ArrowInstanceImpl.getTargetNodeInstance(): Completed");
            return null;
        }
    }
    
    /**
     * There is no null guard before getType(), so a null argument fails there and is swallowed,
     * and the 19508 check in setTargetNodeInstanceE is not reached from here.
     */
    public void setTargetNodeInstance(NodeInstance targetNodeInstance) {
        synchronized (this.getSynchronizer()) {
            Log.println(2,
                    "ArrowInstanceImpl.setTargetNodeInstance(): Started");
            try {
                String methodName = "setTargetNodeInstance";
                this.checkDynamicNodeInstanceSupport(methodName, targetNodeInstance.getType());
                
                this.setTargetNodeInstanceE(targetNodeInstance);
            }
            catch (Exception e) {
                swallowException(e);
            }
            Log.println(2,
            "ArrowInstanceImpl.setTargetNodeInstance(): Completed");
        }
    }
    
    /**
     * Mirrors setSourceNodeInstanceE, with the 19508 parameter key "ibpm19508.param.5" and a
     * START-type rejection (18078) in place of the EXIT-type one.
     */
    private void setTargetNodeInstanceE(NodeInstance targetNodeInstance) throws ModelException {
        synchronized (this.getSynchronizer()) {
            try {
                // Parameter checking
                if (targetNodeInstance == null) {
                    ModelException sof = new ModelException(19508);
                    sof.setParam(0, "ibpm19508.param.5");
                    Log.println(0, "ArrowInstanceImpl.setTargetNodeInstanceE: " + sof);
                    throw sof;
                }
    
                // Check that the node is in the same process instance as this arrow
                if (targetNodeInstance.getProcessInstance().getId() != _pi.getId()) {
                    ModelException mie = new ModelException(18318);
                    mie.setParam(0, _pi.getId());
                    mie.setParam(1,
                                 targetNodeInstance.getProcessInstance().
                                 getId());
                    throw mie;
                }
    
                if (_pi.isInStructuralEditMode() == false) {
                    ModelException sof = new ModelException(18313);
                    Log.println(0, "ArrowInstanceImpl.setTargetNodeInstanceE: " + sof);
                    throw sof;
                }
    
                // Rule: node type 0 is not allowed as a target
                if (targetNodeInstance.getType() == Node.TYPE_START) {
                    ModelException sof =
                            new ModelException(18078);
                    Log.println(0,
                                "ArrowInstanceImpl.setTargetNodeInstanceE: " +
                                sof);
                    throw sof;
                }
    
                ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
                ArrowDefinitionStruct adsCopy = this.getDefinitionStructE();
                // Changes the definition's target activity definition id; this instance's
                // targetActivityInstanceId is left as it is.
                adsCopy.targetActivityDefinitionId =  targetNodeInstance.getNodeId();
                piProxy.modifyArrow(adsCopy);
            } catch (Exception e) {
                ModelException sof = new ModelException(e);
                Log.println(0, "ArrowInstanceImpl.setTargetNodeInstanceE: " + sof);
                throw sof;
            }
        }
    }
    
    
    /**
     * Every synchronized block in this class locks this object, so the two node-instance setters
     * never run at once for arrows that share a parent object.
     */
    private SessionSynchronizer getSynchronizer() {
        return ((ProcessInstanceImpl) _pi).getSynchronizer();
    }
    
    public long getProcessInstanceId() {
        return _pi.getId();
    }

    public ProcessInstance getProcessInstance() {
        return _pi;
    }

    /**
     * Writes the given arrow definition through the process instance proxy.
     * @param ads the struct of the definition
     * @throws ModelException if the operation fails
     */
    public void setMyDefinition(ArrowDefinitionStruct ads) throws ModelException {
        Log.println(2,
                    "ArrowInstanceImpl.setMyDefinition(): Started");
        // No edit-mode check is done here: each setter in this class checks before calling, and an
        // outside caller has to do the same.
        try {
            ProcessInstanceProxy piProxy = ( (ProcessInstanceImpl) _pi).getProxy();
            piProxy.modifyArrow(ads);
        }
        catch (Exception e) {
            wrapAndThrow(e);
        }
        Log.println(2,
                    "ArrowInstanceImpl.setMyDefinition(): Completed");
    }
    
    /**
     * Not supported for arrow instances; always throws a ModelException.
     */
    public Document getExtendedAttributes() throws ModelException {
        // The parameter names the rejected method, so the 22601 message can say which call is
        // unsupported.
        ModelException me = new ModelException(22601);
        me.setParam(0, "Arrow.getExtendedAttributes");
        throw me;
    }
    
    /**
     * Not supported for arrow instances; always throws a ModelException.
     */
    public void setExtendedAttributes(Document attrs) throws ModelException {
        ModelException me = new ModelException(22601);
        me.setParam(0, "Arrow.setExtendedAttributes");
        throw me;
    }    
    
    /*
    * Throws a ModelException with errorId = 31510 when the node type is 14
    * (dynamic placeholder), which the calling method does not support.
    */
    private void checkDynamicNodeInstanceSupport(String methodName, int type) throws ModelException {
 
        // Only TYPE_DYNAMIC_ACTIVITY is rejected, and only type is passed in, so the node itself
        // is not needed here.
        if(type == Node.TYPE_DYNAMIC_ACTIVITY ) {
            ModelException me = new ModelException(31510);
            me.setParam(0, methodName);
            throw me;
        }
    }

    /** The same arrow instance (instance ids are unique; a new ArrowInstanceImpl is made on every lookup). */
    public boolean equals(Object o) {
        // Only the instance ids are compared, not the parent processes; a null argument fails
        // instanceof and gives false.
        return o == this || o instanceof ArrowInstanceImpl && ((ArrowInstanceImpl) o)._aiId == _aiId;
    }

    public int hashCode() {
        // The cast keeps the low 32 bits, so ids 2 and 4294967298 both hash to 2; equal ids always
        // give equal hashes, which is what equals needs.
        return (int) _aiId;
    }
}
