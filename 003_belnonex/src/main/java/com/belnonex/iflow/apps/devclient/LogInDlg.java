/*
 * A login dialog that collects a user name, a password and a server, then logs in through the
 * WFSession passed to the constructor. The constructor builds fixed-position widgets in initGUI
 * and then fills the server combo box from the session. Enter keys are routed by keyPressed, and
 * button clicks by actionPerformed, to the same three action methods. windowOpened clears the
 * success flag, so after the dialog hides the caller reads isSuccess and the captured user and
 * password.
 */
package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LogInDlg extends JDialog implements ActionListener, WindowListener, KeyListener {
  /**
   * Set by the constructor to whether the server list loaded, then reset by windowOpened and set
   * again by each login or cancel; it stays false when no session is given.
   */
  private       boolean           _bSuccess;
  private       String            _user;
  private       String            _server;
  private       String            _password;
  private       JLabel            _lblUser;
  private       JLabel            _lblPasswd;
  private       JLabel            _lblServer;
  private       Frame             _frame;
  private       JButton           _btnLogin;
  private       JButton           _btnCancel;
  private       JButton           _btnHelp;
  private       JComboBox         _cmbServer;
  private       JTextField        _txtUser;
  private       JPasswordField    _txtPasswd;

  private       WFSession         _wfm;
  /**
   * Once a logIn call has succeeded, later Log in presses only re-read the fields and return
   * without contacting the session again.
   */
  private       boolean           _bLoggedIn = false;

  private       MessageCatalog    _msgCat = null;


  private static final String DIALOG_TITLE_KEY = "dialog.login.title";

  /**
   * Passed as keys to MessageCatalog.getMsg for the label and button texts, here and again in
   * setMessageCatalog.
   */
  private static final String LBL_USER_KEY     = "User name:";
  private static final String LBL_PASSWD_KEY   = "Password:";
  private static final String LBL_SERVER_KEY   = "Server:";
  private static final String BTN_LOGIN_KEY    = "Log in";
  private static final String BTN_CANCEL_KEY   = "Cancel";
  private static final String BTN_HELP_KEY     = "Help";

  public LogInDlg(Frame frame, boolean modal, WFSession wfm, MessageCatalog mc)
  {
    this (frame, DIALOG_TITLE_KEY, modal, wfm, mc);
  }

  public LogInDlg(Frame frame, boolean modal, MessageCatalog mc)
  {
    this(frame, DIALOG_TITLE_KEY, modal, null, mc);
  }

  public LogInDlg(Frame frame, String titleKey, boolean modal, MessageCatalog mc)
  {
    this(frame, titleKey, modal, null, mc);
  }

  public LogInDlg(Frame frame, String titleKey, boolean modal, WFSession wfm, MessageCatalog mc)
  {
    // The title is resolved through the catalog before any field is set, so mc must be non-null
    // here.
    super(frame, mc.getMsg(titleKey), modal);
    _frame = frame;
    _wfm = wfm;
    _msgCat = mc;

    // Must run before the server fill below, because _cmbServer is created inside initGUI.
    initGUI();

    //set contents for _cmbServer
    if (_wfm != null ) {
      //get available servers
      String[] saServers = null;
      // Cleared first so that both early returns below leave isSuccess false.
      _bSuccess = false;
      try {
        saServers = _wfm.getServerList();
      } catch (Exception e) {
        Log.println(0, "LogonDlg.<constructor>: " + e);
        WindowUtil.errDlg(18804, e);
        return;
      }
      // An empty list shows an error and leaves the combo box empty, with isSuccess false.
      if (saServers.length < 1) {
        Log.println(0, "LogonDlg.<constructor>: no servers");
        WindowUtil.errDlg(DIALOG_TITLE_KEY, 18804);
        return;
      }
      //fill _cmbServer with the available servers
      for (int i = 0; i < saServers.length; i++) {
        _cmbServer.addItem(saServers[i]);
      }
      _bSuccess = true;
    }
  }


  private void initGUI()
  {
    Log.println(2, "LogInDlg.initGUI");
    Container con = getContentPane();
    // With a null layout, every widget is placed by absolute bounds: labels at x 15, width 95;
    // inputs at x 120, width 210; rows at y 15, 55 and 95.
    con.setLayout (null);
    Insets inset = con.getInsets();

    //add User name label
    _lblUser = new JLabel(_msgCat.getMsg(LBL_USER_KEY));
    _lblUser.setBounds (inset.left+15, inset.top+15, 95, 24);
    con.add(_lblUser);

    //add User name text field
    _txtUser = new JTextField();
    _txtUser.setBounds (inset.left+120, inset.top+15, 210, 24);
    con.add(_txtUser);

    //add Password label
    _lblPasswd = new JLabel(_msgCat.getMsg(LBL_PASSWD_KEY));
    _lblPasswd.setBounds (inset.left+15, inset.top+55, 95, 24);
    con.add(_lblPasswd);

    //add Password text field
    _txtPasswd = new JPasswordField();
    _txtPasswd.setBounds (inset.left+120, inset.top+55, 210, 24);
    _txtPasswd.setEchoChar('*');
    // Enter in the password field submits the login; the user field has no key listener, so Enter
    // there does nothing.
    _txtPasswd.addKeyListener(this);
    con.add(_txtPasswd);

    //add Server label
    _lblServer = new JLabel(_msgCat.getMsg(LBL_SERVER_KEY));
    _lblServer.setBounds (inset.left+15, inset.top+95, 95, 24);
    con.add(_lblServer);

    //add Server selection combo box
    _cmbServer = new JComboBox();
    _cmbServer.setBounds (inset.left+120, inset.top+95, 210, 24);
    con.add(_cmbServer);

    //add "Log in" button
    _btnLogin = new JButton(_msgCat.getMsg(BTN_LOGIN_KEY));
    // On Solaris the buttons are 40 pixels tall instead of 26; the three buttons sit 100 pixels
    // apart, at x 25, 125 and 225.
    if (WindowUtil.isUsingSolaris()) {
      _btnLogin.setBounds (inset.left+25, inset.top+155, 90, 40);
    } else {
      _btnLogin.setBounds (inset.left+25, inset.top+155, 90, 26);
    }
    _btnLogin.addActionListener(this);
    _btnLogin.addKeyListener(this);
    con.add(_btnLogin);

    //add "Cancel" button
    _btnCancel = new JButton(_msgCat.getMsg(BTN_CANCEL_KEY));
    if (WindowUtil.isUsingSolaris()) {
      _btnCancel.setBounds (inset.left+125, inset.top+155, 90, 40);
    } else {
      _btnCancel.setBounds (inset.left+125, inset.top+155, 90, 26);
    }
    _btnCancel.addActionListener(this);
    _btnCancel.addKeyListener(this);
    con.add(_btnCancel);

    //add "Help" button
    _btnHelp = new JButton(_msgCat.getMsg(BTN_HELP_KEY));
    if (WindowUtil.isUsingSolaris()) {
      _btnHelp.setBounds (inset.left+225, inset.top+155, 90, 40);
    } else {
      _btnHelp.setBounds (inset.left+225, inset.top+155, 90, 26);
    }
    _btnHelp.addActionListener(this);
    _btnHelp.addKeyListener(this);
    con.add(_btnHelp);

    //size the dialog
    setResizable(false);
    // Netscape and the Java plugin get a slightly taller dialog
    if (WindowUtil.isUsingNetscape() ||
        WindowUtil.isUsingJavaPlugIn())
    {
      // Netscape and the plug-in get a height of 225 instead of 220 plus an extra true argument;
      // the width of 350 is the same in both branches.
      WindowUtil.sizeDialog(
             this,
             inset.left+inset.right+350,
             inset.top+inset.bottom+225, true);
    }
    else
    {
      WindowUtil.sizeDialog(this,
             inset.left+inset.right+350,
             inset.top+inset.bottom+220);
    }
    
    // Registered so that windowOpened can reset the success flag and focus the user field each
    // time the dialog is shown.
    addWindowListener (this);
  }


  /**
   * This method implements the keyPressed() method from the 
   * KeyListener interface.  This catches key presses from the 
   * GUI.  Specifically, we catch enter key presses on the buttons
   * in the LogInDlg and on the _txtPasswd field.
   * If one of these is detected, we call the appropriate method
   * to do what the correctly clicked button would do.
   */
  public void keyPressed(KeyEvent e){
    Object obj = e.getSource();
    if (e.getKeyCode() == KeyEvent.VK_ENTER){
      // The password field and the Log in button share the login path, so Enter in either one acts
      // like clicking Log in.
      if ((obj == _txtPasswd) || (obj == _btnLogin))
        btnLogin_Action();
      else if (obj == _btnCancel)
        btnCancel_Action();
      else if (obj == _btnHelp)
        btnHelp_Action();
    }
  }

  public void keyTyped(KeyEvent e){}
  public void keyReleased(KeyEvent e){}
  public boolean isSuccess() {return _bSuccess;}


  public void setServer(String serverName)
  {
    _server = serverName;
    // A non-editable JComboBox ignores a name that is not in its list, but _server still keeps the
    // given name until the next Log in press overwrites it.
    _cmbServer.setSelectedItem(serverName);
  }


  public void setUser(String userName)
  {
    _user = userName;
    _txtUser.setText(_user);
  }

  public String getUser()     { return _user; }
  public String getPassword() { return _password; }


  /**
   * Only the six label and button texts change; the dialog title and _msgCat keep the catalog
   * given at construction.
   */
  public void setMessageCatalog(MessageCatalog mc)
  {
    Log.println(2, "LogInDlg.setMessageCatalog");
    _lblUser.setText    (mc.getMsg(LBL_USER_KEY));
    _lblPasswd.setText  (mc.getMsg(LBL_PASSWD_KEY));
    _lblServer.setText  (mc.getMsg(LBL_SERVER_KEY));
    _btnLogin.setText   (mc.getMsg(BTN_LOGIN_KEY));
    _btnCancel.setText  (mc.getMsg(BTN_CANCEL_KEY));
    _btnHelp.setText    (mc.getMsg(BTN_HELP_KEY));
  }

  private void btnLogin_Action()
  {
    //validate _txtUser
    _user = _txtUser.getText();
    // An empty name reports error 18816 with the user-name parameter and returns focus, leaving
    // _password and _server from any earlier press.
    if (_user.length() == 0) {
      Log.println(0, "LogonDlg.btnLogin_Action");
      ModelException e = new ModelException(18816);
      e.setParam(0, "ibpm18816.param.1");
      WindowUtil.errDlg(e);
      _txtUser.requestFocus();
      return;
    }
    //validate _txtPasswd
    _password = _txtPasswd.getText();
    if (_password.length() == 0) {
      Log.println(0, "LogonDlg.btnLogin_Action");
      ModelException e = new ModelException(18816);
      e.setParam(0, "ibpm18816.param.2");
      WindowUtil.errDlg(e);
      _txtPasswd.requestFocus();
      return;
    }
    //validate _cmbServer selection
    _server = (String)_cmbServer.getSelectedItem();
    
    // Checked only after all three fields are captured, so a repeated press still refreshes the
    // values that getUser and getPassword return.
    if (_bLoggedIn)	//do not log in a second time
      {
        return;
      }
    
    //call logIn method
    try {
      // A successful call sets _bLoggedIn; any exception instead keeps the dialog open for another
      // try.
      _wfm.logIn(_server, _user, _password);
      _bLoggedIn = true;
    } catch (Exception e) {
      Log.println(0, "LogInDlg:btnLogin_Action: " + e);
      // The dialog stays visible and focus returns to the user field so the user can correct the
      // entries.
      WindowUtil.errDlg(18816, e);
      _bSuccess = false;
      _txtUser.requestFocus();
      return;
    }
    _bSuccess = true;
    // The dialog hides only after a successful logIn.
    setVisible(false);
  }


  /**
   * Handle cancel button functionality.
   */
  private void btnCancel_Action()
  {
    _bSuccess = false;
    setVisible(false);
  }

  
  /**
   * Handle help button functionality.
   */
  private void btnHelp_Action()
  {
    // Help is shown through the applet registered under the name Toolbar, which is cast to AppGui.
    AppGui any = (AppGui) AppletList.getApplet("Toolbar");
    any.showHelpSection("LogIn.html");
  }

  
  /**
   * Event handler for button events.
   */
  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();
    if (obj == _btnLogin) {
      btnLogin_Action();
      // The 100 ms pause follows only a failed mouse click; the Enter path through keyPressed
      // calls btnLogin_Action without it.
      if (!_bSuccess)
      {
        // short pause after a failed log in
        try {
          Thread.sleep(100);
        } catch (InterruptedException ie) {}
      }
    } else if (obj == _btnCancel) {
      btnCancel_Action();
    } else if (obj == _btnHelp) {
      btnHelp_Action();
    }
  }

  public void windowClosed(WindowEvent e) {}
  /**
   * Upon opening the window actions to be performed.
   */
  public void windowOpened (WindowEvent e) 
  {
    // Initialise as though we've not logged in
    _bSuccess = false;
    // Focus starts on the user name, the first field that btnLogin_Action validates.
    _txtUser.requestFocus();
  }
  public void windowClosing(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  /**
   * These getters expose the buttons themselves, so callers can work with them directly.
   */
  public JButton getBtnLogin()
  {
    return _btnLogin;
  }
  
  public JButton getBtnCancel()
  {
    return _btnCancel;
  }
  
  public JButton getBtnHelp()
  {
    return _btnHelp;
  }
}
