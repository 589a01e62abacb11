/*
 * Parses XML from a URI or an input stream into a DOM Document with one reusable Xerces DOMParser
 * and turns failures into DocumentException subclasses. Every constructor first turns off
 * expansion of external general and parameter entities; callers may then set further features or
 * properties. Errors are collected only after setFeature is called with the validation feature.
 * That call installs a DocumentErrorHandler that keeps the latest message, which parseDocument
 * clears before each parse and turns into an exception if any message, warning included, was
 * recorded. An optional resolver supplies entity declarations built from system properties.
 */
package com.zallador.xbridge.util;

import com.zallador.xbridge.exceptions.DocumentException;
import com.zallador.xbridge.exceptions.DocumentNotFoundException;
import com.zallador.xbridge.exceptions.DocumentParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This is an internal class that parses documents into a DOM using the
 * Xerces DOM parser and reports parse and validation errors.
 */
public class DocumentParser
{
	/**
	 * Severity labels placed in the messages that DocumentErrorHandler builds.
	 */
	final public static String WARNING =				"WARNING";
	final public static String ERROR =					"ERROR";
	final public static String FATAL =					"FATAL_ERROR";

    /**
     * Because this is a constant true, the entity-resolver constructor depends only on its
     * argument.
     */
    final public static boolean resolveEntities = true;

    // Primary parser supplied from XercesJ
    DOMParser parser;


    public static String NAMESPACES_FEATURE       = "http://xml.org/sax/features/namespaces";
    public static String VALIDATION_FEATURE       = "http://xml.org/sax/features/validation";
    public static String DYNAMIC_VALIDATION_FEATURE   =
        "http://apache.org/xml/features/validation/dynamic";
    public static String SCHEMA_VALIDATION_FEATURE    =
        "http://apache.org/xml/features/validation/schema";
    public static String VALIDATE_SCHEMA_GRAMMAR_VALIDATION_FEATURE =
        "http://apache.org/xml/features/validation/schema-full-checking";

    public static String EXTERNAL_SCHEMA_LOCATION_PROPERTY =
        "http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation";

	/**
	 * Stays null until setFeature is called with VALIDATION_FEATURE. Until then, parse errors are
	 * seen only as thrown exceptions.
	 */
	DocumentErrorHandler errorHandler = null;


    /**
     * <p>DocumentParser Constructor</p>
     */
    public DocumentParser()
    {
        parser = new DOMParser();
        // Runs before any caller-set feature, so a later setFeature call can turn external
        // entities back on.
        disableExternalEntities();
    }


    /**
     * <p>DocumentParser Constructor</p>
     * @param withEntityres DOMParser setting
     */
    public DocumentParser(boolean withEntityres)
    {
        parser = new DOMParser();
        disableExternalEntities();

        if (withEntityres && resolveEntities)
        {
			// Installs the resolver that builds entity declarations from "Entity." system
			// properties.
			parser.setEntityResolver(new xbdResolver());
        }
    }


    /**
     * <p>DocumentParser Constructor</p>
     * @param feature parser feature to enable
     */
    public DocumentParser(String feature) throws DocumentParseException
    {
        parser = new DOMParser();
        disableExternalEntities();
        // The named feature is enabled after external entities are disabled. An unknown feature
        // surfaces as DocumentParseException from the constructor.
        setFeature(feature, true);
    }

    /**
     * Keeps the parser from expanding external general and parameter
     * entities; DOCTYPE declarations are still accepted.
     */
    private void disableExternalEntities()
    {
        // If the parser rejects either feature, the SAXException is ignored and construction
        // continues with the parser's own settings.
        try
        {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException e)
        {
        }
    }

	/**
     * Set feature of the parser
     * @param feature parser feature
     * @param value true/false
     */
    public void setFeature(String feature, boolean value) throws DocumentParseException
    {
        try
        {
            parser.setFeature(feature, value);
            // Installs the handler whenever the validation feature is set, even to false. The same
            // handler instance is reused across later calls.
            if (feature.equals(VALIDATION_FEATURE))
            {
				// Now check for DTD/schema validation errors.
				if (errorHandler == null)
				{
					errorHandler = new DocumentErrorHandler();
				}
				parser.setErrorHandler(errorHandler);
			}
        }
        catch (SAXException e)
        {
            throw new DocumentParseException("Set feature exception " +
				feature, e, null, null);
        }
    }


	/**
     * Set property of the parser
     * @param prop parser property
     * @param value property value
     */
    public void setProperty(String prop, Object value) throws DocumentParseException
    {
        try
        {
            parser.setProperty(prop, value);
        }
        catch (SAXException e)
        {
            throw new DocumentParseException("Set property exception " + prop, e, null, null);
        }
    }


	/**
	 * A string argument is treated as a URI, not as XML text.
	 */
	public Document parse(String uri) throws DocumentException
	{
		return parseDocument(uri);
	}

	public Document parse(InputStream ins) throws DocumentException
	{
		return parseDocument(new InputSource(ins));
	}

	/**
	 * Takes either an InputSource or a String URI, so any other type would fail the String cast
	 * inside the try and be reported as a parse exception.
	 */
	private Document parseDocument(Object uriOrIns) throws DocumentException
	{
		String emsg = "";

		if (errorHandler != null)
		{
			// Clears the message from the previous parse, because the handler and parser are
			// reused between calls.
			errorHandler.clearErrorMessage();
		}
		try
		{
			if (uriOrIns instanceof InputSource)
			{
				parser.parse((InputSource) uriOrIns);
			}
			else
			{
				parser.parse((String) uriOrIns);
			}
		}
		catch (IOException e)
		{
			// An I/O failure, such as an unreachable URI, becomes DocumentNotFoundException
			// instead of a parse error.
			throw new DocumentNotFoundException("Document not found exception " +
				uriOrIns, e, null, null);
		}
		catch (Exception e)
		{
			if (errorHandler != null)
			{
				// Prefers the handler's last recorded message over the exception's own text, which
				// is used only when the handler recorded nothing.
				emsg = errorHandler.getErrorMessage();
			}
			if (emsg.equals(""))
			{
				emsg = "Document parse threw exception: " + e.toString();
			}
			throw new DocumentParseException(emsg, e, null, null);
		}
		if (errorHandler != null)
		{
			emsg = errorHandler.getErrorMessage();
		}
		// A parse that completed but logged a warning or error still throws, so even a
		// warning-only document yields no Document.
		if (!emsg.equals(""))
		{
			throw new DocumentParseException(emsg, null, null);
		}
		// Returns the DOM held by the reused parser, which the next parse call replaces.
		return parser.getDocument();
	}
	
    // This is a simple tool to demo class quickly.
    /**
     * Run my tool code.
     * @param args Must pass the URI of the document to parse.
     */
    public static void main(String[] args)
    {
        DocumentParser parser = new DocumentParser();

        // Exit codes: 1 for missing arguments, 2 for a parse failure, and 0 for success.
        if (args.length == 0)
        {
			System.err.println("\nUSAGE: " + parser.getClass().getName() +
				" document_URI\n");
            System.exit(1);
        }
		String uri = args[0];

		try
		{
			parser.parse(uri);
		}
		catch (DocumentException e)
		{
			System.err.println("\nDocumentException caught: " +
				e.getMessage() + "\n");
			Throwable actual = e.getActualThrowableObject();
			if (actual != null)
			{
				System.err.println("Actual message: " +
					actual.getMessage() + "\n");
			}
			System.err.println("Exception stack is:\n\t" +
				e.getEmbeddedMessagesStack(e));
			System.exit(2);
		}
        System.exit(0);
    }


	/**
	 * Ignores publicId and systemId and answers every entity request with the same text, built
	 * from system properties. For example, -DEntity.title=Report produces <!ENTITY title
	 * "Report">.
	 */
	class xbdResolver implements EntityResolver
	{
	   public static final String ENTITY_PREFIX = "Entity.";

		public InputSource resolveEntity(String publicId, String systemId)
		{
			String dtd = "";
			try
			{
				Properties props = System.getProperties();

				// Scans all system property names and keeps only those with the "Entity." prefix.
				// The prefix is stripped to form the entity name.
				for (Enumeration e = props.propertyNames();
						e.hasMoreElements();)
				{
					String key = (String) e.nextElement();
					if (key.startsWith(ENTITY_PREFIX))
					{
						String name = key.substring(ENTITY_PREFIX.length());
						String value = props.getProperty(key);
						dtd += "<!ENTITY " + name + " \"" + value + "\"> ";
					}
				}
			}
			catch (Exception ex)
			{
				System.out.println(
					"\n ***** Error in loading Entity from File ****\n");
				System.out.println(" Exception <<" + ex + ">> ");
			}
			// Returning null when no "Entity." properties exist lets the parser resolve the entity
			// in its default way.
			InputSource insrc = null;
			if (dtd.length() != 0)
			{
				insrc = new InputSource(new StringReader(dtd));
			}
			return insrc;
		}
	}


	/**
	 * Handles the parse errors.
	 * NB: For backwards compatibility this keeps only the last parse error
	 * that occurred. How should a range of errors be reported?
	 */
	class DocumentErrorHandler implements ErrorHandler
	{
		/**
		 * Holds only the most recent message. Each callback overwrites it, so with several errors
		 * only the last is reported.
		 */
		private String errorMessage = "";

		public void warning(SAXParseException ex)
		{
			handleError(ex, WARNING);
		}

		public void error(SAXParseException ex)
		{
			handleError(ex, ERROR);
		}

		public void fatalError(SAXParseException ex)
		{
			handleError(ex, FATAL);
		}

		private void handleError(SAXParseException ex, String level)
		{
			StringBuffer buf = new StringBuffer();
			buf.append("Document parse exception detected ");
			buf.append(level);
			buf.append(" error at line number ");
			buf.append(ex.getLineNumber());
			buf.append(": ");
			buf.append(ex.getMessage());
			// Records the message without rethrowing, so whether parsing continues after an error
			// depends on the parser.
			errorMessage = buf.toString();
		}

		public String getErrorMessage()
		{
			return errorMessage;
		}

		public void clearErrorMessage()
		{
			errorMessage = "";
		}
	}

}
