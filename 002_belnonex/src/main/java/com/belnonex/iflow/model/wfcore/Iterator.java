/*
 * Turns rows fetched through an ElementIteratorProxy into Hashtables keyed by Integer field codes.
 * The list of codes comes either from a ListSpec or from setFields, which maps a filter number to
 * a fixed array. The value at position i of each element is read as the field named by the i-th
 * code in that list. Callers either enumerate row by row with hasMoreElements and nextElement (or
 * nextIterator for the raw element), which refill _elems through the proxy when a batch runs out,
 * or take whole batches with getNextN, getNextBatch and getPreviousBatch. All of these share
 * _elems and _current, and closeList releases the list through the proxy.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;
import com.belnonex.iflow.server.dataobjects.IteratorElement;

import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * This class provides a way to dole out objects in a non-paged or paged basis.
 */
public class Iterator implements IflowEnumeration {
	/**
	 * Set once an enumeration fetch returns no elements; after that shouldGetNewBatch stops asking
	 * the proxy for more.
	 */
	private boolean _lastBatch;

	/**
	 * The batch being read: _current indexes into it, and _count holds its length as of the last
	 * enumeration fetch.
	 */
	private IteratorElement[] _elems;

	private int _count;

	private int _current;

	private static final int BATCHCOUNT = 0;

	/**
	 * The list of fields that will be contained in each Hashtable within the List
	 */
	int[] _fields;

	private ElementIteratorProxy _iterator;

	/**
	 * Replaces the batch and restarts _current at 0. It requests BATCHCOUNT elements from the
	 * proxy, and any failure, including a null array, surfaces as WFServerException 10300.
	 */
	private void getNextBatch() throws WFServerException {
		try {
			_elems = _iterator.getNextN(BATCHCOUNT);
			_count = _elems.length;
			_current = 0;

			if ((_count == 0) || (_count < 0)) {
				_lastBatch = true;
			}

		} catch (Exception e) {
			throw new WFServerException(e, 10300, "Iterator.getNextBatch");
		}
	}

	/**
	 * Returns true if there are more elements in the iterator, fetching a new
	 * batch first when needed. Else returns false.
	 */
	public boolean hasMoreElements() throws WFServerException {
		Log.println(2, "Iterator.hasMoreElements(): Started");

		// On a fresh Iterator, _current and _count are both 0 and _lastBatch is false, so the
		// first call fetches. With a batch of 3, after three nextElement calls _current is 3,
		// equal to _count, and another fetch is made.
		if (shouldGetNewBatch()) {
			getNextBatch();
			// An empty fetch has already set _lastBatch, so later calls return false without
			// asking the proxy again.
			if (_count == 0) { // new batch brought back 0 elements
				Log.println(2, "Iterator.hasMoreElements(): Completed");
				return false;
			}
		}
		if (_current >= _count) {
			Log.println(2, "Iterator.hasMoreElements(): Completed");
			return false;
		}

		Log.println(2, "Iterator.hasMoreElements(): Completed");
		return true;
	}
	

	/**
	 * Only the exact end of a batch that is not the last one triggers a fetch; _current past
	 * _count falls through to false.
	 */
	private boolean shouldGetNewBatch() {
		if (_current < _count)
			return false;
		else if (_current == _count)
			if (_lastBatch)
				return false;
			else
				return true;

		return false;
	}

	/**
	 * Returns the next 'n' elements of the ListSpec from the server as a
	 * Hashtable array of ListSpec information for each object
	 */
	public Hashtable[] getNextN(int howMany) throws WFServerException {
		Log.println(2, new StringBuffer().append("Iterator.getNextN(").append(howMany).append("): Started").toString());

		// The batch methods overwrite the same _elems and _current used by enumeration, but leave
		// _count as it was.
		_elems = null;
		try {
			_elems = _iterator.getNextN(howMany);
			// An empty result from the proxy gives a zero-length array.
			Hashtable[] batchOfObjects = new Hashtable[_elems.length];
			for (int i = 0; i < _elems.length; i++) {
				// _current is pointed at each index in turn because convertIteratorElementToHT
				// reads _elems[_current]. Afterwards it rests on the last index, or is unchanged
				// when the proxy returned nothing.
				_current = i;
				batchOfObjects[i] = convertIteratorElementToHT();
			}
			Log.println(2, "Iterator.getNextN(): Completed");
			return batchOfObjects;
		} catch (Exception e) {

			// Conversion errors, such as a value that does not parse as a number, are wrapped here
			// along with proxy failures.
			throw new WFServerException(e, 10300, "Iterator.getNextN");
		}

	}

	/**
	 * Returns a specified number of objects starting from the specified id
	 */
	public Hashtable[] getNextBatch(long startId, int howMany)
			throws WFServerException {
		Log.println(2, new StringBuffer().append("Iterator.getNextBatch(").append(startId).append(", ").append(howMany).append("): Started").toString());
		_elems = null;
		try {
			_elems = _iterator.getNextBatch(startId, howMany);
			Hashtable[] batchOfObjects = new Hashtable[_elems.length];
			for (int i = 0; i < _elems.length; i++) {
				_current = i;
				batchOfObjects[i] = convertIteratorElementToHT();
			}
			Log.println(2, "Iterator.getNextBatch(): Completed");
			return batchOfObjects;
		} catch (Exception e) {
			throw new WFServerException(e, 10300, "Iterator.getNextBatch");
		}
	}

	/**
	 * Returns a specified number of objects ending at the specified id
	 */
	public Hashtable[] getPreviousBatch(long endId, int howMany)
			throws WFServerException {
		Log.println(2, new StringBuffer().append("Iterator.getPreviousBatch(").append(endId).append(", ").append(howMany).append("): Started").toString());
		_elems = null;
		// Counts outside 1 to 2000 are rejected before the proxy is called; for example, 0 or 2001
		// throws WFServerException 19508.
		if (howMany >= 1 && howMany <= 2000) {
			try {
				_elems = _iterator.getPreviousBatch(endId, howMany);
				Hashtable[] batchOfObjects = new Hashtable[_elems.length];
				for (int i = 0; i < _elems.length; i++) {
					_current = i;
					batchOfObjects[i] = convertIteratorElementToHT();
				}
				Log.println(2, "Iterator.getPreviousBatch(): Completed");
				return batchOfObjects;
			} catch (Exception e) {
				throw new WFServerException(e, 10300, "Iterator.getPreviousBatch");
			}
		} else {
			WFServerException sof = new WFServerException(19508, new StringBuffer().append("Invalid howMany ").append(howMany).toString());
			Log.println(0, new StringBuffer().append("Iterator.getPreviousBatch: ").append(sof).toString());
			throw sof;
		}
	}

	/**
	 * Builds one row from _elems[_current], pairing _fields[i] with values[i], and each entry's
	 * key is the field code itself. Codes with no case, such as 21 in the process-instance list,
	 * are skipped and add no key.
	 */
	private Hashtable convertIteratorElementToHT() {
		Hashtable value = new Hashtable();
		int count = _fields.length;
		for (int i = 0; i < count; i++) {
			switch (_fields[i]) {
			case 1:
				// Numeric codes are parsed from text, so null or non-numeric text throws
				// NumberFormatException. The batch methods wrap this; nextElement lets it through.
				Long id = new Long(_elems[_current].values[i].value);
				value.put(new Integer(1), id);
				break;
			case 2:
				// Hashtable rejects null values, so a null for a string code stored without a
				// default, like this one, raises NullPointerException.
				String name = _elems[_current].values[i].value;
				value.put(new Integer(2), name);
				break;
			case 3:
				String title = _elems[_current].values[i].value;
				// Some string codes get an empty-string default, so their key is present even when
				// the value is null.
				if (title == null) {
					title = "";
				}
				value.put(new Integer(3), title);
				break;
			case 4:
				String desc = _elems[_current].values[i].value;
				if (desc == null) {
					desc = "";
				}
				value.put(new Integer(4), desc);
				break;
			case 5: {
				String owner = _elems[_current].values[i].value;
				value.put(new Integer(5), owner);
				break;
			}
			case 6: {
				String initiator = _elems[_current].values[i].value;
				value.put(new Integer(6), initiator);
				break;
			}
			case 7:
				Integer state = new Integer(_elems[_current].values[i].value);
				value.put(new Integer(7), state);
				break;
			case 8:
				Integer priority = new Integer(_elems[_current].values[i].value);
				value.put(new Integer(8), priority);
				break;

			case 9:
				Long time = new Long(_elems[_current].values[i].value);
				value.put(new Integer(9), time);
				break;

			case 10: {
				String assignee = _elems[_current].values[i].value;
				value.put(new Integer(10), assignee);
				break;
			}

			case 11:
				Long processId = new Long(_elems[_current].values[i].value);
				value.put(new Integer(11),
						processId);
				break;

			case 12:
				Long piId = new Long(_elems[_current].values[i].value);
				value.put(new Integer(12), piId);
				break;
			case 13:
				String dueDate = _elems[_current].values[i].value;
				// A null or blank value leaves key 13 out of the row instead of storing a number.
				if (dueDate != null && dueDate.trim().length() > 0) {

					Long dueDateInLong = new Long(_elems[_current].values[i].value);
					value.put(new Integer(13), dueDateInLong);
				}
				break;

			case 14:			
				Long originalPiId = new Long(_elems[_current].values[i].value);
				value.put(new Integer(14),
						originalPiId);
				break;
			case 15:
				Integer vMajor = new Integer(_elems[_current].values[i].value);
				value.put(new Integer(15), vMajor);
				break;
			case 16:
				Integer vMinor = new Integer(_elems[_current].values[i].value);
				value.put(new Integer(16), vMinor);
				break;

			case 17:
				String operationName = _elems[_current].values[i].value;
				// Unlike the codes given a default, a null here just leaves key 17 out.
				if (operationName != null)
					value.put(new Integer(17),
							operationName);
				break;

			case 18:
				String procName = _elems[_current].values[i].value;
				value.put(new Integer(18), procName);
				break;

			case 19:

				String procTmpIms = _elems[_current].values[i].value;
				if (procTmpIms == null) {
					procTmpIms = new String("");
				}
				value.put(new Integer(
						19),
						procTmpIms);
				break;

			case 20:
				String procTitle = _elems[_current].values[i].value;
				if (procTitle == null) {
					procTitle = new String("");
				}
				value.put(new Integer(20),
						procTitle);
				break;

			case 30:
				Long hID = new Long(_elems[_current].values[i].value);
				value.put(new Integer(30), hID);
				break;
			case 31:
				Long timeStamp = new Long(_elems[_current].values[i].value);
				value.put(new Integer(31),
						timeStamp);
				break;
			case 32:
				String historyType = _elems[_current].values[i].value;
				value.put(new Integer(32),
						historyType);
				break;
			case 33:
				String historyResp = _elems[_current].values[i].value;
				value.put(new Integer(33),
						historyResp);
				break;

			case 34:
				Long pType = new Long(_elems[_current].values[i].value);
				value.put(new Integer(34), pType);
				break;

			case 35:
				Long pID = new Long(_elems[_current].values[i].value);
				value.put(new Integer(35), pID);
				break;

			case 36:
				Long cType = new Long(_elems[_current].values[i].value);
				value.put(new Integer(36), cType);
				break;

			case 37:
				Long cID = new Long(_elems[_current].values[i].value);
				value.put(new Integer(37), cID);
				break;
			case 38:
				Long piID = new Long(_elems[_current].values[i].value);
				value.put(new Integer(38), piID);
				break;

			case 40: {
				String splInfo = _elems[_current].values[i].value;
				// Any exception in this block leaves key 40 holding the raw string. Keys 43 and 44
				// may then be missing.
				try {
					HistoryEventDataStruct histEventData = HistoryEventDataStruct.convertFromXML(splInfo);
					String fullErrMsg = histEventData.getProcessErrorMessage();
					
					String oldProcessName = histEventData.getOldProcDefID();

					// Key 40 shows the error message when it is non-blank, otherwise the old
					// process definition ID. Key 43 always gets the raw message, or an empty
					// string when there is none.
					if (fullErrMsg == null
							|| fullErrMsg.trim().length() == 0) {
						// If the old ID is null, this put throws and the catch below takes over.
						value.put(new Integer(40),
								oldProcessName);
					} else {
						value.put(new Integer(40),
								fullErrMsg);
					}

					value.put(
							new Integer(43),
							fullErrMsg == null ? "" : fullErrMsg);

					TrackedUDARecord[] udas = histEventData.getTrackedUDARecord();
					value.put(new Integer(44),
							udas);

				} catch (Exception e) {
					Log.println(0, new StringBuffer().append("Iterator.convertIteratorElementToHT: ").append(e).toString());
					value.put(new Integer(40), splInfo);
				}
				break;
			}
			case 42:
				String isDisplay = _elems[_current].values[i].value;
				if (isDisplay == null)
					isDisplay = "";

				value.put(new Integer(42),
						isDisplay);
				break;
			case 45:
				Long eventCode = new Long(_elems[_current].values[i].value);
				value.put(new Integer(45), eventCode);
				break;

			case 46:
				Long handledCode = new Long(_elems[_current].values[i].value);
				value.put(new Integer(46),
						handledCode);
				break;
			case 47:
				String wiResponsible = _elems[_current].values[i].value;
				if (wiResponsible == null)
					wiResponsible = "";
				
				value.put(new Integer(47),
						wiResponsible);
				break;
			case 48:
				String wiCurrentOperator = _elems[_current].values[i].value;
				if (wiCurrentOperator == null)
					wiCurrentOperator = "";
				
				value.put(new Integer(48),
						wiCurrentOperator);
				break;
			case 49:
				Long wiCurrentOperation = new Long(
						_elems[_current].values[i].value);
				value.put(new Integer(49),
						wiCurrentOperation);
				break;
			case 50:
				Long dueDateLong = new Long(_elems[_current].values[i].value);
				value.put(new Integer(50),
						dueDateLong);
				break;
			case 51:
				Long dueDatePILong = new Long(_elems[_current].values[i].value);
				value.put(new Integer(51),
						dueDatePILong);
				break;
			case 52:
				Integer wiPriorityInt = new Integer(
						_elems[_current].values[i].value);
				value.put(new Integer(52),
						wiPriorityInt);
				break;
			case 53:
				Integer piRiorityInt = new Integer(
						_elems[_current].values[i].value);
				value.put(new Integer(53),
						piRiorityInt);
				break;

			case 54:
				Integer process_type = new Integer(
						_elems[_current].values[i].value);
				value.put(new Integer(54),
						process_type);
				break;

			}
		}
		return value;
	}

	/**
	 * Returns the next object in the iteration
	 */
	public Object nextElement() throws NoSuchElementException,
			WFServerException {
		Log.println(2, "Iterator.nextElement(): Started");

		// This call may fetch a new batch, so _elems and _current are only read after it returns
		// true.
		if (!hasMoreElements()) {
			Log.println(0, "Iterator.nextElement: no elements");
			throw new NoSuchElementException();
		}

		// The row is read before _current advances, so each call returns the element at the old
		// index.
		Hashtable value = convertIteratorElementToHT();
		_current++;
		Log.println(2, "Iterator.nextElement(): Completed");
		return value;
	}

	/**
	 * Constructs a new Iterator with the specified elements and list
	 * specification
	 */
	public Iterator(ElementIteratorProxy iterator, ListSpec spec) {
		Log.println(2, "Iterator(ElementIteratorProxy iterator, ListSpec spec): Inside Constructor");
		_iterator = iterator;
		_fields = spec.getFields();
	}

	/**
	 * Constructs a new Iterator with the specified elements and list
	 * specification as int
	 */
	public Iterator(ElementIteratorProxy iterator, int filter) {
		Log.println(2, "Iterator(ElementIteratorProxy iterator, int filter): Inside Constructor");
		_iterator = iterator;
		_fields = setFields(filter);
	}

	/**
	 * Sets the list field
	 */
	public int[] setFields(int filter) {

		Log.println(2, new StringBuffer().append("Iterator.setFields(").append(filter).append("): Started").toString());
		// The arrays are built anew on each call, so every caller gets its own array.
		int[] workItemFields = { 1, 11, 10, 7, 2, 9, 8, 12, 17, 20, 18,
				19, 42, 47, 50, 54 };

		int[] declinedWorkItemFields = { 1, 11, 10, 7, 2, 9, 8, 12, 17,
				20, 18, 19, 42, 47, 48, 49, 50, 54 };

		// Filters 13 and 22 get arrays with the same codes in the same order.
		int[] completedWorkItemFields = { 30, 32, 12, 11, 2, 10, 9, 53,
				52, 17, 20, 50, 18, 19, 54 };

		int[] allCompletedWorkItemFields = { 30, 32, 12, 11, 2, 10, 9, 53,
				52, 17, 20, 50, 18, 19, 54 };

		int[] processInstanceFields = { 1, 2, 6, 7, 8, 9, 21, 13, 3, 4,
				18, 19, 42, 51, 54 };

		int[] processDefFields = { 1, 2, 5, 7, 15, 16 };

		int[] archivedProcessDefFields = { 1, 2 };

		int[] archivedProcessInstanceFields = { 1, 2, 14, 9, 13 };

		// Besides being returned, the chosen array is assigned to _fields. A filter with no case
		// leaves _fields as it was, which from the constructor is null, and
		// convertIteratorElementToHT would then fail on _fields.length.
		switch (filter) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 21:
			_fields = processInstanceFields;
			break;

		case 6:
		case 7:
		case 10:
		case 11:
		case 14:
		case 23:
		case 24:
			_fields = workItemFields;
			break;

		case 8:
		case 9:
		case 17:
			_fields = processDefFields;
			break;

		case 12:
			_fields = declinedWorkItemFields;
			break;

		case 13:
			_fields = completedWorkItemFields;
			break;

		case 22:
			_fields = allCompletedWorkItemFields;
			break;

		case 15:
			_fields = archivedProcessDefFields;
			break;

		case 16:
			_fields = archivedProcessInstanceFields;
			break;
		}
		Log.println(2, "Iterator.setFields(): Completed");
		return _fields;
	}

	/**
	 * Returns the next iterator(of type IteratorElement) in the iteration
	 */
	public IteratorElement nextIterator() throws NoSuchElementException,
			WFServerException {
		Log.println(2, "Iterator.nextIterator(): Started");
		if (!hasMoreElements()) {
			Log.println(0, "Iterator.nextIterator: no elements");
			throw new NoSuchElementException();
		}

		// Returns the raw element without conversion, so _fields plays no part here.
		IteratorElement iter = _elems[_current];
		_current++;
		Log.println(2, "Iterator.nextIterator(): Completed");
		return iter;
	}

	/**
	 * Gets list fields as int array.
	 */
	public int[] getFileds() {

		return _fields;
	}

	/**
	 * Closes the list
	 */
	public void closeList(String clientContext) throws WFServerException {
		Log.println(2, new StringBuffer().append("Iterator.closeList(").append(clientContext).append("): Started").toString());
		try {
			// A null proxy makes closing a no-op; a proxy failure becomes WFServerException 18204.
			if (_iterator != null) {
				_iterator.closeList(clientContext);				
			}
		} catch (Exception e) {
			throw new WFServerException(18204, e);
		}
		Log.println(2, "Iterator.closeList(): Completed");

	}

	/**
	 * Returns an estimated count of elements in the iterator
	 */
	public int estimateCount() throws ModelInternalException {
		Log.println(2, "Iterator.estimateCount(): Started");
		try {
			Log.println(2, "Iterator.estimateCount(): Completed");
			// The count comes straight from the proxy, and any failure is wrapped in
			// ModelInternalException.
			return _iterator.estimateCount();
		} catch (Exception e) {
			Log.println(2, "Iterator.estimateCount(): Completed");
			throw new ModelInternalException(e);
		}
	}

}
