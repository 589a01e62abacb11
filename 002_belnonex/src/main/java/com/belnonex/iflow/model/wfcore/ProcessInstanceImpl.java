/*
 * Represents one workflow process instance on the client and forwards nearly every read and change
 * to a ProcessInstanceProxy obtained from the session. The proxy is fetched lazily by
 * assertConnectedToProxy. Summary fields such as name, state and priority may be seeded by a
 * constructor, a Hashtable or a search result, and they serve as a cache until that first connect
 * clears them. Changes need an edit lock first: startEdit for enactment values or
 * startStructuralEdit for nodes, arrows, data items, forms and timers, followed by the matching
 * commit or cancel. Successful changes are announced through fireEvent. receivedNtfx turns server
 * notifications into the same kind of events, and the XData methods give an xpath view over the
 * XML values of data items.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DataAttributes;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.dataobjects.TriggerTypeValues;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.NtfxListener;
import com.belnonex.iflow.model.event.ProcessInstanceEvent;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.ProcInstanceSizeCalculator;
import com.belnonex.iflow.model.util.StringOps;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Comment;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.XData;
import com.belnonex.iflow.model.workflow.XDataInternal;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultStruct;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.XPathElement;
import com.belnonex.iflow.utilities.Util;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Acts both as the ProcessInstance model object and as an NtfxListener, so receivedNtfx runs on
 * this object and fires its own ProcessInstanceEvents through the proxy.
 */
public class ProcessInstanceImpl implements ProcessInstance, NtfxListener {
	/**
	 * Session used for proxy lookups, server options and the synchronizer. Every constructor
	 * except the public no-argument one sets it.
	 */
	private WFSessionImpl _wfSession;
	private long _piId;
	/**
	 * Null until assertConnectedToProxy or a constructor supplies it. Methods that use it directly
	 * must call assertConnectedToProxy or getProxy first.
	 */
	private ProcessInstanceProxy _piProxy;

	/**
	 * Cached summary values. The sentinels set in initListNtfxObjectFields (null, -1, or -99 for
	 * the parent id) mean "not cached, ask the server".
	 */
	private String _name;
	private String _initiator;
	private int _state;
	private int _priority;
	private long _createdTime;
	private long _parentId;
	private String _title;
	private String _planName;
	private long _planId;
	private String _description;
	protected boolean _isArchived;
	/**
	 * Filled only by populate from the packed UDA string. Once it is non-null,
	 * getWorklistDataItems returns it without a server call, and initListNtfxObjectFields does not
	 * reset it.
	 */
	private DataItem[] workListUdaCache = null;

	/**
	 * Static counter shared by every instance in the JVM and never reset. generateUniqueIdforUda
	 * uses it to build "uda" + number identifiers.
	 */
	private static int maxId = 1;

	private int _processType;

	/**
	 * Sentinel meaning no due date was supplied by populate, so getDueDate reads the server
	 * instead of dueDateExpiration.
	 */
	private static long DUEDATE_NOTSET = -9999;
	private long dueDateExpiration = DUEDATE_NOTSET;

	/**
	 * Shared base for most constructors. It rejects a null session with 18207 and puts the cache
	 * fields at their sentinels. The cast means any session that is not a WFSessionImpl fails with
	 * ClassCastException.
	 */
	private ProcessInstanceImpl(WFSession wfs) throws ModelInternalException {
		Log.println(2, "ProcessInstanceImpl(): Inside Constructor");
		_wfSession = (WFSessionImpl) wfs;
		if (_wfSession == null) {
			ModelInternalException sof = new ModelInternalException(
					18207);
			Log.println(0, "ProcessInstanceImpl.<constructor>: "
					+ sof);
			throw sof;
		}
		initListNtfxObjectFields();
	}

	/**
	 * Every synchronized block in this class locks whatever object the session returns here, so
	 * the session must be set before any of those methods run.
	 */
	public SessionSynchronizer getSynchronizer() {
		return this._wfSession.getSynchronizer();
	}

	/**
	 * Leaves session, id and proxy unset and skips initListNtfxObjectFields. Cache fields
	 * therefore hold Java defaults such as 0 rather than the -1/null sentinels, and getters like
	 * getState return those defaults without asking the server.
	 */
	public ProcessInstanceImpl() {
		Log.println(2, "ProcessInstanceImpl(): Inside Constructor");
	}

	/**
	 * Wraps an already obtained proxy, so no server call is made here. Cache fields stay at their
	 * sentinels and every getter reads through the proxy.
	 */
	ProcessInstanceImpl(long piId, ProcessInstanceProxy piProxy, WFSession wfs)
			throws ModelInternalException {
		this(wfs);
		Log.println(2, "ProcessInstanceImpl(" + piId
				+ ", piProxy, wfs): Inside Constructor");
		_piId = piId;
		_piProxy = piProxy;
	}

	/**
	 * Fetches the proxy eagerly from the session. Any failure is rethrown through wrapAndThrow, so
	 * callers always see a ModelInternalException.
	 */
	public ProcessInstanceImpl(long piId, WFSession wfs)
			throws ModelInternalException {
		this(wfs);
		Log.println(2, "ProcessInstanceImpl.(" + piId
				+ ", wfs): Inside Constructor");
		_piId = piId;

		try {
			_piProxy = _wfSession.getProcessInstance(piId);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Seeds the cache from list data without a proxy. Fields not given here stay at their
	 * sentinels, and the first server operation connects and clears all seeded values.
	 */
	ProcessInstanceImpl(WFSession wfs, long piId, String name, String initiator,
			int state, int priority, int processType)
					throws ModelInternalException {
		this(wfs);
		Log.println(2, "ProcessInstanceImpl.(wfs, " + piId + ", " + name
				+ ", " + initiator + ", " + state + ", " + priority + ", "
				+ processType + "): Inside Constructor");
		_piId = piId;
		_name = name;
		_initiator = initiator;
		_state = state;
		_priority = priority;
		_processType = processType;
	}

	/**
	 * Built from a search result of the session's search. Label, description and initiator serve
	 * as cache until the first lazy connect, like the values of the constructor above.
	 */
	ProcessInstanceImpl(WFObjectSearchResultStruct result, WFSession wfs) {
		Log.println(2, "ProcessInstanceImpl(" + result.id + ", wfs): Inside Constructor");
		_wfSession = (WFSessionImpl) wfs;
		initListNtfxObjectFields();
		// The search id must be a decimal number. Otherwise Long.parseLong throws
		// NumberFormatException, which this constructor does not catch.
		_piId = Long.parseLong(result.id);
		_name = result.label;
		_description = result.description;
		_initiator = result.initiator;
	}

	/**
	 * The filter is passed to populate, where 16 selects the archived layout of the Hashtable.
	 */
	ProcessInstanceImpl(Hashtable values, WFSession wfs, int filter)
			throws ModelInternalException {
		this(wfs);
		Log.println(2, "ProcessInstanceImpl(values, wfs, " + filter
				+ "): Inside Constructor");
		populate(values, filter);
	}

	/**
	 * Reads Integer-keyed values from a list row. Keys 1, 2, 9 and 42 are read in both layouts.
	 * With filter 16 only key 14 (plan id) is added and the instance is marked archived. Any other
	 * filter reads keys 3, 4, 6, 7, 51, 54 and 8. Every exception, including ClassCastException
	 * from a value of the wrong type, leaves through wrapAndThrow.
	 */
	private void populate(Hashtable values, int filter)
			throws ModelInternalException {
		try {
			Log.println(2, "ProcessInstanceImpl.populate");
			Object value = values.get(new Integer(1));
			if (value != null) {
				this._piId = ((Long) value).longValue();
			}
			value = values.get(new Integer(2));
			_name = (String) value;
			value = values.get(new Integer(9));
			if (value != null) {
				this._createdTime = ((Long) value).longValue();
			}
			// Example: filter 16 with key 14 missing makes the unboxing throw
			// NullPointerException. wrapAndThrow reports that as 18350. Title, description,
			// initiator, state and priority stay at their sentinels.
			if (filter == 16) {
				_isArchived = true;
				value = values.get(new Integer(14));
				_planId = ((Long) value).longValue();
			}

			else {
				value = values
						.get(new Integer(3));
				this._title = (String) value;
				value = values.get(new Integer(4));
				this._description = (String) value;

				value = values.get(new Integer(6));
				this._initiator = (String) value;
				value = values.get(new Integer(7));

				if (value != null) {
					this._state = ((Integer) value).intValue();
				}
				value = values
						.get(new Integer(51));
				if (value != null) {
					// Storing the due date in dueDateExpiration lets getDueDate answer without a
					// server call. For example, a key 51 value of 0 makes getDueDate return null
					// at once.
					this.setDueDate(((Long) value).longValue());
				}
				value = values.get(new Integer(54));
				if (value != null) {
					this._processType = ((Integer) value).intValue();
				}
				// Priority is the only key this layout requires. A missing key 8 raises 18210,
				// which wrapAndThrow turns into a ModelInternalException that keeps it as the
				// cause.
				value = values.get(new Integer(8));
				if (value == null) {
					ModelException sof = new ModelException(
							18210);
					sof.setParam(0, "ibpm18210.param.1");
					Log.println(0, "ProcessInstanceImpl.populate: "
							+ sof);
					throw sof;
				}
				this._priority = ((Integer) value).intValue();
			}
			String udaValStr = (String) values
					.get(new Integer(42));
			// Runs under the session synchronizer. A null or empty string, or the exceeded-length
			// marker, leaves the cache null so getWorklistDataItems falls back to the server.
			workListUdaCache = setWorkListUdaCache(udaValStr);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
	}

	/**
	 * Builds the work list data item cache from the packed UDA value string.
	 */
	private DataItem[] setWorkListUdaCache(String udaValStr) throws Exception{
		synchronized (getSynchronizer()) {
			DataItem[] wListUdaCache = null;
			if ("__EXCEEDED_MAX_UDA_LENGTH__"
					.equals(udaValStr)) {
				return wListUdaCache;
			} else if (udaValStr == null || udaValStr.length() == 0) {
				return wListUdaCache;
			}
	
			String recs[] = udaValStr.split("\u00fe");
			if (recs != null) {
				wListUdaCache = new DataItem[recs.length];
				for (int j = 0; j < recs.length; j++) {
					String rec = recs[j];
					// An empty record between separators leaves a null slot at that index.
					// String.split drops only trailing empty strings, so the array length still
					// counts empty records that are not at the end.
					if (rec == null || rec.length() <= 0)
						continue;
					String flds[] = rec.split("\u00ff");
					if (flds != null) {
						String name = "";
						String udavalue = "";
						int type = 1;
						for (int i = 0; i < flds.length; i++) {
							if (i == 0)
								name = flds[0];
							if (i == 1)
								type = Integer.parseInt(flds[1]);
							if (i == 2)
								udavalue = flds[2];
						}
						// The server type code is converted to the model type name before the item
						// is built, because DataItemImpl takes the model form.
						String utype = DataItemRefImpl.convTypeServerToModel(type);
						DataItemImpl di = new DataItemImpl(name, utype, udavalue);
						wListUdaCache[j] = di;
					}
				}
			} else {
				wListUdaCache = new DataItem[0];
			}
			return wListUdaCache;
		}
	}
	
	/**
	 * With no cache, keeps only the items flagged as work list UDAs from getDataItems, in server
	 * order. If getDataItems swallows a failure and returns null, the length access throws and the
	 * catch reports 10037 with that cause.
	 */
	public DataItem[] getWorklistDataItems() throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.getWorklistDataItems(): Started");
		try {

			// return the cache if available.
			// NOTE: Use this change with proper understanding of the caching
			// mechanism. If UDAs change dynamically, this cache will be inconsistent.
			if ( workListUdaCache != null ) {
				Log.println(2,
						"ProcessInstanceImpl.getWorklistDataItems(): Completed");
				return workListUdaCache;
			}
						
			DataItem[] dataItems = getDataItems();
			Vector objects = new Vector();
			for (int i = 0; i < dataItems.length; i++) {
				if (dataItems[i].isWorkListUDA()) {
					objects.addElement(dataItems[i]);
				}
			}
			DataItem[] worklistUDAs = new DataItem[objects.size()];
			objects.copyInto(worklistUDAs);
			Log.println(2,
					"ProcessInstanceImpl.getWorklistDataItems(): Completed");
			return worklistUDAs;
		} catch (Exception e) {
			Log.println(0,
					"ProcessInstanceImpl.getWorklistDataItems: " + e);
			ModelException sof = new ModelException(10037, e);
			Log.println(0,
					"ProcessInstanceImpl.getWorklistDataItems: " + sof);
			throw sof;
		}
	}
	/**
   * Check if path length of standard and adHoc form attachment should be validated
   * @return validate the length
   */
  private boolean isValidateFormPathLength()
  {
    // Returns false only when the ValidateFormPathLength option reads successfully and is not
    // "true", ignoring case. A missing session, a failing read or a null option value all return
    // true, so setForms checks the 256-character limit by default.
    if (_wfSession != null)
    {
      try
      {
        if (!_wfSession.getServerOption("ValidateFormPathLength").equalsIgnoreCase("true"))
        {
          return false;
        }
        else
        {
          return true;
        }
      }
      catch (Exception ex)
      {
        return true;
      }
    }
    return true;
  }

	/**
	 * Always throws. A ModelInternalException passes through unchanged. ModelException and
	 * IflowException are wrapped keeping their cause, and anything else gets code 18350. Callers
	 * that write a return after it do so only to satisfy the compiler.
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException {
		ModelInternalException newEx = null;
		if (e instanceof ModelInternalException)
			newEx = (ModelInternalException) e;
		else if (e instanceof ModelException) {
			newEx = new ModelInternalException(e);
		}
		else if (e instanceof IflowException) {
			newEx = new ModelInternalException(e);
		}
		else
			newEx = new ModelInternalException(18350, e);
		throw newEx;
	}

	/**
	 * Passes when the proxy reports either kind of edit lock. The 18313 thrown inside the try is
	 * caught and rewrapped, so every failure, including a failed connect, reaches the caller as
	 * 18313 with a cause.
	 */
	private void assertEditMode() throws ModelException {
		try {
			assertConnectedToProxy();
			if (_piProxy.isLockedForEdit(null) == false
					&& _piProxy.isLockedForEnactmentEdit() == false) {
				ModelException sof = new ModelException(18313);
				Log.println(0, "ProcessInstanceImpl.assertEditMode: "
						+ sof);
				throw sof;
			}
		} catch (Exception e) {
			ModelException sof = new ModelException(18313, e);
			Log.println(0, "ProcessInstanceImpl.assertEditMode: "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Same contract as assertEditMode, but only the structural edit lock counts. Node, arrow, data
	 * item definition, form and timer changes call this before touching the server.
	 */
	private void assertStructuralEditMode() throws ModelException {
		try {
			assertConnectedToProxy();
			if (_piProxy.isInStructuralEditMode(null) == false) {
				ModelException sof = new ModelException(18313);
				Log.println(0,
						"ProcessInstanceImpl.assertStructuralEditMode: " + sof);
				throw sof;
			}
		} catch (Exception e) {
			ModelException sof = new ModelException(18313, e);
			Log.println(0,
					"ProcessInstanceImpl.assertStructuralEditMode: " + sof);
			throw sof;
		}
	}

	/**
	 * Logs only, at level 0 with the instance id. Callers then return their own fallback value,
	 * such as null, false or -1.
	 */
	private void swallowException(Exception e, String context) {
		Log.println(0, "ProcessInstanceImpl." + context + ": ("
				+ _piId + ") " + e);
	}

	/**
	 * Lazy connect. The proxy is assigned before fireEvent runs, so the assertConnectedToProxy
	 * call inside fireEvent sees it non-null and does not recurse. Event 2017 goes out on each
	 * first connect, and the cache is then cleared so getters read the server's values.
	 */
	private void assertConnectedToProxy() throws ModelException {
		try {
	
			if (_piProxy == null) {
				_piProxy = _wfSession.getProcessInstance(_piId);
				fireEvent(2017, this, 2);
				initListNtfxObjectFields();
			}
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0,
					"ProcessInstanceImpl.assertConnectedToProxy: " + sof);
			throw sof;
		}
	}

	/**
	 * Removes any precached information to force a fresh load of the object
	 * from the server upon the next call
	 * 
	 */
	private void initListNtfxObjectFields() {
		// Each getter compares against exactly these values, so changing a sentinel means changing
		// the matching getter. The parent id uses -99 and getParentProcessId checks -99.
		// workListUdaCache and dueDateExpiration are not touched here.
		_name = null;
		_initiator = null;
		_state = -1;
		_priority = -1;
		_createdTime = -1;
		_parentId = -99;
		_title = null;
		_planName = null;
		_planId = -1;
		_description = null;
		_isArchived = false;
		_processType = -1;
	}

	/**
	 * Package-level access to the connected proxy. The comment methods call it only when _piProxy
	 * is still null.
	 */
	ProcessInstanceProxy getProxy() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getProxy(): Started");
		assertConnectedToProxy();
		Log.println(2, "ProcessInstanceImpl.getProxy(): Completed");
		return _piProxy;
	}

	/**
	 * Fetches the full details struct through the proxy on every call. Callers that change values
	 * call cloneStruct before editing and send the clone back.
	 */
	ProcessInstanceStruct getStruct() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getStruct(): Started");
		try {
			assertConnectedToProxy();
			Log.println(2, "ProcessInstanceImpl.getStruct(): Completed");
			return _piProxy.getAllDetails();
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getStruct: " + sof);
			throw sof;
		}
	}

	/**
	 * Reports only the enactment edit lock, not isLockedForEdit, even though assertEditMode
	 * accepts either. Any failure is logged and reported as false.
	 */
	public boolean isInEditMode() {
		Log.println(2, "ProcessInstanceImpl.isInEditMode(): Started");
		try {
			Log.println(2, "ProcessInstanceImpl.isInEditMode(): Completed");
			return isInEditModeE();
		} catch (Exception e) {
			swallowException(e, "isInEditMode");
			Log.println(2, "ProcessInstanceImpl.isInEditMode(): Completed");
			return false;
		}
	}

	/**
	 * Throwing variant used by isInEditMode. Wrapping connection and proxy failures in a
	 * ModelException lets the public method treat them all the same way.
	 */
	private boolean isInEditModeE() throws ModelException {
		try {
			assertConnectedToProxy();
			return _piProxy.isLockedForEnactmentEdit();
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.isInEditModeE: " + sof);
			throw sof;
		}
	}

	public boolean isInStructuralEditMode() {
		Log.println(2,
				"ProcessInstanceImpl.isInStructuralEditMode(): Started");
		try {
			Log.println(2,
					"ProcessInstanceImpl.isInStructuralEditMode(): Completed");
			return isInStructuralEditModeE();
		} catch (Exception e) {
			swallowException(e, "isInStructuralEditMode");
			Log.println(2,
					"ProcessInstanceImpl.isInStructuralEditMode(): Completed");
			return false;
		}
	}

	/**
	 * Throwing variant behind isInStructuralEditMode. Failures to connect or query the lock come
	 * back as a ModelException carrying the cause.
	 */
	public boolean isInStructuralEditModeE() throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.isInStructuralEditModeE(): Started");
		try {
			assertConnectedToProxy();
			Log.println(2,
					"ProcessInstanceImpl.isInStructuralEditModeE(): Completed");
			return _piProxy.isInStructuralEditMode(null);
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0,
					"ProcessInstanceImpl.isInStructuralEditModeE: " + sof);
			Log.println(2,
					"ProcessInstanceImpl.isInStructuralEditModeE(): Completed");
			throw sof;
		}
	}

	/**
	 * Dynamic instances are refused with 31509 before any connect. After the proxy takes the
	 * structural lock, event 2017 tells listeners the instance changed state.
	 */
	public void startStructuralEdit() throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.startStructuralEdit(): Started");
		try {
			String methodName = "startStructuralEdit";
			checkDynamicProcessInstanceSupport(methodName);
			assertConnectedToProxy();
			_piProxy.edit();
			fireEvent(2017, this, 2);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "startStructuralEdit: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.startStructuralEdit(): Completed");
	}

	/**
	 * Checks run in a fixed order before the commit is sent: total size, then work list UDA value
	 * lengths. Example: a computed size of 5000000 exceeds 4194304 and raises 18045 with
	 * parameters "5000000" and "4194304". wrapAndThrow turns this into a ModelInternalException
	 * and nothing is committed.
	 */
	public void commitStructuralEdit() throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.commitStructuralEdit(): Started");
		try {
			assertConnectedToProxy();
			long size = ProcInstanceSizeCalculator.sizeOfProcessInstance(this);
			if (size > 4194304L) {
				ModelException sof = new ModelException(18045);
				sof.setParam(1, Long.toString(size));
				sof.setParam(2, Long.toString(4194304L));
				Log.println(0,
						"ProcessInstanceImpl: commitStructuralEdit: " + sof);
				throw sof;

			}
			checkWorkListUdaValueLength();
			_piProxy.commit();
			fireEvent(2017, this, 2);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "commitStructuralEdit: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.commitStructuralEdit(): Completed");
	}

	/**
	 * Releases the structural lock through the proxy without saving, then fires 2017 like start
	 * and commit.
	 */
	public void cancelStructuralEdit() throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.cancelStructuralEdit(): Started");
		try {
			assertConnectedToProxy();
			_piProxy.cancel();
			fireEvent(2017, this, 2);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "cancelStructuralEdit: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.cancelStructuralEdit(): Completed");
	}

	/**
	 * Returns the stored id with no server call. It is 0 when no constructor or populate key set
	 * it.
	 */
	public long getId() {
		Log.println(2, "ProcessInstanceImpl.getId");
		return _piId;
	}

	/**
	 * Returns the seeded name if one is still cached, otherwise the label from a fresh details
	 * struct. Failures give null, so null can mean either no name or a server error.
	 */
	public String getName() {
		Log.println(2, "ProcessInstanceImpl.getName(): Started");
		if (_name != null) {
			Log.println(2, "ProcessInstanceImpl.getName(): Completed");
			return _name;
		}
		try {
			Log.println(2, "ProcessInstanceImpl.getName(): Completed");
			return getStruct().label;
		} catch (Exception e) {
			swallowException(e, "getName");
			Log.println(2, "ProcessInstanceImpl.getName(): Completed");
			return null;
		}
	}

	/**
	 * Same cache-then-server pattern as getName, but the whole lookup holds the session
	 * synchronizer.
	 */
	public String getInitiator() {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getInitiator(): Started");
			if (_initiator != null) {
				Log.println(2, "ProcessInstanceImpl.getInitiator(): Completed");
				return _initiator;
			}
			try {
				Log.println(2, "ProcessInstanceImpl.getInitiator(): Completed");
				return getStruct().initiator;
			} catch (Exception e) {
				swallowException(e, "getInitiator");
				Log.println(2, "ProcessInstanceImpl.getInitiator(): Completed");
				return null;
			}
		}
	}

	/**
	 * A state of -1 means "not cached" on the way in and "lookup failed" on the way out, so
	 * callers cannot tell a failure from a real state of -1.
	 */
	public int getState() {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getState(): Started");
			if (_state != -1) {
				Log.println(2, "ProcessInstanceImpl.getState(): Completed");
				return _state;
			}
			try {
				Log.println(2, "ProcessInstanceImpl.getState(): Completed");
				return getStruct().state;
			} catch (Exception e) {
				swallowException(e, "getState");
				Log.println(2, "ProcessInstanceImpl.getState(): Completed");
				return -1;
			}
		}
	}

	public int getPriority() {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getPriority(): Started");
			if (_priority != -1) {
				Log.println(2, "ProcessInstanceImpl.getPriority(): Completed");
				return _priority;
			}
			try {
				Log.println(2, "ProcessInstanceImpl.getPriority(): Completed");
				return getStruct().priority;
			} catch (Exception e) {
				swallowException(e, "getPriority");
				Log.println(2, "ProcessInstanceImpl.getPriority(): Completed");
				return -1;
			}
		}
	}

	public long getCreationTime() {
		synchronized (getSynchronizer()) {
			Log.println(2,
					"ProcessInstanceImpl.getCreationTime(): Started");
			if (_createdTime != -1) {
				Log.println(2,
						"ProcessInstanceImpl.getCreationTime(): Completed");
				return _createdTime;
			}
			try {
				Log.println(2,
						"ProcessInstanceImpl.getCreationTime(): Completed");
				return getStruct().createdTime;
			} catch (Exception e) {
				swallowException(e, "getCreationTime");
				Log.println(2,
						"ProcessInstanceImpl.getCreationTime(): Completed");
				return -1;
			}
		}
	}

	/**
	 * Has no cached field and always calls the server. Failures give -1.
	 */
	public long getClosedTime() {
		synchronized (getSynchronizer()) {
			Log.println(2,
					"ProcessInstanceImpl.getClosedTime(): Started");
			// closedTime can not be cached, since it changes
			try {
				Log.println(2,
						"ProcessInstanceImpl.getClosedTime(): Completed");
				return getStruct().closedTime;
			} catch (Exception e) {
				swallowException(e, "getClosedTime");
				Log.println(2,
						"ProcessInstanceImpl.getClosedTime(): Completed");
				return -1;
			}
		}
	}

	/**
	 * Uses -99 as its not-cached sentinel and -1 as its failure value, so a cached -1 is still
	 * returned from the cache.
	 */
	public long getParentProcessId() {
		Log.println(2,
				"ProcessInstanceImpl.getParentProcessId(): Started");
		if (_parentId != -99) {
			Log.println(2,
					"ProcessInstanceImpl.getParentProcessId(): Completed");
			return _parentId;
		}
		try {
			Log.println(2,
					"ProcessInstanceImpl.getParentProcessId(): Completed");
			return getStruct().parentId;
		} catch (Exception e) {
			swallowException(e, "getParentProcessId");
			Log.println(2,
					"ProcessInstanceImpl.getParentProcessId(): Completed");
			return -1;
		}
	}

	/**
	 * Unlike the other getters, this has no cache and no fallback, so connection failures reach
	 * the caller as a ModelException. The value holds the observer URIs that addObserver appends.
	 */
	public String getParentProcessURI() throws ModelException {
		String parentProcessURI = getStruct().parentProcessURI;
		return parentProcessURI;
	}

	public String getTitle() {
		Log.println(2, "ProcessInstanceImpl.getTitle(): Started");
		if (_title != null) {
			Log.println(2, "ProcessInstanceImpl.getTitle(): Completed");
			return _title;
		}

		try {
			Log.println(2, "ProcessInstanceImpl.getTitle(): Completed");
			return getStruct().title;
		} catch (Exception e) {
			swallowException(e, "getTitle");
			Log.println(2, "ProcessInstanceImpl.getTitle(): Completed");
			return null;
		}
	}

	public String getDescription() {
		Log.println(2, "ProcessInstanceImpl.getDescription(): Started");
		if (_description != null) {
			Log.println(2,
					"ProcessInstanceImpl.getDescription(): Completed");
			return _description;
		}
		try {
			ProcessInstanceStruct pis = getStruct();
			Log.println(2,
					"ProcessInstanceImpl.getDescription(): Completed");
			return pis.description;
		} catch (Exception e) {
			swallowException(e, "getDescription");
			Log.println(2,
					"ProcessInstanceImpl.getDescription(): Completed");
			return null;
		}
	}

	/**
	 * The ValidateProcessNameLength option controls whether the name is validated and cut to 64
	 * characters. Example: a 70-character name keeps its first 64. A validation failure is logged
	 * as 19508 and the method returns without changing anything.
	 */
	public void setName(String name) {
		Log.println(2, "ProcessInstanceImpl.setName(" + name
				+ "): Started");
		try {

			if ("true".equalsIgnoreCase(_wfSession.getServerOption(
					"ValidateProcessNameLength"))) {
				PlanImpl.validateName(name, false);
				if (name.length() > 64)
					name = name.substring(0, 64);
			}

		} catch (ModelException me) {
			ModelException sof = new ModelException(
					19508, me);
			Log.println(0, "ProcessInstanceImpl.setName: " + sof);
			return;
		}

		try {
			// Outside both edit modes the call does nothing and reports nothing. isInEditMode
			// connects first, and a first connect clears the cached _name, so getName then reads
			// the server label.
			if (isInEditMode() || isInStructuralEditMode()) {
				ProcessInstanceStruct pis = getStruct().cloneStruct();
				pis.label = name;
				_piProxy.modifyProcessInstanceValues(pis);
			}
		} catch (Exception e) {
			swallowException(e, "setName");
		}
		Log.println(2, "ProcessInstanceImpl.setName(): Completed");
	}

	/**
	 * A null description is ignored. Longer text is cut to 256 characters, so a 300-character
	 * description keeps its first 256. As in setName, nothing happens outside an edit mode and
	 * failures are only logged.
	 */
	public void setDescription(String description) {
		Log.println(2, "ProcessInstanceImpl.setDescription("
				+ description + "): Started");
		try {
			if (isInEditMode() || isInStructuralEditMode()) {
				if (description != null) {
					if (description.length() > 256)
						description = description.substring(0, 256);
					ProcessInstanceStruct pis = getStruct().cloneStruct();
					pis.description = description;
					_piProxy.modifyProcessInstanceValues(pis);
				}
			}
		} catch (Exception e) {
			swallowException(e, "setDescription");
		}
		Log.println(2, "ProcessInstanceImpl.setDescription(): Completed");
	}

	/**
	 * Works like setDescription with a 128-character limit on the title, so a 200-character title
	 * is stored as its first 128 characters.
	 */
	public void setTitle(String title) {
		Log.println(2, "ProcessInstanceImpl.setTitle(" + title
				+ "): Started");
		try {
			if (isInEditMode() || isInStructuralEditMode()) {
				if (title != null) {
					if (title.length() > 128)
						title = title.substring(0, 128);
					ProcessInstanceStruct pis = getStruct().cloneStruct();
					pis.title = title;
					_piProxy.modifyProcessInstanceValues(pis);
				}
			}
		} catch (Exception e) {
			swallowException(e, "setDescription");
		}
		Log.println(2, "ProcessInstanceImpl.setTitle(): Completed");
	}

	/**
	 * Reads the cached process type if set, otherwise the typeId of the struct narrowed to int. A
	 * failure gives -1, which checkDynamicProcessInstanceSupport does not treat as dynamic.
	 */
	public int getType() {
		if (_processType != -1) {
			Log.println(2, "ProcessInstanceImpl.getType(): Completed");
			return _processType;
		}
		try {
			Log.println(2, "ProcessInstanceImpl.getType(): Completed");
			return (int) getStruct().typeId;
		} catch (Exception e) {
			swallowException(e, "getState");
			Log.println(2, "ProcessInstanceImpl.getType(): Completed");
			return -1;
		}
	}

	/**
	 * @throws ModelException
	 * 
	 */
	public void addObserver(String uri, int protocol) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.addObserver(" + uri + ", "
				+ protocol + "): Started");
		try {
			if (uri == null || (uri.length() == 0)) {
				ModelException sof = new ModelException(10119);
				sof.setParam(0, "URI");
				throw sof;
			}

			if (protocol == 2)
				uri = "asap:" + uri;
			else if (protocol == 1)
				uri = "swap:" + uri;
			else {
				ModelException sof = new ModelException(10225);
				sof.setParam(0, protocol);
				throw sof;
			}

			if ((isInEditMode() == false) && (isInStructuralEditMode() == false)) {
				throw new ModelException(18313);
			}

			ProcessInstanceStruct pis = getStruct().cloneStruct();
			pis.parentProcessURI += uri;
			_piProxy.modifyProcessInstanceValues(pis);
		} catch (Exception e) {
			ModelException sof = new ModelException(
					10226);
			Log.println(0, "ProcessInstanceImpl.addObserver: " + e);
			throw sof;
		}
		Log.println(2, "ProcessInstanceImpl.addObserver(): Completed");
	}

	/**
	 * Removes only the first occurrence of fragment. Example: base "xabcy" with fragment "abc"
	 * gives "xy", and base "abc" gives "". A null base, a null fragment or an empty fragment
	 * returns base unchanged.
	 */
	private String removeSubstring(String base, String fragment) {
		if (base == null || fragment == null || fragment.length() == 0)
			return base;

		String retVal = "";
		int pos = base.indexOf(fragment);
		if (pos == -1) {
			retVal = base;
		}

		else if (pos == 0) {
			if (base.length() == fragment.length())
				retVal = "";
			else
				retVal = base.substring(pos + fragment.length());
		}

		else {
			retVal = base.substring(0, pos);
			if (pos + fragment.length() != base.length())
				retVal += base.substring(pos + fragment.length());
		}

		return retVal;

	}

	/**
	 * Protocol 2 strips the "asap:" form, protocol 1 the "swap:" form, and 0 both. Any other
	 * protocol leaves the URI unchanged, so no modify call is made. Like addObserver, it requires
	 * an edit mode, and every failure comes back as 10227.
	 */
	public void removeObserver(String uri, int protocol) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.removeObserver(" + uri + ", "
				+ protocol + "): Started");
		try {
			String swapUri = "swap:" + uri;
			String asapUri = "asap:" + uri;

			if ((isInEditMode() == false) && (isInStructuralEditMode() == false)) {
				throw new ModelException(18313);
			}

			ProcessInstanceStruct pis = getStruct();
			String parentUri = pis.parentProcessURI;
			if ((protocol == 2))
				parentUri = removeSubstring(parentUri, asapUri);
			

			else if ((protocol == 1))
				parentUri = removeSubstring(parentUri, swapUri);
			
			// protocol is unknown. Just remove any instance of uri
			else {
				if (protocol == 0) {
					parentUri = removeSubstring(parentUri, asapUri);
					parentUri = removeSubstring(parentUri, swapUri);
				}
			}

			// only need to call modify if the Uri has changed
			if (parentUri.equals(pis.parentProcessURI) == false) {
				pis = pis.cloneStruct();
				pis.parentProcessURI = parentUri;
				_piProxy.modifyProcessInstanceValues(pis);
			}

		} catch (Exception e) {
			ModelException sof = new ModelException(
					10227);
			Log.println(0, "ProcessInstanceImpl.removeObserver: " + sof);
			throw sof;

		}
		Log.println(2, "ProcessInstanceImpl.removeObserver(): Completed");
	}

	/**
	 * Asks the proxy for the general edit lock, unlike isInEditMode, which checks only the
	 * enactment lock. Any failure becomes a WFInternalException.
	 */
	public boolean isLockedForEdit() throws WFInternalException,
	WFServerException {
		Log.println(2, "ProcessInstanceImpl.isLockedForEdit(): Started");
		try {
			assertConnectedToProxy();
			Log.println(2,
					"ProcessInstanceImpl.isLockedForEdit(): Completed");
			return _piProxy.isLockedForEdit(null);
		} catch (Exception e) {
			throw new WFInternalException(e);
		}
	}

	/**
	 * Lifecycle calls such as start, abort and suspend go straight to the proxy and fire no model
	 * event. Any state change reaches listeners only through a later notification.
	 */
	public void start() throws WFServerException, WFInternalException,
	ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.start(): Started");
		try {
			assertConnectedToProxy();
			_piProxy.start();
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl." + "start: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.start(): Completed");
	}

	public void abort() throws WFServerException, WFInternalException,
	ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.abort(): Started");
		try {
			assertConnectedToProxy();
			_piProxy.abort();
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl." + "abort: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.abort(): Completed");
	}

	public void suspend() throws WFServerException, WFInternalException,
	ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.suspend(): Started");
		try {
			assertConnectedToProxy();
			_piProxy.suspend();
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl." + "suspend: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.suspend(): Completed");
	}

	public void resume() throws WFServerException, WFInternalException,
	ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.resume(): Started");
		try {
			assertConnectedToProxy();
			// assertConnectedToProxy runs just before this check, and after any connect the cached
			// _state is cleared, so getState reads the server's current state. Any state other
			// than suspended is refused with 10036 before resume is sent.
			if (getState() != STATE_SUSPENDED) {
				ModelException sof = new ModelException(10036);
				Log.println(0, "ProcessInstanceImpl.resume: " + sof);
				throw sof;
			}
			_piProxy.resume();
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl." + "resume: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.resume(): Completed");
	}

	public void addProcessInstanceListener(ProcessInstanceListener listener)
	throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2,
				"ProcessInstanceImpl.addProcessInstanceListener(): Started");
		try {
			assertConnectedToProxy();
			// The proxy is given this object as the event source and the session, and it keeps the
			// listener registration. Removing a listener likewise goes through the proxy with this
			// as source.
			_piProxy.addProcessInstanceListener(listener, this, _wfSession);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "addProcessInstanceListener: " + e);
			wrapAndThrow(e);
		}
		Log.println(2,
				"ProcessInstanceImpl.addProcessInstanceListener(): Completed");
	}

	public void removeProcessInstanceListener(ProcessInstanceListener listener)
	throws WFInternalException, WFServerException, ModelInternalException {
		Log.println(2,
				"ProcessInstanceImpl.removeProcessInstanceListener(): Started");
		try {
			assertConnectedToProxy();
			_piProxy.removeProcessInstanceListener(this, listener);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "removeProcessInstanceListener: " + e);
			wrapAndThrow(e);
		}
		Log.println(2,
				"ProcessInstanceImpl.removeProcessInstanceListener(): Completed");
	}

	/**
	 * Refuses the dynamic activity type with 31510, then validates the name and type, reporting
	 * failures as 19508 with the cause. It asks the server to add an activity definition with
	 * default private data for the type. Event 2001 fires only on success, because wrapAndThrow
	 * always throws.
	 */
	public NodeInstance addNodeInstance(String name, int type)
	throws WFInternalException, WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.addNodeInstance(" + name
				+ ", " + type + "): Started");
		NodeInstance ni = null;
		try {
			String methodName = "addNodeInstance";
			checkDynamicNodeInstanceSupport(methodName, type);
			try {
				NodeImpl.validateNodeName(name);
				NodeImpl.validateNodeType(type);
			} catch (Exception e) {
				ModelException sof = new ModelException(
						19508, e);
				Log.println(0, "ProcessInstanceImpl.addNodeInstance: "
						+ sof);
				throw sof;
			}

			assertConnectedToProxy();
			ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
			ads.label = name;
			ads.activityTypeId = type;
			ads.privateData = NodeImpl.getDefaultPrivateData(type);
			ActivityInstanceStruct ais = _piProxy.addActivity(ads);
			ni = constructNodeInstance(ais);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl." + "addNodeInstance: "
					+ e);
			wrapAndThrow(e);
		}
		fireEvent(2001, ni, 0);
		Log.println(2, "ProcessInstanceImpl.addNodeInstance(): Completed");
		return ni;
	}

	/**
	 * Accepts server type codes 0 to 14 except 3, and wraps each accepted one in a
	 * NodeInstanceImpl by id. Example: type 3 or 15 raises 18065 with the type as text.
	 */
	NodeInstance constructNodeInstance(ActivityInstanceStruct ais)
	throws ModelException {
		Log.println(2, "ProcessInstanceImpl.constructNodeInstance(): Started");

		int nodeType = (int) ais.getTypeId();
		long niId = ais.getActivityInstanceId();
		NodeInstance ni = null;
		switch (nodeType) {
		case 0:
		case 1:
		case 2:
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
			ni = new NodeInstanceImpl(this, niId);
			Log.println(2, "ProcessInstanceImpl.constructNodeInstance(): Completed");
			return ni;

		default: {
			ModelException sof = new ModelException(18065L,
					Integer.toString(nodeType));
			Log.println(0, "ProcessInstanceImpl.constructNodeInstance: "
					+ sof);
			throw sof;
		}

		}
	}

	/**
	 * Builds one node instance per activity, in the order the struct lists them. A single
	 * unsupported activity type makes the whole call fail.
	 */
	public NodeInstance[] getMemberNodeInstances() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getMemberNodeInstances(): Started");
		try {
			ProcessInstanceStruct pis = getStruct();
			int size = pis.activities.length;
			NodeInstance[] niArray = new NodeInstance[size];
			for (int i = 0; i < size; i++)
				niArray[i] = constructNodeInstance(pis.activities[i]);
			Log.println(2, "ProcessInstanceImpl.getMemberNodeInstances(): Completed");
			return niArray;
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getMemberNodeInstances: "
					+ sof);
			throw sof;
		}
	}

	public NodeInstance getNodeInstance(long id) throws ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.getNodeInstance(" + id
				+ "): Started");
		try {
			ProcessInstanceStruct pis = getStruct();
			int size = pis.activities.length;

			// An id of -1 returns null. The details are still fetched first, so this case also
			// connects to the server.
			if (id == -1) {
				return null;
			}

			for (int i = 0; i < size; i++) {
				if (id == pis.activities[i].getActivityInstanceId()) {
					Log.println(2, "ProcessInstanceImpl.getNodeInstance(): Completed");
					return constructNodeInstance(pis.activities[i]);
				}
			}

			ModelException sof = new ModelException(18232L,
					Long.toString(id));
			Log.println(0, "ProcessInstanceImpl.getNodeInstance: " + sof);
			throw sof;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e,
					18105, Long.toString(id));
			Log.println(0, "ProcessInstanceImpl.getNodeInstance(long): "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Matches by activity definition id rather than instance id and returns the first matching
	 * activity. Dynamic instances are refused with 31509, and like the long overload, every
	 * failure becomes 18105.
	 */
	public NodeInstance getNodeInstance(Node node)
	throws ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.getNodeInstance(): Started");
		if (node == null) {
			ModelInternalException sof = new ModelInternalException(
					19508);
			Log.println(0, "ProcessInstanceImpl.getNodeInstance: " + sof);
			throw sof;
		}

		long actDefId = node.getNodeId();
		try {
			String methodName = "getNodeInstance";
			checkDynamicProcessInstanceSupport(methodName);
			ProcessInstanceStruct pis = getStruct();

			int size = pis.activities.length;
			for (int i = 0; i < size; i++) {
				if (pis.activities[i].getActivityDefinitionId() == actDefId) {
					Log.println(2, "ProcessInstanceImpl.getNodeInstance(): Completed");
					return constructNodeInstance(pis.activities[i]);
				}
			}
			ModelException sof = new ModelException(
					18232L, Long.toString(actDefId));
			Log.println(0, "ProcessInstanceImpl.getNodeInstance: " + sof);
			throw sof;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(e,
					18105, Long.toString(actDefId));
			Log.println(0,
					"ProcessInstanceImpl.getNodeInstance(Node): " + sof);
			throw sof;
		}
	}

	public void removeNodeInstance(long niId) throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.removeNodeInstance(" + niId
				+ "): Started");
		NodeInstance ni = null;
		try {
			assertConnectedToProxy();
			ni = getNodeInstance(niId);
			String methodName = "removeNodeInstance";
			checkDynamicNodeInstanceSupport(methodName, ni.getType());

			// a group node takes its child node instances with it
			if (ni.getType() == Node.TYPE_COMPOUND_ACTIVITY) {
				NodeInstance[] childNodeInstances = ni
						.getChildNodeInstances();
				for (int i = 0; i < childNodeInstances.length; i++) {
					removeNodeInstance(childNodeInstances[i]
					                                     .getNodeInstanceId());
				}
			}

			_piProxy.deleteActivity(niId);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "removeNodeInstance: " + e);
			wrapAndThrow(e);
		}
		fireEvent(2003, ni, 0);
		Log.println(2, "ProcessInstanceImpl.removeNodeInstance(): Completed");
	}

	/**
	 * Sends the node ids of both ends as source and target definition ids, then updates the source
	 * node's branch specs and voting rules under the new arrow's name. Both nodes must be
	 * non-null, or the call fails with 19508. Any failure is reported as 18219, and event 2012 of
	 * kind 1 fires only on success.
	 */
	public ArrowInstance addArrowInstance(String arrowInstanceName,
			NodeInstance sourceNodeInstance, NodeInstance targetNodeInstance)
					throws ModelException {
		Log.println(2, "ProcessInstanceImpl.addArrowInstance("
				+ arrowInstanceName + "): Started");
		if (sourceNodeInstance == null || targetNodeInstance == null)
			throw new ModelException(19508);
		ArrowInstanceImpl ai = null;
		try {
			try {
				ArrowImpl.validateArrowName(arrowInstanceName);
			} catch (Exception e) {
				ModelException sof = new ModelException(
						19508, e);
				Log.println(0, "ProcessInstanceImpl.addArrowInstance: "
						+ sof);
				throw sof;
			}

			assertConnectedToProxy();
			ArrowDefinitionStruct ads = new ArrowDefinitionStruct();
			ads.label = arrowInstanceName;
			ads.srcActivityDefinitionId = sourceNodeInstance.getNodeId();
			ads.targetActivityDefinitionId = targetNodeInstance.getNodeId();
			ArrowInstanceStruct ais = _piProxy.addArrow(ads);
			// must add branch spec for the source node, if that node
			// supports branch spec.
			if (sourceNodeInstance.supportConditionSpec()) {
				((NodeInstanceImpl) sourceNodeInstance)
				.addBranchSpecForArrow(arrowInstanceName);
			}
			// if source node supports voting rules, it must add voting rules for
			// all outgoing arrows.
			if (sourceNodeInstance.supportVoting()) {
				((NodeInstanceImpl) sourceNodeInstance)
				.addVotingRuleForArrow(arrowInstanceName);
			}

			ai = new ArrowInstanceImpl(this, ais.arrowInstanceId);
		} catch (Exception e) {
			ModelException sof = new ModelException(18219, e);
			Log.println(0, "ProcessInstanceImpl." + "addArrowInstance: "
					+ sof);
			throw sof;
		}
		fireEvent(2012, ai, 1);
		Log.println(2, "ProcessInstanceImpl.addArrowInstance(): Completed");
		return ai;
	}

	/**
	 * Confirms the id exists in the current details before building the wrapper. A missing id or a
	 * server error is only logged, so callers get null in both cases.
	 */
	public ArrowInstance getArrowInstance(long aiId) {
		Log.println(2, "ProcessInstanceImpl.getArrowInstance(" + aiId
				+ "): Started");
		try {
			assertConnectedToProxy();
			ProcessInstanceStruct pis = _piProxy.getAllDetails();
			int last = pis.arrows.length;
			for (int i = 0; i < last; i++) {
				if (pis.arrows[i].arrowInstanceId == aiId) {
					Log.println(2,
							"ProcessInstanceImpl.getArrowInstance(): Completed");
					return new ArrowInstanceImpl(this, aiId);
				}
			}
			ModelException sof = new ModelException(18222L,
					Long.toString(aiId));
			Log.println(0, "ProcessInstanceImpl.getArrowInstance: " + sof);
			throw sof;
		} catch (Exception e) {
			swallowException(e, "getArrowInstance");
		}
		Log.println(2, "ProcessInstanceImpl.getArrowInstance(): Completed");
		return null;
	}

	/**
	 * Builds one arrow wrapper per arrow in the details, in server order. An empty arrow list
	 * gives an empty array, not null.
	 */
	public ArrowInstance[] getMemberArrowInstances() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getMemberArrowInstances(): Started");
		try {
			assertConnectedToProxy();
			ProcessInstanceStruct pis = _piProxy.getAllDetails();
			int size = pis.arrows.length;
			ArrowInstance[] arrowInstanceArray = new ArrowInstanceImpl[size];
			for (int i = 0; i < size; i++) {
				arrowInstanceArray[i] = new ArrowInstanceImpl(this,
						pis.arrows[i].arrowInstanceId);
			}
			Log.println(2, "ProcessInstanceImpl.getMemberArrowInstances(): Completed");
			return arrowInstanceArray;
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getMemberArrowInstances: "
					+ sof);
			Log.println(2, "ProcessInstanceImpl.getMemberArrowInstances(): Completed");
			throw sof;
		}
	}

	/**
	 * The arrow's name and source node are read before the delete is sent, so that the branch spec
	 * and voting rule cleanup can still use them. If getArrowInstance returns null, the name
	 * lookup throws and wrapAndThrow reports 18350. Event 2014 fires inside the try, so only after
	 * the whole cleanup succeeds.
	 */
	public void removeArrowInstance(long aiId) throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.removeArrowInstance(" + aiId
				+ "): Started");
		try {
			assertConnectedToProxy();
			ArrowInstance ai = getArrowInstance(aiId);
			String arrowInstanceName = ai.getName();
			NodeInstance sourceNodeInstance = ai
			.getSourceNodeInstance();
			_piProxy.deleteArrow(aiId);
			// must remove branch spec if that node
			// supports branch spec.
			if (sourceNodeInstance.supportConditionSpec()) {
				((NodeInstanceImpl) sourceNodeInstance)
				.deleteBranchSpecForArrow(arrowInstanceName);
			}
			// if source node supports voting rules, it must delete voting rules
			// for
			// the specified arrow.
			if (sourceNodeInstance.supportVoting()) {
				((NodeInstanceImpl) sourceNodeInstance)
				.deleteVotingRuleForArrow(arrowInstanceName);
			}
			fireEvent(2014, ai, 1);
		} catch (Exception e) {
			Log.println(0, "ProcessInstanceImpl."
					+ "removeArrowInstance: " + e);
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.removeArrowInstance(): Completed");
	}

	/**
	 * Two passes over the same arrow array: the first counts matches to size the result and the
	 * second fills it. Example: target ids [5, 7, 5] with niId 5 give two arrow instances, in
	 * their original order.
	 */
	public ArrowInstance[] getInArrowInstances(long niId) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getInArrowInstances(" + niId
				+ "): Started");
		try {
			assertConnectedToProxy();
			ProcessInstanceStruct pis = _piProxy.getAllDetails();
			ArrowInstanceStruct[] arrows = pis.arrows;
			int size = arrows.length;
			int incomingCount = 0;

			for (int i = 0; i < size; i++) {
				if (niId == arrows[i].targetActivityInstanceId)
					incomingCount++;
			}
			ArrowInstance[] aiArray = new ArrowInstance[incomingCount];
			incomingCount = 0;
			for (int i = 0; i < size; i++) {
				if (niId == arrows[i].targetActivityInstanceId) {
					aiArray[incomingCount] = new ArrowInstanceImpl(this,
							arrows[i].arrowInstanceId);
					incomingCount++;
				}
			}

			Log.println(2, "ProcessInstanceImpl.getInArrowInstances(): Completed");
			return aiArray;
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getInArrowInstances: "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Same two-pass count-then-fill approach as getInArrowInstances, but it matches the source
	 * activity instance id.
	 */
	public ArrowInstance[] getOutArrowInstances(long niId) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getOutArrowInstances(" + niId
				+ "): Started");
		try {
			assertConnectedToProxy();
			ProcessInstanceStruct pis = _piProxy.getAllDetails();
			ArrowInstanceStruct[] arrows = pis.arrows;
			int size = arrows.length;
			int outGoingCount = 0;

			for (int i = 0; i < size; i++) {
				if (niId == arrows[i].srcActivityInstanceId)
					outGoingCount++;
			}
			ArrowInstance[] aiArray = new ArrowInstance[outGoingCount];
			outGoingCount = 0;
			for (int i = 0; i < size; i++) {
				if (niId == arrows[i].srcActivityInstanceId) {
					aiArray[outGoingCount] = new ArrowInstanceImpl(this,
							arrows[i].arrowInstanceId);
					outGoingCount++;
				}
			}

			Log.println(2, "ProcessInstanceImpl.getOutArrowInstances(): Completed");
			return aiArray;
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getOutArrowInstances: "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Names are limited to 64 characters and paths to 256. These checks run before any server
	 * call, and no edit lock is checked. The returned reference is built from the arguments, not
	 * read back from the server. Event 2020 follows a successful add.
	 */
	public AttachmentRef addAttachment(String attachmentName,
			String attachmentPath) throws WFServerException, WFInternalException,
			ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.addAttachment("
				+ attachmentName + ", " + attachmentPath + "): Started");
		try {
			if (attachmentName == null || attachmentPath == null) {
				ModelException sof = new ModelException(19508);
				Log
				.println(0, "ProcessInstanceImpl.addAttachment: "
						+ sof);
				throw sof;
			}

			if (attachmentName.length() > 64) {
				ModelException sof = new ModelException(
						18043);
				sof.setParam(0, "ibpm18043.param.20");
				sof.setParam(1, attachmentName);
				sof.setParam(2,
						Integer
						.toString(64));
				Log.println(0, "ProcessInstanceImpl.addAttachment: "
						+ sof);
				throw sof;
			}

			if (attachmentPath.length() > 256) {
				ModelException sof = new ModelException(
						18043);
				sof.setParam(0, "ibpm18043.param.21");
				sof.setParam(1, attachmentPath);
				sof.setParam(2,
						Integer
						.toString(256));
				Log.println(0, "ProcessInstanceImpl.addAttachment: "
						+ sof);
				throw sof;
			}

			assertConnectedToProxy();
			_piProxy.addAttachment(attachmentName, attachmentPath);
			fireEvent(2020, this, 2);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.addAttachment(): Completed");
		return new AttachmentRefImpl(attachmentName, attachmentPath);
	}

	/**
	 * Returns the first attachment whose name matches exactly, with case counting. A miss raises
	 * 18309, which the catch rewraps with any server failure as 18213 naming the attachment.
	 */
	public AttachmentRef getAttachment(String attachmentName)
	throws ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getAttachment("
					+ attachmentName + "): Started");
			if ((attachmentName == null)) {
				throw new ModelInternalException(19508);
			}
			try {
				assertConnectedToProxy();
				NameValueStruct[] attachmentNvs = _piProxy.getAttachments();
				int size = attachmentNvs.length;
				for (int i = 0; i < size; i++) {
					if ((attachmentName.equals(attachmentNvs[i].name))) {
						Log.println(2,
						"ProcessInstanceImpl.getAttachment(): Completed");
						return new AttachmentRefImpl(attachmentNvs[i].name,
								attachmentNvs[i].ve.value);
					}
				}
				ModelException sof = new ModelException(18309L,
						attachmentName);
				Log.println(0, "ProcessInstanceImpl.getAttachment: " + sof);
				throw sof;
			} catch (Exception e) {
				ModelInternalException sof = new ModelInternalException(e,
						18213, attachmentName);
				Log.println(0, "ProcessInstanceImpl.getAttachment: " + sof);
				throw sof;
			}
		}
	}

	/**
	 * Converts each name/value pair from the proxy into a reference, in server order. Failures
	 * become a ModelException carrying the cause.
	 */
	public AttachmentRef[] getProcessAttachments() throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.getProcessAttachments(): Started");
		try {
			assertConnectedToProxy();
			NameValueStruct[] attachmentNvs = _piProxy.getAttachments();
			int size = attachmentNvs.length;
			AttachmentRef[] attachments = new AttachmentRef[size];
			for (int i = 0; i < size; i++) {
				attachments[i] = new AttachmentRefImpl(attachmentNvs[i].name,
						attachmentNvs[i].ve.value);
			}
			Log.println(2,
					"ProcessInstanceImpl.getProcessAttachments(): Completed");
			return attachments;
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0,
					"ProcessInstanceImpl.getProcessAttachments: " + sof);
			throw sof;
		}
	}

	/**
	 * A null name is refused before any server call. After the delete, event 2021 is fired.
	 * setAttachments calls this once for each existing attachment.
	 */
	public void removeAttachment(String attachmentName)
	throws WFServerException, WFInternalException, ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.removeAttachment("
					+ attachmentName + "): Started");
			if ((attachmentName == null))
				throw new ModelInternalException(19508);
			try {
				assertConnectedToProxy();
				_piProxy.deleteAttachment(attachmentName);
				fireEvent(2021, this, 2);
			} catch (Exception e) {
				Log.println(0, "ProcessInstanceImpl."
						+ "removeAttachment: " + e);
				wrapAndThrow(e);
			}
			Log.println(2,
					"ProcessInstanceImpl.removeAttachment(): Completed");
		}
	}

	/**
	 * Checks the whole array for nulls before touching the server. It then removes every existing
	 * attachment, each firing 2021, and adds the new ones directly through the proxy without
	 * per-item events. One 2022 closes the operation. If an add fails, the earlier removals stay
	 * in place.
	 */
	public void setAttachments(AttachmentRef[] attachments)
	throws WFInternalException, WFServerException, ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.setAttachments(): Started");
			try {
				if (attachments == null) {
					ModelException sof = new ModelException(19508);
					Log
					.println(0,
							"ProcessInstanceImpl.setAttachments: " + sof);
					throw sof;
				}

				for (int i = 0; i < attachments.length; i++) {
					if (attachments[i] == null) {
						throw new ModelException(19508);
					}
				}
				assertConnectedToProxy();
				AttachmentRef[] attArray;

				attArray = getProcessAttachments();

				int count = attArray.length;

				for (int i = 0; i < count; i++) {
					removeAttachment(attArray[i].getName());
				}
				count = attachments.length;

				for (int i = 0; i < count; i++) {
					_piProxy.addAttachment(attachments[i].getName(), attachments[i]
					                                                             .getPath());
				}
				fireEvent(2022, this, 2);
			} catch (Exception e) {
				wrapAndThrow(e);
			}
			Log.println(2, "ProcessInstanceImpl.setAttachments(): Completed");
		}
	}

	/**
	 * Needs structural edit mode. Each form needs a name of at most 64 characters, and a path of
	 * at most 256 when isValidateFormPathLength allows the check. The list is written as
	 * FileListPD XML, encoded as UTF-8 and sent for the node's definition id, replacing that
	 * node's form list.
	 */
	public void setForms(FormRef[] forms, NodeInstance ni)
	throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.setForms(): Started");
		try {
			assertStructuralEditMode();
			if ((forms == null) || (ni == null)) {
				ModelException sof = new ModelException(19508L, forms
						+ "," + ni);
				Log.println(0, "ProcessInstanceImpl.setForms: " + sof);
				throw sof;
			}

			for (int i = 0; i < forms.length; i++) {
				if (forms[i] == null || forms[i].getName() == null
						|| forms[i].getPath() == null) {
					ModelException sof = new ModelException(19508);
					Log.println(0, "ProcessInstanceImpl.setForms: " + sof);
					throw sof;
				}

				if (forms[i].getName().length() > 64) {
					ModelException sof = new ModelException(
							18043);
					sof.setParam(0, "ibpm18043.param.10");
					sof.setParam(1, forms[i].getName());
					sof.setParam(2, Integer
							.toString(64));
					Log.println(0, "ProcessInstanceImpl.setForms: " + sof);
					throw sof;
				}

				if ((forms[i].getPath().length() > 256)
						&& isValidateFormPathLength()) {
					ModelException sof = new ModelException(
							18043);
					sof.setParam(0, "ibpm18043.param.7");
					sof.setParam(1, forms[i].getPath());
					sof.setParam(2, Integer
							.toString(256));
					Log.println(0, "ProcessInstanceImpl.setForms: " + sof);
					throw sof;
				}
			}
			new NodeInstanceImpl(this, ni
					.getNodeInstanceId());
			int count = forms.length;
			FileListPD formList = new FileListPD();
			FileListElement element = null;
			FormRef form = null;
			for (int i = 0; i < count; i++) {
				form = forms[i];
				element = new FileListElement(form.getName(), form.getPath());
				formList.addFileListElement(element);
			}
			byte[] formBytes = null;
			String str = FileListPD.convertToXML(formList);
			formBytes = str.getBytes("UTF-8");
			_piProxy.modifyFormsList(ni.getNodeId(), formBytes);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.setForms(): Completed");
	}

	/**
	 * Takes the enactment edit lock that setDataItemValues, setPriority, setOwners and the XData
	 * changes check through assertEditMode. Event 2017 follows success.
	 */
	public void startEdit() throws WFServerException, WFInternalException,
	ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.startEdit(): Started");

			try {
				assertConnectedToProxy();
				_piProxy.editForEnactment();
				fireEvent(2017, this, 2);
			} catch (Exception e) {
				wrapAndThrow(e);
			}
			Log.println(2, "ProcessInstanceImpl.startEdit(): Completed");
		}
	}

	/**
	 * Rejects work list string and text data items whose value is longer
	 * than 256 characters.
	 * 
	 * @throws ModelException
	 */
	private void checkWorkListUdaValueLength() throws ModelException {
		// Only work list items whose server type is 8 or 1 are checked. Example: such items "a"
		// holding 300 characters and "b" holding 257 characters raise 22507 with the parameter
		// "a,b", after the trailing comma is removed.
		DataItem[] di = getDataItems();
		List udaList = new ArrayList();
		for (int i = 0; i < di.length; i++) {
			int type = DataItemRefImpl.convTypeModelToServer(di[i].getType());
			if ((di[i].isWorkListUDA() && (type == 8
					|| type == 1))
					&& ((di[i].getValue() != null) && di[i].getValue().length() > 256)) {
				udaList.add(di[i].getName());
			}
		}
		if (!udaList.isEmpty()) {
			StringBuffer udaNames = new StringBuffer();
			Object[] temp = udaList.toArray();
			for (int i = 0; i < temp.length; i++) {
				udaNames.append(temp[i]);
				udaNames.append(",");
			}
			udaNames.deleteCharAt(udaNames.length() - 1);
			ModelException sof;
			sof = new ModelException(22507);
			sof.setParam(0, udaNames.toString());
			Log.println(0,
					"ProcessInstantiatorImpl.setDataItemValues: " + sof);
			throw sof;
		}
	}

	/**
	 * Same size and UDA length checks, in the same order, as commitStructuralEdit. Here every
	 * failure, including those checks, reaches the caller as a WFInternalException 18315 carrying
	 * the cause.
	 */
	public void commitEdit() throws WFServerException, WFInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.commitEdit(): Started");

			try {
				assertConnectedToProxy();
				long size = ProcInstanceSizeCalculator
				.sizeOfProcessInstance(this);
				if (size > 4194304L) {
					ModelException sof = new ModelException(18045);
					sof.setParam(1, Long.toString(size));
					sof.setParam(2, Long.toString(4194304L));
					Log.println(0,
							"ProcessInstanceImpl: commitEdit: " + sof);
					throw sof;

				}
				checkWorkListUdaValueLength();
				_piProxy.commitEditForEnactment();
				fireEvent(2017, this, 2);
			} catch (Exception e) {
				throw new WFInternalException(18315, e);
			}
			Log.println(2, "ProcessInstanceImpl.commitEdit(): Completed");
		}
	}

	/**
	 * Releases the enactment lock without saving. Every failure becomes a WFInternalException
	 * 18316.
	 */
	public void cancelEdit() throws WFServerException, WFInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.cancelEdit(): Started");
			try {
				assertConnectedToProxy();
				_piProxy.cancelEditForEnactment();
				fireEvent(2017, this, 2);
			} catch (Exception e) {
				throw new WFInternalException(18316, e);
			}
			Log.println(2, "ProcessInstanceImpl.cancelEdit(): Completed");
		}
	}

	/**
	 * Converts the owners held in the details to a String array. A failure is only logged and
	 * gives null.
	 */
	public String[] getOwners() {
		Log.println(2, "ProcessInstanceImpl.getOwners(): Started");
		try {
			assertConnectedToProxy();
			ProcessInstanceStruct pis = _piProxy.getAllDetails();
			Log.println(2, "ProcessInstanceImpl.getOwners(): Completed");
			return Util.convertToStringArray(pis.owners);
		} catch (Exception e) {
			swallowException(e, "getOwners");
			Log.println(2, "ProcessInstanceImpl.getOwners(): Completed");
			return null;
		}
	}

	/**
	 * Dynamic instances have no plan and return null before any connect. Otherwise the result
	 * wraps the proxy's process definition in a new PlanImpl on each call.
	 */
	public Plan getPlan() throws WFServerException, WFInternalException,
	ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getPlan(): Started");
			if (getType() == TYPE_DYNAMIC_PROCESS_INSTANCE) {
				Log.println(2, "ProcessInstanceImpl.getPlan(): Completed");
				return null;
			}

			try {
				assertConnectedToProxy();
				ProcessDefinitionProxy pdProxy = _piProxy.getProcessDefinition();
				Log.println(2, "ProcessInstanceImpl.getPlan(): Completed");
				return new PlanImpl(pdProxy, _wfSession);
			} catch (Exception e) {
				wrapAndThrow(e);
				Log.println(2, "ProcessInstanceImpl.getPlan(): Completed");
				return null;
			}
		}
	}

	/**
	 * Same as getPlan without the dynamic-instance check, so internal callers such as getTimers
	 * and constructDataSetDefintion still get a plan for dynamic instances.
	 */
	public Plan getInternalPlan() throws WFServerException, WFInternalException,
	ModelInternalException {
		synchronized (getSynchronizer()) {
			try {
				assertConnectedToProxy();

				ProcessDefinitionProxy pdProxy = _piProxy.getProcessDefinition();
				Log.println(2, "ProcessInstanceImpl.getPlan(): Completed");
				return new PlanImpl(pdProxy, _wfSession);
			} catch (Exception e) {
				wrapAndThrow(e);
			}
			Log.println(2, "ProcessInstanceImpl.getPlan(): Completed");
			return null;
		}
	}

	/**
	 * The null check comes before the structural edit check, so a null node fails with 19508 even
	 * outside edit mode.
	 */
	void activateNodeInstance(NodeInstance ni) throws WFServerException,
	WFInternalException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.activateNodeInstance(): Started");
		try {
			if (ni == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0,
						"ProcessInstanceImpl.activateNodeInstance: " + sof);
				throw sof;
			} else {
				assertStructuralEditMode();
				_piProxy.activateActivityInstance(ni.getNodeInstanceId());
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.activateNodeInstance(): Completed");
	}

	/**
	 * Deletes every outstanding history event whose producer or consumer id equals the arrow
	 * instance id. Example: events with producer 4 and consumer 4 are both deleted for arrow 4.
	 */
	void deactivateArrowInstance(ArrowInstance ai) throws WFInternalException,
	WFServerException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.deactivateArrowInstance(): Started");
		try {
			assertStructuralEditMode();
			if (ai == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0,
						"ProcessInstanceImpl.deactivateArrowInstance: " + sof);
				throw sof;
			}

			long aiId = ai.getArrowInstanceId();
			HistoryStruct[] hs;

			hs = _piProxy.getOutStandingEvents();

			for (int i = 0; i < hs.length; i++) {
				if (aiId == hs[i].producerId || aiId == hs[i].consumerId) {
					_piProxy.deleteOutStandingEvent(hs[i].historyId);
				}
			}
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.deactivateArrowInstance(): Completed");
	}

	ProcessInstance getSubProcessInstance(long piId) throws WFServerException,
	WFInternalException, ModelInternalException {
		synchronized (getSynchronizer()) {
			// Goes through WFObjectFactory rather than a constructor, so subprocesses are built
			// the same way as any other instance fetched by id.
			return WFObjectFactory.getProcessInstance(piId, _wfSession);
		}
	}

	/**
	 * The proxy resolves the node instance id to the subprocess instance id. wrapAndThrow always
	 * throws, so the -1 return is never reached.
	 */
	long getSubProcessId(long niId) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getSubProcessId(" + niId
				+ "): Started");
		try {
			assertConnectedToProxy();
			Log.println(2, "ProcessInstanceImpl.getSubProcessId(): Completed");
			return _piProxy.getSubProcessId(niId);
		} catch (Exception e) {
			wrapAndThrow(e);
			Log.println(2, "ProcessInstanceImpl.getSubProcessId(): Completed");
			return -1;
		}
	}

	void acceptWorkItem(long wiId) throws ModelException {

		Log.println(2, "ProcessInstanceImpl.acceptWorkItem(" + wiId
				+ "): Started");
		try {
			assertConnectedToProxy();
			// Accept, decline and reassign each forward the work item call to the proxy. Any
			// failure is wrapped in a ModelException with the cause.
			_piProxy.acceptWorkItem(wiId);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0,
					"ProcessInstanceImpl.deactivateArrowInstance: " + sof);
			throw sof;

		}
		Log.println(2, "ProcessInstanceImpl.acceptWorkItem(): Completed");

	}

	void declineWorkItem(long wiId) throws ModelException {

		Log.println(2, "ProcessInstanceImpl.declineWorkItem(" + wiId
				+ "): Started");
		try {
			assertConnectedToProxy();
			_piProxy.declineWorkItem(wiId);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0,
					"ProcessInstanceImpl.deactivateArrowInstance: " + sof);
			throw sof;

		}
		Log.println(2, "ProcessInstanceImpl.declineWorkItem(): Completed");

	}

	void reassignWorkItemTo(long niId, String[] newAssignees)
	throws ModelException {

		Log.println(2, "ProcessInstanceImpl.reassignWorkItemTo(" + niId
				+ "): Started");
		try {
			assertConnectedToProxy();
			_piProxy.reassign(niId, newAssignees);
		} catch (Exception e) {
			ModelException sof = new ModelException(e);
			Log.println(0,
					"ProcessInstanceImpl.deactivateArrowInstance: " + sof);
			throw sof;

		}
		Log.println(2, "ProcessInstanceImpl.reassignWorkItemTo(): Completed");

	}

	/**
	 * A null timer list from the proxy is refused with 10432, which wrapAndThrow then wraps. Each
	 * entry becomes a TimerStatusImpl, in server order.
	 */
	public TimerStatus[] getStatusOfTimers() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getStatusOfTimers(): Started");
		try {
			assertConnectedToProxy();
			TimerStatusAtt[] tss = _piProxy.getProcessTimers();
			if (tss == null) {
				throw new ModelException(10432);
			}
			TimerStatus[] tsd = new TimerStatus[tss.length];
			for (int i = 0; i < tss.length; i++) {
				tsd[i] = new TimerStatusImpl(tss[i]);
			}
			Log.println(2, "ProcessInstanceImpl.getStatusOfTimers(): Completed");
			return tsd;
		} catch (Exception e) {
			wrapAndThrow(e);
			Log.println(2, "ProcessInstanceImpl.getStatusOfTimers(): Completed");
			return null;
		}
	}

	/**
	 * Every data item read and write starts here. Callers change entries of the returned array and
	 * send that same array back to the proxy, so its order and contents are what gets saved.
	 */
	private NameValueStruct[] getDataItemsFromProxy() throws ModelException {
		try {
			assertConnectedToProxy();
			NameValueStruct[] nvs = _piProxy.getAllProcessDataSetElements();
			return nvs;
		} catch (Exception e) {
			ModelException sof = new ModelException(18317, e);
			Log.println(0, "ProcessInstanceImpl.getDataItemsFromProxy: "
					+ sof);
			throw sof;
		}
	}

	/**
	 * Names longer than 64 characters are cut before comparing, so a 70-character name matches an
	 * item named by its first 64. Matching is exact and case-sensitive. Failures are logged and
	 * give false.
	 */
	public boolean hasDataItem(String dataItemName) {
		Log.println(2, "ProcessInstanceImpl.hasDataItem("
				+ dataItemName + "): Started");
		if (dataItemName == null) {
			Log.println(2, "ProcessInstanceImpl.hasDataItem(): Completed");
			return false;
		}
		if (dataItemName.length() > 64) {
			dataItemName = dataItemName.substring(0,
					64);
		}
		try {
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			for (int i = 0; i < length; i++) {
				if ((dataItemName.equals(dataItemNvs[i].name))) {
					Log.println(2,
							"ProcessInstanceImpl.hasDataItem(): Completed");
					return true;
				}
			}
		} catch (Exception e) {
			swallowException(e, "hasDataItem");
		}
		Log.println(2, "ProcessInstanceImpl.hasDataItem(): Completed");
		return false;
	}

	/**
	 * Each item is a DataItemImpl bound to this instance by name, with the tracking, work list and
	 * read-only flags set only when they are true. Any failure gives null, which callers such as
	 * getWorklistDataItems and checkWorkListUdaValueLength do not expect.
	 */
	public DataItem[] getDataItems() {
		Log.println(2, "ProcessInstanceImpl.getDataItems(): Started");
		try {
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();

			int length = dataItemNvs.length;
			DataItem data[] = new DataItemImpl[length];
			for (int i = 0; i < length; i++) {
				data[i] = new DataItemImpl(this, dataItemNvs[i].name);
				boolean bisUdaTracking = DataAttributes
				.isUdaTrackable(dataItemNvs[i].attribute);
				if (bisUdaTracking) {
					data[i].markUdaTracking(bisUdaTracking);
				}
				boolean bisWorklistUda = DataAttributes
				.isWorkListUDA(dataItemNvs[i].attribute);
				if (bisWorklistUda) {
					data[i].markAsWorkListUDA(bisWorklistUda);
				}
				boolean bisReadonlyUda = DataAttributes
				.isReadOnly(dataItemNvs[i].attribute);
				if (bisReadonlyUda) {
					data[i].markAsReadOnly(bisReadonlyUda);
				}
			}
			Log.println(2, "ProcessInstanceImpl.getDataItems(): Completed");
			return data;
		} catch (Exception e) {
			swallowException(e, "getDataItems");

			Log.println(2, "ProcessInstanceImpl.getDataItems(): Completed");
			return null;
		}
	}

	/**
	 * Uses the same 64-character cut and exact match as hasDataItem. Unlike getDataItems, all
	 * three flags are set explicitly, true or false. Missing items and failures both give null.
	 */
	public DataItem getDataItem(String dataItemName) {
		Log.println(2, "ProcessInstanceImpl.getDataItem("
				+ dataItemName + "): Started");
		if (dataItemName == null) {
			Log.println(2, "ProcessInstanceImpl.getDataItem(): Completed");
			return null;
		}
		if (dataItemName.length() > 64) {
			dataItemName = dataItemName.substring(0,
					64);
		}
		try {
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			for (int i = 0; i < length; i++) {
				if ((dataItemName.equals(dataItemNvs[i].name))) {
					DataItem data = new DataItemImpl(this, dataItemNvs[i].name);
					data.markUdaTracking(DataAttributes
							.isUdaTrackable(dataItemNvs[i].attribute));
					data.markAsWorkListUDA(DataAttributes
							.isWorkListUDA(dataItemNvs[i].attribute));
					data.markAsReadOnly(DataAttributes
							.isReadOnly(dataItemNvs[i].attribute));
					Log.println(2,
							"ProcessInstanceImpl.getDataItem(): Completed");
					return data;
				}
			}
		} catch (Exception e) {
			swallowException(e, "getDataItem");
		}
		Log.println(2, "ProcessInstanceImpl.getDataItem(): Completed");
		return null;
	}

	/**
	 * This method added for supporting external UDA identifiers
	 * 
	 * Returns the Data Item associated with the UDA identifier
	 * 
	 * @param identifier :
	 *            The UDA identifier for which to return the associated data
	 *            item.
	 * @return Data Item associated with this identifier.
	 */
	public DataItem getDataItemById(String identifier) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getDataItemById("
				+ identifier + "): Started");
		if (identifier == null) {
			Log.println(2,
					"ProcessInstanceImpl.getDataItemById(): Completed");
			return null;
		}
		if (identifier.length() > 32) {
			identifier = identifier.substring(0,
			32);
		}
		try {
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			for (int i = 0; i < length; i++) {
				if ((identifier.equals(dataItemNvs[i].id))) {
					DataItem data = new DataItemImpl(this, dataItemNvs[i].name);
					data.markUdaTracking(DataAttributes
							.isUdaTrackable(dataItemNvs[i].attribute));
					data.markAsWorkListUDA(DataAttributes
							.isWorkListUDA(dataItemNvs[i].attribute));
					data.markAsReadOnly(DataAttributes
							.isReadOnly(dataItemNvs[i].attribute));
					Log.println(2,
							"ProcessInstanceImpl.getDataItemById(): Completed");
					return data;
				}
			}
		} catch (ModelException me) {
			Log.println(0, "ProcessInstanceImpl.getDataItemById: "
					+ me);
			throw me;
		}

		Log.println(2,
				"ProcessInstanceImpl.getDataItemById(): Completed");
		return null;
	}

	public void setDataItemValues(Properties nvlist)
	throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.setDataItemValues(): Started");
		// The one-argument form always converts date values, by passing false for
		// doNotValidateDateValues.
		setDataItemValues(nvlist, false);
		Log.println(2, "ProcessInstanceImpl.setDataItemValues(): Completed");
	}
	
	public void setDataItemValues(Properties nvlist, boolean doNotValidateDateValues)
			throws WFServerException, WFInternalException, ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.setDataItemValues(): Started");
		try {
			if (nvlist == null) {
				ModelException sof = new ModelException(19508);
				Log
				.println(0, "ProcessInstanceImpl.setDataItemValues: "
						+ sof);
				throw sof;
			}
			// Every name is checked against the 64-character limit before the edit lock or any
			// server call, so one long name rejects the whole set with 18043. propertyNames
			// includes keys from the Properties defaults as well.
			Enumeration enumeration = nvlist.propertyNames();
			while (enumeration.hasMoreElements()) {
				String dataItemName = (String) enumeration.nextElement();
				if (dataItemName.length() > 64) {
					ModelException sof = new ModelException(
							18043);
					sof.setParam(0, "ibpm18043.param.4");
					sof.setParam(1, dataItemName);
					sof.setParam(2, Integer
							.toString(64));
					Log.println(0,
							"ProcessInstanceImpl.setDataItemValues: " + sof);
					throw sof;
				}
			}

			assertEditMode();

			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int dataItemNvsLength = dataItemNvs.length;

			String dataItemName = null;
			Enumeration sElements = nvlist.propertyNames();
			Exception dateEx = null;
			
			// Each given name updates only the first item with that exact name. Unknown names are
			// ignored without error. Values of server type 9 go through Utils.getTimeForDateType
			// unless the caller set doNotValidateDateValues.
			while (sElements.hasMoreElements()) {
				dataItemName = (String) sElements.nextElement();
				for (int i = 0; i < dataItemNvsLength; i++) {
					if ((dataItemName.equals(dataItemNvs[i].name))) {
						String value = nvlist.getProperty(dataItemName);
						// date/time values are passed as strings
						if (!doNotValidateDateValues) {
							if (dataItemNvs[i].ve.type == 9) {
								value = Utils.getTimeForDateType(value);
							}
						}
						dataItemNvs[i].ve.value = value;
						break;
					}
				}
			}

			// The whole array is sent back, unchanged items included. Every failure leaves as
			// ModelInternalException 18239 carrying the cause.
			_piProxy.setProcessDataSetElements(dataItemNvs);
			if (dateEx != null)
				throw dateEx;
		}		
		catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					18239, e);
			Log.println(0, "ProcessInstanceImpl.setDataItemValues: "
					+ sof);
			throw sof;
		}
		Log.println(2, "ProcessInstanceImpl.setDataItemValues(): Completed");
	}

	/**
	 * Requires a non-blank name of at most 64 characters and a type, then structural edit mode.
	 * Names already used as a name fail with 18098, and names used as an identifier fail with
	 * 19516. A null value takes the type's default, and type 9 values are converted first. All
	 * existing items plus the new one are sent as a full data set definition. All failures become
	 * 18237.
	 */
	public DataItem addDataItem(String dataItemName, String dataItemType,
			String dataItemValue) throws WFServerException, WFInternalException,
			ModelInternalException {
		Log.println(2, "ProcessInstanceImpl.addDataItem(" + dataItemName
				+ ", " + dataItemType + ", " + dataItemValue + "): Started");

		try {
			if ((dataItemName == null) || (dataItemType == null)
					|| (dataItemName.trim().length() == 0)) {
				ModelException sof = new ModelException(
						19508);
				Log.println(0, "ProcessInstanceImpl.addDataItem: " + sof);
				throw sof;
			}
			if (dataItemName.length() > 64) {
				ModelException sof = new ModelException(
						18043);
				sof.setParam(0, "ibpm18043.param.4");
				sof.setParam(1, dataItemName);
				sof.setParam(2, Integer
						.toString(64));
				Log.println(0, "ProcessInstanceImpl.addDataItem: " + sof);
				throw sof;
			}

			assertStructuralEditMode();

			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			NameValueStruct[] newDataItemNvs = new NameValueStruct[length + 1];

			// check for existing name
			for (int i = 0; i < length; i++) {

				if ((dataItemName.equals(dataItemNvs[i].name))) {
					ModelException sof = new ModelException(
							18098L, dataItemName);
					Log.println(0, "ProcessInstanceImpl.addDataItem: " + sof);
					throw sof;
				}
				if ((dataItemName.equals(dataItemNvs[i].id))) {
					ModelException sof = new ModelException(
							19516);
					Log
					.println(
							0,
					"ProcessInstanceImpl.addDataItem: UDA identifier with same name already exists"
							+ sof);
					throw sof;
				}
				newDataItemNvs[i] = dataItemNvs[i];
			}

			// The model type name is converted to the server code here, because the type 9 date
			// check and the default value both use server codes.
			int type = DataItemRefImpl.convTypeModelToServer(dataItemType);

			// check value for date
			if (type == 9) {
				dataItemValue = Utils.getTimeForDateType(dataItemValue);
			}

			if (dataItemValue == null) {
				dataItemValue = DataItemRefImpl.getDefaultValueForType(type);
			}

			DataItemImpl di = new DataItemImpl(this, dataItemName);
			String dataItemId = generateUniqueIdforUda(dataItemName,
					dataItemNvs);
			newDataItemNvs[length] = new NameValueStruct(dataItemName,
					dataItemId, dataItemValue, type);
			DataSetDefinitionStruct dsds = constructDataSetDefintion(
					newDataItemNvs, null);
			_piProxy.modifyDataSetDefinition(dsds);
			Log.println(2, "ProcessInstanceImpl.addDataItem(): Completed");
			return di;
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					18237, e);
			Log.println(0, "ProcessInstanceImpl.addDataItem: " + sof);
			throw sof;
		}
	}

	/**
	 * This method added for supporting external UDA identifiers
	 */
	public DataItem addDataItemWithId(String identifier, String name,
			String type, String value) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.addDataItemWithId("
				+ identifier + ", " + name + ", " + type + ", " + value
				+ "): Started");

		try {
			if ((name == null) || (identifier == null) || (type == null)
					|| (name.trim().length() == 0)
					|| (identifier.trim().length() == 0)) {
				ModelException sof = new ModelException(
						19508);
				Log.println(0,
						"ProcessInstanceImpl.addDataItemWithId: " + sof);
				throw sof;
			}
			if (name.length() > 64) {
				ModelException sof = new ModelException(
						18043);
				sof.setParam(0, "ibpm18043.param.4");
				sof.setParam(1, name);
				sof.setParam(2, Integer
						.toString(64));
				Log.println(0,
						"ProcessInstanceImpl.addDataItemWithId: " + sof);
				throw sof;
			}
			if (identifier.length() > 32) {
				ModelException sof = new ModelException(
						18043);
				sof.setParam(0, "ibpm18043.param.36");
				sof.setParam(1, identifier);
				sof.setParam(2, Integer
						.toString(32));
				Log.println(0,
						"ProcessInstanceImpl.addDataItemWithId: " + sof);
				throw sof;

			}
			if (!identifier.equalsIgnoreCase(StringSanitizer
					.removeSpecialCharacters(identifier))) {
				Log.println(0,
						"ProcessInstanceImpl.addDataItemWithId:"
						+ "Add dataItem failed.  ," + identifier);
				ModelException me = new ModelException(19515);
				throw me;
			}

			assertStructuralEditMode();
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			NameValueStruct[] newDataItemNvs = new NameValueStruct[length + 1];

			// check for existing name and id
			for (int i = 0; i < length; i++) {
				if ((name.equals(dataItemNvs[i].name))) {
					ModelException sof = new ModelException(
							18098L, name);
					Log.println(0,
							"ProcessInstanceImpl.addDataItemWithId: " + sof);
					throw sof;
				}
				if ((identifier.equals(dataItemNvs[i].id))) {
					ModelException sof = new ModelException(
							18098L, identifier);
					Log.println(0,
							"ProcessInstanceImpl.addDataItemWithId: " + sof);
					throw sof;
				}
				if ((name.equalsIgnoreCase(dataItemNvs[i].id))
						|| (identifier.equalsIgnoreCase(dataItemNvs[i].name))) {
					ModelException sof = new ModelException(
							19516);
					Log
					.println(
							0,
					"ProcessInstanceImpl.addDataItem: UDA identifier with same name already exists"
							+ sof);
					throw sof;
				}
				newDataItemNvs[i] = dataItemNvs[i];
			}
			int dType = DataItemRefImpl.convTypeModelToServer(type);

			// check value for date
			if (dType == 9) {
				value = Utils.getTimeForDateType(value);
			}

			if (value == null) { value = DataItemRefImpl.getDefaultValueForType(dType); }

			DataItemImpl di = new DataItemImpl(this, name);
			newDataItemNvs[length] = new NameValueStruct(name, identifier,
					value, dType);
			DataSetDefinitionStruct dsds = constructDataSetDefintion(
					newDataItemNvs, null);
			_piProxy.modifyDataSetDefinition(dsds);
			Log.println(2,
					"ProcessInstanceImpl.addDataItemWithId(): Completed");
			return di;
		} catch (Exception e) {
			ModelException sof = new ModelException(18237,
					e);
			Log.println(0, "ProcessInstanceImpl.addDataItemWithId: "
					+ sof);
			throw sof;

		}
	}


	/**
	 * This method added for supporting external UDA identifiers
	 */
	public void removeDataItemById(String identifier) throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.removeDataItemById(" + identifier
				+ "): Started");
		if ((identifier == null) || (identifier.trim().length() == 0)) {
			Log.println(0,
					"ProcessInstanceImpl.removeDataItemById: " + identifier);
			throw new ModelException(19508);
		}
		try {
			assertStructuralEditMode();
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			NameValueStruct[] newDataItemNvs = new NameValueStruct[Math.max(length - 1, 0)];
			int j = 0;
			boolean flag = false;

			for (int i = 0; i < length; i++) {
				if (!(identifier.equals(dataItemNvs[i].id))) {
					if (j < newDataItemNvs.length)
						newDataItemNvs[j++] = dataItemNvs[i];
				} else
					flag = true;
			}

			if (!flag) {
				ModelException sof = new ModelException(
						18311L, identifier);
				Log.println(0,
						"ProcessInstanceImpl.removeDataItemById: " + sof);
				throw sof;
			}
			DataSetDefinitionStruct dsds = constructDataSetDefintion(
					newDataItemNvs, null);

			_piProxy.modifyDataSetDefinition(dsds);

		} catch (Exception e) {
			ModelException sof;
			sof = new ModelException(18238, e);
			Log.println(0,
					"ProcessInstanceImpl.removeDataItemById: " + sof);
			throw sof;
		}
		Log.println(2,
				"ProcessInstanceImpl.removeDataItemById(): Completed");
	}

	/**
	 * Existence is checked through hasDataItem, which compares at most 64 characters. The copy
	 * then drops every item whose name matches exactly before the reduced definition is sent.
	 */
	public void removeDataItem(String dataItemName)
	throws WFServerException, WFInternalException, ModelInternalException {

		Log.println(2, "ProcessInstanceImpl.removeDataItem("
				+ dataItemName + "): Started");
		if (dataItemName == null) {
			throw new ModelInternalException(19508);
		}
		try {
			assertStructuralEditMode();
			if (!hasDataItem(dataItemName)) {
				ModelException sof = new ModelException(18311L, dataItemName);
				
				Log.println(0,
						"ProcessInstanceImpl.removeDataItem: " + sof);
				throw sof;
			}
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			int length = dataItemNvs.length;
			NameValueStruct[] newDataItemNvs = new NameValueStruct[length - 1];
			int j = 0;
			for (int i = 0; i < length; i++) {
				if (!(dataItemName.equals(dataItemNvs[i].name))) {
					newDataItemNvs[j++] = dataItemNvs[i];
				}
			}
			DataSetDefinitionStruct dsds = constructDataSetDefintion(
					newDataItemNvs, null);

			_piProxy.modifyDataSetDefinition(dsds);

		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					18238, e);
			Log
			.println(0, "ProcessInstanceImpl.removeDataItem: "
					+ sof);
			throw sof;
		}
		Log.println(2, "ProcessInstanceImpl.removeDataItem(): Completed");
	}

	/**
	 * Replaces the whole data set definition with the given items. Server type 9 values are
	 * converted and written back into the caller's objects. A missing identifier is generated
	 * against the items currently on the server. The items are also passed to
	 * constructDataSetDefintion, so their own flags are used rather than the plan's.
	 */
	public void setDataItems(DataItem[] dataItems)
	throws WFServerException, WFInternalException, ModelInternalException {

		Log.println(2, "ProcessInstanceImpl.setDataItems(): Started");
		try {
			assertStructuralEditMode();

			if (dataItems == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "ProcessInstanceImpl.setDataItems: " + sof);
				throw sof;
			}

			for (int i = 0; i < dataItems.length; i++) {
				if (dataItems[i] == null) {
					throw new ModelException(19508);
				}
				DataItemRefImpl.checkForMaxSize(dataItems[i].getName());
			}

			int length = dataItems.length;
			NameValueStruct[] newDataItemNvs = new NameValueStruct[length];

			for (int i = 0; i < length; i++) {
				int type = DataItemRefImpl.convTypeModelToServer(dataItems[i]
				                                                           .getType());

				// check value for date
				if (type == 9) {
					dataItems[i].setValue(Utils.getTimeForDateType(dataItems[i]
					                                                         .getValue()));
				}

				String id = dataItems[i].getIdentifier();
				if (id == null || id.trim().length() == 0)
					id = generateUniqueIdforUda(dataItems[i].getName(),
							getDataItemsFromProxy());

				newDataItemNvs[i] = new NameValueStruct(
						dataItems[i].getName(), id, dataItems[i].getValue(),
						type);
			}

			DataSetDefinitionStruct dsds = constructDataSetDefintion(
					newDataItemNvs, dataItems);
			_piProxy.modifyDataSetDefinition(dsds);

			// now that the data set definition has been modified, make sure
			// the dataItems have their container set to this.
			for (int i = 0; i < length; i++) {
				((DataItemImpl) dataItems[i]).setContainer(this);
			}
		} catch (Exception e) {
			ModelInternalException sof = new ModelInternalException(
					18239, e);
			Log.println(0, "ProcessInstanceImpl.setDataItems: " + sof);
			throw sof;
		}
		Log.println(2, "ProcessInstanceImpl.setDataItems(): Completed");
	}

	/**
	 * Timer types 0 to 4 are accepted and anything else raises 18602, checked before structural
	 * edit mode. The definition id is taken from the instance's details. The caller's TimerDef
	 * object receives the server-assigned id and the plan, which is null for dynamic instances,
	 * and is returned.
	 */
	public TimerDef addTimer(TimerDef td) throws ModelException, WFServerException {
		Log.println(2, "ProcessInstanceImpl.addTimer(): Started");
		try {
			if (td == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "ProcessInstanceImpl.addTimer: " + sof);
				throw sof;
			}
			int timeType = td.getType();
			if ((timeType != 2) && (timeType != 0)
					&& (timeType != 1)
					&& (timeType != 3)
					&& (timeType != 4)) {
				ModelException sof = new ModelException(18602);
				sof.setParam(0, td.getType());
				Log.println(0, "ProcessInstanceImpl.addTimer: " + sof);
				throw sof;
			}

			assertStructuralEditMode();

			ProcessTimerDefinitionStruct ptds = ((TimerDefImpl) td)
			.toProcessTimerIdl();
			ProcessInstanceStruct pis = getStruct();
			ptds.processDefinitionId = pis.processDefinitionId;

			long timerDefId = _piProxy.addProcessTimer(ptds);
			((TimerDefImpl) td).setId(timerDefId);
			((TimerDefImpl) td).setPlan((PlanImpl) getPlan());

		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.addTimer(): Completed");
		return td;
	}

	/**
	 * Runs the same type check, then refuses an unsaved definition, one whose id is -1, with
	 * 19508. Structural edit mode is checked only after those checks pass.
	 */
	public void removeTimer(TimerDef td) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.removeTimer(): Started");
		try {
			if (td == null) {
				ModelException sof = new ModelException(19508);
				Log.println(0, "ProcessInstanceImpl.removeTimer: " + sof);
				throw sof;
			}

			int timeType = td.getType();
			if ((timeType != 2) && (timeType != 0)
					&& (timeType != 1)
					&& (timeType != 3)
					&& (timeType != 4)) {
				ModelException sof = new ModelException(18602);
				sof.setParam(0, td.getType());
				Log.println(0, "ProcessInstanceImpl.removeTimer: " + sof);
				throw sof;
			}

			long timerDefId = td.getId();

			if (timerDefId == -1) {
				ModelException sof = new ModelException(
						19508L, Long.toString(timerDefId));
				Log.println(0, "ProcessInstanceImpl.removeTimer: " + sof);
				throw sof;
			}

			assertStructuralEditMode();
			_piProxy.deleteProcessTimer(timerDefId);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.removeTimer(): Completed");
	}

	// returns the timers of the process definition behind this instance
	public TimerDef[] getTimers() throws ModelException {
		// Every timer definition except due-date ones is wrapped in a TimerDefImpl bound to the
		// internal plan, so this also works for dynamic instances.
		Log.println(2, "ProcessInstanceImpl.getTimers(): Started");
		try {
			assertConnectedToProxy();

			ProcessDefinitionProxy pdProxy = _piProxy.getProcessDefinition();

			ProcessDefinitionStruct pds = pdProxy.getAllDetails(null);
			int count = pds.timerDefinitions.length;
			ArrayList tds = new ArrayList();
			PlanImpl myPlan = (PlanImpl) getInternalPlan();
			for (int i = 0; i < count; i++) {
				ProcessTimerDefinitionStruct ptds = pds.timerDefinitions[i];

				// due date timers are left out
				if (!ptds.isDueDate)
					tds.add(new TimerDefImpl(myPlan, ptds));
			}

			Log.println(2, "ProcessInstanceImpl.getTimers(): Completed");
			return (TimerDef[]) tds.toArray(new TimerDef[tds.size()]);

		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.getTimers(): Completed");
		return null;
	}

	/**
	 * Linear search over getTimers by definition id. An unknown id gives null rather than an
	 * error.
	 */
	public TimerDef getTimer(long tdId) throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.getTimer(" + tdId + "): Started");
		try {
			TimerDef[] tdArray = getTimers();
			int length = tdArray.length;
			for (int i = 0; i < length; i++) {
				if (tdId == tdArray[i].getId()) {
					Log.println(2, "ProcessInstanceImpl.getTimer(): Completed");
					return tdArray[i];
				}
			}
			Log.println(2, "ProcessInstanceImpl.getTimer(): Completed");
			return null;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.getTimer(): Completed");
		return null;
	}

	/**
	 * Removes the timer instance with the given id.
	 * 
	 * @param timerInstanceId
	 * @throws ModelException
	 */
	public void removeTimer(long timerInstanceId) throws ModelException {
		Log.println(2, "ProcessInstanceImpl.removeTimer("
				+ timerInstanceId + "): Started");
		try {
			assertStructuralEditMode();
			_piProxy.deleteProcessTimerInstance(timerInstanceId);
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		Log.println(2, "ProcessInstanceImpl.removeTimer(): Completed");
	}

	/**
	 * Needs an enactment or general edit lock, and failures are only logged. The cached priority
	 * is cleared so the next getPriority reads the server. A negative value leaves the struct's
	 * priority as it was, but the modify call is still sent. Example: setPriority(-5) resends the
	 * current priority.
	 */
	public void setPriority(int priority) {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.setPriority(" + priority
					+ "): Started");
			try {

				assertEditMode();

				_priority = -1;

				ProcessInstanceStruct pis = getStruct().cloneStruct();
				if (priority > -1) {
					pis.priority = priority;
				}

				_piProxy.modifyProcessInstanceValues(pis);
			} catch (Exception e) {
				swallowException(e, "setPriority");
			}
			Log.println(2, "ProcessInstanceImpl.setPriority(): Completed");
		}
	}

	/**
	 * Each owner must be non-null, non-empty, at most 200 characters and free of commas, otherwise
	 * 19508. Example: "a,b" is refused. Duplicates are removed before the owners are sent.
	 * Validation errors are thrown, but edit lock and server errors are only logged.
	 */
	public void setOwners(String[] owners) throws ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.setOwners(): Started");
			if (owners == null) {
				ModelInternalException sof = new ModelInternalException(
						19508);
				Log.println(0, "ProcessInstanceImpl.setOwners: " + sof);
				throw sof;
			}
			for (int i = 0; i < owners.length; i++) {
				if (owners[i] == null
						|| owners[i].length() > 200
						|| owners[i].indexOf(',') != -1
						|| owners[i].length() == 0) {
					ModelInternalException sof = new ModelInternalException(
							19508);
					Log.println(0, "ProcessInstanceImpl.setOwners: " + sof);
					throw sof;
				}
			}

			try {
				assertEditMode();

				ProcessInstanceStruct pis = getStruct().cloneStruct();
				pis.owners = StringOps.makeUnique(owners);
				_piProxy.modifyProcessInstanceOwners(pis);
			} catch (Exception e) {
				swallowException(e, "setOwners");
			}
			Log.println(2, "ProcessInstanceImpl.setOwners(): Completed");
		}
	}

	public IflowEnumeration getHistory(int[] processHistoryFields)
	throws WFServerException, WFInternalException, ModelInternalException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl.getHistory(): Started");
			try {
				if (processHistoryFields == null)
					throw new ModelException(19508);

				assertConnectedToProxy();

				// The requested fields go through HistoryEventDataStruct.getAdjustedFields, and
				// the returned Iterator applies that field list to each element from the proxy's
				// history iterator.
				ListSpec processHistorySpec = new ListSpec();

				processHistorySpec.setFields(HistoryEventDataStruct
						.getAdjustedFields(processHistoryFields));

				ElementIteratorProxy ei = null;

				ei = _piProxy.getHistory();

				Log.println(2, "ProcessInstanceImpl.getHistory(): Completed");
				return new com.belnonex.iflow.model.wfcore.Iterator(ei,
						processHistorySpec);
			} catch (Exception e) {
				wrapAndThrow(e);
				Log.println(2, "ProcessInstanceImpl.getHistory(): Completed");
				return null;
			}
		}
	}

	/**
	 * Ignores events from another application container once the session has a chosen application.
	 * For object type 2, event types 3 and 4 map to 2023 and 2024, while type 5 invalidates the
	 * proxy cache when the state differs from getState and then fires 2019. For object type 3,
	 * type 5 does the same for the node instance and fires 2009. All errors are only logged.
	 */
	public void receivedNtfx(NtfxEvent event) {
		Log.println(2, "ProcessInstanceImpl.receivedNtfx(): Started");
		try {

			if ((this._wfSession.getChoosenApplcation() != -1)
					&& (event.getApplicationContainerId() != this._wfSession
							.getChoosenApplcation()))
				return;

			switch (event.getObjectType()) {
			case 2:

				if (event.getType() == 2)
					break;
				else if (event.getType() == 3) {
					fireEvent(
							2023, this,
							2);
				} else if (event.getType() == 4) {
					fireEvent(
							2024, this,
							2);
				} else if (event.getType() == 5) {
					if (getState() != event.getObjectState())
						_piProxy.invalidateCacheForNtfxEvent();
					fireEvent(
							2019, this,
							2);
				}
				break;
			case 3:
				if (event.getType() == 5) {
					long id = event.getObjectId();
					NodeInstance currentNi = getNodeInstance(id);
					if (currentNi.getState() != event.getObjectState())
						_piProxy.invalidateCacheForNtfxEvent();
					// The node instance is looked up again after any cache invalidation, so the
					// event carries an object built from the refreshed details.
					fireEvent(
							2009,
							getNodeInstance(id), 0);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			swallowException(e, "receivedNtfx");
		}
		Log.println(2, "ProcessInstanceImpl.receivedNtfx(): Completed");
	}

	/**
	 * Method to fire the event
	 * 
	 * @param action
	 * @param obj
	 * @param type
	 */
	private void fireEvent(int action, Object obj, int type) {
		synchronized (getSynchronizer()) {
			try {
				assertConnectedToProxy();
				ProcessInstanceEvent event = new ProcessInstanceEvent(action,
						obj, type);
				_piProxy.fireEvent(event);
			} catch (Exception e) {
				swallowException(e, "fireEvent");
			}
		}
	}

	/**
	 * Forwards the sequence id query to the proxy after connecting. Failures become a
	 * ModelException carrying the cause.
	 */
	public int getSequenceId() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getSequenceId(): Started");
		try {
			assertConnectedToProxy();
			Log.println(2, "ProcessInstanceImpl.getSequenceId(): Completed");
			return _piProxy.getSequenceId();
		} catch (Exception e) {
			ModelException sof = new ModelException( e);
			Log.println(0, "ProcessInstanceImpl.getSequenceId: " + sof);
			Log.println(2, "ProcessInstanceImpl.getSequenceId(): Completed");
			throw sof;
		}
	}

	/**
	 * Package-level hooks that report node instance changes as events: 2002 for a change, 2009 for
	 * a state change and 2006 for a move, each with kind 0.
	 */
	void nodeInstanceChanged(NodeInstance nodeInstance) {
		Log.println(2, "ProcessInstanceImpl.nodeInstanceChanged(): Started");
		fireEvent(2002, nodeInstance,
				0);
		Log.println(2, "ProcessInstanceImpl.nodeInstanceChanged(): Completed");
	}

	void nodeInstanceStateChanged(NodeInstance nodeInstance) {
		Log
		.println(2,
		"ProcessInstanceImpl.nodeInstanceStateChanged(): Started");
		fireEvent(2009,
				nodeInstance, 0);
		Log
		.println(2,
		"ProcessInstanceImpl.nodeInstanceStateChanged(): Completed");
	}

	void nodeInstanceMoved(NodeInstance nodeInstance) {
		Log.println(2, "ProcessInstanceImpl: nodeInstanceMoved(): Started");
		fireEvent(2006, nodeInstance,
				0);
		Log.println(2, "ProcessInstanceImpl: nodeInstanceMoved(): Completed");
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * We are responsible to construct trigger from trigger definitions. Trigger
	 * gets created depending on type of trigger.
	 * 
	 * @param trgDefId
	 * @param trgType
	 * @return an object of trigger
	 * @throws ModelException
	 */
	TriggerDef constructTrigger(long trgDefId, int trgType)
	throws ModelException {
		Log.println(2, "ProcessInstanceImpl: constructTrigger("
				+ trgDefId + ", " + trgType + "): Started");

		TriggerDef trigger = null;
		switch (trgType) {
		case 0:
			trigger = new StartProcessTriggerDefImpl(getPlan(), trgDefId);
			Log.println(2, "ProcessInstanceImpl: constructTrigger(): Completed");
			return trigger;

		default:
			ModelException me = new ModelException(21030);
			me.setParam(0, TriggerTypeValues.getFromInt(trgType)
					.getPropertyKey());
			me.setParam(1, "ibpm21030.param.3");
			throw me;
		}

	}

	/**
	 * Adds a trigger definition of the given type to the process definition
	 * of this instance.
	 */
	public TriggerDef addTrigger(String name, int triggerType)
	throws ModelException {
		synchronized (getSynchronizer()) {
			Log.println(2, "ProcessInstanceImpl: addTrigger(" + name
					+ ", " + triggerType + "): Started");
			try {
				String methodName = "addTrigger";
				checkDynamicProcessInstanceSupport(methodName);
				assertConnectedToProxy();

				if (name == null || name.length() == 0) {
					ModelException mie = new ModelException(
							19508);
					Log.println(0, "ProcessInstanceImpl.addTrigger: "
							+ mie);
					throw mie;
				}
				if (name.length() > 64) {
					ModelException mie = new ModelException(
							18043);
					mie.setParam(0, "ibpm18043.param.16");
					mie.setParam(1, name);
					mie
					.setParam(
							2,
							Integer
							.toString(64));
					Log.println(0,
							"ProcessInstanceImpl.addTrigger: " + mie);
					throw mie;
				}
				TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
				tds.label = name;
				tds.typeId = triggerType;

				ProcessDefinitionProxy pdProxy = _piProxy
				.getProcessDefinition();

				long trgDefId = pdProxy.addTriggerDefinition(tds, null);
				TriggerDef trigger = constructTrigger(trgDefId, triggerType);
				Log.println(2,
						"ProcessInstanceImpl: addTrigger(): Completed");
				return trigger;

			} catch (Exception e) {
				throw new ModelException( e);
			}
		}
	}

	/**
	 * Method to get a trigger calling the server.
	 */
	public TriggerDef getTrigger(long triggerId) throws ModelException {
		Log.println(2, "ProcessInstanceImpl: getTrigger(" + triggerId
				+ "): Started");
		assertConnectedToProxy();
		ProcessDefinitionProxy pdProxy = null;
		ProcessDefinitionStruct pds = null;

		try {
			pdProxy = _piProxy.getProcessDefinition();
			pds = pdProxy.getAllDetails(null);

		} catch (Exception re) {
			ModelException me = new ModelException(
					21031, re);
			me.setParam(0, triggerId);
			throw me;

		}

		for (int i = 0; i < pds.triggerDefinitions.length; i++) {

			if (pds.triggerDefinitions[i].id == triggerId) {
				int trgType = pds.triggerDefinitions[i].typeId;
				Log.println(2,
						"ProcessInstanceImpl: getTrigger(): Completed");
				return constructTrigger(triggerId, trgType);

			}
		}
		throw new ModelException(21031L, Long
				.toString(triggerId));
	}

	/**
	 * Returns an array of triggers which are instances of TriggerDef.
	 */
	public TriggerDef[] getTriggers() throws ModelException {
		Log.println(2, "PlanImpl: getTriggers(): Started");

		TriggerDef[] triggers = null;
		assertConnectedToProxy();

		ProcessDefinitionProxy pdProxy = null;
		ProcessDefinitionStruct pds = null;
		try {
			pdProxy = _piProxy.getProcessDefinition();

			pds = pdProxy.getAllDetails(null);
		} catch (Exception re) {
			ModelException me = new ModelException(
					21031, re);
			throw me;
		}
		int size = pds.triggerDefinitions.length;
		triggers = new TriggerDefImpl[size];
		for (int i = 0; i < size; i++) {
			long triggerId = pds.triggerDefinitions[i].id;
			int trgType = pds.triggerDefinitions[i].typeId;
			triggers[i] = constructTrigger(triggerId, trgType);

		}
		Log.println(2, "PlanImpl: getTriggers(): Completed");
		return triggers;

	}

	/**
	 * Returns an array of triggers which are instances of TriggerDef filtered
	 * by type.
	 */
	public TriggerDef[] getTriggers(int type) throws ModelException {
		Log.println(2, "PlanImpl: getTriggers(" + type + "): Started");

		TriggerDef[] triggers = null;
		assertConnectedToProxy();

		ProcessDefinitionProxy pdProxy = null;
		ProcessDefinitionStruct pds = null;
		try {
			pdProxy = _piProxy.getProcessDefinition();

			pds = pdProxy.getAllDetails(null);
		} catch (Exception re) {
			ModelException me = new ModelException(
					21031, re);
			throw me;
		}
		int size = pds.triggerDefinitions.length;
		Vector v = new Vector();
		for (int i = 0; i < size; i++) {
			int trgType = pds.triggerDefinitions[i].typeId;
			if (trgType == type) {
				long triggerId = pds.triggerDefinitions[i].id;
				v.addElement(constructTrigger(triggerId, trgType));
			}
		}
		// create an array of the required size and type...
		triggers = new TriggerDefImpl[v.size()];
		v.copyInto(triggers);

		Log.println(2, "PlanImpl: getTriggers(): Completed");
		return triggers;

	}

	/**
	 * Is used to remove a TriggerDefinition from the server.
	 */
	public void removeTrigger(long triggerId) throws ModelException {
		Log.println(2, "PlanImpl: removeTrigger(" + triggerId
				+ "): Started");
		TriggerDef trigger = null;
		try {
			String methodName = "removeTrigger";
			checkDynamicProcessInstanceSupport(methodName);
			assertConnectedToProxy();
			trigger = getTrigger(triggerId);
			ProcessDefinitionProxy pdProxy = _piProxy
			.getProcessDefinition();

			pdProxy.deleteTriggerDefinition(triggerId, null);
		} catch (Exception e) {
			throw new ModelException( e);
		}
		Log.println(2, "PlanImpl: removeTrigger(): Completed");
	}

	/**
	 * Removes all triggers from the process definition. Not supported on
	 * dynamic instances.
	 */
	public void removeTriggers() throws ModelException {
		Log.println(2, "PlanImpl: removeTriggers(): Started");
		try {
			String methodName = "removeTriggers";
			checkDynamicProcessInstanceSupport(methodName);
			assertConnectedToProxy();
			ProcessDefinitionProxy pdProxy = _piProxy
			.getProcessDefinition();

			pdProxy.deleteAllTriggerDefinitions();
		} catch (Exception e) {
			throw new ModelException( e);
		}
		Log.println(2, "PlanImpl: removeTriggers(): Completed");
	}

	/**
	 * @return a string directed at this instance of ProcessInstance
	 * @throws ModelException
	 */
	public String getProcessURI() throws ModelException {
		Log.println(2, "ProcessInstanceImpl: getProcessURI(): Started");
		String uri = null;
		try {
			ProcessInstanceStruct processInstanceStruct = getStruct();
			assertConnectedToProxy();
			uri = _piProxy.getObjectURI(3, _piId,
					processInstanceStruct.applicationContainerId);
		} catch (Exception e) {
			throw new ModelException(0, e);
		}
		Log.println(2, "ProcessInstanceImpl: getProcessURI(): Completed");
		return uri;
	}

	/**
	 * Builds a full data set definition for the internal plan. Each element gets the item's name,
	 * id, type and value. Metadata then comes from the matching entry in diRefList when one is
	 * given, otherwise from the plan's data item reference of the same name.
	 */
	private DataSetDefinitionStruct constructDataSetDefintion(
			NameValueStruct[] dataItemNvs, DataItemRef[] diRefList)
	throws ModelException {
		DataSetDefinitionStruct _dsds = new DataSetDefinitionStruct();

		_dsds.definitionId = this.getInternalPlan().getId();
		int length = dataItemNvs.length;
		DataSetDefinitionElementStruct[] dsdes = new DataSetDefinitionElementStruct[length];
		for (int i = 0; i < length; i++) {
			dsdes[i] = new DataSetDefinitionElementStruct(dataItemNvs[i].name,
					dataItemNvs[i].id, dataItemNvs[i].ve.type,
					dataItemNvs[i].ve.value);
		}

		_dsds.elements = dsdes;
		try
		{
			if ((_dsds != null) && (_dsds.elements != null)) {
				for (int i = 0; i < _dsds.elements.length; i++) {
					DataSetDefinitionElementStruct _dses = _dsds.elements[i];
					// add a data ref's attribute value
					DataItemRef diRef = null;
					// first check if maybe a diRefList was passed in
					if (diRefList != null) {
						for (int j = 0; j < diRefList.length; j++) {
							if (_dses.name.equals(diRefList[j].getName())) {
								diRef = diRefList[j];
								break;
							}
						}
					} else {
						diRef = this.getInternalPlan().getDataItemRef(_dses.name);
					}
					// set identifier
					try {
						if ((diRef.getIdentifier() != null)
								&& (diRef.getIdentifier().length() != 0))
							_dses.id = diRef.getIdentifier();
					} catch (Exception re) {
						;
					}
					// set isDimension
					try {
						_dses.isDimension = diRef.getDimension();
					} catch (Exception re) {
						;
					}
					// set isMeasure
					try {
						_dses.isMeasure = diRef.getMeasure();
					} catch (Exception re) {
						;
					}
					// set isReadonly
					try {
						_dses.isReadOnly = diRef.isReadOnly();
					} catch (Exception re1) {
						;
					}
					// set isUDA
					try {
						_dses.isWorkItemUDA = diRef.isWorkListUDA();
					} catch (Exception re) {
						;
					}
					// set isTrackable
					try {
						_dses.isUdaTracking = diRef.isUdaTracking();
					} catch (Exception re3) {
						;
					}
					// set cubeNames
					try {
						_dses.cubeNames = diRef.getCubeNames();
					} catch (Exception re) {
						;
					}
					// set aggregates
					try {
						_dses.aggregates = diRef.getAggregates();
					} catch (Exception re) {
						;
					}

					// computed from the values set above
					try {
						_dses.attribute = DataItemRefImpl
						.getAttribute(_dses);
					} catch (Exception re) {
						;
					}

					try {
						org.w3c.dom.Document attrs = diRef
						.getExtendedAttributes();
						DOMUtils
						.convertDomToString(attrs);
					} catch (Exception re) {
						;
					}
				}
			}
		} catch (Exception re) {
			;
		}

		return _dsds;
	}

	/**
	 * Adds an XML data item whose value is the given document.
	 * 
	 * @param dataItemName
	 * @param docItemValue
	 * @return
	 * @throws ModelException
	 */
	public DataItem addDataItem(String dataItemName, Document docItemValue)
	throws ModelException {
		Log.println(2, "PlanImpl: addDataItem(" + dataItemName
				+ "): Started");

		String value = null;
		String type = "XML";

		/**
		 * Convert document to String
		 **/
		try {
			if (docItemValue != null) {
				value = DOMUtils.convertDomToString(docItemValue);
			}
		} catch (Exception e) {
			packExceptionToModelException(e, 30310,
					"ProcessInstanceImpl.addXMLDataItem(String, Document): ");
		}

		Log.println(2, "PlanImpl: addDataItem(): Completed");
		return addDataItem(dataItemName, type, value);

	}

	/**
	 * Always throws: the cause is wrapped with the given code and logged with the method label.
	 */
	private void packExceptionToModelException(Exception e, int errorCode,
			String methodIndicator) throws ModelException {

		ModelException me = new ModelException(errorCode, e);
		Log.println(0, "packExceptionToModelException:"
				+ methodIndicator + me);
		throw me;
	}

	/**
	 * Only the first item with this name gets the schema, and all elements are written back.
	 * Server and remote failures are rethrown as ModelException.
	 */
	void setSchemaForDataItem(String udaName, String schema)
	throws ModelException {
		Log.println(2, "PlanImpl: setSchemaForDataItem(" + udaName
				+ ", " + schema + "): Started");

		// No edit lock is checked here. An unknown name sends the array back unchanged.
		try {
			NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
			for (int i = 0; i < dataItemNvs.length; i++) {
				if (udaName.equals(dataItemNvs[i].name)) {
					dataItemNvs[i].setXMLSchema(schema);
					break;
				}
			}
			_piProxy.setProcessDataSetElements(dataItemNvs);
		} catch (ServerOperationFailed e) {
			throw new ModelException(e);
		} catch (RemoteException e) {
			throw new ModelException(e);
		}
		Log.println(2, "PlanImpl: setSchemaForDataItem(): Completed");
		return;
	}

	/**
	 * 
	 * Utility method to generate unique UDA identifier in specifed process
	 * 
	 * @param udaName
	 * @return identifier not yet used as an id or name in the given data
	 *         items
	 */
	private static String generateUniqueIdforUda(String udaName,
			NameValueStruct[] nvs) {
		String udaId = null;

		udaId = StringSanitizer.removeSpecialCharacters(udaName);
		if (udaId == null 
				|| udaId.length() == 0
				|| udaId.length() > 32)
		{
			udaId = "uda" + maxId;
			maxId++;
		}

		for (int i = 0; i < nvs.length; i++) {
			if (udaId.equals(nvs[i].id) || udaId.equals(nvs[i].name)) {
				udaId = "uda" + maxId;
				maxId++;
				// Setting i to -1 makes the loop's increment restart at 0, so the final id has
				// been checked against every item, not only the items after the clash.
				i = -1;
			}
		}

		return udaId;
	}

	/**
	 * Keeps one timer instance per definition id, the one with the largest timestamp. Example:
	 * definition 7 with timestamps 100 and 250 keeps the 250 one. Equal timestamps keep the first
	 * seen. The result order follows HashMap iteration, which is unspecified.
	 */
	public TimerInstance[] getCurrentTimerInstances() throws ModelException {
		Log.println(2,
		"ProcessInstanceImpl.getCurrentTimerInstances(): Started");
		try {
			Map tisMap = new HashMap();
			ProcessInstanceStruct pis = getStruct();
			int size = pis.timers.length;
			for (int i = 0; i < size; i++) {
				Long timerDefId = new Long(pis.timers[i]
				                                      .getTimerDefinitionId());
				TimerInstanceStruct tmpTimerInstStruct = null;
				if (tisMap.containsKey(timerDefId)) {
					tmpTimerInstStruct = (TimerInstanceStruct) tisMap
					.get(timerDefId);
					if (pis.timers[i].getTimestamp() > tmpTimerInstStruct
							.getTimestamp()) {
						tisMap.put(timerDefId, pis.timers[i]);
					}
				} else {
					tisMap.put(timerDefId, pis.timers[i]);
				}
			}
			TimerInstance[] tiArray = new TimerInstance[tisMap.size()];
			java.util.Iterator tisItr = tisMap.values().iterator();
			TimerInstanceStruct tiStruct;
			int i = 0;
			while (tisItr.hasNext()) {
				tiStruct = (TimerInstanceStruct) tisItr.next();
				tiArray[i++] = new TimerInstanceImpl(this, tiStruct
						.getTimerInstanceId(), -1);
			}

			Log.println(2,
			"ProcessInstanceImpl.getCurrentTimerInstances(): Completed");
			return tiArray;
		} catch (Exception e) {
			ModelException me = new ModelException(0, e);
			Log.println(0,
			"ProcessInstanceImpl.getCurrentTimerInstances: " + me);
			throw me;
		}
	}

	/**
	 * Wraps every timer instance in the details, in server order, with -1 as the last constructor
	 * argument.
	 */
	public TimerInstance[] getAllTimerInstances() throws ModelException {
		Log.println(2,
		"ProcessInstanceImpl.getAllTimerInstances(): Started");
		try {
			ProcessInstanceStruct pis = getStruct();
			int size = pis.timers.length;
			TimerInstance[] tiArray = new TimerInstance[size];
			for (int i = 0; i < size; i++) {
				tiArray[i] = new TimerInstanceImpl(this, pis.timers[i]
				                                                    .getTimerInstanceId(), -1);
			}

			Log.println(2,
			"ProcessInstanceImpl.getAllTimerInstances(): Completed");
			return tiArray;
		} catch (Exception e) {
			ModelException me = new ModelException(0, e);
			Log.println(0,
			"ProcessInstanceImpl.getAllTimerInstances: " + me);
			throw me;
		}
	}

	/**
	 * Filters the details' timers by definition id. An unknown id gives an empty array, not null.
	 */
	public TimerInstance[] getTimerInstances(long timerDefId)
	throws ModelException {
		Log.println(2,
		"ProcessInstanceImpl.getTimerInstances(" + timerDefId
		+ "): Started");
		try {
			ProcessInstanceStruct pis = getStruct();
			int size = pis.timers.length;
			Vector tiVect = new Vector();
			for (int i = 0; i < size; i++) {
				if (pis.timers[i].getTimerDefinitionId() == timerDefId) {
					TimerInstance ti = new TimerInstanceImpl(this, pis.timers[i]
					                                                          .getTimerInstanceId(), -1);
					tiVect.add(ti);
				}
			}
			TimerInstance[] tiArray = new TimerInstance[tiVect.size()];
			tiVect.copyInto(tiArray);

			Log.println(2,
			"ProcessInstanceImpl.getTimerInstances(): Completed");
			return tiArray;
		} catch (Exception e) {
			ModelException me = new ModelException(0, e);
			Log.println(0, "ProcessInstanceImpl.getTimerInstances: "
					+ me);
			throw me;
		}
	}

	/**
	 * Add comment to particular instance of process.
	 * 
	 * @param commentMsg
	 *            comment message
	 */

	public Comment addComment(String commentMsg) throws ModelException {
		Log.println(2,
		"ProcessInstanceImpl.addComment(" + commentMsg
		+ "): Started");
		// Blank text fails with 31105 and text over 2000 characters with 31104. Both checks run
		// before the try, so they keep their own codes. Server failures become 31108 with the
		// comment text as parameter 1.
		if ((commentMsg == null) || (commentMsg.trim().length() == 0)) {
			ModelException me = new ModelException(
					31105);
			Log.println(0,
					"ProcessInstanceImpl.addComment: " + me);
			throw me;
		}

		if (commentMsg.length() > 2000) {
			ModelException me = new ModelException(
					31104);
			Log.println(0,
					"ProcessInstanceImpl.addComment: " + me);
			throw me;
		}

		try {
			if (_piProxy == null) {
				_piProxy = getProxy();
			}
			CommentStruct piAddCommentStruct = new CommentStruct();
			piAddCommentStruct.setComment(commentMsg);
			// Comment type 0 with the instance id as consumer attaches the comment to the process
			// instance. getComments() reads type 0 back for this id.
			piAddCommentStruct.setType(0);
			piAddCommentStruct.setConsumerId(_piId);
			CommentStruct commentStruct = _piProxy.addComment(piAddCommentStruct);
			Comment comment = new CommentImpl(commentStruct);

			Log.println(2,
			"ProcessInstanceImpl.addComment(): Completed");
			return comment;
		} catch (Exception e) {
			ModelException me = new ModelException(31108, e);
			me.setParam(1, commentMsg);
			Log.println(0, "ProcessInstanceImpl.addComment: "
					+ me);
			throw me;
		}
	}

	/**
	 * Returns the type 0 comments for this instance. getComments(int, long) already wraps failures
	 * as 31102, and they are wrapped as 31102 again here.
	 */
	public Comment[] getComments() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getComments(): Started");
		try {
			Comment[] comment = getComments(0, _piId);

			Log.println(2, "ProcessInstanceImpl.getComments(): Completed");
			return comment;
		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log
			.println(0,
					"ProcessInstanceImpl.getComments(): Completed" + me);
			throw me;
		}
	}

	/**
	 * Connects through getProxy only when no proxy is held, then fetches comments for the given
	 * type and consumer and builds them with constructComments.
	 */
	Comment[] getComments(int commentType, long consumerId)
	throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.getComments(commentType, " + commentType
				+ "consumerId, " + consumerId + "): Started");

		try {
			if (_piProxy == null) {
				_piProxy = getProxy();
			}
			CommentStruct[] commentStruct = _piProxy.getComments(commentType,
					consumerId);
			Log.println(2, "ProcessInstanceImpl.getComments(): Completed");
			return this.constructComments(commentStruct);
		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log.println(0,
					"ProcessInstanceImpl.getComments(): " + me);
			throw me;
		}

	}

	/**
	 * Type 1 comments are matched to an activity by consumer id and get that activity's label, or
	 * "" when none matches. If several match, the last one wins. Each type 1 comment fetches the
	 * details again, and other types are built without a label.
	 */
	private Comment[] constructComments(CommentStruct[] commentStruct)
	throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.constructComments(commentStruct"
				+ commentStruct + "): Started");

		Comment[] comment = new Comment[commentStruct.length];

		for (int i = 0; i < commentStruct.length; i++) {
			String nodeName = "";

			if ((commentStruct[i].getType() == 1)) {
				ProcessInstanceStruct pis = getStruct();
				int size = pis.activities.length;
				for (int j = 0; j < size; j++) {
					if (commentStruct[i].getConsumerId() == pis.activities[j]
					                                                       .getActivityInstanceId()) {
						nodeName = pis.activities[j].getActivityLabel();
					}
				}
				comment[i] = new CommentImpl(commentStruct[i],
						commentStruct[i].getConsumerId(), nodeName);

			} else {
				comment[i] = new CommentImpl(commentStruct[i]);
			}
		}
		Log.println(2,
				"ProcessInstanceImpl.constructComments(): Completed");
		return comment;
	}

	/**
	 * Asks the proxy for comment type 2 with this instance id and builds the results the same way
	 * as getComments.
	 */
	public Comment[] getAllComments() throws ModelException {
		Log.println(2, "ProcessInstanceImpl.getAllComments(): Started");
		try {
			if (_piProxy == null) {
				_piProxy = getProxy();
			}
			CommentStruct[] commentStruct = _piProxy.getComments(
					2, _piId);
			Log.println(2, "ProcessInstanceImpl.getAllComments(): Completed");
			return this.constructComments(commentStruct);
		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log.println(0,
					"ProcessInstanceImpl.getAllComments: " + me);
			throw me;
		}
	}

	/**
	 * Identifies the comment by id, type 0 and this instance as consumer. Failures become 31109
	 * with the comment id as parameter 1.
	 */
	public void deleteComment(long commentId) throws ModelException {
		Log.println(2,
				"ProcessInstanceImpl.deleteComment(commentId" + commentId
				+ "): Started");
		try {
			if (_piProxy == null) {
				_piProxy = getProxy();
			}
			CommentStruct piDeleteCommentStruct = new CommentStruct();
			piDeleteCommentStruct.setType(0);
			piDeleteCommentStruct.setCommentId(commentId);
			piDeleteCommentStruct.setConsumerId(this._piId);
			_piProxy.deleteComment(piDeleteCommentStruct);
			Log.println(2, "ProcessInstanceImpl.deleteComment(): Completed");
		} catch (Exception e) {
			ModelException me = new ModelException(31109, e);
			me.setParam(1, commentId);
			Log.println(0,
					"ProcessInstanceImpl.deleteComment: " + me);
			throw me;
		}
	}

	/**
	 * Method returns Due Date of this process instance.
	 * 
	 */
	public Date getDueDate() throws ModelException {

		Log.println(2, "ProcessInstanceImpl.getDueDate(): Started");
		Date processDueDate = null;
		if (dueDateExpiration == DUEDATE_NOTSET) {
			ProcessInstanceStruct pis = getStruct();
			if (pis.dueDateExpirationTime > 28800000L) {
				processDueDate = new Date(pis.dueDateExpirationTime);
			}
		} else {
			if (dueDateExpiration > 28800000L) {
				processDueDate = new Date(dueDateExpiration);
			}
		}

		Log.println(2, "ProcessInstanceImpl.getDueDate(): Completed");
		return processDueDate;
	}

	private void setDueDate(long dueDate) {
		dueDateExpiration = dueDate;
	}

	/**
	 * Relies on getType, which may call the server. A failed lookup returns -1, so the operation
	 * is allowed to proceed. The refusal is 31509 with the method name as parameter 0.
	 */
	private void checkDynamicProcessInstanceSupport(String methodName)
	throws ModelException {
		if (getType() == TYPE_DYNAMIC_PROCESS_INSTANCE) {
			ModelException me = new ModelException(
					31509);
			me.setParam(0, methodName);
			throw me;
		}
	}

	/**
	 * Refuses the dynamic activity type with 31510 naming the method. addNodeInstance and
	 * removeNodeInstance call it before doing anything else.
	 */
	private void checkDynamicNodeInstanceSupport(String methodName, int type)
	throws ModelException {
		if (type == Node.TYPE_DYNAMIC_ACTIVITY) {
			ModelException me = new ModelException(
					31510);
			me.setParam(0, methodName);
			throw me;
		}

	}

	/**
	 * The server takes no such request from a client, so this gives 10350 like the other
	 * operations that are not supported.
	 */
	public void setAdditionalHistoryInfo(Hashtable additionalInfo) throws ModelException {
		// Always throws 10350, with this class name and the method name as its two parameters.
		ModelException me = new ModelException(10350);
		me.setParam(0, getClass().getName());
		me.setParam(1, "setAdditionalHistoryInfo()");
		Log.println(0, getClass().getName() + ".setAdditionalHistoryInfo: " + me);
		throw me;
	}

	/**
	 * XData view of the data items. The first step of an xpath names the data item and the rest
	 * selects inside its XML value, as XDataHelper does. Reading needs no edit mode; changes need
	 * it, as setDataItemValues does, and are written back to the data set. The root has no element
	 * of its own, so the forms without an xpath fail like a blank xpath (19508).
	 */
	public String getXPath() {
		return "";
	}

	public String getValue() throws ModelException {
		return getValue(getXPath());
	}

	/**
	 * Reading needs no edit lock. The item named by the first xpath step is found in a fresh read
	 * from the server, and XDataHelper extracts the value from the rest of the path.
	 */
	public String getValue(String xpath) throws ModelException {
		XPathElement[] paths = parseXDataPath(xpath);
		return XDataHelper.getXmlValue(paths, xpath, getXDataItem(getDataItemsFromProxy(), paths));
	}

	public XDataInternal getXData(int index) throws ModelException {
		// Always refuses with 19508, because an index has no item to select at this level.
		throw new ModelException(19508);
	}

	/**
	 * Refuses any path that has an attribute step, with 38058. Otherwise it only parses the path,
	 * so a missing item shows up later when the returned XDataImpl is used.
	 */
	public XData getXData(String xpath) throws ModelException {
		XPathElement[] paths = parseXDataPath(xpath);
		for (int i = 0; i < paths.length; i++) {
			if (paths[i].attribute) {
				throw new ModelException(38058);
			}
		}
		return new XDataImpl(xpath, this);
	}

	public void setValue(String value) throws ModelException {
		setValue(getXPath(), value);
	}

	public void setValue(String xpath, String value) throws ModelException {
		changeXData(xpath, 1, value, null);
	}

	public void copy(XData source) throws ModelException {
		copy(getXPath(), source);
	}

	/**
	 * The source is read from this process instance at the source's xpath.
	 */
	public void copy(String xpath, XData source) throws ModelException {
		// The source must be an XDataInternal, since changeXData casts it to read its xpath.
		changeXData(xpath, 2, null, source);
	}

	public void remove(String xpath) throws ModelException {
		changeXData(xpath, 3, null, null);
	}

	/**
	 * Converts the item's value, together with its id, into a document before XDataHelper counts
	 * the elements matched by the rest of the path.
	 */
	public int count(String xpath) throws ModelException {
		XPathElement[] paths = parseXDataPath(xpath);
		NameValueStruct nv = getXDataItem(getDataItemsFromProxy(), paths);
		return XDataHelper.getElementCount(paths, XDataHelper.convertUdaValueToDoc(nv.id, nv.ve.value));
	}

	/**
	 * A null or blank path fails with 19508 before XDataHelper parses it. This is why the
	 * no-argument forms, which pass "", fail.
	 */
	private static XPathElement[] parseXDataPath(String xpath) throws ModelException {
		if (xpath == null || xpath.trim().length() == 0) {
			throw new ModelException(19508);
		}
		return XDataHelper.parseXPath(xpath);
	}

	/**
	 * Matches the first path step against item names exactly. A missing item raises 18317 naming
	 * it.
	 */
	private static NameValueStruct getXDataItem(NameValueStruct[] nvs, XPathElement[] paths) throws ModelException {
		for (int i = 0; i < nvs.length; i++) {
			if (nvs[i].name.equals(paths[0].name)) {
				return nvs[i];
			}
		}
		ModelException sof = new ModelException(18317L, paths[0].name);
		Log.println(0, "ProcessInstanceImpl.getXDataItem: " + sof);
		throw sof;
	}

	/**
	 * Sets (1), copies into (2) or removes (3) the element at xpath and writes the changed data
	 * item back.
	 */
	private void changeXData(String xpath, int operation, String value, XData source) throws ModelException {
		// The path is parsed before the edit lock check, so a blank path fails with 19508 even
		// outside edit mode. After that, a missing lock fails with 18313.
		XPathElement[] paths = parseXDataPath(xpath);
		assertEditMode();
		NameValueStruct[] nvs = getDataItemsFromProxy();
		NameValueStruct nv = getXDataItem(nvs, paths);
		if (operation == 1) {
			XDataHelper.setXmlValue(paths, value, xpath, nv);
		} else if (operation == 2) {
			// Source and target are both resolved from the same array read before the change, so a
			// copy reads the source as it was on the server.
			XPathElement[] sourcePaths = parseXDataPath(((XDataInternal) source).getXPath());
			XDataHelper.copyXml(paths, sourcePaths, getXDataItem(nvs, sourcePaths), xpath, nv);
		} else {
			XDataHelper.removeXml(paths, xpath, nv);
		}
		try {
			// The changed item's XML is serialized back into its value, and then the whole array
			// is sent. Only failures of these two steps are reported as 18239, while errors from
			// the helper calls above propagate as thrown.
			XDataHelper.setValueAsString(nv);
			_piProxy.setProcessDataSetElements(nvs);
		} catch (Exception e) {
			ModelException sof = new ModelException(18239, e);
			Log.println(0, "ProcessInstanceImpl.changeXData: " + sof);
			throw sof;
		}
	}
}
