/*
 * Hands out one shared logger per type, cached in a slot indexed by the type constant. Each logger
 * is built on first request, from the configured class if one is named, else the internal logger.
 * Reload and tenant cleanup then walk every slot.
 */
package com.belnonex.iflow.common.logging;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;

public class IBPMLoggerFactory {
  public static final int LOGGER_IBPMSERVER = 0;
  public static final int LOGGER_ANALYTICS = 1;
  
  /**
   * Indexed by LOGGER_IBPMSERVER and LOGGER_ANALYTICS; a type outside 0..1 throws
   * ArrayIndexOutOfBoundsException.
   */
  private static IBPMLogger[] loggers = new IBPMLogger[2];

  private	static IBPMLogger createLoggerInternal(int loggerType) {
		  
    String loggingClassName = BaseSystemEnvironment.vLoggingClass;
    if ((loggingClassName != null) && (loggingClassName.length() != 0)) {
      try {
        Class  loggingClass = Class.forName(loggingClassName);
        //success
        return (IBPMLogger)loggingClass.newInstance();
      } catch (Exception e) {
        //load error
        IBPMLogger logger = new IBPMInternalLogger(loggerType);
        // Loading failed, so the internal logger replaces it and records the failure itself.
        logger.prnEx(DebugLog.generateModulName("IBPMLoggerFactory"), e, "IBPMLoggerFactory.createLogger");
        return logger;
      }
    }
		
    //no external logger configured, use internal    
    return new IBPMInternalLogger(loggerType);
  } 

  public synchronized static IBPMLogger createLogger(int loggerType) {
    IBPMLogger logger = loggers[loggerType];
    if (logger == null) {
      //need to instantiate
      logger = createLoggerInternal(loggerType);
      loggers[loggerType] = logger;
    }
    return logger;
  }
  
  /**
   *  Reload configuration for base system loggers (not tenant specific)
   */
  public synchronized static void reLoadSystemLoggers() throws Exception {
    for (int i = 0; i < loggers.length; i++) {
      // Goes through createLogger, so a reload also builds any logger not yet requested.
      IBPMLogger logger = createLogger(i);
      logger.reLoadSystemLogger();
    }
  }

  public synchronized static void clearTenantLoggers(long tenantId) {
    for (int i = 0; i < loggers.length; i++) {
      IBPMLogger logger = loggers[i];
      if (logger != null) {
        logger.clearTenantLogger(tenantId);
      }
    }
  }
}
