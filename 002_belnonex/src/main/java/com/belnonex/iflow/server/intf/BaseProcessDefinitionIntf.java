/*
 * Declares the operations a server-side process definition offers: reading its activity, arrow and
 * data set definitions, reading or committing its full ProcessDefinitionStruct, querying or
 * changing its lock and edit state, starting a process instance, and reading or changing trigger
 * definitions. Several reads come as overload pairs, one with an extra String argument and one
 * without. Every method reports failure through the checked ServerOperationFailed, so callers must
 * handle or declare it.
 */
package com.belnonex.iflow.server.intf;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.serverimpl.TWFElement;

/**
 * Extends TWFElement, so every implementation can also be passed wherever that server element type
 * is expected.
 */
public interface BaseProcessDefinitionIntf extends TWFElement
{
    public abstract ActivityDefinitionStruct getActivityDefinition(long
            activityDefId, String threadName) throws ServerOperationFailed;

    public abstract ArrowDefinitionStruct getArrowDefinition(long arrowDefId,
            String threadName) throws ServerOperationFailed;

    public abstract DataSetDefinitionStruct getProcessDataSetDefinition(
            String property) throws ServerOperationFailed;

    public abstract boolean isLockedForEdit(String property) throws
            ServerOperationFailed;

    public abstract ProcessDefinitionStruct getAllDetails(String property)
            throws ServerOperationFailed;


    public abstract int edit(String property) throws ServerOperationFailed;

    /**
     * Takes a whole ProcessDefinitionStruct and hands one back, so callers get a struct as the
     * result rather than only a status.
     */
    public abstract ProcessDefinitionStruct commit(ProcessDefinitionStruct
            procDef,
            String property)
            throws ServerOperationFailed;

    public abstract ActivityDefinitionStruct getActivityDefinition(long
            activityDefId)
            throws ServerOperationFailed;
    public abstract DataSetDefinitionStruct getProcessDataSetDefinition() throws
            ServerOperationFailed;

    public abstract ArrowDefinitionStruct getArrowDefinition(long arrowDefId)
            throws
            ServerOperationFailed;
    public abstract void cancel(String thread)
            throws ServerOperationFailed;

    public abstract void editForProcessInstance(String thread) throws
            ServerOperationFailed;

    public abstract ProcessDefinitionStruct getAllDetails() throws
            ServerOperationFailed;

    public abstract boolean unlockForEnactment() throws ServerOperationFailed;

    /**
     * The attribute, data and relationship arrays go to the implementation together with the
     * String id, and the caller receives the new instance as a BaseProcessInstanceIntf.
     */
    public abstract BaseProcessInstanceIntf startNewProcessWithData(
            ProcessInstanceAVLElement[]     attributes,
            NameValueStruct[]               data,
            NameValueStruct[]               relationships,
            String                          id)
        throws ServerOperationFailed;

    public TriggerDefinitionStruct[] getActiveTriggerDefinitions( String property ) throws ServerOperationFailed;

    /**
     * Adds an ActivityDefinitionStruct argument to the String-only overload above, so the lookup
     * is made with that activity definition.
     */
    public TriggerDefinitionStruct[] getActiveTriggerDefinitions(
            ActivityDefinitionStruct activDef,
            String property) throws
            ServerOperationFailed;

    public int setTriggerState(TriggerDefinitionStruct trigg,
                               int state,
                               String thread) throws
            ServerOperationFailed;
}
