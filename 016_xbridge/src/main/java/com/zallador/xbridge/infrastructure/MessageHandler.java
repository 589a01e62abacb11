/*
 * Static helpers for converting between XML text and DOM. The compile overloads turn a byte array
 * or URL into an InputStream and all lead into one stream-based Xerces parse. The stream and
 * streamToCache overloads all lead into one JAXP Transformer that writes a Source into a
 * ByteCache. Parse failures are logged and rethrown as XException subtypes, while serialization
 * failures are logged and give an empty or partial result instead of an exception.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.DocumentNotFoundException;
import com.zallador.xbridge.exceptions.DocumentParseException;
import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.XBridgeLog;
import com.zallador.xbridge.util.XBridgeLogPriority;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public abstract class MessageHandler
{
    /**
     * Shared by every static method for error and warning logging.
     */
    private static XBridgeLog logger = new XBridgeLog();

    /**
     * compile
     *
     * @param in InputStream
     * @param encoding String
     * @throws DocumentParseException
     * @return Document
     */
    public static Document compile(InputStream in, String encoding)
            throws XException
    {
        Document doc = null;
        DOMParser parser;

        // A new parser is built on each call, so calls share no parser state.
        parser = new org.apache.xerces.parsers.DOMParser();
        try {
            // Turned off before parsing so external entities and external DTDs are left
            // unresolved; a parser that rejects any of these features ends compile with an
            // XException.
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException fe) {
            // the parser cannot be configured to leave external entities unresolved
            logger.log(XBridgeLogPriority.ERROR,
                    "MessageHandler.compile parser configuration", fe);
            throw new XException(
                    "Parser configuration exception ", fe);
        }
        try {
            InputSource is;

            is = new InputSource(in);
            // With a null encoding the parser works out the encoding from the stream itself.
            if (encoding != null) {
                is.setEncoding(encoding);
            }
            parser.parse(is);
        } catch (SAXException saxe) {
            // Both SAX branches throw DocumentParseException; the subtype check only changes the
            // log text and the exception message.
            if (saxe instanceof SAXParseException) {
                logger.log(XBridgeLogPriority.ERROR,"MessageHandler.compile SAXParseException",saxe);
                throw new DocumentParseException("SAXParseException", saxe,
                                                 null, null);
            }
            else {
                logger.log(XBridgeLogPriority.ERROR,"MessageHandler.compile SAXException",saxe);
                throw new DocumentParseException(
                        "Document parse exception ", saxe, null, null);
            }
        } catch (IOException e) {
            // I/O failures while reading map to DocumentNotFoundException, and any other exception
            // to a plain XException.
            logger.log(XBridgeLogPriority.ERROR,
                           "MessageHandler.compile IOException", e);
            throw new DocumentNotFoundException(
                    "Document not found exception ", e, null, null);
        } catch (Exception ex) {
            logger.log(XBridgeLogPriority.ERROR,
                    "MessageHandler.compile Exception", ex);
            throw new XException(
                    "Document not found exception ", ex);
        }
        // Reached only after parse returns normally, so the document is read only from a
        // successful parse.
        doc = parser.getDocument();
        return doc;
    }

    /**
     * compile
     *
     * @param bytes byte[]
     * @param encoding String
     * @throws DocumentParseException
     * @return Document
     */
    public static Document compile(byte[] bytes, String encoding)
            throws XException
    {
        // Delegates to the stream version, so errors map the same way and a null encoding lets the
        // parser detect it.
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);

        return compile(is, encoding);
    } // end compile( byte[], encoding )

    /**
     * compile
     *
     * @param url URL
     * @param encoding String
     * @throws DocumentParseException
     * @return Document
     */
    public static Document compile(URL url, String encoding)
            throws XException
    {
        URLConnection connection;

        connection = null;
        try {
            InputStream in;

            // Exceptions from the stream version pass straight through; only an IOException from
            // opening the connection or getting its stream is caught here.
            connection = url.openConnection();
            in = connection.getInputStream();
            return compile(in, encoding);
        } catch (IOException e) {
            // Builds a readable location for the message: the protocol with ://, the host plus a
            // colon, the port plus a slash only when set explicitly (getPort gives -1 otherwise),
            // the path forced to end in a slash, then getFile, which holds the path again together
            // with any query.
            StringBuffer urlBuffer = new StringBuffer(url.getProtocol() +
                                                      "://");

            if (url.getHost() != null) {
                urlBuffer.append(url.getHost() + ":");
            }
            if (url.getPort() != -1) {
                urlBuffer.append(url.getPort() + "/");
            }
            {
                String path = url.getPath();

                if (path != null) {
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    urlBuffer.append(path);
                }
            }
            urlBuffer.append(url.getFile());
            throw new DocumentNotFoundException(
                    "URL " + urlBuffer.toString() + " not found ", e, null,
                    null);
        }
    } // end compile( URL )

   /*
    *  Returns a byte array containing the XML document starting with the
    *  node passed to this method.
    */

    public static byte[] stream (Node aNode, String encoding)
    {
        return stream(aNode, encoding, false);
    }

    public static byte[] stream (Node aNode, String encoding, boolean indent)
    {
        try {
            // Returns null instead of throwing when the cache cannot be turned into bytes, so
            // callers must check for null.
            return streamToCache(aNode, encoding, indent).toByteArray();
        } catch (XException xe) {
            logger.log(XBridgeLogPriority.WARN,"ERROR in streaming Document to bytes:",xe);
        }
        return null;
    }

    public static ByteCache streamToCache(Node aNode, String encoding)
    {
        return streamToCache(aNode, encoding, false);
    }

    public static ByteCache streamToCache (Node aNode, String encoding, boolean indent)
    {
        return streamToCache(new DOMSource(aNode), encoding, indent);
    }

    public static ByteCache streamToCache (Source aSource, String encoding, boolean indent)
    {
        // Uses an identity transformer, so the source is copied unchanged to the output; the XML
        // declaration is always written, and a null encoding means utf-8.
        ByteCache    baos = new ByteCache();
        OutputStream os   = null;
        try 
        {
            os  = baos.getOutputStream();
            StreamResult xResult = new StreamResult(os);
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding==null?"utf-8":encoding);
            transformer.transform(aSource, xResult);
        } catch (TransformerConfigurationException e1) {
            // Transformer failures are only logged; the cache is returned anyway and may be empty
            // or hold partial output.
            logger.log(XBridgeLogPriority.WARN,"ERROR in setting up a transformer to format the aggregated result tree:",e1);
        } catch (TransformerException e2) {
            logger.log(XBridgeLogPriority.WARN,"ERROR in formatting aggregated result tree:",e2);
        } finally {
            // Closing in finally completes the stream before the cache is returned, even after a
            // failed transform.
            if (os != null) 
            {
                try
                {
                    os.close();
                }
                catch (java.io.IOException ie)
                {
                        logger.log(XBridgeLogPriority.WARN,"ERROR closing byte cache stream:",ie);
                }
            }
        }
        return baos;
    }
} // end class MessageHandler
