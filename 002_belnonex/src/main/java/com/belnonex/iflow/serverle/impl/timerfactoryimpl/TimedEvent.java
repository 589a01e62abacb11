/*
 * Serializable copy of a timer instance record. The constructor copies each of the sixteen data
 * fields out of a TimerInstanceStruct and keeps a reference to it. updateDBObject does the reverse
 * by building a fresh struct from the current field values. Because the fields are public, edits
 * made between these two steps carry into the new struct. The no-argument constructor leaves every
 * field at its default and timerInstanceStruct null.
 */
package com.belnonex.iflow.serverle.impl.timerfactoryimpl;

import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;

import java.io.Serializable;

/**
 * Serializable timer event that mirrors a TimerInstanceStruct
 */
public class TimedEvent implements Serializable {
	private static final long serialVersionUID = 1L;
	public long realTimeInMillis = 0;
	public long deltaTimeInMillis = 0;
	public long timerTypeId = 0;
	public long timerInstanceId = 0;
    public long timerDefinitionId = 0;
    public String eventType = null;
    public int eventCode;
    public byte[] eventData = null;
    public int isHandled = 0;
    public long timestamp = 0;
    public String responsible = null;
    public long producerId = 0;
    public long consumerId = 0;
    public long processInstanceId = 0;
    public DbObjectTypeEnum producerType;
    public DbObjectTypeEnum consumerType;
	
    
    /**
     * Refers to the struct this event was built from, or, after updateDBObject, to the newly built
     * one. It is not refreshed when the public fields are edited directly.
     */
    public TimerInstanceStruct timerInstanceStruct;
    
    /**
     * A null argument throws NullPointerException at the first getter call.
     */
    public TimedEvent(TimerInstanceStruct timerInstanceStruct){
		this.realTimeInMillis = timerInstanceStruct.getRealTimeInMillis();
		this.deltaTimeInMillis = timerInstanceStruct.getDeltaTimeInMillis();
		this.timerTypeId = timerInstanceStruct.getTimerTypeId();
		this.timerInstanceId = timerInstanceStruct.getTimerInstanceId();
	    this.timerDefinitionId = timerInstanceStruct.getTimerDefinitionId();
	    this.eventType = timerInstanceStruct.getEventType();
	    this.eventCode = timerInstanceStruct.getEventCode();
	    this.eventData = timerInstanceStruct.getEventData();
	    this.isHandled = timerInstanceStruct.getIsHandled();
	    this.timestamp = timerInstanceStruct.getTimestamp();
	    this.responsible = timerInstanceStruct.getResponsible();
	    this.producerId = timerInstanceStruct.getProducerId();
	    this.consumerId = timerInstanceStruct.getConsumerId();
	    this.processInstanceId = timerInstanceStruct.getProcessInstanceId();
	    this.producerType = timerInstanceStruct.getProducerType();
	    this.consumerType = timerInstanceStruct.getConsumerType();

	    this.timerInstanceStruct = timerInstanceStruct;
	}
    
	public TimedEvent() {
		
	}

	/**
	 * Builds a new struct instead of writing into the held one, so the struct passed to the
	 * constructor is left unchanged. For example, after setting isHandled = 1, the returned struct
	 * holds 1 while the original still holds its old value.
	 */
	public TimerInstanceStruct updateDBObject() {
		TimerInstanceStruct dbObject = new TimerInstanceStruct();
		dbObject.setTimerInstanceId(timerInstanceId);
		dbObject.setTimerDefinitionId(timerDefinitionId);
		dbObject.setRealTimeInMillis(realTimeInMillis);
		dbObject.setDeltaTimeInMillis(deltaTimeInMillis);
		dbObject.setTimerTypeId(timerTypeId);
		dbObject.setEventType(eventType);
		dbObject.setEventCode(eventCode);
		dbObject.setEventData(eventData);
		dbObject.setTimestamp(timestamp);
		dbObject.setResponsible(responsible);
		dbObject.setIsHandled(isHandled);
		dbObject.setProducerType(producerType);
		dbObject.setProducerId(producerId);
		dbObject.setConsumerType(consumerType);
		dbObject.setConsumerId(consumerId);
		dbObject.setProcessInstanceId(processInstanceId);
		// Replacing the reference keeps timerInstanceStruct in step with the values just written,
		// and the method returns that same object.
		this.timerInstanceStruct = dbObject;
		
		return timerInstanceStruct;
	}
	
}
