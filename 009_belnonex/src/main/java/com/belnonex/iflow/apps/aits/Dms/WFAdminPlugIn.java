/*
 * Declares the package-private contract for a workflow-administration test plug-in. It has the
 * same initialize, processScenario and logIn entry points as the document-management contract,
 * then plan and process archiving, deletion, obsoleting, committing and admin-session checks.
 * Every method returns void, and sets of plans or processes are passed as raw Vectors.
 */
package com.belnonex.iflow.apps.aits.Dms;

import java.util.Vector;

interface WFAdminPlugIn {
    public abstract void initialize();

	public abstract void processScenario(String scenarioPath, String dataPath,
			String expectedResultPath, String logPath);

	public abstract void logIn(String strLoginId, String strPassword,
			String strDMSServer, String strSessionName);

	/**
	 * Targets arrive as a raw Vector plus a baseline string; archiveProcess also takes a flag
	 * string.
	 */
	public abstract void archivePlan(String DMSPlugInID, Vector planList,
			String baseLine);

	public abstract void sessionPlanDelete(String DMSPlugInID, Vector iPlanID);

	public abstract void archiveProcess(String DMSPlugInID,
			Vector processList, String flagCreatePM, String iBaseLine);

	public abstract void createPlan(String iDocType, String sDocName,
			String sComment, String sTransport);

	public abstract void sessionProcessDelete(String DMSPlugInID,
			Vector iProcessID);

	public abstract void validatePlanAdminSession(String DMSPlugInID,
			String iSessionIDToMonitor);

	public abstract void validateProcessAdminSession(String DMSPlugInID,
			String iSessionIDToMonitor);

	public abstract void logOutAll(String DMSPlugInID);
			
	public abstract void obsoletePlan(String DMSPlugInID, Vector sPlanId);

	public abstract void commitProcess(String DMSPlugInID, String processName,
			String version);

	/**
	 * Unlike commitProcess, this takes no DMSPlugInID and carries both the old and new version
	 * strings plus a version flag.
	 */
	public abstract void commitPlan(String processName, String version,
			String oldVersion, String versionFlag);

	public abstract void logOut(String DMSPlugInID);
	
    //For checking error log files for correctness
	public abstract void errorFileFormat(String DMSPlugInID, String Validate);
}
