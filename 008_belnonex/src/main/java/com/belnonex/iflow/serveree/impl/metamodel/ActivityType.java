/*
 * Abstract base for the server's activity types, passing the name, type code, description and work
 * item and script flags unchanged to BaseActivityType. It adds a public svcs slot that this class
 * never assigns, and it logs once when the class loads if tracing is on.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.server.impl.metamodel.BaseActivityType;

/** base class to abstract activity types.
*/
public abstract class ActivityType extends BaseActivityType implements WFElement {

   private DebugLog dLog = new DebugLog("ActivityType");

   /**
    * Static, so the load message below is written once per class load rather than once per
    * instance.
    */
   private static DebugLog staticDLog = new DebugLog("ActivityType");
   static {  if (DebugLog.TRACE_INF) staticDLog.prn("Static Block");
   }

   /**
    * Left unset by this class; whoever holds the object must assign it before use.
    */
   public ServerEnvServices svcs;

   public ActivityType(String name, int type, String description,
                       boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
   {
      super(name, type, description, hasWorkItem, hasBodyScript, hasEpilogScript);
   }

}
