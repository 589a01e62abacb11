/*
 * Builds a Swing form that shows a Config's name, key and notes for editing. Outside
 * single-project mode it can add a read-only audit section showing who last modified the config
 * and when. The constructor stores an optional validation controller, loads the bean through
 * setObject, then lays out the panels. setObject has to run before the audit lookup, because that
 * lookup reads the config's key. Each edit to the name document reruns validateChanges, and a
 * focus loss with non-blank text passes the name to the observers; commitChanges copies name and
 * notes back into the Config.
 */
package com.zallador.fresno.base.gui.tc.editor;

import com.zallador.fresno.base.config.Config;
import com.zallador.fresno.base.config.ElementKey;
import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.TCUtils;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.model.TCPresentationDataConstants;
import com.zallador.fresno.base.uis.UISPresentationData;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class TCConfigCustomizer
  extends TCChangeCompletionAdapterReadOnlyPanel
  implements TCPresentationDataConstants, DocumentListener
{ 
  private JTextField _tfName = new JTextField();
  /**
   * The key is shown in a read-only, wrapping text area filled from the config's ElementKey text.
   */
  private JTextArea _tfKey = new JTextArea();
  private JTextArea _taNotes = new JTextArea();
  private Config _config;
  private TCValidationController _controller;
  private TCPanelValidationHelper _validationHelper;
  /**
   * Observers registered through addObserver; each receives the name text when the name field
   * loses focus holding non-blank text.
   */
  private Vector _observers;
  private JTextField _tfModifiedBy = new JTextField();
  private JTextField _tfModifiedDate = new JTextField();
  TCApp app = TCApp.getApp();
  
  /**
   * Passes no shared document, so the name field keeps its own.
   */
  public TCConfigCustomizer(Object bean, TCValidationController controller)
  {    
    this(bean, controller, null);
  }    
  
  public TCConfigCustomizer(Object bean, TCValidationController controller, 
                            Document nameDoc)
  { 
    // A caller-supplied Document lets another field share the name text. It is swapped in before
    // createKeyPropertiesPanel registers the document listener, so that listener attaches to the
    // shared document.
    if (nameDoc != null)
      _tfName.setDocument(nameDoc);

    _observers = new Vector();
    // Without a controller no validation helper exists, so validateChanges does nothing and
    // getValidationHelper returns null; validateName needs a controller to have been given here.
    if (controller != null)
    {
      _controller = controller;
      _validationHelper = new TCPanelValidationHelper(controller);
    }
    
    // Fields are loaded before layout; with a null bean _config stays unset.
    if (bean != null) 
      setObject(bean);
    
    TCConfigCustomizer.this.setLayout(new BorderLayout());
    
    JPanel keyPropertiesPanel = createKeyPropertiesPanel();
    add(keyPropertiesPanel,BorderLayout.CENTER);

    if (!TCApp.getApp().isSingleProjectMode())
    {
      // Any exception during the presentation-data lookup is swallowed, so the form then shows
      // without the audit section.
      try
      {
        UISPresentationData pdata = TCApp.getAppModel().getPresentationModel().
        getPresentationData(_config.getKey());
      
        // The audit section is added only when presentation data exists and records who modified
        // the config.
        if (pdata != null && pdata.getModifiedBy() != null)
        {  
          JPanel auditPanel = createAuditPropertiesPanel(pdata);
          add(auditPanel, BorderLayout.SOUTH);
        }  
      }
      catch (Exception e)
      {
      }  
    }   

    _tfName.requestFocus();
  }     
  
  /**
   * Sets TCConfigCustomizer Config attributes.
   *
   * @param bean Config bean.
   */   
  
  public void setObject(Object bean)
  {
    // A null bean leaves the current fields and config untouched.
    if (bean == null)
      return;
    try
    {
      // A bean that is not a Config fails this cast and is only traced, so no field is loaded.
      _config = (Config)bean;

      String name = _config.getName();
      // Null attributes leave the matching field's earlier text in place rather than clearing it.
      if (name != null)
        _tfName.setText(name);
      
      ElementKey key = _config.getKey();
      if (key != null) {
        _tfKey.setText(key.toString()); 
      }    
      
      String notes = _config.getNotes();
      if (notes != null)
        _taNotes.setText(notes);
      // Validation runs at once so the name field's state matches the loaded name; a blank name is
      // traced here instead of reaching the caller.
      validateChanges();
    }  
    catch(ClassCastException cce)
    {
      TCApp.getApp().getTracer().traceString(5, 
        "Error - illegal Config Bean (setting Name and Notes) in Customizer."
        +cce);
    } 
    catch (TCInvalidChangeException e)
    {
      TCApp.getApp().getTracer().traceString(5, 
        e.toString());
    }
  }

  public TCPanelValidationHelper getValidationHelper()
  {
    return _validationHelper;
  }  
  
  public JTextField getNameField()
  {
    return _tfName;
  }  
  
  public String getName()
  {
    return _tfName.getText();
  }    
  
  /**
   * Checks that the name in the Name field is not already known to the
   * validation helper.
   */
  public boolean validateName()
  {
    // The name is trimmed before the lookup, so " abc " is checked as "abc"; a name the helper
    // already holds gives false.
    if (_validationHelper.containsName(_tfName.getText().trim()))
    {
      return false;
    }
    return true;
  } 
  
  /**
   * Checks that the Name field is not blank and updates its validation state.
   *
   * @throws <code>TCInvalidChangeException</code> if the Name field is blank.
   */    
  
  public void validateChanges() throws TCInvalidChangeException
  {
    if (_validationHelper == null)
      return;
    
    // True when the name has any non-whitespace text; "   " trims to "" and gives false.
    boolean tfInitialState = !_tfName.getText().trim().equals("");
      
    // The state is recorded before the throw, so the field is marked invalid even when callers
    // only trace the exception.
    _validationHelper.setState(_tfName, tfInitialState);

    if (!tfInitialState)
    {
      throw new TCInvalidChangeException(TCApp.getResourceManager().getString(
        "TCConfigCustomizer.NameFieldCannotBeBlank.Error"));
    }  
  }    
  
  /**
   * Commits the new Config attribute values.
   */
  public void commitChanges()
  { 
    // Writes the untrimmed text of both fields and does not rerun validation.
    _config.setName(_tfName.getText());
    _config.setNotes(_taNotes.getText());
  }  
  
  public void addObserver(TCObserver o)
  {
    _observers.addElement(o);
  }
  
  public void disableNameField()
  {
    _tfName.setEnabled(false);
  }    
  
  private void notifyObservers()
  {
    // Walks observers in registration order, handing each the current name text.
    for (Enumeration e = _observers.elements(); e.hasMoreElements();)
    {
      TCObserver o = (TCObserver)e.nextElement();
      o.update(_tfName.getText());
    }
  }
  
  private class NameFocusAdapter extends FocusAdapter
  {
    public void focusLost(FocusEvent e)
    {
      // A blank name sends no notification.
      if (!_tfName.getText().trim().equals(""))
        notifyObservers();      
    }  
  }  
  
  public void setFocusOnName()
  {
    _tfName.requestFocus();
  }
  
  /**
   * Each document change rechecks the name; a failure is only traced, so typing is not
   * interrupted.
   */
  public void removeUpdate(DocumentEvent e)
  {
    try
    {
      validateChanges();
    }
    catch (TCInvalidChangeException ice)
    {
      TCApp.getApp().getTracer().traceString(5, ice.toString());
    }  
  }    
  
  /**
   * Same recheck as removeUpdate.
   */
  public void insertUpdate(DocumentEvent e)
  {
    try
    {
      validateChanges();
    }
    catch (TCInvalidChangeException ice)
    {
      TCApp.getApp().getTracer().traceString(5, ice.toString());
    }  
  }  
  
  /**
   * Same recheck as removeUpdate.
   */
  public void changedUpdate(DocumentEvent e)
  {    
    try 
    {
      validateChanges();
    }
    catch (TCInvalidChangeException ice)
    {
      TCApp.getApp().getTracer().traceString(5, ice.toString());
    }  
  }  
  
  public void setNotes(String notes)
  {    
    _taNotes.setText(notes);
  }  
  
  public String getNotes()
  {
    return _taNotes.getText();
  }    
  
  private JPanel createKeyPropertiesPanel()
  {
    JPanel keyPanel = new JPanel(new GridBagLayout());
    
    Insets ins = new Insets(5, 5, 5, 5);

    String nameLabel = app.getResourceManager().getString("Common.Name.Label");
    JLabel lbName = new JLabel();
    // TCUtils receives both the name field and the resource text, linking the label's text and
    // mnemonic to that field.
    TCUtils.setDisplayedMnemonicAndTextForLabel(lbName, _tfName, nameLabel);
    keyPanel.add(lbName, new TCGridBagConstraints(0,0, 1,1, 
        0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
    
    // The one Insets object is changed between adds, giving labels a left margin of 5 and fields a
    // left margin of 0.
    ins.left=0;
    keyPanel.add(_tfName, new TCGridBagConstraints(1,0, 1,1, 
      1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));

    String keyLabel = app.getResourceManager().getString("Common.Key.Label");
    JLabel lbKey = new JLabel(keyLabel);
    ins.left=5;
    keyPanel.add(lbKey, new TCGridBagConstraints(0,1, 1,1, 
      0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));

    // Read-only, transparent and wrapping, so the key reads like a multi-line label.
    _tfKey.setLineWrap(true);
    _tfKey.setWrapStyleWord(true);
    _tfKey.setEditable(false); 
    _tfKey.setOpaque(false);
    _tfKey.transferFocus();
    
    ins.left=0;
    keyPanel.add(_tfKey, new TCGridBagConstraints(1,1, 1,1, 
      1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    
    String notesLabel = app.getResourceManager().getString("Common.Notes.Label");
    JLabel lbNotes = new JLabel();
    TCUtils.setDisplayedMnemonicAndTextForLabel(lbNotes, _taNotes, notesLabel);
    ins.left=5;
    // The notes label spans both columns on row 2. The scrolling notes area on row 3 also spans
    // both columns and is the only component with vertical weight, so it takes any extra height.
    keyPanel.add(lbNotes, new TCGridBagConstraints(0,2, 2,1,
       0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
    
    // A top inset of 0 keeps the notes area right under its label, while the left inset stays at
    // 5.
    ins.top=0;
    _taNotes.setLineWrap(true);
    _taNotes.setWrapStyleWord(true);
    // Three rows set the notes area's preferred height.
    _taNotes.setRows(3);
    
    JScrollPane scrollPane = new JScrollPane(_taNotes);
    keyPanel.add(scrollPane, new TCGridBagConstraints(0,3, 2,1,
       1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, ins, 0, 0));
    
    // Listeners are attached here, after the constructor may have given _tfName a shared document.
    _tfName.getDocument().addDocumentListener(this);
    _tfName.addFocusListener(new NameFocusAdapter());

    _tfName.requestFocus();
 
    return keyPanel;
  }    
  
   private JPanel createAuditPropertiesPanel(UISPresentationData pdata)
   {
    JPanel auditPropertiesPanel = new JPanel(new GridBagLayout());
      auditPropertiesPanel.setBorder(new TitledBorder(
         app.getResourceManager().getString("Common.Name.AuditTitle.Label")));
    
    Insets ins = new Insets(5, 5, 5, 5);
      
    String modifiedLabel = app.getResourceManager().getString("Common.Name.ModifiedBy.Label");
    JLabel lbModifiedBy = new JLabel();
    TCUtils.setDisplayedMnemonicAndTextForLabel(lbModifiedBy, _tfModifiedBy, modifiedLabel);  
    auditPropertiesPanel.add(lbModifiedBy, new TCGridBagConstraints(0,0, 1,1, 
       0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
    
    ins.left=0;
    // Audit fields are disabled so they display values without allowing edits.
    _tfModifiedBy.setEnabled(false);
    auditPropertiesPanel.add(_tfModifiedBy, new TCGridBagConstraints(1,0, 1,1, 
         1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));

    String modifiedDateLabel = app.getResourceManager().getString("Common.Name.ModifiedDate.Label");
    JLabel lbModifiedDate = new JLabel();   
    TCUtils.setDisplayedMnemonicAndTextForLabel(lbModifiedDate, _tfModifiedDate, modifiedDateLabel);    
    ins.left=5;
    _tfModifiedDate.setEnabled(false);
    auditPropertiesPanel.add(lbModifiedDate, new TCGridBagConstraints(0,1, 1,1, 
      0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, ins, 0, 0));
    
    ins.left=0;
    auditPropertiesPanel.add(_tfModifiedDate, new TCGridBagConstraints(1,1, 1,1, 
       1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, ins, 0, 0));
    
    String modifiedBy;
      
    modifiedBy = pdata.getModifiedBy();
      
    // A null modifier leaves the field empty.
    if (modifiedBy != null)
      _tfModifiedBy.setText(modifiedBy);
      
    // A null modified time gives an empty field through formatDate.
    _tfModifiedDate.setText(formatDate(pdata.getModifiedTime()));
    
    return auditPropertiesPanel;
  }         
  
   public static String formatDate(Date date)
   {
     if (date == null)
         return "";
 
     // The Date is converted through a Calendar in the default time zone before formatting.
     Calendar cal = Calendar.getInstance();
     cal.setTime(date);
     return formatDateTime(cal);
   }
 
  public static String formatDateTime(Calendar cal)
  {
    if (cal == null)
        return "";
    // Month and day without leading zeros, a four-digit year, a 12-hour hour and two-digit
    // minutes, followed by the locale's AM/PM marker.
    SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy h:mm a");
    StringBuffer sb = new StringBuffer();
    // The text is appended to a fresh buffer, so the result holds only the formatted date.
    return sdf.format(cal.getTime(), sb, new FieldPosition(3)).toString();
 }
  
  public static void main(String[] args)
  {
  
  }  
}
