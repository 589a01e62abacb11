package com.belnonex.iflow.serveree.impl.cache;

import com.belnonex.iflow.common.BaseSystemEnvironment;
import com.belnonex.iflow.common.DebugLog;
import com.belnonex.iflow.common.ObjectCacheHolder;
import com.belnonex.iflow.common.exceptions.DbOperationFailed;
import com.belnonex.iflow.common.exceptions.ServerOperationFailed;
import com.belnonex.iflow.commonee.LookupService;
import com.belnonex.iflow.dbadapter.dataobjects.ActivityDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.DbObjectTypeEnum;
import com.belnonex.iflow.dbadapter.dataobjects.NameValueStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessDefinitionStruct;
import com.belnonex.iflow.dbadapter.dataobjects.ProcessInstanceStruct;
import com.belnonex.iflow.dbadapter.dataobjects.TriggerDefinitionStruct;
import com.belnonex.iflow.dbadapter.intf.DbService;
import com.belnonex.iflow.server.dataobjects.NotificationClassEnum;
import com.belnonex.iflow.server.dataobjects.NotificationTypeEnum;
import com.belnonex.iflow.server.impl.common.NameValueSet;
import com.belnonex.iflow.server.impl.notificationimpl.NotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.PDNotificationData;
import com.belnonex.iflow.server.impl.notificationimpl.SQNotificationData;
import com.belnonex.iflow.serveree.impl.common.DataSetValues;
import com.belnonex.iflow.serveree.intf.ProcessDefinitionER;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ObjectCache
{
	private static DebugLog dLog = new DebugLog("ObjectCache");
	
   /**
    * Cache to store all Trigger Definition objects. 
    */
   private static Hashtable appToTrigerDefs = new Hashtable();

   /**
    * Cache to store all Process Instance objects. 
    */
   private static Hashtable piStructTable = new Hashtable();

   /**
    * Cache to store all Process Definition objects. 
    */
   private static Hashtable pdStructTable = new Hashtable();

   /**
    * Maximum number of Process Instance/Definition objects that can be stored in
    * the cache.
    */
   private static final int MAX_NUMBER_OF_STRUCT = 1000;
   /**
    * If the Process Instance/Definition objects exits the limit then the cache will be 
    * cleared up to this minimum limit of objects.
    */
   private static final int MIN_NUMBER_OF_STRUCT = 800;

   /**
    * Use to synchronize Process Instance.
    */
   private static final Boolean bPInsSync = new Boolean(false);
   
   /**
    * Use to synchronize Process Definition.
    */
   private static final Boolean bPDefSync = new Boolean(false);
   
   /**
    * Buffer to store email notifications. 
    */
   private static Vector emailMessages = new Vector();
   
   private static Boolean lockForAnalytics = new Boolean(true);
   
    

    /**
     * Resets the local Process Instance/Definition caches and the email
     * notification buffer.
     */
    public static void initalize()
    {
        // Only the instance and definition tables and the email buffer are replaced; the trigger
        // cache keeps its contents.
        piStructTable = new Hashtable();
        pdStructTable = new Hashtable();
        emailMessages = new Vector();
    }

    /**
     * This method returns the byte[] object associated with the object type and id.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return byte[] The byte[] object associated with type and id.  
     *         It returns null if no value found in the database.
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static byte[] getCachedObject(
        CachedObjectTypeEnum objectType,
        long id)
        throws ServerOperationFailed
    {
        dLog.prn(2, "getCachedObject(" + objectType.toString() + ", " + id + ")");
        
        DbService dbs = null;
        byte[] bytes = null;
        try
        {
            dbs = LookupService.getDbService();
            bytes = dbs.getCachedValue(objectType.toString(), id);            
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11010,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "getCachedObject(): ");
            throw sof;
        }
        finally
        {
            // Released in finally so the connection goes back on both success and failure.
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }
        return bytes;
    }

    /**
     * Update the byte[] object associated with the object type and id in the
     * database.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return none 
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static void updateCachedObject(
        CachedObjectTypeEnum objectType,
        long id,
        byte[] value)
        throws ServerOperationFailed
    {
        dLog.prn(2, "updateCachedObject(" + objectType.toString() + ", " + id + ")");
            
        DbService dbs = null;
        try
        {
            dbs = LookupService.getDbService();
            dbs.updateCachedValue(objectType.toString(), id, value);
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11016,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "updateCachedObject(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors( dbs );
            dbs = null;
        }
    }
    
    /**
     * Add byte[] object of active user in the database.
     * 
     * @param id The indentifier of the object.
     * @param value The cached object type.
     * @param serverName The name of the server. ex : xxxx.xxx.xx
     * @param tenantId The tenant Id. 
     * 
     * @return none 
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    protected static void addActiveUser(
        long id,
        byte[] value,
        String serverName,
        long tenantId)
        throws ServerOperationFailed
    {
        dLog.prn(2, "addActiveUser(" + id + ")");
            
        DbService dbs = null;
        try
        {
            dbs = LookupService.getDbService();
            dbs.createActiveUser(id, value, serverName, tenantId);
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11016,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "addActiveUser(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors( dbs );
            dbs = null;
        }
    }

    /**
     * Get the Process Instance / process Definition objects from the Cache table requested by the 
     * user and convert byte header to related objects.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return object The Process Instance / process Definition objects associated with type 
     *                and id or null.  
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static Object getCachedStruct(
        String objectType,
        long id,
        DbService dbs )
        throws ServerOperationFailed
    {
        dLog.prn(2, "getCachedStruct(" + objectType.toString() + ", " + id + ")");

        //byte array of DB
        byte[] value;
        try
        {
            // Uses the caller's connection and does not release it; the caller owns dbs. Returns
            // null when there is no row for this type and id.
            value = dbs.getCachedValue(objectType, id);
            if ( value == null )
            {
            	return null;
            }
            return convertBytesToObject( value );            
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11010,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "getCachedStruct(): ");
            throw sof;
        }
    }

    /**
     * Deletes the byte[] object associated with the object type and id from the
     * database.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return none
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static void deleteCachedObject(CachedObjectTypeEnum objectType, long id)
        throws ServerOperationFailed
    {
        dLog.prn(2, "deleteCachedObject(" + objectType.toString() + ", " + id + ")");

        DbService dbs = null;
        try
        {
            dbs = LookupService.getDbService();
            dbs.deleteCachedValue(objectType.toString(), id);
            // Also drops the local copy, so getProcessInstance and getProcessDefinition cannot
            // serve an entry whose row is gone. removeCachedObject below leaves the local tables
            // untouched.
            if (BaseSystemEnvironment.vObjectCacheEnabled)
            {
            	//Remove the older objects from the cache
                if (objectType.toString().equals(CachedObjectTypeEnum.ProcInstAccess.toString()))
                	piStructTable.remove(new Long(id));
                if (objectType.toString().equals(CachedObjectTypeEnum.ProcDefAccess.toString()))
                	pdStructTable.remove(new Long(id));
            }
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11017,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "deleteCachedObject(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }
    }

     /**
     * Remove the byte[] object associated with the object type and id from the
     * database.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return none
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static void removeCachedObject(CachedObjectTypeEnum objectType, long id)
        throws ServerOperationFailed
    {
        dLog.prn(2, "removeCachedObject(" + objectType.toString() + "," + id + ")");

        DbService dbs = null;
        try
        {
            dbs = LookupService.getDbService();
            dbs.removeCachedValue(objectType.toString(), id);
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11017,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "removeCachedObject(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }
    }

    /**
     * This method returns all byte[] objects assocaiated with the object type.
     * 
     * @param objectType The cached object type.
     * 
     * @return all objects assocaiated with the object type.
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static Hashtable getAllCachedObjects(
    		CachedObjectTypeEnum objectType,
    		long tenantId)
        throws ServerOperationFailed
    {
        dLog.prn(2, "getAllCachedObjects(" + objectType.toString() + ")");
        
        DbService dbs = null;
        Hashtable ht = null;
        try
        {
            dbs = LookupService.getDbService();
            ht = dbs.getAllCachedValue(objectType.toString(), tenantId);            
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11010,
                    e);
            dLog.prnEx (sof, "getAllCachedObjects(): ");
            throw sof;
        }
        finally
        {
            LookupService.releaseConnectionLogErrors(dbs);
            dbs = null;
        }
        return ht;
    }

    /**
     * Get the processInstance information requested by the user
     * the process Instance will be cached to improve performance
     * @param piId Id of the process instance
     * @return ProcessInstanceStruct containing process instance information
     * @throws ServerOperationFailed
     */
    public static ProcessInstanceStruct getProcessInstance(long piId, DbService dbs) 
                                    throws ServerOperationFailed
    {
        dLog.prn(2, "getProcessInstance(" + piId + ")");
        
        ProcessInstanceStruct tmpPi = null;
		int seq = -1;
		
        try
        {
            // Lookup order is local table, then OBJECT_CACHE row, then process instance table;
            // each step runs only if the one before gave nothing.
            if (BaseSystemEnvironment.vObjectCacheEnabled) {
                ObjectCacheHolder hldr = (ObjectCacheHolder)piStructTable.get(new Long (piId));
                if (hldr != null)
                {
                	tmpPi = hldr.getProcInstStruct();
                	if (tmpPi != null) {
            			// A local copy is served only while its sequenceId matches the row's
            			// current sequence. Any mismatch discards it and falls through to the
            			// OBJECT_CACHE row, so a change made elsewhere is never hidden by this
            			// table.
            			seq = dbs.getSequence("processinstance",piId);
            			if ( seq != tmpPi.sequenceId) {
            				tmpPi = null;
            			}
                	}
                	else
                	{
                		if (DebugLog.TRACE_INF) {
                			dLog.prn("piId: "+piId+" Not found in Local cache But found holder.");
                		}
                	}
                }
                else
                {
            		if (DebugLog.TRACE_INF) {
            			dLog.prn("piId: "+piId + " Not found in Local cache.");
            		}
                }
            }
        
            if (tmpPi == null) {
            	// Retrieve the object from the OBJECT_CACHE table
            	tmpPi= (ProcessInstanceStruct)getCachedStruct(CachedObjectTypeEnum.ProcInstAccess.toString(), piId, dbs);
            	
                if (tmpPi != null && BaseSystemEnvironment.vObjectCacheEnabled)
                {
                	// Store it locally
                    if (piStructTable.size() >= MAX_NUMBER_OF_STRUCT)
                    	// Validate the table size
                    	reduceSize(piStructTable);
                    
                    try {
    	                // The table keeps a clone, so changes the caller makes to the returned
    	                // struct do not alter the cached entry. A failed clone is only logged; the
    	                // struct is still returned, just not kept locally.
    	                ProcessInstanceStruct clonePis = tmpPi.cloneStruct();
    	                ObjectCacheHolder hldr = new ObjectCacheHolder(clonePis, null);
    	                piStructTable.put(new Long(piId), hldr);
                    }
                    catch(Exception e)
                    {
                    	// Print the exception and continue
                    	dLog.prnEx(e, "getProcessInstance: Failed to clone Process Struct for piId: "+ piId + "; " + e.getMessage());
                    }
                }
            }
            // Last resort: read the process instance table and write the result back to
            // OBJECT_CACHE, and to the local table when enabled, so the next call finds it earlier
            // in the chain.
            if (tmpPi==null ) {
    	         // Retrieve the object from the DB
    	        tmpPi = dbs.getProcessInstance(piId);
            	updateCachedStruct(CachedObjectTypeEnum.ProcInstAccess.toString(), tmpPi.processInstanceId, tmpPi, dbs);
            }

            return tmpPi;            
        }
        catch (DbOperationFailed dof)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    10007,
                    dof);
            dLog.prnEx (sof, "getProcessInstance(): ");
            throw sof;
        }
    }
    
    
    /**
     * Generate SQNotications only 
     * 
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static SQNotificationData generateSQNtfxForPDUpdate(ProcessDefinitionStruct pds,
    		DbService dbs) throws ServerOperationFailed
    {
    	Vector ntfxs = new Vector();
		updateProcessDefinition(pds, dbs, ntfxs);
		// Relies on updateProcessDefinition adding exactly one notification. The vector is new, so
		// that notification is the first element.
		return (SQNotificationData)ntfxs.firstElement();
    }


    /**
     * Process definition will be updated in OBJECT_CACHE table and 
     * sequence Number will be updated for this definition
     * Also notifications will be generated
     * @param pds processdefinition to update
     * @return updated ProcessDefinitionStruct 
     * @throws ServerOperationFailed
     */
    public static ProcessDefinitionStruct updateProcessDefinition(
        ProcessDefinitionStruct pds,
        DbService dbs,
        Vector returnSQNotifs)
        throws ServerOperationFailed
    {
        dLog.prn(2, "updateProcessDefinition(" + pds.processDefinitionId + ")");
        
        try
        {
            dbs.updateProcessDefinition(pds);
            // Raised by one after the database write, so the struct and the notification both
            // carry the new number, for example 7 becomes 8. The row is then written with that
            // value, which getProcessDefinition compares against.
            pds.sequenceId++;

            SQNotificationData nd = new SQNotificationData();
            nd.eventType = NotificationTypeEnum.Modify.value();
			nd.eventClass = NotificationClassEnum.Any.value();
			nd.procDefId = pds.processDefinitionId;
			nd.sequenceId = pds.sequenceId;
			nd.applicationContainerId = pds.applicationContainerId;
			nd.tenantId = pds.tenantId;
			nd.objectType = NotificationClassEnum.ProcessDefinition.value();
			// The notification is added before the cache write. If updateCachedStruct throws, the
			// caller's vector already holds it.
			returnSQNotifs.add(nd);
            updateCachedStruct( CachedObjectTypeEnum.ProcDefAccess.toString(), pds.processDefinitionId, pds, dbs);
        }
        catch (DbOperationFailed dof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(
                10007,
                dof);
            dLog.prnEx (sof, "updateProcessDefinition: ");
            throw sof;
        }

        return (pds);
    }

    /**
     * Get the processdefinition information requested by user,
     * if available in this cache, object will be fetched from OBJECT_CACHE table
     * else from the Process definition table
     * @param pdId Id of the process definition
     * @return ProcessDefinitionStruct containing process definition information
     * @throws ServerOperationFailed
     */
    public static ProcessDefinitionStruct getProcessDefinition(long pdId, DbService dbs)
    		throws ServerOperationFailed
    {
        dLog.prn(2, "getProcessDefinition(" + pdId + ")");

        ProcessDefinitionStruct tmpPd = null;
        try
        {
            if (BaseSystemEnvironment.vObjectCacheEnabled) {
            ObjectCacheHolder hldr = (ObjectCacheHolder)pdStructTable.get(new Long (pdId));
            if (hldr != null)
            {
            	   tmpPd = hldr.getProcDefStruct();
            	   if (tmpPd != null)
                   {
                	   // Same rule as for process instances: a local copy is trusted only while
                	   // its sequenceId equals the current row sequence.
                	   int seq = dbs.getSequence("ProcessDefinition",pdId);
                	   if ( seq != tmpPd.sequenceId) {
                		   tmpPd = null;
                       }
                   }
            }
            }
        
            if (tmpPd == null)
            { 
            	// Retrieve the object from the OBJECT_CACHE table
            	tmpPd= (ProcessDefinitionStruct)getCachedStruct(CachedObjectTypeEnum.ProcDefAccess.toString(), pdId, dbs);

            	if (tmpPd != null && BaseSystemEnvironment.vObjectCacheEnabled)
                {
                	// Store it locally
                    if (pdStructTable.size() >= MAX_NUMBER_OF_STRUCT)
                    	// Validate the table size
                    	reduceSize(pdStructTable);
                    
                    try {
    	                ProcessDefinitionStruct clonePds = tmpPd.cloneStruct();
    	                ObjectCacheHolder hldr = new ObjectCacheHolder(null, clonePds);
    	                pdStructTable.put(new Long(pdId), hldr);
                    }
                    catch(Exception e)
                    {
                    	// No exception propagated to the caller
                    	dLog.prnEx(e, "getProcessDefinition Failed to clone Process Struct for pdId: "+ pdId + "; " + e.getMessage());
                    }
                }
            }
            if (tmpPd == null)
            {
    	         // Retrieve the object from the DB
    	         tmpPd= dbs.getProcessDefinition(pdId);
                 // Data set values are merged in before caching, so the OBJECT_CACHE row and the
                 // local copy already carry them.
                 loadDSV( tmpPd, dbs );
            	 updateCachedStruct(CachedObjectTypeEnum.ProcDefAccess.toString(), tmpPd.processDefinitionId, tmpPd, dbs);
            }
            return tmpPd;
        }
        catch (Exception dof)
        {
            ServerOperationFailed sof = new ServerOperationFailed(10007, dof);
            dLog.prnEx (sof, "getProcessDefinition(): ");
            throw sof;
        }
    }
    
    /**
     * Process State/filter(if applicable and filteable field has been updated) will be updated in Processinstance table
     * or Process Definition table
     * and the object is updated in OBJECT_CACHE table
     * Notifications will be generated
     * @param objectType enumeration PDR for ProcInst or PDR
     * @param id defInstid
     * @param value State of PI/PD filter of PD  
     * @return int SequenceID
     * @throws ServerOperationFailed
     */
    public static int updatePFState(DbObjectTypeEnum objectType, long id, int value,
    		Object obj, DbService dbs, Vector returnSQNotifs)
        throws ServerOperationFailed
    {
        dLog.prn(2, "updatePFState(" + objectType.toString() + ", " + id + ", " + value + ")");
        
        int newSequenceId = 0;
        int sequenceId = 0;
        try
        {
        	if (objectType.equals( DbObjectTypeEnum.ProcessDefinition))
        	{
        		ProcessDefinitionStruct pds = (ProcessDefinitionStruct)obj;
        		sequenceId = pds.sequenceId;
        		// The incremented value is used for the notification and the return value only;
        		// pds.sequenceId is left as it was. For example, 5 gives a notification and return
        		// of 6.
        		newSequenceId = sequenceId+1;
        		// The database update, the notification and the cache write run under one lock per
        		// object type. Two definition updates cannot interleave, but a definition update
        		// and an instance update can.
        		synchronized(bPDefSync)
        		{
            		dbs.updatePFState(objectType, id, value);
        			SQNotificationData nd = new SQNotificationData();
        			nd.eventType = NotificationTypeEnum.Modify.value();
        			nd.eventClass = NotificationClassEnum.Any.value();
        			nd.procDefId = id;
        			nd.sequenceId = sequenceId+1;
        			nd.applicationContainerId = pds.applicationContainerId;
        			nd.tenantId = pds.tenantId;
        			nd.objectType = NotificationClassEnum.ProcessDefinition.value();
        			returnSQNotifs.add(nd);

        			pds.state = value;
            		updateCachedStruct( CachedObjectTypeEnum.ProcDefAccess.toString(), id, pds, dbs);
        		}
        	}
        	else if (objectType.equals( DbObjectTypeEnum.ProcessInstance))
        	{
                if (DebugLog.TRACE_INF) {
                	dLog.prn("updatePFState() 1. ");
                }
        		ProcessInstanceStruct pis = (ProcessInstanceStruct)obj;
        		sequenceId = pis.sequenceId;
        		newSequenceId = sequenceId+1;
        		synchronized(bPInsSync)
        		{
            		dbs.updatePFState(objectType, id, value);
        			SQNotificationData nd = new SQNotificationData();
        			nd.eventType = NotificationTypeEnum.Modify.value();
        			nd.eventClass = NotificationClassEnum.Any.value();
        			nd.procInstId = id;
        			nd.sequenceId = sequenceId+1;
        			nd.applicationContainerId = pis.applicationContainerId;
        			nd.tenantId = pis.tenantId;
        			nd.objectType = NotificationClassEnum.ProcessInstance.value();
        			returnSQNotifs.add(nd);
        			pis.state = value;
            		updateCachedStruct( CachedObjectTypeEnum.ProcInstAccess.toString(), id, pis, dbs);
        		}
        	}
        }
        catch (DbOperationFailed dof)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    10007,
                    dof);
            dLog.prnEx (sof, "updatePFState(): ");
            throw sof;
        }
        // Stays 0 when objectType is neither ProcessDefinition nor ProcessInstance; nothing is
        // written in that case.
        return newSequenceId;
    }

    public static void loadDSV(ProcessDefinitionStruct pd, DbService dbs) throws ServerOperationFailed
    {
		dLog.prn (2, "loadDSV()");
		
		String xmlDataSetValues = null;
		try
		{
			xmlDataSetValues = dbs.getDataSetDefinitionValues(pd.processDefinitionId);
			// A null or empty XML string leaves pd as loaded from the database.
			if (xmlDataSetValues != null && xmlDataSetValues.length() > 0)
			{
				DataSetValues dsv = (DataSetValues)DataSetValues.convertFromXML(xmlDataSetValues);
				for (int j=0; j < pd.dataset.elements.length; j++)
				{
					NameValueStruct nve = (NameValueStruct)dsv.nvset.nameValues.get(pd.dataset.elements[j].name);
		            if ( nve != null && nve.ve != null)
					{
		            	// An element keeps its database value unless the XML supplies a non-null
		            	// one. Its extendedAttributes are replaced from the XML whenever the XML
		            	// has the element.
		            	pd.dataset.elements[j].value = nve.ve.value;
					}
		            if (dsv.nvset.get(pd.dataset.elements[j].name) != null)
		            	pd.dataset.elements[j].extendedAttributes = dsv.nvset.get(pd.dataset.elements[j].name).extendedAttributes;
				}
				for (int act=0; act < pd.activityDefinitions.length; act++)
				{
					ActivityDefinitionStruct actDef = pd.activityDefinitions[act];
					NameValueSet nvs = (NameValueSet)dsv.activityValues.get(new Long(actDef.activityDefinitionId));
					if (nvs != null && actDef.dataset != null && actDef.dataset.elements != null)
					{
						for (int k=0; k < actDef.dataset.elements.length; k++)
						{
							NameValueStruct nve = (NameValueStruct)nvs.nameValues.get(actDef.dataset.elements[k].name);
							// Activity elements take the XML value when the XML supplies a
							// non-null one, as process-level elements do.
							if (nve != null && nve.ve != null)
								actDef.dataset.elements[k].value = nve.ve.value;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a runtime exception while merging, is reported as 10037.
			ServerOperationFailed sof = new ServerOperationFailed( 10037, e );
			dLog.prnEx (sof, "loadDSV(): ");
			throw sof;
		}
    }
    
    /**
     * Convert object to byte array
     * @param object of type object.
     * @return byte[] byte array.
     * @throws IOException.
     */
    public static byte[] convertObjectToBytes(Object obj) throws IOException
    {    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        // Standard Java serialization: obj and everything it references must be Serializable, or
        // an IOException is thrown.
        oos.writeObject( obj );

        baos.close();
        // The ObjectOutputStream must be closed, which flushes its buffered block data into baos,
        // before toByteArray is called. Otherwise the bytes can be cut short. Closing a
        // ByteArrayOutputStream has no effect, so closing baos first loses nothing.
        oos.close();
        byte[] bts = baos.toByteArray();

        return bts;
    }

    /**
     * Convert the byte array to Object
     * @param byte[] byte array.
     * @return obejct of type object.
     * @throws IOException, ClassNotFoundException.
     */
    public static Object convertBytesToObject( byte[] byteArray ) throws IOException, 
            ClassNotFoundException
    {    	
    	ByteArrayInputStream bais = new ByteArrayInputStream( byteArray );
    	ObjectInputStream ois = new ObjectInputStream( bais );
        // Needs the classes of the stored object on the classpath, or ClassNotFoundException is
        // thrown. A null array fails here, so callers test for null first.
        Object obj = ois.readObject();

        bais.close();
        ois.close();

        return obj;
    }
    
    /**
	 * Fetches all the triggers for the specified process definition and stores in variable
	 * @param allProcDefIds All Process definition id
	 * @param applicationContainerId ApplicationContainer Id
	 */
    public static synchronized void loadAllTriggers(long[] allProcDefIds, long applicationContainerId)
		throws Exception
	{
		Vector allTriggerDefs = null;
		dLog.prn(2, "loadAllTriggers()");
		
		try {
			// An existing vector for the container is extended in place. Calling this again with
			// the same ids adds the same triggers again, and triggers added before a failure stay
			// in it.
			allTriggerDefs = (Vector)appToTrigerDefs.get(new Long(applicationContainerId));
			if (allTriggerDefs == null)
				allTriggerDefs = new Vector();

		  if (allProcDefIds != null && allProcDefIds.length > 0)
		  {
			ProcessDefinitionER procDef = null;
			TriggerDefinitionStruct[] triggers = null;
			ProcessDefinitionStruct pds = null;
			for (int i=0; i < allProcDefIds.length; i++)
			{
				if (DebugLog.TRACE_INF) dLog.prn(2,
					"loading triggers of process definition id: " + allProcDefIds[i]);
				procDef = LookupService.getProcessDefinition(allProcDefIds[i]);
				// Process-level triggers come first, then the triggers of each activity definition
				// in array order.
				triggers = procDef.getActiveTriggerDefinitions(null);
				for (int j=0; j < triggers.length; j++)
				{
					if (DebugLog.TRACE_INF) dLog.prn(2,
						"loading trigger id : " + triggers[j].id);
					allTriggerDefs.addElement(triggers[j]);
				}

				pds = procDef.getAllDetails(null);
				for (int k=0; k < pds.activityDefinitions.length; k++)
				{
					triggers = procDef.getActiveTriggerDefinitions(
																pds.activityDefinitions[k], null);
					for (int j=0; j < triggers.length; j++)
					{
						if (DebugLog.TRACE_INF) dLog.prn(2,
							"loading trigger id : " + triggers[j].id);
						allTriggerDefs.addElement(triggers[j]);
					}
				}
			}
		  }
			appToTrigerDefs.put(new Long(applicationContainerId),allTriggerDefs);
		  }
		  catch (Exception e)
		  {
			   dLog.prn(0, "Failed to load Trigger definitions.");
			   dLog.prnEx (e, "loadAllTriggers(): ");
			   // Only the message text of the cause is kept; the original exception and its stack
			   // trace go to the log only.
			   throw new Exception(e.toString());
		  }
		  
		if (DebugLog.TRACE_INF) {
		   printTriggerInfo("loadAllTriggers", allTriggerDefs);
		}
	}
	/**
	 * This method returns the Trigger Definition cache. 
	 */
    public static Hashtable getAllTriggerDef()
    {
    	// Returns the live table, not a copy; changes the caller makes affect the cache directly.
    	return appToTrigerDefs;
    }

	/**
	 * This method update the Trigger definition cache.
	 */
	public static void updateTdCache(NotificationData nd)
	{
		dLog.prn(2, "updateTdCache(" + nd + ")");
		
 		if (nd instanceof PDNotificationData)
 		{
 			// Event types handled here: 0 create, 1 delete, 2 modify. Notifications other than
 			// PDNotificationData are ignored.
 			if (nd.eventType == 0)
 			{
 				dLog.prn(2, "Received Process Definition Create Event.");
				addProcDefTriggers(((PDNotificationData)nd).procDefId, ((PDNotificationData)nd).applicationContainerId);
 			}
 			else if (nd.eventType == 1)
 			{
 				dLog.prn(2, "Received Process Definition Delete Event.");
				deleteProcDefTriggers(((PDNotificationData)nd).procDefId, ((PDNotificationData)nd).applicationContainerId);
 			}
 			else if (nd.eventType == 2)
 			{
 				dLog.prn(2, "Received Process Definition Modify Event.");
				// A modify is handled as delete then add, so the triggers of the definition appear
				// once rather than twice.
				deleteProcDefTriggers(((PDNotificationData)nd).procDefId,
               	                     ((PDNotificationData)nd).applicationContainerId);
				addProcDefTriggers(((PDNotificationData)nd).procDefId, ((PDNotificationData)nd).applicationContainerId);
 			}
 			else
 			{
 				dLog.prn(2, "Ignoring Process definition event.");
 			}
 		}
	}

	/**
	 * Delete all trigger definition objects of the process definition id.
	 * @param applicationContainerId Application Container Id.
	 * @param procDefId The Id of the process definition
	 */
	private static void deleteProcDefTriggers(long procDefId, long applicationContainerId)
	{
		if (DebugLog.TRACE_INF) dLog.prn(2, "deleteProcDefTriggers(" + procDefId + ")");
		Vector allTriggerDefs = null;
		allTriggerDefs = (Vector)appToTrigerDefs.get(new Long(applicationContainerId));
		if (allTriggerDefs == null)
			return;

		// Find the trigger definition object and remove from cache.
		TriggerDefinitionStruct tds;
		Enumeration sElements = allTriggerDefs.elements();
		Vector tmpVect = new Vector();
		while (sElements.hasMoreElements())
		{
			tds = (TriggerDefinitionStruct) sElements.nextElement();
			if (tds.processDefinitionId == procDefId)
			{
				if (DebugLog.TRACE_INF) dLog.prn(2,
					"Deleting trigger id : " + tds.id +" of process definition id : " + tds.processDefinitionId);
				// Matches are collected first and removed afterwards, so the vector is not changed
				// while it is being enumerated.
				tmpVect.addElement(tds);
			}
		}

		sElements = tmpVect.elements();
		while (sElements.hasMoreElements())
			allTriggerDefs.removeElement(sElements.nextElement());

		if (DebugLog.TRACE_INF) printTriggerInfo("deleteProcDefTriggers", allTriggerDefs);
	}

	/**
	 * Add all trigger definition objects of the process definition id.
	 * @param applicationContainerId Application Container Id.
	 * @param procDefId The Id of the process definition.
	 */
	private static void addProcDefTriggers(long procDefId, long applicationContainerId)
	{
		if (DebugLog.TRACE_INF) dLog.prn("addProcDefTriggers(" + procDefId + ")");

		Vector allTriggerDefs = null;
		try
		{
 			ProcessDefinitionER procDef = null;
			TriggerDefinitionStruct[] triggers = null;
			ProcessDefinitionStruct pds = null;

			allTriggerDefs = (Vector)appToTrigerDefs.get(new Long(applicationContainerId));
			if (allTriggerDefs == null)
				allTriggerDefs = new Vector();

			if (DebugLog.TRACE_INF) dLog.prn(2,
				"loading triggers of process definition id: " +procDefId);
			procDef = LookupService.getProcessDefinition(procDefId);
			triggers = procDef.getActiveTriggerDefinitions(null);
			for (int j=0; j < triggers.length; j++)
			{
				if (DebugLog.TRACE_INF) dLog.prn(2,
					"loading trigger id : " + triggers[j].id +" for process definition id: "+procDefId);
				allTriggerDefs.addElement(triggers[j]);
			}

			pds = procDef.getAllDetails(null);
			for (int k=0; k < pds.activityDefinitions.length; k++)
			{
				triggers = procDef.getActiveTriggerDefinitions(
																pds.activityDefinitions[k], null);
				for (int j=0; j < triggers.length; j++)
				{
					if (DebugLog.TRACE_INF) dLog.prn(2,
						"loading trigger id : " + triggers[j].id +" for process definition id: "+procDefId);
					allTriggerDefs.addElement(triggers[j]);
				}
			}

			appToTrigerDefs.put(new Long(applicationContainerId),allTriggerDefs);
		}
		catch (Exception e)
		{
			dLog.prn( 0, "Failed to load Trigger definitions." );
			dLog.prnEx (e, "addProcDefTriggers(): ");
		}
		if (DebugLog.TRACE_INF) printTriggerInfo("addProcDefTriggers", allTriggerDefs);
	}

	private static void printTriggerInfo(String context, Vector allTriggerDefs)
	{
		if (DebugLog.TRACE_INF) dLog.prn(2, "TriggerInfo: " + context);
		if (DebugLog.TRACE_INF) dLog.prn(2,
			"Total active triggers: " + allTriggerDefs.size());

		if (DebugLog.TRACE_INF) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Trigger info (triggerId/procDefId) : ");

		for (int i=0; i<allTriggerDefs.size(); i++)
		{
			TriggerDefinitionStruct tds =
						(TriggerDefinitionStruct) allTriggerDefs.elementAt(i);
			strBuf.append(tds.id).append("/").append(tds.processDefinitionId).append(" ");
		}
			dLog.prn(2, strBuf.toString());
			dLog.prn(2, "TriggerInfo: " + context);
		}
	}

    /**
     * Reduces the size of cache.
     * 
     * @param table The cache that we want to reduce.
     * 
     * @return Returns the cache after reducing the size of it.
     */
    private synchronized static Hashtable reduceSize(Hashtable table)
    {
    	if (DebugLog.TRACE_INF) dLog.prn("reduceSize()");
        // Checked again inside the class lock, because callers test the size before the call
        // without holding it.
        if (table.size() >= MAX_NUMBER_OF_STRUCT)
        {
        	int noOfElements = table.size();
            ObjectCacheHolder[] hldrArray=new ObjectCacheHolder[noOfElements];
            Enumeration sElements = table.elements();
            for (int i=0; i<noOfElements; i++)
            {
                if (sElements.hasMoreElements())
                	hldrArray[i] = (ObjectCacheHolder) sElements.nextElement();
            }
            
            // Sort the array now
            Arrays.sort(hldrArray);
            
            // Remove items from the table until only MIN_NUMBER_OF_STRUCT remain
           int noOfitemTobeRemoved = (noOfElements - MIN_NUMBER_OF_STRUCT);
            // Drops the first entries of the sorted array, in the order ObjectCacheHolder defines,
            // until MIN_NUMBER_OF_STRUCT remain. With 1000 entries, 1000 - 800 = 200 are removed.
            // The caller then adds its entry, so the table holds 801. Entries are keyed by the
            // struct's own id, so removing by processDefinitionId or processInstanceId hits the
            // same key they were stored under.
            for (int i=0; i<noOfitemTobeRemoved; i++)
            {
            	if (hldrArray[i].getProcDefStruct() != null)
            		table.remove(new Long(hldrArray[i].getProcDefStruct().processDefinitionId));
            	else
                    table.remove(new Long(hldrArray[i].getProcInstStruct().processInstanceId));
            	
            }
        }
        return table;
    }
    
    /**
     * Moves the pending email notifications into the given vector
     * and clears the email message queue.
     */
    public static void getEmailNotifications(Vector eNotifications)
    {
            // Copies first and clears afterwards, so messages added in between are lost.
            eNotifications.addAll( emailMessages );
            emailMessages.clear();
    }
    
    /**
     * This method updates the Process Definition/Instance object type and id in the
     * database. If the id is already there in the database, it updates the
     * value for it. If the is is not there in the database, it creates a new
     * entry in it.
     * 
     * @param objectType The cached object type.
     * @param id The indentifier of the object.
     * 
     * @return none 
     * @throws com.belnonex.iflow.common.exceptions.ServerOperationFailed
     */
    public static void updateCachedStruct(
        String objectType,	//ProcInstAccess/ProcDefAccess
        long id,
        Object obj,			//ProcessDefinitionStruct or ProcessInstanceStruct
        DbService dbs)
        throws ServerOperationFailed
    {
        dLog.prn(2, "updateCachedStruct(" + objectType.toString() + ", " + id + ")");
        
        try
        {
        	byte[]   value = convertObjectToBytes(obj);
            dbs.updateCachedValue(objectType, id, value);
            // The database row is always written; the local table is touched only when the object
            // cache is enabled.
            if (!BaseSystemEnvironment.vObjectCacheEnabled)
            	 return;

            if (objectType.equals (CachedObjectTypeEnum.ProcInstAccess.toString()))
            {
                ProcessInstanceStruct pis = null;
                // An object of the wrong class for the type is still written to the database, but
                // it is not cached locally.
                if (obj instanceof ProcessInstanceStruct)
                    pis = (ProcessInstanceStruct)obj;
                else
                	 return;
            	
              if (piStructTable.size() >= MAX_NUMBER_OF_STRUCT)
              	 // Validate the table size
              	 reduceSize(piStructTable);
              
              try {
                  // The local copy is rebuilt from the bytes just written, not taken from obj. It
                  // therefore equals the stored row, and later changes the caller makes to obj do
                  // not reach the cached copy.
                  ProcessInstanceStruct clonePis = (ProcessInstanceStruct)convertBytesToObject(value);
                  ObjectCacheHolder hldr = new ObjectCacheHolder(clonePis, null);
                  // Keyed by the copy's own id rather than the id argument. Callers in this class
                  // pass the struct's id, so the two agree.
                  piStructTable.put(new Long(clonePis.processInstanceId), hldr);
              }
              catch(Exception e)
              {
              	// Print the exception and continue
              	dLog.prn( 0, "updateCachedStruct: Failed to clone Process Struct for piId:"+ pis.processInstanceId + "; " + e.getMessage());
              }
            }

            if (objectType.equals (CachedObjectTypeEnum.ProcDefAccess.toString()))
            {
                ProcessDefinitionStruct pds = null;
                if (obj instanceof ProcessDefinitionStruct)
                	pds = (ProcessDefinitionStruct)obj;
                else
                	 return;
            	
                if (pdStructTable.size() >= MAX_NUMBER_OF_STRUCT)
                	// Validate the table size
                	reduceSize(pdStructTable);
                
                try {
                    ProcessDefinitionStruct clonePds = (ProcessDefinitionStruct)convertBytesToObject(value);
                    ObjectCacheHolder hldr = new ObjectCacheHolder(null, clonePds);
                    pdStructTable.put(new Long(clonePds.processDefinitionId), hldr);
                }
                catch(Exception e)
                {
                	// Print the exception and continue
                	dLog.prn( 0, " updateCachedStruct: Failed to clone Process Struct for pdId:"+ pds.processDefinitionId + "; " + e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            ServerOperationFailed sof =
                new ServerOperationFailed(
                    11016,
                    e,
                    Long.toString(id));
            dLog.prnEx (sof, "updateCachedStruct(): ");
            throw sof;
        }
    }


    public static void clearCache(long applicationContainerId)
    {
    	// Removes only the trigger cache of the container; the process instance and definition
    	// tables are untouched.
    	appToTrigerDefs.remove(new Long(applicationContainerId));
    }
}
