package com.belnonex.iflow.common.logging;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.StatusMessage;

/**
 * Writes the server's status messages (StatusMessage codes, e.g. startup failed) to the server
 * log at the given level.
 */
public class StatusLogger {

	private DebugLog dLog = new DebugLog("StatusLogger");

	public void prn(int level, int statusCode) {
		dLog.prn(level, StatusMessage.getMessages(statusCode));
	}
}
