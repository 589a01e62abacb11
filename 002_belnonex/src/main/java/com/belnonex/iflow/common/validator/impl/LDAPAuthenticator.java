/*
 * Authenticates a user against an LDAP server: it builds a directory configuration from the given
 * properties, forms the user's DN and opens a context through DirConfigChecker.getDirContext with
 * the user's password. Success means the context opened, and it is closed at once. Missing
 * required settings raise error 40848, and a failed bind or connection propagates as the exception
 * from context creation.
 */
package com.belnonex.iflow.common.validator.impl;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironmentInternal;

import java.util.Properties;

import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

public class LDAPAuthenticator
{
  /**
   * Shared by all calls: setTenantEnv writes it and authenticateUser then reads it, and the static
   * synchronized method locks the class so concurrent calls cannot interleave on it.
   */
  private static TenantEnvironmentInternal   tenantEnv  = null;
  /**
   * Default timeout in milliseconds, replaced by the LDAPConnectionTimeout property when that is
   * present.
   */
  private String                ldapConnTimeout = "30000";
  private static String kLDAPConnectionTimeOut = "LDAPConnectionTimeout"; //$NON-NLS-1$


	/**
	 * This method authenticates the users against the LDAP 
	 * Server described by the given directory server properties.
	 * @param directoryServerProperties
	 * @param userID
	 * @param password
	 * @throws Exception
	 */
	public static synchronized void authenticateUser(Properties directoryServerProperties,String userID,String password) throws Exception
	{
		 LDAPAuthenticator obj = new LDAPAuthenticator();
		 obj.setTenantEnv(directoryServerProperties, userID, password);
		  
		 // A present but blank timeout fails the check below with 40848 instead of falling back to
		 // the default.
		 if( directoryServerProperties.getProperty(kLDAPConnectionTimeOut)!=null ) {
		     obj.ldapConnTimeout = directoryServerProperties.getProperty(kLDAPConnectionTimeOut);
		     checkNullEmptyAndReturn(obj.ldapConnTimeout,kLDAPConnectionTimeOut);
		   }
		   
	     InitialDirContext cxt = null;

	     try {
	     	cxt = DirConfigChecker.getDirContext(tenantEnv,obj.ldapConnTimeout); 	     	
	     	// Returning normally is the success signal; no result value is produced.
	     	return;
	     		    		   
	     } finally {
	         if (cxt != null)
	           cxt.close();	
	   }	     
	}

	/**
	 * This method sets properties of the TenantEnvironmentInternal object 
	 * @param directoryServerProperties
	 * @param userID
	 * @param password
	 * @throws ServerOperationFailed
	 */
	private void setTenantEnv(Properties directoryServerProperties,String userID,String password) throws ServerOperationFailed 
	{
		  // Each call replaces the shared environment with a new object, so fields set by an
		  // earlier call are not carried over.
		  tenantEnv = new TenantEnvironmentInternal((new Integer(2)).longValue(),"Default"); //$NON-NLS-1$
		  tenantEnv.vLDAPDBSuffix = directoryServerProperties.getProperty("LDAPDBSuffix");   //$NON-NLS-1$ 
		  checkNullEmptyAndReturn(tenantEnv.vLDAPDBSuffix,"LDAPDBSuffix");   //$NON-NLS-1$
		  
		  tenantEnv.vLDAPuid = directoryServerProperties.getProperty("LDAPuid"); //$NON-NLS-1$ 		  
		  checkNullEmptyAndReturn(tenantEnv.vLDAPuid,"LDAPuid");   //$NON-NLS-1$

		  tenantEnv.vLDAPPeople = directoryServerProperties.getProperty("LDAPPeople");   //$NON-NLS-1$
		  checkNullEmptyAndReturn(tenantEnv.vLDAPPeople,"LDAPPeople");   //$NON-NLS-1$
		  
		  // Escaping keeps characters such as commas, plus signs or quotes in the user id from
		  // changing the DN's structure, so a,b becomes a\,b. The resulting DN always contains
		  // commas, so getSecurityPrincipal passes it through unchanged.
		  String rdnValue = (userID == null) ? userID : Rdn.escapeValue(userID);
		  tenantEnv.vLDAPAccessUserID = tenantEnv.vLDAPuid + "=" + rdnValue + "," + tenantEnv.vLDAPPeople + "," + tenantEnv.vLDAPDBSuffix; 
		  // The password is not checked here; getDirContext rejects a null or empty one with 40848
		  // before any connection is made.
		  tenantEnv.vLDAPAccessUserPassword = password;
		  // The context factory and server are not checked here either; getDirContext requires
		  // both.
		  tenantEnv.vLDAPContextFactory = directoryServerProperties.getProperty("LDAPContextFactory");   //$NON-NLS-1$
		  tenantEnv.vLDAPServer = directoryServerProperties.getProperty("LDAPServer");   //$NON-NLS-1$
		  tenantEnv.vLDAPSecurityAuthentication = "simple"; //$NON-NLS-1$
		  
		  // The keystore and socket factory are read only when a security protocol is configured,
		  // matching getDirContext, which uses them only in that case.
		  if (directoryServerProperties.containsKey("LDAPSecurityProtocol"))   //$NON-NLS-1$
		  { 
		    tenantEnv.vLDAPSecurityProtocol = directoryServerProperties.getProperty("LDAPSecurityProtocol");   //$NON-NLS-1$
		    if (directoryServerProperties.containsKey("LDAPKeyStore"))   //$NON-NLS-1$
		      tenantEnv.vLDAPKeyStore = directoryServerProperties.getProperty("LDAPKeyStore");   //$NON-NLS-1$
		    if (directoryServerProperties.containsKey("LDAPSocketFactory"))   //$NON-NLS-1$
		      tenantEnv.vLDAPSocketFactory = directoryServerProperties.getProperty("LDAPSocketFactory");   //$NON-NLS-1$
		  }
		  
				  
	}

	  /**
	   * Trims before testing, so a value of only spaces is rejected here.
	   */
	  private static String checkNullEmptyAndReturn(String value, String key) throws ServerOperationFailed {
	    if ((value == null) || (value.trim().length() == 0)) {
	      ServerOperationFailed sof = new ServerOperationFailed(40848);
	      sof.setParam(0, key);
	      throw sof;
	    }
	    return value;
	  }	
}
