package com.zallador.xbridge.exceptions;

/**
 * Extends DispatcherNotFoundException, so any handler that catches that type also catches this
 * one.
 */
public class SequencerNotFoundException
 extends DispatcherNotFoundException {
    public SequencerNotFoundException(String systemName, String systemResource) {
        super(systemName, systemResource);
        // Applied after super, as in every constructor of this class; a new constructor should
        // follow the same order.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>SequencerNotFoundException again lacking a good explanation.
     *
     * @param message the error message
     */
    public SequencerNotFoundException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>SequencerNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which caused this exception.
     */
    public SequencerNotFoundException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>SequencerNotFoundException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     * @param message the error message
     */
    public SequencerNotFoundException(String message, Throwable cause, String systemName, String systemResource) {
        // Carries message, cause and resource pair together; the pair is stored again after super
        // returns.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
