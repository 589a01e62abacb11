package com.belnonex.iflow.serveree.impl.metamodel;

/**
 * The activity type of dynamic (view) activities, type 14.
 */
public class DynamicActivity
extends Activity
{
    /**
     * Adds no behaviour; all arguments pass unchanged to Activity.
     */
    public DynamicActivity(String name, int type, String description, boolean hasWorkItem, boolean hasBodyScript, boolean hasEpilogScript) 
    {
        super(name,type,description, hasWorkItem, hasBodyScript,  hasEpilogScript);
    }

}
