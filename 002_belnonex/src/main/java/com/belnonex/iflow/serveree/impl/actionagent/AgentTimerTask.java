package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailMessage;
import com.belnonex.iflow.serveree.impl.globalnotification.EmailUtility;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class represents an action agent timer task. 
 * The task is scheduled by an action agent once an agent fails to execute 
 * one or more worklist items. 
 * The timer event will be published into a topic queue, which triggers the original action agent again.
 * Repeated failures will be escalated by email to the server's email address upon configured number of retries. 
 */
public class AgentTimerTask extends TimerTask implements Serializable {

    private DebugLog dLog = new DebugLog("AgentTimerTask");
    
    private Timer timer;
    private ActionAgent agent;
    private Map retryMap;
    private WorkItemStruct currentWorkItemProcessed;

    /**
     * Constructor creates and initializes the task and schedules it.
     */
    public AgentTimerTask(ActionAgent agent, WorkItemStruct wis) {
        dLog.prn(2,"AgentTimerTask(): Inside Constructor");
        this.retryMap = new HashMap();
        this.agent = agent;
        this.currentWorkItemProcessed = wis;
        startTimer();
    }

    /**
     * Method run executes the timer event, that is, it sends new timer event to action agent.
     * The event is received by an individual instance of the action agent and will trigger the processing again.
     * @see java.util.TimerTask#run()
     */
    public void run() {
        dLog.prn(2,"run(): Started");
        if (DebugLog.TRACE_INF)
        	dLog.prn("Executing Agent Timer Event for Agent: " + agent.getName());
        try {
        	// The tenant is looked up from the work item's application container, so the
        	// notification reaches the matching tenant's agent.
        	long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(currentWorkItemProcessed.applicationContainerId);
        	WINotificationData wiNd = new WINotificationData();
            wiNd.eventClass = NotificationClassEnum.WorkItem.value();
            wiNd.responsible = currentWorkItemProcessed.responsible;
            wiNd.processInstanceId = currentWorkItemProcessed.processInstanceId;
            wiNd.workItemId = currentWorkItemProcessed.workItemId;
        	wiNd.tenantId =  tenantId;
        	wiNd.applicationcontainerId = currentWorkItemProcessed.applicationContainerId;

            // Posting a work item event to the action agent topic is what triggers the agent to
            // process this item again. Errors here are only logged, so the retry is lost without
            // an exception reaching the caller.
            JmsMessagePoster.sendObjectMessage(wiNd,BaseSystemEnvironment.vJmsActionAgentTopic);
        } catch (Exception e) {
            dLog.prn(0,"Error Executing retry timer for agent: " + agent.getName());
            dLog.prnEx(e, "run(): ");
        }	finally {
        		// Each task owns a private Timer. Cancelling it after the single run, even after a
        		// failure, ends that timer's background thread instead of leaving it idle.
        		timer.cancel();
        }
        dLog.prn(2,"run(): Completed");
    }

    /**
     * Sets the retry counter of a work item.
     * If the retry counter has reached the escalation interval, the server's email address will be notified by email
     * and the counter is removed.
     * The work item in question remains active, that is, the agent process will repeat agent's processing again and again
     * (must be demanded by supervisor explicitly).
     * @param value the new retry counter
     */
    public void setNoOfTry(int value, WorkItemStruct wiStruct, long tenantId) {
        dLog.prn(2,"setNoOfTry(" + value + "): Started");
        // Counters are keyed by the work item id as a string. getNoOfTry must use the same key
        // form.
        retryMap.put(String.valueOf(wiStruct.workItemId), new Integer(value));
        // If the escalation interval is 3, then the call with value 3 sends one mail and drops the
        // entry. The next getNoOfTry returns 0, so counting starts over.
        if (value >= agent.getEscalationInterval()) {
        	sendMail(wiStruct,tenantId);
        	retryMap.remove(String.valueOf(wiStruct.workItemId));
        }
        dLog.prn(2,"setNoOfTry(): Completed");
    }

    /**
     * Sets the map containing retry counters per work item.
     * @param value the new map
     */
    public void setRetryMap(Map value) {
        if(DebugLog.TRACE_INF){ 
        	dLog.prn("setRetryMap()");
        }
        // Keeps the given map itself rather than a copy, so changes made by the caller or by this
        // task are seen by both.
        retryMap = value;
    }
    
    /**
     * Method getNoOfTry.
     * Returns the retry counter of a work item.
     * The work item may be new, then the counter would not yet exist in the retry map and 0 will be returned.
     * @return the retry counter
     */
    public int getNoOfTry(WorkItemStruct wiStruct) {
        dLog.prn(2,"getNoOfTry(): Started");
        int noOfTry = 0;
        // A work item with no entry, whether new or just escalated, counts as 0 tries.
        if (retryMap.containsKey(String.valueOf(wiStruct.workItemId)))
        	noOfTry = ((Integer)retryMap.get(String.valueOf(wiStruct.workItemId))).intValue(); 
        dLog.prn(2,"getNoOfTry(): Completed");
        return noOfTry;
    }

    /**
     * Method getRetryMap.
     * Returns the complete mapping of work items to retry counters.
     * @return the map
     */
    public Map getRetryMap() {
        if(DebugLog.TRACE_INF){ 
        	dLog.prn("getRetryMap()");
        }        
        return retryMap;
    }
    
    /**
     * The timer task will be set up according to the agent's retry interval.
     */
    public void startTimer() {
    	dLog.prn(2,"startTimer(): Started");
        timer = new Timer();
        // Converts the agent's retry interval from seconds to milliseconds, for example 30 becomes
        // 30000. Zero or a negative value falls back to 10 seconds.
        long retryInterval = (agent.getRetryInterval() > 0 ? 1000 * agent.getRetryInterval() : 10 * 1000);
        long time = System.currentTimeMillis() + retryInterval;
        // This schedules the task once on its own Timer. Scheduling the same task a second time
        // makes java.util.Timer throw IllegalStateException, so startTimer must run only once, and
        // the constructor already calls it.
        timer.schedule(this,new Date(time));
        dLog.prn(2,"startTimer(): Completed");
    }

    /**
     * If the number of repetitions of agent's processing of the same work item reaches escalation interval,
     * the server's email address will be notified by email that a work item processing is not successful.
     */
    private void sendMail(WorkItemStruct wiStruct, long tenantId){
        try {
			EmailMessage messageStruct = new EmailMessage();
			messageStruct.tolist=new String[1];
			// Both sender and recipient are the tenant's server address.
			messageStruct.tolist[0]=TenantEnvironment.getServerEmailAddress(tenantId);
			messageStruct.from=TenantEnvironment.getServerEmailAddress(tenantId);
			messageStruct.cclist=new String[0];
			messageStruct.bcclist=new String[0];
			messageStruct.subject=new String("Agent " + agent.getName() + " for workItem " + wiStruct.workItemId + " Failed.");
            StringBuffer sb = new StringBuffer();
            sb.append(" Agent Name           : ").append(agent.getName()).append("\n");
            sb.append(" Work Item Id         : ").append(wiStruct.workItemId).append("\n");
            sb.append(" Process Id           : ").append(wiStruct.processInstanceId).append("\n");
            sb.append(" Activity Instance Id : ").append(wiStruct.activityInstanceId).append("\n"); 	
            // The body reports the escalation interval as the failure count, which equals the
            // escalation threshold when called from setNoOfTry.
            sb.append("     has failed " + agent.getEscalationInterval()).append(" times.").append("\n");
            messageStruct.message = sb.toString();
			messageStruct.mimeType = "text/plain";
			EmailUtility emailUtility=new EmailUtility();
			emailUtility.sendMsgToEmailServer(messageStruct);
		} catch (Exception e) {
			dLog.prn(0,"Email Notification Failed for : " + 
					agent.getName() + " for workItem " + wiStruct.workItemId + " Failed.");
		}    	
    }

}
