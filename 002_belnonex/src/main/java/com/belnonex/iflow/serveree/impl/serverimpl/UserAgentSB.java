package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;

import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.Handle;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * This is the Stateful Session Bean implementation of the User Agent. It contains information about the physical client, 
 * like log in and password, tenant and the tables of objects used by this client.
 */
public class UserAgentSB extends UserAgentImpl implements SessionBean
{
  /**
   * handle of UserAgent EJb
   */
  public Handle uaHandle;

  /**
   * public default constructor
   */
  public UserAgentSB() {
    dLog = new DebugLog("UserAgentSB");
  }

  /**
   * logs in user in DB context and creates a new UserAgent
   * @param pIteratorTable  Hashtable that contains iterators created for this client
   * @param pPdTable Hashtable that contains processdefinitions read by this client
   * @param pPiTable Hashtable that contains process instances locked by this client
   * @param pUserName  The users name
   * @param pPassword  The users password
   * @param pClientId  Client's Id
   * @param pTenantName Tenant name
   * @throws CreateException in case of errors
   */
  private void pCreate(Hashtable pIteratorTable, Hashtable pPdTable, Hashtable pPiTable, String pUserName, String pPassword, long pClientId, String pTenantName, int loginType, boolean ignoreState)
      throws CreateException
  {
    dLog.prn(2, "pCreate(): Started");
    try {
      Handle ejbHandle = context.getEJBObject().getHandle();
      // Delegate login to dbAccessService
      // Uses the passed-in userName and password to login in database context
      Hashtable loginInfo = LookupService.getDbAccessHelper().loginUser(pUserName, pPassword, pClientId, pTenantName, loginType, ignoreState, ejbHandle);

      this.tenantId = (Long) loginInfo.get("tenantId");
      this.adminUser = (Boolean) loginInfo.get("adminUser");
      this.superUser = (Boolean) loginInfo.get("superUser");   
      
      userName = pUserName;
      this.clientId = pClientId;
      localClientContext = getContext(userName, this.clientId);
      user = pUserName;
      password = pPassword;
      
      this.piTable = pPiTable;
      this.pdTable = pPdTable;
      iteratorTable = pIteratorTable;
      iteratorObjectId = 0;
      dirServiceSR = DdFrameworkFactory.getDirectoryService(tenantId);
    } catch (Exception e) {
      dLog.prnEx(e, "pCreate(): ");
      throw new CreateException(e.toString());
    }
    dLog.prn(2, "pCreate(): Completed");
  }

  /**
   * ejbCreate
   * @param pIteratorTable  Hashtable that contains iterators created for this client
   * @param pPdTable Hashtable that contains processdefinitions read by this client
   * @param pPiTable Hashtable that contains process instances locked by this client
   * @param pUserName  The users name
   * @param pPassword  The users password
   * @param pClientId  Client's Id
   * @param pTenantName Tenant name
   * @throws CreateException in case of errors
   */
  public void ejbCreate(Hashtable pIteratorTable, Hashtable pPdTable, Hashtable pPiTable, String pUserName, String pPassword, long pClientId, String pTenantName, int loginType, boolean ignoreState)
      throws CreateException
  {
        
    dLog = new DebugLog( "cid: " + pClientId + "user: " + pUserName );
    pCreate(pIteratorTable, pPdTable, pPiTable, pUserName, pPassword, pClientId, pTenantName, loginType, ignoreState);
  }

  /**
   * sets context
   * @param context the context
   */
  public void setSessionContext(SessionContext context)
  {
    if (dLog == null) {
      dLog = new DebugLog("UserAgentSB");
    }
    this.context = context;
  }

  /**
   * ejbActivate
   */
  public void ejbActivate()
  {
    dLog.prn(2, "UserAgentSB(): Inside ejbActivate");
  }

  /**
   * ejbPassivate
   */
  public void ejbPassivate()
  {
    dLog.prn(2, "UserAgentSB(): Inside ejbPassivate");
  }

  /**
   * ejbRemove
   */
  public void ejbRemove()
  {
    dLog.prn(2, "UserAgentSB(): Inside ejbRemove");
    cleanUp();
  }

  private String getContext(String pUserName, long cid)
  {
    return pUserName + "," + Long.toString(cid);
  }
}
