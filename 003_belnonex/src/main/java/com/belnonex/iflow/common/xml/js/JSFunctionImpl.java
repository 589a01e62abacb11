package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.model.util.ModelException;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One script function: Name, Type and Description come from attributes, EditorClassName and Script
 * from child element text, and Parameter elements become parameters.
 */
public class JSFunctionImpl extends JSFunction implements Serializable {

	

   // tag names
   private static String NAME = "Name";
   private static String TYPE = "Type";
   private static String PARAMETER = "Parameter";
   private static String SCRIPT = "Script";
   private static String DESCRIPTION = "Description";
   private static	String FUNCTION	= "Function";
   private static	String EDITOR	= "EditorClassName";
   
   // function fields
   private String name = null;
   private String description = null;
   private String type = null;
   private String editor = null;
   private String script = null;
   /**
    * Unmarshal appends to this list without clearing it, so unmarshalling twice collects
    * parameters from both elements.
    */
   private Vector parameters = new Vector();
    
/**
  * no-arg impl constructor
  *
  */
   public JSFunctionImpl () {
   }

/**
  * impl constructor that unmarshals itself given an element
  *
  * @param element org.w3c.dom.Element : the Function element
  * @throws java.lang.Exception
  */
   public JSFunctionImpl (Element element) throws Exception {
   	  unmarshal(element);
   }

/**
  * get function getName
  *
  * @param none
  * @return java.lang.String : a string value
  * @throws none
  */
   public String getName () {
  	  return name;
   }

/**
  * set function setName
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none   
  */
   public void setName (String n) {
   	  name = n;
   }
   
/**
  * get function getDescription
  *
  * @param none
  * @return java.lang.String : a text value
  * @throws none 
  */
   public String getDescription () {
  	  return description;
   }

/**
  * set function setDescription
  *
  * @param link java.lang.String : a text value
  * @return none
  * @throws none    
  */
   public void setDescription (String n) {
   	  description = n;
   }
  
   /**
  * get function getScript
  *
  * @param none
  * @return java.lang.String : a string value
  * @throws none
  */
   public String getScript () {
  	  return script;
   }

/**
  * set function setScript
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none   
  */
   public void setScript (String n) {
   	  script = n;
   }
   
/**
  * get function getType - coverts string to upper case
  *
  * @param none
  * @return java.lang.String : a string value
  * @throws none
  */
   public String getType () {
   	  if (type == null) {
   	  	  return null;
   	  }else{
   	  	 return type.toUpperCase(Locale.ENGLISH);
   	  }
   }

/**
  * set function setType
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none   
  */
   public void setType (String n) {
   	  type = n;
   }
   
/**
  * get function getEditor
  *
  * @param none
  * @return java.lang.String : a string value
  * @throws none
  */
   public String getEditor () {
  	  return editor;
   }

/**
  * set function setEditor
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none   
  */
   public void setEditor (String n) {
   	  editor = n;
   }      

/**
  * get function getParameters
  *
  * @param none
  * @return java.util.Vector : a collection a parameter objects
  * @throws none
  */
   public Vector getParameters () {
   	  // Returns the live Vector, not a copy, so changes by the caller show up here.
   	  return parameters;
   }

/**
  * set function setParameters
  *
  * @param link java.util.Vector : a collection a parameter objects
  * @return none
  * @throws none   
  */
   public void setParameters (Vector n) {
   	  // Every element must be a JSFuncParam, otherwise toString throws ClassCastException.
   	  parameters = n;
   }   
   
	
/**
  * Validates the state of the current instance of the class.
  * 
  * @param  none
  * @return none
  * @throws java.lang.Exception 
  */
   public void validate() throws Exception {
      
        	// Required, in reporting order: Type, Name, EditorClassName. Description and Script
        	// may be null.
        	if ((type == null) || (type.trim().equals(""))){
        		 ModelException e = new ModelException(23015);
      	   	  	 e.setParam(0,(String)TYPE);   	   	   	   	  
      	   	   throw e;   	  	        		
        	}
        	if ((name == null) || (name.trim().equals(""))){
        		 ModelException e = new ModelException(23015);
      	   	  	 e.setParam(0,(String)NAME);   	   	   	   	  
      	   	   throw e;   	  	        		
        	}
        	if ((editor == null) || (editor.trim().equals(""))){
        		 ModelException e = new ModelException(23015);
      	   	  	 e.setParam(0,(String)EDITOR);   	   	   	   	  
      	   	   throw e;   	  	        		
        	}
        	
    		   
   }
	  								      	   
	
/**
  * Marshalling is not supported; nothing is written.
  * 
  * @param  java.io.OutputStream : output stream
  * @return none
  * @throws java.lang.Exception
  */
   public void marshal (OutputStream os) throws Exception {
   	
      
   }

/**
  * function to return the value of the first child of the first
  * descendant element with the given tag name
  *
  * @param  el : the Element to search
  * @param  tname : the tag name
  * @return java.lang.String : the text node value, or null if there is none
  * @throws java.lang.Exception 
  */
   private String getTextNodeValue (Element el,String tname) throws Exception {
      
      Node node = null;
      String ret = null;
      NodeList nl = null;
      
      // Matches descendants at any depth in document order, so the first match may sit inside a
      // nested element.
      nl = el.getElementsByTagName(tname);
  
          if (nl.getLength() > 0) {
   	         node = nl.item(0);
   	                   
   	         // first child is the text Node if it exists
   	         if (node.getChildNodes().getLength() > 0) {
   	       	         // Only the first child is read. If that child is an element or the text is
   	       	         // split, the value is null or partial.
   	       	         ret = node.getChildNodes().item(0).getNodeValue();
   	         }
          }
     return ret;
   }

   
   /**
  * function to return the value of an attribute of an XML Element
  *
  * @param  el : the Element to search
  * @param  attr : the attribute name
  * @return java.lang.String : the attribute value, or null if it is missing
  * @throws java.lang.Exception 
  */
   private String getAttributeValue (Element el,String attr) throws Exception {
       
        NamedNodeMap attributes = null;
        String ret = null;
        
        attributes = el.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++){
                if (( attributes.item(i).getNodeName()).equals(attr)){
                     ret = attributes.item(i).getNodeValue();
                }
            }
        return ret;
   }

/**
      * Converts an XML representation to a JSFunctionImpl object.
      * 
      * @param  org.w3c.dom.Element : the Function element
      * @return none
      * @throws java.lang.Exception 
      */
   public void unmarshal(Element element) throws Exception {
       
         NodeList nl = null;
         
         if ((element.getTagName() == null) || (!element.getTagName().equals(FUNCTION))) {
      	   	   ModelException e = new ModelException(23014);
      	   	   e.setParam(0,(String)FUNCTION);   	   	   	   	  
      	   	   throw e;
      	      }   	      
      
      	type = getAttributeValue(element, (String)TYPE);
      	// Description is an attribute here, while EditorClassName and Script are read as child
      	// element text.
      	description = getAttributeValue(element, (String)DESCRIPTION);
      	name = getAttributeValue(element, (String)NAME);
      	editor = getTextNodeValue(element, (String)EDITOR);
      	script = getTextNodeValue(element, (String)SCRIPT);
     
         // process parameters
         nl = element.getElementsByTagName(PARAMETER);
         
         if (nl.getLength() > 0) {
            
            // Parameter elements are collected at any depth, not only as direct children. Each one
            // must pass its own validation.
            for (int i = 0 ; i < nl.getLength(); i++){
                
                Element opt = (Element)nl.item(i);
            	JSFuncParam fp = null;
            	// A bad Parameter throws here. Parameters added before it stay in the list.
            	fp = new JSFuncParamImpl(opt);
            	parameters.addElement(fp);	
            }
         }  
      	
      	// Runs only after all parameters have parsed, so a missing Type, Name or EditorClassName
      	// is reported after any parameter error.
      	validate();
      	
     	
      } // end of unmarshal method
      
     public String toString(){
     	
     	 StringBuffer s1 = new StringBuffer();
     	 // put parameters in a string
    	 
    	 String buf = "";
    	 for (int i = 0; i < parameters.size(); i++){
    	   	 buf = buf + ((JSFuncParam)parameters.elementAt(i)).toString();
    	 }
    	 
    	 
    	   s1.append("func name is ").append(name).append("\n");
    	   s1.append("func description is ").append(description).append("\n");
    	   s1.append("func type is ").append(type).append("\n");
    	   s1.append("func editor is ").append(editor).append("\n");
    	   s1.append("func script is ").append(script).append("\n");
    	   s1.append("func params are ").append(buf).append("\n\n");
		   
    	   return s1.toString();
     }            

}// end of class
