/*
 * Detects and rewrites XML documents that declare the emerger DTD. upgradeRequired parses the
 * input with a namespace-aware SAX reader and reports whether the entity resolver was asked for a
 * system ID ending in emerger.dtd, which it then serves from the classpath. upgradeDocument runs
 * the input through an identity transform into a DOM, removes the RDF and emergence namespace
 * declarations from the elements under the first rdf:RDF element, and serializes the result with
 * DOMWriter. Parse and transform problems are collected as messages in a shared list that
 * upgradeDocument resets at its start; any entry makes it return null.
 */
package com.zallador.xbridge.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class EmergerUpgrader implements Upgrader
{
   /*
    * xbridge emerger tool: upgrades documents that reference the emerger DTD.
    */

   public static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
   /**
    * Namespace whose declarations are removed alongside RDF_NS inside the rdf:RDF element.
    */
   public static final String EME_NS = "http://namespaces.zallador.com/xbd/emergence#";


   ////////////////////////////////////////////////////////////////////////////

   public boolean upgradeRequired(InputStream ins)
   {
      // Reset before parsing, because the resolver sets this field as a side effect during the
      // parse.
      this.haveDTD = false;
      InputSource iss = new InputSource(ins);
      try
      {
         SAXParserFactory spf = newParserFactory();
         SAXParser parser = spf.newSAXParser();
         XMLReader reader = parser.getXMLReader();
         reader.setEntityResolver(new UpgradeEntityResolver());
         reader.setErrorHandler(new SAXParseErrorHandler());
         // Any parse failure is ignored. The method then returns whatever haveDTD was set to
         // before the failure, so a broken document that still named the DTD reports true.
         reader.parse(iss);
      }
      catch (ParserConfigurationException e) {}
      catch (SAXException se) {}
      catch (IOException se) {}
      // Error-handler messages from this parse are added to the exceptions list, which this method
      // does not clear.
      return this.haveDTD;
   }

   public String upgradeDocument(String command, String encoding)
   {
      // The string is passed as an InputSource system ID, so it is read as a URI to fetch.
      return upgradeDocument(command, new InputSource(command), encoding);
   }

   public String upgradeDocument(String command, InputStream ins,
         String encoding)
   {
      return upgradeDocument(command, new InputSource(ins), encoding);
   }

   public String upgradeDocument(String command, InputSource iss,
      String encoding)
   {
      // Cleared so that only problems from this call decide the result and appear in
      // getExceptionMessages.
      this.exceptions = null;
      String res = null;
      try
      {
         //
         // SET UP PARSER / READER TO RESOLVE XBRIDGE NAMESPACES
         //
         SAXParserFactory spf = newParserFactory();
         SAXParser parser = spf.newSAXParser();
         XMLReader reader = parser.getXMLReader();
         // The same resolver and error handler as upgradeRequired, so the emerger DTD is served
         // from the classpath here too and parse problems land in the exceptions list.
         reader.setEntityResolver(new UpgradeEntityResolver());
         reader.setErrorHandler(new SAXParseErrorHandler());

         SAXSource source = new SAXSource(reader, iss);
         DOMResult result = new DOMResult();

         //
         // PARSE AND CONVERT TO DOM, THEN SERIALIZE TO A STRING
         //
         TransformerFactory tfactory;
         Transformer transformer;

         tfactory = TransformerFactory.newInstance();
         // With no stylesheet the transformer copies the SAX events unchanged into the DOMResult.
         // Resolution and namespace handling therefore come from the reader configured above.
         transformer = tfactory.newTransformer();  // identity

         // Transform errors are recorded as messages, not thrown, so they surface only through the
         // null-result check.
         transformer.setErrorListener(new UpgradeErrorListener());
         if (encoding != null)
         {
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
         }
         transformer.setOutputProperty(OutputKeys.INDENT,  "yes");
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

         transformer.transform(source, result);
         Node root = result.getNode();
         // A DOMResult without a supplied node creates a new Document, which makes this cast hold.
         Document doc = (Document)root;

         //
         // REMOVE UNWANTED NAMESPACE BINDINGS
         //
         // NB: We are not doing this in a SAXFilter, because that would not
         //    intercept the namespace bindings at the place where they are
         //    inserted.
         Element e = (Element)
            doc.getElementsByTagNameNS(RDF_NS, "RDF").item(0);
         // Documents without an rdf:RDF element skip the cleanup and are serialized as parsed.
         if (e != null)
         {
            // The list holds descendants of the RDF element only, so declarations on rdf:RDF
            // itself are kept.
            NodeList nlist = e.getElementsByTagName("*");
            deleteNamespaceBindings(nlist, RDF_NS);
            deleteNamespaceBindings(nlist, EME_NS);
         }

         // Serializes with the requested encoding and an XML declaration. An unsupported encoding
         // ends up in the UnsupportedEncodingException handler.
         DOMWriter writer = new DOMWriter(encoding, false);
         writer.setShowXMLDecl(true);
         res = writer.print(doc, "");
      }
      catch (TransformerConfigurationException tce) { handleException(tce, "error"); }
      catch (TransformerException te) { handleException(te, "error"); }
      catch (UnsupportedEncodingException uee) { handleException(uee, "error"); }
      catch (SAXException se) { handleException(se, "error"); }
      catch (ParserConfigurationException pce) { handleException(pce, "error"); }
      // Any recorded message, warnings included, discards the result. Exceptions caught above are
      // recorded too, so a null result comes with exception messages.
      if (this.exceptions != null)
      {
         res = null;
      }
      return res;
   }

   // Creates a namespace aware parser factory that does not expand external
   // general or parameter entities.
   private static SAXParserFactory newParserFactory()
      throws ParserConfigurationException, SAXException
   {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      spf.setNamespaceAware(true);
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return spf;
   }

   // Deletes xmlns attributes that bind the given namespace uri.
   private static final void
   deleteNamespaceBindings(NodeList nlist, String uri)
   {
      // For each element, removes every xmlns or xmlns:prefix attribute whose value equals uri. An
      // element with xmlns:rdf bound to RDF_NS and xmlns:x bound to another namespace loses only
      // xmlns:rdf.
      int n = nlist.getLength();
      for (int i = 0; i < n; i++)
      {
         Element e = (Element)nlist.item(i);
         NamedNodeMap attrs = e.getAttributes();
         int attrlen = attrs.getLength();
         // Names are gathered first because NamedNodeMap is live. Removing during the index loop
         // would shift the later attributes and skip some.
         ArrayList attrslist = null;
         // collect the names first; removal is done after iterating the attributes
         for (int k = 0; k < attrlen; k++)
         {
            Attr a = (Attr)attrs.item(k);
            String name = a.getName();
            if (("xmlns".equals(name)) || name.startsWith("xmlns:"))
            {
               String value = a.getValue();
               if (value.equals(uri))
               {
                  if (attrslist == null)
                  {
                     attrslist = new ArrayList();
                  }
                  attrslist.add(name);
               }
            }
         }
         if (attrslist != null)
         {
            int attrslistsize = attrslist.size();
            for (int k = 0; k < attrslistsize; k++)
            {
               String name = (String)attrslist.get(k);
               e.removeAttribute(name);
            }
         }
      }
   }
   ////////////////////////////////////////////////////////////////////////////

   /**
    * @return the exception messages from the last upgradeDocument execution,
    * or null if there were none.
    */
   public List getExceptionMessages()
   {
      // Returns the live list, or null when the last upgradeDocument call recorded nothing.
      return this.exceptions;
   }


   /**
    * Only the message text is stored. The type argument does not appear in the list.
    */
   private void handleException(Exception e, String type)
   {
      if (this.exceptions == null)
      {
         this.exceptions = new ArrayList();
      }
      this.exceptions.add(e.getMessage());
   }

   /**
    * Shared by both public methods and all three inner handler classes. It is lazily created, so
    * null means no problems were recorded.
    */
   private List exceptions;
   /**
    * Written by UpgradeEntityResolver during a parse and read by upgradeRequired afterwards.
    */
   private boolean haveDTD;

   public class UpgradeEntityResolver implements EntityResolver
   {
      public org.xml.sax.InputSource resolveEntity(String publicId,
         String systemId) throws SAXException, IOException
      {
         if (systemId != null && systemId.endsWith("emerger.dtd"))
         {
            haveDTD = true;
            // Loads the bundled /dtds/emerger.dtd through the cached Class object, which is looked
            // up on first use.
            return new InputSource(
               (emergerUpgraderClass == null ? (emergerUpgraderClass =
                  classForName("com.zallador.xbridge.util.EmergerUpgrader"))
                  : emergerUpgraderClass)
                  .getResourceAsStream("/dtds/emerger.dtd"));
         }
         // Returning null leaves every other entity to the parser's default resolution.
         return null;
      }
   }

   /**
    * Records warnings, errors and fatal errors alike without throwing, so any of them later causes
    * upgradeDocument to return null.
    */
   private class SAXParseErrorHandler implements ErrorHandler
   {
      public void error(SAXParseException exception) throws SAXParseException
      {
         handleException(exception, "error");
      }

      public void fatalError(SAXParseException exception)
         throws SAXParseException
      {
         handleException(exception, "fatal error");
      }

      public void warning(SAXParseException exception) throws SAXParseException
      {
         handleException(exception, "warning");
      }
   }

   private class UpgradeErrorListener implements ErrorListener
   {

      public void error(TransformerException exception)
         throws TransformerException
      {
         handleException(exception, "error");
      }

      public void fatalError(TransformerException exception)
         throws TransformerException
      {
         handleException(exception, "fatal error");
      }

      public void warning(TransformerException exception)
         throws TransformerException
      {
         handleException(exception, "warning");
      }
   }


   // test app
   public static void main(String[] args) throws Exception
   {
      if (args.length == 0)
      {
         System.out.println("supply a file name");
      }
      else
      {
         EmergerUpgrader du = new EmergerUpgrader();
         // Each call consumes its stream, so the file is opened a second time for the upgrade
         // below.
         boolean req = du.upgradeRequired(new FileInputStream(args[0]));
         System.out.println("upgrade required: " + req);
         if (req)
         {
            String res = du.upgradeDocument(null, new FileInputStream(args[0]),
               null);
            if (res == null)
            {
               System.out.println("ex: " + du.getExceptionMessages());
            }
            else
            {
               System.out.println(res);
            }
         }
      }
   }

   /**
    * Cached Class used to load the DTD resource. It starts null and is filled by classForName on
    * first use.
    */
   static Class emergerUpgraderClass;

   static Class classForName(String s)
   {
      try
      {
         return Class.forName(s);
      }
      catch (ClassNotFoundException cnfe)
      {
         // Rethrows as an Error, so a failed lookup escapes the resolver unchecked rather than as
         // a SAXException.
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }
}
