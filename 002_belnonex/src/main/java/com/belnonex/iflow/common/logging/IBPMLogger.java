/*
 * Defines the logging contract that IBPMLoggerFactory hands out; IBPMInternalLogger writes system,
 * console and per-tenant output, while Log4J4IBPM passes messages to log4j.
 */
package com.belnonex.iflow.common.logging;

import java.io.IOException;

import org.w3c.dom.Document;

public abstract class IBPMLogger {
    
  public abstract void setOutputLevel(int level);
    
  public abstract void setOutput(String fileName, boolean recycle) throws IOException;

  public abstract void prnInt(String moduleName, int severity, String msg1, String msg2, String msg3, String msg4);

  public abstract void prnXml(String moduleName, int severity, String msg, Document doc) throws Exception;

  /**
   * Both shown implementations return e unchanged, so a caller can log and rethrow at once.
   */
  public abstract Exception prnEx(String moduleName, Exception e, String ctx);

  public abstract void reLoadSystemLogger() throws Exception;

  public abstract void clearTenantLogger(long tenantId);
}
