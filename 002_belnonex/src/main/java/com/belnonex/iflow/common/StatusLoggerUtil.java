/*
 * Logs the startup-failure status at level 0 and ends the JVM with exit status 1, either
 * unconditionally or only under the conditions checked below.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.common.logging.StatusLogger;

public class StatusLoggerUtil {
	
	protected static StatusLogger sLog = new StatusLogger();
	
	public static void shutdownIfErrorDuringStartup(){
		
		// Reads shared static flags, so once startup is marked complete, or shutdown on validation
		// failure is off, this call does nothing.
		if(!BaseSystemEnvironment.vStartupCompleted && BaseSystemEnvironment.vShutdownWhenValidationFailed) {
			sLog.prn(0, StatusMessage.IBPM_STARTUP_FAILED);
			System.exit(1);
		}
		
	}
	
	//Logs the startup failure and shuts down
	public static void shutdownIfErrorDuringBootPhase(){
		sLog.prn(0, StatusMessage.IBPM_STARTUP_FAILED);
		System.exit(1);
	} 
	
}
