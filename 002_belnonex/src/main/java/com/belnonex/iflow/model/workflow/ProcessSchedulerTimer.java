package com.belnonex.iflow.model.workflow;

/**
 * A timer of the process scheduler.
 */
public interface ProcessSchedulerTimer {
}
