package com.belnonex.iflow.model.wfcore;

import com.belnonex.iflow.dmsadapter.dataobjects.Entity;
import com.belnonex.iflow.model.workflow.DMSEntityValue;

/**
 * The entries of a DMS folder listing: parallel arrays of names and type codes (0 file,
 * 1 folder).
 */
public class DMSEntityValueImpl implements DMSEntityValue {

    private String[] _names;
    private int[]    _types;

    /**
     * One entry per entity of the listing, in the order given.
     */
    public DMSEntityValueImpl(Entity[] list) {
        _names = new String[list.length];
        _types = new int[list.length];
        for (int i = 0; i < list.length; i++) {
            _names[i] = list[i].value;
            _types[i] = list[i].isFolder() ? 1 : 0;
        }
    }

    /**
     * A single entry with the given name and type code.
     */
    public DMSEntityValueImpl(String name, int type) {
        _names = new String[] {name};
        _types = new int[] {type};
    }

    public String[] getNames() {
        return _names;
    }

    public int[] getTypes() {
        return _types;
    }
}
