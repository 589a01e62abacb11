package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * This is a remote interface for User clients. User clients use
 * Process Server functionality through this interface.
 * This is an actual interface used between server and client.
 */

public interface BaseUserAgent extends DashboardKPI, Remote, Serializable{

	/**
	 * Every method here declares RemoteException because the interface extends Remote and is
	 * reached through RMI. ServerOperationFailed carries failures raised on the server. Arguments
	 * and results that are not Remote objects cross the call as serialized copies, so their types
	 * must stay serializable. Changes the server makes to an argument are not seen in the caller's
	 * copy.
	 */
	public void logout() throws RemoteException, ServerOperationFailed;
	
	/**
	 * Only the returned long comes back to the caller. Any field the server sets on newProcess
	 * stays in the server's copy of the struct.
	 */
	public long createProcessDefinition(ProcessDefinitionStruct newProcess, String clientName) throws
	RemoteException, ServerOperationFailed;

	/**
	 * Looks a definition up by its long id and returns the whole struct, serialized as one value.
	 */
	public ProcessDefinitionStruct getProcessDefinition(long pdId, String clientName) throws
	RemoteException, ServerOperationFailed;


	/**
	 * Returns a long, not a ProcessInstanceStruct. The struct form of an instance comes from
	 * piGetAllDetails and the commit methods.
	 */
	public long getProcessInstance (long processInstanceId, String clientName) throws
	RemoteException, ServerOperationFailed;

	/**
	 * Selects the work item by process instance id plus the activity id as a String.
	 * getWorkItemWIId below selects it by the work item's own long id instead.
	 */
	public WorkItemDetailStruct getWorkItem (long processInstanceId, String activityId, String clientName)
	throws RemoteException, ServerOperationFailed;
	
	/**
	 *
	 * @param workItemId WorkItem Id
	 * @param clientName Client Name
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
	public WorkItemDetailStruct getWorkItemWIId(long workItemId, String clientName)
	throws RemoteException, ServerOperationFailed;


	/**
   * Opens a list based on filter values
   *
   * @param filter filter to be applied on the list
   * @param select list of attributes to be selected
   * @param udaSelectElements list of UDAs to be selected
   * @param orderElements list of order elements for sorting
   * @param uOrderElements list of UDAs that should be used for Order by clasuse
   * @param clientName client
   *
   * @return id of object corresponding to list
   */
	public long openListCompositeFilter(FilterValues filter, SelectElement[] select,
  UdaSelectElement[] udaSelectElements,OrderByElement[] orderElements, UdaOrderByElement[] uOrderElements,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * listId is the long that openListCompositeFilter returns for the opened list.
	 */
	public void closeList(long listId, String clientName) throws
	RemoteException, ServerOperationFailed;

  /**
   * Takes the same long process instance id as getProcessInstance.
   */
  public void closeProcessInstance(long processInstanceId, String clientName)
    throws RemoteException, ServerOperationFailed;

	/**
	 * Validates a process definition and returns a list of
	 * validation errors or warnings encountered.
	 * If there are no errors or warnings, and empty list will be returned.
	 **/
	public ValidationResult[] validateProcessDefinition (
		ProcessDefinitionStruct pdStruct, String clientName)
		throws RemoteException, ServerOperationFailed;

        /**
         * Returns a range of object ID's for the reqested type of objects.
         * The range can be used by clients to persistence etc for creating their internal objects
         */
        public ObjectIDRange getObjectIDRange(DbObjectTypeEnum objectType, int numOfObjID)
        throws RemoteException,ServerOperationFailed;


        /**
         * Deletes a process definition.
         */
        public void   deleteProcessDefinition(long pdId, String user)
        throws RemoteException,ServerOperationFailed;


        /**
         * Gets the value of the Server Option that was set in ProcAdm.ini file
         * whose name is provided.
         * @param optionName Name of the Server Option to get
         * @return String containing the value of the Name sent
         */
        public String getServerOption(final String optionName)
        throws RemoteException,ServerOperationFailed;

        /**
         * Returns a unique Client ID for this Client.
         */
        public long getClientId()
        throws RemoteException,ServerOperationFailed;

	/**
	 * The Exception travels to the server as a serialized argument. It and every object it
	 * references, including its causes, must be serializable, or the call fails with a
	 * MarshalException (a RemoteException) before reaching the server. Unlike most calls here it
	 * takes no client name. activityId is a long here, where getWorkItem takes a String.
	 */
	public ProcessInstanceStruct markProcessAsError(long processId,long activityId,Exception e)
	throws RemoteException, ServerOperationFailed;

	/**
	 * All three arrays and the element array are serialized whole into one request, so their sizes
	 * add directly to the size of the call.
	 */
	public long pdStartNewProcessWithData(long pdId, ProcessInstanceAVLElement[] piavlElements,
	NameValueStruct[] attachments, NameValueStruct[] iVariables,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Clones the process definition and returns process definition editing Id.
	 *
	 * @param pdId Process Definition Id
  	 * @param clientName Client Name
	 */
	public long pdCreateProcess(long pdId,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * The client's definition is passed both as its id and as a complete struct, so the whole
	 * struct is serialized on each call.
	 */
	public long pdGetSubProcessID(String subProcess, long clientPDId, ProcessDefinitionStruct clientProcessDef)
	throws RemoteException, ServerOperationFailed;

    /**
     * Reports the lock state only at the moment of the call. Another client can lock or unlock the
     * definition before a following pdEdit, so a caller must still handle the exceptions pdEdit
     * documents.
     */
    public boolean pdIsLockedForEdit(long pdId, String clientName)
    throws RemoteException, ServerOperationFailed;

	/**Locks the process definition.
	 * If the process definition is already being edited then EditProcessTreeInUseException exception is thrown.
	 * If a process tree is edited for DB update then ProcessDefinitionBeingUpdatedException exception is thrown.
	 *
	 * @param processDefContainerId Process Definition Container Id
	 * @param clientName Client Name
	 * @throws RemoteException
	 * @throws ServerOperationFailed
	 */
  public int pdEdit(long processDefContainerId, String clientName)
    throws RemoteException, ServerOperationFailed;

	/**
	 * Cancels the process definition editing operation
	 * and unlocks the process definition.
	 *
	 * @param pdId Process Definition Editing ID (retrieved from pdCreateProcess).
  	 * @param clientName Client Name
	 */
	public void pdCancel(long pdId, String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Commits the process definition editing operation
	 * and unlocks the process definition.
	 *
	 * @param processDefId Process Definition Id.
  	 * @param processDefinitionStruct Process Defintion Structure.
  	 * @param clientName Client Name
	 */
	public ProcessDefinitionStruct pdCommit(
  long processDefId,
	ProcessDefinitionStruct processDefinitionStruct,String clientName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Locks or mark the process for edit. If the process is being edited indefinately
   * in memory then a process tree lock will occure.
   *
   * @param processId Process Instance Id
   * @param clientName Client Name
   * @param bNoTreeLock true no tree lock will occure if the piEdit was called for an in-memory process instance.
   * @throws RemoteException
   * @throws ServerOperationFailed
   */
  public int piEdit(
	long processId,
  String clientName,
  boolean bNoTreeLock)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Takes no client name, unlike the pd calls around it. triggerState is a plain int.
	 */
	public int pdSetTriggerState(TriggerDefinitionStruct tdStruct, int triggerState)
	throws RemoteException, ServerOperationFailed;

	/**
	 * The edit struct comes before the client name here, the reverse of piCommitEditForEnactment.
	 */
	public ProcessInstanceStruct piCommit(long processId,
  ProcessEditStruct pes, String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Same parameter list and order as piCommit.
	 */
	public ProcessInstanceStruct piCommitForMulipleEdit(long processId,
  ProcessEditStruct pes, String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * bClose is an extra flag that piCancelEditForEnactment does not take.
	 */
	public void piCancel(long processId, String clientName, boolean bClose)
	throws RemoteException, ServerOperationFailed;

	/* editing methods for the enactment tool */
	public int piEditForEnactment(long processId, String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Parameter order differs from piCommit: the client name comes before the edit struct.
	 */
	public ProcessInstanceStruct piCommitEditForEnactment(
		long processId, String clientName, ProcessEditStruct pes)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Cancel counterpart of piCommitEditForEnactment. Unlike piCancel it has no close flag.
	 */
	public void piCancelEditForEnactment(long processId, String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Takes no client name. The node and its target state travel inside the ActDeactStateStruct.
	 */
	public void piActivateDeactivateNode(long processId, ActDeactStateStruct activateDeactivate)
	throws RemoteException, ServerOperationFailed;

	public ProcessInstanceStruct piGetAllDetails(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Overloaded with the single-user form below. A call that passes a bare null for the users
	 * argument does not compile, because null matches both String[] and String. Cast the null to
	 * choose one.
	 */
	public void piReassign(long processId,long wiId, String users[],String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Single-user form of piReassign. See the note on the array form about passing null.
	 */
	public void piReassign(long processId,long wiId,String user,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * mappings is serialized whole with the call, together with the target definition pdId.
	 */
	public long piSubProcessWorkItem(long processId,long wiId,long pdId,MapElement[] mappings,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Notification to Process Server by a Subprocess Agent that the composite activity based sub process
	 * referred to by the activityId has completed. This will be called when the sub process has completed
	 * execution on being sent as a work item to a Subprocess Agent.
	 *
	 * @param processId Main process id
	 * @param wiId this indicates the workItem id which launched the subprocess
	 * @param activityId String value which uniquely identifies a activity within the main process
	 * @param results Properties containing the attribute/value map of results from the subprocess
	 * @param clientName name of the subprocess agent only used for logging, security etc
	 */
	public void piSubProcessCompleted(long processId,long wiId,String activityId,Properties results,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Returns a long rather than an array of HistoryStruct. piGetOutStandingEvents below returns
	 * HistoryStruct[] directly.
	 */
	public long piGetHistory(long processId, String clientName)
	throws RemoteException, ServerOperationFailed;

	public HistoryStruct[] piGetOutStandingEvents(long processId, String clientName)
	throws RemoteException, ServerOperationFailed;

	public NameValueStruct[] piGetAttachments(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piStart(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piAbort(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piSuspend(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piResume(long processId,String clientName)
	throws RemoteException, ServerOperationFailed;

	/**
	 * clientName comes before actDefId here, unlike most calls where the client name is last.
	 */
	public void piMakeChoice(long processId,long wiId,long choiceId,String clientName,long actDefId)
	throws RemoteException, ServerOperationFailed;

	/**
	 * This and the work item calls below address a work item by its process id plus wiId.
	 */
	public void piMarkWorkItemRead(long processId,long wiId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piSuspendWorkItem(long processId,long wiId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piResumeWorkItem(long processId,long wiId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piAcceptWorkItem(long processId,long wiId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public void piDeclineWorkItem(long processId,long wiId,String clientName)
	throws RemoteException, ServerOperationFailed;

	public boolean piIsLockedForEdit(long processId, String clientName)
	throws RemoteException,ServerOperationFailed;

	public void piSetWorkItemPriority(long processId,long wiId, int priCombo,String clientName)
	throws RemoteException,ServerOperationFailed;

	/**
	 * Invoked by the User Agent client to obtain the information regarding the
	 * timers that have been set for the process instance.
	 *
	 * @param processId process instance Id
	 * @param clientName client that is invoking this method
	 *
	 * @return array of TimerStatusAtt objects. Each object in the array contains the
	 * information regarding the status of a particular timer.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ServerOperationFailed ServerOperationFailed
	 */
	public TimerStatusAtt[] piGetProcessTimers(long processId, String clientName)
	throws RemoteException,ServerOperationFailed;

	/**
	 * Invoked by the User Agent client to obtain the information regarding the
	 * timers that have been set for the activity of a process instance.
	 *
	 * @param processId process instance Id
	 * @param activityId activity Id
	 * @param clientName client that is invoking this method
	 *
	 * @return array of TimerStatusAtt objects. Each object in the array contains the
	 * information regarding the status of a particular timer.
	 *
	 * @throws RemoteException RemoteException
	 * @throws ServerOperationFailed ServerOperationFailed
	 */
	public TimerStatusAtt[] piGetActivityTimers(long processId, long activityId, String clientName)
	throws RemoteException,ServerOperationFailed;

	/**
	 * worktime follows clientName, unlike most calls where the client name is last.
	 */
	public void piRecodWorkTime(long processId, long wiId, String clientName, long worktime)
	throws RemoteException,ServerOperationFailed;

	/**
	 * Estimate the number of rows that iterator with given iteratorId will
	 * iterate over.
	 *
	 *
	 * @param iteratorId -  Id of iterator
	 *
	 * @return -  an estimate of number of rows that iterator will iterate over
	 *
	 */
	public int eiEstimateCount(long iteratorId)
	throws RemoteException,ServerOperationFailed;

  /**
   * Fetch the next N rows of the iterator.
   *
   *
   * @param iteratorId -  Id of iterator corresponding to this iterator
   * @param count -  Number of rows to fetch
   *
   * @return -  the next N objects.
   * An array of IteratorElement objects that are put together from
   * the objects in the resultset.
   *
   */
	public IteratorElement[] eiGetNextN(long iteratorId, long count)
	throws RemoteException,ServerOperationFailed;

    /**
	 * Fetch the next batch of rows of the iterator.
	 *
	 *
	 * @param iteratorId -  Id of iterator corresponding to this iterator
	 * @param batchStart -  batch start number. 1 is the first element
	 * @param  batchSize - number of rows to get
	 *
	 * @return -  the next N objects.
	 * An array of IteratorElement objects that are put together from
	 * the objects in the resultset.
	 *
	 */
	public IteratorElement[] eiGetNextBatch(long iteratorId, long batchStart, int batchSize)
	throws RemoteException,ServerOperationFailed;


    /**
	 * Fetch the previous batch of rows of the iterator.
	 *
	 *
	 * @param iteratorId -  Id of iterator corresponding to this iterator
	 * @param batchStart -  batch start number. 1 is the first element
	 * @param  batchSize - number of rows to get
	 *
	 * @return -  the previous N objects.
	 * An array of IteratorElement objects that are put together from
	 * the objects in the resultset.
	 *
	 */
	public IteratorElement[] eiGetPreviousBatch(long iteratorId, long batchStart, int batchSize)
	throws RemoteException,ServerOperationFailed;

        /**
         * File Management Access APIs to be used by clients to access  any repository like
         * Web DAV, Windows Share etc.
         *
         */

        /**
         * Gets the Documents in the provided  Path
         * @param path Path of the start of the tree
         * @return Array of Entity Objects
         */
        public Entity[] dmsGetDocuments(final String path)
        throws RemoteException,ServerOperationFailed;

        /**
         * Checks for existence of Resource Path based on isDirectory parameter
         * @param path Fully Qualified Path of the Resource
         * @param isDirectory If true checks for the existence of the directory indicated by the path.
         *                    If false checks for the existence of the file indicated by the path.
         * @return True the resource exists. False if its not.
         */
        public boolean dmsIsResourceExists(final String path,final boolean isDirectory)
        throws RemoteException,ServerOperationFailed;

        /**
         * Gets all the Documents Root in the Document Management System that are required
         * by the user
         * @return Array of String values
         */
        public String[] dmsGetRootDirectories()
        throws RemoteException,ServerOperationFailed;


        /**
         * Gets the Universal Root Directories in the desired Files System.
         * @return Array of String values indicating Universal Root Directories configured in
         * desired file system.
         */
        public String[] dmsGetUniversalRootDirectories()
        throws RemoteException,ServerOperationFailed;

        /**
         * Deletes a File on the desired repository
         * @param path Fully Qualified Path of the resource to be deleted
         */
        public void dmsDeleteFile(final String path)
        throws RemoteException,ServerOperationFailed;

        /**
         * Opens for File Access for Reading
         * @param path Fully Qualified File path of the resource to be opened for reading
         * @param flag Flag indicating whether file is for lock or read
         * @return handle for the File
         */
        public int dmsOpenForReading(final String path, final int flag)
        throws RemoteException,ServerOperationFailed;

        /**
         * Opens for File Access for Writing
         * @param path Fully Qualified File path of the Doc to be opened for Reading
         * @param mode Indicates whether file is asbin mode or ascii mode or zip mode
         * @param shouldExist Indicates where the file should be available in the repository.
         *                    If true indicates that the file should not exist in  the repository
         *                    If false indicates a new file.
         * @return Int value specifying the index in the file
         */
        public int dmsOpenForWritting(final String path, final int mode, final boolean shouldExist)
        throws RemoteException,ServerOperationFailed;

        /**
         * Read Resource File for the handle of the file
         * @param handle Fd of the file to read from
         * @return Byte of file contents as read
         */
        public byte[] dmsReadFile(final int handle)
        throws RemoteException,ServerOperationFailed;

        /**
         * Write data to file resource
         * @param handle Fd of the file to write to
         * @param b Bytes containing the data to be write
         * @param length Number of bytes which are to be written to the file resource
         *        beginning from the position of the Fd pointer in the file resource
         */
        public void dmsWriteToFile(final int handle, final byte[] b, final int length)
        throws RemoteException,ServerOperationFailed;

        /**
         * To be called by the client when its done with reading or writing to the resource file
         * @param handle File Descriptors
         * @param force If true then update the file Resource even if its being Locked.
         *              if false then just update the file resource
         * @param unlockfile  Boolean flag indicating whether the file should be unlocked
         *        along with the closing of the file. If false then
         *        the file will not be unlocked upon closing.
         */
        public void dmsCloseFile(final int handle, final boolean force,final boolean unlockfile)
        throws RemoteException,ServerOperationFailed;

        /**
         * Locks a resource file in the document management system which is identified by its Fully Qualified Name
         * @param resourcePath Fully Qualified File path of the resource to be locked
         */
        public void dmsLock(final String resourcePath)
        throws RemoteException,ServerOperationFailed;

        /**
         * Unlocks a resource file in the document management system which is identified by its Fully Qualified Name
         * @param resourcePath Fully Qualified File path of the resource to be unlocked
         */
        public void dmsUnLock(final String resourcePath)
        throws RemoteException,ServerOperationFailed;

        /**
         * Gets a List of Users pertaining to a particular Group. If its a "Universal Root Directory" then
         * a list of all users in the file system is retrieved.
         * @param group Group Name.
         * @return List of Users in the Group
         */
        public String[] dirGetUserList(final String group)
        throws RemoteException,ServerOperationFailed;


        /**
         * Gets a List of Groups in the Desired File Systems
         * @return List fo Groups in the corresponding File Systems
         */
        public String[] dirGetGroups()
        throws RemoteException,ServerOperationFailed;

        /**
         * Gets the Complete Profile of the User
         * @param user User Name.
         * @return User with complete profile.
         */
        public AttributeData[]  dirGetUserProfile(final String user)
        throws RemoteException,ServerOperationFailed;


        /**
         * Create a user profile in the repository and we assume the User Name to be unique.
         *
         * @param userName UserName of the user whose profile Is being created.
         *
         * @param attributeData Attribute Data Vector of the name (attribute name) and values (attribute values) of the desired
         *                      file system associated with the user whose profile is being created.
         */
        public void dirCreateUserProfile(final String userName,final AttributeData[] attributeData)
        throws RemoteException,ServerOperationFailed;

        /**
         * Updates the user profile in the  repository and we assume the User Name to be unique.
         *
         * @param userName UserName of the user whose profile Is being updated.
         *
         * @param attributeData Attribute Data Vector of the name (attribute name) and values (attribute values) of the desired
         *                      file system associated with the user whose profile is being updated.
         */
        public void dirUpdateUserProfile(final String userName,final AttributeData[] attributeData)
        throws RemoteException,ServerOperationFailed;

        /**
         * Returns the list of Inbox directories that will used for storing the resource contents associated with a user
         *
         * @param userName Name of the User.
         * @return Names of the directories where inboxes are to be stored.
         */
        public String[] dirGetUserDirectories(final String userName)
        throws RemoteException,ServerOperationFailed;

        /**
        * Deletes the user profile in the  repository.
         *
        * @param userName UserName of the user whose profile is being deleted.
        */
        public void dirDeleteUserProfile(final String userName)
        throws RemoteException,ServerOperationFailed;

	public boolean checkAccessPermission(ProcessDefinitionStruct pd, String clientName)
	throws RemoteException,ServerOperationFailed;

	public ProcDefVersionHistoryStruct[] getPlanVersionHistory(String processName, String clientName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Starts a new process instance based on the trigger event information supplied.
   *
   * @param triggerEvent name of the trigger event
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public TriggerResult processTriggerEvent(String triggerEvent)
	throws RemoteException, ServerOperationFailed;

  /**
   * forceLogout removed the user Agent information form
   * the hashtable and logs off the user
   *
   * @param clientId client whose User Agent is being removed
   * @param logonName user name of the caller
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public void forceLogout(long clientId, String logonName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Returns all active User Agent information
   *
   * @param logonName user name of the caller
   *
   * @return array representing the active user agents
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public UserAgentInfo[] getAllUserAgents(String logonName)
	throws RemoteException, ServerOperationFailed;

  /**
   * logs off and removes all active user agents
   *
   * @param logonName user name of the caller
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public void deleteAllUserAgents(String logonName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Delete the process
   *
   * @param processID process instance Id
   * @param logonName user name of the caller
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public void deleteProcessInstance(long processID, String logonName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Archive selected process definition
   *
   * @param processDefID process definition Id
   * @param member flag is set if the method is called from the project archival task
   * @param logonName user name of the caller
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed ServerOperationFailed
   */
	public String archiveProcDef(long processDefID, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Archive multiple selected process definitions
     *
     * @param processDefIDs array of process definition Ids
     * @param member flag is set if the method is called from the project archival task
     * @param logonName user name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public long[] archiveMultipleProcDefs(long[] processDefIDs, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Archive selected process instance
     *
     * @param processInstanceID process instance Id
     * @param member flag is set if the method is called from the project archival task
     * @param logonName user name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public String archiveProcInst(long processInstanceID, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Archive selected closed process instance
     *
     * @param processInstanceID process instance Id or the workitem Id
     * @param member flag is set if the method is called from the project archival task
     * @param logonName user name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public String archiveClosedProcInst(long processInstanceID, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;
	
    /**
     * Archive multiple selected closed process instances
     *
     * @param processInstanceIDs array of process instace Ids or the workitem Ids
     * @param member flag is set if the method is called from the project archival task
     * @param logonName user name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public long[] archiveMultipleClosedProcInsts(long[] processInstanceIDs, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Archive closed process instances in date range
     *
     * @param fromDate limiting start date in timestap format
     * @param toDate limiting end date in timestap format
     * @param member flag is set if the method is called from the project archival task
     * @param logonName user name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public long[] archiveClosedProcInstsByDateRange(long fromDate, long toDate, boolean member, String logonName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Get the name of the archived process definition
     *
     * @param pdUid process definition table object Id
     * @param clientName name of the caller
     * @return archivedName String archive name of the process definition
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public String getArchivedProcDef(long pdUid, String clientName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Get the name of the archived process instance
     *
     * @param WIUid workitem Uid
     * @param clientName name of the caller
     * @return archivedName String archive name of the process instance
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public String getArchivedProcInst(long WIUid, String clientName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Creates a process definition object in the DB 
     * with xml content
     * 
     * @param xml xml content of process definition
     * @param clientName name of the caller
     * @return pdUid process definition Uid
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public long createProcDefFromXML(String xml, String clientName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Sets the editor lock id of the process definition to -1
     * so that the globallocks for this process definition are found
     * for publishing
     * 
     * @param pdUid process definition Uid
     * @param clientName name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public void publishProcessDefinition(long pdUid, String clientName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Obsoletes the work flow process definition.  Any running or suspended 
     * process instances of the corresponding process definition will not affected.  
     * No new processes can be started using the corresponding process definition
     * 
     * @param pdUid process definition Uid
     * @param clientName name of the caller
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed ServerOperationFailed
     */
	public void obsoleteProcessDefinition(long pdUid, String clientName)
	throws RemoteException, ServerOperationFailed;

   /**
    * create a version of the process having the name "planName" based on the
    * version "pdId" of that plan
    *
    * @param planName the name of the process
    * @param pdId ID of the process version the new version is based on
    * @param clientName the name of the calling client
    *
    * @return ID of newly created version
    *
    * @throws <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
    * occurred (see documentation for <code>ServerOperationFailed</code> for more
    * details)
    */
	public long createProcDefVersionForName(String planName, String pdId,
                                          String clientName)
                   throws RemoteException, ServerOperationFailed;

   /**
    * create a version of the process having the name "planName" based on the
    * version "pdId" of that plan
    *
    * @param planName the name of the process
    * @param pdId ID of the process version the new version is based on
    * @param usage usage of the new version
    * @param clientName the name of the calling client
    *
    * @return ID of newly created version
    *
    * @throws <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
    * occurred (see documentation for <code>ServerOperationFailed</code> for more
    * details)
    */
	public long createProcDefVersion(String planName, String pdId, String usage,
                                          String clientName)
                   throws RemoteException, ServerOperationFailed;

   /**
    * create a version of the process having the identifier "newPDId" based on the
    * process definition struct "pdStruct"
    *
    * @param procName the name of the process
    * @param newPDId the identifier of the process version to be created 
    * @param pdStruct the process definition which defines the new process
    * @param clientName the name of the calling client
    *
    * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
    * occurred (see documentation for <code>ServerOperationFailed</code> for more
    * details)
    */
   public long createProcDefVersionFromProcDef(String procName,
                                                String newPDId,
                                                ProcessDefinitionStruct pdStruct,
                                                String clientName)
               throws RemoteException, ServerOperationFailed;

  /**
   * Reset Users list so that next time its requested it is freshly obtained
   * depending on whether the UserDirectoryAdapter or the OracleRepositoryAdapter are set
   * from ProcAdm.ini.
   *
   * @throws <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
   * occurred (see documentation for <code>ServerOperationFailed</code> for more
   * details)
   */
  public void resetUsersList()
      throws RemoteException, ServerOperationFailed;

  /**
   * Reset Groups list so that next time its requested it is freshly obtained
   * depending on whether the UserDirectoryAdapter or the OracleRepositoryAdapter are set
   * from ProcAdm.ini.
   *
   * @throws <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
   * occurred (see documentation for <code>ServerOperationFailed</code> for more
   * details)
   */
  public void resetGroupsList()
      throws RemoteException, ServerOperationFailed;

  /**
   * Reassigns the workitems of the user
   *
   * @param fromUserName the name of the user from whom work items are to be reassigned
   * @param toUserName the name of the user to whom the work items are to be assigned
   * @param clientName the name of the calling client
   * @param piIdTo The id of the workflow process instance
   * @param wiIdTo the id of the work item to be reassigned/unassigned
   * @param sendEmail flag indicating whether e-mail is to be sent to the user whose work items are being reassigned
   * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
   * occurred (see documentation for <code>ServerOperationFailed</code> for more
   * details)
   * @throws RemoteException RemoteException
   */
  public void reassign(String fromUserName, String toUserName, String clientName, long piIdTo, long wiIdTo, boolean sendEmail)
	throws RemoteException, ServerOperationFailed;

	/**
	 * Recover previously undelivered events from the platform message store
	 *
	 * @param logonName - clientName
	 * @throws <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
	 * occurred (see documentation for <code>ServerOperationFailed</code> for more
	 * details)

	 */
	public void recoverEvents(String logonName)
	throws RemoteException,ServerOperationFailed;

    /**
     * Retrieves all of the artefacts associated with a collection of processes
     * and its associated subprocesses.
     *
     * @param plID Array of Process Ids.
     *
     * @param authToken authentication Ticket
     *
     * @return Array of Application Manifest
     */
    public WFAppManifest getWFAppManifest(long []plID, String authToken)
    throws RemoteException,ServerOperationFailed;

    /**
     * Performs a check on the accessability of the resources encapsulated by the WFApp Manifest
     * and checks for the existence of sub processes.
     *
     * @param manifest WFAppManifest Object that describes the resources of a WFAppManifest
     *
     * @return  an encapsulated  WFAppManifest object.
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more
     * details)
     */

    public WFAppManifest checkWFAppManifest(final WFAppManifest manifest)
    throws RemoteException,ServerOperationFailed;

    /**
     * Packages the supplied WFApp Manifest.
     * @param manifest WFAppManifest Object that describes the resources of a WFAppManifest
     *        Server Deployment.
     * @return path of the generated jar file.
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more
     * details)
     */
    public String packageWFApp(final WFAppManifest manifest )
    throws RemoteException,ServerOperationFailed;

     /**
	 * Installs the packaged WFApp App Manifest.
      * @param packageName Location of the Packaged Manifest.
     * @return A Unique Package ID String thta identifies this deployment uniquely.
	 * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
	 * occurred (see documentation for <code>ServerOperationFailed</code> for more
	 * details)
	 */
	public String installWFApp(final String packageName)
    throws RemoteException,ServerOperationFailed;

    /**
     * Identifies whether this is an admin user agent for the iFlow Application
     * @return boolean value indicating whether this is admin or not
     */
    public boolean isAdmin()
    throws RemoteException,ServerOperationFailed;

    /**
     * Asks the Process Server to Sync up with Repository.
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public void syncUpWithRepository()
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to find what process instances are running for the
     * process definition ID passed to it.
     *
     * @param  pdId  Process Signature ID
     * @return array of Runinng process instances for the given process signature
     */
    public long [] getActiveProcessInstancesForProcDef(final long pdId)
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to find what process instances are running for the
     * process definition ID passed to it.
     *
     * @param  pdId  Process Signature ID
     * @return true if process instances of the given process definition are running, else false
     */
    public boolean runningProcessForPDExists(final long pdId)
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used from the client to retrieve process Ids.
     *
     * @return array containing all the process IDs
     */
    public long [] getAllProcessDefinitionIds()
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to refresh the work item details.
     *
     * @param pid process id
     * @param wid work item id
     * @param resetTime reset timers
     * @param clientName Client using the method
     * @return if the opertion was succesful then "Success" or any operation that was proformed will be returned
     */
    public String refreshWIforProcess(final long pid, final String wid, final boolean resetTime, final String clientName)
    throws RemoteException,ServerOperationFailed;

    /**
     * Delete a search
     *
     * @param searchName name of the search
     * @param searchOwner owner of the search
     * @param clientName Client using the method
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public void deleteSearch(String searchName, String searchOwner, String clientName)
    throws RemoteException,ServerOperationFailed;

    /**
     * Get a search
     *
     * @param searchName name of the search
     * @param searchOwner owner of the search
     * @param clientName Client using the method
     * @return SearchStruct object
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public SearchStruct getSearch(String searchName, String searchOwner, String clientName)
    throws RemoteException, ServerOperationFailed;

    /**
     * create a search
     *
     * @param searchStruct SearchStruct object that defines the search
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public void createSearch(SearchStruct searchStruct)
    throws RemoteException, ServerOperationFailed;
    
    /**
     * update a search
     *
     * @param searchStruct SearchStruct object that defines the search
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public void updateSearch(SearchStruct searchStruct)
    throws RemoteException, ServerOperationFailed;

    /**
     * Get all searchs belonging to a owner
     *
     * @param searchOwner owner of the search
     * @param clientName Client using the method
     * @return SearchStruct array of SearchStruct elements that correspond to the searchs of the owner
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public SearchStruct [] getAllSearchs(String searchOwner, String clientName)
    throws RemoteException, ServerOperationFailed;

    /**
     * Get the default search query for the owner
     *
     * @param searchOwner owner of the search
     * @param clientName Client using the method
     * @return SearchStruct the default search of the owner
     * @exception <code>ServerOperationFailed</code> or any of its sub-classes indicating the error that has
     * occurred (see documentation for <code>ServerOperationFailed</code> for more details)
     */
    public SearchStruct getDefaultSearchQuery(String searchOwner, String clientName)
    throws RemoteException, ServerOperationFailed;

  /**
   * Delete the archived process definition from the db tables
   * PDArchiveStatus and AWD_MULTIPDINACTIVE tables are updated accordingly
   *
   * @param pdUid process definition table object Id
   * @param clientName name of the user performing the operation
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed
   */
	public void deleteArchivedProcessDefinition(long pdUid, String clientName)
	throws RemoteException, ServerOperationFailed;

  /**
   * Delete the process from the db tables
   * PIArchiveStatus, WIArchiveStatus, ARPIRelation and other PI related tables are updated accordingly
   *
   * @param processID process instance Id
   * @param clientName name of the user performing the operation
   *
   * @throws RemoteException RemoteException
   * @throws ServerOperationFailed
   */
	public void deleteArchivedProcessInstance(long processID, String clientName)
	throws RemoteException, ServerOperationFailed;

    /**
     * Creates a new group in the group directory.
     *
     * @param gs Group Structure for the group to be created.
     */

    public void createGroup(GroupStruct gs)
    throws RemoteException,ServerOperationFailed;

    /**
     * gets a group object from the group directory.
     *
     * @param groupName name of the group
     * @param withChildren boolean to retrieve sub groups also (child groups)
     */

    public GroupStruct getGroup(String groupName,boolean withChildren)
    throws RemoteException,ServerOperationFailed;

    /**
       * gets a user object from the group directory.
       *
     *
       * @param userName name of the user
     */
    public UserStruct getUser (String userName)
    throws RemoteException, ServerOperationFailed;

    /**
       * returns the list of users configured for iFlow.
     */
    public UserStruct[] getLocalUsers ()
    throws RemoteException, ServerOperationFailed;

    /**
     * gets the member list of a group object from the group directory.
     *
     * @param groupName name of the group
     */

    public ArrayList getMembers(String groupName)
    throws RemoteException,ServerOperationFailed;

    /**
     * gets all the groups a user belongs to .
     *
     * @param userName name of the user
     */

    public GroupStruct[] getUserGroups(String userName)
    throws RemoteException,ServerOperationFailed;


    /**
     * Updates a group definition.
     *
     * @param gs Group Definition to update corresponding group
     */

    public void updateGroup(GroupStruct gs)
    throws RemoteException,ServerOperationFailed;

     /**
      * Deletes a group in the group directory.
      *
      * @param groupName Name of the group that has to be deleted in the group directory.
      */

    public void deleteGroup(String groupName)
    throws RemoteException,ServerOperationFailed;

  /**
   * Creates a user in the repository.
   *
   * @param user Specifies Name,Surname, password etc of the user
   */
    public void createUser(UserStruct user)
    throws RemoteException,ServerOperationFailed;

  /**
   * Reset the password for the user
   *
   * @param userName Name of the iflow user
   * @param newPassword User's new Password
   */
  public void resetPassword(String userName, String newPassword)
          throws RemoteException, ServerOperationFailed;

  /**
   * change the password for the user
   *
   * @param userName Name of the iflow user
   * @param oldPassword User's old Password
   * @param newPassword User's new Password
   */
  public void changePassword(String userName, String oldPassword, String newPassword)
          throws RemoteException, ServerOperationFailed;

  /**
   * Deletes a user in the repository
   *
   * @param userName Name of the user to delete
   */
    public void deleteUser(String userName)
    throws RemoteException,ServerOperationFailed;

    /**
     * gets all the groups  from the group directory.
     *
     * @return list of all the groups in the group directory
     */

    public GroupStruct[] getAllGroups()
    throws RemoteException,ServerOperationFailed;

    /**
     * gets all the active users  from the group directory.
     *
     * @return list of all the activeusers in the group directory
     */

    public UserStruct[] getActiveUsers()
    throws RemoteException,ServerOperationFailed;
    
    /**
     * This method is used to add a subgroup to a group in the group directory
     *
     * @param groupName group to which subgroup has to be added
     * @param subGroupName name of the sub group
     */

    public void  addGroupToGroup(String groupName, String subGroupName)
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to remove a subgroup from a group
     *
     * @param groupName group from which subgroup has to be removed
     * @param subGroupName name of the sub group
     */

    public void removeGroupFromGroup(String groupName, String subGroupName )
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to add a user to a group in the group directory
     *
     * @param userName user which shall be added
     * @param group group to which user has to be added
     */

    public void  addUserToGroup(String userName, GroupStruct group)
    throws RemoteException,ServerOperationFailed;

    /**
     * This method is used to remove a user from a group
     *
     * @param userName name of the user
     * @param groupName name of the group
     */

    public void removeUserFromGroup(String userName, String groupName )
    throws RemoteException,ServerOperationFailed;
    /**
     * Gets the UDAs of the process instances corresponding to the container IDs specified.
     *
     * @param processIds process instance container IDs
     * @return concurrent process instances UDA Set
     */
    public ProcessInstancesUDASet getUDAsForProcessInstances(long[] processIds)
    throws RemoteException,ServerOperationFailed;

    /**
     * Get choices that exist for the work items for the corrseponding ids
     *
     * @param workItemIds array of work item ids
     * @return the map containing work Item Id and List of choices
     */
    public Map getChoicesForWorkItems(long [] workItemIds)
    throws RemoteException,ServerOperationFailed;

    /**
     * Constructs the object URL from the parameters provided
     *
     * @param objectType Indicates the type of object like
     * process definition / process instance etc
     * @param objectID ID of the object
     * @param args additional arguments for the URL
     * @return String indicating the complete URL
     */
    public String getObjectURL(final int objectType, final long objectID, String[] args)
    throws RemoteException,ServerOperationFailed;


    /**
     * Deletes entry in the Edit Lock List and the process definition global locks table
     *
     * @param processDefID the id of the process definition
     * @param clientName authorizing agent
     */
    public void unlockProcessDefinition(long processDefID, String clientName)
      throws RemoteException, ServerOperationFailed;

      /**
       * Deletes entry in the Edit Lock List and the process global locks table
       *
       * @param processInstanceID the process instance id
       * @param clientName authorizing agent
       */
    public void unlockProcessInstance(long processInstanceID, String clientName)
      throws RemoteException, ServerOperationFailed;

    /**
     * Get workitem id and its uda
     *
     * @param processInstanceID process instance Id
     * @param clientName name of the user performing the operation
     *
     * @throws RemoteException RemoteException
     * @throws ServerOperationFailed
     */
	public Hashtable getPIWorkListUda(long processInstanceID, String clientName)
	      throws RemoteException, ServerOperationFailed;
}
