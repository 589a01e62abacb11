package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * Notification payload for a process instance. OwnerPINFE splits procInstOwner with
 * Util.convertToStringArray and searches procInstInitiator as a substring.
 */
public class PINotificationData extends NotificationData
{

  private static final long serialVersionUID = 1L;

  /**
   * Field procInstId.
   * type: long
   */
  public long procInstId;

  /**
   * Field procInstLabel.
   * type: String
   */
  public String procInstLabel;

  /**
   * Field procInstState.
   * type: int
   */
  public int procInstState;

  /**
   * Field procInstOwner.
   * type: String
   */
  public String procInstOwner;

  /**
   * Field procInstInitiator.
   * type: String
   */
  public String procInstInitiator;
  
  /**
   * This is an int here but a long in WINotificationData.
   */
  public int priority;

  /**
	 * Field applicationContainerId.
   * type: long
	 */
	public long applicationContainerId;
	public int processTypeId;

	/**
   * toString method: creates a String representation of the object
   * @return the String representation
   */
  public String toString()
  {
    // Prints the inherited eventClass and eventType first. Null strings print as "null", e.g.
    // "String procInstOwner=null".
    StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.PINotificationData {");
    _ret.append("\n");
    _ret.append("int eventClass=");
    _ret.append(eventClass);
    _ret.append(",\n");
    _ret.append("int eventType=");
    _ret.append(eventType);
    _ret.append(",\n");
    _ret.append("long procInstId=");
    _ret.append(procInstId);
    _ret.append(",\n");
    _ret.append("String procInstLabel=");
    _ret.append(procInstLabel);
    _ret.append(",\n");
    _ret.append("int procInstState=");
    _ret.append(procInstState);
    _ret.append(",\n");
    _ret.append("String procInstOwner=");
    _ret.append(procInstOwner);
    _ret.append(",\n");
    _ret.append("String procInstInitiator=");
    _ret.append(procInstInitiator);
    _ret.append(",\n");
    _ret.append("int priority=");
    _ret.append(priority);
    _ret.append(",\n");
    _ret.append("long applicationContainerId=");
    _ret.append(applicationContainerId);
    _ret.append(",\n");
    _ret.append("int processTypeId=");
    _ret.append(processTypeId);
    _ret.append("}");
    return _ret.toString();
  }
}
