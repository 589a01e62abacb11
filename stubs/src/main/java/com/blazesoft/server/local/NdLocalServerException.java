package com.blazesoft.server.local;

import com.blazesoft.server.base.NdServerException;

/**
 * Stand-in for the commercial rules server class of this name (not served by any registry):
 * the local rules server could not be created.
 */
public class NdLocalServerException extends NdServerException {

    public NdLocalServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
