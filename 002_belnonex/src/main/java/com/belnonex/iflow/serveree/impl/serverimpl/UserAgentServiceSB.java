package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.ibpm.selftest.MandatoryServiceCheck;
import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.SelfTestStatus;
import com.belnonex.iflow.common.exceptions.DdfOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.dbadapteree.impl.DbServiceImpl;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.serveree.impl.cache.AUCache;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.util.Date;
import java.util.Properties;
import java.util.Random;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This is the Stateless Session Bean implementation of the User Agent Service. It provides a login() method which can be 
 * used by a client to create a UserAgent, which represents the logical connection to the server through which all 
 * transaction related activities are performed.
 */
public class UserAgentServiceSB implements SessionBean
{
  /**
   * debuglog instance
   */
  private DebugLog dLog = new DebugLog("UserAgentServiceSB");
  /**
   * Runtime object
   */
  private Runtime rt = Runtime.getRuntime();
  private static final long MAX_NUMBER_18DIGITS = 999999999999999999L;
  private static final long MIN_NUMBER_18DIGITS = -999999999999999999L;
    
  /**
   * ejbCreate
   * @throws CreateException if the instance could not be created
   * @throws ServerOperationFailed if other server error happened
   */
  public void ejbCreate() throws CreateException, ServerOperationFailed
  {
    dLog.prn(2, "UserAgentServiceSB(): Inside ejbCreate");
  }

  /**
   * sets context
   * @param context the context
   */
  public void setSessionContext(SessionContext context)
  {
    /* do nothing */
  }

  /**
   * ejbActivate
   */
  public void ejbActivate()
  {
    dLog.prn(2, "UserAgentServiceSB(): Inside ejbActivate");
  }
    
  /**
   * ejbPassivate
   */
  public void ejbPassivate()
  {
    dLog.prn(2, "UserAgentServiceSB(): Inside ejbPassivate");
  }
    
  /**
   * ejbRemove
   */
  public void ejbRemove()
  {
    dLog.prn(2, "UserAgentServiceSB(): Inside ejbRemove");
  }

  /**
   * Logs in user and creates a new UserAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param clientversion   client's iFlow version
   * @return UserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   */
  public UserAgentSR login(String pUserName, String pPassword, String pTenantName, EngineVersion clientversion, boolean ignoreState) throws ServerOperationFailed
  {
    dLog.prn(2,"login(" + pUserName + ", password, " + pTenantName + "): Started");
    MandatoryServiceCheck.validateState();
    checkClientVersion("login", clientversion);

    UserAgentSR userAgentSR = null;
    try {
      long clientId = -1;
      clientId = ActiveUsers.getNewClientId();
      userAgentSR = LookupService.getUserAgent(pUserName, pPassword, clientId, pTenantName, ignoreState);
      dLog.prn(2, "login(): Completed");
      return userAgentSR;
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10110, e);
      sof.setParam(0, pUserName);
      dLog.prnEx(sof, "login(): ");

      sof = new ServerOperationFailed(10110);
      sof.setParam(0, pUserName);
      throw sof;
    }
  }
    
  /**
   * Logs in user and creates a new UserAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param clientversion   client's iFlow version
   * @return UserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   * @deprecated. legacy code must use a different login method.
   * @see #login(String, String, String, EngineVersion, boolean)
   */
  public UserAgentSR login(String pUserName, String pPassword, String pTenantName, EngineVersion clientversion) throws ServerOperationFailed
  {
    /** Generate an error message */
    ServerOperationFailed sof2 = new ServerOperationFailed(32254);
    dLog.prnEx(sof2, "login(): ");

    throw sof2;
  }
    
  /**
   * Logs in user and creates a new UserAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param clientversion   client's iFlow version
   * @return UserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   * @deprecated. legacy code must use a different login method.
   * @see #adminLogin(String, String, String, EngineVersion, boolean)
   */
  public UserAgentSR adminLogin(String pUserName, String pPassword, String pTenantName, EngineVersion clientversion) throws ServerOperationFailed
  {
    /** Generate an error message */
    ServerOperationFailed sof2 = new ServerOperationFailed(32254);
    dLog.prnEx(sof2, "adminLogin(): ");

    throw sof2;
  }

  /**
   * Logs in a user into the application as an admin, used for admin level activities like creating a new user
   * and creates a UserAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param clientversion   client's iFlow version
   * @return UserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   */
  public UserAgentSR adminLogin(String pUserName, String pPassword, String pTenantName, EngineVersion clientversion, boolean ignoreState) throws ServerOperationFailed
  {
    dLog.prn(2,"adminLogin(" + pUserName + ", password, " + pTenantName + "): Started");
    MandatoryServiceCheck.validateState();
    checkClientVersion("adminLogin", clientversion);

    try {
      long clientId = -1;
      clientId = ActiveUsers.getNewClientId();
      UserAgentSR userAgentSR = LookupService.getAdminUserAgent(pUserName, pPassword, clientId, pTenantName, ignoreState);
      dLog.prn(2, "adminLogin(): Completed");
      return userAgentSR;
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10110, e);
      sof.setParam(0, pUserName);
      dLog.prnEx(sof, "adminLogin(): ");

      sof = new ServerOperationFailed(10110);
      sof.setParam(0, pUserName);
      throw sof;
    }
  }
    
  /**
   * Logs in a user into the application as a superuser, used for super-admin level activities like creating a tenant
   * and creates a UserAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param clientversion   client's iFlow version
   * @return UserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   */
  public UserAgentSR superLogin(String pUserName, String pPassword, EngineVersion clientversion) throws ServerOperationFailed
  {
    dLog.prn(2,"superLogin(" + pUserName + ", " + "password" + "): Started");
    MandatoryServiceCheck.validateState();
        
    try {
            
      checkClientVersion("superLogin", clientversion);
      long clientId = -1;
      clientId = ActiveUsers.getNewClientId();
      UserAgentSR userAgentSR = LookupService.getSuperUserAgent(pUserName, pPassword, clientId, false);
      dLog.prn(2, "superLogin(): Completed");
      return userAgentSR;
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10110, e);
      sof.setParam(0, pUserName);
      dLog.prnEx(sof, "superLogin(): ");

      sof = new ServerOperationFailed(10110);
      sof.setParam(0, pUserName);
      throw sof;
    }
  }
    
  /**
   * gets User Agent for pClientId
   * @param pClientId
   * @return UserAgentSR for pClientId
   * @throws ServerOperationFailed if client could not be found
   */
  public UserAgentSR getUserAgent(long pClientId) throws ServerOperationFailed
  {
    dLog.prn(2,"getUserAgent(" + pClientId + "): Started");
    MandatoryServiceCheck.validateState();
    UserAgentSR usrAgentSR = ActiveUsers.getClient(pClientId);
    if (usrAgentSR == null) {
      ServerOperationFailed sof = new ServerOperationFailed(10450);
      sof.setParam(0, Long.toString(pClientId));
      dLog.prnEx(sof, "getUserAgent(): ");
      throw sof;
    }
    dLog.prn(2, "getUserAgent(): Completed");
    return usrAgentSR;
  }

  /**
   * Logs in a user into the application and creates a ConnectorAgent
   * @param pUserName    username of user trying to login
   * @param pPassword    password of user trying to login
   * @param pTenantName  tenantname of user trying to login
   * @param clientversion   client's iFlow version
   * @return ConnectorUserAgent for further communication
   * @throws ServerOperationFailed in case of errors
   */
  public ConnectorUserAgentSR connectorLogin(String pUserName, String pPassword, String pTenantName, EngineVersion clientversion) throws ServerOperationFailed
  {
    dLog.prn(2,"connectorLogin(" + pUserName + ", " + "password" + ", " + pTenantName + "): Started");
    if (DebugLog.TRACE_INF) {
      dLog.prn("connectorLogin(" + pUserName + ",****)");
    }

    MandatoryServiceCheck.validateState();
    checkClientVersion("connectorLogin", clientversion);

    try {
      long clientId = -1;
      clientId = ActiveUsers.getNewClientId();
      ConnectorUserAgentSR connectorUASR = LookupService.getConnectorUserAgent(pUserName, pPassword, clientId, pTenantName);
      // Log the connector login message unconditionally
      DdfOperationFailed ddof = new DdfOperationFailed(18835);
      ddof.setParam(0, pUserName);
      ddof.setParam(1, new Date());
      ddof.setParam(2, pTenantName);
      dLog.prn(-1, ddof.getMessage());
      dLog.prn(2, "connectorLogin(): Completed");
      return connectorUASR;
    } catch (Exception e) {
      ServerOperationFailed sof = new ServerOperationFailed(10110, e);
      sof.setParam(0, pUserName);
      dLog.prnEx(sof, "connectorLogin(): ");
      throw sof;
    }
  }

  /**
   * check whether the client is compatible to the server
   * @param logintype   Type of Server for which application is logging in 
   * @param client    Enginevesion Object
   * @throws ServerOperationFailed in case of errors
   */
  private void checkClientVersion(String logintype, EngineVersion client) throws ServerOperationFailed
  {
    if (!EngineVersion.CURRENT.isCompatible(client)) {
      ServerOperationFailed sof = new ServerOperationFailed(10153, client.toString());
      sof.setParam(1, EngineVersion.CURRENT.toString());
      dLog.prnEx(sof, logintype + "checkClientVersion(): ");
      throw sof;
    }

    if (!EngineVersion.CURRENT.hasBuildId()) {
      dLog.prn(1, logintype + ": Undefined Server Build ID.");
    }
    if (!client.hasBuildId()) {
      dLog.prn(1, logintype + ": Undefined Client Build ID.");
    }
  }
    
  /**
   * reserves ID range for Arrowtypes
   * @param numberToReserve number of IDs to reserve
   * @return Range to work with
   * @throws ServerOperationFailed in case of errors
   */
  public ObjectIDRange reserveIDRange(int numberToReserve) throws ServerOperationFailed
  {
    dLog.prn(2,"reserveIDRange(" + numberToReserve + "): Started");
    MandatoryServiceCheck.validateState();
    DbService dbService = null;

    ObjectIDRange range = new ObjectIDRange();

    try {
      long start;

      synchronized (range) {
        dbService = LookupService.getDbService();
                    
        start = dbService.getMaxId(DbObjectTypeEnum.ArrowType, (short) numberToReserve);
        range.fill(start, numberToReserve);
      }

      if (DebugLog.TRACE_INF) {
        dLog.prn("reserveIDRange: reserved values from " + range.nextId + " to " + range.idRangeEnd);
      }

      dLog.prn(2, "reserveIDRange(): Completed");
      return range;
    } catch (Exception db) {
      ServerOperationFailed sof = new ServerOperationFailed(14711, db);
      dLog.prnEx(sof, "reserveIDRange(): ");
      throw sof;
    } finally {
      if (dbService != null) {
        try {
          LookupService.releaseConnection(dbService);
        } catch (Exception ex) {
          dLog.prnEx(ex, "reserveIDRange(): ");
        }
        dbService = null;
      }
    }
  }
    
  /**
   * writes a piHandle
   * @param pTableName Name of table where the handle should be updated
   * @param pProcId  Process Id
   * @param pPIHandle  serialized handle
   * @throws ServerOperationFailed in case of database errors
   */
  public void savePIHandle(String pTableName, long pProcId, byte[] pPIHandle) throws ServerOperationFailed
  {
    dLog.prn(2,"savePIHandle(" + pTableName + ", " + pProcId + "): Started");
    MandatoryServiceCheck.validateState();
    DbService ds = null;
    try {
      ds = LookupService.getDbService();
      ds.updateCachedValue(pTableName, pProcId, pPIHandle);
    } catch (Exception db) {
      ServerOperationFailed sof = new ServerOperationFailed(10434, db);
      dLog.prnEx(sof, "savePIHandle(): ");
      throw sof;
    } finally {
      if (ds != null) {
        try {
          LookupService.releaseConnection(ds);
        } catch (Exception ex) {
          dLog.prn(0, "savePIHandle: " + ex);
        }
        ds = null;
      }
      dLog.prn(2, "savePIHandle(): Completed");
    }
  }
	    
  /**
   * removes a PI handle
   * @param pTableName Name of table where the handle should be removed
   * @param pObjectId  Process Id
   * @throws ServerOperationFailed in case of database errors
   */
  public void removePIHandle(String pTableName, long pObjectId) throws ServerOperationFailed
  {
    dLog.prn(2,"removePIHandle(" + pTableName + ", " + pObjectId + "): Started");
    MandatoryServiceCheck.validateState();
    DbService ds = null;
    try {
      ds = LookupService.getDbService();
      ds.removeCachedValue(pTableName, pObjectId);
    } catch (Exception db) {
      ServerOperationFailed sof = new ServerOperationFailed(10434, db);
      dLog.prnEx(sof, "removePIHandle(): ");
      throw sof;
    } finally {
      if (ds != null) {
        try {
          LookupService.releaseConnection(ds);
        } catch (Exception ex) {
          dLog.prnEx(ex, "removePIHandle(): ");
        }
        ds = null;
      }
      dLog.prn(2, "removePIHandle(): Completed");
    }
  }

  /**
   * dumps current server statistics
   * @return String to display
   * @throws ServerOperationFailed if a server problem happened. 
   */
  public String dumpServerStatistics() throws ServerOperationFailed
  {
    dLog.prn(2, "dumpServerStatistics(): Started");
    MandatoryServiceCheck.validateState();
    try {
      long currentFreeMem = rt.freeMemory();
      long currentTotalMem = rt.totalMemory();
      long usedMem = currentTotalMem - currentFreeMem;
      StringBuffer resultString = new StringBuffer();
      resultString.append(10184 + megaByte(currentFreeMem));
      resultString.append(10183 + megaByte(usedMem));
      resultString.append("Database Connections In Use: " + DbServiceImpl.getOpenConnectionCount());
            
      dLog.prn(2, "dumpServerStatistics(): Completed");
      return resultString.toString();
    } catch (Exception ex) {
      dLog.prnEx(ex, "dumpServerStatistics(): ");
      ServerOperationFailed sof = new ServerOperationFailed(ex);
      throw sof;
    }
  }
    
  private String megaByte(float v)
  {
    v = v / 1024f / 1024f;
    String val = String.valueOf(v + 0.005);
        
    int point = val.indexOf(".");
    if (point > 0) {
      val = val.substring(0,point + 3);
    }
        
    return val + " MB";
  }

  /**
   * Thread safe method for getting a set of reservedClientIds; set size is hard coded at the method for the moment
   * @return long[] containing set of arbitrary numbers for clientId
   * @throws ServerOperationFailed
   */
  public long[] getNextClientIdSet() throws ServerOperationFailed
  {
    dLog.prn(2,"getNextClientIdSet(): Started");
    MandatoryServiceCheck.validateState();
    long[] idSet = new long[100];
    long RANDOM_NUMBER_ID = java.lang.Integer.MIN_VALUE;

    Object clientNC = null;
    clientNC = AUCache.getCIDRandomWithLock(RANDOM_NUMBER_ID);
    if (clientNC == null) {
      throw new ServerOperationFailed(10427);
    }
    Random rand = (Random) clientNC;
    for (int i = 0; i < idSet.length; i++) {
      long newClientId;
      do {
        newClientId = rand.nextLong();
      } while (newClientId < MIN_NUMBER_18DIGITS || newClientId > MAX_NUMBER_18DIGITS);
      idSet[i] = newClientId;
    }
    AUCache.putAndUpdate(RANDOM_NUMBER_ID, rand);
    dLog.prn(2, "getNextClientIdSet(): Completed");
    return idSet;
  }
	    
  /**
   * Returns current value of a server option from server
   * @param parmName - Property Name
   * @return Properties object containing key-value pairs for request property
   * @throws ServerOperationFailed 
   */
  public Properties getServerProperty(String parmName) throws ServerOperationFailed
  {
    dLog.prn(2,"getServerProperty(" + parmName + "): Started");
    MandatoryServiceCheck.validateState();

    if (parmName.equalsIgnoreCase("vJmsProperties")) {
      dLog.prn(2, "getServerProperty(): Completed");
      return BaseSystemEnvironment.vJmsProperties;
    } else if (parmName.equalsIgnoreCase("vServerProperties")) {
      dLog.prn(2, "getServerProperty(): Completed");

      return BaseSystemEnvironment.vServerProperties;
    } else {
      dLog.prn(0, "Trying to get an invalid server option = " + parmName);
      ServerOperationFailed sof = new ServerOperationFailed(11005, parmName);
      dLog.prnEx(sof, "getServerProperty(): ");
      throw sof;
    }
  }
  
  /**
   * Basically delegates the call to the MandatoryServiceCheck class.
   * @see com.belnonex.ibpm.selftest.MandatoryServiceCheck#getSelfTestStatus().
   * Gets the self test status information. This method is available before any login/authentication
   * so before the user is logged in. Since the server may not be in the desired state, 
   * any service (except this) will throw a critical error. 
   * This operation is exposed in a remote interface since some of the administration clients
   * do not have access to model api and so they cannot perform this operation 'indirectly'.  
   * @return An object which transfers the status report
   */
  public SelfTestStatus getSelfTestStatus() throws ModelException {
		return MandatoryServiceCheck.getSelfTestStatus();
  }
}
