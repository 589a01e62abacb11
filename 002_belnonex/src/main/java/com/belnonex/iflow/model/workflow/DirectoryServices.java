/*
 * Reads the groups of the server's directory and the users of a group, and keeps per-user profile
 * properties as ProfileProp arrays through create, read, update and delete calls.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.DirException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;

/**
 * Users, groups and profiles of the directory the server uses.
 */
public interface DirectoryServices {
    public String[] getUserGroups() throws DirException, ModelInternalException;
    public String[] getUserList(String groupName) throws DirException, ModelInternalException;
    public ProfileProp[] getUserAllPropList(String user) throws DirException, ModelInternalException;
    /**
     * Returns a boolean outcome, unlike createUserPropList and deleteUserPropList, which return
     * nothing and can signal failure only by exception.
     */
    public boolean updateUserPropList(String user, ProfileProp[] userProfile) throws DirException, ModelInternalException;
    public void createUserPropList(String user, ProfileProp[] props) throws DirException;
    public void deleteUserPropList(String user) throws WFInternalException, DirException;
}
