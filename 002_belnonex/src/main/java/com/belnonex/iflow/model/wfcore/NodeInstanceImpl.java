/*
 * Presents one activity instance of a running process as a NodeInstance, keeping only the owning
 * process instance and the instance id and looking everything else up on each call. Instance data
 * such as state, timers, priority, parent and private data comes from scanning the process
 * instance's struct for the activity with that id. Definition data comes from a NodeImpl built
 * over the process's internal plan and the definition id stored on that activity. Definition edits
 * follow one order: reject dynamic activities, change the NodeImpl, read back its
 * ActivityDefinitionStruct, push it through the proxy's modifyActivity, and for many setters
 * notify the process instance. Dynamic activities keep their name, description, position, order
 * and due date in private data decoded by DynamicActivityIPD, and most changes to them go through
 * dedicated proxy calls gated on the instance state.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.instancepd.DynamicActivityIPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.Comment;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;

import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Equality and hashing rest on the instance id alone, so several NodeInstanceImpl objects for the
 * same activity are interchangeable and none of them holds state that could go stale.
 */
public class NodeInstanceImpl implements NodeInstance {

	/**
	 * Owning process instance. Every struct lookup and proxy call casts it to ProcessInstanceImpl,
	 * so the code assumes that implementation; any other class fails the cast at the first such
	 * call.
	 */
	protected ProcessInstance _pi;

	/**
	 * Activity instance id. It is matched against getActivityInstanceId of each entry in the
	 * process struct and is the key passed to every proxy call made for this node.
	 */
	protected long _niId;

	protected JavaActionSet epilogueJavaActionSet;

	protected JavaActionSet prologueJavaActionSet;

	protected JavaActionSet roleJavaActionSet;

	protected JavaActionSet suspendNodeJavaActionSet;

	protected JavaActionSet resumeNodeJavaActionSet;

	protected JavaActionSet abortNodeJavaActionSet;

	protected JavaActionSet errorNodeJavaActionSet;

	/**
	 * Package-private and lookup-free: an id that matches no activity is not noticed here, only on
	 * the first accessor that scans the process struct.
	 */
	NodeInstanceImpl(ProcessInstance pi, long niId) {
		Log.println(2, "NodeInstanceImpl(pi, "+niId+"): Inside Constructor");

		_pi = pi;
		_niId = niId;
	}

	/**
	 * Linear scan of the process struct's activities for the entry whose instance id equals this
	 * one. The struct is fetched anew on each call, so nothing is cached in this object.
	 */
	private ActivityInstanceStruct getMyStruct() throws ModelInternalException {
		try {
			ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();

			for (int i = 0, last = pis.activities.length; i < last; i++) {
				if (pis.activities[i].getActivityInstanceId() == _niId) {
					return pis.activities[i];
				}
			}
			// No match yields null rather than an error; callers such as setTimers, addTimer and
			// getParentNodeInstance dereference the result directly.
			return null;
		} catch (Exception e) {
			wrapAndThrow(e);

			// wrapAndThrow always throws, so this return only satisfies the compiler; the same
			// holds for every return placed after a wrapAndThrow call below.
			return null;
		}
	}

	/**
	 * Same scan as getMyStruct, but a missing id is an error, so callers of this variant never
	 * receive null. Example: with activities 10, 11 and 12 and this id 13, the loop ends without a
	 * match and the exception below is thrown.
	 */
	protected ActivityInstanceStruct getMyStructE() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getMyStructE(): Started");
		ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();

		for (int i = 0, last = pis.activities.length; i < last; i++) {
			if (pis.activities[i].getActivityInstanceId() == _niId) {
				Log.println(2, "NodeInstanceImpl.getMyStructE(): Completed");
				return pis.activities[i];
			}
		}
		// The inner exception carries the missing id as parameter 0; the outer code 18105 wraps it
		// so both levels appear in the log line.
		ModelException innerSof = new ModelException(
				18232);
		innerSof.setParam(0, _niId);
		ModelException sof = new ModelException(
				18105,
				innerSof);
		Log.println(0, "NodeInstanceImpl.getMyStructE: "+sof);
		Log.println(2, "NodeInstanceImpl.getMyStructE(): Completed");
		throw sof;
	}

	/**
	 * Builds a new NodeImpl on every call from the process's internal plan and the definition id
	 * on this instance's struct. Nothing is kept in a field, so each call reflects the struct as
	 * it is at that moment, and each getMyDefinition() in a setter creates a separate object over
	 * the same plan and id.
	 */
	private NodeImpl getMyDefinition() throws ModelInternalException {
		try {
			ActivityInstanceStruct nis = getMyStructE();

			ProcessInstanceImpl pii = (ProcessInstanceImpl) _pi;
			if (pii instanceof ProcessInstanceImpl) {
				// The definition id links this instance to its node in the plan; a missing
				// instance has already thrown from getMyStructE and is normalised by the catch
				// below.
				return new NodeImpl((PlanImpl)pii.getInternalPlan(), nis.getActivityDefinitionId());
			}

			ModelException innerSof = new ModelException(
					18305);
			innerSof.setParam(0, _niId);
			ModelException sof = new ModelException(
					18143,
					innerSof);
			Log.println(0, "NodeInstanceImpl.getMyDefinition(): "+sof);
			Log.println(2, "NodeInstanceImpl.getMyDefinition(): Completed");
			throw sof;
		} catch (Exception e) {
			wrapAndThrow(e);
			return null;
		}
	}

	/**
	 * Turns any failure into a ModelInternalException and always throws. ModelInternalException is
	 * tested first so an existing one passes through unchanged; ModelException and IflowException
	 * become the cause of a new one; anything else, such as a NullPointerException or
	 * ClassCastException, is wrapped with code 18350 and an empty detail string.
	 */
	private static void wrapAndThrow(Exception e)
			throws ModelInternalException {
		ModelInternalException newEx = null;

		if (e instanceof ModelInternalException) {
			newEx = (ModelInternalException) e;
		} else if (e instanceof ModelException) {
			newEx = new ModelInternalException(e);
		} else if (e instanceof IflowException) {
			newEx = new ModelInternalException(e);
		} else {
			newEx = new ModelInternalException(e,
					18350, "");
		}

		throw newEx;
	}

	/**
	 * Logs the failure at level 0 together with this node id and returns normally; each caller
	 * then falls back to a default such as false, null, -1 or an empty string, so these failures
	 * are visible only in the log.
	 */
	private void swallowException(Exception e) {
		Log.println(0, "NodeInstanceImpl.swallowException: "+_niId+"): "+e);
	}

	/**
	 * Guard for methods that exist only for dynamic activities: it returns for
	 * TYPE_DYNAMIC_ACTIVITY and throws 31502 naming the method otherwise. When getType fails it
	 * returns -1, which also leads to the throw.
	 */
	private void assertDynamicActivity(String methodName) throws ModelException {
		int type = this.getType();
		if(type == TYPE_DYNAMIC_ACTIVITY){
		}
		else{
			ModelException me = new ModelException(31502);
			me.setParam(0, methodName);
			throw me;
		}
		return;	
	}

	/**
	 * The opposite guard, called first by methods that read or edit the static definition: a
	 * dynamic activity is rejected with 31510 naming the method. A failed type lookup returns -1
	 * and therefore passes this check, leaving the later definition call to fail.
	 */
	private void checkDynamicNodeInstanceSupport(String methodName) throws ModelException {

		if (this.getType() == TYPE_DYNAMIC_ACTIVITY) {
			ModelException me = new ModelException(31510);
			me.setParam(0, methodName);
			throw me;
		}
	}

	/**
	 * This and the following support queries all delegate to the definition and map any failure to
	 * false, so a node whose instance cannot be found reads as "not supported" rather than raising
	 * an error.
	 */
	public boolean supportConditionSpec() {
		Log.println(2, "NodeInstanceImpl.supportConditionSpec(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportConditionSpec(): Completed");
			return getMyDefinition().supportConditionSpec();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportConditionSpec(): Completed");
			return false;
		}
	}

	public boolean supportEpilogueScript() {
		Log.println(2, "NodeInstanceImpl.supportEpilogueScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportEpilogueScript(): Completed");
			return getMyDefinition().supportEpilogueScript();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportEpilogueScript(): Completed");
			return false;
		}
	}

	/**
	 * Private gate for the child-node methods; a failed definition lookup gives false, which makes
	 * addChildNode, getChildNodes and removeChildNode throw 30702.
	 */
	private boolean isCompoundNode() {
		Log.println(2, "NodeInstanceImpl.supportCompoundNode(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportCompoundNode(): Completed");
			return getMyDefinition().isCompoundNode();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportCompoundNode(): Completed");
			return false;
		}

	}

	/**
	 * True for plain, dynamic and compound activities; used only by getChildNodeInstances. getType
	 * may be evaluated up to three times, each building a new definition object.
	 */
	private boolean supportHavingChildNodeInstance() {
		Log.println(2, "NodeInstanceImpl.supportHavingChildNodeInstance(): Started");
		try {
			if (this.getType() == TYPE_ACTIVITY || this.getType() == TYPE_DYNAMIC_ACTIVITY|| this.getType() == TYPE_COMPOUND_ACTIVITY) {
				Log.println(2, "NodeInstanceImpl.supportHavingChildNodeInstance(): Completed");
				return true;
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.supportHavingChildNodeInstance(): Completed");
		return false;
	}

	public boolean supportForm() {
		Log.println(2, "NodeInstanceImpl.supportForm(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportForm(): Completed");
			return getMyDefinition().supportForm();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportForm(): Completed");
			return false;
		}
	}

	public boolean supportPrologueScript() {
		Log.println(2, "NodeInstanceImpl.supportPrologueScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportPrologueScript(): Completed");
			return getMyDefinition().supportPrologueScript();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportPrologueScript(): Completed");
			return false;
		}
	}

	public boolean supportRole() {
		Log.println(2, "NodeInstanceImpl.supportRole(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportRole(): Completed");
			return getMyDefinition().supportRole();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportRole(): Completed");
			return false;
		}
	}

	public boolean supportRoleScript() {
		Log.println(2, "NodeInstanceImpl.supportRoleScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportRoleScript(): Completed");
			return getMyDefinition().supportRoleScript();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportRoleScript(): Completed");
			return false;
		}
	}

	public boolean supportSubProcess() {
		Log.println(2, "NodeInstanceImpl.supportSubProcess(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportSubProcess(): Completed");
			return getMyDefinition().supportSubProcess();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportSubProcess(): Completed");
			return false;
		}
	}

    /**
     * Declares ModelException but every failure is caught and turned into false, like the other
     * support queries.
     */
    public boolean supportRemoteSubProcess() throws ModelException {
        Log.println(2, "NodeInstanceImpl.supportRemoteSubProcess(): Started");
        try {
            Log.println(2, "NodeInstanceImpl.supportRemoteSubProcess(): Completed");
            return getMyDefinition().supportRemoteSubProcess();
        }
        catch(Exception e) {
            swallowException(e);
            Log.println(2, "NodeInstanceImpl.supportRemoteSubProcess(): Completed");
            return false;
        }
    }

    public boolean supportChainedProcess() {
		Log.println(2, "NodeInstanceImpl.supportChainedProcess(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportChainedProcess(): Completed");
			return getMyDefinition().supportChainedProcess();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportChainedProcess(): Completed");
			return false;
		}
	}

	public boolean supportDelay() {
		Log.println(2, "NodeInstanceImpl.supportDelay(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportDelay(): Completed");
			return getMyDefinition().supportDelay();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportDelay(): Completed");
			return false;
		}
	}

	public boolean supportTimer() {
		Log.println(2, "NodeInstanceImpl.supportTimer(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportTimer(): Completed");
			return getMyDefinition().supportTimer();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportTimer(): Completed");
			return false;
		}
	}

	/**
	 * Returns the definition id, or -1 inside a dynamic process instance and on any failure.
	 * addForm, setForms and removeForm pass this value to the plan's getNode.
	 */
	public long getNodeId() {
		Log.println(2, "NodeInstanceImpl.getNodeId(): Started");
		try {
			// Dynamic process instances skip the definition lookup entirely and fall through to
			// the -1 default.
			if (_pi.getType() != ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE) {
				Log.println(2, "NodeInstanceImpl.getNodeId(): Completed");
				return getMyDefinition().getNodeId();
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.getNodeId(): Completed");
		return -1L;
	}

	/**
	 * Dynamic activities take the label stored on the instance struct; every other type takes the
	 * definition's name. If getType fails it returns -1, which routes to the definition branch; a
	 * failure there returns null.
	 */
	public String getName() {
		Log.println(2, "NodeInstanceImpl.getName(): Started");
		try {
			String name = "";
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				name = getMyStructE().getActivityLabel();
			}
			else{
				name = getMyDefinition().getName();
			}
			Log.println(2, "NodeInstanceImpl.getName(): Completed");
			return name;
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getName(): Completed");
			return null;
		}
	}

	/**
	 * Dynamic activities read the description from the decoded private data; other nodes read it
	 * from the definition. Null on any failure.
	 */
	public String getDesc() {
		Log.println(2, "NodeInstanceImpl.getDesc(): Started");
		try {
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				DynamicActivityIPD da = getDynamicActivityIPD("getDescription");
				Log.println(2, "NodeInstanceImpl.getDesc(): Completed");
				return da.getDescription();
			}
			Log.println(2, "NodeInstanceImpl.getDesc(): Completed");
			return getMyDefinition().getDesc();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getDesc(): Completed");
			return null;
		}
	}

	/**
	 * Returns -1 on failure. That value matches none of the TYPE_ constants, so every type
	 * comparison in this class takes its non-matching branch when the lookup fails.
	 */
	public int getType() {
		Log.println(2, "NodeInstanceImpl.getType(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getType(): Completed");
			return getMyDefinition().getType();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getType(): Completed");
			return -1;
		}
	}

	/**
	 * Two paths. A dynamic activity has its name validated and sent with setDAName, but only in
	 * the running, waiting-on-sub-process or initial states; any other state throws 31501 naming
	 * the method. Any other node renames the definition, pushes its struct through setMyDefinition
	 * and notifies the process instance. All failures are normalised by wrapAndThrow.
	 */
	public void setName(String newName) throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setName("+newName+"): Started");
		try {
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				final String methodName = "setName";
				int state = getState();
				if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) || (state == STATE_INITIAL)){
					// Validation runs only once the state is accepted, so a bad name in a rejected
					// state reports the state error first.
					NodeImpl.validateNodeName(newName);
					ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
					piProxy.setDAName(_niId, newName);
				}
				else{
					ModelException me = new ModelException(31501);
					me.setParam(0, methodName);
					throw me;
				}

			}
			else{
				getMyDefinition().setName(newName);
				// The struct is read back after the change so that modifyActivity receives the
				// updated definition; the same read-change-push order is used by every definition
				// setter below.
				ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
				setMyDefinition(ads);
				nodeInstanceChanged();
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setName(): Completed");
	}

	/**
	 * Same split as setName without name validation; the dynamic path sends the text through
	 * setDADesc under the same three allowed states.
	 */
	public void setDesc(String description) throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setDesc("+description+"): Started");
		try {
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				final String methodName = "setDesc";
				int state = getState();
				if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) || (state == STATE_INITIAL)){
					ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
					piProxy.setDADesc(_niId, description);
				}
				else{
					ModelException me = new ModelException(31501);
					me.setParam(0, methodName);
					throw me;
				}

			}
			else{
				getMyDefinition().setDesc(description);
				ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
				setMyDefinition(ads);
				nodeInstanceChanged();
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setDesc(): Completed");
	}

	/**
	 * All errors, including the 31510 rejection for dynamic activities, are logged and dropped, so
	 * a caller cannot tell whether the flag was stored.
	 */
	public void setNodeInTxn(boolean inTxn) {
		Log.println(2, "NodeInstanceImpl.setNodeInTxn("+inTxn+"): Started");

		try {
			final String methodName = "setNodeInTxn";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setNodeInTxn(inTxn);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();
		} catch(Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.setNodeInTxn(): Completed");
	}

	/**
	 * Only ModelException is caught, and it is rewrapped in a new ModelException; the
	 * dynamic-activity check runs inside the try.
	 */
	public void markForExpandGroups(boolean expandGroups) throws ModelException {
		Log.println(2, "NodeInstanceImpl.markForExpandGroups("+expandGroups+"): Started");
		try {
			final String methodName = "expandGroups";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().markForExpandGroups(expandGroups);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (ModelException e) {
			throw new ModelException(e);
		}

		Log.println(2, "NodeInstanceImpl.markForExpandGroups(): Completed");
	}

	/**
	 * No dynamic-activity guard here, unlike the setter; the flag is read straight from the
	 * definition.
	 */
	public boolean isMarkedForExpandGroups() throws ModelException {
		return getMyDefinition().isMarkedForExpandGroups();
	}

	/**
	 * Reads inTxn directly from the definition struct; false is returned both for "not in a
	 * transaction" and for a failed lookup.
	 */
	public boolean getNodeTxnStatus() {
		Log.println(2, "NodeInstanceImpl.getNodeTxnStatus(): Started");

		try {
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			Log.println(2, "NodeInstanceImpl.getNodeTxnStatus(): Completed");
			return ads.inTxn;
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getNodeTxnStatus(): Completed");
			return false;
		}

	}

	/**
	 * Changes the plan's Node rather than going through setMyDefinition: this node's definition id
	 * is resolved through the process instance and then looked up in the plan. Every failure,
	 * including the 31510 rejection, becomes a ModelInternalException.
	 */
	public FormRef addForm(String formName, String formPath)
			throws WFServerException, WFInternalException,
ModelInternalException {
		Log.println(2, "NodeInstanceImpl.addForm("+formName+", "+formPath+"): Started");

		try {
				final String methodName = "addForm";
				this.checkDynamicNodeInstanceSupport(methodName);
				// The instance is fetched again from the process instance by id, and its getNodeId
				// result, -1 in a dynamic process instance, selects the plan node.
				NodeInstance ni = _pi.getNodeInstance(_niId);
				long n = ni.getNodeId();
				Plan p = _pi.getPlan();
				Node node = p.getNode(n);
				Log.println(2, "NodeInstanceImpl.addForm(): Completed");
				return node.addForm(formName, formPath);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					e);
			Log.println(0, "NodeInstanceImpl.addForm: "+sof);
			throw sof;
		}
	}

	/**
	 * The forms come from the definition; any failure is logged and rethrown as
	 * ModelInternalException.
	 */
	public FormRef[] getForms() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getForms(): Started");

		try {
			Log.println(2, "NodeInstanceImpl.getForms(): Completed");
			return getMyDefinition().getForms();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					e);
			Log.println(0, "NodeInstanceImpl.getForms: "+sof);
			Log.println(2, "NodeInstanceImpl.getForms(): Completed");
			throw sof;
		}
	}

	/**
	 * Follows the same route through the plan as addForm and replaces the node's whole form list.
	 */
	public void setForms(FormRef[] forms) throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setForms(): Started");


		try {
			final String methodName = "setForms";
			this.checkDynamicNodeInstanceSupport(methodName);
			NodeInstance ni = _pi.getNodeInstance(_niId);
			long n = ni.getNodeId();
			Plan p = _pi.getPlan();
			Node node = p.getNode(n);
			node.setForms(forms);
		} catch (Exception e) {
			// An existing ModelInternalException is rethrown as is and without logging; every
			// other failure is wrapped and logged.
			if(e instanceof ModelInternalException){
				ModelInternalException mie = (ModelInternalException) e;
				throw mie;
			}
			ModelInternalException sof = new ModelInternalException(
					e);
			Log.println(0, "NodeInstanceImpl.setForms: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setForms(): Completed");
	}


	/**
	 * Removes a form by name from the plan's node, resolved the same way as in addForm; all
	 * failures become ModelInternalException.
	 */
	public void removeForm(String formName) throws WFServerException,
			WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.removeForm("+formName+"): Started");


		try {
				final String methodName = "removeForm";
				this.checkDynamicNodeInstanceSupport(methodName);
				NodeInstance ni = _pi.getNodeInstance(_niId);
				long n = ni.getNodeId();
				Plan p = _pi.getPlan();
				Node node = p.getNode(n);
				node.removeForm(formName);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					e);
			Log.println(0, "NodeInstanceImpl.removeForm: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.removeForm(): Completed");

	}

	/**
	 * Hides the reserved system plan: a plan named exactly "<__SystemProcDef>" yields null. On the
	 * normal path the definition is built twice, once for the name test and once for the result.
	 */
	public Plan getPlan() {
		Log.println(2, "NodeInstanceImpl.getPlan(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getPlan(): Completed");
			if (getMyDefinition().getPlan().getName().equals(
			"<__SystemProcDef>")) {
				return null;
			}
			return getMyDefinition().getPlan();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getPlan(): Completed");
			return null;
		}
	}

	/**
	 * Dynamic activities build the point from posX and posY in the decoded private data; other
	 * nodes use the definition's position. Null on any failure.
	 */
	public Point getPosition() {
		Log.println(2, "NodeInstanceImpl.getPosition(): Started");
		try {
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				DynamicActivityIPD da = getDynamicActivityIPD("getDescription");
				return new Point(da.getPosX(), da.getPosY());
			}
			Log.println(2, "NodeInstanceImpl.getPosition(): Completed");
			return getMyDefinition().getPosition();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getPosition(): Completed");
			return null;
		}
	}

	/**
	 * The dynamic path sends setDAPosition under the same three allowed states as setName. The
	 * static path stores the definition and calls nodeInstanceMoved rather than
	 * nodeInstanceChanged. Every error, including the 31501 state rejection, is swallowed.
	 */
	public void setPosition(Point pos) {
		Log.println(2, "NodeInstanceImpl.setPosition(): Started");
		try {
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				final String methodName = "setPosition";
				int state = getState();
				if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) || (state == STATE_INITIAL)){
					ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
					piProxy.setDAPosition(_niId, pos);
				}
				else{
					ModelException me = new ModelException(31501);
					me.setParam(0, methodName);
					throw me;
				}

			}
			else{
				getMyDefinition().setPosition(pos);
				ActivityDefinitionStruct ads = getMyDefinition()
						.getMyStruct();
				setMyDefinition(ads);
				nodeInstanceMoved();
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.setPosition(): Completed");
	}

	/**
	 * Script getters wrap any failure in a ModelInternalException; the matching setters reject
	 * dynamic activities and push the definition struct.
	 */
	public String getEpilogueScript() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getEpilogueScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getEpilogueScript(): Completed");
			return getMyDefinition().getEpilogueScript();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getEpilogueScript: "+sof);
			Log.println(2, "NodeInstanceImpl.getEpilogueScript(): Completed");
			throw sof;
		}
	}

	/**
	 * Stores the script on the definition and pushes the struct; unlike setRole, no change
	 * notification is sent to the process instance.
	 */
	public void setEpilogueScript(String script)
	throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setEpilogueScript("+script+"): Started");
		try {
			final String methodName = "setEpilogueScript";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setEpilogueScript(script);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setEpilogueScript: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setEpilogueScript(): Completed");
	}

	public String getPrologueScript() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getPrologueScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getPrologueScript(): Completed");
			return getMyDefinition().getPrologueScript();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getPrologueScript: "+sof);
			throw sof;
		}
	}

	public void setPrologueScript(String script)
	throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setPrologueScript("+script+"): Started");
		try {
			final String methodName = "setPrologueScript";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setPrologueScript(script);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setPrologueScript: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setPrologueScript(): Completed");
	}

	/**
	 * The role is read from the definition; failures are logged and rethrown as
	 * ModelInternalException.
	 */
	public String getRole() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getRole(): Started");


		try {
			Log.println(2, "NodeInstanceImpl.getRole(): Completed");
			return getMyDefinition().getRole();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getRole: "+sof);
			throw sof;
		}
	}

	/**
	 * Besides pushing the struct, this setter also notifies the process instance through
	 * nodeInstanceChanged.
	 */
	public void setRole(String role) throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setRole("+role+"): Started");


		try {
			final String methodName = "setRole";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setRole(role);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setRole: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setRole(): Completed");
	}

	/**
	 * Same pattern as getRole for the role script.
	 */
	public String getRoleScript() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getRoleScript(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getRoleScript(): Completed");
			return getMyDefinition().getRoleScript();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getRoleScript: "+sof);
			throw sof;
		}
	}

	public void setRoleScript(String script)
	throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setRoleScript("+script+"): Started");
		try {
			final String methodName = "setRoleScript";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setRoleScript(script);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setRoleScript: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setRoleScript(): Completed");
	}

	/**
	 * Creates an arrow instance from this node to the process's instance of targetNode; any
	 * failure, including the 31510 rejection, becomes a ModelException.
	 */
	public Arrow addArrow(String arrowName, Node targetNode)
			throws ModelException {
		Log.println(2, "NodeInstanceImpl.addArrow("+arrowName+"): Started");
		try {

			final String methodName = "addArrow";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.addArrow(): Completed");
			return _pi.addArrowInstance(arrowName, this, _pi
					.getNodeInstance(targetNode));
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.addArrow: "+sof);
			throw sof;
		}
	}

	/**
	 * Returns null, not an empty array, for a dynamic activity, inside a dynamic process instance,
	 * or when the lookup fails.
	 */
	public Arrow[] getIncomingArrows() {
		Log.println(2, "NodeInstanceImpl.getIncomingArrows(): Started");
		Arrow[] incommingArrows = null;
		try {
			if((getType() != TYPE_DYNAMIC_ACTIVITY) && (_pi.getType() != ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE)){
				Log.println(2, "NodeInstanceImpl.getIncomingArrows(): Completed");
				incommingArrows = getIncomingArrowInstances();
			}
		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.getIncomingArrows(): Completed");
		return incommingArrows;
	}

	/**
	 * Same rules as getIncomingArrows for the outgoing side.
	 */
	public Arrow[] getOutgoingArrows() {
		Log.println(2, "NodeInstanceImpl.getOutgoingArrows(): Started");
		Arrow[] outgoingArrows = null;
		try{
			if((getType() != TYPE_DYNAMIC_ACTIVITY) && (_pi.getType() != ProcessInstance.TYPE_DYNAMIC_PROCESS_INSTANCE)){
				Log.println(2, "NodeInstanceImpl.getOutgoingArrows(): Completed");	
				outgoingArrows = getOutgoingArrowInstances();
			}

		} catch (Exception e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.getOutgoingArrows(): Completed");
		return outgoingArrows;
	}

	/**
	 * arrowId is a definition id; getArrowInstanceId maps it to the matching instance id before
	 * removal, and an id with no matching arrow fails with 18306.
	 */
	public void removeArrow(long arrowId) throws WFServerException,
			WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.removeArrow("+arrowId+"): Started");
		try {

			_pi.removeArrowInstance(getArrowInstanceId(arrowId));
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.removeArrow: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.removeArrow(): Completed");
	}

	/**
	 * Throws 18071 wrapping 18060 when the definition reports no condition spec support, which
	 * also happens when that lookup fails.
	 */
	public ConditionSpec getConditionSpec() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getConditionSpec(): Started");

		if (!supportConditionSpec()) {
			ModelInternalException innerSof = new ModelInternalException(
					18060);
			ModelInternalException sof = new ModelInternalException(
					18071,
					innerSof);
			Log.println(0, "NodeInstanceImpl.getConditionSpec: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.getConditionSpec(): Completed");
		// The spec is built from the process instance, the plan returned by getPlan and this
		// node's definition id.
		return new ConditionSpecImpl(_pi, (PlanImpl) getPlan(), getNodeId());
	}

	/**
	 * Replaces every timer of this definition. All entries are checked and converted before
	 * anything is deleted, so a null array or a null element (19508) leaves the existing timers
	 * untouched. Existing timers are then deleted one by one and each new one added. Example:
	 * existing ids 4 and 5 and two new definitions give two deletes, then two adds whose returned
	 * ids are written into the new definitions.
	 */
	public void setTimers(TimerDef[] timers) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setTimers(): Started");


		try {

				final String methodName = "setTimers";
				this.checkDynamicNodeInstanceSupport(methodName);
				if (timers == null) {
					ModelException sof = new ModelException(
							19508);
					Log.println(0, "NodeInstanceImpl.setTimers: "+sof);
					throw sof;
				}
				int count = timers.length;
				ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[count];
				for (int i = 0; i < count; ++i) {
					if (timers[i] == null) {
						ModelException sof = new ModelException(
								19508);
						Log.println(0, "NodeInstanceImpl.setTimers: "+sof);
						throw sof;
					}
					// Each element must be a TimerDefImpl; any other TimerDef fails the cast and
					// reaches wrapAndThrow as code 18350.
					atdsArray[i] = ((TimerDefImpl) timers[i]).toActivityTimerIdl();
				}

				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();

				// getTimers sets null only for dynamic activities, which the guard above has
				// already rejected, so the existing array is read here.
				TimerDef[] exstTimer = this.getTimers();
				long adId = getMyStruct().getActivityDefinitionId();

				for (int i = 0; i < exstTimer.length; i++) {
					piProxy.deleteActivityTimer(adId, exstTimer[i].getId());
				}

				// The definition id is stamped on each struct before the add, and afterwards the
				// caller's TimerDefImpl objects are updated in place with that id, the plan and
				// the id returned by the proxy.
				for (int i = 0; i < count; ++i) {
					atdsArray[i].activityDefinitionId = adId;
					long id = piProxy.addActivityTimer(_niId, atdsArray[i]);
					((TimerDefImpl) timers[i]).setNodeId(adId);
					((TimerDefImpl) timers[i]).setPlan((PlanImpl) _pi.getPlan());
					((TimerDefImpl) timers[i]).setId(id);
				}

		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setTimers(): Completed");
	}

	/**
	 * Checks in order: not a dynamic activity, timer not null (19508), definition supports timers
	 * (18618 wrapping 18061), and no existing due-date definition with the same id (18618 wrapping
	 * 18062). On success the same object is returned, updated with the definition id, plan and new
	 * id.
	 */
	public TimerDef addTimer(TimerDef timer) throws ModelException {
		Log.println(2, "NodeInstanceImpl.addTimer(): Started");


		try {

				final String methodName = "addTimer";
				this.checkDynamicNodeInstanceSupport(methodName);
				if (timer == null) {
					ModelException sof = new ModelException(
							19508);
					Log.println(0, "NodeInstanceImpl.addTimer: "+sof);
					throw sof;
				}

				if (!supportTimer()) {
					ModelException innerSof = new ModelException(
							18061);
					ModelException sof = new ModelException(
							18618,
							innerSof);
					Log.println(0, "NodeInstanceImpl.addTimer: "+sof);
					throw sof;
				}

				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();

				// Only a clash with a due-date definition blocks the add; an existing ordinary
				// timer with the same id does not.
				ActivityTimerDefinitionStruct[] timerDefs = getMyDefinition().getMyStruct().timerDefinitions;
				for (int i = 0; i < timerDefs.length; i++) {
					if (timerDefs[i].timerDefinitionId == timer.getId() && timerDefs[i].isDueDate) {

						ModelException innerSof = new ModelException(
								18062);
						ModelException sof = new ModelException(
								18618,
								innerSof);
						Log.println(0, "NodeInstanceImpl.addTimer: "+sof);
						throw sof;
					}
				}

				ActivityTimerDefinitionStruct atds = ((TimerDefImpl) timer).toActivityTimerIdl();
				long adId = getMyStruct().getActivityDefinitionId();
				atds.activityDefinitionId = adId;
				long id = piProxy.addActivityTimer(_niId, atds);
				((TimerDefImpl) timer).setNodeId(adId);
				((TimerDefImpl) timer).setPlan((PlanImpl) _pi.getPlan());
				((TimerDefImpl) timer).setId(id);
				Log.println(2, "NodeInstanceImpl.addTimer(): Completed");
				return timer;

		} catch (Exception e) {
			wrapAndThrow(e);
		}
		// Reached only if wrapAndThrow returned, which it never does.
		Log.println(2, "NodeInstanceImpl.addTimer(): Completed");
		return null;
	}

	/**
	 * Null for dynamic activities, otherwise the definition's timers; failures are rethrown as
	 * ModelException.
	 */
	public TimerDef[] getTimers() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getTimers(): Started");
		TimerDef[] td = null;
		try {
			Log.println(2, "NodeInstanceImpl.getTimers(): Completed");
			if(getMyDefinition().getType() != TYPE_DYNAMIC_ACTIVITY)
				td = getMyDefinition().getTimers();
			return td;
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getTimers: "+sof);
			throw sof;
		}
	}

	/**
	 * Deletes one timer definition, keyed by this node's definition id and the timer's id. Null
	 * input is rejected with 19508 before the type is read.
	 */
	public void removeTimer(TimerDef td) throws ModelException {
		Log.println(2, "NodeInstanceImpl.removeTimer(): Started");
		try {

			final String methodName = "removeTimer";
			this.checkDynamicNodeInstanceSupport(methodName);
			if (td == null) {
				ModelException sof = new ModelException(
						19508);
				Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
				throw sof;
			}
			int timeType = td.getType();
			// Only type codes 0 to 4 are accepted; for example a timer of type 5 fails with 18602,
			// carrying the type, before any proxy call.
			if (timeType != 2
					&& timeType != 0
					&& timeType != 1
					&& timeType != 3
					&& timeType != 4) {
				ModelException sof = new ModelException(
						18602);
				sof.setParam(0, td.getType());
				Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
				throw sof;
			}

			// An id of -1 is rejected with 19508 and the id as text; every other id is passed to
			// the proxy.
			long timerDefId = td.getId();
			if (timerDefId == -1) {
				ModelException sof = new ModelException(
						19508L, Long
						.toString(timerDefId));
				Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
				throw sof;
			}

			ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
			long adId = getMyStruct().getActivityDefinitionId();
			piProxy.deleteActivityTimer(adId, td.getId());

		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.removeTimer(): Completed");
	}

	/**
	 * Delegated to the definition; failures, including the 31510 rejection, are wrapped as
	 * ModelException.
	 */
	public void reorderTimers(TimerDef[] tds) throws ModelException {
		Log.println(2, "NodeInstanceImpl.reorderTimers(): Started");
		try {
				final String methodName = "reorderTimers";
				this.checkDynamicNodeInstanceSupport(methodName);
				getMyDefinition().reorderTimers(tds);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.reorderTimers: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.reorderTimers(): Completed");
	}

	/**
	 * The sub-plan and chained-plan setters follow the definition-setter order and then notify the
	 * process instance; their getters also reject dynamic activities.
	 */
	public void setSubPlanId(long planId) throws WFServerException,
			WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setSubPlanId("+planId+"): Started");


		try {
				final String methodName = "setSubPlanId";
				this.checkDynamicNodeInstanceSupport(methodName);
				getMyDefinition().setSubPlanId(planId);
				ActivityDefinitionStruct ads = getMyDefinition()
						.getMyStruct();
				setMyDefinition(ads);
				nodeInstanceChanged();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setSubPlanId: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setSubPlanId(): Completed");
	}

	/**
	 * The dynamic-activity check precedes the read, so a dynamic activity raises 31510 wrapped in
	 * a ModelInternalException.
	 */
	public long getSubPlanId() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getSubPlanId(): Started");
		try {
			final String methodName = "getSubPlanId";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getSubPlanId(): Completed");
			return getMyDefinition().getSubPlanId();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getSubPlanId: "+sof);
			throw sof;
		}
	}

	public void setSubPlanName(String planName) throws WFServerException,
			WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setSubPlanName("+planName+"): Started");

		try {
				final String methodName = "setSubPlanName";
				this.checkDynamicNodeInstanceSupport(methodName);
				getMyDefinition().setSubPlanName(planName);
				ActivityDefinitionStruct ads = getMyDefinition()
						.getMyStruct();
				setMyDefinition(ads);
				nodeInstanceChanged();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setSubPlanName: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setSubPlanName(): Completed");
	}

	public String getSubPlanName() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getSubPlanName(): Started");
		try {

			final String methodName = "getSubPlanName";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getSubPlanName(): Completed");
			return getMyDefinition().getSubPlanName();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getSubPlanName: "+sof);
			throw sof;
		}
	}

	/**
	 * Same as setSubPlanId but for the URI form, with failures wrapped as ModelException rather
	 * than ModelInternalException.
	 */
	public void setSubPlanURI(String subPlanURI) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setSubPlanURI("+subPlanURI+"): Started");
		try {
				final String methodName = "setSubPlanURI";
				this.checkDynamicNodeInstanceSupport(methodName);
				getMyDefinition().setSubPlanURI(subPlanURI);
				ActivityDefinitionStruct ads = getMyDefinition()
						.getMyStruct();
				setMyDefinition(ads);
				nodeInstanceChanged();
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.setSubPlanURI: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setSubPlanURI(): Completed");
	}

	public String getSubPlanURI() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getSubPlanURI(): Started");
		try {

			final String methodName = "getSubPlanURI";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getSubPlanURI(): Completed");
			return getMyDefinition().getSubPlanURI();
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getSubPlanURI: "+sof);
			throw sof;
		}
	}

	/**
	 * Shorthand for the five-argument form with both XPath arguments null; the dynamic check runs
	 * here and again there.
	 */
	public DataItemMappingElement addDataMappingElement(
            String parentDataItemRefName, String childDataItemRefName,
			int direction) throws ModelException {

		final String methodName = "addDataMappingElement";
		this.checkDynamicNodeInstanceSupport(methodName);
        return addDataMappingElement(parentDataItemRefName, null, childDataItemRefName, null, direction);
    }

    /**
     * Read from the definition after the dynamic check; failures become ModelException.
     */
    public DataItemMappingElement[] getDataMappingElements() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getDataMappingElements(): Started");

		try {
			final String methodName = "getDataMappingElements";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getDataMappingElements(): Completed");
			return getMyDefinition().getDataMappingElements();

		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getDataMappingElements: "+sof);
			throw sof;
		}
	}

	/**
	 * Removes the element from the definition and pushes the struct without a change notification.
	 */
	public void removeDataMappingElement(DataItemMappingElement dataItem)
			throws ModelException {
		Log.println(2, "NodeInstanceImpl.removeDataMappingElement(): Started");

		try {

			final String methodName = "removeDataMappingElement";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().removeDataMappingElement(dataItem);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.removeDataMappingElement: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.removeDataMappingElement(): Completed");
	}

	/**
	 * Chained-plan setters mirror the sub-plan ones, including the final nodeInstanceChanged call.
	 */
	public void setChainedPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setChainedPlanId("+planId+"): Started");
		try {
			final String methodName = "setChainedPlanId";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setChainedPlanId(planId);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setChainedPlanId: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setChainedPlanId(): Completed");
	}

	public long getChainedPlanId() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getChainedPlanId(): Started");
		try {
			final String methodName = "getChainedPlanId";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getChainedPlanId(): Completed");
			return getMyDefinition().getChainedPlanId();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getChainedPlanId: "+sof);
			throw sof;
		}
	}

	public void setChainedPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setChainedPlanName("+planName+"): Started");
		try {
			final String methodName = "setChainedPlanName";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setChainedPlanName(planName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setChainedPlanName: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setChainedPlanName(): Completed");
	}

	public String getChainedPlanName() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getChainedPlanName(): Started");
		try {
			final String methodName = "getChainedPlanName";
			this.checkDynamicNodeInstanceSupport(methodName);
			Log.println(2, "NodeInstanceImpl.getChainedPlanName(): Completed");
			return getMyDefinition().getChainedPlanName();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getChainedPlanName: "+sof);
			throw sof;
		}
	}

	/**
	 * Action-set support queries follow the same false-on-failure rule as the other support
	 * queries.
	 */
	public boolean supportPrologueJavaActionSet() {
		Log.println(2, "NodeInstanceImpl.supportPrologueJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportPrologueJavaActionSet(): Completed");
			return getMyDefinition().supportPrologueJavaActionSet();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportPrologueJavaActionSet(): Completed");
			return false;
		}
	}

	public boolean supportEpilogueJavaActionSet() {
		Log.println(2, "NodeInstanceImpl.supportEpilogueJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportEpilogueJavaActionSet(): Completed");
			return getMyDefinition().supportEpilogueJavaActionSet();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportEpilogueJavaActionSet(): Completed");
			return false;
		}
	}

	public boolean supportRoleJavaActionSet() {
		Log.println(2, "NodeInstanceImpl.supportRoleJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportRoleJavaActionSet(): Completed");
			return getMyDefinition().supportRoleJavaActionSet();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportRoleJavaActionSet(): Completed");
			return false;
		}
	}

	/**
	 * Returns null for a dynamic activity instead of throwing; the other action-set getters below
	 * do the same.
	 */
	public JavaActionSet getEpilogueJavaActionSet()
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getEpilogueJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getEpilogueJavaActionSet(): Completed");
			if(getMyDefinition().getType() == TYPE_DYNAMIC_ACTIVITY)
				return null;
			return getMyDefinition().getEpilogueJavaActionSet();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getEpilogueJavaActionSet: "+sof);
			throw sof;
		}
	}

	/**
	 * Stores the set on the definition and pushes the struct; dynamic activities are rejected
	 * first.
	 */
	public void setEpilogueJavaActionSet(JavaActionSet actionSet)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setEpilogueJavaActionSet(): Started");
		try {
			final String methodName = "setEpilogueJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setEpilogueJavaActionSet(actionSet);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setEpilogueJavaActionSet: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setEpilogueJavaActionSet(): Completed");
	}

	public JavaActionSet getPrologueJavaActionSet()
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getPrologueJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getPrologueJavaActionSet(): Completed");
			if(getMyDefinition().getType() == TYPE_DYNAMIC_ACTIVITY)
				return null;
			return getMyDefinition().getPrologueJavaActionSet();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getPrologueJavaActionSet: "+sof);
			throw sof;
		}
	}

	public void setPrologueJavaActionSet(JavaActionSet actionSet)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setPrologueJavaActionSet(): Started");
		try {
			final String methodName = "setPrologueJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setPrologueJavaActionSet(actionSet);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setPrologueJavaActionSet: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setPrologueJavaActionSet(): Completed");
	}

	public JavaActionSet getRoleJavaActionSet() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getRoleJavaActionSet(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getRoleJavaActionSet(): Completed");
			if(getMyDefinition().getType() == TYPE_DYNAMIC_ACTIVITY)
				return null;
			return getMyDefinition().getRoleJavaActionSet();
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getRoleJavaActionSet: "+sof);
			throw sof;
		}
	}

	public void setRoleJavaActionSet(JavaActionSet actionSet)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.setRoleJavaActionSet(): Started");
		try {
			final String methodName = "setRoleJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setRoleJavaActionSet(actionSet);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.setRoleJavaActionSet: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.setRoleJavaActionSet(): Completed");
	}

	/**
	 * Returns whatever set the definition removed, after the updated struct has been pushed.
	 */
	public JavaActionSet removeRoleJavaActionSet()
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.removeRoleJavaActionSet(): Started");
		try {
			final String methodName = "removeRoleJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			JavaActionSet jas = getMyDefinition()
					.removeRoleJavaActionSet();
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			Log.println(2, "NodeInstanceImpl.removeRoleJavaActionSet(): Completed");
			return jas;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.removeRoleJavaActionSet: "+sof);
			throw sof;
		}
	}

	public JavaActionSet removePrologueJavaActionSet()
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.removePrologueJavaActionSet(): Started");
		try {
			final String methodName = "removePrologueJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			JavaActionSet jas = getMyDefinition()
					.removePrologueJavaActionSet();
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			Log.println(2, "NodeInstanceImpl.removePrologueJavaActionSet(): Completed");
			return jas;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.removePrologueJavaActionSet: "+sof);
			throw sof;
		}
	}

	public JavaActionSet removeEpilogueJavaActionSet()
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.removeEpilogueJavaActionSet(): Started");
		try {
			final String methodName = "removeEpilogueJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			JavaActionSet jas = getMyDefinition()
					.removeEpilogueJavaActionSet();
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
			Log.println(2, "NodeInstanceImpl.removeEpilogueJavaActionSet(): Completed");
			return jas;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.removeEpilogueJavaActionSet: "+sof);
			throw sof;
		}
	}

	/**
	 * Null both when no form has that name and when the lookup fails.
	 */
	public FormRef getForm(String name) {
		Log.println(2, "NodeInstanceImpl.getForm("+name+"): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getForm(): Completed");
			return getMyDefinition().getForm(name);
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getForm(): Completed");
			return null;
		}
	}

	/**
	 * False on failure, as for the other support queries.
	 */
	public boolean supportVoting() {
		Log.println(2, "NodeInstanceImpl.supportVoting(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.supportVoting(): Completed");
			return getMyDefinition().supportVoting();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.supportVoting(): Completed");
			return false;
		}
	}

	/**
	 * No try block: the guard, the definition and setMyDefinition throw straight to the caller,
	 * and the guard runs before the start log line.
	 */
	public void setEvaluateRulesMode(int mode) throws ModelException {
		final String methodName = "setEvaluateRulesMode";
		this.checkDynamicNodeInstanceSupport(methodName);
		Log.println(2, "NodeInstanceImpl.setEvaluateRulesMode("+mode+"): Started");
		getMyDefinition().setEvaluateRulesMode(mode);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		setMyDefinition(ads);
		Log.println(2, "NodeInstanceImpl.setEvaluateRulesMode(): Completed");
	}

	public int getEvaluateRulesMode() throws ModelException {
		final String methodName = "getEvaluateRulesMode";
		this.checkDynamicNodeInstanceSupport(methodName);
		return getMyDefinition().getEvaluateRulesMode();
	}

	/**
	 * The arrow name is passed unchecked to the definition; the struct is pushed but no
	 * notification is sent.
	 */
	public void setDefaultChoice(String arrowName) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setDefaultChoice("+arrowName+"): Started");
		final String methodName = "setDefaultChoice";
		this.checkDynamicNodeInstanceSupport(methodName);
		getMyDefinition().setDefaultChoice(arrowName);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		setMyDefinition(ads);
		Log.println(2, "NodeInstanceImpl.setDefaultChoice(): Completed");
	}

	public String getDefaultChoice() throws ModelException {
		final String methodName = "getDefaultChoice";
		this.checkDynamicNodeInstanceSupport(methodName);
		return getMyDefinition().getDefaultChoice();
	}

	/**
	 * The rule type and threshold are passed through unchecked here; the change is pushed and then
	 * announced to the process instance.
	 */
	public void setVotingRule(String arrowName, int votingRuleType,
			int threshold) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setVotingRule("+arrowName+", "+votingRuleType+", "+threshold+"): Started");
		final String methodName = "setVotingRule";
		this.checkDynamicNodeInstanceSupport(methodName);
		getMyDefinition().setVotingRule(arrowName, votingRuleType, threshold);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		setMyDefinition(ads);
		nodeInstanceChanged();
		Log.println(2, "NodeInstanceImpl.setVotingRule(): Completed");
	}

	public VotingRule getVotingRule(String arrowName) throws ModelException {
		final String methodName = "getVotingRule";
		this.checkDynamicNodeInstanceSupport(methodName);
		return getMyDefinition().getVotingRule(arrowName);
	}

	public VotingRule[] getVotingRules() throws ModelException {
		final String methodName = "getVotingRules";
		this.checkDynamicNodeInstanceSupport(methodName);
		return getMyDefinition().getVotingRules();
	}

	/**
	 * Stores the order of arrow names on the definition, pushes it and notifies the process
	 * instance.
	 */
	public void setEvaluationOrder(String[] arrowNames) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setEvaluationOrder(): Started");
		final String methodName = "setEvaluationOrder";
		this.checkDynamicNodeInstanceSupport(methodName);
		getMyDefinition().setEvaluationOrder(arrowNames);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		setMyDefinition(ads);
		nodeInstanceChanged();
		Log.println(2, "NodeInstanceImpl.setEvaluationOrder(): Completed");
	}

	public String[] getEvaluationOrder() throws ModelException {
		final String methodName = "getEvaluationOrder";
		this.checkDynamicNodeInstanceSupport(methodName);
		return getMyDefinition().getEvaluationOrder();
	}

	/**
	 * Protected helpers for per-arrow bookkeeping: each edits the definition for one arrow name
	 * and pushes the struct without notifying; failures go through wrapAndThrow.
	 */
	protected void addBranchSpecForArrow(String arrowName)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.addBranchSpecForArrow("+arrowName+"): Started");
		try {
			final String methodName = "addBranchSpecForArrow";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().addBranchSpecForArrow(arrowName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.addBranchSpecForArrow(): Completed");
	}

	protected void deleteBranchSpecForArrow(String arrowName)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.deleteBranchSpecForArrow("+arrowName+"): Started");
		try {
			final String methodName = "deleteBranchSpecForArrow";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().deleteBranchSpecForArrow(arrowName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.deleteBranchSpecForArrow(): Completed");
	}

	protected void addVotingRuleForArrow(String arrowName)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.addVotingRuleForArrow("+arrowName+"): Started");
		try {
			final String methodName = "addVotingRuleForArrow";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().addVotingRuleForArrow(arrowName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.addVotingRuleForArrow(): Completed");
	}

	protected void deleteVotingRuleForArrow(String arrowName)
			throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.deleteVotingRuleForArrow("+arrowName+"): Started");
		try {
			final String methodName = "deleteVotingRuleForArrow";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().deleteVotingRuleForArrow(arrowName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.deleteVotingRuleForArrow(): Completed");
	}

	/**
	 * Plain field read with no lookup, so it works even when the instance no longer exists in the
	 * process struct.
	 */
	public long getNodeInstanceId() {
		return _niId;
	}

	/**
	 * The state comes from the instance struct; a lookup failure is logged and reported as -1.
	 */
	public int getState() {
		Log.println(2, "NodeInstanceImpl.getState(): Started");
		try {
			ActivityInstanceStruct act = getMyStructE();
			Log.println(2, "NodeInstanceImpl.getState(): Completed");
			return act.getState();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getState(): Completed");
			return -1;
		}
	}

	/**
	 * Returns the field as stored; it never throws despite the declaration.
	 */
	public ProcessInstance getProcessInstance() throws ModelException {
		return _pi;
	}

	/**
	 * Only ModelException is caught; the process instance answers by this instance id, and null is
	 * returned on failure.
	 */
	public ArrowInstance[] getIncomingArrowInstances() {
		Log.println(2, "NodeInstanceImpl.getIncomingArrowInstances(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getIncomingArrowInstances(): Completed");
			return _pi.getInArrowInstances(_niId);
		} catch (ModelException e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getIncomingArrowInstances(): Completed");
			return null;
		}
	}

	public ArrowInstance[] getOutgoingArrowInstances() {
		Log.println(2, "NodeInstanceImpl.getOutgoingArrowInstances(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getOutgoingArrowInstances(): Completed");
			return _pi.getOutArrowInstances(_niId);
		} catch (ModelException e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getOutgoingArrowInstances(): Completed");
			return null;
		}

	}

	/**
	 * Asks the server through the proxy to activate this instance; any failure, including the
	 * 31510 rejection, becomes a ModelInternalException.
	 */
	public void activate() throws WFInternalException, WFServerException,
ModelInternalException {
		Log.println(2, "NodeInstanceImpl.activate(): Started");
		try {
				final String methodName = "activate";
				this.checkDynamicNodeInstanceSupport(methodName);
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
				piProxy.activateActivityInstance(_niId);
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.activate: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.activate(): Completed");
	}

	public void reset() throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "NodeInstanceImpl.reset(): Started");
		try {
				final String methodName = "reset";
				this.checkDynamicNodeInstanceSupport(methodName);
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi)
						.getProxy();
				// AND nodes are reset; every other type is deactivated instead, including when
				// getType fails and returns -1.
				if (getType() == TYPE_AND) {
					piProxy.resetActivityInstance(_niId);
				} else {
					piProxy.deactivateActivityInstance(_niId);
				}
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.reset: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.reset(): Completed");
	}

	/**
	 * getSubProcessId throws unless the activity type id is 7; an id of -1 is read as "no
	 * sub-process instance recorded" and reported as 18249 with the node name.
	 */
	public ProcessInstance getSubProcessInstance() throws WFServerException, WFInternalException,
		ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getSubProcessInstance(): Started");
		long subPiId = getSubProcessId();
		if (subPiId == -1) {
			ModelInternalException sof = new ModelInternalException(
					18249,
					getName());
			Log.println(0, "NodeInstanceImpl.getSubProcessInstance: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.getSubProcessInstance(): Completed");
		return ((ProcessInstanceImpl) _pi).getSubProcessInstance(subPiId);
	}

	/**
	 * Reads the sub-process instance id from the instance struct after checking the type id; a
	 * wrong type is reported as 18236 with the node name and rewrapped as ModelInternalException.
	 */
	private long getSubProcessId() throws ModelInternalException {
		try {
			ActivityInstanceStruct ais = getMyStructE();
			if (ais.getTypeId() != 7L) {
				ModelException sof = new ModelException(
						18236L,
						getName());
				Log.println(0, "NodeInstanceImpl.getSubProcessId: "+sof);
				throw sof;
			}
			return ais.getSubProcessInstanceId();
		} catch (ModelException e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getSubProcessId: "+sof);
			throw sof;
		}
	}

	/**
	 * Same as getSubProcessId but requires type id 9 and reports a mismatch as 19103; the chained
	 * id is read from the same struct field.
	 */
	private long getChainedProcessId() throws ModelInternalException {
		try {
			ActivityInstanceStruct ais = getMyStructE();
			if (ais.getTypeId() != 9L) {
				ModelException sof = new ModelException(
						19103L,
						getName());
				Log.println(0, "NodeInstanceImpl.getChainedProcessId: "+sof);
				throw sof;
			}
			return ais.getSubProcessInstanceId();
		} catch (ModelException e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeInstanceImpl.getChainedProcessId: "+sof);
			throw sof;
		}
	}

	/**
	 * Same as getSubProcessInstance for chained processes, with -1 reported as 18250; every
	 * failure, including those two, is rewrapped once more as ModelInternalException.
	 */
	public ProcessInstance getChainedProcessInstance() throws ModelInternalException {
		Log.println(2, "NodeInstanceImpl.getChainedProcessInstance(): Started");
		try {
			long subPiId = getChainedProcessId();
			if (subPiId == -1) {
				ModelException sof = new ModelException(
						18250L,
						getName());
				Log.println(0, "NodeInstanceImpl.getChainedProcessInstance: "+sof);
				throw sof;
			}
			Log.println(2, "NodeInstanceImpl.getChainedProcessInstance(): Completed");
			return ((ProcessInstanceImpl) _pi).getSubProcessInstance(subPiId);
		} catch (Exception e) {
			Log.println(2, "NodeInstanceImpl.getChainedProcessInstance(): Completed");
			throw new ModelInternalException(e);
		}
	}

	/**
	 * One TimerStatusImpl per status record returned by the proxy for this instance, kept in the
	 * proxy's order.
	 */
	public TimerStatus[] getStatusOfTimers() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getStatusOfTimers(): Started");
		TimerStatus[] tsd = null;
		try {
			TimerStatusAtt[] tss = ((ProcessInstanceImpl) _pi).getProxy()
					.getActivityTimers(_niId);
			tsd = new TimerStatus[tss.length];
			for (int i = 0; i < tss.length; i++) {
				tsd[i] = new TimerStatusImpl(tss[i]);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
			Log.println(2, "NodeInstanceImpl.getStatusOfTimers(): Completed");
			return null;
		}
		Log.println(2, "NodeInstanceImpl.getStatusOfTimers(): Completed");
		return tsd;
	}

	/**
	 * Deletes a single timer instance, not a definition. Negative ids are rejected with 18617
	 * wrapping 19508, which carries the id as parameter 1; zero passes.
	 */
	public void removeTimer(long timerInstanceId) throws ModelException {
		Log.println(2, "NodeInstanceImpl.removeTimer("+timerInstanceId+"): Started");
		try {

			if (timerInstanceId < 0) {
				ModelException innerSof = new ModelException(
						19508);
				innerSof.setParam(0, "ibpm19508.param.10");
				innerSof.setParam(1, timerInstanceId);
				ModelException sof = new ModelException(
						18617,
						innerSof);
				Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
				throw sof;
			}
			ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
			piProxy.deleteActivityTimerInstance(timerInstanceId);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.removeTimer: "+sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.removeTimer(): Completed");
	}

	/**
	 * Notification hooks: each forwards this node to the process instance when one is set, so
	 * listeners there can react; with no process instance they only log.
	 */
	void nodeInstanceChanged() {
		Log.println(2, "NodeInstanceImpl.nodeInstanceChanged(): Started");
		if (_pi != null) {
			((ProcessInstanceImpl) _pi).nodeInstanceChanged(this);
		}
		Log.println(2, "NodeInstanceImpl.nodeInstanceChanged(): Completed");
	}

	/**
	 * Used after position changes instead of nodeInstanceChanged.
	 */
	protected void nodeInstanceMoved() {
		Log.println(2, "NodeInstanceImpl.nodeInstanceMoved(): Started");
		if (_pi != null) {
			((ProcessInstanceImpl) _pi).nodeInstanceMoved(this);
		}
		Log.println(2, "NodeInstanceImpl.nodeInstanceMoved(): Completed");
	}

	void nodeInstanceStateChanged() {
		Log.println(2, "NodeInstanceImpl.nodeInstanceStateChanged(): Started");
		if (_pi != null) {
			((ProcessInstanceImpl) _pi).nodeInstanceStateChanged(this);
		}
		Log.println(2, "NodeInstanceImpl.nodeInstanceStateChanged(): Completed");
	}

	/**
	 * Sends the full definition struct to the server through modifyActivity; whether a
	 * notification follows is left to the caller.
	 */
	private void setMyDefinition(ActivityDefinitionStruct ads) throws ModelException {
		try {
			final ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
			piProxy.modifyActivity(ads);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * No dynamic guard and no failure handling: lookup errors reach the caller.
	 */
	public String getCustomNodeType() throws ModelInternalException {
		return this.getMyDefinition().getCustomNodeType();
	}

	/**
	 * True only for a non-null value with at least one non-space character; for example "  " trims
	 * to length 0 and gives false. Lookup failures are logged and give false.
	 */
	public boolean isCustomNodeType(){
		Log.println(2, "NodeInstanceImpl.isCustomNodeType(): Started");
		try{
			if(this.getCustomNodeType() != null && this.getCustomNodeType().trim().length() > 0 ) {
				Log.println(2, "NodeInstanceImpl.isCustomNodeType(): Completed");
				return true;
			}
		}
		catch(ModelException swallowEx){
			swallowException(swallowEx);	
		}

		Log.println(2, "NodeInstanceImpl.isCustomNodeType(): Completed");
		return false;	
	}

	/**
	 * Stores the type on the definition, pushes it and notifies the process instance; failures go
	 * through wrapAndThrow.
	 */
	public void setCustomNodeType(String customNodeType) throws ModelInternalException{
		Log.println(2, "NodeInstanceImpl.setCustomNodeType("+customNodeType+"): Started");
		try{
			final String methodName = "setCustomNodeType";
			this.checkDynamicNodeInstanceSupport(methodName);
			this.getMyDefinition().setCustomNodeType(customNodeType);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
			nodeInstanceChanged();

		}catch(Exception e){
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setCustomNodeType(): Completed");
	}

	/**
	 * False both when triggers are unsupported and when the lookup fails.
	 */
	public boolean supportTrigger() {
		Log.println(2, "NodeInstanceImpl.supportTrigger(): Started");
		boolean supported = false;
		try {
			supported = this.getMyDefinition().supportTrigger();
		} catch (Exception e) {
			swallowException(e);
		}

		Log.println(2, "NodeInstanceImpl.supportTrigger(): Completed");
		return supported;
	}

	/**
	 * Trigger editing is not available on a node instance: this always throws 22601 naming the
	 * operation, as do removeTrigger and removeTriggers.
	 */
	public TriggerDef addTrigger(String name, int type) throws ModelException {
		ModelException me = new ModelException(22601);
                me.setParam(0, "Node.addTrigger");
                throw me;
	}

	/**
	 * Read-only trigger access is delegated to the definition; failures become ModelException.
	 */
	public TriggerDef getTrigger(long triggerId) throws ModelException {
		Log.println(2, "NodeInstanceImpl.getTrigger("+triggerId+"): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getTrigger(): Completed");
			return getMyDefinition().getTrigger(triggerId);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getTrigger: " + sof);
			throw sof;
		}
	}

	public TriggerDef[] getTriggers() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getTriggers(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getTriggers(): Completed");
			return getMyDefinition().getTriggers();
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getTriggers: " + sof);
			throw sof;
		}
	}

	public TriggerDef[] getTriggers(int type) throws ModelException {
		Log.println(2, "NodeInstanceImpl.getTriggers("+type+"): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getTriggers(): Completed");
			return getMyDefinition().getTriggers(type);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.getTriggers(type): " + sof);
			throw sof;
		}
	}

	public void removeTrigger(long triggerId) throws ModelException {
		ModelException me = new ModelException(22601);
                me.setParam(0, "Node.removeTrigger");
                throw me;
	}

	public void removeTriggers() throws ModelException {
		ModelException me = new ModelException(22601);
                me.setParam(0, "Node.removeTriggers");
                throw me;
	}

	/**
	 * Forwards the completion option and data item values to the server for this instance; no type
	 * or state check is made here.
	 */
	public void subProcessCompleted(String option, java.util.Properties dataItemProperties) throws ModelException {
		Log.println(2, "NodeInstanceImpl.subProcessCompleted("+option+"): Started");
		try {
			ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
			piProxy.subProcessCompleted(_niId, option, dataItemProperties);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.subProcessCompleted: " + sof);
			throw sof;
		}
		Log.println(2, "NodeInstanceImpl.subProcessCompleted(): Completed");
	}

	/**
	 * The dynamic check runs first, then the old due-date definition is read before it is replaced
	 * so its id can be matched afterwards. Example: old id 8, new id 12: every timer instance
	 * struct carrying definition id 8 now carries 12, and the rest are unchanged.
	 */
	public TimerDef setDueDateDef(TimerDef dd) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setDueDateDef(): Started");
		final String methodName = "setDueDateDef";
		this.checkDynamicNodeInstanceSupport(methodName);
		// Must precede setDueDateDef on the definition; afterwards the old id could no longer be
		// read.
		TimerDef td = this.getDueDateDef();
		TimerDef rslt = getMyDefinition().setDueDateDef(dd);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		setMyDefinition(ads);
		ActivityInstanceStruct ais = this.getMyStructE();
		TimerInstanceStruct[] tis = ais.getTimers();
		// This rewrites the timer instance structs held in memory for this activity. The loop
		// moves nothing when there was no earlier due-date definition.
		for (int i = 0; i < tis.length; i++) {
			if(td != null && tis[i].getTimerDefinitionId() == td.getId()) {
				tis[i].setTimerDefinitionId(rslt.getId());
			}
		}
		Log.println(2, "NodeInstanceImpl.setDueDateDef(): Completed");
		return rslt;
	}

	/**
	 * Delegated to the definition; no dynamic-activity guard.
	 */
	public TimerDef getDueDateDef() throws ModelException {
		return getMyDefinition().getDueDateDef();
	}

	/**
	 * Allowed only for activity type ids 2, 10, 13 and 14; any other type throws 10350 naming this
	 * class and the method.
	 */
	public java.util.Date getDueDate() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getDueDate(): Started");
		ActivityInstanceStruct ais = getMyStructE();
		if ((ais.getTypeId() != 2L)
	            && (ais.getTypeId() != 10L)
		    && (ais.getTypeId() != 13L)
			&& (ais.getTypeId() != 14L)) {
            ModelException me = new ModelException(10350);
            me.setParam(0, getClass().getName());
            me.setParam(1, "getDueDate()");
            Log.println(2, "NodeInstanceImpl.getDueDate(): Completed");
            throw me;
        }

        // An expiration time of zero or below yields null; a positive value is read by
        // java.util.Date as milliseconds since the epoch.
        if (ais.getDueDateExpirationTime() > 0) {
        	Log.println(2, "NodeInstanceImpl.getDueDate(): Completed");
            return new java.util.Date(ais.getDueDateExpirationTime());
        }
		Log.println(2, "NodeInstanceImpl.getDueDate(): Completed");
		return null;
	}

	/**
	 * Maps an arrow definition id to the instance id of the first arrow carrying it; no match
	 * throws 18306 with the id as text.
	 */
	private long getArrowInstanceId(long arrowId) throws ModelException {
		ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();

		for (int i = 0, last = pis.arrows.length; i < last; i++) {
			if (pis.arrows[i].arrowDefinitionId == arrowId) {
				return pis.arrows[i].arrowInstanceId;
			}
		}
		throw new ModelException(18306L, Long
				.toString(arrowId));
	}
	
	/**
	 * Extended attributes are not available on node instances: both accessors always throw 22601
	 * naming the operation.
	 */
	public org.w3c.dom.Document getExtendedAttributes() throws ModelException {
		ModelException me = new ModelException(22601);
                me.setParam(0, "Node.getExtendedAttributes");
                throw me;
	}
	
	public void setExtendedAttributes(org.w3c.dom.Document attrs) throws ModelException {
		ModelException me = new ModelException(22601);
	        me.setParam(0, "Node.setExtendedAttributes");
                throw me;
	}

	/**
	 * Same as getPosition; although ModelException is declared, every failure is logged and yields
	 * null.
	 */
	public java.awt.Point getUpperLeftPoint() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getUpperLeftPoint(): Started");
		try{
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				DynamicActivityIPD da = getDynamicActivityIPD("getUpperLeftPoint");
				return new Point(da.getPosX(), da.getPosY());
			}
			Log.println(2, "NodeInstanceImpl.getUpperLeftPoint(): Completed");
			return this.getMyDefinition().getPosition();
		}catch(Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getUpperLeftPoint(): Completed");
			return null;
		}
	}

	/**
	 * Same as setPosition, but failures, including the 31501 state rejection, are rethrown through
	 * wrapAndThrow instead of being swallowed.
	 */
	public void setUpperLeftPoint(java.awt.Point pos) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setUpperLeftPoint(): Started");
		try{
			if(getType() == TYPE_DYNAMIC_ACTIVITY){
				final String methodName = "setUpperLeftPoint";
				int state = getState();
				if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) ||(state == STATE_INITIAL)){
					ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
					piProxy.setDAPosition(_niId, pos);
					Log.println(2, "NodeInstanceImpl.setUpperLeftPoint(): Completed");
				}
				else{
					ModelException me = new ModelException(31501);
					me.setParam(0, methodName);
					throw me;
				}

			}else{
				this.getMyDefinition().setUpperLeftPoint(pos);
				ActivityDefinitionStruct ads = getMyDefinition()
						.getMyStruct();
				this.setMyDefinition(ads);
				nodeInstanceMoved();
				Log.println(2, "NodeInstanceImpl.setUpperLeftPoint(): Completed");
			}

		}
		catch(Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setUpperLeftPoint(): Completed");
	}

	/**
	 * The dynamic check sits outside the try, so its 31510 exception reaches the caller unwrapped;
	 * later failures are wrapped as ModelException.
	 */
	public DataItemMappingElement addDataMappingElement(String parentDataItemRefName, String xPathForParentDataItem, String childDataItemRefName, String xPathForChildDataItem, int direction) throws ModelException {
		Log.println(2, "NodeInstanceImpl.addDataMappingElement("+parentDataItemRefName+", "+xPathForParentDataItem+", "+childDataItemRefName+", "+xPathForChildDataItem+"): Started");
		final String methodName = "addDataMappingElement";
		this.checkDynamicNodeInstanceSupport(methodName);
		try{
			DataItemMappingElement dim = getMyDefinition().addDataMappingElement(parentDataItemRefName, xPathForParentDataItem, childDataItemRefName, xPathForChildDataItem, direction);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			setMyDefinition(ads);
			Log.println(2, "NodeInstanceImpl.addDataMappingElement(): Completed");
			return dim;
		}catch(Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.addDataMappingElement: "+sof);
			throw sof;
		}
	}

	/**
	 * Stores the action set for one occasion code on the definition and pushes the struct;
	 * failures become ModelException.
	 */
	public void setJavaActionSet(JavaActionSet javaActionSet, int occasion) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setJavaActionSet(): Started");
		try{
			final String methodName = "setJavaActionSet";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setJavaActionSet(javaActionSet,occasion);
			ActivityDefinitionStruct ads = getMyDefinition()
					.getMyStruct();
			setMyDefinition(ads);
		}
		catch(Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0, "NodeInstanceImpl.setJavaActionSet: "+sof);
			throw sof;
		}

		Log.println(2, "NodeInstanceImpl.setJavaActionSet(): Completed");
	}

	/**
	 * Delegated to the definition with no dynamic guard.
	 */
	public JavaActionSet getJavaActionSet(int occasion) throws ModelException {
		return getMyDefinition().getJavaActionSet(occasion);
	}

	/**
	 * True for exactly the seven occasion codes 513 to 519 inclusive, whatever the node type; for
	 * example 512 and 520 give false.
	 */
	public boolean allowsJavaActionSet(int occasion)  {
		Log.println(2, "NodeInstanceImpl.allowsJavaActionSet("+occasion+"): Started");
		switch(occasion) {
			case 513 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 514 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 515 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 516 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 517 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 518 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			case 519 : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return true;
			}
			default : {
				Log.println(2, "NodeInstanceImpl.allowsJavaActionSet(): Completed");
				return false;
			}
		}
   }

	/**
	 * The flag is passed unchanged to the definition's setRecallDisabled, then pushed and
	 * announced.
	 */
	public void setRecallDisabled(boolean isEnabled)
			throws ModelException {
		Log.println(2, "NodeInstanceImpl.setRecallEnabled("+isEnabled+"): Started");
		final String methodName = "setRecallDisabled";
		this.checkDynamicNodeInstanceSupport(methodName);
		getMyDefinition().setRecallDisabled(isEnabled);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		this.setMyDefinition(ads);
		nodeInstanceChanged();
		Log.println(2, "NodeInstanceImpl.setRecallEnabled(): Completed");
	}

	public boolean isRecallDisabled() throws ModelException {
		return getMyDefinition().isRecallDisabled();
	}

	/**
	 * The history of this node instance; the fields are adjusted as ProcessInstanceImpl.getHistory
	 * does.
	 */
	public IflowEnumeration getHistory(int[] sort) throws ModelException {
		Log.println(2, "NodeInstanceImpl.getHistory(): Started");
		// A null sort array is rejected with 19508 before any server call.
		if (sort == null) {
			throw new ModelException(19508);
		}
		try {
			ListSpec historySpec = new ListSpec();
			historySpec.setFields(HistoryEventDataStruct.getAdjustedFields(sort));
			// The result wraps the proxy's iterator for this instance id together with the
			// adjusted field list.
			ElementIteratorProxy ei = ((ProcessInstanceImpl) _pi).getProxy().getHistory(_niId);
			Log.println(2, "NodeInstanceImpl.getHistory(): Completed");
			return new com.belnonex.iflow.model.wfcore.Iterator(ei, historySpec);
		} catch (Exception e) {
			wrapAndThrow(e);
			return null;
		}
	}

	/**
	 * Marks the process instance as failed at this node instance, with the cause.
	 */
	public void markAsError(Exception cause) throws ModelException {
		// Records the failure against the process id and this instance id; proxy failures are
		// normalised by wrapAndThrow.
		try {
			((ProcessInstanceImpl) _pi).getProxy().markAsError(_pi.getId(), _niId, cause);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Read from the instance struct; a missing instance throws from getMyStructE.
	 */
	public int getDebugState() throws ModelException {
		return getMyStructE().getDebugState();
	}

	/**
	 * Both debug calls send the requested state for this instance to the server unchanged.
	 */
	public void resumeDebug(int newState) throws ModelException {
		try {
			((ProcessInstanceImpl) _pi).getProxy().resumeDebug(_niId, newState);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	public void changeDebugMode(int newState) throws ModelException {
		try {
			((ProcessInstanceImpl) _pi).getProxy().changeDebugMode(_niId, newState);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Both loop values come from the definition as strings and are returned without
	 * interpretation.
	 */
	public String getLoopCondition() throws ModelException {
		return getMyDefinition().getLoopCondition();
	}

	public String getMaxLoopCount() throws ModelException {
		return getMyDefinition().getMaxLoopCount();
	}

	/**
	 * Priority is read from the instance struct, not from the definition.
	 */
	public int getPriority() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getPriority(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getPriority(): Completed");
			return this.getMyStructE().getPriority();
		} catch (Exception e) {
			Log.println(2, "NodeInstanceImpl.getPriority(): Completed");
			wrapAndThrow(e);
			return -1;
		}
	}

	/**
	 * -1 is the smallest accepted value; -2 and below throw 30601 before any lookup. For dynamic
	 * activities the three-state rule of setName applies, while other nodes are updated in any
	 * state.
	 */
	public void setPriority(int priority) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setPriority(): Started");
		if(priority < -1) {
			ModelException me = new ModelException(30601);
			Log.println(0, "NodeInstanceImpl.setPriority: "+me);
			throw me;
		}
		// The proxy is obtained outside the try, so a failure here is not passed through
		// wrapAndThrow.
		ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
		try {
			if(this.getType() == TYPE_DYNAMIC_ACTIVITY){
				final String methodName = "setPriority";
				int state = getState();
				if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) ||(state == STATE_INITIAL)){				
				}
				else{
					ModelException me = new ModelException(31501);
					me.setParam(0, methodName);
					throw me;
				}

			}
			piProxy.modifyActivityPriority(_niId, priority);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setPriority(): Completed");
	}

	/**
	 * Keeps, for each timer definition id, the instance struct with the greatest timestamp.
	 * Example: (def 3, ts 100), (def 3, ts 250), (def 4, ts 90) give two instances, def 3 at ts
	 * 250 and def 4 at ts 90. The result order follows HashMap iteration and is not defined.
	 */
	public TimerInstance[] getCurrentTimerInstances() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getCurrentTimerInstances(): Started");
		try{
			Map tisMap = new HashMap();
			ActivityInstanceStruct ais = this.getMyStructE();
			TimerInstanceStruct[] tiStructs = ais.getTimers();
			for (int i = 0, size = tiStructs.length; i < size; i++) {
				Long timerDefId = new Long(tiStructs[i].getTimerDefinitionId());
				TimerInstanceStruct tmpTimerInstStruct = null;
				// The comparison is strict, so on equal timestamps the first struct seen stays.
				if(tisMap.containsKey(timerDefId)){
					 tmpTimerInstStruct = (TimerInstanceStruct)tisMap.get(timerDefId);
					if(tiStructs[i].getTimestamp() >tmpTimerInstStruct.getTimestamp()){
						tisMap.put(timerDefId, tiStructs[i]);
					}
				}
				else
				 {
					tisMap.put(timerDefId, tiStructs[i]);
				 }
			}
			// The array has one slot per distinct definition id, filled in the map's iteration
			// order.
			TimerInstance[] tiArray = new TimerInstance[tisMap.size()];
			java.util.Iterator tisItr = tisMap.values().iterator();
			for(int i = 0; tisItr.hasNext(); i++)
			{
				TimerInstanceStruct tiStruct = (TimerInstanceStruct) tisItr.next();
				tiArray[i] = new TimerInstanceImpl(_pi, tiStruct.getTimerInstanceId(), _niId);
			}
			Log.println(2, "NodeInstanceImpl.getCurrentTimerInstances(): Completed");
			return tiArray;
		}catch (Exception e) {
			// Code 0 wraps any failure, including a missing instance.
			ModelException me = new ModelException(0, e);
			Log.println(0, "NodeInstanceImpl.getCurrentTimerInstances: "+me);
			throw me;
		}
	}

	/**
	 * One TimerInstanceImpl per struct in struct order, with no filtering or deduplication.
	 */
	public TimerInstance[] getAllTimerInstances() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getAllTimerInstances(): Started");
		try{
			ActivityInstanceStruct ais = this.getMyStructE();
			TimerInstanceStruct[] tStruct = ais.getTimers();
			int size = tStruct.length;
			TimerInstance[] tiArray = new TimerInstance[size];
			for(int i = 0; i < size; i++)
			{
				tiArray[i] = new TimerInstanceImpl(_pi, tStruct[i].getTimerInstanceId(), _niId);
			}
			Log.println(2, "NodeInstanceImpl.getAllTimerInstances(): Completed");
			return tiArray;
		}catch (Exception e) {
			ModelException me = new ModelException(0, e);
			Log.println(0, "NodeInstanceImpl.getAllTimerInstances: "+me);
			throw me;
		}
	}

	/**
	 * Only instances of the given definition id, in struct order; an empty array when none match.
	 */
	public TimerInstance[] getTimerInstances(long timerDefId) throws ModelException {
		Log.println(2, "NodeInstanceImpl.getTimerInstances("+timerDefId+"): Started");
		try{
			ActivityInstanceStruct ais = this.getMyStructE();
			TimerInstanceStruct[] tStruct = ais.getTimers();
			int size = tStruct.length;
			Vector tiVect = new Vector();
			for(int i = 0; i < size; i++)
			{
				if(tStruct[i].getTimerDefinitionId() == timerDefId){
					TimerInstance ti = new TimerInstanceImpl(_pi, tStruct[i].getTimerInstanceId(), _niId);
					tiVect.add(ti);
				}
			}
			TimerInstance[] tiArray = new TimerInstance[tiVect.size()];
			tiVect.copyInto(tiArray);
			Log.println(2, "NodeInstanceImpl.getTimerInstances(): Completed");
			return tiArray;
		}catch (Exception e) {
			ModelException me = new ModelException(0, e);
			Log.println(0, "NodeInstanceImpl.getTimerInstances: "+me);
			throw me;
		}
	}

	/**
	 * The node type must be a plain, voting, compound or dynamic activity, otherwise 31106 with
	 * the type as parameter 1; server failures become 31108 with the text.
	 */
	public Comment addComment(String commentMsg) throws ModelException {
		Log.println(2, "NodeInstanceImpl.addComment("+commentMsg+"): Started");
		ProcessInstance pi = null;

		pi = getProcessInstance();

		/* Comments are not allowed on archived process instances */
		if (pi instanceof ArchivedProcessInstanceImpl) {
			ModelException me = new ModelException(19209);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}

		// raise parameter exception for null or empty string
		if(commentMsg == null || commentMsg.trim().length() == 0) {
			ModelException me = new ModelException(31105);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}

		// The limit counts the untrimmed text: 1995 characters plus ten trailing spaces is 2005
		// and is rejected.
		if (commentMsg.length() > 2000) {
			ModelException me = new ModelException(31104);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}

		// The type check runs after the text checks, so a bad text on an unsupported node reports
		// the text error.
		int activityType = this.getType();
		
		if(activityType != TYPE_ACTIVITY && activityType != TYPE_VOTING_ACTIVITY && activityType != TYPE_COMPOUND_ACTIVITY &&  activityType != TYPE_DYNAMIC_ACTIVITY) {
			ModelException me = new ModelException(31106);
			me.setParam(1, activityType);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}

		try {
			CommentStruct nodeCommentStruct = new CommentStruct();
			nodeCommentStruct.setComment(commentMsg);
			// getComments and deleteComment use the same type code 1 with this instance id as
			// consumer, so the three address the same comments.
			nodeCommentStruct.setType(1);
			nodeCommentStruct.setConsumerId(this._niId);
			CommentStruct commentStruct = ((ProcessInstanceImpl) _pi).getProxy().addComment(nodeCommentStruct);
			Comment comment = new CommentImpl(commentStruct);
			return comment;
		} catch (Exception e) {
			ModelException me = new ModelException(31108, e);
			me.setParam(1, commentMsg);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}
	}

	/**
	 * Comments are fetched from the process instance by type code 1 and this instance id; failures
	 * become 31102.
	 */
	public Comment[] getComments() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getComments(): Started");
		try {
			Comment[] comment = ((ProcessInstanceImpl) _pi).getComments(1, _niId);
			Log.println(2, "NodeInstanceImpl.getComments(): Completed");
			return comment;
		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log.println(0, "NodeInstanceImpl.addComment: "+me);
			throw me;
		}
	}

	/**
	 * Only the comment id, the type code 1 and this instance id are sent; failures become 31109
	 * with the id.
	 */
	public void deleteComment(long commentId) throws ModelException {
		Log.println(2, "NodeInstanceImpl.deleteComment("+commentId+"): Started");
		try {
			CommentStruct nodeCommentStruct = new CommentStruct();
			nodeCommentStruct.setType(1);
			nodeCommentStruct.setCommentId(commentId);
			nodeCommentStruct.setConsumerId(this._niId);
			((ProcessInstanceImpl) _pi).getProxy().deleteComment(nodeCommentStruct);
		} catch (Exception e) {
			ModelException me = new ModelException(31109, e);
			me.setParam(1, commentId);
			Log.println(0, "NodeInstanceImpl.deleteComment: "+me);
			throw me;
		}
	}

	/**
	 * Only a compound node can take children (30702 otherwise), and a child may not itself be
	 * compound (30701). A failed name or type validation is wrapped as 19508, which the outer
	 * catch wraps again as 30702.
	 */
	public Node addChildNode(String name, int nodeType) throws ModelException {
		Log.println(2, "NodeInstanceImpl.addChildNode(): Started");
		if (isCompoundNode() == false) {
			ModelException me = new ModelException(30702);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+me);
			throw me;
		}

		//validate node type
		if(nodeType == TYPE_COMPOUND_ACTIVITY) {
			ModelException sof = new ModelException(30701);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+sof);
			throw sof;
		}

		NodeInstance childNodeInstance = null;
		try{
			Log.println(2, "NodeInstanceImpl.addChildNode(): Completed");

			//validate node name and type
			try {
				NodeImpl.validateNodeName(name);
				NodeImpl.validateNodeType(nodeType);
			} catch (ModelException e) {
				ModelException sof = new ModelException(19508, e);
				Log.println(0, "NodeInstanceImpl.addChildNode: "+sof);
				throw sof;
			}

			//create new activity for child node
			ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
			ads.label = name;
			ads.activityTypeId = nodeType;
			ads.privateData = NodeImpl.getDefaultPrivateData(nodeType);
			// The new definition points at this node's definition as its parent, and the returned
			// instance struct is given this instance id as its parent before the node instance is
			// built.
			ads.parentActDefId = this.getMyDefinition().getMyStruct().activityDefinitionId;
			ActivityInstanceStruct childActInstStruct = ((ProcessInstanceImpl) _pi).getProxy().addActivity(ads);
			childActInstStruct.setParentActInstanceId(_niId);
			childNodeInstance = ((ProcessInstanceImpl) _pi).constructNodeInstance(childActInstStruct);
		} catch (Exception e) {
			ModelException me = new ModelException(30702,e);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+me);
			throw me;
		}

		// The event is built and fired outside the try, after the child exists, so a failure while
		// firing is not rewrapped as 30702.
		ProcessInstanceEvent event = new ProcessInstanceEvent(2001, childNodeInstance, 0);
		((ProcessInstanceImpl) _pi).getProxy().fireEvent(event);
		return childNodeInstance;
	}

	/**
	 * Requires a compound node; yields a new node instance for each activity whose parent instance
	 * id equals this id, in struct order, or an empty array when none match.
	 */
	public Node[] getChildNodes() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getChildNodes(): Started");
		if (this.isCompoundNode() == false) {
			ModelException me = new ModelException(30702);
			Log.println(0, "NodeInstanceImpl.getChildNodes: "+me);
			throw me;
		}

		List childNodeInstances = new ArrayList();
		try{
			Log.println(2, "NodeInstanceImpl.getChildNodes(): Completed");

			//child nodes are being determined by looking for the nodes which have parent activity instance id as this node instance id
			ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
			for(int i=0; i<pis.activities.length;i++) {
				if(pis.activities[i].getParentActInstanceId() == this._niId) {
					childNodeInstances.add(((ProcessInstanceImpl) _pi).constructNodeInstance(pis.activities[i]));
				}
			}

			NodeInstance[] tmpActInsts = new NodeInstance[childNodeInstances.size()];
			return (NodeInstance[])childNodeInstances.toArray(tmpActInsts);
		} catch (ModelException e) {
			ModelException me = new ModelException(30702, e);
			Log.println(0, "NodeInstanceImpl.getChildNodes: "+me);
			throw me;
		}
	}

	/**
	 * The id is passed as given to the process instance; only the compound check runs here, and
	 * failures become 30702.
	 */
	public void removeChildNode(long nodeInstanceId) throws ModelException {
		Log.println(2, "NodeInstanceImpl.removeChildNode(): Started");
		if (this.isCompoundNode() == false) {
			ModelException me = new ModelException(30702);
			Log.println(0, "NodeInstanceImpl.removeChildNode: "+me);
			throw me;
		}

		try{
			Log.println(2, "NodeInstanceImpl.removeChildNode(): Completed");
			((ProcessInstanceImpl) _pi).removeNodeInstance(nodeInstanceId);
		} catch (ModelException e) {
			ModelException me = new ModelException(30702, e);
			Log.println(0, "NodeInstanceImpl.removeChildNode: "+me);
			throw me;
		}
	}

	/**
	 * No dynamic guard here; any ModelException from the definition or the push becomes 30702.
	 */
	public void setSize(Dimension dimension) throws ModelException {
		try{
			Log.println(2, "NodeInstanceImpl.setSize(): Started");
			getMyDefinition().setSize(dimension);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			this.setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (ModelException e) {
			ModelException me = new ModelException(30702, e);
			Log.println(0, "NodeInstanceImpl.setSize: "+me);
			throw me;
		}
	}

	/**
	 * Null on failure.
	 */
	public Dimension getSize() {
		try {
			Log.println(2, "NodeInstanceImpl.getSize(): Started");
			return getMyDefinition().getSize();
		} catch	(ModelException e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getSize(): Completed");
			return null;
		}
	}

	/**
	 * Finds the parent instance id on this struct and returns a plain NodeInstanceImpl for the
	 * activity carrying that id, built directly rather than through constructNodeInstance. When no
	 * activity has that id, for instance at the top level, the result is null; only ModelException
	 * is caught.
	 */
	public NodeInstance getParentNodeInstance() {
		try {
			Log.println(2, "NodeInstanceImpl.getParentNodeInstance(): Started");
			long parActInsId = this.getMyStruct().getParentActInstanceId();
			ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
			for(int i=0; i<pis.activities.length;i++) {
				if(pis.activities[i].getActivityInstanceId() == parActInsId) {
					return new NodeInstanceImpl(_pi,pis.activities[i].getActivityInstanceId());
				}
			}
			return null;
		} catch	(ModelException e) {
			swallowException(e);
			return null;
		}
	}

	/**
	 * The index comes from the instance struct; a failure is logged and reported as -1.
	 */
	public int getIteratorIndex() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getIteratorIndex(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getIteratorIndex(): Completed");
			return this.getMyStructE().getIteratorIndex();
		} catch (Exception e) {
			Log.println(2, "NodeInstanceImpl.getIteratorIndex(): Completed");
			swallowException(e);
			return -1;
		}
	}

	/**
	 * The count reference comes from the definition; a failure is logged and reported as an empty
	 * string.
	 */
	public String getIteratorCount() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getIteratorCount(): Started");
		try {
			Log.println(2, "NodeInstanceImpl.getIteratorCount(): Completed");
			return this.getMyDefinition().getIteratorCount();
		} catch (Exception e) {
			swallowException(e);
			Log.println(2, "NodeInstanceImpl.getIteratorCount(): Completed");
			return "";
		}
	}

	/**
	 * The argument is stored as the count reference on the definition, pushed and announced.
	 */
	public void setIteratorCount(String udaName) throws ModelException {
		Log.println(2, "NodeInstanceImpl.setIteratorCount("+udaName+"): Started");
		try {
			final String methodName = "setIteratorCount";
			this.checkDynamicNodeInstanceSupport(methodName);
			getMyDefinition().setIteratorCount(udaName);
			ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
			this.setMyDefinition(ads);
			nodeInstanceChanged();
		} catch (ModelException e) {
			Log.println(2, "NodeInstanceImpl.setIteratorCount(): Completed");
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setIteratorCount(): Completed");
	}


	/**
	 * No try block: guard, definition and push failures reach the caller directly.
	 */
	public void markForFutureWorkItems(boolean enableFutureWI) throws ModelException {
		Log.println(2, "NodeInstanceImpl.markForFutureWorkItems("+enableFutureWI+"): Started");
		final String methodName = "markForFutureWorkItems";
		this.checkDynamicNodeInstanceSupport(methodName);
		getMyDefinition().markForFutureWorkItems(enableFutureWI);
		ActivityDefinitionStruct ads = getMyDefinition().getMyStruct();
		this.setMyDefinition(ads);
		nodeInstanceChanged();
		Log.println(2, "NodeInstanceImpl.markForFutureWorkItems(): Completed");		
	}

	public boolean isMarkedForFutureWorkItems() throws ModelException {
		return getMyDefinition().isMarkedForFutureWorkItems();
	}

	/**
	 * Like getChildNodes, but allowed for plain, dynamic and compound activities, with 31512 for
	 * any other type.
	 */
	public NodeInstance[] getChildNodeInstances() throws ModelException {
		Log.println(2, "NodeInstanceImpl.getChildNodeInstances(): Started");
		if (!this.supportHavingChildNodeInstance()) {
			ModelException me = new ModelException(31512);
			Log.println(0, "NodeInstanceImpl.getChildNodeInstances: "+me);
			throw me;
		}

		List childNodeInstances = new ArrayList();
		try{
			Log.println(2, "NodeInstanceImpl.getChildNodeInstances(): Completed");

			//child nodes are being determined by looking for the nodes which have parent activity instance id as this node instance id
			ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
			for(int i=0; i<pis.activities.length;i++) {
				if(pis.activities[i].getParentActInstanceId() == this._niId) {
					childNodeInstances.add(((ProcessInstanceImpl) _pi).constructNodeInstance(pis.activities[i]));
				}
			}

			NodeInstance[] tmpActInsts = new NodeInstance[childNodeInstances.size()];
			return (NodeInstance[])childNodeInstances.toArray(tmpActInsts);
		} catch (ModelException e) {
			ModelException me = new ModelException(30702, e);
			Log.println(0, "NodeInstanceImpl.getChildNodeInstances: "+me);
			throw me;
		}
	}

	/**
	 * Checks the name, each assignee id, and that this node is a plain or dynamic activity
	 * (31523); any of these failures becomes 19508 wrapping the cause. Every failure, including
	 * that 19508, is then wrapped once more with code 0.
	 */
	public NodeInstance addChildDynamicNodeInstance(String nodeName,
			String[] assignees) throws ModelException{
		NodeInstance childDynamicNodeInstance = null;
		try {
			Log.println(2, "NodeInstanceImpl.addChildDynamicNodeInstance("+nodeName+"): Started");

			//validate node name, assignees and type
			try {
				NodeImpl.validateNodeName(nodeName);
				// A null assignees array fails here with NullPointerException, which skips the
				// inner catch and reaches the outer one as code 0.
				for(int i=0; i<assignees.length; i++)
					UserImpl.validateUserId(assignees[i]);

				int activityType = this.getType();
				if((activityType != TYPE_ACTIVITY) && (activityType != TYPE_DYNAMIC_ACTIVITY)) {
					ModelException me = new ModelException(31523);
					Log.println(0, "NodeInstanceImpl.addChildDynamicNodeInstance: "+me);
					throw me;
				}

			} catch (ModelException e) {
				ModelException sof = new ModelException(19508, e);
				Log.println(0, "NodeInstanceImpl.addChildDynamicNodeInstance: "+sof);
				throw sof;
			}

			childDynamicNodeInstance = ((ProcessInstanceImpl) _pi).constructNodeInstance(((ProcessInstanceImpl) _pi).getProxy().addChildDynamicActivity(this._niId, nodeName, assignees));
			return childDynamicNodeInstance;
		}
		catch(Exception e){
			// The server creates the child through addChildDynamicActivity, and its struct was
			// turned into a node instance before this catch.
			ModelException me = new ModelException(0, e);
			Log.println(0, "NodeInstanceImpl.addChildDynamicNodeInstance: "+me);
			throw me;
		}
	}

	/**
	 * Decodes the instance struct's private data bytes; any decoding failure becomes 10070 without
	 * the original cause, while a missing instance throws from getMyStructE before the try.
	 */
	private DynamicActivityIPD getDynamicActivityIPD(String metodName) throws ModelException {
		DynamicActivityIPD da = null;
		ActivityInstanceStruct ais = this.getMyStructE();
		try {
			da = DynamicActivityIPD.convertFromByteArray(ais.getPrivateData());
		} catch (Exception e) {
			ModelException me = new ModelException(
					10070);
			throw me;
		}
		return da;
	}

	/**
	 * Each dynamic-activity accessor asserts the type, then reads one field from freshly decoded
	 * private data.
	 */
	public String getOwner() throws ModelException{
		this.assertDynamicActivity("getOwner");
		DynamicActivityIPD da = this.getDynamicActivityIPD("getOwner");
		return da.getOwner();
	}

	public String[] getAssignees() throws ModelException{
		this.assertDynamicActivity("getAssignees");
		DynamicActivityIPD da = this.getDynamicActivityIPD("getAssignees");
		return da.getAssignees();
	}

	public int getOrder() throws ModelException {
		this.assertDynamicActivity("getOrder");
		DynamicActivityIPD da = this.getDynamicActivityIPD("getOrder");
		return da.getOrder();
	}

	/**
	 * After the type assertion, order must be at least 1; 0 or a negative value throws 14386 with
	 * the value before the state is checked.
	 */
	public void setOrder(int order) throws ModelException{
		Log.println(2, "NodeInstanceImpl.setOrder(): Started");
		final String methodName = "setOrder";
		this.assertDynamicActivity(methodName);
		// The state rule of setName applies once the value is accepted.
		if(order <= 0) {
			ModelException me = new ModelException(14386);
			me.setParam(0, order);
			me.setParam(1, "ibpm19508.param.20");
			throw me;
		}
		try{
			int state = getState();
			if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) ||(state == STATE_INITIAL)){
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
				piProxy.setDAOrder(_niId, order);
			}
			else{
				ModelException me = new ModelException(31501);
				me.setParam(0, methodName);
				throw me;
			}
		}
		catch(Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.setOrder(): Completed");
	}

	/**
	 * The date, including null, is passed on unchanged once the type and state checks pass.
	 */
	public void setDueDate(Date dueDate) throws ModelException{
		Log.println(2, "NodeInstanceImpl.setDueDate(): Started");
		final String methodName = "setDueDate";
		this.assertDynamicActivity(methodName);
		try{
			int state = getState();
			if((state == STATE_RUNNING) || (state == STATE_WAITING_ON_SUB_PROCESS) ||(state == STATE_INITIAL)){
				ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
				piProxy.setDADueDate(_niId, dueDate);
			}
			else{
				ModelException me = new ModelException(31501);
				me.setParam(0, methodName);
				throw me;
			}
		}
		catch(Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeInstanceImpl.getParentNode(): Completed");
	}

	/**
	 * Narrower than the setters: only running or waiting-on-sub-process instances may be aborted,
	 * so an initial one gets 31505. The type and state checks throw directly; only the proxy call
	 * goes through wrapAndThrow.
	 */
	public void abort() throws ModelException {
		final String methodName = "abort";
		this.assertDynamicActivity(methodName);
		int state = getState();
		if((state == STATE_RUNNING) ||(state == STATE_WAITING_ON_SUB_PROCESS)){
		}
		else {
			ModelException me = new ModelException(31505);
			throw me;
		}
		ProcessInstanceProxy piProxy = ((ProcessInstanceImpl) _pi).getProxy();
		try {
			piProxy.abortActivityInstance(_niId);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * The definition's parent node, or null when there is none or the lookup fails.
	 */
	public Node getParentNode() {
		Log.println(2, "NodeInstanceImpl.getParentNode(): Started");
		Node parentNode = null;
		try {
			parentNode = getMyDefinition().getParentNode();
		} catch (ModelInternalException e) {
			swallowException(e);
		}
		Log.println(2, "NodeInstanceImpl.getParentNode(): Completed");
		return parentNode;
	}

	/**
	 * Adds a copy of an existing node's definition as a child. Checks in order: not null (19508),
	 * not compound (30701), this node compound (30702), and that some activity of this process
	 * instance has the node's definition id (18326 with its name and the process definition id).
	 */
	public Node addChildNode(Node myNode) throws ModelException {
		Log.println(2, "NodeInstanceImpl: addChildNode(): Started");

		if(myNode == null) {
			ModelException mie = new ModelException(
					19508);
			Log.println(0, "NodeInstanceImpl.addNode: "+mie);
			throw mie;
		}

		//validate node type
		if(myNode.getType() == TYPE_COMPOUND_ACTIVITY) {
			ModelException sof = new ModelException(30701);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+sof);
			throw sof;
		}

		//check if this node is a compound node
		if (isCompoundNode() == false) {
			ModelException sof = new ModelException(30702);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+sof);
			throw sof;
		}

		//check if the node belongs to this process
		ProcessInstanceStruct pis = ((ProcessInstanceImpl) _pi).getStruct();
		boolean nodeOfThisPD = false;
		// The loop stops at the first activity whose definition id matches, so one match is
		// enough.
		for(int i=0 ; i < pis.activities.length ; i++) {
			if(pis.activities[i].getActivityDefinitionId() == myNode.getNodeId()){
				nodeOfThisPD = true;
				break;
			}
		}

		if(nodeOfThisPD == false) {
			ModelException mie = new ModelException(
					18326);
			mie.setParam(0, myNode.getName());
			mie.setParam(1, pis.processDefinitionId);
			throw mie;
		}

		NodeInstance childNodeInstance = null;
		ActivityDefinitionStruct clonedStruct = null;
		try{
			//clone activity struct of node (if node is NodeInstance then call the underlying Node (definition))
			if(myNode instanceof NodeInstance) {
				// The casts assume the shipped implementations: a NodeInstance must be a
				// NodeInstanceImpl and any other Node a NodeImpl, otherwise the cast fails and
				// becomes 30702.
				clonedStruct = ((NodeInstanceImpl)myNode).getMyDefinition().getMyStruct().cloneStruct();
			}
			else {
				clonedStruct =  ((NodeImpl)myNode).getMyStruct().cloneStruct();
			}
			clonedStruct.parentActDefId = this.getMyDefinition().getMyStruct().activityDefinitionId;

			ActivityInstanceStruct childActInstStruct = ((ProcessInstanceImpl) _pi).getProxy().addActivity(clonedStruct);
			childActInstStruct.setParentActInstanceId(_niId);
			childNodeInstance = ((ProcessInstanceImpl) _pi).constructNodeInstance(childActInstStruct);
		} catch (Exception e) {
			ModelException me = new ModelException(30702,e);
			Log.println(0, "NodeInstanceImpl.addChildNode: "+me);
			throw me;
		}

		ProcessInstanceEvent event = new ProcessInstanceEvent(2001, childNodeInstance, 0);
		((ProcessInstanceImpl) _pi).getProxy().fireEvent(event);
		Log.println(2, "NodeInstanceImpl: addChildNode(): Completed");
		return childNodeInstance;
	}

	/** The same node instance (instance ids are unique; a new NodeInstanceImpl is made on every lookup). */
	public boolean equals(Object o) {
		// Identity first, then an id comparison; any NodeInstanceImpl, including a subclass, with
		// the same id compares equal.
		return o == this || o instanceof NodeInstanceImpl && ((NodeInstanceImpl) o)._niId == _niId;
	}

	/**
	 * Truncates the long id to its low 32 bits; equal ids give equal hashes, while for example ids
	 * 5 and 4294967301 (2^32 + 5) share hash 5 without being equal.
	 */
	public int hashCode() {
		return (int) _niId;
	}
}
