package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.util.Timer;
import java.util.TimerTask;

/**<p>
 * A single timer task that, every scanInterval milliseconds, posts a timer task message
 * for the registered KPIHandler key.
 * </p>
 */

public class KPIHandlerTimerTaskEE extends TimerTask {

	private static DebugLog dLog = new DebugLog("KPIHandlerTimerTaskEE");
	
	/**
	 * Each call gives a new task for the config and key, so every key is posted. The last task
	 * given is kept in instance.
	 */
	public static KPIHandlerTimerTaskEE getInstance(KPIConf kpiConf, Integer iKey) {
		dLog.prn(2, "getInstance(): Started");
		
		instance = new KPIHandlerTimerTaskEE();
		
		instance.lkpiConf = kpiConf;
		instance.objKey = new Integer[] {iKey};
		
		dLog.prn(2, "getInstance(): Completed");
		
		return instance;
	}
	
	private static KPIHandlerTimerTaskEE instance = null;
	
	private Timer timer;
	private Integer objKey[];
	private KPIConf lkpiConf = null;

	private KPIHandlerTimerTaskEE() {
		dLog.prn(2, "KPIHandlerTimerTaskEE(): Inside Constructor");
	}

	public void run() {
		dLog.prn(2, "run(): Started");
		try {
			// Posts only while the current key is still in kpiHandleTable.
			if(KPIHandler.kpiHandleTable.get(objKey[0]) != null) {
				JmsMessagePoster.sendTimerTaskMessage(objKey, "MSG_TYPE", 4);
			}
		} catch (Exception e) {
			// The exception is logged and not rethrown, so the Timer thread keeps running later
			// ticks.
			dLog.prnEx(e, "run: ");
		}
		dLog.prn(2, "run(): Completed");
	}

	public void startTimer() {
		dLog.prn(2, "startTimer(): Started");
		
		if(timer != null) {
			// The earlier Timer is stopped, so at most one Timer started here is still running.
			timer.cancel();
		}
		
		timer = new Timer();
		
		timer.scheduleAtFixedRate(this, lkpiConf.scanInterval, lkpiConf.scanInterval);
		
		dLog.prn(2, "startTimer(): Completed");
	}
}
