/*
 * Remaps every definition id held in a process instance struct through the proxy's getNewId(): the
 * process definition id, arrow ids, activity ids with their timers' ids, and process-level timer
 * ids. Arrows of type 2 and activities of type 14 are left untouched. If getNewId() throws, the
 * exception propagates and ids already rewritten stay changed.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;

public class ProcessInstanceStructHelper 
{
    public static void updateDefinitionIds(ProcessInstanceStruct p, ProcessDefinitionProxy pdProxy) throws Exception
    {
        p.processDefinitionId = pdProxy.getNewId(p.processDefinitionId);
        
        for(int i=p.arrows.length-1; i >=0; i--)
        {
            // arrows of type 2 keep their definition id
            if(p.arrows[i].typeId == 2L)
            	continue;
            p.arrows[i].arrowDefinitionId = pdProxy.getNewId(p.arrows[i].arrowDefinitionId);
        }
        
        for(int i=p.activities.length-1; i >=0; i--)
        {
            ActivityInstanceStruct act = p.activities[i];
            // activities of type 14 keep their definition ids
            if(act.getTypeId() == 14L)
            	continue;
            
            // Skipping a type 14 activity above also leaves its timers' definition ids unchanged.
            act.setActivityDefinitionId(pdProxy.getNewId(act.getActivityDefinitionId()));
           
            for(int j=act.getTimers().length - 1; j >=0; j--)
            {
                TimerInstanceStruct tis = act.getTimers()[j];
                tis.setTimerDefinitionId(pdProxy.getNewId(tis.getTimerDefinitionId()));
            }   
        }
           
        // Process-level timers are mapped with no type filter.
        for(int i=p.timers.length-1; i >=0; i--)
        {
            p.timers[i].setTimerDefinitionId(pdProxy.getNewId(p.timers[i].getTimerDefinitionId()));
        }   
    }
}
