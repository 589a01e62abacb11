package com.belnonex.iflow.gui.util;

import com.belnonex.iflow.model.workflow.Plan;

import java.util.Hashtable;

public class ActionHolder {
	// LocationFQN => TemplateActionHolder
	public static Hashtable holderTable = new Hashtable(); 

	public static TemplateActionHolder getTemplateActionHolder(String locationFQN){
		return (TemplateActionHolder) holderTable.get(locationFQN);
	}

	/**
	 * The ActionList is shared on the each process
	 */
	public static Hashtable getTemplateActions(Plan plan){
		// The key joins plan name and id with "_": name "Order" and id "12" give "Order_12". Both
		// getters use this key, so a plan's actions and action sets live in one holder.
		String locationFQN = plan.getName() + "_" + plan.getId();  
		TemplateActionHolder actionHolder = getTemplateActionHolder(locationFQN);

		// The first call for a key creates and registers the holder. Later calls for that key
		// return the same tables.
		if(actionHolder == null){
			// The holder is not initialized
			actionHolder = new TemplateActionHolder();
			holderTable.put(locationFQN,  actionHolder);
		}

		// Return the ActionList of locationFQN
		return actionHolder.actionTable;
	}


	/**
	 * The ActionSetList is shared on the each process
	 */
	public static Hashtable getTemplateActionSets(Plan plan){
		String locationFQN = plan.getName() + "_" + plan.getId();  
		TemplateActionHolder actionHolder = getTemplateActionHolder(locationFQN);

		if(actionHolder == null){
			// The holder is not initialized
			actionHolder = new TemplateActionHolder();
			holderTable.put(locationFQN,  actionHolder);
		}

		// Return the ActionSetList of locationFQN
		return actionHolder.actionSetTable;
	}


}
