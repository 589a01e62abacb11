/*
 * Marks a suspended process instance using only the common event fields.
 */
package com.belnonex.ibpm.analytics.events;

public interface ProcessSuspendedEvent extends CommonEvent {
}
