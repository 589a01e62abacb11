package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;

/**
 * <p>
 * Contains information about a workflow Application.
 * </p>
 * 
 *
 */
public class WorkflowApplicationStruct implements Serializable, Cloneable {

	// Serial version ID
	private static final long serialVersionUID = 1L;

	/**
	 * ApplicationContainerId is used primary key to identify this application
	 * container record.
	 */
	private long applicationContainerId;

	/**
	 * ApplicationId is used to identify the Application.
	 */
	private String applicationId;

	/**
	 * ApplicationName is used to store the Application Name
	 */
	private String applicationName;

	/**
	 * TenantId holds the tenant Id.
	 */
	private long tenantId;

	/**
	 * ApplicationState holds the application state. The Application state can be
	 * either Active or Inactive.
	 */
	private int applicationState;

	/**
	 * OwnerGroup holds the owner group of the application.
	 */
	private String ownerGroup;

	/**
	 * Creates an instance of the <code>WorkflowApplicationStruct</code> for
	 * workflow application.
	 * 
	 * @param applicationId
	 *            The application Id of the Workflow application
	 * @param applicationState
	 *            The application state. Active or Inactive
	 * @param tenantId
	 *            The tenant Id
	 * @param applicationContainerId
	 *            The application container Id
	 * @param applicationName
	 *            The application Name
	 * @param ownerGroup
	 *            The owner group name of the application
	 */
	public WorkflowApplicationStruct(String applicationId, int applicationState, long tenantId,
		long applicationContainerId, String applicationName, String ownerGroup) {
		// Parameter order differs from field order: tenantId comes before applicationContainerId,
		// and swapping these two longs still compiles.
		this.applicationContainerId = applicationContainerId;
		this.applicationId = applicationId;
		this.applicationName = applicationName;
		this.tenantId = tenantId;
		this.applicationState = applicationState;
		this.ownerGroup = ownerGroup;
	}

	/**
	 * Creates an instance of the <code>WorkflowApplicationStruct</code>
	 */
	public WorkflowApplicationStruct() {
	}

	/**
	 * Gets the string representation
	 * 
	 * @return String representation of the Object application
	 */
	public String toString() {
		// Every field, the last included, is followed by a comma and a newline before the closing
		// brace.
		StringBuffer _ret = new StringBuffer("class com.belnonex.iflow.dbadapter.dataobjects.TenantStruct" + " {");

		_ret.append("long applicationcontainerId=");
		_ret.append(applicationContainerId);
		_ret.append(",\n");

		_ret.append("long tenantId=");
		_ret.append(tenantId);
		_ret.append(",\n");

		_ret.append("java.lang.String applicationId=");
		// A null string is appended as the bare word null and a non-null one inside double quotes,
		// so a null field and the text "null" print differently.
		_ret.append(applicationId != null ? '"' + applicationId + '"' : null);
		_ret.append(",\n");

		_ret.append("java.lang.String applicationName=");
		_ret.append(applicationName != null ? '"' + applicationName + '"' : null);
		_ret.append(",\n");

		_ret.append("int applicationState=");
		_ret.append(applicationState);
		_ret.append(",\n");

		_ret.append("java.lang.String ownerGroup=");
		_ret.append(ownerGroup != null ? '"' + ownerGroup + '"' : null);
		_ret.append(",\n");

		_ret.append("}");
		return _ret.toString();
	}

	/**
	 * Checks for equality. This method helps to compare the attributes in the
	 * application.
	 * 
	 * @param o
	 *            an instance of <code>WorkflowApplicationStruct</code>
	 * @return true if the passed in value is an instance of the
	 *         <code>WorkflowApplicationStruct</code> and contains the same
	 *         attributes values as this, false otherwise.
	 */
	public boolean equals(Object o) {
		// Two objects are equal only when all six fields match. Strings compare case-sensitively,
		// and null matches only null.
		if (this == o) {
			return true;
		}
		if (o == null || (!(o instanceof WorkflowApplicationStruct))) {
			return false;
		}

		WorkflowApplicationStruct ts = (WorkflowApplicationStruct) o;

		// The primitive fields are compared first, and any mismatch returns false at once.
		if (this.applicationContainerId != ts.applicationContainerId) {
			return false;
		}
		if (this.tenantId != ts.tenantId) {
			return false;
		}
		if (isStringEqual(this.applicationId, ts.applicationId) == false) {
			return false;
		}
		if (isStringEqual(this.applicationName, ts.applicationName) == false) {
			return false;
		}
		if (this.applicationState != ts.applicationState) {
			return false;
		}
		if (isStringEqual(this.ownerGroup, ts.ownerGroup) == false) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the hash code, computed from the same attributes that equals compares.
	 * 
	 * @return The hash code of this application
	 */
	public int hashCode() {
		int result = (int) (applicationContainerId ^ (applicationContainerId >>> 32));
		result = 31 * result + (int) (tenantId ^ (tenantId >>> 32));
		result = 31 * result + (applicationId != null ? applicationId.hashCode() : 0);
		result = 31 * result + (applicationName != null ? applicationName.hashCode() : 0);
		result = 31 * result + applicationState;
		result = 31 * result + (ownerGroup != null ? ownerGroup.hashCode() : 0);
		return result;
	}

	/**
	 * This method compares whether two strings are equal or not.
	 * 
	 * @param s1
	 *            First String
	 * @param s2
	 *            Second String
	 * @return boolean true if both String are equal and false otherwise
	 */
	private boolean isStringEqual(String s1, String s2) {
		// Both null counts as equal and exactly one null as unequal. These checks run first, so
		// s1.equals is reached only with s1 non-null.
		if (s1 == null && s2 == null) {
			return true;
		}
		if ((s1 != null && s2 == null) || (s1 == null && s2 != null) || (!s1.equals(s2))) {
			return false;
		}
		return true;
	}

	/**
	 * Gets a clone of this <code>WorkflowApplicationStruct</code> object
	 * 
	 * @return The cloned copy of <code>WorkflowApplicationStruct</code>
	 * @throws Exception
	 *             whenever the clone method of Object class throws CloneNotSupportedException
	 */
	public WorkflowApplicationStruct cloneStruct() throws Exception {
		// Object.clone makes a shallow copy. That is enough here because every field is a
		// primitive or an immutable String, so setters called on the copy leave this object
		// unchanged.
		return (WorkflowApplicationStruct) super.clone();
	}

	/**
	 * Getter method for application container id
	 * 
	 * @return The application container id
	 */
	public long getApplicationContainerId() {
		return applicationContainerId;
	}

	/**
	 * Setter method for application container id
	 * 
	 * @param applicationContainerId
	 *            The application container id
	 */
	public void setApplicationContainerId(long applicationContainerId) {
		this.applicationContainerId = applicationContainerId;
	}

	/**
	 * Getter method for tenant id
	 * 
	 * @return The tenant id
	 */
	public long getTenantId() {
		return tenantId;
	}

	/**
	 * Setter method for tenant id
	 * 
	 * @param tenantId
	 *            The tenant id
	 */
	public void setTenantId(long tenantId) {
		this.tenantId = tenantId;
	}

	/**
	 * Getter method for application id
	 * 
	 * @return The application id
	 */
	public String getApplicationId() {
		return applicationId;
	}

	/**
	 * Setter method for application id
	 * 
	 * @param applicationId
	 *            The application id
	 */
	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	/**
	 * Getter method for Application Name.
	 * 
	 * @return applicationName The application name
	 */
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Setter for Application Name
	 * 
	 * @param applicationName
	 *            The application name
	 */
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Getter method for application state
	 * 
	 * @return The application state
	 */
	public int getApplicationState() {
		return applicationState;
	}

	/**
	 * Setter method for application state
	 * 
	 * @param applicationState
	 *            The application state
	 */
	public void setApplicationState(int applicationState) {
		this.applicationState = applicationState;
	}

	/**
	 * Getter method for owner group name
	 * 
	 * @return The owner group of the application
	 */
	public String getOwnerGroup() {
		return ownerGroup;
	}

	/**
	 * Setter method for ownerGroup
	 * 
	 * @param ownerGroup
	 *            The owner group name of the application
	 */
	public void setOwnerGroup(String ownerGroup) {
		this.ownerGroup = ownerGroup;
	}
}
