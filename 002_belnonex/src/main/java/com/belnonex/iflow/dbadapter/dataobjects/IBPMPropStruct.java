/*
 * Holds one tenant-scoped key/value property, with a quoted dump for logs, a field-by-field
 * content check and a shallow copy. equalsContent checks tenantId first, then key and value
 * through isStringEqual, which counts two nulls as equal.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

public final class IBPMPropStruct implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	private long tenantId;
	private String propertyKey;
	private String propertyValue;
	
	public IBPMPropStruct()
	{
		super();
	}
	
	public IBPMPropStruct(String key,String value, long tenantId)
	{
		this.propertyKey = key;
		this.propertyValue = value;
		this.tenantId = tenantId;
	}
	
	public String toString()
	{
		
		StringBuffer ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.IBPMPropStruct {");
		
		ret.append("java.lang.String propertyKey=");
		// A null key or value prints as the bare word null; anything else is wrapped in double
		// quotes.
		ret.append( ((this.propertyKey != null)? ('"' + this.propertyKey + '"') : (null)) );
		ret.append(",\n");
	    ret.append("java.lang.String propertyValue=");
		ret.append( ((this.propertyValue != null)? ('"' + this.propertyValue + '"') : (null)) );
		ret.append(",\n");
		ret.append("long tenantId=");
		ret.append(this.tenantId);
		ret.append("}");
		
		return ret.toString();
	}

	
	
	/**
	 * Stops at the first member that differs; a null or a non-IBPMPropStruct argument gives false
	 * before any field is read.
	 */
	public boolean equalsContent(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null || !(obj instanceof IBPMPropStruct))
		{
			return false;
		}

		IBPMPropStruct ibpmpropsStruct = (IBPMPropStruct) obj;

		if (this.tenantId != ibpmpropsStruct.tenantId) {
			return false;
		}
		if (isStringEqual(this.propertyKey, ibpmpropsStruct.propertyKey) == false) {
			return false;
		}
		if (isStringEqual(this.propertyValue, ibpmpropsStruct.propertyValue) == false) {
			return false;
		}
		return true;
	}

	private boolean isStringEqual(String s1, String s2) {
		if ((s1 == null) && (s2 == null)) {
			return true;
		}
		// s1.equals runs only when both are non-null, because the null cases come first in the
		// chain: ("a", null) gives false, and ("a", "a") gives true.
		if (((s1 != null) && (s2 == null)) || ((s1 == null) && (s2 != null)) || (s1.equals(s2) == false)) {
			return false;
		}
		return true;
	}
	
	public IBPMPropStruct cloneStruct() throws Exception {
		// Object.clone copies the fields as they are, so the copy refers to the same key and value
		// strings.
		return (IBPMPropStruct) super.clone();
	}
	
	public String getPropertyKey(){
		return propertyKey;
	}
	public long getTenantId()
	{
		return tenantId;
	}
	public String getPropertyValue(){
		return propertyValue;
	}
	public void setPropertyKey(String prop)
	{
		propertyKey = prop;
	}
	public void setTenantId(long id)
	{
		tenantId = id;
	}
	public void setPropertyValue(String value)
	{
		propertyValue = value;
	}
}
