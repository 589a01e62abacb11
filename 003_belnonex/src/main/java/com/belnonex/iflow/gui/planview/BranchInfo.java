package com.belnonex.iflow.gui.planview;

/**
 * One outgoing branch of a condition node: the arrow's label, the comparison and value that
 * choose it, and whether it is the default branch.
 */
public class BranchInfo {
	private String arrowLabel;
	private int comparisonOperator;
	private String value;
	private boolean isDefault;

	public String getArrowLabel() {
		return arrowLabel;
	}

	public void setArrowLabel(String label) {
		arrowLabel = label;
	}

	public int getComparisonOperator() {
		return comparisonOperator;
	}

	public void setComparisonOperator(int op) {
		comparisonOperator = op;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean b) {
		isDefault = b;
	}
}
