/*
 * Runs a KPIHandler's operation on a java.util.Timer. The constructor builds the handler from the
 * config and processor. startTimer then schedules run, which hands the work to the handler and
 * logs any exception so later runs still fire.
 */
package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;

import java.util.Timer;
import java.util.TimerTask;

/**<p> A timer task that runs the KPI operation of its KPIHandler
 * every scanInterval milliseconds.
 * </p>
 */

public class KPIHandlerTimerTask extends TimerTask {
	
	private DebugLog dLog =  new DebugLog("KPIHandlerTimerTask");	
	private Timer timer;
	private KPIConf lkpiConf = null;
	private KPIHandler kpiHandler = null;
	
	public KPIHandlerTimerTask(KPIConf kpiConf, KPIProcessorIntf processor) {
		dLog.prn(2,"KPIHandlerTimerTask(): Inside Constructor");
		kpiHandler = new KPIHandler(kpiConf, processor);
		lkpiConf = kpiConf;
	}

	public void run() {
		dLog.prn(2, "run(): Started");
		try{
			kpiHandler.runKpiOperation();		
		}catch(Exception e){
			dLog.prnEx(e,"run: ");
		}
		dLog.prn(2, "run(): Completed");
	}

	public void startTimer() {
		dLog.prn(2, "startTimer(): Started");
		timer = new Timer();
		// scanInterval is both the first delay and the period, so it must be above zero. A
		// TimerTask can be scheduled only once, so calling startTimer a second time throws.
		timer.scheduleAtFixedRate(this,lkpiConf.scanInterval,lkpiConf.scanInterval);
		dLog.prn(2, "startTimer(): Completed");
	}
}
