package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Contains all the information to create an timer instance.
 */
public final class TimerInstanceStruct implements Serializable, Cloneable{

  /**
   * Most setters raise the modified flag only when the new value differs, and only
   * wroteDataToDatabase() clears it. isModified() and wroteDataToDatabase() therefore bracket a
   * database write.
   */
  private static final long serialVersionUID = 1L;

  /** Default Constructor. */
  public TimerInstanceStruct() {
  }

  /**
   *  Constructor to create a new timer instance with all the necessary attributes.
   *  @param timerInstanceId unique id
   *  @param timerDefinitionId id of the timer definition
   *  @param realTimeInMillis expiry time of the timer instance in milliseconds
   *  @param deltaTimeInMillis delta time  in milliseconds
   *  @param timerTypeId id of the timers timertype
   *  @param eventType the type of the event which should be thrown
   *  @param eventCode the code of the event which should be thrown
   *  @param eventData the data in binary format of the event which should be thrown
   *  @param timestamp system time of the timer commitment
   *  @param responsible the responsible of the timer
   *  @param isHandled the handled flag of the timer
   *  @param producerType the producers type
   *  @param producerId id of the event producer
   *  @param consumerType the consumers type
   *  @param consumerId id of the event consumer
   *  @param processInstanceId the id of the process instance which activated this timer
   */
  public TimerInstanceStruct(long timerInstanceId, long timerDefinitionId,
          long realTimeInMillis, long deltaTimeInMillis, long timerTypeId,
          String eventType,int eventCode,byte[] eventData,
          long timestamp, String responsible, int isHandled,
          DbObjectTypeEnum producerType, long producerId,
          DbObjectTypeEnum consumerType, long consumerId, long processInstanceId, String serverName,
          long appContId, String label, long lastExpiryTime) {
      // The constructor never touches modified, so a freshly built instance reports isModified()
      // as false. The event data array and both DbObjectTypeEnum objects are stored as given, not
      // copied.
      this.timerInstanceId = timerInstanceId;
      this.timerDefinitionId = timerDefinitionId;
      this.realTimeInMillis =realTimeInMillis;
      this.deltaTimeInMillis = deltaTimeInMillis;
      this.timerTypeId = timerTypeId;
      this.eventType = eventType;
      this.eventCode = eventCode;
      this.eventData = eventData;
      this.timestamp = timestamp;
      this.responsible = responsible;
      this.isHandled = isHandled;
      this.producerType = producerType;
      this.producerId = producerId;
      this.consumerType = consumerType;
      this.consumerId = consumerId;
      this.processInstanceId = processInstanceId;
      this.serverName = serverName;
      this.appContId = appContId;
      this.label = label;
      this.lastExpiryTime = lastExpiryTime;
  }


  @Override
  public String toString () {
      // Non-null strings are printed in quotes and null ones bare, so a null field can be told
      // apart from the text "null".
      StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct {");
      _ret.append("long timerInstanceId="); _ret.append(timerInstanceId); _ret.append(",\n");
      _ret.append("long timerDefinitionId="); _ret.append(timerDefinitionId); _ret.append(",\n");
      _ret.append("long realTimeInMillis="); _ret.append(realTimeInMillis); _ret.append(",\n");
      _ret.append("long deltaTimeInMillis="); _ret.append(deltaTimeInMillis); _ret.append(",\n");
      _ret.append("long timerTypeId="); _ret.append(timerTypeId); _ret.append(",\n");
      _ret.append("java.lang.String eventType="); _ret.append(eventType != null ? ('"' + eventType + '"') : null); _ret.append(",\n");
      _ret.append("int eventCode="); _ret.append(eventCode); _ret.append(",\n");
      _ret.append("byte[] eventData=");
      _ret.append("{");
      // A null array prints as {null} and an empty array prints as {}.
      if(eventData == null) {
        _ret.append(eventData);
      } else {
        for(int i = 0; i < eventData.length; i++) {
          // Bytes print as signed decimals separated by commas, e.g. {1,-2,127}.
          _ret.append(eventData[i]);
          if(i < (eventData.length - 1)) {
            _ret.append(",");
          }
        }
      }
      _ret.append("}");
      _ret.append(",\n");
      _ret.append("long timestamp="); _ret.append(timestamp); _ret.append(",\n");
      _ret.append("java.lang.String responsible="); _ret.append(responsible != null ? ('"' + responsible + '"') : null); _ret.append(",\n");
      _ret.append("int isHandled="); _ret.append(isHandled); _ret.append(",\n");
      _ret.append("com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum producerType="); _ret.append(producerType); _ret.append(",\n");
      _ret.append("long producerId="); _ret.append(producerId); _ret.append(",\n");
      _ret.append("com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum consumerType="); _ret.append(consumerType); _ret.append(",\n");
      _ret.append("long consumerId="); _ret.append(consumerId); _ret.append(",\n");
      _ret.append("long processInstanceId="); _ret.append(processInstanceId); _ret.append(",\n");
      _ret.append("String serverName=").append(serverName).append("\n");
      _ret.append("String label=").append(label).append("\n");
      _ret.append("long appContId=").append(appContId).append("\n");
      _ret.append("long lastExpiryTime=").append(lastExpiryTime).append("\n");
      _ret.append("}");
      return _ret.toString();
  }

  /**
   * This is a shallow copy. The eventData array and both DbObjectTypeEnum objects are shared with
   * this instance, and the modified flag is copied as it stands.
   */
  public TimerInstanceStruct cloneStruct() throws Exception {
      return (TimerInstanceStruct)super.clone();
  }

  /**
   * The copy owns its own eventData array and DbObjectTypeEnum objects, so changing them on one
   * instance leaves the other untouched. Strings are shared.
   */
  public TimerInstanceStruct deepCopy() throws Exception {
      byte[] eventData = null;
      if(this.eventData != null) {
          int len = this.eventData.length;
          eventData = new byte[len];
          System.arraycopy(this.eventData, 0, eventData, 0, len);
      }

      DbObjectTypeEnum producerType = null;
      if (this.producerType != null) {
          // The enum is rebuilt from value() so the copy does not share the enum object with this
          // instance.
          producerType = new DbObjectTypeEnum(this.producerType.value());
      }

      DbObjectTypeEnum consumerType = null;
      if (this.consumerType != null) {
          consumerType = new DbObjectTypeEnum(this.consumerType.value());
      }

      // Because the copy is built through the constructor, its modified flag is false whatever
      // this instance's flag was.
      TimerInstanceStruct tis = new TimerInstanceStruct(getTimerInstanceId(),getTimerDefinitionId(),getRealTimeInMillis(),
                                                        getDeltaTimeInMillis(),getTimerTypeId(),getEventType(),getEventCode(),
                                                        eventData,getTimestamp(),getResponsible(),getIsHandled(),
                                                        producerType,getProducerId(),consumerType,getConsumerId(),
                                                        getProcessInstanceId(), getServerName(), getAppContId(), getLabel(), getLastExpiryTime());

      return tis;
  }

    /**
     * The unique ID for the timer instance.
     * @return the property value
     */
  public long getTimerInstanceId () {
      return timerInstanceId;
  }
    /**
     * The unique ID for the timer instance.
     * @param id the property value
     */
  public void setTimerInstanceId (long id) {
      // This setter never raises modified.
      this.timerInstanceId = id;
  }

    /**
     * The unique ID of the timer.
     * @return the property value
     */
  public long getTimerDefinitionId () {
      return timerDefinitionId;
  }
    /**
     * The unique ID of the timer.
     * @param id the property value
     */
  public void setTimerDefinitionId (long id) {
      // modified is raised only on an actual change and is never cleared by a setter.
      if(timerDefinitionId != id) modified = true;
      this.timerDefinitionId = id;
  }

    /**
     * Time in milliseconds since 1.1.1970.
     * @return the property value
     */
  public long getRealTimeInMillis () {
      return realTimeInMillis;
  }
    /**
     * Time in milliseconds since 1.1.1970.
     * @param value the property value
     */
  public void setRealTimeInMillis (long value) {
      if(realTimeInMillis != value) modified = true;
      this.realTimeInMillis = value;
  }

    /**
     * Timer time in milliseconds.
     * @return the property value
     */
  public long getDeltaTimeInMillis () {
      return deltaTimeInMillis;
  }
    /**
     * Timer time in milliseconds.
     * @param value the property value
     */
  public void setDeltaTimeInMillis (long value) {
      if(deltaTimeInMillis != value) modified = true;
      this.deltaTimeInMillis = value;
  }

    /**
     * The id of the timer type.
     * @return the property value
     */
  public long getTimerTypeId () {
      return timerTypeId;
  }
    /**
     * The id of the timer type.
     * @param id the property value
     */
  public void setTimerTypeId (long id) {
      if(timerTypeId != id) modified = true;
      this.timerTypeId = id;
  }

    /**
     * Event type string.
     * @return the property value
     */
  public String getEventType () {
      return eventType;
  }
    /**
     * Event type string.
     * @param value the property value
     */
  public void setEventType (String value) {
      if(eventType == null ? value != null : !eventType.equals(value)) modified = true;
      this.eventType = value;
  }

    /**
     * Event code integer..
     * @return the property value
     */
  public int getEventCode () {
      return eventCode;
  }
    /**
     * Event code integer..
     * @param value the property value
     */
  public void setEventCode (int value) {
      if(eventCode != value) modified = true;
      this.eventCode = value;
  }

    /** Event data field.
     * @return the property value
     */
  public byte[] getEventData () {
      return eventData;
  }
    /** Event data field.
     * @param value the property value
     */
  public void setEventData (byte[] value) {
      // This does not raise modified. It keeps the caller's array, so later edits to that array
      // show through here.
      this.eventData = value;
  }

  /**
   * The system time when the timer was committed.
   * @return the property value
   */
  public long getTimestamp() {
      return timestamp;
  }

  /**
   * The system time when the timer was committed.
   * @param value the property value
   */
  public void setTimestamp(long value) {
      if(timestamp != value) modified = true;
      timestamp = value;
  }

    /**
     * The responsible ID of the timer.
     * @return the property value
     */
  public String getResponsible () {
      return responsible;
  }
    /**
     * The responsible ID of the timer.
     * @param id the property value
     */
  public void setResponsible (String id) {
      if(responsible == null ? id != null : !responsible.equals(id)) modified = true;
      this.responsible = id;
  }

    /** the handled flag of the timer. */
  public int getIsHandled() {
      return isHandled;
  }

    /** the handled flag of the timer. */
  public void setIsHandled(int val) {
      if(isHandled != val) modified = true;
      isHandled = val;
  }

  /** the type of the producer. */
  public DbObjectTypeEnum getProducerType() {
      return producerType;
  }

  /** the type of the producer. */
  public void setProducerType(DbObjectTypeEnum val) {
      // Unlike most setters, this raises modified on every call, even when the same value is set
      // again.
      modified = true;
      producerType = val;
  }

  /** the id of the producer. */
  public long getProducerId() {
      return producerId;
  }

  /** the id of the producer. */
  public void setProducerId(long val) {
      if(producerId != val) modified = true;
      producerId = val;
  }

  /** the type of the consumer. */
  public DbObjectTypeEnum getConsumerType() {
      return consumerType;
  }

  /** the type of the consumer. */
  public void setConsumerType(DbObjectTypeEnum value) {
      // Like setProducerType, this raises modified on every call, whatever the old value was.
      modified = true;
      this.consumerType = value;
  }

    /**
     * The id of the consumer.
     * @return the property value
     */
  public long getConsumerId () {
      return consumerId;
  }
    /**
     * The id of the consumer.
     * @param id the property value
     */
  public void setConsumerId (long id) {
      if(consumerId != id) modified = true;
      this.consumerId = id;
  }

  /** the id of the processinstance where the timer was created. */
  public long getProcessInstanceId () {
      return processInstanceId;
  }

  /** the id of the processinstance where the timer was created. */
  public void setProcessInstanceId (long id) {
      if(processInstanceId != id) modified = true;
      processInstanceId = id;
  }

  /**
   * The server name of the timer.
   * @return the property value
   */
  public String getServerName () {
      return serverName;
  }
    /**
     * The server name of the timer.
     * @param name the property value
     */
  public void setServerName(String name) {
      if(serverName == null ? name != null : !serverName.equals(name)) modified = true;
      serverName = name;
  }

    /** Timer is modified.  */
  public boolean isModified() {
      return modified;
  }
    /** Resets the modified flag after the data was written to the database.  */
  public void wroteDataToDatabase() {
      // Call this only after the write has succeeded, because clearing the flag earlier would hide
      // changes not yet stored.
      this.modified = false;
  }

  /**
   * Returns the application container id.
   * @return the application container id.
   */
  public long getAppContId() {
    return appContId;
  }

  /**
   * Sets the application container id.
   * @param appContId the application container id.
   */
  public void setAppContId(long appContId) {
    // Like setLabel and setLastExpiryTime, this does not raise modified, so changing only these
    // fields leaves isModified() false.
    this.appContId = appContId;
  }

  /**
   * Returns the label.
   * @return the label.
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the label.
   * @param label the label.
   */
  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * Returns the expiry of the timer.
   * @return the expiry of the timer.
   */
  public long getLastExpiryTime() {
    return lastExpiryTime;
  }

  /**
   * Sets the expiry of the timer.
   * @param lastExpiryTime the expiry of the timer.
   */
  public void setLastExpiryTime(long lastExpiryTime) {
    this.lastExpiryTime = lastExpiryTime;
  }

  /**
   * The constructor does not take this flag, so it starts false. It is not transient, so it is
   * serialized along with the data fields.
   */
  private boolean  modified = false;

  private long  timerInstanceId;  /* Primary key. */

  private long  timerDefinitionId;  /* Foreign key.    */
  private long  realTimeInMillis;   /* Calculated time in milliseconds since 1.1.1970. */
  private long  deltaTimeInMillis;  /* Timer time in milliseconds.*/
  private long  timerTypeId;      /* Which type of timer is this? */
  private String   eventType;               /* Event should throw this type. */
  private int   eventCode;        /* Event should throw this code. */
  private byte[]   eventData;               /* Event should throw this data. */
  private long  timestamp;        /* System time value of timer commitment. */

  private String   responsible;                 /* The responsible user for this timer instance. */
  private int   isHandled;        /* handled flag of the timer */

  private DbObjectTypeEnum   producerType;           /* producer type*/
  private long  producerId;            /* The id of the producer. */

  private DbObjectTypeEnum   consumerType;           /* consumer type*/
  private long  consumerId;           /* The consumer id*/

  private long processInstanceId;

  private String serverName;

  private long  appContId;

  private String label;

  private long lastExpiryTime;
}
