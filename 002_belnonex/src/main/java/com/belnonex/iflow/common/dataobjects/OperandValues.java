/*
 * Maps integer comparison-operator codes 0 to 5 to shared OperandValues instances, and maps each
 * instance back to a display name and a message property key. getFromInt is the entry point. Known
 * codes return the shared constant, so reference comparison and equals agree for them. Any other
 * code returns a new instance whose name and key are null. getTranslatable chains getFromInt with
 * the inherited createTranslatable for callers that hold only the int.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

public class OperandValues extends ValuesBase {

    /**
     * Shared logger, used only by getTranslatable to report caught exceptions.
     */
    private static DebugLog dLog = new DebugLog("OperandValues");

    /**
     * The raw codes are what getFromInt switches on and what value() returns; they run from 0
     * without gaps, so a stored 3 decodes to LessThanOrEquals.
     */
    public static final int _Equals = 0;
    public static final int _NotEquals = 1;
    public static final int _LessThan = 2;
    public static final int _LessThanOrEquals = 3;
    public static final int _GreaterThan = 4;
    public static final int _GreaterThanOrEquals = 5;

    /**
     * One private instance per code, created at class load; the public fields below are aliases of
     * these same objects, not copies.
     */
    private static final OperandValues EQUALS = new OperandValues(_Equals);
    private static final OperandValues NOT_EQUALS = new OperandValues(_NotEquals);
    private static final OperandValues LESS_THAN = new OperandValues(_LessThan);
    private static final OperandValues LESS_THAN_OR_EQUALS = new OperandValues(_LessThanOrEquals);
    private static final OperandValues GREATER_THAN = new OperandValues(_GreaterThan);
    private static final OperandValues GREATER_THAN_OR_EQUALS = new OperandValues(_GreaterThanOrEquals);

    public static final OperandValues Equals = EQUALS;
    public static final OperandValues NotEquals = NOT_EQUALS;
    public static final OperandValues LessThan = LESS_THAN;
    public static final OperandValues LessThanOrEquals = LESS_THAN_OR_EQUALS;
    public static final OperandValues GreaterThan = GREATER_THAN;
    public static final OperandValues GreaterThanOrEquals = GREATER_THAN_OR_EQUALS;

    protected OperandValues(int value) {
        super(value);
    }

    /**
     * Unknown codes are not rejected: getFromInt(9) builds a new OperandValues(9) on every call,
     * which equals any other instance holding 9 but is a different object each time.
     */
    public static OperandValues getFromInt(int value) {
        switch (value) {
            case _Equals:
                return EQUALS;
            case _NotEquals:
                return NOT_EQUALS;
            case _LessThan:
                return LESS_THAN;
            case _LessThanOrEquals:
                return LESS_THAN_OR_EQUALS;
            case _GreaterThan:
                return GREATER_THAN;
            case _GreaterThanOrEquals:
                return GREATER_THAN_OR_EQUALS;
            default:
                return new OperandValues(value);
        }
    }

    /**
     * Replaces the base toString, which would return the property key, with a bare operator name;
     * for a code outside 0 to 5 the switch falls through and null is returned.
     */
    public String toString() {
        switch (_value) {
            case _Equals:
                return "Equals";
            case _NotEquals:
                return "NotEquals";
            case _LessThan:
                return "LessThan";
            case _LessThanOrEquals:
                return "LessThanOrEquals";
            case _GreaterThan:
                return "GreaterThan";
            case _GreaterThanOrEquals:
                return "GreaterThanOrEquals";
        }
        return null;
    }

    /**
     * Keys follow ibpm.operand.<name>; createTranslatable wraps this string in a ModelException,
     * so an unknown code passes a null key.
     */
    public String getPropertyKey() {
        switch (_value) {
            case _Equals:
                return "ibpm.operand.equals";
            case _NotEquals:
                return "ibpm.operand.notEquals";
            case _LessThan:
                return "ibpm.operand.lessThan";
            case _LessThanOrEquals:
                return "ibpm.operand.lessThanOrEquals";
            case _GreaterThan:
                return "ibpm.operand.greaterThan";
            case _GreaterThanOrEquals:
                return "ibpm.operand.greaterThanOrEquals";
        }
        return null;
    }

    /**
     * Equality is by code and needs an OperandValues, so a ProcessDefinitionStateValues holding
     * the same int is not equal, even though the base hashCode gives both the same hash.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if ((obj != null) && (obj instanceof OperandValues))
            if (value() == ((OperandValues)obj).value())
                return true;

        return false;
    }
    
    /**
     * Any exception while building the Translatable is logged and swallowed and null is returned,
     * so callers must handle a null result.
     */
    public static Translatable getTranslatable(int operand) {
        Translatable descTranslatable = null;
        try {
            descTranslatable = getFromInt(operand).createTranslatable();
        } catch (Exception e) {
            dLog.prnEx(e, "getTranslatable: ");
        }
        return descTranslatable;
    }
}
