package com.belnonex.iflow.model.workflow;

/**
 * Dashboard view of the work on the server.
 */
public interface Dashboard {
}
