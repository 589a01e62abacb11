package com.belnonex.iflow.model.util;

import com.belnonex.iflow.model.wfcore.DataItemMappingElementImpl;
import com.belnonex.iflow.model.workflow.DataItemRef;
import com.belnonex.iflow.model.workflow.Plan;

import java.util.ArrayList;
import java.util.List;

/**
* Helper class to generating an automatic mapping
*/
public class AutoDataMappingHelper 
{	

	/** Calculates automatic mappings between the process attributes of the parent and the child process. 
	 * Only the attributes are included for the mapping, that are defined for both parent and child process 
	 * and that match in name and type. Parent attributes whose names start with "__" are skipped.
	 * 
	 * @param parent Parent Process
	 * @param child Sub process
	 * @return List of DataItemMappingElements which should be used as the initial data mapping between the processes.
	 */
	public static List getAutoMappings(Plan parent, Plan child)
	{
		// One mapping is added per matching pair, in parent order and then child order. A parent
		// attribute that matches several child attributes yields several mappings.
		List autoMappings = new ArrayList();
		DataItemRef[] parentUdas = parent.getDataItemRefs();
		DataItemRef[] childUdas = child.getDataItemRefs();

		for(int i = 0; i < parentUdas.length; i++)
		{
			DataItemRef puda = parentUdas[i];
			// Attributes named with a leading "__" are never mapped, e.g. "__condition" written by
			// ComplexConditionHelper.
			if(puda.getName().startsWith("__")) 
			{
				continue;
			}
			
			for(int j = 0; j < childUdas.length; j++)
			{
				DataItemRef cuda = childUdas[j];
				
				// Name and type must both be equal; a name match with another type gives no
				// mapping.
				if(puda.getName().equals(cuda.getName()) && puda.getType().equals(cuda.getType()))
				{
					DataItemMappingElementImpl d = new DataItemMappingElementImpl(
						puda.getName(),
						null,
						cuda.getName(),
						null,
						true,
						true);
						
					autoMappings.add(d);
				}
			}
		}
		
		return autoMappings;
	}	
}
