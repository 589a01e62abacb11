package com.belnonex.iflow.dbadapter.dataobjects;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects criteria in insertion order plus at most one join element. Unlike the structs, it is
 * not Serializable.
 */
public class QueryConditions {
	private List criteria = null;
	private JoinElement join = null;
	
	/**
	 * Adds a criterion to the query.
	 * @param struct criterion
	 */
	public void addCriteriaStruct(CriteriaStruct struct){

		// The list is created on first use. Null means nothing has been added, and the getters
		// treat it as empty. Null criteria are stored as given.
		if (criteria == null)
			criteria = new ArrayList();
		criteria.add(struct);
	}

	/**
	 * Adds an array of criteria to the query.
	 * @param structs An array of criteria
	 */
	public void addCriteriaStructs(CriteriaStruct[] structs){

		// A null array throws NullPointerException.
		for (int i = 0; i < structs.length; i++ ){
			addCriteriaStruct(structs[i]);		
		}
	}

	/**
	 * Sets the join element
	 * @param join a join element
	 */
	public void setJoinElement(JoinElement join) {
		// Replaces any earlier join. Passing null clears it.
		this.join = join;
	}
	
	/**
	 * @return An array of criteria for the query.
	 */
	public CriteriaStruct[] getCriteriaStructs(){

		CriteriaStruct[] crit;
		
		// A new array is built on each call, and it is never null.
		if (criteria != null)
			crit = (CriteriaStruct[])criteria.toArray(new CriteriaStruct[criteria.size()]);
		else
			crit = new CriteriaStruct[0];

		return crit;

	}

	/**
	 * @return The join element, null if not set
	 */
	public JoinElement getJoinElement(){

		return join;

	}

	/**
	 * @return The number of conditions (criterion and static)
	 */
	public int getNumberOfConditions(){
		
		int relativeConds = 0;
		int staticConds = 0;

		if (criteria != null)
			relativeConds = criteria.size();

		if (join != null)
			staticConds = join.getNumberOfConditions();
		
		// For example, 3 criteria plus a join reporting 2 conditions gives 5.
		return (relativeConds + staticConds);

	}

}
