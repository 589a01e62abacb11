package com.zallador.xbridge.exceptions;

/**
 * This exception is thrown when a <code>Message</code> is expected to contain one 
 * or more payloads, but has no payloads on it, in violation of normal procedures.
 * 
 */
public class XMessageNoContentTypeException
 extends XException {
    //======================================================================================
    /**
     * Constructor for an <code>XMessageNoContentTypeException</code>.
     */
    public XMessageNoContentTypeException() {
        // Fixed text; no constructor accepts an identifier or a cause.
        super("Message No Content-Type");
    }
}
