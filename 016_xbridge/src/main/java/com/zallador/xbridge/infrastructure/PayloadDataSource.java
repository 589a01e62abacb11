/*
 * Static helpers that turn an input stream, resolver, byte array, URL or URL string into a
 * ByteCache. The byte-array and URL overloads open a stream and pass it to the stream overload.
 * Failures come back as XException carrying the cause's text.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

//
// This class is intended to help translate data objects to ByteCache objects;
//

public class PayloadDataSource implements XBridge
{

    public static ByteCache getByteCache(InputStream in)
    throws XException
    {
        try
        {
            // Streams that are in memory or already buffered are passed through as they are; any
            // other stream is wrapped in a BufferedInputStream.
            return new ByteCache(
                (in instanceof ByteArrayInputStream) || (in instanceof BufferedInputStream)
                ? in : new BufferedInputStream(in)) ;
        } 
        catch (Throwable thr) 
        {
            // Catching Throwable turns errors from ByteCache construction into XException too.
            throw new XException("PayloadDataSource.getByteCache: " + thr) ;
        }
    }

    public static ByteCache getByteCache(InputStreamResolver resolver) throws XException
    {
        try {
            return new ByteCache(resolver) ;
        } catch (Throwable thr) {
            throw new XException("PayloadDataSource.getByteCache: " + thr) ;
        }
    }

    public static ByteCache getByteCache(byte[] byteArray)
    throws XException
    {
        return getByteCache(new ByteArrayInputStream(byteArray)) ;
    }


    public static ByteCache getByteCache(URL url)
    throws XException
    {
        try 
        {
            return getByteCache(url.openStream()) ;
        } 
        catch (IOException e) 
        {
            throw new XException("PayloadDataSource.getByteCache(URL): " + e) ;
        }
    }

    public static ByteCache getByteCache(String urlName)
    throws XException
    {
        try 
        {
            // A malformed URL string throws MalformedURLException, a subclass of IOException, so
            // it is caught here as well.
            return getByteCache(new URL(urlName).openStream()) ;
        } 
        catch (IOException e) 
        {
            throw new XException("PayloadDataSource.getByteCache(UrlName): " + e) ;
        }
    }
} // end class PayloadDataSource
