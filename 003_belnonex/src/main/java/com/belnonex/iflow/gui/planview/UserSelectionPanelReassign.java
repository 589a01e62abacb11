/*
 * Builds a three-column panel for choosing users. On the left are a group combo box and the list
 * of that group's members. In the middle are Add and Remove buttons, and on the right are the
 * chosen users. The role manager supplies the group names when the panel is built, and each
 * group's members whenever a group is selected. Add copies the selected members into
 * m_listSelUsersMdl and skips names already there; Remove deletes them. That model is the only
 * state getUsers, setUsers and applyChanges read or write. Outside edit mode the member list and
 * Add are disabled, and Remove stays disabled.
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
 * UserSelectionPanelReassign class displays a panel
 * with the list of available users of a group from
 * which users are added to the list of selected users.
 */
public class UserSelectionPanelReassign extends JPanel
                     implements ActionListener,
                                ItemListener,
                                ListSelectionListener,
                                FocusListener
{
    private Frame           m_frame;           // parent Frame
    private MessageCatalog  m_msgCat;
    private TWFRoleManager  m_twfRoleMgr;      // twflow's intf role manager
    /**
     * True when the user may change the selection; the constructor, setUsers and itemStateChanged
     * read it to decide which controls to enable.
     */
    private boolean         m_bEditMode = false;

    //gui
    private WFApp           m_wfApp;           // twflow's server app
    private JButton         m_btnAdd;         
    private JButton         m_btnRemove;

    /**
     * Selecting an item here fires itemStateChanged, which reloads m_listUsers with that group's
     * members.
     */
    private JComboBox       m_cbGroups;
    private JList           m_listUsers;

    private JList           m_listSelUsers;

    private JScrollPane     m_spSelUsers;
    private JScrollPane     m_spUsers;

    //data
    private Hashtable          m_htRoles = new Hashtable();  // participants' role(s)
    /**
     * Backing model of m_listSelUsers and the panel's result: it holds the chosen user names as
     * Strings, in display order.
     */
    private DefaultListModel   m_listSelUsersMdl = new DefaultListModel();

    
    /**
     * Constructor
     * @param frame Frame
     * @param wfApp WFApp
     * @param twfRoleMgr TWFRoleManager
     * @param bEditMode boolean
     */
    public UserSelectionPanelReassign( Frame          frame,
                                       WFApp          wfApp,
                                       TWFRoleManager twfRoleMgr, 
                                       boolean        bEditMode
                                     ) 
    {
        Log.println(2, "UserSelectionPanelReassign.constr");
        m_msgCat = new MessageCatalog("com.belnonex.iflow.common.locale.DevMgrStrings");  
        String[] groups = null;

        // A non-null wfApp wins: its role manager is used and the twfRoleMgr argument is ignored.
        // The argument is taken only when wfApp is null.
        if ( wfApp != null) {
            m_wfApp = wfApp;
            m_twfRoleMgr = wfApp.getRoleManager();
        }
        else {
            m_wfApp = null;
            m_twfRoleMgr = twfRoleMgr;
        }

        m_frame = frame;
        m_bEditMode = bEditMode;
        Vector users = new Vector();

		// With no role manager, groups stays null and the combo box is left empty. A failing
		// lookup shows an error dialog and also leaves groups null, so the panel is still built.
		if( m_twfRoleMgr  != null )
	        {
	          try
	          {
	            groups = m_twfRoleMgr.getGroupsList();
	          }
	          catch (Exception e) 
	          {
	            Log.println(0, "UserSelectionPanelReassign.<constructor>: " + e) ;
	            WindowUtil.errDlg( 18412, e);
	          }
	        }
	        
        // Must run before the combo box is filled, because it creates m_cbGroups and the buttons
        // used below; it also needs m_msgCat, which is set above.
        constructUI();

        // no groups when the role manager is missing or failed
        int nCnt = ( groups != null) ? groups.length : 0;

        // Adding the first item to an empty combo box selects it and fires itemStateChanged. So
        // the first group's members are loaded during construction, and Add is enabled in edit
        // mode if that group has members.
        for( int i = 0; i < nCnt; i++ ) 
        {
          m_cbGroups.addItem( groups[ i ] );
        }

        // Remove starts disabled because the selected list stays empty until setUsers or Add fills
        // it.
        m_btnRemove.setEnabled( false);

        // Outside edit mode the user can only look at the lists. Add and the member list are
        // switched off here, and itemStateChanged never re-enables Add because it checks
        // m_bEditMode.
        if ( ! m_bEditMode) {
            m_btnAdd.setEnabled( false);
            m_listUsers.setEnabled( false);
        }
    }


    /**
     * Constructor
     * @param frame Frame
     * @param wfApp WFApp
     * @param bEditMode boolean
     */
    public UserSelectionPanelReassign( Frame  frame,
                                       WFApp  wfApp,
                                       boolean bEditMode
                                     ) 
    {
        // Passes a null role manager, so this form lists groups only when wfApp is non-null.
        this( frame, wfApp, null, bEditMode);
    }

    /**
     * constructUI
     */
    private void constructUI()
    {
        Log.println( 2, "UserSelectionPanelReassign.constructUI");
        this.setLayout( new BorderLayout() );

        JPanel m_panel = new JPanel();
        // One row of three equal-width columns (lists, buttons, selection) with 24-pixel gaps
        // between them.
        m_panel.setLayout( new GridLayout ( 1, 3, 24, 24 ) );

        // left side panel
        JPanel panel1 = new JPanel();
        panel1.setLayout( new BorderLayout() );

        JPanel panelGroup = new JPanel();
        panelGroup.setLayout( new GridLayout( 2, 1, 0, 0 ) );
        JPanel panelUser  = new JPanel();
        panelUser.setLayout( new BorderLayout() );

        m_cbGroups = new JComboBox();
        // The panel listens to its own widgets: item events drive member loading, and focus events
        // repaint the enclosing tab pane.
        m_cbGroups.addItemListener( this);
        m_cbGroups.addFocusListener( this);

        JLabel lblGrp  = new JLabel( m_msgCat.getMsg( "label.group.text"));
        m_listUsers = new JList();
        m_listUsers.addListSelectionListener( this) ;
        // Multiple selection lets Add and Remove move several users in one click.
        m_listUsers.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_listUsers.addFocusListener( this);

        m_spUsers = new JScrollPane( m_listUsers );

        JLabel lblUsers = new JLabel( m_msgCat.getMsg( "label.users.text"));

        panelGroup.add( lblGrp);
        panelGroup.add( m_cbGroups);

        panelUser.add( lblUsers, BorderLayout.NORTH);
        panelUser.add( m_spUsers, BorderLayout.CENTER);

        panel1.add( panelGroup, BorderLayout.NORTH);
        panel1.add( panelUser, BorderLayout.CENTER);

        // middle panel
        JPanel panel2 = new JPanel();
        panel2.setLayout( new BorderLayout() );

        JPanel panel3 = new JPanel();
        // Ten equal rows with blank labels as spacers put Add in row five and Remove in row seven.
        panel3.setLayout( new GridLayout( 10, 1, 0, 0 ) );

        m_btnAdd      = new JButton( m_msgCat.getMsg("button.add.text")    + "  >>");
        m_btnRemove   = new JButton( "<<  " + m_msgCat.getMsg( "button.remove.text"));

        m_btnAdd.addActionListener( this);
        m_btnAdd.addFocusListener( this);
        m_btnRemove.addActionListener( this);
        m_btnRemove.addFocusListener( this);

        panel3.add( new JLabel( " "));
        panel3.add( new JLabel( " "));
        panel3.add( new JLabel( " "));
        panel3.add( new JLabel( " "));

        panel3.add( m_btnAdd);
        panel3.add( new JLabel( " "));
        panel3.add( m_btnRemove);
        panel3.add( new JLabel( " "));
        panel3.add( new JLabel( " "));
        panel3.add( new JLabel( " "));

        panel2.add( panel3, BorderLayout.SOUTH);
        panel2.add( new JLabel( " "), BorderLayout.WEST);
        panel2.add( new JLabel( " "), BorderLayout.EAST);

        // right side panel
        JPanel panel4 = new JPanel();
        panel4.setLayout( new BorderLayout() );

        JPanel panel5 = new JPanel();
        panel5.setLayout( new BorderLayout() );

        // Built on m_listSelUsersMdl, so every change to that model shows up here without calling
        // setListData.
        m_listSelUsers = new JList( m_listSelUsersMdl);
        m_listSelUsers.addListSelectionListener( this);
        m_listSelUsers.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_listSelUsers.addFocusListener( this);

        m_spSelUsers = new JScrollPane( m_listSelUsers );

        // The literal text is passed as the catalog key.
        JLabel lblSel = new JLabel( m_msgCat.getMsg( "Selected Users:"));

        panel5.add( lblSel, BorderLayout.NORTH);
		panel5.add(m_spSelUsers, BorderLayout.CENTER);
        panel4.add(panel5, BorderLayout.CENTER);

        m_panel.add( panel1);
        m_panel.add( panel2);
        m_panel.add( panel4);

        // Blank labels on the four edges act as margins around the central grid.
        this.add( new JLabel( "  "), BorderLayout.WEST);
        this.add( new JLabel( "  "), BorderLayout.EAST);
        this.add( new JLabel( " "), BorderLayout.NORTH);
        this.add( new JLabel( " "), BorderLayout.SOUTH);
        this.add( m_panel, BorderLayout.CENTER);
    }

    /**
     * getUsers
     * @return String[]
     */
    public String[] getUsers()
    {
        Log.println(2, "UserSelectionPanelReassign.getUsers");
        // Copies the model into a new array in display order. An empty selection gives a
        // zero-length array, never null. The cast holds because only Strings are added to the
        // model.
        int nCnt = m_listSelUsersMdl.getSize();
        String[] strAry = new String[ nCnt ];

        for (int i = 0 ; i < nCnt; i++) {
            strAry[ i ] = (String) m_listSelUsersMdl.elementAt( i );
        }

        return strAry;
    }


    /**
     * setUsers
     * @param strAry String[]
     */
    public void setUsers( String[] strAry ) 
    {
        Log.println( 2, "UserSelectionPanelReassign.setUsers");
        // A null array leaves the current selection as it was, while an empty array clears it.
        if ( strAry == null) {
            return;
        }

        int nCnt = strAry.length;
        // Replaces the list rather than merging into it: entries are added as given, with no
        // duplicate check, unlike btnAddAction.
        m_listSelUsersMdl.removeAllElements();

        for (int i = 0 ; i < nCnt; i++) {
            m_listSelUsersMdl.addElement( strAry[ i ] );
        }

        repaintSelUsersList();

        // Only edit mode toggles Remove; in view mode it keeps the disabled state set by the
        // constructor.
        if ( m_bEditMode) {
            if ( m_listSelUsersMdl.isEmpty()) {
                m_btnRemove.setEnabled( false );
            }
            else {
                m_btnRemove.setEnabled( true );
            }
        }
    }


    /**
     * applyChanges
     * @return String[]
     */
    public String[] applyChanges() 
    {
        Log.println(2, "UserSelectionPanelReassign.applyChanges");

        // Returns the current selection without storing anything; the caller applies it.
        return getUsers();
    }


    /**
     * itemStateChanged
     */
    public void itemStateChanged( ItemEvent itemEvent ) 
    {
        Log.println(2, "UserSelectionPanelReassign.itemStateChanged");
        String   strGroup = null;
        String[] members  = null;

        // Only SELECTED events from m_cbGroups load members. The DESELECTED event fired for the
        // previously chosen item is ignored.
        if( itemEvent.getItemSelectable() instanceof JComboBox ) {
            JComboBox source = (JComboBox) itemEvent.getSource();

            if( itemEvent.getStateChange() == ItemEvent.SELECTED ) {

                if( source == m_cbGroups ) {
                    strGroup  = (String) source.getSelectedItem();
                    members   = null;
  
                    try {
                       members = m_twfRoleMgr.getMembersList( strGroup );
                    }
                    catch ( Exception e ) {
                       Log.println( 0,
                         "UserSelectionPanel.itemStateChanged: " + e);
                       // On failure the member list is emptied rather than left showing the
                       // previous group's members.
                       WindowUtil.errDlg( 19006, e);
                       members = new String[ 0]; 
                    }

                    // A null result from the role manager is treated like a group with zero
                    // members.
                    if ( members != null) {
                      m_listUsers.setListData( members );
                    }
                    else {
                      m_listUsers.setListData( new Vector());
                    }

                    // Repaint the scroll panes
                    repaintUsersList();

                    // Add is enabled only when the new group has members. For example, switching
                    // to a group with zero members disables Add even if the previous group had
                    // some.
                    if ( m_bEditMode) {
                        if ( m_listUsers.getModel().getSize() == 0) {
                            m_btnAdd.setEnabled( false );
                        } 
                        else {
                            m_btnAdd.setEnabled( true);
                        }
                    }
                }
            }
        }
    }

    /**
     * valueChanged
     * @param e List selection event
     */
    public void valueChanged( ListSelectionEvent e ) 
    {
        // Selection changes are only logged; button states depend on list contents, not on what is
        // selected.
        Log.println(2, "UserSelectionPanelReassign.valueChanged");
    }



    /**
     * actionPerformed
     */
    public void actionPerformed(ActionEvent e)
    {
        Log.println(2, "UserSelectionPanelReassign.actionPerformed");
        Object source = e.getSource();

        // Dispatches by comparing the event source with the two buttons; any other source is
        // ignored.
        if (source == m_btnAdd) {
            btnAddAction(e);
        } 
        else if (source == m_btnRemove) {
            btnRemoveAction(e);
        } 
    }


    /**
     * btnAddAction
     * @param e ActionEvent
     */
    private void btnAddAction (ActionEvent e) 
    {
        Log.println(2, "UserSelectionPanelReassign.btnAddAction");
        // add a new selected participant
        Object[] arySel = m_listUsers.getSelectedValues();
        int    nCnt = arySel.length;
        String user = null;

        String[] users = new String[nCnt];

        for ( int i = 0; i < nCnt; i++ ) {
            users[i] = (String) arySel[i];
            user = users[i];

            if( checkForDupUser( user ) ) {

                Log.println( 0, "UserSelectionPanelReassign.btnAddAction: " + user);
                // the participant previously assigned
                ModelException me = new ModelException(18303);
                me.setParam(0, user);
                WindowUtil.errDlg(me);
                continue;
            }

            m_listSelUsersMdl.addElement( user);
        }

        // Remove is enabled whenever at least one user is in the selected list, including users
        // added by earlier clicks.
        repaintSelUsersList();

        if ( m_listSelUsersMdl.isEmpty() ) {
            m_btnRemove.setEnabled( false );
        }
        else {
            m_btnRemove.setEnabled( true );
        }
    }

    private void btnRemoveAction (ActionEvent e) 
    {

        Log.println(2, "UserSelectionPanelReassign.btnRemoveAction");
        // removeElement drops the first equal entry for each selected value; for example,
        // selecting x and z from [x, y, z] leaves [y].
        Object[] arySel = m_listSelUsers.getSelectedValues();
        int     nCnt = arySel.length;

        String[] users = new String[nCnt];

        for( int i = 0; i < nCnt; i++ ) {
            users[i] = (String) arySel[i];
            m_listSelUsersMdl.removeElement( users[ i ] );
        }

        repaintSelUsersList();

        if ( m_listSelUsersMdl.isEmpty() ) {
            m_btnRemove.setEnabled( false );
        }
        else {
            m_btnRemove.setEnabled( true );
        }
    }

    private boolean checkForDupUser( String user )
    {
        // Compares with equals, so a match needs the exact, case-sensitive name.
        return m_listSelUsersMdl.contains( user);
    }

    private void repaintUsersList()
    {
        m_listUsers.repaint();
        // revalidate makes the scroll pane lay out again for the new list length; repaint alone
        // would only redraw.
        m_spUsers.revalidate();   
    }

    private void repaintSelUsersList()
    {
        m_listSelUsers.repaint();
        m_spSelUsers.revalidate();   
    }

    public void focusLost( FocusEvent e)
    {
        return;
    }

    public void focusGained( FocusEvent e)
    {
        // Repaints the nearest JTabbedPane or Frame that contains the focused widget, so the whole
        // tab page is redrawn.
        Component tabbedPane = getJTabbedPane( (Component)e.getSource() );
        tabbedPane.repaint();
    }

    private Component getJTabbedPane( Component comp)
    {
        // Climbs the parent chain, stops at the first JTabbedPane or Frame, and returns it as a
        // plain Component.
        while ( ! ( comp instanceof JTabbedPane) &&
                 ! ( comp instanceof Frame)) 
        {
            comp = comp.getParent();
        }

        return comp;
    }
}
