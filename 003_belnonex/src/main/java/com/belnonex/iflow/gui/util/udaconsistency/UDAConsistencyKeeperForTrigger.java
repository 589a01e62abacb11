package com.belnonex.iflow.gui.util.udaconsistency;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.TriggerMappingElement;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a utility class for the consistency of UDA between old and new. 
 *
 */
public class UDAConsistencyKeeperForTrigger {
    // Strings for locationsOfUDA
    private static String LOCATION_SEPARATOR = " > ";
    private static String LEFT_PARENTHESIS = "(";
    private static String RIGHT_PARENTHESIS = ")";

    /**
     * Location labels come from this catalog, so they follow the current locale. The arguments
     * passed to getMsg are catalog keys.
     */
    private static MessageCatalog msgCat = 
        new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

   /**
    * Get the DataItemRef which is set for trigger
    * @param plan
    * @param set The set to which DataItemRef is added.
    * @param triggerDef of which DataItemRef is examined for search.
    */
    static void getUDAsInTrigger(Plan plan, Set set, TriggerDef triggerDef) {
        // Each part catches its own ModelException, so a failure in one part does not stop the
        // others.
        getUDAsInTriggerCondition(plan, set, triggerDef);
        getUDAsInTriggerDataMapping(plan, set, triggerDef);
        getUDAsInTriggerCorrelation(plan, set, triggerDef);
        getUDAsInTriggerAction(plan, set, triggerDef);
    }
    
    /**
     * Get DataItemRef is set for trigger's condition.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param triggerDef of which DataItemRef is examined for search.
     */
    private static void getUDAsInTriggerCondition(Plan plan, Set set, TriggerDef triggerDef) {
        // An exception skips the remaining conditions of this part, and UDAs already added stay in
        // the set.
        try {
            String[] conditionalExpressions = triggerDef.getControlConditions();
            for (int i = 0; i < conditionalExpressions.length; i++) {
                UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, set, conditionalExpressions[i]);
            }
        } catch (ModelException modex) { }
    }

    /**
     * Get DataItemRef is set for trigger's data mapping.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param triggerDef of which DataItemRef is examined for search.
     */
    private static void getUDAsInTriggerDataMapping(Plan plan, Set set, TriggerDef triggerDef) {
        try {
            TriggerMappingElement[] tmes = null;
            // Data mappings name a UDA directly, so only an exact name match is added.
            tmes  = triggerDef.getDataMappings();
            for (int i = 0; i < tmes.length; i++) {        
                // search if it's standards of data mapping.
                DataItemRef uda = plan.getDataItemRef(tmes[i].getDataItemName());
                if (uda != null) { set.add(uda); }
            }
        } catch (ModelException modex) { }
    }

    /**
     * Get DataItemRef is set for trigger's correlation.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param triggerDef of which DataItemRef is examined for search.
     */
    private static void getUDAsInTriggerCorrelation(Plan plan, Set set, TriggerDef triggerDef) {
        java.util.Map corrMap = null;
        try {
            corrMap = triggerDef.getCorrelationMap();
            // Any correlation entry means list correlation is in use, so the internal
            // __usedWithLists UDA counts as used when the plan defines it.
            if (corrMap.size() > 0) {
                DataItemRef uda = plan.getDataItemRef("__usedWithLists");
                if (uda != null) { set.add(uda); }
            }
            // Keys of the correlation map are UDA names; the values are not examined.
            for (Iterator iter = corrMap.keySet().iterator(); iter.hasNext();) {
                String udaName = (String)iter.next();
                DataItemRef uda = plan.getDataItemRef(udaName);
                if (uda != null) { set.add(uda); }
            }
        } catch (ModelException modex) { }
    }

    /**
     * Get DataItemRef is set for trigger's action.
     * @param plan
     * @param set The set to which DataItemRef is added.
     * @param triggerDef of which DataItemRef is examined for search.
     */
    private static void getUDAsInTriggerAction(Plan plan, Set set, TriggerDef triggerDef) {
        int actCnt = 0;
        try {
            // If the count cannot be read, no action is searched. A single action whose condition
            // fails is skipped alone, and a null condition adds nothing.
            actCnt  = triggerDef.getActionCount();
        } catch (ModelException modex) { return; }
                
        for (int j = 0; j < actCnt; j++) {
            String cond = null;
            try {
                cond = triggerDef.getActionCondition(j);
            } catch (ModelException modex) { continue; }
                
            UDAConsistencyKeeperForJavaScript.getUDAsInScript(plan, set, cond);
        }
    }

    /** Get LocationsOfUDA in Trigger for modifying or deleting UDA followed by the 
      * location which is set UDA.
      * modifying or deleting UDA followed by the location which is set UDA
      * from properties view part.
      * @param udaName of modified or deleted UDA.
      * @param set Locations of UDA  
      * @param locationPrefix as the prefix of location written in locationsOfUDA
      * @param trigger examined for search.
      */
    static void getUDALocationsInTrigger(
        String udaName,
        Set set,
        String locationPrefix,
        TriggerDef trigger) {

        // A null trigger adds no location. udaName must not be null, because it is dereferenced
        // below.
        if (trigger == null) { return; }
        String name = "";
        try {
            // If the name cannot be read, it stays empty and the label shows empty parentheses.
            name = trigger.getName();
        } catch (ModelException e) {
            Log.println(0, "UDAConsistencyKeeperForTrigger.getUDALocationsInTrigger(): " + e);
        } 
        StringBuffer buf = new StringBuffer(locationPrefix);
        buf.append(LOCATION_SEPARATOR).append(msgCat.getMsg("Triggers"));
        buf.append(LEFT_PARENTHESIS).append(name).append(RIGHT_PARENTHESIS);
        // Every entry below extends this prefix. With prefix P and trigger T1, the result is P >
        // [Triggers](T1), then P > [Triggers](T1) > [Event], where brackets stand for catalog
        // text.
        locationPrefix = buf.toString();

        // Script searches also use the UDA ID currently set on UDAConsistencyKeeperForJavaScript,
        // not only udaName.
        if (hasUDAsInTriggerCondition(udaName, trigger)) {
            buf = new StringBuffer(locationPrefix);
            buf.append(LOCATION_SEPARATOR).append(msgCat.getMsg("Event"));
            set.add(buf.toString());
        }
        
        if (hasUDAsInTriggerDataMapping(udaName, trigger)) {
            buf = new StringBuffer(locationPrefix);
            buf.append(LOCATION_SEPARATOR).append(msgCat.getMsg("Data Mapping"));
            set.add(buf.toString());
        }

        if (hasUDAsInTriggerCorrelation(udaName, trigger)) {
            buf = new StringBuffer(locationPrefix);
            buf.append(LOCATION_SEPARATOR).append(msgCat.getMsg("tab.triggers.processInstanceSelection.text"));
            set.add(buf.toString());
        }

        // Special process for __usedWithLists:
        // check if lists are actually used for the correlation of this trigger/event
        if (udaName.equals("__usedWithLists") &&
            hasAnyUDAsInTriggerCorrelation(trigger)) {

            // This entry is added without the trigger prefix, so every trigger using correlation
            // yields the same entry, and the set keeps one copy.
            set.add(msgCat.getMsg("InternalUDA"));
        }
        
        if (hasUDAsInTriggerAction(udaName, trigger)) {
            buf = new StringBuffer(locationPrefix);
            buf.append(LOCATION_SEPARATOR).append(msgCat.getMsg("Choice Selection"));
            set.add(buf.toString());
        }
    }

    
    /** 
     * Check if UDA is set in Trigger.
     * @param udaName of UDA which is examined for search.
     * @param trigger examined for search.
     * @return boolean
     */
    public static boolean hasUDAsInTriggerCondition(String udaName, TriggerDef trigger) {
        // A ModelException is treated as no reference.
        try {
            String conds[] = trigger.getControlConditions();
            for (int i = 0; i < conds.length; i++) {
                if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaName, conds[i])) { return true; }
            }
        } catch (ModelException modex) { }
        return false;
   } 

    /** 
     * Check if the UDA is set in Trigger's data mapping.
     * @param udaName of UDA which is examined for search.
     * @param trigger examined for search.
     * @return boolean
     */
    public static boolean hasUDAsInTriggerDataMapping(String udaName, TriggerDef trigger) {     
        try {
            TriggerMappingElement[] tmes = trigger.getDataMappings();
            for (int i = 0; i < tmes.length; i++) {        
                String dataItemName = tmes[i].getDataItemName();
                if (dataItemName != null && dataItemName.equals(udaName) ) { return true; }
            }
        } catch (ModelException modex) { }
        return false;
    }


    /** Check if the UDA is set in Trigger's correlation.
     * @param udaName of UDA which is examined for search.
     * @param trigger examined for search.
     * @return boolean
     */
    public static boolean hasUDAsInTriggerCorrelation(String udaName, TriggerDef trigger) {
        java.util.Map corrMap = null;
        try {
            corrMap = trigger.getCorrelationMap();
        } catch (ModelException modex) { return false; }
        for (Iterator iter = corrMap.keySet().iterator(); iter.hasNext();) {
            String udaInCorr = (String)iter.next();
            // Only keys are compared, and a null key never matches.
            if (udaInCorr == null || !udaInCorr.equals(udaName)) { continue; }
            return true;
        }
        return false;
    }

    /**
     * Check if there is any UDA used in the correlation of the given trigger.
     *  @param trigger examined for search.
     * @return boolean
     */
    public static boolean hasAnyUDAsInTriggerCorrelation(TriggerDef trigger) {
        java.util.Map corrMap = null;
        try {
            corrMap = trigger.getCorrelationMap();
        } catch (ModelException modex) { return false; }
        // This is true for any non-empty correlation map, whatever UDAs it names.
        if (corrMap.size() > 0) return true;
        return false;
    }

    
    /**
     * Check if the UDA is set in Trigger's action. 
     * @param udaName of UDA which is examined for search.
     * @param trigger examined for search.
     * @return boolean
     */
    public static boolean hasUDAsInTriggerAction(String udaName, TriggerDef trigger) {
        int actCnt = 0;
        try {
            // An unreadable count gives false, and an unreadable single action is skipped.
            actCnt = trigger.getActionCount();
        } catch (ModelException modex) { return false; }
                
        for (int j=0; j<actCnt; j++) {        
            String cond = null;
            try {
                cond = trigger.getActionCondition(j);
            } catch (ModelException modex) { continue; }
            if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaName, cond)) { return true; }         
        }
        return false;        
    }
}
