package com.belnonex.iflow.gui.actioneditor;

/**
 * Action editor that assigns the task to the previous actor
 *
 */
public class PreviousActorEditor extends AssignTaskToPerformer
{
	public PreviousActorEditor() {
		super();
		// Default names for new actions start with the catalog text for "previous_actor_".
		super.setDefaultNamePrefix(msgCat.getMsg("previous_actor_"));
	}
	
    @Override
    protected String getHelpFileName()
    {
    	return "PreviousActor.html";
    }
}
