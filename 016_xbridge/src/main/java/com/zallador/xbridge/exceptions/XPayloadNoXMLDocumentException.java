package com.zallador.xbridge.exceptions;

/**
 * Thrown when an operation attempts to take a <code>Document</code> from a <code>Payload</code>
 * which doesn't have one.
 * 
 */
public class XPayloadNoXMLDocumentException
 extends XException {
    /**
     * Default constructor.
     */
    public XPayloadNoXMLDocumentException() {
        super("Payload with no valid XML Document");
    }

    //===========================================================================
    /**
     * @param id the <code>Message</code> in violation.
     */
    public XPayloadNoXMLDocumentException(String id) {
        // The id is concatenated exactly as given, and a null id appears as the text null.
        super("Message-ID: " + id + "Payload with no valid XML Document");
    }
}
