/*
 * String constants naming six process and activity lifecycle events; as interface fields they are
 * implicitly public, static and final.
 */
package com.belnonex.iflow.server.impl.metamodel;

public interface VMEventTypes
{
    public static String PROCESS_CREATED  = "WORKFLOWCREATE";
    public static String PROCESS_CLOSED   = "WORKFLOWTERMINATE";
    public static String ACTIVITY_ACTIVATED  = "ARRIVEACTIVITY";
    public static String WORK_STARTED     = "BEGINACTIVITY";
    public static String WORK_STOPED      ="SUSPENDACTIVITY";
    public static String ACTIVITY_COMPLETED  = "COMPLETEACTIVITY";
}
