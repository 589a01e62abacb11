/*
 * Accepts work-item notifications whose responsible user equals the configured owner, ignoring
 * case, and rejects other kinds. A null responsible field throws NullPointerException.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class OwnerWINFE extends NotificationFilterExpression
{
  public String owner;

  public OwnerWINFE(String owner)
  {
    this.owner = owner;
  }

  public boolean evaluate(NotificationData data)
  {
    if (!(data instanceof WINotificationData))
      return false;

    if (((WINotificationData)data).responsible.equalsIgnoreCase(owner))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
