package com.belnonex.iflow.model.workflow;

/**
 * One outcome of a condition node: the arrow taken and the comparison that selects it.
 */
public interface BranchSpec {
    public String getArrowLabel();
    public int getComparisonOperator();
    public String getValue();
    public boolean isDefault();
    public void setArrowLabel(String label);
    public void setComparisonOperator(int op);
    public void setValue(String value);
    public void setDefault(boolean isDefault);
}
