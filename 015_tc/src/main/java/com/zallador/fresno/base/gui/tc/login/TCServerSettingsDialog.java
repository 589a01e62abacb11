/*
 * Edits the server host and port of the login dialog in a separate dialog. The constructor copies
 * the values from the TCUserLoginDialog into a TCServerSettingsPanel. On OK they are checked and,
 * if valid, written back to the login dialog, which then stores or removes the host and port
 * defaults as the checkbox says. Cancel and closing the window only dispose the dialog.
 */
package com.zallador.fresno.base.gui.tc.login;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.util.ResourceManager;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

public class TCServerSettingsDialog extends TCDialog 
	implements TCOkCancelHelpListener {

	public TCServerSettingsDialog(TCUserLoginDialog loginDialog) {
		super((Frame)loginDialog.getParent(), 
		TCApp.getResourceManager().getString("TCServerSettingsDialog.Button.Label"));
		
		serverSettingsPanel = new TCServerSettingsPanel();
		_loginDialog = loginDialog;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(serverSettingsPanel);
		// okCancelPanel comes from its field initializer, which runs after super and before this
		// body, so it already exists here.
		getContentPane().add(okCancelPanel, "South");
		
		// Set the host and port values
		serverSettingsPanel.setHost(_loginDialog.getHost());
		serverSettingsPanel.setPort(_loginDialog.getPort());
		okCancelPanel.setOkDefaultButton(getRootPane());
		pack();
		
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		// pack has already run, so the final size is known when the dialog is centered on its
		// parent.
		setLocationRelativeTo(getParent());

	}
	
	public TCServerSettingsDialog(TCUserLoginDialog loginDialog,
	TCServerSettingsPanel settingsPanel) {
		super((Frame)loginDialog.getParent(), 
		TCApp.getResourceManager().getString("TCServerSettingsDialog.Button.Label"));
		
		serverSettingsPanel = settingsPanel;
		_loginDialog = loginDialog;
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(serverSettingsPanel);
		getContentPane().add(okCancelPanel, "South");
		
		// Set the host and port values
		serverSettingsPanel.setHost(_loginDialog.getHost());
		serverSettingsPanel.setPort(_loginDialog.getPort());
		okCancelPanel.setOkDefaultButton(getRootPane());
		pack();
		
		SymWindow aSymWindow = new SymWindow();
		this.addWindowListener(aSymWindow);

		setLocationRelativeTo(getParent());

	}
	
	class SymWindow extends WindowAdapter {
	
		public void windowClosing(WindowEvent event) {
			// Closing the window acts like the cancel button
			if ( event.getSource() == TCServerSettingsDialog.this ) {
				actionOnCancel(event);
			}
		}
	}
	
	public void actionOnCancel(AWTEvent event) {
		dispose();
	} 
	
	public void doCancel(AWTEvent e) {
		actionOnCancel(e);
	}

	public void actionOnOk(AWTEvent event) {
		boolean error = false;
		int port = 0;
		
		// Get the values from serverSettingsPanel
		String host = serverSettingsPanel.getHost();
		
		// The default tokenizer splits on whitespace, so an empty or blank host such as "  " gives
		// zero tokens and is rejected. The untrimmed text is what gets stored.
		StringTokenizer tokenizer = new StringTokenizer(host);
		if ( tokenizer.countTokens() == 0 ) {
			error = true;
		}
		
		try {
			// getPort throws NumberFormatException for empty or non-numeric text such as "abc".
			// Beyond that only negative numbers are rejected, so 0 passes.
			port = serverSettingsPanel.getPort();
			if ( port < 0 ) {
				error = true;
			}
		} catch ( NumberFormatException nfe ) {
			error = true;
		}
		
		if ( error ) {
			ResourceManager rm = TCApp.getResourceManager();
			String msg = rm.getString("TCServerSettingsDialog.OptionPane.Message");
			JOptionPane.showMessageDialog(getParent(), msg);
		} else {
			// Set the values into the parent dialog
			_loginDialog.setHost(host); 
			_loginDialog.setPort(port);
			// Host and port must be set first, because writeDefaultProperties reads them back from
			// the login dialog for the SAVE_SETTINGS entries. An unchecked box removes those
			// entries instead.
			_loginDialog.writeDefaultProperties(TCUserLoginDialog.SAVE_SETTINGS, serverSettingsPanel.saveSettings());
			
			// Close this dialog
			dispose();
		}
	}
	
	public void actionOnHelp(AWTEvent event) {
		// Invoke the help topic
		TCApp app = TCApp.getApp();
		ResourceManager rm = app.getResourceManager();
		String helpUrl = rm.getString("TCServerSettingsDialog.HelpUrl");
		launchWebBrowser(helpUrl);
	}
	
	public void setSaveServerInfo(boolean saveServerInfo) {
		serverSettingsPanel.setSaveServerInfo(saveServerInfo);
	}
	
	protected TCOkCancelHelpPanel okCancelPanel = new TCOkCancelHelpPanel(this);
	protected TCServerSettingsPanel serverSettingsPanel;
	protected TCUserLoginDialog _loginDialog;
}// TCServerSettingsDialog
