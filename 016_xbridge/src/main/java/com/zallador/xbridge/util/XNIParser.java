/*
 * Defines a parser base class on the Xerces XNI document parser. Every document, DTD and
 * content-model callback has an empty body, so a subclass overrides only the events it needs;
 * XMLEncodingChecker overrides xmlDecl alone. The instance registers itself as its configuration's
 * error handler: warnings and errors are printed to standard error and parsing goes on, while
 * fatal errors are printed and rethrown. setErrorHandler swaps in a different handler. The static
 * getConfig methods build the configuration that the constructor needs, set the requested
 * features, turn off all external entity and DTD loading, and report any feature failure as a
 * DocumentParseException.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.DocumentParseException;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLConfigurationException;
import org.apache.xerces.xni.parser.XMLErrorHandler;
import org.apache.xerces.xni.parser.XMLParseException;
import org.apache.xerces.xni.parser.XMLParserConfiguration;

/**
 * <p>Base class for parsers based on the standalone XNI parser.
 *
 * @see com.zallador.xbridge.util.XMLEncodingChecker
 */
public class XNIParser extends org.apache.xerces.parsers.XMLDocumentParser
                       implements XMLErrorHandler {

  //
  // Constants
  //

  protected static final String NAMESPACES_FEATURE_ID =
    "http://xml.org/sax/features/namespaces";
  /**
   * Its default is DEFAULT_VALIDATION (false), so validity errors reach error() only when a caller
   * passes validation=true to getConfig.
   */
  protected static final String VALIDATION_FEATURE_ID =
    "http://xml.org/sax/features/validation";
  protected static final String SCHEMA_VALIDATION_FEATURE_ID =
    "http://apache.org/xml/features/validation/schema";
  /**
   * Full schema checking is requested separately from schema validation; getConfig sets both and
   * tolerates the parser not recognizing either.
   */
  protected static final String SCHEMA_FULL_CHECKING_FEATURE_ID =
    "http://apache.org/xml/features/validation/schema-full-checking";
  /**
   * When true, the scanner reports character references as events; DEFAULT_NOTIFY_CHAR_REFS leaves
   * this off.
   */
  protected static final String NOTIFY_CHAR_REFS_FEATURE_ID =
    "http://apache.org/xml/features/scanner/notify-char-refs";
  /**
   * The three private feature IDs starting here are used only by getConfig, which always sets them
   * to false, whatever the caller passed for the other features.
   */
  private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE_ID =
    "http://xml.org/sax/features/external-general-entities";
  private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID =
    "http://xml.org/sax/features/external-parameter-entities";
  private static final String LOAD_EXTERNAL_DTD_FEATURE_ID =
    "http://apache.org/xml/features/nonvalidating/load-external-dtd";

  /** Default parser config utilized */
  protected static final String DEFAULT_PARSER_CONFIG =
    "org.apache.xerces.parsers.XML11Configuration";

  /** Default namespaces support (true). */
  public static final boolean DEFAULT_NAMESPACES = true;

  /** Default validation support (false). */
  public static final boolean DEFAULT_VALIDATION = false;

  /** Default Schema validation support (false). */
  public static final boolean DEFAULT_SCHEMA_VALIDATION = false;

  /** Default Schema full checking support (false). */
  public static final boolean DEFAULT_SCHEMA_FULL_CHECKING = false;

  /** Default notify character references (false). */
  public static final boolean DEFAULT_NOTIFY_CHAR_REFS = false;

  //
  // Constructors
  //

  /** Constructs the parser */
  public XNIParser(XMLParserConfiguration config) {
    // The superclass keeps this configuration in fConfiguration, which the next line and
    // setErrorHandler both use.
    super(config);
    // Registering this instance as the default handler gives print-and-continue for warnings and
    // errors, and abort only for fatal errors, unless a subclass or caller replaces the handler.
    fConfiguration.setErrorHandler(this);
  }

  //
  // Public methods
  //

  public void setErrorHandler(XMLErrorHandler eh) {
    // After this call, this class's warning, error and fatalError methods are no longer invoked;
    // the given handler alone decides whether parsing continues or stops.
    fConfiguration.setErrorHandler(eh);
  }

  //
  // XMLDocumentHandler methods
  //

  /** Start document. */
  public void startDocument(XMLLocator locator, String encoding,
      NamespaceContext nscontext, Augmentations augs) throws XNIException {}

  /** XML declaration. */
  public void xmlDecl(String version, String encoding, String standalone, Augmentations augs)
    throws XNIException {}

  /** DOCTYPE declaration. */
  public void doctypeDecl(String rootElement,
      String publicId, String systemId, Augmentations augs) throws XNIException {}

  /** Start element. */
  public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
    throws XNIException {}

  /** Empty element. */
  public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs)
    throws XNIException {}

  /** Characters. */
  public void characters(XMLString text, Augmentations augs) throws XNIException {}

  /** Ignorable whitespace. */
  public void ignorableWhitespace(XMLString text, Augmentations augs) throws XNIException {}

  /** End element. */
  public void endElement(QName element, Augmentations augs) throws XNIException {}

  /** Start CDATA section. */
  public void startCDATA(Augmentations augs) throws XNIException {}

  /** End CDATA section. */
  public void endCDATA(Augmentations augs) throws XNIException {}

  /** Start entity. */
  public void startGeneralEntity(String name, XMLResourceIdentifier id,
                                            String encoding, Augmentations augs)
    throws XNIException {}

  /** Text declaration. */
  public void textDecl(String version, String encoding, Augmentations augs) throws XNIException {}

  /** Comment. */
  public void comment(XMLString text, Augmentations augs) throws XNIException {}

  /** Processing instruction. */
  public void processingInstruction(String target, XMLString data, Augmentations augs)
    throws XNIException {}

  /** End entity. */
  public void endGeneralEntity(String name, Augmentations augs) throws XNIException {}

  /** End document. */
  public void endDocument(Augmentations augs) throws XNIException {}

  //
  // XMLDTDHandler methods
  //

  /** Start DTD. */
  public void startDTD(XMLLocator locator, Augmentations augs) throws XNIException {}

  /** Start external subset. */
  public void startExternalSubset(XMLResourceIdentifier id, Augmentations augs)
    throws XNIException {}

  /** End external subset. */
  public void endExternalSubset(Augmentations augs) throws XNIException {}

  /** Ignored characters. */
  public void ignoredCharacters(XMLString text, Augmentations augs) throws XNIException {}

  /** Start parameter entity. */
  public void startParameterEntity(String name, XMLResourceIdentifier id,
                                             String encoding, Augmentations augs) throws XNIException {}

  /** End parameter entity. */
  public void endParameterEntity(String name, Augmentations augs) throws XNIException {}

  /** Element declaration. */
  public void elementDecl(String name, String contentModel, Augmentations augs)
    throws XNIException {}

  /** Start attribute list. */
  public void startAttlist(String elementName, Augmentations augs) throws XNIException {}

  /** Attribute declaration. */
  public void attributeDecl(String elementName, String attributeName,
    String type, String[] enumeration, String defaultType, XMLString defaultValue, XMLString nonNormalizedDefaultValue,
                                      Augmentations augs) throws XNIException {}

  /** End attribute list. */
  public void endAttlist(Augmentations augs) throws XNIException {}

  /** Internal entity declaration. */
  public void internalEntityDecl(String name, XMLString text, XMLString nonNormalizedText,
                                             Augmentations augs) throws XNIException {}

  /** External entity declaration. */
  public void externalEntityDecl(String name, XMLResourceIdentifier id, Augmentations augs)
    throws XNIException {}

  /** Unparsed entity declaration. */
  public void unparsedEntityDecl(String name, XMLResourceIdentifier id,
                                            String notation, Augmentations augs) throws XNIException {}

  /** Notation declaration. */
  public void notationDecl(String name, XMLResourceIdentifier id, Augmentations augs)
    throws XNIException {}

  /** Start conditional section. */
  public void startConditional(short type, Augmentations augs) throws XNIException {}

  /** End conditional section. */
  public void endConditional(Augmentations augs) throws XNIException {}

  /** End DTD. */
  public void endDTD(Augmentations augs) throws XNIException {}

  //
  // XMLDTDContentModelHandler methods
  //

  /** Start content model. */
  public void startContentModel(String elementName, Augmentations augs) throws XNIException {}

  /** Any. */
  public void any(Augmentations augs) throws XNIException {}

  /** Empty. */
  public void empty(Augmentations augs) throws XNIException {}

  /** Start group. */
  public void startGroup(Augmentations augs) throws XNIException {}

  /** PCDATA. */
  public void pcdata(Augmentations augs) throws XNIException {}

  /** Element. */
  public void element(String elementName, Augmentations augs) throws XNIException {}

  /** Separator. */
  public void separator(short separator, Augmentations augs) throws XNIException {}

  /** Occurrence. */
  public void occurrence(short occurrence, Augmentations augs) throws XNIException {}

  /** End group. */
  public void endGroup(Augmentations augs) throws XNIException {}

  /** End content model. */
  public void endContentModel(Augmentations augs) throws XNIException {}

  //
  // XMLErrorHandler methods
  //

  /** Warning. */
  public void warning(String domain, String key, XMLParseException exception)
    throws XNIException {

    // A warning is only printed; because the method returns normally, the parse continues.
    printError("Warning", exception);

  } // warning(XMLParseException)

  /** Error. */
  public void error(String domain, String key, XMLParseException exception)
    throws XNIException {

    // A recoverable error is printed and not rethrown, so parsing goes on and the caller learns of
    // it only through standard error.
    printError("Error", exception);

  } // error(XMLParseException)

  /** Fatal error. */
  public void fatalError(String domain, String key, XMLParseException exception)
    throws XNIException {

    // Printing happens before the rethrow, so the message is on standard error even when the
    // caller catches the exception.
    printError("Fatal Error", exception);
    // Rethrowing stops the parse; the XMLParseException leaves parse() and reaches the caller.
    throw exception;

  } // fatalError(XMLParseException)

  /**
   * Prints the error message.
   */
  protected void printError(String type, XMLParseException ex) {

    System.err.print("[");
    System.err.print(type);
    System.err.print("] ");
    // Only the text after the last '/' is printed: "file:/tmp/in/doc.xml" becomes "doc.xml". An id
    // with no slash is printed in full, and a null id is left out, so the line then reads "[Type]
    // :line:column: …".
    String systemId = ex.getExpandedSystemId();
    if (systemId != null) {
      int index = systemId.lastIndexOf('/');
      if (index != -1) {
        systemId = systemId.substring(index + 1);
      }
      System.err.print(systemId);
    }
    System.err.print(':');
    System.err.print(ex.getLineNumber());
    System.err.print(':');
    System.err.print(ex.getColumnNumber());
    System.err.print(": ");
    System.err.print(ex.getMessage());
    // println ends the message line; the flush pushes it out at once instead of leaving it
    // buffered.
    System.err.println();
    System.err.flush();

  } // printError(String,XMLParseException)

  //
  // Statics
  //

  /** Default parser config utilized; {@link #DEFAULT_PARSER_CONFIG} */
  public static XMLParserConfiguration getConfig() throws DocumentParseException {
    // The defaults turn namespaces on and validation, schema validation, full schema checking and
    // character-reference notification off.
    return getConfig(DEFAULT_NAMESPACES, DEFAULT_VALIDATION,
                     DEFAULT_SCHEMA_VALIDATION,
                     DEFAULT_SCHEMA_FULL_CHECKING,
                     DEFAULT_NOTIFY_CHAR_REFS);
  }

  /**
   * Each call creates and returns a new configuration object, so parsers built from separate calls
   * share no feature or handler state.
   */
  public static XMLParserConfiguration getConfig(boolean namespaces, boolean validation,
                                        boolean schemaValidation, boolean schemaFullChecking,
                                        boolean notifyCharRefs) throws DocumentParseException {
    //  create parser
    String parserName = DEFAULT_PARSER_CONFIG;
    // The cast works only if the class named by DEFAULT_PARSER_CONFIG implements
    // XMLParserConfiguration; ObjectFactory finds the class loader that is used to create it.
    XMLParserConfiguration config = (XMLParserConfiguration)ObjectFactory.newInstance(parserName, ObjectFactory.findClassLoader(),true);

    //  set parser features
    try {
      // For the namespaces and validation features, any XMLConfigurationException, whether the
      // feature is not recognized or not supported, aborts the build with a
      // DocumentParseException.
      config.setFeature(NAMESPACES_FEATURE_ID, namespaces);
    }
    catch (XMLConfigurationException e) {
      throw new DocumentParseException("warning: Parser does not support feature ("+NAMESPACES_FEATURE_ID+")"
          , e, null, null);
    }
    try {
      config.setFeature(VALIDATION_FEATURE_ID, validation);
    }
    catch (XMLConfigurationException e) {
      throw new DocumentParseException("warning: Parser does not support feature ("+VALIDATION_FEATURE_ID+")"
          , e, null, null);
    }
    try {
      // For the schema feature, only NOT_SUPPORTED is rethrown. A NOT_RECOGNIZED failure is
      // swallowed, and the configuration is still returned without this feature.
      config.setFeature(SCHEMA_VALIDATION_FEATURE_ID, schemaValidation);
    }
    catch (XMLConfigurationException e) {
      if (e.getType() == XMLConfigurationException.NOT_SUPPORTED) {
        throw new DocumentParseException("warning: Parser does not support feature ("+SCHEMA_VALIDATION_FEATURE_ID+")"
            , e, null, null);
      }
    }
    try {
      // The same rule applies here: a parser that does not recognize full schema checking still
      // yields a usable configuration, and only NOT_SUPPORTED is fatal.
      config.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, schemaFullChecking);
    }
    catch (XMLConfigurationException e) {
      if (e.getType() == XMLConfigurationException.NOT_SUPPORTED) {
        throw new DocumentParseException("warning: Parser does not support feature ("+SCHEMA_FULL_CHECKING_FEATURE_ID+")"
            , e, null, null);
      }
    }
    try {
      // Unlike the two schema features, every failure here is fatal; the branch below only chooses
      // the wording of the message.
      config.setFeature(NOTIFY_CHAR_REFS_FEATURE_ID, notifyCharRefs);
    }
    catch (XMLConfigurationException e) {
      // NOT_RECOGNIZED gets the "does not recognize" message, and any other type, such as
      // NOT_SUPPORTED, gets the "does not support" message.
      if (e.getType() == XMLConfigurationException.NOT_RECOGNIZED) {
        throw new DocumentParseException("warning: Parser does not recognize feature ("+NOTIFY_CHAR_REFS_FEATURE_ID+")"
            , e, null, null);
      }
      else {
        throw new DocumentParseException("warning: Parser does not support feature ("+NOTIFY_CHAR_REFS_FEATURE_ID+")"
            , e, null, null);
      }
    }

    // These three calls run after the requested features and cannot be undone by any getConfig
    // argument. The parser therefore never loads external general entities, external parameter
    // entities or an external DTD, and reads only the given input.
    disableFeature(config, EXTERNAL_GENERAL_ENTITIES_FEATURE_ID);
    disableFeature(config, EXTERNAL_PARAMETER_ENTITIES_FEATURE_ID);
    disableFeature(config, LOAD_EXTERNAL_DTD_FEATURE_ID);

    // return parser
    return config;
  }

  /**
   * Sets one feature to false and turns any XMLConfigurationException, of any type, into a
   * DocumentParseException, so getConfig returns no configuration unless all three
   * external-loading features were disabled.
   */
  private static void disableFeature(XMLParserConfiguration config, String featureId)
      throws DocumentParseException {
    try {
      config.setFeature(featureId, false);
    }
    catch (XMLConfigurationException e) {
      // The message names the feature ID, and the original configuration exception is passed as
      // the cause.
      throw new DocumentParseException("warning: Parser does not support feature ("+featureId+")"
          , e, null, null);
    }
  }

} // class XNIParser
