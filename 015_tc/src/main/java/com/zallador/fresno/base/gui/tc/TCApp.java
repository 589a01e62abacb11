package com.zallador.fresno.base.gui.tc;

import com.zallador.fresno.base.gui.tc.command.TCCommandFactory;
import com.zallador.fresno.base.gui.tc.command.TCLogoutCommand;
import com.zallador.fresno.base.gui.tc.login.TCUserLoginDialog;
import com.zallador.fresno.base.gui.tc.model.TCAppModel;
import com.zallador.fresno.base.gui.tc.model.TCElementInfo;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.gui.tc.model.TCToolManager;
import com.zallador.fresno.base.gui.tc.view.TCFrame;
import com.zallador.fresno.base.security.SecurityComponent;
import com.zallador.fresno.base.uis.UISProject;
import com.zallador.fresno.base.uis.login.UISGateKeeper;
import com.zallador.fresno.base.uis.login.UISRemoteClientContext;
import com.zallador.fresno.base.uis.login.UISUserSession;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.Tracer;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * A TCApp represents a fresno client application.  It provides functionality 
 * to control the state of the entire application. For eg., The TCToolManager
 * is needed to enable multitool communication. This is set by the
 * descendents of TCApp.
 * 
 */
public abstract class TCApp extends TCAbstractTool implements TCLoginContext {

	/**
	 * All application state is kept in static fields, so every TCApp instance in the JVM sees the
	 * same frame, models, session and tool manager.
	 */
	protected static TCApp _app = null;

	protected static TCFrame _frame;
	protected static TCPresentationController _presentationController;
	protected static TCAppModel _appModel;
	protected static TCResourceManager _resourceManager;
	protected static Tracer _clientTracer = null;    

	protected static TCToolManager _toolManager;
	private static UISGateKeeper _gateKeeper;
	private static UISUserSession _session;	
	private static UISRemoteClientContext _remoteClientContext;

	private static String UIS_DISCONNECTION_MESSAGE =
	"Unable to connect to the server. Either the server is down \n" +
	"or the network is busy. Do you wish to retry?";

	protected JWindow _splash;

	// local resource bundle for fresno base messages - do not use localization for this bundle
	protected static TCResourceManager TC_RESOURCE_MANAGER;

	public static final String TC_PROPERTIES_FILE_NAME = "com.zallador.fresno.base.gui.tc.resources.tc";

	static {
		try {
			TC_RESOURCE_MANAGER = new TCResourceManager(TC_PROPERTIES_FILE_NAME);
		} catch (Exception e) {
			System.out.println("Error loading file " + TC_PROPERTIES_FILE_NAME);
		}
	}

	/**
	 * initializeTracer runs while the superclass is still being constructed, so a subclass
	 * override executes before that subclass's own field initializers.
	 */
	protected TCApp() {
		_clientTracer = initializeTracer();
	}

	/**
	 * Returns the TCApp for this JVM.
	 * 
	 * @return application context
	 */
	public static TCApp getApp() {
		return _app;
	}

	/**
	 * Returns the main frame for the application
	 * 
	 * @return main frame
	 */
	public TCFrame getFrame() {
		return _frame;
	}

	/**
	 * Returns the current state of the application.
	 * 
	 * @return state of application
	 */
	public static TCState getToolState() {
		// Returns null until a frame has been created.
		if (_frame != null) {
			return _frame.getToolState();
		}
		return null;
	}

	/**
	 * Sets the cursor for the application
	 * 
	 * @param cursor
	 */
	public void setCursor(Cursor cursor) {
		// Requires _frame to be set; there is no null check here.
		_frame.setCursor(cursor);
	}

	/**
	 * Resets the cursor for the application
	 */
	public void resetCursor() {
	}

	public static TCPresentationController getPresentationController() {
		return _presentationController;
	}

	public static TCAppModel getAppModel() {
		return _appModel;
	}

	/**
	 * Lazily falls back to a tracer on the base bundle when initializeTracer returned null.
	 */
	public Tracer getTracer() {
		if (_clientTracer == null) {
			_clientTracer = new TCClientTracer(TCApp.TC_PROPERTIES_FILE_NAME);
		}
		return _clientTracer;
	}
	
	public static UISProject getProject() {
		if (_appModel == null){
			return null;
		}
		return _appModel.getProject();
	}

	public UISGateKeeper getGateKeeper() {
		return _gateKeeper;
	}

	public void setGateKeeper(UISGateKeeper gateKeeper) {
		_gateKeeper = gateKeeper;
	}

	public UISUserSession getUserSession() {
		return _session;
	}

	public void setUISRemoteClientContext(UISRemoteClientContext remoteClientContext) {
		_remoteClientContext = remoteClientContext;
	}

	public void setUserSession(UISUserSession session) {
		_session = session;
	}

	/**
	 * Initializes the system.
	 * 1. Establish TCP/IP network support
	 * 2. Login if supported
	 * 3. Create presentation controller
	 */
	protected void initSystem() {
		initSystem(true);
	}

	/**
	 * Order matters: the network check runs first, then security setup, then login. A failed local
	 * host lookup exits with status 1, while a security failure exits with status 0.
	 */
	protected void initSystem(boolean loginFlag) {
		InetAddress localhost = null;
		try {
			localhost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			JOptionPane.showMessageDialog(
				getFrame(),
				TC_RESOURCE_MANAGER.getString("TCApp.TCPIPNotReady.Error.Log"));
			System.out.println(TC_RESOURCE_MANAGER.getString("TCApp.TCPIPNotReady.Error.Log"));
			System.exit(1);
		}

		try {
			SecurityComponent.setup();
		} catch (com.zallador.fresno.base.security.SecurityException e) {
			JOptionPane.showMessageDialog(getFrame(), e.getMessage());
			System.out.println("Security Exception: " + e.getMessage());
			System.exit(0);
		}

		ImageIcon icon = getImageIcon("ApplicationSplash.Icon");
		// This hidden frame only owns the login dialog and carries the main icon. It is disposed
		// once login returns.
		JFrame frame = new JFrame();

		ImageIcon mainIcon = getImageIcon("Main.Icon");
		if (mainIcon != null) {
			frame.setIconImage(mainIcon.getImage());
		}

		if (loginFlag == true) {
			TCUserLoginDialog loginDialog = new TCUserLoginDialog(this, frame);
			loginDialog.pack();
			frame.setVisible(false);
			loginDialog.setLocationRelativeTo(frame);
			loginDialog.setVisible(true);

			// Create a splash screen with an application icon
			if (icon != null) {
				// The splash is created only after the login dialog's setVisible call has
				// returned.
				createSplash(icon);
			}

			frame.dispose();

			// Instantiating the presentation controller for the current session
			_presentationController = new TCPresentationController();
		}
	}

	public static TCToolManager getToolManager() {
		return _toolManager;
	}

	/**
	 * Falls back to the base bundle, unlike getString and getImageIcon, which return null when no
	 * app-specific manager is set. For that reason, the icons used by initSystem need
	 * _resourceManager assigned first.
	 */
	public static ResourceManager getResourceManager() {
		if (_resourceManager == null) {
			return TC_RESOURCE_MANAGER;
		}
		return _resourceManager;
	}

	/**
	 * an internal delegate to {@link TCResourceManager#getString(String key)}
	 * @param key string property identifier within resource manager
	 * @return looked up string for key, or null if there is no resource manager
	 * @see com.zallador.fresno.base.gui.tc.model.TCResourceManager#getString(String key)
	 */
	public final String getString(String key) {
		if (_resourceManager == null) {
			return null;
		}
		return _resourceManager.getString(key);
	}

	/**
	 * an internal delegate to {@link TCResourceManager#getImageIcon(String key)}
	 * @param key string property identifier within resource manager
	 * @return looked up image icon for key, or null if there is no resource manager
	 * @see com.zallador.fresno.base.gui.tc.model.TCResourceManager#getImageIcon(String key)
	 */
	public final ImageIcon getImageIcon(String key) {
		if (_resourceManager == null) {
			return null;
		}
		return _resourceManager.getImageIcon(key);
	}

	/**
	 * Registration and stop requests are silently ignored while no tool manager is set.
	 */
	public void registerTool(String toolName, TCAbstractTool aTool) {
		if (_toolManager != null) {
			_toolManager.registerTool(toolName, aTool);
		}
	}

	public void unregisterTool(String toolName) {
		if (_toolManager != null) {
			_toolManager.unregisterTool(toolName);
		}
	}

	public void stopTool(String toolName) throws TCException {
		if (_toolManager != null) {
			_toolManager.stopTool(toolName);
		}
	}

	public void stopAllTools() throws TCException {
		if (_toolManager != null) {
			_toolManager.stopAllTools();
		}
	}

	public void logout() {
		// Logout always ends the JVM with status 0. A failing logout command is only traced.
		TCLogoutCommand logoutCommand = TCCommandFactory.createLogoutCommand(getApp());

		try {
			logoutCommand.execute();
		} catch (TCException exc) {
			Object[] parm = { exc.toString()};

			getTracer().trace(1, "TCApp.ExceptionOnLogOut.Error.Log", parm);
		}

		System.runFinalization();
		System.gc();
		System.exit(0);
	}

	public void stop() throws TCException {
	}

	public TCElementInfo getElementInfo(Class beanClass) {
		return null;
	}

	/**
	 * A null icon is a no-op. The window is sized to the icon, packed around the label, then
	 * centered.
	 */
	protected void createSplash(ImageIcon icon) {
		if (icon == null) {
			return;
		}
		_splash = new JWindow();
		_splash.setSize(icon.getIconWidth(), icon.getIconHeight());

		Container cp = _splash.getContentPane();
		cp.setLayout(new BorderLayout());
		JLabel lbSplash = new JLabel(icon);
		cp.add(lbSplash);

		_splash.pack();
		TCUtils.centerOnScreen(_splash);

		_splash.setVisible(true);
	}

	public JWindow getSplash() {
		return _splash;
	}

	/**
	 * The _splash reference is kept after dispose, so getSplash still returns the disposed window.
	 */
	protected void disposeSplash() {
		if (_splash != null) {
			_splash.dispose();
		}
	}

	public static void debug(String s) {
		// Uses level 5 and requires _clientTracer to have been initialized.
		_clientTracer.traceString(5, s);
	}

	protected abstract String getLocalTracerFile();

	protected abstract Tracer initializeTracer();

	public String getJarsDir() {
		// Relative to the working directory, e.g. "./jars/" where the separator is '/'.
		return "." + File.separator + "jars" + File.separator;
	}
	
	public boolean isSingleProjectMode(){
		return true;
	}

}
