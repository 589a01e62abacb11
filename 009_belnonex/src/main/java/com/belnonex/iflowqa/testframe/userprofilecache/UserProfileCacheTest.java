/*
 * Checks that an admin session's refreshAllUsersProfileCache call fills the user profile cache
 * database with a freshly set user attribute. The test logs in as admin, then as super user to get
 * the tenant id. It rewrites the tenant's RequiredUserAttribute to include the test attribute with
 * a ":local:cache" suffix, sets that attribute on the admin user and calls cleanup on the cache
 * database. It then triggers the refresh, reads the cache rows back and marks pass or fail on the
 * TestRecorder. A finally block logs both sessions out and restores the earlier tenant setting.
 */
package com.belnonex.iflowqa.testframe.userprofilecache;

import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.Tenant;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSuperSession;
import com.belnonex.iflowqa.testframe.BPMTestBase;
import com.belnonex.iflowqa.testframe.TestRecorder;
import com.belnonex.iflowqa.testframe.TestRecorderText;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class UserProfileCacheTest extends BPMTestBase {
	
	/**
	 * Tenant property key that setupForRefreshAllUsersProfileCache overwrites and the finally
	 * block in testRefreshAllUsersProfileCache restores.
	 */
	public static final String kRequiredUserAttribute = "RequiredUserAttribute";
	public static final String LOG_FILE_NAME = "OrganizationModelTest.log";
	
	/**
	 * Profile attribute the test writes to the admin user and then expects to find in the cache
	 * under the same name.
	 */
	private static final String myAttributeName = "forRefreshAllUsersProfileCacheTest";
	private static final String myAttributeValue = "RefreshAllUsersProfileCacheTest";
	/**
	 * Stays -1 until logInToSuperSession looks up the tenant; verifyForRefreshAllUsersProfileCache
	 * uses it to query cache rows.
	 */
	private long tenantId = -1;
	
	WFSuperSession superSession = null;
	private String tenantName = null;
	
	
	private String super_userName= null;
	private String super_passWord= null;
	private WFAdminSession wfSession = null;
	private String serverName = null;
	private String userName = null;
	private String passWord = null;
	private Properties clientProp = null;
	private String DBDriver = null;
	private String DBUrl = null;
	private String DBUsername   = null;
	private String DBUserPassword = null;
	
	/**
	 * Holds the RequiredUserAttribute value that was in place before the test changed it; it stays
	 * null if setup never ran or the tenant had no such property, and then nothing is restored.
	 */
	private String previousRequiredUserAttribute = null;
	
	private Writer writer;
 	private PrintWriter printWriter;

	public UserProfileCacheTest() {
	}
	
	/**
	 * Takes the client properties from the caller but reads server, user, database and super-user
	 * settings from the recorder; getRequiredProperty is expected to throw if one is absent.
	 */
	public UserProfileCacheTest(TestRecorder tRecorder, Properties prop) throws Exception {
		tr =  tRecorder;
		
		serverName = tr.getRequiredProperty("servername");
		userName = tr.getRequiredProperty("username");
		passWord = tr.getRequiredProperty("password");
		DBDriver = tr.getRequiredProperty("DBDriver");
		DBUrl = tr.getRequiredProperty("DBDriverUrl");
		DBUsername   = tr.getRequiredProperty("DBUserName");
		DBUserPassword = tr.getRequiredProperty("DBUserPassword");
		super_userName = tr.getRequiredProperty("superusername");
		super_passWord = tr.getRequiredProperty("superpassword");
		clientProp = prop;
		
	}

	/**
	 * Opens its own super session rather than the shared field. The finally releases that session
	 * even if getTenant throws, but it is not reached if logIn itself fails.
	 */
	public static long getTenantId(Properties cProp, String server, String tenant, String sUser, String sPassword) throws Exception {
		WFSuperSession superSession =WFObjectFactory.getWFSuperSession();
		
		superSession.initForApplication(null, cProp);
		
		// The login target is the server name with "Flow" appended, so "host1" becomes
		// "host1Flow"; every login in this class builds it the same way.
		superSession.logIn(new StringBuffer().append(server).append("Flow").toString(), sUser, sPassword);
		try {
			com.belnonex.iflow.model.workflow.Tenant t = superSession.getTenant(tenant);
			return t.getId();
		}
		finally {
			superSession.logOut();
		}
	}
	
	/**
	 * Creates a new admin session on each call and replaces wfSession. A failure is rethrown with
	 * the server and user name and a masked password, and the cause is kept.
	 */
	public void logIn() throws Exception{
		
		try{
			
			wfSession = WFObjectFactory.getWFAdminSession();
			wfSession.initForApplication(null, clientProp);
		
			wfSession.logIn(new StringBuffer().append(serverName).append("Flow").toString(),
							userName,
							passWord);				
				
		}
		catch(Exception e){	
			throw new Exception("login FAILED on Server : " + serverName
								+ " with  User Name : " + userName
								+ " and Password : ******",
								e);				
		}
		
	}
	
	public void logOut() throws Exception {
		wfSession.logOut();
	}
	
	/**
	 * Also fixes tenantName, using "Default" when the client properties have no TenantName, and
	 * tenantId. Both must be set before setup and verification run.
	 */
	private void logInToSuperSession() throws Exception {
		try{
			superSession = WFObjectFactory.getWFSuperSession();
			tenantName = clientProp.getProperty("TenantName");
			if (tenantName == null) {
				tenantName = "Default";
			}
			
			superSession.initForApplication(null, clientProp);
		
			superSession.logIn(new StringBuffer().append(serverName).append("Flow").toString(),
							super_userName,
							super_passWord);				
			Tenant t = superSession.getTenant(tenantName);
			tenantId = t.getId();
		}
		catch(Exception e)
		{	
			throw new Exception("login to supper user FAILED on Server : " + serverName
								+ " with  User Name : " + super_userName
								+ " and Password : ******",
								e);				
		}
		
	}
	
	private void logOutToSupperSession() throws Exception
	{
		superSession.logOut();
	}
	
	/**
	 * Walks only the keys of before. The named key must hold value in after, and every other key
	 * must be unchanged. Mismatches go to standard error and are not recorded as test failures.
	 */
	public static void verifyProperties(Properties before, Properties after, String name, String value)
	{
		Iterator iterator = before.keySet().iterator();
		while (iterator.hasNext()) 
		{
			String key = (String)iterator.next();
			String val = (String)before.get(key);
			String val2 = (String)after.get(key);
			if (key.equalsIgnoreCase(name)) {
				if (!val2.equals(value)) {
					System.err.println(new StringBuffer().append("update properties faild. ").append(key).append(" is invalid.").append(val2).toString());
				}
			}
			else {
				if (!val.equals(val2))
					System.err.println(new StringBuffer().append("update properties faild. ").append(key).append(" is updated.").append(val2).toString());
			}
		}
	}
	
	/**
	 * Returns the old value, or null if the property was absent, so the caller can restore it
	 * later.
	 */
	public static String updateRequiredUserAttribute(WFSuperSession superSession, String tenantName, String value) throws Exception
	{
		Properties p = superSession.getTenantProperties(tenantName);
		String v = p.getProperty(kRequiredUserAttribute);
		
		// The Properties object sent to the server holds only the one key. Because it is also the
		// before map passed to verifyProperties, only that key gets checked.
		p = new Properties();
		p.put(kRequiredUserAttribute, value);
		superSession.setTenantProperties(tenantName, p);
		
		// The tenant is deactivated and reactivated, and the thread then waits one second before
		// the properties are read back.
		superSession.deactivateTenant(tenantName);
		superSession.activateTenant(tenantName);
		Thread.sleep(1000);
		
		verifyProperties(p, superSession.getTenantProperties(tenantName), kRequiredUserAttribute, value);
		
		return v;
	}
	
	public static DirectoryServices getDirectoryServices(WFAdminSession session, String adminUsername, String adminPassword) throws Exception
	{
		return WFObjectFactory.getDirectoryServices(session, adminUsername, adminPassword);
	}
	
	public static ProfileProp[] getUserAllPropList(WFAdminSession session, String adminUsername, String adminPassword, String userName) throws Exception
	{
		DirectoryServices ds = getDirectoryServices(session, adminUsername, adminPassword);
		return ds.getUserAllPropList(userName);
	}
	
	public static void updateUserProp(WFAdminSession session, String adminUsername, String adminPassword, String userName, ProfileProp[] props) throws Exception
	{
		DirectoryServices ds = getDirectoryServices(session, adminUsername, adminPassword);
		ds.updateUserPropList(userName, props);
	}
	/**
	 * Matches the attribute by name ignoring case and replaces the values of the first match. If
	 * none matches, it copies the array and appends a new ProfileProp, so three existing props
	 * become four with the new one last. The whole list is then written back in one update.
	 */
	public static void updateUserProp(WFAdminSession session, String adminUsername, String adminPassword, String userName, String attrName, String[] attrValues) throws Exception
	{
		ProfileProp[] props = getUserAllPropList(session, adminUsername, adminPassword, userName);
		
		boolean found = false;
		for(int i=0; i<props.length; i++) {
			if (props[i].getName().equalsIgnoreCase(attrName)) {
				props[i].setValues(attrValues);
				found = true;
				break;
			}
		}
		
		if (!found) {
			Vector v = new Vector();
			for(int i=0; i<props.length; i++) {
				v.add(props[i]);
			}
			ProfileProp newProp = WFObjectFactory.getProfileProp();
			newProp.setName(attrName);
			newProp.setValues(attrValues);
			v.add(newProp);
			
			ProfileProp[] newProps = new ProfileProp[v.size()];
			v.copyInto(newProps);
			props = newProps;
		}
		
		DirectoryServices ds = getDirectoryServices(session, adminUsername, adminPassword);
		ds.updateUserPropList(userName, props);
	}
	
	public static void createUserProp(WFAdminSession session, String adminUsername, String adminPassword, String userName, ProfileProp[] props) throws Exception
	{
		DirectoryServices ds = getDirectoryServices(session, adminUsername, adminPassword);
		ds.createUserPropList(userName, props);
	}
	
	public static void deleteUserProp(WFAdminSession session, String adminUsername, String adminPassword, String userName) throws Exception
	{
		DirectoryServices ds = getDirectoryServices(session, adminUsername, adminPassword);
		ds.deleteUserPropList(userName);
	}
	
	
	/**
	 * The caller must already be logged in as admin and as super user. The admin session is logged
	 * out before the tenant change and logged in again after it, so the refresh later runs on a
	 * session opened under the new setting.
	 */
	private void setupForRefreshAllUsersProfileCache(String attrName, String AttrValue) throws Exception
	{
		// Update UserProfile Attributes
		logOut();
		// With the fixed attribute name this becomes
		// "uid:local,iflownotification:local,email:local,dmsdir:local,forRefreshAllUsersProfileCacheTest:local:cache".
		previousRequiredUserAttribute = updateRequiredUserAttribute(superSession, tenantName, new StringBuffer()
				.append("uid:local,iflownotification:local,email:local,dmsdir:local,")
				.append(attrName)
				.append(":local:cache").toString());
		
		logIn();
		
		String[] values = {AttrValue};
		
		// The admin user edits its own profile, passing its own credentials as the directory admin
		// credentials.
		UserProfileCacheTest.updateUserProp(wfSession, userName, passWord, userName, attrName, values);
		Thread.sleep(500);
		//CleanUp all of caches(Loginuser's caches and so on).
		DBUserProfileCache em = new DBUserProfileCache(DBUrl, 
			DBDriver, 
			DBUsername,
			DBUserPassword);
		// Called after the attribute update and before the refresh, so the rows read during
		// verification come from the refresh.
		em.cleanup();
		
	}
	
	/**
	 * Checks in this order and stops at the first failure with markFailed: the cache has some
	 * rows, the admin user has exactly one entry for this tenant, the attribute has values, the
	 * first value matches, and there is exactly one value. Only if all pass does it call
	 * markPassed.
	 */
	private boolean verifyForRefreshAllUsersProfileCache(String attrName, String AttrValue) throws Exception
	{
		DBUserProfileCache em = new DBUserProfileCache(DBUrl, 
													   DBDriver, 
													   DBUsername,
													   DBUserPassword);
		if (em.getCount()== 0) {
			tr.markFailed("RefreshAll UsersProfile Cache Test faild: ", "User Profile cache not updated.");
			return false;
		}
		int count = em.getCount(tenantId, userName);
		if (count !=1) {
			tr.markFailed("RefreshAll UsersProfile Cache Test faild: ", new StringBuffer().append("Number of ").append(userName).append("'s User Profile cache invalid:").append("Expected \"1\" but got ").append("\"").append(count).append("\"").append(" instead.").toString());
			return false;
		}
		String values[] = em.get(tenantId, userName, attrName);
		if (values.length == 0) {
			tr.markFailed("RefreshAll UsersProfile Cache Test faild: ", new StringBuffer().append(attrName).append("'s not found in Cache").toString());
			return false;
		}
		if (!values[0].equals(AttrValue)) {
			tr.markFailed("RefreshAll UsersProfile Cache Test faild: ", new StringBuffer().append(attrName).append("'s values in cache invalid: Expected").append(" \"").append(AttrValue).append("\"").append(" but got ").append("\"").append(values[0]).append("\" instead.").toString());
			return false;
		}
		// Checked after values[0], so a right first value with extra values still fails here; for
		// example two values give "Expected "1" but got "2"".
		if (values.length != 1) {
			tr.markFailed("RefreshAll UsersProfile Cache Test faild: ", new StringBuffer().append("Number of ").append(attrName).append("'s values in cache invalid: Expected ").append("\"1\"").append(" but got ").append("\"").append(values.length).append("\" instead.").toString());
			return false;
		}
		else {
			tr.markPassed("refreshAllUsersProfileCache");
			return true;
		}
	}
	
	public boolean testRefreshAllUsersProfileCache() throws Exception
	{
		
		// If the super-user login fails, the admin session opened here is closed before the error
		// is rethrown, because the outer try/finally has not started yet.
		logIn();
		try {
			logInToSuperSession();
		} catch (Exception e) {
			logOut();
			throw e;
		}
		try {
			setupForRefreshAllUsersProfileCache(myAttributeName, myAttributeValue);
		
		
			// Prints the server's current RequiredUserAttribute so the log shows the value in
			// force when the refresh is called.
			System.out.println(new StringBuffer().append("RequiredUserAttribute: ").append(wfSession.getServerOption(kRequiredUserAttribute)).toString());
			wfSession.refreshAllUsersProfileCache();
		
			// Waits half a second after the refresh before reading the cache database.
			Thread.sleep(500);
			return verifyForRefreshAllUsersProfileCache(myAttributeName, myAttributeValue);
		} finally {
			// Runs whether verification passed, failed or threw, so both sessions are closed and
			// the tenant property is set back to its earlier value before the super session logs
			// out.
			if (wfSession != null) {
				logOut();
			}
			if (superSession != null) {
				if (previousRequiredUserAttribute != null) {
					updateRequiredUserAttribute(superSession, tenantName, previousRequiredUserAttribute);
				}
				logOutToSupperSession();
			}
		}
	}

	/**
	 * runTest from Main Testsuite
	 */
	public void runTests(TestRecorder tRecorder) throws Exception{
		
		// Used from the main test suite, it takes client properties from the recorder instead of a
		// constructor argument, then runs the single refresh test between two log lines.
		tr =  tRecorder;

		serverName = tr.getRequiredProperty("servername");
		userName = tr.getRequiredProperty("username");
		passWord = tr.getRequiredProperty("password");
		clientProp = tr.getProps(); 
		DBDriver = tr.getRequiredProperty("DBDriver");
		DBUrl = tr.getRequiredProperty("DBDriverUrl");
		DBUsername   = tr.getRequiredProperty("DBUserName");
		DBUserPassword = tr.getRequiredProperty("DBUserPassword");
		
		tr.log("## RefreshAll UsersProfile Cache Test Started");
		testRefreshAllUsersProfileCache();
		tr.log("## RefreshAll UsersProfile Cache Test Ended");
	}

	/**
	 * run Testcase in standalone mode
	 * @throws Exception
	 */
	public void test() throws Exception{
		
		// The closing suite log line is written even if the test throws, and the exception still
		// reaches the caller.
		try{
			tr.log("# Organization Model Test Started");
			tr.log("## RefreshAll UsersProfile Cache Test Started");
			testRefreshAllUsersProfileCache();
			tr.log("## RefreshAll UsersProfile Cache Test Ended");
		}		
		finally
		{			
			tr.log("# Organization Model Test Ended");
		}		
	}


	/**
	 * Standalone constructor used by main. It appends to the log file in the working directory as
	 * UTF-8 and builds a text recorder that reads the other settings. Any exception is only
	 * printed, so the fields it failed to set stay null.
	 */
	public UserProfileCacheTest(String sUsername, String sPassword, String dbuser, String dbpassword)
	{
		super_userName = sUsername;
		super_passWord = sPassword;
		
		DBUsername = dbuser;
		DBUserPassword = dbpassword;
		
		try {
		  String[] args = {""};
		  FileOutputStream fos = new FileOutputStream("./" + LOG_FILE_NAME, true);	// Second argument = Append to file		 
		  writer = new OutputStreamWriter(fos,"UTF-8");
		  tr = new TestRecorderText(writer, true, args, "./");
		  printWriter = new PrintWriter(writer);
		
			serverName = tr.getRequiredProperty("servername");
			userName = tr.getRequiredProperty("username");
			passWord = tr.getRequiredProperty("password");
			clientProp = tr.getProps(); 
			DBDriver = tr.getRequiredProperty("DBDriver");
			DBUrl = tr.getRequiredProperty("DBDriverUrl");
		}
		catch (Exception e)
		{
			System.err.println("Exception while initializing: " + e.getMessage());
		}
	}

	/**
	 * Requires exactly four arguments, which are passed to the standalone constructor in order. It
	 * exits with 1 on a wrong argument count or when test throws, and with 0 otherwise.
	 */
	public static void main(String[] args)
	{
		int exitCode = 0;	//success
		if (args.length != 4)
		{
			System.err.println("Invalied parameters. ");
			System.err.println(" InterstageAnalyticsIntegration superUserName, superUserPassword, DBDriverNmae DBURL");
			System.exit(1);
		}
		UserProfileCacheTest obj = new UserProfileCacheTest(args[0], args[1], args[2], args[3]);
		
		try 
		{
			obj.test();
		}
		catch (Exception e)
		{	
			exitCode = 1;	//fail
	 	}
		
		System.exit(exitCode);
	}
	
}
