package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.ModelException;

/**
 * Common Interface between Model and Enactment for Self Test functionality 
 */
public interface SelfTestStatus {
	
	//For specifying the state of the Model and the Enactment Servers 
	
	public static final int STATE_UNAVAILABLE = 1;
	/**
	 * STATE_UNAVAILABLE, STATE_UNINITIALIZED and STATE_RUNNING are the codes that getServerState
	 * and getModelState report.
	 */
	public static final int STATE_UNINITIALIZED = 2;  
	public static final int STATE_RUNNING = 3;
	
	/**
	 * Gets the list of RMI names  
	 * @return String[] String array with names all available RMI server
	 */
	public String[] getServerList();
	
	/**
	 * Gets the name of current RMI Server
	 * @return String RMI 
	 */
	public String getCurrentServer();
	
	/**
	 * Gets state for specific RMI server: RUNNING | UNIITIALIZED | UNAVAILABLE
	 * @param serverName
	 * @return int state ID 
	 */
	public int getServerState(String serverName);

	/**
	 * Gets the state of AP alone : RUNNING | UNIITIALIZED | UNAVAILABLE
	 * @return int state ID 
	 */
	public int getModelState();
	
		
	/**
	 * Gets the Exceptions for specific RMI server.
	 * @param serverName
	 */
	public ModelException[] getSeverExceptions(String serverName);

	/**
	 * Gets the Exceptions for AP
	 * @return ModelException[]
	 */
	public ModelException[] getModelExceptions();
}
