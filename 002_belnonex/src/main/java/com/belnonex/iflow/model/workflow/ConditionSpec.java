/*
 * Names the data attribute a condition node tests and holds BranchSpec entries looked up by arrow
 * label, kept in an evaluation order that getEvalOrder reads and setEvalOrder replaces as a whole
 * array.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelInternalException;

/**
 * The condition of a condition node with one BranchSpec per outgoing arrow.
 */
public interface ConditionSpec {
    public String getConditionAttribute();
    public void setConditionAttribute(String attributeName);
    public BranchSpec[] getEvalOrder();
    public BranchSpec getBranchSpec(String arrowLabel) throws ModelInternalException;
    public void removeBranchSpec(String arrowLabel) throws ModelInternalException;
    /**
     * Sets the operator, the compared value and the default flag of one arrow label's branch in a
     * single call; the operator is a plain int.
     */
    public void setCondBranchSpecInfo(String arrowLabel, int comparisonOperator, String value, boolean isDefault) throws ModelInternalException;
    public void setEvalOrder(BranchSpec[] order);
}
