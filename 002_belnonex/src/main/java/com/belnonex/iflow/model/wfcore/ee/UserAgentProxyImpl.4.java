package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ObjectIDRange;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.wfapp.WFAppManifest;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.UserAgentServiceProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import java.util.Properties;

// Forwards calls to the user agent on the server, retrying after connection failures.
public class UserAgentProxyImpl implements UserAgentProxy {

	/**
	 * The session owns the server connection. Reconnects and getServerProxy both go through it.
	 */
	private final WFSessionImpl _wfSession;

	private UserAgentSR _userAgent = null;

	/**
	 * Supplies the reconnect limit and the switch that turns automatic reconnect on or off.
	 */
	private final ReconnectionSettingsProvider rsProvider;

	/**
	 * Selected again after every reconnect. Null means no application has been chosen, and nothing
	 * is selected again.
	 */
	private String choosenApplication = null;

	public void invalidateSession() {
	}

	public String[] dirGetUserDirectories(String key) throws RemoteException,
        ServerOperationFailed {
    	// The whole retry loop, including the one-second pause and the reconnect, runs while
    	// holding the synchronizer's monitor. Other calls using that monitor wait until this one
    	// finishes.
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.dirGetUserDirectories("+key+"): Started");
    		String[] st = null;
    		int counter=0;
    		// The loop leaves only after a successful call or when handleConnectException throws.
    		// The counter rises by one per failed attempt and is what limits reconnects. After a
    		// reconnect or a deadlock retry, the same call is sent again with the same arguments.
    		// The other forwarding methods follow this pattern.
    		while(true) {
	    		try {
	    			st = _userAgent.dirGetUserDirectories(key);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e, counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.dirGetUserDirectories(): Completed");
			return st;
    	}
    }

	public void dirDeleteUserProfile(String key) throws RemoteException,
        ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.dirDeleteUserProfile("+key+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.dirDeleteUserProfile(key);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.dirDeleteUserProfile(): Completed");
    	}
    }


	public ObjectIDRange getObjectIDRange( DbObjectTypeEnum dbObjectType, int numberOfId) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.getObjectIDRange("+numberOfId+"): Started");
    		ObjectIDRange oir = null;
    		int counter=0;
    		while(true) {
	    		try {
	    			oir = _userAgent.getObjectIDRange(dbObjectType, numberOfId);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.getObjectIDRange(): Completed");
    		return oir;
    	}
    }

	public ProcessDefinitionStruct getProcessDefinitionStructFromServer(long processDefinitionId, String clientContext)
        throws RemoteException, ServerOperationFailed {
		synchronized ( getSynchronizer() ) {
			Log.println( 2, "UserAgentProxyImpl.getProcessDefinitionStructFromServer("+processDefinitionId+", "+clientContext+"): Started");
	        ProcessDefinitionStruct pds = null;
	        int counter=0;
			while(true) {
				try {
					pds = _userAgent.getProcessDefinition(processDefinitionId, clientContext);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println( 2, "UserAgentProxyImpl.getProcessDefinitionStructFromServer(): Completed");
			return pds;
		}
    }

	public long getSubPlanID(long subProcDefID, String subProcDefName, ProcessDefinitionStruct pds) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.getSubPlanID("+subProcDefID+", "+subProcDefName+"): Started");
    		// The -1 is never returned. The value always comes from a successful server call.
    		long subProcID = -1;
    		int counter=0;
    		while(true) {
	    		try {
	    			subProcID = _userAgent.pdGetSubProcessID(subProcDefName, subProcDefID, pds);
	                break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.getSubPlanID(): Completed");
    		return subProcID;
    	}
	}

    public void updateIflowProperty(Properties iflowProperty) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.updateIflowProperty(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.updateIflowProperty(iflowProperty);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.updateIflowProperty(): Completed");
    	}
    }


	public void piAcceptWorkItem( long piId, long workItemId, String clientContext) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piAcceptWorkItem("+piId+", "+workItemId+", "+clientContext+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.piAcceptWorkItem(piId, workItemId, clientContext);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piAcceptWorkItem(): Completed");
    	}
    }

    public void piRecordWorkTime(long piId, long activityId,
            String clientContext, long duration) throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piRecordWorkTime("+piId+", "+activityId+", "+clientContext+", "+duration+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			// The remote method name is spelled piRecodWorkTime on UserAgentSR.
	    			_userAgent.piRecodWorkTime(piId, activityId, clientContext, duration);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piRecordWorkTime(): Completed");
    	}
    }

	public synchronized void piDeleteProcessTimerInstance(long piId,
        long timerDefinitionId, String clientContext)
        throws RemoteException, ServerOperationFailed {
    }

    public void piDeleteActivityTimer(long piId,long activityDefinitionId, long timerDefinitionId, String clientContext)
    throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.piDeleteActivityTimer("+piId+", "+activityDefinitionId+", "+timerDefinitionId+", "+clientContext+"): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.piDeleteActivityTimer(piId, activityDefinitionId, timerDefinitionId, clientContext);
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.piDeleteActivityTimer(): Completed");
    	}
    }

	public synchronized void piDeleteProcessTimer(long piId, long timerDefinitionId, String clientContext) throws RemoteException, ServerOperationFailed {

	}

	public void proxyLogout(UserAgentProxy uaProxy, long userId, boolean bForced, String context) throws ServerOperationFailed, RemoteException {
	}

	public void resetLDAPUsersList() throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.resetLDAPUsersList(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.resetUsersList();
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.resetLDAPUsersList(): Completed");
    	}
	}

	public void resetLDAPGroupsList() throws RemoteException, ServerOperationFailed {
    	synchronized (getSynchronizer()) {
    		Log.println(2, "UserAgentProxyImpl.resetLDAPGroupsList(): Started");
    		int counter=0;
    		while(true) {
	    		try {
	    			_userAgent.resetGroupsList();
	    			break;
	    		} catch (Exception e) {
	    			handleConnectException(e,counter++);
	    		}
    		}
    		Log.println(2, "UserAgentProxyImpl.resetLDAPGroupsList(): Completed");
    	}
	}

	public int dmsOpenForReading( String file, int sizeInK) throws RemoteException, ServerOperationFailed {
	    synchronized (getSynchronizer()) {
	        Log.println(2, "UserAgentProxyImpl.dmsOpenForReading("+file+", "+sizeInK+"): Started");
	        // The -1 is never returned. The result is the server's value or an exception is
	        // thrown.
	        int i = -1;
	        int counter=0;
			while(true) {
				try {
					i = _userAgent.dmsOpenForReading(file, sizeInK);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsOpenForReading(): Completed");
			return i;
	    }
	}

	public int dmsOpenForWritting( String file, int sizeInK, boolean overWrite )
		throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsOpenForWritting("+file+", "+sizeInK+", "+overWrite+"): Started");
			int i = -1;
			int counter=0;
			while(true) {
				try {
					i = _userAgent.dmsOpenForWritting(file, sizeInK, overWrite);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsOpenForWritting(): Completed");
			return i;
		}
	}

	public byte[] dmsReadFile( int fileId ) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsReadFile("+fileId+"): Started");
			byte[] b = null;
			int counter=0;
			while(true) {
				try {
					b = _userAgent.dmsReadFile(fileId);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsReadFile(): Completed");
			return b;
		}
	}

	public void dmsWriteToFile( int fileId, byte[] data, int sizeInk )
	    throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsWriteToFile("+fileId+", "+sizeInk+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsWriteToFile(fileId, data, sizeInk);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsWriteToFile(): Completed");
		}
	}

	public void dmsCloseFile( int fileId, boolean save, boolean overWrite )
		throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsCloseFile("+fileId+", "+save+", "+overWrite+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsCloseFile(fileId,save, overWrite);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsCloseFile(): Completed");
		}
	}

	public void dmsDeleteFile(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsDeleteFile("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsDeleteFile(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsDeleteFile(): Completed");
		}
	}

	public void dmsLock(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsLock("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsLock(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsLock(): Completed");
		}
	}

	public void dmsUnLock(String filepath) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.dmsUnLock("+filepath+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.dmsUnLock(filepath);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.dmsUnLock(): Completed");
		}
	}

	public TriggerResult processTriggerEvent(String eventXml) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.processTriggerEvent("+eventXml+"): Started");
			TriggerResult trgr = null;
			int counter=0;
			while(true) {
				try {
					trgr = _userAgent.processTriggerEvent(eventXml);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.processTriggerEvent(): Completed");
			return trgr;
		}
	}

	public int setTriggerState(TriggerDefinitionStruct trigger, int state) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setTriggerState("+state+"): Started");
			int i = -1;
			int counter=0;
			while(true) {
				try {
					// Returns the server's result for the trigger state change as is.
					i = _userAgent.pdSetTriggerState(trigger, state);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.setTriggerState(): Completed");
			return i;
		}
	}

	public UserAgentServiceProxy getServerProxy() {
		Log.println(2, "UserAgentProxyImpl.getServerProxy(): Started");
		try {
			Log.println(2, "UserAgentProxyImpl.getServerProxy(): Completed");
			// Any failure here is logged, and null is returned instead of being thrown.
			return _wfSession.getServer();
		}
		catch(Exception e)
		{
			Log.printStack(0, e);
			Log.println(0 ,
					"WFSessionImpl.getServerProxy() Failed to get ServerProxy: " +
					e);
		}
		Log.println(2, "UserAgentProxyImpl.getServerProxy(): Completed");
		return null;
	}

	public void recoverEvents(String serverId) throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.recoverEvents("+serverId+"): Started");
			int counter=0;
			while(true) {
				try {
					_userAgent.recoverEvents(serverId);
					break;
				} catch (Exception e) {
					handleConnectException(e,counter++);
				}
			}
			Log.println(2, "UserAgentProxyImpl.recoverEvents(): Completed");
		}
	}

	// Local method
	private void reconnect() throws RemoteException,ServerOperationFailed {
		// Reconnects the session, then selects again the application chosen earlier, so later
		// calls run against it. Any failure here becomes ServerOperationFailed 18351, which
		// escapes handleConnectException and ends the caller's retry loop.
		try {
			_wfSession.reconnect();
			if (choosenApplication != null) {
				chooseApplication(choosenApplication);
			}
		} catch (Exception e) {
			Log.println( 0, "WFSessionImpl.reconnect: "+e);
			throw new ServerOperationFailed( 18351);
		}
	}

	// Local method
	private void handleConnectException( Exception e, int reconnectCntr) throws RemoteException,ServerOperationFailed {
		Log.println(0,e);
		Throwable tc = e.getCause();
		String connectExceptionError = "";
		// With no cause, neither of the text checks below can match.
		if(tc != null) {
			connectExceptionError = tc.toString();

		}
		// This check must stay ahead of the reconnect branch. The wrong-transaction failure is
		// also a RemoteException and would otherwise be retried after a reconnect.
		if(e instanceof RemoteException && connectExceptionError.indexOf("TX_IN_METHOD: wrong transaction") != -1)
		{
			throw new ServerOperationFailed(30071, e);
		}
		else if (!((e instanceof RemoteException)
				|| (connectExceptionError.indexOf("ConnectException") != -1))
				|| reconnectCntr >= this.rsProvider.getMaxReconnectCount())
		{
			// The server's own exception instance is passed up, keeping its error code and
			// message.
			if(e instanceof ServerOperationFailed) {
				// The option is read from the server while the failure is being handled.
				// Boolean.valueOf treats anything other than "true", in any case, as false, so the
				// deadlock retry is then allowed.
				String gbt = _userAgent.getServerOption("ServerInGlobalTxn");
				boolean tmpB = Boolean.valueOf(gbt).booleanValue();
				String msg = e.getMessage();
				//retry on deadlock if global transactions are not used
				if(msg.indexOf("deadlock")>0 && !tmpB && (reconnectCntr < 5)){
					return;	
				}
				throw (ServerOperationFailed) e;
			}
			else {
				Log.println(0, e);
				// Wraps failures that are neither connection problems nor ServerOperationFailed,
				// so callers see only the two declared exception types.
				throw new ServerOperationFailed(e);
			}

		}
		Log.println(0, "UserAgentProxyImpl(" + hashCode() + ") handleConnectException:Connection Exception Happened: " + e );
		// When automatic reconnect is off, a connection failure is thrown on the first attempt and
		// the counter plays no part.
		if (!rsProvider.isAutoReconnectEnabled()) {
			Log.println(0, e);
			throw new ServerOperationFailed( e);
		}
		Log.println( 0, "Trying to reconnect with the Server." );
		try {
			// Waits one second before reconnecting. An interrupt only shortens the wait.
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
		reconnect();
	}

	public WFAppManifest getWFAppManifest(long[] planIDs, String clientContext) 
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getWFAppManifest("+clientContext+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.getWFAppManifest(): Completed");
					return _userAgent.getWFAppManifest(planIDs, clientContext);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	public WFAppManifest checkWFAppManifest(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.checkWFAppManifest(): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.checkWFAppManifest(): Completed");
					return _userAgent.checkWFAppManifest(manifest);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	public String packageWFApp(WFAppManifest manifest)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.packageWFApp(): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.packageWFApp(): Completed");
					return _userAgent.packageWFApp(manifest);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	public String installWFApp(String packageDMSPath)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.installWFApp("+packageDMSPath+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.installWFApp(): Completed");
					return _userAgent.installWFApp(packageDMSPath);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

	public long getActivityWaitTime( long actDefId)
	throws RemoteException, ServerOperationFailed {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getActivityWaitTime("+actDefId+"): Started");
			int counter=0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.getActivityWaitTime(): Completed");
					return _userAgent.getActivityWaitTime(actDefId);
				}
				catch(Exception e) {
					handleConnectException(e,counter++);
				}
			}
		}
	}

}
