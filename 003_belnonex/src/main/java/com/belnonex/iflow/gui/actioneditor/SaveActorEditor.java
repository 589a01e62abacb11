package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;

/**
 * Action editor for Save Actor custom action.
 */
public class SaveActorEditor extends SetUdaEditor {
	
	private static final String NAME_PREFIX = "save_actor_";
	
	/**
	 * Constructs a new action editor
	 */
	public SaveActorEditor() {
		super ();
		setDefaultNamePrefix(msgCat.getMsg (NAME_PREFIX));
	}
	
	/**
	 * Sets the default name from the name prefix and the current time.
	 * @see com.belnonex.iflow.gui.actioneditor.SetUdaEditor#setDefaultName()
	 */
	@Override
	protected void setDefaultName() {
		// Adding the current time in milliseconds gives each new action its own default name,
		// unless two are created in the same millisecond.
		txtName.setText (getDefaultNamePrefix() + System.currentTimeMillis ());
	}
	
    /**
     * Handle help
     */
    @Override
    protected void handleHelp () {
    	// Help opens only when the GPUI applet is registered; otherwise the request does nothing.
    	GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
		if (gvApplet != null) {
			gvApplet.showHelpSection("SaveActor.html");
		}
    }    
}
