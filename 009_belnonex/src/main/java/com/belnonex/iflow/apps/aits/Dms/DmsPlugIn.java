/*
 * Declares, as a package-private contract, the operations a document-management test plug-in must
 * supply. These are setup through initialize and processScenario, which takes paths to a scenario,
 * its data, its expected results and a log; a login session; process creation, check-in and
 * check-out; plan associations; user records; document and branch-spec checks; and validators.
 * Every method returns void except retriveNodeInstance. Most calls made after logIn name their
 * target with a DMSPlugInID string.
 */
package com.belnonex.iflow.apps.aits.Dms;

import com.belnonex.iflow.model.workflow.NodeInstance;

import java.util.Vector;

interface DmsPlugIn {
	public abstract void initialize();

	public abstract void processScenario(String scenarioPath, String dataPath,
			String expectedResultPath, String logPath);

	/**
	 * Takes a session name but returns no identifier, and the contract does not say how the
	 * DMSPlugInID passed to later calls is obtained.
	 */
	public abstract void logIn(String strLoginId, String strPassword,
			String strDMSServer, String strSessionName);

	public abstract void logOut(String DMSPlugInID);

	public abstract void createProcess(String DMSPlugInID, String planName);

	/**
	 * Unlike checkInProcess, this takes no DMSPlugInID; it names the process, folder, version,
	 * user, deployment mode and plan directly.
	 */
	public abstract void checkInNewProcess(String processName,
			String folderPath, String processId, String iComVersion,
			String userName, String deploymentMode, String planName);

	public abstract void checkOutProcess(String DMSPlugInID, String processID,
			String strDate, String processName);

	public abstract void checkInProcess(String DMSPlugInID, String processID,
			String iComVersion, String userName);

	public abstract void addAssociation(String DMSPlugInID, String processID,
			String planName, String iComVersion);

	public abstract void viewDocument(String DMSPlugInID, String processID,
			String iComVersion);

	public abstract void removeAssociation(String DMSPlugInID, String planName, String iComVersion);			

	/**
	 * Roles and groups arrive as raw Vectors, so their element types are not checked at compile
	 * time; updateUserInfo takes the same three lists in the same order.
	 */
	public abstract void createUserInfo(String DMSPlugInID, String userName,
			Vector userRoles, Vector groupName, Vector userGroups);

	public abstract void updateUserInfo(String DMSPlugInID, String userName,
			Vector roleName, Vector groupName, Vector userGroup);

	public abstract void deleteUserInfo(String DMSPlugInID, String userName);

	public abstract void validateDocType(String docNumber, String docId,
			String revisionState);

	public abstract void getDmsInfo(String docNumber, String docId,
			String revisionState);

	public abstract void addBranchSpec(String iComVersion, String processName,
			String branchSpecName, String strServer, String branchName);

	public abstract void getBranchSpecInfo(String DMSPlugInID, String processName);

	public abstract void removeBranchSpecProcess(String DMSPlugInID,
			String processName);

	public abstract void modifyBranchSpec(String DMSPlugInID, String processName,
			String newBranchName, String oldVersion,
			String newVersion);

	public abstract void validateDataAccessor(String DMSPlugInID, String processName);
	/**
	 * The only method that returns a value; it looks up a NodeInstance by process name and
	 * node-instance string rather than through a DMSPlugInID.
	 */
	public abstract NodeInstance retriveNodeInstance(String processName, String nodeInstance);
	
	
	public abstract void validateUtility(String DMSPlugInID, String serverName);
	public abstract void validateProcessInstantiator(String DMSPlugInID, String processName, String startDate);
	public abstract void updateProcessInstantiator(String DMSPlugInID, String processName, String startDate, String fieldData, String searchValue, String newValue);

    //For checking error log files for correctness
	public abstract void errorFileFormat(String DMSPlugInID, String Validate);
}
