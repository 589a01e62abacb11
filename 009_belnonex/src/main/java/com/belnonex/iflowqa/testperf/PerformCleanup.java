package com.belnonex.iflowqa.testperf;

import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFAdminSession;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Command-line tool that logs in as twfserver, deletes every process instance it can list, then
 * logs out.
 */
class PerformCleanup {

	private String _server;
	private String _namingContext;
	private WFAdminSession _wfsession;
	//Objects for batched retrieval of process templates, process instances and work items
	private WFObjectList wfObjectList = null;

	//--------------------------------------------------------------------------
	public static void main( String[] args ) {
		try {
			String serverHost = args[0];

			//Construct server parameter
			String server = serverHost + "Flow.30";  //set default on iflow server

			//Construct naming context parameter
			String namingContext =  "TwfNameFactory_" + serverHost + "/1";

			//setup a PerformCleanup object
			PerformCleanup perf = new PerformCleanup(server, namingContext);
			
			//login as twfserver
			perf.login();
			//Delete any active processes and user sessions from a previous run
			perf.deleteProcesses();
			//logout twfserver
			perf.logout();
		}
 		catch (Exception e) {
			// Every failure, including a missing host argument, lands here. Usage is printed only
			// when the argument count is not exactly one; otherwise the failure is silent.
			if (args.length != 1) System.out.println("Usage: java PerformCleanup server");
		}
	}
	//--------------------------------------------------------------------------
	public PerformCleanup(String server, String namingContext){
		_server = server;
		_namingContext = namingContext;
	}
	//--------------------------------------------------------------------------
	public void login() {
		// The first attempt runs without delay. After any failure the loop waits 20 seconds and
		// retries with no limit, so login returns only with a logged-in session.
		long delaysecs = 0;
		boolean loginSuccess = false;
		while (!loginSuccess) {
			try {
				Thread.sleep( delaysecs * 1000 ); //delay before retrying the login
				//Log in as twfserver using admin session
				_wfsession = WFObjectFactory.getWFAdminSession();
				// the client settings of the performance tools, as PerformMain uses them: the Perf
				// bundle, or without it the iFlowClient bundle
				Properties prop = new Properties();
				ResourceBundle perfProp;
				try {
					perfProp = ResourceBundle.getBundle("Perf");
				}
				catch (MissingResourceException e) {
					perfProp = ResourceBundle.getBundle("iFlowClient");
				}
				for (Enumeration keys = perfProp.getKeys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					prop.setProperty(key.trim(), perfProp.getString(key).trim());
				}
				_wfsession.initForApplication(null, prop);
				_wfsession.logIn( _server, "twfserver", "PASSWORD_PLACEHOLDER" );
				System.out.println("twfserver login successful");
				loginSuccess = true;
			}
			catch (Exception e) {
				System.out.println("twfserver login failed - will retry - " + e.toString()); 
				delaysecs = 20;
			}
		}
	}
	//--------------------------------------------------------------------------
	public void logout() {
		try {
			//Log out twfserver
			_wfsession.logOut();
			System.out.println("twfserver logout successful");
  		}
		catch (Exception e) {
			e.printStackTrace();
			// A failed logout ends the whole JVM with status -1.
			System.exit(-1);
		}
	}
	//--------------------------------------------------------------------------
	public void deleteProcesses() {
		ProcessInstance pi = null;
		
		try {
			//If there are active process instances in the system or active user sessions from a
			// previous run, delete them all
			wfObjectList = WFObjectFactory.getWFObjectList(_wfsession);
			wfObjectList.openBatchedList(1);//1 is Process Instance
			int size = wfObjectList.estimateCount();
			Object[] allFilterObjList = new Object[size];
			Object[] tempList = null;
			// Above 2000 instances the list is read in batches of 1000 until getNextBatch returns
			// null; otherwise a single call fetches all. With a count of 0 the empty array stays,
			// and nothing is deleted.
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
			System.out.println("Cleaning up " + allFilterObjList.length + " active processes and user sessions from prior runs...");
			
			if(allFilterObjList.length > 0) {
				for(int index=0;index<allFilterObjList.length;index++){
					pi = (ProcessInstance)allFilterObjList[index];
					long pid = pi.getId();
					_wfsession.deleteProcessInstance(pid);
					System.out.println(pi.getName() + " process deleted - " + pid);
				}	
				// User sessions are logged out only when at least one instance was found.
				_wfsession.logoutAllUsers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (wfObjectList != null) wfObjectList.closeList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	//--------------------------------------------------------------------------

} //=== END MAIN CLASS ====================================================
