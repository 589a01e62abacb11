package com.belnonex.iflow.server.dataobjects;

import com.belnonex.iflow.common.dataobjects.HistoryEventCodeValues;

/**
 * Enumeration extension with an accessor for integer based enumerators in
 * this package.
 */
public final class HistoryEventCodeEnum extends HistoryEventCodeValues {
    // constructor
    public HistoryEventCodeEnum(int eventCode) {
        // This constructor is public, so callers can build an instance from any int without going
        // through from_int.
        super(eventCode);
    }

    private HistoryEventCodeEnum(final HistoryEventCodeValues hecv) {
        super(hecv.value());
    }

    /**
     * Returns an enumerator based on its integer value.
     * 
     * @param eventCode integer value of the event code
     * @return the enumerator corresponding to the integer value
     */
    public static HistoryEventCodeEnum from_int(int eventCode) {
        // HistoryEventCodeValues does the lookup, and only its int value goes into a new instance,
        // so repeated calls never return the same object.
        final HistoryEventCodeValues hecv = HistoryEventCodeValues.getFromInt(eventCode);
        return new HistoryEventCodeEnum(hecv);
    }
}
