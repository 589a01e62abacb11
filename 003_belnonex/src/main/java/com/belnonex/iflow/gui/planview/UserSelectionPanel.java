/*
 * A Swing panel for picking users and groups from a role manager. The left column lists the
 * available groups, with the members of the selected group below them. The right column holds the
 * chosen groups and users in two list models, and the buttons in the middle move entries between
 * the columns. The constructor builds the widgets, fills the groups list and loads members for its
 * first entry; after that, selection changes in the groups list reload the members through
 * valueChanged. Callers seed the right side with setUsers/setGroups and read it back with
 * getUsers/getGroups.
 */
package com.belnonex.iflow.gui.planview;

import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.api.WFApp;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel registers itself as listener on its own lists and buttons, so each handler must tell
 * its callers apart by event source.
 */
public class UserSelectionPanel extends JPanel implements ActionListener, ItemListener, ListSelectionListener, FocusListener {
    
  /* Belongs To Base Panel ****************************************************/
  private Frame m_frame;
  
  /* Locales ******************************************************************/
  private MessageCatalog m_msgCat;
  
  /* Workflow Role Manager ****************************************************/
  private TWFRoleManager m_twfRoleMgr;
  /**
   * When false, the constructor disables both add buttons and both source lists, and
   * setUsers/setGroups leave the remove buttons alone.
   */
  private boolean m_bEditMode = false;

  /* Workflow Application  ****************************************************/ 
  private WFApp m_wfApp;

  /* Button Objects ***********************************************************/
  private JButton m_btnAdd;
  private JButton m_btnRemove;
  private JButton m_btnAddGroup;
  private JButton m_btnRemoveGroup;

  /* Pull Down Menu Objects ***************************************************/
  private JComboBox m_cbGroups;

  private JList m_listUsers;
  private JList m_listSelUsers;
  private JScrollPane m_spSelUsers;
  private JScrollPane m_spUsers;
  private JList m_listGroups;
  private JList m_listSelGroups;
  private JScrollPane m_spSelGroups;
  private JScrollPane m_spGroups;

  /* Member Variables *********************************************************/
  private Hashtable m_htRoles = new Hashtable();
  /**
   * These two models are the panel's result: getUsers and getGroups read straight from them, and
   * every add, remove and set call changes only them.
   */
  private DefaultListModel m_listSelUsersMdl = new DefaultListModel();
  private DefaultListModel m_listSelGroupsMdl = new DefaultListModel();

  /**
   * A non-null wfApp wins: its role manager is used and the twfRoleMgr argument is ignored; only
   * when wfApp is null is twfRoleMgr taken.
   */
  public UserSelectionPanel (Frame frame, WFApp wfApp, TWFRoleManager twfRoleMgr, boolean bEditMode) {
    Log.println(2,"UserSelectionPanel.constr");
    m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");
    if(wfApp!=null){
      m_wfApp=wfApp; 
      m_twfRoleMgr = m_wfApp.getRoleManager();
    }else{
      m_wfApp = null;
      m_twfRoleMgr = twfRoleMgr; 
    }
    m_frame=frame;
    m_bEditMode = bEditMode;

    Vector vUsers = new Vector();
    String []myGroups=null;
    // With no role manager, myGroups stays null and the groups list is filled with an empty array
    // below.
    if(m_twfRoleMgr != null) {
      try {
        myGroups=m_twfRoleMgr.getGroupsList();        
      } 
      catch (Exception e) {
        Log.println(0,"UserSelectionPanel.<constructor>: "+e);
        WindowUtil.errDlg(18412,e);
      }
    }

    // The UI must be built before the lists are filled, because the JList fields are only created
    // inside constructUI.
    constructUI();

    m_listGroups.setListData(myGroups != null ? myGroups : new String[0]);
    // Selecting index 0 also fires valueChanged, since the listener was attached in constructUI,
    // so the member lookup runs there as well as on the next line.
    m_listGroups.setSelectedIndex(0);
    try {
    // Any failure here, including a missing role manager, is logged and shown as error dialog
    // 19006 rather than stopping construction.
    m_listUsers.setListData(m_twfRoleMgr.getMembersList((String)m_listGroups.getSelectedValue()));
    } 
    catch (Exception e) {
        Log.println(0,"UserSelectionPanel.<constructor>: "+e);
        WindowUtil.errDlg(19006,e);
    }
    // disable buttons
    m_btnRemove.setEnabled(false); // can't be enabled until something is added yet to the list
    // Both right-hand models start empty, so there is nothing to remove yet for groups either.
    m_btnRemoveGroup.setEnabled(false);

    if (!m_bEditMode) {
      m_btnAdd.setEnabled(false);
      m_btnAddGroup.setEnabled(false);
      m_listUsers.setEnabled(false);
      m_listGroups.setEnabled(false);
    }
  }

  /**
   * Passes a null role manager, so the role manager comes only from wfApp; with a null wfApp there
   * is none.
   */
  public UserSelectionPanel (Frame frame, WFApp wfApp, boolean bEditMode) {
    this(frame, wfApp, null, bEditMode);
  }

  private void constructUI() {
    Log.println(2,"UserSelectionPanel.constructUI");
    setLayout(new BorderLayout());

    JPanel pMain = new JPanel();
    // One row of three equal-width columns: source lists, buttons, selected lists.
    pMain.setLayout(new GridLayout(1,3,24,24));
    
   // Left Panel
    JPanel pLeft = new JPanel();
    pLeft.setLayout(new BorderLayout());

    JPanel pLeftTop = new JPanel();
    pLeftTop.setLayout(new BorderLayout());
    JPanel pLeftBot = new JPanel();
    pLeftBot.setLayout(new BorderLayout());

    JLabel lblGroups = new JLabel(m_msgCat.getMsg("label.group.text"));
    m_listUsers = new JList();
    m_listUsers.addListSelectionListener(this);
    // Multiple selection lets one add press move several users at once; btnAddAction iterates over
    // every selected value.
    m_listUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_listUsers.addFocusListener(this);
    m_spUsers = new JScrollPane(m_listUsers);
    m_listGroups = new JList();
    m_listGroups.addListSelectionListener(this);
    // Groups also allow multiple selection; valueChanged, however, shows members only for the
    // first selected group.
    m_listGroups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_listGroups.addFocusListener(this);
    m_spGroups = new JScrollPane(m_listGroups);

    
    JLabel lblUsers = new JLabel(m_msgCat.getMsg("label.users.text"));
    pLeftTop.add(lblGroups,BorderLayout.NORTH);
    pLeftTop.add(m_spGroups,BorderLayout.CENTER);
    pLeftBot.add(lblUsers,BorderLayout.NORTH);
    pLeftBot.add(m_spUsers,BorderLayout.CENTER);

    // Groups go NORTH and get only their preferred height, while the users list in CENTER takes
    // the remaining vertical space.
    pLeft.add(pLeftTop,BorderLayout.NORTH);
    pLeft.add(pLeftBot,BorderLayout.CENTER);


    // Middle Panel

    JPanel pMiddle = new JPanel();
    pMiddle.setLayout(new BorderLayout());

    JPanel pMidBot = new JPanel();

    // set up the panel for the buttons
    pMidBot.setLayout(new GridLayout(10,1,0,0));

    m_btnAdd = new JButton(m_msgCat.getMsg("button.add.text")+"  >>");
    m_btnRemove = new JButton("<<  "+m_msgCat.getMsg("button.remove.text"));
    m_btnAdd.addActionListener(this);
    m_btnAdd.addFocusListener(this);
    m_btnRemove.addActionListener(this);
    m_btnRemove.addFocusListener(this);

    m_btnAddGroup = new JButton(m_msgCat.getMsg("button.add.text")+"  >>");
    m_btnRemoveGroup = new JButton("<<  "+m_msgCat.getMsg("button.remove.text"));
    m_btnAddGroup.addActionListener(this);
    m_btnAddGroup.addFocusListener(this);
    m_btnRemoveGroup.addActionListener(this);
    m_btnRemoveGroup.addFocusListener(this);
    
    // The group buttons are added first, so they sit above the user buttons, in the same order as
    // the lists on either side.
    pMidBot.add(m_btnAddGroup); // row 1-0
    pMidBot.add(new JLabel(" ")); // row 1-1
    pMidBot.add(m_btnRemoveGroup); // row 1-2
    pMidBot.add(new JLabel(" ")); // row 1-3
    pMidBot.add(new JLabel(" ")); // row 1-4
    pMidBot.add(m_btnAdd); // row 2-0
    pMidBot.add(new JLabel(" ")); // row 2-1
    pMidBot.add(m_btnRemove); // row 2-2
    pMidBot.add(new JLabel(" ")); // row 2-3
    pMidBot.add(new JLabel(" ")); // row 2-4

    // SOUTH keeps the button column at the bottom of the middle panel at its preferred height.
    pMiddle.add(pMidBot, BorderLayout.SOUTH);
    pMiddle.add(new JLabel(" "),BorderLayout.WEST);
    pMiddle.add(new JLabel(" "),BorderLayout.EAST);

    // Right Panel

    JPanel pRight = new JPanel();
    pRight.setLayout(new BorderLayout());

    JPanel pRightTop = new JPanel();
    pRightTop.setLayout(new BorderLayout());
    JPanel pRightBot = new JPanel();
    pRightBot.setLayout(new BorderLayout());

    // These lists are bound to the member models, so changes to the models show up in the lists.
    m_listSelUsers  = new JList(m_listSelUsersMdl); 
    m_listSelUsers.addListSelectionListener(this);
    m_listSelUsers.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_listSelUsers.addFocusListener(this);
    m_spSelUsers = new JScrollPane(m_listSelUsers);
    
    m_listSelGroups  = new JList(m_listSelGroupsMdl); 
    m_listSelGroups.addListSelectionListener(this);
    m_listSelGroups.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    m_listSelGroups.addFocusListener(this);
    m_spSelGroups = new JScrollPane(m_listSelGroups);
    
    // The selected groups sit above the selected users, mirroring the left column.
    pRightTop.add(new JLabel(m_msgCat.getMsg("label.selectedGroups.text")),BorderLayout.NORTH);
    pRightTop.add(m_spSelGroups, BorderLayout.CENTER);    
    pRightBot.add(new JLabel(m_msgCat.getMsg("label.selectedUsers.text")),BorderLayout.NORTH);
    pRightBot.add(m_spSelUsers, BorderLayout.CENTER);

    pRight.add(pRightTop, BorderLayout.NORTH);
    pRight.add(pRightBot, BorderLayout.CENTER);

    JPanel pMiddleTop = new JPanel();
    pMiddleTop.setLayout(new BorderLayout());
    pMiddleTop.add(pRight, BorderLayout.CENTER);

    pMain.add(pLeft);
    pMain.add(pMiddle);
    pMain.add(pMiddleTop);

    add(new JLabel("  "), BorderLayout.WEST);
    add(new JLabel("  "), BorderLayout.EAST);
    add(new JLabel(" "), BorderLayout.NORTH);
    add(new JLabel(" "), BorderLayout.SOUTH);
    add(pMain, BorderLayout.CENTER);
  }

  /**
   * Methode for the Access to the Users List
   */
  public String [] getUsers() {
    Log.println(2,"UserSelectionPanel.getUsers");
    String[] saUsers;

    // Copies the model in display order into a new array; an empty selection yields a zero-length
    // array, not null.
    int iCount = m_listSelUsersMdl.getSize();
    saUsers = new String[iCount];

    for (int i=0; i<iCount; i++) {
      // The cast holds because every path that fills this model adds String values.
      saUsers[i] = (String)(m_listSelUsersMdl.elementAt(i));
    }

    return saUsers;
  }

  /**
   * @param sUsers new users list
   */
  public void setUsers(String[] sUsers){
    Log.println(2,"UserSelectionPanel.setUsers");
    // A null argument leaves the current selection untouched, whereas an empty array clears it.
    if (sUsers == null) return;
    m_listSelUsersMdl.removeAllElements();
    for(int i = 0; i < sUsers.length; i++){
      m_listSelUsersMdl.addElement(sUsers[i]);
    }
    repaintSelUsersList();

    // Enable the m_btnRemove button only when the selected users list has entries
    if (m_bEditMode) {
      if (m_listSelUsersMdl.isEmpty()) {
        m_btnRemove.setEnabled(false);
      } else {
        m_btnRemove.setEnabled(true);
      }
    }
  }

  /**
   * Methode for the Access to the Groups List
   */
  public String [] getGroups() {
    Log.println(2,"UserSelectionPanel.getGroups");
    String[] saUsers;

    // Same copy as getUsers, but taken from the selected-groups model.
    int iCount = m_listSelGroupsMdl.getSize();
    saUsers = new String[iCount];

    for (int i=0; i<iCount; i++) {
      saUsers[i] = (String)(m_listSelGroupsMdl.elementAt(i));
    }
    return saUsers;
  }

  /**
   * @param sUsers new groups
   */
  public void setGroups(String[] sUsers){
    Log.println(2,"UserSelectionPanel.setGroups");
    // As with setUsers, null is ignored and an empty array empties the list; duplicates in the
    // input are not filtered.
    if (sUsers == null) return;
    m_listSelGroupsMdl.removeAllElements();
    for(int i = 0; i < sUsers.length; i++){
      m_listSelGroupsMdl.addElement(sUsers[i]);
    }
    repaintSelGroupsList();

    if (m_bEditMode) {
      if (m_listSelGroupsMdl.isEmpty()) { // disable remove btn if there isn't anything in the selected groups list
        m_btnRemoveGroup.setEnabled(false);
      } else {
        m_btnRemoveGroup.setEnabled(true);
      }
    }
  }

  /**
   * apply user selection changes
   */
  public String[] applyChanges(){
    Log.println(2,"UserSelectionPanel.applyChanges");
    // Returns only the selected users; a caller that also needs the groups must call getGroups
    // itself.
    return getUsers();
  }

  public void itemStateChanged(ItemEvent e) {
  }

  public void valueChanged(ListSelectionEvent event) {
    Log.println(2,"UserSelectionPanel.valueChanged");
    // Only selection changes in the groups list matter; events from the other three lists fall
    // through. With several groups selected, getSelectedValue returns the one at the lowest
    // selected index, and when the selection is cleared it passes null to getMembersList.
    if(m_listGroups ==  event.getSource()){
        // get user list for the selected group and display in list
        try{
            m_listUsers.setListData(m_twfRoleMgr.getMembersList((String)m_listGroups.getSelectedValue()));
        }
        catch(Exception e){
            Log.println(0,"UserSelectionPanel.valueChanged: "+e);
            WindowUtil.errDlg(19006,e);
        }
    }
  }

  public void actionPerformed(ActionEvent e) {    
    Log.println(2,"UserSelectionPanel.actionPerformed");
    Object obj = e.getSource();

    // Dispatch is by identity, so only these four buttons trigger anything.
    if (obj == m_btnAdd) btnAddAction(e);
    else if (obj == m_btnRemove) btnRemoveAction(e);
    else if (obj == m_btnAddGroup) btnAddGroupAction(e); 
    else if (obj == m_btnRemoveGroup) btnRemoveGroupAction(e);
  }

  private void btnAddAction(ActionEvent e) {
    Log.println(2,"UserSelectionPanel.btnAddAction");
    
    // Values are handled in list order. For example, with "a" and "b" selected and "a" already
    // chosen, "a" raises its own error dialog and "b" is appended.
    Object [] objUsers = m_listUsers.getSelectedValues();
    String [] strUsers = new String[objUsers.length];

    for (int i = 0; i < objUsers.length; i++) {
      strUsers[i] = (String)objUsers[i];
      
      // check for duplicates first
      if (checkForDupUser(strUsers[i])) {
          Log.println(0,"UserSelectionPanel.btnAddAction: "+strUsers[i]);
          // Error 18303 takes the duplicate user name as parameter 0.
          ModelException meRX = new ModelException(18303);
          meRX.setParam(0,strUsers[i]);
          WindowUtil.errDlg(meRX);
      } else {
        m_listSelUsersMdl.addElement(strUsers[i]);
      }
    }

    repaintSelUsersList();

    // reenable the Remove button
    if (m_listSelUsersMdl.isEmpty()) {
       m_btnRemove.setEnabled(false);
    } else {
      m_btnRemove.setEnabled(true);
    }
  }

  private void btnRemoveAction(ActionEvent e) {
    Log.println(2,"UserSelectionPanel.btnRemoveAction");

    // Uses the right-hand list's selection, so only chosen users can be removed.
    Object [] objUsers = m_listSelUsers.getSelectedValues();
    String [] strUsers = new String[objUsers.length];

    for (int i = 0; i < objUsers.length; i++) {
      strUsers[i] = (String)objUsers[i];     
      // removeElement drops the first equal entry only; since setUsers can load repeats, a
      // repeated name loses one copy per press.
      m_listSelUsersMdl.removeElement(strUsers[i]);
    }

    repaintSelUsersList();

    // reenable the Remove button
    if (m_listSelUsersMdl.isEmpty()) {
       m_btnRemove.setEnabled(false);
    } else {
      m_btnRemove.setEnabled(true);
    }
  }

  
  private void btnAddGroupAction(ActionEvent e) {
    Log.println(2,"UserSelectionPanel.btnAddGroupAction");
    
    // Reads the selection from the available-groups list and adds group names only; the members
    // list is left as it is.
    Object [] objUsers = m_listGroups.getSelectedValues();
    String [] strUsers = new String[objUsers.length];

    for (int i = 0; i < objUsers.length; i++) {
      strUsers[i] = (String)objUsers[i];
      
      // check for duplicates first
      if (checkForDupGroup(strUsers[i])) {
          Log.println(0,"UserSelectionPanel.btnAddGroupAction: "+strUsers[i]);
          // Duplicate groups report error 18231 with the group name as parameter 0.
          ModelException meRX = new ModelException(18231);
          meRX.setParam(0,strUsers[i]);
          WindowUtil.errDlg(meRX);
      } else {
        m_listSelGroupsMdl.addElement(strUsers[i]);
      }
    }

    repaintSelGroupsList();

    // reenable the Remove button
    if (m_listSelGroupsMdl.isEmpty()) {
       // Same enable rule as for users, applied to the group remove button.
       m_btnRemoveGroup.setEnabled(false);
    } else {
      m_btnRemoveGroup.setEnabled(true);
    }
  }

  private void btnRemoveGroupAction(ActionEvent e) {
    Log.println(2,"UserSelectionPanel.btnRemoveGroupAction");

    Object [] objUsers = m_listSelGroups.getSelectedValues();
    String [] strUsers = new String[objUsers.length];

    for (int i = 0; i < objUsers.length; i++) {
       strUsers[i] = (String)objUsers[i];     
       // Like the user removal, each selected name removes only its first matching entry.
       m_listSelGroupsMdl.removeElement(strUsers[i]);
    }

    repaintSelGroupsList();

    // reenable the Remove button
    if (m_listSelGroupsMdl.isEmpty()) {
       m_btnRemoveGroup.setEnabled(false);
    } else {
      m_btnRemoveGroup.setEnabled(true);
    }
  }


  private boolean checkForDupUser(String sUserToTest) {
    // Uses equals on the model's entries, so the match is case-sensitive.
    return m_listSelUsersMdl.contains(sUserToTest);
  }

  private boolean checkForDupGroup(String sRoleToTest) {
    return m_listSelGroupsMdl.contains(sRoleToTest);
  }

  private void repaintSelUsersList() 
  {
    // Repaints the list and re-lays out its scroll pane so the viewport and scrollbars follow the
    // changed model size.
    m_listSelUsers.repaint();
    m_spSelUsers.revalidate();
  }

  private void repaintSelGroupsList() 
  {
    m_listSelGroups.repaint();
    m_spSelGroups.revalidate();
  }

  public void focusLost(FocusEvent e) {
  }

  // Repaint the enclosing tabbed pane (or frame) when a component gains focus
  public void focusGained(FocusEvent e) {
    // The source is any list or button this panel registered itself on.
    getJTabbedPane((Component)e.getSource()).repaint();

  }

  private Component getJTabbedPane(Component component) {
    // Precondition: the component lies inside a JTabbedPane or a Frame; the loop has no other
    // stopping point and returns the nearest such ancestor.
    while(!(component instanceof JTabbedPane) && !(component instanceof Frame)) 
    {
      component = component.getParent();
    }

    return component;
  }
}
