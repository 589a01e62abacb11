package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

//=== BEGIN MAIN CLASS ====================================================
//Peformance measure test from client...
class PerformMain extends Thread  {
	/**
	 * Defaults, overwritten either from Perf.properties or from the command line, never from both.
	 */
	static long NumberOfSessions = 10;	//How many session will each perform user go through
	static long TransPerSession = 10;	//How many activities will each session do
	static long ThinkTime = 60;	        //Think time between 2 activities
	static long ReportServerStatSec = 10; //Severs statistics are reported onto ServerStat.log file
	static String Server;
  	static String NamingContext;
	static String serverHost;
	private WFSession	_wfsession;
	private int			_activityCount = 0;
	private LogHandler	_lh;
	private long		resp_strt;
	private long		resp_stop;
	
	static ResourceBundle perfProp = null;
	static boolean      TempWithScrJaction = false;
	static long         userNumber = 1;	//What is Tx number of the first user?
	static int          maxUsers = 100;	//How many users will be logged into the system?
	private static LogHandler	_lhServerStat;
	private long startTime = 0;
	
	//--------------------------------------------------------------------------
	public static void main( String[] args ) {
		try {
			// If the Perf bundle loads, every setting comes from it and the arguments are ignored.
			// ServerStatSec can only be set from the bundle.
			boolean bPerfPropFound = true; // assume that Perf.properties exist with required properties
			try {
				_lhServerStat = new LogHandler("ServerStat.log");

				//before proceeding I have two ways either use command line args or use properties file
				perfProp = ResourceBundle.getBundle("Perf");
			}
			catch (Exception ex) {
				//A Perf properties file could not be used so use command line args
				//if properties file cannot be loaded then read the passed arguments
				serverHost = args[0];

				// Positional arguments: host, first user number, user count, think time, sessions,
				// transactions per session. Everything after the host is optional.
				if ( args.length > 1 ) {
					userNumber = new Long ( args[1] ).longValue();
				}

				if ( args.length > 2 ) {
					maxUsers = new Integer ( args[2] ).intValue();
				}
 
				if ( args.length > 3 ) {
					ThinkTime = new Long ( args[3] ).longValue();
				}

				if ( args.length > 4 ) {
					NumberOfSessions = new Long ( args[4] ).longValue();
				}

				if ( args.length > 5 ) {
					TransPerSession = new Long ( args[5] ).longValue();
				}
				// the sessions are then opened with the client settings of the iFlowClient bundle
				perfProp = ResourceBundle.getBundle("iFlowClient");
				bPerfPropFound = false;
			}
			// A key missing from the bundle throws, so the outer handler is reached and no user
			// starts.
			if ( bPerfPropFound == true ) {				
				TempWithScrJaction = new Boolean( perfProp.getString("UseScriptAndJaction")).booleanValue();
				serverHost = perfProp.getString("ServerHost");
				userNumber = new Long( perfProp.getString("FirstUserNumber")).longValue();
				maxUsers = new Integer( perfProp.getString("TotalNumberOfUsers")).intValue();
				ThinkTime = new Long( perfProp.getString("ThinkTime")).longValue();
				NumberOfSessions = new Long( perfProp.getString("NumberOfSessions")).longValue();
				TransPerSession = new Long( perfProp.getString("TransPerSession")).longValue();
				ReportServerStatSec = new Long( perfProp.getString("ServerStatSec")).longValue();
			}
			
			//Construct server parameter
			Server = serverHost + "Flow";
			//Construct naming context parameter
			NamingContext =  "TwfNameFactory_" + serverHost + "/1";
			//setup a PerformMain object for the users
			Thread[] userSession = new Thread[maxUsers];
			// Users start 10 seconds apart; for example, 100 users take about 1000 seconds until
			// the last thread starts.
			for ( int i = 0; i < maxUsers; i++) {
				// Each thread is named Perf<n>. That name is the login id and password and the log
				// file name, and doActivity parses n back after the four-character prefix.
				PerformMain user = new PerformMain( userNumber++);
				// run executes on this wrapper thread, but getName inside run reads the name of
				// the PerformMain object, which is the Perf<n> name.
				userSession[i] = new Thread(user);
				userSession[i].start();
				Thread.sleep(10000); //10 sec delay between successive logins
			}
		}
		catch (Exception e) {
			// Usage is printed only with fewer than three arguments; other failures print their stack trace.
			if (args.length < 3) System.out.println("Usage: java PerformMain servername firstusernumber totalusers thinktime numbersessions transactionspersession");
			else e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public PerformMain( long userNumber){
				
		// construct thread name with user name
		this.setName("Perf" + userNumber);
	}
	//--------------------------------------------------------------------------
	public void run() {
		//Initialize start time to current ime for the report of server statistics
		startTime = System.currentTimeMillis();
		_lh = new LogHandler(this.getName() + ".log");
		//run through NumberOfSessions session in the lifetime of the user
		for (int i = 0; i < NumberOfSessions; i++){
			login();

			// Checked only at the start of a session, and per user thread. With ServerStatSec 10
			// and ThinkTime 60 nearly every session dumps statistics. A value of 0 or less
			// disables the dump.
			if (hasExpired(startTime, ReportServerStatSec)){
				try {
					String serverStat = _wfsession.dumpServerStatistics();
					_lhServerStat.print(serverStat);

				} catch (Exception ex) {
					_lhServerStat.print(ex.toString());
				}

			}

			doActivity();
			logout();
		}
		//close the user log file
		_lh.closeLog();
	}
	//--------------------------------------------------------------------------
	private boolean hasExpired (long stTime, long serverStatTime){
		// Uses the fields ReportServerStatSec and startTime, not the parameters, and resets
		// startTime whenever it returns true.
		if ((ReportServerStatSec > 0) && ((System.currentTimeMillis() - startTime) > (ReportServerStatSec * 1000))) {
			// reset the start time
			startTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
	//--------------------------------------------------------------------------
	public void login() {
		//Initialize the sleep delay for re-login to zero seconds
		long delaysecs = 0;
		boolean loginSuccess = false;
		while (!loginSuccess) {
			try {
				// No delay on the first attempt. After a failure the wait is ThinkTime seconds,
				// and retries have no limit.
				Thread.sleep( delaysecs * 1000);
				// The measured login time includes session creation, copying the properties and
				// initForApplication.
				resp_strt = System.currentTimeMillis();
				_wfsession = WFObjectFactory.getWFSession();
				Properties prop = new Properties();
				
				// All bundle keys, trimmed, are passed to initForApplication. Without the Perf
				// bundle, main has put the iFlowClient bundle here.
				if(perfProp != null){
					Enumeration enumPerf = perfProp.getKeys();
		        	while(enumPerf.hasMoreElements()){
			            String propertyKey = (String)enumPerf.nextElement();
			            String propertyValue = perfProp.getString(propertyKey);
			            prop.setProperty(propertyKey.trim(),propertyValue.trim());
		        	}
					_wfsession.initForApplication(null,prop);
					//Log the user in as one of the performance test users
					_wfsession.logIn( Server, this.getName(), this.getName() );
					resp_stop = System.currentTimeMillis();
					_lh.print( this.getName() + " login to " + serverHost + " successful -\t" + ((float)(resp_stop - resp_strt)/1000) + " sec.");
					loginSuccess = true;
				}else{
					 throw new Exception("Failed to populate the Properties object. Please make sure that Perf.properties file is availiable for this program");
				}		
			}
			catch (NoClassDefFoundError e){
					e.printStackTrace();
					 _lh.print(serverHost + " is not running the expected Version of iflow");
					// Drops the first 32 characters of the error text to leave the class name in
					// slash form for the comparisons below.
					String missingClass = e.toString().substring(32);
					_lh.print( missingClass + " class is not accessible");
					if (missingClass.equals("com/inprise/vbroker/CORBA/Object")) _lh.print("This appears to be iflow Version 3.5.2");
					if (missingClass.equals("org/omg/PortableServer/POAOperations")) _lh.print("This appears to be iflow Version 4.0VB");
					if (missingClass.equals("com/belnonex/iflow/server/intf/NotificationPushObserver")) _lh.print("This appears to be iflow Version 4.0VB");
					if (missingClass.equals("org/omg/PortableServer/Servant")) _lh.print("This appears to be iflow Version 4.0OD");
					// A missing class ends the JVM for all user threads.
					System.exit(-1);
			}
			catch (NullPointerException e) {
				 _lh.print( serverHost + " iFlow not started or not ready..." );
				 _lh.print( this.getName() + " will wait a minute and try again." );
				 // Treated as a server that is not ready yet; the retry waits ThinkTime seconds.
				 delaysecs = ThinkTime;
				 e.printStackTrace();
			}
			catch ( Exception e ) {
				//Login failed and has to wait and try again...
				_lh.print( this.getName() + " login to " + serverHost + " failed - will retry - " + e.toString()); 
				delaysecs = ThinkTime;
			}
			
		}
	}
	//--------------------------------------------------------------------------
	public void logout() {
		try {
			resp_strt = System.currentTimeMillis();
			//Log out the user
			_wfsession.logOut();
			resp_stop = System.currentTimeMillis();
			_lh.print( this.getName() + " logout of " + serverHost + " successful -\t" + ((float)(resp_stop - resp_strt)/1000) + " sec.");
  		}
		catch (Exception e) {
			_lh.print( e.toString() );
			e.printStackTrace();
		}
	}
	//--------------------------------------------------------------------------
	public void doActivity() {
		//extract user number from users name
		long userNumber = Long.parseLong(this.getName().substring(4));
		WFObjectList wfObjectList = null;
		Object[] allFilterObjList = null;
		long templateId = -1;
		String result = "selected"; //template presence indicator

		try {
			//check every 1st of 5 users for their corresp. templates - create templates if not found
			if ( userNumber % 5 == 1) {
				Plan ti = null;
				String templateName = this.getName() + "-" + (userNumber + 4);

				// By default template is created without jscripts and jactions
				// to know the exact difference between with and without jscript and jactions
				// it is good to differentiate template name with string "_WithJScrAndJAction"
				// appended at the end of template name
				if ( TempWithScrJaction == true ) {
					templateName += "_WithJScrAndJAction";
				}

				//find template named "<username>-<username + 4>" and return its id
				wfObjectList = WFObjectFactory.getWFObjectList(_wfsession);
				wfObjectList.openBatchedList(8);//8 is Plan
				int size = wfObjectList.estimateCount();
				allFilterObjList = new Object[size];
				Object[] tempList = null;
				if( size > 2000 ) {
					ArrayList batched = new ArrayList();
					while ((tempList = wfObjectList.getNextBatch(1000)) != null) {
						for( int i = 0; i < tempList.length; i++ ) {
							batched.add(tempList[i]);
						}
					}
					allFilterObjList = batched.toArray();
				}
				else if( size != 0 ) {
					allFilterObjList = wfObjectList.getNextBatch( size );
				}
				// The loop stops after the first template whose name matches. Both operands of &
				// are free of side effects.
				for(int index=0;index<allFilterObjList.length & templateId <0 ;index++){
					ti = (Plan)allFilterObjList[index];
					if(ti.getName().equals(templateName))
						templateId = ti.getId();
				}
				wfObjectList.closeList();

				// If creation fails, TemplateMaker ends the JVM, so a -1 id never reaches
				// StartProcesses.
				if (templateId <0){
					//create plan template if no existing templates were found
					TemplateMaker tm = new TemplateMaker(_wfsession, _lh);
					templateId = tm.createPlan(templateName, userNumber, TempWithScrJaction);
					result = "created";
				}
				_lh.print("Template " + templateName + " (" + templateId + ") " + result + " for process instances");

				//Setup the object that starts the processes
				StartProcesses pt = new StartProcesses(this.getName(), _wfsession, templateId,  _lh, ThinkTime, TransPerSession, _activityCount);
				// The count carries across sessions, so logged process numbers keep rising.
				_activityCount = pt.createProcess();
			}
			else {
				//Setup the object that executes the work items
				HandleWorkItems wt = new HandleWorkItems(this.getName(), _wfsession, _lh, ThinkTime, TransPerSession, _activityCount);
				_activityCount = wt.startExecuting();
			}
		}
		catch (Exception e) {
			_lh.print( e.toString() );
			e.printStackTrace();
		}
	}
} //=== END MAIN CLASS ====================================================
