package com.belnonex.iflow.common.xml.js;

import java.io.Serializable;

/**
 * Define abstract APIs to access java script function.
 */
public abstract class JSFunctions implements Serializable {

    /**
     * Get the functions stored in the java script file.
     * 
     * @return java.util.Vector
     */
    public abstract java.util.Vector getFunctions();

    /**
     * Set the functions stored in the java script file.
     * 
     * @param functions java.util.Vector
     */
    public abstract void setFunctions(java.util.Vector functions);

    /**
     * Declared abstract so every subclass must provide its own text form.
     */
    public abstract String toString();

}
