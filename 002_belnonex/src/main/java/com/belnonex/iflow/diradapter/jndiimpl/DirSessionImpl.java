package com.belnonex.iflow.diradapter.jndiimpl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.common.exceptions.ForeignException;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.intf.AdapterHost;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

public class DirSessionImpl implements DirSession {

  public static final DebugLog debugLog = new DebugLog("DirSessionImpl");

  private DirContext ctx = null;
  private Hashtable iFlowUsersTable;
  private Hashtable iFlowGroupsTable;
  private Hashtable userProfileCache;
  private Hashtable iFlowCaseSensitiveUsersTable;

  private static final int USERS = 0;
  private static final int GROUPS = 1;
  private static final int USERSANDGROUPS = 2;

  private long groupsCacheAgeSec = System.currentTimeMillis();  // set current time/date as the first time
  private long tenantId = 0;
  
  private static final String ATTRNAME_CN = "cn";

  // Set per tenant in initEnvVar
  public String INITCTX;
  public String MY_SERVICE ;
  public String PEOPLE_SEARCHBASE;
  public String GROUP_SEARCHBASE;
  public String[] PEOPLE_SEARCHBASE_LIST;
  public String[] GROUP_SEARCHBASE_LIST;
  public String MGR_DN;
  public String MGR_PW;

  private synchronized void initCache(int userOrGroups) throws DirOperationFailed {
    debugLog.prn(2, "initCache(" + userOrGroups + "): Started" );

    /*------------------
     * (Re)Initialise the Caches
     *------------------*/
    if ((userOrGroups == USERS) || (userOrGroups == USERSANDGROUPS)) {
      if (iFlowUsersTable == null) {
        iFlowUsersTable = new Hashtable();
      } else {
        iFlowUsersTable.clear();
      }

      if (iFlowCaseSensitiveUsersTable == null) {
        iFlowCaseSensitiveUsersTable = new Hashtable();
      } else {
        iFlowCaseSensitiveUsersTable.clear();
      }
    }

    if ((userOrGroups == GROUPS) || (userOrGroups == USERSANDGROUPS)) {
      if (iFlowGroupsTable == null) {
        iFlowGroupsTable = new Hashtable();
      } else {
        iFlowGroupsTable.clear();
      }
    }
  
    if (userProfileCache == null) {
      userProfileCache = new Hashtable();
    } else {
      userProfileCache.clear();
    }

    // initialize the ctx.
    ctx = null;
    
    /*--------------------------------
     * populate the Users and/or Groups cache
     *-------------------------------*/
    populateUsersGroups(userOrGroups);

    debugLog.prn(2, "initCache(): Completed" );    
  }


  /** Initialize the Directory Session
   * 
   * @param host      the AdapterHost obj
   */
  public DirSessionImpl(AdapterHost host) throws DirOperationFailed {
    tenantId = host.getTenantId();
    initEnvVar();
    
    /*-----------------------------------
     * Load the cache if it has not been loaded yet
     *-----------------------------------*/
    if (iFlowUsersTable == null) {
      initCache(USERSANDGROUPS);
    }
  }


  /* initialize the constants */
  public void initEnvVar() {

    /*------------------------------
     * Initialize Env for Multi Tenant
     *------------------------------*/
    INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
    MY_SERVICE = TenantEnvironment.getLDAPServer(tenantId);
    PEOPLE_SEARCHBASE = new StringBuffer().append(TenantEnvironment.getLDAPPeople(tenantId)).append(",").append(TenantEnvironment.getLDAPDBSuffix(tenantId)).toString();
    GROUP_SEARCHBASE = new StringBuffer().append(TenantEnvironment.getLDAPGroups(tenantId)).append(",").append(TenantEnvironment.getLDAPDBSuffix(tenantId)).toString();
    PEOPLE_SEARCHBASE_LIST = genratePeopleSearchBaseList();
    GROUP_SEARCHBASE_LIST = genrateGroupSearchBaseList();
    MGR_DN = getSecurityPrincipal();
    MGR_PW = TenantEnvironment.getLDAPAccessUserPassword(tenantId);
  }


  private String getSecurityPrincipal(){
     String securityPrincipal;
     
     // check whether the LDAPAccessUserID is DN, By looking for ','
     if(TenantEnvironment.getLDAPAccessUserID(tenantId).indexOf(",") != -1) {
        securityPrincipal = TenantEnvironment.getLDAPAccessUserID(tenantId);
     } else {
       if(TenantEnvironment.getDirService(tenantId) == BaseSystemEnvironment.DIRECTORY_AD) { 
          securityPrincipal = new StringBuffer().append(TenantEnvironment.getLDAPAccessUserID(tenantId)).append("@").append(new DomainName().getDomainString(TenantEnvironment.getLDAPDBSuffix(tenantId))).toString();
       } else {
        securityPrincipal = new StringBuffer().append(TenantEnvironment.getLDAPuid(tenantId)).append("=").append(TenantEnvironment.getLDAPAccessUserID(tenantId)).append(",").append(PEOPLE_SEARCHBASE_LIST[0]).toString();
       }   
     }
     
     return securityPrincipal;
  }
   /* Split the comma-separated people search bases into a list, each with the DB suffix appended */
  private String[] genratePeopleSearchBaseList(){
     String[] list = new String[0];
    if(TenantEnvironment.getLDAPPeople(tenantId) != null){  
       StringTokenizer st = new StringTokenizer(TenantEnvironment.getLDAPPeople(tenantId),",");
       list = new String[st.countTokens()];
       int i = 0;
       while (st.hasMoreTokens()) {
          list[i] = new StringBuffer().append(st.nextToken().trim()).append(",").append(TenantEnvironment.getLDAPDBSuffix(tenantId)).toString();
          i++;
        }
    }
     return list;
  }
  
  private String[] genrateGroupSearchBaseList(){
     String[] list = new String[0];
   if(TenantEnvironment.getLDAPGroups(tenantId) != null){  
       StringTokenizer st = new StringTokenizer(TenantEnvironment.getLDAPGroups(tenantId),",");
       list = new String[st.countTokens()];
       int i = 0;
       while (st.hasMoreTokens()) {
          list[i] = new StringBuffer().append(st.nextToken().trim()).append(",").append(TenantEnvironment.getLDAPDBSuffix(tenantId)).toString();
          i++;
        }
     }
     return list;
  }

  /*----------------------------------------------------------------------
   * getUserList()
   *-------------------------------------------------------------------
   * [Description]
   *         Gets a list of users that are members of the specified group
   * 
   * [Input]
   *         groupName - Group name (If groupName begins with '@', the
   *                     groupName is treated as a DMS group
   * [Returns]
   *         String[]
   * 
   *----------------------------------------------------------------------*/
  /**
   * Gets a list of users that are members of the specified group.
   * 
   * @param groupName        name of the LDAP group
   * @return String[]        sorted short names of the group's users, or null if the group is not found
   */  
  public synchronized String[] getUserList(String groupName)
    throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed{

   
    synchronized (this.getClass()) {
      try{
        String[] retUsers;

        if (groupName == null) {
          DirOperationFailed dof = new DirOperationFailed(19511);
          throw dof;
        }
    
        groupName = groupName.trim();

        if (DebugLog.TRACE_INF) {
          debugLog.prn("groupName.trim():getUserList(" + groupName + ")");
        }

        // DMS Groups are passed with one '@' in the front of the name;
        // return the group name itself for them
        if ((groupName != null) && (groupName.startsWith("@"))) {
          return new String[] { groupName }; // Just pass this DMS group name back to the user
        }

        GroupUsers grpUsers = null;
        int i;
        String groupNameMixedCase = groupName;

        if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId) > 0) {
          // contains the users of the grp(s) passed in
          if (iFlowGroupsTable == null) initCache(USERSANDGROUPS); // If the first time then initialise
          groupName = groupName.toLowerCase();
          grpUsers = (GroupUsers) iFlowGroupsTable.get(groupName);

          if (DebugLog.TRACE_INF) {
            debugLog.prn("getUserList(" + groupName + ") found this in the cache:" + grpUsers);
          }

          if (grpUsers != null && grpUsers.hasExpired()) {   // if expired, remove and get latest copy
            iFlowGroupsTable.remove(groupName);
            grpUsers = null;  // force a re-read and this entry to be put back in cache

            if (DebugLog.TRACE_INF) {
              debugLog.prn("getUserList(" + groupName + ") force a re-read. Cached Entry too old;.");
            }
          }
        }

        int usersLen;

        // Group not in the cache: search for it in LDAP
        if (grpUsers==null) {
          ctx = getContext();
          boolean grpFoundInLDAP = false; // assume the worst
          boolean addUsersInCache = true;  
          String searchGrpDn = com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupsDN(tenantId);
          String[]allGrps = null;

          if (DebugLog.TRACE_INF) {
            debugLog.prn("Did not find the group : " + groupNameMixedCase + " in Group Cache. Searching one more time in LDAP");
          }
          if (searchGrpDn.startsWith("ou=") || searchGrpDn.startsWith("OU=")){
             Vector groupsDN =  getPeoplesGroups(searchGrpDn, groupNameMixedCase);
             allGrps = new String[groupsDN.size()];
             groupsDN.toArray(allGrps);
          }else {
            allGrps = getGroupMembersByDN(searchGrpDn, groupNameMixedCase);  
          }

          if( (allGrps != null) && (allGrps.length>0) ) {
            grpFoundInLDAP = true;

            if (DebugLog.TRACE_INF) {
              debugLog.prn(groupNameMixedCase + " Group found in LDAP under Group DN: " + searchGrpDn);
            }
          }
          // try the Groups searchbase Now
          else {
            if ( (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")) ) {
              searchGrpDn = GROUP_SEARCHBASE;
              Vector foundGrpDN =  getPeoplesGroups(searchGrpDn, groupNameMixedCase);            
              if(!foundGrpDN.isEmpty()){
                allGrps = new String[foundGrpDN.size()];
                foundGrpDN.copyInto(allGrps);
                grpFoundInLDAP = true;
                if (DebugLog.TRACE_INF) {
                  debugLog.prn(groupNameMixedCase + " Group found in LDAP under Group DN: " + searchGrpDn);
                }
              }
            }
          }
           
          if (grpFoundInLDAP) {
            if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("no")) {
              String refGrp = allGrps[0].toLowerCase();
              String[] defGroups = GROUP_SEARCHBASE_LIST;
              for(int defs=0; defs < defGroups.length; defs++) {
                String grpSerach = defGroups[defs].toLowerCase();
                if(refGrp.indexOf(grpSerach) != -1 ) {
                  addUsersInCache = false; // Do not add the users of this group in cache
                  break;
                }
              }
            }

            // Got the group in LDAP somewhere; now create an Users from its members. 
            if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId) > 0) {
              retrieveAllGroups(allGrps);               // add the groups to the cache
              grpUsers = (GroupUsers) iFlowGroupsTable.get(groupName);       // get the users of unknown group
            }
            if (grpUsers == null) {
              for(i=0; i<allGrps.length; i++) {
                String grpDN = allGrps[i];
                String origGrpName = getMemberName(grpDN);  // User Name as stored in Users cache
                Vector topGrps = new Vector(1);    // top level group
                topGrps.addElement(grpDN);
                grpUsers = retrieveRecGrpUsers(topGrps);     // get back users of this Group
                grpUsers.origGroupName = origGrpName;        // save the orig group name for no cache access later to this one grp
              } 
            }


            usersLen = grpUsers.shortUserName.size();
            retUsers = new String[usersLen];       // Allocate a String array big enough
            for (i=0; i<usersLen; i++) {
              String userName = (String)grpUsers.shortUserName.elementAt(i);
              String lowerCaseUserName = userName.toLowerCase();         // User Name as stored in Users cache

              if (iFlowUsersTable.containsKey(lowerCaseUserName)==false) {
                if (addUsersInCache == true) // only stuff groups that aren't default and set up as per org requirements 
                {
                    iFlowUsersTable.put(lowerCaseUserName, grpUsers.fullUserDN.elementAt(i));                    // Put new user into cache
                    iFlowCaseSensitiveUsersTable.put(userName, grpUsers.fullUserDN.elementAt(i));
                } 
              }
              retUsers[i] = userName; // return only the short user names in the group
            }
            
            Arrays.sort(retUsers);    // return sorted
            return retUsers;
          }
          else {    // Group could not be found anywhere
            if (DebugLog.TRACE_INF) {
              debugLog.prn(groupNameMixedCase + " Group NOT Found in LDAP.");
            }
            return null;
          }
        }


        // Group(s) known to exist and be in the Groups tree! Return the users for them now
        usersLen = grpUsers.shortUserName.size();

        if (usersLen<0) return null;

        retUsers = new String[usersLen];       // Allocate a String array big enough
        grpUsers.shortUserName.copyInto(retUsers);
        Arrays.sort(retUsers);    // return sorted
        return retUsers;      
      }catch(Exception e){
        DirOperationFailed sof = new DirOperationFailed(14300, e);
        debugLog.prnEx(sof, "getUserList: "+ sof.getMessage());
        throw (sof);
      } finally {
        if (ctx != null) {
          try{
            ctx.close();
            ctx = null;
          } catch (Exception e) {
             DirOperationFailed sof = new DirOperationFailed(14300, e);
              debugLog.prnEx(sof, "getUserList: "+ sof.getMessage());
              throw (sof);
          }
        }
      }
    }
  }

  /*----------------------------------------------------------------------
   * Hook for a 64-bit aware Directory Adapter
   *----------------------------------------------------------------------*/
  /**
   * Gets a list of users that are members of the specified group.
   * Prepared to pass over a 64-bit Task Instance Id to the Client.
   * 
   * @param groupName        name of the LDAP group
   * @param procInstId       ID of the running Process Instance
   * @return String[]        sorted short names of the group's users, or null if the group is not found
   */   
  public synchronized String[]getUserList(String groupName, long procInstId) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {

    synchronized(this.getClass()) {
      return getUserList(groupName); // For now, just call the method without this Id-Info
    }
  }

  /** Gets a list of Groups that are known by the LDAP server.
   *  Only the Groups Cache is re-built, and only if it has expired.
       *
       * @return String[]        list with the Groups
       */
  public synchronized String[] getGroups()
    throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {
    
    synchronized (this.getClass()) {  // Locks out the other methods
      try{
        String[] enumGroup = new String[1];
        enumGroup[0] = "";

        /*---------------------
         * First check if the contents of the Group cache have expired
         *---------------------*/
        if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId) > 0) {

          boolean resetGroupsCache = false;

          if (System.currentTimeMillis() - groupsCacheAgeSec > com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)*1000L ) {
            // Cache has expired
            resetGroupsCache = true;
            groupsCacheAgeSec = System.currentTimeMillis();  // set the groupsCacheAgeSec to new value
          }

          /*---------------------
           * if the groupsTable is null or Cache has expired
           * re-build the cache, get the latest list of Groups from LDAP server 
           *---------------------*/
          if ( (iFlowGroupsTable == null) || (resetGroupsCache) ) {   

            if (DebugLog.TRACE_INF) {
              debugLog.prn("Groups Cache has Expired, retrieve all the groups from LDAP again");
            }

            initCache(GROUPS); 
          } 
        }

        /*----------------------------------------------------------------
         * Return all the names (not DN's) of all Groups found in the Cache.
         * In case the Groups Cache is set to disabled search the
         * Group LDAP tree for groups
         *---------------------------------------------------------------*/ 
        if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId) > 0) {   

          // Get the full list of all Groups found in LDAP under the base DN
          enumGroup = new String[iFlowGroupsTable.size()];

          Enumeration sElements = iFlowGroupsTable.elements();
          int i = 0;

          // now retrieve the original group names 
          while (sElements.hasMoreElements()) {
            GroupUsers group = (GroupUsers)sElements.nextElement();
            enumGroup[i++] = group.origGroupName;   // add the group name that case as it is in the LDAP, 
          }
        }
        else {
          ctx = getContext();
          String[] members = null;

          if (TenantEnvironment.getLDAPGroupsDN(tenantId).startsWith("ou=") || TenantEnvironment.getLDAPGroupsDN(tenantId).startsWith("OU=") ){
            Vector groupsDN =  getPeoplesGroups(TenantEnvironment.getLDAPGroupsDN(tenantId), null );
            members = new String[groupsDN.size()];
            groupsDN.toArray(members);
          }else {
            members = getGroupMembersByDN(TenantEnvironment.getLDAPGroupsDN(tenantId), null);
          }          
          int memLen = (members==null) ? 0 : members.length;
          Vector groupSearch = new Vector(); 
          if(com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")){
             groupSearch = getPeoplesGroups(GROUP_SEARCHBASE,null);
          }
          enumGroup = new String[memLen+groupSearch.size()];
          int i;
         
          for(i=0; i<memLen; i++) {
            enumGroup[i] = getMemberName(members[i]);
           }
          for(int j=0; j<groupSearch.size(); j++) {
            enumGroup[i++] = getMemberName((String)groupSearch.elementAt(j)); 
           }
        }

        Arrays.sort(enumGroup);
        return enumGroup;
      }catch(Exception e){
        DirOperationFailed sof = new DirOperationFailed(18412, e);
        debugLog.prnEx(sof, "getGroups: "+ sof.getMessage());
        throw (sof);
      } finally {
        if (ctx != null) {
          try{
            ctx.close();
            ctx = null;
          } catch (Exception e){
             DirOperationFailed sof = new DirOperationFailed(18412, e);
              debugLog.prnEx(sof, "getGroups: "+ sof.getMessage());
              throw (sof);
          }
        }
      }
    }
  }

  // called a few times, so this centralizes creation
  private DirContext getContext() throws DirOperationFailed {
    if (DebugLog.TRACE_INF) {
      debugLog.prn("getContext");
    }

    DirContext localCtx = null;

    Hashtable destEnv = new Hashtable();
    destEnv.put(Context.INITIAL_CONTEXT_FACTORY, INITCTX);
    destEnv.put(Context.PROVIDER_URL, MY_SERVICE);
   
    destEnv.put(Context.SECURITY_AUTHENTICATION, com.belnonex.iflow.commonee.TenantEnvironment.getLDAPSecurityAuthentication(tenantId));
 
    destEnv.put(Context.SECURITY_PRINCIPAL, MGR_DN);
    destEnv.put(Context.SECURITY_CREDENTIALS, MGR_PW);

    destEnv.put("java.naming.referral", "follow");

    if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPSecurityProtocol(tenantId) != null) {
      destEnv.put("java.naming.security.protocol", com.belnonex.iflow.commonee.TenantEnvironment.getLDAPSecurityProtocol(tenantId));
      System.setProperty("javax.net.ssl.trustStore", com.belnonex.iflow.commonee.TenantEnvironment.getLDAPKeyStore(tenantId));
    }

    try {            
         int dirService = com.belnonex.iflow.commonee.TenantEnvironment.getDirService(tenantId);
         if( (dirService== BaseSystemEnvironment.DIRECTORY_AD) || (dirService == BaseSystemEnvironment.DIRECTORY_JNDI) || (dirService == BaseSystemEnvironment.DIRECTORY_NT)  || (dirService == BaseSystemEnvironment.DIRECTORY_SSX)){
           localCtx = new InitialDirContext(destEnv); 
        }else {
             throw new DirOperationFailed(18826, "DirectoryService: "+String.valueOf(dirService));
        }        
      return (localCtx);
    } catch (Exception e) {
        DirOperationFailed sof = new DirOperationFailed( 18826, e);
        debugLog.prnEx(sof, "getContext: "+ sof.getMessage());
        throw (sof);
    }   
  }


    /** Get the attributes for the given user from the LDAP/AD server
     *
     * @return                       the attributes of the user, of zero length if there are none to read
     * @param userName               the name of the LDAP user
     * @throws java.rmi.RemoteException  if the remote call failed
     * @throws DirOperationFailed    if getting the attributes fails
     */
  public AttributeData[]getUserProfileForUserProfileCache(String userName) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {
    // flush any cached entry
    removeFromUserProfileCache(userName); 
    return getUserProfile(userName);
  }

    /** Get the attributes for the given user from the LDAP/AD server
     *
     * @return                       the attributes of the user, of zero length if there are none to read
     * @param userName               the name of the LDAP user 
     * @throws java.rmi.RemoteException  if the remote call failed
     * @throws DirOperationFailed    if getting the attributes fails
     */
  public AttributeData[]getUserProfile(String userName) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {

    debugLog.prn(2, "getUserProfile(): Started" );
    if (userName != null && userName.startsWith("@")) {
      // DMS group
      debugLog.prn(2, "getUserProfile(): Completed" );
      return new AttributeData[0];
    }
    AttributeData[] attrData;

    ArrayList reqUserAttr = getMyRequiredUserAttributeList();
    if (reqUserAttr.size() == 0) {
      debugLog.prn(2, "getUserProfile(): Completed: return empty arra" );
      return new AttributeData[0]; // No required attr to get
    }

    AttributeData[] rslt = checkUserProfileCache(userName);
    if (rslt != null) {
      debugLog.prn(2, "getUserProfile(): Completed" );
      return rslt;
    }
    String searchDN = null;
    if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {  // Check to see if the user is in the Cache
      searchDN = (String)iFlowUsersTable.get(userName.toLowerCase()); // Look up the User in the cache if its there grab it's DN
    }

    DirContext ctx = null;
    try {
      ctx = getContext();

      // create the Context and search specified DN

      String[] attrs = new String[reqUserAttr.size()];
      for (int i=0; i<attrs.length; i++) {
        attrs[i] = (String)reqUserAttr.get(i);
      }
     
      Attributes result = null;
      boolean isFromSMSConnecor = false;
      if (isFromSMSConnecor) {
        StringTokenizer stTokenizer = new StringTokenizer(userName,",");
        String pin=null;
        String smsAddress=null;
        int tokens = stTokenizer.countTokens();
        if ( tokens >= 2) {
          if (stTokenizer.hasMoreTokens()) {
            smsAddress=stTokenizer.nextToken();
            pin = stTokenizer.nextToken();
          }
        } else{
          smsAddress=userName;
        }
        if ((iFlowUsersTable != null) && !iFlowUsersTable.isEmpty()) {
          SearchControls constraints = new SearchControls();
          for (Enumeration e = iFlowUsersTable.elements(); e.hasMoreElements();) {
            String base = (String) e.nextElement();
            String filter = new StringBuffer().append("sms=").append(smsAddress.trim()).toString();
            NamingEnumeration results = ctx.search("\"" + base + "\"", filter, constraints);

            if (results == null) {
              continue;
            }
            boolean pinFound=false;
            while (results.hasMore()) {
              SearchResult rs = (SearchResult) results.next();
              result = rs.getAttributes();
              if (pin != null) {
                Attribute at = result.get("pin");
                if (pin.equals(at.get())) {
                  pinFound = true;
                  break;
                } 
              }           
            }
            if (pinFound) {
              break;
            }
          }
        }
      }
      else {
        if(searchDN == null) { 
          boolean useDefUsersGrpsFlag = false; 
          useDefUsersGrpsFlag = (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")); 
          if (!useDefUsersGrpsFlag) { 
            DirOperationFailed dof = new DirOperationFailed(14377);
            dof.setParam(0, userName);
            debugLog.prn(0, "getUserProfile: "+ dof.getMessage());
            throw dof;
          }
          searchDN = com.belnonex.iflow.commonee.TenantEnvironment.getLDAPuid(tenantId)+"="+Rdn.escapeValue(userName)+","+PEOPLE_SEARCHBASE;   
        }     
        result = ctx.getAttributes(searchDN, attrs);
      }

      ctx.close();
      ctx = null;

      if (result==null) {
        DirOperationFailed sof = new DirOperationFailed(10106, "No attributes found");
        debugLog.prnEx(sof, "getUserProfile: "+ sof.getMessage());
        throw (sof);
      }

      HashMap attributesWithDnOption = com.belnonex.iflow.commonee.TenantEnvironment.getAttributesWithDnOption(tenantId);
      attrData = new AttributeData[attrs.length];
      
      for (int i=0; i<attrs.length; i++) {
        Attribute attr = result.get((String)reqUserAttr.get(i));

        if (attr != null) {
          List attrValueList = new ArrayList();

          NamingEnumeration vals = attr.getAll();
          while (vals.hasMoreElements()) {
            attrValueList.add(vals.nextElement().toString());
          }

          String[] attrValues = (String[]) attrValueList.toArray(new String[attrValueList.size()]);
          if (attributesWithDnOption.get(attr.getID()) != null) {
        	  attrValues = convertAttrValuesToUID(attrValues);
          }
          
          if(!com.belnonex.iflow.commonee.TenantEnvironment.isLDAPPropValuesSeparatedByComma(tenantId)){
              attrData[i] = new AttributeData(attr.getID(), attr.getID(), attrValues);
          }
          else{
              String[] values;
              if (attrValues.length > 0) {
                  values = Utils.splitString(attrValues[0]);
                  if (attrValues[0].endsWith(","))
                  {
                      List tmpList = new ArrayList(Arrays.asList(values));
                      tmpList.add("");
                      values = (String[])tmpList.toArray(new String[tmpList.size()]);
                  }
              }
              else {
                  values = new String[0];
              }
              attrData[i] = new AttributeData(attr.getID(), attr.getID(), values);
          }
        }
        else {
          // the attribute is not set for this user
          attrData[i] = new AttributeData((String)reqUserAttr.get(i), (String)reqUserAttr.get(i), new String[] {});
        }
      }
    }
    catch (Exception e) {
      if (e instanceof DirOperationFailed) {
        throw (DirOperationFailed)e;
      }

      debugLog.prnEx(e, "getUserProfile: ");

      ForeignException fe = new ForeignException(e.getClass().getName(), -1, e.getMessage(), null);
      fe.setStackTrace(e.getStackTrace());
      DirOperationFailed dof = null;

      if (e instanceof NamingException) {
        dof = new DirOperationFailed(19014, fe);
      }
      else {
        dof = new DirOperationFailed(19014, e);
      }

      debugLog.prnEx(dof, "getUserProfile: "+ dof.getMessage());
      throw dof;
    }
    finally {
      if (ctx != null) {
        try {
          ctx.close();
        } catch (NamingException ne) {
          debugLog.prnEx(ne, "getUserProfile: ");
        }
      }
    }

    // Put the attrData in the cache
    addToUserProfileCache(userName, attrData); // will only add it to the cache if conditions allow it

    debugLog.prn(2, "getUserProfile(): Completed" );
    return (attrData); // return the array
  }

  /** Creates the attributes specified for the named user
   *
   * @param userName               the name of the LDAP user
   * @param attrList               the attributes to be created for the named user
   * @throws java.rmi.RemoteException  if the remote call failed
   * @throws DirOperationFailed    if the create fails
   */
  public void createUserProfile(String userName, AttributeData[]attrList)  throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {
    debugLog.prn(2, "createUserProfile(): Started" );
    DirContext ctx = null;

    try {
      if (userName != null && userName.startsWith("@")) {
        // DMS group
        throw new DirOperationFailed(14310, userName);
      }

      ArrayList reqUserAttr = getMyRequiredUserAttributeList();
      removeReadOnlyReqUserAttrs(reqUserAttr);
      if (reqUserAttr.size() == 0) {
        debugLog.prn(2, "createUserProfile(): Completed : not write to directory" );
        return; // No required attr to set
      }

      AttributeData[] reqAttrList = new AttributeData[reqUserAttr.size()];
      for (int i=0; i<reqUserAttr.size(); i++) {
        String name = (String)reqUserAttr.get(i);
        reqAttrList[i] = new AttributeData(name, "", new String[0]);
        for (int j=0; j<attrList.length; j++) {
          if (attrList[j].Name.equalsIgnoreCase(name)) {
            reqAttrList[i].Type = attrList[j].Type;
            String[] values = attrList[j].getValues();
            if(!isEmptyAttributeData(values)) {
            	HashMap attributesWithDnOption = com.belnonex.iflow.commonee.TenantEnvironment.getAttributesWithDnOption(tenantId);
            	if (attributesWithDnOption.get(name) != null) {
            		values = convertAttributeValuesToDN(attrList[j].getValues());
            	}
            } else {
            	values= new String[0];
            }
            reqAttrList[i].setValues(values);
          }
        }
      }

      validateAttributeData(reqAttrList);

      removeFromUserProfileCache(userName); // flush any prev value, which will be now be old news
     
      ctx = getContext();

      ModificationItem[] mods = new ModificationItem[reqAttrList.length];
      javax.naming.directory.Attribute modItem;
      for (int i=0; i<reqAttrList.length; i++) {
        String[] attrValues = reqAttrList[i].getValues();
        modItem = new BasicAttribute(reqAttrList[i].Name);
        if(!com.belnonex.iflow.commonee.TenantEnvironment.isLDAPPropValuesSeparatedByComma(tenantId)){           
            for (int j=0; j<attrValues.length; j++) {
              modItem.add(attrValues[j]);
            }          
        }else if (attrValues.length > 0)
            modItem.add(Utils.joinString(attrValues));
        mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modItem);
      }


      String entryToModified=null;
    
      if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {  // Check to see if the user is in the Cache
          entryToModified = (String)iFlowUsersTable.get(userName.toLowerCase()); // Look up the User in the cache if its there grab it's DN
      }    
      
      if(entryToModified == null) { 
          boolean useDefUsersGrpsFlag = false; 
          useDefUsersGrpsFlag = (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")); 
          if (!useDefUsersGrpsFlag) { 
            DirOperationFailed dof = new DirOperationFailed(14377);
            dof.setParam(0, userName);
            debugLog.prn(0, "createUserProfile: "+ dof.getMessage());
            throw dof;
          }
          entryToModified = com.belnonex.iflow.commonee.TenantEnvironment.getLDAPuid(tenantId)+"="+Rdn.escapeValue(userName)+","+PEOPLE_SEARCHBASE;   
      }     
      ctx.modifyAttributes(entryToModified, mods);
      ctx.close();
      ctx = null;
    } catch (Exception e) {
      if (e instanceof DirOperationFailed) {
        throw (DirOperationFailed)e;
      }

      debugLog.prnEx(e, "createUserProfile: ");

      ForeignException fe = new ForeignException(e.getClass().getName(), -1, e.getMessage(), null);
      fe.setStackTrace(e.getStackTrace());
      DirOperationFailed dof = null;

      if (e instanceof NamingException) {
        dof = new DirOperationFailed(19013, fe);
      }
      else {
        dof = new DirOperationFailed(19013, e);
      }

      debugLog.prnEx(dof, "createUserProfile: "+ dof.getMessage());
      throw dof;
    }
    finally {
      if (ctx != null) {
        try {
          ctx.close();
        } catch (NamingException ne) {
          debugLog.prnEx(ne, "createUserProfile: ");
        }
      }
    }

    debugLog.prn(2, "createUserProfile(): Completed" );
  }


  /** Updates the attributes specified for the named user
   *
   * @param userName               the name of the LDAP user
   * @param attrList               the attributes to be updated for the named user
   * @throws java.rmi.RemoteException  if the remote call failed
   * @throws DirOperationFailed    if the update fails
   */
  public void updateUserProfile(String userName, AttributeData[]attrList)  throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {
    debugLog.prn(2, "updateUserProfile(): Started" );
    DirContext ctx = null;

    try {
      if (userName != null && userName.startsWith("@")) {
        // DMS group
        throw new DirOperationFailed(14310, userName);
      }

      ArrayList reqUserAttr = getMyRequiredUserAttributeList();
      removeReadOnlyReqUserAttrs(reqUserAttr);
      if (reqUserAttr.size() == 0) {
        debugLog.prn(2, "updateUserProfile(): Completed : not write to directory" );
        return; // No required attr to set
      }

      AttributeData[] reqAttrList = new AttributeData[reqUserAttr.size()];
      for (int i=0; i<reqUserAttr.size(); i++) {
        String name = (String)reqUserAttr.get(i);
        
        reqAttrList[i] = new AttributeData(name, "", new String[0]);
        for (int j=0; j<attrList.length; j++) {
          if (attrList[j].Name.equalsIgnoreCase(name)) { 
           reqAttrList[i].Type = attrList[j].Type;
            String[] values = attrList[j].getValues();
            if(!isEmptyAttributeData(values)) {
            	HashMap attributesWithDnOption = com.belnonex.iflow.commonee.TenantEnvironment.getAttributesWithDnOption(tenantId);
            	if (attributesWithDnOption.get(name) != null) {
            		values = convertAttributeValuesToDN(attrList[j].getValues());
            	}
            } else {
            	values= new String[0];
            }
            reqAttrList[i].setValues(values);
          }
        }
      }
     
      validateAttributeData(reqAttrList);
      removeFromUserProfileCache(userName); // flush any prev value, which will be now be old news
   
      ctx = getContext();

      ModificationItem[] mods = new ModificationItem[reqAttrList.length];
      javax.naming.directory.Attribute modItem;
      for (int i=0; i<reqAttrList.length; i++) {
        String[] attrValues = reqAttrList[i].getValues();
        modItem = new BasicAttribute(reqAttrList[i].Name);
        if(!com.belnonex.iflow.commonee.TenantEnvironment.isLDAPPropValuesSeparatedByComma(tenantId)){           
            for (int j=0; j<attrValues.length; j++) {
              modItem.add(attrValues[j]);
            }
        }
        else if (attrValues.length > 0)
            modItem.add(Utils.joinString(attrValues));
        mods[i] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, modItem);
      }

      String entryToModified=null;
    
      if (iFlowUsersTable != null && !iFlowUsersTable.isEmpty()) {  // Check to see if the user is in the Cache
          entryToModified = (String)iFlowUsersTable.get(userName.toLowerCase()); // Look up the User in the cache if its there grab it's DN 
      }
    
      if (entryToModified == null) { 
          boolean useDefUsersGrpsFlag = false; 
          useDefUsersGrpsFlag = (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")); 
          if (!useDefUsersGrpsFlag) { 
            DirOperationFailed dof = new DirOperationFailed(14377);
            dof.setParam(0, userName);
            debugLog.prn(0, "updateUserProfile: "+ dof.getMessage());
            throw dof;
          }
          entryToModified = com.belnonex.iflow.commonee.TenantEnvironment.getLDAPuid(tenantId)+"="+Rdn.escapeValue(userName)+","+PEOPLE_SEARCHBASE;   
      }
     
     
      ctx.modifyAttributes(entryToModified, mods);

      ctx.close();
      ctx = null;
    } catch (Exception e) {
      if (e instanceof DirOperationFailed) {
        throw (DirOperationFailed)e;
      }

      debugLog.prnEx(e, "updateUserProfile: ");

      ForeignException fe = new ForeignException(e.getClass().getName(), -1, e.getMessage(), null);
      fe.setStackTrace(e.getStackTrace());
      DirOperationFailed dof = null;

      if (e instanceof NoSuchAttributeException) {
        dof = new DirOperationFailed(10224);
        dof.setParam(0, userName);
      }
      else if (e instanceof NamingException) {
        dof = new DirOperationFailed(19015, fe);
      }
      else {
        dof = new DirOperationFailed(19015, e, userName);
      }

      debugLog.prnEx(dof, "updateUserProfile: "+ dof.getMessage());
      throw dof;
    }
    finally {
      if (ctx != null) {
        try {
          ctx.close();
        } catch (NamingException ne) {
          debugLog.prnEx(ne, "updateUserProfile: ");
        }
      }
    }

    debugLog.prn(2, "updateUserProfile(): Completed" );
  }
  

  private void removeReadOnlyReqUserAttrs(ArrayList reqUserAttr) {
      String attrName;
      String[] attrNames;
      attrNames = (String[])reqUserAttr.toArray(new String[reqUserAttr.size()]);
      
      for(int i=0; i<attrNames.length; i++) {
          attrName = attrNames[i];
          if ( "uid".equalsIgnoreCase(attrName) )
              reqUserAttr.remove(attrName);
          if ( ATTRNAME_CN.equalsIgnoreCase(attrName) )
              reqUserAttr.remove(attrName);
      }      
  }

  /** Deletes the specified user
   *
   * @param userName               the name of the LDAP user
   * @throws java.rmi.RemoteException  if the remote call failed
   * @throws DirOperationFailed    if the delete fails
   */
  public void deleteUserProfile(String userName) throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.DirOperationFailed {
    debugLog.prn(2, "deleteUserProfile(): Started" );
    try {
      if (DebugLog.TRACE_INF) {
        debugLog.prn("deleteUser(" + userName + ")");
      }

      AttributeData[] attrList = getUserProfile(userName);
      for (int i=0;i<attrList.length;i++) attrList[i].setValues (new String[0]);
      updateUserProfile(userName, attrList);
      
      removeFromUserProfileCache(userName); // flush any prev value, which will be now stale               
    } catch (Exception e) {
      DirOperationFailed sof = new DirOperationFailed(19009, e);
      debugLog.prnEx(sof, "deleteUserProfile: "+ sof.getMessage());
      throw (sof);
    }
    debugLog.prn(2, "deleteUserProfile(): Completed" );
  }


  // Returns the DMS directories of the user
  public String[] getUserDirectories(String user) throws java.rmi.RemoteException,
  com.belnonex.iflow.common.exceptions.DirOperationFailed {
  AttributeData[] attData = null;
  String[] userDir = null;
  try {
  attData = getUserProfile(user);
  if (attData != null && attData.length > 0){
  for (int i=0;i<attData.length; i++) {
      if (attData[i].Name.equals("dmsdir")) {
        userDir = attData[i].getValues();
      }      
    }
    }
  } catch(Exception e) {
    DirOperationFailed sof = new DirOperationFailed(18403,e);
    debugLog.prnEx(sof, "getUserDirectories: "+ sof.getMessage());
    throw(sof);
  }  
   
  return userDir;

  }
  
  /*-------------------------------------------------------
   * Following methods force the Directory Adapter
   * to reload/refresh the Groups and/or Users List
   *
   *------------------------------------------------------*/
  public void resetUsersList ()
    throws java.rmi.RemoteException, DirOperationFailed {

    // Make a copy of the Users lists so that they can be restored if needed.
    Hashtable origUsersList = new Hashtable(iFlowUsersTable);
    Hashtable orgCaseSensitiveUsersTable = new Hashtable(iFlowCaseSensitiveUsersTable);
    
    try {
      initCache(USERS);  
    }
    catch (DirOperationFailed dir) {
      // Restore old lists
      iFlowUsersTable = new Hashtable(origUsersList);
      iFlowCaseSensitiveUsersTable = new Hashtable(orgCaseSensitiveUsersTable);
      throw dir;
    }

    return;
  }

  public void resetGroupsList ()
    throws java.rmi.RemoteException, DirOperationFailed {

    // Make a copy of the Groups so that they can be restored if needed.
    Hashtable origGroupsList = new Hashtable(iFlowGroupsTable); 
    
    try {
      initCache(GROUPS); 
    }
    catch (DirOperationFailed dir) {
      // Restore old lists
      iFlowGroupsTable = new Hashtable(origGroupsList);
      throw dir;
    }

    return;
  }


  public synchronized Hashtable getAllowedUsersList() throws java.rmi.RemoteException, DirOperationFailed {
    synchronized (this.getClass()) {        // Lock other methods from running
      return iFlowUsersTable;
    }
  }

  
  /**
   * Makes sure that every DMS directory given for a user lies below one of the
   * DMS root directories, and creates the directory (and the matching
   * QuickForms directory) if it does not exist yet.
   */
  private void validateAttributeData(AttributeData[] attrList) throws java.rmi.RemoteException, DirOperationFailed {
    boolean isDmsSet = false;
    String[] valueList = null;
    for(int i = 0; i < attrList.length; i ++) {
      if (attrList[i].Name.equals("dmsdir")) {
        valueList = attrList[i].getValues();
      }
    }
   
    String[] root = SystemEnvironment.getDmsRootDirectories(tenantId);
    String dmsPath;

    if (valueList == null || valueList.length == 0) {
      return;  // DMS not needed by user
    }

    for (int index=0; index<valueList.length; index++) {
      dmsPath = null;

      if (valueList[index] != null && valueList[index].length() > 0) {
        dmsPath = valueList[index];

        dmsPath = dmsPath.replace('\\', '/');
        isDmsSet = false;
        for(int i=0; i<root.length; i++) {
          if (dmsPath.startsWith(root[i]) && isBelowRoot(dmsPath, root[i])) {
            isDmsSet = true;
            break;
          }
        }

        if(!isDmsSet) {
          DirOperationFailed dof = new DirOperationFailed(19611);
          dof.setParams(root);
          debugLog.prnEx(dof, "validateAttributeData: ");
          throw (dof);
        }
      }

      if (dmsPath != null) {
        if (DebugLog.TRACE_INF) {
          debugLog.prn("validateAttributeData: DMS directory to be created for this User is: "+dmsPath);
        }

        File file = new File(dmsPath);

        if (!file.isDirectory()) {
          // Could not locate the Folder, create a folder
          boolean created = file.mkdirs ();

          if (!created) { // could not create the dms directory
            // error : DMS Directory could not be created for this user
            DirOperationFailed dof = new DirOperationFailed(14610);
            debugLog.prnEx(dof, "validateAttributeData: ");
            throw (dof);
          }
        }

        // also create the equivilent QuickForms directory
        int startPos = dmsPath.indexOf("FormsRepository");

        if (startPos != -1) {
          StringBuffer quickFormsSb = new StringBuffer();
          quickFormsSb.append(dmsPath.substring(0, startPos));
          quickFormsSb.append("QuickForms");
          quickFormsSb.append(dmsPath.substring(startPos+15));

          File quickFormsPath = new File(quickFormsSb.toString());
                  
          if (!quickFormsPath.isDirectory()) {
            quickFormsPath.mkdir();
          }
        }
      }   
    }
  }

  private boolean isBelowRoot(String path, String root) {
    try {
      String base = new File(root).getCanonicalPath();
      String target = new File(path).getCanonicalPath();
      String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
      return target.equals(base) || target.startsWith(basePrefix);
    } catch (IOException e) {
      return false;
    }
  }

  /* Retrieve all the Members of this LDAP (groupDN) Group  */
  /* If the entry is not a Group, then return null */
  private String[] getGroupMembersByDN(String groupDN, String singleGroupName) throws DirOperationFailed {
    try {
      if (groupDN==null || "".equalsIgnoreCase(groupDN.trim())) return null;

      if (ctx==null) ctx = getContext();

      Vector userNames = new Vector();
      NamingEnumeration results = null;

      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);

      groupDN = "\"" + groupDN + "\"";

      int rangeStart = 0, step = 0, rangeEnd = 0;
      boolean searchFinished = false, useRangeRetrieval = false;
      String range = null;
      Attributes attribs = null;

      // keep looping until you know the whole attribute range
      while(!searchFinished){
        // This is needed to pick up the list of ranged attributes returned from Active Directory
        if(TenantEnvironment.getDirService(tenantId) == BaseSystemEnvironment.DIRECTORY_AD){
          if (useRangeRetrieval){
            range = rangeStart + "-" + rangeEnd;
            constraints.setReturningAttributes(new String[]{new StringBuffer().append("member;").append("range=").append(range).toString(), "objectclass"});
          }else{
            constraints.setReturningAttributes(new String[]{"member", "objectclass"});
          }
        }else{
          searchFinished = true;
        }      

        results = searchDirectory(groupDN, TenantEnvironment.getLDAPFilter(tenantId), constraints);

        if (results!=null && results.hasMoreElements()) {
          // get the first found result entry
          SearchResult si = (SearchResult)results.next();

          attribs = si.getAttributes();

          if (attribs==null) {
            if (DebugLog.TRACE_INF) {
              debugLog.prn("The Group " + groupDN + " has no attributes.");
            }
            return null;
          }

          boolean isGroup = false;
          boolean groupHasNoMember = true;

          // Become more generic, since the member attribute may pop up anywhere within
          // in extreme cases and since there doesn't seem to be any way to grab
          // it; traverse through all the attributes looking for these "member" attributes

          for (NamingEnumeration attrEnum = attribs.getAll(); attrEnum.hasMoreElements();) {
            Attribute attr = (Attribute)attrEnum.next();
            String attribName = attr.getID();

            if (attribName.equalsIgnoreCase("objectclass")) {
              Enumeration vals = attr.getAll();
              while (vals.hasMoreElements()) {
                String name = (String)vals.nextElement();
                if ((name.equalsIgnoreCase("group")) || (name.equalsIgnoreCase("groupOfNames")) || (name.equalsIgnoreCase("groupOfUniqueNames")) || (name.equalsIgnoreCase("dynamicGroup")) || (name.equalsIgnoreCase("dynamicGroupAux"))) {
                  isGroup = true;
                  break;
                }
              }

              if (isGroup==false) return null; // key objclass has none of te known values
              continue; // objectclass does not need to be Stat'ed for Group
            }

            if (attribName.equalsIgnoreCase("member") || attribName.equalsIgnoreCase("uniqueMember") || attribName.toLowerCase().startsWith("member;range") && TenantEnvironment.getDirService(tenantId)== BaseSystemEnvironment.DIRECTORY_AD)  {         
              if (attribName.toLowerCase().startsWith("member;range")){
                if(attribName.endsWith("*")){
                  searchFinished = true;
                }else{
                  if(!useRangeRetrieval){
                    // we only compute rangeStart and rangeEnd the first time
                    String temp = attribName.substring(attribName.indexOf("=")+1);
                    rangeStart = Integer.parseInt(temp.substring(0, temp.indexOf("-")));
                    rangeEnd = Integer.parseInt(temp.substring(temp.indexOf("-")+1));
                    step = (rangeEnd - rangeStart) + 1;
                    useRangeRetrieval = true;
                  }
                  // this starts over - enumeration might not find more members in this range
                  rangeStart = rangeStart + step;
                  rangeEnd = rangeEnd + step;
                }
              }

              if(!useRangeRetrieval){
                searchFinished = true;
              }

              groupHasNoMember = false;
              if (attr==null) continue;

              boolean singleGrpFound = false;

              NamingEnumeration vals = attr.getAll();
              while (vals.hasMoreElements()) {
                String useridDN = (String)vals.nextElement();

                if (singleGroupName==null) {
                  userNames.addElement(useridDN);
                }
                else {
                  if (getMemberName(useridDN).equalsIgnoreCase(singleGroupName)) {
                    userNames.addElement(useridDN);
                    singleGrpFound = true;
                    break;
                  }
                }
              }

              if (singleGroupName!=null && singleGrpFound==false) return null;
            }           
          }

          if (groupHasNoMember) {
            return new String[0];
          }

        } else {
          break; // nothing found
        }
      }  // end while loop
      String[] userList = new String[userNames.size()];

      for (int i=0; i<userNames.size(); i++) {
        userList[i] = (String)userNames.elementAt(i);
      }

      return userList;
    } catch (Exception e) {
      DirOperationFailed sof = new DirOperationFailed(18412, e, groupDN);
      debugLog.prnEx(sof, "getGroupMembersByDN: "+ sof.getMessage());
      throw(sof);
    }
  }


  // This method populates the Users Table and Groups Table from the LDAP Server
  private void populateUsersGroups (int userOrGroups) throws DirOperationFailed {
    try {

      String[] members = null;
      int lenMembers = 0;

      // Get all the Users
      if ((userOrGroups == USERS) || (userOrGroups == USERSANDGROUPS)) {
        Vector peopleSearch = new Vector();
        if ( TenantEnvironment.getLDAPUsersDN(tenantId).startsWith("ou=") || TenantEnvironment.getLDAPUsersDN(tenantId).startsWith("OU=") ) {
            Vector ouUsersDNList =  getPeoplesGroups (TenantEnvironment.getLDAPUsersDN(tenantId) , null);
            peopleSearch.addAll(ouUsersDNList);
        } else {
            members = getGroupMembersByDN(TenantEnvironment.getLDAPUsersDN(tenantId), null);  // look up all the users under the Directory Tree
        }       
        if (members == null) members = new String[0];
        lenMembers = members.length;

        
        // search the default Users list entry if set to yes
        if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")) {
             // Get all the Users within searchBases and add them to the members array
             try {
                 Vector ouPeopleList  =  getPeoplesGroups(PEOPLE_SEARCHBASE, null);
                 peopleSearch.addAll(ouPeopleList);
             }
             catch (Exception ex){
                 debugLog.prn(1, "populateUsersGroups(): " + ex.getMessage() + " "  + PEOPLE_SEARCHBASE);
             }   
         }
        for(int i=0; i < lenMembers; i++){
            peopleSearch.addElement(members[i]);
        }    
        
        retrieveAllUsers(peopleSearch);     // populate Users table from members   
      }


      // Get all the Groups
      if ((userOrGroups == GROUPS) || (userOrGroups == USERSANDGROUPS)) {
        Vector groupSearch = new Vector();

        if( TenantEnvironment.getLDAPGroupsDN(tenantId).startsWith("ou=") || TenantEnvironment.getLDAPGroupsDN(tenantId).startsWith("OU=") ){
            Vector ouGroupsDNList =  getPeoplesGroups(TenantEnvironment.getLDAPGroupsDN(tenantId), null);
            groupSearch.addAll(ouGroupsDNList);
        }else {
            members   = getGroupMembersByDN(TenantEnvironment.getLDAPGroupsDN(tenantId), null); // look up all the groups under the Groups Dir Tree
        }       
        if (members == null) members = new String[0];
        lenMembers = members.length;
      
        // search the default Groups list entry if set to yes
        if(TenantEnvironment.getLDAPUseDefUsersGrps(tenantId).equalsIgnoreCase("yes")) {
             try {
                  Vector ouGroupsList =  getPeoplesGroups(GROUP_SEARCHBASE, null);
                  groupSearch.addAll(ouGroupsList);
             }catch(Exception ex){
               debugLog.prn(1, "populateUsersGroups(): " + ex.getMessage() + " "  + GROUP_SEARCHBASE);
             }
        }

        
        String allMembers[] = new String[members.length+groupSearch.size()];
        int i;
         
        for(i=0; i<members.length; i++)
            allMembers[i] = members[i];
        for(int j=0; j<groupSearch.size(); j++)
            allMembers[i++] = (String) groupSearch.elementAt(j);
         
        retrieveAllGroups(allMembers);      // populate Groups table from members
        
        // also have to add the users of the Groups in groupSearch default Group 
        for( int gr=0;gr<groupSearch.size();gr++ ){
            String grpName = (String) groupSearch.elementAt(gr);
            grpName = getMemberName(grpName).toLowerCase();       // Group Name as stored in Groups cache
            GroupUsers grpUsers = (GroupUsers) iFlowGroupsTable.get(grpName);
            int usersCnt = grpUsers.shortUserName.size();
            if( usersCnt >0) {  
                for (int k=0; k < usersCnt; k++ ){
                    String userId = (String) grpUsers.shortUserName.elementAt(k);
                    String lowerCaseUserId = userId.toLowerCase(); 
                    if (iFlowUsersTable.containsKey(lowerCaseUserId)==false) {
                         iFlowUsersTable.put(lowerCaseUserId, grpUsers.fullUserDN.elementAt(k)); // Put new user into cache
                         iFlowCaseSensitiveUsersTable.put(userId, grpUsers.fullUserDN.elementAt(k));
                    } 
                }
            }
        }
      }
    }catch (Exception ex) {
      if (ex instanceof DirOperationFailed)
        throw (DirOperationFailed)ex;
      DirOperationFailed dof = new DirOperationFailed(18834, ex);
      debugLog.prnEx(dof, "populateUsersGroups(): "+ dof.getMessage());
      throw dof;
    }
    finally {
      if (ctx != null) {
        try{
          ctx.close();
          ctx = null;
        }catch (Exception ex){ 
          debugLog.prnEx(ex, "populateUsersGroups: ");
          DirOperationFailed dof = new DirOperationFailed(18834, ex);
          debugLog.prnEx(dof, "populateUsersGroups(): "+ dof.getMessage());
            throw dof;
        }
      }
    }
  }


  private void retrieveAllUsers(Vector allGrps)throws java.rmi.RemoteException, DirOperationFailed {

    String[] members;

    Hashtable alreadyProcessed = new Hashtable(); // Groups that have aleady been processed

    while(!allGrps.isEmpty()) {
      String groupDN = (String)allGrps.elementAt(0);
      allGrps.removeElementAt(0); // remove the first element

      if (alreadyProcessed.containsKey(groupDN.toLowerCase())) {
        continue;
      }

      try {
        members = getGroupMembersByDN(groupDN, null);

        if (members != null) {    // then this entry is a Group DN u gotta further digdown
          for (int i=0; i<members.length; i++) {
            allGrps.addElement(members[i]);
          }
        }
        else {    // this is the short Name of the User and it's DN, add this to Users Hashtable
          String shortName = getMemberName(groupDN);
          String lowerCaseShortName = shortName.toLowerCase();         // User Name as stored in Users cache

          if (iFlowUsersTable.containsKey(lowerCaseShortName)==false) {
            iFlowUsersTable.put(lowerCaseShortName, groupDN); // Put new user into cache
            iFlowCaseSensitiveUsersTable.put(shortName, groupDN);
          }
        }
      }
      catch (Exception ex){} // entries that cannot be read are skipped

      // we are done with pocessing Group, so add it to alreadyProcessed table
      alreadyProcessed.put(groupDN.toLowerCase(), groupDN);
    }
  } // end retrieveAllUsers method


  // Adds every group of the list, together with its users, to the Groups cache.
  // Only entries named by the cn attribute are taken as groups.
  private void retrieveAllGroups(String[] allGrps)throws java.rmi.RemoteException, DirOperationFailed {

    for (int i=0; i<allGrps.length; i++) {
      String grpName = allGrps[i];

      if ( (grpName.indexOf(TenantEnvironment.getLDAPCn(tenantId).toUpperCase() + "=") != -1) || (grpName.indexOf(TenantEnvironment.getLDAPCn(tenantId).toLowerCase() + "=") != -1) ) {  
        String origGroup = getMemberName(grpName); // Group name as entered in LDAP
        String memberName = origGroup.toLowerCase();   // cache is now case insensitive
        if (iFlowGroupsTable.containsKey(memberName)==false) {
          Vector topGrps = new Vector(1);      // top level group
          topGrps.addElement(grpName);         // add the group to get users for

          GroupUsers allUsers = retrieveRecGrpUsers(topGrps);     // get back users of this Group
          allUsers.origGroupName = origGroup;                     // save the orig group name
          iFlowGroupsTable.put(memberName, allUsers); // Put new group into cache
        }
      }
    }
  } // end retrieveAllGroups method


  /** Walks down the group tree below the given groups and keeps the users
   *  found in a GroupUsers object. Every entry that is not a Group is taken as a user.
   */
  private GroupUsers retrieveRecGrpUsers(Vector allGrps) throws DirOperationFailed {

    String[] members;

    Hashtable alreadyAdded = new Hashtable();          // Users that have already been processed
    Hashtable alreadyProcessed = new Hashtable();      // Groups that have aleady been processed

    // Get All the Group Members, first fully Qualified name and short Name
    GroupUsers allUsers = new GroupUsers();

    // While new elements indicate new groups that need to be processed
    while(!allGrps.isEmpty()) {

      // Enumerate through to see if current Grp is Member/User
      String groupDN = (String)allGrps.elementAt(0);
      allGrps.removeElementAt(0); // remove the first element

      if (alreadyProcessed.containsKey(groupDN.toLowerCase()) ) {
        continue;
      }

      try {
        members = getGroupMembersByDN(groupDN, null);

        if (members != null) { // This DN level contains 1+ members below it (Group); continue down this tree
          int memlen = members.length;

          for (int i=0; i<memlen; i++) {
            String thisMember = members[i];

            if (alreadyAdded.containsKey(thisMember.toLowerCase()) == false) {
              alreadyAdded.put(thisMember.toLowerCase(), thisMember);
              allGrps.addElement(thisMember);
            }
          }
        }
        else {
          // This Tree level is not a Group, it must be a User
          allUsers.fullUserDN.addElement(groupDN);
          allUsers.shortUserName.addElement(getMemberName(groupDN));
        }
      }
      catch (Exception ex){}  // entries that cannot be read are skipped
      // we are done with processing the current Group, so add it to alreadyProcessed table
      alreadyProcessed.put(groupDN.toLowerCase(), groupDN);
    }

    return allUsers;
  }


  // Search for the people or groups below the given search base
  private Vector getPeoplesGroups(String peopleOrGroup, String singleSearchGrp) throws NamingException, DirOperationFailed {
    if (DebugLog.TRACE_INF) {
      debugLog.prn("getPeoplesGroups(" + peopleOrGroup + ")");
    }

    if (ctx == null) {
      ctx  = getContext();
    }

    SearchControls constraints = new SearchControls();
    constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
    NamingEnumeration results;

    Vector peoplesGroups = new Vector();
    String[] pgList = new String[0];           // Set up Group or People search bases
    String memberid  = null;

    if (peopleOrGroup.equalsIgnoreCase(PEOPLE_SEARCHBASE)) {
      pgList = PEOPLE_SEARCHBASE_LIST; // set the default people searchbase list
      memberid = TenantEnvironment.getLDAPuid(tenantId);
    }
    else if (peopleOrGroup.equalsIgnoreCase(GROUP_SEARCHBASE)) {
      pgList = GROUP_SEARCHBASE_LIST; // set the default group searchbase list
      memberid = TenantEnvironment.getLDAPCn(tenantId);
    }
    else if (peopleOrGroup.equalsIgnoreCase(TenantEnvironment.getLDAPUsersDN(tenantId))) {
      pgList = new String[1];
      pgList[0] = TenantEnvironment.getLDAPUsersDN(tenantId);
      memberid = TenantEnvironment.getLDAPuid(tenantId);
    }
    else if (peopleOrGroup.equalsIgnoreCase(TenantEnvironment.getLDAPGroupsDN(tenantId))) {
      pgList = new String[1];
      pgList[0] = TenantEnvironment.getLDAPGroupsDN(tenantId);
      memberid = TenantEnvironment.getLDAPCn(tenantId);
    }

    for (int i=0; i<pgList.length; i++) {

      if(singleSearchGrp != null){ 
        String filter =  TenantEnvironment.getLDAPCn(tenantId) +"="+ singleSearchGrp;          
        results = searchDirectory("\"" + pgList[i] + "\"", filter, constraints);
        if (results!=null && results.hasMoreElements()) {
          peoplesGroups.addElement(((SearchResult)results.next()).getNameInNamespace());
          return peoplesGroups;
        }
      }else{
        results = searchDirectory("\"" + pgList[i] + "\"", TenantEnvironment.getLDAPFilter(tenantId), constraints); // CN = GroupDN
        Attribute attr = null;
        while (results!=null && results.hasMoreElements()) {
          SearchResult si = (SearchResult)results.next(); 
          Attributes attrs = si.getAttributes();              
          
          if (TenantEnvironment.getDirService(tenantId) == BaseSystemEnvironment.DIRECTORY_AD) {
            attr = attrs.get("distinguishedName");  //  ActiveDirectory uses absolute LDAP DN.
             if (attr != null) {
              NamingEnumeration vals = attr.getAll();
              while (vals.hasMoreElements()) {
                peoplesGroups.addElement(vals.nextElement());
              }
              attrs = null;
            }
          }else {
              attr = attrs.get(memberid);       // get the first attr with the "cn" OR "uid" attr name, depending on whether this is a group or  user.
              if (attr != null) {
                String memberDN = si.getNameInNamespace(); // fully qualifed GROUP/People DN
                peoplesGroups.addElement(memberDN);
                attrs = null;
              }
          } 
        } 
      }           
    }

    return peoplesGroups;
  }

  private String getMemberName(String fullDN) {
    // AD will have their shortname stored in SamAccountName ONLY
    if (TenantEnvironment.getDirService(tenantId) == BaseSystemEnvironment.DIRECTORY_AD) {
      try {
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
        if(ctx == null) { 
           ctx = getContext();
        }
        String fullDNAD = "\"" + fullDN + "\"";
        NamingEnumeration results = searchDirectory(fullDNAD, TenantEnvironment.getLDAPFilter(tenantId), constraints); // CN = GroupDN
         while (results!=null && results.hasMoreElements()) {
           SearchResult si = (SearchResult)results.next(); 
           Attributes attrs = si.getAttributes();              
           Attribute attr = attrs.get("sAMAccountName"); 
                    
           if (attr != null) {
            NamingEnumeration vals = attr.getAll();
            if(vals.hasMoreElements()) {
              return (String)vals.nextElement();
            }
           }
         }
      }catch (Exception ex) { 
        debugLog.prnEx(ex, "getMemberName: " + ex.getMessage());
      }
    }
    
    //if not AD, then get the memberName using the following process
    String memberGroup = TenantEnvironment.getLDAPCn(tenantId) + "=";
    String memberUser = TenantEnvironment.getLDAPuid(tenantId) + "=";    // if memberGroup is not in it; this is the memberName

    int indexCN = fullDN.indexOf(memberGroup);
    indexCN = (indexCN<0) ? fullDN.indexOf(memberUser)+memberUser.length() : indexCN + memberGroup.length();
    int indexCNEnd = fullDN.indexOf(",", indexCN);
    String memberName = (indexCNEnd<0) ? fullDN.substring(indexCN) : fullDN.substring(indexCN, indexCNEnd);

    memberName = memberName.trim();
    return memberName;
  }

  private NamingEnumeration searchDirectory(String fullDN, String filter, SearchControls constraints) throws NamingException, DirOperationFailed {
    NamingEnumeration results = null;
    try{
      results = ctx.search(fullDN, filter, constraints);
    }catch(Exception ex){
      StringTokenizer st = new StringTokenizer(MY_SERVICE);
      if (st.countTokens() > 1) {
        if (DebugLog.TRACE_INF) {
          debugLog.prn("searchDirectory():ctx.search failed, Context will be Re-Initialized for the Next availiable LDAP server.");
        }
        if (ctx != null) {
          try { ctx.close(); } catch (NamingException ne) { debugLog.prnEx(ne, "searchDirectory: "); }
        }
        ctx = getContext();
        results = ctx.search(fullDN, filter, constraints);
      } else {
        throw new DirOperationFailed(18823, ex);
      }
    }
    return results;
  }
  /**
   * Check to see if the UserProfile cache contains the attrbutes for the user under consideration.
   * Remember to honour the TTL of cached entries.
   */
  private AttributeData[] checkUserProfileCache(String userKey) {
    if (DebugLog.TRACE_INF) {
      debugLog.prn("checkUserProfileCache()");
    }

    AttributeData[] rslt = null;

    if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)> 0 && userProfileCache!=null) {
      // if attributes are cached we must take care to remove any cache entry that has exceeded
      //  its TTL, else they would live forever

      UserProfileCacheEntry ent = (UserProfileCacheEntry)userProfileCache.get(userKey.toLowerCase());
      if ( ent != null ) {
        if ( ent.hasExpired() ) {
          userProfileCache.remove(userKey.toLowerCase());
        }
        else {
          rslt = ent.getProfileData();
        }
      }
    }

    return rslt;
  }


  private void addToUserProfileCache(String userKey, AttributeData[] prof) {
    if (DebugLog.TRACE_INF) {
      debugLog.prn("addToUserProfileCache()");
    }

    if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)> 0 && userProfileCache!=null && prof!=null) {
      UserProfileCacheEntry ent = new UserProfileCacheEntry(prof);
      userProfileCache.put(userKey.toLowerCase(), ent);
    }
  }


  private boolean removeFromUserProfileCache(String userKey) {
    if (DebugLog.TRACE_INF) {
      debugLog.prn("removeFromUserProfileCache()");
    }
    Object rslt;
    if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)> 0 && userProfileCache!=null) {
      rslt = userProfileCache.remove(userKey.toLowerCase());
      if (rslt != null) {
        return true;
      }
    }

    return false;
  }
  
	/**
	 * Replace LDAP Distinguished Names with the matching UIDs.
	 */
	private String[] convertAttrValuesToUID(String[] values)
			throws Exception {
		String[] result = new String[values.length];
		for (int i = 0; i < result.length; i++) {
			if (values[i].length() != 0) {
				Iterator it = iFlowCaseSensitiveUsersTable.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String uid = (String) entry.getKey();
					String dn = (String) iFlowCaseSensitiveUsersTable.get(uid);
					if (dn.equalsIgnoreCase(values[i])) {
						result[i] = uid;
					}
				}
				
				if (result[i] == null) {
					DirOperationFailed dof = new DirOperationFailed(31214);
					dof.setParam(0, values[i]);
					throw dof;
				}
				
			} else {
				result[i] = values[i];
			}
		}

		return result;
	}

  
  /**
   * Replace UIDs with the matching LDAP Distinguished Names.
   */
  private String[] convertAttributeValuesToDN(String[] values) throws Exception {
    String[] result = new String[values.length];
    for (int i=0; i<result.length; i++) {
      if (values[i].length() != 0) {
        String dn = (String)iFlowUsersTable.get(values[i].toLowerCase());
        if (dn == null) {
          DirOperationFailed dof = new DirOperationFailed(31206);
          dof.setParam(0, values[i]);
          throw dof;
        }
        result[i] = dn;
      }
      else {
          result[i] = values[i];
      }
    }
    return result;
  }

  // Get a List of Attribute that we need to write to the Directory 
  private ArrayList getMyRequiredUserAttributeList() {

    ArrayList result = new ArrayList();
    ArrayList reqUserAttr = TenantEnvironment.getRequiredUserAttributes(tenantId);

    for (int i=0; i<reqUserAttr.size(); i++) {
      String name = (String)reqUserAttr.get(i);

      HashMap attributesWithLocalOption = com.belnonex.iflow.commonee.TenantEnvironment.getAttributesWithLocalOption(tenantId);
      if(attributesWithLocalOption.get(name) == null) {
        result.add(name);
      }
    }
    return result;   
  }

  private class GroupUsers {
    Vector fullUserDN      = new Vector();
    Vector shortUserName   = new Vector();
    String origGroupName;                    // we need to send this back in getGroups
    private long cacheTimestamp = System.currentTimeMillis();

    public GroupUsers() {}
   
    public boolean hasExpired() {
      if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)> 0 && System.currentTimeMillis() - cacheTimestamp > com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)*1000L) {
        return true;
      }
      return false;
    }
  }

  private class UserProfileCacheEntry {
    private long cacheTimestamp;
    private AttributeData[] profData;

    public UserProfileCacheEntry(AttributeData[] profileData) {
      profData = profileData;
      cacheTimestamp = System.currentTimeMillis();
    }

    public long getCacheTimestamp() {
      return cacheTimestamp;
    }

    public AttributeData[] getProfileData() {
      return profData;
    }

       public boolean hasExpired() {
      if (com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)> 0 && System.currentTimeMillis() - cacheTimestamp > com.belnonex.iflow.commonee.TenantEnvironment.getLDAPGroupCacheAgeSec(tenantId)*1000L) {
        return true;
      }
      return false;
    }
  }

    public synchronized Hashtable getCaseSensitiveAllowedUsersList() throws java.rmi.RemoteException, DirOperationFailed {
        synchronized (this.getClass()) {        // Lock other methods from running
            return iFlowCaseSensitiveUsersTable;
        }
    }
  
   private boolean isEmptyAttributeData(String[] values){
     boolean ret=true;
     for(int i=0;i<values.length;i++){
         if(values[i].length() > 0){
             ret=false;
             break;
         }            
     }
     return ret;
  }
}
