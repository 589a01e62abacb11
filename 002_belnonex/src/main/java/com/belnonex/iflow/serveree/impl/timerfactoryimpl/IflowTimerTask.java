/*
 * Each run posts a timer-task message of type 5 through JmsMessagePoster and only logs failures.
 * The task schedules nothing itself, so its creator must hand it to a Timer.
 */
package com.belnonex.iflow.serveree.impl.timerfactoryimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.io.Serializable;
import java.util.TimerTask;

public class IflowTimerTask extends TimerTask implements Serializable {

    public DebugLog dLog = new DebugLog("IflowTimerTask");
    
    public IflowTimerTask() {
        dLog.prn(2, "IflowTimerTask(): Inside Constructor");
    }

    public void run() {
        dLog.prn(2, "run(): Started");
        try {
            JmsMessagePoster.sendTimerTaskMessage(new Object[0], "MSG_TYPE", 5);
        } catch (Exception e) {
            dLog.prnEx(e, "run(): ");
        }
        dLog.prn(2, "run(): Completed");
    }
}
