/*
 * Describes an added comment: its activity and process definition ids, its activity instance id,
 * its message and its comment type.
 */
package com.belnonex.ibpm.analytics.events;

public interface CommentAddedEvent extends CommonEvent {

    public long getActivityDefinitionId();

    public long getProcessDefinitionId();

    public long getActivityInstanceId();

    public String getMessage();

    public int getCommentType();
}
