package com.belnonex.iflow.serveree.impl.wfengine;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.metamodel.ProcessType;
import com.belnonex.iflow.serveree.impl.metamodel.RegularProcess;

import java.io.Serializable;

/**
 * FlowEngine supplies the single process type of the engine.
 * 
 * @see ProcessType
 */
public class FlowEngine implements Serializable
{
  /** DebugLog for this class */
  public static DebugLog dLog = new DebugLog("FlowEngine");

  /**
   * Only use the regular process
   */
  private static RegularProcess pt = new RegularProcess("RegularProcess", 0, "RegularProcess", true, true, true);

  /**
   * Lookup counter; each call stores the new total on the one shared RegularProcess.
   */
  private static long count = 0;

  /**
   * getProcessTypeObject(long)
   * 
   * @param procTypeId The ID/Index of the process type to return; only 0 is allowed
   * @return proctype Always returns regular process.
   */
  public static ProcessType getProcessTypeObject(long procTypeId)
  {
    dLog.prn(2, "getProcessTypeObject(" + procTypeId + "): Started");

    // Sanity check
    if (procTypeId != 0)
    {
      throw new RuntimeException("Some code has called 'getProcessTypeObject' with a value other than '0'.  There is only one type of process, and it is numbered '0'.");
    }
    
    synchronized (FlowEngine.class)
    {
      pt.setCount(++count);
    }
    
    dLog.prn(2, "getProcessTypeObject(): Completed");
    // Every caller receives the same instance.
    return pt;
  }
}
