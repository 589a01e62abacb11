/*
 * Starts a ProcessEnactor for a data set file and waits for it. runTest rejects null names, builds
 * the enactor with a new ProcessEnactorMutex, starts it on a new Thread and then calls
 * waitForEvent(0) on the mutex, the event ProcessEnactor.run() triggers after parsing ends or
 * fails. main turns /Key:value arguments into the same values and forwards them to runTest,
 * printing any exception instead of rethrowing it.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

/**
This class instantiates a ProcessEnactor
@see ProcessEnactor

*/
public class ProcessEnactorDriver
{



    public static void runTest(String DataSetFile,
                               String servername,
			       String errorFile,
			       String initFile,
			       boolean createNewProcess,
                               String applicationSecurityMode)
        throws Exception 
	{
		// Only null is rejected, so an empty name passes these checks; three messages point to
		// test.conf although the values arrive here as parameters.
		if (DataSetFile == null)
			throw new Exception("'DataSetFile' name needs to be specified when calling ProcessEnactorDriver.runTest().");
		if (servername == null)
			throw new Exception("Property 'servername' name has not been specified in 'test.conf' file.");
		if (errorFile == null)
			throw new Exception("Property 'ErrorFile' name has not been specified in 'test.conf' file.");
		if (initFile == null)
			throw new Exception("Property 'InitFile' name has not been specified in 'test.conf' file.");

		ProcessEnactorMutex processEnactorMutex = new ProcessEnactorMutex();
		ProcessEnactor processEnactor = null;

			// From this path the process instance id is always 0 and the plan name is empty.
			processEnactor = new ProcessEnactor(DataSetFile,
					                    createNewProcess, 
                                                            servername,
                                                            0, 
                                                            "",
							    processEnactorMutex,
							    errorFile,
							    initFile,
							    applicationSecurityMode);
						    
	     Thread processEnactorThread = new Thread(processEnactor);
        
	     processEnactorThread.start();

	     // wait for EnactorThread to finish
	     processEnactorMutex.waitForEvent(0);

	     return;
	}


    /**
     * This two-parameter main is not the JVM entry point, which needs main(String[]), so it runs
     * only when called directly with a security mode.
     */
    public static void main(String[] args, String applicationSecurityMode)
    {
        try
        {
			System.out.println("\n\nUSE OF ProcessEnactorDriver.main SHOULD BE ELIMINATED");
			System.out.println("\n\nUSE ProcessEnactorDriver.runTest INSTEAD from TestAITS.java");
	    		boolean createNewProcess = false;

                   	String serverName = null;
			String dataSetFile = null;
			String errorFile = null;
			String initFile = null;

		       	// Get arguments from command line
	       		for (int i=0 ; i<args.length ; i++)
	       		{
				if (-1 != args[i].indexOf("/Server:"))
	     				serverName     = args[i].substring(args[i].indexOf(":")+1,args[i].length());
				else if (-1 != args[i].indexOf("/ErrorFile:"))
					errorFile 	= args[i].substring(args[i].indexOf(":")+1,args[i].length());
				else if (-1 != args[i].indexOf("/DataSetFile:"))
					dataSetFile = args[i].substring(args[i].indexOf(":")+1,args[i].length());
				else if (-1 != args[i].indexOf("/CreateNewProcess"))
					createNewProcess = true;
				else if (-1 != args[i].indexOf("/InitFile"))
					initFile	= args[i].substring(args[i].indexOf(":")+1,args[i].length());
	       		}

			// Perform checks
			if (dataSetFile == null)
				throw new Exception("'DataSetFile' needs to be specified.");
			// runTest repeats these null checks; failing here stops before runTest is called, and
			// only the data set file message differs from runTest's.
			if (serverName == null)
				throw new Exception("Property 'servername' name has not been specified in 'test.conf' file.");
			if (errorFile == null)
				throw new Exception("Property 'ErrorFile' name has not been specified in 'test.conf' file.");
			if (initFile == null)
				throw new Exception("Property 'InitFile' name has not been specified in 'test.conf' file.");

			runTest(dataSetFile,
				serverName,
				errorFile,
				initFile,
				createNewProcess,
                                applicationSecurityMode);

	     return;
        }
        catch(Exception e)
        {
            System.out.println("\n\nEXCEPTION caught: "+e.toString());
            System.out.println("EXECUTION of ProcessEnactorDriver.java ABORTED");
        }
    }
}
