/*
 * Turns a process timer definition, stored as XML in timerData, into a TimedEvent. The event holds
 * the absolute firing time, the delay from now, the timer kind and the process-timer event code.
 * resolveTimerTime computes the first firing from the timer's time spec. It reads the time value
 * from the attribute list entry whose name matches the spec's timeField, and for some kinds also
 * from a scripted time expression. resolveTimerTask runs when the timer fires: it executes the
 * configured script, Java action set and mail tasks against the process instance, then computes
 * the next firing for the periodic kinds. Both methods parse the XML again on each call and share
 * no state besides the logger.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.timers.ExecuteJavaActionSetTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.ProcessTimer;
import com.belnonex.iflow.common.server.privatedata.timers.ScriptTimerTaskSpec;
import com.belnonex.iflow.common.server.privatedata.timers.SendMailTimerTaskSpec;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ScriptTypesEnum;
import com.belnonex.iflow.server.dataobjects.TimerTimeSpecEnum;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.ServerEnactmentContextImpl;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.impl.metamodel.JavaActionEngine;
import com.belnonex.iflow.server.impl.notificationimpl.TimerNotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;
import com.belnonex.iflow.serverle.impl.timerfactoryimpl.TimedEvent;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class ProcessTimerType extends TimerType implements Serializable {
    
	private static final long serialVersionUID = 1L;
	
	public ProcessTimerDefinitionStruct timerDefStruct;
    private DebugLog dLog;

    public ProcessTimerType() {
        dLog = new DebugLog(ProcessTimerType.class.getSimpleName());
        dLog.prn(2, "ProcessTimerType(): Inside Constructor");
    }

    /**
     * Computes the first firing of the timer. The attribute list avl is searched by exact name for
     * the spec's timeField. A value there that is not a parsable long makes Long.parseLong throw,
     * and the catch turns that into a ServerOperationFailed. realTimeInMillis is an absolute epoch
     * time and deltaTimeInMillis is measured from a single now read before the switch.
     */
    public TimedEvent resolveTimerTime(ProcessTimerDefinitionStruct timerDef, NameValueStruct avl[], ServerEnactmentContext sec) throws ServerOperationFailed {
    	// Stays 0 if the chosen branch finds no matching attribute, and that 0 is what ends up in
    	// realTimeInMillis.
    	long time = 0L;
    	String timerUDA = "";
        int timerType = -1;
        String  timerTimeExp = "";
        long exprResult = -1;
        
        dLog.prn(2, "resolveTimerTime(): Started");
        TimedEvent te = new TimedEvent();
        try {
        	long tenantId = ((ServerEnactmentContextInternal)sec).getTenantId();
        	String appId = sec.getApplicationId();
        	ProcessTimer pt = ProcessTimer.convertPTFromXML(timerDef.timerData);
        	timerUDA = pt.timeSpec.timeField;
        	timerType = pt.timeSpec.timerType;
            timerTimeExp = pt.timeSpec.timerTimeExpression;
        	long timerTime = -1L;
        	boolean relativeTimeAvailable = false;
        	// One clock reading serves both the computation and the delta, so realTime minus delta
        	// equals the same now in every branch.
        	long now = new Date().getTime();
        	switch(timerType) {
        		// Business periodic: the attribute holds a calendar expression, which
        		// BusinessCalendar evaluates from now. It uses the calendar name obtained via
        		// getCalendarName with the __businessCalendar key, the application container id,
        		// and the canonical path of the application resource returned for an empty name. A
        		// result earlier than now is rejected. The loop does not break, so the last
        		// attribute with that name wins.
        		case 3:
        			String calUDA = "__businessCalendar";
                    String calName = "";
                    for(int i = 0; i < avl.length; i++)
                        if(avl[i].name.equals(timerUDA)) {
                            String expression = avl[i].ve.value;
                            calName = getCalendarName(avl, calUDA);
                            long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId,tenantId);
                            String fileListenerConfigFile = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", appId).getCanonicalPath();
                            time = BusinessCalendar.computeTimerTime(now, expression, calName, fileListenerConfigFile, appContId);
                            if(time >= now) {
                                te.timerTypeId = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
                                te.deltaTimeInMillis = time - now;
                            } else {
                                ServerOperationFailed sof = new ServerOperationFailed(20011);
                                dLog.prnEx(sof, "resolveTimerTime(): ");
                                throw sof;
                            }
                        }
        			break;
        		// Business relative: the same calendar computation as the periodic case, but a
        		// result before now is kept, giving a negative delta.
        		case 4:
        			String calUDA1 = "__businessCalendar";
                    for(int i = 0; i < avl.length; i++)
                        if(avl[i].name.equals(timerUDA)) {
                            String calName1 = "";
                            String expression = avl[i].ve.value;
                            calName1 = getCalendarName(avl, calUDA1);
                            long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId,tenantId);
                            String fileListenerConfigFile = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", appId).getCanonicalPath();
                            time = BusinessCalendar.computeTimerTime(now, expression, calName1, fileListenerConfigFile, appContId);
                            te.timerTypeId = TimerTimeSpecEnum.BusinessRelativeTimer.value();
                            te.deltaTimeInMillis = time - now;
                        }
        			break;
        		// Plain periodic: the attribute is a period in milliseconds. For example, period
        		// 60000 with now 1,000,000 gives realTime 1,060,000 and delta 60000.
        		case 2:
        			long perTime = -1L;
                    for(int i = 0; i < avl.length; i++)
                        if(avl[i].name.equals(timerUDA)) {
                            perTime = Long.parseLong(avl[i].ve.value);
                            time = perTime + now;
                            te.timerTypeId = TimerTimeSpecEnum.PeriodicTimer.value();
                            te.deltaTimeInMillis = perTime;
                        }
        			break;
        		// Relative: the base is the expression's result if it produced one, else now, and
        		// the attribute value, when present, is added as an offset. For example,
        		// expression 2,000,000, attribute 5000 and now 1,000,000 give time 2,005,000 and
        		// delta 1,005,000. With neither, time equals now and the delta is 0.
        		case 0:
        			exprResult = evaluateTimerTimeExpression(timerTimeExp,sec);
        			
        			if( exprResult != -1L ){
        				time = exprResult;
        			} else {
        				time = now;
        			}
        			
        			for(int i = 0; i < avl.length; i++){
        				if(avl[i].name.equals(timerUDA)) {
                            timerTime = Long.parseLong(avl[i].ve.value);
                            relativeTimeAvailable = true;
                            break;
                        }
        			}
        			
                    if(relativeTimeAvailable)
                        time += timerTime;
                    te.timerTypeId = TimerTimeSpecEnum.RelativeTimer.value();
                    te.deltaTimeInMillis = time - now;
                    
        			break;
        		// Absolute: an expression result takes priority, and only when it yields -1 is the
        		// attribute read as an epoch time. If neither supplies a value, time keeps its
        		// initial 0 and the delta is minus now.
        		case 1:
        			exprResult = evaluateTimerTimeExpression(timerTimeExp,sec);
        			if( exprResult ==  - 1L){
        				for( int i = 0; i < avl.length; i++)
                            if(avl[i].name.equals(timerUDA)) {
                                time = Long.parseLong(avl[i].ve.value);
                                break;
                            }
        			} else {
        				time = exprResult;
        			}
        			  te.timerTypeId = TimerTimeSpecEnum.AbsoluteTimer.value();
                      te.deltaTimeInMillis = time - now;
        			break;
        		// Any other timer kind is rejected, with the kind number as the error parameter.
        		default:
        			ServerOperationFailed sof = new ServerOperationFailed(18602);
                    sof.setParam(0, timerType);
                    dLog.prnEx(sof, "resolveTimerTime(): ");
                    throw sof;
        	}
		} catch(Exception e) {
			 ServerOperationFailed sof1 = new ServerOperationFailed(0x4e24, e);
	         sof1.setParam(0, timerUDA);
	         dLog.prnEx(sof1, "resolveTimerTime(): ");
	         if (e instanceof ServerOperationFailed) {
	             throw (ServerOperationFailed)e;
	         } else {
	        	 throw sof1;
	         }
		}
        // Set after the try for every kind that got this far, so the branches only fill
        // timerTypeId and deltaTimeInMillis.
        te.realTimeInMillis = time;
        te.eventCode = TimerTypeEnum.ProcessTimer.value();         
        dLog.prn(2, "resolveTimerTime(): Completed");
        return te;

    }

    /**
     * Runs the timer's tasks in the order listed in the definition, so a failing task stops the
     * ones after it and the rescheduling. Mail is not delivered in this method; it is added to
     * enactmentResult as a notification event. Only periodic and business periodic kinds get a new
     * TimedEvent; every other kind returns null.
     */
    public TimedEvent resolveTimerTask(ProcessTimerDefinitionStruct timerDef, NameValueStruct avl[], TWFEvent event,
                                       EventSet enactmentResult)  throws ServerOperationFailed {
        dLog.prn(2, "resolveTimerTask(): Started");
        ProcessInstanceER procInst = null;
        procInst = event.getProcInst();
        ProcessTimer pt = null;
        try {
        	pt = ProcessTimer.convertPTFromXML(timerDef.timerData);
        
	        // A fresh enactment context is built from the event's process instance, and the
	        // scripts, action sets, tenant id and application id all come from it.
	        ServerEnactmentContextImpl sec = new ServerEnactmentContextImpl(procInst, -1L);
	        long tenantId = sec.getTenantId();
	        String appId = sec.getApplicationId();
	        for(int i = 0; i < pt.tasks.length; i++)
	            if(pt.tasks[i] instanceof ScriptTimerTaskSpec) {
	                String scriptField = null;
	                for(int j = 0; j < avl.length; j++)
	                    if(avl[j].name.equals(((ScriptTimerTaskSpec)pt.tasks[i]).scriptField))
	                        scriptField = avl[j].ve.value;
	
	                if(scriptField != null && scriptField.trim().length() > 0)
	                    sec.evaluateScript(scriptField, ScriptTypesEnum.from_int(6).toString());
	            } else
	            if(pt.tasks[i] instanceof ExecuteJavaActionSetTimerTaskSpec) {
	                String javaActionSetField = null;
	                for(int j = 0; j < avl.length; j++)
	                    if(avl[j].name.equals(((ExecuteJavaActionSetTimerTaskSpec)pt.tasks[i]).javaActionSetField))
	                        javaActionSetField = avl[j].ve.value;
	
	                if(javaActionSetField != null && javaActionSetField.trim().length() > 0)
	                    JavaActionEngine.executeJavaActionSet(javaActionSetField, procInst.getProcessDefinition().getErrorActionSet(), sec);
	            } else
	            if(pt.tasks[i] instanceof SendMailTimerTaskSpec) {
	                String mailFrom = new String("");
	                String mailTo = new String("");
	                String ccTo = new String("");
	                String bccTo = new String("");
	                String body = new String("");
	                String subject = new String("From IFLOW:");
	                for(int j = 0; j < avl.length; j++) {
	                    if(avl[j].name.equalsIgnoreCase(((SendMailTimerTaskSpec)pt.tasks[i]).mailFromField))
	                        mailFrom = avl[j].ve.value;
	                    if(avl[j].name.equalsIgnoreCase(((SendMailTimerTaskSpec)pt.tasks[i]).mailToField))
	                        mailTo = avl[j].ve.value;
	                    if(avl[j].name.equalsIgnoreCase(((SendMailTimerTaskSpec)pt.tasks[i]).ccToField))
	                        ccTo = avl[j].ve.value;
	                    if(avl[j].name.equalsIgnoreCase(((SendMailTimerTaskSpec)pt.tasks[i]).bccToField))
	                        bccTo = avl[j].ve.value;
	                    if(avl[j].name.equals(((SendMailTimerTaskSpec)pt.tasks[i]).mailBodyField))
	                        body = avl[j].ve.value;
	                    if(avl[j].name.equals(((SendMailTimerTaskSpec)pt.tasks[i]).mailSubjectField))
	                        subject = avl[j].ve.value;
	                }
	
	                if(mailFrom.equals("") || mailTo.equals(""))
	                    throw new ServerOperationFailed(11100, "Not found");
	                TimerNotificationData tini = new TimerNotificationData();
	                tini.eventType = 5;
	                tini.eventType = 6;
	                tini.mailFrom = mailFrom;
	                tini.mailTo = mailTo;
	                tini.ccTo = ccTo;
	                tini.bccTo = bccTo;
	                tini.body = body;
	                tini.subject = subject;
	                tini.applicationContainerId = procInst.getApplicationContainerId();
	                tini.tenantId =  procInst.getTenantId();
	                // The notification goes into the caller's EventSet rather than being sent
	                // here.
	                enactmentResult.addNotificationEvent(tini);
	            }
	
	        TimedEvent te = null;
	        String timerUDA = "";
	        int timerType = -1;
	        timerUDA = pt.timeSpec.timeField;
            timerType = pt.timeSpec.timerType;
        
	        switch(timerType) {
	        // Periodic: the next firing is now plus the attribute period, and the first match
	        // wins. With no attribute, the next firing is now with delta 0.
	        case 2:
	            te = new TimedEvent();
	            long time = 0L;
	            long timerTime = -1L;
	            boolean relativeTimeAvailable = false;
	            long now = new Date().getTime();
	            time = now;
	            for(int j = 0; j < avl.length; j++)
	                if(avl[j].name.equals(timerUDA)) {
	                    timerTime = Long.parseLong(avl[j].ve.value);
	                    relativeTimeAvailable = true;
	                    break;
	                }
	
	            if(relativeTimeAvailable)
	                time += timerTime;
	            te.realTimeInMillis = time;
	            te.deltaTimeInMillis = time - now;
	            te.timerTypeId = TimerTimeSpecEnum.PeriodicTimer.value();
	            te.eventCode = TimerTypeEnum.ProcessTimer.value();
	            break;
	
	        // Business periodic: recomputes from the current time through the calendar, as
	        // resolveTimerTime does, and rejects a result earlier than now. If no attribute
	        // matches, te comes back with its default fields.
	        case 3:
	            te = new TimedEvent();
	            for(int j = 0; j < avl.length; j++)
	                if(avl[j].name.equals(timerUDA)) {
	                    String expression = avl[j].ve.value;
	                    String calUDA = "__businessCalendar";
	                    String calName = getCalendarName(avl, calUDA);
	                    long now1 = new Date().getTime();
	                    long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId(appId,tenantId);
                        File filePath = ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", appId);
	                    String fileListenerConfigFile = filePath.getCanonicalPath();
	                    long perTime = BusinessCalendar.computeTimerTime(now1, expression, calName, fileListenerConfigFile, appContId);
	                    if(perTime >= now1) {
	                        te.realTimeInMillis = perTime;
	                        te.deltaTimeInMillis = perTime - now1;
	                        te.timerTypeId = TimerTimeSpecEnum.BusinessPeriodicTimer.value();
	                        te.eventCode = TimerTypeEnum.ProcessTimer.value();
	                    } else {
	                        ServerOperationFailed sof = new ServerOperationFailed(20011);
	                        dLog.prnEx(sof, "resolveTimerTask(): ");
	                        throw sof;
	                    }
	                }

	            break;
	        default:
	            break;
	        }
	        dLog.prn(2, "resolveTimerTask(): Completed");
	        return te;
        } catch (Exception e) {
        	ServerOperationFailed sof = new ServerOperationFailed(10432, e);
       	  	dLog.prn(0, "resolveTimerTask: " + sof);
       	 	 if (e instanceof ServerOperationFailed) {
               throw (ServerOperationFailed)e;
       	  	}else{
       	  		throw sof;
       	  	}
        } finally {
        	dLog.prn(2, "resolveTimerTask(): Completed");
        }	
    }
    
       
    /**
     * Evaluate Timer Time Expression if exists 
     * @param timerTimeExp Expression to be evaluated
     * @param sec ServerEnactmentContext
     * @return the evaluated time, or -1 if there is no usable result
     */
    protected long evaluateTimerTimeExpression(String timerTimeExp,ServerEnactmentContext sec)throws Exception {
        // -1 is the no-result value that callers test for, so a script that evaluates to -1 is
        // treated the same as having no expression.
        long exprResult = -1;
        if(   timerTimeExp != null &&  timerTimeExp.trim().length() >0 && sec != null	){
        	String evalResut = sec.evaluateScript(timerTimeExp, "Process Timer Time Expression");
        	if (evalResut != null && evalResut.trim().length() > 0){
         		// A result that is not a whole number is ignored and -1 returned, while other
         		// script failures propagate to the caller.
         		try {
        			
            		exprResult = Long.parseLong(evalResut);
        		}
        		catch(NumberFormatException nfe){
        			
        		}
        	}
        }
    	return exprResult;
    }
}
