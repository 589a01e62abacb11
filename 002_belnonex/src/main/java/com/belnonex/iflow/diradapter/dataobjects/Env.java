/*
 * Holds the LDAP connection settings used by the directory adapter, fixed once when the class is
 * initialised from SystemEnvironment; later changes to those values are not seen here.
 */
package com.belnonex.iflow.diradapter.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.SystemEnvironment;

public class Env
{
  public static final DebugLog debugLog = new DebugLog("DirAdapter");
  public static final String INITCTX = "com.sun.jndi.ldap.LdapCtxFactory";
  public static final String MY_SERVICE = SystemEnvironment.vLDAPServer;
  public static final String MY_SEARCHBASE = SystemEnvironment.vLDAPDBSuffix;
  public static final String PEOPLE_SEARCHBASE = SystemEnvironment.vLDAPPeople+","+SystemEnvironment.vLDAPDBSuffix;
  public static final String GROUP_SEARCHBASE = SystemEnvironment.vLDAPGroups+","+SystemEnvironment.vLDAPDBSuffix;
  public static final String MY_FILTER = SystemEnvironment.vLDAPFilter;
  /**
   * Bind DN of the access user: the configured uid attribute name, "=", the user id, then the
   * people search base.
   */
  public static final String MGR_DN = SystemEnvironment.vLDAPuid+"="+SystemEnvironment.vLDAPAccessUserID+","+PEOPLE_SEARCHBASE;
  public static final String MGR_PW = SystemEnvironment.vLDAPAccessUserPassword;
}
