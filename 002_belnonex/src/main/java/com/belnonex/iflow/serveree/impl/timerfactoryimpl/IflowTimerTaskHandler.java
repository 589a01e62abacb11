/*
 * Keeps one java.util.Timer armed for the earliest unhandled timer instance stored in the
 * database. evaluateTimer reads every unhandled instance, processes those already due through the
 * db access helper, and collects the results in an EventSet. It then re-arms the timer at the
 * earliest future time, or cancels it when none remain. updateExceutionTime re-arms only when
 * newly arrived instances fall before the current schedule. Both hold syncObj, so the database
 * scan and the rescheduling of the shared timer and currentTimerTask never interleave.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

public class IflowTimerTaskHandler implements Serializable
{
	public DebugLog dLog;
	/**
	 * Static and replaced on each start; startTimerTask cancels the previous Timer first, so only
	 * the latest one stays scheduled.
	 */
	private static Timer timer;
	private IflowTimerTask currentTimerTask;
	/**
	 * Lock held by evaluateTimer and updateExceutionTime around all scanning and rescheduling.
	 */
	public static final Object syncObj = new Object();

	private IflowTimerTaskHandler()
	{
		dLog = new DebugLog("IflowTimerTaskHandler");
		dLog.prn(2, "IflowTimerTaskHandler(): Inside Constructor");
	}

	private static IflowTimerTaskHandler instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterward.
	 */
	public static IflowTimerTaskHandler getInstance()
	{
		if (instance == null)
			instance = new IflowTimerTaskHandler();
		return instance;
	}

	/**
	 * Returns the earliest future real time, or -1 when no future instance exists. Due instances
	 * are processed as a side effect, and a failure on one is logged and skipped so the rest still
	 * run. Example: at current time 1000, instances at 900, 1500 and 1200 give processing of 900
	 * and a return of 1200.
	 */
	private long getNextExecutionTime(EventSet eventSet) throws ServerOperationFailed
	{
		DbAccessHelperSR dbah =	LookupService.getDbAccessHelper();
		TimerInstanceStruct[] tis;

		try
		{
			tis = dbah.getAllUnhandledTimerInstance();
		}
		catch (Exception e)
		{
			dLog.prnEx(e, "getNextExecutionTime(): ");
			throw new ServerOperationFailed(e);
		}

		if (tis==null || tis.length==0)
			return -1;

		long executionTime = -1;
		long currentTime = System.currentTimeMillis();

		for (int i=0; i < tis.length ; i++)
		{
			if (DebugLog.TRACE_INF)
				dLog.prn("getNextExecutionTime TimerId:"+tis[i].getTimerDefinitionId()+" RealTime:"+ 
					tis[i].getRealTimeInMillis()+ " CurrentTime: "+ currentTime+" executionTime: "+executionTime);

        	// Due instances are handled here and kept out of the minimum, so the returned time is
        	// always later than currentTime.
        	if(tis[i].getRealTimeInMillis() <= currentTime)
        	{			
				if (DebugLog.TRACE_INF)
					dLog.prn("getNextExecutionTime TimerId:"+tis[i].getTimerDefinitionId()+" is less than CurrentTime: "+ 
					currentTime+"so Processing now");

				try
				{
					// event code 3 marks an application timer
					if(tis[i].getEventCode() == 3)
					{
						dbah.processAppTimerInstance(tis[i], eventSet);
					}
					else
					{
						dbah.processTimerEvent(new TimedEvent(tis[i]), eventSet);
					}
				}
				catch(Exception e)
				{       	
					dLog.prnEx(e, " getNextExecutionTime(): ");
				}
			}
			else if ( executionTime == -1 || executionTime > tis[i].getRealTimeInMillis())
			{
				executionTime = tis[i].getRealTimeInMillis();
			}
		}
		if (DebugLog.TRACE_INF)
			dLog.prn("getNextExecutionTime returning executionTime:"+executionTime);
			
		return executionTime;
	}
	
	/**
	 * A null or empty vector sends nothing. Otherwise the elements are copied into a TWFEvent
	 * array and posted as one JMS object message. A failure is logged with the history ids and is
	 * not rethrown.
	 */
	public void postEnactmentEvents(Vector events)
	{
		dLog.prn(2, "postEnactmentEvents(events Size: " + (events == null ? 0 : events.size()) + "): Started");
		
		TWFEvent[] eventsArray = null;
		
		try
		{
			// if there are none there is nothing to do.
			if (events != null && events.size() > 0)
			{
				eventsArray = new TWFEvent[events.size()];
				events.copyInto(eventsArray);
			
				//Post Events to Enactment Engine
				JmsMessagePoster.sendObjectMessage(eventsArray);
			}
		}
		catch(Exception e)
		{
			String msg = "Failed to post events generated from Timer HistoryIds: ";
			for(int i=0; i < eventsArray.length; i++)
			{
				msg = msg + eventsArray[i].getHistoryId() + ", ";				
			}
			dLog.prn(msg);
			dLog.prnEx(e, "postEnactmentEvents(): ");
		}
		
		dLog.prn(2, "postEnactmentEvents(): Completed");
	}		
	
	public void startTimerTask(long msec)
	{
		dLog.prn(2, "startTimerTask(" + msec + "): Started");
		// msec is an absolute time, since it becomes new Date(msec). The old timer is cancelled
		// first so that it cannot also fire.
		this.cancelTimerTask();// To be sure that we avoid multiple instance "doubled" events 
		
		timer = new Timer();
		currentTimerTask = new IflowTimerTask();
		timer.schedule(currentTimerTask, new Date(msec));
		dLog.prn(2, "startTimerTask(): Completed");
	}

	/**
	 * Nulls both references, so updateExceutionTime treats the handler as having no scheduled
	 * task.
	 */
	public void cancelTimerTask()
	{
		dLog.prn(2, "cancelTimerTask(): Started");

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}	
		
		if(currentTimerTask!=null){
			currentTimerTask.cancel();
			currentTimerTask=null;
		}
		
		dLog.prn(2, "cancelTimerTask(): Completed");
	}

	
	/**
	 * Returns the events produced while due timers were processed. Any exception cancels the timer
	 * and re-arms it through startTimerTask(1000), so evaluation is attempted again.
	 */
	public  EventSet evaluateTimer() 
	{
		dLog.prn(2, "evaluateTimer(): Started");
		
		EventSet eventSet = new EventSet();
		
		synchronized(syncObj)
		{
			if (DebugLog.TRACE_INF)
			{
				dLog.prn("evaluateTimer()");
			}
			try 
			{
				long nextExetime = this.getNextExecutionTime(eventSet);
				if (nextExetime!= -1)
				{
					if (DebugLog.TRACE_INF)
					{
						dLog.prn("evaluateTimer() Schedualing it again for: "+nextExetime);
					}
					this.startTimerTask(nextExetime);				
				}
				else 
				{
					this.cancelTimerTask();
					if (DebugLog.TRACE_INF)
					{
						dLog.prn("evaluateTimer() There is no more timer at this point so cancel and set timer = null");
					}
				}
			} catch (Exception e) {
				dLog.prnEx(e,"evaluateTimer() Generate an Exception: ");
				this.cancelTimerTask();				
				this.startTimerTask(1000);	
				
			}
		}
		dLog.prn(2, "evaluateTimer(): Completed");
		return eventSet;
	}
	
	
		
	/**
	 * Takes the minimum real time of the new instances. Example: times 5000, 3000 and 4000 give
	 * 3000. An existing task is replaced only if 3000 is earlier than its scheduled run.
	 */
	public  void updateExceutionTime(TimerInstanceStruct[] tis) 
	{
		dLog.prn(2, "updateExceutionTime(): Started");
		synchronized (syncObj) 
		{
			try 
			{
				if (tis==null || tis.length==0)
				{
					dLog.prn(2, "updateExceutionTime(): Completed");
					return;
				}

				long nextExetime = tis[0].getRealTimeInMillis();

				for (int i=0; i < tis.length ; i++) 
				{
					if(nextExetime > tis[i].getRealTimeInMillis())
					{
						//Pick the earliest newly arrived timer instance
						nextExetime = tis[i].getRealTimeInMillis();
					}
				}
				if (nextExetime!= -1)
				{
					if (this.currentTimerTask== null)
					{
						if (DebugLog.TRACE_INF)
						{
							dLog.prn("updateExceutionTime There is NO existing timer Starting a new Timer at: "+nextExetime);
						}
						this.startTimerTask(nextExetime);
						
					}
					else 
					{
						// scheduledExecutionTime gives the run time of the task last set by
						// startTimerTask. Calling startTimerTask cancels that task before
						// scheduling the earlier one.
						if(nextExetime < currentTimerTask.scheduledExecutionTime())
						{
						
							if (DebugLog.TRACE_INF)
							{
								dLog.prn("updateExceutionTime There is an existing timer and scheduledExecutionTime: "+ currentTimerTask.scheduledExecutionTime() +" Cancelling and Start a new Timer at: "+nextExetime);
							}
							
							this.startTimerTask(nextExetime);							
						}
						else
						{
							if (DebugLog.TRACE_INF)
							{
								dLog.prn("updateExceutionTime There is an existing timer and scheduledExecutionTime: "+ currentTimerTask.scheduledExecutionTime() +" That is earlier than: "+nextExetime+" Keeping Existing timer");
							}
						}
					}
				}
			} catch (Exception e) {
				dLog.prnEx(e,"updateExceutionTime() Generate an Exception: ");
				this.cancelTimerTask();				
				this.startTimerTask(1000);				
			}
		}
		dLog.prn(2, "updateExceutionTime(): Completed");
	}
}
