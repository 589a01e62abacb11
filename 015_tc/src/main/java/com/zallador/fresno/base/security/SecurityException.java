package com.zallador.fresno.base.security;

import com.zallador.fresno.base.util.RootException;

/**
 * Thrown when the client's security cannot be set up.
 */
public class SecurityException extends RootException {
    public SecurityException(String message) {
        super(message);
    }
}
