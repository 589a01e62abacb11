/*
 * Runs as a timer task that polls for incoming email for one tenant by posting a JMS request
 * rather than reading mail itself. start() schedules the task on a new Timer after a random delay,
 * and each run() posts a message of type 9 carrying the tenant id.
 */
package com.belnonex.iflow.serveree.impl.emaillistner;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class EmailListener extends TimerTask  {

	private DebugLog dLog = new DebugLog("EmailListener");
	private long tenantId;

	public EmailListener(long tenantId) {
		dLog.prn(2,"EmailListener(): Inside Constructor");
		this.tenantId = tenantId;
	}

	public void start() {
		Random r = new Random();
		// nextInt(10) yields 0 to 9, so the delay is 1 to 10 minutes; for example, 4 gives (4 + 1)
		// * 60 * 1000 = 300000 ms.
		long initialWaitTimeForStartPOP3 = (r.nextInt(10) + 1) * 60 * 1000;

		dLog.prn(-1, "EmailListener(TennantID : " + tenantId + ") will be started at "
				+ new Date(System.currentTimeMillis() + initialWaitTimeForStartPOP3));

		Timer timer = new Timer();
		// The tenant's polling interval is in seconds and is multiplied by 1000L to give
		// milliseconds. A TimerTask can be scheduled only once, so a second start() call throws
		// IllegalStateException.
		timer.scheduleAtFixedRate(this, initialWaitTimeForStartPOP3,
				TenantEnvironment.getEmailListenerPollingInterval(tenantId) * 1000L);
	}

	public void run() {
		dLog.prn(2,"EmailListener (POP3) has been started. - run()");
		try {
			// Exceptions are caught and logged here because an uncaught exception in a TimerTask
			// cancels its Timer and stops all later polls.
			JmsMessagePoster.sendEmailListnerMessage(new String[] { "Message" }, "MSG_TYPE", 9, tenantId);
		} 
		catch (Exception e) {
			dLog.prnEx(e, "run()");
		}
	}
}
