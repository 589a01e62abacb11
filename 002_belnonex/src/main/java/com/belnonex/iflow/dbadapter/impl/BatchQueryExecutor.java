/*
 * Builds and runs batch SQL reads over a shared StatementHandler: user-defined attribute blobs for
 * sets of process instances, outgoing arrow labels for work items, and a per-member work status
 * summary for a manager's team. Each query method follows the same cycle on the handler's current
 * statement: setStatement with text built here, bind parameters by position, executeQuery, then
 * close the result set and the statement in finally, so calls must not interleave. Id lists become
 * one '?' per id, while an application container id is written into the text as a literal, so
 * parameter numbering depends only on the ids and fixed values. Where the database name contains
 * the checked marker, the SYMFO_ query texts, which read ...Lower columns instead of applying
 * lower(), replace the plain ones.
 */
package com.belnonex.iflow.dbadapter.impl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.dbadapter.intf.StatementHandler;
import com.belnonex.iflow.model.workflow.WorkItemChoices;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BatchQueryExecutor {
    public DebugLog dLog=new DebugLog("BatchQueryExecutor");
    
    /**
     * Supplies the statement that every method here prepares, binds, executes and closes; its
     * usage context also gives the database name that picks each query variant.
     */
    protected StatementHandler stmtHandler;
    
    /**
     * Prefix ending in an open IN list; appendIdsToQuery adds one placeholder per process instance
     * id, the closing parenthesis and an optional pi.applicationContainerId condition, which is
     * why ProcessInstance is joined.
     */
    private static final String GET_UDAS_FOR_ALL_PROCESSES = "SELECT data.processInstanceId, data.longRaw "
            + "FROM ProcessDataSet data, ProcessInstance pi "
            + "WHERE data.processInstanceId = pi.processInstanceId "
            + "AND data.processInstanceId IN (";
    
    /**
     * Same as the all-process prefix but limited to one owner: parameter 1 is the lowercased owner
     * name, so the ids bound by setIdsAsParameters start at parameter 2.
     */
    private static final String GET_UDAS_FOR_OWNER_PROCESSES="SELECT data.processInstanceId, data.longRaw "
            + "FROM ProcessDataSet data, ProcessInstance pi, ProcessInstanceOwner piown "
            + "WHERE data.processInstanceId = piown.processInstanceId "
            + "AND data.processInstanceId = pi.processInstanceId "
            + "AND lower(piown.owner) = ? "
            + "AND data.processInstanceId IN (";
    
    /**
     * Variant of the owner query that compares piown.ownerLower instead of lower(piown.owner); its
     * parameters are numbered the same way.
     */
    private static final String SYMFO_GET_UDAS_FOR_OWNER_PROCESSES="SELECT data.processInstanceId, longRaw "
        + "FROM ProcessDataSet data, ProcessInstance pi, ProcessInstanceOwner piown "
        + "WHERE data.processInstanceId = piown.processInstanceId "
        + "AND data.processInstanceId = pi.processInstanceId "
        + "AND piown.ownerLower = ? "
        + "AND data.processInstanceId IN (";
    
    /**
     * Joins each work item to the arrow instances leaving its activity instance, giving one row
     * per label; getChoicesForWorkItems gathers the rows of one work item together.
     */
    private static final String GET_CHOICES_FOR_WORKITEMS = 
        "SELECT wi.workItemId, wi.processInstanceId, ai.label FROM WorkItem wi, ArrowInstance ai "
        + "WHERE wi.activityInstanceId = ai.srcActivityInstanceId "
        + "AND wi.workItemId IN (";
    
    /**
     * A template: the userId comparison has no right side and the attrName condition no operator.
     * createGetAttributeQuery inserts the member condition before the last ' AND' and appends '=
     * ?' or an IN list, giving parameters tenantId, team or manager attribute name, lowercased
     * manager, then the requested attribute names.
     */
    private static final String GET_ATTRIBUTES =
        "SELECT lower(upc1.userId) , upc1.attrName , upc1.attrValue "
        + " FROM UserProfileCache upc1, UserProfileCache upc "
        + " WHERE upc1.tenantId=upc.tenantId AND upc.tenantId=? AND upc.attrName=?"
        + " AND lower(upc1.userId) = "
        + " AND upc1.attrName ";
    
    /**
     * Variant of GET_ATTRIBUTES using userIdLower; the insertion point and parameter order are the
     * same.
     */
    private static final String SYMFO_GET_ATTRIBUTES =
            "SELECT upc1.userIdLower , upc1.attrName , upc1.attrValue "
            + " FROM UserProfileCache upc1, UserProfileCache upc "
            + " WHERE upc1.tenantId=upc.tenantId AND upc.tenantId=? AND upc.attrName=?"
            + " AND upc1.userIdLower = "
            + " AND upc1.attrName ";

    /**
     * Template counting a member's work items in state 3, 8 or 15, grouped by lowercased
     * responsible; createGetNumberQuery fills the empty comparison before ' GROUP' with the member
     * condition and, when chosen, a container filter. Parameters are tenantId, attribute name and
     * lowercased manager.
     */
    private static final String GET_NUMBER_OF_ACTIVE_WORKITEMS =
        "SELECT lower(wi.responsible) ,count(*) FROM WorkItem wi, WorkflowApplication wfa, UserProfileCache upc "
        + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
        + "AND wfa.tenantId = upc.tenantId "
        + "AND upc.tenantId = ? "
        + "AND upc.attrName = ? "
        + "AND wi.state IN (3, 8, 15) "                    
        + "AND lower(wi.responsible) = "                    
        + " GROUP BY lower(wi.responsible)";           
    
    /**
     * Variant of the active count using responsibleLower, with the same parameters.
     */
    private static final String SYMFO_GET_NUMBER_OF_ACTIVE_WORKITEMS =
            "SELECT wi.responsibleLower ,count(*) FROM WorkItem wi, WorkflowApplication wfa, UserProfileCache upc "
            + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
            + "AND wfa.tenantId = upc.tenantId "
            + "AND upc.tenantId = ? "
            + "AND upc.attrName = ? "
            + "AND wi.state IN (3, 8, 15) "                    
            + "AND wi.responsibleLower = "                    
            + " GROUP BY wi.responsibleLower"; 
    
    /**
     * Counts completed history rows per member for the producer type, event code and activity
     * types written into the text. Because histCreatedTime >= ? comes before the member condition
     * that createGetNumberQuery inserts, the start time is parameter 3 and the manager parameter
     * 4.
     */
    private static final String GET_NUMBER_OF_COMPLETED_WORKITEMS = 
        new StringBuffer("SELECT lower(cwi.responsible),count(*) FROM CompletedWorkItem cwi, WorkflowApplication wfa, UserProfileCache upc ")
        .append("WHERE cwi.applicationContainerId = wfa.applicationContainerId ")
        .append("AND wfa.tenantId = upc.tenantId ")
        .append("AND upc.tenantId = ? ")
        .append("AND upc.attrName = ? ")
        .append("AND cwi.producerType = ").append(DbObjectTypeEnum.ProcessType.value()).append(" ")
        .append("AND cwi.eventCode = ").append(2).append(" ")
        .append("AND cwi.activityTypeId IN ( ")
            .append(2).append(", ")
            .append(10).append(", ")
            .append(14)
            .append(") ")
        .append("AND cwi.histCreatedTime >= ?")
        .append(" AND lower(cwi.responsible) = ")
        .append(" GROUP BY lower(cwi.responsible)").toString();
    
    /**
     * Variant of the completed count using responsibleLower; parameter order is unchanged.
     */
    private static final String SYMFO_GET_NUMBER_OF_COMPLETED_WORKITEMS = 
            new StringBuffer("SELECT cwi.responsibleLower,count(*) FROM CompletedWorkItem cwi, WorkflowApplication wfa, UserProfileCache upc ")
            .append("WHERE cwi.applicationContainerId = wfa.applicationContainerId ")
            .append("AND wfa.tenantId = upc.tenantId ")
            .append("AND upc.tenantId = ? ")
            .append("AND upc.attrName = ? ")
            .append("AND cwi.producerType = ").append(DbObjectTypeEnum.ProcessType.value()).append(" ")
            .append("AND cwi.eventCode = ").append(2).append(" ")
            .append("AND cwi.activityTypeId IN ( ")
                .append(2).append(", ")
                .append(10).append(", ")
                .append(14)
                .append(") ")
            .append("AND cwi.histCreatedTime >= ?")
            .append(" AND cwi.responsibleLower = ")
            .append(" GROUP BY cwi.responsibleLower").toString();
    
    /**
     * Counts open work items whose activity due date lies in the window (parameter 4, parameter
     * 3], where the caller binds the current time as 3 and a fixed lower bound as 4; the manager
     * becomes parameter 5 after insertion.
     */
    private static final String GET_NUMBER_OF_DELINQUENT_WORKITEMS =
        "SELECT lower(wi.responsible) ,count(*) "
        + "FROM WorkItem wi, WorkflowApplication wfa, ActivityInstance ai, UserProfileCache upc "
        + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
        + "AND wfa.tenantId = upc.tenantId "
        + "AND upc.tenantId = ? "
        + "AND upc.attrName = ? "
        + "AND wi.activityInstanceId = ai.activityInstanceId "
        + "AND wi.state IN (3, 8, 15) "
        + "AND ai.dueDateExpireTime <= ? "
        + "AND ai.dueDateExpireTime > ? "
        + "AND lower(wi.responsible) = "                    
        + " GROUP BY lower(wi.responsible)";
    
    /**
     * Variant of the delinquent count using responsibleLower, with the same five parameters.
     */
    private static final String SYMFO_GET_NUMBER_OF_DELINQUENT_WORKITEMS =
            "SELECT wi.responsibleLower ,count(*) "
            + "FROM WorkItem wi, WorkflowApplication wfa, ActivityInstance ai, UserProfileCache upc "
            + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
            + "AND wfa.tenantId = upc.tenantId "
            + "AND upc.tenantId = ? "
            + "AND upc.attrName = ? "
            + "AND wi.activityInstanceId = ai.activityInstanceId "
            + "AND wi.state IN (3, 8, 15) "
            + "AND ai.dueDateExpireTime <= ? "
            + "AND ai.dueDateExpireTime > ? "
            + "AND wi.responsibleLower = "                    
            + " GROUP BY wi.responsibleLower";
    
    /**
     * Earliest due date after parameter 3, the current time, among a member's open work items; the
     * manager is parameter 4.
     */
    private static final String GET_NEXT_DUE_DATE = 
        "SELECT lower(wi.responsible) , MIN( ai.dueDateExpireTime) "
        + "FROM WorkItem wi, WorkflowApplication wfa, ActivityInstance ai, UserProfileCache upc "
        + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
        + "AND wfa.tenantId = upc.tenantId "
        + "AND upc.tenantId = ? "
        + "AND upc.attrName = ? "
        + "AND wi.activityInstanceId = ai.activityInstanceId "
        + "AND wi.state IN (3, 8, 15) "
        + "AND ai.dueDateExpireTime > ? "
        + "AND lower(wi.responsible) = "                    
        + " GROUP BY lower(wi.responsible)";
    
    /**
     * Variant of the next due date query using responsibleLower, with the same four parameters.
     */
    private static final String SYMFO_GET_NEXT_DUE_DATE = 
            "SELECT wi.responsibleLower , MIN( ai.dueDateExpireTime) "
            + "FROM WorkItem wi, WorkflowApplication wfa, ActivityInstance ai, UserProfileCache upc "
            + "WHERE wi.applicationContainerId = wfa.applicationContainerId "
            + "AND wfa.tenantId = upc.tenantId "
            + "AND upc.tenantId = ? "
            + "AND upc.attrName = ? "
            + "AND wi.activityInstanceId = ai.activityInstanceId "
            + "AND wi.state IN (3, 8, 15) "
            + "AND ai.dueDateExpireTime > ? "
            + "AND wi.responsibleLower = "                    
            + " GROUP BY wi.responsibleLower";
    
    /**
     * Member condition for team mode: the responsible or user column must equal one of the values
     * the manager holds under the chosen attribute. Inserted right after an '=' in the templates,
     * it supplies the right side of that comparison and adds the manager parameter.
     */
    private static final String GET_MEMBERS_TEAM_ATTRIBUTE = " lower(upc.attrValue) AND lower(upc.userId) = ?";    
    
    private static final String SYMFO_GET_MEMBERS_TEAM_ATTRIBUTE = " upc.attrValueLower AND upc.userIdLower = ?";    
    
    /**
     * Member condition for manager mode: members are the users whose value for the chosen
     * attribute equals the manager name.
     */
    private static final String GET_MEMBERS_MANAGER_ATTRIBUTE = " lower(upc.userId) AND lower(upc.attrValue) = ?";
    
    private static final String SYMFO_GET_MEMBERS_MANAGER_ATTRIBUTE = " upc.userIdLower AND upc.attrValueLower = ?";
    
    /**
     * Appended by createGetNumberQuery with the container id as a literal, so it adds no
     * parameter.
     */
    private static final String AND_APPL_CONTAINER_ID = " AND wfa.applicationContainerId = ";
    
    /**
     * Id meaning no application filter; appendIdsToQuery and createGetNumberQuery add no container
     * condition for it.
     */
    private static final long NOT_APPLICATION_CHOSEN = -1;
    
    @SuppressWarnings("unused")
	private UsageContext _usageContext = null;

    public BatchQueryExecutor(StatementHandler stmtHandler) {
        this.stmtHandler = stmtHandler;
    }

    /**
     * Returns a map from Long process instance id to the longRaw blob read through the handler;
     * null or empty ids return an empty map without running a query. If several rows share an id,
     * the last one read wins, and NOT_APPLICATION_CHOSEN skips the container condition.
     */
    public Map getUDADataForAllProcessInstances(long[] processInstanceIds, long applicationContainerId) throws SQLException {
    	dLog.prn(2,"getUDADataForAllProcessInstances(): ");
    	
        Map result = new HashMap();
        if (processInstanceIds != null && processInstanceIds.length > 0) {
        	// Example: ids {7, 9} and container 5 give '... IN (?, ?) And
        	// pi.applicationContainerId = 5'; the ids are then bound as parameters 1 and 2.
        	StringBuffer statement = appendIdsToQuery(GET_UDAS_FOR_ALL_PROCESSES, processInstanceIds, applicationContainerId, "pi");            
            stmtHandler.setStatement(statement.toString());            
            setIdsAsParameters(processInstanceIds, 0);
            ResultSet rs = stmtHandler.executeQuery();
            try {
                while (rs.next()) {
                    result.put(new Long(rs.getLong(1)), stmtHandler.getBlob(rs, "longRaw"));
                }
            } finally {
                // Result set first, then the statement, so the handler is released for the next
                // query even when reading a row throws.
                rs.close();
                stmtHandler.closeStatement();
            }
        }
        return result;
    }
    
    /**
     * Works like getUDADataForAllProcessInstances, but returns only instances owned by userName,
     * compared in lowercase.
     */
    public Map getUDADataForProcessInstancesForOwner(long[] processInstanceIds, String userName, long applicationContainerId) throws SQLException {
    	dLog.prn(2,"getUDADataForProcessInstancesForOwner()");
    	
        Map result = new HashMap();
        if (processInstanceIds != null && processInstanceIds.length > 0) {
        	StringBuffer statement;
        	// The database name picks the ownerLower or lower(owner) text; both bind the same
        	// parameters.
        	if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            	statement = appendIdsToQuery(SYMFO_GET_UDAS_FOR_OWNER_PROCESSES, processInstanceIds, applicationContainerId, "pi");
        	} else {
            	statement = appendIdsToQuery(GET_UDAS_FOR_OWNER_PROCESSES, processInstanceIds, applicationContainerId, "pi");
        	}
            stmtHandler.setStatement(statement.toString());
            // The owner takes parameter 1, so ids are bound with offset 1: ids {7, 9} go to
            // parameters 2 and 3.
            stmtHandler.setString(1, userName.toLowerCase());            
            setIdsAsParameters(processInstanceIds, 1);
            ResultSet rs = stmtHandler.executeQuery();
            try {
                while (rs.next()) {
                    result.put(new Long(rs.getLong(1)), stmtHandler.getBlob(rs, "longRaw"));
                }
            } finally {
                rs.close();
                stmtHandler.closeStatement();
            }
        }
        return result;
   	
    }
    
    /**
     * Groups arrow labels by work item: the key is the Long work item id and the value a
     * WorkItemChoices holding the process instance id from the first row seen and every label in
     * row order. Work items with no arrow rows are absent from the map.
     */
    public Map getChoicesForWorkItems(long[] workItemIds, long applicationContainerId) throws SQLException {
    	dLog.prn(2,"getChoicesForWorkItems()");
    	
        Map result = new HashMap();
        if (workItemIds != null && workItemIds.length > 0) {
            StringBuffer stmt = appendIdsToQuery(GET_CHOICES_FOR_WORKITEMS, workItemIds, applicationContainerId, "wi");            
            stmtHandler.setStatement(stmt.toString());
            setIdsAsParameters(workItemIds, 0);
            ResultSet rs = stmtHandler.executeQuery();
            try {
                while (rs.next()) {
                    long workItemId = rs.getLong(1);
                    Long workItemIdAsKey = new Long(workItemId);
                    // The first row for a work item creates its holder; later rows only add
                    // labels.
                    if (!result.containsKey(workItemIdAsKey)) {
                        long processInstanceId = rs.getLong(2);
                        List choices = new ArrayList();
                        result.put(workItemIdAsKey, new WorkItemChoices(workItemId, processInstanceId, choices));
                    }
                    String label = rs.getString(3);
                    ((WorkItemChoices)result.get(workItemIdAsKey)).addChoice(label);
                }
            } finally {
                rs.close();
                stmtHandler.closeStatement();
            }
        }
        return result;
    }

    /**
     * Binds ids in array order to consecutive positions starting after offset; these must match
     * the '?' marks appendIdsToQuery wrote after any fixed parameters.
     */
    protected void setIdsAsParameters(long[] processInstanceIds, int offset) throws SQLException {
        for (int i = 0; i < processInstanceIds.length; i++) {
            stmtHandler.setLong(i + 1 + offset, processInstanceIds[i]);
        }
    }
    
    /**
     * Closes the open IN list of query with one '?' per id, comma separated, then adds the
     * container condition for prefix unless the id is NOT_APPLICATION_CHOSEN. An empty array would
     * give '()', which the public callers avoid by checking for empty first.
     */
    protected StringBuffer appendIdsToQuery(String query, long[] ids, long applicationContainerId, String prefix) {
        StringBuffer buffer = new StringBuffer(query);

        int arrayLength = ids.length;
        for (int i = 0; i < arrayLength; i++) {
            buffer.append("?");
            if (i < arrayLength - 1) {
                buffer.append(", ");
            }
        }
        buffer.append(")");
        if(applicationContainerId != NOT_APPLICATION_CHOSEN) {
        	buffer.append(" And ");
        	// The container id is written as a literal, so it does not shift parameter numbering.
        	buffer.append(new StringBuffer().append(prefix).append(".applicationContainerId = ").toString());
        	buffer.append(applicationContainerId);
        }
        
        return buffer;
    }
    
    /**
     * Builds one WorkStatusStruct per member of the manager's team, in the order getMembers
     * returns them, by running six separate queries and joining their results on the lowercased
     * member name. isTeamAttr decides whether members are the manager's values for
     * teamOrManagerAttr or the users whose value for it is the manager. startTime only bounds the
     * completed count; chosenApplicationId narrows the work item figures but not the member list
     * or profiles.
     */
    public WorkStatusStruct[] getTeamWorkStatus(long tenantId, long chosenApplicationId, String manager, String[] userAttributes,
            long startTime, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {
        
        String[] members = getMembers(tenantId, manager, teamOrManagerAttr, isTeamAttr);
        Map profiles = getAttributes(tenantId, manager, userAttributes, teamOrManagerAttr, isTeamAttr);
        Map activeWIs = getNumberOfActiveWorkItem(tenantId, chosenApplicationId, manager, teamOrManagerAttr, isTeamAttr);
        Map completedWIs = getNumberOfCompletedWorkItem(tenantId, chosenApplicationId, manager, startTime, teamOrManagerAttr, isTeamAttr);
        Map delinquentWIs = getNumberOfDelinquentWorkItem(tenantId, chosenApplicationId, manager, teamOrManagerAttr, isTeamAttr);
        Map nextDueDate = getNextDueDate(tenantId, chosenApplicationId, manager, teamOrManagerAttr, isTeamAttr);
        
        WorkStatusStruct[] wsStruct = new WorkStatusStruct[members.length];   
        for (int i = 0; i < members.length; i++) {
            // The count and profile queries key their maps by the lowered user column, so the
            // member name is lowercased to match.
            String name = members[i].toLowerCase();   
                     
            // Members without profile rows get a fresh map; every requested attribute then has an
            // entry, holding an empty array where no value was found.
            Map attrMap = profiles.containsKey(name) ? (Map)profiles.get(name) : new HashMap();
            for (int j = 0; j < userAttributes.length; j++) {
                if(!attrMap.containsKey(userAttributes[j])){
                    attrMap.put(userAttributes[j], new String[0]);    
                }                
            }
            
            // A missing key means no matching rows, so counts default to 0 and the next due date
            // to -1. Example: a member with 2 active and no delinquent items gets activeN 2 and
            // delinquentN 0.
            int activeN = activeWIs.containsKey(name) ? Integer.parseInt(activeWIs.get(name).toString()) : 0;                    
            int completedN = completedWIs.containsKey(name) ? Integer.parseInt(completedWIs.get(name).toString()) : 0;                    
            int delinquentN = delinquentWIs.containsKey(name) ? Integer.parseInt(delinquentWIs.get(name).toString()) : 0;
            long nextDD = nextDueDate.containsKey(name) ? Long.parseLong(nextDueDate.get(name).toString()) : -1;
            
            wsStruct[i] = new WorkStatusStruct(members[i], attrMap,
                    activeN,
                    completedN,
                    delinquentN,
                    nextDD);
        }
        return wsStruct;       
    }

    /**
     * Team mode reads the manager's values for teamOrManagerAttr; manager mode finds users whose
     * teamOrManagerAttr value is the manager. The result's length sets the size of the status
     * array.
     */
    private String[] getMembers(long tenantId, String manager, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {
        
        String[] results = null;        
        DbUserProfileCache dbUserProfileCache = DbObjectFactory.getDbUserProfileCache(stmtHandler);
        if(isTeamAttr) {
            results = dbUserProfileCache.getAttributeValues(tenantId, manager, teamOrManagerAttr);
        } else {
            results = dbUserProfileCache.findUsers(tenantId, teamOrManagerAttr, manager);
        }
        return results;
    }
    
    /**
     * Returns lowercased user name mapped to a map from attribute name to String[] of values,
     * covering the team members and the requested attributes; a null attribute value is stored as
     * an empty string.
     */
    private Map getAttributes(long tenantId, String manager, String[] userAttributes, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {
        // With no attribute names requested there is nothing to read.
        if (userAttributes.length == 0) {
            // Returning here also keeps createGetAttributeQuery from leaving the attrName
            // condition without a comparison.
            return new HashMap();
        }
        
        ResultSet rs = null;
        
        Map  hash = new HashMap();        
        StringBuffer buffer;

        if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            buffer = createGetAttributeQuery(SYMFO_GET_ATTRIBUTES, isTeamAttr, userAttributes);        	
        } else {
            buffer = createGetAttributeQuery(GET_ATTRIBUTES, isTeamAttr, userAttributes);
        }
        stmtHandler.setStatement(buffer.toString());        
        // Fixed parameters 1 to 3 follow the textual order of the template and the inserted member
        // condition.
        stmtHandler.setLong(1, tenantId);
        stmtHandler.setString(2, teamOrManagerAttr);
        stmtHandler.setString(3, manager.toLowerCase());
        // attribute names are bound after the three fixed parameters
        for (int j = 0; j < userAttributes.length; j++) {
            stmtHandler.setString(4 + j, userAttributes[j]);
        }
        try {

            rs = stmtHandler.executeQuery();
            while (rs.next()) {
                              
                String user = rs.getString(1);
                String attrName = rs.getString(2);
                String attrValue = rs.getString(3);
                if(attrValue == null) {
                    attrValue="";
                }
                
                // A row is kept only if its attribute name exactly equals a requested name, and
                // its value is added once per equal entry in userAttributes.
                for(int j=0; j<userAttributes.length; j++){
                    if(userAttributes[j].equals(attrName)){
                               
                        //--1st : check if the "hash" already has an entry for this user
                        HashMap hash1 = (HashMap) hash.get(user);    
                        if(hash1 == null){
                            hash1 = new HashMap();
                            hash.put(user, hash1);
                        }
                        //--2nd: check if the user has an entry for this attribute
                        ArrayList array = (ArrayList) hash1.get(attrName);
                        if(array == null){
                            array = new ArrayList();
                            hash1.put(attrName, array);
                        }
                        //--set the new value
                        array.add(attrValue);
                        
                    }
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmtHandler.closeStatement();
        }
        
        //--since we have 'hash', its time to create a HashMap with name and attributes
        HashMap results = new HashMap();
        
        // The second pass turns each value list into a String[] in row order, so callers receive
        // arrays rather than lists.
        Iterator it = hash.keySet().iterator();
        while(it.hasNext()){
            HashMap attrMap = new HashMap();
            
            String user = (String) it.next();
            HashMap hash1 = (HashMap) hash.get(user); /* get the value from hash by 'user' */
            Iterator its = hash1.keySet().iterator();
            while(its.hasNext()){
                String attr = (String) its.next();
                ArrayList attrValues = (ArrayList) hash1.get(attr); /* get the arrayList of attribute-values */
                String[] array = (String[]) attrValues.toArray(new String[attrValues.size()]);
                attrMap.put(attr, array);
            }            
            results.put(user, attrMap);
        }
        
        return results;        
        
    }
    
    /**
     * Maps lowercased member name to an Integer count of open work items in state 3, 8 or 15;
     * members with none are absent.
     */
    private Map getNumberOfActiveWorkItem(long tenantId, long chosenApplicationId, String manager, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {

        Map  results = new HashMap();
        ResultSet rs = null;
        String member = "";
        int number = 0;
        StringBuffer buffer;
        if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            // Example in team mode with application 42: the text becomes '... AND
            // lower(wi.responsible) =  lower(upc.attrValue) AND lower(upc.userId) = ? AND
            // wfa.applicationContainerId = 42 GROUP BY ...', so the manager is parameter 3.
            buffer = createGetNumberQuery(SYMFO_GET_NUMBER_OF_ACTIVE_WORKITEMS, isTeamAttr, chosenApplicationId);
        } else {
            buffer = createGetNumberQuery(GET_NUMBER_OF_ACTIVE_WORKITEMS, isTeamAttr, chosenApplicationId);
        }
        stmtHandler.setStatement(buffer.toString());
        stmtHandler.setLong(1, tenantId);
        stmtHandler.setString(2, teamOrManagerAttr);
        stmtHandler.setString(3, manager.toLowerCase());
        try {
            rs = stmtHandler.executeQuery();
            while (rs.next()) {
                member = rs.getString(1);
                number = rs.getInt(2);
                results.put(member, new Integer(number));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmtHandler.closeStatement();
        }
        return results;
    }
    
    /**
     * Maps member to the count of completed history rows created at or after startTime, a
     * millisecond time turned into a Timestamp.
     */
    private Map getNumberOfCompletedWorkItem(long tenantId, long chosenApplicationId, String manager, long startTime, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {

        Map  results = new HashMap();
        ResultSet rs = null;
        String member = null;
        int number = 0;
        StringBuffer buffer;
        if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            buffer = createGetNumberQuery(SYMFO_GET_NUMBER_OF_COMPLETED_WORKITEMS, isTeamAttr, chosenApplicationId);
        } else {
            buffer = createGetNumberQuery(GET_NUMBER_OF_COMPLETED_WORKITEMS, isTeamAttr, chosenApplicationId);
        }
        stmtHandler.setStatement(buffer.toString());
        stmtHandler.setLong(1, tenantId);
        stmtHandler.setString(2, teamOrManagerAttr);
        // Order follows the text: histCreatedTime comes before the inserted member condition.
        stmtHandler.setTimestamp(3, new Timestamp(startTime));
        stmtHandler.setString(4, manager.toLowerCase());
        try {
            rs = stmtHandler.executeQuery();
            while (rs.next()) {
                member = rs.getString(1);
                number = rs.getInt(2);
                results.put(member, new Integer(number));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmtHandler.closeStatement();
        }
        return results;
    }
    
    /**
     * Maps member to the count of open work items whose due date has passed but is later than the
     * fixed defaultDuedate instant.
     */
    private Map getNumberOfDelinquentWorkItem(long tenantId, long chosenApplicationId, String manager, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {

        // Lower bound of the due date window in milliseconds since the epoch; due dates at or
        // before it are not counted.
        long defaultDuedate = 28800000;
        
        Map  results = new HashMap();
        ResultSet rs = null;
        String member = null;
        int number = 0;
        StringBuffer buffer;
        if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            buffer = createGetNumberQuery(SYMFO_GET_NUMBER_OF_DELINQUENT_WORKITEMS, isTeamAttr, chosenApplicationId);
        } else {
            buffer = createGetNumberQuery(GET_NUMBER_OF_DELINQUENT_WORKITEMS, isTeamAttr, chosenApplicationId);
        }
        stmtHandler.setStatement(buffer.toString());
        stmtHandler.setLong(1, tenantId);
        stmtHandler.setString(2, teamOrManagerAttr);
        // Parameter 3 is the upper bound (now) and 4 the lower bound, matching the order of the
        // two dueDateExpireTime comparisons.
        stmtHandler.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
        stmtHandler.setTimestamp(4, new Timestamp(defaultDuedate));
        stmtHandler.setString(5, manager.toLowerCase());
        try {
            rs = stmtHandler.executeQuery();
            while (rs.next()) {
                member = rs.getString(1);
                number = rs.getInt(2);
                results.put(member, new Integer(number));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmtHandler.closeStatement();
        }
        return results;
    }
    
    /**
     * Maps member to the earliest due date after now among their open work items, as a Long in
     * milliseconds; members with none are absent.
     */
    private Map getNextDueDate(long tenantId, long chosenApplicationId, String manager, String teamOrManagerAttr, boolean isTeamAttr) throws SQLException {

        Map results = new HashMap();
        ResultSet rs = null;
        String member = "";
        StringBuffer buffer;
        if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
            buffer = createGetNumberQuery(SYMFO_GET_NEXT_DUE_DATE, isTeamAttr, chosenApplicationId);
        } else {
            buffer = createGetNumberQuery(GET_NEXT_DUE_DATE, isTeamAttr, chosenApplicationId);
        }
        stmtHandler.setStatement(buffer.toString());
        stmtHandler.setLong(1, tenantId);
        stmtHandler.setString(2, teamOrManagerAttr);
        stmtHandler.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
        stmtHandler.setString(4, manager.toLowerCase());
        try {
            rs = stmtHandler.executeQuery();
            while (rs.next()) {
                member = rs.getString(1);
                Timestamp dueDate = rs.getTimestamp(2);
                results.put(member, new Long(dueDate.getTime()));
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            stmtHandler.closeStatement();
        }
        return results;
    }
    
    /**
     * Completes an attribute template: inserts the team or manager member condition before the
     * last ' AND', which starts the attrName condition, then appends '= ?' for one requested name
     * or 'IN (?, ...)' for several. Example with two names: '... = lower(upc.attrValue) AND
     * lower(upc.userId) = ? AND upc1.attrName  IN (?, ?)'; getAttributes binds the names from
     * parameter 4.
     */
    private StringBuffer createGetAttributeQuery(String query, boolean isTeamAttribute, String[] userAttributes){        
        StringBuffer buffer = new StringBuffer(query);        
        StringBuffer ins = new StringBuffer();    
        
        if(isTeamAttribute){
            if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                ins.append(SYMFO_GET_MEMBERS_TEAM_ATTRIBUTE);    
            } else {
                ins.append(GET_MEMBERS_TEAM_ATTRIBUTE);
            }
        } else {
            if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                ins.append(SYMFO_GET_MEMBERS_MANAGER_ATTRIBUTE);
            } else {
                ins.append(GET_MEMBERS_MANAGER_ATTRIBUTE);
            }
        }
        
        // lastIndexOf matters: the templates contain earlier ' AND' words, and only the final one
        // begins the attrName condition.
        int index = buffer.lastIndexOf(" AND");
        buffer.insert(index, ins);            
         
        // one placeholder per attribute name; the values are bound by the caller
        int length = userAttributes.length;
        if(length==1) {
            buffer.append(" = ?");
        } else if(length>1) {
            buffer.append(" IN (");
            for(int i=0; i<length; i++) {
                buffer.append("?");
                if(i<length-1) {
                    buffer.append(", ");
                }
            }
            buffer.append(")");
        }
        
        return buffer;
    }
    
    /**
     * Completes a count or due date template: inserts the member condition, plus the container
     * filter when applicationId is not NOT_APPLICATION_CHOSEN, just before ' GROUP', which places
     * it after the empty responsible comparison.
     */
    private StringBuffer createGetNumberQuery(String query, boolean isTeamAttribute, long applicationId){                        
        StringBuffer buffer = new StringBuffer(query);        
        StringBuffer ins = new StringBuffer();
        
        if(isTeamAttribute){
            if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                ins.append(SYMFO_GET_MEMBERS_TEAM_ATTRIBUTE);
            } else {
                ins.append(GET_MEMBERS_TEAM_ATTRIBUTE);
            }
        } else {
            if (stmtHandler.getUsageContext().getDbName().indexOf("SymfoWARE") != -1) {
                ins.append(SYMFO_GET_MEMBERS_MANAGER_ATTRIBUTE);
            } else {
                ins.append(GET_MEMBERS_MANAGER_ATTRIBUTE);
            }
        }
        
        if(applicationId!=NOT_APPLICATION_CHOSEN) {
            ins.append(AND_APPL_CONTAINER_ID).append(applicationId);
        }
        
        // Each template contains ' GROUP' only in its GROUP BY, so the insertion lands right after
        // the empty responsible comparison.
        int index = buffer.lastIndexOf(" GROUP");
        buffer.insert(index, ins);        
        
        return buffer;
    }    
    
}
