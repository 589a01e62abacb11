/*
 * Defines a plan trigger that can be tied to an activity. It has a type, a state changed by
 * setState, a name, a description and a hint. It also holds three collections: control conditions,
 * actions with parameters and conditions, and correlation and data maps from data element names to
 * event data identifiers. The add methods for conditions and actions return an int, and the
 * matching delete and get methods take an int index.
 */
package com.belnonex.iflow.model.workflow;

import com.belnonex.iflow.model.util.ModelException;

import java.util.Hashtable;

/**
 * A trigger definition of a plan.
 */
public interface TriggerDef {
    public int getType() throws ModelException;
    public long getId() throws ModelException;
    /**
     * Returns an int as well as taking the new state.
     */
    public int setState(int newState) throws ModelException;
    public int getState() throws ModelException;
    public boolean isActive() throws ModelException;
    public void setName(String name) throws ModelException;
    public String getName() throws ModelException;
    public void setDescription(String description) throws ModelException;
    public String getDescription() throws ModelException;
    public int addControlCondition(String condition) throws ModelException;
    public void deleteControlCondition(int index) throws ModelException;
    public String[] getControlConditions() throws ModelException;
    /**
     * Correlation and data map entries are added one pair at a time and read back as a raw
     * Hashtable; clearCorrelationMap and clearDataMap empty them.
     */
    public String addCorrelationMap(String dataElementName, String eventDataIdentifier) throws ModelException;
    public Hashtable getCorrelationMap() throws ModelException;
    public void clearCorrelationMap() throws ModelException;
    public int addAction(String param, String condition) throws ModelException;
    public int getActionCount() throws ModelException;
    public void deleteAction(int index) throws ModelException;
    /**
     * Gives all parameters of one action as an array, next to getActionParam, which returns one
     * String for the same index.
     */
    public String[] getActionParams(int index) throws ModelException;
    public String getActionParam(int index) throws ModelException;
    public String getActionCondition(int index) throws ModelException;
    public void setHint(String hint) throws ModelException;
    public String getHint() throws ModelException;
    public String addDataMap(String dataElementName, String eventDataIdentifier) throws ModelException;
    public Hashtable getDataMap() throws ModelException;
    public void clearDataMap() throws ModelException;
    public long getPlanId() throws ModelException;
    public long getActivityId() throws ModelException;
    /**
     * This overload also records an XPath into the data element; getDataMappings reads entries as
     * TriggerMappingElement objects instead of a Hashtable.
     */
    public String addDataMap(String dataElementName, String dataElementXPath, String eventDataIdentifier) throws ModelException;
    public TriggerMappingElement[] getDataMappings() throws ModelException;
    public boolean isActivityTrigger() throws ModelException;
    public int getActionParamCount() throws ModelException;
    public int getActionParamType() throws ModelException;
}
