/*
 * Customizes a workflow definition: the title is read from the application resource manager, and
 * createPanels builds one general panel around the edited object, handing it the shared validation
 * controller and the user data object.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.WorkFlowConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

public class TCWorkflowCustomizer extends TCCustomizer {

	/** WorkflowConfig object corresponding to the definition being edited */
	private WorkFlowConfig _workflowConfig;	
	
	/*
	 * (non-Javadoc)
	 * @see com.zallador.fresno.base.gui.tc.editor.TCCustomizer#getTitle()
	 */
	public String getTitle() {
        TCApp.getApp();
        ResourceManager rm = TCApp.getResourceManager();
        return rm.getString("TCWorkflowCustomizer.Workflow.Title");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zallador.fresno.base.gui.tc.editor.TCCustomizer#createPanels()
	 */
    public void createPanels() {
	    TCValidationController controller = this.getController();
	    
	    // getObject must return a WorkFlowConfig here, or this cast throws ClassCastException; the
	    // field keeps that config for this customizer.
	    _workflowConfig = (WorkFlowConfig) this.getObject();	 
	    Object userData = this.getUserDataObject();
	    
	    // Create individual panels
	    TCWorkflowGeneralPanel general = new TCWorkflowGeneralPanel(_workflowConfig, controller, userData);
	    addPanel(general);
	}
}
