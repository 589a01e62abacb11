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

/**
 * This is the UI class for the set activity priority action
 *
 */
public class SetActivityPriorityEditor extends GraphicalActionEditorImpl {
  
  private JLabel lblActPrty;
  private ActionEditorField txtActPrty;
  
  /**
   * Creates new form SetActivityPriorityEditor
   */
  public SetActivityPriorityEditor() {
    setDefaultNamePrefix(msgCat.getMsg("set_act_pri_"));
  }
  
  /**
   * Builds and shows the editor dialog.
   */
  @Override
  public void show() {
    // The prologue prerequisite is checked before any UI is built; if it fails, only its error
    // dialog appears. buildUI must run before populateValues and enableControls because txtActPrty
    // is created there.
    try {
      String dialogTitle = msgCat
          .getMsg(getActionDisplayName());
      if (!isPrerequisiteSatisfied(dialogTitle))
        return;
      buildUI(dialogTitle);
      populateValues();
      enableControls();
      showDialog();
    } catch (Exception ex) {
      WindowUtil.errDlg(new ModelException(19508, ex));
    }
  }
  
  /**
   * Checks if the prerequisite ( activity-prologue ) is satisfied and if not,
   * creates the appropriate error dialog and returns false to the caller.
   * 
   * @return true if the prerequisite is satisfied
   */
  private boolean isPrerequisiteSatisfied(String prerequisiteName){
    Prerequisite activityProloguePrerequisite = Prerequisite.getProloguePrerequisite(activity, action);
    if (!activityProloguePrerequisite.isSatisfied()){
      activityProloguePrerequisite.showErrorDialog(prerequisiteName);
      return false;
    } else{
      return true;
    }
  }
  
  /**
   * Populates values
   * @throws Exception
   */
  private void populateValues() throws Exception {
    // Load Action Name and Description
    txtName.setText(action.getActionName());
    txtDescription.setText(action.getActionDescription());
    
    // A new action leaves the priority field empty; only existing actions reload it.
    if (!brandNewAction) {
      // This method valids for Edit Mode only
      String argelemName = null;
      String[] actPrtyParam = null;
      // Retrieve parameters
      argelemName = action.getArgumentsUDANames();
      // Get the parameter from the arrfield attributes : it will be a single parameter
      actPrtyParam = Utils.getParametersList(argelemName);
      // The priority is the first stored parameter, followed by "sec" as written by updateAction.
      if (actPrtyParam.length > 0) {
        // Take the one and only relevant output parameter
        txtActPrty.setText(actPrtyParam[0].trim());
      }
    }
  }
  
  /**
   * Updates the parameters:
   * <ul>
   * <li>Action parameter for storing setactivitypriority via UI components</li>
   * </ul>
   */
  private void updateAction() {
    // Update Name and Description
    setJavaActionName(txtName.getText());
    action.setActionDescription(txtDescription.getText());
    
    // The order must stay priority expression first, then "sec", because populateValues reads
    // index 0 as the priority.
    StringBuffer argelembuff = new StringBuffer();
    // Get current value for ArgElement Name
    argelembuff.append(Utils.makeETags(txtActPrty.getExpression(), false));
    // Last parameter is "sec"
    argelembuff.append(Utils.makeETags("sec", false));

    // Set Action parameter
    action.setArgumentsUDANames(argelembuff.toString());
  }
  
  /**
   * UI event handler
   * 
   * @param e
   *          ActionEvent
   */
  @Override
  protected void processActionEvent(ActionEvent e) {
    Object src = e.getSource();
    if (src == btnOk) {
      Object parameters = null;
      // A blank priority is rejected with error 21101 naming the field label, and focus returns to
      // the field.
      if (txtActPrty.getText().trim().length() == 0) {
        ModelException ex = new ModelException(21101);
        ex.setParam(0, lblActPrty.getText());
        WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
        txtActPrty.requestFocus();
        return;
      }
      
      //  check if old style and valid activity priority is set(Data Type Signed Integer, value >=-1)
      if(txtActPrty.getMode().equals("C")){
        if (!checkForValidActivityPriority(txtActPrty.getText().trim())) {
          ModelException ex = new ModelException(30601);
          ex.setParam(0, txtActPrty.getText());
          WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
          txtActPrty.selectAll();
          txtActPrty.requestFocus();
          return;
        }
      }
      
      if (!validateErrorHandling()) {
        return;
      }
      // The action is updated only after every check passes, and error handling is applied
      // afterwards.
      updateAction();
      applyErrorHandling();
      disposeDialog();
    } else if (src == btnCancel) {
      disposeDialog();
    } else if (src == btnHelp) {
      GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
      if (gvApplet != null) {
        gvApplet.showHelpSection("SetActivityPriorityJavaAction.html");
      }
    }
  }
  
  /**
   * Enables and disables controls
   */
  private void enableControls() {
    txtName.setEnabled(inEditMode);
    txtDescription.setEnabled(inEditMode);
    txtActPrty.setEnabled(inEditMode);
    
    txtName.setDisabledTextColor(Color.black);
    txtDescription.setDisabledTextColor(Color.black);
    txtActPrty.setDisabledTextColor(Color.black);
    btnOk.setEnabled(inEditMode);
  }
  
  /**
   * Valid activity priority if it is with datatype signed integer(-1,0,1,200..)
   * @param actPrty
   * @return true if the value is an integer not below -1
   */
  private boolean checkForValidActivityPriority(String actPrty) {

    try {
      Integer actPrtyVal= new Integer(actPrty);
      if (actPrtyVal < -1) {
        return false;
      }
      
    } catch (Exception e) {
      return false;
    }

    return true;
  }
  
  
  private void buildUI(String dialogTitle) {
    
    createDialog(dialogTitle, 545, 350);
    
    JPanel pnlMain = new JPanel();
    lblActPrty = new JLabel();
    // A new field is created on every buildUI call, so it is null until the UI has been built.
    txtActPrty = new ActionEditorField(wfs, plan, docRepos);
    JScrollPane scpDescription = new JScrollPane();
    
    //<editor-fold defaultstate="collapsed" desc="  Tab pnlMain ">
    pnlMain.setLayout(new GridBagLayout());
    addTab(pnlMain);
    
    lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
    pnlMain.add(lblName, ConstraintsGenerator.getInstance()
        .getFixedFillingConstraints(0, 0));
    pnlMain.add(txtName, ConstraintsGenerator.getInstance()
        .getHorizontalFillingConstraints(1, 0));
    lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
    pnlMain.add(lblDescription, ConstraintsGenerator.getInstance()
        .getFixedFillingConstraints(0, 1));
    pnlMain.add(scpDescription, ConstraintsGenerator.getInstance()
        .getBothFillingSpaceConstraints(1, 1));
    scpDescription.setViewportView(txtDescription);
    lblActPrty.setText(msgCat.getMsg("label.actionEditor.setActivityPriority.activityPrio.text"));
    pnlMain.add(lblActPrty, ConstraintsGenerator.getInstance()
        .getFixedFillingConstraints(0, 2));
    pnlMain.add(txtActPrty, ConstraintsGenerator.getInstance()
        .getHorizontalFillingConstraints(1, 2));
    //</editor-fold>
  }
}
