/*
 * Routes subsystem log messages to XBridgeLog when one can be built, and otherwise to standard
 * output, but only when the debug system property is "on". The first call to out makes that choice
 * once and stores the result in static fields. Integer levels map to log4j levels, and DEBUG
 * messages reach XBridgeLog only when subsystemLogVerbose is "on".
 */
package com.zallador.xbridge.subsystem.util;

import com.zallador.xbridge.util.XBridgeLog;

import org.apache.log4j.Level;

/**
 * A class designed for uniform xBridge Subsystem logging
 * if xBridge logging is available, it is used-- otherwise logging is sent to stdout
 */
public class Log 
{
	public static final int UNDEFINED = 0;
	public static final int DEBUG = 1;
	public static final int INFO = 2;
	public static final int WARN = 3;
	public static final int	ERROR = 4;
	public static final int FATAL = 5;

	/**
	 * Indexed by the level constants, so WARN (3) prints with "WARN - ".
	 */
	public static final String[] levelName =
		{
		"UNDEFINED - " ,
		"DEBUG - " ,
		"INFO - " ,
		"WARN - " ,
		"ERROR - " ,
		"FATAL - " };

	public static XBridgeLog xl;
	public static boolean triedLog = false;

	public static boolean debugSysout = false;
	/**
	 * Both properties are read once at class initialization, so setting them later has no effect.
	 */
	public static String debugSysoutProperty = System.getProperty("debug");

	public static boolean debugVerbose = false;
	public static String debugVerboseProperty = System.getProperty("subsystemLogVerbose");

	public static void out(int level, String message)
	{
		if (!triedLog)
		{
			// The flag is set before the attempt, so a failed XBridgeLog construction is not
			// retried on later calls.
			triedLog = true;

			// see if xBridge logging is up
			try
			{
				xl = new XBridgeLog();
			}
			catch (Exception e)
			{
				xl = null;
			}
			catch (Error err)
			{
				// Catching Error as well means failures such as a missing class also fall back to
				// stdout mode.
				xl=null;
			}
			
			if (xl == null)	// xBridge logging is not up
			{
				// so determine system.out
				if ((debugSysoutProperty != null) && (debugSysoutProperty.toLowerCase().equals("on")))
					debugSysout = true;
			}
			else if ((debugVerboseProperty != null) && (debugVerboseProperty.toLowerCase().equals("on")))
				debugVerbose = true;
		}

		if (xl == null)
		{
			if (debugSysout)
			{
				// Levels above FATAL are printed as UNDEFINED, so level 7 prints "UNDEFINED - "
				// plus the message.
				if (level > FATAL)
					level = UNDEFINED;

				System.out.println(levelName[level] + message);
			}
		}
		else
		{
			switch (level)
			{
			case DEBUG:
				if (debugVerbose)
					xl.log(Level.DEBUG, message);

				break;
			case INFO:
				xl.log(Level.INFO, message);
				break;
			case WARN:
				xl.log(Level.WARN, message);
				break;
			case ERROR:
				xl.log(Level.ERROR, message);
				break;
			case FATAL:
				xl.log(Level.FATAL, message);
				break;
			// UNDEFINED (0) and any out-of-range level land here and go to stdout instead of
			// XBridgeLog.
			default:
				System.out.println("subsystem.util.Log: Invalid diagnostic level detected in logging statement: " + message);
			}
		}
	}
}
