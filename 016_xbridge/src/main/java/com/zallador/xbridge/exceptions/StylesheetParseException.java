package com.zallador.xbridge.exceptions;

/**
 * An exception where a <code>Transformer</code> encounters a document or other
 * parsing problem in the input XSLT stylesheet.
 * 
 */
public class StylesheetParseException
 extends DocumentParseException {
    public StylesheetParseException(String systemName, String systemResource) {
        // Only the system name and resource are passed; no message or cause is set here.
        super(systemName, systemResource);
        // Stores the pair once the superclass constructor has finished, as every constructor in
        // this class does.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetParseException again lacking a good explanation.
     *
     * @param message the error message
     */
    public StylesheetParseException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetParseException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public StylesheetParseException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>StylesheetParseException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     * @param message the error message
     */
    public StylesheetParseException(String message, Throwable cause, String systemName, String systemResource) {
        // Message, cause and resource pair all go up the chain, and the pair is stored again
        // afterwards.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
