/*
 * Holds the shutdown listener a client hands the server with its login, so the server can call
 * that client back when it shuts down.
 */
package com.zallador.fresno.base.uis.login;

/**
 * Client context carrying the client's shutdown listener.
 */
public class UISRemoteClientContextImpl implements UISRemoteClientContext {
    private UISShutdownListener _shutdownListener;

    public UISRemoteClientContextImpl(UISShutdownListener shutdownListener) {
        _shutdownListener = shutdownListener;
    }

    public UISShutdownListener getShutdownListener() {
        return _shutdownListener;
    }
}
