package com.belnonex.iflow.kpilistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.server.intf.KPIProcessorIntf;

import java.util.Hashtable;

/**This class runs the KPI threshold processing through the given processor.
 */
public class KPIHandler {

	private DebugLog dLog = new DebugLog("KPHandler");
	
	private KPIProcessorIntf processor = null;
	
/**This constructs the KPIHandler object.
 * 
 */
	public KPIHandler(KPIConf kpiConf, KPIProcessorIntf processor) {
		dLog.prn(2,"KPIHandler(): Inside Constructor");
		this.processor = processor;
	}
	
/**Runs the KPI operation by letting the processor handle threshold events.
 * Any error is logged and not passed on.
 */
	public void runKpiOperation(){
		dLog.prn(2,"runKpiOperation(): Started");

		try{
			// The whole threshold scan is handed to the processor. The handler keeps no state
			// between runs.
			processor.processThresholdEvent();

		}catch(Throwable t){
			// Throwable is caught, Errors included, so a failing processor never reaches the timer
			// that called this.
			dLog.prn(0,"KPIHandler runKpiOperation() Exception!");
			dLog.prn(0,t);
		}
		dLog.prn(2,"runKpiOperation(): Started");
	}


/**
 * <p> Global Hash-table that stores the instances of KPIHandler class.  
 */
public static final Hashtable kpiHandleTable = new Hashtable();

 }
