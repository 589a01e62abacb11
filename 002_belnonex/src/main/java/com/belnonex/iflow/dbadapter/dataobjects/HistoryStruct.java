package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * <b>IFMHISTORY_STRUCT</b>
 *	
 */
public final class HistoryStruct
implements Serializable, Comparable
{
	private static final long serialVersionUID = 1L;
	 
	/**
	 * EventId (DBPROC.HISTORYID).
	 * Local unique id of this event.
	 * 
	 */
	public long historyId;

	/**
	 * EventType (DBPROC.EVENTTYPE).
	 * Internal unique type of this event.
	 * 
	 */
	public String eventType;

	/**
	 * EventCode (DBPROC.EVENTCODE).
	 * Indicate the event code of this event.
	 * 
	 */
	public int eventCode;

	/**
	 * EventData (DBPROC.EVENTDATA).
	 * Data related to this event.
	 * 
	 */
	public byte[] eventData;

	/**
	 * Timestamp (DBPROC.TIMESTAMP, GMT).
	 * Timestamp of this event.
	 * 
	 * @see java.util.Date#getTime
	 */
	public long timestamp;

	/**
	 * Responsible (DBPROC.RESPONSIBLE).
	 * Login name of the user who initiates this event.
	 * 
	 */
	public String responsible;

	/**
	 * IsHandled (DBPROC.ISHANDLED).
	 * Indicate whether this event is handled or not.
	 * 
	 */
	public int isHandled;

	/**
	 * Producer Type (DBPROC.PRODUCERTYPE).
	 * Type of object which creates this event.
	 * 
	 */
	public DbObjectTypeEnum producerType;

	/**
	 * ProducerId (DBPROC.PRODUCERID).
	 * Id of the external object which creates this event.
	 * 
	 */
	public long producerId;

	/**
	 * Consumer Type (DBPROC.CONSUMERTYPE).
	 * Type of object which is supposed to receive this event.
	 * 
	 */
	public DbObjectTypeEnum consumerType;

	/**
	 * ConsumerId (DBPROC.CONSUMERID).
	 * Id of the external object which is supposed to receive this event.
	 * 
	 */
	public long consumerId;

	/**
	 * ProcessInstanceId (DBPROC.PID).
	 * Id of process instance which has linked with this event.
	 * 
	 */
	public long processInstanceId;

	/**
	 * ServerName (DBPROC.SERVERNAME).
	 * Name of server.
	 * 
	 */
	public String serverName;

	/**
	 * ApplicationContainerId (DBPROC.FLOWSTARTID).
	 * Id of application container.
	 * 
	 */
	public long applicationContainerId;

	public String toString()
	{
		StringBuffer _ret
			= new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct {");
		_ret.append("long historyId=");
		_ret.append(historyId);
		_ret.append(",\n");
		_ret.append("java.lang.String eventType=");
		_ret.append((eventType != null)? ('"' + eventType + '"') : (null));
		_ret.append(",\n");
		_ret.append("int eventCode=");
		_ret.append(eventCode);
		_ret.append(",\n");
		_ret.append("byte[] eventData=");
		_ret.append("{");
		// A null array prints as {null} and an empty one as {}. Otherwise the bytes print as
		// signed decimals, e.g. {1,-2,3}.
		if (eventData == null)
		{
			_ret.append(eventData);
		}
		else
		{
			for (int i = 0; i < eventData.length; i++)
			{
				_ret.append(eventData[i]);
				if (i < (eventData.length -1))
				{
					_ret.append(",");
				}
			}
		}
		_ret.append("}");
		_ret.append(",\n");	
		_ret.append("long timestamp=");
		_ret.append(timestamp);
		_ret.append(",\n");
		_ret.append("java.lang.String responsible=");
		_ret.append((responsible != null)? ('"' + responsible + '"') : (null));
		_ret.append(",\n");
		_ret.append("int isHandled=");
		_ret.append(isHandled);
		_ret.append(",\n");
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum producerType=");
		_ret.append(producerType);
		_ret.append(",\n");
		_ret.append("long producerId=");
		_ret.append(producerId);
		_ret.append(",\n");
		_ret.append("com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum consumerType=");
		_ret.append(consumerType);
		_ret.append(",\n");
		_ret.append("long consumerId=");
		_ret.append(consumerId);
		_ret.append(",\n");
		_ret.append("long processInstanceId=");
		_ret.append(processInstanceId);
		_ret.append(",\n");
		_ret.append("long applicationContainerId=");
		_ret.append(applicationContainerId);
		_ret.append("\n");
		_ret.append("}");
		return _ret.toString();
	}
	
	/**
	 * compare the id's
	 */	
	public int compareTo(Object o) {
		// Only historyId decides the order, so sorting gives ascending event ids. Two records with
		// the same id compare as 0 even if every other field differs.
		if(o instanceof  HistoryStruct)
		{
			// Comparing with < and > instead of subtracting keeps the sign right for ids far
			// apart, where a difference cast to int could overflow.
			if(historyId < ((HistoryStruct) o).historyId)
			{
				return -1;
			}
			else if(historyId > ((HistoryStruct) o).historyId)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		// Anything that is not a HistoryStruct, null included, ends in a ClassCastException. The
		// message names either null or the other object's class.
		String msg = "";
		if(o == null)
		{
			msg = "null";
		}	
		else
		{
			msg = new StringBuffer().append("an instance of type").append(o.getClass().getName()).toString();
		}
		throw new ClassCastException("Error occured while trying to compare" + "an instance of HistoryStruct with " + msg);
	}
	
	/**
	 * The byte array and both enum objects are newly created, so changing them in the copy leaves
	 * this record unchanged. The strings are shared references.
	 */
	public HistoryStruct deepCopy() throws Exception
	{
		HistoryStruct his = new HistoryStruct();
		his.historyId = this.historyId;
		his.eventType = this.eventType;
		his.eventCode = this.eventCode;
		his.timestamp = this.timestamp;
		his.responsible = this.responsible;
		his.isHandled = this.isHandled;
		his.producerId = this.producerId;
		his.consumerId = this.consumerId;
		his.processInstanceId = this.processInstanceId;
		his.serverName = this.serverName;
		his.applicationContainerId = this.applicationContainerId;
		
		// A null eventData stays null in the copy instead of becoming an empty array.
		if (this.eventData != null)
		{
			int len = this.eventData.length;
			his.eventData = new byte[len];
			System.arraycopy(this.eventData, 0, his.eventData, 0, len);
		}
		
		// The type is rebuilt from its value so the copy holds its own instance. A null type stays
		// null.
		if (this.producerType != null)
			his.producerType = new DbObjectTypeEnum(this.producerType.value());
		
		if (this.consumerType != null) 
			his.consumerType = new DbObjectTypeEnum(this.consumerType.value());
		
		return his;
	}
}
