/*
 * Holds one list of workflow objects (plans, process instances or work items) that a session opens
 * by filter number, pages through in batches from the server, and keeps current from server
 * notifications. Callers first queue conditions with addFilter and addSortOrder; openBatchedList
 * then validates the filter and the queued fields, optionally registers an NtfxFilterer and a
 * listener, opens a server iterator and clears the queue. getNextBatch and getPreviousBatch turn
 * each row table from that iterator into a PlanImpl, ProcessInstanceImpl, WorkItemImpl or
 * CompletedWrkItmImpl, chosen by the filter. receivedNtfx routes events by the type set from the
 * filter, updates the object table in normal mode and tells the registered listeners. The open,
 * close, fetch, lookup and event methods lock on the session's synchronizer; the queuing methods
 * and the two unsupported ones do not.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.dataobjects.ListFieldValues;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.impl.notificationimpl.AllPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.AllPINFE;
import com.belnonex.iflow.server.impl.notificationimpl.AllWINFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerIPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerPDNFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerPINFE;
import com.belnonex.iflow.server.impl.notificationimpl.OwnerWINFE;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The list object itself is handed to its NtfxFilterer as the notification listener, so server
 * events for an open list arrive through receivedNtfx.
 */
public class WFObjectListImpl implements WFObjectList {
	
	/**
	 * Holds the filter values that are passed in from the users
	 */
	private int _filter;
	
	/**
	 * Session context string taken at construction and passed to every server open and close of
	 * the iterator.
	 */
	private String _context;	
	
	/**
	 * Hash table to hold the list of objects that pass through
	 * the filter.
	 */
	private Hashtable _objectTable = new Hashtable();
	
	/**
	 * A Vector implementation of _objectTable.
	 */
	private Vector _objectsVector;
	
	/**
	 * Holds the WFObjectListListeners that listen to the
	 * events happening in this list.
	 */
	private Vector _wfObjectListListeners = new Vector();
	
	/**
	 * Reference to the Filterer class that is used to filter out
	 * unneccesary notifications
	 */
	private NtfxFilterer _ntfxFilterer;
	
	/**
	 * Reference to the WFSessionImpl
	 */
	private WFSessionImpl _wfSession;
	
	/**
	 * Server-side cursor for the open list; getBatch throws while it is null. A new open closes
	 * the previous one first, and closeList closes it only when _filter is not INIT_FILTER.
	 */
	private Iterator _batchedIterator = null;

        /**
         * Queues filled by the two addFilter and two addSortOrder methods and emptied after the
         * next successful open. One addFilter call can queue two SelectElement entries (see the
         * due-date case there).
         */
        private Vector fieldSelectFilters = new Vector();
        private Vector udaSelectFilters = new Vector();
        private Vector fieldSortOrders = new Vector();
        private Vector udaSortOrders = new Vector();
        /**
         * One counter shared by both addSortOrder methods, so field and UDA sort keys get a single
         * interleaved sequence: a field sort, then a UDA sort, then another field sort get 0, 1
         * and 2. Reset to 0 after each successful open.
         */
        private int orderSequence = 0;
        private static final int LIST_MODE_NONE = 0;
        private static final int LIST_MODE_NORMAL = 1;
        private static final int LIST_MODE_BATCH = 2;
        /**
         * Within this class only openBatchedList (to BATCH) and closeList or a reopen (to NONE)
         * assign it; getObject, estimateCount and the change handlers branch on it.
         */
        private int currentListMode = LIST_MODE_NONE;
		
	/**
	 * Each VALID_* array lists the list-field ids a filter family accepts; checkFilterAndFields
	 * scans them linearly, so the order inside an array does not matter. This one serves filters
	 * 8, 9 and 17 for both conditions and sorts.
	 */
	private static final int[] VALID_PLAN_FILTER_FIELDS = new int[]{0, 2, 4, 1, 3};
	private static final int[] VALID_ARCHIVED_PLAN_FILTER_FIELDS = new int[]{0, 2};
        private static final int[] VALID_ARCHIVED_PLAN_SORT_FIELDS = new int[]{0};
        private static final int[] VALID_PROCESS_SORT_FIELDS = new int[] {0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 39};
        /**
         * Used for filter 21 only; it is VALID_PROCESS_SORT_FIELDS without field 10.
         */
        private static final int[] VALID_ERROR_PROC_SORT_FIELDS = new int[] {0, 2, 3, 5, 6, 7, 8, 9, 11, 12, 13, 39};
	/**
	 * Condition fields for process filters 0 to 5 and 21.
	 */
	private static final int[] VALID_PROCESS_FILTER_FIELDS = new int[]{0, 2, 3, 5, 6, 7, 8, 9, 10, 11, 12, 13, 31, 39, 41};
	private static final int[] VALID_ARCHIVED_PROC_FILTER_FIELDS = new int[]{0, 5, 11, 9, 10};
	private static final int[] VALID_ARCHIVED_PROC_SORT_FIELDS = new int[]{5};
        
	/**
	 * Used for both conditions and sorts on filters 6, 7, 10, 11, 12 and 14.
	 */
	private static final int[] VALID_WORKITEM_FILTER_FIELDS = new int[]{0, 2, 3, 5, 6, 11, 12, 7, 8, 9, 14, 15, 16, 17, 18, 19, 20, 34} ;
        /**
         * Used for both conditions and sorts on filters 23 and 24.
         */
        private static final int[] VALID_FUTURE_WORKITEM_FILTER_FIELDS = new int[]{0, 2, 3, 5, 6, 11, 12, 7, 8, 9, 14, 15, 18, 19, 20} ;
	/**
	 * The single sort field allowed for filters 13 and 22.
	 */
	private static final int[] VALID_COMPLETED_WORKITEM_SORT_FIELDS = new int[]{19};
        /**
         * Condition fields allowed for filter 22.
         */
        private static final int[] VALID_COMPLETED_WORKITEM_FILTER_FIELDS = new int[] {15,31,6,17};
        
        /**
         * Filters that refuse any UDA condition: when udaSelects is non-empty and the filter is
         * listed here, checkFilterAndFields returns false before the per-filter checks. Queued UDA
         * sort orders are not checked against this list.
         */
        private static final int[] INVALID_FILTER_FOR_UDA_SEARCH = new int[] {16, 13, 8, 17, 9, 15}; 
                    
		
        /**
         * Leaves _wfSession null and _filter at 0 rather than INIT_FILTER; every method that locks
         * on _wfSession.getSynchronizer() needs a session.
         */
        public WFObjectListImpl(){
            Log.println(2,"WFObjectListImpl(): Inside Constructor");
        }
        
	/**
	 * Captures the session and its context and marks the list as not yet opened with INIT_FILTER.
	 */
	public WFObjectListImpl(WFSessionImpl wfSession){	
		Log.println(2,"WFObjectListImpl(): Inside Constructor");
		_wfSession = wfSession;
		_context = _wfSession.getContext();
		_filter = INIT_FILTER;
	}
	
	/**
	 * Looks up by id only in LIST_MODE_NORMAL. In the other modes it builds and logs an exception
	 * without throwing it, so the caller gets null, the same result as an id absent from the
	 * table.
	 */
	public Object getObject(long id)
	{
		// Same lock receivedNtfx holds, so a lookup never runs while an event handler is changing
		// the table.
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.getObject(" + id + "): Started");
			Object obj = null;
			if(currentListMode == LIST_MODE_NORMAL){
				// Boxing to Long matches the keys the add handlers put in, so a lookup by the same
				// long value finds the entry.
				obj = getObjectTable().get(new Long(id));
			}
			else if(currentListMode == LIST_MODE_NONE){
				ModelException sof = new ModelException(19505);
				Log.println(0,"WFObjectListImpl.getObject: "+ sof);
			}
			else if (currentListMode == LIST_MODE_BATCH){
				ModelException innerMe = new ModelException(23057);
				innerMe.setParam(0, "ibpm23057.param.1");
				ModelException me = new ModelException(10350, innerMe);
				Log.println(0,"WFObjectListImpl.getObject: "+ me);
			} 
			
			Log.println(2,"WFObjectListImpl.getObject(): Completed");
			return obj;
		}
	}
	
	/**
	 * Open without notifications; this path also accepts filters 23 and 24, which validFilter
	 * rejects when notifications are requested.
	 */
	public	void openBatchedList(int filter) throws ModelInternalException, WFInternalException, WFServerException {
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.openBatchedList(" + filter + "): Started");
                        openBatchedList(filter, null, false);
			Log.println(2,"WFObjectListImpl.openBatchedList(): Completed");
		}
	}

	/**
	 * Opens the list and registers listener for change events; a null listener throws 19508, and
	 * filters 23 and 24 throw 18090 here.
	 */
	public	void openBatchedListWithNotification(int filter, WFObjectListListener listener) throws ModelInternalException, WFInternalException, WFServerException {
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.openBatchedListWithNotification(" + filter + "): Started");
                        openBatchedList(filter, listener, true);
			Log.println(2,"WFObjectListImpl.openBatchedListWithNotification(): Compelted");
		}
	}
       
	/**
	 * The order of steps matters. The filter is validated before _filter is overwritten, the
	 * filterer is registered with the server before the query runs, and the queued conditions are
	 * cleared last. If checkFilterAndFields or the open call throws, the queued conditions stay
	 * for the next attempt. The notification registration is undone when checkFilterAndFields
	 * throws, and is already in place when the open call throws.
	 */
	private	void openBatchedList(int filter, WFObjectListListener listener, boolean withNotification) throws ModelInternalException, WFInternalException, WFServerException {
            synchronized(_wfSession.getSynchronizer())
		{
			// The two names only choose the log prefix.
			String methodName = "WFObjectListImpl.openBatchedList";
                        if (withNotification)
                        {
                            methodName = "WFObjectListImpl.openBatchedListWithNotification";
                        }
			Log.println(2,methodName);

			// Check whether filter is valid
			if (!validFilter(filter, withNotification)){
				ModelInternalException sof = new ModelInternalException(18090);
				sof.setParam(0, filter);
				Log.println(0,methodName + ": " + sof);
				throw sof;
			}
                        // Checked after the filter, so a bad filter reports 18090 even when the
                        // listener is also missing.
                        if (withNotification && listener == null) {
                            ModelInternalException sof = new ModelInternalException(19508);
                            sof.setParam(0, "ibpm19508.param.11");
                            Log.println(0, methodName + ": " + sof);
                            throw sof;
                        }

			// Assigned before the listener is added, because addWFObjectListListener reads _filter
			// to skip filters 23 and 24; with the old value a listener could be dropped if the
			// previous open used 23 or 24.
			_filter = filter;
			
			// Check and add the listener to the notification server	
                        if (withNotification) {
                            String userName = null;
                            // A failure to read the user name is only logged; the filter
                            // expression is then built with a null user name.
                            try {
                                userName = _wfSession.getUserName();
                            }
                            catch (ModelInternalException mie) {
                                Log.println(0, "WFObjectListImpl.openBatchedList: "+mie);
                            }

                            // getNtfxFilterExp gives at most one notification filter object for
                            // this filter, and an empty vector for values its switch does not
                            // list.
                            _ntfxFilterer = new NtfxFilterer(getNtfxFilterExp(filter, userName)); 
                            _ntfxFilterer.addNtfxListener(this);

                            // setType must follow, so receivedNtfx sends events to the plan,
                            // process or work item handler; setType runs only on this notification
                            // path, so a plain open leaves _type unchanged.
                            _wfSession.getServer().addNtfxFilterer(_ntfxFilterer, _ntfxFilterer);
                            setType(filter);
			    this.addWFObjectListListener(listener);
                        } // withNotification
			
			// Populate list
			setObjectTable(new Hashtable());
			_objectsVector = new Vector();

                        // Copies the queued Vectors into typed arrays for the check and the server
                        // call.
                        SelectElement[] fieldSelects = new SelectElement[fieldSelectFilters.size()];
                        for (int i = 0; i < fieldSelectFilters.size(); i++) {
                            fieldSelects[i] = (SelectElement)fieldSelectFilters.elementAt(i);
                        }

                        UdaSelectElement[] udaSelects = new UdaSelectElement[udaSelectFilters.size()];
                        for (int i = 0; i < udaSelectFilters.size(); i++) {
                            udaSelects[i] = (UdaSelectElement)udaSelectFilters.elementAt(i);
                        }

                        OrderByElement[] fieldOrder = new OrderByElement[fieldSortOrders.size()];
                        for (int i = 0; i < fieldSortOrders.size(); i++) {
                            fieldOrder[i] = (OrderByElement)fieldSortOrders.elementAt(i);
                        }

                        // Checks each queued condition and sort field against the lists allowed
                        // for the filter. UDA sort orders are converted only after this check,
                        // since checkFilterAndFields does not take them.
                        if (!checkFilterAndFields(filter, fieldSelects, udaSelects, fieldOrder)) {
                            ModelInternalException sof = new ModelInternalException(18090);
                            sof.setParam(0, filter);
                            Log.println(0,methodName + ": " + sof);
                            // Undoes only what this call registered, the listener and the
                            // filterer; _filter keeps the new value and the table stays replaced.
                            if (withNotification) {
                                removeWFObjectListListener(listener);
                                try {
                                    _wfSession.getServer().removeNtfxFilterer(_ntfxFilterer);
                                } catch (Exception e) {
                                    // errors are ignored and the NtfxFilterer object is discarded
                                }
                                _ntfxFilterer = null;
                            }
                            throw sof;
                        }

                        UdaOrderByElement[] udaOrder = new UdaOrderByElement[udaSortOrders.size()];
                        for (int i = 0; i < udaSortOrders.size(); i++) {
                            udaOrder[i] = (UdaOrderByElement)udaSortOrders.elementAt(i);
                        }                        

			ElementIteratorProxy ei = null;
			// A list that is still open is closed and the mode reset before the next one opens, so
			// a reopen without closeList does not leave the old server cursor open. If the open
			// below throws, the mode stays NONE and _batchedIterator stays null.
			if (_batchedIterator != null) {
				_batchedIterator.closeList(_context);
				_batchedIterator = null;
				currentListMode = LIST_MODE_NONE;
			}
					        // The server query receives every queued condition and sort; the
					        // Iterator keeps the filter along with the server handle it returns.
					        ei = _wfSession.openListCompositeFilter(filter,fieldSelects, udaSelects, fieldOrder, udaOrder, _context);
			_batchedIterator = new Iterator(ei, filter);

                        // The next list starts from no conditions and sort sequence 0.
                        fieldSelectFilters.removeAllElements();
                        udaSelectFilters.removeAllElements();
                        fieldSortOrders.removeAllElements();
                        udaSortOrders.removeAllElements();
                        orderSequence = 0;

                        // Batch mode is what estimateCount requires, and it makes the change
                        // handlers build objects from events instead of using the table.
                        currentListMode = LIST_MODE_BATCH;
                }
	}

	/**
	 * Sequential fetch from the iterator's current position. Unlike the id-based variants it
	 * returns null rather than an empty array when nothing comes back; it does not lock itself,
	 * and getBatch takes the lock.
	 */
	public Object[] getNextBatch(int batchSize) throws ModelInternalException, WFInternalException, WFServerException {
		return getBatch(-1, batchSize, BATCH_TYPE_NEXT);
	}

	/**
	 * Id-anchored fetch; the lock here is reentrant with the one getBatch takes.
	 */
	public Object[] getNextBatch(long startId, int howMany) throws ModelInternalException, WFInternalException, WFServerException {
		Object[] objects;
		synchronized(_wfSession.getSynchronizer())
		{
			objects = getBatch(startId, howMany, BATCH_TYPE_NEXT_ID);
		}
		return objects;		
	}

	/**
	 * Fetches up to howMany objects ending at endId; how endId bounds the batch is decided by the
	 * Iterator.
	 */
	public Object[] getPreviousBatch(long endId, int howMany) throws ModelInternalException, WFInternalException, WFServerException {
		Object[] objects;
		synchronized(_wfSession.getSynchronizer()) {
			
			objects = getBatch(endId, howMany, BATCH_TYPE_PREVIOUS);
		}
		return objects;
	}

        /**
         * Selects which Iterator call getBatch makes.
         */
        private static final int BATCH_TYPE_NEXT = 0;
        private static final int BATCH_TYPE_NEXT_ID = 1;
        private static final int BATCH_TYPE_PREVIOUS = 2;

	/**
	 * Checks that a list is open and that howMany is within 1 to 2000, fetches raw rows, then
	 * wraps each row according to the current _filter. For example, after opening filter 3, a
	 * request for 50 gives up to 50 ProcessInstanceImpl objects; with filter 13 or 22 each row
	 * becomes a CompletedWrkItmImpl set to STATE_COMPLETED.
	 */
	private Object[] getBatch(long id, int howMany, int batchType) throws ModelInternalException, WFInternalException, WFServerException {
		synchronized(_wfSession.getSynchronizer()) {

			String method = "WFObjectListImpl.getBatch";
			if (batchType == BATCH_TYPE_NEXT || batchType == BATCH_TYPE_NEXT_ID)
				method = "WFObjectListImpl.getNextBatch";
			else if (batchType == BATCH_TYPE_PREVIOUS)
				method = "WFObjectListImpl.getPreviousBatch";

			Log.println(2,method);
			// check list open
			if (_batchedIterator == null)
			{
				ModelInternalException sof = new ModelInternalException(19505);
				Log.println(0, method + ": " + sof);
				throw sof;
			}
			
			// Check if howMany is a value between 1-2000
			if (howMany < 1 || howMany > 2000)
			{
				ModelInternalException sof = new ModelInternalException(19508);
				sof.setParam(0, "ibpm19508.param.15");
				sof.setParam(1, howMany);
				Log.println(0, method + ": " + sof);
				throw sof;
			}

			Hashtable[] batchOfHashtables = null;
			if (batchType == BATCH_TYPE_NEXT) {
    			        batchOfHashtables = _batchedIterator.getNextN(howMany);
 				// Only the sequential fetch turns an empty result into null; the id-based fetches
 				// use what the iterator returned as is.
 				if(batchOfHashtables == null || batchOfHashtables.length <=0) {
 				    return null;
 				}
                        }
			else if (batchType == BATCH_TYPE_NEXT_ID)
			        batchOfHashtables = _batchedIterator.getNextBatch(id, howMany);
			else if (batchType == BATCH_TYPE_PREVIOUS)
				batchOfHashtables = _batchedIterator.getPreviousBatch(id, howMany);

			// The result keeps the iterator's order and length, one wrapper per row.
			Object[] batchOfObjects = new Object[batchOfHashtables.length];
			for (int i=0; i< batchOfHashtables.length; i++) {

				// The tests run in order and the first match wins; _filter does not change inside
				// the loop, so every row in a batch gets the same wrapper type.
				if (_filter == 8 || _filter == 9 || _filter == 17 || _filter == 15)
				{
					Plan plan = new PlanImpl(batchOfHashtables[i], _wfSession, _filter);
					batchOfObjects[i] = plan;
					continue;
				}
					
				if (_filter == 0 || _filter == 1 || _filter == 2 || _filter == 3 || _filter == 4 || _filter == 5
					|| _filter == 21 || _filter == 16)
				{
					ProcessInstance pi = new ProcessInstanceImpl(batchOfHashtables[i], _wfSession, _filter);
					batchOfObjects[i] = pi;
					continue;
				}

				// validWorkItemFilter covers 6, 7, 10, 11, 12 and 14; 23 and 24 are added here
				// because they also use WorkItemImpl.
				if (validWorkItemFilter(_filter) || _filter == 23 || _filter == 24)
				{
					WorkItem wi = new WorkItemImpl(batchOfHashtables[i], _wfSession);
					batchOfObjects[i] = wi;
					continue;
				}
				
				if (_filter == 13)
				{
					// Completed rows are set to STATE_COMPLETED after construction; filters 13 and
					// 22 take the same path.
					WorkItem wi = new CompletedWrkItmImpl(batchOfHashtables[i], _wfSession);
					((CompletedWrkItmImpl)wi).setState(WorkItem.STATE_COMPLETED);
					batchOfObjects[i] = wi;
					continue;
				}

				if (_filter == 22)
				{
					WorkItem wi = new CompletedWrkItmImpl(batchOfHashtables[i], _wfSession);
					((CompletedWrkItmImpl)wi).setState(WorkItem.STATE_COMPLETED);
					batchOfObjects[i] = wi;
					continue;
				}
			}
			return batchOfObjects;
		}
	}

        /**
         * Maps the filter to PLAN, PROCESSINSTANCE or WORKITEM for receivedNtfx, grouping the
         * numbers the same way getBatch does. Any other filter leaves _type unchanged, so it keeps
         * the value from an earlier notification open, or its initial 0, which receivedNtfx
         * ignores.
         */
        private void setType(int filter) throws WFServerException, WFInternalException, ModelInternalException {
            switch(filter) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 21:
                this._type = PROCESSINSTANCE;
               break;
            case 6:
            case 7:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 22:
               this._type = WORKITEM;
               break;
            case 8:
            case 9:
            case 15:
            case 17:
                this._type = PLAN;
		break;
            default:
               break;
         }
      }
        
	/**
	 * Closes without touching listeners or the registered filterer.
	 */
	public void closeList() throws WFInternalException, WFServerException {
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.closeList(): Started");
			closeList(null, false);
			Log.println(2,"WFObjectListImpl.closeList(): Completed");
		}
	}

        /**
         * Also removes the given listener and unregisters the filterer; a null listener throws
         * 19508 as a WFInternalException.
         */
        public void closeListWithNotification(WFObjectListListener listener) throws WFInternalException, WFServerException {
            synchronized(_wfSession.getSynchronizer()) {
                Log.println(2,"WFObjectListImpl.closeListWithNotification(): Started");
                closeList(listener, true);
                Log.println(2,"WFObjectListImpl.closeListWithNotification(): Completed");
            }
        }

        /**
         * While _filter is still INIT_FILTER nothing was opened, so only the mode is reset.
         * Otherwise it closes the server iterator and drops the objects and the iterator. _filter
         * is not reset, so a second close skips the iterator close because the iterator is null,
         * and still replaces the table.
         */
        private void closeList(WFObjectListListener listener, boolean withNotification) throws WFInternalException, WFServerException {
            synchronized(_wfSession.getSynchronizer()) {
                String methodName = "WFObjectListImpl.closeList";
                if (withNotification) {
                    methodName = "WFObjectListImpl.closeListWithNotification";
                }
                Log.println(2,methodName);

                if (withNotification && listener == null) {
                    Log.println(0, methodName + ": invalid param");
                    WFInternalException wie = new WFInternalException(19508);
                    wie.setParam(0, "ibpm19508.param.11");
                    throw wie;
                }

                if (_filter != INIT_FILTER){
                    if (_batchedIterator != null)
                    {
                        // The server cursor is closed before the local references are dropped.
                        _batchedIterator.closeList(_context);
                    }

                    // Only the notification variant undoes the listener and filterer registration
                    // made at open; closeList alone leaves both in place.
                    if (withNotification) {

                        // Remove Listener
                        removeWFObjectListListener(listener);
                        // Remove Filterer
                        if (_ntfxFilterer != null){
                            Log.println(2, "NtfxFilterer.remove");
                            try
                            {
                                // remove NtfxFilterer from the notification filter server
                                _wfSession.getServer().removeNtfxFilterer(_ntfxFilterer);
                            }
                            catch(Exception e)
                            {
                                // errors are ignored and the NtfxFilterer object is discarded
                            }
                        }

                        // Cleared even if removal failed, so a later close does not try again.
                        _ntfxFilterer = null;
                   } // withNotification

                    setObjectTable(new Hashtable());
                    _objectsVector = null;
                    // With the iterator null, getBatch throws 19505 until the next open.
                    _batchedIterator = null;
                }

                // Reset in every case, including a list that was never opened.
                currentListMode = LIST_MODE_NONE;
            }
        }

	/**
	 * Null is logged and ignored. Filters 23 and 24 return early, so no listener is stored for
	 * those lists; the test reads _filter, so it depends on the most recent open. A listener added
	 * twice is stored twice and receives each event twice.
	 */
	public void addWFObjectListListener(WFObjectListListener listener) 
	{
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.addWFObjectListListener(): Started");
			if (listener == null) {
				Log.println(0, "WFObjectListImpl.addWFObjectListListener: " + listener);
			}
			else {
				switch (_filter) {
				case 23:
				case 24:
					return;
				default:
					_wfObjectListListeners.addElement(listener);
				}
			}
			Log.println(2,"WFObjectListImpl.addWFObjectListListener(): Completed");
		}
	}
	
	/**
	 * Vector.removeElement removes only the first match, so a listener added twice needs two
	 * calls.
	 */
	public void removeWFObjectListListener(WFObjectListListener listener) 
	{
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.removeWFObjectListListener(): Started");
			if (listener == null) {
				Log.println(0, "WFObjectListImpl.removeWFObjectListListener: " + listener);
			}
			else {
				_wfObjectListListeners.removeElement(listener);
			}
			Log.println(2,"WFObjectListImpl.removeWFObjectListListener(): Completed");
		}

	}

	/**
	 * Events whose application container id differs from the session's chosen one are dropped,
	 * unless the chosen value is -1, which accepts all. The event then goes to the handler for
	 * _type, which setType fixed at the notification open.
	 */
	public void receivedNtfx (NtfxEvent event)
	{
		synchronized(_wfSession.getSynchronizer())
		{
			Log.println(2,"WFObjectListImpl.receivedNtfx(): Started");
	
			// Before processing the event, check whether application container id matches with configured one
			if (_wfSession.getChoosenApplcation() != -1 && event.getApplicationContainerId() != _wfSession.getChoosenApplcation()) {
				return;
			}
	
			if (_type == WORKITEM)
			{
				handleWIEvent(event);
			}
			else if (_type == PROCESSINSTANCE)
			{
				handleProcessInstanceEvent(event);
			}
			else if (_type == PLAN)
			{
				handlePlanEvent(event);
			}
			Log.println(2,"WFObjectListImpl.receivedNtfx(): Completed");
		}
	}

	/**
	 * Consults the table only; in batch mode the table stays empty, so this returns false and
	 * callers take the add path.
	 */
	private boolean isObjectInList(NtfxEvent event)
	{
		// Check if the objectId is already in the hashtable
		long id = event.getObjectId();
		return getObjectTable().get(new Long(id)) != null;
	}

	/**
	 * Event type 0 adds, 1 removes and 2 depends on the filter. For type 2, filter 9 modifies;
	 * filter 8 modifies the session user's own plan, and for other owners adds or modifies in
	 * state 1 and removes in state 3; filter 17 adds or modifies in states 2 and 3 and removes in
	 * state 1. Other event types, and type 2 for filter 15, do nothing.
	 */
	private void handlePlanEvent(NtfxEvent event)
	{
		try {
			switch (event.getType()) {
				case 0:
					addPlanToList(event);
					break;
				case 1:
					removePlanFromList(event);
					break;
				case 2:
					if (_filter == 9) {
						modifyPlanInList(event);
					}
					if (_filter == 8) {
						// getUserName can throw ModelInternalException, which is caught below and
						// skips the rest of this event.
						String listUser = _wfSession.getUserName();
						String planOwner = event.getObjectOwner();
						// Example: with filter 8, a type 2 event in state 3 for another user's
						// plan removes it, while the same event for the user's own plan is
						// reported as modified.
						if (planOwner.equals(listUser))		
							modifyPlanInList(event);
						else {
							int state = event.getObjectState();
							if (state == 1) {
								if (!isObjectInList(event))
									addPlanToList(event);
								else
									modifyPlanInList(event);
							}
							else if (state == 3) {
								removePlanFromList(event);
							}
						}
					}
					if (_filter == 17) {
						int state = event.getObjectState();
						if (state == 3 || state == 2) {
							if (!isObjectInList(event))
								addPlanToList(event);
							else
								modifyPlanInList(event);
						}
						else if (state == 1) {
							removePlanFromList(event);
						}
					}					
					break;
				default :
					break;
			}
		}
		catch (ModelInternalException mie) {
			Log.println(0, "WFObjectListImpl.handlePlanEvent: "+mie);
		}
	}

	/**
	 * Builds a PlanImpl from the event fields; on ModelException it logs and returns null, which
	 * callers pass on as is.
	 */
	private Plan createPlan(NtfxEvent event)
	{
		Plan plan = null;
		try {
			plan = new PlanImpl(_wfSession, event.getObjectId(), event.getObjectName(), event.getObjectState(), event.getObjectOwner(), event.getMajorVersion(), event.getMinorVersion());
		}
		catch (ModelException mie) {
			Log.println(0, "WFObjectListImpl.createPlan: "+mie);
		}
		return plan;
	}

	/**
	 * In normal mode put returns the previous entry for the id, and listeners hear objectAdded
	 * only when there was none. In batch mode obj stays null, so every add event is reported.
	 */
	private void addPlanToList(NtfxEvent event)
	{
		Plan plan = createPlan(event);
		// Add to _objectHashTable.
		long id = event.getObjectId();
		Object obj = null;
                if (currentListMode == LIST_MODE_NORMAL) {
                    obj = getObjectTable().put(new Long(id), plan);		
                    _objectsVector.addElement(plan);
                }
		// Notify listeners
		if (_wfObjectListListeners != null && obj == null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++) {
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectAdded(plan);
			}
		}
	}

	/**
	 * In batch mode listeners receive a plan rebuilt from the event; in normal mode they receive
	 * the entry removed from the table, which is null when the id was not listed. Listeners are
	 * called in either case.
	 */
	private void removePlanFromList(NtfxEvent event)
	{
		Object obj = null;

		// Propagate 
		long id = event.getObjectId();
                if (currentListMode == LIST_MODE_BATCH) {
                    obj = createPlan(event);
                }
                else if (currentListMode == LIST_MODE_NORMAL) {
                    obj = getObjectTable().remove(new Long(id));
                    _objectsVector.remove(obj);
		}
		
		// Notify Listener
		if (_wfObjectListListeners != null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++) {
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectRemoved(obj);
			}
		}
	}
	
	/**
	 * Reports a fresh plan built from the event. In normal mode the new plan is appended to the
	 * vector, and the table is not touched here.
	 */
	private void modifyPlanInList(NtfxEvent event)
	{
		Plan plan = createPlan(event);

		// add to _objectsVector
                if (currentListMode == LIST_MODE_NORMAL) {
                    _objectsVector.addElement(plan);            
                }
                // Notify Listener
		if (_wfObjectListListeners != null) {
			for (int i = 0; i < _wfObjectListListeners.size(); i++) {
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectModified(plan);
			}
		}
	}

	/**
	 * Type 0 adds, except for filters 2, 5 and 21, which ignore it; type 1 removes and type 2
	 * modifies. Type 5 is decided by the filter and state pairs below: the first group adds or
	 * updates, the second removes, and the third adds or updates filters 0 and 3 in state 8. Pairs
	 * in no group are ignored.
	 */
	private void handleProcessInstanceEvent(NtfxEvent event)
	{
		int state = event.getObjectState();
		switch (event.getType()) {
			case 0:
				if (_filter == 2 || _filter == 21 || _filter == 5)
					return;
				else
					addProcessToList(event);
				break;
			case 1:
				removeProcessFromList(event);
				break;
			case 2:
                            modifyProcessInList(event);
                            break;
			case 5:
			    // Each line is one filter-and-state pair, since && binds tighter than ||. Example:
			    // a type 5 event in state 7 updates or adds the instance on filters 0, 1, 3 and 4,
			    // but removes it on filters 2, 5 and 21.
			    if (_filter == 5 && state == 8 ||
				_filter == 2 && state == 8 ||
				_filter == 5 && state == 12 ||
				_filter == 2 && state == 12 ||
				_filter == 4 && state == 7 ||
				_filter == 1 && state == 7 ||
				_filter == 0 && state == 7 ||
				_filter == 0 && state == 12 ||
				_filter == 3 && state == 7 ||
				_filter == 3 && state == 12 ||
				_filter == 0 && state == 10 ||
				_filter == 1 && state == 10 ||
				_filter == 2 && state == 10 ||
				_filter == 3 && state == 10 ||
				_filter == 4 && state == 10 ||
				_filter == 5 && state == 10 ||
				_filter == 21 && state == 10 ||
				_filter == 2 && state == 11 ||
				_filter == 0 && state == 11 ||
				_filter == 5 && state == 11) {
                                if (isObjectInList(event)) 
                                    modifyProcessInList(event);
                                else
                                    addProcessToList(event);
                            }
			    else if (_filter == 4	&& state == 8 ||
			    _filter == 1	&& state == 8 ||
			    _filter == 1	&& state == 11 ||
			    _filter == 4	&& state == 11 ||
			    _filter == 4	&& state == 12 || 
			    _filter == 1	&& state == 12 || 
			    _filter == 5	&& state == 7 || 
			    _filter == 2	&& state == 7 ||
			    _filter == 21	&& state == 7) {
                                removeProcessFromList(event);
                            }
			    else if (_filter == 0	&& state == 8 || 
				    _filter == 3	&& state == 8) {
                                if (isObjectInList(event)) 
                                    modifyProcessInList(event);
                                else
                                    addProcessToList(event);
                            }
				break;
			default :
				break;
		}
	}
	
	/**
	 * Same pattern as createPlan: a ModelException is logged and null is returned to the caller.
	 */
	private ProcessInstance createProcessInstance(NtfxEvent event)
	{
		ProcessInstance pi = null;
		try {
                    pi = new ProcessInstanceImpl(_wfSession, event.getObjectId(), 
                                                 event.getObjectName(), event.getObjectInitiator(), 
                                                 event.getObjectState(), event.getPriority(),
                                                 event.getProcessTypeId());
		}
		catch (ModelException me) {
			Log.println(0, "WFObjectListImpl.createProcessInstance: "+me);
		}
		return pi;
	}

	/**
	 * As in addPlanToList, objectAdded fires only when the id was not in the table, or for every
	 * event outside normal mode. In normal mode the vector gets the instance even when the table
	 * already had one.
	 */
	private void addProcessToList(NtfxEvent event)
	{
		// replace in _objectHashTable
		long id = event.getObjectId();
		ProcessInstance pi = createProcessInstance(event);
		Object obj = null;
                if (currentListMode == LIST_MODE_NORMAL) {
                    obj = getObjectTable().put(new Long(id), pi);
                    _objectsVector.addElement(pi);
                }
		// Notify Listener
		if (_wfObjectListListeners != null && obj == null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++)
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectAdded(pi);
		}
	}
	
	/**
	 * Falls back to an instance rebuilt from the event whenever the table has none, so listeners
	 * receive a built object in batch mode and for ids that were not listed.
	 */
	private void removeProcessFromList(NtfxEvent event)
	{
		// remove from _objectHashTable
		Object obj = null;
		long id = event.getObjectId();
                if (currentListMode == LIST_MODE_NORMAL) {
                    obj = getObjectTable().remove(new Long(id));				
		}
		if (obj == null) {
                    obj = createProcessInstance(event);
                }
		// Notify Listener
		if(_wfObjectListListeners != null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++)
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectRemoved(obj);
		}
	}
	
	/**
	 * In normal mode it replaces the table entry for the id with a new instance built from the
	 * event, whether or not the id was listed, and reports that instance as modified.
	 */
	private void modifyProcessInList(NtfxEvent event)
	{
                ProcessInstance pi = createProcessInstance(event);

                // replace in _objectHashTable
		long id = event.getObjectId();
                if (currentListMode == LIST_MODE_NORMAL) {
                    getObjectTable().put(new Long(id), pi);
                    _objectsVector.addElement(pi);
                }
		// Notify Listener
		if (_wfObjectListListeners != null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++)
                            ((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectModified(pi);
		}
	}

	/**
	 * Types 0, 1 and 2 add, remove and modify directly. Type 5 runs every filter test in turn with
	 * no else: for filters 6 and 7, states -1 and 16 remove and other states modify; filters 10,
	 * 11 and 12 each add in one state and remove in a set of others; filters 13 and 22 add in
	 * state -1.
	 */
	private void handleWIEvent(NtfxEvent event)
	{
		int state = event.getObjectState();
		switch (event.getType())
		{
			case 0:
				addWorkItemToList(event);
				break;
			case 1:
				removeWorkItemFromList(event);
				break;
			case 2:
				modifyWorkItemInList(event);
				break;
			case 5:
				if (_filter == 6 || _filter == 7)
				{
					if (state == -1 || state == 16)
						removeWorkItemFromList(event);
					else
						modifyWorkItemInList(event);
				}	
				// Example: with filter 11 a state 3 event adds the item and a state 8 event
				// removes it; with filter 10 it is the other way round.
				if (_filter == 11 && state == 3)
					addWorkItemToList(event);
				if (_filter == 10 && state == 8)
					addWorkItemToList(event);
				if (_filter == 12 && state == 6)
					addWorkItemToList(event);
				if (_filter == 11 && (state == -1 || state == 16 || state == 4 ||
					state == 6 || state == 8 || state == 14 || state == 12))
					removeWorkItemFromList(event);
				if (_filter == 10 && (state == -1 || state == 16 || state == 4 || 
					state == 6 ||  state == 14 || state == 3)) 
					removeWorkItemFromList(event);
				if (_filter == 12 && (state == -1 || state == 16 || 
					state == 4 || state == 3 || state == 14 || state == 8))
					removeWorkItemFromList(event);
				if (_filter == 13 && (state == -1)) {
					addWorkItemToList(event);
				}
				if (_filter == 22 && (state == -1)) {
					addWorkItemToList(event);
				}
				break;
			default : // Ignore rest of the events
				break;
		}

	}
	
	/**
	 * Builds the row table WorkItemImpl reads, keyed by Integer field numbers, so an item made
	 * from an event goes through the same constructor as one made from a batch row. Any exception
	 * from the constructor is logged and null is returned.
	 */
	private WorkItem createWorkItem(NtfxEvent event)
	{
		WorkItem wi = null;

		// Generate a hashtable
		Hashtable workItemTable = new Hashtable();
		// Example: an event for object 7 in state 3 gives a table where key 1 maps to Long 7 and
		// key 7 maps to Integer 3.
		workItemTable.put(new Integer(2), event.getObjectName());
		workItemTable.put(new Integer(1), new Long(event.getObjectId()));
		workItemTable.put(new Integer(9), new Long(event.getObjectTimeStamp()));
		workItemTable.put(new Integer(10), event.getObjectAssignee());
		workItemTable.put(new Integer(11), new Long(event.getNodeInstanceId()));
		workItemTable.put(new Integer(12), new Long(event.getProcessId()));
		workItemTable.put(new Integer(7), new Integer(event.getObjectState()));
		workItemTable.put(new Integer(17), event.getProcessInstanceName());
		workItemTable.put(new Integer(20), event.getProcessInstanceTitle());
		workItemTable.put(new Integer(18), event.getPlanName());
		workItemTable.put(new Integer(19), event.getPlanIdentifier());
		workItemTable.put(new Integer(8), new Integer(event.getPriority()));
		workItemTable.put(new Integer(54), new Integer(event.getProcessTypeId()));

		// create a WorkItem
		try {
			wi = new WorkItemImpl(workItemTable,_wfSession);
		} catch(Exception e){
			  Log.println(0, "WFObjectListImpl.createWorkItem: " + e);
		}
		    
		return wi;
	}
	/**
	 * Keys the table by the id the new item reports; objectAdded fires only for ids that were not
	 * listed, or for every event outside normal mode.
	 */
	private void addWorkItemToList(NtfxEvent event)
	{
		Object obj = null;
		WorkItem wi = createWorkItem(event);
                if (currentListMode == LIST_MODE_NORMAL) {
                    obj = getObjectTable().put(new Long(wi.getId()), wi);
                    _objectsVector.addElement(wi);
                }
		// Notify Listener
		if (_wfObjectListListeners != null && obj == null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++){
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectAdded(wi);
			}
		}
	}
	
	/**
	 * In batch mode listeners get an item rebuilt from the event. In normal mode, when the id is
	 * listed, every listed item whose equals(niId, assignee) matches is updated in place, put
	 * again and appended; obj ends as the last updated item, or the original entry if none
	 * matched. If the id is not listed, listeners receive null.
	 */
	private void modifyWorkItemInList(NtfxEvent event)
	{
                Object obj = null;
                if (currentListMode == LIST_MODE_BATCH) {
                    obj = createWorkItem(event);
                }
                else if (currentListMode == LIST_MODE_NORMAL) {
                    //Get the element from the table and then modify the status
                    obj = getObjectTable().get(new Long(event.getObjectId()));
                    Enumeration values = null;
                    long piId = event.getProcessId();
                    long niId = event.getNodeInstanceId();
                    int state = event.getObjectState();
                    int ePriority = event.getPriority();
                    String assignee = event.getObjectAssignee();
                    WorkItem wi = null;
                    if (obj != null) {
                        values = getObjectTable().elements();
                        while (values.hasMoreElements()) {
                            wi = (WorkItem) values.nextElement();
                            //get Values from the WI
                            if (wi.equals(niId, assignee)) {
                                // If populate throws, the setters above have already changed the
                                // item, but it is neither put again nor appended.
                                try {
                                    NodeInstance ni = wi.getNodeInstance();				
                                    ni.setName(event.getObjectName());
                                    ((WorkItemImpl)wi).setCreationTime(event.getObjectTimeStamp());
                                    ((WorkItemImpl)wi).setNodeInstanceId(niId);
                                    ((WorkItemImpl)wi).setProcessInstanceId(piId);
                                    ((WorkItemImpl)wi).setAssignee(assignee);
                                    ((WorkItemImpl)wi).setState(state);
                                    ((WorkItemImpl)wi).setWiPriority(ePriority);
                                    ((WorkItemImpl)wi).populate();
                                    Long lwid = new Long(wi.getId());
                                    getObjectTable().put(lwid,wi);	
                                    _objectsVector.addElement(wi);
                                    obj = getObjectTable().get(lwid);
                                } catch (ModelException mie) {
                                    Log.println(0,"WFObjectListImpl.modifyWorkItemInList: " + mie);
                                }
                            }
                        }
                    }
                }
                // Notify Listener
                if (_wfObjectListListeners != null)
                {
                    for (int i = 0; i < _wfObjectListListeners.size(); i++){
                        ((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectModified(obj);
                    }
                }
	}
	
	/**
	 * Listeners are told only when an object was found or built: in normal mode an id missing from
	 * the table is not reported, and in LIST_MODE_NONE nothing is.
	 */
	private void removeWorkItemFromList(NtfxEvent event)
	{
		Object obj = null;
                if (currentListMode == LIST_MODE_BATCH) {
                    obj = createWorkItem(event);
                }
                else if (currentListMode == LIST_MODE_NORMAL) {
                    long wiId = event.getObjectId();
                    obj = getObjectTable().remove(new Long(wiId));
                    _objectsVector.remove(obj);
		}
		// Notify Listener
		if (_wfObjectListListeners != null && obj!= null)
		{
			for (int i = 0; i < _wfObjectListListeners.size(); i++){
				((WFObjectListListener) _wfObjectListListeners.elementAt(i)).objectRemoved(obj);
			}
                }
	}

	// ***************************************************************
	// Private Methods
	// ***************************************************************
	
	private boolean validFilter(int filter, boolean withNotification){

		// Filters 0 to 22 pass in both modes; 23 and 24 pass only without notifications. Anything
		// else, including INIT_FILTER, fails.
		switch(filter) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
			return true;
		default:
			break;
		}
		if (!withNotification)
		{
			switch(filter) {
			case 23:
			case 24:
				return true;
			default:
				break;
			}
		}
		return false;
	}
	
	/**
	 * True only for 6, 7, 10, 11, 12 and 14; getBatch uses it to choose WorkItemImpl.
	 */
	private boolean validWorkItemFilter(int filter)
	{
		 if (filter != 6 && filter != 7 &&
			filter != 10 && filter != 12 &&
			filter != 11 && filter != 14)
		 {
			 return false;
		 }
		 return true;
	}

	private int getDataTypeValueFromString(String dataItemRefType) throws ModelInternalException
	{
		// The match is case-sensitive: DATE gives 9 but date throws 19508. Both callers reject a
		// null type before calling.
		if (dataItemRefType.equals("BOOLEAN")) {
			return 0;
		}
		if (dataItemRefType.equals("FLOAT")) {
			return 3;
		}
		if (dataItemRefType.equals("INTEGER")) {
 			return 2;
		}
		if (dataItemRefType.equals("LONG")) {
 			return 4;
               	}
		if (dataItemRefType.equals("STRING")) {
			return 1;
		}
		if (dataItemRefType.equals("BIGDECIMAL")) {
			return 8;
		}
		if (dataItemRefType.equals("DATE")) {
			return 9;
		}
                Log.println(0, "WFObjectListImpl.getDataTypeValueFromString: Invalid data type "+dataItemRefType);
		throw new ModelInternalException(19508);
       	}

        /**
         * Validates and normalizes one field condition and queues it; nothing reaches the server
         * until openBatchedList, which is also where the field is checked against the filter. Text
         * fields lose surrounding single quotes; numeric and date fields lose quotes and one pair
         * of outer parentheses and refuse LIKE and NOT LIKE; any other field id throws 19508.
         */
        public void addFilter(int listField, String sqlOperator, String value) throws ModelInternalException {

                Log.println(2, "WFObjectListImpl.addFilter("+listField+", "+sqlOperator+", "+value+"): Started");

                // A blank or null value or operator throws 19508 first, so the later charAt(0) on
                // value always has a character.
                if (value == null || value.trim().equals("") || sqlOperator == null || sqlOperator.trim().equals("")) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                }

                // Operators are matched ignoring case, and the spelling as passed is what gets
                // stored, so like is queued as like.
                if (!sqlOperator.equalsIgnoreCase("=") && !sqlOperator.equalsIgnoreCase(">") &&
                    !sqlOperator.equalsIgnoreCase(">=") && !sqlOperator.equalsIgnoreCase("IN") &&
                    !sqlOperator.equalsIgnoreCase("<") && !sqlOperator.equalsIgnoreCase("<=") &&
                    !sqlOperator.equalsIgnoreCase("LIKE") && !sqlOperator.equalsIgnoreCase("!=") &&
                    !sqlOperator.equalsIgnoreCase("NOT LIKE")){

                    ModelInternalException sof=new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                }
            
                // IN needs the value wrapped in parentheses: (1,2) passes, 1,2 throws 19509 with
                // the value as parameter.
                if (sqlOperator.equalsIgnoreCase("IN") && 
                    (value.charAt(0) != '(' || value.charAt(value.length()-1) != ')')) {

                    ModelInternalException sof = new ModelInternalException(19509);
                    sof.setParam(0, value);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                }
                
                // An IN list with only blanks inside, such as ( ), throws 19508.
                if (sqlOperator.equalsIgnoreCase("IN") && value.substring(1, value.length() -  1).trim().equals("")) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                } 

                if (listField == 3 || listField == LISTFIELD_PLAN_NAME ||
                    listField == LISTFIELD_PLAN_OWNER || listField == LISTFIELD_PROCESSINSTANCE_INITIATOR ||
                    listField == LISTFIELD_PROCESSINSTANCE_NAME || listField == LISTFIELD_PROCESSINSTANCE_OWNER || 
                    listField == LISTFIELD_PROCESSINSTANCE_TITLE || listField == LISTFIELD_WORKITEM_ASSIGNEE || listField == LISTFIELD_WORKITEM_NAME) {

                    // Text IN lists: each item is trimmed and loses one pair of enclosing single
                    // quotes, so ('a', 'b' ,c) becomes (a,b,c).
                    if (sqlOperator.equalsIgnoreCase("IN")) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("(");
                        String allValues = value.substring(1, value.length() - 1);
                        StringTokenizer st = new StringTokenizer(allValues, ",");                        
                        
                        while (st.hasMoreTokens()) {
                            String nextToken = st.nextToken().trim();
                            // The length test comes last, so a lone quote character passes both
                            // end tests but stays as it is.
                            if (nextToken.charAt(0) == '\'' && nextToken.charAt(nextToken.length() - 1) == '\'' && nextToken.length() > 1) {
                                nextToken = nextToken.substring(1, nextToken.length() -1);
                            }
                            sb.append(nextToken);
                            sb.append(",");
                        }
                        
                        // Removes the comma appended after the last item.
                        sb.deleteCharAt(sb.length()-1);
                        sb.append(")");
                        value = sb.toString();
                    }
                    else {                    
                        // Non-IN text values: 'abc' becomes abc, while a value with a quote at one
                        // end only keeps it.
                        value = value.trim();
                        if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'' && value.length() > 1) {
                            value = value.substring(1, value.length() -1);
                        }
                    }
                }
                else if (listField == LISTFIELD_PLAN_ID || listField == LISTFIELD_PLAN_STATE || listField == LISTFIELD_PROCESSINSTANCE_ID ||
                         listField == LISTFIELD_PROCESSINSTANCE_STATE || listField == LISTFIELD_PROCESSINSTANCE_PRIORITY || listField == LISTFIELD_PROCESSINSTANCE_PARENTID ||
                         listField == LISTFIELD_PROCESSINSTANCE_CREATEDTIME || listField == LISTFIELD_PROCESSINSTANCE_CLOSEDTIME ||
                         listField == LISTFIELD_PROCESSINSTANCE_DUEDATE || listField == LISTFIELD_PROCESSINSTANCE_TYPE || listField == LISTFIELD_WORKITEM_ID ||
                         listField == LISTFIELD_WORKITEM_STATE || listField == LISTFIELD_WORKITEM_PRIORITY || listField == LISTFIELD_WORKITEM_ACTIVITYINSTANCEID ||
                         listField == LISTFIELD_WORKITEM_CREATEDTIME || listField == LISTFIELD_WORKITEM_DUEDATE) {

                    // Numeric and date fields: when the first character is a quote, the first and
                    // last characters are dropped, then one pair of outer parentheses is removed.
                    // Example: '42' and (42) both become 42, and the IN list (1,(2),'3') becomes
                    // (1,2,3).
                    StringBuffer sb = new StringBuffer();
                    // LIKE and NOT LIKE on these fields throw 14718 with the operator and the
                    // field's property key as parameters.
                    if (sqlOperator.equalsIgnoreCase("LIKE") || sqlOperator.equalsIgnoreCase("NOT LIKE")) {
                            ModelInternalException me = new ModelInternalException(14718);
                            ListFieldValues lfe = ListFieldValues.getFromInt(listField);
                            me.setParam(0, sqlOperator);
                            me.setParam(1, lfe.getPropertyKey());
                            Log.println(0, me.getMessage());
                            throw me;
                            
                    }
                    if (sqlOperator.equalsIgnoreCase("IN")) {
                        sb.append("(");
                        String allValues = value.substring(1, value.length() - 1);
                        StringTokenizer st = new StringTokenizer(allValues, ",");                        
                        
                        while (st.hasMoreTokens()) {
                            String nextToken = new String(st.nextToken());
                            // Items are not trimmed before the quote test, and only the first
                            // character is tested.
                            if (nextToken.length() >= 2 && nextToken.charAt(0) == '\'') {
                                nextToken = nextToken.substring(1,nextToken.length()-1);
                            }
                            //remove the surrounding braces if they exist
                            nextToken = removeSurroundingBracesFromString(nextToken);
                            sb.append(nextToken);
                            sb.append(",");
                        }
                        sb.deleteCharAt(sb.length()-1);
                        sb.append(")");
                        value = sb.toString();
                    }
                    else {
                        if (value.length() >= 2 && value.charAt(0) == '\'') {
                            value = value.substring(1, value.length() -1);
                        }
                        value = removeSurroundingBracesFromString(value);
                    }
                }
                else {
                    Log.println(0,"WFObjectListImpl.addFilter: Invalid list field "+listField);
                    throw new ModelInternalException(19508);
                }

                // The operator is stored as given and the value in its normalized form.
                fieldSelectFilters.addElement(new SelectElement(listField, sqlOperator, value));
                
                // Due-date fields get a second condition on the same field that excludes this one
                // value, so one call queues two entries.
                if (listField == LISTFIELD_WORKITEM_DUEDATE ||
                    listField == LISTFIELD_PROCESSINSTANCE_DUEDATE) {
                    // also exclude the 28800000 interval value for these fields
                    fieldSelectFilters.addElement(new SelectElement(listField, "!=", Long.toString(28800000L)));
                }

                Log.println(2, "WFObjectListImpl.addFilter(): Completed");
        }

        /**
         * Same operator and IN checks as the field version, but every value is treated as text:
         * trimmed and stripped of one pair of single quotes, with no parentheses removal. The type
         * name is mapped last, so an unknown type throws 19508 after the value work and nothing is
         * queued.
         */
        public void addFilter(String udaName, String udaType, String sqlOperator, String value) throws ModelInternalException {

                Log.println(2, "WFObjectListImpl.addFilter("+udaName+", "+udaType+", "+sqlOperator+", "+value+"): Started");

                if (udaName == null || udaType == null || value == null || value.trim().equals("") || sqlOperator == null || sqlOperator.trim().equals("")) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                }

                if (!sqlOperator.equalsIgnoreCase("=") && !sqlOperator.equalsIgnoreCase(">") &&
                    !sqlOperator.equalsIgnoreCase(">=") && !sqlOperator.equalsIgnoreCase("IN") &&
                    !sqlOperator.equalsIgnoreCase("<") && !sqlOperator.equalsIgnoreCase("<=") &&
                    !sqlOperator.equalsIgnoreCase("LIKE") && !sqlOperator.equalsIgnoreCase("!=") &&
                    !sqlOperator.equalsIgnoreCase("NOT LIKE")){

                    ModelInternalException sof=new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                    throw sof;
                }

                if (sqlOperator.equalsIgnoreCase("IN") && 
                    (value.charAt(0) != '(' || value.charAt(value.length()-1) != ')')) {
                        ModelInternalException sof = new ModelInternalException(19509);
                        sof.setParam(0, value);
                        Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                        throw sof;
                }
                if (sqlOperator.equalsIgnoreCase("IN") && value.substring(1, value.length() -  1).trim().equals("")) {
                        ModelInternalException sof = new ModelInternalException(19508);
                        Log.println(0, "WFObjectListImpl.addFilter: " + sof);
                        throw sof;
                } 

                if (sqlOperator.equalsIgnoreCase("IN")) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("(");
                        // Example: ( 'x' , y ) becomes (x,y).
                        String allValues = value.substring(1, value.length() - 1).trim();
                        StringTokenizer st = new StringTokenizer(allValues, ",");                        
                        
                        while (st.hasMoreTokens()) {
                            String nextToken = new String(st.nextToken()).trim();
                            if (nextToken.charAt(0) == '\'' && nextToken.charAt(nextToken.length() - 1) == '\'' && nextToken.length() > 1) {
                                nextToken = nextToken.substring(1, nextToken.length() -1);
                            }
                            sb.append(nextToken);
                            sb.append(",");
                        }
                        sb.deleteCharAt(sb.length()-1);
                        sb.append(")");
                        value = sb.toString();
                }
                else {
                    value = value.trim();
                    if (value.charAt(0) == '\'' && value.charAt(value.length() - 1) == '\'' && value.length() > 1) {
                        value = value.substring(1, value.length() -1);
                    }
                }
                udaSelectFilters.addElement(new UdaSelectElement(udaName, getDataTypeValueFromString(udaType), sqlOperator, value));

                Log.println(2, "WFObjectListImpl.addFilter(): Completed");
        }

        /**
         * Accepts any known plan, process or work item field regardless of the filter; the
         * filter-specific lists are applied at open time. sortOrder is passed to OrderByElement
         * unchanged.
         */
        public void addSortOrder(int listField, boolean sortOrder) throws ModelInternalException {        

                Log.println(2, "WFObjectListImpl.addSortOrder("+listField+", "+sortOrder+"): Started");
                if (!(listField == LISTFIELD_PLAN_ID || listField == LISTFIELD_PLAN_STATE || listField == 3 ||
                    listField == LISTFIELD_PLAN_NAME || listField == LISTFIELD_PLAN_OWNER ||
                    listField == LISTFIELD_PROCESSINSTANCE_ID || listField == LISTFIELD_PROCESSINSTANCE_STATE ||
                    listField == LISTFIELD_PROCESSINSTANCE_PRIORITY || listField == LISTFIELD_PROCESSINSTANCE_PARENTID || listField == LISTFIELD_PROCESSINSTANCE_CREATEDTIME || 
                    listField == LISTFIELD_PROCESSINSTANCE_CLOSEDTIME || listField == LISTFIELD_PROCESSINSTANCE_INITIATOR || 
                    listField == LISTFIELD_PROCESSINSTANCE_NAME || listField == LISTFIELD_PROCESSINSTANCE_OWNER || 
                    listField == LISTFIELD_PROCESSINSTANCE_TITLE || listField == LISTFIELD_PROCESSINSTANCE_DUEDATE || 
                    listField == LISTFIELD_WORKITEM_ID || listField == LISTFIELD_WORKITEM_STATE || 
                    listField == LISTFIELD_WORKITEM_PRIORITY || listField == LISTFIELD_WORKITEM_ACTIVITYINSTANCEID || 
                    listField == LISTFIELD_WORKITEM_CREATEDTIME || listField == LISTFIELD_WORKITEM_DUEDATE ||
                    listField == LISTFIELD_WORKITEM_ASSIGNEE || listField == LISTFIELD_WORKITEM_NAME)) {
                    Log.println(0, "WFObjectListImpl.addFilter: Invalid list field "+listField);
                    throw new ModelInternalException(19508);
                }
                OrderByElement orderByElement =  new OrderByElement(listField, sortOrder);
                // Post-increment, so the first sort added after an open gets 0.
                orderByElement.setSequence(orderSequence++);

                fieldSortOrders.addElement(orderByElement);
                
                Log.println(2, "WFObjectListImpl.addSortOrder(): Completed");            
        }

        /**
         * Requires a non-null name and type, then maps the type; an unknown type throws before
         * orderSequence advances, so no sequence number is skipped.
         */
        public void addSortOrder(String udaName, String udaType, boolean sortOrder) throws ModelInternalException {
            
                Log.println(2, "WFObjectListImpl.addSortOrder("+udaName+", "+udaType+", "+sortOrder+"): Started");
                if (udaName == null || udaType == null) {
                    ModelInternalException sof = new ModelInternalException(19508);
                    Log.println(0, "WFObjectListImpl.addSortOrder: " + sof);
                    throw sof;
                }

                UdaOrderByElement orderByElement =  new UdaOrderByElement(udaName, getDataTypeValueFromString(udaType), sortOrder);
                orderByElement.setSequence(orderSequence++);

                udaSortOrders.addElement(orderByElement);
                
                Log.println(2, "WFObjectListImpl.addSortOrder(): Completed");            
        }                

        /**
         * Returns false when UDA conditions meet a filter listed in INVALID_FILTER_FOR_UDA_SEARCH,
         * when the filter has no case here, or when any condition or sort field falls outside the
         * filter's allowed list. Conditions and sorts can use different lists: for filter 16,
         * conditions may use fields 0, 5, 9, 10 or 11, but sorting is allowed only by 5.
         */
        private static boolean checkFilterAndFields(int filter, SelectElement[] selects, UdaSelectElement[] udaSelects, OrderByElement[] fieldOrder) {

            boolean isValid = true;

            // Example: one UDA condition with filter 13 returns false here even with no field
            // conditions.
            if (udaSelects.length > 0) {
                for(int i = 0; i< INVALID_FILTER_FOR_UDA_SEARCH.length; i++) {
                    if (filter == INVALID_FILTER_FOR_UDA_SEARCH[i]) {
                        return false;
                    }
                }
            }
            switch(filter) {

                case 6:
                case 7:
                case 10:
                case 11:
                case 12:
                case 14:
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_WORKITEM_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        for (int i = 0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(VALID_WORKITEM_FILTER_FIELDS,  fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;

                // Filter 13 takes no field conditions at all and sorts only by field 19.
                case 13:
                    if (selects.length > 0) { isValid = false; break; } //selects are not allowed
                    for (int i=0; i < fieldOrder.length; i++) {
                        if (!isValidFieldForFilter(VALID_COMPLETED_WORKITEM_SORT_FIELDS, fieldOrder[i].fieldId)) {
                            isValid = false; break;
                        }
                    }
                    break;
                    
                case 8:
                case 9:
                case 17:
                    if (udaSelects.length > 0) { isValid = false;  } //plan fields cannot be used with uda fields
                    else {
                        for (int i = 0; i < selects.length; i++) {
                            if(!isValidFieldForFilter(VALID_PLAN_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                        }
                    }
                    if (isValid) {
                            for (int i = 0; i < fieldOrder.length; i++) {
                                if(!isValidFieldForFilter(VALID_PLAN_FILTER_FIELDS,  fieldOrder[i].fieldId)) { isValid = false; break; }
                            }
                    }
                    break;
                case 15:
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_ARCHIVED_PLAN_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        for (int i = 0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(VALID_ARCHIVED_PLAN_SORT_FIELDS,  fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;
                case 16: 
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_ARCHIVED_PROC_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        for (int i = 0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(VALID_ARCHIVED_PROC_SORT_FIELDS, fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;
                case 22:
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_COMPLETED_WORKITEM_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        for (int i = 0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(VALID_COMPLETED_WORKITEM_SORT_FIELDS, fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;
                case 23:
                case 24:
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_FUTURE_WORKITEM_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        for (int i = 0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(VALID_FUTURE_WORKITEM_FILTER_FIELDS, fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 21:
                    for (int i = 0; i < selects.length; i++) {
                        if(!isValidFieldForFilter(VALID_PROCESS_FILTER_FIELDS, selects[i])) { isValid = false; break; }
                    }
                    if (isValid) {
                        int[] sortField=null;
                        // Filter 21 sorts by the list without field 10; the other process filters
                        // use the full list.
                        if (21 == filter) {
                                sortField = VALID_ERROR_PROC_SORT_FIELDS;
                        } else {
                                sortField=VALID_PROCESS_SORT_FIELDS;
                        }
                        for (int i =0; i < fieldOrder.length; i++) {
                            if(!isValidFieldForFilter(sortField, fieldOrder[i].fieldId)) { isValid = false; break; }
                        }
                    }
                    break;

                default:
                // Filters 18, 19 and 20 pass validFilter but reach this default, so opening them
                // throws 18090 from the field check.
                isValid = false;
                break;
           }

        return isValid;
    }

   /**
    * One SelectElement can carry several field ids; it is valid only if each of them is in
    * validList. An element with no field ids returns false, because the loop never runs.
    */
   private static boolean isValidFieldForFilter(int[] validList, SelectElement elem) {
     
       boolean isValid = false;

       for (int j = 0; j < elem.getSize(); j++) {
         
                isValid = false;
       
                int toCheck = elem.getFieldId(j);

                for (int i = 0 ; i < validList.length; i++) {
                    if (validList[i] == toCheck) {
                        isValid=true;
                        break;
                    }
                }
                if (!isValid)
                    return isValid;
       }
        return isValid;
    }

   /**
    * Linear membership test; an empty list rejects every field.
    */
   private static boolean isValidFieldForFilter(int[] validList, int toCheck) {
     
          boolean isValid = false;

          for (int i = 0 ; i < validList.length; i++) {
              if (validList[i] == toCheck) {
                  isValid=true; break;
              }
          }

          return isValid; 
    }

    /**
     * Removes the outer brackets of the passed String.
     */
    private String removeSurroundingBracesFromString(String value) {
            // Trims first, then drops one pair of parentheses only when both ends have one: ( 7 )
            // gives ' 7 ' with the inner blanks kept, and (7 stays (7. An empty or all-blank input
            // throws StringIndexOutOfBoundsException from charAt(0).
            String tempVal = value.trim();
            if(tempVal.charAt(0) == '(' && tempVal.charAt(tempVal.length() - 1) == ')') {
                return tempVal.substring(1,tempVal.length()-1) ;
            }
        return tempVal;
    }
        
    /**
     * Works only in batch mode and throws 19513 in any other; the number returned is whatever the
     * iterator's estimateCount gives.
     */
    public int estimateCount() throws ModelInternalException {
      synchronized(_wfSession.getSynchronizer()) {
        Log.println(2, "WFObjectListImpl.estimateCount(): Started");
        if (currentListMode != LIST_MODE_BATCH) {
            ModelInternalException mie = new ModelInternalException(19513);
            Log.println(0, "WFObjectListImpl.estimateCount: "+mie);
            throw mie;
        }
        Log.println(2, "WFObjectListImpl.estimateCount(): Completed");
        return _batchedIterator.estimateCount();
      }
    }
    
   /*****************************************************************
    * This method creates a vector which will be used to generate the
    * Ntfxfilter expression.
    *****************************************************************/
	private static Vector getNtfxFilterExp(int filter, String userName)
	{
		// Builds a vector with at most one entry, chosen by the filter's value. Values 0, 1, 2 and
		// 21 share one type that takes no user name, 3, 4 and 5 share one that does, 6 and 14
		// share one, and 7, 10, 11 and 12 share another; values with no case give an empty vector.
		Vector notificationFilterList = new Vector();
		FilterValues filterId = FilterValues.getFromInt(filter);
		switch(filterId.value())
		{
			case 0:
				notificationFilterList.addElement(new AllPINFE());
				break;
			case 1:
				notificationFilterList.addElement(new AllPINFE());
				break;
			case 2:
				notificationFilterList.addElement(new AllPINFE());
				break;
			case 3:
				notificationFilterList.addElement(new OwnerPINFE(userName));
				break;
			case 4:
				notificationFilterList.addElement(new OwnerPINFE(userName));
				break;
			case 5:
				notificationFilterList.addElement(new OwnerPINFE(userName));
				break;
			case 6:
			case 14:
				notificationFilterList.addElement(new AllWINFE());
				break;
			case 7:
			case 10:
			case 11:
			case 12:
				notificationFilterList.addElement(new OwnerWINFE(userName));
				break;
			case 8:
				notificationFilterList.addElement(new AllPDNFE(userName));
				break;
			case 9:
				notificationFilterList.addElement(new OwnerPDNFE(userName));
				break;
			case 17:
				notificationFilterList.addElement(new OwnerIPDNFE(userName));
				break;
			case 21:
				notificationFilterList.addElement(new AllPINFE());
				break;
			default:
				break;
	        }		
		return notificationFilterList;
	}

	/**
	 * Synchronized on this list object rather than on the session synchronizer, so reading and
	 * swapping the table reference share one monitor.
	 */
	private synchronized void setObjectTable(Hashtable _objectTable) 
	{
		this._objectTable = _objectTable;
	}

	private synchronized Hashtable getObjectTable() 
	{
		return _objectTable;
	}

	/**
	 * Marks a list that was never opened; closeList checks it to decide whether to clean up.
	 */
	private static final int INIT_FILTER = -1;

	private static final int PLAN = 1;
	private static final int WORKITEM = 3;
	private static final int PROCESSINSTANCE = 2;

	/**
	 * Starts at 0, which matches none of PLAN, PROCESSINSTANCE or WORKITEM, so receivedNtfx
	 * ignores events until setType sets a matching value.
	 */
	private int _type = 0;

	/**
	 * The server takes no such request from a client, so this gives 10350 like the other
	 * operations that are not supported.
	 */
	public void setFetchFields(int[] fields) throws ModelException {
		ModelException me = new ModelException(10350);
		// The exception carries the class name and the method name as its two parameters.
		me.setParam(0, getClass().getName());
		me.setParam(1, "setFetchFields()");
		Log.println(0, getClass().getName() + ".setFetchFields: " + me);
		throw me;
	}

	/**
	 * The server takes no such request from a client, so this gives 10350 like the other
	 * operations that are not supported.
	 */
	public void addFilterWithXPath(String field, String operator, String value, String xPath) throws ModelException {
		ModelException me = new ModelException(10350);
		me.setParam(0, getClass().getName());
		me.setParam(1, "addFilterWithXPath()");
		Log.println(0, getClass().getName() + ".addFilterWithXPath: " + me);
		throw me;
	}
}
