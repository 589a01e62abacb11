/*
 * Forwards each document-management and user-directory request unchanged to the UserAgentProxy
 * supplied at construction. No validation, conversion or exception handling is added, so
 * RemoteException and ServerOperationFailed from the agent reach the caller directly.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dmsadapter.dataobjects.Entity;

import java.rmi.RemoteException;

public class DmsServiceProxy {

    /**
     * The only state; every method delegates through this reference.
     */
    private UserAgentProxy _userAgent;

    public DmsServiceProxy(UserAgentProxy userAgent, String context) {
        _userAgent = userAgent;
    }

    public Entity[] getDocuments(String dirPath)
            throws RemoteException, ServerOperationFailed {
        return _userAgent.dmsGetDocuments(dirPath);
    }

    public String[] getRootDirectories()  throws RemoteException, ServerOperationFailed{
        return _userAgent.dmsGetRootDirectories();
    }

    public String[] getUniversalRootDirectories() throws RemoteException, ServerOperationFailed{
        return _userAgent.dmsGetUniversalRootDirectories();
    }

    public String[] getUserDirectories(String userId) throws RemoteException, ServerOperationFailed{
        // Unlike its neighbours, this call goes to the agent's directory method rather than a dms
        // one.
        return _userAgent.dirGetUserDirectories(userId);
    }
    
    public void deleteFile(String filePath) throws RemoteException, ServerOperationFailed {
        _userAgent.dmsDeleteFile(filePath);
    }
    
    public String getApplicationRootFolderName(String applicationId) throws RemoteException, ServerOperationFailed {
        return _userAgent.getApplicationRootFolderName(applicationId);
    }
    

}
