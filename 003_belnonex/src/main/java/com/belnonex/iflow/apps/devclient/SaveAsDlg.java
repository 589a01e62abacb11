package com.belnonex.iflow.apps.devclient;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** this dialog sets the name of the plan
 */
public class SaveAsDlg extends JDialog implements ActionListener, WindowListener, KeyListener {


  private boolean       _canceled;

  private Frame             _frame;
  private JButton           _btnOK;
  private JLabel            _lblName;
  private JButton           _btnCancel;
  private JTextField        _txtName;
  private JLabel            _lblDescription;
  private JTextArea         _txtDescription;
  private Plan              _plan;

  private String            _name;
  private String            _desc;

  private MessageCatalog msgCat;
  {
	msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
  };

  /**
   * This method implements the operationCanceled() method.
   * This method returns a boolean which indicates whether
   * or not the user clicked the ok button, or the cancel
   * button.
   */
  public boolean operationCanceled(){return _canceled;}

  /**
   * This function is called from the ActionListener to handle
   * button presses from the OK and Cancel buttons.
   * This determines which button was pressed, and calls
   * the appropriate method.
   */
  public void actionPerformed(ActionEvent e)
  {
    //determine which button was pressed and do the right thing
    if (e.getSource() == _btnOK)
      //the user clicked OK
      on_ok();
    else
      //the user clicked Cancel
      on_cancel();
  }

  /**
   * The user clicked OK on the dialog.
   * here we make sure the name and description are valid.
   * If not then we make it fit.  We send a warning message to notify
   * the user that the name or description was changed
   */
  private void on_ok()
  {
    try {
      _name = _txtName.getText();
      // Overlong input is cut, not rejected. A 70-char name is shown in the warning, then its
      // first 64 chars are kept, and the dialog still closes as OK.
      if (_name.length() > 64)
      {
        Log.println(0, "SaveAsDlg.actionPerformed: " + _name);
        ModelException e2 = new ModelException(18040);
        e2.setParam(0, "ibpm18043.param.17");
        e2.setParam(1, _name);
        e2.setParam(2, 64);
        WindowUtil.errDlg(ErrorMessage.getInstance().getString(18246), e2);
        _txtName.setText(_name.substring(0, 64));
        _name = _txtName.getText();
      }

      _desc = _txtDescription.getText();
      //enforce the max length for the description
      if ( (_desc.length() > 256) )
      {
        Log.println(0, "SaveAsDlg.actionPerformed: " + _desc);
        ModelException e2 = new ModelException(18040);
        e2.setParam(0, "ibpm18043.param.18");
        // The warning quotes only the first 50 chars of the description followed by "...".
        e2.setParam(1, _desc.substring(0, 50) + "...");
        e2.setParam(2, 256);
        WindowUtil.errDlg(ErrorMessage.getInstance().getString(18246), e2);
        _txtDescription.setText(_desc.substring(0, 256));
        _desc = _txtDescription.getText();
      }
    } catch(Exception e1)
    {
      Log.println(0, "SaveAsDlg.actionPerformed: " + e1);
      WindowUtil.errDlg(18246, e1);
      return;
    }
    _canceled = false;
    setVisible(false);
  }

  /**
   * The user clicked cancel on the dialog.
   * Here we just set the _canceled boolean to true
   * and hide the dialog.
   */
  private void on_cancel()
  {
    _canceled = true;
    setVisible(false);
  }

  /**
   * This method returns the name of the plan that the
   * user entered in the dialog.
   */
  public String getPlanName()
  {
    return _name;
  }

  /**
   * This method returns the description of the plan that the
   * user entered in the dialog.
   */
  public String getPlanDesc()
  {
    return _desc;
  }


  /**
   * This is the constructor for the dialog.
   * Here we call either the neccessary code for non-windows
   * platforms to make the dialog look the best, or we
   * fill it out specifically for a windows platform,
   * since on windows, there is code to handle the layout needs.
   */
  public SaveAsDlg(Frame frame, boolean modal, Plan plan)
  {
    super(frame, modal);
    setTitle(msgCat.getMsg("Save as..."));
    _frame = frame;
    _plan = plan;

    //determine the OS type and create the dialog accordingly
    if (System.getProperty("os.name").startsWith("W"))
    {
      //determine the dialog size for windows
      Container con = getContentPane();
      con.setLayout(null);
      Insets inset = con.getInsets();
      setSize(inset.left + inset.right + 440, inset.top + inset.bottom + 210);

      setResizable(false);

      //add the name label
      _lblName = new JLabel(msgCat.getMsg("Name:"));
      _lblName.setBounds(inset.left + 15, inset.top + 15, 95, 24);
      con.add(_lblName);

      //add the name text field
      _txtName = new JTextField(64);
      _txtName.setBounds(inset.left + 120, inset.top + 15, 300, 24);
      _txtName.setBackground(Color.white);
      _txtName.setText(_plan.getName());
      _txtName.addKeyListener(this);
      con.add(_txtName);

      //add description label
      _lblDescription = new JLabel(msgCat.getMsg("Description:"));
      _lblDescription.setBounds(inset.left + 15, inset.top + 50, 95, 24);
      con.add(_lblDescription);

      //add description text area
      _txtDescription = new JTextArea();
      Font font = _txtName.getFont();
      if(font != null)
        _txtDescription.setFont(font);
      _txtDescription.setBounds(inset.left + 120, inset.top + 50, 300, 70);
      _txtDescription.append(plan.getDesc());
      _txtDescription.setLineWrap(true);
      con.add(_txtDescription);

      //add "ok" button
      _btnOK = new JButton(msgCat.getMsg("OK"));
      _btnOK.setBounds(inset.left + 120, inset.top + 145, 90, 26);
      _btnOK.addActionListener(this);
      con.add(_btnOK);

      //add "cancel" button
      _btnCancel = new JButton(msgCat.getMsg("Cancel"));
      _btnCancel.setBounds(inset.left + 250, inset.top + 145, 90, 26);
      _btnCancel.addActionListener(this);
      con.add(_btnCancel);

      addWindowListener(this);

      int height = 210;
      // Netscape or an os.name of exactly "Solaris" gets a 240 px tall dialog instead of 210.
      if(WindowUtil.isUsingNetscape() || System.getProperty("os.name").equals("Solaris"))
        height = 240;

      //size the dialog
      WindowUtil.sizeDialog(this,
          inset.left + inset.right + 440,
          inset.top + inset.bottom + height);

    }
    else
    {
      //if not on a windows platform then
      //display using gridbag
      buildUI();
    }
  }


  /**
   * This is called when the window has been closed.
   */
  public void windowClosed(WindowEvent e) {}
  /**
   * This method gets called when the window is first opened.
   * here we set the operationCanceled boolean to true, since
   * if this dialog is closed without us knowing it then the default
   * behaviour will be to cancel the save operation.  We also make sure
   * the focus is using the name text field
   */
  public void windowOpened(WindowEvent e)
  {
    // Closing the window by any means other than OK therefore counts as a cancel.
    _canceled = true;
    _txtName.requestFocus();
  }
  /**
   * This is called when the window is closing
   */
  public void windowClosing(WindowEvent e) {}
  /**
   * This is called when the window is being minimized.
   */
  public void windowIconified(WindowEvent e) {}
  /**
   * This is called when the window is being activated.
   */
  public void windowActivated(WindowEvent e) {}
  /**
   * This is called when the window is being restored.
   */
  public void windowDeiconified(WindowEvent e) {}
  /**
   * This is called when the window is being deactivated.
   */
  public void windowDeactivated(WindowEvent e) {}

  /**
   * This method implements the keyPressed() method from the 
   * KeyListener interface.  This catches key presses from the 
   * GUI.  Specifically, we catch enter key presses on the buttons
   * in the SaveAsDlg and on the _txtName field.
   * If one of these is detected, we call the appropriate method
   * to do what the correctly clicked button would do.
   */
  public void keyPressed(KeyEvent e){
    Object obj = e.getSource();
    if (e.getKeyCode() == KeyEvent.VK_ENTER){
      // Enter in the name field acts like OK. The description area has no key listener, so Enter
      // there stays a line break.
      if ((obj == _txtName) || (obj == _btnOK))
        on_ok();
      else if (obj == _btnCancel)
        on_cancel();
    }
  }

  public void keyReleased(KeyEvent e){}
  public void keyTyped(KeyEvent e){}


  /**
   * This method is called by the constructor when the OS is not windows.
   * This method positions the objects on the ui using gridbag.
   */
  private void buildUI()
  {
    setResizable(false);

    //add the name label
    _lblName = new JLabel(msgCat.getMsg("Name:"));
    _txtName = new JTextField(64);
    _txtName.setText(_plan.getName());
    _txtName.addKeyListener(this);
    _lblDescription = new JLabel(msgCat.getMsg("Description:"));
    _txtDescription = new JTextArea();
    _txtDescription.append(_plan.getDesc());
    _txtDescription.setLineWrap(true);
    _btnOK = new JButton(msgCat.getMsg("OK"));
    _btnOK.addActionListener(this);
    _btnCancel = new JButton(msgCat.getMsg("Cancel"));
    _btnCancel.addActionListener(this);
    addWindowListener(this);
    int height = 210;
    Container con = getContentPane();
    con.setLayout( new GridBagLayout() );
    con.add( _lblName, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 10, 10, 5, 5 ), 0, 0 ) );
    con.add( _txtName, new GridBagConstraints( 1, 0, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 10, 0, 5, 10 ), 30, 0 ) );
    con.add( _lblDescription, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 10, 10, 5, 5 ), 0, 0 ) );
    // In this layout the description gets the remaining space and scrolls.
    con.add( new JScrollPane(_txtDescription), new GridBagConstraints( 1, 1, 4, 2, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 10, 0, 5, 10 ), 38, 30 ) );
    con.add( _btnOK, new GridBagConstraints( 2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 85, 5, 2 ), 0, 0 ) );
    con.add( _btnCancel, new GridBagConstraints( 3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 5, -5 ), 0, 0 ) );
    Insets inset = con.getInsets();
      setSize(inset.left + inset.right + 440, inset.top + inset.bottom + 210);
    //size the dialog
    WindowUtil.sizeDialog(this,
        inset.left + inset.right + 440,
        inset.top + inset.bottom + height);
  }
}
