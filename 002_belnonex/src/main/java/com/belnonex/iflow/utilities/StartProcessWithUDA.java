package com.belnonex.iflow.utilities;

import com.belnonex.iflow.clientlisteners.ListenerException;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Each call to execute overwrites the instance fields and sWriter, so one instance must not run
 * execute from two threads at once.
 */
public class StartProcessWithUDA {
	/*
	 * The following code shows how to start a process with specified process
	 * UDAs passed by an external system.
	 * 
	 * A list of Process UDAs needs to be passed. They are set as data items
	 * after the process instance is started.
	 * 
	 * Find the plan whose name matches the configured template name and then
	 * start a process with the required UDAs.
	 */

	/*
	 * Declare global variables
	 */
	String server;
	String user;
	String password;
	String templateName;
	String dataUdaName;
	String requestXML;
	Collection fixedUdas;
	long planID;
	private static Logger logger = Logger.getLogger(StartProcessWithUDA.class
			.getName());
	
	StringWriter sWriter;

	static {
		// initialize log4j here
		PropertyConfigurator.configure(System.getProperty("CONFIGDIRECTORY")
				+ "/log4j.properties");
	}

	public StartProcessWithUDA() {
		logger.debug("StartProcessWithUDA(): Inside Constructor");
	}

	WFSession doLogin(String user, String password, Properties serverProperties)
			throws ListenerException {
		logger.debug("doLogin(" + user + ", password" + "): Started");
		if (logger.isDebugEnabled()) {
			logger.debug("doLogin(String, String)");
		}
		// Provide the login credentials available from configuration of server
		// instance and return the wfSession to use it further.
		WFSession wfs = null;
		String error;
		try {
			wfs = WFObjectFactory.getWFSession();
			wfs.initForApplication(null, serverProperties);
			wfs.logIn(server, user, password);
			// sWriter is only created in execute, so this method and the other helpers must run
			// after execute has set it.
			sWriter.write("Login Successful.\n");
		} catch (Exception e) {
			ModelException me = (ModelException) e;
			error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}

		logger.debug("doLogin(): Completed");
		return wfs;
	}

	void doLogout(WFSession wfs) throws ListenerException {
		logger.debug("doLogout(): Started");
		if (logger.isDebugEnabled()) {
			logger.debug("doLogout(WFSession)");
		}
		String error;
		try {
			wfs.logOut();
			sWriter.write("Logout successful.\n");
		} catch (ModelException me) {
			/*
			 * If error occurs during logout, throw a ListenerException to
			 * notify the listener.
			 */
			error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
		logger.debug("doLogout(): Completed");
	}

	void processUdas(long procId, WFSession wfs) throws ListenerException {
		logger.debug("processUdas(" + procId + "): Started");
		if (logger.isDebugEnabled()) {
			logger.debug("processUdas(processId, WFSession)");
		}
		// initialize a ProcessInstance structure
		ProcessInstance pi = null;
		String error;
		try {
			// retrieve the instantiated process with the process ID
			pi = WFObjectFactory.getProcessInstance(procId, wfs);

			// All data item changes between startEdit and commitEdit are saved together by
			// commitEdit.
			pi.startEdit();

			// The request XML is written only when both the UDA name and the XML are present.
			// Otherwise only the fixed UDAs are set.
			if (dataUdaName != null && requestXML != null) {
				Properties udavalues = new Properties();
				udavalues.put(dataUdaName, requestXML);
				pi.setDataItemValues(udavalues);
			}
			// next, save the values of all the static process UDAs
			Iterator fixedUdaIter = fixedUdas.iterator();
			Properties props = new Properties();
			while (fixedUdaIter.hasNext()) {
				FixedUdaBean fUda = (FixedUdaBean) fixedUdaIter.next();
				String udaName = fUda.getName();
				String udaValue = fUda.getValue();

				// Properties is a Hashtable, so a null name or value throws NullPointerException.
				// With duplicate names, the later bean in the collection wins.
				props.put(udaName, udaValue);
			}
			// save the values of the static UDAs
			pi.setDataItemValues(props);
			pi.commitEdit();
			sWriter.write("UDAs processed.\n");
		} catch (Exception e) {
			// The edit started above is given up so the instance is not left locked; when no edit
			// is open, cancelEdit throws and that is ignored.
			try {
				if (pi != null)
					pi.cancelEdit();
			} catch (Exception ce) {
			}
			if (e instanceof ModelException) {
				ModelException me = (ModelException) e;
				error = me.getErrorCode() + " : " + me.getMessage();
			} else {
				error = String.valueOf(e);
			}
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
		logger.debug("processUdas(): Completed");
	}

	long startProcess(long planId, WFSession wfs) throws ListenerException {
		logger.debug("startProcess(" + planId + "): Started");
		if (logger.isDebugEnabled()) {
			logger.debug("startProcess(processId, WFSession)");
		}
		ProcessInstance pi = null;
		String error;
		try {
			/*
			 * Given the plan ID and WFSession, create and start a process.
			 */
			pi = WFObjectFactory.createProcessInstance(planId, wfs);

			pi.start();
			sWriter.write("Process Started.\n");
		} catch (Exception e) {
			/*
			 * If error occurs, throw a ListenerException to notify the
			 * listener.
			 */
			ModelException me = (ModelException) e;
			error = me.getErrorCode() + " : " + me.getMessage();
			sWriter.write(error + "\n");
			throw new ListenerException(error);
		}
		logger.debug("startProcess(): Completed");
		// pi is non-null here, because any failure above has already thrown.
		return pi.getId();

	}

	public ResponseHolder execute(HashMap requestInfo) throws ListenerException {

		logger.debug("execute(): Started");

		if (logger.isDebugEnabled()) {
			logger.debug("execute(requestInfo)");
		}

		ResponseHolder response = new ResponseHolder();
		WFSession wfs = null;
		WFObjectList wfol;
		Object[] planList;
		String error;
		ClientListenerHelper listenerHelper = null;
		Properties serverProperties = null;
		sWriter = new StringWriter();
		requestXML = null;

		/*
		 * Loop over the request map: the "request" entry holds the request
		 * XML, every other entry holds the listener configuration.
		 */

		Set keys = requestInfo.keySet();
		Iterator iter = keys.iterator();

		try {

			while (iter.hasNext()) {
				// Every key except "request" is cast to ClientListenerHelper. If there are
				// several, the fields keep the values of whichever entry the HashMap iterates
				// last.
				String reqId = (String) iter.next();
				if (reqId.equals("request")) {
					requestXML = (String) requestInfo.get(reqId);
				}

				else {
					listenerHelper = (ClientListenerHelper) requestInfo
							.get(reqId);

					serverProperties = listenerHelper.getServerProperties();
					server = listenerHelper.getFlowServerName();
					user = listenerHelper.getFlowServerUserID();
					password = listenerHelper.getFlowServerPassword();
					templateName = listenerHelper.getTemplateName();
					dataUdaName = listenerHelper.getDataUdaName();
					fixedUdas = listenerHelper.getFixedUdas();

				}
			}

			if (logger.isDebugEnabled()) {
				logger.debug("execute(requestInfo)" + user + " prop "
						+ serverProperties);
			}

			// Call doLogin() to login to the FlowServer and return wfSession
			wfs = doLogin(user, password, serverProperties);

			if (wfs != null) {
				/*
				 * Create a wfObjectList under WFSession wfs and filter it to
				 * list the plans to search.
				 */
				wfol = WFObjectFactory.getWFObjectList(wfs);
				/* a filter need to be added to select plans for the list */
				wfol.addFilter(1, "=", "'1'");
				// Open batched list; plans are fetched 10 at a time below.
				wfol.openBatchedList(8);

				boolean bTemplFound = false;
				while (bTemplFound == false) {

					planList = wfol.getNextBatch(10);

					// A null or empty batch means the list is exhausted, so the search ends with
					// no match.
					if ((planList == null) || (planList.length <= 0)) {
						bTemplFound = false;
						break;
					} else {
						// Stops at the first batch that holds a matching plan. Later batches are
						// never fetched.
						bTemplFound = processPlan(planList, wfs, response);
					}
				}

				if (bTemplFound == false) {
					throw new ListenerException("Plan with the given name '"
							+ templateName + "' is not found or not published");
				}
				wfol.closeList();
			}// end if
		} catch (Exception e) {
			error = "";
			if (e instanceof com.belnonex.iflow.model.util.ModelException) {
				ModelException me = (ModelException) e;
				error = me.getErrorCode() + " : " + me.getMessage();
			} else {
				error = e.getMessage();
			}
			logException(error, e);
			sWriter.write(error + "\n");
			logger.debug(sWriter.getBuffer().toString());
			throw new ListenerException(error);

		} finally {
			try {
				// Logout is attempted whenever login returned a session, even after an exception
				// or a missing plan.
				if (wfs != null) {
					doLogout(wfs);
				}
			} catch (ListenerException e) {
				logger.error("finally:doLogout", e);
				// A failed logout marks the response as an error but does not throw, so the
				// outcome of the start is still returned.
				response.setStatus("error");
				response.setDescription(sWriter.getBuffer().toString());
			}
			// Runs after any logout error has been written, so the description holds the full log
			// of the call.
			response.setDescription(sWriter.getBuffer().toString());
		}

		logger.debug("execute(): Completed");
		return response;
	}

	public boolean processPlan(Object[] planList, WFSession wfs,
			ResponseHolder response) throws ListenerException {
		logger.debug("processPlan(): Started");
		// Iterate over plan list
		for (int i = 0; i < planList.length; i++) {

			// Check if the plan is the one you are looking for. In this example
			// we are checking on the name but you should check on an
			// identifying UDA value

			if (templateName.equalsIgnoreCase(((Plan) planList[i]).getName())) {
				long planId = ((Plan) planList[i]).getId();

				// if found, start process
				long procId = startProcess(planId, wfs);

				// now process UDAs
				processUdas(procId, wfs);

				// Status is set to "ok" only here. The paths that find no plan or fail leave it as
				// they are or throw.
				response.setStatus("ok");
				response.setValue(Long.toString(procId));
				response.setType("java.lang.String");
				logger.debug("processPlan(): Completed");
				return true;
			}
		}
		logger.debug("processPlan(): Completed");
		return false;
	}

	/*
	 * Logs the error message with its stack trace
	 */
	void logException(String msg, Exception e) {
		logger.error(msg, e);
	}

}
