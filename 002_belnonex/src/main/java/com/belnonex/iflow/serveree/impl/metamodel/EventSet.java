package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Collects everything one event enactment produces: enactment events, VM events, notification
 * events, timer instances, SQ notifications, modified ids per object type, and a flag for future
 * work items. The getters hand out the live collections, so callers can change this object's
 * contents through them.
 */
public class EventSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Vector enactmentEventsSet      = null;
    private Vector vmEventsSet             = null;
    private Vector ntfxEventsSet           = null;
    private Vector timerEventsSet          = null;
    private Vector sqEventSet              = null;
    private Hashtable modifiedIdTable      = null;
    private boolean createFutureWorkItems  = false;
    
    private DebugLog dLog                  = new DebugLog("EventSet");


    /** Creates a EventSet.
     */
    public EventSet()
    {
        enactmentEventsSet = new Vector(); 
        vmEventsSet = new Vector();
        ntfxEventsSet = new Vector();
        timerEventsSet = new Vector();
        sqEventSet = new Vector();
        modifiedIdTable = new Hashtable();
        createFutureWorkItems = false;
    }



    /**
     * @param pEnactmentEventsSet    Vector of enactment events
     * @param pNtfxEventsSet         Vector of notification events
     */
    public EventSet(Vector pEnactmentEventsSet, Vector pNtfxEventsSet)
    {
        // The passed vectors are used as they are, not copied, so later adds also change the
        // caller's vectors. A null enactment vector is replaced by an empty one; a null
        // notification vector stays null, and the notification adders create it lazily.
        this.vmEventsSet = new Vector();
        this.timerEventsSet = new Vector();
        this.sqEventSet = new Vector();
        
        if (this.modifiedIdTable == null)
            this.modifiedIdTable = new Hashtable();
        if (pEnactmentEventsSet != null)
            this.enactmentEventsSet = pEnactmentEventsSet;
        else
            this.enactmentEventsSet = new Vector();
        if (pNtfxEventsSet != null)
            this.ntfxEventsSet = pNtfxEventsSet;
    }


    /**
     * Adds a TWFEvent to the events that must be enacted.
     *
     * @param fevt   TWFEvent to be enacted
     * @exception ServerOperationFailed If fevt is null
     */
    public void addEnactmentEvent(TWFEvent fevt) throws ServerOperationFailed
    {
        if (fevt != null)
            this.enactmentEventsSet.addElement(fevt);
        else
        {
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prnEx(sof, "addEnactmentEvent: ");
            throw sof;
        }
    }
    
    /**
     * Adds a VMEvent to the VM events.
     *
     * @param vmEvent   VMEvent to be added
     * @throws ServerOperationFailed If vmEvent is null
     */
    public void addVmEvent(VMEvent vmEvent) throws ServerOperationFailed{
    	if(vmEvent != null){
    		vmEventsSet.addElement(vmEvent);
    	}else{
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prnEx(sof, "addVmEvent: ");
            throw sof;
        }
    }

    /**
     * Inserts a TWFEvent to the events that must be enacted at the position position.<br>
     * If the vector's size is smaller than position then the element is added.<br>
     * If the position is <= 0 then the element is added at position 0.<br>
     *
     * @param fevt             TWFEvent to be enacted
     * @param position      position
     * @exception ServerOperationFailed If fevt is null
     */
    public void insertEnactmentEventAt(TWFEvent fevt, int position) throws ServerOperationFailed
    {
        if (fevt != null)
        {
            int vSize = this.enactmentEventsSet.size();
            // position == size is valid for insertElementAt and appends too. With 3 events,
            // position 3 or 7 appends at index 3, position -2 inserts at index 0, and position 1
            // inserts before the current second event.
            if (position > vSize)
            {
                this.enactmentEventsSet.addElement(fevt);
            }
            else if (position <= 0)
            {
                this.enactmentEventsSet.insertElementAt(fevt, 0);
            }
            else
            {
                this.enactmentEventsSet.insertElementAt(fevt, position);
            }
        }
        else
        {
            ServerOperationFailed sof = new ServerOperationFailed(10545, "null");
            dLog.prnEx(sof, "insertEnactmentEventAt: ");
            throw sof;
        }
    }


    /**
     * Adds a NotificationData to the notification events.
     *
     * @param nevt   NotificationData to be notified
     * @exception ServerOperationFailed If nevt is null
     */
    public void addNotificationEvent(NotificationData nevt) throws ServerOperationFailed
    {
        if (nevt != null){
            //if events are to be exported to any front end
            //then ensure that the vector is not null
            if(this.ntfxEventsSet ==null){
                this.ntfxEventsSet = new Vector();
            }
            this.ntfxEventsSet.addElement(nevt);
        }
        else
        {
            ServerOperationFailed sof = new ServerOperationFailed(11011, "not found");
            dLog.prnEx(sof, "addNotificationEvent: ");
            throw sof;
        }
    }
    
    public void addNotificationEvents(List nevts) throws ServerOperationFailed
    {
        // Null or empty lists are a no-op. The elements themselves are not checked for null,
        // unlike in addNotificationEvent.
        if ((nevts == null) || (nevts.size() <= 0))
            return;
        
        if(this.ntfxEventsSet == null)
            this.ntfxEventsSet = new Vector();
        
        this.ntfxEventsSet.addAll(nevts);
    }
    
    /**
     * Adds a TimerInstanceStruct to the timer events; null is ignored.
     *
     * @param tis   TimerInstanceStruct 
     */
    public void addTimerEvent(TimerInstanceStruct tis){
        // Unlike the enactment and VM adders, a null argument is ignored here rather than raising
        // ServerOperationFailed.
        if (tis != null){
            if(DebugLog.TRACE_INF)
                dLog.prn("timerEvent added");
            this.timerEventsSet.addElement(tis);
        }
    }


    public void addSQEvent(SQNotificationData sq)        
    {
        if (sq != null){
            if(DebugLog.TRACE_INF)
                dLog.prn("sqEvent added");
            this.sqEventSet.addElement(sq);
        }
    }

    /**
     * Adds the events of an EventSet instance to the current enactment, notification,
     * SQ, VM and timer events.
     *
     * @param events    EventSet instance to be added
     */
    public void add(EventSet events)
    {
        // A null EventSet is ignored. Only the five event vectors are merged; the modified-id
        // table and the future-work-item flag of the argument are not.
        if (events != null)
        {
            Vector tmpEnact_eventSet = events.getEnactmentEvents();
            if(tmpEnact_eventSet != null && !tmpEnact_eventSet.isEmpty())
                this.enactmentEventsSet.addAll(events.getEnactmentEvents());
            
            Vector tmpNtfx_eventSet = events.getNotificationEvents();
            if(tmpNtfx_eventSet != null && !tmpNtfx_eventSet.isEmpty())
            {
                if(this.ntfxEventsSet == null)
                    this.ntfxEventsSet = new Vector();
                this.ntfxEventsSet.addAll(tmpNtfx_eventSet);
            }
            
            Vector tmpSQ_eventSet = events.getSQNotificationEvents();
            if(tmpSQ_eventSet != null && !tmpSQ_eventSet.isEmpty())
                this.sqEventSet.addAll(tmpSQ_eventSet);
            
            Vector tmpVM_eventSet = events.getVmEvents();
            if(tmpVM_eventSet != null && !tmpVM_eventSet.isEmpty())
                this.vmEventsSet.addAll(tmpVM_eventSet);
            
            Vector tmpTimer_eventSet = events.getTimerEvents();
            if(tmpTimer_eventSet != null && !tmpTimer_eventSet.isEmpty())
                this.timerEventsSet.addAll(tmpTimer_eventSet);
        }
    }


    /**
     * Returns the enactment events.
     *
     * @return enactment events coming from the current event enactment
     */
    public Vector getEnactmentEvents()
    {
        return enactmentEventsSet;
    }
    
    /**
     * Returns the VM events.
     *
     * @return vector of VM events
     */
    public Vector getVmEvents()
    {
        return vmEventsSet;
    }


    /**
     * Returns the notification events.
     *
     * @return vector of notification events coming from the current event enactment
     */
    public Vector getNotificationEvents()
    {
        return ntfxEventsSet;
    }
    
    public Vector getTimerEvents()
    {
        return timerEventsSet;
    }


    public Vector getSQNotificationEvents()
    {
        return this.sqEventSet;
    }
    
    
    public void addModifiedIds(DbObjectTypeEnum type, Long value)
    {
        // Ids are grouped under a Long key built from type.value(). Duplicates are kept, so adding
        // the same id twice gives two entries.
        Vector idSet = (Vector) this.modifiedIdTable.get(new Long(type.value()));
        
        if (idSet == null)
        {
            idSet = new Vector();
            
            idSet.add(value);
            
            this.modifiedIdTable.put(new Long(type.value()), idSet);
        }
        else
        {
            idSet.add(value);
        }

    }

    /**
     * Live table mapping Long type keys to Vectors of the Long ids added through addModifiedIds.
     */
    public Hashtable getModifiedIds()
    {
        return this.modifiedIdTable;
    }

    /**
     * The flag is only stored here and is not carried over by add().
     */
    public void markForCreateFutureWorkItems(boolean createFutureWorkItems)
    {
        this.createFutureWorkItems = createFutureWorkItems;
    }

    public boolean isMarkedForCreateFutureWorkitems()
    {
        return this.createFutureWorkItems;
    }

}
