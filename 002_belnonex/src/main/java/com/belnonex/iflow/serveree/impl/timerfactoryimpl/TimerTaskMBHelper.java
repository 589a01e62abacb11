/*
 * Gives the timer tasks one place to run their periodic work. That work covers reposting enactment
 * history events left unhandled longer than EnactmentTimerTask.delayTime, and refreshing this
 * server's cluster heartbeat, then reposting the enactment and timer events the heartbeat call
 * returns. It also runs registered directory and KPI handlers by key, delegates timer and
 * analytics evaluation to their singleton handlers, and logs out and removes a client's user
 * agent. Stale history rows go through convertToEvents into TWFEvent objects and then through
 * postEvents, which sends them over JMS in batches. The UserAgentSR class is cached in a static
 * field shared by all instances.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.ibpm.selftest.MandatoryServiceCheck;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.filelistener.DirectoryHandler;
import com.belnonex.iflow.kpilistener.KPIHandler;
import com.belnonex.iflow.serveree.impl.analytics.AnalyticsTimerTaskHandler;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.intf.DbAccessHelperSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.util.Vector;

import javax.rmi.PortableRemoteObject;

/*
 * Helper class invoked from all types of TimerTask
 * to use its functionality.
 */

public class TimerTaskMBHelper
{
	protected DebugLog dLog = new DebugLog("TimerTaskMBHelper");
	
	//Constructor
	public TimerTaskMBHelper()
	{
	  	//Nothing to do...
	}
	
	/**
	 * Both steps run in one try block, so a failure while reposting stale events is logged and
	 * also skips the heartbeat update; no exception reaches the caller.
	 */
	public void handleEnactmentTimerTask()
	{
		dLog.prn(2,"handleEnactmentTimerTask(): Started");
				
		DbAccessHelperSR dbah;

		try
		{
			//Lookup db access helper
			dbah = LookupService.getDbAccessHelper();
			//store the history structures
			HistoryStruct[] his = dbah.getAllUnhandledEnactmentEvent();
			
			//if there are no such structures then done
			if(his != null && his.length > 0)
			{
				// One timestamp is taken before the loop so every row is measured against the same
				// instant.
				long ct = System.currentTimeMillis();
				Vector v = new Vector();
				
				/**Repost the events that have stayed unhandled longer than the delay time*/
				for(int i=0 ;i<his.length; i++)
				{
					// The test is strictly greater: with ct 10000, timestamp 4000 and a delay of
					// 5000, a row idle for 6000 ms is reposted, while a row idle exactly 5000 ms
					// waits for a later run.
					if( (ct - his[i].timestamp) > EnactmentTimerTask.delayTime )
					{
						v.addElement(his[i]);
						
						if(DebugLog.TRACE_INF)
							dLog.prn("run() Posting The Event back as it is idle for:"
								+(ct - his[i].timestamp) +" msec HistoryId:"+ his[i].historyId
								+ " CurrentTime:"+ ct +" historyTimeStamp:"+ his[i].timestamp);
					}
				}
				
				if(v.size()>0)
				{
					HistoryStruct[] expiredStruct = new HistoryStruct[v.size()];
					v.copyInto(expiredStruct);

					//Convert HistoryStruct to TWFEVents
					TWFEvent[] eventToPost = convertToEvents(expiredStruct);
					
					//post the events
					postEvents(eventToPost);
				}
			}
			
			/*Update the server heart beat record and post the returned events.
			Execute this call only when cluster recovery and Auto Recovery are enabled in a cluster.*/
			if (BaseSystemEnvironment.vEnableClusterRecovery && MandatoryServiceCheck.isAutoRecoveryEnabled() && BaseSystemEnvironment.vServerInCluster)
			{
				// The returned set splits into enactment events, which are posted through the same
				// batching path as stale rows, and timer events, which are handed to TimerEngine.
				EventSet eventSet=dbah.updateServerHeartBeatRecord();
				
				//For enactment events
				Vector eventList=eventSet.getEnactmentEvents();
				if(eventList.size() > 0)
				{
					TWFEvent[] hevents = new TWFEvent[eventList.size()];
					eventList.copyInto(hevents);
					postEvents(hevents);
				}
				
				//For timer events
				Vector timerEvents = eventSet.getTimerEvents();
				if(timerEvents.size() > 0)
					TimerEngine.postTimerInstance(timerEvents);
			}
		}
		catch(Exception e)
		{
			dLog.prnEx(e, "handleEnactmentTimerTask(): ");
		}
		
		dLog.prn(2,"handleEnactmentTimerTask(): Completed");
	}

	/**
	 * Builds one TWFEvent per HistoryStruct in the same order, and returns null rather than an
	 * empty array when hist is null or empty.
	 */
	protected TWFEvent[] convertToEvents(HistoryStruct[] hist)
	{
		dLog.prn(2,"convertToEvents(): Started");
		
		TWFEvent[] events = null;

		if((hist != null) && (hist.length > 0))
		{
			int numEvents = hist.length;
			events = new TWFEvent[numEvents];

			HistoryStruct hs = null;

			for(int i=0; i< numEvents; i++)
			{
				hs = hist[i];
				events[i] = new TWFEvent(hs);
				
				// Increment trycount for stuckevent only
				if (hs.isHandled == 6)
				{
					// Only rows whose isHandled equals 6 get their try count raised by one; other
					// rows keep the count set by the TWFEvent constructor.
					events[i].setTryCount(events[i].getTryCount() + 1);
				}
			}
		}

		dLog.prn(2,"convertToEvents(): Completed");
		
		return events;
	}

	/**
	 * Sends events in JMS messages of at most batchSize: 45 events go as two messages of 20 and
	 * one of 5, and fewer than 20 go as a single message.
	 */
	protected void  postEvents(TWFEvent[] events) throws ServerOperationFailed
	{
		dLog.prn(2,"postEvents(): Started");
		final int batchSize=20;
		int noOfbatch=0;
		int lastBatchSize=0;
		if(events.length<batchSize)
		{
			JmsMessagePoster.sendObjectMessage(events);	
			dLog.prn(2,"postEvents(): Completed");
			return;		
		}
		noOfbatch=events.length/batchSize;		//Get no of batch	
		lastBatchSize = events.length % batchSize;
		TWFEvent[] tmpEvents;
		for(int i=0;i<noOfbatch;i++)
		{
			tmpEvents = new TWFEvent[batchSize];
			for(int j=0;j<batchSize;j++)
				tmpEvents[j] = events[(i*batchSize)+j];
			JmsMessagePoster.sendObjectMessage(tmpEvents);
		}
		
		// When the length is an exact multiple of the batch size, such as 40, lastBatchSize is 0,
		// so the empty array is built but not sent.
		tmpEvents = new TWFEvent[lastBatchSize];
		for(int i=0;i<lastBatchSize;i++) 
			tmpEvents[i] = events[(noOfbatch*batchSize)+i];
		if(lastBatchSize > 0)
			JmsMessagePoster.sendObjectMessage(tmpEvents);
		dLog.prn(2,"postEvents(): Completed");
		
	}
	/**
	 * Method to allow DirectoryHandler TimerTask evaluation
	 * @param iKey
	 */
	public void evaluateDirectoryHandler(Integer iKey, long applicationContainerId)
	{
		dLog.prn(2, "evaluateDirectoryHandler(): Started");
		// Handlers are looked up by key in DirectoryHandler's static table; a missing key is
		// logged as error 18826 and not thrown.
		DirectoryHandler dh = (DirectoryHandler) DirectoryHandler.dirHandleTable.get(iKey);
		if (dh != null)
		{ 
			dh.runDirOperation(applicationContainerId);
		}
		else
		{
			DirOperationFailed sof = new DirOperationFailed(18826);
			dLog.prnEx(sof,"evaluateDirectoryHandler(): ");
		}
		dLog.prn(2, "evaluateDirectoryHandler(): Completed");
	}
	
	public void evaluateKPIHandler(Integer iKey)
	{
		dLog.prn(2, "evaluateKPIHandler(): Started");
		// Uses the same lookup against KPIHandler's static table; a missing key is only logged.
		KPIHandler kpih = (KPIHandler) KPIHandler.kpiHandleTable.get(iKey);
		if (kpih != null)
		{ 
			kpih.runKpiOperation();
		}
		else
		{
			DirOperationFailed sof = new DirOperationFailed(18826);
			dLog.prnEx(sof,"evaluateKPIHandler(): ");
		}
		dLog.prn(2, "evaluateKPIHandler(): Completed");
	}
	
	public EventSet evaluateTimer()
	{
	    //IflowTimer monitor other than AVM
	    return IflowTimerTaskHandler.getInstance().evaluateTimer();
	}
	
	public void evaluateVMEvents()
	{
	    //AVM monitor for BG
	    AnalyticsTimerTaskHandler.getInstance().evaluateVMEvents();
	}

	/*
	 * This method remove User Agent based on the client ID given.
	 * @param - clientId (long type)
	 */
	public void removeUserAgent(long clientId) throws Exception
	{
	    if(DebugLog.TRACE_INF)
	        dLog.prn("removeUserAgent()");
	    
	    UserAgentSR uasr = ActiveUsers.getClient(clientId);
	    
	    if(uasr == null)
	    {
	        try{
	            uasr = (UserAgentSR) PortableRemoteObject.narrow(uasr, (userAgentSRClass==null ? userAgentSRClass = loadClass("com.belnonex.iflow.serveree.intf.UserAgentSR") : userAgentSRClass));
	        }catch(Exception e){
	            throw e;
	        }
	    }
	    // When a client is found, it is logged out first and then removed.
	    if(uasr != null)
	    {
	        uasr.logout();
	        uasr.remove();
	    }
	    dLog.prn (2, "removeUserAgent(): Completed");
	}
	
    static Class userAgentSRClass;
 

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError so this method
     * can be called inside an expression.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
