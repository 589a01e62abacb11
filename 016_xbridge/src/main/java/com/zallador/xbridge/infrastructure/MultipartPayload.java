package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.exceptions.XException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParseException;

import org.apache.commons.fileupload.MultipartStream;
import org.w3c.dom.Document;

/**
 * This class represents an X-Bridge payload that encapsulates a
 * MIME multipart document.
 * <p>
 * Attachments are supported in X-Bridge by the MultipartPayload class.
 * MultipartPayload wraps individual payloads in MIME entities,
 * and thus supports MIME multipart content.
 * <p>
 * A MultipartPayload instance can be created from an external
 * MIME content source, which is parsed into individual payload units,
 * or can be constructed internally as a collection of individual
 * payload units (see {@link Payload}).
 *
 */
public class MultipartPayload extends PayloadBase implements Cloneable, Serializable {

    /** leading dashes that delimit MIME boundary strings
     */
    private static final byte[] HYPHEN_BYTES = "--".getBytes();

    /** Counter used to make generated MIME boundary strings unique */
    private static int hdrNum = 0;

    /**
     * Part (entity) list
     */
    private List _payloads;

    /**
     * Current (main) XML document
     */
    private PayloadBase _current = null;

	/** MIME boundary string
	 */
	private byte[] _boundary;

	/**
	 * MultipartPayload default constructor
	 */
	public MultipartPayload() {
		init();
		try {
			// The parse cannot fail for this constant type. The default container is
			// multipart/related carrying the generated boundary.
			_contentType = new ContentType("multipart/related");
			_contentType.setParameter("boundary", new String(_boundary));
		} catch (ParseException pe) {
			// only if invalid default multipart type
		}
	}

	/**
	 * This constructor is used to create an internal MultipartPayload.
	 * It is called as a result of parsing a MIME payload from some external source.
	 * @param messageID X-Bridge message key
	 * @param msgHeaders  MIME header attributes in raw form
	 * @param payload  MIME content of the multipart body part
	 */
	public MultipartPayload(String messageID, InternetHeaders msgHeaders, ByteCache payload)
		throws XException {
        super(messageID, msgHeaders);

		// The incoming boundary must be read before init(), because init() replaces _boundary with
		// a newly generated one that is only used when this payload is written out again.
		byte[] boundary = getBoundaryFromHeader(); //this is set in the super constructor
		if (boundary == null) {
			throw new XException("no boundary in multipart content type");
		}
		init();
		parseMultipartContent(payload, boundary);
	}

	/**
	 * This method initializes shared structures when an instance of
     * MultipartPayload is constructed.
     */
	private void init() {
        _payloads = new ArrayList();
		_boundary = generateBoundary();
    }
    
	/**
	 * The first part added becomes the current part. Later additions do not change it.
	 */
	public void addPayload(PayloadBase part) {
		_payloads.add(part);
		if (_current == null) {
			_current = part;
		}
    }

	/** generates a unique MIME boundary string
     */
	private final synchronized byte[] generateBoundary() {

		// The counter is post-incremented, so the first boundary has the form
		// "----=_Part_0_<hashCode>.<millis>".
		int num;
		synchronized (MultipartPayload.class) {
			num = hdrNum++;
		}
		return (new StringBuffer("----=_Part_")
			.append(num).append("_")
			.append(hashCode()).append(".")
			.append(System.currentTimeMillis())
			.toString())
			.getBytes();
    }

/// get methods ----------------------------------
    
	/**
	 * Gets the finally selected payload for the object creator
	 */
    public Payload getCurrentPayload() {
        // This throws rather than returning null, for example on an empty multipart. Nested
        // multiparts are descended until a leaf Payload is reached.
        if (_current == null) {
            throw new IllegalStateException("current payload not set!");
        }
        if(_current instanceof Payload) {
            return (Payload)_current;
        }
        else {
            return _current.getCurrentPayload();
        }
    }

    /**
	 * Sets the finally selected payload for the object creator
	 */
    public void setCurrentContentID(String startCid) throws XException {
        PayloadBase current = getPayloadByCID(startCid);
        if (current != null) {
            _current = current;
        }
        else {
            throw new XException(startCid + ": no such CID to make current");
        }
    }

    /**
	 * Get the finally selected part by the Content-ID
	 */
    public PayloadBase getPayloadByCID(String contentID) {

        if(contentID == null)
            return null;

		int n = _payloads.size();

		for (int i = 0; i < n; ++i) {
			PayloadBase payload = (PayloadBase) _payloads.get(i);
			String pCID = payload.getContentID();

			// A part with its own Content-ID is never searched inside. A nested multipart is
			// searched only when it has no Content-ID. The first match in list order wins.
			if (pCID != null) { 
				if (pCID.equals(contentID))
                    return payload;				
			} else if (payload.isMultipart()) {
                PayloadBase body = payload.getPayloadByCID(contentID);
                if (body != null) {
                    return body;
                }
			}
		}

        return null;
	}

    public boolean isContentByteArray() {
        Payload p = getCurrentPayload();
        return p == null ? true : p.isContentByteArray();
    }

    /**
	 * Gets the input stream associated with the finally selected part
	 */
	public InputStream getInputStream() throws XException {
		Payload p = getCurrentPayload();
        if(p == null) {
            return null;
        }
        return p.getInputStream();
	}

    /**
	 * Gets the input stream associated with the part of the given Content-ID
	 */
    public InputStream getInputStream(String contentId) throws XException {
		PayloadBase p = getPayloadByCID(contentId);
        if(p == null) {
            return null;
        }
        return p.getInputStream(contentId);
	}

    /**
	 * Gets the payload content as DOM document
	 */
	public Document getDocumentContent() throws XException {
		Payload p = getCurrentPayload();
        if(p == null) {
            return null;
        }
        return p.getDocumentContent();
    }

    /**
	 * Gets the payload content as byte cache
	 */
    public ByteCache getByteCache() throws XException {
		Payload p = getCurrentPayload();
        if(p == null) {
            return null;
        }
        return p.getByteCache();
    }

    /**
	 * Determines if the messagePayload is empty
	 */
	public boolean isEmpty() {
		Payload p = getCurrentPayload();
        if(p == null) {
            return false;
        }
        return p.isEmpty();
	}

    public boolean isMultipart() {
        return true;
    }

    /**
	 * Gets the payload content length
	 */
	public int getContentLength() throws XException {
		Payload p = getCurrentPayload();
        if(p == null) {
            return 0;
        }
        return p.getContentLength();
    }

    /**
	 * Gets the multipart payload content length
	 */
	public long getPayloadSize() throws XException {
        long size = 0;
        Payload p;
        int n = _payloads.size();
        // Every part is cast to Payload here, so a nested MultipartPayload part would raise
        // ClassCastException.
        for(int i=0; i<n; i++) {
            p = (Payload)_payloads.get(i);
            size += p.getContentLength();
        }
        return size;
    }

    public String getCurrentCharSet() {
		Payload p = getCurrentPayload();
        if(p == null) {
            return null;
        }
        return p.getCurrentCharSet();
    }

    public String getCurrentContentType() {
		Payload p = getCurrentPayload();
        if(p == null) {
            return null;
        }
        return p.getCurrentContentType();
    }

	protected void validate() throws XException {
        // Same as above: every part must be a Payload.
        int n = _payloads.size();
        for (int i = 0; i < n; ++i ) {
            ((Payload)_payloads.get(i)).validate();
		}
	}

    /**
	 * Removes the given CID part; if only one part is left, that part is returned instead of this multipart
	 */
	public PayloadBase removeContent(String contentID) {

		PayloadBase p = getPayloadByCID(contentID);
        if(p == null) {
            // Not found
            return this;
        }
        // The "start" parameter may point at the removed part, so it is dropped from the content
        // type.
        _payloads.remove(p);
        try {
            _contentType = removeParameter(_contentType,"start");
        } catch(XException e) {}

        // With one part left, that part is returned instead of this object, and callers should use
        // the returned value from then on.
        if(_payloads.size() == 1 ) {
            // Return with the unique part 
            return (PayloadBase)_payloads.get(0);
        }

    	// If the current part was removed, the first XML part becomes current, or else the first
    	// part, or null if none remain.
    	if( _current == p ) {
			// Return the first xml document as the main payload
			_current = getFirstXMLDocument();
            return this;
        }
        return this;
    }

    /**
	 * Wraps all parts into a multipart content (related if onlySelectedContent is set, mixed otherwise)
	 * @return the MimeMultipart object
	 */
    public MimeMultipart getMimeMultipart(boolean onlySelectedContent) throws XException {

        boolean currentAdded = false;

        MimeMultipart mm;
		if (onlySelectedContent == false) {
			mm = new MimeMultipart("mixed");
		} else {
			// In a related multipart the current part is added first. In mixed mode it keeps its
			// list position, and currentAdded stops it from being added twice.
			mm = new MimeMultipart("related");

            if(_current != null ) {
                _current.addMimeBodyPart(mm);
                currentAdded = true;
            }
		}

        int n = _payloads.size();
		for (int i = 0; i < n; ++i) {
            PayloadBase pb = (PayloadBase)_payloads.get(i);
			if(pb == _current) {
				if( !currentAdded ) {
                    pb.addMimeBodyPart(mm);
					currentAdded = true;
				}
			}
			else {
                pb.addMimeBodyPart(mm);				
            }
        }

        return mm;
    }

    /**
	 * Wraps selected parts into a multipart MIME content
	 * @param selectionList contains the desired parts separated by commas (for example a.xml, b.pdf) 
	 * @return the MimeMultipart object
	 */
    public MimeMultipart getMimeMultipart(boolean onlySelectedContent, String selectionList) throws XException {

        boolean currentAdded = false;
        MimeMultipart mm;
		if (onlySelectedContent == false) {
			mm = new MimeMultipart("mixed");
		} else {
			mm = new MimeMultipart("related");
            if(_current != null ) {
                _current.addMimeBodyPart(mm);
                currentAdded = true;
            }
		}

		// Unknown CIDs are skipped. A non-current CID listed twice adds that part twice.
		StringTokenizer st = new StringTokenizer(selectionList, ",");
		while (st.hasMoreTokens()) {
            String contentID = st.nextToken().trim();

            PayloadBase pb = getPayloadByCID(contentID);

            if( pb == null ) {
                // Invalid CID silently ignored
                continue;
            }
			if( pb == _current ) {
				if( !currentAdded ) {
                    pb.addMimeBodyPart(mm);
					currentAdded = true;
				}
			}
			else {
                pb.addMimeBodyPart(mm);				
            }
		}

        return mm;
    }

    public Iterator iterator() {
        return _payloads.iterator();
    }

    protected void writeTo(LineOutputStream los) throws XException {

		try {
            //Processing the current part
			if ( _current != null ) {
				// The current part goes first, then the others in list order. With boundary "X"
				// the output is "--X" before each part and "--X--" at the end.
				los.write(HYPHEN_BYTES);
				los.writeln(_boundary);
                _current.writeTo(los);
				los.writeln();
			}
            int n = _payloads.size();
			for (int i = 0; i < n; ++i) {
                PayloadBase p = (PayloadBase)_payloads.get(i);
				if (_current != p) {
					los.write(HYPHEN_BYTES);
					los.writeln(_boundary);
                    p.writeTo(los);
					los.writeln();
				}
			}

			los.write(HYPHEN_BYTES);
			los.write(_boundary);
			los.write(HYPHEN_BYTES);
			los.writeln();

		} catch (IOException ioEx) {
			throw new XException("Payload.writeTo: " + ioEx);
		}
	}

    public ByteCache getContents() throws XException {
        return getContents((String)null);
    }

	/**
	 * Assembles MIME multipart document for the given parts
	 * @param cidList comma separated Content-IDs of the parts, or null for all parts
	 * @return byte cache with the assembled MIME document
	 */
	public ByteCache getContents(final String cidList) throws XException {

		ByteCache bc = new ByteCache();
        LineOutputStream los = new LineOutputStream(bc.getOutputStream());
		try {
			// The current part is always written first, even when cidList does not name it. Listed
			// parts follow in list order, with unknown CIDs skipped and the current part not
			// repeated.
			if (_current != null) {
				los.write(HYPHEN_BYTES);
				los.writeln(_boundary);
				_current.writeTo(los);
				los.writeln();
			}

            Iterator iter;
			if (cidList == null) {
				// all part
                iter = _payloads.iterator();
			} else {
				// Tokens are trimmed, so "a.xml, b.pdf" selects "a.xml" and "b.pdf". A CID listed
				// twice is written twice.
				iter = new Iterator() {
                    StringTokenizer st = new StringTokenizer(cidList, ",");
                    public boolean hasNext() {
                        return st.hasMoreTokens();
                   }
                    public Object next() {
                        String contentID = st.nextToken().trim();
                        return getPayloadByCID(contentID);
                    }
                    public void remove() {
                        //NOP
                   }

				};
			}

			while (iter.hasNext()) {
                PayloadBase b = (PayloadBase)iter.next();
                if(b != null ) {
                    if( b != _current)  {
                        los.write(HYPHEN_BYTES);
                        los.writeln(_boundary);
                        b.writeTo(los);
                        los.writeln();
                    }
                }
			}

			los.write(HYPHEN_BYTES);
			los.write(_boundary);
			los.writeln(HYPHEN_BYTES);

		} catch (IOException ioEx) {
			throw new XException( "Payload.getContent(ContentIDList): " + ioEx);
        }
		finally {
            if(los != null ) {
                try {
                    los.close();
                } catch (IOException ioEx) {}
            }
        }
        return bc;
	}

	/**
	 * Makes the part with the given Content-ID the current one
	 */
	protected void setCurrentPayload(String mainId) throws XException {

        PayloadBase current = getPayloadByCID(mainId);
        if (current != null)
            _current = current;
        else
            throw new XException(mainId + ": no such CID to make current");
	}

    /**
	 * Get the decoded Content-ID of the start part
	 * @param cType content type holding the start parameter
	 */
	private String getStartContent(ContentType cType) {

		// The start parameter carries an encoded Content-ID, which is decoded before it is looked
		// up.
		String startHeader = cType.getParameter("start");
		if (startHeader != null) {
			return getDecodedContentID(startHeader);
        }
		return null;
	}


    /**
	 * Get the first xml doc
	 */

    private PayloadBase getFirstXMLDocument() {

        int n = _payloads.size();

		for (int i = 0; i < n; ++i) {
            PayloadBase p = (PayloadBase)_payloads.get(i);
            String contentType = p.getContentType();
			if (contentType != null) {
                if (isContentTypeXML(contentType)) {
                    return p;
                }
			}
		}

        // No xml found, return with the first payload
        return (_payloads.size() == 0 ? null :(PayloadBase)_payloads.get(0)) ;
    }


    public static String getBoundaryFromContentType(String contentType) {
        try {
            ContentType ct = new ContentType(contentType);
            String boundary = ct.getParameter("boundary");
            // Returns null when there is no boundary parameter or the content type cannot be
            // parsed.
            return boundary != null ? boundary : null;
        } catch (ParseException pe) {
            return null;
        }
    }

    /**
	 * Parses the incoming boundary from the Content-Type header
	 */
	private byte[] getBoundaryFromHeader() {

		String contentType = _headers.getHeader("Content-Type", null);
		byte[] boundary;
		try {
			// Returns null when the header has no boundary parameter or cannot be parsed.
			ContentType ct = new ContentType(contentType);
			String b = ct.getParameter("boundary");
			if (b == null) {
				return null;
			}
			
			boundary = b.getBytes();

		} catch (ParseException pe) {
			return null;
		}

		return boundary;
	}

    /**
	 * Parse all parts of the incoming content
	 */
	private void parseMultipartContent(ByteCache multipart, byte[] boundary) throws XException {

        InputStream ins = null;
        OutputStream os = null;
		try {
			ins = multipart.getInputStream();
			MultipartStream st = new MultipartStream(ins, boundary);

			// skipPreamble returns false when no opening boundary is found, and then no parts are
			// added.
			boolean go = st.skipPreamble();

			while (go) {

				String headers = st.readHeaders();
				// The header block is turned back into bytes with the platform default charset
				// before InternetHeaders parses it.
				InternetHeaders mimeHeaders = new InternetHeaders(new ByteArrayInputStream(headers.getBytes()));
				
				ByteCache bc = new ByteCache();
				os = bc.getOutputStream();
				st.readBodyData(os);
				// The stream is nulled after closing so the finally block does not close it a
				// second time.
				os.close(); os = null;

				// Everything is OK, so create a payload and add it to the part list
                Payload p = new Payload(getMessageID(), mimeHeaders, bc);
				_payloads.add(p);

				go = st.readBoundary();
			}

		} catch (IOException ioEx) {
			ioEx.printStackTrace();
			throw new XException("IO error parsing multipart content", ioEx);
		} catch (MessagingException mEx) {
			throw new XException("MIME error parsing multipart content", mEx);
		} finally {
			if (ins != null) {
                try {
    				ins.close(); //close the ByteCache
                } catch (IOException ioEx) {}
            }
            if (os != null) {
                try {
    				os.close(); //close the part cache
                } catch (IOException ioEx) {}
            }
		}

        // The main part is chosen in this order: the part named by the "start" parameter, then the
        // first XML part, then the first part. It stays null when there are no parts.
        _current = null;

        ContentType ct = null;

        String contentType = _headers.getHeader("Content-Type", null);
        if (contentType != null) {
            try {
                ct = new ContentType(contentType);
            } catch (ParseException pme) {
                throw new XException("error parsing content type", pme);
            }
        }
        
        if (contentType != null) {
            // Get the startContentID parameter
            String start = getStartContent(ct);
            if (start != null) {
                _current = getPayloadByCID(start);
            }

            if (_current == null) {
                _current = getFirstXMLDocument();
            }
            if (contentType != null) {
                // Content-Type moves from the raw headers into _contentType, so it is not emitted
                // twice. Content-Length is dropped because the reassembled body can differ in
                // length.
                _headers.removeHeader("Content-Type");
                _contentType = ct;
                _contentType.setParameter("boundary",new String(_boundary));
            } else {
                // No content type is defined -> plain multipart is taken
                try {
                    _contentType = new ContentType("multipart");
                    _contentType.setParameter("boundary",new String(boundary));
                } catch(ParseException e) {}
            }
            _headers.removeHeader("Content-Length");
        }
	}

    /**
	 * Removes a parameter form the content type
	 * @param contentType content type
	 * @param paramName name of the parameter to be deleted
	 */
    private final static ContentType removeParameter(ContentType contentType ,	String paramName) throws XException {
        
        ContentType result;
        try {
            result = new ContentType(contentType.getBaseType());
        } catch(ParseException e) {
            throw new XException ("error parsing content type", e );
        }        
        Enumeration most = contentType.getParameterList().getNames();
		boolean found = false;
        while (most.hasMoreElements()) {
            String name = (String)most.nextElement();
            if( !name.equals(paramName)) {
                result.setParameter(name,contentType.getParameter(name));
				// found is set only when at least one other parameter is copied. Otherwise the
				// original content type is returned unchanged.
				found = true;
            }
		}
        return found ? result : contentType;
	}


    /**
	 * Returns a summary of the parts
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("Multipart payload: part count = ");

		// The list is read under this object's lock.
		synchronized(this) {
			int n = _payloads.size();
			sb.append(_payloads.size()).append("\r\n");
			for (int i = 0; i < n; i++) {
				sb.append(_payloads.get(i).toString());
				if( i != n-1)
					sb.append("\r\n");
                }
		}
		return sb.toString();
	}

    private void writeObject(ObjectOutputStream out) throws IOException {

        out.writeObject(_current);
        int n = _payloads.size();
        out.writeInt(n);
        for(int i=0; i<n; i++) {
            out.writeObject(_payloads.get(i));
        }
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {

        // Fields are not written with defaultWriteObject, so _payloads arrives null after
        // deserialization and the list must be created here.
        if (_payloads == null) {
            _payloads = new ArrayList();
        }
        
        // Java serialization keeps object identity within one stream, so _current is the same
        // instance as its entry in the list. addPayload therefore leaves it unchanged unless it
        // was written as null, in which case the first part becomes current.
        _current = (PayloadBase)in.readObject();
        int n = in.readInt();
        for(int i=0; i<n; i++) {
            addPayload((PayloadBase)in.readObject());
        }
        // A deserialized copy gets a fresh boundary, and the content type's boundary parameter is
        // changed to match it.
        _boundary = generateBoundary();
        _contentType.setParameter("boundary",new String(_boundary));
    }

    protected Object clone() throws CloneNotSupportedException {

        // The current part is found again in the clone by Content-ID. If it has no Content-ID, the
        // clone's current part stays null.
        String cid = null;
        if (_current != null) {
            cid = _current.getContentID();
        }
        MultipartPayload thisClone = (MultipartPayload)super.clone();

        thisClone._current = null;
        thisClone._payloads = new ArrayList();
        int n = _payloads.size();
        for(int i=0; i<n; i++) {

            PayloadBase p = (PayloadBase)_payloads.get(i);
            // Parts are cloned one by one, so the clone and the original do not share part
            // objects.
            PayloadBase clonedP = (PayloadBase)p.clone();
            if (cid != null && cid.equals(p.getContentID())) {
                thisClone._current = clonedP;
            }
            thisClone._payloads.add(i, clonedP);
        }
        // The clone gets its own boundary, and its content type is updated to match it.
        thisClone._boundary = generateBoundary();
        thisClone._contentType.setParameter("boundary",new String(thisClone._boundary));
        return thisClone;
    }

    public String getBoundary() {
        if (_boundary == null) {
            return null;
        }
        return new String(_boundary);
    }
}
