package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.dataobjects.AVLElement;

public class EventFactory {

	public static final DebugLog dLog = new DebugLog("EventFactory");

	/**
	 * Maps an event code to a VM event type. Unmapped codes give null, and so do codes 1 and 2
	 * unless the activity type is 10 or 2.
	 */
	public static VMEvent createVMEvent(
		TWFEvent event,
		AVLElement[] udas,
        long pDefId,
        long aDefId,
        long activityTypeId){

		VMEvent cvEvent = null;
		String eventType=null;
		switch(event.getEventCode()){
			case 0:
				eventType="WORKFLOWCREATE";
				break;
			case 6:
				eventType="WORKFLOWTERMINATE";
				break;
			case 10:
				eventType="BEGINACTIVITY";
				break;
			case 11:
				eventType="SUSPENDACTIVITY";
				break;
			case 12:
				eventType="COMPLETEACTIVITY";
				break;
			case 1:
                //Only activity types 10 and 2 handle the arrive event
				if(activityTypeId == 10 || activityTypeId == 2)
					eventType="ARRIVEACTIVITY";
				else
					return cvEvent;
				break;
            // For code 2, type 2 maps to COMPLETEACTIVITY and type 10 to SUSPENDACTIVITY.
            case 2:
                if(activityTypeId == 2){
                    eventType="COMPLETEACTIVITY";
				}else if(activityTypeId == 10){
                    eventType="SUSPENDACTIVITY";
				}else
					return cvEvent;
                break;
			default:
				return cvEvent;
		}
		cvEvent= new VMEvent(event, udas, pDefId, aDefId, eventType);
		return(cvEvent);
	}
}
