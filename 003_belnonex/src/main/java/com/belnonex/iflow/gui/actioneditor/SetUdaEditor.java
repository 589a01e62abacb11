/*
 * Edits an action that stores a result into one chosen UDA. show first checks a prerequisite for
 * getActivityActor actions, then builds the dialog, fills the combo box with the plan's UDA names,
 * and selects the stored one. The action's method name steers the prerequisite, OK-time type
 * validation, help page and default name. On OK, the chosen name is written quoted as the first
 * argument and "sec" as the second. The UDA source is WindowUtil's setting data item info when
 * present and the plan otherwise, and both the listing and the type lookup use that same
 * preference.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.SettingDataItemInfo;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Action Editor for set uda action.
 * 
 *
 */

public class SetUdaEditor extends GraphicalActionEditorImpl
{
    /**
     * Matched with startsWith, so method names that carry an argument list such as
     * "getProcessInitiator(...)" still match.
     */
    private final static String GET_PROCESS_INITIATOR = "getProcessInitiator";
    private final static String GET_ACTIVITY_ACTOR = "getActivityActor";
    
	private JLabel lblTarget;
	/**
	 * Items are plain UDA name strings from getUDAList, which lets updateAction and
	 * isStringTypeUdaSelected cast the selected item to String.
	 */
	private JComboBox cbxTarget;
	
	public SetUdaEditor() {
		setDefaultNamePrefix(msgCat.getMsg("set_uda_"));
	}
	
	/** Builds UI elements and sets values into controls on UI. Finally shows the UI.*/
	public void show()
	{
	    try {
	        // The localized display name is used both in the dialog title and in the prerequisite
	        // error message.
	        String actionDisplayName = msgCat.getMsg(getActionDisplayName(this.getClass().getName()));
	        
            // When the prerequisite fails, its own error dialog has already been shown and no
            // editor dialog is built.
            if (isPrerequisiteSatisfied(actionDisplayName)) {
                buildUI(createDialogTitle(actionDisplayName));

                // Inside the try, so a failure while populating skips enableControls and
                // showDialog; the editor does not open in that case.
                populateValues();
                enableControls();
                showDialog();
            }
        } catch (Exception e) {
            WindowUtil.errDlg(new ModelException(19508,e));
        }
	}

    private boolean isPrerequisiteSatisfied(String actionDisplayName) {
        String methodName = action.getMethodName();
        // Method names that do not start with getActivityActor pass without any check.
        if (!methodName.startsWith(GET_ACTIVITY_ACTOR)) {
            // Only getActivityActor has a prerequisite.
            return true;
        }
        
        // The prerequisite is derived from the current activity and action; an unsatisfied one
        // shows its own error dialog, named after the action.
        Prerequisite prerequisite = Prerequisite.getEpiloguePrerequisite(activity, action);
        if (!prerequisite.isSatisfied()) {
            prerequisite.showErrorDialog(actionDisplayName);
            return false;
        }
        return true;
    }
	
	/** Sets the values on the UI  
	 * @throws Exception 
	 * */
	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());

		// A new action has no stored arguments, so the combo keeps its default selection.
		if (brandNewAction) {
		    return;
		}
		
		String []parms = Utils.getParametersList(action.getArgumentsUDANames());
		String uda = "";
		if (parms.length>0) {
			// Get UDA name
			uda =  parms[0].trim();
			// updateAction wrote the name quoted, so it is unquoted here before being matched
			// against the combo's item strings.
			uda = JSConversions.unquote4JS(uda);
			
			cbxTarget.setSelectedItem(uda);
		}
	}	   
	
	/** Writes the values from the UI back into the action */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		
		StringBuffer argsList = new StringBuffer();
		// true quotes the UDA name; populateValues reverses this with unquote4JS.
		argsList.append(Utils.makeETags((String)cbxTarget.getSelectedItem(), true));
		argsList.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(argsList.toString());
	}	
	
    @Override
    protected void setDefaultName() {
        // The default name comes from the method name rather than from the class prefix; a null or
        // empty name falls back to the superclass behavior.
        String methodName = action.getMethodName();
        if (methodName == null || methodName.length() == 0) {
            super.setDefaultName();
            return;
        }
        
        int indexOfOpenBracket = methodName.indexOf('(');
        // A name without '(' also falls back, because the key is built from the part before the
        // bracket.
        if (indexOfOpenBracket == -1) {
            super.setDefaultName();
            return;
        }
        
        String methodNameWithoutArgs = methodName.substring(0, indexOfOpenBracket);
        
        // For "getActivityActor(x)", the key "getActivityActor_" is looked up in the catalog and
        // the current time in milliseconds is appended to it.
        String defaultActionName = msgCat.getMsg(methodNameWithoutArgs
                + "_") + System.currentTimeMillis();
        
        txtName.setText(defaultActionName);
    }
	
	/** Processes OK, Cancel and Help buttons */	
	protected void processActionEvent(ActionEvent ae)
	{
		Object obj = ae.getSource();
		if (obj == btnOk) {
		    // Selection and type checks come before the error-handling check; any failure leaves
		    // the dialog open and the action unchanged.
		    if (!validateComboBox()) {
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
				
			disposeDialog(); 
		}
		else if (obj == btnCancel)
			disposeDialog();
		else if (obj == btnHelp)
		{
		    handleHelp();
		}
	}
	
	private boolean validateComboBox() {
        // -1 means nothing is selected, e.g. when the plan offered no UDAs.
        if (cbxTarget.getSelectedIndex() == -1) {
            showEmptyFieldCaution();
            cbxTarget.requestFocus();
            return false;
        }
        
        String methodName = action.getMethodName();
        // Both getActivityActor and getProcessInitiator results need a STRING UDA; other method
        // names skip the type check.
        if (isStringValueRequiredFor(methodName) && !isStringTypeUdaSelected()) {
            showInvalidTypeUdaSelectedCaution();
            cbxTarget.requestFocus();
            return false;
        }
        return true;
    }

	
    private boolean isStringValueRequiredFor(String methodName) {
        return methodName.startsWith(GET_ACTIVITY_ACTOR) ||  methodName.startsWith(GET_PROCESS_INITIATOR);
    }

    
    private boolean isStringTypeUdaSelected() {
        // getUDAType answers "STRING" when there is no plan, the name is unknown or the lookup
        // throws, so those cases pass this check; an unknown name also raises its own dialog
        // first.
        return getUDAType((String)cbxTarget.getSelectedItem()).equals("STRING");
    }

    
    private void showEmptyFieldCaution() {
        ModelException ex = new ModelException(21101);
        // The label text names the empty field in the message.
        ex.setParam(0, lblTarget.getText());
        WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
    }
    
    
    private void showInvalidTypeUdaSelectedCaution() {
        ModelException ex = new ModelException(21105);
        // The required type is passed as the message parameter.
        ex.setParam(0, "STRING");
        WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
    }


    protected void handleHelp() {
        GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
        if (gvApplet == null) {
            return;
        }
        
        String methodName = action.getMethodName();
        // Method names matching neither prefix show no help page.
        if (methodName.startsWith(GET_ACTIVITY_ACTOR)) {
            gvApplet.showHelpSection("GetPerformer.html");                      
        } else if (methodName.startsWith(GET_PROCESS_INITIATOR)) {
            gvApplet.showHelpSection("GetProcessInitiator.html");
        }
    }

     /** Enables or disables specified components */
	private void enableControls() {
        txtName.setEnabled(inEditMode);
        txtDescription.setEnabled(inEditMode);
        // The combo box gets no disabled text color, unlike the two text fields.
        cbxTarget.setEnabled(inEditMode);
        txtName.setDisabledTextColor(Color.black);
        txtDescription.setDisabledTextColor(Color.black);  
        btnOk.setEnabled(inEditMode);
	}
	
    /** Method that gets the List of UDA names.
     * @return the UDA names, empty if none are available
     * 
     */
    private String[] getUDAList() {
		// Stays empty when there is no plan, the refs are null or the lookup throws; otherwise the
		// names keep the order of the refs, so three refs give three names.
		String[] udaList = new String[0];  
		Hashtable udaTable = new Hashtable( ); 

		try {
			DataItemRef[] udas;
			if ( plan != null ) {
				// Setting data item info, when present, takes priority over the plan's own data
				// items.
				if ( WindowUtil.getSettingDataItemInfo( ) == null ) {
					udas = plan.getDataItemRefs( );
				} else {
					udas = WindowUtil.getSettingDataItemInfo().getDataItemRefs();
				}
				
				if ( udas != null ) {
					udaList = new String[udas.length];  
					for ( int i=0; i<udas.length; i++ ) {
						udaList[i] = udas[i].getName();  
						udaTable.put( udas[i].getName(), udas[i].getType() ); 
					}
				}
			}
		} catch ( Exception ex ) {
			// Failures are only logged, so the dialog still opens with an empty combo box.
			Log.println(0,  "No UDAs will be populated."); 
		}
		
		return udaList;
	}
	
     /** Method that gets the UDA type of the particular UDA.
     * @return the type, "STRING" if it cannot be determined
     * 
     */
    private String getUDAType(String uda) {
    	// Without a plan the type cannot be looked up, so "STRING" is assumed.
    	if (plan == null) return "STRING";
    	
    	try {
	    	DataItemRef udaRef = getDataItemRef(uda);
	    	if (udaRef == null) {
	    	    showNoSuchUdaDialog(uda);
	    	    return "STRING";
	    	}
    		return udaRef.getType();
    	}
    	catch (Exception ex)
    	{
    		Log.println(0, "Cannot find a UDA named : " + uda);
    		return "STRING";
    	}
    }

    
    private DataItemRef getDataItemRef(String uda) {
        SettingDataItemInfo settingDataItemInfo = WindowUtil.getSettingDataItemInfo();
        if (settingDataItemInfo == null) {
            // Same source choice as getUDAList, so any listed name resolves against the collection
            // it came from.
            return plan.getDataItemRef(uda);
        }

        return settingDataItemInfo.getDataItemRef(uda);

    }

    
    private void showNoSuchUdaDialog(String uda) {
        ModelException modelExcp = new ModelException(19503);
        modelExcp.setParam(0,uda);
        // Parameters are the missing UDA name and the plan name; this.plan is non-null here
        // because getUDAType returns early without one.
        modelExcp.setParam(1, this.plan.getName());
        WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), modelExcp);
    }

    
    private String createDialogTitle(String actionDisplayName) {
        // Produces e.g. "Action editor - " followed by the display name, with the prefix
        // localized.
        StringBuilder strBld = new StringBuilder();
        strBld.append(msgCat.getMsg("Action editor"));
        strBld.append(" - ");
        strBld.append(actionDisplayName);
        return  strBld.toString();
    }
	
	private void buildUI(String dialogTitle)
	{
		// Create the dialog
		createDialog(dialogTitle, 520, 460);
        JPanel assignPanel = new JPanel();
        lblTarget = new JLabel();
        cbxTarget = new WidePopupComboBox();
        // The combo is filled before layout; the items keep the order that getUDAList returns.
        String[] udas = getUDAList();
        for (int i=0; i<udas.length; i++ ) {
            cbxTarget.addItem(udas[i]);
        }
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
        // The description sits in a scroll pane that fills both directions in row 1.
        assignPanel.add( descSpane, ConstraintsGenerator.getInstance().getBothFillingSpaceConstraints(1, 1) );
        descSpane.setViewportView(txtDescription);
        
		// Target Label
		lblTarget.setText(msgCat.getMsg("label.actionEditor.setUda.targetUda.text"));  
		assignPanel.add( lblTarget, ConstraintsGenerator.getInstance().getFixedFillingConstraints(0, 2) );
         
		assignPanel.add( cbxTarget, ConstraintsGenerator.getInstance().getHorizontalFillingConstraints(1, 2) );
	}
}
