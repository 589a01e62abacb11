/*
 * Handles a detected file by getting a trigger handler through LookupService on each call and
 * passing the file name and application container id to its processFile. Any failure during lookup
 * or processing is logged and turned into a null result. The handler is removed in the finally
 * block whether processing succeeded or not, and a failure to remove it is also only logged.
 */
package com.belnonex.iflow.serveree.impl.triggerimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.filelistener.FileHandlerIntf;
import com.belnonex.iflow.model.workflow.TriggerResult;
import com.belnonex.iflow.serveree.intf.TriggerHandlerSR;

public class FileEventProcessor implements FileHandlerIntf
{
	
	private DebugLog dLog = new DebugLog("FileEventProcessor");
	/**
	 * Constructor
	 */
	public FileEventProcessor()
	{
		dLog.prn (2, "FileEventProcessor(): Inside Constructor");
	}

	public FileEventProcessor(boolean isCallFromTimer)
	{
		dLog.prn (2, "FileEventProcessor("+isCallFromTimer+"): Inside Constructor");
	}		

	public TriggerResult processFile (String fileName, long applicationContainerId)
	{
		dLog.prn(2, "processFile("+fileName+"): Started");
	    TriggerHandlerSR trghSR = null; 	    

	    try
		{
	        trghSR = LookupService.getTriggerHandler();
		    dLog.prn (2,"processFile(): Completed");
		    // The finally block runs after this call has produced its result, so the bean is
		    // removed only once its TriggerResult is in hand.
		    return trghSR.processFile(fileName, applicationContainerId);
		}
		catch(Exception e)
		{
		    dLog.prnEx(e, "processFile("+fileName+")" + "Failed To ProcessFile Exception:");
		    return null;
		}
		finally{
            try{	            
                if(trghSR != null)
                    trghSR.remove();       
            }
            catch(Exception re)
            {
                dLog.prnEx(re, "Failed to remove TriggerHandler bean. ");
            }
            dLog.prn (2, "processFile(): Completed");  
        }
		
	}
}
