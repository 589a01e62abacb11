package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.BorderLayout;

import javax.swing.Box;

/**
 * Panel that wraps a TCConfigCustomizer for the given configuration and passes validation and
 * commit on to it.
 */
public class TCGeneralPanel extends TCPanel {
    private TCConfigCustomizer _plConfigCustomizer;
    private ResourceManager    _rm = TCApp.getResourceManager();


    /**
     * Creates a general panel from the given configuration.
     * 
     * @param config configuration
     * @param controller validation controller
     */
    public TCGeneralPanel(Config config, TCValidationController controller) {

        _plConfigCustomizer = new TCConfigCustomizer(config, controller);
        // Inside a properties dialog the name cannot be edited.
        if (controller instanceof TCPropertiesDialog)
            _plConfigCustomizer.disableNameField();

        setLayout(new BorderLayout());
        add(_plConfigCustomizer, BorderLayout.NORTH);
        // Glue in the centre takes up the extra height, so the customizer stays at the top.
        add(Box.createGlue(),BorderLayout.CENTER);
    }

    /**
     * Obtains the panel title.
     * 
     * @return panel title
     */
    public String getTitle() {
        return _rm.getString("TCGeneralPanel.Panel.Title");
    }

    public String getWizardTip() {
        return _rm.getString("TCGeneralPanel.Wizard.Tip");
    }

    /**
     * Validates the changes made in this panel.
     * 
     * @exception TCInvalidChangeException thrown if validation failed
     */
    public void validateChanges() throws TCInvalidChangeException {
        // Any TCInvalidChangeException from the customizer is passed to the caller unchanged.
        if (_plConfigCustomizer != null)
            _plConfigCustomizer.validateChanges();
    }

    /**
     * Commits the changes to the configuration.
     */
    public void commitChanges() {
        if (_plConfigCustomizer != null)
            _plConfigCustomizer.commitChanges();
    }

} // end of TCGeneralPanel
