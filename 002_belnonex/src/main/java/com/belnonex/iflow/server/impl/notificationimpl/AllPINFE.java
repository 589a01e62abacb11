/*
 * Accepts every process-instance notification and rejects any other kind; a null argument fails
 * instanceof and yields false.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class AllPINFE extends NotificationFilterExpression
{
  public AllPINFE()
  {
  }

  public boolean evaluate(NotificationData data)
  {
    if (data instanceof PINotificationData)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}
