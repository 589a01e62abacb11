package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Internal data class to manage Iflow timers. 
 */
public class TimerEngine implements Serializable
{
    private static final DebugLog dLog = new DebugLog("TimerEngine");
    
    /**
     * Keys are Long values of the TimerTypeEnum codes, so a lookup must pass a Long; an Integer or
     * a bare int finds nothing. The table is filled once, when the class is initialised.
     */
    public static final Hashtable timerTypes = loadTimerTypes(new Hashtable());
    
    private static final long serialVersionUID = 1L;

    /**
     * Create timer Instance in the database.
     * 
     * @param event   timed event to be stored. 
     * @param dbs     database service used to store the timer instance.
     * @throws ServerOperationFailed  in case of failure to create timer Instance.
     */
    public static TimerInstanceStruct createEvent(TimedEvent event, DbService dbs) throws ServerOperationFailed
    {
        dLog.prn(2, "createEvent(): Started");

 	   	TimerInstanceStruct tis = null;
    	try
        {
            tis = event.updateDBObject();
            // Forces the handled flag to 0 whatever updateDBObject returned, so every newly stored
            // timer starts out as not handled.
            tis.setIsHandled(0);

            dbs.createTimerInstance(tis);
        }
        catch(Exception e)
        {
            // Any failure, including a null event or dbs, ends up here. No partially built struct
            // is ever returned.
            ServerOperationFailed sof = new ServerOperationFailed(10446,e);
    		dLog.prnEx(sof,"createEvent(): ");
    		throw sof;
        } 	
    	
        dLog.prn(2, "createEvent(): Completed");
        
        return tis;
    }

    /**
     * Fills the table it is given and returns that same table, so the static field can be set in
     * one expression.
     */
    private static Hashtable loadTimerTypes(Hashtable timerTypes)
    {
        timerTypes.put(new Long(TimerTypeEnum.ServerTimer.value()), new ServerTimerType());
        timerTypes.put(new Long(TimerTypeEnum.ProcessTimer.value()), new ProcessTimerType());
        timerTypes.put(new Long(TimerTypeEnum.ActivityTimer.value()), new ActivityTimerType());
        timerTypes.put(new Long(TimerTypeEnum.ApplicationTimer.value()), new ApplicationTimerType());

        return timerTypes;
    }

    /**
     * To Remove event from database. Called when event is no longer required.
     * 
     * @param tis   timer instance to be removed.
     * @param dbs   database service used to update the timer instance.
     * @throws ServerOperationFailed  in case of failure to remove timer Instance.
     */
    public static void removeEvent(TimerInstanceStruct tis, DbService dbs) throws ServerOperationFailed
    {
        dLog.prn(2, "removeEvent(): Started");

    	try
        {
            // A null tis throws here or on the update below, and is reported as 10441.
            if (DebugLog.TRACE_INF) 
                dLog.prn("removeEvent() : " + tis.getTimerInstanceId());                    
            
            // Removal updates the stored row and sets its handled flag to 2; the row is not
            // deleted. createEvent stores new rows with the flag at 0.
            tis.setIsHandled(2);
            dbs.updateTimerInstance(tis);
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10441,e);
    		dLog.prnEx(sof,"removeEvent(): ");
    		throw sof;
        }
    	
        dLog.prn(2, "removeEvent(): Completed");
    }

    /**
     * To Cancel event from database based on tis inputs.
     * 
     * @param tis   the timer instance to be cancelled.
     * @param dbs   database service used to update the timer instance.
     * @throws ServerOperationFailed  in case of failure to cancel the timer Instance.
     */
    public static void cancelEvent(TimerInstanceStruct tis, DbService dbs) throws ServerOperationFailed
    {
        dLog.prn(2, "cancelEvent(): Started");

    	try
        {
            // A failure here is wrapped twice: removeEvent throws 10441, and this method wraps
            // that in 10440. Both layers are logged.
            removeEvent(tis, dbs);
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10440,e);
    		dLog.prnEx(sof,"cancelEvent(): ");
    		throw sof;
        } 	
    	
        dLog.prn(2, "cancelEvent(): Completed");
    }

    /**
     * To retrieve a specific timer Instance by passing it's timer instance id.
     * @param timerInstId  timer instance id of the timer instance to be retrieved. 
     * @param dbs          database service used to read the timer instance.
     * @return the timed event, or null if no timer instance was found.
     * @throws ServerOperationFailed  if there is a problem while retrieving the timer Instance.
     */
    public static TimedEvent getTimerInstance(long timerInstId, DbService dbs) throws ServerOperationFailed
    {
        dLog.prn(2, "getTimerInstance("+ timerInstId + "): Started");

        TimedEvent tEvent = null;
    	try
    	{
    		TimerInstanceStruct timeInstStruct = dbs.getTimerInstance(timerInstId);
			// When no row matches the id, the method returns null and does not throw.
			if(timeInstStruct!=null)
				tEvent = new TimedEvent(timeInstStruct);
    	}
    	catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10442,e);
    		dLog.prnEx(sof,"getTimerInstance(): ");
    		throw sof;
        } 
		
        dLog.prn(2, "getTimerInstance(): Completed");
        
        return tEvent;
    }

    /**
     * To get all the timer instances relevant for given activity instance.
     * @param actInstId  activity instance id of the activity instance whose timer instances are to be retrieved.
     * @param dbs        database service used to read the timer instances.
     * @throws ServerOperationFailed  if there is a problem while retrieving the timer Instances.
     */
    public static Enumeration getActivityTimers(long actInstId, DbService dbs) throws ServerOperationFailed 
    {
        dLog.prn(2, "getActivityTimers(" + actInstId + "): Started");

        Vector events = new Vector(0);

        try
        {
            TimerInstanceStruct timeInstStruct[] = dbs.getTimerInstanceForActInst(actInstId);

            // A null or empty result gives an empty enumeration, never null, so callers can loop
            // over it without a check.
            if ((timeInstStruct != null) && (timeInstStruct.length > 0))
            {
            	for (int i = 0; i < timeInstStruct.length; i++)
                {
            		events.addElement(new TimedEvent(timeInstStruct[i]));
                }
            }
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10454,e);
            dLog.prnEx(sof, "getActivityTimers(): ");
            throw sof;
        }

        dLog.prn(2, "getActivityTimers(): Completed");
        
        // The enumeration walks a Vector local to this call. Later database changes do not show up
        // in it.
        return events.elements();
    }

    /**
     * To get all the timer instances relevant for given process instance.
     * @param procInstId process instance id of the process instance whose timer instances are to be retrieved.
     * @param dbs        database service used to read the timer instances.
     * @throws ServerOperationFailed  if there is a problem while retrieving the timer Instances.
     */
    public static Enumeration getProcessTimers(long procInstId, DbService dbs) throws ServerOperationFailed 
    {
        dLog.prn(2, "getProcessTimers(" + procInstId + "): Started");

        Vector events = new Vector(0);

        try
        {
            TimerInstanceStruct timeInstStruct[] = dbs.getTimerInstanceForProcInst(procInstId);

            // A null or empty result gives an empty enumeration, never null.
            if ((timeInstStruct != null) && (timeInstStruct.length > 0))
            {
            	for (int i = 0; i < timeInstStruct.length; i++)
                {
            		events.addElement(new TimedEvent(timeInstStruct[i]));
                }
            }
        }
        catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10432,e);
            dLog.prnEx(sof, "getProcessTimers(): ");
            throw sof;
        }

        dLog.prn(2, "getProcessTimers(): Completed");
        
        return events.elements();
    }
    
    /**
     * Hands the given timer instances to the timer task handler to update their execution time.
     */
    public static void postTimerInstance(Vector vTimer) throws ServerOperationFailed
    {
        dLog.prn(2, "postTimerInstance(): Started");
        
    	try
    	{
            // A null or empty vector does nothing: the handler is not called and no error is
            // raised.
            if(vTimer!=null && vTimer.size()>0)
            {                
                if (DebugLog.TRACE_INF)
                    dLog.prn("postTimerInstance:numEvents = " + vTimer.size());
      
                TimerInstanceStruct tis[] = new TimerInstanceStruct[vTimer.size()];
                // copyInto throws if an element is not a TimerInstanceStruct. That error becomes
                // 10545, and no timer in the batch is posted.
                vTimer.copyInto(tis);
                IflowTimerTaskHandler.getInstance().updateExceutionTime(tis);
            }            
    	}
    	catch(Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10545,e);
            dLog.prnEx(sof,"postTimerInstance(): ");
            throw sof;
        }
    	
        dLog.prn(2, "postTimerInstance(): Completed");
    }
}
