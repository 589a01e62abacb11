/*
 * Lays out the username and password form inside TCUserLoginDialog and opens the server settings
 * dialog from its button. The login dialog pushes the values read from its defaults file in
 * through the setters. On OK it reads back the username, the password and the save-password
 * checkbox. The saveServerInfo flag is only held here and passed to each new
 * TCServerSettingsDialog, which saves host and port through the login dialog, not through this
 * panel.
 */
package com.zallador.fresno.base.gui.tc.login;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class TCUserLoginPanel extends JPanel implements ActionListener {
	
	/**
	 * Set by the login dialog from whether host or port were found in its defaults file; it is
	 * used only to preset the checkbox of the server settings dialog.
	 */
	protected boolean saveServerInfo;
	
	public TCUserLoginPanel(TCUserLoginDialog loginDialog) {
		_loginDialog = loginDialog;
		ResourceManager rm = TCApp.getResourceManager();
		setLayout(new GridBagLayout());
		
		// User Name Label
		String userLabel = rm.getString("TCUserLoginPanel.UserName.Label");
		// The '&' in each resource label is handled by StringUtils to yield the mnemonic character
		// and the displayed text.
		char userMnemonic = StringUtils.getCharAfterMetaChar(userLabel, '&');
		String userName = StringUtils.remove(userLabel, '&');
		lbUsername.setText(userName);
		lbUsername.setDisplayedMnemonic(userMnemonic);
		lbUsername.setLabelFor(tfUsername);
		// Row 0 is the logo across all four columns, row 1 the username and row 2 the password,
		// each field spanning columns 1 to 3. Row 3 has the save-password checkbox in columns 0
		// and 1 beside the settings button in columns 2 and 3.
		add(lbUsername, new TCGridBagConstraints(0, 1, 1, 1, 0.0, 0.0
		,TCGridBagConstraints.EAST, TCGridBagConstraints.NONE
		,new Insets(10, 10, 10, 10), 0, 0));
		
		// pfPassword
		add(pfPassword, new TCGridBagConstraints(1, 2, 3, 1, 0.0, 0.0
		,TCGridBagConstraints.CENTER, TCGridBagConstraints.HORIZONTAL
		,new Insets(0, 0, 10, 10), 0, 5));
		
		// tfUsername
		add(tfUsername, new TCGridBagConstraints(1, 1, 3, 1, 0.0, 0.0
		,TCGridBagConstraints.CENTER, TCGridBagConstraints.HORIZONTAL
		,new Insets(10, 0, 10, 10), 0, 5));
		
		// Password Label
		String passwordLabel = rm.getString("TCUserLoginPanel.Password.Label");
		char passwordMnemonic = StringUtils.getCharAfterMetaChar(passwordLabel, '&');
		String password = StringUtils.remove(passwordLabel, '&');
		lbPassword.setText(password);
		lbPassword.setDisplayedMnemonic(passwordMnemonic);
		lbPassword.setLabelFor(pfPassword);
		add(lbPassword, new TCGridBagConstraints(0, 2, 1, 1, 0.0, 0.0
		,TCGridBagConstraints.EAST, TCGridBagConstraints.NONE
		,new Insets(0, 10, 10, 10), 0, 0));
		
		// check box
		String saveLabel = rm.getString("TCUserLoginPanel.SavePassword.Checkbox");
		char saveMnemonic = StringUtils.getCharAfterMetaChar(saveLabel, '&');
		String savePassword = StringUtils.remove(saveLabel, '&');
		ckSavePassword.setText(savePassword);
		ckSavePassword.setMnemonic(saveMnemonic);
		// The checkbox and the button each get weightx 0.5, so spare width in row 3 is split
		// evenly between them.
		add(ckSavePassword, new TCGridBagConstraints(0, 3, 2, 1, 0.5, 0.0
		,TCGridBagConstraints.CENTER, TCGridBagConstraints.NONE
		,new Insets(0, 10, 10, 0), 0, 0));
		
		// button
		String settingsLabel = rm.getString(
		"TCUserLoginPanel.ServerSettings.Button");
		char settingsMnemonic = StringUtils.getCharAfterMetaChar(settingsLabel,
		'&');
		String settings = StringUtils.remove(settingsLabel, '&');
		btServerSettings.setText(settings);
		btServerSettings.setMnemonic(settingsMnemonic);
		add(btServerSettings, new TCGridBagConstraints(2, 3, 2, 1, 0.5, 0.0
		,TCGridBagConstraints.CENTER, TCGridBagConstraints.NONE
		,new Insets(0, 0, 10, 0), 0, 0));
		
		// The panel is its own listener, and actionPerformed checks the event source, so only this
		// button opens the settings dialog.
		btServerSettings.addActionListener(this);
		
		// Logo
		JLabel lbLogo = new JLabel();
		TCApp app = TCApp.getApp();
		ImageIcon icon = null;
		// A null app skips the icon lookup, and a missing icon falls back to a bold 24-point text
		// label.
		if ( app != null ) {
			icon = app.getImageIcon("ApplicationLogin.Icon");
		}
		
		if ( icon != null ) {
			lbLogo.setIcon(icon);
		} else {
			lbLogo.setFont(new Font("Dialog", Font.BOLD, 24));
			lbLogo.setText("Software AG");
		}
		
		// Place the logo on the panel
		add(lbLogo, new TCGridBagConstraints(0, 0, 4, 1, 0.0, 1.0
		,TCGridBagConstraints.CENTER, TCGridBagConstraints.NONE
		,new Insets(10, 0, 0, 0), 0, 0));
	}
	
	public String getUsername() {
		return tfUsername.getText();
	}
	
	public String getPassword() {
		// The field's char array is turned into a String, the form in which the login dialog
		// stores and saves the password.
		return new String(pfPassword.getPassword());
	}
	
	public void setUsername(String username) {
		tfUsername.setText(username);
	}
	
	public void setPassword(String password) {
		pfPassword.setText(password);
	}
	
	public boolean savePassword() {
		return ckSavePassword.isSelected();
	}
	
	public void setSavePassword(boolean savePassword) {
		ckSavePassword.setSelected(savePassword);
	}
	
	public void setSaveServerInfo(boolean saveServerInfo) {
		this.saveServerInfo = saveServerInfo;
	}
	
	protected JLabel lbUsername = new JLabel();
	protected JPasswordField pfPassword = new JPasswordField();
	protected JTextField tfUsername = new JTextField();
	protected JLabel lbPassword = new JLabel();
	protected JCheckBox ckSavePassword = new JCheckBox();
	protected JButton btServerSettings = new JButton();
	
	protected TCUserLoginDialog _loginDialog;
	
	public void actionPerformed(ActionEvent event) {
		// Each click builds a new settings dialog bound to the login dialog, so it always starts
		// from the login dialog's current host and port.
		if ( event.getSource() == btServerSettings ) {
			// Create a server settings dialog
			TCServerSettingsDialog serverSettingsDialog
			= new TCServerSettingsDialog(_loginDialog);
			serverSettingsDialog.setSaveServerInfo(saveServerInfo);
			serverSettingsDialog.setVisible(true);
		}
	}
	
}// TCUserLoginPanel
