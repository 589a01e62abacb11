/*
 * Holds one activity definition within a process definition: identifiers, scripts and action-set
 * names, layout values, byte payloads, timer and trigger sub-definitions, loop settings and a
 * flags bitmask. Both constructors replace the byte arrays and trigger array with empty arrays,
 * then pass the flags through ActivityFlags.setForExpandGroups with false. toString, equals and
 * hashCode print and compare instances by value. cloneStruct builds a copy whose dataset, timers
 * and triggers are copied through their own cloneStruct methods. readObject sets three defaults
 * before default deserialization, so older streams still yield usable values.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.ActivityFlags;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * All state is in public mutable fields, so callers write them directly. Cloneable is needed
 * because cloneStruct calls super.clone, which would otherwise throw CloneNotSupportedException.
 */
public final class ActivityDefinitionStruct implements Serializable, Cloneable
{
    public long activityDefinitionId;
    public long activityTypeId;
    public long processDefinitionId;
    /**
     * Defaults to -1, while the other ids start at Java's 0 unless a constructor sets them.
     */
    public long subProcessDefinitionId = -1;
    public String subProcessDefinitionURI = "";
    public String label = "";
    /**
     * Replaced with an empty array by both constructors, so a constructed instance never holds
     * null here, though callers may assign null later.
     */
    public byte[] graphicDescription;
    public String role = "";
    public String roleScript = "";
    public String bodyScript = "";
    public String epilogueScript = "";
    public String workAssignmentScript = "";
    /**
     * Unlike the other strings this starts null, and toString prints it without quotes, so a fresh
     * instance shows customNodeType=null.
     */
    public String customNodeType = null;
    /**
     * Each instance gets its own dataset object, and cloneStruct dereferences this field, so it
     * must be non-null before cloning.
     */
    public DataSetDefinitionStruct dataset = new DataSetDefinitionStruct();
    public short posX;
    public short posY;
    public byte[] formPath;
    public byte[] privateData;
    public String description = "";
    /**
     * cloneStruct copies this array element by element and calls cloneStruct on each entry, so
     * neither the array nor its entries may be null when cloning.
     */
    public ActivityTimerDefinitionStruct[] timerDefinitions = new ActivityTimerDefinitionStruct[0];
    public String subProcessDefinitionName = "";
    public String roleJavaActionSet = "";
    public String bodyJavaActionSet = "";
    public String epilogueJavaActionSet = "";
    public String workAssignmentJavaActionSet = "";
    public String onAbortJavaActionSet = "";
    public String onResumeJavaActionSet = "";
    public String onSuspendJavaActionSet = "";
    public String errorJavaActionSet = "";
    /**
     * Has no initializer; both constructors set it to an empty array, and cloneStruct requires it
     * and every entry to be non-null.
     */
    public TriggerDefinitionStruct[] triggerDefinitions;
    /**
     * Bitmask that is changed only through ActivityFlags helpers here; equals compares the whole
     * long value.
     */
    public long flags;
    public boolean inTxn = false;
    public String extendedAttributes = "";
    /**
     * -1 is the default, and readObject restores that default before reading, so a stream without
     * this field also yields -1.
     */
    public int priority = -1;
    public int height = 0;
    public int width = 0;
    public long parentActDefId = -1;
    public String iteratorCountUda = "";
    /** Loop node: the node repeats while the condition holds, at most maxLoopCountScript times. */
    public String loopCondition = "";
    public String maxLoopCountScript = "";
    /**
     * Plain ints that default to 0. equals compares them, so two structs differing only here are
     * unequal.
     */
    public int loopCountBehavior;
    public int loopErrorHandlingOption;

    /**
     * Leaves all ids at 0 and flags at 0 before that value passes through
     * ActivityFlags.setForExpandGroups with false.
     */
    public ActivityDefinitionStruct()
    {
        this.formPath = new byte[0];
        this.privateData = new byte[0];
        this.graphicDescription = new byte[0];
        triggerDefinitions = new TriggerDefinitionStruct[0];
        flags = ActivityFlags.setForExpandGroups(flags, false);
    }

    public ActivityDefinitionStruct(long planId)
    {
        this.formPath = new byte[0];
        this.privateData = new byte[0];
        this.graphicDescription = new byte[0];
        triggerDefinitions = new TriggerDefinitionStruct[0];
        flags = ActivityFlags.setForExpandGroups(flags, false);
        this.activityDefinitionId = -1;
        this.activityTypeId = 14;
        this.processDefinitionId = planId;
        this.parentActDefId = -1;
    }

    public String toString()
    {
        // Builds a multi-line dump: each field is printed as its type and name, then "=" and the
        // value. Non-null strings are wrapped in double quotes. For example, a label of A prints
        // as label="A", and a null label prints as label=null.
        java.lang.StringBuffer __buf = new java.lang.StringBuffer();
        __buf.append("class com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct {");
        __buf.append("long activityDefinitionId=");
        __buf.append(this.activityDefinitionId);
        __buf.append(",\n");
        __buf.append("long activityTypeId=");
        __buf.append(this.activityTypeId);
        __buf.append(",\n");
        __buf.append("long processDefinitionId=");
        __buf.append(this.processDefinitionId);
        __buf.append(",\n");
        __buf.append("long subProcessDefinitionId=");
        __buf.append(this.subProcessDefinitionId);
        __buf.append(",\n");
        __buf.append("java.lang.String label=");
        __buf.append(this.label != null ? "\"" + this.label + '"' : null);
        __buf.append(",\n");
        __buf.append("byte[] graphicDescription=");
        __buf.append("{");

        // StringBuffer.append of a null Object reference writes "null", so a null array prints as
        // {null} rather than {}.
        if(this.graphicDescription == null)
        {
            __buf.append(this.graphicDescription);
        }
        else
        {
            for(int __i = 0; __i < this.graphicDescription.length; __i++)
            {
                __buf.append(this.graphicDescription[__i]);

                // A comma goes only between elements, so {1,2,3} prints as 1,2,3 and an empty
                // array prints as {}.
                if(__i < this.graphicDescription.length - 1) __buf.append(",");
            }
        }

        __buf.append("}");
        __buf.append(",\n");
        __buf.append("java.lang.String role=");
        __buf.append(this.role != null ? "\"" + this.role + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String roleScript=");
        __buf.append(this.roleScript != null ? "\"" + this.roleScript + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String bodyScript=");
        __buf.append(this.bodyScript != null ? "\"" + this.bodyScript + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String epilogueScript=");
        __buf.append(this.epilogueScript != null ? "\"" + this.epilogueScript + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String workAssignmentScript=");
        __buf.append(this.workAssignmentScript != null ? "\"" + this.workAssignmentScript + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String roleJavaActionSet=");
        __buf.append(this.roleJavaActionSet != null ? "\"" + this.roleJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String bodyJavaActionSet=");
        __buf.append(this.bodyJavaActionSet != null ? "\"" + this.bodyJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String epilogueJavaActionSet=");
        __buf.append(this.epilogueJavaActionSet != null ? "\"" + this.epilogueJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String workAssignmentJavaActionSet=");
        __buf.append(this.workAssignmentJavaActionSet != null ? "\"" + this.workAssignmentJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String onAbortJavaActionSet=");
        __buf.append(this.onAbortJavaActionSet != null ? "\"" + this.onAbortJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String onResumeJavaActionSet=");
        __buf.append(this.onResumeJavaActionSet != null ? "\"" + this.onResumeJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String onSuspendJavaActionSet=");
        __buf.append(this.onSuspendJavaActionSet != null ? "\"" + this.onSuspendJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("java.lang.String errorJavaActionSet=");
        __buf.append(this.errorJavaActionSet != null ? "\"" + this.errorJavaActionSet + '"' : null);
        __buf.append(",\n");
        __buf.append("com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct dataset=");
        __buf.append(this.dataset);
        __buf.append(",\n");
        __buf.append("short posX=");
        __buf.append(this.posX);
        __buf.append(",\n");
        __buf.append("short posY=");
        __buf.append(this.posY);
        __buf.append(",\n");
        __buf.append("byte[] formPath=");
        __buf.append("{");

        if(this.formPath == null)
        {
            __buf.append(this.formPath);
        }
        else
        {
            for(int __i = 0; __i < this.formPath.length; __i++)
            {
                __buf.append(this.formPath[__i]);

                if(__i < this.formPath.length - 1) __buf.append(",");
            }
        }

        __buf.append("}");
        __buf.append(",\n");
        __buf.append("byte[] privateData=");
        __buf.append("{");

        if(this.privateData == null)
        {
            __buf.append(this.privateData);
        }
        else
        {
            for(int __i = 0; __i < this.privateData.length; __i++)
            {
                __buf.append(this.privateData[__i]);

                if(__i < this.privateData.length - 1) __buf.append(",");
            }
        }

        __buf.append("}");
        __buf.append(",\n");
        __buf.append("java.lang.String description=");
        __buf.append(this.description != null ? "\"" + this.description + '"' : null);
        __buf.append(",\n");
        __buf.append("com.belnonex.iflow.dbadapter.dataobjects.ActivityTimerDefinitionStruct[] timerDefinitions=");
        __buf.append("{");

        if(this.timerDefinitions == null)
        {
            __buf.append(this.timerDefinitions);
        }
        else
        {
            for(int __i = 0; __i < this.timerDefinitions.length; __i++)
            {
                // Each timer uses its own toString. A null entry prints as null.
                __buf.append(this.timerDefinitions[__i]);

                if(__i < this.timerDefinitions.length - 1) __buf.append(",");
            }
        }

        __buf.append("}");
        __buf.append("\n");
        __buf.append("java.lang.String subProcessDefinitionName=");
        __buf.append(this.subProcessDefinitionName != null ? "\"" + this.subProcessDefinitionName + '"' : null);
        __buf.append(",\n");
        __buf.append("String customNodeType=");
        __buf.append(this.customNodeType);
        __buf.append(",\n");
        __buf.append("String subProcessDefinitionURI=");
        __buf.append(this.subProcessDefinitionURI);
        __buf.append(",\n");
        __buf.append("com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct[] triggerDefinitions=");
        __buf.append("{");
        if(this.triggerDefinitions == null)
        {
            __buf.append(this.triggerDefinitions);
        }
        else
        {
            for(int __i = 0; __i < this.triggerDefinitions.length; __i++)
            {
                __buf.append(this.triggerDefinitions[__i]);

                if(__i < this.triggerDefinitions.length - 1) __buf.append(",");
            }
        }
        __buf.append("}");
        __buf.append(",\n");
        __buf.append("int priority=");
        __buf.append(this.priority);
        __buf.append(",\n");
        __buf.append("String iteratorCountUda=");
        __buf.append(this.iteratorCountUda);
        __buf.append(",\n");
        __buf.append("long parentActDefId=");
        __buf.append(this.parentActDefId);
        __buf.append(",\n");
        __buf.append("int height");
        __buf.append(this.height);
        __buf.append(",\n");
        __buf.append("int width");
        __buf.append(this.width);

        __buf.append("}");

        return __buf.toString();
    }

    /**
     * Compares by value over every field. A null array or string never equals an empty one.
     * So an object whose fields were set to null differs from a freshly constructed one, which
     * holds empty arrays and "" strings.
     */
    public boolean equals(Object obj)
    {
        // The same reference is trivially equal, which skips every field comparison.
        if (this == obj) return true;
        // The class is final, so instanceof cannot admit a subclass, and the comparison stays
        // symmetric.
        if ((obj == null) || (! (obj instanceof ActivityDefinitionStruct))) return false;
 
        ActivityDefinitionStruct ads = (ActivityDefinitionStruct) obj;

        // Primitive fields are checked first, so cheap mismatches return before any string or
        // array walk.
        if (this.activityDefinitionId != ads.activityDefinitionId) return false;
        if (this.activityTypeId != ads.activityTypeId) return false;
        if (this.processDefinitionId != ads.processDefinitionId) return false;
        if (this.subProcessDefinitionId != ads.subProcessDefinitionId) return false;
        if (this.priority != ads.priority) return false;
        if (this.parentActDefId != ads.parentActDefId) return false;
        if (this.height != ads.height) return false;
        if (this.width != ads.width) return false;
        if (this.inTxn != ads.inTxn) return false;
        if (! isStringEqual(this.label, ads.label)) return false;
        if (! isStringEqual(this.description, ads.description)) return false;
        if (! isStringEqual(this.role, ads.role)) return false;
        if (! isStringEqual(this.roleScript, ads.roleScript)) return false;
        if (! isStringEqual(this.bodyScript, ads.bodyScript)) return false;
        if (! isStringEqual(this.epilogueScript, ads.epilogueScript)) return false;
        if (! isStringEqual(this.workAssignmentScript, ads.workAssignmentScript)) return false;
        if (! isStringEqual(this.roleJavaActionSet, ads.roleJavaActionSet)) return false;
        if (! isStringEqual(this.bodyJavaActionSet, ads.bodyJavaActionSet)) return false;
        if (! isStringEqual(this.epilogueJavaActionSet, ads.epilogueJavaActionSet)) return false;
        if (! isStringEqual(this.onAbortJavaActionSet, ads.onAbortJavaActionSet)) return false;
        if (! isStringEqual(this.onResumeJavaActionSet, ads.onResumeJavaActionSet)) return false;
        if (! isStringEqual(this.onSuspendJavaActionSet, ads.onSuspendJavaActionSet)) return false;
        if (! isStringEqual(this.errorJavaActionSet, ads.errorJavaActionSet)) return false;
        if (! isStringEqual(this.workAssignmentJavaActionSet, ads.workAssignmentJavaActionSet)) return false;
        if (! isStringEqual(this.extendedAttributes, ads.extendedAttributes)) return false;
        if (! isStringEqual(this.iteratorCountUda, ads.iteratorCountUda)) return false;
        if (! isStringEqual(this.loopCondition, ads.loopCondition)) return false;
        if (! isStringEqual(this.maxLoopCountScript, ads.maxLoopCountScript)) return false;
        if (this.loopCountBehavior != ads.loopCountBehavior) return false;
        if (this.loopErrorHandlingOption != ads.loopErrorHandlingOption) return false;
        if (this.flags != ads.flags) return false;

        // Two null datasets count as equal. Otherwise both must be non-null and
        // DataSetDefinitionStruct.equals decides.
        if ((this.dataset == null && ads.dataset != null) ||
            (this.dataset != null && ads.dataset == null) ||
            (this.dataset != null && ! this.dataset.equals(ads.dataset))) return false;

        // Byte arrays are compared by length, then byte by byte, as Arrays.equals does. Two null
        // arrays pass, while a null array against an empty one fails.
        if ((this.graphicDescription != null) && (ads.graphicDescription != null))
        {
            if (this.graphicDescription.length != ads.graphicDescription.length) return false;

            for (int i = 0; i < this.graphicDescription.length; i++)
            {
                if (this.graphicDescription[i] != ads.graphicDescription[i]) return false;
            }
        }
        else if (this.graphicDescription != null && ads.graphicDescription == null ||
                 this.graphicDescription == null && ads.graphicDescription != null)
            return false;

        if (this.posX != ads.posX) return false;
        if (this.posY != ads.posY) return false;

        if ((this.formPath != null) && (ads.formPath != null))
        {
            if (this.formPath.length != ads.formPath.length) return false;

            for (int i = 0; i < this.formPath.length; i++)
            {
                if (this.formPath[i] != ads.formPath[i]) return false;
            }
        }
        else if (this.formPath != null && ads.formPath == null ||
                 this.formPath == null && ads.formPath != null)
            return false;

        if ((this.privateData != null) && (ads.privateData != null))
        {
            if (this.privateData.length != ads.privateData.length) return false;

            for (int i = 0; i < this.privateData.length; i++)
            {
                if (this.privateData[i] != ads.privateData[i]) return false;
            }
        }
        else if (this.privateData != null && ads.privateData == null ||
                 this.privateData == null && ads.privateData != null)
            return false;

        if ((this.timerDefinitions != null) && (ads.timerDefinitions != null))
        {
            if (this.timerDefinitions.length != ads.timerDefinitions.length) return false;

            for (int i = 0; i < this.timerDefinitions.length; i++)
            {
                // Entries are compared index by index: a null entry matches only a null entry, and
                // non-null entries use ActivityTimerDefinitionStruct.equals.
                if ((this.timerDefinitions[i] != null && ads.timerDefinitions[i] == null) ||
                    (this.timerDefinitions[i] == null && ads.timerDefinitions[i] != null) ||
                    (this.timerDefinitions[i] != null && ! this.timerDefinitions[i].equals(ads.timerDefinitions[i])))
                    return false;
            }
        }
        else if (this.timerDefinitions != null && ads.timerDefinitions == null ||
                 this.timerDefinitions == null && ads.timerDefinitions != null)
            return false;

        if (! isStringEqual(this.subProcessDefinitionName, ads.subProcessDefinitionName)) return false;
        if (! isStringEqual(this.subProcessDefinitionURI, ads.subProcessDefinitionURI)) return false;
        if (! isStringEqual(this.customNodeType, ads.customNodeType)) return false;
        // Same rule as for timers: order matters, so the same triggers in a different order make
        // the structs unequal.
        if ((this.triggerDefinitions != null) && (ads.triggerDefinitions != null))
        {
            if(this.triggerDefinitions.length != ads.triggerDefinitions.length) return false;

            for(int i = 0; i < this.triggerDefinitions.length; i++)
            {
                if((this.triggerDefinitions[i] != null && ads.triggerDefinitions[i] == null) ||
                   (this.triggerDefinitions[i] == null && ads.triggerDefinitions[i] != null) ||
                   (this.triggerDefinitions[i] != null && !this.triggerDefinitions[i].equals(ads.triggerDefinitions[i]))) return false;
            }
        }
        else if((this.triggerDefinitions != null && ads.triggerDefinitions == null) ||
                (this.triggerDefinitions == null && ads.triggerDefinitions != null)) return false;

        return true;
    }

    /**
     * Hashes only the two ids that equals also compares, so equal structs always share a hash. For
     * example, ids 2 and 5 give h = 67 and hash 67. The planId constructor with planId 10 gives h
     * = -31 + 10 = -21, and folding the high word into the low word gives 20. Changing either id
     * while the struct sits in a hash-based collection changes its hash.
     */
    public int hashCode()
    {
        long h = this.activityDefinitionId * 31 + this.processDefinitionId;
        return (int) (h ^ (h >>> 32));
    }

    /**
     * Null-aware, case-sensitive comparison. The equals call is reached only when both strings are
     * non-null, because the first two clauses catch every one-sided null case.
     */
    private boolean isStringEqual(String str1, String str2)
    {
        if (str1 == null && str2 == null) return true;
        if ((str1 != null && str2 == null) ||
            (str1 == null && str2 != null) ||
            (! str1.equals(str2)))
            return false;

        return true;
    }

    /**
     * Returns a copy whose nested structs are independent of this one. Primitive fields and string
     * references are copied by super.clone. The byte arrays graphicDescription, formPath and
     * privateData are shared with the original, so writing into one of them affects both.
     */
    public ActivityDefinitionStruct cloneStruct() throws Exception
    {
        // Object.clone makes a shallow field-by-field copy; this succeeds because the class
        // implements Cloneable.
        ActivityDefinitionStruct ads = (ActivityDefinitionStruct) super.clone();
        // Replaces the shared dataset reference with a copy so edits to the clone's dataset do not
        // reach the original.
        ads.dataset = this.dataset.cloneStruct();

        int len = this.timerDefinitions.length;
        
        // A fresh array of the same length is needed; otherwise the clone would share the
        // original's array and its element slots.
        ads.timerDefinitions = new ActivityTimerDefinitionStruct[len];

        for (int i = 0; i < len; i++)
            ads.timerDefinitions[i] = this.timerDefinitions[i].cloneStruct();

        len = this.triggerDefinitions.length;

        // The trigger array gets the same deep-copy treatment as the timers, and it throws
        // NullPointerException if any trigger entry is null.
        ads.triggerDefinitions = new TriggerDefinitionStruct[len];

        for(int i = 0; i < len; i++)
            ads.triggerDefinitions[i] = this.triggerDefinitions[i].cloneStruct();

        return ads;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        // During deserialization field initializers and this class's constructors do not run, so
        // these assignments are the only way to give defaults to fields a stream may lack. Values
        // present in the stream overwrite them in defaultReadObject. Fields not preset here, such
        // as loopCondition, get Java defaults (null or 0) when absent from the stream.
        priority = -1; // This is in case an old struct is serialized into a new one
        parentActDefId = -1;
        iteratorCountUda = "";
        in.defaultReadObject();
    }

    /**
     * Fixed at 1L, so stream compatibility does not depend on a computed class hash. Changing it
     * makes existing serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A node is a loop node when it has a loop condition or a maximum loop count.
     */
    public boolean isLoopNode()
    {
        // Trimming treats whitespace-only text as unset: a loopCondition of "  " with an empty
        // maxLoopCountScript gives false, while a maxLoopCountScript of "3" gives true whatever
        // the condition holds.
        return (loopCondition != null && loopCondition.trim().length() > 0)
            || (maxLoopCountScript != null && maxLoopCountScript.trim().length() > 0);
    }
}
