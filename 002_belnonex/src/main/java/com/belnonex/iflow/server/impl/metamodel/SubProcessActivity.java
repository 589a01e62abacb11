/*
 * Activity type with no members beyond its constructor, which hands all arguments unchanged to
 * ActivityType.
 */
package com.belnonex.iflow.server.impl.metamodel;

public class SubProcessActivity
extends ActivityType
{
    public SubProcessActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) 
    {
        super(name,type,description, hasWorkItem, hasBodyScript,  hasEpilogScript);
    }
}
