/*
 * Schedules and fires application-level timers. resolveTimerTime turns a timer definition's code
 * and business calendar into the next firing time. resolveTimerTask runs one due instance: it
 * checks that the tenant is ready, the application state and that the definition still exists. It
 * then starts a server-owned instance of the latest published version of each listed process
 * definition and gathers the resulting events into the caller's EventSet through populateEventSet.
 * Finally it computes and persists the next firing time, retiring the instance when
 * calculateExpirationTime's cutoff is passed or the next time is under a minute away.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.logging.ThreadMonitor;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ApplicationTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionVersionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.TimerTypeEnum;
import com.belnonex.iflow.server.impl.common.ServerConstants;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.server.impl.timerfactoryimpl.BusinessCalendar;
import com.belnonex.iflow.server.wfapp.ApplicationResourceHandler;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.cache.ApplicationTimerDefCache;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.impl.metamodel.EventSet;
import com.belnonex.iflow.serveree.impl.metamodel.TWFEvent;
import com.belnonex.iflow.serveree.impl.metamodel.VMEvent;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class ApplicationTimerType extends TimerType implements Serializable {

    private static final long serialVersionUID = 1L;

    private DebugLog dLog = new DebugLog("ApplicationTimerType");

    // Expiration time used when no expiration date has been specified (calculateExpirationTime() returns -1 in that case)
    public static final long INFINITE_EXP_TIME = -1;

    // The minimum time interval between two invocations of the same timer cannot be shorter than a minute
    public static final long ONE_MINUTE_IN_MILLIS = 60*1000;

    /**
     * Returns a new instance holding only the computed firing time and a handled flag of 8; the
     * caller copies what it needs from it. A refTime of -1 means the calculation starts from the
     * current clock. The application's resource path and container id are passed so the named
     * calendar is resolved for that application. A ServerOperationFailed is rethrown unchanged
     * after logging; any other exception is wrapped in error 20004 carrying the timer code.
     */
    public TimerInstanceStruct resolveTimerTime (ApplicationTimerDefinitionStruct timerDef,
                                                 long refTime, long tenantId, String appId)
                    throws ServerOperationFailed {
        dLog.prn(2, "resolveTimerTime(): started");
        TimerInstanceStruct timerInst = new TimerInstanceStruct();

        String calName = timerDef.getCalendarName();
        // A null or blank calendar name is not an error: message 35019 is logged and the default
        // business calendar is used instead.
        if (calName == null || calName.trim().length() == 0) {
            // Set the business calendar to the default Business Calendar
            ServerOperationFailed sof = new ServerOperationFailed(35019);
            sof.setParam (0, timerDef.getName());
            sof.setParam (1, appId);
            dLog.prn(-1, sof.getMessage());
            
            calName = BusinessCalendar.getDefaultBusinessCalendarName();
        }
        long realTimeInMillis = -1;
        int isHandled = 8;
        try {
            long appContId = ApplicationStateCache.getInstance().getAppContainerIdForAppId (appId, tenantId);
            if (refTime == -1) refTime = new java.util.Date().getTime();

            realTimeInMillis = BusinessCalendar.computeTimerTime (refTime, timerDef.getTimerCode(), calName,
                                   ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", appId).getCanonicalPath(),
                                   appContId);

            timerInst.setRealTimeInMillis (realTimeInMillis);
            timerInst.setIsHandled (isHandled);

            return timerInst;
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(20004, e);
            sof.setParam (0, timerDef.getTimerCode());
            dLog.prnEx(sof, "resolveTimerTime(): ");
            // The wrapper is built and logged in both branches, but it is thrown only when the
            // cause is not already a ServerOperationFailed.
            if (e instanceof ServerOperationFailed)
                throw (ServerOperationFailed) (e);
            else
                throw sof;
        }
    }

    /**
     * Returns the updated instance only when the next firing has been scheduled; every other path
     * returns null after trying to persist the instance's flag. A null result does not mean
     * nothing ran: processes may already have been started, with their events added to
     * enactmentResult, before the expiration or minimum-interval checks reject rescheduling. No
     * exception reaches the caller.
     */
    public TimerInstanceStruct resolveTimerTask (TimerInstanceStruct timerInst, EventSet enactmentResult)
                    {
        dLog.prn(2, "resolveTimerTask(): started");

        // Declared outside the try so the catch and finally blocks can persist through and release
        // the same connection; it stays null if the lookup fails.
        DbService dbService = null;
        // Kept outside the try so the catch can report it; it remains "" if the container lookup
        // fails first.
        String appId = "";

        try {
            dbService = LookupService.getDbService();

            long tenantId = ApplicationStateCache.getInstance().getTenantIdForApplicationContainer (timerInst.getAppContId());
            appId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(timerInst.getAppContId());

            // The trace opened here is closed in the finally block, including on each early
            // return.
            ThreadMonitor.startTrace(tenantId);

            // If the tenant is not ready, the timer instance is marked and not executed.
            try {
                TenantUtils.checkTenantReady (tenantId);
            } catch (ServerOperationFailed sof) {
                // Flag 8 is written back without touching the firing time, and no process is
                // started; the readiness failure is logged as the cause of 35013.
                timerInst.setIsHandled (8);
                dbService.updateApplicationTimerInstance (timerInst);
                ServerOperationFailed sof1 = new ServerOperationFailed (35013, sof);
                sof1.setParam (0, timerInst.getLabel());
                sof1.setParam (1, tenantId);
                dLog.prnEx (sof, sof1.getMessage());
                dLog.prn(2, "resolveTimerTask(): completed");
                return null;
            }


            // Check application is 'running'. Can't execute timer on 'stopped' application.
            if (ApplicationStateCache.getInstance().getApplicationState (timerInst.getAppContId(), dbService)
                    != 2) {
                // Any state other than 2 is handled like an unready tenant: flag 8 is persisted,
                // the time is unchanged and nothing is launched.
                timerInst.setIsHandled (8);
                dbService.updateApplicationTimerInstance (timerInst);
                
                ServerOperationFailed sof = new ServerOperationFailed(35014);
                sof.setParamObj(0, timerInst.getLabel());
                sof.setParam(1, appId);
                dLog.prn(-1, sof.getMessage());
                dLog.prn(2, "resolveTimerTask(): completed");
                return null;
            }

            ApplicationTimerDefinitionStruct appTimerDef = ApplicationTimerDefCache.getInstance().
                                                            getApplicationTimerDefinition (timerInst.getAppContId(), timerInst.getLabel());
            if (appTimerDef == null) {
                // No application timer definition exists for this timer instance
                timerInst.setIsHandled (3);
                timerInst.setRealTimeInMillis (-1);   // no more timer instance to record
                dbService.updateApplicationTimerInstance (timerInst);
                
                ServerOperationFailed sof = new ServerOperationFailed(35012);
                sof.setParam(0, timerInst.getLabel());
                dLog.prn(-1, sof.getMessage());
                dLog.prn(2, "resolveTimerTask(): completed");
                return null;
            }

            // Launch all process definition versions found in appTimerDef
            ProcessInstanceER procInst = null;
            // Each name is handled on its own, and a name with no row or a published id of 0 or
            // less is only logged as 35016. An exception from any start jumps to the catch,
            // leaving earlier processes started and the instance retired with flag 3.
            for (int i = 0; i < appTimerDef.getPdNames().length; i++) {

                // find latest published version of the process definition
                ProcessDefinitionVersionStruct pdvs =
                        dbService.getProcessDefinitionVersionStruct (appTimerDef.getPdNames()[i], timerInst.getAppContId());
                if (pdvs != null  &&  pdvs.publishedProcessDefinitionId > 0) {
                    ProcessDefinitionER procDef = LookupService.getProcessDefinition(pdvs.publishedProcessDefinitionId);

                    // Launch a server-owned process instance
                    procInst = (ProcessInstanceER) procDef.startNewProcessWithData (null, null, null, ServerConstants.SERVER_OWNED);

                    // Events queued on both the definition and the new instance are merged into
                    // the caller's EventSet; the definition contributes no VM or timer events.
                    populateEventSet (procDef.getEnactmentsToPost(), procDef.getNotificationsToPost(), null, procDef.getSQNotificationsToPost(),
                            null, enactmentResult);
                    populateEventSet (procInst.getEnactmentsToPost(), procInst.getNotificationsToPost(), procInst.getVmsToPost(), procInst.getSQNotificationsToPost(),
                            procInst.getTimerInstanceToPost(), enactmentResult);
                    ServerOperationFailed sof = new ServerOperationFailed(35015);
                    sof.setParam(0, appTimerDef.getPdNames()[i]);
                    sof.setParam(1, appId);
                    sof.setParam(2, appTimerDef.getName());
                    dLog.prn(-1, sof.getMessage());
                }
                else {
                    ServerOperationFailed sof = new ServerOperationFailed(35016);
                    sof.setParam(0, appTimerDef.getName());
                    sof.setParam(1, appTimerDef.getPdNames()[i]);
                    dLog.prn(1, sof.getMessage());
                }
            }

            // Schedule next timer execution
            dLog.prn(-1, 
                new StringBuffer().append("Now scheduling next execution for Application Timer: '").append(appTimerDef.getName()).append("'").toString());
            // The firing time that just elapsed becomes the reference, so the next time is
            // measured from the schedule, not from when this code happened to run.
            timerInst.setLastExpiryTime (timerInst.getRealTimeInMillis());


            // The calculation goes through the ApplicationTimer entry registered in
            // TimerEngine.timerTypes; an absent entry or one of another class throws and is
            // handled by the catch below.
            TimerType tt = (TimerType) TimerEngine.timerTypes.get(new Long (TimerTypeEnum.ApplicationTimer.value()));
            TimerInstanceStruct temp = ((ApplicationTimerType) tt).resolveTimerTime (appTimerDef, timerInst.getLastExpiryTime(), tenantId, appId);

            timerInst.setRealTimeInMillis (temp.getRealTimeInMillis());
            // The new time is persisted before the two checks below, which overwrite it with -1
            // when they reject it.
            dbService.updateApplicationTimerInstance (timerInst);


            // If the application timer definition contains an 'expiration date' and
            // the next execution of the timer is scheduled beyond it,
            // the timer instance is marked as complete and released
            long expirationTime = calculateExpirationTime (appTimerDef, tenantId, appId, timerInst);
            // An expiration of -1 means none. The comparison is strict, so a next firing exactly
            // at the cutoff still goes ahead; past it, flag 1 and a time of -1 are stored.
            if (expirationTime != -1 && timerInst.getRealTimeInMillis() > expirationTime) {
                timerInst.setIsHandled (1);
                timerInst.setRealTimeInMillis (-1);
                dbService.updateApplicationTimerInstance (timerInst);

                ServerOperationFailed sof = new ServerOperationFailed(35017);
                sof.setParam(0, timerInst.getLabel());
                dLog.prn(-1, sof.getMessage());
                dLog.prn(2, "resolveTimerTask(): completed");
                return null;
            }

            // Next execution scheduled less than 60 seconds after the last one means rescheduling failure,
            // since the minimum time interval between two successive executions of the timer must be at least 60 seconds.
            if (timerInst.getRealTimeInMillis()-timerInst.getLastExpiryTime() < ONE_MINUTE_IN_MILLIS) {
                timerInst.setIsHandled (3);
                timerInst.setRealTimeInMillis (-1);
                dbService.updateApplicationTimerInstance (timerInst);

                ServerOperationFailed sof = new ServerOperationFailed(35018);
                sof.setParam(0, timerInst.getLabel());
                dLog.prn(0, sof.getMessage());
                dLog.prn(2, "resolveTimerTask(): completed");
                return null;
            }

            dLog.prn(-1, 
                new StringBuffer().append("Next execution of Application Timer: '").append(appTimerDef.getName()).append("' is scheduled.").toString());

        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(35023, e);
            sof.setParam(0, timerInst.getLabel());
            sof.setParam(1, appId);
            dLog.prnEx(e, sof.getMessage());
            // Any failure retires the instance with flag 3 and time -1 when a connection was
            // obtained. A failure while saving that state is only logged, so the method still
            // returns null instead of throwing.
            timerInst.setIsHandled (3);
            timerInst.setRealTimeInMillis (-1);
            try {
                if (dbService != null)
                    dbService.updateApplicationTimerInstance (timerInst);
            } catch (DbOperationFailed fail){
                dLog.prnEx(fail, "resolveTimerTask():");
            }
            dLog.prn(2, "resolveTimerTask(): completed");
            return null;
        }

        finally {
            // Runs after every return above as well, so the connection is released and the trace
            // closed on all paths.
            LookupService.releaseConnectionLogErrors(dbService);
            dbService = null;
            ThreadMonitor.endTrace();
        }
        dLog.prn(2, "resolveTimerTask(): completed");
        return timerInst;
    }


    /**
     * Copies the elements of each vector into returnEnactments in order, one category after
     * another; null and empty vectors are skipped. Each element is cast to its category's event
     * type, so an element of another type throws ClassCastException, which reaches
     * resolveTimerTask's catch.
     */
    private void populateEventSet (Vector tmpENEvents, Vector tmpNTEvents, Vector tmpVMEvents, Vector tmpSQEvents,
            Vector timerEvents,
                                   EventSet returnEnactments) throws Exception {

        if (tmpENEvents != null  &&  !(tmpENEvents.isEmpty()) ) {
            for (int i=0; i<tmpENEvents.size(); i++) {
                returnEnactments.addEnactmentEvent( (TWFEvent) tmpENEvents.elementAt(i) );
            }
        }

        if (tmpNTEvents != null  &&  !(tmpNTEvents.isEmpty()) ) {
            for (int i=0; i<tmpNTEvents.size(); i++) {
                returnEnactments.addNotificationEvent( (NotificationData) tmpNTEvents.elementAt(i) );
            }
        }

        if (tmpVMEvents != null  &&  !(tmpVMEvents.isEmpty()) ) {
            for (int i=0; i<tmpVMEvents.size(); i++) {
                returnEnactments.addVmEvent( (VMEvent) tmpVMEvents.elementAt(i) );
            }
        }

        if (tmpSQEvents != null  &&  !(tmpSQEvents.isEmpty()) ) {
            for (int i=0; i<tmpSQEvents.size(); i++) {
                returnEnactments.addSQEvent( (SQNotificationData) tmpSQEvents.elementAt(i) );
            }
        }
        
        if (timerEvents != null  &&  !(timerEvents.isEmpty()) ) {
            for (int i=0; i<timerEvents.size(); i++) {
                returnEnactments.addTimerEvent( (com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct) timerEvents.elementAt(i) );
            }
        }
    }


    /**
     * Returns the cutoff in epoch milliseconds, or -1 when the definition has no expiration date
     * or it cannot be read. The date must be three '/'-separated integers: year, then month
     * counted from 1, then day. A missing token or a non-number is logged as 35020 and yields -1,
     * so the timer then runs without a cutoff.
     */
    public long calculateExpirationTime (ApplicationTimerDefinitionStruct appTimerDef, long tenantId, String appId, TimerInstanceStruct timerInst) {
        long expirationTime = -1;

        // Placeholders only: they are overwritten before use when a date is present and never read
        // otherwise.
        int expirationYear = 1900;
        int expirationMonth = 1;
        int expirationDay = 0;

        String calName = appTimerDef.getCalendarName();
        // This repeats resolveTimerTime's fallback, so a definition with no calendar logs 35019
        // twice for each firing.
        if (calName == null || calName.trim().length() == 0) {
            // Set the business calendar to the default Business Calendar
            ServerOperationFailed sof = new ServerOperationFailed(35019);
            sof.setParam(0, appTimerDef.getName());
            sof.setParam(1, appId);
            dLog.prn(-1, sof.getMessage());
            
            calName = BusinessCalendar.getDefaultBusinessCalendarName();
        }

        String expirationDate = appTimerDef.getExpirationDate();

        try{
            if (expirationDate != null && expirationDate.trim().length() > 0) {

                // expiration date needs to be interpreted and expirationTime to be calculated
                StringTokenizer strToken = new StringTokenizer (expirationDate, "/");
                expirationYear = Integer.parseInt(strToken.nextToken().trim());
                expirationMonth = Integer.parseInt(strToken.nextToken().trim());
                expirationDay = Integer.parseInt(strToken.nextToken().trim());

                BusinessCalendar businessCal = BusinessCalendar.getBusinessCalendar (calName, ApplicationResourceHandler.getInstance(tenantId).getApplicationResource("", appId).getCanonicalPath(),
                                       timerInst.getAppContId());
                Calendar cal = businessCal.getCalendar();
                // The month is decremented because Calendar months start at zero; for example,
                // month 3 is set as index 2. The time of day is forced to 00:00:00 in the business
                // calendar's Calendar.
                cal.set (expirationYear, expirationMonth-1, expirationDay, 0, 0, 0);
                cal.clear(Calendar.MILLISECOND);
                // The result is midnight at the start of the following
                // day.
                cal.add (Calendar.DAY_OF_MONTH, 1);
                expirationTime = cal.getTime().getTime();
            }
        }
        catch (Exception e) {
            ServerOperationFailed sof = new ServerOperationFailed(35020, e);
            sof.setParam(0, appTimerDef.getName());
            sof.setParam(1, appId);
            dLog.prnEx(e, sof.getMessage());
            // Do nothing, return expirationTime = -1
        }

        return expirationTime;
    }

}
