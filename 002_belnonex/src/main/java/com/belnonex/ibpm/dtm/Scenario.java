package com.belnonex.ibpm.dtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This tree class is a part of the specific implementation of the decision tree
 * model. The scenario is an "end that can split to other scenarios" based on
 * its underlying conditions
 * <p>
 * The Composite condition is a list which COULD be used to evaluate boolean
 * logic errors in a scenario inorder to adjust accordingly. The scenario
 * conditions are enlisted as M trees > membership tree (just to save the memory
 * and perform refrential identities)
 */
public class Scenario implements Serializable {

	private static final long serialVersionUID = 1L;

	// ////////////////// FIELDS that DEFINE THE CLASS

	// /list of Condtion which qualifies this scenario (in case the Composite
	// condition list is null, else its null)
	// / a list does not signify multiple dependencies only but also mutually
	// exclusive conditions
	// / and the existance of any one of them causes this scenario to apply ( in
	// case the resutl is NONE that the default mappings should be applied).
	// / ATTENTION: some can be null in case this scenario is not decided.
	private List conditions = new ArrayList();

	// / Selections for this particular scenario
	private List selections = new ArrayList();

	// / list of composite Conditions which qualifies this scenario (in case the
	// condition list is null, else its null)
	// / a list does not signify multiple dependencies only but also mutually
	// exclusive composite conditions
	// / and the existance of any one of them causes this scenario to apply ( in
	// case the resutl is NONE that the default mappings should be applied).
	// / ATTENTION: some can be null in case this scenario is not decided.
	// / The list of composite condition traces all the conditions that
	// participated in its composition.
	private List compositeConditions = new ArrayList();

	// / scenario id useful to identify uniquely
	private int id = -1;

	// / scenario name
	private String name = "Unknown";

	// //////////// methods defined by this class

	public Scenario(int id, String name) {
		// The conditions, selections and composite condition lists all start empty.
		this.id = id;
		this.name = name;
	}

	public List getConditions() {
		return conditions;
	}

	/**
	 * Keeps the caller's list by reference. A null list makes toString throw NullPointerException
	 * at conditions.iterator().
	 */
	public void setConditions(List conditions) {
		this.conditions = conditions;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List getSelections() {
		return selections;
	}

	public void setSelections(List possibleSelections) {
		this.selections = possibleSelections;
	}

	/**
	 * @return the compositeConditions
	 */
	public List getCompositeConditions() {
		return compositeConditions;
	}

	/**
	 * @param compositeConditions
	 *            the compositeConditions to set
	 */
	public void setCompositeConditions(List compositeConditions) {
		this.compositeConditions = compositeConditions;
	}

	/**
	 * The id, "Name" and "CompositeCondition" are appended without separators. For example, id 3
	 * and name "A" print as "Scenario:3", the selections, then "NameA".
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("\n\tScenario:");
		result.append(this.id);
		result.append(new StringBuffer().append("\n\t\t").append(selections)
				.toString());
		result.append(new StringBuffer().append("Name").append(name).toString());
		result.append(new StringBuffer().append("CompositeCondition").append(
				compositeConditions).toString());
		// Every element must be a non-null Condition. Any other type throws ClassCastException,
		// and null throws NullPointerException at dat.toString().
		Iterator itr = conditions.iterator();
		while (itr.hasNext()) {
			Condition dat = (Condition) itr.next();
			result.append(dat.toString());
		}
		return result.toString();
	}
}
