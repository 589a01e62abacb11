package com.belnonex.iflow.common.logging;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.ErrorLevelCache;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.model.util.ModelException;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Sends every message to one system-wide TenantLogger and, when the calling thread carries a
 * tenant id, also to that tenant's own log, cached in tenantLoggers by id.
 */
class IBPMInternalLogger extends IBPMLogger {
  private int loggerType;
  private TenantLogger systemLogger;
  private HashMap tenantLoggers = new HashMap();
  private boolean configurable = true;
  
  public IBPMInternalLogger(int loggerType) {
    this.loggerType = loggerType;
    systemLogger = new TenantLogger();
    // Only recycle size and count are set here; the output file and level come later from
    // setOutput/setOutputLevel or reLoadSystemLogger.
    systemLogger.setLogFileRecycleSize(BaseSystemEnvironment.vLogFileRecycleSize);
    systemLogger.setLogFileRecycleNumber(BaseSystemEnvironment.vLogFileRecycleNumber);
  }
    
  /**
   * Print a String message with optional code
   * 
   * @param	prefix module name prefix for output
   * @param	level severity of the message
   * @param	msg1 debug output essage part 1 (mandatory)
   * @param	msg2 debug output essage part 2 (optional)
   * @param	msg3 debug output essage part 3 (optional)
   * @param	msg4 debug output essage part 4 (optional)
   */
  public void prnInt(String prefix, int level, String msg1, String msg2, String msg3, String msg4) {
	  //write to system log file at level and above
    long tenantId = ThreadMonitor.getTenantId();
    // The system logger filters by its own level; a tenant id of -1 means no tenant is being
    // traced.
    systemLogger.prnInt(tenantId, prefix, level, msg1, msg2, msg3, msg4);
    
	  //write to system output at level error or better		
    if (level < 1) {		
      // Only audit (-1) and error (0) are echoed to standard output. Locking System.out keeps
      // concurrent lines from interleaving.
      synchronized(System.out) {
        TenantLogger.prnInt(new PrintWriter(System.out, true), tenantId, prefix, level, msg1, msg2, msg3, msg4);
      }
    }

    //write to tenant log
    TenantLogger tenantLogger = getTenantLogger(tenantId);
    // Null for tenant -1, so such messages reach only the system log and console.
    if (tenantLogger != null) {
      tenantLogger.prnInt(tenantId, prefix, level, msg1, msg2, msg3, msg4);
    }
  }	
	
  /**
   * Print an XML object with given message prefix to the logs
   * 
   * @param	prefix prefix for output
   * @param	msg additional description
   * @param	doc xml document to be printed
   */
  public void prnXml(String prefix, int level, String msg, Document doc) throws Exception {
    //write to system log file at level and above
    long tenantId = ThreadMonitor.getTenantId();
    systemLogger.prnXml(tenantId, prefix, level, msg, doc);
      
    //write to system output at level error or better
    if (level < 1) {		
      synchronized(System.out) {
        TenantLogger.prnXml(new PrintWriter(System.out, true), tenantId, prefix, level, msg, doc);
      } 
    }
    //write to tenant log
    TenantLogger tenantLogger = getTenantLogger(tenantId);
    if (tenantLogger != null) {
      tenantLogger.prnXml(tenantId, prefix, level, msg, doc);
    }
  }
	
  /**
   *
   * Print an exceptions stack trace and message to the logs
   * 
   * @param	prefix prefix for output
   * @param	e detailed exception object
   * @param	ctx additional context info
   */
  public Exception prnEx(String prefix, Exception e, String ctx) {
	  //write to system log file at error level and above
    long tenantId = ThreadMonitor.getTenantId();
    // Exceptions are not echoed to standard output, unlike errors from prnInt.
    systemLogger.prnEx(tenantId, prefix, e, ctx);
	
	  //write to tenant log
    TenantLogger tenantLogger = getTenantLogger(tenantId);
    if (tenantLogger != null) {
      tenantLogger.prnEx(tenantId, prefix, e, ctx);    
    }
    //return original exception
    return e;
  }
	
  /**
   *  Addditional configuration setter functions
   */
  public void setOutput(String logFile, boolean logRecycle) throws IOException {
    // Once reLoadSystemLogger has run, configurable is false and these setters are ignored, so
    // environment settings win.
    if (configurable) {
      systemLogger.setOutput(logFile, logRecycle);
    }
  } 
    
  public void setOutputLevel(int level) {
    if (configurable) {
      systemLogger.setOutputLevel(level);
    }
  }

  /**
   * Synchronized because the HashMap is shared by all logging threads. Each tenant logger is
   * created and configured on first use. If setup throws, the new logger is returned without being
   * cached, so the next call builds it again.
   */
  private synchronized TenantLogger getTenantLogger(long tenantId) {
    if (tenantId == -1) {
      //not a tenant request
      return null;
    }
    String logFile;
    switch (loggerType) {
      case IBPMLoggerFactory.LOGGER_ANALYTICS:
        // Analytics loggers write to the tenant's analytics file; every other type uses the
        // tenant's server log file.
        logFile = TenantEnvironment.getanalyticsLogFile(tenantId);
        break;
      default:
        logFile = TenantEnvironment.getServerLogFile(tenantId);
    }
    Long tenantKey = new Long(tenantId);
    TenantLogger tenantLogger = (TenantLogger)tenantLoggers.get(tenantKey);
    if (tenantLogger == null) {
      try {
        //need to add
        tenantLogger = new TenantLogger();
        tenantLogger.setOutput(logFile, TenantEnvironment.isServerLogFileRecycle(tenantId));
        tenantLogger.setOutputLevel(TenantEnvironment.getDebugLevel(tenantId));
        tenantLogger.setLogFileRecycleSize(TenantEnvironment.getLogFileRecycleSize(tenantId));
        tenantLogger.setLogFileRecycleNumber(TenantEnvironment.getLogFileRecycleNumber(tenantId));
        tenantLoggers.put(tenantKey, tenantLogger);
      } catch (Exception e) {
        //very bad, can't record error
      }
    }
    return tenantLogger;
  }

  public synchronized void reLoadSystemLogger() throws Exception { 
    String logFile;
    switch (loggerType) {
      case IBPMLoggerFactory.LOGGER_ANALYTICS:
        logFile = BaseSystemEnvironment.vAnalyticsLogFile;
        break;
      default:
        logFile = BaseSystemEnvironment.vServerLogFile;
    }		
    systemLogger.setOutput(logFile, BaseSystemEnvironment.vServerLogFileRecycle);
    systemLogger.setOutputLevel(BaseSystemEnvironment.vDebugLevel);
    systemLogger.setLogFileRecycleSize(BaseSystemEnvironment.vLogFileRecycleSize);
    systemLogger.setLogFileRecycleNumber(BaseSystemEnvironment.vLogFileRecycleNumber);
    // Locks out later setOutput/setOutputLevel calls on the system logger.
    configurable = false;
  } 

  public synchronized void clearTenantLogger(long tenantId) {
    Long tenantKey = new Long(tenantId);
    TenantLogger tenantLogger = (TenantLogger)tenantLoggers.get(tenantKey);
    if (tenantLogger != null) {
      try {
        //clean up file
        tenantLogger.setOutput(null, false);
      } catch (Exception e) {
        //very bad, can't record error
      }
      // setOutput(null) closed the file. Removing the entry makes the next message for this tenant
      // reopen it with current settings.
      tenantLoggers.remove(tenantKey);
    }
  }

  /**
   * The highest severity (lowest ErrorLevelCache level) of the error codes in the exception and
   * its causes; 3 when none of them carries a code.
   */
  static int getHighestSeverity(Exception e) {
    int severity = 3;
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof ModelException) {
        severity = Math.min(severity, ErrorLevelCache.getSeverity(((ModelException) t).getErrorCode()));
      }
    }
    return severity;
  }
}
