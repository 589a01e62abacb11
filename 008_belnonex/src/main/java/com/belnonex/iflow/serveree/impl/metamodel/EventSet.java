/*
 * Collects what one enactment step produces: workflow events, VM events, notifications, timer
 * instances and SQ notifications, each in its own Vector, plus the ids of changed database objects
 * grouped by object type. Producers such as Arrow.handleEvent add to it, and callers read the live
 * collections back through the getters. The no-argument constructor creates every collection. The
 * two-argument one adopts the caller's Vectors and may leave the notification list null until the
 * first notification is added.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationInfo;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds sets of TWFEvents, NotificationInfo and TimerInstanceStruct.
 * Also holds a hash table of modified dbobject ids.
 */
public class EventSet implements Serializable {
    /**	Set of enactment events (TWFEvent)	*/
    private Vector enactmentEventsSet = null;

    /**
     * Holds VMEvent objects added through addVmEvent.
     */
    private Vector vmEventsSet = null;

    /**	Set of notification events (NotificationInfo) */
    private Vector ntfxEventsSet = null;

    /** timer events (TimerInstanceStruct) */
    private Vector timerEventsSet = null;

    /** SQ events (SQNotificationData) */
    private Vector sqEventSet = null;

    /** modified DBObject ids, keyed by object type value */
    private Hashtable modifiedIdTable = null;

    /** logging facility */
    private DebugLog dLog = null;

    /** empty constructor (no arguments!) allocates the arrays */
    public EventSet() {
        // Creates every collection empty, so no getter of an instance made here returns null.
        dLog = new DebugLog("EventSet(1)");
        if (DebugLog.TRACE_INF)
            dLog.prn("EventSet(1)");

        enactmentEventsSet = new Vector();  // TWFEvent set
        vmEventsSet = new Vector();
        ntfxEventsSet = new Vector(); // NotificationInfo set
        timerEventsSet = new Vector(); // timer events
        sqEventSet = new Vector(); // sq events
        modifiedIdTable = new Hashtable();
    }

    /**	Pass shortcuts to the embedded vectors */
    public EventSet(Vector pEnactmentEventsSet, Vector pNtfxEventsSet) {
        // The given Vectors are used directly, not copied, so later additions here also show up in
        // the caller's Vectors.
        dLog = new DebugLog("EventSet(2)");
        if (DebugLog.TRACE_INF)
            dLog.prn("EventSet(2)");

        timerEventsSet 	= new Vector(); // timer
        vmEventsSet 	= new Vector();
        sqEventSet 		= new Vector(); // sq events
        if (modifiedIdTable == null)
            modifiedIdTable = new Hashtable();
        if (pEnactmentEventsSet != null)
            enactmentEventsSet 	= pEnactmentEventsSet;
        else
            enactmentEventsSet 	= new Vector();
        // With a null argument the notification list stays null until addNotificationEvent first
        // runs, and until then getNotificationEvents returns null.
        if (pNtfxEventsSet != null)
            ntfxEventsSet 		= pNtfxEventsSet;
    }

    /**
     * A null event is rejected with code 10545 instead of being stored.
     */
    public void addEnactmentEvent(TWFEvent fevt) throws ServerOperationFailed {
        if (fevt != null) {
            enactmentEventsSet.addElement(fevt);
        } else {
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prn(0, "addEnactmentEvent: "+  sof);
            throw sof;
        }
    }

    /**
     * Same rule as addEnactmentEvent: a null event throws code 10545.
     */
    public void addVmEvent(VMEvent vmEvent) throws ServerOperationFailed {
        if (vmEvent != null) {
            vmEventsSet.addElement(vmEvent);
        } else {
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prn(0,  "addEnactmentEvent: "+sof);
            throw sof;
        }

    }
    /** pos starts from 1*/
    public void insertEnactmentEventAt(TWFEvent fevt, int position) throws ServerOperationFailed {
        // Position is 1-based. With three events, position 2 inserts at index 1, position 0 or
        // less goes first, and 4 or more is appended. Position 3 lands at index 2, before the last
        // event, not after it.
        if (fevt != null) {
            int vSize = enactmentEventsSet.size();
            if(position > vSize)
            {
                enactmentEventsSet.addElement(fevt);
            }
            else if(position <= 0)
            {
                enactmentEventsSet.insertElementAt(fevt, 0);
            }
            else
            {
                enactmentEventsSet.insertElementAt(fevt, position - 1);
            }
        } else {
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prn(0, "insertEnactmentEventAt: "+  sof);
            throw sof;
        }
    }

    /**
     * A null notification throws code 11011; the list is created on first use when the second
     * constructor left it null.
     */
    public void addNotificationEvent(NotificationInfo nevt) throws ServerOperationFailed {
        if (nevt != null) {
            if (ntfxEventsSet == null)
                ntfxEventsSet = new Vector();
            ntfxEventsSet.addElement(nevt);
        } else {
            ServerOperationFailed sof = new ServerOperationFailed(11011, "not found");
            dLog.prn(0,  "addNotificationEvent: "+  sof);
            throw sof;
        }
    }

    /** add timer event */
    public void addTimerEvent(TimerInstanceStruct tis) {
        // Unlike the event adders, a null timer or SQ entry is silently skipped.
        if (tis != null)
        {
            if (DebugLog.TRACE_INF)
                dLog.prn("timerEvent added");
            timerEventsSet.addElement(tis);
        }
    }

    /** add SQ event */
    public void addSQEvent(SQNotificationData sq) {
        if (sq != null)
        {
            if (DebugLog.TRACE_INF)
                dLog.prn("sqEvent added");
            sqEventSet.addElement(sq);
        }
    }

    /**
     * Each getter returns the internal Vector itself, so changes made by the caller change this
     * set.
     */
    public Vector getEnactmentEvents() {
        return enactmentEventsSet;
    }

    public Vector getVmEvents() {
        return vmEventsSet;
    }

    public Vector getNotificationEvents() {
        return ntfxEventsSet;
    }

    /** get timer events */
    public Vector getTimerEvents() {
        return timerEventsSet;
    }

    /** get sq events */
    public Vector getSQNotificationEvents() {
        return sqEventSet;
    }

    /**
     * Groups ids under a Long key made from the type value. An id already present is added again,
     * so a list can hold duplicates.
     */
    public void addModifiedIds(DbObjectTypeEnum type, Long value) {
        Vector idSet = (Vector)modifiedIdTable.get(new Long(type.value()));
        if (idSet == null) {
            idSet = new Vector();
            idSet.add(value);
            modifiedIdTable.put(new Long(type.value()), idSet);
        }
        else {
            idSet.add(value);
        }
    }

    /**
     * The live table maps a Long type value to a Vector of ids.
     */
    public Hashtable getModifiedIds() {
        return modifiedIdTable;
    }

}
