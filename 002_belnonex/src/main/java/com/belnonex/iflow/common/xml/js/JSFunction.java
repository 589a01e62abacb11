package com.belnonex.iflow.common.xml.js;

import java.io.Serializable;

/**
 * Define abstract APIs to access java script function.
 */
public abstract class JSFunction implements Serializable {

    /**
     * Get the function script content.
     * 
     * @return String
     */
    public abstract String getScript();

    /**
     * Set the function script content.
     * 
     * @param script String
     */
    public abstract void setScript(String script);

    /**
     * Get the function editor.
     * 
     * @return String
     */
    public abstract String getEditor();

    /**
     * Set the function editor.
     * 
     * @param editor String
     */
    public abstract void setEditor(String editor);

    /**
     * Set the name of the function.
     * 
     * @param name String
     */
    public abstract void setName(String name);

    /**
     * Get the name of the function.
     * 
     * @return String
     */
    public abstract String getName();

    /**
     * Set the type of the function.
     * 
     * @param type String
     */
    public abstract void setType(String type);

    /**
     * Get the type of the function.
     * 
     * @return String
     */
    public abstract String getType();

    /**
     * Get the description text of the function.
     * 
     * @return String
     */
    public abstract String getDescription();

    /**
     * Set the description text of the function.
     * 
     * @param description String
     */
    public abstract void setDescription(String description);

    /**
     * Get the parameters of the function.
     * 
     * @return java.util.Vector
     */
    public abstract java.util.Vector getParameters();

    /**
     * Set the parameters of the function.
     * 
     * @param params java.util.Vector
     */
    public abstract void setParameters(java.util.Vector params);

    /**
     * Declared abstract so every subclass must provide its own text form. Implementations here
     * list their fields and nested parameters on separate lines.
     */
    public abstract String toString();

}
