package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.TriggerDef;
import com.belnonex.iflow.model.workflow.TriggerMappingElement;
import com.belnonex.iflow.utilities.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A CacheTriggerDefImpl object holds the data copy
 * of a TriggerDef object. Changes are made to this temporary object
 * and can be copied to a target TriggerDef object with populate.
 *
 */
class CacheTriggerDefImpl implements TriggerDef {

    //============================PRIVATE VARIABLES
    private int type = -1;
    /**
     * Stays -1 for an object made by the type-only constructor; populate never copies it to the
     * target.
     */
    private long id = -1;
    private int state = 0;
    private int planEditState;
    private String name = null;
    private String desc = null;
    private String hint = null;
    private ArrayList conditions = new ArrayList();
    private List dataMappingList = new ArrayList();
    private Hashtable corrMap= new Hashtable();
    /**
     * actionParams and actionConds are parallel lists: index i in both is one action row, so every
     * insert, add and delete changes both.
     */
    private ArrayList actionParams = new ArrayList();
    private ArrayList actionConds = new ArrayList();
    private int actionParamCount;
    private int actionParamType;

    private EventTypePanel relatedEventTypePnl;

    //============================CONSTRUCTORS

    public CacheTriggerDefImpl(TriggerDef trig,int planEditState)
        throws ModelException
    {
        this.type = trig.getType();
        this.planEditState = planEditState;
        this.id = trig.getId();
        this.state = trig.getState();
        this.name = trig.getName();
        this.desc = trig.getDescription();
        this.hint = trig.getHint();
        copyList(conditions, trig.getControlConditions());
        copyList(dataMappingList, trig.getDataMappings());
        corrMap = copyMap(trig.getCorrelationMap());
        if (type == 1) {
            actionParamCount = trig.getActionParamCount();
            actionParamType = trig.getActionParamType();
            copyActions(trig);
        }
    }

    /**
     * If a new TriggerDef object is required to be created,
     * a CacheTriggerDefImpl object will be created by this
     * constructor with the TriggerDef type only.
     */
    public CacheTriggerDefImpl(int type, int planEditState) {
        this.type = type;
        this.planEditState = planEditState;
        actionParamCount = 1;
        actionParamType = 1;
        id = -1;
    }

    //============================PUBLIC METHODS

    public int getType() throws ModelException {
        return type;
    }

    /**
     * Always throws ModelException 10350, with this class name and method name as its parameters.
     */
    public boolean isActivityTrigger() throws ModelException {
        ModelException param = new ModelException(10350);
        param.setParam(0, getClass().getName());
        param.setParam(1, "isActivityTrigger()");
        throw param;
    }

    public long getId() throws ModelException {
        return id;
    }

    public int setState(int state) throws ModelException {
        this.state = state;
        return this.state;
    }

    public int getState() throws ModelException {
        return state;
    }

    public boolean isActive() throws ModelException {
        return Util.isTriggerActive(state, type, planEditState);
    }

    public void setName(String name) throws ModelException {
        this.name = name;
    }

    public String getName() throws ModelException {
        return name;
    }

    public void setDescription(String desc) throws ModelException {
        this.desc = desc;
    }

    public String getDescription() throws ModelException {
        return desc;
    }

    public int addControlCondition(String cond) throws ModelException {
        conditions.add(cond);
        // Returns the index the condition was stored at.
        return conditions.size() - 1;
    }

    public void insertControlCondition(int pos, String cond)
            throws ModelException {
        // pos must be between 0 and the current size; otherwise ArrayList throws
        // IndexOutOfBoundsException.
        conditions.add(pos, cond);
    }

    /**
     * A null or empty array leaves no conditions.
     */
    public void setControlConditions(String[] conds) throws ModelException {
        conditions.clear();
        if (conds != null && conds.length > 0) {
            for (int i = 0; i < conds.length; i++) {
                conditions.add(conds[i]);
            }
        }
    }

    public void deleteControlCondition(int nPos) throws ModelException {
        conditions.remove(nPos);
    }

    public String[] getControlConditions() throws ModelException {
        return (String[])conditions.toArray(new String[conditions.size()]);
    }

    public String getControlCondition(int nPos) throws ModelException {
        return (String)conditions.get(nPos);
    }

    public String addCorrelationMap(String wfElemName, String eventElemName)
        throws ModelException
    {
        // Returns the event element previously mapped to wfElemName, or null. Hashtable rejects
        // null keys and values with NullPointerException.
        return (String)corrMap.put(wfElemName, eventElemName);
    }

    public void deleteCorrelationMap(String wfElemName) throws ModelException {
        corrMap.remove(wfElemName);
    }

    public String getCorrelationEventElement(String wfElemName)
        throws ModelException
    {
        return (String)corrMap.get(wfElemName);
    }

    public String getCorrelationDataElement(String eventElemName)
        throws ModelException
    {
        // Linear reverse lookup. If several workflow elements map to the same event element,
        // Hashtable iteration order decides which one is returned.
        Iterator iter = corrMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            if (entry.getValue().equals(eventElemName)) {
                return (String)entry.getKey();
            }
        }
        return null;
    }

    /**
     * Returns the live table, not a copy; changes the caller makes change this cache.
     */
    public Hashtable getCorrelationMap() throws ModelException {
        return corrMap;
    }

    public void clearCorrelationMap() throws ModelException {
        corrMap.clear();
    }

    //Action Triggers

    /**
     * Gets the number of parameters for the Action-Time trigger.
     */
    public int getActionParamCount() throws ModelException {
        return actionParamCount;
    }

    /**
     * Gets the parameter type for the Action-Time trigger.
     */
    public int getActionParamType() throws ModelException {
        return actionParamType;
    }

    /**
     * Inserts a row for the Action-Time trigger in the specified position.
     */
    public void insertAction(int nRow, String value, String condition)
        throws ModelException
    {
        // nRow must be between 0 and the row count; both lists receive the row at the same index.
        actionParams.add(nRow, value);
        actionConds.add(nRow, condition);
    }

    /**
     * Adds a row for the Action-Time trigger at the end of the table.
     *
     * @return row position added
     */
    public int addAction(String value, String condition) throws ModelException {
        actionParams.add(value);
        actionConds.add(condition);
        return actionParams.size() - 1;
    }

    /**
     * Gets the total number of rows for the Action-Time trigger.
     */
    public int getActionCount() throws ModelException {
        return actionParams.size();
    }

    /**
     * Deletes the row specified for the Action-Time trigger.
     */
    public void deleteAction(int nRow) throws ModelException {
        actionParams.remove(nRow);
        actionConds.remove(nRow);
    }

    /**
     * Gets the parameter values for the Action-Time trigger for the row specified.
     */
    public String[] getActionParams(int nRow) throws ModelException {
        // Always a one-element array holding the row's single stored value.
        return new String[] { getActionParam(nRow) };
    }

    /**
     * Gets the parameter value for the Action-Time trigger for the row specified.
     */
    public String getActionParam(int nRow) throws ModelException {
        return (String)actionParams.get(nRow);
    }

    /**
     * Gets the condition for the Action-Time trigger.
     */
    public String getActionCondition(int nRow) throws ModelException {
        return (String)actionConds.get(nRow);
    }

    /**
     * Gets the hint text.
     */
    public String getHint() throws ModelException {
        return hint;
    }

    /**
     * Sets the hint text.
     */
    public void setHint(String hint) throws ModelException {
        this.hint = hint;
    }

    /**
     * Helper method to obtain trigger mapping element provided a dataItemName
     * @param dataItem - data item name
     * @return TriggerMappingElement object
     */
    private TriggerMappingElement getTriggerMappingElement(String dataItem){
        // Matches only mappings without an xpath (null or empty) and returns the first in
        // insertion order.
        for(Iterator it=dataMappingList.iterator();it.hasNext();){
            TriggerMappingElement element = (TriggerMappingElement)it.next();
            if(element.getDataItemName()!=null && element.getDataItemName().equals(dataItem)){
                if(element.getXPath()==null || element.getXPath().length()==0){
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Helper method to obtain trigger mapping element provided a dataItemName and an xPath
     * @param dataItem - data item name
     * @param xPath - xpath
     * @return TriggerMappingElement object
     */
    private TriggerMappingElement getTriggerMappingElement(String dataItem, String xPath){
        // Needs an exact xpath match; a null xPath never matches.
        for(Iterator it=dataMappingList.iterator();it.hasNext();){
            TriggerMappingElement element = (TriggerMappingElement)it.next();
            if(element.getDataItemName()!=null && element.getDataItemName().equals(dataItem)){
                if(element.getXPath()!=null && element.getXPath().equals(xPath)){
                    return element;
                }
            }
        }

        return null;
    }

    public String addDataMap(String strPlanDataIdentifier, String strEventDataIdentifier) throws ModelException {
        // The lookup runs before the append, so the result is the event identifier of the first
        // existing xpath-less mapping for this item, or null. That mapping is replaced.
        TriggerMappingElement factoryElement = getTriggerMappingElement(strPlanDataIdentifier);
        String planDataId = null;
        if(factoryElement!=null){
            planDataId = factoryElement.getEventDataIdentifier();
            dataMappingList.remove(factoryElement);
        }
        dataMappingList.add(new TriggerMappingElement(strPlanDataIdentifier, null, strEventDataIdentifier));
        return planDataId;
    }

    public void deleteDataMap(String strPlanDataIdentifier) throws ModelException{
        // Removes only the first xpath-less mapping for the item.
        TriggerMappingElement factoryElement = getTriggerMappingElement(strPlanDataIdentifier);
        if(factoryElement!=null){
            dataMappingList.remove(factoryElement);
        }
    }

    public String getEventElement(String strPlanDataIdentifier) throws ModelException{
        TriggerMappingElement factoryElement = getTriggerMappingElement(strPlanDataIdentifier);
        String eventInfo = null;
        if(factoryElement!=null){
            eventInfo = factoryElement.getEventDataIdentifier();
        }
        return eventInfo;
    }

    public String getDataElement(String eventDataIdentifier) throws ModelException{
        // Returns the first match in insertion order, whether or not the mapping has an xpath.
        for(Iterator it=dataMappingList.iterator();it.hasNext();){
            TriggerMappingElement element = (TriggerMappingElement)it.next();
            if(element.getEventDataIdentifier()!=null && element.getEventDataIdentifier().equals(eventDataIdentifier)){
                return element.getDataItemName();
            }
        }
        return null;
    }

    public Hashtable getDataMap() throws ModelException{
         // Built fresh on each call from xpath-less mappings only. When a data item appears more
         // than once, the later mapping overwrites the earlier one; a null name or identifier
         // makes Hashtable.put throw.
         Hashtable hashtable = new Hashtable();
         for(Iterator it=dataMappingList.iterator();it.hasNext();){
             TriggerMappingElement element = (TriggerMappingElement)it.next();
             if(element.getXPath()==null || element.getXPath().length()==0){
                hashtable.put(element.getDataItemName(), element.getEventDataIdentifier());
             }
         }
         return hashtable;
    }

    public void clearDataMap() throws ModelException {
        dataMappingList.clear();
    }

    /**
     * Defaults to 0.
     */
    public long getPlanId() throws ModelException {
        return 0;
    }

    /**
     * Defaults to 0.
     */
    public long getActivityId() throws ModelException {
        return 0;
    }

    /**
     * Populates values from this trigger definition object
     * to a TriggerDef object passed as parameter.
     * Note: ID, TYPE properties are not copied.
     *
     * @param ref TriggerDef to populate this object to
     * @throws ModelException
     */
    public void populate(TriggerDef ref) throws ModelException {
        // Replaces the target's conditions, data mappings, correlation map and actions with this
        // object's. The action parameter count and type are not copied either.
        ref.setState(state);
        ref.setName(name);
        ref.setDescription(desc);
        ref.setHint(hint);
        //control conditions
        for (int i=ref.getControlConditions().length-1; i>=0; i--) {
            //clear all existing ones
            ref.deleteControlCondition(i);
        }
        // The old conditions were deleted from the last index down, so each index stays valid
        // while removing. New ones are added in list order.
        for (int i=0; i<conditions.size(); i++) {
            //add new conditions
            ref.addControlCondition((String)conditions.get(i));
        }
        //data mapping
        ref.clearDataMap();
        for(Iterator it=dataMappingList.iterator();it.hasNext();){
            TriggerMappingElement element = (TriggerMappingElement)it.next();
            // A non-null xpath, even an empty one, goes through the three-argument addDataMap;
            // only a null xpath uses the two-argument form.
            if(element.getXPath()!=null){
                ref.addDataMap(element.getDataItemName(), element.getXPath(), element.getEventDataIdentifier());
            }
            else{
                ref.addDataMap(element.getDataItemName(), element.getEventDataIdentifier());
            }
        }

        //correlation map
        ref.clearCorrelationMap();
        for (Iterator i=corrMap.keySet().iterator(); i.hasNext();) {
            String workflowElem = (String)i.next();
            String eventElem = (String)corrMap.get(workflowElem);
            ref.addCorrelationMap(workflowElem, eventElem);
        }

        //time action triggers
        for (int i=ref.getActionCount()-1; i>=0; i--) {
            //clear all existing actions
            ref.deleteAction(i);
        }
        // Existing actions were removed back to front for the same reason as the conditions. Rows
        // are re-added in index order from the parallel lists.
        for (int i=0; i<actionParams.size(); i++) {
            //add value into empty trigger
            ref.addAction((String)actionParams.get(i), (String)actionConds.get(i));
        }

    }

    //============================PRIVATE METHODS
    /**
     * Helper method to copy items to a list
     * @param dest List where to copy the values
     * @param src Object[] source of values
     */
    private void copyList(List dest, Object[] src) {
        if (src != null) {
            for(int i=0; i<src.length; i++) {
                dest.add(src[i]);
            }
        }
    }

    /**
     * Helper method to copy items to a Hashtable
     * @param src Hashtable source of values
     * @return Hashtable which is a copy of <CODE>src</CODE>
     */
    private Hashtable copyMap(Hashtable src) {
        // A null or empty source yields a fresh table. clone copies the table but shares its keys
        // and values.
        if (src != null && src.size() > 0) {
            return (Hashtable)src.clone();
        } else {
            return new Hashtable();
        }
    }


    /**
     * Helper method to copy actions from a TriggerDef to this object.
     * @param trigDef
     * @throws ModelException
     */
    private void copyActions(TriggerDef trigDef) throws ModelException{

    // With no actions, the empty lists from field initialisation are kept; otherwise they are
    // replaced by lists sized to the count.
    if(trigDef.getActionCount()>0){
        actionParams = new ArrayList(trigDef.getActionCount());
        actionConds = new ArrayList(trigDef.getActionCount());

        for(int i=0;i<trigDef.getActionCount();++i){
          actionParams.add(trigDef.getActionParam(i));
          actionConds.add(trigDef.getActionCondition(i));
        }
    }
    }

    //============================ACCESSOR METHODS
    public EventTypePanel getRelatedEventTypePnl() {
        return relatedEventTypePnl;
    }

    public void setRelatedEventTypePnl(EventTypePanel pnl) {
        relatedEventTypePnl = pnl;
    }

    /**
     * @param planDataIdentifier Identifier of data on the plan
     * @param strXMLElement xpath to the data on the plan
     * @param strEventDataIdentifier item on the event that maps to planDataIdentifier
     * @return event data identifier of the mapping that existed for planDataIdentifier and strXMLElement
     * before this operation, or null
     * @throws ModelException when an error occurs
     */
    public String addDataMap(String planDataIdentifier, String strXMLElement, String strEventDataIdentifier) throws ModelException{
        // Looked up before the append, so the return is the event identifier of an earlier mapping
        // with the same item and xpath. That mapping is replaced.
        TriggerMappingElement factoryElement = getTriggerMappingElement(planDataIdentifier, strXMLElement);
        dataMappingList.add(new TriggerMappingElement(planDataIdentifier, strXMLElement, strEventDataIdentifier));

        if(factoryElement!=null){
            dataMappingList.remove(factoryElement);
            return factoryElement.getEventDataIdentifier();
        }
        else{
            return null;
        }
    }

    /**
     * @return implementation of TriggerMappingElement that represents the mapping between the
     * data on the plan and the data on the event.
     * @throws ModelException when an error occurs
     */
    public TriggerMappingElement[] getDataMappings() throws ModelException{
        // The array is sized to the list, so toArray fills and returns it.
        TriggerMappingElement[] dataMappingElements = new TriggerMappingElement[dataMappingList.size()];
        return (TriggerMappingElement[]) dataMappingList.toArray(dataMappingElements);
    }

    public void deleteDataMap(String planDataIdentifier, String strXMLElement) throws ModelException{
        TriggerMappingElement factoryElement = getTriggerMappingElement(planDataIdentifier, strXMLElement);
        if(factoryElement!=null){
            dataMappingList.remove(factoryElement);
        }
    }

    /**
     * @param planDataIdentifier Identifier of data on the plan
     * @param strXMLElement xpath to the data on the plan
     * @return data on the event that maps to planDataIdentifier
     * @throws ModelException when an error occurs
     */
    public String getEventElement(String planDataIdentifier, String strXMLElement) throws ModelException{
        TriggerMappingElement factoryElement = getTriggerMappingElement(planDataIdentifier, strXMLElement);
        String eventInfo = null;
        if(factoryElement!=null){
            eventInfo = factoryElement.getEventDataIdentifier();
        }
        return eventInfo;
    }

    /**
     * @param eventDataIdentifier Identifier of data on the event
     * @return implementation of TriggerMappingElement (planDataIdentifier-strXMLElement) that maps to eventDataIdentifier
     * @throws ModelException when an error occurs
     */
    public TriggerMappingElement getDataElementInformation(String eventDataIdentifier) throws ModelException{
        // Returns the first mapping in insertion order with this event identifier, with or without
        // an xpath.
        for(Iterator it=dataMappingList.iterator();it.hasNext();){
            TriggerMappingElement element = (TriggerMappingElement)it.next();
            if(element.getEventDataIdentifier()!=null && element.getEventDataIdentifier().equals(eventDataIdentifier)){
                return element;
            }
        }
        return null;
    }

}
