/*
 * Loads a list of script functions from an XML document whose root element is Functions, building
 * one JSFunctionImpl per Function element found under it. A single non-validating DocumentBuilder
 * is created once in a static block and shared by all instances, with an entity resolver that logs
 * each external entity request. The file-based unmarshal parses through that shared builder under
 * a class-wide lock, while the Document-based one takes an already parsed tree; both then check
 * the root tag, append the functions in document order and call validate.
 */
package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;
import java.util.Vector;

/**
 * Provide impl to access java script function.
 */
public class JSFunctionsImpl extends JSFunctions implements Serializable {

    private static final long serialVersionUID = -553781665471206194L;
    // Log file handling
    private DebugLog dLog = new DebugLog("JSFunctionsImpl");
    
    /**
     * Shared by every instance; if the static block throws, the stack trace is printed and
     * whatever was not yet assigned stays null.
     */
    private static javax.xml.parsers.DocumentBuilderFactory factory = null;
    private static javax.xml.parsers.DocumentBuilder builder = null;     
    private static String FUNCTIONS = "Functions";
    private static String FUNCTION = "Function";
   
    private Vector functions = new Vector();
    private org.w3c.dom.Document document = null;
    
    static {
        
        try {
            
            factory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            
            factory.setValidating(false);
            
            builder = factory.newDocumentBuilder();
            
            // external entities are never loaded; an empty stream is returned instead
            builder.setEntityResolver(new org.xml.sax.EntityResolver() {
                                      public org.xml.sax.InputSource resolveEntity(String publicId, String systemId)
                                  throws org.xml.sax.SAXException, java.io.IOException {
                                      
                                      // dLog is an instance field, so a throwaway instance is made
                                      // just to reach a logger from inside this static setup.
                                      JSFunctionsImpl jsiDummy = new JSFunctionsImpl();
                                            
                                      // Log file handling
                                      jsiDummy.dLog.prn(3, 38098);
                                                                
                                      return new org.xml.sax.InputSource(new java.io.ByteArrayInputStream(new byte[] {}));
                                  } });
            
        }
        
        catch (Exception e) {
            
            e.printStackTrace();
            
        }        
        
    }
    
    public JSFunctionsImpl() {
    
    }
    
    public JSFunctionsImpl(String xmlFile) throws Exception {
    
        unmarshal(xmlFile);
        
    }
    
    public JSFunctionsImpl(org.w3c.dom.Document myDocument) throws Exception {
    
        unmarshal(myDocument);
        
    }
   
    /**
     * Get the functions stored in the java script file.
     * 
     * @return java.util.Vector
     */
    public java.util.Vector getFunctions() {
    
        return functions;
        
    }
   
    /**
     * Set the functions stored in the java script file.
     * 
     * @param functions java.util.Vector
     */
    public void setFunctions(java.util.Vector functions) {
    
        this.functions = functions;
        
    }
    
    public void validate() throws Exception {
     
    }
       
    
    public void marshal(java.io.OutputStream out) throws Exception {
    
    }
    
    /**
     * The method lock guards only this instance's document and functions vector; functions is not
     * cleared first, so repeated calls append to earlier results.
     */
    public synchronized void unmarshal(org.w3c.dom.Document myDocument) throws Exception {
        
        org.w3c.dom.Element base = null;

        org.w3c.dom.NodeList nodes = null;
        
        document = myDocument;
        
        base = document.getDocumentElement();

        // A root other than Functions fails with code 23014 after document has already been
        // replaced.
        if ((base.getTagName() == null) || (!base.getTagName().equals(FUNCTIONS))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23014);
            
            me.setParam(0, FUNCTIONS);
            
            throw me;
            
        }
                                    
        // Function elements are found at any depth under the root; each is parsed and validated by
        // JSFunctionImpl, and the first invalid one throws, leaving earlier functions in the
        // vector.
        nodes = base.getElementsByTagName(FUNCTION);
        
        if (nodes.getLength() > 0) {
            
            for (int i=0; i < nodes.getLength(); i++) {
            
                JSFunction function = new JSFunctionImpl((org.w3c.dom.Element)nodes.item(i));
                
                functions.addElement(function);
                
            }
            
        }
        
        validate();

    }
    
    public synchronized void unmarshal(String xmlFile) throws Exception {
        
        org.w3c.dom.Element base = null;

        org.w3c.dom.NodeList nodes = null;

        // DocumentBuilder instances are not thread-safe and this one is static, so parsing is
        // serialized on the class lock across all instances, which the per-instance synchronized
        // alone would not do; parse(String) treats xmlFile as a URI.
        synchronized (JSFunctionsImpl.class) {
            document = builder.parse(xmlFile);
        }
        
        base = document.getDocumentElement();

        if ((base.getTagName() == null) || (!base.getTagName().equals(FUNCTIONS))) {
            
            com.belnonex.iflow.model.util.ModelException me = 
                new com.belnonex.iflow.model.util.ModelException(23014);
                
            me.setParam(0, FUNCTIONS);
            
            throw me;
            
        }
                                    
        nodes = base.getElementsByTagName(FUNCTION);
        
        if (nodes.getLength() > 0) {
            
            for (int i=0; i < nodes.getLength(); i++) {
            
                JSFunction function = new JSFunctionImpl((org.w3c.dom.Element)nodes.item(i));
                
                functions.addElement(function);
                
            }
            
        }
        
        validate();

    }        

    public String toString() {
    
        String funcs = "";
        
        for(int i=0; i < functions.size(); i++) {
            
            // Each element is cast to JSFunction, so anything else stored through setFunctions
            // makes this throw ClassCastException; the result is the functions' texts joined with
            // nothing between them.
            funcs += ((JSFunction)functions.elementAt(i)).toString() ;
            
        }
        
        return funcs;
                           
    }        

}
