/*
 * Copies a user's work-status record into an immutable value object: a user id, counts of active,
 * completed and delinquent items, a next due date, and the user's attributes turned into profile
 * properties. All values are read once in the constructor, and the getters return them unchanged.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.WorkStatusStruct;
import com.belnonex.iflow.model.workflow.ProfileProp;
import com.belnonex.iflow.model.workflow.WorkStatus;

import java.util.Map;

/**
 * An implementation object for {@link com.belnonex.iflow.model.workflow.WorkStatus WorkStatus} interface.
 *
 */
public class WorkStatusImpl implements WorkStatus {

	private String userId;
    private int numberOfActive;
    private int numberOfCompleted;
    private int numberOfDelinquent;
    private long nextDueDate;
    private ProfileProp[] profileProps;

    public WorkStatusImpl (WorkStatusStruct wsStruct) {
    	this.userId = wsStruct.getUserId();
    	profileProps = changeToProfileProps(wsStruct.getAttributes());
    	numberOfActive = wsStruct.getNumberOfActive();
    	numberOfCompleted = wsStruct.getNumberOfCompleted();
    	numberOfDelinquent = wsStruct.getNumberOfDelinquent();
    	nextDueDate = wsStruct.getNextDueDate();
    }
    /**
     * The array is sized from the map, and entries follow the map's key iteration order. Every key
     * must be a String and every value a String[], otherwise a ClassCastException is thrown; each
     * property is built with an empty string as its middle argument.
     */
    private ProfileProp[] changeToProfileProps(Map attrs) {
    	int j=0;
        ProfileProp[] profileProps = new ProfilePropImpl[attrs.size()];
        String key = null;
        String[] values = null;
        java.util.Iterator it = attrs.keySet().iterator();
	    while (it.hasNext()) {
	    	key = (String)it.next();
	    	values = (String[])attrs.get(key);
            profileProps[j] = new ProfilePropImpl(key, "", values);
            j++;
        }
        return profileProps;
    }
	
	public long getNextDueDate() {
		return nextDueDate;
	}
	public int getNumberOfActive() {
		return numberOfActive;
	}
	public int getNumberOfCompleted() {
		return numberOfCompleted;
	}
	public int getNumberOfDelinquent() {
		return numberOfDelinquent;
	}
	public String getUserId() {
		return userId;
	}
	public ProfileProp[] getUserPropList() {
		// The array built in the constructor is returned itself, so changes to its elements are
		// seen by every later caller.
		return profileProps;
	}

}
