package com.zallador.xbridge.exceptions;

/**
 * An exception where a <code>Transformer</code> encounters a data or other
 * problem in the input XSLT stylesheet.
 * 
 */
public class StylesheetException
 extends DocumentException {
    public StylesheetException(String systemName, String systemResource) {
        super(systemName, systemResource);
        // Stores the pair after the superclass constructor has run; every constructor in this
        // class does the same.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetException again lacking a good explanation.
     *
     * @param message the error message
     */
    public StylesheetException(String message, String systemName, String systemResource) {
        // The message goes to the superclass, and the resource pair is stored afterwards.
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>StylesheetException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public StylesheetException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     * @param message the error message
     */
    public StylesheetException(String message, Throwable cause, String systemName, String systemResource) {
        // Message, cause and resources are all handed up, and setResources then stores the pair as
        // in the sibling constructors.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
