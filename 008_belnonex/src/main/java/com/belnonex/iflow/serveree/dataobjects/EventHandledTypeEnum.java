/*
 * A typed set of event handling states, each wrapping one int code from 0 to 7, with one shared
 * instance per code. from_int turns a stored code back into that shared instance, value() gives
 * the code, and toString gives a display name. equals and hashCode both rest on the code alone, so
 * two instances with the same code are interchangeable in comparisons and hash tables.
 */
package com.belnonex.iflow.serveree.dataobjects;

import java.io.Serializable;

public final class EventHandledTypeEnum implements Serializable {
    /**
     * The only state; set once in the constructor and never changed afterwards.
     */
    private int _value;
    /**
     * The codes must stay distinct, because the switch statements in from_int and toString use
     * them as case labels.
     */
    public static final int _notHandled = 0;
    public static final int _handled = 1;
    public static final int _ignored = 2;
    public static final int _Ehterror = 3;
    public static final int _audit = 4;
    public static final int _suspended = 5;
    public static final int _waiting = 6;
    public static final int _Analytics = 7;

    /**
     * Shared instances that from_int returns; a deserialized copy is a separate object, so compare
     * with equals or value() rather than ==.
     */
    public static final EventHandledTypeEnum notHandled = new EventHandledTypeEnum(_notHandled);
    public static final EventHandledTypeEnum handled = new EventHandledTypeEnum(_handled);
    public static final EventHandledTypeEnum ignored = new EventHandledTypeEnum(_ignored);
    public static final EventHandledTypeEnum Ehterror = new EventHandledTypeEnum(_Ehterror);
    public static final EventHandledTypeEnum audit = new EventHandledTypeEnum(_audit);
    public static final EventHandledTypeEnum suspended = new EventHandledTypeEnum(_suspended);
    public static final EventHandledTypeEnum waiting = new EventHandledTypeEnum(_waiting);
    public static final EventHandledTypeEnum Analytics = new EventHandledTypeEnum(_Analytics);

    /**
     * Protected, so only this package and subclasses can make further instances, and these compare
     * equal to the shared one with the same code.
     */
    protected EventHandledTypeEnum(int _vis_value) {
        _value =  _vis_value;
    }

    public int value() {
        return _value;
    }

    /**
     * Returns the shared instance for a code, for example 3 gives Ehterror; any code outside 0 to
     * 7 gives null, so callers must check the result.
     */
    public static EventHandledTypeEnum from_int(int _vis_value) {
        switch(_vis_value) {
            case _notHandled:
                return notHandled;
            case _handled:
                return handled;
            case _ignored:
                return ignored;
            case _Ehterror:
                return Ehterror;
            case _audit:
                return audit;
            case _suspended:
                return suspended;
            case _waiting:
                return waiting;
            case _Analytics:
                return Analytics;
            default:
                return null;
        }
    }

    /**
     * The display name matches the field name except for Ehterror, which prints "error"; a code
     * outside 0 to 7 gives null.
     */
    public String toString() {
        switch(_value) {
            case _notHandled:
                return "notHandled";
            case _handled:
                return "handled";
            case _ignored:
                return "ignored";
            case _Ehterror:
                return "error";
            case _audit:
                return "audit";
            case _suspended:
                return "suspended";
            case _waiting:
                return "waiting";
            case _Analytics:
                return "Analytics";
            default:
                return null;
        }
    }

    /**
     * Equality is by code only, so a subclass instance with code 1 equals handled.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        return (o instanceof EventHandledTypeEnum ? (_value == ((EventHandledTypeEnum)o)._value) : false);
    }

    /**
     * Uses the code itself, which keeps equal instances at equal hash codes.
     */
    public int hashCode() {
        return _value;
    }
}
