/*
 * Holds one work item's core attributes as a serializable bean; the id is fixed by the constructor
 * and has no setter, while responsible, created time, state and priority are filled in through
 * setters.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

public class BasicWorkItemStruct implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String responsible;
	private long createdTime;
	private long state;
	private long priority;	
	
	/**
	 * Only the id is set here, so responsible stays null and the other longs stay zero until their
	 * setters are called.
	 */
	public BasicWorkItemStruct(long id) {
		super();
		this.id = id;
	}
	
	public long getId() {
		return this.id;
	}
	
	public String getResponsible() {
		return this.responsible;
	}
	
	public void setResponsible(String resp) {
		this.responsible = resp;
	}
	
	public long getCreatedTime() {
		return createdTime;
	}
	
	public void setCreatedTime(long time) {
		this.createdTime = time;
	}
	
	public long getState() {
		return this.state;
	}
	
	public void setState(long state) {
		this.state = state;
	}
	
	public long getPriority() {
		return this.priority;
	}
	
	public void setPriority(long prio) {
		this.priority = prio;
	}	
}
