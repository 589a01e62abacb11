/*
 * Dialog editor for an action that sets the process description from an ActionEditorField. show
 * builds the widgets, loads the saved action, applies the edit mode and opens the dialog; a
 * loading failure is reported but the dialog still opens. On OK the description is checked and the
 * argument string is rebuilt from the field's expression followed by a fixed sec entry. Error
 * handling is then applied and the dialog closes.
 */
package com.belnonex.iflow.gui.actioneditor;

import com.belnonex.iflow.common.JSConversions;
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
 * Class to define an action of setting the process description 
 */

public class SetProcessDescriptionEditor extends GraphicalActionEditorImpl
{
	/**
	 * Label for Process Description
	 */
	private JLabel lblprocDesc;

	/**
	 * Edit field for entering the process description
	 */
	private ActionEditorField txtProcDesc;

	/**
	 * Constructor for the class
	 */
	public SetProcessDescriptionEditor()
	{
		super();
		setDefaultNamePrefix(msgCat.getMsg("set_proc_desc_"));
	}

	public void show(){
		
		// buildUI runs outside the try block, so an exception there is not caught by this method.
		buildUI();

		// fill fields to be displayed with database data
		try
		{
			// Must follow buildUI, which creates txtProcDesc.
			populateValues();
		}
		catch (Exception e)
		{
			WindowUtil.errDlg(new ModelException(19508, e));
		}

		enableControls();

		// display the dialog
		showDialog();

	}

	private void populateValues() throws Exception
	{
		//Populate GUI data...
		txtName.setText(action.getActionName());
		txtDescription.setText(action.getActionDescription());
		// A saved action keeps the description as its first argument, and only that entry is read
		// back, trimmed.
		if (brandNewAction ==false)
		{
			// separate different components in workflow file.
			String[] argumentList = Utils.getParametersList(action.getArgumentsUDANames());

			//populate process description
			txtProcDesc.setText(argumentList[0].trim());
		}
	}
	
	private void updateAction(){
		StringBuffer argumentsUDANames = new StringBuffer();
		
		// populateValues reads the description back as the first entry, so it must be written
		// before the fixed sec entry.
		argumentsUDANames.append(Utils.makeETags(txtProcDesc.getExpression(),false));
		argumentsUDANames.append(Utils.makeETags("sec",false));

		action.setArgumentsUDANames(argumentsUDANames.toString());

		setJavaActionName(txtName.getText());
		action.setActionDescription(txtDescription.getText());
	}

	protected void processActionEvent(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == btnOk)
			processOkButtonEvent();
		else if (source == btnCancel)
			disposeDialog();
		else if (source == btnHelp)	{
			GVApplet applet = (GVApplet)AppletList.getApplet( "GPUI" );
			if( applet != null )
			{
				applet.showHelpSection( "SetProcessDescriptionActionEditor.html" );
			}
		}
	}

	private void processOkButtonEvent(){
		ModelException ex = null;

		// A description that is empty or whitespace-only is rejected with message 21101, and focus
		// returns to the field.
		if (txtProcDesc.getText().trim ().length() == 0){
			ex = new ModelException(21101);
			ex.setParam(0, lblprocDesc.getText());
			WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
			txtProcDesc.requestFocus();
			return;
		}			
		else if (txtProcDesc.getMode().equals("C")){
			if (txtProcDesc.getText().length() > 256){
				String newMax = txtProcDesc.getText().substring(0,256);
				ex = new ModelException (18040);
				ex.setParam(0, lblprocDesc.getText());
				ex.setParam(1, txtProcDesc.getText().substring(0,50) + "...");
				ex.setParam(2, Integer.toString(256));
				WindowUtil.errDlg(msgCat.getMsg("dialog.invalidData.title"), ex);
				try {
					txtProcDesc.setText(JSConversions.quote4JS(newMax));
				} catch (Exception e2) {
					return;
				}
			}
		}
		// The action changes only after the error-handling settings validate.
		if(!validateErrorHandling()) return;
		updateAction();
		applyErrorHandling();
		disposeDialog();
	}
	
	/**
	  * This method is used to enable/disable the controls based on Edit mode
	  */
	 private void enableControls() {
		// In view mode each listed control and the OK button are disabled, and black disabled text
		// keeps the values readable.
		txtName.setEnabled(inEditMode);
		txtDescription.setEnabled(inEditMode);		
		
		txtProcDesc.setEnabled(inEditMode);
		
		txtName.setDisabledTextColor(Color.black);
		txtDescription.setDisabledTextColor(Color.black);
		
		txtProcDesc.setDisabledTextColor(Color.black);
		
		btnOk.setEnabled(inEditMode);
	 }
	

	private void buildUI(){
		// create instances and build gui
		createDialog(msgCat.getMsg("dialog.actionEditor.setProcessDescription.title"), 545, 450);

		JPanel jPnlMain = new JPanel();
		lblprocDesc = new JLabel();
		txtProcDesc = new ActionEditorField(wfs, plan, docRepos);
		JScrollPane scrlPnl = new JScrollPane();		

		jPnlMain.setLayout(new GridBagLayout());
		addTab(jPnlMain);

		lblName.setText (
				msgCat.getMsg("label.actionEditor.actionName.text"));
		jPnlMain.add(
				lblName,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 0));

		jPnlMain.add(
				txtName,
				ConstraintsGenerator.getInstance()
						.getHorizontalFillingConstraints(1, 0));

		lblDescription.setText (
				msgCat.getMsg("label.actionEditor.notes.text"));
		jPnlMain.add(
				lblDescription,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 1));
		jPnlMain.add(
				scrlPnl,
				ConstraintsGenerator.getInstance()
						.getBothFillingSpaceConstraints(1, 1));
		scrlPnl.getViewport().setView(txtDescription);

		lblprocDesc.setText (
				msgCat.getMsg("label.actionEditor.setProcessDescription.processDescription.text"));
		jPnlMain.add(
				lblprocDesc,
				ConstraintsGenerator.getInstance().getFixedFillingConstraints(
						0, 2));
		jPnlMain.add(
				txtProcDesc,
				ConstraintsGenerator.getInstance()
						.getHorizontalFillingConstraints(1, 2));
	}
}
