package com.belnonex.iflow.model.workflow;

/**
 * Bulk details of process instances and work items.
 */
public interface WFDetailsList {
}
