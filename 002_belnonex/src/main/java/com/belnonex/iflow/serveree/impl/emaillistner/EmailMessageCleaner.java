/*
 * Triggers periodic email cleanup for one tenant by posting a JMS message of type 11 every half
 * hour. The first post comes after a half-hour delay.
 */
package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class EmailMessageCleaner extends TimerTask implements Serializable{	

	private static final long serialVersionUID = 1L;
	/**
	 * Both delay and period are 30 * 60 * 1000 = 1800000 ms, so the first run comes 30 minutes
	 * after start() and later runs follow every 30 minutes.
	 */
	private static final long delayTime = 30 * 60 * 1000; 
	private static final long idleTime = 30 * 60 * 1000;
	private DebugLog dLog = new DebugLog("EmailMessageCleaner");
	private Timer timer;
	private long tenantId;

	public EmailMessageCleaner(long tenantId) {
		dLog.prn(2,"EmailMessageCleaner(): Inside Constructor");
		this.tenantId = tenantId;
	}

	@Override
	public void run() {
		dLog.prn(2, "run(): Started");

		try {
			// Failures are logged rather than thrown, so one failed post does not cancel the timer
			// and stop later cleanups.
			JmsMessagePoster.sendEmailListnerMessage(new String[] { "Not Used" }, "MSG_TYPE", 11, tenantId);
		} 
		catch (Exception e) {
			dLog.prnEx(e, "run(): ");
		}

		dLog.prn(2, "run(): Started");
	}

	public void start() {
		dLog.prn(2, "start(): Started");

		if (DebugLog.TRACE_INF) {
			dLog.prn("startTimer()");
		}

		// Each start() creates its own Timer thread, and the task can be scheduled only once.
		timer = new Timer();
		timer.scheduleAtFixedRate(this, EmailMessageCleaner.delayTime, EmailMessageCleaner.idleTime);
		dLog.prn(2, "start(): Completed");
	}

}
