/*
 * Drives a workflow server through its client API to run a scripted test scenario, and records
 * every call and check in a ProcessLog. A scenario first configures logging with initialize and
 * signs in with logIn. It then binds one process instance through createProcess or
 * setProcessToEnact. Later steps act on that instance, on the node instance chosen by
 * setCurrentNodeInstance or activateNodeInstance, and on the work item chosen by
 * setCurrentWorkitem, all held in fields. Each check adds to counterPass or counterFail, and
 * logOut combines these with the log's own counts into a PASSED or FAILED verdict. Waits for
 * engine progress go through a ProcessEnactorMutex fed by a listener registered on the instance,
 * while nested ProcessEnactor runs handle sub-processes and chained processes.
 */
package com.belnonex.iflow.apps.aits.ProcessEnactor;

import com.belnonex.iflow.apps.aits.ConfigInfo;
import com.belnonex.iflow.model.util.IflowEnumeration;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfcore.AttachmentRefImpl;
import com.belnonex.iflow.model.wfcore.ProcessInstanceImpl;
import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.DataItemMappingElement;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.FormRef;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.TimerAction;
import com.belnonex.iflow.model.workflow.TimerDef;
import com.belnonex.iflow.model.workflow.TimerStatus;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;
import com.belnonex.iflow.model.workflow.WorkItem;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Most API calls are wrapped as dumpAPIName(n), then the call, then dumpAPISuccess(), so a call
 * that throws leaves its API number in the log with no success entry after it. The catch blocks
 * report a ModelException through printIFlowError and anything else as tool error 7. As a result
 * most methods never throw to their caller.
 */
public class ProcessPluginImpl implements ProcessPlugin {

	/**
	 * The login details are static, so every instance of this class in the JVM sees the values
	 * stored by the latest logIn, including credentials typed at the retry prompt.
	 */
	private static String _server;
	/**
	 * Set only by setServerName or by the host typed at the login retry prompt. It is passed on to
	 * each nested ProcessEnactor for sub-processes and chained processes.
	 */
	private static String _serverHost;
	private static String _userName;
	private static String _password;
	private static String _namingContext;
	/**
	 * Opened at the end of a successful logIn. addNodeInstance reads its user groups to check
	 * roles, so adding nodes before logIn ends in a logged tool error.
	 */
	private DirectoryServices directoryServices = null;
	/**
	 * The one process instance under test. createProcess fills it once and afterwards refuses to
	 * replace it, while setProcessToEnact replaces it unconditionally. Most methods use it without
	 * a null check and rely on their catch blocks when it is unset.
	 */
	private ProcessInstance processInstance = null;
	/**
	 * Plan summary taken from the plan list. createProcess and createSubProcessThruWorkitem
	 * overwrite it as they scan, and validatePlanProperties compares the instance's internal plan
	 * id with it.
	 */
	private Plan plan = null;
	/**
	 * Replaced by a new batched list on each getPlanList call.
	 */
	private WFObjectList _wfObjectList = null;
	private WFSession _wfSession = null;
	/**
	 * Id saved by createProcess. enactSubProcess uses it to fetch the instance again from the
	 * server, and setProcessToEnact does not update it.
	 */
	private long processInstanceId = 0;
	/**
	 * Work item chosen by setCurrentWorkitem and read by every ...ThruWorkItem method and every
	 * work item check. It stays null until that call, and it keeps its old value when a later
	 * setCurrentWorkitem finds no running node.
	 */
	private WorkItem currentWorkItem = null;
	/**
	 * Node instance that the ...ThruNodeInstance methods act on. It is set by
	 * setCurrentNodeInstance or activateNodeInstance, and either one leaves it null when the name
	 * is not found.
	 */
	private NodeInstance currentNodeInstance = null;
	/**
	 * Set by both activate methods and consumed by StartStructuralEdit. That method first waits on
	 * an activated node that is still in its initial state, then clears the flag.
	 */
	private boolean activateNodeInstance = false;
	/**
	 * Given to setCurrentNodeInstance. The exact value "NodeType" makes the ...ThruNodeInstance
	 * methods use the generic node instance call instead of the per-type branch.
	 */
	private String currentNodeType = null;
	/**
	 * Number of credential re-prompts logIn has used. With its limit of 2, a scenario gets at most
	 * three login attempts in total.
	 */
	private int chances = 0;
	/**
	 * Tallies of this class's own checks. logOut adds them into totalexpResults, and any failure
	 * marks the scenario FAILED. Several checks add two per outcome, so the tallies are not a
	 * count of calls.
	 */
	private int counterPass = 0;
	private int counterFail = 0;
	private int totalexpResults = 0;
	/**
	 * Receives every API name, success, checkpoint, validation result and error. logOut reads its
	 * _total, _passed and _failed counters.
	 */
	private ProcessLog Log;
	/**
	 * Created together with the mutex in createProcess and setProcessToEnact, and registered on
	 * the instance. The mutex's waitForEvent takes a timeout and a node instance id and returns a
	 * node instance; setCurrentWorkitem treats a null return as a timeout.
	 */
	private ProcessEnactorListener _processEnactorListener;
	private ProcessEnactorMutex _processEnactorMutex;
	/**
	 * Thread running the nested enactor for a chained process. logOut joins it before writing the
	 * summary, so the child's output is complete first. Only the most recently started chained
	 * process is kept here.
	 */
	private Thread _childProcess = null;
	private String  _logFileName;
	/**
	 * Handed to the log in initialize and to nested enactors. setFinalLogFile must be called
	 * before initialize for the log to receive it.
	 */
	private String _finalLogFile;
	/**
	 * Static, so a name set through setInitFileName is shared by all instances. getParameter reads
	 * its settings from this file.
	 */
	private static String _initFileName;
	/**
	 * Reloaded from the init file on every getParameter call.
	 */
	private Properties settings;
	private String iflowVersion;
	private String iflowBuild;

	/**
	 * Package-private constructor. It builds the log at once, so the dump helpers can write before
	 * initialize configures it.
	 */
	ProcessPluginImpl() {

		Log = new ProcessLog();

    }

	public void initialize(String scenarioName, String scenarioDesc, String logLevel, String logFile) {

		// Integer.parseInt throws NumberFormatException for a non-numeric level, and nothing here
		// catches it, so it reaches the caller.
		int logingLevel = Integer.parseInt(logLevel);

        // Levels above 1 are reported as tool error 2 and clamped, so "3" becomes 1. Levels 0 and
        // below pass through unchanged.
        if( logingLevel > 1){

        	Log.printToolError(2);
			logingLevel = 1;
        }

    	// With a null logFile the log keeps its defaults: no output level, output file or final
    	// log file is set.
    	if(logFile != null){

   	   		_logFileName = logFile;
    		Log.setOutputLevel(logingLevel);
    		Log.setOutputFile(_logFileName);
    		Log.setFinalLogFile(_finalLogFile);
    	}

        // Each getParameter call rereads the init file. If the file is missing both values are
        // null and the banner shows "Version=null".
        iflowVersion = getParameter("Version");
    	iflowBuild = getParameter("Build");

    	dumpCheckpoint(19);
    	dumpCheckpoint(19);
    	dumpCheckpoint(127);
    	dumpCheckpoint(8, "Version="+iflowVersion, "Build="+iflowBuild);
    	dumpCheckpoint(7);
    	dumpCheckpoint(0);
    	dumpCheckpoint(19);
    	dumpCheckpoint(19);

	}

	/**
	 * Loads the file named by getInitFile into a fresh Properties object and returns the value for
	 * key. It returns null when the key is absent or the file cannot be found.
	 */
	public String getParameter(String key) {

		FileInputStream iStream = null;
		try {
			iStream = new FileInputStream(getInitFile());
			// settings is created before load, so after an IOException part-way through, the
			// lookup still runs on whatever was loaded.
			settings = new Properties();
			settings.load(iStream);

		}catch (FileNotFoundException e) {
			System.err.println ("Error: Did not find initialization file ");
			return null;
		}catch (IOException e) {
			System.err.println ("I/O Exception reading initialization file");
		}finally {
			// The stream is closed in finally on every path, and a failure while closing is
			// ignored.
			if (iStream != null) {
				try {
					iStream.close();
				} catch (IOException e) {
				}
			}
		}

		return settings.getProperty(key);
	}

	/**
	 * Opens a session and signs in, verifies the session's user name, then opens directory
	 * services. A successful run returns early. On any failure it prompts on standard input for
	 * server, user and password and calls itself, up to the chances limit.
	 */
	public void logIn(String serverHost, String userName, String password, String applicationSecurityMode){

		BufferedReader bfr = null;

		try {

		    _namingContext = "TwfNameFactory_" + serverHost + "/1" ;

		    dumpAPIName(193);
            _wfSession = WFObjectFactory.getWFSession();
            dumpAPISuccess();

            dumpAPIName(198);
            _server=serverHost;
    		// The login target is the host with "Flow" appended, so "srv1" becomes "srv1Flow".
    		_server = _server + "Flow";
    		ConfigInfo config = new ConfigInfo();
    		// The session is configured from a new ConfigInfo's props, with a null first argument,
    		// before the session logIn.
    		_wfSession.initForApplication(null,config.props);
    		dumpAPISuccess();

    		_userName = userName;
    		_password = password;
    		// Every checkpoint masks the password as "********"; only the session receives the
    		// real value.
    		dumpCheckpoint(9, _userName, "********", _server);

    		dumpAPIName(199);
            _wfSession.logIn(_server,_userName,_password);
            dumpAPISuccess();
            dumpCheckpoint(1, _server, _userName, "********");

            dumpAPIName(197);
            // In "Secure" mode, compared ignoring case, the session switches to the "System"
            // application. A null mode throws here and is handled like any other login failure, so
            // it leads to a re-prompt.
            if(applicationSecurityMode.equalsIgnoreCase("Secure")) {

                _wfSession.chooseApplication("System");
			}

            String uName = _wfSession.getUserName();
            dumpAPISuccess();
            // The session's reported user must equal the requested name exactly. A mismatch counts
            // as a failed check, but the login continues.
            if(uName.equals(_userName)){

		  		dumpSuccess(128, _userName);
		  		counterPass++;

            }else{

		  		dumpFailure(128, _userName);
		  		counterFail++;
		  	}

            dumpAPIName(185);
            directoryServices = WFObjectFactory.getDirectoryServices(_wfSession, _userName, _password);
            dumpAPISuccess();
            dumpCheckpoint(19);
            // The success path leaves here, so the retry code below runs only after an exception.
            return;

		    } catch (ModelException wfse) {

		    	Log.printIFlowError(wfse);

		    }catch (Exception ex) {

		    	Log.printToolError(0, "login", ex);

            }

		    // Ask for the credentials again after a failed login
		    if(chances < 2) {

		    	// chances is incremented before prompting, and the recursive call shares it. Going
		    	// 0 → 1 → 2 allows two re-prompts, after which tool error 27 is written. Errors
		    	// while reading the typed input are silently dropped.
		    	chances++;
		    	try {

		    		// A new reader over System.in is made for each retry and never closed. Closing
		    		// it would also close System.in.
		    		bfr = new BufferedReader(new InputStreamReader(System.in));

					System.out.print(" Enter server name:  ");
					_serverHost = bfr.readLine();

					System.out.print(" Enter User name  :  ");
					_userName = bfr.readLine();

					System.out.print(" Enter password   :  ");
					_password = bfr.readLine();

					// The typed host, user and password replace the static fields, and
					// applicationSecurityMode is reused unchanged.
					logIn(_serverHost, _userName, _password, applicationSecurityMode);

		    	}catch (Exception e) {

				}

			}else{

				Log.printToolError(27);
			}
	}

	/**
	 * Ends the scenario: waits for any chained child enactor, logs out, writes the summary table
	 * and API call statistics, and always closes the log.
	 */
	public void logOut(){

		try{

			// join blocks until the child's run ends. An InterruptedException lands in the generic
			// catch, which skips the logout and the summary.
			if (_childProcess != null)
				_childProcess.join();

    		dumpAPIName(200);
            _wfSession.logOut();
            dumpAPISuccess();
            dumpCheckpoint(19);
			String scenarioPassFail = "PASSED";
            // The scenario fails if the log recorded any failed validation or if this class
            // counted any failed check. Both operands of | are evaluated.
            if((Log._failed != 0) |	( counterFail != 0)) {

		    	scenarioPassFail = "FAILED";
			}

            // For example, 12 passes and 3 fails give totalexpResults 15 and the verdict FAILED.
            totalexpResults = counterPass + counterFail;
            dumpCheckpoint(141);
            dumpCheckpoint(19);
            dumpCheckpoint(4);
            dumpCheckpoint(19);
            dumpCheckpoint(19);
            dumpCheckpoint(142);
            dumpCheckpoint(143);
            dumpCheckpoint(144);
            dumpCheckpoint(143);
            dumpCheckpoint(145);
            // Log._total, _passed and _failed are the log's own counts. The lines after them
            // report this class's counters, so the summary shows both sets.
            dumpCheckpoint(146,Log._total);
            dumpCheckpoint(143);
            dumpCheckpoint(147);
            dumpCheckpoint(148,Log._passed);
            dumpCheckpoint(149,Log._failed);
            dumpCheckpoint(143);
            dumpCheckpoint(150);
            dumpCheckpoint(151, totalexpResults);
            dumpCheckpoint(143);
            dumpCheckpoint(152);
            dumpCheckpoint(153, counterPass);
            dumpCheckpoint(154, counterFail);
            dumpCheckpoint(143);
            dumpCheckpoint(155, scenarioPassFail);
            dumpCheckpoint(143);
            dumpCheckpoint(156);
            dumpCheckpoint(157);
            dumpCheckpoint(158);
            dumpCheckpoint(159);
            dumpCheckpoint(160);
            dumpCheckpoint(142);

            //Printing the Total number of API's and individual calls.
            Log.printAPICallStats(_logFileName);
	        dumpCheckpoint(19);
	        dumpCheckpoint(19);
	 		dumpCheckpoint(19);

    	} catch (ModelException mie) {

    		Log.printIFlowError(mie);

    	} catch (Exception e) {

			dumpToolError(7, "logOut", e);
		} finally {

			// The finally block closes the error file and then the log, even if logout or the
			// summary failed. If closing the error file fails, that is reported and Log.close
			// still runs.
			try {
				Log.closeErrorFile();
			} catch (Exception ce) {
				dumpToolError(7, "logOut", ce);
			}
			Log.close();
		}
	}

	/**
	 * Finds the named plan, creates and starts a process instance from it, and blocks until the
	 * first node after Start reports. A ModelException is only logged. Any other exception is
	 * logged and rethrown, including the fatal exit when no plan matches.
	 */
	public void createProcess(String planName) throws Exception {

		Plan obtainedPlan = null;
    	dumpCheckpoint(10, planName);
		// Filter 8 is passed through getPlanList to openBatchedList; createSubProcessThruWorkitem
		// uses 9 instead.
		int filter = 8;
		int i = 0;

		// process instance already created, not creating another
		if (this.processInstance != null)
			return;

		// A null name logs tool error 3 and returns without an exception.
		if (planName == null) {

			dumpToolError(3);
			return;
		}

		try {

			// getPlanList returns null on error. planList.length then throws NullPointerException,
			// which the generic catch logs and rethrows.
			Object[] planList = getPlanList(filter);
			dumpCheckpoint(11, planList.length);
			dumpAPIName(80);
			// Names match ignoring case and surrounding blanks, so " Order " finds plan "order".
			// this.plan is overwritten on every pass, so when nothing matches it holds the last
			// listed plan. API name 80 gets a success entry only when a plan matches.
			for(i = 0;i < planList.length ; i++){

            	this.plan=(Plan)planList[i];
                if (!this.plan.getName().trim().equalsIgnoreCase(planName.trim())) {
                    continue;
                }
	            dumpAPISuccess();
	            dumpAPIName(188);
	            // The listed entry is a summary; the plan is loaded by its id before an instance
	            // is created from it.
	            obtainedPlan = WFObjectFactory.getPlan(this.plan.getId(),_wfSession);
   	            dumpAPISuccess();
   	            break;
			}

		    // exitProcessEnactor always throws, so the code below runs only with a loaded plan.
		    if (obtainedPlan == null) {

		    	dumpToolError(1, planName);
		    	exitProcessEnactor(false);
		    }

		    dumpAPIName(79);
		    processInstance = obtainedPlan.createProcessInstance();
		    dumpAPISuccess();

            dumpAPIName(99);
		    this.processInstanceId = processInstance.getId();
		    dumpAPISuccess();

		    dumpAPIName(96);
		    long time = processInstance.getCreationTime();
            dumpAPISuccess();

            Date date = new Date(time);
		    // The creation time is printed as the default-locale date followed by the time, both
		    // taken from the same Date.
		    MessageFormat info = new MessageFormat("{0,date} {1,time}");
            Object arg[] = { date, date };
            String s = info.format(arg);

            // The mutex and listener are created and registered before start(), so events caused
            // by starting the instance reach the mutex.
            this._processEnactorMutex = new ProcessEnactorMutex(Log);
            this._processEnactorListener = new ProcessEnactorListener(_processEnactorMutex);

            dumpAPIName(87);
		    processInstance.addProcessInstanceListener(_processEnactorListener);
            dumpAPISuccess();

            dumpCheckpoint(12,this.processInstanceId, s);
            // Requires a node named "Start" with at least one outgoing arrow. The first arrow's
            // target is the node to wait for. A missing node or arrow throws, and that exception
            // is rethrown.
            NodeInstance startNi = retriveNodeInstance("Start") ;
            ArrowInstance[] arrows = startNi.getOutgoingArrowInstances();
            long firstActivityId = arrows[0].getTargetNodeInstance().getNodeInstanceId();

            dumpAPIName(143);
            processInstance.start();
            dumpAPISuccess();

            // Blocks until that node instance reports or ProcessEnvironment.TimeOut passes. The
            // return value is not checked here.
            this._processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,firstActivityId);
            dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError( wfse );

		} catch (Exception e) {
			Log.printToolError(7, "createProcess", e);
			throw e;
		}

	}

	/**
	 * Sets name, title and description, then maps the priority text, ignoring case, to HIGH 16,
	 * MEDIUM 8 or LOW 0.
	 */
	public void setProcessProperties(String processName, String processTitle, String processDesc, String processPriority) {

		try {

    		dumpAPIName(140);
    		processInstance.setName(processName);
    		dumpAPISuccess();

    		dumpAPIName(142);
    		processInstance.setTitle(processTitle);
   	        dumpAPISuccess();

    		dumpAPIName(138);
    		processInstance.setDescription(processDesc);
    		dumpAPISuccess();

    		// An unknown priority gives tool error 6, but the name, title and description are
    		// already set by then. A null priority throws here and is reported as tool error 7.
    		if (processPriority.equalsIgnoreCase("PRIORITY_HIGH")) {

    	    		dumpAPIName(141);
    	    		processInstance.setPriority(16);
    	    		dumpAPISuccess();
    		}else if (processPriority.equalsIgnoreCase("PRIORITY_MEDIUM")) {

    	    		dumpAPIName(141);
    	    		processInstance.setPriority(8);
    	    		dumpAPISuccess();
		    }else if (processPriority.equalsIgnoreCase("PRIORITY_LOW")) {

		    		dumpAPIName(141);
		    		processInstance.setPriority(0);
	    	   		dumpAPISuccess();

		    }else{

		    	Log.printToolError(6);

		    }

    		dumpCheckpoint(28, processName, processTitle);
    		dumpCheckpoint(119,processDesc, processPriority);
    		dumpCheckpoint(19);

    	} catch (Exception e) {
    		dumpToolError(7, "setProcessProperties", e);
    	}
	}

	/**
	 * Checks that the instance has reached at least the given state.
	 */
	public void validateProcessState(String givenState) {

	  	long stateFound = -1;
	    // The array position is the numeric state: STATE_OPEN 0, STATE_CREATED 3, STATE_RUNNING 7,
	    // STATE_CLOSED 8. The " " entries only fill the gaps between codes.
	    String[] possibleStates = {
	              	"STATE_OPEN", " " ," "	,
	              	"STATE_CREATED"," "," "," ",
	              	"STATE_RUNNING",
	              	"STATE_CLOSED"
	    };

	  	try {

	  		 dumpAPIName(119);
		     long stateRetrived = processInstance.getState();
		     dumpAPISuccess();

	    	 for(int i = 0; i < possibleStates.length; i++ ) {

	    	 	if (possibleStates[i].equals(givenState) ) {

	    		 	stateFound = i;
	    	 		break;
	    			}
	    	 	}

			if (stateFound== -1) {

				dumpToolError(8, givenState);

		    }else{

		    	// Passes when the given state's number is at most the current one. Given
		    	// STATE_CREATED (3) with current 7 passes. Given STATE_CLOSED (8) with current 7
		    	// fails and also logs STATE_RUNNING as the actual state. This branch runs only
		    	// with current below the given state, so the lookup stays inside the table.
		    	if(stateFound <= stateRetrived) {

		    		dumpSuccess(30, givenState);
		    		counterPass++;

		    	}else{

		    		dumpFailure(30, givenState);
		    		dumpFailure(30, possibleStates[(int)stateRetrived]);
		    		counterFail++;
		    	}
		    }

	  		dumpCheckpoint(19);

	  		} catch (Exception e) {

	  		dumpToolError(7, "validateProcessState", e);

	    }
	}

	/**
	 * Verifies that the instance is both in the given edit mode and locked for edit.
	 */
	public void validateProcessMode(String givenMode){

  	   	// Only EDIT_MODE and STRUCTURAL_EDIT_MODE are accepted, and both comparisons run because &
  	   	// does not short-circuit. Any other text gives tool error 9 without calling the server.
  	   	if( (!(givenMode.equals("EDIT_MODE"))) &
  	   		(!(givenMode.equals("STRUCTURAL_EDIT_MODE")))) {

  	   		dumpToolError(9, givenMode);

  	   	}else{

  	   		try{

  	  	   		dumpAPIName(125);
  	  	   		boolean isInEdit = processInstance.isInEditMode();
  	  	   		dumpAPISuccess();
  	  	   		dumpAPIName(127);
  	  	   		boolean isLocked = processInstance.isLockedForEdit();
  	  			dumpAPISuccess();
  	   		    dumpAPIName(126);
  	   		    boolean isInStructuralEdit = processInstance.isInStructuralEditMode();
  	  			dumpAPISuccess();

  	   		    // All three flags are read first. Each outcome counts twice, either as two passes
  	   		    // or as two fails.
  	   		    if (givenMode.equals("EDIT_MODE") && isInEdit && isLocked) {

  	   		    	dumpSuccess(31, givenMode);
  	   		    	counterPass++;
  	   		    	counterPass++;

  	   		    }else if (givenMode.equals("STRUCTURAL_EDIT_MODE") && isInStructuralEdit && isLocked){

  	   		    		dumpSuccess(31, givenMode);
  	   		    		counterPass++;
  	   		    		counterPass++;
  	   		    }else{

  	   		    	 dumpFailure(31, givenMode);
  	   		         counterFail++;
  	   		         counterFail++;
  	   		    }

  	   		    dumpCheckpoint(19);

  	   	}catch (Exception e) {

  	   		dumpToolError(7, "validateProcessMode", e);

  	   		}

  	  }
	}

	/**
	 * Compares each non-null expected value with the live instance and its plan, checks owners,
	 * priority, state and mode, and lists activity history times. A null argument skips its check,
	 * except ownerList, which must be non-null.
	 */
	public void validateProcessProperties(String processName, String processTitle, String processDesc, String processInitiator,
										  String processInitialName, String processInitialTitle, String processInitialDesc,
										  Vector ownerList, String priority, String state, String mode){

		try {

			// The cast needs the implementation class. Any other implementation throws
			// ClassCastException, reported as tool error 7.
			ProcessInstanceImpl pii = (ProcessInstanceImpl)processInstance;
            // These two entries log API numbers 99 and 121 with no call between them.
            dumpAPIName(99);
            dumpAPISuccess();

    		dumpAPIName(121);
    		dumpAPISuccess();

            if (processName !=null){

            		dumpAPIName(107);
            		String pName = pii.getName();
            		dumpAPISuccess();

            		if (pName.equals(processName)){

            			dumpSuccess(32, processName);
            			counterPass++;

            		}else{

            			dumpFailure(32, processName);
            			counterFail++;
            		}
            	}

            if (processTitle != null){

            		dumpAPIName(124);
            		String pTitle = pii.getTitle();
            	    dumpAPISuccess();

            	    if (pTitle.equals(processTitle)){

            	    	dumpSuccess(33, processTitle);
            	    	counterPass++;

            	    }else{

            	    	dumpFailure(33, processTitle);
            	    	counterFail++;
            		}
            	}

            if (processDesc !=null ){

            		dumpAPIName(98);
            		String pDesc = pii.getDescription();
            		dumpAPISuccess();

            		if (pDesc.equals(processDesc)){

         				dumpSuccess(34, processDesc);
         				counterPass++;

                	}else{

                	   	dumpFailure(34, processDesc);
                		counterFail++;
                	}
            	}

            if (processInitiator != null){

		    		dumpAPIName(104);
		    		String pInitiator = pii.getInitiator();
		    		dumpAPISuccess();
		    		if (pInitiator.equals(processInitiator)){

           				dumpSuccess(35, pInitiator);
           				counterPass++;

           			 }else{

           				 dumpFailure(35, pInitiator);
           				 counterFail++;
           			 }
		   		}

            if(processInitialName != null){

            		dumpAPIName(102);
            		String pInitialName = pii.getPlan().getName();
            		dumpAPISuccess();

            		if(processInitialName.equals(pInitialName)){

            			dumpSuccess(36, pInitialName);
            			counterPass++;

            		}else{

            			// A null plan name is logged as the text "null", so the failure entry
            			// always carries a value.
            			if(pInitialName == null){

            				dumpFailure(36, "null");

            			}else{

            				dumpFailure(36, pInitialName);
            			}

            			counterFail++;
            		}
            	}

            if (processInitialDesc != null){

        			dumpAPIName(101);
        			String pInitialDesc = pii.getPlan().getDesc();
        			dumpAPISuccess();

        			if (processInitialDesc.equals(pInitialDesc)){

        				dumpSuccess(37, pInitialDesc);
               			counterPass++;

        			}else{

        				if (pInitialDesc == null){

                			dumpFailure(37, "null");

                		}else{

         				dumpFailure(37, pInitialDesc);

                	    }

        				counterFail++;

        			}
                }

	        if (processInitialTitle != null){

	        		dumpAPIName(103);
	        		String pInitialTitle = pii.getPlan().getTitle();
	        		dumpAPISuccess();
	        		if (processInitialTitle.equals(pInitialTitle)){

	        			dumpSuccess(38, pInitialTitle);
	        			counterPass++;

           			}else{

           				if(pInitialTitle == null){

           					dumpFailure(38, "null");
                		}else {

                			dumpFailure(38, pInitialTitle);

                		}

           			    counterFail++;

	                  }
                  }

	        // An empty owner list skips the owner check entirely.
	        if (ownerList.size() != 0) {

	        		dumpAPIName(111);
	        		String[] owners = pii.getOwners();
	        		dumpAPISuccess();
	        		dumpCheckpoint(39, owners.length );

                    boolean flag=false;
                    // Owners pass only when the counts match and every expected name is among the
                    // actual owners, in any order. Expected [a, b] against actual [b, a] passes. A
                    // count mismatch fails without the per-owner checkpoints.
                    if (owners.length == ownerList.size()) {

                    	boolean allFound = true;
                    	for (int i = 0; i < ownerList.size(); i++) {

	                        flag = false;
	                        for (int j = 0; j < owners.length; j++) {

	                            if(owners[j].equals(ownerList.elementAt(i))) {

	                                flag = true;
	                                break;
	                            }
	                        }
	                        if(flag){

	                        	dumpCheckpoint(40, (String)ownerList.elementAt(i));

	                        }else{

	                        	dumpCheckpoint(41, (String)ownerList.elementAt(i));
	                        	allFound = false;
	                        	}
                    }
                    // The per-owner results are only checkpoints; one pass or one fail is counted
                    // for the whole list.
                    flag = allFound;

                    }else{

                    	flag = false;
                    }

                    if (flag == false) {

                    	dumpFailure(42);
                    	counterFail++;

                    }else
        {
                    	dumpSuccess(42);
                    	counterPass++;
                    }
                }

	        if (priority != null){

	        	dumpAPIName(118);
	        	int priorityAnother = pii.getPriority();
	        	dumpAPISuccess();

                    // Unlike setProcessProperties, the expected priority text is matched
                    // case-sensitively here, against the codes 16, 8 and 0.
                    if (priority.equals("PRIORITY_HIGH") && priorityAnother == 16) {

                    	dumpSuccess(43, priority);
                    	counterPass++;

                    } else if (priority.equals("PRIORITY_MEDIUM") && priorityAnother == 8) {

                    	dumpSuccess(43, priority);
                    	counterPass++;

                    } else if (priority.equals("PRIORITY_LOW") && priorityAnother == 0) {

                    	dumpSuccess(43, priority);
                    	counterPass++;

                    }else{

                    	dumpFailure(43, priority);
                    	counterFail++;
                    }
                }

	        // The delegated checks write and count their own results, including their own
	        // separator checkpoint.
	        if(state != null){

	        	validateProcessState(state);
	        }

	        if (mode != null){

	        	validateProcessMode(mode);
	        }

	        // Field ids requested from the history. Each returned record is a Hashtable keyed by
	        // these ids as Integer.
	        int [] _processHistoryFields =
    	    { 30, 31, 32, 33, 34, 35, 36, 37, 38 };

	        dumpAPIName(250);
	        IflowEnumeration histRecord = pii.getHistory(_processHistoryFields);
	        dumpAPISuccess();

        	dumpAPIName(251);
        	dumpAPISuccess();

        	dumpAPIName(252);
        	dumpAPISuccess();

        	int ACTIVITY = 3;

        	if(histRecord != null) {

        		while(histRecord.hasMoreElements()) {

        			// Field 31 holds the time stamp as a Long in milliseconds, and field 36 holds
        			// the consumer type as a Long. A record missing either one throws
        			// NullPointerException and ends the method. Only records of type 3 (ACTIVITY)
        			// are logged.
        			Hashtable historyData = (Hashtable) histRecord.nextElement();
        			Integer timeStampKey = new Integer(31);
        			Long timeRepresentationInLong =  (Long)historyData.get(timeStampKey);
        			String timeStamp = (new Date(timeRepresentationInLong.longValue())).toString();
	        	    Integer consumerTypeKey = new Integer(36);
                    long consumerType = ((Long)historyData.get(consumerTypeKey)).longValue();
                    if (consumerType == ACTIVITY)
                    	dumpCheckpoint(168, timeStamp);
	            }
        	}
            dumpCheckpoint(19);

		}catch (ModelException me) {

			Log.printIFlowError(me);

		}catch (Exception e) {
			dumpToolError(7, "validateProcessProperties", e);

		}
	}

	/**
	 * Compares name, title and description as cached on the current work item. It then checks by
	 * id that the work item belongs to the instance under test.
	 */
	public void validateProcessPropertiesThruWorkItem(String processName, String processTitle, String processDesc, String processPriority){

		try {

			dumpAPIName(227);
			// The returned id is discarded; only the API entry is logged.
			currentWorkItem.getProcessInstanceId();
			dumpAPISuccess();

			dumpAPIName(228);
			String pName = currentWorkItem.getProcessInstanceName();
			dumpAPISuccess();

			// The work item's value is the receiver of equals, so a null from the server throws
			// and is reported as a tool error. A null expected string simply fails.
			if (pName.equals(processName)){

				dumpSuccess(44, processName);
				counterPass++;

			}else{

				dumpFailure(44, processName);
				counterFail++;
			}

			dumpAPIName(230);
			String pTitle = currentWorkItem.getProcessInstanceTitle();
			dumpAPISuccess();

			if (pTitle.equals(processTitle)){

				dumpSuccess(45, processTitle);
				counterPass++;

			}else{

				dumpFailure(45, processTitle);
				counterFail++;
			}

			dumpAPIName(226);
			String pDesc = currentWorkItem.getProcessInstanceDescription();
			dumpAPISuccess();

			if (pDesc.equals(processDesc)){

				dumpSuccess(46, processDesc);
				counterPass++;

			}else{

					dumpFailure(46, processDesc);
					counterFail++;
			}

			dumpAPIName(225);
			ProcessInstance temp = currentWorkItem.getProcessInstance();
			dumpAPISuccess();

			// The two process instances are compared by id rather than as objects.
			if (temp.getId() == processInstance.getId()){

				dumpSuccess(47);
				counterPass++;

			}else{

				dumpFailure(47);
				counterFail++;

			}

			dumpCheckpoint(19);

		} catch (ModelException wfie) {

			Log.printIFlowError(wfie);

		}catch (Exception e) {

			dumpToolError(7, "checkProcessProperties", e);
		}
	}

	/**
	 * Maps the expected priority text, case-sensitively, to 16, 8 or 0 and compares it with the
	 * work item's priority. Unknown text always fails.
	 */
	public void validateProcessPriorityThruWorkItem(String givenPriority) {

	 	try {

        	dumpAPIName(224);
	    	int setPriority = currentWorkItem.getPriority();
            dumpAPISuccess();

            boolean hasSucceded;
	    	if (givenPriority.equals("PRIORITY_HIGH")) {

	 		   hasSucceded = (setPriority == 16);

	 	    } else if (givenPriority.equals("PRIORITY_MEDIUM")) {

	 		   hasSucceded = (setPriority == 8);

	 	    } else if (givenPriority.equals("PRIORITY_LOW")) {

	 		   hasSucceded = (setPriority == 0);

	 	    } else {

	 		   hasSucceded = false;
	 	    }

	        if (hasSucceded){

	        	dumpSuccess(48, givenPriority);
	        	counterPass++;

	        }else{

	        	dumpFailure(48, givenPriority);
	        	counterFail++;

	 	    }

	        dumpCheckpoint(19);

	 	} catch (Exception e) {

	 		dumpToolError(7, "validateProcessPriorityThruWorkItem", e);

	 	}
   }

	/**
	 * Checks the instance's plan name, title and description against the non-null expectations,
	 * each logged with the plan id. It then compares the internal plan's id with the plan held in
	 * this.plan.
	 */
	public void validatePlanProperties(String planName, String planTitle, String planDesc){

		try{

			ProcessInstanceImpl pii = (ProcessInstanceImpl)processInstance;

			dumpAPIName(114);
			long pid = pii.getPlan().getId();
			dumpAPISuccess();

			if (planName != null){

				dumpAPIName(115);
				String pName = pii.getPlan().getName();
				dumpAPISuccess();

				if (pName.equals(planName)){

					dumpSuccess(49, pName, pid);
					counterPass++;

				}else{

					dumpFailure(49, pName, pid);
					counterFail++;
				}
			}

			if(planTitle != null){

				dumpAPIName(116);
				String pTitle = pii.getPlan().getTitle();
				dumpAPISuccess();

				if(pTitle.equals(planTitle)){

					dumpSuccess(50, pTitle, pid);
					counterPass++;

				}else{
					dumpFailure(50, pTitle, pid);
					counterFail++;
				}
			}

			if(planDesc != null){
					dumpAPIName(113);
					String pDesc = pii.getPlan().getDesc();
					dumpAPISuccess();
					if(pDesc.equals(planDesc)){

						dumpSuccess(51, pDesc, pid);
						counterPass++;

					}else{
						dumpFailure(51, pDesc, pid);
						counterFail++;
					}
			}

			dumpAPIName(112);
			long planID = pii.getInternalPlan().getId();
 			dumpAPISuccess();
 			// this.plan is set only by createProcess and createSubProcessThruWorkitem. If neither
 			// has run it is null, and this check ends as tool error 7.
 			if(planID == plan.getId()){

				dumpSuccess(120);
				counterPass++;
 	 		}else{

				dumpFailure(120);
				counterFail++;
 	 		}


 			dumpCheckpoint(19);

		} catch (ModelException wfie) {

			Log.printIFlowError(wfie);

		}catch (Exception e) {

			dumpToolError(7, "validatePlanProperties", e);
		}
	}

	/**
	 * Each expected value is the receiver of equals, so all three must be non-null. A null one
	 * throws and is reported as tool error 7, after the earlier checks have already been counted.
	 */
	public void validatePlanPropertiesThruWorkItem(String planName, String planTitle, String planDesc){

		try {

			dumpAPIName(222);
			String pName = currentWorkItem.getPlanName();
			dumpAPISuccess();

			if(planName.equals(pName)){

				dumpSuccess(52, planName);
				counterPass++;

			}else{

				dumpFailure(52, planName);
				counterFail++;
			}

			dumpAPIName(223);
			String pTitle = currentWorkItem.getPlanTitle();
			dumpAPISuccess();

			if(planTitle.equals(pTitle)){

				dumpSuccess(53, planTitle);
				counterPass++;

			 }else{
				 dumpFailure(53, planTitle);
				 counterFail++;
			 }

			 dumpAPIName(221);
			 String pDesc = currentWorkItem.getPlanDescription();
			 dumpAPISuccess();

			 if(planDesc.equals(pDesc)) {

				 dumpSuccess(126, planDesc);
				 counterPass++;

			 }else{

				 dumpFailure(126, planDesc);
				 counterFail++;
			 }

			 dumpCheckpoint(19);

		}catch (Exception e) {

			dumpToolError(7, "validatePlanPropertiesThruWorkItem", e);
		}
	}

	/**
	 * Adds attachments to the instance. A single pair goes through addAttachment. Any other count,
	 * including zero, rewrites the whole list as the existing attachments followed by the new
	 * ones.
	 */
	public void addAttachments(Vector attachmentName, Vector attachmentPath) {

		AttachmentRef attachment= null;
		int numOfNewAttachments = 0;
		int numOfOldAttachments = 0;
		int i = 0;

		try{

			// Names and paths are paired by index, so attachmentPath must be at least as long as
			// attachmentName.
			if(attachmentName.size() == 1){

				dumpAPIName(83);
				attachment = processInstance.addAttachment((String)attachmentName.elementAt(0), (String)attachmentPath.elementAt(0));
				dumpAPISuccess();
				dumpCheckpoint(54, attachment.getName(), attachment.getPath());

			}else{

				dumpAPIName(95);
				AttachmentRef[] oldAttachments = processInstance.getProcessAttachments();
				dumpAPISuccess();

				dumpAPIName(247);
				// Called a second time only to log API number 247; its result is discarded.
				processInstance.getProcessAttachments();
				dumpAPISuccess();

				if(oldAttachments != null){

					numOfOldAttachments = oldAttachments.length;

				}

				numOfNewAttachments = attachmentName.size();
		      	// For example, 2 existing and 3 new attachments give an array of 5: the old
		      	// references at 0–1 and new AttachmentRefImpl objects at 2–4.
		      	AttachmentRef[] newAttachments = new AttachmentRefImpl[numOfOldAttachments + numOfNewAttachments];

		        	// i carries on into the second loop, so the new entries start right after the
		        	// old ones.
		        	for(;i < numOfOldAttachments; i++){

		        		newAttachments[i] = oldAttachments[i];
		        	}
		        	for(int j=0;j< attachmentName.size();j++){

		        		newAttachments[i] = new AttachmentRefImpl();
		        		dumpAPIName(30);
		        		newAttachments[i].setName((String)attachmentName.elementAt(j));
		        		dumpAPISuccess();
		        		dumpAPIName(31);
		        		newAttachments[i].setPath((String)attachmentPath.elementAt(j));
		        		dumpAPISuccess();
		        		i++;
		        	    }

		        	dumpAPIName(135);
		        	// setAttachments replaces the whole set, which is why the existing attachments
		        	// are copied in first.
		        	processInstance.setAttachments(newAttachments);
		        	dumpAPISuccess();

		        	// Reads back from the local array rather than the server, so the log shows
		        	// what was sent.
		        	for(int j=0;j<newAttachments.length;j++){

		        		dumpAPIName(28);
		        		String name = newAttachments[j].getName();
		        		dumpAPISuccess();

		        		dumpAPIName(29);
		        		String path = newAttachments[j].getPath();
		        		dumpAPISuccess();

		        		dumpCheckpoint(54, name, path);
		        	    }
			}
	        	dumpCheckpoint(19);

		} catch (ModelException wfie) {

			Log.printIFlowError(wfie);

		}catch (Exception e) {

			dumpToolError(7, "addAttachments", e);
		}
	}

	/**
	 * Adds each name and path pair, matched by index, through the process instance reached from
	 * the current work item.
	 */
	public void addAttachmentsThruWorkItem(Vector attachmentName, Vector attachmentPath){

		try {

			for(int i=0;i<attachmentName.size();i++){

	    		String name = (String)attachmentName.elementAt(i);
	    		String path = (String)attachmentPath.elementAt(i);

	    		dumpAPIName(203);
	    		currentWorkItem.getProcessInstance().addAttachment(name, path);
	 	   	    dumpAPISuccess();
	 	   	    }

			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		}catch (Exception e) {

			dumpToolError(7, "addAttachmentsThruWorkItem", e);
		}
	}

	/**
	 * A pass is counted whenever removeAttachment returns without throwing; nothing is read back.
	 */
	public void removeAttachment(String attachmentName) {

		try{

			dumpAPIName(129);
			processInstance.removeAttachment(attachmentName);
			dumpAPISuccess();

			dumpCheckpoint(56, attachmentName);

			counterPass++;
			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		}catch (Exception e) {

			dumpToolError(7, "removeAttachment", e);
		}
	}

	/**
	 * Removes the attachment through the work item's process instance. Unlike removeAttachment, it
	 * counts nothing and writes no checkpoint.
	 */
	public void removeAttachmentThruWorkItem(String attachmentName){

		try {

			dumpAPIName(237);
			currentWorkItem.getProcessInstance().removeAttachment(attachmentName);
    		dumpAPISuccess();

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		}catch (Exception e) {

			dumpToolError(7, "addAttachmentsThruWorkItem", e);
		}
	}

	/**
	 * With one expected name, fetches that attachment and checks its name and path. Otherwise,
	 * every attachment on the instance is judged against the expected lists.
	 */
	public void validateAttachments(Vector attachmentName, Vector attachmentPath) {

		AttachmentRef ar = null;
		boolean flag = true;

		try{

			if(attachmentName.size() == 1){

				dumpAPIName(94);
				ar = processInstance.getAttachment((String)attachmentName.elementAt(0));
				dumpAPISuccess();

				dumpAPIName(28);
				String name = ar.getName();
				dumpAPISuccess();

				dumpAPIName(29);
				String path = ar.getPath();
				dumpAPISuccess();

				dumpAPIName(99);
				long pid = processInstance.getId();
				dumpAPISuccess();

				// Both the name and the path must equal the first expected entries exactly.
				if(ar.getName().equals((String)attachmentName.elementAt(0)) && ar.getPath().equals((String)attachmentPath.elementAt(0))){

					dumpSuccess(58, name, path, pid);
					counterPass++;

				}else{

					dumpFailure(58, name, path, pid);
					counterFail++;
				}

			}else{

				dumpAPIName(95);
				AttachmentRef[] arList = processInstance.getProcessAttachments();
				dumpAPISuccess();

				dumpCheckpoint(59, arList.length);

				dumpAPIName(99);
	        	long pid = processInstance.getId();
	        	dumpAPISuccess();
		 		for(int i = 0; i < arList.length; i++){

		 			dumpAPIName(28);
	        		String name = arList[i].getName();
	        		dumpAPISuccess();

	        		dumpAPIName(29);
	        		String path = arList[i].getPath();
	        		dumpAPISuccess();

	        		// The name and path are looked up in separate vectors, so their pairing is not
	        		// checked. An extra attachment fails, while an expected attachment that is
	        		// absent writes nothing.
	        		flag = true;
	        		if (!attachmentName.contains(arList[i].getName()))
	        			flag = false;
	        		if (!attachmentPath.contains(arList[i].getPath()))
	        			flag = false;
		 			if (flag == false){

		 				dumpFailure(58, name, path, pid);
		 				counterFail++;

		 			}else{

		 				dumpSuccess(58, name, path, pid);
		 				counterPass++;
		 			}
		  		}
		 	}

	 			dumpCheckpoint(19);

	 		}catch (ModelException mie) {

				Log.printIFlowError(mie);

			}catch (Exception e) {
				dumpToolError(7, "validateAttachments", e);
		 	}

	 }

	/**
	 * Judges each attachment reachable from the current work item. A name found among the expected
	 * names counts two passes, otherwise two fails, and the path counts once more on its own. A
	 * known name with an unknown path gives +2 passes and +1 fail, and the log shows only the
	 * name's success.
	 */
	public void validateAttachmentsThruWorkItem(Vector givenAttachmentNames, Vector givenAttachmentPaths) {

    	try{

    		dumpAPIName(208);
    		AttachmentRef[]	setAttachmentRefs = currentWorkItem.getProcessInstance().getProcessAttachments();
    		dumpAPISuccess();

    		dumpAPIName(99);
    		long pid = processInstance.getId();
    		dumpAPISuccess();

    		for(int i=0;i<setAttachmentRefs.length;i++){

    			dumpAPIName(28);
    			String name = setAttachmentRefs[i].getName();
    			dumpAPISuccess();

    			dumpAPIName(29);
    			String path = setAttachmentRefs[i].getPath();
    			dumpAPISuccess();

    			if(givenAttachmentNames.contains(name)){

    				counterPass++;
    				counterPass++;

    				dumpSuccess(60,name,path,pid);

    			}else{

    				counterFail++;
    				counterFail++;

    				dumpFailure(60,name,path,pid);
    			}

    			if(givenAttachmentPaths.contains(path)){

    				counterPass++;

    			}else{

    				counterFail++;
    			}
    		}

    		dumpCheckpoint(19);

    	} catch (ModelException wfse) {

    		Log.printIFlowError(wfse);

    	}catch (Exception e) {

    		Log.printToolError(7, "checkAttachments", e);

    	}

	 }

	/**
	 * Adds forms to the current node instance. A single pair goes through addForm. Any other count
	 * builds FormRef objects and replaces the node's forms with setForms, so an empty list sets an
	 * empty form array.
	 */
	public void addForms(Vector formNameList, Vector formPathList) {

		NodeInstance testNodeInstance = null;
		FormRef[] fr = null;

		try {

			testNodeInstance = currentNodeInstance;

			// Without a current node instance this gives tool error 10 and, unlike the other
			// paths, no separator checkpoint.
			if(testNodeInstance == null) {

				dumpToolError(10);

			}else{

				long nid = testNodeInstance.getNodeInstanceId();
				String nName = testNodeInstance.getName();

				if(formNameList.size() == 1){

					String name = (String)formNameList.elementAt(0);
		    		String path = (String)formPathList.elementAt(0);

		    		dumpAPIName(85);
		    		testNodeInstance.addForm(name,path);
		    		dumpAPISuccess();

		    		dumpCheckpoint(61, name);
		    		dumpCheckpoint(162, path);
		    		dumpCheckpoint(138, nName, nid);

		    	}else{

		    		fr= new FormRef[formNameList.size()];
		    		for(int i=0;i<fr.length;i++){

		              String name = (String)formNameList.elementAt(i);
		              String path = (String)formPathList.elementAt(i);

		              dumpAPIName(187);
		        	  fr[i] = WFObjectFactory.getFormRef(name,path);
		              dumpAPISuccess();

		              dumpCheckpoint(61, name);
	     		      dumpCheckpoint(162, path);
	     		      dumpCheckpoint(138, nName, nid);
	        		  }

		    		dumpAPIName(139);
		    		testNodeInstance.setForms(fr);
		    		dumpAPISuccess();

		      }

	        dumpCheckpoint(19);
	        }

		}catch (ModelException mie) {

			Log.printIFlowError(mie);

		}catch (Exception e) {

			dumpToolError(7, "addForms", e);

		}
	}

    /**
     * Appends each form with addForm on the current node instance and picks the logged API numbers
     * by node type: 2 for activity, 0 for start, as in the addNodeInstance table. Any other type
     * gives tool error 11.
     */
    public void addFormsThruNodeInstance(Vector formNameList, Vector formPathList) {

    	NodeInstance testActivityNodeInstance = null;
    	NodeInstance testStartNodeInstance = null;
    	FormRef fr = null;

    	try{

    		// A null current node instance throws here and is reported as tool error 7.
    		long nid = currentNodeInstance.getNodeInstanceId();
			String nName = currentNodeInstance.getName();

			dumpAPIName(70);
            int type = currentNodeInstance.getType();
            dumpAPISuccess();

    		if(type == 2){

    			testActivityNodeInstance = currentNodeInstance;

    			for(int j=0;j<formNameList.size();j++){

    				dumpAPIName(2);
    				fr = testActivityNodeInstance.addForm((String)formNameList.elementAt(j), (String)formPathList.elementAt(j));
    				dumpAPISuccess();

    				dumpAPIName(57);
    				String name = fr.getName();
    				dumpAPISuccess();

    				dumpAPIName(58);
    				String path  = fr.getPath();
    				dumpAPISuccess();

    				dumpCheckpoint(62,name);
    				dumpCheckpoint(162, path);
    				dumpCheckpoint(163,nName,nid);
    	        	}

    	    }else if(type == 0){

    			testStartNodeInstance = currentNodeInstance;

    			for(int j=0;j<formNameList.size();j++){

    				dumpAPIName(147);
    				fr = testStartNodeInstance.addForm((String)formNameList.elementAt(j), (String)formPathList.elementAt(j));
    				dumpAPISuccess();

    				dumpAPIName(57);
    				String name = fr.getName();
    				dumpAPISuccess();

    				dumpAPIName(58);
    				String path  = fr.getPath();
    				dumpAPISuccess();

    				dumpCheckpoint(62,name);
    				dumpCheckpoint(162, path);
    				dumpCheckpoint(163,nName,nid);
    			}

    	    }else{

    	    	dumpToolError(11);
    	    }

    		dumpCheckpoint(19);

    	}catch (ModelException me) {

    		Log.printIFlowError(me);

    	}catch (Exception e) {

			dumpToolError(7, "addFormsThruNodeInstance", e);

		}
	}

	/**
	 * Finds the node by name instead of using the current node instance, then removes the named
	 * form from it.
	 */
	public void removeForm(String formName, String nodeName) {

		NodeInstance testNodeInstance = null;

		try {

			testNodeInstance = retriveNodeInstance(nodeName);

	   		if(testNodeInstance == null) {

	   			dumpToolError(10);
	   			return;

	   		}

			long nid = testNodeInstance.getNodeInstanceId();
			String nName = testNodeInstance.getName();

	   		dumpAPIName(131);
	   		testNodeInstance.removeForm(formName);
	   		dumpAPISuccess();

	   		dumpCheckpoint(63, formName, nName , nid);

        	dumpCheckpoint(19);


		}catch (ModelException mie) {

			Log.printIFlowError(mie);

	    }catch (Exception e) {
	    	dumpToolError(7, "removeForm", e);

        }
	 }

	/**
	 * Removes the form from the current node instance when it is an activity or start node. Other
	 * types give tool error 11 and return before the separator.
	 */
	public void removeFormThruNodeInstance(String formName){

		NodeInstance testActivityNodeInstance	= null;
		NodeInstance testStartNodeInstance	= null;

		try{

			long nid = currentNodeInstance.getNodeInstanceId();
			String nName = currentNodeInstance.getName();

			if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

				testActivityNodeInstance = currentNodeInstance;

				dumpAPIName(8);
   				testActivityNodeInstance.removeForm(formName);
   				dumpAPISuccess();

   				dumpCheckpoint(64, formName, nName, nid);

   			}else if(currentNodeInstance.getType() == Node.TYPE_START){

   				testStartNodeInstance = currentNodeInstance;

   				dumpAPIName(152);
   				testStartNodeInstance.removeForm(formName);
   				dumpAPISuccess();

   				dumpCheckpoint(64, formName, nName, nid);

   			}else{

   				dumpToolError(11);
   				return;
   			}

   			dumpCheckpoint(19);

   	} catch (ModelException mie) {

		Log.printIFlowError(mie);

	} catch (Exception e) {

		dumpToolError(7, "removeFormThruNodeInstance", e);

     }
  }

	/**
	 * Checks the expected forms on the current work item in two passes, so each form that is found
	 * adds up to four results.
	 */
	public void validateFormsThruWorkItem(Vector givenFormNames, Vector givenFormPaths) {

		try{

			dumpAPIName(215);
			FormRef[] setFormRef = currentWorkItem.getForms();
			dumpAPISuccess();

			for(int i=0;i<givenFormNames.size();i++){

				String name = (String)givenFormNames.elementAt(i);
				String path = (String)givenFormPaths.elementAt(i);

				String sName = null;
				String sPath = null;
				boolean found = false;
				// The & with !found ends the scan after the first match, leaving sName and sPath
				// set to that form's values. An expected name with no match records nothing.
				for(int j = 0 ; j < setFormRef.length & !found ; j++ ){

					sName = setFormRef[j].getName();
					sPath = setFormRef[j].getPath();
					found = name.equals(sName);
					}

				if(found){

					if(name.equals(sName)){

						dumpSuccess(65,name);
						counterPass++;

					}else{

						dumpFailure(65,name);
						dumpFailure(65,sName);
						counterFail++;
					}

					// In the first pass, paths must be equal as whole strings.
					if(path.equals(sPath)){

						counterPass++;
						dumpSuccess(66,path);

					}else
					{
						counterFail++;
						dumpFailure(66,path);
						dumpFailure(66,sPath);
					}
				}
			}

			String[]	setFormNames = null;

			dumpAPIName(213);
			// The forms are fetched again, and only their names are kept for the second pass.
			setFormRef = currentWorkItem.getForms();
			setFormNames = new String[setFormRef.length];
			for(int i=0;i<setFormRef.length;i++){

				setFormNames[i] = setFormRef[i].getName();
			}
			dumpAPISuccess();

			for(int i=0;i<givenFormPaths.size();i++){

				Vector v = new Vector();
				v.copyInto(setFormNames);
				String givenPath = (String)givenFormPaths.elementAt(i);
				String name     = (String)givenFormNames.elementAt(i);
				boolean found = false;
				String sName = null;
				for(int j = 0 ; j < setFormNames.length & !found ; j++ ){

					found = name.equals(setFormNames[j]);
				}

				if (found){

					if(name.equals(sName)){

						dumpFailure(65,name);
						counterFail++;

					}else
					{

						dumpSuccess(65,name);
						counterPass++;
					}

					dumpAPIName(214);
					// In the second pass, the stored file name is compared by suffix with the last
					// component of the expected path, as split by File.getName. Expected
					// "forms/order.frm" gives "order.frm", so a stored "/store/42/order.frm"
					// passes.
					String path = currentWorkItem.getFormFileName(name);
					dumpAPISuccess();
					File path_name = new File(givenPath);
					if(path.endsWith(path_name.getName())){

						dumpSuccess(66,path);
						counterPass++;

					}else
					{
						dumpFailure(66,path);
						dumpFailure(66,path_name.getName());
						counterFail++;
					}
				}
			}
			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		} catch (Exception e) {

			dumpToolError(7, "validateFormsThruWorkItem", e);

		}
	}

	/**
	 * Reads the current node's forms through the API for its type (start or activity), logs the
	 * count, and leaves the comparison to printNodeInstanceForms. Other types give tool error 12
	 * and return.
	 */
	public void validateFormsThruNodeInstance(Vector formNameList, Vector formPathList) {

		NodeInstance testActivityNodeInstance	= null;
		NodeInstance testStartNodeInstance	= null;
		FormRef[] fr = null;

		try{

			if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

				testActivityNodeInstance = currentNodeInstance;

				dumpAPIName(3);
				fr = testActivityNodeInstance.getForms();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_START){

				testStartNodeInstance = currentNodeInstance;

				dumpAPIName(148);
				fr = testStartNodeInstance.getForms();
				dumpAPISuccess();

			}else{

				dumpToolError(12);
				return;
			}

			dumpCheckpoint(67,fr.length);

			printNodeInstanceForms(currentNodeInstance,fr,formNameList, formPathList);

			dumpCheckpoint(19);

		} catch (ModelException mie) {

			Log.printIFlowError(mie);

		}catch (Exception e) {

			dumpToolError(7, "validateFormsThruNodeInstance", e);

		}

	}

	/**
	 * Compares a node's forms with the expected name and path lists, ignoring case.
	 */
	public void printNodeInstanceForms(NodeInstance nInstance, FormRef[] fr, Vector formNameList, Vector formPathList){

		try{

			String name = "";
			String path = "";

			// Equal counts score one pass. Each actual form then scores two passes when one
			// expected pair matches both its name and path, and nothing otherwise. Two forms, both
			// matched, give 1 + 4 = 5 passes.
			if(fr.length == formNameList.size()){

				counterPass++;

				for(int i = 0 ; i < fr.length ; i++){

					for(int j = 0 ; j < formNameList.size() ; j++ ){

						dumpAPIName(57);
						name = fr[i].getName();
						dumpAPISuccess();

						dumpAPIName(58);
						path  = fr[i].getPath();
						dumpAPISuccess();

						if(name.equalsIgnoreCase((String)formNameList.elementAt(j)) && path.equalsIgnoreCase((String)formPathList.elementAt(j))){

							dumpSuccess(68, name);
							dumpSuccess(139, path);
							counterPass++;
							counterPass++;
							break;
						}
					}
	    		}

			}else{

				// On a count mismatch, name and path are still empty strings, so the failure entry
				// carries no form details.
				dumpFailure(68, name, path);
				counterFail++;
			}

			dumpCheckpoint(19);

		} catch (Exception e) {

    		dumpToolError(7, "printNodeInstanceForms", e);

    	}
	}

	/**
	 * Adds data items by index-paired name, type and value. A single triple goes through
	 * addDataItem. Any other count builds DataItem objects and replaces the instance's items with
	 * setDataItems.
	 */
	public void addDataItems(Vector dataItemName, Vector dataItemType, Vector dataItemValue) {

		try{

			// Read first, so a missing instance fails before anything is added.
			long pid = processInstance.getId();


			if(dataItemName.size() == 1){

				String dName = (String)dataItemName.elementAt(0);
				String dType = (String)dataItemType.elementAt(0);
				String dValue = (String)dataItemValue.elementAt(0);

				dumpAPIName(84);
		        processInstance.addDataItem(dName, dType, dValue);
		        dumpAPISuccess();

		        dumpCheckpoint(69, dName, dType, dValue, pid);

			}else{

				DataItem[] di = new DataItem[dataItemName.size()];

				for(int i=0;i<dataItemName.size();i++){

					String dName = (String)dataItemName.elementAt(i);
					String dType = (String)dataItemType.elementAt(i);
					String dValue = (String)dataItemValue.elementAt(i);

					dumpAPIName(184);
				    di[i] = WFObjectFactory.getDataItem(dName, dType, dValue);
				    dumpAPISuccess();

				    dumpCheckpoint(69, dName, dType, dValue, pid);
				    }

				dumpAPIName(137);
				processInstance.setDataItems(di);
				dumpAPISuccess();
				}

				dumpCheckpoint(19);

			} catch (ModelException mie) {

				Log.printIFlowError(mie);

			} catch (Exception e) {
				dumpToolError(7, "addDataItems", e);

			}
	  }

	public void removeDataItem(String dataItemName){

		try {

			long pid = processInstance.getId();

			dumpAPIName(130);
			processInstance.removeDataItem(dataItemName);
	        dumpAPISuccess();

    		dumpCheckpoint(70, dataItemName, pid);

    		dumpCheckpoint(19);

		} catch (ModelException mie) {

			Log.printIFlowError(mie);

		} catch (Exception e) {

			dumpToolError(7, "removeDataItem", e);

	    }
	}

	/**
	 * Sets each value with its own single-entry Properties and its own server call, so values
	 * before a failing entry stay set. The values are logged only after every call has succeeded.
	 */
	public void setDataItemValues(Vector dataItemName, Vector dataItemValue){

		try{

			long pid = processInstance.getId();

			for(int i = 0 ; i < dataItemName.size() ; i++){

        		Properties pro = new Properties();
        		// Properties rejects a null key or value with NullPointerException, which is
        		// reported as tool error 7.
        		pro.put(dataItemName.elementAt(i),dataItemValue.elementAt(i));

        		dumpAPIName(136);
        		processInstance.setDataItemValues(pro);
        		dumpAPISuccess();
        	    }

			for(int i = 0 ; i < dataItemName.size() ; i++){

				String dvalue = (String)dataItemValue.elementAt(i);
				String dName = (String)dataItemName.elementAt(i);

				dumpCheckpoint(71, dvalue, dName, pid);
				}

			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		} catch (Exception e) {

			dumpToolError(7, "setDataItemValues", e);
		}
	}


    /**
     * Writes through the bound process instance, not through the work item, and differs from
     * setDataItemValues only in using checkpoint 72.
     */
    public void setDataItemValuesThruWorkItem(Vector dataItemName, Vector dataItemValue){

    	try{

    		long pid = processInstance.getId();
    		for(int i = 0 ; i < dataItemName.size() ; i++){

    		    Properties pro = new Properties();
    			pro.put(dataItemName.elementAt(i),dataItemValue.elementAt(i));

    			dumpAPIName(136);
    			processInstance.setDataItemValues(pro);
    			dumpAPISuccess();
			    }

            for(int i = 0 ; i < dataItemName.size() ; i++){

	        	String dvalue = (String)dataItemValue.elementAt(i);
	        	String dName = (String)dataItemName.elementAt(i);

	        	dumpCheckpoint(72, dvalue, dName, pid);
				}

    		dumpCheckpoint(19);

    	} catch (ModelException wfse) {

    		Log.printIFlowError(wfse);

    	} catch (Exception e) {

    		dumpToolError(7, "setDataItemValuesThruWorkItem", e);

    	}
	}

	/**
	 * Compares the item's type ignoring case, so "long" matches "LONG".
	 */
	public void validateDataItemType(String dataItemName, String dataItemType){

        try {

	        dumpAPIName(97);
	        String type = processInstance.getDataItem(dataItemName).getType();
	        dumpAPISuccess();
	        if(type.equalsIgnoreCase(dataItemType)){

        	   	counterPass++;
                dumpSuccess(73, dataItemType, dataItemName);

            }else{

        	  	counterFail++;
        	   	dumpFailure(73, dataItemType, dataItemName);
        	}

            dumpCheckpoint(19);

        } catch (Exception e) {

        	dumpToolError(7, "validateDataItemType", e);
        }
	}

	/**
	 * For each expected name, searches the data items of the work item's process instance and
	 * compares the stored value with the expected one.
	 */
	public void validateDataItemValuesThruWorkItem(Vector dataItemName, Vector dataItemValue){

		try{

			String dName = "";
	        Object dValue= "";

	        dumpAPIName(211);
	        DataItem[] setDataItems = currentWorkItem.getProcessInstance().getDataItems();
	        dumpAPISuccess();

	        boolean found;
	        int j;
	        for(int i=0;i<dataItemName.size();i++){

	        	    found =false;
	        	    dumpAPIName(42);
	        	    // On a match the break leaves j at that item, and the value read below depends
	        	    // on it.
	        	    for(j=0;j<setDataItems.length;j++){

	    	    	     dName = setDataItems[j].getName();
	    	    	     found = ((String)dataItemName.elementAt(i)).equals(dName);
	    	    	     if(found){

	    	    	        break;
	    	    	     }
	    	       }

	        	    dumpAPISuccess();

	        	    if(found){

	        	    	dumpAPIName(43);
	        	    	String s = setDataItems[j].getValue();
	        	    	dumpAPISuccess();
	        	    // The expected element is the receiver, compared with equals against the
	        	    // server's string.
	        	    if(dataItemValue.elementAt(i).equals(s)){

	        	    	dumpSuccess(74,dName,s);
	        	    	counterPass++;

	        	    }else{

	        	        dumpFailure(74,dName,s);
	        	    	counterFail++;
	        	  		}

	        	    }else{

	        	    	 // With no match, the failure is logged with the last name inspected and
	        	    	 // an empty value. For items [x, y] and expected "z", it logs "y" and "".
	        	    	 // dName is "" only if nothing has been inspected yet.
	        	    	 dumpFailure(74,dName,(String)dValue);
     	    	    	 counterFail++;
	        	        }
	               }

		           dumpCheckpoint(19);

			 } catch (Exception e) {
			    dumpToolError(7, "validateDataItemValuesThruWorkItem", e);

			 }
	 }

	//Finds the work item of the named node instance and makes it the current work item
	public void setCurrentWorkitem(String workItemName) throws Exception {

		// Starts as the node found by name and is replaced by the node returned from the wait
		// while that node is still initial.
		NodeInstance targetNodeInstance = null;
		// The work item is requested for the logged-in user, read from the static user name at
		// call time.
		String assigneeName = _userName;
		WorkItem targetWorkItem = null;

		try	{

			dumpAPIName(106);
			NodeInstance[] ni = processInstance.getMemberNodeInstances();
			dumpAPISuccess();

			dumpCheckpoint(13, ni.length);
			targetNodeInstance = retriveNodeInstance(workItemName);

		    if(targetNodeInstance == null) {

		    	dumpToolError(10, workItemName);
		    	return;
		    }

		    // An initial node is waited for through the mutex. A null result means the wait timed
		    // out, and exitProcessEnactor then throws an Exception, which is logged and rethrown.
		    if(targetNodeInstance.getState() == NodeInstance.STATE_INITIAL) {

	    		dumpCheckpoint(15, targetNodeInstance.getNodeInstanceId(), "STATE_INITIAL");
	    		dumpCheckpoint(16);
	    		targetNodeInstance = this._processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,targetNodeInstance.getNodeInstanceId());

		    	if (targetNodeInstance == null) {


		    		dumpCheckpoint(118);
			    	exitProcessEnactor(false);
			    }
		    }

	    	// Only a running node yields a work item. A completed node gives tool error 13, and
	    	// any other state does nothing. In both cases currentWorkItem keeps its previous
	    	// value.
	    	if(targetNodeInstance.getState() == NodeInstance.STATE_RUNNING) {

	    		dumpCheckpoint(15, targetNodeInstance.getName() ,"STATE_RUNNING");
	    		dumpCheckpoint(14, targetNodeInstance.getName(), targetNodeInstance.getNodeInstanceId());

				dumpAPIName(194);
	    		int icount = 0;

				// Retry once after a short pause if the work item is not available yet
				for(;;) {

			 		icount++;

			 		try	{

			 			targetWorkItem = WFObjectFactory.getWorkItem(assigneeName, targetNodeInstance.getNodeInstanceId(),_wfSession);

			 		} catch(Exception wre) {

			 			if(wre instanceof ModelException)
			 			Log.printIFlowError((ModelException) wre);

			 			// There are two attempts in all, with a 2000 ms sleep after the first
			 			// failure. A second failure is rethrown: an ordinary exception then
			 			// reaches the caller, while a ModelException is only logged by the outer
			 			// catch.
			 			if(icount >= 2)
							throw wre;

			 			try	{

			 				Thread.sleep(2000);

			   			} catch (Exception ie) {

			   			}

			 			continue;
					}

			 		break;
	    		}

		    	dumpAPISuccess();
		    	currentWorkItem = targetWorkItem;

		    	long wid;
		    	dumpAPIName(216);
				wid = currentWorkItem.getId();
		    	dumpAPISuccess();

				dumpAPIName(258);
				// The node instance is renamed to workItemName before its name is read back
				// through the work item.
				currentWorkItem.getNodeInstance().setName(workItemName);
                dumpAPISuccess();

		    	String wName;
		    	dumpAPIName(218);
				wName = currentWorkItem.getName();
		    	dumpAPISuccess();


				dumpAPIName(210);
	    		long time = currentWorkItem.getCreationTime();
                dumpAPISuccess();

	    		Date date = new Date(time);
                MessageFormat info = new MessageFormat("{0,date} {1,time}");
                Object arg[] = { date, date };
                String s = info.format(arg);
				// The creation time uses the same date-then-time format as createProcess.
				dumpCheckpoint(167, wid, s);

				boolean yes = false;

		    	dumpAPIName(206);
		    	yes = (currentWorkItem.getId())==(currentWorkItem.getId());
		    	dumpAPISuccess();

		    	if(yes) {

		    		dumpSuccess(75,wName);
		    		counterPass++;

		    	}else{

		    		dumpFailure(75,wName);
		    		counterFail++;
		    	}

		    	dumpAPIName(253);
				// This equals overload takes a node instance id and an assignee, and compares the
				// work item against that pair.
				yes = currentWorkItem.equals(targetWorkItem.getNodeInstanceId(), currentWorkItem.getAssignee());
		    	dumpAPISuccess();

		    	if(yes) {

		    		dumpSuccess(75,wName);
		    		counterPass++;

		    	}else{

		    		dumpFailure(75,wName);
		    		counterFail++;
		    	}

		    	// The work item's name must equal the requested name exactly.
		    	if(wName.equals(workItemName)){

	        		dumpSuccess(75,wName);
	        		counterPass++;

		    	}else{

		    		dumpFailure(75,wName);
		    		counterFail++;
		    	}

		    	dumpAPIName(216);
				long twid = targetWorkItem.getId();
		    	dumpAPISuccess();

		    	if(twid == wid){

		    		dumpSuccess(140,targetWorkItem.getName());
		    		counterPass++;

		    	}else{

		    		dumpFailure(140,targetWorkItem.getName());
		    		counterFail++;
		    	}

	   		} else if(targetNodeInstance.getState() == NodeInstance.STATE_COMPLETED) {

	   			dumpToolError(13);

	   		}

	    	dumpCheckpoint(19);

		} catch (ModelException me) {

			Log.printIFlowError(me);
	    }catch (Exception e) {

	 	    dumpToolError(7, "setCurrentWorkitem", e);
	 	    throw e;

	    }
	}

        /**
         * Applies ACCEPT, DECLINE or REASSIGN, matched in exact case, to the current work item.
         * REASSIGN sends `to` as a one-element assignee array. An unknown action gives tool error
         * 14, yet checkpoint 76 is still written.
         */
        public void actOnWorkitem(String action, String to) {

		long wid;

	   	try {

	   		if(currentWorkItem == null) {

	   			dumpToolError(30);

	      	} else	{

	   			wid = currentWorkItem.getId();

	   			if(action.equals("ACCEPT")) {

	   				dumpAPIName(202);
	   				currentWorkItem.accept();
	   				dumpAPISuccess();

   		      	}else if(action.equals("DECLINE")) {

   		      		dumpAPIName(205);
	   		      	currentWorkItem.decline();
	   		      	dumpAPISuccess();

		      	}else if(action.equals("REASSIGN")) {

		      		String[] newAssignee;
		      		newAssignee = new String[1];
			       	newAssignee[0] = to;

			       	dumpAPIName(236);
			       	currentWorkItem.reassignTo(newAssignee);
			       	dumpAPISuccess();

		     	}else{

		     		dumpToolError(14);
		     	}

			    dumpCheckpoint(76, action, wid);
			    dumpCheckpoint(19);
	   		}

		} catch (ModelException me) {

			Log.printIFlowError(me);

	    } catch (Exception e) {

	 	    dumpToolError(7, "actOnWorkitem", e);
        }

	}

	/**
	 * Makes the trimmed choice on the current work item, then pauses before logging.
	 */
	public void makeChoiceOnWorkitem(String choice){

		try	{

		    long wid;

			if(currentWorkItem == null) {

		   		dumpToolError(31);

			} else {

			 	wid = currentWorkItem.getId();

			 	dumpAPIName(235);
			 	currentWorkItem.makeChoice(choice.trim());
			 	dumpAPISuccess();

			 	// waitSecond reads its argument as minutes, so "0.1" pauses 0.1 × 60 × 1000 = 6000
			 	// ms.
			 	this.waitSecond("0.1");

			 	dumpCheckpoint(77, choice, wid);
			 	dumpCheckpoint(19);
			}

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		}catch (Exception e) {

	 		dumpToolError(7, "makeChoiceOnWorkitem", e);

	 	}
	}

	/**
	 * The assignee must equal the expected name exactly.
	 */
	public void validateAssignee(String givenAssignee) {

		try {

			long wid = currentWorkItem.getId();

			dumpAPIName(207);
		 	String setAssignee = currentWorkItem.getAssignee();
		 	dumpAPISuccess();

		 	if(setAssignee.equals(givenAssignee)) {

				dumpSuccess(78, givenAssignee, wid);
				counterPass++;

			}else{

				dumpFailure(78, givenAssignee, wid);
				counterFail++;
			}

		 	dumpCheckpoint(19);

		} catch (Exception e) {

			dumpToolError(7, "validateAssignee", e);
		}
	}

	/**
	 * Each actual owner passes if it is among the expected names. Expected names that the work
	 * item lacks write nothing.
	 */
	public void validateOwners(Vector givenOwnerNames){

		try {

			long wid = currentWorkItem.getId();

			dumpAPIName(229);
			String[] setOwnerList = currentWorkItem.getProcessInstanceOwners();
			dumpAPISuccess();

		 	for(int i = 0 ; i < setOwnerList.length ; i++ ){

		 		if(givenOwnerNames.contains(setOwnerList[i])){

		 			String sname = setOwnerList[i];
		 			dumpSuccess(79,sname,wid);
		 			counterPass++;

		 		}else{

		 			String sname = setOwnerList[i];
		 			dumpFailure(79,sname,wid);
		 			counterFail++;
		 		}
		 	}
		 	dumpCheckpoint(19);

		} catch (Exception e) {

			dumpToolError(7, "validateOwners", e);

		}
	}

	/**
	 * The initiator is compared ignoring case.
	 */
	public void validateWorkItemInitiator(String givenInitiator){

		try{

			 long wid = currentWorkItem.getId();

			 dumpAPIName(217);
			 String initiator = currentWorkItem.getProcessInstance().getInitiator();
			 dumpAPISuccess();

			 if(initiator.equalsIgnoreCase(givenInitiator)){

	 			 dumpSuccess(80, givenInitiator, wid);
				 counterPass++;

		     }else{

				 dumpFailure(80, givenInitiator, wid);
				 counterFail++;
			 }
			 dumpCheckpoint(19);

		 } catch (Exception e) {

			 dumpToolError(7, "validateWorkItemInitiator", e);
		 }

	}

	/**
	 * The name lookup only reports tool error 10 when the node is missing. The comparison is
	 * between the node instance id reported by the work item and the id of the node instance it
	 * returns.
	 */
	public void validateWorkItemNodeInstance(String nodeName) {

		NodeInstance testNodeInstance = null;

		try {

			testNodeInstance = retriveNodeInstance(nodeName);

			if(testNodeInstance == null) {

				dumpToolError(10);
			}

			dumpAPIName(220);
			long nid = currentWorkItem.getNodeInstanceId();
			dumpAPISuccess();

			dumpAPIName(219);
			if(currentWorkItem.getNodeInstance().getNodeInstanceId() == nid){

				dumpAPISuccess();
				dumpSuccess(81);
				counterPass++;

		 	}else {

		 		dumpFailure(81);
		 		counterFail++;
		 	}

			dumpCheckpoint(19);

		}catch (Exception e) {

			dumpToolError(7, "validateWorkItemNodeInstance", e);
		}
	}

	public void validateWorkItemState(String givenState) {

		// The position is the work item state plus one: -1 is STATE_COMPLETED, 3 STATE_ACTIVE, 5
		// STATE_ASSIGNED, 8 STATE_ACCEPTED, 12 STATE_WAITING_FOR_SUB_PROCESS. The "" entries fill
		// unused codes.
		String[] possibleStates= {"STATE_COMPLETED", "", "", "", "STATE_ACTIVE", "STATE_DEACTIVE", "STATE_ASSIGNED",
								  "STATE_DECLINED", "STATE_UNASSIGNED", "STATE_ACCEPTED", "", "", "STATE_WAITING_FOR_PROCESS",
								  "STATE_WAITING_FOR_SUB_PROCESS"};

		try {

			long wid = currentWorkItem.getId();
			String wName = currentWorkItem.getName();

			dumpAPIName(232);
			int actualState = currentWorkItem.getState();
			dumpAPISuccess();

			// Matching is case-sensitive. A state outside -1..12 indexes past the table and is
			// reported as tool error 7.
			if (possibleStates[actualState+1].equals(givenState)) {

				dumpSuccess(82, givenState, wName, wid);
				counterPass++;

			}else {

				dumpFailure(82,givenState, wName, wid);
				counterFail++;
			}

			dumpCheckpoint(19);

		}catch (Exception e) {

			dumpToolError(7, "validateWorkItemState", e);
		}
	}

	/**
	 * Passes if the choice is among the work item's choices, ignoring case.
	 */
	public void validateWorkItemChoices(String choice) {

		boolean flag = false;

		try{

			long wid = currentWorkItem.getId();

			dumpAPIName(209);
			String[] validChoices = currentWorkItem.getChoices();
			dumpAPISuccess();

			for(int i = 0 ; i < validChoices.length ; i++ ){

				if (choice.equalsIgnoreCase(validChoices[i]) ){

					flag = true;
					break;
				}
			}

			if (flag){

				dumpSuccess(83, choice, wid);
				counterPass++;

			}else{

				dumpFailure(83, choice, wid);
				counterFail++;
			}

			dumpCheckpoint(19);

		} catch (Exception e) {

			dumpToolError(7, "validateWorkItemChoices", e);
		}
	}

	/**
	 * Adds a node instance of the named type at the given position; only an activity node also
	 * receives the role.
	 */
	public void addNodeInstance(String nodeName, String nodeType, int posX, int posY, String role) {

		NodeInstance testNodeInstance = null;
		// The array position is the type code: TYPE_START 0, TYPE_EXIT 1, TYPE_ACTIVITY 2,
		// TYPE_AND 4, TYPE_DELAY 8, TYPE_CHAINED_PROCESS 9. The "" entry fills code 3, and names
		// match ignoring case.
		String[] possibleNodeTypes =  {"TYPE_START", "TYPE_EXIT", "TYPE_ACTIVITY","", "TYPE_AND", "TYPE_CONDITON",
									   "TYPE_OR", "TYPE_SUB_PROCESS", "TYPE_DELAY", "TYPE_CHAINED_PROCESS"};
		String retrivedRole = null;
		int type = -1;

		// A name already present is rejected with tool error 15 before any other check.
		testNodeInstance = retriveNodeInstance(nodeName);

		if (testNodeInstance != null) {

		 	dumpToolError(15);
		 	return;
		}

		for(int i = 0 ; i < possibleNodeTypes.length; i++ ){

			if (nodeType.equalsIgnoreCase(possibleNodeTypes[i])){

				type = i;
				break;
			}
		}

		if (type == -1){

			dumpToolError(16);
			return;
		}

		try	{

			// The role must be one of the directory's user groups, ignoring case. It is required
			// for every type, although only activities use it, and the directory's spelling is
			// what gets set.
			String[] possibleRoles = directoryServices.getUserGroups();

			for(int i = 0 ; i < possibleRoles.length; i++ ){

				if (role.equalsIgnoreCase(possibleRoles[i]) ) {

					retrivedRole = possibleRoles[i];
					break;
				}
			}

			if(retrivedRole == null) {

				dumpToolError(17);
				return;
			}

			dumpAPIName(86);
			testNodeInstance = processInstance.addNodeInstance(nodeName,type);
			dumpAPISuccess();

			testNodeInstance.setPosition(new Point(posX,posY));

			if(testNodeInstance.getType() == Node.TYPE_ACTIVITY) {

				testNodeInstance.setRole(retrivedRole);
			}

			dumpCheckpoint(84, nodeName, nodeType);
			dumpCheckpoint(19);


		} catch (ModelException mie) {

			Log.printIFlowError(mie);

		}catch (Exception e) {

			dumpToolError(7, "addNodeInstance", e);
		}
	}

	/**
	 * Removes the node found by name, using its instance id. An unknown name gives tool error 10.
	 */
	public void removeNodeInstance(String nodeName){

		NodeInstance testNodeInstance = null;

		testNodeInstance = retriveNodeInstance(nodeName);
		long niId = 0;

		if(testNodeInstance == null) {

			dumpToolError(10, nodeName);
			return;
		}

		try {

			dumpAPIName(64);
			niId = testNodeInstance.getNodeInstanceId();
			dumpAPISuccess();

			dumpAPIName(132);
			processInstance.removeNodeInstance(niId);
			dumpAPISuccess();

			dumpCheckpoint(85, nodeName);
			dumpCheckpoint(19);

		} catch (ModelException mie) {

			Log.printIFlowError(mie);

		} catch (Exception e) {

			dumpToolError(7, "removeNodeInstance", e);

		}
    }

	/**
	 * Clears the current node first, so an unknown name leaves it null with tool error 18. In that
	 * case currentNodeType keeps its old value.
	 */
	public void setCurrentNodeInstance(String nodeName, String nodeType){

		currentNodeInstance = null;

		currentNodeInstance = retriveNodeInstance(nodeName);
		if(currentNodeInstance == null){

			dumpToolError(18, nodeName);
			return;
		}

        currentNodeType = nodeType;
	}

	//currentNodeInstance should be set before call this method
    public void actionOnNodeInstance(String action){


        // Actions match ignoring case; anything else gives tool error 19.
        if(action.equalsIgnoreCase("ACTIVATE")){

        	activateNodeInstanceThruNodeInstance();

        }else if(action.equalsIgnoreCase("RESET")){

        	resetNodeInstanceThruNodeInstance();

        }else if(action.equalsIgnoreCase("DEACTIVATE")){

        	deactivateNodeInstanceThruNodeInstance();

        }else if(action.equalsIgnoreCase("VALIDATE_PROPERTIES")){

        	validateNodeInstanceProperties();
           }else{

        	dumpToolError(19);

           }
  }

	/**
	 * The flag is set before the lookup, and a failed lookup leaves currentNodeInstance null.
	 */
	public void activateNodeInstance(String nodeName){

		try	{

			activateNodeInstance = true;
		    currentNodeInstance = retriveNodeInstance(nodeName);

		    if(currentNodeInstance == null) {

		    	dumpToolError(10, nodeName);
				return;
			}
			dumpAPIName(81);
			// Activates the node. Through the flag, the next StartStructuralEdit then waits while
			// this node is still initial.
			currentNodeInstance.activate();

			dumpAPISuccess();
			dumpCheckpoint(86, nodeName);
			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);
		} catch (Exception e) {

			dumpToolError(7, "activateNodeInstance", e);
		}
	}

	//Uses the generic node instance API when currentNodeType is "NodeType",
	//otherwise the API of the current node instance's type
	public void activateNodeInstanceThruNodeInstance(){

       	NodeInstance testActivityNodeInstance 		= null;
       	NodeInstance testOrNodeInstance 			= null;
       	NodeInstance testChainedProcessNodeInstance = null;
	    NodeInstance testStartNodeInstance			= null;
	    NodeInstance testDelayNodeInstance			= null;
	    NodeInstance testExitNodeInstance			= null;
       	NodeInstance testSubProcessNodeInstance		= null;
       	NodeInstance testConditionNodeInstance		= null;

		// Lets the next StartStructuralEdit wait on this activation.
		activateNodeInstance = true;
		try	{

			// Every branch calls the same activate(), and only the logged API number differs by
			// type. An AND node or any unlisted type matches no branch, so nothing is activated,
			// yet checkpoint 87 is still written.
			if(currentNodeType.equals("NodeType")){

				dumpAPIName(61);
			    currentNodeInstance.activate();
			    dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_START){

				testStartNodeInstance = currentNodeInstance;

				dumpAPIName(146);
				testStartNodeInstance.activate();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

				testActivityNodeInstance = currentNodeInstance;

				dumpAPIName(1);
				testActivityNodeInstance.activate();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_OR){

				testOrNodeInstance = currentNodeInstance;

				dumpAPIName(75);
				testOrNodeInstance.activate();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_CONDITION){

				testConditionNodeInstance = currentNodeInstance;

				dumpAPIName(38);
				testConditionNodeInstance.activate();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_DELAY){

				testDelayNodeInstance = currentNodeInstance;

				dumpAPIName(46);
				testDelayNodeInstance.activate();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS){

				testChainedProcessNodeInstance = currentNodeInstance;

				dumpAPIName(32);
				testChainedProcessNodeInstance.activate();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS){

				testSubProcessNodeInstance = currentNodeInstance;

				dumpAPIName(153);
				testSubProcessNodeInstance.activate();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_EXIT){

				testExitNodeInstance = currentNodeInstance;

				dumpAPIName(53);
				testExitNodeInstance.activate();
				dumpAPISuccess();
			 }

		     dumpCheckpoint(87, currentNodeInstance.getName());
		     dumpCheckpoint(19);

		} catch (ModelException mie) {

			Log.printIFlowError(mie);

		} catch (Exception e) {

			dumpToolError(7, "activateNodeInstanceThruNodeInstance", e);

		}
	}

	/**
	 * Resets the node found by name, not the current node.
	 */
	public void resetNodeInstance(String nodeName) {

		NodeInstance testNodeInstance = null;

		try	{

			testNodeInstance = retriveNodeInstance(nodeName);

			if(testNodeInstance == null) {

				dumpToolError(10, nodeName);
				return;
		    }

			dumpAPIName(134);
			testNodeInstance.reset();
			dumpAPISuccess();

			dumpCheckpoint(88, nodeName);
			dumpCheckpoint(19);

		} catch (ModelException wfse) {

			Log.printIFlowError(wfse);

		}catch (Exception e) {

		    dumpToolError(7, "resetNodeInstance", e);
	    }
	}

	/**
	 * Resets the current node with the generic call in "NodeType" mode. Otherwise it uses the
	 * per-type call for activity, AND, delay, chained-process and sub-process nodes. Other types
	 * are not reset, but checkpoint 89 is still written.
	 */
	public void resetNodeInstanceThruNodeInstance() {

		NodeInstance testActivityNodeInstance 		= null;
		NodeInstance testDelayNodeInstance 			= null;
		NodeInstance testAndNodeInstance 			= null;
		NodeInstance testChainedProcessNodeInstance = null;
		NodeInstance testSubProcessNodeInstance 	= null;

		try	{

			if(currentNodeType.equals("NodeType")){

				dumpAPIName(72);
			    currentNodeInstance.reset();
			    dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

				testActivityNodeInstance = currentNodeInstance;

				dumpAPIName(10);
				testActivityNodeInstance.reset();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_AND){

				testAndNodeInstance = currentNodeInstance;

				dumpAPIName(14);
				testAndNodeInstance.reset();
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_DELAY){

				testDelayNodeInstance = currentNodeInstance;

				dumpAPIName(52);
				testDelayNodeInstance.reset();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS){

				testChainedProcessNodeInstance = currentNodeInstance;

				dumpAPIName(37);
				testChainedProcessNodeInstance.reset();
				dumpAPISuccess();

			 }else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS){

				testSubProcessNodeInstance = currentNodeInstance;

				dumpAPIName(160);
				testSubProcessNodeInstance.reset();
				dumpAPISuccess();

			 }

		     dumpCheckpoint(89, currentNodeInstance.getName());
		     dumpCheckpoint(19);

	           } catch (ModelException mie) {

		     Log.printIFlowError( mie );

	         } catch (Exception e) {

	        dumpToolError(7, "resetNodeInstanceThruNodeInstance", e);

	        }
 	}
	public void deactivateNodeInstanceThruNodeInstance() {
	}

	//currentNodeInstance should be set before call this method
	public void validateNodeInstanceState(String state){

	   	// The array position is the numeric node state: INITIAL 0, RUNNING 3,
	   	// WAITING_ON_SUB_PROCESS 4, COMPLETED 5, ABORTED 6, ERROR 10, SUSPENDED 11.
	   	String [] possibleStates =
		{ "INITIAL" , ""  , ""   ,
	      "RUNNING" , "WAITING_ON_SUB_PROCESS" , "COMPLETED" ,
	      "ABORTED" , ""  , ""   , "" ,
	      "ERROR" , "SUSPENDED" }
	       ;

	   	NodeInstance testAndNodeInstance 			= null;
	    NodeInstance testOrNodeInstance 			= null;
	    NodeInstance testConditionNodeInstance   = null;
	    NodeInstance testExitNodeInstance   		= null;
	    NodeInstance testDelayNodeInstance       	= null;
	    NodeInstance testStartNodeInstance 		= null;
	    NodeInstance testActivityNodeInstance 	= null;
	    NodeInstance testChainedProcessNodeInstance 	= null;
	    NodeInstance testSubProcessNodeInstance 		= null;

	 	String str = null;
	 	long retrivedState = 0;
	 	long stateFound = -1;

	 	for(int j=0; j<possibleStates.length; j++ ) {

	 		if (possibleStates[j].equals(state)) {

	 			stateFound = j;
	 			break;
	 		}
	 	}

	 	// This wait runs outside the try. When the current state differs from the expected index,
	 	// including -1 for an unknown name, it blocks for one event or the timeout before the
	 	// state is read. Exceptions here reach the caller.
	 	if(currentNodeInstance.getState() != stateFound) {

		    this._processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut, currentNodeInstance.getNodeInstanceId());
	 	}

	 	try	{

	 		// In "NodeType" mode the generic read runs, but the type chain below is a separate if
	 		// and still runs, so for listed types its label replaces "NodeInstance".
	 		if(currentNodeType.equals("NodeType")){

				dumpAPIName(67);
	 			retrivedState = currentNodeInstance.getState();
	 		    dumpAPISuccess();
	 		    str = "NodeInstance";
	 		 }

	         if(currentNodeInstance.getType() == Node.TYPE_START){

	        	 testStartNodeInstance = currentNodeInstance;

	        	 dumpAPIName(151);
	        	 retrivedState = testStartNodeInstance.getState();
	        	 dumpAPISuccess();

	        	 str = "StartNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

	        	 testActivityNodeInstance = currentNodeInstance;

	        	 dumpAPIName(6);
	     		 retrivedState = testActivityNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "ActivityNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_OR){

	        	 testOrNodeInstance = currentNodeInstance;

	        	 dumpAPIName(78);
	     		 retrivedState = testOrNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "OrNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_AND){

	        	 testAndNodeInstance = currentNodeInstance;

	        	 dumpAPIName(13);
	     		 retrivedState = testAndNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "AndNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_DELAY){

	        	 testDelayNodeInstance = currentNodeInstance;

	        	 dumpAPIName(49);
	     		 retrivedState = testDelayNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "DelayNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_CONDITION){

	        	 testConditionNodeInstance = currentNodeInstance;

	        	 dumpAPIName(41);
	     		 retrivedState = testConditionNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "ConditionNodeInstance";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS){

	        	 testChainedProcessNodeInstance = currentNodeInstance;

	        	 dumpAPIName(36);
	     		 retrivedState = testChainedProcessNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "ChainedProcess";

	             }else if(currentNodeInstance.getType() == Node.TYPE_SUB_PROCESS){

	        	 testSubProcessNodeInstance = currentNodeInstance;

	        	 dumpAPIName(157);
	     		 retrivedState = testSubProcessNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "SubProcess";

	        	 }else if(currentNodeInstance.getType() == Node.TYPE_EXIT){

	        	 testExitNodeInstance = currentNodeInstance;

	        	 dumpAPIName(56);
	     		 retrivedState = testExitNodeInstance.getState();
	        	 dumpAPISuccess();
	        	 str = "ExitNodeInstance";

	        	}

	        	if(stateFound == -1){

	        		dumpToolError(20);

	        	}else{

	        		// Expected COMPLETED (5) with state 3 fails and also logs RUNNING as the
	        		// actual state. A state above 11 indexes past the table and is reported as
	        		// tool error 7.
	        		if(stateFound == retrivedState){

	        			dumpSuccess(90, state, currentNodeInstance.getName(), str);
	        			counterPass++;

	                } else{

	                   	dumpFailure(90, state,currentNodeInstance.getName(), str);
	              	   	dumpFailure(90, possibleStates[(int)retrivedState],currentNodeInstance.getName(), str);
	              	   	counterFail++;
	    		}
	   }

     	dumpCheckpoint(19);

	      } catch (Exception e) {

             dumpToolError(7, "validateNodeInstanceState", e);

		}
        }

	/**
	 * Checks the name against a shorter table (INITIAL 0, RUNNING 3, STATE_WAITING_ON_SUB_PROCESS
	 * 4, COMPLETED 5) and logs API 257. An unknown name gives tool error 20.
	 */
	public void setNodeInstanceState(String setState1) {

	    	String [] possibleStates =
		 	{ "INITIAL" , ""  , ""   ,
	         "RUNNING" , "STATE_WAITING_ON_SUB_PROCESS" , "COMPLETED" }
	       ;
	 	int stateFound = -1;

	 	try	{

	 		for(int j=0; j<possibleStates.length; j++ ) {

	 			if (possibleStates[j].equals(setState1)){

	 				stateFound = j;
	 				break;
	 			}
	 		}

	 		if(stateFound == -1){

	 			dumpToolError(20);
	 			return;

	 		}
	 		dumpCheckpoint(19);
	 		dumpAPIName(257);
	 		dumpAPISuccess();

	        } catch (Exception e) {

	            Log.printToolError(7, "currentNodeInstance.setState", e);
		}
    }

	/**
	 * Finds the plan node whose name equals the current node's. It then checks ids and arrows in
	 * full in "NodeType" mode; otherwise it reads ids through the branch for the node's type code.
	 */
	public void validateNodeInstanceProperties(){

	  	NodeInstance testNodeInstance1 				= null;
	    NodeInstance testAndNodeInstance 			= null;
	    NodeInstance testOrNodeInstance 			= null;
	    NodeInstance testConditionNodeInstance		= null;
	    NodeInstance testExitNodeInstance 			= null;
	    NodeInstance testDelayNodeInstance 			= null;
	    NodeInstance testStartNodeInstance 			= null;
	    NodeInstance testActivityNodeInstance 		= null;
	    NodeInstance testChainedProcessNodeInstance = null;
	    NodeInstance testSubProcessNodeInstance 	= null;

	 	long nid = 0;
	 	long pid = 0;
	 	String str = " ";
    	  String nodeName = null;

	 	try	{

	 		dumpAPIName(63);
	 		nodeName = currentNodeInstance.getName();
	 		dumpAPISuccess();

	 		dumpAPIName(70);
    	  		int type = currentNodeInstance.getType();
    	  		dumpAPISuccess();

	 		Node [] nodes;
	 		ProcessInstanceImpl pii = (ProcessInstanceImpl)processInstance;
	 		Plan tempPlan = pii.getInternalPlan();
    	  		nodes = tempPlan.getNodes();
    	     	Node tempNode = null;

	 		// If no plan node matches, tempNode stays null and the next line throws, reported as
	 		// tool error 7.
	 		for(int i = 0; i < nodes.length; i++) {

		   		if(nodes[i].getName().equals(nodeName)) {

	 			    tempNode = nodes[i];
			    	break;
	 		    }
	 		}

    	dumpCheckpoint(169, tempNode.getName());
    	dumpAPIName(255);
    	// The node instance fetched for the plan node is not used further.
    	processInstance.getNodeInstance(tempNode);
    	dumpAPISuccess();


	 			if(currentNodeType.equals("NodeType")){

	 				dumpAPIName(64);
    	 			long niid = currentNodeInstance.getNodeInstanceId();
	 				dumpAPISuccess();

	        		dumpAPIName(66);
	        	    currentNodeInstance.getProcessInstance().getId();
	 				dumpAPISuccess();

	        		dumpAPIName(108);
		    		testNodeInstance1 = processInstance.getNodeInstance(niid);
	                dumpAPISuccess();

		        	dumpAPIName(62);
		    		// Fetching the node by its own id must return the same id.
		    		if(testNodeInstance1.getNodeInstanceId() == currentNodeInstance.getNodeInstanceId()){

		    			dumpSuccess(93);
		    			counterPass++;

	                }else{

	                	dumpFailure(93);
		    			counterFail++;
	                }

		    		dumpAPISuccess();

		    		dumpAPIName(65);
					// The node's process instance must equal the bound instance under equals.
					if(((Object) currentNodeInstance.getProcessInstance()).equals(processInstance)){
		    			dumpSuccess(93);
		    			counterPass++;

	            		}else{

	            		dumpFailure(93);
	            		counterFail++;
	            		}
					dumpAPISuccess();

					dumpAPIName(242);
	  	  			ArrowInstance[] nodeInArrowInstances = currentNodeInstance.getIncomingArrowInstances();
					dumpAPISuccess();

		    		dumpAPIName(243);
		  		ArrowInstance[] nodeOutArrowInstances = currentNodeInstance.getOutgoingArrowInstances();
					dumpAPISuccess();

	                dumpAPIName(100);
		    		ArrowInstance[] processInArrowInstances   = processInstance.getInArrowInstances(niid);
		    		dumpAPISuccess();

		    		dumpAPIName(110);
		    		ArrowInstance[] processOutArrowInstances  = processInstance.getOutArrowInstances(niid);
		    		dumpAPISuccess();

		    		printArrows(nodeInArrowInstances);
		    		printArrows(nodeOutArrowInstances);
		    		printArrows(processInArrowInstances);
		    		printArrows(processOutArrowInstances);

		    		// Arrow counts from the node and from the process must agree, incoming and
		    		// outgoing separately. Each comparison counts two passes or two fails.
		    		if (nodeInArrowInstances.length == processInArrowInstances.length){

		              	  	dumpSuccess(94);
		              	  	counterPass++;
		              	  	counterPass++;

		                }else{

		            		dumpFailure(94);
		            		counterFail++;
		            		counterFail++;
		            	}

		            if (nodeOutArrowInstances.length == processOutArrowInstances.length){

		              	    dumpSuccess(94);
		              	    counterPass++;
		              	    counterPass++;

		                 }else{

		              	    dumpFailure(94);
		              	    counterFail++;
		              	    counterFail++;
		                }
	        	  }
	        	  else if(type == 0){

	        		  // Type codes follow the addNodeInstance table: 0 start, 1 exit, 2 activity,
	        		  // 4 AND, 5 condition, 6 OR, 7 sub-process, 8 delay, 9 chained process.
	        		  testStartNodeInstance = currentNodeInstance;

	        			  	dumpAPIName(149);
	        		  	nid = testStartNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        			  	dumpAPIName(150);
	        		  	pid = testStartNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "StartNodeInstance";

	        		  }else if(type == 2){

	        		  testActivityNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(4);
	        		  	nid = testActivityNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(5);
	        		  	pid = testActivityNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "ActivityNodeInstance";

	        		  }else if(type == 6){

	        		  testOrNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(76);
	        		  	nid = testOrNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(77);
	        		  	pid = testOrNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "OrNodeInstance";

	        		  }else if(type == 4){

	        		  testAndNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(11);
	        		  	nid = testAndNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(12);
	        		  	pid = testAndNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "AndNodeInstance";

	        		  }else if(type == 8){

	        		  testDelayNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(47);
	        		  	nid = testDelayNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(48);
	        		  	pid = testDelayNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "DelayNodeInstance";

	        		  }else if(type == 5){

	        		  testConditionNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(39);
	        		  	nid = testConditionNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(40);
	        		  	pid = testConditionNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "ConditionNodeInstance";

	        		  }else if(type == 9){

	        		  testChainedProcessNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(34);
	        		  	nid = testChainedProcessNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();
	        		  	str = "ChainedProcessNodeInstance";

	                   }else if(type == 7){

	        		  testSubProcessNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(155);
	        		  	nid = testSubProcessNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();
	        		  	str = "SubProcessNodeInstance";

	        		  }else if(type == 1){

	        		  testExitNodeInstance = currentNodeInstance;

	        		  	dumpAPIName(54);
	        		  	nid = testExitNodeInstance.getNodeInstanceId();
	        		  	dumpAPISuccess();

	        		  	dumpAPIName(55);
	        		  	pid = testExitNodeInstance.getProcessInstance().getId();
	        		  	dumpAPISuccess();
	        		  	str = "ExitNodeInstance";

	                	}

		     		// The chained-process and sub-process branches read no process id, so pid
		     		// stays 0 here. In "NodeType" mode both nid and pid stay 0, because the type
		     		// chain is skipped.
		     		dumpCheckpoint(92, nid, pid );
		     		dumpCheckpoint(19);

	     	 } catch (ModelException me) {

		     	Log.printIFlowError( me);

	 	       }catch (Exception e) {

	 	            dumpToolError(7, "validateNodeInstanceProperties", e);
	 	       }
	   }

	/**
	 * Builds a timer definition of the given type and stores its interval and every mail or script
	 * value as data items on the instance. It then registers the timer with the instance.
	 */
	public void addTimer(String timerName, String description, String timerInterval, String timerType,  //Relative - 0, Absolute - 1, Periodic - 2
						 String sendMailType, String mailFrom, String mailTo, String mailCc, String mailBcc, String mailSubject, String mailBody,
						 String scriptType, String script)  {
		int tType = 0;
		TimerDef td = null;
		DataItemRef di = null;
		TimerAction ta = null;

		try {

			// RELATIVE, ABSOLUTE and PERIODIC map, ignoring case, to 0, 1 and 2. Any other value
			// gives tool error 21 before anything is created.
			if(timerType.equalsIgnoreCase("ABSOLUTE")){

				tType = 1;

			}else if(timerType.equalsIgnoreCase("PERIODIC")){

				tType = 2;

			}else if(timerType.equalsIgnoreCase("RELATIVE")){

				tType = 0;

			}else{

				dumpToolError(21);
				return;
			}

			dumpAPIName(191);
			td = WFObjectFactory.getTimerDef(tType);
			dumpAPISuccess();

			dumpAPIName(172);
			td.setName(timerName);
			dumpAPISuccess();

			dumpAPIName(171);
			td.setDescription(description);
			dumpAPISuccess();

			dumpAPIName(84);
			// The interval becomes a LONG data item named after the timer, and the definition
			// refers to it by name. This item stays on the instance even if a later step fails.
			di = processInstance.addDataItem(timerName, "LONG", timerInterval);
			dumpAPISuccess();

			dumpAPIName(174);
			td.setTime(di.getName());
			dumpAPISuccess();

			// sendMailType must be non-null; a null value throws here, after the interval item
			// already exists.
			if(sendMailType.equalsIgnoreCase("SENDMAIL")){

				dumpAPIName(190);
				ta = WFObjectFactory.getTimerAction();
				dumpAPISuccess();

				dumpAPIName(167);
				ta.setType(1);
				dumpAPISuccess();
				if (mailFrom != null){

					dumpAPIName(84);
					// Each mail part gets its own STRING item named with the timer name plus a
					// suffix, so timer "T1" stores its recipient in "T1To". Null parts are
					// skipped.
					di = processInstance.addDataItem(timerName+"From","STRING",mailFrom);
					dumpAPISuccess();

					dumpAPIName(164);
					ta.setSendMailActionFrom(di.getName());
					dumpAPISuccess();

				}
				if(mailTo != null){

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"To","STRING",mailTo);
					dumpAPISuccess();

					dumpAPIName(166);
					ta.setSendMailActionTo(di.getName());
					dumpAPISuccess();

				}
				if(mailCc != null){

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"Cc","STRING",mailCc);
					dumpAPISuccess();

					dumpAPIName(163);
					ta.setSendMailActionCc(di.getName());
					dumpAPISuccess();

				}
				if(mailBcc != null){

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"Bcc","STRING",mailBcc);
					dumpAPISuccess();

					dumpAPIName(161);
					ta.setSendMailActionBcc(di.getName());
					dumpAPISuccess();

				}
				if(mailSubject != null){

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"Subject","STRING",mailSubject);
					dumpAPISuccess();

					dumpAPIName(164);
					ta.setSendMailActionSubject(di.getName());
					dumpAPISuccess();

				}
				if(mailBody != null){

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"Body","STRING",mailBody);
					dumpAPISuccess();

					dumpAPIName(162);
					ta.setSendMailActionBody(di.getName());
					dumpAPISuccess();

				}
				dumpAPIName(168);
				td.addTimerAction(ta);
				dumpAPISuccess();
			}if(scriptType != null && scriptType.equalsIgnoreCase("SCRIPT")){

				// The script action does not depend on the mail action, so a timer can carry both.
				// The action is added to the definition before its script item is attached.
				dumpAPIName(190);
				ta = WFObjectFactory.getTimerAction();
				dumpAPISuccess();

				dumpAPIName(167);
				ta.setType(2);
				dumpAPISuccess();

				dumpAPIName(168);
				td.addTimerAction(ta);
				dumpAPISuccess();

				if (script != null) {

					dumpAPIName(84);
					di = processInstance.addDataItem(timerName+"Script","STRING",script);
					dumpAPISuccess();

					dumpAPIName(173);
					ta.setScriptAction(di.getName());
					dumpAPISuccess();
				}
			}

			dumpAPIName(88);
			// The timer is added to the instance only after all its items and actions are built.
			processInstance.addTimer(td);
			dumpAPISuccess();

			dumpCheckpoint(96, timerName);
			dumpCheckpoint(19);

		 } catch (ModelException me) {
			Log.printIFlowError( me );

		} catch (Exception e) {
			dumpToolError(7, "addTimer", e);

		}
	}

	/**
	 * Removes the first timer definition whose name matches exactly. No match gives tool error 22.
	 */
	public void removeTimer (String timerName) {

		TimerDef removeTimer = null;

		try	{

			dumpAPIName(123);
			TimerDef[] td = processInstance.getTimers();
			dumpAPISuccess();

			for(int i = 0; i < td.length; i++) {

				dumpAPIName(175);
				String name = td[i].getName();
				dumpAPISuccess();

				if(name.equals(timerName)) {

					removeTimer = td[i];
					break;
				}
			}

			if(removeTimer == null) {

				dumpToolError(22);
			    return;
			}

			dumpAPIName(133);
			processInstance.removeTimer(removeTimer);
			dumpAPISuccess();

			dumpCheckpoint(97, removeTimer.getName(), removeTimer.getId());

			dumpCheckpoint(19);

		} catch (ModelException me) {

			Log.printIFlowError( me );

		}catch (Exception e) {

			dumpToolError(7, "removeTimer", e);

		}
	}

	/**
	 * Finds the current node's timer status by exact name and removes it by timer instance id. It
	 * uses the generic call in "NodeType" mode, otherwise the activity or delay call. For other
	 * types nothing is removed, yet the separator is written.
	 */
	public void removeTimerThruNodeInstance(String timerName) {

		NodeInstance testActivityNodeInstance = null;
		NodeInstance testDelayNodeInstance = null;
		TimerStatus testTimerStatus = null;

		try	{

			dumpAPIName(68);
			TimerStatus[] ts = currentNodeInstance.getStatusOfTimers();
			dumpAPISuccess();

			for(int i = 0; i < ts.length; i++) {

				dumpAPIName(182);
				String name = ts[i].getTimerName();
				dumpAPISuccess();

				if(name.equals(timerName)) {

					testTimerStatus = ts[i];
					break;
				}
		  	}

			if(testTimerStatus == null) {

				dumpToolError(22);
				return;
			}

			dumpAPIName(181);
			long timerId = testTimerStatus.getTimerInstanceID();
			dumpAPISuccess();

			dumpCheckpoint(98,testTimerStatus.getTimerName(), timerId);

			if(currentNodeType.equals("NodeType")){

				dumpAPIName(71);
				currentNodeInstance.removeTimer(timerId);
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_ACTIVITY){

				testActivityNodeInstance = currentNodeInstance;

				dumpAPIName(9);
				testActivityNodeInstance.removeTimer(timerId);
				dumpAPISuccess();

			}else if(currentNodeInstance.getType() == Node.TYPE_DELAY ){

				testDelayNodeInstance = currentNodeInstance;

				dumpAPIName(51);
				testDelayNodeInstance.removeTimer(timerId);
				dumpAPISuccess();
			}

			dumpCheckpoint(19);

		}catch (ModelException me) {

			Log.printIFlowError( me );

		}catch (Exception e) {

			dumpToolError(7, "removeTimerthruNodeInstance", e);

		}
	}

	/**
	 * Removes a running timer by its instance id, found by name among the instance's timer
	 * statuses.
	 */
	public void removeTimerInstance(String timerName) {

		TimerStatus[] ts = null;
		TimerStatus removeTimerStatus = null;
		long timerInstanceId = 0;

		try	{

			dumpAPIName(120);
			ts = processInstance.getStatusOfTimers();
			dumpAPISuccess();

			// Result discarded.
			processInstance.getTimers();

			// With no timers, checkpoint 170 is written and the method returns without the
			// separator.
			if(ts.length < 1) {

				dumpCheckpoint(170);
				return;
			}

			dumpCheckpoint(99, ts.length);

			for(int i = 0; i < ts.length ; i++) {

				dumpAPIName(182);
				String name = ts[i].getTimerName();
				dumpAPISuccess();

				if(name.equals(timerName)){

					removeTimerStatus = ts[i];
					break;
				}
			}

			if(removeTimerStatus == null) {

				dumpToolError(22);
				return;

			}

			dumpAPIName(181);
			timerInstanceId = removeTimerStatus.getTimerInstanceID();
			dumpAPISuccess();

			dumpAPIName(254);
			processInstance.removeTimer(timerInstanceId);
			dumpAPISuccess();

			dumpCheckpoint(100, removeTimerStatus.getTimerName(),timerInstanceId);

			dumpCheckpoint(19);

		}catch (ModelException me) {

			Log.printIFlowError( me );

		}catch (Exception e) {

			dumpToolError(7, "removeTimerInstance", e);

		}
	}


	/**
	 * Logs the counts of timer statuses and definitions, then checks the named timers.
	 */
	public void validateTimers(Vector timerList) {


		TimerDef testTimerDef = null;
		long timerDefId = 0;

		try	{

			dumpAPIName(123);
			TimerDef[]   timerDefs = processInstance.getTimers();
			dumpAPISuccess();

			dumpAPIName(120);
			TimerStatus[] timerStatus = processInstance.getStatusOfTimers();
			dumpAPISuccess();

			dumpCheckpoint(99, timerStatus.length);
			dumpCheckpoint(101,timerDefs.length);

			// With one name: finds its definition, fetches it again by id and compares names
			// (102). It then scores 103 as two passes when found or one fail when not, and logs
			// the matching status. A found timer adds 3 passes.
			if(timerList.size() == 1) {

				//Checking TimerDef
				for(int i = 0; i < timerDefs.length; i++) {

					if(timerDefs[i].getName().equals((String)timerList.elementAt(0))) {

						testTimerDef = timerDefs[i];
										break;
					}
							}

				if(testTimerDef != null) {

					dumpAPIName(169);
					timerDefId = testTimerDef.getId();
					dumpAPISuccess();

					dumpAPIName(122);
					testTimerDef = processInstance.getTimer(timerDefId);
					dumpAPISuccess();

				 	dumpAPIName(170);
					String name = testTimerDef.getName();
					dumpAPISuccess();

					if(name.equals((String)timerList.elementAt(0))) {

						dumpSuccess(102);
										counterPass++;

					}else
									{

										dumpFailure(102);
										counterFail++;
									}

						}

				if(testTimerDef != null) {
				counterPass++;
				dumpSuccess(103);
				counterPass++;
				}else{
					dumpFailure(103);
					counterFail++;
				}

				for(int i = 0; testTimerDef != null && i < timerStatus.length; i++){

					if(  timerStatus[i].getTimerName().equals(testTimerDef.getName())) {

						dumpAPIName(182);
						String tName = timerStatus[i].getTimerName();
						dumpAPISuccess();

						dumpAPIName(179);
						String tDesc = timerStatus[i].getTimerDescription();
						dumpAPISuccess();

						dumpAPIName(178);
						String tId = Long.toString(timerStatus[i].getTimerDefId());
						dumpAPISuccess();

						dumpCheckpoint(104, tName, tDesc, tId);

						dumpAPIName(180);
						timerStatus[i].getTimerExpirationTime();
						dumpAPISuccess();
						break;
					}
				}

			}else {

				boolean flag = false;

				// With several names, each must appear among the definitions (105). Afterwards
				// every timer status is logged, whatever the names.
				for(int i = 0; i < timerList.size(); i++) {

					for(int j = 0; j < timerDefs.length; j++){

						dumpAPIName(170);
						String name = timerDefs[j].getName();
						dumpAPISuccess();

						if(name.equals((String)timerList.elementAt(i))) {

							flag = true;
							break;
						}
					}

						if(flag) {

							dumpSuccess(105,(String) timerList.elementAt(i));
							counterPass++;

						} else	{

							dumpFailure(105, (String) timerList.elementAt(i));
							counterFail++;
						}

						// Resets flag for the next expected name.
						flag = false;
				}

				for(int i = 0; i < timerStatus.length; i++) {


					dumpAPIName(182);
					String tName = timerStatus[i].getTimerName();
					dumpAPISuccess();

					dumpAPIName(179);
					String tDesc = timerStatus[i].getTimerDescription();
					dumpAPISuccess();

					dumpAPIName(178);
					long tId = timerStatus[i].getTimerDefId();
					dumpAPISuccess();

					dumpAPIName(181);
					timerStatus[i].getTimerInstanceID();
					dumpAPISuccess();

				 	dumpCheckpoint(104, tName, tDesc, tId);

		   		     dumpAPIName(180);
		   		     timerStatus[i].getTimerExpirationTime();
		   		     dumpAPISuccess();
		   	  	}
		    	}

			dumpCheckpoint(19);

	     }catch (ModelException me) {

		 Log.printIFlowError( me );

	    }catch (Exception e) {

	 	 dumpToolError(7, "validateTimers", e);
	    }
	}



	/**
	 * Reads the current node's timer statuses through the generic call in "NodeType" mode,
	 * otherwise through the activity or delay call, and passes them to printTimerStatus. For other
	 * types the array stays null, and printTimerStatus reports the NullPointerException itself.
	 */
	public void validateTimerStatusThruNodeInstance(Vector timerNameList, Vector timerDescList) {

		NodeInstance testActivityNodeInstance = null;
		NodeInstance testDelayNodeInstance = null;
		TimerStatus[] timerStatus = null;

		try	{

			if(currentNodeType.equals("NodeType")){

				dumpAPIName(68);
				timerStatus = currentNodeInstance.getStatusOfTimers();
				dumpAPISuccess();

		    }else if (currentNodeInstance.getType() == Node.TYPE_ACTIVITY) {

		   		testActivityNodeInstance = currentNodeInstance;

		   		dumpAPIName(7);
		   		timerStatus = testActivityNodeInstance.getStatusOfTimers();
		   		dumpAPISuccess();

		    }else if(currentNodeInstance.getType() == Node.TYPE_DELAY){

		  		testDelayNodeInstance = currentNodeInstance;

		  		dumpAPIName(50);
		  		timerStatus = testDelayNodeInstance.getStatusOfTimers();
		  		dumpAPISuccess();
		      }

		  	printTimerStatus(timerStatus,timerNameList, timerDescList);
		  	dumpCheckpoint(19);

		}catch (ModelException me) {

			Log.printIFlowError( me );

		}catch (Exception e) {

			dumpToolError(7, "validateTimerStatusThruNodeInstance", e);
		}
	}


	/**
	 * Each status whose name is in the expected list adds two passes. A non-empty array then
	 * always adds one more pass (102), while an empty one fails with 165. Three statuses, two of
	 * them expected, add 2 × 2 + 1 = 5 passes.
	 */
	public void printTimerStatus(TimerStatus[] timerStatus, Vector timerNameList, Vector timerDescList) {

		try {

		    if(timerStatus.length != 0){

		    	for (int i = 0; i < timerStatus.length; i++){

		    		for (int j = 0; j < timerNameList.size(); j++) {

		    			if(timerStatus[i].getTimerName().equals((String)timerNameList.elementAt(j))){

		    			dumpAPIName(182);
		    			timerStatus[i].getTimerName();
		    		     dumpAPISuccess();

		    		     dumpAPIName(179);
		    		     timerStatus[i].getTimerDescription();
		    		     dumpAPISuccess();

		    		     dumpAPIName(178);
		    		     Long.toString(timerStatus[i].getTimerDefId());
		    		     dumpAPISuccess();

		    			dumpAPIName(180);
		    		     timerStatus[i].getTimerExpirationTime();
		    		     dumpAPISuccess();

		    		     counterPass++;
		    		     counterPass++;

		    		     break;
		    		    }
		    	   }
		    	 }

		    	dumpSuccess(102);
		    	counterPass++;
		        }

			else{

		    	 dumpFailure(165);
		    	 counterFail++;
		   }



		   }catch (ModelException me) {

			   Log.printIFlowError( me );

		    }catch (Exception e) {

			   dumpToolError(7, "printTimerStatus", e);
		    }
	}

	/**
	 * Removes every data mapping element on the current work item whose parent item name is in
	 * parentDataItem, writing checkpoint 130 for each one.
	 */
	public void removeDataMappingElementThruWorkItem(Vector parentDataItem, Vector childDataItem, Vector typeList) {

		DataItemMappingElement removeDme = null;
		try{

			dumpAPIName(212);
			DataItemMappingElement[] dme = currentWorkItem.getDataMappingElements();
			dumpAPISuccess();

			dumpCheckpoint(129, dme.length);
			dumpAPIName(145);

			for(int i = 0; i<dme.length; i++){

		 		if(parentDataItem.contains(dme[i].getParentDataItemName())) {

		 			dumpAPISuccess();
		 			removeDme = dme[i] ;
		 			dumpAPIName(238);
		 			currentWorkItem.removeDataMappingElement(removeDme );
		 			dumpAPISuccess();
		 			dumpCheckpoint(130);

		 		}
		 	}
		 	dumpCheckpoint(19);
		}catch (Exception e) {

			Log.printToolError(7, "removeDataMappingElementThruWorkItem", e);
		}
	}


	public void mapDataToSubProcess(String nodeName, Vector parentDataItem, Vector childDataItem, Vector typeList){

		return;
	}

	/**
	 * Finds the child plan by name, maps parent data items to child data items on the current work
	 * item, and starts the sub-process. With a data set file, it runs a nested enactor on the
	 * sub-process before returning.
	 */
	public void createSubProcessThruWorkitem(String childPlanName, Vector parentDataItem, Vector childDataItem, Vector typeList, String dataSetFile, boolean thru_long){

 		int filter = 9;
 		Plan obtainedPlan = null;
 		long subProcessId = 0 ;

		try {

			dumpCheckpoint(131);

			Object[] planList = getPlanList(filter);

			dumpAPIName(80);

			for(int i = 0,size = planList.length; i < size; i++) {

				this.plan=(Plan)planList[i];

				// Unlike createProcess, the match here is case-sensitive and untrimmed, and
				// this.plan is overwritten as the list is scanned.
				if (!this.plan.getName().equals(childPlanName)) {

					continue;
				}

				dumpAPISuccess();
				dumpAPIName(188);
				obtainedPlan = WFObjectFactory.getPlan(this.plan.getId(),_wfSession);
	            dumpAPISuccess();
				break;
		    }

		 	if(obtainedPlan == null) {

				dumpToolError(28);
				return;
		 	}

		 	dumpCheckpoint(132, obtainedPlan.getName());

		 	for(int i =0; i < parentDataItem.size(); i++){

		 		// IN, OUT and INOUT map to 1, 2 and 3. Any other text gives tool error 29 and that
		 		// element is skipped. The three lists are paired by index.
		 		if(((String)typeList.elementAt(i)).equals("IN")){

		 			dumpAPIName(204);
		 			currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i), (String)childDataItem.elementAt(i), 1);
		 			dumpAPISuccess();

		 		}else if(((String)typeList.elementAt(i)).equals("OUT")){

		 			dumpAPIName(204);
		 			currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i), (String)childDataItem.elementAt(i), 2);
		 			dumpAPISuccess();

		 		}else if(((String)typeList.elementAt(i)).equals("INOUT")){

		 			dumpAPIName(204);
		 			currentWorkItem.addDataMappingElement((String)parentDataItem.elementAt(i), (String)childDataItem.elementAt(i), 3);
		 			dumpAPISuccess();
		 		}else{

		 			dumpToolError(29);
		 		}
		 	dumpCheckpoint(19);
		 	}
		 	dumpAPIName(241);
		 	currentWorkItem.startSubProcess(obtainedPlan.getId());
		 	dumpAPISuccess();

		 	dumpAPIName(234);
		 	// Polls until the sub-process id is no longer -1, pausing ".1" minutes (6000 ms) each
		 	// round, with no upper limit.
		 	while((subProcessId = currentWorkItem.getSubProcessId()) == -1)
				waitSecond(".1");
		 	dumpAPISuccess();

            dumpCheckpoint(134, subProcessId);

         	if(dataSetFile != null){

         		// run1 runs on this thread, so this method returns only when the nested scenario
         		// ends.
         		ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, childPlanName);
           		processEnactor.run1();
         	}


		 } catch (Exception e) {

			 dumpToolError(7, "createSubProcessThruWorkitem", e);

		 }
	}

	/**
	 * Waits for the named node and fetches the instance again. For a sub-process or
	 * chained-process node, it checks the node's owning instance, waits for the child instance id,
	 * and hands the child to a nested enactor.
	 */
	public void enactSubProcess(String nodeName, String dataSetFile, String applicationSecurityMode){

    	String planName = "";

    	long subProcessId = 0;
    	NodeInstance testNodeInstance 			= null;

    	try{

    		NodeInstance n = retriveNodeInstance(nodeName);
    		// An unknown name gives a null node, and the resulting NullPointerException is
    		// reported as tool error 7 before anything else happens.
    		this._processEnactorMutex.waitForEvent(ProcessEnvironment.TimeOut,n.getNodeInstanceId());

    		ProcessInstance pi = null;

    		dumpAPIName(189);
			// Fetched by the id saved in createProcess, not taken from the processInstance field.
			pi = WFObjectFactory.getProcessInstance(this.processInstanceId,_wfSession);
			dumpAPISuccess();

  			NodeInstance sni = null;
  			NodeInstance cni = null;
  			NodeInstance[] ni;


  			dumpAPIName(109);
  			ni = pi.getMemberNodeInstances();
  			dumpAPISuccess();


  			for(int i = 0; i< ni.length; i++ ){

  	  	          if(ni[i].getName().equals(nodeName)){

  	  	          testNodeInstance = ni[i];
  	  	          break;
  	  	          }
  	  	     }

  	  	     if(testNodeInstance == null){

  	  	    	 dumpToolError(10, nodeName);
  	  	    	 return;
  	  	     }

			 if(testNodeInstance.getType() == Node.TYPE_SUB_PROCESS){

		 		sni = testNodeInstance;

		 		dumpAPIName(156);
		 		long pid = sni.getProcessInstance().getId();
		 		dumpAPISuccess();

		 		if(this.processInstance.getId() == sni.getProcessInstance().getId()){

		 			dumpSuccess(135,""+pid);
		 			counterPass++;

		 		}else{

		 			dumpFailure(135,""+pid);
		 			counterFail++;
		 		}
		 		dumpAPIName(158);

		 		// Both polls read through the same node instance object and pause 6000 ms per
		 		// round; the two ids are then compared.
		 		while((subProcessId = sni.getSubProcessInstance().getId()) == -1){

		 		waitSecond(".1");
		 		}

		 		dumpAPISuccess();

		 		dumpAPIName(69);

		 		long nodeSubProcessId;
		 		while((nodeSubProcessId = testNodeInstance.getSubProcessInstance().getId()) == -1){

				waitSecond(".1");
		 		}

		 		dumpAPISuccess();

		 		if(subProcessId == nodeSubProcessId){

					counterPass++;
					dumpCheckpoint(134, subProcessId);

		 		}else{

					counterFail++;
					dumpCheckpoint(134, subProcessId);
				}

		 		dumpAPIName(159);
		 		sni.getSubProcessInstance();
		 		dumpAPISuccess();

		 		dumpAPIName(245);
		 		testNodeInstance.getSubProcessInstance();
		 		dumpAPISuccess();

		 		// The sub-process enactor runs synchronously on this thread, with an empty plan
		 		// name.
		 		ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, planName, null, _finalLogFile, _initFileName, applicationSecurityMode);
           		processEnactor.run1();


		 	} else if(testNodeInstance.getType() == Node.TYPE_CHAINED_PROCESS) {

		 		cni = testNodeInstance;

		 		dumpAPIName(35);
		 		long pid = cni.getProcessInstance().getId();
		 		dumpAPISuccess();

		 		dumpAPIName(35);

		 		if(this.processInstance.getId() == cni.getProcessInstance().getId()){
		 			dumpAPISuccess();
		 			dumpSuccess(136, ""+pid);
		 			counterPass++;

		 		}else{

		 			dumpFailure(136, ""+pid);
		 			counterFail++;
		 		}

		 		dumpAPIName(33);

		 		subProcessId = -1;
		 		while((subProcessId = cni.getChainedProcessInstance().getId()) == -1)
		 			waitSecond(".1");

		 		dumpAPISuccess();

		 		dumpAPIName(244);

		 		ProcessInstance chainedProcess = cni.getChainedProcessInstance();
		 		dumpAPISuccess();

		 		long getChainId = chainedProcess.getId();

		 		dumpCheckpoint(164, getChainId);

		 		// The chained process runs on a new thread stored in _childProcess, so this method
		 		// returns at once and logOut joins the thread later. A second chained process
		 		// replaces the stored thread.
		 		ProcessEnactor processEnactor = new ProcessEnactor(dataSetFile, false, _serverHost, subProcessId, planName, null,_finalLogFile,_initFileName, applicationSecurityMode);
    	  		Thread processEnactorThread = new Thread(processEnactor);
    	  		_childProcess = processEnactorThread;
		 		processEnactorThread.start();
        }
	 } catch (ModelException wfse) {

		 Log.printIFlowError( wfse );

	 } catch (Exception e) {

	 	dumpToolError(7, "enactSubProcess", e);
	 }
 }

	/**
	 * Binds the plugin to an existing instance by id and registers a new mutex and listener on it.
	 * processInstanceId and plan are left unchanged.
	 */
	public void setProcessToEnact(long processInstanceId) {

		try{

			dumpAPIName(189);
			this.processInstance = WFObjectFactory.getProcessInstance(processInstanceId,_wfSession);
			dumpAPISuccess();

			this._processEnactorMutex = new ProcessEnactorMutex(Log);
			this._processEnactorListener = new ProcessEnactorListener(_processEnactorMutex);
		    this.processInstance.addProcessInstanceListener(_processEnactorListener);

		} catch (ModelException wfse) {

			Log.printIFlowError( wfse );

		} catch (Exception e) {

			dumpToolError(7, "setProcessToEnact", e);
		}

	}

	 /**
	  * Adds an arrow between two named nodes unless an arrow with that name already exists,
	  * compared ignoring case. A missing node gives tool error 24.
	  */
	 public void addArrowInstance(String arrowName, String sourceNode, String targetNode) {

		 NodeInstance sourceNodeInstance = null;
		 NodeInstance targetNodeInstance = null;
		 ArrowInstance testArrowInstance = null;
	     ArrowInstance[] ai = null;

		 try	{

			 dumpAPIName(105);
			 ai = processInstance.getMemberArrowInstances();
			 dumpAPISuccess();


			 for(int i = 0; i< ai.length; i++ ){

				 dumpAPIName(18);
				 String name = ai[i].getName();
				 dumpAPISuccess();

				 if( arrowName.equalsIgnoreCase(name) )
					 testArrowInstance = ai[i];
		     }

		     if(testArrowInstance != null){

		    	 dumpToolError(23);
		    	 return;
		     }

		     sourceNodeInstance 	= retriveNodeInstance(sourceNode);
		     targetNodeInstance 	= retriveNodeInstance(targetNode);


	   		 if( (targetNodeInstance == null) | (sourceNodeInstance == null) ) {

	   			dumpToolError(24);
	   			return;
	   		 }


	   		 dumpAPIName(82);
	   		 processInstance.addArrowInstance(arrowName, sourceNodeInstance, targetNodeInstance);
	   		 dumpAPISuccess();

	        dumpCheckpoint(106,arrowName, sourceNode, targetNode);

			dumpCheckpoint(19);

		 } catch (ModelException me) {

			 Log.printIFlowError( me );
		 }catch (Exception e) {

			 dumpToolError(7, "addArrowInstance", e);

		 }
	}


	/**
	 * Removes, by id, the last arrow whose name matches ignoring case. No match gives tool error
	 * 25.
	 */
	public void removeArrowInstance(String arrowName){


		ArrowInstance testArrowInstance = null;
	    ArrowInstance[] ai = null;
	    long aiId = 0;

	    try	{

	    	dumpAPIName(105);
	    	ai = processInstance.getMemberArrowInstances();
	    	dumpAPISuccess();

	    	for(int i = 0; i< ai.length; i++ ){

		 		 dumpAPIName(18);
	    		 String name = ai[i].getName();
	    		 dumpAPISuccess();

	    		 if( arrowName.equalsIgnoreCase(name) ) {

		         		 testArrowInstance = ai[i];
		         }
		     }

	    	if(testArrowInstance == null){

		     	dumpToolError(25);
		     	return;
		     }

	    	dumpAPIName(17);
	    	aiId = testArrowInstance.getArrowInstanceId();
	    	dumpAPISuccess();

	    	dumpAPIName(128);
	    	processInstance.removeArrowInstance(aiId);
	    	dumpAPISuccess();

	    	dumpCheckpoint(107, arrowName);

	    	dumpCheckpoint(19);

	    } catch (ModelException me) {

	    	Log.printIFlowError( me );

	    } catch (Exception e) {

            dumpToolError(7, "removeArrowInstance", e);

	    }
	}

	/**
	 * Moves the source end of the last arrow with exactly this name to the named node.
	 */
	public void setArrowSourceNodeInstance(String arrowName, String nodeName){

		ArrowInstance testArrowInstance = null;
	    NodeInstance  testNodeInstance  = null;

	    try	{

	    	dumpAPIName(105);
	    	ArrowInstance[] ai = processInstance.getMemberArrowInstances();
	    	dumpAPISuccess();

	    	for(int i = 0; i< ai.length; i++ ){

	    	      if(ai[i].getName().equals(arrowName)){

	    	      testArrowInstance = ai[i];
	    	      }
	    	 }

	    	if(testArrowInstance == null){

	    	        dumpToolError(26);
	    	        return;
	    	}

	    	testNodeInstance = retriveNodeInstance(nodeName);

	    	if(testNodeInstance == null){

	    	      	dumpToolError(10, nodeName);
	    	      	return;
	    	}

	    	dumpAPIName(26);
	    	testArrowInstance.setSourceNodeInstance(testNodeInstance);
	    	dumpAPISuccess();

	    	dumpCheckpoint(108, arrowName, nodeName);
	    	dumpCheckpoint(19);

	    } catch (ModelException wfse) {

	    	Log.printIFlowError( wfse );

	    } catch (Exception e) {

	    	dumpToolError(7, "setArrowSourceNodeInstance", e);

	    }
	}

	/**
	 * Moves the target end of the last arrow with exactly this name to the named node, in the same
	 * way.
	 */
	public void setArrowTargetNodeInstance(String arrowName, String nodeName){

		ArrowInstance testArrowInstance = null;
	    NodeInstance  testNodeInstance  = null;

	 	try	{

	 		dumpAPIName(105);
	 		ArrowInstance[] ai = processInstance.getMemberArrowInstances();
	 		dumpAPISuccess();

	 		for(int i = 0; i< ai.length; i++ ){

	 			dumpAPIName(18);
	 			String name = ai[i].getName();
	 			dumpAPISuccess();

	 		  	if(name.equals(arrowName)){

	 		 		testArrowInstance = ai[i];
	 		 	}

	 	     }

	 	     if(testArrowInstance == null){

	 	     	dumpToolError(26);
	 	     	return;
	 	     }

	 	     testNodeInstance = retriveNodeInstance(nodeName);

	 	     if(testNodeInstance == null){

	 	     	dumpToolError(10, nodeName);
	 	     	return;
	 		 }

	 		dumpAPIName(27);
	 		testArrowInstance.setTargetNodeInstance(testNodeInstance);
	 		dumpAPISuccess();

	 	    dumpCheckpoint(109,arrowName, nodeName );
	 	    dumpCheckpoint(19);

	 	 } catch (ModelException wfse) {

	 		 Log.printIFlowError( wfse );

	 	 } catch (Exception e) {

	 		 dumpToolError(7, "setArrowTargetNodeInstance", e);

	 	 }

	}


	/**
	 * Logs each arrow's name and id. A null array throws into the caller's handler.
	 */
	public void printArrows(ArrowInstance[] ai){

		for (int i = 0; i < ai.length; i++) {

			dumpAPIName(18);
			String aName = ai[i].getName();
       		dumpAPISuccess();

       		dumpAPIName(17);
       		long aid = ai[i].getArrowInstanceId();
       		dumpAPISuccess();

            dumpCheckpoint(137, aName, aid);
        }

	}


	 /**
	  * Finds the last arrow with exactly this name and fetches it again by id. It then checks its
	  * ids, its source and target nodes when given, and its process id.
	  */
	 public void validateArrowInstance(String arrowName, String sourceNode, String targetNode, String state, String action){

		ArrowInstance testArrowInstance = null;
		NodeInstance testNodeInstance = null;

		String[] possibleStates =
				{ "STATE_INITIALIZED", "STATE_READY", "STATE_DISABLED", "STATE_RUNNING", "STATE_CLOSED", "STATE_COMPLETED", "STATE_ABORTED" };

		long aiid = 0;
		int stateRetrived = 0;
		int stateFound = -1;

		ArrowInstance s = null;

		try{

			dumpAPIName(93);
			ArrowInstance[] ai = processInstance.getMemberArrowInstances();
			dumpAPISuccess();

			for(int i = 0; i< ai.length; i++ ){

				dumpAPIName(18);
				String name = ai[i].getName();
				dumpAPISuccess();

				if(name.equals(arrowName) ){

					aiid = ai[i].getArrowInstanceId();
					s = ai[i];
				}
		     }

			// An id of 0 is treated as not found, so an arrow whose id is 0 gives tool error 26.
			if (aiid == 0){

		     	dumpToolError(26);
		     	return;
			}

			dumpAPIName(92);
			testArrowInstance = processInstance.getArrowInstance(aiid);
			dumpAPISuccess();

			if(testArrowInstance.getArrowInstanceId()== s.getArrowInstanceId()) {

				dumpSuccess(110);
				counterPass++;

			}else{

				dumpFailure(110);
				counterFail++;
			}


			dumpAPIName(17);
			if(testArrowInstance.getArrowInstanceId() ==  aiid) {

				dumpSuccess(111);
				counterPass++;

			}else{

				dumpFailure(111);
				counterFail++;
			}

			dumpAPISuccess();

			// The source and target checks compare node instance ids with the nodes found by name.
			// An unknown node returns at once with tool error 10, after the earlier checks have
			// been counted.
			if (sourceNode != null){

				testNodeInstance = retriveNodeInstance(sourceNode);

				if(testNodeInstance == null){

					dumpToolError(10,sourceNode);
					return;
				}

				dumpAPIName(21);
				long nid = testArrowInstance.getSourceNodeInstance().getNodeInstanceId();
				dumpAPISuccess();

				dumpAPIName(20);
				if(testArrowInstance.getSourceNodeInstance().getNodeInstanceId() == testNodeInstance.getNodeInstanceId()) {

					dumpSuccess(112,arrowName,nid,sourceNode);
					counterPass++;

				}else{

					dumpFailure(112,arrowName,nid,sourceNode);
					counterFail++;
				}

				dumpAPISuccess();
			}

			if (targetNode != null){

				testNodeInstance = retriveNodeInstance(targetNode);

				if(testNodeInstance == null){

					dumpToolError(10,targetNode);
					return;
				}

				dumpAPIName(24);
				long nid = testArrowInstance.getTargetNodeInstance().getNodeInstanceId();
				dumpAPISuccess();

				dumpAPIName(23);
				if(testArrowInstance.getTargetNodeInstance().getNodeInstanceId() ==  testNodeInstance.getNodeInstanceId()) {

					dumpSuccess(166,arrowName, nid, targetNode);
					counterPass++;

				}else{

					dumpFailure(113,arrowName, nid, targetNode);
					counterFail++;
				}

				dumpAPISuccess();
			}

			dumpAPIName(16);
			if(testArrowInstance.getArrowInstanceId() ==  testArrowInstance.getArrowInstanceId()) {

				dumpSuccess(116);
				counterPass++;

			}else{

				dumpFailure(116);
				counterFail++;
			}

			dumpAPISuccess();

			dumpAPIName(19);
			if(testArrowInstance.getProcessInstanceId() == processInstance.getId()) {

				dumpSuccess(117);
				counterPass++;

			}else {

				dumpFailure(117);
				counterFail++;
			}

	 		dumpAPISuccess();

	 	   dumpCheckpoint(19);

	    }catch (ModelException me) {

	    	Log.printIFlowError( me );

	    }catch (Exception e) {

			dumpToolError(7, "validateArrowInstance", e);
	    }

	}


	/**
	 * Starts an edit on the instance; errors are reported, not thrown.
	 */
	public void StartEdit(){

		try {

    		dumpAPIName(144);
    		processInstance.startEdit();
    		dumpAPISuccess();
    		dumpCheckpoint(121);

    	}catch (ModelException wfse) {

    			Log.printIFlowError( wfse );

    	}catch (Exception ex) {

    			Log.printToolError(7, "StartEdit", ex);
    	}

	}


	public void CommitEdit(){

		try {

			dumpAPIName(90);
			processInstance.commitEdit();
			dumpAPISuccess();
			dumpCheckpoint(122);

	   	 }catch (ModelException wfie) {

			 Log.printIFlowError( wfie );

	 	 }catch (Exception ex) {

	 		 Log.printToolError(7, "CommitEdit", ex);

	 	}

	}


	/**
	 * If an activation is pending and the node is still initial, waits for its event first. The
	 * result replaces currentNodeInstance and may be null after a timeout. The flag is then
	 * cleared.
	 */
	public void StartStructuralEdit(){

		try {

			if ( activateNodeInstance ){

				if(currentNodeInstance.getState() == NodeInstance.STATE_INITIAL)
				currentNodeInstance = this._processEnactorMutex.waitForEvent(
					ProcessEnvironment.TimeOut, currentNodeInstance.getNodeInstanceId());
				activateNodeInstance = false;
			}

	    	dumpAPIName(145);
	    	processInstance.startStructuralEdit();
	    	dumpAPISuccess();
	    	dumpCheckpoint(123);

	    }catch (ModelException wfse) {

	    	Log.printIFlowError( wfse );

	    }catch (Exception ex) {

	    	Log.printToolError(7, "StartStructuralEdit", ex);
	    }
	}


	/**
	 * After committing, calls closeOldEvents on the shared mutex; CancelStructuralEdit does the
	 * same after cancelling.
	 */
	public void CommitStructuralEdit(){

		try {

			dumpAPIName(91);
			processInstance.commitStructuralEdit();
			dumpAPISuccess();

			dumpCheckpoint(124);

			this._processEnactorMutex.closeOldEvents();

		}catch (ModelException wfse) {

			Log.printIFlowError( wfse );

		}catch (Exception ex) {

			Log.printToolError(7, "CommitStructuralEdit", ex);
		}

	}


	public void CancelStructuralEdit(){

		try {

			dumpAPIName(89);
			processInstance.cancelStructuralEdit();
			dumpAPISuccess();
			dumpCheckpoint(125);

			this._processEnactorMutex.closeOldEvents();

		}catch (ModelException wfse) {

			Log.printIFlowError( wfse );

		}catch (Exception ex) {

			Log.printToolError(7, "CancelStructuralEdit", ex);

		}
	}


	/**
	 * Opens a batched list of server objects with the given filter and returns its entries, or
	 * null after any error.
	 */
	public Object[] getPlanList(int filter){

		try {

			dumpAPIName(192);
			_wfObjectList = WFObjectFactory.getWFObjectList(_wfSession);
			dumpAPISuccess();

			dumpAPIName(196);
			_wfObjectList.openBatchedList(filter);
			dumpAPISuccess();

			dumpAPIName(195);
			int size = _wfObjectList.estimateCount();
			// estimateCount sizes the single-batch case. If getNextBatch returns null there,
			// pList.length throws and the method returns null.
			Object[] pList = new Object[size];
			Object[] tempList = null;

			// Above 2000 entries, the list is read in batches of 1000 until getNextBatch returns
			// null, and the array holds exactly the entries read. From 1 to 2000, a single batch of
			// that size replaces the array, and 0 returns an empty array. Any exception makes the
			// method return null.
			if(size > 2000) {

				Vector batched = new Vector();

				while((tempList = _wfObjectList.getNextBatch(1000))!= null){

					for(int i=0;i< tempList.length;i++){

						batched.addElement(tempList[i]);
					}
				}
				pList = batched.toArray();

			}else if(size == 0) {

				//Do nothing

			}else{

				pList = _wfObjectList.getNextBatch(size);
			}

			dumpAPISuccess();

			// Casts every entry except the last to Plan. A non-Plan entry throws
			// ClassCastException, and the method returns null.
			for (int i = 0; i < pList.length-1; i++) {

				Plan p = (Plan) pList[i];
			}

			return pList;

		} catch (ModelException wfse) {

			Log.printIFlowError( wfse );

		} catch (Exception e) {

			dumpToolError(7, "getPlanList", e);
		}

		return null;
	}


	/**
	 * The argument is in minutes, so "0.1" and ".1" both become 6000 ms. A non-numeric value
	 * throws NumberFormatException from outside the try, and an interrupted sleep is ignored.
	 */
	public void waitSecond(String time){

		float timeInMins = (Float.valueOf(time)).floatValue();
		long timeInMilliSecs = (long)(timeInMins * 60 * 1000);

		try	{

		 	dumpCheckpoint(161, time);
			Thread.sleep(timeInMilliSecs);

		}catch (Exception e) {

 		}
	}

	/*Looks up a member node instance of the process instance by its name, ignoring surrounding blanks*/

	public NodeInstance retriveNodeInstance(String nodeName) {

		// Lists the members again on every call, so a renamed or newly added node is found at
		// once. Returns the first match, and null when none matches or the lookup throws.
		try{

			dumpAPIName(109);
			NodeInstance[] ni = processInstance.getMemberNodeInstances();
			dumpAPISuccess();

			for(int i = 0; i< ni.length; i++ ){

	    		if(ni[i].getName().trim().equals(nodeName.trim()))
	    		return ni[i];
			}

	    }catch (Exception e) {

	    	dumpToolError(7, "retriveNodeInstance", e);

	    }

		return null;

	}


	/*
		 *	The following dump<Types> functions are convenience wrappers for the
		 *	following methods available in the Log class.
	*/

	private void dumpSuccess(int msgNo) { Log.printValidateSuccess(msgNo);}

	private void dumpSuccess(int msgNo, String arg) { Log.printValidateSuccess(msgNo, arg);}

	private void dumpSuccess(int msgNo, String arg1,  long arg2) { Log.printValidateSuccess(msgNo, arg1,arg2);}

	private void dumpSuccess(int msgNo, String arg1, String arg2){ Log.printValidateSuccess(msgNo, arg1, arg2);}

	private void dumpSuccess(int msgNo, String arg1, String arg2,  long arg3) {Log.printValidateSuccess(msgNo, arg1, arg2, arg3);}

	private void dumpSuccess(int msgNo, String arg1, long arg2, String arg3) {Log.printValidateSuccess(msgNo, arg1, arg2, arg3);}

	private void dumpSuccess(int msgNo, String arg1, String arg2, String arg3) { Log.printValidateSuccess(msgNo, arg1, arg2, arg3);}

	private void dumpFailure(int msgNo) {Log.printValidateFailure(msgNo);}

	private void dumpFailure(int msgNo, String arg) { Log.printValidateFailure(msgNo, arg);}

	private void dumpFailure(int msgNo, String arg1, String arg2) {Log.printValidateFailure(msgNo, arg1, arg2);	}

	private void dumpFailure(int msgNo, String arg1, long arg2)	{Log.printValidateFailure(msgNo, arg1, arg2);	}

	private void dumpFailure(int msgNo, String arg1, String arg2, long arg3) {Log.printValidateFailure(msgNo, arg1, arg2, arg3);	}

	private void dumpFailure(int msgNo, String arg1, long arg2, String arg3) {Log.printValidateFailure(msgNo, arg1, arg2, arg3);	}

	private void dumpFailure(int msgNo, String arg1, String arg2, String arg3) {Log.printValidateFailure(msgNo, arg1, arg2, arg3);	}

	private void dumpAPISuccess() {Log.printIFlowSuccess();}

	private void dumpAPIName(int apiNumber)	{ Log.iflowAPI(apiNumber); }

	private void dumpCheckpoint(int msgNo) {Log.printCheckPoint(msgNo);}

	private void dumpCheckpoint(int msgNo, int arg) {Log.printCheckPoint(msgNo, arg);}

	private void dumpCheckpoint(int msgNo, long arg) {Log.printCheckPoint(msgNo, arg);}

	private void dumpCheckpoint(int msgNo, String arg) {Log.printCheckPoint(msgNo, arg);}

	private void dumpCheckpoint(int msgNo, long arg1, long arg2){Log.printCheckPoint(msgNo, arg1, arg2);}

	private void dumpCheckpoint(int msgNo, String arg1, long arg2) {Log.printCheckPoint(msgNo, arg1, arg2);}

	private void dumpCheckpoint(int msgNo, long arg1, String arg2)	{Log.printCheckPoint(msgNo, arg1, arg2);}

	private void dumpCheckpoint(int msgNo, String arg1, String arg2) {Log.printCheckPoint(msgNo, arg1, arg2); }

	private void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3) {Log.printCheckPoint(msgNo, arg1, arg2, arg3);}

	private void dumpCheckpoint(int msgNo, String arg1, String arg2, long arg3) {Log.printCheckPoint(msgNo, arg1, arg2, arg3);}

	private void dumpCheckpoint(int msgNo, String arg1, String arg2, String arg3, long arg4) {Log.printCheckPoint(msgNo, arg1, arg2, arg3, arg4);}

	private void dumpToolError(int msgNo) {Log.printToolError(msgNo);}

	/**
	 * These two error helpers are package-private rather than private, so code elsewhere in the
	 * package can call them.
	 */
	void dumpToolError(int msgNo, String arg) {Log.printToolError(msgNo, arg);}

	void dumpToolError(int msgNo, String arg, Throwable e) {	Log.printToolError(msgNo, arg, e);}

	/**
	 * Empty callbacks; nothing here reacts to added, removed or modified objects.
	 */
	public void objectRemoved(Object object){

		return;
	}

	public void objectAdded(Object object){

		return;
	}

	public void objectModified(Object object){

		return;
	}

	/**
	 * Writes checkpoint 24 for a failure or 25 otherwise, then checkpoint 4, and always throws.
	 * createProcess and setCurrentWorkitem rethrow this exception to their callers.
	 */
	public void exitProcessEnactor(boolean result) throws Exception{

		if(!result)
			dumpCheckpoint(24);
		else
			dumpCheckpoint(25);

		dumpCheckpoint(4);
		throw new Exception("Exiting Process Enactment due to fatal Error");

	}

	/**
	 * Must be called before initialize, which passes it to the log. It is also passed to nested
	 * enactors.
	 */
	public void setFinalLogFile(String finalLogFile){

		_finalLogFile = finalLogFile;
	}

	/**
	 * Stored in a static field, so the name applies to every instance.
	 */
	public void setInitFileName(String fileName){

		_initFileName = fileName;
	}

	/**
	 * This host and the one typed at the login prompt are the only values that reach nested
	 * enactors.
	 */
	public void setServerName(String serverName){

		_serverHost = serverName;
	}

	public String getInitFile(){

		return _initFileName;
	}
}
