/*
 * Accepts only PDNotificationData events: those owned by the configured owner, compared ignoring
 * case, and any whose state is 1 or 3 regardless of owner; everything else is rejected.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class AllPDNFE
  extends PDNFE
{
  private String pdOwner;
  
  public AllPDNFE(String owner)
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
    if ((((PDNotificationData)notd).procDefState == 1) || (((PDNotificationData)notd).procDefState == 3)) {
      return true;
    }
    return false;
  }
}
