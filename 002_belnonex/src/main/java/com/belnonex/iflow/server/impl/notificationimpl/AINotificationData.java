package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Notification payload for an activity instance. Unlike PINotificationData, its toString omits the
 * inherited eventClass and eventType.
 */
public class AINotificationData extends NotificationData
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
   * Field activityInstanceState.
   * type: long
   */
  public long activityInstanceState;

  /**
   * Field applicationContainerId.
   * type: long
   */
  public long applicationContainerId;

  /**
   * toString method: creates a String representation of the object
   * @return the String representation
   */
  public String toString()
  {
    // Labels are abbreviated and differ from the field names, e.g. activityInstanceId prints as
    // "actInstId=42".
    StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.AINotificationData {");
    _ret.append("\n");
    _ret.append("long actInstId=");
    _ret.append(activityInstanceId);
    _ret.append(",\n");
    _ret.append("long procInstId=");
    _ret.append(processInstanceId);
    _ret.append(",\n");
    _ret.append("long actInstState=");
    _ret.append(activityInstanceState);
    _ret.append(",\n");
    _ret.append("long applicationContainerId=");
    _ret.append(applicationContainerId);
    _ret.append("}");
    return _ret.toString();
  }
}
