package com.zallador.xbridge.exceptions;

/**
 * An exception generated when an entry in the XBridge X-configuration cannot be
 * found.
 * 
 */
public class XConfigurationNotFoundException
 extends XConfigurationException 
{
    //===========================================================================
    /**
     * Constructor for an <code>XConfigurationNotFoundException</code>
     *
     */
    public XConfigurationNotFoundException(String systemName, String systemResource) {
        super(systemName, systemResource);
        // With XConfigurationException and XSystemException also calling it, setResources runs
        // three times with the same pair for each instance.
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>XConfigurationNotFoundException again lacking a
     * good explanation.
     *
     * @param message the error message
     */
    public XConfigurationNotFoundException(String message, String systemName, String systemResource) {
        super(message, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for an <code>XConfigurationNotFoundException</code> which
     * encapsulates some other <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which caused this
     * exception.
     */
    public XConfigurationNotFoundException(Throwable cause, String systemName, String systemResource) {
        super(cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }

    //===========================================================================
    /**
     * Constructor for a <code>XConfigurationNotFoundException</code> which
     * encapsulates some other <code>Throwable</code> object, and lacks a good
     * explanation.
     *
     * @param cause the <code>Throwable</code> object which caused this
     * exception.
     * @param message the error message
     */
    public XConfigurationNotFoundException(String message, Throwable cause, String systemName, String systemResource) {
        // Message, cause and resource pair travel up two levels, and each level stores the pair
        // again.
        super(message, cause, systemName, systemResource);
        setResources(systemName, systemResource);
    }
}
