/*
 * Holds one UDA entry: its name, type code, value and the operation applied to it. All four are
 * set once in the constructor and exposed only through getters, with no setters.
 */
package com.belnonex.ibpm.analytics.dataobjects;

import java.io.Serializable;

public class UDAInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private int type;

    private String value;

    private int udaOperation;

    /**
     * Operation codes 1 to 6 for the udaOperation field. The constructor stores whatever int it
     * receives without checking it against these.
     */
    public static final int UDA_ADD = 1;

    public static final int UDA_DELETE = 2;

    public static final int UDA_MODIFIED = 3;

    public static final int UDA_CREATED = 4;

    public static final int UDA_START_TRACKING = 5;

    public static final int UDA_STOP_TRACKING = 6;

    public UDAInformation(final String udaName, final int udaType, final String udaValue, final int udaOperation) {
        this.name = udaName;
        this.type = udaType;
        this.value = udaValue;
        this.udaOperation = udaOperation;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getUDAOperation() {
        return udaOperation;
    }
}
