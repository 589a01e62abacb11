package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.util.Vector;

/**
* ConditionSpec encapsulates a <i>condition-split</i> node in a process definition
* that has a set of Arrows emanating out of it. Each outgoing Arrow has a
* {@link BranchSpec} holding its comparison-operator, comparison-value and
* is-default flag, which are evaluated against the node's <i>condition attribute</i>.
*
* <p>The branch information is kept in the node's private data. When the
* ConditionSpec belongs to a process instance, changes are also written
* through to that instance's activity.</p>
*
* @see BranchSpec
*/
public class ConditionSpecImpl implements ConditionSpec 
{
  private PlanImpl _plan;
  private long _nodeId;
  private ProcessInstance _pi;

  /**
   * Leaves the process instance null, so setMyStruct changes only the plan's node data and pushes
   * nothing to a running instance.
   */
  ConditionSpecImpl(PlanImpl plan, long nodeId) {
    Log.println(2, "ConditionSpecImpl(plan, " + nodeId + "): Inside Constructor");
    _plan = plan;
    _nodeId = nodeId;
  }

  /**
   * With a process instance set, every successful setMyStruct also sends the updated node to that
   * instance through its proxy.
   */
  ConditionSpecImpl(ProcessInstance process, PlanImpl plan, long nodeId) {
    Log.println(2, "ConditionSpecImpl(process, plan, " + nodeId + "): Inside Constructor");
    _pi = process;
    _plan = plan;
    _nodeId = nodeId;
 }

  /**
   * Reads the branch table from the node's private data. Empty data gives a fresh, empty
   * ConditionSplitDPD rather than an error. A failed lookup or parse is rethrown as 18087, and a
   * null parse result as 18071.
   */
  private ConditionSplitDPD getMyStruct() throws ModelException
  {
    ConditionSplitDPD privateData = null;
    try {
      ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
      byte[] pd = nodeStruct.privateData;
      // A null privateData array also lands in the catch below and surfaces as 18087.
      if (pd.length > 0) {
        privateData = ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));
      }
      else {
        privateData = new ConditionSplitDPD();
      }
    }
    catch (Exception e) {
      ModelException sof = new ModelException(18087, e);
      Log.println(0, "ConditionSpecImpl.getMyStruct: " + sof);
      throw sof;
    }
    if (privateData == null) {
      ModelException sof = new ModelException(18071);
      Log.println(0, "ConditionSpecImpl.getMyStruct: " + sof);
      throw sof;
    }

    return privateData;
  }

  /**
   * Writes the XML form back into the node struct returned by the plan, replacing its private data
   * as UTF-8 bytes. Every change method needs this step, because editing the parsed
   * ConditionSplitDPD alone is never stored.
   */
  private void setMyStruct(ConditionSplitDPD myStruct) throws ModelException
  {
    try {
      ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);
      String xml = ConditionSplitDPD.convertToXML(myStruct);
      nodeStruct.privateData = xml.getBytes("UTF-8");
      // The instance must be a ProcessInstanceImpl. Any other type fails the cast, and
      // wrapAndThrow reports it as 18350.
      if (_pi != null) {
        ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
        piProxy.modifyActivity(nodeStruct);
      }
    }
    catch (Exception e) {
      wrapAndThrow(e);
    }
  }

  /**
   * Always throws. A ModelInternalException passes through unchanged, ModelException and
   * IflowException are wrapped, and any other exception gets code 18350. Callers therefore get
   * past their catch block only on success.
   */
  private static void wrapAndThrow(Exception e) throws ModelInternalException
  {
    ModelInternalException newEx = null;
    if (e instanceof ModelInternalException)
      newEx = (ModelInternalException)e;
    else if (e instanceof ModelException)
      newEx = new ModelInternalException(e);
    else if (e instanceof IflowException)
      newEx = new ModelInternalException(e);
    else
      newEx = new ModelInternalException(e, 18350, "");
    throw newEx;
  }

  /**
   * Logs at level 0 and drops the error. Methods using it report failure only by returning null or
   * by doing nothing.
   */
  private void swallowException(Exception e)
  {
    Log.println(0, "ConditionSpecImpl.swallowException: " + _nodeId + "): " + e);
  }

  /**
   * Returns the <i>condition-attribute</i> name of the ConditionSpec,
   * or null if it could not be read.
   */
  public String getConditionAttribute() 
  {
    Log.println(2, "ConditionSpecImpl.getConditionAttribute(): Started");
    try {
      // Logged before getMyStruct runs, so "Completed" appears even when the read then fails.
      Log.println(2, "ConditionSpecImpl.getConditionAttribute(): Completed");
      return getMyStruct().getConditionAttribute();
    }
    catch (Exception e) {
      swallowException(e);
      Log.println(2, "ConditionSpecImpl.getConditionAttribute(): Completed");
      return null;
    }
  }

  /**
   * Defines the <i>condition-attribute</i> name to be associated with the ConditionSpec.
   * Errors are logged and not rethrown.
   */
  public void setConditionAttribute(String attributeName)
  {
    Log.println(2, "ConditionSpecImpl.setConditionAttribute(" + attributeName + "): Started");
    try {
      // Passes a null XPath. Failures, including not being in edit mode, are only logged here.
      setConditionAttribute(attributeName, null);
    }
    catch (Exception e) {
      swallowException(e);
    }
    Log.println(2, "ConditionSpecImpl.setConditionAttribute(): Completed");
  }

  /**
   * Returns the ordered list of <i>BranchSpec</i> objects of the ConditionSpec,
   * or null if it could not be read.
   */
  public BranchSpec[] getEvalOrder()
  {
    Log.println(2, "ConditionSpecImpl.getEvalOrder(): Started");
    try {
      ConditionSplitDPD myStruct = getMyStruct();
      Vector bsVector = myStruct.getAllBranchInfos();
      int length = bsVector.size();
      // The array follows the stored branch order, which is the evaluation order. With no stored
      // branches the result is a zero-length array, not null.
      BranchSpec[] bsArray = new BranchSpec[length];
      ConditionSplitBranchInfo branchInfo = null;
      for (int i=0; i<length; i++) {
        branchInfo = (ConditionSplitBranchInfo) bsVector.elementAt(i);
        bsArray[i] = new BranchSpecImpl(_pi, _plan, _nodeId, branchInfo.arrowLabel);
      }
      Log.println(2, "ConditionSpecImpl.getEvalOrder(): Completed");
      return bsArray;
    }
    catch (Exception e) {
      swallowException(e);
      Log.println(2, "ConditionSpecImpl.getEvalOrder(): Completed");
      return null;
    }
  }

  /**
   * Obtain the BranchSpec corresponding to the Arrow whose name
   * is <i>arrowLabel</i>.
   *
   *@param arrowLabel the label of the Arrow whose corresponding
   * BranchSpec is to be obtained.
   *@return the BranchSpec corresponding to the Arrow whose name
   *        is <i>arrowLabel</i>.
   *@throws ModelInternalException if <i>arrowLabel</i> is null or no
   *        BranchSpec exists for it.
   *@see #getEvalOrder()
   */
  public BranchSpec getBranchSpec(String arrowLabel)
    throws ModelInternalException
  {
    Log.println(2, "ConditionSpecImpl.getBranchSpec(" + arrowLabel + "): Started");
    // Checked outside the try, so this exception reaches the caller directly. A missing branch
    // below reaches the caller as 18304 wrapped by wrapAndThrow.
    if (arrowLabel == null) {
      throw new ModelInternalException(19508);
    }

    BranchSpec retVal = null;
    try {
      ConditionSplitDPD myStruct = getMyStruct();
      ConditionSplitBranchInfo branchInfo = null;
      branchInfo = myStruct.getBranchInfo(arrowLabel);
      if (branchInfo == null) {
        ModelException sof = new ModelException(18304L, arrowLabel);
        Log.println(0, "ConditionSpecImpl.getBranchSpec: " + sof);
        throw sof;
      }

      Log.println(2, "ConditionSpecImpl.getBranchSpec(): Completed");
      retVal = new BranchSpecImpl(_pi, _plan, _nodeId, branchInfo.arrowLabel);
    }
    catch (Exception e) {
      wrapAndThrow(e);
    }

    return retVal;
  }

  /**
   * Deletes a BranchSpec from the evaluation order list.
   * It does nothing when no BranchSpec exists for the specified arrow
   * @param arrowLabel of the BranchSpec to be removed
   * @throws ModelInternalException if the associated plan is not in editing mode,
   *         or if the passed name is null or does not correspond to an outgoing arrow.
   *@see #setCondBranchSpecInfo(String, int, String, boolean)
   */
  public void removeBranchSpec(String arrowLabel)
    throws ModelInternalException
  {
    Log.println(2, "ConditionSpecImpl.removeBranchSpec(" + arrowLabel + "): Started");
    try {
      // Checks run in this order: edit mode, null label, then the label must name an outgoing
      // arrow.
      if (! _plan.isInEditMode()) {
        ModelException sof = new ModelException(20016);
        Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
        throw sof;
      }

      if (arrowLabel == null) {
        ModelException sof = new ModelException(19508);
        Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
        throw sof;
      }

      Node node = _plan.getNode(_nodeId);
      Arrow[] outgoingArrows = node.getOutgoingArrows();
      boolean found = false;
      for (int i=0; i<outgoingArrows.length; i++) {
        if (outgoingArrows[i].getName().equals(arrowLabel)) {
          found = true;
          break;
        }
      }
      if (! found) {
        ModelException sof = new ModelException(19508);
        Log.println(0, "ConditionSpecImpl.removeBranchSpec: " + sof);
        throw sof;
      }

      ConditionSplitDPD myStruct = getMyStruct();
      ConditionSplitBranchInfo branchInfo = null;
      branchInfo = myStruct.getBranchInfo(arrowLabel);
      // An outgoing arrow with no stored branch is not an error. Nothing is written in that case.
      if (branchInfo != null) {
        myStruct.deleteBranchInfo(arrowLabel);
        setMyStruct(myStruct);
      }
    }
    catch (Exception e) {
      wrapAndThrow(e);
    }

    Log.println(2, "ConditionSpecImpl.removeBranchSpec(): Completed");
  }

  /**
   * Sets the comparison-operator, comparison-value, and is-default information
   * for the arrow corresponding to the passed arrow-label.
   * 
   *@param arrowLabel name of arrow whose branch specification is to be set
   *@param comparisonOperator sets comparison-operator information
   *@param value sets comparision-value information
   *@param isDefault sets is-default flag
   *@throws ModelInternalException if 'arrowLabel' or 'value' is null, the operator
   *        is unknown, the length of 'arrowLabel' exceeds the upper limit, the
   *        associated plan is not in editing mode, or no BranchSpec exists for
   *        the specified arrow.
   */
  public void setCondBranchSpecInfo(String arrowLabel, int comparisonOperator, String value, boolean isDefault)
    throws ModelInternalException 
  {
    Log.println(2, "ConditionSpecImpl.setCondBranchSpecInfo(" + arrowLabel + ", " + comparisonOperator + ", " + value + ", " + isDefault + "): Started");
    // Argument checks run before the edit-mode check. Bad arguments are therefore rejected with
    // 19508 or 18043 even when the plan is not being edited.
    if (arrowLabel == null) {
      ModelInternalException sof = new ModelInternalException(19508);
      Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
      throw sof;
    }
    // A 64-character label is accepted, and 65 characters are rejected.
    if (arrowLabel.length() > 64) {
      ModelInternalException sof = new ModelInternalException(18043);
      sof.setParam(0, "ibpm18043.param.2");
      sof.setParam(1, arrowLabel);
      sof.setParam(2, Integer.toString(64));
      Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
      throw sof;
    }
    // only operator codes 0 to 5 are accepted
    if ((comparisonOperator != 0) && (comparisonOperator != 4) && (comparisonOperator != 5)
        && (comparisonOperator != 2) && (comparisonOperator != 3)
        && (comparisonOperator != 1)) {
      ModelInternalException sof = new ModelInternalException(19508);
      Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
      throw sof;
    }

    // Rejected without the level-0 log line the other checks write.
    if (value == null) {
      throw new ModelInternalException(19508);
    }

    try {
      if (! _plan.isInEditMode()) {
        ModelException sof = new ModelException(20016);
        Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
        throw sof;
      }
      ConditionSplitDPD myStruct = getMyStruct();
      ConditionSplitBranchInfo branchInfo = null;
      branchInfo = myStruct.getBranchInfo(arrowLabel);
      // Only updates an existing branch and never creates one. An arrow without a stored branch
      // fails with 10301.
      if (branchInfo == null) {
        ModelException sof = new ModelException(10301L, arrowLabel);
        Log.println(0, "ConditionSpecImpl.setCondBranchSpecInfo: " + sof);
        throw sof;
      }
      branchInfo.comparisionOperandValue = comparisonOperator;
      branchInfo.comparisionValue = value;
      branchInfo.isDefault = isDefault;
      myStruct.modifyBranchInfo(branchInfo);
      setMyStruct(myStruct);
    }
    catch (Exception e) {
      wrapAndThrow(e);
    }

    Log.println(2, "ConditionSpecImpl.setCondBranchSpecInfo(): Completed");
  }

  /**
   * Sets the evaluation order of BranchSpec objects for the Arrows
   * originating out of the ConditionSpec. The passed array must hold
   * exactly one BranchSpec per outgoing Arrow. Errors are logged and
   * not rethrown.
   *
   *@see #getEvalOrder()
   *
   */
  public void setEvalOrder(BranchSpec[] order) 
  {
    Log.println(2, "ConditionSpecImpl.setEvalOrder(): Started");
    try {
      // Keep in mind that BranchSpec order for this condition-split
      // node can be set only when we are in edit-mode.
      if (! _plan.isInEditMode()) {
        ModelException sof = new ModelException(20016);
        Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
        throw sof;
      }

      if (order == null) {
      	ModelException sof = new ModelException(19508);
        Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
        throw sof;
      }
      for (int i=0; i < order.length; i++) {
        if (order[i] == null) {
        	ModelException sof = new ModelException(19508);
        	Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
        	throw sof;
        }
      }
      Node node = _plan.getNode(_nodeId);
      Arrow[] outgoingArrows = node.getOutgoingArrows();
      // The equal count together with the loop below, which requires every outgoing arrow's name
      // to appear, makes the array a permutation of the arrows. For example, with arrows A, B, C
      // the array [A, A, B] is rejected because C is missing.
      if (order.length != outgoingArrows.length) {
        ModelException sof = new ModelException(19508);
        Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
        throw sof;
      }
      for (int i=0; i<outgoingArrows.length; i++) {
        boolean found = false;
        for (int j=0; j<order.length; j++) {
          if (outgoingArrows[i].getName().equals(order[j].getArrowLabel())) {
             found = true;
             break;
          }
        }
        if (! found) {
          ModelException sof = new ModelException(19508);
          Log.println(0, "ConditionSpecImpl.setEvalOrder: " + sof);
          throw sof;
        }
      }
      // Clears all stored branches, then re-adds them in array order, so the array position
      // becomes the evaluation position. Operator, value and default flag are taken from the
      // passed BranchSpec objects.
      ConditionSplitDPD myStruct = getMyStruct();
      Vector bsVector = myStruct.getAllBranchInfos();
      int length = bsVector.size();
      ConditionSplitBranchInfo branchInfo = null;
      for (int i=0; i<length; i++) {
        branchInfo = (ConditionSplitBranchInfo) bsVector.elementAt(i);
        myStruct.deleteBranchInfo(branchInfo.arrowLabel);
      }
      BranchSpec bs = null;
      length = order.length;
      for (int i=0; i<length; i++) {
        bs = order[i];
        myStruct.addBranchInfo(bs.getArrowLabel(), bs.isDefault(), bs.getComparisonOperator(), bs.getValue());
      }
      setMyStruct(myStruct);
    }
    catch (Exception e) {
      swallowException(e);
    }

    Log.println(2, "ConditionSpecImpl.setEvalOrder(): Completed");
  }
  
  /**
   * Renames a stored branch after its arrow is renamed. No edit-mode check is made here. A missing
   * old label does nothing, and failures are only logged.
   */
  void modifyBranchSpec(String oldLabel, String newLabel)
  {
    Log.println(2, "ConditionSpecImpl.modifyBranchSpec(" + oldLabel + ", " + newLabel + "): Started");
    try {
      ConditionSplitDPD myStruct = getMyStruct();
      ConditionSplitBranchInfo branchInfo = null;
      branchInfo = myStruct.getBranchInfo(oldLabel);
      if (branchInfo != null) {
        // modifyBranchName takes the new label first and the old label second.
        myStruct.modifyBranchName(newLabel, oldLabel);
        setMyStruct(myStruct);
      }
    }
    catch (Exception e) {
      swallowException(e);
    }

    Log.println(2, "ConditionSpecImpl.modifyBranchSpec(): Completed");
  }

  /**
   * Sets the name and the hierarchical name (XPath) of the UDA to be used as
   * the <i>condition-attribute</i>. A null name leaves the ConditionSpec
   * unchanged; names longer than 64 characters are truncated.
   *
   *@param udaName Name of the attribute to be used as <i>condition-attribute</i>.
   *@param xPath Hierarchical name of the attribute to be used as <i>condition-attribute</i>.
   *@throws ModelException if the associated plan is not in editing mode or
   *        the node data cannot be read or written.
   *@see ConditionSpec#setConditionAttribute(String)
   */
  public void setConditionAttribute(String udaName, String xPath)
    throws ModelException 
  {
    Log.println(2, "ConditionSpecImpl.setConditionAttribute(" + udaName + ", " + xPath + "): Started");
    // Runs before the null check, so a null name still throws when the plan is not in edit mode.
    if (! _plan.isInEditMode()) {
      ModelException sof = new ModelException(20016);
      Log.println(0, "ConditionSpecImpl.setConditionAttribute: " + sof);
      throw sof;
    }

    if (udaName == null) {
      Log.println(2, "ConditionSpecImpl.setConditionAttribute(): Completed");
      return;
    }

    // Silently truncated, for example 70 characters are cut to the first 64. The XPath is stored
    // as given, without a length limit.
    if (udaName.length() > 64) {
      udaName = udaName.substring(0, 64);
    }

    ConditionSplitDPD myStruct = getMyStruct();
    myStruct.setConditionAttribute(udaName);
    myStruct.setConditionAttributeXPath(xPath);
    setMyStruct(myStruct);

    Log.println(2, "ConditionSpecImpl.setConditionAttribute(): Completed");
  }

  /**
   * Obtains the XPath of the attribute used
   * to identify in the case of a branch
   * in a process, which outgoing arrow needs
   * to be taken.
   *
   * @return XPath for the attribute used in the branching
   * @throws ModelException if the node data cannot be read
   */
  public String getConditionAttributeXPath()
    throws ModelException 
  {
    Log.println(2, "ConditionSpecImpl.getConditionAttributeXPath");
    // Unlike getConditionAttribute, read failures propagate to the caller instead of returning
    // null.
    return getMyStruct().getConditionAttributeXPath();
  }
}
