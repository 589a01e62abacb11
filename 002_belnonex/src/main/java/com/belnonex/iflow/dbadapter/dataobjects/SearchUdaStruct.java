/*
 * Holds one search term as five public strings: name, value, type, operation and xPath.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

public final class SearchUdaStruct
    implements java.io.Serializable, Cloneable{

	private static final long serialVersionUID = 1L;
    public String name      = null;
    public String value     = null;      
    public String type      = null;
    public String operation = null;
    public String xPath     = null;
    
    /**
     * Replaces each null initializer with an empty string, so a new instance has no null fields.
     */
    public SearchUdaStruct(){
        this.name =       new String();
        this.value=       new String();
        this.type =       new String();
        this.operation =  new String();
        this.xPath =      new String();
    }
    
    
	
}
