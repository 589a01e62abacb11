package com.blazesoft.server.base;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * a failure reported by the rules server.
 */
public class NdServiceException extends Exception {

    public NdServiceException(String message) {
        super(message);
    }

    public NdServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
