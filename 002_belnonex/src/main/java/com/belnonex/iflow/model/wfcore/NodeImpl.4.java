package com.belnonex.iflow.model.wfcore;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import java.util.Vector;

/**
 * Node backed by the ActivityDefinitionStruct from getMyStruct. Java action sets are kept there as
 * XML strings, and data mappings and voting settings as privateData bytes. Every mutator requires
 * the plan to be in edit mode.
 */
public class NodeImpl implements Node {
	/**
	 * Owning plan, consulted for edit mode before any change.
	 */
	private PlanImpl _planImpl;
	
	/**
	 * Removes one data mapping element from a sub-process, remote sub-process or chained node. The
	 * checks run in order: edit mode, then non-null input, then node type.
	 */
	public void removeDataMappingElement(DataItemMappingElement data) throws ModelException {
		Log.println(2,"NodeImpl.removeDataMappingElement(): Started");

		// Input plan are editable or not, 	
		if (!_planImpl.isInEditMode()) {
			ModelException inner = new ModelException(20016);
                    	// A plan not in edit mode is reported as 18123 wrapping 20016, the same
                    	// outer code used below when the element is not found.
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

		// The node type check above ensures one of these branches runs, so dataMap is assigned.
		// Sub-process and remote sub-process nodes share one conversion and chained nodes use
		// another; the write-back below must pick the same branch.
		if (supportSubProcess() || supportRemoteSubProcess()) {
			dataMap = convertPrivateDataToSubProcessNode();
		} else if (supportChainedProcess()) {
			dataMap = convertPrivateDataToChainedProcessNode();
		} 

		// Search target DataItemMappingElement and remove it from Vector 
		boolean removed = false;
		int n = dataMap.size();

		// Only the first element equal to data is removed, so with duplicates the others stay. The
		// break also ends the loop before the shifted indexes and the stale n come into play.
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
			ModelException e = new ModelException(18123);
                        e.setParam(0, data.getParentDataItemName());
			Log.println(0,"NodeImpl.removeDataMappingElement: " + e);
                	throw e;
		}

		// Update DataItemMappingElement private data
		if (supportSubProcess() || supportRemoteSubProcess()) {
			// The removal reaches the node only when the edited Vector is converted back and
			// stored as privateData.
			getMyStruct().privateData = 
				convertSubProcessNodeToPrivateData(dataMap);
		} else if (supportChainedProcess()) {
			getMyStruct().privateData = 
				convertChainedProcessNodeToPrivateData(dataMap);
		} 
		Log.println(2,"NodeImpl.removeDataMappingElement(): Completed");
	}

	/**
	 * The support check throws ModelInternalException directly, outside the try. The method
	 * returns null when no epilogue set is stored.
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
	 * Stores the set as XML, replacing any earlier epilogue set. A null set is rejected before the
	 * edit-mode and support checks.
	 */
	public void setEpilogueJavaActionSet (JavaActionSet javaActionSet) throws ModelInternalException {
		Log.println(2,"NodeImpl.setEpilogueJavaActionSet(): Started");
		if (javaActionSet == null) {
			Log.println(0,"NodeImpl.setEpilogueJavaActionSet(): Invalid java action set");
			throw new ModelInternalException(19508);
		}
		// The edit-mode and support checks throw ModelException inside this try, so they reach the
		// caller only through wrapAndThrow. The null check above throws ModelInternalException
		// before the try.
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
				getMyStruct().epilogueJavaActionSet = JavaActionSetImpl.convertToXML(
					(com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet) javaActionSet
				);
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2,"NodeImpl.setEpilogueJavaActionSet(): Completed");
	}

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
		// The stored set is parsed before the field is cleared, so the caller gets back what was
		// removed. The empty string written here is what the get and remove methods read as "no
		// set", and they return null for it.
		getMyStruct().epilogueJavaActionSet = "";
		Log.println(2,"NodeImpl.removeEpilogueJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * The support check throws ModelInternalException directly, outside the try. The method
	 * returns null when no prologue set is stored.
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
			// The prologue set is stored in the struct's bodyJavaActionSet field; the setter and
			// remover use the same field.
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
	 * Stores the set as XML in bodyJavaActionSet, replacing any earlier prologue set.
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
		// The prologue field is cleared only after its old value is parsed, so the removed set can
		// be returned; an empty or null field returns null.
		getMyStruct().bodyJavaActionSet = "";
		Log.println(2,"NodeImpl.removePrologueJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * The support check throws ModelInternalException directly, outside the try. The method
	 * returns null when no role set is stored.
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
	 * Stores the set as XML, replacing any earlier role set.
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
		// The role field is cleared only after its old value is parsed, so the removed set can be
		// returned; an empty or null field returns null.
		getMyStruct().roleJavaActionSet = "";
		Log.println(2,"NodeImpl.removeRoleJavaActionSet(): Completed");
		return javaActionSet;
	}

	/**
	 * Checks run in order: voting support, then mode value, then edit mode, so an invalid mode is
	 * reported even for a plan not being edited.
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
		if (mode != 101 && 
		    mode != 102) {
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
			// privateData holds the VotingSpecDPD as UTF-8 XML. A null privateData, unreadable XML
			// or an object of another type all fail inside this try and are reported as 18087.
			tmp = VotingSpecDPD.convertFromXML(new String(actdef.privateData, "UTF-8"));
			votingSpec = (VotingSpecDPD) tmp;
		} catch (Exception e) {
			ModelException ex = new ModelException(18087, e);
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + ex);
			throw ex;
		}
		// A null result from the parse is also reported as 18087.
		if (votingSpec == null) {
			ModelException e = new ModelException(18087L, "");
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + e);
			throw e;
		}

		// update VotingSpec private data
		votingSpec.evaluateRulesMode = mode;
		byte[] votingSpecPD = null;
		try {
			// privateData is replaced only after encoding succeeds, so a failure here leaves the
			// stored spec unchanged.
			String tmp2 = VotingSpecDPD.convertToXML(votingSpec);
			votingSpecPD = tmp2.getBytes("UTF-8");
		} catch (Exception e) {
			ModelException ex = new ModelException(18088, e);
			Log.println(0,"NodeImpl.setEvaluateRulesMode: " + ex);
			throw ex;
		}
		actdef.privateData = votingSpecPD;
		Log.println(2,"NodeImpl.setEvaluateRulesMode(): Completed");
	}

	/**
	 * Reading needs no edit mode, only a voting node.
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
	 * The name is checked for null, length and a matching outgoing arrow before the voting spec is
	 * read. This keeps invalid input from ever touching privateData.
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
		// The name must equal an outgoing arrow's name exactly. An empty string passes the length
		// check but is still rejected unless an arrow has that name.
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
			// privateData is replaced only after encoding succeeds, so a failure here leaves the
			// stored default choice unchanged.
			String tmp2 = VotingSpecDPD.convertToXML(votingSpec);
			votingSpecPD = tmp2.getBytes("UTF-8");
		} catch (Exception e) {
			ModelException ex = new ModelException(18088, e);
			Log.println(0,"NodeImpl.setDefaultChoice: " + ex);
			throw ex;
		}
		actdef.privateData = votingSpecPD;
		Log.println(2,"NodeImpl.setDefaultChoice(): Completed");
	}

	/**
	 * Reading needs no edit mode, only a voting node; the value is returned as stored in the
	 * voting spec.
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
	
}
