/*
 * Accepts a PDNotificationData whose owner equals the configured owner, ignoring case, whatever
 * its state; unlike the sibling filters, state never affects the result.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class OwnerPDNFE
  extends PDNFE
{
  private String pdOwner;
  
  public OwnerPDNFE(String owner)
  {
    this.pdOwner = owner;
  }
  
  public boolean evaluate(NotificationData notd)
  {
    if (!(notd instanceof PDNotificationData)) {
      return false;
    }
    if (((PDNotificationData)notd).procDefOwner.equalsIgnoreCase(this.pdOwner)) {
      return true;
    }
    return false;
  }
}
