package com.zallador.xbridge.exceptions;

/**
 * An exception generated when a <code>Dispatcher</code> searches for but cannot find a sequence configuration.
 * 
 */
public class SequenceNotFoundException
 extends DocumentNotFoundException {
    /**
     * Constructor for a <code>SequenceNotFoundException</code>
     *
     */
    public SequenceNotFoundException(String systemName, String systemResource) {
        // The resource pair is handed to the superclass first, because Java requires the
        // superclass constructor to run before any other statement.
        super(systemName, systemResource);
        // Stores the pair again through setResources once the superclass has finished. Every
        // constructor in this class repeats this step, so a new constructor should keep it.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>SequenceNotFoundException again lacking a good explanation.
     *
     * @param message the error message
     */
    public SequenceNotFoundException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>SequenceNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public SequenceNotFoundException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>SequenceNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     * @param message the error message
     */
    public SequenceNotFoundException(String message, Throwable cause, String systemName, String systemResource) {
        // Message and cause both go to the superclass, and the resource pair is then stored as in
        // the other constructors.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
