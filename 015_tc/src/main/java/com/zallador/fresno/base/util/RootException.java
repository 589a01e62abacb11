package com.zallador.fresno.base.util;

/**
 * Base of the framework's checked exceptions; it keeps the exception that caused it.
 */
public class RootException extends Exception {

    public RootException() {
        super();
    }

    public RootException(String message) {
        super(message);
    }

    public RootException(Throwable rootCause) {
        super(rootCause == null ? null : rootCause.toString(), rootCause);
    }

    public RootException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    /** The exception that caused this one, or null. */
    public Throwable getRootCause() {
        return getCause();
    }

    /**
     * Traces <code>e</code> at <code>level</code> and, when <code>printStackTrace</code> is set,
     * its stack trace as well.
     */
    public static void trace(Throwable e, Tracer tracer, int level, boolean printStackTrace) {
        if (tracer != null) {
            tracer.traceString(level, e.toString());
        }
        if (printStackTrace) {
            e.printStackTrace();
        }
    }
}
