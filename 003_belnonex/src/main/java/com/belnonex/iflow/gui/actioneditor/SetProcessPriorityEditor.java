/*
 * Edits a set-process-priority action in a modal dialog. show builds the fields, copies the
 * action's name, description and first stored argument into them, and enables them only in edit
 * mode. On OK, processActionEvent checks the priority, validates error handling, writes the fields
 * back through updateAction, applies error handling and closes. The argument list always holds the
 * priority expression followed by the literal "sec". buildUI must run before populateValues,
 * because txtProcPrty does not exist until buildUI creates it.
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Action Editor for set process priority.
 * 
 */

public class SetProcessPriorityEditor extends GraphicalActionEditorImpl
{
    /**
     * Its text is reused as the field name in the blank-priority error dialog, so it must be set
     * by buildUI before OK can be pressed.
     */
    private JLabel lblProcPrty;
    /**
     * Created in buildUI from wfs, plan and docRepos; it is null before that.
     */
    private ActionEditorField txtProcPrty;
    
    public SetProcessPriorityEditor() {
        setDefaultNamePrefix(msgCat.getMsg("set_proc_pri_"));
    }

    /** Builds UI elements and sets values into controls on UI. Finally shows the UI.*/
    public void show()
    {       
        // Must come first: populateValues and enableControls write into controls created here.
        buildUI();
        try {
            populateValues();
        } catch (Exception e) {
            // A failure while reading the stored arguments is reported, but the dialog still opens
            // with whatever was filled in before the failure.
            WindowUtil.errDlg(new ModelException(19508,e));
        }

        enableControls();
        showDialog();
    }
    
    /** Sets the values on the UI  
     * @throws Exception 
     * */
    private void populateValues() throws Exception {
    	txtName.setText(action.getActionName());
        txtDescription.setText(action.getActionDescription());

    	// skip the rest if brand-new action
        if (brandNewAction) {
            // A new action has no stored argument list yet, so the priority field stays empty.
            return;
        }

        // Process Priority
        String[] parms = Utils.getParametersList(action.getArgumentsUDANames());
        // The first parsed argument is the priority; an empty list throws here, and show reports
        // that through its error dialog.
        txtProcPrty.setText(parms[0].trim());
    }      
   
    /** Writes the values from the UI back into the action */
    private void updateAction() {
    	setJavaActionName(txtName.getText());
    	action.setActionDescription(txtDescription.getText());
    	
    	StringBuffer argsList = new StringBuffer();
    	// The priority expression is written unquoted (false), unlike the UDA name in
    	// SetUdaEditor, which is quoted.
    	argsList.append(Utils.makeETags(txtProcPrty.getExpression(), false));
    	// "sec" is always stored as the second argument after the priority.
    	argsList.append(Utils.makeETags("sec", false));
    	// Replaces the whole stored argument string, so nothing from an earlier argument list
    	// survives.
    	action.setArgumentsUDANames(argsList.toString());
    }    
    
    /** Processes OK, Cancel and Help buttons */    
    protected void processActionEvent(ActionEvent ae)
    {
        Object obj = ae.getSource();
        // Checks run in order; each failure shows a dialog and returns, leaving the dialog open
        // and the action unchanged.
        if (obj == btnOk) {
            Object[] args = null;

            // validate the User input value
            if(StringUtils.isBlank(txtProcPrty.getText()))
            {
                ModelException ex = new ModelException(21101);
                ex.setParam(0, lblProcPrty.getText());
                WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
                txtProcPrty.requestFocus();
                return;
            }

            // The numeric check applies only when the field's mode is "C"; in any other mode the
            // text is accepted as it is, e.g. "5" passes in mode "C" while "-1" and "abc" are
            // rejected.
            if(txtProcPrty.getMode().equals("C") && !checkForValiedProcessPriority(txtProcPrty.getText().trim()))
            {
                ModelException ex = new ModelException(21103);
                ex.setParam(0, txtProcPrty.getText());
                WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
                // Selecting the bad value lets the user overwrite it directly after the error.
                txtProcPrty.selectAll();
                txtProcPrty.requestFocus();
                return;              
            }
                
            //Validate Error Handling info
            boolean valid = validateErrorHandling();
            if (!valid) {
                return;
            }
            
            // update action
            updateAction();
            
            //apply Error Handling
            applyErrorHandling();
                
            // Reached only after both field checks and the error-handling check have passed.
            disposeDialog(); 
        }
        else if (obj == btnCancel)
            disposeDialog();
        else if (obj == btnHelp)
        {
            // If no applet is registered under "GPUI", the Help button does nothing.
            GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
            if (gvApplet != null)
                gvApplet.showHelpSection("SetProcssPriorityActionEditor.html");
        }
    }

    
     /** Enables or disables specified components */
    private void enableControls() {
        // In read-only mode every field and OK are disabled; black disabled text keeps the stored
        // values readable.
        txtName.setEnabled(inEditMode);
        txtDescription.setEnabled(inEditMode);
        txtProcPrty.setEnabled(inEditMode);
        txtName.setDisabledTextColor(Color.black);
        txtDescription.setDisabledTextColor(Color.black);  
        txtProcPrty.setDisabledTextColor(Color.black);
        btnOk.setEnabled(inEditMode);
    }
     
    /** Method that checks whether the Process Priority is valid or not 
     * @param procPrio 
     *          String containing the process Priority given by user.
     * @return
     *          true if it is a non-negative integer, false otherwise.
     */
    private boolean checkForValiedProcessPriority(String procPrio)
    {
        try
        {
            // parseInt accepts a leading sign, so "+3" is valid and "0" is valid; "2147483648"
            // exceeds int range and throws, giving false. The caller trims first, so " 7 " passes
            // as 7.
            int procPrty = Integer.parseInt(procPrio);
            
            if(procPrty < 0)
                return false;
        }
        catch(NumberFormatException ex)
        {
            return false;
        }
        
        return true;
    }
    /**
     * Lays out a grid with labels in column 0 and editors in column 1: name in row 0, description
     * in row 1, priority in row 2.
     */
    private void buildUI()
    {
        // Create the dialog
        createDialog(msgCat.getMsg("dialog.actionEditor.setProcessPriority.title"),  535, 450);
        JPanel assignPanel = new JPanel();
        lblProcPrty = new JLabel();
        txtProcPrty = new ActionEditorField(wfs, plan, docRepos);
        JScrollPane descSpane = new JScrollPane();
        // Layout the dialog  
        assignPanel.setLayout(new GridBagLayout());  
        addTab(assignPanel);
        // Name 
        lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text")); 
        assignPanel.add( lblName, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 0) ); 

        assignPanel.add( txtName, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 0) );
        
        // Description
        lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
        assignPanel.add( lblDescription, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 1) );
        descSpane.setViewportView(txtDescription);
        // Only the description row fills both ways, so extra dialog space goes to the notes area.
        assignPanel.add( descSpane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1) );

        // Process Priority
        lblProcPrty.setText(msgCat.getMsg("label.actionEditor.setProcessPriority.processPrio.text"));
        assignPanel.add( lblProcPrty, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2) );
        assignPanel.add( txtProcPrty, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2) );
    }
}
