/*
 * Formats tenant log messages and buffers them in one process-wide cache, writing the cache out to
 * the inherited output stream only when a message's severity is at or below the configured
 * threshold. Each print method prefixes severity-5 text with the class name, formats it through
 * the inherited layout parser while holding this logger's lock, and passes it to a matching write
 * helper that appends to the cache and decides whether to flush.
 */
package com.belnonex.iflow.common.logging;

import org.w3c.dom.Document;

public class SupportLogger extends TenantLogger{

    SupportLogger(int loggerType) {
        super(loggerType);
        // Each constructor call reassigns the static field, so every SupportLogger shares the one
        // instance from SupportLogCache.getInstance().
        cache = SupportLogCache.getInstance();
    }
    private static SupportLogCache cache = null;
    /**
     * A message flushes the cache when its severity is at or below this value; left unset it is 0.
     */
    private int thresholdLevel;
    
    public void setMaxCacheSize(int logCacheMaxSize)
    {
        // The size is given in kilobytes, so 64 becomes 65536 bytes, and it applies to the cache
        // shared by all instances.
        cache.setMaxSizeInBytes(logCacheMaxSize * 1024);
    }
    public void setThresholdLevel(int thresholdLevel)
    {
        this.thresholdLevel = thresholdLevel;
    }
    
    public void prnInt(long tenantId, String lc, String cName, int severity, String s1, String s2, String s3, String s4, long timeStamp, String serialNum){
		synchronized(this) {
			// With severity 5, cName "Foo" and s1 "x", the text becomes "Foo#x" before formatting.
			if (severity == 5) {
				s1 = cName + "#" + s1;
				if (s2 != null) {
				    s2 = cName + "#" + s2;
				}
				if (s3 != null) {
				    s3 = cName + "#" + s3;
				}
				if (s4 != null) {
				    s4 = cName + "#" + s4;
				}
			}
		    s1 = layoutParser.format(severity, lc, s1, timeStamp, serialNum);            
		    if (s2 != null) {
		        s2 = layoutParser.format(severity, lc, s2, timeStamp, serialNum);            
		    }
		    if (s3 != null) {
		        s3 = layoutParser.format(severity, lc, s3, timeStamp, serialNum);            
		    }
		    if (s4 != null) {
		        s4 = layoutParser.format(severity, lc, s4, timeStamp, serialNum);            
		    }
			
			writeStringToCache(severity, s1, s2, s3, s4, tenantId);
		}
	}

	public void prnXml(long tenantId, String lc, String cName, int severity, String s1, Document doc, long timeStamp, String serialNum) throws Exception {
		synchronized(this) {
			if (severity == 5) {
				s1 = cName + "#" + s1;
			}
		    s1 = layoutParser.format(severity, lc, s1, timeStamp, serialNum);            

			writeXmlToCache(severity, s1, doc, tenantId);
		}
	}

	public Exception prnEx(long tenantId, String lc, String cName, Exception e, String ctx, long timeStamp, String serialNum) {	
		// The severity comes from the exception, not the caller, and is computed before the lock
		// is taken.
		int severity = IBPMInternalLogger.getHighestSeverity(e);
		synchronized (this){
		    String eMsg = layoutParser.format(severity, lc, e.getMessage(), timeStamp, serialNum);            
			
			writeExceptionToCache(severity, eMsg, e, tenantId);
		}
		// The exception passed in is returned unchanged.
		return e;
	}

    private void writeStringToCache(int severity, String s1, String s2, String s3, String s4, long tId) {
        if (s1 != null) {
            cache.write(s1);
        }
        if (s2 != null) {
            cache.write(s2);
        }
        if (s3 != null) {
            cache.write(s3);
        }
        if (s4 != null) {
            cache.write(s4);
        }
        // Lines above the threshold stay buffered until a later message at or below it flushes
        // everything accumulated so far, with chkRecycleSize called for the tenant first.
        if (severity <= thresholdLevel) {
            chkRecycleSize(tId);
            cache.flush(outStream);
        }
    }
    
    private void writeXmlToCache(int severity, String s1, Document doc, long tId) {
        if (s1 != null) {
            cache.write(s1);
        }
        if (doc != null) {
            cache.writeXml(doc);
        }
        // Uses the same flush rule as plain text messages.
        if (severity <= thresholdLevel) {
            chkRecycleSize(tId);
            cache.flush(outStream);
        }
    }

    private void writeExceptionToCache(int severity, String eMsg, Exception e, long tId) {
        if (eMsg != null) {
            cache.write(eMsg);
        }
        if (e != null) {
            cache.write(e);
        }
        // Uses the same flush rule, based on the severity derived from the exception.
        if (severity <= thresholdLevel) {
            chkRecycleSize(tId);
            cache.flush(outStream);
        }
    }
}
