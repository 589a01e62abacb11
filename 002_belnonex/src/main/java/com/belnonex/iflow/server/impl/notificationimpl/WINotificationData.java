package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Work item notification payload with no toString of its own. The field applicationcontainerId is
 * spelled with a lowercase c, unlike the other data classes.
 */
public class WINotificationData extends NotificationData
{

  private static final long serialVersionUID = 1L;

  /**
   * Field activityInstanceId.
   * type: long
   */
  public long activityInstanceId;

  /**
   * Field processInstanceId.
   * type: long
   */
  public long processInstanceId;

  /**
   * Field workItemId.
   * type: long
   */
  public long workItemId;

  /**
   * Field responsible.
   * type: String
   */
  public String responsible;

  /**
   * Field activityLabel.
   * type: String
   */
  public String activityLabel;

  /**
   * Field processInstanceLabel.
   * type: String
   */
  public String processInstanceLabel;

  /**
   * Field processInstanceTitle.
   * type: String
   */
  public String processInstanceTitle;

  /**
   * Field timeStamp.
   * type: long
   */
  public long timeStamp;

  /**
   * Field workItemState.
   * type: long
   */
  public long workItemState;

  /**
   * Field priority.
   * type: long
   */
  public long priority;

  /**
   * Field templateIdentifier.
   * type: String
   */
  public String templateIdentifier;

  /**
   * Field processDefinitionLabel.
   * type: String
   */
  public String processDefinitionLabel;
  
  /**
   * Field applicationcontainerId.
   * type: long
   */
  public long applicationcontainerId;
  
  /**
   * Field processTypeId.
   * type: int
   */
  public int processTypeId;
  /**
   * This stays false unless the sender sets it.
   */
  public boolean isGroupWI = false;

  /**
   * Stamps the creation time in milliseconds since the epoch. The field is public, so senders can
   * overwrite it.
   */
  public WINotificationData()
  {
    timeStamp = System.currentTimeMillis();
  }
  
 }
