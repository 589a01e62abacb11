/*
 * Fires one arrow of a process instance. handleEvent reads the arrow instance named by the
 * incoming event's consumerId and builds a history event that runs from this arrow to the arrow's
 * target activity. It adds that event to the result set, writes it to the database as history,
 * marks the incoming event handled and sets the arrow's state. Every failure comes back as a
 * single ServerOperationFailed.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;
import com.belnonex.iflow.server.dataobjects.ArrowTypeEnum;
import com.belnonex.iflow.server.dataobjects.HistoryEventCodeEnum;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

public class Arrow extends ArrowType {
    private DebugLog dLog = new DebugLog("Arrow");

    private LookupService ls;

    public Arrow(String name, int type, String description, boolean isTimer, boolean hasViewerScript, boolean
            hasServerScript) {
        super(name, type, description, isTimer, hasViewerScript, hasServerScript);
    }

    /**
     * enacts a forwarding over this arrow into a new event set.
     * The consumerId in the event has to be set, so that the process knows which arrow fired.
     * @param event
     * @param dbConnection
     * @return the resulting event set
     * @throws ServerOperationFailed
     */
    public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection) throws ServerOperationFailed {
        // Starts a fresh result set, so the caller receives only the event produced by this arrow.
        EventSet enactmentResult = new EventSet();
        return handleEvent(event, dbConnection, enactmentResult);
    }

    /**
     * Appends to the caller's set; if a later step fails, the set keeps the event already added
     * even though the call throws.
     */
    public EventSet handleEvent(TWFEvent event, DbServiceSR dbConnection,
            EventSet enactmentResult) throws ServerOperationFailed {
        if (DebugLog.TRACE_INF) dLog.prn("handleEvent(event, dbConnection)");

        try {
            ProcessInstanceER procInst = event.procInst;
            ArrowInstanceStruct arwInst = null;
            // the consumerId of the event identifies the arrow that was executed
            arwInst = procInst.getArrowInstance(event.consumerId);

            // create a history event
            TWFEvent evt = new TWFEvent();
            // Takes a new database id for the history record, so each call uses one id even if a
            // later step fails.
            evt.historyId           = LookupService.getDbObjectId(DbObjectTypeEnum.History, dbConnection);
            evt.eventType			= arwInst.label;
            evt.eventCode			= HistoryEventCodeEnum.Activate.value();
            evt.eventData			= WFElement.DEFAULT_BINARY_DATA;
            evt.timeStamp			= new Date().getTime();
            evt.responsible		    = "__process";
            evt.isHandled			= 0;
            evt.producerType		= WFElement.METATYPE_ARROW;
            // The arrow that fired becomes the producer, and its target activity below becomes the
            // consumer, so the next step is routed to that activity.
            evt.producerId		= event.consumerId;
            evt.consumerType 		= WFElement.METATYPE_ACTIVITY;
            evt.consumerId		 	= arwInst.targetActivityInstanceId;
            evt.processInstanceId	= event.processInstanceId;
            // Carries over the process instance and transaction flag of the incoming event, so the
            // new event stays in the same process and transaction context.
            evt.inTxn				= event.inTxn;
            // Called after every field is set and before getDBObj() is passed to createHistory
            // below.
            evt.updateDBObj();

            // Added before the history write.
            enactmentResult.addEnactmentEvent(evt);

            // write history to DB
            dbConnection.createHistory(evt.getDBObj());


            // work on it
            event.isHandled = 1;

            // Sets the state by this arrow instance's id, the consumerId of the incoming event.
            procInst.setArrowState(event.consumerId, 5);
            procInst = null;

            return enactmentResult;
        } catch (Exception e) {
            // Wraps any exception, including a ServerOperationFailed raised inside the try, into
            // one with code 10456, so the original is only kept as the cause.
            ServerOperationFailed sof = new ServerOperationFailed(10456, e);
            dLog.prn(0,  "handleEvent: "+  sof);
            throw sof;
        }
    }

    public int getMetaType() {
        return WFElement.METATYPE_ARROW.value();
    }

    /**
     * Comes from getArrowType(), not from the type value given to the constructor.
     */
    public int getType() {
        return getArrowType().value();
    }

    @Override
    public ArrowTypeEnum getArrowType() {
        return ArrowTypeEnum.Arrow;
    }
}
