package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.TWFFilter;

/**
 * Interface of <code>TWFElementIterator</code>. Used to iterate through calendars.
 */
public interface TWFElementIterator 
{
	/**
	 * @return the current filter settings
	 * @throws ServerOperationFailed 
	 */
	TWFFilter filter() throws ServerOperationFailed;

	/**
	 * @return an estimate of the number of objects according to the filter settings
	 * @throws ServerOperationFailed 
	 */
	int estimateCount() throws ServerOperationFailed;

	/**
	 * @return an <code>IteratorElement</code> for the next Element in the
	 *         list of objects, which is ordered by server internal id, or null if there aren't any left
	 * @throws ServerOperationFailed 
	 */
	IteratorElement[] getNextN(long number) throws ServerOperationFailed;

	/**
	 * @return the next batch of entries of max. 'patchsize' objects with an id > objectId
	 * @throws ServerOperationFailed 
	 */
	IteratorElement[] getNextBatch(long objectId, int patchSize) throws ServerOperationFailed;

	/**
	 * @return the previous batch of entries of max. 'patchsize' objects with an id < objectId
	 * @throws ServerOperationFailed 
	 */
	IteratorElement[] getPreviousBatch(long objectId, int patchSize) throws ServerOperationFailed;

	/**
	 * Sets the server internal id of the object of this iterator.
	 * @throws ServerOperationFailed 
	 */
	void setObjectId(long objectId) throws ServerOperationFailed;

	/**
	 * @return the server internal id of the calendar
	 * @throws ServerOperationFailed 
	 */
	long getObjectId() throws ServerOperationFailed;

	/**
	 * @param calledByGroupIterator tells the <code>TWFCalendarIterator</code> whether
	 *        it is called by a <code>TWFGroupElementIterator</code> or not
	 */
	void useGroups(boolean calledByGroupIterator);
	
  /**
   * Close the list of objects. This allows the implementation of the iterator to release any
   * resources which have been allocated for the cursor.
   * @param listName name of the cursor which should be closed
   */
	void closeList(String listName) throws ServerOperationFailed;

}
