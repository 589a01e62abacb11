/*
 * Estimates the size in bytes of a process instance, or of a process instantiator, by adding up
 * SizeUtility.sizeOf results for each field and fixed byte counts for other fields.
 * sizeOfProcessInstance sizes its own scalar fields and then calls one private helper for each
 * kind of member array: data items, node instances, arrow instances, attachments and timers. Node
 * sizing calls the timer helper again for each node's own timers. sizeOfProcessInstantiator
 * instead starts from PlanSizeCalculator.sizeOfPlan and counts only the values of its data items.
 * Every method logs any exception and rethrows it as a ModelException.
 */
package com.belnonex.iflow.model.util;

import com.belnonex.iflow.model.workflow.ArrowInstance;
import com.belnonex.iflow.model.workflow.AttachmentRef;
import com.belnonex.iflow.model.workflow.DataItem;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.ProcessInstance;
import com.belnonex.iflow.model.workflow.ProcessInstantiator;
import com.belnonex.iflow.model.workflow.TimerInstance;

import java.util.Date;

public class ProcInstanceSizeCalculator
{
	/**
	 * Size limit in bytes, 4 * 1024 * 1024 = 4194304; it is only declared here and is not checked
	 * by the methods below.
	 */
	public static final long MAX_PROC_INSTANCE_SIZE = 4194304L; // 4 MB
	
	/**
	 * Private so the class cannot be instantiated; all sizing goes through the static methods.
	 */
	private ProcInstanceSizeCalculator() 
	{ 
		Log.println(2,"ProcInstanceSizeCalculator(): Inside Constructor");
	}
	
	/**
	 * Returns the sum of every field estimate plus 57 fixed bytes. Any exception from a getter or
	 * helper is caught and wrapped in a new ModelException. This includes a ModelException thrown
	 * by a helper, which ends up wrapped a second time.
	 */
	public static long sizeOfProcessInstance(ProcessInstance processInstance) throws ModelException 
	{   
		Log.println(2,"ProcInstanceSizeCalculator.sizeOfProcessInstance(): Started");
		// The null check sits outside the try, so a null argument throws code 19508 directly and
		// is not wrapped by the catch below.
		if (processInstance == null)
		{
			Log.println(0,"ProcInstanceSizeCalculator:sizeOfPlan: Invalid Input Parameter processInstance = " + processInstance);
			throw new ModelException(19508);
		}
	    try
	    {
			 long totalSize = 0; //initialize to total size
			 totalSize += SizeUtility.sizeOf(processInstance.isLockedForEdit()); 
			 totalSize += SizeUtility.sizeOf(processInstance.getId()); 
			 totalSize += SizeUtility.sizeOf(processInstance.getParentProcessId()); 
			 totalSize += SizeUtility.sizeOf(processInstance.getParentProcessURI()); 
	        
	        totalSize += SizeUtility.sizeOf(processInstance.getName());
	        totalSize += SizeUtility.sizeOf(processInstance.getDescription());
	        totalSize += SizeUtility.sizeOf(processInstance.getTitle());
	        
	        DataItem[] dataItems = processInstance.getDataItems();
	        
	        // size of data items
	        totalSize += sizeOfDataItems(dataItems);
	        
	        NodeInstance[] nodeInstances = processInstance.getMemberNodeInstances();
	        
	        // size of node instances
	        totalSize += sizeOfNodeInstances(nodeInstances);
	        
	        ArrowInstance[] arrowInstances = processInstance.getMemberArrowInstances();
	
	        // size of arrow instances
	        totalSize += sizeOfArrowInstances(arrowInstances);
	
	        AttachmentRef[] attachments = processInstance.getProcessAttachments();
	        
	        // size of attachments
	        totalSize += sizeOfAttachments(attachments);
				    
	        totalSize += SizeUtility.sizeOf(processInstance.getCreationTime());
	        totalSize += SizeUtility.sizeOf(processInstance.getClosedTime());
	        totalSize += SizeUtility.sizeOf(processInstance.getInitiator());
	        // A null owners array adds nothing. Each element, even a null one, is passed to sizeOf
	        // as it is.
	        String owners[] = processInstance.getOwners();
	        if(owners != null)
			{
	            for(int j = 0; j < owners.length; j++) 
	            {
	                totalSize += SizeUtility.sizeOf(owners[j]);
	            }
	        }
	        
	        totalSize += SizeUtility.sizeOf(processInstance.getPriority());
	        totalSize += SizeUtility.sizeOf(processInstance.getState());
	        TimerInstance[] allTimerInsts = processInstance.getAllTimerInstances();
	        
	        // size of timer instances
	        totalSize += sizeOfTimerInstances(allTimerInsts);
	        totalSize += SizeUtility.sizeOf(processInstance.getSequenceId());
	        
	        // fixed-size fields
	        totalSize += 4;
	        totalSize += 4;
	        totalSize += 8;
	        totalSize += 4;
	        totalSize += 4;
	        
	        totalSize += 8;
			totalSize += 8;
			totalSize += 8;
			totalSize += 8;
			totalSize += 1;
			
	        Log.println(2, "ProcInstanceSizeCalculator.sizeOfProcessInstance(): Completed");
	        return totalSize;
	    }
	    catch (Exception e)
	    {   
	        Log.println(0, "ProcInstanceSizeCalculator: sizeOfProcessInstance(): " + e);
	        throw new ModelException(e);
	    }
	}
	
	/**
	 * Sizes the plan first and then the instantiator's own fields. The same null check, wrapping
	 * and 57-byte fixed block apply as in sizeOfProcessInstance.
	 */
	public static long sizeOfProcessInstantiator(ProcessInstantiator processInstance) throws ModelException 
    {   
		Log.println(2,"ProcInstanceSizeCalculator.sizeOfProcessInstantiator(): Started");
	    if (processInstance == null)
		{
			Log.println(0,"ProcessInstantiatorImpl:sizeofPI: Invalid Input Parameter processInstance = " + processInstance);
			throw new ModelException(19508);
		}
	    try 
	    {
		     long totalSize = 0; //initialize to total size
		     
		     // The plan is passed to PlanSizeCalculator exactly as returned, and its size becomes
		     // the base of the total.
		     long planSize = PlanSizeCalculator.sizeOfPlan(processInstance.getPlan());
		     
		     totalSize += planSize;
	         
		     totalSize += SizeUtility.sizeOf(processInstance.getParentProcessURI());
		     totalSize += SizeUtility.sizeOf(processInstance.getName());
		     totalSize += SizeUtility.sizeOf(processInstance.getDescription());
		     totalSize += SizeUtility.sizeOf(processInstance.getTitle());
	
		     DataItem[] dataItems = processInstance.getDataItems();
		
	        // Only getValue is counted for each item, unlike sizeOfDataItems, which also counts
	        // name, type, dimension, measure, aggregates and cube names. A null element throws
	        // inside the loop and is wrapped by the catch.
	        if(dataItems != null) 
	        {
	            for(int i = 0; i < dataItems.length; i++) 
	            {
	                DataItem dataItem = dataItems[i];
	                totalSize += SizeUtility.sizeOf(dataItem.getValue());
	            }
	        }
	        // The attachments use the same helper as the process instance path, so name and path
	        // are counted for each.
	        AttachmentRef[] attachments = processInstance.getAttachments();
	    	
	    	totalSize += sizeOfAttachments(attachments);
	    	totalSize += SizeUtility.sizeOf(processInstance.getPriority());
	        
	        // fixed-size fields
	        totalSize += 4;
	        totalSize += 4;
	        totalSize += 8;
	        totalSize += 4;
	        totalSize += 4;

			 totalSize += 8;
			 totalSize += 8;
			 totalSize += 8;
			 totalSize += 8;
			 totalSize += 1;
	            
			 Log.println(2, "ProcInstanceSizeCalculator.sizeOfProcessInstantiator(): Completed");
			 return totalSize;
		}
		catch (Exception e)
		{
			Log.println(0, "ProcessInstantiatorImpl: ProcessInstantiator(): " + e);
	        throw new ModelException(e);
		}
	}

	/**
	 * Adds seven field sizes for each data item. A null array returns 0 and an empty one sums to
	 * 0.
	 */
	private static long sizeOfDataItems(DataItem[] dataItems) throws ModelException
	{
		try
		{	    		
			long totalSize = 0;
			
			if (dataItems == null)
				return 0;
			
			for(int i = 0; i < dataItems.length; i++)
			{	
				DataItem dataItem = dataItems[i];
				totalSize += SizeUtility.sizeOf(dataItem.getName());
				totalSize += SizeUtility.sizeOf(dataItem.getType());
				totalSize += SizeUtility.sizeOf(dataItem.getValue());
				totalSize += SizeUtility.sizeOf(dataItem.getDimension());
				totalSize += SizeUtility.sizeOf(dataItem.getMeasure());
				totalSize += SizeUtility.sizeOf(dataItem.getAggregates());
				totalSize += SizeUtility.sizeOf(dataItem.getCubeNames());
			}
			
			return totalSize;
		}
		catch(Exception e)
		{
			Log.println(0,"ProcInstanceSizeCalculator: sizeOfDataItems(): " + e);
			throw new ModelException(e);
		}
	}

	/**
	 * For each node, adds the sizes of its id, state and the value from getProcessInstance, then
	 * the optional extras, then its timers. For example, a chained activity node with a due date
	 * gets 8 + 24 = 32 bytes on top of its field and timer sizes.
	 */
	private static long sizeOfNodeInstances(NodeInstance[] nodeInstances) throws ModelException
	{
		try
		{
			long totalSize = 0;
			
			if (nodeInstances == null)
				return 0;
			
			for(int i = 0; i < nodeInstances.length; i++) 
	        {
	            NodeInstance ni = nodeInstances[i];
	            totalSize += SizeUtility.sizeOf(ni.getNodeInstanceId());
	            totalSize += SizeUtility.sizeOf(ni.getState());
	            totalSize += SizeUtility.sizeOf(ni.getProcessInstance()); 
	            if (ni.supportChainedProcess()) // chained process nodes add 8 bytes
	            	totalSize += 8;
	 
	            // node types that carry a due date
	            if(ni.getType() == NodeInstance.TYPE_ACTIVITY || ni.getType() == NodeInstance.TYPE_VOTING_ACTIVITY || ni.getType() == NodeInstance.TYPE_DYNAMIC_ACTIVITY)
	            {
	            	// Reached only for activity, voting activity and dynamic activity nodes. A
	            	// null due date adds nothing, and any other date adds a flat 24 bytes.
	            	Date dueDate = ni.getDueDate();
	            	if (dueDate != null)
	            		totalSize += 24;
	            }
	            	
	            // Node-level timers are sized by the same helper as the process-level timers, at
	            // six fields each.
	            TimerInstance[] allTimerInsts = ni.getAllTimerInstances();
	            
	            totalSize += sizeOfTimerInstances(allTimerInsts);
	        }
			
			return totalSize;
		}
		catch (Exception e)
		{
			Log.println(0, "ProcInstanceSizeCalculator: sizeOfNodeInstances(): " + e);
			throw new ModelException(e);
		}
	}

	/**
	 * For each arrow, adds its own id, its source node's id, its target node's id when present,
	 * and 8 fixed bytes. A null source node throws inside the loop and is wrapped.
	 */
	private static long sizeOfArrowInstances(ArrowInstance[] arrowInstances) throws ModelException
	{
		try
		{
			long totalSize = 0;
			
			if (arrowInstances == null)
				return 0;
						
			for(int i = 0; i < arrowInstances.length; i++) 
	        {
	            ArrowInstance ai = arrowInstances[i];
	            totalSize += SizeUtility.sizeOf(ai.getArrowInstanceId());
	            totalSize += SizeUtility.sizeOf(ai.getSourceNodeInstance().getNodeInstanceId());
	            // Without this check a missing target would throw, so an arrow with no target is
	            // sized without that id.
	            if (ai.getTargetNodeInstance() != null) // target node may be absent
	            	totalSize += SizeUtility.sizeOf(ai.getTargetNodeInstance().getNodeInstanceId());
	            
	            // fixed-size fields
	            totalSize += 4;
	            totalSize += 4;
	
	        }
			
			return totalSize;
		}
		catch (Exception e)
    	{
    	     Log.println(0, "ProcInstanceSizeCalculator: sizeOfArrowInstances(): " + e);
    	     throw new ModelException(e);
    	}
	}

	/**
	 * Adds the name and path sizes for each attachment. A null array returns 0.
	 */
	private static long sizeOfAttachments(AttachmentRef[] attachments) throws ModelException
	{
		try
		{
			long totalSize = 0;
			
			if (attachments == null)
				return 0;
			
			for(int i = 0; i < attachments.length; i++)
			{	
				AttachmentRef attachment = attachments[i];
				
				totalSize += SizeUtility.sizeOf(attachment.getName());
				totalSize += SizeUtility.sizeOf(attachment.getPath());
			}
			
			return totalSize;
		}
		catch (Exception e)
		{
			Log.println(0, "ProcInstanceSizeCalculator: sizeOfAttachments(): " + e);
			throw new ModelException(e);
		}
	}

	/**
	 * Adds six field sizes for each timer: id, timer instance id, expiration time, actor, state
	 * and created time. A null array returns 0.
	 */
	private static long sizeOfTimerInstances(TimerInstance[] timerInsts) throws ModelException
	{
		try
		{
			long totalSize = 0;
			if (timerInsts == null)
				return 0;
				
			for(int i = 0; i < timerInsts.length; i++) 
	        {
	            TimerInstance singleTimerInst = timerInsts[i];            
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getId());
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getTimerInstanceId());
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getTimerExpirationTime());
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getActor());
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getState());
	            totalSize += SizeUtility.sizeOf(singleTimerInst.getCreatedTime());
	        }
			
			return totalSize;
		}
		 catch (Exception e)
	     {   
	          Log.println(0, "ProcInstanceSizeCalculator: sizeOfTimerInstances(): " + e);
	          // Unlike the other helpers, this one wraps the cause with an explicit code of 0.
	          throw new ModelException(0, e);
	     }
	}

}
