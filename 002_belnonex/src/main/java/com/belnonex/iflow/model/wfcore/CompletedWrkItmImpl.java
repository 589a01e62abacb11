/*
 * Represents a work item that is already completed, reusing WorkItemImpl's construction from a
 * values table and its lazily loaded details. Both read methods call populate() first when
 * _DETAIL_LOADED is false. getForms hands off to the node instance, and getChoices lists the names
 * of the outgoing arrows of this node instance. Neither acquires a lock, and failures are logged
 * and rethrown as ModelInternalException with a method-specific code.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.util.Hashtable;

public class CompletedWrkItmImpl
   extends WorkItemImpl
   implements WorkItem
{
  /**
   * Creates a completed work item.
   * 
   * @param values the values to associate with this work item
   * @param wfSession
   * @see WorkItemImpl
   */
  public CompletedWrkItmImpl( Hashtable values, WFSessionImpl wfSession ) throws WFServerException, WFInternalException,
      ModelInternalException
  {
    super(values,wfSession);
    Log.println(2, "CompletedWrkItmImpl(Hashtable values, WFSessionImpl wfSession): Inside Constructor");
  }

  /**
   * Does not acquire a lock because it does not update the process instance.  
   * 
   * @see WorkItem#getForms()
   */
  public FormRef[] getForms() throws ModelInternalException, WFInternalException, WFServerException
  {
    Log.println(2, "CompletedWrkItmImpl.getForms(): Started");
    // Load the details on first use, guarded by _DETAIL_LOADED, before _nodeInstance is read.
    if (!_DETAIL_LOADED) populate();
    try
    {
      Log.println(2, "CompletedWrkItmImpl.getForms(): Completed");
      return _nodeInstance.getForms();
    }
    catch (ModelInternalException mie)
    {
      // Rewrap under code 18101 with the original exception attached as the cause.
      ModelInternalException newEx = new ModelInternalException(18101, mie);
      Log.println(0, "CompletedWrkItmImpl.getForms: " + newEx);
      Log.println(2, "CompletedWrkItmImpl.getForms(): Completed");
      throw newEx;
    }
  }

  /**
   * Does not acquire a lock because it does not update the process instance.
   * 
   * @see WorkItem#getChoices()
   */
  public String[] getChoices() throws WFInternalException, WFServerException, ModelInternalException
  {
    Log.println(2, "CompletedWrkItmImpl.getChoices(): Started");
    if (!_DETAIL_LOADED) populate();

    // Without a process instance the outgoing arrows cannot be looked up, so this fails with code
    // 18099 instead of a NullPointerException.
    if (_pi == null)
    {
      ModelInternalException newEx = new ModelInternalException(18099);
      Log.println(0, "CompletedWrkItmImpl.getChoices: " + newEx);
      throw newEx;
    }

    ArrowInstance[] outArrows = null;
    String[] outArrowNames = null;
    
    try
    { 
      outArrows = _pi.getOutArrowInstances(_niId);
    }
    catch(ModelException mie)
    {
      // Any ModelException from the lookup is rewrapped under code 10214, because this method only
      // declares ModelInternalException.
      ModelInternalException newEx = new ModelInternalException(10214, mie);
      Log.println(0, "CompletedWrkItmImpl.getChoices: " + newEx);
      throw newEx;
    }
    
    int arrowsLen = outArrows.length;

    outArrowNames = new String[arrowsLen];

    // Names keep the order of outArrows: three outgoing arrows give a three-element array, and
    // none gives an empty array.
    for(int i = 0; i < arrowsLen; i++)
    {
      outArrowNames[i] = outArrows[i].getName();
    }
    
    Log.println(2, "CompletedWrkItmImpl.getChoices(): Completed");
    return outArrowNames;
  }
}
