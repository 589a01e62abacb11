/*
 * Checks whether a tenant's LDAP or Active Directory settings work by building a JNDI environment
 * from the tenant fields, opening a directory context and searching for each configured groups and
 * users entry. ValidateConfiguration runs the steps in order: it opens one context and runs the
 * single-entry checks. When default users and groups are enabled, it also checks each entry of the
 * comma lists, then closes the context. Each failure becomes a ServerOperationFailed, which is
 * either thrown in full or logged and replaced by a generic error, depending on showDetailMsg. The
 * public getDirContext is also called on its own to open a context with a timeout chosen by the
 * caller.
 */
package com.belnonex.iflow.common.validator.impl;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironmentInternal;

import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class DirConfigChecker {

	protected static DebugLog debugLog = new DebugLog("DirConfigChecker"); //$NON-NLS-1$

	/**
	 * Default timeout in milliseconds, used when the caller passes none; CONNECTION_TIMEOUT is its
	 * string form because the JNDI environment takes strings.
	 */
	public static int CONNECTION_TIMEOUT_VAL = 5000;

	public static String CONNECTION_TIMEOUT = String.valueOf(CONNECTION_TIMEOUT_VAL);

	/**
	 * Returns an open context built from the tenant's settings; a missing or empty mandatory
	 * setting raises error 40848 naming its key before any connection is tried. Creating the
	 * context contacts the server, so an unreachable host or rejected credentials surface as an
	 * exception from this method.
	 */
	public static InitialDirContext getDirContext(TenantEnvironmentInternal tenantEnv, String connTimeoutTime) throws Exception
	{		
		InitialDirContext cxt = null;
		String securityPrincipal = null;
		securityPrincipal = tenantEnv.vLDAPAccessUserID;
		// The principal comes from getSecurityPrincipal, which may turn a bare user id into a full
		// bind name.
		securityPrincipal = DirConfigChecker.getSecurityPrincipal(tenantEnv);
		Properties properties = new Properties();
		// mandatory parameters must be non-empty
		properties.put(Context.INITIAL_CONTEXT_FACTORY, checkNullEmptyAndReturn(tenantEnv.vLDAPContextFactory, "LDAPContextFactory")); //$NON-NLS-1$
		properties.put(Context.PROVIDER_URL, checkNullEmptyAndReturn(tenantEnv.vLDAPServer, "LDAPServer")); //$NON-NLS-1$
		properties.put(Context.SECURITY_AUTHENTICATION, checkNullEmptyAndReturn(tenantEnv.vLDAPSecurityAuthentication, "LDAPSecurityAuthentication")); //$NON-NLS-1$
		properties.put(Context.SECURITY_CREDENTIALS, checkNullEmptyAndReturn(tenantEnv.vLDAPAccessUserPassword, "LDAPAccessUserPassword")); //$NON-NLS-1$
		properties.put(Context.SECURITY_PRINCIPAL, securityPrincipal);
		properties.put(Context.REFERRAL, "follow"); //$NON-NLS-1$

		// A null or blank timeout falls back to 5000, and the same value bounds both connecting
		// and each read.
		if( connTimeoutTime == null || connTimeoutTime.trim().length() == 0 )
		{
			connTimeoutTime = CONNECTION_TIMEOUT;			
		}
			
		properties.put("com.sun.jndi.ldap.connect.timeout",connTimeoutTime);
		properties.put("com.sun.jndi.ldap.read.timeout",connTimeoutTime);

		String ldapProtocol = tenantEnv.vLDAPSecurityProtocol;
		if(ldapProtocol != null && ldapProtocol.length() != 0)
		{
			properties.put(javax.naming.Context.SECURITY_PROTOCOL, ldapProtocol);
			// The trust store is a JVM-wide system property, so it applies to every later SSL
			// connection in the process, not only this context.
			if (tenantEnv.vLDAPKeyStore != null)
				System.setProperty("javax.net.ssl.trustStore", tenantEnv.vLDAPKeyStore);
			if ((tenantEnv.vLDAPSocketFactory != null) && (tenantEnv.vLDAPSocketFactory.length() != 0))
				properties.put("java.naming.ldap.factory.socket", tenantEnv.vLDAPSocketFactory);
		}
		
	    	cxt = new InitialDirContext(properties);
		return cxt;
	}

    /**
     * Wraps context creation so that any failure becomes error 40824 carrying the server and the
     * principal. With showDetailMsg that error is thrown; otherwise it is only logged and a
     * generic 40825 is thrown. The principal is resolved first so it can appear in the message,
     * and if resolving it fails the parameter stays empty.
     */
    private static InitialDirContext getDirContext(TenantEnvironmentInternal tenantEnv, boolean showDetailMsg) throws ServerOperationFailed {
		InitialDirContext cxt = null;
		String securityPrincipal = ""; //$NON-NLS-1$
		
		try {
			securityPrincipal = getSecurityPrincipal(tenantEnv);

			cxt = getDirContext(tenantEnv, null);
		}catch (Exception e) {
			ServerOperationFailed sofAdmin =
				new ServerOperationFailed(40824, e);
			sofAdmin.setParam(0, tenantEnv.vLDAPServer); //$NON-NLS-1$
			sofAdmin.setParam(1, "LDAPServer");
			sofAdmin.setParam(2, securityPrincipal);
			sofAdmin.setParam(3, "LDAPAccessUserID");
			// Error Message which shall be displayed to admin
			if(showDetailMsg) {
				throw sofAdmin;
			} else {
				debugLog.prnEx(sofAdmin, 
					new ServerOperationFailed(40821).getMessage());
				throw new ServerOperationFailed(40825);
			}
		}
		return cxt;
	}

	private static void checkSingleObjects(InitialDirContext cxt, 
	                               String searchContext, String key, TenantEnvironmentInternal tenantEnv, boolean showDetailMsg) throws ServerOperationFailed {
		// Its message is what the generic path logs; when the search finds nothing it is thrown,
		// caught by the outer handler below and reported there as 40820.
		ServerOperationFailed invalidConfig = 
			new ServerOperationFailed(40821);

		try {
			searchContext = checkNullEmptyAndReturn(searchContext, key);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(SearchControls.SUBTREE_SCOPE);
			// Subtree search under the given context with the tenant's filter; finding at least
			// one entry is all that is required.
			NamingEnumeration attributes = cxt.search("\"" + searchContext + "\"", 
			                                          tenantEnv.vLDAPFilter, constraints);
			try {
				if (attributes == null || !attributes.hasMoreElements()) {
					//Checked that the required value doesn't exist on ldap server  
					throw invalidConfig;
				}
			} finally {
				// The enumeration is closed even when the empty result is thrown, and a failure to
				// close is ignored so it cannot replace the real outcome.
				if (attributes != null) {
					try {
					attributes.close();
					} catch(NamingException e) {}
				}
			}

		}catch (Exception exp) {
			// Every failure in this method ends here, including a missing search context caught by
			// checkNullEmptyAndReturn. The detailed form is 40820 with the context, key and
			// server; the generic form is 40821.
			ServerOperationFailed sofAdmin = 
				new ServerOperationFailed(40820, exp);
			sofAdmin.setParam(0, searchContext);
			sofAdmin.setParam(1, key);
			sofAdmin.setParam(2, tenantEnv.vLDAPServer);
			// Error Message which shall be displayed to admin
			if(showDetailMsg) {
				throw sofAdmin;
			} else {
				debugLog.prnEx(sofAdmin, invalidConfig.getMessage());
				throw new ServerOperationFailed(40821);
			}
		}
	}
	
	/**
	 * Splits the list on commas, appends the suffix to each part and checks each resulting DN in
	 * turn; the first missing entry stops the loop by throwing.
	 */
	private static void checkMultipleObjects(InitialDirContext cxt,
											String commaSeparatedList, String key,
											TenantEnvironmentInternal tenantEnv, boolean showDetailMsg) throws ServerOperationFailed {
		commaSeparatedList = checkNullEmptyAndReturn(commaSeparatedList, key);
		String suffix = checkNullEmptyAndReturn(tenantEnv.vLDAPDBSuffix, "LDAPDBSuffix");

		String[] searchObjectList = 
							 		getTockensWithSuffix(commaSeparatedList, suffix);
		for (int i = 0; i < searchObjectList.length; i++) {
			checkSingleObjects(cxt, searchObjectList[i], key, tenantEnv, showDetailMsg);
		}
	}
    
	public static void ValidateConfiguration(TenantEnvironmentInternal tenantEnv, boolean showDetailMsg) throws ServerOperationFailed {
		// Only Active Directory and JNDI directory services are checked; any other setting returns
		// without touching the network.
		if ((tenantEnv.vDirectoryService != BaseSystemEnvironment.DIRECTORY_AD)
				&& (tenantEnv.vDirectoryService != BaseSystemEnvironment.DIRECTORY_JNDI)) {
			return;
		}
		InitialDirContext cxt = getDirContext(tenantEnv, showDetailMsg);
		
      String searchContext = ""; //$NON-NLS-1$
		String ldapPropKay = ""; //$NON-NLS-1$
		try {
			ldapPropKay = "LDAPGroupsDN";
			searchContext = tenantEnv.vLDAPGroupsDN;
			checkSingleObjects(cxt, searchContext, ldapPropKay, tenantEnv, showDetailMsg);
	
			ldapPropKay = "LDAPUsersDN";
			searchContext = tenantEnv.vLDAPUsersDN;
			checkSingleObjects(cxt, searchContext, ldapPropKay, tenantEnv, showDetailMsg);
			
			// The groups and people lists are checked only when default users and groups are
			// enabled with "yes" in any letter case.
			if ("yes".equalsIgnoreCase(tenantEnv.vLDAPUseDefUsersGroups)) {
						
				ldapPropKay = "LDAPGroups";
				searchContext = tenantEnv.vLDAPGroups;
				checkMultipleObjects(cxt, searchContext, ldapPropKay, tenantEnv, showDetailMsg);
				
				ldapPropKay = "LDAPPeople";
				searchContext = tenantEnv.vLDAPPeople;
				checkMultipleObjects(cxt, searchContext, ldapPropKay, tenantEnv, showDetailMsg);
			} 
		}finally { 
			// The context is closed whether the checks pass or throw, and a failure to close is
			// swallowed so that the check's own exception propagates.
			if (cxt != null) {
				try {
				cxt.close(); 
				} catch(NamingException e) {}
			}
		}
	}

	private static String getSecurityPrincipal(
			TenantEnvironmentInternal tenantEnv) throws ServerOperationFailed {
		String securityPrincipal = 
									checkNullEmptyAndReturn(tenantEnv.vLDAPAccessUserID, "LDAPAccessUserID");
		if (securityPrincipal.indexOf(",") == -1) {
			String suffix = checkNullEmptyAndReturn(
											tenantEnv.vLDAPDBSuffix, 
											"LDAPDBSuffix");
			if (tenantEnv.vDirectoryService == BaseSystemEnvironment.DIRECTORY_AD) {
				securityPrincipal = securityPrincipal + "@" + getDomainString(suffix);
			} else {
				securityPrincipal = tenantEnv.vLDAPuid + "=" + securityPrincipal + "," + 
									getTockensWithSuffix(tenantEnv.vLDAPPeople, suffix)[0];
			}
		}
		return securityPrincipal;		
	}

	/**
	 * Turns a comma list into DNs with the suffix appended: "ou=A, ou=B" with suffix dc=x gives
	 * "ou=A,dc=x" and "ou=B,dc=x". Tokens are trimmed, and a null list gives an empty array.
	 */
	private static String[] getTockensWithSuffix(String name, String suffix) {
		String[] list = new String[0];
		if (name != null) {
			StringTokenizer st = new StringTokenizer(name, ",");
			list = new String[st.countTokens()];
			int i = 0;
			while (st.hasMoreTokens()) {
				list[i] = st.nextToken().trim() + "," + suffix;
				i++;
			}
		}
		return list;
	}
	
	// Builds a dotted domain name from the dc= components of a DN
	private static String getDomainString(String domain) {
		// Spaces are removed first, so "dc=corp, dc=local" is read the same as "dc=corp,dc=local".
		StringTokenizer sTok = new StringTokenizer(domain," "); //$NON-NLS-1$
		String strDomainName = ""; //$NON-NLS-1$
		String strFinalDomainName = ""; //$NON-NLS-1$
		while (sTok.hasMoreTokens()){
		    strDomainName = strDomainName.concat(sTok.nextToken());
		}
	        sTok = new StringTokenizer(strDomainName, ",");
	        while(sTok.hasMoreTokens()){
	        String strNextElement = sTok.nextToken();
	        // Only components containing dc= in lower or upper case contribute, each adding its
	        // value plus a dot, which gives "corp.local." before the trailing dot is cut.
	        if((strNextElement.indexOf("dc=")!=-1)||(strNextElement.indexOf("DC=")!=-1)) { //$NON-NLS-1$ //$NON-NLS-2$
	        	StringTokenizer sTokEq = new StringTokenizer(strNextElement, "=");
	        	sTokEq.nextToken();
	        	strFinalDomainName = strFinalDomainName.concat(sTokEq.nextToken() + ".");
	        	}
	        	}
	        	try {
			strFinalDomainName = 
				strFinalDomainName.substring(0, strFinalDomainName.length() - 1);
	        	} catch (StringIndexOutOfBoundsException ex) {
			strFinalDomainName = domain;
		}
	        	return strFinalDomainName;
	        }

    /**
     * Returns the value unchanged when it is non-empty and otherwise throws 40848 with the key as
     * its parameter; there is no trimming here, so a value of only spaces passes.
     */
    private static String checkNullEmptyAndReturn(String value, String key)
                                             throws ServerOperationFailed {
		if (value != null && value.length() != 0) {
			return value;
		}
		ServerOperationFailed sof =
			new ServerOperationFailed(40848);
		sof.setParam(0, key);
		throw sof;
	}
}
