package com.belnonex.iflow.serveree.impl.actionagent;

/**
 * The class <code>AgentManagerBase</code> contains agent properties like
 * agent identifier.
 */
public class AgentManagerBase {

  /**
   * The character that connects the agent name and iRouter ID to form an agent
   * identifier string.
   */
  public static final String agentIdentifier = "@";
}
