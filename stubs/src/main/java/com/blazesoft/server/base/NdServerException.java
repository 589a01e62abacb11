package com.blazesoft.server.base;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * a failure reported by the rules server.
 */
public class NdServerException extends Exception {

    public NdServerException(String message) {
        super(message);
    }

    public NdServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
