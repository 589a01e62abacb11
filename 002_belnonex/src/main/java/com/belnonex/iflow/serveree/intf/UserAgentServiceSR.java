/*
 * Remote EJB contract for a service session bean that hands out per-user remote agents and runs a
 * few server-wide operations. Callers get an agent through a login method: the plain, admin and
 * super variants return a UserAgentSR, and the connector variant returns a ConnectorUserAgentSR.
 * superLogin alone takes no application id. The other methods reserve object id ranges, save and
 * remove byte data keyed by a uuid and handle, and report statistics, properties and self-test
 * status. Every method is a remote call that declares RemoteException. All but getSelfTestStatus
 * also declare ServerOperationFailed, and that one declares ModelException instead.
 */
package com.belnonex.iflow.serveree.intf;

import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.SelfTestStatus;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.model.util.ModelException;

import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Remote interface to the session bean UserAgentService
 *
 */
public interface UserAgentServiceSR 
    extends javax.ejb.EJBObject 
{
    /**
	 * Login
	 */
	UserAgentSR login(
			    String aUserId,
			    String aPassword,
			    String aApplicationId,
			    EngineVersion aEngineVersion)
	throws 
	RemoteException,
	ServerOperationFailed;
	
	/**
	 * Login
	 */
	UserAgentSR login(
			    String aUserId,
			    String aPassword,
			    String aApplicationId,
			    EngineVersion aEngineVersion,
			    boolean aReconnect)
	throws 
	RemoteException,
	ServerOperationFailed;
	
	/**
	 * AdminLogin
	 */
	UserAgentSR adminLogin(
			    String aUserId,
			    String aPassword,
			    String aApplicationId,
			    EngineVersion aEngineVersion)
	throws 
	RemoteException,
	ServerOperationFailed;
	
	/**
	 * AdminLogin
	 */
	UserAgentSR adminLogin(
			    String aUserId,
			    String aPassword,
			    String aApplicationId,
			    EngineVersion aEngineVersion,
			    boolean aReconnect)
	throws 
	RemoteException,
	ServerOperationFailed;

	/**
	 * SuperLogin
	 */
	UserAgentSR superLogin(
			    String aUserId,
			    String aPassword,
			    EngineVersion aEngineVersion)
	throws 
	RemoteException,
	ServerOperationFailed;
	
	/**
	 * ConnectorLogin login for consumer / listener consumer APIs
	 * 
	 * @param aUserId
	 * @param aPassword
	 * @param aApplicationId
	 * @param aEngineVersion
	 * @throws ServerOperationFailed
	 * @throws RemoteException
	 */
	ConnectorUserAgentSR connectorLogin(
			    String aUserId,
			    String aPassword,
			    String aApplicationId,
			    EngineVersion aEngineVersion)
	throws 
	RemoteException,
	ServerOperationFailed;
	
	/**
	 * Unlike the login methods, this takes only a numeric customer id, with no password or engine
	 * version.
	 */
	UserAgentSR getUserAgent(long customerId)
	throws 
	RemoteException,
	ServerOperationFailed;
    
    /**
     * The caller passes the number of ids wanted as an int and receives them back as one
     * ObjectIDRange.
     */
    ObjectIDRange reserveIDRange(int range) 
    throws 
    RemoteException, 
    ServerOperationFailed; 

    /**
     * Stores an opaque byte array under the pair of uuid and handle. removePIHandle takes the same
     * pair without the data.
     */
    void savePIHandle(String uuid,long pihandle, byte[] data) 
    throws 
	java.rmi.RemoteException,
    ServerOperationFailed;

    void removePIHandle(String uuid,long pihandle) 
    throws 
	java.rmi.RemoteException,
    ServerOperationFailed;
    
	 String dumpServerStatistics() 
	 throws 
	 RemoteException,
	  	ServerOperationFailed;
	
	 /**
	  * Returns a set of client ids as a plain long array, so the caller must handle any length the
	  * server sends.
	  */
	 long[] getNextClientIdSet() 
	 throws 
	 RemoteException,
	  	ServerOperationFailed;

	 Properties getServerProperty(String name) 
	 throws 
	 RemoteException,
	  	ServerOperationFailed;
	 
	 /**
	  * Will perform internal checks to detect severe problems
	  * 
	  * @throws ModelException
	  * @throws RemoteException
	  */
	 public SelfTestStatus getSelfTestStatus()
		throws java.rmi.RemoteException,
		ModelException;
}
