package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.TenantEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.ddframework.DdFrameworkFactory;
import com.belnonex.iflow.diradapter.intf.DirSession;
import com.belnonex.iflow.serveree.impl.common.TenantUtils;
import com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR;

import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.rmi.PortableRemoteObject;

/**
 * Session bean face of ConnectorUserAgentImpl. The container creates it with the no-arg
 * constructor, then calls setSessionContext, then ejbCreate. ejbRemove releases its resources
 * through cleanUp.
 */
public class ConnectorUserAgentSB extends ConnectorUserAgentImpl implements SessionBean {
	
	private SessionContext context;

	public ConnectorUserAgentSB() {
		super();
		
		/**
		 * DO NOT ADD EJB LOOKUPS IN CONSTRUCTORS!
		 */
		dLog = new DebugLog("ConnectorUserAgentSB");
	}
	
	/**
	 * Method :ejbCreate
	 * @param name, password, clientId, tenantName
	 */
	public void ejbCreate(String name, String password, long clientId, String tenantName)
		throws javax.ejb.CreateException, ServerOperationFailed {
		
		// The per-instance log is labelled with user name and client id, so traces from several
		// connector sessions can be told apart. The password is kept out of the label.
		dLog = new DebugLog("name: " + name + " clientId: " + clientId);
		
		dLog.prn(2, "ejbCreate()");

		this.pCreate(name, password, clientId, tenantName);
	
	}

	/**
	 * Method   setSessionContext
	 * @param   sc session context
	 */
	public void setSessionContext(SessionContext sc) {
		/**
		 * DO NOT ADD EJB LOOKUPS to methods not called by the Container from the client side!
		 */
		if (dLog == null)
			dLog = new DebugLog("ConnectorUserAgentSB");
		
		// pCreate reads context.getEJBObject(), so the context must be set before ejbCreate runs.
		context = sc;
	}
	
	public void ejbActivate() {
		dLog.prn(2, "ConnectorUserAgentSB(): Inside ejbActivate");
	}
		
	public void ejbPassivate() {
		dLog.prn(2, "ConnectorUserAgentSB(): Inside ejbPassivate");
	}
		
	public void ejbRemove() {
		dLog.prn(2, "ConnectorUserAgentSB(): Inside ejbRemove");
		cleanUp();
	}
	


	/**
	 * Order matters here. The tenant check, the role check and the login all come before
	 * registration, so a user who fails them is never put in the active users list. The
	 * per-session tables and service clients are built only after registration.
	 */
	private void pCreate(String name, String password, long clientId, String tenantName)
		throws javax.ejb.CreateException, ServerOperationFailed {
		
		boolean bDone = false;

		this.userName = name;
		this.password = password;
		
		/*
		 * Tenant handling: validation and storage of tenantId
		 */
		TenantStruct tenantStruct = null;
		try {
			tenantStruct = TenantUtils.tenantValidation(tenantName, true);
			TenantUtils.checkTenantReady(tenantStruct.getTenantId());
			this.tenantId = tenantStruct.getTenantId();
			
			//Get Names in iFlowAdminstrators of this tenant
			DirSession dds = DdFrameworkFactory.getDirectoryService(tenantId);
			String[] names = dds.getUserList(TenantEnvironment.getAdminRole(tenantId));
			
			// Both role errors thrown in this block are caught below and rethrown as 10110, with
			// the original error as cause.
			ServerOperationFailed e;
			if(names == null) {
				e = new ServerOperationFailed(10120);  //iFlowAdministrators role missing.
				e.setParam(0, TenantEnvironment.getAdminRole(tenantId));
				dLog.prnEx(e, "pCreate(): ");
				throw e;
			}
			
			// i reaches names.length only when no entry matches the name, compared
			// case-insensitively. An empty list therefore always fails with 10111.
			int i=0;
			for (i=0; i<names.length ; i++) {
				if (names[i].equalsIgnoreCase(name))
					break;				
			}
			
			if (i>= names.length) {
				e = new ServerOperationFailed(10111);  //connectorUser doesn't belong to iFlowAdministrators role
				e.setParam(0, name);
				dLog.prnEx(e, "pCreate(): ");			
				throw e;
			}

			//Everything is ok! 
			//Finally validate connectorUser and its password!
			DdFrameworkFactory.getAuthenticationService(tenantId).login(name, password);
		} catch (Exception e) {
			// Any failure of the validation, the role check or the login is reported as 10110 for
			// the user name.
			ServerOperationFailed f = new ServerOperationFailed(10110, e);
			f.setParam(0, name);
			dLog.prnEx(f, "pCreate(): ");			
			throw f;
		}
		
		// Get UAs context, i.e. remote objects
    	while(bDone == false) {
			try {
				this.clientId = clientId;
				// Put connector client in active users list
				Object ejbObj = context.getEJBObject();
				ConnectorUserAgentSR connObj = null;
				if (ejbObj instanceof ConnectorUserAgentSR) {
					connObj = (ConnectorUserAgentSR) ejbObj;
				}
				else {					
					// An RMI-IIOP stub must be narrowed rather than cast. The interface class is
					// looked up once and cached in the static field.
					connObj = (ConnectorUserAgentSR) PortableRemoteObject.narrow(ejbObj, connectorUserAgentSRClass == null ? (connectorUserAgentSRClass = classForName("com.belnonex.iflow.serveree.intf.ConnectorUserAgentSR")) : connectorUserAgentSRClass);
				}
				ActiveUsers.addConnectorClient(connObj, this.clientId, userName, tenantId);
				bDone = true;
			} catch (ServerOperationFailed sof) {
				// Only ServerOperationFailed is caught here; it is logged and rethrown, so a
				// failed registration aborts the creation, as any other exception does.
				dLog.prnEx(sof, "pCreate()");
				if (dLog == null)
					dLog = new DebugLog("UserAgentSR(" + userName + ")");
				if (DebugLog.TRACE_INF)
					dLog.prn("ClientId " + this.clientId +" in use, need another id");
				throw sof;
			} 
		}
	
		// Create empty data structures
		this.tenantId = tenantStruct.getTenantId();
		// Each session starts with empty tables, and its iterator ids count from 0.
		piTable = new Hashtable();
		pdTable = new Hashtable();
		iteratorTable = new Hashtable();
		iteratorObjectId = 0;

		try	{
			// Create the uda client
			dmsIntf = DdFrameworkFactory.getDmsService(userName, this.password, this.tenantId);
			dirServiceSR = DdFrameworkFactory.getDirectoryService(this.tenantId);
			
		} catch (Exception e) {
			dLog.prnEx(e, "pCreate()");
			// Failures while building the service clients reach the container as CreateException,
			// which carries only the cause's text.
			throw new javax.ejb.CreateException(e.toString());
		};
		
	}
	
	static Class connectorUserAgentSRClass;
	
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
	 * handler.
	 */
	static Class classForName(String className) {
		Class cls;
		try {
			cls = Class.forName(className);
		} catch (ClassNotFoundException t) {
			throw new NoClassDefFoundError(t.getMessage());
		}
		return cls;
	}
}
