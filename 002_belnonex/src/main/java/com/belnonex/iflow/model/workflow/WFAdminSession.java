/*
 * Adds server-wide operations to WFSession. They cover logging users out, deleting and archiving
 * processes and plans, and converting them to and from XML. They also cover publishing, obsoleting
 * and versioning plans, reassigning work, resetting LDAP user and group lists, migrating process
 * instances, and refreshing work items and profile caches. Every method declares ModelException.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

import java.util.Date;

/**
 * A session with administrative rights.
 */
public interface WFAdminSession extends WFSession {
    public void logoutAllUsers() throws ModelException;
    public void logoutUser(long clientID) throws ModelException;
    public UserInfo[] getAllUserAgentInfo() throws ModelException;
    public void deleteProcessInstance(long processInstanceID) throws ModelException;
    public void archivePlan(long planID) throws ModelException;
    public void archiveClosedProcess(long processID) throws ModelException;
    /**
     * The batch archive calls return a long array; archiveClosedProcesses also has a form below
     * that selects by a Date range instead of by ids.
     */
    public long[] archiveClosedProcesses(long[] processIDs) throws ModelException;
    public long[] archivePlans(long[] planIDs) throws ModelException;
    public long[] archiveClosedProcesses(Date start, Date end) throws ModelException;
    public Plan getArchivedPlan(long planID) throws ModelException;
    public ProcessInstance getArchivedProcess(long processID) throws ModelException;
    /**
     * Archived plans and processes can be read back either as objects or as XML strings, and
     * getProcessFromXML and getPlanFromXML build objects from such a string.
     */
    public String getArchivedProcessXML(long processID) throws ModelException;
    public String getArchivedPlanXML(long planID) throws ModelException;
    public ProcessInstance getProcessFromXML(String archivedProcessXML) throws ModelException;
    public Plan getPlanFromXML(String archivedPlanXML) throws ModelException;
    public String saveProcessToXML(long processID) throws ModelException;
    public String savePlanToXML(long planID) throws ModelException;
    public Plan createPlanFromXML(String archivedPlanXML) throws ModelException;
    public void obsoletePlan(long planID) throws ModelException;
    public void publishPlan(long planID) throws ModelException;
    /**
     * Three createPlanVersion overloads return a long and name the parent version by String, by
     * Plan, or not at all.
     */
    public long createPlanVersion(String planName, String versionComment) throws ModelException;
    public long createPlanVersion(String planName, String versionComment, String parentVersion) throws ModelException;
    public long createPlanVersion(String planName, String versionComment, Plan parentPlan) throws ModelException;
    /**
     * Names the work item by process instance id and work item id, plus the current and new
     * assignee; changeOwner is a flag, and the result is a boolean.
     */
    public boolean reassign(String currentAssignee, String newAssignee, long procInstId, long workItemId, boolean changeOwner) throws ModelException;
    public void resetLDAPUsersList() throws ModelException;
    public void resetLDAPGroupsList() throws ModelException;
    /**
     * Takes the instance ids and the new definition id; markAsError is a flag, and outcomes per
     * instance come back in a ProcessMigrationResult.
     */
    public ProcessMigrationResult migrateProcess(long[] instanceIds, long newDefinitionId, boolean markAsError) throws ModelException;
    public void syncUpWithRepository() throws ModelException;
    /**
     * Both refresh calls return a String and take a flag to ignore activities with a role script;
     * this one covers one process instance, refreshWorkItems covers all work items.
     */
    public String refreshWIforProcess(long procInstId, boolean ignoreActivityWithRoleScript) throws ModelException;
    public String refreshWorkItems(boolean ignoreActivityWithRoleScript) throws ModelException;
    public void refreshAllUsersProfileCache() throws ModelException;
}
