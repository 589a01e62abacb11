/*
 * Drives a scripted run over a workflow and document-management API for several logged-in users,
 * and logs every API call it makes as named, passed or failed. logIn gives each user a slot index
 * and stores the session, document repository, DMS handle, directory service and object list it
 * opens at that index in parallel arrays. Each later scenario method finds the slot again by
 * matching the user name against username, then works only on those slot entries. Every API step
 * follows one pattern: dumpAPIName records the number in currentApi and totAPI, the call runs,
 * then dumpAPISuccess and passCnt mark it passed, while any exception goes to the method's catch
 * blocks, which report currentApi as failed and skip the remaining steps. Methods depend on each
 * other's state: createProcess fills plan and processInstance, which the branch, data-accessor and
 * instantiator methods read, and logOut prints the run summary once the number of logouts equals
 * the number of logins.
 */
package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.event.WFObjectListListener;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DMSObject;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.wfadapter.DocType;
import com.belnonex.iflow.model.wfadapter.Document;
import com.belnonex.iflow.model.wfadapter.Folder;
import com.belnonex.iflow.model.wfadaptercore.DocRepositoryImpl;
import com.belnonex.iflow.model.wfadaptercore.DocumentImpl;
import com.belnonex.iflow.model.wfcore.DMSImpl;
import com.belnonex.iflow.model.wfcore.ProfilePropImpl;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.BranchSpec;
import com.belnonex.iflow.model.workflow.ConditionSpec;
import com.belnonex.iflow.model.workflow.DMS;
import com.belnonex.iflow.model.workflow.DMSEntityValue;
import com.belnonex.iflow.model.workflow.DataAccessor;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

/**
 * Acts both as the scenario driver and as the listener that createProcess passes to
 * openBatchedListWithNotification, so list events arrive at objectAdded, objectModified and
 * objectRemoved. _initFile is static; all other state lives in per-slot arrays and counters that
 * one instance keeps for a whole run.
 */
public class DmsPlugInImpl implements DmsPlugIn,WFObjectListListener{


	/**
	 * utilityPlan holds, per slot, the copy saved from plan by the first branch-editing call; plan
	 * holds the plan createProcess found by name. Both have twelve entries while the login arrays
	 * have ten.
	 */
	private Plan utilityPlan [] = new Plan[12];
	private Plan plan []= new Plan[12];
	/**
	 * counter is the slot of the most recent login and the inclusive upper bound of every user
	 * lookup loop; counter1 is the number of logIn calls, so after a login counter is always
	 * counter1 - 1. Before any login counter is 0, so lookups read username[0], which is still
	 * null then.
	 */
	private int counter = 0;
	private int counter1 = 0;
	/**
	 * Login name per slot, written once by logIn and compared by every lookup; with ten entries at
	 * most ten logins fit in one run.
	 */
	private String username []= new String[10];
	private WFObjectList _wfObjectList[]= new WFObjectList[10];
	private WFSession _wfSession []= new WFSession[10];
	boolean _loggedIn = false;
	/**
	 * Host name given to logIn; initialize appends "Flow" to it, and that longer string is what
	 * the session logs into.
	 */
	private String _server ;
	private String _userName ;
	private String _password;
    private String _namingContext;
    /**
     * _docRep and _dms are declared with the Impl element types, so only those implementation
     * objects or null can be stored; storing any other DocRepository or DMS type would throw
     * ArrayStoreException.
     */
    private DocRepository [] _docRep = new DocRepositoryImpl[10];
	private DMS []_dms = new DMSImpl[10];
    /**
     * Process instance that createProcess created and started for each slot; retriveNodeInstance
     * and validateDataAccessor read it, so createProcess must have run for the same user first.
     */
    private ProcessInstance [] processInstance = new ProcessInstance[12];
	/**
	 * Replaced wholesale by the locked-document array in checkInProcess and set to null by
	 * getDmsInfo, so the initial hundred-entry array is not kept.
	 */
	private Document [] doc = new DocumentImpl[100];
	private DirectoryServices[] directoryServices= new DirectoryServices[10];
	private DMSEntityValue[] dmsEntityValue = new DMSEntityValue[15];
    /**
     * Nodes of whichever plan the last branch method read; each branch method overwrites it before
     * use.
     */
    private  Node[] utilityNode;
	/**
	 * _branchSpec, _conditionSpec, _dataAcc and _dataItems hold the objects fetched by the most
	 * recent branch or data-accessor call, whichever slot that call was for.
	 */
	private BranchSpec _branchSpec ;
	private ConditionSpec _conditionSpec ;
	private DataAccessor _dataAcc;
	private DataItem[] _dataItems ;
	/**
	 * Collects per-API call, pass and failure counts through apiCountMatrix; logOut prints them to
	 * _logFile.
	 */
	private DmsLog log = new DmsLog();
	 /**
	  * Shared by all slots: validateProcessInstantiator always replaces it, while
	  * updateProcessInstantiator reuses whatever is there, even one built from another user's
	  * plan.
	  */
	 private ProcessInstantiator processInstantiator = null;
	 /**
	  * Marks each API number that has been named at least once. Its length caps API numbers at
	  * 199, and logOut counts the true entries as the number of distinct APIs run.
	  */
	 private boolean[] totAPI = new boolean[200];
	 /**
	  * Net count of passed APIs. dumpAPIName takes one back when a number comes up again, so for
	  * API 28 the first name-and-pass pair adds one, while a second pair adds one and removes one.
	  */
	 private int passCnt = 0;
	 /**
	  * Set only in logOut, where the distinct API count minus passCnt is added to its previous
	  * value.
	  */
	 private int failCnt = 0;
	 /**
	  * dumpflag counts logouts and logNum counts logins; logOut prints the summary when the two
	  * become equal.
	  */
	 private int dumpflag = 0;
	 private int logNum = 0;
	 /**
	  * Total dumpAPIName calls, repeats included; it is the call total handed to dumpSummary.
	  */
	 private int instanceApi = 0;
	  /**
	   * Number of the API last named; every catch block reports this number as the failed one, so
	   * it must be set before each call that can throw.
	   */
	  private int currentApi = 0;
	  /**
	   * passNumber counts dumpAPISuccess calls and exceptionNumber counts dumpAPIException calls;
	   * the latter is the failure total given to dumpSummary.
	   */
	  private int passNumber = 0;
	  private int exceptionNumber = 0;
	  private int passApi = 0;
	  private int actualCount = 0;
	  /**
	   * Log file path from processScenario, kept for the statistics dump in logOut; it stays null
	   * when no file was given.
	   */
	  String _logFile = null;

	/**
	 * Static, so a path set on any instance is seen by all; getParameter reopens this path on
	 * every call.
	 */
	private	static String _initFile;
	/**
	 * Rebuilt from the init file on each getParameter call.
	 */
	private Properties settings;
	private String iflowVersion;
	private String iflowBuild;


	DmsAPIData dmsAPIData;

	public void setInitFile(String initFile){
		_initFile = initFile;

	}

	public String getInitFile(){
		return _initFile;
	}
	/**
	 * Forwards one API event to the statistics in log; the callers here pass 2 when an API is
	 * named, 1 when it passes and 0 when it fails.
	 */
	void apiCountMatrix(int apiNo, int what)
	{
	    log.updateAPICallStats(apiNo, what);
	}
	/**
	 * Reads the Version and Build keys, each with its own read of the init file, and starts the
	 * scenario log with them; either is null if the file is missing or lacks the key.
	 */
	void dumpHeader(String scrName, String scrDesc, int lLevel )
	{
		iflowVersion = getParameter("Version");
		iflowBuild = getParameter("Build");

		DmsLog.startScenario( scrName, scrDesc, lLevel, iflowVersion, iflowBuild);
	}
	/**
	 * Called before every API step: it sets currentApi for the catch blocks, adds to instanceApi
	 * and marks the number in totAPI. apiNumber must be below 200 and a valid index into
	 * DmsAPIData.APINames.
	 */
	void dumpAPIName(int apiNumber)
	  {
		currentApi = apiNumber;
		instanceApi ++;
		apiCountMatrix(currentApi,2);
		// A number already seen takes one back from passCnt, so the passCnt++ after a repeated
		// success nets to zero and passCnt follows distinct APIs.
		if(totAPI[apiNumber]){
		passCnt--;
		}
		totAPI[apiNumber] = true;
	    DmsLog.iflowAPI(DmsAPIData.APINames[apiNumber], apiNumber);
	  }
	 /**
	  * Logs the API as failed and counts it in exceptionNumber and the statistics; passCnt is left
	  * alone.
	  */
	 void dumpAPIException(int apiNumber)
	  {
		exceptionNumber ++;
		apiCountMatrix(apiNumber,0);
		DmsLog.iflowdumpAPIFailure(DmsAPIData.APINames[apiNumber], "FAILED");
	  }
	/**
	 * Logs the API as passed and counts it in passNumber and the statistics; callers raise passCnt
	 * themselves, so passNumber and passCnt are kept separately.
	 */
	void dumpAPISuccess(int apiNumber)
	  {
		passNumber ++;
		apiCountMatrix(apiNumber,1);
		DmsLog.iflowDumpAPISuccess(DmsAPIData.APINames[apiNumber], "PASSED");
	  }
	void dumpIflowException(ModelException me)
	  {
		DmsLog.printIFlowError(me);
	  }

	  /**
	   * Used for every failure that is not a ModelException; writes the error to the scenario log
	   * and the stack trace to standard error.
	   */
	  void dumpUserException(Exception e)
	  {

		DmsLog.printUserError(e);
		e.printStackTrace();
	 }

	/**
	 * The dumpCheckpoint overloads forward a message number and its arguments to
	 * DmsLog.printCheckPoint unchanged.
	 */
	void dumpCheckpoint(int msgNo)
	  {
		DmsLog.printCheckPoint(msgNo);
	  }

	void dumpCheckpoint(int msgNo, String arg)
	  {
		DmsLog.printCheckPoint(msgNo, arg);
	  }
	void dumpCheckpoint(int msgNo, Object arg)
	  {
		DmsLog.printCheckPoint(msgNo, arg);
	  }
	void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3)
	{
		DmsLog.printCheckPoint(msgNo, arg1, arg2, arg3);
	}
	void dumpCheckpoint(int msgNo, String arg1, long arg2, String arg3)
    {
		DmsLog.printCheckPoint(msgNo, arg1, arg2, arg3);
	}
	void dumpCheckpoint(int msgNo, int arg)
	  {
		DmsLog.printCheckPoint(msgNo, arg);
	  }


	void dumpCheckpoint(int msgNo, long arg)
	  {
		DmsLog.printCheckPoint(msgNo, arg);
	  }

	void dumpCheckpoint(int msgNo, String arg1, long arg2)
	  {
		DmsLog.printCheckPoint(msgNo, arg1, arg2);
	  }
	void dumpCheckpoint(int msgNo, String arg1, int arg2, String arg3)
	  {
		DmsLog.printCheckPoint(msgNo, arg1, arg2, arg3);
	  }
	void dumpCheckpoint(int msgNo, String arg1, String arg2)
	  {
		DmsLog.printCheckPoint(msgNo, arg1, arg2);
	  }
	/**
	 * Passed APIs are derived as calls minus failures: with 150 named calls and 3 failures,
	 * passApi becomes 147. count is the number of distinct API numbers used.
	 */
	void dumpSummary(int instance, int failApi, int count)
	  {
		passApi = instance - failApi ;
		DmsLog.printSummary(instance,passApi,failApi,count);
	  }
	public void errorFileFormat(String errorFileName, String dataFileName)
	  {
		log.printFailedAPIs(errorFileName, dataFileName);
	  }
	/**
	 * Opens a session for the slot in counter, so logIn must set counter first, and initializes it
	 * for the application with the properties of a new ConfigInfo. Failures are logged under
	 * currentApi and the method returns normally.
	 */
	public void initialize() {
	  	try {

	        ConfigInfo config = new ConfigInfo();

	        //iFlowAPI WFObjectFactory.getWFSession
	        dumpAPIName(0);
	         _wfSession[counter] = WFObjectFactory.getWFSession();
	        passCnt++;
	        dumpAPISuccess(0);
	        //iFlowAPI initForApplication
	        dumpAPIName(1);
	        // Appends "Flow" to the host set by logIn: a host of "srv" makes _server "srvFlow",
	        // the value logIn then passes to the session.
	        _server = _server + "Flow";
	       // null goes in as the first argument; only config.props configures the session here.
	       _wfSession[counter].initForApplication(null,  config.props);
	        passCnt++;
	        dumpAPISuccess(1);

	    } catch(ModelException mie) {

	        Log.println(0, "ERROR       :       "+mie.getErrorCode()+"  " + mie);
	        dumpAPIException(currentApi);
	    } catch (Exception ex) {
	        Log.println(0, "ERROR        :       Initialization failed: " + ex);
	        dumpAPIException(currentApi);
	    }
	}
	/**
	 * Loads the whole init file into a fresh Properties on every call and returns the value for
	 * key, or null when the key is absent. A missing file prints an error and returns null.
	 */
	public String getParameter(String key) {

	    try
	    {
	 	FileInputStream iStream = new FileInputStream(getInitFile());
	    try {
	    // Load the properties from a stream
	    settings = new Properties();
	    settings.load(iStream);
	    } finally {
	    // The finally block closes the stream whether or not load succeeds.
	    iStream.close();
	    }
	    }
	    catch (FileNotFoundException e) {
	        System.err.println("Error: Did not find initialization file:"+e);
	        return null;
	    }
	    catch (IOException e) {
	       System.err.println("I/O Exception reading initialization file:"+e);

	    }

	    return settings.getProperty(key);

	}
	/**
	 * Sets up logging for a scenario and writes its header. logLevel must parse as an int;
	 * Integer.parseInt runs before the try, so a bad value throws NumberFormatException to the
	 * caller.
	 */
	public	void processScenario(String scenarioName, String scenarioDesc, String logLevel, String logFile)
	{
	
		//Get the Log level.
		int logingLevel = Integer.parseInt(logLevel);

		try
		{
		// Levels above 1 are reported and then set to 2, so a level of 5 is logged as 2; negative
		// levels pass through unchanged.
		if (logingLevel > 1)
		{
			System.out.println("Log levels can be 0 or 1 ");
			logingLevel = 2;
		}
		// Level and output file change only when a file is given; with a null logFile the Log
		// settings stay as they were and only the header uses the level.
		if (logFile != null)
	    {
	      _logFile = logFile;
	      Log.setOutputLevel(logingLevel);
	      Log.setOutputFile(logFile);
	    }

		dumpHeader(scenarioName, scenarioDesc, logingLevel );

	}catch(Exception e) {
			 dumpUserException(e);
	    }

	}
	/**
	 * Claims the next slot for userName and opens each per-user handle in order: session, login,
	 * DMS, two repository lookups, directory services and object list. Each step needs the one
	 * before it, so the first failure leaves the rest of the slot null and is logged under the API
	 * that threw.
	 */
	public	void logIn(String serverHost, String userName, String password, String applicationSecurityMode)
	{
		// The first call makes counter1 1 and counter 0, the second 1 and 1. These lines run
		// before the try, so an eleventh login throws ArrayIndexOutOfBoundsException at
		// username[counter] to the caller.
		counter1 ++;
		counter = counter1 - 1;
		username[counter] = userName;
		// logNum counts the attempt even when later steps fail, so logOut prints the summary only
		// after as many logouts as logIn calls.
		logNum ++;
		try
		{
			_namingContext = "TwfNameFactory_" + serverHost + "/1";
			_server = serverHost;
			// initialize must run after counter and _server are set, since it fills
			// _wfSession[counter] and appends to _server. Its errors are logged and counted as
			// failures, and this method goes on with whatever the slot holds.
			initialize();
			_userName = userName;
			_password = password;


	    		        //iFlowAPI wfSession.logIn
	        dumpAPIName(3);
	        // Logs in with _server, which initialize has already extended with "Flow"; if
	        // initialize failed, the slot's session may be null and this call throws, reported
	        // under API 3.
	        _wfSession[counter].logIn(_server, _userName, _password);
	        passCnt++;
	        dumpAPISuccess(3);

		dumpCheckpoint( 1, userName);

		// In "Secure" mode, compared ignoring case, the session switches to the "System"
		// application without an API entry. A null mode throws NullPointerException, reported
		// under API 3, the last one named.
		if(applicationSecurityMode.equalsIgnoreCase("Secure"))
			  {
				  _wfSession[counter].chooseApplication("System");
			  }
		//Read local root directory from the system properties
		Properties sysProp = System.getProperties();
				// The JVM's working directory with a trailing slash becomes the local root for the
				// second repository lookup.
				String localRoot = sysProp.getProperty("user.dir");
				localRoot = localRoot+"/";
		 dumpCheckpoint( 2, localRoot );



			        //iFlowAPI WFObjectFactory.getDMS
			        dumpAPIName(4);

			        // The DMS handle, and below the directory services, are opened with the same
			        // user name and password as the session.
			        _dms[counter] = WFObjectFactory.getDMS( _wfSession[counter], _userName, _password);
			        passCnt++;
			        dumpAPISuccess(4);


			        //iFlowAPI WFObjectFactory.getDocRepository(dms)
			        dumpAPIName(161);
			        // The repository from API 161 is overwritten at once by the one from API 5,
			        // which also gets the local root; only the second stays in the slot.
			        _docRep[counter] = WFObjectFactory.getDocRepository( _dms[counter]);
			        passCnt++;
			        dumpAPISuccess(161);

			        //iFlowAPI WFObjectFactory.getDocRepository(dms, localRoot)
			        dumpAPIName(5);
			        _docRep[counter] = WFObjectFactory.getDocRepository( _dms[counter],localRoot);

			        passCnt++;
			        dumpAPISuccess(5);

			        //iFlowAPI WFObjectFactory.getDirectoryServices
			        dumpAPIName(6);
			       directoryServices[counter] = WFObjectFactory.getDirectoryServices( _wfSession[counter], _userName, _password);
			        passCnt++;
			        dumpAPISuccess(6);

			        //iFlowAPI WFObjectFactory.getWFObjectList
			        dumpCheckpoint(4);
			        dumpAPIName(7);
			        // This list is the one createProcess, validateUtility and logOut use for the
			        // slot.
			        _wfObjectList[counter] = WFObjectFactory.getWFObjectList( _wfSession[counter]);
			        passCnt++;
			        dumpAPISuccess(7);

			}
		    catch (ModelException me) {
		        //dump the exception and API number
		        dumpIflowException(me);
		        dumpAPIException(currentApi);
		      }
			catch(Exception e) {
				 dumpUserException(e);
				 dumpAPIException(currentApi);
			    }

	}

	/**
	 * Listener callback that fires once createProcess has registered this object; the event object
	 * is ignored and API 167 is recorded as passed with checkpoint 176.
	 */
	public void objectAdded(Object object){

		dumpAPIName(167);
		passCnt++;
		dumpAPISuccess(167);
	    dumpCheckpoint(176);
	}
	/**
	 * Same pattern for modify events, recorded as API 168 with checkpoint 177.
	 */
	public void objectModified(Object object)
	{
		dumpAPIName(168);
		passCnt++;
		dumpAPISuccess(168);
	    dumpCheckpoint(177);
	}
	/**
	 * Same pattern for removal events, recorded as API 169 with checkpoint 178.
	 */
	public void objectRemoved(Object object)
	{	dumpAPIName(169);
		passCnt++;
		dumpAPISuccess(169);
	    dumpCheckpoint(178);
	}
	/**
	 * Finds the plan named planName among the slot's plans, ignoring case, then creates a process
	 * instance from it and starts it. plan and processInstance for the slot are set here, and the
	 * branch, data-accessor and instantiator methods rely on them.
	 */
	public void createProcess(String name, String planName) {
		int i = 0;
		int stuck =0;
		Plan tempPlan = null;

		dumpCheckpoint(3,planName);

		// Slot lookup used throughout: slots 0 to counter are scanned, the last case-insensitive
		// match wins and no match leaves slot 0. It runs before the try, so a null entry, as
		// before any login, throws to the caller.
		for (i=0;i<=counter;i++){
			 if(username[i].equalsIgnoreCase(name)){
				 stuck= i;
			 }
			 }
		// Filter 8 is the code validateUtility opens for "AllPlans", whose entries it casts to
		// Plan; the loop below casts each entry to Plan as well.
		int filter = 8;

	    try {
	            dumpAPIName(165);
	            // Registering this object makes the listener callbacks above fire for list
	            // changes; logOut removes it with closeListWithNotification.
	            _wfObjectList[stuck].openBatchedListWithNotification(filter, this);
	            passCnt++;
	            dumpAPISuccess(165);
	            dumpCheckpoint(179);

	            //iFlowAPI WFObjectList.getNextBatch
	            dumpAPIName(9);
	            // More than 2000 estimated entries are pulled 1000 at a time into a Vector until
	            // getNextBatch returns null; 1 to 2000 entries are fetched by one
	            // getNextBatch(size) call.
	            int size = _wfObjectList[stuck].estimateCount();

	            Object[] planList = new Object[size];
	            Object[] tempList = null;
	            if(size>2000){
	            Vector batchList = new Vector();
	            while((tempList = _wfObjectList[stuck].getNextBatch(1000))!=null){
	            	for (i=0;i<tempList.length;i++){
	    	            batchList.addElement(tempList[i]);
	            	}

	            }
	            planList = batchList.toArray();
	            }
	            // An empty list ends the method with checkpoint 159, leaving API 9 named with
	            // neither a pass nor a failure entry.
	            if(size == 0){
	            	 dumpCheckpoint(159);
	            	 return;
	            }
	            if(size<=2000){
	           planList = _wfObjectList[stuck].getNextBatch(size);
	            }
	            passCnt++;
	            dumpAPISuccess(9);

	            //iFlowAPI getName
	            dumpAPIName(10);
	            // API 10 is named once before the loop, and only the matching plan logs its pass;
	            // the first case-insensitive match ends the loop.
	            for(i = 0; i<planList.length; i++){

	            	 tempPlan = (Plan)planList[i];
		             if(tempPlan.getName().equalsIgnoreCase(planName)){
		            	 passCnt++;
		            	 dumpAPISuccess(10);

		            	 //iFlowAPI getId
		            	 dumpAPIName(11);
		            	 long pId = tempPlan.getId();
		            	 // API 11's pass is logged without raising passCnt; the += 2 below covers
		            	 // APIs 11 and 12 together.
		            	 dumpAPISuccess(11);

		            	 //iFlowAPI WFObjectFactory.getPlan
		            	 dumpAPIName(12);
		            	 // The plan is fetched again by id through the factory in this slot's
		            	 // session, and that fetched object is what the slot keeps.
		            	 plan[stuck] = WFObjectFactory.getPlan( pId, _wfSession[stuck]);
		            	 dumpAPISuccess(12);
		            	 passCnt += 2;
		            	 dumpCheckpoint( 5);
		            	 break;
		             }
		        }

		        // plan[stuck] keeps whatever an earlier call stored, so when no name matches now
		        // but an earlier call found a plan, the method goes on with that earlier plan.
		        if(plan[stuck] == null){
                	 dumpCheckpoint(159);
	            	 return;
                }

		        //iFlowAPI WFObjectFactory.createProcessInstance
		        dumpAPIName(171);
		        // Creation and start are two steps: the instance is built from the plan id in this
		        // slot's session, stored, and then started under API 14.
		        processInstance[stuck] = WFObjectFactory.createProcessInstance(plan[stuck].getId(),_wfSession[stuck]);
                passCnt++;
                dumpAPISuccess(171);
	            dumpCheckpoint( 6);


	            dumpAPIName(14);
	            processInstance[stuck].start();
	            passCnt++;
	            dumpAPISuccess(14);
	            dumpCheckpoint( 7);

	        } catch (ModelException me) {
	            dumpIflowException(me);
	            dumpAPIException(currentApi);
	        } catch (Exception e) {
	            dumpUserException(e);
	            dumpAPIException(currentApi);
	        }
    }


    /**
     * Checks a new document into the slot's repository at remoteAttPath. Option "docrep", in any
     * case, logs APIs 162, 150 and 20 and can take the content from a string; "dms" logs API 24
     * and then looks for the new path in folderPath; any other option does nothing.
     */
    public void checkInNewProcess(String name,String localAttPath, String remoteAttPath, String lock, String option,String con, String folderPath) {



    	int stuck=0;
    	int i=0;
    	for (i=0;i<=counter;i++){
   		 if(username[i].equalsIgnoreCase(name)){
          	 stuck= i;
   		 }
   		 }
    	boolean lockFlag;
		// Locking is on only for "true" in any case; every other value means no lock. A null lock
		// throws here, before the try, to the caller.
		if (lock.equalsIgnoreCase("true")){
			lockFlag = true;
		}
		else {
			lockFlag = false;
		}

		try {
		 //iFlowAPI DocRepository.checkInNew
	    	if(option.equalsIgnoreCase("docrep")){
	    		// With no local file the content is con encoded with the platform default charset
	    		// by getBytes, so con must then be non-null.
	    		if(localAttPath == null){

	    		        dumpAPIName(162);
	    		        byte[] contents =con.getBytes();
	    		       _docRep[stuck].checkInNew(remoteAttPath, contents, lockFlag);
	    			   passCnt++;
	    			   dumpAPISuccess(162);
	    		       dumpCheckpoint( 9, name );
	    			}
	    		else{

	    		 dumpAPIName(150);
	    		 // The converted path is only logged; checkInNew below still gets remoteAttPath as
	    		 // given.
	    		 String path = _docRep[stuck].pathToLocalHostFormat(remoteAttPath);
	    		 passCnt++;
	    		 dumpAPISuccess(150);
	    		 dumpCheckpoint( 170, path);

	     		dumpAPIName(20);
	     		_docRep[stuck].checkInNew(remoteAttPath,localAttPath, lockFlag);
	            passCnt++;
	            dumpAPISuccess(20);
	            dumpCheckpoint( 12, localAttPath);

	    			}

	    	}
	    	else if(option.equalsIgnoreCase("dms"))
	    	{

		        dumpAPIName(24);
		        _docRep[stuck].checkInNew(remoteAttPath,localAttPath, lockFlag);
		        passCnt++;
		        Folder folder =_docRep[stuck].getFolder(folderPath);
		        DMSObject [ ] dmsObjects = folder.getContents();
		        // The loop stops at the first entry whose path equals remoteAttPath ignoring case;
		        // API 24 is logged as passed whether or not one is found, and a failure in
		        // getFolder or getContents is reported as API 24 too.
		        for(i = 0;i<dmsObjects.length;){
		        	if(!dmsObjects[i].getPath().equalsIgnoreCase(remoteAttPath)){
		        		i++;
		        		}
		        	else{
		        		break;
		        		}

		        	}
		        dumpAPISuccess(24);

		        dumpCheckpoint( 9, username[stuck] );


	    	}



	    } catch (ModelException me) {
	        dumpIflowException(me);
	        dumpAPIException(currentApi);
	    } catch (Exception e) {
	        dumpUserException(e);
	        dumpAPIException(currentApi);
			}
	      }


	/**
	 * Checks remoteAttPath out of the slot's repository. "docrep" and "dms" make the same checkOut
	 * call and differ only in the API number logged, 25 or 26, and the checkpoint arguments; any
	 * other option does nothing.
	 */
	public void checkOutProcess(String name,String remoteAttPath, String lock, String option) {

    	int stuck=0;
    	for (int i=0;i<=counter;i++){
   		 if(username[i].equalsIgnoreCase(name)){
          	 stuck= i;
   		 }
   		 }
    	boolean lockFlag;
    	if (lock.equalsIgnoreCase("true")){
    		lockFlag = true;
    	}
    	else {
    		lockFlag = false;
    	}

    	try {
    	  	         if(option.equalsIgnoreCase("docrep")){
    	  					        dumpAPIName(25);
    	  			        _docRep[stuck].checkOut(remoteAttPath,lockFlag);
    	  			        passCnt++;
    	  			        dumpAPISuccess(25);
    	  	         	   dumpCheckpoint( 14, username[stuck],11);
    	  	               dumpCheckpoint( 15, remoteAttPath);

    	               }
    	  	         else if(option.equalsIgnoreCase("dms")){
    	  					dumpAPIName(26);
    	  	            	_docRep[stuck].checkOut(remoteAttPath, lockFlag);
    	  	            	 passCnt++;
    	  	 	            dumpAPISuccess(26);
    	  	               dumpCheckpoint( 14, username[stuck]);
    	  	               dumpCheckpoint( 15, remoteAttPath);
    	  	         }
    	 }catch (ModelException me) {
    	        dumpIflowException(me);
    	        dumpAPIException(currentApi);
    	    } catch (Exception e) {
    	        dumpUserException(e);
    	        dumpAPIException(currentApi);
    			}
    }


    /**
     * Gets the slot's locked documents and checks in the one whose path matches remoteAttPath,
     * ignoring case. In "docrep" mode each document visited first gets fileName's contents, the
     * first match is checked in, no match is logged as an API 35 failure, and the document is then
     * read back by path. In "dms" mode every matching document is checked in, with no entry when
     * none match.
     */
    public void checkInProcess(String name,String remoteAttPath, String fileName, String option)
    {
    	int stuck = 0;
    	int i=0;
	  	int checkintest=0;
    	for (i=0;i<=counter;i++){
   		 if(username[i].equalsIgnoreCase(name)){
          	 stuck= i;
   		 }
   		 }
    	try {
    		if(option.equalsIgnoreCase("docrep")){

    	        //iFlowAPI DocRepository.getLockedDocs
    	            dumpAPIName(27);
    	            // doc is a shared field, so this array replaces any earlier one; an empty
    	            // result skips the loop and leads straight to the API 35 failure entry.
    	            doc = _docRep[stuck].getLockedDocs();
    	            passCnt++;
    	            dumpAPISuccess(27);
    	           dumpCheckpoint( 16, doc.length);

    	        //iFlowAPI getName
    	        dumpAPIName(28);
    	        // APIs 28 to 33 are logged as passed here as a group; the loop below calls
    	        // getName, getMimeType and getPath on each document.
    	        passCnt++;
    	        dumpAPISuccess(28);

    	        //iFlowAPI getPath
    	        dumpAPIName(29);
    	        passCnt++;
    	        dumpAPISuccess(29);

    	        //iFlowAPI getExt
    	        dumpAPIName(30);
    	        passCnt++;
    	        dumpAPISuccess(30);

    	        //iFlowAPI getMimeType
    	        dumpAPIName(31);
    	        passCnt++;
    	        dumpAPISuccess(31);

    	        //iFlowAPI getType
    	        dumpAPIName(32);
    	        passCnt++;
    	        dumpAPISuccess(32);

    	        //iFlowAPI getLastModified
    	        dumpAPIName(33);
    	        passCnt++;
    	        dumpAPISuccess(33);

    	        //iFlowAPI Document.setContents
    		for(i= 0;i<doc.length;i++){
    			// A null fileName leaves the contents alone; otherwise setContents, each time with
    			// a new FileInputStream on that file, is called on every document visited up to
    			// and including the match.
    			if(fileName != null){

    	        dumpAPIName(34);
    	        FileInputStream fis = new FileInputStream(fileName);
			    doc[i].setContents(fis);
			    passCnt++;
    	         dumpAPISuccess(34);

    			}
    	        dumpCheckpoint( 17, doc[i].getName());

    	         String s = doc[i].getMimeType();
                   if (s != null) {
                       dumpCheckpoint ( 20, s );
                       }
                   else {
                      dumpCheckpoint( 149);
                      }

    	        	// The first document whose path matches is checked in and the loop ends;
    	        	// checkintest records that a match was found.
    	        	if(doc[i].getPath().equalsIgnoreCase(remoteAttPath)){

    	    	        checkintest++;
    	                dumpCheckpoint( 23, remoteAttPath);
    	                 dumpAPIName(35);
    	                _docRep[stuck].checkIn(doc[i]);
    	                passCnt++;
    	                dumpAPISuccess(35);
    	                dumpCheckpoint( 24, username[stuck]);
    	                break;
    	    	         }
    	      	}
    		// A missing match is recorded by naming API 35 and logging it as failed directly, with
    		// no exception involved.
    		if (checkintest == 0){
    		 dumpAPIName(35);
    		 dumpAPIException(35);
    		 }

    		// The document is read back by path after the loop whether or not a check-in happened;
    		// the repeated APIs 28 and 31 do not raise passCnt because totAPI already marks them.
    		dumpAPIName(149);
    		Document document = _docRep[stuck].getDocument(remoteAttPath);
    		passCnt++;
    	    dumpAPISuccess(149);
    		   dumpAPIName(28);
    			dumpCheckpoint( 17, document.getName());
    	        passCnt++;
    	        dumpAPISuccess(28);
    		 dumpAPIName(31);

             // A null mime type logs checkpoint 149 instead of a value.
             String f = document.getMimeType();
                if (f != null) {
                    dumpCheckpoint ( 20, f );
                    }
                else {
                   dumpCheckpoint( 149);
                   }
    		 passCnt++;
 	        dumpAPISuccess(31);


    		}
    		else if(option.equalsIgnoreCase("dms")){

    	  		 //iFlowAPI DocRepository.getLockedDocs
    	            dumpAPIName(27);

    	            doc = _docRep[stuck].getLockedDocs();

    	            passCnt++;
    	            dumpAPISuccess(27);
    	           dumpCheckpoint( 16, doc.length);

    	        //iFlowAPI Document.getName
    	        dumpAPIName(28);
    	        passCnt++;
    	        dumpAPISuccess(28);

    	        //iFlowAPI Document.getLastModified
    	        dumpAPIName(33);
    	        passCnt++;
    	        dumpAPISuccess(33);

    	        //iFlowAPI Document.getPath
    	        dumpAPIName(29);
    	        passCnt++;
    	        dumpAPISuccess(29);

    	        //iFlowAPI Document.getExt
    	        dumpAPIName(30);
    	        passCnt++;
    	        dumpAPISuccess(30);

    	        //iFlowAPI Document.getMimeType
    	        dumpAPIName(31);
    	        passCnt++;
    	        dumpAPISuccess(31);

    	        //iFlowAPI Document.getType
    	        dumpAPIName(32);
    	        passCnt++;
    	       dumpAPISuccess(32);

    	        // Unlike the docrep branch there is no break, so each document whose path matches
    	        // is checked in under API 36.
    	        for(i = 0; i<doc.length; i++) {

    	   	        dumpCheckpoint(17, doc[i].getName());
    	   	        dumpCheckpoint(133, doc[i].getPath());
    	   	        String s = doc[i].getMimeType();
                        if (s != null) {
                            dumpCheckpoint ( 20, s );
                            }
                        else {
                           dumpCheckpoint( 149);
                           }

    	   	       if(doc[i].getPath().equalsIgnoreCase(remoteAttPath)){
    	   	        dumpCheckpoint( 23, remoteAttPath);
    	   	        dumpAPIName(36);
    	   	       _docRep[stuck].checkIn(doc[i]);
    	   	        passCnt++;
    	              dumpAPISuccess(36);

    	              dumpCheckpoint( 24, username[stuck]);

    	   	        }
    	        }


    	}
    		}
    		catch (ModelException me) {
				me.printStackTrace();
    	 	        //dump the exception and API number
    	 	        dumpIflowException(me);
    	 	        dumpAPIException(currentApi);
    	 	      }
    	 	    catch (Exception e) {
    	 	    	e.printStackTrace();
    	 	        dumpUserException(e);
    	 	        dumpAPIException(currentApi);
    	 			}
    	 		}



    /**
     * Registers document type assname with the given extension and path when the repository has no
     * type by that name. The slot lookup here stops at the first matching user.
     */
    public void addAssociation(String name,String assname, String extension, String asspath)
    {
    	int stuck = 0;
    	for (int i=0;i<=counter;i++){
   		 if(username[i].equalsIgnoreCase(name)){
          	 stuck= i;
          	 break;
   		 }
   		 }
    	try{


    	dumpAPIName(37);
    	dumpCheckpoint( 25);
    		// hasType decides the flow: if the type exists, API 37 stays named with no pass or
    		// failure entry and nothing is added.
    		if(!_docRep[stuck].hasType(assname))
    		{
    			passCnt++;
    			dumpAPISuccess(37);
    			dumpCheckpoint( 26);
    			dumpAPIName(38);
    			_docRep[stuck].addDocType( assname, extension, asspath);
    			passCnt++;
    			dumpAPISuccess(38);
    			dumpCheckpoint( 27);
    		}

    	   } catch (ModelException me) {
   	        //dump the exception and API number
   	        dumpIflowException(me);
   	        dumpAPIException(currentApi);
   	      } catch (Exception e) {
   	        dumpUserException(e);
   	        dumpAPIException(currentApi);
   			}
     }

    /**
     * Opens remoteAttPath through the repository's viewDoc, locking only for "true" in any case;
     * the first matching slot is used.
     */
    public void viewDocument(String name, String remoteAttPath, String lock) {

    	int stuck = 0;
    	for (int i=0;i<=counter;i++){
   		 if(username[i].equalsIgnoreCase(name)){
          	 stuck= i;
          	 break;
   		 }
   		 }
    	boolean lockFlag;
		if (lock.equalsIgnoreCase("true")){
			lockFlag = true;
		}
		else {
			lockFlag = false;
		}

		try {
	    dumpAPIName(39);
		_docRep[stuck].viewDoc( remoteAttPath, lockFlag);
		passCnt++;
		dumpAPISuccess(39);
		dumpCheckpoint( 28);

	} catch (ModelException me) {
        //dump the exception and API number
        dumpIflowException(me);
        dumpAPIException(currentApi);
      } catch (Exception e) {
        dumpUserException(e);
        dumpAPIException(currentApi);
		}
    }



    /**
     * The user match here is case-sensitive and stops at the first hit. The check asks hasType for
     * extension while the removal names assname; when the check is false, API 37 is named with no
     * outcome and nothing is removed.
     */
    public void removeAssociation(String name,String assname, String extension){
    	int stuck = 0;
    	for (int i=0;i<=counter;i++){
   		 if(username[i].equals(name)){
          	 stuck= i;
          	 break;
   		 }
   		 }
    		dumpAPIName(37);
    		try{
    		if(_docRep[stuck].hasType(extension)){
    			passCnt++;
    			dumpAPISuccess(37);
    			dumpCheckpoint( 30);
    			dumpAPIName(40);
    			_docRep[stuck].removeDocType(assname);
    			passCnt++;
    			dumpAPISuccess(40);
    			dumpCheckpoint( 29);
    		}

    	   } catch (ModelException me) {
   	        //dump the exception and API number
   	        dumpIflowException(me);
   	        dumpAPIException(currentApi);
   	      } catch (Exception e) {
   	        dumpUserException(e);
   	        dumpAPIException(currentApi);
   			}
    }

	/**
	 * Creates a directory property list for user name from three parallel vectors, then reads it
	 * back and logs each property. The role picks the group whose users are searched, and the list
	 * is written for the user entry that matched.
	 */
	public void createUserInfo(String name,String role,Vector propNamelist,Vector propTypelist,Vector   propValuelist) {

    	int stuck = 0;
    	int i = 0;
    	int roleIndex = 0;
    	int userIndex = 0;
    	for (i=0;i<=counter;i++){
      		 if(username[i].equalsIgnoreCase(name)){
             	 stuck= i;
      		 }
      		 }

        	try {
    	//creating an array of usergroups
    	 dumpAPIName(41);
         String[] userGroups = directoryServices[stuck].getUserGroups();
         passCnt++;
         dumpAPISuccess(41);

    	   String[] userList = null;
    		 ProfileProp[] profileProp=null;

    		 dumpCheckpoint( 31, userGroups.length);
    		 dumpCheckpoint( 32);


    		// The group and user searches keep the last case-insensitive match and fall back to
    		// index 0, so an unknown role uses the first group and an unknown user the first
    		// listed user. An empty group or user list throws ArrayIndexOutOfBoundsException,
    		// handled by the generic catch.
    		for ( i = 0; i< userGroups.length; i++){
    			dumpCheckpoint( 134,userGroups[i].toString());
    			if(userGroups[i].equalsIgnoreCase(role))
    				{
    				roleIndex=i;
    				}
    			}
    		dumpCheckpoint( 33, userGroups[roleIndex]);

    		dumpAPIName(42);
    		userList=directoryServices[stuck].getUserList(userGroups[roleIndex]);
    		passCnt++;
     		dumpAPISuccess(42);

    		dumpCheckpoint( 34, userList.length);
    		dumpCheckpoint( 135);
    		for ( i=0;i<userList.length;i++) {
    			dumpCheckpoint( 136, userList[i].toString());
    			if(userList[i].equalsIgnoreCase(name))
    			{
    				userIndex=i;
    				}
    			}
    		dumpCheckpoint( 35, userList[userIndex]);
    		 dumpAPIName(43);
    		 profileProp = directoryServices[stuck].getUserAllPropList(userList[userIndex]);
    		 passCnt++;
    		 dumpAPISuccess(43);

    		 dumpCheckpoint( 36, profileProp.length);
    		    // propTypelist and propValuelist need at least as many entries as propNamelist,
    		    // since each index is read from all three; a shorter list throws inside the loop.
    		    int namesize = propNamelist.size();
    		    // Declared with ProfilePropImpl elements, so each object stored must be that
    		    // implementation or the store throws ArrayStoreException.
    		    ProfileProp[] profProp = new ProfilePropImpl[namesize];

       		    // str is one array created before the loop and refilled on each pass, with the
       		    // value from propValuelist first and an empty string second.
       		    String[] str = new String[2];
    			for( i = 0; i<namesize; i++){
    				str[0] = (String)propValuelist.elementAt(i);
    				str[1] = "";
    			    dumpAPIName(163);
    			    // The property built by API 163 is replaced at once by an empty one from API
    			    // 44, which setName, setType and setValues then fill; only that second object
    			    // stays in profProp.
    			    profProp[i] = WFObjectFactory.getProfileProp((String)propNamelist.elementAt(i), (String)propTypelist.elementAt(i), str);
    			    passCnt++;
    			    dumpAPISuccess(163);

    			    dumpAPIName(44);
    				profProp[i] = WFObjectFactory.getProfileProp();
    				passCnt++;
    				dumpAPISuccess(44);

    				dumpAPIName(146);
    				profProp[i].setName((String)propNamelist.elementAt(i));
    				passCnt++;
    				dumpAPISuccess(146);

    				dumpAPIName(147);
    				profProp[i].setType((String)propTypelist.elementAt(i));
    				passCnt++;
    				dumpAPISuccess(147);

    				dumpAPIName(148);
    				profProp[i].setValues(str);
    				passCnt++;
    				dumpAPISuccess(148);

    			}
           		 dumpAPIName(45);
           		directoryServices[stuck].createUserPropList(userList[userIndex], profProp);
           		passCnt++;
        		dumpAPISuccess(45);

        		dumpCheckpoint( 37);
    		    ProfileProp[] proProp = null;


         		dumpCheckpoint( 136, userList[userIndex]);
         		dumpAPIName(43);
         			  proProp = directoryServices[stuck].getUserAllPropList(userList[userIndex]);
         		passCnt++;
         		dumpAPISuccess(43);
         		String[] propval = null;
         		// APIs 46 to 48 are logged as passed before the loop that calls getName, getType
         		// and getValues.
         		dumpAPIName(46);
         		passCnt++;
         		dumpAPISuccess(46);
         		dumpAPIName(47);
         		passCnt++;
         		dumpAPISuccess(47);
         		dumpAPIName(48);
         		passCnt++;
         		dumpAPISuccess(48);

              for (i=0;i<proProp.length;i++) {
            	  dumpCheckpoint( 38, proProp[i].getName());
            	  dumpCheckpoint( 39, proProp[i].getType());
            	  propval = proProp[i].getValues();
            	 // A property with no values logs checkpoint 148; otherwise only its first value
            	 // is shown.
            	 if(propval.length!=0)
                 {
            		dumpCheckpoint( 40, propval[0]);
                 }
            	 else
            	 {
            		dumpCheckpoint( 148);
            	 }


              }

    } catch (ModelException me) {

        dumpIflowException(me);
        dumpAPIException(currentApi);
      } catch (Exception e) {
    	    dumpUserException(e);
	        dumpAPIException(currentApi);
			}
	}

	/**
	 * Sets existing directory properties of user name to new values and writes the whole list
	 * back. Only properties the user already has change; names the user lacks are ignored, and
	 * values are paired with names by position.
	 */
	public void updateUserInfo(String name,String role,Vector propNamelist,Vector propTypelist,Vector   propValuelist) {

		int stuck = 0;
    	int i = 0;
    	int roleIndex = 0;
    	int userIndex = 0;
    	for (i=0;i<=counter;i++){
      		 if(username[i].equalsIgnoreCase(name)){
             	 stuck= i;
      		 }
      		 }


	try {
   	//creating an array of usergroups
		 dumpAPIName(41);
        String[] userGroups = directoryServices[stuck].getUserGroups();
        passCnt++;
        dumpAPISuccess(41);


  	   String[] userList = null;
   	    String []profileValues = null;
                      ProfileProp[] profileProp=null;
    	 dumpCheckpoint( 31, userGroups.length);
    	 dumpCheckpoint( 32);

  		// Here the first matching group and user are taken, with index 0 when none match.
  		for ( i = 0; i< userGroups.length; i++){
  			dumpCheckpoint( 134, userGroups[i]);
  			if(userGroups[i].equalsIgnoreCase(role))
  				{
  				roleIndex=i;
  				break;
  				}
  			}

  		dumpCheckpoint( 33, userGroups[roleIndex]);

  		dumpAPIName(42);
  		userList=directoryServices[stuck].getUserList(userGroups[roleIndex]);
  		passCnt++;
   		dumpAPISuccess(42);


   		dumpCheckpoint( 34, userList.length);

  			for ( i=0;i<userList.length;i++) {
  			dumpCheckpoint( 136, userList[i]);
  			if(userList[i].equalsIgnoreCase(name))
  			{
  				userIndex=i;
  				break;
  				}
  			}
  		dumpCheckpoint( 35, userList[userIndex]);
  		dumpAPIName(43);
  		profileProp = directoryServices[stuck].getUserAllPropList(userList[userIndex]);
  		passCnt++;
   		dumpAPISuccess(43);

  		dumpCheckpoint( 36, profileProp.length);

    for (i=0;i<profileProp.length;i++) {
    	// With names [Phone, Mail] and values [123, a@b], a property named Mail gets "a@b" from
    	// index 1 of propValuelist. Vector.contains and indexOf use equals, so this match is
    	// case-sensitive.
    	if(propNamelist.contains(profileProp[i].getName())){
   		 dumpAPIName(46);
   		 dumpCheckpoint( 38, profileProp[i].getName());

	  		passCnt++;
	  		dumpAPISuccess(46);
	  		dumpAPIName(48);
	  		// getValues must return at least one element, or the write to index 0 below throws
	  		// ArrayIndexOutOfBoundsException, reported under API 48.
	  		profileValues = profileProp[i].getValues();
	  		passCnt++;
	  		dumpAPISuccess(48);
	  		// Writes the new value into the property's own value array
	      	profileValues[0] = (String)propValuelist.elementAt(propNamelist.indexOf(profileProp[i].getName()));

    	}

  	}
    dumpAPIName(49);
      	// The full array read from the directory is sent back, including properties that were not
      	// changed.
      	directoryServices[stuck].updateUserPropList(userList[userIndex], profileProp);
      	passCnt++;
 		dumpAPISuccess(49);
 		dumpCheckpoint( 42);

 	   } catch (ModelException me) {
    	        dumpIflowException(me);
    	        dumpAPIException(currentApi);
    	      } catch (Exception e) {
    	    	    dumpUserException(e);
    		        dumpAPIException(currentApi);
    				}

	}

	/**
	 * Removes the whole property list of the user found under role, taking the first matching
	 * group and user, or index 0 of each when none match; nothing is read back afterwards.
	 */
	public void deleteUserInfo(String name,String role) {

		int stuck = 0;
    	int i = 0;
    	int roleIndex = 0;
    	int userIndex = 0;
    	for (i=0;i<=counter;i++){
      		 if(username[i].equalsIgnoreCase(name)){
             	 stuck= i;
      		 }
      		 }



	try {
   	//creating an array of usergroups
		 dumpAPIName(41);
        String[] userGroups = directoryServices[stuck].getUserGroups();
        passCnt++;
        dumpAPISuccess(41);

  	   String[] userList = null;

   		 dumpCheckpoint( 31, userGroups.length);
   		 dumpCheckpoint( 32);

  		for ( i = 0; i< userGroups.length; i++){
  			dumpCheckpoint( 134, userGroups[i]);
  			if(userGroups[i].equalsIgnoreCase(role))
  				{
  				roleIndex=i;
  				break;
  				}
  			}
  		dumpCheckpoint( 33, userGroups[roleIndex]);

  		dumpAPIName(42);
  		userList=directoryServices[stuck].getUserList(userGroups[roleIndex]);
  		passCnt++;
   		dumpAPISuccess(42);

   		dumpCheckpoint( 34, userList.length);

  			for ( i=0;i<userList.length;i++) {
  			dumpCheckpoint( 136, userList[i]);
  			if(userList[i].equalsIgnoreCase(name))
  			{
  				userIndex=i;
  				break;
  				}
  			}


            dumpAPIName(50);
            directoryServices[stuck].deleteUserPropList(userList[userIndex] );
            passCnt++;
     		dumpAPISuccess(50);
     		dumpCheckpoint( 46);


     } catch (ModelException me) {
  	        dumpIflowException(me);
  	        dumpAPIException(currentApi);
  	      } catch (Exception e) {
  	    	    dumpUserException(e);
  		        dumpAPIException(currentApi);
  				}

	}

	/**
	 * Checks whether the type registered as assname is among all the repository's types, logs its
	 * name, extension list and handler, and tests whether it covers extension.
	 */
	public void validateDocType(String name, String assname,String extension){
		int stuck = 0;
	   	for (int i=0;i<=counter;i++){
	  		 if(username[i].equalsIgnoreCase(name)){
	         	 stuck= i;
	  		 }
	  		 }

		try {
			 dumpAPIName(51);
		   dumpCheckpoint( 47);
		  DocType[] docTypes = _docRep[stuck].getDocTypes();
			 passCnt++;
			 dumpAPISuccess(51);
		  int len = docTypes.length;
		  int i=0;

		   dumpCheckpoint( 48, len);

		   dumpAPIName(52);
		   // If getDocType returns null, the first call on docType throws and ends the method
		   // under whichever API was last named.
		   DocType docType = _docRep[stuck].getDocType(assname);
		   passCnt++;
		   dumpAPISuccess(52);

		   dumpCheckpoint( 49);


		   dumpAPIName(58);

		   // Each registered type is compared until one matches
		   for( i=0; i<len; i++) {
				if(docType.equals(docTypes[i])){
					passCnt++;
					dumpAPISuccess(58);

					dumpCheckpoint( 50);
					break;
					}
		   }
		   // i equals len only when the loop ran out without a break; checkpoint 51 is logged and
		   // API 58 keeps no pass or failure entry.
		   if(i == len) {
				dumpCheckpoint(51);
		   }

		   dumpAPIName(56);
		   dumpCheckpoint( 145, docType.toString());
		   passCnt++;
		   dumpAPISuccess(56);

		   dumpAPIName(54);
		   dumpCheckpoint( 140, docType.getName());
		   passCnt++;
		   dumpAPISuccess(54);

		   dumpAPIName(53);
		   dumpCheckpoint( 141, docType.getExtList());
		   passCnt++;
		   dumpAPISuccess(53);

		   dumpAPIName(55);
		   dumpCheckpoint( 142, docType.getHandler());
		   passCnt++;
		   dumpAPISuccess(55);


		    dumpAPIName(57);

		   // includesExt decides whether API 57 passes; otherwise checkpoint 144 is logged and 57
		   // has no outcome.
		   if(docType.includesExt(extension)){
			   passCnt++;
			   dumpAPISuccess(57);

			   dumpAPIName(54);
			    dumpCheckpoint( 143, docType.getName());
			    passCnt++;
				dumpAPISuccess(54);
			}
		   else{
		   dumpCheckpoint( 144);
		   }

	}catch (ModelException me) {
        dumpIflowException(me);
	    dumpAPIException(currentApi);
	  } catch (Exception e) {
	    dumpUserException(e);
	    dumpAPIException(currentApi);
		}
	}

/**
 * Lists a DMS folder two ways: through the DMS entity listing of names and type codes, and through
 * the repository's Folder objects. folderPath "root", in any case, selects the root-folder calls;
 * any other value is used as a folder path.
 */
public void getDmsInfo( String name, String attLabel, String folderPath) {

		int stuck = 0;

		String[] entityNames = null;
		// Clears the shared doc field that checkInProcess may have filled.
		doc = null;
		int i=0;
		for (i=0;i<=counter;i++){
	  		 if(username[i].equalsIgnoreCase(name)){
	         	 stuck= i;
	         	 break;
	  		 }
	  		 }

	    try{

	      if(folderPath.equalsIgnoreCase("root")){
		    dumpAPIName(59);
		    dumpCheckpoint(150);

		    // The slot's DMS handle from logIn is replaced by the one the repository reports.
		    _dms[stuck] = _docRep[stuck].getDMS();
            passCnt++;
            dumpAPISuccess(59);

            dumpAPIName(60);
            dumpCheckpoint( 52, _dms[stuck].getUser());
            passCnt++;
            dumpAPISuccess(60);

		    //iFlowAPI dms.getRootFolderContents
		    dumpAPIName(65);
		    dmsEntityValue[stuck] = _dms[stuck].getRootFolderContents(true);
		    passCnt++;
	        dumpAPISuccess(65);

		    //iFlowAPI DMSEntityValue.getNames
		    dumpAPIName(66);
		    dumpCheckpoint(152);
		    entityNames = dmsEntityValue[stuck].getNames();
		    passCnt++;
	        dumpAPISuccess(66);

		    //iFlowAPI DMSEntityValue.getTypes
	            dumpAPIName(67);
	            dumpCheckpoint(153);
	            // Names and types are separate arrays, logged in two passes rather than paired;
	            // type code 0 logs checkpoint 65, 1 logs 66 and any other code 58.
	            int[] entityTypes = dmsEntityValue[stuck].getTypes();
	            passCnt++;
	            dumpAPISuccess(67);

	            dumpCheckpoint(154);
	            for ( i = 0; i < entityNames.length; i++)
	            {
	                dumpCheckpoint( 56, entityNames[i]);
	            }
	            dumpCheckpoint(155);
	            for ( i = 0; i < entityTypes.length; i++)
	            {
	                dumpCheckpoint( 57, entityTypes[i]);
	                if(entityTypes[i] == 0)
	                {
	                    dumpCheckpoint( 65);
	                } else
	                if(entityTypes[i] == 1)
	                {
	                    dumpCheckpoint( 66);
	                } else
	                {
	                    dumpCheckpoint( 58);
	                }
	            }


		    //iFlowAPI DocRepository.getRootFolder
            dumpAPIName(68);
            // getRootFolder gets the DMS handle just taken from the repository.
            Folder folder = _docRep[stuck].getRootFolder(_dms[stuck]);
            passCnt++;
     	    dumpAPISuccess(68);

     	   //iFlowAPI Folder.getContents
            dumpAPIName(22);
            DMSObject[] dmsObjects = folder.getContents();
            passCnt++;
     	    dumpAPISuccess(22);
     	    // APIs 69, 23 and 70 are logged as passed as a group after this; the loop itself calls
     	    // getName, getPath and getType on each entry.
     	    int len = dmsObjects.length;


     	    //iFlowAPI DMSObject.getLastModified();
     	    dumpAPIName(69);
     	    passCnt++;
     	    dumpAPISuccess(69);

     	    //iFlowAPI DMSObject.getOwningDoc();
     	    dumpAPIName(23);
     	    passCnt++;
     	    dumpAPISuccess(23);

     	    //iFlowAPI DMSObject.toString();
     	    dumpAPIName(70);
     	    passCnt++;
     	    dumpAPISuccess(70);

     	    for ( i = 0; i < len; i++)
     	      {

     	            dumpCheckpoint( 59, dmsObjects[i].getName());
     	            dumpCheckpoint( 60, dmsObjects[i].getPath());

     	            int type = dmsObjects[i].getType();
     	            // Type 1 is labelled TYPE_FOLDER and type 2 TYPE_DOCUMENT; other types log
     	            // only name and path. For each folder entry, the name, path and type logged
     	            // under APIs 71 to 73 are those of the listed folder, not of the entry.
     	            if( type == 1) {
     	                dumpCheckpoint( 61, "TYPE_FOLDER");
     	                 //iFlowAPI Folder.getName;
     	                dumpAPIName(71);
     	                String s = folder.getName();
     	                passCnt++;
     	                dumpAPISuccess(71);
     	                if (s != null)
    	                    dumpCheckpoint ( 62, s );
    	                    else
    	    	            dumpCheckpoint( 166);

     	                //iFlowAPI Folder.getPath();
     	                dumpAPIName(72);
     	                dumpCheckpoint(63, folder.getPath());
     	                passCnt++;
     	                dumpAPISuccess(72);
     	               //iFlowAPI Folder.getType();
     	                dumpAPIName(73);
     	                dumpCheckpoint(64, folder.getType());
     	                passCnt++;
     	                dumpAPISuccess(73);
     	            }
     	            else
     	            if( type == 2)
     	                dumpCheckpoint( 61, "TYPE_DOCUMENT");


     	     }

     	// For a non-empty folder, getEntry is looked up by the first entry's name and compared
     	// with it; passCnt rises only on a match, while API 151 is logged as passed either way.
     	if(len>0){

            dumpAPIName(151);
            if(folder.getEntry(dmsObjects[0].getName()).getName().equals(dmsObjects[0].getName())){

          	  passCnt++;
          	  }

            dumpAPISuccess(151);
            dumpCheckpoint( 171);


     	}
	  }

        else{
		    dumpAPIName(59);
		    dumpCheckpoint(150);
		    // The non-root branch repeats the root steps with getFolderContents and getFolder on
		    // folderPath, skips API 69 and has no getEntry check.
		    _dms[stuck] = _docRep[stuck].getDMS();
            passCnt++;
            dumpAPISuccess(59);

            dumpAPIName(60);
            dumpCheckpoint( 52, _dms[stuck].getUser());
            passCnt++;
            dumpAPISuccess(60);

		   //iFlowAPI dms.getFolderContents
		   dumpAPIName(64);
		   dmsEntityValue[stuck] = _dms[stuck].getFolderContents(folderPath);
		    passCnt++;
	      dumpAPISuccess(64);

		    //iFlowAPI DMSEntityValue.getNames
		    dumpAPIName(66);
		      dumpCheckpoint(152);
		      entityNames = dmsEntityValue[stuck].getNames();
		      passCnt++;
		      dumpAPISuccess(66);

		    //iFlowAPI DMSEntityValue.getTypes
	            dumpAPIName(67);
	            dumpCheckpoint(153);
	            int[] entityTypes = dmsEntityValue[stuck].getTypes();
	            passCnt++;
	            dumpAPISuccess(67);

	            dumpCheckpoint(154);
	            for ( i = 0; i < entityNames.length; i++)
	            {
	                dumpCheckpoint( 56, entityNames[i]);
	            }
	            dumpCheckpoint(155);
	            for ( i = 0; i < entityTypes.length; i++)
	            {
	                dumpCheckpoint( 57, entityTypes[i]);
	                if(entityTypes[i] == 0)
	                {
	                    dumpCheckpoint( 65);
	                } else
	                if(entityTypes[i] == 1)
	                {
	                    dumpCheckpoint( 66);
	                } else
	                {
	                    dumpCheckpoint( 58);
	                }
	            }


		    //iFlowAPI DocRepository.getFolder
		     dumpAPIName(21);
		     Folder folder = _docRep[stuck].getFolder(folderPath);
		     passCnt++;
		     dumpAPISuccess(21);

		     //iFlowAPI Folder.getContents
		     dumpAPIName(22);
		     DMSObject[] dmsObjects = folder.getContents();
		     passCnt++;
		     dumpAPISuccess(22);
		     int len = dmsObjects.length;

		  	    //iFlowAPI DMSObject.getOwningDoc();
		     	    dumpAPIName(23);
		     	    passCnt++;
		     	    dumpAPISuccess(23);

		     	   //iFlowAPI DMSObject.toString();
		     	    dumpAPIName(70);
		     	    passCnt++;
		     	    dumpAPISuccess(70);

		  	    for ( i = 0; i < len; i++)
		  	      {

		  	            dumpCheckpoint( 59, dmsObjects[i].getName());
		  	            dumpCheckpoint( 60, dmsObjects[i].getPath());
		  	            int type = dmsObjects[i].getType();

		  	            if( type == 1) {
		  	                dumpCheckpoint( 61, "TYPE_FOLDER");

		  	                 //iFlowAPI Folder.getName;
	  	     	                dumpAPIName(71);
	  	     	                String s = folder.getName();
	  	     	                passCnt++;
	  	     	                dumpAPISuccess(71);
	  	     	                if (s != null)
	 		    	                dumpCheckpoint ( 62, s );
	 		    	                   else
	 		    	    	          dumpCheckpoint( 166);

		  	                //iFlowAPI Folder.getPath();
	  	     	                dumpAPIName(72);
	  	     	                dumpCheckpoint(63, folder.getPath());
	  	     	                passCnt++;
	  	     	                dumpAPISuccess(72);

	  	     	               //iFlowAPI Folder.getType();
	  	     	                dumpAPIName(73);
	  	     	                dumpCheckpoint(64, folder.getType());
	  	     	                passCnt++;
	  	     	                dumpAPISuccess(73);

		  	                }
		  	            else
		  	            if( type  == 2){
		  	                dumpCheckpoint( 61, "TYPE_DOCUMENT");
		  	            }
 	     }

       }
	      }catch (ModelException me) {
			  dumpIflowException(me);
		      dumpAPIException(currentApi);
		  } catch (Exception e) {
			  e.printStackTrace();
		      dumpUserException(e);
		      dumpAPIException(currentApi);
		 }

	}
	/**
	 * Adds a branch to the first condition node of the slot's plan copy. plan[stuck] must have
	 * been filled by createProcess for this user, because the copy is saved from it on first use.
	 */
	public void addBranchSpec(String name,String arrowlevel,String op,String value,String choice) {

		int stuck = 0;
        int nlen=0;
        int i=0;
        int id = 0;
        int oper=0;
        boolean default_branch=true;
    	// Case-sensitive lookup: the last match wins, slot 0 if none.
    	for ( i = 0; i <= counter; i++){
    		if(username[i].equals(name)){
               	 stuck= i;
    		}
    	}
        try
        {
        	dumpCheckpoint( 67,name);
    		dumpCheckpoint( 68,arrowlevel);
    		dumpCheckpoint( 69,op);
    		dumpCheckpoint( 70, value);
       		dumpCheckpoint( 71, choice);
        	// The branch is the default unless choice is "no" in any case; op gives 2 only for
        	// "LESS_THAN_OP", and any other operator string gives 0.
        	default_branch=true;
        	if(choice.equalsIgnoreCase("no"))
        		default_branch=false;

        	if(op.equalsIgnoreCase("LESS_THAN_OP"))
        		oper = 2;
        	// As in removeBranchSpecProcess and modifyBranchSpec, the plan copy is saved whenever
        	// the slot has none, and later calls edit that same copy.
        	if(utilityPlan[stuck] == null){
	        	dumpAPIName(75);
	        	utilityPlan[stuck]=plan[stuck].saveAs("branchtemplate3");
	        	passCnt++;
	            dumpAPISuccess(75);
            }
	    	//iFlowAPI Plan.startEdit
	            dumpAPIName(76);
	            dumpCheckpoint(85);
                // startEdit must come before nodes are read and changed, and commitEdit closes the
                // edit; if any step in between throws, the catch runs and commitEdit is skipped.
                utilityPlan[stuck].startEdit();
	            passCnt++;
	            dumpAPISuccess(76);
	        //iFlowAPI Plan.getNodes
	            dumpAPIName(77);
	            utilityNode = utilityPlan[stuck].getNodes();
	            passCnt++;
	            dumpAPISuccess(77);
	            nlen = utilityNode.length;
	        //iFlowAPI Node.getType
	            dumpAPIName(78);
	            // The first TYPE_CONDITION node is used; with none, id stays 0, node 0's
	            // getConditionSpec is called and API 78 gets no outcome.
	            for ( i=0;i < nlen;i++){
            		if (utilityNode[i].getType() == Node.TYPE_CONDITION){
	            		passCnt++;
	                    dumpAPISuccess(78);
	                    id = i;
	                    break;
            		}
            		}
	        //iFlowAPI Node.getConditionSpec
	            dumpAPIName(79);
	            dumpCheckpoint( 146);
	            _conditionSpec = utilityNode[id].getConditionSpec();
	            passCnt++;
	            dumpAPISuccess(79);
	        //iFlowAPI ConditionSpec.setCondBranchSpecInfo
	            dumpAPIName(80);
	            // arrowlevel is passed as the arrow label of the new branch together with the
	            // operator code, comparison value and default flag.
	            _conditionSpec.setCondBranchSpecInfo(arrowlevel,oper,value,default_branch);
	            passCnt++;
	            dumpAPISuccess(80);
	            dumpCheckpoint( 74);

	    //iFlowAPI Plan.commitEdit
	            dumpAPIName(81);
	            utilityPlan[stuck].commitEdit();
	            passCnt++;
	            dumpAPISuccess(81);
	            dumpCheckpoint( 160);

        }catch (ModelException me) {
        	dumpIflowException(me);
		    dumpAPIException(currentApi);
		  } catch (Exception e) {
        	dumpUserException(e);
        	dumpAPIException(currentApi);
        }

	}

	/**
	 * Reads the branch settings of the first condition node and logs them. It reads plan[stuck],
	 * the plan createProcess found, not the utilityPlan copy that the add, remove and modify
	 * methods edit.
	 */
	public void getBranchSpecInfo(String name,String arrowlevel) {

		int stuck = 0;
        int nlen=0;
        int i=0;
        int id=0;

    	for (i=0;i<=counter;i++){
    		if(username[i].equals(name)){
               	 stuck= i;
    		}
    	}
        try
        {
		    // Waits 36,000 ms, that is 36 seconds, before any read.
		    Thread.sleep(36000);

		    //iFlowAPI Plan.getNodes
	        dumpAPIName(77);
	        dumpCheckpoint( 161);
	        utilityNode = plan[stuck].getNodes();
		    passCnt++;
			dumpAPISuccess(77);
			nlen = utilityNode.length;

		    //iFlowAPI Node.getType
            dumpCheckpoint( 162);
		    dumpAPIName(78);
            for (i=0;i < nlen;i++){

        		if (utilityNode[i].getType() == Node.TYPE_CONDITION){
            		passCnt++;
                    dumpAPISuccess(78);
                    id = i;
                    break;
        		}
            }

		    //iFlowAPI getConditionSpec()
            dumpAPIName(79);
            dumpCheckpoint( 146);

            _conditionSpec = utilityNode[id].getConditionSpec();
            passCnt++;
            dumpAPISuccess(79);

	    	//iFlowAPI getEvalOrder()
	    	dumpAPIName(82);
	    	dumpCheckpoint( 163);
	    	// getEvalOrder is read three times: once for the count under API 82, then before and
	    	// after setEvalOrder under API 85, so the two label listings can be compared.
	    	BranchSpec[] branchSpecs = _conditionSpec.getEvalOrder();
	    	passCnt++;
	    	dumpAPISuccess(82);
		    dumpCheckpoint( 75, branchSpecs.length);

		    //iFlowAPI getConditionAttribute
		    dumpAPIName(84);
		    dumpCheckpoint( 76, _conditionSpec.getConditionAttribute());
		    passCnt++;
		    dumpAPISuccess(84);

		    //iFlowAPI getEvalOrder()
            dumpAPIName(85);
            BranchSpec[] orderBranchSpec = _conditionSpec.getEvalOrder();
            passCnt++;
            dumpAPISuccess(85);
            dumpCheckpoint( 77);
            passCnt++;

            //iFlowAPI getArrowLabel()
            for (int kk=0; kk < orderBranchSpec.length;kk++)
            {
            	dumpCheckpoint( 151, orderBranchSpec[kk].getArrowLabel());
            }

            //iFlowAPI setEvalOrder
            dumpAPIName(155);
            // The array just read is written back as is; API 155's pass is logged without raising
            // passCnt.
            _conditionSpec.setEvalOrder(orderBranchSpec);
            dumpAPISuccess(155);

            //iFlowAPI getEvalOrder
            dumpAPIName(85);
            BranchSpec[] orderBranchSpecy = _conditionSpec.getEvalOrder();
            passCnt++;
            dumpAPISuccess(85);
            dumpCheckpoint( 77);
            passCnt++;

            //iFlowAPI getArrowLabel()
            for (int kk=0; kk < orderBranchSpecy.length;kk++)
            {
            	dumpCheckpoint( 151, orderBranchSpecy[kk].getArrowLabel());
            }

		    //iFlowAPI getBranchSpec()
		    dumpAPIName(83);
		    // If getBranchSpec returns null, the getArrowLabel call below throws and the failure
		    // is logged under API 86.
		    _branchSpec = _conditionSpec.getBranchSpec(arrowlevel);
		    passCnt++;
		    dumpAPISuccess(83);

		    //iFlowAPI BranchSpec.getArrowLabel()
		    dumpAPIName(86);
		    dumpCheckpoint( 78, _branchSpec.getArrowLabel());
		    passCnt++;
		    dumpAPISuccess(86);

		    //iFlowAPI BranchSpec.getComparisonOperator()
		    dumpAPIName(87);
		    dumpCheckpoint( 79, _branchSpec.getComparisonOperator());
		    passCnt++;
		    dumpAPISuccess(87);

		    //iFlowAPI BranchSpec.getValue()
		    dumpAPIName(88);
		    dumpCheckpoint( 80, _branchSpec.getValue());
		    passCnt++;
		    dumpAPISuccess(88);

		    // When the branch is the default, API 89 is named twice and passes in the first block;
		    // otherwise it is named once and passes in the second.
		    dumpCheckpoint( 164);
		    //iFlowAPI BranchSpec.isDefault()
		    if(_branchSpec.isDefault()) {
		    	dumpAPIName(89);
			    passCnt++;
			    dumpAPISuccess(89);
			    dumpCheckpoint( 81);
		    }

		    dumpAPIName(89);
			if(!_branchSpec.isDefault()) {
			    passCnt++;
			    dumpAPISuccess(89);
			    dumpCheckpoint( 82);

			}
        }catch(ModelException me) {

      	dumpIflowException(me);
  		dumpAPIException(currentApi);
  	} catch (Exception e) {
      	dumpUserException(e);
      	dumpAPIException(currentApi);
      }

	}
	/**
	 * Removes the branch labelled arrowlevel from the first condition node of the slot's plan copy
	 * inside a startEdit and commitEdit pair, with the same slot lookup and copy rule as
	 * addBranchSpec.
	 */
	public void removeBranchSpecProcess(String name,String arrowlevel) {
		int stuck = 0;
        int nlen=0;
        int i=0;
        int id=0;

    	for (i=0;i<=counter;i++){
    		if(username[i].equals(name)){
               	 stuck= i;
    		}
    	}
        try
        {
        	// As in addBranchSpec, the plan copy is saved only if the slot has none yet.
            if(utilityPlan[stuck] == null){
            dumpAPIName(75);
        	utilityPlan[stuck]=plan[stuck].saveAs("branchtemplate3");
        	passCnt++;
            dumpAPISuccess(75);
            }

        	//iFlowAPI Plan.startEdit
	            dumpAPIName(76);
	            dumpCheckpoint(85);
                utilityPlan[stuck].startEdit();

	            passCnt++;
	            dumpAPISuccess(76);

	        //iFlowAPI Plan.getNodes
	            dumpAPIName(77);
	            dumpCheckpoint(161);
	            utilityNode = utilityPlan[stuck].getNodes();
	            passCnt++;
	            dumpAPISuccess(77);
	            nlen = utilityNode.length;

	        //iFlowAPI Node.getType
	            dumpAPIName(78);
	            dumpCheckpoint(162);
	            // As in addBranchSpec, a plan with no condition node leaves id at 0.
	            for ( i = 0; i < nlen; i++){
            		if (utilityNode[i].getType() == Node.TYPE_CONDITION){
	            		passCnt++;
	                    dumpAPISuccess(78);
	                    id = i;
	                    break;
            		}
            	}
	        //iFlowAPI Node.getConditionSpec
	            dumpAPIName(79);
	            dumpCheckpoint( 146);
	            _conditionSpec = utilityNode[id].getConditionSpec();

	            passCnt++;

	            dumpAPISuccess(79);

	        //iFlowAPI ConditionSpec.removeBranchSpec
	            dumpAPIName(90);
	            _conditionSpec.removeBranchSpec(arrowlevel);
	            passCnt++;
	            dumpAPISuccess(90);
            dumpCheckpoint( 165);

	    //iFlowAPI Plan.commitEdit
	            dumpAPIName(81);
	            utilityPlan[stuck].commitEdit();
	            passCnt++;
	            dumpAPISuccess(81);
        }catch(ModelException me) {
        	dumpIflowException(me);
        	dumpAPIException(currentApi);
        } catch (Exception e) {
        	dumpUserException(e);
        	dumpAPIException(currentApi);
        }
	}

	/**
	 * Finds the branch labelled arrowlevel in the slot's plan copy and sets its label, operator,
	 * default flag and value between startEdit and commitEdit.
	 */
	public void modifyBranchSpec(String name,String arrowlevel,String op,String value,String choice)	{
		int stuck = 0;
        int nlen=0;
        int i=0;
        int id = 0;
        int oper=0;
        boolean default_branch=true;
    	for ( i = 0; i <= counter; i++){
    		if(username[i].equals(name)){
               	 stuck= i;
    		}
    	}
    	try
    	{
    	// "yes" and "no" set the flag; any other choice keeps the initial true. As in
    	// addBranchSpec, only "LESS_THAN_OP" gives operator 2, else 0.
    	if(choice.equalsIgnoreCase("yes"))
    		default_branch=true;
    	if(choice.equalsIgnoreCase("no"))
    		default_branch=false;

    	if(op.equalsIgnoreCase("LESS_THAN_OP"))
    	    		oper = 2;
       	if(utilityPlan[stuck] == null){
           	dumpAPIName(75);
            utilityPlan[stuck]=plan[stuck].saveAs("branchtemplate3");
            passCnt++;
            dumpAPISuccess(75);
        }
    	//iFlowAPI Plan.startEdit
            dumpAPIName(76);
            dumpCheckpoint(85);
            utilityPlan[stuck].startEdit();
            passCnt++;
            dumpAPISuccess(76);
        //iFlowAPI Plan.getNodes
            dumpAPIName(77);
            dumpCheckpoint(161);
            utilityNode = utilityPlan[stuck].getNodes();
            passCnt++;
            dumpAPISuccess(77);
            nlen = utilityNode.length;
        //iFlowAPI Node.getType
            dumpAPIName(78);
            dumpCheckpoint(162);
            for ( i = 0; i < nlen; i++){
            if (utilityNode[i].getType() == Node.TYPE_CONDITION){
            	passCnt++;
                dumpAPISuccess(78);
                id = i;
                break;
            	}
            }
        //iFlowAPI Node.getConditionSpec
            dumpAPIName(79);
            dumpCheckpoint( 146);
            _conditionSpec = utilityNode[id].getConditionSpec();

            passCnt++;
            dumpAPISuccess(79);

        //iFlowAPI ConditionSpec.getBranchSpec
            dumpAPIName(83);
            _branchSpec =_conditionSpec.getBranchSpec( arrowlevel);
            passCnt++;
            dumpAPISuccess(83);

            dumpAPIName(156);
            // The label is set to the same arrowlevel the branch was found by.
            _branchSpec.setArrowLabel(arrowlevel);
            passCnt++;
            dumpAPISuccess(156);

            dumpAPIName(157);
            _branchSpec.setComparisonOperator(oper);
            passCnt++;
            dumpAPISuccess(157);

            dumpAPIName(158);
            _branchSpec.setDefault(default_branch);
            passCnt++;
            dumpAPISuccess(158);

            dumpAPIName(159);
            _branchSpec.setValue(value);
            passCnt++;
            dumpAPISuccess(159);
	    //iFlowAPI Plan.commitEdit
    dumpAPIName(81);
	            utilityPlan[stuck].commitEdit();
	            passCnt++;
	            dumpAPISuccess(81);


    	}catch(ModelException me) {

      	dumpIflowException(me);
  		dumpAPIException(currentApi);
  	} catch (Exception e) {
      	dumpUserException(e);
      	dumpAPIException(currentApi);
      }
	}

	/**
	 * Uses the slot's process instance as a DataAccessor: reads its data items, opens an edit,
	 * reads the second item, sets DeadLine to "99999" and commits. It first checks that the
	 * instance has a node named nodeName and stops with checkpoint 147 if not.
	 */
	public void validateDataAccessor( String name, String nodeName)	{
		int stuck = 0;
		NodeInstance nI = null;
		dumpCheckpoint( 89);
	    	for (int i=0;i<=counter;i++){
	    		if(username[i].equalsIgnoreCase(name)){
	               	 stuck= i;
	    		}
	    	}
	       // retriveNodeInstance does its own slot lookup and logs API 104; it returns null both
	       // when no node matches and when the lookup fails.
	       nI=retriveNodeInstance(name,nodeName);
	    	if(nI==null)
	    	{
	    		dumpCheckpoint( 147);
	    		return;
	    	}

		// The instance is used through its DataAccessor type, so the item reads and edits below
		// act on the process instance createProcess started for this user.
		_dataAcc=processInstance[stuck];
    	dumpCheckpoint( 83);

		try{
	    dumpAPIName(144);
	    dumpCheckpoint( 139,nI.getName());
		    passCnt++;
		    dumpAPISuccess(144);
		//iFlowAPI DataAccessor.getDataItems
		    dumpAPIName(96);
		    _dataItems = _dataAcc.getDataItems();
	        passCnt++;
	        dumpAPISuccess(96);

	        dumpCheckpoint( 84, _dataItems.length);

	//iFlowAPI DataAccessor.startEdit

	            dumpAPIName(97);
	             _dataAcc.startEdit();
	             passCnt++;
	             dumpAPISuccess(97);

	    dumpCheckpoint( 85);
	    // Index 1 is the second item, so the instance needs at least two data items; with fewer,
	    // ArrayIndexOutOfBoundsException is logged under API 97.
	    DataItemRef _dr = _dataItems[1];

	    dumpAPIName(152);
        DataItem _dataItem = _dataAcc.getDataItem(_dr.getName());
        dumpCheckpoint( 172, _dataItem.getName());
        passCnt++;
        dumpAPISuccess(152);

	dumpAPIName(154);

        // Both branches run the same steps and differ only in checkpoint 174 or 175; each step
        // asks getDataItem again by name instead of reusing _dataItem.
        if(_dataAcc.hasDataItem(_dr.getName())){
        	dumpCheckpoint( 174);
        	passCnt++;
        	dumpAPISuccess(154);

        dumpAPIName(153);
        String _dataItemType = _dataAcc.getDataItem(_dr.getName()).getType();
        dumpCheckpoint( 173,_dataItemType);
        passCnt++;
        dumpAPISuccess(153);

	    dumpAPIName(98);
	    dumpCheckpoint( 86, _dataAcc.getDataItem(_dr.getName()).getValue());
			 passCnt++;
			 dumpAPISuccess(98);
        }
        else if(!_dataAcc.hasDataItem(_dr.getName())){
        	dumpCheckpoint( 175);
        	passCnt++;
        	dumpAPISuccess(154);

        dumpAPIName(153);
        String _dataItemType = _dataAcc.getDataItem(_dr.getName()).getType();
        dumpCheckpoint( 173,_dataItemType);
        passCnt++;
        dumpAPISuccess(153);

	    dumpAPIName(98);
	    dumpCheckpoint( 86, _dataAcc.getDataItem(_dr.getName()).getValue());
			 passCnt++;
			 dumpAPISuccess(98);
        }
				        // API 99 is logged as passed here; isLockedForEdit is read next, and its
				        // result only picks checkpoint 87 or 88.
				        dumpAPIName(99);
		             passCnt++;
		             dumpAPISuccess(99);

	            if(!_dataAcc.isLockedForEdit())
	            {
	            	 dumpCheckpoint( 87);
	                    		}
	            else {dumpCheckpoint( 88);}

	            // One property, DeadLine with value "99999", goes through setDataItemValues while
	            // the edit opened above is still open, then commitEdit closes it.
	            Properties pro = new Properties();
	            pro.put("DeadLine", "99999");
	            dumpAPIName(172);
	         	_dataAcc.setDataItemValues(pro);

	         	passCnt++;
	         	dumpAPISuccess(172);

	            dumpAPIName(100);
	   	     _dataAcc.commitEdit();
	   	      passCnt++;
	   	     dumpAPISuccess(100);
	   	    dumpAPIName(160);
	   	    passCnt++;
		     dumpAPISuccess(160);
		}
	   	catch(ModelException me) {

	   		dumpIflowException(me);
			dumpAPIException(currentApi);
		} catch (Exception e) {
			dumpUserException(e);
			dumpAPIException(currentApi);
		}

	}
	/**
	 * Returns the first node instance of the slot's process whose name equals nodeName ignoring
	 * case, or null when none matches. A failed lookup, including a slot with no process instance,
	 * is logged under API 104 and returns null at once.
	 */
	public NodeInstance retriveNodeInstance(String name, String nodeName){

	int stuck = 0;
	for (int i=0;i<=counter;i++){
	      	if(username[i].equalsIgnoreCase(name)){
             	 stuck= i;
	      	}
	}
		NodeInstance[] ni = null;

			    //iFlowAPI ProcessInstance.getMemberNodeInstances
			    dumpAPIName(104);
				try{
			    ni = processInstance[stuck].getMemberNodeInstances();
			    }
				catch (ModelException me)
		{
		    me.printStackTrace();
		    dumpIflowException(me);
		    dumpAPIException(currentApi);
		    return null;
		}
				catch (Exception e)
		{
		    dumpUserException(e);
		    dumpAPIException(currentApi);
		    return null;
		}
		        passCnt++;
		        dumpAPISuccess(104);

		for(int i =0;i<ni.length;i++)
		{
					if(ni[i].getName().equalsIgnoreCase(nodeName)){
					return ni[i];
		}

		}

		return null;
	}

	/**
	 * Builds an instantiator for the slot's plan, adds attachment attName at attPath inside an
	 * edit, commits, and reads back attachments, description, name, plan, priority and title.
	 * plan[stuck] must have been set by createProcess for this user.
	 */
	public void validateProcessInstantiator(String userName,String attName, String attPath) {
        int stuck = 0;
	    try{
	  	for (int i=0;i<=counter;i++){
	    	if(username[i].equals(userName)){
	           	 stuck= i;
	    	}
	    }
	//iFlowAPI WFObjectFactory.getProcessInstantiator
	    dumpAPIName(105);
	    // The shared processInstantiator is replaced on every call, whichever user makes it.
	    processInstantiator = WFObjectFactory.getProcessInstantiator(plan[stuck].getId(), _wfSession[stuck]);
	   	passCnt++;
   		dumpAPISuccess(105);

	    //iFlowAPI ProcessInstantiator.startEdit
        dumpAPIName(106);
        processInstantiator.startEdit();
        passCnt++;
        dumpAPISuccess(106);

        //iFlowAPI ProcessInstantiator.addAttachment
            dumpAPIName(107);
            processInstantiator.addAttachment(attName, attPath);
            passCnt++;
	        dumpAPISuccess(107);

	        dumpCheckpoint( 90, attPath);

	    //iFlowAPI ProcessInstantiator.commitEdit
	        dumpAPIName(108);
            processInstantiator.commitEdit();
            passCnt++;
            dumpAPISuccess(108);

	//iFlowAPI ProcessInstantiator.startNewProcess
	            dumpAPIName(109);
	            // startNewProcess is called here and again at the id and state steps, three calls
	            // in all; the id and state logged come from the objects the later calls return.
	            processInstantiator.startNewProcess();
	            passCnt++;
	            dumpAPISuccess(109);

	    //iFlowAPI ProcessInstantiator.getAttachment
	            dumpAPIName(110);
	            dumpCheckpoint( 91, processInstantiator.getAttachment(attName).getName());
	            passCnt++;
	            dumpAPISuccess(110);

	    //iFlowAPI ProcessInstantiator.getAttachments
	            dumpAPIName(111);
	            AttachmentRef[] attachments = processInstantiator.getAttachments();
	            passCnt++;
	            dumpAPISuccess(111);

	            for(int i = 0; i < attachments.length; i++)
	                {
	                dumpCheckpoint( 92, attachments[i].getName());
	                }

	    //iFlowAPI getDescription
	                dumpAPIName(112);
	                dumpCheckpoint( 93, processInstantiator.getDescription());
	                passCnt++;
	                dumpAPISuccess(112);

	        //iFlowAPI getId
	                dumpAPIName(113);
	                dumpCheckpoint( 94, processInstantiator.startNewProcess().getId());
	                passCnt++;
	                dumpAPISuccess(113);

	        //iFlowAPI WFObject.getName()
	                dumpAPIName(114);
	                dumpCheckpoint( 95, processInstantiator.getName());
	                passCnt++;
	                dumpAPISuccess(114);

	        //iFlowAPI ProcessInstantiator.getPlan()
	                dumpAPIName(115);
	                dumpCheckpoint( 96, processInstantiator.getPlan().getName());
	                passCnt++;
	                dumpAPISuccess(115);

	        //iFlowAPI ProcessInstantiator.getPriority
	                dumpAPIName(116);
	                dumpCheckpoint(97, processInstantiator.getPriority());
	                passCnt++;
	                dumpAPISuccess(116);

	        //iFlowAPI ProcessInstantiator.getState()
	                dumpAPIName(117);
	                dumpCheckpoint( 98, processInstantiator.startNewProcess().getState());
	                passCnt++;
	                dumpAPISuccess(117);

	            dumpAPIName(122);
	            String newTitle = " New title " ;
	            // The title is set after commitEdit, outside the edit opened under API 106, and
	            // then read back.
	            processInstantiator.setTitle(newTitle);
	            passCnt++;
	            dumpAPISuccess(122);

	        //iFlowAPI getTitle()
	            dumpAPIName(118);
	            dumpCheckpoint( 99, processInstantiator.getTitle());
	            passCnt++;
	            dumpAPISuccess(118);

	    }catch (ModelException me) {
			dumpIflowException(me);
	        dumpAPIException(currentApi);
	      } catch (Exception e) {
	    	  e.printStackTrace();
	        dumpUserException(e);
	        dumpAPIException(currentApi);
	        }

	}
	/**
	 * Changes an instantiator's attachments, description, name, title and priority, then calls
	 * startNewProcess twice. The shared instantiator is reused if any earlier call created one,
	 * even for another user; only when it is null is a new one built from this slot's plan.
	 */
	public void updateProcessInstantiator(String userName,String attName, String desc, String setName, String setTitle,String priority) {
        int stuck = 0;
        try{
	    	for (int i=0;i<=counter;i++){
	    		if(username[i].equals(userName)){
	               	 stuck= i;
	    		}
	    	}

            //iFlowAPI WFObjectFactory.getProcessInstantiator
                dumpAPIName(105);
                if(processInstantiator == null){
                	processInstantiator = WFObjectFactory.getProcessInstantiator(plan[stuck].getId(), _wfSession[stuck]);
                }
                passCnt++;
         		dumpAPISuccess(105);

         		dumpAPIName(11);
         		// plan[stuck] is still read for its id here, so createProcess must have run for
         		// this user even when the instantiator is reused.
         		dumpCheckpoint( 100,plan[stuck].getId());
         		passCnt++;
         		dumpAPISuccess(11);

                //iFlowAPI ProcessInstantiator.startEdit
                dumpAPIName(106);
                processInstantiator.startEdit();
                passCnt++;
                dumpAPISuccess(106);
                if(processInstantiator != null){
                //iFlowAPI ProcessInstantiator.removeAttachment
                dumpAPIName(119);
                processInstantiator.removeAttachment(attName);
                passCnt++;
                dumpAPISuccess(119);
                dumpCheckpoint( 101, attName);
                }

                //modify description
                dumpAPIName(120);
                processInstantiator.setDescription(desc);
                passCnt++;
                dumpAPISuccess(120);
                dumpCheckpoint( 102, desc);

                //modify name
                dumpAPIName(121);
                processInstantiator.setName(setName);
                passCnt++;
                dumpAPISuccess(121);
                dumpCheckpoint( 103, processInstantiator.getName());

                //modify title
                dumpAPIName(122);
                processInstantiator.setTitle(setTitle);
                passCnt++;
                dumpAPISuccess(122);
                dumpCheckpoint( 104, processInstantiator.getTitle());
            //modify priority
                dumpAPIName(123);
                // priority must be an integer string; anything else throws NumberFormatException,
                // handled by the generic catch under API 123.
                processInstantiator.setPriority(Integer.parseInt(priority));
                passCnt++;
                dumpAPISuccess(123);
            	dumpCheckpoint( 105);

	                // startNewProcess runs twice, logged first as API 124 and then as 109.
	                dumpAPIName(124);
	                processInstantiator.startNewProcess();
	                passCnt++;
	                dumpAPISuccess(124);

                // iFlowAPI ProcessInstantiator.startNewProcess
	                dumpAPIName(109);
	                processInstantiator.startNewProcess();
	                passCnt++;
	                dumpAPISuccess(109);

            }catch (ModelException me) {
            	dumpIflowException(me);
        		dumpAPIException(currentApi);
       		  } catch (Exception e) {
       			        dumpUserException(e);
       			     dumpAPIException(currentApi);
       				 }
            }

	/**
	 * Lists one kind of object for the user according to filter, logs each entry's name and closes
	 * a list. Each filter name, compared ignoring case, maps to one openBatchedList code; an
	 * unknown filter runs only the getWFObjectList step.
	 */
	public void validateUtility(String name, String filter){
		try{
		int stuck=0;
		int i=0;
        	for (i=0;i<=counter;i++){
    		if(username[i].equalsIgnoreCase(name)){
               	 stuck= i;
    		}
    	}

	    //iFlowAPI WFObjectFactory.getWFObjectList
	            dumpAPIName(7);
	            dumpCheckpoint( 124);
	            // A new list is created for API 7, but the branches below open and read the slot's
	            // list from logIn; closeList at the end of each branch goes to this new local
	            // list.
	            WFObjectList wfObjectList = WFObjectFactory.getWFObjectList(_wfSession[stuck]);
	            passCnt++;
	            dumpAPISuccess(7);

	            Object[] list = null;
	            Object obj = null;

                // AllActiveProcesses opens code 1 and casts entries to ProcessInstance. The batch
                // logic matches createProcess but has no empty check, so a count of 0 calls
                // getNextBatch(0).
                if(filter.equalsIgnoreCase("AllActiveProcesses")){
	            dumpAPIName(125);
	            _wfObjectList[stuck].openBatchedList(1);
	            passCnt++;
	            dumpAPISuccess(125);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                    Vector batchList = new Vector();
                    while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                    	for (i=0;i<tempList.length;i++){
            	            batchList.addElement(tempList[i]);
                    	}

                    }
                    list = batchList.toArray();
                    }
                    else{
	                        list =  _wfObjectList[stuck].getNextBatch(size);
	                    }
	            passCnt++;
	            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 106, ((ProcessInstance)list[i]).getName());
		             }
			//iFlowAPI WFObjectList.closeList
		            dumpAPIName(142);
                            wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
                }
			// AllArchivedPlans opens code 15 and casts entries to Plan.
			if(filter.equalsIgnoreCase("AllArchivedPlans")){
	            dumpAPIName(126);
	            _wfObjectList[stuck].openBatchedList(15);
	            passCnt++;
	            dumpAPISuccess(126);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                    list =  _wfObjectList[stuck].getNextBatch(size);
  			        }
	            passCnt++;
	            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 107, ((Plan)list[i]).getName());

		             }
		 	        dumpAPIName(142);
                            wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
                }
			// AllArchivedProcesses opens code 16 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("AllArchivedProcesses")){
	            dumpAPIName(127);
	            _wfObjectList[stuck].openBatchedList(16);
	            passCnt++;
	            dumpAPISuccess(127);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
	            passCnt++;
	            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 108, ((ProcessInstance)list[i]).getName());

		             }
			//iFlowAPI WFObjectList.closeList
		            dumpAPIName(142);
                            wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
                }


			// AllInactiveProcesses opens code 2 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("AllInactiveProcesses")){
		        dumpAPIName(128);
		        _wfObjectList[stuck].openBatchedList(2);
		        passCnt++;
		        dumpAPISuccess(128);

		        dumpAPIName(9);
		        int size =  _wfObjectList[stuck].estimateCount();
		        list = new Object[size];
		        Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		        passCnt++;
		        dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 109, ((ProcessInstance)list[i]).getName());

		             }
		 	        dumpAPIName(142);
                            wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);

				}

			// AllInactiveWorkItems opens code 14 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("AllInactiveWorkItems")){
	            dumpAPIName(129);
	            _wfObjectList[stuck].openBatchedList(14);
	            passCnt++;
	            dumpAPISuccess(129);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
	            passCnt++;
	            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
			                dumpCheckpoint( 110, ((WorkItem)list[i]).getName());

			             }

		        dumpAPIName(142);
                        wfObjectList.closeList();
	            passCnt++;
	            dumpAPISuccess(142);

			}
			// AllPlans opens code 8, the filter createProcess also uses, and casts entries to
			// Plan.
			if(filter.equalsIgnoreCase("AllPlans")){
	            dumpAPIName(130);
	            _wfObjectList[stuck].openBatchedList(8);
	            passCnt++;
	            dumpAPISuccess(130);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
	            passCnt++;
	            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
			        	dumpCheckpoint( 111, ((Plan)list[i]).getName());

			            }
			//iFlowAPI WFObjectList.closeList
		            dumpAPIName(142);
                            wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
            }
			// AllProcesses opens code 0 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("AllProcesses")){
	            dumpAPIName(131);
	            _wfObjectList[stuck].openBatchedList(0);
	            passCnt++;
	            dumpAPISuccess(131);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	                    list = new Object[size];
	                    Object[] tempList = null;
	                    if(size>2000){
	                        Vector batchList = new Vector();
	                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
	                        	for (i=0;i<tempList.length;i++){
	                	            batchList.addElement(tempList[i]);
	                        	}

	                        }
	                        list = batchList.toArray();
                              }
                    else{
	                  list =  _wfObjectList[stuck].getNextBatch(size);
                        }
                    passCnt++;
                    dumpAPISuccess(9);

                    for(i = 0; i<list.length; i++){
	                dumpCheckpoint( 112, ((ProcessInstance)list[i]).getName());

	             }

		        dumpAPIName(142);
                        wfObjectList.closeList();
		        passCnt++;
		       dumpAPISuccess(142);
            }

			// AllWorkItems opens code 6 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("AllWorkItems")){
		        dumpAPIName(132);
		        _wfObjectList[stuck].openBatchedList(6);
		        passCnt++;
		        dumpAPISuccess(132);

		        dumpAPIName(9);
		        int size =  _wfObjectList[stuck].estimateCount();
		        list = new Object[size];
		        Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
                    passCnt++;
                    dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 113, ((WorkItem)list[i]).getName());

		             }
		        dumpAPIName(142);
                        wfObjectList.closeList();
		        passCnt++;
		        dumpAPISuccess(142);

			}
			// MyAcceptedWorkItems opens code 10 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("MyAcceptedWorkItems")){
	            dumpAPIName(133);
	            _wfObjectList[stuck].openBatchedList(10);
	            passCnt++;
	            dumpAPISuccess(133);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 114, ((WorkItem)list[i]).getName());

		             }
		        dumpAPIName(142);
                        wfObjectList.closeList();
		        passCnt++;
		        dumpAPISuccess(142);
            }

			// MyActiveProcesses opens code 4 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("MyActiveProcesses")){
	            dumpAPIName(134);
	            _wfObjectList[stuck].openBatchedList(4);
	            passCnt++;
	            dumpAPISuccess(134);

	            dumpAPIName(9);
	            int size =  _wfObjectList[stuck].estimateCount();
	            list = new Object[size];
	            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
  		            passCnt++;
		            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 115, ((ProcessInstance)list[i]).getName());

		             }

		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
			    }
			// MyActiveWorkItems opens code 11 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("MyActiveWorkItems")){
		            dumpAPIName(135);
		            _wfObjectList[stuck].openBatchedList(11);
		            passCnt++;
		            dumpAPISuccess(135);

		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 116, ((WorkItem)list[i]).getName());

		             }

		             dumpAPIName(142);
                     wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
			}
			// MyCompletedWorkItems opens code 13 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("MyCompletedWorkItems")){
			        dumpAPIName(136);
			        _wfObjectList[stuck].openBatchedList(13);
			        passCnt++;
			        dumpAPISuccess(136);
		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 117, ((WorkItem)list[i]).getName());

		             }

		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
			    }
			// MyDeclinedWorkItems opens code 12 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("MyDeclinedWorkItems")){
			            dumpAPIName(137);
			            _wfObjectList[stuck].openBatchedList(12);
			            passCnt++;
			            dumpAPISuccess(137);

		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
		            if(size>2000){
	                        Vector batchList = new Vector();
	                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
	                        	for (i=0;i<tempList.length;i++){
	                	            batchList.addElement(tempList[i]);
	                        	}

	                        }
	                        list = batchList.toArray();
		            }
		            else{
		                        list =  _wfObjectList[stuck].getNextBatch(size);
		            }
		            passCnt++;
		            dumpAPISuccess(9);

		                        for(i = 0; i<list.length; i++){
		                            dumpCheckpoint( 137, ((WorkItem)list[i]).getName());

		                         }

			        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
				    }
			// MyInactiveProcesses opens code 5 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("MyInactiveProcesses")){
		            dumpAPIName(138);
		            _wfObjectList[stuck].openBatchedList(5);
		            passCnt++;
		            dumpAPISuccess(138);
		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

		            for(i = 0; i<list.length; i++){
		                dumpCheckpoint( 138, ((ProcessInstance)list[i]).getName());

		             }

		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
			        }
			// MyPlans opens code 9 and casts entries to Plan.
			if(filter.equalsIgnoreCase("MyPlans")){
		        	    dumpAPIName(139);
			            _wfObjectList[stuck].openBatchedList(9);
			            passCnt++;
		            dumpAPISuccess(139);
		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		                   passCnt++;
		                   dumpAPISuccess(9);


                    for( i=0;i<list.length;i++){
                    dumpCheckpoint( 118, ((Plan)list[i]).getName());

	                 }
                    // The first plan is also logged by name and id, so an empty result throws
                    // ArrayIndexOutOfBoundsException here, reported under API 9.
                    Plan tempPlan = (Plan)list[0];

		        dumpCheckpoint( 181, tempPlan.getName());
		        dumpCheckpoint( 182, tempPlan.getId());
		        passCnt++;
		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
            }

			// MyProcesses opens code 3 and casts entries to ProcessInstance.
			if(filter.equalsIgnoreCase("MyProcesses")){
	            dumpAPIName(140);
	            _wfObjectList[stuck].openBatchedList(3);
	            passCnt++;
	            dumpAPISuccess(140);
		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

                    for(i = 0; i<list.length; i++){
	                dumpCheckpoint( 119, ((ProcessInstance)list[i]).getName());

	        }
		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
		        }
			// MyWorkItems opens code 7 and casts entries to WorkItem.
			if(filter.equalsIgnoreCase("MyWorkItems")){
			        dumpAPIName(141);
			            _wfObjectList[stuck].openBatchedList(7);
			            passCnt++;
			            dumpAPISuccess(141);
		            dumpAPIName(9);
		            int size =  _wfObjectList[stuck].estimateCount();
		            list = new Object[size];
		            Object[] tempList = null;
                    if(size>2000){
                        Vector batchList = new Vector();
                        while((tempList =  _wfObjectList[stuck].getNextBatch(1000))!=null){
                        	for (i=0;i<tempList.length;i++){
                	            batchList.addElement(tempList[i]);
                        	}

                        }
                        list = batchList.toArray();
                    }
                    else{
                        list =  _wfObjectList[stuck].getNextBatch(size);
                    }
		            passCnt++;
		            dumpAPISuccess(9);

                    for(i = 0; i<list.length; i++){
	                dumpCheckpoint( 120, ((WorkItem)list[i]).getName());

	                           }
		        dumpAPIName(142);
                        wfObjectList.closeList();
		            passCnt++;
		            dumpAPISuccess(142);
			    }


        }catch(ModelException me) {
        	dumpIflowException(me);
        	dumpAPIException(currentApi);
        } catch (Exception e) {
        	dumpUserException(e);
        	dumpAPIException(currentApi);
        }

	}

	/**
	 * Detaches this listener from the slot's list, logs the session out and, once the logouts
	 * equal the logins counted by logIn, prints the run summary and per-API statistics.
	 */
	public void logOut(String name) {

		int stuck = 0;
	    	for (int i=0;i<=counter;i++){
	    		if(username[i].equalsIgnoreCase(name)){
	               	 stuck= i;
	    		}
	    	}
    	try{
		//iFlowAPI WFObjectList.closeListWithNotification
	        dumpAPIName(166);
	        // This undoes the registration createProcess made; if it throws, the logout and the
	        // dumpflag increment below are skipped, so this logout does not count toward the
	        // summary.
	        _wfObjectList[stuck].closeListWithNotification(this);
	        passCnt++;
	        dumpAPISuccess(166);
	        dumpCheckpoint(180);

	        dumpAPIName(143);
		_wfSession[stuck].logOut();
		passCnt++;
	        dumpAPISuccess(143);

		dumpflag++;
	        dumpCheckpoint( 121, name);
	        int localCount = 0;
	        // Summary is printed once every logged-in user has logged out
	        if(dumpflag == logNum)
	        {
	        	// Counting true entries gives the number of distinct API numbers used: if APIs 0,
	        	// 1 and 3 were each named any number of times, localCount is 3.
	        	for (int i=0;i<totAPI.length;i++){
	        		if(totAPI[i]){localCount=localCount+1;}
	    	}
	        	actualCount = localCount;
	        // With 40 distinct APIs and passCnt at 37, failCnt grows by 3.
	        failCnt = failCnt + localCount - passCnt;
	        // dumpSummary gets the total named calls, the exception count and the distinct API
	        // count, and derives passes as calls minus exceptions.
	        dumpSummary(instanceApi, exceptionNumber, actualCount);
	        // The statistics go to the file given to processScenario, or to null if none was
	        // given.
	        log.printAPICallStats(_logFile);
	        }
	    } catch (ModelException me) {
            me.printStackTrace();
            //dump the exception and API number
			dumpIflowException(me);
	        dumpAPIException(currentApi);
          } catch (Exception e) {
        	e.printStackTrace();
	        dumpUserException(e);
	        dumpAPIException(currentApi);
			}


	}
}
