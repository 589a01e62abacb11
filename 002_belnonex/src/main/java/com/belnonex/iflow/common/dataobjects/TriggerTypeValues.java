/*
 * Decodes the two trigger-type codes, 0 for starting a process and 1 for making a choice, into
 * shared TriggerTypeValues instances with message keys under ibpm.triggerType. getFromInt,
 * getPropertyKey and getTranslatable follow the same flow as the sibling ValuesBase subclasses:
 * code to instance, instance to key, key to Translatable.
 */
package com.belnonex.iflow.common.dataobjects;

import com.belnonex.iflow.common.DebugLog;

import java.io.Serializable;

public class TriggerTypeValues extends ValuesBase implements Serializable
{
  private static DebugLog dLog = new DebugLog("TriggerTypeValues");

    public static final int _START_PROCESS = 0;
    public static final int _MAKE_CHOICE = 1;

    private static final TriggerTypeValues START_PROCESS = new TriggerTypeValues(_START_PROCESS);
    private static final TriggerTypeValues MAKE_CHOICE = new TriggerTypeValues(_MAKE_CHOICE);

    public static final TriggerTypeValues StartProcess = START_PROCESS;
    public static final TriggerTypeValues MakeChoice = MAKE_CHOICE;

    protected TriggerTypeValues(int type)
    {
        super(type);
    }

    /**
     * Codes other than 0 and 1 are accepted and wrapped in a new instance whose getPropertyKey
     * returns null.
     */
    public static TriggerTypeValues getFromInt(int type)
    {
        switch (type) {
            case _START_PROCESS:
                return START_PROCESS;
            case _MAKE_CHOICE:
                return MAKE_CHOICE;
        }
        return new TriggerTypeValues(type);
    }

    public String getPropertyKey()
    {
       switch (_value) {
         case _START_PROCESS:
             return "ibpm.triggerType.startProcess";
         case _MAKE_CHOICE:
             return "ibpm.triggerType.makeChoice";
       }
       return null;
    }

    /**
     * Equal only to another TriggerTypeValues holding the same code.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if ((obj != null) && (obj instanceof TriggerTypeValues))
            if (value() == ((TriggerTypeValues)obj).value())
                return true;

        return false;
    }

    /**
     * typem is the raw code passed to getFromInt; any exception is logged and swallowed, and null
     * is returned.
     */
    public static Translatable getTranslatable(int typem) {
        Translatable descTranslatable = null;
        try {
            descTranslatable = getFromInt(typem).createTranslatable();
        } catch (Exception e) {
            dLog.prnEx(e, "getTranslatable: ");
        }
        return descTranslatable;
    }
}
