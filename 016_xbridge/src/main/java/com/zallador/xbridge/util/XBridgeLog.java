package com.zallador.xbridge.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log of the XBridge runtime: a log4j category, "xbd" unless another name is given.
 */
public class XBridgeLog {
	private final Logger logger;

	public XBridgeLog() {
		this("xbd");
	}

	public XBridgeLog(String category) {
		logger = Logger.getLogger(category);
	}

	public void log(Level level, Object message) {
		logger.log(level, message);
	}

	public void log(Level level, Object message, Throwable t) {
		logger.log(level, message, t);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
}
