package com.zallador.xbridge.webservices.handlers;

import com.zallador.xbridge.security.encryption.Decryptor;
import com.zallador.xbridge.security.encryption.EncryptionTemplate;

import java.net.URL;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPBodyElement;
import org.apache.axis.message.SOAPEnvelope;
import org.w3c.dom.Document;

/**
 * The <code>DecryptorHandler</code> will decrypt the XML nodes specified in the
 * <code>EncryptionTemplate</code>. The <code>EncryptionTemplate</code> is
 * loaded from the URL given in the handler option <code>templateUrl</code>.
 * 
 */
public class DecryptorHandler extends SecurityHandler
{
	/**
	 * Axis interface method.
	 * 
	 * @param msgContext the request context.
	 */
	public void invoke(MessageContext msgContext) throws AxisFault
	{
		// Without a templateUrl option the message passes through unchanged.
		try
		{            
			// retrieve the document to decrypt
			Message message = msgContext.getCurrentMessage();
			// Only the first body element is read, so any further body elements are not decrypted.
			Document doc = message.getSOAPEnvelope().getFirstBody().getAsDocument();
            
            // read handler's parameter (templateUrl)                       
            String templateUrl = (String)getOptions().get("templateUrl");
            
            // if an encryption template is available
            if(templateUrl != null) {
                
                // load the encryption template from the given URL
                URL templateURL = new URL(templateUrl);
                // The template supplies both the keystore details and the XPath expressions that
                // select the nodes to decrypt. Keystore info is set before init() uses it.
                EncryptionTemplate template = new EncryptionTemplate(templateURL);

                // get decryptor
                Decryptor decryptor = Decryptor.getInstance();                
                // set context information
                decryptor.setKeystoreInfo(template.getStoreInfo());
                // set-up the crypto_base
                decryptor.init();
       
                // decrypt
                decryptor.decrypt(doc,template.getXpathExpressions());
                
                // set decrypted document as new contents of the SOAP message
                SOAPEnvelope envelope = message.getSOAPEnvelope();
                // Clearing first leaves the decrypted element as the only body entry; other body
                // elements are dropped.
                envelope.clearBody();
                envelope.addBodyElement(new SOAPBodyElement(doc.getDocumentElement()));                
            }
		}
		catch(Exception e)
		{
			// Any failure, including a malformed templateUrl or a failed template load, is
			// reported to Axis as an AxisFault.
			throw AxisFault.makeFault(e);
		}
	}
}
