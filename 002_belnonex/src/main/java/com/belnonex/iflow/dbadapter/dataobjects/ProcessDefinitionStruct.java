/*
 * Holds one process definition as a serializable set of public fields: texts, scripts, Java
 * action-set names, numeric settings, and arrays of activity, arrow, timer and trigger definitions
 * plus custom name/value fields. The constructor fills every array and the dataset with empty
 * values, which cloneStruct, findActivity, sortActivitiesAndArrows and removeInvalidArrows rely
 * on, since they read these without null checks. equalsContent compares content field by field and
 * treats the definition arrays as unordered. sortActivitiesAndArrows orders activities by arrow
 * distance from the start node and then by coordinates, and then orders arrows by the new indices
 * of their end activities, so the two sorts must run in that order.
 */
package com.belnonex.iflow.dbadapter.dataobjects;

import com.belnonex.iflow.common.dataobjects.Translatable;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public final class ProcessDefinitionStruct  implements Serializable, Cloneable
{
    /**
     * Declared explicitly; without it Java derives the id from the class shape, and any member
     * change would stop older serialized instances from being read.
     */
    private static final long serialVersionUID = 1L;

    public long processDefinitionId;
    /**
     * String fields default to the empty string rather than null, so toString and isStringEqual
     * normally take their non-null branches.
     */
    public String label = "";
    public String initScript = "";
    public String commitScript = "";    
    public String processOwnerScript = "";
    public String owner = "";
    public String title = "";
    public String description = "";
    public String processOwnerRole = "";
    public String templateIdentifier = "";
    public DataSetDefinitionStruct dataset;
    /**
     * Compared byte by byte in equalsContent and printed as comma-separated byte values;
     * cloneStruct does not replace it, so a clone shares this array with the original.
     */
    public byte[] formPath;
    public int state;
    /**
     * Searched linearly by id in findActivity; after sortActivitiesAndArrows its order also
     * decides the arrow order, because ArrowStructComparator ranks arrows by index in this array.
     */
    public ActivityDefinitionStruct[] activityDefinitions;
    /**
     * Each arrow refers to activities through srcActivityDefinitionId and
     * targetActivityDefinitionId; removeInvalidArrows replaces this array when it drops arrows.
     */
    public ArrowDefinitionStruct[] arrowDefinitions;
    public ProcessTimerDefinitionStruct[] timerDefinitions;
    public NameValueStruct[] customFields;
    public int majorVersion;
    public int minorVersion;
    public String parentVersion = "";
    public String versionComment = "";
    public long creationTime;
    public String organization = "";
    public String initJavaActionSet = "";
    public String commitJavaActionSet = "";    
    public String processOwnerJavaActionSet = "";
    public String onAbortJavaActionSet = "";
    public String onResumeJavaActionSet = "";
    public String onSuspendJavaActionSet = "";
    public String errorJavaActionSet = "";
    /**
     * Starts at 1 and is compared, but not changed, by the code here.
     */
    public int sequenceId = 1; 
    public long flags;
    public TriggerDefinitionStruct[] triggerDefinitions;
    /**
     * Defaults to 8; equalsContent treats a different priority as different content.
     */
    public int priority = 8;
    public long processTypeId;
    public long applicationContainerId;  
    public long tenantId;
    public String tenantName = "";
    public String extendedAttributes = "";
    /** Only members of this group may start the process; empty for everybody. */
    public String instantiatorGroup = "";
    
    /**
     * The five arrays and the dataset are never null after construction, so a fresh instance can
     * be cloned, sorted or searched at once; each array starts with length 0.
     */
    public ProcessDefinitionStruct()
    {
        activityDefinitions = new ActivityDefinitionStruct[0];
        arrowDefinitions = new ArrowDefinitionStruct[0];
        timerDefinitions = new ProcessTimerDefinitionStruct[0];
	dataset = new DataSetDefinitionStruct();
        formPath = new byte[0];
        customFields = new NameValueStruct[0];
	triggerDefinitions = new TriggerDefinitionStruct[0];
    }

    /**
     * Return a string containing the field names and values of
     * this object.
     * @return the string representation of this object
     */
    public String toString()
    {
        // Writes one "type name=value,\n" entry per field, strings in quotes and null shown as
        // null, arrays in braces with their elements' own toString; extendedAttributes and
        // instantiatorGroup are not included.
        StringBuffer ret = new StringBuffer ("class com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct {");
        int count;

        ret.append ("long processDefinitionId=");
        ret.append (processDefinitionId);
        ret.append (",\n");

        ret.append ("long processTypeId=");
        ret.append (processTypeId);
        ret.append (",\n");
        
        ret.append ("java.lang.String label=");
        ret.append (label != null ? "\"" + label + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String initScript=");
        ret.append (initScript != null ? "\"" + initScript + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String commitScript=");
        ret.append (commitScript != null ? "\"" + commitScript + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String processOwnerScript=");
        ret.append (processOwnerScript != null ? "\"" + processOwnerScript + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String initJavaActionSet=");
        ret.append (initJavaActionSet != null ? "\"" + initJavaActionSet + "\"" : null);
        ret.append (",\n");
        
        ret.append ("java.lang.String commitJavaActionSet=");
        ret.append (commitJavaActionSet != null ? "\"" + commitJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String processOwnerJavaActionSet=");
        ret.append (processOwnerJavaActionSet != null ? "\"" + processOwnerJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String onAbortJavaActionSet=");
        ret.append (onAbortJavaActionSet != null ? "\"" + onAbortJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String onResumeJavaActionSet=");
        ret.append (onResumeJavaActionSet != null ? "\"" + onResumeJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String onSuspendJavaActionSet=");
        ret.append (onSuspendJavaActionSet != null ? "\"" + onSuspendJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String errorJavaActionSet=");
        ret.append (errorJavaActionSet != null ? "\"" + errorJavaActionSet + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String owner=");
        ret.append (owner != null ? "\"" + owner + "\"" : null);
        ret.append (",\n");
       
        ret.append ("java.lang.String title=");
        ret.append (title != null ? "\"" + title + "\"" : null);
        ret.append (",\n");

        ret.append ("java.lang.String description=");
        ret.append (description != null ? "\"" + description + "\"" : null);
        ret.append (",\n");
        
        ret.append ("java.lang.String processOwnerRole=");
        ret.append (processOwnerRole != null ? "\"" + processOwnerRole + "\"" : null);
        ret.append (",\n");
        
        ret.append ("java.lang.String templateIdentifier=");
        ret.append (templateIdentifier != null ? "\"" + templateIdentifier + "\"" : null);
        ret.append (",\n");
        
        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.DataSetDefinitionStruct dataset=");
        ret.append (dataset);
        ret.append (",\n");

        ret.append ("byte[] formPath=");
        ret.append ("{");
        // A null array prints as "{null}", which keeps it distinct from an empty array printing
        // "{}".
        if (formPath == null)
            ret.append (formPath);
        else
            for (count = 0; count < formPath.length; count++)
            {
                ret.append (formPath[count]);
                // The comma goes only between elements; for formPath {1,2,3} the entry reads
                // "byte[] formPath={1,2,3},\n".
                if (count < formPath.length - 1)
                    ret.append (",");
            }
        ret.append ("}");
        ret.append (",\n");

        ret.append ("int state=");
        ret.append (state);
        ret.append (",\n");
    
        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct[] activityDefinitions=");
        ret.append ("{");
        if (activityDefinitions == null)
            ret.append (activityDefinitions);
        else
            for (count = 0; count < activityDefinitions.length; count++)
            {
                ret.append (activityDefinitions[count]);
                if (count < activityDefinitions.length - 1)
                    ret.append (",");
            }
        ret.append ("}");
        ret.append (",\n");
    
        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.ArrowDefinitionStruct[] arrowDefinitions=");
        ret.append ("{");
        if (arrowDefinitions == null)
            ret.append (arrowDefinitions);
        else
            for (count = 0; count < arrowDefinitions.length; count++)
            {
                ret.append (arrowDefinitions[count]);
                if (count < arrowDefinitions.length - 1)
                    ret.append (",");
            }
        
        ret.append ("}");
        ret.append (",\n");
    
        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.ProcessTimerDefinitionStruct[] timerDefinitions=");
        ret.append ("{");
        if (timerDefinitions == null)
            ret.append (timerDefinitions);
        else
            for (count = 0; count < timerDefinitions.length; count++)
            {
                ret.append (timerDefinitions[count]);
                if (count < timerDefinitions.length - 1)
                    ret.append (",");
            }
        
        ret.append ("}");
        ret.append (",\n");
    
        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct[] customFields=");
        ret.append ("{");
        if (customFields == null)
            ret.append (customFields);
        else
            for (count = 0; count < customFields.length; count++)
            {
                ret.append (customFields[count]);
                if (count < customFields.length - 1)
                    ret.append (",");
            }
        
        ret.append ("}");
        ret.append (",\n");
    
        ret.append ("int majorVersion=");
        ret.append (majorVersion);
        ret.append (",\n");
    
        ret.append ("int minorVersion=");
        ret.append (minorVersion);
        ret.append (",\n");
    
        ret.append ("java.lang.String parentVersion=");
        ret.append (parentVersion != null ? "\"" + parentVersion + "\"" : null);
        ret.append (",\n");
    
        ret.append ("java.lang.String versionComment=");
        ret.append (versionComment != null ? "\"" + versionComment + "\"" : null);
        ret.append (",\n");
    
        ret.append ("long creationTime=");
        ret.append (creationTime);
        ret.append (",\n");
    
        ret.append ("java.lang.String organization=");
        ret.append (organization != null ? "\"" + organization + "\"" : null);
        ret.append (",\n");
    
        ret.append ("int sequenceId=");
        ret.append (sequenceId);
        ret.append (",\n");

        ret.append ("long flags=");
        ret.append (flags);
        ret.append (",\n");

        ret.append ("com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct[] triggerDefinitions=");
        ret.append ("{");
        if (triggerDefinitions == null)
            ret.append (triggerDefinitions);
        else
            for (count = 0; count < triggerDefinitions.length; count++)
            {
                ret.append (triggerDefinitions[count]);
                if (count < triggerDefinitions.length - 1)
                    ret.append (",");
            }
        ret.append ("}");
        ret.append (",\n");

        ret.append ("int priority=");
        ret.append (priority);
        ret.append (",\n");
        
        ret.append ("long applicationContainerId=");
        ret.append (applicationContainerId);
        ret.append (",\n");
        
        ret.append ("long tenantId=");
        ret.append (tenantId);
        ret.append (",\n");
        
        ret.append ("java.lang.String tenantName=");
        ret.append (tenantName != null ? "\"" + tenantName + "\"" : null);
        ret.append (",\n");
        
        // Closes the outer brace after the trailing ",\n" of the last entry.
        ret.append ("}");

        return ret.toString();
    }

    /**
     * Content comparison that returns on the first difference; it is not an equals override, so
     * hash-based collections do not use it. state, majorVersion, minorVersion, parentVersion,
     * versionComment, creationTime and instantiatorGroup are not compared, so two versions of one
     * definition can compare equal.
     */
    public boolean equalsContent(Object obj)
    {
	boolean result = true;

        if (obj==this)
            return true;
        // The instanceof test is also false for null; the class is final, so only exact
        // ProcessDefinitionStruct instances get past it.
        if (obj==null || !(obj instanceof ProcessDefinitionStruct))
            return false;
        
	ProcessDefinitionStruct pds = (ProcessDefinitionStruct)obj;

        // comparing ordinary values (long, int)
	long f;
	f = flags;

	if (f != pds.flags) {
	    return false;
	}
	   
	if (   processDefinitionId != pds.processDefinitionId ) {
	    return false;
	}
	    
	if (  processTypeId != pds.processTypeId) {
        return false;
	}

	// and now with Strings
	if (!isStringEqual(label, pds.label))
	    return false;

	if (!isStringEqual(initScript, pds.initScript))
	    return false;
	    
	if (!isStringEqual(commitScript,	pds.commitScript))
	    return false;

	if (!isStringEqual(processOwnerScript,	pds.processOwnerScript))
	    return false;

	if (!isStringEqual(processOwnerScript,	pds.processOwnerScript))
	    return false;

	if (!isStringEqual(initJavaActionSet,		pds.initJavaActionSet))
	    return false;

	if (!isStringEqual(commitJavaActionSet,	pds.commitJavaActionSet))
	    return false;

	if (!isStringEqual(processOwnerJavaActionSet, pds.processOwnerJavaActionSet))
	    return false;

	if (!isStringEqual(onAbortJavaActionSet,	pds.onAbortJavaActionSet))
	    return false;

	if (!isStringEqual(onResumeJavaActionSet,	pds.onResumeJavaActionSet))
	    return false;

	if (!isStringEqual(onSuspendJavaActionSet, pds.onSuspendJavaActionSet))
	    return false;

	if (!isStringEqual(errorJavaActionSet,		pds.errorJavaActionSet))
	    return false;

	if (!isStringEqual(owner,					pds.owner))
	    return false;
	    
	if (!isStringEqual(title,					pds.title))
	    return false;	

	if (!isStringEqual(description,			pds.description))
	    return false;

	if (!isStringEqual(processOwnerRole,		pds.processOwnerRole))
	    return false;
	    
	if (!isStringEqual(templateIdentifier,		pds.templateIdentifier))
	    return false;

	if (!isStringEqual(organization,			pds.organization))
	    return false;

	if (!isStringEqual(extendedAttributes,				pds.extendedAttributes))
	    return false;
	
	if (priority != pds.priority) {
	    return false;
	}	    
        
	if (applicationContainerId != pds.applicationContainerId) {
	    return false;
	}
        
	if (tenantId != pds.tenantId) {
	    return false;
	}
	
	if (!isStringEqual(tenantName,		pds.tenantName)) {
	    return false;
	}

	if (sequenceId != pds.sequenceId)
	    return false;
	    
    // compare byte[] (the path)
    int i;
	// Both arrays present: same length and same byte at each index; exactly one null: different;
	// both null: equal and the check passes.
	if ((formPath != null) && (pds.formPath != null)) {
	    if (formPath.length != pds.formPath.length)
            return false;

	    for (i = 0; i < formPath.length; i++) {
            if (formPath[i] != pds.formPath[i])
                return false;
        }
	} else if ((formPath != null) && (pds.formPath == null) ||
	    (formPath == null) && (pds.formPath != null)) {
        return false;
	}

    // compare NameValueStruct[]
	if ((customFields != null) && (pds.customFields != null)) {
	    if (customFields.length != pds.customFields.length)
            return false;

	    for (i = 0; i < customFields.length; i++) {
            // Slots that are null on both sides are skipped; the null tests in the next condition
            // come before equals, so equals is only called when both slots hold a value.
            if ((customFields[i] != null) || (pds.customFields[i] != null)) {
                if ((customFields[i] != null) && (pds.customFields[i] == null) ||
                    (customFields[i] == null) && (pds.customFields[i] != null) ||
		    !customFields[i].equals(pds.customFields[i])) {
                    return false;
                }
            }
        }
	} else if ((customFields != null) && (pds.customFields == null) ||
	    (customFields == null) && (pds.customFields != null)) {
        return false;
	}

    // ... than compare dataSet
	if ((dataset == null && pds.dataset == null) || (((dataset != null) && (pds.dataset != null)) && (dataset.equals(pds.dataset)))){
	} else {
		return false;
	}

	if ((dataset != null) && (pds.dataset == null) ||
	    (dataset == null) && (pds.dataset != null)) {
        return false;
	}
	
    // than compare activityDefinitions, regardless of their order...
	if ((activityDefinitions != null) && (pds.activityDefinitions != null)) {
	    if (activityDefinitions.length != pds.activityDefinitions.length)
            return false;
	    int count = activityDefinitions.length;
	    boolean foundEqual = false;

	    for (i = 0; i < count; i++) {
	    foundEqual = false;
	    for (int j = 0; j < count; j++) {
            if (activityDefinitions[i].equals(pds.activityDefinitions[j])) {
                foundEqual = true;
                break;
            }
        }
            if (foundEqual == false) {
                return false;
            }
        }
	} else if ((activityDefinitions != null) && (pds.activityDefinitions == null) ||
	    (activityDefinitions == null) && (pds.activityDefinitions != null)) {
        return false;
	}
	
    // .... and arrowDefinitions...
	if ((arrowDefinitions != null) && (pds.arrowDefinitions != null)) {
	    if (arrowDefinitions.length != pds.arrowDefinitions.length)
            return false;
	     int count = arrowDefinitions.length;
	     boolean foundEqual = false;
	    for (i = 0; i < count; i++) {
	    foundEqual = false;
	    for (int j = 0; j < count; j++) {
            if (arrowDefinitions[i].equals(pds.arrowDefinitions[j])) {
                foundEqual = true;
                break;
            }
        }
	    if (foundEqual == false) {
            return false;
	    }
        }
	} else if ((arrowDefinitions != null) && (pds.arrowDefinitions == null) ||
	    (arrowDefinitions == null) && (pds.arrowDefinitions != null)) {
        return false;
	}

    // .... and timerDefinitions...
	if ((timerDefinitions != null) && (pds.timerDefinitions != null)) {
	    if (timerDefinitions.length != pds.timerDefinitions.length)
            return false;
	     int count = timerDefinitions.length;
	     boolean foundEqual = false;
	    for (i = 0; i < count; i++) {
	    foundEqual = false;
	    for (int j = 0; j < count; j++) {
            if (timerDefinitions[i].equals(pds.timerDefinitions[j])) {
                foundEqual = true;
                break;
            }
        }
	    if (foundEqual == false) {
            return false;
	    }
        }
	} else if ((timerDefinitions != null) && (pds.timerDefinitions == null) ||
	    (timerDefinitions == null) && (pds.timerDefinitions != null)) {
        return false;
	}

    // .... and triggerDefinitions...
	if ((triggerDefinitions != null) && (pds.triggerDefinitions != null)) {
	    if (triggerDefinitions.length != pds.triggerDefinitions.length)
            return false;
	     int count = triggerDefinitions.length;
	     boolean foundEqual = false;
	    for (i = 0; i < count; i++) {
	    foundEqual = false;
	    for (int j = 0; j < count; j++) {
            if (triggerDefinitions[i].equals(pds.triggerDefinitions[j])) {
                foundEqual = true;
                break;
            }
        }
	    if (foundEqual == false) {
            return false;
	    }
        }
	} else if ((triggerDefinitions != null) && (pds.triggerDefinitions == null) ||
	    (triggerDefinitions == null) && (pds.triggerDefinitions != null)) {
        return false;
	}   
    
        // Reached only when every check above passed, so this is always true.
        return result;
    }
    
	/**
	 * Null-safe String comparison: both null gives true, one null gives false, otherwise
	 * case-sensitive String.equals; ("", null) gives false.
	 */
	private boolean isStringEqual(String s1, String s2) {
	if ((s1 == null) && (s2 == null)) {
	    return true;
	} else if (((s1 != null) && (s2 == null)) || ((s1 == null) && (s2 != null))) {
	    return false;
	} else if (!s1.equals(s2)) {
	    return false;
	}
	return true;
	}

    /**
     * Deep copy of the nested structs: the dataset and every element of the activity, arrow,
     * timer, custom-field and trigger arrays are copied through their own cloneStruct into new
     * arrays. Strings and formPath are taken over as references by super.clone. The dataset, each
     * array and each element must be non-null or a NullPointerException is thrown.
     */
    public ProcessDefinitionStruct cloneStruct() throws Exception 
    {
        // Object.clone works only because the class implements Cloneable; it copies every field,
        // primitives and references alike, before the copies below replace the nested ones.
        ProcessDefinitionStruct pds = (ProcessDefinitionStruct)super.clone();
        pds.dataset = dataset.cloneStruct();
        int len = activityDefinitions.length;
        pds.activityDefinitions = new ActivityDefinitionStruct[len];
        for (int i = 0; i<len; i++) {
            pds.activityDefinitions[i] = activityDefinitions[i].cloneStruct();
        }
        len = arrowDefinitions.length;
        pds.arrowDefinitions = new ArrowDefinitionStruct[len];
        for (int i = 0; i<len; i++) {
            pds.arrowDefinitions[i] = arrowDefinitions[i].cloneStruct();
        }
        len = timerDefinitions.length;
        pds.timerDefinitions = new ProcessTimerDefinitionStruct[len];
        for (int i = 0; i<len; i++) {
            pds.timerDefinitions[i] = timerDefinitions[i].cloneStruct();
        }
        len = customFields.length;
        pds.customFields = new NameValueStruct[len];
        for (int i = 0; i<len; i++) {
            pds.customFields[i] = customFields[i].cloneStruct();
        }
        len = triggerDefinitions.length;
        pds.triggerDefinitions = new TriggerDefinitionStruct[len];
        for (int i = 0; i<len; i++) {
            pds.triggerDefinitions[i] = triggerDefinitions[i].cloneStruct();
        }
        return pds;
    }

    /**
     * Linear search returning the first activity whose activityDefinitionId equals id, or null
     * when none does or the array is empty.
     */
    public ActivityDefinitionStruct findActivity(long id)
    {
        ActivityDefinitionStruct adj = null;
        ActivityDefinitionStruct[] adis = this.activityDefinitions;
        int last = adis.length;
        for (int j = 0; j<last; j++) {
            adj = adis[j];
            if (adj.activityDefinitionId==id)
                return adj;
        }
        return null;
    }

    /**
     * Activities must be sorted first: ArrowStructComparator ranks arrows by their activities'
     * indices in activityDefinitions, so running it on the unsorted array would order arrows by
     * the old positions. Both sorts rearrange the existing arrays in place.
     */
    public void sortActivitiesAndArrows()
    {
        // A new comparator per call gives a fresh distance cache, so distances from an earlier
        // sort are not reused after activities or arrows have changed.
        ActivityStructComparator asc = new ActivityStructComparator(this);
        Arrays.sort(this.activityDefinitions, asc);
        ArrowStructComparator arc = new ArrowStructComparator(this);
        Arrays.sort(this.arrowDefinitions, arc);
    }

    //A comparator so that we can order the activity structs in terms of their coordinates
    class ActivityStructComparator implements Comparator
    {
        /**
         * Cache from activity id (Long) to distance: -1 while that node is being resolved, 100
         * when no start node is reached, otherwise the number of arrows from the start.
         */
        Hashtable jumpsFromStart = new Hashtable();
        ProcessDefinitionStruct pds;
    
        ActivityStructComparator(ProcessDefinitionStruct required_pds)
        {
            pds = required_pds;
        }
        
        public int compare(Object a, Object b)
        {
            ActivityDefinitionStruct ada = (ActivityDefinitionStruct)a;
            ActivityDefinitionStruct adb = (ActivityDefinitionStruct)b;
            // want top-bottom and left-right order, with jumpsFromStart having highest priority;
            //   y coord has priority over x, and the jumpFromStart is much more important;
            int vala = ada.posX + 2*ada.posY + 10000*findJumpsFromStart(ada.activityDefinitionId);
            int valb = adb.posX + 2*adb.posY + 10000*findJumpsFromStart(adb.activityDefinitionId);
            // Plain comparison of the two keys; equal keys return 0, and Arrays.sort on objects is
            // stable, so such activities keep their earlier relative order.
            if (vala < valb)
                return -1;
            else if (vala==valb)
                return 0;
            else
                return 1;
        }
        
        /**
         * Finds a node's distance by walking arrows backwards towards the start node, caching each
         * result so repeated comparisons cost a lookup.
         */
        int findJumpsFromStart(long thisTargetId)
        {
            Long id = new Long(thisTargetId);
            Integer storedVal = (Integer)jumpsFromStart.get(id);
            // A cached -1 means the node is already on the current search path, so a cycle ends
            // here and the caller at the t>=0 test ignores that path.
            if (storedVal != null)
                return storedVal.intValue();
            ActivityDefinitionStruct ads = pds.findActivity(thisTargetId);
            // An id with no matching activity is not an error; it falls through to the arrow
            // search like any other non-start node.
            if (ads != null) {
                long nodeType = ads.activityTypeId;
                // activity type 0 is the start node
                if (nodeType == 0L) {
                    jumpsFromStart.put(id, new Integer(0));
                    return 0;
                }
            }
            // mark as in progress so that cycles are not followed again
            jumpsFromStart.put(id, new Integer(-1));
            ArrowDefinitionStruct[] ai = pds.arrowDefinitions;
            int last = ai.length;
            ArrowDefinitionStruct aij;
            // Arrows are scanned in array order and the first predecessor with a non-negative
            // distance decides, so the result is not always the shortest path: if P at distance 3
            // is listed before Q at distance 1, the node gets 4.
            for (int j = 0; j<last; j++) {
                aij = ai[j];
                if (aij.targetActivityDefinitionId==thisTargetId) {
                    long thisSourceId = aij.srcActivityDefinitionId;
                    int t = findJumpsFromStart(thisSourceId);
                    if (t>=0) {
                        jumpsFromStart.put(id, new Integer(t+1));
                        return t+1;
                    }
                }
            }
            // No predecessor reached the start node, so 100 replaces the -1 marker and later
            // lookups return it directly.
            jumpsFromStart.put(id, new Integer(100));
            return 100;
        }
    }
    
    //A comparator so that we can order the arrow structs reasonably nicely
    //   in terms of source activity position
    class ArrowStructComparator implements Comparator
    {
        ProcessDefinitionStruct pds;
    
        ArrowStructComparator(ProcessDefinitionStruct required_pds)
        {
            pds = required_pds;
        }
        
        public int compare(Object a, Object b)
        {
            ArrowDefinitionStruct ada = (ArrowDefinitionStruct)a;
            ArrowDefinitionStruct adb = (ArrowDefinitionStruct)b;
            // Indices come from pds.activityDefinitions, which at this point is already in its
            // sorted order.
            int orda = findActivityOrdinal(ada.srcActivityDefinitionId);
            int ordb = findActivityOrdinal(adb.srcActivityDefinitionId);
            if (orda < ordb)
                return -1;
            else if (orda>ordb)
                return 1;
            else {
                // same source activity, so order by target
                orda = findActivityOrdinal(ada.targetActivityDefinitionId);
                ordb = findActivityOrdinal(adb.targetActivityDefinitionId);
                if (orda < ordb)
                    return -1;
                else if (orda>ordb)
                    return 1;
                else {
                    // same source and target, so order by label
                    if (adb.label==null)
                        if (ada.label==null)
                            return 0;
                        else
                            return -1;
                    else if (ada.label==null)
                           return 1;
                         else
                             return (ada.label.compareTo(adb.label));
                }
            }
        }
    
        /**
         * Index of the activity with this id in activityDefinitions, found by a linear scan;
         * negative or unknown ids give 9999, so arrows with such ends sort after all others.
         */
        int findActivityOrdinal(long id)
        {
            if (id < 0)
                return 9999;
            ActivityDefinitionStruct adj = null;
            int last = pds.activityDefinitions.length;
            for (int j = 0; j<last; j++) {
                adj = pds.activityDefinitions[j];
                if (adj.activityDefinitionId==id)
                    return j;
            }
            return 9999;
        }
    }

    /**
     * Drops arrows whose source activity is not among activityDefinitions, adding a warning for
     * each to warnings and to the log; an arrow whose target is missing is kept but also reported.
     * warnings must be non-null whenever a warning is added.
     */
    public void removeInvalidArrows(Vector warnings)
    {
        ArrowDefinitionStruct arrow;
        ArrowDefinitionStruct[] arrows = arrowDefinitions;
        int lastArrow = arrows.length;
        ActivityDefinitionStruct ads;
        int count = 0;
        for (int i = 0; i<lastArrow; i++) {
            arrow = arrows[i];
            if (arrow != null) {
                ads = findActivity(arrow.srcActivityDefinitionId);
                if (ads==null) {
                    // The slot in the current array is set to null in place, so holders of a
                    // reference to this array see the gap even though the field is replaced later.
                    arrows[i]= null;
                    // The ModelException is only logged and collected, not thrown, so checking
                    // continues over the remaining arrows.
                    Translatable t = new ModelException(19627L, arrow.label);
                    Log.println(2, t.toString());
                    warnings.add(t);
                }
                else {
                    // count holds only arrows that are kept; a null slot in the input is neither
                    // counted nor reported, so it too is dropped by compaction.
                    count++;
                    ads = findActivity(arrow.targetActivityDefinitionId);
                    if (ads==null) {
                        Translatable t = new ModelException(19628L, arrow.label);
                        Log.println(2, t.toString());
                        warnings.add(t);
                    }
                }
            }
        }
        // Nothing was removed (an empty array included), so the existing array stays as it is.
        if (count==lastArrow)
            return;
    
        // copy the remaining arrows into a compacted array
        ArrowDefinitionStruct[] newArrows = new ArrowDefinitionStruct[count];
        count = 0;
        for (int i = 0; i<lastArrow; i++) {
            arrow = arrows[i];
            if (arrow != null) {
                newArrows[count] = arrow;
                count++;
            }
        }
        arrowDefinitions = newArrows;
    }

    // the application id is kept in templateIdentifier
    public String getApplicationId() {
	return this.templateIdentifier;
    }
    
    
    /**
     * Writes templateIdentifier, so the change shows up under that name in toString and in
     * equalsContent.
     */
    public void setApplicationId(String applicationId) {
    	this.templateIdentifier = applicationId;
    }

    /**
     * @return returns the applicationContainerId
     */
    public long getApplicationContainerId()
    {
        return applicationContainerId;
    }

    /**
     * @return returns the tenantId
     */
    public long getTenantId()
    {
        return tenantId;
    }

    /**
     * @param tenantId - the tenantId to set
     */
    public void setTenantId(long tenantId)
    {
        this.tenantId = tenantId;
    }

    /**
     * @param processType sets processTypeId.
     */
    public void setProcessTypeId(long processType)
    {
        this.processTypeId = processType;
    }
    
    /**
     * @return returns processTypeId.
     */
    public long getProcessTypeId()
    {
        return processTypeId;
    }
    
    /**
     * @return returns tenantName.
     */
    public String getTenantName()
    {
        return tenantName;
    }
    
    /**
     * @param tenantName the tenantName to set
     */
    public void setTenantName(String tenantName)
    {
        this.tenantName = tenantName;
    }


}
