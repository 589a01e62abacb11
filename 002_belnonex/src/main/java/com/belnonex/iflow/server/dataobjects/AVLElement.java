/*
 * Pairs a named data item of a flexible activity instance with an optional id and its
 * ValueElement, so the pair can be serialized, printed and used as a hash key. equals and hashCode
 * use the same three parts: name, id and the value string inside ve, never ve.type.
 */
package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.dbadapter.dataobjects.ValueElement;

/**
 * Wrapper class to store key value pair for a flexible activity instance.
 */
public final class AVLElement
	implements java.io.Serializable
{
	// instance variables
	
	private static final long serialVersionUID = 1L;
	public String name;       // Activity instance data item name
    public String id;
	public ValueElement ve;   // Activity instance data item value structure
	
	// constructors

	public AVLElement ()
	{
	}
	
	/**
	 * This form leaves id null.
	 */
	public AVLElement(String name, ValueElement ve)
	{
		this.name = name;
		this.ve = ve;
	}
	
	// methods

	public String toString()
	{
		StringBuffer ret = new StringBuffer("struct ");
		// Resolves the Class object only on the first call and caches it in the static
		// avlElementClass for later calls.
		ret.append((avlElementClass == null ? (avlElementClass = classForName("com.belnonex.iflow.server.dataobjects.AVLElement")) : avlElementClass).getName());
		ret.append(" {");
		ret.append("java.lang.String name=");
		ret.append(this.name);
		ret.append(",\n");
        ret.append("java.lang.String id=");
		ret.append(this.id);
		ret.append(",\n");
		// Reads ve.value and ve.type directly, so printing expects ve to be set.
		ret.append("String value=");
		ret.append(this.ve.value);
		ret.append("\n");
		ret.append("int type=");
		ret.append(this.ve.type);
		ret.append("\n");
		ret.append("}");
		return ret.toString();
	}

	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null) return false;
		if (o instanceof AVLElement)
		{
			AVLElement obj = (AVLElement) o;
			boolean res = true;
			res = (this.name == obj.name) || (this.name != null && obj.name != null && this.name.equals(obj.name));
			if (res) res = (this.id == obj.id) || (this.id != null && obj.id != null && this.id.equals(obj.id));
			// Two distinct ValueElement objects count as equal when their value strings are equal,
			// whatever their types.
			if (res) res = (this.ve == obj.ve) || (this.ve != null && obj.ve != null && this.ve.value.equals(obj.ve.value));
			return res;
		}
		return false;
	}

	public int hashCode ()
	{
		// For example name "a", id null and ve null gives 97, then 31*97 = 3007, then 31*3007 =
		// 93217.
		int h = (this.name == null) ? 0 : this.name.hashCode();
		h = 31 * h + ((this.id == null) ? 0 : this.id.hashCode());
		h = 31 * h + ((this.ve == null || this.ve.value == null) ? 0 : this.ve.value.hashCode());
		return h;
	}
	
	
    /*
    ** Utility method
    */
    static Class avlElementClass;

    static Class classForName(String className)
    {
    	try
    	{
    		return Class.forName(className);
    	}
    	catch(ClassNotFoundException e)
    	{
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }  	
}
