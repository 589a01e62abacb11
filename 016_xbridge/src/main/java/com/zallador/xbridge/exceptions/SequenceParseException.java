package com.zallador.xbridge.exceptions;

/**
 * An exception generated when a <code>Dispatcher</code> cannot parse 
 * a sequence configuration file (or file data).
 * 
 */
public class SequenceParseException
 extends DocumentParseException {
    /**
     * Constructor with no message and no cause; only the system name and the resource are
     * recorded.
     */
    public SequenceParseException(String systemName, String systemResource) {
        super(systemName, systemResource);
        // Runs after super, as in every constructor here, so the pair is stored once the parent
        // chain has completed.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>SequenceParseException</code> again lacking a good explanation.
     *
     * @param message the error message
     */
    public SequenceParseException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>SequenceParseException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public SequenceParseException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>SequenceParseException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     * @param message the error message
     */
    public SequenceParseException(String message, Throwable cause, String systemName, String systemResource) {
        // Message, cause and resources all go to the superclass; setResources then stores the pair
        // as the other constructors do.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
