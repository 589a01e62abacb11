/*
 * Serializable base event record; process-definition, timer and work-item-email notifications
 * extend it with their own fields.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import java.io.Serializable;

public class NotificationData
  implements Serializable
{
  private static final long serialVersionUID = 1L;
  public int eventClass;
  public int eventType;
  public long receivedTime = -1L;
  public long tenantId;
}
