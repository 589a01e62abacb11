package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

/**
 * Starts a fixed number of processes from one template, timing each start and logging a summary.
 */
public class StartProcesses {

	private WFSession	_wfsession;
	private String		_userName;
	private LogHandler	_lh;
	private long			_thinkTime;
	private long			_numberOfProcess;
	private long			_templateId;
	private int				_activityCount;

	//--------------------------------------------------------------------------
//	Contructor parameters:
//	username = current user performing the act
//	wfsession = current workflow session
//	templateid = template to start instance of
//	lh = log log file handler
//	thinktime = delay after each process initiation
//	numberofprocess = how many process to go through
//	activitycount = run perf test activity count
	public StartProcesses(String userName,
						 WFSession wfsession,
						 long templateId,
						 LogHandler lh,
						 long thinkTime,
						 long numberOfProcess,
						 int activityCount) {
		_userName = userName;
		_wfsession = wfsession;
		_templateId = templateId; 
		_thinkTime = thinkTime; 
		_numberOfProcess = numberOfProcess;
		_activityCount = activityCount;
		_lh = lh;
	}
	//--------------------------------------------------------------------------
	public int createProcess(){
		int counter;
		float resp_tot = 0;
		float resp_max = 0;
		// Starts at 999 seconds so the first measured time replaces it. If every start fails, the
		// summary shows 999 and 0.
		float resp_min = 999;
		float resp_sum = 0;

		// counter counts attempts, failed ones included. After the loop counter - 1 equals
		// _numberOfProcess, so the average divides the successful times by all attempts.
		for (counter = 1; counter <= _numberOfProcess; counter++)  {
			try {
				//start a process and measure the response time, then simulate think time
				long resp_strt = System.currentTimeMillis();
				ProcessInstance pi = WFObjectFactory.createProcessInstance(_templateId, _wfsession);
				pi.start();
				long resp_stop = System.currentTimeMillis();
				resp_tot = (float)(resp_stop - resp_strt)/1000;
				_lh.print( _userName + " process " + (counter + _activityCount) + " pid=" + pi.getId() + " created -\t" + resp_tot + " sec." );
				resp_sum += resp_tot;
				if (resp_tot < resp_min) resp_min = resp_tot;
				if (resp_tot > resp_max) resp_max = resp_tot;
				// Think time is in seconds and is skipped when the start throws.
				Thread.sleep(_thinkTime * 1000);
			}
			catch (Exception e) {
				_lh.print( e.toString() );
				e.printStackTrace();
			}
		}
		_lh.print( _userName + " " + (counter - 1) + " processes have been created - Avg response time: " + (counter > 1 ? resp_sum/(counter - 1) : 0) + " sec., Min response time: " + resp_min + " sec., Max response time: " + resp_max + " sec." );
		// Returns the running activity count for the caller to pass into the next session.
		return _activityCount + (counter - 1);
	}
	//--------------------------------------------------------------------------
} //=== END CLASS ====================================================
