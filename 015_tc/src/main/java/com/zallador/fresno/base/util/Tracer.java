package com.zallador.fresno.base.util;

/**
 * Writes trace messages. A message is written when its level is at or below the tracer's level;
 * lower levels are more severe (1 error, 2 warning, 3 info, 4 verbose, 5 debug).
 */
public interface Tracer {
    /** Traces the message found under <code>key</code> in the tracer's bundle. */
    void trace(int errorLevel, String key);

    /** Traces the message found under <code>key</code>, formatted with <code>params</code>. */
    void trace(int errorLevel, String key, Object[] params);

    /** Traces a literal string. */
    void traceString(int errorLevel, String entry);

    int getLevel();

    void setLevel(int level);
}
