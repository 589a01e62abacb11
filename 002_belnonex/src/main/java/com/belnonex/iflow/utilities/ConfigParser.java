/*
 * Loads a client-listener XML file with SAX and keeps, in listenerMap, a ClientListenerHelper for
 * the clientlistener element whose attribute value matches the sourceID given to the constructor;
 * the four field getters look that helper up by key and return one of its fields, or null when no
 * entry exists. load hands the nested Handler a reference to this parser, and the handler reads
 * sourceID and writes tSourceID and listenerMap on it directly, so those three fields are the
 * state a parse shares. Both constructors configure log4j from log4j.properties in the directory
 * named by the CONFIGDIRECTORY system property before logging. Setters are filled only while the
 * current listener matches, and the entry is stored when its clientlistener element closes.
 */
package com.belnonex.iflow.utilities;

import com.belnonex.iflow.clientlisteners.ListenerException;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigParser
 {
  static Logger logger = Logger.getLogger (ConfigParser.class.getName ());

  /**
   * Filled by the handler during load; HashMap.put replaces an earlier entry with an equal key.
   */
  HashMap listenerMap;
  /**
   * The ID to match; stays null with the no-argument constructor, and then no element ever matches
   * because String.equals(null) is false, so load adds nothing.
   */
  String sourceID;
  /**
   * Scratch value written by the handler: the attribute value last read on a clientlistener start
   * tag, compared with sourceID in every callback.
   */
  String tSourceID;
  

  /**
   * Builds an empty parser without reading a file; a later load call finds no match while sourceID
   * is unset.
   */
  public ConfigParser()
  {
    listenerMap = new HashMap();

    PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")+ "/log4j.properties"  );
    logger = Logger.getLogger (ConfigParser.class.getName ());
    logger.debug("ConfigParser(): Inside Constructor");
   }

  /**
   * sourceID is set before load because the handler compares against it while parsing. The
   * ListenerException from load is caught here too and wrapped a second time, so the message
   * carries both the load and the constructor prefixes.
   */
  public ConfigParser(String fileName , String sourceID) throws ListenerException
  {
    PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")+ "/log4j.properties"  );
    logger = Logger.getLogger (ConfigParser.class.getName ());
    logger.debug("ConfigParser(" + fileName + ", " + sourceID + "): Inside Constructor");
    this.sourceID = sourceID;
    if(logger.isDebugEnabled())
      logger.debug("ConfigParser(String)");

    listenerMap = new HashMap();

    try
    {
      load(fileName);
    }
    catch (Exception e)
    {
      String error = "Error in ConfigParser(String) \n" + Util.stringify(e);
      throw new ListenerException(error) ;

    }
  }

  /**
   * Same pattern as the three getters below: look up the helper by key and return one of its
   * fields, or null when no listener was stored under that ID.
   */
  public String getHandlerType(String sourceID)
  {
    logger.debug("getHandlerType(" + sourceID + "): Started");

    ClientListenerHelper clientListener = (ClientListenerHelper) listenerMap.get(sourceID);
    if(clientListener != null)
    {
      logger.debug("getHandlerType(): Completed");

      return clientListener.getHandlerType();
    }
    else
    {
      logger.debug("getHandlerType(): Completed");

      return null;
    }
  }

  public String getTemplateName(String sourceID)
  {
    logger.debug("getTemplateName(" + sourceID + "): Started");

    ClientListenerHelper clientListener = (ClientListenerHelper) listenerMap.get(sourceID);
    if(clientListener != null)
    {
      logger.debug("getTemplateName(): Completed");

      return clientListener.getTemplateName();
    }
    else
    {
      logger.debug("getTemplateName(): Completed");

      return null;
    }
  }

  public String getApplicationId(String sourceID)
  {
    logger.debug("getApplicationId(" + sourceID + "): Started");

    ClientListenerHelper clientListener = (ClientListenerHelper) listenerMap.get(sourceID);
    if(clientListener != null)
    {
      logger.debug("getApplicationId(): Completed");

      return clientListener.getApplicationId();
    }
    else
    {
      logger.debug("getApplicationId(): Completed");

      return null;
    }
  }

  public String getDataUdaName(String sourceID)
  {
    logger.debug("getDataUdaName(" + sourceID + "): Started");

    ClientListenerHelper clientListener = (ClientListenerHelper) listenerMap.get(sourceID);
    if(clientListener != null)
    {
      logger.debug("getDataUdaName(): Completed");

      return clientListener.getDataUdaName();
    }
    else
    {
      logger.debug("getDataUdaName(): Completed");

      return null;
    }
  }

  /**
   * Parses the file synchronously; the Handler receives this parser and writes the matching
   * listener into listenerMap as closing tags arrive. Any failure, such as a missing file or
   * malformed XML, is logged and rethrown as a ListenerException carrying the text from
   * Util.stringify. A second call parses into the same map without clearing it.
   */
  public void load(String fileName) throws ListenerException
  {
    logger.debug("load(" + fileName + "): Started");
    if(logger.isDebugEnabled())
      logger.debug("load(String)");

   SAXParserFactory spf = SAXParserFactory.newInstance();
    try
    {
      // keep external entities from being resolved while parsing
      spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      SAXParser saxParser = spf.newSAXParser();
      Handler h = new Handler(this);
      saxParser.parse(new File(fileName),h);
    }
    catch (Exception ex)
    {
     String error = "Error in load(String) \n" + Util.stringify(ex);
      logger.error ("load(String)", ex);
      throw new ListenerException(error) ;
    }
     logger.debug("load(): Completed");
  }

  /**
   * Reads the map while holding this object's lock; returns null when no listener was stored under
   * the key.
   */
  public ClientListenerHelper getClientListenerHelper(String sourceID) throws ListenerException
  {

   logger.debug("getClientListenerHelper(" + sourceID + "): Started");


    ClientListenerHelper listenerBean = null;
    if(logger.isDebugEnabled())
      logger.debug("getClientListenerHelper(String)");

    synchronized (this)
    {
      listenerBean = (ClientListenerHelper) listenerMap.get(sourceID);
    }

    logger.debug("getClientListenerHelper(): Completed");

    return listenerBean;
  }

  /**
   * Returns the map field itself, so changes made by the caller show in later lookups.
   */
  public HashMap getListenerMap()
  {
    return listenerMap;
  } 

  /**
   * SAX callbacks for one parse: currentElement and text track the element being read, while
   * clientListener and fixedUda are the objects under construction for the current clientlistener
   * and fixeduda elements.
   */
  static class Handler extends DefaultHandler
  {
    private String currentElement;
    private ClientListenerHelper clientListener;
    private FixedUdaBean fixedUda;
    private StringBuffer text = new StringBuffer();

    private final ConfigParser configParser;

    Handler(ConfigParser configParser)
    {
       this.configParser = configParser;
       logger.debug("Handler(): Inside Constructor");

       if(logger.isDebugEnabled())
         logger.debug("Handler()");

       currentElement = null;
       clientListener = null;
       fixedUda = null;
    }

    public void startElement(String nameURI,String name,String qName,Attributes atts)
    {
     logger.debug("startElement(" + nameURI + ", " + name + ", " + qName + "): Started" );

      // Resetting text at every start tag keeps a parent element's character data from running
      // into that of its first child.
      currentElement = qName;
      text.setLength(0);
      if (qName.equals("clientlistener"))
      {
       clientListener = new ClientListenerHelper();

       if (atts != null) 
       {
         // Every attribute value is compared, whatever its name. The loop stops at the first value
         // equal to sourceID, otherwise tSourceID holds the last attribute's value, and the later
         // checks in all three callbacks compare that, so a listener counts as matching when any
         // attribute equals sourceID. With no attributes tSourceID keeps the value from the
         // previous clientlistener.
         for (int i = 0; i < atts.getLength(); i++)
         {
           configParser.tSourceID = atts.getValue(i);
           if(configParser.tSourceID.equals(configParser.sourceID))
           {
             if(logger.isDebugEnabled())
               logger.debug("SourceID " + configParser.tSourceID );

             clientListener.setSourceID(configParser.tSourceID);
             break;
           }
          }
       }
      }

      // A fixed UDA object is created only while the current listener matches; endElement attaches
      // it to the listener when its closing tag arrives.
      if (qName.equals("fixeduda") && configParser.tSourceID != null && configParser.tSourceID.equals(configParser.sourceID))
        fixedUda = new FixedUdaBean();

      logger.debug("startElement(): Completed");
    } 

    public void endElement(String nameURI,String name,String qName )
    {
      logger.debug("endElement(" + nameURI + ", " + name + ", " + qName + "): Started" );
      // Cleared at every end tag too, so text after a closing tag is not added to the next
      // element's value.
      text.setLength(0);
      // Stores the finished listener under the source ID that startElement set on it.
      if (qName.equals("clientlistener") && configParser.tSourceID != null && configParser.tSourceID.equals(configParser.sourceID))
         (configParser.listenerMap).put(clientListener.getSourceID(),clientListener);

      if (qName.equals("fixeduda") && configParser.tSourceID != null && configParser.tSourceID.equals(configParser.sourceID))
        clientListener.addFixedUdas(fixedUda);

       logger.debug("endElement(): Completed");
    }

  
    public void characters(char[] ch,int start,int length)
    {
      logger.debug("characters(" + start + ", " + length + "): Started" );

      // The parser may hand an element's text over in several calls (e.g. split at entities), so
      // it is collected until the next tag and each setter gets the whole text so far. Whitespace
      // between tags arrives here too; once trimmed to empty it is ignored.
      text.append(ch,start,length);
      String value = text.toString().trim();
      if (value.length() == 0)
      {
       logger.debug("characters(): Completed");
       return;
      }

      if (value.length() != 0)
      {
        value = value.trim();
        // flag holds throughout the matching listener, so its child elements' text reaches the
        // setters; for any other listener it is false and the text is dropped.
        boolean flag = configParser.tSourceID != null && configParser.tSourceID.equals(configParser.sourceID);
        if (currentElement.equals("handlertype") && flag)
           clientListener.setHandlerType(value);

        if (currentElement.equals("applicationid") && flag)
           clientListener.setApplicationId(value);

        if (currentElement.equals("templatename") && flag)
           clientListener.setTemplateName(value);

        if (currentElement.equals("dataudaname") && flag)
           clientListener.setDataUdaName(value);

        if (currentElement.equals("servertype") && flag)
           clientListener.setFlowServerType(value);

        if (currentElement.equals("servername") && flag )
           clientListener.setFlowServerName(value);

        if (currentElement.equals("userid") && flag )
           clientListener.setFlowServerUserID(value);

        if (currentElement.equals("password") && flag )
           clientListener.setFlowServerPassword(value);

        // Text of name and value elements goes to the fixed UDA object created at the last
        // fixeduda start tag.
        if (currentElement.equals("name") && flag )
           fixedUda.setName(value);

        if (currentElement.equals("value") && flag)
           fixedUda.setValue(value);
     }
     logger.debug("characters(): Completed");
   }
 } 

  /**
   * Demo run: loads clientlisteners.xml from CONFIGDIRECTORY for the HRClientListener ID and logs
   * the helper as XML at debug level; any exception is printed to standard error.
   */
  public static void main(String args[])
  {
    logger.debug("main(): Started");

    try
    {
     ConfigParser m = new ConfigParser(System.getProperty("CONFIGDIRECTORY") + "/clientlisteners.xml","HRClientListener");
     ClientListenerHelper cl = m.getClientListenerHelper("HRClientListener");
     logger.debug(cl.toXML());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

   logger.debug("main(): Completed");
  }

  /**
   * Writes straight to standard output, bypassing log4j.
   */
  static void log(String s)
  {
    System.out.println(s);
  }

  /**
   * Looks a class up by name and turns a ClassNotFoundException into NoClassDefFoundError, an
   * unchecked error, so callers need no throws clause.
   */
  static Class class$(String className)
  {
     try
     {
       return Class.forName(className);
     }
     catch (ClassNotFoundException notFound)
     {
       throw new NoClassDefFoundError(notFound.getMessage());
     }
  }
 
 }
