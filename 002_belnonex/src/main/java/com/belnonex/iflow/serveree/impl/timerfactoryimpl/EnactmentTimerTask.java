/*
 * Posts a periodic timer-task message of type 2 through JmsMessagePoster, using one shared task
 * instance that is driven by its own java.util.Timer.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class EnactmentTimerTask extends TimerTask implements Serializable {

    private DebugLog dLog = new DebugLog("EnactmentTimerTask");

    private Timer timer;

    /**
     * The period between runs is the event recovery period in minutes, converted to milliseconds:
     * for example, 5 gives 300000. A value of zero or less makes scheduleAtFixedRate throw.
     */
    public static final long delayTime = BaseSystemEnvironment.vEventRecoveryPeriod * 60 * 1000;
    public static final long idleTime = 10 * 60 * 1000;

    private EnactmentTimerTask() {
        dLog.prn(2, "EnactmentTimerTask(): Inside Constructor");
    }

    private static EnactmentTimerTask instance = null;

    public static EnactmentTimerTask getInstance() {
        if(instance == null) {
            instance = new EnactmentTimerTask();
        }
        return instance;
    }

    public void run() {
        dLog.prn(2, "run(): Started");
        try {
            JmsMessagePoster.sendTimerTaskMessage(new Object[0], "MSG_TYPE", 2);
        } catch (Exception e) {
            dLog.prnEx(e, "run(): ");
        }
        dLog.prn(2, "run(): Completed");
    }

    public void startTimer() {
        dLog.prn(2, "startTimer(): Started");
        if(DebugLog.TRACE_INF) dLog.prn("startTimer()");
        timer = new Timer();
        // The first run comes after ten idle minutes. Because java.util.Timer refuses a task that
        // is already scheduled, calling startTimer again on the shared instance throws
        // IllegalStateException.
        timer.scheduleAtFixedRate(this, idleTime, delayTime);
        dLog.prn(2, "startTimer(): Completed");
    }
}
