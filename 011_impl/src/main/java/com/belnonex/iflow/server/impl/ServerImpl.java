package com.belnonex.iflow.server.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.logging.IBPMLoggerFactory;
import com.belnonex.iflow.server.intf.Server;

/**
 * The administration object of a running server, bound in the RMI registry as
 * "&lt;ServerHost&gt;Flow" by TransportFactory.
 */
public class ServerImpl implements Server {

	private static DebugLog dLog = new DebugLog("Server");

	public void setDebugLevel(int level, String moduleName, String adapterName) {
		BaseSystemEnvironment.vDebugLevel = level;
		try {
			// the system loggers take their level from vDebugLevel
			IBPMLoggerFactory.reLoadSystemLoggers();
		} catch (Exception e) {
			dLog.prnEx(e, "setDebugLevel: ");
		}
		dLog.prn(-1, "DebugLevel=" + level + " " + moduleName + " " + adapterName);
	}
}
