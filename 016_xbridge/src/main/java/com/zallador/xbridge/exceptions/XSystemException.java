package com.zallador.xbridge.exceptions;

/**
 * An exception which occurs within the boundaries of <code>XBridge</code>
 * because the Java system ran out of resources to carry out an operation.
 * This exception may also occur when the system has problems accessing a
 * resource for the very same reason.
 *
 * <p>System resources are system-dependent.  Java system inquiries and
 * configuration methods are used to identify example system resources.
 * Depending on the platform, here is a sample list
 *
 * <ul>
 *	 <li>port</li>
 *	 <li>file handle</li>
 *	 <li>file descriptor</li>
 *	 <li>memory</li>
 *	 <li>disk space</li>
 *	 <li>CPU/cores</li>
 *	 <li>network interface IP/names</li>
 *	 <li>printers</li>
 * </ul>
 */
public class XSystemException extends XException {

    /**
     * Package-private and null until setResources runs. The getters return the stored values, null
     * included.
     */
    String systemName = null;
    String systemResource = null;

    /**
     * XException's no-arg constructor runs implicitly, so no message or cause is set.
     */
    public XSystemException(String systemName, String systemResource) {
        // setResources is public and overridable and is called from every constructor, so an
        // override runs before the subclass's field initialisers.
        setResources(systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for a <code>XSystemException</code> with an additional
     * explanation.
     *
     * @param message a friendly error message
     */
    public XSystemException(String message, String systemName, String systemResource) {
        super(message);
        setResources(systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XSystemException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public XSystemException(Throwable cause, String systemName, String systemResource) {
        super(cause);
        setResources(systemName, systemResource);
    }

    //======================================================================================
    /**
     * Constructor for an <code>XSystemException</code> which encapsulates
     * some additional <code>Throwable</code> object.
     *
     * @param message the error message.
     * @param cause the <code>Throwable</code> object which
     * caused this exception.
     */
    public XSystemException(String message, Throwable cause, String systemName, String systemResource) {
        super(message, cause);
        setResources(systemName, systemResource);
    }

    /**
     * The resource used by the Java system is exhausted. This system resource must be linked to operating system.
     * @param systemName	system resource (ie CPU, memory, disk etc)
     * @param systemResource	the exhausted resource (ie total memory used, total disk used)
     */
    public void setResources(String systemName, String systemResource) {
        // Both fields are overwritten unconditionally; passing null clears them.
        this.systemName = systemName;
        this.systemResource = systemResource;
    }

    public String getSystemName() {
        return this.systemName;
    }

    public String getSystemResource() {
        return this.systemResource;
    }
}
