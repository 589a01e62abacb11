/*
 * Serializable holder that pairs a work item id and a process instance id with a list of choice
 * strings. addChoice appends to the list given to the constructor, and getChoices copies that list
 * into an array.
 */
package com.belnonex.iflow.model.workflow;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * Title: WorkItemChoices
 * </p>
 */

public class WorkItemChoices implements Serializable {
    /**
     * SUID
     */
    private static final long serialVersionUID = 1L;
    private long workItemId;
    private long processInstanceId;

    private List choices;

    public WorkItemChoices(long workItemId, long processInstanceid, List choices) {
	this.workItemId = workItemId;
	processInstanceId = processInstanceid;

	// Keeps the caller's list itself, so addChoice and outside changes act on the same list.
	this.choices = choices;
    }

    public void addChoice(String choice) {
	choices.add(choice);
    }

    public long getWorkItemId() {
	return workItemId;
    }

    public long getProcessInstanceId() {
	return processInstanceId;
    }

    public String[] getChoices() {
	// A presized array lets toArray fill it in place; every element must be a String.
	String[] items = new String[choices.size()];
	return (String[]) choices.toArray(items);
    }

}
