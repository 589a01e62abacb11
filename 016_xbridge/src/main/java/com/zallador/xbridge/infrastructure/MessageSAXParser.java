package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.XMLEncodingChecker;

import java.io.InputStream;

/**
 * Determines the text encoding of an XML stream held in a ByteCache.
 */
public class MessageSAXParser implements XBridge {
    
    /**
     * Reads the encoding declaration from the XML content of the input cache.
     * Returns "UTF-8" when no encoding could be determined.
     */
	public static String parseAndGetEncoding(ByteCache cache) throws XException {
	    
		// read input stream and capture encoding declaration if any 
	    String encoding = null;
		// use the XMLEncodingChecker
        try {
            // Only Errors are caught around the checker; in that case detection gives up and the
            // method falls back to UTF-8.
            XMLEncodingChecker checker = new XMLEncodingChecker();
            InputStream istream = null;
            try {
                istream = cache.getInputStream();			   
                encoding = checker.getEncodingFromStream(istream);
            } finally {
                if (istream != null) {
                    try {
                        // A close failure is ignored so it cannot replace a detected encoding.
                        istream.close();
                    } catch(Exception e) {
                    }
                }
            }
        } catch(Error err) {
            // if for any reason the encoding checker could not be used,
            // fall back to the default encoding.
        }
        // UTF-8 is the default when no declaration was found.
        return (encoding == null ? "UTF-8" : encoding);
    } 
}
