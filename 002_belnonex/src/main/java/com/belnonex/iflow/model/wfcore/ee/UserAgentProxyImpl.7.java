package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CommentStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TenantStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.UserStruct;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.model.wfcore.WFSessionImpl;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import java.util.Properties;

// Remote calls to the user agent, each retried on connection failure and logged.
public class UserAgentProxyImpl implements UserAgentProxy{

	/**
	 * This is the client session.
	 */
	private final WFSessionImpl _wfSession;

	/**
	 * This holds the remote user agent object.
	 */
	private UserAgentSR _userAgent=null;

	/**
	 * This holds the application space name in case a client chooses application.
	 */
	private String choosenApplication=null;
	
	/**
	 * This method expires a timer of a process instance.
	 * 
	 * @param piId -> the instance id of the holding process instance.
	 * @param tiId -> the instance id of the timer.
	 */
	public void expireTimer(long piId, long tiId) throws java.rmi.RemoteException,
			ServerOperationFailed {
		// The lock from getSynchronizer is held for the whole call, retries included. Calls
		// sharing that lock therefore run one at a time, and a caller that is retrying keeps the
		// others waiting. Every remote method below follows the same pattern.
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.expireTimer(" + piId+", "+tiId+"): Started");
			// counter is the number of failed attempts so far. handleConnectException sees 0 on
			// the first failure, 1 on the second, and so on.
			int counter=0;
			while(true) {
				try {
					// _userAgent is read again on every attempt, so each retry uses whatever the
					// field holds at that moment.
					this._userAgent.expireTimer(piId,tiId);
					break;
				} catch (java.lang.Exception e) {
					// Every exception is caught here, including ServerOperationFailed and
					// RemoteException, and passed to handleConnectException. The loop has no other
					// exit: it ends on a successful call or when handleConnectException throws.
					// That method alone decides which failures are retried and when to give up.
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.expireTimer(): Completed");
		}
	}
	
	/**
	 * This method is used to add comments to a process.
	 * 
	 * @param commentStruct	: CommentStruct represents the comment to be added.
	 * @param piId	: Process instance id to which comment is to be added.
	 * @return 		:  Struct with added comment attributes.
	 */
	public CommentStruct addComment(CommentStruct commentStruct, long piId) throws ServerOperationFailed, RemoteException
	{
		synchronized (getSynchronizer()) {
		
			Log.println(2, "UserAgentProxyImpl.addComment(commentStruct, " +commentStruct+ "piId, "+piId + "): Started");
			int counter=0;
			while(true) {
				try {
					Log.println(2, "UserAgentProxyImpl.addComment(): Completed");
					return this._userAgent.addComment(commentStruct,piId);
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}			
		}
	}

	/**
	 * This method is used to get the comments for a particular process.
	 * 
	 * @param piId process instance id
	 * @param commentType type of the comments to retrieve
	 * @param consumerId consumer id of the comments to retrieve
	 * @return the comments of the process instance
	 */
	public CommentStruct[] getComments(long piId,int commentType, long consumerId)
		throws java.rmi.RemoteException, com.belnonex.iflow.common.exceptions.ServerOperationFailed 
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getComments(piId, " +piId+ "commentType, "+commentType +"consumerId "+ consumerId +"): Started");
				int counter=0;
				while(true) {
					try {
						Log.println(2, "UserAgentProxyImpl.getComments(): Completed");
						return this._userAgent.getComments(piId,commentType,consumerId);
					} catch (java.lang.Exception e) {
						handleConnectException(e,counter);
						counter++;
					}
				}			
		}
	}
	

	/**
	 * Delete a comment.
	 * @param commentStruct	: The Comment to be deleted.
	 * @param piId			: The id of the corresponding Process Instance.
	 */
	public void deleteComment(CommentStruct commentStruct, long piId)
		throws ServerOperationFailed, RemoteException 
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deleteComment(commentStruct, " +commentStruct+ "piId "+piId + "): Started");
				int counter=0;
				while(true) {
					try {
						this._userAgent.deleteComment(commentStruct,piId);
						break;
					} catch (java.lang.Exception e) {
						handleConnectException(e,counter);
						counter++;
					}
				}
			Log.println(2, "UserAgentProxyImpl.deleteComment(): Completed");
		}
	}

	/**
	 * Get the application variables associated with the given application.
	 * 
	 * @param appId
	 *            represents the application id wherein the interested
	 *            application variables might be found.
	 * 
	 * @return a Properties object containing the application variables
	 */
	public Properties getApplicationVariables(String appId) throws
			ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getApplicationVaribales(" + appId + "): Started");
			int counter = 0;
			while (true) {
				try {
					Properties p = this._userAgent.getApplicationVariables(appId);
					Log.println(2, "UserAgentProxyImpl.getApplicationVaribales(" + appId + "): Completed");
					return p;
				} catch (Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Set the application variables associated with the given application.
	 * 
	 * @param appId
	 *            represents the application id wherein the interested
	 *            application variables might be found.
	 * @param properties
	 *            the application variables to set
	 */
	public void setApplicationVariables(String appId, Properties properties) throws
			ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setApplicationVariables(" + appId + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.setApplicationVariables(appId, properties);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setApplicationVariables(): Completed");
		}
	}
	
	
	/**
	 * Get the List of users that have "super user" rights
	 * 
	 * @return array of super user structs, as returned by the server's local users.
	 */
	public UserStruct[] getSuperUsers() throws ServerOperationFailed,
			java.rmi.RemoteException {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getSuperUsers(): Started");
			UserStruct result[] = null;
			int counter = 0;
			while (true) {
				try {
					// The super users are exactly what the server's getLocalUsers returns; this
					// side does no filtering.
					result = this._userAgent.getLocalUsers();
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getSuperUsers(): Completed");
			return (result);
		}
	}

	/**
	 * Creates the tenant.
	 * 
	 * @param tenantStruct
	 * @param properties
	 *            A Properties object containing the tenant-specific
	 *            properties.
	 * @return String the tenant id
	 */
	public String createTenant(TenantStruct tenantStruct, Properties properties)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.createTenant(" + tenantStruct + ", "
							+ properties + "): Started");
			int counter = 0;
			while (true) {
				try {
					Log.println(2, "UserAgentProxyImpl.createTenant(): Completed");
					return this._userAgent.createTenant(tenantStruct,properties);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Deletes the tenant
	 * 
	 * @param tenantId
	 */
	public void deleteTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deleteTenant(" + tenantId+ "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.deleteTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.deleteTenant(): Completed");
		}
	}

	/**
	 * Get the List of tenants.
	 * 
	 * @return an array of TenantStruct objects
	 */
	public TenantStruct[] getTenants() throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTenants(): Started");
			TenantStruct[] result = null;
			int counter = 0;
			while (true) {
				try {
					result = this._userAgent.getTenants();
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenants(): Completed");
			return (result);
		}
	}

	/**
	 * Get the tenant details based on the tenant Id.
	 * 
	 * @param tenantId
	 * @return tenant struct corresponding to the tenantId.
	 */
	public TenantStruct getTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTenant(" + tenantId
							+ "): Started");
			TenantStruct result = null;
			int counter = 0;
			while (true) {
				try {
					result = this._userAgent.getTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenant(): Completed");
			return (result);
		}
	}

	/**
	 * Modifies the general data of a tenant
	 * 
	 * @param tenantStruct
	 */
	public void updateTenant(TenantStruct tenantStruct) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.updateTenant(" + tenantStruct + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.updateTenant(tenantStruct);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.updateTenant(): Completed");
		}
	}

	/**
	 * Activates the tenant.
	 * 
	 * @param tenantId
	 */
	public void activateTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.activateTenant("
							+ tenantId + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.activateTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.activateTenant(): Completed");
		}
	}

	/**
	 * Deactivates the tenant
	 * 
	 * @param tenantId
	 */
	public void deactivateTenant(String tenantId) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.deactivateTenant("
							+ tenantId + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.deactivateTenant(tenantId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.deactivateTenant(): Completed");
		}
	}

	/**
	 * Gets the tenant properties.
	 * 
	 * @param tenantId
	 * @param retrievePwds whether passwords are to be retrieved
	 * @return a Properties Object containing the tenant-specific
	 *         properties
	 */
	public Properties getTenantProperties(String tenantId,
			boolean retrievePwds) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			// Only the retrievePwds flag is logged, never the returned properties.
			Log.println(2, "UserAgentProxyImpl.getTenantProperties("
							+ tenantId + ", " + retrievePwds + "): Started");
			Properties result = null;
			int counter = 0;
			while (true) {
				try {
					result = this._userAgent.getTenantProperties(tenantId,retrievePwds);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTenantProperties(): Completed");
			return (result);
		}
	}

	/**
	 * Sets properties of a tenant
	 * 
	 * @param tenant
	 * @param newProperties
	 */
	public void setTenantProperties(String tenant, Properties newProperties)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setTenantProperties("
							+ tenant + ", " + newProperties + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.setTenantProperties(tenant, newProperties);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setTenantProperties(): Completed");
		}
	}

	/**
	 * Sets the server's system properties.
	 * 
	 * @param p
	 *            the system properties
	 */
	public void setSystemProperties(Properties p) throws ServerOperationFailed,
			java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.setSystemProperties("
							+ p + "): Started");
			int counter = 0;
			while (true) {
				try {
					// The proxy method is called setSystemProperties, but the remote call is
					// setServerProperties. getSystemProperties below likewise maps to
					// getServerProperties.
					this._userAgent.setServerProperties(p);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.setSystemProperties(): Completed");
		}
	}

	/**
	 * Get the server's system properties.
	 * 
	 * @param retrievePwds whether passwords are to be retrieved
	 * @return the system properties
	 */
	public Properties getSystemProperties(boolean retrievePwds)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getSystemProperties("
							+ retrievePwds + "): Started");
			// This empty Properties is never returned. The method returns only after
			// getServerProperties has replaced it, so the caller gets exactly what the server
			// sent.
			Properties props = new Properties();
			int counter = 0;
			while (true) {
				try {
					props = this._userAgent.getServerProperties(retrievePwds);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getSystemProperties(): Completed");
			return (props);
		}
	}

	/**
	 * helps a client logon in the context of the specified application
	 * 
	 * @param appId
	 * @return the application container id
	 */
	public long chooseApplication(String appId) throws ServerOperationFailed, 
	java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.chooseApplication(" + appId + "): Started");
			// -1 never reaches the caller, because the method returns only after a successful
			// remote call has replaced it.
			long result = -1;
			int counter=0;
			while(true) {
				try {
					// This is assigned on every attempt, before the remote call. The field holds
					// appId from the first attempt on, whether or not the server call then
					// succeeds.
					this.choosenApplication=appId;
					result = this._userAgent.chooseApplication(appId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.chooseApplication(): Completed");
			return result;
		}
	}
	
	/**
	 * Create an Application Space.
	 * 
	 * @param appId 
	 * 				- The Application ID of the application whose space is to be created.
	 * @param ownerGroupId
	 * 				- The group that will own the Application.
	 */
	public void createApplicationSpace(String appId, String ownerGroupId) 
	throws ServerOperationFailed, RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.createApplicationSpace(" + appId + ", " + ownerGroupId + "): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.createApplicationSpace(appId, ownerGroupId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.createApplicationSpace(): Completed");
		}
	}
	
	/**
	 * Triggers a refresh of the user profile cache.
	 */
	public void refreshAllUsersProfileCache() throws ServerOperationFailed, RemoteException {
	
		synchronized (getSynchronizer()) {
			
			Log.println(2, "UserAgentProxyImpl.refreshAllUsersProfileCache(): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.refreshAllUsersProfileCache();
					break;
				}	
				catch (java.lang.Exception e) {
					
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.refreshAllUsersProfileCache(): Completed");
		}
	}
	
	/**
	* Gives the Name of Application Folder
	*@param appId Application Id
	*@return Application Folder Name
	*
	**/
        public String getApplicationRootFolderName(String appId)
            throws ServerOperationFailed, java.rmi.RemoteException
        {
            synchronized (getSynchronizer()){
                Log.println(2,"UserAgentProxyImpl.refreshAllUsersProfileCache(): Started");
                int counter=0;
                while (true)
                {
                    try
                    {
                        Log.println(2,"UserAgentProxyImpl.refreshAllUsersProfileCache(): Completed");
                        return this._userAgent.getApplicationRootFolderName(appId);
                    }
                    catch (Exception e)
                    {
                        handleConnectException(e, counter);
                        counter++;
                    }
                }
            }
        }
	// ESC IMPLEMENTATION METHODS - START
	
	/**
	 * Get the team members associated to this user as a String array of ids
	 * @param managerId
	 *     id of the user whose team members are desired
	 * @throws ServerOperationFailed
	 * @return String[]
	 *     array of team-member ids
	 */	
	public String[] getTeamMembers(String managerId) throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTeamMembers(" + managerId + "): Started");
			int counter = 0;
			while (true) {
				String[] members;
				try {
					boolean getAllManagers = false;
					// Team members and managers come from the same remote call. false here selects
					// team members and getManagers passes true, so changing the flag changes which
					// list is returned.
					members = this._userAgent.getTeamMembersOrManagers(managerId, getAllManagers);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
					// continue skips the return below, so members is read only after a successful
					// call. Java's definite-assignment rule requires this as well.
					continue;
				}
				Log.println(2, "UserAgentProxyImpl.getTeamMembers: Completed");
				return members;
			}
		}
	}

	/**
	 * Get this user's list of managers 
	 * @param userId
	 *     id of the user whose managers are desired
	 * @throws ServerOperationFailed
	 * @return String[]
	 *     array of manager ids
	 */	
	public String[] getManagers(String userId)  throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getManagers(" + userId + "): Started");
			int counter = 0;
			while (true) {
				String[] managers;
				try {
					boolean getAllManagers = true;
					managers = this._userAgent.getTeamMembersOrManagers(userId, getAllManagers);
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
					// As in getTeamMembers, the return is reached only after the remote call has
					// assigned managers.
					continue;
				}
				Log.println(2, "UserAgentProxyImpl.getManagers: Completed");
				return managers;
			}
		}
	}

	
	/**
	 * Get work allocated to members of a team, as an array of WorkStatusStruct
	 * @param managerId
	 * @param userAttributes
	 * @param startTime
	 * @throws ServerOperationFailed
	 * @return WorkStatusStruct
	 */	
	public WorkStatusStruct[] getTeamWorkStatus(String managerId, String[] userAttributes, long startTime)  throws java.rmi.RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getTeamWorkStatus(" + managerId + "," + startTime + "): Started");
			WorkStatusStruct[] work = null;
			int counter = 0;
			while (true) {
				try {
					work = this._userAgent.getTeamWorkStatus(managerId, userAttributes, startTime);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getTeamWorkStatus: Completed");
			return (work);
		}
	}
	
	// ESC IMPLEMENTATION METHODS - END


	/**
	 * This method is to abort an activity instance.
	 */
	public void acitivityInstanceAbort(long piId, long aiId, String context) 
		throws RemoteException, ServerOperationFailed  {
		
		
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.acitivityInstanceAbort(" + aiId+ "): Started");
			
			int counter=0;
			while(true) {
				try {
					this._userAgent.acitivityInstanceAbort(piId, aiId, context);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.acitivityInstanceAbort(): Completed");
		}
	}	

	/**
	 * Starts a process instance from a system process definition.
	 */
	public long pdStartProcessFromSystemPD(String asyncContextId) 
		throws RemoteException, ServerOperationFailed  {
		
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.pdStartProcessFromSystemPD(" + asyncContextId+ "): Started");
			// As in chooseApplication, piId is returned only after the server call has set it, so
			// the initial -1 is never returned.
			long piId=-1;
			int counter=0;
			
			while(true) {
				try {
					piId=this._userAgent.pdStartProcessFromSystemPD(asyncContextId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e,counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.pdStartProcessFromSystemPD(): Completed");
			return piId;
		}
	}
	
	/**
	 * Update the owner of the application space
	 * 
	 * @param appId
	 * @param ownerGroupId
	 */
	public void updateApplicationOwner(String appId, String ownerGroupId)
			throws ServerOperationFailed, java.rmi.RemoteException {

		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.updateApplicationOwner(" + appId + ", "+ownerGroupId+"): Started");
			int counter = 0;
			while (true) {
				try {
					this._userAgent.updateApplicationOwner(appId,ownerGroupId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.updateApplicationOwner(): Completed");
		}
	}
	
	/**
	 * Get a URL for referring to the specified object
	 * 
	 * @param objectType
	 * @param objectId
	 * @param additionalParameters
	 * @return URL pointing to given objectId of give objectType
	 */
	public String getObjectURL(int objectType, long objectId,
			String[] additionalParameters) throws ServerOperationFailed,
			java.rmi.RemoteException {
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getObjectURL("
							+ objectType + ", " + objectId + "): Started");
			String result = null;
			int counter = 0;
			while (true) {
				try {
					result = this._userAgent.getObjectURL(objectType, objectId, additionalParameters);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getObjectURL(): Completed");
			return (result);
		}
	}
	
	/**
	 * This method returns a list of Timers whose holding process instance belongs to the
	 * application, with the provided id.
	 * 
	 * @param	applicationId	id of the application whose timers are desired
	 * @return	an array of scheduler timers that are part of this application
	 */	
	public TimerInstanceStruct[] getProcessSchedulerTimers(String applicationId)
		throws RemoteException, ServerOperationFailed 
	{
		// This is declared outside the lock so it can be returned after the synchronized block
		// ends. It is read only after a successful call has assigned it.
		TimerInstanceStruct[] appTimers = null;
		synchronized (getSynchronizer()) {
			Log.println(2, "UserAgentProxyImpl.getProcessSchedulerTimers(" + applicationId + "): Started");
			int counter = 0;
			while (true) {
				try {
					appTimers = this._userAgent.getProcessSchedulerTimers(applicationId);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
			Log.println(2, "UserAgentProxyImpl.getProcessSchedulerTimers(): Completed");
		}
		return(appTimers);
	}	
	
	/**
	 * Asks the server to unlock a process definition for the given client context. It is retried
	 * like the other calls but writes no Started or Completed log lines.
	 */
	public void unlockProcessDefinition(long procDefId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			int counter = 0;
			while (true) {
				try {
					this._userAgent.unlockProcessDefinition(procDefId, clientContext);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}
	
	/**
	 * Same as unlockProcessDefinition, but for a process instance.
	 */
	public void unlockProcessInstance(long procInstId, String clientContext)
		throws RemoteException, ServerOperationFailed
	{
		synchronized (getSynchronizer()) {
			int counter = 0;
			while (true) {
				try {
					this._userAgent.unlockProcessInstance(procInstId, clientContext);
					break;
				} catch (java.lang.Exception e) {
					handleConnectException(e, counter);
					counter++;
				}
			}
		}
	}

	/**
	 * Checks whether an application container id may be used in this session. The session's chosen
	 * application decides, not the choosenApplication field that chooseApplication sets; -1 means
	 * no application has been chosen. Unlike the other methods here, this one neither takes the
	 * synchronizer lock nor retries.
	 */
	public void validateSecurityConstraint(long appContainerId) throws RemoteException,
			ServerOperationFailed {

		// This local long shadows the String field of the same name, so the field is not consulted
		// here.
		long choosenApplication = _wfSession.getChoosenApplcation();
		String appSecurityMode = getServerProxy().getAppSecurityMode();

		if (choosenApplication == -1) {
			// The constant comes first, so a null security mode counts as not "Secure" instead of
			// throwing, and the match ignores case. With no application chosen, only secure mode
			// rejects the call; any other mode lets it through for any container id.
			if ("Secure"
					.equalsIgnoreCase(appSecurityMode)) {
				// this session is not having any app and so other app cannot be worked with
				ServerOperationFailed sof = new ServerOperationFailed(
						32230);
				Log.println(0, "UserAgentProxyImpl.validateSecurityConstraint(): " + sof);
				throw sof;
			}
		} else {
			// Once an application is chosen, only that exact container id passes, whatever the
			// security mode. Both rejections use the same error code and are logged at level 0
			// before being thrown.
			if (choosenApplication != appContainerId) {
				ServerOperationFailed sof = new ServerOperationFailed(
						32230);
				Log.println(0, "UserAgentProxyImpl.validateSecurityConstraint(): " + sof);
				throw sof;
			}
		}

	}

}
