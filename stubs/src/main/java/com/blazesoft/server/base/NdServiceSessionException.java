package com.blazesoft.server.base;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * a rule service failed while it ran.
 */
public class NdServiceSessionException extends NdServiceException {

    public NdServiceSessionException(String message, Throwable cause) {
        super(message, cause);
    }
}
