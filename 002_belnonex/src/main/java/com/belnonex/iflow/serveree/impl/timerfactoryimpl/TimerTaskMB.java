/*
 * Receives JMS messages carrying an integer MSG_TYPE property and runs one background job per
 * type. The jobs are one-time server startup, timer evaluation, directory and KPI handler
 * evaluation, VM events, user-agent removal, email polling and cleanup, tenant activation and
 * deactivation, application start and trigger-cache updates. Most branches wrap their work in a
 * bean-managed UserTransaction taken from the container-supplied context, committing on success
 * and rolling back in their catch. Analytic messages collected during a directory or KPI
 * transaction, and events produced by timer evaluation, are published only after commit, the
 * latter through the private post methods below. The evaluation routines themselves come from the
 * TimerTaskMBHelper superclass.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.IflowStartup;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.common.TransactionEventMessages;
import com.belnonex.iflow.serveree.impl.emaillistner.EmailTaskHandler;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ClusterSynchronizationHelper;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

/**
 * This class is the core of Timer threads that process timer and related
 * background task messages.
 */
public class TimerTaskMB extends TimerTaskMBHelper implements
        MessageDrivenBean, MessageListener {
    
	private static final long serialVersionUID = -5917947263199368536L;

    /**
     * Set by the container through setMessageDrivenContext before any message arrives; every
     * transactional branch of onMessage calls getUserTransaction on it, so it must be set first.
     */
    private transient MessageDrivenContext mdc = null;

    /**
     * Static, so one value is shared by all instances, but onMessage declares a local of the same
     * name that hides it, so the assignments inside onMessage go to the local.
     */
    private static long tenantId = -1;

    /**
     * Static logger shared by every instance; prn takes a level as its first argument, and the
     * start/complete traces use level 2.
     */
    public static DebugLog dLog = new DebugLog("TimerTaskMB");

    /**
     * Constructor
     */
    public TimerTaskMB() {
        // Only logs; the container supplies the context later through setMessageDrivenContext.
        dLog.prn(2, "TimerTaskMB(): Inside Constructor");
    }

    /**
     * Set message driven context
     */
    public void setMessageDrivenContext(MessageDrivenContext mdc) {
        // Kept for the lifetime of the instance so each message can open its own UserTransaction.
        this.mdc = mdc;
    }

    public void ejbCreate() {
        if (DebugLog.TRACE_INF) {
            // Nothing is prepared at creation; the bean holds no per-instance state besides the
            // context.
            dLog.prn("ejbCreate()");
        }
    }
    
    /**
     * Jobs which will be performed in the following cases:
     * <p>
     * 1. When the application server is started (i.e. received
     * TYPE_AFTER_SERVERS_STARTUP message) all the startup routines will be
     * triggered.
     * <p>
     * 2. When a timer is expired.
     * 3. When a directory handler is evaluated.
     * 4. When a KPI handler is evaluated.
     */
    @SuppressWarnings("unchecked")
    public void onMessage(Message inMessage) {
        // Flow: filter foreign or null messages, read MSG_TYPE, then dispatch through the switch;
        // each branch logs and swallows its own failures, so no exception leaves this method from
        // the branches' try blocks.
        dLog.prn(2, "onMessage(): Started");

        // Starts at -1 so the case 10 catch can tell whether a tenant id was already parsed before
        // deciding to deactivate it.
        long tenantId=-1;

        /*
         * If server is in EE - JB we should only processes messages in the
         * destination of this JB
         */
        if ("EE-JB".equals(BaseSystemEnvironment.vServerType)
                && (!JmsMessagePoster.isMyMessage(inMessage))) {

            // On the EE-JB server type, a message that JmsMessagePoster.isMyMessage rejects is
            // dropped before any other check, including the null check below.
            dLog.prn(2, "onMessage(): Completed");
            return;
        }

        if (inMessage == null) {
            dLog.prn(2, "onMessage(): Completed");
            return;
        }

        // Stays -1 if reading the property throws, which sends the message to the default branch
        // and logs "Invalid Message Type:-1".
        int mType = -1;
        try {
            mType = inMessage.getIntProperty("MSG_TYPE");
        } catch (Exception e) {
            dLog.prnEx(e, "Failed to get Message Property. onMessage(Message inMessage):");
        }

        if (DebugLog.TRACE_INF) {
            dLog.prn("onMessage(type=" + mType + ")");
        }

        // Declared outside the branches so each catch can roll back; every branch sets it back to
        // null right after commit so a later failure does not attempt to roll back an already
        // committed transaction.
        UserTransaction ut = null;


        // Installed into the TransactionEventMessages.messages thread-local during cases 3 and 4
        // so code run inside the transaction can append to it; published after commit and cleared
        // on both the success and failure paths.
        List<Object> transactionAnalyticMessages = new LinkedList<Object>();

        switch (mType) {
        /* When a startup is done. */
        case 1: {
        	// The class lock makes the check-and-set of vAppServerStarted atomic across bean
        	// instances in this JVM, so only the first startup message runs the routine and later
        	// ones return here.
        	synchronized (TimerTaskMB.class) {
        		if(BaseSystemEnvironment.vAppServerStarted) {
        			dLog.prn(2, "onMessage(): Completed");
                    return;
        		}
        		else {
        			BaseSystemEnvironment.vAppServerStarted = true;
        		}
        	}

            // init runs before and outside both transactions below, so its effects do not depend
            // on them.
            IflowStartup ifStartup = new IflowStartup();

            if (DebugLog.TRACE_INF) {
                dLog.prn("onMessage(): Initializing the IBPM Startup routine.");
            }
            // Initialize the Statup routines first
            ifStartup.init();

            try {
                // Two separate transactions: the first removes old users and initialises
                // ActiveUsers, the second does the startup DB work, so a failure in the second
                // leaves the first committed.
                ut = mdc.getUserTransaction();
                ut.begin();

                ifStartup.deleteOldUsers();
                ActiveUsers.init();

                ut.commit();
                ut = null;

                ut = mdc.getUserTransaction();
                ut.begin();
                
                ifStartup.performDbOperationsForStartup();

                ut.commit();
                ut = null;
                // from here on a failed validation no longer shuts the server down
                BaseSystemEnvironment.vStartupCompleted = true;
            } catch (Exception e) {
                // On failure vStartupCompleted is not set, yet vAppServerStarted stays true, so a
                // repeated startup message returns early instead of retrying.
                dLog.prnEx(e, "TimerTaskMB.onMessage (db operations)");

                // Rollback
                if (ut != null) {
                    try {
                        dLog.prn(2,
                                "Exception occurred in UserTransaction. status = "
                                        + ut.getStatus());
                        // Rollback is attempted only when a transaction is associated, e.g. not
                        // when begin itself failed.
                        if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
                            ut.rollback();
                        }
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "TimerTaskMB.onMessage (db operations) Rollback failure");
                    }
                    ut = null;
                }
            }
            break;
        }
        case 2: {
            // Delegated with no transaction opened here.
            handleEnactmentTimerTask();
            break;
        }
        case 3: {
            try {
                // The container id is read from a message property and mapped to its tenant
                // through the cache; the tenant is only used after commit to pick the analytics
                // listener.
                long applicationContainerId = inMessage
                        .getLongProperty("APPLICATION_CONTAINER_ID");
                tenantId = ApplicationStateCache.getInstance()
                        .getTenantIdForApplicationContainer(
                                applicationContainerId);
                Object obj = ((ObjectMessage) inMessage).getObject();
                

                ut = mdc.getUserTransaction();
                ut.begin();
                
                // Set after begin so the handler evaluation can add analytic messages, and reset
                // to null before commit and in the catch so the pooled thread does not keep the
                // list.
                TransactionEventMessages.messages.set(transactionAnalyticMessages );


                if (obj instanceof Integer[]) {
                    Integer[] dirhKey = (Integer[]) obj;
                    
                    // In Secure mode the container id scopes the evaluation, otherwise -1L is
                    // passed; only element 0 of the key array is used, and a payload of any other
                    // type commits an empty transaction.
                    if (BaseSystemEnvironment.vApplicationSecurityMode.equalsIgnoreCase("Secure")) {
                        evaluateDirectoryHandler(dirhKey[0], applicationContainerId);
                    } else {
                        evaluateDirectoryHandler(dirhKey[0], -1L);
                    }
                }
                
                TransactionEventMessages.messages.set(null );
                ut.commit();
                ut = null;  
                
                // Publishing after commit keeps rolled-back work out of analytics; if publishing
                // throws, ut is already null, so the catch only clears the list.
                AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(tenantId);
                eventListener.commitTxn(transactionAnalyticMessages);
                transactionAnalyticMessages.clear();
                
            } catch (Exception e) {
                TransactionEventMessages.messages.set(null );
                transactionAnalyticMessages.clear();
                
                if (ut != null) {
                    dLog.prnEx(e, "TimerTaskMB.onMessage");
                    try {
                        dLog.prn(2,
                                "Exception occurred in UserTransaction. status = "
                                        + ut.getStatus());
                        if (ut.getStatus() != Status.STATUS_NO_TRANSACTION) {
                            ut.rollback();
                        }
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "TimerTaskMB.onMessage (db operations) Rollback failure");
                    }
                    ut = null;
                } else {
                    dLog.prnEx(e, "TimerTaskMB.onMessage");

                }
            }
            break;
        }
        case 4: {
            try {

                // Same pattern as case 3, but the tenant for analytics is resolved after commit by
                // looking up the tenant named "Default".
                ut = mdc.getUserTransaction();
                ut.begin();
                TransactionEventMessages.messages.set(transactionAnalyticMessages );

                Object obj = ((ObjectMessage) inMessage).getObject();
                
                if (obj instanceof Integer[]) {
                    Integer[] kpihKey = (Integer[]) obj;
                    evaluateKPIHandler(kpihKey[0]);
                }
                
                TransactionEventMessages.messages.set(null );
                ut.commit();
                ut = null;
                
                DbService dbService = null;
                TenantStruct tenantStruct = null;
                try {
                    // The connection is released in finally whether or not the lookup succeeds.
                    dbService = LookupService.getDbService();
                    tenantStruct = dbService.getTenant("Default");
                } catch(Exception e) {
                    dLog.prnEx(e, "TimerTaskMB.onMessage (db operations) failure");
                } finally {
                    LookupService.releaseConnectionLogErrors(dbService);
                    dbService = null;
                }
                // If the lookup failed, tenantStruct is still null, the resulting exception
                // reaches the outer catch with ut already null, so the committed KPI work stays
                // and only the collected analytics are discarded.
                tenantId = tenantStruct.getTenantId();
                
                AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(tenantId);
                eventListener.commitTxn(transactionAnalyticMessages);
                transactionAnalyticMessages.clear();
                
            } catch (Exception e) {
                TransactionEventMessages.messages.set(null );
                transactionAnalyticMessages.clear();
                
                dLog.prnEx(e, "EnactmentMB.onMessage");

                // Rollback
                if (ut != null) {
                    try {
                        // Unlike cases 1 and 3, rollback is called without first checking the
                        // transaction status.
                        ut.rollback();
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "EnactmentMB.onMessage Rollback failure");
                    }
                    ut = null;
                }
            }
            break;
        }

        case 5: {
            try {
                // Evaluation runs inside the transaction, but the generated events are posted only
                // after commit, so consumers see them only once their data is committed.
                ut = mdc.getUserTransaction();
                ut.begin();

                EventSet eventSet = evaluateTimer();

                ut.commit();
                ut = null;

                // Post what has been generated in this transaction
                postEnactmentEvents(eventSet.getEnactmentEvents());
                // postEnactmentEvents logs its own failures, but this call and the three after it
                // throw ServerOperationFailed, so a failure here skips the remaining posts; ut is
                // already null, so nothing is rolled back.
                postNotifications(eventSet.getNotificationEvents());
                postSQNotifications(eventSet.getSQNotificationEvents());
                postTimerInstance(eventSet.getTimerEvents());
                postVms(eventSet.getVmEvents());
            } catch (Exception e) {

                dLog.prnEx(e, "EnactmentMB.onMessage");

                // Rollback
                if (ut != null) {
                    try {
                        ut.rollback();
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "EnactmentMB.onMessage Rollback failure");
                    }
                    ut = null;
                }
            }
            break;
        }
        /* Vm Entry/Exit Events */
        case 6: {
            // Delegated with no transaction opened here.
            evaluateVMEvents();
            break;
        }
        /* User session is thrown out */
        case 7: {
            try {
                // Expects an Object[] whose element 0 is a Long client id; other shapes are
                // ignored, and an empty array throws and is logged.
                Object obj = ((ObjectMessage) inMessage).getObject();

                if (obj instanceof Object[]) {
                    Object[] objA = (Object[]) obj;
                    if (objA[0] instanceof Long) {
                        long clientId = ((Long) objA[0]).longValue();
                        removeUserAgent(clientId);
                    }
                }
            } catch (Exception e) {
                dLog.prnEx(e, "EnactmentMB.onMessage");
            }
            break;
        }
        case 8: {
            // Does no work and returns, logging completion itself since the final log line is
            // skipped.
            dLog.prn(2, "onMessage(): Completed");
            return;
        }
        case 9 : {
            dLog.prn(2, "onMessage(): TYPE_EMAIL_LISTENER_TASK");
            try {
                // The tenant comes from the TENANT_ID property, and the POP3 handling runs with no
                // UserTransaction opened here.
                tenantId = inMessage.getLongProperty("TENANT_ID");
                dLog.prn(2, "onMessage(): TYPE_EMAIL_LISTENER_TASK Tenant ID : "  + tenantId);
                EmailTaskHandler eth = new EmailTaskHandler(tenantId);
                eth.handleMailsUsingPOP3();
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");
            }
            break;
        }
        case 11 : {
            dLog.prn(2, "onMessage(): TYPE_EMAIL_LISTENER_MAIL_CLEANUP_TASK");
            try {
                tenantId = inMessage.getLongProperty("TENANT_ID");
                dLog.prn(2, "onMessage(): TYPE_EMAIL_LISTENER_MAIL_CLEANUP_TASK Tenant ID : "  + tenantId);
                
                DbService dbService = null;
                try {
                    dbService = LookupService.getDbService();
                    // The cutoff is now minus seven days: run on day 10 at noon, the value passed
                    // is the millisecond time of day 3 at noon.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, -7); // Delete all emails that are older than 7 days.
                    dbService.deleteEmailMessages(tenantId, cal.getTimeInMillis());
                } catch(Exception e) {
                    dLog.prnEx(e, "TimerTaskMB.onMessage (db operations) failure");
                } finally {
                    LookupService.releaseConnectionLogErrors(dbService);
                    dbService = null;
                }
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");
            }
            break;
        }

        case 10: 
        {
            try {
                // Payload is an Object[] with a Long tenant id at element 0; the tenant is marked
                // ready only after the activation commits, so a failed activation never marks it
                // ready.
                Object[] objs = (Object[]) ((ObjectMessage) inMessage)
                        .getObject();
                tenantId = (Long) objs[0];
                
                ut = mdc.getUserTransaction();
                ut.begin();
                TenantUtils.activateTenantOfThisClusterNode(tenantId);
                ut.commit();
                ut = null;
                TenantUtils.setTenantReady(tenantId, true);
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");
                
                // Rollback
                if (ut != null) {
                    try {
                        ut.rollback();
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e, "TimerTaskMB.onMessage Rollback failure");
                    }
                    ut = null;
                }
                // Compensation for a failed activation: if the tenant id was parsed it is
                // deactivated on this node, and any failure there is ignored so the handler still
                // completes; if the cast failed, tenantId is -1 and nothing is deactivated.
                try {
                    if (tenantId != -1) {
                        TenantUtils.deactivateTenantOfThisClusterNode(tenantId);
                    }
                } catch (Exception ex) {
                    //ignore exception
                }
            }
            break;
        }
        case 12: {
            try {
                Object[] objs = (Object[]) ((ObjectMessage) inMessage)
                        .getObject();
                // Deactivation runs in its own transaction; the ready flag set in case 10 is not
                // touched here.
                tenantId = (Long) objs[0];

                ut = mdc.getUserTransaction();
                ut.begin();
                TenantUtils.deactivateTenantOfThisClusterNode(tenantId);
                ut.commit();
                ut = null;
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");

                // Rollback
                if (ut != null) {
                    try {
                        ut.rollback();
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "TimerTaskMB.onMessage Rollback failure");
                    }
                    ut = null;
                }
            }
            break;
        }
        case 13: {
            try {
                Object[] objs = (Object[]) ((ObjectMessage) inMessage)
                        .getObject();
                // Element 1 must be a Boolean; a null there throws on booleanValue and is only
                // logged, and no transaction is opened around startApplication here.
                tenantId = (Long) objs[0];
                Boolean inAppTransaction = (Boolean) objs[1];
                
                ClusterSynchronizationHelper.startApplication(tenantId,inAppTransaction.booleanValue());
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");
            }
            break;
        }
        case 14: {
            try {
                Object[] objs = (Object[]) ((ObjectMessage) inMessage)
                        .getObject();
                // Element 0 must be a String; it is passed unchanged to the trigger-cache update
                // inside a transaction.
                String msg = (String) objs[0];

                ut = mdc.getUserTransaction();
                ut.begin();
                ClusterSynchronizationHelper.updateTriggerCache(msg);
                ut.commit();
                ut = null;
            } catch (Exception e) {
                dLog.prnEx(e, "TimerTaskMB.onMessage");

                // Rollback
                if (ut != null) {
                    try {
                        ut.rollback();
                    } catch (Exception inner_e) {
                        dLog.prnEx(inner_e,
                                "TimerTaskMB.onMessage Rollback failure");
                    }
                    ut = null;
                }
            }
            break;
        }
        default:
            // Also reached with -1 when MSG_TYPE could not be read.
            dLog.prn(0, "Invalid Message Type:" + mType);
            break;
        } // switch
        // Reached by every branch that breaks; the branches that return early log completion
        // themselves.
        dLog.prn(2, "onMessage(): Completed");
    }

    public void ejbRemove() {
        if (DebugLog.TRACE_INF) {
            dLog.prn("ejbRemove() is called");
        }
    }

    /**
     * entry point for Enactment Events
     * 
     * @param events
     *            List of events generated
     */
    private void postEnactmentEvents(Vector events) {
        // Copies the Vector into a TWFEvent array and sends it as a single object message; null or
        // empty input sends nothing, and failures are logged rather than rethrown.
        if (DebugLog.TRACE_INF) {
            dLog.prn("postEnactmentEvents( + events Size: "
                    + (events != null ? events.size() : 0) + " )");
        }

        TWFEvent[] eventsArray = null;
        try {
            if (events != null && events.size() > 0) {
                eventsArray = new TWFEvent[events.size()];
                events.copyInto(eventsArray);

                JmsMessagePoster.sendObjectMessage(eventsArray);
            }
        } catch (Exception e) {
            dLog.prnEx(e, "postEnactmentEvents(): ");

            // Lists every history id in the array, e.g. ids 7 and 9 produce "...HistoryIds: 7, 9,
            // ".
            String msg = "Failed to post events generated from Timer HistoryIds: ";
            for (int i = 0; i < eventsArray.length; i++) {
                msg += (eventsArray[i].getHistoryId() + ", ");
            }
            dLog.prn(0, msg);
        }
        dLog.prn(2, "postEnactmentEvents(): Completed");
    }

    /**
     * This method posts zero or many Notificaton(s) onto the JMS queue.
     * 
     * @param vNotifs
     *            Vector of notifications
     */
    private void postNotifications(Vector vNotifs) throws ServerOperationFailed {

        dLog.prn(2, "postNotifications(): Started");

        try {
            // Sends the whole Vector as one message, unlike the SQ and VM methods, which send each
            // element separately; any failure is wrapped in ServerOperationFailed 11011 and
            // rethrown.
            if (vNotifs != null && vNotifs.size() > 0) {

                int numNotifs = vNotifs.size();

                if (DebugLog.TRACE_INF) {
                    dLog.prn("postNotifs:numNotifs = "
                            + numNotifs);
                }
                JmsMessagePoster.sendObjectMessage(vNotifs);
            }
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(
                    11011, e);

            dLog.prnEx(sof, "postNotifications(): ");
            throw sof;
        }

        dLog.prn(2, "postNotifications(): Completed");
    }

    /**
     * This method posts zero or many Safequit Notificaton(s) onto the JMS
     * queue.
     * 
     * @param vSQNotifs
     *            Vector of SQ Notifications
     */
    @SuppressWarnings("unchecked")
    private void postSQNotifications(Vector vSQNotifs)
            throws ServerOperationFailed {
        dLog.prn(2, "postSQNotifications(): Started");

        try {
            if (vSQNotifs != null && vSQNotifs.size() > 0) {

                int numSQNotifs = vSQNotifs.size();
                if (DebugLog.TRACE_INF) {
                    dLog.prn("postSQNotifs:numSQNotifs = "
                            + numSQNotifs);
                }
                
                // One message per element; an element that is not SQNotificationData throws
                // ClassCastException, and the elements already sent stay sent.
                Enumeration e = vSQNotifs.elements();
                while (e.hasMoreElements()) {
                    JmsMessagePoster.sendObjectMessage((SQNotificationData)e.nextElement());
                }
                
            }
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(
                    11011, e);

            dLog.prnEx(sof, "postSQNotifications(Vector vSQNotifs): ");
            throw sof;
        } finally {
            // Runs on success and failure, emptying the caller's Vector, so the EventSet's SQ list
            // is empty afterwards; nulling the parameter has no effect outside this method.
            if (vSQNotifs != null) {
                vSQNotifs.clear();
                vSQNotifs = null;
            }
            dLog.prn(2, "postSQNotifications(): Completed");
        }

        dLog.prn(2, "postSQNotifications(): Completed");
    }

    /**
     * post new created Timer Instances
     */
    private void postTimerInstance(Vector vTimer) throws ServerOperationFailed {

        dLog.prn(2, "postTimerInstance(): Started");

        // Delegates to TimerEngine with no null check or wrapping, so any ServerOperationFailed it
        // throws reaches the caller.
        TimerEngine.postTimerInstance(vTimer);
        dLog.prn(2, "postTimerInstance(): Completed");
    }

    /**
     * Posts all Vms accumulated from a transaction onto JMS queue
     * 
     * @param vVms
     *            Vector of Vms
     */
    @SuppressWarnings("unchecked")
    private void postVms(Vector vVms) throws ServerOperationFailed {

        dLog.prn(2, "postVms(): Started");

        try {
            if (vVms != null && vVms.size() > 0) {

                int numVms = vVms.size();

                if (DebugLog.TRACE_INF) {
                    dLog.prn("postVms:numVms = " + numVms);
                }
                
                // One message per element, each cast to VMEvent; a failure partway leaves earlier
                // messages sent and is wrapped in ServerOperationFailed 11011.
                Enumeration e = vVms.elements();
                while (e.hasMoreElements()) {
                    JmsMessagePoster.sendObjectMessage((VMEvent)e.nextElement());
                }
                
            }
        } catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(
                    11011, e);

            dLog.prnEx(sof, "postVms(): ");
            throw sof;
        }
        dLog.prn(2, "postVms(): Completed");
    }

}
