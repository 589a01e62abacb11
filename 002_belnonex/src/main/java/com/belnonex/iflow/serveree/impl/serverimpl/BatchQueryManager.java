/*
 * Fetches per-instance data through one DbService call per method and turns it into model objects.
 * Each returned id maps to a serialized byte array, which is decoded into a NameValueSet and
 * rebuilt as a map from name to UDAData inside a ProcessInstancesUDASet. Database failures surface
 * as ServerOperationFailed 14708, decode failures as 10070 and type codes that fail to convert as
 * 18086. Choices for work items are passed back as the service's raw map, without decoding.
 */
package com.belnonex.iflow.serveree.impl.serverimpl;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.model.util.ModelInternalException;
import com.belnonex.iflow.model.wfcore.DataItemRefImpl;
import com.belnonex.iflow.model.workflow.ProcessInstancesUDASet;
import com.belnonex.iflow.model.workflow.UDAData;
import com.belnonex.iflow.server.impl.common.NameValueSet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BatchQueryManager {

    private DbService dbService;
    private DebugLog dLog = new DebugLog("BatchQueryManager");

    public BatchQueryManager(DbService dbService) {
        this.dbService = dbService;
    }

    /**
     * A null or empty id array returns an empty set without touching the database.
     */
    public ProcessInstancesUDASet getUDAsForAllProcessInstances(long[] processInstancesIds, long applicationContainerId)
            throws ServerOperationFailed {
        if (processInstancesIds == null || processInstancesIds.length == 0) {
            return new ProcessInstancesUDASet();
        }

        Map tempResult = null; //id:UDAData
        try {
            tempResult = dbService.getUDADataForAllProcessInstances(processInstancesIds, applicationContainerId);
        } catch (DbOperationFailed e) {
            dLog.prnEx(e, "getUDAsForAllProcessInstances(): ");
            throw new ServerOperationFailed(14708, e);
        }
        ProcessInstancesUDASet result = handleUDAData(tempResult);
        return result;
    }

    /**
     * Same flow as getUDAsForAllProcessInstances, with userName passed on to the database query.
     */
    public ProcessInstancesUDASet getUDAsForProcessInstancesForOwner(long[] processInstancesIds, String userName, long applicationContainerId)
            throws ServerOperationFailed {
        if (processInstancesIds == null || processInstancesIds.length == 0) {
            return new ProcessInstancesUDASet();
        }

        Map tempResult = null; //id:UDAData
        try {
            tempResult = dbService.getUDADataForProcessInstancesForOwner(processInstancesIds, userName, applicationContainerId);
        } catch (DbOperationFailed e) {
            dLog.prnEx(e, "getUDAsForProcessInstancesForOwner(): ");
            throw new ServerOperationFailed(14708, e);
        }
        ProcessInstancesUDASet result = handleUDAData(tempResult);
        return result;
    }


    public Map getChoicesForWorkItems(long[] workItemIds, long applicationContainerId) throws ServerOperationFailed {
        Map result = new HashMap();// key: id of workitem(long), value: returnes byte[] value
        // Only an empty array skips the query and yields an empty HashMap; a null array is passed
        // to dbService unchanged.
        if (workItemIds == null || workItemIds.length > 0) {
            try {
                result = dbService.getChoicesForWorkItems(workItemIds, applicationContainerId);
            } catch (DbOperationFailed e) {
                dLog.prnEx(e, "getChoicesForWorkItems(): ");
                throw new ServerOperationFailed(14708, e);
            }
        }
        return result;
    }


    //inputs: Map(id(Long):byteArray)
    private ProcessInstancesUDASet handleUDAData(Map idUDAData) throws ServerOperationFailed {
        ProcessInstancesUDASet result = new ProcessInstancesUDASet();
        // Each key must be a Long and each value a byte[], or the casts throw ClassCastException,
        // and one bad entry aborts the whole set.
        Iterator iterator = idUDAData.keySet().iterator();
        while (iterator.hasNext()) {
            Long id = (Long)iterator.next();
            byte[] value = (byte[])idUDAData.get(id);

            Map data = convertBytesToUDAData(value);

            result.addIdUDADataInformation(id, data);
        }
        return result;
    }

    //inputs: UDAData[] byteArray return Map key:name of data, value:UDAData
    private Map convertBytesToUDAData(byte[] value) throws ServerOperationFailed {
        Map result = new HashMap();

        NameValueSet nameValueSet = null;
        try {
            nameValueSet = NameValueSet.convertFromByteArray(value);
        } catch (Exception e) {
            throw new ServerOperationFailed(10070, e);
        }
        // Results are keyed by name, so when two structures share a name the one later in getAll
        // order wins.
        NameValueStruct[] allUDAs = nameValueSet.getAll();
        for (int i = 0; i < allUDAs.length; i++) {
            NameValueStruct nvs = allUDAs[i];
            result.put(nvs.name, new UDAData(nvs.name, convertTypeToModelType(nvs.ve.type), nvs.ve.value, nvs.id));
        }
        return result;
    }

    private String convertTypeToModelType(int type) throws ServerOperationFailed {
        String result = null;
        try {
            // Converts the numeric server type code into the model's type string.
            result = DataItemRefImpl.convTypeServerToModel(type);

        } catch (ModelInternalException e) {
            throw new ServerOperationFailed(18086,e);
        }
        return result;
    }

}
