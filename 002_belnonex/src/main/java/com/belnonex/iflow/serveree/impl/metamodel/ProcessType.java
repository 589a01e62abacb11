package com.belnonex.iflow.serveree.impl.metamodel;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.intf.DbService;

import java.util.Hashtable;

/**
 * Basic characteristics of Process Types
 */

public abstract class ProcessType implements WFElement {

    /**
     * activityTypes and arrowTypes are not set by this constructor and stay null until a subclass
     * assigns them.
     */
    private DebugLog dLog = new DebugLog("ProcessType");
    protected String name;
    protected int type;
    protected String description;
    protected boolean hasInitScript;
    protected boolean hasCommitScript;
    protected boolean hasProcessOwnerScript;
    protected Hashtable activityTypes;
    protected Hashtable arrowTypes;

    /**
     * Creates a ProcesType.
     *
     * @param name                  name of the workflow
     * @param type                 type of the workflow
     * @param description          description of the workflow
     * @param hasInitScript        true if the workflow has InitScript
     * @param hasCommitScript     true if the workflow has CommitScript
     * @param hasProcessOwnerScript true if the workflow has ProcessOwnerScript
     */
    public ProcessType(String name,
                       int type,
                       String description,
                       boolean hasInitScript,
                       boolean hasCommitScript,
                       boolean hasProcessOwnerScript) {
        // The script flags are stored as given; nothing here checks them against the process
        // definition.
        super();
        this.name = name;
        this.type = type;
        this.description = description;
        this.hasInitScript = hasInitScript;
        this.hasCommitScript = hasCommitScript;
        this.hasProcessOwnerScript = hasProcessOwnerScript;
    }

    /**
     * Terminates a workflow.
     *
     * @param event       TWFEvent that causes the termination
     * @param dbConnection database connection
     * @param exception errors occurred, when activity has terminated
     * @return EventSet with the events to be enacted next and the notification events
     * @throws ServerOperationFailed
     */
    public abstract EventSet terminate(TWFEvent event, DbService dbConnection, Exception exception)
            throws ServerOperationFailed;

    /**
     * @return an integer that represents the process type
     */
    public abstract int getProcessType();

}
