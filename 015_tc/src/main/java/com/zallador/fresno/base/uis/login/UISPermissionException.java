package com.zallador.fresno.base.uis.login;

import com.zallador.fresno.base.util.RootException;

/**
 * Thrown by the server when the user may not do what was asked.
 */
public class UISPermissionException extends RootException {
    public UISPermissionException(String message) {
        super(message);
    }
}
