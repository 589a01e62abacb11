/*
 * Holds an application timer definition as a plain bean of five string-based fields, each read and
 * written through a getter and setter that do no checks. Unlike its sibling structs, it does not
 * implement Serializable.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

/**
 * Representation of an application timer definition.
 *
 */
public class ApplicationTimerDefinitionStruct {
	
	private String name;
	/**
	 * The setter stores this array and the getter returns it by reference, so changes a caller
	 * makes to it show up here.
	 */
	private String[] pdNames;
	private String calendarName;
	private String timerCode;
	private String expirationDate;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String[] getPdNames() {
		return pdNames;
	}
	public void setPdNames(String[] pdNames) {
		this.pdNames = pdNames;
	}
	public String getCalendarName() {
		return calendarName;
	}
	public void setCalendarName(String calendarName) {
		this.calendarName = calendarName;
	}
	public String getTimerCode() {
		return timerCode;
	}
	public void setTimerCode(String timerCode) {
		this.timerCode = timerCode;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	
	
	

}
