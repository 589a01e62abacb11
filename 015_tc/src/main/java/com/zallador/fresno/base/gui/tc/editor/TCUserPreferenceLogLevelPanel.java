package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.UserPreferenceConfig;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.SagaTraceEnv;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Specifies the log levels which are chosen as the default
 */
public class TCUserPreferenceLogLevelPanel extends TCPanel {

    /**
     * Null when the panel was built without a configuration; then the combo boxes below are never
     * created.
     */
    private UserPreferenceConfig	_userPreferenceConfig;

    private ResourceManager			_rm = TCApp.getResourceManager();

    private JComboBox				_cbLocalLog;
    private JComboBox				_cbRemoteLog;


/**
 * Construct the LogLevelPanel with the log levels of the given user preferences
 *
 */
    public TCUserPreferenceLogLevelPanel(UserPreferenceConfig userPreferenceConfig) {

        // message resources
        JLabel lbLocalLog = new JLabel(_rm.getString("TCUserPreferenceLogLevelPanel.LocalLogLevel.Label"));
        JLabel lbRemoteLog = new JLabel(_rm.getString("TCUserPreferenceLogLevelPanel.RemoteLogLevel.Label"));

        _userPreferenceConfig = userPreferenceConfig;

        // Without a configuration the panel stays empty, and commitChanges must return early for
        // the same reason.
        if (_userPreferenceConfig == null) {
            return;	// return an empty panel
        }

        // create layout manager
        setLayout(new BorderLayout());

        // use an extra panel, for better layout
        JPanel innerPanel = new JPanel();
        add(innerPanel, BorderLayout.CENTER);

        //	border"Log Levels"
        innerPanel.setBorder(BorderFactory.createTitledBorder(_rm.getString("TCUserPreferenceLogLevelPanel.LogLevels.TitledBorder")));


        // create layout manager
        innerPanel.setLayout(new GridBagLayout());

        // The layout copies the constraints on each add, so this one object is reused and only
        // gridx/gridy are moved between adds.
        TCGridBagConstraints constraints = new TCGridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0);

        // add local log label
        innerPanel.add(lbLocalLog, constraints);

        // add local log comboBox
        _cbLocalLog = this.createLogLevelComboBox();
        // Trace levels are 1-based while combo indices start at 0, so level 1 selects the first
        // name.
        _cbLocalLog.setSelectedIndex(_userPreferenceConfig.getLocalTraceLevel() - 1);
        constraints.gridx++;
        innerPanel.add(_cbLocalLog, constraints);

        // add remote log comboBox
        _cbRemoteLog = this.createLogLevelComboBox();
        _cbRemoteLog.setSelectedIndex(_userPreferenceConfig.getRemoteTraceLevel() - 1);
        // Grid order: local label (0,0), local combo (1,0), remote combo (1,1), remote label
        // (0,1).
        constraints.gridy++;
        innerPanel.add(_cbRemoteLog, constraints);

        // add remote log label
        constraints.gridx--;
        innerPanel.add(lbRemoteLog, constraints);

    }

    // _________________________________________________________________________
    public String getTitle() {
        return _rm.getString("TCUserPreferenceLogLevelPanel.Title");
    }
    public void commitChanges() {

        // the panel is empty without a configuration
        if (_userPreferenceConfig == null) {
            return;
        }

        // Reverses the offset used when loading: index 0 is stored as level 1.
        _userPreferenceConfig.setLocalTraceLevel(_cbLocalLog.getSelectedIndex() + 1);
        _userPreferenceConfig.setRemoteTraceLevel(_cbRemoteLog.getSelectedIndex() + 1);
    }

    private JComboBox createLogLevelComboBox() {

        JComboBox cbLogLevel = new JComboBox();

        // use names to insert them into JComboBox

        Vector names = new Vector();
	    // The index-to-level mapping depends on this list keeping its order; the empty Vector
	    // above is replaced here.
	    names = SagaTraceEnv.SagaTraceEnvConverter.getAllUserFilterSeverityLevelNamesInOrder();

        for (int i = 0; i < names.size(); i++) {
            cbLogLevel.addItem(names.elementAt(i));
        }

        return cbLogLevel;
    }


} // TCUserPreferenceLogLevelPanel
