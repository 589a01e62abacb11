/*
 * Holds a snapshot of a timer's status copied once from a TimerStatusAtt: ids, label, description,
 * expiration time and the kind of object that owns the timer. The constructor maps the source type
 * to PROCESS_INSTANCE or ACTIVITY_INSTANCE and rejects any other value with ModelException 18631;
 * the getters only return the copied fields.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;

public class TimerStatusImpl implements TimerStatus {

	/**
	 * These defaults remain only when the no-argument constructor is used.
	 */
	private long _timerInstanceID = -1L;
	private String _name = "";
	private String _description = "";
	private long _timerDefId = -1L;
    private long _sourceId = -1L;
	private long _expireMilli = -1L;
    private int _sourceType = -1;
    
    public static final int PROCESS_INSTANCE = 1;
    public static final int ACTIVITY_INSTANCE = 2;
	
    TimerStatusImpl(){
       Log.println(2,"TimerStatusImpl(): Inside Constructor");
    }
	TimerStatusImpl( TimerStatusAtt ts )
		throws ModelException
	{
        Log.println(2,"TimerStatusImpl(TimerStatusAtt ts): Inside Constructor");
		_timerInstanceID = ts.timerInstanceId;
		_name = ts.label;
		_description = ts.description;
		_timerDefId = ts.timerDefinitionId;
        _sourceId = ts.sourceId;
		_expireMilli = ts.expirationTime;
        // The match uses equals on the att's sourceType against the two DbObjectTypeEnum values.
        if ( ts.sourceType.equals(DbObjectTypeEnum.ProcessType) )
            _sourceType = PROCESS_INSTANCE;
        else if ( ts.sourceType.equals(DbObjectTypeEnum.ActivityType) )
            _sourceType = ACTIVITY_INSTANCE;
        else
        {
        	Log.println(0,"TimerStatusImpl.<constructor>: " + ts.sourceType);
        	throw new ModelException(18631L, "Type = " + ts.sourceType);
        }
	}

	public long getTimerInstanceID()
		throws ModelException
	{
		return _timerInstanceID;
	}
	
	public String getTimerName()
		throws ModelException
	{
		return _name;
	}

	public String getTimerDescription()
		throws ModelException
	{
		return _description;
	}
	
	public long getTimerDefId()
	    throws ModelException
	{
	    return _timerDefId;
	}

	
	/**
	 * Package-private, like getSourceId, so it is callable only from classes in this package.
	 */
	int getSourceType()
	throws ModelException
	{
		return _sourceType;
	}

	long getSourceId()
	throws ModelException
	{
		return _sourceId;
	}

	public long getTimerExpirationTime()
		throws ModelException
	{
		return _expireMilli;
	}
}
