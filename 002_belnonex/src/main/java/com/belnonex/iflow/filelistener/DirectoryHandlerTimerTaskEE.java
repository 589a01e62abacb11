package com.belnonex.iflow.filelistener;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.serveree.impl.common.JmsMessagePoster;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer task for one directory handler key. Each tick posts a directory handler message through
 * JmsMessagePoster for that key. Tasks are grouped by application container so they can all be
 * cancelled together.
 */
public class DirectoryHandlerTimerTaskEE extends TimerTask {
	private static DebugLog dLog =  new DebugLog("DirectoryHandlerTimerTaskEE");	
	private Timer timer;
	private DirectoryConf ldicnf = null;
	private Integer[] objKey = null;
	private long applicationContainerId = -1;
		
	/**
	 * Maps an application container id (Long) to a Hashtable that maps a handler key (Integer) to
	 * its task.
	 */
	private static Hashtable applicationToKey = new Hashtable();


	public static DirectoryHandlerTimerTaskEE getInstance(DirectoryConf dicnf, Integer iKey,long _applicationContainerId) {
		//Steps : 
		// 0. Retrieve the key table for the ApplicationContainerId.
		// 1. If it is null, create a new key table.
		// 2. Look up the task for the key.
		// 3. If there is none, create a new DirectoryHandlerTimerTaskEE.
		// 4. An existing task is kept as it is.
		// 5. Store the task under its key.
		// 6. Store the key table for the ApplicationContainerId.
		
		//Retrieve value : 0
		Hashtable keyToDirectoryHandlerTimerTaskEE = (Hashtable)applicationToKey.get(new Long(_applicationContainerId));
		
		//Check : 1
		if(keyToDirectoryHandlerTimerTaskEE == null)
		{
			keyToDirectoryHandlerTimerTaskEE = new Hashtable();
		}
		
		//Retrieve : 2
		DirectoryHandlerTimerTaskEE instance = (DirectoryHandlerTimerTaskEE)keyToDirectoryHandlerTimerTaskEE.get(iKey);
		
		//Check : 3
		if(instance == null)
		{
			//New Instance
			instance = new DirectoryHandlerTimerTaskEE();
			
			instance.ldicnf = dicnf;
			// run() looks up element 0 in dirHandleTable and passes the whole array to the poster.
			instance.objKey = new Integer[] {iKey};
			instance.applicationContainerId = _applicationContainerId;
		}
		
		//Push : 5
		keyToDirectoryHandlerTimerTaskEE.put(iKey, instance);
		//Push Environment : 6
		applicationToKey.put(new Long(_applicationContainerId),keyToDirectoryHandlerTimerTaskEE);

		return instance;
	}

	private DirectoryHandlerTimerTaskEE(){
		dLog.prn(2,"DirectoryHandlerTimerTaskEE(): Inside Constructor");
	}

	public void run() {
		dLog.prn(2,"run(): Started");
		try{
			// Posts only while the key is still in DirectoryHandler.dirHandleTable. Once the key
			// is removed, each tick only logs.
			if(DirectoryHandler.dirHandleTable.get(objKey[0]) != null){
				JmsMessagePoster.sendDirctoryHandlerMessage(objKey,"MSG_TYPE", 3, applicationContainerId);
			}
		}catch(Exception e){
			// The exception is logged and not rethrown, so the Timer thread survives and later
			// ticks still run.
			dLog.prnEx(e,"run: ");
		}
		dLog.prn(2,"run(): Completed");
	}

	public void startTimer() {
		dLog.prn(2,"startTimer(): Started");
		timer = new Timer();
		// First run comes after scanInterval ms, then runs repeat at a fixed rate. A TimerTask can
		// be scheduled only once.
		timer.scheduleAtFixedRate(this,ldicnf.scanInterval,ldicnf.scanInterval);
		dLog.prn(2,"startTimer(): Completed");
	}

	public static void cancelTimerForApplication(long _applicationContainerId){
		Hashtable keyToDirectoryHandlerTimerTaskEE = (Hashtable)applicationToKey.get(new Long(_applicationContainerId));
		
		if(keyToDirectoryHandlerTimerTaskEE != null){
			Enumeration enumeration = keyToDirectoryHandlerTimerTaskEE.elements();
		
			while (enumeration.hasMoreElements()) {
				DirectoryHandlerTimerTaskEE instance = (DirectoryHandlerTimerTaskEE) enumeration.nextElement();
				// This stops further runs of this task and ends its Timer thread.
				instance.cancel();
				if (instance.timer != null) {
					instance.timer.cancel();
				}
			}
		}
		
		// Runs even when no table existed, so a later getInstance for this id starts with an empty
		// table.
		applicationToKey.remove((new Long(_applicationContainerId)));
	}

 }
