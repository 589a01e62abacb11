package com.belnonex.iflow.model.util;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.ls.LSInput;

/**
 * Presents a byte stream with a given encoding as an LSInput, so a schema loader can read a
 * schema from a stream. Only the byte stream and the encoding are set; the other inputs are null.
 */
public class LSInputAdaptor implements LSInput {

    private InputStream byteStream;
    private String encoding;
    private Reader characterStream;
    private String stringData;
    private String systemId;
    private String publicId;
    private String baseURI;
    private boolean certifiedText;

    public LSInputAdaptor(InputStream byteStream, String encoding) {
        this.byteStream = byteStream;
        this.encoding = encoding;
    }

    public Reader getCharacterStream() { return characterStream; }
    public void setCharacterStream(Reader characterStream) { this.characterStream = characterStream; }
    public InputStream getByteStream() { return byteStream; }
    public void setByteStream(InputStream byteStream) { this.byteStream = byteStream; }
    public String getStringData() { return stringData; }
    public void setStringData(String stringData) { this.stringData = stringData; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String systemId) { this.systemId = systemId; }
    public String getPublicId() { return publicId; }
    public void setPublicId(String publicId) { this.publicId = publicId; }
    public String getBaseURI() { return baseURI; }
    public void setBaseURI(String baseURI) { this.baseURI = baseURI; }
    public String getEncoding() { return encoding; }
    public void setEncoding(String encoding) { this.encoding = encoding; }
    public boolean getCertifiedText() { return certifiedText; }
    public void setCertifiedText(boolean certifiedText) { this.certifiedText = certifiedText; }
}
