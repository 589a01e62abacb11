/*
 * Runs a toolbar applet for a workflow plan editor that waits for a companion applet registered as
 * "GPUI", builds an IflowUIHelper around it, logs in from page parameters and runs one start-up
 * command. init reads the parameters and builds the toolbar; start calls initialize, whose
 * LocalInitializerThread runs pInitialize to poll for GPUI, start the command thread and create
 * the helper. The command thread (run) polls until _app is set, then executeInitialCommand logs in
 * and opens a template or process for editing or display. Toolbar clicks go through
 * actionPerformed to the helper, with isProcess choosing process or template calls. Save and
 * cancel end in appletClosed, which shuts the helper down and clears _app.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.GraphicalView;
import com.belnonex.iflow.gui.planview.TWFAGP;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.Resources;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class is the main connection with the user's desktop. The interface UI objects are defined
 * and initialized here as well as all events are handled.
 */
public class IflowUI extends JApplet implements ActionListener, Runnable {
  /**
   * Ids are numbered in blocks of a hundred by area, such as 1xx flow, 2xx edit, 3xx process, 4xx
   * activity and 5xx template; within this class only setCommandEnabled switches on them.
   */
  static final int FLOWLOGIN = 110;
  static final int FLOWLOGOUT = 120;
  static final int FLOWPRINT = 130;
  static final int FLOWUSERPROF = 140;
  static final int FLOWZOOMIN = 150;
  static final int FLOWZOOMOUT = 160;
  static final int FLOWIDENTITY = 170;
  static final int FLOWZOOMBOX = 180;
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
  static final int TEMPLATECOPY = 560;
  static final int TEMPLATEDELETE = 570;
  static final int TEMPLATEPROPERTIES = 580;
  static final int TEMPLATE_FROM_XPDL = 590;
  static final int TEMPLATE_TO_XPDL = 600;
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
   * Client property key under which addButton stores each button's tip text, next to its tooltip.
   */
  static final String TIPTEXT = "tiptext";

  // since this is the main file all the static to be initialized here
  private static JApplet staticApplet;
  /**
   * Holds the ARCHIVE applet parameter, read only when WindowUtil reports Netscape, and otherwise
   * stays an empty string; static so getArchive can serve it without an instance.
   */
  private static String m_strArchive = new String();
  // --

  private boolean _initialized = false;
  private boolean _debug;
  /**
   * Set from the DebugLevel parameter; stays 0 when that parameter is absent or not a number.
   */
  private int _debugInitialLevel = 0;

  private String _localeStr;

  private Frame _frame;
  private JApplet _applet;

  private Object _commandObject;
  private Object _commandLock = new Object();

  /**
   * Set true by start and false by stop; ShutDownThread reads it from another thread after its
   * delay, so both accessors are synchronized.
   */
  private boolean bAppletRunning = false;

  /**
   * Becomes non-null once initialization is launched; start and initialize both test it, so
   * pInitialize runs at most once per instance.
   */
  private LocalInitializerThread initializerThread = null;

  protected Resources _resources;
  protected MessageCatalog msgCat;

  /**
   * Null until pInitialize builds it on the initializer thread, and null again after appletClosed;
   * actionPerformed, run and start all key off this null.
   */
  public IflowUIHelper _app;
  /**
   * Holds the relative help path most recently built by showHelpSection.
   */
  public String HelpCtxUrl = "";

  /**
   * Becomes false only when the AutoLoginDialog parameter equals "false", ignoring case.
   */
  private boolean isAutoLoginDialog = true;

  /**
   * Chosen by executeInitialCommand from AppletCommand; routes save, properties and cancel to the
   * process or the template methods of the helper.
   */
  private boolean isProcess = false;
  /**
   * True after EditTemplate, EditProcess or NewTemplate, and cleared on save or cancel; decides
   * whether cancel asks the helper to discard edits.
   */
  private boolean isEditing = false;
  /**
   * Read right after a save call; only while it is true are Save and Cancel Edit disabled and the
   * applet closed, otherwise editing simply continues.
   */
  public boolean isSaveValid = true;

  // ToolBar
  protected JToolBar toolbar;
  protected JButton _btnSave;
  protected JButton _btnCancelEdit;
  protected JButton _btnUserProf;
  protected JButton _btnProperties;
  protected JButton _btnViewGraph;
  protected JButton _btnViewDet;
  protected JButton _btnProcNew;
  protected JButton _btnLogo;
  protected JButton _btnPrint;
  protected JButton _btnZoomIn;
  protected JButton _btnZoomOut;
  protected JButton _btnIdentity;
  protected JButton _btnActivate;
  protected JButton _btnDeActivate;

  /**
   *	Default constructor for the apllet.
   */
  public IflowUI() {
    setName("IflowUI");
  }

  /**
   *	Initializes the applet: get the parameters from the call, set the look
   *  and feel etc.
   *  Invoked from the applet manager when the applet life cycle enters the
   *  INITIALIZED state
   */
  public void init() {
    Log.println(2, "IflowUI.init");  //$NON-NLS-1$

    TWFAGP.checkHasSecurityPermission();

    // Both _applet and the static staticApplet point at this instance, so other classes can reach
    // the applet through getApplet or getStaticApplet.
    _frame = WindowUtil.getFrame(this);
    _applet = this;
    staticApplet = _applet;

    _resources = new Resources(this);

    // Registers under "Toolbar" in AppletList, the same registry that pInitialize polls for the
    // "GPUI" view.
    if (_applet != null)
      AppletList.addApplet("Toolbar", _applet); //$NON-NLS-1$

    // Parameters are read before the toolbar is built, so the debug level and log file already
    // apply to the log lines that follow.
    getParameters();

    // Initialize the Message Catalog - ToolBar initialisation
    msgCat =
      new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    initToolbar();

    setBackground(Color.white);

    // Runs after the toolbar exists, so updateComponentTreeUI restyles the buttons that were just
    // added.
    setLookAndFeel();
  }

  // -------------------------------------------------------------------------
  //	Runtime Methods
  // -------------------------------------------------------------------------

  protected synchronized void setAppletRunning(boolean bAppletRunning) {
    Log.println(2,
        "IflowUI.setAppletRunning: " + bAppletRunning);  //$NON-NLS-1$
    this.bAppletRunning = bAppletRunning;
  }

  protected synchronized boolean isAppletRunning() {
    Log.println(2, "IflowUI.isAppletRunning");  //$NON-NLS-1$
    return bAppletRunning;
  }

  /**
     * Returns true if an editing session is going on
     */

  public boolean isEditing() {
    return isEditing;
  }

  /**
     * This methods makes sure that initialzers are called only once and run on their own thread,
     * off the event thread.
     */

  public synchronized void initialize() {
    Log.println(2, "IflowUI.initialize");  //$NON-NLS-1$

    // Skip when the helper is already wired up; otherwise start the deferred setup at most once,
    // since initializerThread is set before the thread is started.
    if (_initialized)
      return;

    if (initializerThread == null) {
      initializerThread = new LocalInitializerThread();
      // run the initializer on its own thread so its wait does not hold the event thread
      new Thread(initializerThread).start();
    }
  }

  /**
     * Invoked from LocalInitializerThread exclusively.
     */

  protected void pInitialize() {
    Log.println(2, "IflowUI.pInitialize");  //$NON-NLS-1$

    // wait until all applets has been added to the applet list
    GraphicalView applet = (GraphicalView) AppletList.getApplet("GPUI"); //$NON-NLS-1$

    // Polls every 2 s and counts the sleeps in i; giving up once i passes 60 means about 61
    // sleeps, roughly 122 s, before error 19005 is shown.
    int i = 0;
    while (applet == null) {
      if (i > 60) { // about 2 minutes wait

        ModelException ex = new ModelException(19005);
        ex.setParam(0, "ibpm19005.param.1"); //$NON-NLS-1$

        WindowUtil.errDlg(ex);

        break;
      }

      try {
        i++;
        Thread.sleep(2 * 1000);
      }
      catch (Exception e) {
        // most probably the _initializer thread was interrupted
        Log.println(0, "IflowUI.pInitialize: " + e);  //$NON-NLS-1$
        // An interrupted sleep shows error 19004 and then the loop keeps polling and counting as
        // before.
        WindowUtil.errDlg(19004, e);
      }

      if (applet == null)
        applet = (GraphicalView) AppletList.getApplet("GPUI"); //$NON-NLS-1$
    }

    // The command thread starts before _app exists, which is fine because its run method polls
    // until the helper below is assigned.
    startCommandThread();

    _app = new IflowUIHelper(this);

    // Links the helper to the GPUI view found above, so zoom, print and identity requests reach
    // that view.
    _app.setGraphicalViewer(applet);

    _app.setParentApplet(_applet);
    _app.setParentFrame(_frame);

    // Set last, so a later initialize call returns early only once the helper is fully wired.
    _initialized = true;
  }

  /**
   *	Get parameters from the html file.
   */
  private void getParameters() {
    Log.println(2, "IflowUI.getParameters");  //$NON-NLS-1$

    try {
      if (WindowUtil.isUsingNetscape())
        m_strArchive = _applet.getParameter("ARCHIVE"); //$NON-NLS-1$

    } catch (Exception e) {

      Log.println(0, "IflowUI.getParameters: " + e);  //$NON-NLS-1$

      WindowUtil.errDlg(19005, e);
    }

    String theParam = this.getParameter("DebugLevel"); //$NON-NLS-1$

    if (theParam != null) {
      try {

        // A value such as "3" sets the Log output level to 3; a non-numeric value leaves the level
        // at 0 and shows error 19005.
        _debugInitialLevel = Integer.parseInt(theParam);
        Log.setOutputLevel(_debugInitialLevel);

      } catch (NumberFormatException e) {

        // bad input, or the caller passed a bad number, log something!
        Log.println(0, "IflowUI.getParameters: " + e);  //$NON-NLS-1$

        WindowUtil.errDlg(19005, e);
      }
    }

    theParam = this.getParameter("DebugFile"); //$NON-NLS-1$

    if (theParam != null) {

      // Sends Log output to the file path given in the DebugFile parameter.
      Log.setOutputFile(theParam);

    }

    theParam = this.getParameter("AutoLoginDialog"); //$NON-NLS-1$

    if (theParam != null && theParam.equalsIgnoreCase("false")) //$NON-NLS-1$
      isAutoLoginDialog = false;
  }

  public static String getArchive() {
    Log.println(2, "IflowUI.getArchive");  //$NON-NLS-1$

    return m_strArchive;
  }

  // -------------------------------------------------------------------------
  //	ToolBar methods
  // -------------------------------------------------------------------------

  protected JButton addButton(
    JToolBar bar,
    String lbl,
    String icon,
    String tip) {
    Log.println(2, "IflowUI.addButton");  //$NON-NLS-1$

    // The label gets one trailing space, and the icon is loaded by file name through Resources.
    JButton b =
      new JButton(
        lbl + " ",
        new ImageIcon(_resources.getImage(icon)));  //$NON-NLS-1$
    b.setMargin(new Insets(0, 0, 1, 0));
    b.putClientProperty(TIPTEXT, tip);
    b.setToolTipText(tip);
    b.setBorderPainted(true);
    b.setFocusPainted(false);
    b.setRolloverEnabled(true);
    // Every button reports to this applet, so actionPerformed tells them apart by comparing the
    // event source with the button fields.
    b.addActionListener(this);
    bar.add(b);
    return b;
  }

  protected synchronized void initToolbar() {
    Log.println(2, "IflowUI.initToolbar");  //$NON-NLS-1$

    toolbar = new JToolBar();
    toolbar.setBorderPainted(true);
    toolbar.setMargin(new Insets(4, 4, 4, 4));
    toolbar.setFloatable(false);

    toolbar.setBackground(Color.white);

    String strSave = msgCat.getMsg("Save");
    _btnSave = addButton(toolbar, strSave, "icon_save.gif", strSave);

    String strProperties = msgCat.getMsg("Properties");
    _btnProperties =
      addButton(toolbar, strProperties, "icon_properties.gif", strProperties);

    String strPrint = msgCat.getMsg("Print");
    _btnPrint =
      addButton(
        toolbar,
        strPrint,
        "icon_print.gif",
        strPrint);

    String strZoomIn = msgCat.getMsg("Zoom In");
    _btnZoomIn =
      addButton(
        toolbar,
        strZoomIn,
        "icon_zoom_in.gif",
        strZoomIn);

    String strZoomOut = msgCat.getMsg("Zoom Out");
    _btnZoomOut =
      addButton(
        toolbar,
        strZoomOut,
        "icon_zoom_out.gif",
        strZoomOut);

    String strIdentity = msgCat.getMsg("Original Size");
    _btnIdentity =
      addButton(
        toolbar,
        strIdentity,
        "icon_actual_size.gif",
        strIdentity);

    String strActivate = msgCat.getMsg("Activate");
    _btnActivate = addButton(toolbar, strActivate, 
                             "icon_activate.gif", strActivate);
    // Activate and Deactivate start hidden; setCommandEnabled shows them, and actionPerformed
    // hides each one again after its action has run.
    _btnActivate.setVisible(false);
    String strDeActivate = msgCat.getMsg("Deactivate");
    _btnDeActivate = addButton(toolbar, strDeActivate, 
                               "icon_deactivate.gif", strDeActivate);
    _btnDeActivate.setVisible(false);

    String strCancelEdit = msgCat.getMsg("Cancel Edit");
    _btnCancelEdit = addButton(toolbar, strCancelEdit, "icon_cancel.gif",
                               strCancelEdit);

    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add("North", toolbar);
  }

  /**
   *	Enable a command (button) from the GUI
   *
   * @param command command id
   * @param enabled enable command
   */

  void setCommandEnabled(int command, boolean enabled) {
    switch (command) {
      case FLOWPRINT:

        if (_btnPrint != null)
          _btnPrint.setEnabled(enabled);


      case FLOWZOOMIN:

        if (_btnZoomIn != null)
          _btnZoomIn.setEnabled(enabled);


      case FLOWZOOMOUT:

        if (_btnZoomOut != null)
          _btnZoomOut.setEnabled(enabled);

    	
      case FLOWIDENTITY:
      	if (_btnIdentity != null)
          _btnIdentity.setEnabled(enabled);
      // For the activate and deactivate ids the flag sets the button's visibility rather than its
      // enabled state.
      case ACTIVITYACTIVATE:
        if (_btnActivate != null)
          _btnActivate.setVisible(enabled);
        break;
      case ACTIVITYDEACTIVATE:
        if (_btnDeActivate != null)
          _btnDeActivate.setVisible(enabled);
        break;
    }
  }

  String getLocaleName() {
    return _localeStr;
  }

  public static JApplet getStaticApplet() {
    Log.println(2, "IflowUI.getStaticApplet");  //$NON-NLS-1$

    return staticApplet;
  }

  // ------------------------------------------------------------------
  // 	Command Methods
  // ------------------------------------------------------------------

  /**
    * @see ActionListener#actionPerformed
    */
  public void actionPerformed(ActionEvent event) {
    Log.println(2, "IflowUI.actionPerformed" + event.getSource());  //$NON-NLS-1$


    Object source = event.getSource();

    // Before pInitialize builds the helper, or after appletClosed clears it, only Cancel Edit
    // still responds, and its branch checks _app itself before calling the helper.
    if (_app == null && source != _btnCancelEdit)
      return;

    // isProcess picks the save call, then isSaveValid decides whether to close; this branch
    // returns without the repaint at the end.
    if (source == _btnSave) {
      if (isProcess)
        _app.saveProcess();
      else
        _app.saveTemplate();

      if (isSaveValid) {
        _btnSave.setEnabled(false);
        _btnCancelEdit.setEnabled(false);
        isEditing = false;
        appletClosed();
      }
      return;
    }

    if (source == _btnProperties) {
      if (isProcess)
        _app.displayProcessProp();
      else
        _app.displayTemplateProp();
    }

    else if (source == _btnCancelEdit) {
      // Discards edits only while editing; in a display mode the button serves as Back and just
      // closes the applet.
      if (isEditing && _app != null) {
        if (isProcess)
          _app.cancelProcessEdit();
        else
          _app.cancelTemplateEdit();
      }

      _btnCancelEdit.setEnabled(false);
      isEditing = false;
      appletClosed();
      return;
      
    } else if (source == _btnPrint) {
      _app.printing();
    } else if (source == _btnZoomIn) {
      _app.ZoomIn();
    } else if (source == _btnZoomOut) {
      _app.ZoomOut();
    } else if (source == _btnIdentity) {
      _app.Identity();
    } else if (source == _btnActivate) {
      _app.activateActivity();
      _btnActivate.setVisible(false);
    } else if (source == _btnDeActivate) {
      _app.deactivateActivity();
      _btnDeActivate.setVisible(false);
    } else {

      Log.println(0,
                  "IflowUI.performCommand: unknown action");  //$NON-NLS-1$

      // Any click on an unmatched source shows error 19602 with the source's string form as its
      // parameter.
      ModelException err = new ModelException(19602);
      err.setParam(0, source.toString()); //$NON-NLS-1$

      WindowUtil.errDlg(err);
    }

    // Reached only by the actions that leave the applet open, so the toolbar shows the button
    // state changes made above.
    super.repaint();
  }

  // ---------------------------------------------------------------------
  // 	Applet Communication methods
  // ---------------------------------------------------------------------

  /**
   *
   * from other applet
   */
  public void fromOtherApplet(MouseEvent event) {
    Log.println(2, "IflowUI.fromOtherApplet" + event);  //$NON-NLS-1$

  }

  // ---------------------------------------------------------------------
  // 	Applet Methods
  // ---------------------------------------------------------------------
  public void handleProperties() {
    if (isProcess)
      _app.displayProcessProp();
    else
      _app.displayTemplateProp();
  }

  /**
   * Mirrors the Save button branch of actionPerformed and needs a non-null _app.
   */
  public void handleSave() {
    if (isProcess)
      _app.saveProcess();
    else
      _app.saveTemplate();

    if (isSaveValid) {
      _btnSave.setEnabled(false);
      _btnCancelEdit.setEnabled(false);
      isEditing = false;
      appletClosed();
    }
  }

  public void handleCancel() {
    // Mirrors the Cancel Edit branch, but calls the helper without checking _app whenever
    // isEditing is true.
    if (isEditing) {
      if (isProcess)
        _app.cancelProcessEdit();
      else
        _app.cancelTemplateEdit();
    }

    _btnCancelEdit.setEnabled(false);
    isEditing = false;
    appletClosed();
  }

  /**
   * Invoked by applet manager when applet enters the STOPPED state
   */
  public void stop() {

    Log.println(2, "IflowUI.stop");  //$NON-NLS-1$

    // The running flag is cleared first, so the delayed ShutDownThread sees false unless start
    // runs again during its wait.
    setAppletRunning(false);

    // Netscape: shut down later, only if the applet has not been restarted meanwhile
    if (WindowUtil.isUsingNetscape())
      (new ShutDownThread()).start();

    else
      doRealShutdown();
  }

  /**
   *	Close the applet.
   */
  public void appletClosed() {

    Log.println(2, "IflowUI.appletClosed");  //$NON-NLS-1$

    try {

      // Waits 1 s before stopping; under Netscape stop only schedules the delayed shutdown, so
      // doRealShutdown is also called here straight away.
      Thread.sleep(1000);
      stop();
      if (WindowUtil.isUsingNetscape())
        doRealShutdown();

      // With _app cleared, later clicks other than Cancel Edit return early and start skips
      // setCommands.
      _app = null;

      Log.println(2,
                  "IflowUI.appletClosed: Calling JavaScript");  //$NON-NLS-1$

    } catch (Exception e) {
      Log.println(0, "IflowUI.appletClosed: " + e);  //$NON-NLS-1$
    }

  }

  /**
   * Invoked by applet manager when applet enters the RUNNING state
   */
  public void start() {
    Log.println(2, "IflowUI.start");  //$NON-NLS-1$

    // On the first start _app is still null, because the helper is built later by the initializer
    // thread; setCommands then runs only on later starts.
    setAppletRunning(true);
    super.start();

    // initializerThread is null only before the first initialize, so later starts skip it and just
    // refresh the helper's commands.
    if (initializerThread == null)
      initialize();

    if (_app != null)
      _app.setCommands();

  }

  // ---------------------------------------------------------------------
  // 	Applet Support methods
  // ---------------------------------------------------------------------

  /**
   * Shuts down the applet real mean realease all the services
   */
  private void doRealShutdown() {

    Log.println(2, "IflowUI.doRealShutdown");  //$NON-NLS-1$

    try {

      // Covers shutdowns that happen before the helper exists or after appletClosed has cleared
      // it.
      if (_app != null) {
        _app.shutDown();
      }

    } catch (Exception e) {
      Log.println(0, "IflowUI.doRealShutdown: " + e);  //$NON-NLS-1$
      WindowUtil.errDlg(18832, e);
    }
  }

  /**
   * Waits 15 s, then shuts down only if isAppletRunning is still false, so a stop followed by a
   * quick restart keeps the helper alive.
   */
  private class ShutDownThread extends Thread {
    public void run() {
      Log.println(2,
                  "IflowUI.ShutDownThread.run");  //$NON-NLS-1$

      try {

        Thread.sleep(15 * 1000);

      } catch (Exception e) {

        Log.println(0, "IflowUI.ShutDownThread: " + e);  //$NON-NLS-1$
        WindowUtil.errDlg(18832, e);
      }

      if (!isAppletRunning())
        doRealShutdown();
    }
  }

  /**
   * Runs pInitialize off the caller's thread, so its polling sleeps never block start or the event
   * thread.
   */
  private class LocalInitializerThread implements Runnable {
    public void run() {
      Log.println(2,
                  "IflowUI.LocalInitializerThread.run");  //$NON-NLS-1$

      pInitialize();
    }
  }

  /**
   * Starts run on a new thread with this applet as its Runnable.
   */
  protected synchronized void startCommandThread() {
    Log.println(2,
                "IflowUI.startCommandThread");  //$NON-NLS-1$

    (new Thread(this)).start();
  }

  /**
   * Waits for the helper to be created, then executes the initial command.
   */
  public void run() {
    Log.println(2, "IflowUI.run");  //$NON-NLS-1$

    int i = 0;
    while (_app == null) {
      try {

        Thread.sleep(500);

        i++;
      }
      catch (Exception e) {
        Log.println(2,
                    "IflowUI.run Error Initilizing applet.");  //$NON-NLS-1$
      }

      // Polls every 0.5 s; the limit of 6 * 40 = 240 sleeps gives about 120 s before it gives up.
      if (i > (6 * 40)) { // about 2 minutes wait
        break;
      }

    }

    // If the helper never appeared within the wait, the initial command is skipped and error 19005
    // is shown instead.
    if (_app != null) {
      executeInitialCommand();
    }
    else {
      ModelException ex = new ModelException(19005);
      ex.setParam(0, "ibpm19005.param.1"); //$NON-NLS-1$

      WindowUtil.errDlg(ex);
    }
  }

  private void executeInitialCommand() {
    Log.println(2,
                "IflowUI.executeInitialCommand");  //$NON-NLS-1$

    // HostName, UserID and Token feed both the session login and the helper's own logIn call
    // below.
    String hostName = getParameter("HostName");
    String userId = getParameter("UserID");
    String token = getParameter("Token");

    try {

      // The session is logged in before it is handed to the helper; any exception in this block
      // shows error 19607 and closes the applet.
      WFSession session = WFObjectFactory.getWFSession();
      session.initForApplication(null, AppLogic.clientProperties());
      session.logIn(hostName, userId, token);
      _app.setSession(session);
      _app.setLoggedIn(true);
      _app.logIn(userId, token, hostName);

      // A null command leaves the applet logged in with nothing opened; "NewTemplate" is matched
      // case-sensitively, while the other four commands ignore case.
      String strCommand = getParameter("AppletCommand");

      if (strCommand != null) {
        if (strCommand.equals("NewTemplate")) {
          isProcess = false;
          isEditing = true;
          Log.println(2,
                      "IflowUI.run Editing new template");  //$NON-NLS-1$

          _app.editNewTemplate();
        }
        else {
          String strModelId =
            getParameter("ItemID");
          // A missing or non-numeric ItemID makes parseInt throw, which lands in the catch and
          // closes the applet; an unrecognised command still parses the id but changes nothing.
          int modelId = Integer.parseInt(strModelId);

          if (strCommand.equalsIgnoreCase("EditTemplate")) {
            isProcess = false;
            isEditing = true;
            _app.setCurrentPlan(modelId);
            _app.editTemplate();
          }
          else if (strCommand.equalsIgnoreCase("DisplayTemplate")) {
            isProcess = false;
            isEditing = false;

            // Display modes disable Save and relabel Cancel Edit as Back with the back icon; since
            // isEditing is false, pressing it closes the applet without cancelling an edit.
            _btnSave.setEnabled(false);
            _btnCancelEdit.setText(msgCat.getMsg("button.back.text"));
            _btnCancelEdit.setIcon(
              new ImageIcon(
                _resources.getImage("icon_back.gif")));
            _app.setCurrentPlan(modelId);
          }
          else if (strCommand.equalsIgnoreCase("EditProcess")) {
            isProcess = true;
            isEditing = true;
            _app.setCurrentProcess(modelId);
            _app.editProcess();
          }
          else if (strCommand.equalsIgnoreCase("DisplayProcess")) {
            isProcess = true;
            isEditing = false;

            _btnCancelEdit.setText(msgCat.getMsg("button.back.text"));
            _btnCancelEdit.setIcon(
              new ImageIcon(
                _resources.getImage("icon_back.gif")));
            _btnSave.setEnabled(false);
            _app.setCurrentProcess(modelId);
          }
        }
      }

    } catch (Exception e) {
      Log.println(0,
                  "IflowUI.executeInitialCommand: " + e);  //$NON-NLS-1$
      WindowUtil.errDlg(19607, e);

      appletClosed();
    }

  }

  // -------------------------------------------------------------------------
  //		Get and Set methods
  // -------------------------------------------------------------------------

  /**
   *	Get the model dispatcher.
   */

  public IflowUIHelper getApp() {
    Log.println(2, "IflowUI.getApp");  //$NON-NLS-1$

    return _app;
  }

/**
	 * Sets a new value for _app
	 *
	 * @param newApp  new model dispatcher.
	 */
  public void setApp(IflowUIHelper newApp) {
    Log.println(2, "IflowUI.setApp");  //$NON-NLS-1$

    // Replacing _app also changes which helper actionPerformed, start and run use.
    _app = newApp;
  }

  /**
	 *	Set the flag that shows if the main application was successfully instantiated
	 *
	 * @param initialized  true if the main application was successfully instantiated.
	 */

  public void setInitialized(boolean initialized) {
    Log.println(2, "IflowUI.setInitialized");  //$NON-NLS-1$

    // Setting false lets initialize pass its first check, but it still starts a thread only while
    // initializerThread is null.
    _initialized = initialized;
  }

  /**
   *	Get the applet.
   */

  public JApplet getApplet() {
    Log.println(2, "IflowUI.getApplet");  //$NON-NLS-1$

    return _applet;
  }

  /**
   *	Get the frame.
   */

  public Frame getFrame() {
    Log.println(2, "IflowUI.getFrame");  //$NON-NLS-1$

    return _frame;
  }

  // Sets the system look and feel.
  public void setLookAndFeel() {
    Log.println(2, "IflowUI.setLookAndFeel");  //$NON-NLS-1$

    try {
      // Switches to the platform's system look and feel; on failure error 18001 is shown and the
      // current look stays in place.
      UIManager.setLookAndFeel(
        UIManager.getSystemLookAndFeelClassName());
      SwingUtilities.updateComponentTreeUI(this);

    }

    catch (Exception e) {

      Log.println(0, "IflowUI.setLookAndFeel: " + e);  //$NON-NLS-1$
      WindowUtil.errDlg(18001, e);

    }
  }

  // ---------------------------------------------------------------------
  //		Help methods
  // ---------------------------------------------------------------------

  public void showHelpSection(String strSection) {
    Log.println(2, "IflowUI.showHelpSection");  //$NON-NLS-1$

    try {
      // The section name is appended to help/devmgr/, resolved against the applet's code base and
      // opened in a new browser window; a malformed result shows error 18408.
      HelpCtxUrl = "help/devmgr/" + strSection;

      URL urlBase = getCodeBase();
      URL url = new URL(urlBase, HelpCtxUrl);
      getAppletContext().showDocument(url, "_blank");
    } catch (Exception e) {
      Log.println(0, "IflowUI.showHelpSection: " + e);  //$NON-NLS-1$
      WindowUtil.errDlg(18408, e);
    }
  }
}
