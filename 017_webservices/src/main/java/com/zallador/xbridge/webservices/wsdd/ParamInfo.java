/*
 * Name/value pair read from a DOM element's name and value attributes or given directly. Equality
 * and hashing depend on the name alone, so List.remove and similar lookups find entries by name.
 * equals also accepts a String equal to the name. clone returns a new pair with the same two
 * references.
 */
package com.zallador.xbridge.webservices.wsdd;

import org.w3c.dom.Element;

/**
 * This class holds information about parameter values.
 */

 public class ParamInfo implements Cloneable,WSDDConstants {
    protected String _name;
    protected String _value;
    
    public ParamInfo(Element el) {
        _name = el.getAttribute(NAME_ATTR);
        _value = el.getAttribute(VALUE_ATTR);
    }
    
    public ParamInfo(String name,String value) {
        this._name = name;
        this._value = value;
    }
    
    public String getName() {
        return _name;
    }
    
    public String getValue() {
        return _value;
    }
    
    public void setValue(String value) {
        this._value = value;
    }

    /**
     * A null name makes this throw NullPointerException.
     */
    public int hashCode() {
       return _name.hashCode();
    }
    
    /**
     * For example, new ParamInfo("style","x") equals both new ParamInfo("style","y") and the
     * String "style".
     */
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof ParamInfo) {
            return ((ParamInfo)obj)._name.equals(_name);
        } else if(obj != null && obj instanceof String) {
            return obj.equals(_name);
        } else {
            return false;
        }
    }
    
    public Object clone() throws CloneNotSupportedException {
        return new ParamInfo(_name,_value);
    }
}
