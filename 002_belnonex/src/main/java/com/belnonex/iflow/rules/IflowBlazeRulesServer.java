/*
 * Wraps a stateless rules server built from a server configuration, keeps a file timestamp beside
 * it, and invokes a named service entry point with one argument.
 */
package com.belnonex.iflow.rules;

import com.blazesoft.server.base.NdServerException;
import com.blazesoft.server.base.NdServiceException;
import com.blazesoft.server.base.NdServiceSessionException;
import com.blazesoft.server.config.NdServerConfig;
import com.blazesoft.server.deploy.NdStatelessServer;
import com.blazesoft.server.local.NdLocalServerException;
import com.belnonex.iflow.model.util.Log;

public class IflowBlazeRulesServer extends NdStatelessServer {
	
	/**
	 * Stays zero until setTimeStamp is called; callers compare it with the configuration file's
	 * modification time to decide whether this server can be reused.
	 */
	private long lastModifiedTime = 0;
	
	public IflowBlazeRulesServer(NdServerConfig serverConfig) throws NdLocalServerException {
		super(serverConfig);
		Log.println(2,"IflowBlazeRulesServer(): Inside Constructor");
	}
	
	public long getTimeStamp() {
		return lastModifiedTime;
	}
	
	public void setTimeStamp(long timeStamp) {
		lastModifiedTime = timeStamp;
	}
	
	public void invokeMethod(String serviceName, String entryPointId, String clientId, RulesEngineIntf iflowInact) throws NdServerException, NdServiceException, NdServiceSessionException {
		Log.println(2,"IflowBlazeRulesServer.invokeMethod(" + serviceName + ", " 
				+ entryPointId + ", " + clientId +"): Started");
		// The service gets exactly one argument, the given rules engine object, in a one-element
		// array.
		Object arguments[] = new Object[1];
		arguments[0] = iflowInact;
		invokeService(serviceName,entryPointId,clientId,arguments);
		Log.println(2,"IflowBlazeRulesServer.invokeMethod(): Completed");
	}
}
