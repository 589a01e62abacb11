/*
 * Implements CommentDeletedEvent with no fields of its own. The constructor forwards every
 * argument to CommonInformation and fixes the event type to TYPE_COMMENT_DELETED, so callers
 * cannot choose it.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.EventTypes;
import com.belnonex.ibpm.analytics.events.CommentDeletedEvent;

public class CommentDeleted extends CommonInformation implements CommentDeletedEvent {
    private static final long serialVersionUID = 1L;

    public CommentDeleted(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, long applicationContainerId, String tenantName,
            long tenantId) {

        super(historyId, processInstanceId, occurrenceTime, actor, EventTypes.TYPE_COMMENT_DELETED,
                processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
    }
}
