package com.belnonex.iflow.common;

import java.io.UnsupportedEncodingException;

/**
 * This is the class implementing the URLDecoder. This class is a wrapper for the URLDecoder class in Java
 */
public class URLDecoder 
{
    /** 
     * @param s, String to be decoded.
     * @param enc, encoding to be used.
     * 
	 */
    public static String decode(String s, String enc) throws UnsupportedEncodingException
    {
        // Delegates to java.net.URLDecoder; "+" decodes to a space, and an unsupported enc throws
        // UnsupportedEncodingException.
        return java.net.URLDecoder.decode(s, enc);
    } // decode
}
