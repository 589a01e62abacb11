/*
 * Builds the menubar and toolbar of a Swing applet from configured item lists, and runs the chosen
 * commands against an AppLogic object. init() localizes and builds the widgets. start() launches a
 * background initializer that waits for the Organizer, GPUI and Thumbnail applets to register in
 * AppletList, starts the command thread and then wires up AppLogic. Each menu or button click goes
 * into a one-slot queue (_commandObject guarded by _commandLock) on the event thread, and run()
 * carries it out on the command thread through performCommand. setCommandEnabled lets callers
 * enable or disable widgets by numeric code, and stop() shuts AppLogic down either at once or
 * after a grace period.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.api.Organizer;
import com.belnonex.iflow.gui.api.ThumbnailView;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Constructor;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class AppGui extends JApplet
	implements ActionListener, MenuListener, Runnable {

	/**
	 * Command codes for setCommandEnabled, which maps each handled code to its menu item and/or
	 * toolbar button. Codes that have no case there, such as FLOWZOOMBOX, fall to the default
	 * branch and change nothing.
	 */
	static final int FLOWLOGIN = 110;
	static final int FLOWLOGOUT = 120;
	static final int FLOWPRINT = 130;
	static final int FLOWUSERPROF = 140;
	static final int FLOWZOOMIN = 150;
	static final int FLOWZOOMOUT = 160;
	static final int FLOWIDENTITY = 170;
	static final int FLOWZOOMBOX = 180;

	/**
	 * The edit codes have no case in setCommandEnabled, so passing them has no effect.
	 */
	static final int EDITUNDO = 210;
	static final int EDITREDO = 220;
	static final int EDITCUT = 230;
	static final int EDITCOPY = 240;
	static final int EDITPASTE = 250;

	static final int VIEWDETAIL = 610;
	static final int VIEWGRAPHICAL = 620;
	static final int VIEWWIDEN = 630;
	static final int VIEWHEIGHTEN = 640;

	static final int PROCESSNEW = 310;
	static final int PROCESSEDIT = 320;
	static final int PROCESSSAVE = 330;
	static final int PROCESSSAVEAS = 340;
	static final int PROCESSPROPERTIES = 350;
	static final int PROCESSHISTORY = 360;
	static final int PROCESSCANCELEDIT = 370;

	static final int ACTIVITYPROPERTIES = 410;
	static final int ACTIVITYACTIVATE = 420;
	static final int ACTIVITYDEACTIVATE = 430;
	static final int ACTIVITYACCEPT = 440;
	static final int ACTIVITYDECLINE = 450;
	static final int ACTIVITYREASSIGN = 460;
	static final int ACTIVITYSUBPROC = 470;

	static final int TEMPLATENEW = 510;
	static final int TEMPLATENEWFROM = 520;
	static final int TEMPLATEEDIT = 530;
	static final int TEMPLATECANCELEDIT = 540;
	static final int TEMPLATESAVE = 550;
	static final int TEMPLATECOPY =560;
	static final int TEMPLATEDELETE = 570;
	static final int TEMPLATEPROPERTIES = 580;
	static final int TEMPLATE_FROM_XPDL = 590;
	static final int TEMPLATE_TO_XPDL = 700;
	static final int TEMPLATE_FROM_BPEL = 910;
	static final int TEMPLATE_TO_BPEL = 920;

	static final int DOCCHECKIN = 810;
	static final int DOCASSOC = 820;
	static final int DOCSCAN = 830;

	static final int HELP = 700;
	static final int HELPCONTENTS = 710;
	static final int HELPABOUT = 720;

	static final int FLAGMB = 1000;

	static final int GOTOPROCESS = 1010;

	static final int TEMPLATE_DNLD_REMOTE = 1020;
	static final int TEMPLATE_UPLD_REMOTE = 1030;

	/**
	 * Client property key under which addButton keeps each button's tooltip text, so that
	 * enableToolTips(true) can put it back after clearing it.
	 */
	static final String TIPTEXT = "tiptext";


	// static reference to this applet, see getStaticApplet()
	private static JApplet staticApplet;

	/**
	 * Static, so getArchive() can read it without an instance. getParameters replaces it only when
	 * WindowUtil reports Netscape; otherwise it stays an empty string.
	 */
	private static String m_strArchive = new String();

	public static boolean selfRef = false;

	/**
	 * Set only when the DebugMenu parameter equals "true" exactly (case-sensitive). initMenubar
	 * builds the Debug menu only when this is set.
	 */
	private boolean _debug;
	/**
	 * Stays 0 unless DebugInitialLevel parses as an int, and initMenubar applies it only when it
	 * is greater than 0.
	 */
	private int _debugInitialLevel = 0;
	private String _localeStr;
	private Frame _frame;
	private JApplet _applet;

	// lock objects to handle command synchronization
	private Object _commandObject;
	/**
	 * Monitor for handing _commandObject from actionPerformed on the event thread to the command
	 * thread in run(). The command thread waits on it while the slot is null.
	 */
	private Object _commandLock = new Object();

	/**
	 * Written by start/stop and read by ShutDownThread on another thread, which is why it is only
	 * touched through the synchronized accessors.
	 */
	private boolean bAppletRunning = false;
	/**
	 * Set true at the end of pInitialize. Once it is set, initialize() returns at once.
	 */
	private boolean _initialized = false;

	/**
	 * Non-null as soon as initialize() has launched the background initializer. start() and
	 * initialize() check it so that a second thread is never started.
	 */
	private LocalInitializerThread initializerThread = null;

	protected Resources _resources;

	protected MessageCatalog msgCat;

	/**
	 * Null until pInitialize assigns it in the background. menuSelected, start and doRealShutdown
	 * check for null before using it.
	 */
	public AppLogic _app;

	public String HelpCtxUrl = "";

	/**
	 * True by default. An AutoLoginDialog parameter of "false" in any case turns off the automatic
	 * logIn at the start of run().
	 */
	private boolean isAutoLoginDialog = true;

	// main menubar
	private JMenuBar menubar;

	// top level menus

	private JMenu menuFlow;
	private JMenu menuView;
	private JMenu menuHelp;
	private JMenu menuDocument;

	private JMenu menuTemplate;
	private JMenu menuActivity;
	private JMenu menuProcess;


	// menuitems

	protected JMenuItem _miLogIn;
	protected JMenuItem _miLogOut;
	protected JMenuItem _miUserProf;
	protected JMenuItem _miViewGraph;
	protected JMenuItem _miViewDet;
	protected JMenuItem _miProcNew;
	protected JMenuItem _miProcEdit;
	protected JMenuItem _miProcCancelEdit;
	protected JMenuItem _miProcSave;
	protected JMenuItem _miProcProp;
	protected JMenuItem _miProcHistory;
	protected JMenuItem _miActProp;
	protected JMenuItem _miGoToProcess;
	protected JMenuItem _miActActivate;
	protected JMenuItem _miActDeactivate;
	protected JMenuItem _miActAccept;
	protected JMenuItem _miActDecline;
	protected JMenuItem _miActReassign;
	protected JMenuItem _miActSubproc;
	protected JMenuItem _miTempNew;
	protected JMenuItem _miTempEdit;
	protected JMenuItem _miTempCancelEdit;
	protected JMenuItem _miTempSave;
	protected JMenuItem _miTempCopy;
	protected JMenuItem _miTempDelete;
	protected JMenuItem _miTempProp;
	protected JMenuItem _miTempDnldRemote;
	protected JMenuItem _miTempUpldRemote;
	protected JMenuItem _miDocCheckIn;
	protected JMenuItem _miTempFromXPDL;
	protected JMenuItem _miTempToXPDL;
	protected JMenuItem _miTempFromBPEL;
	protected JMenuItem _miTempToBPEL;
	protected JMenuItem _miDocAssoc;
	protected JMenuItem _miHelpTopics;
	protected JMenuItem _miHelpAbout;
	protected JMenuItem _miDebugLevel0;
	protected JMenuItem _miDebugLevel1;
	protected JMenuItem _miDebugLevel2;
	protected JMenuItem _miDebugLevel3;

	// toolbutton
	protected JButton _btnUserProf;
	protected JButton _btnViewGraph;
	protected JButton _btnViewDet;
	protected JButton _btnProcNew;
	protected JButton _btnLogo;
	protected JButton _btnPrint;
	protected JButton _btnZoomIn;
	protected JButton _btnZoomOut;
	protected JButton _btnIdentity;

	/**
	 * AppGui default constructor
	 */
	public AppGui() {

		super();
		setName("AppGui");
	}

	/**
	 * Overridden from JApplet.
	 * Entry point for the AppletViewer and browser.
	 */
	public void init() {
		// The order matters: getParameters sets _debug before initMenubar reads it, msgCat must
		// exist before the widgets are built because every label and tooltip goes through it, and
		// the look and feel is applied last so updateComponentTreeUI restyles the finished
		// components.
		Log.println(2,"AppGui.init");

		_frame = WindowUtil.getFrame(this);
		_applet = this;
		// Published statically so getStaticApplet() returns the applet whose init ran most
		// recently.
		staticApplet = _applet;

		_resources = new Resources(this);

		if(_applet != null) {
			// Registered as "Toolbar" in the same AppletList that pInitialize polls for the other
			// applets.
			AppletList.addApplet("Toolbar", _applet);
		}

		getParameters();

		msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");

		initMenubar();
		initToolbar();

		// use the system look and feel
		setLookAndFeel();
	}

	// ************************** MenuListener Interface ***********************

	public void menuCanceled(MenuEvent ev) {
	}

	public void menuDeselected(MenuEvent ev) {
	}

	/**
	 * Only the Template menu registers this listener (in initMenubar), so opening that menu asks
	 * _app to refresh the enabled state of commands. Before initialization finishes, _app is null
	 * and nothing happens.
	 */
	public void menuSelected(MenuEvent ev) {
		Log.println(2,"Inside menuSelected");
		if (_app != null) {
			_app.setCommands();
		}
	}

	/**
	 * Synchronized on this together with isAppletRunning, so the value written by start/stop is
	 * seen by ShutDownThread.
	 */
	protected synchronized void setAppletRunning(boolean yes) {
		Log.println(2,"AppGui.setAppletRunning");
		bAppletRunning = yes;
	}

	protected synchronized boolean isAppletRunning() {
		Log.println(2,"AppGui.isAppletRunning");
		return bAppletRunning;
	}

	/**
	 * pass a mouse event from another applet to the menubar.
	 *
	 * @param me
	 */
	public void fromOtherApplet(MouseEvent me) {
		// Forwards the event straight to the menubar, which must already have been built by
		// init().
		Log.println(2,"AppGui.fromOtherApplet");
		menubar.dispatchEvent(me);
	}

	private void showAboutDlg() {
		// The dialog class name comes from UIConfigMgr and is loaded reflectively. It must have a
		// public constructor taking (JFrame, JApplet), which receives _frame and this applet. Any
		// failure in lookup or construction is logged and reported as error 19004, dialog stays
		// null, and the method returns without showing anything.
		Log.println(2,"AppGui.showAboutDlg");
		Window dialog = null;
		try {
			String uiCls = UIConfigMgr.getAboutBoxClassName();
			Class aboutClz = Class.forName(uiCls);
			Class[] types = new Class[] { javax.swing.JFrame.class, javax.swing.JApplet.class };
			Constructor cons = aboutClz.getConstructor(types);
			Object[] params = new Object[] { this._frame, this };
			dialog = (Window) cons.newInstance(params);
		}catch(Exception ex) {
			Log.println(0,"AppGui.showAboutDlg: "+ex);
			WindowUtil.errDlg(19004, ex);
		}

		if (dialog == null)
			return;

		WindowUtil.center(dialog);
		// The dialog is disposed as soon as show() returns.
		dialog.show();
		dialog.dispose();
	}

	/**
	 * Launches the Go To Process dialog which allows the user to enter a Process ID,
	 * then goes to the Process Instance with the Process ID given.
	 */
	protected void goToProcess() {
		// Runs on the command thread, called from performCommand. Cancelling the input dialog
		// (null) or entering only blanks returns silently. Input is trimmed before parsing, so "
		// 42 " goes to process 42, while "abc" raises error 19508 and nothing is opened. A
		// negative value such as "-5" parses and is passed on unchanged.
		Log.println(2,"AppGui.goToProcess");

		String title = msgCat.getMsg("Go To Process");
		String msg = msgCat.getMsg("Process Instance ID");
		String pid = JOptionPane.showInputDialog(null, msg, title, JOptionPane.QUESTION_MESSAGE);

		if (pid == null || (pid.trim().length() == 0))
			return;

		long lPID = -1;
		try {
			lPID = Long.parseLong(pid.trim());
		} catch (NumberFormatException ex) {
			Log.println(0,"AppGui.goToProcess ");
			WindowUtil.errDlg(19508, ex);
			return;
		}

		_app.goToProcess(lPID);
	}

	protected void showHelp() {
		// Resolves "help/devmgr/TOC.html" against the applet's code base and asks the browser to
		// open it in a new window ("_blank"). A malformed URL or any other failure is reported as
		// error 18408.
		Log.println(2,"AppGui.showHelp");
		try {
			URL url;
			URL urlBase = getCodeBase();

			url = new URL(urlBase, "help/devmgr/TOC.html");
			getAppletContext().showDocument(url, "_blank");
		} catch (Exception ex) {
			Log.println(0,"AppGui.showHelp: "+ex);
			WindowUtil.errDlg(18408, ex);
		}
	}

	/**
	 * invoke initialize thread
	 */
	public synchronized void initialize() {
		// Synchronized, so two calls cannot both see initializerThread as null and start two
		// initializers. It returns without action once initialization has finished or has already
		// been launched.
		Log.println(2,"AppGui.initialize");
		if (_initialized) return;

		if (initializerThread == null) {
			initializerThread = new LocalInitializerThread();
			new Thread(initializerThread).start();
		}
	}

	/**
	 * private initializer thread.
	 */
	private class LocalInitializerThread implements Runnable {

		public void run() {
			Log.println(2,"AppGui.run");
			pInitialize();
		}
	}

	protected void pInitialize() {
		// Runs on the thread started by initialize(), keeping the wait for the other applets off
		// the applet's start() path.
		Log.println(2,"AppGui.pInitialize");

		Component org = null;
		GraphicalView gpui = null;
		ThumbnailView tmui = null;

		org = (Component) AppletList.getApplet("Organizer");
		gpui = (GraphicalView) AppletList.getApplet("GPUI");
		tmui = (ThumbnailView) AppletList.getApplet("Thumbnail");

		// wait for the initialization of Organizer/GPUI/ThumbnailView
		while (org == null || gpui == null || tmui == null) {
			try {
				// If the sleep is interrupted, an error dialog appears but polling carries on.
				Thread.sleep(3000);
			} catch (Exception ex) {
				Log.println(0,"AppGui.pInitialize: "+ex);
				WindowUtil.errDlg(19004, ex);
			}

			if (org == null)
				org = (Component) AppletList.getApplet("Organizer");
			if (gpui== null)
				gpui = (GraphicalView) AppletList.getApplet("GPUI");
			if (tmui== null)
				tmui = (ThumbnailView) AppletList.getApplet("Thumbnail");
		}

		// The command thread starts before _app is assigned. Its auto-login loop in run() polls
		// every 500 ms for the assignment below.
		startCommandThread(); // start command thread

		_app = new AppLogic(this);

		// The Organizer entry is fetched as a Component and cast to Organizer only here, so a
		// registered object of the wrong type fails at this cast.
		_app.setGraphicalViewer(gpui);
		_app.setThumbnail(tmui);
		_app.setOrganizer((Organizer) org);
		_app.setParentApplet(_applet);
		_app.setParentFrame(_frame);

		// Set last, so initialize() keeps reporting "not initialized" until AppLogic is fully
		// wired.
		_initialized = true;
	}

	/**
	 * read the applet parameters.
	 */
	private void getParameters() {
		Log.println(2,"AppGui.getParameters");
		// ARCHIVE is read only when WindowUtil reports Netscape. Any exception is reported as
		// error 19005 and m_strArchive is left as it was.
		try {
			if(WindowUtil.isUsingNetscape()) {
				m_strArchive = _applet.getParameter("ARCHIVE");
			}
		} catch (Exception ex) {
			Log.println(0,"AppGui.getParameters: "+ex);
			WindowUtil.errDlg(19005, ex);
		}

		// DebugMenu must be exactly "true" to enable the Debug menu. DebugInitialLevel "2" gives
		// level 2, while a non-numeric value such as "x" reports 19005 and leaves the level at 0.
		String debugMenu = getParameter("DebugMenu");
		if(debugMenu != null && debugMenu.equals("true") ) {
			_debug = true;
			String debugLevel = getParameter("DebugInitialLevel");
			if(debugLevel != null) {
				try {
					_debugInitialLevel = Integer.parseInt(debugLevel);
				}catch(NumberFormatException ex) {
					Log.println(0,"AppGui.getParameters: " + ex);
					WindowUtil.errDlg(19005, ex);
				}
			}
		}

		String autoLoginDialog = getParameter("AutoLoginDialog");
		if (autoLoginDialog != null && autoLoginDialog.equalsIgnoreCase("false")) {
			isAutoLoginDialog = false;
		}
	}

	public static String getArchive() {
		Log.println(2,"AppGui.getArchive");
		return m_strArchive;
	}

	/**
	 * add a localized menu to the menubar.
	 */
	private JMenu addMenu(JMenuBar bar, String name) {
		Log.println(2,"AppGui.addMenu");
		// The false argument makes the menu non-tear-off. The label is the catalog translation of
		// name.
		JMenu mi = new JMenu(msgCat.getMsg(name), false);
		bar.add(mi);
		return mi;
	}

	/**
	 * add a localized menu item to the menu.
	 */
	private JMenuItem addMenuItem(JMenu menu, String name) {
		Log.println(2,"AppGui.addMenuItem");
		// Making this applet the listener routes every menu selection through actionPerformed's
		// one-slot command queue.
		JMenuItem mi = new JMenuItem(msgCat.getMsg(name));
		mi.addActionListener(this);
		menu.add(mi);
		return mi;
	}

	/**
	 * add a localized radio button menu item to the menu and the button group.
	 */
	private JMenuItem addRadioButtonMenuItem(
		JMenu menu,
		ButtonGroup bgroup,
		String name) {
			Log.println(2,"AppGui.addRadioButtonMenuItem");
		JMenuItem mi = new JRadioButtonMenuItem(msgCat.getMsg(name));
		mi.addActionListener(this);
		menu.add(mi);
		// Adding the item to the ButtonGroup keeps only one debug level selected at a time.
		bgroup.add(mi);
		return mi;
	}

	/**
	 * Initialize the menubar.
	 */
	private synchronized void initMenubar() {
		Log.println(2,"AppGui.initMenubar");

		// Each top-level menu is built only if its name occurs in this configured string. The test
		// is a plain substring search with indexOf, and a menu that is skipped leaves its item
		// fields null, which setCommandEnabled and performCommand tolerate.
		String menuBarItems = UIConfigMgr.getMenuBarItems();

		menubar = new JMenuBar();
		menubar.setMargin(new Insets(0, 0, 0, 0));

		String name1 = "Flow";
		if (menuBarItems.indexOf(name1) != -1) {
			menuFlow = addMenu(menubar, name1);
			// Only the Flow menu filters its items one by one through a second configured list.
			// The other menus add all their items once the menu itself is present.
			String flowMenuItems = UIConfigMgr.getFlowMenuItems();
			String nameA = "Log in";
			if (flowMenuItems.indexOf(nameA) != -1)
				_miLogIn = addMenuItem(menuFlow, nameA);
			String nameB = "Log out";
			if (flowMenuItems.indexOf(nameB) != -1)
				_miLogOut = addMenuItem(menuFlow, nameB);
			String nameC = "User Profile";
			if (flowMenuItems.indexOf(nameC) != -1)
				_miUserProf = addMenuItem(menuFlow, nameC);
		}

		String name2 = "View";
		if (menuBarItems.indexOf(name2) != -1) {
			menuView = addMenu(menubar, name2);
			_miViewGraph = addMenuItem(menuView, "Show Graphical View");
			_miViewDet = addMenuItem(menuView, "Show Detail View");
			menuView.addSeparator();

		}

		String name3 = "Process";
		if (menuBarItems.indexOf(name3) != -1) {
			menuProcess = addMenu(menubar, name3);
			_miProcNew = addMenuItem(menuProcess, "New");
			_miProcEdit = addMenuItem(menuProcess, "Edit");
			_miProcCancelEdit = addMenuItem(menuProcess, "Cancel Edit");
			_miProcSave = addMenuItem(menuProcess, "Save");
			_miProcProp = addMenuItem(menuProcess, "Properties");
			_miProcHistory = addMenuItem(menuProcess, "History");
			_miGoToProcess = addMenuItem(menuProcess, "Go To Process");
		}

		String name4 = "Activity";
		if (menuBarItems.indexOf(name4) != -1) {
			menuActivity = addMenu(menubar, name4);
			_miActAccept = addMenuItem(menuActivity, "Accept");
			_miActDecline = addMenuItem(menuActivity, "Decline");
			_miActReassign = addMenuItem(menuActivity, "Reassign");
			_miActSubproc = addMenuItem(menuActivity, "Create Subprocess");
			_miActActivate = addMenuItem(menuActivity, "Activate");
			_miActDeactivate = addMenuItem(menuActivity, "Deactivate");
			_miActProp = addMenuItem(menuActivity, "Properties");

		}

		String name5 = "Template";
		if (menuBarItems.indexOf(name5) != -1) {
			menuTemplate = addMenu(menubar, name5);
			_miTempNew = addMenuItem(menuTemplate, "New");
			_miTempEdit = addMenuItem(menuTemplate, "Edit");
			_miTempCancelEdit = addMenuItem(menuTemplate, "Cancel Edit");
			_miTempSave = addMenuItem(menuTemplate, "Save");
			_miTempCopy = addMenuItem(menuTemplate, "Copy");
			_miTempProp= addMenuItem(menuTemplate, "Properties");
			_miTempDelete= addMenuItem(menuTemplate, "Delete");
			_miTempFromXPDL = addMenuItem(menuTemplate, "Import From XPDL");
			_miTempToXPDL = addMenuItem(menuTemplate, "Export To XPDL");
			_miTempFromBPEL = addMenuItem(menuTemplate, "Import From BPEL");
			_miTempToBPEL = addMenuItem(menuTemplate, "Export To BPEL");
			menuTemplate.addSeparator();
			_miTempDnldRemote= addMenuItem(menuTemplate, "Download");
			_miTempUpldRemote= addMenuItem(menuTemplate, "Upload");
			// The Template menu is the only one that refreshes command states when it is opened.
			menuTemplate.addMenuListener(this);
		}

		String name6 = "Document";
		if (menuBarItems.indexOf(name6) != -1) {
			menuDocument = addMenu(menubar, name6);
			_miDocCheckIn = addMenuItem(menuDocument, "Check In");
			_miDocAssoc = addMenuItem(menuDocument, "Associations");

		}

		String name7 = "Help";
		if (menuBarItems.indexOf(name7) != -1) {
			menuHelp = addMenu(menubar, name7);
			_miHelpTopics = addMenuItem(menuHelp, "Help Topics...");
			_miHelpAbout = addMenuItem(menuHelp, "About Interstage BPM...");
		}

		// The Debug menu first resets Log to level 0 and selects "Exceptions". A positive
		// DebugInitialLevel then raises the output level, but the radio selection is left on
		// "Exceptions".
		if (_debug) {
			JMenu menu = addMenu(menubar, "Debug");
			ButtonGroup bgroup = new ButtonGroup();
			_miDebugLevel0 = addRadioButtonMenuItem(menu, bgroup, "Exceptions");
			_miDebugLevel1 = addRadioButtonMenuItem(menu, bgroup, "Low Output");
			_miDebugLevel2 = addRadioButtonMenuItem(menu, bgroup, "Medium Output");
			_miDebugLevel3 = addRadioButtonMenuItem(menu, bgroup, "High Output");

			Log.setOutputLevel(0);

			_miDebugLevel0.setSelected(true);

			if (_debugInitialLevel > 0)
				Log.setOutputLevel(_debugInitialLevel);
		}

		// The menubar is installed on the applet's root pane, separate from the toolbar that
		// initToolbar adds to the content pane.
		setJMenuBar(menubar);
	}

	/**
	 * add a button to the specified JToolBar.
	 *
	 * @param bar the toolbar for the button added
	 * @param iconName button icon
	 * @param disabledIconName button icon when it is disabled
	 * @param tip tool tip string
	 *
	 * @return the button object for the caller to further process
	 */
	protected JButton addButton(JToolBar bar, String iconName, String disabledIconName, String tip) {
		// Loads both icons through _resources. The tooltip is stored twice: as the live tooltip,
		// and under TIPTEXT so enableToolTips can restore it after clearing it. The click goes to
		// actionPerformed like any menu item.
		Log.println(2,"AppGui.addButton");
		JButton btn = new JButton(new ImageIcon(_resources.getImage(iconName)));
		btn.setDisabledIcon(new ImageIcon(_resources.getImage(disabledIconName)));
		btn.setMargin(new Insets(0, 0, 1, 0));
		btn.putClientProperty(TIPTEXT, tip);
		btn.setToolTipText(tip);
		btn.setBorderPainted(true);
		btn.setFocusPainted(false);
		btn.setRolloverEnabled(true);
		btn.addActionListener(this);
		bar.add(btn);
		return btn;
	}

	/**
	 * Initialize the toolbar.
	 */
	protected synchronized void initToolbar() {
		// Buttons are added in the order these checks run, so that order is their left-to-right
		// order on the toolbar. As with the menus, each button appears only if its label occurs as
		// a substring of the configured toolbar string, and a missing button leaves its field
		// null.
		Log.println(2,"AppGui.initToolbar");

		JToolBar bar = new JToolBar();
		bar.setBorderPainted(true);
		bar.setMargin(new Insets(4, 4, 4, 4));
		bar.setFloatable(false);

		String name7 = null;

		String toolBarItems = UIConfigMgr.getToolBarItems();
		name7 = "User Profile";
		if (toolBarItems.indexOf(name7) != -1)
			_btnUserProf = addButton(bar, "userprofile.gif", "userprofiled.gif", msgCat.getMsg(name7));

		name7 = "Show Graphical View";
		if (toolBarItems.indexOf(name7) != -1)
			_btnViewGraph = addButton(bar, "viewer.gif", "viewerd.gif", msgCat.getMsg(name7));

		name7 = "Show Detail View";
		if (toolBarItems.indexOf(name7) != -1)
			_btnViewDet = addButton(bar, "detail.gif", "detaild.gif", msgCat.getMsg(name7));

		name7 = "Create New Process";
		if (toolBarItems.indexOf(name7) != -1)
			_btnProcNew = addButton(bar, "newprocs.gif", "newprocd.gif", msgCat.getMsg(name7));

		name7 = "Print";
		if (toolBarItems.indexOf(name7) != -1) {
			_btnPrint = addButton(bar, "print.gif", "printd.gif", msgCat.getMsg(name7));
			_btnPrint.setMargin(new Insets(3, 3, 3, 5));
		}

		name7 = "Zoom In";
		if (toolBarItems.indexOf(name7) != -1) {
			_btnZoomIn = addButton(bar, "zoom.gif", "zoomd.gif", msgCat.getMsg(name7));
			_btnZoomIn.setMargin(new Insets(4, 5, 4, 5));
		}

		name7 = "Zoom Out";
		if (toolBarItems.indexOf(name7) != -1) {
			_btnZoomOut = addButton(bar, "unzoom.gif", "unzoomd.gif", msgCat.getMsg(name7));
			_btnZoomOut.setMargin(new Insets(4, 5, 4, 5));
		}

		name7 = "Original Size";
		if (toolBarItems.indexOf(name7) != -1) {
			_btnIdentity = addButton(bar, "identity.gif", "identityd.gif", msgCat.getMsg(name7));
			_btnIdentity.setMargin(new Insets(4, 5, 4, 5));
		}

		if (toolBarItems.indexOf("ToolBar Logo") != -1) {
			// The logo reuses addButton with the same image for both states and a null tooltip,
			// then is disabled and drawn without a border, so it only displays. The insets array
			// is read as top, left, bottom, right and must hold at least four entries.
			String name = UIConfigMgr.getToolBarLogoImageName();

			_btnLogo = addButton(bar, name, name, null);
			int[] insets = UIConfigMgr.getToolBarLogoImageInsets();
			_btnLogo.setMargin(new Insets(insets[0], insets[1], insets[2], insets[3]));
			_btnLogo.setBorderPainted(false);
			_btnLogo.setEnabled(false);
		}

		// The toolbar sits in the North region of a BorderLayout content pane, leaving the rest
		// free.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", bar);
	}

	/**
	 * @param command the command item
	 * @param enabled the action should be possible or not
	 */
	void setCommandEnabled(int command, boolean enabled) {

		// Each case checks for null because any widget may be left out by the configured menu and
		// toolbar strings. VIEWGRAPHICAL, VIEWDETAIL, FLOWUSERPROF and PROCESSNEW switch both a
		// menu item and a toolbar button, and every other handled case switches one. Unknown codes
		// fall through to default and are ignored.
		switch (command) {
			case FLOWLOGIN :
				if (_miLogIn != null)
					_miLogIn.setEnabled(enabled);
				break;
			case FLOWLOGOUT :
				if (_miLogOut != null)
					_miLogOut.setEnabled(enabled);
				break;
			case FLOWPRINT :
				if (_btnPrint != null)
					_btnPrint.setEnabled(enabled);
				break;
			case FLOWZOOMIN :
				if (_btnZoomIn != null)
					_btnZoomIn.setEnabled(enabled);
				break;
			case FLOWZOOMOUT :
				if (_btnZoomOut != null)
					_btnZoomOut.setEnabled(enabled);
				break;
			case FLOWIDENTITY :
				if (_btnIdentity != null)
					_btnIdentity.setEnabled(enabled);
				break;
			case VIEWGRAPHICAL :
				if (_miViewGraph != null)
					_miViewGraph.setEnabled(enabled);
				if (_btnViewGraph != null)
					_btnViewGraph.setEnabled(enabled);
				break;
			case FLOWUSERPROF :
				if (_miUserProf != null)
					_miUserProf.setEnabled(enabled);
				if (_btnUserProf != null)
					_btnUserProf.setEnabled(enabled);
				break;
			case PROCESSNEW :
				if (_miProcNew != null)
					_miProcNew.setEnabled(enabled);
				if (_btnProcNew != null)
					_btnProcNew.setEnabled(enabled);
				break;
			case PROCESSEDIT :
				if (_miProcEdit != null)
					_miProcEdit.setEnabled(enabled);
				break;
			case PROCESSSAVE :
				if (_miProcSave != null)
					_miProcSave.setEnabled(enabled);
				break;
			case PROCESSPROPERTIES :
				if (_miProcProp != null)
					_miProcProp.setEnabled(enabled);
				break;
			case PROCESSHISTORY :
				if (_miProcHistory != null)
					_miProcHistory.setEnabled(enabled);
				break;
			case PROCESSCANCELEDIT :
				if (_miProcCancelEdit != null)
					_miProcCancelEdit.setEnabled(enabled);
				break;

			case ACTIVITYPROPERTIES :
				if (_miActProp != null)
					_miActProp.setEnabled(enabled);
				break;
			case ACTIVITYACTIVATE :
				if (_miActActivate != null)
					_miActActivate.setEnabled(enabled);
				break;
			case ACTIVITYDEACTIVATE :
				if (_miActDeactivate != null)
					_miActDeactivate.setEnabled(enabled);
				break;
			case ACTIVITYACCEPT :
				if (_miActAccept != null)
					_miActAccept.setEnabled(enabled);
				break;
			case ACTIVITYDECLINE :
				if (_miActDecline != null)
					_miActDecline.setEnabled(enabled);
				break;
			case ACTIVITYREASSIGN :
				if (_miActReassign != null)
					_miActReassign.setEnabled(enabled);
				break;
			case ACTIVITYSUBPROC :
				if (_miActSubproc != null)
					_miActSubproc.setEnabled(enabled);
				break;

			case TEMPLATENEW :
				if (_miTempNew != null)
					_miTempNew.setEnabled(enabled);
				break;
			case TEMPLATEEDIT :
				if (_miTempEdit != null)
					_miTempEdit.setEnabled(enabled);
				break;
			case TEMPLATECANCELEDIT :
				if (_miTempCancelEdit != null)
					_miTempCancelEdit.setEnabled(enabled);
				break;
			case TEMPLATESAVE :
				if (_miTempSave != null)
					_miTempSave.setEnabled(enabled);
				break;
			case TEMPLATECOPY :
				if (_miTempCopy != null)
					_miTempCopy.setEnabled(enabled);
				break;
			case TEMPLATEDELETE :
				if (_miTempDelete != null)
					_miTempDelete.setEnabled(enabled);
				break;
			case TEMPLATEPROPERTIES :
				if (_miTempProp != null)
					_miTempProp.setEnabled(enabled);
				break;

			case DOCCHECKIN :
				if (_miDocCheckIn != null)
					_miDocCheckIn.setEnabled(enabled);
				break;
			case DOCASSOC :
				if (_miDocAssoc != null)
					_miDocAssoc.setEnabled(enabled);
				break;

			case TEMPLATE_FROM_XPDL :
				if (_miTempFromXPDL != null)
					_miTempFromXPDL.setEnabled(enabled);
				break;
			case TEMPLATE_TO_XPDL :
				if (_miTempToXPDL != null)
					_miTempToXPDL.setEnabled(enabled);
				break;

			case TEMPLATE_FROM_BPEL :
				if (_miTempFromBPEL != null)
					_miTempFromBPEL.setEnabled(enabled);
				break;
			case TEMPLATE_TO_BPEL :
				if (_miTempToBPEL != null)
					_miTempToBPEL.setEnabled(enabled);
				break;

			case HELPCONTENTS :
				if (_miHelpTopics != null)
					_miHelpTopics.setEnabled(enabled);
				break;
			case HELPABOUT :
				if (_miHelpAbout != null)
					_miHelpAbout.setEnabled(enabled);
				break;

			case VIEWDETAIL :
				if (_miViewDet != null)
					_miViewDet.setEnabled(enabled);
				if (_btnViewDet != null)
					_btnViewDet.setEnabled(enabled);
				break;

			case GOTOPROCESS :
				if (_miGoToProcess != null)
					_miGoToProcess.setEnabled(enabled);
				break;

			case TEMPLATE_DNLD_REMOTE :
				if (_miTempDnldRemote != null)
					_miTempDnldRemote.setEnabled(enabled);
				break;
			case TEMPLATE_UPLD_REMOTE :
				if (_miTempUpldRemote != null)
					_miTempUpldRemote.setEnabled(enabled);
				break;

			default :
				break;
		}
	}

	/**
	 * returns the locale name
	 */

	String getLocaleName() {
		return _localeStr;
	}

	/**
	 * returns the static applet.
	 */

	public static JApplet getStaticApplet() {
		// Returns whatever init() last stored, or null before any init().
		Log.println(2,"AppGui.getStaticApplet");
		return staticApplet;
	}

	private void enableToolTips(boolean yes) {
		// Covers the eight command buttons but not the logo. Passing false clears each tooltip,
		// and passing true restores the text that addButton saved under TIPTEXT.
		Log.println(2,"AppGui.enableToolTips");
		if(yes) {
			if(_btnUserProf != null)
				_btnUserProf.setToolTipText((String)_btnUserProf.getClientProperty(TIPTEXT));
			if(_btnViewGraph != null)
				_btnViewGraph.setToolTipText((String)_btnViewGraph.getClientProperty(TIPTEXT));
			if(_btnViewDet != null)
				_btnViewDet.setToolTipText((String)_btnViewDet.getClientProperty(TIPTEXT));
			if(_btnProcNew != null)
				_btnProcNew.setToolTipText((String)_btnProcNew.getClientProperty(TIPTEXT));
			if(_btnPrint != null)
				_btnPrint.setToolTipText((String)_btnPrint.getClientProperty(TIPTEXT));
			if(_btnZoomIn != null)
				_btnZoomIn.setToolTipText((String)_btnZoomIn.getClientProperty(TIPTEXT));
			if(_btnZoomOut != null)
				_btnZoomOut.setToolTipText((String)_btnZoomOut.getClientProperty(TIPTEXT));
			if(_btnIdentity != null)
				_btnIdentity.setToolTipText((String)_btnIdentity.getClientProperty(TIPTEXT));
		}
		else {
			if(_btnUserProf != null)
				_btnUserProf.setToolTipText(null);
			if(_btnViewGraph != null)
				_btnViewGraph.setToolTipText(null);
			if(_btnViewDet != null)
				_btnViewDet.setToolTipText(null);
			if(_btnProcNew != null)
				_btnProcNew.setToolTipText(null);
			if(_btnPrint != null)
				_btnPrint.setToolTipText(null);
			if(_btnZoomIn != null)
				_btnZoomIn.setToolTipText(null);
			if(_btnZoomOut != null)
				_btnZoomOut.setToolTipText(null);
			if(_btnIdentity != null)
				_btnIdentity.setToolTipText(null);
		}
	}

	// ************************** ActionListener Interface ***********************

	/**
	 * called when the menuitem is selected
	 *
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {
		// Runs on the event thread. If no command is pending, the source is placed in the slot and
		// the waiting command thread is woken. Otherwise the click is dropped with a beep: for
		// example, pressing Save while a Copy is still running beeps and Save is never carried
		// out.
		Log.println(2,"AppGui.actionPerformed");
		Object source = e.getSource();

		if (_commandObject == null) {

			synchronized (_commandLock) {
				_commandObject = source;
				_commandLock.notify();	// notify command thread!
			}
		}
		else {
			// a command is still being processed
			Toolkit.getDefaultToolkit().beep();
		}
	}

	/**
	 * perform a command
	 *
	 * @param object the menu/toolbar item which is invoked. must be JMenuItem or JButton.
	 */
	private void performCommand(Object object) {
		// Runs on the command thread while it holds _commandLock. The source is compared by
		// identity against each widget field in turn, and the first match decides the action. For
		// menu items, tooltips are switched off for the length of the command.
		Log.println(2,"AppGui.performCommand");
		if (object instanceof JMenuItem)
			enableToolTips(false);

		if (object == _miLogIn) {
			_app.logIn();
		}
		else if (object == _miLogOut) {
			_app.logOut();
		}
		else if (object == _miUserProf || object == _btnUserProf) {
			_app.displayUserProfile();
		}
		else if (object == _miViewGraph || object == _btnViewGraph) {
			_app.setTargetArea(AppLogic.GRAPHICAL_VIEW);
		}
		else if (object == _miViewDet || object == _btnViewDet) {
			_app.setTargetArea(AppLogic.WORKITEM_VIEW);
		}
		else if (object == _miProcNew || object == _btnProcNew) {
			_app.createProcess();
		}
		else if (object == _btnPrint) {
			_app.printing();
		}
		else if (object == _btnZoomIn) {
			_app.ZoomIn();
		}
		else if (object == _btnZoomOut) {
			_app.ZoomOut();
		}
		else if (object == _btnIdentity) {
			_app.Identity();
		}
		else if (object == _miProcEdit) {
			_app.editProcess();
		}
		else if (object == _miProcCancelEdit) {
			_app.cancelProcessEdit();
		}
		else if (object == _miProcSave) {
			_app.saveProcess();
		}
		else if (object == _miProcProp) {
			_app.displayProcessProp();
		}
		else if (object == _miProcHistory) {
			_app.displayProcessHistory();
		}
		else if (object == _miGoToProcess) {
			goToProcess();
		}
		else if (object == _miActProp) {
			_app.displayActivityProp();
		}
		else if (object == _miActActivate) {
			_app.activateActivity();
		}
		else if (object == _miActDeactivate) {
			_app.deactivateActivity();
		}
		else if (object == _miActAccept) {
			_app.acceptActivity();
		}
		else if (object == _miActDecline) {
			_app.declineActivity();
		}
		else if (object == _miActReassign) {
			_app.reassignActivity();
		}
		else if (object == _miActSubproc) {
			_app.createSubprocess();
		}
		else if (object == _miTempNew) {
			_app.editNewTemplate();
		}
		else if (object == _miTempEdit) {
			_app.editTemplate();
		}
		else if (object == _miTempCancelEdit) {
			_app.cancelTemplateEdit();
		}
		else if (object == _miTempSave) {
			_app.saveTemplate();
		}
		else if (object == _miTempCopy) {
			_app.copyTemplate();
		}
		else if (object == _miTempDelete) {
			_app.deleteTemplate();
		}
		else if (object == _miTempProp) {
			_app.displayTemplateProp();
		}
		else if (object == _miTempFromXPDL) {
			_app.createTemplateFromXPDL();
		}
		else if (object == _miTempToXPDL) {
			_app.saveTemplateToXPDL();
		}
		else if (object == _miTempFromBPEL) {
			_app.createTemplateFromBPEL();
		}
		else if (object == _miTempToBPEL) {
			_app.saveTemplateToBPEL();
		}
		else if (object == _miTempDnldRemote || object == _miTempUpldRemote) {
			// download and upload do nothing here
		}
		else if (object == _miDocCheckIn) {
			_app.checkInDoc();
		}
		else if (object == _miDocAssoc) {
			_app.displayDocAssocDlg();
		}
		else if (object == _miHelpTopics) {
			showHelp();
		}
		else if (object == _miHelpAbout) {
			showAboutDlg();
		}
		else if (object == _miDebugLevel0) {
			Log.setOutputLevel(0);
		}
		else if (object == _miDebugLevel1) {
			Log.setOutputLevel(1);
		}
		else if (object == _miDebugLevel2) {
			Log.setOutputLevel(2);
		}
		else if (object == _miDebugLevel3) {
			Log.setOutputLevel(3);
		}
		else {
			// Anything not matched is reported as error 19602, with the source's toString as the
			// parameter.
			Log.println(0,"AppGui.performCommand: unknown action");
			ModelException mx = new ModelException(19602);
			mx.setParam(0, object.toString());
			WindowUtil.errDlg(mx);
		}
		// If one of the AppLogic calls above throws, this line is skipped and the exception goes
		// on to run(), which reports it.
		if (object instanceof JMenuItem)
			enableToolTips(true);

		// Repaints the applet after every command, whichever branch ran.
		super.repaint();
	}

	// ************************** end of ActionListener Interface ****************

	/**
	 * called when an Applet stops running.
	 */
	public void stop() {
		Log.println(2,"AppGui.stop");
		// The flag is cleared before the shutdown decision, so that ShutDownThread can tell
		// whether start() ran during its grace period.
		setAppletRunning(false);

		// On Netscape the shutdown is done from a separate thread after a
		// grace period; otherwise it is done directly.
		if(WindowUtil.isUsingNetscape()) {
			ShutDownThread sdt = new ShutDownThread();
			sdt.start();
		}
		else {
			doRealShutdown();
		}
	}

	/**
	 * called when an Applet starts running.
	 */
	public void start() {
		Log.println(2,"AppGui.start");

		// On Solaris, the menubar's preferred and maximum height are set 8 pixels below its
		// current height each time start() runs; for example, a 30-pixel bar is set to 22.
		if(WindowUtil.isUsingSolaris()) {
			Rectangle r = menubar.getBounds();
			int oldheight = r.height;
			int newheight = (oldheight - 8);
			menubar.setPreferredSize(new Dimension(r.width, newheight));
			menubar.setMaximumSize(new Dimension(r.width, newheight));
		}

		// Marked as running before anything else, so a pending ShutDownThread sees the restart and
		// skips its shutdown.
		setAppletRunning(true);
		super.start();

		// initializerThread is null only before the first initialize(), so the slow initialization
		// is launched on the first start() only.
		if(initializerThread == null) {
			initialize(); //start the slow-loading half of initialization
		}

		// On the first start, _app is usually still null because pInitialize is running in the
		// background. On later starts, the command states are refreshed.
		if (_app != null) {
			_app.setCommands();
		}
	}

	/**
	 * shutdown the applet synchronously.
	 */
	private void doRealShutdown() {
		// _app may still be null if the applet stops before initialization finishes, so shutDown()
		// is called only when it exists. Any exception from it is reported as error 18832.
		Log.println(2,"AppGui.doRealShutdown");

		try {
			if (_app != null)
				_app.shutDown();
		} catch (Exception ex) {
			Log.println(0,"AppGui.doRealShutdown: "+ex);
			WindowUtil.errDlg(18832, ex);
		}
	}

	/**
	 * private thread to do the shutdown of an Applet.
	 */
	private class ShutDownThread extends Thread {
		/**
		 * run this thread
		 */
		public void run() {
			Log.println(2,"AppGui.run");

			try {
				// If this sleep is interrupted, an error dialog is shown and the running check
				// below still takes place.
				sleep(15000);	// 15 seconds
			} catch (Exception ex) {
				Log.println(0,"AppGui.ShutDownThread: "+ex);
				WindowUtil.errDlg(18832, ex);
			}

			// If the applet was started again meanwhile,
			//	then the isAppletRunning will be true.

			if(!isAppletRunning()) {
				doRealShutdown();
			}
		}
	}

	/**
	 * start the command thread
	 */
	protected synchronized void startCommandThread() {
		Log.println(2,"AppGui.startCommandThread");
		// Runs this applet's own run() method as the command thread. pInitialize calls this once.
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * run the command thread
	 */
	public void run() {
		Log.println(2,"AppGui.run");
		// The auto-login waits in 500 ms steps for pInitialize to assign _app, then calls logIn
		// once on this thread. The counter gives up after more than 240 steps, which is about 120
		// seconds (241 × 0.5 s), and shows error 19005 without logging in.
		if (isAutoLoginDialog) {
			int count = 0;
			while (_app == null) {
				try {
					Thread.sleep(500);
					count ++;
				} catch (Exception ex) {
					Log.println(2, "AppGui.run Initilizing applet.");
				}
	
				if (_app != null) {
					_app.logIn();
					break;
				}
				if (count > 240) {
					ModelException mx = new ModelException(19005);
					mx.setParam(0, "ibpm19005.param.1");
					WindowUtil.errDlg(mx);
					break;
				}
			} // end while
		}
		// main loop - wait for commands and execute them.
		for (;;) {
			synchronized (_commandLock) {
				if (_commandObject == null) {
					try {
						_commandLock.wait();
					} catch (InterruptedException ex) {
					}
				} else {
					// The command runs while the lock is held and the slot still refers to it.
					// Meanwhile actionPerformed sees a non-null slot and beeps instead of queuing.
					try {
						performCommand(_commandObject);
					} catch (Exception ex) {
						Log.println(0,"AppGui.run: "+ex);
						WindowUtil.errDlg(19607, ex);
					}
					// Cleared even when the command threw, after the exception is reported as
					// error 19607, so the next click is accepted.
					_commandObject = null;
				}
			}
		} // endfor

	}

	public AppLogic getApp() {
		Log.println(2,"AppGui.getApp");
		return _app;
	}

	/**
	 * Replaces the AppLogic that pInitialize created. Later commands, menu refreshes and shutdown
	 * use the new object.
	 */
	public void setApp(AppLogic logic) {
		Log.println(2,"AppGui.setApp");
		_app = logic;
	}

	/**
	 * Setting this to false does not restart initialization, because initialize() also returns
	 * when initializerThread is already set.
	 */
	public void setInitialized(boolean init) {
		Log.println(2,"AppGui.setInitialized");
		_initialized = init;
	}

	public JApplet getApplet() {
		Log.println(2,"AppGui.getApplet");
		return _applet;
	}

	public Frame getFrame() {
		Log.println(2,"AppGui.getFrame");
		return _frame;
	}

	public void setLookAndFeel() {
		Log.println(2,"AppGui.setLookAndFeel");
		try {
			// Switches to the platform's system look and feel, then restyles the menubar and
			// toolbar that init() has already built. Failure is reported as error 18001 and the
			// current look and feel is kept.
			String lookandfeel = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(lookandfeel);
			SwingUtilities.updateComponentTreeUI(this);

		} catch (Exception ex) {
			Log.println(0,
				"AppGui.setLookAndFeel: " + ex);
			WindowUtil.errDlg(18001,ex);
		}
	}

	/**
	 * Show a help page in the browser
	 *
	 * @param helpPage Help page
	 */

	public void showHelpSection(String helpPage) {
		// helpPage is appended to "help/devmgr/" and resolved against the code base; for example,
		// "proc.html" opens help/devmgr/proc.html in a new window. The public HelpCtxUrl field is
		// updated before the URL is built, so it keeps the path even when opening fails with error
		// 18408.
		Log.println(2,"AppGui.showHelpSection");
		try {
			HelpCtxUrl = "help/devmgr/"+helpPage;

			URL url, urlBase;
			urlBase = getCodeBase();

			url = new URL(urlBase, HelpCtxUrl);
			getAppletContext().showDocument(url, "_blank");
		} catch (Exception ex) {
			Log.println(0,"AppGui.showHelpSection: "+ex);
			WindowUtil.errDlg(18408, ex);
		}
	}
}
