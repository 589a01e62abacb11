/*
 * Checks the XML signature on a SOAP message inside an Axis chain: it takes the response once past
 * the pivot and the request before, optionally builds signature settings from the templateUrl
 * option, and lets the signer verify the envelope document. Two status properties decide the
 * outcome, and every failure leaves as an AxisFault.
 */
package com.zallador.xbridge.webservices.handlers;

import com.zallador.xbridge.security.MediatorSecurityException;
import com.zallador.xbridge.security.dsig.SignatureInfo;
import com.zallador.xbridge.security.dsig.SignatureTemplate;
import com.zallador.xbridge.security.dsig.SignerXTB;

import java.net.URL;
import java.util.Properties;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;

public class SignatureVerifyHandler extends SecurityHandler 
{
    public void invoke(MessageContext msgContext) throws AxisFault 
    {
        boolean signatureIsOk = true;
        boolean signatureCanBeTrusted = true;
        try 
        {
            Message msg = msgContext.getRequestMessage();
            // The request assigned above is only a starting value; past the pivot the response is
            // checked instead.
            if(msgContext.getPastPivot())
            {
                msg = msgContext.getResponseMessage();
            }
            else
            {
                msg = msgContext.getRequestMessage();                              
            }
            // load SignerXTB
            SignerXTB signer = SignerXTB.getInstance();             
              
            // load signature template
            String templateUrlStr = (String)getOptions().get("templateUrl");
            SignatureInfo signatureInfo = null;
            
            // A null or blank templateUrl leaves signatureInfo null, and verify then receives
            // null.
            if(templateUrlStr != null && (templateUrlStr.trim().length() != 0)){
	            URL templateURL = new URL(templateUrlStr);
	            SignatureTemplate template = new SignatureTemplate(templateURL);
	            signatureInfo = new SignatureInfo(template);
            }
            
            // verify the signature
            Properties status = signer.verify(msg.getSOAPEnvelope().getAsDocument(), signatureInfo);
            
            // Boolean.valueOf ignores case, so a missing status or any value except true means
            // failure.
            signatureIsOk = Boolean.valueOf(status.getProperty("xbd.verifier.status.core")).booleanValue();
            signatureCanBeTrusted = Boolean.valueOf(status.getProperty("xbd.verifier.status.sign")).booleanValue();
        } 
        catch (Exception e) 
        {
            throw AxisFault.makeFault(e);
        }
        
        if(!(signatureIsOk && signatureCanBeTrusted))
        {
            throw AxisFault.makeFault(new MediatorSecurityException("Unable to verify the signed document"));
        }
    }
}
