/*
 * Edits a no-op action, whose only editable data are its name and description, in a modal dialog
 * with one Details tab plus the shared error-handling tab. show builds the UI, loads the values,
 * sets field states by edit mode and opens the dialog; unlike the other editors it checks no
 * prerequisite. OK validates and applies error handling along with the name and description, then
 * closes the dialog.
 */
package com.belnonex.iflow.gui.actioneditor;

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
 *  This is the class for the editing Noop Actions
 ********************************************************************************/

public class NoopActionEditor extends GraphicalActionEditorImpl {

    public NoopActionEditor() {
        super();
        setDefaultNamePrefix(msgCat.getMsg("NoopActionEditor_Noop_Prefix")); //$NON-NLS-1$
    }

    @Override
    public void show() {
        // buildUI runs outside the try, so a failure while loading values is reported as error
        // 19508 but the dialog still opens with whatever text was set.
        buildUI();
        try {
            populateValues();
        } catch (Exception e) {
            WindowUtil.errDlg(new ModelException(19508, e));
        }
        enableControls();
        showDialog();
    }

    private void populateValues() throws Exception {
        txtName.setText(action.getActionName());
        txtDescription.setText(action.getActionDescription());
    }

    private void updateAction() {
        action.setActionName(txtName.getText());
        action.setActionDescription(txtDescription.getText());
    }

    /**
     * @see com.belnonex.iflow.gui.actioneditor.GraphicalActionEditorImpl#processActionEvent(java.awt.event.ActionEvent)
     */
    @Override
    protected void processActionEvent(ActionEvent e) {
        Object source = e.getSource();
        // An empty name has already been replaced by the prefix plus the current milliseconds in
        // actionPerformed before this branch runs.
        if (source == btnOk) {

            // A rejected error-handling input keeps the dialog open and leaves the action
            // untouched.
            if (!validateErrorHandling())
                return;
            updateAction();
            // Error-handling settings are applied after the name and description, and the dialog
            // is closed last.
            applyErrorHandling();
            disposeDialog();

        } else if (source == btnCancel) {
            disposeDialog();
        } else if (source == btnHelp) {
            GVApplet applet = (GVApplet) AppletList.getApplet("GPUI"); //$NON-NLS-1$
            // Help is shown only when the "GPUI" applet is found; otherwise the click is ignored.
            if (applet != null)
                applet.showHelpSection("NoopActionEditor.html"); //$NON-NLS-1$
        }
    }

    private void enableControls() {
        txtName.setEnabled(inEditMode);
        txtDescription.setEnabled(inEditMode);
        // In view mode OK is disabled, so no changes can be written back; Cancel still closes the
        // dialog.
        btnOk.setEnabled(inEditMode);
        // Keep the text of disabled fields readable
        txtName.setDisabledTextColor(Color.black);
        txtDescription.setDisabledTextColor(Color.black);
    }

    /**
     * create all UI components, add to dialog, add listeners
     * 
     */
    private void buildUI() {
        createDialog(msgCat.getMsg("NoopActionEditor_Title"), 525, 400); //$NON-NLS-1$
        JPanel mainP = new JPanel(new GridBagLayout());
        // addTab places this panel ahead of the error-handling tab, making it the first tab that
        // showDialog selects.
        addTab(mainP);

        // Populating the Grid
        lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text")); //$NON-NLS-1$
        mainP.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
        mainP.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
        JScrollPane scrollPane = new JScrollPane();

        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text")); //$NON-NLS-1$
        mainP.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));

        mainP.add(scrollPane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));

        // The description area is shown through the scroll pane rather than being added to the
        // grid directly.
        scrollPane.getViewport().setView(txtDescription);
    }

}
