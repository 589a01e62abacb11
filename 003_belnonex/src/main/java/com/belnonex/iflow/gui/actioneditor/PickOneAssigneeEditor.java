/*
 * Edits a pick-one-assignee action in a modal dialog that holds the name and description plus the
 * shared error-handling tab. show first checks a role prerequisite, then builds the UI, loads
 * values, sets field states by edit mode and opens the dialog; any exception on that path is shown
 * as error 19508. On OK the name, description and a fixed argument string are written to the
 * action, error-handling settings are applied, and the dialog closes. The action's display name is
 * looked up once and serves as both the prerequisite error title and the dialog title.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.ModelException;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/********************************************************************************
 *  This is the class for editing Pick One Assignee actions
 ********************************************************************************/

public class PickOneAssigneeEditor extends GraphicalActionEditorImpl {

    public PickOneAssigneeEditor() {
        super();
        // actionPerformed uses this prefix plus the current milliseconds when OK is pressed with
        // an empty name.
        setDefaultNamePrefix(msgCat.getMsg("pick_one_assignee_")); //$NON-NLS-1$
    }

    @Override
    public void show() {
        try {
            String actionDisplayName = msgCat.getMsg(getActionDisplayName());
            // If the role prerequisite fails, its error dialog is shown and no UI is built.
            if (!isPrerequisiteSatisfied(actionDisplayName)) {
                return;
            }
            buildUI(actionDisplayName);
            populateValues();
            enableControls();
            showDialog();
        } catch (Exception e) {
            WindowUtil.errDlg(new ModelException(19508, e));
        }
    }

    private boolean isPrerequisiteSatisfied(String title) {
        Prerequisite prerequisite = Prerequisite.getRolePrerequisite(activity, action);
        if (!prerequisite.isSatisfied()) {
            prerequisite.showErrorDialog(title);
            return false;
        }
        return true;
    }

    private void buildUI(String actionDisplayName) {
        // createDialog must come before addTab and enableControls, which use the tabbed pane and
        // OK button it creates.
        createDialog(actionDisplayName, 520, 460);
        JPanel mainP = new JPanel();
        JScrollPane scrollP = new JScrollPane();
        mainP.setLayout(new GridBagLayout());
        // Inserted ahead of the error-handling tab, so this is tab 0, the tab showDialog selects.
        addTab(mainP);
        lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text")); //$NON-NLS-1$
        mainP.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
        mainP.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text")); //$NON-NLS-1$
        mainP.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));

        mainP.add(scrollP, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
        scrollP.setViewportView(txtDescription);
    }

    private void populateValues() {
        txtName.setText(action.getActionName());
        txtDescription.setText(action.getActionDescription());
    }

    private void enableControls() {
        txtName.setEnabled(inEditMode); // editable only in edit mode
        txtDescription.setEnabled(inEditMode); // editable only in edit mode

        // Keep the text of disabled fields readable
        txtName.setDisabledTextColor(Color.black);
        txtDescription.setDisabledTextColor(Color.black);

        // With OK disabled outside edit mode, the dialog can only be viewed and closed with
        // Cancel.
        btnOk.setEnabled(inEditMode);
    }

    /**
     * @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditorImpl#processActionEvent(java.awt.event.ActionEvent)
     */
    @Override
    protected void processActionEvent(ActionEvent e) {
        Object source = e.getSource();
        if (source == btnOk) {
            handleOk();
        } else if (source == btnCancel) {
            disposeDialog();
        } else if (source == btnHelp) {
            handleHelp();
        }
    }

    private void handleOk() {
        // A rejected error-handling input keeps the dialog open and leaves the action untouched.
        if (!validateErrorHandling())
            return;
        updateAction();
        // The name, description and arguments are set before the error-handling settings are
        // applied, and the dialog closes only after both.
        applyErrorHandling();
        disposeDialog();
    }

    private void updateAction() {
        action.setActionName(txtName.getText());
        action.setActionDescription(txtDescription.getText());
        // The arguments are always set to the single tag "sec"; the dialog has no field for them.
        action.setArgumentsUDANames(Utils.makeETags("sec", false)); //$NON-NLS-1$
    }

    private void handleHelp() {
        GVApplet applet = (GVApplet) AppletList.getApplet("GPUI"); //$NON-NLS-1$
        // Help opens only when the "GPUI" applet is present; otherwise the click does nothing.
        if (applet != null)
            applet.showHelpSection("PickOneAssignee.html"); //$NON-NLS-1$
    }

}
