/*
 * Exposes a logged event's message as one ready-formatted string.
 */
package com.belnonex.iflow.common;

public interface LogEvent {
	public String getFormattedMessage();
}
