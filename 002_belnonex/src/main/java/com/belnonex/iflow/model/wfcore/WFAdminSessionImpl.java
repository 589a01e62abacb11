package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.StringSanitizer;
import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.common.exceptions.ExceptionWithTriggers;
import com.belnonex.iflow.common.server.archiving.ProcessDefinition;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.Group;
import com.belnonex.iflow.model.workflow.GroupEntry;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;
import com.belnonex.iflow.model.workflow.User;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WorkItem;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Admin session on top of WFSessionImpl. Most operations first require a logged-in session
 * (getUserName() not null, else 18807), then delegate to the user agent with the session context.
 * Server failures are turned into ModelException, mostly through methodFailed.
 */
public class WFAdminSessionImpl extends WFSessionImpl implements WFAdminSession {

    public WFAdminSessionImpl () throws WFInternalException {
        super ();
        Log.println(2, "WFAdminSessionImpl(): Inside Constructor"); //$NON-NLS-1$
    }

    /**
     * Chains to the no-arg constructor, so the base session exists before initForApplication
     * applies props.
     */
    public WFAdminSessionImpl (Applet applet, Properties props) throws WFInternalException {
        this ();
        Log.println(2, "WFAdminSessionImpl(Applet applet, Properties props): Inside Constructor"); //$NON-NLS-1$
        initForApplication(null, props);
    }
    /**
     * Performs the login functionality
     * @param server
     *            name of the server to connect to.
     * @param userName
     *            user ID for authentication.
     * @param password
     *            password for authentication.
     * @exception WFServerException if unable to login or connect to server.
     * @exception WFInternalException if internal error occurs.
     */
    public void logIn (String server, String userName, String password)
            throws WFServerException, WFInternalException {
        // The literal word "password" is logged in place of the value, so the credential does not
        // reach the log.
        Log.println(2, "WFAdminSessionImpl.logIn(" + server +  ", password, " + userName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        loginImpl (server, userName, password, 1);
        Log.println(2, "WFAdminSessionImpl.logIn(): Completed"); //$NON-NLS-1$
    }

    /**
     * Logs out all user from workflow
     * @exception  ModelException if not logged in or unable to logout the users
     */
    public void logoutAllUsers() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.logoutAllUsers(): Started"); //$NON-NLS-1$
        try {
            // Unlike most methods here, the login check sits inside the try. Its 18807 is
            // therefore caught below and reaches the caller as 10112 with the 18807 as cause.
            if (getUserName() == null) {
                ModelException sof = new ModelException(18807);
                Log.println(0, "WFAdminSessionImpl.logoutAllUsers: " + sof); //$NON-NLS-1$
                throw sof;
            }
            // Removes the user agents of all clients on the server, then releases this client's
            // own user agent proxy.
            getUserAgent ().deleteAllUserAgents(getContext());
            cleanupUserAgentServiceProxy(getClientId(), true);
        }
        catch (Exception e) {
            Log.println(0, "WFAdminSessionImpl.logoutAllUsers: " + e); //$NON-NLS-1$
            throw new ModelException (10112, e);
        } finally {
            // The process definition and instance cache is cleared whether or not logout
            // succeeded, even when the session was not logged in.
            clearPdPiCache(true);
        }
        Log.println(2, "WFAdminSessionImpl.logoutAllUsers(): Compelted"); //$NON-NLS-1$
    }


    /**
     * Logs out the user with the specified client ID from workflow
     * @param clientID client ID of the client whose UserAgent is to be logged out
     * @exception  ModelException iflow version inconsistencies encountered
     * @exception  ModelException if unabled to logout user
     */
    public void logoutUser(long clientID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.logoutUser(" + clientID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.logoutUser: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            logout(clientID);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.logoutUser"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.logoutUser(): Compelted"); //$NON-NLS-1$
    }

    /**
     * Returns info for all the logged in UserAgents
     * @return UserInfo array
     * @exception  ModelException iflow version inconsistencies encountered
     * @exception  ModelException if unabled to get UserAgent info
     */
    public UserInfo[] getAllUserAgentInfo() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getAllUserAgentInfo(): Started"); //$NON-NLS-1$
        UserAgentInfo[] userAgentInfoArray = null;
        int arraySize = 0;
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getAllUserAgentInfo: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            // A null array from the server makes .length throw. That is caught here and surfaces
            // through methodFailed.
            userAgentInfoArray = getUserAgent ().getAllUserAgents(getContext());
            arraySize = userAgentInfoArray.length;
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.getAllUserAgentInfo: "); //$NON-NLS-1$
        }
        // Only the user name and client id of each agent are carried over. The result has the same
        // length and order as the server array.
        UserInfo[] userInfoArray = new UserInfoImpl[arraySize];
        for (int i = 0; i < arraySize; i++) {
            userInfoArray[i] = new UserInfoImpl(userAgentInfoArray[i].userName, userAgentInfoArray[i].clientId);
        }
        Log.println(2, "WFAdminSessionImpl.getAllUserAgentInfo(): Completed"); //$NON-NLS-1$
        return userInfoArray;
    }

    //--------------------------------------------------------------
    // Create and Delete
    //--------------------------------------------------------------

    /**
     * Deletes the specified designed process.
     * @param  planID the ID of the plan to be deleted
     * @exception  ModelException if plan does not exist
     * @exception  ModelException if unable to delete plan
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void deletePlan(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.deletePlan(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.deletePlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            // The server delete runs first. The caches are evicted only if it succeeds, so a
            // failed delete leaves cached entries in place.
            getUserAgent ().deleteProcessDefinition(planID, getContext());
            // Both caches are evicted so later lookups in this session cannot return the deleted
            // plan.
            pdProxyCache().remove(planID, getContext());
            pdStructCache().remove(planID);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.deletePlan"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.deletePlan(): Completed"); //$NON-NLS-1$
    }

    /**
     * Deletes the specified process instance.
     * @param  processInstanceID is the process identifier for the
     *                            ProcessInstance to be deleted
     * @exception  ModelException if unable to delete process
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void deleteProcessInstance(long processInstanceID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.deleteProcessInstance(" + processInstanceID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.deleteProcessInstance: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent ().deleteProcessInstance(processInstanceID, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.deleteProcessInstance"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.deleteProcessInstance(): Completed"); //$NON-NLS-1$
    }

    /**
     * Archives a plan from the application
     * @param planID the id of the plan
     * @exception ModelException plan doesn't exist
     * @exception ModelException plan not obsoleted
     * @exception ModelException has associated process instances with state
     *     other than open
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void archivePlan(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.archivePlan(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.archivePlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().archiveProcDef(planID, true, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.archivePlan"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.archivePlan(): Completed"); //$NON-NLS-1$
    }

    /**
     * Archives the closed ProcessInstance with the given ID
     * @param processID the process ID of the process to archive
     * @exception ModelException if passed process is not found or in a
     *     closed state
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void archiveClosedProcess(long processID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.archiveClosedProcess(" + processID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.archiveClosedProcess: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().archiveClosedProcInst(processID, true, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcess"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.archiveClosedProcess(): Completed"); //$NON-NLS-1$
    }
    /**
     * Archives the closed ProcessInstances with the given IDs
     * @param processIDs the process Ids of the processes to archive
     * @return the process ids of the processes that have been archived successfully.
     * @exception ModelException if passed process is not found or in a
     *     closed state
     * @exception  ModelException iflow version inconsistencies encountered
     */

    public long[] archiveClosedProcesses(long[] processIDs) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.archiveClosedProcesses(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.archiveClosedProcesses: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // A null array is rejected. An empty array is passed to the server as given.
        if (processIDs == null) {
            throw new ModelException(19508);
        }
        try {
            Log.println(2, "WFAdminSessionImpl.archiveClosedProcesses(): Completed"); //$NON-NLS-1$
            // The server returns the ids it actually archived, which may be fewer than requested.
            return getUserAgent().archiveMultipleClosedProcInsts(processIDs, true, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcess"); //$NON-NLS-1$
        }
    }

    /**
     * Archives the plans specified by the plan ids in an array
     * @return the plan ids of the plans that have been archived successfully.
     * @exception ModelException if the plans are not obsoleted
     * @exception ModelException if some process instances of the plans is not closed
     * @exception  ModelException iflow version inconsistencies encountered
     */

    public long[] archivePlans(long[] planIDs) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.archivePlans(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.archivePlans: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (planIDs == null) {
            throw new ModelException(19508);
        }
        try {
            Log.println(2, "WFAdminSessionImpl.archivePlans(): Completed"); //$NON-NLS-1$
            // Returns only the ids the server archived, which can be a subset of planIDs.
            return getUserAgent().archiveMultipleProcDefs(planIDs, true, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.archivePlans"); //$NON-NLS-1$
        }
    }

    /**
     * Archives all closed ProcessInstances that fall into the given
     * date range
     * @param start the date of the earliest process to be archived
     * @param end the date of the most recent process to be archived
     * @exception ModelException if either date parameter is null
     * @return  process ids of the archived processes
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public long[] archiveClosedProcesses(Date start, Date end) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.archiveClosedProcesses(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.archiveClosedProcesses: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Both bounds are required. They are sent as milliseconds since the epoch via
        // Date.getTime().
        if (start == null || end == null) {
            throw new ModelException(19508);
        }
        try {
            Log.println(2, "WFAdminSessionImpl.archiveClosedProcesses(): Completed"); //$NON-NLS-1$
            // The server selects the closed processes within the range and returns the ids it
            // archived.
            return getUserAgent().archiveClosedProcInstsByDateRange(start.getTime(), end.getTime(), true, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.archiveClosedProcesses"); //$NON-NLS-1$
        }
    }

    //--------------------------------------------------------------
    // Archived Plans and Processes
    //--------------------------------------------------------------

    /**
     * Retrieves the specified archived plan
     * from the work flow engine
     * @param planID the id of the plan to retrieve
     * @return the archived plan
     * @exception ModelException plan doesn't exist
     * @exception ModelException wrong XML format
     * @exception ModelException ProcessDefinitionVersion mismatch
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public Plan getArchivedPlan(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getArchivedPlan(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        String planXML = null;
        // errorCode records which stage failed: 19202 while fetching, 19203 while parsing the XML,
        // and 19206 while building the PlanImpl. It is only written to the log; the thrown
        // exception is methodFailed's 10300 around the original cause.
        int errorCode = 19202;
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getArchivedPlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            planXML = getUserAgent().getArchivedProcDef(planID, getContext());
            errorCode = 19203;
            ProcessDefinitionStruct pds = ProcessDefinition.convertFromXML(planXML);
            errorCode = 19206;
            Log.println (2, "WFAdminSessionImpl.getArchivedPlan(): Completed"); //$NON-NLS-1$
            return new PlanImpl(pds);
        } catch (Exception e) {
            Log.println(0, "WFAdminSessionImpl.getArchivedPlan: " + errorCode); //$NON-NLS-1$
            throw methodFailed(e, "WFAdminSessionImpl.getArchivedPlan"); //$NON-NLS-1$
        }
    }

    /**
     * Retrieves the specified archived process instance
     * from the work flow engine
     * @param processID the process ID of the process instance
     * @return the archived process instance
     * @exception ModelException process does not exist
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public ProcessInstance getArchivedProcess(long processID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getArchivedProcess(" + processID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        // errorCode is 19204 while fetching the XML and 19207 while building the archived
        // instance. It only appears in the log line of the catch below.
        String piXML = null; int errorCode = 19204;
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getArchivedProcess: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            piXML = getUserAgent().getArchivedProcInst(processID, getContext());
            errorCode = 19207;
            Log.println (2, "WFAdminSessionImpl.getArchivedProcess(): Completed"); //$NON-NLS-1$
            return new ArchivedProcessInstanceImpl(piXML, this);
        }
        catch (Exception e) {
            Log.println(0, "WFAdminSessionImpl.getArchivedProcess: " + errorCode); //$NON-NLS-1$
            throw methodFailed(e, "WFAdminSessionImpl.getArchivedProcess"); //$NON-NLS-1$
        }
    }

    /**
     * Retrieves the specified archived processInstance XML from the work flow engine
     * @param processID the processInstance ID of the process
     * @return the archived processInstance XML
     * @exception ModelException process instance does not exist
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public String getArchivedProcessXML(long processID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getArchivedProcessXML(" + processID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getArchivedProcessXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.getArchivedProcessXML(): Completed"); //$NON-NLS-1$
            return getUserAgent().getArchivedProcInst(processID, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.getArchivedProcessXML"); //$NON-NLS-1$
        }
    }

    /**
     * Retrieves the specified archived planDefinition XML from the work flow engine
     * @param planID the id of the plan to be retrieved
     * @return the archived planDefinition XML
     * @exception ModelException plan definition doesn't exist
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public String getArchivedPlanXML(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getArchivedPlanXML(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getArchivedPlanXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.getArchivedPlanXML(): Completed"); //$NON-NLS-1$
            return getUserAgent().getArchivedProcDef(planID, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.getArchivedPlanXML"); //$NON-NLS-1$
        }
    }

    //--------------------------------------------------------------
    // PlanDefinition XML Methods
    //--------------------------------------------------------------

    /**
     * Retrieves a <code>ProcessInstance</code> object from the given XML
     * @param archivedProcessXML the XML-Packaged <code>ProcessInstance</code> to
     * convert into a <code>ProcessInstance</code>
     * @return the <code>ProcessInstance</code> created from the given XML
     * @exception ModelException if the input parameter is in the wrong format
     * or has an invalid value
     */
    public ProcessInstance getProcessFromXML(String archivedProcessXML)
            throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getProcessFromXML(" + archivedProcessXML + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (archivedProcessXML == null) {
            ModelException sof = new ModelException(19508);
            sof.setParam(0, "ibpm19508.param.13"); //$NON-NLS-1$
            sof.setParam(1, archivedProcessXML);
            Log.println(0, "WFAdminSessionImpl.getProcessFromXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        Log.println(2, "WFAdminSessionImpl.getProcessFromXML(): Completed"); //$NON-NLS-1$
        return new ArchivedProcessInstanceImpl(archivedProcessXML, this);
    }

    /**
     * Retrieves a <code>ProcessDefinition</code> object from the given XML
     * @param archivedPlanXML the XML-Packaged <code>ProcessDefinition</code> to
     * convert into a <code>Plan</code>
     * @return the <code>ProcessDefinition</code> created from the given XML
     * @exception ModelException if the input parameter is in the wrong format
     * or has an invalid value
     */
    public Plan getPlanFromXML(String archivedPlanXML)
            throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getPlanFromXML(" + archivedPlanXML + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (archivedPlanXML == null) {
            ModelException sof = new ModelException(19508);
            sof.setParam(0, "ibpm19508.param.13"); //$NON-NLS-1$
            sof.setParam(1, archivedPlanXML);
            Log.println(0, "WFAdminSessionImpl.getPlanFromXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // The XML is parsed locally, with no login check. A parse failure logs 19203, and a
        // failure building the PlanImpl logs 19206.
        int errorCode = 19203;
        try {
            ProcessDefinitionStruct pds =
                    ProcessDefinition.convertFromXML(archivedPlanXML);
            errorCode = 19206;
            Log.println(2, "WFAdminSessionImpl.getPlanFromXML(): Completed"); //$NON-NLS-1$
            return new PlanImpl(pds);
        } catch (Exception e) {
            Log.println(0, "WFAdminSessionImpl.getPlanFromXML: " + errorCode); //$NON-NLS-1$
            throw methodFailed(e, "WFAdminSessionImpl.getPlanFromXML"); //$NON-NLS-1$
        }
    }

    /**
     * Saves the process instance to an XML string
     * @param processID the process ID of the process to be saved
     * @return the XML string
     * @exception ModelException if the process is not found
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public String saveProcessToXML(long processID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.saveProcessToXML(" + processID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.saveProcessToXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.saveProcessToXML(): Completed"); //$NON-NLS-1$
            // This reuses the archive call with false, and the XML it returns is passed straight
            // to the caller.
            return getUserAgent().archiveProcInst(processID, false, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.saveProcessToXML"); //$NON-NLS-1$
        }
    }

    /**
     * Saves the plan definition to an XML string
     * @param planID the id of the plan to be saved
     * @return the XML string
     * @exception ModelException if the definition is not found
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public String savePlanToXML(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.savePlanToXML(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // There is no login check here. The plan is read through the proxy and synchronizer
            // instead of a direct user agent call.
            ProcessDefinitionProxy pd =
                    ProcessDefinitionProxy.getProxy(planID, getUserAgent(),
                        getContext(), getSynchronizer());
            ProcessDefinitionStruct pds = pd.getAllDetails(getContext());
            Log.println(2, "WFAdminSessionImpl.savePlanToXML(): Completed"); //$NON-NLS-1$
            // The full details of the plan are serialized, not just its summary fields.
            return ProcessDefinition.convertToXML(pds);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.savePlanToXML"); //$NON-NLS-1$
        }
    }

    /**
     * Creates a plan from an archived XML string, using the name and
     * version as specified within the XML
     * @param archivedPlanXML the XML structure defining the plan
     * @return the new plan
     * @exception ModelException if the XML is in the incorrect format
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public Plan createPlanFromXML(String archivedPlanXML)
            throws ModelException {
        Log.println(2, "WFAdminSessionImpl.createPlanFromXML(" + archivedPlanXML + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (archivedPlanXML == null) {
            ModelException sof = new ModelException(19508);
            sof.setParam(0, "ibpm19508.param.13"); //$NON-NLS-1$
            sof.setParam(1, archivedPlanXML);
            Log.println(0, "WFAdminSessionImpl.createPlanFromXML: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            // The server creates the plan from the XML and returns its new id. The plan is then
            // re-read through the proxy, so the result reflects what the server stored rather than
            // the input XML.
            long pdId = getUserAgent().createProcDefFromXML(archivedPlanXML, getContext());
            ProcessDefinitionProxy tpd =
                ProcessDefinitionProxy.getProxy (pdId, getUserAgent(), getContext(), getSynchronizer());
            Log.println(2, "WFAdminSessionImpl.createPlanFromXML(): Completed"); //$NON-NLS-1$
            return new PlanImpl(tpd.getAllDetails(getContext()));
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.createPlanFromXML"); //$NON-NLS-1$
        }
    }

    /**
     * Marks a specific design process as obsolete within the WF
     * engine
     * @param planID the ID of the plan to be obsoloted
     * @exception ModelException if the definition does not exist
     * @exception ModelException if definition has associated process instances
     *     with state other than open or ready, or plan not published
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void obsoletePlan(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.obsoletePlan(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.obsoletePlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().obsoleteProcessDefinition(planID, getContext());
            // Cached proxies and structs still carry the pre-obsolete state, so they are evicted
            // after the server change.
            pdProxyCache().remove(planID, getContext());
            pdStructCache().remove(planID);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.obsoletePlan"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.obsoletePlan(): Completed"); //$NON-NLS-1$
    }

    /**
     * Marks a specific plan as published within
     * the workflow engine.  This should only be done
     * when the plan is to be used by the engine.
     * @param planID the ID of the process definition to be published
     * @exception ModelException if plan definition does not exist
     * @exception ModelException if a plan definition with the same name and
     *     version is already published
     *     or if the definition is invalid
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void publishPlan(long planID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.publishPlan(" + planID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.publishPlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().publishProcessDefinition(planID, getContext());
            // Cached entries are evicted after publishing so later reads fetch the published
            // state.
            pdProxyCache().remove(planID, getContext());
            pdStructCache().remove(planID);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.publishPlan"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.publishPlan(): Completed"); //$NON-NLS-1$
    }

    /**
     * Creates a new version of an archived plan, using the name
     * as specified and the next available unused version number.
     * @param planName the name of the desired plan version.
     * @param versionComment the comment of the desired plan version.
     * @return the plan returned id
     * @exception ModelException if the definition does not exist
     * @exception ModelException if definition name is not unique
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public long createPlanVersion(String planName, String versionComment) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.createPlanVersion(" + planName + ", " + versionComment + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Both are required. Empty strings pass, since only length limits follow.
        if (planName == null || versionComment == null) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Names are capped at 64 characters. A 65-character name gives 18043 with the limit "64"
        // as param 2.
        if (planName.length() > 64) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.17"); //$NON-NLS-1$
            sof.setParam(1, planName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Version comments are capped at 256 characters and reported the same way as the name
        // limit.
        if (versionComment.length() > 256) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.26"); //$NON-NLS-1$
            sof.setParam(1, versionComment);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.createPlanVersion(): Completed"); //$NON-NLS-1$
            // The server chooses the next unused version number for planName.
            return  getUserAgent().createProcDefVersionForName(planName, versionComment, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion"); //$NON-NLS-1$
        }
    }

    /**
     * Creates a new version of an archived plan, using the name
     * and version as specified.
     * @param planName of the desired plan version.
     * @param versionComment the comment of the desired plan version.
     * @param parentVersion the previous plan version.
     * @return the plan returned id
     * @exception ModelException if the definition does not exist
     * @exception ModelException not unique or invalid version number.
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public long createPlanVersion(String planName, String versionComment, String parentVersion)
            throws ModelException {
        Log.println (2, "WFAdminSessionImpl.createPlanVersion(" + planName + ", " + versionComment + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // All three arguments are required before the format checks run.
        if (planName == null || versionComment == null || parentVersion == null) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (planName.length() > 64) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.17"); //$NON-NLS-1$
            sof.setParam(1, planName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (versionComment.length() > 256) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.26"); //$NON-NLS-1$
            sof.setParam(1, versionComment);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // The parent version must contain a dot. This rejects whole numbers such as "10" or "30",
        // which would otherwise pass both the float parse and the trailing-zero rule below.
        if (parentVersion.indexOf('.') == -1) {
            ModelException sof = new ModelException(19508);
            sof.setParam(0, "ibpm19508.param.14"); //$NON-NLS-1$
            sof.setParam(1, parentVersion);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            // The value only has to parse as a float; the result is discarded. A failure gives
            // 19508 wrapping the NumberFormatException, without the param.14 detail. For example
            // "1.a" fails here.
            Float.parseFloat(parentVersion);
        }
        catch (NumberFormatException nfe) {
            ModelException sof = new ModelException(19508, nfe);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // The parent version must be a decimal number without a leading or trailing dot,
        // not starting with 0 and ending with 0
        if (parentVersion.startsWith(".") //$NON-NLS-1$
                || parentVersion.endsWith(".") //$NON-NLS-1$
                || parentVersion.startsWith("0") //$NON-NLS-1$
                || !parentVersion.endsWith("0")) { //$NON-NLS-1$
            // Reached for "0.10" (leading 0), ".50" (leading dot), "1." (trailing dot) or "1.5"
            // (no trailing 0). "1.0", "2.10" and "10.0" pass.
            ModelException sof = new ModelException(19508);
            sof.setParam(0, "ibpm19508.param.14"); //$NON-NLS-1$
            sof.setParam(1, parentVersion);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.createPlanVersion(): Completed"); //$NON-NLS-1$
            // The caller picks the parent version explicitly, unlike the two-argument overload,
            // where the server chooses the next unused number.
            return  getUserAgent().createProcDefVersion(planName, versionComment,
                    parentVersion, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion"); //$NON-NLS-1$
        }
    }

    /**
     * Creates a new version of a given plan
     * @param planName the name for the new <code>ProcessDefinition</code>
     * @param versionComment version comments for the definition
     * @param parentPlan the plan the new version is based on
     * @return the new <code>ProcessDefinition</code>
     * @exception ModelException if the input parameter is in the wrong format
     * or has an invalid value
     * @exception ModelException if the definition does not exist
     * @exception ModelException if a definition with the given name already
     *     exists
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public long createPlanVersion(String planName, String versionComment,
            Plan parentPlan) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.createPlanVersion(" + planName + ", " + versionComment + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // All three are required. A null parentPlan would otherwise fail at the cast below.
        if (planName == null || versionComment == null || parentPlan == null) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (planName.length() > 64) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.17"); //$NON-NLS-1$
            sof.setParam(1, planName);
            sof.setParam(2, Integer.toString(64));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (versionComment.length() > 256) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.26"); //$NON-NLS-1$
            sof.setParam(1, versionComment);
            sof.setParam(2, Integer.toString(256));
            Log.println(0, "WFAdminSessionImpl.createPlanVersion: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            Log.println (2, "WFAdminSessionImpl.createPlanVersion(): Completed"); //$NON-NLS-1$
            return getUserAgent().createProcDefVersionFromProcDef(planName, versionComment,
                ((PlanImpl) parentPlan).getMyStruct(), getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.createPlanVersion"); //$NON-NLS-1$
        }
    }

    /**
     * Reassigns a work item of a process instance to a new assignee
     * @param currentAssignee the current assignee of the work item
     * @param newAssignee the new assignee, a single name
     * @param procInstId the id of the process instance
     * @param workItemId the id of the work item
     * @param changeOwner whether the ownership changes as well
     * @return true if the work item was reassigned, false if the current
     *     assignee did not match
     * @exception ModelException if an argument is invalid or the reassignment fails
     */
    public boolean reassign(String currentAssignee, String newAssignee, long procInstId, long workItemId,
            boolean changeOwner) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.reassign(" + currentAssignee + ", " + newAssignee + ", " + procInstId //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + ", " + workItemId + ", " + changeOwner + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Both assignees are required. The new assignee must be a single name, so a value such as
        // "alice,bob" is rejected with 19508.
        if (currentAssignee == null || newAssignee == null || newAssignee.indexOf(',') != -1) {
            ModelException sof = new ModelException(19508);
            Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Both names are capped at 200 characters. The limit travels as param 2, so a
        // 201-character name gives 18043 with "200".
        if (newAssignee.length() > 200) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.11"); //$NON-NLS-1$
            sof.setParam(1, newAssignee);
            sof.setParam(2, Integer.toString(200));
            Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
            throw sof;
        }
        if (currentAssignee.length() > 200) {
            ModelException sof = new ModelException(18043);
            sof.setParam(0, "ibpm18043.param.11"); //$NON-NLS-1$
            sof.setParam(1, currentAssignee);
            sof.setParam(2, Integer.toString(200));
            Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
            throw sof;
        }
        // Every exception raised inside this try, including the empty-assignee, missing process,
        // missing work item and state checks, reaches the caller wrapped by methodFailed as 10300.
        try {
            // An empty current assignee is refused with 10041. Only the length is checked, so a
            // name made of blanks goes on to the assignee comparison.
            if (currentAssignee.length() == 0) {
                ModelException sof = new ModelException(10041);
                sof.setParam(0, "ibpm10041.param.1"); //$NON-NLS-1$
                Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
                throw sof;
            }
            ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, this);
            if (pi == null) {
                ModelException sof = new ModelException(18812);
                sof.setParam(0, procInstId);
                Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
                throw sof;
            }
            WorkItem wi = WFObjectFactory.getWorkItem(workItemId, this);
            if (wi == null) {
                ModelException sof = new ModelException(10512);
                sof.setParam(0, workItemId);
                Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
                throw sof;
            }
            // Work items in state 25 cannot be reassigned and raise 31605.
            if (wi.getState() == WorkItem.STATE_FUTURE) {
                ModelException me = new ModelException(31605);
                me.setParam(0, "ibpm31605.param.7"); //$NON-NLS-1$
                Log.println(0, "WFAdminSessionImpl.reassign: " + me); //$NON-NLS-1$
                throw me;
            }
            boolean reassign = false;
            if (getUserName() == null) {
                ModelException sof = new ModelException(18807);
                Log.println(0, "WFAdminSessionImpl.reassign: " + sof); //$NON-NLS-1$
                throw sof;
            }
            // Case-sensitive exact match against the work item's assignee. On a mismatch nothing
            // is sent to the server and false is returned, so a false result means the stored
            // assignee differed from the caller's value.
            if (currentAssignee.equals(wi.getAssignee())) {
                getUserAgent().reassign(getContext(), wi.getAssignee(), newAssignee, pi.getId(), wi.getId(), changeOwner);
                reassign = true;
            }
            Log.println(2, "WFAdminSessionImpl.reassign(): Completed"); //$NON-NLS-1$
            return reassign;
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.reassign"); //$NON-NLS-1$
        }
    }

    /**
     * Resets the list of LDAP users
     * @exception ModelException if unable to reset the list
     */
    public void resetLDAPUsersList() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.resetLDAPUsersList(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.resetLDAPUsersList: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().resetLDAPUsersList();
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.resetLDAPUsersList"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.resetLDAPUsersList(): Completed"); //$NON-NLS-1$
    }

    /**
     * Resets the list of LDAP groups
     * @exception ModelException if unable to reset the list
     */
    public void resetLDAPGroupsList() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.resetLDAPGroupsList(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.resetLDAPGroupsList: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().resetLDAPGroupsList();
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.resetLDAPGroupsList"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.resetLDAPGroupsList(): Completed"); //$NON-NLS-1$
    }

    /**
     * Recovers the events of the given server
     * @param serverName the name of the server
     * @exception ModelException if the server name is empty or recovery fails
     */
    public void recoverEvents(String serverName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.recoverEvents(" + serverName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // A null or blank server name is rejected with 21039. Because the check is inside the
            // try, the caller sees it wrapped by methodFailed as 10300.
            if (serverName == null || serverName.trim().length() == 0) {
                ModelException me = new ModelException(21039);
                me.setParam(0, "ibpm21039.param.10"); //$NON-NLS-1$
                me.setParam(1, serverName);
                throw me;
            }
            // The trimmed name is sent, so " node1 " and "node1" recover the same server.
            getUserAgent().recoverEvents(serverName.trim());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.recoverEvents"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.recoverEvents(): Completed"); //$NON-NLS-1$
    }

    /**
     * Updates the server properties
     * @param iflowProp the properties to update
     * @exception ModelException if unable to update the properties
     */
    public void updateIflowProperties(Properties iflowProp) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.updateIflowProperties(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.updateIflowProperties: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent().updateIflowProperty(iflowProp);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.updateIflowProperties"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.updateIflowProperties(): Completed"); //$NON-NLS-1$
    }

    //--------------------------------------------------------------
    // Migration
    //--------------------------------------------------------------

    /**
     * Migrates specified process instances to ontain a new process definition
     * @param instanceIds the process instances to migrate
     * @param newDefinitionId the new plan to migrate the processes to
     * @param markAsError mark the migrated processes as in error state
     * @return the result of the migration
     * @exception ModelException if an illegal parameter is supplied
     * @exception ModelException if the initial or final states of the
     *     migration are not allowable
     * @exception ModelException if more than one activity of the new
     *      ProcessDefinition shares the same activity name and type
     * @exception ModelException if some of the target process instances the
     *     migration has failed
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public ProcessMigrationResult migrateProcess(long[] instanceIds,
            long newDefinitionId, boolean markAsError) throws ModelException {
        // Migrates each listed instance to plan newDefinitionId. There is no login check here.
        // Only a null array is rejected; an empty array passes every plan check and returns an
        // empty result.
        Log.println(2, "WFAdminSessionImpl.migrateProcess(" + newDefinitionId + ", " + markAsError + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (instanceIds == null) {
            throw new ModelException(19508);
        }
        Plan newPlan = WFObjectFactory.getPlan(newDefinitionId, this);
        // Check plan is still usable and valid for use
        String validation;
                try {
                        // The server option "SupportInvalidDefinition" decides whether the target
                        // plan is validated before migrating. If the option cannot be read, the
                        // whole call fails with 11005 before any instance is touched.
                        validation = getUserAgent().getServerOption("SupportInvalidDefinition");
                } catch (Exception e) {
                        ModelException me =  new ModelException(11005, e);
                        Log.println (0, me);
                        throw me;
                }
                // new Boolean(String) is true only for "true" in any letter case. A null or any
                // other value gives false, so validation runs by default.
                boolean ValidataionOmited = new Boolean(validation);
        if (ValidataionOmited) {
            Log.println(2, "The validateProcessDefinition call is omitted.");
        }
        else {
            try {
                // Validation runs on the server against the in-memory struct of the target plan.
                // Every reported problem is turned into a Translatable for the exception below.
                ValidationResult[] problems =
                    getUserAgent().validateProcessDefinition(((PlanImpl) newPlan).getMyStruct(), getContext());
                Translatable[] validationMessages = new Translatable[problems.length];
                for (int i=0; i < problems.length; i++) {
                    validationMessages[i] = problems[i].getProblem();
                }
                // Even one problem aborts the migration. The ExceptionWithTriggers is thrown
                // inside this try, so the catch below rewraps it as a plain 18828 ModelException
                // with the triggers exception as its cause.
                if (validationMessages != null && validationMessages.length > 0) {
                    ModelException me = new ExceptionWithTriggers(18828, validationMessages);
                    Log.println(0, "UserAgentImpl.piCommit: " + me); //$NON-NLS-1$
                    throw me;
                }
            }
            catch (Exception e) {
                // Any failure during validation also ends here as 18828, including the cast of
                // newPlan to PlanImpl and a failing server call.
                ModelException me = new ModelException(18828, e);
                Log.println(0, "UserAgentImpl.piCommit: " + me); //$NON-NLS-1$
                throw me;
            }
        }
        // Only plans in state 0 or 1 are accepted as a migration target. Any other state gives
        // 10236, wrapping a 23039 that names the plan id.
        int state = newPlan.getState();
        if (state != 0 && state != 1) {
            ModelException innerMe =
                new ModelException(23039);
            innerMe.setParam(0, newDefinitionId);
            innerMe.setParam(1, "ibpm23039.param.1"); //$NON-NLS-1$
            ModelException me =
                new ModelException(10236, innerMe);
            Log.println (0, me);
            throw me;
        }
        // Check no activities of the same name and type in the new plan
        Node[] nds = newPlan.getNodes();
        for (int i = 0; i < nds.length; i++) {
            Node nd = nds[i];
            for (int j = 0; j < nds.length; j++) {
                if (nd.getNodeId() != nds[j].getNodeId()) {
                    if (nd.getName().equals(nds[j].getName())) {
                        if (nd.getType() == nds[j].getType()) {
                            ModelException me =
                                new ModelException(10234);
                            me.setParam(0, nd.getName());
                            Log.println (0, me);
                            throw me;
                        }
                    }
                }
            }
        }
        // Instances are handled one at a time. A failing lookup is recorded in the result as a
        // failed process and the loop moves on, so one bad id does not stop the rest.
        ProcessMigrationResult pmr = new ProcessMigrationResultImpl();
        for (int i = 0; i < instanceIds.length; i++) {
            ProcessInstanceProxy piProxy = null;
            try {
                piProxy = getProcessInstance(instanceIds[i]);
            }
            catch (Exception e) {
                ((ProcessMigrationResultImpl) pmr).addFailedProcess(instanceIds[i], e);
            }
            if (piProxy != null) {
                try {
                    // The result object is threaded through each instance and replaced by what the
                    // proxy returns. The value returned at the end holds the outcome of all
                    // instances handled so far.
                    pmr = piProxy.migrateProcess(pmr, newDefinitionId, markAsError);
                }
                catch (Exception e) {
                    ((ProcessMigrationResultImpl) pmr).addFailedProcess(instanceIds[i], e);
                }
            }
        }
        Log.println(2, "WFAdminSessionImpl.migrateProcess(): Completed"); //$NON-NLS-1$
        return pmr;
    }

    /**
     * Determine exception for method and log
     * @param e        Exception to report
     * @param methodName Name of method
     * @return ModelException
     */
    private static ModelException methodFailed(Exception e, String methodName) {
        // Every wrapped failure gets code 10300 plus the method name, and the original exception
        // is kept inside it. The exception is returned rather than thrown, so callers write "throw
        // methodFailed(...)" and the compiler sees the path end.
        ModelException wfie = new ModelException(e, 10300L, methodName);

        // Log
        Log.println (0, wfie.toString());

        return wfie;
    }

    /**
     * Synchronize iFlow repository schema with essential definition data.
     * @exception ModelException if unable to synchronize
     */
    public void syncUpWithRepository() throws ModelException {
        Log.println (2, "WFAdminSessionImpl.syncUpWithRepository(): Started"); //$NON-NLS-1$
        try {
            // There is no login check. On failure the full stack is logged and 22105 is thrown
            // with the cause attached.
            getUserAgent().syncUpWithRepository();
        } catch (Exception e) {
            Log.printStack(0, e);
            ModelException me = new ModelException(22105, e);
            Log.println (0, "WFAdminSessionImpl.syncUpWithRepository: " + me); //$NON-NLS-1$
            throw me;
        }
        Log.println (2, "WFAdminSessionImpl.syncUpWithRepository(): Completed"); //$NON-NLS-1$
    }

    /**
     * Confirms that the process exists before asking the server to refresh it. A missing process
     * gives 18812, thrown outside the try, so direct callers see 18812 while refreshWIforPlan
     * rewraps it as 18350.
     */
    private String refreshWIforProcess(long procInstId, String role, boolean ignoreActivityWithRoleScript) throws ModelException {
        // Find the process instance
        ProcessInstance pi = WFObjectFactory.getProcessInstance(procInstId, this);
        if (pi == null) {
          // Throw exception if the process instance could not be found.
          ModelException sof = new ModelException(18812);
          Log.println (0, "WFAdminSessionImpl.refreshWIforProcess: " + sof); //$NON-NLS-1$
          throw sof;
        }
        try {
                // The server returns XML for the single process. role and
                // ignoreActivityWithRoleScript are forwarded unchanged.
                return getUserAgent ().refreshWIforProcess(pi.getId(), role, ignoreActivityWithRoleScript, getContext());
        }
        catch (Exception e) {
             Log.println(0, "WFAdminSessionImpl.refreshWIforProcess: " + e); //$NON-NLS-1$
             throw new ModelException(18350, e);
        }
    }

    /**
     * Refresh work items no matter workitem state for a process without changing current workitem state
     * but refresh the activity configuration for name, description, priority, but only for those active workitems, \
     * workitem due date, with optional script. The name, description and priority updates will be carried out
     * if name,description and duedate will update only if the workitem has no duedate set at already (refer to activity dynamic duration)
     * or uncondtionally
     * if the activity's deadline has been set
     * @param procInstId   the id of the process (process is active)
     * @param ignoreActivityWithRoleScript true then the activity with role script won't be refreshed
     * @return result in XML format
     * @exception ModelException
     */
    public String refreshWIforProcess(long procInstId, boolean ignoreActivityWithRoleScript)
    throws ModelException {
       Log.println(2, "WFAdminSessionImpl.refreshWIforProcess(" + procInstId + ", " + ignoreActivityWithRoleScript + "): Started");
       // Ids below 1 are rejected with 18628 before any server call, for example 0 or -5. The
       // exception is thrown outside the try, so it is not rewrapped as 18350.
       if ( procInstId < 1) {
           ModelException wie = new ModelException(18628);
           wie.setParam(0, procInstId);
           throw wie;
        }
        try {
            // Every refresh result has the shape <Processes><success/><failed/></Processes>, with
            // one child per refreshed process under one of the two.
            Document doc = DOMUtils.createDocument("Processes");
            Element processesElm = doc.getDocumentElement();
            Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
            Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");

            // A null role is passed when refreshing a single process by id.
            String xmlString = refreshWIforProcess(procInstId, null, ignoreActivityWithRoleScript);
            Document processDoc = DOMUtils.convertStringToDocument(xmlString, true, true);
            Element root = processDoc.getDocumentElement();
            // The parsed root belongs to another Document, so it is deep-copied with importNode
            // before it is appended. The DOM does not allow appending a node owned by a different
            // document.
            org.w3c.dom.Node elm = doc.importNode(root, true);

            // The raw response text is searched for "ignored" anywhere, not parsed as XML. A
            // response containing that word, even inside an attribute, is filed under "failed";
            // anything else goes under "success".
            if (xmlString.indexOf("ignored") > 0 ) {
                failElm.appendChild(elm);
            }
            else {
                sucessElm.appendChild(elm);
            }
            Log.println(2, "WFAdminSessionImpl.refreshWIforProcess(): Completed");
            return DOMUtils.convertDomToString(doc);
        }
        catch(Exception e) {
            Log.println(0, "WFAdminSessionImpl.refreshWIforProcess: " + e);
            throw new ModelException(18350, e);
        }
    }


    /**
     * Refresh work items for all the active task work items by changing their strict SLA settings based on
     * what is defined in the activity, but only for those active workitems, if no duedate already
     * State of work items will not be modified
     * @param ignoreActivityWithRoleScript true then the activity with role script won't be refreshed
     * @return result in XML format
     * @exception ModelException
     */
    public String refreshWorkItems(boolean ignoreActivityWithRoleScript) throws ModelException {
       Log.println(2, "WFAdminSessionImpl.refreshWorkItems(" + ignoreActivityWithRoleScript + "): Started");

       try {
            // Covers every plan known to the server. A failure on any one plan aborts the whole
            // call with 18350, and the partial document built so far is discarded.
            long[] ids = getUserAgent ().getAllProcessDefinitionIds();
            Document doc = DOMUtils.createDocument("Processes");
            Element processesElm = doc.getDocumentElement();
            Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
            Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
            for (int i=0; i < ids.length; i++) {
                refreshWIforPlan(ids[i], null, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
            }
            Log.println(2, "WFAdminSessionImpl.refreshWorkItems(): Completed");
            return DOMUtils.convertDomToString(doc);
            }
        catch (Exception e) {
                Log.println(0, "WFAdminSessionImpl.refreshWorkItems: " + e);
                throw new ModelException(18350, e);
        }
    }

    /**
     * Refresh work items for a given local or external group
     * @param role name of the defined role
     * @param ignoreActivityWithRoleScript true then the activity with role script won't be refreshed
     * @return result in XML format
     * @exception ModelException
     */
    public String refreshWIforGroup(String role, boolean ignoreActivityWithRoleScript)throws ModelException {
        Log.println(2, "WFAdminSessionImpl.refreshWIforGroup(" + role + ", " + ignoreActivityWithRoleScript + "): Started");
        // A null or blank role is rejected with 22304 before the server is contacted. The role is
        // passed on untrimmed.
        if (role == null
                || (role != null && role.trim().length() == 0) ) {
            throw new ModelException(22304);
        }
        try {
            Document doc = DOMUtils.createDocument("Processes");
            Element processesElm = doc.getDocumentElement();
            Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
            Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");

            long[] ids = getUserAgent ().getAllProcessDefinitionIds();
            for (int i=0; i < ids.length; i++) {
                refreshWIforPlan(ids[i], role, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
            }
            Log.println(2, "WFAdminSessionImpl.refreshWIforGroup(): Completed");
            return DOMUtils.convertDomToString(doc);
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.println(0, "WFAdminSessionImpl.refreshWIforGroup: " + e);
            throw new ModelException(18350, e);
        }
    }


    /**
     * Refresh a specific process definition
     * @param planId id of the plan
     * @param ignoreActivityWithRoleScript true then the activity with role script won't be refreshed
     * @return result in XML format
     * @exception ModelException
     */
    public String refreshWIforPlan(long planId, boolean ignoreActivityWithRoleScript) throws ModelException {
         Log.println(2, "WFAdminSessionImpl.refreshWIforPlan(" + planId + ", " + ignoreActivityWithRoleScript + "): Started");
         // Ids below 1 are rejected with 18628, in the same way as refreshWIforProcess.
         if ( planId < 1) {
             ModelException wie = new ModelException(18628);
            wie.setParam(0, planId);
            throw wie;
         }
         try {
             Document doc = DOMUtils.createDocument("Processes");
             Element processesElm = doc.getDocumentElement();
             Element sucessElm = DOMUtils.createChildElement(doc, processesElm, "success");
             Element failElm = DOMUtils.createChildElement(doc, processesElm, "failed");
             refreshWIforPlan(planId, null, ignoreActivityWithRoleScript, doc, sucessElm, failElm);
             Log.println(2, "WFAdminSessionImpl.refreshWIforPlan(): Completed");
             return DOMUtils.convertDomToString(doc);
         }
         catch (Exception e) {
             Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + e);
             throw new ModelException(18350, e);
         }
    }

    /**
     * Appends the results into the document and elements owned by the caller, so several plans can
     * share one report. Every exception is rethrown as 18350, including the 18815 for a missing
     * plan.
     */
    private void refreshWIforPlan(long planId, String role, boolean ignoreActivityWithRoleScript, Document doc, Element sucessElm, Element failElm)
    throws ModelException {
        try {
        // The plan is loaded only to confirm that it exists. The instance list below is fetched by
        // planId.
        Plan pd = WFObjectFactory.getPlan(planId, this);
        if (pd == null) {
          ModelException sof =
              new ModelException(18815);
          Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + sof); //$NON-NLS-1$
          throw sof;
        }
        // Only active process instances of the plan are refreshed. A plan with none adds nothing
        // to either list.
        long[] ids = getUserAgent().getActiveProcessInstancesForPlan(planId);
        if (ids.length > 0) {
            for (int i=0; i < ids.length; i++) {
                String xmlString = refreshWIforProcess(ids[i], role, ignoreActivityWithRoleScript);
                Document processDoc = DOMUtils.convertStringToDocument(xmlString, true, true);
                Element root = processDoc.getDocumentElement();

                org.w3c.dom.Node elm = doc.importNode(root, true);
                if (xmlString.indexOf("ignored") > 0 ) {
                    failElm.appendChild(elm);
                }
                else {
                     sucessElm.appendChild(elm);
                }
            }
        }
	    } catch (Exception e) {
	           Log.println(0, "WFAdminSessionImpl.refreshWIforPlan: " + e);
	           throw new ModelException(18350, e);
	    }
    }

    /**
     * Optimized worklist data items are not supported; always returns an empty array
     * @return an empty array
     * @exception ModelException
     */
    public DataItem[] getOptimizedWorkListUDAs() throws ModelException {
        // Returns a new empty array on each call and never contacts the server.
        return new DataItem[0];
    }

    /**
     * Optimized worklist data items are not supported; does nothing
     * @param newUdaName
     * @param oldUdaName
     * @param type
     * @throws ModelException
     */
    public void replaceOptimizedWorkListUDA (String newUdaName, String oldUdaName, String type)
            throws ModelException {
    }

    /**
     * Deletes the specified archived design process
     * @param  planId the id of the plan to be deleted
     * @exception  ModelException if plan id does not exist
     * @exception  ModelException iflow version inconsistencies encountered
     * @exception  ModelException if unable to delete plan
     */
    public void deleteArchivedPlan(long planId) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.deleteArchivedPlan(" + planId + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.deleteArchivedPlan: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent ().deleteArchivedProcessDefinition(planId, getContext());
            // Archived plans are evicted from both caches as well, in the same way as deletePlan.
            pdProxyCache().remove(planId, getContext());
            pdStructCache().remove(planId);
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.deleteArchivedPlan"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.deleteArchivedPlan(): Completed"); //$NON-NLS-1$
    }

    /**
     * Deletes the specified archived process instance
     * @param  processInstanceID is the process identifier for the
     *                            archived ProcessInstance to be deleted
     * @exception  ModelException if unable to delete process
     * @exception  ModelException iflow version inconsistencies encountered
     */
    public void deleteArchivedProcess(long processInstanceID) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.deleteArchivedProcess(" + processInstanceID + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException sof = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.deleteArchivedProcess: " + sof); //$NON-NLS-1$
            throw sof;
        }
        try {
            getUserAgent ().deleteArchivedProcessInstance(processInstanceID, getContext());
        }
        catch (Exception e) {
            throw methodFailed(e, "WFAdminSessionImpl.deleteArchivedProcess"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.deleteArchivedProcess(): Completed"); //$NON-NLS-1$
    }
    /**
     * Creates a local group
     * @param group the group to be created
     * @exception ModelException if the group already exists
     * @exception ModelException if the group name is not unique
     */
    public void createGroup(Group group) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.createGroup(): Started");
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.createGroup: " + me);
            throw me;
        }
        // A null group gives 14386 naming the parameter, with no value.
        if (group == null) {
            ModelException me = handleInvalidDataException(null, "ibpm14386.param.3");
            Log.println(0, "WFAdminSessionImpl.createGroup: " + me);
            throw me;
        }
        GroupImpl.validateName(group.getName());
        try {
            // The name and description go to the server as given. updateGroup passes -1L where
            // this passes 0L.
            GroupStruct groupStruct = new GroupStruct (group.getName(), group.getDescription(), 0L);
            getUserAgent().createGroup(groupStruct);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.createGroup");
        }
        Log.println(2, "WFAdminSessionImpl.createGroup(): Completed");
    }

    /**
     * Finds out if the specified name corresponds to an existing group.
     * @param groupName
     * @throws ModelException
     */
    public boolean isGroup (String groupName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.isGroup(" + groupName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.isGroup: " + me); //$NON-NLS-1$
            throw me;
        }
        // The name is validated first, then sent trimmed.
        GroupImpl.validateName(groupName);
        try {
            Log.println(2, "WFAdminSessionImpl.isGroup(): Completed"); //$NON-NLS-1$
            return getUserAgent().isGroup(groupName.trim());
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getGroup"); //$NON-NLS-1$
        }
    }


        // Method overriding
    public GroupEntry[] getMembers(String groupName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getMembers(" + groupName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getMembers: " + me); //$NON-NLS-1$
            throw me;
        }
        GroupImpl.validateName(groupName);
        GroupEntry[] groupEntries = null;
        try {
            // Members are either groups or users. Anything that is not a GroupStruct is cast to
            // UserStruct, so another type fails with ClassCastException, wrapped by methodFailed.
            ArrayList members = getUserAgent().getMembers(groupName.trim());
            groupEntries = new GroupEntry[members.size()];
            for(int i=0; i<members.size(); i++){
                if(members.get(i) instanceof GroupStruct){
                    GroupStruct group = (GroupStruct)members.get(i);
                    // true marks the entry as a group; users get false below. The order matches
                    // the server list.
                    groupEntries[i] = new GroupEntryImpl(group.name, true);
                }
                else{
                    UserStruct user = (UserStruct)members.get(i);
                    groupEntries[i] = new GroupEntryImpl(user.userId, false);
                }
            }
            Log.println(2, "WFAdminSessionImpl.getMembers(): Completed"); //$NON-NLS-1$
            return groupEntries;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getMembers"); //$NON-NLS-1$
        }
    }

    public User[] getLocalUsers() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getLocalUsers(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getLocalUsers: " + me); //$NON-NLS-1$
            throw me;
        }
        // A null answer from the server yields an empty array.
        User[] userList = new User[0];
        try {
            UserStruct[] allUsers = getUserAgent().getLocalUsers();
            if (allUsers != null) {
                userList = new User[allUsers.length];
                for (int i=0; i<allUsers.length; i++) {
                    userList[i] = new UserImpl(allUsers[i].userId,allUsers[i].local,allUsers[i].readOnly);
                }
            }
            Log.println(2, "WFAdminSessionImpl.getLocalUsers(): Completed"); //$NON-NLS-1$
            return userList;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getLocalUsers"); //$NON-NLS-1$
        }
    }

    /**
     * Returns information regarding a user
     * @param userName
     * @return user object
     * @throws ModelException
     */
    public User getUser (String userName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getUser(" + userName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getUser: " + me); //$NON-NLS-1$
            throw me;
        }
        UserImpl.validateUserId(userName);
        try {
            // A null struct from the server makes the field access throw, and that is reported
            // through methodFailed.
            UserStruct userStruct = getUserAgent().getUser(userName);
            User user = new UserImpl(userStruct.userId, userStruct.local,userStruct.readOnly);
            Log.println(2, "WFAdminSessionImpl.getUser(): Completed"); //$NON-NLS-1$
            return user;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getUser"); //$NON-NLS-1$
        }
    }

    public Group getGroup(String groupName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getGroup(" + groupName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getGroup: " + me); //$NON-NLS-1$
            throw me;
        }
        GroupImpl.validateName(groupName);
        try {
            // The trimmed name is sent. A null struct from the server fails the same way as in
            // getUser.
            GroupStruct groupStruct = getUserAgent().getGroup(groupName.trim());
            Group group = new GroupImpl(groupStruct.name,groupStruct.description,groupStruct.local,groupStruct.readOnly);
            Log.println(2, "WFAdminSessionImpl.getGroup(): Completed"); //$NON-NLS-1$
            return group;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getGroup"); //$NON-NLS-1$
        }
    }

    /**
     * Updates the description for the specified local group name
     * @param group the group to be updated
     * @throws ModelException if the group name is not unique
     * @throws ModelException if the group does not exist
     */
    public void updateGroup(Group group) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.updateGroup(): Started");
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.updateGroup: " + me);
            throw me;
        }
        if (group == null) {
            ModelException me = handleInvalidDataException(null, "ibpm14386.param.3");
            Log.println(0, "WFAdminSessionImpl.updateGroup: " + me);
            throw me;
        }
        GroupImpl.validateName(group.getName());
        try {
            // Same struct as createGroup, but with -1L as the third value.
            GroupStruct groupStruct = new GroupStruct (group.getName(), group.getDescription(), -1L);
            getUserAgent().updateGroup(groupStruct);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.updateGroup");
        }
        Log.println(2, "WFAdminSessionImpl.updateGroup(): Completed");
    }

    /**
     * Deletes a local group
     * @param groupName
     * @exception ModelException if the group does not exist
     */
    public void deleteGroup(String groupName) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.deleteGroup(" + groupName + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.deleteGroup: " + me); //$NON-NLS-1$
            throw me;
        }
        GroupImpl.validateName(groupName);
        try {
            getUserAgent().deleteGroup(groupName.trim());
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.deleteGroup"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.deleteGroup(): Completed"); //$NON-NLS-1$
    }

    /**
     * Create a local user
     * @param user the user to be created
     * @param password the user's password
     * @exception ModelException if there exists already a local user with the same name, but external
     * @exception ModelException if there exists already an external group with the same name
     */
    public void createUser(User user, String password)
            throws ModelException {
        // The password is left out of the log line.
        Log.println(2, "WFAdminSessionImpl.createUser(password): Started");
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.createUser: " + me);
            throw me;
        }
        if (user == null) {
            ModelException me = handleInvalidDataException(null, "ibpm14386.param.5");
            Log.println(0, "WFAdminSessionImpl.createUser: " + me);
            throw me;
        }
        // The id and the password are both validated before anything is sent. A null user was
        // already rejected with 14386.
        UserImpl.validateUserId(user.getUserId());
        UserImpl.validateUserPwd(password);
        try {
            // The password goes into the struct as given; only validateUserPwd has checked it.
            UserStruct userStruct = new UserStruct (user.getUserId(), password, false,true,0L);
            getUserAgent().createUser(userStruct);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.createUser");
        }
        Log.println(2, "WFAdminSessionImpl.createUser(): Completed");
    }

    /**
     * Reset user's password
     * @param userId the user's id
     * @param newPassword the user's new password
     * @exception ModelException if there doesn't exists a local user with the same name
     */
    public void resetPassword (String userId, String newPassword)
            throws ModelException {
        // The log shows the placeholder "newPassword", never the value.
        Log.println (2, "WFAdminSessionImpl.resetPassword(" + userId + //$NON-NLS-1$
            ", newPassword" + //$NON-NLS-1$
            "): Started");  //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.resetPassword: " + me);
            throw me;
        }
        UserImpl.validateUserId(userId);
        UserImpl.validateUserPwd(newPassword);
        try {
            getUserAgent().resetPassword(userId,newPassword);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.resetPassword");
        }
        Log.println (2, "WFAdminSessionImpl.resetPassword(): Completed");
    }

    /**
     * Delete a local user
     * @param userId the user's id
     * @exception ModelException if the user corresponding to the specified userId does not exist
     */
    public void deleteUser(String userId) throws ModelException {
        Log.println (2, "WFAdminSessionImpl.deleteUser(" + userId + //$NON-NLS-1$
            "): Started");  //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.deleteUser: " + me);
            throw me;
        }
        UserImpl.validateUserId(userId);
        try {
            getUserAgent().deleteUser(userId);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.deleteUser");
        }
        Log.println (2, "WFAdminSessionImpl.deleteUser(): Completed");
    }

    /**
     * Lists all local groups
     * @return Array of Group objects.
     * @throws ModelException
     */
    public Group[] getAllGroups() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getAllGroups(): Started");
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getAllGroups: " + me);
            throw me;
        }
        // Empty by default, so a null server answer returns an empty array.
        Group[] groupList = new Group[0];
        try {
            GroupStruct[] allGroups = getUserAgent().getAllGroups();
            if (allGroups != null) {
                groupList = new Group[allGroups.length];
                for (int i=0; i<allGroups.length; i++) {
                    groupList[i] = new GroupImpl(allGroups[i].name,allGroups[i].description, allGroups[i].local, allGroups[i].readOnly );
                }
            }
            Log.println(2, "WFAdminSessionImpl.getAllGroups(): Completed");
            return groupList;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getAllGroups");
        }
    }



    /**
     * Lists all active users
     * @return an array of User objects for active users
     * @throws ModelException
     */
    public User[] getActiveUsers() throws ModelException {
        Log.println(2, "WFAdminSessionImpl.getActiveUsers(): Started"); //$NON-NLS-1$
        if (getUserName() == null) {
            ModelException me = new ModelException(18807);
            Log.println(0, "WFAdminSessionImpl.getActiveUsers: " + me); //$NON-NLS-1$
            throw me;
        }
        // A null server answer yields an empty array.
        User[] userList = new User[0];
        try {
            UserStruct[] allUsers = getUserAgent().getActiveUsers();
            if (allUsers != null) {
                userList = new User[allUsers.length];
                for (int i=0; i<allUsers.length; i++) {
                    userList[i] = new UserImpl(allUsers[i].userId,allUsers[i].local,allUsers[i].readOnly);
                }
            }
            Log.println(2, "WFAdminSessionImpl.getActiveUsers(): Completed"); //$NON-NLS-1$
            return userList;
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.getActiveUsers"); //$NON-NLS-1$
        }
    }

    /**
     * Add a group to a group as a member
     * @param childGroup the group to be added a member to the parent group
     * @param parentGroup the group to add the new member to
     */
    public void addGroupToGroup (String childGroup, String parentGroup)
            throws ModelException {
        Log.println (2, "WFAdminSessionImpl.addGroupToGroup(" + childGroup + //$NON-NLS-1$
            ", " + parentGroup + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.addGroupToGroup: " + me);
            throw me;
        }
        GroupImpl.validateName(childGroup);
        GroupImpl.validateName(parentGroup);
        // Names are trimmed after validation, so the self check and the server both see the
        // trimmed form.
        childGroup = childGroup.trim();
        parentGroup = parentGroup.trim();
        // A group cannot be added to itself, compared ignoring case, so "Sales" and " sales " are
        // rejected with 14351. Only this direct case is checked here.
        if(childGroup.equalsIgnoreCase(parentGroup)){
            ModelException me =
                new ModelException(14351);
            me.setParam(0,"ibpm14351.param.1");
            me.setParam(1, childGroup);
            me.setParam(2,"ibpm14351.param.2");
            me.setParam(3, parentGroup);
            Log.println (0, "WFAdminSessionImpl.addGroupToGroup: " + me);
            throw me;
        }
        try {
            getUserAgent().addGroupToGroup(childGroup, parentGroup);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.addGroupToGroup");
        }
        Log.println (2, "WFAdminSessionImpl.addGroupToGroup(): Completed");
    }

    /**
     * Remove a group from a group
     * @param childGroup the group to be removed as a member of the parent group
     * @param parentGroup the group to delete the member from
     */
    public void removeGroupFromGroup (String childGroup, String parentGroup)
            throws ModelException {
        Log.println (2, "WFAdminSessionImpl.removeGroupFromGroup(" + childGroup + //$NON-NLS-1$
            ", " + parentGroup + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.removeGroupFromGroup: " + me);
            throw me;
        }
        GroupImpl.validateName(childGroup);
        GroupImpl.validateName(parentGroup);
        childGroup = childGroup.trim();
        parentGroup = parentGroup.trim();
        // Removing a group from itself is refused with the same 14351 check as addGroupToGroup.
        if(childGroup.equalsIgnoreCase(parentGroup)){
            ModelException me =
                new ModelException(14351);
            me.setParam(0,"ibpm14351.param.1");
            me.setParam(1, childGroup);
            me.setParam(2,"ibpm14351.param.2");
            me.setParam(3, parentGroup);
            Log.println (0, "WFAdminSessionImpl.removeGroupFromGroup: " + me);
            throw me;
        }
        try {
            getUserAgent().removeGroupFromGroup(childGroup, parentGroup);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.removeGroupFromGroup");
        }
        Log.println (2, "WFAdminSessionImpl.removeGroupFromGroup(): Completed");
    }



    /**
     * Add a user to a group
     * @param userId
     * @param groupName
     */
    public void addUserToGroup (String userId, String groupName)
            throws ModelException {
        Log.println (2, "WFAdminSessionImpl.addUserToGroup(" + userId + //$NON-NLS-1$
            ", " + groupName + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.addUserToGroup:" + me);
            throw me;
        }
        UserImpl.validateUserId(userId);
        GroupImpl.validateName(groupName);
        try {
            // The group name is trimmed and wrapped in a struct; userId is passed untrimmed.
            GroupStruct groupStruct = new GroupStruct(groupName.trim());
            getUserAgent().addUserToGroup(userId,groupStruct);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.addUserToGroup");
        }
        Log.println (2, "WFAdminSessionImpl.addUserToGroup(): Completed");
    }

    /**
     * Remove a user from a group
     * @param userId the user to remove
     * @param groupName the group to delete the member from
     */
    public void removeUserFromGroup (String userId, String groupName)
            throws ModelException {
        Log.println (2, "WFAdminSessionImpl.removeUserFromGroup(" + userId + //$NON-NLS-1$
            ", " + groupName + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.removeUserFromGroup: " + me);
            throw me;
        }
        UserImpl.validateUserId(userId);
        GroupImpl.validateName(groupName);
        try {
            // The group name is trimmed; userId is passed as given.
            getUserAgent().removeUserFromGroup(userId,groupName.trim());
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.removeUserFromGroup");
        }
        Log.println (2, "WFAdminSessionImpl.removeUserFromGroup(): Completed");
    }

    /*
     * Dynamic Registration of applications
     * Install the specified application.
     * @param appId the id of the application to install
     * @throws ModelException
     */
    public void installApplication(String appId) throws ModelException {
        Log.println (2, "WFAdminSessionImpl.installApplication(" + appId + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        try {
            // There is no login check or id validation here; appId goes straight to the server.
            getUserAgent().installApplication(appId);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.installApp"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.installApplication(): Completed"); //$NON-NLS-1$
    }


    // Private methods

    private ModelException handleInvalidDataException(String paramValue, String paramName) 
        throws ModelException {
        // Builds the exception without throwing it, so callers can log it before throwing. Param 0
        // is the offending value and param 1 names the parameter.
        ModelException me = new ModelException(14386);
        me.setParam(0, paramValue);
        me.setParam(1, paramName);
        return me;
    }

    /**
     * Both cache helpers return the instance() of their cache class. Plan evictions above go
     * through them.
     */
    private static ProcessDefinitionStructCache pdStructCache() {
        return ProcessDefinitionStructCache.instance();
    }

    private static ProcessDefinitionProxyCache pdProxyCache() {
        return ProcessDefinitionProxyCache.instance();
    }

    /* (non-Javadoc)
     * Create an application for dynamic registration.
     *
     * @param appId the id of the application to be created
     * @param ownerGroup the name of the group that will own the application
     * @throws ModelException
     */
    public void createApplicationSpace(String appId, String ownerGroup) throws ModelException {
        Log.println (2, "WFAdminSessionImpl.createApplicationSpace(" + appId + //$NON-NLS-1$
                ","+ ownerGroup + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
        if (getUserName() == null) {
            ModelException me =
                new ModelException(18807);
            Log.println (0, "WFAdminSessionImpl.createApplicationSpace: " + me); //$NON-NLS-1$
            throw me;
        }
        try {
            // The owner is checked before the id, so when both are bad the owner error is the
            // cause. Both checks run inside the try and reach the caller as methodFailed's 10300.
            validateOwnerGroup(ownerGroup);
            validateApplicationId(appId);
            getUserAgent().createApplicationSpace(appId, ownerGroup);
        }
        catch (Exception ex) {
            throw methodFailed(ex, "WFAdminSessionImpl.createApplicationSpace:"); //$NON-NLS-1$
        }
        Log.println(2, "WFAdminSessionImpl.createApplicationSpace(): Completed");
    }

    /**
     * Validates a application id
     * @param appId the application id to validate
     * @exception ModelException if invalid application id
     */
    private void validateApplicationId(String appId) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.validateApplicationId(" + appId + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        // Blank ids are rejected with 14386 naming the parameter.
        if (appId == null || appId.trim().length() == 0) {
            ModelException me = new ModelException(14386);
            me.setParam(0, appId);
            me.setParam(1, "ibpm14386.param.12"); //$NON-NLS-1$
            Log.println(0, "WFAdminSessionImpl.validateApplicationId: " + me); //$NON-NLS-1$
            throw me;
        }
        // The length is counted on the untrimmed id, so surrounding spaces count toward the
        // 32-character limit.
        if (appId.length() > 32) {
            ModelException me = new ModelException(18043);
            me.setParam(0, "ibpm18043.param.41"); //$NON-NLS-1$
            me.setParam(1, appId);
            me.setParam(2, Integer.toString(32));
            Log.println (0, "WFAdminSessionImpl: validateApplicationId(): " + me); //$NON-NLS-1$
            throw me;
        }
        // The id must survive removeSpecialCharacters unchanged apart from letter case. Any
        // character the sanitizer removes causes 32224.
        if(!appId.equalsIgnoreCase(StringSanitizer.removeSpecialCharacters(appId))){
            ModelException me = new ModelException(32224);
            Log.println(0, "WFAdminSessionImpl: validateApplicationId(): " + me); //$NON-NLS-1$
            throw me;
        }
        Log.println(2, "WFAdminSessionImpl.validateApplicationId(): Completed"); //$NON-NLS-1$
    }

    /**
     * Validates a group name
     * @param ownerGroup the group name to validate
     * @exception ModelException if invalid group name
     */
     private void validateOwnerGroup(String ownerGroup) throws ModelException {
        Log.println(2, "WFAdminSessionImpl.validateOwnerGroup(" + ownerGroup + "): Started"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only null or blank names are rejected; length and characters are not checked here.
        if (ownerGroup == null || ownerGroup.trim().length() == 0) {
            ModelException me = new ModelException(14386);
            me.setParam(0, ownerGroup);
            me.setParam(1, "ibpm14386.param.13"); //$NON-NLS-1$
            Log.println(0, "WFAdminSessionImpl.validateOwnerGroup: " + me); //$NON-NLS-1$
            throw me;
        }
        Log.println(2, "WFAdminSessionImpl.validateOwnerGroup(): Completed"); //$NON-NLS-1$
    }

     public void refreshAllUsersProfileCache () throws ModelException {
         Log.println(2, "WFAdminSessionImpl.refreshAllUsersProfileCache(): Started"); //$NON-NLS-1$
         if (getUserName() == null) {
             ModelException
             sof = new ModelException(18807);
             Log.println(0, "WFAdminSessionImpl.refreshAllUsersProfileCache: " + sof); //$NON-NLS-1$
             throw sof;
         }
         try {
             getUserAgent().refreshAllUsersProfileCache();
         }
         catch (Exception ex) {
             throw methodFailed(ex, "WFAdminSessionImpl.refreshAllUsersProfileCache"); //$NON-NLS-1$
         }
         Log.println(2, "WFAdminSessionImpl.refreshAllUsersProfileCache(): Completed"); //$NON-NLS-1$

     }

 /**
      * Update the owner of the application.
      * The owning group specified in this method signature will be the new owner of the
      * application after successful update.
      * @param appId the id of the application whose owner is to be updated
      * @param ownerGroup the name of the new owner group.
      * @throws ModelException
      *
      */
     public void updateApplicationOwner(String appId, String ownerGroup) throws ModelException {
         Log.println (2, "WFAdminSessionImpl.updateApplicationOwner(" + appId + //$NON-NLS-1$
                 ","+ ownerGroup + "): Started");  //$NON-NLS-1$ //$NON-NLS-2$
         if (getUserName() == null) {
             ModelException me =
                 new ModelException(18807);
             Log.println (0, "WFAdminSessionImpl.updateApplicationOwner: " + me); //$NON-NLS-1$
             throw me;
         }
         try {
             validateOwnerGroup(ownerGroup);
             // The app id is only checked for blankness here, not for length or characters as in
             // createApplicationSpace.
             if (appId == null || appId.trim().length() == 0) {
                 ModelException me = new ModelException(14386);
                 me.setParam(0, appId);
                 me.setParam(1, "ibpm14386.param.12"); //$NON-NLS-1$
                 Log.println(0, "WFAdminSessionImpl.updateApplicationOwner: " + me); //$NON-NLS-1$
                 throw me;
             }
             getUserAgent().updateApplicationOwner(appId, ownerGroup);
         }
         catch (Exception ex) {
             // Every failure in the try, including both validations, surfaces as 32233 carrying
             // only appId. The original exception is not attached as a cause.
             ModelException me = new ModelException(32233);
             me.setParam(0, appId);
             Log.println(0, "WFAdminSessionImpl.updateApplicationOwner: " + me); //$NON-NLS-1$
             throw me;
         }
         Log.println(2, "WFAdminSessionImpl.updateApplicationOwner(): Completed");
     }


}
