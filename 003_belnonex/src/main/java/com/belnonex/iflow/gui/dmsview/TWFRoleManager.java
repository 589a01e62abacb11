/*
 * Answers role queries through a DirectoryServices object: group names, one group's members, or a
 * Vector of TWFRole objects pairing each group with its members. The constructor that takes a
 * DirectoryServices also stores the new object as the static instance, so the last one built is
 * what getInstance returns.
 */
package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.DirectoryServices;

import java.util.Vector;

/**
 * TWFRoleManager
 * 
 * Class to access directory services to find role properties
 */
public class TWFRoleManager {
    private DirectoryServices _ds;
    private static TWFRoleManager _instance;
    
    public TWFRoleManager (DirectoryServices ds) {
        Log.println (2, "TWFRoleManager: TWFRoleManager(DirectoryServices)");
        
        _ds = ds;
        
        _instance = this;
    }
    
    /**
     * Returns null until the DirectoryServices constructor has run at least once.
     */
    public static TWFRoleManager getInstance () {
        Log.println (2, "TWFRoleManager: getInstance()");
        return (_instance);
    }
    
    public Vector getGroupMembersList ()
    throws Exception {
        Log.println (2,
                "TWFRoleManager: getGroupMembersList()");

        String[] groups;
        String[] members;
        Vector ret = new Vector ();

        // One directory call for the groups plus one per group, so three groups cost four lookups;
        // a null result throws here or in TWFRole.
        groups = _ds.getUserGroups ();
        
        for (int i = 0; i < groups.length; i++) {
            String group = groups[i];
            
            Log.println (3,
                    "TWFRoleManager.getGroupMembersList(): " +
                    "group=" + group);
            
            members = _ds.getUserList (group);
            
            TWFRole role = new TWFRole (group, members);
            ret.addElement (role);
        }
        
        return (ret);
    }
    
    public String[] getGroupsList ()
    throws Exception {
        Log.println (2,
                "TWFRoleManager: getGroupList()");

        return (_ds.getUserGroups ());
    }
    
    public String[] getMembersList (String role)
    throws Exception {
        Log.println (2,
                "TWFRoleManager: getMembersList()");

        return (_ds.getUserList (role));
    }
    
    public DirectoryServices getDirectoryService ()
    {
        Log.println (2,
                "TWFRoleManager: getDirectoryService()");
        return _ds;
    }
    
    /**
     * Leaves the directory field null and the static instance unchanged, so the query methods
     * throw NullPointerException on an object built this way.
     */
    public TWFRoleManager () {
        Log.println (2, "TWFRoleManager: TWFRoleManager()");
    }
}
