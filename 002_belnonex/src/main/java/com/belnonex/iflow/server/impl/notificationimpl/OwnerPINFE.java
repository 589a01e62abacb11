/*
 * Accepts process-instance notifications that concern one user. It first looks for an exact match
 * among the entries that Util.convertToStringArray derives from the owner string, then does a
 * case-insensitive substring search of the initiator string.
 */
package com.belnonex.iflow.server.impl.notificationimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.utilities.Util;

public class OwnerPINFE extends NotificationFilterExpression
{
  private String piOwner;
  private DebugLog dLog   = new DebugLog("OwnerPINFE");

  public OwnerPINFE(String owner)
  {
    piOwner = owner;
  }

  public boolean evaluate(NotificationData data)
  {
    if (!(data instanceof PINotificationData))
      return false;

    // Without an owner match, a null initiator or filter owner raises a NullPointerException here,
    // which is logged and yields false.
    try {
	  boolean isOwner = false;
	  String[] ownersList = Util.convertToStringArray (((PINotificationData)data).procInstOwner);

	  for (int i=0; i < ownersList.length; i++)
	  	if (ownersList[i].equals(piOwner)) {
	  		isOwner = true;
	  		break;
	  	}

	  if (isOwner)
	  		return true;

	  boolean isInstantiator = false;
	  String initiators = ((PINotificationData)data).procInstInitiator.toLowerCase ();
	  // This is a substring test, so a filter owner contained in a longer initiator name also
	  // matches; for example "ann" matches inside "Joanne".
	  if (initiators.indexOf (piOwner.toLowerCase()) != -1)
	  		isInstantiator = true;

	  if (isOwner || isInstantiator)
	  		return true;
	  else
	  		return false;

    } catch (NullPointerException e) {
      dLog.prnEx(e, "evaluate: ");
      return false;
    }
  }
}
