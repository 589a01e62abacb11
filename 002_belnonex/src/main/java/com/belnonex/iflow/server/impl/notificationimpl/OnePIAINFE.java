/*
 * Accepts process-instance and activity-instance notifications whose process instance id equals
 * the id given at construction. It reads procInstId from the former and processInstanceId from the
 * latter, and rejects every other kind.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

public class OnePIAINFE extends NotificationFilterExpression
{
  private long procInstId;

  public OnePIAINFE(long procInstId)
  {
    this.procInstId = procInstId;
  }

  public boolean evaluate(NotificationData data)
  {
    if (data instanceof PINotificationData)
    {
      if (((PINotificationData)data).procInstId == this.procInstId)
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    else     
    {
	     if (data instanceof AINotificationData)
     	{
   		if (((AINotificationData)data).processInstanceId == this.procInstId)      
      	{
        	return true;
      	}
      	else
     		{
        	return false;
      	}
    	}
   	else 
	 		{
				return false;
			}
    }
  }
}
