/*
 * Runs one ProcessParser pass over a data set file as a Runnable, so it can be given its own
 * thread. The constructors only store the file, server name, process instance id and plan name,
 * plus, in the longer forms, a ProcessEnactorMutex, final log file, init file and security mode.
 * run() sets the instance id on a new parser and calls doParse with the rest. When a mutex was
 * given, run() triggers event 0 on it once parsing ends or throws, and run1() does the same work
 * without any signal.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

class ProcessEnactor implements Runnable
 {
private String _dataSetFile;
private long _processInstanceId;
private String _planName;
private String _serverName;
private ProcessEnactorMutex _processEnactorMutex;
private String _finalLogFile;
private String _initFileName;
private String _applicationSecurityMode;

/**
 * The shorter constructors leave the mutex, log file, init file and security mode null; run() then
 * skips signalling, and doParse receives those nulls.
 */
ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName, long pid, String planName)
 {
		_dataSetFile    = dataSetFile;
		_serverName     = serverName;
		_processInstanceId  = pid;
		_planName       = planName;
 }

ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName, long pid, String planName, ProcessEnactorMutex processEnactorMutex)
 {
  _dataSetFile  = dataSetFile;
  _serverName    = serverName;
  _processInstanceId = pid;
  _planName      = planName;
  _processEnactorMutex = processEnactorMutex;

 }

ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName, long pid, String planName, ProcessEnactorMutex processEnactorMutex, String finalLogFile)
 {
  _dataSetFile    = dataSetFile;
  _serverName     = serverName;
  _processInstanceId  = pid;
  _planName       = planName;
  _processEnactorMutex = processEnactorMutex;
  _finalLogFile = finalLogFile;
 }


ProcessEnactor(String dataSetFile, boolean createNewProcess, String serverName, long pid, String planName, ProcessEnactorMutex processEnactorMutex, String finalLogFile, String initFileName, String applicationSecurityMode)
 {
  _dataSetFile    = dataSetFile;
  _serverName     = serverName;
  _processInstanceId  = pid;
  _planName       = planName;
  _processEnactorMutex = processEnactorMutex;
  _finalLogFile = finalLogFile;
  _initFileName = initFileName;
  _applicationSecurityMode = applicationSecurityMode;
 }


	/**
	 * Event 0 is triggered on both the normal and the exception path, because
	 * ProcessEnactorDriver.runTest calls waitForEvent(0) right after starting this thread and
	 * returns only once that call does.
	 */
	public void run()
	 {
		try
		 {
			ProcessParser par = new ProcessParser();
			// The instance id has to be set before doParse, whose own arguments carry no id.
			par.setProcessInstanceId(_processInstanceId);
			par.doParse(_dataSetFile, _serverName,_planName, _finalLogFile, _initFileName, _applicationSecurityMode);
			if(_processEnactorMutex != null)
				_processEnactorMutex.triggerEvent(0);   
		 }
		catch(Exception e)
		 {
			System.out.println("\n\nEXCEPTION caught: "+e.toString());
			System.out.println("EXECUTION of ProcessEnactor.java ABORTED");
			if(_processEnactorMutex != null)
				_processEnactorMutex.triggerEvent(0);   
		 }
	 }

	// Same as run(), but does not signal the mutex
	public void run1()
	 {
		try
		 {
			ProcessParser par = new ProcessParser();
			par.setProcessInstanceId(_processInstanceId);
			// Failures are printed and swallowed, so a caller of run1 cannot tell success from
			// failure.
			par.doParse(_dataSetFile, _serverName,_planName, _finalLogFile, _initFileName, _applicationSecurityMode);
		 }
		catch(Exception e)
		 {
			System.out.println("\n\nEXCEPTION caught: "+e.toString());
			System.out.println("EXECUTION of ProcessEnactor.java ABORTED");
		 }
	 }
}
