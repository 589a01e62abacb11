/*
 * Holds a service's plain parameters and its xpath-bound custom parameters. They are either parsed
 * from a name/value map or edited one by one. A map key shaped like
 * "soap:;:{ns}Op:;:in:;:{ns}Msg:;:part:;:xpath" becomes a CustomParamInfo. Its sibling key ending
 * in "type", or failing that "element", supplies the part QName. Keys ending in "type" are then
 * dropped, and every other key becomes a ParamInfo. The style, portal, hasXpath and isWSDLExported
 * flags are stored as ordinary parameters, and adding a parameter replaces any earlier one with
 * the same name. Adding or removing custom parameters keeps hasXpath in step. The static
 * form*ParamName methods build the same key shape that parse splits.
 */
package com.zallador.xbridge.webservices.wsdd;

import com.zallador.xbridge.webservices.wsdl.WSDLMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Holds Parameter informaton
 * 
 */
public class ParamHolder implements WSDDConstants  {    
   
    private static final int OPERATION_POS = 1;
    private static final int MESSAGE_TYPE_POS = 2;
    private static final int MESSAGE_NAME_POS = 3;
    private static final int PART_NAME_POS = 4;
    
    private List _parameters;
    private List _customParams;

    public ParamHolder() {
        this._parameters = new ArrayList();
        this._customParams = new ArrayList();
    }

    /**
     * Iteration order does not matter: each xpath key reads its type or element sibling straight
     * from the map. Values must be Strings, or the cast fails.
     */
    public ParamHolder(Map parameters) {
       this();
       Iterator iter = parameters.keySet().iterator();
       while(iter.hasNext()) {
         String key = (String)iter.next();
         String value = (String)parameters.get(key);
         
         // The constructor adds custom parameters through createCustomParameter, not addParameter.
         // It therefore never sets hasXpath itself, and any hasXpath entry comes from the map as a
         // plain parameter.
         if(key.startsWith(SOAP_PREFIX) && key.endsWith(XPATH_SUFFIX)) {
            createCustomParameter(key,value,parameters);
         } else if(key.startsWith(SOAP_PREFIX) && key.endsWith(TYPE_SUFFIX)) {
             //will be  set using xpath property
         }else {
            _parameters.add(new ParamInfo(key,value));
         }
       }
    }
    
    public QName createQName(String lexicalValue) {
        if(lexicalValue.lastIndexOf("}") == -1) {
            return new QName(lexicalValue);
        }
        String namespace = lexicalValue.substring(lexicalValue.indexOf("{") + 1,lexicalValue.lastIndexOf("}"));
        String localPart = lexicalValue.substring(lexicalValue.lastIndexOf("}") + 1);
        return new QName(namespace,localPart);
    }
    
    /**
     * Adds the parameter directly to the custom list. It neither replaces an existing entry with
     * the same name nor touches hasXpath.
     */
    public void createCustomParameter(String nameKey,String xpath,Map parameters) {
        List tokens = ParamHolder.parse(nameKey);
        
        // Cuts the key at its last "xpath", leaving for example "soap:;:...:;:partName:;:".
        // Appending "type" or "element" to that prefix gives the sibling keys.
        String prefix = nameKey.substring(0,nameKey.lastIndexOf(XPATH_SUFFIX));
        String typeKey = new StringBuffer(prefix).append(TYPE_SUFFIX).toString();
        int partTypeId= -1;
        String partQname_LexicalValue;
        // part type 2 = type, 1 = element
        if(parameters.containsKey(typeKey)) {
           partTypeId = 2;
           partQname_LexicalValue = (String)parameters.get(typeKey);
        } else {
            partTypeId = 1;
            String elementKey = new StringBuffer(prefix).append(ELEMENT_SUFFIX).toString();  
            partQname_LexicalValue = (String)parameters.get(elementKey);
        }
        
        String value = xpath;
               
        // The key must split into at least five tokens, or tokens.get throws
        // IndexOutOfBoundsException.
        String operationLexicalValue = (String)tokens.get(OPERATION_POS);
        QName operation = createQName(operationLexicalValue);

        String messageTypeName = (String)tokens.get(MESSAGE_TYPE_POS);
        int messageType = WSDLMessage.getMessageType(messageTypeName);
        
        String messageNameLexicalValue = (String)tokens.get(MESSAGE_NAME_POS);
        QName messageName = createQName(messageNameLexicalValue);
       
        String partName = (String)tokens.get(PART_NAME_POS);
        
        // The full key becomes the name, and the xpath is stored both as the value and as the
        // xpath field.
        CustomParamInfo customParam = new CustomParamInfo(nameKey,value,
                                         operation,messageType,messageName,
                                         xpath, 
                                         partName,partTypeId,createQName(partQname_LexicalValue));
        this._customParams.add(customParam);                                        
    }

    public List getParameters() {
        return _parameters;
    }
    
    public List getCustomParameters() {
        return _customParams;
    }
    
    public void setParameters(List parameters) {
        _parameters = parameters;
    }
    
    /**
     * Replaces by name through removeParameter(String), which also searches the custom list. A
     * plain parameter can therefore push out a custom one with the same name.
     */
    public void addParameter(String name,String value) {
        ParamInfo param = new ParamInfo(name,value);
        removeParameter(name);
        _parameters.add(param);
    }
    
    /**
     * Removal matches by name through ParamInfo.equals, so an existing entry with the same name is
     * replaced. Unlike the String form, this one does not look in the custom list or reset
     * hasXpath.
     */
    public void addParameter(ParamInfo param) {
        removeParameter(param);
        _parameters.add(param);
    }
    
    /**
     * Removes any custom entry with the same name, then adds this one and makes sure hasXpath is
     * true. If the removal emptied the list, the flag briefly becomes false before it is set back
     * to true.
     */
    public void addParameter(CustomParamInfo cParam) {
        removeParameter(cParam);
        _customParams.add(cParam);
        if(!hasXPath()) {
            setHasXPath(true);
        }
    }
    
    public boolean removeParameter(ParamInfo param) {
        return _parameters.remove(param);
    }
    
    /**
     * Clears hasXpath only when this call actually removed the last custom parameter.
     */
    public boolean removeParameter(CustomParamInfo cParam) {
        boolean bool = _customParams.remove(cParam);
        if(_customParams.size() == 0 && bool) {
            setHasXPath(false);
        }
        return bool;
    }
    
    /**
     * CustomParamInfo is tested before ParamInfo because it is a subclass, so custom entries reach
     * the list that updates the flag. The result is true whatever was removed.
     */
    public boolean removeParameter(List params) {
        int size = params.size();
        for(int i = 0; i < size; i++) {
            Object obj = params.get(i);
            if (obj instanceof CustomParamInfo) {
                removeParameter((CustomParamInfo)params.get(i));
            } else if (obj instanceof ParamInfo) {
                removeParameter((ParamInfo)params.get(i));
            }
        }
        return true;
    }
    
    /**
     * Searches plain parameters first and falls back to the custom list only when no plain one has
     * the name. Only the first match is removed.
     */
    public boolean removeParameter(String name) {
    
        boolean result = false;
        try {
            ParamInfo param = getParameter(name);
            result = removeParameter(param);
        }catch(WSDDException e) {
            try {
                CustomParamInfo param = getCustomParameter(name);
                result = removeParameter(param);
            }
            catch(WSDDException ex) {
               result = false;
            }
        }
        // Excluding HAS_XPATH stops endless recursion. setHasXPath calls addParameter, which calls
        // this method with "hasXpath". With no custom parameters, replacing any other plain
        // parameter also rewrites hasXpath as "false".
        if(_customParams.size() == 0 && result && !HAS_XPATH.equals(name)) {
            setHasXPath(false);
        }
        return result;
    }
     
    public ParamInfo getParameter(String name) throws WSDDException {
        int size = _parameters.size();
        int i = 0;;
        ParamInfo paramInfo= null;
        boolean found = false;
        for(; i < size; i++) {
            paramInfo = (ParamInfo)_parameters.get(i);
            if(name.equals(paramInfo.getName())) {
                found = true;
                break;
            }
        }
        if(!found) {
            throw new WSDDException("No Parameter found for "+name);
        }
        return paramInfo;
    }
    
    public CustomParamInfo getCustomParameter(String name) throws WSDDException {
        int size = _customParams.size();
        int i = 0;;
        CustomParamInfo cParam = null;
        boolean found = false;
        for(; i < size; i++) {
            cParam = (CustomParamInfo)_customParams.get(i);
            if(name.equals(cParam.getName())) {
                found = true;
                break;
            }
        }
        if(!found) {
            throw new WSDDException("No Parameter found for "+name);
        }
        return cParam;
    }
    
    /**
     * Returns null instead of throwing when the name is absent, so the flag getters can treat a
     * missing entry as unset.
     */
    private String getParameterValue(String name) {
        ParamInfo paramInfo = null;
        try {
            paramInfo= getParameter(name);
        }
        catch(WSDDException e) { }
        if(paramInfo != null) {
            return paramInfo.getValue();
        } else {
            return null;
        }
    }

    public String getPortalName() {
        return getParameterValue(PORTAL_KEY);
    }
    
    public void setPortalName(String portalName) {
        addParameter(PORTAL_KEY,portalName);
    }
    
    public String getStyle() {
        return getParameterValue(WS_STYLE);
    }
    
    public void setStyle(String style) {
        addParameter(WS_STYLE,style);
    }
    
    /**
     * new Boolean(String) is true only for "true" in any case, so a missing or null value reads as
     * false.
     */
    public boolean hasXPath() {
        return new Boolean(getParameterValue(HAS_XPATH)).booleanValue();
    }
    
    public void setHasXPath(boolean bool) {
        Boolean boo = new Boolean(bool);
        addParameter(HAS_XPATH,boo.toString());
    }

    public boolean isWSDLExported() {
        String exported= getParameterValue(WSDL_EXPORTED);
        if(exported != null) {
          return new Boolean(exported).booleanValue();
        } else {
            return false;
        }
    }
    
    public void setWSDLExported(boolean bool) {
        Boolean boo = Boolean.valueOf(bool);
        addParameter(WSDL_EXPORTED,boo.toString());
    }
    
    /**
     * Builds "soap:;:" followed by the operation, the message type name from WSDLMessage, the
     * message name and the part, each followed by ":;:". QName.toString writes "{ns}local", which
     * createQName reads back.
     */
    private static String formCommonName(QName operation,int messageType, QName messageName, String partName) {
        StringBuffer commonName = new StringBuffer(SOAP_PREFIX);
        commonName.append(operation.toString());
        commonName.append(SEPARATOR);
        String messageTypeName = WSDLMessage.getMessageTypeAsString(messageType);
        commonName.append(messageTypeName);
        commonName.append(SEPARATOR);
        commonName.append(messageName.toString());
        commonName.append(SEPARATOR);
        commonName.append(partName);
        commonName.append(SEPARATOR);
        return commonName.toString();
    }
    
    /**
     * Produces the key the map constructor turns into a CustomParamInfo.
     */
    public static String formXpathParamName(QName operation,
                                            int messageType, 
                                            QName messageName,
                                            String partName) {
        StringBuffer name = new StringBuffer(formCommonName(operation,messageType,messageName,partName));
        name.append(XPATH_SUFFIX);
        
        return name.toString();
    }
    
    /**
     * Produces the sibling key that createCustomParameter checks first to mark the part as a type.
     */
    public static String formTypeParamName(QName operation,
                                            int messageType, 
                                            QName messageName,
                                            String partName) {
        StringBuffer name = new StringBuffer(formCommonName(operation,messageType,messageName,partName));
        name.append(TYPE_SUFFIX);
        
        return name.toString();
         }
                                            
    public static String formTypeParamName(CustomParamInfo cParam) {
        QName operation = cParam.getOperationName();
        int messageType = cParam.getMessageType();
        QName messageName = cParam.getMessageName();
        String partName = cParam.getPartName();

        return formTypeParamName(operation,messageType,messageName,partName);
    }                                         
    
    /**
     * Produces the sibling key read when no type key exists, which marks the part as an element.
     */
    public static String formElementParamName(QName operation,
                                            int messageType, 
                                            QName messageName,
                                            String partName) {
                                              
        StringBuffer name = new StringBuffer(formCommonName(operation,messageType,messageName,partName));
        name.append(ELEMENT_SUFFIX);
        
        return name.toString();
    }                                        
    
    public static String formElementParamName(CustomParamInfo info) {
        QName name = info.getOperationName();
        int messageType = info.getMessageType();
        QName messageName = info.getMessageName();
        String partName = info.getPartName(); 
        
        return formElementParamName(name,messageType,messageName,partName); 
    }
    
      /**
       * Splits on ":;:" and always adds the text after the last separator. For "a:;:b:;:" this
       * gives [a, b, ""], and text with no separator gives a one-item list.
       */
      public static List parse(String txt) {
        List tokens = new ArrayList();
        /* used for seperating the tokens in path
           and storing them in a list
        */
        int position = 0;
        int i = 0;
        while (i != -1) {
            String tmp;
            i = txt.indexOf(SEPARATOR,position);
            if (i != -1) {
                tmp = txt.substring(position, i);
                position = i + SEPARATOR.length();
                tokens.add(tmp);
            } 
            else {
                tokens.add(txt.substring(position));
            }
        }
        return tokens;
    }
    
    /**
     * Prints the token list for a sample key, showing the indexes that the *_POS constants rely
     * on.
     */
    public static void main(String[] args) {
        List list = ParamHolder.parse("soap:;:{http://opNS}OpName:;:in:;:{http://messageNS}MessageName:;:partName:;:xpath");
        System.out.println(list);
    }
}
