package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;

/**
 * This is only utility class to manipulate activity level flags 
 */
public class ActivityFlags {
    private static DebugLog dLog;
    /**
     * Only the low 16 bits are used for the flags
     */
    private static final long FLAG_MASK = 0xFFFFL;
    /**
     * !!!!!!!Scripts Flag: 10000b
     */
    private static final long SCRIPT_MASK = 0x10L;
    /**
     * !!!!!!Java Actions Flag: 100000b
     */
    private static final long JACTION_MASK = 1L << 5L;
    /**
     * !!!!!!Timers Flag: 1000000b
     */
    private static final long TIMER_MASK = 1L << 6L;
    /**
     * !!!!!!!Role that exists Flag: 10000000b
     */
    private static final long VALIDROLE_MASK = 1L << 7L;

    /**
     * !!!!!!!Expand groups work items flag: 1 0000 0000
     */
    private static final long GROUPWORKITEM_MASK = 1L << 8L;

    /**
     * !!!!!!!Disable Recall in the activity: 10 0000 0000
     */
    private static final long RECALL_MASK = 1L << 9L;

    /**
     * !!!!!!!Calculate and hold future work items flag: 100 0000 0000
     */
    private static final long FUTUREWORKITEMS_MASK = 1L << 10L;

    /**
     * ---------------------------SCRIPTS ONLY----------------------------
     *
     * This is for BODY, EPILOG, ROLE activity level script to separate out
     * of each other
     */

    /**
     * Body script:   000000000001b
     *
     */
    private static final long BODY_MASK = 1L;

    /**
     * Epilog script: 000000000010b
     * 
     */
    private static final long EPILOG_MASK = 2L;

    /**
     * Role script:   000000000100b
     * 
     */
    private static final long ROLE_MASK = 4L;

    /**
     * Work script:   000000001000b
     * 
     */
    private static final long WORK_MASK = 8L;

    /**
     * Body script:   000000010001b
     *
     */
    private static final long BODY_SCRIPT = SCRIPT_MASK | BODY_MASK;

    /**
     * Epilog script: 000000010010b
     * 
     */
    private static final long EPILOG_SCRIPT = SCRIPT_MASK | EPILOG_MASK;

    /**
     * Role script:   000000010100b
     * 
     */
    private static final long ROLE_SCRIPT = SCRIPT_MASK | ROLE_MASK;

    /**
     * Work script:   000000011000b
     * 
     */
    private static final long WORK_SCRIPT = SCRIPT_MASK | WORK_MASK;

    /**
     * ---------------------------ACTIONS ONLY----------------------------
     */

    /**
     * Body JAction:   000000100001b
     *
     */
    private static final long BODY_JACT = JACTION_MASK | BODY_MASK;

    /**
     * Epilog JAction: 000000100010b
     * 
     */
    private static final long EPILOG_JACT = JACTION_MASK | EPILOG_MASK;

    /**
     * Role JAction:   000000100100b
     * 
     */
    private static final long ROLE_JACT = JACTION_MASK | ROLE_MASK;

    /**
     * Work JAction:   000000101000b
     * 
     */
    private static final long WORK_JACT = JACTION_MASK | WORK_MASK;

    /**
     * Bits 12 to 15, the top of FLAG_MASK, hold the error, abort, suspend and resume action flags
     * on their own, with no kind bit.
     */
    private static final long ERROR_MASK = 1L << 12L; // 0001 0000 0000 0000 b
    private static final long ABORT_MASK = 1L << 13L; // 0010 0000 0000 0000 b
    private static final long SUSPEND_MASK = 1L << 14L; // 0100 0000 0000 0000 b
    private static final long RESUME_MASK = 1L << 15L; // 1000 0000 0000 0000 b

    static {
        // dLog is created before any static method can run, so hasTimers can log without a null
        // check.
        dLog = new DebugLog("ActivityFlags");
        init();
    }

    static final void init() {
    }

    /**
     *  checkFlags
     */
    private static final boolean checkFlags(long flags, long mask) {

            boolean bResult = false;

            // True only when every bit of mask is set: hasBodyScript(0x11) is true,
            // hasBodyScript(0x10) is false because the slot bit is missing; 0x31 answers true for
            // both body script and body action.
            if ((FLAG_MASK & flags & mask) == mask) {
                bResult = true;
            }

            return bResult;
    }

    //
    // Set of functions returning if a flag is set in the source process/activity def.
    //

    /**
     * Check if source activity definition has defined a Body Script object.
     * @param  flags   long
     * @return true if a Body Script object is defined.
     */
    public static final boolean hasBodyScript(long flags) {
        return checkFlags(flags, BODY_SCRIPT);
    }

    /**
     * Check if source activity definition has defined an Epilog Script object.
     * @param  flags   long
     * @return true if an Epilog Script object is defined.
     */
    public static final boolean hasEpilogScript(long flags) {
        return checkFlags(flags, EPILOG_SCRIPT);
    }

    /**
     * Check if source activity definition has defined a Role Script object.
     * @param  flags   long
     * @return true if a Role Script object is defined.
     */
    public static final boolean hasRoleScript(long flags) {
        return checkFlags(flags, ROLE_SCRIPT);
    }

    /**
     * Check if source activity definition has defined an Work Assignment Script object.
     * @param  flags   long
     * @return true if a Work Script object is defined.
     */
    public static final boolean hasWorkScript(long flags) {
        return checkFlags(flags, WORK_SCRIPT);
    }

    /**
     * Check if source activity definition has defined a Body JAction object.
     * @param  flags   long
     * @return true if a Body JAction object is defined.
     */
    public static final boolean hasBodyJAction(long flags) {
        return checkFlags(flags, BODY_JACT);
    }

    /**
     * Check if source activity definition has defined an Epilog JAction object.
     * @param  flags   long
     * @return true if an Epilog JAction object is defined.
     */
    public static final boolean hasEpilogJAction(long flags) {
        return checkFlags(flags, EPILOG_JACT);
    }

    /**
     * Check if source activity definition has defined a Role JAction object.
     * @param  flags   long
     * @return true if a Role JAction object is defined.
     */
    public static final boolean hasRoleJAction(long flags) {
        return checkFlags(flags, ROLE_JACT);
    }

    /**
     * Check if source activity definition has defined an WorkAssignment JAction object.
     * @param  flags   long
     * @return true if a Work JAction object is defined.
     */
    public static final boolean hasWorkJAction(long flags) {
        return checkFlags(flags, WORK_JACT);
    }

    public static final boolean hasTimers(long flags) {
        boolean bRetStatus = checkFlags(flags, TIMER_MASK);
        // hasTimers is the only check that logs, and only when DebugLog.TRACE_INF is set.
        if (DebugLog.TRACE_INF) {
            dLog.prn("hasTimers(" + flags + ") : " + bRetStatus);
        }
        return bRetStatus;
    }

    public static final boolean hasValidRole(long flags) {
        return checkFlags(flags, VALIDROLE_MASK);
    }

    public static final boolean hasExpandGroupsSetting(long flags) {
        return checkFlags(flags, GROUPWORKITEM_MASK);
    }

    public static final boolean hasFutureWorkItemsSetting(long flags) {
        return checkFlags(flags, FUTUREWORKITEMS_MASK);
    }

    public static final boolean hasRecallDisabled(long flags) {
        return checkFlags(flags, RECALL_MASK);
    }

    public static final boolean hasAbortJAction(long flags) {
        return checkFlags(flags, ABORT_MASK);
    }

    public static final boolean hasResumeJAction(long flags) {
       return checkFlags(flags, RESUME_MASK);
    }

    public static final boolean hasSuspendJAction(long flags) {
       return checkFlags(flags, SUSPEND_MASK);
    }

    public static final boolean hasErrorJAction(long flags) {
       return checkFlags(flags, ERROR_MASK);
    }

    //
    // Set of functions to set the flag in the activity definition flags
    //

    public static final long resetAllFlags(long flags) {
        // Bits above 15 survive: 0x10040 becomes 0x10000.
        return flags & ~FLAG_MASK;
    }

    /**
     * Set the ActivityFlag according with the flag value.
     * @param  flags   long content with the activity flags
     * @param  mask    long mask flag value to set.
     * @param  bReset  boolean if we should reset (set off) or not (set on)
     * @returns the flags set with the bit if bReset false or reset with the bit otherwise.
     */
    public static final long setFlag(long flags, long mask, boolean bReset) {
        if (bReset) {
            // Clears every bit of mask, including the kind bit of a combined flag.
            return FLAG_MASK & flags & ~mask; // Set false the Bit
        } else {
            // & binds tighter than |, so this is (FLAG_MASK & flags) | mask and bits above 15 of
            // the input are dropped: setFlag(0x10000, TIMER_MASK, false) returns 0x40.
            return FLAG_MASK & flags | mask; // Set true the Bit
        }
    }

    public static final long setBodyScript(long flags, boolean bReset) {
        return setFlag(flags, BODY_SCRIPT, bReset);
    }

    public static final long setEpilogScript(long flags, boolean bReset) {
        return setFlag(flags, EPILOG_SCRIPT, bReset);
    }

    public static final long setRoleScript(long flags, boolean bReset) {
        return setFlag(flags, ROLE_SCRIPT, bReset);
    }

    public static final long setWorkScript(long flags, boolean bReset) {
        return setFlag(flags, WORK_SCRIPT, bReset);
    }

    public static final long setBodyJAction(long flags, boolean bReset) {
        return setFlag(flags, BODY_JACT, bReset);
    }

    public static final long setEpilogJAction(long flags, boolean bReset) {
        return setFlag(flags, EPILOG_JACT, bReset);
    }

    public static final long setRoleJAction(long flags, boolean bReset) {
        return setFlag(flags, ROLE_JACT, bReset);
    }

    public static final long setWorkJAction(long flags, boolean bReset) {
        return setFlag(flags, WORK_JACT, bReset);
    }

    public static final long setTimers(long flags, boolean bReset) {
        return setFlag(flags, TIMER_MASK, bReset);
    }

    public static final long setValidRole(long flags, boolean bReset) {
        return setFlag(flags, VALIDROLE_MASK, bReset);
    }

    public static final long setForExpandGroups(long flags, boolean bReset) {
        return setFlag(flags, GROUPWORKITEM_MASK, bReset);
    }

    public static final long setForFutureWorkItems(long flags, boolean bReset) {
        return setFlag(flags, FUTUREWORKITEMS_MASK, bReset);
    }


    public static final long setRecallDisabled(long flags, boolean bReset) {
        return setFlag(flags, RECALL_MASK, bReset);
    }


    public static final long setAbortJAction(long flags, boolean bReset) {
        return setFlag(flags, ABORT_MASK, bReset);
    }


    public static final long setResumeJAction(long flags, boolean bReset) {
       return setFlag(flags, RESUME_MASK, bReset);
    }

    public static final long setSuspendJAction(long flags, boolean bReset) {
       return setFlag(flags, SUSPEND_MASK, bReset);
    }

    public static final long setErrorJAction(long flags, boolean bReset) {
       return setFlag(flags, ERROR_MASK, bReset);
    }

    /**
    * Generate Activity Flags for ActivityDefinitionStruct
    *
    * @param actDef the activity definition whose flags are regenerated.
    */
    public static void generateFlags(ActivityDefinitionStruct actDef)
    {
        //settings that must survive the reset
        boolean isMarkedForExpandGroups = hasExpandGroupsSetting(actDef.flags);
        boolean isRecallDisabled = hasRecallDisabled(actDef.flags);
        boolean isMakedForFutureWorkItems = hasFutureWorkItemsSetting(actDef.flags);
        // The reset comes only after the three user settings are read; every other flag is then
        // rebuilt from the definition's current content, so flags for removed scripts or actions
        // disappear.
        actDef.flags = resetAllFlags(actDef.flags);
        //get it back
        if (isMarkedForExpandGroups) {
            // Restored with bReset false, which sets the bit.
            actDef.flags = setForExpandGroups(actDef.flags, false);
        }
        //get it back
        if (isRecallDisabled) {
            actDef.flags = setRecallDisabled(actDef.flags, false);
        }
        //get it back
        if (isMakedForFutureWorkItems) {
            actDef.flags = setForFutureWorkItems(actDef.flags, false);
        }

        // Each step below only adds bits within FLAG_MASK, so their order does not change the
        // result; a null or whitespace-only entry leaves its flag clear.
        if (validString(actDef.roleScript)) {
            actDef.flags = setRoleScript(actDef.flags, false);
        }

        if (validString(actDef.workAssignmentScript)) {
            actDef.flags = setWorkScript(actDef.flags, false);
        }

        if (validString(actDef.bodyScript)) {
            actDef.flags = setBodyScript(actDef.flags, false);
        }

        if (validString(actDef.epilogueScript)) {
            actDef.flags = setEpilogScript(actDef.flags, false);
        }

        if (validString(actDef.roleJavaActionSet)) {
            actDef.flags = setRoleJAction(actDef.flags, false);
        }

        if (validString(actDef.workAssignmentJavaActionSet)) {
            actDef.flags = setWorkJAction(actDef.flags, false);
        }

        if (validString(actDef.bodyJavaActionSet)) {
            actDef.flags = setBodyJAction(actDef.flags, false);
        }

        if (validString(actDef.epilogueJavaActionSet)) {
            actDef.flags = setEpilogJAction(actDef.flags, false);
        }

        if (validString(actDef.role)) {
            actDef.flags = setValidRole(actDef.flags, false);
        }

        // timerDefinitions must be non-null; an empty array leaves the timer flag clear.
        if (actDef.timerDefinitions.length > 0) {
            actDef.flags = setTimers(actDef.flags, false);
        }

        if (validString(actDef.onAbortJavaActionSet)) {
            actDef.flags = setAbortJAction(actDef.flags, false);
        }

        if (validString(actDef.onResumeJavaActionSet)) {
            actDef.flags = setResumeJAction(actDef.flags, false);
        }

        if (validString(actDef.onSuspendJavaActionSet)) {
            actDef.flags = setSuspendJAction(actDef.flags, false);
        }

        if (validString(actDef.errorJavaActionSet)) {
            actDef.flags = setErrorJAction(actDef.flags, false);
        }

    }

    /**
     * validString with blank string not null
     *
     * @param bStr
     * @return bool
     */
    private static final boolean validString(String bStr) {
        // A string of only spaces counts as invalid, the same as null.
        if (bStr != null && bStr.trim().length() > 0) {
            return true;
        }
        return false;
    }
}
