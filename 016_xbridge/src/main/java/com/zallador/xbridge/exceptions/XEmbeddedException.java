package com.zallador.xbridge.exceptions;

/**
 * This wrapper class is used to embed a throwable with a clear error message.
 * 
 */
public class XEmbeddedException extends XException {
    //======================================================================================
    /**
     * Constructor for an <code>XEmbeddedException</code> which encapsulates
     * some <code>Throwable</code> object.
     *
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XEmbeddedException(Throwable cause) {
        super(cause);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XEmbeddedException</code> which encapsulates
     * with an error message along with some <code>Throwable</code> object.
     *
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XEmbeddedException(String msg, Throwable cause) {
        // A null cause throws NullPointerException here. For example, msg "Load failed" with an
        // IOException("x") gives the message "Load failed:java.io.IOException: x".
        super(msg + ":" + cause.toString(), cause);
    }
}
