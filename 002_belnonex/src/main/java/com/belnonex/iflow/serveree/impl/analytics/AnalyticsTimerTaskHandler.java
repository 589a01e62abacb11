package com.belnonex.iflow.serveree.impl.analytics;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.TimerTaskTypes;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Watches the analytics (VM) server: a timer regularly posts an analytics timer task message, and
 * the message bean that receives it calls evaluateVMEvents, which lets the VM events go out only
 * while the analytics server answers.
 */
public class AnalyticsTimerTaskHandler
{
    private static DebugLog dLog = new DebugLog("AnalyticsTimerTaskHandler");
    private static AnalyticsTimerTaskHandler instance = null;

    /** Time between two checks of the analytics server, in milliseconds. */
    private static final long CHECK_INTERVAL = 60000L;
    private static final int CONNECT_TIMEOUT = 5000;

    private Timer timer;

    private AnalyticsTimerTaskHandler()
    {
    }

    public static synchronized AnalyticsTimerTaskHandler getInstance()
    {
        if (instance == null)
            instance = new AnalyticsTimerTaskHandler();
        return instance;
    }

    public synchronized void startTimer()
    {
        dLog.prn(2, "startTimer()");
        if (timer != null)
            timer.cancel();
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                try {
                    JmsMessagePoster.sendTimerTaskMessage(new Object[0], TimerTaskTypes.MSG_KEY,
                            TimerTaskTypes.TYPE_ANALYTICS_TIMER);
                } catch (Exception e) {
                    dLog.prnEx(e, "run(): ");
                }
            }
        }, 0L, CHECK_INTERVAL);
    }

    /**
     * Checks whether the analytics server accepts connections and passes the result to the
     * poster of the VM events.
     */
    public void evaluateVMEvents()
    {
        boolean alive = false;
        String host = BaseSystemEnvironment.vAnalyticsServerName;
        if (host != null && host.trim().length() > 0) {
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(host.trim(),
                        Integer.parseInt(BaseSystemEnvironment.vAnalyticsServerPort.trim())), CONNECT_TIMEOUT);
                alive = true;
            } catch (Exception e) {
                dLog.prn(2, "evaluateVMEvents(): analytics server not reachable: " + e);
            } finally {
                try { s.close(); } catch (Exception e) { }
            }
        }
        JmsMessagePoster.setVMServerAlive(alive);
    }
}
