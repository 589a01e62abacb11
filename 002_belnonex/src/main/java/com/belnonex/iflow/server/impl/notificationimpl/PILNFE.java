/*
 * Accepts work-item notifications whose process instance label exactly equals the configured
 * label, case-sensitive. Other notification kinds are rejected, and a null label on the
 * notification throws.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class PILNFE extends NotificationFilterExpression
{
  public String processInstanceLabel;

  public boolean evaluate(NotificationData data)
  {
    if (!(data instanceof WINotificationData))
      return false;

    if (((WINotificationData)data).processInstanceLabel.equals(processInstanceLabel))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public PILNFE (String processInstanceLabel)
  {
    this.processInstanceLabel = processInstanceLabel;
  }

}
