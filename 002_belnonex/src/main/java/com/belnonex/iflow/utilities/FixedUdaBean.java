package com.belnonex.iflow.utilities;

/**
 * A UDA of a client listener configuration whose value is fixed: every process the listener
 * starts gets it.
 */
public class FixedUdaBean
{
    private String name;

    private String value;

    public void setName(String x)
    {
        this.name = x;
    }

    public String getName()
    {
        return this.name;
    }

    public void setValue(String x)
    {
        this.value = x;
    }

    public String getValue()
    {
        return this.value;
    }
}
