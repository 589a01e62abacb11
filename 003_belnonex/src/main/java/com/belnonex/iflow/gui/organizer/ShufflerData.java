package com.belnonex.iflow.gui.organizer;

import javax.swing.ImageIcon;

/**
 * One entry of an organizer list: the work item, process or template it stands for, with the
 * values the list shows and sorts by.
 */
public class ShufflerData {
	private long id;
	private String name;
	private String initiator;
	private String assignee;
	private int priority;
	private String priorityString = ""; // templates have none
	private int state;
	private Object object;
	private ImageIcon icon;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInitiator() {
		return initiator;
	}

	public void setInitiator(String initiator) {
		this.initiator = initiator;
	}

	public String getAssignee() {
		return assignee;
	}

	public void setAssignee(String assignee) {
		this.assignee = assignee;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityString() {
		return priorityString;
	}

	public void setPriorityString(String s) {
		this.priorityString = s;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/** @return the WorkItem, ProcessInstance or Plan of the entry */
	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	public void setIcon(ImageIcon icon) {
		this.icon = icon;
	}

	public String toString() {
		return name;
	}
}
