package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * Arrow Type data structure which holds the attributes of a single
 * arrow type
 */
public final class ArrowTypeStruct implements Serializable {

	/**
	 * There is no constructor, so fields start at 0, false and null until assigned. toString
	 * accepts a null name, description or graphicsAttribute.
	 */
	private static final long serialVersionUID = 1L;
	
    /**
     * Unique identifier for the arrow type definition
     */
    public long arrowTypeId;

    /**
     * Indicates whether the arrow type definition has a viewer script or not
     */
    public boolean hasViewerScript;
    /**
     * Indicates whether the arrow type definition has a server script or not
     */
    public boolean hasServerScript;

    /**
     * Indicates whether the arrow type is a timer or not
     */
    public boolean isTimer;
    /**
     * Name of the arrow type definition
     */
    public String name;
    /**
     * Description of the arrow type definition
     */
    public String description;
    /**
     * The graphics attribute of the arrow type definition
     */
    public byte[] graphicsAttribute;
    

    @Override
    public String toString() {
        final StringBuffer _ret = new StringBuffer("struct com.belnonex.iflow.dbadapter.dataobjects.ArrowTypeStruct {");
        _ret.append("long arrowTypeId=");
        _ret.append(arrowTypeId);
        _ret.append(",\n");
        _ret.append("boolean hasViewerScript=");
        _ret.append(hasViewerScript);
        _ret.append(",\n");
        _ret.append("boolean hasServerScript=");
        _ret.append(hasServerScript);
        _ret.append(",\n");
        _ret.append("boolean isTimer=");
        _ret.append(isTimer);
        _ret.append(",\n");
        _ret.append("java.lang.String name=");
        _ret.append( (name != null ? ('"' + name + '"') : null));
        _ret.append(",\n");
        _ret.append("java.lang.String description=");
        _ret.append( (description != null ? ('"' + description + '"') : null));
        _ret.append(",\n");
        _ret.append("byte[] graphicsAttribute=");
        _ret.append("{");
        // A null array prints as {null} and an empty one as {}. The bytes 4, 5 print as {4,5}.
        if(graphicsAttribute == null) {
            _ret.append(graphicsAttribute);        
        } else {
            for (int i = 0; i < graphicsAttribute.length; i++) {
                _ret.append(graphicsAttribute[i]);
                if(i < graphicsAttribute.length - 1) {
                    _ret.append(",");                    
                }
            }            
        }
           _ret.append("}");
        _ret.append("\n");
        _ret.append("}");
        return _ret.toString();
    }
}
