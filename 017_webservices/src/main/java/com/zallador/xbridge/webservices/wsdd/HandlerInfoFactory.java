/*
 * Keeps a static registry of four handler templates: signer, verifier, encryptor and decryptor.
 * Each template has one "templateUrl" parameter that starts out null. Every create method returns
 * a clone of a template, never the registered object. The overloads that take a URL then set
 * templateUrl on that copy only. Because all four templates share one parameter list, copying is
 * what stops a URL given for one handler from showing up in the others and in later calls.
 */
package com.zallador.xbridge.webservices.wsdd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerInfoFactory {

    
    public static final String SIGNER_HANDLER_NAME = "SignatureSignerHandler";
    public static final String VERIFIER_HANDLER_NAME = "SignatureVerifierHandler";
    public static final String ENCRYPTOR_HANDLER_NAME = "EncryptorHandler";
    public static final String DECRYPTOR_HANDLER_NAME = "DecryptorHandler";
    
    public static final String SIGNER_HANDLER_CLASS = "com.zallador.xbridge.webservices.handlers.SignatureHandler";
    public static final String VERIFIER_HANDLER_CLASS = "com.zallador.xbridge.webservices.handlers.SignatureVerifyHandler";
    public static final String ENCRYPTOR_HANDLER_CLASS = "com.zallador.xbridge.webservices.handlers.EncryptorHandler";
    public static final String DECRYPTOR_HANDLER_CLASS = "com.zallador.xbridge.webservices.handlers.DecryptorHandler";
    public static final String TEMPLATE_URL_PROP = "templateUrl";
    
    
    /**
     * Maps each handler name constant to its template. The map is filled once when the class
     * loads.
     */
    private static Map _handlers = new HashMap();
    static {
        // This single list and its ParamInfo are passed to all four templates. A value set on it
        // directly would appear in every template.
        List parameters = new ArrayList();
        ParamInfo paramInfo = new ParamInfo(TEMPLATE_URL_PROP,null);
        parameters.add(paramInfo);
        HandlerInfo handlerInfo = new HandlerInfo(SIGNER_HANDLER_NAME,SIGNER_HANDLER_CLASS,parameters);
        _handlers.put(SIGNER_HANDLER_NAME,handlerInfo);
               
        handlerInfo = new HandlerInfo(VERIFIER_HANDLER_NAME,VERIFIER_HANDLER_CLASS,parameters);
        _handlers.put(VERIFIER_HANDLER_NAME,handlerInfo);
        
        handlerInfo = new HandlerInfo(ENCRYPTOR_HANDLER_NAME,ENCRYPTOR_HANDLER_CLASS,parameters);
        _handlers.put(ENCRYPTOR_HANDLER_NAME,handlerInfo);
        
        handlerInfo = new HandlerInfo(DECRYPTOR_HANDLER_NAME,DECRYPTOR_HANDLER_CLASS,parameters);
        _handlers.put(DECRYPTOR_HANDLER_NAME,handlerInfo);
    }
    
    
    /**
     * Only called with the four registered names. An unknown name would get null from the map and
     * fail inside the clone call.
     */
    private static HandlerInfo getCopy(String name) {
        return getCopy((HandlerInfo)_handlers.get(name));
    }
    
    /**
     * Turns the checked CloneNotSupportedException from clone into a null return, so the create
     * methods declare no exceptions.
     */
    private static HandlerInfo getCopy(HandlerInfo info) {
        try {
            return (HandlerInfo)info.clone();
        }
        catch(CloneNotSupportedException e) {
            return null;
        }
    }
    
    /**
     * If the handler has no templateUrl parameter, the WSDDException is swallowed and the handler
     * is left as it was. Copies made from the registry always have that parameter.
     */
    private static void setTemplateUrl(HandlerInfo info,String templateUrl) {
        ParamInfo paramInfo;
        try {
            paramInfo = info.getParameter(TEMPLATE_URL_PROP);
            paramInfo.setValue(templateUrl);
        }
        catch(WSDDException e) {
           
        } 
    }
    
    public static HandlerInfo createSigner() {
        return getCopy(SIGNER_HANDLER_NAME);
    }
    
    /**
     * For example, createSigner(url) returns a fresh signer whose templateUrl equals url, while
     * the registry's signer keeps null.
     */
    public static HandlerInfo createSigner(String templateUrl) {
        HandlerInfo info = createSigner();
        setTemplateUrl(info,templateUrl);
        return info;
    }
    
    public static HandlerInfo createVerifier() {
        return getCopy(VERIFIER_HANDLER_NAME);
    }
    
     public static HandlerInfo createVerifier(String templateUrl) {
        HandlerInfo info = createVerifier();
        setTemplateUrl(info,templateUrl);
        return info;
    }
    
    public static HandlerInfo createEncryptor(String templateUrl) {
        HandlerInfo info = createEncryptor();
        setTemplateUrl(info,templateUrl);
        return info;
    }
    
    public static HandlerInfo createEncryptor() {
        return getCopy(ENCRYPTOR_HANDLER_NAME);
    }
    
    public static HandlerInfo createDecryptor() {
        return getCopy(DECRYPTOR_HANDLER_NAME);
    }
    
    public static HandlerInfo createDecryptor(String templateUrl) {
        HandlerInfo info = createDecryptor();
        setTemplateUrl(info,templateUrl);
        return info;
    }
}
