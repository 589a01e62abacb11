package com.belnonex.iflow.model.workflow;

/**
 * One member (user or group) of a directory group.
 */
public interface GroupEntry {
}
