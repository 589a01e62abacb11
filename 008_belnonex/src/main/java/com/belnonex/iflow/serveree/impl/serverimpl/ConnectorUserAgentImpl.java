package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;

/**
 * This is an implementation class for Connector User Agent functionalities.
 */

public class ConnectorUserAgentImpl extends UserAgentImpl
{
	/**
	 * The parent constructor runs first; the log handle is then replaced so that messages from
	 * this agent are tagged "ConnectorUserAgentImpl".
	 */
	public ConnectorUserAgentImpl()
	{
		super();
		dLog = new DebugLog("ConnectorUserAgentImpl");
	}
		
	/**
	 * logs out the user.
	 * 
	 * @exception ServerOperationFailed - if the log out operation on iFlow is not successful
	 */
	public void connectorLogout()
			throws ServerOperationFailed
	{
		// Log out goes through the parent class; any ServerOperationFailed it throws reaches the
		// caller unchanged.
		super.logout();
	}	
}
