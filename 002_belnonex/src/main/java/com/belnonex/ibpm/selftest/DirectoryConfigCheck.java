/*
 * Self-test of a tenant's directory (LDAP) setup. getSelfTestStatus runs initialize, which opens a
 * JNDI context, gets a DirSession and the allowed users, checks the required groups and the server
 * user's membership in them, and then searches the users and groups DNs. If vEnableDirAttrSelfTest
 * is set, it also does a round trip on each user's profile: read it, write test values, delete it,
 * then write the originals back. The first ModelException stops the run, so the returned Vector
 * holds at most one error; failures in the profile round trip are only logged. The fields are
 * state shared by the checks: tenantId, dirSession and globalDirCtx must be set before the verify
 * methods run, and the context is closed when initialize ends.
 */
package com.belnonex.ibpm.selftest;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.SystemEnvironment;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.model.util.ModelException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class DirectoryConfigCheck {
	private static DebugLog dLog = new DebugLog("DirectoryConfigCheck");
	private DirSession dirSession = null;
	private AttributeData[] userAttrData = null;
	private DirContext globalDirCtx;
	/**
	 * Filled from the DirSession in initialize; its keys are the user names used in the profile
	 * round trip.
	 */
	private Hashtable usersList = new Hashtable();
	private long tenantId;
	
	/**
	 * An empty Vector means every check passed; otherwise it holds the single ModelException that
	 * ended initialize.
	 */
	public static Vector getSelfTestStatus(long tenantId){
		dLog.prn(2, "getSelfTestStatus(): Started");
		Vector result = new Vector();
		
		DirectoryConfigCheck dirConfig = new DirectoryConfigCheck();
		
		try {
			dLog.prn(2, "[Start] SelfTest");
			dirConfig.initialize(tenantId);
			dLog.prn(2, "[End]SelfTest. Status[All Passed]");
		} catch (ModelException mdex) {
			result.add(mdex);
		}
		
		dLog.prn(2, "getSelfTestStatus(): Completed");
		return result;
	}
	
	private void initialize(long tenantId) throws ModelException {
		try {
			
			// the group checks below read the tenant from this field
			this.tenantId = tenantId;
			// The context is opened first, because verfiyUserGroupsDN searches through it and the
			// finally below closes it.
			globalDirCtx = connectToDirectory(tenantId);
			dirSession = DdFrameworkFactory.getDirectoryService(tenantId);
			usersList = dirSession.getAllowedUsersList();

			// The group checks run before the DN searches, so a missing group throws here and the
			// DN search is skipped.
			verifyIBPMUserGroups();
			verfiyUserGroupsDN();
			
		if(BaseSystemEnvironment.vEnableDirAttrSelfTest){
			Vector userListNoAttr = new Vector();
			Enumeration enumUsers = usersList.keys();
			while(enumUsers!=null && enumUsers.hasMoreElements()){
				String userName = (String)enumUsers.nextElement();
				try{
					// readAttributes throws when a required attribute is missing, and the catch
					// below records the user; a failure in the write or delete step reaches the
					// same catch, so the list also covers those users.
					userAttrData = readAttributes(tenantId, userName);
					if (userAttrData != null){
						try{
							//Start update with new data
							writeAttributesData(userAttrData, userName, tenantId);
							//Start delete user attribute.
							deleteUserAttrData(userName);
						}finally{
							// Runs whether writing or deleting succeeded or failed, putting back
							// the profile read earlier; clearing the field stops one user's data
							// from carrying over to the next.
							dirSession.updateUserProfile(userName, userAttrData);
							userAttrData = null;
						}
					}
				}catch(Exception ex){
					//Log user who is missng required Attribute.
					userListNoAttr.addElement(userName);
				}
			}
			//If required attribute is missing for one or more user log an ModelException
			if(!userListNoAttr.isEmpty()){
				// The users are reported in one 30043 message, for example "[user1, user2]"; it is
				// only logged, so getSelfTestStatus still returns an empty Vector.
				String reqUserAttr = TenantEnvironment.getRequiredUserAttribute(this.tenantId);
				String userNames = userListNoAttr.toString();
				String[] params = {reqUserAttr, userNames};
				ModelException mdex = new ModelException(30043, params);
				dLog.prn(1, mdex);
			}
		}//END of USER Attribute Construction from DIR
		}
		catch(ModelException mdex){
			dLog.prnEx(mdex, "initialize(): ");
			throw mdex;
		}catch (Exception ex) {
			dLog.prnEx(ex, "initialize(): ");
			throw new ModelException(ex);
		}finally{
			// Runs on every exit path; a close failure is logged without replacing the exception
			// already being thrown.
			if (globalDirCtx != null) {
				try {
					globalDirCtx.close();
				} catch (Exception ex) {
					dLog.prnEx(ex, "initialize(): ");
				}
				globalDirCtx = null;
			}
		}
	}	
	private DirContext connectToDirectory(long tenantId) throws ModelException {
		// All connection settings come from the tenant configuration, and directory referrals are
		// followed.
		Hashtable destEnv = new Hashtable();
		DirContext dirCtx = null;
		try {
			//connect to LDAP
			destEnv.put(Context.INITIAL_CONTEXT_FACTORY, TenantEnvironment.getLDAPContextFactory(tenantId));
			destEnv.put(Context.PROVIDER_URL,TenantEnvironment.getLDAPServer(tenantId)); 
			destEnv.put (Context.SECURITY_AUTHENTICATION,TenantEnvironment.getLDAPSecurityAuthentication(tenantId)); 
			destEnv.put (Context.SECURITY_PRINCIPAL,TenantEnvironment.getLDAPAccessUserID(tenantId)); 
			destEnv.put (Context.SECURITY_CREDENTIALS,TenantEnvironment.getLDAPAccessUserPassword(tenantId)); 
			destEnv.put (Context.REFERRAL, "follow");
			// When a security protocol is set, the JVM-wide trustStore system property is also set
			// to the tenant's key store, which affects every later SSL connection in the process.
			if (TenantEnvironment.getLDAPSecurityProtocol(tenantId) != null) {
				destEnv.put (Context.SECURITY_PROTOCOL, TenantEnvironment.getLDAPSecurityProtocol(tenantId));
				System.setProperty("javax.net.ssl.trustStore", TenantEnvironment.getLDAPKeyStore(tenantId));
			}
			dirCtx = new InitialDirContext(destEnv);			
			return dirCtx;
		}catch (Exception ex) {
			dLog.prnEx(ex, "connectToDirectory(): ");
			// Any connection failure becomes 30040, with the server URL as parameter.
			throw new ModelException(ex, 30040L, TenantEnvironment.getLDAPServer(tenantId));
		}
	}
	/**
	 * Checks that the Role and admin role groups exist and that the server
	 * user is a member of both.
	 * @throws ModelException when a group is missing or the server user is not in it.
	 */
	public void verifyIBPMUserGroups() throws ModelException {
		dLog.prn(2, "verifyIBPMUserGroups(): Started");
		// Group names are compared exactly, but user names ignoring case; the group loop stops
		// once both groups have been found.
		boolean bRoleFound = false;
		boolean bAdminRoleFound = false;
		boolean userInRole = false;
		boolean userInAdminRole = false;
		String adminRole = TenantEnvironment.getAdminRole(tenantId);
			try{
				String[] groups = dirSession.getGroups();
				for (int i=0; i < groups.length; i++){
					if (groups[i].equals("Role")){
						bRoleFound = true;
					}
					if (groups[i].equals(adminRole)){
						bAdminRoleFound = true;
					}
					if (bRoleFound && bAdminRoleFound) {
						break;
					}
				}				
			}catch (Exception ex) {
				dLog.prnEx(ex, "verifyIBPMUserGroups(): ");
				// A failure while reading the groups gives 30041 naming both groups, without
				// checking membership.
				throw new ModelException(ex, 30041L, "Role" + "," + adminRole);			
			}
			String serverUserName = TenantEnvironment.getServerUserName(tenantId);
			try{
				String[] usersR = dirSession.getUserList("Role");
				for (int u = 0; u < usersR.length; u++){
					if (usersR[u].equalsIgnoreCase(serverUserName)){
						userInRole = true;
						break;
					}
				}
				String[] usersAR = dirSession.getUserList(adminRole);
				for (int u = 0; u < usersAR.length; u++){
					if (usersAR[u].equalsIgnoreCase(serverUserName)){
						userInAdminRole = true;
						break;
					}
				}
			}catch (Exception ex) {
				dLog.prnEx(ex, "verifyIBPMUserGroups(): ");
				String[] params = {serverUserName, "Role" + "," + adminRole};
				// A failure while reading either member list gives 30042 with the server user and
				// both group names.
				throw new ModelException(30042, ex, params);
			}
			if (bRoleFound && bAdminRoleFound) {
				if (userInRole && userInAdminRole) {
					dLog.prn(2, "verifyIBPMUserGroups(): Completed");
					return;
				}else{
					// When both memberships are missing, the second assignment wins, so only
					// adminRole appears in the message.
					String userNotInGroup = "";
					if (!userInRole){
						userNotInGroup = "Role";
					}
					if (!userInAdminRole){
						userNotInGroup = adminRole;
					}
					String [] params = {serverUserName, userNotInGroup};
					throw new ModelException(30042, params);
				}
			}else{
				String grpNotFound = "";
				if (!bRoleFound) {
					grpNotFound = "Role";
				}
				if (!bAdminRoleFound) {
					// When both groups are missing, the message is "Role,<adminRole>".
					grpNotFound = grpNotFound.length() > 0 ? grpNotFound + "," + adminRole : adminRole;
				}
				throw new ModelException(30041L, grpNotFound);
			}		
	}
	
	public void verfiyUserGroupsDN() throws ModelException {
		dLog.prn(2, "verfiyUserGroupsDN(): Started");
		// The users DN and groups DN are each searched over the whole subtree with the tenant's
		// LDAP filter, through the context that initialize opened.
		String iflowUsersGrp = TenantEnvironment.getLDAPUsersDN(tenantId);
		String iflowGroupsGrp = TenantEnvironment.getLDAPGroupsDN(tenantId);
		NamingEnumeration resultsUserDN = null;
		NamingEnumeration resultsGroupsDN = null;
		
		SearchControls constraints = new SearchControls();
		try{
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// If this search throws, resultsUserDN is still null; if the second one throws, the
			// first enumeration is closed in the catch.
			resultsUserDN = globalDirCtx.search( iflowUsersGrp, TenantEnvironment.getLDAPFilter(tenantId), constraints );
			resultsGroupsDN = globalDirCtx.search( iflowGroupsGrp, TenantEnvironment.getLDAPFilter(tenantId), constraints );
		}catch (Exception ex) {
			closeEnum(resultsUserDN);
			dLog.prnEx(ex, "verifyUserGroupsDN(): ");
			throw new ModelException(ex, 30041L, iflowUsersGrp + "," + iflowGroupsGrp);			
		}
		// The enumerations are closed right away; the check below looks only at whether they are
		// null, not at whether they returned entries.
		closeEnum(resultsUserDN);
		closeEnum(resultsGroupsDN);
		if(resultsUserDN!=null && resultsGroupsDN!=null){
			dLog.prn(2, "verfiyUserGroupsDN(): Completed");
		}else{
			String noAdvGroup = "";
			if (resultsUserDN == null){
				noAdvGroup = iflowUsersGrp;
			}
			if (resultsGroupsDN == null){
				noAdvGroup = iflowGroupsGrp;
			}
			throw new ModelException(30041L, noAdvGroup);	
		
		}
	}
	
	private void closeEnum(NamingEnumeration ne) {
		// Accepts null so that callers can pass search results that were never assigned; a close
		// failure is only logged.
		if (ne != null) {
			try {
				ne.close();
			} catch (Exception ex) {
				dLog.prnEx(ex, "closeEnum(): ");
			}
		}
	}
	
	private AttributeData[] readAttributes(long tenantId, String userName) throws ModelException {
		
		AttributeData[] attrData = null;
		String reqUserAttr = TenantEnvironment.getRequiredUserAttribute(tenantId);
		ArrayList reqAtrs = TenantEnvironment.getRequiredUserAttributes(tenantId);
		try{
			
			usersList.get(userName.toLowerCase());
			
			boolean bAttribExists = false;			
			attrData = dirSession.getUserProfile(userName); 
			// Each required attribute must appear by exact name in the profile, and the search
			// stops at the first one missing; for example, required [uid, email] against a profile
			// holding only uid stops at email.
			for (int i = 0; i < reqAtrs.size(); i++) {
				bAttribExists = false;
				for (int j = 0; j < attrData.length; j++) {
					if (attrData[j].Name.equals(reqAtrs.get(i))){
						bAttribExists = true;
						break;
					}
				}
				//bAttribExists=Attributes Found or Not
				if(!bAttribExists){
					break;
				}
			}

			// This also throws when the required list is empty, since the loop never sets the flag
			// to true.
			if(!bAttribExists){
				Object[] params = new String[]{reqUserAttr, userName};
				throw new ModelException(30043, params);				
			}

			return attrData;
		}catch(ModelException mdex){
			dLog.prnEx(mdex, "readAttributes(String userName): ");
			throw mdex;
		}catch (Exception ex) {
			dLog.prnEx(ex, "readAttributes(String userName): ");			
			String [] params = {reqUserAttr, userName};
			// Other failures, such as a profile that cannot be read, are wrapped in 30043 with the
			// required attribute and user name.
			throw new ModelException(30043, ex, params);			
		}		
	}//END  function for Reading Attribute Data From DIR
	
	private void writeAttributesData(AttributeData[] origAttrData, String userName, long tenantId) throws ModelException{
		String dirSysUser = TenantEnvironment.getLDAPAccessUserID(tenantId);
		String[] attachPath = SystemEnvironment.getDmsRootDirectories(tenantId);
		// The first DMS root and "DirConfUser" are joined with no separator added, so the root's
		// own trailing separator decides the form of the path.
		String dmsPath = attachPath[0]+"DirConfUser";
		try{
			// uid is kept as it is, email, iflownotification and dmsdir get fixed test values, and
			// a slot whose attribute has any other name stays null.
			AttributeData[] attrData = new AttributeData[origAttrData.length];
			for (int i = 0; i < origAttrData.length; i++) {
				AttributeData newAttrData = new AttributeData();
				if(origAttrData[i].Name.equalsIgnoreCase("uid")){
					attrData[i] = origAttrData[i];
				}
				else if (origAttrData[i].Name.equalsIgnoreCase("email")){
					newAttrData.Name = origAttrData[i].Name;
					newAttrData.Type = origAttrData[i].Type;
					newAttrData.ValueList = "DirConfUser@selftest.example";
					attrData[i] = newAttrData;
				}
				else if (origAttrData[i].Name.equalsIgnoreCase("iflownotification")){
					newAttrData.Name = origAttrData[i].Name;
					newAttrData.Type = origAttrData[i].Type;
					newAttrData.ValueList = "noemail";
					attrData[i] = newAttrData;
				}
				else if (origAttrData[i].Name.equalsIgnoreCase("dmsdir")){
					newAttrData.Name = origAttrData[i].Name;
					newAttrData.Type = origAttrData[i].Type;
					newAttrData.ValueList = dmsPath;
					attrData[i] = newAttrData;
				}
			}
		
			// After writing, the profile is read back and each of the three attributes is compared
			// ignoring case; the first mismatch stops the loop, and its name goes into the 30044
			// message.
			dirSession.updateUserProfile(userName, attrData);
			String upAttrName = "";
			boolean matchFound = true;
			AttributeData[] upAttrData = dirSession.getUserProfile(userName);
			for (int u = 0; u < upAttrData.length; u++){
				upAttrName = upAttrData[u].Name;
				if ((upAttrName).equalsIgnoreCase("email")){
					if (!upAttrData[u].ValueList.equals("DirConfUser@selftest.example")){
						matchFound = false;
						break;
					}					
				}else if((upAttrName).equalsIgnoreCase("iflownotification")){
					if (!upAttrData[u].ValueList.equals("noemail")){
						matchFound = false;
						break;
					}				
				}else if((upAttrName).equalsIgnoreCase("dmsdir")){
					if (!upAttrData[u].ValueList.equals(dmsPath)){
						matchFound = false;
						break;
					}				
				}
			}
			if (matchFound == false){
				String[] params = {upAttrName, userName, dirSysUser};
				throw new ModelException(30044, params);				
			}
			
		}catch(ModelException mdex){
			dLog.prnEx(mdex, "writeAttributesData(AttributeData[] origAttrData, String userName): ");
			throw mdex;
		}catch (Exception ex) {
			dLog.prnEx(ex, "writeAttributesData(): ");			
			String [] params = {TenantEnvironment.getRequiredUserAttribute(tenantId),userName, dirSysUser};
			throw new ModelException(30044, ex, params);			
		}
	}
	private void deleteUserAttrData(String userName) throws ModelException{
		// After deleting the profile, every attribute except one named exactly "uid" must read
		// back with an empty value; the first non-empty one gives 30045. initialize's finally
		// writes the original profile back afterwards.
		String dirSysUser = TenantEnvironment.getLDAPAccessUserID(tenantId);
		try{
			dirSession.deleteUserProfile(userName);
			AttributeData[] upAttrData = dirSession.getUserProfile(userName);
			String attrName = "";
			for (int u = 0; u < upAttrData.length; u++){
				attrName = upAttrData[u].Name;
				if ((attrName).equals("uid")){
					continue;
				}else if (!upAttrData[u].ValueList.equals("")){
					String[] params = {attrName, userName, dirSysUser};
					throw new ModelException(30045, params);				
				}
			}
				
		}catch(ModelException mdex){
			dLog.prnEx(mdex, "deleteUserAttrData(): ");
			throw mdex;			
		}catch (Exception ex) {
			dLog.prnEx(ex, "deleteUserAttrData(): ");			
			String [] params = {TenantEnvironment.getRequiredUserAttribute(tenantId),userName, dirSysUser};
			throw new ModelException(30045, ex, params);			
		}
	}
}
