/*
 * Edits a start-process action whose stored argument is the id of another plan. Unlike the other
 * editors, buildUI makes its own fixed-size, absolutely positioned modal dialog from
 * ActionDialogSimpleFactory and wires the three buttons itself, and closing goes through
 * dlg.dispose. The combo box lists "id  ( name  ) " strings for every session plan except the
 * current one; populateValues maps the stored id back to such an entry by prefix, and updateAction
 * strips the name part off again. On OK an empty selection is allowed after a confirmation dialog,
 * and the id is written quoted, followed by "sec".
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.Plan;
import com.belnonex.iflow.model.workflow.WFObjectFactory;
import com.belnonex.iflow.model.workflow.WFObjectList;
import com.belnonex.iflow.model.workflow.WFSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Action Editor for start process action.
 * 
 * 
 */

public class StartProcessEditor extends GraphicalActionEditorImpl {
	private JPanel assignPanel;
	private JLabel lblTarget;
	private JComboBox cbxPlanId;
	private JScrollPane descSpane;
	/**
	 * The dialog this editor builds and shows; it is null until buildUI runs.
	 */
	private JDialog dlg;
	/**
	 * The combo's item strings, kept so that populateValues can search them by plan id.
	 */
	private String[] idsAndNameArray;

	public StartProcessEditor() {
		setDefaultNamePrefix(msgCat.getMsg("StartProcess_"));
	}

    /** Builds UI elements and sets values into controls on UI. Finally shows the UI.*/
	public void show() {
		buildUI();
		try {
			populateValues();
		} catch (Exception e) {
			WindowUtil.errDlg(new ModelException(19508,e));
		}
		enableControls();
		// The dialog is modal, so this blocks until OK or Cancel disposes it.
		dlg.show();
	}

    /** Sets the values on the UI
	 * @throws Exception
	 */
	private void populateValues() throws Exception {
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());

		// skip the rest if brand-new action
		if (brandNewAction) {
			return;
		}

		// Only the first argument is used; any later ones, such as "sec", are ignored.
		String[] parms = Utils.getParametersList(action.getArgumentsUDANames());
		for (int i = 0; i < parms.length; i++) {
			String arg = parms[i].trim();
			// Process Plan Id
			if (i == 0) {
				String planId = JSConversions.unquote4JS(arg);
				int selectedIndex = -1;
				for (int j = 0; j < idsAndNameArray.length; j++) {
					// Matching on id plus a space avoids prefix clashes: for stored id "12", the
					// entry "12  ( Orders  ) " matches but "123  ( X  ) " does not.
					if (idsAndNameArray[j].startsWith(planId + " ")) {
						selectedIndex = j;
						break;
					}
				}
				// An unmatched id is kept as typed text in the editable box.
				if (selectedIndex == -1) {
					// Typed or missing ids still display; enableControls later makes the box
					// editable in every case.
					this.cbxPlanId.setEditable(true);
					this.cbxPlanId.setSelectedItem(planId);
				} else
					this.cbxPlanId.setSelectedIndex(selectedIndex);
			}
		}
	}

    /** Writes the values from the UI back into the action */
	private void updateAction() {
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());

		Object[] args = null;

		// Process Plan Id
		String planId = (String) cbxPlanId.getSelectedItem();
		// A null selection, e.g. an untouched empty list, is stored as an empty id.
		if (planId == null)
			planId = "";
		
		int pos = cbxPlanId.getSelectedIndex();
		// For "12  ( Orders  ) ", " ( " starts at index 3, so the substring is "12 " and trimming
		// gives "12"; typed text without " ( ", such as "45", is kept whole.
		int index = planId.indexOf(" ( ");
		if(index == -1)
			planId = planId;
		else
			planId = planId.substring(0, index).trim();
		
		StringBuffer argsList = new StringBuffer();
		// Quoted as a string literal, so the stored form is the quoted id followed by "sec".
		argsList.append(Utils.makeETags(planId, true)); // PLan Id must be
														// inserted with
														// quotes
		argsList.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(argsList.toString());
		
	}

    /** Processes OK, Cancel and Help buttons */
	protected void processActionEvent(ActionEvent ae) {
		Object obj = ae.getSource();
		if (obj == btnOk) {
			Object[] args = null;

			// -1 covers both no selection and typed text that matches no list entry; both trigger
			// the confirmation dialog.
			if (cbxPlanId.getSelectedIndex() == -1) {
				StringBuffer caution = new StringBuffer();
				caution.append(msgCat.getMsg("Plan Id field is empty"));
				caution.append("\n");
				caution.append(msgCat.getMsg("Would you like to save it anyway"));
				int result = WindowUtil.showMsgDlg(null, caution.toString(),  msgCat.getMsg("dialog.planIdFieldIsEmpty.title"),
						2,
						4);
		
				// A result of 3 returns focus to the combo and keeps the dialog open; any other
				// result goes on to save.
				if (result == 3){
					cbxPlanId.requestFocus();
					return;
				}
			}
			
			// Validate Error Handling info
			boolean valid = validateErrorHandling();
			if (!valid) {
				return;
			}

			// update action
			updateAction();

			// apply Error Handling
			applyErrorHandling();

			// Reached only after the error-handling check has passed and the action has been
			// updated.
			dlg.dispose();
		} else if (obj == btnCancel) {
			dlg.dispose();
		} else if (obj == btnHelp) {
			GVApplet gvApplet = (GVApplet) AppletList.getApplet("GPUI");
			if (gvApplet != null) {
				gvApplet.showHelpSection("StartProcessActionEditor.html");
			}
		}
	}

    /** Enables or disables specified components */
	private void enableControls() {
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		// The box is always editable, so a plan id not in the list can be typed in, even though it
		// is disabled in read-only mode.
		cbxPlanId.setEditable(true);
		cbxPlanId.setEnabled(inEditMode);
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		btnOk.setEnabled(inEditMode);
	}

    /** Method that returns "id ( name )" entries for all plans other than the current one.
	 * 
	 */
	public String[] getSortedTemplates(WFSession sess) {
		// Returned empty if anything throws before it is replaced, including when this.plan is
		// null.
		String planArray[] = new String[0];
		Hashtable planTable = new Hashtable();
		try {
			Object planObject[] = null;
			WFObjectList	plans = WFObjectFactory.getWFObjectList(sess);
			plans.openBatchedList(8);
			int BATCH_SIZE = 100;
			// Reads batches of up to 100 plans until getNextBatch returns null.
			while((planObject = plans.getNextBatch(BATCH_SIZE)) != null) {
				if (planObject != null && planObject.length != 0) {
					for (int i=0; i<planObject.length; i++) {
						String planNameObtained = ((Plan) planObject[i]).getName();
						long planIdObtained = ((Plan) planObject[i]).getId();	
					
						// The plan being edited is left out, so an action cannot list its own
						// plan.
						if ( this.plan.getId() != planIdObtained ) {
							// Keyed by id, so a repeated id keeps only the last name read.
							planTable.put( String.valueOf(planIdObtained), planNameObtained );
						}
					}
				}
			}
			plans.closeList();
			planArray = new String[planTable.size()];
			Enumeration planIdEnum = planTable.keys();
			int idx = 0;
			// Entries come out in the Hashtable's enumeration order; the two spaces before "(" are
			// what populateValues and updateAction depend on.
			while ( planIdEnum.hasMoreElements() ) {
				String planId = (String) planIdEnum.nextElement();
				String planNameString = (String) planTable.get( planId );
				planArray[idx] = planId+"  ( "+planNameString+"  ) ";
				idx++;
			}
		} catch ( Exception ex ) {
			Log.println(0, "Error in getting the Plan ids and names." );
			Log.printStack(0, ex);
		}
		return planArray;
	}

	private void buildUI() {
		// Create the dialog
		dlg = ActionDialogSimpleFactory.create();
		dlg.setTitle(msgCat.getMsg("dialog.actionEditor.startProcess.title"));  
		assignPanel = new JPanel();
		lblTarget = new JLabel();
		idsAndNameArray = getSortedTemplates(wfs);
		cbxPlanId = new JComboBox(idsAndNameArray);
		descSpane = new JScrollPane();
		// A null layout with explicit bounds fixes every control's position, which is why the
		// dialog is made non-resizable below.
		dlg.getContentPane().setLayout(null);
		dlg.setSize(520, 290);

		// ********* Tab Panel : Assign Panel
		assignPanel.setLayout(null);
		dlg.getContentPane().add(assignPanel);
		assignPanel.setBounds(0, 0, 520, 290);
		// Name
		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
		assignPanel.add(lblName);
		lblName.setBounds(10, 4, 100, 25);
		assignPanel.add(txtName);
		txtName.setBounds(118, 9, 326, 25);
		// Description
		lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
		assignPanel.add(lblDescription);
		lblDescription.setBounds(10, 39, 100, 25);
		assignPanel.add(descSpane);
		descSpane.getViewport().setView(txtDescription);
		descSpane.setBounds(118, 44, 326, 75);

		// Plan Id Label
		lblTarget.setText(msgCat.getMsg("label.actionEditor.startProcess.planId.text"));
		assignPanel.add(lblTarget);
		lblTarget.setBounds(10, 124, 100, 25);
		assignPanel.add(cbxPlanId);
		cbxPlanId.setBounds(118, 130, 326, 27);

		assignPanel.add(btnOk);
		btnOk.setBounds(135, 215, 74, 25);
		assignPanel.add(btnCancel);
		btnCancel.setBounds(220, 215, 74, 25);
		assignPanel.add(btnHelp);
		btnHelp.setBounds(305, 215, 74, 25);

		// This editor is registered as the listener for all three buttons, and their events arrive
		// in processActionEvent.
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnHelp.addActionListener(this);

		// Center
		dlg.setVisible(false);
		dlg.setResizable(false);
		// Modal, so dlg.show in show returns only after the dialog is disposed.
		dlg.setModal(true);
		WindowUtil.center(dlg);
	}
}
