/*
 * Reads and writes event flags packed into the low 16 bits of a long flags word. Its static
 * methods take the word and return either a test result or a new word, and hold no state of their
 * own. Each test ANDs the word with FLAG_MASK and a mask, and succeeds only when every bit of that
 * mask is set; each setter sets or clears those same bits. Script and JAction checks combine a
 * trigger bit (init, commit or owner) with a kind bit that the three triggers share.
 */
package com.belnonex.iflow.common;

public class ProcessFlags {

    private static DebugLog dLog = new DebugLog("ProcessFlags");

    /**
     * Only bits 0-15 take part in checks, and setFlag drops every bit above them from its result.
     */
    private static final long FLAG_MASK   = 0x000000000000FFFF;

    /**
     * SCRIPT_MASK and JACTION_MASK are combined below with the trigger bits, while TIMER_MASK is
     * tested on its own.
     */
    private static final long SCRIPT_MASK = 0x0000000000000010;
    private static final long JACTION_MASK = 0x0000000000000020;
    private static final long TIMER_MASK  = 0x0000000000000040;
    
    private static final long SAMESUBPLANVERSION_MASK  = 0x0000000000000080;

    private static final long STARTINGMULTIPROCESSDISABLED_MASK  = 0x0000000000000100;

    private static final long INIT_MASK   = 0x0000000000000001;
    private static final long COMMIT_MASK = 0x0000000000000002;
    private static final long OWNER_MASK  = 0x0000000000000004;

    private static final long ERROR_MASK   = 0x0000000000001000;
    private static final long ABORT_MASK   = 0x0000000000002000;
    private static final long SUSPEND_MASK = 0x0000000000004000;
    private static final long RESUME_MASK  = 0x0000000000008000;

    /**
     * Combined masks need both bits: INIT_SCRIPT is 0x11, so a word holding only 0x01 or only 0x10
     * fails hasInitScript.
     */
    private static final long INIT_SCRIPT   = INIT_MASK | SCRIPT_MASK;
    private static final long COMMIT_SCRIPT = COMMIT_MASK | SCRIPT_MASK;
    private static final long OWNER_SCRIPT  = OWNER_MASK | SCRIPT_MASK;

    private static final long INIT_JACT   = INIT_MASK | JACTION_MASK;
    private static final long COMMIT_JACT = COMMIT_MASK | JACTION_MASK;
    private static final long OWNER_JACT  = OWNER_MASK | JACTION_MASK;

    private static boolean bInitialized = false;

    static {
        if(!bInitialized) {
            init();
            bInitialized = true;
        }
    }

    final static void init() {
        // NOP
    }
    
    /**
     * Example: flags 0x13 with mask 0x12 gives 0x12 == 0x12, so the result is true; flags 0x10003
     * is cut to 0x0003 and fails mask 0x11.
     */
    private final static boolean checkFlags(long flags, long mask){
        boolean bResult = false;

        if(((flags & FLAG_MASK) & mask) == mask) {
            bResult = true;
        }

        return bResult;
    }

    public final static boolean hasInitScript(long flags){
        return checkFlags(flags, INIT_SCRIPT);
    }

    public final static boolean hasCommitScript(long flags){
        return checkFlags(flags, COMMIT_SCRIPT);
    }

    public final static boolean hasOwnerScript(long flags){
        return checkFlags(flags, OWNER_SCRIPT);
    }

    public static final boolean hasInitJAction(long flags){
        return checkFlags(flags, INIT_JACT);
    }

    public final static boolean hasCommitJAction(long flags){
        return checkFlags(flags, COMMIT_JACT);
    }

    public final static boolean hasOwnerJAction(long flags){
        return checkFlags(flags, OWNER_JACT);
    }

    /**
     * Also writes the input word and the result as an info trace when DebugLog.TRACE_INF is on.
     */
    public final static boolean hasTimers(long flags){
        boolean bRetStatus = checkFlags(flags, TIMER_MASK);
        if (DebugLog.TRACE_INF) dLog.prn((new StringBuffer()).append("hasTimers(").append(flags).append(") : ").append(bRetStatus).toString());
        return bRetStatus;
    }
    
    /**
     * Abort, resume, suspend and error each use a single bit (0x2000, 0x8000, 0x4000, 0x1000) with
     * no kind bit, so they do not depend on the init, commit and owner JAction checks.
     */
    public final static boolean hasAbortJAction(long flags){
        return checkFlags(flags, ABORT_MASK);
    }

    public final static boolean hasResumeJAction(long flags){
        return checkFlags(flags, RESUME_MASK);
    }

    public final static boolean hasSuspendJAction(long flags){
        return checkFlags(flags, SUSPEND_MASK);
    }
    
    public final static boolean hasErrorJAction(long flags){
        return checkFlags(flags, ERROR_MASK);
    }
    
    public final static boolean isSameSubPlanVersion(long flags){
        return checkFlags(flags, SAMESUBPLANVERSION_MASK);
    }
    
    /**
     * Clears bits 0-15 and keeps only the bits above them, so 0x10013 becomes 0x10000.
     */
    public final static long resetAllFlags(long flags) {
        return (flags & ~FLAG_MASK);
    }

    /**
     * bReset true clears the mask bits and false sets them; either way the result keeps only bits
     * 0-15, so setFlag(0x10001, 0x40, false) returns 0x41.
     */
    public final static long setFlag(long flags, long mask, boolean bReset){
        if(bReset){
            return ((flags & FLAG_MASK) & ~mask);
        } else {
            return ((flags & FLAG_MASK) | mask);
        }
    }

    /**
     * Clearing removes both bits of the pair, so setInitScript(0x13, true) returns 0x02, and
     * hasCommitScript on that result is false too because the shared script bit is gone.
     */
    public final static long setInitScript(long flags, boolean bReset) {
        return setFlag(flags, INIT_SCRIPT , bReset);
    }

    public final static long setCommitScript(long flags, boolean bReset) {
        return setFlag(flags, COMMIT_SCRIPT , bReset);
    }

    public final static long setOwnerScript(long flags, boolean bReset) {
        return setFlag(flags, OWNER_SCRIPT , bReset);
    }

    public final static long setInitJAction(long flags, boolean bReset) {
        return setFlag(flags, INIT_JACT , bReset);
    }

    public final static long setCommitJAction(long flags, boolean bReset){
        return setFlag(flags, COMMIT_JACT , bReset);
    }

    public final static long setOwnerJAction(long flags, boolean bReset) {
        return setFlag(flags, OWNER_JACT , bReset);
    }

    public final static long setAbortJAction(long flags, boolean bReset) {
        return setFlag(flags, ABORT_MASK , bReset);
    }

    public final static long setResumeJAction(long flags, boolean bReset) {
        return setFlag(flags, RESUME_MASK , bReset);
    }

    public final static long setSuspendJAction(long flags, boolean bReset) {
        return setFlag(flags, SUSPEND_MASK , bReset);
    }
    
    public final static long setErrorJAction(long flags, boolean bReset) {
        return setFlag(flags, ERROR_MASK , bReset);
    }

    public final static long setTimers(long flags, boolean bReset){
        return setFlag(flags, TIMER_MASK , bReset);
    }
    
    public final static long setSameSubPlanVersion(long flags, boolean useSame){
        return setFlag(flags, SAMESUBPLANVERSION_MASK, useSame);
    }

    public final static boolean isStartingMultiProcessDisabled(long flags){
        return checkFlags(flags, STARTINGMULTIPROCESSDISABLED_MASK);
    }

    public final static long setStartingMultiProcessDisabled(long flags, boolean bReset){
        return setFlag(flags, STARTINGMULTIPROCESSDISABLED_MASK, bReset);
    }
}
