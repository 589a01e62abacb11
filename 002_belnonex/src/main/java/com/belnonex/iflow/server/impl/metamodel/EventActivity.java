/*
 * Activity type that never has a work item, since its constructor always passes false for that
 * flag, and that reports its type as the value mapped from 12.
 */
package com.belnonex.iflow.server.impl.metamodel;

import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;

/**
 * EventActivity has no workItem 
 */
public class EventActivity
extends ActivityType
{

    public EventActivity(String name, int type, String description, boolean hasBodyScript, boolean hasEpilogScript) {
        super(name,type,description, false, hasBodyScript,  hasEpilogScript);
    }
    
    public ActivityTypeValues getActivityType()
    {
        return ActivityTypeValues.getFromInt( 12 );
    }
}
