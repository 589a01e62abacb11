/*
 * Accepts every work-item notification and rejects any other kind; a null argument fails
 * instanceof and yields false.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class AllWINFE extends NotificationFilterExpression
{
  public AllWINFE()
  {
  }

  public boolean evaluate(NotificationData data)
  {
    if (data instanceof WINotificationData)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
