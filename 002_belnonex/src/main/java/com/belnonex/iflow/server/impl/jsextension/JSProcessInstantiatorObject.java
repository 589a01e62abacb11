/*
 * Lets a Rhino script choose a process definition, stage values for its user data attributes
 * (UDAs) and start a process instance with them. Call jsFunction_setProcDef first: it loads the
 * definition into procDefStruct and resets cached maps and staged values, and every UDA lookup
 * reads procDefStruct. Script property access (get/put) and the setter functions stage string
 * values in udaValues, keyed by UDA name. Property names are resolved through two lazily built
 * maps: one keyed by UDA id, one keyed by old-style sanitized names. jsFunction_startNewProcess
 * turns the staged values into NameValueStruct records, calls startProcessWithData and notifies
 * TriggerFiredListeners.
 */
package com.belnonex.iflow.server.impl.jsextension;

import com.belnonex.iflow.common.DOMUtils;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.UdaNameSanitizer;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.common.internal.XMLConversions;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.server.dataobjects.ProcessInstanceAVLElement;
import com.belnonex.iflow.server.impl.metamodel.CompensateJavaActions;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredEvent;
import com.belnonex.iflow.server.impl.serverimpl.TriggerFiredListener;
import com.belnonex.iflow.server.intf.BaseProcessDefinitionIntf;
import com.belnonex.iflow.server.intf.BaseProcessInstanceIntf;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class JSProcessInstantiatorObject extends ScriptableObject
{
    /**
     * Reading this property returns the object itself, so a script can reach it as uda.name as
     * well as name; put never treats it as a UDA.
     */
    private static String UDA_PROPERTY_NAME ="uda";

	/**
	 * Debug logger for this class
	 */
	protected DebugLog dLog = new DebugLog("JSProcessInstantiatorObject");

	/**
	 * TriggerFiredListener instances, notified in insertion order after each successful process
	 * start.
	 */
	protected ArrayList lstnrs =  new ArrayList();

	BaseProcessDefinitionIntf procDef =null;
	/**
	 * Stays -1 until jsFunction_setProcDef parses a real id.
	 */
	long procDefId = -1;
	ProcessDefinitionStruct procDefStruct =null;
	/**
	 * Staged UDA values keyed by UDA name, as strings; these are the values sent to
	 * startNewProcess, not the definition's defaults.
	 */
	Hashtable udaValues=new Hashtable();

	// Maps UDA ids to UDA names; built lazily from the process definition.
	Map udaNameMappings = null;

	// Maps names sanitized by the old logic to UDA names; built lazily.
	Map oldUdaNameMappings = null;

    public JSProcessInstantiatorObject()
    {
        dLog.prn(2,"JSProcessInstantiatorObject(): Inside Constructor");
    }

    /**
     * The procDefId argument is ignored; only the logger is recreated, so the definition must
     * still be set with setProcDef.
     */
    public void jsConstructor(Double procDefId) throws Exception
    {
    	dLog = new DebugLog("JSProcessInstantiatorObject");
    }

	public Double jsFunction_getProcDefId()
	{
		// Converted through the decimal string of the long; returns -1.0 before setProcDef.
		return new Double(Long.toString(procDefId));
	}

    public void jsFunction_setProcDef(String pdId) throws Exception
    {
		dLog.prn(2,"jsFunction_setProcDef("+pdId+"): Started");

		dLog = new DebugLog("JSProcessInstantiatorObject:"+pdId+":");

		// Long.parseLong throws NumberFormatException for a non-numeric id, before any state has
		// changed.
		procDefId = Long.parseLong(pdId);
		procDef = locateProcessDefinition(procDefId);

		// locateProcessDefinition returns null in this class, so this line needs an override of it
		// to succeed.
		procDefStruct = procDef.getAllDetails();

		// Clearing both maps makes the next isValidUda rebuild them from the new definition
		// instead of resolving names against the old one.
		udaNameMappings = null;
		oldUdaNameMappings = null;

		//reset the udaValues incase the user sets it pointing to another pd.
		udaValues.clear();

		dLog.prn(2,"jsFunction_setProcDef(): Completed");
	}


    public void jsFunction_startNewProcess() throws Exception
	{
		dLog.prn(2,"jsFunction_startNewProcess(): Started");

		long piId = -1;
		try
		{
			// The API uses AVL elements for Uda Values and Attachments.
			// We are not using attachments now.
			ProcessInstanceAVLElement [] piavl = new ProcessInstanceAVLElement[0];
			NameValueStruct [] attachments = new NameValueStruct[0];


			// Each staged key must be a UDA name in the current definition; otherwise getUdaId,
			// getUdaType and the other lookups throw 19503, and the catch block below rolls back.
			NameValueStruct[] udaAvl = new NameValueStruct[udaValues.size()];

			Enumeration sElements = udaValues.keys();
			int index = 0;
			while (sElements.hasMoreElements())
			{
				udaAvl[index] = new NameValueStruct();
				String key = (String)sElements.nextElement();
				udaAvl[index].name = key;
				udaAvl[index].id = getUdaId(key);
				udaAvl[index].ve.value = (String)udaValues.get(key);
				udaAvl[index].ve.type = getUdaType(key);
				udaAvl[index].attribute = getUdaAttribute(key);
				udaAvl[index].setXMLSchema(getXMLSchema(key));

				index++;
			}

			// startProcessWithData returns null in this class, so starting a process needs an
			// override of it.
			BaseProcessInstanceIntf pi = startProcessWithData(procDef,piavl,udaAvl, attachments);

			piId = pi.getTWFElementId();
			// Listeners run inside the try, so an exception from a listener also triggers the
			// rollback and is rethrown.
			fireTriggerFiredEvent(pi.getTWFElementId());
		}
		catch(Exception e)
		{
			try
			{
				// Compensating Java actions are rolled back on any failure. A failure of the
				// rollback itself is only logged as 18117, and the original exception is the one
				// rethrown.
				CompensateJavaActions cja = CompensateJavaActions.getInstance();
				cja.rollback();
			}
			catch(Exception ex)
			{
				ServerOperationFailed sof = new ServerOperationFailed(18117, ex);
				dLog.prnEx(sof,"jsFunction_startNewProcess(): ");
			}


			dLog.prn(0,"Failed to start a new process.");
			dLog.prnEx(e,"jsFunction_startNewProcess(): ");
			throw e;
		}

		dLog.prn(2,"jsFunction_startNewProcess(): Completed");
	}


	public void jsFunction_setUdaValueWithXPath(String udaName, String value, String udaXPath) throws Exception
	{
		dLog.prn(2,"jsFunction_setUdaValueWithXPath(Name: "+udaName+", Value: "+value+", udaXPath: "+udaXPath+"): Started");

		// The name is turned into an id and then mapped back to a name, so this reads the value
		// already staged for this UDA; an unknown name throws here.
		String actValue = getUdaValue(getUdaId(udaName));

		// XML UDA without a value set yet: start from the definition's value
		if(11 == getUdaType(udaName) && actValue == null)
		{
			int length = procDefStruct.dataset.elements.length;

			// Falls back to the definition's value when nothing has been staged yet, so the XPath
			// edit applies to the default document.
			for(int i=0;i<length;i++)
			{
				if(udaName.equals(procDefStruct.dataset.elements[i].name))
				{
					actValue = procDefStruct.dataset.elements[i].value;
					break;
				}
			}
		}

		/*Get the document representation of the actual value. */
		Document docValue = DOMUtils.convertStringToDocument(actValue,false,true);

		// The node type is read from the original string, not from docValue, so the XPath must
		// already resolve in the current value.
		int type = XMLConversions.getNodeType(actValue,udaXPath);
		// Attribute and text nodes get the value set directly;
		// other nodes get the value parsed and set as a substructure.
		if(type == Node.ATTRIBUTE_NODE || type == Node.TEXT_NODE)
		{
			docValue = XMLConversions.setElementValue(docValue, udaXPath, value);
		}
		else
		{
			docValue=XMLConversions.setSubstructureInDocument(docValue, udaXPath,DOMUtils.convertStringToDom(value, false, true));

		}

		//The udaValues should contain the new value in string format.
		udaValues.put(udaName,DOMUtils.convertDomToString(docValue));
		dLog.prn(2,"jsFunction_setUdaValueWithXPath(): Completed");

	}

	public void jsFunction_setUdaValue(String udaName, String value) throws Exception
	{
		    dLog.prn(2,"jsFunction_setUdaValue(Name: "+udaName+", Value: "+value+"): Started");
		    // getUdaType runs before the put, so an unknown name throws 19503 and nothing is
		    // stored. Type 9 values are normalised by Utils.getTimeForDateType; other types are
		    // stored unchanged.
		    String actValue = value.toString();
		    if(getUdaType(udaName) == 9)
	 		{
		    	actValue = Utils.getTimeForDateType(value.toString());
			}
		    udaValues.put(udaName,actValue);
		    dLog.prn(2,"jsFunction_setUdaValue(): Completed");
  	}

	public String jsFunction_getUdaValue(String udaName) throws Exception
	{
	    dLog.prn(2,"jsFunction_getUdaValue(Name:"+udaName+")");
		// Returns only staged values; a UDA that was never set returns null even if the definition
		// has a value for it.
		return (String)udaValues.get(udaName);
     }

    public String getClassName()
    {
        return null;
    }

    /**
     * The id is looked up in the id map first and then in the old-sanitized map. isValidUda throws
     * when neither has it, so the result is null only when nothing is staged for that UDA.
     */
    private String getUdaValue(String udaId) throws ServerOperationFailed
    {
    	String val = null;
		if ( isValidUda(udaId) )
		{
			String unSanitizedUdaName = null;
			if ( udaNameMappings.containsKey(udaId) )
			{
				unSanitizedUdaName = (String)udaNameMappings.get(udaId);
			}
			else if ( oldUdaNameMappings.containsKey(udaId) )
			{
				unSanitizedUdaName = (String)oldUdaNameMappings.get(udaId);
			}

			val = (String)udaValues.get(unSanitizedUdaName);
		}
    	return val;
    }

    /**
     * Any name other than "uda" is first tried as a UDA id. An unknown id makes isValidUda throw,
     * and that is logged. Unknown ids and UDAs with no staged value fall through to the ordinary
     * Rhino property lookup.
     */
    public Object get(String udaId, Scriptable start)
    {
		dLog.prn(2,"get(udaid="+udaId+"): Started");

		Object val = null;
		if ( udaId.equals(UDA_PROPERTY_NAME) )
		{
			// should return the object itself
			val = this;
		}
		else if (procDef != null)
		{
			try
			{
				val = getUdaValue(udaId);
			}
			catch(Exception e)
			{
				if(DebugLog.TRACE_INF)
					dLog.prn(2,"Failed to get value for attribute : "+udaId);

				dLog.prnEx(e,"get(): ");
			}
		}

		if(val != null)
		{
			dLog.prn(2,"get(): Completed");
			return val;
		}

		dLog.prn(2,"get(): Completed");
		return super.get(udaId,start);
    }

    public void put(String udaId, Scriptable start, Object value)
    {
		dLog.prn(2,"put(name="+udaId+",value="+value+"): Started");

		// The conversion runs before any check, so a null value throws NullPointerException for
		// every property name.
		String actValue = value.toString();
		boolean success = false;

		// Before setProcDef, or for "uda", the value is stored as a plain Rhino property.
		if (!udaId.equals(UDA_PROPERTY_NAME) && procDef != null)
		{
			try
			{
				if ( isValidUda(udaId) )
				{
					dLog.prn(2,udaId+" is a valid uda.");

 					String unSanitizedUdaName = null;
					if ( udaNameMappings.containsKey(udaId) )
					{
						unSanitizedUdaName = (String)udaNameMappings.get(udaId);
					}
					else if ( oldUdaNameMappings.containsKey(udaId) )
					{
						unSanitizedUdaName = (String)oldUdaNameMappings.get(udaId);
					}

					// The date check uses the resolved UDA name, because types are looked up by
					// name and not by id.
					if( getUdaType(unSanitizedUdaName) == 9 )
					{
						actValue = Utils.getTimeForDateType(value.toString());
					}


					udaValues.put(unSanitizedUdaName,actValue);

					success = true;
				}
			}
			catch (Exception e)
			{
				if(DebugLog.TRACE_INF)
				{
					dLog.prn(2,"Failed to set value for attribute : "+udaId
						+" value : "+actValue);
					dLog.prnEx(e,"put():");
				}
			}
		}

		// Unknown ids are stored as ordinary script properties instead of failing, since the
		// exception above only gets logged.
		if(!success)
		{
			super.put(udaId, start, value);
		}
		dLog.prn(2,"put(): Completed");
    }

	protected BaseProcessDefinitionIntf locateProcessDefinition(long procDefId) throws ServerOperationFailed
	{
		return null;
	}

  	protected BaseProcessInstanceIntf startProcessWithData(BaseProcessDefinitionIntf pDef,
			ProcessInstanceAVLElement[] piavl,
			NameValueStruct[] udaAvl, NameValueStruct[] attachments) throws RemoteException,ServerOperationFailed
  	{
  		return null;
  	}

    /**
     * Linear search by exact name. The -1 default is never returned, because an unmatched name
     * throws 19503 with the name and the definition label as parameters.
     */
    private int getUdaType(String udaName) throws ServerOperationFailed
    {
		boolean exists=false;
		int type=-1;

		int length = procDefStruct.dataset.elements.length;
		for(int index = 0; index < length; index++)
		{
			String name = procDefStruct.dataset.elements[index].name;

			if(name.equals(udaName))
			{
				exists=true;
				type = procDefStruct.dataset.elements[index].type;
				break;
			}
		}
		if(!exists)
		{
			ServerOperationFailed sof =new ServerOperationFailed(19503);
			sof.setParam(0,udaName);
			sof.setParam(1,procDefStruct.label);

			dLog.prnEx(sof,"getUdaType(): ");

			throw sof;
		}

		return type;
	}

    /**
     * The result can be null if the matching element has no schema; only an unknown name throws.
     */
    private String getXMLSchema(String udaName) throws ServerOperationFailed
    {
		boolean exists=false;
		String schema=null;

		int length = procDefStruct.dataset.elements.length;
		for(int index = 0; index < length; index++)
		{
			String name = procDefStruct.dataset.elements[index].name;

			if(name.equals(udaName))
			{
				exists=true;
				schema = procDefStruct.dataset.elements[index].getXMLSchema();
				break;
			}
		}
		if(!exists)
		{
			ServerOperationFailed sof =new ServerOperationFailed(19503);
			sof.setParam(0,udaName);
			sof.setParam(1,procDefStruct.label);

			dLog.prnEx(sof,"getXMLSchema(): ");

			throw sof;
		}

		return schema;
	}

    // Get a UDA Id from the name
    private String getUdaId(String udaName) throws ServerOperationFailed
    {
    	String id = null;

		int length = procDefStruct.dataset.elements.length;
		for(int index = 0; index < length; index++)
		{
			String name = procDefStruct.dataset.elements[index].name;

			if(name.equals(udaName))
			{
				id = procDefStruct.dataset.elements[index].id;
				break;
			}
		}
		if(id == null)
		{
			ServerOperationFailed sof =new ServerOperationFailed(19503);
			sof.setParam(0,udaName);
			sof.setParam(1,procDefStruct.label);

			dLog.prnEx(sof,"getUdaId(): ");

			throw sof;
		}

		return id;
    }

    private long getUdaAttribute(String udaName) throws ServerOperationFailed
	{
		boolean exists=false;
		long attribute=-1;

		for(int i=0; i < procDefStruct.dataset.elements.length; i++)
		{
			String name = new String(procDefStruct.dataset.elements[i].name);

			if(name.equals(udaName))
			{
				exists=true;
				attribute = procDefStruct.dataset.elements[i].attribute;
				break;
			}
		}
		if(!exists)
		{
			ServerOperationFailed sof =new ServerOperationFailed(19503);
			sof.setParam(0,udaName);
			sof.setParam(1,procDefStruct.label);

			dLog.prnEx(sof,"getUdaAttribute(): ");

			throw sof;
		}

		return attribute;
	}

    /**
     * If two elements share an id, the later element's name is kept.
     */
    private HashMap getUdaNameMappings(ProcessDefinitionStruct procDefStruct)
    {
    	HashMap udaLs = new HashMap();

		for(int i=0; i < procDefStruct.dataset.elements.length; i++)
		{
			udaLs.put(procDefStruct.dataset.elements[i].id,procDefStruct.dataset.elements[i].name);
		}
		return udaLs;
    }

    /**
     * Builds both lookup maps on first use after setProcDef. It returns true or throws, never
     * false; in the exception the id is parameter 0 and the definition label is parameter 1.
     */
    private boolean isValidUda(String udaId) throws ServerOperationFailed
    {
		boolean exists=false;

		if ( udaNameMappings == null )
		{
			udaNameMappings = getUdaNameMappings(procDefStruct);
		}
		if ( oldUdaNameMappings == null )
		{
			oldUdaNameMappings = getUdaNameMappings_old(procDefStruct);
		}

		if ( udaNameMappings.containsKey(udaId) )
		{
			exists=true;
		}
		else if ( oldUdaNameMappings.containsKey(udaId) )
		{
			exists=true;
		}
		if(!exists)
		{
			ServerOperationFailed sof =new ServerOperationFailed(19503,udaId);
			sof.setParam(1,procDefStruct.label);

			dLog.prnEx(sof,"isValidUda(): ");

			throw sof;
		}

		return exists;
	}

    private HashMap getUdaNameMappings_old(ProcessDefinitionStruct procDefStruct)
    {
       	// The array is sized from the field and filled from the parameter; at its only call site
       	// both refer to the same definition.
       	String[] unSanitizedNames = new String[this.procDefStruct.dataset.elements.length];
		for(int i=0; i < this.procDefStruct.dataset.elements.length; i++)
		{
			unSanitizedNames[i] = new String(procDefStruct.dataset.elements[i].name);
		}
		return UdaNameSanitizer.getReverseLookup_old(unSanitizedNames);
    }

	public void addTriggerFiredListener(TriggerFiredListener lstnr)
	{
		if(lstnr != null)
		{
			lstnrs.add(lstnr);
		}
	}
	public void removeTriggerFiredListener(TriggerFiredListener lstnr)
	{
		if(lstnr != null)
		{
			lstnrs.remove(lstnr);
		}
	}
	/**
	 * Listeners are called synchronously; an exception from one skips the rest and propagates to
	 * jsFunction_startNewProcess.
	 */
	private void fireTriggerFiredEvent(long procInstId)
	{
		if(lstnrs.size() > 0)
		{
			TriggerFiredEvent evt = new TriggerFiredEvent(this,procInstId);

			Iterator itr = lstnrs.iterator();
			while(itr.hasNext())
			{
				((TriggerFiredListener)itr.next()).processStarted(evt);
			}
		}
	}
}
