package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingRuleDPD;
import com.belnonex.iflow.common.server.privatedata.definitionpd.VotingSpecDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.VotingRule;

/**
 * A VotingRuleImpl holds the voting rule details: the arrow label and the details 
 */
public class VotingRuleImpl implements VotingRule {
	/**
	 * Only the plan, node id and label are kept. The rule details are read from the plan on each
	 * request.
	 */
	private PlanImpl _plan;
	private long _nodeId;
	private String _arrowLabel;
	
	/** 
	 * Creates a VotingRule holder. 
	 *  @param plan
	 *  @param nodeId
	 *  @param arrowLabel
	 */
	 VotingRuleImpl(PlanImpl plan, long nodeId, String arrowLabel) {

		Log.println(2, "VotingRuleImpl(plan, " + nodeId + ", " + arrowLabel + "): Inside Constructor");

		_plan = plan;
		_nodeId = nodeId;
		_arrowLabel = arrowLabel;
	}

	/**
	 * Every call fetches the node again and parses its UTF-8 private data as XML. Each getter
	 * therefore repeats that work, and nothing is cached.
	 */
	private VotingRuleDPD getMyStruct() throws ModelException {
		try {
			//get the node struct
			ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
			//get the voting spec from it
			VotingSpecDPD votingSpec = (VotingSpecDPD) VotingSpecDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));
			//find out the rule
			VotingRuleDPD myStruct = votingSpec.getVotingRule(_arrowLabel);
			return myStruct;
		}
		catch (Exception e) {
			// This always throws, so any failure in the lookup, decoding or parsing reaches the
			// caller as a ModelException.
			wrapAndThrow(e);
			return null;  // actually never reached, but required to make the compiler happy
		}
		
	}
	/**
	 * Wrap a caught exception into a ModelException (if it isn't already a
	 * ModelException) and throw it.
	 *             
	 * The method never actually returns normally, it always throws a 
	 * ModelException.
	 *             @param e The caught exception
	 *             @exception ModelException The wrapped exception.
	 */
	private static void wrapAndThrow(Exception e) throws ModelException
	{
		// if its a ModelException , throw it
		ModelException newEx = null;
		// Existing ModelExceptions pass through unchanged, so their codes are not wrapped twice.
		if (e instanceof ModelException) {
			newEx = (ModelException)e;
		} else if (e instanceof ModelInternalException ) {
			newEx = new ModelException(e);
		} else if ( e instanceof IflowException) {
			newEx = new ModelException(e);
		} else {
			// Only exceptions outside the three known kinds get code 18350.
			newEx = new ModelException(e, 18350L, "");
		}
		throw newEx;
	}
	
	/**
	 * Gets the voting rule arrowName
	 * @return The arrowName
	 */
	 public String getArrowName() throws ModelException
	 {
		 return _arrowLabel;
	 }

	/**
	 * Returns an integer corresponding to the voting rule type
	 * @return int voting type
	 */
	public int getVotingRuleType() throws ModelException {
		return getMyStruct().type;
	}

	/**
	 * Returns the threshold for the voting rule.
	 * @return int threshold
	 */
	public int getThreshold() throws ModelException {
		return getMyStruct().threshold;
	}

}
