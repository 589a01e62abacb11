/*
 * Abstract base for process types, holding the name, type code, description and three script flags
 * given to the constructor. Subclasses report their process type code and implement terminate,
 * which returns the EventSet of events that ending a process produces. The services slot and the
 * activity and arrow type tables are not filled in here, so they stay null until a subclass or
 * holder sets them.
 */
package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.ServerEnvServices;
import com.belnonex.iflow.dbadapteree.intf.DbServiceSR;

import java.util.Hashtable;

public abstract class ProcessType implements WFElement {

    protected ServerEnvServices svcs;

    protected String name;

    protected int type;

    protected String description;

    protected boolean hasInitScript;

    protected boolean hasCommitScript;

    protected boolean hasProcessOwnerScript;

    /**
     * Null until assigned; the table is filled outside this class.
     */
    protected Hashtable activityTypes; // of TWFActivityType

    protected Hashtable arrowTypes;    // of TWFArrowType

    public abstract int getProcessType();

    public ProcessType( String name,
                        int type,
                        String description,
                        boolean hasInitScript,
                        boolean hasCommitScript,
                        boolean hasProcessOwnerScript) {
        // A local logger, used only for the trace line in this constructor.
        DebugLog dLog = new DebugLog("ProcessType");
        if (DebugLog.TRACE_INF) dLog.prn("ProcessType(name, type, description, " +
                "hasInitScript,  hasInitScript, hasProcessOwnerScript)");
        this.name = name;
        this.type = type;
        this.description = description;
        this.hasInitScript =  hasInitScript;
        this.hasCommitScript =  hasCommitScript;
        this.hasProcessOwnerScript =  hasProcessOwnerScript;
    }

    /** Should forward all running activities of the type. */
    public abstract EventSet terminate(TWFEvent event, DbServiceSR dbConnection, String endpass)
            throws ServerOperationFailed;
}
