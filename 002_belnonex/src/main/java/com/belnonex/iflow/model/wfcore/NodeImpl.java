/*
 * Lets a plan's workflow node be read and edited: each node object holds only a reference to its
 * plan and a node id, and every getter or setter looks up the node's activity definition struct
 * through the plan and works on its fields directly. Methods named support* check the struct's
 * activity type id and decide which features a node may use; the matching getters and setters
 * throw when that check fails. Feature data that has no field of its own is kept as UTF-8 XML:
 * forms in formPath, and sub-process mappings, condition branches or voting rules in privateData.
 * Each edit of that data decodes the XML, changes it and encodes it back. Timers and triggers are
 * written through the plan's process definition proxy. Most setters first require the plan to be
 * in edit mode.
 */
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
import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.server.privatedata.definitionpd.DataMappingElement;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.Plan;
import java.awt.Point;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct;
import com.belnonex.iflow.model.workflow.TimerDef;
import java.util.ArrayList;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.VotingRule;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.UpperLeftPointConverter;
import com.belnonex.iflow.common.dataobjects.TriggerTypeValues;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.workflow.TriggerDef;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.model.workflow.JavaAction;
import java.awt.Dimension;
import java.util.List;

/**
 * Holds no node data of its own beyond the plan reference and the id, so any number of NodeImpl
 * objects for the same id see the same struct, and equals treats them as one node.
 */
public class NodeImpl implements Node
{

	/**
	 * Marker string "@"; setRole rejects roles that start with this same character on
	 * compound-type nodes, but writes it there as a literal.
	 */
	private static final String AGENT_IDENTIFIER = "@";
	/**
	 * Key used to fetch this node's struct from the plan; -1 makes getMyStruct build a new struct
	 * on each call, and equals never treats two different objects with id -1 as equal.
	 */
	private long _nodeId;
	/**
	 * Owning plan; it supplies the struct lookup, the edit-mode flag, the session synchronizer,
	 * the definition proxy and the change notifications.
	 */
	private PlanImpl _planImpl = null;

	protected JavaActionSet epilogueJavaActionSet = null;
	protected JavaActionSet prologueJavaActionSet = null;
	protected JavaActionSet roleJavaActionSet = null;
	protected JavaActionSet suspendNodeJavaActionSet = null;
	protected JavaActionSet resumeNodeJavaActionSet = null;
	protected JavaActionSet abortNodeJavaActionSet = null;
	protected JavaActionSet errorNodeJavaActionSet = null;
	
	/**
	 * Only stores the references; the plan is not asked whether the id exists, so a bad id shows
	 * up later as an exception from getMyStruct.
	 */
	NodeImpl(PlanImpl planImpl, long nodeId)
	{
		Log.println(2, "NodeImpl(planImpl, " + nodeId + "): Inside Constructor");
		_planImpl = planImpl;
		_nodeId = nodeId;
	}

	/**
	 * Nothing is cached: every accessor calls this again, so getPosition, for example, does two
	 * lookups for posX and posY. With id -1 each call returns a different new struct, so a value
	 * written through one call is not seen by the next; setType(5) followed by getType() returns
	 * the fresh struct's default type.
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
	 * Name must have 1 to 64 characters: null or "" throws 19508, and a 65-character name throws
	 * 18043 with the message key, the name and the limit "64" as parameters; exactly 64 characters
	 * passes.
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
	 * Accepts 0, 1, 2 and 4 through 14; 3, any negative value and anything above 14 are refused.
	 * For example, type 3 throws ModelException 18065 with the text "3" as its parameter.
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
	 * Builds the privateData bytes a node of the given type starts with, so later XML reads have a
	 * well-formed document to parse. Types with no type-specific data get a zero-length array, not
	 * null. Any failure, including an encoding error, is thrown as ModelException 18088 with the
	 * cause attached.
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
				// Seeds one empty DataMapping, which convertPrivateDataToSubProcessNode later
				// reads through getDataMapping before it lists the mapping elements.
				sppd.addDataMapping(new DataMapping());
				String StrPrivateData = SubProcessPD.convertToXML(sppd);
				privateData = StrPrivateData.getBytes("UTF-8");
			}
			else if ( nodeType == 9)
			{
				ChainedProcessPD cppd = new ChainedProcessPD();
				// Same seeding as for sub-processes, read back later by
				// convertPrivateDataToChainedProcessNode.
				cppd.addDataMapping(new DataMapping());
				String StrPrivateData = ChainedProcessPD.convertToXML(cppd);
				privateData = StrPrivateData.getBytes("UTF-8");
			}
			else if(nodeType == 10)
			{
				VotingSpecDPD vspd = new VotingSpecDPD();
				// The voting methods below call size() on votingRuleVec after parsing, so the
				// default spec starts with an empty rule list rather than none.
				vspd.votingRuleVec = new Vector<>();
				String StrPrivateData = VotingSpecDPD.convertToXML(vspd);
				privateData = StrPrivateData.getBytes("UTF-8");

			}
			else
			{
				// Types without private data get an empty array, not null; the readers turn this
				// into an empty string before parsing.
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
	 * Never returns normally: it logs and throws every time, so any return statement after a call
	 * to it only satisfies the compiler. A ModelInternalException is rethrown as it is.
	 * ModelException and IflowException are wrapped with the original as cause. Anything else,
	 * such as a ClassCastException or NullPointerException, becomes error 18350 with an empty
	 * parameter.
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
	 * Logs the exception at level 0 and drops it; callers then fall through to their default
	 * result, such as false, null, -1 or "".
	 */
	private void swallowException(Exception e)
	{
		Log.println(0, "NodeImpl.swallowException: " + e);
	}


	/**
	 * True only for type 5, the type whose privateData holds a ConditionSplitDPD; if the struct
	 * cannot be read the exception is logged and the answer is false.
	 */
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

	/**
	 * Forms are allowed on types 0, 2, 10 and 13 only; every form method below asks this first,
	 * and a failed struct lookup counts as not supported.
	 */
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
	 * Epilogue scripts are allowed on eleven types: 2, 4, 5, 6, 7, 8, 9, 10, 11, 12 and 13. Types
	 * 0, 1 and 14 are not in the list. supportEpilogueJavaActionSet uses the same list.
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
	 * Prologue scripts are allowed on types 2, 5, 7, 8, 9, 10, 11, 12 and 13; compared with the
	 * epilogue list, types 4 and 6 are missing. supportPrologueJavaActionSet uses the same nine
	 * types.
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
	 * Roles are allowed on types 2, 10 and 13, the same three types that supportRoleScript and
	 * supportRoleJavaActionSet accept.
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

	/**
	 * Same type test as supportRole; getRoleScript and setRoleScript use it as their gate.
	 */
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

	/**
	 * Only type 7; type 11 is checked separately by supportRemoteSubProcess, and the data-mapping
	 * methods accept either one.
	 */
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
	 * Unlike the other support checks, a failed struct lookup is not swallowed here: the
	 * ModelInternalException from getMyStruct goes on to the caller, so getDataMappingElements and
	 * setSubPlanURI can throw from this check.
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

	/**
	 * Only type 9; the chained-plan getters and setters and the chained branch of the data-mapping
	 * methods depend on it.
	 */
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

	/**
	 * True only for type 13; the child-node methods use it to refuse children on any other node.
	 * Its log lines use the name supportCompoundNode.
	 */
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

	/**
	 * Only type 8 reports delay support.
	 */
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

	/**
	 * Timers are allowed on types 2, 8, 10, 12 and 13; setTimers and addTimer check this, while
	 * removeTimer and reorderTimers do not.
	 */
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



	/**
	 * Same eleven-type list as supportEpilogueScript; allowsJavaActionSet returns this for
	 * occasion 514.
	 */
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

	/**
	 * Same nine types as supportPrologueScript; allowsJavaActionSet returns this for occasion 513.
	 */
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

	/**
	 * Same three types as supportRole; allowsJavaActionSet returns this for occasion 515.
	 */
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

	/**
	 * Only type 10; every voting-rule, default-choice and evaluation-order method except the
	 * protected add and delete helpers checks it first.
	 */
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


	/**
	 * Returns the struct's label; the Completed line is logged before the lookup. If the lookup
	 * fails, null is returned instead.
	 */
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

	/**
	 * Returns the struct's description, or null when the struct cannot be read.
	 */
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
	 * The stored type is a long and is cast to int here; -1, which is not a valid type, signals
	 * that the struct could not be read.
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
	 * Only the type id is written. privateData keeps whatever XML the previous type had;
	 * getDefaultPrivateData is the helper that builds a type's starting XML. Every support* answer
	 * changes at once, because they all read this field.
	 */
	public void setType(int newType) throws ModelException
	{
		Log.println(2, "NodeImpl.setType(" + newType + "): Started");
		getMyStruct().activityTypeId = newType;
		Log.println(2, "NodeImpl.setType(): Completed");
	}

	/**
	 * validateNodeName runs before the try block, so its 19508 or 18043 reaches the caller
	 * unchanged. The edit-mode failure inside the block is a ModelException and is turned into a
	 * ModelInternalException by wrapAndThrow.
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
			// Written through a fresh lookup; no change event is fired for a rename.
			getMyStruct().label = nodeName;
		}
		catch (Exception e)
		{
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.setName(): Completed");
	}

	/**
	 * Check order is edit mode, null, then length: a null description while not in edit mode
	 * reports 20016. An empty string is accepted, and 256 characters is the most allowed.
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

	/**
	 * Only the edit-mode check guards this flag; the node type is not consulted.
	 */
	public void setNodeInTxn(boolean inTxn)
	throws ModelInternalException
	{
		Log.println(2, "NodeImpl.setNodeInTxn( " + inTxn + " ): Started");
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

	/**
	 * Reads the transaction flag straight from the struct, with no type or mode check.
	 */
	public boolean getNodeTxnStatus()
	throws ModelInternalException
	{
		return getMyStruct().inTxn;
	}

	public FormRef addForm(String formName, String formPath)
	throws WFServerException,
	WFInternalException,
	ModelInternalException
	{
		// Checks run in this order: null arguments, name length, path length, then edit mode,
		// empty strings, type support and duplicates. The first three are thrown directly as
		// ModelInternalException; the later ones are ModelExceptions that wrapAndThrow rewraps.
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

		// The 256-character path limit applies only while the plan's form-path-length validation
		// is on; with it off, a 300-character path is accepted.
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
			// An empty name or path is reported as 18036 with a 19508 cause whose parameter key
			// names the field.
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

			if (!supportForm())
			{
				ModelException sof = new ModelException(18036L, formName);
				Log.println(0, "NodeImpl.addForm: " +
						sof);
				throw sof;
			}
			// The form list is decoded from the struct's formPath XML on every call and written
			// back below; changing the decoded object alone does not change the node.
			FileListPD forms = getFileListPD();
			// Form names are unique per node: adding a name that is already present throws 18082
			// and leaves the list unchanged.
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
			// Encodes the list to XML and stores it in formPath; without this step the new element
			// would exist only in the decoded object.
			setFileListPD(forms);

			// The returned reference is built from the plan, node id and form name, not from the
			// stored element.
			formRef = new FormRefImpl(_planImpl, _nodeId, formName);
		}
		catch (Exception e)
		{
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.addForm(): Completed");
		return formRef;
	}


	protected boolean formExists(String formName)
	throws ModelInternalException 
	{

		// Unlike addForm and getForm, this helper makes no support or edit-mode check; it only
		// looks the name up in the decoded list.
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


    
    ///////////////////////////////
    // Workflow SDK access methods
    ///////////////////////////////
    
    /**
     * Returns a {@link com.belnonex.iflow.model.workflow.FormRef FormRef} representing
     * the form with the given name that is associated with the node.
     *
     * @param name The name of the form to be retrieved.
     * @return     The form associated with the node with the name specified by 
     *             the name string, or null if no form with the specified name is found.
     */
    public FormRef getForm(String name) {
        // Every failure is swallowed, including the 18103 thrown for nodes that do not support
        // forms, so the caller gets null both for an unknown name and for an unsupported node.
        Log.println(2, "NodeImpl.getForm("+name+"): Started");
        FormRef frm = null;
        try {
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18103, getName());
                Log.println(0, "NodeImpl.getForms: "+sof);
                throw sof;
            }
            FileListPD forms = getFileListPD();
            FileListElement fle = forms.getFileListElement(name);
            if(fle != null)
                frm = new FormRefImpl(_planImpl, _nodeId, name);
        }
        catch (Exception e) { swallowException(e); }
        Log.println(2, "NodeImpl.getForm(): Completed");
        return frm;
    }
    
    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.FormRef FormRef}
     * containing the forms associated with a node.
     *
     * @return            The forms associated with the node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>This node does not support forms. (18103)</LI>
     * </UL>
     */
    public FormRef[] getForms() throws ModelInternalException {
        Log.println(2, "NodeImpl.getForms(): Started");
        FormRef[] frms = null;
        // The support check is outside the try block, so 18103 is thrown directly. A node with no
        // forms yields a zero-length array, whose runtime type is FormRefImpl[].
        if(!supportForm()) {
            ModelInternalException sof = new ModelInternalException(18103, getName());
            Log.println(0, "NodeImpl.getForms: "+sof);
            throw sof;
        }
        
        try {
            FileListPD fileListPD = getFileListPD();
            FileListElement[] ffs_fles = fileListPD.getAllFileListElements();
            frms = new FormRefImpl[ffs_fles.length];
            for(int i=0; i < ffs_fles.length; i++) {
                frms[i] = new FormRefImpl(_planImpl, _nodeId, ffs_fles[i].name);
            }
        }
        catch (Exception e) { wrapAndThrow(e); }
        Log.println(2, "NodeImpl.getForms(): Completed");
        return frms;
    }
    
    /**
     * Replaces the forms of a node with the forms specified by the forms parameter.
     *
     * @param frms	forms to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The forms array is null. (19508)</LI>
     * <LI>At least one of the FormRef instances in the array is null.
     * (19508)</LI>
     * <LI>At least one of the name or path of the FormRef instances
     * 	   in the array is null. (19508)</LI>
     * <LI>At least one of the name of the FormRef instances in the array is
     *     longer than 64. (18043)</LI>
     * <LI>At least one of the path of the FormRef instances in the array is
     *     longer than 256 while form path length validation is on. (18043)</LI>
     * <LI>The plan is not in edit mode. (20016)</LI>
     * <LI>This node does not support forms. (18055)</LI>
     * </UL>
     */
    public void setForms(FormRef[] frms) throws ModelInternalException {
        // Locks the session's synchronizer for the whole replacement, so it cannot interleave with
        // other methods that lock the same object, such as removeForm, setPosition or setRole.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setForms(): Started");
            if(frms == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            // Every entry is checked before the edit-mode and support checks, so a null entry is
            // reported as 19508 even when the plan is not editable.
            for(int f=0; f < frms.length; f++){
                if(frms[f] == null || frms[f].getName() == null || frms[f].getPath() == null) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
                if(frms[f].getName().length() > 64) {
                    ModelInternalException sof = new ModelInternalException(18043);
                    sof.setParam(0, "ibpm18043.param.10");
                    sof.setParam(1, frms[f].getName());
                    sof.setParam(2, Integer.toString(64));
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
                if(frms[f].getPath().length() > 256 && _planImpl.isValidateFormPathLength()) {
                    ModelInternalException sof = new ModelInternalException(18043);
                    sof.setParam(0, "ibpm18043.param.7");
                    sof.setParam(1, frms[f].getPath());
                    sof.setParam(2, Integer.toString(256));
                    Log.println(0, "NodeImpl.setForms: "+sof);
                    throw sof;
                }
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18055, getName());
                Log.println(0, "NodeImpl.setForms: "+sof);
                throw sof;
            }
            try {
                // A new list is built, so the node ends up with exactly the given forms; any form
                // missing from the array is removed.
                FileListPD ffs = new FileListPD();
                int nForms = frms.length;
                for(int i=0; i<nForms; i++) {
                    // Each FormRef is cast to FormRefImpl and moved to this node with
                    // setContainer; any other FormRef implementation fails the cast, and
                    // wrapAndThrow reports it as 18350.
                    FileListElement fle = new FileListElement(frms[i].getName(), frms[i].getPath());
                    ffs.addFileListElement(fle);
                    ((FormRefImpl)frms[i]).setContainer(_planImpl, _nodeId);
                }
                setFileListPD(ffs);
            }
            catch (Exception e) { wrapAndThrow(e); }
            Log.println(2, "NodeImpl.setForms(): Completed");
        }
    }

    /**
     * An empty formPath means no forms and gives a new empty list. Otherwise the bytes are decoded
     * as UTF-8 and parsed. An encoding failure becomes 19604, and any parse or cast failure is
     * rethrown through wrapAndThrow.
     */
    private FileListPD getFileListPD() throws ModelInternalException {
		FileListPD fileList = null;
		try {
			byte[] formPath = getMyStruct().formPath;
			if (formPath.length > 0) {
				String str = null;
				try {
					str = new String(getMyStruct().formPath, "UTF-8");
				} catch (UnsupportedEncodingException encodingEx) {
					ModelException sof = new ModelException(19604, encodingEx);
					Log.println(0, "getFileListPD: " + sof.getMessage());
					throw sof;
				}
				fileList = (FileListPD) FileListPD.convertFromXML(str);
			} else {
				fileList = new FileListPD();
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}

		return fileList;
	}

    /**
     * Replaces the whole formPath with the encoded list; all form edits end here.
     */
    private void setFileListPD(FileListPD fileListPD) throws ModelException {
        try {
            String str = FileListPD.convertToXML(fileListPD);
            getMyStruct().formPath = str.getBytes("UTF-8");
        }
        catch (Exception e) { wrapAndThrow(e); }
    }

    /**
     * Removes a form from a node.
     * 
     * @param formName Name of the form.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>If  formName is null. (19508)</LI>
	 * <LI>The plan is not in edit mode. (20016)</LI>
	 * <LI>This node does not support forms. (18029)</LI>     
     * <LI>The form specified by the formName parameter is not associated
     * 	   with this node. (18308)</LI>
     * </UL>
     */
    public void removeForm(String formName)
    throws WFServerException, WFInternalException, ModelInternalException {
        // Check order is null name, edit mode, then type support; only then is the list decoded
        // and the name looked up, so an unknown name gives 18308.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.removeForm("+formName+"): Started");
            if(formName == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            if(!supportForm()) {
                ModelInternalException sof = new ModelInternalException(18029, formName);
                Log.println(0, "NodeImpl.removeForm: "+sof);
                throw sof;
            }
            try {
                FileListPD _frms = getFileListPD();
                FileListElement fle = _frms.getFileListElement(formName);
                if(fle == null) {
                    ModelException sof = new ModelException(18308L, formName);
                    Log.println(0, "NodeImpl.removeForm: "+sof);
                    throw sof;
                }
                if (!_planImpl.isInEditMode()) {
                    ModelException innerSof = new ModelException(20016);
                    ModelException sof = new ModelException(18029, innerSof);
                    Log.println(0, "NodeImpl.removeForm: "+sof);
                    throw sof;
                }
                // The name is removed from the decoded list and the list is written back; other
                // forms keep their order.
                _frms.deleteFileListElement(formName);
                setFileListPD(_frms);
            }
            catch (Exception e) { wrapAndThrow(e); }
            Log.println(2, "NodeImpl.removeForm(): Completed");
        }
    }
    
    /**
     * Returns the plan containing the node.
     *
     * @return The plan containing this node.
     */
    public Plan getPlan() {
        return _planImpl;
    }
    
    ////////////////////////////
    // WFNode SDK access methods
    ////////////////////////////
    
    /**
     * Returns the position of the node's icon on the design canvas.
     *
     * @return The position of this node on the canvas, or null on error.
     */
    public Point getPosition() {
        // The struct stores the position as two shorts; null means the struct could not be read.
        Log.println(2, "NodeImpl.getPosition(): Started");
        try {
            Log.println(2, "NodeImpl.getPosition(): Completed");
            return new Point(getMyStruct().posX, getMyStruct().posY);
        }
        catch (Exception e) { swallowException(e); }
        Log.println(2, "NodeImpl.getPosition(): Completed");
        return null;
    }
    
    /**
     * Assigns a position for the node's icon on the design canvas.
     *
     * <p>
     * Nothing is changed if the plan is not in edit mode or if a coordinate
     * does not fit into a short; errors are logged, not thrown.
     * </p>
     *
     * @param pos The position of this node on the canvas.
     */
    public void setPosition(Point pos) {
        // Never throws: if the plan is not in edit mode it logs and returns, and a coordinate
        // outside the short range is swallowed too, so the caller cannot tell a move from a
        // refusal. The session synchronizer is held throughout.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setPosition(): Started");
            try {
                if (!_planImpl.isInEditMode()) {
                    Log.println(0, "NodeImpl.setPosition: 20016");
                    Log.println(2, "NodeImpl.setPosition(): Completed");
                    return;
                }
                // The range test guards the casts below: x = 40000 cast to short would give 40000
                // − 65536 = −25536, so values outside −32768..32767 are refused rather than
                // wrapped.
                if (pos.x < Short.MIN_VALUE || pos.x > Short.MAX_VALUE)
                    throw new ModelException(19508);
                if (pos.y < Short.MIN_VALUE || pos.y > Short.MAX_VALUE)
                    throw new ModelException(19508);
                getMyStruct().posX = (short) pos.x;
                getMyStruct().posY = (short) pos.y;
                // The plan is told only after both coordinates are stored, so listeners see the
                // final position.
                nodeMoved();
            }
            catch (Exception e) { swallowException(e); }
            Log.println(2, "NodeImpl.setPosition(): Completed");
        }
    }

    /**
     * Returns the epilogue script of the node.
     * 
     * @return The epilogue script of this node.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support an epilogue script (18056)</LI>
     * </UL>
     */
    public String getEpilogueScript()
    throws ModelInternalException {
        // The support check runs before the read, so 18056 is thrown even when the stored script
        // is empty.
        Log.println(2, "NodeImpl.getEpilogueScript(): Started");
        if (!supportEpilogueScript()) {
            ModelInternalException sof = new ModelInternalException(18056);
            Log.println(0, "NodeImpl.getEpilogueScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getEpilogueScript(): Completed");
        return getMyStruct().epilogueScript;
    }

    /**
     * Sets the epilogue script of the node.
     * 
     * @param script	epilogue script to be assigned.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support an epilogue script (18056)</LI>
     * </UL>
     */
    public void setEpilogueScript(String script)
    throws ModelInternalException {
        // null is stored as given; only edit mode and type support are checked.
        Log.println(2, "NodeImpl.setEpilogueScript("+script+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(20016);
            Log.println(0, "NodeImpl.setEpilogueScript: "+sof);
            throw sof;
        }
        if (!supportEpilogueScript()) {
            ModelInternalException sof = new ModelInternalException(18056);
            Log.println(0, "NodeImpl.setEpilogueScript: "+sof);
            throw sof;
        }
        getMyStruct().epilogueScript = script;
        Log.println(2, "NodeImpl.setEpilogueScript(): Completed");
    }
    
    /**
     * Returns the prologue user script of the node.
     *
     * <p>For more details about the prologue script, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @return The prologue script of this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a prologue script (18059)</LI>
     * </UL>
     */
    public String getPrologueScript()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getPrologueScript(): Started");
        if (!supportPrologueScript()) {
            ModelInternalException sof = new ModelInternalException(18059);
            Log.println(0, "NodeImpl.getPrologueScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getPrologueScript(): Completed");
        // The prologue script is kept in the struct's bodyScript field; the prologue Java action
        // set likewise lives in bodyJavaActionSet.
        return getMyStruct().bodyScript;
    }
    
    /**
     * Sets the prologue user script of the node.
     *
     * <p>For more details about the prologue script, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @param script	prologue script to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support prologue script (18059)</LI>
     * </UL>
     */
    public void setPrologueScript(String script)
    throws ModelInternalException {
        // Unlike setEpilogueScript, this setter holds the session synchronizer while checking and
        // writing.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setPrologueScript("+script+"): Started");
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setPrologueScript: "+sof);
                throw sof;
            }
            if (!supportPrologueScript()) {
                ModelInternalException sof = new ModelInternalException(18059);
                Log.println(0, "NodeImpl.setPrologueScript: "+sof);
                throw sof;
            }
            getMyStruct().bodyScript = script;
            Log.println(2, "NodeImpl.setPrologueScript(): Completed");
        }
    }

    /**
     * Returns the role for the node.
     *
     * @return The role for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a role (18057)</LI>
     * </UL>
     */
    public String getRole()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getRole(): Started");
        if (!supportRole()) {
            ModelInternalException sof = new ModelInternalException(18057);
            Log.println(0, "NodeImpl.getRole: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getRole(): Completed");
        // Returns the stored role string after the type check; no further lookup is made.
        return getMyStruct().role;
    }
    
    /**
     * Assigns a role name for the node.
     *
     * @param role	role to be assigned.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>If role is null. (19508)</LI>
     * <LI>role name must not start with "@" for a node of type 13. (30709)
     * <LI>The length of the role name exceed 200 characters. (18043)</LI>
     * <LI>The plan is not in edit mode. (20016)</LI>
     * <LI>If this node does not support a role (18057)</LI>
     * </UL>
     */
    public void setRole(String role)
    throws ModelInternalException {
        // Check order is null, then "@" on a compound node, then length, edit mode and type
        // support. For example, "@x" on a compound node gives 30709 even when the plan is not
        // editable, and a 201-character role gives 18043.
        synchronized(((WFSessionImpl)_planImpl.getSession()).getSynchronizer())
        {
            Log.println(2, "NodeImpl.setRole("+role+"): Started");
            if(role == null) {
                ModelInternalException sof = new ModelInternalException(19508);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            // getType swallows lookup errors and returns -1, so when the struct cannot be read
            // this test is skipped and a later check reports the error.
            if(getType() == TYPE_COMPOUND_ACTIVITY && role.startsWith("@")) {
                ModelInternalException sof = new ModelInternalException(30709);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            if(role.length() > 200) {
                ModelInternalException sof = new ModelInternalException(18043);
                sof.setParam(0, "ibpm18043.param.11");
                sof.setParam(1, role);
                sof.setParam(2, Integer.toString(200));
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            if (!_planImpl.isInEditMode()) {
                ModelInternalException sof = new ModelInternalException(20016);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            if(!supportRole()) {
                ModelInternalException sof = new ModelInternalException(18057);
                Log.println(0, "NodeImpl.setRole: "+sof);
                throw sof;
            }
            getMyStruct().role = role;
            // Of the setters in this class, only setRole fires nodeChanged; setPosition fires
            // nodeMoved instead.
            nodeChanged();
            Log.println(2, "NodeImpl.setRole(): Completed");
        }
    }

    /**
     * Set the node to be marked for expand groups or not.
     * Only nodes of type 2 or 13 accept this setting.
     * @param expandGroups true if to be expanded, false otherwise
     * @throws ModelException
     */
    public void markForExpandGroups(boolean expandGroups) throws ModelException {
        // Only types 2 and 13 accept the setting; any other type throws 18092 after the edit-mode
        // check.
        Log.println(2, "NodeImpl.markForExpandGroups("+expandGroups+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelException me = new ModelException(20016);
            Log.println(0, "NodeImpl.markForExpandGroups: "+me);
            throw me;
        }
        
        ActivityDefinitionStruct ads = getMyStruct();
        if (ads.activityTypeId != 2L &&
            ads.activityTypeId != 13L)
        {
            ModelException me = new ModelException(18092);
            Log.println(0, "NodeImpl.markForExpandGroups: "+me);
            throw me;
        }
        
        // ActivityFlags.setForExpandGroups receives the negation of the argument:
        // markForExpandGroups(true) passes false to it.
        ads.flags = ActivityFlags.setForExpandGroups(ads.flags, !expandGroups);
        Log.println(2, "NodeImpl.markForExpandGroups(): Completed");
    }

    /*
     * Return true if the node's flags carry an expand groups setting
     */
    public boolean isMarkedForExpandGroups() throws ModelException {
        // Reads the flag through ActivityFlags with no type check, so it answers for any node
        // type.
        ActivityDefinitionStruct ads = getMyStruct();
        return ActivityFlags.hasExpandGroupsSetting(ads.flags);
    }

    /**
     * Returns the role script for the node.
     *
     * <p>For more details about the role scripts, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     *
     * @return The role script for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If this node does not support a role script (18058)</LI>
     * </UL>
     */
    public String getRoleScript()
    throws ModelInternalException {
        Log.println(2, "NodeImpl.getRoleScript(): Started");
        if (!supportRoleScript()) {
            ModelInternalException sof = new ModelInternalException(18058);
            Log.println(0, "NodeImpl.getRoleScript: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getRoleScript(): Completed");
        // Returns the stored roleScript, which may be null, once the type check passes.
        return getMyStruct().roleScript;
    }
    
    /**
     * Sets the role script for the node.
     *
     * <p>For more details about the role scripts, please see
     * {@link com.belnonex.iflow.model.workflow.Node Node}.</p>
     * 
     * @param script	role script to be assigned.
     * 
     * @exception ModelInternalException
     * This exception is thrown for the following reasons:
     * <UL>
     * <LI>The plan is not in edit mode. (20016)</LI>     
     * <LI>If this node does not support role script (18058)</LI>
     * </UL>
     */
    public void setRoleScript(String script)
    throws ModelInternalException {
        Log.println(2, "NodeImpl.setRoleScript("+script+"): Started");
        if (!_planImpl.isInEditMode()) {
            ModelInternalException sof = new ModelInternalException(20016);
            Log.println(0, "NodeImpl.setRoleScript: "+sof);
            throw sof;
        }
        if (!supportRoleScript()) {
            ModelInternalException sof = new ModelInternalException(18058);
            Log.println(0, "NodeImpl.setRoleScript: "+sof);
            throw sof;
        }
        // null is stored as given; only edit mode and type support are checked.
        getMyStruct().roleScript = script;
        Log.println(2, "NodeImpl.setRoleScript(): Completed");
    }

    /**
     * Adds a new {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * from this node to the given node into the
     * {@link com.belnonex.iflow.model.workflow.Plan Plan} object,
     * then returns the new Arrow.
     * 
     * @param name Name of the arrow.
     * @param to	target Node of the newly created Arrow.
     * 
     * @return The new Arrow.
     * 
     * @exception ModelException
     * Thrown by the plan when the arrow cannot be added.
     */
    public com.belnonex.iflow.model.workflow.Arrow addArrow(String name, com.belnonex.iflow.model.workflow.Node to)
    throws ModelException {
        // The plan creates and stores the arrow; this node is passed as the source.
        return _planImpl.addArrow(name,this,to);
    }

    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * containing all {@link com.belnonex.iflow.model.workflow.Arrow Arrows}
     * in the {@link com.belnonex.iflow.model.workflow.Plan Plan}
     * object that enter this node.
     *
     * @return The array of arrows entering the node.
     */
    public com.belnonex.iflow.model.workflow.Arrow[] getIncomingArrows() {
        // The plan searches its arrows for those whose target is this node.
        return _planImpl.getIncomingArrows(this);
    }

    /**
     * Returns an array of {@link com.belnonex.iflow.model.workflow.Arrow Arrow}
     * containing all {@link com.belnonex.iflow.model.workflow.Arrow Arrows}
     * in the {@link com.belnonex.iflow.model.workflow.Plan Plan}
     * object that leave this node.
     *
     * @return The array of arrows leaving the node.
     */
    public com.belnonex.iflow.model.workflow.Arrow[] getOutgoingArrows() {
        // The plan searches its arrows for those whose source is this node; setDefaultChoice uses
        // this list.
        return _planImpl.getOutgoingArrows(this);
    }

    /**
     * Removes an arrow from the plan.
     * 
     * @param arrowId	ID of the Arrow to be removed.
     */
    public void removeArrow(long arrowId)
    throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "NodeImpl.removeArrow("+arrowId+"): Started");
        // Delegates by id to the plan; this method adds only the log lines.
        _planImpl.removeArrow(arrowId);
        Log.println(2, "NodeImpl.removeArrow(): Completed");
    }
    
    /**
     * Returns a {@link com.belnonex.iflow.model.workflow.ConditionSpec ConditionSpec}
     * object, which is a view of the condition specification for a node.
     *
     * @return The condition specification for this node.
     *
     * @exception ModelInternalException
     * This exception is thrown for the following reason:
     * <UL>
     * <LI>If the node does not support a condition specification (18071)</LI>
     * </UL>
     */
    public com.belnonex.iflow.model.workflow.ConditionSpec getConditionSpec()
    throws ModelInternalException {
        // Only type-5 nodes have a condition spec; others get 18071 with an 18060 cause. A new
        // ConditionSpecImpl keyed by plan and node id is returned on each call.
        Log.println(2, "NodeImpl.getConditionSpec(): Started");
        if (!supportConditionSpec())
        {
            ModelInternalException en = new ModelInternalException(
                18060);
            ModelInternalException sof = new ModelInternalException(18071, en);
            Log.println(0, "NodeImpl.getConditionSpec: "+sof);
            throw sof;
        }
        Log.println(2, "NodeImpl.getConditionSpec(): Completed");
        return new ConditionSpecImpl(_planImpl, _nodeId);
    }

    /**
     * Packs all elements into a single DataMapping. Names and XPaths map as parent to source and
     * child to target, isInput to fromSource and isOutput to fromTarget;
     * convertPrivateDataToSubProcessNode applies the reverse mapping. Only the XML step is
     * guarded, and its failure becomes 18088.
     */
    private byte[] convertSubProcessNodeToPrivateData(Vector vDataMapping)
    throws ModelException {
        Enumeration sElements = vDataMapping.elements();
        
        DataItemMappingElement dime = null;
        SubProcessPD sppd = new SubProcessPD();
        
        DataMapping dm = new DataMapping();
        DataMappingElement dme = null;
        while(sElements.hasMoreElements()) {
            dime = (DataItemMappingElement)sElements.nextElement();
            dme = new DataMappingElement(
                dime.getParentDataItemName(),
                dime.getXPathForParentDataItem(),
                dime.getChildDataItemName(),
                dime.getXPathForChildDataItem(),
                dime.isInput(),
                dime.isOutput());
            
            dm.addDataMappingElement(dme);
        }
        sppd.addDataMapping(dm);
        byte[] data = null;
        try {
            String xml = SubProcessPD.convertToXML(sppd);
            data = xml.getBytes("UTF-8");
        } catch (Exception e) {
            ModelException sof = new ModelException(18088, e);
            Log.println(0, "NodeImpl.convertSubProcessNodeToPrivateData: " +
                    sof);
            throw sof;
        }
        return data;
    }

    /**
     * Decodes privateData as UTF-8 and parses a SubProcessPD. A null parse result gives an empty
     * list. Every element becomes a DataItemMappingElementImpl with the source fields as the
     * parent side and the target fields as the child side. Any failure, including a cast, becomes
     * 18087.
     */
    private Vector convertPrivateDataToSubProcessNode() throws ModelException {
        Vector vDataMapping = new Vector();
        SubProcessPD sppd = null;
        try {
            sppd = SubProcessPD.convertFromXML(new String(
                getMyStruct().privateData,
                "UTF-8"));
            if(sppd == null) {
                return vDataMapping;
            }
            DataMapping dm = sppd.getDataMapping();
            Vector vMapping = dm.getDataMappingElements();
            Enumeration sElements = vMapping.elements();
            DataItemMappingElement dime = null;
            while(sElements.hasMoreElements()) {
                DataMappingElement dme =
                    (DataMappingElement)sElements.nextElement();
                dime = new DataItemMappingElementImpl(
                    dme.sourceDataSetElementIdentifier,
                    dme.getXPathForSourceDataSetElement(),
                    dme.targetDataSetElementIdentifier,
                    dme.getXPathForTargetDataSetElement(),
                    dme.fromSource,
                    dme.fromTarget);

                vDataMapping.addElement(dime);
            }

            return vDataMapping;
        }
        catch (Exception e) {
            ModelException sof = new ModelException(18087, e);
            Log.println(0, "NodeImpl.convertPrivateDataToSubProcessNode: "+
                    sof);
            throw sof;
        }
    }

    /**
     * Same packing as the sub-process version but into a ChainedProcessPD, and the whole
     * conversion sits inside the try block, so any failure becomes 18088.
     */
    private byte[] convertChainedProcessNodeToPrivateData(Vector vDataMapping)
    throws ModelException {
        byte[] data = null;
        try {
            Enumeration sElements = vDataMapping.elements();
            DataItemMappingElement dime = null;
            ChainedProcessPD cppd = new ChainedProcessPD();
            DataMapping dm = new DataMapping();
            DataMappingElement dme = null;
            while(sElements.hasMoreElements()) {
                dime = (DataItemMappingElement)sElements.nextElement();
                dme = new DataMappingElement(
                    dime.getParentDataItemName(),
                    dime.getXPathForParentDataItem(),
                    dime.getChildDataItemName(),
                    dime.getXPathForChildDataItem(),
                    dime.isInput(),
                    dime.isOutput());
                
                dm.addDataMappingElement(dme);
            }
            cppd.addDataMapping(dm);
            String xml = ChainedProcessPD.convertToXML(cppd);
            data = xml.getBytes("UTF-8");
        } catch (Exception e) {
            ModelException sof = new ModelException(18088, e);
            Log.println(0, "NodeImpl.convertChainedProcessNodeToPrivateData: "
                    + sof);
            throw sof;
        }
        return data;
    }
    
    /**
     * Only decoding and parsing are guarded here: a failure there becomes 18087, while an
     * exception while converting the elements reaches the caller unwrapped. An empty list is
     * returned when the parse yields null.
     */
    private Vector convertPrivateDataToChainedProcessNode()
    throws ModelException {
        ChainedProcessPD cppd = null;
        Vector vDataMapping = new Vector();
        try {
            cppd = ChainedProcessPD.convertFromXML(new String(
                getMyStruct().privateData,
                "UTF-8"));
            if(cppd == null) {
                return vDataMapping;
            }
        }
        catch (Exception e) {
            ModelException sof = new ModelException(18087, e);
            Log.println(0,
                "NodeImpl.convertPrivateDataToChainedProcessNode: " + sof);
            throw sof;
        }
        DataMapping dm = cppd.getDataMapping();
        Vector vMapping = dm.getDataMappingElements();
        Enumeration sElements = vMapping.elements();
        DataItemMappingElement dime = null;
        while(sElements.hasMoreElements()) {
            DataMappingElement dme =
                (DataMappingElement)sElements.nextElement();
            dime = new DataItemMappingElementImpl(
                dme.sourceDataSetElementIdentifier,
                dme.getXPathForSourceDataSetElement(),
                dme.targetDataSetElementIdentifier,
                dme.getXPathForTargetDataSetElement(),
                dme.fromSource,
                dme.fromTarget);

            vDataMapping.addElement(dime);
        }
        
        return vDataMapping;
    }





	/**
     * Set the timers associated with this node. If timers have previously been
     * added they are removed from the node and no longer exist in the database.
     * 
     * @param timers The array of timers
     *
     * @exception ModelException Thrown if unable to set the timers.
     */
	public void setTimers(TimerDef[] timers) throws ModelException {
		// Replaces all stored timers of the node with the given ones in array order. Edit mode, a
		// null array and type support are checked first; any failure goes through wrapAndThrow.
		Log.println(2, "NodeImpl.setTimers(): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}
			if (timers == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}
			if (!supportTimer()) {
				ModelException innerSof = new ModelException(18061);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.setTimers: " + sof);
				throw sof;
			}

			int count = timers.length;
			// Every entry is converted before anything is deleted, so a null entry or a failed
			// conversion leaves the stored timers untouched.
			ActivityTimerDefinitionStruct[] atdsArray = new ActivityTimerDefinitionStruct[count];
			for (int i = 0; i < count; i++) {
				if (timers[i] == null) {
					ModelException sof = new ModelException(19508);
					Log.println(0, "NodeImpl.setTimers: " + sof);
					throw sof;
				}
				atdsArray[i] = ((TimerDefImpl) timers[i]).toActivityTimerIdl();
			}

			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			// Removes every timer definition of the node, due-date ones included, before adding
			// the new set. If an add fails partway, the timers added before it stay and the rest
			// are not added.
			pdProxy.deleteAllActivityTimerDefinitions(_nodeId);
			for (int i = 0; i < count; i++) {
				atdsArray[i].activityDefinitionId = _nodeId;
				// The proxy returns a new id for each timer; that id, the node id and the plan are
				// written back into the caller's TimerDef objects, which are then bound to this
				// node.
				long id = pdProxy.addActivityTimerDefinition(atdsArray[i], null);
				((TimerDefImpl) timers[i]).setNodeId(_nodeId);
				((TimerDefImpl) timers[i]).setPlan(_planImpl);
				((TimerDefImpl) timers[i]).setId(id);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.setTimers(): Completed");
	}

    /**
     * Add a timer to the end of the timers currently associated with this node 
     * 
     * @param td The timer definition
     *
     * @return TimerDef     The newly added timer definition.
     * @exception ModelException Thrown if unable to add the timer definition.
     */
    public TimerDef addTimer(TimerDef td) throws ModelException {
		// Appends one timer through the proxy and returns the same object, now carrying the new
		// id, node and plan.
		Log.println(2, "NodeImpl.addTimer(): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			if (td == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			if (!supportTimer()) {
				ModelException innerSof = new ModelException(18061);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.addTimer: " + sof);
				throw sof;
			}
			
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
			for (int i = 0; i < timerDefs.length; i++) {
				// The only duplicate check: td is refused, with 18062 inside 18618, when a stored
				// timer has the same id and is the due-date timer. A matching id on an ordinary
				// timer does not stop the add.
				if (timerDefs[i].timerDefinitionId == td.getId() && timerDefs[i].isDueDate) {
					ModelException innerSof = new ModelException(18062);
					ModelException sof = new ModelException(18618, innerSof);
					Log.println(0, "NodeImpl.addTimer: " + sof);
					throw sof;
				}
			}
			ActivityTimerDefinitionStruct atds = ((TimerDefImpl) td).toActivityTimerIdl();
			atds.activityDefinitionId = _nodeId;
			long id = pdProxy.addActivityTimerDefinition(atds, null);
			((TimerDefImpl) td).setNodeId(_nodeId);
			((TimerDefImpl) td).setPlan(_planImpl);
			((TimerDefImpl) td).setId(id);
			Log.println(2, "NodeImpl.addTimer(): Completed");
			return td;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.addTimer(): Completed");
		return null;
	}

	/**
     * Returns the timers associated with this node that are not due-date timers.
     * If there are no such timers, an empty array is returned.
     * 
     * @return TimerDef[] The array of timers.
     * @exception ModelException Thrown if unable to get the timers.
     */
	public TimerDef[] getTimers() throws ModelException {
		// Due-date timers are left out; each remaining struct is wrapped in a new TimerDefImpl,
		// and an empty array is returned when none remain.
		Log.println(2, "NodeImpl.getTimers(): Started");
		ActivityTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
		int count = timers.length;
		ArrayList tds = new ArrayList();
		for (int i = 0; i < count; i++) {
			if (!timers[i].isDueDate) {
				tds.add(new TimerDefImpl(_planImpl, timers[i]));
			}
		}
		Log.println(2, "NodeImpl.getTimers(): Completed");
		return (TimerDef[]) tds.toArray(new TimerDef[tds.size()]);
	}

	/**
     * Returns the timer associated with this node that matches the id passed in.
     * If no timer match this id, null is returned.
     * 
     * @param tdId The timer definition id
     * @return TimerDef The matching timer, or null if no timer associated with this node matches this id
     * @exception ModelException Thrown if unable to get the timer.
     */
	public TimerDef getTimer(long tdId) throws ModelException {
		// Due-date timers are not filtered here, which getDueDateDef relies on. The loop does not
		// stop at the first match, so if two structs shared an id the last one would be returned.
		Log.println(2, "NodeImpl.getTimer(" + tdId + "): Started");
		TimerDef timerDef = null;
		ActivityTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
		int count = timers.length;
		for (int i = 0; i < count; i++) {
			if (timers[i].timerDefinitionId == tdId) {
				timerDef = (new TimerDefImpl(_planImpl, timers[i]));
			}	
		}
		Log.println(2, "NodeImpl.getTimer(): Completed");
		return timerDef;
	}

	/**
     * Remove a timer from the node and delete it from the database
     * 
     * @param td The timer definition
     *
     * @exception ModelException Thrown if unable to remove the timer.
     */
	public void removeTimer(TimerDef td) throws ModelException {
		// Edit mode and null are checked before the try block and thrown directly; only the proxy
		// call is wrapped, as 18617. The node type is not checked.
		Log.println(2, "NodeImpl.removeTimer(" + td + "): Started");
		if (!_planImpl.isInEditMode()) {
			ModelException innerSof = new ModelException(20016);
			ModelException sof = new ModelException(18617, innerSof);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		if (td == null) {
			ModelException sof = new ModelException(19508);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		try {
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			pdProxy.deleteActivityTimerDefinition(_nodeId, td.getId(), null);
		} catch (Exception e) {
			ModelException sof = new ModelException(18617, e);
			Log.println(0, "NodeImpl.removeTimer: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.removeTimer(): Completed");
	}

	/**
     * Reorders the timers associated with this node. The timers must all be previously added
     * to this node, and they should be specified in the array in the order you wish
     * them to be.
     * 
     * @param timers The array of timers in the order you wish them to be.
     *
     * @exception ModelException Thrown if unable to reorder the timers.
     */
	public void reorderTimers(TimerDef[] timers) throws ModelException {
		// Stores the node's timers again in the order given, after checking that the array names
		// exactly as many timers as are stored and that every id is among them.
		Log.println(2, "NodeImpl.reorderTimers(): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException innerSof = new ModelException(20016);
				ModelException sof = new ModelException(18618, innerSof);
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
			if (timers == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
	
			// check that the number of new timers equals the number of current timers
			ActivityDefinitionStruct ads = getMyStruct();
			// currentTimers holds every stored timer, due-date ones included, whereas getTimers
			// leaves those out; with one due date and two other timers the array must have three
			// entries.
			ActivityTimerDefinitionStruct[] currentTimers = ads.timerDefinitions;
			int currentTimersCount = currentTimers.length;
			int count = timers.length;
			if (count != currentTimersCount) {
				ModelException sof = new ModelException(18622);
				sof.setParam(0, "ibpm18622.param.1");
				Log.println(0, "NodeImpl.reorderTimers: " + sof);
				throw sof;
			}
	
			// now check that each new timer has a corresponding current timer
			for (int i = 0; i < count; i++) {
				if (timers[i] == null) {
					ModelException sof = new ModelException(19508);
					Log.println(0, "NodeImpl.reorderTimers: " + sof);
					throw sof;
				}
				long newTimerId = timers[i].getId();
				boolean found = false;
				// Checks only that each id is present; the array is not checked for repeated ids.
				for (int j = 0; j < currentTimersCount; j++) {
					if (newTimerId == currentTimers[j].timerDefinitionId) {
						found = true;
						break;
					}	
				}
				if (!found) {
					ModelException innerSof = new ModelException(20014);
					innerSof.setParam(0, timers[i].getName());
					ModelException sof = new ModelException(18603, innerSof);
					Log.println(0, "NodeImpl.reorderTimers: " + sof);
					throw sof;
				}
			}
	
			// now do the reorder (delete all the current timers and re-add them)
			ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
			// Deletes everything and adds the timers back in array order. Each TimerDef gets the
			// id the proxy issues, so ids read before the call are no longer valid.
			pdProxy.deleteAllActivityTimerDefinitions(_nodeId);
			TimerDef td = null;
			count = timers.length;
			for (int i = 0; i < count; i++) {
				td = timers[i];
				ActivityTimerDefinitionStruct atds = ((TimerDefImpl) td).toActivityTimerIdl();
				atds.activityDefinitionId = _nodeId;
				long id = pdProxy.addActivityTimerDefinition(atds, null);
				((TimerDefImpl) td).setId(id);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "NodeImpl.reorderTimers(): Completed");
	}

	/**
	 *
	 *  Set the sub-plan id for a CallSubPlan node 
	 *
	 * @param planId
	 */
	public void setSubPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException {
		// Only type 7 nodes take a sub-plan id. Every failure, including the edit-mode error, is
		// wrapped in a new ModelInternalException with the original as cause.
		Log.println(2, "NodeImpl.setSubPlanId(" + planId + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanId: " + sof);
				throw sof;
			}
			if (!supportSubProcess()) {
				ModelException innerSof = new ModelException(18236);
				ModelException sof = new ModelException(18121, innerSof);
				Log.println(0, "NodeImpl.setSubPlanId: " + sof);
				throw sof;
			}
			// Stored in subProcessDefinitionId, the same field that setChainedPlanId uses for
			// type-9 nodes.
			getMyStruct().subProcessDefinitionId = planId;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanId(): Completed");
	}

	/**
	 *
	 *  Get the sub-plan id for a CallSubPlan node
	 *
	 *  @return  The plan id for the sub-plan called from the current node.
	 */
	public long getSubPlanId() throws ModelInternalException {
		Log.println(2, "NodeImpl.getSubPlanId(): Started");
		// The type check applies to reads as well, so calling this on a remote sub-process node
		// (type 11) gives 18122 with an 18236 cause.
		if (!supportSubProcess()) {
			ModelInternalException innerSof = new ModelInternalException(18236);
			ModelInternalException sof = new ModelInternalException(18122, innerSof);
			Log.println(0, "NodeImpl.getSubPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanId(): Completed");
		return getMyStruct().subProcessDefinitionId;
	}

	/**
	 *
	 *  Set the sub-plan name for a CallSubPlan node
	 *
	 * @param  planName
	 */
	public void setSubPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException {
		// PlanImpl.validateName rules come first, and their failure is reported as 19508 with the
		// cause. The 64-character limit comes next, and only then edit mode and type.
		Log.println(2, "NodeImpl.setSubPlanName(" + planName + "): Started");
		try {
			PlanImpl.validateName(planName, false);
		} catch (ModelException me) {
			ModelInternalException sof = new ModelInternalException(19508, me);
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		if (planName.length() > 64) {
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.12"); 
			sof.setParam(1, planName);
			sof.setParam(2, Integer.toString(64));	
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanName: " + sof);
				throw sof;
			}
			if (!supportSubProcess()) {
				ModelException innerSof = new ModelException(18236);
				ModelException sof = new ModelException(18121, innerSof);
				Log.println(0, "NodeImpl.setSubPlanName: " + sof);
				throw sof;
			}
			// Stored in subProcessDefinitionName, shared with setChainedPlanName.
			getMyStruct().subProcessDefinitionName = planName;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanName(): Completed");
	}


	/**
	 *
	 *  Get the sub-plan name for a CallSubPlan node
	 *
	 *  @return  The plan name for the sub-plan called from the current node.
	 */
	public String getSubPlanName() throws ModelInternalException {
		Log.println(2, "NodeImpl.getSubPlanName(): Started");
		if (!supportSubProcess()) {
			ModelInternalException innerSof = new ModelInternalException(18236);
			ModelInternalException sof = new ModelInternalException(18122, innerSof);
			Log.println(0, "NodeImpl.getSubPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanName(): Completed");
		return getMyStruct().subProcessDefinitionName;
	}


	/**
	 *
	 *  Sets the sub-plan URI for a Call SubPlan node
	 *
	 * @param   subPlanURI
	 */
	public void setSubPlanURI(String subPlanURI) throws ModelException {
		// Only type 11 takes a URI. Check order is edit mode, type, null and length, with at most
		// 2000 characters. All errors are rewrapped as ModelInternalException.
		Log.println(2, "NodeImpl.setSubPlanURI(" + subPlanURI + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			if (!supportRemoteSubProcess()) {
				ModelException ibpmE = new ModelException(18242);
				ModelException sof = new ModelException(18130, ibpmE);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			// A null URI is reported as 18130 with the null as its parameter.
			if (subPlanURI == null) {
				ModelException sof = new ModelException(18130);
				sof.setParam(0, subPlanURI);
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			if (subPlanURI.length() > 2000) {
				ModelException sof = new ModelException(18043);
				sof.setParam(0, "ibpm18043.param.13");
				sof.setParam(1, subPlanURI);
				sof.setParam(2, Integer.toString(2000));
				Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
				throw sof;
			}
			getMyStruct().subProcessDefinitionURI = subPlanURI;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setSubPlanURI: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setSubPlanURI(): Completed");
	}


	/**
	 *
	 *  Gets the sub-plan URI for a CallSubProcess node
	 *
	 *  @return  The plan URI for the sub-plan called from the current node.
	 */
	public String getSubPlanURI() throws ModelException {
		Log.println(2, "NodeImpl.getSubPlanName(): Started");
		if (!supportRemoteSubProcess()) {
			ModelException ibpmE = new ModelException(18242);
			ModelException sof = new ModelException(18131, ibpmE);
			Log.println(0, "NodeImpl.getSubPlanURI: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getSubPlanName(): Completed");
		// The type check allows only type 11 nodes, and the stored URI, which may be null, is
		// returned.
		return getMyStruct().subProcessDefinitionURI;
	}


	/**
	 *
	 *  Set the destination plan id for a Chained plan node
	 *
	 * @param planId
	 */
	public void setChainedPlanId(long planId) throws WFServerException, WFInternalException, ModelInternalException {
		// Only type 9 nodes accept this; the value is written to subProcessDefinitionId, so for a
		// chained node the chained plan id and the sub-plan id are the same field.
		Log.println(2, "NodeImpl.setChainedPlanId(" + planId + "): Started");
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
				throw sof;
			}
			if (!supportChainedProcess()) {
				ModelException innerSof = new ModelException(19103);
				ModelException sof = new ModelException(19100, innerSof);
				Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
				throw sof;
			}
			getMyStruct().subProcessDefinitionId = planId;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setChainedPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setChainedPlanId(): Completed");
	}

	/**
	 *
	 *  Get the destination plan id for a Chained plan node
	 *
	 *  @return  The plan id of the destination plan for the current node.
	 */
	public long getChainedPlanId() throws ModelInternalException {
		Log.println(2, "NodeImpl.getChainedPlanId(): Started");
		if (!supportChainedProcess()) {
			ModelInternalException innerSof = new ModelInternalException(19103);
			ModelInternalException sof = new ModelInternalException(19102, innerSof);
			Log.println(0, "NodeImpl.getChainedPlanId: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getChainedPlanId(): Completed");
		// Reads the shared subProcessDefinitionId after the type-9 check.
		return getMyStruct().subProcessDefinitionId;
	}

	/**
	 *
	 *  Set the destination plan name for a Chained plan node
	 *
	 * @param  planName
	 */
	public void setChainedPlanName(String planName) throws WFServerException, WFInternalException, ModelInternalException {
		// Same validation order as setSubPlanName, but the 18043 parameter key differs and the
		// type must be 9.
		Log.println(2, "NodeImpl.setChainedPlanName(" + planName + "): Started");
		try {
			PlanImpl.validateName(planName, false);
		} catch (ModelException me) {
			ModelInternalException sof = new ModelInternalException(19508, me);
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		if (planName.length() > 64) {
			ModelInternalException sof = new ModelInternalException(18043);
			sof.setParam(0, "ibpm18043.param.14");
			sof.setParam(1, planName);
			sof.setParam(2, Integer.toString(64));	
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException sof = new ModelException(20016);
				Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
				throw sof;
			}
			if (!supportChainedProcess()) {
				ModelException ibpmE = new ModelException(19103);
				ModelException sof = new ModelException(19100, ibpmE);
				Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
				throw sof;
			}
			// Written to subProcessDefinitionName, the field getChainedPlanName reads.
			getMyStruct().subProcessDefinitionName = planName;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e);
			Log.println(0, "NodeImpl.setChainedPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.setChainedPlanName(): Completed");
	}

	/**
	 * Returns the name of the destination plan for a Chained plan node
	 *
	 *  @return  The plan name of the destination plan for the current node
	 */
	public String getChainedPlanName() throws ModelInternalException {
		Log.println(2, "NodeImpl.getChainedPlanName(): Started");
		if (!supportChainedProcess()) {
			ModelInternalException innerSof = new ModelInternalException(19103);
			ModelInternalException sof = new ModelInternalException(19102, innerSof);
			Log.println(0, "NodeImpl.getChainedPlanName: " + sof);
			throw sof;
		}
		Log.println(2, "NodeImpl.getChainedPlanName(): Completed");
		// Reads the shared subProcessDefinitionName after the type-9 check.
		return getMyStruct().subProcessDefinitionName;
	}

	/**
	 * Add a data mapping to the current node without member paths for either data item.
	 *
	 * @param  parentDataItemRefName The name of the parent data item
	 * @param  childDataItemRefName The name of the destination data item
	 * @param  direction The direction of the data mapping
	 * @return DataItemMappingElement
	 */
	public DataItemMappingElement addDataMappingElement(String parentDataItemRefName, String childDataItemRefName,
		int direction) throws ModelException {
		// Convenience form with both XPaths null; all checks happen in the five-argument overload.
		return addDataMappingElement(parentDataItemRefName, null, childDataItemRefName, null, direction);
	}

	/**
	 * Returns with true for exact replications of data item mappings
	 *
	 * @param  dataMappings   Vector of DataItemMappingElement to query for duplicates
	 * @param  dime           DataItemMappingElement to check if it exists in dataMappings
	 * @return  True if duplicate, false otherwise
	 */
	protected boolean mappingExists(Vector dataMappings, DataItemMappingElement dime) throws ModelException {
		// Linear scan using DataItemMappingElement.equals, so what counts as a duplicate is
		// decided by that equals method.
		Log.println(2, "NodeImpl.mappingExists(): Started");
		Enumeration sElements = dataMappings.elements();
		DataItemMappingElement tmp = null;
		while (sElements.hasMoreElements()) {
			tmp = (DataItemMappingElement) sElements.nextElement();
			if (tmp.equals(dime)) {
				Log.println(2, "NodeImpl.mappingExists(): Completed");
				return true;
			}
		}
		Log.println(2, "NodeImpl.mappingExists(): Completed");
		return false;
	}

	/**
	 * Returns an array of existing data item mappings for sub-process and chained-process nodes
	 *
	 * @return The array of data item mapping elements. If there are none then return an array of size 0.
	 */
	public DataItemMappingElement[] getDataMappingElements() throws ModelException {
		// The decoder is chosen by type: 7 or 11 use the sub-process XML, 9 the chained XML, and
		// any other type throws 18236. The decoded list is copied into an array in stored order.
		Log.println(2, "NodeImpl.getDataMappingElements(): Started");
		Vector dataMappings = null;
		if (supportSubProcess() || supportRemoteSubProcess()) {
			dataMappings = convertPrivateDataToSubProcessNode();
		} else if (supportChainedProcess()) {
			dataMappings = convertPrivateDataToChainedProcessNode();
		} else {
			ModelException sof = new ModelException(18236L, getName());
			Log.println(0, "NodeImpl.getDataMappingElements: " + sof);
			throw sof;
		}
		DataItemMappingElement dime = null;
		DataItemMappingElement[] dimes = new DataItemMappingElement[dataMappings.size()];
		Enumeration sElements = dataMappings.elements();
		int i = 0;
		while (sElements.hasMoreElements()) {
			dimes[i] = (DataItemMappingElement) sElements.nextElement();
			i++;
		}
		Log.println(2, "NodeImpl.getDataMappingElements(): Completed");
		return dimes;
	}

	
	/**
	 * Decodes the mappings, removes the first element equal to data and encodes the rest back into
	 * privateData. The type and edit-mode checks each read the struct again.
	 */
	public void removeDataMappingElement(DataItemMappingElement data) throws ModelException {
		Log.println(2,"NodeImpl.removeDataMappingElement(): Started");

		// Input plan are editable or not, 	
		if (!_planImpl.isInEditMode()) {
			// Not being in edit mode is reported as 18123 with a 20016 cause.
			ModelException inner = new ModelException(20016);
                    	ModelException e = new ModelException(18123, inner);
			Log.println(0,"NodeImpl.removeDataMappingElement: " + e);
                    	throw e;
                }

		// Input DataItemMappingElement is null or not
		if (data == null) {
                    	ModelException e = new ModelException(19508);
                	e.setParam(0, "ibpm19508.param.9");
			Log.println(0,"NodeImpl.removeDataMappingElement: " + e);
                	throw e;
		}

		// Node type check 
		if (!supportSubProcess() && !supportChainedProcess() && !supportRemoteSubProcess()) {
			ModelException e = new ModelException(18236L, getName());
			Log.println(0,"NodeImpl.removeDataMappingElement: " + e);
			throw e;
		}

		// Get DataItemMappingElement Vector and modify it
		Vector dataMap = null;

		if (supportSubProcess() || supportRemoteSubProcess()) {
			dataMap = convertPrivateDataToSubProcessNode();
		} else if (supportChainedProcess()) {
			dataMap = convertPrivateDataToChainedProcessNode();
		} 

		// Search target DataItemMappingElement and remove it from Vector 
		boolean removed = false;
		// The size is taken once; the loop stops right after removeElementAt, so the shifted
		// indexes are never used.
		int n = dataMap.size();

		for (int i = 0; i < n; i++) {
			DataItemMappingElement element =
				(DataItemMappingElement) dataMap.elementAt(i);
			if (element.equals(data)) {
				// remove target DataItemMappingElement
				dataMap.removeElementAt(i);
				removed = true;
				break;
			}
		}

		// Cannot find the input DataItemMappingElement
		if (!removed) {
			// No equal mapping found: 18123 with the parent data item name as parameter, and
			// privateData is not rewritten.
			ModelException e = new ModelException(18123);
                        e.setParam(0, data.getParentDataItemName());
			Log.println(0,"NodeImpl.removeDataMappingElement: " + e);
                	throw e;
		}

		// Update DataItemMappingElement private data
		if (supportSubProcess() || supportRemoteSubProcess()) {
			getMyStruct().privateData = 
				convertSubProcessNodeToPrivateData(dataMap);
		} else if (supportChainedProcess()) {
			getMyStruct().privateData = 
				convertChainedProcessNodeToPrivateData(dataMap);
		} 
		Log.println(2,"NodeImpl.removeDataMappingElement(): Completed");
	}

	/**
	 * A null or empty stored string means no set and gives null. Otherwise the XML is parsed into
	 * the common private-data JavaActionSet and wrapped in a new JavaActionSetImpl.
	 */
	public JavaActionSet getEpilogueJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.getEpilogueJavaActionSet(): Started");
		if (!supportEpilogueJavaActionSet()) {
			ModelInternalException e = new ModelInternalException(18111);
			Log.println(0,"NodeImpl.getEpilogueJavaActionSet: " + e);
			throw e;
		}
		JavaActionSet javaActionSet = null;
		try {
			String javaActionSetString = getMyStruct().epilogueJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.getEpilogueJavaActionSet(): Completed");
		return javaActionSet;
	}
	
	/**
	 * null is refused here with 19508, whereas setJavaActionSet with occasion 514 clears the set
	 * on null.
	 */
	public void setEpilogueJavaActionSet (JavaActionSet javaActionSet) throws ModelInternalException {
		Log.println(2,"NodeImpl.setEpilogueJavaActionSet(): Started");
		if (javaActionSet == null) {
			Log.println(0,"NodeImpl.setEpilogueJavaActionSet(): Invalid java action set");
			throw new ModelInternalException(19508);
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.setEpilogueJavaActionSet: " + e);
				throw e;
			}
			if (!supportEpilogueJavaActionSet()) {
				ModelException e = new ModelException(18111);
				Log.println(0,"NodeImpl.setEpilogueJavaActionSet: " + e);
				throw e;
			}
			if (javaActionSet != null) {
				// The argument is cast to the common private-data JavaActionSet before encoding;
				// an object of another type fails the cast, and wrapAndThrow reports it as 18350.
				getMyStruct().epilogueJavaActionSet = JavaActionSetImpl.convertToXML(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.setEpilogueJavaActionSet(): Completed");
	}

	/**
	 * Returns the set that was stored, or null if there was none, and then clears the field to "".
	 */
	public JavaActionSet removeEpilogueJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.removeEpilogueJavaActionSet(): Started");
		JavaActionSet javaActionSet = null;
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.removeEpilogueJavaActionSet: " + e);
				throw e;
			}
			if (!supportEpilogueJavaActionSet()) {
				ModelException e = new ModelException(18111);
				Log.println(0,"NodeImpl.removeEpilogueJavaActionSet: " + e);
				throw e;
			}
			String javaActionSetString = getMyStruct().epilogueJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		// Reached only when the try block finished, because wrapAndThrow always throws; a failed
		// read or check leaves the stored set in place.
		getMyStruct().epilogueJavaActionSet = "";
		Log.println(2,"NodeImpl.removeEpilogueJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Same pattern as the epilogue getter, reading bodyJavaActionSet after the prologue type
	 * check, which throws 18110.
	 */
	public JavaActionSet getPrologueJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.getPrologueJavaActionSet(): Started");
		if (!supportPrologueJavaActionSet()) {
			ModelInternalException e = new ModelInternalException(18110);
			Log.println(0,"NodeImpl.getPrologueJavaActionSet: " + e);
			throw e;
		}
		JavaActionSet javaActionSet = null;
		try {
			String javaActionSetString = getMyStruct().bodyJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.getPrologueJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Same pattern as setEpilogueJavaActionSet, writing bodyJavaActionSet; null is refused with
	 * 19508.
	 */
	public void setPrologueJavaActionSet(JavaActionSet javaActionSet) throws ModelInternalException {
		Log.println(2,"NodeImpl.setPrologueJavaActionSet(): Started");
		if (javaActionSet == null) {
			Log.println(0,"NodeImpl.setPrologueJavaActionSet(): Invalid java action set");
			throw new ModelInternalException(19508);
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.setPrologueJavaActionSet: " + e);
				throw e;
			}
			if (!supportPrologueJavaActionSet()) {
				ModelException e = new ModelException(18110);
				Log.println(0,"NodeImpl.setPrologueJavaActionSet: " + e);
				throw e;
			}
			if (javaActionSet != null) {
				getMyStruct().bodyJavaActionSet = JavaActionSetImpl.convertToXML(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.setPrologueJavaActionSet(): Completed");
	}

	/**
	 * Returns the old prologue set and then clears bodyJavaActionSet; the clearing happens only if
	 * no exception was thrown.
	 */
	public JavaActionSet removePrologueJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.removePrologueJavaActionSet(): Started");
		JavaActionSet javaActionSet = null;
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.removePrologueJavaActionSet: " + e);
				throw e;
			}
			if (!supportPrologueJavaActionSet()) {
				ModelException e = new ModelException(18110);
				Log.println(0,"NodeImpl.removePrologueJavaActionSet: " + e);
				throw e;
			}
			String javaActionSetString = getMyStruct().bodyJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		getMyStruct().bodyJavaActionSet = "";
		Log.println(2,"NodeImpl.removePrologueJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Reads roleJavaActionSet; the type check here reports 18112, while the role setter and
	 * remover report 18058.
	 */
	public JavaActionSet getRoleJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.getRoleJavaActionSet(): Started");
		if (!supportRoleJavaActionSet()) {
			ModelInternalException e = new ModelInternalException(18112);
			Log.println(0,"NodeImpl.getRoleJavaActionSet: " + e);
			throw e;

		}
		JavaActionSet javaActionSet = null;
		try {
			String javaActionSetString = getMyStruct().roleJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.getRoleJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Same pattern as the other setters, writing roleJavaActionSet; null is refused with 19508.
	 */
	public void setRoleJavaActionSet(JavaActionSet javaActionSet) throws ModelInternalException {
		Log.println(2,"NodeImpl.setRoleJavaActionSet(): Started");
		if (javaActionSet == null) {
			Log.println(0,"NodeImpl.setRoleJavaActionSet(): Invalid java action set");
			throw new ModelInternalException(19508);
		}
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.setRoleJavaActionSet: " + e);
				throw e;
			}
			if (!supportRoleJavaActionSet()) {
				ModelException e = new ModelException(18058);
				Log.println(0,"NodeImpl.setRoleJavaActionSet: " + e);
				throw e;
			}
			if (javaActionSet != null) {
				getMyStruct().roleJavaActionSet = JavaActionSetImpl.convertToXML(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.setRoleJavaActionSet(): Completed");
	}

	/**
	 * Returns the old role set and then clears roleJavaActionSet; the clearing happens only if no
	 * exception was thrown.
	 */
	public JavaActionSet removeRoleJavaActionSet() throws ModelInternalException {
		Log.println(2,"NodeImpl.removeRoleJavaActionSet(): Started");
		JavaActionSet javaActionSet = null;
		try {
			if (!_planImpl.isInEditMode()) {
				ModelException e = new ModelException(20016);
				Log.println(0,"NodeImpl.removeRoleJavaActionSet: " + e);
				throw e;
			}
			if (!supportRoleJavaActionSet()) {
				ModelException e = new ModelException(18058);
				Log.println(0,"NodeImpl.removeRoleJavaActionSet: " + e);
				throw e;
			}
			String javaActionSetString = getMyStruct().roleJavaActionSet;
			if (javaActionSetString != null && javaActionSetString.length() > 0) {
				javaActionSet = new JavaActionSetImpl(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) JavaActionSetImpl.convertFromXML(javaActionSetString)
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		getMyStruct().roleJavaActionSet = "";
		Log.println(2,"NodeImpl.removeRoleJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Check order is type, mode value, then edit mode; an invalid mode gives the same 18108 as an
	 * unsupported node. The voting spec is decoded, changed and encoded back into privateData.
	 */
	public void setEvaluateRulesMode(int mode) throws ModelException {
		Log.println(2,"NodeImpl.setEvaluateRulesMode(" + mode + "): Started");
		
		// Node type check - support Voting or not
		if (!supportVoting()) {
			ModelException e = new ModelException(18108L, "");
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + e);
			throw e;
		}

		// Input mode is valid or not
		if (mode != ON_EVERY_VOTE && 
		    mode != WHEN_ALL_VOTES_ARE_CAST) {
			ModelException e = new ModelException(18108L, "");
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + e);
			throw e;
		}

		// Input plan are editable or not, 	
		if (!_planImpl.isInEditMode()) {
			ModelException e = new ModelException(20016);
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + e);
			throw e;
		}

		// Get VotingSpec private data object.
		ActivityDefinitionStruct actdef = getMyStruct();
		Object tmp = null;
		VotingSpecDPD votingSpec = null;
		try {
			// A parse failure or a non-voting document gives 18087 with the cause; a null result
			// gives 18087 as well.
			tmp = VotingSpecDPD.convertFromXML(new String(actdef.privateData, "UTF-8"));
			votingSpec = (VotingSpecDPD) tmp;
		} catch (Exception e) {
			ModelException ex = new ModelException(18087, e);
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + ex);
			throw ex;
		}
		if (votingSpec == null) {
			ModelException e = new ModelException(18087L, "");
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + e);
			throw e;
		}

		// update VotingSpec private data
		votingSpec.evaluateRulesMode = mode;
		byte[] votingSpecPD = null;
		try {
			String xml = VotingSpecDPD.convertToXML(votingSpec);
			votingSpecPD = xml.getBytes("UTF-8");
		} catch (Exception e) {
			ModelException ex = new ModelException(18088, e);
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + ex);
			throw ex;
		}
		// Only assigned after encoding succeeds, so a failure leaves the previous XML in place.
		actdef.privateData = votingSpecPD;
		Log.println(2,"NodeImpl.setEvaluateRulesMode(): Completed");
	}

	/**
	 * Decodes the voting spec each time and returns its evaluateRulesMode; a node of another type
	 * gives 18108.
	 */
	public int getEvaluateRulesMode() throws ModelException {
		Log.println(2,"NodeImpl.getEvaluateRulesMode(): Started");
		
		// Node type check - support Voting or not
		if (!supportVoting()) {
			ModelException e = new ModelException(18108L, "");
			Log.println(0,"NodeImpl.getEvaluateRulesMode: " + e);
			throw e;
		}

		// Get VotingSpec private data object.
		Object tmp = null;
		VotingSpecDPD votingSpec = null;
		ActivityDefinitionStruct actdef = getMyStruct();
		try {
			tmp = VotingSpecDPD.convertFromXML(new String(actdef.privateData, "UTF-8"));
			votingSpec = (VotingSpecDPD) tmp;
		} catch (Exception e) {
			ModelException ex = new ModelException(18087, e);
			Log.println(0,"NodeImpl.getEvaluateRulesMode: " + ex);
			throw ex;
		}
		if (votingSpec == null) {
			ModelException e = new ModelException(18087L, "");
			Log.println(0,"NodeImpl.getEvaluateRulesMode: " + e);
			throw e;
		}
		Log.println(2,"NodeImpl.getEvaluateRulesMode(): Completed");
		return votingSpec.evaluateRulesMode;
	}

	/**
	 * The default choice must name an outgoing arrow of this node exactly, compared
	 * case-sensitively: with arrows "Yes" and "No", "yes" gives 18106.
	 */
	public void setDefaultChoice(String defaultChoice) throws ModelException {
		Log.println(2,"NodeImpl.setDefaultChoice(" + defaultChoice + "): Started");
		
		// Node type check - support Voting or not
		if (!supportVoting()) {
			ModelException e = new ModelException(18108L, "");
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// Input plan are editable or not 	
		if (!_planImpl.isInEditMode()) {
			ModelException e = new ModelException(20016);
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// Input ArrowName is null or not
		if (defaultChoice == null) {
			ModelException e = new ModelException(19508);
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// Length of input ArrowName is over 64 characters or not 
		if (defaultChoice.length() > 64) {
			ModelException e = new ModelException(18043);
			e.setParam(0, "ibpm18043.param.2");
			e.setParam(1, defaultChoice);
			e.setParam(2, Integer.toString(64));
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// Input ArrowName is valid ArrowName or not.
		Arrow[] outArrows = getOutgoingArrows();
		boolean isValid = false;
		for (int i = 0; i < outArrows.length; i++) {
			if (outArrows[i].getName().equals(defaultChoice)) {
				isValid = true;
				break;
			}
		} 
		if (!isValid) {  // cannot find specified name arrow
			ModelException e = new ModelException(18106);
			e.setParam(0, defaultChoice);
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// Get VotingSpec private data object.
		ActivityDefinitionStruct actdef = getMyStruct();
		Object tmp = null;
		VotingSpecDPD votingSpec = null;
		try {
			tmp = VotingSpecDPD.convertFromXML(new String(actdef.privateData, "UTF-8"));
			votingSpec = (VotingSpecDPD) tmp;
		} catch (Exception e) {
			ModelException ex = new ModelException(18087, e);
			Log.println(0,"NodeImpl.setDefaultChoice: " + ex);
			throw ex;
		}
		if (votingSpec == null) {
			ModelException e = new ModelException(18087L, "");
			Log.println(0,"NodeImpl.setDefaultChoice: " + e);
			throw e;
		}

		// update VotingSpec private data
		votingSpec.defaultChoice = defaultChoice;
		byte[] votingSpecPD = null;
		try {
			String xml = VotingSpecDPD.convertToXML(votingSpec);
			votingSpecPD = xml.getBytes("UTF-8");
		} catch (Exception e) {
			ModelException ex = new ModelException(18088, e);
			Log.println(0,"NodeImpl.setDefaultChoice: " + ex);
			throw ex;
		}
		actdef.privateData = votingSpecPD;
		Log.println(2,"NodeImpl.setDefaultChoice(): Completed");
	}

	/**
	 * Decodes the voting spec and returns its defaultChoice, which may be null if none was set.
	 */
	public String getDefaultChoice() throws ModelException {
		Log.println(2,"NodeImpl.getDefaultChoice(): Started");
		
		// Node type check - support Voting or not
		if (!supportVoting()) {
			ModelException e = new ModelException(18108L, "");
			Log.println(0,"NodeImpl.getDefaultChoice: " + e);
			throw e;
		}

		// Get VotingSpec private data object.
		ActivityDefinitionStruct actdef = getMyStruct();
		Object tmp = null;
		VotingSpecDPD votingSpec = null;
		try {
			tmp = VotingSpecDPD.convertFromXML(new String(actdef.privateData, "UTF-8"));
			votingSpec = (VotingSpecDPD) tmp;
		} catch (Exception e) {
			ModelException ex = new ModelException(18087, e);
			Log.println(0,"NodeImpl.getDefaultChoice: " + ex);
			throw ex;
		}
		if (votingSpec == null) {
			ModelException e = new ModelException(18087L, "");
			Log.println(0,"NodeImpl.getDefaultChoice: " + e);
			throw e;
		}
		Log.println(2,"NodeImpl.getDefaultChoice(): Completed");
		return votingSpec.defaultChoice;
	}




    /**ノード[変更/コネクタ変更]、ノード移動のイベントを投げる契機を提供する。 <br>
     * ノードと紐づくコネクタが変更された際にもノード変更イベントを投げる必要がある。
     */
    void nodeMoved() {
        // Tells the plan this node moved; the null check lets the method run for a node without a
        // plan.
        Log.println(2, "NodeImpl.nodeMoved(): Started");
        if (_planImpl != null) {
            _planImpl.nodeMoved(this);
        }
        Log.println(2, "NodeImpl.nodeMoved(): Completed");
    }

    /**
     * Tells the plan this node's data changed; setRole is the caller in this class.
     */
    void nodeChanged() {
        Log.println(2, "NodeImpl.nodeChanged(): Started");
        if (_planImpl != null) {
            _planImpl.nodeChanged(this);
        }
        Log.println(2, "NodeImpl.nodeMoved(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#setVotingRule(java.lang.String, int, int)
     */
    public void setVotingRule( String arrowName, int ruleType, int threshold) throws ModelException{

        // Check order is edit mode, voting support, then arrow name null and length, then rule
        // type. Only types 0, 1 and 2 pass; threshold is stored without a range check.
        Log.println(2, "NodeImpl.setVotingRule("+arrowName+", "+ruleType+", "+threshold+"): Started");

        if ( !_planImpl.isInEditMode() ) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( arrowName==null ) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( arrowName.length() > 64 ) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0,"ibpm18043.param.2");
            sof.setParam(1, arrowName);
            sof.setParam(2, String.valueOf(64));
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( ruleType!=0 &&
                ruleType!=2 &&
                ruleType!=1) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);

        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;

        VotingRuleDPD votingRuleDPD=null;
        boolean ruleFound=false;
        // Updates the first rule whose label equals arrowName, in place in the decoded spec; rules
        // are created elsewhere, by addVotingRuleForArrow.
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                votingRuleDPD.type          = ruleType;
                votingRuleDPD.threshold     = threshold;
                ruleFound=true;
                break;
            }
        }

        // No rule for this arrow: 18109 with the arrow name and node id as parameters, and
        // privateData is not rewritten.
        if ( !ruleFound ) {
            ModelException mie = new ModelException(18109L, "");
            mie.setParam( 0, arrowName );
            mie.setParam( 1, _nodeId );
            throw mie;
        }

        byte[] data = null;
        try {
            String xml = VotingSpecDPD.convertToXML(votingSpec);
            data = xml.getBytes("UTF-8");
        } catch (Exception ex) {
            ModelException sof = new ModelException(18088, ex);
            Log.println(0, "NodeImpl.setVotingRule: "+sof);
            throw sof;
        }

        ads.privateData = data;

        Log.println(2, "NodeImpl.setVotingRule(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getVotingRule(java.lang.String)
     */
    public VotingRule getVotingRule(String arrowName) throws ModelException {
        // Confirms that a rule with this label exists and returns a VotingRuleImpl that refers to
        // it by plan, node id and arrow name, not a copy of the rule data.
        Log.println(2, "NodeImpl.getVotingRule("+arrowName+"): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getVotingRule: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;

        VotingRuleDPD votingRuleDPD=null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                Log.println(2, "NodeImpl.getVotingRule(): Completed");
                return new VotingRuleImpl( _planImpl, _nodeId, arrowName);
            }
        }

        ModelException mie = new ModelException(18109L,"");
        mie.setParam( 0, arrowName );
        mie.setParam( 1, _nodeId );
        Log.println(2, "NodeImpl.getVotingRule(): Completed");
        throw mie;
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getVotingRules()
     */
    public VotingRule[] getVotingRules() throws ModelException {
        // One VotingRuleImpl per stored rule, in stored order, which is the evaluation order; an
        // empty list gives a zero-length array.
        Log.println(2, "NodeImpl.getVotingRules: Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }


        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getVotingRules: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        VotingRule[] vRules = new VotingRule[votingRuleDPDs.size()];

        VotingRuleDPD votingRuleDPD = null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            vRules[i] = new VotingRuleImpl( _planImpl, _nodeId, votingRuleDPD.arrowLabel);
        }

        Log.println(2, "NodeImpl.getVotingRules: Completed");
        return vRules;
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#setEvaluationOrder(java.lang.String[])
     */
    public void setEvaluationOrder(String[] arrowNames) throws ModelException {
        // Rebuilds the rule list in the given order. Each name picks the first rule with that
        // label, names without a rule are skipped, and rules not named are dropped. With rules A,
        // B, C and input C, X, A the result is C, A, and B's rule is gone.
        Log.println(2, "NodeImpl.setEvaluationOrder(): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( !_planImpl.isInEditMode() ) {
            ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( arrowNames==null ) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        // Every name is checked for null and the 64-character limit before the spec is decoded.
        for( int i=0; i<arrowNames.length; i++ ){
            if (arrowNames[i] == null) {
                ModelException sof = new ModelException(19508);
                Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
                throw sof;
            }

            if ( arrowNames[i].length() > 64 ) {
                ModelException sof = new ModelException(18043);
                sof.setParam(0,"ibpm18043.param.2");
                sof.setParam(1, arrowNames[i]);
                sof.setParam(2, String.valueOf(64));
                Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
                throw sof;
            }
        }

        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        Vector currentOrder = votingSpec.votingRuleVec;
        Enumeration currentOrderEnum = null;
        Vector newOrder = new Vector(); // list of VotingRuleDPD

        String arrowName = null;
        VotingRuleDPD vr = null;
        for( int i=0, len=arrowNames.length; i<len; i++ ){
            arrowName = arrowNames[i];

            currentOrderEnum = currentOrder.elements();

            // Reset for each name so that an empty rule list leaves vr null; otherwise vr ends as
            // the last element scanned, hence the label test below.
            vr=null;
            while( currentOrderEnum.hasMoreElements() ) {
                vr = (VotingRuleDPD)currentOrderEnum.nextElement();
                if (vr.arrowLabel.equals(arrowName)) break;
            }

            // only add the rule whose label matched
            if (vr!=null && vr.arrowLabel.equals(arrowName)) {
                newOrder.addElement(vr);
            }
        }

        // The spec is replaced with only the matched rules; a name given twice adds the same rule
        // object twice.
        votingSpec.votingRuleVec = newOrder;

        byte[] data = null;
        try {
            String xml = VotingSpecDPD.convertToXML(votingSpec);
            data = xml.getBytes("UTF-8");
        } catch (Exception ex) {
            ModelException sof = new ModelException(18088, ex);
            Log.println(0, "NodeImpl.setEvaluationOrder: "+sof);
            throw sof;
        }

        ads.privateData = data;

        Log.println(2, "NodeImpl.setEvaluationOrder(): Completed");
    }

    /**
     * @see com.belnonex.iflow.model.workflow.Node#getEvaluationOrder()
     */
    public String[] getEvaluationOrder() throws ModelException {

        // Returns the rule labels in stored order, which is the order set by setEvaluationOrder.
        Log.println(2, "NodeImpl.getEvaluationOrder(): Started");

        if ( !supportVoting() ) {
            ModelException sof = new ModelException(18108L, "");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch( Exception ex ) {
            ModelException sof = new ModelException( 18087, ex );
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        if ( votingSpec==null ){
            ModelException sof = new ModelException(18087L,"");
            Log.println(0, "NodeImpl.getEvaluationOrder: "+sof);
            throw sof;
        }

        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        String[] arrowNames = new String[votingRuleDPDs.size()];

        VotingRuleDPD votingRuleDPD = null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            arrowNames[i] = votingRuleDPD.arrowLabel;
        }

        Log.println(2, "NodeImpl.getEvaluationOrder(): Completed");
        return arrowNames;
    }


    /**
     * Adds a default voting rule for the specified arrow unless one exists.
     */
    protected void addVotingRuleForArrow( String arrowName ) throws ModelInternalException {

        // Called with an arrow name to make sure a rule exists for it. There is no voting-type
        // check; an existing rule makes the method return without writing anything, and a new one
        // gets rule type 0 and threshold 0.
        Log.println(2, "NodeImpl.addVotingRuleForArrow("+arrowName+"): Started");

        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            ActivityDefinitionStruct ads = getMyStruct();

            VotingSpecDPD votingSpec=null;
            try {
                String str = new String(ads.privateData, "UTF-8");
                votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
            } catch( Exception ex ) {
                ModelException sof = new ModelException( 18087, ex );
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            if ( votingSpec == null ){
                ModelException sof = new ModelException(18087L,"");
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }

            Vector votingRuleDPDs = votingSpec.votingRuleVec;

            // If the rule already exists, exit
            VotingRuleDPD votingRuleDPD = null;
            for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
                votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
                if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                    Log.println(2, "NodeImpl.addVotingRuleForArrow(): Completed");
                    return;
                }
            }

            // Added only after the whole list was checked, so a label never gets a second rule
            // through this method.
            votingSpec.addVotingRule( arrowName, 0, 0 );

            byte[] data = null;
            try {
                String xml = VotingSpecDPD.convertToXML(votingSpec);
                data = xml.getBytes("UTF-8");
            } catch (Exception ex) {
                ModelException sof = new ModelException(18088, ex);
                Log.println(0, "NodeImpl.addVotingRuleForArrow: "+sof);
                throw sof;
            }
            ads.privateData = data;
        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.addVotingRuleForArrow(): Completed");
    }

    /**
     * Deletes the voting rule for the specified arrow.
     **/
    protected void deleteVotingRuleForArrow( String arrowName )
    throws ModelInternalException {

        // No edit-mode or type check; removes only the first rule with this label and writes
        // privateData back only when a rule was removed.
        Log.println(2, "NodeImpl.deleteVotingRuleForArrow("+arrowName+"): Started");

        ActivityDefinitionStruct ads = getMyStruct();

        VotingSpecDPD votingSpec=null;
        try {
            String str = new String(ads.privateData, "UTF-8");
            votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
        } catch(Exception ex) {
            ModelInternalException sof = new ModelInternalException( 18087, ex );
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
            throw sof;
        }
        if ( votingSpec==null ){
            ModelInternalException sof = new ModelInternalException(18087,"");
            Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
            throw sof;
        }

        // Something is to be changed
        boolean changed = false;

        Vector votingRuleDPDs = votingSpec.votingRuleVec;
        VotingRuleDPD votingRuleDPD=null;
        for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
            votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
            if ( votingRuleDPD.arrowLabel.equals(arrowName) ){
                // Delete from the list
                votingRuleDPDs.removeElementAt(i);
                changed = true;
                break;
            }
        }

        if ( changed ) {
            // Now save back
            byte[] data = null;
            try {
                String xml = VotingSpecDPD.convertToXML(votingSpec);
                data = xml.getBytes("UTF-8");
            } catch (Exception ex) {
                ModelInternalException sof = new ModelInternalException(18088, ex);
                Log.println(0, "NodeImpl.deleteVotingRuleForArrow: "+sof);
                throw sof;
            }
            ads.privateData = data;
        }


        Log.println(2, "NodeImpl.deleteVotingRuleForArrow(): Completed");
    }

    /**
     * Renames the voting rule of an arrow.
     **/
    protected void modifyVotingRule( String oldArrowLabel, String newArrowLabel )
    throws ModelInternalException {

        // Does nothing on non-voting nodes. Otherwise it relabels the first rule whose label
        // equals oldArrowLabel and saves only when one was found.
        Log.println(2, "NodeImpl.modifyVotingRule("+oldArrowLabel+", "+newArrowLabel+"): Started");

        if ( supportVoting() ) {

            ActivityDefinitionStruct ads = getMyStruct();

            VotingSpecDPD votingSpec=null;
            try {
                String str = new String(ads.privateData, "UTF-8");
                votingSpec = (VotingSpecDPD)VotingSpecDPD.convertFromXML(str);
            } catch(Exception ex) {
                ModelInternalException sof = new ModelInternalException( 18087, ex );
                Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                throw sof;
            }

            if ( votingSpec==null ){
                ModelInternalException sof = new ModelInternalException(18087,"");
                Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                throw sof;
            }

            // Something is changed
            boolean changed = false;

            Vector votingRuleDPDs = votingSpec.votingRuleVec;
            VotingRuleDPD votingRuleDPD=null;
            for( int i=0, length=votingRuleDPDs.size(); i<length; i++ ){
                votingRuleDPD = (VotingRuleDPD)votingRuleDPDs.elementAt(i);
                if ( votingRuleDPD.arrowLabel.equals(oldArrowLabel) ){
                    votingRuleDPD.arrowLabel = newArrowLabel; // rename it
                    changed=true;
                    break;
                }
            }
            if ( changed ) {
                // save back
                byte[] data = null;
                try {
                    String xml = VotingSpecDPD.convertToXML(votingSpec);
                    data = xml.getBytes("UTF-8");
                } catch (Exception ex) {
                    ModelInternalException sof = new ModelInternalException(18088, ex);
                    Log.println(0, "NodeImpl.modifyVotingRule: "+sof);
                    throw sof;
                }
                ads.privateData = data;
            }

        } // end of if

        Log.println(2, "NodeImpl.modifyVotingRule(): Completed");
    }

    /**
     * Renames the branch spec to follow a changed arrow label.
     * The arrow label is set as the branch name in the condition spec.
     **/
    void modifyBranchSpecLabel( String oldArrowLabel, String newArrowLabel ) {

        // Goes through getConditionSpec, which throws on nodes other than type 5; that exception
        // is swallowed, so on other node types nothing happens.
        Log.println(2, "NodeImpl.modifyBranchSpecLabel("+oldArrowLabel+", "+newArrowLabel+"): Started");

        try {
            ((ConditionSpecImpl)getConditionSpec()).modifyBranchSpec( oldArrowLabel, newArrowLabel );
        } catch( Exception e ) {
            swallowException(e);
        }

        Log.println(2, "NodeImpl.modifyBranchSpecLabel(): Completed");
    }


    protected void addBranchSpecForArrow( String arrowName )
    throws ModelInternalException {

        // Adds one condition branch for the arrow to the type-5 node's ConditionSplitDPD. The
        // first branch added to an empty list becomes the default, and later ones do not. Every
        // branch starts with operator 0 and the default operand for the condition attribute's data
        // type.
        Log.println(2, "NodeImpl.addBranchSpecForArrow("+arrowName+"): Started");

        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.addBranchSpecForArrow: "+sof);
                throw sof;
            }

            ActivityDefinitionStruct nodeStruct = getMyStruct();
            ConditionSplitDPD condSplitDPD =
                ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData,"UTF-8"));

            boolean isDefault = true;
            if (condSplitDPD.getAllBranchInfos().size()!=0)
                isDefault = false;

            int operator = 0;
            String operand = null;

            // The condition attribute names a data item of the plan; its model type is converted
            // to the server type code that getDefaultValueForType expects.
            String mAttr = condSplitDPD.getConditionAttribute();

            DataItemRef refAttr = null;
            if ( mAttr!=null && mAttr.length() > 0 ) {
                refAttr = _planImpl.getDataItemRef( mAttr );
            }

            int type = -1;
            if ( refAttr!=null ) {
                type = DataItemRefImpl.convTypeModelToServer(refAttr.getType());
            } else {
                // 条件分岐ノード条件属性が未設定の場合は、「文字列」を設定する。
                type = 2;
            }
            operand = DataItemRefImpl.getDefaultValueForType(type);

            condSplitDPD.addBranchInfo(arrowName,isDefault,operator,operand);

            String xml= ConditionSplitDPD.convertToXML(condSplitDPD);
            // Written back only after the branch was added and the spec encoded; any failure goes
            // through wrapAndThrow and leaves privateData as it was.
            nodeStruct.privateData = xml.getBytes("UTF-8");

        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.addBranchSpecForArrow(): Completed");
    }

    protected void deleteBranchSpecForArrow( String arrowName )
    throws ModelInternalException {

        // Removes the branch for this arrow from the decoded ConditionSplitDPD and writes the XML
        // back; the edit-mode check comes first.
        Log.println(2, "NodeImpl.deleteBranchSpecForArrow("+arrowName+"): Started");

        try {
            if ( !_planImpl.isInEditMode() ) {
                ModelException sof = new ModelException(20016);
                Log.println(0, "NodeImpl.deleteBranchSpecForArrow: "+sof);
                throw sof;
            }
            ActivityDefinitionStruct nodeStruct = getMyStruct();
            ConditionSplitDPD condSplitDPD =
                ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData,"UTF-8"));

            condSplitDPD.deleteBranchInfo(arrowName);

            String xml= ConditionSplitDPD.convertToXML(condSplitDPD);
            nodeStruct.privateData = xml.getBytes("UTF-8");

        } catch (Exception e) {
            wrapAndThrow(e);
        }

        Log.println(2, "NodeImpl.deleteBranchSpecForArrow(): Completed");
    }





    /**
     * Retrieve the CustomNodeType name from the node-ActivityDefinitionStruct
     * @see com.belnonex.iflow.model.workflow.Node#getCustomNodeType
     * @return the custom node type name
     */
    public String getCustomNodeType() throws ModelInternalException {
        // Returns the stored custom type name unchanged, possibly null.
        return getMyStruct().customNodeType;
    }

    
    /**
     * Tels whether the node is of a custom node type
     * @see com.belnonex.iflow.model.workflow.Node#isCustomNodeType
     * @return true if the node has a custom node type, false otherwise
     */
    public boolean isCustomNodeType() {
        // A value that is only spaces counts as no custom type: "  " trims to "" and gives false.
        // A failed lookup also gives false.
        Log.println(2, "NodeImpl.isCustomNodeType(): Started");
        try {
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
        // Check order is null, length (at most 256), then edit mode. An empty string is accepted
        // and makes isCustomNodeType return false.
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
        // Triggers are allowed only on types 2 and 12; a failed lookup counts as not supported.
        Log.println(2, "NodeImpl.supportTrigger(): Started");
        try {
            long type = getMyStruct().activityTypeId;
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
        // Only trigger type 1 has a class here, MakeChoiceTriggerDefImpl; any other type gives
        // 21030 with the type's property key as the first parameter.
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
        // Check order is edit mode, name (1 to 64 characters), then node support. Type-12 nodes
        // also refuse trigger type 0. The definition is then stored through the proxy, and the
        // returned id is used to build the typed trigger.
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
            // The proxy assigns the definition id; constructTrigger uses that id and the requested
            // type to pick the TriggerDef class.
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
        // Linear search of the struct's trigger definitions by id; the stored type decides the
        // class built. An unknown id gives 21031 with the id as text.
        Log.println(2, "NodeImpl.getTrigger(" + triggerId + "): Started");
        // Searches for the trigger in the data struct
        final ActivityDefinitionStruct ads = getMyStruct();
        for (int i = 0; i < ads.triggerDefinitions.length; i++) {
            // When the trigger is found, construct and return it
            if (ads.triggerDefinitions[i].id == triggerId) {

                // Now figure out the trigger type
                final int trgType = ads.triggerDefinitions[i].typeId;
                Log.println(2, "NodeImpl.getTrigger(): Completed");
                return constructTrigger(triggerId, trgType);
            }
        }

        // The trigger could not be found, therefore throw exception
        Log.println(2, "NodeImpl.getTrigger(): Completed");
        throw new ModelException(21031L,
            Long.toString(triggerId));
    }


    /**
     * @see com.belnonex.iflow.model.workflow.Node#getTriggers
     */
    public TriggerDef[] getTriggers() throws ModelException {
        // Builds one trigger per stored definition in stored order; constructTrigger throws for
        // any type other than 1, so one such definition makes the whole call fail.
        Log.println(2, "NodeImpl.getTriggers(): Started");
        TriggerDef[] triggers = null; // Java array of TriggeDef to be returned
        // Data struct for this node's triggers
        final ActivityDefinitionStruct ads = getMyStruct();
        final int size = ads.triggerDefinitions.length;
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
        // Keeps only definitions whose type equals the argument; a type with no matches gives a
        // zero-length array.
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
        // Any failure, from the lookup or the proxy, is rethrown as a new ModelException with the
        // cause attached.
        Log.println(2, "NodeImpl.removeTrigger(" + triggerId + "): Started");
        TriggerDef trigger = null;

        try {
            // Fails if no trigger with this id exists on the node
            final ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
            trigger = getTrigger(triggerId);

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
        // Deletes all trigger definitions of the node through the proxy; failures are wrapped in a
        // new ModelException.
        Log.println(2, "NodeImpl.removeTriggers(): Started");
        try {
            final ProcessDefinitionProxy pdProxy = _planImpl.getProxy();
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
        // Type-8 nodes get 18618 with a 23031 cause, and a periodic timer gets 21701, both before
        // anything is removed. The first stored due-date timer is then removed. A null argument
        // stops there and returns null; otherwise the timer is added and marked as the due date.
        Log.println(2, "NodeImpl.setDueDateDef(): Started");
        // Check that we are allowed to have a due date on this node.
        final long type = getMyStruct().activityTypeId;
        if (type == 8L) {
            final ModelException innerSof = new ModelException(
                23031);
            final ModelException sof = new ModelException(
                18618, innerSof);
            Log.println(0, "NodeImpl.setDueDateDef: "+sof);
            throw sof;
        }
        if (dd != null && dd.isPeriodic()) {
        	throw new ModelException(21701);
        }
        // Example: the old due date has id 7 and the new one id -1, so the new TimerDef takes id 7
        // before addTimer, which then sets whatever id the proxy issues.
        ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;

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
                if (timerDefs[i].timerDefinitionId == timerAdded.getId()) {
                    // The new entry is marked as the due date in the struct only after it was
                    // stored; getTimers filters on this flag and getDueDateDef searches for it.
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
        // Returns the first timer flagged as the due date, looked up again through getTimer; null
        // when none is flagged.
        Log.println(2, "NodeImpl.getDueDateDef(): Started");
        final ActivityTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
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
        // A null or empty stored string gives null. Otherwise the XML is parsed, and if that fails
        // it is parsed once more with the last flag false; failure of both becomes 22201.
        Log.println(2, "NodeImpl.getExtendedAttributes(): Started");
        try {
            // Convert extended attributes string to DOM document
            Document extendedAttrs = null;
            final String strExtendedAttrs = getMyStruct().extendedAttributes;
            if (strExtendedAttrs != null && strExtendedAttrs.length() > 0) {
                try {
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
        // The root element must be ExtendedAttributes and each child element ExtendedAttribute; a
        // child with a null local name passes. Every failure, including 20016 and 19508, reaches
        // the caller as 22202 with the original as cause.
        Log.println(2, "NodeImpl.setExtendedAttributes(): Started");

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
            // The whole document is stored as text; getExtendedAttributes parses it again.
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
        // UpperLeftPointConverter works from the stored position and the struct; any failure
        // becomes 23215. getPosition returns null when the struct cannot be read.
        Log.println(2, "NodeImpl.getUpperLeftPoint(): Started");
        try {
            // convert the node position to the upper left point of the activity
            Log.println(2, "NodeImpl.getUpperLeftPoint(): Completed");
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
        // Converts the corner point back to a position and hands it to setPosition. That method
        // returns quietly when the plan is not editable or a coordinate is out of range, so this
        // call can succeed without moving the node.
        Log.println(2, "NodeImpl.setUpperLeftPoint(): Started");
        try {
            // convert the upper left point of the activity back to the
            // node position
            Point offsetPoint = UpperLeftPointConverter.getOffsetPoint(
                point, this.getMyStruct());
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

        // Check order is edit mode (18096 with a 20016 cause), node type, null names (23030 with
        // both names as parameters), then the 64-character limits; XPaths may be null and are not
        // length-checked.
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
            // Direction 1 gives (input, output) = (true, false), 2 gives (false, true), 3 gives
            // (true, true); any other value gives 18124 with the value as parameter.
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
        
        // Occasion 513 maps to bodyJavaActionSet, 514 to epilogueJavaActionSet, 515 to
        // roleJavaActionSet, 516 to 518 to the suspend, resume and abort sets and 519 to
        // errorJavaActionSet. A null set clears the field to "". allowsJavaActionSet decides first
        // whether the occasion is allowed on this node.
        Log.println(2, "NodeImpl.setJavaActionSet("+occasion+"): Started");
        // Workflow must be in edit mode
        if (!_planImpl.isInEditMode()) {
            final ModelException sof = new ModelException(20016);
            Log.println(0, "NodeImpl.setJavaActionSet: "+sof);
            throw sof;
        }

        // Check if this type of Java Action is allowed on this node
        if (!allowsJavaActionSet(occasion)) {
            // An occasion refused by allowsJavaActionSet gives 18355 with the occasion and
            // "Activity" as parameters.
            final ModelException mie =
                new ModelException(18355);
            mie.setParam(0, "JavaAction type "+occasion);
            mie.setParam(1, "Activity");
            throw mie;
        }

        switch (occasion) {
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
            case 519 :
                try {
                    if (javaActionSet == null) {
                        getMyStruct().errorJavaActionSet = "";
                    } else {
                        // For occasion 519 the set is checked by validateJAS and the node type is
                        // checked again before it is stored.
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
		
		if (nodeType!= 11L) {
			throw new ModelException(18357);
		}
	}

	/**
	 * Returns the JavaActionSet associated with the node for the given occasion
	 */
	public JavaActionSet getJavaActionSet(int occasion) throws ModelException {
		
		// Reads the field for the occasion without the type checks that the dedicated getters
		// make; an empty field gives null, and an occasion outside 513 to 519 gives 18355.
		Log.println(2,"NodeImpl.getJavaActionSet("+occasion+"): Started");
		
		JavaActionSet jas = null;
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

		// Occasions 513 to 515 follow the type lists of the support methods. 516 to 518 are
		// allowed on every node. 519 is allowed only on type 11, and a failed lookup counts as not
		// allowed. Any other occasion gives false.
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
		
		// Only types 2, 10, 8 and 12 accept this flag; others give 30352 after the edit-mode
		// check.
		Log.println(2,"NodeImpl.setRecallDisabled("+isEnabled+"): Started");

		if (!_planImpl.isInEditMode()) {
			ModelException me = new ModelException(20016);
			Log.println(0,"NodeImpl.setRecallDisabled: "+me);
			throw me;
		}

		ActivityDefinitionStruct ads = getMyStruct();
		if (ads.activityTypeId != 2L && 
			ads.activityTypeId != 10L &&
			ads.activityTypeId != 8L &&
			ads.activityTypeId != 12L) {
			ModelException me = new ModelException(30352);
			Log.println(0,"NodeImpl.setRecallDisabled: "+me);
			throw me;
		}
		// ActivityFlags.setRecallDisabled receives the negation of the argument:
		// setRecallDisabled(true) passes false to it.
		getMyStruct().flags = ActivityFlags.setRecallDisabled(ads.flags, !isEnabled);
		Log.println(2,"NodeImpl.setRecallDisabled(): Completed");
	}
	
	/**
	 * Returns if a takeBack operation on the associated work item is disabled
	 */
	public boolean isRecallDisabled() throws ModelException {
	
		// Uses the same type test as the setter, so on other node types even reading the flag
		// throws 30352.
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

		// Returns the stored priority; a failed lookup goes through wrapAndThrow, so the trailing
		// -1 is never returned.
		Log.println(2,"NodeImpl.getPriority(): Started");
		try {
			Log.println(2,"NodeImpl.getPriority(): Completed");
			return getMyStruct().priority;
		} catch(Exception e) {
			Log.println(2,"NodeImpl.getPriority(): Completed");
			wrapAndThrow(e);
		}
		return -1;
	}
	
	public void setPriority(int priority) throws ModelException {

		// Priority must be -1 or more. Check order is range, edit mode, then type (2, 10 or 13
		// only); for example, -2 gives 30601 even when the plan is not editable.
		Log.println(2,"NodeImpl.setPriority(): Started");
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

		// Check order is edit mode, then the child type (TYPE_COMPOUND_ACTIVITY children give
		// 30701), then whether this node is compound (30702). The plan creates the node and the
		// child's struct then gets this node's id as its parent.
		Log.println(2,"NodeImpl: addChildNode(): Started");
        
		if (!_planImpl.isInEditMode()) {
			ModelException sof = new ModelException(20016);
			Log.println(0,"NodeImpl.addChildNode: "+sof);
			throw sof;
		}
        
        //Node type 13 cannot be added as a child
        if(nodeType == TYPE_COMPOUND_ACTIVITY){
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
        ActivityDefinitionStruct ads = this._planImpl.getNodeStruct(childNode.getNodeId());
		
		// Sets the parent on the struct held by the plan; getChildNodes finds children only
		// through this field.
		ads.parentActDefId = _nodeId;

		Log.println(2,"NodeImpl: addChildNode(): Completed");
		
		return childNode;

	}

	/**
	 * Returns the children of a compound node. Throws ModelException if this
	 * node is not a compound node.
	 */
	public Node[] getChildNodes() throws ModelException {

		// Scans every activity definition of the plan and keeps those whose parent id is this
		// node's id, building each node through the plan. Any failure becomes 30712 without the
		// cause.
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
		    	if (pds.activityDefinitions[i].parentActDefId == this._nodeId) {
					long actId = pds.activityDefinitions[i].activityDefinitionId;
					int nodeType = (int)pds.activityDefinitions[i].activityTypeId; 
					actDefListChild.add(_planImpl.constructNode(actId,nodeType));
		    	}
		    }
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
				
		// Confirms through getChildNodes that the id belongs to a child of this node, else 30712,
		// and then lets the plan remove it.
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

		// Writes height and width from the Dimension with no range check; edit mode and null are
		// checked first.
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
		// Returns the stored width and height, or null when the struct cannot be read.
		Log.println(2,"NodeImpl.getSize(): Started");
		Dimension dimension;
		try {
			ActivityDefinitionStruct ads = getMyStruct();
			dimension = new Dimension(ads.width,ads.height);
		} catch (Exception e) {
			swallowException(e);
			Log.println(2,"NodeImpl.getSize(): Completed");
			return null;
		}
		return dimension;
	}


	/**
	 * Returns the stored loop condition; the trailing null only satisfies the compiler, since
	 * wrapAndThrow always throws.
	 */
	public String getLoopCondition() throws ModelException {
		Log.println(2,"NodeImpl.getLoopCondition(): Started");
		try {
			return getMyStruct().loopCondition;
		} catch(Exception e) {
			wrapAndThrow(e);
		}
		return null;
	}

	/**
	 * Returns the stored maxLoopCountScript; failures go through wrapAndThrow.
	 */
	public String getMaxLoopCount() throws ModelException {
		Log.println(2,"NodeImpl.getMaxLoopCount(): Started");
		try {
			return getMyStruct().maxLoopCountScript;
		} catch(Exception e) {
			wrapAndThrow(e);
		}
		return null;
	}

	/**
	 * This method returns the iterator count for a bulk activity.
	 * @return udaName that holds this value, could be null; an empty string
	 * if the node data cannot be read.
	 */
	public String getIteratorCount() throws ModelException {
		// A stored null is returned as null, while a failed lookup gives "", so the two cases can
		// be told apart.
		Log.println(2,"NodeImpl.getIteratorCount(): Started");
		try {
			Log.println(2,"NodeImpl.getIteratorCount(): Completed");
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

		// Check order is null (31404), edit mode, then length (at most 64) and type. Only types 2,
		// 9 and 7 accept it; others give 31401 with the type as the second parameter.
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
		
		// Only type 2 nodes accept this, others give 31601 with the node label. As with the other
		// flag setters, the helper receives the negated argument.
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
	    ads.flags = ActivityFlags.setForFutureWorkItems(ads.flags, !enableFutureWI);

		Log.println(2,"NodeImpl.markForFutureWorkItems(): Completed");
	}

	/**
	 * This method is to know whether a bulk activity is marked to generate future work items or not. 
	 */
	public boolean isMarkedForFutureWorkItems() throws ModelException {
		// Reads the flag with no type check.
		return ActivityFlags.hasFutureWorkItemsSetting(getMyStruct().flags);
	}

	/**
	 * Returns the parent node of the current node or null if not defined
	 */
	public Node getParentNode() {
		
		// The parent id comes from the struct, and a failed lookup leaves it -1. A node with id -1
		// always asks the plan for node -1, since its struct is a fresh one.
		Log.println(2,"NodeImpl.getParentNode(): Started");	

		Node parentNode=null;
		long parentNodeId = -1;
		try {
			parentNodeId = getMyStruct().parentActDefId;
		} catch (ModelInternalException e) {
			swallowException(e);
		}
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

		// Same checks as the name-and-type overload, plus a null check first, reported as 19508.
		// The plan adds the given node and the added node's struct gets this node's id as its
		// parent.
		Log.println(2,"NodeImpl: addChildNode(): Started");
        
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
        if(node.getType() == TYPE_COMPOUND_ACTIVITY){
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

		Node childNode = _planImpl.addNode(node);
        ActivityDefinitionStruct ads = this._planImpl.getNodeStruct(childNode.getNodeId());
		
		ads.parentActDefId = _nodeId;

		Log.println(2,"NodeImpl: addChildNode(): Completed");
		
		return childNode;

	}

	/** The same node of the same plan (the plan makes a new NodeImpl on every lookup). */
	public boolean equals(Object o) {
		return o == this || o instanceof NodeImpl && ((NodeImpl) o)._planImpl == _planImpl && ((NodeImpl) o)._nodeId == _nodeId && _nodeId != -1;
	}

	/**
	 * Uses the low 32 bits of the id, which is enough for equals: equal nodes share an id. Ids
	 * that differ by 2^32 share a hash.
	 */
	public int hashCode() {
		return (int) _nodeId;
	}
}
