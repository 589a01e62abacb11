/*
 * Collects the outcome of a process migration as a table from process instance id to
 * MigratedProcessProperties, plus two flags that record whether structure or data set changed.
 * addProcess() and addFailedProcess() fill the table. A later add for the same id replaces the
 * earlier entry. Each per-id getter returns a fixed fallback (false, null or -1) when the id was
 * never added.
 */
package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.model.workflow.ProcessMigrationResult;

import java.util.Enumeration;
import java.util.Hashtable;

public class ProcessMigrationResultImpl implements ProcessMigrationResult
{
    private boolean structureModified;
    private boolean dataSetModified;
    /**
     * Keyed by Long process instance id; Hashtable keeps each put and get synchronized.
     */
    private Hashtable  processList;
        
    public ProcessMigrationResultImpl()
    {
        structureModified = false;
        dataSetModified =  false;
        processList = new Hashtable();
    }
    
    public boolean isStructureModified()
    {
        return structureModified;
    }
    
    public boolean isDataSetModified()
    {
        return dataSetModified;
    }
    
    public void addProcess(ProcessInstanceStruct pis, boolean succeed, Exception exp)
    {
        processList.put(new Long(pis.processInstanceId), new MigratedProcessProperties(pis, succeed, exp));
    }

    public void addFailedProcess(long processInstanceId, Exception exp)
    {
        // Used when only the id is known, for example when no struct is available; the entry is
        // always recorded as failed.
        processList.put(new Long(processInstanceId), new MigratedProcessProperties(processInstanceId, false, exp));
    }
    
    public void setDataSetmodified(boolean value)
    {
        dataSetModified = value;
    }
    
    public void setStructuremodified(boolean value)
    {
        structureModified = value;
    }
    
    public long[] getAllProcessId()
    {
        Enumeration e = processList.keys();
        // The array is sized from the table before enumerating, and the ids come out in Hashtable
        // order, which is not insertion order.
        long[] ids = new long[processList.size()];
        if(e != null) {
            int i = 0;
            while(e.hasMoreElements())  {
                ids[i] = ((Long)e.nextElement()).longValue();
                i++;
            }
        }
        return ids;
    }
    
    public boolean isSuccess(long piId)
    {
        MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
        // An unknown id reads as not successful, the same as a recorded failure.
        if(processProp == null)
            return false;
        return processProp._isSuccess;
    }
    
    public String getProcessName(long piId)
    {
        MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
        if(processProp == null)
            return null;
        return processProp._name;
    }
    
    public int getProcessState(long piId)
    {
        MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
        if(processProp == null)
            return -1;
        return processProp._state;
    }

    public Exception getException(long piId)
    {
        MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
        if(processProp == null)
            return null;
        return processProp._exp;
    }

    /**
     * Returns -1 both for an unknown id and for an entry whose _procType is 1; otherwise returns
     * the stored _planId.
     */
    public long getTemplateId(long piId)
    {
        MigratedProcessProperties processProp = (MigratedProcessProperties)processList.get(new Long(piId));
        if(processProp == null)
            return -1;
        else if(processProp._procType == 1L)
            return -1;
        else
            return processProp._planId;
    }
    
}
