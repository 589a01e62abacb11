package com.zallador.xbridge.infrastructure;

import com.zallador.xbridge.util.XBridgeLog;
import com.zallador.xbridge.util.XBridgeLogPriority;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX Parser Error Handler
 */
public class SAXParserErrorHandler implements ErrorHandler {

    /** Logger for the SAX parser error handler. */
    private static XBridgeLog logger = new XBridgeLog("SAXParser");

    /** Holds a textual description of the error that occurred. */
    String msg = null;

    /**
     * Receive notification of a recoverable error. This corresponds to the definition of "error" in section 1.2 of the
     * W3C XML 1.0 Recommendation. For example, a validating parser would use this callback to report the violation of a
     * validity constraint. The error is logged and rethrown as a SAX exception.
     * 
     * @param exception
     *            The error information encapsulated in a SAX parse exception.
     * @throws SAXException
     *             Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ErrorHandler#error(SAXParseException)
     */
    public void error(
        final SAXParseException exception) throws SAXException {
        // The text is kept in msg so code in this package can read the last error after parsing
        // fails. Each error or fatal error overwrites it.
        msg =
            "Public ID: " + exception.getPublicId() + ", System ID: " + exception.getSystemId()
            + "@(line, column): (" + exception.getLineNumber() + ", " + exception.getColumnNumber() + "), "
            + exception.toString();
        logger.log(XBridgeLogPriority.ERROR, msg);
        // Throwing here ends the parse, so recoverable errors such as validity violations stop it
        // just as fatal errors do. Only the text is carried over, not the original exception.
        throw new SAXException(msg);
    }

    /**
     * Receive notification of a fatal error. This corresponds to the definition of "fatal error" in section 1.2 of the
     * W3C XML 1.0 Recommendation. For example, a parser would use this callback to report the violation of a
     * well-formedness constraint. The error is logged and rethrown as a SAX exception.
     * 
     * @param exception
     *            The error information encapsulated in a SAX parse exception.
     * @throws SAXException
     *             Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ErrorHandler#fatalError(SAXParseException)
     */
    public void fatalError(
        final SAXParseException exception) throws SAXException {
        // This uses the same format as error, so both kinds of entry read alike in the log.
        msg =
            "Public ID: " + exception.getPublicId() + ", System ID: " + exception.getSystemId()
            + "@(line, column): (" + exception.getLineNumber() + ", " + exception.getColumnNumber() + "), "
            + exception.toString();
        logger.log(XBridgeLogPriority.FATAL, msg);
        throw new SAXException(msg);
    }

    /**
     * Receive notification of a warning. SAX parsers will use this method to report conditions that are not errors or
     * fatal errors as defined by the XML 1.0 recommendation. The warning is logged and parsing continues.
     * 
     * @param exception
     *            The warning encapsulated inside a SAXParseException.
     * @see org.xml.sax.ErrorHandler#warning(SAXParseException)
     */
    public void warning(
        final SAXParseException exception) {
        // Warnings only log. They neither set msg nor throw, so parsing continues.
        logger.log(
            XBridgeLogPriority.WARN,
            "SAXParser: warning: Public ID: " + exception.getPublicId() + ", System ID: " + exception.getSystemId()
            + "@(line, column): (" + exception.getLineNumber() + ", " + exception.getColumnNumber() + "), "
            + exception.toString());
    }
}
