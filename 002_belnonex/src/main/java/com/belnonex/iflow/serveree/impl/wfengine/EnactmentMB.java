package com.belnonex.iflow.serveree.impl.wfengine;

import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListener;
import com.belnonex.ibpm.analytics.eventlistener.AnalyticEventListenerFactory;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.ExceptionHandler;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.TransactionEventMessages;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;

import java.util.Enumeration;
import java.util.Hashtable;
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
 * This class performs the automatic operations of the WorkFlow engine, which it does by receiving
 * JMS messages.
 * 
 */
public class EnactmentMB extends EnactmentImpl implements MessageDrivenBean, MessageListener
{
  private static final long serialVersionUID = -3518200971271713855L;
  private static DebugLog dLog = new DebugLog("EnactmentMB");
  private transient MessageDrivenContext mdc = null;

  /**
   * Number of onMessage calls draining the database in non-JMS mode; it is read and changed
   * only under the class lock.
   */
  private static int instanceCount = 0;
  /**
   * Process ids claimed by a running handler, shared by all bean instances, so two beans do not
   * pick the same process at once.
   */
  private static Vector processTable = new Vector();
  /**
   * Constructor
   */
  public EnactmentMB()
  {
    dLog.prn(2, "EnactmentMB(): Inside Constructor");
  }

  /**
   * Stores the context; it supplies the user transactions for event handling.
   */
  public void setMessageDrivenContext(MessageDrivenContext mdc)
  {
    this.mdc = mdc;
  }

  public void ejbCreate()
  {
    if (DebugLog.TRACE_INF)
    {
      dLog.prn("ejbCreate() UseJmsEnactment= " + BaseSystemEnvironment.vUseJmsEnactment);
    }
  }

  /**
   * By OnMessage(), this bean is plugged into the JMS queue for Enactment events.  It
   * will be called for each Message. So every time the enactment engine is to
   * do something, this method is the one called.
   *
   * Without JMS enactment the message only triggers the handling: the unhandled
   * events are read from the database, grouped by process instance, and handled
   * until none are left. With JMS enactment the message carries the events
   * itself as an array of TWFEvent.
   */
  public void onMessage(Message inMessage)
  {
    dLog.prn(2, "onMessage(): Started");

    // On the EE-JB server type, messages that JmsMessagePoster.isMyMessage rejects are dropped
    // unhandled.
    if("EE-JB".equals(BaseSystemEnvironment.vServerType))
    {
      if(!JmsMessagePoster.isMyMessage(inMessage))
      {
        dLog.prn(2, "onMessage(): Completed");
        return;
      }
    }

    // Once shutdown has started, the message is dropped after logging error 36001.
    if (BaseSystemEnvironment.vAppServerShutdownStarted)
    {
      ServerOperationFailed sof = new ServerOperationFailed(36001);
      dLog.prn(-1, sof.getMessage());
      dLog.prn(2, "onMessage(): Completed");
      return;
    }

    if (DebugLog.TRACE_INF)
    {
      dLog.prn("onMessage()");
    }

    if (inMessage == null)
    {
      dLog.prn(2, "onMessage(): Completed");
      return;
    }

    // check if we can handle these flowengine enactment events or not.
    // just need to check for non-jms enactment
    if (!BaseSystemEnvironment.vUseJmsEnactment)
    {
      Long lId = null;

      // Check and increment share one lock so concurrent beans cannot both pass. The test is '>',
      // so with vServerEventThreads = 2 the counts 0, 1 and 2 pass, and up to three handlers run.
      // Extra messages are dropped, since the running handlers keep rereading the database until
      // it is drained.
      synchronized (this.getClass())
      {
        if (instanceCount > BaseSystemEnvironment.vServerEventThreads)
        {
          if (DebugLog.TRACE_INF)
          {
            dLog.prn("Ignoring enactment event while already processing events: " + instanceCount + "(" + hashCode() + ")");
          }
          dLog.prn(2, "onMessage(): Completed");
          return;
        }
        else
          instanceCount++;
      }

      boolean allProcessed = false;
      try
      {
        // Each pass rereads all unhandled events, claims one process nobody else holds and handles
        // its events. The loop ends when no unclaimed process is left, on an empty event list, or
        // on the first exception.
        while (!allProcessed)
        {
          try
          {
            // search repeatly in database for not handled events,
            // group by process instance and choose one of unique events to handle.
            Hashtable eventTable = getHistory();
            lId = getUniqueProcessId(eventTable);

            if (lId == null)
              allProcessed = true;
            else
            {
              TWFEvent[] events = convertToEvents((Vector) eventTable.get(lId));
              // This return still runs both finally blocks, so the claim is released and
              // instanceCount is decremented.
              if (events == null || events.length < 1)
              {
                allProcessed = true;
                dLog.prn(2, "onMessage(): Completed");
                return;
              }
              handleEvents(events);
            }
          }
          catch (Exception e)
          {
            // log and get out of loop
            dLog.prnEx(e, "EnactmentMB.onMessage");
            allProcessed = true;
          }
          finally
          {
            // Released after every pass, including on exception or return. A null lId removes
            // nothing, because only non-null ids are ever added.
            synchronized (this.getClass())
            {
              processTable.remove(lId);
            }
          }
        } //While not all processed
      }
      catch (Exception dbe)
      {
        dLog.prnEx(dbe, "EnactmentMB.onMessage");
      }
      finally
      {
        // Undoes the increment on every exit from the non-JMS branch.
        synchronized (this.getClass())
        {
          instanceCount--;
        }
      }
    }
    else
    {
      try 
      {
        // With JMS enactment the events come in the message. A payload other than TWFEvent[] is
        // ignored, and a message that is not an ObjectMessage fails the cast and is only logged.
        Object obj = ((ObjectMessage) inMessage).getObject();
        if (obj instanceof TWFEvent[])
          handleEvents((TWFEvent[])obj);
      }
      catch (Exception e)
      {
        dLog.prnEx(e, "EnactmentMB.onMessage");
        dLog.prn(2, "onMessage(): Completed");
        return;
      }
    }
    dLog.prn(2, "onMessage(): Completed");
  }

  /**
   * Return the processId for which to handle events.
   * @param eventTable the unhandled events, keyed by processId
   * @return a processId not yet being handled, or null if there is none
   */
  private Long getUniqueProcessId(Hashtable eventTable)
  {
    Long lId = null;

    // check that the processId's are unique in the knownEvent
    if (eventTable.isEmpty())
    {
      // no more enactment events
      dLog.prn(2, "getUniqueProcessId(): Completed");
      // Null here ends the caller's loop.
      return lId;
    }

    // synchronize reading and writing of the found
    // processId's being handled
    synchronized (this.getClass())
    {
      // Hashtable key order is unspecified, so which free process is chosen is arbitrary. If every
      // key is already claimed, null is returned and the caller stops even though events remain.
      Enumeration e = eventTable.keys();
      while (e.hasMoreElements())
      {
        Object obj = e.nextElement();
        if (!processTable.contains(obj))
        {
          lId = (Long) obj;
          processTable.add(lId);
          break;
        }
      }
    }
    dLog.prn(2, "getUniqueProcessId(): Completed");
    return lId;
  }

  /**
   *
   * @param hist the events to handle, each in its own transaction
   * @throws ServerOperationFailed
   */
  private void handleEvents(TWFEvent[] hist) throws ServerOperationFailed
  {
    // get the User Transaction
    UserTransaction ut = null;
    // One list is reused for all events. It is cleared after each commit and each failure, so
    // analytics messages do not carry over to the next event.
    List<String> transactionMessages = new LinkedList<String>();
    long tenantId = -1;
    // Every event gets its own transaction. A failing event is rolled back and then retried or
    // error-handled, and the loop goes on with the next one unless shutdown has begun.
    for (int i = 0; i < hist.length; i++)
    {
     
      TWFEvent[] events = new TWFEvent[1];
      try
      {
        // Kept outside the try so the failure path traces with the same tenant. It still holds the
        // previous value, -1 at first, if this lookup fails.
        tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer(hist[i].getApplicationContainerId());
        ThreadMonitor.startTrace(tenantId);
        try
        {
          Vector returnEnact = new Vector();
          Vector returnNotif = new Vector();
          Vector returnVms = new Vector();
          Vector returnSQ = new Vector();
          // timer events
          Vector returnTimer = new Vector();

          ut = mdc.getUserTransaction();
          ut.begin();
          
          //get analytics events
          TransactionEventMessages.messages.set(transactionMessages);
          
          // Have to use the events stored in the database for handling
          events = new TWFEvent[1];
          events[0] = hist[i];

          // handle events seperately
          EventDispatcher.handleEvents(events, returnEnact, returnNotif, returnVms, returnSQ, returnTimer);
  
          //as event handling has succeeded, clean threadLocal analytic list
          TransactionEventMessages.messages.set(null);
          ut.commit();
          // Nulled right after the commit so the failure path does not roll back a committed
          // transaction.
          ut = null;
          
          //commit the analytic messages
          try
          {
            AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(events[0].getProcInst().getTenantId());
            // Analytics messages are handed over only after the commit, so a rolled-back event sends
            // none.
            eventListener.commitTxn(transactionMessages);
          }
          catch (Exception postEx)
          {
            dLog.prnEx(postEx, "handleEvents(): ");
          }
          transactionMessages.clear();
          
          // Clear CompensateActions when transaction is commited.
          CompensateJavaActions cja = CompensateJavaActions.getInstance();
          // Compensation actions are discarded only after a successful commit; the failure path
          // rolls them back instead.
          cja.deleteCompensateActions();

          /**
           * After the event has been handled (postNotifications() and postEvents(), the notifications
           * and the followup events need to be posted.
           */
          postCommitted(returnNotif, returnEnact, returnVms, returnSQ, returnTimer, "handleEvents(): ");
        }
        finally
        {
          ThreadMonitor.endTrace();
        }
        
      }
      catch (Exception ex)
      {
        // roll back, then retry or error-handle the event
        ThreadMonitor.startTrace(tenantId);
        try
        {
          // Messages collected in the failed transaction are dropped so they are never committed
          // later.
          TransactionEventMessages.messages.set(null);
          transactionMessages.clear();
          try
          {
            // Clear CompensateActions when transaction is rolled back.
            CompensateJavaActions cja = CompensateJavaActions.getInstance();
            cja.rollback();
          }
          catch (Exception ex2)
          {
            ServerOperationFailed sof = new ServerOperationFailed(18117, ex2);
            dLog.prnEx(sof, "handleEvents(): ");
          }
          if (ut != null)
          {
            try
            {
              dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
              // Roll back only while a transaction is still associated. A failed rollback is only
              // logged, and the event still goes on to retry or error handling.
              if (ut.getStatus() != Status.STATUS_NO_TRANSACTION)
              {
                ut.rollback();
              }
            }
            catch (Exception inner_e)
            {
              dLog.prnEx(inner_e, "handleEvents():");
            }
            ut = null;
          }
          try
          {
            // Waits two seconds for each failed event before it is reposted or error-handled.
            Thread.sleep(2000);
          }
          catch (Exception ex2)
          { //Do nothing - we don't care
          }
  
          // During shutdown the failed event is neither reposted nor error-handled, and the
          // remaining events of hist are skipped.
          if (BaseSystemEnvironment.vAppServerShutdownStarted)
          {
            ServerOperationFailed sof = new ServerOperationFailed(36001);
            dLog.prn(-1, sof.getMessage());
            dLog.prn(2, "onMessage(): Completed");
            return;
          }
  
          // A null result means the exception qualifies for retry, and the event is reposted with
          // tryCount + 1. Any other result sends it to processErrorEvent.
          Exception e2 = ExceptionHandler.checkExceptionsForRetry(hist[i].getTryCount(), ex);
          if (e2 == null) // ie if this is a deadlock:
          {
            dLog.prn(-1, "Deadlock detected in event handling with " + hist[i].getTryCount() + " retry!");
            // Update the retry count on the event, and re-queue it:
            hist[i].setTryCount(hist[i].getTryCount() + 1);
            Vector tmpEvents = new Vector();
            tmpEvents.add(hist[i]);
            postEvents(tmpEvents); // Post the event back so it will be handled next time
          }
          else
          // *NOT* a deadlock/other exception
          {
            dLog.prnEx(ex, "handleEvents():");
            processErrorEvent(hist[i], ex);
          }
        }
        finally
        {
          ThreadMonitor.endTrace();
        }
      }
    }//for
  
    dLog.prn(2, "handleEvents(): Completed");
  } // handleEvent()

  /**
   * Posts what a committed event produced. The event is committed, so a failed post is only logged
   * and the others are still posted.
   */
  private void postCommitted(Vector returnNotif, Vector returnEnact, Vector returnVms, Vector returnSQ, Vector returnTimer, String caller)
  {
    try { postNotifications(returnNotif); } catch (Exception postEx) { dLog.prnEx(postEx, caller); }
    try { postEvents(returnEnact); } catch (Exception postEx) { dLog.prnEx(postEx, caller); }
    try { postVms(returnVms); } catch (Exception postEx) { dLog.prnEx(postEx, caller); }
    try { postSQNotifications(returnSQ); } catch (Exception postEx) { dLog.prnEx(postEx, caller); }
    try { postTimerInstance(returnTimer); } catch (Exception postEx) { dLog.prnEx(postEx, caller); }
  }

  /**
   * Decides whether a failed event is retried, ignored or marked as error, and commits that
   * decision in a new transaction. The checks run in this order. Severity 2 reposts with tryCount
   * + 1 until tryCount reaches 4, then marks the history row isHandled 2 (tryCount 0 to 3 reposts,
   * 4 ignores). Severity 1 reposts while tryCount < 2. Error code 10019 reposts while tryCount <
   * vMaxRetryCountForEnactmentMB. Anything else, including any other exception type, marks the
   * event as error.
   */
  private void processErrorEvent(TWFEvent currentEvent, Exception sof)
  {
    boolean terminate = true;
    boolean markedAsIgnore = false;
    UserTransaction ut = null;
    DbService dbs = null;
    List<String> transactionAnalyticMessages = new LinkedList<String>();
    try
    {
      currentEvent.setProcInst(null);

      if (sof instanceof ServerOperationFailed)
      {
        if (((ServerOperationFailed) sof).severity == 2)
        {
          terminate = false;

          if (currentEvent.getTryCount() < 4)
          {
            // try again later
            currentEvent.setTryCount(currentEvent.getTryCount() + 1);
          }
          else
          {
            // try limit is over.
            // so mark the event as ignored.
            currentEvent.setTryCount(currentEvent.getTryCount() + 1);
            markedAsIgnore = true;
          }
        }
        else if (((ServerOperationFailed) sof).severity == 1 && currentEvent.getTryCount() < 2)
        {
          // Transient Errors are Transaction Based.
          // Posted back again while the try count is less than 2.
          dLog.prn(1, 10456, "Posting the Transient Event Back " + " reason: " + sof);
          currentEvent.setTryCount(currentEvent.getTryCount() + 1);
          currentEvent.setIsHandled(6);
          currentEvent.setException(sof);
          terminate = false;
        }
        else if (((ServerOperationFailed) sof).getErrorCode() == 10019
            && currentEvent.getTryCount() < BaseSystemEnvironment.vMaxRetryCountForEnactmentMB)
        {
          //Retry this event for specific number of retry count
          currentEvent.setTryCount(currentEvent.getTryCount() + 1);
          currentEvent.setException(sof);
          terminate = false;
          dLog.prn(-1, "This event handling is retried. " + "Because the process instance was locked. Retrying of " + currentEvent.getTryCount()
              + " times.");
        }
      }

      Vector returnEnact = new Vector();
      Vector returnNotif = new Vector();
      Vector returnVms = new Vector();
      Vector returnTimer = new Vector();
      Vector returnSQ = new Vector();

      //get the user transaction
      ut = mdc.getUserTransaction();
      ut.begin();

      TransactionEventMessages.messages.set(transactionAnalyticMessages);
      
      // The event is dispatched again, flagged as error and carrying the exception.
      if (terminate)
      {
        dLog.prn(0, 10456, " HistoryId:" + currentEvent.getHistoryId() + " ProcessId:"
            + currentEvent.getProcessInstanceId() + " Marking  The Process as Error. reason: " + sof);
        // set exception to event
        currentEvent.setException(sof);
        currentEvent.setMarkedAserror(true);

        // Have to use the events stored in the database for handling
        TWFEvent[] events = new TWFEvent[1];
        events[0] = currentEvent;

        // handle events seperately

        EventDispatcher.handleEvents(events, returnEnact, returnNotif, returnVms, returnSQ, returnTimer);
      }
      else
      {
        // not terminating: either ignore the event or post it back for a retry
        dbs = LookupService.getDbService();
        if (markedAsIgnore)
        {
          dLog.prn(0, 10456, " HistoryId:" + currentEvent.getHistoryId() + " ProcessId:"
              + currentEvent.getProcessInstanceId() + " Marking  The Event as Ignored, after " + 3 + " retry, reason: " + sof);
          // A failure to mark the row is logged and swallowed; the transaction still commits.
          try
          {
            dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 2);
          }
          catch (Exception e)
          {
            dLog.prn(0, 10434, e);
          }
        }
        else
        {
          // The row is set to isHandled 6 and the event is reposted after the commit.
          dbs.updatePFisHandled(DbObjectTypeEnum.History, currentEvent.getHistoryId(), 6);
          returnEnact.add(currentEvent);
        }
      }
      TransactionEventMessages.messages.set(null);
      // Any failure here is swallowed so the decision still commits.
      try
      {
        if (dbs == null)
          dbs = LookupService.getDbService();
        long tenantId = dbs.getTenantIdForApplications(currentEvent.getApplicationContainerId());
        AnalyticEventListener eventListener = AnalyticEventListenerFactory.getInstance(tenantId);
        eventListener.commitTxn(transactionAnalyticMessages);
        transactionAnalyticMessages.clear();
      }
      catch (Exception ex)
      {
        //transactionMessages wasn't cleared 
      }
      // Follow-up messages below are posted only after this commit, so a rolled-back decision
      // posts nothing.
      ut.commit();
      ut = null;

      /**
       * After the event has been handled (postNotifications() and postEvents(), the notifications needs to be posted.
       */
      postCommitted(returnNotif, returnEnact, returnVms, returnSQ, returnTimer, "processErrorEvent(): ");

    }
    catch (Exception e)
    {
      /**
       * Something Critical has happened.
       */
      dLog.prnEx(e, "processErrorEvent(): ");
      TransactionEventMessages.messages.set(null);
      transactionAnalyticMessages.clear();
      if (ut != null)
      {
        try
        {
          dLog.prn(2, "Exception occurred in UserTransaction. status = " + ut.getStatus());
          if (ut.getStatus() != Status.STATUS_NO_TRANSACTION)
          {
            ut.rollback();
          }
        }
        catch (Exception inner_e)
        {
          dLog.prnEx(inner_e, "processErrorEvent(): Rollback Failure. ");
        }
        ut = null;
      }
      // Whatever failed, the event is reposted flagged as error with the original exception; a
      // failure to post it is only logged.
      currentEvent.setMarkedAserror(true);
      currentEvent.setException(sof);
      currentEvent.setProcInst(null);
      try
      {
        Vector v = new Vector();
        v.add(currentEvent);
        postEvents(v);
      }
      catch (Exception postException)
      {
        dLog.prnEx(postException, "Failed to post Error event");
      }
    }
    finally
    {
      // Runs on every exit; dbs is non-null only if it was looked up.
      LookupService.releaseConnectionLogErrors(dbs);
    }
    dLog.prn(2, "processErrorEvent(): Completed");

  }

  public void ejbRemove()
  {
    if (DebugLog.TRACE_INF)
    {
      dLog.prn("ejbRemove() is called");
    }
  }

}
