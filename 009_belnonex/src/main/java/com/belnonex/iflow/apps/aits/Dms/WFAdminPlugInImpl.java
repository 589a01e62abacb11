package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.WFAdminSessionImpl;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.UserInfo;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;

/**
 * A utility to show the operation of the WorkFlow Administration plug-in.
 */
public class WFAdminPlugInImpl implements WFAdminPlugIn, WFObjectListListener{
    /*
 * To correctly logout multiple users we need the WFsession and the 
 * username of each user assigned to in a array so that for each element in the
 * array the user and the WFsession is made available until the user logs out  
 */
    private int counter = 0;
    /**
     * counter1 is the number of logIn calls so far. counter is the index of the newest slot in
     * username and _wfSession.
     */
    private int counter1 = 0;
    /**
     * The slot at each index belongs to the same login in username and _wfSession. User lookups
     * scan indices 0 to counter.
     */
    private String[] username = new String[10];
    private WFAdminSession[] _wfSession = new WFAdminSessionImpl[10];
    boolean _loggedIn = false;
    private String _server;
    private String _userName;
    private String _password;
    private String _namingContext;

    /**
     * Pass count adjusted so each API is counted once. See dumpAPIName.
     */
    private int passCnt = 0;
    private int failCnt = 0;
    /**
     * logNum counts logins and dumpflag counts logouts. The summary is written when they become
     * equal.
     */
    private int logNum = 0;
    private int dumpflag = 0;

    private int instanceApi = 0;
    private int currentApi = 0;
    private int passNumber = 0;
    private int exceptionNumber = 0;
    private int passApi = 0;
    private int actualCount =0;

    /**
     * One flag per API number, set the first time that API is named.
     */
    private boolean[] totAPI = new boolean[54];

    private WFAdminLog log = new WFAdminLog();
    public OutputStream fapp = null;

    /**
     * An internal variable used to remember where the property file is. This
     * should be set with a call to setInitFile.
     */
    private static String _initFileName;

    /**
     * An internal table of the mappings for variables found in the property
     * file.
     */
    private Properties settings;
    /**
     * An internal variable used to remember about the iFlow version. It remembers
     * that this is read from the property file passed as input.
     */
    private String iflowVersion;
    /**
     * An internal variable used to remember about the iFlow build. It remembers
     * that this is read from the property file passed as input.
     */
    private String iflowBuild;
    /**
     * An internal variable used to remember about the API Data.
     */
WFAdminAPIData wfAdminApiData;

    String _logFile = null;
    String _eFile = null;

    /**
     * The what codes used by callers are 2 for an API being called, 1 for a pass and 0 for a
     * failure.
     */
    void apiCallingStates(int apiNo, int what) {
        log.updateAPICallStats(apiNo, what);
    }

    /**
     * Method to insert a warning text to start the Log file. This is a
     * formatted output method.
     *
     * @param scrName Scenario Name
     * @param scrDesc Scenario Description
     * @param logLevel
     */
    void dumpHeader(String scrName, String scrDesc, int logLevel) {
        // The property file is read again on each getParameter call, so this reads it twice.
        this.iflowVersion = getParameter("Version");
        this.iflowBuild = getParameter("Build");
        WFAdminLog.startScenario(scrName, scrDesc, logLevel,iflowVersion,iflowBuild);
    }

    /**
     * Method to insert a API call entry into the Log. This is a formatted
     * output method. It will give the full name and description of the Method
     * being called.
     *
     * @param apiNumber iFlow API number.
     */
    void dumpAPIName(int apiNumber) {
        // currentApi keeps the last named API, and the exception handlers use it to charge the
        // failure to that API.
        currentApi = apiNumber;
        instanceApi++;
        this.apiCallingStates(currentApi, 2);
        // A repeated API number takes back one earlier ++passCnt, so a later ++passCnt counts the
        // API only once. Call sites that log a pass without ++passCnt (for example 35, 37, 38, 42
        // to 45) lower passCnt on a repeat and do not raise it again.
        if(totAPI[apiNumber])
	  passCnt--;
	// totAPI records which API numbers have been called at least once. Its length of 54 limits
	// apiNumber to 0 to 53; any other value throws ArrayIndexOutOfBoundsException here.
	totAPI[apiNumber] = true;
	   WFAdminLog.iflowAPI(WFAdminAPIData.APINames[apiNumber],apiNumber);
    }

    /**
     * Method to insert a API Failure entry into the Log. This is a formatted
     * output method. It will give the full name and description of the failed
     * API.
     *
     * @param apiNumber iFlow API number.
     */
    void dumpAPIException(int apiNumber) {

        exceptionNumber++;
        // The statistics are charged to currentApi, while the printed name comes from apiNumber.
        // The two differ if a caller passes a number other than the last one named.
        this.apiCallingStates(currentApi, 0);
      WFAdminLog.iflowdumpAPIFailure(WFAdminAPIData.APINames[apiNumber],"FAILED");
    }

    /**
     * Method to insert a API Success entry into the Log. This is a formatted
     * output method. It will give the full name and description of the
     * successfully executed API.
     *
     * @param apiNumber iFlow API number.
     */
    void dumpAPISuccess(int apiNumber) {
        passNumber++;
        this.apiCallingStates(currentApi, 1);

        WFAdminLog.iflowDumpAPISuccess(WFAdminAPIData.APINames[apiNumber],"PASSED");
    }

    /**
     * Method to insert description of xFlow Exception into the Log. This is a
     * formatted output method.
     *
     * @param me xFlow ModelException
     */
    void dumpIflowException(ModelException me) {
        WFAdminLog.printIFlowError(me);
    }

    /**
     * Method to insert description of User Exception into the Log. This is a
     * formatted output method.
     *
     * @param e Exception thrown by user.
     */
    void dumpUserException(Exception e) {
        WFAdminLog.printUserError(e);
    }

    /**
     * Method to insert user log message into the Log. This is a formatted
     * output method.
     *
     * @param msgNo Message Number.
     */
    void dumpCheckpoint(int msgNo) {
        WFAdminLog.printCheckPoint(msgNo);
    }

    /**
     * Method to insert user log message into the Log. This is a formatted
     * output method.
     *
     * @param msgNo Message Number.
     * @param arg Message argument.
     */
    void dumpCheckpoint(int msgNo, String arg) {
        WFAdminLog.printCheckPoint(msgNo, arg);
    }

    void dumpCheckpoint(int msgNo, int arg1,String arg2) {
	WFAdminLog.printCheckPoint(msgNo, arg1, arg2);
    }

    void dumpCheckpoint(int msgNo, String arg1,String arg2,String arg3) {
	WFAdminLog.printCheckPoint(msgNo, arg1,arg2,arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1,long arg2,String arg3){
	WFAdminLog.printCheckPoint(msgNo, arg1,arg2,arg3);
    }
    void dumpCheckpoint(int msgNo, int arg1 , int arg2 ) {
	WFAdminLog.printCheckPoint(msgNo, arg1 , arg2 );
    }

    void dumpCheckpoint(int msgNo, long arg1 , int arg2 ) {
	WFAdminLog.printCheckPoint(msgNo, arg1 , arg2 );
    }

    /**
     * Only msgNo, arg1 and arg2 are passed on; arg3, arg4 and arg5 are not printed.
     */
    void dumpCheckpoint(int msgNo, String arg1,int arg2,String arg3,int arg4,long arg5){

	WFAdminLog.printCheckPoint(msgNo, arg1,arg2);
    }

    void dumpCheckpoint(int msgNo, int arg){
	WFAdminLog.printCheckPoint(msgNo,arg);
    }
    /**
     * Method to insert user log message into the Log. This is a formatted
     * output method.
     *
     */
    void dumpCheckpoint(String message) {
        WFAdminLog.printCheckPoint(message);
    }

    void dumpCheckpoint(int msgNo, long arg) {
	WFAdminLog.printCheckPoint(msgNo,arg);
    }

    void dumpCheckpoint(String arg1,long arg2) {
	WFAdminLog.printCheckPoint(arg1,arg2);
    }

    void dumpCheckpoint(int msgNo, String arg1,long arg2){
	WFAdminLog.printCheckPoint(msgNo, arg1,arg2);
    }

    void dumpCheckpoint(int msgNo,String arg1,int arg2,String arg3){
	WFAdminLog.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo, String arg1,int arg2,int arg3){
	WFAdminLog.printCheckPoint(msgNo, arg1, arg2, arg3);
    }

    void dumpCheckpoint(int msgNo,String arg1,String arg2){
	WFAdminLog.printCheckPoint(msgNo, arg1, arg2);
    }
    /**
     * Method to insert the test case summary into the Log. This is a formatted
     * output method.
     *
     * @param instance Total API call count
     * @param failApi Failed API call count
     * @param count Number of distinct APIs called
     */

    void dumpSummary(int instance, int failApi, int count) {
	// Passes are the total calls minus the failures. Example: 40 calls with 3 failures gives 37.
	passApi = instance - failApi;
	WFAdminLog.printSummary(instance,passApi,failApi,count);
    }

    /**
     * Method to get a session to the iFlow runtime. This establishes the link
     * with the server the tests will be run on.
     */
    public void initialize() {
        try {

            this.dumpAPIName(0);
            // counter must already point at the caller's slot. logIn sets it before calling this
            // method.
            _wfSession[counter] = WFObjectFactory.getWFAdminSession();
            ++passCnt;
            this.dumpAPISuccess(0);

            this.dumpAPIName(1);
	    _server = _server+"Flow";
	    ConfigInfo config = new ConfigInfo();
	    // The session is set up from ConfigInfo properties. _server is not passed here.
	    _wfSession[counter].initForApplication(null,config.props);
            ++passCnt;
            this.dumpAPISuccess(1);
 
	    // API 2 is logged as called and passed without any call being made.
	    this.dumpAPIName(2); 
            ++passCnt;
            this.dumpAPISuccess(2);
        } catch (ModelException me) {
						this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
	    e.printStackTrace();
            this.dumpUserException(e);
            this.dumpAPIException( currentApi);

        }
    }

    public void errorFileFormat(String errorFileName,String dataFileName  ) {
		log.printFailedAPIs(errorFileName,dataFileName );
    }


    /**
     * Method to read parameters from the property file.
     *
     * @param key Key to lookup variable.
     * @return String
     */

    public String getParameter(String key) {
        try {
            // A null init file name makes FileInputStream throw NullPointerException, which this
            // method does not catch.
            FileInputStream iStream = new FileInputStream(getInitFile());
            settings = new Properties();
            try {
                settings.load(iStream);
            } finally {
                iStream.close();
            }
        } catch (FileNotFoundException e) {
            System.err.println("Error: Did not find initialization file: " + e);
            // A missing file returns null. An I/O error falls through and reads from whatever was
            // loaded before the failure.
            return null;
        } catch (IOException e) {
            System.err.println(
                    "I/O Exception reading initialization file: " + e);
        }

        return settings.getProperty(key);
    }

    /**
     * Method to kick off the testing of the WFAdminPlugIn.
     *
     * @param scenarioName
     * @param scenarioDesc
     * @param logLevel
     * @param logFile
     */
    public void processScenario(String scenarioName, String scenarioDesc,
            String logLevel, String logFile) {
        try {
            int logingLevel = Integer.parseInt(logLevel);
            // Levels above 1 are logged with checkpoint 82 and lowered to 1. A non-numeric level
            // throws NumberFormatException into the catch below.
            if (logingLevel > 1) {
                this.dumpCheckpoint(82);
                logingLevel = 1;
            }
	    // Output is redirected only when a file is given. _logFile is also used later by
	    // printAPICallStats at the final logout.
	    if(logFile!=null) {
		_logFile=logFile;
		Log.setOutputLevel(logingLevel);
		Log.setOutputFile(logFile);
	    }

            this.dumpHeader(scenarioName, scenarioDesc, logingLevel);

	}
        catch (Exception ex) {
	    ex.printStackTrace();
            this.dumpAPIException( currentApi);
        }
    }

    /**
     * Callback method used to notify that a run-time workflow object has been
     * added to a workflow object list. This callback is only generated on
     * opening a workflow object list with automatic notification option. This
     * method dumps object added messsage to the log file.
     */
   public void objectAdded(Object object) {
	   // Every notification logs API 39 as called and passed. A repeat leaves passCnt unchanged,
	   // because dumpAPIName takes one back first.
	   dumpAPIName(39);
   	++passCnt;
   	dumpAPISuccess(39);
	dumpCheckpoint(90);
    }

    /**
     *
     * Callback method used to notify that a run-time workflow object has been
     * heavily modified in a workflow object list. This callback is only
     * generated on opening a workflow object list with automatic notification
     * option. This method dumps object modified messsage to the log file.
     */

    public void objectModified(Object object) {

       	dumpAPIName(40);
       	++passCnt;
    	dumpAPISuccess(40);
	dumpCheckpoint(91);
  }

    /**
     * Callback method used to notify that a run-time workflow object has been
     * removed from a workflow object list. This callback is only generated on
     * opening a workflow object list with automatic notification option. This
     * method dumps object removed messsage to the log file.
     */
    public void objectRemoved(Object object) {
      	dumpAPIName(41);
       	++passCnt;
    	dumpAPISuccess(41);
	dumpCheckpoint(92);
    }

    /**
     * Logs a user in and registers this object as a listener on the user's
     * workflow object list.
     *
     * @param serverHost
     * @param userName
     * @param password
     * @param applicationSecurityMode
     */
    public void logIn(String serverHost, String userName, String password,
            String applicationSecurityMode) {
	// counter1 is the total number of logins and counter is the slot of the newest one. The arrays
	// hold 10 entries, so an eleventh login throws ArrayIndexOutOfBoundsException on the next
	// line. That line is outside the try, so the exception reaches the caller.
	counter1++;
	counter=counter1-1;
        username[counter]= userName;
        logNum++;
        try {
            _namingContext = "TwfNameFactory_" + serverHost + "/1";

            // _server must be set before initialize, because initialize appends "Flow" to it. The
            // logIn below therefore uses serverHost plus "Flow". Example: "host1" becomes
            // "host1Flow".
            _server = serverHost;
            // initialize catches its own exceptions. If it fails, the session in this slot may be
            // missing, and the logIn call below then fails into this method's generic catch.
            this.initialize();
            _userName = userName;
            _password = password;

            this.dumpAPIName(3);
	    _wfSession[counter].logIn(_server, _userName, _password);
            ++passCnt;
            this.dumpAPISuccess(3);
            this.dumpCheckpoint(1);
            //choose System application if provided mode is secure
	    if(applicationSecurityMode.equalsIgnoreCase("Secure")){
				_wfSession[counter].chooseApplication("System");
				}

// need WFObjectFactory to retrieve a WFObjectList
	    WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[counter]);

// need to register as a listener for object changes
            this.dumpAPIName(42);
	    // The listener is registered before the list is opened with notification, so notifications
	    // raised by the open reach this object.
	    wfObjectList.addWFObjectListListener(this);
            this.dumpAPISuccess(42);
	    this.dumpCheckpoint(93);
// need to show that a notification is being sent
            this.dumpAPIName(43);
			wfObjectList.openBatchedListWithNotification(0, this);
            this.dumpAPISuccess(43);
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
	    this.dumpUserException(e);
            this.dumpAPIException(currentApi);

        }
    }

    /**
     * Lets you archive a plan out of iFlow. The parameters are the user-name
     * (security context), plan name and application security mode.
     *
     * @param name
     * @param planList
     * @param applicationSecurityMode
     */
    public void archivePlan(String name, Vector planList,
                            String applicationSecurityMode) {

        int i = 0;
	int j = 0;
        Plan tempPlan = null;
        int stuck =0; 
	// Picks the session of the last login whose user name equals name. When nothing matches, stuck
	// stays 0 and the first login's session is used. A user logged in twice therefore always
	// resolves to the later slot.
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}
        
	long[] planId = new long[planList.size()];

        try {
			this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);

            this.dumpAPIName(28);
			// Entries are cast to Plan below, so the list opened here must return Plan objects.
			// Any other type throws ClassCastException into the generic catch.
			wfObjectList.openBatchedList(9);
            ++passCnt;
            this.dumpAPISuccess(28);
            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			// Above 2000 entries the list is read in batches of 1000 until getNextBatch returns
			// null, and the array holds the entries read. Example: 2500 entries read 1000, 1000
			// and 500. Otherwise one batch of the estimated size replaces the array. An estimate
			// of 0 leaves an empty array, so every loop below does nothing.
			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);

            this.dumpCheckpoint(3);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(4, objList.length);

	    for (j = 0; j < planList.size(); j++) {
	    tempPlan = null;
	    this.dumpCheckpoint(5);
	    this.dumpAPIName(31);
		for (i = 0; i < objList.length; i++) {
			// Only the requested name is trimmed, and the comparison is case-sensitive.
			if (((Plan) objList[i]).getName().equals(((String) planList.elementAt(j)).trim())) {
           			++passCnt;
           			this.dumpAPISuccess(31);
	    			this.dumpCheckpoint(6);
                tempPlan = (Plan) objList[i];
                this.dumpAPIName(32);
                planId[j] = ((Plan) objList[i]).getId();
				++passCnt;
                this.dumpAPISuccess(32);
                this.dumpCheckpoint(7,tempPlan.getId());
                this.dumpCheckpoint(7,tempPlan.getName());
				break;
			}
	    }
            if (tempPlan == null) {
                // Do not continue
                this.dumpCheckpoint(8);
                wfObjectList.closeList();
                return;
            }
        } // end of for

        this.dumpCheckpoint(9);
	this.dumpCheckpoint(planList.size());

	// More than one requested plan archives them all through archivePlans (API 8). Otherwise only
	// planId[0] is archived through archivePlan (API 7). An empty planList throws
	// ArrayIndexOutOfBoundsException there, which the generic catch logs.
	if(planList.size()>1) {
            this.dumpAPIName(8);
	    _wfSession[stuck].archivePlans(planId);
            ++passCnt;
            this.dumpAPISuccess(8);
	    this.dumpCheckpoint(10);
	}
	else {

            this.dumpAPIName(7);
	    _wfSession[stuck].archivePlan(planId[0]);
            ++passCnt;
            this.dumpAPISuccess(7);
	    this.dumpCheckpoint(11);
	}

	if(planList.size() == 0) {
            this.dumpCheckpoint(8);
	    return;
	}
	else {
	      this.dumpAPIName(30);
	      wfObjectList.closeList();
	      ++passCnt;
	      this.dumpAPISuccess(30);
	}
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
            this.dumpUserException(e);
            this.dumpAPIException(currentApi);
        }
    }

    /**
     * Lets you delete a particular plan within the session. The parameters are
     * the user-name (security context) and the plan name.
     *
     * @param name
     * @param planList
     */
    public void sessionPlanDelete(String name, Vector planList) {


	int i = 0;
	int j = 0;
	int stuck =0; 
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}
        try {

            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);
	    this.dumpCheckpoint(12);


            this.dumpAPIName(28);
			wfObjectList.openBatchedList(9);
            ++passCnt;
            this.dumpAPISuccess(28);

            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);

            this.dumpCheckpoint(3);
            this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(4, objList.length);
        //plan deletion starts here;
	this.dumpCheckpoint(5);
	this.dumpCheckpoint(13,planList.size());
	for( j = 0; j < planList.size(); j++) {
		String delName = "not found";
		long delId = -1;
		// Each name has its own try, so a failed delete is logged and the loop moves on to the
		// next name. The continue also skips the not-found check below for that name.
		try {
			for(i=0;i<objList.length;i++) {
				// Only plans whose state is 0 are deleted. Names are compared trimmed on both
				// sides and ignoring case.
				if( (((Plan)objList[i]).getState()==Plan.STATE_DRAFT) &&
					(		((Plan)objList[i]).getName().trim().equalsIgnoreCase(((String)planList.elementAt(j)).trim())	)
					) 
				{

		            delName = ((Plan)objList[i]).getName();
		            delId = ((Plan)objList[i]).getId();
		            this.dumpCheckpoint(14, (delName + "(id=" + delId + ")"));

	                this.dumpAPIName(11);
					_wfSession[stuck].deletePlan(delId);
		            this.dumpCheckpoint(14, delName + "(id=" + delId + ") ---- deleted");
		            ++passCnt;
	                this.dumpAPISuccess(11);
					break;
				}
			  }
			} catch (ModelException me) {
					  this.dumpIflowException(me);
					  this.dumpAPIException(currentApi);
					  this.dumpCheckpoint(40);
					continue;
			}

			// delName keeps "not found" when no plan matched, so this records one extra API 11
			// failure for every requested name that was not deleted.
			if(!delName.equalsIgnoreCase((String)planList.elementAt(j))) {
		    	this.dumpCheckpoint(14,(String)planList.elementAt(j));
	            this.dumpAPIName(11);
		        this.dumpAPIException(11);
			}
        }
          this.dumpAPIName(30);
    	  wfObjectList.closeList();
          ++passCnt;
          this.dumpAPISuccess(30);
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
            this.dumpUserException(e);
            this.dumpAPIException(currentApi);
        }
    }

    /**
     * Lets you archive a process out of iFlow. The parameters are the user-name
     * (security context), process list and range of dates for the archival.
     *
     * @param name
     * @param processList
     * @param startDate
     * @param endDate
     */

    public void archiveProcess(String name, Vector processList,
                               String startDate, String endDate) {

	int i = 0;
	int j = 0;
    int procCnt = 0;
        ProcessInstance proInstance = null;
	int archivetest=0;
	int stuck =0; 
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}

        try {

	// A non-empty processList archives the named processes by id. An empty one archives by the
	// date range instead.
	if(processList.size()>0) {

            long[] processId = new long[processList.size()];

            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);

            this.dumpAPIName(28);
			// Entries are cast to ProcessInstance below, so the list opened here must return
			// process instances.
			wfObjectList.openBatchedList(0);
            ++passCnt;
            this.dumpAPISuccess(28);

            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;


			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}

            ++passCnt;
            this.dumpAPISuccess(29);

            this.dumpCheckpoint(15);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(16, objList.length);

		for (j = 0; j < processList.size(); j++) {
            this.dumpCheckpoint(17);
            this.dumpCheckpoint(18,processList.size());

			for(i=0;i<objList.length;i++) {
				if ((((ProcessInstance) objList[i]).getName().equals(((String) processList.elementAt(j)).trim()))) {
                            this.dumpCheckpoint(19);
		            proInstance = (ProcessInstance) objList[i];
	                this.dumpAPIName(33);
					// procCnt counts only matched names, so processId may end with unused slots.
					// Those slots are dropped when arrayId is built below. Example: 3 names with 2
					// matches gives an arrayId of length 2.
					processId[procCnt] = proInstance.getId();
		            ++passCnt;
	                this.dumpAPISuccess(33);
            	    this.dumpCheckpoint(20,processId[procCnt]);
            	    this.dumpCheckpoint(20,proInstance.getName());
					procCnt++;
					break;
				}
			}

	        // proInstance is never reset, so this stop happens only when no earlier name has
	        // matched.
	        if (proInstance == null) {
                this.dumpCheckpoint(21);
                wfObjectList.closeList();
                return;
        	}
        } // end of for

	long[] arrayId = new long [procCnt];
	for (i = 0; i < procCnt; i++) {
		arrayId[i] = processId[i];
	}

        this.dumpCheckpoint(22,arrayId.length);
	if(arrayId.length > 1){
	    this.dumpAPIName(5);
	     _wfSession[stuck].archiveClosedProcesses(arrayId);
            ++passCnt;
	    this.dumpAPISuccess(5);
            this.dumpCheckpoint(23);

	}
	else{
    	// The single-id path looks up the process before archiving it, so an unknown id fails here
    	// instead of inside archiveClosedProcess.
    	WFObjectFactory.getProcessInstance(arrayId[0],_wfSession[stuck]);
		archivetest++;
                this.dumpAPIName(4);
		_wfSession[stuck].archiveClosedProcess(arrayId[0]);
                ++passCnt;
                this.dumpAPISuccess(4);
                this.dumpCheckpoint(24,arrayId[0],25);
	}
	if(processList.size() == 0) {
		this.dumpCheckpoint(8);
		return;
	}
	else {
	      this.dumpAPIName(30);
	      wfObjectList.closeList();
	      ++passCnt;
	      this.dumpAPISuccess(30);
	}
	}		
	else {
	      // dates are given as MM/DD/YYYY
          int sMonth = Integer.parseInt(startDate.substring(0, 2));
          // Dates are read by fixed character positions, so input must be exactly MM/DD/YYYY.
          // Example: "03/15/2004" gives month 3, day 15 and year 2004. A shorter string throws
          // StringIndexOutOfBoundsException and non-digits throw NumberFormatException; the
          // generic catch logs both.
          int sDate = Integer.parseInt(startDate.substring(3, 5));
          int sYear = Integer.parseInt(startDate.substring(6, 10));
          int eMonth = Integer.parseInt(endDate.substring(0, 2));
          int eDate = Integer.parseInt(endDate.substring(3, 5));
          int eYear = Integer.parseInt(endDate.substring(6, 10));

	      Calendar cal1 = Calendar.getInstance();
          cal1.set(sYear,sMonth-1,sDate);

          Calendar cal2 = Calendar.getInstance();
          cal2.set(eYear,eMonth-1,eDate);

	  this.dumpAPIName(6);

	 long[] processId = null;
	 try {
       	processId = _wfSession[stuck].archiveClosedProcesses(cal1.getTime(), cal2.getTime());
		  ++passCnt;
          this.dumpCheckpoint(23);
		  this.dumpAPISuccess(6);
	 } catch (ModelException e) {
			e.printStackTrace();
			this.dumpAPIException(currentApi);
		 }
		if(processId!=null) {
				for(i=0;i<processId.length;i++) {
				System.out.println(processId[i]);
			}
		    if(processId.length == 0)
				System.out.println("Info              :         Unable to get the archived Process");
			}
			else
				System.out.println("major error");
		
        for(i=0;processId!=null && i<processId.length;i++) {
				this.dumpCheckpoint(26,cal1.getTime().toString(),27,cal2.getTime().toString(),69,processId[i]);
		}
	 }
 } catch (ModelException me) {
        this.dumpIflowException(me);
        this.dumpAPIException(currentApi);
        } catch (Exception e) {
		this.dumpUserException(e);
		this.dumpAPIException(currentApi);
		}
	}

    /**
     * Saves a valid plan to XML and, if requested, creates a new plan from
     * that XML with a modified name. The parameters to this method are the
     * username, the plan name and the XML flag.
     *
     * @param name
     * @param planName
     * @param xml
     */
    public void createPlan(String name, String planName, String xml,
                           String script) {

	int i = 0;
	int stuck =0; 
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}

        try {

            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);

            Plan tempPlan = null;
            this.dumpCheckpoint(28);
            this.dumpAPIName(28);
			wfObjectList.openBatchedList(9);
            ++passCnt;
            this.dumpAPISuccess(28);
            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);
            this.dumpCheckpoint(29);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(30, objList.length);

	    // Only a plan with exactly this name and state 0 is used. Plans with the same name in
	    // other states are passed over.
	    for (i = 0; i < objList.length; i++) {
			if (((Plan) objList[i]).getName().equals(planName)) {
				Plan planObj = (Plan) objList[i];
				if (planObj.getState() == Plan.STATE_DRAFT) {
                	tempPlan = (Plan) objList[i];
	                this.dumpAPIName(32);
	                this.dumpCheckpoint(31, tempPlan.getId());
					++passCnt;
					this.dumpAPISuccess(32);
					break;
				}
        	    }
	    }

            if (tempPlan == null) {
                // Do not continue
                this.dumpCheckpoint(8);
                wfObjectList.closeList();
                return;
            }

            if (xml.equalsIgnoreCase("yes")) {

                this.dumpAPIName(21);
            	String xmlForm = _wfSession[stuck].savePlanToXML(tempPlan.getId());
                ++passCnt;
                this.dumpAPISuccess(21);
                this.dumpCheckpoint(83,tempPlan.getName() + ".xml");
         	    this.dumpCheckpoint(14);
			// doing the changing of the name
            	String oldName = tempPlan.getName();
            	// The new plan's XML is the saved XML with "A" inserted before the first
            	// occurrence of the old name. Example: "Order" becomes "AOrder". If the name does
            	// not occur in the XML, indexOf returns -1 and substring throws, which the generic
            	// catch logs.
            	int oldNameIndex = xmlForm.indexOf(oldName);
            	xmlForm = xmlForm.substring(0, oldNameIndex) + "A" + xmlForm.substring(oldNameIndex);
                this.dumpAPIName(10);
		_wfSession[stuck].createPlanFromXML(xmlForm);
                ++passCnt;
                this.dumpAPISuccess(10);
                this.dumpCheckpoint(32);
				}
	this.dumpAPIName(30);
	wfObjectList.closeList();
	++passCnt;
	this.dumpAPISuccess(30);
	} catch (ModelException me) {
		this.dumpIflowException(me);
		this.dumpAPIException(currentApi);
		// A ModelException here skips closeList, so API 30 is recorded as a failure as well.
		this.dumpAPIName(30);
		this.dumpAPIException(30);
		} catch (Exception e) {
			e.printStackTrace();
			this.dumpUserException(e);
			this.dumpAPIException(currentApi);
        }
    }

    /**
     * Lets you delete a particular process within the session. The parameters
     * are the user-name (security context) and the process name.
     *
     * @param name
     * @param processList
     */
    public void sessionProcessDelete(String name, Vector processList) {
	int i = 0 ;
	int j = 0 ;
	int processTest=0;
	int stuck =0; 
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}
        try {
	    this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
	    ++passCnt;
	    this.dumpAPISuccess(27);
		this.dumpCheckpoint(34);
	    this.dumpAPIName(28);
			wfObjectList.openBatchedList(3);
	    ++passCnt;
	    this.dumpAPISuccess(28);
	    this.dumpAPIName(29);

            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
	    ++passCnt;
	    this.dumpAPISuccess(29);
	    this.dumpCheckpoint(35);
	    this.dumpCheckpoint(objList.toString());
	    this.dumpCheckpoint(36, objList.length);
	    for(j = 0 ; j < processList.size() ; j++) {
	        this.dumpCheckpoint(37);
                this.dumpCheckpoint(38,processList.size());
	        this.dumpCheckpoint(24,69,processList.elementAt(j).toString());

				try {
				for( i = 0 ; i<objList.length ; i++ ) {
					if ((((ProcessInstance)objList[i]).getName().trim().equalsIgnoreCase(((String)processList.elementAt(j)).trim())) )

				{
					// The match is counted before the delete is tried, so a delete that throws
					// still counts as found. Its failure is logged by the inner catch instead.
					processTest++; 
	                this.dumpAPIName(12);
	                _wfSession[stuck].deleteProcessInstance(((ProcessInstance)objList[i]).getId());
	                ++passCnt;
	                this.dumpAPISuccess(12);
	                this.dumpCheckpoint(39);
					break;
	         	}
			  } 
			}
			catch (ModelException me) {
					this.dumpIflowException(me);
					this.dumpAPIException(currentApi);
					this.dumpCheckpoint(40);
				}	        	
	    } 
				// Records one API 12 failure for each requested name with no matching process.
				// Example: 5 names with 3 matches adds 2 failures.
				for (i =0;i<processList.size()-processTest;i++) {
				this.dumpAPIName(12);
				this.dumpAPIException(12);
				}

	    this.dumpAPIName(30);
	    wfObjectList.closeList();
	    ++passCnt;
	    this.dumpAPISuccess(30);
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
		e.printStackTrace();
            this.dumpUserException(e);
            this.dumpAPIException(currentApi);
        }
    }

    /**
     * Validate the Plan using the AdministrationSession.
     */
    public void validatePlanAdminSession(String name, String planName) {
       
       int i = 0;
       Plan archivePlan = null ;
       Plan planFromXml = null ;
       String archivePlanXml =null;
       long planId =0;
       int stuck =0; 
       for(i=0;i<=counter;i++){
		if(username[i].equals(name))
	   stuck=i;
	   }
        try {
        
	    this.dumpAPIName(27);
		WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
	    ++passCnt;
	    this.dumpAPISuccess(27);
            this.dumpCheckpoint(12);
	    this.dumpAPIName(28);
		wfObjectList.openBatchedList(15);
	    ++passCnt;
	    this.dumpAPISuccess(28);
	    this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt; 
	    this.dumpAPISuccess(29);
	    this.dumpCheckpoint(3);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(4, objList.length);
for(i=0;i<objList.length;i++){
               if((((Plan)objList[i]).getName().equalsIgnoreCase(planName)) ) {
		    this.dumpAPIName(32);
		    planId = ((Plan)objList[i]).getId();
		    ++passCnt;
		    this.dumpAPISuccess(32);
                    //Validate the Plan using the AdministrationSession for getArchivedPlan API
	            this.dumpAPIName(14);
		    archivePlan=_wfSession[stuck].getArchivedPlan(((Plan)objList[i]).getId());
		    ++passCnt;
	            this.dumpAPISuccess(14);
		    this.dumpAPIName(15);
		    archivePlanXml = _wfSession[stuck].getArchivedPlanXML(((Plan)objList[i]).getId());
		    ++passCnt;
	            this.dumpAPISuccess(15);
	            this.dumpCheckpoint(7);
               break;
	      } 
}
        this.dumpAPIName(31);
        // If no plan matched, archivePlan is still null and this line throws NullPointerException.
        // The generic catch logs it, and the list is not closed.
        if(planName.equals(archivePlan.getName())) {
		   ++passCnt;
	           this.dumpAPISuccess(31);
	           this.dumpCheckpoint(43);
               }
            this.dumpAPIName(16);
            planFromXml = _wfSession[stuck].getPlanFromXML(archivePlanXml);
		    ++passCnt;
	            this.dumpAPISuccess(16);
        if(planId==planFromXml.getId())
	     this.dumpCheckpoint(44);
                this.dumpAPIName(30);
		wfObjectList.closeList();
		++passCnt;
		this.dumpAPISuccess(30);
	}catch (ModelException me) {
		this.dumpIflowException(me);
		this.dumpAPIException(currentApi);
                } catch (Exception e) {
			this.dumpUserException(e);
                     this.dumpAPIException(currentApi);
		} 
	}
    /**
     * Validate the Process through the AdministrationSession.
     */
    public void validateProcessAdminSession(String name, String processName) {
       int i = 0;
       ProcessInstance archiveProcess = null ;
       ProcessInstance processFromXml = null ;
       String archiveProcessXml =null;
       long processId = 0;
	   int stuck =0; 
	     for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	  }
       try {
      
            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);
            this.dumpCheckpoint(12);
	this.dumpAPIName(28);
			wfObjectList.openBatchedList(16);
	    ++passCnt;
	    this.dumpAPISuccess(28);
	    this.dumpAPIName(29);

            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
	    ++passCnt;
	    this.dumpAPISuccess(29);
	    this.dumpCheckpoint(15);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(16, objList.length);
	    this.dumpCheckpoint(48,processName);
for(i=0;i<objList.length;i++){
	 if((((ProcessInstance)objList[i]).getName().equalsIgnoreCase(processName))) {
	     this.dumpAPIName(33);
	     processId = ((ProcessInstance)objList[i]).getId();
	     ++passCnt;
	     this.dumpAPISuccess(33);
             this.dumpCheckpoint(49);
	     this.dumpAPIName(34);
	     this.dumpCheckpoint(((ProcessInstance)objList[i]).getName(),((ProcessInstance)objList[i]).getId());
	     ++passCnt;
	     this.dumpAPISuccess(34);
//Validate the Process through the AdministrationSession for getArchivedProcess API		   
	    this.dumpAPIName(23);
		archiveProcess = _wfSession[stuck].getArchivedProcess(((ProcessInstance)objList[i]).getId());
		++passCnt;
	        this.dumpAPISuccess(23);
	        this.dumpCheckpoint(50,archiveProcess.getName());
	        this.dumpAPIName(24);
		archiveProcessXml = _wfSession[stuck].getArchivedProcessXML(((ProcessInstance)objList[i]).getId());
		++passCnt;
	        this.dumpAPISuccess(24);
                this.dumpCheckpoint(20);
            break;
}
}
	    this.dumpAPIName(34);
	    // The null checks here let the method reach closeList even when no process matched.
	    if(archiveProcess!=null){
	            if(processName.equals(archiveProcess.getName())) {
		       ++passCnt;
		       this.dumpAPISuccess(34);
		       this.dumpCheckpoint(52);
	              }
	    }
	    this.dumpAPIName(25);
	     if (archiveProcessXml!=null) {
            	processFromXml = _wfSession[stuck].getProcessFromXML(archiveProcessXml);
		++passCnt;
		     this.dumpAPISuccess(25);
		if((processFromXml!=null) && (processId==processFromXml.getId()))
		   this.dumpCheckpoint(53);
	      }
 	this.dumpAPIName(30);
	wfObjectList.closeList();
        ++passCnt;
	this.dumpAPISuccess(30);
	}catch (ModelException me) {
		this.dumpIflowException(me);
		this.dumpAPIException(currentApi);
                } catch (Exception e) {
			e.printStackTrace();
			this.dumpUserException(e);
                    this.dumpAPIException(currentApi);
		}
    }

    /**
     * Forcefully logs out all users.
     */

    public void logOutAll(String name) {
		int stuck =0; 
	    for(int i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}
        try {
            this.dumpAPIName(17);
	    _wfSession[stuck].logoutAllUsers();
	    ++passCnt;
	    this.dumpAPISuccess(17);
	    this.dumpCheckpoint(54);
	    // logOut resolves the same slot again by name and may write the final summary.
	    this.logOut(name);
	}catch (ModelException me) {
		this.dumpIflowException(me);
		this.dumpAPIException(currentApi);
             } catch (Exception e) {
		     this.dumpUserException(e);
             this.dumpAPIException(currentApi);
		}
	}

    /**
     * Lets you obsolete a plan out of iFlow OE. The parameters are the user-name
     * (security context) and the plan list.
     *
     * @param name
     * @param planList
     */

    public void obsoletePlan(String name, Vector planList) {

	int i = 0;
	int j = 0;
	int stuck =0; 
	int obsoletetest=0;
	for(i=0;i<=counter;i++) {
		if(username[i].equals(name))
 		stuck=i;
	}

        try {
			this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);
            this.dumpCheckpoint(12);

            this.dumpAPIName(28);
			wfObjectList.openBatchedList(9);
            ++passCnt;
            this.dumpAPISuccess(28);
            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);

	    for (j = 0; j < planList.size(); j++) {
		this.dumpCheckpoint(28);
        this.dumpCheckpoint(38,planList.size());
		this.dumpCheckpoint(60);
	    this.dumpCheckpoint(planList.elementAt(j).toString());
        
		try { 
				for(i=0;i<objList.length;i++) {
					if( ((Plan)objList[i]).getName().trim().equalsIgnoreCase(((String)planList.elementAt(j)).trim())	) { 
				    // The match is counted before obsoletePlan runs, as in sessionProcessDelete.
				    // Unlike sessionPlanDelete, plans in any state match here.
				    obsoletetest++;
		            this.dumpAPIName(19);
					_wfSession[stuck].obsoletePlan(((Plan)objList[i]).getId());
					++passCnt;
	                this.dumpAPISuccess(19);
		            this.dumpCheckpoint(61);
					break;
					}
				}
		} catch (ModelException me) {
				this.dumpIflowException(me);
				this.dumpAPIException(currentApi);
				this.dumpCheckpoint(62);
		} 
	  }
	// Records one API 19 failure for each requested name that matched no plan.
	for(i=0;i<planList.size()-obsoletetest;i++) {
		this.dumpAPIName(19);
		this.dumpAPIException(19);
		}

	this.dumpAPIName(30);
	wfObjectList.closeList();
	++passCnt;
	this.dumpAPISuccess(30);

        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
		this.dumpUserException(e);
                         this.dumpAPIException(currentApi);
		}
	}

    /**
     * Lets you dump a process out to xFlow. The parameters are the user-name
     * (security context) and the name of the process.
     *
     * @param name
     * @param processName
     * @param xml
     */
    public void commitProcess(String name, String processName, String xml) {
         int i = 0;
		int stuck =0; 
		long proId = 0;

	for(i=0;i<=counter;i++) {
		if(username[i].equals(name))
	   stuck=i;
	}
        
        try {

            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);

            ProcessInstance pInstance = null;
            this.dumpCheckpoint(17);
            this.dumpAPIName(28);
			wfObjectList.openBatchedList(0);
            ++passCnt;
            this.dumpAPISuccess(28);
            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);

            this.dumpCheckpoint(15);
	    this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(16, objList.length);

	    for(i=0;i<objList.length;i++){
	           if((((ProcessInstance)objList[i]).getName().equals(processName))) {
		    pInstance = (ProcessInstance)objList[i];
		    this.dumpAPIName(34);
		    this.dumpCheckpoint(20,pInstance.getName());
		    ++passCnt;
		    this.dumpAPISuccess(34);
		    break;
	      }
}

	    this.dumpAPIName(33);
	    if(pInstance== null) {
	            System.out.println("Info :             :            Unable to find requested Process");
		    this.dumpCheckpoint(21);
		    wfObjectList.closeList();
		    return;
	    }
	    proId = pInstance.getId();
	    ++passCnt;
	    this.dumpAPISuccess(33);

            if(xml.equalsIgnoreCase("yes")) {
                // The file is named after the process and written in the working directory with
                // the platform default encoding. It is created before the XML is fetched.
                FileOutputStream fosp = new FileOutputStream(pInstance.getName()+".pxml");
	    	OutputStreamWriter osw = new OutputStreamWriter(fosp);
	    	try {
                this.dumpAPIName(22);
           	String proxmlForm = _wfSession[stuck].saveProcessToXML(proId);
                ++passCnt;
                this.dumpAPISuccess(22);
		
		osw.write(proxmlForm);
	    	} finally {
	    	osw.close();
		fosp.close();
	    	}

                this.dumpCheckpoint(85,pInstance.getName()+".pxml");
	    }

	    this.dumpAPIName(30);
	    wfObjectList.closeList();
	    ++passCnt;
	    this.dumpAPISuccess(30);
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
		e.printStackTrace(); 
		   this.dumpUserException(e);
           this.dumpAPIException(currentApi);
		}
	}

    /**
     * Lets you dump a plan out to xFlow. The parameters are the user-name
     * (security context), the plan name and a flag specifying if the data is
     * to be returned in XML form.
     *
     * @param name
     * @param planName
     * @param script
     * @param xml
     */
    public void commitPlan(String name, String planName, String script, String xml) {
		int i = 0;
		int stuck =0; 
		for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   stuck=i;
	}
        
        try {

            this.dumpAPIName(27);
			WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
            ++passCnt;
            this.dumpAPISuccess(27);

            Plan tempPlan = null;
            this.dumpCheckpoint(28);

            this.dumpAPIName(28);
			wfObjectList.openBatchedList(9);
            ++passCnt;
            this.dumpAPISuccess(28);
            this.dumpAPIName(29);
            int size = wfObjectList.estimateCount();
            Object[] objList = new Object[size];
            Object[] tempList = null;

			if(size>2000) {
				Vector batchList = new Vector();
				while((tempList=wfObjectList.getNextBatch(1000))!=null) {
					for(i=0;i<tempList.length;i++){
						batchList.addElement(tempList[i]);
					}
				}
				objList = batchList.toArray();
			} else if( size != 0 ) {
				objList=wfObjectList.getNextBatch(size);
			}
            ++passCnt;
            this.dumpAPISuccess(29);

            this.dumpCheckpoint(3);
            this.dumpCheckpoint(objList.toString());
            this.dumpCheckpoint(30, objList.length);
	    this.dumpAPIName(31);

	    for(i=0;i<objList.length;i++){
	           if((((Plan)objList[i]).getName().equals(planName))) { 
		           ++passCnt;
		           this.dumpAPISuccess(31);
		           this.dumpAPIName(32);
		           tempPlan = (Plan)objList[i];
		           ++passCnt;
	                   this.dumpAPISuccess(32);
			   this.dumpCheckpoint(7,tempPlan.getId());
		   break;
				}
	}
           if(tempPlan==null) {
                this.dumpCheckpoint(8);
                wfObjectList.closeList();
                return;
          }

       	if (xml.equalsIgnoreCase("yes")) {
	    this.dumpAPIName(21);
            FileOutputStream fos = new FileOutputStream(tempPlan.getName()+".xml");
	    ++passCnt;
	    // API 21 is logged as passed once the file opens, before savePlanToXML runs.
	    this.dumpAPISuccess(21);
	    OutputStreamWriter osw = new OutputStreamWriter(fos);
	    try {
            String xmlForm = _wfSession[stuck].savePlanToXML(tempPlan.getId());
	    osw.write(xmlForm);
	    } finally {
	    osw.close();
	    fos.close();
	    }
            this.dumpCheckpoint(83,tempPlan.getName()+".xml");
                }

		this.dumpAPIName(30);
		wfObjectList.closeList();
	    ++passCnt;
		this.dumpAPISuccess(30);
        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
		   this.dumpUserException(e);
		   this.dumpAPIException(currentApi);
		}
    }

    /**
     * Logs a user out. The only parameter is the login name of the user.
     *
     * @param name
     */
    public void logOut(String name) {
		int stuck =0; 
		UserInfo[] ui = null;
		int i = 0;
		int localCount = 0;
		long clientId = 0;

    dumpflag++;
	for(i=0;i<=counter;i++){
			if(username[i].equals(name))
	   				stuck=i;
	}
	try {
       
	    this.dumpAPIName(13);
	   	ui = _wfSession[stuck].getAllUserAgentInfo();
	    ++passCnt;	
	    this.dumpAPISuccess(13);

		for (i = 0; i < ui.length; i++) {
			// Looks up the client id of the user who owns this slot. If no agent has that name,
			// clientId stays 0 and logoutUser is called with 0.
			if(ui[i].getName().equals(username[stuck])) {
		    this.dumpAPIName(35);
	    	    this.dumpAPISuccess(35);
		    this.dumpAPIName(36);
	     	    clientId = ui[i].getClientID();
		    ++passCnt;
		    this.dumpAPISuccess(36);
		    break;
	   	}	
	 }

       this.dumpAPIName(18);
	     _wfSession[stuck].logoutUser(clientId);
	     ++passCnt;
	     this.dumpAPISuccess(18);
	     // The log shows ui[0], which is not necessarily the agent found above. An empty agent
	     // array throws ArrayIndexOutOfBoundsException here, and the generic catch logs it.
	     this.dumpCheckpoint(86,ui[0].getClientID());
	     this.dumpCheckpoint(87,ui[0].getName());

      this.dumpAPIName(38);
      // The setters change only this local UserInfo object. The values are logged right after to
      // show the setter round trip.
      ui[0].setClientID( clientId ) ;
      this.dumpAPISuccess(38);

      this.dumpAPIName(37);
      ui[0].setName( "MyName" ) ;
      this.dumpAPISuccess(37);

      this.dumpCheckpoint(88,ui[0].getClientID());
      this.dumpCheckpoint(89,ui[0].getName());

      // need WFObjectFactory to retrieve a WFObjectList
	WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
      // need to unregister as a listener for object changes. This should
      // automatically occur on logout. However, we will do this explicitly
      // for purposes of the test
	this.dumpAPIName(44);   
	// This is a new list from the factory, not the one opened in logIn, because that one was not
	// kept.
	wfObjectList.closeListWithNotification(this);
	this.dumpAPISuccess(44);
	this.dumpAPIName(45);
	wfObjectList.removeWFObjectListListener(this);
	this.dumpAPISuccess(45);
	this.dumpCheckpoint(94);
	this.dumpCheckpoint(72,name,73);
	this.dumpCheckpoint(74);

	// The summary and the per-API statistics are written only on the logout whose count equals the
	// number of logins. With two logIn calls, the first logOut skips this block and the second one
	// prints it.
	if(dumpflag==logNum) {
	     	 for(int i1=0;i1<totAPI.length;i1++) {
		    	if(totAPI[i1]==true)
					localCount++;
		 		}
		 actualCount=localCount;
		 // localCount is the number of distinct API numbers seen. Because repeats undo an earlier
		 // increment, passCnt roughly counts distinct passes, so the difference is the failures.
		 // Example: 30 distinct APIs with passCnt at 28 adds 2 to failCnt.
		 failCnt= failCnt+localCount-passCnt;
		 this.dumpSummary(instanceApi, exceptionNumber,actualCount);
		 log.printAPICallStats(_logFile);
	  }

	 // The log file is closed on every successful logout, including logouts that do not write the
	 // summary.
	 Log.closeLogFile();

        } catch (ModelException me) {
            this.dumpIflowException(me);
            this.dumpAPIException(currentApi);
        } catch (Exception e) {
		   this.dumpUserException(e);
           this.dumpAPIException(currentApi);
		}
	}

    /**
     * Initializes the internal variable used to remember the name of the
     * initialization file.
     *
     * @param fileName
     */
    public void setInitFile(String fileName) {
        // The field is static, so this setting is shared by every instance.
        _initFileName = fileName;
    }

    /**
     * Returns the name of the initialization file.
     *
     * @return String Initialization Filename.
     */
    public String getInitFile() {
        return _initFileName;
    }
}
