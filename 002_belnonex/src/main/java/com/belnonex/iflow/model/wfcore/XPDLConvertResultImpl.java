/*
 * Holds the outcome of one XPDL conversion under an id. The first constructor records a success as
 * a plan and its problem list; the second records a failure as an exception. Fields a constructor
 * does not set stay null, and the id starts at -1 until a constructor assigns it.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.XPDLConvertResult;

/**
 * Implementation class to implement <code>XPDLConvertResult</code>.
 */
public class XPDLConvertResultImpl implements XPDLConvertResult
{
    private long id = -1L;
    private Plan plan = null;
    private Translatable[] problems = null;
    private Exception exception = null;

    public XPDLConvertResultImpl(long id, Plan plan, Translatable[] problems)
    {
        Log.println(2, "XPDLConvertResultImpl(" + id + ", plan, problems): Inside Constructor");
        this.id = id;
        this.plan = plan;
        this.problems = problems;
    }

    /**
     * The plan and problems stay null on this path, so a non-null getException() marks a failed
     * conversion.
     */
    public XPDLConvertResultImpl(long id, Exception exp)
    {
        Log.println(2, "XPDLConvertResultImpl(" + id + ", exp): Inside Constructor");
        this.id = id;
        this.exception = exp;
    }

    public long getId()
    {
        return id;
    }

    public Plan getPlan()
    {
        return plan;
    }

    public Translatable[] getProblems()
    {
        // The problems array passed in is returned directly, and it can be null.
        return problems;
    }

    public Exception getException()
    {
        return exception;
    }
}
