package com.belnonex.iflow.common;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * This is the class implementing the URLEncoder. This class is a wrapper for the URLEncoder class in Java
 */
public class URLEncoder 
{
    static BitSet dontNeedEncoding;
    static final int caseDiff = ('a' - 'A');

    
    /** 
     * @param s, String to be encoded.
     * @param enc, encoding to be used.
     */
    public static String encode(String s, String enc) throws UnsupportedEncodingException
    {
        // Delegates to java.net.URLEncoder, which encodes a space as "+" and throws
        // UnsupportedEncodingException for an unsupported enc.
        return java.net.URLEncoder.encode(s, enc);
    } // encode
}
