/*
 * Edits a make-choice action in a modal dialog built on GraphicalActionEditorImpl. show checks a
 * timer prerequisite, then builds the UI, fills it from the action, enables fields by edit mode
 * and opens the dialog; any exception on that path becomes error dialog 19508. Button clicks reach
 * processActionEvent. There OK validates the choice field and error handling, writes the name,
 * description and a three-tag argument string back to the action, and closes the dialog. The
 * choice is written as the first tag of that string and read back from the first parsed argument,
 * so updateAction and populateValues must keep the same layout.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.wfadapter.DocRepository;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/********************************************************************************
 *  This is the class for editing Make Choice actions
 ********************************************************************************/

public class MakeChoiceAction extends GraphicalActionEditorImpl {
    /**
     * Created in buildUI; its text names the choice field in the error messages raised by
     * handleOk.
     */
    private JLabel lblProcName;

    /**
     * Expression field for the choice; its expression becomes the first argument tag on save, and
     * its text is set from the first parsed argument on load.
     */
    private ActionEditorField txtProcName;

    public MakeChoiceAction() {
        super();
        // actionPerformed uses this prefix plus the current time in milliseconds when OK is
        // pressed with an empty name.
        setDefaultNamePrefix(msgCat.getMsg("makeChoice_")); //$NON-NLS-1$
    }

    @Override
    public void show() {
        try {
            // When the timer prerequisite fails, an error dialog titled with the action's display
            // name is shown and no dialog is built.
            if (!isPrerequisiteSatisfied(msgCat.getMsg(getActionDisplayName()))) {
                return;
            }
            buildUI();
            populateValues();
            enableControls();
            showDialog();
        } catch (Exception e) {
            WindowUtil.errDlg(new ModelException(19508, e));
        }
    }

    private boolean isPrerequisiteSatisfied(String title) {
        Prerequisite prerequisite = Prerequisite.getTimerPrerequisite(activity, action);
        if (!prerequisite.isSatisfied()) {
            prerequisite.showErrorDialog(title);
            return false;
        }
        return true;
    }

    private void populateValues() throws Exception {
        txtName.setText(action.getActionName());
        txtDescription.setText(action.getActionDescription());
        // For a brand-new action the argument string is not parsed, so the choice field stays
        // empty.
        if (brandNewAction)
            return;
        // Only the first parsed argument is shown; the "-1" and "sec" tags written by updateAction
        // are not loaded back.
        String parmsList[] = Utils.getParametersList(action.getArgumentsUDANames());
        txtProcName.setText(parmsList[0]);
    }

    private void updateAction() {
        String name = txtName.getText();
        action.setActionName(name);
        action.setActionDescription(txtDescription.getText());

        // Argument layout: the choice expression, then the fixed values "-1" and "sec", each
        // wrapped by Utils.makeETags; the choice must stay first to match populateValues.
        StringBuffer args = new StringBuffer();
        args.append(Utils.makeETags(txtProcName.getExpression(), false));
        args.append(Utils.makeETags("-1", false));
        args.append(Utils.makeETags("sec", false));
        action.setArgumentsUDANames(args.toString());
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

    /**
     * The action name needs no check here, because actionPerformed has already filled an empty
     * name with a default.
     */
    private void handleOk() {
        // A blank or whitespace-only choice raises error 21101 naming the field, returns focus to
        // it and leaves the dialog open.
        if (txtProcName.getText().trim().length() == 0) {
            ModelException mex = new ModelException(21101);
            mex.setParam(0, lblProcName.getText());
            WindowUtil.errDlg(23002, mex);
            txtProcName.requestFocus();
            return;
        }

        String userProcText = txtProcName.getText();
        // Only in mode "C" is the text limited to 64 characters: for example, a 70-character entry
        // gets error 18040 with the label, the text and 64. It is cut to its first 64 characters,
        // quoted by JSConversions.quote4JS and put back, and the user must press OK again.
        if (txtProcName.getMode().equals("C")
            && userProcText.length() > 64) {
            ModelException mex = new ModelException(18040);
            mex.setParam(0, lblProcName.getText());
            mex.setParam(1, userProcText);
            mex.setParam(2, Integer.toString(64));
            WindowUtil.errDlg(23002, mex);
            String truncatedText = userProcText.substring(0, 64);
            try {
                txtProcName.setText(JSConversions.quote4JS(truncatedText));
                txtProcName.requestFocus();
            } catch (Exception jsx) {
                // A quoting failure is only logged; the method still returns without updating the
                // action.
                Log.println(0,
                                ("MakeChoiceAction.handleOk(): " + jsx)); //$NON-NLS-1$
            }
            return;
        }
        // Stops with the dialog open when the error-handling tab rejects its input; in view mode
        // or without that tab this check passes.
        if (!validateErrorHandling())
            return;
        // The action's own fields are updated first, then the error-handling settings are applied
        // to the same action, and only then is the dialog closed.
        updateAction();
        applyErrorHandling();
        disposeDialog();
    }

    private void handleHelp() {
        GVApplet applet = (GVApplet) AppletList.getApplet("GPUI"); //$NON-NLS-1$
        // Without the "GPUI" applet, Help does nothing.
        if (applet == null)
            return;
        applet.showHelpSection("MakeChoiceAction.html"); //$NON-NLS-1$
    }

    private void enableControls() {
        txtName.setEnabled(inEditMode);
        txtDescription.setEnabled(inEditMode);
        txtProcName.setEnabled(inEditMode);
        // Keep the text of disabled fields readable
        txtName.setDisabledTextColor(Color.black);
        txtDescription.setDisabledTextColor(Color.black);
        txtProcName.setDisabledTextColor(Color.black);
        // Outside edit mode OK is disabled, so nothing is written back to the action; Cancel still
        // closes the dialog.
        btnOk.setEnabled(inEditMode);
    }

    /**
     * create all UI components, add to dialog, add listeners
     * 
     */
    private void buildUI() {
        // createDialog must run first, because it creates the tabbed pane and buttons that addTab,
        // enableControls and showDialog use.
        createDialog(msgCat.getMsg("dialog.actionEditor.makeChoiceAction.title"), 545, 450); //$NON-NLS-1$
        JPanel mainP = new JPanel();
        mainP.setLayout(new GridBagLayout());
        // addTab inserts this panel before the error-handling tab, so it is tab 0, the tab
        // showDialog selects.
        addTab(mainP);
        lblProcName = new JLabel();
        txtProcName = new MakeChoiceActionEditorField(wfs, plan, docRepos);
        JScrollPane scrollP = new JScrollPane();
        mainP.setLayout(new GridBagLayout());

        lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text")); //$NON-NLS-1$
        // getFixedFillingConstraints( compx(col), comp_y(row) )
        mainP.add(lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0));
        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text")); //$NON-NLS-1$
        mainP.add(lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1));

        lblProcName.setText(msgCat.getMsg("label.actionEditor.makeChoiceAction.choice.text")); //$NON-NLS-1$
        // Row 2 of the grid is left empty; the choice sits on row 3, below the description.
        mainP.add(lblProcName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 3));

        mainP.add(txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0));
        mainP.add(txtProcName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 3));
        // The description wraps at word boundaries, so only vertical scrolling is needed.
        scrollP.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollP.setViewportView(txtDescription);

        mainP.add(scrollP, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1));
    }

    // ActionEditorField that does not prefer numeric expressions
    private static class MakeChoiceActionEditorField extends ActionEditorField {
        /**
         * Unique Identifier used during Serialization
         */
        private static final long serialVersionUID = 1L;

        public MakeChoiceActionEditorField(WFSession wfs, Plan plan, DocRepository docRepos) {
            super(wfs, plan, docRepos);
        }

        @Override
        protected boolean isNumericExpressionPreferred() {
            // This subclass changes only this hook, returning false; everything else is inherited
            // from ActionEditorField.
            return false;
        }
    }
}
