/*
 * Holds self-test results: a current server name, a state and an exception array for the client
 * model, and per-server states and exceptions kept in two Hashtables keyed by server name. The
 * copy constructor reads another SelfTestStatus through its getters and replays each of its
 * servers into the tables through the setters. When nothing was recorded, states default to 1 and
 * exception lists to empty arrays.
 */
package com.belnonex.iflow.common;

import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SelfTestStatusImpl implements SelfTestStatus, Serializable
{
    private String currentServer = null;
    private Hashtable stateTable = new Hashtable();
    private Hashtable exceptionTable = new Hashtable();
    /**
     * Same default state that getServerState returns for an unknown server.
     */
    private int clientState = 1;
    ModelException[] clientExceptions = new ModelException[0];
    
    public SelfTestStatusImpl()
    {
    }
    
    public SelfTestStatusImpl(SelfTestStatus selfTestStatus)
    {
        currentServer  = selfTestStatus.getCurrentServer();
        clientExceptions = selfTestStatus.getModelExceptions();
        clientState = selfTestStatus.getModelState();
        
        // A null list copies no servers; each listed name gets its state and exception array from
        // the source.
        String[] serverList = selfTestStatus.getServerList();
        
        if (serverList != null)
        {
            for (int index = 0; index < serverList.length; index++)
            {
                String serverName = serverList[index];
                
                int serverState = selfTestStatus.getServerState(serverName);
                setServerStates(serverName, serverState);
                
                ModelException[] serverExceptions = selfTestStatus.getSeverExceptions(serverName);
                setSeverExceptions(serverName, serverExceptions);
            }
        }
    }
    
    /**
     * Built from stateTable keys only, so a server with exceptions but no state set is left out;
     * the order follows Hashtable enumeration, not insertion order.
     */
    public String[] getServerList()
    {
        Vector serverList = new Vector();

        Enumeration sEnum = stateTable.keys();
        
        while (sEnum.hasMoreElements())
        {
            serverList.add(sEnum.nextElement());
        }
        
        String[] servers = new String[serverList.size()];
        serverList.copyInto(servers);
        return servers;
    }
    
    public void setCurrentServer(String currentServer)
    {
        this.currentServer = currentServer;
    }

    public String getCurrentServer()
    {
        return currentServer;
    }
    
    public void setServerStates(String serverName, int serverState)
    {
        // Hashtable rejects null keys and values, so a null serverName throws
        // NullPointerException; a repeated name replaces the earlier state.
        stateTable.put(serverName, new Integer(serverState));
    }

    public int getServerState(String serverName)
    {
        if (stateTable.containsKey(serverName))
        {
            Integer lState = (Integer)stateTable.get(serverName);
            return lState.intValue();
        }
        return 1;
    }
    
    public void setSeverExceptions(String serverName, ModelException[] serveExceptions)
    {
        // A null name or a null array throws NullPointerException here, and that includes a null
        // array met in the copy constructor.
        exceptionTable.put(serverName, serveExceptions);
    }

    public ModelException[] getSeverExceptions(String serverName)
    {
        if(exceptionTable.containsKey(serverName))
        {
            return (ModelException[])exceptionTable.get(serverName);
        }
        return new ModelException[0];
    }
    
    public void setModelSate(int clientState)
    {
        this.clientState=clientState;
    }

    public int getModelState()
    {
        return clientState;
    }
    
    public void setModelExceptions(ModelException[] clientExceptions)
    {
        this.clientExceptions=clientExceptions; 
    }

    public ModelException[] getModelExceptions()
    {
        return clientExceptions;
    }

}
