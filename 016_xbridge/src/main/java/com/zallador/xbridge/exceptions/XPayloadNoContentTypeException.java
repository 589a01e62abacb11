package com.zallador.xbridge.exceptions;

/**
 * This exception is thrown when a <code>Payload</code> is expected to contain one or
 * more chunks, but has none.  This is in violation of normal processing procedures.
 * 
 */
public class XPayloadNoContentTypeException
 extends XException {
    //======================================================================================
    /**
     * This exception is thrown when a <code>Payload</code> without a Content-Type is in violation
     *  with the assumption that it should contain one or more chunks, but has none.
     */
    public XPayloadNoContentTypeException() {
        // Fixed text, used when no payload id is available.
        super("Payload with No Content-Type");
    }

    //======================================================================================
    /**
     * This exception is thrown when a <code>Payload</code> without a Content-Type is in violation
     *  with the assumption that it should contain one or more chunks, but has none.
     *
     * @param id the ID of the payload in violation.
     */
    public XPayloadNoContentTypeException(String id) {
        // For id "p1" this gives "Content-ID: p1 Payload with no Content-Type"; a null id appears
        // as the text null.
        super("Content-ID: " + id + " Payload with no Content-Type");
    }
}
