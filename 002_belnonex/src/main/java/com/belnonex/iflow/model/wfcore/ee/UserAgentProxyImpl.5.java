package com.belnonex.iflow.model.wfcore.ee;

import com.belnonex.iflow.common.ProcessEditStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.KPIDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.SearchStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TimerInstanceStruct;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.wfcore.ProcessDefinitionProxy;
import com.belnonex.iflow.model.wfcore.UserAgentProxy;
import com.belnonex.iflow.server.dataobjects.TimerStatusAtt;
import com.belnonex.iflow.serveree.intf.UserAgentSR;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client-side proxy of the user agent. Failed remote calls are handed to
 * handleConnectException and retried.
 */
public class UserAgentProxyImpl implements UserAgentProxy {

    /**
     * Remote user agent that every forwarding method calls. It starts null.
     */
    private UserAgentSR _userAgent = null;

	/**
	 * Starts at -1. getLocalClientId reads it while locking this object, not the object from
	 * getSynchronizer().
	 */
	private long localClientId = -1;


    /**
     * getNoOfActivitiesWaiting  
     *
     * @param iActivityDefinitionID activity definition identifier.
     * @exception RemoteException.
     * @returns Number of Activities Waiting.
     */
    public long getNoOfActivitiesWaiting (long iActivityDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      // Each call, retries included, runs while holding the object returned by getSynchronizer(),
      // so calls sharing that object never overlap.
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getNoOfActivitiesWaiting(" + iActivityDefinitionID + "): Started");

           // The counter is local, so every call starts at attempt 0. It counts failed attempts
           // and is passed to handleConnectException. On a failure, the loop ends only when
           // handleConnectException throws.
           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   // This log line comes before the call because the result is returned straight
                   // from it. It is written on every attempt, including attempts that fail.
                   Log.println(2, "UserAgentProxyImpl.getNoOfActivitiesWaiting(): Completed");
                   return _userAgent.getNoOfActivitiesWaiting(iActivityDefinitionID);
               }
               catch (Exception ex) {
                   // Any exception, not only RemoteException, is handed over here. If
                   // handleConnectException returns, the same call is sent again with the counter
                   // raised by one.
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getActivityCycleTime
    *
    * @param iActivityDefinitionID activity definition identifier.
    * @exception RemoteException.
    * @returns Activity Cycle Time.
    */
    public long getActivityCycleTime (long iActivityDefinitionID)
         throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getActivityCycleTime(" + iActivityDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getActivityCycleTime(): Completed");
                   return _userAgent.getActivityCycleTime(iActivityDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getProcessWaitTime
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Process Wait Time.
    */
    public long getProcessWaitTime (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getProcessWaitTime(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getProcessWaitTime(): Completed");
                   return _userAgent.getProcessWaitTime(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getNoOfProcessesWaiting
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Number of Processes Waiting.
    */
    public long getNoOfProcessesWaiting (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getNoOfProcessesWaiting(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getNoOfProcessesWaiting(): Completed");
                   return _userAgent.getNoOfProcessesWaiting(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getProcessCycleTime
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns Process Cycle Time.
    */
    public long getProcessCycleTime (long iProcessDefinitionID)
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getProcessCycleTime(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getProcessCycleTime(): Completed");
                   return _userAgent.getProcessCycleTime(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAvgTimeAllActivity
    *
    * @exception RemoteException.
    * @returns Average Time Spent in all Activities.
    */
    public long getAvgTimeAllActivity ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAvgTimeAllActivity(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAvgTimeAllActivity(): Completed");
                   return _userAgent.getAvgTimeAllActivity();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAvgTimeAllProcesses
    *
    * @exception RemoteException.
    * @returns Average Time Spent in All Processes.
    */
    public long getAvgTimeAllProcesses ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAvgTimeAllProcesses(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAvgTimeAllProcesses(): Completed");
                   return _userAgent.getAvgTimeAllProcesses();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllProcessesWaiting
    *
    * @exception RemoteException.
    * @returns Number of All Processes Waiting.
    */
    public long getAllProcessesWaiting ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllProcessesWaiting(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllProcessesWaiting(): Completed");
                   return _userAgent.getAllProcessesWaiting();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllTemplates
    *
    * @exception RemoteException.
    * @returns all templates.
    */
    public Hashtable getAllTemplates ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllTemplates(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllTemplates(): Completed");
                   return _userAgent.getAllTemplates();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * getAllActivities
    *
    * @param iProcessDefinitionID process definition identifier.
    * @exception RemoteException.
    * @returns all activities of the process definition.
    */
    public Hashtable getAllActivities (long iProcessDefinitionID)
       throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllActivities(" + iProcessDefinitionID + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllActivities(): Completed");
                   return _userAgent.getAllActivities(iProcessDefinitionID);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

    /**
     * addKPI
     *
     * @param kpiDefStruct KPI definition
     * @exception RemoteException;ServerOperationFailed
     */
    public void addKPI(KPIDefinitionStruct kpiDefStruct)
     throws RemoteException, ServerOperationFailed {
      synchronized (getSynchronizer()) {
        Log.println(2, "UserAgentProxyImpl.addKPI(): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            _userAgent.addKPI(kpiDefStruct);
            // Leaving the loop by break means Completed is logged once, and only after the call
            // has returned.
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        // Not reached when handleConnectException throws, so Completed appears only for a
        // successful call.
        Log.println(2, "UserAgentProxyImpl.addKPI(): Completed");
      }  // synchronized block
    }

   /**
    * getKPIThresholdDefs
    *
    * @exception RemoteException.
    * @returns KPI threshold definitions.
    */
    public KPIDefinitionStruct[] getKPIThresholdDefs ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getKPIThresholdDefs(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getKPIThresholdDefs(): Completed");
                   return _userAgent.getKPIThresholdDefs();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

   /**
    * updateKPIDef
    *
    * @param  kpiDefStruct KPI definition
    * @exception RemoteException;ServerOperationFailed
    */
    public void updateKPIDef(KPIDefinitionStruct kpiDefStruct)
     throws RemoteException, ServerOperationFailed {
      synchronized (getSynchronizer()) {
        Log.println(2, "UserAgentProxyImpl.updateKPIDef(): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            _userAgent.updateKPIDef(kpiDefStruct);
            // Same as addKPI: break ends the retry loop after the first attempt that returns.
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        Log.println(2,
                    "UserAgentProxyImpl.updateKPIDef(): Completed");
      }  // synchronized block
    }

   /**
    * deleteKPIDef
    *
    * @param  kpiID KPI id
    * @exception RemoteException;ServerOperationFailed
    */
    public void deleteKPIDef(long kpiID)
     throws RemoteException, ServerOperationFailed {
      synchronized (getSynchronizer()) {
        Log.println(2,
                    "UserAgentProxyImpl.deleteKPIDef(" + kpiID + "): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            _userAgent.deleteKPIDef(kpiID);
            // The same id is sent again on each retry.
            break;
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }
        Log.println(2,
                    "UserAgentProxyImpl.deleteKPIDef(): Completed");
      }  // synchronized block
    }

    /**
     * getKPIValue
     *
     * @param  kpiID KPI id
     * @exception RemoteException;ServerOperationFailed
     */
    public long getKPIValue(long kpiID)
     throws RemoteException, ServerOperationFailed {
      synchronized (getSynchronizer()) {
        Log.println(2,
                    "UserAgentProxyImpl.getKPIValue(" + kpiID + "): Started");

        int iReconnectCounter = 0;
        while (true) // retry until the call succeeds or handleConnectException throws
        {
          try {
            Log.println(2,
                        "UserAgentProxyImpl.getKPIValue(): Completed");
            // The Completed line above is written before each attempt, not only the one that
            // returns a value.
            return _userAgent.getKPIValue(kpiID);
          }
          catch (Exception ex) {
            handleConnectException(ex, iReconnectCounter);
            iReconnectCounter++;
          }
        }

      }  // synchronized block
    }

   /**
    * isAdmin
    *
    * @exception RemoteException.
    * @returns true or false
    */
    public boolean isAdmin ()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.isAdmin(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.isAdmin(): Completed");
                   return _userAgent.isAdmin();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   // This line runs after every failed attempt that handleConnectException let
                   // through, before the next retry.
                   Log.println(2, "UserAgentProxyImpl.isAdmin(): Completed");
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }

  /**
   * syncUpWithRepository.
   * Synchronize the current cache with repository.
   */
  public void syncUpWithRepository() throws RemoteException, ServerOperationFailed
  {
    synchronized (getSynchronizer()) {
      Log.println(2, "UserAgentProxyImpl.syncUpWithRepository(): Started");

      int iReconnectCounter = 0;
      while (true) // retry until the call succeeds or handleConnectException throws
      {
        try
        {
          // Takes no arguments, so every retry sends an identical request.
          _userAgent.syncUpWithRepository();
          break;
        }
        catch (Exception ex) {
          handleConnectException(ex, iReconnectCounter);
          iReconnectCounter++;
        }
      }
      Log.println(2, "UserAgentProxyImpl.syncUpWithRepository(): Completed");
    } // synchronized block
  }

  /**
   * refreshWIforProcess.
   * @return message
   */
  public String refreshWIforProcess(long processInstId, String role, boolean ignoreActivityWithRoleScript, String clientContext) throws RemoteException, ServerOperationFailed {
    synchronized (getSynchronizer()) {
      Log.println(2, "UserAgentProxyImpl.refreshWIforProcess(" + processInstId + ", " + role + ", " + ignoreActivityWithRoleScript + ", " + clientContext + "): Started");

      int iReconnectCounter = 0;
      while (true) // retry until the call succeeds or handleConnectException throws
      {
        try
        {
          Log.println(2, "UserAgentProxyImpl.refreshWIforProcess(): Completed");
          // All four arguments are passed unchanged on every retry. Only the Started line shows
          // their values.
          return _userAgent.refreshWIforProcess(processInstId, role, ignoreActivityWithRoleScript, clientContext);
        }
        catch (Exception ex) {
          handleConnectException (ex, iReconnectCounter);
          iReconnectCounter++;
        }
      }
    }
  }

   /**
    * getActiveProcessInstancesForPlan  
    *
    * @param iPlanId plan identifier.
    * @exception RemoteException.
    * @returns ids of the active process instances.
    */
    public long[] getActiveProcessInstancesForPlan (long iPlanId)
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getActiveProcessInstancesForPlan(" + iPlanId + "): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getActiveProcessInstancesForPlan(): Completed");
                   return _userAgent.getActiveProcessInstancesForProcDef(iPlanId);
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }


    /**
     * getAllProcessDefinitionIds
     *
     * @exception RemoteException.
     * @returns all process definition ids.
     */
    public long[] getAllProcessDefinitionIds()
      throws RemoteException, ServerOperationFailed
    {
      synchronized (getSynchronizer()) {
           Log.println(2, "UserAgentProxyImpl.getAllProcessDefinitionIds(): Started");

           int iReconnectCounter = 0;
           while (true) // retry until the call succeeds or handleConnectException throws
           {
               try
               {
                   Log.println(2, "UserAgentProxyImpl.getAllProcessDefinitionIds(): Completed");
                   return _userAgent.getAllProcessDefinitionIds();
               }
               catch (Exception ex) {
                   handleConnectException (ex, iReconnectCounter);
                   iReconnectCounter++;
               }
           }

      }  // synchronized block
    }


	/**
	 * deleteSearch
	 *
	 * @param username,searchname;type
	 * @exception RemoteException
	 */
	public void deleteSearch( String username, String searchName, String type)
	  throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
		// The counter is set before the Started log line here, which changes nothing because no
		// attempt has been made yet.
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.deleteSearch("+username+", "+searchName+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
		  	// A retry repeats the delete with the same username, searchName and type.
		  	_userAgent.deleteSearch(username,searchName,type);
		  	break;
		  } catch (Exception ex) {
		  	handleConnectException(ex, iReconnectCounter);
		  	iReconnectCounter++;
		  }
		}
		Log.println(2, "UserAgentProxyImpl.deleteSearch(): Completed");
        }  // synchronized block
	}

	/**
	 * getSearch
	 *
	 * @param username,searchname;type
	 * @return SearchStruct
	 * @exception RemoteException;ServerOperationFailed
	 */
	public SearchStruct getSearch(String username,String searchName,String type)
	 throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getSearch("+username+", "+searchName+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            // Written before each attempt because the result is returned directly from the call.
            Log.println(2, "UserAgentProxyImpl.getSearch(): Completed");
		  	return _userAgent.getSearch(username, searchName, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            // Written again after each failed attempt that handleConnectException let through, so
            // a retried call can log Completed more than once.
            Log.println(2, "UserAgentProxyImpl.getSearch(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * createSearch
	 *
	 * @exception RemoteException
	 */
	public void createSearch(SearchStruct sStruct)
	  throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.createSearch(): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
		  	// A retry sends the same sStruct again.
		  	_userAgent.createSearch(sStruct);
            // Logged only after createSearch returned, just before break ends the loop.
            Log.println(2, "UserAgentProxyImpl.createSearch(): Completed");
		  	break;
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            // Runs after each failed attempt that handleConnectException did not end, before the
            // next try.
            Log.println(2, "UserAgentProxyImpl.createSearch(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/** 
	 * updateSearch 
	 * 
	 * @exception RemoteException 
	 */ 
	public void updateSearch (SearchStruct sStruct) 
	  throws RemoteException, ServerOperationFailed { 
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.updateSearch(): Started"); 
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try { 
		  	// A retry sends the same sStruct again.
		  	_userAgent.updateSearch(sStruct); 
            // Logged only after updateSearch returned.
            Log.println(2, "UserAgentProxyImpl.updateSearch(): Completed");
		  	break; 
		  } catch (Exception ex) { 
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.updateSearch(): Completed");
		  	iReconnectCounter++; 
		  } 
		} 
        }  // synchronized block
	} 

	/**
	 * getAllSearchs
	 *
	 * @exception RemoteException
	 */
	public SearchStruct[] getAllSearchs(String username, String type)
	  throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getAllSearchs("+username+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            Log.println(2, "UserAgentProxyImpl.getAllSearchs(): Completed");
		    // The result is returned as received. The Completed line above is written before each
		    // attempt.
		    return _userAgent.getAllSearchs(username, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.getAllSearchs(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * getDefaultSearchQuery
	 *
	 * @exception RemoteException
	 */
	public SearchStruct getDefaultSearchQuery(String username, String type)
	  throws RemoteException, ServerOperationFailed {
        synchronized (getSynchronizer()) {
		int iReconnectCounter = 0;
		Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery("+username+", "+type+"): Started");
		while(true) { // retry until the call succeeds or handleConnectException throws
		  try {
            Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery(): Completed");
		    // Returned as received from the remote call. The Completed line above precedes each
		    // attempt.
		    return _userAgent.getDefaultSearchQuery(username, type);
		  } catch (Exception ex) {
			handleConnectException(ex, iReconnectCounter);
            Log.println(2, "UserAgentProxyImpl.getDefaultSearchQuery(): Completed");
		  	iReconnectCounter++;
		  }
		}
        }  // synchronized block
	}

	/**
	 * Returns the local client id.
	 */
	public synchronized long getLocalClientId() {

		// Locks this object rather than the object from getSynchronizer().
		return localClientId;
	}


  /**
   * Get the timers of an activity instance.
   *
   * @returns timer status atts.
   */
  public TimerStatusAtt[] getActivityTimers(ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
		  									long processInstanceId, long activityInstanceId, String clientContext)
  					throws RemoteException, ServerOperationFailed {

	TimerStatusAtt[] retVal;
	
	// Only the lock is taken here. The timers come from the passed proxy's piGetActivityTimers
	// with no retry loop, so any exception it throws reaches the caller unchanged.
	synchronized (getSynchronizer()) {
  	retVal = userAgentProxy.piGetActivityTimers(
		  										processInstanceId,
                                    					activityInstanceId,
                                    					clientContext);

	}	
	// The lock is released before returning. The array reference is returned as the passed proxy
	// gave it.
	return retVal;
  }

  /**
   * Get the timers of a process instance.
   *
   * @returns timer status atts.
   */
  public TimerStatusAtt[] getProcessTimers(ProcessInstanceStruct procInstStruct, UserAgentProxy userAgentProxy,
		  									long processInstanceId, String clientContext)
  	throws RemoteException, ServerOperationFailed {

	TimerStatusAtt[] retVal;

	// As in getActivityTimers, there is no retry loop here, so a failure of piGetProcessTimers
	// reaches the caller unchanged.
	synchronized (getSynchronizer()) {
	  	retVal = userAgentProxy.piGetProcessTimers(
		  										processInstanceId,
                                    					clientContext);

	}
	return retVal;
  }

	/**
	 * deleteProcessTimer
	 *
	 * @param timerDefinitionId,clientContext
	 * @exception RemoteException.
	 */
  public void deleteProcessTimer (ProcessEditStruct procEditStruct, ProcessDefinitionProxy private_procDefProx,
		  						Vector deVector, UserAgentProxy userAgentProxy,  						
		  						long processInstanceId, long timerDefinitionId, String clientContext)
	  	throws RemoteException, ServerOperationFailed {
		  synchronized (getSynchronizer()) {
		  Log.println (2, "UserAgentProxyImpl.deleteProcessTimer(" +
		  				processInstanceId + ", " + timerDefinitionId + ", " + clientContext + "): Started");
   		  	// Every exception thrown in this block, including the ServerOperationFailed rethrown
   		  	// by the inner catch, leaves the method as a new ServerOperationFailed with code 10433
   		  	// that wraps it.
   		  	try{
				try {
					// The timer definition is deleted on the server first. deVector and
					// processStructureModified change only after this call returns, so a failed
					// delete leaves the local edit state untouched.
					private_procDefProx.deleteProcessTimerDefinition(timerDefinitionId, clientContext);
				} catch (ServerOperationFailed sof) {
				         // This failure is logged here, then logged again by the outer handler
				         // after it has been wrapped.
				         Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
				         throw sof;
				}		          
		  	 
		          TimerInstanceStruct tis;
		          // A null procInstStruct or a null timers array raises NullPointerException here.
		          // The outer handler turns that into code 10433, after the server delete has
		          // already happened.
		          for (int i=0;i<procEditStruct.procInstStruct.timers.length;i++){
		                  tis = procEditStruct.procInstStruct.timers[i];
		                  if (timerDefinitionId == tis.getTimerDefinitionId()){
		                          deVector.addElement(new Long(tis.getTimerInstanceId()));
		                          // Only the first timer instance with this definition id is added
		                          // to deVector. If none matches, deVector is left as it was, but
		                          // the structure is still marked modified below.
		                          break;
		                  }
		          }
		          // Reached only when the server delete and the scan both finished without an
		          // exception.
		          procEditStruct.processStructureModified = true;
		  }catch (Exception ex) {
		          ServerOperationFailed sof = new ServerOperationFailed(10433, ex);
		          Log.println(0, "ModelConnector.deleteProcessTimer: " + sof);
		          throw sof;
	          }

	          Log.println (2, "UserAgentProxyImpl.deleteProcessTimer(): Completed");
	 	    }
      }

	/**
	 * deleteActivityTimer
	 *
	 * @param activityDefinitionId,timerDefinitionId,clientContext
	 * @exception RemoteException.
	 */
	public void deleteActivityTimer (ProcessEditStruct procEditStruct, ProcessDefinitionProxy private_procDefProx, 
							Vector deVector, UserAgentProxy userAgentProxy,  						
							long processInstanceId,
			                long activityDefinitionId, long timerDefinitionId,
			                String clientContext)
		                  throws RemoteException, ServerOperationFailed {
		  synchronized (getSynchronizer()) {
		  Log.println (2, "UserAgentProxyImpl.deleteActivityTimer(" +
		  				processInstanceId + ", " + activityDefinitionId + ", " + timerDefinitionId + ", " + clientContext + "): Started");
		
		// Every exception in this block, including the 10015 failure raised below, reaches the
		// caller as a ServerOperationFailed with code 10452 that wraps it.
		try{
		    boolean actInstFound = false;

		    // The activity instance is looked up by activity definition id in the process instance
		    // held by procEditStruct. The first match wins.
		    int procInstStructActsLen = procEditStruct.procInstStruct.activities.length;
		    ActivityInstanceStruct actStruct = null;
		    for (int i=0; i<procInstStructActsLen;i++){
		      if (activityDefinitionId == procEditStruct.procInstStruct.activities[i].getActivityDefinitionId()){
		        actStruct = procEditStruct.procInstStruct.activities[i];
		        actInstFound = true;
		        break;
		      }
		    }
		    if (! actInstFound){
		      // The unknown definition id is put into param 0. This is thrown inside the try, so
		      // the caller sees code 10452 wrapping this 10015 failure.
		      ServerOperationFailed sof = new ServerOperationFailed(10015);
		      sof.setParam(0, Long.toString(activityDefinitionId));
		      throw sof;
		    }
		    
		    // This runs after the lookup, so an unknown activity fails before anything is deleted
		    // on the server.
		    private_procDefProx.deleteActivityTimerDefinition(activityDefinitionId, timerDefinitionId, clientContext);
		    // record the matching timer instance as deleted
		    TimerInstanceStruct[] tiStructs = actStruct.getTimers();
		    // Only the timers of the matched activity instance are scanned, not the process-level
		    // timers array.
		    int tiStructsLen = tiStructs.length;
		    TimerInstanceStruct tis;
		    for (int i=0;i<tiStructsLen;i++){
		            tis = tiStructs[i];
		            if (timerDefinitionId == tis.getTimerDefinitionId()){
		              deVector.addElement(new Long(tis.getTimerInstanceId()));
		              // Only the first timer instance with this definition id is recorded. If none
		              // matches, nothing is added, but the structure is still marked modified.
		              break;
		            }
		    }
		    // Set only after the server delete and the scan both completed without an exception.
		    procEditStruct.processStructureModified = true;
		  }catch (Exception ex) {
		    ServerOperationFailed sof = new ServerOperationFailed(10452, ex);
		    Log.println(0, "ModelConnector.deleteActivityTimerDefinition: " + sof);
		    throw sof;
		  }
		
		  Log.println (2, "UserAgentProxyImpl.deleteActivityTimer(): Completed");
		  }
	}    
}
