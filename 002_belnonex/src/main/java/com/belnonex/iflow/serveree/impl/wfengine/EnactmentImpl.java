/*
 * Hands workflow work to other parts of the server and reads back pending work from the history
 * table. The post methods forward batches of events, notifications, VM events and SQ notifications
 * to the JMS posters, and timer instances to TimerEngine. The read methods borrow a DbService
 * connection from LookupService and ask for history entries whose state is 6 or 0. They either
 * return those entries grouped by process instance id or turn them into TWFEvent objects through
 * convertToEvents. Database and posting failures are wrapped in a ServerOperationFailed carrying a
 * numeric code, logged through dLog and rethrown.
 */
package com.belnonex.iflow.serveree.impl.wfengine;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;
import com.belnonex.iflow.serveree.impl.common.NotificationPoster;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.impl.timerfactoryimpl.TimerEngine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class EnactmentImpl
{
    /**
     * dLog writes the Started and Completed trace lines and the exception reports for every method
     * below.
     */
    protected DebugLog dLog = new DebugLog("EnactmentImpl");
    protected EventDispatcher edispatch;

    // post the events to the message queue
    protected void postEvents(Vector vEvents) throws ServerOperationFailed
    {
        dLog.prn(2, "postEvents(): Started");
        try
        {
            if ((vEvents != null) && (vEvents.size() > 0))
            {
                // Only TWFEvent entries are collected, and any other object in vEvents is skipped
                // without error.
                Vector tmpEvtVector = new Vector();
                for (int i=0; i<vEvents.size(); i++)
                {
                    Object tmpObj = vEvents.get(i);
                    if (tmpObj instanceof TWFEvent)
                    {
                        TWFEvent tmpEvt = (TWFEvent)tmpObj;
                        // The process instance reference is cleared on the caller's own event
                        // objects, so the events passed in are changed by this call and no longer
                        // point to their instance afterwards.
                        tmpEvt.setProcInst(null);
                        tmpEvtVector.add(tmpEvt);
                    }
                }

                // If no entry was a TWFEvent, nothing is sent. Otherwise all events go out
                // together as one array in a single sendObjectMessage call, e.g. a vector of three
                // events and one String sends one array of three.
                if (!tmpEvtVector.isEmpty())
                {
                    TWFEvent[] events = new TWFEvent[tmpEvtVector.size()];
                    tmpEvtVector.copyInto(events);
                    // Post the message to Queue
                    JmsMessagePoster.sendObjectMessage(events);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, including one from the poster, is wrapped with code 10545, logged and
            // rethrown, so the Completed line is only reached on success.
            ServerOperationFailed sof = new ServerOperationFailed(10545, e);
            dLog.prnEx(sof, "postEvents(): ");

            throw sof;

        }

        dLog.prn(2, "postEvents(): Completed");
    }

    protected void postNotifications(Vector vNotifs) throws ServerOperationFailed
    {
        dLog.prn(2, "postNotifications(): Started");

        try
        {
            // Unlike postVms, the whole vector is handed to NotificationPoster in one call rather
            // than element by element.
            if ((vNotifs != null) && (vNotifs.size() > 0))
            {
                int numNotifs = vNotifs.size();

                // The count is only logged when DebugLog.TRACE_INF is set.
                if (DebugLog.TRACE_INF)
                {
                    dLog.prn("postNotifs:numNotifs = " + numNotifs);
                }
                // Post the message to Queue
                NotificationPoster.sendObjectMessage(vNotifs);
            }
        }
        catch (Exception e)
        {

            // Failures here use code 11011, the same code postVms and postSQNotifications use.
            ServerOperationFailed sof = new ServerOperationFailed(11011, e);
            dLog.prnEx(sof, "postNotifications(): ");

            throw sof;
        }

        dLog.prn(2, "postNotifications(): Completed");
    }

    protected void postVms(Vector vVms) throws ServerOperationFailed
    {
        dLog.prn(2, "postVms(): Started");

        try
        {
            if ((vVms != null) && (vVms.size() > 0))
            {
                int numVms = vVms.size();

                if (DebugLog.TRACE_INF)
                {
                    dLog.prn("postVms:numVms = " + numVms);
                }

                Enumeration e = vVms.elements();
                VMEvent vm = null;

                // Each element is cast to VMEvent and sent on its own. An element of another type
                // throws ClassCastException, which the catch turns into a ServerOperationFailed,
                // while the events sent before it stay sent.
                while (e.hasMoreElements())
                {
                    vm = (VMEvent) e.nextElement();

                    // Post the message to Queue
                    JmsMessagePoster.sendObjectMessage(vm);
                }
            }
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(11011, e);
            dLog.prnEx(sof, "postVms(): ");

            throw sof;
        }

        dLog.prn(2, "postVms(): Completed");
    }

    protected void postSQNotifications(Vector vSQNotifs) throws ServerOperationFailed
    {
        dLog.prn(2, "postSQNotifications(): Started");

        try
        {
            if ((vSQNotifs != null) && (vSQNotifs.size() > 0))
            {
                int numSQNotifs = vSQNotifs.size();

                if (DebugLog.TRACE_INF)
                {
                    dLog.prn("postSQNotifs:numSQNotifs = " + numSQNotifs);
                }

                Enumeration e = vSQNotifs.elements();
                SQNotificationData sqndata = null;

                // As in postVms, each element is cast and sent separately, so a wrong type stops
                // the loop partway through.
                while (e.hasMoreElements())
                {
                    sqndata = (SQNotificationData) e.nextElement();

                    // Post the message to Queue
                    JmsMessagePoster.sendObjectMessage(sqndata);
                }
            }
        }
        catch (Exception e)
        {
            ServerOperationFailed sof = new ServerOperationFailed(11011, e);
            dLog.prnEx(sof, "postSQNotifications(Vector vSQNotifs): ");

            throw sof;
        }
        finally
        {
            // The finally block empties the caller's vector whether or not posting succeeded, so
            // the caller cannot read its contents after this call.
            if (vSQNotifs != null)
            {
                vSQNotifs.clear();
                vSQNotifs = null;
            }

            dLog.prn(2, "postSQNotifications(): Completed");
        }

        dLog.prn(2, "postSQNotifications(): Completed");
    }

    protected void postTimerInstance(Vector vTimer) throws ServerOperationFailed
    {
        dLog.prn(2, "postTimerInstance(): Started");
        // The vector is passed to TimerEngine as is, with no null or empty check and no wrapping
        // of errors here, so TimerEngine decides how such input and any failure are handled.
        TimerEngine.postTimerInstance(vTimer);
        dLog.prn(2, "postTimerInstance(): Completed");
    }

    // get list of unhandled history table entry
    private TWFEvent[] getEventsToHandle() throws ServerOperationFailed
    {
        HistoryStruct[] hist = null;
        TWFEvent[] events    = null;

        // The connection is taken before the try so the finally can always release it, even when
        // the query or the conversion fails.
        DbService dbs = LookupService.getDbService();

        try
        {
            // Entries in state 6 or 0 are fetched, with 21 passed as the second argument of
            // getHistoryByState where getHistory passes 50000.
            int[] states = {6, 0};
            hist = dbs.getHistoryByState(states, 21);
            // The result is null, not an empty array, when the query finds no entries.
            events = convertToEvents(hist);
        }
        catch (DbOperationFailed dbof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10435, dbof);
            dLog.prnEx(sof, "getEventsToHandle(): ");

            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
        }

        return events;
    }

    // convert HistoryStruct to TWFEvent
    private TWFEvent[] convertToEvents(HistoryStruct[] hist)
    {
        TWFEvent[] events = null;
        // A null or empty input returns null. Otherwise each entry maps to one TWFEvent at the
        // same index, e.g. entries in states 0 and 6 give two events, the second with its try
        // count one above what TWFEvent(hs) set.
        if (hist != null && hist.length > 0)
        {
            int numEvents = hist.length;
            events = new TWFEvent[numEvents];
            HistoryStruct hs = null;
            for (int i = 0; i < numEvents; i++)
            {
                hs = hist[i];
                events[i] = new TWFEvent(hs);
                // entries in state 6 are retried, so count another try
                if (hs.isHandled == 6)
                {
                    events[i].setTryCount(events[i].getTryCount() + 1);
                }
            }
        }

        return events;
    }

    // get list of process iids of history table entries in the given states
    public java.util.Vector getUniquePiidFromHistory(int[] states) throws ServerOperationFailed
    {
        dLog.prn(2, "getUniquePiidFromHistory(): Started");

        DbService dbs = LookupService.getDbService();
        try
        {
            dLog.prn(2, "getUniquePiidFromHistory(): Completed");
            // The returned Vector comes straight from DbService, and the finally still releases
            // the connection after the return value is computed.
            return dbs.getUniquePiidFromHistory(states);
        }
        catch (DbOperationFailed dbof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10435, dbof);
            dLog.prnEx(sof, "getUniquePiidFromHistory(): ");

            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
        }

    }

    // get list of unhandled history table entry for piId instance
    public TWFEvent[] getEventsToHandle(long piId) throws ServerOperationFailed
    {
        dLog.prn(2, "getEventsToHandle(" + piId + "): Started");

        HistoryStruct[] hist = null;
        TWFEvent[] events = null;

        DbService dbs = LookupService.getDbService();

        try
        {
            int[] states = {6, 0};
            // Unlike the no-argument overload, the query is limited to the single process instance
            // piId, with the same states 6 and 0.
            hist = dbs.getUnhandledProcessHistory(piId, states);
            events = convertToEvents(hist);
        }
        catch (DbOperationFailed dbof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10435, dbof);
            dLog.prnEx(sof, "getEventsToHandle(): ");

            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
        }

        dLog.prn(2, "getEventsToHandle(): Completed");
        return events;
    }

    // get unhandled history table entries, grouped by process instance id
    public Hashtable getHistory() throws ServerOperationFailed
    {
        dLog.prn(2, "getHistory(): Started");

        HistoryStruct[] hist = null;

        DbService dbs = LookupService.getDbService();
        try
        {
            int[] states = {6, 0};
            hist         = dbs.getHistoryByState(states, 50000);

            // A null result from the query yields an empty table rather than null.
            Hashtable procEventTable = new Hashtable();
            if (hist == null)
            {
                return procEventTable;
            }

            for (int i=0; i < hist.length; i++)
            {
                HistoryStruct hs = hist[i];

                // Entries are keyed by the boxed process instance id, and each value is a Vector
                // of HistoryStruct in query order, e.g. ids 5, 7, 5 give {5=[first, third],
                // 7=[second]}.
                Long piLongId = new Long(hs.processInstanceId);

                Vector  v = (Vector)procEventTable.get(piLongId);
                if (v != null)
                {
                    v.add(hs);
                }
                else
                {
                    v = new Vector();
                    v.add(hs);
                    procEventTable.put(piLongId, v);
                }
            }

            dLog.prn(2, "getHistory(): Completed");
            return procEventTable;
        }
        catch (DbOperationFailed dbof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10435, dbof);
            dLog.prnEx(sof, "getHistory(): ");

            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }

    }


    // convert HistoryStruct to TWFEvent
    public TWFEvent[] convertToEvents(Vector hist)
    {
        dLog.prn(2, "convertToEvents(): Started");
        TWFEvent[] events = null;
        // This overload does the same mapping as the array overload, but casts each element to
        // HistoryStruct, so a vector holding other objects throws ClassCastException. Being
        // public, it can take the per-instance Vectors that getHistory stores.
        if (hist != null && !hist.isEmpty())
        {
            int numEvents = hist.size();
            events = new TWFEvent[numEvents];
            HistoryStruct hs = null;
            for (int i = 0; i < numEvents; i++)
            {
                hs = (HistoryStruct)hist.get(i);
                events[i] = new TWFEvent(hs);
                // entries in state 6 are retried, so count another try
                if (hs.isHandled == 6)
                {
                    events[i].setTryCount(events[i].getTryCount() + 1);
                }
            }
        }
        dLog.prn(2, "convertToEvents(): Completed");
        return events;
    }

}
