/*
 * Subclass of Activity rather than ActivityType that adds no members; its constructor forwards
 * every argument unchanged.
 */
package com.belnonex.iflow.server.impl.metamodel;

/**
 * VotingActivity class definition 
 *
 */
public class VotingActivity 
extends Activity
{

    public VotingActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) 
    {
        super(name,type,description, hasWorkItem, hasBodyScript,  hasEpilogScript);
    }

}
