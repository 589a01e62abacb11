/*
 * Accepts a PDNotificationData only when its owner equals the configured owner, ignoring case, and
 * its state is anything but 0; other event types are rejected.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class OwnerIPDNFE
  extends PDNFE
{
  private String pdOwner;
  
  public OwnerIPDNFE(String owner)
  {
    this.pdOwner = owner;
  }
  
  public boolean evaluate(NotificationData notd)
  {
    if (!(notd instanceof PDNotificationData)) {
      return false;
    }
    if ((((PDNotificationData)notd).procDefOwner.equalsIgnoreCase(this.pdOwner)) && (((PDNotificationData)notd).procDefState != 0)) {
      return true;
    }
    return false;
  }
}
