/*
 * Resolves a server-level timer definition, stored as XML, into a TimedEvent. The event carries
 * the absolute firing time, the delay from now, the timer kind and the server-timer event code.
 * The time value comes from the attribute list entry whose name equals the spec's timeField.
 * Business kinds go through BusinessCalendar with an empty config path and the appId argument.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ServerTimer;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ServerTimerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.Serializable;
import java.util.Date;

public class ServerTimerType extends TimerType implements Serializable {
	
	public ServerTimerDefinitionStruct timerDefStruct;
	private DebugLog dLog;
	
	public ServerTimerType(){
		dLog = new DebugLog(ServerTimerType.class.getSimpleName());
		dLog.prn(2, "ServerTimerType(): Inside Constructor");
	}
	
	/**
	 * Each kind takes a fresh clock reading inside its loop, and the loops do not break, so the
	 * last attribute with a matching name decides the result. There is no scripted expression, and
	 * business periodic results earlier than now are not rejected. An unknown kind matches no case
	 * and returns realTime 0 with the other fields at their defaults.
	 */
	public TimedEvent resolveTimerTime (ServerTimerDefinitionStruct timerDef, NameValueStruct[] avl, EventSet enactmentResult, long appId) throws ServerOperationFailed  {
		dLog.prn(2, "resolveTimerTime(): Started");
		long time = 0;
		TimedEvent te = new TimedEvent();
		String tuda = "";
		int ttype = -1;
		try {
			ServerTimer st = ServerTimer.convertSTFromXML(timerDef.timerData);
			tuda = st.timeSpec.timeField;
			ttype = st.timeSpec.timerType;
			switch (ttype) {
			// Relative: for example, value 30000 at now 1,000,000 gives realTime 1,030,000 and
			// delta 30000.
			case 0: {
				for(int i = 0; i < avl.length; i++) {
					if( avl[i].name.equals(tuda) ) {
						long relTime = Long.parseLong(avl[i].ve.value);
						Date d = new Date();
						long now = d.getTime();
						time = relTime + now;
						te.timerTypeId = TimerTimeSpecEnum.RelativeTimer.value();
						te.deltaTimeInMillis = relTime;
					}
				}
			} break;
			// Absolute: the value is an epoch time, and the delta is negative if that time has
			// passed.
			case 1: {
				for(int i = 0; i < avl.length; i++) {
					if( avl[i].name.equals(tuda) ) {
						long absTime = Long.parseLong(avl[i].ve.value);
						time = absTime;
						te.timerTypeId = TimerTimeSpecEnum.AbsoluteTimer.value();
						Date d = new Date();
						long now = d.getTime();
						te.deltaTimeInMillis = absTime - now;
					}
				}
			} break;
			// Periodic: computed like the relative case but tagged as periodic.
			case 2: {
				for(int i = 0; i < avl.length; i++) {
					if( avl[i].name.equals(tuda) ) {
						long perTime = Long.parseLong(avl[i].ve.value);
						Date d = new Date();
						long now = d.getTime();
						time = perTime + now;
						te.timerTypeId = TimerTimeSpecEnum.PeriodicTimer.value();
						te.deltaTimeInMillis = perTime;
					}
				}
			} break;
			// The business kinds 3 and 4 differ only in the timerTypeId they set.
			case 3: {
				for(int i = 0; i < avl.length; i++) {
					if( avl[i].name.equals(tuda) ) {
						String exp = avl[i].ve.value;
						String calUDA = "__businessCalendar";
						String cal = getCalendarName(avl, calUDA);
						Date d = new Date();
						long now = d.getTime();
						time = BusinessCalendar.computeTimerTime(now, exp, cal,"",appId);
						te.timerTypeId = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
						te.deltaTimeInMillis = time - now;
					}
				}					
			} break;
			case 4: {
				for(int i = 0; i < avl.length; i++) {
					if( avl[i].name.equals(tuda) ) {
						String calUDA = "__businessCalendar";
						String exp = avl[i].ve.value;
						String cal = getCalendarName(avl, calUDA);
						Date d = new Date();
						long now = d.getTime();
						time = BusinessCalendar.computeTimerTime(now, exp, cal,"",appId);
						te.timerTypeId = TimerTimeSpecEnum.BusinessRelativeTimer.value();
						te.deltaTimeInMillis = time - now;
					}
				}	
			} break;
			}	
		} catch(Exception e) {
        	ServerOperationFailed sof = new ServerOperationFailed(20004, e);
        	sof.setParam(0, tuda);
        	dLog.prnEx(sof, "resolveTimerTime(): ");
        	if (e instanceof ServerOperationFailed)	throw (ServerOperationFailed) e;
        	else throw sof;
		}	
		te.realTimeInMillis = time;
		te.eventCode = TimerTypeEnum.ServerTimer.value();
		dLog.prn(2, "resolveTimerTime(): Completed");
		return te;
	}
		
	public TimedEvent resolveTimerTask (ServerTimerDefinitionStruct timerDef, NameValueStruct[] avl, TWFEvent event, EventSet enactmentResult) throws ServerOperationFailed {
		return null;
	}
	
}
