/*
 * Runs a dialog that edits an assign-task action, whose arguments name either a fixed set of users
 * or a workflow variable, expression or literal. For a brand-new action, show first checks that
 * the activity and the action's factory class allow it. buildUI then lays out a selection tab and
 * a details tab and loads the action's stored arguments into them. A checkbox swaps the user
 * picker and the expression field inside one shared panel, and switching tabs renames the action
 * after the chosen users. OK validates the active mode, writes the name, notes and argument string
 * into the action, and closes the dialog.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.dmsview.TWFRoleManager;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.planview.UserSelectionPanelReassign;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.OperationModeProp;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DirectoryServices;
import com.belnonex.iflow.model.workflow.Node;
import com.belnonex.iflow.model.workflow.WFObjectFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;

/**
 * Action editor for assigning a task to a set of users or to the result of a
 * workflow variable, expression or literal.
 */
public class AssignTaskEditor extends GraphicalActionEditorImpl implements
        ChangeListener {

    /**
     * Input for the variable, expression or literal; it is created inside buildUI's try block, so
     * it stays null until a build gets that far.
     */
    protected ActionEditorField expField = null;

    private final JPanel detailsPanel = new JPanel();

    private final JPanel userExpressionPanel = new JPanel();

    private final JScrollPane descSpane = new JScrollPane();

    private final JCheckBox chkExpression = new JCheckBox();

    private final JLabel currRoleLbl = new JLabel();

    private final JLabel currRoleName = new JLabel();

    /**
     * Holds whichever input the checkbox picks: the user picker, or the expression field with
     * dummyFiller below it. Both layouts occupy rows 0 and 1 of this grid.
     */
    private final JPanel expressionPanel = new JPanel(new GridBagLayout());

    /**
     * Zero-height strut placed at row 1 with both-filling constraints, so it takes the spare space
     * under the expression field.
     */
    private final Component dummyFiller = Box.createVerticalStrut(0);

    /**
     * Created in buildUI; getCommaSeparatedUsers and the checkbox handler dereference it, so they
     * must not run before a build has created it.
     */
    private UserSelectionPanelReassign userPanel = null;

    /**
     * Becomes true once the details tab has been shown and is cleared on OK. While it is false,
     * stateChanged may skip renaming when the selection still matches the stored arguments.
     */
    private boolean detailsTabSel = false;

    /**
     * Sorted user list captured whenever the selection tab becomes current; the details tab
     * compares against it to decide whether to rename the action.
     */
    private String detailsCommaUsers = "";

    /**
     * Read only by createDialog in buildUI, so setTitle must be called before buildUI to have any
     * effect.
     */
    private String title;

    /**
     * Set when buildUI catches an exception; show checks it so that a dialog already disposed is
     * not shown.
     */
    private boolean uiBuildFailed = false;

    /**
     * Constructor for AssignTaskEditor.
     */
    public AssignTaskEditor() {
        Log.println(2, "AssignTaskEditor.AssignTaskEditor()");

        // The prefix starts the default action names, e.g. prefix + "alice,bob".
        setDefaultNamePrefix(msgCat.getMsg("assignTaskEditor.actionName.prefix"));
        title = msgCat.getMsg("dialog.actionEditor.assignTaskEditor.title");
    }

    /**
     * Constructs the GUI for the Dialog.
     */
    public void buildUI() {
        Log.println(2, "AssignTaskEditor.buildUI()");

        createDialog(title, 475, 450);

        detailsPanel.setLayout(new GridBagLayout());
        detailsPanel.setVisible(true);

        lblName.setText(msgCat.getMsg("label.assignTaskEditor.actionName.text")); // Action
                                                                                  // name
                                                                                  // :
        detailsPanel.add(lblName, ConstraintsGenerator.getInstance()
                .getFixedFillingConstraints(0, 0));
        detailsPanel.add(txtName, ConstraintsGenerator.getInstance()
                .getHorizontalFillingConstraints(1, 0));
        txtName.addActionListener(this);

        lblDescription.setText(msgCat.getMsg("label.assignTaskEditor.notes.text")); // Notes
                                                                                    // :
        detailsPanel.add(lblDescription, ConstraintsGenerator.getInstance()
                .getFixedFillingConstraints(0, 1));
        lblDescription.setBackground(Color.BLUE);

        descSpane.getViewport().setView(txtDescription);
        detailsPanel.add(descSpane, ConstraintsGenerator.getInstance()
                .getBothFillingSpaceConstraints(1, 1));

        userExpressionPanel.setLayout(new GridBagLayout());
        userExpressionPanel.setVisible(true);

        currRoleLbl.setText(msgCat.getMsg("label.assignTaskEditor.selectUsers.text")); // Select
                                                                                       // users
                                                                                       // assigned
                                                                                       // to
                                                                                       // role
                                                                                       // :
        userExpressionPanel.add(currRoleLbl, ConstraintsGenerator
                .getInstance().getFixedFillingConstraints(0, 0));

        chkExpression.setText(msgCat.getMsg("label.assignTaskEditor.useWorkflowVar.text")); // Use
                                                                                            // a
                                                                                            // workflow
                                                                                            // variable,
                                                                                            // expression
                                                                                            // or
                                                                                            // literal
                                                                                            // :
        GridBagConstraints constraints = ConstraintsGenerator.getInstance()
                .getFixedFillingConstraints(0, 1);
        constraints.gridwidth = 2;
        userExpressionPanel.add(chkExpression, constraints);
        chkExpression.addActionListener(this);

        // Cleared at the start of every build, so an earlier failed build does not block a later
        // one.
        uiBuildFailed = false;
        // Any exception from here on is logged and reported as error 19508, and the dialog is
        // disposed instead of shown.
        try {
            currRoleName.setText(activity.getRole());
            userExpressionPanel.add(currRoleName, ConstraintsGenerator
                    .getInstance().getFixedFillingConstraints(1, 0));

            DirectoryServices dirServ = WFObjectFactory.getDirectoryServices(
                    wfs, "", "");
            TWFRoleManager mgr = new TWFRoleManager(dirServ);
            userPanel = new UserSelectionPanelReassign(getFrame(), null, mgr,
                    inEditMode);

            expField = new ActionEditorField(wfs, plan, docRepos);

            constraints = ConstraintsGenerator.getInstance()
                    .getBothFillingSpaceConstraints(0, 2);
            constraints.gridwidth = 2;
            userExpressionPanel.add(expressionPanel, constraints);

            // Arguments that contain both <E> and </E> select expression mode, and the first
            // parameter that Utils.getParametersList extracts becomes the expression text.
            if (action != null
                    && action.getArgumentsUDANames().length() > 0
                    && action.getArgumentsUDANames().indexOf("<E>") != -1
                    && action.getArgumentsUDANames().indexOf("</E>") != -1) {
                // use WF variable / expr / literal option
                String[] parameters = Utils.getParametersList(action
                        .getArgumentsUDANames());
                chkExpression.setSelected(true);
                expField.setText(parameters[0]);
                expressionPanel.add(expField, ConstraintsGenerator
                        .getInstance().getHorizontalFillingConstraints(0, 0));
            }

            // Three cases follow. If expression mode was chosen above, only the filler is needed.
            // With HIDE_ROLE_BROWSE set, expression mode is forced. Otherwise the user picker is
            // filled from the stored arguments.
            if (chkExpression.isSelected()) {
                // Add a dummy panel to fill up space in the expressionPanel
                // (without this, existing
                // ActionEditors look bad when the graph is switched to
                // read-only).
                expressionPanel.add(dummyFiller, ConstraintsGenerator
                        .getInstance().getBothFillingSpaceConstraints(0, 1));
            } else if (OperationModeProp
                    .getBooleanProperty("HIDE_ROLE_BROWSE")) {
                // hide use role option, always use WF variable / expr / literal
                // option
                chkExpression.setSelected(true);
                expressionPanel.add(expField, ConstraintsGenerator
                        .getInstance().getHorizontalFillingConstraints(0, 0));

                // Add a dummy panel to fill up space in the expressionPanel
                // (without this, existing
                // ActionEditors look bad when the graph is switched to
                // read-only).
                expressionPanel.add(dummyFiller, ConstraintsGenerator
                        .getInstance().getBothFillingSpaceConstraints(0, 1));
            } else {
                // use role option
                userPanel.setUsers(getSelectedUsers());
                expressionPanel.add(userPanel, getSelectedUsersConstraints());
            }
            // With HIDE_ROLE_BROWSE the box stays checked and cannot be cleared, so the user
            // picker can never be reached.
            chkExpression.setEnabled(!OperationModeProp
                    .getBooleanProperty("HIDE_ROLE_BROWSE"));

            // The tab indexes tested in stateChanged (0 and 1) follow the order of the two addTab
            // calls below: selection first, then details.
            getTabbedPane().addChangeListener(this);

            addTab(msgCat.getMsg("tab.assignTaskEditor.selection.text"),
                    userExpressionPanel);
            addTab(msgCat.getMsg("tab.assignTaskEditor.details.text"),
                    detailsPanel);

            // Requires a non-null action; a null one raises an exception here that the catch block
            // below reports.
            txtName.setText(action.getActionName());
            txtDescription.setText(action.getActionDescription());

            // In read-only mode the editable fields are disabled here; the user picker instead
            // received inEditMode when it was constructed.
            if (!inEditMode) {
                txtName.setEnabled(false);
                txtDescription.setEnabled(false);
                chkExpression.setEnabled(false);
                expField.setEnabled(false);
            }
        } catch (Exception e) {
            Log.println(0, e);
            WindowUtil.errDlg(new ModelException(19508, e));
            uiBuildFailed = true;
            disposeDialog();
        }
    }

    /**
     * gridheight 2 makes the user picker span rows 0 and 1, the same cells that the expression
     * field and filler use in the other mode.
     */
    private GridBagConstraints getSelectedUsersConstraints() {
        GridBagConstraints constraints = ConstraintsGenerator.getInstance()
                .getBothFillingSpaceConstraints(0, 0);
        constraints.gridheight = 2;
        return constraints;
    }

    /**
     * Shows the editor and allows for user to change the action. If action is
     * new, then allow the user to set the values prior to creating the action.
     */
    @Override
    public void show() {
        Log.println(2, "AssignTaskEditor.show()");
        // Existing actions skip all prerequisite checks and go straight to building the dialog.
        if (!brandNewAction) {
            buildUI();
            if (!uiBuildFailed) {
                showDialog();
            }
        } else {
            // A new assign-task action is refused with error 21108 when the current activity
            // cannot take it.
            if (isUnabledAssignTaskEditor()) {
                WindowUtil.errDlg(new ModelException(21108));
                return;
            }

            // A new escalate action needs an activity (error 21109 with a message-key parameter).
            // It also needs a supported node type and a factory class name starting with "TIMER"
            // (error 21109 with the activity name).
            if (action.getEditorClassName()
                    .endsWith("EscalateTaskAction")) { // Only escalateTask uses
                                                       // editor dialog.
                if (activity == null) {
                    ModelException ex = new ModelException(21109);
                    ex.setParam(0, "ibpm21109.param.1");
                    WindowUtil.errDlg(ex);
                    return;
                } else if (isNotSupportRole(activity) || !StringUtils.startsWith(action.getFactoryClassName(), "TIMER")) {
                	ModelException ex = new ModelException(21109);
                    ex.setParam(0, activity.getName());
                    WindowUtil.errDlg(ex);
                    return;
                }
            }

            buildUI();
            if (!uiBuildFailed) {
                showDialog();
            }
        }
    }

    /**
     * @return true if a new assign task action cannot be edited for the
     *         current activity.
     */
    private boolean isUnabledAssignTaskEditor() {
        // Any other editor class returns false, so only assign-task actions are checked.
        // StringUtils.startsWith returns false for null, so a null factory class name also blocks.
        if (!action.getEditorClassName().endsWith("AssignTaskEditor")) {
            return false;
        }
        if (activity == null) {
            return true;
        }
        if (!activity.supportRoleJavaActionSet()) {
            return true;
        }
        if (!StringUtils.startsWith(action.getFactoryClassName(),
                "ROLE")) { // simply check for class
                           // name value
            return true;
        }
        return false;
    }

    /**
     * True for every node type except voting, compound and plain activities.
     */
    private boolean isNotSupportRole(Node act) {
        return act.getType() != Node.TYPE_VOTING_ACTIVITY
                && act.getType() != Node.TYPE_COMPOUND_ACTIVITY
                && act.getType() != Node.TYPE_ACTIVITY;
    }

    /**
     * StateChanged of JTabbedPane.
     * 
     * @see javax.swing.event.ChangeListener#stateChanged(ChangeEvent)
     */
    public void stateChanged(ChangeEvent e) {
        Log.println(2, "AssignTaskEditor.stateChanged(ChangeEvent)");
        // In read-only mode, tab switches change nothing.
        if (!inEditMode) {
            return;
        }
        // Before the details tab is visited, and only in user mode, the current users are compared
        // with the stored arguments. If the arguments start with a quote, the text between the
        // first and last quote is used: stored "\"alice,bob\"" and a selection of bob and alice
        // both give "alice,bob", so the handler returns and leaves the name alone. Arguments that
        // don't start with a quote give null, which never matches.
        if (isEvaluateSelUsers()) {
            String expression = action.getArgumentsUDANames();
            if (StringUtils.isNotEmpty(expression)) {
                int firstQuotation;
                String selectedStr = "";
                if ((firstQuotation = expression.indexOf('"')) == 0) { // If the first quotation mark is at the first character.
                    selectedStr = expression.substring(firstQuotation + 1,
                            expression.lastIndexOf('"'));
                } else {
                    selectedStr = null;
                }
                if (getCommaSeparatedUsers().equals(selectedStr)) {
                    return;
                }
            }
        }
        // Showing tab 0 takes a snapshot of the users; showing tab 1 compares against that
        // snapshot and may rename.
        JTabbedPane tp = getTabbedPane();
        if (tp.getSelectedIndex() == 0) {
            detailsCommaUsers = getCommaSeparatedUsers();
        } else if (tp.getSelectedIndex() == 1) {
            stateChangedEventFromDetailsTab();
        }
    }

    private boolean isEvaluateSelUsers() {
        return userPanel != null && action != null && !detailsTabSel
                && !chkExpression.isSelected();
    }

    private void stateChangedEventFromDetailsTab() {
        // Set even when expression mode returns early just below. This turns off the
        // stored-arguments comparison in stateChanged until OK clears the flag.
        detailsTabSel = true;
        String origText = "";
        if (chkExpression.isSelected()) {
            // using the variable, expression, literal option. Currently, in
            // this option we do not keep track of the users. So we just return.
            return;
        }
        String text = getCommaSeparatedUsers();
        // Renames only when the users differ from the snapshot taken at tab 0, so a name typed by
        // hand survives a tab switch that left the selection unchanged.
        if (text.equals(detailsCommaUsers)) {
            // no changes made, return.
            return;
        }
        setTxtName(text);
    }

    private void setTxtName(String text) {
        // An empty selection clears the name. Otherwise the name is prefix plus users, passed to
        // setTruncatedName: prefix "P" and "alice,bob" give "Palice,bob" before any truncation.
        if (text.length() == 0) { // nothing was selected.
            txtName.setText(text);
        } else {
            String newName = getDefaultNamePrefix() + text;
            setTruncatedName(newName);
        }
    }

    /**
     * Gets the comma separated set of selected users.
     * 
     * @return java.lang.String
     */
    public String getCommaSeparatedUsers() {
        Log.println(2, "AssignTaskEditor.getCommaSeparatedUsers()");
        String commaSeparatedUsers = "";
        String[] selUsers = null;

        // Requires userPanel from buildUI. The array is sorted in place before joining, so the
        // result does not depend on selection order: [bob, alice] gives "alice,bob", matching the
        // snapshot and stored-argument comparisons.
        selUsers = userPanel.getUsers();

        // sort the selUsers array
        Arrays.sort(selUsers);

        for (int i = 0; i < selUsers.length; i++) {
            // The first name is assigned and later names are appended after a comma. An
            // empty-string user at the front is therefore replaced by the next user rather than
            // followed by a comma.
            if (StringUtils.isNotEmpty(commaSeparatedUsers)) {
                commaSeparatedUsers += "," + selUsers[i];
            } else {
                commaSeparatedUsers = selUsers[i];
            }
        }
        // trim removes only the outer whitespace, not spaces next to the inner commas.
        return commaSeparatedUsers.trim();
    }

    /**
     * Given the action's arguments this method is called to get back the list
     * of selected users
     * 
     * @return list of selected users.
     */
    private String[] getSelectedUsers() {
        Log.println(2, "AssignTaskEditor.getSelectedUsers()");
        Vector selUsers = new Vector();

        String args = "";

        if (action != null) {
            String actionArgs;
            if ((actionArgs = action.getArgumentsUDANames()) != null
                    && StringUtils.isNotEmpty(actionArgs)) {
                int firstQuotation;
                // Only arguments starting with a quote yield users. The text between the first and
                // last quote is split on commas and each part trimmed; StringTokenizer drops empty
                // tokens, so "\" bob,,alice \"" gives [bob, alice] in that order. Any other
                // arguments give an empty array.
                if ((firstQuotation = actionArgs.indexOf('"')) == 0) { // If
                                                                       // the
                                                                       // first
                                                                       // quotation
                                                                       // mark
                                                                       // is at
                                                                       // the
                                                                       // first
                                                                       // character.
                    args = actionArgs.substring(firstQuotation + 1,
                            actionArgs.lastIndexOf('"'));
                
                } else {
                	args = "";
                }
                StringTokenizer st = new StringTokenizer(args, ",");
                while (st.hasMoreTokens()) {
                    selUsers.addElement(st.nextToken().trim());
                }
            }
        }

        String[] retUsers = new String[selUsers.size()];
        selUsers.copyInto(retUsers);

        return retUsers;
    }

    /**
     * Updates the action based on the changes made to the UI.
     */
    public void updateAction() {
        Log.println(2, "AssignTaskEditor.updateAction()");
        StringBuffer arguments = new StringBuffer();

        String users = getCommaSeparatedUsers();
        // With no users the argument string is left empty. Otherwise it is the user list wrapped
        // by makeETags with true, followed by "sec" wrapped with false. Name and notes are copied
        // as typed.
        if (users.length() > 0) {
            arguments.append(Utils.makeETags(users, true));
            arguments.append(Utils.makeETags("sec", false));
        }

        action.setActionName(txtName.getText());
        action.setActionDescription(txtDescription.getText());
        action.setArgumentsUDANames(arguments.toString());

    }

    /**
     * Updates the action based on the expression, literal entered.
     */
    public void updateActionForExpr() {
        Log.println(2, "AssignTaskEditor.updateActionForExpr()");

        action.setActionName(txtName.getText());
        action.setActionDescription(txtDescription.getText());

        StringBuffer arguments = new StringBuffer();

        // Writes expField.getExpression(), whereas the OK checks and the default name use
        // expField.getText(). An empty expression leaves the arguments empty.
        String text = expField.getExpression();
        if (text.length() > 0) {
            arguments.append(Utils.makeETags(text, false));
            arguments.append(Utils.makeETags("sec", false));
        }
        action.setArgumentsUDANames(arguments.toString());
    }

    /**
     * The argument is shown as given, not looked up in msgCat. isValidExpField also uses this
     * label text as its error parameter.
     */
    protected void setCurrentRoleLabel(String msgKey) {
        currRoleLbl.setText(msgKey);
    }

    /**
     * Events from txtName, registered in buildUI, match no branch and are ignored.
     */
    @Override
    protected void processActionEvent(ActionEvent e) {
        Object src = e.getSource();

        if (src.equals(btnOk)) {
            processOKButtonActionEvent();

        } else if (src.equals(btnCancel)) {
            disposeDialog();

        } else if (src.equals(btnHelp)) {
            this.handleHelp();

        } else if (src.equals(chkExpression)) {
            processCheckExpressionActionEvent();

        }
    }

    private void processOKButtonActionEvent() {
        // In read-only mode OK closes the dialog without writing anything to the action.
        if (!inEditMode) {
            disposeDialog();
            return;
        }
        // When the inherited error-handling validation fails, the dialog stays open.
        if (!validateErrorHandling()) {
            return;
        }

        if (chkExpression.isSelected()) { // User has chosen use workflow
                                          // variable/expression/literal option.
            String expn = expField.getText();

            if (!isValidExpField(expn)) {
                return;
            }
            // A default name is set only when the field is empty: prefix "P" and expression "x"
            // give "Px".
            if (StringUtils.equals(txtName.getText(), "")) {
                String newName = getDefaultNamePrefix() + expn;
                setTruncatedName(newName);
            }

            updateActionForExpr();

        } else {

            // User mode needs at least one selected user; otherwise error 21101 is shown and the
            // dialog stays open.
            String users = getCommaSeparatedUsers();
            if (users.length() == 0) {
                ModelException ex = new ModelException(21101);
                ex.setParam(0, msgCat.getMsg("Selected Users:"));
                WindowUtil.errDlg(ex);
                return;
            }
            if (StringUtils.equals(txtName.getText(), "")) {
                String newName = getDefaultNamePrefix() + users;
                setTruncatedName(newName);
            }
            updateAction(); // update action arguments from user selection.
        }

        // Cleared so that the next editing session compares against the stored arguments again.
        detailsTabSel = false;
        applyErrorHandling();
        disposeDialog();
    }

    private boolean isValidExpField(String expn) {
        // A blank or whitespace-only entry fails with error 21101, which names the role label
        // text.
        if (StringUtils.isBlank(expn)) {
            ModelException ex = new ModelException(21101);
            ex.setParam(0, currRoleLbl.getText()); // Select users assigned to
                                                   // role
            WindowUtil.errDlg(ex);
            return false;
        }

        // The duplicate-name check runs only in mode "C"; getMode() must not return null here.
        if (expField.getMode().equals("C")) {
            String duplicatedName = getDuplicatedName();
            if (StringUtils.isNotEmpty(duplicatedName)) {
                ModelException ex = new ModelException(10034);
                ex.setParam(0, duplicatedName);
                WindowUtil.errDlg(ex);
                return false;
            }
        }
        return true;
    }

    private void processCheckExpressionActionEvent() {
        if (chkExpression.isSelected()) {
            // Removing a component that the panel does not hold has no effect, so toggling works
            // from either starting layout.
            expressionPanel.remove(userPanel);
            expressionPanel.add(expField, ConstraintsGenerator.getInstance()
                    .getHorizontalFillingConstraints(0, 0));

            // Add a dummy panel to fill up space in the expressionPanel (without
            // this, existing
            // ActionEditors look bad when the graph is switched to read-only).
            expressionPanel.add(dummyFiller, ConstraintsGenerator.getInstance()
                    .getBothFillingSpaceConstraints(0, 1));
        } else {
            // If the dialog opened in expression mode, the user picker was never given setUsers in
            // buildUI, so it shows no users from the stored arguments.
            expressionPanel.remove(expField);
            expressionPanel.remove(dummyFiller);
            expressionPanel.add(userPanel, getSelectedUsersConstraints());
        }
        expressionPanel.updateUI(); // Update the GUI to reflect
                                    // add/remove of 'Select Users'.
    }

    private void handleHelp() {
        // Help opens only if an applet is registered under "GPUI"; otherwise nothing happens.
        GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
        if (gvApplet != null) {
            gvApplet.showHelpSection(getHelpFileName());
        }
    }

    /**
     * @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditor#getHelpFileName()
     */

    protected String getHelpFileName() {
        return "AssignTaskActionEditor.html";
    }

    @Override
    protected boolean isEmptyName() {
        // Reports the name as non-empty to the base class, whatever txtName contains.
        return false;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null for empty text or a single name, "" when no name repeats, and otherwise the
     * repeated names joined by ", " in HashSet order. Names are not trimmed: "x,y,x" gives "x",
     * "a, a" gives no duplicate, and "a," splits to [a] and gives null.
     */
    private String getDuplicatedName() {
        String expressinon = expField.getText().trim();
        if (expressinon.length() == 0) {
            return null;
        }
        if (expressinon.indexOf(',') == -1) {
            return null;
        }
        String[] names = expressinon.split(",");
        if (names.length <= 1) {
            return null;
        }
        HashSet<String> duplicatedNames = new HashSet<String>();
        getDuplicatedNameSet(names, duplicatedNames);
        String result = "";
        if (!duplicatedNames.isEmpty()) {
            Iterator<String> itr = duplicatedNames.iterator();
            while (itr.hasNext()) {
                if (result.length() > 0) {
                    result += ", ";
                }
                result += itr.next();
            }
        }
        return result;
    }

    /**
     * Compares each name with every other position; the set keeps each repeated name once. A
     * repeated empty name, as in "a,,,b", adds only "", so the joined result is "" and the caller
     * sees no duplicate.
     */
    private void getDuplicatedNameSet(String[] names,
            HashSet<String> duplicatedNames) {
        for (int i = 0; i < names.length; i++) {
            String s = names[i];
            for (int j = 0; j < names.length; j++) {
                if (i == j) {
                    continue;
                }
                if (s.equals(names[j])) {
                    duplicatedNames.add(s);
                    break;
                }
            }
        }
    }
}
