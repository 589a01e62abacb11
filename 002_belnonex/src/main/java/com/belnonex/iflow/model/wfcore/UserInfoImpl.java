package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.UserInfo;

/**
 * A plain holder: the setters store values without checks, and the name may be null.
 */
public class UserInfoImpl implements UserInfo {

    private String _userName;
    private long _clientID;

    /**
     * Leaves the name null and the client id 0 until the setters are called.
     */
    public UserInfoImpl() {

        Log.println(2, "UserInfoImpl(" + "): Inside Constructor");
    }

    /**
     * Constructor 
     * @param name the user name
     * @param clientID the client id
     */
    public UserInfoImpl(String name, long clientID) {
        Log.println(2, "UserInfoImpl(" + name + ", " + clientID + "): Inside Constructor");
        _userName = name;
        _clientID = clientID;
    }

    /**
     * Gets the name of the user.
     * @return the name of the user
     */
    public String getName(){ 
        return _userName; 
    }

    /**
     * Sets the name of the user.
     * @param name the name of the user
     */
    public void setName(String name){
        _userName = name;
    }

    /**
     * Gets the client id of the user.
     * @return 	the client id of the user
     */
    public long getClientID() {
        return _clientID;
    }

    /**
     * Sets the client id of the user.
     * @param ID 	the client id of the user
     */
    public void setClientID(long ID){
        _clientID = ID;
    }


}
