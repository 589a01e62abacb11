/*
 * Implements CommentAddedEvent by passing the shared fields and the fixed TYPE_COMMENT_ADDED code
 * to CommonInformation. The comment's own ids, message and type are kept in this class.
 */
package com.belnonex.ibpm.analytics.eventsimpl;

import com.belnonex.ibpm.analytics.dataobjects.EventTypes;
import com.belnonex.ibpm.analytics.events.CommentAddedEvent;

public class CommentAdded extends CommonInformation implements CommentAddedEvent {
    private static final long serialVersionUID = 1L;

    private long activityDefinitionId;

    private long activityInstanceId;

    private String commentMessage;

    private int commentType;

    private long processDefinitionId;

    /**
     * The arguments do not follow the field order: processDefinitionId comes right after
     * applicationName, and applicationContainerId sits between commentType and tenantName.
     */
    public CommentAdded(long historyId, long processInstanceId, long occurrenceTime, String actor,
            String processDefinitionName, String applicationName, long processDefinitionId, long activityDefinitionId,
            long actInstId, String commentMsg, int commentType, long applicationContainerId, String tenantName,
            long tenantId) {

        super(historyId, processInstanceId, occurrenceTime, actor, EventTypes.TYPE_COMMENT_ADDED,
                processDefinitionName, applicationName, applicationContainerId, tenantName, tenantId);
        this.activityDefinitionId = activityDefinitionId;
        this.activityInstanceId = actInstId;
        this.commentMessage = commentMsg;
        this.commentType = commentType;
        this.processDefinitionId = processDefinitionId;
    }

    public long getActivityDefinitionId() {
        return activityDefinitionId;
    }

    public long getActivityInstanceId() {
        return activityInstanceId;
    }

    /**
     * Collapses the stored type to two values: 0 stays 0, and any other value, such as 2 or -1, is
     * reported as 1.
     */
    public int getCommentType() {
        if (commentType == 0) {
            return 0;
        }
        return 1;
    }

    public String getMessage() {
        return commentMessage;
    }

    public long getProcessDefinitionId() {
        return processDefinitionId;
    }
}
