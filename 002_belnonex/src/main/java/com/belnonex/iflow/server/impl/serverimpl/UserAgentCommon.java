package com.belnonex.iflow.server.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * This class contains everything which is shared between the user agent implementations
 */
public class UserAgentCommon implements Serializable

{
    /**
     * This attribute is used to hold the debug object
     */
    protected transient DebugLog dLog;

    /**
     * The username associated with this agent
     */
    public String userName;

    /**
     * The password for this agent
     */
    protected String password;

    protected UserAgentCommon()
    {
        this.dLog = new DebugLog( "UserAgentCommon" );
    }

    /**
     * dLog is transient and only these constructors set it, so it is null on an instance restored
     * by deserialization.
     */
    protected UserAgentCommon( String name, String pass )
    {
        this.dLog = new DebugLog( "UserAgentCommon" );
        this.userName = name;
        this.password = pass;
    }

}
