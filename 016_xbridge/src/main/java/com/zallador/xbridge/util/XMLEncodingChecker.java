package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.DocumentParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xni.parser.XMLParserConfiguration;


/**
 *  Quick'n dirty convenience class to determine the character encoding
 *  (in the XML declaration) of an XML document.
 */
public class XMLEncodingChecker {

  //
  // Data
  //

  private XNIParser xnip;
  private boolean validating;
  private String errorType; //for the parse error only

  String charEncoding;
  boolean completeParse;

  //
  // Constructors
  //

  /**
   * Constructs an XMLEncoding checker.
   * @throws DocumentParseException if a parser cannot be loaded.
   */
  public XMLEncodingChecker() throws DocumentParseException {
    final XMLParserConfiguration config = XNIParser.getConfig();
    // The subclass only records the declared encoding; charEncoding stays null when the document
    // has no XML declaration or the declaration names no encoding.
    xnip = new XNIParser(config) {
      public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) throws XNIException {
        charEncoding = encoding;//this is all that we care about, so:

        //check if we need to abort parsing since we need no more info:
        if (!completeParse) { //then abort from the parser
          // Throwing from the handler is the only way to stop the scan early. CompletedException
          // is not an XMLParseException, so getEncoding swallows it instead of reporting a parse
          // error. Without an XML declaration this handler never runs, and the whole document is
          // parsed even when completeParse is false.
          throw new CompletedException("got encoding.");
        }
      }
    };
    // This replaces the handler XNIParser installs for itself, so warnings and recoverable errors
    // abort the parse as well. errorType is kept for formatParseError.
    xnip.setErrorHandler(new XMLErrorHandler() {
      public void warning(String domain, String key, XMLParseException exception) throws XNIException {
        errorType = "Warning";
        throw exception;
      }
      public void error(String domain, String key, XMLParseException exception) throws XNIException {
        errorType = "Error";
        throw exception;
      }
      public void fatalError(String domain, String key, XMLParseException exception) throws XNIException {
        errorType = "Fatal Error";
        throw exception;
      }
    });
  }

  //
  // Public methods
  //

  /**
   * Tries to get the encoding from the specified systemId/URL
   * by parsing enough to find the encoding (in the XML declaration).
   * Same as <code>getEncoding(systemId, true)</code>
   * @param systemId The location of the XML document.
   * @exception DocumentParseException When a parse error occurs.
   */
  public String getEncoding(String systemId) throws DocumentParseException {
    return getEncoding(systemId, true);
  }

  public String getEncoding(String systemId, boolean completeParse) throws DocumentParseException {
    XMLInputSource inputSource = new XMLInputSource(null, systemId, null);
    return getEncoding(inputSource, completeParse);
  }

  /**
   * Same as {@link #getEncoding(String)} but for a document as a String
   */
  public String getEncodingFromString(String content) throws DocumentParseException {
    return getEncodingFromString(content, true);
  }

  /**
   * Same as {@link #getEncoding(String, boolean)} but for a document as a String
   */
  public String getEncodingFromString(String content, boolean completeParse) throws DocumentParseException {
    StringReader str = new StringReader(content);
    XMLInputSource inputSource = new XMLInputSource(null, null, null, str, null);
    return getEncoding(inputSource, completeParse);
  }

  /**
   * Same as {@link #getEncoding(String)} but for a document as an InputStream
   */
  public String getEncodingFromStream(InputStream content) throws DocumentParseException {
    return getEncodingFromStream(content, true);
  }

  /**
   * Same as {@link #getEncoding(String, boolean)} but for a document as an InputStream
   */
  public String getEncodingFromStream(InputStream content, boolean completeParse) throws DocumentParseException {
    XMLInputSource inputSource = new XMLInputSource(null, null, null, content, null);
    return getEncoding(inputSource, completeParse);
  }

  /**
   * Same as {@link #getEncoding(String)} but for a document as an XMLInputSource
   */
  public String getEncoding(XMLInputSource inputSource) throws DocumentParseException {
    return getEncoding(inputSource, true);
  }

  /**
   * Same as {@link #getEncoding(String, boolean)} but for a document as an XMLInputSource
   */
  public String getEncoding(XMLInputSource inputSource, boolean completeParse) throws DocumentParseException {
    // State lives in fields shared with the handlers, so one instance serves one parse at a time.
    // The reset keeps a previous encoding or error type from leaking into this call.
    charEncoding = null;
    errorType = null;
    this.completeParse = completeParse;

    try {
      xnip.parse(inputSource);
    }
    catch (CompletedException ce) { /*nop*/ }//not complete parse mode
    catch (XMLParseException xmlpe) {//this is equivalent to a org.xml.sax.SAXParseException
      // errorType was set by the error handler just before it rethrew this exception.
      throw new DocumentParseException(
          formatParseError(errorType, xmlpe),
          null, null);
    }
    catch (IOException ioe) {
      throw new DocumentParseException( ioe, null, null );
    }

    return charEncoding;
  }

  //
  // Protected methods
  //

  /** Format a parse error */
  protected String formatParseError(String type, XMLParseException e) {
    StringBuffer buf = new StringBuffer();
    buf.append("[").append(type).append("] ");

    String location = e.getExpandedSystemId();
    if (location != null) {
      int index = location.lastIndexOf('/');
      if (index != -1) {
        location = location.substring(index + 1);
      }
      buf.append(location);
    }
    buf.append(':').append(e.getLineNumber());
    buf.append(':').append(e.getColumnNumber());
    buf.append(": ").append(e.getMessage());
    return buf.toString();
  }

  /**
   * This marker is used only to unwind the parser once the encoding is known.
   */
  static class CompletedException extends XNIException {
    public CompletedException(String msg) {
      super(msg);
    }
  }

  /** Test method: gets the encoding of the target URL input file */
  public static void main(String[] argv) throws Exception {
    if (argv.length < 1) {
      System.err.println("usage: java XMLEncodingChecker URL");
      return;
    }
    XMLEncodingChecker enccheckr = new XMLEncodingChecker();
    System.out.println("encoding is "+enccheckr.getEncoding(argv[0], true));
  }

} //class XMLEncodingChecker
