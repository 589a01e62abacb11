package com.zallador.xbridge.exceptions;

/**
 * An exception which occurs when an <class>XBridge</class> property is invalid
 * or incorrectly formatted.  This exception only derives from properties within
 * the XBridge domain space, and does not <em>NOT</em> derive from Java system or
 * other properties. This is the base class for a whole category of property
 * exceptions.
 * 
 */
public class XPropertyException
 extends XException 
{
    //======================================================================================
    /**
     * Constructor for a <code>XPropertyException</code> which encapsulates some
     * other <code>Throwable</code> object and additional explanation.
     *
     * @param message a friendly error message.
     * @param cause the <code>Exception</code> object which caused this
     * exception.
     */
    public XPropertyException(String message, Exception cause) {
        // Accepts only Exception causes; an Error cannot be passed directly.
        super(message, cause);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XPropertyException</code> providing a text
     * explanation of the problem. 
     *
     * @param message a friendly error message.
     */
    public XPropertyException(String message) {
        // Message only; no cause is recorded.
        super(message);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XPropertyException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param cause the <code>Exception</code> object which
     * caused this exception.
     */
    public XPropertyException(Exception cause) {
        // Cause only; the message is whatever XException derives from it.
        super(cause);
    }
}
