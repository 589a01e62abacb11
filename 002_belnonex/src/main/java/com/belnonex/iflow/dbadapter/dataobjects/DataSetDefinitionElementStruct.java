/*
 * Describes one element of a dataset definition: its name, id, numeric type and value, dimension
 * and measure flags with cube names and aggregates, work-item, read-only and tracking flags, an
 * XML schema and a complex data type name. Both argument-taking constructors fill the same eleven
 * fields through init; the rest keep their initial values unless set directly. equals compares
 * thirteen fields, leaving out attribute and extendedAttributes. hashCode uses type, name and id,
 * all three among the compared fields.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/** 
 * Contains data about an dataset definition element
 */
public final class DataSetDefinitionElementStruct implements Serializable, Cloneable  {
    
    private static final long serialVersionUID = 1L;

    public String name = "";
	public String id = "";
	public int type = 0;
    public String value = "";
    public String cubeNames = "";
    public String aggregates = "";
	
	public boolean isDimension = false;
	public boolean isMeasure = false;
	
	public boolean isWorkItemUDA = false;
	public boolean isReadOnly = false;
    public boolean isUdaTracking = false;
    
    public long attribute = 0;
    public String extendedAttributes = "";
    
    /**
     * Private unlike the other fields and reached only through setXMLSchema and getXMLSchema; no
     * constructor sets it, so it stays null until set.
     */
    private String xmlSchema;

    /** The name of the complex data type of an XML UDA; empty for other UDAs. */
    public String complexDataTypeName = "";
    
	/**
	 * Shared body of both argument constructors; it does not touch attribute, extendedAttributes,
	 * xmlSchema or complexDataTypeName.
	 */
	private void init(String _name,String _id,int _type,String _value, boolean _isDimension, boolean _isMeasure, String _cubeNames, String _aggregates, boolean _isWorkItemUDA, boolean _isReadOnly, boolean _isUdaTracking) {
		this.name = _name;
		this.id = _id;
		this.type = _type;
		this.value = _value;
		this.isDimension = _isDimension;
		this.isMeasure = _isMeasure;
        this.cubeNames = _cubeNames;
        this.aggregates = _aggregates;
        this.isWorkItemUDA = _isWorkItemUDA;
        this.isReadOnly = _isReadOnly;
        this.isUdaTracking = _isUdaTracking;
	}
	
	/**
	 * Leaves every field at its initializer: empty strings, false flags, type and attribute 0, and
	 * a null xmlSchema.
	 */
	public DataSetDefinitionElementStruct() {
	}
			
	/**
	 * Delegates to init with every flag false and empty cube names and aggregates.
	 */
	public DataSetDefinitionElementStruct(String _name,String _id,int _type,String _value) {		
		init(_name,_id,_type,_value, false, false, "", "", false, false, false);
	}
		
	public DataSetDefinitionElementStruct(String _name,String _id,int _type,String _value, boolean _isDimension, boolean _isMeasure, String _cubeNames, String _aggregates, boolean _isWorkItemUDA, boolean _isReadOnly, boolean _isUdaTracking) {		
		init(_name,_id,_type,_value, _isDimension, _isMeasure, _cubeNames, _aggregates, _isWorkItemUDA, _isReadOnly, _isUdaTracking);
	}
	
	/**
	 * Output covers xmlSchema but not attribute, extendedAttributes or complexDataTypeName, and
	 * strings other than name and id are appended unquoted.
	 */
	public String toString()
	{
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct {");
		_ret.append("String name=");
		_ret.append(name!=null?'"'+name+'"': null);	
		_ret.append(",\n");
		_ret.append(id!=null?'"'+id+'"': null);	
		_ret.append(",\n");
		_ret.append("int type=");
		_ret.append(type);
		_ret.append(",\n");
		_ret.append("String value=");
		_ret.append(value);	
		_ret.append(",\n");		
		_ret.append("boolean isDimension=");
		_ret.append(isDimension);	
		_ret.append(",\n");
		_ret.append("boolean isMeasure=");
		_ret.append(isMeasure);	
		_ret.append(",\n");
        _ret.append("String cubeNames=");
        _ret.append(cubeNames);
        _ret.append(",\n");
        _ret.append("String aggregates=");
        _ret.append(aggregates);
        _ret.append(",\n");
        _ret.append("boolean isWorkItemUDA=");
        _ret.append(isWorkItemUDA);
        _ret.append(",\n");
        _ret.append("boolean isReadOnly=");
        _ret.append(isReadOnly);
        _ret.append("\n");
        _ret.append("boolean isUdaTracking=");
        _ret.append(isUdaTracking);
        _ret.append("\n");
        _ret.append("String xmlSchema=");
        _ret.append(xmlSchema);
        _ret.append("\n");
		_ret.append("}");
		return _ret.toString();
	}
    
	@Override
	public boolean equals(Object o) {

	    // check for self-comparison
	    if(this == o) {
	      return true;
	    }
	    
	    // check for null and different object types
	    if(o == null || !(o instanceof DataSetDefinitionElementStruct)) {
	      return false;
	    }
	    
	    // now check field by field
		DataSetDefinitionElementStruct dsdes = ( DataSetDefinitionElementStruct )o;
		
	    //name
		if(!isStringEqual(name, dsdes.name)) {
			return false;
		}

	    //id
		if(!isStringEqual(id, dsdes.id)) {
			return false;
		}

	    //type
		if(type != dsdes.type) {
			return false;
		}

	    //value
		if(!isStringEqual(value, dsdes.value)) {
			return false;
		}

	    //isDimension
		if(isDimension != dsdes.isDimension) {
			return false;
		}

	    //isMeasure
		if(isMeasure != dsdes.isMeasure) {
			return false;
		}
	    
	    //cubeNames
		if(!isStringEqual(cubeNames, dsdes.cubeNames)) {
			return false;
		}
	    
	    //aggregates
		if(!isStringEqual(aggregates, dsdes.aggregates)) {
			return false;
		}
	    
	    //isWorkItemUDA
		if(isWorkItemUDA != dsdes.isWorkItemUDA) {
			return false;
		}
	    		
		//isReadOnly
		if(isReadOnly != dsdes.isReadOnly) {
			return false;
		}
		
		//isUdaTracking
		if(isUdaTracking != dsdes.isUdaTracking) {
			return false;
		}
		
		// Null-safe, so a schema left null matches only another null schema, not an empty one.
		if(!isStringEqual(xmlSchema, dsdes.xmlSchema)) {
			return false;
		}
		
		//complexDataTypeName
		if(!isStringEqual(complexDataTypeName, dsdes.complexDataTypeName)) {
			return false;
		}
		
		return true;

	  }
	
	/**
	 * Example: type 1, name "a" (hash 97) and id "" (hash 0) give 31*1+97 = 128, then 31*128+0 =
	 * 3968; larger values wrap around int silently.
	 */
	@Override
	public int hashCode() {
		int h = type;
		h = 31 * h + (name != null ? name.hashCode() : 0);
		h = 31 * h + (id != null ? id.hashCode() : 0);
		return h;
	}
	
	private boolean isStringEqual(String s1, String s2) {
		if (s1 == null && s2 == null) {
			return true;
		}else if ((s1 != null && s2 == null) || (s1 == null && s2 != null)) {
			return false;
		}
		if (!s1.equals(s2)) {
			return false;
		}
		return true;
	}

    /**
     * A shallow Object.clone; every field is a primitive or a String, so the copy changes
     * independently of the original.
     */
    public DataSetDefinitionElementStruct cloneStruct() throws Exception {
        return (DataSetDefinitionElementStruct)super.clone();
    }

	public void setXMLSchema(String xsd) {
		this.xmlSchema = xsd;
	}
	
	public String getXMLSchema(){
		return xmlSchema;
	}
}
