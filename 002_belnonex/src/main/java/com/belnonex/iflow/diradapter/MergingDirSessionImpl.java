/*
 * Presents one tenant's users, groups and user profiles through the DirSession interface by
 * combining a local store session with an optional remote directory session. The constructor
 * builds the local session first and adds a remote one only when the tenant has a directory
 * service configured. Read methods either ask the store picked by
 * TenantEnvironment.isIBPMUserStoreActive, or merge both stores into maps keyed by lowercased
 * names, where local entries overwrite remote ones. Profile writes go to the remote store (when
 * the local store is not active) and then to the local one, and then rebuild that user's rows in a
 * database profile cache reached through DbService. Failures while writing the cache are logged,
 * not thrown, so a directory write that succeeded is never reported as failed because of the
 * cache.
 */
package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UsersProfileStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.ddframework.FrameworkAdapterHostImpl;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl;
import com.belnonex.iflow.model.util.ModelException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/*
 * This class is used as the dir service when "both local user management and remote dir management are used".
 * It exists as a merger to the DirSession implementations.
 * That is (for both UserManagement and DirectoryService),	
 * 		1. To get LUM data always use LocalDirSession
 * 		2. To get remote data use the remote dir session
 * 		3. To get merged list of users/groups, merger the ones obtained from local and remote (and uniquify)
 */

public class MergingDirSessionImpl implements DirSession {
	/**
	 * Longest user id that the full cache refresh will write. In createUsersProfileStructs a
	 * longer id is logged and skipped, so a 201-character id never gets cache rows.
	 */
	static final public int MAX_LEN_FOR_CACHED_USERID = 200; //soft limitation to be checked in code
	
	public static final DebugLog debugLog = new DebugLog("MergingDirSessionImpl");
	/**
	 * Set by the constructor before any other method can run. Every read, write and cache method
	 * calls it without a null check.
	 */
	private LocalDirSessionImpl localDirSession = null;
	/**
	 * Stays null when tenantId is -1 or no directory service is configured. Some methods check it
	 * for null; others use it only on the branch where the local user store is not active.
	 */
	private DirSession remoteDirSession = null;
	/**
	 * Tenant passed to every TenantEnvironment query and to the profile cache tables. The value -1
	 * makes the constructor skip the remote session.
	 */
	private long tenantId = 0;
	/*
	 * Attribute name 'uid'
	 */
	public static final String ATTRNAME_UID = "uid";

	/**
	 * Builds the local session first and then looks up the remote one, so a failure in the remote
	 * lookup still surfaces as an exception from the constructor.
	 */
	public MergingDirSessionImpl(AdapterHost host) throws DirOperationFailed {
		try {
			//create local session 1st & also the remote dir session (if a directory service is configured)
			tenantId = host.getTenantId();
			// The field is always null on a new instance, so the local session is created on every
			// construction.
			if (localDirSession == null) {
				localDirSession = new LocalDirSessionImpl(host);
			}
			if(remoteDirSession == null && tenantId != -1L)
				{
					// A directory service value of 0 means none is configured, and
					// remoteDirSession is left null.
					if(TenantEnvironment.getDirService(tenantId) != 0){
						// With the local store active, the remote session is the adapter host's
						// default session; otherwise it comes from the authentication service.
						// Both lookups use the host's client id.
						if(TenantEnvironment.isIBPMUserStoreActive(tenantId))
							remoteDirSession = FrameworkAdapterHostImpl.getInstance(tenantId).getDefaultDirSession(host.getClientId());
						else
							remoteDirSession = DdFrameworkFactory.getAuthenticationService(tenantId).getDirSession(host.getClientId());
					}
				}
				
			return;
		} catch (Exception ex) {
			// A DirOperationFailed from the lookups passes through unchanged. Any other exception
			// is wrapped, logged and then thrown.
			if(ex instanceof DirOperationFailed)
				throw (DirOperationFailed)ex; //bubble up without wrapping
			DirOperationFailed dof = new DirOperationFailed(
					18826, ex);
			debugLog.prnEx(dof, "MergingDirSessionImpl(): ");
			throw dof;
		}
	}
	/**
	 * Loads the wrapper class by name at run time and builds it with this tenant's id. Any
	 * reflective failure propagates to getGroups, which wraps it in a DirOperationFailed.
	 */
	private DirSession wrapWithAgentWrapper() throws ClassNotFoundException,
			NoSuchMethodException, InstantiationException,
			IllegalAccessException, InvocationTargetException {
		Class clazz = Class
				.forName("com.belnonex.iflow.serveree.impl.actionagent.DirSessionAgentWrapper");
		// getConstructor matches parameter types exactly, so the wrapper must declare a
		// constructor taking a Long object; a constructor taking a primitive long would not be
		// found.
		Constructor constructor = clazz.getConstructor(new Class[] { Long.class });
		return (DirSession) constructor.newInstance(new Object[] { new Long(tenantId)});
	}
	/*
	 * getUserList: Use either local or remote or both, merge/uniquify & return
	 */
	public String[] getUserList(String groupName) throws RemoteException,
			DirOperationFailed {
		String[] users = null;

		try {
			// The active store is asked first, and the other store (if there is one) only when the first
			// returns null. An empty array counts as an answer and does not trigger the fallback.
			if(!TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				users = remoteDirSession.getUserList(groupName);
				if (users == null)
					users = localDirSession.getUserList(groupName);
			}
			else{
				users = localDirSession.getUserList(groupName);
				if (users == null && remoteDirSession != null)
					users = remoteDirSession.getUserList(groupName);
			}

			// Only non-empty results for group names that do not start with "@" are filtered;
			// results for "@" groups are returned as fetched.
			if (users != null ) {
				if( users.length > 0 && 
						!groupName.startsWith( "@" ))
				{
					// With the local store active only local users are kept; otherwise only users
					// missing from the local list are kept. The server user is kept in both cases.
					// Example: [admin, bob, carol], where bob is local and admin is the server
					// user, gives [admin, bob] or [admin, carol].
					users = getFilteredUsers( users, TenantEnvironment.isIBPMUserStoreActive(tenantId) );	
				}
			}
			
			return  users;
		} catch (Exception ex) {
			// Any failure, including one raised during filtering, is reported as one
			// DirOperationFailed that carries the group name as parameter 0.
			DirOperationFailed dof = new DirOperationFailed(
					14371, ex);
			dof.setParam(0, groupName);
			debugLog.prnEx(dof, "getUserList: "+dof.getMessage());
			throw dof;
		}
	}

	/*
	 * getUserList: Use either local or remote or both, merge/uniquify & return
	 */
	public String[] getUserList(String groupName,long procInstId) throws RemoteException,
			DirOperationFailed {
		// procInstId is ignored, so this gives exactly the result of the one-argument overload.
		return getUserList(groupName);
	}	

	/*
	 * getGroups: Use both local and remote, merge/uniquify & return
	 */
	public String[] getGroups() throws RemoteException, DirOperationFailed {
		DebugLog dbg = debugLog;
		try {
			String[] remoteGroups = null;
			List tempList = null;
			List mergerList = null;
			// Start the merge list with the remote groups
			if(remoteDirSession != null){
				remoteGroups =  remoteDirSession.getGroups();
				
				if(remoteGroups != null){
					// Arrays.asList returns a fixed-size view, so it is copied into an ArrayList
					// before local and agent groups are added to it.
					tempList = Arrays.asList( remoteGroups );
					mergerList = new ArrayList(tempList);
					
				}
			}
			if (mergerList == null) {
				mergerList = new ArrayList();		 		 			 		 	
			}
			/*
			 * Get the list of local groups. If the group is not already
			 * in the list, add it.
			 */
			String[] localGroups = localDirSession.getGroups();
			// contains uses case-sensitive equals, so "Admins" and "admins" both survive the
			// merge. Each check is a linear scan, so the merge cost grows with the square of the
			// group count.
			for (int i = 0; i < localGroups.length; i++) {
				if (!mergerList.contains(localGroups[i])) {
					mergerList.add(localGroups[i]);
				}
			}
			
			// To get the agent groups from the agent directory service
			if(mergerList == null){
				mergerList = new ArrayList();
			}
			// A new agent wrapper is built on every call, and its groups are merged with the same
			// duplicate check.
			DirSession agentSession = wrapWithAgentWrapper();
			String[] agents = agentSession.getGroups();
			for (int i = 0; i < agents.length; i++) {
				if (!mergerList.contains(agents[i])) {
					mergerList.add(agents[i]);
				}

			}
			
			String[] mergedGroup = null;
			mergedGroup = new String[mergerList.size()];
			// The pre-sized array is filled in list order (remote, then local, then agent) before
			// the sort.
			mergerList.toArray(mergedGroup);
			/*
			 * Sorting the result array
			 */
			Arrays.sort(mergedGroup);
			return mergedGroup;
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					18412, ex);
			dbg.prnEx(dof, "getGroups: "+dof.getMessage());
			throw dof;
		}
	}

	/*
	 * getUserProfile: Use cached, local or remote Attributes (based on the
	 * cache and local options of each required attribute) & return
	 */
	public AttributeData[] getUserProfile(String key) throws RemoteException,
			DirOperationFailed {
		AttributeData[] result = null;

		AttributeData[] cachedAttrs = null;
		AttributeData[] localAttrs = null;
		AttributeData[] remoteAttrs = null;

		// The required attribute list fixes the length and the order of the result: there is one
		// entry per required attribute, in the same order.
		ArrayList userAttrs = TenantEnvironment.getRequiredUserAttributes(tenantId);
		int nAttr = userAttrs.size();
		try {
			// The cache is read before any directory call. It is the only source used for
			// attributes that have the cache option.
			cachedAttrs = getUserProfileFromCache(key);

			localAttrs = localDirSession.getUserProfile(key);
			// With the local store active, remoteAttrs stays null, so findAttributeData returns
			// null for remote-sourced attributes and they fall through to an empty value.
			if(!TenantEnvironment.isIBPMUserStoreActive(tenantId))
					remoteAttrs = remoteDirSession.getUserProfile(key);
			result = new AttributeData[nAttr];
			for (int i = 0; i < nAttr; i++) {
				String name = (String) userAttrs.get(i);
				// The uid entry is built from the key itself and never looked up. The name match
				// ignores case.
				if ("uid".equalsIgnoreCase(name)) {
					result[i] = new AttributeData(name, name,
							new String[] { key });
				} else {
					AttributeData attrData = null;
					// Sources are chosen in this order: cache option, then local option, then
					// remote. An attribute with both the cache and local options is read from the
					// cache.
					if (isCachedAttribute(name, tenantId)) {
						attrData = findAttributeData(cachedAttrs, name);
					} else if (TenantEnvironment.
							getAttributesWithLocalOption(tenantId).get(name) != null) {
						attrData = findAttributeData(localAttrs, name);
					} else {
						attrData = findAttributeData(remoteAttrs, name);
					}

					if (attrData != null) {
						if (attrData != null) {
							// An empty value array is replaced by one empty string, so every
							// returned entry has at least one value. This changes the
							// AttributeData object that came from the source array.
							if (attrData.Values.length == 0) {
								attrData.Values = new String[] { "" };
								result[i] = attrData;
							} else {
								result[i] = attrData;
							}
						}
					}else{
						// Example: required [uid, mail, phone], with mail cached as "a@x" and
						// phone absent everywhere, gives uid=[key], mail=[a@x], phone=[""].
						result[i] = new AttributeData(name, name,
								new String[] { "" });
					}
				}
			}
			return result;
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					19014, ex);
			debugLog.prnEx(dof, "getUserProfile: ");
			throw dof;
		}
	}

	/**
	 * It is for remove attribute name 'uid' from AttributeData[]
	 * @param attrs
	 * @return AttributeData[] without attribute of name 'uid'
	 */
	private AttributeData[] removeUid(AttributeData[] attrs) {
		// Only names exactly equal to "uid" are dropped; "UID" is kept, unlike the
		// case-insensitive check in getUserProfile. A new array is returned and the input is left
		// as it was.
		List attrList = new ArrayList();
		for (int i = 0; i < attrs.length; i++) {
			if (!"uid".equals(attrs[i].Name)) {
				attrList.add(attrs[i]);
			}
		}
		return (AttributeData[]) attrList.toArray(new AttributeData[attrList
				.size()]);
	}

	/*
	 * createUserProfile: create both in local and remote
	 */
	public void createUserProfile(String key, AttributeData[] attrList)
			throws RemoteException, DirOperationFailed {
		/**
		 * Remove attribute 'uid'.
		 */
		AttributeData[] attrs = removeUid(attrList);
		try {
			// The remote write happens only when the local store is not active, and it comes
			// first. If it throws, the local write is never attempted.
			if(!TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				// The JNDI session gets every attribute except uid. Any other remote
				// implementation gets only the attributes without the local option.
				if(this.remoteDirSession instanceof DirSessionImpl){
					remoteDirSession.createUserProfile(key, attrs);			
				}else{
					AttributeData[] list = getAttrListForCustomDirectory( attrs );
					remoteDirSession.createUserProfile(key, list);			
				}
			}	
			// The local session always receives the full uid-free list, whatever the remote one
			// was sent.
			localDirSession.createUserProfile(key, attrs);
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					19013, ex);
			debugLog.prnEx(dof,  "createUserProfile(): ");
			throw dof;
		}
		DbService dbService = null;
		try {
			// The original list, still holding uid, only supplies the attribute names. The cached
			// values are read again from the stores after the write.
			AttributeData[] cachedList = createCachedUserAttributeDatas(key,	attrList);

			dbService = getDbService();
			// Old cache rows are deleted before new ones are inserted, so a user whose attributes
			// no longer qualify ends up with no cache rows at all.
			deleteUserProfileFromChache(dbService, key);

			if (cachedList.length != 0) {
				UsersProfileStruct[] ups = new UsersProfileStruct[1];
				ups[0] = new UsersProfileStruct(tenantId, key, cachedList);
				createUserProfileCache(dbService, ups);
			}
		} catch (Exception ex) {
			// Cache errors are logged but not thrown; the directory writes already made stay in
			// place.
			DirOperationFailed dof = new DirOperationFailed(
					31201, ex);
			debugLog.prnEx(dof, "createUserProfile(" + key + "): ");

			return;
		} finally {
			// Runs on every path, including the early return. If getDbService failed, dbService is
			// still null when it is released here.
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}

	}

	/*
	 * updateUserProfile: update both in local and remote
	 */
	public void updateUserProfile(String key, AttributeData[] attrList)
			throws RemoteException, DirOperationFailed {
		DbService dbService = null;
		try {
			AttributeData[] attrs = removeUid(attrList);
			// Same order as createUserProfile: remote first (only when the local store is not
			// active), then local. A remote failure stops the local update.
			if(!TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				if(this.remoteDirSession instanceof DirSessionImpl){
					remoteDirSession.updateUserProfile(key, attrs);			
				}else{
					AttributeData[] list = getAttrListForCustomDirectory( attrs );
					remoteDirSession.updateUserProfile(key, list);			
				}
			}
			localDirSession.updateUserProfile(key, attrs);
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					19015, ex);
			debugLog.prnEx(dof, "updateUserProfile(" + key + "): ");
			throw dof;
		}

		try {

			// As in createUserProfile, names come from the original list and values are read again
			// from the stores after the update.
			AttributeData[] cachedList = createCachedUserAttributeDatas(key,
					attrList);

			dbService = getDbService();
			deleteUserProfileFromChache(dbService, key);

			if (cachedList.length != 0) {
				UsersProfileStruct[] ups = new UsersProfileStruct[1];
				ups[0] = new UsersProfileStruct(tenantId, key, cachedList);
				// Unlike createUserProfile, the rows are written through the update call after the
				// delete above.
				updateUserProfileCache(dbService, ups);
			}

		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					31201, ex);
			debugLog.prnEx(dof, "updateUserProfile(" + key + "): ");

			return;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}

	}

	
	/*
	 * deleteUserProfile: delete both from local and remote
	 */
	public void deleteUserProfile(String key)
			throws RemoteException, DirOperationFailed {
		DbService dbService = null;
		try {
			// The remote profile is deleted first, only when the local store is not active. If
			// that throws, the local profile stays.
			if(!TenantEnvironment.isIBPMUserStoreActive(tenantId))
					remoteDirSession.deleteUserProfile(key);
			localDirSession.deleteUserProfile(key);
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					19009, ex);
			dof.setParam(0, key);
			debugLog.prnEx(dof, "deleteUserProfile: ");
			throw dof;
		}
		try {
			dbService = getDbService();
			// Removing the cache rows happens after both directory deletes. A failure here is only
			// logged.
			deleteUserProfileFromChache(dbService, key);
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					31201, ex);
			debugLog.prnEx(dof, "deleteUserProfile(" + key + "): ");

			return;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
			dbService = null;
		}
	}

	/*
	 * getUserDirectories: get the user directories from the local or remote
	 * service (based on the user store and the local option of "dmsdir")
	 */
	public String[] getUserDirectories(String user) throws RemoteException,
			DirOperationFailed {
		String[] userDirs = null;
		try {
			HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
			boolean bLUM = TenantEnvironment.isIBPMUserStoreActive(tenantId);
			// With the local store active, only the local session is asked, with true as the
			// second argument.
			if (bLUM) {
				//skip remote, as the local user store is active
				userDirs = localDirSession.getUserDirectories(user, true);
			} else {
				// The remote result is always fetched first. If "dmsdir" has the local option, it
				// is then replaced by the local result, fetched with false.
				userDirs = remoteDirSession.getUserDirectories(user);
				if (attributesWithLocalOption.get("dmsdir") != null)
				{
					userDirs = localDirSession
							.getUserDirectories(user, false);
				}
			}
			return userDirs;	
		} catch (Exception ex) {
			DirOperationFailed dof = new DirOperationFailed(
					18403, ex);
			debugLog.prnEx(dof, "getUserDirectories: ");
			throw dof;
		}
	}

	/*
	 * resetUsersList
	 */
	public void resetUsersList() throws RemoteException, DirOperationFailed {
		try {
			// Local first, then remote if there is one. Only DirOperationFailed is caught and
			// logged; a RemoteException passes straight through.
			localDirSession.resetUsersList();
			if(remoteDirSession != null)
				remoteDirSession.resetUsersList();
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "resetUsersList: ");
			throw dof;
		}

	}

	/*
	 * resetGroupsList
	 */
	public void resetGroupsList() throws RemoteException, DirOperationFailed {
		try {
			localDirSession.resetGroupsList();
			if(remoteDirSession != null)
				remoteDirSession.resetGroupsList();
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "resetGroupsList: ");
			throw dof;
		}

	}

	/**
	 * This method for get all the valid users, either from the local
	 * user store or from the remote directory
	 */
	public Hashtable getAllowedUsersList() throws RemoteException,
			DirOperationFailed {
		try {
			Hashtable localUserTable = null;

			// With the local store active, a new table maps each key to the userId string of its
			// UserStruct, so callers get String values. Otherwise the remote table is returned as
			// it came.
			if(TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				Hashtable localUsersStructs = localDirSession
						.getAllowedUsersList();
				localUserTable = new Hashtable();
				if (localUsersStructs != null && !localUsersStructs.isEmpty()) {
					java.util.Enumeration userIdEnum = localUsersStructs.keys();
					while (userIdEnum.hasMoreElements()) {
						String userId = (String) userIdEnum.nextElement();
						// The cast requires every value in the local table to be a UserStruct; any
						// other value raises ClassCastException.
						localUserTable.put(userId, ((UserStruct)localUsersStructs.get(userId)).userId);
					}
				}
			}
			else 
				localUserTable = remoteDirSession.getAllowedUsersList();
			return localUserTable;
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "getAllowedUsersList: ");
			throw dof;
		}
	}

	/**
	 * Returns the users of the local directory session
	 */
	public Hashtable getLocalUsersList() throws RemoteException,
			DirOperationFailed {
		try {
			// Returns the local table unconverted, so its values are the local session's own
			// objects, unlike getAllowedUsersList with the local store active.
			return (localDirSession.getAllowedUsersList());
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "getLocalUsersList: ");
			throw dof;
		}
	}

	/*
	 * getAllLocalGroups
	 */
	public java.util.Map getAllLocalGroups() throws RemoteException, DirOperationFailed
	{
		try
		{
			return (localDirSession.getAllGroups());
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14360, ex);
			debugLog.prnEx(dof, "getAllLocalGroups: ");
			throw dof;
		}
	}
	
	/*
	 * getAllGroups
	 */	
	public java.util.Map getAllGroups() throws RemoteException, DirOperationFailed
	{
		java.util.Map mergedGroups = new java.util.HashMap();
		try
		{
			if(remoteDirSession != null)
			{
				// get groups from the remote service

				String[] remoteGroups = remoteDirSession.getGroups();
				if(remoteGroups != null)
				{
					// put the remote groups to the merged groups map
					for(int i = 0; i < remoteGroups.length; i++)
					{
						// if group name starts with "@", skip it
						if(!remoteGroups[i].startsWith("@"))
						{
							// Keys are lowercased names. Remote entries get a GroupStruct built
							// from the name alone, with null and false for the remaining fields.
							String lowerCaseGroupName = remoteGroups[i].toLowerCase();
							GroupStruct remoteGroup = new GroupStruct(remoteGroups[i], null, false, false, tenantId);
							mergedGroups.put(lowerCaseGroupName, remoteGroup);
						}
					}
				}
			}

			// get local groups
			java.util.Map localGroups = localDirSession.getAllGroups();
			if(localGroups != null && !localGroups.isEmpty())
			{
				// put the local groups into merged groups map
				// overwrite the remote groups if group names are same
				mergedGroups.putAll(localGroups);
			}
			return (mergedGroups);
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14360, ex);
			debugLog.prnEx(dof, "getAllGroups: ");
			throw dof;
		}
	}

	public java.util.Map getUserGroups(String userName) throws RemoteException, DirOperationFailed
	{
		java.util.Map mergedGroups =null;
		try
		{
			// The result starts as the map returned by the local session, and remote groups are
			// put into that same map.
			mergedGroups = localDirSession.getUserGroups(userName);
			if(remoteDirSession != null)
			{
				String[] allgroups = remoteDirSession.getGroups();
				// Makes one remote getUserList call for every remote group and compares member
				// names without regard to case. Groups starting with "@" are still scanned, only
				// not added.
				for(int i = 0; i < allgroups.length; i++)
				{
					String[] users = remoteDirSession.getUserList(allgroups[i]);
					for(int u = 0; users != null && u < users.length; u++)
					{
						if(users[u].equalsIgnoreCase(userName))
						{
							// if group name starts with "@", skip it
							if(!allgroups[i].startsWith("@"))
							{
								mergedGroups.put(allgroups[i].toLowerCase(), new GroupStruct(allgroups[i]));
							}
							// Stops scanning a group's members after the first match, since one
							// match is enough to add it.
							break;
						}
					}
				}
			}
			return(mergedGroups);
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14360, ex);
			debugLog.prnEx(dof, "getUserGroups: ");
			throw dof;
		}
	}

	public java.util.ArrayList getMembers(String groupName) throws RemoteException, DirOperationFailed
	{
		java.util.ArrayList groupMembers = new java.util.ArrayList();
		try
		{
			// get local group members
			java.util.HashMap localMembers = localDirSession.getMembers(groupName);
			if(localMembers != null && !localMembers.isEmpty())
				groupMembers = new java.util.ArrayList(localMembers.values());
			if(remoteDirSession != null)
			{
				// get remote group members
				String[] remoteUsers = remoteDirSession.getUserList(groupName);
				if(remoteUsers != null)
				{
					// put all remote users, except those alredy pulled from
					// the LUMS
					for(int i = 0; i < remoteUsers.length; i++)
					{
						// The local map is keyed by lowercased user id, so a remote user that is
						// also a local member is not added twice.
						if(!localMembers.containsKey(remoteUsers[i].toLowerCase()))
						{
							// if user name starts with "@", skip it
							if(!remoteUsers[i].startsWith("@"))
								groupMembers.add(new UserStruct(remoteUsers[i], tenantId));
						}
					}
				}
			}
			return(groupMembers);
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14360, ex);
			debugLog.prnEx(dof, "getMembers: ");
			throw dof;
		}
	}

	public java.util.Map getAllUsers() throws RemoteException, DirOperationFailed
	{
		java.util.Map mergedUsers = new java.util.HashMap();
		try
		{
			if(remoteDirSession != null)
			{
				// get users from the remote service
				java.util.Hashtable remoteUsersTable = remoteDirSession.getAllowedUsersList();
				if(remoteUsersTable != null && !remoteUsersTable.isEmpty())
				{
					// put the remote users to the merged users map
					java.util.Enumeration userIdEnum = remoteUsersTable.keys();
					while(userIdEnum.hasMoreElements())
					{
						String userId = (String)userIdEnum.nextElement();
						// Keys are lowercased ids, so a local entry with the same lowercased key
						// overwrites the remote UserStruct in the putAll below.
						String lowerCaseUserId = userId.toLowerCase();
						UserStruct remUser = new UserStruct(userId, "", false, false, tenantId);
						mergedUsers.put(lowerCaseUserId, remUser);
					}
				}
			}

			// get local users
			java.util.Hashtable localUsersTable = localDirSession.getAllowedUsersList();
			if(localUsersTable != null && !localUsersTable.isEmpty())
			{
				// put the local users into merged users map
				// overwrite the remote users if user names are same
				mergedUsers.putAll(localUsersTable);
			}
			return(mergedUsers);
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14361, ex);
			debugLog.prnEx(dof, "getAllUsers: ");
			throw dof;
		}
	}
	
	public java.util.Map getActiveUsers() throws RemoteException, DirOperationFailed
	{
		java.util.Map activeUsers = new java.util.HashMap();
		try
		{
			// Unlike getAllUsers, only one store is used: the local table as it is, or the remote
			// ids mapped to new UserStruct objects under lowercased keys.
			if(TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				// get local users
				java.util.Hashtable localUsersTable = localDirSession.getAllowedUsersList();
				if(localUsersTable != null && !localUsersTable.isEmpty())
				{
					activeUsers.putAll(localUsersTable);
				}
			}else{
				java.util.Hashtable remoteUsersTable = remoteDirSession.getAllowedUsersList();
				if(remoteUsersTable != null && !remoteUsersTable.isEmpty())
				{
					java.util.Enumeration userIdEnum = remoteUsersTable.keys();
					while(userIdEnum.hasMoreElements())
					{
						String userId = (String)userIdEnum.nextElement();
						String lowerCaseUserId = userId.toLowerCase();
						UserStruct remUser = new UserStruct(userId, "", false, false, tenantId);
						activeUsers.put(lowerCaseUserId, remUser);
					}
				}
			}
			return(activeUsers);
		}
		catch(Exception ex)
		{
			DirOperationFailed dof = new DirOperationFailed(14361, ex);
			debugLog.prnEx(dof, "getActiveUsers: ");
			throw dof;
		}
	}
	
	/*
	 * getSubGroups
	 */
	public String[] getSubGroups(String groupName) throws RemoteException,
			DirOperationFailed {
		try {
			// Subgroups come only from the local session; the remote directory is not asked.
			return localDirSession.getSubGroups(groupName);
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof,  "getSubGroups: "+dof.getMessage());
			throw dof;
		}

	}
	/*
	 * updateLocalGroupCache
	 */
	public void updateLocalGroupCache(String groupName, int operationType)
			throws RemoteException, DirOperationFailed {
		try {
			// operationType is passed through unchanged, with no check on its value.
			localDirSession.updateGroupCache(groupName, operationType);
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "updateLocalGroupCache: ");
			throw dof;
		}
	}

	/*
	 * updateLocalUserCache
	 */
	public void updateLocalUserCache(String userId, int operationType)
			throws RemoteException, DirOperationFailed {
		try {
			localDirSession.updateUserCache(userId, operationType);
		} catch (DirOperationFailed dof) {
			debugLog.prnEx(dof, "updateLocalUserCache: ");
			throw dof;
		}
	}
	

	/**
	 * Filters the users according to the location of user(LDP or RDP)
	 * @param users users with/without @_ prefix.
	 * @param removeRemote true/false
	 * @return string[] with filtered users
	 */
	private String[] getFilteredUsers( String[] users, boolean removeRemote )
	   throws RemoteException, DirOperationFailed   
	{   
		// Fetched once per call. Each user is looked up by lowercased name, so the local table
		// must be keyed by lowercased ids.
		Hashtable localUsers = localDirSession.getAllowedUsersList();
		List filteredUsers = new ArrayList();
		for( int i = 0; i < users.length; i++ )
		{
			boolean isLocalUser = false;
			// The server user is compared without regard to case and is kept whatever removeRemote
			// is.
			if(( TenantEnvironment.getServerUserName(tenantId)).equalsIgnoreCase( users[ i ]) )
				filteredUsers.add( users[ i ] );
			else 
			{
				if( localUsers.get(  users[ i ].toLowerCase() ) != null )
					isLocalUser = true;
				if( removeRemote && isLocalUser )
					filteredUsers.add( users[ i ] );
				else if( !removeRemote && !isLocalUser )
					filteredUsers.add( users[ i ] );
			}
		}    
		return ( String[] )filteredUsers.toArray( new String[ filteredUsers.size() ] );
	}
	
	public void refreshAllUsersProfileCache() throws RemoteException, DirOperationFailed {
		debugLog.prn(2, "refreshAllUsersProfileCache: Started");
		DbService dbSerivce = null;
		try{
			dbSerivce = getDbService();
			HashMap attributesWithCacheOption = TenantEnvironment.getAttributesWithCacheOption(tenantId);
			// With no attribute marked for caching, the tenant's cache is only cleared.
			if( attributesWithCacheOption.size() == 0 )
			{
				cleanupUserProfileCache( dbSerivce,tenantId );
			}else{

				// All structs are built before the cache is cleared, so a failure while reading
				// the directories throws with the old cache rows still in place.
				UsersProfileStruct[] ups = createUsersProfileStructs();

				cleanupUserProfileCache( dbSerivce,tenantId );

				updateUserProfileCache( dbSerivce, ups );
			}
			// Records the current required-attribute setting under this property name after the
			// cache has been rebuilt or cleared.
			dbSerivce.updateIBPMProperty(tenantId,  "PreviousRequiredUserAttribute",  TenantEnvironment.getRequiredUserAttribute(tenantId));

		}catch (com.belnonex.iflow.common.exceptions.DbOperationFailed dbof) {
			DirOperationFailed dof = new DirOperationFailed(31203,dbof);
			throw dof;
		}catch (ModelException me) {
			DirOperationFailed dof = new DirOperationFailed(31203,me);
			throw dof;
		}
		finally
		{
			LookupService.releaseConnectionLogErrors( dbSerivce );
			dbSerivce = null;
		}
		debugLog.prn(2, "refreshAllUsersProfileCache: Completed");
	}
	private static boolean isCachedAttribute(String name,long tenantId) {
		HashMap CachedAtts = TenantEnvironment.getAttributesWithCacheOption(tenantId);
		// A non-null value for the exact, case-sensitive name means the attribute has the cache
		// option.
		if( CachedAtts.get( name ) != null )
		{
			return true;
		}
		return false;
	}
	private UsersProfileStruct createUsersProfileStruct(DirSession dirServiceSR, String userName) throws RemoteException, DirOperationFailed, ModelException{
		debugLog.prn(2, "createUsersProfileStruct: Started");
		UsersProfileStruct result = null;

		AttributeData[] localAttrs = null;
		AttributeData[] remoteAttrs = null;

		localAttrs = localDirSession.getUserProfile( userName );
		// The local profile is always read; the remote one is read only when the local store is
		// not active. For the JNDI session a dedicated cache-profile method is used.
		if(!TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				if(remoteDirSession instanceof com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl)
					remoteAttrs = ((com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl)remoteDirSession).getUserProfileForUserProfileCache(userName);
				else
					remoteAttrs = remoteDirSession.getUserProfile( userName );
		}
		ArrayList userAttrs = TenantEnvironment.getRequiredUserAttributes(tenantId);
		int nAttr = userAttrs.size();
		Vector v = new Vector();

		for( int i = 0; i < nAttr; i++ )
		{
			String name = (String)userAttrs.get( i );

			// only attributes with the cache option are cached
			if( !isCachedAttribute(name,tenantId) ){
				continue;
			}

			AttributeData attrData = null;
			HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
			// Source choice matches getUserProfile, except that the cache itself is never a source
			// here.
			if( attributesWithLocalOption.get( name ) != null)
			{
				attrData = findAttributeData( localAttrs, name );
			}
			else
			{
				attrData = findAttributeData( remoteAttrs, name );
			}
			if( attrData != null )
			{

				// Values that are too long or all empty keep the attribute out of the cache, but
				// the user still gets a struct, possibly with no attributes.
				if( verifyAttributeDataForCache( userName,attrData ) )
				{
					v.add(attrData);
				}
			}
		}

		AttributeData[] attrsForCache = new AttributeData[v.size()];
		v.copyInto( attrsForCache );

		result = new UsersProfileStruct(tenantId, userName, attrsForCache);
		debugLog.prn(2, "createUsersProfileStruct: Completed" + ": " +attrsForCache.length);
		return result;
	}
	private UsersProfileStruct[] createUsersProfileStructs() throws RemoteException, DirOperationFailed, ModelException{
		DirSession dirServiceSR = null;
		UsersProfileStruct[] results = null;
		try{
			dirServiceSR = DdFrameworkFactory.getDirectoryService(tenantId);
		}catch ( ServerOperationFailed sof )
		{
			throw new DirOperationFailed(10123, sof);

		}

		Hashtable usersList = null;
		// Users come from the local list when the local store is active. Otherwise they come from
		// the remote list, in its case-sensitive form for the JNDI session. The table keys are
		// used as user names.
		if(TenantEnvironment.isIBPMUserStoreActive(tenantId)){
			usersList = localDirSession.getAllowedUsersList();
		}
		else{
			if(remoteDirSession instanceof com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl)
				usersList = ((com.belnonex.iflow.diradapter.jndiimpl.DirSessionImpl)remoteDirSession).getCaseSensitiveAllowedUsersList();
			else
				usersList = remoteDirSession.getAllowedUsersList();
		}
		Vector v = new Vector();
		if ( usersList != null) {
			Enumeration enumUsers = usersList.keys();
			if (enumUsers != null) {
				while (enumUsers.hasMoreElements()) {
					String userName = (String)enumUsers.nextElement();

					// Limit the length of the UserName
					if(userName.length() > MAX_LEN_FOR_CACHED_USERID)
					{
						ModelException me = new ModelException(31207);
						me.setParam(0, MAX_LEN_FOR_CACHED_USERID);
						me.setParam(1, userName);
						debugLog.prn(1, me);
						continue;
					}
					try{
						v.add(createUsersProfileStruct(dirServiceSR,userName));
					}catch(DirOperationFailed ex){
						// A failure with code 31214 is logged and that user is skipped. Any other
						// DirOperationFailed aborts the whole refresh.
						if(ex.getErrorCode() == 31214)
						{
							// log the failure and skip this user
							DirOperationFailed dof = new DirOperationFailed(
									31213, ex);
							dof.setParam(0, userName);
							
							debugLog.prn(0, dof);	
						}else {
							throw ex;
						}
					}
				}
			}
		}
		results = new UsersProfileStruct[v.size()];
		v.copyInto( results );
		return results;

	}
	private static void cleanupUserProfileCache(DbService dbService,long tenantId) throws com.belnonex.iflow.common.exceptions.DbOperationFailed {
		// Deletes every cache row of the tenant; this is the first step of a full refresh.
		dbService.deleteUserProfileCacheForTenant(tenantId);
	}
	private static void updateUserProfileCache(DbService dbService, UsersProfileStruct[] ups) throws com.belnonex.iflow.common.exceptions.DbOperationFailed {
		for (int i = 0; i < ups.length; i++) {
			dbService.updateUserProfileCache(ups[i]);
		}
	}
	private void createUserProfileCache(DbService dbService, UsersProfileStruct[] ups) throws com.belnonex.iflow.common.exceptions.DbOperationFailed {
		// Deletes the first struct's rows before inserting. Callers always pass a one-element
		// array, so this clears that user's rows again.
		dbService.deleteUserProfileCache(ups[0].tenantId, ups[0].userId);
		for (int i = 0; i < ups.length; i++) {
			dbService.createUserProfileCache(ups[i]);
		}
	}

	private void deleteUserProfileFromChache(DbService dbService, String key) throws com.belnonex.iflow.common.exceptions.DbOperationFailed {
		dbService.deleteUserProfileCache(tenantId,key);
	}
	private AttributeData[] getUserProfileFromCache(String key)
	throws DbOperationFailed {

		UsersProfileStruct ups = null;
		DbService dbService = getDbService();
		try {
			// The connection is released even if the query throws. The returned struct's attribute
			// array is passed back as it is.
			ups = dbService.getUserProfileCache(tenantId, key);
		} finally {
			LookupService.releaseConnectionLogErrors( dbService );
			dbService = null;
		}

		return ups.attributeDatas;
	}

	private static AttributeData findAttributeData(AttributeData[] attrs,
			String name) {
		AttributeData result = null;
		// A null array gives null. Names must match exactly, and the first match wins.
		if( attrs != null )
		{
			for (int i = 0; i < attrs.length; i++) {
				if (attrs[i].Name.equals(name)) {
					result = attrs[i];
					break;
				}
			}
		}
		return result;
	}
	private static boolean verifyAttributeDataForCache(String user,
			AttributeData attr) {
		boolean ret = true;
		boolean foundValue = false;
		String[] values = attr.getValues();
		// Accepted only if no value is longer than 256 characters and at least one value is
		// non-empty. ["", "abc"] passes; ["", ""] and an empty array fail; a 257-character value
		// fails and is logged.
		for (int j = 0; j < values.length; j++) {
			if (values[j].length() > 256) {

				DirOperationFailed dof = new DirOperationFailed(
						31209);
				dof.setParam(0,Integer.toString(256));
				dof.setParam(1, attr.Name);
				dof.setParam(2, user);

				debugLog.prn(1, dof);

				ret = false;
				break;
			} else if( values[j].length() > 0 ){
				foundValue = true;
			}
		}
		if(!foundValue){
			ret = false;
		}
		return ret;
	}

	private AttributeData[] createCachedUserAttributeDatas(String user,
			AttributeData[] attrList) throws Exception {
		debugLog.prn(2,
				"createCachedUserAttributeDatas: Started");
		Vector v = new Vector();
		AttributeData[] localAttrs = localDirSession.getUserProfile(user);
		AttributeData[] remoteAttrs = null;
		if(!TenantEnvironment.isIBPMUserStoreActive(tenantId))
			remoteAttrs = remoteDirSession.getUserProfile(user);
		// Only attributes named in attrList that have the cache option are considered. Their
		// values come from the stores just read, not from attrList.
		for (int i = 0; i < attrList.length; i++) {
			AttributeData attr = null;
			String name = attrList[i].Name;
			// only attributes with the cache option are cached
			if( !isCachedAttribute(name,tenantId) )
			{
				continue;
			}
			HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
			if( attributesWithLocalOption.get( name ) != null)
			{
				attr = findAttributeData( localAttrs, name );
			}
			else
			{
				attr = findAttributeData( remoteAttrs, name );
			}

			//verify that the values of this attribute fit into the cache
			if(attr != null && verifyAttributeDataForCache(user, attr)){
				v.add(attr);
			}

		}
		AttributeData[] attrs = new AttributeData[v.size()];
		v.copyInto( attrs );
		debugLog.prn(2,
				"createCachedUserAttributeDatas: Completed" + ": Number of Attribute Data: " +attrs.length);
		return attrs;
	}

	private static DbService getDbService() throws DbOperationFailed {
		DbService dbService = null;
		try {
			// A lookup failure is converted to DbOperationFailed, so callers only handle the
			// database exception type.
			dbService = LookupService.getDbService();
		} catch (ServerOperationFailed sof) {
			throw new DbOperationFailed(
					10122,
					sof);
		}
		return dbService;
	}

	/*
	 * getAttrListForCustomDirectory
	 */
	private AttributeData[] getAttrListForCustomDirectory( AttributeData[] attrs )
	{
		List attrList = new ArrayList();
		// Keeps the attributes without the local option, in input order. [mail, dmsdir] with
		// dmsdir local gives [mail].
		for( int i = 0; i < attrs.length; i++ )
		{
			HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
			if( attributesWithLocalOption.get( attrs[ i ].Name ) == null )
				attrList.add( attrs[ i ] );
		}    
		return ( AttributeData[] )attrList.toArray( new AttributeData[ attrList.size() ]);    
	}

	/* (non-Javadoc)
	 * @see com.belnonex.iflow.diradapter.intf.DirSession#cleanupUsersProfileCache()
	 */
	public void cleanupUsersProfileCache() throws RemoteException,
			DirOperationFailed {
				DbService dbSerivce = null;
				try{
					dbSerivce = getDbService();
					// Clears the tenant's whole cache. The connection is released whether or not
					// the delete succeeds.
					cleanupUserProfileCache( dbSerivce,tenantId );
				}catch (com.belnonex.iflow.common.exceptions.DbOperationFailed dbof) {
					DirOperationFailed dof = new DirOperationFailed(31215,dbof);
					throw dof;
				}
				finally
				{
					LookupService.releaseConnectionLogErrors( dbSerivce );
					dbSerivce = null;
				}
	}

}
