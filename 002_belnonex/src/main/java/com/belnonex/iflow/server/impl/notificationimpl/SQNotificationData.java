package com.belnonex.iflow.server.impl.notificationimpl;

/**
 * None of AllPINFE, AllWINFE, OnePIAINFE or the owner and label filters accept this type; each
 * returns false for it.
 */
public class SQNotificationData extends NotificationData
{

  private static final long serialVersionUID = 1L;

  /**
   * Field objectType.
   * type: int
   */
  public int objectType;
  
  /**
   * Field procDefId.
   * type: long
   */
  public long procDefId;
  
  /**
   * Field procInstId.
   * type: long
   */
  public long procInstId;
  
  /**
   * Field sequenceId.
   * type: int
   */
  public int sequenceId;
  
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
  	  // Omits eventClass and eventType. A separator follows the last field, so the output ends
  	  // with ",\n}".
  	  StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.server.impl.notificationimpl.SQNotification {");
      _ret.append("\n");
      _ret.append("int objectType=");
      _ret.append(objectType);
      _ret.append(",\n");
      _ret.append("long procDefId=");
      _ret.append(procDefId);
      _ret.append(",\n");
      _ret.append("long procInstId=");
      _ret.append(procInstId);
      _ret.append(",\n");
      _ret.append("int sequenceId=");
      _ret.append(sequenceId);
      _ret.append(",\n");
      _ret.append("long applicationContainerId=");
      _ret.append(applicationContainerId);
      _ret.append(",\n");
      _ret.append("}");
      return _ret.toString();
  }
}
