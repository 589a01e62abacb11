package com.zallador.xbridge.exceptions;

/**
 * An exception with an <code>XBridge</code> configuration. This could
 * indirectly reflect poorly constructed XML configuration files, or if those
 * files are in order, unsolvable conflicts between components with the way they
 * are configured.
 * 
 */
public class XConfigurationException extends XSystemException {
    public XConfigurationException(String systemName, String systemResource) {
        // XSystemException's constructor already calls setResources with this same pair.
        super(systemName, systemResource);
        // This second call stores the same values. A subclass override of setResources therefore
        // runs twice, the first time before that subclass's own fields are initialised.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>XConfigurationException again lacking a good
     * explanation.
     *
     * @param message the error message
     */
    public XConfigurationException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>XConfigurationException</code> which encapsulates
     * some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which caused this
     * exception.
     */
    public XConfigurationException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>XConfigurationException</code> which encapsulates
     * some other <code>Throwable</code> object, and lacks a good explanation.
     *
     * @param cause the <code>Throwable</code> object which caused this
     * exception.
     * @param message the error message
     */
    public XConfigurationException(String message, Throwable cause, String systemName, String systemResource) {
        // Message and cause go up to XSystemException; the resource pair is stored there and then
        // again here.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
