package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitBranchInfo;
import com.belnonex.iflow.common.server.privatedata.definitionpd.ConditionSplitDPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ProcessInstance;

/**
 * BranchSpecImpl is the private implementation of the BranchSpec interface, which represents
 * one possible outcome of a conditional split
 */
public class BranchSpecImpl implements BranchSpec
{
  
  /** 
   * the workflow plan to which this BranchSpec belongs
   */
  private PlanImpl _plan;

  /**
   * the node id of the conditional split activity
   */
  private long _nodeId;

  /**
   * the arrowlabel (branchName) that identifies the branch
   */
  private String _arrowLabel;
  
  private ProcessInstance _pi = null;

  
  //
  // protected methods
  //
  
  /**
   * creates a new BranchSpec for an existing conditional split
   * @param process the process instance, or null
   * @param plan
   * @param nodeId the id of the conditional split activity
   * @param arrowLabel the arrowlabel (branchName)
   */
  BranchSpecImpl(ProcessInstance process, PlanImpl plan, long nodeId, String arrowLabel)
  {
    Log.println(2, "BranchSpecImpl(process, plan, " + nodeId + ", " + arrowLabel + "): Inside Constructor");
    _pi = process;
    _plan = plan;
    _nodeId = nodeId;
    _arrowLabel = arrowLabel;
  }

  //
  // private methods
  //

  /**
   * retrieves the ConditionSplitBranchInfo corresponding to this BranchSpec
   * it extracts the ConditionSplitBranchInfo by fetching the definition struct of the node
   * and converting its private data (XML) into a ConditionSplitDPD which
   * provides access to all ConditionSplitBranchInfo items
   */
  private ConditionSplitBranchInfo getMyStruct() throws ModelException
  {
    try { 
      // fetch the ActivityDefinitionStruct from the plan
      ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);

      // fetch the ConditionSplitDPD from it
      ConditionSplitDPD condSplitDPD = ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));
  
      // find my corresponding ConditionSplitBranchInfo and return it
      ConditionSplitBranchInfo myStruct = condSplitDPD.getBranchInfo(_arrowLabel);
      return myStruct;
    }
    catch (Exception e)
    { 
      wrapAndThrow(e);
    }

    // This line is never reached, because wrapAndThrow always throws. It exists only so the method
    // compiles.
    return null;
  }
  
  /**
   * persists the specified struct to the corresponding activity
   */
  private void setMyStruct(ConditionSplitBranchInfo myModifiedStruct) throws ModelException
  {
    try
    {
      // fetch the ActivityDefinitionStruct from the plan
      ActivityDefinitionStruct nodeStruct = _plan.getNodeStruct(_nodeId);

      // fetch the ConditionSplitDPD from it
      ConditionSplitDPD condSplitDPD = ConditionSplitDPD.convertFromXML(new String(nodeStruct.privateData, "UTF-8"));

      // find my corresponding ConditionSplitBranchInfo
      ConditionSplitBranchInfo myStruct = condSplitDPD.getBranchInfo(_arrowLabel);

      // set/replace the individual fields on it
      myStruct.arrowLabel = myModifiedStruct.arrowLabel;
      myStruct.comparisionOperandValue = myModifiedStruct.comparisionOperandValue;
      myStruct.comparisionValue = myModifiedStruct.comparisionValue;
      myStruct.isDefault = myModifiedStruct.isDefault;

      // place that back into the ConditionSplitDPD, first renaming the stored entry if the
      // label changed
      condSplitDPD.modifyBranchName(myStruct.arrowLabel, _arrowLabel);
      condSplitDPD.modifyBranchInfo(myStruct);

      // serialize the ConditionSplitDPD into the field "private data" of ActivityDefStruct
      String xml = ConditionSplitDPD.convertToXML(condSplitDPD);
      // This uses the same UTF-8 encoding that the read in getMyStruct decodes with, so the XML
      // round-trips.
      nodeStruct.privateData = xml.getBytes("UTF-8");

      // and persist it
      if (_pi != null) {
        // The cast needs a ProcessInstanceImpl. Any other implementation throws
        // ClassCastException, which wrapAndThrow turns into a ModelException with code 18350.
        ProcessInstanceProxy piProxy = ((ProcessInstanceImpl)_pi).getProxy();
        piProxy.modifyActivity(nodeStruct);
      }
    }
    catch (Exception e)
    {
      wrapAndThrow(e);
    }
  }


  //
  // utility methods for error handling
  //


  /**
   * wraps a general exception into a ModelException and throws it
   */
  private static void wrapAndThrow(Exception e) throws ModelException
  {
    ModelException newEx = null;
    // A ModelInternalException is rethrown unchanged. Other ModelExceptions and IflowExceptions
    // are wrapped as they are. Any other exception is wrapped with code 18350.
    if (e instanceof ModelInternalException)
      newEx = (ModelException) e;
    else if (e instanceof ModelException)
      newEx = new ModelException(e);
    else if (e instanceof IflowException)
      newEx = new ModelException(e);
    else
      newEx = new ModelException(e, 18350L, "");

    throw newEx;
  }
  
  /**
   * swallows an exception and just logs it
   * this is to be used where we should not throw an exception but the problem is too serious to be ignored
   */
  private void swallowException(Exception e)
  {
    Log.println(0, "BranchSpecImpl.swallowException (nodeId=" + _nodeId + ",arrowLabel=" + _arrowLabel + ") : " +
                e);
  } 


  //
  // API
  //

  public String getArrowLabel()
  {
    return _arrowLabel;
  }

  public int getComparisonOperator()
  {
    Log.println(2, "BranchSpecImpl.getComparisonOperator(): Started");
    try
    {
      Log.println(2, "BranchSpecImpl.getComparisonOperator(): Completed");
      return getMyStruct().comparisionOperandValue;
    }
    catch (Exception e)
    {
      // Getters never throw. On any failure they log it and return 0, null or false instead.
      swallowException(e);
    }

    Log.println(2, "BranchSpecImpl.getComparisonOperator(): Completed");
    return 0;
  }

  public String getValue()
  {
    Log.println(2, "BranchSpecImpl.getValue(): Started");
    try
    {
      Log.println(2, "BranchSpecImpl.getValue(): Completed");
      // A stored value that is not a String causes a ClassCastException here. It is swallowed, and
      // the method returns null.
      return (String) getMyStruct().comparisionValue;
    }
    catch (Exception e)
    {
      swallowException(e);
    }
    Log.println(2, "BranchSpecImpl.getValue(): Completed");
    return null;
  }

  public boolean isDefault()
  {
    Log.println(2, "BranchSpecImpl.isDefault(): Started");
    try
    {
      Log.println(2, "BranchSpecImpl.isDefault(): Completed");
      return getMyStruct().isDefault;
    }
    catch (Exception e)
    {
      swallowException(e);
    }

    Log.println(2, "BranchSpecImpl.isDefault(): Completed");
    return false;
  }

  public void setArrowLabel(String label)
  {
    Log.println(2, "BranchSpecImpl.setArrowLabel(" + label + "): Started");

    try
    {
      // Every setter rejects changes unless the plan is in edit mode. The rejection is only
      // logged, never thrown to the caller.
      if (!_plan.isInEditMode())
        throw new ModelException(20016);

      // A null label is ignored and leaves the branch unchanged.
      if (label != null)
      {
        // labels are limited to 64 characters
        label = label.substring(0, Math.min(label.length(), 64));

        ConditionSplitBranchInfo myStruct = getMyStruct();
        myStruct.arrowLabel = label;
        setMyStruct(myStruct);
        _arrowLabel = label;
      }
    }
    catch (Exception e)
    {
      swallowException(e);
    }
    Log.println(2, "BranchSpecImpl.setArrowLabel(): Completed");
  }

  public void setComparisonOperator(int op)
  {
    Log.println(2, "BranchSpecImpl.setComparisonOperator(" + op + "): Started");
    try
    {
      if (!_plan.isInEditMode())
        throw new ModelException(20016);

      // only the comparison operators 0 to 5 are accepted
      if (op == 0 || op == 4 || op == 5 ||
          op == 2 || op == 3 || op == 1)
      {
        ConditionSplitBranchInfo myStruct = getMyStruct();
        myStruct.comparisionOperandValue = op;
        setMyStruct(myStruct);
      }
    }
    catch (Exception e)
    {
      swallowException(e);
    }

    Log.println(2, "BranchSpecImpl.setComparisonOperator(): Completed");
  }

  public void setValue(String value)
  {
    Log.println(2, "BranchSpecImpl.setValue(): Started");
    // A null value is skipped before the edit-mode check, so it is never reported.
    if (value != null)
    {
      try
      {
        if (!_plan.isInEditMode())
          throw new ModelException(20016);
        
        ConditionSplitBranchInfo myStruct = getMyStruct();
        myStruct.comparisionValue = value;
        setMyStruct(myStruct);
      }
      catch (Exception e)
      {
        swallowException(e);
      }
    }
    Log.println(2, "BranchSpecImpl.setValue(): Completed");
  }

  public void setDefault(boolean isDefault)
  {
    Log.println(2, "BranchSpecImpl.setDefault(): Started");
    try
    {
      if (!_plan.isInEditMode())
        throw new ModelException(20016);

      ConditionSplitBranchInfo myStruct = getMyStruct();
      myStruct.isDefault = isDefault;
      setMyStruct(myStruct);
    }
    catch (Exception e)
    {
      swallowException(e);
    }

    Log.println(2, "BranchSpecImpl.setDefault(): Completed");
  }
}
