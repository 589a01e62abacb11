/*
 * Fires ILOG rules from a rule file resolved by the context's tenant and application. A ruleset
 * cached in the shared rulesetMap under the file path is reused only while its name equals the
 * file's modification time; otherwise the file is parsed again and cached again. This engine
 * object is inserted into the rule context, so rules reach the process through the inherited
 * accessors backed by sec. Rules fire all at once or packet by packet, and any created context is
 * ended even on failure.
 */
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

import ilog.rules.engine.IlrContext;
import ilog.rules.engine.IlrRuleset;

import java.io.File;
import java.util.StringTokenizer;

/**
 * This class is used to fire the ILOG rules.
 */
public class RulesEngineImpl extends RulesEngineBase
{
    //Debug Log.
    private DebugLog dLog = new DebugLog("RulesEngineImpl");

    /**
     * Constructor.
     */
    public RulesEngineImpl()
	{
       dLog.prn(2,"RulesEngineImpl(): Inside Constructor");
	}

   /**
    * Fire the ILOG rules in the rule file named by ruleFileName, with this object
    * inserted into the rule context.
    *
    * @param ruleFileName The name of the rule file. 
    * @param rulePackets Comma separated list of rule packets to fire; if empty, all rules are fired. 
    * @param context The enactment context.
    * @throws Exception
    */
    public void fireIFlowRules(String ruleFileName, String rulePackets, IflowEnactmentContextIntf context) throws Exception
	{
		// Only LegacyIEC contexts are accepted; any other implementation fails this cast with
		// ClassCastException before any rule work starts.
		LegacyIEC liec = (LegacyIEC) context;
        fireIFlowRules(ruleFileName, rulePackets, liec.sec);
	}
	
    public void fireIFlowRules(String ruleFileName, String rulePackets, ServerEnactmentContext contextEnactment) throws Exception
	{
		StringTokenizer st = null;
		dLog.prn(2,"fireIFlowRules(" + ruleFileName + ", " 
				+ rulePackets + "): Started");
		if(DebugLog.TRACE_INF)
			dLog.prn("FireIflowRules(" + contextEnactment + ")");
		IlrContext ilrContext = null;
		try
		{	
			if (contextEnactment == null)
			{
				// Return ServerOperationFailed exception
				ServerOperationFailed ex = new ServerOperationFailed(19702);
				dLog.prnEx(ex,"fireIFlowRules(): ");
				throw ex;
			}
			if (ruleFileName == null || ruleFileName.length() == 0)
			{
				ServerOperationFailed ex = new ServerOperationFailed(20002);
				dLog.prnEx(ex,"fireIFlowRules(): ");
				throw ex;
			}

			long appContainerId = ((ServerEnactmentContextInternal) contextEnactment).getApplicationContainerId();
			long tenantId = ((ServerEnactmentContextInternal) contextEnactment).getTenantId();
			String applicationId = ApplicationStateCache.getInstance().getApplicationIDForApplicationContainer(appContainerId);
			
			String newRulePath = TenantUtils.getRuleFilePath(tenantId, applicationId, ruleFileName);

			File f1 = new File(newRulePath);
			if(!f1.isFile()){
				ServerOperationFailed ex = new ServerOperationFailed(18134);
				ex.setParam(0, newRulePath);
				dLog.prnEx(ex,"fireIFlowRules(): ");
				throw ex;
			}
			// The modification time in milliseconds, as a decimal string, is the version key
			// stored as the cached ruleset's name.
			String timeStamp = Long.toString(f1.lastModified());
			f1 = null;
			IlrRuleset ruleset = null;
			Object objRS = BaseSystemEnvironment.rulesetMap.get(newRulePath);
			// The cached ruleset's name holds the rule file's modification time
			if(objRS != null && ((IlrRuleset)objRS).getName().equals(timeStamp))
			{
				// The file is unchanged since it was parsed, so a fresh context shares the cached
				// ruleset instead of parsing it again.
				ilrContext = new IlrContext((IlrRuleset)objRS);						
				
			} else {
				// The stale entry is dropped first, so a failed parse below leaves no outdated
				// ruleset cached for this path.
				if(objRS != null){
					BaseSystemEnvironment.rulesetMap.remove(newRulePath);
				}
				
				ilrContext = new IlrContext();				
				if(!ilrContext.getRuleset().parseFileName(newRulePath))	{
					ServerOperationFailed ex = new ServerOperationFailed(20001);
					ex.setParam(0, newRulePath);
					dLog.prnEx(ex, "fireIFlowRules(): ");
					throw ex;
				} 
				ruleset = ilrContext.getRuleset();
				// Stamping the name here lets the check above match on the next call while the
				// file stays the same.
				ruleset.setName(timeStamp);
				BaseSystemEnvironment.rulesetMap.put(newRulePath, ruleset);				
			}
			
				// sec is set before the insert because rules fired below use the inherited
				// accessors, which read and write the process through sec.
				sec = contextEnactment;
				ilrContext.insert(this);
			// A null or empty list fires every rule; otherwise each comma-separated name is fired
			// in order, so "a,,b" fires a then b (empty tokens are skipped), and the first failure
			// stops the rest.
			if((rulePackets == null ) || (rulePackets.length() <= 0))
			{
				try {
					ilrContext.fireAllRules();
				} catch (Exception e) {
					ServerOperationFailed ex = new ServerOperationFailed(18133,e);
					ex.setParam(0, "ibpm18133.param.1");
					dLog.prnEx(ex, "fireIFlowRules(): ");
					
					throw ex;
				}
			}
			else
			{
				st = new StringTokenizer(rulePackets, ",");
				String tempString = "";
				while(st.hasMoreTokens())
				{
					try {
						tempString = st.nextToken();
						ilrContext.firePacket(tempString);
					} catch (Exception e) {
					    ServerOperationFailed ex = new ServerOperationFailed(18133, e);
					    ex.setParam(0, tempString);
					    dLog.prnEx(ex, "fireIFlowRules(): ");
					    
					    throw ex;
						}
				}
			}
		}
		finally
		{
			// call ilrContext end
			if (ilrContext!= null)
			{
				// This runs even when parsing or firing throws, so each call releases its own
				// context, while the cached ruleset stays in the map.
				ilrContext.end();
				ilrContext = null;
			}
		}
		dLog.prn(2,"fireIFlowRules(): Completed");
	}
}
