package com.belnonex.iflow.server.intf;

/**
 * This interface defines the method for accessing the iFlow engine from your customised Action Agent
 *
 */
public interface ActionAgentInvoke 
{
	/**
	 * Invokes an Action Agent. This is supposed to be used when building customisations or extensions to iFlow.
	 * 
	 * @param context
	 *            the context where the action need to be performed.
	 * @param parameters
	 *            parameter to be passed to the action.
	 * @return result from the action
	 * @throws java.lang.Exception
	 */
	public String invokeService(ServerEnactmentContext context,String parameters) throws Exception;
}
