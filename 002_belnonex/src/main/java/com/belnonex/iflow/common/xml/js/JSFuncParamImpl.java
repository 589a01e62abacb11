/*
 * Reads one script-function parameter from a DOM element named Parameter, taking its name and type
 * from the Name and Type attributes. The element constructor runs unmarshal, which checks the tag,
 * copies both attributes and then calls validate, so an object built that way always holds a
 * non-blank name and type; the no-argument constructor plus setters skip these checks.
 */
package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

/**
 * Provide impl to access java script function parameter.
 */
public class JSFuncParamImpl extends JSFuncParam implements Serializable {

    private static final long serialVersionUID = -1635511631701119663L;
	// Log file handling
    private static DebugLog dLog = new DebugLog("JSFuncParamImpl");
    
    /**
     * These names are matched exactly and case-sensitively against the DOM, and are also passed to
     * ModelException to say which item failed.
     */
    private static String NAME = "Name";
    private static String TYPE = "Type";
    private static String PARAMETER = "Parameter";
    
    private String pname = null;
    private String ptype = null;
    
    
    public JSFuncParamImpl() {
    }
    
    public JSFuncParamImpl(org.w3c.dom.Element base) throws Exception {
    
        unmarshal(base);
        
    }

    /**
     * Get the parameter name.
     * 
     * @return String
     */
    public String getName() {
    
        return pname;
        
    }

    /**
     * Set the parameter name.
     * 
     * @param name String
     */
    public void setName(String name) {
    
        this.pname = name;
        
    }

    /**
     * Get the parameter type.
     * 
     * @return String
     */
    public String getType() {
    	if (ptype == null) {
    		return null;
    	}
        // Locale.ROOT keeps the case mapping the same whatever the default locale is; for
        // Type="string" this returns "STRING", while the stored field and toString keep the
        // original case.
        return ptype.toUpperCase(java.util.Locale.ROOT);
        
    }

    /**
     * Set the parameter type.
     * 
     * @param type String
     */
    public void setType(String type) {
    
        this.ptype = type;
        
    }
    
    public void validate() throws Exception {
     
        // Type is checked before name, so when both are absent the exception names Type; a value
        // of only spaces trims to empty and fails like a missing one.
        if ((ptype == null) || (ptype.trim().equals(""))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23015);
            
            me.setParam(0, TYPE);
            
            throw me;
            
        }
        
        if ((pname == null) || (pname.trim().equals(""))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23015);
            
            me.setParam(0, NAME);
            
            throw me;
            
        }
        
    }
       
    
    public void marshal(java.io.OutputStream out) throws Exception {
    
    }
    
    private String getAttributeValue(org.w3c.dom.Element base, 
                                     String tag) throws Exception {
                                     	
    String attributeValue = null;
                                     	
    org.w3c.dom.NamedNodeMap nodeMap = base.getAttributes();
    
    // Every attribute is scanned rather than stopping at the first hit, so the last matching name
    // wins; null comes back when no attribute has this exact name.
    for(int j=0; j<nodeMap.getLength(); j++) {

        if (nodeMap.item(j).getNodeName().equals(tag)) {
            
            attributeValue = nodeMap.item(j).getNodeValue();
            
        }
        
    }
    
    return attributeValue;
    
    
    }
    
    public void unmarshal(org.w3c.dom.Element base) throws Exception {

        // Any element other than Parameter fails with code 23014 before either field is touched.
        if ((base.getTagName() == null) || (!base.getTagName().equals(PARAMETER))) {
            
            com.belnonex.iflow.model.util.ModelException ibpme = 
                new com.belnonex.iflow.model.util.ModelException(23014);
                
            ibpme.setParam(0, PARAMETER);
            
            throw ibpme;
            
        }

        ptype = getAttributeValue(base, TYPE);
        
        pname = getAttributeValue(base, NAME);
        
        // Validation runs after both fields are set, so on failure the object still holds whatever
        // attributes were read.
        validate();

    }

    public String toString() {
    
        return "pname is " + pname + "\n" +
               "ptype is "+ ptype + "\n";
               
    }        
        
}
