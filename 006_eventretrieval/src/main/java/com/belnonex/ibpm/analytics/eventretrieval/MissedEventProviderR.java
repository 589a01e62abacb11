package com.belnonex.ibpm.analytics.eventretrieval;

import com.belnonex.ibpm.analytics.events.CommonEvent;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
* This is the remote interface for the MissedEventProvider.
*/
public interface	MissedEventProviderR
			extends EJBObject
{
	/**
	* This method is used to set the time range for which batches of
	* events are retrieved.
	*
	*@param startTime - The start time.
	*@param endTime - The end time. 
	*/
	void setTimeRange(long startTime, long endTime)throws RemoteException;

	/**
	* This method is used to set the start time from when the
	* batch is needed.
	*
	*@param startTime - The start time
	*/
	void setStartTime(long startTime)throws RemoteException;

	/**
	* This method is used to set the end time to which the
	* batch is needed.
	*
	*@param endTime - The end time.
	*/
	void setEndTime(long endTime)throws RemoteException;

	/**
	* This method is used to retrieve the batch
	* of events for the time range set through
	* the setTimeRange method.
	*/
	CommonEvent[] retrieveEventBatch()throws RemoteException,ServerOperationFailed;

}
