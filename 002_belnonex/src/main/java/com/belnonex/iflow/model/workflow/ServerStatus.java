package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Represents status of a server.
 * 
 */
public interface ServerStatus extends StatusDetail {

	/** The server is in running state. **/
	public static final int STATE_SERVER_RUNNING = 1;

	/** The server is in not running state. **/
	public static final int STATE_SERVER_NOT_RUNNING = 2;

	/** The server is in error state. **/
	public static final int STATE_SERVER_ERROR = 3;

	/**
	 * Gets the state of the server. This will indicate whether the server is not
	 * running (not alive), running (alive and running) or error (alive, but has
	 * encountered an error).
	 * 
	 * @return The state of the server. Will be one of the server state constants.
	 */
	public int getState() throws ModelException;

	/**
	 * Gets the time when the status of the server was last updated in the ifmisc
	 * table. This is used for the monitor mode to determine how long the process
	 * has been stationary for.
	 * Returns zero if the server is in not running state.
	 * 
	 * @return The time when the status of the server was last updated in the
	 *         ifmisc table.
	 */
	public long getLastUpdatedTime() throws ModelException;
}
