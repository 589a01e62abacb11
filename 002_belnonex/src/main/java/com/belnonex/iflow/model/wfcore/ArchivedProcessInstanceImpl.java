/*
 * Rebuilds a process instance from its archived XML and serves it as a read-only view through the
 * ProcessInstance interface. The constructor converts the XML once and keeps three pieces: the
 * process instance struct with its history attached, the process definition struct, and the
 * comment structs. Read accessors fetch fields from the instance struct through getStruct. On
 * failure they either log through swallowException and return a default, or wrap the error and
 * rethrow. Node, arrow, data item, attachment, timer and comment lookups scan the archived arrays
 * or decode the stored byte sets, then wrap matches in lightweight Impl objects bound to this
 * instance. Most mutators throw code 19209 through three helpers that differ only in exception
 * type, while the name, title, description, priority and listener setters only log.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.HistoryEventDataStruct;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.common.server.archiving.ArchivedProcInstStruct;
import com.belnonex.iflow.common.server.privatedata.PrivateDataException;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.event.ProcessInstanceListener;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.Comment;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerInstance;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/*
 * Read-only process instance restored from its archived XML form.
 * All data is read during construction; modifying operations are not supported.
 */
public class ArchivedProcessInstanceImpl extends ProcessInstanceImpl implements ProcessInstance
{
	/**
	 * Unpacked instance struct shared by every accessor. The constructor also stores the archived
	 * history on it, so getHistory reads history from this same object.
	 */
	private ProcessInstanceStruct _pis = null;
    private WFSession _wfSession;
	private String _context;
	/**
	 * Definition struct from the archive. The constructor rejects a null value because getPlan,
	 * getInternalPlan and getTimers all build from it.
	 */
	private ProcessDefinitionStruct pds = null;
	/**
	 * Copied from the struct in the constructor and kept here so getId and the swallowException
	 * log line need no struct access. It stays -1 only if construction fails.
	 */
	private long processInstanceId = -1;
	/**
	 * Archived comment structs, package-visible. getComments(int, long) either filters this array
	 * by consumer id or copies it whole.
	 */
	CommentStruct cs[] ;

	/**
	 * Conversion happens entirely here, so later reads never touch the XML again. Conversion,
	 * struct extraction and the definition check run inside one try. A PrivateDataException
	 * becomes code 19205, and any other exception becomes code 10300 with the constructor named as
	 * its source.
	 */
	public ArchivedProcessInstanceImpl(String piXML, WFSession wfs)
			throws ModelException {
		Log.println(2, "ArchivedProcessInstanceImpl(" + piXML
				+ ", wfs): Inside Constructor");
		_wfSession = wfs;
		// The session must be a WFSessionImpl. This cast sits outside the try, so a
		// ClassCastException reaches the caller unwrapped. The context string is later passed to
		// swallowException by the simple getters.
		_context = ((WFSessionImpl) _wfSession).getContext();
		try {
			ArchivedProcInstStruct _apis = com.belnonex.iflow.common.server.archiving.ProcessInstance
					.convertFromXML(piXML);
			_pis = _apis.getProcessInstanceStruct();
			// The history travels separately in the archive struct. Attaching it to the instance
			// struct lets getHistory iterate over _pis.historys like every other field.
			_pis.historys = _apis.getHistory();
			this.processInstanceId=_pis.processInstanceId;
			pds=_apis.getProcessDefinitionStruct();
			cs = _apis.getCommentStruct();
			
			
			// Without a definition no Plan or TimerDef could be built, so a missing definition
			// fails construction with code 19205, the same code used for the private data failure
			// below.
			if(pds==null)
				throw new ModelException(19205);
			
		} catch (PrivateDataException pde) {
			ModelException sof = new ModelException(
					19205, pde);
			Log.println(0, "ArchivedProcessInstanceImpl.<constructor>: " + sof);
			throw sof;
		}


		catch (Exception e) {
			ModelException wfie = new ModelException(e,
					10300L,
					"ArchivedProcessInstanceImpl.<constructor>");
			Log.println(0, wfie.toString());
			throw wfie;
		}

	}

    /**
     * Returns the same _pis reference on every call, with no copy. Any change a caller makes to
     * the returned struct is seen by all later reads on this instance.
     */
    ProcessInstanceStruct getStruct() throws ModelException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getStruct(): Started");
    	
        try{
    		Log.println(2, "ArchivedProcessInstanceImpl.getStruct(): Completed");
        	return _pis;
        }catch(Exception e){
            ModelException sof = new ModelException(e);
            Log.println(0, "ArchivedProcessInstanceImpl.getStruct(): " + sof);
        	
    		Log.println(2, "ArchivedProcessInstanceImpl.getStruct(): Completed");
                throw sof;
        }
    }

    public boolean isInEditMode()
    {
    	return false;// No duplication of copy in memory. Its static copy. So no question of modification.
    }

    /**
     * Structural editing is never available either, which matches the three structural edit
     * methods below that always throw.
     */
    public boolean isInStructuralEditMode() {
    	return false;
    }

    /**
     * The start, commit and cancel structural edit methods all log and then throw
     * ModelInternalException with code 19209, passing their own name as the parameter.
     */
    public void startStructuralEdit() throws WFInternalException,
            WFServerException, ModelInternalException {
    	Log.println(2, "ArchivedProcessInstanceImpl.startStructuralEdit");
    	throwModelInternal("startStructuralEdit");
    }

    public void commitStructuralEdit() throws WFInternalException,
            WFServerException, ModelInternalException {
    	Log.println(2, "ArchivedProcessInstanceImpl.commitStructuralEdit");
    	throwModelInternal("commitStructuralEdit");
    }

    public void cancelStructuralEdit() throws WFInternalException,
            WFServerException, ModelInternalException {
    	Log.println(2, "ArchivedProcessInstanceImpl.cancelStructuralEdit");
    	throwModelInternal("cancelStructuralEdit");
    }


    /**
     * Answers from the cached field without calling getStruct and without logging.
     */
    public long getId()
    {
    	return processInstanceId;
    }

    /**
     * The simple getters share one pattern: start with a default (-1 here), read one struct field,
     * and on any exception log it with the session context and return the default. They never
     * throw.
     */
    public long getParentProcessId(){
		Log.println(2, "ArchivedProcessInstanceImpl.getParentProcessId(): Started");
       long parentId = -1;
       try{
           parentId = getStruct().parentId;
       }catch(Exception e){
            swallowException(e, _context);
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getParentProcessId(): Completed");
        return parentId;
    }

    /**
     * The struct's label field serves as the name. It is an empty string only when reading fails;
     * a null label is returned as is.
     */
    public String getName(){
		Log.println(2, "ArchivedProcessInstanceImpl.getName(): Started");
             String label="";
            try{
               label = getStruct().label;
            }catch(Exception e){
                swallowException(e, _context);
           }
		Log.println(2, "ArchivedProcessInstanceImpl.getName(): Completed");
        return label;
    }

    public String getDescription(){
		Log.println(2, "ArchivedProcessInstanceImpl.getDescription(): Started");

    	String desc="";
        try{
            desc = getStruct().description;
        }catch(Exception e){
            swallowException(e, _context);
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getDescription(): Completed");
        return desc;
    }

    public String getTitle(){
		Log.println(2, "ArchivedProcessInstanceImpl.getTitle(): Started");

    	String title="";
        try{
            title = getStruct().title;
        }catch(Exception e){
            swallowException(e, _context);
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getTitle(): Completed");
        return title;
    }

    /**
     * typeId is a long narrowed to int by the cast, so a value outside the int range would wrap. A
     * failed read returns -1, which checkDynamicProcessInstanceSupport then treats as not dynamic.
     */
    public int getType(){
		Log.println(2, "ArchivedProcessInstanceImpl.getType(): Started");

        int type = -1;
        try{
            type = (int)getStruct().typeId;
        }catch(Exception e){
            swallowException(e, _context);
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getType(): Completed");
        return type;
    }

    /**
     * The setters neither change the struct nor throw. They only log message 18240 at level 0, so
     * callers get no error signal that the value was ignored.
     */
    public void setName(String name){
        Log.println(0 , "ArchivedProcessInstanceImpl.setName: " +ErrorMessage.getInstance().getString(18240));
    }

    public void setDescription(String description){
        Log.println(0 , "ArchivedProcessInstanceImpl.setDescription: "+ErrorMessage.getInstance().getString(18240));
    }

    public void setTitle(String title){
        Log.println(0 , "ArchivedProcessInstanceImpl.setTitle: "+ErrorMessage.getInstance().getString(18240));
    }

	/**
	 * Always throws WFInternalException with code 19209. The return below exists only because the
	 * compiler cannot see that throwWFInternal never returns normally.
	 */
	public boolean isLockedForEdit() throws WFInternalException,
	        WFServerException {
	    throwWFInternal("isLockedForEdit");
		return false;
	}

	/**
	 * Lifecycle calls such as start, abort, suspend and resume make no sense on an archived copy.
	 * Each logs its name and throws code 19209.
	 */
	public void start() throws WFServerException, WFInternalException,
	        ModelInternalException {
		Log.println(2, "ArchivedProcessInstanceImpl.start");
		throwModelInternal("start");
	}

    public void abort() throws WFInternalException,
            WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.abort");
    	throwModelInternal("abort");
    }

    public void suspend() throws WFInternalException,
            WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.suspend");
    	throwModelInternal("suspend");
    }
	 public void resume() throws WFInternalException, WFServerException,
     ModelInternalException {

		 Log.println(2, "ArchivedProcessInstanceImpl.resume");
		 throwModelInternal("resume");
	 }

	/**
	 * Listener registration is accepted silently: it logs at level 0 and neither stores nor uses
	 * the listener.
	 */
	public void addProcessInstanceListener(ProcessInstanceListener listener)
	        throws WFServerException, WFInternalException,
	        ModelInternalException {

		Log.println(0, "ArchivedProcessInstanceImpl.addProcessInstanceListener");
	}

	public void removeProcessInstanceListener(ProcessInstanceListener listener)
	        throws WFInternalException, WFServerException,
	        ModelInternalException {

		Log.println(0, "ArchivedProcessInstanceImpl.removeProcessInstanceListener");
	}

    /**
     * The null return is unreachable, but the compiler needs it after the helper call.
     */
    public NodeInstance addNodeInstance(String name, int type)
            throws WFInternalException, WFServerException,
            ModelInternalException
    {
    	throwModelInternal("addNodeInstance");
    	return null;
    }

    /**
     * Finds an activity by activity instance id with a linear scan, and the first match is turned
     * into a NodeInstance by constructNodeInstance. For example, with activities whose ids are 5
     * and 7, id 7 matches index 1. When nothing matches, code 18232 is thrown inside the try; the
     * catch below takes any Exception, so that error, like any other, reaches the caller rewrapped
     * as code 18105.
     */
    public NodeInstance getNodeInstance(long id) throws ModelInternalException
    {
		Log.println(2, "ArchivedProcessInstanceImpl.getNodeInstance("+ id + "): Started");

    	try
    	{
	    	ProcessInstanceStruct pis = getStruct();
	    	int size = pis.activities.length;
	    	for (int i = 0; i < size; i++)
	    	{
	    		if (id == pis.activities[i].getActivityInstanceId())
	    		{
	    		    Log.println(2, "ArchivedProcessInstanceImpl.getNodeInstance(): Completed");
	    			return constructNodeInstance(pis.activities[i]);
	    		}
	    	}
	    	ModelInternalException sof = new ModelInternalException(18232, Long.toString(id));
	    	Log.println(0, "ArchivedProcessInstanceImpl.getNodeInstance: " + sof);
	    	throw sof;
    	}
    	catch (Exception e)
    	{
	    	ModelInternalException sof = new ModelInternalException(e, 18105, Long.toString(id));
	    	Log.println(0, "ArchivedProcessInstanceImpl.getNodeInstance: " + sof);
	    	throw sof;
    	}
    }

    /**
     * Matches on activity definition id instead of instance id. If a definition has several
     * instances, only the first in array order is returned. A null node fails before the try with
     * an unwrapped NullPointerException.
     */
    public NodeInstance getNodeInstance(Node node) throws ModelInternalException
    {
		Log.println(2, "ArchivedProcessInstanceImpl.getNodeInstance(): Started");

    	long actDefId = node.getNodeId();
    	try
    	{
            String methodName = "getNodeInstance";
            // For a dynamic instance this throws code 31509. The catch below then rewraps it as
            // 18105 with the definition id.
            checkDynamicProcessInstanceSupport(methodName);

	    	ProcessInstanceStruct pis = getStruct();
	    	int size = pis.activities.length;
	    	for (int i = 0; i < size; i++)
	    	{
	    		if (pis.activities[i].getActivityDefinitionId() == actDefId)
	    		{
	    			Log.println(2, "ArchivedProcessInstanceImpl.getNodeInstance(): Completed");
	    			return constructNodeInstance(pis.activities[i]);
	    		}
	    	}
	    	ModelInternalException sof = new ModelInternalException(18105, Long.toString(actDefId));
	    	Log.println(0, "ArchivedProcessInstanceImpl.getNodeInstance: " + sof);
	    	throw sof;
    	}
    	catch (Exception e)
    	{
	    	ModelInternalException sof = new ModelInternalException(e, 18105, Long.toString(actDefId));
	    	Log.println(0, "ArchivedProcessInstanceImpl.getNodeInstance: " + sof);
	    	throw sof;
    	}
    }

    public void removeNodeInstance(long niId) throws WFInternalException,
            WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.removeNodeInstance");
    	throwModelInternal("removeNodeInstance");
    }

	/**
	 * The comment text is logged before the unconditional 19209 failure, and nothing is stored.
	 */
	public Comment addComment(String commentMsg) throws ModelException
	{
    	Log.println(2, "ArchivedProcessInstanceImpl.addComment("+commentMsg+"): Started");

    	throwModelInternal("addComment");
    	return null;
    }

    /**
     * Unlike the node lookups, failures here never reach the caller. A missing id raises code
     * 18222, which the catch logs along with any other error before returning null. Callers must
     * therefore treat null as either not found or failed.
     */
    public ArrowInstance getArrowInstance(long aiId)
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getArrowInstance("+ aiId + "): Started");

    	try
    	{
	    	ProcessInstanceStruct pis = getStruct();
	    	int last = pis.arrows.length;
	    	for (int i = 0; i < last; i++)
	    	{
	    		if (pis.arrows[i].arrowInstanceId == aiId)
	    		{
	    			Log.println(2, "ArchivedProcessInstanceImpl.getArrowInstance(): Completed");
	    			// The ArrowInstanceImpl holds only this instance and the id. It reads its data
	    			// from this instance, not from the struct found here.
	    			return new ArrowInstanceImpl(this, aiId);
	    		}
	    	}
	    	ModelException sof = new ModelException(18222L, Long.toString(aiId));
	    	Log.println(0, "ArchivedProcessInstanceImpl.getArrowInstance: " + sof);
	    	throw sof;
    	}
    	catch (Exception e)
    	{
        	swallowException(e, "getArrowInstance");
        	Log.println(2, "ArchivedProcessInstanceImpl.getArrowInstance(): Completed");
        	return null;
    	}
    }

    public void removeArrowInstance(long aiId) throws WFInternalException,
            WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.removeArrowInstance");

    	throwModelInternal ("removeArrowInstance");
    }

    public void setForms(FormRef[] forms, NodeInstance nodeInstance)
            throws WFServerException, WFInternalException,
            ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.setForms");

    	throwModelInternal("setForms");
    }

    public AttachmentRef addAttachment(String attachmentName, String attachmentPath)
    throws WFServerException, WFInternalException,
    ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.addAttachment");
    	throwModelInternal("addAttachment");
    	return null;
    }

	/**
	 * Matching ignores case, so "Report.PDF" finds an attachment stored as "report.pdf". A null
	 * name fails with code 19508 before the try, so it arrives unwrapped. Not found (18309) and
	 * decode failures are both rewrapped by the catch as code 18213 with an empty parameter.
	 */
	public AttachmentRef getAttachment(String attachmentName)
	        throws ModelInternalException {

    	Log.println(2, "ArchivedProcessInstanceImpl.getAttachment("+ attachmentName + "): Started");

    	if (attachmentName == null)
    		throw new ModelInternalException(19508);

    	try
    	{
	    	// Each call decodes the attachment byte set again through getProcessAttachments, so
	    	// repeated lookups repeat the decoding.
	    	AttachmentRef[] refs = getProcessAttachments();
	    	int size = refs.length;
	    	for (int i = 0; i < size; i++)
	    	{
	    		if (attachmentName.equalsIgnoreCase(refs[i].getName()))
	    		{
	    			Log.println(2, "ArchivedProcessInstanceImpl.getAttachment(): Completed");
	    			return refs[i];
	    		}
	    	}
	    	ModelInternalException sof = new ModelInternalException(18309, attachmentName);
	    	Log.println(0, "ArchivedProcessInstanceImpl.getAttachment: " + sof);
	    	throw sof;
    	}
    	catch (Exception e)
    	{
	    	ModelInternalException sof = new ModelInternalException(e, 18213, "");
	    	Log.println(0, "ArchivedProcessInstanceImpl.getAttachment: " + sof);
	    	throw sof;
    	}
    }

    public void setAttachments(AttachmentRef[] attachments) throws WFInternalException,
            WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.setAttachments");
    	throwModelInternal("setAttachments");
    }

    public void removeAttachment(String attachmentName) throws
            WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.removeAttachment");
    	throwModelInternal("removeAttachment");
    }

    public DataItem addDataItem(String dataItemName
            , String dataItemType
			, String dataItemValue)
	        throws WFServerException, WFInternalException, ModelInternalException
	{
    	Log.println(2, "ArchivedProcessInstanceImpl.addDataItem");
    	throwModelInternal("addDataItem");
		return null;
    }

    public void setDataItems(DataItem[] dataItems) throws
            WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.setDataItems");
    	throwModelInternal("setDataItems");
    }

    public void removeDataItem(String dataItemName) throws
            WFServerException, WFInternalException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.removeDataItem");
    	throwModelInternal("removeDataItem");
    }


    public void setDataItemValues(Properties nvlist) throws WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.setDataItemValues");


    	throwModelInternal("setDataItemValues");

    }

    /**
     * Returns the stored value unchanged, or -1 when the struct read fails. getClosedTime below
     * follows the same rule.
     */
    public long getCreationTime()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getCreationTime(): Started");


    	long cTime = -1;
       try{
            cTime = getStruct().createdTime;
        }catch(Exception e){

            swallowException(e, _context);

        }
		Log.println(2, "ArchivedProcessInstanceImpl.getCreationTime(): Completed");

        return cTime;
    }

    public long getClosedTime()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getClosedTime(): Started");


    	long cTime = -1;
       try{
            cTime = getStruct().closedTime;
        }catch(Exception e){
            swallowException(e, _context);

        }
		Log.println(2, "ArchivedProcessInstanceImpl.getClosedTime(): Completed");


        return cTime;
    }

    /**
     * Returns an empty string on failure, and whatever the struct holds otherwise, including null.
     */
    public String getInitiator()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getInitiator(): Started");

        String initiator="";
        try{
            initiator = getStruct().initiator;
        }catch(Exception e){
            swallowException(e, _context);

        }
		Log.println(2, "ArchivedProcessInstanceImpl.getInitiator(): Completed");


        return initiator;
    }

    /**
     * Owners are not read from the archive. Callers always get a new empty array.
     */
    public String[] getOwners()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getOwners");

        return new String[0];
    }

	public int getPriority() {
		Log.println(2, "ArchivedProcessInstanceImpl.getPriority(): Started");
		int priority = -1;
		try {
			priority = getStruct().priority;
		} catch (Exception e) {
			swallowException(e, _context);
		}
		Log.println(2, "ArchivedProcessInstanceImpl.getPriority(): Completed");
		return priority;
	}

	public void setPriority(int priority) {
		Log.println(0 , "ArchivedProcessInstanceImpl.setPriority: " + ErrorMessage.getInstance().getString(18240));
	}

	/**
	 * A null field list is rejected with code 19508. wrapAndThrow passes that error through
	 * unchanged because it is already a ModelInternalException. The requested fields are adjusted
	 * through HistoryEventDataStruct before the iterator over the archived history is built.
	 */
	public IflowEnumeration getHistory(int[] processHistoryFields) throws WFInternalException, WFServerException,
			ModelInternalException {
		Log.println(2, "ArchivedProcessInstanceImpl.getHistory(): Started");

		IflowEnumeration en = null;
		try {
			if (processHistoryFields == null) {
				throw new ModelInternalException(19508);
			}
			ListSpec processHistorySpec = new ListSpec();
			processHistorySpec.setFields(HistoryEventDataStruct.getAdjustedFields(processHistoryFields));
			en = new ArchivedPIIterator(_pis.historys, processHistorySpec);
			Log.println(2, "ArchivedProcessInstanceImpl.getHistory(): Completed");
			return en;
		} catch (Exception e) {
			wrapAndThrow(e);
		}
		// Reached only if wrapAndThrow returned, which it never does. The compiler still requires
		// a return here.
		Log.println(2, "ArchivedProcessInstanceImpl.getHistory(): Completed");
		return null;
	}


    public int getState()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getState(): Started");

    	// -1 is returned when the struct read fails, and that failure is logged.
    	int state = -1;
       try{
            state = getStruct().state;
        }catch(Exception e){
            swallowException(e, _context);
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getState(): Completed");

        return state;
    }

	/**
	 * Holds the session synchronizer while a fresh PlanImpl is built from the archived definition
	 * on every call. Unlike getPlan, it applies no dynamic-type check. Build errors go through
	 * wrapAndThrow.
	 */
	public Plan getInternalPlan() throws WFServerException, WFInternalException, ModelInternalException {
	    synchronized(((WFSessionImpl) _wfSession).getSynchronizer()) {
		try {
			Log.println(2, "ArchivedProcessInstanceImpl.getInternalPlan(): Completed");
			return new PlanImpl(pds);

		} catch (Exception e) {
			wrapAndThrow(e);
		}
	    }
		return null;

	}
	
	/**
	 * Uses the same synchronizer as getInternalPlan, but errors from the PlanImpl constructor
	 * propagate unwrapped. A new Plan object is created on each call.
	 */
	public Plan getPlan() throws WFServerException, WFInternalException, ModelInternalException 
	{
       synchronized(((WFSessionImpl) _wfSession).getSynchronizer()) {
			Log.println(2, "ArchivedProcessInstanceImpl.getPlan");
			// type 1: temporary dynamic process, which has no plan
			if (_pis.typeId == 1L){
				return null;
			}
			return new PlanImpl(pds);

	    }
	}

    public void deactivateArrowInstance(ArrowInstance ai) throws
            WFInternalException, WFServerException, ModelInternalException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.deactivateArrowInstance");

    	throwModelInternal("deactivateArrowInstance");
    }

    /**
     * Two passes over the arrows: the first counts matches so the result array has the exact size,
     * and the second fills it in array order. For example, with target ids [3, 5, 3] and niId 3,
     * the count is 2 and the result holds arrows 0 and 2. If nothing matches, the result is an
     * empty array.
     */
    public ArrowInstance[] getInArrowInstances(long niId) throws ModelException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getInArrowInstances("+ niId + "): Started");
    	try
    	{
	    	ProcessInstanceStruct pis = getStruct();
	    	ArrowInstanceStruct[] arrows = pis.arrows;
	    	int size = arrows.length;
	    	int incomingCount = 0;
	        for (int i = 0; i < size; i++)
	        {
	        	if (niId == arrows[i].targetActivityInstanceId)
	        	{
	                incomingCount++;
	            }
	        }
	    	ArrowInstance[] aiArray = new ArrowInstance[incomingCount];
	        incomingCount = 0;
	        for (int i = 0; i < size; i++)
	        {
	        	if (niId == arrows[i].targetActivityInstanceId)
	        	{
	        	    aiArray[incomingCount] = new ArrowInstanceImpl(this, arrows[i].arrowInstanceId);
	        	    incomingCount++;
	            }
	        }
	    	Log.println(2, "ArchivedProcessInstanceImpl.getInArrowInstances(): Completed");
	        return aiArray;
    	}
    	catch (Exception e)
    	{
	    	ModelException sof = new ModelException(e);
	    	Log.println(0, "ArchivedProcessInstanceImpl.getInArrowInstances: " + sof);
	    	throw sof;
    	}
    }

    /**
     * Same two-pass count-then-fill as getInArrowInstances, but matching on the source activity
     * instance id.
     */
    public ArrowInstance[] getOutArrowInstances(long niId) throws ModelException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getOutArrowInstances("+ niId + "): Started");
    	try
    	{
	    	ProcessInstanceStruct pis = getStruct();
	    	ArrowInstanceStruct[] arrows = pis.arrows;
	    	int size = arrows.length;
	        int outGoingCount = 0;
	        for (int i = 0; i < size; i++)
	        {
	        	if (niId == arrows[i].srcActivityInstanceId)
	        	{
	                outGoingCount++;
	            }
	        }
	        ArrowInstance[] aiArray = new ArrowInstance[outGoingCount];
	        outGoingCount = 0;
	        for (int i = 0; i < size; i++)
	        {
	        	if (niId == arrows[i].srcActivityInstanceId)
	        	{
	        	    aiArray[outGoingCount] = new ArrowInstanceImpl(this, arrows[i].arrowInstanceId);
	        	    outGoingCount++;
	            }
	        }
	    	Log.println(2, "ArchivedProcessInstanceImpl.getOutArrowInstances(): Completed");
	        return aiArray;
    	}
    	catch (Exception e)
    	{
	    	ModelException sof = new ModelException(e);
	    	Log.println(0, "ArchivedProcessInstanceImpl.getOutArrowInstances: " + sof);
	    	throw sof;
    	}
    }

    /**
     * Archived timers report no status, so a new empty array is returned on every call.
     */
    public TimerStatus[] getStatusOfTimers() throws ModelException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getStatusOfTimers");


        TimerStatus[] tsArray = new TimerStatus[0];
        return tsArray;
    }

	/**
	 * All three timer mutators throw a plain ModelException with code 19209 through throwModel,
	 * because their throws clauses allow only ModelException.
	 */
	public TimerDef addTimer(TimerDef timer) throws ModelException
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.addTimer");
        throwModel("addTimer");
		return null;
    }

	public void removeTimer(TimerDef td) throws ModelException
    {
		Log.println(2, "ArchivedProcessInstanceImpl.removeTimer");
        throwModel("removeTimer");
    }

    public void removeTimer(long timerInstanceId) throws ModelException
    {
		Log.println(2, "ArchivedProcessInstanceImpl.removeTimer");
        throwModel("removeTimer");
    }

	/**
	 * Builds one TimerDef per definition entry, in definition order, each bound to the Plan
	 * returned by getPlan. The count comes from the definition struct, not from the instance's
	 * timer structs.
	 */
	public TimerDef[] getTimers() throws ModelException {

		Log.println(2, "ArchivedProcessInstanceImpl.getTimers(): Started");

		try {
			int count = pds.timerDefinitions.length;
			TimerDef tdArray[] = new TimerDef[count];
			Plan myPlan = getPlan();
			for (int i = 0; i < count; i++) {
				ProcessTimerDefinitionStruct ptds = pds.timerDefinitions[i];
				tdArray[i] = new TimerDefImpl((PlanImpl) myPlan, ptds);
			}

			Log.println(2, "ArchivedProcessInstanceImpl.getTimers(): Completed");
			return tdArray;
		} catch (Exception e) {
			// Any exception, including a failed cast or a missing timer array, reaches the caller
			// through wrapAndThrow as a ModelInternalException.
			wrapAndThrow(e);
		}
		Log.println(2, "ArchivedProcessInstanceImpl.getTimers(): Completed");
		return null;
	}

    /**
     * Rebuilds the whole TimerDef array on every call, then scans it for a matching id. Null means
     * no definition has that id, while errors come from wrapAndThrow.
     */
    public TimerDef getTimer(long tdid) throws ModelException
    {
		Log.println(2, "ArchivedProcessInstanceImpl.getTimer("+ tdid + "): Started");

        try
        {
            TimerDef[] tdArray = getTimers();
        	int length = tdArray.length;
        	for (int i = 0; i < length; i++)
        	{
        		if (tdid == tdArray[i].getId())
        		{
        		    Log.println(2, "ArchivedProcessInstanceImpl.getTimer(): Completed");
                    return tdArray[i];
                }
            }
        }
		catch (Exception e){
			wrapAndThrow(e);
		}
        Log.println(2, "ArchivedProcessInstanceImpl.getTimer(): Completed");
        return null;
    }

	/**
	 * The three helpers differ only in the exception type they throw. Each carries code 19209 with
	 * the calling method's name as its parameter, and every caller picks the helper its own throws
	 * clause permits.
	 */
	private void throwWFInternal(String source) throws WFInternalException {
		throw new WFInternalException(19209,source);
	}

	private void throwModelInternal(String source) throws ModelInternalException{
		throw new ModelInternalException(19209,source);
	}

	private void throwModel(String source) throws ModelException {
		throw new ModelException(19209L,source);
	}
	
	public void startEdit() throws WFServerException, WFInternalException, ModelInternalException {
			Log.println(2, "ArchivedProcessInstanceImpl.startEdit");
			throwModelInternal("startEdit");
	}


	/**
	 * commitEdit and cancelEdit use the WFInternal variant because their throws clause does not
	 * list ModelInternalException.
	 */
	public void commitEdit() throws WFServerException, WFInternalException {
			Log.println(2, "ArchivedProcessInstanceImpl.commitEdit");
			throwWFInternal("commitEdit");
	}

	public void cancelEdit() throws WFServerException, WFInternalException  {
			Log.println(2, "ArchivedProcessInstanceImpl.cancelEdit");
			throwWFInternal("cancelEdit");
	}

	/**
	 * There is no try here, so any ModelException from getStruct propagates directly.
	 */
	public int getSequenceId() throws ModelException
	{
		Log.println(2, "ArchivedProcessInstanceImpl.getSequenceId");
		return getStruct().sequenceId;
	}
	
	/**
	 * One NodeInstance per archived activity, in array order. A single activity with an
	 * unsupported type makes the whole call fail with a wrapped ModelException.
	 */
	public NodeInstance[] getMemberNodeInstances() throws ModelException
	{
	    Log.println(2, "ArchivedProcessInstanceImpl.getMemberNodeInstances(): Started");
	    try
	    {
	        ProcessInstanceStruct pis = getStruct();
	        int size = pis.activities.length;
	        NodeInstance[] niArray = new NodeInstance[size];
	        for (int i = 0; i < size; i++)
	        {
	            niArray[i] = constructNodeInstance(pis.activities[i]);
	        }
	        Log.println(2, "ArchivedProcessInstanceImpl.getMemberNodeInstances(): Completed");
	        return niArray;
	    }
	    catch (Exception e)
	    {
	        ModelException sof = new ModelException(e);
	        Log.println(0, "ArchivedProcessInstanceImpl.getMemberNodeInstances: " + sof);
	        throw sof;
	    }
	}
	
	/**
	 * Types 0-2, 4-10, 12 and 14 become plain NodeInstanceImpl objects holding only this instance
	 * and the id. Any other type, such as 3, 11, 13 or a negative value, is rejected with code
	 * 18065 and the type as its parameter. For example, typeId 4 returns a node, while typeId 3
	 * throws with parameter "3". The long type id is narrowed to int before the switch.
	 */
	NodeInstance constructNodeInstance(ActivityInstanceStruct ais) throws ModelException
	{	
	    Log.println(2, "ArchivedProcessInstanceImpl.constructNodeInstance(): Started");
	    int nodeType = (int) ais.getTypeId();
	    long niId = ais.getActivityInstanceId();
	    NodeInstanceImpl ni = null;
	    switch (nodeType)
	    {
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
	        case 12:
	        case 14:
	            ni = new NodeInstanceImpl(this, niId);
	            Log.println(2, "ArchivedProcessInstanceImpl.constructNodeInstance(): Completed");
	            return ni;
	        default:
                ModelException sof = new ModelException(18065L, Integer.toString(nodeType));
                Log.println(0, "ArchivedProcessInstanceImpl.getMemberNodeInstances: " + sof);
                throw sof;
	    }
	}
	
	/**
	 * The runtime type of the array is ArrowInstanceImpl[]. Storing any other ArrowInstance
	 * implementation in it would throw ArrayStoreException.
	 */
	public ArrowInstance[] getMemberArrowInstances() throws ModelException
	{
	    Log.println(2, "ArchivedProcessInstanceImpl.getMemberArrowInstances(): Started");
	    try
	    {
	        ProcessInstanceStruct pis = getStruct();
	        int size = pis.arrows.length;
	        ArrowInstance[] arrowInstanceArray = new ArrowInstanceImpl[size];
	        for (int i = 0; i < size; i++)
	        {
	            arrowInstanceArray[i] = new ArrowInstanceImpl(this, pis.arrows[i].arrowInstanceId);
	        }
	        Log.println(2, "ArchivedProcessInstanceImpl.getMemberArrowInstances(): Completed");
	        return arrowInstanceArray;
	    }
	    catch (Exception e)
	    {
	        ModelException sof = new ModelException(e);
	        Log.println(0, "ArchivedProcessInstanceImpl.getMemberArrowInstances: " + sof);
	        throw sof;
	    }
	}

    /**
     * Decodes the data set on every call and matches names case-sensitively, unlike getAttachment.
     * A decode failure, or a null name when any items exist, is logged and reported as false.
     */
    public boolean hasDataItem(String dataItemName)
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.hasDataItem("+ dataItemName + "): Started");
        try
        {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i = 0; i < length; i++)
            {
                if (dataItemName.equals(dataItemNvs[i].name))
                {
        		    Log.println(2, "ArchivedProcessInstanceImpl.hasDataItem(): Completed");
                    return true;
                }
            }
        }
        catch (Exception e)
        {
            swallowException(e,"hasDataItem");
        }
	    Log.println(2, "ArchivedProcessInstanceImpl.hasDataItem(): Completed");
        return false;
    }

    /**
     * Decodes the instance's attachment bytes into name/value pairs. Each pair becomes a reference
     * built from the name and its value string. Any failure is rewrapped as a plain ModelException
     * carrying the cause.
     */
    public AttachmentRef[] getProcessAttachments() throws ModelException
    {
       Log.println(2, "ArchivedProcessInstanceImpl.getProcessAttachments(): Started");
       try
       {
           NameValueSet nvs = NameValueSet.convertNameValueSetFromByteArray(_pis.attachments);
           NameValueStruct[] attachmentNvs = nvs.getAll();
           int size = attachmentNvs.length;
           AttachmentRef[] attachments = new AttachmentRef[size];
           for (int i = 0; i < size; i++)
           {
               attachments[i] = new AttachmentRefImpl(attachmentNvs[i].name,attachmentNvs[i].ve.value);
           }
           Log.println(2, "ArchivedProcessInstanceImpl.getProcessAttachments(): Completed");
           return attachments;
       }
       catch (Exception e)
       {
           ModelException sof = new ModelException(e);
           Log.println(0, "ArchivedProcessInstanceImpl.getProcessAttachments: " + sof);
           throw sof;
       }
    }

    /**
     * Returns null, not an empty array, when decoding or wrapping fails. Each DataItemImpl holds
     * only this instance and the item name.
     */
    public DataItem[] getDataItems()
    {
    	Log.println(2, "ArchivedProcessInstanceImpl.getDataItems(): Started");
    	try
    	{
	        NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
	        int length = dataItemNvs.length;
	        DataItem[] data = new DataItemImpl[length];
	        for (int i = 0; i < length; i++)
	        {
	            data[i] = new DataItemImpl(this, dataItemNvs[i].name);
	        }
	    Log.println(2, "ArchivedProcessInstanceImpl.getDataItems(): Completed");
	        return data;
    	}
		catch (Exception e)
		{
			swallowException(e, "getDataItems");
			Log.println(2, "ArchivedProcessInstanceImpl.getDataItems(): Completed");
			return null;
		}
    }

    /**
     * Returns null in two cases: the name is absent (logged at level 0) or reading fails (logged
     * through swallowException). Matching is case-sensitive.
     */
    public DataItem getDataItem(String dataItemName)
    {
		Log.println(2, "ArchivedProcessInstanceImpl.getDataItem("+ dataItemName + "): Started");
        try
        {
            NameValueStruct[] dataItemNvs = getDataItemsFromProxy();
            int length = dataItemNvs.length;
            for (int i = 0; i < length; i++)
            {
                if (dataItemName.equals(dataItemNvs[i].name))
                {
    			    Log.println(2, "ArchivedProcessInstanceImpl.getDataItem(): Completed");
                    return new DataItemImpl(this, dataItemNvs[i].name);
                }
            }
    		Log.println(0, "ArchivedProcessInstanceImpl.getDataItem: "+dataItemName+"): DataItem not found");
        }
        catch (Exception e)
        {
            swallowException(e,"getDataItem");
        }
		Log.println(2, "ArchivedProcessInstanceImpl.getDataItem(): Completed");
        return null;
    }
    /**
     * Only logs, at level 0, with the instance id and a context. The context is the session
     * context for the simple getters or the method name for lookups. The caller then returns its
     * own default value.
     */
    private void swallowException(Exception e, String context)
    {
    	Log.println(0, "ArchivedProcessInstanceImpl.swallowException: " + processInstanceId + ") in " + context + ": " + e);
    }
	/**
	 * Converts any exception into a ModelInternalException. An existing ModelInternalException
	 * passes through as is. ModelException and IflowException are wrapped with their cause.
	 * Everything else gets code 18350 with an empty parameter. It always throws, but its void
	 * signature means callers still need a return after it.
	 */
	private static void wrapAndThrow(Exception e) throws ModelInternalException
	{
		ModelInternalException newEx = null;
		if (e instanceof ModelInternalException)
		{
			newEx = (ModelInternalException) e;
		}
		else if (e instanceof ModelException)
		{
			newEx = new ModelInternalException(e);
		}
		else if (e instanceof IflowException)
		{
			newEx = new ModelInternalException(e);
		}
		else
		{
			newEx = new ModelInternalException(e, 18350, "");
		}
		throw newEx;
	}

    /**
     * The data set is stored as bytes inside the struct and is decoded again on every call. Any
     * failure, including a null data set, becomes code 18317.
     */
    private NameValueStruct[] getDataItemsFromProxy() throws ModelException
    {
        try
        {
            NameValueSet nvs = NameValueSet.convertNameValueSetFromByteArray(_pis.dataSet.value);
            return nvs.getAll();
        }
        catch (Exception e)
        {
            ModelException sof = new ModelException(18317, e);
            Log.println(0, "ArchivedProcessInstanceImpl.getDataItemsFromProxy: " + sof);
            throw sof;
        }
    }

    /**
     * Returns the latest timer instance of each timer definition.
     */
    public TimerInstance[] getCurrentTimerInstances() throws ModelException {
    	Log.println(2, "ProcessInstanceImpl.getCurrentTimerInstances(): Started");
    	 
		try {
			// Keeps, for each timer definition id, the timer struct with the largest timestamp.
			// Because the comparison is strict, a tie keeps the earlier one. For example,
			// definition 9 with timestamps 100, 250 and 250 keeps the second entry. The result
			// order follows HashMap iteration and is unspecified.
			Map tisMap = new HashMap();
			ProcessInstanceStruct pis = getStruct();
			// _pis and pis are the same object, because getStruct returns the field itself, so the
			// length and the elements come from one array.
			int size = _pis.timers.length;
			for (int i = 0; i < size; i++) {
				Long timerDefId = new Long(pis.timers[i].getTimerDefinitionId());
				TimerInstanceStruct tmpTimerInstStruct = null;
				if (tisMap.containsKey(timerDefId)) {
					tmpTimerInstStruct = (TimerInstanceStruct) tisMap.get(timerDefId);
					if (pis.timers[i].getTimestamp() > tmpTimerInstStruct.getTimestamp()) {
						tisMap.put(timerDefId, pis.timers[i]);
					}
				} else {
					tisMap.put(timerDefId, pis.timers[i]);
				}

			}
			TimerInstance[] tiArray = new TimerInstance[tisMap.size()];
			java.util.Iterator tisItr = tisMap.values().iterator();
			int i = 0;
			while (tisItr.hasNext()) {
				TimerInstanceStruct tiStruct = (TimerInstanceStruct) tisItr.next();

				tiArray[i] = new TimerInstanceImpl(this, tiStruct.getTimerInstanceId(),-1);
				i++;
			}

			Log.println(2, "ProcessInstanceImpl.getCurrentTimerInstances(): Completed");
			return tiArray;
		}
		catch (Exception e) {
			// Every failure here is reported as a ModelException with code 0 wrapping the cause.
			// The two timer-instance methods below do the same.
			ModelException me = new ModelException(0, e);
			Log.println(0, "ProcessInstanceImpl.getCurrentTimerInstances: " + me);
			throw me;
		}
    }

    /**
     * One TimerInstance per archived timer struct, in stored order, including older instances of
     * the same definition.
     */
    public TimerInstance[] getAllTimerInstances() throws ModelException
    {
       Log.println(2, "ProcessInstanceImpl.getAllTimerInstances(): Started");

       try
       {
          ProcessInstanceStruct pis = getStruct();
          int size = pis.timers.length;
          TimerInstance[] tiArray = new TimerInstance[size];
          for (int i = 0; i < size; i++)
          {
             tiArray[i] = new TimerInstanceImpl(this, pis.timers[i].getTimerInstanceId(),-1);
          }
          Log.println(2, "ProcessInstanceImpl.getAllTimerInstances(): Completed");
          return tiArray;
       }
       catch (Exception e)
       {
          ModelException me = new ModelException(0, e);
          Log.println(0, "ProcessInstanceImpl.getAllTimerInstances: " + me);
          throw me;
       }
    }
    
    /**
     * Collects matches in a Vector and copies them into an exact-size array. A definition id with
     * no instances yields an empty array.
     */
    public TimerInstance[] getTimerInstances(long timerDefId) throws ModelException
    {
       Log.println(2, "ProcessInstanceImpl.getTimerInstances("+timerDefId+"): Started");

       try
       {
          ProcessInstanceStruct pis = getStruct();
          int size = pis.timers.length;
          Vector tiVect = new Vector();
          for (int i = 0; i < size; i++)
          {
             if (pis.timers[i].getTimerDefinitionId() == timerDefId)
             {
                TimerInstance ti = new TimerInstanceImpl(this, pis.timers[i].getTimerInstanceId(),-1);
                tiVect.add(ti);
             }
          }
          TimerInstance[] tiArray = new TimerInstance[tiVect.size()];
          tiVect.copyInto(tiArray);
          Log.println(2, "ProcessInstanceImpl.getTimerInstances(): Completed");
          return tiArray;
       }
       catch (Exception e)
       {
          ModelException me = new ModelException(0, e);
          Log.println(0, "ProcessInstanceImpl.getTimerInstances: " + me);
          throw me;
       }
    }

	/**
	 * Type 2 returns every archived comment, so the consumer id passed along is not used. An error
	 * already wrapped with code 31102 is wrapped once more with the same code.
	 */
	public Comment[] getAllComments() throws ModelException {
		Log.println(2, "ArchivedProcessInstanceImpl.getAllComments(): Started");
		try {

			Comment comment[] = getComments(2, _pis.processInstanceId);

			return comment;
		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
	  		Log.println(0, "ArchivedProcessInstanceImpl.getAllComments: " + me);
			throw me;
		}

	}

	public Comment[] getComments() throws ModelException {
		Log.println(2, "ArchivedProcessInstanceImpl.getComments(): Started");
		try {
			// Type 0 keeps only comments whose consumer id equals this instance's id.
			Comment comment[] = getComments(0, _pis.processInstanceId);
			Log.println(2, "ArchivedProcessInstanceImpl.getComments(): Completed");
			return comment;

		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log.println(0, "ArchivedProcessInstanceImpl.getComments(): " + me);
			throw me;
		}

	}

    /**
     * Returns the comments of the given consumer (types 0 and 1) or all comments (type 2);
     * null for any other type.
     */
	Comment[] getComments(int commentType, long consId) throws ModelException {

		Log.println(2, "ArchivedProcessInstanceImpl.getComments(commentType, "+commentType+"consumerId, "+consId+"): Started");

		try {

			// Types 0 and 1 are filtered the same way: matching structs go into a Vector, then
			// into an array, then into CommentImpl wrappers in archive order. For example,
			// consumer ids [42, 7, 42] with consId 42 give two comments, from indexes 0 and 2. A
			// null comment array ends up as code 31102.
			if (commentType == 0 || commentType == 1) {

				Vector commentVect = new Vector();
				for (int i = 0; i < cs.length; i++) {
					if (cs[i].getConsumerId() == consId)
						commentVect.add(cs[i]);
				}

				CommentStruct[] commentStruct = new CommentStruct[commentVect.size()];
				commentVect.copyInto(commentStruct);

				Comment[] comment = new Comment[commentStruct.length];

				for (int i = 0; i < commentStruct.length; i++) {
					comment[i] = new CommentImpl(commentStruct[i]);
				}
				Log.println(2, "ArchivedProcessInstanceImpl.getComments(): Completed");
				return comment;
			} else if (commentType == 2) {
				Comment[] comment = new Comment[cs.length];
				for (int i = 0; i < cs.length; i++) {
					comment[i] = new CommentImpl(cs[i]);
				}
				Log.println(2, "ArchivedProcessInstanceImpl.getComments(): Completed");
				return comment;
			}

		} catch (Exception e) {
			ModelException me = new ModelException(31102, e);
			Log.println(0, "ArchivedProcessInstanceImpl.getComments(): " + me);
			throw me;
		}

		// Only a comment type other than 0, 1 or 2 reaches this line.
		return null;

	}

    /**
	 * Throws if this is a temporary dynamic process instance (type 1),
	 * which does not support the given method.
	 * 
	 * @param methodName
	 * @throws ModelException
	 */
	private void checkDynamicProcessInstanceSupport(String methodName)
			throws ModelException {
		
		// getType returns -1 when the struct read fails, so in that case this check lets the call
		// proceed. The rejected method's name becomes parameter 0 of error 31509.
		if ( getType() == TYPE_DYNAMIC_PROCESS_INSTANCE ) {
			ModelException me = new ModelException(31509) ;
			me.setParam(0, methodName);
			throw me;
		}
	}

    /**
     * The parameter array has three slots but only slot 0 is filled, with the application
     * container id; the other two stay null. The URL itself comes from the session's user agent.
     * Any failure, including a session that is not a WFSessionImpl, is rethrown as a
     * ModelException with code 0.
     */
    public String getProcessURI() throws ModelException {
        Log.println(2, "ArchivedProcessInstanceImpl: getProcessURI(): Started");
        
        String uri = null;
        String[] additionalParameter = new String[3];
        try{
            ProcessInstanceStruct processInstanceStruct = getStruct();
            additionalParameter[0] = Long.toString(processInstanceStruct.applicationContainerId);
            uri =((WFSessionImpl) _wfSession).getUserAgent().getObjectURL(3, processInstanceStruct.processInstanceId, additionalParameter); 
        } catch(Exception e) {
            throw new ModelException(0, e);
        }
        
        Log.println(2, "ArchivedProcessInstanceImpl: getProcessURI(): Completed");
        return uri;
    }

}
