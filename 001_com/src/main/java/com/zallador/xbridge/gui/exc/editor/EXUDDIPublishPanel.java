/*
 * Builds a Swing form for publishing a WSDL to a UDDI registry and performs the publish call. The
 * constructors build the layout through initPanel, which nests the inherited query and publish
 * server panels with the business info, contact info and WSDL URL sections created here. Each
 * editable combo box gets a recently-accessed item listener from its set*List method; calling that
 * method again replaces the listener along with the list of past entries. publish() first checks
 * that a WSDL URL is present, then reads every field, shows a wait cursor, and calls
 * EXUDDIImpl.publish, reporting success or a WSException in a dialog.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.xbridge.gui.exc.custom.EXDocumentDropListener;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.custom.EXRecAccItemListener;
import com.zallador.xbridge.gui.exc.custom.EXRecentlyAccessedInfo;
import com.zallador.xbridge.gui.exc.view.EXFileChooserDialog;
import com.zallador.xbridge.gui.exc.view.EXFrame;
import com.zallador.xbridge.gui.exs.model.EXUDDIImpl;
import com.zallador.xbridge.gui.stc.custom.STFileFilter;
import com.zallador.xbridge.gui.util.EXErrorHandler;
import com.zallador.xbridge.webservices.WSException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EXUDDIPublishPanel extends EXUDDIPanel
{
  private JComboBox _coNameCbo;
  private JTextArea _coDescrTa;
  private JComboBox _coAddressCbo;
  private JComboBox _contactNameCbo;
  private JComboBox _contactPhoneCbo;
  private JComboBox _contactEmailCbo;
  private JCheckBox _allowDuplicatesCb;
  private JTextField _wsdlURLTxtFld;
  private JButton _btnBrowse;
  /**
   * One recently-accessed listener per combo box, so the get*List methods can return its items;
   * each set*List call replaces the stored listener.
   */
  private EXRecAccItemListener _busNameIL;
  private EXRecAccItemListener _busAddressIL;
  private EXRecAccItemListener _busDescIL;
  private EXRecAccItemListener _contactNameIL;
  private EXRecAccItemListener _contactPhoneIL;
  private EXRecAccItemListener _contactEmailIL;
  /**
   * Owner for the file choosers, the "WSDL required" dialog and the wait cursor; may be null, in
   * which case the local Browse dialog does not open and only the panel's own cursor changes.
   */
  private Component _parentComp;
  /**
   * Static, so the last directory picked in the local chooser is shared by every instance of this
   * panel in the JVM, not just this one.
   */
  private static File _lastWsdlDir = null;

  /**
   * Create a publish panel for UDDI properties.
   * 
   * @param mod
   *          The modifiable passed to the drop listener of the WSDL URL field.
   *          (If your panel is not running within an EXC component, you can
   *          set this to null.)
   */
  public EXUDDIPublishPanel(Component parentComp, EXModifiable mod)
  {
    _parentComp = parentComp;
    // _mod must be assigned before initPanel runs, because initPanel hands it to the drop listener
    // of the WSDL URL field.
    _mod = mod;

    initPanel();
  }

  /**
   * The parameter named _mod hides the inherited field; it is passed on to the other constructor,
   * which stores it before building the layout.
   */
  public EXUDDIPublishPanel(String wsdlURL, Component parentComp, EXModifiable _mod)
  {
    this(parentComp, _mod); // invoke previous constructor

    // The prefill runs after initPanel, since the text field only exists once the layout is built.
    initData(wsdlURL);
  }

  private void initData(String wsdlURL)
  {
    _wsdlURLTxtFld.setText(wsdlURL);
  }

  /**
   * Set the WSDL URL. This can be used by owners of this panel if they wish to
   * prefill values for an existing WSDL.
   */
  public void setWSDLURL(String wsdlURL)
  {
    // _updatingData is true only while the text is set and is reset right after, so code that
    // reads the flag sees this as a programmatic change rather than user input.
    _updatingData = true;
    _wsdlURLTxtFld.setText(wsdlURL);
    _updatingData = false;
  }

  protected JPanel createBusinessInfoPanel()
  {
    int rowIndex = 0;

    JPanel businessInfoPanel = new JPanel(new GridBagLayout());
    businessInfoPanel.setBorder(BorderFactory.createTitledBorder(getString("EXUDDIPublishPanel.BusinessInfo.Text")));

    // Business name

    _coNameCbo = new JComboBox();
    // setBusinessNameList(null) attaches this combo box's recently-accessed listener before the
    // shared _itemListener and _keyListener are added; the key listener goes on the editor
    // component because typing in an editable combo box happens there.
    _coNameCbo.setEditable(true);
    setBusinessNameList(null);
    _coNameCbo.addItemListener(_itemListener);  
    _coNameCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);  

    businessInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.BusinessName.Label.Text")), 
        new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
    businessInfoPanel.add(_coNameCbo, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));

    // Business address

    rowIndex++;
    _coAddressCbo = new JComboBox();
    _coAddressCbo.setEditable(true);
    setBusinessAddressList(null);
    _coAddressCbo.addItemListener(_itemListener);  
    _coAddressCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);  

    businessInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.BusinessAddress.Label.Text")), 
        new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
    businessInfoPanel.add(_coAddressCbo, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));

    // Business description

    rowIndex++;
    // The label spans 5 columns and the scroll pane below spans 7, so the description sits full
    // width under the name and address rows.
    businessInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.BusinessDescription.Label.Text")),
      new TCGridBagConstraints(0, rowIndex, 5, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 2, 5), 0, 0));

    rowIndex++;
    _coDescrTa = new JTextArea();
    // Only a key listener is attached here; the text area has no item events like the combo boxes
    // do.
    _coDescrTa.addKeyListener(_keyListener);
    _coDescrTa.setLineWrap(true);
    _coDescrTa.setWrapStyleWord(true);
    _coDescrTa.setRows(3);
    _coDescrTa.setColumns(40);

    JScrollPane descSP = new JScrollPane(_coDescrTa);
    // A fixed 1 x 50 size makes the scroll pane's preferred size ignore the 3-row, 40-column text
    // area. With weightx and weighty at 1.0 and BOTH fill, the grid then decides the width and
    // gives extra height to this cell.
    Dimension d = new Dimension(1, 50);
    descSP.setMinimumSize(d);
    descSP.setSize(d);
    descSP.setPreferredSize(d);
    businessInfoPanel.add(descSP, 
        new TCGridBagConstraints(0, rowIndex, 7, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

    return businessInfoPanel;
  }

  /**
   * Contact name takes row 0. Phone and email share row 1, with phone in columns 0 and 1 and email
   * in columns 2 and 3.
   */
  protected JPanel createContactInfoPanel()
  {
    int rowIndex = 0;

    JPanel contactInfoPanel = new JPanel(new GridBagLayout());
    contactInfoPanel.setBorder(BorderFactory.createTitledBorder(getString("EXUDDIPublishPanel.ContactInfo.Text")));

    // Contact name

    _contactNameCbo = new JComboBox();
    _contactNameCbo.setEditable(true);
    setContactNameList(null);
    _contactNameCbo.addItemListener(_itemListener);  
    _contactNameCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);  

    contactInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.ContactName.Label.Text")), 
        new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));
    contactInfoPanel.add(_contactNameCbo, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));

    // Contact phone

    rowIndex++;
    _contactPhoneCbo = new JComboBox();
    _contactPhoneCbo.setEditable(true);
    setContactPhoneList(null);
    _contactPhoneCbo.addItemListener(_itemListener);  
    _contactPhoneCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);  

    contactInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.ContactPhone.Label.Text")), 
        new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));
    contactInfoPanel.add(_contactPhoneCbo, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));

    // Contact Email

    _contactEmailCbo = new JComboBox();
    // rowIndex is not increased before the email fields, so they sit on the same row as the phone
    // fields.
    _contactEmailCbo.setEditable(true);
    setContactEMailList(null);
    _contactEmailCbo.addItemListener(_itemListener);  
    _contactEmailCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);  

    contactInfoPanel.add(new JLabel(getString("EXUDDIPublishPanel.ContactEmail.Label.Text")), 
        new TCGridBagConstraints(2, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));
    contactInfoPanel.add(_contactEmailCbo, 
        new TCGridBagConstraints(3, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));

    return contactInfoPanel;
  }

  private void initPanel()
  {
    setLayout(new BorderLayout());
    
    // The query server, publish server, business info and contact info sections each span both
    // grid columns. The WSDL label goes in column 0 and the URL field with its button in column 1.
    int rowIndex = 0;
    JPanel panel = new JPanel(new GridBagLayout());
    
    // query server URL

    panel.add(createQueryServerPanel(), 
        new TCGridBagConstraints(0, rowIndex, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 5, 0));

    // publish server URL

    rowIndex++;
    panel.add(createPublishServerPanel(), 
        new TCGridBagConstraints(0, rowIndex, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 5, 0));

    // business info panel
    
    rowIndex++;
    // This section has weighty 1.0, so it shares extra vertical space with the spacer label added
    // at the bottom.
    panel.add(createBusinessInfoPanel(), 
        new TCGridBagConstraints(0, rowIndex, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 5, 0));
    
    // contact info panel
    
    rowIndex++;
    panel.add(createContactInfoPanel(), 
        new TCGridBagConstraints(0, rowIndex, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 5, 0));
    
    // WSDL URL
    
    rowIndex++;
    panel.add(new JLabel(getString("EXUDDIPublishPanel.WsdlURL.Label.Text")),
        new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));     
    
    _wsdlURLTxtFld = new JTextField();
    _wsdlURLTxtFld.addKeyListener(_keyListener);
        
    // allow dropping a local WSDL file into the field
    EXDocumentDropListener dropListener = new EXDocumentDropListener(_wsdlURLTxtFld, _mod);
    // With the active flag set to true, the DropTarget constructor registers itself on the text
    // field, so the object does not need to be kept in a variable.
    new DropTarget(_wsdlURLTxtFld, DnDConstants.ACTION_COPY_OR_MOVE, dropListener, true);
    
    JPanel wsdlPanel = new JPanel(new GridBagLayout());     
    wsdlPanel.add(_wsdlURLTxtFld, 
        new TCGridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));
        
    // Browse button
    
    String browseText = _rm.getString("EXUDDIWSDLSelectionPanel.BrowseWSDLURL.Button");
    // The resource text marks its mnemonic with '&'. The character after it becomes the button
    // mnemonic, and the '&' is removed from the visible label.
    char browseMnemonic = StringUtils.getCharAfterMetaChar(browseText, '&');
    _btnBrowse = new JButton(StringUtils.remove(browseText, '&'));
    _btnBrowse.setMnemonic(browseMnemonic);
    _btnBrowse.setAlignmentY(Component.CENTER_ALIGNMENT);
    _btnBrowse.setEnabled(true);

    ActionListener browseListener = null;

    // The property is read each time a panel is built, and only the exact string "true" selects
    // the combined chooser. Any other value, or an unset property, selects the local chooser.
    String studioProp = System.getProperty("xbd.mediator.studio");
    System.getProperty("xbd.web");
    // In studio mode the combined (local/WebDAV) file chooser dialog is shown,
    // otherwise only the local file chooser dialog.
    if (studioProp != null && studioProp.equals("true"))
    {
      browseListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          EXFileChooserDialog chooserDialog = new EXFileChooserDialog();
          chooserDialog.addWebDAVChoosableFileFilter(1008);
          // Only an approved selection changes the field; on cancel the current URL is kept.
          int retVal = chooserDialog.showCombinedChooser(_parentComp, JFileChooser.OPEN_DIALOG);
          if (retVal == JFileChooser.APPROVE_OPTION)
          {
            String url = chooserDialog.getSelectedURL();
            _wsdlURLTxtFld.setText(url);
          }
        }
      };
    } 
    else
    {
      browseListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // With no parent component the local chooser is never created, so clicking Browse does
          // nothing.
          if (_parentComp != null)
          {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(_rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.Title"));
            STFileFilter filter = new STFileFilter(_rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.WSDLText"),
                _rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.WsdlFileFilter"));
            chooser.addChoosableFileFilter(filter);

            // On the first use in the JVM, _lastWsdlDir is null and the chooser opens in its
            // default directory.
            if (_lastWsdlDir != null)
            {
              chooser.setCurrentDirectory(_lastWsdlDir);
            }

            int retVal = chooser.showDialog(_parentComp, _rm.getString("EXImportProjectAction.FileChooser.Approve"));
            if (retVal == JFileChooser.APPROVE_OPTION)
            {
              // The directory is remembered only when a file is approved; a cancelled dialog
              // leaves _lastWsdlDir as it was.
              _lastWsdlDir = chooser.getCurrentDirectory();
              File selectedFile = chooser.getSelectedFile();
              // The ".wsdl" suffix is added only while the WSDL filter is selected. The '.' test
              // runs over the file name only, so a dot in a directory name does not suppress it. For
              // example, "/tmp/svc" becomes "/tmp/svc.wsdl", and "/tmp/a.b/svc" becomes
              // "/tmp/a.b/svc.wsdl".
              if (chooser.getFileFilter() == filter)
              {
                // if the file name contains no '.', then append ".wsdl" to the selected file
                String fn = selectedFile.toString();
                if (selectedFile.getName().indexOf('.') == -1)
                {
                  selectedFile = new File(fn + ".wsdl");
                }
              }
              try
              {
                // File.toURL turns the path into a file URL string; if that throws
                // MalformedURLException, the field gets the plain absolute path instead.
                _wsdlURLTxtFld.setText(selectedFile.toURL().toExternalForm());
              } catch (MalformedURLException e1)
              {
                _wsdlURLTxtFld.setText(selectedFile.getAbsolutePath());
              }
            }
          }
        }
      };
    }
    
    _btnBrowse.addActionListener(browseListener);

    // Browse button

    wsdlPanel.add(_btnBrowse, 
        new TCGridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));    
    
    // The URL field and Browse button share a nested grid, so the field stretches in column 0
    // while the button keeps its natural width in column 1.
    panel.add(wsdlPanel, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    
    rowIndex++;
    JLabel spacerLabel = new JLabel();    
    // The spacer row takes the remaining height (weighty 1.0), keeping the rows above packed
    // toward the top together with the business info section.
    panel.add(spacerLabel, 
        new TCGridBagConstraints(1, rowIndex, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
                
    add(panel, BorderLayout.CENTER);
  }

  public String getTitle()
  {
    return _rm.getString("EXUDDIUnpublishPanel.Title");
  }

  /**
   * Standalone launcher; it passes a null modifiable, which the constructor documentation allows
   * when the panel runs outside an EXC component.
   */
  public static void main(String[] args)
  {
    JFrame frame = new JFrame("New Frame");
    EXUDDIPublishPanel panel = new EXUDDIPublishPanel(frame, null);
    panel.setVisible(true);
    frame.setSize(900, 600);
    frame.getContentPane().add(panel);
    frame.show();
  }

  private String getBusinessName()
  {
    // The selected item is cast to String, so a combo box holding non-String items would throw
    // ClassCastException here; with nothing selected the result is null.
    String value = (String) _coNameCbo.getSelectedItem();
    return value;
  }

  private String getBusinessAddress()
  {
    String value = (String) _coAddressCbo.getSelectedItem();
    return value;
  }

  private String getBusinessDescr()
  {
    return _coDescrTa.getText();
  }

  private String getContactName()
  {
    String value = (String) _contactNameCbo.getSelectedItem();
    return value;
  }

  private String getContactPhone()
  {
    String value = (String) _contactPhoneCbo.getSelectedItem();
    return value;
  }

  private String getContactEmail()
  {
    String value = (String) _contactEmailCbo.getSelectedItem();
    return value;
  }

  private String getWSDLURL()
  {
    return _wsdlURLTxtFld.getText();
  }

  public boolean isDuplicatesAllowed()
  {
    // the duplicates check box is not shown, so duplicates are never allowed
    return false;
  }

  /**
   * The set*List calls made while the panel is built create this listener, so null comes back only
   * before those calls have run.
   */
  public List getBusinessNameList()
  {
    if (_busNameIL != null)
    {
      return _busNameIL.getItems();
    }

    return null;
  }

  /**
   * A null list is accepted here; the create*Panel methods pass null to start each combo box with
   * an empty history.
   */
  public void setBusinessNameList(List names)
  {
    _updatingData = true;

    if (_busNameIL != null)
    {
      // The previous recently-accessed listener is removed first, so repeated calls never stack
      // two such listeners on one combo box.
      _coNameCbo.removeItemListener(_busNameIL);
    }

    EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(names); 
    _busNameIL = new EXRecAccItemListener(_coNameCbo, rai);
    // The top item of the recently-accessed info, when there is one, is passed to the listener's
    // setTopItem before the listener is attached to the combo box.
    String topItem = rai.getTopItem();
    if (topItem != null)
    {
      _busNameIL.setTopItem(topItem);
    }
    _coNameCbo.addItemListener(_busNameIL);
    _updatingData = false;
  }

  public List getBusinessAddressList()
  {
    if (_busAddressIL != null)
    {
      return _busAddressIL.getItems();
    }

    return null;
  }

  public void setBusinessAddressList(List addresses)
  {
    _updatingData = true;

    if (_busAddressIL != null)
    {
      _coAddressCbo.removeItemListener(_busAddressIL);
    }

    EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(addresses); 
    _busAddressIL = new EXRecAccItemListener(_coAddressCbo, rai);
    String topItem = rai.getTopItem();
    if (topItem != null)
    {
      _busAddressIL.setTopItem(topItem);
    }
    _coAddressCbo.addItemListener(_busAddressIL);
    _updatingData = false;
  }

  /**
   * Returns the same text as the private getBusinessDescr that publish() uses.
   */
  public String getBusinessDescription()
  {
    return _coDescrTa.getText();
  }

  public void setBusinessDescription(String description)
  {
    _updatingData = true;
    _coDescrTa.setText(description);
    _updatingData = false;
  }

  public List getContactNameList()
  {
    if (_contactNameIL != null)
    {
      return _contactNameIL.getItems();
    }

    return null;
  }

  public void setContactNameList(List contacts)
  {
    _updatingData = true;

    if (_contactNameIL != null)
    {
      _contactNameCbo.removeItemListener(_contactNameIL);
    }

    EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(contacts); 
    _contactNameIL = new EXRecAccItemListener(_contactNameCbo, rai);
    String topItem = rai.getTopItem();
    if (topItem != null)
    {
      _contactNameIL.setTopItem(topItem);
    }
    _contactNameCbo.addItemListener(_contactNameIL);
    _updatingData = false;
  }

  public List getContactPhoneList()
  {
    if (_contactPhoneIL != null)
    {
      return _contactPhoneIL.getItems();
    }

    return null;
  }

  public void setContactPhoneList(List phoneNumbers)
  {
    _updatingData = true;

    if (_contactPhoneIL != null)
    {
      _contactPhoneCbo.removeItemListener(_contactPhoneIL);
    }

    EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(phoneNumbers); 
    _contactPhoneIL = new EXRecAccItemListener(_contactPhoneCbo, rai);
    String topItem = rai.getTopItem();
    if (topItem != null)
    {
      _contactPhoneIL.setTopItem(topItem);
    }
    _contactPhoneCbo.addItemListener(_contactPhoneIL);
    _updatingData = false;
  }

  public List getContactEMailList()
  {
    if (_contactEmailIL != null)
    {
      return _contactEmailIL.getItems();
    }

    return null;
  }

  public void setContactEMailList(List eMails)
  {
    _updatingData = true;

    if (_contactEmailIL != null)
    {
      _contactEmailCbo.removeItemListener(_contactEmailIL);
    }

    EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(eMails);
    _contactEmailIL = new EXRecAccItemListener(_contactEmailCbo, rai);
    String topItem = rai.getTopItem();
    if (topItem != null)
    {
      // Unlike the other four list setters, this one selects the top item directly on the combo
      // box instead of calling setTopItem on the new listener.
      _contactEmailCbo.setSelectedItem(topItem);
    }
    _contactEmailCbo.addItemListener(_contactEmailIL);
    _updatingData = false;
  }

  /**
   * Publishes the WSDL with the entered business and contact information
   * and shows the result in a message dialog.
   */
  public boolean publish()
  {
    boolean isSuccessful = false;
    // get info, make sure WSDL is there
    String wsdlURL = getWSDLURL();
    // The URL is trimmed before the length check, so a value of "  " counts as empty. In that case
    // the error is shown, the field gets focus, and false is returned before any cursor change.
    if ((wsdlURL == null) || (wsdlURL.trim().length() < 1)) {
      String errMsg = _rm.getString("EXUDDIPublishPanel.WSDLRequired.Error.Msg");
      String errTitle = _rm.getString("EXUDDIPublishPanel.WSDLRequired.Error.Title");
      EXErrorHandler.showErrorMessage(errTitle, errMsg, _parentComp);
      _wsdlURLTxtFld.requestFocus();
      return false;
    }
    // Every value is read before the cursor changes. The server URLs and credentials come from the
    // inherited server panels, and the duplicates flag is always false.
    String queryURL = getQueryServerURL();
    String publishURL = getPublishServerURL();
    String userID = getUserID();
    String password = getPassword();
    String businessName = getBusinessName();
    String businessAddr = getBusinessAddress();
    String businessDescr = getBusinessDescr();
    String contactName = getContactName();
    String contactPhone = getContactPhone();
    String contactEmail = getContactEmail();
    boolean isDuplicatesAllowed = isDuplicatesAllowed();

    // save our cursor to reset it, 
    // wait cursor since this might take a moment otherwise

    Cursor oldCursor = getCursor();
    // Only WSException is caught. Any other exception leaves this method after the finally block
    // has restored the cursors.
    try {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      if (_parentComp != null) {
        if (_parentComp instanceof EXFrame) 
          ((EXFrame)_parentComp).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        else
          _parentComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }

      // The description comes before the address in this argument list, unlike the order in which
      // they were read above, so edits must follow the parameter order of EXUDDIImpl.publish.
      EXUDDIImpl.publish(
        isDuplicatesAllowed,
        wsdlURL,
        queryURL,
        publishURL,
        userID,
        password,
        businessName,
        businessDescr,
        businessAddr,
        contactName,
        contactPhone,
        contactEmail);  
        // isSuccessful becomes true only after EXUDDIImpl.publish returns without throwing and the
        // success message has been shown.
        String message = _rm.getString("EXUDDIPublishPanel.PublishAction.Publish.SuccessMessage");
        EXErrorHandler.showMessage(
          getString("EXUDDIPublishPanel.PublishAction.Publish.SuccessTitle"),
          message);
        isSuccessful = true;
    } catch (WSException ex) {
         String errorMessage =
          _rm.getString("EXUDDIPublishPanel.PublishAction.Publish.ErrorMessage",
            new Object[] { ex.getMessage()});

        EXErrorHandler.showErrorMessage(
          getString("EXUDDIPublishPanel.PublishAction.Publish.ErrorTitle"),
          errorMessage);
        isSuccessful = false;
    } finally {
      // reset the cursors to what they originally were
      setCursor(oldCursor);
      // The parent is reset to the cursor saved from this panel, not to a cursor read from the
      // parent itself.
      if (_parentComp != null) {
        if (_parentComp instanceof EXFrame) 
          ((EXFrame)_parentComp).setCursor(oldCursor);
        else
          _parentComp.setCursor(oldCursor);
      }
    }
    
    // true means the publish call completed, and false means validation or the WSException path
    // failed; the matching dialog has already been shown in each case.
    return isSuccessful;
  }

}
