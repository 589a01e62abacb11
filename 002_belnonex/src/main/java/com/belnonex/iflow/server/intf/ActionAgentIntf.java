package com.belnonex.iflow.server.intf;

/**
 * The older interface of an action agent: it gets the enactment context through
 * IflowEnactmentContextIntf. New agents implement ActionAgentInvoke.
 */
public interface ActionAgentIntf
{
	/**
	 * Invokes the action agent.
	 * @param iec the context of the activity the agent works for
	 * @param configFile the agent's configuration file
	 * @return the choice to make, or null or "" if the agent failed
	 */
	public String invokeService(IflowEnactmentContextIntf iec, String configFile) throws Exception;
}
