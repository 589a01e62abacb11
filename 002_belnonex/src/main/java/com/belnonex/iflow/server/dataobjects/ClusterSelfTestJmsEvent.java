package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * Immutable: fields are set only in the constructor and are read through getters.
 */
public class ClusterSelfTestJmsEvent implements Serializable
{
	private static final long serialVersionUID = 1535970088093067152L;
	
	private String serverName = null; // server on this event was triggered. 
	private String requestingServer = null; // server from the request for testing the event occurred
	private long ID = 0; //request ID

	public ClusterSelfTestJmsEvent(String serverName, String requestingServer, long ID)
	{
		this.serverName = serverName;
		this.requestingServer = requestingServer;
		this.ID = ID;
	}
	
	public String getServerName()
	{
		return serverName;
	}
	public String getRequestingServer()
	{
		return requestingServer;
	}
	public long getID()
	{
		return ID;
	}
}
