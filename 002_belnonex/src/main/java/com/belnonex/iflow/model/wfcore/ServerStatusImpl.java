/*
 * Exposes a ServerStatusStruct as a ServerStatus: its status detail feeds the StatusDetailImpl
 * base, while the update time and state are read straight from the struct.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.ServerStatus;
import com.belnonex.iflow.server.dataobjects.ServerStatusStruct;

public class ServerStatusImpl extends StatusDetailImpl implements ServerStatus
{
	private ServerStatusStruct serverStatusStruct;
	
	/**
	 * Leaves the struct null, so the getters need an instance built by the struct constructor.
	 */
	public ServerStatusImpl ()  {} // Constructor for ServerStatusImpl
	
	ServerStatusImpl(ServerStatusStruct serverStatusStruct)
	{
		super(serverStatusStruct.getStatusDetail());
		this.serverStatusStruct = serverStatusStruct;
	}
	
	public long getLastUpdatedTime()
	{
		return serverStatusStruct.getLastUpdatedTime();
	}
	
	public int getState()
	{
		return serverStatusStruct.getState();
	}
}
