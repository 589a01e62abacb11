/*
 * Posts notifications over JMS and then, if trigger handling is enabled, multicasts each process
 * definition notification to the cluster to refresh its trigger cache. The JMS post comes first,
 * so if it throws ServerOperationFailed, no multicast is sent.
 */
package com.belnonex.iflow.serveree.impl.common;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.serveree.impl.serverimpl.ClusterSynchronizationHelper;

import java.util.Vector;

public class NotificationPoster
{
	public static void sendObjectMessage(Vector niList) throws ServerOperationFailed
	{
		JmsMessagePoster.sendObjectMessage(niList);

		if(BaseSystemEnvironment.vTriggerHandleEnabled)
		{
			for(int i=0; i<niList.size(); i++)
			{
				// Every element must be a NotificationData, and those with event class 1 must also
				// be PDNotificationData, or the casts throw ClassCastException.
				NotificationData nd = (NotificationData)niList.elementAt(i);
				// event class 1 carries process definition notifications
				if(nd.eventClass == 1)
					ClusterSynchronizationHelper.sendMultiCastForUpdateTriggerCache((PDNotificationData)nd);
			}
		}
	}

	public static void sendObjectMessage(NotificationData nd) throws ServerOperationFailed
	{
		JmsMessagePoster.sendObjectMessage(nd);

		if(BaseSystemEnvironment.vTriggerHandleEnabled && nd.eventClass == 1)
			ClusterSynchronizationHelper.sendMultiCastForUpdateTriggerCache((PDNotificationData)nd);
	}
}
