/*
 * Wraps an activity instance state number in a final subclass of ActivityInstanceStateValues.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ActivityInstanceStateValues;

public final class ActivityInstanceStatesEnum extends ActivityInstanceStateValues 
{
	protected ActivityInstanceStatesEnum (int state) 
	{
		super(state);
	}

	private ActivityInstanceStatesEnum(ActivityInstanceStateValues aisv) 
	{
		super(aisv.value());
	}

	/**
	 * Resolves the number through getFromInt and copies that object's value into a new instance,
	 * so every call returns a distinct object.
	 */
	public static ActivityInstanceStatesEnum from_int(int state) 
	{
		ActivityInstanceStateValues aisv = ActivityInstanceStateValues.getFromInt(state);
		return new ActivityInstanceStatesEnum(aisv);
	}
}
