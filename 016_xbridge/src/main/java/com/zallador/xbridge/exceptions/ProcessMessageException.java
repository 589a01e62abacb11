package com.zallador.xbridge.exceptions;

import java.rmi.RemoteException;

/**
 * ProcessMessage repesents an unexpected internal exception that occurs during
 * the processing of a message. It is similar to {@link XException}
 * except that objects of this class can be passed through RMI layers.
 */
public class ProcessMessageException extends java.lang.Exception {

    /**
     * out of memory exception code.
     */
    public static final int OUT_OF_MMY_EXCEPTION = 1;
    
    /**
     * component not found exception code.
     */
    public static final int COMPONENT_NOT_FOUND_EXCEPTION = 2;
    
    /**
     * remote exception code.
     */
    public static final int REMOTE_EXCEPTION = 3;
    
    /**
     * xexception code.
     */
    public static final int XEXCEPTION = 4;
    
    /**
     * Stays 0, which matches no constant, when the cause is null or none of the types tested in
     * init.
     */
    private int _errCode;

    /**
     * Initialize the exception.
     * @param cause the cause exception.
     */
    private void init(Throwable cause) {
        // Tested first, so a ComponentNotFoundException keeps code 2 even if it would also match
        // the XException branch.
        if (cause instanceof ComponentNotFoundException) {
            _errCode = COMPONENT_NOT_FOUND_EXCEPTION;
        } else if (cause instanceof XException) {
            // The out-of-memory code is reached only by causes that are also XException.
            if (cause instanceof XSystemOutOfMemoryException) {
                _errCode = OUT_OF_MMY_EXCEPTION;
            } else {
                _errCode = XEXCEPTION;
            }
        } else if (cause instanceof java.rmi.RemoteException) {
            _errCode = REMOTE_EXCEPTION;
        }
    }
    
    /**
     * Construct a <code>ProcessMessageException</code> with specified detail
     * message and nested <code>Throwable</code>.
     * 
     * @param msg the detail message.
     * @param cause the nested <code>Throwable</code>.
     */
    public ProcessMessageException(String msg, Throwable cause) {
        super(msg);
        // Only the message and the derived code are kept. The cause is not passed on, so
        // getCause() returns null.
        init(cause);
    }

    /**
     * Construct a <code>ProcessMessageException</code> with cause.
     * 
     * @param cause the cause exception.
     */
    public ProcessMessageException(Throwable cause) {
        // The cause must not be null, because its getMessage() is called before delegating.
        this(cause.getMessage(), cause);
    }
    
    /**
     * @return the error code.
     */
    public int getErrCode() {
        return _errCode;
    }

}


/* end of <code>ProcessMessageException</code> class definition */
