/*
 * Extends a name/value parameter with the position it applies to: operation, message kind and
 * name, part name, part kind (element or type) and part QName, plus an xpath. ParamHolder creates
 * these from "soap:;:"-prefixed keys, and these objects also carry the xpath as their value.
 * Equality and hashing come from ParamInfo, so they depend on the name alone. clone builds a new
 * instance with every field carried over.
 */
package com.zallador.xbridge.webservices.wsdd;

import javax.xml.namespace.QName;

public class CustomParamInfo extends ParamInfo {

    private QName _operationName;
    private int _messageType;
    private QName _messageName;
    private String _xpath;
    private String _partName;
    private int _partType;
    private QName _partQName;
    
    /**
     * Used only by the public constructor, to set name and value through ParamInfo before the
     * extra fields are assigned.
     */
    private CustomParamInfo(String name,String value) {
        super(name,value);
    }
    
    public CustomParamInfo(String name,String value,
                           QName operationName,int messageType,QName messageName,
                           String xpath,
                           String partName,int partType,QName partQName) {
        this(name,value);
        this._operationName = operationName;
        this._messageType = messageType;
        this._messageName = messageName;
        this._xpath = xpath;
        this._partName = partName;
        this._partType = partType;
        this._partQName = partQName;
    }
     
    public QName getOperationName() {
        return _operationName;
    }
    
    // message types: 1 = in, 2 = out, 3 = fault
    public boolean isInMessage() {
        return _messageType == 1;
    }
    
    public int getMessageType() {
        return _messageType;
    }
    
    public boolean isOutMessage() {
        return _messageType == 2;
    }
    
    public boolean isFaultMessage() {
        return _messageType == 3;
    }
    
    public QName getMessageName() {
        return _messageName;
    }
    
    public String getPartName() {
        return _partName;
    }
        
    public String getXpath() {
        return _xpath;
    }
    
    public int getPartType () {
        return _partType;
    }
    
    // part types: 1 = element, 2 = type
    public boolean isElement() {
        return _partType == 1;
    }
    
    public boolean isType() {
        return _partType == 2;
    }

    public QName getPartQName() {
        return _partQName;
    }
    
    private void setOperationName(QName operationName) {
        this._operationName = operationName;
    }
    
    private void setMessageType(int messageType) {
        this._messageType = messageType;
    }
    
    private void setMessageName(QName messageName) {
        this._messageName = messageName;
    }
    
    /**
     * This delegates to ParamInfo, so two custom params with the same key name are equal even if
     * their operations differ. ParamHolder's list removals depend on that.
     */
    public int hashCode() {
       return super.hashCode();
    }
    
    public boolean equals(Object obj) {
        return super.equals(obj);
    }
    
    /**
     * The QName fields are shared with the copy rather than duplicated. Since QName is immutable,
     * a change to the copy cannot reach them.
     */
    public Object clone() throws CloneNotSupportedException {
       return  new CustomParamInfo(_name,_value,
                                   _operationName,_messageType,_messageName,
                                   _xpath,
                                   _partName,_partType,_partQName);
    }
}
