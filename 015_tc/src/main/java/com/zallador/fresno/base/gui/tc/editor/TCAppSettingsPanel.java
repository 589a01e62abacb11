package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Panel which contains a checkbox indicating if the <i>Remember application
 * settings</i> setting should be enabled or disabled.
 */
public class TCAppSettingsPanel
	extends JPanel
{
	private JCheckBox _ckAppSetting;

	/**
	 * The checkbox starts in the state given by isAppSetting. Its text comes from the resource
	 * bundle.
	 */
	public TCAppSettingsPanel(boolean isAppSetting)
	{
		setLayout(new FlowLayout(FlowLayout.LEFT));
		
		ResourceManager rm = TCApp.getResourceManager();
		_ckAppSetting = new JCheckBox(rm.getString("TCAppSettingsPanel.RememberAppSettings.Checkbox"),
										isAppSetting);
		add(_ckAppSetting);
	}

	/**
	 * Returns the checkbox's current state, which may differ from the value passed to the
	 * constructor.
	 */
	public boolean isRememberAppSettings()
	{
		return _ckAppSetting.isSelected();
	}
}
