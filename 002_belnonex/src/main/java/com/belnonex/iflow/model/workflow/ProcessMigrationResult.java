/*
 * Reports a migration per process instance: getAllProcessId lists the ids, and each other method
 * takes one of those ids to give its success, name, state, exception or template id.
 */
package com.belnonex.iflow.model.workflow;

/**
 * The per-instance outcome of a process migration.
 */
public interface ProcessMigrationResult {
    public long[] getAllProcessId();
    public boolean isSuccess(long piId);
    public String getProcessName(long piId);
    public int getProcessState(long piId);
    public Exception getException(long piId);
    public long getTemplateId(long piId);
}
