/*
 * Gives scripts access to a running process instance, with instance lookup, database iterators,
 * field-name mapping and internal context all resolved through server-side services. Each
 * jsFunction_ method passes straight to the superclass, except jsFunction_makeChoice. After the
 * inherited choice logic runs on the inherited procInst, that method gathers the instance's
 * pending notifications, enactments and SQ notifications. It then hands them to every
 * TriggerFiredListener held in the inherited lstnrs collection. So procInst must be set, for
 * example through jsFunction_setProcInst, and must be a ProcessInstanceER before a choice is made.
 */
package com.belnonex.iflow.serveree.impl.jsextension;

import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.CriteriaStruct;
import com.belnonex.iflow.dbadapter.dataobjects.OrderByStruct;
import com.belnonex.iflow.server.dataobjects.TWFElementTypeEnum;
import com.belnonex.iflow.server.dataobjects.TWFFilter;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstanceObject;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.server.intf.TWFElementIterator;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.impl.serverimpl.ElementIteratorImpl;
import com.belnonex.iflow.serveree.impl.serverimpl.IdlEnumToDBFieldName;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.util.Iterator;
import java.util.Vector;

public class JSProcessInstanceObjectEE extends JSProcessInstanceObject {

	/**
	 * One static logger is shared by all instances of this class; every message here is written at
	 * level 2.
	 */
	private static DebugLog dLog = new DebugLog("JSProcessInstanceObjectEE");

	/**
	 * Constructor.
	 */
	public JSProcessInstanceObjectEE() {
		dLog.prn(2,"JSProcessInstanceObjectEE(): Inside Constructor");
	}
	
	public String getClassName() {
		return "JSProcessInstanceObjectEE";
	}
	
	/**
	 * Any exception from the lookup, including a ServerOperationFailed, is wrapped in a new
	 * ServerOperationFailed with code 10409 and the id as text, so callers only ever see that
	 * code. Both the wrapper and the cause are logged before it is thrown.
	 */
	protected BaseProcessInstanceIntf locateProcessInstance(long processInstanceId ) throws ServerOperationFailed {
		dLog.prn(2,"locateProcessInstance("+processInstanceId+"): Started");
		
		try {
			dLog.prn(2,"locateProcessInstance(): Completed");
			return LookupService.getProcessInstance(processInstanceId);
		} catch(Exception e) {
			ServerOperationFailed sof = new com.belnonex.iflow.common.exceptions.ServerOperationFailed(10409,e,Long.toString(processInstanceId));
			dLog.prnEx(sof,"locateProcessInstance(): ");
			dLog.prnEx(e,"locateProcessInstance(): ");
			throw sof;
		}
	}
	
	/**
	 * Builds a new iterator from the given query parts on each call and keeps no reference to it.
	 */
	protected TWFElementIterator getElementIterator(String dbObjects, CriteriaStruct[] dbSelect,String[] dbProject, OrderByStruct[] dbOrderBy, TWFFilter filter) throws ServerOperationFailed {
		return new ElementIteratorImpl(dbObjects, dbSelect, dbProject, dbOrderBy, filter);
	}
	
	protected String getServerInternalContext(String someName) throws ServerOperationFailed {
		return ActiveUsers.getServerInternalContext(someName);
	}
	
	protected String getFieldName(TWFElementTypeEnum elementTypeEnum, int fieldEnum) throws ServerOperationFailed {
		return IdlEnumToDBFieldName.getFieldName(elementTypeEnum, fieldEnum);
	}
	//******************** API Directed Public Methods ************************************************************

	public Double jsFunction_getProcInstId() {
		return super.jsFunction_getProcInstId();
	}
	public void jsFunction_setProcInst(String inst) throws Exception {
		super.jsFunction_setProcInst(inst);
	}

	public void jsFunction_makeChoice(Double actDefId, String actTag) throws Exception {
		dLog.prn(2,"jsFunction_makeChoice("+actDefId+", "+actTag+"): Started");
		// The superclass choice runs first, so the events read below are the ones that choice
		// queued on the instance.
		super.jsFunction_makeChoice(actDefId, actTag);
		// Throws ClassCastException if procInst is not a ProcessInstanceER, after the choice has
		// already been applied.
		ProcessInstanceER pi = (ProcessInstanceER)procInst;
		// Passes null for the third event vector.
		updateEventVector(pi.getNotificationsToPost(), pi.getEnactmentsToPost(), null, pi.getSQNotificationsToPost());
		dLog.prn(2,"jsFunction_makeChoice(): Completed");
	}
	
	/**
	 * Each listener gets the same vector references, in the collection's iteration order; with no
	 * listeners nothing is forwarded. Every element must be a TriggerFiredListener or the cast
	 * fails.
	 */
	private void updateEventVector(Vector ntfx, Vector enact, Vector vme, Vector sqntfx) {
		if (lstnrs.size() > 0) {
			for (Iterator itr=lstnrs.iterator(); itr.hasNext(); ) {
				((TriggerFiredListener)itr.next()).updateEventVector(ntfx, enact, vme, sqntfx);
			}
		}		
	}

	public void jsFunction_setUdaValueWithXPath(String uda, String value, String xpath) throws Exception {

		super.jsFunction_setUdaValueWithXPath(uda, value, xpath);
	}

	public void jsFunction_setUdaValue(String uda, Object val) throws Exception {
		super.jsFunction_setUdaValue(uda, val);
	}

	public Object jsFunction_getUdaValue(String uda) throws Exception {
		return super.jsFunction_getUdaValue(uda);
	}
	
}
