package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;
import com.zallador.xbridge.util.MimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;

import javax.mail.internet.MimeMultipart;

/******************************************************************************
 * This class surfaces single part multipurpose data of a bridge message.
 *
 ******************************************************************************/

public class Payload extends PayloadBase implements XBridge, MimeUtil, Cloneable, Serializable
{

    // The payload: this may be one of the following:
    //  (1) it may be null;
    //  (2) it may be a ByteCache object;
    //  (3) it may be a DOM document.

    private Object _content = null ;

    /*
     * Constructs a Payload object representing an 'empty' payload
     * that is, the payload contents is null, and no content id or
     * content type have been set. (Note that an empty content type
     * is distinct from an empty payload.)
     */
    public Payload()
    {
        _headers = new javax.mail.internet.InternetHeaders() ;
    }

    /*
     * Constructs a Payload object representing an 'empty' payload
     * that is, the payload contents is null, and no content id or
     * content type have been set. (Note that an empty content type
     * is distinct from an empty payload.)
     */
    public Payload(String messageID)
    {
        _headers = new javax.mail.internet.InternetHeaders() ;
        setMessageID(messageID) ;
    }

    /*
     * Constructs a payload from parsed MIME headers and cached content.
     */
    public Payload(String messageID, javax.mail.internet.InternetHeaders headers, ByteCache content)
    throws XException
    {
        // The caller's headers object is kept as it is, so later header changes made through this
        // payload land in that same object.
        _headers = headers ;

        setMessageID(messageID) ;

        String contentType = headers.getHeader("Content-Type", null) ;

        if (contentType != null)
            setContentType(contentType);

        String contentID = headers.getHeader("Content-ID", null) ;

        // Headers hold the encoded form, for example "<part1>". It is decoded to "part1" here, and
        // setContentID stores it again as "<part1>".
        if (contentID != null)
            setContentID(PayloadBase.getDecodedContentID(contentID)) ;

        // false here because the charset comes from the parsed Content-Type header, so the content
        // is not scanned for an XML declaration.
        setContent(content, false) ;
    }

    public Payload(String contentID, String contentType, Object content)
    throws XException
    {
        _headers = new javax.mail.internet.InternetHeaders() ;
        setContentID(contentID) ;
        setContentType(contentType) ;
        // true here, so XML byte content may be scanned for its declared encoding.
        setContent(content, true) ;
    }

    /*
     * This is called by the constructor, and by setPayload to set contents.
     * The content type must have been specified at this point.
     *
     * If _content is to be a ByteCache object, then it is necessary for
     * certain content types (xml) to set the character encoding param.
     *
     */
    protected void setContent(Object content, boolean updateCharSet)
    throws XException
    {
        // Null content leaves _content as it was and generates no content id.
        if (content == null)
            return ;

        if (content instanceof org.w3c.dom.Document)
        {
            _content = content ;
        } 
        else if (content instanceof ByteCache)
        {
            ByteCache cache = (ByteCache) content ;

            // If we've been given a ByteCache object, then
            // if we're not sure about the character set
            // then we may need to parse the beginning of the contents
            // to discover a possible XML declaration, and extract the
            // encoding from it.

            if (updateCharSet && cache.getDirectSource() == null
                && isContentTypeXML(getContentType()))
            {
                // Reached only when a content type is set, because isContentTypeXML(null) is
                // false. That matters because setCharSet throws when there is no content type.
                String charset = MessageSAXParser.parseAndGetEncoding(cache) ;
                setCharSet(charset);
            }

            _content = cache ;
        }
        else
            _content = null ;

        // A content id given earlier is kept; a generated one is used only when none exists.
        if (getContentID() == null)
            setContentID(generateContentID()) ;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer("Single part payload: ") ;
        String cid = getContentID() ;

        if (cid != null)
            buf.append("CID <").append(cid).append(">, ") ;
        if (_content instanceof ByteCache)
        {
            ByteCache content = (ByteCache) _content ;
            buf.append("data length = " + content.getCachedByteCount()) ;
        }
        else if (_content instanceof org.w3c.dom.Document)
            buf.append("DOM document") ;

        return buf.toString() ;
    }

    //
    // Implementations of the PayloadBase abstract methods
    //

    public Payload getCurrentPayload()
    {
        return this;
    }


    public void setCurrentContentID(String contentID)
    throws XException
    {
        // A single payload is always its own current part, so this only checks that the id
        // matches.
        if (getPayloadByCID(contentID) == null)
            throw new XException(contentID + ": no such CID to make current") ;
    }


    public PayloadBase getPayloadByCID(String contentID)
    {
    	String this_contentID = getContentID() ;
        // Compares decoded ids; a payload without a content id never matches, not even a null
        // argument.
        return (this_contentID != null && this_contentID.equals(contentID)) ? this : null ;
    }

    public boolean isContentByteArray()
    {
        // An empty payload counts as byte content, so a DOM document is the only case that is not.
        return _content == null || _content instanceof ByteCache ;
    }


    public InputStream getInputStream()
    throws XException
    {
        // A DOM document is serialized into a new cache on every call.
        if (_content == null)
            return null;
        else if (_content instanceof ByteCache)
            return ((ByteCache)_content).getInputStream() ;
        else
            return MessageHandler.streamToCache((org.w3c.dom.Document)_content, getCharSet()).getInputStream() ;
    }

    public InputStream getInputStream(String contentID)
    throws XException
    {
        if (getPayloadByCID(contentID) == null)
            throw new XException("Payload not found for CID '" + contentID + '\'');

        if (_content == null || (!(_content instanceof org.w3c.dom.Document) && !(_content instanceof ByteCache)))
            return null ;
        else if (_content instanceof org.w3c.dom.Document)
            return MessageHandler.streamToCache((org.w3c.dom.Document)_content, getCharSet()).getInputStream() ;
        else
            return ((ByteCache)_content).getInputStream() ;
    }

    public org.w3c.dom.Document getDocumentContent()
    throws XException
    {
        if (_content == null || (_content instanceof org.w3c.dom.Document))
            return (org.w3c.dom.Document)_content ;

        String contentType = getContentType();

        // A missing content type is still parsed as XML; only a declared non-XML type is rejected.
        if (contentType != null && ! isContentTypeXML(contentType))
            throw new XException("cannot create XML document from payload of type " + contentType);

        // The stream is closed whether or not compile fails, and close errors are dropped so they
        // cannot replace the compile exception.
        InputStream in = ((ByteCache)_content).getInputStream();
        try
        {
            return MessageHandler.compile(in, getCharSet());
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignore)
            {
            }
        }
    }


    public ByteCache getByteCache()
    throws XException
    {
        // An empty payload yields an empty cache rather than null, so writers emit zero content
        // bytes.
        if (_content == null)
            return new ByteCache() ;

        if (_content instanceof ByteCache)
            return (ByteCache) _content ;

        // The caller gets a fresh cache here, not one held by this payload.
        return MessageHandler.streamToCache((org.w3c.dom.Document) _content, getCharSet()) ;
    }


    public boolean isEmpty()
    {
        return _content == null ;
    }

    public boolean isMultipart()
    {
        return false ;
    }

    public int getContentLength()
    throws XException
    {

        if (_content instanceof ByteCache)
            return ((ByteCache) _content).getCachedByteCount() ;

        if (_content instanceof org.w3c.dom.Document)
        {
            ByteCache byteCache = null ;

            try
            {
                // The whole document is serialized just to count its bytes, and the temporary
                // cache is freed afterwards.
                byteCache = MessageHandler.streamToCache((org.w3c.dom.Document) _content, getCharSet()) ;
                return byteCache.getCachedByteCount() ;
            } 
            finally 
            {
                if (byteCache != null) byteCache.freeAllResources() ;
            }
        }

        return 0 ;
    }


    public long getPayloadSize()
    throws XException
    {
        return getContentLength() ;
    }


    public String getCurrentCharSet()
    {
        return getCharSet() ;
    }


    public String getCurrentContentType()
    {
        return getContentType() ;
    }


    protected void validate()
    throws XException
    {
        // For XML byte content, the charset is re-read from the content and replaces any declared
        // charset.
        if (_content == null || (_content instanceof org.w3c.dom.Document))
            return ;

        String contentType = getContentType();
        if (contentType != null && isContentTypeXML(contentType))
        {
            String charset = MessageSAXParser.parseAndGetEncoding((ByteCache)_content) ;
            setCharSet(charset);
       }
    }


    public PayloadBase removeContent(String contentID)
    {
        String this_contentID = getContentID() ;

        // Only an equal content ID, or null for both, gets past this.
        if (contentID == null ? this_contentID != null : !contentID.equals(this_contentID))
            return this;

        if ( (contentID == null && this_contentID == null)
             || (this_contentID.equals(contentID)) ) 
        {
        	// remove everything so make it an empty payload
        	_headers = null;
        	_contentType = null;
        	_content = null;
        }
        
        return this;
    }


    public MimeMultipart getMimeMultipart(boolean relatedFlag)
    throws XException
    {
        // The multipart subtype is "related" or "mixed".
        MimeMultipart multipart = new MimeMultipart(relatedFlag ? "related" : "mixed") ;

        addMimeBodyPart(multipart) ;

        return multipart ;
    }


    public MimeMultipart getMimeMultipart(
        boolean relatedFlag,
        String  distributionLevel)
    throws XException
    {
        // distributionLevel has no effect on a single payload.
        return getMimeMultipart(relatedFlag) ;
    }

    public Iterator iterator()
    {
        return new Iterator() {

            // The iterator yields this payload exactly once.
            boolean gotIt = false ;

            public boolean hasNext()
            {
                return ! gotIt ;
            }

            public Object next()
            {
                gotIt = true ;
                // Inside the anonymous class "this" is the iterator, so the payload is reached
                // through getPayloadThis.
                return getPayloadThis() ;
            }


            /*
             * Iterator implementations must implement a remove method - even when
             * the remove action is not supported.  In this case it does nothing.
             */

            public void remove()
            {
            }
        } ;
    }


    //
    // Member methods
    //

    private Object getPayloadThis()
    {
        return this ;
    }

    protected void writeTo(LineOutputStream out) throws XException
    {
        try
        {
            ByteCache byteCache = getByteCache() ;

            // Headers are refreshed just before writing, so Content-Length matches the bytes
            // written and Content-Type carries any charset set since parsing.
            setContentLengthHeader(byteCache.getCachedByteCount()) ;
            setContentTypeHeader() ;

            //
            // Write headers
            //

            for (Enumeration headers=_headers.getAllHeaderLines() ;
                headers.hasMoreElements() ;)
                out.writeln((String)headers.nextElement()) ;

            // A blank CRLF line separates the header block from the body.
            out.writeln() ;  // end of header list

            byteCache.writeContentsToStream(out);

            // Only a cache built from a DOM document is freed; a stored cache stays readable
            // afterwards.
            if (_content instanceof org.w3c.dom.Document)
                byteCache.freeAllResources() ;

            out.flush();
        }
        catch (java.io.IOException e)
        {
            throw new XException("Payload.writeTo: " + e) ;
        }
    }


    public ByteCache getContents()
    throws XException
    {
        ByteCache cache = new ByteCache();
        OutputStream out = cache.getOutputStream();
        try
        {
            // The output holds the full part, headers included, and the stream is closed even when
            // writing fails.
            writeTo(new LineOutputStream(out));
        } 
        finally 
        {
            try
            {
                out.close();
            } 
            catch (java.io.IOException ignore)
            {
            }

        }
        return cache;
    }


    /*
     * We ignore the contentID parameter for this version of getContents.
     */
    public ByteCache getContents(String contentID)
    throws XException
    {
        OutputStream stream = null;
        ByteCache cache = new ByteCache();
        try
        {
            stream = cache.getOutputStream();
            writeTo(new LineOutputStream(stream));
        }
        finally
        {
            if (stream != null)
            {
                try 
                {
                    stream.close();
                } 
                catch (java.io.IOException ignore) 
                {
                }
            }
        }
        return cache;
    }



    // serialize

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        try
        {
            // Only the content goes out here, as a length followed by the bytes. Headers and
            // content type are written first by PayloadBase.writeObject. A DOM document is written
            // as its serialized bytes.
            ByteCache content = getByteCache();
            int length = content.getCachedByteCount();
            out.writeInt(length);
            content.writeContentsToStream(out);
        } 
        catch (XException xex) 
        {
            throw new IOException(xex.getMessage());
        }
    }


    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
    {
        Object content = null;
        int size;
        InputStream byteStream = null;

        try {
            size = in.readInt();
            // PayloadBase.readObject has already restored the headers at this point, so the stored
            // content id is kept. false means the charset is not re-scanned.
            ByteCache byteCache = new ByteCache(in, size, false);
            try {
                setContent(byteCache, false);
            } catch (XException xex) {
                throw new IOException("error deserializing byte content");
            }
        } finally {
            if (byteStream != null) {
                try {
                    byteStream.close();
                } catch (IOException ignore) {}
            }
        }
    }


    protected Object clone() throws CloneNotSupportedException {

        Payload c = null;
        c = (Payload)super.clone();
        try {
            // The clone shares this cache, which is marked immutable for both copies. For a DOM
            // document only the clone gets bytes, and the original keeps the document.
            ByteCache orig = getByteCache();
            orig.setImmutable(true);
            c._content = orig;
        } catch (XException xex) {
            throw new CloneNotSupportedException(xex.getMessage());
        }

        return c;
    }


    public String getBoundary() {
        // A single part has no multipart boundary.
        return null;
    }

} // end class Payload
