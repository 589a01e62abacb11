package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.WorkFlowConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * General panel for a workflow definition; validation and commit are handed to the embedded
 * TCConfigCustomizer.
 */
public class TCWorkflowGeneralPanel extends TCPanel {
	/** TCWorkflowCustomizer object containing this panel */
	private TCWorkflowCustomizer _wbWorkflowCustomizer;
	
	/** Updated definition object */
	private WorkFlowConfig _workflowConfig;

	/** Controller for the panel's validation helper */
	private TCValidationController _controller;

	/** validator for this panel */
	private TCPanelValidationHelper _validationHelper;
	
	private TCConfigCustomizer _configCustomizer;

	private ResourceManager _rm = TCApp.getResourceManager();

	/** Original configuration display name. */
	private String OriginalDisplayName = null;
	
	/**
	 * Constructor.
	 */
	public TCWorkflowGeneralPanel(Object bean, TCValidationController controller, Object userDataObject) {
		// bean must be a WorkFlowConfig, otherwise the cast throws ClassCastException.
		_workflowConfig = (WorkFlowConfig) bean;
		_controller     = controller;
		
	    // initPanel() must run first, because it creates _configCustomizer, which the next line
	    // reads.
	    initPanel();
	    OriginalDisplayName = _configCustomizer.getName();	
	}

	/** Returns the panel's title. */
	public String getTitle() {
		TCApp.getApp();
		return TCApp.getResourceManager().getString("Common.General.Label");
	}

	/** Return Tips for wizard mode */
	public String getWizardTip() {
		return _rm.getString("TCWorkflowGeneralPanel.Workflow.General.Tip");
	}

	/** Validate the changes made by this customizer. */
	public void validateChanges() throws TCInvalidChangeException {
		
		// Throws TCInvalidChangeException from the config customizer unchanged, which stops the
		// change from being committed.
		_configCustomizer.validateChanges();
	}

	/** Commit changes to the configuration definition. */
	public void commitChanges() {
		
		_configCustomizer.commitChanges();		
	}
	
	/** Initializes the panel. */
	private void initPanel() {
		setLayout(new BorderLayout());

		// The config customizer edits the same definition object and uses the same controller as
		// this panel.
		_configCustomizer = new TCConfigCustomizer(_workflowConfig, _controller);

		_validationHelper = _configCustomizer.getValidationHelper();
		add(_configCustomizer, BorderLayout.NORTH);

		// The glue fills the remaining height, so the customizer stays at its preferred height at
		// the top.
		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(Box.createGlue(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.CENTER);
	}
}
