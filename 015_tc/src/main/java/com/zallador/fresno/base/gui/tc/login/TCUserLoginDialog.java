package com.zallador.fresno.base.gui.tc.login;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCException;
import com.zallador.fresno.base.gui.tc.TCLoginContext;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCLoginCommand;
import com.zallador.fresno.base.gui.tc.custom.TCDialog;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener;
import com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpPanel;
import com.zallador.fresno.base.gui.tc.event.TCCancelListener;
import com.zallador.fresno.base.uis.UserInterfaceService;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.SMessage;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * A dialog to prompt the user to log in to the application. Cancelling the
 * dialog exits the application.
 */
public class TCUserLoginDialog extends TCDialog
 implements TCOkCancelHelpListener, TCCancelListener {
	/**
	 * Passed to the login command; it stays null when the file-name constructor is used.
	 */
	private TCLoginContext _context;
	
	/**
	 * Directives for writeDefaultProperties.
	 * @see #writeDefaultProperties(int, boolean)
	 */
	public static final int SAVE_PASSWORD = 1;
	public static final int SAVE_SETTINGS = 2;
	
	/** The name of the file to write defaults to by default */
	private static final String DEFAULTS_FILENAME = "OrchestratorLogin.ini";
	
	protected TCUserLoginPanel _userLoginPanel;
	protected TCOkCancelHelpPanel _okCancelPanel;
	
	protected Properties _defaults = new Properties();
	
	protected String _username = "Administrator";
	protected String _password = "";
	protected String _host = "localhost";
	/**
	 * Used when the defaults file lacks an entry; 1099 is the standard RMI registry port.
	 */
	protected int _port = 1099;
	
	protected ResourceManager _rm;
	/**
	 * Each flag turns true when a matching key is found in the defaults file; the flags seed the
	 * checkbox states.
	 */
	protected boolean savePassword = false;
	protected boolean saveServerInfo = false;
	
	/**
	 * Null means DEFAULTS_FILENAME, a bare name resolved against the working directory.
	 */
	protected String _defaultFileName = null;
	
	public TCUserLoginDialog(TCLoginContext context, Frame frame) {
		super(frame, 
		TCApp.getResourceManager().getString("TCUserLoginDialog.Frame.Title"));
		
		// Get the app
		TCApp.getApp();
		
		// Get the resource manager
		_rm = TCApp.getResourceManager();
		
		_context = context;
		
		// Set up the dialog's layout and panels
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		// The panel keeps this dialog so it can open the server settings dialog from it.
		_userLoginPanel = new TCUserLoginPanel( this);
		this.getContentPane().add("Center", _userLoginPanel);
		_okCancelPanel = new TCOkCancelHelpPanel(this);
		this.getContentPane().add("South", _okCancelPanel);
		_okCancelPanel.setOkDefaultButton(this.getRootPane());
		
		// Read the login defaults, parse them, and set them on the login panel
		readDefaultProperties();
		_userLoginPanel.setUsername(_username);
		_userLoginPanel.setPassword(_password);
		_userLoginPanel.setSavePassword(savePassword);
		_userLoginPanel.setSaveServerInfo(saveServerInfo);
		
		// add cancel-listener for menubar
		TCUtils.registerCancelListener(this);
	}
	
	/**
	 * Creates the dialog with the given defaults file. This constructor
	 * does not build the panels and does not read the defaults.
	 */
	public TCUserLoginDialog(Frame frame, String fileName) {
		super(frame, 
		TCApp.getResourceManager().getString("TCUserLoginDialog.Frame.Title"));
		_defaultFileName = fileName;
		// Get the app
		TCApp.getApp();
		
		// Get the resource manager
		_rm = TCApp.getResourceManager();
	}
	
	/**
	 * Parses the login defaults file and initializes the default values with the
	 * username, password and host properties.
	 */
	public void readDefaultProperties() {
		try {
			if ( _defaultFileName == null ) {
				_defaultFileName = DEFAULTS_FILENAME;
			}
			FileInputStream fis = new FileInputStream(_defaultFileName);
			try {
				_defaults.load(fis);
			} finally {
				fis.close();
			}
		} catch ( FileNotFoundException fnfe ) {
			// A missing file is normal on first use and leaves the field defaults in place.
			TCApp.getApp().getTracer().traceString(5,
			"No login defaults available.");
			return; // No use in continuing
		} catch ( IOException ioe ) {
			TCApp.getApp().getTracer().traceString(5,
			"Error in reading login defaults:");
			ioe.printStackTrace(System.out);
			return; // No use in continuing
		}
		
		// read in username and password first
		String username = _defaults.getProperty("username");
		// A stored username alone is enough to tick the save-password box.
		if ( username != null ) {
			_username = username;
			savePassword = true;
		}
		
		String password = _defaults.getProperty("password");
		if ( password != null ) {
			SMessage securedPassword = new SMessage("");
			
			try {
				securedPassword.setEncryptedDataFromString(password);
				_password = securedPassword.getString();
			} catch ( NumberFormatException nfe ) {
				// a corrupt password has been encountered, simply ignore it.
				TCApp.getApp().getTracer().traceString(5,
				"Corrupt secured password encountered in defaults file");
			}
			
			// Set even when the password could not be decoded, because the entry still exists in
			// the file.
			savePassword = true;
		}
		
		// read in host and port
		String host = _defaults.getProperty("host");
		if ( host != null ) {
			_host = host;
			saveServerInfo = true;
		}
		
		String port = _defaults.getProperty("port");
		if ( port != null ) {
			try {
				_port = Integer.parseInt(port);
			} catch ( NumberFormatException nfe ) {
				TCApp.getApp().getTracer().traceString(5,
				"Invalid port encountered in defaults file");
			}
			saveServerInfo = true;
		}
	}
	
	/**
	 * Sets or removes login defaults in the defaults properties. When the
	 * settings are set or removed, the properties are written to the defaults file.
	 * 
	 * @param directive SAVE_PASSWORD to set the username/password defaults
	 *            <br>
	 *            SAVE_SETTINGS to set the host/port defaults
	 * @param saveSettings true to set the settings and save them to disk
	 *            <br>
	 *            false to remove the settings from the defaults
	 */
	public void writeDefaultProperties(int directive, boolean saveSettings) {
		int sizeBefore = _defaults.size();
		// First, set or unset (if saveSettings is false) the values
		switch ( directive ) {
			// Username and password are always stored together and removed together.
			case SAVE_PASSWORD:
				if ( saveSettings ) {
					_defaults.put("username", _username);
					
					SMessage securedPassword = new SMessage(_password);
					// readDefaultProperties reads this value back through
					// setEncryptedDataFromString.
					_defaults.put("password", securedPassword.toString());
				} else {
					_defaults.remove("username");
					_defaults.remove("password");
				}
				break;
			case SAVE_SETTINGS:
				if ( saveSettings ) {
					_defaults.put("host", _host);
					_defaults.put("port", String.valueOf(_port));
				} else {
					_defaults.remove("host");
					_defaults.remove("port");
				}
				break;
			// An unknown directive changes nothing and writes nothing.
			default:
				return;
		}
		
		// Finally, set the defaults on disk if we're in save mode or entries were removed
		if ( saveSettings || _defaults.size() < sizeBefore ) {
			// Removals are written as well, so removed entries do not remain in the file.
			try {
				if ( _defaultFileName == null ) {
					_defaultFileName = DEFAULTS_FILENAME;
				}
				// Rewrites the whole file from _defaults, so keys set by the other directive are
				// kept.
				FileOutputStream fos = new FileOutputStream(_defaultFileName);
				try {
					_defaults.store(fos, "Login Defaults");
				} finally {
					fos.close();
				}
			} catch ( IOException e ) {
				TCApp.getApp().getTracer().traceString(5,
				"Error in writing login defaults:");
				e.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * Same effect as Cancel: the application exits.
	 */
	public void doCancel(AWTEvent e) {
		actionOnCancel(e);
	}
	
	/**
	 * @see com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener#actionOnOk(java.awt.AWTEvent)
	 */
	public void actionOnOk(AWTEvent e) {
		// The wait cursor stays until loginUser returns, whether the login succeeds or fails.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		// The fields must be read first, because writeDefaultProperties stores _username and
		// _password.
		_username = _userLoginPanel.getUsername();
		_password = _userLoginPanel.getPassword();
		
		// Manage the defaults
		writeDefaultProperties(SAVE_PASSWORD, _userLoginPanel.savePassword());
		
		// Log in to the server.
		loginUser();

		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * @see com.zallador.fresno.base.gui.tc.editor.TCOkCancelHelpListener#actionOnCancel(java.awt.AWTEvent)
	 */
	public void actionOnCancel(AWTEvent e) {
		// exit the application
		System.exit(0);
	}
	
	/*
	 * Opens a web browser on the help, using the server's host and port as
	 * the docs root unless one is already set.
	 */
	public void actionOnHelp(AWTEvent evt) {
		
		// Set a system property so that other apps know it.
		if ( System.getProperty("sag.fresno.docs.root") == null ) {
			// Only the first help request sets this; later changes to host or port do not update
			// it.
			System.setProperty("sag.fresno.docs.root", "http://" +
			_host + ":" + _port);
		}
		
		// Open a browser to the home of the help set.
		String helpUrl = _rm.getString("TCUserLoginDialog.HelpUrl");
		launchWebBrowser(helpUrl);
	}
	
	/**
	 * Attempts to log in with the given submission information.
	 * If login succeeds, then the dialog closes.  If login fails,
	 * a message is displayed in a popup and the user is allowed to
	 * make corrections.  Specific messages are shown for:
	 * -no gate keeper bound (NotBound)
	 * -host not found
	 * -connection failed
	 * 
	 * Otherwise the exception's own message is shown.
	 */
	protected void loginUser() {
      	String gateKeeperUrl 
		= "rmi://" + _host + ":" + _port + "/" + UserInterfaceService.GATE_KEEPER_NAME;
		
		TCLoginCommand cmd
      	= TCCommandFactory.createLoginCommand( _context, 
					gateKeeperUrl, _username, _password);
		
		try {
			cmd.execute();
			// Only a successful login closes the dialog; any TCException leaves it open for
			// another try.
			dispose();
		} catch ( TCException exception ) {
			// Check the exception.
			Throwable target = exception.getRootCause();
			
			String message;
			// Checks the root cause rather than the wrapper. ConnectException is tested before the
			// RemoteException branch because it is a subclass of RemoteException, and
			// UnknownHostException is tested before the IOException branch for the same reason.
			if ( target instanceof NotBoundException ) {
				message = _rm.getString("TCUserLoginDialog.NotReady.Message");
			} else if ( target instanceof UnknownHostException ) {
				String msg = _rm
				.getString("TCUserLoginDialog.UnknownHost.Message");
				Object[] obj = {getHost()};
				message = MessageFormat.format(msg, obj);
			} else if ( target instanceof ConnectException ) {
				String msg = _rm
				.getString("TCUserLoginDialog.ConnectionFailed.Message");
				Object[] params = {getHost(), new Integer(getPort())};
				message = MessageFormat.format(msg, params);
			} else if ( (target instanceof RemoteException) || (target instanceof IOException) ) {
				String msg = _rm
				.getString("TCUserLoginDialog.ConnectionFailedWithMessage.Message");
				
				// Falls back to toString so the message placeholder is never filled with null.
				String str = exception.getLocalizedMessage();
				if ( str == null ) {
					str = exception.toString();
				}
				
				Object[] params = {getHost(), new Integer(getPort()), str};
				message = MessageFormat.format(msg, params);
			} else {
				// If we made it here then we don't know the error.
				// Keep the original message.
				message = exception.getLocalizedMessage();
				// Uses the root cause's message when the wrapper has none; this may still be null.
				if ( message == null ) {
					message = target.getLocalizedMessage();
				}
			}
			
			JOptionPane.showMessageDialog(getParent(), message,
			_rm.getString("TCUserLoginDialog.Error.Title"),
			JOptionPane.ERROR_MESSAGE);
			// Focus returns to the username field for a retry.
			_userLoginPanel.tfUsername.requestFocus();
		}
	}
	
	/**
	 * Returns the server host
	 */
	public String getHost() {
		return _host;
	}
	
	public void setHost(String host) {
		_host = host;
	}
	
	/**
	 * Returns the server port
	 */
	public int getPort() {
		return _port;
	}
	
	public void setPort(int port) {
		_port = port;
	}
	
}// TCUserLoginDialog
