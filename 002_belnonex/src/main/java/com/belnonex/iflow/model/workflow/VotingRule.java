package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

/**
 * A voting rule of a voting node: the arrow label and its details.
 */
public interface VotingRule {
    public String getArrowName() throws ModelException;
    public int getVotingRuleType() throws ModelException;
    public int getThreshold() throws ModelException;
}
