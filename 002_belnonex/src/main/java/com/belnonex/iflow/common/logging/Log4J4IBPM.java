package com.belnonex.iflow.common.logging;

import com.belnonex.iflow.common.BaseSystemEnvironment;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.w3c.dom.Document;

/**
 * Log4j adapter. _log is static, so setOutput or setOutputLevel on any instance changes the target
 * for all of them.
 */
public class Log4J4IBPM extends IBPMLogger {
	
	/**
	 * The layout adds only a line break; the severity, date and thread prefix come from
	 * getMessageText.
	 */
	private static final PatternLayout LOG_PATTERN = new PatternLayout("%m%n");

	private static final IBPMLevel AUDIT = new IBPMLevel();

	private static Logger _log = Logger.getRootLogger();

	/**
	 * IBPM internal audit level just higher then Level.FATAL
	 *   
	 */
	private static class IBPMLevel extends Level {
		/**
		 * Create audit level
		 */
		private IBPMLevel() {
			// Integer.MAX_VALUE puts AUDIT above FATAL, so no level set by setOutputLevel filters
			// it out.
			super(Integer.MAX_VALUE, "AUDIT", 0);
		}
	}

	/**
	 * Print a String message with optional code
	 * 
	 * @param	fromModuleName name of module
	 * @param	severity severity of message (cf. Message class
	 * @param	msg1 debug output essage part 1 (mandatory)
	 * @param	msg2 debug output essage part 2 (optional)
	 * @param	msg3 debug output essage part 3 (optional)
	 * @param	msg4 debug output essage part 4 (optional)
	 */
	public void prnInt(String fromModuleName, int severity, String msg1, String msg2, String msg3, String msg4) {
	    String msg = getMessageText(fromModuleName, severity, msg1, msg2, msg3, msg4);
		// Same mapping as the internal logger: -1 audit, 0 error, 1 warn, anything else info.
		if (severity == -1) {
			_log.log(AUDIT, msg);
		} else if (severity == 0) {
			_log.error(msg);
		} else if (severity == 1) {
			_log.warn(msg);
		} else {
			_log.info(msg);
		}
	}

	/**
	 * @param fromModuleName module name
	 * @param severity
	 * @param msg1 debug output essage part 1 (mandatory)
	 * @param msg2 debug output essage part 2 (optional)
	 * @param msg3 debug output essage part 3 (optional)
	 * @param msg4 debug output essage part 4 (optional)
	 * @return formated message
	 */
	private String getMessageText(String fromModuleName, int severity, String msg1, String msg2, String msg3, String msg4) {
		//calculate message prefix
		StringBuffer msg = new StringBuffer();
		if (severity == -1) {
			msg.append("AUDIT:");
		} else if (severity == 0) {
			msg.append("ERR:");
		} else if (severity == 1) {
			msg.append("WRN:");
		} else {
			msg.append("INF:");
		}
		// add date
		msg.append(new Date().toString());
		//add thread id
		msg.append(": TID=");
		// TID is the thread's hash code, not Thread.getId().
		msg.append(Integer.toString(Thread.currentThread().hashCode()));
		// add module specifier
		msg.append(": ");
		// No separator goes between module name and msg1. A null msg1 prints as "null"; null
		// optional parts are skipped.
		msg.append(fromModuleName);
		//make sure we print mandatory string!
		msg.append(msg1);
		//optionally we add further sections
		if (msg2 != null)
			msg.append(msg2);
		if (msg3 != null)
			msg.append(msg3);
		if (msg4 != null)
			msg.append(msg4);
		return msg.toString();
	}

	/**
	 * Print an XML object with given message prefix to log
	 * 
	 * @param	fromModuleName name of module
	 * @param	severity severity of message (cf. Message class
	 * @param	msg1 debug output essage part 1 (mandatory)
	 * @param	doc xml document to be printed
	 */
	public void prnXml(String fromModuleName, int severity, String msg1, Document doc)
		throws Exception {

		// create DOMSource for doc
		DOMSource ds = new DOMSource();
		ds.setNode(doc);
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult(sw);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.transform(ds, sr);
		// The serialized XML goes in as msg2, so it follows msg1 in the same log entry.
		prnInt(fromModuleName, severity, msg1, sw.toString(), null, null);
	}

	/**
	 * Set the log file name and recycle property The logfile is the destination
	 * for the text added with the public prn methods.
	 * 
	 * @param fileName
	 *            name of new log file
	 * @param recycle
	 *            whether log file will be recycled or not
	 */
	public void setOutput(String fileName, boolean recycle) throws IOException {
		if (_log != Logger.getRootLogger()) {
			_log.removeAllAppenders();
		}
		if (fileName != null) {
			// Replaces the shared _log with the logger named after the file; every later message goes
			// there.
			_log = Logger.getLogger(fileName);
		    if (recycle) {
				// The recycle size is in KB, e.g. 1024 gives a 1,048,576-byte limit; up to 500
				// rolled backups are kept.
				long maxSize = BaseSystemEnvironment.vLogFileRecycleSize * 1024;
				RollingFileAppender app = new RollingFileAppender(LOG_PATTERN, fileName);
				app.setMaximumFileSize(maxSize);
				app.setMaxBackupIndex(500);
				_log.addAppender(app);
		    } else {
				_log.addAppender(new FileAppender(LOG_PATTERN, fileName));
		    }
		}
	}

	/**
	 * Sets the output level. The system will filter all output to this text file
	 * below the given level
	 * 
	 * @param level
	 *            minimum level to be printed(0-2)
	 */
	public void setOutputLevel(int level) {
		// 0 passes only ERROR, 1 adds WARN, any other value passes INFO and above.
		switch (level) {
		  case 0:
			  _log.setLevel(Level.ERROR);
			  break;
		  case 1:
			  _log.setLevel(Level.WARN);
			  break;
		  default:
			  _log.setLevel(Level.INFO);
		}
	}

	/**
	 * Return output level as specified in the IFlow debug class
	 * 
	 * @return level
	 */
	public int getOutputLevel() {
	    Level lvl = _log.getLevel();
	    // A logger with no level of its own is reported as 2.
	    if (lvl == null) {
	        return 2;
	    }
		switch (lvl.toInt()) {
			case Level.ERROR_INT:
				return 0;
			case Level.WARN_INT:
				return 1;
			default:
				return 2;
		}
	}

	/**
	 * 
	 * Print an exceptions stack trace to the log, independent of severity
	 * 
	 * @param fromModuleName
	 *            name of module
	 * @param e
	 *            detailed exception object
	 * @param ctx
	 *  		  additional context info
	 */
	public Exception prnEx(String fromModuleName, Exception e, String ctx) {
	    // Always logged at FATAL, whatever the severity filter, with an "ERR:" prefix and text
	    // like " @(ctx) " plus the exception.
	    _log.fatal(getMessageText(fromModuleName, 0, " @(", ctx, ") ", e.toString()), e);
	    return e;
	}

	/**
	 * This adapter keeps no tenant loggers and reloads nothing.
	 */
	public void reLoadSystemLogger() throws Exception {
	}

	public void clearTenantLogger(long tenantId) {
	}

}
