package com.belnonex.iflow.common.xml.js;

import java.io.Serializable;

/**
 * Define abstract APIs to access java script function parameter.
 */
public abstract class JSFuncParam implements Serializable {

    /**
     * Get the parameter name.
     * 
     * @return String
     */
    public abstract String getName();

    /**
     * Set the parameter name.
     * 
     * @param name String
     */
    public abstract void setName(String name);

    /**
     * Get the parameter type.
     * 
     * @return String
     */
    public abstract String getType();

    /**
     * Set the parameter type.
     * 
     * @param type String
     */
    public abstract void setType(String type);

    /**
     * Declared abstract so every subclass must define its own text form instead of inheriting
     * Object's.
     */
    public abstract String toString();

}
