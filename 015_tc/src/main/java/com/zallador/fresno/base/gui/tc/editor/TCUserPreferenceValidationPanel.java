/*
 * Edits three validation flags (verbose, show warnings, show infos) as a one-column choices panel.
 * The constructor takes its starting flags from the given user preference config, or from a new
 * ValidationSettings when there is no config or the config holds none. getValidationSettings
 * copies the current choices into the held settings object, and commitChanges passes that object
 * back to the config. Without a config the panel still shows and reads choices, but commitChanges
 * does nothing.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.UserPreferenceConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCChoicesPanel;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.fresno.base.util.result.ValidationSettings;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class TCUserPreferenceValidationPanel extends TCPanel {

    private final static int CHOICES_COLUMNS    = 1;

    /**
     * Choice IDs given to TCChoicesPanel and later used to read each choice back;
     * settingsSelections lists the flags in the same order as these IDs.
     */
    private final static int VERBOSE            = 0;
    private final static int SHOW_WARNINGS      = 1;
    private final static int SHOW_INFOS         = 2;

    private TCChoicesPanel      _plSettings;
    private UserPreferenceConfig _userPreferenceConfig;
    private ValidationSettings  _validationSettings;

    private ResourceManager     _rm = TCApp.getResourceManager();

    public TCUserPreferenceValidationPanel() {
        this(null);
    }

    public TCUserPreferenceValidationPanel(UserPreferenceConfig userPreferenceConfig){

        _userPreferenceConfig = userPreferenceConfig;

        if (_userPreferenceConfig != null) {
            _validationSettings = _userPreferenceConfig.getValidationSettings();
        }

        // Catches both a null config and a config without settings, so later uses of
        // _validationSettings never meet null.
        if (_validationSettings == null) {
            _validationSettings = new ValidationSettings();
        }

        setLayout(new BorderLayout());

        // get config info from resource bundle
        String [] settingsLabels = StringUtils.split(_rm.getString("TCUserPreferenceValidationPanel.Settings.Labels"),',');
        int [] settingsIDs = {VERBOSE, SHOW_WARNINGS,SHOW_INFOS};
        // Same order as settingsIDs: for example, entry 1 is the show-warnings flag for ID
        // SHOW_WARNINGS (1).
        boolean [] settingsSelections = {_validationSettings.getVerbose(), _validationSettings.getShowWarnings(), _validationSettings.getShowInfos()};

        _plSettings = new TCChoicesPanel(settingsLabels,settingsIDs,settingsSelections,_rm.getString("TCChoicesPanel.Validation.Settings"),CHOICES_COLUMNS,false);
        add(_plSettings);
    }

    public String getTitle() {
        return _rm.getString("TCUserPreferenceValidationPanel.Validation.Title");
    }

    public void commitChanges() {

        if (_userPreferenceConfig == null) {
            return;
        }

        _userPreferenceConfig.setValidationSettings(getValidationSettings());
    }

    /**
     * Overwrites the three flags of the held object with the current choice states and returns
     * that same object, so repeated calls give one instance.
     */
    public ValidationSettings getValidationSettings() {
        _validationSettings.setVerbose     (_plSettings.isChoiceSelected(VERBOSE));
        _validationSettings.setShowWarnings(_plSettings.isChoiceSelected(SHOW_WARNINGS));
        _validationSettings.setShowInfos   (_plSettings.isChoiceSelected(SHOW_INFOS));

        return _validationSettings;
    }

    /**
     * Shows the panel without a config in a frame, then reads the choices once.
     */
    public static void main(String[] args) {

        JFrame frame = new JFrame();

        frame.getContentPane().setLayout(new BorderLayout());

        TCUserPreferenceValidationPanel _plValidation = new TCUserPreferenceValidationPanel();

        // Test of adding panel to frame
        frame.getContentPane().add(_plValidation);
        frame.pack();
        frame.setVisible(true);

        _plValidation.getValidationSettings();
    }
}
