/*
 * Session bean that registers itself as a connector client when it is created and then sets up its
 * per-session state. The container calls setSessionContext before ejbCreate, so pCreate can read
 * the bean's own remote reference from the context. ejbCreate passes the credentials and client id
 * to pCreate, which stores them and hands the remote reference to addConnectorClient. Only after
 * that call succeeds does pCreate reset the PI, PD and iterator tables and look up the DMS and
 * directory services. ejbRemove delegates to cleanUp.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;

import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.rmi.PortableRemoteObject;

public class ConnectorUserAgentSB extends ConnectorUserAgentImpl implements SessionBean
{
	private SessionContext context;

  /**
   * Always passes false for the admin flag, so a bean created through this path is never an admin
   * user.
   */
  public void ejbCreate(String userName, String password, long clientId) throws CreateException, ServerOperationFailed
  {
  	// use the real implementation method
  	pCreate(userName, password, clientId, false);
  }

	public void setSessionContext(SessionContext context)
	{
		this.context = context;
	}

	// although these aren't used, they are required for complete
	// implementation of SessionBean
	public void ejbActivate() {}
	public void ejbPassivate() {}

	public void ejbRemove()
	{
		cleanUp();
	}

	private void pCreate(String userName, String password, long clientId,
      boolean isAdminUser) throws CreateException, ServerOperationFailed
  {
    boolean bDone = false;
    this.userName = userName;
    this.password = password;

    // The loop ends when addConnectorClient returns normally. A ServerOperationFailed is traced
    // and rethrown, so a failed registration aborts the creation.
    while (!bDone)
    {
      try
      {
        this.clientId = clientId;
        // The EJB object is used directly when it already implements ConnectorUserAgentSR;
        // otherwise PortableRemoteObject.narrow converts an RMI-IIOP stub to that interface before
        // registration.
        Object ejbObj = context.getEJBObject();
        ConnectorUserAgentSR connObj = null;
        if (ejbObj instanceof ConnectorUserAgentSR)
        {
          connObj = (ConnectorUserAgentSR) ejbObj;
        }
        else
        {
          connObj = (ConnectorUserAgentSR) PortableRemoteObject.narrow(ejbObj, ConnectorUserAgentSR.class);
        }
        svcs.au.addConnectorClient(connObj, this.clientId, this.userName);
        bDone = true;
      }
      catch (ServerOperationFailed sof)
      {
        // Creates a logger named after the user if none is set, so the trace below cannot hit a
        // null logger.
        if (dLog == null)
          dLog = new DebugLog("UserAgentSR(" + this.userName + ")");
        if (DebugLog.TRACE_INF)
          dLog.prn("ClientId " + this.clientId + " in use, need another id");
        throw sof;
      }
    }

    // Reached only after registration has succeeded; a rethrown ServerOperationFailed skips all of
    // the state setup below.
    this.adminUser = isAdminUser;
    // create the PI, PD and iterator tables
    piTable = new Hashtable();
    pdTable = new Hashtable();
    iteratorTable = new Hashtable();
    iteratorObjectId = 0;

    try
    {
      // Any lookup failure is logged and rethrown as a CreateException carrying the exception
      // text, so the container treats the creation as failed.
      dmsIntf = LookupService.getDmsService(userName, this.password);
      
      dirServiceSR = dirServiceSR    = LookupService.getDirectoryService();
      
    }
    catch (Exception sof)
    {
      dLog.prn(0, "pCreate" + sof);
      throw new CreateException(sof.toString());
    }
  }
}
