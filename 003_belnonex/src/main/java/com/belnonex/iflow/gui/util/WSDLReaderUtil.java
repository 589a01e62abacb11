/*
 * Reads a WSDL Definition from a URL with a javax.wsdl reader that follows imported documents. If
 * the plain read fails with an HTTP 401 in its IOException cause, the document is fetched again
 * through HTTPBasicAuthUtil, parsed to DOM, and read from that DOM.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.common.DOMUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.w3c.dom.Document;

public class WSDLReaderUtil {
    public static Definition readWSDL(final String pWsdlUrl) throws Exception {
        Definition definition = null;
        try {
            definition = createWSDLReader().readWSDL(pWsdlUrl); 
        } catch (WSDLException e1) {
            Throwable e2 = e1.getTargetException();
            if (!(e2 instanceof IOException)) {
                throw e1; // If the cause is not IOException, it is thrown as it is.
            }
            
            String msg = e2.getMessage();
            // The 401 check only looks for "401" in the IOException message, so other I/O failures
            // are thrown unchanged.
            if (msg == null || msg.indexOf("401") == -1) {
                throw e1; // If the cause is not HTTP 401, it is thrown as it is.
            }
            
            // In case that HTTP 401 occured, the WSDL file is read with Basic Authentication.
            definition = readWSDLWithAuthentication(pWsdlUrl);
        }
        return definition;
    }

    private static WSDLReader createWSDLReader() throws WSDLException {
        final WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        // Verbose output is off; importDocuments on makes the reader follow wsdl:import
        // references.
        reader.setFeature("javax.wsdl.verbose", false);
        reader.setFeature("javax.wsdl.importDocuments", true);
        
        return reader;
    }

    private static Definition readWSDLWithAuthentication(final String pWsdlUrl)
            throws Exception {
        HTTPBasicAuthUtil authUtil = null;
        try {
            authUtil = HTTPBasicAuthUtil.getInstance();
            final InputStream inputStream = authUtil.get(pWsdlUrl);
            final Document wsdlDocument = DOMUtils.parseXMLInputStream(inputStream); 
            final String baseURI = pWsdlUrl.substring(0,
                    pWsdlUrl.lastIndexOf('/') + 1);
            return createWSDLReader().readWSDL(baseURI, wsdlDocument);
        } finally {
            // The connection is released even when parsing or reading fails.
            if (authUtil != null) {
                authUtil.releaseConnection();
            }
        }
    }
}
