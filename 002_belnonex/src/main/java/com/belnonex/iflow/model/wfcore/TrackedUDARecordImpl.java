package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.model.workflow.TrackedUDARecord;

import java.io.Serializable;

/**
 * One tracked change of a data item recorded in a history event: its name, model type, the
 * operation code (1 added, 2 removed, 3 changed, 4 initial, 5 tracking started, 6 tracking
 * stopped) and the values before and after. A plain holder: the setters store values as given.
 */
public class TrackedUDARecordImpl implements TrackedUDARecord, Serializable {

    private String _name;
    private String _type;
    private int    _udaOperation;
    private String _oldValue;
    private String _newValue;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public int getUDAOperation() {
        return _udaOperation;
    }

    public void setUDAOperation(int udaOperation) {
        _udaOperation = udaOperation;
    }

    public String getOldValue() {
        return _oldValue;
    }

    public void setOldValue(String oldValue) {
        _oldValue = oldValue;
    }

    public String getNewValue() {
        return _newValue;
    }

    public void setNewValue(String newValue) {
        _newValue = newValue;
    }
}
