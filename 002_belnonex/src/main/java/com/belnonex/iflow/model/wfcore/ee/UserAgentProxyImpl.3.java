package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.ElementIteratorProxy;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.utilities.Util;

import java.util.Properties;

/**
 * Proxy that forwards user agent calls (process instances, work items, timers, and directory/DMS
 * lookups) to the remote user agent, running each call under the synchronizer and retrying after
 * connection failures.
 */
public class UserAgentProxyImpl implements UserAgentProxy {

	/**
	 * Remote user agent that every method forwards to; each call goes through the same retry loop
	 * below.
	 */
	private UserAgentSR _userAgent = null;

	
	/**
	 * This methods activates/deactivates paths in a process instance.
	 * 
	 * @param processInstanceId
	 *            of the process Instance
	 * @param actDeactStruct
	 *            details on paths that need to be activated/deactivated.
	 */
	public void piActivateDeactivateNode(long processInstanceId,ActDeactStateStruct actDeactStruct) throws java.rmi.RemoteException,ServerOperationFailed {
		// The lock is held across the remote call and all its retries, so other calls using the
		// same synchronizer wait until this one succeeds or fails for good.
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piActivateDeactivateNode(" + processInstanceId + "): Started");
		// Number of failed attempts so far; it is 0 when the first failure is handled and goes up
		// by one per retry.
		int counter = 0;
		// The loop ends only by the break after a call that threw nothing, or by
		// handleConnectException throwing.
		while(true){
			try{
				_userAgent.piActivateDeactivateNode(processInstanceId, actDeactStruct);
			}catch(Exception e){
				// Any exception from the call comes here, including ServerOperationFailed and
				// runtime errors. If this returns normally, the same call is sent again.
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			// Reached only after a call returned without throwing.
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piActivateDeactivateNode(): Completed");
	}
	}

	
	/**
	 * Get all the details of the process Instance.
	 * 
	 * @param processInstanceId
	 *            of the process instance whose details are required.
	 * @param _clientContext
	 *            client context passed on to the server.
	 * @return complete details of the process Instance.
	 */
	public ProcessInstanceStruct piGetAllDetails(long processInstanceId,String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetAllDetails(" + processInstanceId + ", " + _clientContext + "): Started");
		// This null is never returned from a normal exit, because the loop breaks only after a
		// successful assignment.
		ProcessInstanceStruct pis =null;
		int counter = 0;
		while(true){
			try{
				pis = _userAgent.piGetAllDetails(processInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetAllDetails(): Completed");
		return pis;
	}
	}

	
	/**
	 * Starts a subprocess for a work item and returns the id the server gives back, retrying on
	 * failure as elsewhere in this class.
	 */
	public long piSubProcessWorkItem(long processInstId, long subProcessDefId, long activityInstanceId, MapElement[] dataMap, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSubProcessWorkItem(" + processInstId + ", " + subProcessDefId + ", " + activityInstanceId + ", " + _clientContext + "): Started");
		// The -1 is never returned; the loop exits normally only after the server's value is
		// assigned.
		long ii = -1;
		int counter = 0;
		while(true){
			try{
				 ii=  _userAgent.piSubProcessWorkItem(processInstId,subProcessDefId,activityInstanceId,dataMap, _clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSubProcessWorkItem(): Completed");
		return ii;
	}
	}

	
	/**
	 * Gets the history of the process instance as an element iterator.
	 * 
	 * @param pinstId
	 *            of the Process Instance.
	 * @param _clientContext
	 *            client context passed on to the server.
	 * @return iterator over the history of that particular process instance.
	 */
	public ElementIteratorProxy piGetHistory(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetHistory(" + pinstId + ", " + _clientContext + "): Started");
		ElementIteratorProxy eip = null;
		// Server-side id of the history iterator. A retry asks the server for a new one rather
		// than reusing an earlier id.
		long eid = -1;
		int counter = 0;
		while(true){
			try{
				eid = _userAgent.piGetHistory(pinstId, _clientContext);
				// The proxy is built inside the try, so an exception while building it also goes
				// to handleConnectException and causes the whole call to be repeated.
				eip = new ElementIteratorProxy(eid, this);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetHistory(): Completed");
		return eip;
	}
	}

	
	/**
	 * Returns the outstanding history events of the process instance exactly as the server sends
	 * them.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct[] piGetOutStandingEvents(long pinstId, String  _clientContext ) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetOutStandingEvents(" + pinstId + ", " + _clientContext + "): Started");
		HistoryStruct[] hs =null;
		int counter = 0;
		while(true){
			try{
				hs = _userAgent.piGetOutStandingEvents(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetOutStandingEvents(): Completed");
		return hs;
	}
	}

	
	/**
	 * Returns the attachments of the process instance as name/value pairs from the server.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] piGetAttachments(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetAttachments(" + pinstId + ", " + _clientContext + "): Started");
		NameValueStruct[] nvs = null;
		int counter = 0;
		while(true){
			try{
				nvs = _userAgent.piGetAttachments(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);	
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetAttachments(): Completed");
		return nvs;
	}
	}

	
	/**
	 * Returns the arrow instances that can be chosen at the given activity instance; the selected
	 * one is passed to piMakeChoice.
	 */
	public com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct[] piGetChoiceArrowInstances(long processInstId, long activityInstanceId, String clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetChoiceArrowInstances(" + processInstId + ", " + activityInstanceId + ", " + clientContext + "): Started");
		ArrowInstanceStruct[] ais =null;
		int counter = 0;
		while(true){
			try{
				ais = _userAgent.piGetChoiceArrowInstances(processInstId,activityInstanceId,clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);	
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetChoiceArrowInstances(): Completed");
		return ais;
	}
	}

	/**
	 * Starts the process instance on the server; it retries the same way as every other call here.
	 */
	public void piStart(long piId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piStart(" + piId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piStart(piId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piStart(): Completed");
	}
	}

	/**
	 * Aborts the process instance on the server, with the same retry handling.
	 */
	public void piAbort(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piAbort(" + pinstId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piAbort(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piAbort(): Completed");
	}
	}

	/**
	 * Suspends the process instance; piResume is the counterpart.
	 */
	public void piSuspend(long piId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSuspend(" + piId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piSuspend(piId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSuspend(): Completed");
	}
	}

	/**
	 * Resumes a process instance that piSuspend suspended.
	 */
	public void piResume(long pinstId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piResume(" + pinstId + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piResume(pinstId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piResume(): Completed");
	}
	}

	/**
	 * Sends the chosen arrow instance for the activity. Duration is passed through unchanged and
	 * is also logged.
	 */
	public void piMakeChoice(long processInstId, long activityInstId, long selectedArrowInstId, String clientContext, long duration) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piMakeChoice(" + processInstId + ", " + activityInstId + ", " + selectedArrowInstId + ", " + clientContext + ", " + duration + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piMakeChoice(processInstId,activityInstId,selectedArrowInstId,clientContext,duration);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piMakeChoice(): Completed");
	}
	}

	/**
	 * Suspends one work item of the process instance; piResumeWorkItem is the counterpart.
	 */
	public void piSuspendWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSuspendWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piSuspendWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSuspendWorkItem(): Completed");
	}
	}

	/**
	 * Resumes a work item that piSuspendWorkItem suspended.
	 */
	public void piResumeWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piResumeWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piResumeWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piResumeWorkItem(): Completed");
	}
	}

	/**
	 * Marks one work item of the process instance as read.
	 */
	public void piMarkWorkItemRead(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piMarkWorkItemRead(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piMarkWorkItemRead(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piMarkWorkItemRead(): Completed");
	}
	}

	/**
	 * Declines one work item of the process instance.
	 */
	public void piDeclineWorkItem(long piId, long wiId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piDeclineWorkItem(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piDeclineWorkItem(piId,wiId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piDeclineWorkItem(): Completed");
	}
	}

	/**
	 * The assignees are not written to the start log; only the ids and the client context are
	 * logged.
	 */
	public void piReassign(long piId, long wiId, String[] newAssignees, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piReassign(" + piId + ", " + wiId +  ",  " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 // The remote call takes the assignees as one comma-separated string. The array is
				 // converted inside the try, so a failed conversion is also handled and retried.
				 _userAgent.piReassign(piId,wiId,Util.convertToCommaString(newAssignees),_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piReassign(): Completed");
	}
	}

	/**
	 * Get timer details of process instance
	 * 
	 * @param processInstanceId 
	 */
	public TimerStatusAtt[] piGetProcessTimers(long processInstanceId,String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetProcessTimers(" + processInstanceId + ", " + _clientContext + "): Started");
		TimerStatusAtt[] tsa = null;
		int counter = 0;
		while(true){
			try{
				 tsa = _userAgent.piGetProcessTimers(processInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetProcessTimers(): Completed");
		return tsa;
	}
	}

	/**
	 * Get timer details of an activity instance
	 * 
	 * @param processInstanceId, activityInstanceId
	 */
	public TimerStatusAtt[] piGetActivityTimers(long processInstanceId, long activityInstanceId, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piGetActivityTimers(" + processInstanceId + ", " + activityInstanceId +  ",  " + _clientContext + "): Started");
		TimerStatusAtt[] tsa = null;
		int counter = 0;
		while(true){
			try{
				 tsa = _userAgent.piGetActivityTimers(processInstanceId,activityInstanceId,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piGetActivityTimers(): Completed");
		return tsa;
	}
	}

	/**
	 * Set the priority of the workitem 
	 * 
	 */
	public void piSetWorkItemPriority(long processInstanceId, long workItemId, int priority, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSetWorkItemPriority(" + processInstanceId + ", " + workItemId +  ", " + priority +  ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				// This is inside the loop, so it is logged again on every retry.
				Log.println(2,"UserAgentProxy.setPriority: " + processInstanceId + "  " + workItemId + "  " + priority + "  " + _clientContext);
				 _userAgent.piSetWorkItemPriority(processInstanceId,workItemId,priority,_clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSetWorkItemPriority(): Completed");
	}
	}

	/**
	 * Reports a finished subprocess back to the parent instance. The option and data item
	 * properties are sent unchanged, and the properties are not logged.
	 */
	public void piSubProcessCompleted(long piId, long niId, String option, Properties dataItemProperties, String _clientContext) throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.piSubProcessCompleted(" + piId + ", " + niId +  ", " + option + ", " + _clientContext + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.piSubProcessCompleted(piId, niId, option, dataItemProperties, _clientContext);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.piSubProcessCompleted(): Completed");
	}
	}

	/**
	 * Lists the DMS documents under the given directory path.
	 */
	public Entity[] dmsGetDocuments(String directoryPath) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetDocuments(" + directoryPath + "): Started");
		Entity[] docs = null;
		int counter = 0;
		while(true){
			try{
				 docs = _userAgent.dmsGetDocuments(directoryPath);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetDocuments(): Completed");
		return docs;
	}
	}

	/**
	 * Returns the DMS root directories; it takes no arguments and no client context.
	 */
	public String[] dmsGetRootDirectories() throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetRootDirectories(): Started");
		String[] dirs = null;
		int counter = 0;
		while(true){
			try{
				 dirs = _userAgent.dmsGetRootDirectories();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetRootDirectories(): Completed");
		return dirs;
	}
	}

	/**
	 * Returns the universal DMS root directories, with the same retry handling as
	 * dmsGetRootDirectories.
	 */
	public String[] dmsGetUniversalRootDirectories() throws java.rmi.RemoteException,ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dmsGetUniversalRootDirectories(): Started");
		String[] dirs = null;
		int counter = 0;
		while(true){
			try{
				 dirs = _userAgent.dmsGetUniversalRootDirectories();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dmsGetUniversalRootDirectories(): Completed");
		return dirs;
	}
	}

	/**
	 * Returns the users of the named directory group.
	 */
	public String[] dirGetUserList(String groupName) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetUserList(" + groupName + "): Started");
		String[] users = null;
		int counter = 0;
		while(true){
			try{
				 users = _userAgent.dirGetUserList(groupName);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetUserList(): Completed");
		return users;
	}
	}

	/**
	 * Returns all group names known to the directory.
	 */
	public String[] dirGetGroups() throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetGroups(): Started");
		String[] groups = null;
		int counter = 0;
		while(true){
			try{
				 groups = _userAgent.dirGetGroups();
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetGroups(): Completed");
		return groups;
	}
	}

	/**
	 * Returns the attributes stored for the user identified by key.
	 */
	public AttributeData[] dirGetUserProfile(String key) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirGetUserProfile(" + key + "): Started");
		AttributeData[] data =null;
		int counter = 0;
		while(true){
			try{
				 data = _userAgent.dirGetUserProfile(key);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirGetUserProfile(): Completed");
		return data;
	}
	}

	/**
	 * Creates a directory profile for key from attList. The attributes are not logged, only the
	 * key.
	 */
	public void dirCreateUserProfile(String key, AttributeData[] attList) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirCreateUserProfile(" + key + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.dirCreateUserProfile(key, attList);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirCreateUserProfile(): Completed");
	}
	}

	/**
	 * Replaces or updates the directory profile for key with attList. Only the key is logged.
	 */
	public void dirUpdateUserProfile(String key, AttributeData[] attList) throws java.rmi.RemoteException, ServerOperationFailed {
		synchronized(getSynchronizer()){
		Log.println(2,"UserAgentProxyImpl.dirUpdateUserProfile(" + key + "): Started");
		int counter = 0;
		while(true){
			try{
				 _userAgent.dirUpdateUserProfile(key, attList);
			}catch(Exception e){
				handleConnectException(e,counter);
				counter++;
				continue;
			}
			break;
		}
		Log.println(2,"UserAgentProxyImpl.dirUpdateUserProfile(): Completed");
	}
	}

}
