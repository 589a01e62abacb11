package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.impl.notificationimpl.WINotificationData;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.io.Serializable;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AgentDummyNtfxTimerTask extends TimerTask implements Serializable {
  private DebugLog dLog = new DebugLog("AgentDummyNtfxTimerTask");
  Timer timer;
    /**
     * Constructor of the AgentDummyNtfxTimerTask class.
     */
    public AgentDummyNtfxTimerTask() {
        // The task is one-shot: the constructor schedules it to run once, 60 s after construction.
        dLog.prn(2, "AgentDummyNtfxTimerTask(): Inside Constructor");

        //this dummy event triggers the processAllWorkItems method thru onMessage
        startTimer();
    }

    /**
     * This function is called by the timer after the time expires.
     */
    public void run() {
      dLog.prn(2, "run(): Started");
      try {
        // When agent notification is disabled, nothing is posted, but the timer is still
        // cancelled.
        if (BaseSystemEnvironment.vAgentNotificationEnabled)
        {
          WINotificationData wnd = new WINotificationData();
          // These two values must match the check in ActionAgentMB.onMessage, which calls
          // processAllWorkItems only for workItemId -1 with responsible "_processAll".
          wnd.workItemId = -1L;
          wnd.responsible = "_processAll";
          //post dummy event to trigger processAllWorkItems method
          JmsMessagePoster.postDummyWINtfxEventForAgent(wnd);
        }
      } catch (Exception e) {
        dLog.prnEx(e, "run(): ");
      }
      finally {
        // Cancelling stops the timer's thread after its single run. This task instance cannot be
        // scheduled again; Timer.schedule throws IllegalStateException for it.
        timer.cancel();
      }
      dLog.prn(2, "run(): Completed");
    }

    /**
     * This function starts a new timer that executes the code
     * after 60 secs	from now.
     *
     */
    public void startTimer() {
      dLog.prn(2, "startTimer(): Started");
      timer = new Timer();
      // 60000 ms is 60 s after the current time.
      long time = System.currentTimeMillis() + 60000L;
      timer.schedule(this, new Date(time));
      dLog.prn(2, "startTimer(): Completed");
    }
}
