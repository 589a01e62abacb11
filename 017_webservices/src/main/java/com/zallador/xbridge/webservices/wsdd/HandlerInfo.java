/*
 * Describes one handler: its name, its implementation class name and a list of ParamInfo
 * parameters. It is built either from a DOM handler element or from values passed in. getParameter
 * searches the list by name and throws WSDDException when nothing matches. clone gives the copy
 * its own list of cloned parameters, which is what lets HandlerInfoFactory hand out independent
 * copies of shared templates.
 */
package com.zallador.xbridge.webservices.wsdd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class holds information about request/response handler.
 * Fully qualified class name is store in this class.
 */
public class HandlerInfo implements Cloneable,WSDDConstants {

     /**
      * Direction codes for request, response or both flows. TestWSDD passes 2 to pick the response
      * flow.
      */
     public static final int REQUEST_HANDLER = 1;
     public static final int RESPONSE_HANDLER = 2;
     public static final int BI_DIRECTION_HANDLER = 3;
     
     private String _name;
     private String _className;
     private List _params;

     public HandlerInfo(Element el) {
        _name = el.getAttribute(NAME_ATTR);
        _params = new ArrayList();
        String cName = el.getAttribute(TYPE_ATTR);
        // Strips the "java:" marker from the type attribute, so "java:a.b.Handler" becomes
        // "a.b.Handler". Values without the marker are kept as written.
        if(cName.startsWith(JAVA_PREFIX)) {
            int index = JAVA_PREFIX.length();
            cName = cName.substring(index);
        }
        _className = cName;
        NodeList parameterList = el.getChildNodes();
        int size = parameterList.getLength();
        // Walks only the direct children of the element. Text and comment nodes are skipped, and
        // elements not named "parameter" are ignored.
        for(int i = 0; i < size; i++) { 
            Node child = parameterList.item(i);
            Element paramElement = null;
            if(child.getNodeType() == Node.ELEMENT_NODE) {
                
                paramElement = (Element) child;
                ParamInfo paramInfo = null;
                String nodeName =  child.getNodeName();
                if(PARAMETER_TAG.equals(nodeName)) {
                    paramInfo = new ParamInfo(paramElement);
                    _params.add(paramInfo);
                }
            }
        }
     }
     
     /**
      * The list is stored as given, not copied, so the caller and this object share it.
      * HandlerInfoFactory passes one list to several handlers.
      */
     public HandlerInfo(String name, String className,List params) {
        _name = name;
        _className = className;
        _params = params;
     }     
     
     public String getName() {
        return _name;
     }
     
     public void setName(String name) {
        _name = name;
     }
     
     public String getClassName() {
        return _className;
     }
     
     public List getParameters() {
     
        return _params;
     }
     
     /**
      * Returns the first parameter whose name matches. A null name throws NullPointerException on
      * the first entry.
      */
     public ParamInfo getParameter(String name) throws WSDDException {
        int size = _params.size();
        ParamInfo paramInfo = null;
        boolean found = false;
        for(int i = 0; i < size; i++) {
            paramInfo = (ParamInfo)_params.get(i);
            if(name.equals(paramInfo.getName())) {
                found = true;
                break;
            }
         }
         if(!found)   {
            throw new WSDDException("No Parameter found for "+name);
         }
         return paramInfo;
      }
      
      /**
       * Each ParamInfo is cloned, so calling setValue on the copy's parameters leaves the
       * original's list untouched.
       */
      public Object clone() throws CloneNotSupportedException {
        List params = new ArrayList();
        ParamInfo paramInfo = null;
        int size = _params.size();
        for(int i = 0; i < size; i++) {
            paramInfo = (ParamInfo)_params.get(i);
            params.add(paramInfo.clone());
         }
         return new HandlerInfo(_name,_className,params);
      }
}
