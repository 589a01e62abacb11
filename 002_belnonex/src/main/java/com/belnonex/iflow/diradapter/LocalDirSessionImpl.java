package com.belnonex.iflow.diradapter;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.GroupStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProfileElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserProfileStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The local diradapter session class.
 */
public class LocalDirSessionImpl implements DirSession {

    public static final DebugLog debugLog = new DebugLog("LocalDirSessionImpl");

    /**
     * Keyed by lowercase user id, with UserStruct values.
     */
    private Map iFlowUsersMap;
    /**
     * Keyed by lowercase group name, with GroupObject values.
     */
    private Map iFlowGroupsMap;

    // type of resource whose cache is to be (re)populated
    private static final int USERS = 0;
    private static final int GROUPS = 1;
    private static final int USERSANDGROUPS = 2;

    /**
     * Despite its name, this holds the System.currentTimeMillis() value of the last successful
     * population. One value serves both the user cache and the group cache, and expiry checks
     * compare now minus this value against the age in seconds times 1000.
     */
    private long groupsCacheAgeSec;
    private long tenantId;

    /**
     * Get LDAP group Cache age value in seconds.
     * @return age of the group cache in seconds. 0 indicates that caching is not required.
     */
    private int getLDAPGroupCacheAgeSec() {
        int cacheAgeSec = 0;
        if(tenantId == -1) {
            // A tenant id of -1 uses a fixed age of 3600 seconds. Any other tenant uses its
            // configured value, where 0 or less turns caching off for every caller.
            cacheAgeSec = Integer.parseInt("3600");
        }else {
    	    cacheAgeSec = TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId);
    	}

	return cacheAgeSec;
    }

    /**
     * Repopulates the requested cache(s) from the database if caching is enabled
     * and records the time of population.
     */
    private synchronized void initCache(int userOrGroups)
	    throws DirOperationFailed {
	    if (getLDAPGroupCacheAgeSec() > 0){
	    	populateUsersGroups(userOrGroups);

		    // Set only after populateUsersGroups returns, so a failed population keeps the old
		    // time and the cache stays expired. Because one time serves both caches, repopulating
		    // GROUPS alone also restarts the user cache's age.
		    groupsCacheAgeSec = System.currentTimeMillis();
	    }
    }

    public LocalDirSessionImpl(AdapterHost host) throws DirOperationFailed {
		// The cache fields are always null on a new instance, so both caches are loaded here when
		// caching is enabled. With caching off, they stay null.
		tenantId = host.getTenantId();
	    // populates the maps with users and groups
		if (iFlowUsersMap == null) {
		    // populate both cache lists. subsequent requests will simply use
		    // cached data and for updates, we will have to use the resetCache methods.
		    // getGroups() will also give the correct list of active groups.
		    initCache(USERSANDGROUPS);
		}
    }

    /**
     * For the given group, returns the sorted list of all users that belong to it.
     */
    public String[] getUserList(String groupName)
	    throws RemoteException, DirOperationFailed {
	DbService dbService = null;
	GroupObject groupObj = null;
	boolean updateGroupCache = false;

	try {
	if (groupName == null) {
	    DirOperationFailed dof  = new DirOperationFailed(19511);
	    throw dof;
	}

	// Remove leading and trailing whitespace before the lookup.
	groupName = groupName.trim();

	if (DebugLog.TRACE_INF) {
	    debugLog
		    .prn("groupName.trim():getUserList(" + groupName + ")");
	}
	
	// If Action Agents are used, the method should return the group.
	if (groupName.startsWith("@")) {
		debugLog.prn("getUserList: Given group " + groupName+" is an action agent");
		// Action agent names are returned as given, after trimming, without any lookup.
		return new String[] {groupName};
	}

	// Group names are case-insensitive.
	// if the user entered sales, this should return the
	// group users correctly even if the DB has SALES as
	// the group name.
	String lowerCaseGroupName = groupName.toLowerCase();

		if (getLDAPGroupCacheAgeSec() > 0) {
		    // avoid dirty read in new threads at the time
		    // of population of the groupCache.
		    // population of the cache is mutually exclusive
		    // with the retrieval for a particular group.
			
		    if (iFlowGroupsMap == null) {
				initCache(USERSANDGROUPS);
		    }
		    synchronized (iFlowGroupsMap) {
		    // check if cache is null. if yes, this is because
		    // initialization has not been done. populate it now itself
		    // without spawning a separate thread
			if (iFlowGroupsMap == null) {
				initCache(USERSANDGROUPS);
			}
	
			// retrieve and check details of the group from cache
			groupObj = (GroupObject) iFlowGroupsMap.get(lowerCaseGroupName);
	
			if (DebugLog.TRACE_INF) {
				debugLog.prn("getUserList(" + lowerCaseGroupName
					+ ") found this in the cache:" + groupObj);
			}
			// An expired entry is dropped and reloaded below. updateGroupCache is set only here,
			// so a group that was never cached is looked up in the database but not added to the
			// cache.
			if (groupObj != null && groupObj.hasExpired()) {
				iFlowGroupsMap.remove(lowerCaseGroupName);


				groupObj = null;
				updateGroupCache = true;
	
				if (DebugLog.TRACE_INF) {
					debugLog.prn("getUserList(" + lowerCaseGroupName
						+ "). Cached entry too old.");
				}
			}
	    }
	}
		
	    // group not found in the cache or caching disabled:
	    // retrieve the details from the database
		if (groupObj == null) {

			// get a connection as we need to retrieve the details from the DB
			dbService = LookupService.getDbService();
			
			//Get group without case sensitivity.
			GroupStruct groupStruct = dbService.getGroup(lowerCaseGroupName,
					tenantId, false);

			//Check if the group is a local or imported group
			if (groupStruct == null) {
				// if not local group look for mappings.
				if (dbService.hasMapping(lowerCaseGroupName, tenantId)) {
					// the group has a mapping so retrieve details from DB
					groupObj = retrieveGroupDetailsFromDB(lowerCaseGroupName,
						null, dbService);
				} 
			} else {
				// we have retrieved the group from DB, now get all the
				// associated details from the DB
				groupObj = retrieveGroupDetailsFromDB(groupStruct.name,
					groupStruct, dbService);
			}
		}
		
		// group does not exist
	    if (groupObj == null)
	    	return null;

		if (updateGroupCache) {
			// we have retrieved the details from the DB. update the
			// cache for future references synchronized to prevent
			// a thread from updating the cache settings while it is
			// being used by the earlier block. update should be guarded
			// though the possibilities for both executing simultaneously
			// is practically nil.
		    synchronized (iFlowGroupsMap) {
		    	// Reached only when an expired entry was removed above, so this puts back a fresh
		    	// GroupObject, with a new timestamp, under the same lowercase key.
		    	iFlowGroupsMap.put(lowerCaseGroupName, groupObj);
		    	debugLog.prn("getUserList(" + lowerCaseGroupName
				    + "). Cached entry updated.");
		    }
		}

	    // build the array from the list in the group object
	    List groupUsersList = groupObj.groupUsers;
	    // Null was returned above when the name is neither a local group nor mapped. Members come
	    // from the recursive lookup with duplicates removed, and the sort uses case-sensitive
	    // String order, so "Bob" comes before "alice".
	    String[] groupMembers = (String[]) groupUsersList
		    .toArray(new String[groupUsersList.size()]);

	    Arrays.sort(groupMembers);
	    return groupMembers;

	} catch (Exception ex) {
	    // Every failure leaves this method wrapped as error 14300, including the null-name check
	    // and any DirOperationFailed raised by helpers.
	    DirOperationFailed dof = new DirOperationFailed(
		    14300, ex);
	    debugLog.prnEx(dof, "getUserList: " + dof.getMessage());
	    throw dof;
	} finally {
	    // don't forget to release the db connection
		LookupService.releaseConnectionLogErrors(dbService);
	    dbService = null;
	}
    }

    /**
     * For the given group, returns the sorted list of all users that belong to it.
     * The process instance id is not used.
     */
    public String[] getUserList(String groupName, long procInstId)
	    throws RemoteException, DirOperationFailed {
	//simply call the other method as of now
	return getUserList(groupName);
    }
    /*
     * Returns the sorted names of all local active groups.
     * When caching is enabled, the group cache is repopulated if it has expired.
     * This method gets called when calls via administrator to get all local groups.
     * (non-Javadoc)
     * @see com.belnonex.iflow.diradapter.intf.DirSession#getGroups()
     */
    public String[] getGroups() throws RemoteException, DirOperationFailed {

	List groupList = new ArrayList();
    	try {


		    if (getLDAPGroupCacheAgeSec() > 0) {

                if (iFlowGroupsMap == null) {
                    initCache(USERSANDGROUPS);
                }
                synchronized (iFlowGroupsMap) {
        	    boolean resetCache = false;
        	    // has cache been populated in the last x hours? x in seconds, multiplied to get millisecs
        	    // groupsCacheAgeSec could have changed since
        	    if ((System.currentTimeMillis() - groupsCacheAgeSec) > (getLDAPGroupCacheAgeSec() * 1000L)){
        	    	resetCache = true;
        	    }

        	    if (iFlowGroupsMap == null || resetCache) {
        	    	if (DebugLog.TRACE_INF) {
        	    		debugLog.prn("getGroups(): Cache has expired, reset cache from database");
        	    	}
        	    	// repopulate cache. entire block is initialised in this method.
        	    	initCache(USERSANDGROUPS);
        	    }

                    // populates the list with groups
                    Iterator valsIterator = iFlowGroupsMap.values().iterator();
                    while(valsIterator.hasNext()) {
                        GroupObject grpObject = (GroupObject) valsIterator.next();
                        // Only groups whose GroupStruct is marked local are listed. A repeated
                        // original name is skipped by a linear contains check.
                        if (grpObject != null) {
                            // only local groups should be returned.
                            if(grpObject.groupStruct.local) {
                                // get original group name
                                String orignalName = grpObject.origGroupName;

                                // to avoid duplicates in the list
                                if (!groupList.contains(orignalName)) {
                                    groupList.add(new String(orignalName));
                                }
                            }
                        }
                    }
         	   }
            } else {
	        	//Get the data directly from the database.
	        	//This will not populate the caching objects.
	        	//Just get the values and release map.
	        	Map tempGroupMap = new HashMap(retrieveGroupsFromDB());

	        	 // populates the list with groups
                    Iterator valsIterator = tempGroupMap.values().iterator();
                    // In this branch, groups are listed without the local check.
                    while(valsIterator.hasNext()) {
                        GroupObject grpObject = (GroupObject) valsIterator.next();
                        if (grpObject != null) {
                            // get original group name
                            String orignalName = grpObject.origGroupName;

                            if (!groupList.contains(orignalName)) {
                                groupList.add(new String(orignalName));
                            }
                        }
                    }
            }

	    // sort the collection
	    String[] allGroups = (String[]) groupList.toArray(new String[groupList
		    .size()]);

	    // Sorted in case-sensitive String order.
	    Arrays.sort(allGroups);

	    return allGroups;

	} catch (Exception ex) {
	    DirOperationFailed dof = new DirOperationFailed(
		    18412, ex);
	    debugLog.prnEx(dof, "getGroups: "
		    + dof.getMessage());
	    throw dof;
	}
    }

    /**
     * Returns a Map all local active groups with key as lowercase of group name and values as GroupStruct.
     */
    public Map getAllGroups() throws RemoteException, DirOperationFailed {

        Map groupMapToReturn = new HashMap();

        try {
            if (getLDAPGroupCacheAgeSec() > 0) {
                if (iFlowGroupsMap == null) {
                    initCache(USERSANDGROUPS);
                }
                synchronized (iFlowGroupsMap) {
                    boolean resetCache = false;

                    // If the cache has expired, clear and then load it.
                    if ((System.currentTimeMillis() - groupsCacheAgeSec) > (getLDAPGroupCacheAgeSec() * 1000L)) {
                        resetCache = true;
                    }

                    if (iFlowGroupsMap == null || resetCache) {
                        if (DebugLog.TRACE_INF) {
                            debugLog.prn("getAllGroups(): Cache has expired, reset cache from database");
                        }
                        // repopulate cache. entire block is initialised in this method.
                        initCache(USERSANDGROUPS);
                    }

                    // Keys are the lowercase group names used by the cache, and values are the
                    // GroupStructs.
                    Iterator groupNameIter = iFlowGroupsMap.keySet().iterator();
                    while (groupNameIter.hasNext()) {
                        String groupName = (String) groupNameIter.next();
                        if (groupName != null) {
                            GroupObject grpObject = (GroupObject) iFlowGroupsMap.get(groupName);
                            if (grpObject != null) {
                                // only local groups should be returned.
                                if (grpObject.groupStruct.local) {
                                    groupMapToReturn.put(groupName, grpObject.groupStruct);
                                }
                            }
                        }
                    }
                }
            } else {
                //Get the data directly from the database.
                //This will not populate the caching objects.
                //Just get the values and release map.
                Map tempGroupMap = new HashMap(retrieveGroupsFromDB());

                //Only local groups should be returned.
                // Key is the group name in lowercase and value is GroupStruct
                Iterator groupNameIter = tempGroupMap.keySet().iterator();
                while(groupNameIter.hasNext()) {
                    String groupName = (String) groupNameIter.next();
                    if(groupName != null) {
                        GroupObject grpObject = (GroupObject) tempGroupMap.get(groupName);
                        if(grpObject != null) {
                            // only local groups should be returned.
                            if(grpObject.groupStruct.local) {
                                groupMapToReturn.put(groupName, grpObject.groupStruct);
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            DirOperationFailed dof = new DirOperationFailed(18412, ex);
            debugLog.prnEx(dof, "getAllGroups: "+dof.getMessage());
            throw dof;
        }

        return groupMapToReturn;
    }

    public void resetUsersList() throws RemoteException, DirOperationFailed {

	// A snapshot is taken before the rebuild so the previous users can be restored if the database
	// read fails. The restored field is a plain HashMap copy.
	Map origUsersList = (iFlowUsersMap == null) ? null : new HashMap(iFlowUsersMap);
	try {
	    // call the original method.
	    initCache(USERS);
	} catch (DirOperationFailed dof) {
	    iFlowUsersMap = (origUsersList == null) ? null : new HashMap(origUsersList);
	    // log the exception
	    debugLog.prnEx(dof, "resetUsersList: ");
	    throw dof;
	}
    }

    public void resetGroupsList() throws RemoteException, DirOperationFailed {

	Map origGroupsList = (iFlowGroupsMap == null) ? null : new HashMap(iFlowGroupsMap);
	try {
	    // call the original method.
	    initCache(GROUPS);
	} catch (DirOperationFailed dof) {
	    iFlowGroupsMap = (origGroupsList == null) ? null : new HashMap(origGroupsList);
	    // log the exception
	    debugLog.prnEx(dof, "resetGroupList: ");
	    throw dof;
	}
    }
	
	public Hashtable getAllowedUsersList()
	    throws RemoteException, DirOperationFailed {
		try {
		    // check if user cache is enabled
		    // if NO, retrieve the list of users from the database
		    // else refresh the set if necessary and return it.
		    if (getLDAPGroupCacheAgeSec() <= 0){
		    	// With caching off, the database is read on every call and nothing is cached.
		    	return new Hashtable(retrieveUsersFromDB());
		    }else {
			    // if cache has expired or the set has not been initialized,
			    // call init cache method to reset the set to proper values
			    synchronized(this) {
				boolean resetCache = false;
				// has cache been populated in the last x hours? x in seconds, multiplied to get millisecs
				// groupsCacheAgeSec could have changed since
				if ((System.currentTimeMillis() - groupsCacheAgeSec) > (getLDAPGroupCacheAgeSec() * 1000L)){
					resetCache = true;
				}

				// Both caches are rebuilt here, so an expired user check also refreshes the
				// groups.
				if (iFlowUsersMap == null || resetCache) {
					if (DebugLog.TRACE_INF) {
						debugLog.prn("Cache has expired, reset cache from database");
					}
					// repopulate cache. entire block is initialised in this method.
					initCache(USERSANDGROUPS);
				}

				// return a copy of the cached users
				return new Hashtable(iFlowUsersMap);
			   }	
		    }
		} catch (DirOperationFailed dof) {
		    debugLog.prnEx(dof, "getAllowedUsersList: "
			    + dof.getMessage());
		    throw dof;
		}
	}

    /**
     * Populates the user and/or group cache from the database, depending on
     * userOrGroups (USERS, GROUPS or USERSANDGROUPS).
     * Any failure is passed on as DirOperationFailed.
     */
	private void populateUsersGroups(int userOrGroups) 
		throws DirOperationFailed {
		try {
		    // Each map field is reassigned only after its database read has completed, so a
		    // failing read leaves that cache as it was. With USERSANDGROUPS, the user map may
		    // already be replaced when the group read fails.
		    if(userOrGroups == USERS || userOrGroups == USERSANDGROUPS) {
			// create a synchronized map so requests while repopulating the
			// cache will not be messed up.
			// populate user list if method is called for USERS or USERSANDGROUPS
			iFlowUsersMap = Collections.synchronizedMap(retrieveUsersFromDB());
		    }

		    if(userOrGroups == GROUPS || userOrGroups == USERSANDGROUPS) {
			iFlowGroupsMap = Collections.synchronizedMap(retrieveGroupsFromDB());
		    }
		}catch (Exception ex) {
		    // DirOperationFailed is passed up unchanged.
		    // All other kinds of exceptions are wrapped here.
		    if (ex instanceof DirOperationFailed) {
		        throw (DirOperationFailed) ex;
		    }
		    DirOperationFailed dof = new DirOperationFailed(
			    18834, ex);
		    debugLog.prnEx(ex, "populateUsersGroups: ");
		    throw dof;
		}
    }

	/**
     * Given the name of a user, retrieve all groups associated with this user.
     * If no groups were found, the Map returned by the method will be empty.
     */
	public Map getUserGroups(String userName) throws DirOperationFailed {
		Map groupsMap  = new HashMap();
		DbService dbService = null;
		
		try{
			dbService = LookupService.getDbService();
			// With no groups, the map is empty. Any failure, including a null result, becomes
			// error 14360.
			GroupStruct[] groupStructs = dbService.getGroupsForUser(userName, tenantId);

			for (int i=0; i < groupStructs.length; i++){
				String origGroupName =  groupStructs[i].name;
				// Keys are lowercased, so two groups whose names differ only in case leave one
				// entry, the later one in the array.
				groupsMap.put(origGroupName.toLowerCase(), groupStructs[i]);
			}
			
			return groupsMap;
			
		}catch (Exception ex) {
		    debugLog.prnEx(ex, "getUserGroups: ");
		    throw new DirOperationFailed(14360, ex);
		}
		finally {
			LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}
	}

    /**
     * Retrieve all members of a group. The HashMap returned will contain all users and groups as key.
     * The value to each key will be an instance of either GroupStruct or UserStruct. Returns an empty
     * HashMap if no members present for the group.
     */
    public HashMap getMembers(String groupName) throws DirOperationFailed {

	DbService dbService = null;
	HashMap members  = new HashMap();

	try{
	    dbService = LookupService.getDbService();
	    GroupStruct[] groupStructs = dbService.getSubGroups(groupName, tenantId);
	    UserStruct[] userStructs = dbService.getUsersForGroup(groupName, tenantId);

	    for (int i=0; i < groupStructs.length; i++){
		members.put(groupStructs[i].name.toLowerCase(), groupStructs[i]);
	    }

	    for (int i=0; i < userStructs.length; i++){
		// Users are added after subgroups. A user whose lowercased id equals a subgroup's
		// lowercased name therefore replaces that subgroup entry.
		members.put(userStructs[i].userId.toLowerCase(), userStructs[i]);
	    }

	    return members;

	}catch (Exception ex) {
	    debugLog.prnEx(ex, "getMembers: ");
	    throw new DirOperationFailed(14360, ex);
	}
	finally {
		LookupService.releaseConnectionLogErrors(dbService);
	    dbService = null;
	}
    }

    private Map retrieveUsersFromDB() throws DirOperationFailed {
		Map usersMap = new HashMap();
		DbService dbService = null;
		
		try {
			dbService = LookupService.getDbService();
			UserStruct[] userStructs = dbService.getAllUsers(tenantId);
			String lowerCaseUserId = null;
				
			for(int i=0; i< userStructs.length; i++) {
				lowerCaseUserId = userStructs[i].userId.toLowerCase();
				usersMap.put(lowerCaseUserId, userStructs[i]);
			}

			return usersMap;
		}catch (Exception ex) {
		    debugLog.prnEx(ex, "retrieveUsersFromDB: ");
		    throw new DirOperationFailed(14361, ex);
		}
		finally {
	    	LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}
    }

	private Map retrieveGroupsFromDB() throws DirOperationFailed {
		Map groupsMap = new HashMap();
		DbService dbService = null;
		
		try {
			dbService = LookupService.getDbService();
			GroupStruct[] groupStructs = dbService.getAllLocalGroups(tenantId);
			String origGroupName = null;
			GroupObject groupObject = null;

			for (int i=0; i < groupStructs.length; i++){
			    origGroupName =  groupStructs[i].name;
			    // Each group costs two recursive database queries, so a full rebuild grows with
			    // the number of groups.
			    groupObject = retrieveGroupDetailsFromDB(origGroupName, groupStructs[i], dbService);
			    // Keyed by lowercase name, matching the lookups in getUserList and getSubGroups.
			    groupsMap.put(origGroupName.toLowerCase(), groupObject);
			}
			
			return groupsMap;
		}catch (Exception ex) {
		    debugLog.prnEx(ex, "retrieveGroupsFromDB: ");
		    throw new DirOperationFailed(14360, ex);
		}
		finally {
	    	LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}
    }

    /**
     * For the given group name, retrieves all users and subgroups that are part of it.
     * This is done recursively.
     */
    private GroupObject retrieveGroupDetailsFromDB(String origGroupName,
	    					GroupStruct groupStruct, DbService dbService)
	throws DirOperationFailed {
		try {
		    // The connection passed in is replaced here by a fresh one from LookupService. Only
		    // that fresh one is released in the finally block, so the caller keeps and releases
		    // its own.
		    dbService = LookupService.getDbService();
		    UserStruct[] groupUsers = dbService.getRecursiveUsersForGroup(origGroupName, tenantId);
		    List grpUsrsList = new ArrayList();
	
		    // A null result counts as no members.
		    if(groupUsers != null) {
			for (int j = 0; j < groupUsers.length; j++) {
			    // Duplicate user ids from the recursive query are dropped, keeping first-seen
			    // order. contains is linear, so this is quadratic in the member count.
			    if (!grpUsrsList.contains(groupUsers[j].userId)){
			    	grpUsrsList.add(groupUsers[j].userId);
			    }
			}
		    }
	
		    GroupStruct[] subGroups = dbService.getRecursiveSubGroups(origGroupName, tenantId);
	
		    List subGrpsList = new ArrayList();
	
		    if (subGroups != null) {
			for (int j = 0; j < subGroups.length; j++) {
			    if (!subGrpsList.contains(subGroups[j].name)) {
			    	subGrpsList.add(subGroups[j].name);
			    }
			}
		    }
	
		    GroupObject groupObject = new GroupObject(origGroupName,
			    grpUsrsList, subGrpsList, groupStruct, tenantId);
	
		    return groupObject;
		}catch (Exception ex) {

		    DirOperationFailed dof = new DirOperationFailed(
			    14387, ex);
	
		    // The group name is attached as parameter 0 of error 14387.
		    dof.setParam(0, origGroupName);
	
		    debugLog.prnEx(dof, "retrieveGroupDetailsFromDB: " + dof.getMessage());
	
		    throw dof;
		}
		finally {
	    	LookupService.releaseConnectionLogErrors(dbService);
		}
    }

    /**
     * Get list of subgroups for a given group.
     * @param groupName - name of the group. For null or an action agent name an empty array is returned.
     *
     * @return - the sorted names of all subgroups of the group, or null if the group does not exist.
     */
    public String[] getSubGroups(String groupName) throws DirOperationFailed {

	DbService dbService = null;
	GroupObject groupObj = null;

	boolean updateGroupCache = false;
	// initialize empty for first null check
	String[] subGroups = new String[0];

	try {
	    // If Action Agents are used, the method should return an empty group.
	    if(groupName == null || groupName.trim().startsWith("@")) {
	        return subGroups;
	    }

	    // trim surrounding blanks and convert to lowercase before comparison
	    String lowerCaseGroupName = groupName.trim().toLowerCase();

	    if (getLDAPGroupCacheAgeSec() > 0) {
		    // avoid dirty read in new threads at the time
		    // of population of the groupCache.
		    // population of the cache is mutually exclusive
		    // with the retrieval for a particular group.
		    if (iFlowGroupsMap == null) {
				initCache(USERSANDGROUPS);
		    }
		    synchronized (iFlowGroupsMap) {

		    // check if cache is null. if yes, this is because
		    // initialization has not been done. populate it now itself
		    // without spawning a separate thread
			if (iFlowGroupsMap == null) {
				initCache(USERSANDGROUPS);
			}
	
			// retrieve and check details of the group from cache
			groupObj = (GroupObject) iFlowGroupsMap.get(lowerCaseGroupName);
	
			if (DebugLog.TRACE_INF) {
			    debugLog.prn("getSubGroups(" + lowerCaseGroupName
				    + ") found this in the cache:" + groupObj);
			}
	
			if (groupObj != null && groupObj.hasExpired()) {
			    iFlowGroupsMap.remove(lowerCaseGroupName);
	
			    groupObj = null;
			    updateGroupCache = true;
	
			    if (DebugLog.TRACE_INF) {
				debugLog.prn("getSubGroups(" + lowerCaseGroupName
					+ "). Cached entry too old.");
			    }
			}
		    }
		}

	    // group not found in the cache or caching disabled:
	    // retrieve the details from the database
		if (groupObj == null) {
	
			// get a connection as we need to retrieve the details from the DB
			dbService = LookupService.getDbService();
	
			// Get group without case sensitivity
			GroupStruct groupStruct = dbService.getGroup(lowerCaseGroupName,
				tenantId, false);
	
			//Check if the group is a local or imported group
			if (groupStruct == null) {
			    // if not local group look for mappings.
			    if (dbService.hasMapping(lowerCaseGroupName, tenantId)) {
				    // the group has a mapping so retrieve details from DB
				    groupObj = retrieveGroupDetailsFromDB(lowerCaseGroupName,
					    null, dbService);
			    }
			} else {
			    // we have retrieved the group from DB, now get all the
			    // associated details from the DB
			    groupObj = retrieveGroupDetailsFromDB(groupStruct.name,
				    groupStruct, dbService);
			}
		}
	
		if (groupObj == null)
		    return null;

		if (updateGroupCache) {
			// we have retrieved the details from the DB. update the
			// cache for future references synchronized to prevent
			// a thread from updating the cache settings while it is
			// being used by the earlier block. update should be guarded
			// though the possibilities for both executing simultaneously
			// is practically nil.
		    synchronized (iFlowGroupsMap) {
		    	iFlowGroupsMap.put(lowerCaseGroupName, groupObj);
		    	debugLog.prn("getSubGroups(" + lowerCaseGroupName
				    + "). Cached entry updated.");
		    }
		}

		List subGroupsList = groupObj.subGroups;

		// build the array from the list in the group object
		subGroups = (String[]) subGroupsList
		    .toArray(new String[subGroupsList.size()]);

		Arrays.sort(subGroups);
		return subGroups;
	
	} catch (Exception ex) {
	    // log error
	    DirOperationFailed dof = new DirOperationFailed(
		    14387, ex);
	
	    // The name is attached to the error as passed in, untrimmed.
	    dof.setParam(0, groupName);
	    debugLog.prnEx(dof, "getSubGroups: "
		    + dof.getMessage());
	    throw dof;
	} finally {
		LookupService.releaseConnectionLogErrors(dbService);
	    dbService = null;
	}
    }

    /**
     * Update the cached value of group memberships.
     */
    public void updateGroupCache(String groupName, int operationType)
	    throws DirOperationFailed {

	try {

	    // The group name and operation type do not narrow the update: the whole group cache is
	    // reloaded. Nothing happens when caching is off or the cache was never built.
	    if (getLDAPGroupCacheAgeSec() > 0 && iFlowGroupsMap != null) {

	    	synchronized (iFlowGroupsMap) {
		    initCache(GROUPS);
		}
	    }


	} catch (Exception ex) {
	    debugLog.prnEx(ex, "updateGroupCache: ");
	    throw new DirOperationFailed(14388, ex);
	}

    }

    /**
     * Update the cached value of user.
     */
    public void updateUserCache(String userId, int operationType)
	    throws DirOperationFailed {

    	DbService dbService = null;

    	try {

    		// A null userId fails here and is reported as error 14388.
    		String lowerCaseUserId = userId.toLowerCase();

    		if (getLDAPGroupCacheAgeSec() > 0 && iFlowUsersMap != null) {

    			synchronized (this) {
    				// 1 removes the user and 0 adds or replaces it from the database; any other
    				// value leaves the cache unchanged. With 0, a user absent from the database is
    				// not removed.
    				if (operationType == 1){
    					// if user has to be deleted.
    					if (iFlowUsersMap.containsKey(lowerCaseUserId)){
    						iFlowUsersMap.remove(lowerCaseUserId);
    					}
    				}else if (operationType == 0){
    					// add or refresh the user in the cache if it exists in the database.

    					dbService = LookupService.getDbService();
    					UserStruct userStruct = dbService.getUser(lowerCaseUserId, tenantId, false);

    					if (userStruct != null) {
    						// user exists in database, get it into the cache
    						if (iFlowUsersMap.containsKey(lowerCaseUserId)) {
    							iFlowUsersMap.remove(lowerCaseUserId);
    						}
    						iFlowUsersMap.put(lowerCaseUserId, userStruct);
    					}
    				}

    			}
    		}
    		
    	}catch (Exception ex) {
    		debugLog.prnEx(ex, "updateUserCache: ");
    		throw new DirOperationFailed(14388, ex);
    	}
    	finally {
    		LookupService.releaseConnectionLogErrors(dbService);
    		dbService = null;
    	}

    }

    /**
     * Static inner class to hold details of all groups
     */
    static class GroupObject {
		String origGroupName;
		List groupUsers;
		List subGroups;
		GroupStruct groupStruct;

		/**
		 * Set only at construction, so a refreshed entry is a new GroupObject rather than an
		 * updated one.
		 */
		private long cacheTimestamp;
		private long tenantId;
	
		public GroupObject() {
		    origGroupName = new String();
		    groupUsers = new ArrayList();
		    subGroups = new ArrayList();
		    groupStruct = new GroupStruct();
		    // set the current time as the creation time of the object
		    cacheTimestamp = System.currentTimeMillis();
		    tenantId = -1;
		}
	
		public GroupObject(String orignalName, List grpUsers,
			List subGrps, GroupStruct struct, long tenantId) {
			
		    origGroupName = orignalName;
		    groupUsers = grpUsers;
		    subGroups = subGrps;
		    groupStruct = struct;
		    // set the current time as the creation time of the object
		    cacheTimestamp = System.currentTimeMillis();
		    this.tenantId = tenantId;
		}
	
		/**
		 * Checks if the cache object has become too old
		 * and needs to be repopulated
	     */
		public boolean hasExpired(){
			// Same rule as getLDAPGroupCacheAgeSec: -1, which the no-argument constructor sets,
			// means a fixed 3600 seconds.
			int cacheAgeSec = 0;
			if(tenantId == -1) {
				cacheAgeSec = Integer.parseInt("3600");
			}else {
			    cacheAgeSec = TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId);
			}

			// if current time is greater than x from cachetimestamp (in milliseconds) multiplied,
			// then the cache has expired
			if (cacheAgeSec>0 && (System.currentTimeMillis() - cacheTimestamp) > (cacheAgeSec * 1000L)){
				return true;
			}

			return false;
	    }
    }

    public synchronized void createUserProfile( String key,
	    AttributeData[] attrList ) throws RemoteException, DirOperationFailed
    {
    	debugLog.prn(2, "createUserProfile(): Started");

		// Check if an entry is required in the user profile table.
		// If the tenant requires no attributes with local option we can
		// conclude that no entry in the user profile table is required.
		ArrayList reqUserAttr = this.getMyRequiredUserAttributeList();
		// With no required local attributes, the method returns before any check, so even an
		// action-agent key or an unknown user succeeds without writing anything.
		if( reqUserAttr.size() == 0 ) {
		    debugLog.prn(2, "createUserProfile(): Completed : not write to DB");
			return;
		}
	
		DbService dbs = null;
		try {

			// Check is the call is for an Action Agent
		    if ( key != null && key.startsWith("@") ) {
		    	// Thrown inside the try, so the caller sees it wrapped as error 19013.
		    	throw new DirOperationFailed(14310, key);
		    }
	
			if (TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				if (!checkIfUserExists(key)){
					DirOperationFailed dof = new DirOperationFailed(14377);
					dof.setParam(0,key);
					debugLog.prnEx(dof, "createUserProfile: " + dof.getMessage());
					throw dof;
				}
			}

			validateAttributeData(attrList);
			
			dbs = LookupService.getDbService();
	
			// Check what values need to be written to database.
			AttributeData [] reqAttrList = new AttributeData[reqUserAttr.size()];
	
			// There is one entry per required attribute, in the tenant's order. Required
			// attributes not supplied are written with an empty type and no values, and supplied
			// attributes that are not required are dropped.
			for ( int i = 0; i < reqUserAttr.size(); i++ ) {
			    String name = (String)reqUserAttr.get(i);
			    reqAttrList[i] = new AttributeData(name, "", new String[0]);
		
			    for ( int j = 0; j < attrList.length; j++ ) {
					// Names match ignoring case. If attrList names an attribute twice, the later
					// one wins.
					if ( attrList[j].Name.equalsIgnoreCase(name) ) {
					    reqAttrList[i].Type = attrList[j].Type;
					    reqAttrList[i].setValues(attrList[j].getValues());
					}
			    }
			}
	
			UserProfileStruct newUserProfileStruct = getUserProfileStruct( key, reqAttrList, tenantId );
			UserProfileStruct userProfile = dbs.getUserProfile( key, tenantId );
	
			// Insert when no profile row exists yet; otherwise overwrite the row with the required
			// attributes.
			if ( userProfile == null ) {
			    dbs.createUserProfile( newUserProfileStruct );
			} else {
			    dbs.updateUserProfile( newUserProfileStruct );
			}
			
		} catch ( Exception ex ) {
	    	DirOperationFailed dof = new DirOperationFailed( 19013, ex );
			debugLog.prnEx( dof, "createUserProfile: " + dof.getMessage() );
		    throw dof;
		} finally {
			LookupService.releaseConnectionLogErrors(dbs);
		    dbs = null;
		}
		debugLog.prn(2, "createUserProfile(): Completed");
    }
	
    public AttributeData[] getUserProfile( String key ) throws RemoteException, DirOperationFailed {
	
        debugLog.prn(2, "getUserProfile(): Started");
		DbService dbService = null;
	
		// Check what data entries in the user profile table are needed
		ArrayList reqUserAttr = this.getMyRequiredUserAttributeList();
		if( reqUserAttr.size() == 0 ) {
		    debugLog.prn(2, "getUserProfile(): Completed : empty array");
			return new AttributeData[0];
		}

		try {
	
        	// Check is the call is for an Action Agent.
		    // and return an empty array.
		    if ( key != null && key.startsWith("@") ) {
		        debugLog.prn(2, "getUserProfile(): Completed");
				return new AttributeData[0];
		    }
	
		    // Fail if the user store is active and the user does not exist.
			if (TenantEnvironment.isIBPMUserStoreActive(tenantId)){
				if (!checkIfUserExists(key)){
					DirOperationFailed dof = new DirOperationFailed(14377);
					dof.setParam(0,key);
					debugLog.prnEx(dof, "getUserProfile: " + dof.getMessage());
					throw dof;
				}
			}

		    dbService = LookupService.getDbService();
	
		    UserProfileStruct userProfile = dbService.getUserProfile( key, tenantId );
	
		    AttributeData [] attributeList = new AttributeData[reqUserAttr.size()];
	
		    // Check what attributes are needs to create.
		    for ( int i = 0; i < reqUserAttr.size(); i++ ) {
				String name = (String)reqUserAttr.get(i);
				attributeList [i] = new AttributeData();
				attributeList [i].Name = name;
				// Type starts as the attribute name and is replaced by the stored field name when
				// the profile has that field.
				attributeList [i].Type = name;
				attributeList [i].setValues(new String[0]);
		    }
	
		    // Fill the attribute values if userProfileStruct is not null
		    // Create a new entry in case userProfileStruct is null.
		    if ( userProfile != null ) {
				for ( int i = 0; i < attributeList.length; i++ ) {
				    for ( int j = 0; j < userProfile.profile.length; j++ ) {
						if ( attributeList[i].Name.equalsIgnoreCase(userProfile.profile[j].fieldName) ) {
						    attributeList [i].Type  = new String(userProfile.profile[j].fieldName);
						    // A values array takes precedence over the single value. With neither,
						    // the attribute has no values.
						    if ( userProfile.profile[j].values != null ) {
						        attributeList [i].setValues(userProfile.profile[j].values);
						    } else if ( userProfile.profile[j].value != null ){
						    	attributeList [i].setValues(userProfile.profile[j].value);
						    } else {
						        attributeList [i].setValues(new String[0]);
						    }
						}
				    }
				}
	
				return attributeList;
		    } else {
				if ( DebugLog.TRACE_INF ) {
				    debugLog.prn("getUserProfile(): UserProfile for not found in the database");
				}
	
				// Create an empty profile
				this.createUserProfile( key, attributeList );
		    }
            debugLog.prn(2, "getUserProfile(): Completed");
		    return attributeList;
	
		}  catch ( Exception ex ) {
	    	DirOperationFailed dof = new DirOperationFailed( 19014, ex );
		    debugLog.prnEx( dof, "getUserProfile: " );
	    	throw dof;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}	
    }

    public synchronized void updateUserProfile( String key, AttributeData[] attrList ) throws RemoteException, DirOperationFailed {

		debugLog.prn(2, "updateUserProfile(): Started");

        DbService dbService = null;

	    try {

		// Check is the call is for an Action Agent.
	    if ( key != null && key.startsWith("@") ) {
	    	throw new DirOperationFailed(14310, key);
	    }

		if (TenantEnvironment.isIBPMUserStoreActive(tenantId)){
			if (!checkIfUserExists(key)){
				DirOperationFailed dof = new DirOperationFailed(14377);
				dof.setParam(0,key);
				debugLog.prnEx(dof, "updateUserProfile: " + dof.getMessage());
				throw dof;
			}
		}

		// If the user store is not active, check against TenantEnvironment.getAttributesWithLocalOption
		// to see what data entries in the user profile table will be persistent.
		// Updates to attributes with empty "local option" will be ignored. 
   		AttributeData [] atts = null;
   		// Without the user store, only attributes whose exact name has the local option are kept;
   		// with it, the list passes through unfiltered. createUserProfile instead keeps only
   		// required attributes and matches names ignoring case.
   		if(!TenantEnvironment.isIBPMUserStoreActive(tenantId)){
   			Vector v = new Vector();
   			for(int i=0;i<attrList.length;i++){
   				HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
   				if(attributesWithLocalOption.get(attrList[i].Name) != null) {
   					v.add(attrList[i]);
   				}
   			}
   			atts = new AttributeData[v.size()];
   			v.copyInto(atts);
   		} else {
   			atts = attrList;
   		}

   		validateAttributeData(atts);

        dbService = LookupService.getDbService();

        // Create a UserProfileStruct and update to DB.
        UserProfileStruct userProfile = getUserProfileStruct( key, atts, tenantId );
        // Always an update, never an insert, even when no profile row exists.
        dbService.updateUserProfile( userProfile );

	    }  catch ( Exception ex ) {
	    DirOperationFailed dof = new DirOperationFailed( 19015, ex );
	    debugLog.prnEx(dof, "updateUserProfile: " + dof.getMessage());
	    throw dof;
	}finally{
		LookupService.releaseConnectionLogErrors(dbService);
	    dbService = null;
	}
	debugLog.prn( 2, "updateUserProfile(): Completed" );
    }

    public synchronized void deleteUserProfile( String key ) throws RemoteException, DirOperationFailed {

		debugLog.prn(2, "deleteUserProfile(): Started");

        DbService dbService = null;

        try {
	
    	    // Check is the call is for an Action Agent.
    	    if ( key != null && key.startsWith("@") ) {
    	    	throw new DirOperationFailed(14310, key);
    	    }

    		if (TenantEnvironment.isIBPMUserStoreActive(tenantId)){
    			if (!checkIfUserExists(key)){
    				DirOperationFailed dof = new DirOperationFailed(14377);
    				dof.setParam(0,key);
    				debugLog.prnEx(dof, "deleteUserProfile: " + dof.getMessage());
    				throw dof;
    			}
    		}
	
    		dbService = LookupService.getDbService();
    		dbService.deleteUserProfile( key, tenantId);

	    }  catch ( Exception ex ) {
	    DirOperationFailed dof = new DirOperationFailed( 19009, ex );
	    debugLog.prnEx(dof, "deleteUserProfile: "
		    + dof.getMessage());
	    throw dof;
	}finally{
		LookupService.releaseConnectionLogErrors(dbService);
	    dbService = null;
	}
	debugLog.prn( 2, "deleteUserProfile(): Completed" );
    }
	
	// **************************************************************
	// Function which returns an array of allowed directories for
	// particular user.
	// *****************************************************************
    public String[] getUserDirectories(String user) throws RemoteException, DirOperationFailed {
    	return getUserDirectories(user, true);
    }

    /**
     * For the given user, gets the dms directories from database
     * @param user user for which to get the directories
     * @param checkUserExists if true, check that the user exists and throw an exception if not
     * @return String array with the dms directories for the user
     * @throws DirOperationFailed when user id does not exist
     */
    public String[] getUserDirectories(String user, boolean checkUserExists)
    	throws RemoteException, DirOperationFailed {

		DbService dbService = null;
		String[] userDirs = null;
	
		try {

			// The one-argument overload always checks existence. Pass false to read the profile of
			// a user who may not be in the store.
			if (checkUserExists==true){
				if (!checkIfUserExists(user)){
					DirOperationFailed dof = new DirOperationFailed(14377);
					dof.setParam(0,user);
					debugLog.prnEx(dof, "getUserDirectories: " + dof.getMessage());
					throw dof;
				}
			}

			dbService = LookupService.getDbService();
	
			UserProfileStruct userProfile = dbService.getUserProfile(user, tenantId);
	
			if (userProfile != null) {
	    		for (int i = 0; i < userProfile.profile.length; i++) {
	    			// The field name is matched exactly, and a later "dmsdir" element overrides an
	    			// earlier one. A missing profile, a missing element or a blank value all leave
	    			// the result null.
	    			if(userProfile.profile[i].fieldName.equals("dmsdir")) {
	    			    if (userProfile.profile[i].values != null) {
	    					 userDirs = userProfile.profile[i].values;
	    			    } else {
	    					 String attrVal = userProfile.profile[i].value;
	    					 if (attrVal != null && attrVal.trim().length() != 0) {
	    					     StringTokenizer st = new StringTokenizer(attrVal, ",");
	    					     // countTokens is 0 only when the value holds nothing but commas,
	    					     // such as ",,", and then the whole raw string becomes the single
	    					     // directory. Otherwise "a,b" gives {"a","b"}. Tokens are not
	    					     // trimmed, so "a, b" gives {"a"," b"}.
	    					     if (st.countTokens() == 0) {
	    					    	 userDirs = new String[1];
	    					    	 userDirs[0] = attrVal;
	    					     } else {
	    					    	 userDirs = new String[st.countTokens()];
	    					    	 int count = 0;
	    					    	 while ( st.hasMoreTokens() ) {
	    					    		 userDirs[count] = st.nextToken();
	    					    		 count++;
	    					    	 }
	    					     }
	    					 }
	    			    }
	    			 }
	    		}
			}
	    } catch (Exception ex) {
		    DirOperationFailed dof = new DirOperationFailed(18403,ex );
		    debugLog.prnEx(dof, "getUserDirectories: "
			    + dof.getMessage());
		    throw dof;
		} finally {
			LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}

		return userDirs;
    }

    private boolean checkIfUserExists(String userId) throws DirOperationFailed, RemoteException {
		DbService dbService = null;

		try{

			// With caching on, the user cache is refreshed here if expired, which also rebuilds
			// the group cache.
			if (getLDAPGroupCacheAgeSec() > 0) {

		    	synchronized(this) {
					boolean resetUserCache = false;
					// has cache been populated in the last x hours? x in seconds, multiplied to get millisecs
					// groupsCacheAgeSec could have changed since
					if ((System.currentTimeMillis() - groupsCacheAgeSec) > (getLDAPGroupCacheAgeSec() * 1000L)){
						resetUserCache = true;
					}
					if (iFlowUsersMap == null ||  resetUserCache){
						if (DebugLog.TRACE_INF) {
							debugLog.prn("checkIfUserExists(): Cache has Expired, resetting the cache from database");
						}

						// repopulate cache. entire block is initialised in this method.
						initCache(USERSANDGROUPS);
					}

					Iterator origNamesIter = iFlowUsersMap.keySet().iterator();
					String origName;
					while(origNamesIter.hasNext()) {
						origName = (String)origNamesIter.next();
						// Matching ignores case. The scan visits each cached key until it finds a
						// match.
						if(userId.toLowerCase().equalsIgnoreCase(origName)) {
							return true;
						}
					}

					return false;
				}
		    }else {
				dbService = LookupService.getDbService();
				// With caching off, the user is looked up in the database on every call.
				UserStruct userStruct = dbService.getUser(userId, tenantId, false);

				if (userStruct != null) {
					// user exists in database
					return true;
				}
				return false;
		    }
		}catch(Exception ex){
			debugLog.prnEx(ex, "checkIfUserExists: ");
			throw new DirOperationFailed(18834, ex);
		}
	    finally {
		    LookupService.releaseConnectionLogErrors(dbService);
		    dbService = null;
		}
    }

    private UserProfileStruct getUserProfileStruct( String key, AttributeData[] attrList, long tenantId ) {
        UserProfileStruct userProfile = new UserProfileStruct();
    	// A null key fails here with a NullPointerException, which the callers wrap.
    	userProfile.userProfileId = new String(key);
    	userProfile.tenantId = tenantId;
    
    	// One element per attribute, in input order; only the values array is set on each element.
    	ProfileElementStruct[] profileElements = new ProfileElementStruct[attrList.length];
    	for ( int i = 0; i < attrList.length; i++ ) {
    	    profileElements[i] = new ProfileElementStruct();
    	    profileElements[i].fieldName = new String(attrList[i].Name);
    	    profileElements[i].values = attrList[i].getValues();
    	}
    	userProfile.profile = profileElements;
    	return userProfile;
        }

    private void validateAttributeData(AttributeData [] attrList) throws RemoteException, DirOperationFailed {

        boolean isDmsSet = false;
        String [] valueList = null;

        // if attribute "dmsdir" is not enabled as attribute, no validation needs to be made
        HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
        // Validation and directory creation happen only when "dmsdir" has the local option for
        // this tenant.
        if(attributesWithLocalOption.get("dmsdir") == null) {
            return;
        }

        // get the 'dmsdir' attribute from list
	    for(int i = 0; i < attrList.length; i++){
		    // The name is matched with exact case. If several "dmsdir" entries are present, the
		    // last one is validated.
		    if(attrList[i].Name.equals("dmsdir")){
		        valueList = attrList[i].getValues();
		    }
	    }

		String[] root = SystemEnvironment.getDmsRootDirectories(tenantId);

		// Code for supporting multiple dms dir
		if (valueList != null && valueList.length != 0) {

			for (int i = 0; i < valueList.length; i++) {

				String dmsPath = null;
				isDmsSet = false;

				// Blank entries are skipped: they are neither checked against the roots nor
				// created.
				if (valueList[i] != null && valueList[i].trim().length() != 0) {
					dmsPath = valueList[i];
					// normalize path separators
					dmsPath = dmsPath.replace('\\', '/');

					//if dmsPath does not start with root directory then do not allow user to be created
					for (int j = 0; j < root.length; j++) {
						// The prefix test alone would accept "/dms2/x" or "/dms/../etc" for root
						// "/dms", so isWithinRoot also compares canonical paths.
						if (dmsPath.startsWith(root[j]) && isWithinRoot(dmsPath, root[j])) {
							isDmsSet = true;
							break;
						}
					}

					if (!isDmsSet) {
						DirOperationFailed dof = new DirOperationFailed(19611);
						// The error carries all configured roots as its parameters.
						dof.setParams(root);
						debugLog.prnEx(dof, "validateAttributeData: ");
						throw dof;
					}
				}

				if (dmsPath != null) {
					if (DebugLog.TRACE_INF) {
						debugLog.prn("validateAttributeData(): DMS directory to be created for this User is: "+dmsPath);
					}

					// Directories are created during validation, before any profile row is
					// written, so they stay on disk if the later database write fails.
					File file = new File(dmsPath);
					if (!file.isDirectory()) {
						boolean bol = file.mkdirs();
						if (!bol) {
			    			DirOperationFailed dof = new DirOperationFailed(14610);
			    			debugLog.prnEx(dof, "validateAttributeData: ");
			    			throw dof;
						}
					}

					// create the matching QuickForms directory next to FormsRepository
					int startPos = dmsPath.indexOf("FormsRepository");
					if (startPos != -1) {
						StringBuffer quickFormsSb = new StringBuffer();
						quickFormsSb.append(dmsPath.substring(0, startPos));
						quickFormsSb.append("QuickForms");
						// 15 is the length of "FormsRepository", and only its first occurrence is
						// swapped. For example, "/dms/FormsRepository/u1" becomes
						// "/dms/QuickForms/u1".
						quickFormsSb.append(dmsPath.substring(startPos+15));

						File quickFormsPath = new File(quickFormsSb.toString());
						if (!quickFormsPath.isDirectory()) {
							// mkdir creates only the last path level and its result is not
							// checked, so a missing parent leaves QuickForms uncreated without an
							// error.
							quickFormsPath.mkdir();
						}
					}
				}
			}
		}
	}

	/**
	 * Checks whether the resolved path lies in the resolved root directory.
	 */
	private static boolean isWithinRoot(String path, String root) {
		try {
			// Canonical paths resolve "." and ".." segments and symbolic links. If resolution
			// fails, the path counts as outside the root.
			String rootPath = new File(root).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			if (filePath.equals(rootPath)) {
				return true;
			}
			// The separator is appended so that a sibling sharing the prefix is rejected, such as
			// "/data/dms2" against root "/data/dms". An exact match was already accepted above.
			if (!rootPath.endsWith(File.separator)) {
				rootPath = rootPath + File.separator;
			}
			return filePath.startsWith(rootPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the attribute list for the current tenant which is required to be stored in the 
	 * user profile of the local DB and for which the local option is selected.
	 * 
	 * @return the attribute list for the current tenant which is required to be stored in the 
	 * user profile of the local DB and for which the local option is selected
	 */
	private ArrayList getMyRequiredUserAttributeList(){
	    // Keeps the tenant's order of required attributes and drops those without the local
	    // option.
	    ArrayList result = new ArrayList();
	    ArrayList reqUserAttr = TenantEnvironment.getRequiredUserAttributes(tenantId);
	    for(int i=0; i<reqUserAttr.size(); i++){
	    	String name = (String) reqUserAttr.get(i);
	    	HashMap attributesWithLocalOption = TenantEnvironment.getAttributesWithLocalOption(tenantId);
	    	if(attributesWithLocalOption.get(name) != null)
	    		result.add(name);
	    }
	    return result;
	}

}
