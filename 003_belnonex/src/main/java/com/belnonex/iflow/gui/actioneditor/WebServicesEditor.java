/*
 * Provides the modal dialog that edits a web-service call action, keeping its settings in the
 * action's argument list. show builds the controls, loads stored values with populateValues, sets
 * editability with enableControls, then opens the dialog. On OK, processActionEvent validates the
 * fields and calls updateAction to write them back before closing. populateValues and updateAction
 * share a positional order: WSDL location, operation name, port name, request UDA, response UDA.
 * They rely on action, plan, inEditMode and brandNewAction from the base editor.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
import com.belnonex.iflow.common.Utils;
import com.belnonex.iflow.gui.planview.GVApplet;
import com.belnonex.iflow.gui.util.AppletList;
import com.belnonex.iflow.gui.util.WindowUtil;
import com.belnonex.iflow.model.util.Log;
import com.belnonex.iflow.model.util.ModelException;
import com.belnonex.iflow.model.workflow.DataItemRef;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class WebServicesEditor extends GraphicalActionEditorImpl
{
	private JPanel assignPanel;
	private JLabel lblReqUda;
	private JComboBox cbxReqUda;
	private JComboBox cbxRespUda;
	private JScrollPane descSpane;
	private JDialog dlg;
	private JLabel lblWsdlLoc;
	private JTextField txtWsdlLoc;
	private JButton btnBrw;
	private JLabel lblOpName;
	private JTextField txtOpName;
	private JLabel lblRespUda;
	private JLabel lblPortName;
	private JTextField txtPortName;
	/**
	 * Maps each UDA name to its type; getUDAList rebuilds it on every call, so it holds only the
	 * current plan's items.
	 */
	private Hashtable udaTypeHash;

	public WebServicesEditor()
	{
		setDefaultNamePrefix( msgCat.getMsg("WebServiceCall_"));
	}
	
	/**
	 * buildUI must run first because it creates the controls that populateValues fills.
	 * enableControls runs after populateValues because that step turns the combo boxes editable.
	 * The dialog is modal, so the final call blocks until OK or Cancel disposes it.
	 */
	public void show ()
	{
		buildUI();
		try {
			populateValues();
		} catch (Exception e){
			// A load failure is reported, but the dialog still opens with whatever fields were
			// filled before the exception.
			WindowUtil.errDlg(new ModelException(19508, e));
		}
		enableControls();
		dlg.show();
	}

	private void populateValues() throws Exception
	{
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		// A new action has no stored argument list, so its fields keep their empty defaults.
		if (!brandNewAction)
		{
			String udaLst = action.getArgumentsUDANames();

			// Parameters are read by position: index 0 is the WSDL location, 1 the operation, 2
			// the port, 3 the request UDA and 4 the response UDA. A sixth entry such as the one
			// updateAction appends is ignored, and a shorter list leaves the later fields empty.
			String[] params = Utils.getParametersList(udaLst);
			for (int i=0; i < params.length; i++)
			{
				String curParam = params[i].trim();
				if (i == 0)
				{
					txtWsdlLoc.setText(JSConversions.unquote4JS(curParam));
				}
				else if (i == 1)
				{
					txtOpName.setText(JSConversions.unquote4JS(curParam));
				}
				else if (i == 2)
				{
					txtPortName.setText(JSConversions.unquote4JS(curParam));
				}
				else if (i == 3)
				{
					// The combo boxes are made editable here, so a stored name that is not in the
					// plan's UDA list is still shown; enableControls sets the final editability.
					cbxReqUda.setEditable(true);
					cbxReqUda.setSelectedItem(JSConversions.unquote4JS(curParam));
				}
				else if (i == 4)
				{
					cbxRespUda.setEditable(true);
					cbxRespUda.setSelectedItem(JSConversions.unquote4JS(curParam));
				}
			}
		}
	}

	/**
	 * The append order must match the indexes in populateValues, or reopening a saved action would
	 * place values in the wrong fields. The trailing "sec" entry lands at index 5, which
	 * populateValues never reads.
	 */
	private void updateAction(){
		action.setActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
		StringBuffer udaLst = new StringBuffer();
		udaLst.append(Utils.makeETags(txtWsdlLoc.getText().trim(), true));
		udaLst.append(Utils.makeETags(txtOpName.getText().trim(), true));
		udaLst.append(Utils.makeETags(txtPortName.getText().trim(), true));
		udaLst.append(Utils.makeETags((String)cbxReqUda.getSelectedItem(), true));
		udaLst.append(Utils.makeETags((String)cbxRespUda.getSelectedItem(), true));
		udaLst.append(Utils.makeETags("sec", false));
		action.setArgumentsUDANames(udaLst.toString().trim());
	}

	/**
	 * Checks run in a fixed order: request UDA, WSDL location, operation name, the response UDA
	 * prompt, then error handling. The first failure shows a message, focuses the field and
	 * returns, so the dialog stays open and the action is untouched.
	 */
	protected void processActionEvent(ActionEvent evt){
		Object src = evt.getSource();

		if (src == btnOk){
			ModelException ex = null;

			// A combo box built from a non-empty list starts with its first entry selected. So -1
			// means the plan has no UDAs, or the typed or stored name matches no entry.
			if (cbxReqUda.getSelectedIndex() == -1) {
				ex = new ModelException(21101);
				// The field's label text is passed as parameter 0, so one message code serves
				// every required field.
				ex.setParam(0, lblReqUda.getText());
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
				cbxReqUda.requestFocus();
				return;
			}

			// Input is trimmed, so a value of only spaces counts as empty. The port name has no
			// such check and may be saved blank.
			if (txtWsdlLoc.getText().trim().length() == 0) {
				ex = new ModelException(21101);
				ex.setParam(0, lblWsdlLoc.getText());
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
				txtWsdlLoc.requestFocus();
				return;
			}

			if (txtOpName.getText().trim().length() == 0) {
				ex = new ModelException(21101);
				ex.setParam(0, lblOpName.getText());
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
				txtOpName.requestFocus();
				return;
			}

			//in case a response UDA is not selected, give a chance to reset.
			if (cbxRespUda.getSelectedIndex() == -1) {
				String msg = msgCat.getMsg("Response UDA field is empty") +  ". \n"
				+ msgCat.getMsg("Would you like to save it anyway") + "?";
				if (WindowUtil.showMsgDlg(null, msg, msgCat.getMsg("Value field is empty"), 
						2, 4) == 3) {
					cbxRespUda.requestFocus();
					return;
				}
			}

			// Check the error handling stuff
			if (!validateErrorHandling()) {
				return;
			}
			
			// The fields are read into the action before applyErrorHandling and before the dialog
			// is disposed.
			updateAction();
			applyErrorHandling();
			dlg.dispose();

		}else if (src == btnCancel){
			// Cancel only closes the dialog, and the action is unchanged because updateAction runs
			// only on OK.
			dlg.dispose();
		}else if (src == btnHelp){
			// Show help
			GVApplet applet = (GVApplet)AppletList.getApplet("GPUI");
			// If no applet is registered under that key, Help does nothing.
			if (applet != null){
				applet.showHelpSection("WebServicesActionEditor.html");
			}
		}

	}

	/**
	 * In read-only mode every input and the OK button are disabled. The black disabled-text colour
	 * keeps the stored values readable. The browse button stays disabled in both modes.
	 */
	private void enableControls(){
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);
		cbxReqUda.setEditable(inEditMode);
		cbxRespUda.setEditable(inEditMode);
		cbxRespUda.setEnabled(inEditMode);
		cbxReqUda.setEnabled(inEditMode);
		cbxRespUda.setEnabled(inEditMode);
		txtWsdlLoc.setEnabled(inEditMode);
		txtOpName.setEnabled(inEditMode);
		txtPortName.setEnabled(inEditMode);
		btnOk.setEnabled(inEditMode);
		btnBrw.setEnabled(false);
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		txtWsdlLoc.setDisabledTextColor(Color.black);
		txtOpName.setDisabledTextColor(Color.black);
		txtPortName.setDisabledTextColor(Color.black);
	}

	/**
	 * Returns the plan's data item names in plan order. The result is an empty array when there is
	 * no plan, when the plan returns null, or when the lookup throws before allocation.
	 */
	private String[] getUDAList(){
		String[] udaList = new String[0];
		udaTypeHash = new Hashtable();
		try{
			if (plan != null){
                DataItemRef[] allUDAs = plan.getDataItemRefs();
                if (allUDAs != null){
					udaList = new String[allUDAs.length];
					for (int i=0; i < allUDAs.length; i++){
						udaList[i] = allUDAs[i].getName();
						udaTypeHash.put(allUDAs[i].getName(), allUDAs[i].getType());
					}
				}
			}
		} catch (Exception e) {
			Log.println(0, "No UDAs will be populated.");
		}
		return udaList;
	}

	private void buildUI(){
		dlg = ActionDialogSimpleFactory.create();
		dlg.setTitle(msgCat.getMsg("dialog.actionEditor.webServices.title"));

		assignPanel = new JPanel();

		assignPanel = new javax.swing.JPanel();
		String[] udaList = getUDAList();
		// Both combo boxes are built from the same name array. When the array is non-empty, each
		// starts with its first entry selected, which is the state the OK checks rely on.
		cbxReqUda = new JComboBox(udaList);
		cbxRespUda = new JComboBox(udaList);
		lblReqUda = new javax.swing.JLabel();
		lblWsdlLoc = new javax.swing.JLabel();
		txtWsdlLoc = new javax.swing.JTextField();
		btnBrw = new javax.swing.JButton();
		lblOpName = new javax.swing.JLabel();
		txtOpName = new javax.swing.JTextField();
		lblRespUda = new javax.swing.JLabel();
		lblPortName = new javax.swing.JLabel();
		txtPortName = new javax.swing.JTextField();
		descSpane = new javax.swing.JScrollPane();
		btnOk = new JButton(msgCat.getMsg("button.ok.text"));
		btnCancel = new JButton(msgCat.getMsg("button.cancel.text"));
		btnHelp = new JButton(msgCat.getMsg("button.help.text"));

		dlg.setSize(525, 475);

		// With no layout manager, each component appears only where its setBounds call places it.
		// Any new control needs explicit bounds within the 504x432 panel.
		assignPanel.setLayout(null);
		dlg.getContentPane().add(assignPanel);

		assignPanel.setBounds(12, 12, 504, 432);
		lblName.setText(msgCat.getMsg("label.actionEditor.actionName.text"));
		assignPanel.add(lblName);

		lblName.setBounds(10, 4, 100, 25);
		assignPanel.add(txtName);
		txtName.setBounds(118, 9, 280, 25);

		lblDescription.setText(msgCat.getMsg("label.actionEditor.notes.text"));
		assignPanel.add(lblDescription);
		lblDescription.setBounds(10, 39, 100, 25);

		assignPanel.add(descSpane);
		// The description field inherited from the base editor is shown through this scroll pane
		// rather than added to the panel directly.
		descSpane.getViewport().setView(txtDescription);
		descSpane.setBounds(118, 44, 280, 75);

		lblReqUda.setText(msgCat.getMsg("label.actionEditor.webServices.requestUda.text"));
		assignPanel.add(lblReqUda);
		lblReqUda.setBounds(10, 124, 100, 25);

		assignPanel.add(cbxReqUda);
		cbxReqUda.setBounds(118, 130, 280, 25);

		lblWsdlLoc.setText(msgCat.getMsg("label.actionEditor.webServices.wsdlLocation.text"));
		assignPanel.add(lblWsdlLoc);
		lblWsdlLoc.setBounds(10, 163, 100, 22);

		assignPanel.add(txtWsdlLoc);
		txtWsdlLoc.setBounds(118, 165, 280, 25);

		btnBrw.setText(msgCat.getMsg("..."));
		assignPanel.add(btnBrw);
		btnBrw.setBounds(408, 165, 70, 25);

		lblOpName.setText(msgCat.getMsg("label.actionEditor.webServices.operationName.text"));
		assignPanel.add(lblOpName);
		lblOpName.setBounds(10, 199, 100, 22);

		assignPanel.add(txtOpName);
		txtOpName.setBounds(118, 201, 280, 25);

		lblPortName.setText(msgCat.getMsg("label.actionEditor.webServices.portName.text"));
		assignPanel.add(lblPortName);
		lblPortName.setBounds(10, 235, 100, 22);

		assignPanel.add(txtPortName);
		txtPortName.setBounds(118, 237, 280, 25);

		lblRespUda.setText(msgCat.getMsg("label.actionEditor.webServices.responseUda.text"));
		assignPanel.add(lblRespUda);
		lblRespUda.setBounds(10, 267, 100, 25);

		assignPanel.add(cbxRespUda);
		cbxRespUda.setBounds(118, 272, 280, 27);

		assignPanel.add(btnOk);
		btnOk.setBounds(135, 383, 74, 25);

		assignPanel.add(btnCancel);
		btnCancel.setBounds(220, 383, 74, 25);

		assignPanel.add(btnHelp);
		btnHelp.setBounds(305, 383, 74, 25);

		btnBrw.addActionListener(this);
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		btnHelp.addActionListener(this);
		
		dlg.setVisible(false);
		dlg.setResizable(false);
		// Because the dialog is modal, the dlg.show call in show waits for a button handler to
		// dispose it.
		dlg.setModal(true);
		WindowUtil.center(dlg);
	}
}
