/*
 * Implements DirSession for the action agents of one tenant. Every user-related operation is
 * rejected: it builds a DirOperationFailed with code 10350, stores the runtime class name as
 * parameter 0 and the method name as parameter 1, then throws it. Only getGroups returns data, the
 * names of every action agent found for the stored tenant id. Any failure while reading them
 * reaches the caller as a DirOperationFailed with code 18412.
 */
package com.belnonex.iflow.serveree.impl.actionagent;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DirOperationFailed;
import com.belnonex.iflow.diradapter.dataobjects.AttributeData;
import com.belnonex.iflow.diradapter.intf.DirSession;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
 * This class provides a facade for user access.
 * Action Agents are defined as groups, therefore 
 * actions to change or retrieve data related to users are not supported.
 */
public class DirSessionAgentWrapper implements DirSession {
	
	
	/**
	 * A static logger, shared by every instance of this wrapper.
	 */
	private static DebugLog dLog = new DebugLog("DirSessionAgentWrapper");
	/**
	 * The tenant whose action agents getGroups lists; it is set once, in the constructor.
	 */
	private long tenantId;
                      
    /**
     * Contructor.
     */
    public DirSessionAgentWrapper(Long tenantId) {
        dLog.prn(2,"DirSessionAgentWrapper(): Inside Constructor");
        // The Long argument is auto-unboxed here, so passing null throws NullPointerException.
        this.tenantId = tenantId;
    }

    /**
     * @see DirSession#createUserProfile(String, AttributeData[])
     */
    public void createUserProfile(String key, AttributeData[] attrList)
        throws RemoteException, DirOperationFailed {
        DirOperationFailed dof = new DirOperationFailed(10350);
        // getClass() returns the runtime class, so a subclass would report its own name here.
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "createUserProfile()");
        throw dof;
    }

    /**
     * @see DirSession#deleteUserProfile(String)
     */
    public void deleteUserProfile(String key)
        throws RemoteException, DirOperationFailed {
        // Each unsupported method below repeats this pattern with only its own method name
        // changed.
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "deleteUserProfile()");
        throw dof;
    }

    /**
     * @see DirSession#getAllowedUsersList()
     */
    public Hashtable getAllowedUsersList()
        throws RemoteException, DirOperationFailed {
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "getAllowedUsersList()");
        throw dof;
    }

    /**
     * @see DirSession#getUserDirectories(String)
     */
    public String[] getUserDirectories(String user)
        throws RemoteException, DirOperationFailed {
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "getUserDirectories()");
        throw dof;
    }

    /**
     * @see DirSession#getUserList(String)
     */
    public String[] getUserList(String groupName)
        throws RemoteException, DirOperationFailed {
        // Both getUserList overloads set "getUserList()" as parameter 1, so that parameter alone
        // does not tell them apart.
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "getUserList()");
        throw dof;
    }

    /**
     * @see DirSession#getUserList(String, long)
     */
    public String[] getUserList(String groupName, long procInstId)
        throws RemoteException, DirOperationFailed {
        // The process instance id is ignored; the call is rejected in the same way as the
        // one-argument form.
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "getUserList()");
        throw dof;
    }

    /**
     * @see DirSession#getUserProfile(String)
     */
    public AttributeData[] getUserProfile(String key)
        throws RemoteException, DirOperationFailed {
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "getUserProfile()");
        throw dof;
    }

    /**
     * @see DirSession#resetGroupsList()
     */
    public void resetGroupsList() throws RemoteException, DirOperationFailed {
        // The reset methods have no cached data to clear here and are rejected like the other user
        // operations.
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "resetGroupsList()");
        throw dof;
    }

    /**
     * @see DirSession#resetUsersList()
     */
    public void resetUsersList() throws RemoteException, DirOperationFailed {
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "resetUsersList()");
        throw dof;
    }

    /**
     * @see DirSession#updateUserProfile(String, AttributeData[])
     */
    public void updateUserProfile(String key, AttributeData[] attrList)
        throws RemoteException, DirOperationFailed {
        // Updating a profile is rejected just as creating or deleting one is.
        DirOperationFailed dof = new DirOperationFailed(10350);
        dof.setParam(0, this.getClass().getName());
        dof.setParam(1, "updateUserProfile()");
        throw dof;
    }

    /**
     * @see DirSession#getGroups()
     */
    public String[] getGroups() throws RemoteException, DirOperationFailed {
        String[] groupNames = null;
        try {
            try {
                // A new parser is created on every call and is used through AgentProviderIntf,
                // scoped to this wrapper's tenant.
                AgentProviderIntf agentParser = new ActionAgentParser(this.tenantId);
                ActionAgent[] agentList = agentParser.getAllActionAgents();
                // The array is sized to the agent count and filled in the order the parser returns
                // agents, so three agents give a three-element array of their names.
                groupNames = new String[agentList.length];
                if (agentList != null) {
                    for (int i = 0; i<agentList.length; i++) {
                        groupNames[i] = agentList[i].getName();
                    }
                }
            } catch (Exception e) {
                // Any failure while reading agents is logged and passed to the outer handler,
                // which wraps it in a DirOperationFailed for the caller.
                dLog.prnEx(e,"getGroups(): ");
                throw e;
            }
            if (groupNames == null) {
                groupNames = new String[0];
            }
            return groupNames;
        } catch (Exception e) {
        	// The outer handler receives the exception rethrown above, plus any other exception,
        	// and wraps it with the cause attached under code 18412, so callers only ever get
        	// DirOperationFailed from this method.
        	DirOperationFailed sof = new DirOperationFailed(18412, e);
            dLog.prnEx(sof, "getGroups(): ");
            throw sof;
        }
    }
    
}
