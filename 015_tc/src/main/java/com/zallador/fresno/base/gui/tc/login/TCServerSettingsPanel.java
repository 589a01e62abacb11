/*
 * Holds the host, port and save-settings inputs shown by TCServerSettingsDialog. The dialog fills
 * the fields through the setters and reads them back on OK. The panel itself does no validation,
 * so a parse failure in getPort goes straight to the caller.
 */
package com.zallador.fresno.base.gui.tc.login;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TCServerSettingsPanel extends JPanel {

	public TCServerSettingsPanel() {
		ResourceManager rm = TCApp.getResourceManager();
		setLayout(new GridBagLayout());
		
		// Host Label
		String hostLabel = rm.getString("TCServerSettingsPanel.Host.Label");
		// Each resource label is passed through StringUtils with '&' to get both the mnemonic
		// character and the text shown.
		char hostMnemonic = StringUtils.getCharAfterMetaChar(hostLabel, '&');
		String label = StringUtils.remove(hostLabel, '&');
		lbHost.setText(label);
		lbHost.setDisplayedMnemonic(hostMnemonic);
		lbHost.setLabelFor(tfHost);
		// Row 0 holds the host label and field, row 1 the port label and field, and row 2 the
		// checkbox across both columns. Only the fields have weightx 1.0, so they take any extra
		// width while the labels keep their size.
		this.add(lbHost, new TCGridBagConstraints(0, 0, 1, 1, 0.0, 0.0
					,TCGridBagConstraints.EAST, TCGridBagConstraints.NONE
					,new Insets(10, 10, 10, 10), 0, 0));
					
		// tfPort
		this.add(tfPort, new TCGridBagConstraints(1, 1, 1, 1, 1.0, 0.0
					,TCGridBagConstraints.CENTER, TCGridBagConstraints.HORIZONTAL
					,new Insets(0, 0, 10, 10), 0, 5));
					
		// tfHost
		this.add(tfHost, new TCGridBagConstraints(1, 0, 1, 1, 1.0, 0.0
					,TCGridBagConstraints.CENTER, TCGridBagConstraints.HORIZONTAL
					,new Insets(10, 0, 10, 10), 0, 5));
		
		// Port Label
		String portLabel = rm.getString("TCServerSettingsPanel.Port.Label");
		char portMnemonic = StringUtils.getCharAfterMetaChar(portLabel, '&');
		label = StringUtils.remove(portLabel, '&');
		lbPort.setText(label);
		lbPort.setDisplayedMnemonic(portMnemonic);
		lbPort.setLabelFor(tfPort);
		add(lbPort, new TCGridBagConstraints(0, 1, 1, 1, 0.0, 0.0
					,TCGridBagConstraints.EAST, TCGridBagConstraints.NONE
					,new Insets(0, 10, 10, 10), 0, 0));
					
		// ckSaveSettings
		String saveLabel = rm.getString("TCServerSettingsPanel.Checkbox.Label");
		char saveMnemonic = StringUtils.getCharAfterMetaChar(saveLabel, '&');
		label = StringUtils.remove(saveLabel, '&');
		ckSaveSettings.setText(label);
		ckSaveSettings.setMnemonic(saveMnemonic);
		add(ckSaveSettings, new TCGridBagConstraints(0, 2, 2, 1, 0.0, 0.0
					,TCGridBagConstraints.CENTER, TCGridBagConstraints.NONE
					,new Insets(0, 0, 10, 0), 0, 0));
	}
	
	public String getHost() {
		return tfHost.getText();
	}
	
	public int getPort() {
		// Integer.parseInt throws NumberFormatException for empty, non-numeric or space-padded
		// text such as " 80", and TCServerSettingsDialog catches it.
		return Integer.parseInt(tfPort.getText());
	}
	
	public void setHost(String host) {
		tfHost.setText(host);
	}
	
	public void setPort(int port) {
		// Writes the port as plain decimal, so getPort reads the same number back.
		tfPort.setText(String.valueOf(port));
	}
	
	public boolean saveSettings() {
		return ckSaveSettings.isSelected();
	}
	
	public void setSaveServerInfo(boolean saveServerInfo) {
		ckSaveSettings.setSelected(saveServerInfo);
	}

	protected JLabel lbHost = new JLabel();
	protected JTextField tfPort = new JTextField();
	protected JTextField tfHost = new JTextField();
	protected JLabel lbPort = new JLabel();
	protected JCheckBox ckSaveSettings = new JCheckBox();
}
