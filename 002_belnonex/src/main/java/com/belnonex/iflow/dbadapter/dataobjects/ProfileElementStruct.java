/*
 * Holds one profile field name with a single value string and a values array, all public.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

public final class ProfileElementStruct
    implements  java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    
    // member variables
    public java.lang.String fieldName;
    public java.lang.String value;
    public java.lang.String[] values;
    
}
