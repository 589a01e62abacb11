package com.belnonex.iflow.model.wfcore.ee;

/**
 * Common interface exposing reconnection control to classes that need to know about
 * reconnection but do not need all other context attributes of {@link UasProxyFactoryImpl}.
 */
public interface ReconnectionSettingsProvider {

	/**
	 * Return true if auto reconnection is enabled, false otherwise
	 */
	boolean isAutoReconnectEnabled();

	/**
	 * Maximum number of auto reconnect attempts.
	 * @return number of auto reconnect attempts
	 */
	int getMaxReconnectCount();

}
