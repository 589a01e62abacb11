package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;

import java.rmi.RemoteException;

/**
 * <p>Title: DirectoryServiceProxy</p>
 * <p>Descp: Forwards directory service calls (users, groups, profiles, managers) to the user agent</p>
 */
public class DirectoryServiceProxy {
	
	/**
	 * Every method forwards to the user agent with its arguments unchanged. RemoteException and
	 * ServerOperationFailed reach the caller as thrown, without the ModelException wrapping used
	 * in DashboardImpl.
	 */
	private UserAgentProxy _userAgent;
	
	public DirectoryServiceProxy(UserAgentProxy userAgent, String context) 
	{
		this._userAgent = userAgent;
	}

	/**
	 * <br>Returns the users of the given group from the directory adapter
	 */
	public String[] getUserList(String groupName) throws RemoteException, ServerOperationFailed 
	{
		return _userAgent.dirGetUserList( groupName );
	}
	
	/**
	 * <br>Returns the groups known to the directory adapter
	 * */
	public String[] getGroups() throws RemoteException, ServerOperationFailed 
	{
		return _userAgent.dirGetGroups();
	}
	
	/**
	 * <br>Returns the profile attributes stored for the given key
	 * */
	public AttributeData[] getUserProfile(String key) throws RemoteException, ServerOperationFailed 
	{
		return _userAgent.dirGetUserProfile( key );
	}
	
	/**
	 * The key and attribute array are passed on as given. Create, update and delete are separate
	 * calls with no checks here.
	 */
	public void createUserProfile(java.lang.String key, com.belnonex.iflow.diradapter.dataobjects.AttributeData[] attributeList) throws RemoteException, ServerOperationFailed 
	{
		_userAgent.dirCreateUserProfile( key, attributeList );
	}
	
	public void updateUserProfile(java.lang.String key, com.belnonex.iflow.diradapter.dataobjects.AttributeData[] attributeList) throws RemoteException, ServerOperationFailed 
	{
		_userAgent.dirUpdateUserProfile( key, attributeList );
	}
	
	public void deleteUserProfile(java.lang.String key) throws RemoteException, ServerOperationFailed 
	{
		_userAgent.dirDeleteUserProfile( key );
	}
    
    /**
     * <br>Gets the team members of the manager specified in this parameter
     */
    public String[] getTeamMembers(String manager) throws RemoteException, ServerOperationFailed {
    	return _userAgent.getTeamMembers(manager);
    }

    /**
     * <br>Gets the managers of the user specified in this parameter
     */
    public String[] getManagers(String userId) throws RemoteException, ServerOperationFailed {
    	return _userAgent.getManagers(userId);
    }

}
