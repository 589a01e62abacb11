/*
 * Carries one arrow at run time: its own id, the process instance and arrow definition it refers
 * to, the source and target activity instance ids, a state, a label and a type id. These are
 * exposed both as public fields and through accessors. cloneStruct and deepCopy each give an
 * independent copy, since every field is a primitive or an immutable String.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

public final class ArrowInstanceStruct implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	
	public long arrowInstanceId;
	public long processInstanceId;
	public long arrowDefinitionId;	
	public int state;
	public long srcActivityInstanceId;	
	public long targetActivityInstanceId;	
	public String label;
	public long typeId;
	
	/**
	 * Lists arrowInstanceId through label one per line, with the label quoted or printed as null;
	 * typeId does not appear.
	 */
	public String toString()
	{
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct {");
		_ret.append("\n");
		_ret.append("long arrowInstanceId=");
		_ret.append(arrowInstanceId);
		_ret.append(",\n");
		_ret.append("long processInstanceId=");
		_ret.append(processInstanceId);
		_ret.append(",\n");
		_ret.append("long arrowDefinitionId=");
		_ret.append(arrowDefinitionId);
		_ret.append(",\n");
		_ret.append("int state=");
		_ret.append(state);
		_ret.append(",\n");
		_ret.append("long srcActivityInstanceId=");
		_ret.append(srcActivityInstanceId);
		_ret.append(",\n");
		_ret.append("long targetActivityInstanceId=");
		_ret.append(targetActivityInstanceId);
		_ret.append(",\n");
		_ret.append("java.lang.String label=");
		_ret.append(label!=null?'"'+label+'"': null);	
		_ret.append("\n");
		_ret.append("}");	
		return _ret.toString();
	}
	
    /**
     * Object.clone copies each field as is; with no arrays or mutable references among the fields,
     * the result already matches deepCopy.
     */
    public ArrowInstanceStruct cloneStruct() throws Exception {
        return (ArrowInstanceStruct)super.clone();
    }
    
    /**
     * Builds a new instance and copies all eight fields by hand, so a field added to the class
     * must be added here too or the copy keeps its default. Nothing in the body throws.
     */
    public ArrowInstanceStruct deepCopy() throws Exception {
        ArrowInstanceStruct ais = new ArrowInstanceStruct();
        
        ais.arrowInstanceId = this.arrowInstanceId;
        ais.processInstanceId = this.processInstanceId;
        ais.arrowDefinitionId = this.arrowDefinitionId;
        ais.state = this.state;
        ais.srcActivityInstanceId = this.srcActivityInstanceId;
        ais.targetActivityInstanceId = this.targetActivityInstanceId;
        ais.label = this.label;
        ais.typeId = this.typeId;
        
        return ais;
    }

	public long getArrowInstanceId() {
		return arrowInstanceId;
	}

	public void setArrowInstanceId(long arrowInstanceId) {
		this.arrowInstanceId = arrowInstanceId;
	}

	public void setProcessInstanceId(long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public long getArrowDefinitionId() {
		return arrowDefinitionId;
	}

	public void setArrowDefinitionId(long arrowDefinitionId) {
		this.arrowDefinitionId = arrowDefinitionId;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getSrcActivityInstanceId() {
		return srcActivityInstanceId;
	}

	public void setSrcActivityInstanceId(long srcActivityInstanceId) {
		this.srcActivityInstanceId = srcActivityInstanceId;
	}

	public long getTargetActivityInstanceId() {
		return targetActivityInstanceId;
	}

	public void setTargetActivityInstanceId(long targetActivityInstanceId) {
		this.targetActivityInstanceId = targetActivityInstanceId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public long getTypeId() {
		return typeId;
	}

	public void setTypeId(long typeId) {
		this.typeId = typeId;
	}
}
