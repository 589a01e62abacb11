/*
 * Runs a configured handler for a listener event through one shared controller instance.
 * init(sourceID) reads the config file path from JVM properties, asks ConfigParser for the
 * ClientListenerHelper of that source id, and gives it the properties from the iFlowClient bundle.
 * execute() loads the helper's handler class by name, adds the helper to the event map and returns
 * the handler's response. Because the instance is shared, init must run before execute, and a
 * later init replaces the helper and source id for every caller.
 */
package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.utilities.ClientListenerHelper;
import com.belnonex.iflow.utilities.ConfigParser;
import com.belnonex.iflow.utilities.ResponseHolder;
import com.belnonex.iflow.utilities.StartProcessWithUDA;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ListenerController 
{
	// Singleton
    static ListenerController controller=new ListenerController();
	/**
	 * The private constructor sets this field while the static controller field is initialised;
	 * this declaration has no initialiser, so it does not reset that value.
	 */
	private static Logger logger;
	private ClientListenerHelper clientListenerHelper;
	ConfigParser parser;
	String configFile;
	String sourceID;
	String requestXML2;
	
    /**
     * Initialises the controller for the given source id. 
     */
     public void init(String sourceID) throws ListenerException
     {
    	logger.debug("init(" + sourceID + "): Started");
        if (logger.isDebugEnabled())
        {
			logger.debug("init(String)");
		}
    	this.sourceID=sourceID;
    	try
		    {
    		String configFile=getConfigFile();
    		parser=new ConfigParser(configFile,sourceID);
    		clientListenerHelper=parser.getClientListenerHelper(sourceID);
    		
    		// A ListenerException thrown here is caught by the catch below, logged with this
    		// message and then rethrown with the generic init error text.
    		if(clientListenerHelper == null )
    		    {
    	    	throw new ListenerException("ClientListenerHelper for sourceID " + sourceID + " is null, cannot proceed any further..");
    		    }
  
    		Properties serverProperties = getServerProperties(clientListenerHelper.getFlowServerType());
    		System.err.println(serverProperties.toString());
    		clientListenerHelper.setServerProperties(serverProperties);
    		}
    	catch(Exception e)
    	    {
    		String error = "Error in init: Listener Controller \n"; 
    		logger.error(error);
    		logException(error,e);
    		e.printStackTrace();
    		throw new ListenerException(error);
    	    }
    	
    	logger.debug("init(): Completed");
    }
   
    /**
     * Runs the configured handler for the event. 
     * 
     * @param eventData is the event data
     * @return the handler's response
     */
    public ResponseHolder execute(HashMap eventData) throws ListenerException 
    {
    	logger.debug("execute(): Started");
        if (logger.isDebugEnabled())
        {
			logger.debug("execute(requestXML)");
    	}
    	ResponseHolder response = null;
    	
    	try
	    {
    		String handlerType=clientListenerHelper.getHandlerType();
    		// The handler type must name a class with a public no-argument constructor that is a
    		// StartProcessWithUDA; otherwise the reflection or cast failure is wrapped in a
    		// ListenerException.
    		@SuppressWarnings("rawtypes")
			Class handlerClass=Class.forName(handlerType);
    		@SuppressWarnings("deprecation")
			StartProcessWithUDA actionHandler=(StartProcessWithUDA)handlerClass.newInstance();
    		// The caller's map is changed in place: the helper is stored under the source id as
    		// its key, next to entries such as "request" that FileListenerService puts in.
    		eventData.put(sourceID,clientListenerHelper);
    		response = actionHandler.execute(eventData);
	    	}
	    catch(Exception e)
	    {
	    	String error = "Error in execute: ListenerController \n"; 
	    	logger.error(error);
	    	logException(error,e);
	    	e.printStackTrace();
	    	throw new ListenerException(error);
	    }
	    
	    logger.debug("execute(): Completed");
	    return response;
    }
    
    String getConfigFile()throws ListenerException
    {
    	logger.debug("getConfigFile(): Started");
    	if(logger.isDebugEnabled())
    	{
    		logger.debug("getConfigFile()");
    	}
    	
    	String configPath="";
    	String configFileName="";
    	String configFilePath="";
    	try
    		{
    		configPath=System.getProperty("CONFIGDIRECTORY");
    		configFileName=System.getProperty("CONFIGFILE");
    		// System.getProperty returns null for an unset property rather than throwing, so a
    		// missing value gives a path like "null/null" instead of reaching the catch.
    		configFilePath=configPath+"/"+configFileName;
    		}
    	catch(Exception e)
    		{
    		String error = "Error in getConfigFile() \n: The JVM parameter(s) CONFIGDIRECTORY and/or CONFIGFILE is not set.";
    		logger.error(error);
    		logException(error,e);
    		throw new ListenerException(error);
    		}
    	logger.debug("getConfigFile(): Completed");
    	return configFilePath;
    }
    
    /**
     * The serverType argument is only logged; every key of the iFlowClient bundle is copied
     * whatever the type.
     */
    Properties getServerProperties (String serverType)throws ListenerException
    {
    	logger.debug("getServerProperties(" + serverType + "): Started");
    	Properties serverProperties=new Properties();
    	try
    		{
    		// getBundle throws MissingResourceException when no iFlowClient bundle is on the
    		// classpath, and the catch turns it into a ListenerException.
    		ResourceBundle rb=ResourceBundle.getBundle("iFlowClient");
    		Enumeration keyEnum=rb.getKeys();
    		while(keyEnum.hasMoreElements())
    		    {
    			String key=(String)keyEnum.nextElement();
    			String value=rb.getString(key);
    			serverProperties.setProperty(key,value);
    		    }
			}
		catch(Exception e)
			{
			String error = "Error in getServerProperties(serverType) \n: make sure the CLASSPATH consists of iFlowClient.properties file.";
			logger.error(error);
			logException(error,e);
			throw new ListenerException(error);
			}
		
		logger.debug("getServerProperties(): Completed");
		return serverProperties;
    }
    
    /**
     * Create the instance
     */
    private ListenerController()
    {
        // Logging is configured from CONFIGDIRECTORY when the class loads, because the singleton
        // is built during static initialisation.
        PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY") + File.separator + "log4j.properties") ; 
        logger =  Logger.getLogger (ListenerController.class.getName());
        logger.debug("ListenerController(): Inside Constructor");
        if (logger.isDebugEnabled())
        {
			logger.debug("ListenerController");
		}
    }
    
    /**
     * Returns the instance made at class load, so every caller shares the same helper and source
     * id.
     */
    public static ListenerController getListenerController()
    {
    	return controller;
    }
    
    static void logException ( String msg, Exception ex )
    {
    	logger.error(msg,ex);
    }
   
    static void log ( String s )
    {
    	System.out.println(s) ;
    }
}
