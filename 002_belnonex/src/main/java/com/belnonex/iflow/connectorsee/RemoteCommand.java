package com.belnonex.iflow.connectorsee;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.dataobjects.FilterValues;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionElementStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcDefVersionHistoryStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.util.EngineVersion;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.WorkItemDetailStruct;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.serveree.intf.UserAgentSR;
import com.belnonex.iflow.serveree.intf.UserAgentServiceSR;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Executes iFlow commands.
 * 
 * An RemoteCommand object can be used to handle iFlow Process Plans, Processes
 * and Workitems.
 * 
 */

public class RemoteCommand implements Serializable {
	// The debug log.
	private DebugLog dLog = new DebugLog("RemoteCommand");

	// Plan scope.
	private static final int PLAN_SCOPE = 1;
	// Process scope.
	private static final int PROCESS_SCOPE = 2;
	// Workitem scope.
	private static final int WORKITEM_SCOPE = 3;

	// Used to determine the Plan, Process or Workitem scope.
	private int scope = 0;

	// The Plans.
	private Vector plans = null;
	// The Processes.
	private Vector processes = null;
	// The Workitems.
	private Vector workitems = null;
	// The UDAs.
	private Vector udas = null;

	// The Process Title.
	private String processTitle = null;
	// The Choice string - used for choice workitems.
	private String choice = null;
	// The reassign list.
	private StringBuffer reassignTo = null;

	// The User ID.
	private String userId = null;
	// The User name.
	private String userName = null;
	// The User password.
	private String userPassword = null;
	// Determines whether this is an admin login.
	private boolean bAdminLogin = false;

	// The command result.
	private Vector cmdResult;

	// The iFlow command.
	private String command = null;

	// The command result - tag and value.
	private String res[] = null;

	/**
	 * The constructor.
	 */
	public RemoteCommand() {
		dLog.prn(2, "RemoteCommand(): Inside Constructor");

		cmdResult = new Vector();
	}

	/**
	 * Executes a iFlow command.
	 * 
	 * @return The result of iFlow command execution.
	 * @throws ServerOperationFailed
	 *             Thrown when the command execution fails.
	 */
	public Vector executeCommand() throws ServerOperationFailed {
		dLog.prn(2, "executeCommand(): Inside executeCommand()");
		// Each call starts a new result Vector, so results from an earlier call are not mixed in.
		cmdResult = new Vector();
		handleCommand();
		return cmdResult;
	}

	/**
	 * Handles a iFlow Command depending on the scope.
	 * 
	 * @throws ServerOperationFailed
	 *             Thrown when the command execution fails.
	 */
	private void handleCommand() throws ServerOperationFailed {
		// scope stays 0 until one of the set*Scope methods is called, so an unscoped command lands
		// in the default branch.
		switch (scope) {
		case PLAN_SCOPE:
			handlePlanCommand();
			break;
		case PROCESS_SCOPE:
			handleProcessCommand();
			break;
		case WORKITEM_SCOPE:
			handleWorkitemCommand();
			break;
		default:
			throw new ServerOperationFailed(19600);
		}
	}

	/**
	 * Handles a iFlow Plan Command.
	 * 
	 * @throws ServerOperationFailed
	 *             Thrown when the command execution fails.
	 */
	private void handlePlanCommand() throws ServerOperationFailed {
		long planId;
		String planName;

		try {
			// Login to the server.
			UserAgentSR uasr = login(userName, userPassword, null);
			// Each command logs in afresh. The context string sent with every server call is the
			// user name and the client ID joined by a comma, e.g. "u1,42".
			userId = Long.toString(uasr.getClientId());

			String context = userName + "," + userId;

			planId = -1;
			planName = null;

			ProcessDefinitionStruct pds = null;
			Info pi = null;

			// Use the first plan given, if any.
			if (plans != null && !plans.isEmpty()) {
				pi = (Info) plans.firstElement();
				planId = pi.getId();
				planName = pi.getName();
			}

			// A command not listed in this chain does nothing and leaves the result as it was.
			// With no plan added, planId stays -1 and is passed to the server as is.
			if (command.equals("delete"))
				uasr.deleteProcessDefinition(planId, context);
			else if (command.equals("getState")) {
				pds = uasr.getProcessDefinition(planId, context);
				res = getTag("state", Long.toString(pds.state));
				cmdResult.addElement(res);
			} else if (command.equals("getUda")) {
				pds = uasr.getProcessDefinition(planId, context);
				DataSetDefinitionStruct ds = pds.dataset;
				DataSetDefinitionElementStruct[] dsv = ds.elements;

				// udas is set only by addUdaName, so getUda needs at least one name added first.
				int udaCount = udas.size();
				String uName = null;
				String uValue = null;

				// Examine each UDA requested - find the data set element value
				// that matches and add it to the result.
				for (int j = 0; j < udaCount; j++) {
					uValue = null;
					UdaInfo uda = (UdaInfo) udas.elementAt(j);
					uName = uda.getUdaName();

					for (int k = 0; k < dsv.length; k++) {
						if (dsv[k].name.equals(uName)) {
							uValue = dsv[k].value;
							break;
						}
					}
					if (uValue == null)
						uValue = uName + ": not found in template";

					// Name and value go in as consecutive entries, so readers take the result two
					// at a time. A name missing from the definition still yields a pair, with a
					// "not found" text as its value.
					res = getTag("udaname", uName);
					cmdResult.addElement(res);
					res = getTag("udavalue", uValue);
					cmdResult.addElement(res);
				}
			} else if (command.equals("obsolete"))
				uasr.obsoleteProcessDefinition(planId, context);
			else if (command.equals("publish"))
				uasr.publishProcessDefinition(planId, context);
			else if (command.equals("createProcess")) {
				// If plan name specified only, then need to find the
				// published version (if exists), else the most recent version
				// in state 0 belonging to current user (if exists).
				if (planId == -1) {
					// Runs only when no plan ID was given, so the name from addPlanName is the
					// only key. If no name was given either, the history is asked for with a null
					// name.
					int prevMajorVersion = 0;
					int prevMinorVersion = 0;
					ProcDefVersionHistoryStruct[] pdver = uasr
							.getPlanVersionHistory(planName, context);
					for (int i = 0; i < pdver.length; i++) {
						ProcDefVersionHistoryStruct pdv = pdver[i];
						// A published (state 1) entry wins outright. It replaces any draft picked
						// earlier in the loop and ends the search.
						if (pdv.state == 1) {
							planId = pdv.procDefId;
							break;
						}

						// Among drafts (state 0) created by this user, keep the highest major
						// version, then the highest minor within it. For drafts 1.2, 2.0 and 2.3
						// the pick moves 1.2, then 2.0, then 2.3, so 2.3 is used.
						if (pdv.state == 0
								&& pdv.creator.equals(userName)) {
							if (pdv.majorVersion > prevMajorVersion) {
								planId = pdv.procDefId;
								prevMajorVersion = pdv.majorVersion;
								prevMinorVersion = pdv.minorVersion;
							} else if (pdv.majorVersion == prevMajorVersion
									&& pdv.minorVersion > prevMinorVersion) {
								planId = pdv.procDefId;
								prevMinorVersion = pdv.minorVersion;
							}
						}
					}
				}
				// If can't find matching plan - throw an exception.
				if (planId == -1) {
					ServerOperationFailed sof = new ServerOperationFailed(
							19606);
					sof.setParam(0, userName);
					sof.setParam(1, planName);
					dLog.prnEx(sof, "handlePlanCommand: ");
					throw sof;
				} else {
					// Perform this step if a matching plan found.
					long piid = uasr.pdCreateProcess(planId, context);
					res = getTag("processId", Long.toString(piid));
					cmdResult.addElement(res);
				}
			} else if (command.equals("getMyPlans")) {
				OrderByElement[] fieldOrder = new OrderByElement[1];
				fieldOrder[0] = new OrderByElement(0,
						true);
				long eiId = uasr.openListCompositeFilter(
						FilterValues.getFromInt(9),
						null, null, fieldOrder, null, context);
				IteratorElement[] elem = uasr.eiGetNextN(eiId, -1);

				for (int i = 0; i < elem.length; i++) {
					IteratorElement ie = elem[i];
					// For each row the name (column 1) is emitted before the ID (column 0).
					res = getTag("planName", ie.values[1].value);
					cmdResult.addElement(res);
					res = getTag("planId", ie.values[0].value);
					cmdResult.addElement(res);
				}
			}
		} catch (Exception re) {
			// Every failure leaves as ServerOperationFailed. Any other exception, including a
			// NullPointerException from a null command or an unset UDA list, is wrapped as 19607
			// with the cause kept.
			dLog.prnEx(re, "handlePlanCommand: ");
			if (!(re instanceof ServerOperationFailed))
				throw new ServerOperationFailed(
						19607, re);
			else {
				// fillInStackTrace replaces the recorded stack with the current one, so the
				// rethrown exception points here. The original trace survives only in the log line
				// above.
				re.fillInStackTrace();
				throw (ServerOperationFailed) re;
			}
		}

	}

	/**
	 * Handles a iFlow Process Command.
	 * 
	 * @throws ServerOperationFailed
	 *             Thrown when the command execution fails.
	 */
	private void handleProcessCommand() throws ServerOperationFailed {
		long processId;

		try {
			// Login to the server.
			UserAgentSR uasr = login(userName, userPassword, null);
			userId = Long.toString(uasr.getClientId());

			String context = userName + "," + userId;

			processId = -1;

			ProcessInstanceStruct pis = null;
			Info pi = null;

			if (processes != null && !processes.isEmpty()) {
				pi = (Info) processes.firstElement();
				processId = pi.getId();
				// The fetched instance is not kept. The call matters only in that an exception
				// from it stops the command before anything below runs.
				if (processId > -1)
					uasr.getProcessInstance(processId, context);

			}

			// If no process was added, processId stays -1 and goes to the server as is. Commands
			// not listed here do nothing.
			if (command.equals("abort"))
				uasr.piAbort(processId, context);
			else if (command.equals("delete"))
				uasr.deleteProcessInstance(processId, context);
			else if (command.equals("getState")) {
				pis = uasr.piGetAllDetails(processId, context);
				res = getTag("state", Long.toString(pis.state));
				cmdResult.addElement(res);
			} else if (command.equals("getUda")) {
				pis = uasr.piGetAllDetails(processId, context);
				DataSetInstanceStruct ds = pis.dataSet;
				NameValueSet nvs = null;
				nvs = NameValueSet.convertFromByteArray(ds.value);
				int udaCount = udas.size();

				// Examine each UDA requested - find the data set element value
				// that matches and add it to the result.
				for (int j = 0; j < udaCount; j++) {
					String uName = null;
					String uValue = null;
					UdaInfo uda = (UdaInfo) udas.elementAt(j);
					uName = uda.getUdaName();
					NameValueStruct nv = nvs.get(uName);
					if (nv != null)
						uValue = nv.ve.value;

					if (uValue == null)
						uValue = uName + ": not found in process";

					res = getTag("udaname", uName);
					cmdResult.addElement(res);
					res = getTag("udavalue", uValue);
					cmdResult.addElement(res);
				}
			} else if (command.equals("resume"))
				uasr.piResume(processId, context);
			else if (command.equals("setUda"))
				throw new ServerOperationFailed(10066);
			else if (command.equals("start"))
				uasr.piStart(processId, context);
			else if (command.equals("suspend"))
				uasr.piSuspend(processId, context);
			else if (command.equals("getMyProcesses")) {
				OrderByElement[] fieldOrder = new OrderByElement[1];
				fieldOrder[0] = new OrderByElement(
						5, true);
				long eiId = uasr
						.openListCompositeFilter(
								FilterValues
										.getFromInt(3),
								null, null, fieldOrder, null, context);
				IteratorElement[] elem = uasr.eiGetNextN(eiId, -1);

				for (int i = 0; i < elem.length; i++) {
					IteratorElement ie = elem[i];
					res = getTag("processName", ie.values[1].value);
					cmdResult.addElement(res);
					res = getTag("processId", ie.values[0].value);
					cmdResult.addElement(res);
				}
			}
		} catch (Exception re) {
			dLog.prnEx(re, "handleProcessCommand(): ");
			if (!(re instanceof ServerOperationFailed))
				throw new ServerOperationFailed(
						19607, re);
			else {
				re.fillInStackTrace();
				throw (ServerOperationFailed) re;
			}
		}
	}

	/**
	 * Handles a iFlow Workitem Command.
	 * 
	 * @throws ServerOperationFailed
	 *             Thrown when the command execution fails.
	 */
	private void handleWorkitemCommand() throws ServerOperationFailed {
		long processId;
		long workitemId;

		try {
			// Login to the server.
			UserAgentSR uasr = login(userName, userPassword, null);
			userId = Long.toString(uasr.getClientId());

			String context = userName + "," + userId;

			processId = -1;
			workitemId = -1;

			WorkItemDetailStruct wds = null;
			ProcessInstanceStruct pis = null;

			if (workitems != null && !workitems.isEmpty()) {
				// Only the first workitem and only its ID are used. Any process ID given through
				// addWiProcessId is not read; the process comes from the server's workitem
				// details.
				WorkitemInfo wi = (WorkitemInfo) workitems.firstElement();
				workitemId = wi.getId();
				wds = uasr.getWorkItemWIId(workitemId, context);
				processId = wds.processInstanceId;
				if (processId > -1)
					uasr.getProcessInstance(processId, context);
			}

			if (command.equals("accept"))
				uasr.piAcceptWorkItem(processId, workitemId, context);
			else if (command.equals("decline"))
				uasr.piDeclineWorkItem(processId, workitemId, context);
			else if (command.equals("getState")) {
				// wds is null when no workitem was added, so this branch and the others that read
				// wds end in a wrapped NullPointerException.
				res = getTag("state", Long.toString(wds.wiStruct.state));
				cmdResult.addElement(res);
			} else if (command.equals("getUda")) {
				pis = uasr.piGetAllDetails(wds.processInstanceId, context);
				DataSetInstanceStruct ds = pis.dataSet;
				NameValueSet nvs = null;
				nvs = NameValueSet.convertFromByteArray(ds.value);
				int udaCount = udas.size();

				// Examine each UDA requested - find the data set element value
				// that matches and add it to the result.
				for (int j = 0; j < udaCount; j++) {
					String uName = null;
					String uValue = null;
					UdaInfo uda = (UdaInfo) udas.elementAt(j);
					uName = uda.getUdaName();
					NameValueStruct nv = nvs.get(uName);
					if (nv != null)
						uValue = nv.ve.value;

					if (uValue == null)
						uValue = uName + ": not found in process";

					res = getTag("udaname", uName);
					cmdResult.addElement(res);
					res = getTag("udavalue", uValue);
					cmdResult.addElement(res);
				}
			} else if (command.equals("makeChoice")) {
				ArrowInstanceStruct[] ais = uasr.piGetChoiceArrowInstances(
						wds.processInstanceId, wds.wiStruct.activityInstanceId,
						context);
				long choiceId = -1;
				for (int i = 0; i < ais.length; i++) {
					ArrowInstanceStruct ai = ais[i];
					// Labels are compared exactly and the first equal label wins. A null choice
					// matches nothing, since String.equals(null) is false.
					if (ai.label.equals(choice)) {
						choiceId = ai.arrowInstanceId;
						break;
					}
				}
				// -1 left here means no arrow carried that label.
				if (choiceId == -1)
					throw new ServerOperationFailed(
							18106);
				uasr.piMakeChoice(wds.processInstanceId, workitemId, choiceId,
						context, -1L);
			} else if (command.equals("reassign")) {
				int reassignCount = 0;
				// Names are split on commas, so "u1,u2" gives two assignees. StringTokenizer drops
				// empty pieces, so "u1,,u2" also gives two. reassignTo is null until
				// addReassignName is called.
				StringTokenizer st = new StringTokenizer(reassignTo.toString(),
						",");
				reassignCount = st.countTokens();
				String[] newAssignees = new String[reassignCount];
				for (int i = 0; i < reassignCount; i++)
					newAssignees[i] = st.nextToken();
				uasr.piReassign(wds.processInstanceId,
						wds.wiStruct.workItemId, newAssignees, context);
			} else if (command.equals("setUda"))
				throw new ServerOperationFailed(10066);
			else if (command.equals("getMyWorkitems")) {

				OrderByElement[] fieldOrder = new OrderByElement[1];
				fieldOrder[0] = new OrderByElement(14,
						true);
				long eiId = uasr.openListCompositeFilter(
						FilterValues.getFromInt(7), null,
						null, fieldOrder, null, context);
				IteratorElement[] elem = uasr.eiGetNextN(eiId, -1);

				for (int i = 0; i < elem.length; i++) {
					IteratorElement ie = elem[i];
					// Columns 0, 4 and 7 of each row give workitem ID, name and process ID,
					// emitted as three entries per row in that order.
					res = getTag("workItemId", ie.values[0].value);
					cmdResult.addElement(res);
					res = getTag("workItemName", ie.values[4].value);
					cmdResult.addElement(res);
					res = getTag("processId", ie.values[7].value);
					cmdResult.addElement(res);
				}
			}
		} catch (Exception re) {
			dLog.prnEx(re, "handleWorkitemCommand(): ");
			if (!(re instanceof ServerOperationFailed))
				throw new ServerOperationFailed(
						19607, re);
			else {
				re.fillInStackTrace();
				throw (ServerOperationFailed) re;
			}
		}

	}

	/**
	 * Obtains the UserAgentSR on logging in, using the supplied details.
	 * 
	 * @param uName
	 *            The name of the user.
	 * @param uPassword
	 *            The user's password.
	 * @param userId
	 *            The user ID.
	 * @return The use agent SR object.
	 * @throws ServerOperationFailed
	 *             thrown if login fails.
	 */
	private UserAgentSR login(String uName, String uPassword, String userId)
			throws ServerOperationFailed {
		UserAgentSR uasr = null;
		try {
			UserAgentServiceSR server = LookupService.getUserAgentService();

			// The admin flag from setUserInfo picks the login call; both get the same arguments.
			if (bAdminLogin)
				uasr = server.adminLogin(uName, uPassword,
						"Default", EngineVersion.CURRENT, true);
			else
				uasr = server.login(uName, uPassword, "Default",
						EngineVersion.CURRENT, true);
			return uasr;
		} catch (RemoteException re) {
			// Only RemoteException is mapped here, to 10112, and its cause is not attached. It is
			// logged first so the detail is kept there.
			dLog.prnEx(re, "login(): ");
			throw new ServerOperationFailed(10112);
		}
	}

	/**
	 * Generates a string array which stores a Tag and it's data.
	 * 
	 * @param tagName
	 *            The Tag name.
	 * @param tData
	 *            The Tag value.
	 * @return The String array containing the tag name and value.
	 */
	private String[] getTag(String tagName, String tData) {
		String[] tag = new String[2];
		// A null value is stored as the string "null", so a result entry never holds a null.
		String tagData = "null";

		if (tData != null)
			tagData = tData;

		// new String gives the array its own String objects rather than the ones passed in.
		tag[0] = new String(tagName);
		tag[1] = new String(tagData);

		return tag;
	}

	/**
	 * Sets the User details.
	 * 
	 * @param _uName
	 *            The User name.
	 * @param _uPass
	 *            The User password.
	 * @param _bAdmin
	 *            Boolean designating an Admin login.
	 */
	public void setUserInfo(String _uName, String _uPass, boolean _bAdmin) {
		userName = _uName;
		userPassword = _uPass;
		bAdminLogin = _bAdmin;
	}

	/**
	 * This step is to be performed if the scope of the command is Plan.
	 */
	public void setPlanScope() {
		scope = PLAN_SCOPE;
	}

	/**
	 * This step is to be performed if the scope of the command is Process.
	 */
	public void setProcessScope() {
		scope = PROCESS_SCOPE;
	}

	/**
	 * This step is to be performed if the scope of the command is Workitem.
	 */
	public void setWorkitemScope() {
		scope = WORKITEM_SCOPE;
	}

	/**
	 * Sets the title of the process.
	 * 
	 * @param _pTitle
	 *            The title of the process.
	 */
	public void setProcessTitle(String _pTitle) {
		processTitle = _pTitle;
	}

	/**
	 * Sets the iFlow command to be executed.
	 * 
	 * @param _command
	 *            The iFlow command.
	 */
	public void setCommand(String _command) {
		command = _command;
	}

	/**
	 * Sets the Choice option - used for Workitems.
	 * 
	 * @param _choice
	 *            The choice option specified.
	 */
	public void setChoice(String _choice) {
		choice = _choice;
	}

	/**
	 * Add a reassign name to the reassign list. Use this method to reassign a
	 * Workitem.
	 * 
	 * @param _reassignTo
	 *            The name of the User to which the Workitem is to be
	 *            reassigned.
	 */
	public void addReassignName(String _reassignTo) {
		dLog.prn(2, "addReassignName(" + _reassignTo
				+ "): Started");

		// The first name starts the buffer and every later one is preceded by a comma. Adding "u1"
		// then "u2" gives "u1,u2", which the reassign command splits again.
		if (reassignTo == null)
			reassignTo = new StringBuffer(256);
		else
			reassignTo.append(",");

		reassignTo.append(_reassignTo);

		dLog.prn(2, "addReassignName(): Completed");
	}

	/**
	 * Adds a plan ID to the list of plan ids. This method can be used multiple
	 * times to reference several Plans within the same set of commands.
	 * 
	 * @param splanId
	 *            The plan ID.
	 * @throws ServerOperationFailed
	 *             If plan ID is unspecified.
	 */
	public void addPlanId(String splanId) throws ServerOperationFailed {

		dLog.prn(2, "addPlanId(" + splanId + "): Started");

		Info pi = null;

		// new Long throws NumberFormatException for a null or non-numeric string. That exception
		// is not a ServerOperationFailed.
		Long lpid = new Long(splanId);

		if (lpid != null) {
			if (plans == null)
				plans = new Vector();

			try {
				pi = (Info) plans.lastElement();
			} catch (NoSuchElementException e) {
				;
			}

			// An ID pairs with the last entry if that entry has no ID yet (-1, as left by
			// addPlanName); otherwise it starts a new entry. addPlanName("p") then addPlanId("5")
			// gives one entry with ID 5 and name "p", while two IDs in a row give two entries.
			if (pi != null && pi.getId() == -1)
				pi.setId(lpid.longValue());
			else {
				pi = new Info(lpid.longValue(), null);
				plans.addElement(pi);
			}
		} else
			throw new ServerOperationFailed(
					19608);

		dLog.prn(2, "addPlanId(): Completed");
	}

	/**
	 * Adds a plan name to the list of plan names. This method can be used
	 * multiple times to reference several Plans within the same set of
	 * commands. This method allows a Plan to be searched by name when performing
	 * a command.
	 * 
	 * @param planName
	 *            The plan name.
	 */
	public void addPlanName(String planName) {

		dLog.prn(2, "addPlanName(" + planName + "): Started");

		Info pi = null;

		if (plans == null)
			plans = new Vector();

		try {
			pi = (Info) plans.lastElement();
		} catch (NoSuchElementException e) {
			;
		}

		// The mirror rule: a name fills the last entry if it has none, so an ID and a name pair up
		// in either order.
		if (pi != null && pi.getName() == null)
			pi.setName(planName);
		else {
			pi = new Info(-1, planName);
			plans.addElement(pi);
		}

		dLog.prn(2, "addPlanName(): Completed");
	}

	/**
	 * Adds a process ID to the list of process ids. This method can be used
	 * multiple times to reference several Processes within the same set of
	 * commands.
	 * 
	 * @param sprocessId
	 *            The process ID.
	 * @throws ServerOperationFailed
	 *             If process ID is unspecified.
	 */
	public void addProcessId(String sprocessId) throws ServerOperationFailed {

		dLog.prn(2, "addProcessId(" + sprocessId + "): Started");

		Info pi = null;

		Long lpid = new Long(sprocessId);

		if (lpid != null) {
			if (processes == null)
				processes = new Vector();

			try {
				pi = (Info) processes.lastElement();
			} catch (NoSuchElementException e) {
				;
			}

			// Same pairing rule as addPlanId, applied to the process list.
			if (pi != null && pi.getId() == -1)
				pi.setId(lpid.longValue());
			else {
				pi = new Info(lpid.longValue(), null);
				processes.addElement(pi);
			}
		} else
			throw new ServerOperationFailed(
					19609);

		dLog.prn(2, "addProcessId(): Completed");
	}

	/**
	 * Adds a process name to the list of process names. This method can be used
	 * multiple times to reference several Processes within the same set of
	 * commands. This method allows a Process to be searched by name when
	 * performing a command.
	 * 
	 * @param processName
	 *            The process name.
	 */
	public void addProcessName(String processName) {

		dLog.prn(2, "addProcessName(" + processName
				+ "): Started");

		Info pi = null;

		if (processes == null)
			processes = new Vector();

		try {
			pi = (Info) processes.lastElement();
		} catch (NoSuchElementException e) {
			;
		}

		// Same pairing rule as addPlanName, applied to the process list.
		if (pi != null && pi.getName() == null)
			pi.setName(processName);
		else {
			pi = new Info(-1, processName);
			processes.addElement(pi);
		}

		dLog.prn(2, "addProcessName(): Completed");
	}

	/**
	 * Adds a process ID to the list of process ids used in a Workitem command.
	 * This method can be used multiple times to reference several Processes
	 * within the same set of commands.
	 * 
	 * @param sprocessId
	 *            The process ID.
	 * @throws ServerOperationFailed
	 *             If process ID is unspecified.
	 */
	public void addWiProcessId(String sprocessId) throws ServerOperationFailed {

		dLog.prn(2, "addWiProcessId(" + sprocessId
				+ "): Started");

		WorkitemInfo wi = null;

		Long lpid = new Long(sprocessId);

		if (lpid != null) {
			if (workitems == null)
				workitems = new Vector();

			try {
				wi = (WorkitemInfo) workitems.lastElement();
			} catch (NoSuchElementException e) {
				;
			}

			// Fills the process ID of the last workitem entry only while it is still -1. Otherwise
			// it starts a new entry whose workitem ID is -1.
			if (wi != null && wi.getProcessId() == -1)
				wi.setProcessId(lpid.longValue());
			else {
				wi = new WorkitemInfo(lpid.longValue(), -1, null);
				workitems.addElement(wi);
			}
		} else
			throw new ServerOperationFailed(
					19610);

		dLog.prn(2, "addWiProcessId(): Completed");
	}

	/**
	 * Adds a Workitem ID to the list of Workitem ids. This method can be used
	 * multiple times to reference several Workitems within the same set of
	 * commands.
	 * 
	 * @param sworkitemId
	 *            The Workitem ID.
	 * @throws ServerOperationFailed
	 *             If Workitem ID is unspecified.
	 */
	public void addWorkitemId(String sworkitemId) throws ServerOperationFailed {

		dLog.prn(2, "addWorkitemId(" + sworkitemId
				+ "): Started");

		WorkitemInfo wi = null;

		Long lwid = new Long(sworkitemId);

		if (lwid != null) {
			if (workitems == null)
				workitems = new Vector();

			try {
				wi = (WorkitemInfo) workitems.lastElement();
			} catch (NoSuchElementException e) {
				;
			}

			// Pairs with the last workitem entry if its workitem ID is unset, so a process ID and
			// a workitem ID added in either order share one entry.
			if (wi != null && wi.getId() == -1)
				wi.setId(lwid.longValue());
			else {
				wi = new WorkitemInfo(-1, lwid.longValue(), null);
				workitems.addElement(wi);
			}
		} else
			throw new ServerOperationFailed(
					19610);

		dLog.prn(2, "addWorkitemId(): Completed");
	}

	/**
	 * Adds a Workitem name to the list of Workitem names. This method can be
	 * used multiple times to reference several Workitems within the same set of
	 * commands. This method allows a Workitem to be searched by name when
	 * performing a command.
	 * 
	 * @param workitemName
	 *            The Workitem name.
	 */
	public void addWorkitemName(String workitemName) {
		dLog.prn(2, "addWorkitemName(" + workitemName
				+ "): Started");

		WorkitemInfo wi = null;

		if (workitems == null)
			workitems = new Vector();

		try {
			wi = (WorkitemInfo) workitems.lastElement();
		} catch (NoSuchElementException e) {
			;
		}

		// Same pairing on the name: a name fills the last entry only if that entry has none.
		if (wi != null && wi.getName() == null)
			wi.setName(workitemName);
		else {
			wi = new WorkitemInfo(-1, -1, workitemName);
			workitems.addElement(wi);
		}

		dLog.prn(2, "addWorkitemName(): Completed");
	}

	/**
	 * Adds a UDA name to the list of UDA names.
	 * 
	 * @param _udaName
	 *            The UDA name.
	 */
	public void addUdaName(String _udaName) {
		dLog.prn(2, "addUdaName(" + _udaName + "): Started");

		if (udas == null)
			udas = new Vector();

		// The value starts null and is set only through addUdaValue.
		UdaInfo uda = new UdaInfo(_udaName, null);

		// Uses UdaInfo class to store UDA values
		udas.addElement(uda);
	}

	/**
	 * Adds a UDA value to a previously added UDA name.
	 * 
	 * @param _udaName
	 *            The UDA name previously added using
	 *            {@link RemoteCommand#addUdaName(String)}.
	 * @param _udaValue
	 *            The value for the UDA.
	 * @throws ServerOperationFailed
	 *             Thrown if there is a mismatch in values and names.
	 */
	public void addUdaValue(String _udaName, String _udaValue)
			throws ServerOperationFailed {
		dLog.prn(2, "addUdaValue(" + _udaName + ", "
				+ _udaValue + "): Started");

		// Check to see if the add name method has been used properly.
		if (udas == null || udas.isEmpty())
			throw new ServerOperationFailed(
					19601, _udaValue);

		// Only the most recently added UDA can take a value, and its name must match exactly. A
		// value for any earlier name fails with 19601.
		UdaInfo uda = (UdaInfo) udas.lastElement();
		if (!uda.getUdaName().equals(_udaName))
			throw new ServerOperationFailed(
					19601, _udaValue);

		uda.setUdaValue(_udaValue);

		dLog.prn(2, "addUdaValue(): Completed");
	}

	/**
	 * Converts the contents of the RemoteCommand object into a straightforward
	 * String representation.
	 * 
	 * @return A String representation of the RemoteCommand object.
	 */
	public String toString() {

		dLog.prn(2, "toString(): Started");

		String nl = System.getProperty("line.separator");
		String tab = "\t";

		StringBuffer sb = new StringBuffer("RemoteCommand{");
		sb.append(nl);
		sb.append(tab).append("User{");
		sb.append("id:").append(this.userId);
		sb.append(", name:").append(this.userName);
		sb.append(", password:").append(this.userPassword);
		sb.append("}");
		sb.append(nl).append(tab).append("scope:");
		switch (scope) {
		case PLAN_SCOPE:
			sb.append("Plan{").append(nl);
			if (plans != null) {
				Enumeration e = plans.elements();
				while (e.hasMoreElements()) {
					Info pi = (Info) e.nextElement();
					sb.append(tab).append(tab).append(pi.toString());
				}
			}
			sb.append(tab).append(tab).append("command:").append(this.command);
			sb.append(nl).append(tab).append(tab).append("processTitle:")
					.append(this.processTitle);
			sb.append(nl).append(tab).append(tab).append("udas{").append(nl);
			if (udas != null) {
				Enumeration e = udas.elements();
				while (e.hasMoreElements()) {
					UdaInfo uda = (UdaInfo) e.nextElement();
					sb.append(tab).append(tab).append(tab)
							.append(uda.toString());
				}
			}
			sb.append(nl).append(tab).append(tab).append("}");
			sb.append(nl).append(tab).append("}");
			break;
		case PROCESS_SCOPE:
			sb.append("Process{").append(nl);
			if (processes != null) {
				Enumeration e = processes.elements();
				while (e.hasMoreElements()) {
					Info pi = (Info) e.nextElement();
					sb.append(tab).append(tab).append(pi.toString());
				}
			}
			sb.append(tab).append(tab).append("command:").append(this.command);
			sb.append(nl).append(tab).append(tab).append("udas{").append(nl);
			if (udas != null) {
				Enumeration e = udas.elements();
				while (e.hasMoreElements()) {
					UdaInfo uda = (UdaInfo) e.nextElement();
					sb.append(tab).append(tab).append(tab)
							.append(uda.toString());
				}
			}
			sb.append(nl).append(tab).append(tab).append("}");
			sb.append(nl).append(tab).append("}");
			break;
		case WORKITEM_SCOPE:
			sb.append("Workitem{").append(nl);
			if (workitems != null) {
				Enumeration e = workitems.elements();
				while (e.hasMoreElements()) {
					WorkitemInfo wi = (WorkitemInfo) e.nextElement();
					sb.append(tab).append(tab).append(wi.toString());
				}
			}
			sb.append(tab).append(tab).append("command:").append(this.command);
			sb.append(nl).append(tab).append(tab).append("choice:")
					.append(this.choice);
			sb.append(nl).append(tab).append(tab).append("reassignTo:")
					.append(this.reassignTo);
			sb.append(nl).append(tab).append(tab).append("udas{").append(nl);
			if (udas != null) {
				Enumeration e = udas.elements();
				while (e.hasMoreElements()) {
					UdaInfo uda = (UdaInfo) e.nextElement();
					sb.append(tab).append(tab).append(tab)
							.append(uda.toString());
				}
			}
			sb.append(nl).append(tab).append(tab).append("}");
			sb.append(nl).append(tab).append("}");
			break;
		default:
			sb.append("Unspecified");
			sb.append(tab).append("}");
			break;
		}
		sb.append(nl).append("}");

		dLog.prn(2, "toString(): Completed");

		return sb.toString();
	}

	/**
	 * The Info object used for storing details regarding Plans and Processes.
	 */
	class Info {
		/**
		 * An Id of -1 and a null Name mean not given. The add methods rely on this to fill the
		 * last entry or start a new one, so an explicit ID of -1 looks the same as no ID.
		 */
		protected long Id;
		protected String Name;

		/**
		 * The constructor for the Info object.
		 * 
		 * @param _Id
		 *            The plan/process ID.
		 * @param _Name
		 *            The plan/process name.
		 */
		public Info(long _Id, String _Name) {
			Id = _Id;
			Name = _Name;
		}

		/**
		 * Returns the Id which could be a plan or process ID.
		 * 
		 * @return The plan/process ID.
		 */
		public long getId() {
			return Id;
		}

		/**
		 * Sets the ID for either a plan or process.
		 * 
		 * @param _id
		 *            The plan or process ID.
		 */
		public void setId(long _id) {
			Id = _id;
		}

		/**
		 * Returns the Name which could be a plan or process name.
		 * 
		 * @return The plan/process name.
		 */
		public String getName() {
			return Name;
		}

		/**
		 * Sets the plan or process name.
		 * 
		 * @param _name
		 *            The plan or process name.
		 */
		public void setName(String _name) {
			Name = _name;
		}

		/**
		 * Creates a String representation of the Info object.
		 * 
		 * @return The String representation.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("Info{");

			sb.append("id:").append(this.Id);
			sb.append(", name:").append(this.Name);
			// Each entry ends with a line separator, so the enclosing toString lists entries one
			// per line without adding its own.
			sb.append("}").append(System.getProperty("line.separator"));

			return sb.toString();
		}
	}

	/**
	 * The WorkitemInfo object used for storing details regarding Workitems. The
	 * object extends Info.
	 */
	class WorkitemInfo extends Info {
		/**
		 * The inherited Id holds the workitem ID; this field holds the process ID, -1 when not
		 * given.
		 */
		private long wiProcId;

		/**
		 * The WorkitemInfo constructor.
		 * 
		 * @param _processId
		 *            The ID for the Process that the Workitem belongs to.
		 * @param _workitemId
		 *            The Workitem ID.
		 * @param _workitemName
		 *            The Workitem name.
		 */
		public WorkitemInfo(long _processId, long _workitemId,
				String _workitemName) {
			// The argument order differs from Info: process ID first, then workitem ID, then name.
			super(_workitemId, _workitemName);
			wiProcId = _processId;
		}

		/**
		 * Returns the Process ID to which the Workitem belongs.
		 * 
		 * @return The Process ID.
		 */
		public long getProcessId() {
			return wiProcId;
		}

		/**
		 * Sets the Process ID to which the Workitem belongs.
		 * 
		 * @param pid
		 *            The Process ID.
		 */
		public void setProcessId(long pid) {
			wiProcId = pid;
		}

		/**
		 * Creates a String representation of the WorkitemInfo object.
		 * 
		 * @return The String representation.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("WorkitemInfo{");

			sb.append("piId:").append(this.wiProcId);
			sb.append(", id:").append(this.Id);
			sb.append(", name:").append(this.Name);
			sb.append("}").append(System.getProperty("line.separator"));

			return sb.toString();
		}
	}

	/**
	 * The UdaInfo object used for storing details regarding UDAs.
	 */

	class UdaInfo {
		private DebugLog dLog = new DebugLog("UdaInfo");
		private String udaName;
		private String udaValue;

		/**
		 * The UdaInfo constructor.
		 * 
		 * @param _udaName
		 *            The UDA name.
		 * @param _udaValue
		 *            The UDA value.
		 */
		public UdaInfo(String _udaName, String _udaValue) {
			dLog.prn(2, "UdaInfo(" + _udaName + ", "
					+ _udaValue + "): Inside Constructor");
			udaName = _udaName;
			udaValue = _udaValue;
		}

		/**
		 * Applies a string value for the UDA.
		 * 
		 * @param _udaValue
		 *            The UDA value.
		 */
		public void setUdaValue(String _udaValue) {
			if (DebugLog.TRACE_INF)
				dLog.prn("setUdaValue: " + _udaValue);
			udaValue = _udaValue;
		}

		/**
		 * Returns the value of the UDA.
		 * 
		 * @return The UDA value.
		 */
		public String getUdaValue() {
			return udaValue;
		}

		/**
		 * Returns the name of the UDA.
		 * 
		 * @return The UDA name.
		 */
		public String getUdaName() {
			return udaName;
		}

		/**
		 * Creates a String representation of the UdaInfo object.
		 * 
		 * @return The String representation.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer("UdaInfo{");

			sb.append("name:").append(this.udaName);
			sb.append(", value:").append(this.udaValue);
			sb.append("}").append(System.getProperty("line.separator"));

			return sb.toString();
		}
	}
}
