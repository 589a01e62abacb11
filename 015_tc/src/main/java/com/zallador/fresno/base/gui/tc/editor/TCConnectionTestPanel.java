/*
 * Lays out a panel with an optional host-name row, a Test button and an output window for
 * connection-test messages. Clicking Test hands the "runTest" command to the owner given at
 * construction, through TCActionEventDispatcher. When the host field is shown, the button starts
 * disabled and each edit to the field enables it only while the field holds text. Without the
 * field, the button is enabled from the start and sits in column 0. Owners read the host through
 * getHostName and write messages through append.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.event.TCActionEventDispatcher;
import com.zallador.fresno.base.gui.tc.view.TCOutputWindow;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TCConnectionTestPanel extends JPanel
{

  private ResourceManager _rm = TCApp.getResourceManager();

  // Returns the resource associated with the given key
  private String getResource(String strKey)
  {
    return _rm.getString(strKey);
  } 

  // Used to reference the event dispatcher's action command
  private final static String TEST_EVENT = "runTest";

  // Reference to panel user 
  private TCConnectionConfigTest _owner;

  // RMI host name
  private String _rmiHostName;
  
  // Host name input
  private JTextField _hostTextField;
  
  // Button to run test
  private JButton _testButton;
  
  // The connection test output will go to this window
  private TCOutputWindow _outputWindow;
  
  // Show the host name field in the panel.  Set to true by default
  private boolean _showHostField;  
 
  //-------------------------------------
  // CONSTRUCTORS
  //-------------------------------------
  public TCConnectionTestPanel(TCConnectionConfigTest owner)
  {
    this(owner, true);
  }  

  public TCConnectionTestPanel(TCConnectionConfigTest owner, 
		               boolean bShowHostField)
  {
    // Both values must be set before buildPanel, which reads them to choose the layout.
    _owner = owner;
    _showHostField = bShowHostField;
    this.buildPanel();   
  }
  //-------------------------------------
  // METHODS
  //-------------------------------------
  private void buildPanel()
  {
    this.setLayout(new GridBagLayout());

    TCGridBagConstraints constraints = null;

    // 1st Row: Host 
    _hostTextField = new JTextField();
    // The field is always created so getHostName and the final focus request work; it stays
    // non-editable and is not added when the host row is hidden.
    _hostTextField.setEditable(false);
    int nButtonColumn = 0;

    if (_showHostField)
    {
      _hostTextField.setEditable(true);
      // The label sits in column 0 and the field in column 1, so the button moves to column 2.
      nButtonColumn = 2;
      
      JLabel hostLabel = new JLabel(getResource("TCConnectionTestPanel.HostName.Label"));
      add(hostLabel, new TCGridBagConstraints(0, 0, 1, 1, 0, 0, 
      	  GridBagConstraints.WEST, GridBagConstraints.NONE, 
	  new Insets(10, 5, 3, 5), 0, 0));
      add(_hostTextField, new TCGridBagConstraints(1, 0, 1, 1, 1, 0, 
	  GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
	  new Insets(10, 5, 3, 5), 0, 0));

      // Alert us to changes in the name of the RMI host      
      _hostTextField.getDocument().addDocumentListener(new DocumentListener()
      { 
		
        public void changedUpdate(DocumentEvent evt)
        {
	  hostInput();
        }
        public void insertUpdate(DocumentEvent evt)
        {
          hostInput();
        }  
        public void removeUpdate(DocumentEvent evt)
        {
	  hostInput();
        }  	 
		
      });

    }
    _testButton = new JButton();
    String testButtonText = getResource("TCConnectionTestPanel.Test.Button");
    // The resource text marks the mnemonic with '&'; the character after it becomes the mnemonic
    // and the '&' is removed from the displayed text.
    char testButtonMnemonic = StringUtils.getCharAfterMetaChar(testButtonText,
                                                               '&');
    _testButton.setText(StringUtils.remove(testButtonText, '&'));
    _testButton.setMnemonic(testButtonMnemonic); 

    // With the host field shown the button waits for input, since an empty host leaves nothing to
    // test.
    if (_showHostField)
      _testButton.setEnabled(false); 
    else
      _testButton.setEnabled(true); 
      
    constraints = new TCGridBagConstraints(nButtonColumn, 0, 
      1, 1, 0, 0, GridBagConstraints.EAST, 
      GridBagConstraints.NONE, new Insets(10, 5, 3, 5), 0, 0);

    add(_testButton, constraints);
      
    try
    {
      // A NoSuchMethodException from the dispatcher is only printed, and the button is then left
      // with no action listener.
      _testButton.addActionListener(
        new TCActionEventDispatcher(_owner, TEST_EVENT));
    }
    catch (NoSuchMethodException nsme)
    {
      System.err.println(getClass().getName() + ": " + nsme.getMessage());
    }
      
    // 2nd Row: Output Window
    _outputWindow = new TCOutputWindow(TCApp.getApp().getFrame().getTool(), 
                                       false, true);
    // The output window spans three columns on row 1 and takes extra space in both directions.
    constraints = new TCGridBagConstraints(0, 1, 3, 1, 1, 1, 
      GridBagConstraints.SOUTH, GridBagConstraints.BOTH, 
      new Insets(3, 5, 3, 5), 0, 0);

    add(_outputWindow, constraints);  
    // A first prompt is written so the window shows text before any test runs.
    append(getResource("TCConnectionTestPanel.ReadyToAttemptConnection.Prompt")); 
    
    _hostTextField.requestFocus();

  }

  public String getHostName() 
  {
    return _hostTextField.getText(); 
  }  
  
  public void hostInput()
  {
    String s = _hostTextField.getText();
    // Enabled only for non-empty text; the text is not trimmed, so a single space still counts as
    // input.
    _testButton.setEnabled(s != null && !s.equals(""));
  }	

  public void append(Object obj)
  {
    // Writes at level 1 and does nothing while the output window is null.
    if(_outputWindow != null)
      _outputWindow.append(1, obj);
  }
}
