/*
 * Defines the numeric event type codes, 1 through 27 with no gaps or repeats, that the eventsimpl
 * classes pass to CommonInformation and that getEventType later returns. Fields declared in an
 * interface are implicitly static and final, so these values are constants shared by every
 * implementing class.
 */
package com.belnonex.ibpm.analytics.dataobjects;

import java.io.Serializable;

public interface EventTypes extends Serializable {
    /**
     * A new type should take the next unused number, 28, because a reused code would make two
     * event kinds indistinguishable by getEventType.
     */
    public static int TYPE_PROCESS_CREATED = 1;

    public static int TYPE_PROCESS_STARTED = 2;

    public static int TYPE_SUB_PROCESS_CREATED = 3;

    public static int TYPE_PROCESS_CLOSED = 4;

    public static int TYPE_PROCESS_ABORTED = 5;

    public static int TYPE_PROCESS_SUSPENDED = 6;

    public static int TYPE_PROCESS_RESUMED = 7;

    public static int TYPE_PROCESS_ERROR = 8;

    public static int TYPE_PROCESS_MODIFICATION = 9;

    public static int TYPE_NODE_ACTIVATED = 10;

    public static int TYPE_NODE_CLOSED = 11;

    public static int TYPE_CHOICE_MADE = 12;

    public static int TYPE_VOTING_RESULT = 13;

    public static int TYPE_RECORD_WORKING_TIME = 14;

    public static int TYPE_WORK_ITEM_ACCEPTED = 15;

    public static int TYPE_WORK_ITEM_REASSIGNED = 16;

    public static int TYPE_WORK_ITEM_DECLINED = 17;

    public static int TYPE_WORK_ITEM_SUSPENDED = 18;

    public static int TYPE_WORK_ITEM_RESUMED = 19;

    public static int TYPE_SUB_PROCESS_ABORTED = 20;

    public static int TYPE_SUB_PROCESS_ERROR = 21;

    public static int TYPE_NODE_RECALL = 22;

    public static int TYPE_COMMENT_ADDED = 23;

    public static int TYPE_COMMENT_DELETED = 24;

    public static int TYPE_NODE_CREATED = 25;

    public static int TYPE_NODE_MODIFICATION = 26;

    public static int TYPE_NODE_ABORTED = 27;

    public static String EVENT_TYPE = "EventType";
}
