package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.PlanVersionHistoryElement;

/**
 * A plain holder for one version of a plan; setters store values as given without checking them.
 */
public class PlanVersionHistoryElementImpl implements PlanVersionHistoryElement{
	
	/**
	 * -1 means the id and state have not been set.
	 */
	private long _Id=-1;
		private int _state=-1;

	/**
	 * A new element defaults to version 1.0, a creation time of 0 and null text fields, not -1.
	 */
	private int _majorVersion=1;
	private int _minorVersion=0;
	private String _parentVersion=null;
	private String _owner=null;
	private long _creationTime=0;
	private String _versionComment=null;
	
	

	public PlanVersionHistoryElementImpl(){
	}
	

	/**
   * Get the unique ID of the Plan. 
   * @return the id of this plan, -1 if not set
   */	
	public long getPlanId(){
		return _Id;	
	}
	
/**
  * Get the Major version of the Plan. 
  * @return integer value for the major version of this plan,
  */
	public int getMajorVersion(){
		return _majorVersion;
	}
		
	/**
  * Get the Minor version of the Plan. 
  * @return integer value for the minor version of this plan,
  */
	public int getMinorVersion(){
		return _minorVersion;
	}
	
	/**
  * Get the Parent version of the Plan. 
  * @return String value for the parent version of this plan, null if not set
  */	
	public String getParentVersion(){
		return _parentVersion;
	}
	
	/**
  * Get the Version Comment of the Plan. 
  * @return String value for the version comment of this plan, null if not set
  */	
	public String getVersionComment(){
		return _versionComment;
	}
	
/**
  * Returns a user or role name to whom the Plan ownership is assigned
  * @return String value for the owner of this plan, null if not set
  */	
	public String getOwner(){
		return _owner;
	}
	
	/**
      * Get the date/time when this PlanVersion was created.       
      * @return long Creation Timestamp for this PlanVersion
      */
	public long getCreationTime(){
		return _creationTime;
	}

	/**
   * Get the current state of this Plan.
   * @return int the State of this Plan
   * @see #setState
   */
	public int getState(){
		return _state;	
	}
	
	/**
   * Set the unique ID of this Plan. 
   * @param planId new value for the planId in this PlanVersion
   * @see #getPlanId
   */	
	public void setPlanId(long planId){
		_Id= planId;
	}
	
		
	/**
  * Sets the Major version of the Plan.
  * @param majorVersion new value for the major version of this Plan in the PlanVersion
  * @see #getMajorVersion
  */	
	public void setMajorVersion(int majorVersion){
		_majorVersion= majorVersion;
	}
	
		
	/**
  * Sets the Minor version of the Plan.
  * @param minorVersion new value for the minor version of this Plan in the PlanVersion
  * @see #getMinorVersion
  */	
	public void setMinorVersion(int minorVersion){
		_minorVersion= minorVersion;
	}
	

		
	/**
  * Sets the Parent Version of the Plan.
  * @param parentVersion new value for the parent version of this Plan in the PlanVersion
  * @see #getParentVersion
  */	
	public void setParentVersion(String parentVersion){
		_parentVersion= parentVersion;
	}	
	
	/**
  * Set the Comment regarding the current Version od the Plan.
  * @param versionComment new value for the version comment of this Plan.
  * @see #getVersionComment
  */	
	public void setVersionComment(String versionComment){
		_versionComment= versionComment;
	}	
		
	/**
  * Sets the Owner of the Plan.
  * @param owner new value for the owner of this Plan.
  * @see #getOwner
  */	
	public void setOwner(String owner){
		_owner= owner;
	}
	
	/**
  * Sets the creation Time of the Plan Version.
  * @param creationTime new value for the creation time of this Plan.
  * @see #getCreationTime
  */	
	public void setCreationTime(long creationTime){
		_creationTime= creationTime;
	}

	public void setState(int state){
		_state = state;
	}
}
