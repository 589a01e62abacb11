package com.zallador.xbridge.util;

import com.zallador.xbridge.infrastructure.Message;
import com.zallador.xbridge.infrastructure.XBridge;
import com.zallador.xbridge.transformer.XSLTExtensionContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.SourceLocator;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Level;
import org.apache.xml.utils.SAXSourceLocator;
import org.apache.xml.utils.SystemIDResolver;
import org.apache.xml.utils.WrappedRuntimeException;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A dual-interface implementation of SAX's ErrorHandler and Trax's ErrorListener. 
 * These interfaces allow you to provide the application with specialized handling for
 * message schema validation errors and transformation errors.
 * 
 * The error handler accepts calls for the different levels of error, and provides the
 * XBridge programmer with the ability to control throw-on behavior for these errors using
 * the setThrowOnWarning, setThrowOnError, and setThrowOnFatalError APIs. Calls
 * to these three APIs provide the handler with the set of instructions to follow when
 * an exception is received for the corresponding error level.
 * 
 * Throwing on warnings defaults to false, throwing on errors and fatal errors defaults to true.
 * Note that the source information is only available
 * if the intermediate DOM or SAX object that threw the exception supports source line information.
 * Note too that this error handling model is not exhaustive, and advanced users can install
 * their own handlers via SAX and Trax APIs.
 */
public class LoggingErrorHandler implements ErrorHandler, ErrorListener, XBridge, XSLTExtensionContext
{

    private XBridgeLog logger = new XBridgeLog();

    private Message msgObj = null;

    public Message getMessage()
    {
        return msgObj;
    }

    public void setMessage(Message msgObj)
    {
        this.msgObj = msgObj;
    }

    /**
     * Logs at DEBUG regardless of debugFlag, which this class only stores.
     */
    public void debug(String message)
    {
        logger.log(XBridgeLogPriority.DEBUG, message);
    }

    private boolean debugFlag = false;

    public void setDebugFlag(boolean flag)
    {
        debugFlag = flag;
    }

    public boolean getDebugFlag()
    {
        return debugFlag;
    }

    public LoggingErrorHandler()
    {

    }

    /**
     * Receive notification of a warning.
     * SAX parsers will use this method to report conditions that are not errors or
     * fatal errors as defined by the XML 1.0 recommendation.
     * If an error in processing dictates that further execution is wrong then will throw
     * an SAXException from within the ErrorHandler otherwise just log  the event.
     * @see #setThrowOnWarning(boolean)
     * @param e The warning information encapsulated in a SAX parse exception.
     */
    public void warning(SAXParseException e) throws SAXException
    {
        // The location and cause chain are logged before the one-line message, and both are
        // written whether or not the exception is then rethrown.
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.WARN, e);

        logger.log(XBridgeLogPriority.WARN, "warning: " + e.toString());

        // Off by default, so warnings are only logged unless setThrowOnWarning(true) was called.
        if (getThrowOnWarning())
        {
            throw e;
        }
    }

    /**
     * Receive notification of a recoverable error.
     * If an error in processing dictates that further execution is wrong then will throw
     * an SAXException from within the ErrorHandler otherwise just log  the event followed
     * logging the cause of the error message followed by the underlying message itself.
     * @see #setThrowOnError(boolean)
     * @param e The error information encapsulated in a SAX parse exception.
     */
    public void error(SAXParseException e) throws SAXException
    {
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.ERROR, e);

        logger.log(XBridgeLogPriority.ERROR, "error: " + e.toString());

        // On by default. Rethrowing the same exception lets the parser stop with it.
        if (getThrowOnError())
        {
            throw e;
        }
    }

    /**
     * Receive notification of a non-recoverable error.
     */
    public void fatalError(SAXParseException e) throws SAXException
    {
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.FATAL, e);

        logger.log(XBridgeLogPriority.FATAL, "fatal error: " + e.toString());

        if (getThrowOnFatalError())
        {
            throw e;
        }
    }

    /**
     * Receive warnings from the Transformer ErrorListener.
     */
    public void warning(TransformerException e) throws TransformerException
    {
        // Same logging order and throw rule as the SAX warning handler, applied to transformer
        // warnings.
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.WARN, e);

        logger.log(XBridgeLogPriority.WARN, "warning: " + e.toString());

        if (getThrowOnWarning())
        {
            throw e;
        }
    }

    /**
     * Receive errors from the Transformer ErrorListener.
     */
    public void error(TransformerException e) throws TransformerException
    {
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.ERROR, e);

        logger.log(XBridgeLogPriority.ERROR, "error: " + e.toString());

        if (getThrowOnError())
        {
            throw e;
        }
    }

    /**
     * Receive fatal errors from the Transformer ErrorListener.
     */
    public void fatalError(TransformerException e) throws TransformerException
    {
        LoggingErrorHandler.logExceptionLocation(logger, XBridgeLogPriority.FATAL, e);

        logger.log(XBridgeLogPriority.FATAL, "fatal error: " + e.toString());

        if (getThrowOnFatalError())
        {
            throw e;
        }
    }

    /**
     * <p>A convenience method for accessing logger routines on the diagnostic locator
     * reported by the error handlers such as setThrowOnFatalError, ...</p>
     * 
     * @param log the log to write to
     * @param level the level at which the location is logged
     * @param e the exception to log.
     */
    public static void logExceptionLocation(XBridgeLog log, Level level, Throwable e)
    {
        SourceLocator diagnosticLocator = null;
        Throwable rootCause = e;
        Throwable deepestCause = e;

        // Walks the cause chain through TransformerException, WrappedRuntimeException and
        // SAXException links until one has no further cause; any other throwable ends the walk.
        do
        {
            deepestCause = rootCause;
            if (rootCause instanceof SAXParseException)
            {
                // A SAXParseException always replaces the locator, while a TransformerException
                // only does so when it has one, so the deepest available location is the one
                // reported.
                diagnosticLocator = new SAXSourceLocator((SAXParseException) rootCause);
            }
            else if (rootCause instanceof TransformerException)
            {
                SourceLocator l = ((TransformerException) rootCause).getLocator();

                // if we keep having new locations report the most recent one found.
                diagnosticLocator = (null != l) ? l : diagnosticLocator;
            }

            // try to reach the root cause of the error.

            if (rootCause instanceof TransformerException)
            {
                rootCause = ((TransformerException) rootCause).getCause();
            }
            else if (rootCause instanceof WrappedRuntimeException)
            {
                rootCause = ((WrappedRuntimeException) rootCause).getException();
            }
            else if (rootCause instanceof SAXException)
            {
                rootCause = ((SAXException) rootCause).getException();
            }
            else
            {
                rootCause = null;
            }
        }
        while (null != rootCause);
        rootCause = deepestCause;

        if (null != diagnosticLocator)
        {
            String systemId = (null !=
                diagnosticLocator.getPublicId()) ? diagnosticLocator.getPublicId() :
                ((null != diagnosticLocator.getSystemId()) ?
                    diagnosticLocator.getSystemId() : "SystemId-Unknown");

            log.log(level, systemId + ":Line=" + diagnosticLocator.getLineNumber() + ";Column=" +
                diagnosticLocator.getColumnNumber() + ": ");

            // The location line uses the caller's level, but the exception and cause lines are
            // always logged at INFO.
            log.log(XBridgeLogPriority.INFO, "exception:" + e.getMessage());

            log.log(XBridgeLogPriority.INFO, "root-cause:" + ((null != rootCause) ? rootCause.getMessage() : "null"));

            LoggingErrorHandler.logSourceLine(log, diagnosticLocator);
        }
        else
        { // can't find line or system source.
            log.log(XBridgeLogPriority.INFO, "SystemId-Unknown:locator-unavailable: ");

            log.log(XBridgeLogPriority.INFO, "exception:" + e.getMessage());

            log.log(XBridgeLogPriority.INFO, "root-cause:" + ((null != rootCause) ? rootCause.getMessage() : "null"));
        }

        return;
    }

    /**
     * <p> A convenience method for logging source line details from the cursor location given by
     * a <code>SourceLocator</code>.</p>
     * 
     * <p> If the system does not have the information available or the line could not be correctly
     * read due to exception or errors then the "logSourceLine unavailable due to" is logged
     * in its place.</p>
     * 
     * @param log the log to write to.
     * @param locator a cursor location into data held within an external resource.
     */
    public static void logSourceLine(XBridgeLog log, SourceLocator locator)
    {
        // A null locator logs nothing at all.
        if (null == locator)
        {
            return;
        }

        String systemId = locator.getSystemId();

        if (null == systemId)
        {
            log.log(XBridgeLogPriority.INFO, "line: (No systemId; cannot read file)");

            return;
        }

        try
        {
            int lineNumber = locator.getLineNumber();
            int columnNumber = locator.getColumnNumber();

            log.log(XBridgeLogPriority.INFO, "line: " + LoggingErrorHandler.getSourceLine(systemId, lineNumber));

            // Both lines share the "line: " prefix, so the caret sits under the reported column:
            // column 5 gives four spaces, then '^' under the fifth character. Column 1 or less
            // puts it under the first character.
            StringBuffer arrowIndent = new StringBuffer("line: ");

            for (int i = 1; i < columnNumber; i++)
            {
                arrowIndent.append(' ');
            }

            arrowIndent.append('^');

            log.log(XBridgeLogPriority.INFO, arrowIndent.toString());
        }
        catch (Exception e)
        {
            // Any failure reading the source, such as a bad URL or an unreadable file, is logged
            // here rather than propagated.
            log.log(XBridgeLogPriority.INFO, "line: logSourceLine unavailable due to: " + e.getMessage());
        }

        return;
    }

    /**
     * <p>Returns the source line specified by the (1-based) lineNumber and a systemId.</p>
     * 
     * @param systemId a file URL or local file path
     * @param lineNumber a value of 1 and above
     * @return the line of text at that lineNumber.
     * @exception Exception The data for this info cannot be found or 
     * read due to security access, invalid URL or incorrect system id.
     */
    protected static String getSourceLine(String systemId, int lineNumber)
        throws Exception
    {
        URL url = null;

        try
        {
            // The systemId is first tried as a URL. If that fails, it is treated as a path, unless
            // a ':' comes before the first '/', which marks a scheme with no handler in this
            // runtime.
            url = new URL(systemId);
        }
        catch (MalformedURLException e1)
        {
            int colIdx = systemId.indexOf(':');
            int slashIdx = systemId.indexOf('/');

            // a scheme before the first slash means a URL without a known handler
            if ((-1 != colIdx) && (-1 != slashIdx) && (colIdx < slashIdx))
            {
                throw (e1); // cannot handle the URL,
            }

            // A relative path such as "data/msg.xml" is resolved to an absolute URI before
            // opening.
            url = new URL(SystemIDResolver.getAbsoluteURI(systemId));
        }

        String result = null;

        InputStream in = null;
        BufferedReader reader = null;

        try
        {
            in = url.openConnection().getInputStream();
            // Text is decoded with the platform default charset.
            reader = new BufferedReader(new InputStreamReader(in));

            // Reads lineNumber lines and keeps the last one. If the source is shorter, or
            // lineNumber is below 1, the result is null.
            for (int lineCount = 1; (lineCount <= lineNumber); lineCount++)
            {
                result = reader.readLine();
            }
        }
        finally
        {
            if (reader != null)
            {
                reader.close();
            }
            if (in != null)
            {
                in.close();
            }
        }

        return result;
    }

    /**
     * Specifies whether the XSLT driving the transformation should throw warning exceptions or not.
     * @param flag If true, in the event of a Transformer warning, throws an exception with that error.
     */
    public void setThrowOnWarning(boolean flag)
    {
        throwOnWarning = flag;
    }

    public boolean getThrowOnWarning()
    {
        return throwOnWarning;
    }

    /**
     * Warnings are only logged by default, while errors and fatal errors are rethrown by default.
     */
    protected boolean throwOnWarning = false;

    /**
     * Specifies whether the transformer should throw error exceptions or not.
     * 
     * @param flag If true, in the event of a Transformer error, throws 
     * an exception with that error.
     */
    public void setThrowOnError(boolean flag)
    {
        throwOnError = flag;
    }

    public boolean getThrowOnError()
    {
        return throwOnError;
    }

    protected boolean throwOnError = true;

    /**
     * Specifies whether the Transformer should throw when a catastrophic failure of the transformer occurs.
     * 
     * @param flag if true, in the event of a fatal Transformer error, throws 
     * an exception with that error.
     */
    public void setThrowOnFatalError(boolean flag)
    {
        throwOnFatalError = flag;
    }

    public boolean getThrowOnFatalError()
    {
        return throwOnFatalError;
    }

    protected boolean throwOnFatalError = true;
}
