package com.belnonex.iflow.server.dataobjects;

import java.io.Serializable;

/**
 * One filter condition: attribute name, type code, operation and comparison value. The constructor
 * and setters store arguments as given, without checking them.
 */
public class UdaSelectElement implements Serializable
{
    private static final long serialVersionUID = 1L;

	private String udaName;

    private int udaType;

    private String operation;

    private String value;

    /**
     * Creates an element specifying a UDA name, UDA Type, operator -- and the string in which the value
     *  is for comparison represented as a String.
     * @param udaName The name of the UDA to test.
     * @param udaType The type of the UDA to test.
     * @param operation The name of the operation to use.
     * @param value A string representing the value to which you are comparing.
     */
    public UdaSelectElement(String udaName, int udaType, String operation, String value)
    {
        super();

        this.udaName = udaName;
        this.udaType = udaType;
        this.operation = operation;
        this.value = value;
    }

    /**
     * Sets the UDA name
     * @param udaName The name of the UDA to test.
     */
    public void setUdaName(String udaName)
    {
        this.udaName = udaName;
    }
    /**
     * Sets the UDA Type
     * @param udaType The type of the UDA to test.
     */
    public void setUdaType(int udaType)
    {
        this.udaType = udaType;
    }
    /**
     * Sets the operation.
     * @param operation The name of the operation to use.
     */
    public void setOperation(String operation)
    {
        this.operation = operation;
    }

    /**
     * Sets the value for comparison.
     * @param value A string representing the value to which you are comparing.
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Gets the UDA name
     * @return the name of the UDA to test.
     */
    public String getUdaName()
    {
        return this.udaName;
    }

    /**
     * Gets the operation.
     * @return The name of the operation.
     */
    public String getOperation()
    {
       return this.operation;
    }

    /**
     * Gets the value for comparison.
     * @return A string representing the value to which you are comparing.
     */
    public String getValue()
    {
       return this.value;
    }

    /**
     * Gets the UDA Type
     * @return the type of the UDA to test.
     */
    public int getUdaType()
    {
        return this.udaType;
    }

    /**
     * Unlike the struct-style data objects, the output has no type header. Operation and value are
     * quoted, so an empty string shows as "" and null as null. udaName is not quoted.
     */
    public String toString()
    {
        StringBuffer ret = new StringBuffer();

        ret.append("udaName = ");
        ret.append(this.udaName);

        ret.append(", ");

        ret.append("udaType = ");
        ret.append(this.udaType);

        ret.append(", ");

        ret.append("operation = ");

        if (this.operation != null)
        {

            ret.append('"');
            ret.append(this.operation);
            ret.append('"');
        }
        else
        {
            ret.append((Object) null);
        }

        ret.append(", ");

        ret.append("value = ");

        if (this.value != null)
        {
            ret.append('"');
            ret.append(this.value);
            ret.append('"');
        }
        else
        {
            ret.append((Object) null);
        }

        return ret.toString();
    }

    public boolean equals(Object object)
    {
    	// The instanceof test already rejects null. Any subclass instance passes it too.
    	if (object == null || !(object instanceof UdaSelectElement))
    	{
    		return false;
    	}

    	UdaSelectElement elem = (UdaSelectElement)object;

    	// All four fields must match. Strings are compared null-safely, while udaType is compared
    	// as an int.
    	return (areStringsEqual(elem.getUdaName(),this.getUdaName()) &&
    	        (elem.getUdaType() == this.getUdaType()) &&
                areStringsEqual(elem.getValue(),this.getValue()) &&
    	        areStringsEqual(elem.getOperation(),this.getOperation()));

    }

    /**
     * Null equals only null. Otherwise String.equals applies, which is case-sensitive, so "EQ" and
     * "eq" differ.
     */
    private boolean areStringsEqual(String value1, String value2)
    {
        if (value1 != null)
        {
            return value1.equals(value2);
        }

        return value2 == null;
    }

}
