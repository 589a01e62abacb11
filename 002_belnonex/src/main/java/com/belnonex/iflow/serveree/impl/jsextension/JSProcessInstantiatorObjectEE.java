/*
 * Lets scripts start new process instances of a chosen process definition, with lookup done
 * through the server's lookup service. locateProcessDefinition fetches the definition by numeric
 * id. startProcessWithData starts an instance with attribute, UDA and attachment data under the
 * "iflowTrigger" internal context. It then forwards the events queued by the definition and then
 * by the new instance to every TriggerFiredListener in the inherited lstnrs collection. The
 * script-facing methods only delegate to the superclass, which decides when these hooks are
 * called.
 */
package com.belnonex.iflow.serveree.impl.jsextension;

import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.jsextension.JSProcessInstantiatorObject;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;
import com.belnonex.iflow.serveree.impl.serverimpl.ActiveUsers;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;
import com.belnonex.iflow.serveree.intf.ProcessInstanceER;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

public class JSProcessInstantiatorObjectEE extends JSProcessInstantiatorObject {
	
	
	public JSProcessInstantiatorObjectEE() {
		super();
		dLog.prn(2,"JSProcessInstantiatorObjectEE(): Inside Constructor");
	}

	public String getClassName() {
		return "JSProcessInstantiatorObjectEE";
	}
	
	/**
	 * A ServerOperationFailed from the lookup is rethrown unchanged. Any other exception is
	 * wrapped with code 10410 and the id as text. The wrapper is logged in both cases, even when
	 * the original is the one thrown.
	 */
	protected BaseProcessDefinitionIntf locateProcessDefinition(long procDefId) throws ServerOperationFailed {
		dLog.prn(2,"locateProcessDefinition("+procDefId+"): Started");

		try {
			dLog.prn(2,"locateProcessDefinition(): Completed");
			return LookupService.getProcessDefinition(procDefId);
		} catch(Exception e) {
			ServerOperationFailed sof = new com.belnonex.iflow.common.exceptions.ServerOperationFailed(10410,e,String.valueOf(procDefId));
			dLog.prnEx(sof,"locateProcessInstance(): ");
			if (e instanceof ServerOperationFailed) {
				throw (ServerOperationFailed)e;
			}
			throw sof;
		}

	}

	/**
	 * The new instance is started with the given instance attributes, UDA values and attachments
	 * under the internal context registered for "iflowTrigger".
	 */
	protected BaseProcessInstanceIntf startProcessWithData(BaseProcessDefinitionIntf pDef, ProcessInstanceAVLElement[] piavl, NameValueStruct[] udaAvl, NameValueStruct[] attachments) throws RemoteException, ServerOperationFailed {
		dLog.prn(2,"startProcessWithData()- procDef is: "+pDef+" Started");
		dLog.prn(2,"startProcessWithData() - ServerEnvServices.au is: - romoved AE code !!!!! -");
		
		dLog.prn(2,"startProcessWithData() - ServerEnvServices.au.getServerInternalContext is:"+ActiveUsers.getServerInternalContext("iflowTrigger"));
		
		// The returned instance must be a ProcessInstanceER, or a ClassCastException is thrown
		// after the process has already started.
		ProcessInstanceER pi = (ProcessInstanceER)pDef.startNewProcessWithData(piavl, udaAvl, attachments, ActiveUsers.getServerInternalContext("iflowTrigger"));
		// pDef itself must be a ProcessDefinitionER for its queued events to be read.
		ProcessDefinitionER pd = (ProcessDefinitionER)pDef;
		// The definition's events are sent before the instance's.
		updateEventVector(pd.getNotificationsToPost(), pd.getEnactmentsToPost(), null, pd.getSQNotificationsToPost());
		// The third vector is null for both calls.
		updateEventVector(pi.getNotificationsToPost(), pi.getEnactmentsToPost(), null, pi.getSQNotificationsToPost());
		dLog.prn(2,"startProcessWithData(): Completed");
		return pi;
	}

//*****************************************************************************************************************
	// API-directed methods
	
	public void jsConstructor(Double pdId) throws Exception {
		super.jsConstructor(pdId);

	}

	public Double jsFunction_getProcDefId() {
		return super.jsFunction_getProcDefId();
	}

	public void jsFunction_setProcDef(String pdId) throws Exception {
		super.jsFunction_setProcDef(pdId);
	}

	public void jsFunction_startNewProcess( ) throws Exception {

		super.jsFunction_startNewProcess();

	}
	/**
	 * Sends the given vectors to each registered listener in iteration order. With an empty
	 * collection nothing is sent, and every element must be a TriggerFiredListener.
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
	/**
	 * Unlike the process-instance object, this variant takes the value as a String and returns UDA
	 * values as Strings.
	 */
	public void jsFunction_setUdaValue(String name, String value) throws Exception {
		super.jsFunction_setUdaValue(name, value);
	}

	public String jsFunction_getUdaValue(String uda) throws Exception {
		return super.jsFunction_getUdaValue(uda);
	}

}
