/*
 * Holds one mapping between a source and a target data set element: an identifier and an XPath
 * expression for each side, plus the two flags fromSource and fromTarget. Java serialization
 * writes the fields by default, but reading goes through a custom hook that looks up each value by
 * name in the stream's own class descriptor. Streams whose layout differs, with the older name
 * fields instead of the identifier fields, or with the XPath or flag fields absent, still load.
 * Any field the stream lacks keeps its Java default of null or false. The one-time guard makes
 * repeated calls to deserialize on one instance read the stream only once.
 */
package com.belnonex.iflow.common.server.privatedata.definitionpd;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class DataMappingElement implements Serializable {
	
	/**
	 * A fixed version number lets streams written with differing field layouts pass the class
	 * check and reach deserialize instead of failing with InvalidClassException.
	 */
	private static final long serialVersionUID = -3666934560571592044L;
	public String sourceDataSetElementIdentifier;
	public String targetDataSetElementIdentifier;
	public boolean fromSource;
	public boolean fromTarget;
    private String xPathForSourceDataSetElement;
    private String xPathForTargetDataSetElement;

	public DataMappingElement(){}

	public DataMappingElement(String sourceDataSetElementIdentifier,String xPathForSourceDataSetElement,String targetDataSetElementIdentifier,String xPathForTargetDataSetElement,
                              boolean fromSource, boolean fromTarget){
       
		this.sourceDataSetElementIdentifier=sourceDataSetElementIdentifier;
		this.fromSource=fromSource;
		this.targetDataSetElementIdentifier=targetDataSetElementIdentifier;
		this.fromTarget=fromTarget;
        this.xPathForSourceDataSetElement=xPathForSourceDataSetElement;
        this.xPathForTargetDataSetElement=xPathForTargetDataSetElement;
	}

    public String getXPathForSourceDataSetElement() {
        return xPathForSourceDataSetElement;
    }

    public void setXPathForSourceDataSetElement(String xPathForSourceDataSetElement) {
        this.xPathForSourceDataSetElement = xPathForSourceDataSetElement;
    }

    public String getXPathForTargetDataSetElement() {
        return xPathForTargetDataSetElement;
    }

    public void setXPathForTargetDataSetElement(String xPathForTargetDataSetElement) {
        this.xPathForTargetDataSetElement = xPathForTargetDataSetElement;
    }

	//custom fields for Deserialization
	private transient boolean deserialized=false;

    /**
     * These strings are looked up against the stream's field names, so each must match a
     * serialized field name character for character.
     */
    private static final String FIELD_NAME_XPATH_FOR_TARGET_DATASET_ELEMENT = "xPathForTargetDataSetElement";
    private static final String FIELD_NAME_XPATH_FOR_SOURCE_DATASET_ELEMENT = "xPathForSourceDataSetElement";
	private static final String FIELD_NAME_FROM_TARGET = "fromTarget";
	private static final String FIELD_NAME_FROM_SOURCE = "fromSource";
	private static final String FIELD_NAME_TARGET_DATASET_ELEMENT_NAME = "targetDataSetElementName";
	private static final String FIELD_NAME_TARGET_DATASET_ELEMENT_IDENTIFIER = "targetDataSetElementIdentifier";
	private static final String FIELD_NAME_SOURCE_DATASET_ELEMENT_NAME = "sourceDataSetElementName";
	private static final String FIELD_NAME_SOURCE_DATASETELEMENT_IDENTIFIER = "sourceDataSetElementIdentifier";
	
	/**
	 * Serialization calls this private hook for this class only; it delegates to the protected
	 * method so that subclasses can reach the same reading logic.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		deserialize(in);
	}

	protected void deserialize(ObjectInputStream in) throws IOException, ClassNotFoundException {
		if (!deserialized) {
			// readFields consumes this class's serialized values in one step, and the descriptor
			// it yields describes the layout of the stream, not of the current class.
			ObjectInputStream.GetField fields = in.readFields();
			ObjectStreamClass osc = fields.getObjectStreamClass();
			// Getting 'sourceDataSetElementIdentifier' field value, earlier the 
			// value was stored in the 'sourceDataSetElementName' field
			if(osc.getField(FIELD_NAME_SOURCE_DATASETELEMENT_IDENTIFIER) != null) {
				// Because the identifier field is checked first, a stream carrying both fields
				// takes the identifier value and ignores the name field.
				sourceDataSetElementIdentifier = (String)fields.get(FIELD_NAME_SOURCE_DATASETELEMENT_IDENTIFIER, 
							sourceDataSetElementIdentifier);
			} else if(osc.getField(FIELD_NAME_SOURCE_DATASET_ELEMENT_NAME) != null) {
				sourceDataSetElementIdentifier = (String)fields.get(FIELD_NAME_SOURCE_DATASET_ELEMENT_NAME, 
							sourceDataSetElementIdentifier);
			}
					
			// Getting 'targetDataSetElementIdentifier' field value, earlier the 
			// value was stored in the 'targetDataSetElementName' field			
			if(osc.getField(FIELD_NAME_TARGET_DATASET_ELEMENT_IDENTIFIER) != null) {
				targetDataSetElementIdentifier = (String)fields.get(FIELD_NAME_TARGET_DATASET_ELEMENT_IDENTIFIER, 
							targetDataSetElementIdentifier);
			} else if(osc.getField(FIELD_NAME_TARGET_DATASET_ELEMENT_NAME) != null) {
				targetDataSetElementIdentifier = (String)fields.get(FIELD_NAME_TARGET_DATASET_ELEMENT_NAME, 
							sourceDataSetElementIdentifier);
			}
			
			// Getting 'fromSource' field value
			if(osc.getField(FIELD_NAME_FROM_SOURCE) != null) {
				// Each read asks only for names the stream descriptor lists, so a missing field
				// leaves the current value as it was.
				fromSource = fields.get(FIELD_NAME_FROM_SOURCE, fromSource);
			}
			
			// Getting 'fromTarget' field value
			if(osc.getField(FIELD_NAME_FROM_TARGET) != null) {
				fromTarget = fields.get(FIELD_NAME_FROM_TARGET, fromTarget);
			}

			// Getting 'xPathForSourceDataSetElement' field value
			if(osc.getField(FIELD_NAME_XPATH_FOR_SOURCE_DATASET_ELEMENT) != null) {
				xPathForSourceDataSetElement = (String)fields.get(FIELD_NAME_XPATH_FOR_SOURCE_DATASET_ELEMENT, 
                                xPathForSourceDataSetElement);
			}
            
			// Getting 'xPathForTargetDataSetElement' field value
			if(osc.getField(FIELD_NAME_XPATH_FOR_TARGET_DATASET_ELEMENT) != null) {
				xPathForTargetDataSetElement = (String)fields.get(FIELD_NAME_XPATH_FOR_TARGET_DATASET_ELEMENT, 
                                xPathForTargetDataSetElement);
			}			
			
			// The flag is set only after every field has been read, so an exception part-way
			// through leaves it false.
			deserialized=true;
		}
	}

}
