package com.belnonex.iflow.gui.trigger;

import com.belnonex.iflow.model.workflow.TriggerDef;

import java.util.EventObject;

/**
 * This class is the event class for trigger definition objects. For example a
 * completed trigger definition will be fired to the manager witin an event of
 * this type
 */
public class TriggerDefinitionEvent extends EventObject{

	/**
	 * Held as given; the constructor accepts null.
	 */
	private TriggerDef trigDef; //TriggerDefinition
	
	/**
	 * Constructor with source and trigger definition
	 * @param source Object source
	 * @param trigDef TriggerDef object
	 */
	public TriggerDefinitionEvent(Object source, TriggerDef trigDef){
		// EventObject throws IllegalArgumentException for a null source, so every event needs one.
		super(source);
		this.trigDef = trigDef;		
	}
	
	/**
	 * Gets the trigger definition
	 * @return trigger definition
	 */
	public TriggerDef getTriggerDef(){
		return trigDef;
	}
}
