package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;
import java.util.Objects;

/**
 * New NameValueStruct contains also schema information.
 */
public final class NameValueStruct
implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Field name.
	 */
	public String name;

	/**
	 * To internal table name mapping.
	 */
	public String id = null;

	/**
	 * Value element.
	 */
	public ValueElement ve;

	/**
	 * Attributes.
	 */
	public long attribute = 0;

	/**
	 * For extended attributes that as yet do not have their own proxy data element.
	 */
	public String extendedAttributes = "";

	/**
	 * XML schema of the value.
	 */
	private String xmlSchema = null;

	/**
	 * Create empty instance.
	 */
	public NameValueStruct()
	{
		// This is the only constructor that creates its own ValueElement. The name stays null.
		this.ve = new ValueElement();
	}

	/**
	 * Create instance from given name and value element.
	 * 
	 * @param name The field name.
	 * @param ve The value element.
	 */
	public NameValueStruct(String name, ValueElement ve)
	{
		this.name = name;
		this.ve = ve;
	}

	/**
	 * Create instance from given parameters.
	 * 
	 * @param name The field name.
	 * @param value Field value.
	 * @param type Value type.
	 */
	public NameValueStruct(String name, String value, int type)
	{
		this.name = name;
		this.ve = new ValueElement(value, type);
	}

	/**
	 * Create instance from given name and value element.
	 * Include also the internal table name mapping.
	 * 
	 * @param name The field name.
	 * @param id The internal table name mapping.
	 * @param ve The value element.
	 */
	public NameValueStruct(String name, String id, ValueElement ve)
	{
		this.name = name;
		this.id = id;
		this.ve = ve;
	}

	/**
	 * Create instance from given parameters.
	 * Include also the internal table name mapping.
	 * 
	 * @param name The field name.
	 * @param id The internal table name mapping.
	 * @param value Field value.
	 * @param type Value type.
	 */
	public NameValueStruct(String name, String id, String value, int type)
	{
		this.name = name;
		this.id = id;
		this.ve = new ValueElement(value, type);
	}

	/**
	 * Create an NameValueStruct instance as a copy of the given object.
	 *
	 * @param obj The name value struct.
	 */
	public NameValueStruct(NameValueStruct obj)
	{
		// The copy shares obj's ValueElement. attribute, extendedAttributes and xmlSchema keep
		// their default values.
		this.name = obj.name;
		this.id = obj.id;
		this.ve = obj.ve;
	}

	/**
	 * Compares the object tree with another one.
	 * 
	 * @param o The other object to compare.
	 * @return Are both objects equal?
	 */
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null)
		{
			return false;
		}
		if (!(o instanceof NameValueStruct))
		{
			return false;
		}

		NameValueStruct nvs = (NameValueStruct)o;

		// name and id may also be null; they are equal if both are null.
		// The checks stop at the first member that differs.
		if ((this.name != null && nvs.name == null) || 
		    (this.name == null && nvs.name != null) || 
			(this.name != null && !this.name.equals(nvs.name)))
		{
			return false;
		}
		if ((this.id != null && nvs.id == null) ||
		    (this.id == null && nvs.id != null) ||
			(this.id != null && !this.id.equals(nvs.id)))
		{
			return false;
		}

		// Unlike name and id, the schema is compared ignoring case.
		if (this.xmlSchema != null)
		{
			if (!this.xmlSchema.equalsIgnoreCase(nvs.xmlSchema))
			{
				return false;
			}
		}
		else if (nvs.xmlSchema != null)
		{
			return false;
		}

		// this.ve must not be null here. attribute and extendedAttributes play no part in
		// equality.
		if (!this.ve.equals(nvs.ve))
		{
			return false;
		}

		return true;
	}

	/**
	 * Hash code consistent with equals.
	 * 
	 * @return The hash code.
	 */
	public int hashCode()
	{
		return Objects.hash(this.name, this.id);
	}

	/**
	 * Create a clone of this object with independent strings.
	 * Attribute test not applicable (simple type).
	 * 
	 * @return The cloned object.
	 * @throws Exception If an error occurs.
	 */
	public NameValueStruct cloneStruct()
	throws Exception
	{
		// super.clone copies every field, so attribute, extendedAttributes and xmlSchema carry
		// over as they are.
		NameValueStruct nvs = (NameValueStruct)super.clone();
		// The clone gets its own ValueElement built from the same value and type.
		nvs.ve = new ValueElement(this.ve.value, this.ve.type);
		nvs.ve.complexDataTypeName = this.ve.complexDataTypeName;
		return nvs;
	
	}

	/**
	 * Create a deep copy of this object that is independent of the original (dereference the entire object tree).
	 * 
	 * @return The cloned object with an independent tree structure.
	 * @throws Exception If an error occurs.
	 */
	public NameValueStruct deepCopy()
	throws Exception
	{
		// The ValueElement made by the no-argument constructor is replaced at once.
		// extendedAttributes is copied from this object.
		NameValueStruct nvs = new NameValueStruct();
		nvs.ve = new ValueElement(this.ve.value, this.ve.type);
		nvs.ve.complexDataTypeName = this.ve.complexDataTypeName;
		nvs.extendedAttributes = this.extendedAttributes;
		nvs.name = this.name;
		nvs.id = this.id;
		nvs.attribute = this.attribute;
		nvs.setXMLSchema(this.xmlSchema);
		return nvs;
	}

	public void setXMLSchema(String newSchema)
	{
		this.xmlSchema = newSchema;
	}

	public String getXMLSchema()
	{
		return this.xmlSchema;
	}

	/**
	 * The name of the complex data type of an XML value, kept in the value element.
	 */
	public String getComplexDataTypeName()
	{
		return this.ve == null ? null : this.ve.complexDataTypeName;
	}

	public void setComplexDataTypeName(String typeName)
	{
		this.ve.complexDataTypeName = typeName;
	}

	/**
	 * The parsed XML value while it is being edited; isUpdated tells that it changed since it was
	 * parsed from or written back to ve.value.
	 */
	public transient org.w3c.dom.Document document;
	public transient boolean isUpdated;
}
