package com.belnonex.iflow.dbadapter.dataobjects;

import java.io.Serializable;
import java.util.Map;

/**
 * Contains the current status of pending workfiles
 *
 */
public class WorkStatusStruct implements Serializable {
    private static final long serialVersionUID = 1L;
	private String userId;       // user id
	private int numberOfActive; // number of active files
	private int numberOfCompleted; // number of completed files
	private int numberOfDelinquent; // number of delinquent files
	/**
	 * A plain long with no unit or range enforced here; whatever the caller passes is returned
	 * unchanged.
	 */
	private long nextDueDate;  // earliest due date
	/**
	 * Serializing this object also writes this map, so it succeeds only when the map and
	 * everything in it are serializable.
	 */
	private Map attrs; // attributes
	
	/**
	 * Constructs WorkStatusStruct
	 * 
	 * @param userId
	 * @param profileProp
	 * @param numberOfActive
	 * @param numberOfCompleted
	 * @param numberOfDelinquent
	 * @param nextDueDate
	 */
	public WorkStatusStruct(
		String userId,
		Map profileProp,
		int numberOfActive,
		int numberOfCompleted,
		int numberOfDelinquent,
		long nextDueDate) {
		this.userId = userId;
		// The map is kept by reference, not copied, and getAttributes returns the same instance,
		// so changes made through either reference show in both.
		this.attrs=profileProp;
		this.numberOfActive = numberOfActive;
		this.numberOfCompleted = numberOfCompleted;
		this.numberOfDelinquent = numberOfDelinquent;
		this.nextDueDate = nextDueDate;
	}
    /**
     * Method getNextDueDate.
     * @return long
     */
    public long getNextDueDate() {
        return nextDueDate;
    }

    /**
     * Method getNumberOfActive.
     * @return int
     */
    public int getNumberOfActive() {
        return numberOfActive;
    }

    /**
     * Method getNumberOfCompleted.
     * @return int
     */
    public int getNumberOfCompleted() {
        return numberOfCompleted;
    }

    /**
     * Method getNumberOfDelinquent.
     * @return int
     */
    public int getNumberOfDelinquent() {
        return numberOfDelinquent;
    }

    /**
     * Method getUserId.
     * @return String
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Returns the attributes.
     * @return Map
     */
    public Map getAttributes() {
        return attrs;
    }
}
