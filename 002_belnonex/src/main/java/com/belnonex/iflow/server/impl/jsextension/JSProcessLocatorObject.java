/*
 * Lets a script find process instances by correlation values through Rhino. A script calls
 * setProcDef, which loads the definition details and the old-name reverse lookup, then setActDef
 * and addCorrelationMap once per UDA/value pair, then locateProcessInstances. That call runs two
 * queries, each joined to one UDA-values alias per correlation entry: the work item view matched
 * to activity instances of the set activity, and activity instances of type 12 in state 3. Ids
 * from both queries are merged without duplicates. locateProcessDefinition, getFieldName and
 * getElementIterator return null in this class, so the lookup relies on overriding versions.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DataTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.JoinElement;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.QueryConditions;
import com.belnonex.iflow.server.dataobjects.IteratorElement;
import com.belnonex.iflow.server.dataobjects.OrderByElement;
import com.belnonex.iflow.server.dataobjects.SelectElement;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSProcessLocatorObject extends ScriptableObject {
	
	private static final long serialVersionUID = 1L;
    /**
     * Replaced in jsFunction_setProcDef by a logger whose name carries the process definition id.
     */
    protected DebugLog dLog= new DebugLog("JSProcessLocatorObject");
    private static final String UDA_VALUES_TBL_NAME="WLUdaValues";
    private static final String UDA_VALUES_TBL_ALIAS_PREFIX="u";
    private static final String WORKITEM_VIEW_NAME="WorkItemListView";
    private static final String ACTIVITY_INSTANCE_TBL_NAME="ActivityInstance";
	
	/**
	 * Maps UDA name to the value to match. A later put for the same name replaces the earlier
	 * value. Hashtable rejects null keys and values with a NullPointerException. Enumeration order
	 * decides which alias number (u1, u2, …) each entry gets.
	 */
	Hashtable corrMap = new Hashtable();
	/**
	 * Stays -1 until jsFunction_setProcDef runs; procDef and procDefStruct stay null until then as
	 * well.
	 */
	protected long procDefId = -1 ;
	/**
	 * Used both to pick the activity label and as the activityDefinitionId criterion; if
	 * jsFunction_setActDef is never called, the query compares against -1.
	 */
	long actDefId= -1;
	BaseProcessDefinitionIntf procDef=null;
	ProcessDefinitionStruct procDefStruct=null;
	
	
	/**
	 * Only logs; the arguments are not stored, so the ids must still be set through the
	 * jsFunction_ setters.
	 */
	public JSProcessLocatorObject(long pdId, long adId) throws Exception {
    	dLog.prn(2,"JSProcessLocatorObject("+pdId+", "+adId+"): Inside Constructor");
	}
	
    public JSProcessLocatorObject() {
        dLog.prn(2,"JSProcessLocatorObject(): Inside Constructor");
    }
    
    /**
     * Like the Java constructors, this only logs and keeps neither argument.
     */
    public void jsConstructor(String pdId, String adId) throws Exception {
    	dLog.prn(2,"jsConstructor("+pdId+", "+adId+")");
    }
        
    
    /**
     * Must run before jsFunction_locateProcessInstances, which reads procDef, procDefStruct and
     * the reverse lookup map. procDefId is assigned before the definition is located, so a failure
     * afterwards leaves the new id paired with the previous definition state. A non-numeric id
     * throws NumberFormatException.
     */
    public void jsFunction_setProcDef(String pdId) throws Exception{
    	dLog.prn(2,"jsFunction_setProcDef("+pdId+"): Started");
    	
    	procDefId = Long.parseLong(pdId);
        
    	procDef = this.locateProcessDefinition(pdId);
    	procDefStruct = procDef.getAllDetails();
    	
    	// Names are collected in dataset order so the reverse lookup is built over the same
    	// current names that addCorrelationConditions checks first.
    	String[] udaNames = new String[procDefStruct.dataset.elements.length];
	    for (int i=0; i<procDefStruct.dataset.elements.length; i++){
		    udaNames[i] = procDefStruct.dataset.elements[i].name;
	    }
	    oldUdaNameReverseLookupMap = UdaNameSanitizer.getReverseLookup_old(udaNames);
    	
    	// The logger is renamed only after the definition and lookup map have loaded without
    	// error.
    	dLog = new DebugLog("JSProcessLocatorObject:" + pdId + ":");
    	
    	dLog.prn(2,"jsFunction_setProcDef(): Completed");
    }
    
    public void jsFunction_setActDef(String adId) throws Exception{
    	dLog.prn(2,"jsFunction_setActDef("+adId+")");
    	actDefId = Long.parseLong(adId);
    }
    
    /**
     * Values are kept as strings and later compared against the UDA's typed value column chosen by
     * getUdaType.
     */
    public void jsFunction_addCorrelationMap(String udaName, String value) {
    	dLog.prn(2,"jsFunction_addCorrelationMap(udaName:"+udaName+":, value:"+value+":");
    	corrMap.put(udaName, value);
    }
    
    /**
     * The order of the returned ids follows Hashtable enumeration, not the ascending order
     * requested from the work item query.
     */
    public Double[] jsFunction_locateProcessInstances() throws Exception{
    	
    	dLog.prn(2,"Inside jsFunction_locateProcessInstances()");
    	Double[] piIds = getProcessInstanceIds();
    
	    return piIds;
    }
    
    /**
     * Returns null instead of a class name.
     */
    public String getClassName() { return null; }
    
    /**
     * Adds only logging; property lookup itself is the ScriptableObject default.
     */
    public Object get(String udaName, Scriptable start) {
    	dLog.prn(2,"get(Name "+udaName+")");
        return super.get(udaName,start);
        
    }
    
    
    public void put(String udaName, Scriptable start, Object value) {
    	super.put(udaName, start, value);
    }
    
    // These are to be overridden in the inheriting classes.
	protected  BaseProcessDefinitionIntf locateProcessDefinition(String pdId) throws ServerOperationFailed{ return null;}
	/**
	 * Hook through which both queries get their results; getProcessInstanceIds and
	 * getEventActivityPIIDs call getNextN on the returned iterator without a null check.
	 */
	protected TWFElementIterator getElementIterator(String dbObjects,  QueryConditions dbSelect, String[] dbProject, OrderByStruct[] dbOrderBy, TWFFilter filter) throws ServerOperationFailed {
		return null;
	}
    
	/**
	 * Scans the dataset linearly with a case-sensitive exact match and takes the first hit. A
	 * missing name throws error 19503, with the name and the process label as parameters.
	 */
	private int getUdaType(String udaName) throws ServerOperationFailed {
		dLog.prn(2,"Inside getUdaType("+udaName+")");
		boolean exists = false;
		int type = -1;
		for (int index=0;index<procDefStruct.dataset.elements.length;index++) {
			String name = new String(procDefStruct.dataset.elements[index].name);
			if (name.equals(udaName)) {
				exists = true;
				type = procDefStruct.dataset.elements[index].type;
				break;
			}
		}

		// throw if could not get the type of the uda
		if (!exists) {
			ServerOperationFailed sof = new ServerOperationFailed(19503);
			sof.setParam(0, udaName);
			sof.setParam(1, procDefStruct.label);

			dLog.prnEx(sof, "getUdaType(String udaName): ");
			throw sof;
		}

		return type;
	}
	
	/**
	 * Reloads the definition details on every call, overwriting procDefStruct. Returns null when
	 * no activity definition has actDefId, and that null then becomes the value of the label
	 * criterion.
	 */
	private String getActivityLabel() throws Exception {
		String activityLabel = null;
		procDefStruct = procDef.getAllDetails();
	    int length = procDefStruct.activityDefinitions.length;
	    for (int index =0; index < length; index++) {
	    	if (procDefStruct.activityDefinitions[index].activityDefinitionId == actDefId) {
	    		activityLabel = procDefStruct.activityDefinitions[index].label;
	    		break;
	    	}
	    }
		return activityLabel;
	}
	
    /**
     * Pages through the work item query 100 rows at a time until a page comes back short. With 250
     * matches the pages are 100, 100 and 50; with exactly 200 a third, empty page ends the loop.
     * Each row's first value is parsed as a Double.
     */
    private Double[] getProcessInstanceIds() throws Exception {
		TWFElementIterator iter = null;
		iter = getIterator();

    	Hashtable ht = new Hashtable();
	    long fetchSize=100;
	    long fetchCount = 0;
    	IteratorElement[] iterElems = null;
        do
        {
        	iterElems = iter.getNextN(fetchSize);
        	fetchCount  = iterElems.length; 
    		for (int i=0;i<iterElems.length;i++){
                Double procId = new Double(iterElems[i].values[0].value);
                // Key and value are the same id, so repeated ids collapse to one entry.
                ht.put(procId,procId);
                dLog.prn(2, "got process instance id : "+procId);
            }
        }
        while (fetchCount == fetchSize);
        
        // Ids found by both queries are merged once, because keys are equal Doubles.
        ht.putAll(getEventActivityPIIDs());
        
    	// Sized to the number of distinct ids after the merge.
    	Double[] procInstIds = new Double[ht.size()];
    	Enumeration keys = ht.keys();
    	int index=0;
        while (keys.hasMoreElements())
        	procInstIds[index++] =(Double)keys.nextElement();
        
    	return procInstIds;	    	
    }
	
	/**
	 * Finds activity instances with state 3 whose definition has activity type 12, narrowed by the
	 * same correlation conditions and this process definition. Unlike getIterator, this query is
	 * not ordered.
	 */
	private Map getEventActivityPIIDs() throws ServerOperationFailed{
        Map result = new HashMap();
        StringBuffer dbObjects = new StringBuffer();
        JoinElement join = new JoinElement();
        
        dbObjects.append(ACTIVITY_INSTANCE_TBL_NAME);
        TWFElementTypeEnum twfElemType = TWFElementTypeEnum.ListFieldsEnum;
        List dbSelect = new ArrayList();
        dbSelect.add(new CriteriaStruct("state", 
				"=" , new Integer(3).toString()));
        dbSelect.add(new CriteriaStruct("ad.processDefinitionId", 
				"=" , (new Long(procDefId)).toString()));
        // Joins ActivityDefinition under alias "ad" so that the process definition and activity
        // type criteria can filter instances by their definition.
        join.addDbObjectName("ActivityDefinition", "ad");
        join.addCondition("ad", "activityDefinitionId", "=", ACTIVITY_INSTANCE_TBL_NAME, "activityDefinitionId");
        dbSelect.add(new CriteriaStruct("ad.activityTypeId", 
				"=" , new Integer(12).toString()));
        // The activity instance table is passed as the join side, so every uN.processInstanceId is
        // tied to that table's field 5.
        addCorrelationConditions(dbObjects, join, twfElemType, dbSelect, ACTIVITY_INSTANCE_TBL_NAME);
        QueryConditions conds = getQueryConditions(join, dbSelect);
        
        String[] dbProject = new String[1];
        // Projects only field 5, the column whose value each row turns into a process instance id.
        dbProject[0] = ACTIVITY_INSTANCE_TBL_NAME+"."+getFieldName(twfElemType, 5);
        
        OrderByStruct[] dbOrderBy = new OrderByStruct[0];

        // Uses an empty filter instead of getFilter, which would read the first three criteria by
        // position and expects the work item layout.
        TWFFilter filter = new TWFFilter();
        TWFElementIterator iter = getElementIterator(dbObjects.toString(), conds , dbProject , dbOrderBy, filter);
        
        IteratorElement[] iterElems = null;
        long fetchSize=100;
        long fetchCount = 0;
        do
        {
        	iterElems = iter.getNextN(fetchSize);
        	fetchCount  = iterElems.length; 
        	for (int i=0;i<iterElems.length;i++){
        	    Double procId = new Double(iterElems[i].values[0].value);
        	    result.put(procId, procId);
        	    dLog.prn(2, "got process instance id : "+procId);
        	}
        }
        while (fetchCount == fetchSize);
        
	    return result;	    	
	}
	private TWFElementIterator getIterator() throws Exception{

        String viewName = WORKITEM_VIEW_NAME;
        StringBuffer dbObjects = new StringBuffer();
        JoinElement join = new JoinElement();
        
        dbObjects.append(viewName);
        dbObjects.append(", ");
        dbObjects.append(ACTIVITY_INSTANCE_TBL_NAME);
        
        TWFElementTypeEnum twfElemType = TWFElementTypeEnum.ListFieldsEnum;
        List dbSelect = new ArrayList();
        
        // state constraint
        dbSelect.add(new CriteriaStruct(getFieldName(twfElemType, 16), 
				"!=" , Integer.toString(16)));
        
        // Activity Label constraint
        dbSelect.add(new CriteriaStruct(getFieldName(twfElemType, 19), 
				"=" ,getActivityLabel()));
        
        // process definition id
        dbSelect.add(new CriteriaStruct(getFieldName(twfElemType, 0), 
				"=" ,(new Long(procDefId)).toString()));
        
        //activity definition id
        dbSelect.add(new CriteriaStruct(ACTIVITY_INSTANCE_TBL_NAME+".activityDefinitionId", 
				"=" , (new Long(actDefId)).toString()));
        
        
        //workItemId=activityInstanceId
        join.addCondition(null, getFieldName(twfElemType, 20),"=",ACTIVITY_INSTANCE_TBL_NAME,"activityInstanceId");
        
        // action id constraint
        dbSelect.add(new CriteriaStruct(getFieldName(twfElemType, 6),"=",new Integer(7).toString()));
        
        // Correlation criteria are appended after the fixed ones, so the positions getFilter reads
        // stay unchanged.
        addCorrelationConditions(dbObjects, join, twfElemType, dbSelect, WORKITEM_VIEW_NAME);
        
			// Criteria are logged only when trace information is switched on.
			if (DebugLog.TRACE_INF) {
	            for (int i = 0; i < dbSelect.size() ; i++) {
	                dLog.prn(2, "dbSelect[i] = " + ((CriteriaStruct)dbSelect.get(i)).toString());
	            }
			}

        
        String[] dbProject = new String[1];
        dbProject[0] = viewName+"."+getFieldName(twfElemType, 5);
        dLog.prn(2, "dbProject[0] = " + dbProject[0]);
        
        // Sorts ascending on the same field that is projected.
        OrderByStruct[] dbOrderBy = new OrderByStruct[1];
        dbOrderBy[0] = new OrderByStruct();
        dbOrderBy[0].field = viewName+"."+getFieldName(twfElemType, 5);
        dbOrderBy[0].ascending = true;

        // Built after the correlation criteria are added, but it reads only the first three
        // entries.
        TWFFilter filter = getFilter(dbSelect);
        QueryConditions conds = getQueryConditions(join, dbSelect);
        
        TWFElementIterator iter =  getElementIterator(dbObjects.toString(), 
        		                                    conds , dbProject , dbOrderBy, 
        		                                    filter);
        
        return iter;
	}
	protected String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed {
		return null;
	}
	
	/**
	 * For the n-th map entry, adds table alias un, a criterion on un.udaName and a criterion on
	 * un's typed value column. With entries A and B this appends ", WLUdaValues u1, WLUdaValues
	 * u2" to dbObjects. A key that matches no current UDA name is looked up as an old-style name;
	 * if that also fails, the method throws error 19503.
	 */
	private void addCorrelationConditions(StringBuffer dbObjects, JoinElement join, TWFElementTypeEnum twfElemType, List dbSelect, String viewName) throws ServerOperationFailed {
		Enumeration keys = corrMap.keys();
        int udaCnt = 0;
        StringBuffer sb = new StringBuffer(UDA_VALUES_TBL_ALIAS_PREFIX);
        while (keys.hasMoreElements()){
            udaCnt++;
            String udaName = (String)keys.nextElement();
            
            
            //locate original UDA name	            
			String orgUDAname = null;
			for (int i = 0; i < procDefStruct.dataset.elements.length; i++){
			    String name = new String(procDefStruct.dataset.elements[i].name);
			    if (name.equals(udaName)) {
			        orgUDAname = udaName;
			        break;
			    }
			}
		    if (orgUDAname == null) {
		        orgUDAname = (String)oldUdaNameReverseLookupMap.get(udaName);
		    }
		    if (orgUDAname == null){
				// could not find original uda name, not a uda or illegal state
			    ServerOperationFailed sof = new ServerOperationFailed(19503);
			    sof.setParam(0, udaName);
			    sof.setParam(1, procDefStruct.label);
			    
			    dLog.prn(0, "getIterator: " + sof);
			    throw sof;
			}
            
            //udaName
            sb.setLength(UDA_VALUES_TBL_ALIAS_PREFIX.length()); 
            sb.append(udaCnt); 
            sb.append(".");
            sb.append("udaName");
            String field = sb.toString();
            dbObjects.append(", ");
            dbObjects.append(UDA_VALUES_TBL_NAME);
            dbObjects.append(" ");
            dbObjects.append(UDA_VALUES_TBL_ALIAS_PREFIX);
            dbObjects.append(udaCnt);
            String sqlOperator = "=";
            String value = orgUDAname;
            // The stored UDA name is compared in lower case.
            dbSelect.add(new CriteriaStruct(field, sqlOperator, value.toLowerCase()));
          
            //UDA value
            int udaType = getUdaType(orgUDAname);
            sb.setLength(UDA_VALUES_TBL_ALIAS_PREFIX.length()); 
            sb.append(udaCnt);
            sb.append(".");
            sb.append(DataTypeEnum.getUdaValueColumn(udaType));
            field = sb.toString();
            sqlOperator = "=";
            // The value is read with the key the script supplied, not the resolved name.
            value = (String)corrMap.get(udaName);
            dbSelect.add(new CriteriaStruct(field, sqlOperator, value));
            
            // Each alias is joined on processInstanceId to the same row, so an instance must match
            // every correlation entry at once.
            join.addCondition(viewName, getFieldName(twfElemType, 5), "=", UDA_VALUES_TBL_ALIAS_PREFIX+udaCnt, "processInstanceId");
        }
	}
	
	/**
	 * Builds the filter by position from dbSelect and so depends on the criterion order set in
	 * getIterator. Only the third select copies its operator from the criterion; the first two use
	 * fixed operators.
	 */
	private TWFFilter getFilter(List dbSelect) {
		 TWFFilter filter = new TWFFilter();
		   filter.select = new SelectElement[3];
		   
			filter.select[0] = new SelectElement(16, "!=", ((CriteriaStruct)dbSelect.get(0)).getValue(0));
			filter.select[1] = new SelectElement(19, "=", ((CriteriaStruct)dbSelect.get(1)).getValue(0));
			filter.select[2] = new SelectElement(0, ((CriteriaStruct)dbSelect.get(2)).getSQLOperator(0) ,
					((CriteriaStruct)dbSelect.get(2)).getValue(0));
			
			filter.project = new int[1];
			// Field 5 matches the column projected by the query.
			filter.project[0] = 5;

			filter.orderBy = new OrderByElement[0];
			
			return filter;		
	}
	/**
	 * Copies the criteria into the conditions in list order and attaches the join.
	 */
	private QueryConditions getQueryConditions(JoinElement join, List dbSelect) {
		   QueryConditions conds = new QueryConditions();
	        conds.setJoinElement(join);
	        Iterator iterator = dbSelect.iterator();
	        while (iterator.hasNext()) {
	        	conds.addCriteriaStruct((CriteriaStruct)iterator.next());
	        }
		return conds;
	}
	
	
    /**
     * Reverse lookup from old-style UDA names to the original UDA names.
     */
    private HashMap oldUdaNameReverseLookupMap;

}
