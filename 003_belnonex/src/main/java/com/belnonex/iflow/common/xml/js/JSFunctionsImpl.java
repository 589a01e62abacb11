/*
 * Turns a Functions XML document into a Vector of `JSFunctionImpl` objects, one for each Function
 * element beneath the root. The input can be a Document that is already parsed, or a URI string
 * that is parsed with a single static `DocumentBuilder`. That builder is set up once in the static
 * initializer. Both entry points store the document, check that the root tag is Functions, and
 * build each function. Each function reads and validates itself before it is appended to the
 * shared list. They then call `validate`, which does nothing here. `toString` joins the text of
 * every function.
 */
package com.belnonex.iflow.common.xml.js;

import com.belnonex.iflow.model.util.ModelException;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JSFunctionsImpl extends JSFunctions implements Serializable {

    private static final long serialVersionUID = 1L;

    public JSFunctionsImpl () {
    	
    }

   
      /* converts XML representation to Java object */
      public JSFunctionsImpl (String fileName) throws Exception {
         unmarshal(fileName); 
      }
      
      
      /* converts XML representation to Java object */
      public JSFunctionsImpl (Document doc) throws Exception {
         unmarshal(doc); 
      }
      
      
   	  public Vector getFunctions () {
   	  	  return functions;
   	  }
   	  
   	  public void setFunctions (Vector n) {
   	  	  functions = n;
   	  }    
   	      
	  /**
	   * Both `unmarshal` methods append to this list and never clear it. Calling `unmarshal` twice
	   * on one instance therefore keeps the earlier functions and adds duplicates.
	   */
	  private Vector functions = new Vector();
	  private Document document = null;
	  
	  /**
	   * Shared by every instance.
	   */
	  private static DocumentBuilderFactory factory = null;
      private static DocumentBuilder builder = null;
      
      private static	String FUNCTIONS	= "Functions";
      private static	String FUNCTION	= "Function";
      	
	  static{
	  	  // If building the parser fails, the stack trace is printed and `builder` stays null. The
	  	  // String form of `unmarshal` would then throw `NullPointerException`.
	  	  try{
		    
       		factory = DocumentBuilderFactory.newInstance();
       		factory.setValidating(false);
       		// Entity references are kept as nodes rather than replaced by their text.
       		factory.setExpandEntityReferences(false); 
       		// `setFeature` throws when the parser does not recognise a feature. The catch lets the
       		// builder still be created, only without these settings.
       		try{
       			// keep external entities and DTDs from being loaded
       			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
       			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
       			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       		}catch (Exception fe){
       			// parser does not support these features
       		}
		  	builder = factory.newDocumentBuilder();	
		  }catch (Exception e){
		  	e.printStackTrace();
		  }	
	  }	
		   	  	  	  	   	  	   		
						
	/**
	  * validate the state of the current instance of the class.
	  * 
	  * @param  none
	  * @return none
	  * @throws java.lang.Exception 
	  */
	   public void validate() throws Exception {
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
         * converts an xml representation to java objects.
         * 
         * @param  org.w3c.dom.Document : document holding the Functions element
         * @return none
         * @throws java.lang.Exception
         */
         public synchronized void unmarshal (Document doc) throws Exception {
   
               Element el = null;
               Element opt = null;
               NodeList nl = null;
               JSFunctionImpl fp = null;
   			
          	   document = doc;
        	      
               // The check below uses only the root element. Function elements are searched for
               // under it.
               el = document.getDocumentElement();         
          	
      		   // A root that is not named Functions raises `ModelException` 23014, with the
      		   // expected tag name as its parameter.
      		   if ((el.getTagName() == null) || (!el.getTagName().equals(FUNCTIONS))) {
      	   	   	   ModelException e = new ModelException(23014);
      	   	   	   e.setParam(0,(String)FUNCTIONS);   	   	   	   	  
      	   	   	   throw e;
      	       }
   	
       	       // process functions
               nl = el.getElementsByTagName(FUNCTION);
           	
               // `getElementsByTagName` returns matching descendants at any depth, in document
               // order. Nested Function elements are therefore collected too. An empty list simply
               // leaves `functions` unchanged.
               if (nl.getLength() > 0) {
          			
          		   for (int i = 0 ; i < nl.getLength(); i++){
          				
              	   		opt = (Element)nl.item(i);
              	   		// The constructor unmarshals and validates the element and throws on a bad
              	   		// one. The throw stops the loop, and functions appended before it stay in
              	   		// the list.
              	   		fp = new JSFunctionImpl(opt);  				
              	   		functions.addElement(fp);	
          			
             	    }
  
               }
        		
        		// now validate
        		validate();
         }


                              
              /**
              * converts a JS XML representation to java objects.
              * 
              * @param  java.lang.String : URI of the xml file
              * @return none
              * @throws java.lang.Exception 
              */
        public synchronized void unmarshal (String xmiGML) throws Exception {
           
              Element el = null;
              Element opt = null;
              NodeList nl = null;
              JSFunctionImpl fp = null;
        	  
        	  // The lock is on the class because `builder` is static and shared. The method's own
        	  // `synchronized` locks only this instance, so two instances could otherwise parse at
        	  // once with the same builder.
        	  synchronized (JSFunctionsImpl.class) {
        	      // The string is treated as a URI, and a parse error propagates to the caller.
        	      document = builder.parse(xmiGML);
        	  }
        	
        	 
        	
              el = document.getDocumentElement();         
   
      		  if ((el.getTagName() == null) || (!el.getTagName().equals(FUNCTIONS))) {
      	   	   	  ModelException e = new ModelException(23014);
      	   	   	  e.setParam(0,(String)FUNCTIONS);   	   	   	   	  
      	   	   	  throw e;
      	      }
   			  
              // process functions
              nl = el.getElementsByTagName(FUNCTION);
          	
              if (nl.getLength() > 0) {
         			
         		for (int i = 0 ; i < nl.getLength(); i++){
         				
              		opt = (Element)nl.item(i);
              		fp = new JSFunctionImpl(opt);  				
              		functions.addElement(fp);	
         			
             }
 
		     
             }
      		 // now validate
        	 validate();
        }
        
       /**
        * Empty when no functions have been read.
        */
       public String toString(){
       		
       		StringBuffer s1 = new StringBuffer();
       		
       		for (int i = 0; i < functions.size(); i++){
        		
        		 s1.append(((JSFunction)functions.elementAt(i)).toString());
        		
        	}
       		
       		return s1.toString();
       		
       }	   	  	
   	
}
