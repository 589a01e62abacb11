/*
 * Accepts work-item notifications whose process definition label exactly equals the configured
 * label, case-sensitive. Other notification kinds are rejected, and a null label on the
 * notification throws.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class PDLNFE extends NotificationFilterExpression
{
  public String processDefinitionLabel;

  public boolean evaluate(NotificationData data)
  {
    if (!(data instanceof WINotificationData))
      return false;

    if (((WINotificationData)data).processDefinitionLabel.equals(processDefinitionLabel))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public PDLNFE (String processDefinitionLabel)
  {
    this.processDefinitionLabel = processDefinitionLabel;
  }
}
