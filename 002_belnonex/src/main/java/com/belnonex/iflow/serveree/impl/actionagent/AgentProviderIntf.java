package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.util.Map;

/**
 * An interface that all the AgentProvider Objects must implement
 * so that the AgentManager gets information about agents through
 * the methods defined here.
 */
public interface AgentProviderIntf {

  /**
   * The method will return all the ActionAgents currently known to the system.
   *
   * @return an array of ActionAgent objects defining the agents known to the system
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed thrown in case of other server errors
   */
  public ActionAgent[] getAllActionAgents() throws ServerOperationFailed;

  /**
   * The method returns all the ApplicationAgents associated with each application of
   * a given tenant.
   *
   * @return a Map of Maps, where the top Map is keyed by the ID of the applications
   * and contains as values Maps of agents; the value Maps are keyed by agent names and
   * contain as values the ActionAgent objects
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed if a required operation fails while
   * reading the agents configuration files
   */
  public Map getAllApplicationAgents() throws ServerOperationFailed;

  /**
   * The method returns the ActionAgent objects associated with a single application.
   *
   * @param applicationContainerId the identifier of the application for which the agents are required
   * @return a Map of ActionAgent objects keyed by the agent names
   * @exception com.belnonex.iflow.common.exceptions.ServerOperationFailed if a required operation fails while reading
   * the agents configuration files
   */
  public Map getApplicationAgents(long applicationContainerId) throws ServerOperationFailed;
}
