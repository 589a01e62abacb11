package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Base of the filters for process-definition events.
 */
public abstract class PDNFE extends NotificationFilterExpression
{
}
