package com.belnonex.iflow.common.exceptions;

/**
 * Generic replacement for all the exceptions that may be thrown from the server,
 * except those that should be handled by business logic
 */
public class ServerOperationFailed extends IflowException {
    /**
     * Public and never set by these constructors, so it stays 0 unless assigned.
     */
    public int severity;

    public ServerOperationFailed(int err) {
        super(err);
    }

    public ServerOperationFailed(int err, Throwable e) {
        super(err, e);
    }

    /**
     * Cause-only form uses error code 0.
     */
    public ServerOperationFailed(Throwable e) {
        super(0, e);
    }

    public ServerOperationFailed(int errorCode, String errorString) {
        super(errorCode);
        setParam(0, errorString);
    }

    public ServerOperationFailed(int err, Throwable e, String firstParam) {
        super(err, e);
        setParam(0, firstParam);
    }
}
