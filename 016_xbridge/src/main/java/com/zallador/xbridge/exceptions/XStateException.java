package com.zallador.xbridge.exceptions;

/**
 * An exception generated when any object's state is such that a method cannot
 * be executed.  An example of this could be a user attempts to set a property
 * for a component already activated in the system (the state of being activated)
 * -or- the context of the component invocation changes from running to stopped
 * before the end of an operation.<p>
 * 
 */
public class XStateException
 extends XException 
{
    //======================================================================================
    /**
     * Constructor for a <code>XStateException</code> which encapsulates some
     * other <code>Throwable</code> object and additional explanation.
     *
     * @param message a friendly error message.
     * @param cause the <code>Exception</code> object which caused this
     * exception.
     */
    public XStateException(String message, Exception cause) {
        // Accepts only Exception causes, so an Error must be wrapped first.
        super(message, cause);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XStateException</code> providing a text explanation
     * of an invalid state condition. 
     *
     * @param message a friendly error message.
     */
    public XStateException(String message) {
        // Message only, describing the invalid state; no cause is recorded.
        super(message);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XStateException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XStateException(Exception cause) {
        // Cause only; the message is left to XException.
        super(cause);
    }
}
