package com.zallador.xbridge.webservices.handlers;

import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.security.KeyInfo;
import com.zallador.xbridge.security.KeyRetriever;
import com.zallador.xbridge.security.KeyStoreRetrieverImpl;
import com.zallador.xbridge.security.dsig.SignatureTemplate;
import com.zallador.xbridge.security.dsig.SignedSOAPEnvelope;
import com.zallador.xbridge.security.dsig.SignerXTB;
import com.zallador.xbridge.security.util.DOMHelper;

import java.net.URL;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPEnvelope;

/**
 * Signs the SOAP envelope's body with the first key named in the signature template, then makes the
 * signed envelope the current message.
 */
public class SignatureHandler extends SecurityHandler 
{	
    public void invoke(MessageContext msgContext) throws AxisFault 
    {
        try 
        {
            // load SignerXTB
            SignerXTB.getInstance();             
            // retrieve the document to sign
            Message msg;
            // After the pivot the response is signed, before it the request, so one handler serves
            // either flow.
            if(msgContext.getPastPivot())
            {
                msg = msgContext.getResponseMessage();
            }
            else
            {
                msg = msgContext.getRequestMessage();                              
            }            
            
            // load signature template
            URL templateURL = new URL((String)getOptions().get("templateUrl"));
            // The templateUrl option is required here: if it is missing, new URL fails and the
            // failure surfaces as an AxisFault.
            SignatureTemplate template = new SignatureTemplate(templateURL);
            
            // load private key
            // retrieve a reference to the keystore            
            KeyRetriever retriever = new KeyStoreRetrieverImpl(template.getStoreInfo());
            // Only the first key entry in the store info is used; an empty set of entries throws
            // and faults.
            KeyInfo ki = (KeyInfo)template.getStoreInfo().getKeyInfo().values().iterator().next();
            PrivateKey key =(PrivateKey) retriever.getKey(ki.getAlias(),ki.getPassword().toCharArray());
            
            // set the id attribute used
            String idAttribute = "ID"; 
            // store the document in a cache
            boolean isSecure = false;
            // The whole envelope, headers included, is cached, not just the body.
            ByteCache cache = DOMHelper.streamToCache(msg.getSOAPEnvelope().getAsDocument(),null,isSecure);
            // create signed SOAP envelope 
            SignedSOAPEnvelope sEnvelope = new SignedSOAPEnvelope(cache.getInputStream(), idAttribute);
            // create a signature template
            sEnvelope.prepareForSignature();        
            // load certificate from keystore
            X509Certificate certificate = (X509Certificate)retriever.getCertificate(ki.getAlias());                        
            // sign the envelope
            sEnvelope.sign(template.getSignatureMethod(),template.getCanonicalizationMethod(), key, certificate);
            // store the document resulting in a new cache
            cache = DOMHelper.streamToCache(sEnvelope.getDocument(),null,isSecure);            
                        
            // create the xml message to send
            SOAPEnvelope envelope = new SOAPEnvelope(cache.getInputStream());
            // A new Message replaces the current one; the message it was built from is not
            // changed.
            msgContext.setCurrentMessage(new Message(envelope));
        } 
        catch (Exception e) 
        {
            throw AxisFault.makeFault(e);
        }
    }
}
