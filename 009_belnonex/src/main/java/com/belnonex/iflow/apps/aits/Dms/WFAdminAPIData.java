/*
 * Holds one constant array that maps a workflow administration plug-in call number to the model
 * API name it reports; the number is the position in the array, so moving an entry renumbers every
 * entry after it.
 */
package com.belnonex.iflow.apps.aits.Dms;

/**
 * Names of the i-Flow model APIs that WFAdminPlugInImpl exercises.
 * The plug-in logs each call by its number; this table gives the API name logged and counted
 * for that number ("" for numbers not in use).
 */
public class WFAdminAPIData
{
    /**
     * There are 46 entries, numbered 0 to 45, and the last row holds only 44 and 45. For example,
     * 29 is row 28 plus one, "WFObjectList.estimateCount". The unused numbers are 9, 20 and 26; 5
     * and 6 are both "WFAdminSession.archiveClosedProcesses", and 10 and 31 are both
     * "Plan.getName".
     */
    public static final String[] APINames =
    {
        /*   0 */ "WFObjectFactory.getWFAdminSession", "WFAdminSession.initForApplication", "WFAdminSession.getServerList", "WFAdminSession.logIn",
        /*   4 */ "WFAdminSession.archiveClosedProcess", "WFAdminSession.archiveClosedProcesses", "WFAdminSession.archiveClosedProcesses", "WFAdminSession.archivePlan",
        /*   8 */ "WFAdminSession.archivePlans", "", "Plan.getName", "WFAdminSession.deletePlan",
        /*  12 */ "WFAdminSession.deleteProcessInstance", "WFAdminSession.getAllUserAgentInfo", "WFAdminSession.getArchivedPlan", "WFAdminSession.getArchivedPlanXML",
        /*  16 */ "WFAdminSession.getPlanFromXML", "WFAdminSession.logoutAllUsers", "WFAdminSession.logoutUser", "WFAdminSession.obsoletePlan",
        /*  20 */ "", "WFAdminSession.savePlanToXML", "WFAdminSession.saveProcessToXML", "WFAdminSession.getArchivedProcess",
        /*  24 */ "WFAdminSession.getArchivedProcessXML", "WFAdminSession.getProcessFromXML", "", "WFObjectFactory.getWFObjectList",
        /*  28 */ "WFObjectList.openBatchedList", "WFObjectList.estimateCount", "WFObjectList.closeList", "Plan.getName",
        /*  32 */ "Plan.getId", "ProcessInstance.getId", "ProcessInstance.getName", "UserInfo.getName",
        /*  36 */ "UserInfo.getClientID", "UserInfo.setName", "UserInfo.setClientID", "WFObjectListListener.objectAdded",
        /*  40 */ "WFObjectListListener.objectModified", "WFObjectListListener.objectRemoved", "WFObjectList.addWFObjectListListener", "WFObjectList.openBatchedListWithNotification",
        /*  44 */ "WFObjectList.closeListWithNotification", "WFObjectList.removeWFObjectListListener",
    };
}
