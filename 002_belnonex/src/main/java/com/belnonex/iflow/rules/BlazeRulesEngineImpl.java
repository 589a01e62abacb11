package com.belnonex.iflow.rules;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.LegacyIEC;
import com.belnonex.iflow.server.impl.ServerEnactmentContextInternal;
import com.belnonex.iflow.server.intf.IflowEnactmentContextIntf;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;
import com.belnonex.iflow.serveree.impl.cache.ApplicationStateCache;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;

import java.io.File;

/**
 * This class is used to fire the Blaze Rules.
 */
public class BlazeRulesEngineImpl extends RulesEngineBase
{
    //Debug Log.
    private DebugLog dLog = new DebugLog("BlazeRulesEngineImpl");

    /**
     * Constructor.
     */
    public BlazeRulesEngineImpl()
	{
       dLog.prn(2,"BlazeRulesEngineImpl(): Inside Constructor");
	}

   /**
    * Fire the Blaze Rules using the Blaze Rules server configuration named by serverConfig,
    * with this object as the argument passed to the invoked service.
    *
    * @param serverConfig The name of the Blaze Rules server configuration file. 
    * @param serviceName The name of the service to invoke. 
    * @param entryPointId The entry point of the service to invoke.
    * @param context The enactment context.
    * @throws Exception
    */
    public void fireIFlowRules(String serverConfig, String serviceName, String entryPointId, IflowEnactmentContextIntf context) throws Exception
	{
		// The context must be a LegacyIEC; any other implementation fails this cast with a
		// ClassCastException before any rule runs.
		LegacyIEC liec = (LegacyIEC) context;
        fireIFlowRules(serverConfig, serviceName, entryPointId, liec.sec);
	}
	
    /**
     * Every failure in this method, including the checks below, reaches the caller as
     * ServerOperationFailed 18133 with entryPointId as its parameter, because the catch block
     * wraps it.
     */
    public void fireIFlowRules(String serverConfig, String serviceName, String entryPointId, ServerEnactmentContext contextEnactment) throws Exception
	{
		dLog.prn(2,"fireIFlowRules(" + serverConfig + ", " + serviceName + ", " 
				+ entryPointId + "): Started");
		IflowBlazeRulesServer rulesServer = null;
		String clientId = null;
		try
		{	
			if(DebugLog.TRACE_INF)
	    		dLog.prn(-1," variables : serverConfig : "+serverConfig+"  serviceName :"+serviceName+
	    				" entryPointId : "+entryPointId+	" clientId :"+clientId);

			if (contextEnactment == null)
			{
				// Return ServerOperationFailed exception
				ServerOperationFailed ex = new ServerOperationFailed(19702);
				dLog.prn(ex);
				throw ex;
			}

			// serverConfig must not be null; an empty name is rejected before any path is built.
			if(serverConfig.length() == 0)
			{
				ServerOperationFailed ex = new ServerOperationFailed(20002);
				dLog.prnEx(ex, "fireIFlowRules()");
				throw ex;			
			}

			// The context must also be a ServerEnactmentContextInternal. Tenant and application
			// together decide which directory the configuration file is resolved in.
			long appContainerId = ((ServerEnactmentContextInternal) contextEnactment).getApplicationContainerId();
			long tenantId = ((ServerEnactmentContextInternal) contextEnactment).getTenantId();
			String applicationId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(appContainerId);
			String newRulePath = TenantUtils.getRuleFilePath(tenantId, applicationId, serverConfig);
			File f1 = new File(newRulePath);
			if(!f1.isFile()){
				ServerOperationFailed ex = new ServerOperationFailed(18135);
				ex.setParam(0, serverConfig);
				dLog.prnEx(ex, "fireIFlowRules()");
				throw ex;
			}

			// The file's modification time marks the version of the cached server, so editing the
			// file forces a rebuild on the next call.
			long timeStamp = f1.lastModified();
			f1 = null;
			// Set before invoking, because rule code calls back into the accessors of this object,
			// which all read sec.
			sec = contextEnactment;
			// rulesetMap is static and shared across calls and threads. Entries are keyed by the
			// trimmed path.
			synchronized (BaseSystemEnvironment.rulesetMap) {
			Object tempRulesServer = BaseSystemEnvironment.rulesetMap.get(newRulePath.trim());
			
			// Reuse the cached server only while the configuration file is unchanged
			if ((tempRulesServer != null) && ((IflowBlazeRulesServer)tempRulesServer).getTimeStamp() == timeStamp) {
				rulesServer = (IflowBlazeRulesServer)tempRulesServer;
			}
			else {
				if(tempRulesServer != null) {
					// The stale server is taken out of the map and shut down before a replacement
					// is built from the changed file.
					IflowBlazeRulesServer tBRServer = (IflowBlazeRulesServer) BaseSystemEnvironment.rulesetMap.remove(newRulePath.trim());
					tBRServer.shutdown();
					tBRServer = null;
				}
				rulesServer = (IflowBlazeRulesServer) (Object) IflowBlazeRulesServer.createServer(newRulePath.trim());
				// Stamped before caching so the next call with an unchanged file reuses this
				// server.
				rulesServer.setTimeStamp(timeStamp);
            	BaseSystemEnvironment.rulesetMap.put(newRulePath.trim(), rulesServer);
			}
			}
			// This object is the single argument the rule service receives. clientId is always
			// null here.
			rulesServer.invokeMethod(serviceName.trim(),entryPointId.trim(),clientId, this);

		}
		catch (Exception e) {
			ServerOperationFailed ex = new ServerOperationFailed(18133, e.getMessage());
			ex.setParam(0, entryPointId);
			dLog.prnEx(ex, "fireIFlowRules(): ");
			throw ex;
		}
		dLog.prn(2,"fireIFlowRules(): Completed");
	}
}
