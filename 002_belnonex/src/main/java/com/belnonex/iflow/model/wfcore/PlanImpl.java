package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActivityFlags;
import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.ProcessFlags;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.dataobjects.TriggerTypeValues;
import com.belnonex.iflow.common.exceptions.IflowException;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.event.NtfxEvent;
import com.belnonex.iflow.model.event.PlanEvent;
import com.belnonex.iflow.model.event.PlanListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.PlanSizeCalculator;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.ValidationResultImpl;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.Arrow;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.JavaAction;
import com.belnonex.iflow.model.workflow.JavaActionSet;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;
import com.belnonex.iflow.utilities.XPDLConverter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of the Plan interface.
 * It provides an in-memory representation of the process definition.
 */
public class PlanImpl implements Plan {

    /**
     * The current WFSession.
     */
    private WFSession _wfSession = null;

    /**
     * The unique identifier of the process definition. 
     */
    private long _planId = -1;
    
    /**
     * The proxy of this process definition
     */
    private ProcessDefinitionProxy _pdProxy = null;
    
    /**
     * The context ID for the session.
     */
    private String _context = null;
    
    /*
     * Fields cached when a list of process definition objects is requested
     */
    private String _owner = null;
    /**
     * These fields are filled only when the object comes from a list request, and are cleared on
     * the first proxy connect.
     */
    private String _name = null;
    private String _description = null;
    private String _title = null;
    private String _procOwnerRoleScript = null;
    private String _initScript = null;
    private String _commitScript = null;
    private String _procOwnerRole = null;
    private String _planIdentifier = null;
    /**
     * Set only by populate with filter 15.
     */
    private boolean isArchived = false;
    /**
     * -1 means "not cached"; the getters then read the struct.
     */
    private int _majorVersion = -1;
    private int _minorVersion = -1;
    private int _state = -1;


    /**
     * Counter used when generating UDA identifiers.
     */
    private static int maxId = 1;

    /**
     * Constructs a new process definition object that is not yet stored
     * in the iFlow Server.
     */
    public PlanImpl() {
        Log.println(2, "PlanImpl(): Inside Constructor");
        try {
            // Failures are only logged. The object is still built, but with _pdProxy null and
            // _planId -1.
            _pdProxy = ProcessDefinitionProxy.makeBrandNew();
            _planId = getMyStruct().processDefinitionId;
        } catch (Exception e) {
            swallowException(e, "PlanImpl()");
        }
    }
    
    /**
     * Creates a new PlanImpl object for an archived process definition.
     * @param pds The process definition struct object for the archive process definition.
     */
    public PlanImpl(ProcessDefinitionStruct pds){
    	Log.println(2, "PlanImpl(): Inside Constructor");
    	try {
    		// No session is attached. If the proxy cannot be made, later calls that need to
    		// reconnect fail for lack of a session.
    		_pdProxy = ProcessDefinitionProxy.makeArchivedProcessDefinition(pds);
            _planId = pds.processDefinitionId;
    	}catch(Exception e){
    		swallowException(e, "PlanImpl(pds)");
    	}
    }

    /**
     * Returns the synchronizer object for this plan object
     * @return the plan itself if session is null, the WFSessionImpl synchronizer object otherwise.
     */
    public Object getSynchronizer() {
        // if this plan object is not associated with WFSession then let's use the plan object itself as synchronizer
        if (_wfSession != null)
            return ((WFSessionImpl)_wfSession).getSynchronizer();
        else
            return this;
    }
    /**
     * Get active WFSession
     * @return WFSession object
     */
    public WFSession getSession() {
        return _wfSession;
    }

    /**
     * Creates a new PlanImpl Object based on a
     * process definition id from a given WFSession object.
     *
     * @param       planId The process definition id
     * @param	    wfSession a valid wfSession
     */
    public PlanImpl(long planId, WFSession wfSession) throws ModelInternalException {
        // wfSession must not be null: it is used in this log line before anything else.
        Log.println(2, "PlanImpl(" + planId + ", " + wfSession.getUserName() + "): Inside Constructor");
        _wfSession = wfSession;
        _context = ((WFSessionImpl)_wfSession).getContext();
        _planId = planId;
        try {
            // Any proxy failure surfaces as 10078.
            _pdProxy = ProcessDefinitionProxy.getProxy(_planId, ((WFSessionImpl) _wfSession).getUserAgent(), ((WFSessionImpl) _wfSession).getContext(), ((WFSessionImpl) _wfSession).getSynchronizer());
        }
        catch (Exception e) {
            throw new ModelInternalException(10078, e);
        }
    }

    /**
     * Package private constructor.  Creates a new PlanImpl object.
     *
     * @param pdProxy the ProcessDefinitionProxy for this Plan Object
     * @param wfSession the session
     */
    PlanImpl(ProcessDefinitionProxy pdProxy, WFSession wfSession) throws ModelException {
        Log.println(2, "PlanImpl(): Inside Constructor");
        try {
            Log.println(2, "PlanImpl: PlanImpl(ProcessDefinitionProxy(" + pdProxy + "), WFSession)");
            _wfSession = wfSession;
            _context = ((WFSessionImpl) _wfSession).getContext();
            _pdProxy = pdProxy;
            // The id comes from the proxy's struct, so the proxy must already hold one. Any
            // failure is wrapped as ModelException.
            _planId = getMyStruct().processDefinitionId;
        }
        catch (Exception e) {
            throw new ModelException(e);
        }
    }

    /**
     * This will construct a new PlanImpl object from the given hashtable of values
     * and WFSession. The input parameters for this method can not be null.
     * 
     * @param values The hashtable containing all values from db query
     * @param wfs The wfSession 
     * @param filter The fetch filter that was used to get the values.
     */
    PlanImpl(Hashtable values, WFSession wfs, int filter) {
    	Log.println(2, "PlanImpl(values, wfs, " + filter + "): Inside Constructor");
		_wfSession = wfs;
		_context = ((WFSessionImpl) _wfSession).getContext();
		// values and wfs must not be null. _pdProxy stays null, so the first struct access
		// connects through the session and clears what populate cached.
		populate(values, filter);
    }

    /**
     * A package constructor for creating a new PlanImpl object based only on the fields
     * required for the response to the listPlans request.
     * @param wfs The WFSession this plan belongs to.
     * @param planId The plan id.
     * @param name The plan name.
     * @param state The plan state.
     * @param owner The plan owner.
     * @param majorVersion The plan major version.
     * @param minorVersion The plan minor version.
     */
    PlanImpl(WFSession wfs, long planId, String name, int state, String owner, int majorVersion, int minorVersion) throws ModelInternalException {
        Log.println(2, "PlanImpl(wfs, " + planId + ", " + name + ", " + state + ", " + owner + ", " + majorVersion + ", " + minorVersion + "): Inside Constructor");
        // No proxy is created. The given values serve the getters until the first connect clears
        // them.
        _wfSession = wfs;
        _planId = planId;
        _name = name;
        _state = state;
        _owner = owner;
        _majorVersion = majorVersion;
        _minorVersion = minorVersion;
    }
    
    /**
     * Returns whether process definition has to check the length of the form path.
     */
    public boolean isValidateFormPathLength() {
		Log.println(2, "PlanImpl.isValidateFormPathLength(): Started");		
   	
		// Defaults to true when there is no session, and also when reading the option fails,
		// including a null option value, whose equalsIgnoreCase call throws. A set value other
		// than "true" (in any case) gives false.
		if(_wfSession != null) {
			try {
				if(_wfSession.getServerOption("ValidateFormPathLength").equalsIgnoreCase("true")) {
					Log.println(2, "PlanImpl.isValidateFormPathLength(): Completed");
					return true;
				} else
				{
					Log.println(2, "PlanImpl.isValidateFormPathLength(): Completed");
					return false;
				}
			} catch (Exception ex) { //If any exception occurs just ignore and go with default assumption i.e., return true.
				Log.println(2, "PlanImpl.isValidateFormPathLength(): Completed");
				return true;
			}
		} else {
			Log.println(2, "PlanImpl.isValidateFormPathLength(): Completed");
			return true;
		}
    }
    
    /**
     * A helper method to grab the struct object of an activity from this plan definition.
     * @param myNodeId The node id; -1 creates a new struct.
     */
    public ActivityDefinitionStruct getNodeStruct(long myNodeId) throws ModelInternalException {
        Log.println(2, "PlanImpl.getNodeStruct(" + myNodeId + "): Started");
    	ActivityDefinitionStruct mads = null;
        ProcessDefinitionStruct mpds = getMyStruct();
        int mlenth = mpds.activityDefinitions.length;
        for (int i = 0; i < mlenth; i++) {
            if (mpds.activityDefinitions[i].activityDefinitionId == myNodeId) {
                /* Found node */
                mads = mpds.activityDefinitions[i];
                break;
            }
        }

        // Special case for constructing an entirely new node
        if (myNodeId == -1) 
            mads = new ActivityDefinitionStruct(_planId);

        // An id of -1 yields a new struct tied to this plan's id but not added to the plan. Any
        // other id that is not found raises 18305 with that id.
        if (mads == null) {
            ModelInternalException mie = new ModelInternalException(18305);
            mie.setParam(0, myNodeId);
            throw mie;
        }
        Log.println(2, "PlanImpl.getNodeStruct(): Completed");
        return mads;
    }
    /**
     * This method will retrieve the ProcessDefinitionStruct object from this PlanImpl.
     */
    public ProcessDefinitionStruct getMyStruct() throws ModelInternalException {
        Log.println(2, "PlanImpl.getMyStruct(): Started");
        try {
            assertConnectedToProxy();
            Log.println(2, "PlanImpl.getMyStruct(): Completed");
            // Code that changes the definition writes into the struct returned here and does not
            // pass it back to the proxy afterwards. Any failure, an unconnectable proxy included,
            // is wrapped as ModelInternalException.
            return _pdProxy.getAllDetails(null);
        } catch (Exception e) {
            Log.println(2, "PlanImpl.getMyStruct(): Completed");
            throw new ModelInternalException(e);
        }
    }

    /**
     * Returns the proxy. If the pd was not already connected, a connect will occur.
     * @return the ProcessDefinitionProxy
     */
    ProcessDefinitionProxy getProxy() throws ModelException {
        Log.println(2, "PlanImpl.getProxy(): Started");
        // Connects first, so the returned proxy is never the unconnected null of a list-built
        // object.
        assertConnectedToProxy();
        Log.println(2, "PlanImpl.getProxy(): Completed");
        return _pdProxy;
    }

    /**
     * Wraps the given exception in a ModelInternalException and throws it.
     *
     * @param e the exception
     */
    private static void wrapAndThrow(Exception e) throws ModelInternalException {
        ModelInternalException newEx = null;

        // A ModelInternalException passes through unchanged. ModelException and IflowException are
        // wrapped as ModelInternalException; anything else is wrapped with 18350. The method
        // always throws.
        if (e instanceof ModelInternalException)
            newEx = (ModelInternalException) e;
        else
            if (e instanceof ModelException)
                newEx = new ModelInternalException(e);
            else
                if (e instanceof IflowException)
                    newEx = new ModelInternalException(e);
                else
                    //wrap it up in a ModelInternalExc
                    newEx = new ModelInternalException(e, 18350, "");

        throw newEx;
    }

    /**
     * Logs an exception that is not passed on.
     *
     * @param e the exception
     * @param context the method in which the exception occurred
     */
    private void swallowException(Exception e, String context) {
        // Swallowed exceptions are logged at level 0 with the plan id and the calling method.
        Log.println(0, "PlanImpl.swallowException:(id=" + _planId + ") in " + context + ": " + e);
    }


    /**
     * Returns the id of the plan.
     * @return the plan id
     */
    public long getId() {
        return _planId;
    }

    /**
     * Gets the name of this process definition.
     *
     * @return the name of the process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setName(String)
     */
    public String getName() {
        Log.println(2, "PlanImpl.getName(): Started");
        
        // _name is set only by the list constructors and populate. For those objects the first
        // proxy connect clears it, and from then on the struct's label is read. The other cached
        // getters follow the same rule.
        if(_name != null) {
        	Log.println(2, "PlanImpl.getName(): Completed");
        	return _name;
        }
        
        String name = null;
        try {
            name = getMyStruct().label;
        }
        catch (Exception e) {
            swallowException(e, "getName()");
        }
        Log.println(2, "PlanImpl.getName(): Completed");
        return name;
    }
    
    /**
     * Gets the title of this process definition.
     *
     * @return the title of the process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setTitle(String)
     */
    public String getTitle() {
        Log.println(2, "PlanImpl.getTitle(): Started");
        
        if(_title != null) {
        	Log.println(2, "PlanImpl.getTitle(): Completed");
        	return _title;
        }
        
        String title = null;
        try {
            title = getMyStruct().title;
        }
        catch (Exception e) {
            swallowException(e, "getTitle()");
        }
        Log.println(2, "PlanImpl.getTitle(): Completed");
        return title;
    }

    /**
     * Gets the description of this process definition.
     *
     * @return the description of the process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setDesc(String)
     */
    public String getDesc() {
        Log.println(2, "PlanImpl.getDesc(): Started");
        
        if(_description != null) {
        	Log.println(2, "PlanImpl.getDesc(): Completed");
        	return _description;
        }
        
        String description = null;
        try {
            description = getMyStruct().description;
        }
        catch (Exception e) {
            swallowException(e, "getDesc()");
        }
        Log.println(2, "PlanImpl.getDesc(): Completed");
        return description;
    }
    
    /**
     * Gets the major version of this process definition.
     *
     * @return the major version of this process definition. ie majorversion.minorversion
     */
    public int getMajorVersion() {
        Log.println(2, "PlanImpl.getMajorVersion(): Started");
        
        if(_majorVersion != -1) {
        	Log.println(2, "PlanImpl.getMajorVersion(): Completed");
        	return _majorVersion;
        }
        
        int majorVersion = -1;
        try {
            majorVersion = getMyStruct().majorVersion;
        }
        catch (Exception e) {
            swallowException(e, "getMajorVersion()");
        }
        Log.println(2, "PlanImpl.getMajorVersion(): Completed");
        return majorVersion;
    }

    /**
     * Gets the minor version of this process definition.
     *
     * @return the minor version of this process definition. ie majorversion.minorversion
     */
    public int getMinorVersion() {
        Log.println(2, "PlanImpl.getMinorVersion(): Started");
        
        if(_minorVersion != -1) {
        	Log.println(2, "PlanImpl.getMinorVersion(): Completed");
        	return _minorVersion;
        }
        
        int minorVersion = -1;
        try {
            minorVersion = getMyStruct().minorVersion;
        }
        catch (Exception e) {
            swallowException(e, "getMinorVersion()");
        }
        Log.println(2, "PlanImpl.getMinorVersion(): Completed");
        return minorVersion;
    }

    /**
     * Sets the name for this process definition. This method does not change
     * the name associated with this process definition in the iFlow Repository.
     * Names longer than 64 characters are rejected.
     *
     * @param name The name of the process definition
     */
    public void setName(String name) throws ModelInternalException {
        Log.println(2, "PlanImpl.setName(" + name + "): Started");
        try {
        	// validateName refuses null, blank names and the characters \ / : * ? " < > |. Its
        	// error is rewrapped as 19508.
        	validateName(name, false);
        } catch(ModelException me) {
            ModelInternalException sof = new ModelInternalException(19508,me);
            Log.println(0, "PlanImpl:setName: " + sof);
            throw sof;
        }

    	// Names over 64 characters are refused with 18043 before edit mode is checked, so this
    	// applies even when the plan is not being edited.
    	if (name.length() > 64) {
    		ModelInternalException sof = new ModelInternalException(18043);
    		sof.setParam(0, "ibpm18043.param.17");
    		sof.setParam(1, name);
    		sof.setParam(2, Integer.toString(64));
    		Log.println(0, "PlanImpl: setName: " + sof);
    		throw sof;
    	}
        try {
            // The name is written only in edit mode. Otherwise 20016 is raised and wrapped by the
            // catch below.
            if (!isInEditMode()) {
                throw new ModelException(20016);
            }
            if (name.length() > 64) {
                ModelException sof = new ModelException(18040);
                sof.setParam(0, "ibpm18043.param.17");
                sof.setParam(1, name);
                sof.setParam(2, Integer.toString(64));
                Log.println(0, "PlanImpl.setName: " + sof);
                name = name.substring(0, 64);
            }
            getMyStruct().label = name;
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }

        Log.println(2, "PlanImpl.setName(): Completed");
    }

    /**
     * Sets the description for this process definition. This method 
     * does not change this in the iFlow Repository.
     *
     * @param description The description for this process definition
     */
    public void setDesc(String description) throws ModelInternalException {
        Log.println(2, "PlanImpl.setDesc(" + description + "): Started");
        if (description == null) {
            ModelInternalException sof = new ModelInternalException(19508);
            Log.println(0, "PlanImpl:setDesc: " + sof);
            throw sof;
        }
        // Descriptions are limited to 256 characters. Null and over-long values are refused before
        // edit mode is checked.
        if (description.length() > 256) {
            ModelInternalException sof = new ModelInternalException(18043);
            sof.setParam(0, "ibpm18043.param.18");
    		sof.setParam(1, description);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "PlanImpl.setDesc: " + sof);
            throw sof;
        }
        try {
            if (!isInEditMode()) {
                throw new ModelException(20016);
            }
            getMyStruct().description = description;
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }

        Log.println(2, "PlanImpl.setDesc(): Completed");
    }
    
    /**
     * Sets the title for this process definition. This method 
     * does not change this in the iFlow Repository.
     *
     * @param title The title for this process definition
     */
    public void setTitle(String title) throws ModelInternalException {
        synchronized(getSynchronizer()) {
	        Log.println(2, "PlanImpl.setTitle(" + title + "): Started");
	        // Null is refused with 19508. Titles over 128 characters are refused with 18043,
	        // before edit mode is checked.
	        if (title == null) {
	            ModelInternalException sof = new ModelInternalException(19508);
	            Log.println(0, "PlanImpl.setTitle: " + sof);
	            throw sof;
	        }
	        if (title.length() > 128) {
	            ModelInternalException sof = new ModelInternalException(18043);
	            sof.setParam(0, "ibpm18043.param.19");
	    		sof.setParam(1, title);
	            sof.setParam(2, Integer.toString(128));
	            Log.println(0, "PlanImpl.setTitle: " + sof);
	            throw sof;
	        }
	        try {
	            if (!isInEditMode()) {
	                throw new ModelException(20016);
	            }
	            getMyStruct().title = title;
	        }
	        catch (Exception e) {
	            throw new ModelInternalException(e);
	        }
	
	        Log.println(2, "PlanImpl.setTitle(): Completed");
        }
    }

    /**
     * Sets this process definition into edit mode.  No other changes to
     * the process definition will be reflected in the iFlow Server unless
     * commitEdit() is invoked.
     *
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#commitEdit()
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#cancelEdit()
     */
    public void startEdit() throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "PlanImpl: startEdit(): Started");
        try {
            assertConnectedToProxy();
            _pdProxy.edit(_context);
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }
        // Event 2013 is sent only after the proxy call succeeds. Reconnection sends the same event
        // so listeners flush their objects.
        fireEvent(2013, this, 0);
        Log.println(2, "PlanImpl: startEdit(): Completed");
    }

    /**
     * Causes this process definition to release its lock on the process definition
     * in the iFlow Repository without committing any changes.
     *
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#commitEdit()
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#startEdit()
     */
    public void cancelEdit() throws ModelInternalException, WFServerException, WFInternalException {
        Log.println(2, "PlanImpl: cancelEdit(): Started");
        try {
            assertConnectedToProxy();
            _pdProxy.cancel(_context);
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }
        fireEvent(2013, this, 0);
        Log.println(2, "PlanImpl: cancelEdit(): Completed");
    }

    /**
     * Causes this process definition to commit its changes to the 
     * iFlow Repository after checking the size of the process definition.
     *
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#cancelEdit()
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#startEdit()
     */
    public void commitEdit() throws WFServerException, WFInternalException, ModelInternalException {
        Log.println(2, "PlanImpl: commitEdit(): Started");
        try {
        	// The size check runs before the commit. An oversized definition raises 18044,
        	// wrapped, and the commit is not reached.
        	validateProcessDefinitionSize();
            _pdProxy.commit(_context);
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }
        Log.println(2, "PlanImpl: commitEdit(): Completed");
    }

    /**
     * Returns true if this process definition is currently 
     * in edit mode.  If an error occurs this method returns false.
     *
     * @return true, if this process definition is in edit mode
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#startEdit()
     */
    public boolean isInEditMode() {
        Log.println(2, "PlanImpl: isInEditMode(): Started");
        boolean editMode = false;
        try {
            assertConnectedToProxy();
        	Log.println(2, "PlanImpl: isInEditMode(): Completed");
            // Any failure, an unconnectable proxy included, reads as "not in edit mode". Setters
            // then report 20016 instead of the underlying error.
            return _pdProxy.isInEditMode(_context);
        }
        catch (Exception e) {
            swallowException(e, "isInEditMode()");
        }
        Log.println(2, "PlanImpl: isInEditMode(): Completed");
        return editMode;
    }
    
    /**
     * Returns true if this process definition is locked by some other session.
     *
     * @return true, if this process definition is locked
     */
    public boolean isLockedByOthers() throws ModelException {
    	Log.println(2, "PlanImpl: isLockedByOthers(): Started");
        try {
        	assertConnectedToProxy();
            Log.println(2, "PlanImpl: isLockedByOthers(): Completed");
            return _pdProxy.isLockedByOthers();
        }
        catch (Exception e) {
            // Unlike isInEditMode, a failure here raises 10466 rather than answering false.
            ModelException me = new ModelException(10466, e);
            Log.println(2, "PlanImpl: isLockedByOthers(): Completed");
            throw me;
        }
    }

    /**
     * Returns true if this plan has any changes such as property changes on the
     * plan level, any nodes and triggers are added, or removed or any node and trigger property
     * changes.
     */
    public boolean isPlanChanged() throws ModelInternalException, WFInternalException, WFServerException {
        Log.println(2, "PlanImpl: isPlanChanged(): Started");
        try {
            assertConnectedToProxy();
            Log.println(2, "PlanImpl: isPlanChanged(): Completed");
            return _pdProxy.isPlanChanged();
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl: isPlanChanged():" + e);
            wrapAndThrow(e);
        }
        Log.println(2, "PlanImpl: isPlanChanged(): Completed");
        return false;
    }

    /**
     * Saves a copy of this process definition with a new name.
     *
     * @param templateName The new name of the process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setName(String)
     */
    public Plan saveAs(String templateName) throws ModelInternalException, WFInternalException, WFServerException {
        Log.println(2, "PlanImpl: saveAs(" + templateName + "): Started");
        try {
        	validateName(templateName, false);
        } catch(ModelException me) {
            ModelInternalException sof = new ModelInternalException(19508,me);
            Log.println(0, "PlanImpl:saveAs: " + sof);
            throw sof;
        }

        try {
	        // Names over 64 characters fail with 18043, which the catch below wraps as
	        // ModelInternalException.
	        if (templateName.length() > 64) {
	            ModelException sof = new ModelException(18043);
	            sof.setParam(0, "ibpm18043.param.17");
	    		sof.setParam(1, templateName);
	            sof.setParam(2, Integer.toString(64));
	            Log.println(0, "PlanImpl: saveAs: " + sof);
	            throw sof;
	        }
            validateProcessDefinitionSize();
            // The copy is taken after the name and size checks; this plan and its proxy are left
            // unchanged.
            ProcessDefinitionStruct newPds = getMyStruct().cloneStruct();
            newPds.label = templateName;
            // The copy starts at version 0.0.
            newPds.majorVersion = 0;
            newPds.minorVersion = 0;
            // For state 1, a copy made by a session user other than the owner becomes owned by
            // that user. For other states the original owner is kept.
            if (newPds.state == 1) 
            {
	            String sessionUser = _wfSession.getUserName();
	            //If sessionOwner is not owner then it is just a copy;
	            if (!sessionUser.equals(newPds.owner)) {
	            	newPds.owner = sessionUser;
	            }
            }
            
            ProcessDefinitionProxy newProxy = ProcessDefinitionProxy.makeNew(newPds, ((WFSessionImpl) _wfSession).getUserAgent(), ((WFSessionImpl) _wfSession).getContext(), ((WFSessionImpl) _wfSession).getSynchronizer());
            // The new definition is committed straight away, with an empty context.
            newProxy.commit("");
            Plan newPlan = new PlanImpl(newProxy, _wfSession);
     
            Log.println(2, "PlanImpl: saveAs(): Completed");
            return newPlan;
        }
        catch (Exception e) {
            Log.println(2, "PlanImpl: saveAs(): Completed");
            throw new ModelInternalException(e);
        }
    }

    /**
     * Add a process definition listener to the process definition object.
     * The process definition listener is notified of various change events that occur
     * with the process definition object.
     *
     * @param listener The listener object to be notified
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removePlanListener(PlanListener)
     */
    public void addPlanListener(PlanListener listener) throws WFInternalException, WFServerException, ModelInternalException {
        Log.println(2, "PlanImpl: addPlanListener(): Started");
        Log.println(2, "PlanImpl: addPlanListener(" + listener + ")");
        if (listener == null) {
            Log.println(0, "PlanImpl: addPlanListener(listener) invalid listener parameter: " + listener);
            ModelInternalException me = new ModelInternalException(19508);
    		me.setParam(0, "ibpm19508.param.11");
            String sListener = null;
            if (sListener != null)
                sListener = listener.toString();
            me.setParam(1, sListener);
            throw me;
        }

        try {
            assertConnectedToProxy();
            _pdProxy.addPlanListener(listener);
        }
        catch (Exception e) {
            throw new ModelInternalException(e);
        }
        // Flush out all plan element objects
        fireEvent(2013, this, 0);
        Log.println(2, "PlanImpl: addPlanListener(): Completed");
    }

    /**
     * Removes a process definition listener from a process definition object.
     * No events will be delivered to this listener.
     *
     * @param listener The listener to be removed
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addPlanListener(PlanListener)
     */
    public void removePlanListener(PlanListener listener) {
        Log.println(2, "PlanImpl: removePlanListener(): Started");
        if (listener == null)
            Log.println(0, "PlanImpl: addPlanListener invalid listener parameter: " + listener);
        try {
            // A null listener is only logged and is still passed on; any failure is swallowed.
            _pdProxy.removePlanListener(listener);
        }
        catch (Exception e) {
            swallowException(e, "removePlanListener()");
        }
        Log.println(2, "PlanImpl: removePlanListener(): Completed");
    }


    /**
     * Connects to the process definition proxy if not connected yet.
     */
    private void assertConnectedToProxy() throws ModelException {
        try {
            // Only objects built from list results, or whose proxy creation failed, reach this
            // branch. Their cached list fields are cleared so the getters read the freshly loaded
            // struct. Listeners then receive event 2013, the event the comments below describe as
            // a flush.
            if (_pdProxy == null) {
                // _pdProxy is assigned before fireEvent runs below. fireEvent calls this method
                // again and finds the proxy set, so the two calls do not recurse into each other;
                // assigning after the event would break that. Connecting needs a session: with
                // _wfSession null this line fails and the failure surfaces as a ModelException.
                _pdProxy = ProcessDefinitionProxy.getProxy(_planId, ((WFSessionImpl) _wfSession).getUserAgent(), ((WFSessionImpl) _wfSession).getContext(), ((WFSessionImpl) _wfSession).getSynchronizer());

                // Clear the cached list fields
                initListNtfxObjectFields();

                // Now fire an event to the plan listeners to flush their objects
                fireEvent(2013, this, 0);
            }
        }
        catch (Exception e) {
            throw new ModelException(e);
        }
    }
    
    /**
     * Resets the cached list fields to their unintialised state.  Used when reconnecting
     */
    private void initListNtfxObjectFields() {

	 	_owner = null;
	    _name = null;
	    _description = null;
	    _title = null;
	    _procOwnerRoleScript = null;
	    _initScript = null;
	    _commitScript = null;
	    _procOwnerRole = null;
	    _planIdentifier = null;
	    isArchived = false;
	    _majorVersion = -1;
	    _minorVersion = -1;
	    _state = -1;

    }

    /**
     * Adds an arrow between the source and target nodes.
     *
     * @param arrowName The name of the arrow.
     * @param sourceNode The source node (activity) of the arrow.  
     * @param targetNode The target node (activity) of the arrow.
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getIncomingArrows(Node)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getOutgoingArrows(Node)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeArrow(long)
     */
    public Arrow addArrow(String arrowName, Node sourceNode, Node targetNode) throws ModelException {
        synchronized (getSynchronizer()) {
	        String srcName = sourceNode == null ? null : sourceNode.getName();
	        String tgtName = targetNode == null ? null : targetNode.getName();
	        Log.println(2, "PlanImpl: addArrow(" + arrowName + ", " + srcName + ", " + tgtName + "): Started");
	
	        if (sourceNode == null) {
	            ModelException sof = new ModelException(19508);
	            Log.println(0, "PlanImpl.addArrow: " + sof);
	            throw sof;
	        }
	        if (targetNode == null) {
	            ModelException sof = new ModelException(19508);
	            Log.println(0, "PlanImpl.addArrow: " + sof);
	            throw sof;
	        }
	
	        // Direction rules: a type 1 node cannot start an arrow (18079), and a type 0 node
	        // cannot end one (18078). These checks run before the name is validated.
	        if (sourceNode.getType() == Node.TYPE_EXIT) {
	                ModelException sof = new ModelException(18079);
	                Log.println(0, "PlanImpl.addArrow: " + sof);
	                throw sof;
	        }
	        if (targetNode.getType() == Node.TYPE_START) {
	                ModelException sof = new ModelException(18078);
	                Log.println(0, "PlanImpl.addArrow: " + sof);
	                throw sof;
	        }
	            
	        try {
	            try {
	                // Name errors become 19508, and the outer catch then wraps them again as
	                // 18027.
	                ArrowImpl.validateArrowName(arrowName);
	            }
	            catch (Exception e) {
	                throw new ModelException(19508, e);
	            }
	
	            assertConnectedToProxy();
	            ArrowDefinitionStruct ads = new ArrowDefinitionStruct();
	            ads.label = arrowName;
	            ads.srcActivityDefinitionId = sourceNode.getNodeId();
	            ads.targetActivityDefinitionId = targetNode.getNodeId();
	
	            // The arrow definition is stored before the branch spec and voting rule are added.
	            // If either of those throws, the definition stays stored and the caller sees
	            // 18027.
	            long arrowId = _pdProxy.addArrowDefinition(ads, "");
	            
	        	// The source node's branch spec and voting rule are added under the arrow's name;
	        	// removeArrow deletes them by the same name.
	        	if (sourceNode.supportConditionSpec() ) {
	        		((NodeImpl) sourceNode).addBranchSpecForArrow(arrowName);
	        	}
	
	        	if (sourceNode.supportVoting()) {
	        		((NodeImpl) sourceNode).addVotingRuleForArrow(arrowName);
	        	}
	        	
	            ArrowImpl arrow = new ArrowImpl(this, arrowId);
	            fireEvent(2007, arrow, 2);
	
	            Log.println(2, "PlanImpl: addArrow(): Completed");
	            return arrow;
	        }
	        catch (Exception e) {
	            Log.println(2, "addArrow:" + e);
	            throw new ModelException(18027, e);
	        }
        }
    }

    /**
     * Gets an arrow in this process definition by specifying the arrow's unique
     * identifier.
     *
     * @param arrowId The unique identifier of the arrow
     * @return the arrow with the specified id, or null if it is not found
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeArrow(long)
     */
    public Arrow getArrow(long arrowId) {
        Log.println(2, "PlanImpl: getArrow(" + arrowId + "): Started");
        try {
            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            for (int i = 0; i < pds.arrowDefinitions.length; i++) {
                if (pds.arrowDefinitions[i].arrowDefinitionId == arrowId) {
                    return (Arrow) new ArrowImpl(this, arrowId);
                }
            }
            // Not found is thrown and caught right below, so the caller gets null either way.
            throw new ModelException(18306L, Long.toString(arrowId));
        }
        catch (Exception e) {
            swallowException(e, "getArrow");
        }
        Log.println(2, "PlanImpl: getArrow(): Completed");
        return null;
    }

    /**
     * Gets the specified node's incoming arrows defined by this 
     * process definition.
     *
     * @param node The node's incoming arrows to retrieve
     * @return an array of incoming arrows associated with the node in this process definition, null on error
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getOutgoingArrows(Node)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addArrow(String, Node, Node)
     */
    public Arrow[] getIncomingArrows(Node node) {
        // node must not be null, because its name is read before the try. With no matching arrows
        // the result is an empty array; null means a failure.
        Log.println(2, "PlanImpl: getIncomingArrows(" + node.getName() + "): Started");
        Arrow[] aArray = null;
        try {
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            ArrowDefinitionStruct[] arrows = pds.arrowDefinitions;
            Vector inArrows = new Vector();
            for (int i = 0; i < arrows.length; i++) {
                if (node.getNodeId() == arrows[i].targetActivityDefinitionId) {
                    Arrow arrow = new ArrowImpl(this, arrows[i].arrowDefinitionId);
                    inArrows.addElement(arrow);
                }
            }
            aArray = new Arrow[inArrows.size()];
            inArrows.copyInto(aArray);
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl: getIncomingArrows(): " + e);
        }

        Log.println(2, "PlanImpl: getIncomingArrows(): Completed");
        return aArray;
    }
    
    /**
     * Gets the specified node's outgoing arrows defined by this
     * process definition.
     *
     * @param node The node's outgoing arrows to retrieve
     * @return an array of outgoing arrows associated with the node in this process definition, null on error
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getIncomingArrows(Node)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addArrow(String, Node, Node)
     */
    public Arrow[] getOutgoingArrows(Node node){
        Log.println(2, "PlanImpl: getOutgoingArrows(" + node.getName() + "): Started");
        Arrow[] aArray = null;
        try {
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            ArrowDefinitionStruct[] arrows = pds.arrowDefinitions;
            Vector outArrows = new Vector();
            for (int i = 0; i < arrows.length; i++) {
                if (node.getNodeId() == arrows[i].srcActivityDefinitionId) {
                    Arrow arrow = new ArrowImpl(this, arrows[i].arrowDefinitionId);
                    outArrows.addElement(arrow);
                }
            }
            aArray = new Arrow[outArrows.size()];
            outArrows.copyInto(aArray);
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl: getOutgoingArrows(): " + e);
        }

        Log.println(2, "PlanImpl: getOutgoingArrows(): Completed");
        return aArray;
    }

    /**
     * Gets all of the arrows defined by this process definition.
     *
     * @return an array of arrows defined by this process definition, null on error
     */
    public Arrow[] getArrows() {
        Log.println(2, "PlanImpl: getArrows(): Started");
        Arrow[] arrowDefArray = null;
        try {
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            int size = pds.arrowDefinitions.length;
            arrowDefArray = new ArrowImpl[size];
            for (int i = 0; i < size; i++) {
                arrowDefArray[i] = new ArrowImpl(this, pds.arrowDefinitions[i].arrowDefinitionId);
            }
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl: getArrows():" + e);
        }
        Log.println(2, "PlanImpl: getArrows(): Completed");
        return arrowDefArray;
    }

    /**
     * Removes the specified arrow from this process definition.
     *
     * @param id The id of the arrow to be removed.
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addArrow(String, Node, Node)
     */
    public void removeArrow(long id) throws ModelInternalException, WFServerException, WFInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: removeArrow(" + id + "): Started");
	        try {
	            assertConnectedToProxy();
	            // For an unknown id getArrow returns null, the next line fails, and that failure
	            // reaches the caller as ModelInternalException.
	            Arrow arrow = getArrow(id);
	            // The source node and the name are read before the definition is deleted, because
	            // the cleanup of the branch spec and voting rule below needs both.
	            Node sourceNode = arrow.getSourceNode();
	            String arrowName = arrow.getName();
	            
	            _pdProxy.deleteArrowDefinition(id, null);
	        	if (sourceNode.supportConditionSpec() ) {
	        		((NodeImpl) sourceNode).deleteBranchSpecForArrow(arrowName);
	        	}
	        	if (sourceNode.supportVoting()) {
	        		((NodeImpl) sourceNode).deleteVotingRuleForArrow(arrowName);
	        	}
	            fireEvent(2009, arrow, 2);
	        }
	        catch (Exception e) {
	            Log.println(2, "PlanImpl: removeArrow(): Completed");
	            throw new ModelInternalException(e);
	        }
        }
    }

    /**
     * A convenience method to construct the node object for a supported node type.
     * @param actDefId The activity definition id of the current node.
     * @param nodeType The type of the node.
     * @return The node object.
     */
    Node constructNode(long actDefId, int nodeType) throws ModelException {
        Log.println(2, "PlanImpl: constructNode(" + actDefId + ", " + nodeType + "): Started");
        Node node = null;
        // Types 0 to 14 except 3 map to NodeImpl; type 3 and any other value is refused with
        // 18065. Type 14 is built here even though addNode refuses to create it, so existing nodes
        // of that type still load.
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
	        	node = new NodeImpl(this, actDefId);
	        	Log.println(2, "PlanImpl: constructNode(): Completed");
	            return node;
	        default:
	            throw new ModelException(18065L, Integer.toString(nodeType));
        }
    }

    /**
     * Adds a new node of the given type to this process definition.
     *
     * @param name The node name
     * @param nodeType The node type - see Node
     * @return the new node
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeNode(long)
     */
    public Node addNode(String name, int nodeType) throws ModelInternalException, WFServerException, WFInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: addNode(" + name + ", " + nodeType + "): Started");
	        // A session is required, among other things for reading the server option below.
	        if (_wfSession == null) {
	            Log.println(0, "PlanImpl.addNode: Could not add node to the Process Definition. User not logged in");
	            ModelInternalException innerMie = new ModelInternalException(10101);
		        throw new ModelInternalException(18838, innerMie);
	        }
	        try {
	            String methodName = "addNode";
	            // Type 14 is refused before the name and type are validated.
	            checkDynamicNodeInstanceSupport(methodName, nodeType);
	            
	            try {
	                NodeImpl.validateNodeName(name);
	                NodeImpl.validateNodeType(nodeType);
	            } catch(Exception e) {
	            	throw new ModelException(e, 19508L, "");
	            }
	            
	            assertConnectedToProxy();
	
	            ActivityDefinitionStruct ads = new ActivityDefinitionStruct();
	            ads.label = name;
	            ads.activityTypeId = nodeType;
	            // the node type must be set before the default private data is requested
	            ads.privateData = NodeImpl.getDefaultPrivateData(nodeType);
	            
	            // Types 2 and 13 take their expand-groups flag from the server option
	            // SupportGroupWorkItem, parsed as a Boolean: only "true" in any case sets it, and
	            // null or any other text clears it. Type 10 always has the flag cleared.
	            if (ads.activityTypeId == 2 ||
	                    ads.activityTypeId == 13) {
	                    String propSupportGroupWI = _wfSession.getServerOption("SupportGroupWorkItem");
	                    boolean supportGroupWI = new Boolean(propSupportGroupWI).booleanValue();
	                    ads.flags = ActivityFlags.setForExpandGroups(ads.flags, supportGroupWI);
		            }else if (ads.activityTypeId == 10) {
		                ads.flags = ActivityFlags.setForExpandGroups(ads.flags, false);
		            }
	            
	
	            long actDefId = _pdProxy.addActivityDefinition(ads, null);
	            Node node = constructNode(actDefId, nodeType);
	
	            // Event 2001 fires only after the activity is stored and the node object is built.
	            fireEvent(2001, node, 1);
	
	            Log.println(2, "PlanImpl: addNode(): Completed");
	            return node;
	        }
	        catch (Exception e) {
               throw new ModelInternalException(e);
           }
        }
    }

    /**
     * Adds a copy of a node of this process definition to this process definition.
     *
     * @param myNode The fully defined source node.
     * @return the copied node
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeNode(long)
     */
    public Node addNode(Node myNode) throws ModelException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: addNode(): Started");
	        if (myNode == null) {
	            ModelException mie = new ModelException(19508);
	            Log.println(0, "PlanImpl.addNode: " + mie);
	            throw mie;
	        }
	        String methodName = "addNode";
	        checkDynamicNodeInstanceSupport(methodName, myNode.getType());

	        Log.println(2, "PlanImpl: addNode(myNode) - name is " + myNode.getName() + ", type is " + myNode.getType() + ")");
	
	        try {
	            assertConnectedToProxy();
	            boolean nodeOfThisPD = false;
				ProcessDefinitionStruct pds = getMyStruct();
	            for (int i = 0; i < pds.activityDefinitions.length; i++) {
	                if (pds.activityDefinitions[i].activityDefinitionId == myNode.getNodeId()) {
	                    /* Found node */
	                    nodeOfThisPD = true;
	                    break;
	                }
	            }
	            // Only nodes of this plan can be copied. Any other node raises 18326 with the
	            // node's name and this plan's id.
	            if (!nodeOfThisPD) {
	                ModelException mie = new ModelException(18326);
	                mie.setParam(0, myNode.getName());
	                mie.setParam(1, pds.processDefinitionId);
	                throw mie;
	            }
	
	            // Construct and add the new node
	            ActivityDefinitionStruct myads = ((NodeImpl) myNode).getMyStruct();
	            // The clone becomes a top-level node (parent -1), whatever block the source node
	            // was in.
	            ActivityDefinitionStruct ads = myads.cloneStruct();
	            // Set the parentid to be no block
	            ads.parentActDefId = -1;
	            long actDefId = _pdProxy.addActivityDefinition(ads, null);
	            Node node = constructNode(actDefId, myNode.getType());
	            fireEvent(2001, node, 1);
	
	            Log.println(2, "PlanImpl: addNode(): Completed");
	            return node;
	
	        }
	        catch (Exception e) {
	            // ModelExceptions pass through unchanged so their codes reach the caller.
	            if(e instanceof ModelException)
	            	throw (ModelException)e;
	            
	            throw new ModelException(e);
	        }
        }
    }

    /**
     * Gets all of the nodes in this process definition.
     *
     * @return an array of nodes defined by this process definition, null on error.
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getNode(long)
     */
    public Node[] getNodes() {
        Log.println(2, "PlanImpl: getNodes(): Started");
        Node[] nodes = null;
        try {
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            int size = pds.activityDefinitions.length;
            nodes = new NodeImpl[size];
            for (int i = 0; i < size; i++) {
                long actId = pds.activityDefinitions[i].activityDefinitionId;
                int nodeType = (int) pds.activityDefinitions[i].activityTypeId;
                nodes[i] = constructNode(actId, nodeType);
            }
        }
        catch (Exception e) {
            swallowException(e, "getNodes");
        }
        Log.println(2, "PlanImpl: getNodes(): Completed");
        return nodes;
    }

    /**
     * Gets the node with the specified id from this process definition.
     *
     * @param nodeId The unique node identifier within this process definition
     * @return the node with the specified id, or null if it is not found
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getNodeStruct(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeNode(long)
     */
    public Node getNode(long nodeId) {
        Log.println(2, "PlanImpl: getNode(" + nodeId + "): Started");
        try {
            assertConnectedToProxy();

            ProcessDefinitionStruct pds = getMyStruct();
            for (int i = 0; i < pds.activityDefinitions.length; i++) {
                if (pds.activityDefinitions[i].activityDefinitionId == nodeId) {
                    /* Found node */
                    int nodeType = (int) pds.activityDefinitions[i].activityTypeId;
                    return constructNode(nodeId, nodeType);
                }
            }
            // Not found is thrown and caught right below, so the caller gets null either way.
            throw new ModelException(18305L, Long.toString(nodeId));
        }
        catch (Exception e) {
            swallowException(e, "getNode");
        }
        Log.println(2, "PlanImpl: getNode(): Completed");
        return null;
    }

    /**
     * Removes the specified node from this process definition.
     * Child nodes of a block node are removed as well.
     *
     * @param nodeId The unique identifier of the node to be removed.
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addNode(String, int)
     */
    public void removeNode(long nodeId) throws WFServerException, WFInternalException, ModelInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: removeNode(" + nodeId + "): Started");
	        Node node = null;
	        try {
	            assertConnectedToProxy();
	            // getNode returns null for an unknown id; the call on it then fails and is wrapped
	            // below.
	            node = getNode(nodeId);
	   		  	// Children of a type 13 node are removed first, each by a recursive call that
	   		  	// deletes it and fires its own event, so nested blocks are emptied from the inside
	   		  	// out. The parent is deleted only after all its children.
	   		  	if (((NodeImpl) node).getType() == Node.TYPE_COMPOUND_ACTIVITY)
				{
					Node[] childNodes = node.getChildNodes();
					for (int i = 0; i < childNodes.length; i++)
					{
						removeNode(childNodes[i].getNodeId());
					}
				}
	            _pdProxy.deleteActivityDefinition(nodeId, null);
	        }
	        catch (Exception e) {
	            throw new ModelInternalException(e);
	        }
	
	        //Fire an event to objects interested in the activity definition
	        fireEvent(2003, node, 1);
	
	        Log.println(2, "PlanImpl: removeNode(): Completed");
        }
    }

    /**
     * Adds a data item reference with a generated identifier to this process definition.
     *
     * @param dataItemRefName The name of the data item reference, this cannot be null or space.
     * @param dataItemRefType The type of data item reference, this can't be null.
     * @param dataItemRefValue The value of the data item, or null for the type's default value.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     */
    private DataItemRef addDataItem(String dataItemRefName, String dataItemRefType, String dataItemRefValue) throws ModelInternalException {
    
    	if (dataItemRefType == null) {
            Log.println(0, "PlanImpl.addDataItemRef():Add dataItem failed. Invalid input parameter. "+dataItemRefName+" ,"+dataItemRefType);
            ModelInternalException innerMie = new ModelInternalException(19508);
            ModelInternalException mie = new ModelInternalException(18237,innerMie);
            mie.setParam(0, dataItemRefName);
            mie.setParam(1, dataItemRefType);
            throw mie;    
        }
    	int type = DataItemRefImpl.convTypeModelToServer(dataItemRefType);
    	
        try {
            checkForValidName(dataItemRefName);

            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;

            int length = dseStruct.length;
            // Existing elements keep their order and the new one goes last. With 3 elements,
            // indices 0 to 2 are copied and index 3 takes the new one.
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[length+1];
            for (int i=0 ; i < length ; i++) {
                // Duplicate checks ignore case. A new name may match neither an existing name nor
                // an existing identifier.
                if (dataItemRefName.equalsIgnoreCase(dseStruct[i].name)) {
                    Log.println(0, "Add data item failed. Data item with the same name exists already "+dataItemRefName);
                    throw new ModelException(18081L, dataItemRefName);
                }                
                if (dataItemRefName.equalsIgnoreCase(dseStruct[i].id)) {
                	Log.println(0, "Add data item failed. Data item with the same identifier exists already. Data item cannot have a UDA name which is same as an UDA identifier already present" +dataItemRefName);
                	throw new ModelException(19516);
                }
                newdse[i] = dseStruct[i];
            }
            
            // Type 9 values go through Utils.getTimeForDateType before the null default below is
            // applied.
            if( type == 9 ) {
				dataItemRefValue = Utils.getTimeForDateType(dataItemRefValue);	//check for valid datitime format and if required convert to datitime format
			}
			if (dataItemRefValue == null) {
				//use default value for the data type
				dataItemRefValue = DataItemRefImpl.getDefaultValueForType(type);
			}
            DataItemRefImpl dirfi = new DataItemRefImpl(this, dataItemRefName);
            String dataItemRefId = generateUniqueIdforUda(dataItemRefName,dseStruct);

            newdse[length] = new DataSetDefinitionElementStruct(dataItemRefName,dataItemRefId, type, dataItemRefValue);
            dsds.elements = newdse;
            dsds.definitionId = _planId;

            pds.dataset = dsds;
            // The whole data set is pushed to the proxy in one call. If a check above threw,
            // nothing has been pushed.
            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);
            
            return dirfi;
        }
        catch (Exception e) {
        	// Every failure, duplicates included, reaches the caller as 18237.
        	throw new ModelInternalException(e, 18237, "");
        }
    }
    
    /**
     * Adds a data item reference to this process definition.
     *
     * @param dataItemRefName The name of the data item reference to add to the process definition,
     * this cannot be null or space.
     * @param dataItemRefType The type of data item reference to add to the process, this can't be null.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRef(String)
     * @see #getDataItemRefs()
     * @see #removeDataItemRef(String)
     * @see #removeAllDataItemRefs()
     */
    public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType) throws ModelInternalException {
    	synchronized (getSynchronizer()) {
            DataItemRef ref= addDataItem(dataItemRefName, dataItemRefType, null) ;
            return ref;
                
        }
    }
    
    /**
     * Adds a data item reference to this process definition with a generated identifier. 
     *
     * @param dataItemRefName The name of the data item reference to add to the process definition,
     * this cannot be null or space.
     * @param dataItemRefType The type of data item reference to add to the process, this can't be null.
     * @param dataItemRefValue The value of dataItemRef.
     * @param isDimension A boolean for defining data item as Dimension.
     * @param isMeasure A boolean for defining data item as Measure
     * @param cubeName A string for defing name of cube.
     * @param aggregates Aggregates are a comma separated list of the possible 
     * ways an MDS data item can be aggregated, this can't be null.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRef(String)
     * @see #getDataItemRefs()
     * @see #removeDataItemRef(String)
     * @see #removeAllDataItemRefs()
     */

    public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String dataItemRefValue,
    		boolean isDimension, boolean isMeasure, String cubeName, String aggregates) throws ModelInternalException {
    	
    	return addDataItemWithId(dataItemRefName, null, dataItemRefType, dataItemRefValue, isDimension, isMeasure, cubeName, aggregates);
    }

    private DataItemRef addDataItemWithId(String dataItemRefName, String dataItemRefId, String dataItemRefType, String dataItemRefValue, 
    		boolean isDimension, boolean isMeasure, String cubeName, String aggregates) throws ModelInternalException {
        
    	// Unlike addDataItem, this overload also requires aggregates to be non-null; both nulls
    	// are reported under 18237.
    	if ((dataItemRefType == null) || (aggregates == null)) {
    		Log.println(0, "PlanImpl.addDataItemWithId():Add dataItem failed. Invalid input parameter. "+dataItemRefName+" ,"+dataItemRefType);
    		ModelInternalException innerMie = new ModelInternalException(19508);
    		ModelInternalException mie = new ModelInternalException(18237,innerMie);
    		mie.setParam(0, dataItemRefType);
    		mie.setParam(1, aggregates);
    		throw mie;    
    	}
    	
    	try {

    		checkForValidName(dataItemRefName);
        	if(dataItemRefId != null)
        		checkForValidId(dataItemRefId);
        	DataItemRefImpl.checkForCubeMaxSize(cubeName);
			DataItemRefImpl.checkForAggregatesMaxSize(aggregates);			

			assertConnectedToProxy();
			
			ProcessDefinitionStruct pds = getMyStruct();
			DataSetDefinitionStruct dsds = pds.dataset;
			DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
			    

			int length = dseStruct.length;
			DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[length+1];
			for (int i=0 ; i < length ; i++) {
			    if (dataItemRefName.equalsIgnoreCase(dseStruct[i].name)) {
			        Log.println(0, "Add data item failed. Data item with the same name exists already "+dataItemRefName);
			        throw new ModelException(18081L, dataItemRefName);
			    }                
			    
			    if (dataItemRefId != null && dataItemRefId.equalsIgnoreCase(dseStruct[i].id)) {
			    	Log.println(0, "Add data item failed. Data item with the same identifier exists already "+dataItemRefId);
			        throw new ModelException(18081L, dataItemRefId);
			    }
			    
			    // && binds tighter than ||, so this reads as (id given and equal to an existing
			    // name) or (name equal to an existing id). With a null id only the second half can
			    // match.
			    if (dataItemRefId != null && dataItemRefId.equalsIgnoreCase(dseStruct[i].name) ||
			    		dataItemRefName.equalsIgnoreCase(dseStruct[i].id)) {
			    	Log.println(0, "Add data item failed. Data item with the same identifier exists already. Data item cannot have a UDA name which is same as an UDA identifier already present. "+dataItemRefName +":"+dataItemRefId);
			    	throw new ModelException(19516);
			    }                

			    newdse[i] = dseStruct[i];
			}            
			
			int type =DataItemRefImpl.convTypeModelToServer(dataItemRefType);
			
			if( type == 9 ) {
				dataItemRefValue = Utils.getTimeForDateType(dataItemRefValue);	//check for valid datitime format and if required convert to datitime format
			}
			if (dataItemRefValue == null) {
				//use default value for the data type
				dataItemRefValue = DataItemRefImpl.getDefaultValueForType(type);
			}
			DataItemRefImpl dirfi = new DataItemRefImpl(this, dataItemRefName);
			
			// A null or blank id is generated here. Only the seven-argument addDataItemRef reaches
			// this with null, because addDataItemRefWithId rejects null or empty ids before
			// delegating.
			if(dataItemRefId == null || dataItemRefId.trim().length() == 0 )
			dataItemRefId = generateUniqueIdforUda(dataItemRefName,dseStruct);

			newdse[length] = new DataSetDefinitionElementStruct(dataItemRefName, dataItemRefId, type, dataItemRefValue,isDimension, isMeasure,
					cubeName, aggregates,false,false,false);
			dsds.elements = newdse;
			dsds.definitionId = _planId;

			pds.dataset = dsds;
			_pdProxy.setProcessDataSetDefinition(pds.dataset, _context);

			return dirfi;
    	} catch (Exception e) {
    		throw new ModelInternalException(e, 18237, "");
    	}
    	
    }
    
    /**
     * Adds a data item reference with the given value to this process definition.
     *
     * @param dataItemRefName The name of the data item reference to add to the process definition,
     * this cannot be null or space.
     * @param dataItemRefType The type of data item reference to add to the process, this can't be null.
     * @param val The value to be assigned to the data item
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRef(String)
     * @see #getDataItemRefs()
     * @see #removeDataItemRef(String)
     * @see #removeAllDataItemRefs()
     */
    public DataItemRef addDataItemRef(String dataItemRefName, String dataItemRefType, String val) throws ModelInternalException {
    	synchronized (getSynchronizer()) {
    		DataItemRef ref= addDataItem(dataItemRefName, dataItemRefType, val) ;
    		return ref;   
    	}
    }
    
    /**
     * Adds a data item reference to this process definition with the identifier provided.  
     *
     * @param dataItemRefName name of the data item reference to add to the process definition, 
     * this cannot be null or space.
     * @param dataItemRefId identifier of the data item reference, can't be null, empty or more than 32 characters.
     * @param dataItemRefType type of data item reference to add to the process, can't be null.
     * @param dataItemRefValue value of the data item, or null for the type's default value.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     */
    private DataItemRef addDataItemWithId(String dataItemRefName, String dataItemRefId, String dataItemRefType, String dataItemRefValue) throws ModelException {
        
    	if (dataItemRefType == null) {
            Log.println(0, "PlanImpl.addDataItemRefWithId():Add dataItem failed. Invalid input parameter.  ,"+dataItemRefType);
            ModelException innerMie = new ModelException(19508);
            ModelException mie = new ModelException(18237,innerMie);
            mie.setParam(0, dataItemRefType);
            throw mie;    
        }
    	

        // The name and id checks run outside the try, so their ModelExceptions reach the caller
        // without the 18237 wrapper.
        checkForValidName(dataItemRefName);
        checkForValidId(dataItemRefId);
        
    	int type =DataItemRefImpl.convTypeModelToServer(dataItemRefType);

    	try {

            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
                
            int length = dseStruct.length;
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[length+1];
            for (int i=0 ; i < length ; i++) {
                if (dataItemRefName.equalsIgnoreCase(dseStruct[i].name)) {
                    Log.println(0, "Add data item failed. Data item with the same name exists already "+dataItemRefName);
                    throw new ModelException(18081L, dataItemRefName);
                }                

                // The id is required in this overload, so the same-id check always runs.
                if (dataItemRefId.equalsIgnoreCase(dseStruct[i].id)) {
                	Log.println(0, "Add data item failed. Data item with the same id exists already "+dataItemRefId);
                    throw new ModelException(18081L, dataItemRefId);
                }
                
                if (dataItemRefId.equalsIgnoreCase(dseStruct[i].name) ||
                		dataItemRefName.equalsIgnoreCase(dseStruct[i].id)) {
                	Log.println(0, "Add data item failed. Data item with the same identifier exists already. Data item cannot have a UDA name which is same as an UDA identifier already present. "+dataItemRefName +":"+dataItemRefId);
                	throw new ModelException(19516);
                }                

                newdse[i] = dseStruct[i];
            }
			if( type == 9 ) {
				dataItemRefValue = Utils.getTimeForDateType(dataItemRefValue);	//check for valid datitime format and if required convert to datitime format
			}
			if (dataItemRefValue == null) {
				//use default value for the data type
				dataItemRefValue = DataItemRefImpl.getDefaultValueForType(type);
			}

			DataItemRefImpl dirfi = new DataItemRefImpl(this, dataItemRefName);
            newdse[length] = new DataSetDefinitionElementStruct(dataItemRefName, dataItemRefId, type, dataItemRefValue);
            dsds.elements = newdse;
            dsds.definitionId = _planId;

            pds.dataset = dsds;
            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);

            return dirfi;
            
        }
        catch (Exception e) {
            throw new ModelException(e,18237L, "");
        }
    }

    /**
     * Adds a data item reference to this process definition with the identifier provided.  
     *
     * @param dataItemRefId identifier of the data item reference, can't be null, empty or more than 32 characters.
     * @param dataItemRefName name of the data item reference to add to the process definition, 
     * this cannot be null or space.
     * @param dataItemRefType type of data item reference to add to the process, can't be null.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRefById(String)
     */

    public DataItemRef addDataItemRefWithId(String dataItemRefId, String dataItemRefName, String dataItemRefType, String dataItemRefValue,boolean isDimension, boolean isMeasure, 
    		String cubeName, String aggregates) throws ModelException {

    	Log.println(2, "PlanImpl: addDataItemRefWithId(): Started");
    	// Null or empty ids are refused before delegating, so the generated-id branch of
    	// addDataItemWithId is never used from here.
    	checkForValidId(dataItemRefId);
    	Log.println(2, "PlanImpl: addDataItemRefWithId(): Completed");
    	return addDataItemWithId(dataItemRefName, dataItemRefId, dataItemRefType,dataItemRefValue, isDimension, isMeasure, 
    			cubeName, aggregates);
    }

    /**
     * Adds a data item reference to this process definition with the identifier provided.  
     *
     * @param dataItemRefId identifier of the data item reference, can't be null, empty or more than 32 characters.
     * @param dataItemRefName name of the data item reference to add to the process definition, 
     * this cannot be null or space.
     * @param dataItemRefType type of data item reference to add to the process, can't be null.
     * @param dataItemRefValue value of the data item reference.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRefById(String)
     */
    public DataItemRef addDataItemRefWithId(String dataItemRefId, String dataItemRefName, String dataItemRefType, String dataItemRefValue) throws ModelException {

	   return addDataItemWithId(dataItemRefName,dataItemRefId, dataItemRefType,dataItemRefValue);
    }
    
    /**
     * Adds a data item reference to this process definition with the identifier provided.
     *
     * @param dataItemRefId identifier of the data item reference, can't be null, empty or more than 32 characters.
     * @param dataItemRefName name of the data item reference to add to the process definition, 
     * this cannot be null or space.
     * @param dataItemRefType type of data item reference to add to the process, can't be null.
     * @return DataItemRef returns a data item reference from specified dataItemRefName.
     * @see #getDataItemRefById(String)
     */
    public DataItemRef addDataItemRefWithId(String dataItemRefId, String dataItemRefName, String dataItemRefType) throws ModelException {

    	return addDataItemWithId(dataItemRefName,dataItemRefId, dataItemRefType,null);
    }

    /**
     * Gets the data item references of this process definition.
     *
     * @param dataItemName name of the data item reference to retrieve, or null for all of them.
     * @return the matching data item references, or null if none is found or an error occurs
     * @see #getDataItemRef(String)
     * @see #getDataItemRefs()
     */
    private DataItemRef[] getDataItems(String dataItemName) {
        
        Log.println(2, "getDataItems( "+dataItemName+")");
                
        DataItemRef[] df = null;
        
        try {
            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;

            int length = dseStruct.length;

            DataItemRef[] dataRef = new DataItemRef[length];
            for (int i=0 ; i < length ; i++) {
                dataRef[i] = new DataItemRefImpl(this, dseStruct[i].name);
            }

            boolean found = false;

            if (dataItemName != null) {
                for (int i=0 ; i < dataRef.length ; i++) {
                    // Lookup by name is case-sensitive, unlike the duplicate checks in the add
                    // methods. A name that differs only in case is reported as missing.
                    if (dataItemName.equals(dataRef[i].getName())) {
                        df = new DataItemRef[1];
                        df[0] = dataRef[i];
                        found = true;
                        break;
                    }
                }
                // Not found and every other failure both end in a null result.
                if (!found) {
					throw new ModelException(18317);
                }
            } else {
                df = new DataItemRef[dataRef.length];
                df = dataRef;
            }
        } catch (Exception e) {
            // Ignore and go on to return a null df
        }
        
        return df;
    }
    
    public DataItemRef getDataItemRef(String dataItemRefName) {
        
        Log.println(2, "PlanImpl: getDataItemRef("+dataItemRefName+"): Started");
        
        // A null or empty name returns null without touching the proxy.
        if (dataItemRefName == null || dataItemRefName.equals("")) {
            Log.println(0, "PlanImpl:getDataItemRef(dataItemRefName) invalid input paramter dataItemRefName: " + dataItemRefName);
            Log.println(2, "PlanImpl: getDataItemRef(): Completed");
            return null;
        }
        
        DataItemRef[] dataRef = getDataItems(dataItemRefName);
        DataItemRef df = null;
        if (dataRef != null) {
        	df = dataRef[0];
        }
        Log.println(2, "PlanImpl: getDataItemRef(): Completed");
        return df;
    }

    /**
     * Gets all data item references for this process definition.
     *
     * @return an array of the data item references, or null on error.
     * @see #addDataItemRef(String, String)
     * @see #getDataItemRef(String)
     * @see #removeDataItemRef(String)
     * @see #removeAllDataItemRefs()
     */
    
    public DataItemRef[] getDataItemRefs(){       
        return getDataItems(null);      
    }

    /**
     * Checks that the identifier is not empty, not longer than 32 characters and has no special characters
     */
    private void checkForValidId(String identifier) throws ModelException
    {        
        if(identifier == null || identifier.length() == 0)
        {
            ModelException sof = new ModelException(19508);
            Log.println(0, "PlanImpl:checkForValidId: " + identifier);
            throw sof;
        }
        // The 32-character limit is the same one generateUniqueIdforUda keeps to.
        if (identifier.length()>32) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.36");
    		sof.setParam(1, identifier);
            sof.setParam(2, Integer.toString(32));
            Log.println(0, "PlanImpl: checkForValidId(String): " + sof);
            throw sof;
        }
        // The comparison ignores case, so only characters that removeSpecialCharacters drops make
        // an identifier invalid.
        if(!identifier.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(identifier)))
        {
            Log.println(0, "PlanImpl:checkForValidId: " + identifier);
            ModelException me = new ModelException(19515);
            throw me;
        }
       }



    /**
     * Checks that the name is not blank and not longer than 64 characters
     */
    private void checkForValidName(String name) throws ModelException
    {
        // Blankness is tested on the trimmed name, but the 64-character limit applies to the
        // untrimmed one.
        if(name == null || name.trim().length() == 0)
        {
            ModelException sof = new ModelException(19508);
            Log.println(0, "PlanImpl:checkForValidName: " + name);
            throw sof;
        }
        
        if (name.length()>64) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.4");
    		sof.setParam(1, name);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "PlanImpl: checkForValidName(String): " + sof);
            throw sof;
        }
       }
   

    /**
     * Returns the the specified data item reference given its identifier.
     *
     * @param dataItemId identifier of the data item reference to retrieve.
     * @return the specified data item reference, or null if the identifier is null
     * @see #addDataItemRefWithId(String, String, String)
     */
    private DataItemRef getDataItemsById(String dataItemId) throws ModelException {
        
        Log.println(2, "getDataItemsById( " + dataItemId + ")");
                
        DataItemRef df = null;
        
        try {
            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
            
            boolean found = false;
            
            if (dataItemId != null) {
                for (int i = 0; i < dseStruct.length; i++) {
                    // Identifiers are matched exactly, case included.
                    if (dataItemId.equals(dseStruct[i].id)) {
                        df = new DataItemRefImpl(this, dseStruct[i].name);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    throw new ModelException(18317);
                }
            } else {
                // A null id returns null.
                Log.println(0, "PlanImpl:getDataItemsById(dataItemRefId) invalid input paramter dataItemId: " + dataItemId);
                return df;
            }
        } catch (ModelException e) {
            Log.println(0, "PlanImpl.getDataItemsById(): " + e);
            // Any ModelException, not found included, is replaced by a plain 18317.
            throw new ModelException(18317);
        }
        
        return df;
    }

    public DataItemRef getDataItemRefById(String identifier) throws ModelException {
        
        Log.println(2, "PlanImpl: getDataItemRefById(" + identifier + "): Started");
        // Invalid ids throw here before any lookup, so a null id raises an exception instead of
        // returning null.
        checkForValidId(identifier);

        DataItemRef dataRef = getDataItemsById(identifier);
        Log.println(2, "PlanImpl: getDataItemRefById(): Completed");
        return dataRef;
    }

    /**
     * Returns true if the specified identifier is valid and unique in this process definition.
     *
     * @param identifier identifier to check for uniqueness.
     * @return true if the identifier is unique in this process definition else false.
     * @see #addDataItemRefWithId(String, String, String)
     */
    public boolean isIdentifierUnique(String identifier) {
        
        Log.println(2, "PlanImpl: isIdentifierUnique("+identifier+"): Started");
        DataItemRef dataRefById = null;
        DataItemRef dataRefByName = null;
        try {
        	checkForValidId(identifier);
        } catch (ModelException me) {
        	Log.println(2, "PlanImpl: isIdentifierUnique("+identifier+")");     
        	 Log.println(2, "PlanImpl: isIdentifierUnique(): Completed");
        	return false;
        }
         try {        
            // The identifier must be free both as a name and as an identifier. getDataItemsById
            // throws 18317 when nothing matches, so reaching the catch is the normal "unique"
            // path; getDataItemRef has already run by then.
            dataRefByName = getDataItemRef(identifier);
            dataRefById = getDataItemsById(identifier);
        } catch (ModelException me) {
            Log.println(2, "PlanImpl: isIdentifierUnique("+identifier+")");
        }
        
        if (dataRefById == null && dataRefByName == null) {
            Log.println(2, "PlanImpl: isIdentifierUnique(): Completed");
            return true;
        } else {
            Log.println(2, "PlanImpl: isIdentifierUnique(): Completed");
            return false;
        }
    }
    
    /**
     * Removes the specified data item reference by its identifier.
     *
     * @param dataItemRefId identifier of the data item reference to remove.
     * @see #addDataItemRefWithId(String, String, String)
     * @see #removeDataItemRef(String)
     */
    public void removeDataItemRefById(String dataItemRefId) throws ModelException {
        
        Log.println(2, "PlanImpl: removeDataItemRefById("+dataItemRefId+"): Started");
        
        try {
        	checkForValidId(dataItemRefId);
            boolean found = false;
            
            assertConnectedToProxy();
            
            ProcessDefinitionStruct pds = getMyStruct();
            DataSetDefinitionStruct dsds = pds.dataset;
            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
            
            int length = dseStruct.length;
            // Every failure in this block reaches the caller as code 18238. That includes a
            // missing identifier and an empty data set, where length - 1 is -1 and the allocation
            // throws.
            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[length-1];
            int count = 0;
            
            for (int i=0 ; i < length ; i++) {
                // Identifiers are matched case-sensitively here, while the add methods reject
                // duplicates regardless of case.
                if (dataItemRefId.equals(dseStruct[i].id)) {
                    found = true;
                } else {                   
                    newdse[count++] = dseStruct[i];
                }
            }
            
            if (!found) {
                Log.println(0, "PlanImpl.removeDataItemRef: Data item reference, "+dataItemRefId+", not found");
                throw new ModelException(18307L, dataItemRefId);
            }
            dsds.elements = newdse;
            dsds.definitionId = _planId;

            pds.dataset = dsds;
            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);
        } catch (Exception e) {
             throw new ModelException(18238, e);
        }
        Log.println(2, "PlanImpl: removeDataItemRefById(): Completed");
    }
    
    /**
     * Removes the specified data item reference from this process definition.
     *
     * @param dataItemRefName name of the data item reference to remove.
     * @see #addDataItemRef(String, String)
     * @see #getDataItemRef(String)
     * @see #getDataItemRefs()
     */
    public void removeDataItemRef(String dataItemRefName) throws ModelInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: removeDataItemRef(" + dataItemRefName + "): Started");
	        try {
	        	checkForValidName(dataItemRefName);
	            boolean found = false;
	
	            assertConnectedToProxy();
	
	            ProcessDefinitionStruct pds = getMyStruct();
	            DataSetDefinitionStruct dsds = pds.dataset;
	            DataSetDefinitionElementStruct[] dseStruct = dsds.elements;
	
	            int length = dseStruct.length;
	            // As in removeDataItemRefById, an empty data set makes length - 1 negative. Any
	            // failure, a missing name included, surfaces as code 18238.
	            DataSetDefinitionElementStruct[] newdse = new DataSetDefinitionElementStruct[length - 1];
	            int count = 0;
	
	            for (int i = 0; i < length; i++) {
	                // Names are matched case-sensitively, while duplicates are refused regardless
	                // of case when adding.
	                if (dataItemRefName.equals(dseStruct[i].name)) {
	                    found = true;
	                } else {
	                    newdse[count++] = dseStruct[i];
	                }
	            }
	
	            if (!found) {
	                Log.println(0, "PlanImpl.removeDataItemRef: Data item reference, " + dataItemRefName + ", not found");
	
	                throw new ModelException(18307L, dataItemRefName);
	            }
	            dsds.elements = newdse;
	            dsds.definitionId = _planId;
	
	            pds.dataset = dsds;
	            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);
	        }
	        catch (Exception e) {
	            throw new ModelInternalException(18238, e);
	        }
	        Log.println(2, "PlanImpl: removeDataItemRef(): Completed");
        }
    }
    
    /**
     * Removes all data item references of this process definition.
     *
     * @see #addDataItemRef(String, String)
     * @see #removeDataItemRef(String)
     */
    public void removeAllDataItemRefs() throws ModelInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: removeAllDataItemRefs(): Started");
	        
	        try {
	            assertConnectedToProxy();
	            ProcessDefinitionStruct pds = getMyStruct();
	            
	            // An empty data set replaces the old one. Clearing an already empty set succeeds.
	            pds.dataset = new DataSetDefinitionStruct();
	
	            _pdProxy.setProcessDataSetDefinition(pds.dataset, _context);
            }
            catch (Exception e) {
                throw new ModelInternalException(18238, e);
            }
	        Log.println(2, "PlanImpl: removeAllDataItemRefs(): Completed");
        }
    }



    /**
     * Validates this process definition, including its size.
     *
     * @return the validation results
     */
    public ValidationResult[] validatePlan() throws ModelException {
    	
        Log.println(2, "PlanImpl: validatePlan(): Started");

        // A session is required for the server-side validation below.
        if (_wfSession == null) {
            Log.println(0, "Validating ProcessDefinition failed. User not logged in");
            ModelException innerMe = new ModelException(10101);
            throw new ModelException(18828, innerMe);
        }
        
        try {
            List validationMessages = new ArrayList();
            assertConnectedToProxy();
            ProcessDefinitionStruct pds = getMyStruct();
            
            // An oversized definition is reported as one result entry instead of stopping the
            // validation.
            try {
            	validateProcessDefinitionSize();
            } catch(ModelException me) {
            	ValidationResult validationResult = new ValidationResultImpl("Plan : ID : " + pds.processDefinitionId,1, me);
            	validationMessages.add(validationResult);
            }

            // The server's results follow the size result; a null answer from the server adds
            // nothing.
            ValidationResult[] validationResults = (((WFSessionImpl)_wfSession).validateProcessDefinition(pds));
            
            if (validationResults != null) {
            	validationMessages.addAll(Arrays.asList(validationResults));
            }
            
            Log.println(2, "PlanImpl: validatePlan(): Completed");
            return (ValidationResult[])validationMessages.toArray(new ValidationResult[validationMessages.size()]);
        }
        catch (Exception e) {
        	throw new ModelException(18828, e);
        }
    }

    /**
     * Validates this process definition and returns the problems as a string.
     */
    public String validateProcessDef() throws WFInternalException, WFServerException, ModelException {
        ValidationResult[] validationResults = validatePlan();
        Translatable[] problems = new Translatable[validationResults.length];
        for (int i = 0; i < problems.length; i++) {
        	problems[i] = validationResults[i].getProblem();
        }
        return Utils.convertToString(problems);
    }

    /**
     * Creates a persistent process definition within the iFlow Server with the same
     * information as this process definition.
     *
     * @return the created persistent process definition
     */
    public Plan createProcessDef() throws WFInternalException, WFServerException, ModelInternalException {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: createProcessDef(): Started");
	        if (_wfSession == null) {
	            Log.println(0, "PlanImpl.createProcessDef: Creating plan failed. User not logged in");
	            ModelInternalException innerMie = new ModelInternalException(10101);
	            throw new ModelInternalException(18805, innerMie);
	        }
	    	try{
	    		// The size check runs before anything is saved.
	    		validateProcessDefinitionSize();
	    	}catch(ModelException e){
	    		throw new ModelInternalException(e);
	    	}
	        try {
	            ProcessDefinitionProxy iflowPd = null;
	
	            // The saved definition is wrapped in a new PlanImpl, and this object keeps its own
	            // proxy.
	            iflowPd = _pdProxy.saveBrandNew();
	            Log.println(2, "PlanImpl: createProcessDef(): Completed");
	            return new PlanImpl(iflowPd, _wfSession);
	        }
	        catch (Exception e) {
	            Log.println(0, "PlanImpl.createProcessDef: " + e);
                // IflowException and ModelException become WFServerException; anything else
                // becomes WFInternalException 18350.
                if (e instanceof IflowException || e instanceof ModelException) {
                    throw new WFServerException(e);
                }
                throw new WFInternalException(18350, e);
	        }
        }
    }

    /**
     * Creates a process instance from this process definition.
     *
     * @return the created process instance
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#commitEdit()
     */
    public ProcessInstance createProcessInstance() throws WFServerException, WFInternalException, ModelInternalException {
        synchronized(getSynchronizer()) {
            Log.println(2, "PlanImpl: createProcessInstance(): Started");
            
            try {
                UserAgentProxy userAgentProxy = ((WFSessionImpl) _wfSession).getUserAgent();
                // -1 is the id a definition has before it is stored.
                if (_planId == -1) {
                    // Process definition has not been committed
                    throw new ModelException(18209);
                }
                // The context is filled from the session if no constructor set it.
                if (_context==null) _context=((WFSessionImpl) _wfSession).getContext();
                long newPIId = userAgentProxy.pdCreateProcess(_planId, _context);
    
                ProcessInstanceProxy newProxy = (piProxyFactory()).getProcInstProxy(newPIId, userAgentProxy, _context);
                ProcessInstanceImpl newPi = new ProcessInstanceImpl(newPIId, newProxy, _wfSession);
    
                Log.println(2, "PlanImpl: createProcessInstance(): Completed");
                return newPi;
            }
            catch (Exception e) {
                // wrapAndThrow always throws, so the return below is never reached.
                wrapAndThrow(e);
            }
    
            return null;
    
        }
    }

    /**
     * Gets the commit script for this process definition.
     *
     * @return the commit script
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setCommitScript(String)
     */
    public String getCommitScript() {
        Log.println(2, "PlanImpl: getCommitScript(): Started");
        
        if(_commitScript != null) {
        	Log.println(2, "PlanImpl: getCommitScript(): Completed");
        	return _commitScript;
        }
        
        String commitScript = null;
        try {
            commitScript = getMyStruct().commitScript;
        }
        catch (Exception e) {
            swallowException(e, "getCommitScript()");
        }
        Log.println(2, "PlanImpl: getCommitScript(): Completed");
        return commitScript;
    }

    /**
     * Sets the commit script for this process definition.
     * If this process definition is not in edit mode, this method does nothing.
     *
     * @param script The commit script for this process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getCommitScript()
     */
    public void setCommitScript(String script) {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: setCommitScript(" + script + "): Started");
	        try {
	            // Outside edit mode the script is dropped without notice, and failures are only
	            // logged. The init and process-owner script setters behave the same way.
	            if (!isInEditMode()) {
	                Log.println(2, "PlanImpl: setCommitScript(): Completed");
	                return;
	            }
	            getMyStruct().commitScript = script;
	        }
	        catch (Exception e) {
	            swallowException(e, "setCommitScript()");
	        }
	
	        Log.println(2, "PlanImpl: setCommitScript(): Completed");
        }
    }

    /**
     * Gets the initialisation script associated with the process definition.
     *
     * @return the associated initialisation script
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setInitScript(String)
     */
    public String getInitScript() {
        Log.println(2, "PlanImpl: getInitScript(): Started");
        
        if(_initScript != null) {
        	Log.println(2, "PlanImpl: getInitScript(): Completed");
        	return _initScript;
        }
        
        String initScript = null;
        try {
            initScript = getMyStruct().initScript;
        }
        catch (Exception e) {
            swallowException(e, "getInitScript()");
        }
        Log.println(2, "PlanImpl: getInitScript(): Completed");
        return initScript;
    }

    /**
     * Sets the initialisation script for this process definition.
     * If this process definition is not in edit mode, this method does nothing.
     *
     * @param script The initialisation script
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getInitScript()
     */
    public void setInitScript(String script) {
        synchronized(getSynchronizer()) {
	        Log.println(2, "PlanImpl: setInitScript(" + script + "): Started");
	        try {
	            if (!isInEditMode()) {
	                Log.println(2, "PlanImpl: setInitScript(): Completed");
	                return;
	            }
	            getMyStruct().initScript = script;
	        }
	        catch (Exception e) {
	            swallowException(e, "setInitScript()");
	        }
	
	        Log.println(2, "PlanImpl: setInitScript(): Completed");
        }
    }

    /**
     * Gets the processOwner script associated with the process definition.
     *
     * @return the associated processOwner script
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setProcOwnerRoleScript(String)
     */
    public String getProcOwnerRoleScript() {
        Log.println(2, "PlanImpl: getProcOwnerRoleScript(): Started");
        
        if(_procOwnerRoleScript != null) {
        	Log.println(2, "PlanImpl: getProcOwnerRoleScript(): Completed");
        	return _procOwnerRoleScript;
        }
        
        String procOwnerScript = null;
        try {
            procOwnerScript = getMyStruct().processOwnerScript;
        }
        catch (Exception e) {
            swallowException(e, "getProcOwnerRoleScript()");
        }
        Log.println(2, "PlanImpl: getProcOwnerRoleScript(): Completed");
        return procOwnerScript;
    }

    /**
     * Sets the processOwner script for this process definition.
     * If this process definition is not in edit mode, this method does nothing.
     *
     * @param script The processOwner script
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getProcOwnerRoleScript()
     */
    public void setProcOwnerRoleScript(String script) {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: setProcOwnerRoleScript(" + script + "): Started");
	        try {
	            if (!isInEditMode()) {
	                Log.println(2, "PlanImpl: setProcOwnerRoleScript(): Completed");
	                return;
	            }
	            getMyStruct().processOwnerScript = script;
	        }
	        catch (Exception e) {
	            swallowException(e, "setProcOwnerRoleScript()");
	        }
	
	        Log.println(2, "PlanImpl: setProcOwnerRoleScript(): Completed");
        }
    }

    /**
     * Gets the default processOwnerRole associated with the process definition.
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#setProcOwnerRole(String)
     */
    public String getProcOwnerRole() {
        Log.println(2, "PlanImpl: getProcOwnerRole(): Started");
        
        if(_procOwnerRole != null) {
        	Log.println(2, "PlanImpl: getProcOwnerRole(): Completed");
        	return _procOwnerRole;
        }
        
        String procOwnerRole = null;
        try {
            procOwnerRole = getMyStruct().processOwnerRole;
        }
        catch (Exception e) {
            swallowException(e, "getProcOwnerRole()");
        }
        Log.println(2, "PlanImpl: getProcOwnerRole(): Completed");
        return procOwnerRole;
    }

    /**
     * Sets the processOwnerRole for this process definition.
     * Null values and values containing ',' are ignored; longer values are truncated to 200 characters.
     *
     * @param owner The processOwner role
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getProcOwnerRole()
     */

    public void setProcOwnerRole(String owner) {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: setProcOwnerRole(" + owner + "): Started");
	        // Null roles and roles containing a comma are dropped without notice. A 250-character
	        // role keeps its first 200 characters, and the cut happens before the edit-mode check.
	        if(owner == null || owner.indexOf(',') != -1 )
	        {
	            Log.println(2, "PlanImpl: setProcOwnerRole(): Completed");
	            return;
	        }
	        if (owner.length() > 200) {
	            owner = owner.substring(0, 200);
	        }
	        try {
	            if (!isInEditMode()) {
	                Log.println(2, "PlanImpl: setProcOwnerRole(): Completed");
	                return;
	            }
	            getMyStruct().processOwnerRole = owner;
	        }
	        catch (Exception e) {
	            swallowException(e, "setProcOwnerRole()");
	        }
	
	        Log.println(2, "PlanImpl: setProcOwnerRole(): Completed");
        }
    }

    /**
     * Returns The plan identifier associated with the process definition.
     * @return The plan identifier associated with the process definition.
     * @see #setPlanIdentifier(String)
     */
    public String getPlanIdentifier() {
        Log.println(2, "PlanImpl: getPlanIdentifier(): Started");
        
        if(_planIdentifier != null) {
        	Log.println(2, "PlanImpl: getPlanIdentifier(): Completed");
        	return _planIdentifier;
        }
        
        String planIdentifier = null;
        try {
            planIdentifier = getMyStruct().templateIdentifier;
        }
        catch (Exception e) {
            swallowException(e, "getPlanIdentifier()");
        }
        Log.println(2, "PlanImpl: getPlanIdentifier(): Completed");
        return planIdentifier;
    }

    /**
     * Sets the plan identifier for this process definition.
     * Identifiers longer than 256 characters are truncated.
     * @param identifier the plan identifier for this process definition.
     */
    public void setPlanIdentifier(String identifier) {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: setPlanIdentifier(" + identifier + "): Started");
	        
	        try {
	            // Outside edit mode, or for a null identifier, the call does nothing and reports
	            // nothing.
	            if (!isInEditMode()) {
	                Log.println(2, "PlanImpl: setPlanIdentifier(): Completed");
	                return;
	            }
	            
	             if (identifier == null)
	            {
	                Log.println(2, "PlanImpl: setPlanIdentifier(): Completed");
	                return;
	            }
	            
			  	// A 300-character identifier keeps its first 256 characters.
			  	if (identifier.length() > 256) {
			  		identifier = identifier.substring(0, 256);
	            }
	            
	            getMyStruct().templateIdentifier = identifier;
	        }
	        catch (Exception e) {
	            swallowException(e, "setPlanIdentifier()");
	        }
	
	        Log.println(2, "PlanImpl: setPlanIdentifier(): Completed");
        }
    }

    
    /**
     * Sets the WFSession for this process definition if it has none yet
     */
    public void setWFSession(WFSession wfs) {
        synchronized (getSynchronizer()) {
	        Log.println(2, "PlanImpl: setWFSession(): Started");
	        // Only the first session is kept; later calls are logged and ignored.
	        if (_wfSession != null) {
	            Log.println(0, "PlanImpl: setWFSession(wfs): This process definition already contains a session object");
	            Log.println(2, "PlanImpl: setWFSession(): Completed");
	            return;
	        }
	
	        try {
	            _wfSession = wfs;
                _context=((WFSessionImpl) _wfSession).getContext();
	            // The proxy gets the same session. getOwner then fills a blank owner with this
	            // session's user.
	            _pdProxy.setWFSession((WFSessionImpl)wfs);
                // Set the owner.
	            getOwner();
	        }
	        catch (Exception e) {
	            swallowException(e, "setWFSession");
	        }
	
	        Log.println(2, "PlanImpl: setWFSession(): Completed");
        }
    }

    /**
     * Gets the state of the process definition.
     *
     * @return the state of this process definition or -1 if it can not be determined
     */
    public int getState() {
        Log.println(2, "PlanImpl: getState(): Started");
        
        // -1 means both "not cached" and "unknown", so a struct state of -1 is read again on every
        // call.
        if(_state != -1) {
        	Log.println(2, "PlanImpl: getState(): Completed");
        	return _state;
        }
        
        int state = -1;
        try {
            state = getMyStruct().state;
        }
        catch (Exception e) {
            swallowException(e, "getState()");
        }
        Log.println(2, "PlanImpl: getState(): Completed");
        return state;
    }

    /**
     * Called when this object is notified about a change; passes the
     * notification on to the plan listeners.
     */
    void receivedNtfx(NtfxEvent event) {
        Log.println(2, "PlanImpl: receivedNtfx(): Started");

        try {
            fireEvent(2013, this, 0);
        }
        catch (Exception e) {
            Log.println(0, "PlanImpl.receivedNtfx: " + e);
        }

        Log.println(2, "PlanImpl: receivedNtfx(): Completed");
    }


    /**
     * Returns the owner of the plan/process definition.
     * If no owner is set, the session user becomes the owner.
     * @return the name of the plan owner
     */
    public String getOwner() throws ModelException {
        Log.println(2, "PlanImpl: getOwner(): Started");
        if (_owner != null) {
            Log.println(2, "PlanImpl: getOwner(): Completed");
        	return _owner;
        }

        String owner = null;
        try {
            ProcessDefinitionStruct pds = getMyStruct();
            String procOwner = pds.owner;
            // A missing or empty owner is filled from the session user and written into the
            // struct. Without a session, null is returned. The _owner cache is not filled here.
            if (procOwner == null || procOwner.length()<=0) {

            	if(_wfSession != null){
            	
            		owner = _wfSession.getUserName();
            		pds.owner = owner;
            	}
            }
            else {
                owner = procOwner;
            }
        }
        catch (Exception e) {
            wrapAndThrow(e);
        }
        Log.println(2, "PlanImpl: getOwner(): Completed");
        return owner;
    }

    /**
     * Sets the owner of this plan/process definition.
     * @throws ModelException if owner name is null, empty, longer than 200 characters or contains ','
     */
    public void setOwner(String owner) throws ModelException{
        Log.println(2, "PlanImpl: setOwner(" + owner + "): Started");

        // The owner must be 1 to 200 characters with no comma. This is checked before edit mode.
        if (owner == null || owner.length()>200 || owner.length()==0 || owner.indexOf(',') != -1)	{
            ModelException sof = new ModelException(19508);
            Log.println(0, "PlanImpl.setOwner: " + sof);
            throw sof;
        }

        try {
            if (!isInEditMode()) {
                // We dont allow this unless in editmode
                throw new ModelException(20016);
            }

            String currentOwner = getMyStruct().owner;
            // A blank current owner can be replaced by any session, admin or not; an admin session
            // can always replace it.
            if (currentOwner != null && currentOwner.trim().length() > 0) {
            	// Admin always allowed to change, user can change only if currently owner.
                if (_wfSession != null) {
                	if (_wfSession instanceof WFAdminSession) {
						getMyStruct().owner = owner;
                	} else {
                		String sessionUser = _wfSession.getUserName();
                		// A non-admin can change an owner that is already set only when the
                		// session user is that owner and getState() is 0. In every other case the
                		// call returns without changing anything and without an error.
                		if (sessionUser.equals(currentOwner) && getState()==STATE_DRAFT) {
                			getMyStruct().owner = owner;
                		}
                	}
               	}
            }
            else {
                getMyStruct().owner = owner;
            }
        }
        catch (Exception e) {
            throw new ModelException(10601, e);
        }
        Log.println(2, "PlanImpl: setOwner(): Completed");
    }

    /**
     * Sets the version mode of this process definition with its sub process.
     * @param useSameSubPlanVersion whether the same version of the sub processes is used
     */
    public void setSameSubPlanVersion(boolean useSameSubPlanVersion) throws ModelException
    {
    
      Log.println(2, "PlanImpl: setSameSubPlanVersion(): Started");
    
      // Edit mode is checked outside the try, so 20016 reaches the caller unwrapped.
      if (!isInEditMode()) {
            // We dont allow this unless in editmode
            throw new ModelException(20016);
      }
     try 
     {
        getMyStruct().flags=ProcessFlags.setSameSubPlanVersion(getMyStruct().flags, !useSameSubPlanVersion); 
     } catch (Exception e) 
        {
            throw new ModelInternalException(e);
        }
      Log.println(2, "PlanImpl: setSameSubPlanVersion(): Completed"+useSameSubPlanVersion);
    
    }
    

    /**
     * Gets the version mode of this process definition with its sub process.
     */
    public boolean isSameSubPlanVersion() throws ModelException
    {  
      Log.println(2, "PlanImpl: isSameSubPlanVersion(): Started");    
      return ProcessFlags.isSameSubPlanVersion(getMyStruct().flags);
    }
    

    public void setInstantiatorGroup(String instantiatorGroup) throws ModelException
    {
      Log.println(2, "PlanImpl: setInstantiatorGroup(): Started");
      if (!isInEditMode()) {
            throw new ModelException(20016);
      }
      try {
        getMyStruct().instantiatorGroup = instantiatorGroup;
      } catch (Exception e) {
        throw new ModelInternalException(e);
      }
    }

    public String getInstantiatorGroup() throws ModelException
    {
      return getMyStruct().instantiatorGroup;
    }

    /**
     * Stored in the flags like SameSubPlanVersion, with the negated value.
     */
    public void setStartingMultiProcessDisabled(boolean startMultiProcessDisabled) throws ModelException
    {
      Log.println(2, "PlanImpl: setStartingMultiProcessDisabled(): Started");
      if (!isInEditMode()) {
            throw new ModelException(20016);
      }
      try {
        getMyStruct().flags = ProcessFlags.setStartingMultiProcessDisabled(getMyStruct().flags, !startMultiProcessDisabled);
      } catch (Exception e) {
        throw new ModelInternalException(e);
      }
    }

    public boolean isStartingMultiProcessDisabled() throws ModelException
    {
      return ProcessFlags.isStartingMultiProcessDisabled(getMyStruct().flags);
    }

    /**
     * Replaces the timers of this process definition.
     * @param timers an array of TimerDef object to set for this pd
     * @see #addTimer(TimerDef)
     */
    public void setTimers(TimerDef[] timers) throws ModelException {
    	
    	Log.println(2, "PlanImpl: setTimers(): Started");
    	try {
	    	if(timers == null) {
	    		Log.println(0, " PlanImpl.setTimers(): Set timers failed. Invalid input parameter: timers ." +timers);
	    		ModelException mie = new ModelException(19508);
	    		mie.setParam(0, "ibpm19508.param.12");
				throw mie;      
			}
	    	
	    	//validate all timers first; if one timer is invalid all are rejected
	    	for(int i = 0; i < timers.length; i++)
	    	{
	    		if(timers[i] == null) {
	    			Log.println(0, "PlanImpl.setTimers(TimerDef[]):Add timer failed. Invalid timer parameter. "+timers[i]);
	    			ModelException mie = new ModelException(19508);
	    			mie.setParam(0, "ibpm19508.param.12");
					throw mie;    	
	    		}
	    	}
	    	// Every entry is checked for null before anything is deleted, so a null entry leaves
	    	// the stored timers intact. Once deletion has run, a failing addTimer leaves only the
	    	// timers re-added before it.
	    	_pdProxy.deleteAllProcessTimerDefinitions();
	    	for(int i = 0; i < timers.length; i++)
	    	{
	    		addTimer(timers[i]);
	    	}
		} catch (Exception e) {
  		    wrapAndThrow(e);
		}
    	Log.println(2, "PlanImpl: setTimers(): Completed");    	
    }
    
    /**
     * Adds a timer to this process definition.
     * @param td TimerDef object to add for this pd
     * @return the timer that was added
     * @see #getTimers()
     */
    public TimerDef addTimer(TimerDef td) throws ModelException {

    	Log.println(2, "PlanImpl: addTimer(): Started");
    	
    	if(td == null) {
    		Log.println(0, " PlanImpl.addTimer(): Add timers failed. Invalid input parameter: timers ." +td);
    		ModelException mie = new ModelException(19508);
    		mie.setParam(0, "ibpm19508.param.12");
			throw mie;      
		}
    	    	
    	int timeType = td.getType();
    	// Accepted timer types are 0 to 4. Any other type is refused with 18602 before the plan is
    	// touched.
    	if(timeType != 2 && timeType != 0
    			&& timeType != 1 && timeType != 3
				&& timeType != 4) {
    		Log.println(0, "PlanImpl.addTimer(TimerDef): invalid timer type passed: "+timeType);
    		ModelException mie = new ModelException(18602);
    		mie.setParam(0,timeType);
    		throw mie;
        }
    	
    	//check if a due date already exists, if it does we cannot not add
    	ProcessTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
    	for(int i = 0;i < timerDefs.length; i++) 
        {
    		// Only a timer whose id matches an existing due-date entry is refused here, with
    		// 18618; this is why setDueDateDef removes the old due-date timer first.
    		if((timerDefs[i].timerDefinitionId == td.getId() && timerDefs[i].isDueDate)) 	{
    			ModelException innerSof = new ModelException(18062);
    			ModelException sof = new ModelException(18618, innerSof);
    			throw sof;
       		}
    	}
   		
    	try {
	    	assertConnectedToProxy();
	    	// After storing, the TimerDef passed in is bound to this plan and given the stored id;
	    	// the same object is returned, not a copy.
	    	long id = _pdProxy.addProcessTimerDefinition(((TimerDefImpl)td).toProcessTimerIdl(), _context);
	    	((TimerDefImpl)td).setPlan(this);
	    	((TimerDefImpl)td).setId(id);
    	}
    	catch(Exception e) {
    		Log.println(0,"PlanImpl.addTimer: " +e);
    		if(e instanceof IflowException) {
     			throw new ModelException(e);
     		}
     		else
     		{
     			throw new ModelException(18350,e);
     	    }
    	}
	    	
    	Log.println(2, "PlanImpl: addTimer(): Completed");
        return td;
    }
    
    /**
     * Gets the timers for this process definition, not including the due date timer.
     * If there are no timers defined returns empty array
     * @return the timers associated with this pd
     */
    public TimerDef[] getTimers() throws ModelException {
    	Log.println(2, "PlanImpl: getTimers(): Started");    	    	

    	ProcessTimerDefinitionStruct[] timers =  getMyStruct().timerDefinitions; 
    	int count = timers.length;
		ArrayList tds = new ArrayList();
        for(int i = 0;i < count; i++) 
        {
        	// Due-date timers are left out of this list; getDueDateDef returns them. With no other
        	// timers the result is an empty array, not null.
        	if (!timers[i].isDueDate)
        		tds.add(new TimerDefImpl(this,timers[i]));
        }
    	Log.println(2, "PlanImpl: getTimers(): Completed");
        return (TimerDef[])tds.toArray(new TimerDef[tds.size()]);
    }
    
    /**
     * Gets the timer associated with this timer def id.
     * @param tdid the timer id 
     * @return the timer associated with this pd and the timer id
     */
    public TimerDef getTimer(long tdid) throws ModelException {
    	Log.println(2, "PlanImpl: getTimers(" + tdid + "): Started");
    	TimerDef _timerDef = null;
    	
		try 
		{
			assertConnectedToProxy();
			ProcessTimerDefinitionStruct timer = _pdProxy.getProcessTimerDefinition(tdid);
			_timerDef = new TimerDefImpl(this, timer);
		} 
		catch(Exception e) 
		{ 
			Log.println(0, "PlanImpl.getTimer: Can't find timer " + tdid);
			throw new ModelException(20014, e);
		}
	     	
    	Log.println(2, "PlanImpl: getTimers(): Completed");
    	return _timerDef;
    }
    
    /**
     * Removes a timer from this process definition.
     * @param td TimerDef object to remove
     */
    public void removeTimer(TimerDef td) throws ModelException {
    	Log.println(2, "PlanImpl: removeTimer(): Started");    	
    	
    	if(td == null) {
    		Log.println(0, " PlanImpl.removeTimer(): remove timer failed. Invalid input parameter: timers ." + td);
    		ModelException mie = new ModelException(19508);
    		mie.setParam(0, "ibpm19508.param.12");
			throw mie;      
		}
    	
    	try {
	    	assertConnectedToProxy();
	    	_pdProxy.deleteProcessTimerDefinition(td.getId(), _context);
    	
    	}
    	catch(Exception e) {
    		Log.println(0,"PlanImpl.removeTimer: " +e);
    		if(e instanceof IflowException) {
     			throw new ModelException(e);
     		}
    		else
    		{
    			throw new ModelException(18350,e);
    	    }
    	}
    	Log.println(2, "PlanImpl: removeTimer(): Completed");
    }
    
    
	/**
	 * Reorders timers for this process definition.
	 * @param tds the timers in the new order
	 */
    public void reorderTimers(TimerDef[] tds) throws ModelException {
    	Log.println(2, "PlanImpl: reorderTimers(): Started" );
    	if(tds == null) { 
    		Log.println(0, " PlanImpl.reorderTimers(): reorder timers failed. Invalid input parameter: timers ." + tds);
    		ModelException mie = new ModelException(19508);
    		mie.setParam(0, "ibpm19508.param.12");
			throw mie;      
		}
		
        for (int i = 0; i < tds.length; i++) 
        {
        	if (tds[i] == null) 
        	{
         	 	Log.println(0, " PlanImpl.reorderTimers(): reorder timers failed. Invalid timer def parameter at index " + i);
         	 	ModelException mie = new ModelException(19508);
         	 	mie.setParam(0, "ibpm19508.param.12");
         	 	throw mie;
      	  	}
        }
            
        try{
	        ProcessTimerDefinitionStruct[] timers = getMyStruct().timerDefinitions;
	        
	        int count = tds.length;
	        int size = timers.length;
	        
	        boolean found = false;
	        // The new order must name exactly as many timers as are stored, and each id must be
	        // found in the struct. Only then are all timers deleted and re-added in the given
	        // order.
	        if (count != size) {
	      		Log.println(0, "PlanImpl.reorderTimers(): Reorder timers failed. Invalid timers passed. " + size);
	      		ModelException sof = new ModelException(18622);
	      		sof.setParam(0, "ibpm18622.param.1");
	      		throw sof;
	      	}
	        for(int i = 0; i < count; i++)
	        {
	        	found = false;
		        for(int j = 0; j < size; j++) 
		        {
		         	long tdId = timers[j].timerDefinitionId;
		       		if(tds[i].getId() == tdId) 
		       		{
		         		found = true;
		         		break;
		         	}
		        }
            	if(!found) 
            	{
	            	Log.println(0, "PlanImpl.reorderTimers(): Invalid timer passed. Reorder timers failed: name = " + tds[i].getName() );
	            	throw new ModelException(18603L, tds[i].getName());
	            }
        	 }
        	  // Reordering is done by deleting every stored timer and adding the passed objects
        	  // back in array order. Each addTimer call updates the passed object's id.
        	  _pdProxy.deleteAllProcessTimerDefinitions();
        	  for(int i = 0; i < size; i++)
        	  {
        	  	addTimer(tds[i]);
        	  }
          	}
       		catch (Exception e) 
       		{
       			throw new ModelException(18622, e);
       		}
       		Log.println(2, "PlanImpl: reorderTimers(): Completed");
    }
    
    /**
     * Returns the version number of the plan in the format majorversion.minorversion.
     */
    public String getVersion() {
    	String verString = "";
    	// Example: major 2 and minor 1 give "2.1". If neither version can be read, the result is
    	// "-1.-1".
    	verString = verString + getMajorVersion() + "." + getMinorVersion();
    	return verString;
    }
    
	/**
	 * Gets the JavaActionSet associated with the initOpen() event of the plan.
	 * @return JavaActionSet object if present, null if the plan does not have a JavaActionSet associated for initOpen();
	 */
    public JavaActionSet getInitJavaActionSet() throws ModelException 
    {
    	Log.println(2, "PlanImpl: getInitJavaActionSet(): Started" );
    	JavaActionSet initJavaActionSet = null;
    	try 
    	{
			String initActionSet = getMyStruct().initJavaActionSet;
			// Null and empty stored strings both mean no action set. Parse failures raise 20013.
			if(initActionSet != null && initActionSet.length() > 0) 
			{
				initJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(initActionSet));
			}    		
    	} 
    	catch (Exception e) 
    	{   		
    		throw new ModelException(20013, e);    		
    	}
    	Log.println(2, "PlanImpl: getInitJavaActionSet(): Completed" );
    	return initJavaActionSet;
    }
    
    
	/**
	 * Sets the JavaActionSet for this plan with the open event. Overwrites any previous action set present.
	 * @param actionSet the action set, must not be null
	 */
    public void setInitJavaActionSet(JavaActionSet actionSet) throws ModelException 
    {
    	synchronized (getSynchronizer()) {
	    	Log.println(2, "PlanImpl: setInitJavaActionSet(): Started" );
	    	if(actionSet == null) 
	    	{
	    		Log.println(0, " PlanImpl.setInitJavaActionSet(): Invalid java action set" );
	    		throw new ModelException(19508);
	    	}    	
	    	try 
	    	{
		    	if(!isInEditMode()){ // not allowed here.	    		
		    		throw new ModelException(20016);
		    	}
				// The set is stored as XML text. A conversion failure and the edit-mode failure
				// both surface as 20012.
				String initAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);
				getMyStruct().initJavaActionSet = initAction;
	    	} 
	    	catch (Exception e) 
	    	{   		
	    		throw new ModelException(20012, e);    		
	    	}
	    	Log.println(2, "PlanImpl: setInitJavaActionSet(): Completed" );
    	}
    }
    
    /**
	 * Removes the JavaActionSet for this plan with the open event.
	 * @return the JavaActionSet removed from the plan, null if none was set
	 * @exception ModelException If process definition is not in edit mode
	 */
    public JavaActionSet removeInitJavaActionSet() throws ModelException 
    {
    	Log.println(2, "PlanImpl: removeInitJavaActionSet(): Started" );
    	// Removing outside edit mode raises 19508, not the 20016 the setters use. The commit and
    	// process-owner removers do the same.
    	if(!isInEditMode()) 
    	{
    		throw new ModelException(19508);
    	}    	
    	JavaActionSet initJavaActionSet = null;
    	try 
    	{
			String initActionSet = getMyStruct().initJavaActionSet;
			if(initActionSet != null && initActionSet.length() > 0) 
			{
				initJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(initActionSet));
			}
			// The field is cleared to an empty string, which the getters treat as "no action set".
			getMyStruct().initJavaActionSet = "";			
    	} catch (Exception e) {
    		throw new ModelException(e);
    	}   	
    	Log.println(2, "PlanImpl: removeInitJavaActionSet(): Completed" );
    	return initJavaActionSet;
    }    
    
    /**
     * Get the JavaActionSet associated with the commitNotify() event of the plan. 
     * @return JavaActionSet object if present, null if the plan does not have a JavaActionSet associated for commitNotify();
     */
     public JavaActionSet getCommitJavaActionSet() throws ModelException 
     {
     	Log.println(2, "PlanImpl: getCommitJavaActionSet(): Started" );
     	JavaActionSet commitActionSet = null;
     	try 
     	{
 			String commitAction = getMyStruct().commitJavaActionSet;
 			if(commitAction != null && commitAction.length() > 0)
 			{
 				commitActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(commitAction));
 			}    		
     	} 
     	catch (Exception e) 
     	{   		
     		throw new ModelException(20013, e);    		
     	}  
     	Log.println(2, "PlanImpl: getCommitJavaActionSet(): Completed" );
     	return commitActionSet;
     }
     
    /**
     * Sets the JavaActionSet for this plan to be executed on commit: Overwrites any previously stored actionsets.
     * @param actionSet the action set, must not be null
     */
     public void setCommitJavaActionSet(JavaActionSet actionSet) throws ModelException 
     {
    	 synchronized (getSynchronizer()) {
	     	Log.println(2, "PlanImpl: setCommitJavaActionSet(): Started" );
	    	if(actionSet == null)
	     	{
		   		Log.println(0, " PlanImpl.setCommitJavaActionSet(): Invalid java action set" );
		   		throw new ModelException(19508);
	    	}    	
	    	try 
	    	{
		    	if(!isInEditMode()) // not allowed here.	    		
		   		{
	    			throw new ModelException(20016);
		   		}
				String commitActionSet = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);
				getMyStruct().commitJavaActionSet = commitActionSet;
	    	}
	    	catch (Exception e)
	    	{
	    		throw new ModelException(20012, e);
	    	}
	    	Log.println(2, "PlanImpl: setCommitJavaActionSet(): Completed" );
    	}
     }
     
    /**
     * Removes the JavaActionSet for this plan associated with the commitNotify() event.
     * @return the removed JavaActionSet if it existed, else null
     * @exception ModelException If process definition is not in edit mode
     */
    public JavaActionSet removeCommitJavaActionSet() throws ModelException 
    {
    	Log.println(2, "PlanImpl: removeCommitJavaActionSet(): Started" );  
    	if(!isInEditMode()) // not allowed here.	    		
    	{
    		throw new ModelException(19508);
    	}  	
    	JavaActionSet actionSet = null;
    	try 
    	{
			String commitActionSet = getMyStruct().commitJavaActionSet;
			if(commitActionSet != null && commitActionSet.length() > 0)
			{
				actionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(commitActionSet));
			}
			getMyStruct().commitJavaActionSet = "";
    	} 
    	catch (Exception e) {
    		throw new ModelException(e);
    	}   	   
    	Log.println(2, "PlanImpl: removeCommitJavaActionSet(): Completed" );
    	return actionSet;
    }    
    
     
    /**
     * Get the JavaActionSet associated with the processOwnerRole calculation.
     * @return the actionset for the process owner role calculation, else null
     */
     public JavaActionSet getProcOwnerRoleJavaActionSet() throws ModelException 
     {
     	Log.println(2, "PlanImpl: getProcOwnerRoleJavaActionSet(): Started" );
     	JavaActionSet procOwnerActionSet = null;
     	try 
     	{
 			String procOwnerAction = getMyStruct().processOwnerJavaActionSet;
 			if(procOwnerAction != null && procOwnerAction.length() > 0)
 			{
 				procOwnerActionSet = new JavaActionSetImpl ((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(procOwnerAction));
 			}    		
     	} 
     	catch (Exception e) 
     	{
     		throw new ModelException(18110, e);
     	}   	   		  
     	Log.println(2, "PlanImpl: getProcOwnerRoleJavaActionSet(): Completed" );
     	return procOwnerActionSet;
     }
     
    /**
     * Sets the JavaActionSet for the processOwnerRole calculation of this plan.
     * @param actionSet the action set, must not be null
     */
     public void setProcOwnerRoleJavaActionSet(JavaActionSet actionSet) throws ModelException 
     {
    	 synchronized (getSynchronizer()) {
	    	Log.println(2, "PlanImpl: setProcOwnerRoleJavaActionSet(): Started" );
	     	if(actionSet == null) 
	    	{
	     		Log.println(0, " PlanImpl.setProcOwnerRoleJavaActionSet(): Invalid java action set" );
	     		throw new ModelException(19508);
	    	}    	
	    	try 
	    	{
	    		if(!isInEditMode()) // not allowed here.	    		
	    		{
	    			throw new ModelException(20016);
	    		}
				String procOwnerAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)actionSet);
				getMyStruct().processOwnerJavaActionSet = procOwnerAction;
	    	} 
	    	catch (Exception e) 
	    	{
	    		throw new ModelException(20012, e);	    		
	    	}
	    	Log.println(2, "PlanImpl: setProcOwnerRoleJavaActionSet(): Completed" );
    	}
     }
     
    /**
     * Removes the JavaActionSet for this plan associated with the processOwnerRole calculation.
     * @return the removed JavaActionSet if it existed, else null
     * @exception ModelException If process definition is not in edit mode
     */
     public JavaActionSet removeProcOwnerRoleJavaActionSet() throws ModelException 
     {
     	Log.println(2, "PlanImpl: removeProcOwnerRoleJavaActionSet(): Started" );
     	if(!isInEditMode()) // not allowed here.	    		
		{
     		throw new ModelException(19508);
		}  
     	JavaActionSet actionSet = null;
     	try 
     	{
 			String procOwnerAction = getMyStruct().processOwnerJavaActionSet;
 			if(procOwnerAction != null && procOwnerAction.length() > 0)
 			{
 				actionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(procOwnerAction));
 			}
 			getMyStruct().processOwnerJavaActionSet = "";
     	} 
     	catch (Exception e) 
     	{
     		throw new ModelException(e);
     	}  
     	Log.println(2, "PlanImpl: removeProcOwnerRoleJavaActionSet(): Completed" ); 
     	return actionSet;
     }
     
    /**
     * Fills the cached fields of this object from a Hashtable of column values.
     * For archived process definitions only the id and the name are set.
     *
     * @param values the column values keyed by column number
     * @param filter the fetch filter that was used
     */
    private void populate(Hashtable values, int filter) {
        synchronized(getSynchronizer() ) {
            Object value;
    
            // Keys are Integer column numbers. Column 1 is optional, and column 2 may be null.
            value = values.get(new Integer(1));
            if (value != null)
                _planId = ((Long)value).longValue();
    
            value = values.get(new Integer(2));
            _name = (String)value;
    
            //If the PD is archived then,  other fields are not needed.
    		if(filter == 15){
    			// Filter 15 stops after the id and the name. The other cached fields stay unset
    			// and are read from the struct when needed.
    			isArchived = true;
    			Log.println(2, "PlanImpl.isArchived = " + isArchived);
    		}else{
    	
	            value = values.get(new Integer(3));
	            _title = (String)value; 
	   
	            value = values.get(new Integer(4));
	            _description = (String)value; 

	            value = values.get(new Integer(5));
	            _owner = (String)value;
	            
	            value = values.get(new Integer(7));
	            // Column 7 is unboxed without a null check, so it must be present for any filter
	            // other than 15.
	            _state = ((Integer)value).intValue();
	            
	            value = values.get(new Integer(15));
	            // Columns 15 and 16 are optional. When they are absent, the versions stay -1 and
	            // are read from the struct.
	            if(value != null)
	            {
	            	_majorVersion = ((Integer)value).intValue();
	            }
	            
	            value = values.get(new Integer(16));
	            if(value != null)
	            {
	            	_minorVersion = ((Integer)value).intValue();
	            }
    		}
        }
    }


    /**
     * Fires a plan event through the proxy.
     * @param action the event that happened
     * @param obj	the object that changed
     * @param type  the type of object that changed
     */
    private void fireEvent(int action, Object obj, int type) {
        try {
            // Event delivery is best effort: failures are logged and never reach the caller.
            // Connecting here can send event 2013 before this event.
            assertConnectedToProxy();
            PlanEvent event = new PlanEvent(action, obj, type);
            _pdProxy.fireEvent(event);
        }
        catch (Exception e) {
            swallowException(e, "fireEvent()");
        }
    }

    /**
     * Notifies the listeners that an arrow has been added.
     * @param arrow the arrow that was added
     */
    void arrowAdded(Arrow arrow) {
        Log.println(2, "PlanImpl: arrowAdded(" + arrow.getName() + ")");
        fireEvent(2007, arrow, 2);
    }

    /**
     * Notifies the listeners that a node has been moved.
     * @param node the node that moved
     */
    void nodeMoved(Node node) {
        Log.println(2, "PlanImpl: nodeMoved(Node)");
        fireEvent(2006, node, 1);
    }

    /**
     * Notifies the listeners that a node has changed.
     * @param node the node that changed
     */
    void nodeChanged(Node node) {
        Log.println(2, "PlanImpl: nodeChanged(" + node.getName() + ")");
        fireEvent(2002, node, 1);
    }

    /**
     * Notifies the listeners that an arrow has changed.
     * @param arrow the arrow that changed
     */
    void arrowChanged(Arrow arrow) {
        Log.println(2, "PlanImpl: arrowChanged(" + arrow.getName() + ")");
        fireEvent(2008, arrow, 2);
    }

    
    /**
     * Rejects the dynamic node instance type, which can't be added to a
     * process definition.
     * @param methodName the name of the method that is checking
     * @param nodeType the node type to check
     * @exception ModelException if the node is of the dynamic type
     */
    private void checkDynamicNodeInstanceSupport(String methodName, int nodeType) 
      throws ModelException
    {
      // Type 14 is refused with 31510, which names the calling method; all other types pass.
      if (nodeType != Node.TYPE_DYNAMIC_ACTIVITY) {
        
        return;
      }
      
      ModelException me = new ModelException(31510);
      me.setParam(0, methodName);
      throw me;
    }

	/**
	 * Constructs a TriggerDef implementation object depending on the trigger type. This
	 * raises an exception if this trigger type has no implementation class.
	 *
	 * @param trgDefId The trigger definition id.
	 * @param trgType The trigger type.
	 */
	TriggerDef constructTrigger(long trgDefId, int trgType) throws ModelException
	{
		Log.println(2, "PlanImpl: constructTrigger(" + trgDefId + ", " + trgType + "): Started");
		TriggerDef trigger = null;
	
		// Only trigger type 0 has an implementation. Other types raise 21030 with the type's
		// property key.
		switch(trgType) {
			case 0:
				trigger = new StartProcessTriggerDefImpl(this, trgDefId);
				Log.println(2, "PlanImpl: constructTrigger(): Completed");
				return trigger;
	
			default:
				ModelException me = new ModelException(21030);
				me.setParam(0, TriggerTypeValues.getFromInt(trgType).getPropertyKey());
				me.setParam(1,"ibpm21030.param.2");
				throw me;
	
		}
	}

	/**
	* Adds a Trigger to this plan.
	*
	* @param name The name of the trigger
	* @param triggerType The type of the trigger - see TriggerDef
	* @return TriggerDef the created trigger;
	*/
	public TriggerDef addTrigger(String name, int triggerType) throws ModelException {
	   synchronized(getSynchronizer() ) {
	        Log.println(2, "PlanImpl: addTrigger(" + name  + ", " + triggerType + "): Started");
	        
			try {
				
				assertConnectedToProxy();

				// Trigger names must be 1 to 64 characters.
				if (name == null || name.length() == 0) {
					ModelException mie = new ModelException(19508);
					Log.println(0, "PlanImpl.addTrigger: " + mie);
					throw mie;
				}
	        	if (name.length() > 64) {
	            	ModelException mie = new ModelException(18043);
					mie.setParam(0, "ibpm18043.param.16");
					mie.setParam(1, name);
	            	mie.setParam(2, Integer.toString(64));
	            	Log.println(0, "PlanImpl.addTrigger: " + mie);
	            	throw mie;
			    }
				TriggerDefinitionStruct tds = new TriggerDefinitionStruct();
				tds.label = name;
				tds.typeId = triggerType;
				
				// The trigger definition is stored before constructTrigger checks the type. An
				// unsupported type therefore leaves it stored while the call fails.
				long trgDefId = _pdProxy.addTriggerDefinition(tds, null);
		
				TriggerDef trigger = constructTrigger(trgDefId, triggerType);
				Log.println(2, "PlanImpl: addTrigger(): Completed");
				return trigger;
			}
			catch (Exception e) {
				throw new ModelException(e);
			}
	   }
	}


    /**
     * Returns a trigger in this process definition.
     *
     * @return the trigger for the process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addTrigger(String, int)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeTrigger(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTriggers()
     */
    public TriggerDef getTrigger(long triggerId) throws ModelException {
        Log.println(2, "PlanImpl: getTrigger(" + triggerId + "): Started");
		assertConnectedToProxy();

		ProcessDefinitionStruct pds = getMyStruct();
		for (int i = 0; i < pds.triggerDefinitions.length; i++) {
			if (pds.triggerDefinitions[i].id == triggerId) {
				int trgType = pds.triggerDefinitions[i].typeId;
		        Log.println(2, "PlanImpl: getTrigger(): Completed");
		        return constructTrigger(triggerId, trgType);
			}    
		}
        Log.println(2, "PlanImpl: getTrigger(): Completed");
		// Unlike getNode and getArrow, a missing id raises 21031 instead of returning null.
		throw new ModelException(21031L,Long.toString(triggerId));
    }


    /**
     * Returns the triggers defined for this process definition.
     * If no triggers are defined then an  empty array is returned.
     *
     * @return array of triggers for this process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addTrigger(String, int)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeTrigger(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTrigger(long)
     */
    public TriggerDef[] getTriggers() throws ModelException {
        Log.println(2, "PlanImpl: getTriggers(): Started");
        TriggerDef[] triggers = null;
        assertConnectedToProxy();
        
		ProcessDefinitionStruct pds = getMyStruct();
		int size = pds.triggerDefinitions.length;
		triggers = new TriggerDefImpl[size];
		for (int i = 0; i < size; i++) {
			long triggerId = pds.triggerDefinitions[i].id;
			int trgType = pds.triggerDefinitions[i].typeId;
			// A single trigger of an unsupported type makes the whole call fail.
			triggers[i] = constructTrigger(triggerId, trgType);
		}    
        Log.println(2, "PlanImpl: getTriggers(): Completed");
        return triggers;
    }

    
    /**
     * Returns all triggers of the specified type defined for this 
     * process definition.  If no triggers are defined then 
     * an empty array is returned.
     *
     * @return array of triggers for this process definition
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addTrigger(String, int)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#removeTrigger(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTrigger(long)
     */
    public TriggerDef[] getTriggers(int type) throws ModelException {
        Log.println(2, "PlanImpl: getTriggers(" + type + "): Started");
        
        TriggerDef[] triggers = null;
        assertConnectedToProxy();
		ProcessDefinitionStruct pds = getMyStruct();
		int size = pds.triggerDefinitions.length;
		Vector v = new Vector();
		for (int i = 0; i < size; i++) 
		{
			int trgType = pds.triggerDefinitions[i].typeId;
			if (trgType == type) {
				long triggerId = pds.triggerDefinitions[i].id;
				v.addElement(constructTrigger(triggerId, trgType));
			}		
		}    
		triggers = new TriggerDefImpl[v.size()];    
		v.copyInto(triggers);
        Log.println(2, "PlanImpl: getTriggers(): Completed");
        return triggers;
    }


    /**
     * Removes the trigger with the specified id from this process definition. 
     *
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addTrigger(String, int)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTrigger(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTriggers()
     */
    public void removeTrigger(long triggerId) throws ModelException {
        Log.println(2, "PlanImpl: removeTrigger(" + triggerId + "): Started");
		try {
		assertConnectedToProxy();
		_pdProxy.deleteTriggerDefinition(triggerId, null);
		
		}
		catch(Exception e) {
			throw new ModelException(e);
		}
        Log.println(2, "PlanImpl: removeTrigger(): Completed");
    }
    
    /**
     * Removes all triggers from this process definition. 
     *
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#addTrigger(String, int)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTrigger(long)
     * @see com.belnonex.iflow.model.wfcore.PlanImpl#getTriggers()
     */
    public void removeTriggers() throws ModelException {
        Log.println(2, "PlanImpl: removeTriggers(): Started");
		try {
		assertConnectedToProxy();
		_pdProxy.deleteAllTriggerDefinitions();
		
		}
		catch(Exception e) {
			throw new ModelException(e);
		}
        Log.println(2, "PlanImpl: removeTriggers(): Completed");
    }

	/**
	 * Sets a trigger's state to enable or disable.
	 *  
	 * @return int contains the current state of the trigger.
	 * @throws ModelException
	 */
	public int setTriggerState(TriggerDefinitionStruct trigger, int newState)
		throws ModelException 
    {
		Log.println(2, "PlanImpl: setTriggerState(" + trigger.id + ", " + newState	+ "): Started");
		try 
		{
			assertConnectedToProxy();
			Log.println(2, "PlanImpl: setTriggerState(): Completed");
			return _pdProxy.setTriggerState(trigger, newState);			
		} catch (Exception e) 
		{
			throw new ModelException(e);
		}		
	}
	
	public void convertToXPDL(OutputStream out) throws ModelException {
		Log.println(2, "PlanImpl: convertToXPDL(): Started");
		convertToXPDL(out, new Properties());
		Log.println(2, "PlanImpl: convertToXPDL(): Completed");
	}
	
	public void convertToXPDL(OutputStream out, Properties props) throws ModelException {
		Log.println(2, "PlanImpl: convertToXPDL(): Started");
		if(out == null) {
			throw new ModelException(19508);
		}
		// A session is required for the server name and the path mappings.
		String serverName = _wfSession.getServerOption("TWFServerName");
		Vector subPlanPDS = new Vector();
		// Sub-plans are collected first, unless props sets "multiprocess" to "false".
		this.getAllSubPlansProcDefStruct(getMyStruct(), subPlanPDS, props);
		XPDLConverter.convertToXpdl(getMyStruct(), out, props, serverName, subPlanPDS,((WFSessionImpl)_wfSession).getDmsPathMappings(props, true));	
		Log.println(2, "PlanImpl: convertToXPDL(): Completed");
	}
	
	public void convertToBPEL(OutputStream out) throws ModelException {
		Log.println(2, "PlanImpl: convertToBPEL(): Started");
		if(out == null) {
			throw new ModelException(19508);
		}
		BPELConverter.writePDSToBPEL(getMyStruct(), out);
		Log.println(2, "PlanImpl: convertToBPEL(): Completed");
	}
	
	public Document convertToBPELDom() throws ModelException {
		return BPELConverter.convertToBPEL(getMyStruct());
	}
	
	public Document convertToXPDLDom() throws ModelException {
		return convertToXPDLDom(new Properties());	
	}
	
	public Document convertToXPDLDom(Properties props) throws ModelException {
		Log.println(2, "PlanImpl: convertToXPDLDom(): Started");
		String serverName = _wfSession.getServerOption("TWFServerName");
		Vector subPlanPDS = new Vector();
		this.getAllSubPlansProcDefStruct(getMyStruct(), subPlanPDS, props);
		Log.println(2, "PlanImpl: convertToXPDLDom(): Completed");
		
		return XPDLConverter.convertToXpdlDom(getMyStruct(), props, serverName, subPlanPDS,((WFSessionImpl)_wfSession).getDmsPathMappings(props, true));
	}
	
	public void convertFromXPDL(InputStream in) throws ModelException {
		Log.println(2, "PlanImpl: convertFromXPDL(): Started");
		if(in == null) {
			throw new ModelException(19508);
		}
		
		XPDLConvertResult result = null;		

        Vector resultList = XPDLConverter.convertFromXpdl(in, false,((WFSessionImpl)_wfSession).getDmsPathMappings(null, false), _pdProxy);
        // Only the first conversion result is applied; an empty result leaves this plan unchanged.
        if (resultList.size() > 0 ) {
            result = (XPDLConvertResult) resultList.get(0);
			ProcessDefinitionStruct pds = null;
			pds = ((PlanImpl) result.getPlan()).getMyStruct();
			if(pds == null){
				throw new ModelException(result.getException());
			}
			updateMyPds(pds);
		}
		Log.println(2, "PlanImpl: convertFromXPDL(): Completed");
	}
	
	public void convertFromBPEL(InputStream in) throws ModelException {
		Log.println(2, "PlanImpl: convertFromBPEL(): Started");
		if(in == null) {
			throw new ModelException(19508);
		}
		
		
		updateMyPds(BPELConverter.convertFromBPEL(in,_pdProxy));
		Log.println(2, "PlanImpl: convertFromBPEL(): Completed");
	}
	
	public void convertFromBPELDom(Document doc) throws ModelException {
		Log.println(2, "PlanImpl: convertFromBPELDom(): Started");
		if(doc == null) {
			throw new ModelException(19508);
		}
		
		
		updateMyPds(BPELConverter.convertFromBPELDom(doc, _pdProxy));
		Log.println(2, "PlanImpl: convertFromBPELDom(): Completed");
	}
	
	public void convertFromXPDLDom(Document doc) throws ModelException {
		Log.println(2, "PlanImpl: convertFromXPDLDom(): Started");
		if(doc == null) {
			throw new ModelException(19508);
		}
		XPDLConvertResult result = null;

		Vector resultList = XPDLConverter.convertFromXpdlDom(doc,false,((WFSessionImpl)_wfSession).getDmsPathMappings(null, false), _pdProxy);
		
        if (resultList.size() > 0 ) {
            result = (XPDLConvertResult) resultList.get(0);
            ProcessDefinitionStruct pds = ((PlanImpl) result.getPlan()).getMyStruct();
			if(pds == null){
				throw new ModelException(result.getException());
			}
			updateMyPds(pds);  
        }
        
		Log.println(2, "PlanImpl: convertFromXPDLDom(): Completed");
	}
	
	private void updateMyPds(ProcessDefinitionStruct newPds)  throws ModelException   
	{
		ProcessDefinitionStruct orgPds = getMyStruct();
		
		// The imported struct's ids are rewritten to this plan's id first. Otherwise the activity,
		// arrow, timer and trigger definitions copied below would point at another plan.
		setProcDefId(newPds,orgPds.processDefinitionId);
		orgPds. flags= newPds.flags; 
		// The process type is set to 0 whatever the import contains.
		orgPds.processTypeId = 0; 
		orgPds.label= newPds.label; 
		orgPds.priority= newPds.priority; 
		orgPds.initScript= newPds.initScript; 
		orgPds.commitScript= newPds.commitScript; 
		orgPds.processOwnerScript= newPds.processOwnerScript; 
		// The owner comes from the session, not from the import, so importing needs a session.
		// This plan's id, versions and state are not copied.
		orgPds.owner=_wfSession.getUserName();//keep current owner
		orgPds.title= newPds.title; 
		orgPds.description= newPds.description; 
		orgPds.processOwnerRole=newPds.processOwnerRole; 
		orgPds.templateIdentifier= newPds.templateIdentifier; 
		orgPds.dataset= newPds.dataset; 
		orgPds.formPath=newPds.formPath;
		orgPds.activityDefinitions= newPds.activityDefinitions; 
		orgPds.arrowDefinitions = newPds.arrowDefinitions; 
		orgPds.timerDefinitions = newPds.timerDefinitions; 
		orgPds.triggerDefinitions= newPds.triggerDefinitions; 
		orgPds.customFields= newPds.customFields; 
		orgPds.organization= newPds.organization; 
		orgPds.initJavaActionSet= newPds.initJavaActionSet; 
		orgPds.commitJavaActionSet= newPds.commitJavaActionSet; 
		orgPds.processOwnerJavaActionSet= newPds.processOwnerJavaActionSet; 
		orgPds.onAbortJavaActionSet= newPds.onAbortJavaActionSet; 
		orgPds.onResumeJavaActionSet= newPds.onResumeJavaActionSet; 
		orgPds.onSuspendJavaActionSet= newPds.onSuspendJavaActionSet; 
		orgPds.errorJavaActionSet= newPds.errorJavaActionSet; 	
		orgPds.extendedAttributes= newPds.extendedAttributes; 
	}
	
	private void setProcDefId(ProcessDefinitionStruct procDefStruct,long pdid)
	{
		// fix structure setting process definition id
        for(int i = 0; i < procDefStruct.activityDefinitions.length; i++)
        {
        	procDefStruct.activityDefinitions[i].processDefinitionId = pdid;
        	// Triggers nested inside each activity carry their own process definition id and are
        	// rewritten too.
        	for(int k = 0; k < procDefStruct.activityDefinitions[i].triggerDefinitions.length; k++)
        	{
        		procDefStruct.activityDefinitions[i].triggerDefinitions[k].processDefinitionId=pdid;
        	}
        }
        
        for(int i=0;i<procDefStruct.arrowDefinitions.length;i++)
        	procDefStruct.arrowDefinitions[i].processDefinitionId=pdid;		        
        
        for(int i=0;i<procDefStruct.timerDefinitions.length;i++)
        	procDefStruct.timerDefinitions[i].processDefinitionId=pdid;
        
        for(int i=0;i<procDefStruct.triggerDefinitions.length;i++)
        	procDefStruct.triggerDefinitions[i].processDefinitionId=pdid;	
	}
	
	public String getPlanURI() throws ModelException {
		Log.println(2, "PlanImpl: getPlanURI(): Started");
		
		String uri = null;
		try {
			assertConnectedToProxy();
			uri = _pdProxy.getPlanURL();
		}catch(Exception e) {
			// Failures are wrapped with code 0.
			throw new ModelException(0, e);
		}
		
		Log.println(2, "PlanImpl: getPlanURI(): Completed");
		return uri;
	}

	static void validateName(String name, boolean allowEmpty) throws ModelException
	{
		Log.println(2, "PlanImpl: validateName(" + name + ", " + allowEmpty + "): Started");
        if (name == null) {
            ModelException sof = new ModelException(19511);
            throw sof;
        }
        // Null is always refused; a blank name is refused unless allowEmpty is set.
        if (allowEmpty == false && name.trim().length()==0) {
            ModelException sof = new ModelException(19511);
            throw sof;
        }
        // The characters refused are \ / : * ? " < > |.
        if (name.indexOf('\\') != -1 ||
            name.indexOf('/') != -1 ||
            name.indexOf(':') != -1 ||
            name.indexOf('*') != -1 ||
            name.indexOf('?') != -1 ||
            name.indexOf('"') != -1 ||
            name.indexOf('<') != -1 ||
            name.indexOf('>') != -1 ||
            name.indexOf('|') != -1) {
            ModelException sof = new ModelException(19510);
            throw sof;

        }
    	Log.println(2, "PlanImpl: validateName(): Completed");
    }
	
	public Vector getAllSubPlansProcDefStruct(ProcessDefinitionStruct parentPds,
			Vector pdsList, Properties props) 
	{
		Log.println(2, "PlanImpl: getAllSubPlansProcDefStruct(): Started");
		if (parentPds == null) {
			Log.println(2, "PlanImpl: getAllSubPlansProcDefStruct(): Completed");
			return pdsList;
		}
		
		// The property "multiprocess" set to "false" returns the list unchanged, so no sub-plans
		// are added.
		if ( props != null 
				&& props.getProperty("multiprocess")!= null 
				&& props.getProperty("multiprocess").equals("false")) {				
			Log.println(2, "PlanImpl: getAllSubPlansProcDefStruct(): Completed");
			return pdsList;
		}
		
		ActivityDefinitionStruct[] adsArray = parentPds.activityDefinitions;
		if((adsArray != null) && (adsArray.length > 0)){
			for (int i=0; i<adsArray.length; i++) {
				ActivityDefinitionStruct act = adsArray[i];
				// Activity types 7 and 9 are the ones whose sub-process id and name are read
				// below.
				if (act.activityTypeId == 7 || act.activityTypeId == 9) {
					long id = act.subProcessDefinitionId;
					String name = act.subProcessDefinitionName;
					ProcessDefinitionStruct subPlanStruct = null;
					try {
						long subPlanId = _pdProxy.getSubPlanID(id,name, parentPds);
						if (subPlanId > -1 ) {
							Plan subPlan = WFObjectFactory.getPlan(subPlanId,_wfSession);
							subPlanStruct = ((PlanImpl)subPlan).getMyStruct();
						} else {
							// A negative id from getSubPlanID means no sub-plan; the activity is
							// skipped.
							continue;
						}								
					} catch (Exception e) {
						// A sub-plan that cannot be resolved or loaded is skipped without any
						// error, and the export continues without it.
						continue;
					}
					// A sub-plan is searched only the first time its id is seen, which ends
					// reference cycles. The starting plan is not put in the list first, so it can
					// appear in it. Example: A calls B and B calls A, starting from A. B is added
					// and searched, then A is added and searched, then B is found already listed,
					// giving [B, A].
					boolean found = false;
					Enumeration e = pdsList.elements();
					while (e.hasMoreElements()) {
						long pid = ((ProcessDefinitionStruct)e.nextElement()).processDefinitionId;
						if (subPlanStruct.processDefinitionId == pid) {
							found = true;
							break;
						}
					}					
					if (!found) {
						pdsList.addElement(subPlanStruct);
						getAllSubPlansProcDefStruct(subPlanStruct, pdsList, props);
					}
					
				}
			}
		}			
		Log.println(2, "PlanImpl: getAllSubPlansProcDefStruct(): Completed");
		return pdsList;
	}
	
	public Document getExtendedAttributes() throws ModelException {
		Log.println(2, "PlanImpl: getExtendedAttributes(): Started");
		try {
			Document extendedAttrs = null;
			String strExtendedAttrs = getMyStruct().extendedAttributes;
			if (strExtendedAttrs != null && strExtendedAttrs.length() > 0) {
				try {
					// If parsing fails, it is retried once with the last option switched off.
					extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs,false,true);
				}catch(Exception se) {
					// retry with the last parser option switched off
					extendedAttrs = DOMUtils.convertStringToDocument(strExtendedAttrs,false,false);
				}
			}
			Log.println(2, "PlanImpl: getExtendedAttributes(): Completed");
			return extendedAttrs;
		}catch(Exception e) {
			Log.println(2, "PlanImpl: getExtendedAttributes(): Completed");
			// If both parse attempts fail, the result is 22201.
			throw new ModelException(22201, e);
		}
	}

	public void setExtendedAttributes(Document attrs) throws ModelException {
		Log.println(2, "PlanImpl: setExtendedAttributes(): Started");
		try {
			if(!isInEditMode()) {
				throw new ModelException(20016);
			}
			Element attrRoot = attrs.getDocumentElement();
			// The root must be ExtendedAttributes and each direct child element must be
			// ExtendedAttribute. A root with no children is accepted.
			if (!attrRoot.getTagName().equals("ExtendedAttributes")) {
				throw new ModelException(22202);
			}
			Enumeration childElements = DOMUtils.getChildElements(attrRoot);
			while(childElements.hasMoreElements()) {
				Element element = (Element)childElements.nextElement();
				if (element.getTagName() != null && !element.getTagName().equals("ExtendedAttribute")) {
					throw new ModelException(22202);
				}
			}
			getMyStruct().extendedAttributes = DOMUtils.convertDomToString(attrs);
		}catch(Exception e) {
			// Every failure, the edit-mode check and a null document included, is reported as
			// 22202.
			throw new ModelException(22202, e);
		}
		Log.println(2, "PlanImpl: setExtendedAttributes(): Completed");
	}

	protected long[] getActiveInstancesForPD(long planId) throws ModelException {
		Log.println(2, "PlanImpl: getActiveInstancesForPD(" + planId + "): Started");
		long[] activeProcessInstanceIds=null;
		try {
				UserAgentProxy uaProxy = ((WFSessionImpl) _wfSession).getUserAgent();
				// The id passed in is used, not this plan's own id.
				activeProcessInstanceIds =
					uaProxy.getActiveProcessInstancesForPlan(planId);
		} catch(Exception e) {
			throw new ModelException(e);
		}
		Log.println(2, "PlanImpl: getActiveInstancesForPD(): Completed");
		return activeProcessInstanceIds;
	}
	
	/**
	 * Derives a UDA identifier from the name, falling back to "uda" plus a
	 * counter when the name gives no usable or unique identifier.
	 */
	private static String generateUniqueIdforUda(String udaName,
			DataSetDefinitionElementStruct[] dse) {
		String udaId = null;
		udaId = StringSanitizer.removeSpecialCharacters(udaName);
		// The sanitized name becomes the id only when it is non-empty and at most 32 characters,
		// the same limit checkForValidId enforces. Otherwise numbering starts from the current
		// counter.
		if(udaId == null || udaId.length()==0 || udaId.length()>32) {
			udaId = "uda"+maxId;
			maxId++;
		}
		for(int i = 0;i<dse.length;i++){
			if(udaId.equalsIgnoreCase(dse[i].id) || udaId.equalsIgnoreCase(dse[i].name)){
				udaId = "uda"+maxId;
				maxId++;
				// Setting i to -1 lets the loop's i++ restart the scan at index 0, so each newly
				// generated "uda" + n id is checked against every element again, not just the ones
				// after the clash. Example: ids "uda1" and "uda2" exist and the name sanitizes to
				// nothing. The method tries "uda1", clashes, tries "uda2", clashes, tries "uda3",
				// finds no clash and returns "uda3".
				i=-1;
			}
		}
		// maxId is static and shared by every plan. Resetting it to 1 here makes each call count
		// from "uda1" upward again, so uniqueness within this data set comes only from the rescan
		// above.
		maxId=1;
		return udaId;
	}
	
	public DataItemRef addDataItemRef(String dataItemRefName, Document defaultDoc) throws ModelException {

		Log.println(2, "PlanImpl: addDataItemRef(" + dataItemRefName + "): Started");
		try {
			Log.println(2, "PlanImpl: addDataItemRef(): Completed");
			// The value is stored with type "XML" and the serialized document as its content. Any
			// failure is reported as 30309.
			return addDataItem(dataItemRefName, "XML", DOMUtils.convertDomToString(defaultDoc));
		} catch(ModelInternalException mie) {
			Log.println(2, "PlanImpl: addDataItemRef(): Completed");
			throw new ModelException(30309, mie);
		} catch(Exception e) {
			Log.println(2, "PlanImpl: addDataItemRef(): Completed");
			throw new ModelException(30309, e);
		}
	}

	public void setJavaActionSet(JavaActionSet javaActionSet, int occasion) throws ModelException {
		Log.println(2, "PlanImpl: setJavaActionSet(): Started");
		if(!isInEditMode())
		{
			throw new ModelException(20016);
		}
		Log.println(2, "setJavaActionSet()");
		// Occasions 257 to 263 map, in that order, to the init, commit, process owner, suspend,
		// resume, abort and error fields. Null clears the field to an empty string. Any other
		// occasion raises 18355.
		switch(occasion)
		{
			case 257:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().initJavaActionSet = "";
					}
					else
					{
						String initAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().initJavaActionSet = initAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 258:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().commitJavaActionSet = "";
					}
					else
					{
						String commitAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().commitJavaActionSet = commitAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 259:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().processOwnerJavaActionSet = "";
					}
					else
					{
						String roleAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().processOwnerJavaActionSet = roleAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 260:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().onSuspendJavaActionSet = "";
					}
					else
					{
						String suspendAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().onSuspendJavaActionSet = suspendAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 261:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().onResumeJavaActionSet = "";
					}
					else
					{
						String resumeAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().onResumeJavaActionSet = resumeAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 262:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().onAbortJavaActionSet = "";
					}
					else
					{
						String abortAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().onAbortJavaActionSet = abortAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			case 263:
				try
				{
					if(javaActionSet == null)
					{
						getMyStruct().errorJavaActionSet = "";
					}
					else
					{
						// Only the error occasion (263) is checked for nested sets before it is
						// stored.
						validateJAS(javaActionSet);
						String errorAction = JavaActionSetImpl.convertToXML((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)javaActionSet);
						getMyStruct().errorJavaActionSet = errorAction;
					}
				}
				catch (Exception e)
				{
					throw new ModelException(20012, e);
				}
				break;
			default:
				ModelException mie = new ModelException(18355);
				mie.setParam(0, occasion);
				mie.setParam(1, "JavaAction");
				throw mie;
		}
		Log.println(2, "PlanImpl: setJavaActionSet(): Completed");
	}

	/**
	 * check whether java action set within error or compensation 
	 * @param aJASet
	 * @throws com.belnonex.iflow.model.util.ModelException if an action has an "error" or "compensation" java action set
	 */
	private void validateJAS(JavaActionSet aJASet) throws ModelException{
		if (aJASet == null) {
            return;
		}
		final JavaAction[] actions = aJASet.getJavaActions();
        if (actions == null) {
            return;
		}
        for (int i = 0; i < actions.length; i++) {
        	// An action stored for occasion 263 may not carry nested sets under 1026 or 1025. The
        	// first action that does aborts with 18356.
        	final JavaActionSet compensateSet = actions[i].getJavaActionSet(1026);
        	final JavaActionSet errorSet = actions[i].getJavaActionSet(1025);
        	if (compensateSet != null || errorSet != null) {
        		throw new ModelException(18356);
        	}
        }
	}

	public JavaActionSet getJavaActionSet(int occasion) throws ModelException {
		Log.println(2, "PlanImpl: getJavaActionSet(" + occasion + "): Started");
		JavaActionSet aJavaActionSet = null;
		// Same occasions and fields as setJavaActionSet. An empty or missing field returns null.
		switch(occasion)
		{
			case 257:
				{
					JavaActionSet initJavaActionSet = null;
					try
					{
						String initActionSet = getMyStruct().initJavaActionSet;
						if(initActionSet != null && initActionSet.length() > 0)
						{
							initJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(initActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = initJavaActionSet;
				}
				break;
			case 258:
				{
					JavaActionSet commitJavaActionSet = null;
					try
					{
						String commitActionSet = getMyStruct().commitJavaActionSet;
						if(commitActionSet != null && commitActionSet.length() > 0)
						{
							commitJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(commitActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = commitJavaActionSet;
				}
				break;
			case 259:
				{
					JavaActionSet ownerJavaActionSet = null;
					try
					{
						String ownerActionSet = getMyStruct().processOwnerJavaActionSet;
						if(ownerActionSet != null && ownerActionSet.length() > 0)
						{
							ownerJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(ownerActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = ownerJavaActionSet;
				}
				break;
			case 260:
				{
					JavaActionSet suspendJavaActionSet = null;
					try
					{
						String suspendActionSet = getMyStruct().onSuspendJavaActionSet;
						if(suspendActionSet != null && suspendActionSet.length() > 0)
						{
							suspendJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(suspendActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = suspendJavaActionSet;
				}
				break;
			case 261:
				{
					JavaActionSet resumeJavaActionSet = null;
					try
					{
						String resumeActionSet = getMyStruct().onResumeJavaActionSet;
						if(resumeActionSet != null && resumeActionSet.length() > 0)
						{
							resumeJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(resumeActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = resumeJavaActionSet;
				}
				break;
			case 262:
				{
					JavaActionSet abortJavaActionSet = null;
					try
					{
						String abortActionSet = getMyStruct().onAbortJavaActionSet;
						if(abortActionSet != null && abortActionSet.length() > 0)
						{
							abortJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(abortActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = abortJavaActionSet;
				}
				break;
			case 263:
				{
					JavaActionSet errorJavaActionSet = null;
					try
					{
						String errorActionSet = getMyStruct().errorJavaActionSet;
						if(errorActionSet != null && errorActionSet.length() > 0)
						{
							errorJavaActionSet = new JavaActionSetImpl((com.belnonex.iflow.common.server.privatedata.javaaction.JavaActionSet)JavaActionSetImpl.convertFromXML(errorActionSet));
						}
					}
					catch (Exception e)
					{
						throw new ModelException(20013, e);
					}
					aJavaActionSet = errorJavaActionSet;
				}
				break;

			default:
				ModelException mie = new ModelException(18355);
				mie.setParam(0, occasion);
				mie.setParam(1, "JavaAction");
				Log.println(2, "PlanImpl: getJavaActionSet(): Completed");
				throw mie;
		}
		Log.println(2, "PlanImpl: getJavaActionSet(): Completed");
		return aJavaActionSet;

	}

	public boolean allowsJavaActionSet(int occasion) 
	{
		Log.println(2, "PlanImpl: allowsJavaActionSet(" + occasion + "): Started");
		// The accepted range matches setJavaActionSet and getJavaActionSet.
		switch(occasion) 
		{
			case 257:
			case 258:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:

				Log.println(2, "PlanImpl: allowsJavaActionSet(): Completed");
				return true;

			default:
				Log.println(2, "PlanImpl: allowsJavaActionSet(): Completed");
				return false;

		}
	}
	/**
	 * Gets the application identifier associated with the process definition.
	 *
	 * @return The application identifier associated with the process definition.
	 */
	public String getApplicationIdentifier() throws ModelException
	{
		return getPlanIdentifier();
	}

	/**
	 * Sets the application identifier for this process definition.
	 *
	 * @param applicationId The application identifier for this process definition.
	 */
	public void setApplicationIdentifier(String applicationId) throws ModelException
	{
		Log.println(2, new StringBuffer().append("PlanImpl: setApplicationIdentifier(").append( applicationId ).append( "): Started").toString());

		// The 32-character limit is checked before the characters. A null id passes both checks,
		// and setPlanIdentifier then ignores it, so the stored identifier stays as it was. An
		// empty string passes and is stored.
		if( applicationId != null && applicationId.length() > 32 )
		{
			ModelException exception = new ModelException( 30402 );
			exception.setParam( 0, 32 );

			throw exception;
		}

		checkValidCharacters( applicationId );

		setPlanIdentifier(applicationId);

		Log.println(2, new StringBuffer().append("PlanImpl: setApplicationIdentifier(): Completed").toString());
	}

	private void checkValidCharacters( String applicationId ) throws ModelException
	{
		// null or empty string is valid application id
		if( applicationId == null )
		{
			return;
		}

		for( int index = 0; index < applicationId.length(); index++ )
		{
			char current = applicationId.charAt( index );
			// Only letters, digits and underscore are allowed, as Character defines them, so
			// non-ASCII letters pass. For "order-7" the error names "-" at index 5.
			if( ! Character.isLetterOrDigit( current ) && current != UNDERSCORE )
			{
				ModelException exception = new ModelException( 30403 );
				exception.setParam( 0, Character.toString(current) );
				exception.setParam( 1, index );

				throw exception;
			}
		}
	}
	private static final char UNDERSCORE = "_".charAt(0);
	
    private static ProcessInstanceProxyFactory piProxyFactory() {
        return ProcessInstanceProxyFactory.instance();
    }
    
	/**
	 * @return the priority of this process definition
	 */
	public int getPriority() throws ModelException {
		Log.println(2, "PlanImpl.getPriority(): Started");
		try {
			Log.println(2, "PlanImpl.getPriority(): Completed");
			return getMyStruct().priority;
		} catch (Exception e) {
			Log.println(2, "PlanImpl.getPriority(): Completed");
			wrapAndThrow(e);
		}
		return -1;
	}

	/**
	 * @param priority the new priority, must not be negative
	 */
	public void setPriority(int priority) throws ModelException {
		Log.println(2, "PlanImpl: setPriority(): Started");
		// Negative priorities are refused with 30603 before edit mode is checked.
		if (priority < 0)
			throw new ModelException(30603);
		if (!isInEditMode())
			throw new ModelException(20016);
		getMyStruct().priority = priority;
		Log.println(2, "PlanImpl.setPriority(): Completed");
	}

	/**
	 * 
	 * Adds due date timer to the plan, replacing an existing one.
	 * 
	 * @param dd
	 *            the timer to be set as due date timer for the plan, or null to only remove the existing one.
	 * @return the resulting timer added to the plan.
	 * @throws ModelException
	 *             if process definition is not in edit mode.
	 */
	public TimerDef setDueDateDef(TimerDef dd) throws ModelException {
		Log.println(2, "PlanImpl.setDueDateDef(): Started");
		// Periodic timers cannot be due dates. This is checked before edit mode, so a periodic
		// timer is refused with 21701 even when the plan is not being edited. Passing null only
		// removes the existing due-date timer.
		if ((dd != null) && dd.isPeriodic()) {
			throw new ModelException(21701);
		}
		if (!isInEditMode())
			throw new ModelException(20016);

		ProcessTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
		if (timerDefs.length > 0) {
			for (int i = 0; i < timerDefs.length; i++) {
				if (timerDefs[i].isDueDate == true) {
					// The old due-date timer must be removed before addTimer runs. addTimer
					// refuses a timer whose id matches an existing due-date entry, and the id may
					// be reused just below.
					removeTimer(getTimer(timerDefs[i].timerDefinitionId));
					// A replacement that has not been stored yet (id -1) takes the removed timer's
					// id, so the due date keeps the same identifier.
					if ((dd != null) && (dd.getId() == -1L)) {
						((TimerDefImpl) dd).setId(timerDefs[i].timerDefinitionId);
					}
					break;
				}
			}
		}
		TimerDef timerAdded = null;
		if (dd != null) {
			timerAdded = addTimer(dd);
			timerDefs = getMyStruct().timerDefinitions;
			if (timerDefs.length > 0) {
				for (int i = 0; i < timerDefs.length; i++) {
					if (timerDefs[i].timerDefinitionId == timerAdded.getId()) {
						// addTimer does not set the due-date flag, so it is written straight into
						// the struct entry found by the id addTimer assigned.
						timerDefs[i].isDueDate = true;
						break;
					}
				}
			}
		}
		Log.println(2, "PlanImpl.setDueDateDef(): Completed");
		return timerAdded;
	}
	
	/**
	 * Gets the due date timer set for the plan.
	 * 
	 * @return the due date timer set for the plan, or null if there is none.
	 * @throws ModelException
	 *             if the due date timer could not be retrieved.
	 */
	public TimerDef getDueDateDef() throws ModelException {
		Log.println(2, "PlanImpl.getDueDateDef(): Started");
		TimerDef dueDateTimer = null;
		ProcessTimerDefinitionStruct[] timerDefs = getMyStruct().timerDefinitions;
		for (int i = 0; i < timerDefs.length; i++) {
			// If several entries carry the due-date flag, the last one in the array wins.
			if (timerDefs[i].isDueDate == true) {
				dueDateTimer = getTimer(timerDefs[i].timerDefinitionId);
			}
		}
		Log.println(2, "PlanImpl.getDueDateDef(): Completed");
		return dueDateTimer;
	}
    
    private void validateProcessDefinitionSize() throws ModelException{
    	//get Max size of the plan from Server options...
    	long maxSizeOfPlan = 512 * 1024;
    	// The default limit is 512 * 1024 = 524288. The server option MaxProcessDefinitionSize
    	// replaces it. A missing or non-numeric option keeps the default, because Long.parseLong
    	// throws NumberFormatException for both.
    	if(_wfSession != null) {
    		String strMaxSizeOfPlan = _wfSession.getServerOption("MaxProcessDefinitionSize");
    		try {
    			maxSizeOfPlan = Long.parseLong(strMaxSizeOfPlan);
	    	} catch(NumberFormatException nfe) {
	    		Log.println(1, "PlanImpl: validatePlanSize: " + nfe);
	    	}
    	}
    	// A limit of zero or less turns the check off.
    	if( maxSizeOfPlan > 0 ){
	    	long sizeOfPlan = PlanSizeCalculator.sizeOfPlan(this);
	    	// Example: with a limit of 524288 and a calculated size of 600000, 18044 is raised
	    	// with both numbers.
	    	if( sizeOfPlan > maxSizeOfPlan ){
	    		ModelException me = new ModelException(18044);
		    	me.setParam(0, Long.toString(sizeOfPlan));
		    	me.setParam(1, String.valueOf(maxSizeOfPlan));
		        Log.println(0, "PlanImpl: validatePlanSize: " + me);
		        throw me;
	    	}
    	}	
    }

}
