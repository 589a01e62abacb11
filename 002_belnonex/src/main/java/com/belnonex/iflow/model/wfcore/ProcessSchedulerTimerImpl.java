package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.ProcessSchedulerTimer;

/**
 * Read-only view over a TimerInstanceStruct. Each getter turns any exception into ModelException
 * 35027, and parameter 0 names the attribute that failed. A null struct therefore surfaces as
 * 35027, not as a NullPointerException.
 */
public class ProcessSchedulerTimerImpl implements ProcessSchedulerTimer  
{
    private TimerInstanceStruct    _appTimers = null;
	  
    public ProcessSchedulerTimerImpl(TimerInstanceStruct appTimers )
    {
        _appTimers = appTimers;  
    }
    
    /**
    * It provides the name of the current timer. If any exception occurs, it throws
    * the ModelException otherwise it returns name of the timer.
    * 
    * @return java.lang.String
    * @exception com.belnonex.iflow.model.util.ModelException
    */
    public String getName ()throws ModelException 
    {
        try 
        {
            Log.println(2, "ProcessSchedulerTimerImpl.getName(): Started");
            // The timer's label is reported as its name.
            return _appTimers.getLabel();
        }
        catch (Exception e)
        {
            ModelException me = new ModelException(35027,e);
            me.setParam(0,"Name");  //Resource bundle parameter Name
            Log.println(2, "ProcessSchedulerTimerImpl.getName(): "+me);
            throw me;
        }
    }
    
    /**
    * It provides the state of the current timer. If any exception occurs, it throws
    * the ModelException otherwise it returns state of the timer.
    * 
    * @return int
    * @exception com.belnonex.iflow.model.util.ModelException
    */
    public int getState() throws ModelException 
    {
        try 
        {
            Log.println(2, "ProcessSchedulerTimerImpl.getState(): Started");
            // The state is the struct's isHandled value, passed through without mapping.
            return _appTimers.getIsHandled();
        }
        catch (Exception e)
        {
            ModelException me = new ModelException(35027,e);
            me.setParam(0,"State"); //Resource bundle parameter State
            Log.println(2, "ProcessSchedulerTimerImpl.getState(): "+me);
            throw me;
        }     
    }
    
    /**
    * It provides the last execution time of the current timer. If any exception occurs, it throws
    * the ModelException otherwise it returns last execution time of the timer.
    * 
    * @return long
    * @exception com.belnonex.iflow.model.util.ModelException
    */
    public long getLastExecutionTime() throws ModelException 
    {
        try
        {
            Log.println(2, "ProcessSchedulerTimerImpl.getLastExecutionTime(): Started");
            return _appTimers.getLastExpiryTime();
        }
        catch (Exception e)
        {
            ModelException me = new ModelException(35027,e);
            me.setParam(0,"LastExecutionTime");//Resource bundle parameter LastExecutionTime
            Log.println(2, "ProcessSchedulerTimerImpl.getLastExecutionTime(): "+me);
            throw me;
        }
    }
    
    /**
    * It provides the next scheduled time of the current timer.  If any exception occurs, it throws
    * the ModelException otherwise it returns next scheduled time of the timer.
    * 
    * @return long
    * @exception com.belnonex.iflow.model.util.ModelException
    */
    public long getNextScheduledTime() throws ModelException 
    {
        try 
        {
            Log.println(2, "ProcessSchedulerTimerImpl.getNextScheduledTime(): Started");
            // The next scheduled time is the struct's real time in milliseconds.
            return _appTimers.getRealTimeInMillis();
       }
        catch (Exception e)
        {
            ModelException me = new ModelException(35027,e);
            me.setParam(0,"NextScheduledTime"); //Resource bundle parameter NextScheduledTime
            Log.println(2, "ProcessSchedulerTimerImpl.getNextScheduledTime(): "+me);
            throw me;
        } 
    }
    
}
