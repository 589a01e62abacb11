package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * A condition on a notification. A list of them filters notifications: one passes only when
 * every expression evaluates to true.
 */
public abstract class NotificationFilterExpression
{
  /**
   * @return true if the notification passes this filter
   */
  public abstract boolean evaluate(NotificationData data);
}
