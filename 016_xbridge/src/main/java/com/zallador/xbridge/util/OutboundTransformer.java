/*
 * Produces an outbound message body, optionally passed through an XSLT stylesheet. transform picks
 * the stylesheet and result content type from message properties or from the caller's defaults. It
 * loads compiled Templates through StylesheetResource, passes the message's String properties as
 * stylesheet parameters, and writes the output into a new ByteCache. When no transformation
 * applies, it returns the original payload cache or null. isTransformed and
 * getResultingContentType report state left on this instance by earlier transform calls.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.infrastructure.ByteCache;
import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.resource.StylesheetResource;

import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OutboundTransformer
{
    /**
     * Stays null until a transform call sets it; a call that sets nothing keeps the earlier value.
     */
    private String resultingContentType = null;
    private boolean _isTransformed;

    public boolean isTransformed()
    {
        return (_isTransformed);
    }

    /**
     * Convenience overload that returns the original payload cache when nothing is transformed.
     */
    public ByteCache transform(Message pMessage, String pDefaultStylesheet,
                               String pDefaultResultingContentType)
        throws XException
    {
        return (transform( pMessage, pDefaultStylesheet, pDefaultResultingContentType, true ));
    }

    public ByteCache transform( Message pMessage, String pDefaultStylesheet,
                                String pDefaultResultingContentType, boolean pGetOriginalContent )
        throws XException
    {
        ByteCache byteCache = null;
        boolean isTransformNeeded = true;
        URL url = pMessage.getURL();
        // Both override properties are removed before they are checked, so they are consumed even
        // when only one is present and therefore ignored.
        String pSSheet = (String)pMessage.removeProperty(
            "xbd.outbound.transformation.stylesheet" );
        String pSResultingContentType = (String)pMessage.
            removeProperty( "xbd.outbound.transformation.content.type" );
        // Message overrides apply only as a pair: a stylesheet without a content type falls back
        // to both defaults.
        if ( pSSheet != null && pSResultingContentType != null )
        {
            pDefaultStylesheet = pSSheet;
            pDefaultResultingContentType = pSResultingContentType;
        }
        else
        {
            // Without a complete pair from either source, no transformation is done.
            if ( pDefaultStylesheet == null || pDefaultResultingContentType ==
                 null )
            {
                isTransformNeeded = false;
            }
        }
        if ( isTransformNeeded )
        {
            boolean cache = true;
            String propCache = (String)pMessage.getProperty( "xbd.resource.cache" );
            // Only the exact string "false" turns caching off; "FALSE" or any other value leaves
            // it on.
            if ( propCache != null && "false".equals( propCache ) )
            {
                cache = false;
            }
            StylesheetResource ssRes = null;
            // When the message has a URL, that URL is passed along with the stylesheet name to the
            // lookup.
            if ( url == null )
            {
                ssRes = StylesheetResource.getResource( pDefaultStylesheet, cache );
            }
            else
            {
                ssRes = StylesheetResource.getResource( url, pDefaultStylesheet,
                    cache );
            }
            javax.xml.transform.Templates templates = (javax.xml.transform.
                Templates)ssRes.getContent();
            javax.xml.transform.Transformer transformer;
            try
            {
                // A new Transformer is made per call, because JAXP Templates may be shared but a
                // Transformer is not thread-safe.
                transformer = templates.newTransformer();
            }
            catch ( javax.xml.transform.TransformerConfigurationException ex )
            {
                throw new XException(
                    "OutboundTransformer: TransformerConfigurationException: " +
                    ex.toString() );
            }
            // The override properties removed above are not passed; entries with non-String keys
            // or values are skipped, while others such as "xbd.resource.cache" become stylesheet
            // parameters of the same name.
            Set entrySet = pMessage.getProperties().entrySet();
            javax.xml.transform.Source source = null;
            for ( Iterator iter = entrySet.iterator(); iter.hasNext(); )
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Object value = entry.getValue();
                Object key = entry.getKey();
                if ( value instanceof String && key instanceof String )
                {
                    transformer.setParameter( key.toString(), value.toString() );
                }
            }
            java.io.InputStream inStream = null;
            java.io.OutputStream outStream = null;
            try
            {
                // A DOM payload is transformed directly as a node; any other payload is read as a
                // byte stream.
                if ( pMessage.isPayloadDocument() )
                {
                    source = new javax.xml.transform.dom.DOMSource(
                        (org.w3c.dom.Node)pMessage.getPayload() );
                }
                else
                {
                    inStream = pMessage.getPayloadByteStream();
                    source = new javax.xml.transform.stream.StreamSource(
                        inStream );
                }
                byteCache = new ByteCache();
                outStream = byteCache.getOutputStream();
                javax.xml.transform.Result result = new javax.xml.transform.
                    stream.StreamResult( outStream );
                try
                {
                    transformer.transform( source, result );
                }
                catch ( javax.xml.transform.TransformerException ex )
                {
                    throw new XException(
                        "OutboundTransformer: TransformerException: " +
                        ex.toString() );
                }
            }
            finally
            {
                // Both streams are closed on success or failure, and errors from close are
                // swallowed so they cannot replace the XException.
                try
                {
                    if ( inStream != null )
                    {
                        inStream.close();
                    }
                    if ( outStream != null )
                    {
                        outStream.close();
                    }
                }
                catch ( Exception e )
                {}
            }
            // Updated only after a successful transform; an exception leaves both fields
            // unchanged.
            resultingContentType = pDefaultResultingContentType;
            _isTransformed = true;
        }
        else
        {
            // The alternate content type is consumed and used only when no transformation runs.
            pSResultingContentType = (String)pMessage.removeProperty(
                "xbd.outbound.alternate.content.type" );
            if ( pSResultingContentType != null )
            {
                resultingContentType = pSResultingContentType;
            }
            // Passing false returns null, so callers that only need the content type skip reading
            // the payload.
            byteCache = ( pGetOriginalContent )
                ? pMessage.getPayloadByteCache()
                : null;
        }
        return ( byteCache );
    }

    public String getResultingContentType()
    {
        return resultingContentType;
    }
}
