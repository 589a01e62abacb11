/*
 * Records, per calling thread, the compensating Java action strings added during work, each paired
 * with the ServerEnactmentContext it was added with, so they can be run in reverse order on
 * rollback. One shared instance from getInstance holds a map keyed by the identity hash code of
 * the current thread, so every method reads or changes only the caller's entry.
 * addCompensateAction pushes onto that thread's stack. rollback pops and executes each action,
 * getCompensateActionNames pops them to build a name list, and deleteCompensateActions discards
 * the entry without running anything. rollback and getCompensateActionNames both empty the stack,
 * so after either one the other finds nothing.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

import java.util.HashMap;
import java.util.Stack;

public class CompensateJavaActions
{
    private static DebugLog dLog = new DebugLog("CompensateJavaActions");
    private static final CompensateJavaActions cja = new CompensateJavaActions();
    
    /**
     * Maps an Integer thread key to a Stack of CompensateJAObject. addCompensateAction creates
     * entries lazily, and only deleteCompensateActions removes them.
     */
    private HashMap caMap=new HashMap();
    
    private CompensateJavaActions()
    {
      
    }
    
    public static CompensateJavaActions getInstance()
    {
        return cja;
    }
    
    /**
     * Read-only check that is true only when the caller's entry exists and its stack still holds
     * at least one action, so an entry already emptied by rollback answers false.
     */
    public synchronized boolean hasCompensateActions()
    {
       
        Integer threadId = new Integer(System.identityHashCode(Thread.currentThread()));
        
        if (caMap.containsKey(threadId))
        {
        
            Stack compensateActions = (Stack)caMap.get(threadId);
            if (!compensateActions.isEmpty())
            {
                return true;
            }        	           	
        }
        
        return false;        
    }
    
    public synchronized String getCompensateActionNames()
    {
        Integer threadId = new Integer(System.identityHashCode(Thread.currentThread()));
        
        String names="";
        
        if (caMap.containsKey(threadId))
        {
        
            Stack compensateActions = (Stack)caMap.get(threadId);
        
        	// Pops every entry, so the stack is drained and names come out newest first: adding A
        	// then B gives "B, A". Null or empty strings add no name, a string that fails to parse
        	// is logged and skipped, and with no entry the result is the empty string.
        	while (!compensateActions.isEmpty())
        	{
        	    CompensateJAObject ca = (CompensateJAObject)compensateActions.pop();
        	    try
                {
                    if ((ca.compensateJavaAction != null) && (ca.compensateJavaAction.length() > 0))
                    {
                            String xmlString = ca.compensateJavaAction.trim();
                            String name = ((JavaActionSet)JavaActionSet.convertFromXML(xmlString)).getActionSetName();
                            if (names.length() > 0)
                                names = names + ", ";
                            names = names + name;
                    }
                } catch (PrivateDataException pde)
                {
                    dLog.prnEx(pde, "getCompensateActionNames()");
                }
        	            		                
        	}
        }
        return names;
    }
    
    
    public synchronized void addCompensateAction(String compensateAction, ServerEnactmentContext sec)
    {
       int threadId = System.identityHashCode(Thread.currentThread());
        if (DebugLog.TRACE_INF)
                dLog.prn("addCompensateAction(ThreadId: " + threadId + "): " + compensateAction);
        
        // A new stack is used only when the caller has no entry yet. The put below stores it, and
        // for an existing entry it re-puts the same stack.
        Stack compensateActions = new Stack();
        Integer tId = new Integer(threadId);
        if (caMap.containsKey(tId))
        {
            compensateActions = (Stack)caMap.get(tId);
        }
        CompensateJAObject compJAObject = new CompensateJAObject(compensateAction,sec); 
        compensateActions.push(compJAObject);
        caMap.put(tId, compensateActions);
                
    }
    
     /**
      * Drops the caller's whole stack without executing any of its actions.
      */
     public synchronized void deleteCompensateActions()
    {
       int threadId = System.identityHashCode(Thread.currentThread());
        if (DebugLog.TRACE_INF)
                dLog.prn("deleteCompensateActions(instanceId: " + threadId + ")");
        
        Integer tId = new Integer(threadId);
        if (caMap.containsKey(tId))
        {
            caMap.remove(tId);
        }
    }
    
    public void rollback()
    {
        int threadId = System.identityHashCode(Thread.currentThread());
        if (DebugLog.TRACE_INF) dLog.prn("rollback(instanceId: "+threadId+")");
        
        Integer tId = new Integer(threadId);
        Stack compActions;
        // Only the map lookup holds the lock; the stack itself is popped and executed outside it.
        synchronized (this) { compActions = (Stack)caMap.get(tId); }
        if (compActions != null)
        {
        
            if ((compActions != null) && (!compActions.empty()))
            {
                // Runs actions newest first. A failing action is wrapped in ServerOperationFailed
                // 18117 and logged, and the loop goes on with the next one. The emptied stack
                // stays in the map.
                while (!compActions.empty())
                {
                  CompensateJAObject caObject = (CompensateJAObject)compActions.pop();
                  
                  try 
                  {
                      JavaActionEngine.executeCompensateJavaActionSet(caObject.getCompensateJA(),caObject.getServerEnactmentContext());
                  } catch (Exception e)
                  {
                      ServerOperationFailed sof = new ServerOperationFailed(18117,e);
                      dLog.prnEx(sof, "rollback(): ");                      
                  }
                }
            }
        }
    }
    
    /**
     * Pairs a compensating action string with the context passed when it was added; rollback hands
     * both to JavaActionEngine.
     */
    private class CompensateJAObject 
    {
         private String compensateJavaAction=null;
         private ServerEnactmentContext sec=null;
         
         
        public CompensateJAObject(String compensateJA, ServerEnactmentContext sec)
        {
            this.compensateJavaAction = compensateJA;
            this.sec=sec;
        }
         
        public String getCompensateJA()
        {
            return this.compensateJavaAction;
        }
         
        public ServerEnactmentContext getServerEnactmentContext()
        {
            return this.sec;
        }
    }  // End Class CompensateJAObject
    
}
