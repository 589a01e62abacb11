package com.zallador.xbridge.util;

import org.apache.log4j.Level;

/**
 * The log4j levels the XBridge log writes with.
 */
public final class XBridgeLogPriority {
	public static final Level DEBUG = Level.DEBUG;
	public static final Level INFO = Level.INFO;
	public static final Level WARN = Level.WARN;
	public static final Level ERROR = Level.ERROR;
	public static final Level FATAL = Level.FATAL;

	private static final Level[] LEVELS = { DEBUG, INFO, WARN, ERROR, FATAL };

	private XBridgeLogPriority() {
	}

	/**
	 * @return the level of that name (case ignored), or null if it is none of DEBUG, INFO, WARN,
	 *         ERROR, FATAL
	 */
	public static Level getPriority(String name) {
		for (int i = 0; i < LEVELS.length; i++) {
			if (LEVELS[i].toString().equalsIgnoreCase(name)) {
				return LEVELS[i];
			}
		}
		return null;
	}
}
