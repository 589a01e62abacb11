package com.zallador.xbridge.infrastructure;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * InputStreamResolver implementation based on a URL
 */
public class URLInputStreamResolver implements InputStreamResolver {

    /** URL that is used to resolve the input stream. */
    URL url;

    /**
     * Constructs a new URLInputStreamResolver
     * 
     * @param url
     *            a URL
     */
    public URLInputStreamResolver(
        URL url) {
        this.url = url;
    }

    /**
     * Resolves the input stream using the URL passed.
     * 
     * @return a new InputStream
     * @exception IOException
     */
    public InputStream getInputStream() throws IOException {
        // Each call opens a new stream, which the caller must close.
        return url.openStream();
    }

    /**
     * @return a string representation of this object
     */
    public String toString() {
        // The URL text serves as this resolver's description.
        return url.toString();
    }
}
