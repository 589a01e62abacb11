/*
 * Holds seven request fields and converts between them and a query string. setQueryString stores
 * the text and extracts each field with parsing. getQueryString rebuilds the text from the current
 * fields, so changes made through setters appear there. reset clears both the fields and the text.
 */
package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.util.Log;

public class QueryString {

    private static final String NAMING_CONTEXT = "namingContext";
    private static final String SERVER = "server";
    private static final String CLIENT_ID = "clientId";
    private static final String PROCESS_ID = "processId";
    private static final String ACTIVITY_ID = "activityId";
    private static final String WORKITEM_ID = "workItemId";
    private static final String ASSIGNEE = "assignee";

    private String queryString;
    private String namingContext;
    private String server;
    private String clientId;
    private String processId;
    private String activityId;
    private String assignee;
    private String workItemId;

	/**
	 * query must not be null, because parsing calls indexOf on the stored text; fields whose key
	 * is absent become null.
	 */
	public void setQueryString(String query){
        Log.println(3, "QueryString.setQueryString() = " + query);

        queryString = query;
        parseQueryString(query);
	}

	/**
	 * Always rebuilds first, so the result reflects setters called since setQueryString rather
	 * than the original input.
	 */
	public String getQueryString(){

		buildQueryString();

        Log.println(3, "QueryString.getQueryString() = " + queryString);
		return queryString;
	}

    private void buildQueryString(){

        // Every key is written even when its value is null, which appears as the text "null"; the
        // result starts with '?' and ends with a newline.
        queryString = "?" + NAMING_CONTEXT + '=' + namingContext + '&'
                          + SERVER + '=' + server + '&'
                          + CLIENT_ID + '=' + clientId + '&'
                          + PROCESS_ID + '=' + processId + '&'
                          + ACTIVITY_ID + '=' + activityId + '&'
                          + WORKITEM_ID + '=' + workItemId + '&'
                          + ASSIGNEE + '=' + assignee + '\n';
    }

    private void parseQueryString(String query){

        namingContext = parsing(NAMING_CONTEXT);
        server = parsing(SERVER);
        clientId = parsing(CLIENT_ID);
        processId = parsing(PROCESS_ID);
        workItemId = parsing(WORKITEM_ID);
        activityId = parsing(ACTIVITY_ID);
        assignee = parsing(ASSIGNEE);
    }

    /**
     * Reads the text last stored by setQueryString or rebuilt by getQueryString, not the fields,
     * and uses the first place where the key is followed by '='. In "?server=abc&clientId=7",
     * "server=" is at 1, so the value starts at 8; the next '&' is at 11, giving "abc". For
     * clientId no '&' follows, so the rest, "7", is returned.
     */
    public String parsing(String key){

        String result = null;
        String keyWithEquals = key + "=";
        int start = queryString.indexOf(keyWithEquals);
        int end = -1;

        if (start != -1) {
            start = start + key.length() + 1;  //add the length of "=" sign
            end = queryString.indexOf("&",start);
            // With no later '&', the value runs to the end of the text.
            if(end > start)
                result = queryString.substring(start, end);
            else
                result = queryString.substring(start);
        }
        return result;
    }

    public String getNamingContext() {
        Log.println(3, "QueryString.getNamingContext() = " + namingContext);

        return namingContext;
    }

    public void setNamingContext(String namingContext) {
        Log.println(3, "QueryString.setNamingContext() = " + namingContext);
        this.namingContext = namingContext;
    }

    public String getServer() {
        Log.println(3, "QueryString.getServer() = " + server);

        return server;
    }

    public void setServer(String server) {
        Log.println(3, "QueryString.setServer() = " + server);
        this.server = server;
    }

    public String getClientId() {
        Log.println(3, "QueryString.getClientId() = " + clientId);

        return clientId;
    }

    public void setClientId(String clientId) {
        Log.println(3, "QueryString.setClientId() = " + clientId);
        this.clientId = clientId;
    }

    public String getProcessId() {
        Log.println(3, "QueryString.getProcessId() = " + processId);

        return processId;
    }

    public void setProcessId(String processId) {
        Log.println(3, "QueryString.setProcessId() = " + processId);
        this.processId = processId;
    }

    public String getActivityId() {
        Log.println(3, "QueryString.getActivityId() = " + activityId);

        return activityId;
    }

    public void setActivityId(String activityId) {
        Log.println(3, "QueryString.setActivityId() = " + activityId);
        this.activityId = activityId;
    }

    public String getWorkItemId() {
        Log.println(3, "QueryString.getWorkItemId() = " + workItemId);

        return workItemId;
    }

    public void setWorkItemId(String workItemId) {
        Log.println(3, "QueryString.setWorkItemId() = " + workItemId);
        this.workItemId = workItemId;
    }

    public String getAssignee() {
        Log.println(3, "QueryString.getAssignee() = " + assignee);

        return assignee;
    }

    public void setAssignee(String assignee) {
        Log.println(3, "QueryString.setAssignee() = " + assignee);
        this.assignee = assignee;
    }

    /**
     * getQueryString still works after reset, rebuilding every value as "null".
     */
    public void reset(){

        namingContext = null;
        server = null;
        clientId = null;
        processId = null;
        workItemId = null;
        activityId = null;
        assignee = null;
        queryString = null;
    }

}
