package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.WorkItemStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.common.ApplicationStateCheck;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.common.TransactionEventMessages;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * A message driven bean class which takes a JMS message from
 * a given queue and processes the message based upon the agent name
 * associated
 */
public class ActionAgentMB implements MessageDrivenBean, MessageListener {

  private static final long serialVersionUID = 6876380838973808945L;
  private DebugLog dLog = new DebugLog("ActionAgentMB");

  private transient MessageDrivenContext mdc = null;

  /**
   * Constructor of the ActionAgentMB class.
   */
  public ActionAgentMB() {
    dLog.prn(2, "ActionAgentMB(): Inside Constructor");
  }

  /**
   * Called by the EJB-Container after creating instance of the bean
   */
  public void setMessageDrivenContext(MessageDrivenContext mdc) {
    this.mdc = mdc;
  }

  /**
   * Called by the EJB-Container after calling setMessageDrivenCOntext
   */
  public void ejbCreate() {
    if (DebugLog.TRACE_INF)
      dLog.prn("ejbCreate()");
    // Do nothing here
  }

  /**
   * Called when a message is received.
   * The received work item notification is passed to the
   * ActionAgent manager, which processes the event further.
   *
   * @param inMessage the received message
   */
  public void onMessage(Message inMessage) {
    dLog.prn(2, "onMessage(): Started");

    // On the "EE-JB" server type, a message for which isMyMessage returns false is dropped here
    // without being processed or retried.
    if ("EE-JB".equals(BaseSystemEnvironment.vServerType)) {
      if (!com.belnonex.iflow.serveree.impl.common.JmsMessagePoster.isMyMessage(inMessage))
      {
        dLog.prn(2, "onMessage(): Completed");
        return;
      }
    }

    javax.transaction.UserTransaction ut = null;
    EventSet enactResult = null;
    com.belnonex.iflow.server.impl.notificationimpl.WINotificationData wnd = null;

    // Only a failure whose message contains "deadlock" after its first character counts as
    // retryable, and each one takes one from this count. Any other failure sets it to 0 and ends
    // the loop. With 5 the message is tried at most 5 times in all.
    int retryCount = 5;
    boolean transactionCompleted = false;
    // This list is kept across retries and is cleared after a commit and after every failure. A
    // retry therefore never publishes analytic messages left over from a failed attempt.
    List transactionAnalyticMessages = new LinkedList();

    do
    {
      // This is checked before every attempt, including retries, so a retry that is pending at
      // shutdown is given up without any rollback.
      if (BaseSystemEnvironment.vAppServerShutdownStarted)// we don't want new transactions
                                                          // anymore!
      {
        ServerOperationFailed sof = new ServerOperationFailed(36001);
        dLog.prn(-1, sof.getMessage()); // force to log a -1
        dLog.prn(2, "onMessage(): Completed");
        return;
      }

      try
      {
        Object obj = ((ObjectMessage) inMessage).getObject();
        // Process notification
        if (obj instanceof WINotificationData)
        {
          wnd = (WINotificationData) obj;
          // Every path out of this try, including the early return for delete events, ends the
          // trace in the finally below.
          ThreadMonitor.startTrace(wnd.tenantId);
          try {
            TenantUtils.checkTenantReady(wnd.tenantId);
            ApplicationStateCheck.checkApplicationState(wnd.applicationcontainerId);
            // Delete events return before a transaction is begun, so there is nothing to commit or
            // roll back.
            if (wnd.eventType == NotificationTypeEnum.Delete.value())
            {
              //don't need to do anything for delete event
              dLog.prn(2, "onMessage(): Completed");
              return;
            }
            // Retrieve the User transaction.

            ut = mdc.getUserTransaction();

            // While the transaction is open, the thread-local points at the shared list. It is
            // reset to null before commit and again in the catch, so the next message on this
            // thread starts without a store.
            ut.begin();
            // collect the analytic messages produced within this transaction
            TransactionEventMessages.messages.set(transactionAnalyticMessages);

            dLog.prn(2, "onMessage()- User Transaction stared for WIID " + wnd.workItemId + " : agent name " + wnd.responsible);

            AgentManager agentManager = AgentManager.getInstance(wnd.tenantId);
            if (agentManager == null)
            {
              throw new ServerOperationFailed(19700, "AgentManager is missing.");
            }
            // This is the dummy event posted by AgentDummyNtfxTimerTask with workItemId -1 and
            // responsible "_processAll". responsible is only read when workItemId is -1.
            if (wnd.workItemId == -1 && wnd.responsible.equals("_processAll"))// this is dummy event
            {
              dLog.prn(-1, "Processing all workitems queued for Agents.");
              agentManager.processAllWorkItems(wnd.applicationcontainerId);
            }
            else
            {
              // First finding the application ID (Name) - related with the given agent
              ProcessInstanceER procInst = LookupService.getProcessInstance(wnd.processInstanceId);
              // applicationID is only used as a parameter of the error raised when the agent is
              // not found.
              ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, wnd.activityInstanceId);
              String applicationID = sec.getApplicationId();

              // Check if the agent is existing and process the item.
              ActionAgent agent = agentManager.getActionAgent(wnd.responsible, wnd.applicationcontainerId);
              if (agent != null) // Agent exist
              {
                // Only this branch sets enactResult. Every other path leaves it null, so no events
                // are posted after the commit.
                enactResult = agentManager.processWorkItemForAgent(wnd.responsible, wnd.workItemId);
              }
              else // Agent doesn't exist
              {
                ServerOperationFailed sof = new ServerOperationFailed(30404);
                sof.setParam(0, wnd.responsible);
                sof.setParam(1, applicationID);

                // The connection is released even if the lookup throws. A failure while releasing
                // is only logged, so it cannot replace the lookup's exception.
                DbService piDbService = LookupService.getDbService();
                WorkItemStruct wiStruct = null;
                try {
                  wiStruct = piDbService.getWorkItemWIId(wnd.workItemId);
                } finally {
                  try
                  {
                    LookupService.releaseConnection(piDbService);
                    piDbService = null;
                  }
                  catch (Exception e)
                  {
                    dLog.prnEx(e, "onMessage(): 10434");
                  }
                }

                // terminate runs inside the user transaction, so it commits or rolls back together
                // with it.
                agentManager.terminate(null, wiStruct, sof, enactResult);

                // The missing-agent error is only logged, not thrown, so the transaction still
                // commits below.
                dLog.prnEx(sof, "onMessage(): ");
              }
            }
           //remove TransactionEventMessages message store
            TransactionEventMessages.messages.set(null);

            ut.commit();
            // A null ut tells the catch block that no rollback is needed.
            ut = null;

            // commit analytic messages
            AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(wnd.tenantId);
            eventListener.commitTxn(transactionAnalyticMessages);
            transactionAnalyticMessages.clear();

            // Compensating actions are discarded only after a successful commit. On failure the
            // catch block rolls them back instead.
            CompensateJavaActions cja = CompensateJavaActions.getInstance();
            cja.deleteCompensateActions();

            transactionCompleted = true;

            dLog.prn(2, "onMessage()- User Transaction commited for WIID " + wnd.workItemId + " : agent name " + wnd.responsible);
          }
          finally
          {
            ThreadMonitor.endTrace();
          }
        }
        else
        {
          retryCount = 0;
        }

        // Send the "JMS Messages" of the Enact Result of the process after the
        // transaction has been committed.
        if (enactResult != null)
        {
          Vector tmpNtfx = enactResult.getNotificationEvents();
          if (tmpNtfx != null && !tmpNtfx.isEmpty())
          {
            com.belnonex.iflow.serveree.impl.common.NotificationPoster.sendObjectMessage(tmpNtfx);
          }

          Vector tmpSQ = enactResult.getSQNotificationEvents();
          if (tmpSQ != null && !tmpSQ.isEmpty())
          {
            for (Enumeration e = tmpSQ.elements(); e.hasMoreElements();)
            {
              com.belnonex.iflow.serveree.impl.common.JmsMessagePoster.sendObjectMessage((com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData)e.nextElement());
            }

          }

          Vector tmpEnact = enactResult.getEnactmentEvents();
          if (tmpEnact != null && tmpEnact.size() > 0)
          {
            // All enactment events go out as one array in a single message, while SQ and VM events
            // are sent one message per event.
            TWFEvent[] events = new TWFEvent[tmpEnact.size()];
            tmpEnact.copyInto(events);
            com.belnonex.iflow.serveree.impl.common.JmsMessagePoster.sendObjectMessage(events);
          }

          Vector tmpVM = enactResult.getVmEvents();
          if (tmpVM != null && !tmpVM.isEmpty())
          {
            for (Enumeration e = tmpVM.elements(); e.hasMoreElements();)
            {
              com.belnonex.iflow.serveree.impl.common.JmsMessagePoster.sendObjectMessage((VMEvent)e.nextElement());
            }

          }

          // Post Timer Instance
          postTimerInstance(enactResult.getTimerEvents());
        }
      }
      catch (Exception e) {
        // The value is -1 when the failure came before wnd was set, for example when the message
        // is not an ObjectMessage.
        long tenantId = -1L;
        if (wnd != null)
          tenantId = wnd.tenantId;
        // A new trace is opened because the inner finally has already ended the one started for
        // this notification.
        ThreadMonitor.startTrace(tenantId);
        try {
          dLog.prnEx(e, "onMessage(): ");
          String msg = e.getMessage();
          if (msg != null && (msg.indexOf("deadlock") > 0) && (retryCount > 0))
          {
            retryCount--;
          }
          else
          {
            retryCount = 0;
          }
          //remove TransactionEventMessages message store
          TransactionEventMessages.messages.set(null);
          transactionAnalyticMessages.clear();

          // roll back the compensating actions
          try {
            CompensateJavaActions cja = CompensateJavaActions.getInstance();
            cja.rollback();
          } catch (Exception ex) {
            ServerOperationFailed sof = new ServerOperationFailed(18117, ex);
            dLog.prnEx(sof, "onMessage(): ");
          }

          // roll back the user transaction if it is still open
          if (ut != null) {
            try {
              dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());

              // only roll back if a transaction is still associated with the thread
              if (ut.getStatus() != javax.transaction.Status.STATUS_NO_TRANSACTION)
              ut.rollback();
            } catch (Exception inner_e) {
              dLog.prnEx(inner_e, "ActionAgentMB.onMessage Rollback failure");
            }
            ut = null; // There is no transaction associated with current thread now.
          }
        }
        finally {
          ThreadMonitor.endTrace();
        }
      }
    } while ((!transactionCompleted) && (retryCount > 0));

    dLog.prn(2, "onMessage(): Completed");
  }

  /**
   * Called to indicate the removal of the the bean
   */
  public void ejbRemove() {
    if (DebugLog.TRACE_INF)
      dLog.prn("ejbRemove() is called");
  }

  /**
   * Post the timer instance
   */
  private void postTimerInstance(Vector vTimer) throws ServerOperationFailed {
    if (DebugLog.TRACE_INF)
      dLog.prn(" postTimerInstance");
    TimerEngine.postTimerInstance(vTimer);
  }

}
