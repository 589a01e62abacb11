package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.model.util.ModelException;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * One function parameter, read from the Name and Type attributes of a Parameter element.
 */
public class JSFuncParamImpl extends JSFuncParam implements Serializable {

   private static String NAME = "Name";
   private static String TYPE = "Type";
   private static String PARAMETER = "Parameter";
   
   private String pname = null;
   private String ptype = null;
    
/**
  * no-arg impl constructor
  *
  */
   public JSFuncParamImpl () {
   }

/**
  * impl constructor that unmarshals itself given an element
  *
  * @param element org.w3c.dom.Element : the Parameter element
  * @throws java.lang.Exception
  */
   public JSFuncParamImpl (Element element) throws Exception {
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
  	  return pname;
   }

/**
  * set function setName
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none   
  */
   public void setName (String name) {
  	  pname = name;
   }

/**
  * get function getType - converts value to upper-case
  *
  * @param none
  * @return java.lang.String : a string value
  * @throws none
  */
   public String getType () {
  	  // The value is stored as given and upper-cased only when read, independent of the default locale.
  	  if (ptype == null){
  	  	return null;
  	  }else{
  	  	return ptype.toUpperCase(Locale.ROOT);
  	  }
   }

/**
  * set function setType
  *
  * @param link java.lang.String : a string value
  * @return none
  * @throws none  
  */
   public void setType (String type) {
  	  ptype = type;
   }

/**
  * Validates the state of the current instance of the class.
  * 
  * @param  none
  * @return none
  * @throws java.lang.Exception 
  */
   public void validate() throws Exception {
      
        	// Type is checked before Name, so when both are missing only Type is reported. Both
        	// checks use the same code, and param 0 names the field.
        	if ((ptype == null) || (ptype.trim().equals(""))){
        		 ModelException e = new ModelException(23015);
      	   	  	 e.setParam(0,(String)TYPE);   	   	   	   	  
      	   	   throw e;   	  	        		
        	}
        	if ((pname == null) || (pname.trim().equals(""))){
        		 ModelException e = new ModelException(23015);
      	   	  	 e.setParam(0,(String)NAME);   	   	   	   	  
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
            // Returns null, not the empty string, when the attribute is absent, so validate()
            // rejects a missing attribute as well as a blank one.
            for (int i = 0; i < attributes.getLength(); i++){
                if (( attributes.item(i).getNodeName()).equals(attr)){
                     ret = attributes.item(i).getNodeValue();
                }
            }
        return ret;
   }


/**
      * Converts an XML representation to a JSFuncParamImpl object.
      * 
      * @param  org.w3c.dom.Element : the Parameter element
      * @return none
      * @throws java.lang.Exception 
      */
   public void unmarshal(Element element) throws Exception {
       
         // Only an element whose tag is exactly "Parameter" is accepted.
         if ((element.getTagName() == null) || (!element.getTagName().equals(PARAMETER))) {
      	   	   ModelException e = new ModelException(23014);
      	   	   e.setParam(0,(String)PARAMETER);   	   	   	   	  
      	   	   throw e;
      	      }   	      
      
     	
      
      	ptype = getAttributeValue(element, (String)TYPE);
      	pname = getAttributeValue(element, (String)NAME);
      	
      	 // Fields are assigned before validation. If validation fails, this object keeps the
      	 // values it read.
      	 validate();
      	
     	
      } // end of unmarshal method
      
     public String toString(){
        
        StringBuffer s1 = new StringBuffer();
         	
         	   s1.append("pname is ").append(pname).append("\n");
         	   s1.append("ptype is ").append(ptype).append("\n");
         	   
		   
         	   return s1.toString();
      } 
            

}// end of class
