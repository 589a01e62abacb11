package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.io.Serializable;

/**
 * Wraps a cached instance and definition with a last-touched time. Getters refresh the time too,
 * so it reflects the latest read or write, not only the latest update.
 */
public class ObjectCacheHolder implements Serializable,Comparable {
	private static final long serialVersionUID = -7081149359599615505L;
	
	/**
	 * pis is of ProcessInstanceStruct class.
	 */
	private ProcessInstanceStruct pis;
	
	/**
	 * pds is of ProcessDefinitionStruct class. 
	 */
	private ProcessDefinitionStruct pds;
	
	/**
	 * time is either time of putting objects in cache or 
	 * time of object of ProcessInstanceStruct or ProcessDefinitionStruct 
	 * were updated in cache
	 */
	public long time;
	
	/**
	 * default constructor
	 */
	public ObjectCacheHolder()
	{
		
	}
	
	public ObjectCacheHolder(ProcessInstanceStruct pis,ProcessDefinitionStruct pds)
	{
		this.pis = pis;
		this.pds = pds;
		updateTime();
	}
	
	public ProcessInstanceStruct getProcInstStruct()
	{
		updateTime();
		return pis;
	}
	
	public void setProcInstStruct(ProcessInstanceStruct pis)
	{	
		updateTime();
		this.pis = pis;
	}
	public ProcessDefinitionStruct getProcDefStruct()
	{
		updateTime();
		return pds;
	}
	
	public void setProcDefStruct(ProcessDefinitionStruct pds)
	{	
		updateTime();
		this.pds = pds;
	}
	
	/**
	 * 
	 * @return time value
	 */
	public long getTime()
	{
		return time;
	}
	
	/**
	 * update timer value
	 */
	private void updateTime()
	{
		time = SystemClock.currentTimeMillis();
	}
	
	/**
	 * compares ObjectCacheHolder time value with
	 * other ObjectCacheHolder time value to find 
	 * which is most recent
	 * @param obj
	 * @return comparedValue
	 */
	public int compareTo(Object obj)
	{
		// Orders by time ascending, so the oldest comes first. A null argument compares equal, a
		// non-holder argument throws ClassCastException, and a holder built with no arguments
		// keeps time 0.
		int comparedValue = 0;
		if(obj == null)
		{
			return comparedValue;
		}
		ObjectCacheHolder hldr = (ObjectCacheHolder) obj;
		if(time > hldr.getTime())
		{
			comparedValue = 1;
		}
		else if (time < hldr.getTime())
		{
			comparedValue = -1;
		}
		else if (time == hldr.getTime())
		{
			comparedValue = 0;
		}
		return comparedValue;
	}
}
