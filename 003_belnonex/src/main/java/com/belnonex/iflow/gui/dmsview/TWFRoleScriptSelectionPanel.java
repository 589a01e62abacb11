package com.belnonex.iflow.gui.dmsview;

import com.belnonex.iflow.common.ErrorMessage;
import com.belnonex.iflow.common.locale.MessageCatalog;
import com.belnonex.iflow.gui.planview.BasePropertyTabPane;
import com.belnonex.iflow.gui.util.DocRepositoryUtil;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.gui.util.udaconsistency.UDAConsistencyKeeperForJavaScript;
import com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.NodeInstance;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.ProcessInstance;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A property tab for choosing an assignee role and its script for an activity node, a node
 * instance or a plan's process owner. applyChanges writes back to whichever target is set.
 */
public class TWFRoleScriptSelectionPanel extends BasePropertyTabPane implements
        ItemListener, ActionListener, ListSelectionListener, KeyListener,
        UDAManipulator {

    private String _roleName;

    private JTextField _roleField;

    private JButton _roleSelectButton;

    private JButton _roleScriptSelectButton;

    private JButton _okButton;

    private JButton _cancelButton;

    private JTextArea _scriptPane;

    private JCheckBox checkBox;

    private JPanel flagPanel;

    /**
     * Maps a role name to its TWFRole. A later put with the same name replaces the earlier entry.
     */
    private Hashtable _rolesTab = new Hashtable();

    private JList _rolesList;

    private JList _membersList;

    private JDialog _listDialog;

    private Frame _parentFrame;

    private DocRepository _docRepos;

    private TWFRoleManager _twfRoleManager;

    private TWFRole _role;

    private DirectoryDialog _directoryDialog;

    private JScrollPane _scriptScrollPane;

    private MessageCatalog msgCat;

    private Plan m_plan;
    
    private Node actNode;
    
    private NodeInstance actNodeInst;
    
    private ProcessInstance m_procInst;

    private boolean m_bEditMode = false;

    private boolean isExpandMode = false;

    private static final String EXPAND_GROUPS = "ExpandGroups";

    /**
     * Shared by every instance. It is read only in constructUI to seed the check box and
     * isExpandMode, and toggling the check box never writes it back.
     */
    public static boolean expandGroupsFlag = false;

    /**
     * Fills the role list and _rolesTab from the role manager. On failure it logs, shows error
     * 18413 and returns, leaving the list empty and the table unchanged.
     */
    private void setList(JList roles) {
        String[] rolesList = null;
        try {
            rolesList = _twfRoleManager.getGroupsList();
        } catch (Exception e) {
            Log.println(0, "TWFRoleScriptSelectionPanel.setList: " + e);
            WindowUtil.errDlg(18413, e);
            return;
        }
        // Create dummy TWFRole objects (because we must be able to
        // retrieve them by name later)
        for (int i = 0; i < rolesList.length; i++)
            addRole(new TWFRole(rolesList[i]));
        // The list holds plain names, so a selection yields a String that valueChanged maps back
        // through _rolesTab.
        roles.setListData(rolesList);
    }

    /***************************************************************************
     * Adds a new twfRole to the internal rolesTab that associates names with
     * TWFRole objects.
     * 
     */
    public void addRole(TWFRole twfRole) {
        Log.println(2, "TWFRoleScriptSelectionPanel: addRole("
                + twfRole + ")");
        _rolesTab.put(twfRole.getName(), twfRole);
    }

    public String getScript() {
        return _scriptPane.getText();
    }

    public void setScript(String script) {
        _scriptPane.setText(script);
    }

    /**
     * Returns the name of _role, which can differ from the text in _roleField. _role changes only
     * on a list selection or on Enter in the field, never on plain typing, while applyChanges
     * writes the field text.
     */
    public String getRoleSelected() {
        return _role.getName();
    }

    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();

        // A new modal dialog and new lists are built on every click, replacing _listDialog,
        // _rolesList and _membersList. show() blocks until OK or Cancel disposes it.
        if (obj == _roleSelectButton) {

            _listDialog = new JDialog(_parentFrame, msgCat
                    .getMsg("i-Flow Role"), true);

            JPanel listContent = new JPanel();
            listContent.setLayout(new BorderLayout(0, 0));

            // Instantiate and set up the list of all roles
            _rolesList = new JList();
            _rolesList.addListSelectionListener(this);
            // 0 is ListSelectionModel.SINGLE_SELECTION, so valueChanged only ever sees one
            // selected name.
            _rolesList.setSelectionMode(0);
            setList(_rolesList);
            JScrollPane scrollPaneRoles = new JScrollPane(_rolesList);
            scrollPaneRoles.getViewport().setBackingStoreEnabled(true);

            // Instantiate and set up the list of members, horizontally
            // positioned next to _rolesList
            JPanel panel = new JPanel();
            panel
                    .setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(scrollPaneRoles);
            _membersList = new JList();
            JScrollPane scrollPaneMembers = new JScrollPane(_membersList);
            scrollPaneMembers.getViewport().setBackingStoreEnabled(true);


            panel.add(scrollPaneMembers);

            // Add panel to center of listContent
            listContent.add("Center", panel);

            panel
                    .setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

            // Instantiate and set up "OK" and "Cancel" buttons
            JPanel buttonPanel = new JPanel();
            _okButton = new JButton(msgCat.getMsg("OK"));
            _okButton.addActionListener(this);
            _cancelButton = new JButton(msgCat.getMsg("Cancel"));
            _cancelButton.addActionListener(this);
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
            buttonPanel.add(_okButton);
            buttonPanel.add(_cancelButton);

            // Add panel with "OK" and "Cancel" buttons to the bottom of
            // listContent
            listContent.add("South", buttonPanel);

            // Add listContent to the list dialog
            _listDialog.getContentPane().add(listContent);

            // Finish housekeeping for list dialog
            _listDialog.setSize(new Dimension(450, 300));
            WindowUtil.center(_listDialog);
            _listDialog.setResizable(false);
            _listDialog.show();

        } // end if
        else if (obj == _roleScriptSelectButton) {
            // createDirectoryDialog shows the dialog modally before returning, so isCancelled()
            // already reflects the user's choice.
            _directoryDialog = createDirectoryDialog();

            if (_directoryDialog.isCancelled())
                return;

            // append to the end
            String fileName = _directoryDialog.getSelectedPath();

            DocRepositoryUtil docReposUtil = new DocRepositoryUtil(_docRepos);
            try {
                String content = docReposUtil.getStringFrom(fileName);
                // The loaded script is appended after the current text rather than replacing it. A
                // null content leaves the script unchanged.
                if (content != null)
                    _scriptPane.append(content);
            } catch (Exception e) {
                Log.println(0, "TWFRoleScriptSelectionPanel"
                        + ".actionPerformed(): " + e);
                WindowUtil.errDlg(14606, e);
            }
        }

        else if (obj == _roleField) {
            _roleName = _roleField.getText();
            _role = new TWFRole(_roleName);
        } else if (obj == _okButton) {
            // Copies the role last picked in the list into the field. With no pick in this dialog,
            // _role is whatever the constructor or an earlier Enter set.
            _roleField.setText(_role.getName());
            _listDialog.dispose();
        } else if (obj == _cancelButton) {
            _listDialog.dispose();
        }
    }

    public void valueChanged(ListSelectionEvent evt) {
        // Reacts only once the selection has settled, so members are fetched once per user choice
        // rather than for each intermediate event.
        if (evt.getValueIsAdjusting() == false && _rolesList.getSelectedValue() != null) {
            String action = _rolesList.getSelectedValue().toString();
            // Names in _rolesList come from setList, which stored a placeholder TWFRole under each
            // name, so the lookup finds that object.
            _role =  (TWFRole) _rolesTab.get(action);
            String[] members = new String[0];
            try {
                members = _twfRoleManager.getMembersList(action);
            } catch (Exception e) {
                Log.println(0, "TWFRoleScriptSelectionPanel.valueChanged: " + e);
                WindowUtil.errDlg(19006, e);
            }
            _membersList.setListData(members);
            _membersList.setSelectedIndex(1);
            _membersList.clearSelection();
            _membersList.revalidate();

        }

    }

    /***************************************************************************
     * Constructs a panel for getting role and script from the user. The panel
     * is constructed for a given frame.
     * 
     * @param frame
     *            a Frame object for which the panel will be constructed
     *            (usually the parent frame of this panel)
     * @param twfRoleManager
     *            TWF role manager needed for accessing roles defined in the
     *            system
     * @param docRepos
     *            the document repository that will manage role scripts
     * @param pType
     *            a string representing the type of the panel
     * @param currRole
     *            a string representing current role name (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no role set so far
     * @param currScript
     *            a string representing current role script (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no script set so far.
     * @param pInst
     *            An actual process instance; can be <tt>null </tt>. If it is
     *            not in structural edit-mode, the panel is set disabled.
     * @param flag
     *            whether to display expand all groups
     */
    public TWFRoleScriptSelectionPanel(Frame frame,
            TWFRoleManager twfRoleManager, DocRepository docRepos, String pType,
            String currRole, String currScript, ProcessInstance pInst,
            boolean flag) {
        this.msgCat = new MessageCatalog(
                "com.belnonex.iflow.common.locale.DevMgrStrings");
        this._twfRoleManager = twfRoleManager;
        this._docRepos = docRepos;
        this._role = new TWFRole(currRole);
        this._parentFrame = frame;
        this.m_procInst = pInst;
        this.m_plan = null;
        // Check whether the process instance is in the structural edit-mode
        if (pInst != null && pInst.isInStructuralEditMode())
            m_bEditMode = true;
        constructUI(pType, currScript, flag);
        // This must run after constructUI, because the components are created there. A null
        // instance leaves the controls as constructUI set them.
        if (pInst != null && !pInst.isInStructuralEditMode()) {
            _roleField.setEnabled(false);
            _scriptPane.setEnabled(false);
            _roleSelectButton.setEnabled(false);
            _roleScriptSelectButton.setEnabled(false);
            checkBox.setEnabled(false);
        }

    }

    /***************************************************************************
     * Constructs a panel for getting role and script from the user. The panel
     * is constructed for a given frame.
     * 
     * @param frame
     *            a Frame object for which the panel will be constructed
     *            (usually the parent frame of this panel)
     * @param twfRoleManager
     *            TWF role manager needed for accessing roles defined in the
     *            system
     * @param docRepos
     *            the document repository that will manage role scripts
     * @param pType
     *            a string representing the type of the panel
     * @param currRole
     *            a string representing current role name (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no role set so far
     * @param currScript
     *            a string representing current role script (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no script set so far.
     * @param pInst
     *            An actual process instance; can be <tt>null </tt>. If it is
     *            not in structural edit-mode, the panel is set disabled.
     * @param flag
     *            whether to display expand all groups
     */
    public TWFRoleScriptSelectionPanel(JFrame frame,
            TWFRoleManager twfRoleManager, DocRepository docRepos, String pType,
            String currRole, String currScript, ProcessInstance pInst,
            boolean flag) {
        // JFrame is a Frame, so this only widens the parameter type and delegates.
        this((Frame) frame, twfRoleManager, docRepos, pType, currRole,
                currScript, pInst, flag);

    }

    /***************************************************************************
     * Constructs a panel for getting role and script from the user. The panel
     * is constructed for a given frame.
     * 
     * @param frame
     *            a Frame object for which the panel will be constructed
     *            (usually the parent frame of this panel)
     * @param twfRoleManager
     *            TWF role manager needed for accessing roles defined in the
     *            system
     * @param docRepos
     *            the document repository that will manage role scripts
     * @param pType
     *            a string representing the type of the panel
     * @param currRole
     *            a string representing current role name (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no role set so far
     * @param currScript
     *            a string representing current role script (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no script set so far.
     * @param plan
     *            An actual plan instance; can be <tt>null </tt>. If it is not
     *            in edit-mode, the panel is set disabled.
     * @param flag
     *            whether to display expand all groups
     */
    public TWFRoleScriptSelectionPanel(Frame frame,
            TWFRoleManager twfRoleManager, DocRepository docRepos, String pType,
            String currRole, String currScript, Plan plan, boolean flag) {
        this.msgCat = new MessageCatalog(
                "com.belnonex.iflow.common.locale.DevMgrStrings");
        this._twfRoleManager = twfRoleManager;
        this._docRepos = docRepos;
        this._role = new TWFRole(currRole);
        this._parentFrame = frame;
        this.m_procInst = null;
        this.m_plan = plan;
        // Check whether the plan is in the edit-mode
        if (plan != null && plan.isInEditMode())
            m_bEditMode = true;
        constructUI(pType, currScript, flag);
        if (plan != null && !plan.isInEditMode()) {
            _roleField.setEnabled(false);
            _scriptPane.setEnabled(false);
            _roleSelectButton.setEnabled(false);
            _roleScriptSelectButton.setEnabled(false);
            checkBox.setEnabled(false);
        }

    }

    /***************************************************************************
     * Constructs a panel for getting role and script from the user. The panel
     * is constructed for a given frame.
     * 
     * @param frame
     *            a Frame object for which the panel will be constructed
     *            (usually the parent frame of this panel)
     * @param twfRoleManager
     *            TWF role manager needed for accessing roles defined in the
     *            system
     * @param docRepos
     *            the document repository that will manage role scripts
     * @param pType
     *            a string representing the type of the panel
     * @param currRole
     *            a string representing current role name (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no role set so far
     * @param currScript
     *            a string representing current role script (typically the one
     *            that is relevant at the moment), or <tt>null </tt> if there
     *            are no script set so far.
     * @param plan
     *            An actual plan instance; can be <tt>null </tt>. If it is not
     *            in edit-mode, the panel is set disabled.
     * @param flag
     *            whether to display expand all groups
     */
    public TWFRoleScriptSelectionPanel(JFrame frame,
            TWFRoleManager twfRoleManager, DocRepository docRepos, String pType,
            String currRole, String currScript, Plan plan, boolean flag) {
        // Delegates to the Frame-based plan constructor.
        this((Frame) frame, twfRoleManager, docRepos, pType, currRole,
                currScript, plan, flag);
    }

    /**
     * Constructs the UI of the panel.
     * 
     * @param type
     *            the type of the property to be edited
     * @param currScript
     *            the script to be edited
     * @param flag
     *            whether to display expand all groups
     */
    private void constructUI(String type, String currScript, boolean flag) {
        // Set panel properties
        this.setToolTipText(msgCat
                .getMsg("Displays assignee groups and members"));
        this.setHelpFileName("AssignActivities.html");

        // Instantiate and set up vertical layout in panel
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Set tab header
        String msg = type;

        // Create role panel (for searching and managing roles)
        JPanel rolePanel = new JPanel();
        rolePanel.setLayout(new GridBagLayout());
        rolePanel.setMaximumSize(new Dimension(550, 60));

        Border panelEdge = BorderFactory.createLineBorder(Color.black);
        TitledBorder panelBorder = BorderFactory.createTitledBorder(panelEdge,
                msg);
        Border margin = BorderFactory
                .createEmptyBorder(0, 5, 5, 5);
        rolePanel.setBorder(BorderFactory.createCompoundBorder(panelBorder,
                margin));

        // The initial text msg is replaced by the role name a few lines below.
        _roleField = new JTextField(msg);
        _roleField.setEditable(true);
        _roleField.addKeyListener(this);
        _roleField.setText(_role.getName());
        rolePanel.add(_roleField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 15, 0, 20), 0, 0));
        _roleSelectButton = new JButton(msgCat.getMsg("Browse..."));
        // The role browse button is hidden when the HIDE_ROLE_BROWSE operation-mode property is
        // true. It is still created because other code enables, disables and listens to it.
        _roleSelectButton.setVisible(!OperationModeProp.getBooleanProperty("HIDE_ROLE_BROWSE"));
        rolePanel.add(_roleSelectButton, new GridBagConstraints(1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        flagPanel = new JPanel();
        flagPanel.setLayout(new GridBagLayout());
        flagPanel.setMaximumSize(new Dimension(550, 24));

        checkBox = new JCheckBox();
        checkBox.setText(msgCat
                .getMsg("checkbox.activityproperties.expandgroups.text"));
        checkBox.setSelected(expandGroupsFlag);
        // Seeding isExpandMode here means applyChanges writes the static default even when the
        // user never touches the check box.
        isExpandMode = expandGroupsFlag;
        checkBox.setName(EXPAND_GROUPS);
        checkBox.addItemListener(this);
        flagPanel.add(checkBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 15, 0, 20), 0, 0));

        // Create scripting panel
        JPanel scriptPanel = new JPanel();
        scriptPanel.setLayout(new GridBagLayout());
        scriptPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder(panelEdge, msgCat.getMsg(msg + " Scripts")),
                margin));
        scriptPanel.setMaximumSize(new Dimension(550, 190));

        _scriptPane = new JTextArea();
        _scriptPane.setLineWrap(true);
        _scriptPane.setText(currScript);
        _scriptScrollPane = new JScrollPane();
        _scriptScrollPane.getViewport().setView(_scriptPane);
        scriptPanel.add(_scriptScrollPane, new GridBagConstraints(0, 0, 1, 1,
                1.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH,
                new Insets(0, 15, 0, 20), 0, 0));

        _roleScriptSelectButton = new JButton(msgCat.getMsg("Browse..."));
        scriptPanel.add(_roleScriptSelectButton, new GridBagConstraints(1, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        _roleSelectButton.addActionListener(this);
        _roleScriptSelectButton.addActionListener(this);
        _roleField.addActionListener(this);
        // Disabled when there is no repository, or when a plan is set and is not in edit mode. In
        // the process-instance constructors m_plan is null at this point, so only the repository
        // matters. The check box is not touched here.
        if ((_docRepos == null) || !((m_plan == null) || m_plan.isInEditMode())) {
            // disable without a repository or in the view-only case
            _roleField.setEnabled(false);
            _scriptPane.setEnabled(false);
            _roleSelectButton.setEnabled(false);
            _roleScriptSelectButton.setEnabled(false);
        }
        this.add(rolePanel);
        // This flag controls visibility only. A hidden check box still leaves isExpandMode to be
        // written for nodes of type 2.
        flagPanel.setVisible(flag);
        this.add(flagPanel);
        // The whole script panel is hidden when HIDE_SCRIPT is true. applyChanges still writes its
        // text.
        scriptPanel.setVisible(!OperationModeProp.getBooleanProperty("HIDE_SCRIPT"));
        this.add(scriptPanel);
    }

    @Override
    public void applyChanges() {
        Log.println(2, "TWFRoleScriptSelPnl.applyChanges()");
        // The target is chosen by precedence: activity node first, then node instance, then plan.
        // The node paths check m_bEditMode, but the plan path checks m_plan.isInEditMode() itself.
        if(actNode != null) {
            applyChanges(actNode);
        } else if(actNodeInst != null) {
            applyChanges(actNodeInst);
        }
        else {
            try {
                // Plan owner role and script are written only while the plan is in edit mode.
                // Failures are shown as error 10601.
                if ((m_plan != null) && m_plan.isInEditMode() ){
                    m_plan.setProcOwnerRole(_roleField.getText());
                    m_plan.setProcOwnerRoleScript(_scriptPane.getText());
                }
            } catch (Exception e) {
                Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
                WindowUtil.errDlg(10601, e);
            }
        }
    }

    /**
     * Writes role, script and, for type 2, the expand-groups mark to the node. It does nothing
     * unless m_bEditMode was set by the constructor.
     */
    public void applyChanges(Node actNode) {
        Log.println(2, "TWFRoleScriptSelPnl.applyChanges(ActNode)");
        try {
            if (!m_bEditMode)
                return;
            actNode.setRole(_roleField.getText());
            actNode.setRoleScript(_scriptPane.getText());

            //expand all groups
            if (actNode.getType() == Node.TYPE_ACTIVITY) {
                actNode.markForExpandGroups(isExpandMode);
            }
        } catch (Exception e) {
            Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
            WindowUtil.errDlg(18057, e);
        }

    }

    /**
     * Same as the Node variant, but only ModelException is caught here, so other exceptions reach
     * the caller.
     */
    public void applyChanges(NodeInstance actInst) {
        Log.println(2, "TWFRoleScriptSelPnl.applyChanges(NodeInst)");
        try {
            if (!m_bEditMode)
                return;
            actInst.setRole(_roleField.getText());
            actInst.setRoleScript(_scriptPane.getText());

            //expand all groups
            if (actInst.getType() == Node.TYPE_ACTIVITY) {
                actInst.markForExpandGroups(isExpandMode);
            }
        } catch (ModelException e) {
            Log.println(0, "TWFRoleScriptSelectionPanel.applyChanges: " + e);
            WindowUtil.errDlg(18057, e);
        }

    }

    public void keyPressed(KeyEvent evt) {
        // do nothing
    }

    public void keyReleased(KeyEvent evt) {
        // Checked on release, so the field text already includes the key just typed or pasted.
        if (evt.getSource() == _roleField) {
            validateRoleName(evt);
        }
    }

    public void keyTyped(KeyEvent evt) {
        // do nothing
    }

    private void validateRoleName(KeyEvent evt) {
        // Role names are capped at 200 characters. Pasting 250 characters with the caret at 250
        // keeps the first 200 and moves the caret to 200. A caret at 50 stays at 50.
        if (_roleField.getText().length() > 200) {
            String roleName = _roleField.getText();
            int pos = _roleField.getCaretPosition();
            // Reports error 18040 with the field label key, the rejected name and the limit,
            // inside a dialog titled by message 18246.
            ModelException e = new ModelException(18040);
            e.setParam(0, "ibpm18043.param.11");
            e.setParam(1, roleName);
            e.setParam(2, 200);
            WindowUtil.errDlg(ErrorMessage.getInstance().getString(18246), e);
            _roleField.setText(roleName.substring(0, 200));
            _roleField.requestFocus();
            if (pos > 200) {
                _roleField.setCaretPosition(200);
            } else {
                _roleField.setCaretPosition(pos);
            }
        }
    }

    /**
     * getTabTitle: tab header display.
     * 
     * @return String: tab title display.
     */
    @Override
    public String getTabTitle() {
        return msgCat.getMsg("Assignee");
    }

    public void setActivity(Node actNode) {
        this.actNode = actNode;
    }

    public void setActivityInstance(NodeInstance actNodeInst) {
        this.actNodeInst = actNodeInst;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belnonex.iflow.gui.util.udaconsistency.UDAManipulator#
     * getReferringProperties(java.lang.String, java.util.Set, java.lang.String)
     */
    public void getReferringProperties(String udaName, Set referringPropertySet,
            String pathOfCaller) {
        String path;
        if (actNode != null) {
            path = pathOfCaller + " > " + getTabTitle() + " > " +
            		msgCat.getMsg("Role Scripts");

        } else if (m_plan != null) {
            path = pathOfCaller + " > " + msgCat.getMsg("Process Owners")
                    + " > " + msgCat.getMsg("Owner Scripts");
        } else
            return;

        String script = _scriptPane.getText();

        if (UDAConsistencyKeeperForJavaScript.hasUDAsInScript(udaName, script)) {
            referringPropertySet.add(path);
        }

    }

    @Override
    public void itemStateChanged(ItemEvent evt) {
        // expand groups check box is changed
        if (evt.getItemSelectable() == checkBox) {

            // Any other state change leaves isExpandMode as it was.
            if (evt.getStateChange() == ItemEvent.DESELECTED) {
                isExpandMode = false;
            }

            if (evt.getStateChange() == ItemEvent.SELECTED) {
                isExpandMode = true;
            }
        }

    }
    /**
     * The dialog is modal (true), so show() blocks and the method returns only after the user
     * closes it.
     */
    private DirectoryDialog createDirectoryDialog() {
        DirectoryDialog dlg = new DirectoryDialog(_parentFrame, true,
                _docRepos);
        dlg.setTitle(msgCat.getMsg("Select Script..."));
        WindowUtil.center(dlg);
        dlg.hideTitleField();
        dlg.show();
        return dlg;
    }

}
