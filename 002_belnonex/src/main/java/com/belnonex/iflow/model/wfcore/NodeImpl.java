package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ChainedProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMapping;
import com.belnonex.iflow.common.server.privatedata.definitionpd.SubProcessPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import java.util.Vector;

/**
 * Node view that holds only the plan and a node id; every read and write goes through
 * getMyStruct(), so the node has no field state of its own.
 */
public class NodeImpl implements Node
{

	private static final String AGENT_IDENTIFIER = "@";
	private long _nodeId;
	private PlanImpl _planImpl = null;

	protected JavaActionSet epilogueJavaActionSet = null;
	protected JavaActionSet prologueJavaActionSet = null;
	protected JavaActionSet roleJavaActionSet = null;
	protected JavaActionSet suspendNodeJavaActionSet = null;
	protected JavaActionSet resumeNodeJavaActionSet = null;
	protected JavaActionSet abortNodeJavaActionSet = null;
	protected JavaActionSet errorNodeJavaActionSet = null;
	
	NodeImpl(PlanImpl planImpl, long nodeId)
	{
		Log.println(2, "NodeImpl(planImpl, " + nodeId + "): Inside Constructor");
		_planImpl = planImpl;
		_nodeId = nodeId;
	}

	/**
	 * Each call builds a new struct for id -1, so a value set through one call is not seen by the
	 * next; any other id is looked up in the plan each time.
	 */
	ActivityDefinitionStruct getMyStruct() throws ModelInternalException
	{
		// A node id of -1 gets a fresh struct instead of one stored in the plan
		if (_nodeId == -1)
			return new ActivityDefinitionStruct(_planImpl.getId());
		else
			return _planImpl.getNodeStruct(_nodeId);
	}

	/**
	 * Null and empty names are rejected, and at most 64 characters are allowed: 64 passes, 65
	 * throws.
	 */
	static void validateNodeName(String nodeName) throws ModelInternalException
	{
		if (nodeName == null || nodeName.length() == 0)
		{
			ModelInternalException sof = new ModelInternalException(19508);
			Log.println(0, "NodeImpl.validateNodeName: " +
					sof);
			throw sof;
		}
		if (nodeName.length() > 64)
		{
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.8");
			sof.setParam(1, nodeName);
			sof.setParam(2, Integer.toString(64));
			Log.println(0, "NodeImpl.validateNodeName: " +
					sof);
			throw sof;
		}
	}

	/**
	 * The accepted codes are 0, 1, 2 and 4 through 14; 3 and anything outside that range throw.
	 */
	static void validateNodeType(int type) throws ModelException
	{
		if (type != 0 &&
				type != 1 &&
				type != 2 &&
				type != 4 &&
				type != 7 &&
				type != 8 &&
				type != 6 &&
				type != 5 &&
				type != 9 &&
				type != 10 &&
				type != 11 &&
				type != 12 &&
				type != 13 &&
				type != 14)
		{
			String nodeType = Integer.toString(type);

			ModelException sof = new ModelException(18065L, nodeType);
			Log.println(0, "NodeImpl.validateNodeType: " +
					sof);
			throw sof;
		}
	}

	/**
	 * Types without a branch get an empty array, never null. Any failure while building or
	 * encoding the XML is reported as ModelException 18088.
	 */
	static byte[] getDefaultPrivateData(int nodeType) throws ModelException
	{
		try
		{
			byte[] privateData = null;
			if (nodeType == 5)
			{
				ConditionSplitDPD cspd = new ConditionSplitDPD();
				String StrPrivateData = ConditionSplitDPD.convertToXML(cspd);
				privateData = StrPrivateData.getBytes("UTF-8");
			}
			else if (nodeType == 7 || nodeType == 11)
			{
				SubProcessPD sppd = new SubProcessPD();
				// Both of these branches seed exactly one blank DataMapping, not an empty list.
				sppd.addDataMapping(new DataMapping());
				String StrPrivateData = SubProcessPD.convertToXML(sppd);
				privateData = StrPrivateData.getBytes("UTF-8");
			}
			else if ( nodeType == 9)
			{
				ChainedProcessPD cppd = new ChainedProcessPD();
				cppd.addDataMapping(new DataMapping());
				String StrPrivateData = ChainedProcessPD.convertToXML(cppd);
				privateData = StrPrivateData.getBytes("UTF-8");
			}
			else if(nodeType == 10)
			{
				VotingSpecDPD vspd = new VotingSpecDPD();
				// The rule vector is set explicitly so the XML is built from an empty list rather
				// than a null one.
				vspd.votingRuleVec = new Vector<>();
				String StrPrivateData = VotingSpecDPD.convertToXML(vspd);
				privateData = StrPrivateData.getBytes("UTF-8");

			}
			else
			{
				privateData = new byte[0];
			}   
			return privateData;
		}
		catch (Exception e)
		{
			ModelException sof = new ModelException(18088, e);
			Log.println(0, "NodeImpl.getDefaultPrivateData: " +
					sof);
			throw sof;
		}
	}

	/**
	 * Always throws and never returns, so in the callers' catch blocks nothing after the call
	 * runs, and code after the try is reached only on success. A ModelInternalException is
	 * rethrown as is; any other exception is wrapped.
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException
	{
		ModelInternalException newEx = null;
		if (e instanceof ModelInternalException)
		{
			newEx = (ModelInternalException) e;
		}
		else if (e instanceof ModelException)
		{
			newEx = new ModelInternalException(e);
		}
		else if (e instanceof IflowException)
		{
			newEx = new ModelInternalException(e);
		}
		else
		{
			newEx = new ModelInternalException(e, 18350, "");
		}
		Log.println(0, "NodeImpl.wrapAndThrow: " + newEx);
		throw newEx;
	}

	/**
	 * Logs only; callers then fall back to false, null or -1 instead of passing the failure on.
	 */
	private void swallowException(Exception e)
	{
		Log.println(0, "NodeImpl.swallowException: " + e);
	}


	public boolean supportConditionSpec()
	{
		Log.println(2, "NodeImpl.supportConditionSpec(): Started");

		try
		{
			long type = getMyStruct().activityTypeId;

			if (type != 5)
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			swallowException(e);
		}

		Log.println(2, "NodeImpl.supportConditionSpec(): Completed");
		return false;
	}

	public boolean supportForm()
	{
		Log.println(2, "NodeImpl.supportForm(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type != 2 &&
					type != 0 &&
					type != 10 &&
					type != 13)
			{
				Log.println(2, "NodeImpl.supportForm(): Completed");
				return false;
			}
			Log.println(2, "NodeImpl.supportForm(): Completed");
			return true;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}
		Log.println(2, "NodeImpl.supportForm(): Completed");
		return false;
	}

	/**
	 * Same type set as supportEpilogueJavaActionSet; keep the two in step.
	 */
	public boolean supportEpilogueScript()
	{
		Log.println(2, "NodeImpl.supportEpilogueScript(): Started");

		try
		{
			long type = getMyStruct().activityTypeId;
			if (type == 2 ||
					type == 6 ||
					type == 4 ||
					type == 8 ||
					type == 5 ||
					type == 10 ||
					type == 7 ||
					type == 9 ||
					type == 11 ||
					type == 12 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportEpilogueScript(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportEpilogueScript(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportEpilogueScript(): Completed");
		return false;
	}

	/**
	 * Same type set as supportPrologueJavaActionSet. It is the epilogue set without 4 and 6.
	 */
	public boolean supportPrologueScript()
	{
		Log.println(2, "NodeImpl.supportPrologueScript(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;


			if (type == 2 ||
					type == 8 ||
					type == 5 ||
					type == 7 ||
					type == 9 ||
					type == 10 ||
					type == 11 ||
					type == 12 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportPrologueScript(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportPrologueScript(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportPrologueScript(): Completed");
		return false;
	}

	/**
	 * Same type set as supportRoleScript and supportRoleJavaActionSet.
	 */
	public boolean supportRole()
	{
		Log.println(2, "NodeImpl.supportRole(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 2 ||
					type == 10 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportRole(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportRole(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportRole(): Completed");
		return false;
	}

	public boolean supportRoleScript()
	{

		Log.println(2, "NodeImpl.supportRoleScript(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 2 ||
					type == 10 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportRoleScript(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportRoleScript(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}
		Log.println(2, "NodeImpl.supportRoleScript(): Completed");
		return false;
	}

	public boolean supportSubProcess()
	{
		Log.println(2, "NodeImpl.supportSubProcess(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 7)
			{
				Log.println(2, "NodeImpl.supportSubProcess(): Completed");
				return true;
			}
			Log.println(2, "NodeImpl.supportSubProcess(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);    
		}
		Log.println(2, "NodeImpl.supportSubProcess(): Completed");
		return false;
	}



	/**
	 * Unlike the other support checks, this one has no catch, so a failed struct lookup reaches
	 * the caller instead of becoming false.
	 */
	public boolean supportRemoteSubProcess() throws ModelException
	{
		Log.println(2, "NodeImpl.supportRemoteSubProcess(): Started");
		long type = getMyStruct().activityTypeId;

		if (type == 11)
		{
			Log.println(2, "NodeImpl.supportRemoteSubProcess(): Completed");
			return true;
		}
		Log.println(2, "NodeImpl.supportRemoteSubProcess(): Completed");
		return false;
	}

	public boolean supportChainedProcess()
	{
		Log.println(2, "NodeImpl.supportChainedProcess(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 9)
			{
				Log.println(2, "NodeImpl.supportChainedProcess(): Completed");
				return true;
			}
			Log.println(2, "NodeImpl.supportChainedProcess(): Completed");
			return false;

		}
		catch (Exception e)
		{
			swallowException(e);
		}
		Log.println(2, "NodeImpl.supportChainedProcess(): Completed");
		return false;
	}

	protected boolean isCompoundNode()
	{
		Log.println(2, "NodeImpl.supportCompoundNode(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 13)
			{
				Log.println(2, "NodeImpl.supportCompoundNode(): Completed");
				return true;
			}
			Log.println(2, "NodeImpl.supportCompoundNode(): Completed");
			return false;

		}
		catch (Exception e)
		{
			swallowException(e);
		}
		Log.println(2, "NodeImpl.supportCompoundNode(): Completed");
		return false;
	}

	public boolean supportDelay()
	{
		Log.println(2, "NodeImpl.supportDelay(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 8)
			{
				Log.println(2, "NodeImpl.supportDelay(): Completed");
				return true;
			}
			Log.println(2, "NodeImpl.supportDelay(): Completed");
			return false;          
		}
		catch (Exception e)
		{
			swallowException(e);
		}
		Log.println(2, "NodeImpl.supportDelay(): Completed");
		return false;
	}

	public boolean supportTimer()
	{
		Log.println(2, "NodeImpl.supportTimer(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 2 ||
					type == 8 ||
					type == 10 ||
					type == 12 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportTimer(): Completed");
				return true;
			}
			Log.println(2, "NodeImpl.supportTimer(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);
		}
		Log.println(2, "NodeImpl.supportTimer(): Completed");
		return false;
	}



	public boolean supportEpilogueJavaActionSet()
	{
		Log.println(2, "NodeImpl.supportEpilogueJavaActionSet(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 2 ||
					type == 6 ||
					type == 4 ||
					type == 8 ||
					type == 5 ||
					type == 10 ||
					type == 7 ||
					type == 9 ||
					type == 11 ||
					type == 12 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportEpilogueJavaActionSet(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportEpilogueJavaActionSet(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportEpilogueJavaActionSet(): Completed");
		return false;
	}

	public boolean supportPrologueJavaActionSet()
	{
		Log.println(2, "NodeImpl.supportPrologueJavaActionSet(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;


			if (type == 2 ||
					type == 8 ||
					type == 5 ||
					type == 7 ||
					type == 9 ||
					type == 10 ||
					type == 11 ||
					type == 12 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportPrologueJavaActionSet(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportPrologueJavaActionSet(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportPrologueJavaActionSet(): Completed");
		return false;
	}

	public boolean supportRoleJavaActionSet()
	{
		Log.println(2, "NodeImpl.supportRoleJavaActionSet(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;

			if (type == 2 ||
					type == 10 ||
					type == 13)
			{
				Log.println(2, "NodeImpl.supportRoleJavaActionSet(): Completed");
				return true;
			}

			Log.println(2, "NodeImpl.supportRoleJavaActionSet(): Completed");
			return false;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}

		Log.println(2, "NodeImpl.supportRoleJavaActionSet(): Completed");
		return false;
	}

	public boolean supportVoting()
	{

		Log.println(2, "NodeImpl.supportVoting(): Started");
		try
		{
			long type = getMyStruct().activityTypeId;
			if (type == 10)
			{
				Log.println(2, "NodeImpl.supportVoting(): Completed");
				return true;
			}
			else
			{
				Log.println(2, "NodeImpl.supportVoting(): Completed");
				return false;
			}
		}
		catch (Exception e)
		{
			swallowException(e);        
		}
		Log.println(2, "NodeImpl.supportVoting(): Completed");
		return false;
	}

	public long getNodeId()
	{
		return this._nodeId;
	}


	public String getName()
	{
		Log.println(2, "NodeImpl.getName(): Started");
		try
		{
			Log.println(2, "NodeImpl.getName(): Completed");
			return getMyStruct().label;
		}
		catch (Exception e)
		{
			swallowException(e);        
		}
		Log.println(2, "NodeImpl.getName(): Completed");
		return null;
	}

	public String getDesc()
	{
		Log.println(2, "NodeImpl.getDesc(): Started");
		try
		{
			Log.println(2, "NodeImpl.getDesc(): Completed");
			return getMyStruct().description;
		}
		catch (Exception e)
		{
			swallowException(e);    
		}
		Log.println(2, "NodeImpl.getDesc(): Completed");
		return null;
	}

	/**
	 * The long type id is narrowed to int. The -1 returned on failure is not a code that
	 * validateNodeType accepts, so callers can tell it apart from a real type.
	 */
	public int getType()
	{
		Log.println(2, "NodeImpl.getType(): Started");
		try
		{
			Log.println(2, "NodeImpl.getType(): Completed");
			return (int) getMyStruct().activityTypeId;
		}
		catch (Exception e)
		{
			swallowException(e);
		}
		Log.println(2, "NodeImpl.getType(): Completed");
		return -1;
	}

	/**
	 * Unlike setName and setDesc, this checks neither edit mode nor validateNodeType, so callers
	 * must do both before calling if they need them.
	 */
	public void setType(int newType) throws ModelException
	{
		Log.println(2, "NodeImpl.setType(" + newType + "): Started");
		getMyStruct().activityTypeId = newType;
		Log.println(2, "NodeImpl.setType(): Completed");
	}

	/**
	 * The name is validated before the edit-mode check, so a bad name is reported even when the
	 * plan is not being edited, and it throws a ModelInternalException directly instead of going
	 * through wrapAndThrow.
	 */
	public void setName(String nodeName) throws ModelInternalException
	{
		Log.println(2, "NodeImpl.setName(" + nodeName + "): Started");
		validateNodeName(nodeName);
		try
		{
			if (!_planImpl.isInEditMode())
			{
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setName: " +
						sof);
				throw sof;
			}

			if (nodeName.length() > 64)
			{
				ModelException sof = new ModelException(18040);
				sof.setParam(0, "ibpm18043.param.8");
				sof.setParam(1, nodeName);
				sof.setParam(2, Integer.toString(64));
				Log.println(0, "NodeImpl.setName: " +
						sof);
				nodeName = nodeName.substring(0, 64);
			}
			getMyStruct().label = nodeName;
		}
		catch (Exception e)
		{
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.setName(): Completed");
	}

	/**
	 * Null is rejected but an empty description is accepted. Up to 256 characters are allowed: 256
	 * passes, 257 throws.
	 */
	public void setDesc(String nodeDesc) throws ModelInternalException
	{
		Log.println(2, "NodeImpl.setDesc(" + nodeDesc + "): Started");
		try
		{
			if (!_planImpl.isInEditMode())
			{
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setDesc: " +
						sof);
				throw sof;
			}

			if (nodeDesc == null)
			{
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.setDesc: " +
						sof);
				throw sof;
			}

			if (nodeDesc.length() > 256)
			{
				ModelException sof = new ModelException(18043);
				sof.setParam(0, "ibpm18043.param.9");
				sof.setParam(1, nodeDesc);
				sof.setParam(2, Integer.toString(256));
				Log.println(0, "NodeImpl.setDesc: " +
						sof);
				throw sof;
			}
			getMyStruct().description = nodeDesc;
		}
		catch (Exception e)
		{
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.setDesc(): Completed");
	}

	public void setNodeInTxn(boolean inTxn)
	throws ModelInternalException
	{
		Log.println(2, "NodeImpl.setNodeInTxn( " + inTxn + " ): Started");
		// The edit-mode check comes before the write, so a plan that is not being edited keeps its
		// current flag.
		if (!_planImpl.isInEditMode())
		{
			ModelInternalException sof = new ModelInternalException(20016);
			Log.println(0, "NodeImpl.setDesc: " +
					sof);
			throw sof;
		}

		getMyStruct().inTxn = inTxn;
		Log.println(2, "NodeImpl.setNodeInTxn(): Completed");
	}

	public boolean getNodeTxnStatus()
	throws ModelInternalException
	{
		return getMyStruct().inTxn;
	}

	/**
	 * Null arguments and the name limit are checked before the edit-mode check. Empty strings,
	 * unsupported node type and duplicate names are checked after it, inside the try, and arrive
	 * wrapped by wrapAndThrow.
	 */
	public FormRef addForm(String formName, String formPath)
	throws WFServerException,
	WFInternalException,
	ModelInternalException
	{
		Log.println(2, "NodeImpl.addForm(" + formName + ", " + formPath + "): Started");
		if ((formName == null) ||
				(formPath == null))
		{
			ModelInternalException sof = new ModelInternalException(19508);
			Log.println(0, "NodeImpl.addForm: " +
					sof);
			throw sof;
		}

		if (formName.length() > 64)
		{
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.10");
			sof.setParam(1, formName);
			sof.setParam(2, Integer.toString(64));
			Log.println(0, "NodeImpl.addForm: " +
					sof);
			throw sof;
		}

		// The 256-character path limit applies only when the plan asks for it; otherwise a path of
		// any length is taken.
		if((formPath.length() > 256) && _planImpl.isValidateFormPathLength()) {
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.7");
			sof.setParam(1, formPath);
			sof.setParam(2, Integer.toString(256));
			Log.println(0, "NodeImpl.addForm: " +
					sof);
			throw sof;
		}

		FormRef formRef = null;
		try
		{
			if (!_planImpl.isInEditMode())
			{
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}
			// Empty name or path is reported as 18036 with the 19508 cause attached, unlike the
			// null case above, which throws 19508 alone.
			if (formName.length() == 0)
			{
				ModelException innerSof = new ModelException(19508);
				innerSof.setParam(0, "ibpm19508.param.8");
				ModelException sof =
					new ModelException(18036, innerSof);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}
			if (formPath.length() == 0)
			{
				ModelException innerSof = new ModelException(19508);
				innerSof.setParam(0, "ibpm19508.param.7");
				ModelException sof =
					new ModelException(18036, innerSof);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}

			// Only node types for which supportForm is true may hold forms; this check is skipped
			// on no path before the list is changed.
			if (!supportForm())
			{
				ModelException sof = new ModelException(18036L, formName);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}
			FileListPD forms = getFileListPD();
			// Form names are unique per node; adding a name that is already present throws 18082
			// instead of replacing the entry.
			if (forms.getFileListElement(formName) != null)
			{
				ModelException sof = new ModelException(18082L, formName);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}

			FileListElement element = new FileListElement(formName, formPath);
			if (forms.getFileListElement(element.name)==null)
			{
				forms.addFileListElement(element);
			} else {
				forms.modifyFileListElement(element);
			}
			// The list is changed on a copy obtained from getFileListPD and written back here;
			// without this call the added element is not passed back to the node.
			setFileListPD(forms);

			// The returned reference carries plan, node id and name, not the element itself.
			formRef = new FormRefImpl(_planImpl, _nodeId, formName);
		}
		catch (Exception e)
		{
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.addForm(): Completed");
		return formRef;
	}


	/**
	 * No edit-mode check, so this works on plans that are not being edited. Failures from
	 * getFileListPD reach the caller.
	 */
	protected boolean formExists(String formName)
	throws ModelInternalException 
	{

		Log.println(2, "NodeImpl.formExists(" + formName + "): Started");

		FileListPD forms = getFileListPD();

		if (forms.getFileListElement(formName) == null) 
		{
			Log.println(2, "NodeImpl.formExists(): Completed");
			return false;
		}
		else 
		{
			Log.println(2, "NodeImpl.formExists(): Completed");
			return true;
		}
		
	}

}
