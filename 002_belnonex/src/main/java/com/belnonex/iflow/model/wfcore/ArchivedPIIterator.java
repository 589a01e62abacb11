/*
 * Walks an array of archived history records, either forward one at a time or backward in batches,
 * and turns each record into a Hashtable keyed by integer field codes that the ListSpec filter
 * selects. nextElement and hasMoreElements share the _pos cursor. getPreviousBatch ignores that
 * cursor and scans from the end by history id. Both paths build their tables through
 * convertIteratorElementToHT, which copies only the fields the filter requests.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.TrackedUDARecord;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class ArchivedPIIterator implements IflowEnumeration {
  private HistoryStruct[] _history=null;
  private ListSpec _filter=null;
  /**
   * Index of the last record returned, where -1 means none yet, so the first nextElement returns
   * index 0.
   */
  private int _pos=-1;

  public ArchivedPIIterator(HistoryStruct[] history,ListSpec filter) {
    Log.println(2,"ArchivedPIIterator(): Inside Constructor");
    _history = history;
    _filter = filter;
  }

  public boolean hasMoreElements() throws WFServerException {
    Log.println(2,"ArchivedPIIterator.hasMoreElements(): Started");
    // A null history array behaves as an empty one.
    if (_history == null) {
      Log.println(2,"ArchivedPIIterator.hasMoreElements(): Completed");
      return false;
    }

    // With three records this stays true while _pos is -1, 0 or 1, and turns false once index 2
    // has been returned.
    if (_pos < _history.length-1) {
      Log.println(2,"ArchivedPIIterator.hasMoreElements(): Completed");
      return true;
    }

    Log.println(2,"ArchivedPIIterator.hasMoreElements(): Completed");
    return false;
  }
  
  public Object nextElement() throws WFServerException {

    Log.println(2,"ArchivedPIIterator.nextElement(): Started");
    if (!hasMoreElements()) {
      Log.println(0,"ArchivedPIIterator.nextElement: no elements");
      throw new NoSuchElementException();
    }
    
    // The cursor moves only after the check passes, so a call on an exhausted iterator leaves it
    // where it was.
    _pos = _pos+1;
    Hashtable result = convertIteratorElementToHT(_pos);
    Log.println(2,"ArchivedPIIterator.nextElement(): Completed");
    return result; 
  }

  public Hashtable[] getPreviousBatch(long endId, int howMany) throws WFServerException {
    Log.println(2, "ArchivedPIIterator.getPreviousBatch("+endId+", "+howMany+
                   "): Started");
    // Values outside 1 to 2000 are rejected with error code 19508 before any record is read.
    if ((howMany < 1) || (howMany > 2000))
    {
      WFServerException sof = new WFServerException(19508,
        "Invalid howMany " + howMany);
      Log.println(0,"ArchivedPIIterator.getPreviousBatch: "+sof);
      throw sof;
    }

    // walk backwards, collecting up to howMany entries with an id not above endId
    int nCount=0;
    LinkedList listResult = new LinkedList();
    for (int i=(_history == null ? -1 : _history.length-1); i>=0; i--) {
      // Records with a higher id are skipped rather than ending the scan, so the ids need not be
      // sorted.
      if (_history[i].historyId <= endId) {
        // The loop breaks only when it meets one more matching record after the batch is full. For
        // ids 5, 7, 9 with endId 8 and howMany 1, it skips 9, adds 7, then breaks at 5, giving
        // [7].
        if (nCount >= howMany)
          break;
        // Inserting at the front undoes the backward scan, so the batch keeps the array's original
        // order.
        listResult.addFirst(convertIteratorElementToHT(i));
        nCount ++;
      }
    }

    Log.println(2,"ArchivedPIIterator.getPreviousBatch(): Completed");
    return (Hashtable[])listResult.toArray(new Hashtable[listResult.size()]);

  }
  
  private Hashtable convertIteratorElementToHT(int pos) throws WFServerException {

    Hashtable result = new Hashtable();

    // When the filter lists no fields, every record maps to an empty table.
    if (_filter.getFields() == null) {
      return result;
    }

    int count = _filter.getFields().length;
    for (int i=0; i<count; i++) {
      // Field codes not listed here are ignored, and a repeated code just rewrites the same key.
      // Codes 43 and 44 are written only by the code 40 branch.
      switch (_filter.getFields()[i]) {
        case 30:{
          Long id= new Long(_history[pos].historyId);
          result.put(new Integer(30),id);
          break;
        }
        case 31: {
          Long timestamp = new Long(_history[pos].timestamp);
          result.put(new Integer(31),timestamp);
          break;
        }
        case 32: {
          String eventType = _history[pos].eventType;
          result.put(new Integer(32),eventType);
          break;
        }
        case 33: {
          String responsible = _history[pos].responsible;
          result.put(new Integer(33),responsible);
          break;
        }
        case 34: {
          Long producerType = new Long( _history[pos].producerType.value());
          result.put(new Integer(34),producerType);
          break;
        }
        case 35: {
          Long producerId = new Long( _history[pos].producerId);
          result.put(new Integer(35),producerId);
          break;
        }
        case 36: {
          Long consumerType = new Long( _history[pos].consumerType.value());
          result.put(new Integer(36),consumerType);
          break;
        }
        case 37: {
          Long consumerId = new Long( _history[pos].consumerId);
          result.put(new Integer(37),consumerId);
          break;
        }
        case 38: {
          Long piId = new Long( _history[pos].processInstanceId);
          result.put(new Integer(38),piId);
          break;
        }
        case 40:{
          byte[] eventData = _history[pos].eventData;

          try {

            // Hashtable rejects null values, so a null UDA array lands in the catch. Code 43 may
            // then keep the message while 40 holds raw bytes. A missing message is put as "".
            HistoryEventDataStruct histEventData =
              HistoryEventDataStruct.convertFromByteArray(eventData);
            String procErrorMsg = histEventData.getProcessErrorMessage();
            if (procErrorMsg == null) procErrorMsg = "";
            result.put(new Integer(40),procErrorMsg);
            // Keys 40 and 43 both hold the same decoded process error message.
            result.put(new Integer(43),procErrorMsg);
            TrackedUDARecord[] trackedUdas = histEventData.getTrackedUDARecord();
            result.put(new Integer(44),
                     trackedUdas);
          }
          catch(Exception e) {
            // undecodable event data is passed on as raw bytes
            Log.println(0,"ArchivedPIIterator.convertIteratorElementToHT: "+e);
            result.put(new Integer(40),eventData);
          }
          break;
        }
        case 46: {
          Long isHandledCode = new Long( _history[pos].isHandled);
          result.put(new Integer(46),isHandledCode);
          break;
        }
      }
    }
    return result;
  }

}
