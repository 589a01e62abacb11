/*
 * Process-definition notification payload; the owner filters call equalsIgnoreCase on procDefOwner
 * and compare procDefState, so procDefOwner must be non-null there.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class PDNotificationData
  extends NotificationData
{
  private static final long serialVersionUID = 1L;
  public long procDefId;
  public String procDefLabel;
  public String procDefOwner;
  public int procDefState;
  public int procDefMajorVersion;
  public int procDefMinorVersion;
  public long applicationContainerId;
}
