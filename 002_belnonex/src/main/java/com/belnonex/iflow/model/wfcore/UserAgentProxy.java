/*
 * Declares the contract a session-scoped proxy offers to the rest of the workflow model: process
 * definition and instance editing, work-item actions, list iteration, document and directory
 * access, timers, KPIs, saved searches, applications, tenants and server diagnostics. Nearly every
 * operation declares both RemoteException and ServerOperationFailed, so callers must handle a
 * transport failure and a server-reported failure separately. A few accessors, such as the
 * wrapped-object pair, the session, synchronizer and server-proxy getters, getLocalClientId and
 * isSQNotificationEnabled, declare no checked exceptions. Ids travel as long values and files as
 * int handles, so values returned by one method are typed to be passed straight into related
 * methods.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.ActDeactStateStruct;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.util.ValidationResult;
import com.belnonex.iflow.model.workflow.Application;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchResultWrapper;
import com.belnonex.iflow.search.dataobjects.WFObjectSearchStruct;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.JMSStatusStruct;
import com.belnonex.iflow.server.dataobjects.MapElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.ServerStatusStruct;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.server.dataobjects.UdaOrderByElement;
import com.belnonex.iflow.server.dataobjects.UdaSelectElement;
import com.belnonex.iflow.server.dataobjects.UserAgentInfo;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Because this is an interface, every member is implicitly public and abstract. Writing public
 * abstract on some methods and leaving it off others changes nothing for implementers or callers.
 */
public interface UserAgentProxy {
	/**
	 * Returns whatever was stored as a plain Object, so callers must cast it. The declared type
	 * does not promise a non-null result.
	 */
	public abstract Object getWrappedObject();

	/**
	 * Declares no checked exceptions, unlike the server operations further down, so reaching the
	 * session object needs no remote-failure handling.
	 */
	public abstract WFSessionImpl getWFSession();

	/**
	 * Accepts an untyped Object, so the compiler places no restriction on what gets stored and
	 * read back through getWrappedObject.
	 */
	public abstract void setWrappedObject(Object userAgentProxyStub);

	/**
	 * Has a void result and no throws clause, so a caller gets no signal from this call about
	 * whether anything was invalidated.
	 */
	public abstract void invalidateSession();

	/**
	 * Receives a second UserAgentProxy as an argument, together with a client id, a fail-over flag
	 * and a reason, so an implementation may act on a proxy other than itself. The order of the
	 * two exception types in the throws clause has no effect on how callers catch them.
	 */
	public abstract void proxyLogout(UserAgentProxy proxyStub, long clientId, boolean isFailOver, String reason) throws ServerOperationFailed,RemoteException;

	/**
	 * Takes no arguments, whereas proxyLogout and forceLogout name the client explicitly.
	 */
	public abstract void logout() throws RemoteException, ServerOperationFailed;

	/**
	 * The long id it returns has the same type as the id parameter of
	 * getProcessDefinitionStructFromServer and getSubPlanID, and each of these also takes the
	 * componentId string.
	 */
	public abstract long createProcessDefinition(
			ProcessDefinitionStruct newProcessDefStruct, String componentId) throws RemoteException, ServerOperationFailed;

	public abstract ProcessDefinitionStruct getProcessDefinitionStructFromServer(
			long newId, String componentId) throws RemoteException, ServerOperationFailed;

	/**
	 * Declares no checked exceptions, so obtaining the synchronizer cannot fail with
	 * RemoteException.
	 */
	public abstract SessionSynchronizer getSynchronizer();

	/**
	 * Takes a full ProcessDefinitionStruct in addition to the numeric id, so a caller must already
	 * hold the struct before calling.
	 */
	public abstract long getSubPlanID(long newId, String componentId,
			ProcessDefinitionStruct struct) throws RemoteException, ServerOperationFailed;

	public abstract long getProcessInstanceId(long processInstanceId,
			String componentId) throws RemoteException, ServerOperationFailed;

	/**
	 * There are two ways to fetch a WorkItemDetailStruct. This one needs the instance id and a
	 * String work-item id; getWorkItemWIId needs only a long work-item id.
	 */
	public abstract WorkItemDetailStruct getWorkItem(long processInstanceId,
			String workItemId, String componentId) throws RemoteException, ServerOperationFailed;

	public abstract WorkItemDetailStruct getWorkItemWIId(long workItemId,
			String componentId) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns a raw Hashtable, so neither key nor value types are checked at compile time, and
	 * callers cast what they read.
	 */
	public abstract Hashtable getPIWorkListUda(long processInstanceId,
			String componentId) throws RemoteException, ServerOperationFailed;

	/**
	 * Standard and UDA-specific select and order-by criteria come in separate arrays next to the
	 * filter. The result is an ElementIteratorProxy, the same type that piGetHistory and
	 * niGetHistory return.
	 */
	public abstract ElementIteratorProxy openListCompositeFilter(
			FilterValues filterValues, SelectElement[] selectValues,
			UdaSelectElement[] udaSelectValues, OrderByElement[] orderingValues,
			UdaOrderByElement[] udaOrderingValues,
			String componentId)
			throws RemoteException, ServerOperationFailed;

	/**
	 * Identifies the list only by a long listId, so the caller must keep the id of any list it
	 * opened in order to close it.
	 */
	public abstract void closeList(long listId, String componentId) throws RemoteException, ServerOperationFailed;

	public abstract void closeProcessInstance(long processInstanceId,
			String componentId) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns an array of results, so one call can report several validation outcomes. From here
	 * on, many methods take a sessionKey string where the earlier ones took componentId.
	 */
	public abstract ValidationResult[] validateProcessDefinition(
			ProcessDefinitionStruct struct, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract boolean checkAccessPermission(
			ProcessDefinitionStruct struct, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void deleteProcessDefinition(long processDefinitionId,
			String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract String getServerOption(String key) throws RemoteException, ServerOperationFailed;

	/**
	 * Its long result matches the clientId parameter of forceLogout and proxyLogout.
	 * getLocalClientId returns the same type without declaring RemoteException.
	 */
	public abstract long getClientId() throws RemoteException, ServerOperationFailed;

	public abstract void forceLogout(long clientId, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract UserAgentInfo[] getAllUserAgents(String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void deleteAllUserAgents(String sessionkey) throws RemoteException, ServerOperationFailed;

	public abstract void deleteProcessInstance(long processInstanceId,
			String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * The single-item archive methods return a String, while the batch and date-range variants
	 * return long arrays. Callers of the two forms therefore handle results of different types.
	 */
	public abstract String archiveProcDef(long processDefinitionId,
			boolean forceDelete, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract long[] archiveMultipleProcDefs(long[] processDefinitionIds, boolean forceDelete, String sessionKey)
			throws RemoteException, ServerOperationFailed;

	public abstract String archiveProcInst(long processInstanceId,
			boolean forceDelete, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract String archiveClosedProcInst(long processInstanceId,
			boolean deleteProcess, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract long[] archiveMultipleClosedProcInsts(
			long[] processInstanceIds, boolean forceDelete, String sessionKey)
			throws RemoteException, ServerOperationFailed;

	/**
	 * Both range bounds are plain longs. The signature states neither their unit nor whether the
	 * bounds are inclusive.
	 */
	public abstract long[] archiveClosedProcInstsByDateRange(long dateFrom, long dateTo,
			boolean forceDelete, String sessionKey) throws RemoteException, ServerOperationFailed;


	/**
	 * Returns the archived item as a String keyed by a long id. getArchivedProcInst follows the
	 * same shape for instances.
	 */
	public abstract String getArchivedProcDef(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract String getArchivedProcInst(long piId, String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Accepts the whole definition as one XML String and yields a long id of the same type that
	 * the pd-prefixed methods take.
	 */
	public abstract long createProcDefFromXML(String xml, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void publishProcessDefinition(long procId, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void obsoleteProcessDefinition(long procId, String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Three differently named methods create a definition version. They differ in source: name and
	 * version only, an added comment text, or an existing ProcessDefinitionStruct.
	 */
	public abstract long createProcDefVersionForName(String processName, String processVersion, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract long createProcDefVersion(String processName, String processVersion, String commentText, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract long createProcDefVersionFromProcDef(String processName,
			String processVersion, ProcessDefinitionStruct planDefStruct,
			String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Looks up history by process name rather than by numeric id, returning one struct per version
	 * entry.
	 */
	public abstract ProcDefVersionHistoryStruct[] getPlanVersionHistory(
			String processName, String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * fromUser and toUser are both Strings, so swapping them compiles silently. The sessionKey
	 * sits in the middle of the argument list rather than last.
	 */
	public abstract void reassign( String fromUser, String toUser, String sessionKey, long processInstanceId, long workItemId, boolean bOverloading) throws RemoteException, ServerOperationFailed;

	/**
	 * Takes an Exception object as an argument and no session key, and returns the resulting
	 * ProcessInstanceStruct.
	 */
	public abstract ProcessInstanceStruct markProcessAsError(long procKey,
			long actKey, Exception ex) throws RemoteException, ServerOperationFailed;

	/**
	 * pdEdit, pdIsLockedForEdit, pdCommit and pdCancel all key on the same long definition id and
	 * sessionKey. pdEdit returns a bare int rather than a typed status, so its meaning rests
	 * entirely on the implementation.
	 */
	public abstract int pdEdit(long processDefinitionId, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract boolean pdIsLockedForEdit(long processDefinitionId,
			String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Takes the definition id and the edited struct together and returns a
	 * ProcessDefinitionStruct. The caller must use the returned value to see what the server holds
	 * after the commit.
	 */
	public abstract ProcessDefinitionStruct pdCommit(long processDefinitionId,
			ProcessDefinitionStruct processDefinitionStruct, String sessionKey)	throws RemoteException, ServerOperationFailed;

	public abstract void pdCancel(long processDefinitionId, String sessionKey)
			throws RemoteException, ServerOperationFailed;

	/**
	 * attrs and data are both NameValueStruct arrays, so passing them in the wrong order still
	 * compiles. activities is a separate typed array.
	 */
	public abstract long pdStartNewProcessWithData(long processDefinitionId,
			ProcessInstanceAVLElement[] activities, NameValueStruct[] attrs,
			NameValueStruct[] data, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract long pdCreateProcess(long processDefinitionId,	String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Unlike pdEdit, this takes an establishLock flag, letting the caller choose whether the edit
	 * call also asks for a lock.
	 */
	public abstract int piEdit(long processInstanceId, String sessionKey, boolean establishLock) throws RemoteException, ServerOperationFailed;

	public abstract boolean piIsLockedForEdit(long processInstanceId,String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract ProcessInstanceStruct piCommit(long processInstanceId,ProcessEditStruct processEditStruct, String sessionKey)	throws RemoteException, ServerOperationFailed;
	
	/**
	 * Has exactly the same parameter list as piCommit, so the compiler cannot tell a misuse of one
	 * for the other; only the method name differs.
	 */
	public abstract ProcessInstanceStruct piCommitForMulipleEdit(long processInstanceId,ProcessEditStruct processEditStruct, String sessionKey)	throws RemoteException, ServerOperationFailed;

	/**
	 * The force flag is the only way this cancel differs from pdCancel in shape.
	 */
	public abstract void piCancel(long processInstanceId, String sessionKey, boolean force)	throws RemoteException, ServerOperationFailed;

	public abstract int piEditForEnactment(long key, String sessionKey)	throws RemoteException, ServerOperationFailed;

	/**
	 * Puts sessionKey before the ProcessEditStruct, the reverse of piCommit's order. Both are
	 * distinct types, so a swap fails to compile rather than misbehaving.
	 */
	public abstract ProcessInstanceStruct piCommitEditForEnactment(long key,String sessionKey, ProcessEditStruct processEditStruct) throws RemoteException, ServerOperationFailed;

	public abstract void piCancelEditForEnactment(long key, String sessionKey)	throws RemoteException, ServerOperationFailed;

	/**
	 * Takes no session key, only the instance key and an ActDeactStateStruct.
	 */
	public abstract void piActivateDeactivateNode(long key, ActDeactStateStruct value)	throws RemoteException, ServerOperationFailed;

	/**
	 * All three parameters are longs, so passing them in a different order compiles without
	 * warning.
	 */
	public abstract void piRecall(long processInstanceId, long workItemId, long id)	throws RemoteException, ServerOperationFailed;
	
	public abstract ProcessInstanceStruct piGetAllDetails(long iProcessInstanceId,String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns a long and takes MapElement pairs plus a trailing String alongside three long ids.
	 */
	public abstract long piSubProcessWorkItem(long key, long id, long arid, MapElement[] values, String value) throws RemoteException, ServerOperationFailed;

	public abstract ElementIteratorProxy piGetHistory(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract ElementIteratorProxy niGetHistory(long key, long id, String sessionKey)	throws RemoteException, ServerOperationFailed;

	/**
	 * Returns HistoryStruct values as a ready array, whereas piGetHistory and niGetHistory hand
	 * back an iterator proxy that must be paged.
	 */
	public abstract HistoryStruct[] piGetOutStandingEvents(long key, String sessionKey)	throws RemoteException, ServerOperationFailed;

	public abstract NameValueStruct[] piGetAttachments(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piStart(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piAbort(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piSuspend(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piResume(long key, String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * choice and dyn are both longs next to two other long ids, so argument order is unchecked.
	 * piSetWorkItemPriority takes its choice as an int instead.
	 */
	public abstract void piMakeChoice(long key, long id, long choice, String sessionKey, long dyn) throws RemoteException, ServerOperationFailed;

	public abstract void piSetWorkItemPriority(long key, long id, int choiceId, String sessionKey)	throws RemoteException, ServerOperationFailed;

	public abstract void piSuspendWorkItem(long key, long id, String sessionKey)	throws RemoteException, ServerOperationFailed;

	/**
	 * Its String parameter is named choice in the position where the neighbouring work-item
	 * methods take sessionKey.
	 */
	public abstract void piResumeWorkItem(long key, long id, String choice)	throws RemoteException, ServerOperationFailed;

	public abstract void piMarkWorkItemRead(long key, long id, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piAcceptWorkItem(long key, long id, String sessionKey) throws RemoteException, ServerOperationFailed;

	public abstract void piDeclineWorkItem(long key, long id, String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Takes the target users as a String array, whereas reassign takes a single fromUser and
	 * toUser pair.
	 */
	public abstract void piReassign(long key, long id, String[] usersArray,
			String sessionKey) throws RemoteException, ServerOperationFailed;

	/**
	 * Activity timers are identified by instance id plus activity id. piDeleteActivityTimer then
	 * adds a timerDefId to pick one timer.
	 */
	public abstract TimerStatusAtt[] piGetActivityTimers(long processInstanceId, long activityId, String sessionKey)
					throws RemoteException, ServerOperationFailed;
	
	public abstract void piDeleteActivityTimer(long processInstanceId, long activityId, long timerDefId, String sessionKey)
					throws RemoteException, ServerOperationFailed;
	
	public abstract TimerStatusAtt[] piGetProcessTimers(long processInstanceId, String sessionKey)
					throws RemoteException, ServerOperationFailed;
	
	public abstract void piDeleteProcessTimer(long processInstanceId, long timerDefId, String sessionKey)
					throws RemoteException, ServerOperationFailed;
	
	/**
	 * Deletes by timerInstanceId, whereas piDeleteProcessTimer deletes by timerDefId. Both are
	 * longs, so passing a definition id here compiles.
	 */
	public abstract void piDeleteProcessTimerInstance(long processInstanceId, long timerInstanceId, String sessionKey) 
					throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Requests a block of ids for one DbObjectTypeEnum. idCount is an int, and the range comes
	 * back as an ObjectIDRange.
	 */
	public abstract ObjectIDRange getObjectIDRange(DbObjectTypeEnum dboType, int idCount) throws RemoteException, ServerOperationFailed;

	/**
	 * workTime is a bare long. The signature states no unit for it.
	 */
	public abstract void piRecordWorkTime(long key, long id, String sessionKey, long workTime) throws RemoteException, ServerOperationFailed;

	/**
	 * Carries completion details as a Properties object together with a token and a host name
	 * string.
	 */
	public abstract void piSubProcessCompleted(long processInstanceId,long workItemId, String token, Properties details,  String hostName) throws RemoteException, ServerOperationFailed;

	public abstract void resetLDAPUsersList() throws RemoteException, ServerOperationFailed;

	/**
	 * Returns an int count for a list keyed by a long.
	 */
	public abstract int eiEstimateCount(long key) throws RemoteException,ServerOperationFailed;

	public abstract void resetLDAPGroupsList() throws RemoteException, ServerOperationFailed;

	/**
	 * eiGetNextN takes its count as a long. The batch methods take an int batchsize together with
	 * a long start or end position, so the two styles are not interchangeable.
	 */
	public abstract IteratorElement[] eiGetNextN(long key, long count) throws RemoteException, ServerOperationFailed;
	
	public abstract IteratorElement[] eiGetNextBatch(long key, long start, int batchsize) throws RemoteException,ServerOperationFailed;
	
	/**
	 * Takes the end position of the batch rather than the start, mirroring eiGetNextBatch.
	 */
	public abstract IteratorElement[] eiGetPreviousBatch(long key, long end, int batchsize) throws RemoteException,ServerOperationFailed;
	
	public abstract Entity[] dmsGetDocuments(String path) throws RemoteException, ServerOperationFailed;

	public abstract boolean dmsIsResourceExists(String path, boolean isFolder) throws RemoteException, ServerOperationFailed;

	public abstract String[] dmsGetRootDirectories() throws RemoteException,ServerOperationFailed;
	
	public abstract String[] dmsGetUniversalRootDirectories() throws RemoteException,ServerOperationFailed;

	public abstract void dmsDeleteFile(String path) throws RemoteException, ServerOperationFailed;

	public abstract void dmsLock(String path) throws RemoteException, ServerOperationFailed;

	public abstract void dmsUnLock(String path) throws RemoteException, ServerOperationFailed;

	/**
	 * The int returned by the open methods is the same type as the fh parameter of dmsReadFile,
	 * dmsWriteToFile and dmsCloseFile, so a handle from opening is what those calls expect.
	 */
	public abstract int dmsOpenForReading(String path, int blocksize) throws RemoteException, ServerOperationFailed;

	/**
	 * The forupdate flag is the only difference in shape from dmsOpenForReading apart from the
	 * method name.
	 */
	public abstract int dmsOpenForWritting(String path, int blocksize, boolean forupdate) throws RemoteException, ServerOperationFailed;

	/**
	 * Has no length argument. The only size supplied is the blocksize given when the handle was
	 * opened.
	 */
	public abstract byte[] dmsReadFile(int fh) throws RemoteException, ServerOperationFailed;

	/**
	 * size is passed separately from buff, so as far as the signature goes it need not equal
	 * buff.length.
	 */
	public abstract void dmsWriteToFile(int fh, byte[] buff, int size) throws RemoteException, ServerOperationFailed;

	/**
	 * Closing takes two flags in addition to the handle, both booleans, so their order is
	 * unchecked by the compiler.
	 */
	public abstract void dmsCloseFile(int fh, boolean datesaved, boolean updateversion) throws RemoteException, ServerOperationFailed;

	/**
	 * updatedSince is a String. The signature states no date format for it.
	 */
	public abstract String[] dirGetUserList(String updatedSince) throws RemoteException, ServerOperationFailed;

	public abstract String[] dirGetGroups() throws RemoteException,ServerOperationFailed;

	/**
	 * Profiles move as AttributeData arrays both when read and when created or updated for a
	 * userid.
	 */
	public abstract AttributeData[] dirGetUserProfile(String userid) throws RemoteException, ServerOperationFailed;

	public abstract void dirCreateUserProfile(String userid, AttributeData[] attr) throws RemoteException, ServerOperationFailed;

	public abstract void dirUpdateUserProfile(String userid, AttributeData[] attr) throws RemoteException, ServerOperationFailed;

	public abstract String[] dirGetUserDirectories(String userid) throws RemoteException, ServerOperationFailed;

	public abstract void dirDeleteUserProfile(String userid) throws RemoteException, ServerOperationFailed;

	/**
	 * Returns an int alongside the requested int state.
	 */
	public abstract int setTriggerState(TriggerDefinitionStruct struct, int state) throws RemoteException, ServerOperationFailed;

	/**
	 * Receives the event as a single String and returns a TriggerResult object.
	 */
	public abstract TriggerResult processTriggerEvent(String eventObjectStr) throws RemoteException, ServerOperationFailed;

	
	/**
	 * Declares no checked exceptions, so getting the underlying service proxy cannot raise
	 * RemoteException here.
	 */
	public abstract UserAgentServiceProxy getServerProxy();

	

	
	public abstract  void recoverEvents( String componentId) throws RemoteException, ServerOperationFailed;

	
	public abstract  void updateIflowProperty(Properties iflow_properties) throws RemoteException, ServerOperationFailed ;
	 
	/**
	 * The manifest types chain: getWFAppManifest produces a WFAppManifest from id arrays,
	 * checkWFAppManifest takes and returns one, and packageWFApp consumes one and returns a
	 * String.
	 */
	public abstract  WFAppManifest getWFAppManifest(long[] procDefInstIDs,String sessionKey) throws RemoteException, ServerOperationFailed ;
	
	public abstract WFAppManifest checkWFAppManifest(WFAppManifest manifest)throws RemoteException, ServerOperationFailed ;
	
	public abstract String packageWFApp(WFAppManifest manifest)throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Takes only a sessionKey and no manifest or package reference.
	 */
	public abstract String installWFApp(String sessionKey)throws RemoteException, ServerOperationFailed ;
	
	/**
	 * The wait-time, count and cycle-time queries all return bare longs, keyed by an activity id
	 * or a plan id. No unit is declared.
	 */
	public abstract  long getActivityWaitTime(long actId) throws RemoteException, ServerOperationFailed;

	
	public abstract  long getNoOfActivitiesWaiting(long actId) throws RemoteException, ServerOperationFailed;

	
	public abstract long getActivityCycleTime(long actId) throws RemoteException, ServerOperationFailed ;

	public abstract long getProcessWaitTime(long planId) throws RemoteException, ServerOperationFailed;

	public abstract long getNoOfProcessesWaiting(long planId) throws RemoteException, ServerOperationFailed;


	public abstract long getProcessCycleTime(long planId) throws RemoteException, ServerOperationFailed;
	
	public abstract long getAvgTimeAllActivity() throws RemoteException, ServerOperationFailed ;
	
	public abstract long getAvgTimeAllProcesses() throws RemoteException, ServerOperationFailed ;
	
	public abstract long getAllProcessesWaiting() throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Both template and activity lookups return raw Hashtables, so element types are not checked
	 * and callers cast.
	 */
	public abstract Hashtable getAllTemplates() throws RemoteException, ServerOperationFailed ;
	
	public abstract Hashtable getAllActivities(long planId) throws RemoteException, ServerOperationFailed ;

	/**
	 * KPI definitions are added and updated as KPIDefinitionStruct, then deleted or evaluated by a
	 * long KPIId.
	 */
	public abstract void addKPI(KPIDefinitionStruct kpi) throws RemoteException, ServerOperationFailed ;

	public abstract KPIDefinitionStruct[] getKPIThresholdDefs() throws RemoteException, ServerOperationFailed ;

	public abstract void updateKPIDef(KPIDefinitionStruct kpiRef) throws RemoteException, ServerOperationFailed ;

	public abstract void deleteKPIDef(long KPIId) throws RemoteException, ServerOperationFailed ;
	
	public abstract long getKPIValue(long KPIId) throws RemoteException, ServerOperationFailed ;
	
	public abstract boolean isAdmin() throws RemoteException, ServerOperationFailed ;
	
	public abstract void syncUpWithRepository() throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Returns a String and takes ordering, unread and status filters as plain arguments.
	 */
	public abstract String refreshWIforProcess(long processInstanceId, String orderBy, boolean unread,String statusString)throws RemoteException, ServerOperationFailed ;
			
	public abstract long[] getActiveProcessInstancesForPlan(long processDefId)	throws RemoteException, ServerOperationFailed ;
	
	/**
	 * API returns if there are running process instances running for a PD
	 */
	boolean runningProcessForPDExists(long procId) throws RemoteException, ServerOperationFailed;
	
	/**
	 * Get all process definition ids
	 */
	long[] getAllProcessDefinitionIds()	throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Saved searches are located by three Strings: name, sharing and tenant id. Creating and
	 * updating both take a whole SearchStruct instead.
	 */
	public abstract void deleteSearch(String searchName, String sharing, String tenantId) throws RemoteException, ServerOperationFailed;

	public abstract SearchStruct getSearch(String searchName, String sharing, String tenantId) throws RemoteException, ServerOperationFailed;

	public abstract void createSearch(SearchStruct search) throws RemoteException, ServerOperationFailed;

	public abstract void updateSearch(SearchStruct search) throws RemoteException, ServerOperationFailed;

	public abstract SearchStruct[] getAllSearchs(String userName, String tenantId) throws RemoteException, ServerOperationFailed;

	public abstract SearchStruct getDefaultSearchQuery(String tenantId, String userId)throws RemoteException, ServerOperationFailed ;
		
		/**
		 * Declares no checked exceptions, in contrast to getClientId, which declares
		 * RemoteException.
		 */
		public abstract long getLocalClientId() ;
		
		
		/**
		 * The conversion pair maps byte[] to NameValueSet and back. Both declare only
		 * ServerOperationFailed, not RemoteException.
		 */
		public abstract  NameValueSet convertFromByteArrayOrXML (byte[] byteArrayInXML) throws ServerOperationFailed;
		
		public abstract byte[] convertToByteArrayOrXML(NameValueSet valueSet) throws ServerOperationFailed;
		
		/**
		 * Takes the instance struct, another UserAgentProxy and both ids, whereas
		 * piGetActivityTimers needs only ids and a session key.
		 */
		public abstract TimerStatusAtt[] getActivityTimers(ProcessInstanceStruct processInstanceStruct, UserAgentProxy proxyStub, long processDefId, long processInstanceId, String componendId)
			    throws RemoteException, ServerOperationFailed;
		
		public abstract TimerStatusAtt[] getProcessTimers(ProcessInstanceStruct processInstanceStruct, UserAgentProxy proxyStub, long processInstanceId, 
				String userSessionKey) throws RemoteException, ServerOperationFailed;
		
		
		
	/**
	 * Takes a ProcessEditStruct, a ProcessDefinitionProxy and a raw Vector whose element type is
	 * not checked at compile time.
	 */
	public abstract void deleteProcessTimer(ProcessEditStruct processEditStruct, ProcessDefinitionProxy proxyStub, Vector vector,
			UserAgentProxy proxy, long processInstanceId, long timerId, String userSessionKey)
			throws RemoteException, ServerOperationFailed;
	public abstract void deleteActivityTimer(ProcessEditStruct processEditStruct, ProcessDefinitionProxy processDefinitionProxyStub, Vector vector,
			UserAgentProxy proxyStub, long activityId, long processInstanceId, long timerId, String userSessionKey)
			throws RemoteException, ServerOperationFailed;
	
	/**
	 * Its long parameters are activityId and processInstanceId only; unlike the two methods above,
	 * it takes no timer id and no ProcessDefinitionProxy.
	 */
	void deleteProcessTimerInstance(ProcessEditStruct processEditStruct, Vector vector,
			UserAgentProxy proxyStub, long activityId, long processInstanceId, String userSessionKey)
			throws RemoteException, ServerOperationFailed;
	
	/**
	 * Archived definitions and instances are deleted by a single long id plus the user session
	 * key.
	 */
	public abstract void deleteArchivedProcessDefinition(
			long factoryKey, String userSessionKey) throws RemoteException,
			ServerOperationFailed;
	
	public abstract void deleteArchivedProcessInstance(
			long processInstanceId, String userSessionKey)
			throws RemoteException, ServerOperationFailed;

	void createGroup(GroupStruct newGroup) throws RemoteException, ServerOperationFailed ;
	
	boolean isGroup(String name) throws RemoteException, ServerOperationFailed ;
	
	GroupStruct getGroup(String name) throws RemoteException, ServerOperationFailed ;
	
	UserStruct getUser(String userName) throws RemoteException, ServerOperationFailed ;
	
	UserStruct[] getLocalUsers() throws RemoteException, ServerOperationFailed ;
	
	/**
	 * Returns a raw ArrayList, so member element types are unchecked.
	 */
	ArrayList getMembers(String name) throws RemoteException, ServerOperationFailed ;
	
	GroupStruct[] getUserGroups(String name) throws RemoteException, ServerOperationFailed ;
	
	void updateGroup(GroupStruct group) throws RemoteException, ServerOperationFailed ;
	
	void deleteGroup(String name) throws RemoteException, ServerOperationFailed ;
	
	void createUser(UserStruct userStruct) throws RemoteException, ServerOperationFailed ;
	
	/**
	 * resetPassword needs only the new password. changePassword also takes the old one, and both
	 * passwords are Strings in adjacent positions.
	 */
	void resetPassword(String userName, String password) throws RemoteException, ServerOperationFailed ;

	void changePassword(String userName, String oldPassword, String password)throws RemoteException, ServerOperationFailed ;
	
	void deleteUser(String name) throws RemoteException, ServerOperationFailed ;

	GroupStruct[] getAllGroups() throws RemoteException, ServerOperationFailed ;
	
	UserStruct[] getActiveUsers() throws RemoteException, ServerOperationFailed ;
	
	void addGroupToGroup(String childGroup, String parent) throws RemoteException, ServerOperationFailed ;
	
	void removeGroupFromGroup(String childGroup, String parent) throws RemoteException, ServerOperationFailed ;
	
	 /**
	  * Takes the group as a GroupStruct, while removeUserFromGroup names it with a String, so the
	  * two calls need different inputs.
	  */
	 void addUserToGroup(String userName, GroupStruct group) throws RemoteException, ServerOperationFailed ;
	 
	 void removeUserFromGroup(String userName, String groupName) throws RemoteException, ServerOperationFailed ;
	
	 /**
	  * The application lifecycle methods below all key on a single String name.
	  * getApplicationState reports state as an int.
	  */
	 Application[] getApplicationList() throws RemoteException, ServerOperationFailed ;
	
	 int getApplicationState(String appName) throws RemoteException, ServerOperationFailed ;
	
	 void installApplication(String appName) throws RemoteException, ServerOperationFailed ;
	
	 void startApplication(String appName) throws RemoteException, ServerOperationFailed ;
	
	 void stopApplication(String appName) throws RemoteException, ServerOperationFailed ;
	
	 void uninstallApplication(String appName) throws RemoteException, ServerOperationFailed ;
	
	 void updateApplication(String appName) throws RemoteException, ServerOperationFailed ;
	
	 ProcessInstancesUDASet getUDAsForProcessInstances(long[] processInstanceIds) throws RemoteException, ServerOperationFailed ;
	 	 
	 /**
	  * Returns a raw Map, so key and value types are unchecked.
	  */
	 Map getChoicesForWorkItems(long[] workItemIds) throws RemoteException, ServerOperationFailed ;

	 /**
	  * The timer-instance methods take the timer instance id first and the process instance id
	  * second, the reverse of piDeleteProcessTimerInstance. Both are longs, so a swap compiles.
	  */
	 void cancelTimer(long timerInstId, long processInstanceId) throws RemoteException, ServerOperationFailed;

	 void rescheduleTimer(long timerInstId, long processInstanceId, long timerRescheduleTime) throws RemoteException, ServerOperationFailed;

	 void resetTimer(long timerInstId, long processInstanceId) throws RemoteException, ServerOperationFailed;

	 void expireTimer(long timerInstId, long processInstanceId) throws RemoteException, ServerOperationFailed;
	 
	 CommentStruct addComment(CommentStruct requestStruct, long workItemId) throws RemoteException, ServerOperationFailed;
	 
	 /**
	  * The comment type is an int and requestID a long, so the signature does not check which
	  * kinds of id are accepted.
	  */
	 CommentStruct[] getComments(long requestID, int type, long currentPIKey)	throws RemoteException, ServerOperationFailed;
	 
	 void deleteComment(CommentStruct commentStruct, long workItemId) throws RemoteException, ServerOperationFailed ;

	 Properties getApplicationVariables(String applicationName)throws RemoteException, ServerOperationFailed;
	 
	 void setApplicationVariables(String applicationName, Properties attributes)throws RemoteException, ServerOperationFailed;
	 
	 void refreshAllUsersProfileCache()  throws RemoteException, ServerOperationFailed;
	 
	 /**Methods regarding tenants 
	  * 
	 * @return Tenant id
	 */
	 String createTenant(TenantStruct newTenant, Properties tenantProperties) throws RemoteException, ServerOperationFailed;
	 
	 void deleteTenant(String tenantId)throws RemoteException, ServerOperationFailed;
	     
	 TenantStruct[] getTenants()throws RemoteException, ServerOperationFailed;
	     
	 TenantStruct getTenant(String tenantId)throws RemoteException, ServerOperationFailed;  
	    
	 void updateTenant(TenantStruct tenantStruct)throws RemoteException, ServerOperationFailed;
	     
	 void activateTenant( String tenantId)throws RemoteException, ServerOperationFailed; 
	     
	 void deactivateTenant(String tenantId)throws RemoteException, ServerOperationFailed;  

	 /**
	  * The forLogin flag is the only difference in shape from the system-wide getSystemProperties.
	  */
	 Properties getTenantProperties(String tenantId, boolean forLogin)throws RemoteException, ServerOperationFailed;  
	 
	 void setTenantProperties(String tenantId, Properties tenantProperties)throws RemoteException, ServerOperationFailed;
	 
	 Properties getSystemProperties(boolean forLogin)throws RemoteException, ServerOperationFailed;  
	 
	 void setSystemProperties(Properties sytemProperties)throws RemoteException, ServerOperationFailed;
	 
	 /**
	  * Returns a long for the chosen application name.
	  */
	 long chooseApplication( String applicationName)throws RemoteException, ServerOperationFailed;
	 
	 void createApplicationSpace(String applicationName, String userId)throws RemoteException, ServerOperationFailed;
	
	 void updateApplicationOwner(String applicationName, String userId)throws RemoteException, ServerOperationFailed; 
	     
	 String getApplicationRootFolderName(String applicationName)throws RemoteException, ServerOperationFailed; 
	
	 String[] getTeamMembers(String userId)throws RemoteException, ServerOperationFailed;
	
	 String[] getManagers(String userId)throws RemoteException, ServerOperationFailed;

	 /**
	  * daysToConsider is a long window applied to the given user ids within one tenant.
	  */
	 WorkStatusStruct[] getTeamWorkStatus(String tenantId, String[] userIds, long daysToConsider)throws RemoteException, ServerOperationFailed;  

	 void  acitivityInstanceAbort(long processInstanceKey, long activityInstanceKey, String tenantId)
	        throws RemoteException, ServerOperationFailed;
	    
	 /**
	  * Starts a process by name alone, with no session key, and returns a long.
	  */
	 long pdStartProcessFromSystemPD(String processName) throws RemoteException, ServerOperationFailed;
	    
	 /**
	  * Identifies the object by an int type and a long id, with extra String data in info.
	  */
	 String getObjectURL(int type, long objectId, String[] info)throws RemoteException, ServerOperationFailed;
	    
	 TimerInstanceStruct[] getProcessSchedulerTimers(String requesterId)throws RemoteException, ServerOperationFailed; 
	
	 String[] getApplicationComplexDataTypes(String applicationName)throws RemoteException, ServerOperationFailed; 
	
	 /**
	  * Declares no checked exceptions, so this flag can be read without remote-failure handling.
	  */
	 boolean isSQNotificationEnabled();

	 /**
	  * Both sequence-id methods take a long named processInstanceKey and return an int, including
	  * the one named for the definition.
	  */
	 int getProcessDefinitionSequenceId(long processInstanceKey, String defaultTenantId)throws RemoteException, ServerOperationFailed; 

	 int getProcessInstanceSequenceId(long processInstanceKey, String defaultTenantId)throws RemoteException, ServerOperationFailed;
	     
	 void unlockProcessDefinition(long processDefintionId, String tenantId) throws RemoteException, ServerOperationFailed; 
	    
	 void unlockProcessInstance(long processInstanceId, String tenantId) throws RemoteException, ServerOperationFailed;
	     
	 /**
	  * validateContent is overloaded on its last parameter, a long instance id or a
	  * ProcessDefinitionStruct. A null literal cannot be a long, so a null argument binds to the
	  * struct overload.
	  */
	 void validateContent(String propertyName, String propertyValue, String tenantId, long processInstanceId) throws RemoteException, ServerOperationFailed; 
	    
	 void validateContent(String propertyName, String propertyValue, String tenantId, ProcessDefinitionStruct planDefStruct) throws RemoteException, ServerOperationFailed;  

	 String getShortNameForNamespace(String nameSpace, String tenantId) throws ServerOperationFailed, RemoteException;
	
	 void setApplicationRootPath(String appName) throws RemoteException, ServerOperationFailed; 

	 String[] getComplexUdaXPathsForApplication(String applicationName, String tenantId) throws RemoteException, ServerOperationFailed;  

	 void validateSecurityConstraint(long appContainerId) throws RemoteException, ServerOperationFailed;

	 String getExternalizedUDAValue(String tenantId,String uda,String applicationName,long processInstanceId)throws RemoteException,ServerOperationFailed;
	 
	 /**
	  * resumeDebug and changeDebugMode take the same two longs in opposite order, work item first
	  * here and process instance first there.
	  */
	 public void resumeDebug(long workItemId, long processInstanceId, int mode) throws RemoteException, ServerOperationFailed;

	 public void changeDebugMode(long pid, long wid, int mode) throws RemoteException, ServerOperationFailed;
	 
	 public ServerStatusStruct[] getAllServerStatus()throws RemoteException, ServerOperationFailed;  


	 /**
	  * The long returned by the local test has the same type as the signature parameter of
	  * executeGlobalJMSTest and getLocalJMSTestReport.
	  */
	 public long executeLocalJMSTest() throws RemoteException, ServerOperationFailed ;
	 
	 public JMSStatusStruct[] executeGlobalJMSTest(long signature) throws RemoteException, ServerOperationFailed;
	 
	 public JMSStatusStruct[] getLocalJMSTestReport(long signature) throws RemoteException, ServerOperationFailed;

	 /**
	  * Takes one WFObjectSearchStruct and returns a wrapper object rather than an array or
	  * iterator.
	  */
	 public WFObjectSearchResultWrapper search(WFObjectSearchStruct wfObjectSearchStruct) throws RemoteException, ServerOperationFailed;

}
