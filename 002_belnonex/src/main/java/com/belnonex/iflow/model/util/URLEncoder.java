package com.belnonex.iflow.model.util;

import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Utility class to compute the URL encoding for a string.
 */
public class URLEncoder {

    static BitSet dontNeedEncoding;
    static final int caseDiff = ('a' - 'A');

    /**
     * Encode a string.
     * @param s the string to be encoded
     * @param enc the character encoding to use for URL encoding.
     * @return the encoded version of the string
     * @throws UnsupportedEncodingException if the encoding is not supported.
     */
    public static String encode(String s, String enc)
            throws UnsupportedEncodingException {
       // Delegates to java.net.URLEncoder, which turns spaces into '+' and rejects unknown
       // encoding names.
       return java.net.URLEncoder.encode(s, enc);
    }
}
