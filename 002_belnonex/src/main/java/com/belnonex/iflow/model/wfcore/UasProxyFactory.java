package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.util.WFInternalException;
import com.belnonex.iflow.model.util.WFServerException;

import java.util.Map;
import java.util.Properties;

/**
 * Factory for {@link UserAgentServiceProxy} instances.
 */
public interface UasProxyFactory
{
    /**
     * @param serverName Name of server.
     * @param serverProps Server properties to configure
     * @return UserAgentServiceProxy for the server.
     */
    UserAgentServiceProxy getServer(String serverName, Properties serverProps)
            throws ModelException;

    /**
     * @return Map of all servers
     */
    @SuppressWarnings("rawtypes")
	Map getAllServers();

    /**
     * Takes the caller's properties and returns the resolved set. Failures are reported as
     * ModelException.
     */
    Properties resolveProperties(Properties props) throws ModelException;
    
    /**
     * Declares server-side and internal failures as separate exception types, unlike the
     * ModelException of the other methods.
     */
    String[] getListOfServers(Properties props) throws WFServerException,
			WFInternalException, ModelInternalException;
    
    /**
     * Cleanup and remove the server from servers map
     * @param serverName
     */
    void removeServerAndCleanup(String serverName);
}
