package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.Timer;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

/**
 * @description:TimerType class is the abstract superclass of all the types of Timers in iFlow. It has 
 *              resolveTimerTime() and resolveTimerTask() methods that return null unless a Timer type
 *              overrides them.
 */

public abstract class TimerType 
{
    public DebugLog dLog = new DebugLog("TimerType");
    public TimerType()
    {
        dLog.prn(2,"TimerType(): Inside Constructor");
    }
    
    /**@description:resolveTimerTime() method is to calculates the new startTime and nextActivity property for
     *             all phases except the expiry phase. Calculates the nextAction to trigger the resolveTimerTask
     *             after next interval (when expireAction is the next action scheduled)
     **/
    public TimedEvent resolveTimerTime(Timer timerObj,NameValueStruct[] avList,EventSet enactmentResult)
    {
        // Default for timer types that do not schedule phases: no timed event.
        return null;
    }
    
    /**@description:resolveTimerTask() method takes the necessary action for the expiry phase.
     **/
    public TimedEvent resolveTimerTask(Timer timerObj,NameValueStruct[] avList,TWFEvent tWFEvent,
                                     EventSet enactmentResult) throws ServerOperationFailed
    {
        // Default for timer types with no expiry action: no timed event.
        return null;
    }
    
    /**
     * Returns the value of the first entry whose name equals udaName, and keeps the initial ""
     * when none matches. avl must not be null, every entry's name must be non-null, and the
     * matched entry's ve must be non-null.
     */
    protected String getCalendarName(NameValueStruct[] avl,String udaName)
    {
        dLog.prn (2, "getCalendarName("+udaName+"): Started");
        String calName = "";
        for(int i=0;i<avl.length;i++)
        {
            if(avl[i].name.equals(udaName))
            {
                calName = avl[i].ve.value;
                break;
            }
        }
        dLog.prn (2, "getCalendarName(): Completed");
        return calName;
    }
    
}
