package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.utilities.Util;

/**
 * Trigger that starts a process, so it is never tied to an activity and takes no action parameter.
 */
public class StartProcessTriggerDefImpl extends TriggerDefImpl
{
    StartProcessTriggerDefImpl (Plan plan, long id) throws ModelException
    {
        super (plan, id);
    }
    
    /**
     * Is the event associated to a activity.
     *
     * @return false, a start process trigger is not associated to an activity.
     * @throws ModelException
     */
    public boolean isActivityTrigger() throws ModelException
    {
        return false;
    }

    /**
     * Set the state of the trigger.
     *
     * @param state, the state to be set.
     * @return int old state
     * @throws ModelException
     */
    public int setState(int state) throws ModelException
    {
        TriggerHelperStruct trigStruct = getMyStruct();

        // The previous state is the return value.
        int    oldState = trigStruct.state;

        // Only states 0 through 2 are accepted. Anything else fails with 21042 before the plan
        // state is examined.
        if ((state < 0) || (state > 2)) {
        	ModelException me = new ModelException(21042);
        	me.setParam(0, state);

        	throw me;
        }

        switch (super.plan.getState()) {
            // In plan states 2 and 3, only state 1 is refused. The two cases differ only in the
            // third message parameter.
            case Plan.STATE_PRIVATE :
            {
            	if (state == 1) {
            		ModelException me = new ModelException(21036);
            		me.setParam (0, "ibpm21036.param.1");
            		me.setParam (1, "ibpm21036.param.2");
            		me.setParam (2, "ibpm21036.param.4");
            		
            		throw me;
            	}
            	break;
            }

            case Plan.STATE_OBSOLETE :
            {
            	if (state == 1) {
            		ModelException me = new ModelException(21036);
            		me.setParam (0, "ibpm21036.param.1");
            		me.setParam (1, "ibpm21036.param.2");
            		me.setParam (2, "ibpm21036.param.3");
            		
            		throw me;
            	}
            	break;
            }

            // In plan state 4, every state change is refused, including setting the current state
            // again.
            case Plan.STATE_DELETED :
            {
            	ModelException me = new ModelException (21037);
            	me.setParam (0, "ibpm21037.param.1");
            	me.setParam (1, "ibpm21037.param.2");
            	
            	throw me;
            }

            default :
            	break;
        }

        // The plan is updated before the local struct. If setTriggerState throws, the cached state
        // keeps its old value.
        super.plan.setTriggerState(trigStruct.getTriggerDefinitionStruct(), state);

        trigStruct.state = state;
        setMyStruct(trigStruct);
        return oldState;
    }

    /**
     * Is the trigger active?
     *
     * @return true, it is active.
     * @throws ModelException
     */
    public boolean isActive() throws ModelException
    {
        TriggerHelperStruct trigStruct = getMyStruct();

        // The result depends on the plan's state as well as the trigger's own state.
        return Util.isTriggerActive (trigStruct.state,
                                     0,
                                     super.plan.getState());
    }

    /**
     * Start trigger has no variable.
     *
     * @return int 0, the no of variable
     * @throws ModelException
     */
	public int getActionParamCount() throws ModelException
	{
		return 0;
	}
	
    /**
     * Start trigger has no variable
     *
     * @return int data type of variable
     * @throws ModelException
     */
	public int getActionParamType() throws ModelException
	{
		// TriggerDef.getActionParamType() should not be called because
		// this trigger has 0 variables
		ModelException me = new ModelException (21040);
		me.setParam (0, "ibpm21040.param.1");
		
		throw me;
	}
}
