package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.HistoryStruct;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.io.Serializable;

/**
 * Class represents a TWF event that can be processed by the server 
 */
public class TWFEvent implements Serializable{

    /**
     * Start sets 0 on the events it creates, 1 once an event is handled and 2 for a delayed child
     * event.
     */
    private int isHandled;
    private int eventCode;
    private long historyId;
    private long timeStamp;
    private long producerId;
    private long consumerId;
    private long processInstanceId;
    private byte[] eventData;
    private String eventType;
    private String responsible;
    private boolean isEdit = false;
    private DbObjectTypeEnum producerType;
    private DbObjectTypeEnum consumerType;
    /**
     * Backing history record. The fields of this class hold the current values, and reach the
     * record only through updateDBObj.
     */
    private HistoryStruct dbObj;
    private ProcessInstanceER procInst;

    /** Internal variable used to count how many times the same event has been
     * tried to be executed.
     */
    private int tryCount;

    private long applicationContainerId;
    
    /**
     * Together with tryCount, isEdit, procInst and inTxn, this is never copied into the history
     * record by updateDBObj.
     */
    private Exception exception = null;

    private boolean markedAserror = false;

    private boolean inTxn = false;

    /**
     * Constructor
     *
     */
    public TWFEvent () {
        // An empty record keeps getDBObj from meeting a null record. All event fields keep their
        // Java defaults until set.
        setDbObj(new HistoryStruct());
    }

    /**
     * Constructor
     *
     * @param dbObj DbObject needed for constructing a TWFEvent
     */
    public TWFEvent (HistoryStruct dbObj) {

        // The caller's record is kept by reference, so a later updateDBObj writes into that same
        // object.
        setDbObj(dbObj);
                
        //dbObj initialising
        setHistoryId(dbObj.historyId);
        setEventType(dbObj.eventType);
        setEventCode(dbObj.eventCode);
        setEventData(dbObj.eventData);
        setTimeStamp(dbObj.timestamp);
        setResponsible(dbObj.responsible);
        setIsHandled(dbObj.isHandled);
        setProducerType(dbObj.producerType);
        setProducerId(dbObj.producerId);
        setConsumerType(dbObj.consumerType);
        setConsumerId(dbObj.consumerId);
        setProcessInstanceId(dbObj.processInstanceId);        
        setApplicationContainerId(dbObj.applicationContainerId);
    }



    /**
     * Updates the DB_Object from the Event member variables
     *
     */
    public void updateDBObj () {

        // Every persisted field is overwritten from this event. serverName is always replaced with
        // this server's name, whatever the record held before.
        getDbObj().historyId = this.getHistoryId();
        
        
        // The record takes at most 128 characters: a 130-character type is stored as its first
        // 128. The event keeps the full string. A null event type throws NullPointerException
        // here.
        if (this.getEventType().length() <= 128) {
            getDbObj().eventType = this.getEventType();
        } else {
            getDbObj().eventType = this.getEventType().substring(0, 128);
        }

        getDbObj().eventCode = this.getEventCode();
        getDbObj().eventData = this.getEventData();
        getDbObj().timestamp = this.getTimeStamp();
        getDbObj().responsible = this.getResponsible();
        getDbObj().isHandled = this.getIsHandled();
        getDbObj().producerType = this.getProducerType();
        getDbObj().producerId = this.getProducerId();
        getDbObj().consumerType = this.getConsumerType();
        getDbObj().consumerId = this.getConsumerId();
        getDbObj().processInstanceId = this.getProcessInstanceId();
        
        getDbObj().applicationContainerId = this.getApplicationContainerId();

        getDbObj().serverName = BaseSystemEnvironment.vServerName;

    }

    /**
     * get DB Object, updated from the event member variables
     *
     * @return HistoryStruct
     */
    public HistoryStruct getDBObj() {
        // Unlike getDbObj, this first syncs the record, so callers that persist should use this
        // one. getDbObj may return stale values.
        updateDBObj();
        return this.getDbObj();
    }



    /**
     * set isHandled
     *
     * @param isHandled int :: 0,1,2
     */
    public void setIsHandled(int isHandled){
        this.isHandled=isHandled;
    }

    /**
     * get isHandled
     *
     * @return int isHandled
     */
    public int getIsHandled(){
        return this.isHandled;
    }


    /**
     * set eventCode
     *
     * @param eventCode int
     */
    public int setEventCode(int eventCode){
        // Returns the value it stores, so a call can be used inline.
        this.eventCode=eventCode;
        return eventCode;
    }

    /**
     * get eventCode
     *
     * @return int eventCode
     */
    public int  getEventCode(){
        return this.eventCode;
    }

    /**
     * set historyId
     *
     * @param historyId long
     */
    public void  setHistoryId(long historyId){
        this.historyId=historyId;
    }

    /**
     * get historyId
     * @return long historyId
     */
    public long  getHistoryId(){
        return this.historyId;
    }

    /**
     * set timeStamp
     * @param timeStamp <code>long</code> time stamp
     */
    public void  setTimeStamp(long timeStamp){
        this.timeStamp=timeStamp;
    }

    /**
     * get timeStamp
     * @return <code>long</code> timeStamp
     */
    public long  getTimeStamp(){
        return this.timeStamp;
    }

    /**
     * set producerId
     *
     * @param producerId long
     */
    public void setProducerId(long producerId) {
        this.producerId = producerId;
    }

    /**
     * get producerId
     * @return <code>long</code> producerId
     */
    public long  getProducerId(){
        return this.producerId;
    }

    /**
     * set consumerId
     *
     * @param consumerId long
     */
    public void setConsumerId(long consumerId){
        this.consumerId=consumerId;
    }

    /**
     * get consumerId
     * @return long consumerId
     */
    public long  getConsumerId(){
        return this.consumerId;
    }

    /**
     * set the process instance id
     *
     * @param processInstanceId long
     */
    public void setProcessInstanceId(long processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    /**
     * get the process instance id
     *
     * @return long
     */
    public long getProcessInstanceId() {
        return (this.processInstanceId);
    }

    /**
     * set eventData
     *
     * @param eventData byte[]
     */
    public void setEventData(byte[] eventData){
        // The array is stored as given. Later changes to it by the caller show through here and in
        // the history record.
        this.eventData=eventData;
    }

    /**
     * get eventData
     * @return byte[] eventData
     */
    public byte[] getEventData() {
        return(this.eventData);
    }

    /**
     * Set the event type
     *
     * @param eventType
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * get the event type
     *
     * @return String
     */
    public String getEventType() {
        return(this.eventType);
    }

    /**
     * set responsible
     *
     * @param responsible
     */
    public void setResponsible(String responsible){
        this.responsible=responsible;
    }

    /**
     * get responsible
     *
     * @return String responsible
     */
    public String getResponsible() {
        return(this.responsible);
    }

    /**
     * Set isEdit
     *
     * @param isEdit boolean
     */
    public void setEdit(boolean isEdit){
        this.isEdit=isEdit;
    }

    /**
     * check if isEdit
     * @return boolean isEdit
     */
    public boolean isEdit(){
        return(this.isEdit);
    }

    /**
     * Set the producer type
     *
     * @param producerType   DbObjectTypeEnum
     */
    public void setProducerType(DbObjectTypeEnum producerType) {
        this.producerType = producerType;
    }

    /**
     * get the producer type
     *
     * @return DbObjectTypeEnum
     */
    public DbObjectTypeEnum getProducerType() {
        return(this.producerType);
    }

    /**
     * set the consumer type
     *
     * @param consumerType DbObjectTypeEnum
     */
    public void setConsumerType(DbObjectTypeEnum consumerType) {
        this.consumerType = consumerType;
    }

    /**
     * get the consumer type
     *
     * @return DbObjectTypeEnum
     */
    public DbObjectTypeEnum getConsumerType() {
        return(this.consumerType);
    }


    /**
     * set the DB Object
     *
     * @param dbObj HistoryStruct
     */
    public void setDbObj(HistoryStruct dbObj) {
        this.dbObj = dbObj;
    }

    /**
     * get the DB Object
     *
     * @return HistoryStruct
     */
    public HistoryStruct getDbObj() {
        return(this.dbObj);
    }

    /**
     * set the process instance to which this event belongs.
     * 
     * @param procInst ProcessInstanceER
     */
    public void setProcInst(ProcessInstanceER procInst) {
        this.procInst = procInst;
    }

    /**
     * get the process instance to which this event belongs.
     * 
     * @return ProcessInstanceER
     */
    public ProcessInstanceER getProcInst () {
        return this.procInst;
    }

    /**
     * Sets the tryCount. This counter is used when the same event is tried to
     * be executed more than once.
     * 
     * @param tryCount the new try count for this TWFEvent
     */
    public void setTryCount(int tryCount) {
        this.tryCount = tryCount;
    }

    /**
     * Returns the try count of this event. This is used when the same event can be
     * tried more than once.
     * 
     * @return the try count of this TWFEvent
     */
    public int getTryCount() {
        return this.tryCount;
    }
    

    /**
     * @param exception The exception to set.
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * @return Returns the exception.
     */
    public Exception getException() {
        return exception;
    }
    

    /**
     * @param markedAserror the markedAserror to set
     */
    public void setMarkedAserror(boolean markedAserror) {
        this.markedAserror = markedAserror;
    }

    /**
     * @return boolean markedAserror
     */
    public boolean isMarkedAserror() {
        return markedAserror;
    }

    /**
     * @param inTxn the inTxn to set
     */
    public void setInTxn(boolean inTxn) {
        this.inTxn = inTxn;
    }

    /**
     * @return boolean inTxn
     */
    public boolean isInTxn() {
        return inTxn;
    }

    /**
     * @return Returns the applicationContainerId.
     */
    public long getApplicationContainerId() {
        return applicationContainerId;
    }
    /**
     * @param applicationContainerId The applicationContainerId to set.
     */
    public void setApplicationContainerId(long applicationContainerId) {
        this.applicationContainerId = applicationContainerId;
    }
}
