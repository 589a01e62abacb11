/*
 * Accepts work-item notifications whose template identifier exactly equals the configured one,
 * case-sensitive. Other notification kinds are rejected, and a null identifier on the notification
 * throws.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class TINFE extends NotificationFilterExpression
{
  public String templateIdentifier;

  public boolean evaluate(NotificationData data)
  {
    if (!(data instanceof WINotificationData))
      return false;

    if (((WINotificationData)data).templateIdentifier.equals(templateIdentifier))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public TINFE(String templateIdentifier)
  {
    this.templateIdentifier = templateIdentifier;
  }
}
