/*
 * Final subclass of ActivityTypeValues built from an activity type number.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.ActivityTypeValues;

public final class ActivityTypeEnum extends ActivityTypeValues 
{
	protected ActivityTypeEnum (int type) 
	{
		super(type);
	}

	/**
	 * Delegates to the int constructor, so both ways of building set the value identically.
	 */
	private ActivityTypeEnum(ActivityTypeValues atv) 
	{
		this(atv.value());
	}

	public static ActivityTypeEnum from_int(int type) 
	{
		ActivityTypeValues atv = ActivityTypeValues.getFromInt(type);
		return new ActivityTypeEnum(atv);
	}
}
