/*
 * Activity type that adds no members of its own; its constructor forwards every argument to
 * ActivityType unchanged.
 */
package com.belnonex.iflow.server.impl.metamodel;

/**
 * RemoteSubprocess 
 */
public class RemoteSubProcess 
extends ActivityType
{

    public RemoteSubProcess(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript)
    {
        super(name,type,description, hasWorkItem, hasBodyScript,  hasEpilogScript);
    }

}
