package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

import java.io.Serializable;

/**
 * Represents an attribute-value-list element for a process instance, ie an item from a process instance search result set.
 *
 * Stores the attribute identifier and the value of one field of a row in a search result set.
 */
public final class ProcessInstanceAVLElement implements Serializable {
	/**
	 * Fixed serial version so serialized instances stay readable after recompiling, as long as the
	 * field layout does not change.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Used only by equals, to log an argument of another type.
	 */
	private DebugLog dLog = new DebugLog("ProcessInstanceAVLElement");
	
	/**
	 * The attribute identifier.
	 */
    public com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum fieldId;
	
    /**
     * The value
     */
    public ValueElement ve;

    /**
     * Constructor for an empty value/attribute list element.
     */
    public  ProcessInstanceAVLElement() {
    }

    /**
     * Constructor for an an initialized value/attribute list element.
     * @param fieldId the attribute identifier
     * @param ve the attribute value
     */
    public  ProcessInstanceAVLElement(
       ProcessInstanceFieldsEnum fieldId,
       ValueElement ve
       )
    {
       this.fieldId = fieldId;
       this.ve = ve;
    }
    /**
     * Requires ve to be non-null, which the no-argument constructor does not ensure. The two class
     * names are loaded on first use and cached in the static fields below.
     */
    public String toString() {        StringBuffer ret =  new StringBuffer("struct "); ret.append(((avlElementClass==null)?(avlElementClass = loadClass( "com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement"    )):avlElementClass).getName()); ret.append(" {"); ret.append(((fieldsEnumClass==null)?(fieldsEnumClass = loadClass( "com.belnonex.iflow.server.dataobjects.ProcessInstanceFieldsEnum"  )):fieldsEnumClass).getName()); ret.append(" fieldId="); ret.append(fieldId); ret.append(",\n"); ret.append("String value="); ret.append(ve.value); ret.append("\n"); ret.append("int type="); ret.append(ve.type); ret.append("\n"); ret.append("}"); return ret.toString();    }

    /**
     * Two elements are equal when they have the same fieldId and the same ve.value; ve.type is
     * ignored. When both ve are present, ve.value must be non-null. An argument of another type is
     * logged and gives false.
     */
    public boolean equals(Object o) {        if(this == o) return true;        if(o == null) return false;        try {            ProcessInstanceAVLElement obj = (ProcessInstanceAVLElement)o;            boolean res = true;            res  = fieldId == obj.fieldId || (fieldId != null && obj.fieldId != null  && fieldId.equals(obj.fieldId));            if(res) {                res  = ve == obj.ve || (ve != null && obj.ve != null  && ve.value.equals(obj.ve.value));            }            return res;        } catch(ClassCastException e) { dLog.prnEx(e, "equals: "); return false; }    }
    public int hashCode() {
        int h = (fieldId == null) ? 0 : fieldId.hashCode();
        return 31 * h + ((ve == null || ve.value == null) ? 0 : ve.value.hashCode());
    }
    static Class avlElementClass;
    static Class fieldsEnumClass;
    /**
     * Converts a missing class into the unchecked NoClassDefFoundError, so toString need not
     * declare a checked exception.
     */
    static Class loadClass(String className) {        try {            return Class.forName(className);        } catch (ClassNotFoundException e) {            throw  new NoClassDefFoundError(e.getMessage());        }    }
	
}
