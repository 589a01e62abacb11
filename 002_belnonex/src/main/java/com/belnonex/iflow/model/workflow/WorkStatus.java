package com.belnonex.iflow.model.workflow;

/**
 * The work status of a user of a team.
 */
public interface WorkStatus {
}
