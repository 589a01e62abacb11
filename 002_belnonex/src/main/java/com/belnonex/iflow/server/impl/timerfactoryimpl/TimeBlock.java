package com.belnonex.iflow.server.impl.timerfactoryimpl;

import java.io.Serializable;

/**
 * Data block class holding start time , end time of time block 
 * and the day of the week it is valid for.
 */
class TimeBlock implements Serializable
{

	/**
	 * Constructor initialises Time block.
	 * 
	 * @param start
	 *            the time in seconds marking beginning of time block.
	 * @param end
	 *            the time in seconds marking end of time block.
	 * @param day
	 *            the day of the week this block applies to.
	 */
	public TimeBlock(long start, long end, int day)
	{
		// No checks are made here. The values are kept exactly as given, and the -1 field defaults
		// are always replaced.
		startTime = start;
		endTime = end;
		dayValue = day;
	} // public TimeBlock()

	/**
	 * Returns start time of time block in secs.
	 * 
	 * @return start time of time block in secs
	 */
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Returns start time of time block in milli secs.
	 * 
	 * @return start time of time block in milli secs
	 */
	public long getStartTimeMillis()
	{
		// Converts seconds to milliseconds by multiplying by 1000. For example, 32400 becomes
		// 32400000.
		return startTime * 1000;
	}

	/**
	 * Returns end time of time block in secs.
	 * 
	 * @return end time of time block in secs
	 */
	public long getEndTime()
	{
		return endTime;
	}

	/**
	 * Returns end time of time block in milliseconds.
	 * 
	 * @return end time of time block in milli secs
	 */
	public long getEndTimeMillis()
	{
		return endTime * 1000;
	}

	/**
	 * Returns day of the week this time block applies to.
	 * 
	 * @return day of the week
	 */
	public int getDayValue()
	{
		return dayValue;
	}

	/**
	 * The start time of the day represented by this time block in seconds.
	 */
	long startTime = -1;

	/**
	 * The end time of the day in seconds represented by this time block.
	 */
	long endTime = -1;

	/**
	 * The day of the week this block is valid for.
	 */
	int dayValue = -1;
} // class TimeBlock
