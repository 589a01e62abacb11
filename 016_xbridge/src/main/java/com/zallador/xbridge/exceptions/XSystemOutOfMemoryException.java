package com.zallador.xbridge.exceptions;

/**
 * An exception resulting from problems within Java, specifically running out of
 * heap memory.  The exhausted resource should be identified.
 * 
 */
public class XSystemOutOfMemoryException extends XSystemException {
    /**
     * Unlike its siblings, these constructors do not call setResources themselves; the
     * XSystemException constructors already store the pair.
     */
    public XSystemOutOfMemoryException(String systemName, String systemResource) {
        super(systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for a <code>XSystemOutOfMemoryException</code> with an additional
     * explanation.
     *
     * @param message a friendly error message
     */
    public XSystemOutOfMemoryException(String message, String systemName, String systemResource) {
        // The message and resource pair are stored by XSystemException alone.
        super(message, systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XSystemOutOfMemoryException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public XSystemOutOfMemoryException(Throwable cause, String systemName, String systemResource) {
        // Cause and pair are handled entirely by the parent constructor.
        super(cause, systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XSystemOutOfMemoryException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param message the error message.
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public XSystemOutOfMemoryException(String message, Throwable cause, String systemName, String systemResource) {
        // Delegates everything; no extra state is kept in this class.
        super(message, cause, systemName, systemResource);
    }
}
