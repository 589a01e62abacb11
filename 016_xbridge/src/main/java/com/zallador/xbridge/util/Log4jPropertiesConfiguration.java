package com.zallador.xbridge.util;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  Class helps fetch the configurable attributes of Log4j 
 *  and also helps set the log level dynamically for the running factory. 
 *	The configurable attributes of log4j refer to the ones 
 *  that you may need to configure during the run-time of the factory.
 *	They are :
 *	<p>
 *	<ul>
 *	<li>Log file name </li>
 *	<li>Log file location </li>
 *	<li>Log file append </li>
 *	<li>Log file size </li> 
 *	<li>Log file BackUp index</li>
 *	<li>Log priority </li>
 *	</ul>
 */

public class Log4jPropertiesConfiguration extends Properties {

	public static final String LOG_ATTRIBUTE_FILE
		= "log4j.appender.xbdLog.File";
	public static final String LOG_ATTRIBUTE_APPEND
		= "log4j.appender.xbdLog.Append";
	public static final String LOG_ATTRIBUTE_MAX_FILE_SIZE
		= "log4j.appender.xbdLog.MaxFileSize";
	public static final String LOG_ATTRIBUTE_MAX_BACKUP_INDEX
		= "log4j.appender.xbdLog.MaxBackupIndex";
	public static final String LOG_ATTRIBUTE_CATEGORY
		= "log4j.category.xbd";
	public static final String LOG_DIR = "logs";

	/**
	 *	Class constructor
	 */
	public Log4jPropertiesConfiguration(Properties defaultProps) {
		// Keys missing here are looked up in defaultProps; setProperty writes only to this object.
		super(defaultProps);
	}
	
	/**
	 *	Class constructor
	 */
	public Log4jPropertiesConfiguration() {
		super();
	}

	/**
	 *	Returns a collection of the log4j configurable properties in
	 *	the file.
	 */
	public Properties getConfigurableAttributes() {
		Properties configAttributeCollection = new Properties();
		// All five keys must resolve, here or in the defaults, since Properties rejects a null
		// value with a NullPointerException.
		configAttributeCollection.put(
			LOG_ATTRIBUTE_FILE, getProperty(LOG_ATTRIBUTE_FILE));
		configAttributeCollection.put(
			LOG_ATTRIBUTE_APPEND, getProperty(LOG_ATTRIBUTE_APPEND));
		configAttributeCollection.put(
			LOG_ATTRIBUTE_MAX_FILE_SIZE,
			getProperty(LOG_ATTRIBUTE_MAX_FILE_SIZE));
		configAttributeCollection.put(
			LOG_ATTRIBUTE_MAX_BACKUP_INDEX,
			getProperty(LOG_ATTRIBUTE_MAX_BACKUP_INDEX));
		configAttributeCollection.put(
			LOG_ATTRIBUTE_CATEGORY, getProperty(LOG_ATTRIBUTE_CATEGORY));
		return configAttributeCollection;
	}

	/**
	 *	Set the log file name in the properties file.
	 *
	 *	@param dirPath a valid directory path
	 *	@param factName a factory name (used to create the file name)
	 */
	public void setLogFileName(String dirPath, String factName) {
		String value = getProperty(LOG_ATTRIBUTE_FILE);
		// For dir "/opt/xb", factory "F1" and value "xbd.log" this gives "/opt/xb/logs/F1xbd.log"
		// on a '/' system.
		if (new File(dirPath).isDirectory())
			value =
				dirPath
					+ File.separator
					+ LOG_DIR
					+ File.separator
					+ factName
					+ value;
			else {
				// Puts factName after the last separator, or in front if there is none. Each call
				// builds on the current value, so calling twice adds the prefix twice.
				int idx = value.lastIndexOf(File.separator);
				String valuePrefix = value.substring(0, idx + 1);
				String valueSuffix = value.substring(idx + 1);
				value = valuePrefix + factName + valueSuffix;
			}
		System.out.println("\n ============== new     value is : " + value);

		setProperty(LOG_ATTRIBUTE_FILE, value);

	}

	public void setLogFileAppend(boolean append) {
		// A missing or non-"true" value reads as false, so asking for false then writes nothing.
		if (Boolean.valueOf(getProperty(LOG_ATTRIBUTE_APPEND)).booleanValue() == append)
			return;
		else {
			setProperty(
				LOG_ATTRIBUTE_APPEND, new Boolean(append).toString());
		}
	}

	public boolean setLogFileSize(String size) {
		boolean result = false;
		String curSize = getProperty(LOG_ATTRIBUTE_MAX_FILE_SIZE);
		// Case-sensitive: "10MB" is stored, while "10mb" or "10GB" returns false and leaves the
		// property unchanged.
		if ((size.endsWith("KB") || size.endsWith("MB"))) {
			result = true;
			setProperty(LOG_ATTRIBUTE_MAX_FILE_SIZE, size);
		}
		return result;
	}

	public void setLogFileBackUpIndex(int size) {
		String curSize = getProperty(LOG_ATTRIBUTE_MAX_BACKUP_INDEX);
		setProperty(LOG_ATTRIBUTE_MAX_BACKUP_INDEX, (new Integer(size)).toString());
	}

	public boolean setLogFilePriority(String priority) {
		boolean result = true;
		if (XBridgeLogPriority.getPriority(priority) == null)
			result = false;
		else {
			String value = getProperty(LOG_ATTRIBUTE_CATEGORY);
			StringTokenizer st = new StringTokenizer(value, ",");
			// Only the first comma-separated token is replaced: "INFO, xbdLog" with "DEBUG"
			// becomes "DEBUG, xbdLog".
			String tk = st.nextToken();
			StringBuffer sb = new StringBuffer(value).delete(0, tk.length());
			sb.insert(0, priority);
			setProperty(LOG_ATTRIBUTE_CATEGORY, sb.toString());
		}
		return result;
	}
}
