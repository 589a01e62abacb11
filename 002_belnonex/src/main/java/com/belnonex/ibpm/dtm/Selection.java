package com.belnonex.ibpm.dtm;

import java.io.Serializable;

/**
 * This tree class is a part of the specific implementation of the decision tree
 * generation. The selection is a "condition for enabling a given scenario"
 * <p>
 * The selection values will f course be module specific.
 */
public class Selection implements Serializable {

	private static final long serialVersionUID = 1L;

	// ///// Fields that DEFINE THE CLASS

	// / selection id
	private int id = -1;

	// / selction name
	private String name = "Undefined";

	// / Value associated with the selection
	private String selectionValue = "";

	/**
	 * selectionValue has no setter, so this constructor is the only place it is assigned.
	 */
	public Selection(int id, String name, String selectionvalue) {
		this.id = id;
		this.name = name;
		this.selectionValue = selectionvalue;
	}

	public String getSelectionValue() {
		return selectionValue;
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

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("Selection:");
		result.append(new StringBuffer().append(" ID ").append(id).toString());
		result.append(new StringBuffer().append(", Name: ").append(name)
				.toString());
		result.append(new StringBuffer().append(", selectionValue: ").append(
				selectionValue).toString());
		return result.toString();
	}

}
