package com.belnonex.iflow.model.workflow;

/**
 * Represents a ComplexDataTypeDef XML fragment {link <code>ProcessDefinition</code>
 * XML fragment} level. This contains the definition of the custom data type.
 * 
 */
public interface ComplexDataTypeDef {

    /**
     * To retrieve the name of the ComplexDataType.
     * 
     * @return <code>String</code> - the name.
     */
    public String getName();

    /**
     * To retrieve the schema of the ComplexDataType.
     * 
     * @return <code>String</code> - the schema.
     */
    public String getSchema();    
    
}
