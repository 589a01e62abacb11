package com.belnonex.iflow.gui.trigger;

import java.util.EventListener;

/**
 * Told when a trigger is added to a node.
 */
public interface TriggerDefinitionListener extends EventListener {

	public void triggerAdded(TriggerDefinitionEvent event);
}
