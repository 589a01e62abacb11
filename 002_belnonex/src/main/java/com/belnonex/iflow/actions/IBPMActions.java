package com.belnonex.iflow.actions;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.EmailMessageStruct;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.server.intf.ServerEnactmentContext;

/**
 * Implementation class for all DEFAULT ACTIONS
 */
public class IBPMActions
{
    private static DebugLog dLog = new DebugLog("IBPMActions");

    /**
     * Construct a <CODE>IBPMActions</CODE>
     */
    public IBPMActions()
    {
        super();
        dLog.prn(2, "IBPMActions(): Inside Constructor");
    }


    /**
     * Use this method within activity action in order to assign current activity to performer
     * of another activity relative to current.
     * Example, edit activity performer is assigned to performer of completed activity.
     * @param activityName The other activity name i.e. completed activity
     * @param sec Server Enactment Context reference
     * @throws Exception
     */
    public static void assignActivityToPerformerOfCompletedActivity(String activityName,ServerEnactmentContext sec) throws Exception
    {
        dLog.prn(2, "assignActivityToPerformerOfCompletedActivity(" +
                 activityName + ")" + ": Started");

        // just a few sanity checks
        if (sec == null || activityName == null || activityName.trim().length() == 0)
        {
            // A null context or a null or blank activity name is error 19508.
            ServerOperationFailed e = new ServerOperationFailed(19508);
            dLog.prnEx(e,"assignActivityToPerformerOfCompletedActivity(): ");
            throw e;
        }
        // The actor of the other activity becomes the only assignee
        String actor = sec.getActivityActor(activityName);
        // One-element array, so the assignee list is exactly the other activity's actor.
        String[] activityActor = new String[1];
        activityActor[0] = actor;

        // Use the api
        sec.setActivityAssignees(activityActor);

        dLog.prn(2, "assignActivityToPerformerOfCompletedActivity(): Completed");
    }

    /**
     * Traverse the relationship in order to determine assignees based on current context.
     * This method can be only used at activity entry
     * @param relation external relationship name
     * @param sourceValue relationship source value
     * @param sec Server Enactment Context reference
     * @throws Exception
     */
    public static void setAssigneesFromRelationship(String relation, String sourceValue, ServerEnactmentContext sec) throws Exception
    {
        dLog.prn(2, "setAssigneesFromRelationship(" +
                 relation + ", " + sourceValue + ")" + ": Started");

        // just a few sanity checks
        if (sec == null || relation == null || relation.trim().length() == 0 ||
            sourceValue == null || sourceValue.trim().length() == 0)
        {
            // Blank means empty after trimming, so a whitespace-only relation or source value is
            // rejected with 19508.
            ServerOperationFailed e = new ServerOperationFailed(19508);
            dLog.prnEx(e,"setAssigneesFromRelationship(): ");
            throw e;
        }

        // Use the api
        String[] assignees = sec.resolveRelationship(relation, sourceValue);
        // The resolved names become the assignee list as returned.
        sec.setActivityAssignees(assignees);

        dLog.prn(2, "setAssigneesFromRelationship(): Completed");
    }


    /**
     * Send an email on the system notification port
     * @param emailMsgXml - an 'EmailMessageStruct' in XML format holding the info for the email.
     * @param sec Server Enactment Context reference
     * @throws Exception
     */
    public static void sendEmail(String emailMsgXml, ServerEnactmentContext sec) throws Exception
    {
        dLog.prn(2, "sendEmail(" +
                 emailMsgXml + ", sec): Started");

        // just a few sanity checks
        if (sec == null || emailMsgXml == null || emailMsgXml.trim().length() == 0)
        {
            ServerOperationFailed e = new ServerOperationFailed(19508);
           dLog.prnEx(e,"sendEmail(): ");
            throw e;
        }

        // A conversion failure propagates to the caller without wrapping, and no email is sent.
        EmailMessageStruct msg = EmailMessageStruct.convertFromXML(emailMsgXml);

        // Use the api
        sec.sendEmail(msg);
    }

}
