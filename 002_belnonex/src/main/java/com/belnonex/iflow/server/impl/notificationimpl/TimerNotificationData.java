/*
 * Serializable timer notification payload carrying a process instance's id, label and state plus
 * the sender, recipients, copies, subject and body of an email.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class TimerNotificationData
  extends NotificationData
{
  private static final long serialVersionUID = 1L;
  public long procInstId;
  public String procInstLabel;
  public int procInstState;
  public String mailFrom;
  public String mailTo;
  public String ccTo;
  public String bccTo;
  public String subject;
  public String body;
  public long applicationContainerId;
}
