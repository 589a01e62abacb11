/*
 * Models one workflow work item on the client: it keeps the item's server record in fields and
 * sends the user's actions to the server through a process-instance proxy. The basic fields are
 * filled in one of several ways: a session lookup by id, a lookup by node instance and assignee, a
 * Hashtable, or an IteratorElement row, with the last two keyed by numeric field codes. Heavier
 * detail is loaded on demand by the no-argument populate(), which marks _DETAIL_LOADED; this
 * covers the ProcessInstanceImpl, node instance, plan texts and owners. The proxy in _iflowPi is
 * fetched on demand by getIflowPi(). Most state-changing calls first reject future work items
 * through operationNotAllowedOnFWI, then set the cached _state locally without rereading it.
 * Data-item mappings are collected in _dataMappings and sent to the server only by
 * startSubProcess.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.server.privatedata.FileListElement;
import com.belnonex.iflow.common.server.privatedata.FileListPD;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.model.workflow.XData;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class WorkItemImpl implements WorkItem
{
	protected long _wiId;
	protected String _wiName;
	protected long _creationTime;
	protected int _priority;
	protected int _state;

	protected String _assignee;
	protected String _initiator;

	/**
	 * Full process-instance model object, loaded only by populate() or getDataSet(); null until
	 * one of them runs, which is why callers test it before use.
	 */
	protected ProcessInstance _pi;	
	/**
	 * -1 means the process instance id is unknown; getIflowPi then has to look it up through the
	 * work item record.
	 */
	protected long _piId = -1;
	protected String _piName;
	protected String _piTitle;
	protected String _piDescription;

	// planName
	protected String _planName; 
	// flowchart title
	protected String _planTitle;
	// flowchart description
	protected String _planDescription;

	/**
	 * Filled only by populate(), so it stays null until detail has been loaded.
	 */
	protected String [] _piOwners;

	protected ListSpec _spec;
	protected String _context;

	/**
	 * Source of the context string, of the synchronizer object used by the synchronized blocks,
	 * and of all work item and proxy lookups.
	 */
	protected WFSessionImpl _wfSession;

	protected NodeInstance _nodeInstance;
	protected long _niId;
	protected Node _node;

	/**
	 * Set only by populate(); the getters for description, owners, plan title, node instance and
	 * sub-process id check it before returning detail fields.
	 */
	protected boolean _DETAIL_LOADED = false;

	// Subprocesses
	protected long _subPlanId = -1;
	/**
	 * Set only by startSubProcess from the server's return value; -1 until a sub-process has been
	 * started.
	 */
	protected long _subProcessId = -1;
	/**
	 * Pending DataItemMappingElement objects; entries are compared with equals() for duplicate
	 * checks and removal, and they are not cleared after startSubProcess sends them.
	 */
	protected Vector _dataMappings = new Vector();

	/**
	 * Name/value list of the process data set, filled by getDataSet(); while it is null, lookups
	 * either delegate to _pi or load it.
	 */
	protected NameValueStruct [] _dataset = null;

	/**
	 * Server proxy through which actions such as choice, suspend, accept and reassign are sent;
	 * the populate variants set it, and the other methods call getIflowPi when it is null.
	 */
	protected ProcessInstanceProxy _iflowPi = null;
	/**
	 * Cached form list; an empty FileListPD means the server returned no forms, whereas null means
	 * not fetched yet or parsing failed.
	 */
	protected FileListPD _forms = null;
	
	// Planidentifier for querying
	protected String _planIdentifier = null;

    /**
     * Parsed worklist user data items; each populate variant and makeChoice reset it to null, so a
     * later getWorklistDataItems rebuilds it.
     */
    private DataItem[] workListUdaCache = null;

	/**
	 * Process type code; the value 1 makes isDynamicProcess true, and the plan getters then return
	 * empty strings.
	 */
	protected int _processType = -1;
	
	protected String _responsibleUser = null;
	
	/**
	 * Marker meaning no due date was supplied in the loaded row, so getDueDate asks the node
	 * instance instead.
	 */
	private static long DUEDATE_NOTSET = -999999;
	private long dueDateExpiration = DUEDATE_NOTSET;
	
	/**
	 * Package-private constructor that leaves every field at its default and has no session, so
	 * callers must set what they need.
	 */
	WorkItemImpl()
	{
		Log.println (2, "WorkItemImpl(): Inside Constructor");	
	}

	/**
	 * Resolves the work item from its node instance and assignee through the session; populate
	 * throws when the server has no such item.
	 */
	public WorkItemImpl(String assignee, long niId, WFSessionImpl wfSession) 
								throws ModelException
	{
		Log.println (2, "WorkItemImpl(" + assignee + ", " + 
													niId + ", wfSession): Inside Constructor");	
		_wfSession = wfSession;
		// The context is taken from the session before populate, because populate relies on
		// _wfSession being set.
		_context = _wfSession.getContext();

		populate(assignee, niId);
	}

	/**
	 * Loads the work item's basic record from the server by its id; detail such as the process
	 * instance is still loaded later, when first needed.
	 */
	public WorkItemImpl(long worItemId, WFSessionImpl wfSession)
		throws ModelException
	{
		Log.println (2, "WorkItemImpl(" + worItemId + ", wfSession): Inside Constructor");
		_wfSession = wfSession;
		_context = _wfSession.getContext();

		populate (worItemId);
	}

	/**
	 * Builds the item from a Hashtable whose Integer keys are the same field codes handled by the
	 * IteratorElement constructor.
	 */
	WorkItemImpl(Hashtable values, WFSessionImpl wfSession)
				throws WFServerException, WFInternalException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl(Hashtable values, WFSessionImpl wfSession): Inside Constructor");
		_wfSession = wfSession;
		_context = _wfSession.getContext();

		populate(values);
	}

	/**
	 * Sets only the session and context; a subclass or caller must fill the remaining fields.
	 */
	protected WorkItemImpl(WFSessionImpl wfSession)
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl(WFSessionImpl wfSession): Inside Constructor");
		_wfSession = wfSession;
		_context = _wfSession.getContext();
	}

	/**
	 * Logs an exception at level 0 together with the work item id and the calling method, and lets
	 * the caller carry on with a fallback value.
	 */
	private void swallowException (Exception e, String context)
	{
		Log.println (0, 
						"WorkItemImpl.swallowException: " + _wiId + ") in " 
									+ context + ": " + e);
	}

	public long getId()
	{
		return _wiId;
	}

	void setId(long wiId)
	{
		_wiId = wiId;
	}

	public String getName()
	{
		return _wiName;
	}

	public String getAssignee()
	{
		return _assignee;
	}

	/**
	 * Both null and the empty string come back as null, so callers need only a null check.
	 */
	public String getResponsibleUser()
	{
		   Log.println (2, "WorkItemImpl.getResponsibleUser(): Started");
			if (_responsibleUser==null || _responsibleUser.equalsIgnoreCase(""))
			{	
				   Log.println (2, "WorkItemImpl.getResponsibleUser(): Completed");
				   return null;
			}
			Log.println (2, "WorkItemImpl.getResponsibleUser(): Completed");
		   return _responsibleUser;
	}

	/**
	 * Synchronized on this object, unlike the session synchronizer used elsewhere; the populate
	 * variants and the iterator constructor call it.
	 */
	public synchronized void setAssignee(String assignee)
	{
		_assignee = assignee;
	}

	public int getPriority()
	{
		return _priority;
	}

	/**
	 * Changes only the local copy of the priority; setPriority is the method that also updates the
	 * server.
	 */
	public void setWiPriority(int priority)
	{
		_priority = priority;
	}

	/**
	 * Runs under the session synchronizer. It rejects negative priorities with 30604 before the
	 * future-item check. _priority is assigned before the server call, so it holds the new value
	 * even if that call throws and is wrapped as 10499.
	 */
	public void setPriority(int priority) throws ModelException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.setPriority(" + priority + ")" + ": Started");
			// getIflowPi is called here, before validation, so even a rejected priority may cause
			// a server lookup.
			if (_iflowPi == null)
				getIflowPi();

			if (priority <0)
			{
				ModelException me = new ModelException (30604);
				Log.println (0, "NodeImpl.setPriority: " + me);
				throw me;
			}

			operationNotAllowedOnFWI("ibpm31605.param.8");
			_priority = priority;
			try {
				_iflowPi.setWorkItemPriority(_wiId, priority);
			} catch (Exception e) {
				Log.println (0, "WorkItemImpl.setPriority: " + e);
				throw new ModelException(10499, e);
			}
			Log.println (2, "WorkItemImpl.setPriority(): Completed");
		}
	}

	public long getCreationTime()
	{
		return _creationTime;
	}

	synchronized void setCreationTime(long time)
	{
		_creationTime = time;
	}
	
	synchronized void setDueDate(long time)
	{
		dueDateExpiration = time;
	}
	
	public synchronized void setInitiator(String initiator)
	{
		_initiator = initiator;
	}	

	void setState(int state)
	{
		_state = state;
	}

	/**
	 * Returns the cached state as last loaded or set locally by an action method; no server call
	 * is made, so it can lag behind the server.
	 */
	public int getState()
		throws ModelException 
	{
		return _state;
	}

	/**
	 * Locks the process instance for editing. The future-item check's ModelException is rewrapped
	 * because this method does not declare ModelException.
	 */
	public void startEdit()
		throws WFServerException, WFInternalException, ModelInternalException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.startEdit(): Started");
			try {
				operationNotAllowedOnFWI("ibpm31605.param.15");
			} catch (ModelException me) {
				throw new WFInternalException(me);
			}

			// Only _pi is tested here, so a _pi loaded by getDataSet is used without running
			// populate().
			if (_pi == null)
				populate();
			_pi.startEdit();
			Log.println (2, "WorkItemImpl.startEdit(): Completed");
		}
	}

	/**
	 * Ends an edit started with startEdit; populate's ModelInternalException is rewrapped because
	 * this method does not declare it.
	 */
	public void commitEdit()
		throws WFServerException, WFInternalException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.commitEdit(): Started");
			try {
				operationNotAllowedOnFWI("ibpm31605.param.16");
			} catch (ModelException me) {
				throw new WFInternalException(me);
			}

			if (_pi == null)
			{
				try {
					populate();
				} catch (ModelInternalException e) {
					throw new WFInternalException(e);
				}
			}
			_pi.commitEdit();
			Log.println (2, "WorkItemImpl.commitEdit(): Completed");
		}
	}

	/**
	 * Discards an edit started with startEdit, loading _pi first if needed and following the same
	 * exception wrapping as commitEdit.
	 */
	public void cancelEdit()
		throws WFServerException, WFInternalException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.cancelEdit(): Started");
			try 
			{
				operationNotAllowedOnFWI("ibpm31605.param.17");
			} 
			catch (ModelException me)
			{
				throw new WFInternalException(me);
			}
			
			if (_pi == null)
			{
				try 
				{
					populate();
				} 
				catch (ModelInternalException e)
				{
					throw new WFInternalException(e);
				}
			}
			_pi.cancelEdit();
			Log.println (2, "WorkItemImpl.cancelEdit(): Completed");
		}
	}

	/**
	 * A duration of 0 is passed to the two-argument form.
	 */
	public void makeChoice(String choice)
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.makeChoice(" + choice +")"+ ": Started");
		makeChoice(choice, 0L);
		Log.println (2, "WorkItemImpl.makeChoice(): Completed");
	}

	/**
	 * Completes the work item by taking the outgoing arrow whose label equals choice. Validation
	 * errors become ModelInternalException 23106, and any failure after the duration check becomes
	 * WFInternalException 10022 with the choice as parameter.
	 */
	public void makeChoice(String choice, long duration)
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.makeChoice(" + choice +", " + duration + ")"+ ": Started");
		try {
			operationNotAllowedOnFWI("ibpm31605.param.1");
			ArrowImpl.validateArrowName(choice);
		} catch (Exception e) {
			throw new ModelInternalException(23106,
									e);
		}

                // The duration bound is checked after the name is validated; for example
                // 40000000001 is rejected with 21007, while 40000000000 is accepted.
                if(duration > 40000000000L)
                    throw new ModelInternalException(21007);

		ArrowInstanceStruct [] _choiceArrows;
		try {
			// This call also fills _iflowPi when it was null, which the later makeChoice call on
			// the proxy depends on.
			_choiceArrows = getChoiceArrowInstances();

			long choiceArrowId = -1L;
			for (int i = 0; i < _choiceArrows.length; i++) {

				// Labels are compared case-sensitively and the first match wins; no match leaves
				// -1, which raises 18106, and the catch below then wraps that too.
				if (_choiceArrows[i].label.equals(choice))
				{
					choiceArrowId = _choiceArrows[i].arrowInstanceId;
					break;
				}
			}

			if (choiceArrowId == -1) {
				ModelException sof = new ModelException(18106);
				sof.setParam(0, choice);
				Log.println (0, "WorkItemImpl.makeChoice: " + sof);
				throw sof;
			}
    		_iflowPi.makeChoice(_wiId, choiceArrowId, duration);
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.makeChoice: " + e);
			WFInternalException wfe = new WFInternalException(10022, e);
			wfe.setParam(0, choice);
			throw wfe;
		}

		// The local state becomes -1 and the worklist UDA cache is dropped, because the item has
		// moved on and the cached values no longer apply.
		_state = -1;
		workListUdaCache = null;
		
		Log.println (2, "WorkItemImpl.makeChoice(): Completed");
	}

	/**
	 * Fetches the outgoing arrow instances of this item's node instance from the server on every
	 * call; nothing is cached.
	 */
	protected ArrowInstanceStruct [] getChoiceArrowInstances()
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.getChoiceArrowInstances(): Started");
		try {
			if (_iflowPi == null)
				getIflowPi();

			Log.println (2, "WorkItemImpl.getChoiceArrowInstances(): Completed");
			return _iflowPi.getChoiceArrowInstances(_niId);	
		}catch (Exception e)
		{
			Log.println (0, "WorkItemImpl.getChoiceArrowInstances: " + e);
            		throw new WFInternalException(10022, e);
		}
	}

	/**
	 * Returns the arrow labels sorted case-insensitively; an empty array comes back when the node
	 * has no outgoing arrows.
	 */
	public String [] getChoices()
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.getChoices(): Started");
		ArrowInstanceStruct [] _choiceArrows = getChoiceArrowInstances();
		int count = _choiceArrows.length;
		String [] choices = new String [count];

		for (int i=0; i < count; ++i)
		{
			choices[i] = _choiceArrows[i].label;
		}

		// Now sort the choices list before returning.
		if (choices.length>1)
			sortChoices(choices, 0, choices.length -1);

		Log.println (2, "WorkItemImpl.getChoices(): Completed");
		return choices;
	}

	/**
	 * Recursive quicksort over choices[left..right] that compares lowercased strings. For example,
	 * ["b","A","c"] takes pivot "A", swaps positions 0 and 1, then sorts ["b","c"], giving
	 * ["A","b","c"].
	 */
	private void sortChoices(String [] choices, int left, int right) {
 		int i = left, j = right;
		String pivot = choices[(left + right) / 2];

		/* partition */
		while (i <= j) 
		{
			// The i<right and j>left guards stop the scans at the range ends when every element
			// compares below or above the pivot.
			while (i<right && 
				choices[i].toLowerCase().compareTo(pivot.toLowerCase()) < 0)
				i++;
			while (j>left && 
				choices[j].toLowerCase().compareTo(pivot.toLowerCase()) > 0)
				j--;
			if (i <= j) 
			{
				swap(choices, i, j);
				i++;
				j--;
			}
		};

		/* recursion */
		if (left < j)
			sortChoices(choices, left, j);
		// After partitioning, indices left..j hold values not above the pivot and i..right hold
		// values not below it, so each side is sorted on its own.
		if (i < right)
			sortChoices(choices, i, right);
	}

	private void swap(String [] choices, int i, int j)
	{
		String T = choices[i];
		choices[i] = choices[j];
		choices[j] = T;
	}

	/**
	 * Runs under the session synchronizer and rejects a null array with 19508. An empty array is
	 * passed on to the process instance.
	 */
	public void setAttachments(AttachmentRef [] attachments)
		throws WFServerException, WFInternalException, ModelInternalException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.setAttachments(): Started");
			if (attachments==null)
			{
				ModelInternalException sof = new ModelInternalException(19508);
				// Build the parameter.
				sof.setParam(0, "ibpm19508.param.16");
				Log.println (0, "WorkItemImpl.setAttachments: " + sof);
				throw sof;
			}

			// _pi is loaded here if needed. The update runs inside its own start/commit edit pair,
			// and the edit is cancelled if it does not commit.
			if (_pi == null)
				populate();
			_pi.startEdit();
			boolean committed = false;
			try {
				_pi.setAttachments(attachments);
				_pi.commitEdit();
				committed = true;
			} finally {
				if (!committed) {
					// A failed commit may already have released the edit; a failing cancel must
					// not hide the original error.
					try {
						_pi.cancelEdit();
					} catch (Exception e) {
						Log.println (0, "WorkItemImpl.setAttachments: " + e);
					}
				}
			}
			Log.println (2, "WorkItemImpl.setAttachments(): Completed");
		}
	}

	/**
	 * Loads the activity's forms from the server as UTF-8 XML and caches them in _forms. Every
	 * failure, including the inner ModelExceptions, ends up as WFInternalException 10300.
	 */
	protected void getFormsForActivityInstance()
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.getFormsForActivityInstance(): Started");
		try {
			if (_iflowPi == null)
				getIflowPi();

			byte[] formBytes = null;
			formBytes = _iflowPi.getFormsForActivityInstance(_niId);
			// An empty reply is cached as an empty list, so getForms and getFormFileName return
			// nothing without fetching again.
			if (formBytes.length==0)
			{
				_forms = new FileListPD();
				Log.println (2, "WorkItemImpl.getFormsForActivityInstance(): Completed");	
				return;
			}

			try {
				// The Java platform always supports UTF-8, so only a parse failure is expected
				// here in practice.
				String str = new String(formBytes, "UTF-8");
				_forms = (FileListPD)FileListPD.convertFromXML(str);
			} catch(UnsupportedEncodingException encodingEx) {
				ModelException sof = new ModelException(19604, encodingEx);
				Log.println (0, "WorkItemImpl.getFormsForActivityInstance: " + sof.getMessage() );
				throw sof;
			}catch (PrivateDataException e) {
				// _forms is reset to null so the next call tries the server again; the raw reply
				// text becomes the exception parameter.
				_forms = null;
				ModelException sof = new ModelException(18101L, new String(formBytes));
				Log.println (0, "WorkItemImpl.getFormsForActivityInstance: " + sof);
				throw sof;
			}
		} catch (Exception e) {
            		throw new WFInternalException(e, 10300,
                            			"WorkItemImpl.getFormsForActivityInstance");
		}	
		Log.println (2, "WorkItemImpl.getFormsForActivityInstance(): Completed");
	}

	/**
	 * Lazily loads the form list and wraps each element's name and path in a FormRefImpl, keeping
	 * the list order.
	 */
	public FormRef [] getForms()
		throws ModelInternalException, WFInternalException, WFServerException
	{
		Log.println (2, "WorkItemImpl.getForms(): Started");
		if (_forms == null)
			getFormsForActivityInstance();

		FileListElement [] elements = _forms.getAllFileListElements();

		FormRef [] forms = new FormRefImpl[elements.length];

		for (int i = 0; i < elements.length; i++)
		{
			FormRef form = new FormRefImpl(elements[i].name, 
						       elements[i].path);
			forms[i] = form;
		}

		Log.println (2, "WorkItemImpl.getForms(): Completed");
		return forms;
	}

	/**
	 * A null name is rejected with 19508. Otherwise the path of the first form whose name matches
	 * exactly is returned, or null when no form matches.
	 */
	public String getFormFileName(String formName)
		throws WFServerException, ModelInternalException, WFInternalException
	{
		Log.println (2, "WorkItemImpl.getFormFileName(" + formName + "): Started");
		if (formName == null)
		{
			Log.println (0, "WorkItemImpl.getFormFileName: invalid formName");
			throw new ModelInternalException (19508);
		}

		String fileName = null;
		if (_forms == null)
			getFormsForActivityInstance();

		FileListElement [] elements = _forms.getAllFileListElements();

		for (int i = 0; i < elements.length; i++)
		{
			if (formName.equals(elements[i].name))
			{
				fileName = elements[i].path;
				break;
			}
		}
		Log.println (2, "WorkItemImpl.getFormFileName(): Completed");
		return fileName;
	}

	/**
	 * Names longer than 64 characters are cut to their first 64 before lookup. Any exception is
	 * logged and swallowed, and null comes back for both a failure and a missing item.
	 */
	public DataItem getDataItem(String dataItemName)
	{
		Log.println (2, "WorkItemImpl.getDataItem(" + dataItemName + "): Started");
		try {
			if (dataItemName==null)
			{
				Log.println (2, "WorkItemImpl.getDataItem(): Completed");
				return null;
			}
			if (dataItemName.length() > 64)
				dataItemName = dataItemName.substring(0,64);

			if (_pi != null)
			{
				Log.println (2, "WorkItemImpl.getDataItem(): Completed");
				// Once _pi exists, the process instance answers directly; getDataSet below creates
				// _pi, so later calls always take this branch.
				return _pi.getDataItem(dataItemName);
			}

			if (_dataset == null)
				getDataSet();

			for (int i = 0; i < _dataset.length; i++) 
			{
				if (dataItemName.equals(_dataset[i].name))
				{
					Log.println (2, "WorkItemImpl.getDataItem(): Completed");
					// getDataSet has just set _pi, so the new DataItemImpl is bound to that
					// process instance.
					return new DataItemImpl (_pi, _dataset[i].name);
				}
			}
		}catch (Exception e)
		{
			swallowException (e, "getDataItem");
		}
		Log.println (2, "WorkItemImpl.getDataItem(): Completed");
		return null;
	}

	/**
	 * Looks a data item up by identifier; null or blank returns null, and every ModelException is
	 * wrapped as 10075.
	 */
	public DataItem getDataItemById(String identifier) throws ModelException
	{
		Log.println (2, "WorkItemImpl.getDataItemById(" + identifier + "): Started");
		try
		{
				if (identifier==null || identifier.trim().length()==0)
				{
					Log.println (2, "WorkItemImpl.getDataItemById(): Completed");
					return null;
				}
				
				// Identifiers are cut to 32 characters before the character check, so only the
				// first 32 characters are validated and searched.
				if (identifier.length() > 32)
					identifier = identifier.substring(0,32);

				// The identifier is rejected with 19515 when
				// StringSanitizer.removeSpecialCharacters changes it in anything other than letter
				// case, because the comparison ignores case.
				if (!(identifier.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(identifier))))
				{
					
						Log.println (0, "WorkItemImpl.getDataItemById : "+" "+identifier);
						ModelException me = new ModelException (19515);
						throw me;
				}

				if (_pi != null)
				{
					Log.println (2, "WorkItemImpl.getDataItemById(): Completed");
					return _pi.getDataItemById(identifier);
				}

				if (_dataset == null)
					getDataSet();

				for (int i = 0; i < _dataset.length; i++) 
				{
					if (identifier.equals(_dataset[i].id))
					{
						Log.println (2, "WorkItemImpl.getDataItemById(): Completed");
						return new DataItemImpl (_pi, _dataset[i].id);
					}
				}
		}catch (ModelException me)
		{
			Log.println (0, "WorkItemImpl.getDataItemById: "+me);
			ModelException sof = new ModelException (10075, me);
			Log.println (0, "WorkItemImpl.getDataItemById: "+sof);
			throw sof;
		}
		Log.println (2, "WorkItemImpl.getDataItemById(): Completed");
		return null;
	}

	/**
	 * Returns every data item of the process instance; on any exception it logs and returns null
	 * rather than throwing.
	 */
	public DataItem [] getDataItems()
	{
		Log.println (2, "WorkItemImpl.getDataItems(): Started");
		try {
			if (_pi != null)
			{
				Log.println (2, "WorkItemImpl.getDataItems(): Completed");
				return _pi.getDataItems();
			}

			if (_dataset == null)
				getDataSet();

			// One DataItemImpl is built per data set element, in the server's order, each bound to
			// the _pi created by getDataSet.
			DataItem [] dataItems = new DataItem[_dataset.length];
			for (int i = 0; i < _dataset.length; i++) 
			{
				dataItems[i] = new DataItemImpl (_pi, _dataset[i].name);
			}
			Log.println (2, "WorkItemImpl.getDataItems(): Completed");
			return dataItems;
		}catch (Exception e)
		{
			swallowException (e, "getDataItem");
		}
		Log.println (2, "WorkItemImpl.getDataItems(): Completed");
		return null;
		}

    	/**
    	 * Returns the work item's worklist user data items. For a completed item these come from
    	 * the process instance's data items and are cached; otherwise they are read from the
    	 * server on every call. Any failure becomes ModelException 10037.
    	 */
    	public DataItem[] getWorklistDataItems() throws ModelException
    	{
    		Log.println (2, "WorkItemImpl.getWorklistDataItems(): Started");
        	// If _pi is null, populate() runs and also clears workListUdaCache, so a cache filled
        	// from field 42 at construction is dropped on this first call.
        	if (_pi == null)
            		populate();

        	try
        	{
            		if (workListUdaCache != null)
            		{
            			Log.println(2, "WorkItemImpl.getWorklistDataItems(): Completed");
                		return workListUdaCache;
            		}

            		// If we have the pi in memory get the dataitems that way - but
                	// note the check to see if we have a 'valid' workitem otherwise
                 	// the workitem could have ended and we will throw an exception 
            		// for the user
            		if (getState() == STATE_COMPLETED)
            		{
                		// The completed-state path filters the process instance's data items down
                		// to those flagged as worklist UDAs.
                		DataItem[] dataItems = _pi.getDataItems();
        	        	Vector objects = new Vector();
                		for (int i=0; i<dataItems.length; i++)
	                	{
        	        		// Check if the dataitem is a workitem data item

                			if (dataItems[i].isWorkListUDA())
	                			objects.addElement(dataItems[i]);
        	        	}

                		// Copy it to the required array
                		DataItem [] worklistUDAs = new DataItem[objects.size()];
                		objects.copyInto(worklistUDAs);
                		workListUdaCache = worklistUDAs;               		
                		return workListUdaCache;
        		} 
			else
			{
				// For other states, a fresh work item record is read and its worklistUDAS
				// Hashtable is turned into DataItemImpl objects; Hashtable enumeration order is
				// not defined, so the order of the result may vary.
				WorkItemDetailStruct widStruct = _wfSession.getWorkItem(_wiId);
                		DataItem[] dataItems = new DataItem[widStruct.wiStruct.worklistUDAS.size()];
                		int i = 0;

                		// Now construct the DataItem[] array from the hashtable 
               			Enumeration e = widStruct.wiStruct.worklistUDAS.keys();
                		while(e.hasMoreElements())
                		{
					String name = (String)e.nextElement();
                    			String type = null;
                    			String value = null;
                    			Object obj = widStruct.wiStruct.worklistUDAS.get(name);

                    			// The Java class of each value picks the type name, for example an
                    			// Integer 5 gives type "Integer" and value "5".
                    			if (obj instanceof Integer)
                    			{
                        			type = "Integer";
			                	value = ((Integer)obj).toString();
                    			}
	                    		else if (obj instanceof Long)
        	            		{
               		                 	type = "Long";
                       			 	value = ((Long)obj).toString();
		                   	}
        	            		else if (obj instanceof Float)
                	    		{
					 	type = "Float";
		                   		value = ((Float)obj).toString();
        	            		}
                	    		else if (obj instanceof String)
	                    		{
					 	type = "String";
        	            	     		value = (String)obj;
                    			}
					else if (obj instanceof Boolean)
					{
                        			type = "Boolean";
                        			value = ((Boolean)obj).toString();
                    			}
                    			else if (obj instanceof BigDecimal)
                    			{
                        			type = "BigDecimal";
                        			value = ((BigDecimal)obj).toString();
                    			}
                    			else if (obj instanceof Date)
                    			{
                        			type = "Date";
                       	 			value = ((Date)obj).toString();
                    			}
				    	// Other types are passed on with a null type and value

				    	dataItems[i] = new DataItemImpl(name, type, value);
				    	i++;
                		}
                		Log.println (2, "WorkItemImpl.getWorklistDataItems(): Completed");
                		return dataItems;
            		}
        	}
        	catch (Exception e)
        	{
            		Log.println (0, "WorkItemImpl.getWorklistDataItems: " + e);
                	ModelException sof = new ModelException(10037, e);
                	Log.println (0, "WorkItemImpl.getWorklistDataItems: " + sof);
                	throw sof;
        	}
    	}

	/**
	 * Builds a new ProcessInstanceImpl for _piId, replacing any existing _pi, and loads all data
	 * set elements through its proxy. _DETAIL_LOADED is left unchanged. Failures become
	 * WFInternalException 10037.
	 */
	protected void getDataSet()
		throws WFServerException, WFInternalException
	{
		Log.println (2, "WorkItemImpl.getDataSet(): Started");
		ProcessInstanceProxy iflowPi = null;
		try 
		{
			_pi = new ProcessInstanceImpl(_piId, _wfSession);
			iflowPi = ((ProcessInstanceImpl)_pi).getProxy();
			_dataset = iflowPi.getAllProcessDataSetElements();
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.getDataSet: " + e);
            		throw new WFInternalException(10037, e);
		}
		Log.println (2, "WorkItemImpl.getDataSet(): Completed");
	}

	/**
	 * Null names give false, and names longer than 64 characters are cut to their first 64. A
	 * loaded data set is searched first, then a loaded _pi is asked, and otherwise the data set is
	 * fetched; a failed fetch also gives false.
	 */
	public boolean hasDataItem(String dataItemName)
	{
		Log.println (2, "WorkItemImpl.hasDataItem(" + dataItemName + "): Started");
		if (dataItemName==null)
		{
			Log.println (2, "WorkItemImpl.hasDataItem(): Completed");
			return false;
		}

		if (dataItemName.length() > 64)
			dataItemName = dataItemName.substring(0,64);

		if (_dataset == null)
		{
			if (_pi != null)
			{
				Log.println (2, "WorkItemImpl.hasDataItem(): Completed");
				return _pi.hasDataItem(dataItemName);
			} 
			try {
					getDataSet();
			} catch (Exception e) {
				Log.println (0, "WorkItemImpl.hasDataItem: " + e);
				return false;
			}
		}
		boolean found = false;
		// The scan checks every element for an exact name match and does not stop early.
		for (int i = 0; i < _dataset.length; i++) 
		{
			if (dataItemName.equals(_dataset[i].name))
			{
       			found = true;
			}
		}
		Log.println (2, "WorkItemImpl.hasDataItem(): Completed");
		return found;
	}

	/**
	 * Fills _iflowPi. A known process instance id is used directly; with -1, the work item record
	 * is fetched first to learn the process instance id.
	 */
	protected void getIflowPi()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.getIflowPi(): Started");
		if (_piId!=-1)
			_iflowPi = _wfSession.getProcessInstance(_piId);
		else
		{
			WorkItemDetailStruct widStruct = _wfSession.getWorkItem(_wiId);
			_iflowPi = _wfSession.getProcessInstanceProxy(widStruct.processInstanceId);
		}
		Log.println (2, "WorkItemImpl.getIflowPi(): Completed");
	}
	
	/**
	 * Reloads the basic fields from the server record for the node instance and assignee, under
	 * the session synchronizer. It throws 18301 with both inputs when the record is missing, and
	 * refreshes the proxy and clears the UDA cache. _pi and _DETAIL_LOADED are left as they are.
	 */
	protected void populate(String assignee, long niId)
		throws ModelException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.populate(" + assignee + ", " + niId + "): Started");
			WorkItemDetailStruct widStruct = _wfSession.getWorkItem(niId, assignee);
			if (widStruct == null)
			{
				ModelInternalException sof = new ModelInternalException(18301);
				sof.setParam(0, niId);
				sof.setParam(1, assignee);
				Log.println (0, "WorkItemImpl.populate: " + sof);
				throw sof;
			}
			_wiId = widStruct.wiStruct.workItemId;
			_wiName = widStruct.wiStruct.label;
			_niId = widStruct.wiStruct.activityInstanceId;
			_piId = widStruct.wiStruct.processInstanceId;
			_state = widStruct.wiStruct.state;
			_responsibleUser = widStruct.wiStruct.responsibleUser;
			setAssignee(widStruct.wiStruct.responsible);
			setWiPriority(widStruct.wiStruct.priority);
			setCreationTime(widStruct.wiStruct.createdTime);

			// The following info might not be set.
			_piName = widStruct.wiStruct.processInstanceLabel;
			_planName = widStruct.wiStruct.processDefinitionLabel;
			_planIdentifier = widStruct.wiStruct.templateIdentifier;
			_piTitle = widStruct.wiStruct.processInstanceTitle;
			_processType = widStruct.wiStruct.processTypeId;
			
			// The proxy is taken from the detail struct's own processInstanceId, not from the
			// wiStruct field copied above.
			_iflowPi = _wfSession.getProcessInstanceProxy(widStruct.processInstanceId);
            		workListUdaCache = null;
			Log.println (2, "WorkItemImpl.populate(): Completed");
		}
	}

	/**
	 * Same as the node-instance variant, but looks the record up by work item id, and its 18301
	 * error carries only that id.
	 */
	protected void populate(long workItemId)
		throws ModelException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.populate(" + workItemId + "): Started");
			WorkItemDetailStruct widStruct = _wfSession.getWorkItem(workItemId);
			if (widStruct == null)
			{
				ModelException sof = new ModelException(18301);
				sof.setParam(0, workItemId);
				Log.println (0, "WorkItemImpl.populate: " + sof);
				throw sof;
			}
			_wiId = widStruct.wiStruct.workItemId;
			_wiName = widStruct.wiStruct.label;
			_niId = widStruct.wiStruct.activityInstanceId;
			_piId = widStruct.wiStruct.processInstanceId;
			_state = widStruct.wiStruct.state;
			_responsibleUser = widStruct.wiStruct.responsibleUser;
			setAssignee(widStruct.wiStruct.responsible);
			setWiPriority(widStruct.wiStruct.priority);
			setCreationTime(widStruct.wiStruct.createdTime);

			// The following info might not be set.
			_piName = widStruct.wiStruct.processInstanceLabel;
			_planName = widStruct.wiStruct.processDefinitionLabel;
			_planIdentifier = widStruct.wiStruct.templateIdentifier;
			_piTitle = widStruct.wiStruct.processInstanceTitle;
			_processType = widStruct.wiStruct.processTypeId;
		
			_iflowPi = _wfSession.getProcessInstanceProxy(widStruct.processInstanceId);
            		workListUdaCache = null;
			Log.println (2, "WorkItemImpl.populate(long workItemId): Started");
		}
	}

	/**
	 * Copies values from a Hashtable keyed by Integer field codes under the session synchronizer.
	 * Most keys are optional and leave the field unchanged when absent. The exceptions are key 2
	 * (the name) and key 10 (the assignee), which are assigned even when they are null.
	 */
	protected void populate(Hashtable values)
		throws ModelInternalException
	{
		synchronized (_wfSession.getSynchronizer())
		{
			Log.println (2, "WorkItemImpl.populate(): Started");
			// populate hashtable
			Object value = values.get(new Integer(2));
			_wiName = (String)value;

			value = values.get(new Integer(1));
			if (value!=null)
				_wiId = ((Long)value).longValue();

			value = values.get(new Integer(11));
			if (value!=null)
				_niId = ((Long)value).longValue();

			value = values.get(new Integer(12));
			if (value!=null)
				_piId = ((Long)value).longValue();

			value = values.get(new Integer(10));
			setAssignee((String)value);

			// If there is a WI priority listed, use that;
			// otherwise fallback to AI priority
			value = values.get(new Integer(8));
			if (value!=null)
				setWiPriority(((Integer)value).intValue());
			else
			{
				value = values.get(new Integer(52));
				int aiPriority = ((Integer)value).intValue();
				if (aiPriority<0)
				{
					value = values.get(new Integer(53));
					setWiPriority(((Integer)value).intValue());
				}
				else
					setWiPriority(aiPriority);
			}

			value = values.get(new Integer(9));
			if (value!=null)
				setCreationTime(((Long)value).longValue());

			value = values.get(new Integer(7));
			if (value!=null)
				_state = ((Integer)value).intValue();

			value = values.get(new Integer(17));
			if (value!=null)
				_piName = (String)value;

			value = values.get(new Integer(20));
			if (value!=null)
				_piTitle = (String)value;
			
			value = values.get(new Integer(54));
			if (value!=null)
				_processType = ((Integer)value).intValue();	

			value = values.get(new Integer(18));
			if (value!=null)
				_planName = (String)value;

			value = values.get(new Integer(19));
			if (value!=null)
				_planIdentifier = (String)value;

			value = values.get(new Integer(47));
			if (value!=null)
				_responsibleUser = (String)value;
			
			value = values.get(new Integer(50));
			if (value!=null)
				setDueDate(((Long)value).longValue());
			
			// Key 32 holds a colon-separated string whose last token is parsed as the work item
			// id, overriding key 1; for example "a:b:123" sets the id to 123.
			value = values.get(new Integer(32));
			if (value!=null)
			{
				StringTokenizer st = new StringTokenizer((String)value,":");
				int tokens = st.countTokens();
				int i=1;
				while (st.hasMoreTokens())
				{
					String token = st.nextToken();
					if (i==tokens)
					{
						setId(new Long(token).longValue());
						break;
					}
					i++;
				}
			}
            		// Key 42 carries the packed worklist UDA string; a missing value leaves the
            		// cache null.
            		String udaValStr = (String) values.get(new Integer(42));
            		setWorkListUdaCache(udaValStr);
			Log.println (2, "WorkItemImpl.populate():  Completed");
		}
	}

	/**
	 * Loads full detail: it creates _pi, copies the instance's name, title, description, node
	 * instance, type and owners, and then marks _DETAIL_LOADED. It is not under the session
	 * synchronizer and replaces any _pi set earlier.
	 */
	protected void populate()
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.populate(): Started");
		_pi = new ProcessInstanceImpl(_piId, _wfSession);
		_piName = _pi.getName();
		_piTitle = _pi.getTitle();
		_piDescription = _pi.getDescription();

		_nodeInstance = _pi.getNodeInstance(_niId);
		_processType = _pi.getType();
		Plan p = _pi.getPlan();
		// Without a plan, the three plan texts become empty strings rather than staying null.
		if(p != null){
		    _planName = p.getName();
		    _planTitle = p.getTitle();
		    _planDescription = p.getDesc();
		}else{
		    _planName = "";
		    _planTitle = "";
		    _planDescription = "";
		}

		_piOwners = _pi.getOwners();	

		_DETAIL_LOADED = true;
		// If pi is initialised, need to set workListUdaCache = null
		workListUdaCache = null;
		Log.println (2, "WorkItemImpl.populate(): Completed");
	}

	/**
	 * Matches on node instance id and on assignee ignoring case; for example, a work item with
	 * node instance 7 and assignee "Ann" matches (7, "ann").
	 */
	public boolean equals(long nodeInstanceId, String assignee)
	{
		boolean equal = ((_niId==nodeInstanceId) && (_assignee.equalsIgnoreCase(assignee)));
		return equal;
	}

	/**
	 * Exceptions from loading are passed to the caller, unlike the string getters below, which log
	 * them.
	 */
	public ProcessInstance getProcessInstance()
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.getProcessInstance(): Started");
		if (!_DETAIL_LOADED)
			populate();

		Log.println (2, "WorkItemImpl.getProcessInstance(): Completed");
		return _pi;
	}

	public long getProcessInstanceId()
	{
		return _piId;
	}

	void setProcessInstanceId(long piId)
	{
		_piId = piId;
	}

	public void setProcessInstanceName(String procInstName)
	{
		_piName = procInstName;
	}

	public String getProcessInstanceName()
	{
		return _piName;
	}

	public void setProcessInstanceTitle(String procInstTitle)
	{
		_piTitle = procInstTitle;
	}
	
	public String getProcessInstanceTitle()
	{
		return _piTitle;
	}

	/**
	 * Loads detail if needed, logging rather than throwing on failure, so the description may be
	 * null when loading fails.
	 */
	public String getProcessInstanceDescription()
	{
		Log.println (2, "WorkItemImpl.getProcessInstanceDescription(): Started");
		try 
		{
			if (!_DETAIL_LOADED)
				populate();		
		} 
		catch (ModelException e)
		{
			Log.println (0, "WorkItemImpl.getProcessInstanceDescription: " + e);
		}
		
		Log.println (2, "WorkItemImpl.getProcessInstanceDescription(): Completed");
		return _piDescription;
	}

	public String [] getProcessInstanceOwners()
	{
		Log.println (2, "WorkItemImpl.getProcessInstanceOwners(): Started");
		try 
		{
			// This checks _DETAIL_LOADED, so a _pi loaded by getDataSet alone does not skip
			// populate().
			if (!_DETAIL_LOADED)
				populate();		
		} 
		catch (ModelException e) 
		{
			Log.println (0, "WorkItemImpl.getProcessInstanceOwners: " + e);
		}
		
		Log.println (2, "WorkItemImpl.getProcessInstanceOwners(): Completed");
		return _piOwners;
	}

	public void setPlanName(String planName)
	{
		_planName = planName;
	}

	/**
	 * Dynamic processes report an empty plan name; otherwise the value from the record or from
	 * setPlanName is returned, without loading detail.
	 */
	public String getPlanName()
	{
		if(isDynamicProcess())
		    return "";
		return _planName;
	}

	/**
	 * Loads detail if needed and returns "" for dynamic processes; a load failure is logged, and
	 * the possibly null field is returned.
	 */
	public String getPlanTitle()
	{
		Log.println (2, "WorkItemImpl.getPlanTitle(): Started");
		try 
		{
			if (!_DETAIL_LOADED)
				populate();
		} catch (ModelException e) 
		{
			Log.println (0, "WorkItemImpl.getPlanTitle: " + e);
		}
		if(isDynamicProcess())
		{
		    Log.println (2, "WorkItemImpl.getPlanTitle(): Completed");
		    return "";
		}
		
		Log.println (2, "WorkItemImpl.getPlanTitle(): Completed");
		return _planTitle;
	}

	/**
	 * Same pattern as getPlanTitle, for the plan description.
	 */
	public String getPlanDescription()
	{
		Log.println (2, "WorkItemImpl.getPlanDescription(): Started");
		try 
		{
			if (!_DETAIL_LOADED)
				populate();

		} catch (ModelException e) 
		{
			Log.println (0, "WorkItemImpl.getPlanDescription: " + e);
		}
		if(isDynamicProcess())
		{
		    Log.println (2, "WorkItemImpl.getPlanDescription(): Completed");
		    return "";
		}

		Log.println (2, "WorkItemImpl.getPlanDescription(): Completed");
		return _planDescription;
	}

	public void setPlanIdentifier(String planIdentifier)
	{
		_planIdentifier = planIdentifier;
	}

	/**
	 * Returns "" for dynamic processes and otherwise the stored identifier, which may be null when
	 * the loading path did not supply it.
	 */
	public String getPlanIdentifier()
	{
		if(isDynamicProcess())
		    return "";
		return _planIdentifier;
	}

	public long getNodeInstanceId()
	{
		return _niId;
	}

	void setNodeInstanceId(long niId)
	{
		_niId = niId;
	}

	/**
	 * Variant of getNodeInstance that throws, used by the action methods to check the node type;
	 * the first call loads detail.
	 */
	public NodeInstance getNodeInstanceInternal()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.getNodeInstanceInternal(): Started");
		if (!_DETAIL_LOADED)
			populate();
		
		Log.println (2, "WorkItemImpl.getNodeInstanceInternal(): Completed");
		return _nodeInstance;
	}

	/**
	 * Swallows a load failure and returns whatever _nodeInstance holds, which is null when detail
	 * never loaded.
	 */
	public NodeInstance getNodeInstance()
	{
		Log.println (2, "WorkItemImpl.getNodeInstance(): Started");
		try 
		{
			Log.println (2, "WorkItemImpl.getNodeInstance(): Completed");
			return getNodeInstanceInternal();
		} catch (ModelException e) 
		{
			Log.println (0, "WorkItemImpl.getNodeInstance: " + e);
		}
		
		Log.println (2, "WorkItemImpl.getNodeInstance(): Completed");
		return _nodeInstance;
	}

	/**
	 * Asks the process instance whether an edit lock is held, loading _pi first if it is still
	 * null.
	 */
	public boolean isLockedForEdit()
		throws WFServerException, WFInternalException
	{
		Log.println (2, "WorkItemImpl.isLockedForEdit(): Started");
		if (_pi == null)
		{
			try {
				populate();
			} catch (ModelInternalException e) {
					throw new WFInternalException(e);
			}
		}
			
		boolean flag = _pi.isLockedForEdit();
		Log.println (2, "WorkItemImpl.isLockedForEdit(): Completed");
		return flag;
	}

	/**
	 * Rejects future work items, then writes the name/value pairs through the process instance,
	 * loading _pi if it is null.
	 */
	public void setDataItemValues(Properties nvlist)
		throws WFInternalException, WFServerException, ModelInternalException
	{
		Log.println (2, "WorkItemImpl.setDataItemValues(): Started");
		try {
			operationNotAllowedOnFWI("ibpm31605.param.14");
		} catch (ModelException me) {
			throw new WFInternalException(me);
		}

		if (_pi == null)
			populate();

		_pi.setDataItemValues(nvlist);
		Log.println (2, "WorkItemImpl.setDataItemValues(): Completed");
	}

	/**
	 * Suspends the item on the server. Compound activities are refused with 30711. The future-item
	 * check runs inside the try, so its error is wrapped with the other failures as 10069.
	 */
	public void suspend()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.suspend(): Started");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.suspend: " +sof);
			throw sof;
		}

		if (_iflowPi == null)
			getIflowPi();
		try {
			operationNotAllowedOnFWI("ibpm31605.param.3");
			_iflowPi.suspendWorkItem(_wiId);
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.suspend: " + e);
			throw new ModelException(10069, e);
		}
		// On success the local state becomes 14 and the responsible user is cleared, without
		// rereading the server.
		_state = 14;
		_responsibleUser = null;
		Log.println (2, "WorkItemImpl.suspend(): Completed");
	}

	/**
	 * Mirror of suspend: the same compound-activity and future-item checks, error 10500, and on
	 * success a local state of 3 with the responsible user cleared.
	 */
	public void resume()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.resume(): Started");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.resume: " + sof);
			throw sof;
		}
		
		if (_iflowPi == null)
			getIflowPi();

		try {
			operationNotAllowedOnFWI("ibpm31605.param.4");
			_iflowPi.resumeWorkItem(_wiId);
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.resume: " + e);
            		throw new ModelException(10500, e);
		}
		_state = 3;
		_responsibleUser = null;
		Log.println (2, "WorkItemImpl.resume(): Completed");
	}

	/**
	 * Marks the item read on the server and sets the local state to 15; errors become 10060. The
	 * responsible user is left unchanged.
	 */
	public void markAsRead()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.markAsRead(): Started");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.markAsRead: " +sof);
			throw sof;
		}

		if (_iflowPi == null)
			getIflowPi();
		try {
			operationNotAllowedOnFWI("ibpm31605.param.2");
			_iflowPi.markWorkItemRead(_wiId);
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.markAsRead: " + e);
			throw new ModelException(10060, e);
		}
		_state = 15;
		Log.println (2, "WorkItemImpl.markAsRead(): Completed");
	}

	/**
	 * Accepts the item for the session user. The state of 8 and the responsible user are set
	 * inside the try, so they change only after the server call succeeds; failures become 10508
	 * with the work item id.
	 */
	public void accept()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.accept(): Started");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.accept: " +sof);
			throw sof;
		}

		if (_iflowPi == null)
			getIflowPi();
		try {
			operationNotAllowedOnFWI("ibpm31605.param.5");
			_iflowPi.acceptWorkItem(_wiId);
			_state = 8;
			_responsibleUser = _wfSession.getUserName();
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.accept: " + e);
			ModelException me = new ModelException(10508, e);
			me.setParam(0, _wiId);
			throw me; 
		}
		Log.println (2, "WorkItemImpl.accept(): Completed");
	}

	/**
	 * Declines the item on the server; on success the local state becomes 6 and the responsible
	 * user is cleared, and failures become 10507.
	 */
	public void decline()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.decline(): Started");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.decline: " +sof);
			throw sof;
		}

		if (_iflowPi == null)
			getIflowPi();

		try {
			operationNotAllowedOnFWI("ibpm31605.param.6");
			_iflowPi.declineWorkItem(_wiId);
			_state = 6;
			_responsibleUser = null;
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.decline: " + e);
            		throw new ModelException(10507, e);
		}
		Log.println (2, "WorkItemImpl.decline(): Completed");
	}

	/**
	 * Validates every name before contacting the server. A null array, a null name, a name over
	 * 200 characters or one containing a comma, such as "ann,bob", is rejected with 19508. An
	 * empty array passes validation and goes to the server.
	 */
	public void reassignTo(String [] newAssignees)
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.reassignTo(): Started");
		if (newAssignees==null)
		{
			// Invalid input.
			ModelException sof = new ModelException(19508);
			// Build the parameter.
			sof.setParam(0, "ibpm19508.param.17");
			Log.println (0, "WorkItemImpl.reassignTo: " + sof);
			throw sof;
		}
		for (int i = 0; i < newAssignees.length; ++i)
		{
			if (newAssignees[i]==null || newAssignees[i].length()>200 || 
							newAssignees[i].indexOf(',')!=-1)
			{
				// Invalid input.
				ModelException sof = new ModelException(19508);
				// Build the parameter.
				sof.setParam(0, "ibpm19508.param.17");
				Log.println (0, "WorkItemImpl.reassignTo: " + sof);
				throw sof;
			}

		}

		// The future-item check sits inside the try, so its error is reported as 10506 like a
		// server failure.
		if (_iflowPi == null)
			getIflowPi();
		try {
			operationNotAllowedOnFWI("ibpm31605.param.7");
			_iflowPi.reassign(_wiId, newAssignees);
		}catch (Exception e) {
			Log.println (0, "WorkItemImpl.reassignTo: " + e);
            		throw new ModelException(10506, e);
		}
		Log.println (2, "WorkItemImpl.reassignTo(): Completed");
	}

	/**
	 * Loads detail if needed, then returns _subProcessId, which is still -1 unless startSubProcess
	 * ran on this object.
	 */
	public long getSubProcessId()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.getSubProcessId(): Started");
		try {
			if (!_DETAIL_LOADED)
				populate();

		} catch (ModelException me) 
		{
			Log.println (0, "WorkItemImpl.getSubProcessId: " + me);
            throw new ModelException(me);
		}
		Log.println (2, "WorkItemImpl.getSubProcessId(): Completed");
		return _subProcessId;
	}

	/**
	 * Converts the pending mappings into MapElement entries and asks the server to start the
	 * sub-process for this work item. count must equal the number of elements the enumeration
	 * yields, or the array is under-filled or overruns. Failures become 10300.
	 */
	private long subProcessWorkItem(long subPlanId, long wiId, Enumeration dataMappings, int count)
		throws ModelException
	{
		try 
		{
			if (_iflowPi == null)
				getIflowPi();

			// Build the mappings
			MapElement[] me = new MapElement[count];
			DataItemMappingElement dime = null;

			int i = 0;
			while(dataMappings.hasMoreElements())
			{
				dime = (DataItemMappingElement)dataMappings.nextElement();
				me[i] = new MapElement(dime.getParentDataItemName(), 
						       dime.isInput(),
						       dime.getXPathForParentDataItem(),
						       dime.getChildDataItemName(),
						       dime.isOutput(),
						       dime.getXPathForChildDataItem());
				i++;
			}
    			return _iflowPi.subProcessWorkItem(subPlanId, wiId, me);
		}catch (Exception e)
		{
   			throw new ModelException(e, 10300L, 
        	                                        "WorkItemImpl.subProcessWorkItem");	
		}
	}
	
	/**
	 * The future-item check is outside any try, so its ModelException reaches the caller
	 * unchanged. Every mapping currently held in _dataMappings is sent. On success the state
	 * becomes 12 and the session user becomes responsible.
	 */
	public long startSubProcess(long subPlanId) 
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.startSubProcess(" + subPlanId +"): Started");
		operationNotAllowedOnFWI("ibpm31605.param.9");
 		if (this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.startSubProcess: " +sof);
			throw sof;
		}

		_subPlanId = subPlanId;
		int count = _dataMappings.size();

		Enumeration sElements = _dataMappings.elements();
		_subProcessId = subProcessWorkItem(_subPlanId, _wiId, sElements, count);
		_state = 12;
		_responsibleUser = _wfSession.getUserName();
		Log.println (2, "WorkItemImpl.startSubProcess(): Completed");
		return _subProcessId;
	}

	/**
	 * Adds a mapping without XPath on either side by passing nulls to the five-argument form.
	 */
	public DataItemMappingElement addDataMappingElement(String parentDataItemRefName,
								String childDataItemRefName,
								int direction)
		throws ModelException
	{
		return addDataMappingElement(parentDataItemRefName, null, childDataItemRefName,
					     null, direction);
	}

	/**
	 * Loads detail if needed and returns a new array, so changing the array does not change
	 * _dataMappings.
	 */
	public DataItemMappingElement [] getDataMappingElements()
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.getDataMappingElements(): Started");
		if (!_DETAIL_LOADED)
			populate();

		DataItemMappingElement dime = null;
		Vector tmpDime = new Vector();
		Enumeration sElements = _dataMappings.elements();
		while(sElements.hasMoreElements())
		{
			dime = (DataItemMappingElement)sElements.nextElement();
			tmpDime.addElement(dime);
		}

		DataItemMappingElement [] dimes = new DataItemMappingElement[tmpDime.size()];
		sElements = tmpDime.elements();
		int i=0;
		while(sElements.hasMoreElements())
		{
			dimes[i] = (DataItemMappingElement)sElements.nextElement();
			i++;
		}
		Log.println (2, "WorkItemImpl.getDataMappingElements(): Completed");
		return dimes;
	}

	/**
	 * Removes a mapping matched by equals(); a null argument gives 19508 and an absent one gives
	 * 18123 with its parent name.
	 */
	public void removeDataMappingElement(DataItemMappingElement dataItem)
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.removeDataMappingElement: Started");
		operationNotAllowedOnFWI("ibpm31605.param.11");
		if (dataItem==null)
		{
			ModelException sof = new ModelException(19508);
			Log.println (0, "WorkItemImpl.removeDataMappingElement: " + sof);
			throw sof;
		}

		boolean removed = _dataMappings.removeElement(dataItem);
		if (!removed)
		{
			ModelException sof = new ModelException(18123);
			sof.setParam(0, dataItem.getParentDataItemName());
			Log.println (0, "WorkItemImpl.removeDataMappingElement: " + sof);
			throw sof;
		}
		Log.println (2, "WorkItemImpl.removeDataMappingElement: Completed");
	}

	/**
	 * Linear scan using equals(), so duplicates are found by value, whatever the mapping class
	 * defines as equal.
	 */
	protected boolean mappingExists(DataItemMappingElement dime)
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.mappingExists(): Started");
		Enumeration sElements = _dataMappings.elements();
		DataItemMappingElement tmp = null;
		while(sElements.hasMoreElements())
		{
			tmp = (DataItemMappingElement)sElements.nextElement();
			if (tmp.equals(dime))
			{
				Log.println (2, "WorkItemImpl.mappingExists(): Completed");
				return true;
			}
		}
		Log.println (2, "WorkItemImpl.mappingExists(): Completed");
		return false;
	}	 

	/**
	 * Builds the item from an iterator row in which fields[i] names the field code for
	 * iter.values[i]. Numeric fields that fail to parse, and unknown codes, throw 18086 with the
	 * raw value. Codes 48, 49 and 50 are accepted and ignored.
	 */
	public WorkItemImpl(IteratorElement iter, int [] fields, WFSessionImpl wfSession)
			throws ModelInternalException
	{
		Log.println (2, "WorkItemImpl(IteratorElement iter, int[] fields, WFSessionImpl wfSession): Inside Constructor");
		_wfSession = wfSession;
		_context = _wfSession.getContext();

		int count = fields.length;
		for (int i = 0; i < count; i++)
		{
			switch (fields[i])
			{
				case 12:
					try {
						_piId = Long.parseLong(iter.values[i].value);
					} catch (NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}
					break;
				case 1:
					try {
						_wiId = Long.parseLong(iter.values[i].value);
					} catch (NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}	
					break;
				case 11:
					try {
						_niId = Long.parseLong(iter.values[i].value);
					} catch( NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}
					break;
				case 7:
					try {
						_state = Integer.parseInt(iter.values[i].value);
					} catch( NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}
					break;
				case 9:
					try {
						setCreationTime(Long.parseLong(iter.values[i].value));
					} catch (NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}
					break;
				case 10:
					setAssignee(iter.values[i].value);
					break;
				case 2:
					_wiName = iter.values[i].value;
					break;
				case 17:
					_piName = iter.values[i].value;
					break;
				// A null title or plan identifier is stored as "", so these two fields are never
				// null after this constructor sets them.
				case 20:
					_piTitle = iter.values[i].value;
					if (_piTitle==null)
						_piTitle = new String("");
					break;
				case 18:
					_planName = iter.values[i].value;
					break;
				case 19:
					_planIdentifier = iter.values[i].value;
					if (_planIdentifier==null)
						_planIdentifier = new String("");
					break;
				case 8:
					try {
						setWiPriority(Integer.parseInt(iter.values[i].value));
					} catch (NumberFormatException nex) {
						ModelInternalException sof = new ModelInternalException(18086);
						sof.setParam(0, iter.values[i].value);
						Log.println (0, "WorkItemImpl.<constructor>: " + sof);
						throw sof;
					}
					break;
				case 47:
					_responsibleUser = iter.values[i].value;
					break;
				case 48:
					break;
				case 49:
					break;
				// Here the second colon-separated token is taken as the id, parsed as an int; for
				// example "x:77:y" sets the id to 77. The Hashtable path takes the last token
				// instead.
				case 32:
					String tmpValue = iter.values[i].value;
					if (tmpValue!=null)
					{
						StringTokenizer st = new StringTokenizer(tmpValue, ":");	
						int j = 1;
						while (st.hasMoreTokens())
						{
							String token = st.nextToken(":");
							if (j==2)
							{
								// The second token holds the work item id
								setId(new Integer(token).intValue());
								break;
							}
							j++;
						}
					}
					break;
				case 50:
					break;
				// The packed UDA string is parsed right away; a malformed one leaves the cache
				// null instead of failing the constructor.
				case 42:
					setWorkListUdaCache(iter.values[i].value);
					break;
				default:
					Log.println (0, "WorkItemImpl.<constructor>: " +
										fields[i] + " value: " +
										iter.values[i].value +
										" is not a valid field for WorkItem.");
					ModelInternalException sof = new ModelInternalException(18086);
					sof.setParam(0, iter.values[i].value);
					Log.println (0, "WorkItemImpl.<constructor>: " + sof);
					throw sof;
			}
		}
	}

    /**
     * Sends a work duration for this item's node instance. The duration limit is checked before
     * the try, so 21007 is thrown unwrapped, while proxy and future-item errors become 10408.
     */
    public void recordWorkTime(long duration) throws ModelException
    {
        Log.println(2, "WorkItemImpl.recordWorkTime(" + duration + "): Started");
        
        if (duration > 40000000000L) {
            throw new ModelException(21007);
        }
        
        try {
            if (_iflowPi == null) {
                getIflowPi();
            }
            
            operationNotAllowedOnFWI("ibpm31605.param.12");
            _iflowPi.recordWorkTime(_niId, duration);
        } catch (Exception e) {
            Log.println(0, "WorkItemImpl.recordWorkTime: " + e);
            throw new ModelException(10408, e);
        }
        
        Log.println(2, "WorkItemImpl.recordWorkTime(): Completed");
    }

    /**
     * With no due date from field 50, the node instance's due date is returned, which first loads
     * detail. A stored value above 28800000 becomes a Date; a value at or below it, such as 0,
     * gives null.
     */
    public Date getDueDate() throws ModelException
    {
		Log.println (2, "WorkItemImpl.getDueDate(): Started");
		if (dueDateExpiration == DUEDATE_NOTSET)
		{
			NodeInstance ni = this.getNodeInstanceInternal();
			if (ni.getType() == Node.TYPE_VOTING_ACTIVITY)
			{
				Log.println (2, "WorkItemImpl.getDueDate(): Completed");
				return ni.getDueDate();
			}
			else
			{
				Log.println (2, "WorkItemImpl.getDueDate(): Completed");
				return ni.getDueDate();
			}
		}
		else
		{
			if (dueDateExpiration > 28800000L)
			{
				Log.println (2, "WorkItemImpl.getDueDate(): Completed");
				return new Date(dueDateExpiration);
			}
			else
			{
				Log.println (2, "WorkItemImpl.getDueDate(): Completed");
				return null;
			}
		}
    }

    private void setWorkListUdaCache(String udaValStr) throws ModelInternalException
    {
        try
        {
            if (udaValStr == null || udaValStr.length() == 0 || "__EXCEEDED_MAX_UDA_LENGTH__".equals(udaValStr)) {
	    	workListUdaCache = null;
                return;
            }

	// String.split drops trailing empty strings, so a trailing separator does not add an empty
	// record; an empty record in the middle leaves a null slot in the array.
	String[] recs = udaValStr.split("\u00fe");
                        
            if(recs != null) {
                workListUdaCache = new DataItem[recs.length];
                for (int j=0; j < recs.length; j++) {
                    String rec = recs[j];
                    if (rec != null && rec.length() > 0) {
                        //name,type,udavalue
			String[] flds = rec.split("\u00ff");
                        if(flds != null) {
                            String name = "";
                            String udavalue = "";
                            // Missing parts keep their defaults: an empty name or value, and
                            // server type 1, which convTypeServerToModel then converts.
                            int type = 1;
                            for (int i=0; i < flds.length; i++) {
                                //name <fld sep> type <fld sep> udavalue
                                if(i == 0) {
                                    name = flds[0];
                                }
                                if(i == 1) {
                                    type = Integer.parseInt(flds[1]);
                                }
                                if(i == 2) {
    				    udavalue = flds[2];                            
                                }
                            }
                            String utype = DataItemRefImpl.convTypeServerToModel(type);
                            DataItemImpl di = new DataItemImpl(name, utype, udavalue);
                            workListUdaCache[j] = di;
                        }
                    }
                }
            }
            else {
                workListUdaCache = new DataItem[0];                
            }
        } catch (Exception e)
        {
            Log.println (2, "WorkItemImpl.populate : Error while gettig the Workitem UDAs from Cache. "+e.getMessage());
            workListUdaCache = null;
        }
    }

    /**
     * Adds a parent/child data-item mapping with optional XPaths after checking several rules in
     * turn: future items, compound activities (30711) and dynamic activities (31511) are refused;
     * null names give 19508 wrapping 23030; names over 64 characters give 18043; an unknown
     * direction gives 18124; and a duplicate gives 18125. The mapping is held locally until
     * startSubProcess.
     */
    public DataItemMappingElement addDataMappingElement(String parentDataItemRefName, 
							String xPathForParentDataItem, 
							String childDataItemRefName,
							String xPathForChildDataItem, 
							int direction)
		throws ModelException
	{
		Log.println (2, "WorkItemImpl.addDataMappingElement(" +
									parentDataItemRefName + ", " +
									xPathForParentDataItem + ", " +
									childDataItemRefName + ", " +
									xPathForChildDataItem + 
									"): Started");
		DataItemMappingElement dime = null;

		operationNotAllowedOnFWI("ibpm31605.param.10");

		int niType = this.getNodeInstanceInternal().getType();
 		if (niType == Node.TYPE_COMPOUND_ACTIVITY)
		{
			ModelException sof = new ModelException(30711);
			Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
			throw sof;
		}
		String methodName = "addDataMappingElement";
		checkDynamicNodeInstanceSupport(methodName, niType);
		if(parentDataItemRefName==null || childDataItemRefName==null)
		{
			ModelException innerSof = new ModelException(23030);
			innerSof.setParam(0, parentDataItemRefName);
			innerSof.setParam(1, childDataItemRefName);
 
			ModelException sof  = new ModelException(19508, innerSof);
			Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
			throw sof;
		}
		if (parentDataItemRefName.length()>64)
		{
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.4");
			sof.setParam(1, parentDataItemRefName);
			sof.setParam(2, Integer.toString(64));
			Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
			throw sof;
		}

		if (childDataItemRefName.length()>64)
		{
			ModelException sof = new ModelException(18043);
			sof.setParam(0, "ibpm18043.param.4");
			sof.setParam(1, childDataItemRefName);
			sof.setParam(2, Integer.toString(64));
			Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
			throw sof;
		}

		// Direction 1 builds an input-only mapping, 2 an output-only mapping and 3 one in both
		// directions, which set the mapping's input and output flags.
		switch (direction)
		{
			case 1:
				dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, 
									childDataItemRefName, xPathForChildDataItem,
									true, false);
				break;
			case 2:
				dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, 
									childDataItemRefName, xPathForChildDataItem,
									false, true);
				break;
			case 3:
				dime = new DataItemMappingElementImpl(parentDataItemRefName, xPathForParentDataItem, 
									childDataItemRefName, xPathForChildDataItem,
									true, true);
				break;
			default:
				ModelException sof = new ModelException(18124);
				sof.setParam(0, direction);
				Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
				throw sof;
		}
		if (mappingExists(dime))
		{
			ModelException sof = new ModelException(18125L,
                                                                                        parentDataItemRefName);
			Log.println (0, "WorkItemImpl.addDataMappingElement: " + sof);
			throw sof;
		}

		_dataMappings.addElement(dime);

		Log.println (2, "WorkItemImpl.addDataMappingElement(): Completed");
		return dime;
	}	

    /**
     * Returns the plan identifier, so dynamic processes yield "".
     */
    public String getApplicationIdentifier()
    {
        return this.getPlanIdentifier();
    }

	/**
	 * Recalls the work item. It first checks that the session is still valid (18207) and refuses
	 * compound activities with 30709. It then passes the node instance id with the work item id to
	 * the proxy; failures become 30354.
	 */
	public void recall() throws ModelException
	{
		if(!_wfSession.validateSession())
        {
           ModelException sof = new ModelException (18207);
           Log.println (0, "WorkItemImpl.takeback: " + sof);
           throw sof;           	
        }
		
		if(this.getNodeInstanceInternal().getType() == Node.TYPE_COMPOUND_ACTIVITY)
		{
            ModelException sof = new ModelException (30709);
            Log.println (0, "WorkItemImpl.recall: " + sof);
            throw sof;			
		}
		NodeInstance firstnodeInstance = this.getNodeInstanceInternal();
		if(_iflowPi == null)
			getIflowPi();
		try {
		        operationNotAllowedOnFWI("ibpm31605.param.13");
			_iflowPi.recall(firstnodeInstance.getNodeInstanceId(), _wiId);
		} catch (Exception e) {
			Log.println (0, "WorkItemImpl.recall: " + e);
			throw new ModelException(30354, e);
		}
	}
	
    /**
     * Throws 31605 with the operation's message key when the cached state equals STATE_FUTURE; it
     * reads only the local state.
     */
    private void operationNotAllowedOnFWI(String operation) throws ModelException
    {
        if (getState() == STATE_FUTURE)
        {
            ModelException me = new ModelException(31605);
            me.setParam(0, operation);
            Log.println (0, "WorkItemImpl.operationNotAllowedOnFWI: " +me);
            throw me;
        }
    }

	/**
	 * Type code 1 is the only one treated as dynamic.
	 */
	private boolean isDynamicProcess()
	{
	    boolean isDynamicProcess = false;
	    if(_processType == 1)
		isDynamicProcess = true;
	    return isDynamicProcess;
	}

	/**
	 * Throws 31511 with the method name for dynamic activity node types; other types pass.
	 */
	private void checkDynamicNodeInstanceSupport(String methodName, int type)
		throws ModelException
	{
	    if(type == Node.TYPE_DYNAMIC_ACTIVITY)
	    {
	        ModelException me = new ModelException(31511);
	        me.setParam(0, methodName);
	        throw me;
	    }
	    
	}

    /**
     * Reads the work item record again to get its application container id, then asks the proxy
     * for the object URI with object kind 4. Every failure is wrapped as ModelException 0.
     */
    public String getWorkItemURI() throws ModelException
    {
        Log.println(2, "WorkItemImpl: getWorkItemURI(): Started");
        String uri = null;
                
        if (_iflowPi == null)
            getIflowPi();

        try
        {
            WorkItemDetailStruct widStruct = _wfSession.getWorkItem(_wiId);
            uri = _iflowPi.getObjectURI(4, _wiId, widStruct.wiStruct.applicationContainerId);
        }
        catch (Exception e)
        {
            throw new ModelException(0, e);
        }
                
        Log.println(2, "WorkItemImpl: getWorkItemURI(): Completed");
        return uri;
    }

	/**
	 * The server takes no such request from a client, so this gives 10350 like the other
	 * operations that are not supported.
	 */
	public void setAdditionalHistoryInfo(Hashtable info) throws ModelException {
		ModelException me = new ModelException(10350);
		// The class name and the method label are the two parameters of the 10350 message.
		me.setParam(0, getClass().getName());
		me.setParam(1, "setAdditionalHistoryInfo()");
		Log.println(0, getClass().getName() + ".setAdditionalHistoryInfo: " + me);
		throw me;
	}

	/**
	 * The XData view of the work item is the one of its process instance.
	 */
	private ProcessInstance getXDataRoot() throws ModelException {
		// A missing _pi is loaded through getDataSet, which builds only the process instance, not
		// full detail; failures become 18317.
		if (_pi == null) {
			try {
				getDataSet();
			} catch (Exception e) {
				throw new ModelException(18317, e);
			}
		}
		return _pi;
	}

	/**
	 * Each XData method below forwards its XPath unchanged to the process instance.
	 */
	public String getValue(String xpath) throws ModelException {
		return getXDataRoot().getValue(xpath);
	}

	public XData getXData(String xpath) throws ModelException {
		return getXDataRoot().getXData(xpath);
	}

	public void setValue(String xpath, String value) throws ModelException {
		getXDataRoot().setValue(xpath, value);
	}

	public void copy(String xpath, XData source) throws ModelException {
		getXDataRoot().copy(xpath, source);
	}

	public void remove(String xpath) throws ModelException {
		getXDataRoot().remove(xpath);
	}

	public int count(String xpath) throws ModelException {
		return getXDataRoot().count(xpath);
	}
}
