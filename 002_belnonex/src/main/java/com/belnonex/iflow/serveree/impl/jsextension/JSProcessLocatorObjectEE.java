/*
 * Lets scripts find process instances of a given process and activity definition, with the server
 * supplying definition lookup, query iterators and field-name mapping. The definition id arrives
 * as a string and is parsed before lookup. Iterators are built from QueryConditions rather than
 * from a CriteriaStruct array. The public jsConstructor and jsFunction_ methods pass their
 * arguments unchanged to the superclass, which uses these hooks while locating instances.
 */
package com.belnonex.iflow.serveree.impl.jsextension;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.dbadapter.dataobjects.QueryConditions;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.jsextension.JSProcessLocatorObject;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.serveree.impl.serverimpl.ElementIteratorImpl;
import com.belnonex.iflow.serveree.impl.serverimpl.IdlEnumToDBFieldName;

public class JSProcessLocatorObjectEE extends JSProcessLocatorObject  {
		
	public JSProcessLocatorObjectEE() {
		super();
		dLog.prn(2,"JSProcessLocatorObjectEE(): Inside Constructor");
	}
	
	public String getClassName() {
		return "JSProcessLocatorObjectEE";
	}
	
	/**
	 * For example "42" is parsed to 42 and looked up. Text such as "abc", or null, makes
	 * Long.parseLong throw NumberFormatException. That exception, like any lookup failure
	 * including a ServerOperationFailed, is wrapped with code 10410 and the original string.
	 */
	protected BaseProcessDefinitionIntf locateProcessDefinition(String procDefId) throws ServerOperationFailed {
		dLog.prn(2,"locateProcessDefinition("+procDefId+"): Started");

		try {
			long processDefinitionId = Long.parseLong(procDefId);
			dLog.prn(2,"locateProcessDefinition(): Completed");
			return LookupService.getProcessDefinition(processDefinitionId);
		} catch(Exception e) {
			ServerOperationFailed sof = new com.belnonex.iflow.common.exceptions.ServerOperationFailed(10410,e,procDefId);
			dLog.prnEx(sof,"locateProcessInstance(): ");			
			throw sof;
		}

	}
	
	/**
	 * A new iterator is built per call from the query conditions, projection, ordering and filter.
	 */
	protected TWFElementIterator getElementIterator(String dbObjects, QueryConditions dbSelect,String[] dbProject, OrderByStruct[] dbOrderBy, TWFFilter filter) throws ServerOperationFailed {
		return new ElementIteratorImpl(dbObjects, dbSelect, dbProject, dbOrderBy, filter);
	}

	protected String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed {
		return IdlEnumToDBFieldName.getFieldName(elementTypeEnum, fieldEnum);
	}
	
	/**
	 * Takes both the process definition id and the activity definition id as strings.
	 */
	public void jsConstructor(String pdId, String adId) throws Exception {
		super.jsConstructor(pdId, adId);
	}

	public void jsFunction_setProcDef(String pdId) throws Exception {
		super.jsFunction_setProcDef(pdId);
	}

	public void jsFunction_setActDef(String adId) throws Exception {
		super.jsFunction_setActDef(adId);
	}

	/**
	 * Adds a UDA name and value pair to the correlation map held by the superclass.
	 */
	public void jsFunction_addCorrelationMap(String uda, String value) {
		super.jsFunction_addCorrelationMap(uda, value);
	}

	/**
	 * Instance ids come back as a Double array.
	 */
	public Double[] jsFunction_locateProcessInstances() throws Exception {
		return super.jsFunction_locateProcessInstances();
	}
}
