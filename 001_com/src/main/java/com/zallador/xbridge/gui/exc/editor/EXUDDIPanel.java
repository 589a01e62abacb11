package com.zallador.xbridge.gui.exc.editor;

import com.zallador.fresno.base.gui.tc.custom.TCGridBagConstraints;
import com.zallador.fresno.base.gui.tc.editor.TCPanel;
import com.zallador.fresno.base.gui.tc.model.TCResourceManager;
import com.zallador.fresno.base.util.ResourceManager;
import com.zallador.xbridge.gui.exc.custom.EXModifiable;
import com.zallador.xbridge.gui.exc.custom.EXRecAccItemListener;
import com.zallador.xbridge.gui.exc.custom.EXRecentlyAccessedInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * EXUDDIPanel is a visual panel that assists users to do their work on a
 * UDDI Registry Server when communicating with the server 
 * to publish or unpublish their service.
 *
 */
public abstract class EXUDDIPanel extends TCPanel {

    /**
     * Resource Manager.
     */
    protected static ResourceManager _rm = 
        new TCResourceManager("com.zallador.xbridge.gui.exc.resources.exc");

    /**
     * Query server selection combo box.
     */
    protected JComboBox _queryServerCombo;

    /**
     * UDDI Query server list.
     */
    protected EXRecAccItemListener _uddiQueryServerIL;

    /**
     * Publish server selection combo box.
     */
    protected JComboBox _publishServerCombo;

    /**
     * UDDI Publish server list.
     */
    protected EXRecAccItemListener _uddiPublishServerIL;

    /**
     * Combo for the user names.
     */
    protected JComboBox _userCbo;

    /**
     * Password field.
     */
    protected JPasswordField _passwordFld;

    /**
     * UDDI user list.
     */
    protected EXRecAccItemListener _userNameIL;

    /**
     * Used to ensure modified state is set on change on a UDDI Registry Server panel.
     */
    protected ItemListener _itemListener = createItemListener();

    /**
     * Used to ensure modified state is set on change on a UDDI Registry Server panel.
     */
    protected KeyListener _keyListener = createKeyListener();

    /**
     * Used for setting the modified state.
     * @see EXModifiable
     */
    protected EXModifiable _mod;
    
    /**
     * True if updating data.
     */
    protected boolean _updatingData;

    /**
     * Input change handler (item change).
     */
    private ItemListener createItemListener() {
        // Reports every item change as a modification; setModified drops it while a list is being
        // rebuilt.
        ItemListener il = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    setModified(true);
                }
            };
        return il;
    }

    /**
     * Input change handler (key change).
     */
    private KeyListener createKeyListener() {
        KeyListener kl = new KeyListener() {  
                // All three key events mark modified, so even a non-editing key such as an arrow
                // counts as a change, and one keystroke reports up to three times.
                public void keyTyped(KeyEvent e) { setModified(true); }
                public void keyPressed(KeyEvent e) { setModified(true); }
                public void keyReleased(KeyEvent e) { setModified(true); }
            };
        return kl;
    }

    /**
     * Create and initializes the UDDI Query Server combo box.
     * This combo will be used to select a UDDI Query Server.
     */
    protected void createQueryServerCombo() {
        _queryServerCombo = new JComboBox<Object>();
        _queryServerCombo.setEditable(true);
        // Must follow the assignment above, because the setter returns early while the combo is
        // null.
        setUDDIQueryServerList(null);
        // Attached after the first list is set, so populating the combo never reaches
        // _itemListener.
        _queryServerCombo.addItemListener(_itemListener);
        // Typing in an editable combo goes to its editor component, not the combo, so the key
        // listener is placed there.
        _queryServerCombo.getEditor().getEditorComponent().addKeyListener(_keyListener);
    }

    /**
     * Create and initializes the UDDI Publish Server combo box.
     * This combo will be used to select a UDDI Publish Server.
     */
    protected void createPublishServerCombo() {
        _publishServerCombo = new JComboBox<Object>();
        _publishServerCombo.setEditable(true);
        // Same order as the query combo: list first, then the change listeners, so setup is not
        // reported as a modification.
        setUDDIPublishServerList(null);
        _publishServerCombo.addItemListener(_itemListener);
        _publishServerCombo.getEditor().getEditorComponent().addKeyListener(_keyListener);
    }

    /**
     * Create and initializes the UDDI User Name combo box.
     * This combo will be used to select or enter a UDDI User Name.
     */
    protected void createUserCombo() {
        _userCbo = new JComboBox<Object>();
        _userCbo.setEditable(true);
        // Same order as the query combo: list first, then the change listeners.
        setUserNameList(null);
        _userCbo.addItemListener(_itemListener);
        _userCbo.getEditor().getEditorComponent().addKeyListener(_keyListener);
    }

    /**
     * Get the query server URL.
     * @return The query server URL.
     */
    protected String getQueryServerURL() {
        // Precondition: an item is selected or entered; with none, toString throws
        // NullPointerException, as there is no null check here.
        return _queryServerCombo.getSelectedItem().toString();
    }

    /**
     * Get the publish server URL.
     * @return The publish server URL.
     */
    protected String getPublishServerURL() {
        // Same precondition as getQueryServerURL.
        return _publishServerCombo.getSelectedItem().toString();
    }

    /**
     * Set the UDDI query server list.
     * @param servers A list of query server URL's.
     */
    public void setUDDIQueryServerList(List servers) {
        // Before the combo exists the list is dropped, not stored; getUDDIQueryServerList then
        // returns the previous items or null.
        if (_queryServerCombo == null) {
            return;
        }
            
        // Suppresses modified reporting for item events fired while the listener is replaced, so
        // loading a list does not mark the data changed.
        _updatingData = true;
        if (_uddiQueryServerIL != null) {
            _queryServerCombo.removeItemListener(_uddiQueryServerIL);
        }
        
        // Create the item listener
        EXRecentlyAccessedInfo rai =
            new EXRecentlyAccessedInfo(servers);
        _uddiQueryServerIL =
            new EXRecAccItemListener(_queryServerCombo, rai);
        String topItem = rai.getTopItem();
        if (topItem != null) {
            _uddiQueryServerIL.setTopItem(topItem);
        }
        _queryServerCombo.addItemListener(_uddiQueryServerIL);
        _updatingData = false;
    }

    /**
     * Set the UDDI Publish server list.
     * @param servers A list of publish server URL's.
     */
    public void setUDDIPublishServerList(List servers) {
        // Same guard and suppression as setUDDIQueryServerList.
        if (_publishServerCombo == null) {
            return;
        }
            
        _updatingData = true;
        if (_uddiPublishServerIL != null) {
            _publishServerCombo.removeItemListener(_uddiPublishServerIL);
        }

        // Create the item listener
        EXRecentlyAccessedInfo rai =
            new EXRecentlyAccessedInfo(servers);
        _uddiPublishServerIL =
            new EXRecAccItemListener(_publishServerCombo, rai);
        String topItem = rai.getTopItem();
        if (topItem != null) {
            _uddiPublishServerIL.setTopItem(topItem);
        }
        _publishServerCombo.addItemListener(_uddiPublishServerIL);
        _updatingData = false;
    }

    /**
     * Get the UDDI query server list.
     * @return The UDDI query server list.
     */
    public List getUDDIQueryServerList() {
        // Null only until the first list is set after the combo is created.
        if (_uddiQueryServerIL != null) {
            return _uddiQueryServerIL.getItems();
        }
        return null;
    }

    /**
     * Get the UDDI publish server list.
     * @return The UDDI publish server list.
     */
    public List getUDDIPublishServerList() {
        if (_uddiPublishServerIL != null) {
            return _uddiPublishServerIL.getItems();
        }
        return null;
    }

    /**
     * Instantiate a new Query server name panel.
     */
    protected JPanel createQueryServerPanel() {
        JPanel serverPanel = new JPanel();
        serverPanel.setLayout(new GridBagLayout());
        serverPanel.add(new JLabel(
                getString("EXUDDIBrowserPanel.UDDIQueryServer.Label.Text")),
                new TCGridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.HORIZONTAL,
                                         new Insets(10, 5, 3, 5), 0, 0));

        createQueryServerCombo();
        serverPanel.add(_queryServerCombo, 
                        new TCGridBagConstraints(1, 0, 0, 1, 0.0, 0.0, 
                                GridBagConstraints.NORTHEAST, 
                                GridBagConstraints.HORIZONTAL,
                                new Insets(10, 5, 3, 5), 0, 0));
        
        // Add glue to the panel.
        serverPanel.add(Box.createGlue(), 
                        new TCGridBagConstraints(0, 1, 0, 1, 1.0, 0.0, 
                                GridBagConstraints.NORTHWEST, 
                                GridBagConstraints.HORIZONTAL,
                                new Insets(10, 5, 3, 5), 0, 0));
        
        return serverPanel;
    }


    /**
     * Instantiate a new Publish server name panel.
     */
    protected JPanel createPublishServerPanel() {
        // Row 0 holds the publish server; row 1 holds user name and password side by side.
        int rowIndex = 0;
        JPanel serverPanel = new JPanel();
        serverPanel.setLayout(new GridBagLayout());
        serverPanel.setBorder(BorderFactory.createTitledBorder(
                getString("EXUDDIBrowserPanel.UDDIServer.Text")));
        serverPanel.add(new JLabel(
                getString("EXUDDIBrowserPanel.UDDIServer.Label.Text")),
                new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, 
                                         GridBagConstraints.NORTHEAST, 
                                         GridBagConstraints.BOTH,
                                         new Insets(10, 5, 3, 5), 0, 0));

        createPublishServerCombo();
        serverPanel.add(_publishServerCombo, 
                        new TCGridBagConstraints(1, rowIndex, 0, 1, 0.0, 0.0, 
                                GridBagConstraints.NORTHWEST, 
                                GridBagConstraints.BOTH,
                                new Insets(10, 5, 3, 5), 0, 0));
        rowIndex++;

        serverPanel.add(new JLabel(
                getString("EXUDDIUnpublishPanel.User.Label.Text")),
                new TCGridBagConstraints(0, rowIndex, 1, 1, 0.0, 0.0, 
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.BOTH,
                                         new Insets(10, 5, 3, 5), 0, 0));

        createUserCombo();
        // The 0.7 and 0.3 x-weights split extra row width between the user combo and the password
        // field; 100 spare pixels give 70 and 30.
        serverPanel.add(_userCbo, 
                        new TCGridBagConstraints(1, rowIndex, 1, 1, 0.7, 0.0,
                                GridBagConstraints.NORTHWEST, 
                                GridBagConstraints.BOTH,
                                new Insets(10, 5, 3, 5), 0, 0));

        serverPanel.add(new JLabel(
                getString("EXUDDIUnpublishPanel.Password.Label.Text")),
                new TCGridBagConstraints(2, rowIndex, 1, 1, 0.0, 0.0, 
                                         GridBagConstraints.NORTHWEST, 
                                         GridBagConstraints.BOTH,
                                         new Insets(10, 5, 3, 5), 0, 0));

        // 20 columns sets the preferred width only, not an input limit. The key listener goes on
        // the field itself, which has no separate editor and no item events.
        _passwordFld = new JPasswordField(20);
        _passwordFld.addKeyListener(_keyListener);
        serverPanel.add(_passwordFld, 
                        new TCGridBagConstraints(3, rowIndex, 1, 1, 0.3, 0.0,
                                GridBagConstraints.NORTHWEST, 
                                GridBagConstraints.BOTH,
                                new Insets(10, 5, 3, 5), 0, 0));

        return serverPanel;
    }


    /**
     * Retrieves a {@link String} from the resource manager.
     * @param key  The key used to access the string.
     * @return a String from the resource manager.
     */
    public static String getString(String key) {
        // Static, so it can be called before any panel exists; all instances share one resource
        // manager.
        return _rm.getString(key);
    }

    /**
     * Get the user name.
     * @return User name.
     */
    protected String getUserID() {
        // Typed text comes back from the default editor as a String; a non-String list item would
        // fail this cast. Returns null when nothing is selected.
        String value = (String) _userCbo.getSelectedItem();
        return value;
    }

    /**
     * Get the password.
     * @return The Password.
     */
    protected String getPassword() {
        // getPassword returns a new array on each call, so it is read twice here; the empty string
        // covers a null array.
        if (_passwordFld.getPassword() != null) {
            String password = new String(_passwordFld.getPassword());
            return password;
        }
        return "";
    }

    /**
     * Get the user name list.
     * This is the dropdown list of the user name combo box for the unpublish operation.
     * @return The UDDI user name list.
     */
    public List getUserNameList() {
        if (_userNameIL != null) {
            return _userNameIL.getItems();
        }
        return null;
    }

    /**
     * Set the user name list.
     * This is the dropdown list of the user name combo box for the remove publish operation.
     * @param users The list of users.
     */
    public void setUserNameList(List users) {
        if (_userCbo == null) {
            return;
        }

        // Same suppression as the server list setters, also covering the call made from
        // createUserCombo.
        _updatingData = true;
        if (_userNameIL != null) {
            _userCbo.removeItemListener(_userNameIL);
        }
        
        // Create the item listener
        EXRecentlyAccessedInfo rai =
            new EXRecentlyAccessedInfo(users);
        _userNameIL = new EXRecAccItemListener(_userCbo, rai);
        String topItem = rai.getTopItem();
        if (topItem != null) {
            _userNameIL.setTopItem(topItem);
        }
        _userCbo.addItemListener(_userNameIL);
        _updatingData = false;
    }

    /**
     * Set the EXModifiable instance to the panel.
     * @param mod The EXModifiable instance to be set
     */
    public void setModifiable(EXModifiable mod) {
        // A null instance turns off modified reporting; see setModified.
        _mod = mod;
    }

    /**
     * Set modified indicator while dealing with UDDI repository server info.
     * @param isModified Is the data modified
     */
    private void setModified(boolean isModified) {
        // Changes made while a list is loaded are not user edits and are dropped; a false value is
        // suppressed the same way.
        if (_updatingData == true)
            return;
        // With no EXModifiable set, changes go unreported.
        if (_mod != null) {
            _mod.setModified(isModified);
        }
    }
}
