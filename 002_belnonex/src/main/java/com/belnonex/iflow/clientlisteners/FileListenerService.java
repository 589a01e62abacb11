package com.belnonex.iflow.clientlisteners;

import com.belnonex.iflow.filelistener.FileHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * File handler that reads a whole file as text and passes it to the ListenerController singleton
 * under the key "request".
 */
public class FileListenerService implements FileHandler
{
	private static Logger logger;
	private String sourceId;
	
	public FileListenerService() 
	{
		// Each new instance reconfigures log4j from the CONFIGDIRECTORY system property and
		// reassigns the static logger.
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY") + "/log4j.properties") ;
		logger =  Logger.getLogger(FileListenerService.class.getName());
		logger.debug("FileListenerService(): Inside Constructor");
	}
    
    /**
     * This method should be used to actually process the file. 
     * 
     * @param fileName represents the filename including the absolute path
     *        of the filename being processed
     * @param statusListener the status listener (unused)
     */
    public void processFile(String fileName, Object statusListener)
    {
    	logger.debug("processFile(): Started");
    	try
    	    {
    	    //get the transferdata from file
    	    File file=new File(fileName);
    	    // sourceId comes from init(String). If init was never called, it is null and
    	    // handleEvent fails with code 10247.
    	    handleEvent (file,sourceId);	
    	    }
    	catch(ListenerException le)
    	    {
    	    String error = "Error in handleEvent \n"; 
    	    logger.error(error);
    	    logException("error",le);
    	    }
    	
    	logger.debug("processFile(): Completed");
        
    }
    
    public void init() {} 
    
    /**
     * Reads the source id from the config xml. 
     * 
     * @param configXml the config xml
     */
    public void init(String configXml) {
    	logger.debug("init(" + configXml + "): Started");
    	// Expects the form sourceid="X">. Adding 10 skips the 8 letters plus =" , so for
    	// sourceid="ABC"> the substring is ABC.
    	int idx1 = configXml.indexOf("sourceid");
    	idx1 = idx1+10;
    	int idx2 = configXml.indexOf("\">",idx1);
    	sourceId = configXml.substring(idx1,idx2);
    	logger.debug("init(): Completed");
     }
    
    /**
     * @param file 
     * @param sourceId 
     */
    public void handleEvent(File file, String sourceId) throws ListenerException{
    	logger.debug("handleEvent(" + sourceId + "): Started");
    		try
				{
    			logger.debug("FileListenerService.handleEvent");
				HashMap eventData= new HashMap();
				
				//get the transferdata from file
				String fileContent = getFileContent(file);
				
				//invoke the ListenerController
				ListenerController controller=ListenerController.getListenerController();
				
				if (sourceId != null) 
				{
					controller.init(sourceId);
				}
				else
				{
					// This is caught by the catch below like any other failure, so it is logged
					// rather than thrown to the caller.
					throw new ListenerException(10247);
				}
				
				eventData.put("request",fileContent);
				
				controller.execute(eventData);
				}
    		catch(Exception e)
    		{
    		String error = "Error in handleEvent \n"; 
    		logger.error(error);
    		logException("error",e);
    		}
     		
    		logger.debug("handleEvent(): Completed");
    }
   
	/**
	 * Method to get the file contents.The contents to be returned as string
	 * @param file
	 * @return the file contents
	 */
	String getFileContent(File file)throws ListenerException	
	{
		logger.debug("FileListenerService.getFileContent(" + file.getAbsolutePath() + "): Started");
    	String fileContents=null;
    	// try-with-resources closes the stream even when reading fails. Decoding uses the platform
    	// default charset.
    	try (BufferedReader buff=new BufferedReader(new InputStreamReader(new FileInputStream(file))))
    	{
        	String text=null;
        	String text1="";
        	while((text=buff.readLine())!=null)
        	    {
        		// Every line gets "\n" appended, so CRLF endings become LF, a trailing newline is
        		// always present, and an empty file yields "".
        		text1=text1+text+"\n";
        	    }
        
        	fileContents=text1;
    	}
    	catch(Exception e)
    	{
    		String error = "Error in getting file contents during handling file listeners \n";
    		logger.error(error);
    		logException("error",e);
    		// Read failures are rethrown as code 23006, with the cause attached.
    		throw new ListenerException(23006,e);
    	}
    	logger.debug("getFileContent(): Completed");
    	return fileContents;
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
