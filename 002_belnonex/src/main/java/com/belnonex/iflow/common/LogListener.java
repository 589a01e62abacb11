/*
 * Callback interface whose implementations receive logged events through eventLogged.
 */
package com.belnonex.iflow.common;

public interface LogListener {
	public void eventLogged(LogEvent event);
}
