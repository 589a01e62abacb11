package com.belnonex.iflow.server.wfapp;

import com.belnonex.iflow.common.exceptions.DmsOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Interface to access the application IaR resources
 **/
public interface ApplicationResourceHandlerIntf {
    
    /**
     * Gets access to file resources supported by the application that is part of an iFlow that is running in the tenant represented by this class
     * @param resourceName It is either a directory or a file name, pass null if expected to return the root path
     * @param applicationID The application in which the resources reside
     * @return Full path to the file as a File object representation
     * @throws ServerOperationFailed
     */
    public File getApplicationResource(String resourceName, String applicationID) throws ServerOperationFailed;

	/**
	 * @param applicationID
	 * @throws IOException
	 */
	public List getApplicationClasspath(String applicationID) throws IOException, ServerOperationFailed;
    
    /**
     * Get the tenant ID in which this application handler is working
     * @return Id of the tenant
     */
    public long getTenantId();
    
    /**
     * Get the application server root directory path for the tenant specified
     * @return the root iBPM path
     */
    public String getApplicationRoot() throws ServerOperationFailed, DmsOperationFailed, RemoteException;
}
