package com.belnonex.iflow.common;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;

import java.io.Serializable;
import java.util.Hashtable;

/*
 * Specifies the type of modifications done on the process definition, which have
 * to be processed while committing the process definition.
 */

public final class ProcessEditStruct implements Serializable {

    /**
     * Fixed so that serialized instances stay readable while the field layout is compatible.
     */
    private static final long serialVersionUID = 1L;

    public static final int IGNORE_PROCDEF = 0;
    public static final int COMMIT_PROCDEF = 1;
    public static final int CREATE_PROCDEF = 2;
    public static final int MIGRATE_PROCDEF = 3;

    public ProcessInstanceStruct procInstStruct;
    public ProcessDefinitionStruct procDefStruct;

    /**
     * Holds one of the four *_PROCDEF constants, and starts as IGNORE_PROCDEF.
     */
    public int ProcDefModificationState = IGNORE_PROCDEF;
    public long[] deletedActivityId;		    // Deleted Activity Ids
    public long[] modifiedActivityId;		    // Modified Activity Ids
    public long[] deletedTimerInstId;			// Deleted Timer Instances
    public long[] ignoredTimerInstId;           // Timer Instances Ignored at migrate
    public long[] resetActivityId;              // Activities to reset - migrate
    public ActDeactStateStruct actDeactState[]; // Activity Deactivation states
    public boolean dataSetModified = false;
    public boolean processStructureModified = false;
    public boolean childDynamicActivityAdded = false;

    /**
     * Stays null until modifications are recorded, unlike timerIdMap, which starts empty.
     */
    public Hashtable attachments = null;        // Modifications done in Process Attachment
    public Hashtable timerIdMap = new Hashtable(); // Timer Ids mapping

    public ProcessEditStruct() {
        procInstStruct = null;
    }
}
