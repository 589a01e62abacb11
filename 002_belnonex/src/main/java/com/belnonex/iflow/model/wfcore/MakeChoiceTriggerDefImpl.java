package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.utilities.Util;

public class MakeChoiceTriggerDefImpl extends TriggerDefImpl
{

	//constructor
	MakeChoiceTriggerDefImpl(Node parent, long id) throws ModelException
	{
		super(parent,id);
	}

	/**
	 * Is this definition an activity trigger
	 * @return true if the trigger definition is an activity trigger
	 */
	public boolean isActivityTrigger() throws ModelException
	{
		return true;
	}

	public int setState(int state) throws ModelException
	{
		TriggerHelperStruct trigStruct = getMyStruct();
		int currState = trigStruct.state;

		//validate the state before passing it off to model's update method
		switch (state)
		{
			case 0:
			case 1:
			case 2:
				break;
			default:
				ModelException me = new ModelException(21042);
				me.setParam(0,state);
				throw me;
		}

		// now, take certain permission checks into consideration

		switch (plan.getState())
		{
			case Plan.STATE_PRIVATE:
				if (getActiveProcessCount(plan.getId()) == 0)
				{
					ModelException me = new ModelException(21038);
					me.setParam(0,"ibpm21038.param.2");
					me.setParam(1,plan.getId());
					throw me;
				}
				break;
			case Plan.STATE_OBSOLETE:
				if (getActiveProcessCount(plan.getId()) == 0)
				{
					ModelException me = new ModelException(21038);
					me.setParam(0,"ibpm21038.param.1");
					me.setParam(1,plan.getId());
					throw me;
				}
				break;
			case Plan.STATE_DELETED:
				ModelException me = new ModelException(21037);
				me.setParam(0,"ibpm21037.param.1");
				me.setParam(1,"ibpm21037.param.2");
				throw me;
			default:
				break;
		}

		// do the update
		plan.setTriggerState(trigStruct.getTriggerDefinitionStruct(),state);

		// synch changes with local TriggerDefHelperStruct
		trigStruct.state = state;
		setMyStruct(trigStruct);

		return currState;
	}

	/**
	 * Gets whether this trigger is active (tests the state for being active and that its plan is active).
	 * @return true if the state of the trigger is ready/active and its plan is active
	 */
	public boolean isActive() throws ModelException
	{
		TriggerHelperStruct trigStruct = getMyStruct();
		return Util.isTriggerActive(trigStruct.state,1, plan.getState());
	}

	/**
	 * to get the number of action parameters
	 * @return int
	 */
	public int getActionParamCount() 
	{
		return 1;
	}
	
	/**
	 * to get the action parameter type
	 * @return int
	 */
	public int getActionParamType() throws ModelException 
	{
		return 1;
	}
}
