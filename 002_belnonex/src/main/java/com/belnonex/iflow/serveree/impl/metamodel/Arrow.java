/*
 * Implements a plain arrow that passes activation from one activity instance to the next. The
 * three-argument handleEvent looks up the arrow instance named by the event's consumer id. It
 * builds a new event whose type is the arrow label, whose producer is the arrow and whose consumer
 * is the target activity instance. The event is stored as a history row and appended to the given
 * EventSet, and AndJoin and AndSplit match that label against their expectations.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.ArrowTypeValues;
import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Date;

public class Arrow extends ArrowType 
{
    private DebugLog dLog = new DebugLog("Arrow");

    public Arrow (String name, 
                  int type, 
                  String description, 
                  boolean isTimer, 
                  boolean hasViewerScript, 
                  boolean hasServerScript)
    {
        super (name, type, description, isTimer, hasViewerScript, hasServerScript);
    }
    
    /**
     * Starts a fresh EventSet for a single arrow; AndJoin and AndSplit call the three-argument
     * form instead, to gather every activation in one set.
     */
    public EventSet handleEvent (TWFEvent event, DbService dbConnection) throws ServerOperationFailed 
    {
        EventSet enactmentResult = new EventSet();
        return handleEvent (event, dbConnection, enactmentResult);
    }
        
    public EventSet handleEvent (TWFEvent event, DbService dbConnection, EventSet enactmentResult) 
    throws ServerOperationFailed {
        dLog.prn (2, "handleEvent(): Started");
        try {         
            ProcessInstanceER   procInst = event.getProcInst();
            ArrowInstanceStruct arwInst  = null;

            arwInst = procInst.getArrowInstance(event.getConsumerId());

            TWFEvent evt = new TWFEvent();

            // A new history id from LookupService gives each forwarded event its own history row.
            evt.setHistoryId(LookupService.getDbObjectId(DbObjectTypeEnum.History));
            evt.setEventType(arwInst.label);
            evt.setEventCode(HistoryEventCodeValues.getFromInt(1).value());
            evt.setEventData(WFElement.DEFAULT_BINARY_DATA);
            evt.setTimeStamp(new Date().getTime());
            evt.setResponsible("__process");
            evt.setIsHandled(0);
            evt.setProducerType(WFElement.METATYPE_ARROW);
            evt.setProducerId(event.getConsumerId());
            evt.setConsumerType(WFElement.METATYPE_ACTIVITY);
            evt.setConsumerId(arwInst.targetActivityInstanceId);
            evt.setProcessInstanceId(event.getProcessInstanceId());
            evt.setApplicationContainerId(event.getApplicationContainerId());
            evt.setInTxn(event.isInTxn());
            //get the db object here
            evt.updateDBObj();

            // The target activity is not invoked here; the event is only added to the set returned
            // to the caller.
            enactmentResult.addEnactmentEvent(evt);

            dbConnection.createHistory(evt.getDBObj());

            // The incoming __Activate event is flagged handled only after its history row has been
            // created.
            event.setIsHandled (1);
     
            procInst = null;
        }
        catch (Exception e) {            
            ServerOperationFailed sof = new ServerOperationFailed (10456, e);
            dLog.prnEx (sof, "handleEvent(): ");
            throw sof;
        }
            
        dLog.prn (2, "handleEvent(): Completed");
        return enactmentResult;
    }

    public int getMetaType () {
        return WFElement.METATYPE_ARROW.value();
    }

    public int getType () {
        return getArrowType ().value();
    }
    
    public ArrowTypeValues getArrowType() {
        return ArrowTypeValues.getFromInt (0);
    }

}
