package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * General superclass for all status details.
 * 
 */
public interface StatusDetail {
	/**
	 * Gets the name of the server.
	 * 
	 * @return The server name. Will be null if this has not been set up for the server.
	 */
	public String getServerName() throws ModelException;

	/**
	 * Gets the current error message being encountered by the server. Will return null if the server is not in error state.
	 * 
	 * @return The error message.
	 */
	public String getErrorMessage() throws ModelException;

}
