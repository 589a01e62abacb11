package com.zallador.xbridge.exceptions;

/**
 * An exception generated when the instantiation of an object fails.  This
 * package of exceptions <em>should</em> be completely transparent to the user
 * and never generated as its purpose is to insure all properties requisite to a
 * component's operation are in order.  This is always done prior to running a
 * component.  Operational malfunctions of components generate typed exceptions
 * on the level of the component.<p> 
 * 
 */
public class XInstantiationException
 extends XException {
    //======================================================================================
    /**
     * Constructor for an <code>XInstantiationException</code> which encapsulates
     * some other <code>Throwable</code> object and additional explanation.
     *
     * @param message a friendly error message
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XInstantiationException(String message, Exception cause) {
        // Takes an Exception, not a Throwable, so an Error has to be wrapped in an Exception
        // before it can be passed in.
        super(message, cause);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XInstantiationException</code> providing a text
     * explanation of the problem.
     *
     * @param message a friendly error message
     */
    public XInstantiationException(String message) {
        super(message);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XInstantiationException</code> which encapsulates
     * some <code>Throwable</code> object.
     *
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XInstantiationException(Exception cause) {
        // Only the cause is given; the message is whatever XException derives from it.
        super(cause);
    }
}
