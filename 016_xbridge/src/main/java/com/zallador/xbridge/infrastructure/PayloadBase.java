/*
 * Holds the MIME headers and parsed content type shared by single and multipart payloads, and
 * declares the operations each kind must implement. Headers live in an InternetHeaders object. The
 * Content-ID header is stored wrapped in angle brackets and handed back unwrapped. The content
 * type is kept both as a parsed ContentType and as a header, and setContentTypeHeader copies the
 * parsed form back into the header before output. setPayload goes through setPayloadData, which
 * fills an empty single payload, replaces or adds a part, or wraps this payload and the new data
 * in a new MultipartPayload. Custom serialization and clone both copy the headers and the content
 * type.
 */
package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.MimeUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/******************************************************************************
 * This class is the base class for the Payload and MultipartPayload classes.
 *
 ******************************************************************************/

public abstract class PayloadBase implements Serializable, Cloneable, MimeUtil
{


    // Counter used to generate content ids
    private static int _index = 0 ;

    /**
     * Backs the Message-ID, Content-ID, Content-Type and Content-Length headers; setHeaders and
     * the two-argument constructor store the caller's object itself.
     */
    protected InternetHeaders   _headers ;
    /**
     * Parsed content type that getContentType and getCharSet read; it can differ from the
     * Content-Type header until setContentTypeHeader writes it back, for example after setCharSet.
     */
    protected ContentType       _contentType ;

    protected PayloadBase()
    {
        // An empty header set is created at once so setMessageID and setContentID can be called
        // straight after construction.
        _headers = new javax.mail.internet.InternetHeaders() ;
    }

    protected PayloadBase(String messageID, InternetHeaders headers)
    {
        _headers = headers ;
        setMessageID(messageID) ;
        String contentType = _headers.getHeader("Content-Type", null) ;
        // If parsing fails, the Content-Type header stays as received while getContentType and
        // getCharSet return null.
        try
        {
            setContentType(contentType) ;
        }
        catch (XException deferredException)
        {
            //
            // Ignored - an invalid content type leaves _contentType unset.
        }
    }

    public InternetHeaders getHeaders()
    {
        // Returns the live header object, so a caller's changes show up in this payload's output.
        return _headers ;
    }


    public String getHeader(String name)
    {
        // With a null delimiter JavaMail returns only the first value of a repeated header, or
        // null if the header is absent.
        return _headers.getHeader(name, null) ;
    }

    public void setHeaders(InternetHeaders headers)
    {
        _headers = headers ;
    }

    public void setHeader(String name, String value)
    {
        _headers.setHeader(name, value) ;
    }


    public PayloadBase setPayload(String contentId, String contentType, ByteCache byteCache)
    throws XException
    {
        return setPayloadData(contentId, contentType, byteCache) ;
    }


    public PayloadBase setPayload(String contentId, String contentType, org.w3c.dom.Document document)
    throws XException
    {
        // Defaulting to application/xml makes setContent treat the document as XML.
        if (contentType == null)
            contentType = "application/xml" ;

        return setPayloadData(contentId, contentType, document) ;
    }


    //
    //  setPayloadData is called by both of the public setPayload methods.
    //

    private PayloadBase setPayloadData(String contentId, String contentType, Object dataObject)
    throws XException
    {

        // An empty single payload is filled in place and returned as itself. The type is set
        // before the content because setContent reads it to decide whether to detect an XML
        // charset.
        if (isEmpty() && ! isMultipart())
        {
            Payload singlePayload = (Payload) this ;

            if (contentType != null)
                singlePayload.setContentType(contentType);
            if (contentId != null)
                singlePayload.setContentID(contentId) ;

            singlePayload.setContent(dataObject, true) ;

            return this ;
        }

        PayloadBase payloadBase ;

        // Without a CID the current payload is the target, so a null CID updates existing content
        // rather than adding a part.
        if (contentId != null)
            payloadBase = getPayloadByCID(contentId) ;
        else
            payloadBase = getCurrentPayload() ;

        if (payloadBase != null)
        {
            // A CID that matches a multipart does not replace it; the data become a new part
            // inside it.
            if (payloadBase.isMultipart())
            {
                MultipartPayload multipart = (MultipartPayload) payloadBase ;
                Payload singlePayload = new Payload(contentId, contentType, dataObject) ;
                multipart.addPayload(singlePayload) ;
            }
            else
            {
                // Just set the new value
                Payload singlePayload = (Payload) payloadBase ;

                // Only the type and content change; the part keeps its Content-ID and other
                // headers.
                if (contentType != null)
                    singlePayload.setContentType(contentType) ;

                singlePayload.setContent(dataObject, true) ;
            }

            return this ;
        }

        // payloadBase == null which means that the new data have a different CID

        Payload newPayload = new Payload(contentId, contentType, dataObject) ;

        // A multipart root just gains the part, and the returned object is this one.
        if (isMultipart())
        {
            MultipartPayload multipart = (MultipartPayload) this ;
            multipart.addPayload(newPayload) ;
            return multipart ;
        }

        // This single payload and the new one become the parts of a new
        // multipart payload, which takes over the message id.

        MultipartPayload multipartData = new MultipartPayload() ;

        // The new multipart takes this payload's message id, and the new part gets it too, so
        // generated CIDs and headers stay tied to one message.
        String messageID = getMessageID() ;
        multipartData.setMessageID(messageID) ;
        multipartData.addPayload(this) ;
        multipartData.addPayload(newPayload) ;
        newPayload.setMessageID(messageID) ;

        String currentCID = getContentID() ;

        // The XML part becomes current, and an existing XML part wins. Example: existing CID "a"
        // is text/plain and new CID "b" is application/xml, so the parts are [a, b] with b
        // current. If neither is XML, a stays current.
        if (isContentTypeXML(getContentType()))
            multipartData.setCurrentPayload(currentCID) ;
        else if (isContentTypeXML(newPayload.getContentType()))
            multipartData.setCurrentPayload(contentId) ;
        else
            multipartData.setCurrentPayload(currentCID) ;

        return multipartData ;
    }


    public void setMessageID(String messageId)
    {
        _headers.setHeader("Message-ID", messageId) ;
    }


    public String getMessageID()
    {
        return _headers.getHeader("Message-ID", null) ;
    }


    public String getContentID()
    {
        String contentId = _headers.getHeader("Content-ID", null) ;
        // A stored "<abc>" comes back as "abc".
        return contentId != null ? getDecodedContentID(contentId) : null ;
    }


    public static final String getEncodedContentID(String contentId)
    {
        // Example: "abc" becomes "<abc>" and null stays null. Input is taken as unwrapped, so
        // "<abc>" would become "<<abc>>".
        return contentId != null ? '<' + contentId + '>' : null ;
    }


    public static final String getDecodedContentID(String contentId)
    {
        // if there is no < at beginning and > at end then the contentId is NOT
        // encoded and so is returned directly

        return (contentId == null || ! contentId.startsWith("<") || ! contentId.endsWith(">"))
            ? contentId
            : contentId.substring(1, contentId.length() -1) ;
    }

    public void setContentID(String contentId)
    {
        // All content ids are stored encoded.
        _headers.setHeader("Content-ID", getEncodedContentID(contentId)) ;
    }


    public String getCurrentContentID()
    {
        // For a single payload the current payload is the payload itself.
        return getCurrentPayload().getContentID() ;
    }


    public Enumeration getMimeHeaders()
    {
        // The Content-Type header is refreshed first so that a charset set through setCharSet
        // appears in the returned headers.
        setContentTypeHeader() ;

        if ( ! isMultipart())
        {
            // DOM content has no byte length until it is serialized, so a placeholder value is
            // written instead.
            if ( ! isContentByteArray())
                _headers.setHeader("Content-Length", "unknown - DOM document") ;
            else
            {
                try
                {
                    setContentLengthHeader(getByteCache().getCachedByteCount()) ;
                } 
                catch (XException xex) 
                {
                    // The failure is turned into an unchecked exception because this method
                    // declares no checked ones.
                    throw new IllegalStateException("error getting payload size") ;
                }
            }
        } 
        else 
        {
            try {
                // The whole multipart body is rendered through getContents only to measure its
                // length.
                setContentLengthHeader(getContents().getCachedByteCount()) ;
            } 
            catch (XException xex) 
            {
                throw new IllegalStateException("error getting payload size") ;
            }
        }

        // getAllHeaders yields Header objects, not raw header lines.
        return _headers.getAllHeaders() ;
    }


    public void setPayloadContentType(String contentType)
    throws XException
    {
        // Acts on the current part, which for a multipart is not this object.
        getCurrentPayload().setContentType(contentType);
    }


    public void setContentType(String contentTypeParm)
    throws XException
    {
        try
        {
            // Parsing happens before the header is written, so an unparsable type leaves both the
            // field and the header unchanged.
            _contentType = new ContentType(contentTypeParm) ;
            _headers.setHeader("Content-Type", contentTypeParm) ;
        } 
        catch (javax.mail.internet.ParseException e) 
        {
            throw new XException("Payload.setContentType(" + contentTypeParm
                + "): " + e) ;
        }
    }


    public String getContentType()
    {
        // Returns the re-rendered parsed form, so it can differ in formatting from the header text
        // and includes any charset added later.
        return _contentType == null ? null : _contentType.toString() ;
    }


    public String getContentType(String contentID)
    throws XException
    {
        PayloadBase newPayload = getPayloadByCID(contentID);
        // null when no part has that CID.
        return newPayload == null ? null : newPayload.getContentType() ;
    }


    public static boolean isContentTypeXML(String contentType)
    {
        if (contentType == null)
            return false ;

        try
        {
            ContentType ct = new ContentType(contentType) ;
            // Example: "text/xml; charset=UTF-8" and "application/soap+xml" give true;
            // "text/plain", null and unparsable strings give false.
            if (ct.match("application/xml") || ct.match("text/xml")
                || ct.getSubType().endsWith("+xml"))
                return true;
        } 
        catch (javax.mail.internet.ParseException e) 
        {
        }

        return false ;
    }


    protected static boolean isContentTypeTEXT(String contentType)
    {
        if (contentType == null)
            return false ;

        try 
        {
            ContentType ct = new ContentType(contentType) ;
            // Only the primary type is checked, so "text/html" and "text/plain" both give true.
            return "text".equals(ct.getPrimaryType()) ;
        } 
        catch (javax.mail.internet.ParseException e) 
        {
        }

        return false ;
    }


    //
    // Protected methods
    //

    protected String generateContentID()
    {
        // Generated ids look like "/<messageID>/<n>/"; message id M1 with counter 7 gives
        // "/M1/7/".
        String messageID = getMessageID() ;

        if (messageID == null)
            messageID = "UnknownMessageID" ;

        int index ;
        // Locking on the class keeps payloads created concurrently from reading the same counter
        // value; the counter is shared by all instances.
        synchronized (PayloadBase.class)
        {
            index = _index++ ;
        }
        return new String("/" + messageID + '/' + Integer.toString(index)) + '/' ;
    }



    /*
     * Makes a MimeBodyPart instance from this payload
     * and adds it to the specified multipart.
     */
    protected void addMimeBodyPart(MimeMultipart multipart)
    throws XException
    {
        try
        {
            // For DOM content, getByteCache serializes the document into a new cache.
            ByteCache byteCache = getByteCache() ;
            // The headers are updated before the MimeBodyPart is built, because the part is
            // constructed from _headers.
            setContentLengthHeader(byteCache.getCachedByteCount()) ;
            setContentTypeHeader() ;

            String contentType = getContentType();
            String fileName = null;

            // The content type's "name" parameter becomes the part's file name and the data source
            // name.
            if (_contentType != null)
                fileName = _contentType.getParameter("name");
            ByteCacheDataSource dsource = new ByteCacheDataSource(contentType, fileName, byteCache);

            // The body is passed as null here because the DataHandler set below supplies it.
            MimeBodyPart aPart = new MimeBodyPart(_headers, null) ;

            if (fileName != null)
                aPart.setFileName(fileName);

            aPart.setDataHandler(new DataHandler(dsource)) ;

            multipart.addBodyPart(aPart) ;
        } 
        catch (MessagingException e) 
        {
            throw new XException("Payload.getMimeMultipart: " + e) ;
        }
    }

    /**
     *  This method sets the value for the Content-Length header of this
     *  Payload.
     */
    protected void setContentLengthHeader(int length)
    {
        // Replaces any earlier Content-Length value.
        _headers.setHeader("Content-Length", Integer.toString(length));
    }

    protected void setContentTypeHeader()
    {
       if (_contentType != null)
           _headers.setHeader("Content-Type", _contentType.toString()) ;
    }


    public String getCharSet()
    {
        // null when there is no parsed type or it has no charset parameter.
        return _contentType == null ? null : _contentType.getParameter("charset") ;
    }

    public void setCharSet(String charSet)
    throws XException
    {
        // The charset lives on the parsed type, so a type must exist first; the header picks it up
        // only at the next setContentTypeHeader.
        if (_contentType == null)
            throw new XException("cannot set encoding - no content type declared") ;

        _contentType.setParameter("charset", charSet) ;
    }

    /**
     * setPayloadContentType, getCurrentContentID and the null-CID branch of setPayloadData all act
     * on this result.
     */
    public abstract Payload getCurrentPayload() ;

    public abstract void setCurrentContentID(String contentID)
        throws XException ;

    /**
     * Must return null when no part matches; setPayloadData relies on that to add a new part.
     */
    public abstract PayloadBase getPayloadByCID(String contentID) ;

    public abstract boolean isContentByteArray() ;

    public abstract InputStream getInputStream()
        throws XException ;

    public abstract InputStream getInputStream(String contentID)
        throws XException ;

    public abstract org.w3c.dom.Document getDocumentContent()
        throws XException ;

    public abstract ByteCache getByteCache()
        throws XException ;

    public abstract boolean isEmpty() ;

    public abstract boolean isMultipart();

    public abstract int getContentLength()
        throws XException ;

    public abstract long getPayloadSize()
        throws XException ;

    public abstract String getCurrentCharSet() ;

    public abstract String getCurrentContentType() ;

    protected abstract void validate()
        throws XException ;

    public abstract PayloadBase removeContent(String contentID) ;

    public abstract MimeMultipart getMimeMultipart(boolean relatedFlag)
        throws XException ;

    public abstract MimeMultipart getMimeMultipart(boolean relatedFlag, String distributionLevel)
        throws XException ;
    
    public abstract Iterator iterator() ;

    protected abstract void writeTo(LineOutputStream out)
        throws XException ;

    public abstract ByteCache getContents()
        throws XException ;

    public abstract String getBoundary() ;

    public abstract ByteCache getContents(String contentID) 
        throws XException ;


    // serialize

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Header lines are counted first because readObject needs the count before it reads them.
        int count = 0;
        // headers
        Enumeration hdrs = _headers.getAllHeaderLines();
        while (hdrs.hasMoreElements()) {
            hdrs.nextElement();
            count += 1;
        }
        out.writeInt(count);

        hdrs = _headers.getAllHeaderLines();
        while (hdrs.hasMoreElements())
            out.writeObject((String)hdrs.nextElement());
        // The content type is written as a string, or null, after the header lines.
        if (_contentType != null)
            out.writeObject(_contentType.toString());
        else
            out.writeObject(null);
    }


    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Deserialization does not run this class's constructors, so the header set may need
        // creating here.
        if (_headers == null)
            _headers = new javax.mail.internet.InternetHeaders();
        int n = in.readInt();
        for (int i = 0; i < n; i += 1)
            _headers.addHeaderLine((String)in.readObject());
        String contentType = (String)in.readObject();
        if (contentType != null) {
            try {
                // The type is parsed again from its string form; the header lines were already
                // restored above.
                _contentType = new ContentType(contentType);
            } catch (ParseException xex) {
                throw new IOException("error deserializing content type");
            }
        }
    }


    protected Object clone() throws CloneNotSupportedException {

        PayloadBase c = null;
        c = (PayloadBase)super.clone();

        // The clone gets its own header object with the same lines, so header changes on one do
        // not reach the other.
        c._headers = new javax.mail.internet.InternetHeaders();
        Enumeration headerNames = _headers.getAllHeaderLines();
        while (headerNames.hasMoreElements()) {
            String name = (String)headerNames.nextElement();
            c._headers.addHeaderLine(name);
        }

        c._contentType = null;
        if (_contentType != null) {
            // The ContentType is rebuilt from its parts and parameters instead of shared, so
            // setCharSet on the clone leaves the original unchanged.
            c._contentType = new ContentType(
                                    _contentType.getPrimaryType()
                                    , _contentType.getSubType()
                                    , null);
            ParameterList paramList = _contentType.getParameterList();
            if (paramList != null) {
                Enumeration paramNames = paramList.getNames();
                while (paramNames.hasMoreElements()) {
                    String pname = (String) paramNames.nextElement();
                    String pvalue = paramList.get(pname);
                    c._contentType.setParameter(pname, pvalue);
                }
            }
        }

        return c;
    }


    protected static class LineOutputStream extends FilterOutputStream
    {
        /**
         * MIME lines end in CRLF.
         */
        private static byte[] newline = { (byte)'\r', (byte)'\n' };

        public LineOutputStream(OutputStream out)
        {
            super(out);
        }

        public void writeln(byte b[])
        throws IOException
        {
            out.write(b);
            out.write(newline);
        }

        public void write(String s)
        throws IOException
        {
            // getBytes() uses the platform default charset.
            out.write(s.getBytes());
        }

        public void writeln(String s)
        throws IOException
        {
            out.write(s.getBytes());
            out.write(newline);
        }

        public void writeln()
        throws IOException
        {
            out.write(newline);
        }
    }


} // end class PayloadBase
