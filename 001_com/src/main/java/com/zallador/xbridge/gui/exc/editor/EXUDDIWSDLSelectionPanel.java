/*
 * Holds the inputs for unpublishing a WSDL: an editable business-name combo fed by a recently
 * accessed list, and a WSDL URL field that accepts typing, drops and a browse button. Typing in
 * the URL field and choosing a file through the browse button push a modified flag to an
 * EXModifiable, except while setWSDLURL writes the field. The browse button opens a combined
 * chooser that returns a URL when the system property xbd.mediator.studio is "true", and otherwise
 * a local file chooser whose result is turned into a file URL.
 */
package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.TCApp;
import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.fresno.base.util.StringUtils;
import com.zallador.xbridge.gui.exc.custom.EXDocumentDropListener;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.custom.EXRecAccItemListener;
import com.zallador.xbridge.gui.exc.custom.EXRecentlyAccessedInfo;
import com.zallador.xbridge.gui.exc.view.EXFileChooserDialog;
import com.zallador.xbridge.gui.exc.view.EXFrame;
import com.zallador.xbridge.gui.stc.custom.STFileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EXUDDIWSDLSelectionPanel extends JPanel
{
    protected JTextField _wsdlURLText;
    
	/**
	 * Static and shared by all instances; it supplies every label and dialog text in this panel.
	 */
	protected static ResourceManager _rm = new TCResourceManager("com.zallador.xbridge.gui.exc.resources.exc");

	private JButton _btnBrowse;

    private Component _parentComp;
	
	/**
	 * Static, so the directory last chosen in any panel of this class opens the next local file
	 * chooser in any other.
	 */
	private static File _lastWsdlDir = null;

	private JComboBox _coNameCbo;
	
	private EXRecAccItemListener _busNameIL;

	private EXModifiable _mod;
	
	/**
	 * True only while setWSDLURL writes the field; setModified ignores calls while it is set.
	 */
	private boolean _updatingData;

	/**
	 * Creates the WSDL selection panel.
	 */
	public EXUDDIWSDLSelectionPanel(String name, Component parentComp)
	{
		super();
		
		setName(name);

        _parentComp = parentComp;

        initPanel();
	}

	/**
	 * @return String
	 */
    public String getBusinessName()
	{
		// Null until initPanel creates the combo, which the constructor does.
		if (_coNameCbo == null)
		{
			return null;
		}
		
		// The combo is editable, so the selection can be text the user typed rather than a listed
		// item.
		return (String) _coNameCbo.getSelectedItem();
	}	
	
	/**
	 * @param busName The business name to select.
	 */
	public void setBusinessName(String busName)
	{
	    // Because the combo is editable, Swing accepts a name that is not in the list and shows it
	    // as the selection.
	    _coNameCbo.setSelectedItem(busName);
	}
	
	/**
	 * @return String
	 */
	public String getWSDLURL()
	{
		return _wsdlURLText.getText();
	}
	
	/**
	 * @param wsdlURL The wsdlURL to set.
	 */
	public void setWSDLURL(String wsdlURL)
	{
		// The flag brackets the write so a change made in code is not reported as a user edit.
		_updatingData = true;
		
		_wsdlURLText.setText(wsdlURL);
		
		_updatingData = false;
	}
	
	protected void initPanel()
	{
	    JPanel panel = new JPanel();
	    
	    panel.setLayout(new GridBagLayout());
	    
	    String busNameTxt = _rm.getString("EXUDDIWSDLSelectionPanel.BusinessName.Label");
	    
	    // Rows 0 and 2 hold labels, row 1 the combo across two columns, and row 3 the URL field,
	    // which takes the spare width, beside the browse button.
	    panel.add(new JLabel(busNameTxt), new TCGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
	    
	    _coNameCbo = new JComboBox();
    	_coNameCbo.setEditable(true);

        // Must follow the combo's creation, since it attaches the item listener to _coNameCbo.
        setBusinessNameList(null);

	    panel.add(_coNameCbo, new TCGridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
            new Insets(10, 5, 3, 5), 0, 0));
	    
	    String wsdlURLTxt = _rm.getString("EXUDDIWSDLSelectionPanel.WSDLURL.Label");
	    
	    panel.add(new JLabel(wsdlURLTxt), new TCGridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
	    
	    _wsdlURLText = new JTextField();
	    
		KeyListener kl = createKeyListener();
		
		_wsdlURLText.addKeyListener(kl);
        
        EXDocumentDropListener ddl1 = new EXDocumentDropListener(_wsdlURLText, null);
        
        new DropTarget(_wsdlURLText, DnDConstants.ACTION_COPY_OR_MOVE, ddl1, true);	    
	    
	    panel.add(_wsdlURLText, new TCGridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 5, 3, 5), 0, 0));
	    
        String browseText = _rm.getString("EXUDDIWSDLSelectionPanel.BrowseWSDLURL.Button");
        
        // The character after '&' in the resource text becomes the mnemonic, and the label is
        // shown with the '&' removed.
        char browseMnemonic = StringUtils.getCharAfterMetaChar(browseText, '&');
        
        _btnBrowse = new JButton(StringUtils.remove(browseText, '&'));
        
        _btnBrowse.setMnemonic(browseMnemonic);
        
        _btnBrowse.setAlignmentY(0.5f);
        
        _btnBrowse.setEnabled(true);

        ActionListener lst = null;

        String studioProp = System.getProperty("xbd.mediator.studio");
	    System.getProperty("xbd.web");

        // Only the exact value "true" selects the combined chooser; a missing property or any
        // other value selects the local file chooser.
        if (studioProp != null && studioProp.equals("true"))
	    {
	        lst = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)  
				{
                    EXFileChooserDialog chooserDialog = new EXFileChooserDialog();

        			chooserDialog.addWebDAVChoosableFileFilter(1008);

                    EXFrame frame = (EXFrame) TCApp.getApp().getFrame();
                    
                    int retVal = chooserDialog.showCombinedChooser(frame, JFileChooser.OPEN_DIALOG);
                    
                    if (retVal == JFileChooser.APPROVE_OPTION)
					{
						String url = chooserDialog.getSelectedURL();

                        _wsdlURLText.setText(url);

                        setModified(true);
					}
				}
			};	    	
	    }
	    else
	    {
	        lst = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)  
				{
                    // Without a parent component the button does nothing.
                    if (_parentComp != null)
					{
						JFileChooser chooser = new JFileChooser();

						chooser.setDialogTitle(_rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.Title"));

						STFileFilter filter = new STFileFilter(_rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.WSDLText"), _rm.getString("EXUDDIWSDLSelectionPanel.FileChooser.WsdlFileFilter"));

						chooser.addChoosableFileFilter(filter);
					
					    // Starts in the directory remembered from the last approved choice, if
					    // there is one.
					    if (_lastWsdlDir != null)
					    	chooser.setCurrentDirectory(_lastWsdlDir);
					    
						int retValue = chooser.showDialog(_parentComp, _rm.getString("EXImportProjectAction.FileChooser.Approve"));

					    if (retValue == JFileChooser.APPROVE_OPTION)
						{
							// Saved on every approved choice, whichever filter was active.
							_lastWsdlDir = chooser.getCurrentDirectory();
							File selectedFile = chooser.getSelectedFile();

							if (chooser.getFileFilter() == filter)
							{
								String fn = selectedFile.toString();

								// ".wsdl" is added only under the WSDL filter and only when the
								// file name has no dot, so "/x/service" and "/a.b/service" both
								// gain it.
								if (selectedFile.getName().indexOf('.') == -1)
								{
									selectedFile = new File(fn + ".wsdl");
								}
							}

							try
							{
								// A local file becomes a file: URL string; if that conversion
								// fails, the plain absolute path is used instead.
								_wsdlURLText.setText(selectedFile.toURL().toExternalForm());
							}
							catch (MalformedURLException exc)
							{
								_wsdlURLText.setText(selectedFile.getAbsolutePath());
							}

							setModified(true);
						}
					}
				}
			};
	    }

		_btnBrowse.addActionListener(lst);

		panel.add(_btnBrowse, new TCGridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 3, 5), 0, 0));

		setLayout(new BorderLayout());
		
		add(panel, BorderLayout.NORTH);
		
	}
	
	/**
	 * Marks the panel modified exactly when the URL field has non-blank text: "  " gives false and
	 * " a.wsdl" gives true; the call has no effect while _updatingData is set.
	 */
	public void setUnpublishState()
	{
	        if (_wsdlURLText.getText().trim().length() > 0)
	        {
	            setModified(true);
	        }
	        else
	        {
	            setModified(false);
	        }
	}
	
	/**
     * @return List of business names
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
     * Sets the business name list (sets the recently accessed items)
     */
    public void setBusinessNameList(List names)
    {
        // The old listener is removed first so only one listener drives the combo; each call
        // replaces it with one built from the new list.
        if (_busNameIL != null)
        {
            _coNameCbo.removeItemListener(_busNameIL);
        }
        
        EXRecentlyAccessedInfo rai = new EXRecentlyAccessedInfo(names);
        
        _busNameIL = new EXRecAccItemListener(_coNameCbo, rai);

        // Select the top (most recently accessed) item, if there is one.
        String topItem = rai.getTopItem();

        if (topItem != null)
        {
            _busNameIL.setTopItem(topItem);
        }
        
        _coNameCbo.addItemListener(_busNameIL);        
    }
    
	/**
	 * Sets the modifiable attribute of this panel
	 * @param mod
	 */
	public void setModifiable(EXModifiable mod)
	{
		_mod = mod;
	}
	
	/**
	 * Creates a key listener for the JTextFields with logic to set the state of this panel as
	 * modified if any of its text fields are modified.
	 * @return KeyListener
	 */
	private KeyListener createKeyListener()
	{
		// All three key callbacks mark the panel modified, so any key, including ones that leave
		// the text unchanged such as arrows, counts as an edit.
		KeyListener kl = new KeyListener()
		{
				public void keyTyped(KeyEvent e)
				{
					setModified(true);
				}

				public void keyPressed(KeyEvent e)
				{
					setModified(true);
				}
				
				public void keyReleased(KeyEvent e)
				{
					setModified(true);
				}
		};
		
		return kl;
	}	
	
	private void setModified(boolean isModified)
	{
		if (_updatingData == true)
		{
			return;
		}
		
		// With no EXModifiable set, changes are not reported anywhere.
		if (_mod != null)
		{
			_mod.setModified(isModified);
		}
	}	
	
	/**
	 * @param args
	 */
	public static void main(String[] args)
	{

	}

}
