/*
 * Reads one script function from a DOM element named Function: the Type, Description and Name
 * attributes, the text of the first EditorClassName and Script elements beneath it, and every
 * nested Parameter element, each turned into a JSFuncParamImpl. unmarshal, called by the element
 * constructor, checks the tag, fills these fields, builds the parameters in document order and
 * then runs validate, which requires a non-blank type, name and editor. A bad Parameter throws
 * from its own constructor and stops the whole function. toString prints every field followed by
 * each parameter's own text.
 */
package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Provide impl to access java script function.
 */
public class JSFunctionImpl extends JSFunction implements Serializable {

    private static final long serialVersionUID = -1683660841653009924L;
    // Log file handling
    private DebugLog dLog = new DebugLog("JSFunctionImpl");
    
    private static String NAME = "Name";
    private static String TYPE = "Type";
    private static String PARAMETER = "Parameter";
    private static String SCRIPT = "Script";
    private static String DESCRIPTION = "Description";
    private static String FUNCTION = "Function";
    private static String EDITOR = "EditorClassName";
    
    private String name = null;
    private String description = null;
    private String type = null;
    private String editor = null;
    private String script = null;
    /**
     * Starts empty rather than null so unmarshal can append straight away and toString can loop
     * even when no parameters were read; each element is expected to be a JSFuncParam, since
     * toString casts every one.
     */
    private Vector parameters = new Vector();
    
    public JSFunctionImpl() {
    }
    
    public JSFunctionImpl(org.w3c.dom.Element base) throws Exception {
    
        unmarshal(base);
        
    }

    /**
     * Get the name of the function.
     * 
     * @return String
     */
    public String getName() {
    
        return name;
        
    }

    /**
     * Set the name of the function.
     * 
     * @param name String
     */
    public void setName(String name) {
    
        this.name = name;
        
    }

    /**
     * Get the description text of the function.
     * 
     * @return String
     */
    public String getDescription() {
    
        return description;
        
    }

    /**
     * Set the description text of the function.
     * 
     * @param description String
     */
    public void setDescription(String description) {
    
        this.description = description;
        
    }

    /**
     * Get the function script content.
     * 
     * @return String
     */
    public String getScript() {
    
        return script;
        
    }

    /**
     * Set the function script content.
     * 
     * @param script String
     */
    public void setScript(String script) {
    
        this.script = script;
        
    }

    /**
     * Get the type of the function.
     * 
     * @return String
     */
    public String getType() {
    
    	if (type == null) {
    		return null;
    	}
        // Locale.ENGLISH makes the upper-casing independent of the default locale;
        // Type="javascript" gives "JAVASCRIPT" while the field keeps its original text.
        return type.toUpperCase(java.util.Locale.ENGLISH);
        
    }

    /**
     * Set the type of the function.
     * 
     * @param type String
     */
    public void setType(String type) {
    
        this.type = type;
        
    }

    /**
     * Get the function editor.
     * 
     * @return String
     */
    public String getEditor() {
    
        return editor;
        
    }

    /**
     * Set the function editor.
     * 
     * @param editor String
     */
    public void setEditor(String editor) {
    
        this.editor = editor;
        
    }

    /**
     * Get the parameters of the function.
     * 
     * @return java.util.Vector
     */
    public java.util.Vector getParameters() {
    
        // Returns the live Vector, so changes a caller makes to it show up in this function and in
        // its toString.
        return parameters;
        
    }

    /**
     * Set the parameters of the function.
     * 
     * @param params java.util.Vector
     */
    public void setParameters(java.util.Vector params) {
    
        this.parameters = params;
        
    }
    
    public void validate() throws Exception {
     
        // Checked in the order type, name, editor, so the first missing or blank one
        // (whitespace-only counts as blank) is the one named in the exception; description and
        // script are not required.
        if ((type == null) || (type.trim().equals(""))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23015);
            
            me.setParam(0, TYPE);
            
            throw me;
            
        }
        
        if ((name == null) || (name.trim().equals(""))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23015);
            
            me.setParam(0, NAME);
            
            throw me;
            
        }
        
        if ((editor == null) || (editor.trim().equals(""))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23015);
            
            me.setParam(0, EDITOR);
            
            throw me;
            
        }
        
    }
       
    
    public void marshal(java.io.OutputStream out) throws Exception {
    
    }
    
    private String getTextNodeValue(org.w3c.dom.Element base, 
                                    String tag) throws Exception {
                                    	
    String nodeValue = null;
    
    org.w3c.dom.NodeList nodes = null;
    
    org.w3c.dom.Node node = null;
    
    // getElementsByTagName searches all descendants, not only direct children, and only the first
    // match in document order is used.
    nodes = base.getElementsByTagName(tag);
    
    if (nodes.getLength() > 0) {
        
        node = nodes.item(0);
        
        // Only the first child's value is returned: for <Script>abc</Script> that is "abc"; an
        // empty element gives null, and when text is split over several child nodes the later
        // pieces are left out.
        if (node.getChildNodes().getLength() > 0) {
            
            node = node.getChildNodes().item(0);
            
            nodeValue = node.getNodeValue();
            
        }
        
    }
    
    return nodeValue;
    
    }
    
    private String getAttributeValue(org.w3c.dom.Element base, 
                                     String tag) throws Exception {
                                     	
    String attributeValue = null;
                                     	
    org.w3c.dom.NamedNodeMap nodeMap = base.getAttributes();
    
    for(int j=0; j<nodeMap.getLength(); j++) {

        // The last attribute with a matching name wins; null comes back when none matches.
        if (nodeMap.item(j).getNodeName().equals(tag)) {
            
            attributeValue = nodeMap.item(j).getNodeValue();
            
        }
        
    }
    
    return attributeValue;
    
    
    }
    
    public void unmarshal(org.w3c.dom.Element base) throws Exception {

        org.w3c.dom.NodeList nodes = null;

        if ((base.getTagName() == null) || (!base.getTagName().equals(FUNCTION))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23014);
                
            me.setParam(0, FUNCTION);
            
            throw me;
            
        }

        // Absent attributes leave these fields null; they never fall back to child elements.
        type = getAttributeValue(base, TYPE);

        description = getAttributeValue(base, DESCRIPTION);
        
        name = getAttributeValue(base, NAME);
        
        editor = getTextNodeValue(base, EDITOR);
        
        script = getTextNodeValue(base, SCRIPT);
        
        // Collects Parameter elements at any depth below this Function, in document order, and
        // appends each to the existing vector, so a second unmarshal on the same object adds to
        // the earlier parameters.
        nodes = base.getElementsByTagName(PARAMETER);
        
        if (nodes.getLength() > 0) {
            
            for (int i=0; i < nodes.getLength(); i++) {
            
                // The cast holds because getElementsByTagName returns only elements; the
                // JSFuncParamImpl constructor validates the parameter and throws if its Name or
                // Type is blank, ending this unmarshal before validate runs.
                JSFuncParam parameter = new JSFuncParamImpl((org.w3c.dom.Element)nodes.item(i));
                
                parameters.addElement(parameter);
                
            }
            
        }
        
        validate();

    }
    
    public String toString() {
    
        String params = "";
        
        for(int i=0; i < parameters.size(); i++) {
            
            // Each element is cast to JSFuncParam, so any other type put in through setParameters
            // makes this throw ClassCastException.
            params += ((JSFuncParam)parameters.elementAt(i)).toString() ;
            
        }
    
        return "func name is " + name + "\n" +
               "func description is " + description + "\n" +
               "func type is " + type + "\n" +
               "func editor is " + editor + "\n" +
               "func script is " + script + "\n" +
               "func params are " + params + "\n\n";
               
    }

}
