package com.belnonex.iflow.serveree.impl.actionagent.config;

import java.util.Vector;

/**
 * The services configured for the service agent, in the order they run.
 */
public interface Services {
	public Vector getServices();
}
