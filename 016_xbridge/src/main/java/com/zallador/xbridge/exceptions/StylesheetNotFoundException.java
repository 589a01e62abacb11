package com.zallador.xbridge.exceptions;

/**
 * An exception generated when a <code>Transformer</code> searches for but cannot find
 * an XSL stylesheet required for a transformation.
 * 
 */
public class StylesheetNotFoundException
 extends DocumentNotFoundException {
    /**
     * Constructor for an <code>StylesheetNotFoundException</code>
     *
     */
    public StylesheetNotFoundException(String systemName, String systemResource) {
        // No message and no cause; only the system name and the resource identify the missing
        // stylesheet.
        super(systemName, systemResource);
        // Called after super because Java does not allow statements before the superclass
        // constructor call. Every constructor here repeats it.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetNotFoundException again lacking a good explanation.
     *
     * @param message the detail message
     */
    public StylesheetNotFoundException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>StylesheetNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public StylesheetNotFoundException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>StylesheetNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param message the detail message
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public StylesheetNotFoundException(String message, Throwable cause, String systemName, String systemResource) {
        // All four values go to the superclass; the resource pair is then stored again, matching
        // the other constructors.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
