/*
 * A daemon thread that takes items from an event queue and passes each SQNotificationData to the
 * listeners registered for its process definition or process instance id. Listeners are kept in
 * two tables, each mapping a Long id to a Vector of listeners. ProcessInstanceProxy listeners go
 * into one table and ProcessDefinitionProxy listeners into the other. register and unregister are
 * synchronized. When the last listener for an id leaves, the matching struct cache entry is
 * evicted. stopThread() sets a flag that run() checks before each queue read, so the loop ends
 * after its current item.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.Queue;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Thread that takes SQ notifications from the event queue and forwards them
 * to the listeners registered for the process definition or instance.
 */
public class SQNtfxDispatcher extends Thread
{
    /**
     * Process definition id to Vector of ProcessDefinitionProxy listeners.
     */
    private Hashtable pdStructListnerTable;
    /**
     * Process instance id to Vector of ProcessInstanceProxy listeners.
     */
    private Hashtable piStructListnerTable;

    private Boolean stopMarker = Boolean.FALSE;

	private boolean isStopMarkerSet()
    {
        synchronized (stopMarker) {
            return stopMarker.booleanValue();
        }//sync
    }

    private Queue eventQueue = null;

    /**
     * Constructor
     * @param eventQueue queue the notifications are taken from.
     * @param threadNo thread number, used for logging.
     */
    public SQNtfxDispatcher(Queue eventQueue, int threadNo)
    {
        Log.println(2, "SQNtfxDispatcher(eventQueue, "+threadNo+"): Inside Constructor");        
        pdStructListnerTable = new Hashtable();
        piStructListnerTable = new Hashtable();

        this.eventQueue = eventQueue;

        setName("SQNtfxDispatcher");
        // Daemon status means this thread does not keep the JVM running on shutdown.
        setDaemon(true);
    }
    /**
    * Register Listner to register for the pd and pi instance
    * changes.
    *
    * @param objId Object identifier, either PD/PI id
    * @param Listner client who wants to register.
    */
    public synchronized void registerListner(long objId,
        SQNtfxListener listner )
    {
        Log.println(2, "SQNtfxDispatcher.registerListner("+objId+")");              
        Vector tmpListOfListner;
        tmpListOfListner = null;

        // The ProcessInstanceProxy test runs first, so an object that is both kinds of proxy is
        // registered only for instances. Registering the same listener twice adds it twice, and it
        // is then notified twice.
        if (listner != null && listner instanceof ProcessInstanceProxy)
        {
            tmpListOfListner =
            (Vector) piStructListnerTable.get(new Long(objId));
            if(tmpListOfListner != null) {
                tmpListOfListner.addElement(listner);
            } else  {
                tmpListOfListner = new Vector();
                tmpListOfListner.addElement(listner);
                piStructListnerTable.put(new Long(objId), tmpListOfListner);
            }
        } else if (listner != null && listner instanceof ProcessDefinitionProxy) {
            tmpListOfListner =
            (Vector) pdStructListnerTable.get(new Long(objId));
            if(tmpListOfListner != null) {
                tmpListOfListner.addElement(listner);
            } else  {
                tmpListOfListner = new Vector();
                tmpListOfListner.addElement(listner);
                pdStructListnerTable.put(new Long(objId), tmpListOfListner);
            }
        }else{
            // Null or any other listener type is only logged; nothing is stored.
            Log.println(2, "SQNtfxDispatcher.registerListner():Invalid listner type. listner :"+listner);
        }
    }

    /**
     * Unregister the listener from Server.
     * @param objId
     * @param Listner
     */
    public synchronized void unRegisterListener(long objId,
        SQNtfxListener listener)
    {
        Log.println(2, "SQNtfxDispatcher.unRegisterListner("+objId+")");              
        Vector tmpListOfListner = null;
        if(listener instanceof ProcessInstanceProxy)
        {
            tmpListOfListner = (Vector)
            piStructListnerTable.get(new Long(objId));

            if(tmpListOfListner != null)
            {
                // removeElement drops only the first matching entry, so a listener that registered
                // twice stays registered once.
                tmpListOfListner.removeElement(listener);
                // With no listeners left, both the table entry and the cached struct for that id
                // are removed.
                if(tmpListOfListner.size() <= 0) {
                    piStructListnerTable.remove(new Long(objId));
                    piStructCache().removeStructFromCache(objId);
                }
            }
        }else if(listener instanceof ProcessDefinitionProxy)
        {
            tmpListOfListner = (Vector)
            pdStructListnerTable.get(new Long(objId));
            if(tmpListOfListner != null)
            {
                tmpListOfListner.removeElement(listener);
                if(tmpListOfListner.size() <= 0)   {
                    pdStructListnerTable.remove(new Long(objId));
                    // Same cleanup for definitions, through the ProcessDefinitionStructCache
                    // singleton.
                    pdStructCache().remove(objId);
                }
            }
        }
    }

    public void stopThread()
    {
            synchronized (stopMarker)
            {
                stopMarker = Boolean.TRUE;
            }
    }

    /**
    * This method will be fired for each notification event.
    */
    public void run()
    {
        Log.println(2, "SQNtfxDispatcher.run()");    
        // The stop flag is only checked between items, so a stop takes effect after the current
        // remove() and dispatch return.
        while( !isStopMarkerSet() )
        {
            try
            {
                Object data = null;
                data = eventQueue.remove();
                // A null item from the queue is skipped and the loop polls again.
                if (data == null)
                    continue;

                if(data instanceof SQNotificationData) {
                    forwardNotification((SQNotificationData)data);
                }else if(data instanceof Vector){
                    Object sqdata = null;
                    Long receivedData = null;
                    // A Long in the batch sets the received time for every notification after it
                    // until the next Long. Example: [t, n1, n2] stamps both n1 and n2 with t.
                    // Notifications before any Long get the current time.
                    Iterator it = ((Vector)data).iterator();
                    while(it.hasNext())   {
                        sqdata = it.next();
                        if(sqdata instanceof Long)  {
                            receivedData = (Long) sqdata;
                            continue;
                        }
                        if(sqdata instanceof SQNotificationData){
                            if(receivedData != null)   {
                                ((SQNotificationData)sqdata).receivedTime = receivedData.longValue();
                            }else{
                                ((SQNotificationData)sqdata).receivedTime = System.currentTimeMillis();
                            }
                            forwardNotification((SQNotificationData)sqdata);
                        }else{
                            Log.println(2, "SQNtfxDispatcher.run(): Invalid SQNotificationData ("+sqdata+")");
                        }
                    }
                }else{
                    Log.println(2, "SQNtfxDispatcher.run(): Invalid SQNotificationData ("+data+").");
                }
            }
           catch (Exception ex)
            {
               // Any exception while handling one item is logged, and the loop moves on to the
               // next item instead of ending the thread.
               Log.println(0, "SQNtfxDispatcher exception : ");
               Log.printStack(0,ex);
            }
        }//while
    }

    private void forwardNotification(SQNotificationData notification){
        Vector tmpListOfListner = null;
        // objectType picks both the table and the id field: procDefId for definitions, procInstId
        // for instances.
        if(notification.objectType == NotificationClassEnum.ProcessDefinition.value())   {
            tmpListOfListner = (Vector)
            pdStructListnerTable.get(new Long(notification.procDefId));
        }  else if(notification.objectType == NotificationClassEnum.ProcessInstance.value())   {
            tmpListOfListner = (Vector)
            piStructListnerTable.get(new Long(notification.procInstId));
        }else{
            // An unknown type leaves the listener list null, so the "no listener" message below is
            // logged as well.
            Log.println(2, "SQNtfxDispatcher.run(): Invalid SQNotificationData.");
        }
        if (tmpListOfListner != null && tmpListOfListner.size() > 0)
        { //Listner exists to forward the notification.
            // Listeners are notified from a copy, so one that registers or unregisters during
            // notify() does not disturb this enumeration.
            tmpListOfListner = (Vector)tmpListOfListner.clone();
            Enumeration sElements = tmpListOfListner.elements();

            while (sElements.hasMoreElements())
            {
                SQNtfxListener currentFilterer = (SQNtfxListener)sElements.nextElement();
                currentFilterer.notify(notification);
            }
            // Delivered a notification
        }
        else  {
            //No Listner to Foward the notification to.
            Log.println(2, "No SQNtfxListener available to push()");
        }
    }

    /**
     * Short accessor for the ProcessInstanceStructCache singleton used when instance listeners are
     * removed.
     */
    private static ProcessInstanceStructCache piStructCache()
    {
        return ProcessInstanceStructCache.instance();
    }
    private static ProcessDefinitionStructCache pdStructCache()
    {
        return ProcessDefinitionStructCache.instance();
    }
}
