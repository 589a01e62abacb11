/*
 * Answers StatusDetail queries by reading the error message and server name from a wrapped
 * StatusDetailStruct; ServerStatusImpl builds on this through its struct constructor.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.StatusDetail;
import com.belnonex.iflow.server.dataobjects.StatusDetailStruct;

public class StatusDetailImpl implements StatusDetail
{
	private StatusDetailStruct statusDetailStruct;

	/**
	 * Leaves the struct null, so both getters need the struct constructor.
	 */
	public StatusDetailImpl ( ) {} // Constructor for StatusDetailImpl
	
	public StatusDetailImpl(StatusDetailStruct struct)
	{
		statusDetailStruct = struct;
	}
	public String getErrorMessage()
	{
		return statusDetailStruct.getErrorMessage();
	}
	public String getServerName()
	{
		return statusDetailStruct.getServerName();
	}
}
