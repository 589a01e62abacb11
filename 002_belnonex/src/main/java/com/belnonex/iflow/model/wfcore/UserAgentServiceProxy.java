/*
 * Declares the operations of a user-agent service. There are three login variants that take
 * credentials, a WFSessionImpl and a listener proxy and return a UserAgentProxy. Proxies can be
 * removed by id, singly or all except one. NtfxFilterer objects are added or removed per listener,
 * and SQNtfxListener registrations are kept per lite session id. The rest covers heartbeat
 * interval and pulses, server statistics, event posting, server name, security mode, self-test and
 * shutdown. Only signatures are declared, so behaviour rests with the implementing class.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.SelfTestStatus;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;

import java.rmi.RemoteException;
import java.util.Properties;

public interface UserAgentServiceProxy {


	public UserAgentProxy login(String userid, String password, WFSessionImpl uai, UserAgentProxy ntfxLister, String machineInfo) throws RemoteException, ServerOperationFailed;

	public UserAgentProxy adminLogin(String rep, String password, WFSessionImpl uai, UserAgentProxy ntfxListener,
									 String machineInfo) throws RemoteException, ServerOperationFailed;

	public UserAgentProxy superLogin(String userName, String password, WFSessionImpl uai, UserAgentProxy sqns) throws RemoteException, ServerOperationFailed;
	
	public boolean removeUserAgentProxy(long id) throws WFInternalException;

	public void removeAllUAProxyExceptCurrent(long id) throws WFInternalException;

	public void removeNtfxFilterer(Object ntfxListener);
	
	public void addNtfxFilterer(Object ntfxListener, NtfxFilterer ntfxFilterer);

	public void registerSQListener(long liteSessionId, SQNtfxListener sqnl);

	public void unRegisterSQListener(long liteSessionId, SQNtfxListener sqnl);

	public int getHeartBeatInterval()throws RemoteException;
	public void sendPulse();

	public String dumpServerStatistics()throws RemoteException, ServerOperationFailed;
	public void postEvent(SQNotificationData ntfxData);

	public String getServerName();
	// extended self-test
	public com.belnonex.iflow.common.SelfTestStatus getSelfTestStatus(Properties testParams) throws ModelException;
	public boolean noClientsLeft();
	public void shutdown();
	public String getAppSecurityMode();

}
